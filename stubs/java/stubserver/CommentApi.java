/*
 * Stand-in for the hotel app's own server: hotel comments. A hotel's users' comments (with the
 * tagged photo each was sent with) and the comments crawled from other sites, paged; the score
 * and the four aspect scores computed from them; the tag list; a signed-in guest's new comment.
 */
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

final class CommentApi {

	private static final String PICTURES = "/innmall_comments/pic/";

	private final Store store;

	CommentApi(Store store) {
		this.store = store;
	}

	void register(Map<String, Protocol.Handler> paths) {
		paths.put("/innmall_comments/v1/hotelist", this::hotelList);
		paths.put("/innmall_comments/v1/ragslist", this::tagList);
		paths.put("/innmall_comments/v1/add", this::add);
		paths.put(PICTURES, this::picture);
	}

	/** A hotel's comments of one kind ("comments" or "crawled"), created on first use. */
	private JSONArray list(String kind, String hid) {
		JSONObject byHotel = store.comments.getJSONObject(kind);
		if (!byHotel.containsKey(hid)) {
			byHotel.put(hid, new JSONArray());
		}
		return byHotel.getJSONArray(hid);
	}

	/**
	 * CommentInfo: page pagesize (from 0) of pagemax comments, the users' newest first, then the
	 * crawled ones; "sorce" and "usedtags" ("服务:4.5,...") over all of them.
	 */
	private Object hotelList(Protocol.Request r) {
		String hid = r.param("hid");
		if (store.hotel(hid) == null) {
			return Protocol.fail("没有找到这家酒店");
		}
		JSONArray users = list("comments", hid);
		JSONArray crawled = list("crawled", hid);
		int size = (int) r.number("pagemax", 20);
		int from = (int) r.number("pagesize", 0) * size;
		JSONArray results = new JSONArray();
		JSONArray crawler = new JSONArray();
		for (int i = from; i < from + size && i < users.size() + crawled.size(); i++) {
			if (i < users.size()) {
				results.add(view(users.getJSONObject(i)));
			} else {
				JSONObject c = (JSONObject) crawled.getJSONObject(i - users.size()).clone();
				c.remove("scores");
				crawler.add(c);
			}
		}
		JSONObject result = new JSONObject(true);
		result.put("sorce", score(users, crawled, null));
		StringBuilder used = new StringBuilder();
		for (Object aspect : store.comments.getJSONArray("aspects")) {
			String s = score(users, crawled, (String) aspect);
			if (!s.isEmpty()) {
				used.append(used.length() > 0 ? "," : "").append(aspect).append(':').append(s);
			}
		}
		result.put("usedtags", used.toString());
		result.put("results", results);
		result.put("crawler", crawler);
		return Protocol.ok(result);
	}

	/**
	 * The mean score (one decimal, "" with none): each crawled comment's aver_score (for an
	 * aspect, its score of that aspect) and each user's vote, like 5 and dislike 1 (for an aspect,
	 * only when the comment has a tag of that kind).
	 */
	private static String score(JSONArray users, JSONArray crawled, String aspect) {
		double sum = 0;
		int n = 0;
		for (int i = 0; i < crawled.size(); i++) {
			JSONObject c = crawled.getJSONObject(i);
			Double v = aspect == null ? c.getDouble("aver_score") : c.getJSONObject("scores").getDouble(aspect);
			if (v != null) {
				sum += v;
				n++;
			}
		}
		for (int i = 0; i < users.size(); i++) {
			JSONObject u = users.getJSONObject(i);
			String vote = u.getString("vated");
			if (!"0".equals(vote) && !"1".equals(vote) || aspect != null && !hasKind(u, aspect)) {
				continue;
			}
			sum += "0".equals(vote) ? 5 : 1;
			n++;
		}
		return n == 0 ? "" : String.format(Locale.ROOT, "%.1f", sum / n);
	}

	private static boolean hasKind(JSONObject comment, String kind) {
		JSONArray tags = comment.getJSONArray("tags");
		for (int i = 0; i < tags.size(); i++) {
			if (kind.equals(tags.getJSONObject(i).getString("kind"))) {
				return true;
			}
		}
		return false;
	}

	/** CommentSummar: the comment, its author, and its tags, each carrying the photo's address. */
	private JSONObject view(JSONObject c) {
		JSONObject v = new JSONObject(true);
		for (String key : new String[] { "content", "created_time", "vated", "hid", "chamber" }) {
			v.put(key, c.getString(key));
		}
		v.put("nickname", c.getString("nickname"));
		v.put("headimgurl", store.img(c.getString("headimg")));
		JSONArray tags = new JSONArray();
		for (int i = 0; i < c.getJSONArray("tags").size(); i++) {
			JSONObject t = (JSONObject) c.getJSONArray("tags").getJSONObject(i).clone();
			t.put("card_id", c.getString("pic") == null ? "" : store.base + c.getString("pic"));
			tags.add(t);
		}
		v.put("tags", tags);
		return v;
	}

