/*
 * Builds a TagsListModel from two arrays of the reply: results, whose elements are themselves
 * arrays of tags flattened into one list, and usertags, a flat array of user tags. Each list is
 * set only when its array is present and non-empty.
 */
package com.selvavik.hotel.protocol.parser;

import cn.jiajixin.nuwa.Hack;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selvavik.hotel.model.BaseModel;
import com.selvavik.hotel.model.TagsListModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 获取标签列表的解析类
 */
public class TagsListParser extends AbstractJsonParser {

    public TagsListParser() {
        Class<Hack> c = Hack.class;
    }

    @Override
    protected BaseModel parseInner(JSONObject resultJson) throws Exception {
        TagsListModel tagsListModel = new TagsListModel();
        if (resultJson != null) {
            JSONArray jarryTags = getJarrInJobj(resultJson, "results");
            if (null != jarryTags && jarryTags.size() > 0) {
                List<TagsListModel.Tags> list = new ArrayList<TagsListModel.Tags>();
                // Inner arrays are appended in order, e.g. [[a,b],[c]] becomes [a,b,c].
                for (int i = 0; i < jarryTags.size(); i++) {
                    JSONArray jarry = jarryTags.getJSONArray(i);
                    // Each inner array is serialized to text and parsed again so fastjson can bind
                    // its elements to Tags.
                    List<TagsListModel.Tags> listchild = JSON.parseArray(jarry.toString(), TagsListModel.Tags.class);
                    list.addAll(listchild);
                }
                tagsListModel.setResult(list);
            }

            JSONArray jarryUser = getJarrInJobj(resultJson, "usertags");
            if (null != jarryUser && jarryUser.size() > 0) {
                List<TagsListModel.TagU> listchild = JSON.parseArray(jarryUser.toString(), TagsListModel.TagU.class);
                tagsListModel.setUsertags(listchild);
            }
        }
        return tagsListModel;
    }
}
