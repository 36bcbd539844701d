/*
 * Models the filter options of a search funnel and parses them from the server's JSON reply.
 * FunnelParser reads the stream, keeps the key order of the reply, maps each known result key to a
 * type constant, and stores one Condition per type in an insertion-ordered map. Each Condition
 * holds FunnelItems tagged with the same type. Because of that tag, an item alone can tell whether
 * its group allows multiple choice, and items can be compared by type, key and value.
 */
package com.selvavik.hotel.model;

import android.text.TextUtils;

import cn.jiajixin.nuwa.Hack;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.selvavik.hotel.protocol.parser.Parser;
import com.selvavik.hotel.utility.Util;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Set;

/**
 * 筛选条件项
 */
public class FunnelForm extends BaseModel {
	private LinkedHashMap<Integer, Condition> contitions;
	
	/**
	 * These are the type keys used in contitions. The value 4 is not assigned, and price is the
	 * only type that FunnelItem treats as single-choice.
	 */
	public static final int PRICE = 0;
	public static final int ROOMTYPE = 1;
	public static final int SERVICE = 2;
	public static final int BRAND = 3;
	public static final int CHEAPTYPE = 5;

	public FunnelForm() {
		Class<Hack> c = Hack.class;
	}
	
	public LinkedHashMap<Integer, Condition> getContitions() {
		return contitions;
	}

	public void setContitions(LinkedHashMap<Integer, Condition> contitions) {
		this.contitions = contitions;
	}

	public static class FunnelParser implements Parser {

		public FunnelParser() {
			Class<Hack> c = Hack.class;
		}

		@Override
		public FunnelForm parse(InputStream is) throws Exception {
			// OrderedField keeps the JSON keys in server order, and the LinkedHashMap below keeps
			// that order as conditions are put into it.
			JSONObject postedJson = JSON.parseObject(Util.streamToString(is),
					Feature.OrderedField);
			FunnelForm result = new FunnelForm();
			JSONObject resultJ = postedJson.getJSONObject("result");
			
			// stat and msg are set even when result is missing; in that case contitions stays
			// null.
			result.setStat(postedJson.getIntValue("stat"));
			result.setMsg(postedJson.getString("msg"));
			if (resultJ != null) {
				// size is only the initial capacity of the map; all five types can still be
				// stored.
				int size = 4;
				// Reassigned for every accepted key before it is used, so no value carries over
				// from an earlier key.
				int Typekey = 0;
				LinkedHashMap<Integer, FunnelForm.Condition> contitions = new LinkedHashMap<Integer, FunnelForm.Condition>(
						size);
				Set<String> resultKey = resultJ.keySet();
				Iterator<String> it = resultKey.iterator();
				while (it.hasNext()) {
					String typeKey = it.next();
					if(TextUtils.equals("price", typeKey)) //价格
						Typekey = FunnelForm.PRICE;
					else if(TextUtils.equals("roomType", typeKey))//房型
						Typekey = FunnelForm.ROOMTYPE;
					else if(TextUtils.equals("service", typeKey))//服务
						Typekey = FunnelForm.SERVICE;
					else if(TextUtils.equals("brand", typeKey))//品牌
						Typekey = FunnelForm.BRAND;
					else if(TextUtils.equals("preferentialType", typeKey))//优惠类型
						Typekey = FunnelForm.CHEAPTYPE;
					else//未知类型跳出
						continue;
					
					// A null value here adds no Condition for this type.
					JSONObject conJson = resultJ.getJSONObject(typeKey);
					if (conJson != null) {
						Condition c = new Condition();
						c.setTitle(conJson.getString("title"));
						
						c.setNormalicon(conJson.getString("normalicon"));
						c.setClickicon(conJson.getString("clickicon"));
						JSONArray cdtArray = conJson.getJSONArray("condition");
						// A missing or empty condition array leaves the list of the Condition
						// null. The Condition is still stored, but without the 不限 entry.
						if (cdtArray != null && cdtArray.size() > 0) {
							int cdtlength = cdtArray.size();
							ArrayList<FunnelItem> cdts = new ArrayList<FunnelItem>(
									cdtlength);
							for (int cdtp = 0; cdtp < cdtlength; cdtp++) {
								JSONObject itemJson = cdtArray.getJSONObject(cdtp);
								FunnelItem item = new FunnelItem();
								item.setKey(itemJson.getString("key"));
								item.setValue(itemJson.getString("value"));
								item.setType(Typekey);
								cdts.add(item);
							}
							c.setCondition(cdts);
						}
						c.setType(Typekey);
						if (c != null) {
							c.setType(Typekey);
							if (c.getCondition() != null
									&& c.getCondition().size() > 0) {
								// Prepends a catch-all item with an empty key, so a group with two
								// server items ends up with three, with 不限 first.
								FunnelItem all = new FunnelItem();
								all.setKey("");
								all.setValue("不限");
								all.setType(Typekey);
								c.getCondition().add(0,
										all);
							}
							
							contitions
							.put(Typekey, c);
						}

					}

				}
				result.setContitions(contitions);
			}
			return result;
		}

	}
	public static class Condition implements InnModel{
		private int type ;
		
		private ArrayList<FunnelItem> condition;
		
		private String title;
		
		private String normalicon;
		
		private String clickicon;

		public Condition() {
			Class<Hack> c = Hack.class;
		}
		
		public int getType() {
			return type;
		}
		public void setType(int type) {
			this.type = type;
		}
		public ArrayList<FunnelItem> getCondition() {
			return condition;
		}
		public void setCondition(ArrayList<FunnelItem> condition) {
			this.condition = condition;
		}
		public String getTitle() {
			return title;
		}
		public void setTitle(String title) {
			this.title = title;
		}
		public String getNormalicon() {
			return normalicon;
		}
		public void setNormalicon(String normalicon) {
			this.normalicon = normalicon;
		}
		public String getClickicon() {
			return clickicon;
		}
		public void setClickicon(String clickicon) {
			this.clickicon = clickicon;
		}
	}
	public static class FunnelItem implements InnModel {
		private String key;

		private String value;

		private int type;

		public FunnelItem() {
			Class<Hack> c = Hack.class;
		}

		// 是否支持多选
		public boolean allowMutiChoise() {

			// Service, brand, preferential type and room type allow several picks; price and any
			// other type value return false.
			if (type == FunnelForm.SERVICE || type == FunnelForm.BRAND || type == FunnelForm.CHEAPTYPE
					|| type == FunnelForm.ROOMTYPE) {
				return true;
			}
			return false;
		}

		public String getKey() {
			return key;
		}

		public void setKey(String key) {
			this.key = key;
		}

		public String getValue() {
			return value;
		}

		public void setValue(String value) {
			this.value = value;
		}

		public int getType() {
			return type;
		}

		public void setType(int type) {
			this.type = type;
		}

		@Override
		public boolean equals(Object o) {
			// Two items are equal when type, key and value all match, where a null key or value
			// equals only null. Anything that is not a FunnelItem goes to Object.equals.
			if (o != null && o instanceof FunnelItem) {
				FunnelItem dst = (FunnelItem) o;
				return false
						|| (dst.getType() == getType()
								&& TextUtils.equals(dst.getKey(), getKey()) && TextUtils
									.equals(dst.getValue(), getValue()));
			}
			return super.equals(o);
		}

	}
	
}
