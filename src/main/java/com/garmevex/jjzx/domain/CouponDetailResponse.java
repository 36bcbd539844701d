package com.garmevex.jjzx.domain;

import java.io.Serializable;

public class CouponDetailResponse extends HttpResponse {
	private static final long serialVersionUID = 920263649601585591L;
	public CouponDetail result;
	
	/**
	 * Full detail of one coupon. Split the comma-separated fields on ',' before matching a city or
	 * room type.
	 */
	public static class CouponDetail implements Serializable {
		private static final long serialVersionUID = 5695692998889896595L;
		public String LanguageNo;// "zh_CN",
		public String ID;//优惠券/积分编号
		public String Title;//券名称
		public String CouponID;//优惠券编号
		/**
		 * Amount is a double here, while the other coupon classes use float.
		 */
		public double Amount;//面值
		public String Description;//券说明
		public String UseUnitId;//适用场所
		public String UseCity;//适用条件城市，以英文逗号分隔
		public String UseRmName;//适用条件房型名称，以英文逗号分隔
		public String UseRmTpId;//适用条件房型编号，以英文逗号分隔
		public String AddDate;//领取日期
		public String EndTime;//有效期
		public String ResStartTime;//现付入住开始时间
		public String ResEndTime;//现付入住结束时间
		/**
		 * From here down, counts and day numbers are strings. Parse them before comparing or
		 * adding.
		 */
		public String Circulation;//发行量
		public String resnum;//已领取数量
		public String getmaxtimes;//每人可领取数量
		public String HasExcludedDate;//是否需要排除的日期
		public String DateAhead;//提前预订天数
		public String ordertimes;//使用次数
		public String Type;//类型:1=返现券
		public String changetype;//操作类型：退款时会显示【退款】
		public String Brand;//酒店品牌
		public String ChannelCode;//消费券渠道
		public String orderincontinuum;//连住天数
		public String orderinunitid;//入住酒店
		public String orderincityid;//入住城市
		public String orderinfromdate;//入住时间从
		public String orderinenddate;//入住时间到
		public String orderindaycount;//最少间夜数
		public String rmdaynum;//低入住天数
	}
}
