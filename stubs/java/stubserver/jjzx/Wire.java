/*
 * Stand-in for the legacy program's own server (com.garmevex.jjzx, JJZXApp.urlhost): the wire
 * protocol. Reads a request the way the SAF clients send it (query parameters, and a JSON body for
 * RestClient.post and HttpJsonPost), checks its signKey (lower-case hex MD5 of the body text as
 * sent) and writes the {code, message, header, foot, page, result} answers of the domain classes.
 */
package stubserver.jjzx;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Map;

import stubserver.Protocol;

final class Wire {

	static final int OK = 200;
	static final int BAD_REQUEST = 400;
	static final int BAD_SIGN = 403;
	static final int NOT_FOUND = 404;

	interface Handler {
		/** Returns a JSONObject answer or a {@link Raw} body; null for "no such page" (404). */
		Object handle(Request r) throws Exception;
	}

	/** A path's handler, and whether its callers sign the body. */
	static final class Route {
		final Handler handler;
		final boolean signed;

		Route(Handler handler, boolean signed) {
			this.handler = handler;
			this.signed = signed;
		}
	}

	/** A body that is not a JSON answer: a web page or an image. */
	static final class Raw {
		final String type;
		final byte[] body;

		Raw(String type, byte[] body) {
			this.type = type;
			this.body = body;
		}

		static Raw html(String page) {
			return new Raw("text/html;charset=UTF-8", page.getBytes(StandardCharsets.UTF_8));
		}
	}

	/** Thrown by a handler to answer at once with an error code and no result. */
	static final class Refusal extends Exception {
		final JSONObject answer;

		Refusal(int code, String message) {
			super(message);
			answer = answer(code, message, null);
		}
	}

	static final class Request {
		final String path;
		final Map<String, String> query;
		/** The JSON body, empty when none was sent. */
		final JSONObject body;
		final byte[] raw;

		Request(String path, Map<String, String> query, JSONObject body, byte[] raw) {
			this.path = path;
			this.query = query;
			this.body = body;
			this.raw = raw;
		}

		/** A body field, else a query parameter; "" when neither was sent. */
		String param(String name) {
			Object v = body.get(name);
			if (v == null) {
				v = query.get(name);
			}
			return v == null ? "" : v.toString().trim();
		}

		int integer(String name, int otherwise) {
			try {
				return Integer.parseInt(param(name));
			} catch (NumberFormatException e) {
				return otherwise;
			}
		}

		double number(String name) {
			try {
				return Double.parseDouble(param(name));
			} catch (NumberFormatException e) {
				return 0;
			}
		}
	}

	private Wire() {
	}

	static JSONObject answer(int code, String message, Object result) {
		JSONObject a = new JSONObject(true);
		a.put("code", code);
		a.put("message", message);
		if (result != null) {
			a.put("result", result);
		}
		return a;
	}

	static JSONObject ok(Object result) {
		return answer(OK, "success", result);
	}

	static Request read(HttpExchange ex) throws IOException, Refusal {
		Map<String, String> query = Protocol.form(ex.getRequestURI().getRawQuery());
		byte[] raw = Protocol.readAll(ex.getRequestBody());
		JSONObject body = new JSONObject();
		String text = new String(raw, StandardCharsets.UTF_8).trim();
		if (!text.isEmpty()) {
			try {
				body = JSON.parseObject(text);
			} catch (RuntimeException e) {
				throw new Refusal(BAD_REQUEST, "请求数据格式错误");
			}
		}
		return new Request(ex.getRequestURI().getPath(), query, body == null ? new JSONObject() : body, raw);
	}

	/** The signKey in the URL must be the MD5 of the body bytes exactly as they came. */
	static void checkSign(Request r) throws Refusal {
		String sign = r.query.get("signKey");
		if (sign == null || !sign.equals(md5(r.raw))) {
			throw new Refusal(BAD_SIGN, "签名错误");
		}
	}

	static String md5(byte[] data) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	static void reply(HttpExchange ex, Object answer) throws IOException {
		if (answer instanceof Raw) {
			Protocol.write(ex, 200, ((Raw) answer).type, ((Raw) answer).body);
		} else {
			Protocol.write(ex, 200, "application/json;charset=UTF-8", JSON.toJSONString(answer,
					SerializerFeature.DisableCircularReferenceDetect).getBytes(StandardCharsets.UTF_8));
		}
	}
}
