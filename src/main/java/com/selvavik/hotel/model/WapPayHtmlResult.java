/*
 * Response holding payment HTML in URL-encoded form; getHtml decodes it as UTF-8 on each call,
 * while setHtml stores the raw value unchanged.
 */
package com.selvavik.hotel.model;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public   class WapPayHtmlResult extends BaseModel {
       public String html;
 
    
    //返回URL解码后的html，解码失败时返回空串
    public  String getHtml(){
        try {
		    return URLDecoder.decode(html, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
        return "";
    }

    public void setHtml(String html) {
        this.html = html;
    }
    
    
}
