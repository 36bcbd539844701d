/*
 * Parses a response directly into a caller-given BaseModel subclass. fastjson binds the "result"
 * object to type, or, when there is none, Util.getClassInstanse creates an empty instance. Stat
 * and msg are then copied from the top level.
 */
package com.selvavik.hotel.protocol.parser;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.selvavik.hotel.http.exception.WrongPWDException;
import com.selvavik.hotel.model.BaseModel;
import com.selvavik.hotel.utility.Util;

import java.io.InputStream;

public class CommonJsonParser implements Parser{
	
	Class<? extends BaseModel> type;//必须指定类型
	
	public CommonJsonParser(Class type){
		this.type = type;
	}

	@Override
	public Object parse(InputStream in) throws Exception {
		String content =  Util.streamToString(in);
		JSONObject jsonObject = JSON.parseObject(content);
		JSONObject resultJson = jsonObject.getJSONObject("result");
		BaseModel model = null;
		if(resultJson != null){//只要返回了result字段，就按照result结果来解析
			model = JSON.toJavaObject(resultJson, type);//alibaba fastjson直接转型
		}else {
			model = (BaseModel) Util.getClassInstanse(type);
		}
		// getIntValue gives 0 for a missing stat; stats 12, 13 and 14 raise WrongPWDException only
		// after the model is filled.
		model.setStat(jsonObject.getIntValue("stat"));
		model.setMsg(jsonObject.getString("msg"));
		if(model.getStat()==12||model.getStat()==13||model.getStat()==14){
			throw new WrongPWDException((short) model.getStat(),model.getMsg());
		}
		return model;
	}

}
