/*
 * Response model for a card list: a private newbinding object with two text strings, plus two
 * public CardGroup fields, binding and canbinding, that sort HotelCard entries into fast and high
 * lists.
 */
package com.selvavik.hotel.protocol.model;

import com.selvavik.hotel.model.BaseModel;
import com.selvavik.hotel.model.HotelCard;
import com.selvavik.hotel.model.InnModel;

import java.util.ArrayList;

/**
 * 会员卡列表
 * 
 */
public class CardListResult extends BaseModel {

	private Newbinding newbinding;

	public Newbinding getNewbinding() {
		return newbinding;
	}

	public void setNewbinding(Newbinding newbinding) {
		this.newbinding = newbinding;
	}

	public static class Newbinding implements InnModel {
		private String text1;
		private String text2;
		
		public String getText1() {
			return text1;
		}

		public void setText1(String text1) {
			this.text1 = text1;
		}

		public String getText2() {
			return text2;
		}

		public void setText2(String text2) {
			this.text2 = text2;
		}
		
	}

	public CardGroup binding;

	/**
	 * Shared shape for both binding and canbinding; neither list is initialized here, so each
	 * stays null until assigned.
	 */
	public static class CardGroup implements InnModel {
		public ArrayList<HotelCard> fast;
		public ArrayList<HotelCard> high;
	}

	public CardGroup canbinding;
}
