/*
 * Base for the fastjson response parsers. parse reads the whole stream to text and passes the
 * "result" sub-object to a subclass's parseInner. It then fills stat and msg from the top level
 * into whatever model came back. A null model from parseInner is replaced by a plain BaseModel, so
 * the common fields always have a target. Stats 12, 13 and 14 become a WrongPWDException after
 * parsing. The static helpers wrap JSONObject and JSONArray lookups for subclasses.
 */
package com.selvavik.hotel.protocol.parser;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selvavik.hotel.http.exception.WrongPWDException;
import com.selvavik.hotel.model.BaseModel;
import com.selvavik.hotel.utility.Debug;
import com.selvavik.hotel.utility.Util;

import java.io.InputStream;

/**
 * 基于 alibaba fastjson 的解析基类
 */
public abstract class AbstractJsonParser implements Parser{

    private final static String TAG = "BasicJsonParser";
    @Override
    public  BaseModel parse(InputStream is) throws Exception {
        String content =  Util.streamToString(is);
        Debug.json(TAG, content);
        BaseModel resultModel = null;
        // Empty or null text skips parsing entirely, and the method then returns null instead of a
        // model.
        if (!TextUtils.isEmpty(content)) {
            JSONObject resultJson = JSON.parseObject(content);
            // getJSONObject yields null when "result" is absent, so every parseInner must accept a
            // null argument.
            resultModel = parseInner(resultJson.getJSONObject("result"));
            if (resultModel == null)
                resultModel = new BaseModel();
            parseCommon(resultJson, resultModel);
            if(resultModel.getStat()==12||resultModel.getStat()==13||resultModel.getStat()==14){
                throw new WrongPWDException((short) resultModel.getStat(),resultModel.getMsg());
            }
        }
        return resultModel;
    }

    protected void parseCommon(JSONObject resultJson, BaseModel resultModel) {
        // stat must be present and numeric: getStrInJobj maps a literal "null" to "", and parseInt
        // throws NumberFormatException on that or on a missing key.
        resultModel.setStat(Integer.parseInt(getStrInJobj(resultJson, "stat")));
        resultModel.setMsg(getStrInJobj(resultJson, "msg"));
    }


    protected abstract BaseModel parseInner(JSONObject resultJson)throws Exception;


    public static JSONArray getJarrInJobj(JSONObject jobj, String header) {
        return jobj.getJSONArray(header);
    }

    public static int getIntInJobj(JSONObject json, String header) {
        return json.getIntValue(header);
    }

    /**
     * 取字符串值，字符串 "null" 按空串处理
     */
    public static String getStrInJobj(JSONObject json, String header) {
        /**背景显示的是字符串null的问题*/
        String str = json.getString(header);
        // An absent key still comes back as null; only the literal text null is replaced.
        if(TextUtils.equals("null",str)){
           return "";
        }else {
         return str;
        }
    }

    public static Object getObjInJobj(JSONObject json, String header) {
        return json.get(header);
    }

    public static String getStrInJarr(JSONArray jarr, int index) {
        // A null array or an out-of-range index gives null instead of throwing; for example, index
        // 2 on a two-element array fails the check 2 > 2.
        return jarr != null && jarr.size() > index ? jarr.getString(index) : null;
    }

    public static JSONObject getJobjInJarr(JSONArray jarr, int index) {
        return jarr != null && jarr.size() > index ? jarr.getJSONObject(index) : null;
    }

    public static Object getObjInJarr(JSONArray jarr, int index) {
        return jarr != null && jarr.size() > index ? jarr.get(index) : null;
    }

    public static JSONObject getjobjInJobj(JSONObject jobj, String header) {
        return jobj.getJSONObject(header);
    }

}
