/*
 * Stand-in for the hotel app's own server: the customer service chat (/usermsg/v1/*). Each signed-in
 * user (else each device token) has one conversation. A message the user uploads (a text, or a
 * picture that must not be empty) is kept, and the service answers it from site.json
 * customerService: the first reply whose keyword the text holds, else its answer for a picture or
 * for anything else. The app fetches the answers newer than its timeline and marks them read.
 */
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class ChatApi {

	private final Store store;
	/** Conversation key to its messages, oldest first. */
	private final Map<String, List<JSONObject>> conversations = new HashMap<String, List<JSONObject>>();
	private long seq;

	ChatApi(Store store) {
		this.store = store;
	}

	void register(Map<String, Protocol.Handler> paths) {
		paths.put("/usermsg/v1/uploadMessage", this::upload);
		paths.put("/usermsg/v1/getNewMessages", this::newMessages);
		paths.put("/usermsg/v1/updateMessages", this::update);
	}

	private List<JSONObject> conversation(Protocol.Request r) throws Protocol.Refusal {
		JSONObject user = r.user();
		if (user == null && !store.knowsToken(r.token)) {
			throw new Protocol.Refusal(Protocol.STAT_NO_DEVICE, "设备未注册");
		}
		String key = user != null ? user.getString("userId") : r.token;
		List<JSONObject> list = conversations.get(key);
		if (list == null) {
			list = new ArrayList<JSONObject>();
			conversations.put(key, list);
		}
		return list;
	}

	private JSONObject message(String from, String type, String text) {
		JSONObject m = new JSONObject(true);
		m.put("seq", ++seq);
		m.put("from", from);
		m.put("msgid", "S" + seq);
		m.put("msgtype", type);
		m.put("text", text);
		m.put("sendTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		m.put("isReaded", 0);
		return m;
	}

	/**
	 * The app reads the whole answer as a ConsumerServiceMsgModel: stat, msg, msgid (the server's
	 * id) and autoreply 1 (an answer is waiting). A message guid sent before is "重复的消息".
	 */
	private Object upload(Protocol.Request r) throws Protocol.Refusal {
		List<JSONObject> list = conversation(r);
		String guid = r.param("msgguid");
		for (JSONObject m : list) {
			if (guid.equals(m.getString("guid"))) {
				JSONObject again = Protocol.answer(0, "重复的消息", null);
				again.put("msgid", m.getString("msgid"));
				return again;
			}
		}
		boolean picture = "image".equals(r.param("msgtype"));
		byte[] image = r.files.get("image");
		if (picture ? image == null || image.length == 0 : r.param("text").isEmpty()) {
			return Protocol.fail(picture ? "图片为空" : "消息为空");
		}
		JSONObject sent = message("user", picture ? "image" : "text", r.param("text"));
		sent.put("guid", guid);
		sent.put("isReaded", 1);
		list.add(sent);
		list.add(message("service", "text", answer(picture, r.param("text"))));
		JSONObject a = Protocol.answer(1, "", null);
		a.put("msgid", sent.getString("msgid"));
		a.put("autoreply", 1);
		return a;
	}

	private String answer(boolean picture, String text) {
		JSONObject service = store.site.getJSONObject("customerService");
		if (picture) {
			return service.getString("image");
		}
		JSONArray replies = service.getJSONArray("replies");
		for (int i = 0; i < replies.size(); i++) {
			JSONArray keywords = replies.getJSONObject(i).getJSONArray("keywords");
			for (int k = 0; k < keywords.size(); k++) {
				if (text.contains(keywords.getString(k))) {
					return replies.getJSONObject(i).getString("answer");
				}
			}
		}
		return service.getString("other");
	}

	/** ConsumerServiceMsgList: the service's unread messages after the timeline, and the new timeline. */
	private Object newMessages(Protocol.Request r) throws Protocol.Refusal {
		long since = (long) r.number("timeline", 0);
		long last = since;
		JSONArray msgs = new JSONArray();
		for (JSONObject m : conversation(r)) {
			if ("service".equals(m.getString("from")) && m.getLongValue("seq") > since && m.getIntValue("isReaded") == 0) {
				JSONObject out = new JSONObject(true);
				out.put("msgid", m.getString("msgid"));
				out.put("msgtype", m.getString("msgtype"));
				out.put("text", m.getString("text"));
				out.put("sendTime", m.getString("sendTime"));
				msgs.add(out);
				last = Math.max(last, m.getLongValue("seq"));
			}
		}
		JSONObject result = new JSONObject(true);
		result.put("timeline", String.valueOf(last));
		result.put("msgs", msgs);
		return Protocol.ok(result);
	}

	/** optype 0 marks the messages read; msgids is a comma list (with a trailing comma). */
	private Object update(Protocol.Request r) throws Protocol.Refusal {
		List<JSONObject> list = conversation(r);
		if (!"0".equals(r.param("optype"))) {
			return Protocol.fail("不支持的操作");
		}
		for (String id : r.param("msgids").split(",")) {
			for (JSONObject m : list) {
				if (m.getString("msgid").equals(id)) {
					m.put("isReaded", 1);
				}
			}
		}
		return Protocol.ok(null);
	}
}
