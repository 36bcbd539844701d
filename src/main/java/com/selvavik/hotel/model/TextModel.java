/*
 * Plain model carrying a color string and a name as public fields.
 */
package com.selvavik.hotel.model;

//弹层文本控件
public class TextModel implements InnModel {
    public String color;
    public String name;
}
