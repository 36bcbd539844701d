/*
 * Has no fields and only an empty constructor; the type is the whole message.
 */
package com.garmevex.jjzx.domain.event;

/**
 *
 * @Description: WebView内页back事件
 */

public class WebViewBackEvent {
    public WebViewBackEvent(){
    }
}
