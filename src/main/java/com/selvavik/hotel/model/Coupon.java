/*
 * Describes one coupon and turns its hint text into the coupon row of an order form.
 * createOrderForms builds a choice item whose two options let the user apply the coupon or skip
 * it. The nested Coupons class wraps a list of coupons with a count and lines of intro text.
 */
package com.selvavik.hotel.model;

import android.text.TextUtils;

import cn.jiajixin.nuwa.Hack;

import java.util.ArrayList;

/**
 * 优惠券
 */
public class Coupon implements InnModel {
	private int num; // 数量
	private String name;
	private String valide;
	private String conponType;
	private String hint; // 说明
	private String hint_abbr; //简版
	/**
	 * Starts as the string "0" rather than null.
	 */
	private String cashAmount = "0";

	public Coupon() {
		Class<Hack> c = Hack.class;
	}

	public String getHint_abbr() {
		return hint_abbr;
	}

	public void setHint_abbr(String hint_abbr) {
		this.hint_abbr = hint_abbr;
	}

	public int getNum() {
		return num;
	}

	public void setNum(int num) {
		this.num = num;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getValide() {
		return valide;
	}

	public void setValide(String valide) {
		this.valide = valide;
	}

	public String getConponType() {
		return conponType;
	}

	public void setConponType(String conponType) {
		this.conponType = conponType;
	}

	public String getHint() {
		return hint;
	}

	public void setHint(String hint) {
		this.hint = hint;
	}

	public String getCashAmount() {
		return cashAmount;
	}

	public void setCashAmount(String cashAmount) {
		this.cashAmount = cashAmount;
	}

	public static class Coupons extends BaseModel {
		/**
		 * Package-private and set on its own; nothing here keeps it equal to the size of the
		 * coupons list.
		 */
		int count;
		private ArrayList<Coupon> coupons;
		
		private ArrayList<String> introduce;

		public Coupons() {
			Class<Hack> c = Hack.class;
		}

		public ArrayList<String> getIntroduce() {
			return introduce;
		}

		public void setIntroduce(ArrayList<String> introduce) {
			this.introduce = introduce;
		}

		public int getCount() {
			return count;
		}

		public void setCount(int count) {
			this.count = count;
		}

		public ArrayList<Coupon> getCoupons() {
			return coupons;
		}

		public void setCoupons(ArrayList<Coupon> coupons) {
			this.coupons = coupons;
		}


	}
	
	/**
	 * Returns an empty list when hint is null or empty, even if hint_abbr is set; otherwise it
	 * returns exactly one item. With hint "A" and no short hint, useCoupon true shows "A" and
	 * false shows 不使用优惠券, and the two options are "A" with value 1 and 不使用优惠券 with value 0.
	 */
	public ArrayList<OrderFormItem> createOrderForms(boolean useCoupon){
		// At most one item is ever added; 5 is only the initial capacity.
		ArrayList<OrderFormItem> orderForms = new ArrayList<OrderFormItem>(5);
		
		String hint = getHint();
		
		String hint_abbr = getHint_abbr();
		//如果没有简洁版文案，就显示详细文案
		hint_abbr = TextUtils.isEmpty(hint_abbr) ? hint : hint_abbr;
		
		if(!TextUtils.isEmpty(hint)){
			
			OrderFormItem orderRoomNum = new OrderFormItem();
			orderRoomNum.setName("selectCoupon");
			orderRoomNum.setType("choice");
			if(useCoupon){
				orderRoomNum.setKey("优惠券");
				orderRoomNum.setValue(hint_abbr);
			}else{
				orderRoomNum.setKey("优惠券");
				orderRoomNum.setValue("不使用优惠券");
			}
			ArrayList<KeyValueModel> roomNums = new ArrayList<KeyValueModel>(2);
			roomNums.add(new KeyValueModel(hint_abbr, "1"));
			roomNums.add(new KeyValueModel("不使用优惠券", "0"));
			orderRoomNum.setChoice_data(roomNums);
			orderForms.add(orderRoomNum);
		}
		
		return orderForms;
	}


}
