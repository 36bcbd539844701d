/*
 * Submits a new order through InmallProtocol.orderCreate. onTaskLoading checks the order's
 * activity tags: when there is at least one, they are converted into a fastjson array of per-tag
 * objects and sent with the order; otherwise the single-argument overload is used.
 */
package com.selvavik.hotel.order;

import android.content.Context;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selvavik.hotel.model.Order;
import com.selvavik.hotel.model.OrderCreateInfo;
import com.selvavik.hotel.protocol.InmallProtocol;
import com.selvavik.hotel.protocol.model.HotelDetailResult;
import com.selvavik.hotel.task.InnmallTask;
import com.selvavik.hotel.utility.Util;

import java.util.ArrayList;

//新增订单任务
public class CreateOrderTask extends InnmallTask<OrderCreateInfo> {
    Order order;

    public CreateOrderTask(Context context, String msg, Order order) {
        super(context, msg);
        this.order = order;
    }

    @Override
    protected OrderCreateInfo onTaskLoading() throws Exception {
        // Only a positive tag count picks the two-argument overload, so actTags2JsonArray never
        // gets an empty list from here; for example, 3 tags produce a 3-element array.
        return Util.getListSize( order.getActivityTags())>0?InmallProtocol.orderCreate(order, actTags2JsonArray(order.getActivityTags())):InmallProtocol.orderCreate(order);
    }

    private JSONArray actTags2JsonArray(  ArrayList<HotelDetailResult.ActivityTag> actTags)
    {
        JSONArray ja	=	null;
        // An empty list yields null, not an empty array, so a caller must handle a null result.
        if( Util.getListSize(actTags)==0)
        return ja;
        ja=new JSONArray();

        for(HotelDetailResult.ActivityTag at:actTags)
        {
            // Each tag becomes one object with its thirteen fields copied under the same key
            // names, kept in list order.
            JSONObject jo=new JSONObject();

            jo.put("status" ,at.status);
            jo.put("title" ,at.title);
            jo.put("tagType" ,at.tagType);
            jo.put("tagPackage" ,at.tagPackage);
            jo.put("tag" ,at.tag);
            jo.put("theme" ,at.theme);
            jo.put("tagPickup" ,at.tagPickup);
            jo.put("activityLogo" ,at.activityLogo);
            jo.put("tagCustom" ,at.tagCustom);
            jo.put("tagBreakfast" ,at.tagBreakfast);
            jo.put("offlineStr" ,at.offlineStr);
            jo.put("onlineStr" ,at.onlineStr);
            jo.put("tagid" ,at.tagid);

            ja.add(jo);
        }

        return ja;
    }
}
