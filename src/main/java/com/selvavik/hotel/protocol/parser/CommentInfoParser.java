/*
 * Reads a hotel's comment block from the result object into a CommentInfo: the "sorce" and
 * "usedtags" strings, the "results" array as CommentSummar items and the "crawler" array as
 * CommentCrawler items. Each array is converted only when present and non-empty; otherwise its
 * list stays unset. A null result yields an empty CommentInfo.
 */
package com.selvavik.hotel.protocol.parser;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selvavik.hotel.model.BaseModel;
import com.selvavik.hotel.model.CommentCrawler;
import com.selvavik.hotel.model.CommentInfo;
import com.selvavik.hotel.model.CommentSummar;

/**
 * 酒店评论信息
 */
public class CommentInfoParser  extends AbstractJsonParser {
    @Override
    protected BaseModel parseInner(JSONObject resultJson) throws Exception {
        CommentInfo commentinfo = new CommentInfo();
        if (resultJson != null) {
            commentinfo.setSorce(getStrInJobj(resultJson, "sorce"));
            commentinfo.setUsedtags(getStrInJobj(resultJson, "usedtags"));

         //评论和回复区域
            JSONArray jarryTags = getJarrInJobj(resultJson, "results");
            if(jarryTags != null && jarryTags.size() > 0){
                // The array is serialised back to text and re-parsed so that fastjson can bind
                // each element to the model class.
                commentinfo.setSummars(JSON.parseArray(jarryTags.toString(), CommentSummar.class));
            }
        //抓取的评论
            JSONArray jarryCrawlers = getJarrInJobj(resultJson, "crawler");
            if(jarryCrawlers != null && jarryCrawlers.size() > 0){
                commentinfo.setCrawlers(JSON.parseArray(jarryCrawlers.toString(), CommentCrawler.class));
            }
        }
        return commentinfo;
    }
}
