/*
 * Maps a membership-card result object onto a HotelCard field by field. Plain fields are read with
 * getString, so a literal null value is not turned into "" as getStrInJobj would do. Points, cash
 * and coupon each sit in their own sub-object under "count" and are copied only when that
 * sub-object exists. The equity array and the share, high and corp_list objects are bound by
 * fastjson into their model classes. A null result returns an empty card.
 */
package com.selvavik.hotel.protocol.parser;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selvavik.hotel.model.BaseModel;
import com.selvavik.hotel.model.HotelCard;
import com.selvavik.hotel.model.Share;
import com.selvavik.hotel.model.StarHotelCropList;

import java.util.ArrayList;

/**
 * 酒店卡信息
 *
 */
public class HotelCardParser  extends AbstractJsonParser {
    @Override
    protected BaseModel parseInner(JSONObject resultJson) throws Exception {
        com.selvavik.hotel.model.HotelCard card=new com.selvavik.hotel.model.HotelCard();
        if(resultJson != null){

            card.setBrandType(resultJson.getString("brandType"));
            card.setBrandName(resultJson.getString("brandName"));
            // The JSON keys differ from the setter names here: "name" fills username and "mobile"
            // fills phone, and below, "logo" fills detailLogo.
            card.setUsername(resultJson.getString("name"));
            card.setPhone(resultJson.getString("mobile"));
            card.setCardNo(resultJson.getString("cardNo"));
            card.setCardName(resultJson.getString("cardName"));
            card.setCardImg(resultJson.getString("cardImg"));
            card.setMoreEquity(resultJson.getString("moreEquity"));
            card.setBackImg(resultJson.getString("backImg"));
            card.setDetailLogo(resultJson.getString("logo"));
            card.setIco(resultJson.getString("ico"));
            card.setDiscount(resultJson.getString("discount"));
            card.setUnit(resultJson.getString("unit"));
            card.setBackColor(resultJson.getString("backColor"));
            card.setShortName(resultJson.getString("shortName"));
            //积分
            JSONObject pointJson=resultJson.getJSONObject("points");
            if(pointJson != null){
                card.setPoint(pointJson.getString("count"));//积分
            }
            //cash
            JSONObject cashJson=resultJson.getJSONObject("cash");
            if(cashJson != null){
                card.setCash(cashJson.getString("count"));//预付余额
            }
            //优惠券
            JSONObject couponJson=resultJson.getJSONObject("coupon");
            if(couponJson != null){
                card.setCoupon(couponJson.getString("count"));//优惠券
                // Only the coupon sub-object carries a second value, its url.
                card.setCouponUrl(couponJson.getString("url"));
            }


            //卡权益
            JSONArray  eq=resultJson.getJSONArray("equity");
            if (eq!=null){
                // parseArray's list is cast to a raw ArrayList for the setter; a missing equity
                // array leaves the list unset.
                card.setEquities( (ArrayList)JSON.parseArray(eq.toString(), HotelCard.Equity.class));
            }
            //分享配置
            card.setShare( JSON.toJavaObject(resultJson.getJSONObject("share"),Share.class));

            //会员等级信息
            card.setHigh( JSON.toJavaObject(resultJson.getJSONObject("high"), HotelCard.HighInfo.class));
            //可凭会员卡预订的酒店集团
            card.setCorp_list( JSON.toJavaObject(resultJson.getJSONObject("corp_list"), StarHotelCropList.class));

        }
        return card;
    }
}
