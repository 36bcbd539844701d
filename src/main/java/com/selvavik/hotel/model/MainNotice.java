/*
 * Holds a show model, a list of pictures and an order badge count. Its equals method decides
 * sameness from the show part alone, choosing the fields to compare by the showContent code.
 */
package com.selvavik.hotel.model;

import android.text.TextUtils;

import java.util.ArrayList;

public class MainNotice extends BaseModel {
	
	public ShowModel show;
	public ArrayList<HpPic> hpPics;
	public int orderListBadge = 0;
	
	// 0默认 1多个订单 2一个订单 3酒店数量
	public static final int SHOWCONTENT_DEFAULT = 0;
	public static final int SHOWCONTENT_MANYORDER = 1;
	public static final int SHOWCONTENT_ORDER = 2;
	public static final int SHOWCONTENT_HOTELCOUNT = 3;
	
	public static class ShowContent implements InnModel{
		public int count;
		public String content;
	}
	
	public static class ShowModel implements InnModel {
		public int showContent;
		public ShowContent manyOrder;
		public Order oneOrder;
		public ShowContent hotelCount;
	}
	
	public static class HpPic implements InnModel {
		public String picUrl;
		public String url;
		public int action;
		
		/**
		 * Two pictures are equal when picUrl and url match, nulls included; action is not
		 * compared.
		 */
		@Override
		public boolean equals(Object o) {
			if (this == o) return true;
			if (o == null || getClass() != o.getClass()) return false;

			HpPic hpPic = (HpPic) o;

			if (picUrl != null ? !picUrl.equals(hpPic.picUrl) : hpPic.picUrl != null) return false;
			return !(url != null ? !url.equals(hpPic.url) : hpPic.url != null);

		}

		/**
		 * Combines the same two fields that equals uses, so equal pictures hash alike.
		 */
		@Override
		public int hashCode() {
			int result = picUrl != null ? picUrl.hashCode() : 0;
			result = 31 * result + (url != null ? url.hashCode() : 0);
			return result;
		}
	}

	/**
	 * Only show is compared; hpPics and orderListBadge are ignored. A null show on either side
	 * gives false. With equal codes, code 3 compares hotelCount.count (5 and 5 gives true), code 1
	 * compares manyOrder.count, code 2 compares order id and status desc, code 0 is always equal,
	 * and any other code is unequal. A missing nested object throws and ends in the catch, which
	 * gives false.
	 */
	@Override
	public boolean equals(Object o) {
		try {
			if (o instanceof MainNotice) {
				MainNotice m = (MainNotice) o;
				if (m.show != null && show != null) {
					int mn = m.show.showContent;
					int vn = show.showContent;
					if (mn != vn) {
						return false;
					} else {
						switch (mn) {
						case MainNotice.SHOWCONTENT_HOTELCOUNT:
							return m.show.hotelCount.count == show.hotelCount.count;
						case MainNotice.SHOWCONTENT_MANYORDER:
							return m.show.manyOrder.count == show.manyOrder.count;
						case MainNotice.SHOWCONTENT_ORDER:
							return TextUtils.equals(m.show.oneOrder.getOrderId(),
									show.oneOrder.getOrderId())
									&& TextUtils.equals(
											m.show.oneOrder.getStatusDesc(),
											show.oneOrder.getStatusDesc());
						case MainNotice.SHOWCONTENT_DEFAULT:
							return true;
						default:
							return false;

						}
					}
				} else {
					return false;
				}

			} else {
				return false;
			}

		} catch (Exception e) {
			// 内容不完整时视为不相等
		}
		return false;
	}
}
