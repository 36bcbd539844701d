/*
 * Holds a share message plus titles and URLs for two share targets.
 */
package com.selvavik.hotel.model;

public class Share implements InnModel {
    public String sharemsg;
    public String weixin;
    public String weixin_title;
    public String weixin_url;
    public String pengyouquan;
    public String pengyouquan_title;
    public String pengyouquan_url;
}
