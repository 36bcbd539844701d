/*
 * Holds the result of order verification: grouped form rows, an order price summary, a tips
 * message and raw coupon data. OrderVerifyParser builds it from a result JSON object. It passes
 * the groups to OrderFormItemGroup.parseGroupArray and maps orderInfo by fastjson bean conversion.
 */
package com.selvavik.hotel.model;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.selvavik.hotel.protocol.parser.AbstractJsonParser;

import java.util.ArrayList;

public class OrderVerifyInfo extends BaseModel {

    private static final long serialVersionUID = -4466336603107973988L;


    private ArrayList<OrderFormItem.OrderFormItemGroup> orderFormItemGroups;
    private OrderInfo orderInfo;
    private String tips;
    /**
     * Kept as the untyped JSON value found under coupons.
     */
    private Object coupons;

    public Object getCoupons() {
        return coupons;
    }

    public void setCoupons(Object coupons) {
        this.coupons = coupons;
    }

    public OrderInfo getOrderInfo() {
        return orderInfo;
    }

    public void setOrderInfo(OrderInfo orderInfo) {
        this.orderInfo = orderInfo;
    }

    public String getTips() {
        return tips;
    }

    public void setTips(String tips) {
        this.tips = tips;
    }

    public ArrayList<OrderFormItem.OrderFormItemGroup> getOrderFormItemGroups() {
        return orderFormItemGroups;
    }

    public void setOrderFormItemGroups(ArrayList<OrderFormItem.OrderFormItemGroup> orderFormItemGroups) {
        this.orderFormItemGroups = orderFormItemGroups;
    }

    /**
     * Price summary whose public fields are filled by name from the orderInfo object.
     */
    public static class OrderInfo implements InnModel {
        public String channelName;
        public String fnPrice;
        public String totalPrice;
        public String priceTip;
        public String userRank;
        public OrderFormItem.PriceDetail priceDetail;

    }


    public static class OrderVerifyParser extends AbstractJsonParser {

        /**
         * A null resultJson yields an info with every field null. Tips come from the top-level
         * tips unless orderId.tips is present. For example, tips "A" with orderId {tips:"B"} ends
         * as "B", and without orderId it stays "A". Exceptions from group parsing propagate to the
         * caller.
         */
        @Override
        protected BaseModel parseInner(JSONObject resultJson)
                throws Exception {
            OrderVerifyInfo info = new OrderVerifyInfo();
            if (resultJson != null) {
                info.setTips(resultJson.getString("tips"));
                JSONObject idjson = resultJson.getJSONObject("orderId");
                if (idjson != null && idjson.getString("tips") != null) {
                    info.setTips(idjson.getString("tips"));
                }
                OrderInfo orderInfo = JSON.toJavaObject(resultJson.getJSONObject("orderInfo"), OrderInfo.class);
                info.setOrderInfo(orderInfo);
                info.setOrderFormItemGroups(OrderFormItem.OrderFormItemGroup.parseGroupArray(resultJson.getJSONArray("groups")));
                info.setCoupons(resultJson.get("coupons"));


            }
            return info;
        }

    }


}
