/*
 * Parses an order-list reply into an OrderListResult holding a paging cursor and the orders, each
 * element converted by Order.fromJson and dropped when that returns null.
 */
package com.selvavik.hotel.protocol.parser;

import cn.jiajixin.nuwa.Hack;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selvavik.hotel.model.BaseModel;
import com.selvavik.hotel.model.Order;
import com.selvavik.hotel.protocol.model.OrderListResult;
import com.selvavik.hotel.utility.Util;

import java.util.ArrayList;

/**
 * 订单列表解析器
 */
public class OrderListParser extends AbstractJsonParser {

    public OrderListParser() {
        Class<Hack> c = Hack.class;
    }

    @Override
    protected BaseModel parseInner(JSONObject json) throws Exception {
        // Returned even for null input, then with no cursor or orders set.
        OrderListResult orderlist = new OrderListResult();
        if (json != null) {
            orderlist.setSinceId(json.getString("orderlist"));
            orderlist.setSinceId(json.getString("sinceId"));
            JSONArray jarry = json.getJSONArray("orders");
            int size = Util.getListSize(jarry);
            if (size > 0) {
                // Presized to the array length; ends shorter when elements are skipped.
                ArrayList<Order> os = new ArrayList<Order>(size);
                for (int i = 0; i < size; i++) {
                    JSONObject jobj = jarry.getJSONObject(i);
                    Order order = Order.fromJson(jobj);
                    if (order != null) {
                        os.add(order);
                    }
                }
                // Orders are set only when the array had elements.
                orderlist.setOrders(os);
            }
        }
        return orderlist;
    }

}
