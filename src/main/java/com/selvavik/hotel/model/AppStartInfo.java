/*
 * Three public fields: an int syscode plus itemvalue and itemtype strings.
 */
package com.selvavik.hotel.model;

/**
 * 启动画面信息
 */
public class AppStartInfo extends BaseModel {
    public int syscode;
    public String itemvalue;
    public String itemtype;
}
