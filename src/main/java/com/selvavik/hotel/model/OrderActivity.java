/*
 * Wraps the list of OrderFormItem entries taken from the "activity" array of a response. The
 * nested parser builds it in parseInner, the method its base parser class calls.
 */
package com.selvavik.hotel.model;

import cn.jiajixin.nuwa.Hack;

import com.alibaba.fastjson.JSONObject;
import com.selvavik.hotel.protocol.parser.AbstractJsonParser;

import java.util.ArrayList;

public class OrderActivity extends BaseModel {

    // 活动向导
    private ArrayList<OrderFormItem> weborderForms;

    public OrderActivity() {
        Class<Hack> c = Hack.class;
    }

    public ArrayList<OrderFormItem> getWeborderForms() {
        return weborderForms;
    }

    public void setWeborderForms(ArrayList<OrderFormItem> weborderForms) {
        this.weborderForms = weborderForms;
    }

    public static class OrderActivityParser extends AbstractJsonParser {

        public OrderActivityParser() {
            Class<Hack> c = Hack.class;
        }

        /**
         * A null resultJson still yields an OrderActivity, whose weborderForms stays null. An
         * absent "activity" key hands null to parseItemArray.
         */
        @Override
        protected BaseModel parseInner(JSONObject resultJson) throws Exception {
            OrderActivity mOrderActivity = new OrderActivity();

            if (resultJson != null) {
                mOrderActivity.setWeborderForms(OrderFormItem.OrderFormItemGroup.parseItemArray(resultJson
                        .getJSONArray("activity")));
            }
            return mOrderActivity;
        }
    }
}
