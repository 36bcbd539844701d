/*
 * Fills an Order's form groups, the lists of labelled rows the order screens display, from the
 * order's own fields and a map of extra web order data. setUIForm builds the groups for filling in
 * a new order, with editable guest fields, and setOrderDetailUIForm builds the read-only detail
 * view. Each replaces any groups already on the order via setOrderFormItemGroups. Both expand
 * "###"-separated notice and welfare strings from the map into popup rows, using a matching
 * abbreviation as each row's summary when one exists.
 */
package com.selvavik.hotel.order;

import android.text.TextUtils;

import com.selvavik.hotel.model.Order;
import com.selvavik.hotel.model.OrderFormItem;
import com.selvavik.hotel.model.OrderFormItem.OrderFormItemGroup;
import com.selvavik.hotel.utility.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class OrderUIItemCreator {
	/**
	 * 设置表格视图
	 * 
	 * @param order
	 * @param webOrderInfo
	 *            附加的订单信息字典
	 */
	public static void setUIForm(Order order, Map<String, Object> webOrderInfo) {
		// Overwrites any tips the order already had with this fixed text.
		order.setTips("到店付款");
		ArrayList<OrderFormItemGroup> gps = new ArrayList<OrderFormItemGroup>(2);
		OrderFormItemGroup gp = new OrderFormItemGroup();
		ArrayList<OrderFormItem> items = new ArrayList<OrderFormItem>(3);
		OrderFormItem roomnumitem = null;
		// When more than one room is allowed, the count row is the adjustable addRoom type and
		// carries the maximum and the customer flag; otherwise it is a plain basic row.
		if (order.getRoomMaxNum() > 1) {
			roomnumitem = new OrderFormItem("addRoom", "房间数量", order.getRoomNum() + "间");
			roomnumitem.setRoomMaxNum(order.getRoomMaxNum());
			roomnumitem.setIfCustomer(order.getIfCustomer());
		} else {
			roomnumitem = new OrderFormItem("basic", "房间数量", order.getRoomNum() + "间");
		}
		items.add(roomnumitem);
		// The fourth argument is the field key the form uses for the entered value, and the fifth
		// is the hint shown while the field is empty.
		items.add(new OrderFormItem("edit", "入住人", order.getGuestName(), "guestname", "请填写入住人姓名"));
		items.add(new OrderFormItem("edit", "联系电话", order.getGuestPhone(), "contactphone", "请填写联系人手机号"));
		gp.setItems(items);
		gps.add(gp);

		// The second group follows a fixed order: web order forms, then coupon rows, then notices,
		// then welfare rows.
		OrderFormItemGroup gp1 = new OrderFormItemGroup();
		ArrayList<OrderFormItem> items1 = new ArrayList<OrderFormItem>();
		if (order.getWeborderForms() != null)
			items1.addAll(order.getWeborderForms());
		if (order.getCouponEngine() != null) {
			boolean useCoupon = false;
			// Coupons count as selected only when selectCoupon is exactly the string "1"; a
			// missing key or a null map means unselected.
			if (webOrderInfo != null && webOrderInfo.containsKey("selectCoupon")) {
				useCoupon = TextUtils.equals("1", webOrderInfo.get("selectCoupon").toString());
			}
			ArrayList<OrderFormItem> itms = order.getCouponEngine().createOrderForms(useCoupon);
			if (itms != null && itms.size() > 0) {
				items1.addAll(itms);
			}
		}
		String notice = Util.getStrInMap(webOrderInfo, "notice");
		if (!TextUtils.isEmpty(notice)) {
			String[] noticearray = notice.split("###");
			if (noticearray != null) {
				String[] noticeSimple = null;
				String notice_abbr = Util.getStrInMap(webOrderInfo, "notice_abbr");
				if (!TextUtils.isEmpty(notice_abbr)) {
					noticeSimple = notice_abbr.split("###");
				}
				// Abbreviations are used only when they pair one to one with the full texts. For
				// example, notice "A###B" with abbreviation "a" gives counts 2 and 1, so both rows
				// fall back to using A and B as their own summaries.
				if (noticeSimple == null || noticeSimple.length != noticearray.length) {
					noticeSimple = noticearray;
				}
				ArrayList<String> list_items = new ArrayList<String>(noticearray.length);
				for (int i = 0; i < noticearray.length; i++) {
					String nt = noticearray[i];
					String simple = noticeSimple[i];
					// Each row shows the summary inline and the full text in a window whose title
					// matches the row label.
					OrderFormItem item = new OrderFormItem("window", "温馨提示", simple);
					item.setWindow_title("温馨提示");
					item.setWindow_detail(nt);
					items1.add(item);
				}
			}
		}
		// Same expansion as the notices, keyed on welfare and welfare_abbr and labelled with the
		// welfare title.
		String welfare = Util.getStrInMap(webOrderInfo, "welfare");
		if (!TextUtils.isEmpty(welfare)) {
			String[] noticearray = welfare.split("###");
			if (noticearray != null) {
				String[] noticeSimple = null;
				String notice_abbr = Util.getStrInMap(webOrderInfo, "welfare_abbr");
				if (!TextUtils.isEmpty(notice_abbr)) {
					noticeSimple = notice_abbr.split("###");
				}
				if (noticeSimple == null || noticeSimple.length != noticearray.length) {
					noticeSimple = noticearray;
				}
				ArrayList<String> list_items = new ArrayList<String>(noticearray.length);
				for (int i = 0; i < noticearray.length; i++) {
					String nt = noticearray[i];
					String simple = noticeSimple[i];
					OrderFormItem item = new OrderFormItem("window", "本单福利", simple);
					item.setWindow_title("本单福利");
					item.setWindow_detail(nt);
					items1.add(item);
				}
			}
		}
		gp1.setItems(items1);
		gps.add(gp1);
		order.setOrderFormItemGroups(gps);
	}

	/**
	 * 设置详情表格视图
	 * 
	 * @param order
	 */
	public static void setOrderDetailUIForm(Order order) {
		ArrayList<OrderFormItemGroup> gps = new ArrayList<OrderFormItemGroup>(2);
		OrderFormItemGroup gp = new OrderFormItemGroup();
		gp.setGroupName("订单信息");
		gp.setIcon("http://static.hotel.example/images/icon/orderinfo.png");
		ArrayList<OrderFormItem> items = new ArrayList<OrderFormItem>(3);
		items.add(new OrderFormItem("basic", "订单编号", order.getOutOid()));
		// Keys in the web order map override the amount row: tradetitle replaces its label, and
		// tradedetail replaces the whole value, including the currency prefix computed below.
		HashMap<String, Object> map = order.getWebOrderInfo();
		String tradeTitle = "订单金额";
		if (map != null && map.containsKey("tradetitle"))
			tradeTitle = map.get("tradetitle").toString();
		String tradedetail;
		// The yuan sign is added only when missing, so a total of 128 shows as ￥128 and an
		// already-prefixed total stays as it is. getTotalPrice must return a non-null value here.
		if (!order.getTotalPrice().contains("￥")) {
			tradedetail = "￥" + order.getTotalPrice();
		} else {
			tradedetail = order.getTotalPrice();
		}
		if (map != null && map.containsKey("tradedetail"))
			tradedetail = map.get("tradedetail").toString();
		items.add(new OrderFormItem("basic", tradeTitle, tradedetail));
		if (order.getCouponEngine() != null) {
			boolean useCoupon = false;
			if (order.getWebOrderInfo() != null && order.getWebOrderInfo().containsKey("selectCoupon")) {
				useCoupon = TextUtils.equals("1", order.getWebOrderInfo().get("selectCoupon").toString());
			}
			ArrayList<OrderFormItem> itms = order.getCouponEngine().createOrderForms(useCoupon);
			if (itms != null && itms.size() > 0) {
				items.addAll(itms);
			}
		}
		String brand = order.getHotelBrand();
		// The channel row with a contact action is added only when both the brand and the service
		// number are non-empty.
		if (!TextUtils.isEmpty(brand) && !TextUtils.isEmpty(order.getTel400())) {
			OrderFormItem item = new OrderFormItem();
			item.setType("tel");
			item.setKey("渠道信息");
			item.setValue(brand + "官网");
			item.setTel(order.getTel400());
			item.setRighttext("联系客服");
			items.add(item);
		}

		if (order.getWeborderForms() != null)
			items.addAll(order.getWeborderForms());
		// Notice and welfare rows are expanded exactly as in setUIForm but appended to the first
		// group. The two copies must change together to keep both screens consistent.
		String notice = Util.getStrInMap(map, "notice");
		if (!TextUtils.isEmpty(notice)) {
			String[] noticearray = notice.split("###");
			if (noticearray != null) {
				String[] noticeSimple = null;
				String notice_abbr = Util.getStrInMap(map, "notice_abbr");
				if (!TextUtils.isEmpty(notice_abbr)) {
					noticeSimple = notice_abbr.split("###");
				}
				if (noticeSimple == null || noticeSimple.length != noticearray.length) {
					noticeSimple = noticearray;
				}
				ArrayList<String> list_items = new ArrayList<String>(noticearray.length);
				for (int i = 0; i < noticearray.length; i++) {
					String nt = noticearray[i];
					String simple = noticeSimple[i];
					OrderFormItem item = new OrderFormItem("window", "温馨提示", simple);
					item.setWindow_title("温馨提示");
					item.setWindow_detail(nt);
					items.add(item);
				}
			}
		}

		String welfare = Util.getStrInMap(map, "welfare");
		if (!TextUtils.isEmpty(welfare)) {
			String[] noticearray = welfare.split("###");
			if (noticearray != null) {
				String[] noticeSimple = null;
				String notice_abbr = Util.getStrInMap(map, "welfare_abbr");
				if (!TextUtils.isEmpty(notice_abbr)) {
					noticeSimple = notice_abbr.split("###");
				}
				if (noticeSimple == null || noticeSimple.length != noticearray.length) {
					noticeSimple = noticearray;
				}
				ArrayList<String> list_items = new ArrayList<String>(noticearray.length);
				for (int i = 0; i < noticearray.length; i++) {
					String nt = noticearray[i];
					String simple = noticeSimple[i];
					OrderFormItem item = new OrderFormItem("window", "本单福利", simple);
					item.setWindow_title("本单福利");
					item.setWindow_detail(nt);
					items.add(item);
				}
			}
		}
		gp.setItems(items);
		gps.add(gp);

		OrderFormItemGroup gp1 = new OrderFormItemGroup();
		gp1.setGroupName("入住人信息");
		gp1.setIcon("http://static.hotel.example/images/icon/customerName.png");
		ArrayList<OrderFormItem> items1 = new ArrayList<OrderFormItem>();
		// The real check-in name and phone take precedence; the guest values entered at booking
		// are used only when those are empty.
		String name = order.getRealCheckName();
		if (TextUtils.isEmpty(name)) {
			name = order.getGuestName();
		}
		String phone = order.getRealCheckPhone();
		if (TextUtils.isEmpty(phone)) {
			phone = order.getGuestPhone();
		}
		items1.add(new OrderFormItem("basic", "入住人", name));
		items1.add(new OrderFormItem("basic", "联系电话", phone));
		gp1.setItems(items1);
		gps.add(gp1);
		order.setOrderFormItemGroups(gps);
	}
}
