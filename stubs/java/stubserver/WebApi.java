/*
 * Stand-in for the hotel app's own server: its web content. The promotions page (the app's
 * promotions tab, protocol.ProtocolPath.PROMOTION_WEB) lists the running promotions with
 * tonight's prices and innmall:// links; /img/<name>.png draws a small picture for any name.
 */
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;

final class WebApi {

	private final Store store;

	WebApi(Store store) {
		this.store = store;
	}

	void register(Map<String, Protocol.Handler> paths) {
		paths.put("/web/promotion", this::promotion);
		paths.put("/img/", this::image);
	}

	private Object promotion(Protocol.Request r) {
		Rates tonight = new Rates(store, "", "", r.user());
		StringBuilder html = new StringBuilder();
		html.append("<!DOCTYPE html><html><head><meta charset=\"utf-8\">")
				.append("<meta name=\"viewport\" content=\"width=device-width\"><title>优惠活动</title></head><body>")
				.append("<h1>优惠活动</h1>");
		JSONArray promotions = store.site.getJSONArray("promotions");
		int shown = 0;
		for (int i = 0; i < promotions.size(); i++) {
			JSONObject p = promotions.getJSONObject(i);
			if (!StartApi.inWindow(p)) {
				continue;
			}
			shown++;
			html.append("<div class=\"promotion\"><img src=\"").append(store.img(p.getString("img")))
					.append("\" width=\"100%\"><h2>").append(esc(p.getString("title"))).append("</h2><p>")
					.append(esc(p.getString("desc"))).append("</p>");
			JSONObject hotel = store.hotel(p.getString("hid"));
			if (hotel != null) {
				html.append("<p>").append(esc(hotel.getString("name"))).append(" ")
						.append(tonight.bookable(hotel) ? "今晚￥" + tonight.lowest(hotel) + "起" : "今晚已满房")
						.append("</p><a href=\"innmall://hoteldetail?hid=").append(hotel.getString("hid"))
						.append("\">立即预订</a>");
			} else {
				html.append("<a href=\"innmall://searchhotel\">查找酒店</a>");
			}
			html.append("</div>");
		}
		if (shown == 0) {
			html.append("<p>暂无进行中的活动</p>");
		}
		html.append("</body></html>");
		return new Protocol.Raw("text/html;charset=UTF-8", html.toString().getBytes(StandardCharsets.UTF_8));
	}

	private static String esc(String text) {
		return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	/** A 96x64 PNG whose colours follow the name; null (404) for a path not ending in .png. */
	private Object image(Protocol.Request r) throws IOException {
		String name = r.path.substring("/img/".length());
		if (!name.endsWith(".png") || name.length() == 4) {
			return null;
		}
		int h = name.hashCode();
		int w = 96;
		int ht = 64;
		ByteArrayOutputStream raw = new ByteArrayOutputStream();
		for (int y = 0; y < ht; y++) {
			raw.write(0);
			for (int x = 0; x < w; x++) {
				int shade = y < ht * 3 / 4 ? 0 : 60;
				raw.write(Math.max(0, ((h >> 16) & 0xff) - shade));
				raw.write(Math.max(0, ((h >> 8) & 0xff) - shade));
				raw.write(Math.max(0, (h & 0xff) - shade));
			}
		}
		return new Protocol.Raw("image/png", Png.encode(w, ht, Png.RGB, raw.toByteArray()));
	}
}
