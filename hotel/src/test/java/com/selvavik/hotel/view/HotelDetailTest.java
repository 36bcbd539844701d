package com.selvavik.hotel.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selvavik.hotel.App;
import com.selvavik.hotel.model.Hotel;
import com.selvavik.hotel.model.Hotels;
import com.selvavik.hotel.protocol.InmallProtocol;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.DayOfWeek;
import java.time.LocalDate;

@RunWith(RobolectricTestRunner.class)
public class HotelDetailTest {

	/**
	 * Lets the program's last answers arrive and be handled before the next test: EventBus 2's
	 * main-thread poster stays jammed for good if the main loop is cleared while it has an event.
	 */
	@After
	public void settle() throws Exception {
		for (int i = 0; i < 10; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** A hotel of the server's search answer around a Shanghai hotel, as the results hold it. */
	static Hotel searchResult(String hid, String in, String out) throws Exception {
		return searchResult("上海", "31.2338", "121.4762", hid, in, out);
	}

	/** A hotel of the server's search answer for the city around the point. */
	static Hotel searchResult(String city, String lat, String lng, String hid, String in, String out) throws Exception {
		Hotels hotels = InmallProtocol.searchHotels(city, lat, lng, in, out, "300", "");
		for (Hotel h : hotels.getHotels()) {
			if (hid.equals(h.getHid())) {
				return h;
			}
		}
		throw new AssertionError("no hotel " + hid + " in the results");
	}

	/** Opens the hotel page with the intent that HotelSearchActivity.goHotelDetail builds. */
	static HotelDetailActivity open(Hotel hotel, String in, String out) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), HotelDetailActivity.class);
		intent.putExtra("hotel", hotel);
		intent.putExtra("in", in);
		intent.putExtra("out", out);
		intent.putExtra("searchPlace", "");
		intent.putExtra("from", HotelDetailActivity.FROM_HOTELSEARCH);
		return Robolectric.buildActivity(HotelDetailActivity.class, intent).setup().get();
	}

	/** The night's date of the weekday next week, yyyy-MM-dd. */
	static String next(DayOfWeek day, int plus) {
		return LocalDate.now().plusWeeks(1).with(day).plusDays(plus).toString();
	}

	/**
	 * From a search result the hotel page shows the name, address and the rooms at the server's
	 * price for the dates; picking a Friday night instead of a Wednesday one brings the weekend
	 * price.
	 */
	@Test
	public void showsTheHotelAndItsRoomsPricedForTheDates() throws Exception {
		App.start();
		String in = next(DayOfWeek.WEDNESDAY, 0);
		String out = next(DayOfWeek.WEDNESDAY, 1);
		final HotelDetailActivity detail = open(searchResult("1010001", in, out), in, out);
		App.waitFor("the rooms", () -> detail.fastRoomlistview.getVisibility() == View.VISIBLE);
		String screen = App.screenText(detail);
		assertTrue(screen, screen.contains("锦江之星(上海人民广场店)"));
		assertTrue(screen, screen.contains("黄浦区西藏中路168号"));
		assertTrue(screen, screen.contains("标准大床房\n  | ￥219"));

		detail.findViewById(R.id.seldateline).performClick();
		Intent calendar = shadowOf(detail).getNextStartedActivityForResult().intent;
		assertEquals(CalendarActivity.class.getName(), calendar.getComponent().getClassName());
		ContentValues dates = new ContentValues();
		dates.put("beginDate", next(DayOfWeek.FRIDAY, 0));
		dates.put("endDate", next(DayOfWeek.FRIDAY, 1));
		shadowOf(detail).receiveResult(calendar, Activity.RESULT_OK, new Intent().putExtra("contentValues", dates));
		App.waitFor("the Friday price", () -> App.screenText(detail).contains("标准大床房\n  | ￥241"));
	}

	/** Binds or unbinds the company in the hotel page's "协议公司" dialog. */
	static void toggleCompany(HotelDetailActivity detail, String company) {
		detail.headerCompanyview.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		FavoriteTest.find(dialog.getWindow().getDecorView(), company).performClick();
		dialog.findViewById(R.id.done_tv).performClick();
	}

	/**
	 * A star hotel, signed in: the bound company is named in the "协议公司" row and its rate is
	 * listed under each room at the company's and the member's price; binding another company
	 * there adds its rate, unbinding takes it away.
	 */
	@Test
	@Config(qualifiers = "w360dp-h1200dp")
	public void starHotelListsTheBoundCompaniesRates() throws Exception {
		MainActivity main = App.start();
		FavoriteTest.signIn(main);
		String in = next(DayOfWeek.WEDNESDAY, 0);
		String out = next(DayOfWeek.WEDNESDAY, 1);
		final HotelDetailActivity detail = open(searchResult("2010001", in, out), in, out);
		App.waitFor("the bound company", () -> App.screenText(detail).contains("| 示例科技有限公司\n"));
		assertTrue(App.screenText(detail).contains("示例科技有限公司协议价\n  | 到店付\n  | 团\n  | 查看\n  | ￥648"));

		toggleCompany(detail, "远航贸易有限公司");
		App.waitFor("the new company's rate", () -> App.screenText(detail).contains("远航贸易有限公司协议价"));
		toggleCompany(detail, "远航贸易有限公司");
		App.waitFor("its rate gone", () -> !App.screenText(detail).contains("远航贸易有限公司协议价"));
	}

	/** The texts of a dialog, one line each. */
	static String dialogText(Dialog dialog) {
		StringBuilder sb = new StringBuilder();
		texts(dialog.getWindow().getDecorView(), sb);
		return sb.toString();
	}

	private static void texts(View view, StringBuilder sb) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			sb.append(((TextView) view).getText()).append('\n');
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			texts(((ViewGroup) view).getChildAt(i), sb);
		}
	}

	/**
	 * A tap on a room opens its popup: the room's facts, the rack and member prices and the
	 * button that books it at its price.
	 */
	@Test
	public void roomPopupShowsTheRoomAndItsPrices() throws Exception {
		App.start();
		String in = next(DayOfWeek.WEDNESDAY, 0);
		String out = next(DayOfWeek.WEDNESDAY, 1);
		final HotelDetailActivity detail = open(searchResult("1010001", in, out), in, out);
		App.waitFor("the rooms", () -> detail.fastRoomlistview.getVisibility() == View.VISIBLE
				&& detail.fastRoomlistview.getChildCount() > 0);
		detail.fastRoomlistview.getChildAt(0).findViewById(R.id.main_room).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		String popup = dialogText(ShadowDialog.getLatestDialog());
		assertTrue(popup, popup.startsWith("关闭\n标准大床房\n门市价\n￥299\n银卡会员\n￥208\n金卡会员\n￥201\n"));
		assertTrue(popup, popup.endsWith("床型\n大床1.8米\n面积\n18㎡\n楼层\n3-9层\n可住\n2人\n￥219 | 预订\n"));
	}

	/**
	 * Sharing the hotel to a WeChat friend sends WeChat the hotel's page with the server's title
	 * and text.
	 */
	@Test
	public void sharesTheHotelToWeChat() throws Exception {
		App.start();
		String in = next(DayOfWeek.WEDNESDAY, 0);
		String out = next(DayOfWeek.WEDNESDAY, 1);
		final HotelDetailActivity detail = open(searchResult("1010001", in, out), in, out);
		App.waitFor("the hotel's details", () -> detail.hotelInfo != null);
		WXAPIFactory.setWXAppInstalled(true);
		try {
			int sent = WXAPIFactory.getSentRequests().size();
			detail.findViewById(R.id.share_btn).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			Dialog share = ShadowDialog.getLatestDialog();
			FavoriteTest.find(share.getWindow().getDecorView(), "微信好友").performClick();

			assertEquals(sent + 1, WXAPIFactory.getSentRequests().size());
			WXMediaMessage msg = ((SendMessageToWX.Req) WXAPIFactory.getSentRequests().get(sent)).message;
			assertEquals("锦江之星(上海人民广场店)", msg.title);
			assertEquals("锦江之星(上海人民广场店)，黄浦区西藏中路168号", msg.description);
			assertTrue(((WXWebpageObject) msg.mediaObject).webpageUrl.startsWith(App.server().url() + "/web/promotion?p=Android"));
		} finally {
			WXAPIFactory.setWXAppInstalled(false);
		}
	}

	/**
	 * A hotel the server no longer has: the room area shows the server's message, and a tap on
	 * it asks again.
	 */
	@Test
	public void roomsTheServerRefusesShowItsMessageAndRetry() throws Exception {
		App.start();
		String in = next(DayOfWeek.WEDNESDAY, 0);
		String out = next(DayOfWeek.WEDNESDAY, 1);
		Hotel gone = searchResult("1010001", in, out);
		gone.setHid("1019999");
		final HotelDetailActivity detail = open(gone, in, out);
		App.waitFor("the server's message", () -> detail.waitingTv.getText().toString().equals("没有找到这家酒店"));
		assertEquals(View.GONE, detail.fastRoomlistview.getVisibility());

		detail.waitingTv.performClick();
		assertEquals("加载中", detail.waitingTv.getText().toString());
		App.waitFor("the message again", () -> detail.waitingTv.getText().toString().equals("没有找到这家酒店"));
	}

	/** The hotel's running promotion shows under its facts; a tap opens its details. */
	@Test
	public void promotionTagOpensItsDetails() throws Exception {
		App.start();
		String in = next(DayOfWeek.WEDNESDAY, 0);
		String out = next(DayOfWeek.WEDNESDAY, 1);
		final HotelDetailActivity detail = open(searchResult("1010001", in, out), in, out);
		App.waitFor("the promotion", () -> detail.ll_activitytag.getVisibility() == View.VISIBLE
				&& FavoriteTest.find(detail.ll_activitytag, "周末住人民广场") != null);
		View tag = (View) FavoriteTest.find(detail.ll_activitytag, "周末住人民广场").getParent();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(tag.getWidth() > 0);
		tag.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("周末住人民广场\n锦江之星人民广场店，含双早房型每晚只加30元\n2015-01-01-2099-12-31\n关闭\n",
				dialogText(ShadowDialog.getLatestDialog()));
	}
}
