/*
 * Builds a BillingListModel from a paged billing response: the "contentList" array becomes Billing
 * objects, and the paging fields are copied as strings.
 */
package com.selvavik.hotel.protocol.parser;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selvavik.hotel.model.Billing;
import com.selvavik.hotel.model.BillingListModel;

public class BalanceListParser  extends AbstractJsonParser {
    @Override
    protected BillingListModel parseInner(JSONObject resultJson) throws Exception {

        BillingListModel result = new BillingListModel();
        if (resultJson!=null) {
            JSONArray jsonArray = resultJson.getJSONArray("contentList");
            // Without contentList the billing list stays unset, but the paging fields below are
            // still read.
            if (null != jsonArray) {
                result.setBillings(JSON.parseArray(jsonArray.toJSONString(), Billing.class));
            }

            // getStrInJobj returns "" for a literal null value and null for an absent key, so
            // these setters can receive either.
            result.setPageCount(getStrInJobj(resultJson, "pageIndex"));
            result.setPageSize(getStrInJobj(resultJson, "pageSize"));
            result.setPageCount(getStrInJobj(resultJson, "pageCount"));
            result.setTotalCount(getStrInJobj(resultJson, "totalCount"));
        }
        return result;
    }
}
