/*
 * Stand-in for the legacy program's own server: what it serves besides JSON. Pictures
 * (/img/<name>.png, a small PNG whose colours follow the name), the banner pages, the upgrade
 * download and the UnionPay pages the app opens in its WebView (UNIOB_PAY_URL/UnionPay/...).
 * UnionPay takes no payment here: the pay page shows the order as unpaid.
 */
package stubserver.jjzx;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Map;
import java.util.zip.ZipOutputStream;

import stubserver.Png;

final class WebPages {

	private final Store store;

	WebPages(Store store) {
		this.store = store;
	}

	void register(Map<String, Wire.Route> paths) {
		paths.put("/img/", new Wire.Route(this::image, false));
		paths.put("/activity/", new Wire.Route(this::banner, false));
		paths.put("/download/jjzx.apk", new Wire.Route(this::apk, false));
		paths.put("/UnionPay/UnionPayIndex", new Wire.Route(this::unionPay, false));
		paths.put("/UnionPay/UnionCards", new Wire.Route(this::unionCards, false));
	}

	private static Wire.Raw page(String title, String body) {
		return Wire.Raw.html("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title)
				+ "</title></head><body><h1>" + esc(title) + "</h1>" + body + "</body></html>");
	}

	private static String esc(String text) {
		return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	/** /activity/<id>.html: the banner's page. */
	private Object banner(Wire.Request r) {
		String id = r.path.substring("/activity/".length()).replace(".html", "");
		JSONObject b = Store.find(store.site.getJSONArray("banners"), "id", id);
		return b == null ? null : page(b.getString("title"), "<p>" + esc(b.getString("desc")) + "</p>");
	}

	/** The upgrade download: an empty archive, since there is no newer app to give. */
	private Object apk(Wire.Request r) throws IOException {
		ByteArrayOutputStream zip = new ByteArrayOutputStream();
		new ZipOutputStream(zip).close();
		return new Wire.Raw("application/vnd.android.package-archive", zip.toByteArray());
	}

	/** payPrice, orderId, Platform and guestId as OrderDetailActivity sends them. */
	private Object unionPay(Wire.Request r) {
		JSONObject order = store.order(r.param("orderId"));
		String title = "银联在线支付";
		if (order == null) {
			return page(title, "<p>订单不存在</p>");
		}
		String amount = String.valueOf(Store.amount(order));
		if (!order.getString("guestId").isEmpty() && !order.getString("guestId").equals(r.param("guestId"))) {
			return page(title, "<p>订单与用户不符</p>");
		}
		if (!amount.equals(r.param("payPrice"))) {
			return page(title, "<p>支付金额不符</p>");
		}
		JSONObject h = store.hotel(order.getString("unitId"));
		String state = order.getIntValue("payment") == 1 ? "已支付" : "未支付";
		return page(title, "<p>订单号：" + esc(order.getString("resvId")) + "</p><p>酒店：" + esc(h.getString("name"))
				+ "</p><p>金额：" + amount + "元</p><p>支付状态：" + state + "</p><p>银联支付暂不可用，请选择其他支付方式。</p>");
	}

	/** The member's bound bank cards. */
	private Object unionCards(Wire.Request r) {
		JSONObject user = store.userByGuestId(r.param("guestId"));
		if (user == null) {
			return page("我的银行卡", "<p>请先登录</p>");
		}
		JSONArray cards = user.getJSONArray("cards");
		StringBuilder body = new StringBuilder();
		for (int i = 0; i < cards.size(); i++) {
			JSONObject c = cards.getJSONObject(i);
			body.append("<p>").append(esc(c.getString("bank"))).append(" ").append(esc(c.getString("no"))).append("</p>");
		}
		return page("我的银行卡", cards.isEmpty() ? "<p>您还没有绑定银行卡</p>" : body.toString());
	}

	/** A 64x48 PNG: two bands in colours taken from the name's hash. */
	private Object image(Wire.Request r) throws IOException {
		String name = r.path.substring("/img/".length());
		if (!name.endsWith(".png") || name.length() == 4) {
			return null;
		}
		int hash = name.hashCode();
		int width = 64;
		int height = 48;
		ByteArrayOutputStream pixels = new ByteArrayOutputStream();
		for (int y = 0; y < height; y++) {
			pixels.write(0);
			int c = y < height * 2 / 3 ? hash : ~hash;
			for (int x = 0; x < width; x++) {
				pixels.write((c >> 16) & 0xff);
				pixels.write((c >> 8) & 0xff);
				pixels.write(c & 0xff);
			}
		}
		return new Wire.Raw("image/png", Png.encode(width, height, Png.RGB, pixels.toByteArray()));
	}
}
