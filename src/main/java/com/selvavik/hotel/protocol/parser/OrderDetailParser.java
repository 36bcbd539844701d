/*
 * Turns an order-detail JSON reply into one Order model. parseInner copies top-level fields first,
 * then the optional orderStatus, basicInfo and data sub-objects, each skipped when absent, and
 * finally the form-item groups. Later steps can replace earlier values: basicInfo's userRank
 * replaces the top-level one, and a numeric roomcount in data replaces basicInfo's roomNum. The
 * whole data object is also kept as a map on the order.
 */
package com.selvavik.hotel.protocol.parser;

import android.text.TextUtils;

import cn.jiajixin.nuwa.Hack;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.selvavik.hotel.model.BaseModel;
import com.selvavik.hotel.model.Order;
import com.selvavik.hotel.model.OrderComment;
import com.selvavik.hotel.model.OrderFormItem;
import com.selvavik.hotel.model.Share;

import java.util.HashMap;

/**
 * 订单详情解析
 */
public class OrderDetailParser extends AbstractJsonParser {

    public OrderDetailParser() {
        Class<Hack> c = Hack.class;
    }

    @Override
    protected BaseModel parseInner(JSONObject jsonObj) throws Exception {
        // Created before the null check, so a null input still yields a non-null, empty Order.
        Order order = new Order();
        if (jsonObj != null) {
            // getIntValue gives 0 when the key is missing, so bookingType defaults to 0.
            order.setBookingType(jsonObj.getIntValue("bookingType"));
            // Top-level tips feed the detail tips; the tips inside orderStatus go to a separate
            // setter below.
            order.setOrderDetailTips(jsonObj.getString("tips"));
            JSONObject orderStatusJobj = jsonObj.getJSONObject("orderStatus");
            if (orderStatusJobj != null) {
                order.setStatus(orderStatusJobj.getIntValue("status"));
                order.setStatusDesc(orderStatusJobj.getString("statusDesc"));
                order.setTips(orderStatusJobj.getString("tips"));
                order.setHeadColor(orderStatusJobj.getString("color"));
                order.setRefundForbidden(orderStatusJobj.getString("refundForbidden"));
            }
            JSONObject orderInfoJobj = jsonObj.getJSONObject("basicInfo");
            if (orderInfoJobj != null) {
                order.setOrderId(orderInfoJobj.getString("innerId"));
                order.setOutOid(orderInfoJobj.getString("outid"));
                order.setHid(orderInfoJobj.getString("hid"));
                order.setHotelBrand(orderInfoJobj.getString("hotelPrefix"));
                order.setHotelName(orderInfoJobj.getString("hotelName"));
                order.setRoomTypeName(orderInfoJobj.getString("roomName"));
                order.setHotelAddress(orderInfoJobj.getString("hotelAddress"));
                order.setHotelTel(orderInfoJobj.getString("hotelTel"));
                order.setLat(orderInfoJobj.getDouble("lat"));
                order.setLnt(orderInfoJobj.getDouble("lnt"));
                order.setCheckIn(orderInfoJobj.getString("checkIn"));
                order.setCheckOut(orderInfoJobj.getString("checkOut"));
                order.setTotalPrice(orderInfoJobj.getString("totalPrice"));
                order.setPayMode(orderInfoJobj.getString("payMode"));
                order.setRoomNum(orderInfoJobj.getIntValue("roomNum"));
                order.setCreateTime(orderInfoJobj.getString("createTime"));
                // fastjson binds each nested object onto the model class by property name.
                order.setComments(JSON.toJavaObject(orderInfoJobj.getJSONObject("comments"), OrderComment.class));
                // These three read the top-level object, not basicInfo, yet are only set when
                // basicInfo is present.
                order.setChannelDesc(jsonObj.getString("channelName"));
                order.setUserRank(jsonObj.getString("userRank"));
                order.setBookingType(jsonObj.getIntValue("bookingType"));
                order.setPayInfo(JSON.toJavaObject(orderInfoJobj.getJSONObject("payInfo"), Order.PayInfo.class));
                // Overwrites the top-level userRank set just above with basicInfo's value, which
                // may be empty; the data section later falls back to session.userrank in that
                // case.
                order.setUserRank(orderInfoJobj.getString("userRank"));
                order.setShare(JSON.toJavaObject(orderInfoJobj.getJSONObject("share"), Share.class));
            }
            JSONObject datajson = jsonObj.getJSONObject("data");
            if (datajson != null) {
                // Copies data into a plain HashMap sized to its entry count; the full map is
                // stored on the order after the known keys are pulled out of it.
                HashMap<String, Object> map = new HashMap<String, Object>(datajson.size());
                map.putAll(datajson);
                if (map != null) {
                    if (map.containsKey("roomtype")) {
                        order.setRoomType(map.get("roomtype").toString());
                    }
                    if (map.containsKey("hotelid")) {
                        order.setWebHotelId(map.get("hotelid").toString());
                    }
                    // session.userrank is used only when both earlier sources left userRank null
                    // or empty.
                    if (TextUtils.isEmpty(order.getUserRank())) {
                        if (map.containsKey("session.userrank")) {
                            order.setUserRank(map.get("session.userrank").toString());
                        }
                    }
                    if (map.containsKey("roomcount")) {
                        // A numeric roomcount such as "3" sets roomNum to 3; a non-numeric one is
                        // ignored and roomNum keeps the basicInfo value.
                        try {
                            order.setRoomNum(Integer.parseInt(map.get("roomcount").toString()));
                        } catch (Exception e) {
                        }
                    }
                    if (map.containsKey("tel400")) {
                        order.setTel400(map.get("tel400").toString());
                    }
                }
                order.setWebOrderInfo(map);
            }
            // Runs whether or not the other sections were present; an absent groups key passes
            // null to parseGroupArray.
            order.setOrderFormItemGroups(OrderFormItem.OrderFormItemGroup.parseGroupArray(jsonObj.getJSONArray("groups")));
        }
        return order;
    }
}
