/*
 * Builds the home-screen notice model from optional keys of the result object. hpPics becomes a
 * list of HpPic; show becomes a block with its showContent flag and up to three optional parts;
 * orderListBadge is a count. Each key is read only when containsKey reports it, so absent keys
 * leave their fields at their defaults.
 */
package com.selvavik.hotel.protocol.parser;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.selvavik.hotel.model.BaseModel;
import com.selvavik.hotel.model.MainNotice;
import com.selvavik.hotel.model.Order;

import java.util.ArrayList;

public class MainNoticeParser extends AbstractJsonParser {
    @Override
    protected BaseModel parseInner(JSONObject resultJson) throws Exception {
        MainNotice mn = new MainNotice();
        if (resultJson!=null) {
            if (resultJson.containsKey("hpPics")) {
                // hpPics is re-read as text and bound to HpPic, and the raw list is cast to
                // ArrayList for the field.
                mn.hpPics = (ArrayList)JSON.parseArray(resultJson.getString("hpPics"), MainNotice.HpPic.class);
            }
            if (resultJson.containsKey("show")) {
                JSONObject showJson = resultJson.getJSONObject("show");
                MainNotice.ShowModel sm = new MainNotice.ShowModel();
                // getIntValue yields 0 when showContent is absent.
                sm.showContent = showJson.getIntValue("showContent");
                if (showJson.containsKey("hotelCount")) {
                    sm.hotelCount = JSON.toJavaObject(showJson.getJSONObject("hotelCount"), MainNotice.ShowContent.class);
                }
                if (showJson.containsKey("manyOrder")) {
                    sm.manyOrder = JSON.toJavaObject(showJson.getJSONObject("manyOrder"), MainNotice.ShowContent.class);
                }
                if (showJson.containsKey("oneOrder")) {
                    // oneOrder goes through Order.fromJson instead of fastjson binding, unlike
                    // hotelCount and manyOrder.
                    sm.oneOrder = Order.fromJson(showJson.getJSONObject("oneOrder"));
                }
                mn.show = sm;
            }
            if (resultJson.containsKey("orderListBadge")) {
                mn.orderListBadge = resultJson.getInteger("orderListBadge");
            }
        }
        return mn;
    }
}