	/**
	 * TagsListModel: "results" the tag list, one array per kind; "usertags" the tags the signed-in
	 * user put on earlier comments, newest first, each name once.
	 */
	private Object tagList(Protocol.Request r) {
		JSONArray results = new JSONArray();
		JSONArray tags = store.comments.getJSONArray("tags");
		for (Object aspect : store.comments.getJSONArray("aspects")) {
			JSONArray group = new JSONArray();
			for (int i = 0; i < tags.size(); i++) {
				if (aspect.equals(tags.getJSONObject(i).getString("kind"))) {
					group.add(tags.getJSONObject(i));
				}
			}
			results.add(group);
		}
		JSONObject result = new JSONObject(true);
		result.put("results", results);
		result.put("usertags", userTags(r.user()));
		return Protocol.ok(result);
	}

	private JSONArray userTags(JSONObject user) {
		List<JSONObject> mine = new ArrayList<JSONObject>();
		JSONObject byHotel = store.comments.getJSONObject("comments");
		for (String hid : byHotel.keySet()) {
			JSONArray list = byHotel.getJSONArray(hid);
			for (int i = 0; user != null && i < list.size(); i++) {
				if (user.getString("userId").equals(list.getJSONObject(i).getString("userId"))) {
					mine.add(list.getJSONObject(i));
				}
			}
		}
		mine.sort((a, b) -> b.getString("created_time").compareTo(a.getString("created_time")));
		Set<String> names = new LinkedHashSet<String>();
		JSONArray tags = new JSONArray();
		for (JSONObject c : mine) {
			for (int i = 0; i < c.getJSONArray("tags").size(); i++) {
				JSONObject t = c.getJSONArray("tags").getJSONObject(i);
				if (names.add(t.getString("name"))) {
					JSONObject u = new JSONObject(true);
					u.put("kind", t.getString("kind"));
					u.put("name", t.getString("name"));
					tags.add(u);
				}
			}
		}
		return tags;
	}

	/**
	 * model.Comment.createCommitText() in "comment": text, vote, base64 photo, tags, the order
	 * (order_id: its innerId, which the order's detail hands over as its id). Only the signed-in
	 * guest of that order at that hotel may comment, and only with some text.
	 */
	private Object add(Protocol.Request r) throws Protocol.Refusal {
		JSONObject user = r.requireUser();
		JSONObject sent = JSON.parseObject(r.param("comment"));
		if (sent == null) {
			return Protocol.fail("评论格式错误");
		}
		String hid = sent.getString("hid") == null ? "" : sent.getString("hid");
		if (store.hotel(hid) == null || !stayedAt(user, sent.getString("order_id"), hid)) {
			return Protocol.fail("只能评论您入住过的酒店");
		}
		String content = sent.getString("content") == null ? "" : sent.getString("content").trim();
		if (content.isEmpty()) {
			return Protocol.fail("请填写评论内容");
		}
		String cid = "C" + store.nextSerial();
		JSONObject c = new JSONObject(true);
		c.put("cid", cid);
		c.put("userId", user.getString("userId"));
		c.put("nickname", user.getString("name"));
		c.put("headimg", "head-" + user.getString("uid"));
		c.put("content", content);
		c.put("vated", sent.getString("vated"));
		c.put("created_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		c.put("hid", hid);
		c.put("chamber", sent.getString("chamber"));
		c.put("order_id", sent.getString("order_id"));
		String pic = sent.getString("pic");
		if (pic != null && !pic.isEmpty()) {
			store.pictures.put(PICTURES + cid + ".jpg", Base64.getMimeDecoder().decode(pic));
			c.put("pic", PICTURES + cid + ".jpg");
		}
		JSONArray tags = new JSONArray();
		JSONArray sentTags = sent.getJSONArray("tags") == null ? new JSONArray() : sent.getJSONArray("tags");
		for (int i = 0; i < sentTags.size(); i++) {
			JSONObject t = sentTags.getJSONObject(i);
			JSONObject tag = new JSONObject(true);
			for (String key : new String[] { "name", "kind", "x_percent", "y_percent", "align" }) {
				tag.put(key, t.getString(key));
			}
			tags.add(tag);
		}
		c.put("tags", tags);
		list("comments", hid).add(0, c);
		JSONObject result = new JSONObject();
		result.put("cid", cid);
		return Protocol.ok(result);
	}

	private boolean stayedAt(JSONObject user, String orderId, String hid) {
		for (JSONObject o : store.ordersOf(user.getString("userId"))) {
			if (o.getString("innerId").equals(orderId) && hid.equals(o.getString("hid"))) {
				return true;
			}
		}
		return false;
	}

	private Object picture(Protocol.Request r) {
		byte[] jpeg = store.pictures.get(r.path);
		return jpeg == null ? null : new Protocol.Raw("image/jpeg", jpeg);
	}
}
