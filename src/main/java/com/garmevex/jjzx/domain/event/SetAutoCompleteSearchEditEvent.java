/*
 * Holds the text for the search box in a public string set by the constructor.
 */
package com.garmevex.jjzx.domain.event;

/**
 *
 * @Description: 设置搜索框中的文字
 */

public class SetAutoCompleteSearchEditEvent {

    public String placeName;

    public SetAutoCompleteSearchEditEvent(String placeName) {
        this.placeName = placeName;
    }

}
