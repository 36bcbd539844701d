/*
 * Stand-in for the SAF framework (cn.salesuite.saf, "Simple Android Framework"), which no
 * registry serves: a small working replacement of the members the legacy program calls.
 */
package cn.salesuite.saf.http.rest;

import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Synchronous REST calls: the handler hears the answer before the call returns.
 */
public class RestClient {
	private final String url;
	private final String method;
	private final String body;

	private RestClient(String url, String method, String body) {
		this.url = url;
		this.method = method;
		this.body = body;
	}

	public static RestClient get(String url) {
		return new RestClient(url, "GET", null);
	}

	public static void get(String url, HttpResponseHandler handler) {
		get(url).send(handler);
	}

	public static void post(String url, JSONObject body, HttpResponseHandler handler) {
		new RestClient(url, "POST", body == null ? "{}" : body.toJSONString()).send(handler);
	}

	/** The answer's body; a failed call throws RestException. */
	public String body() {
		try {
			HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
			con.setConnectTimeout(30000);
			con.setReadTimeout(30000);
			con.setRequestMethod(method);
			if (body != null) {
				con.setDoOutput(true);
				con.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
				OutputStream out = con.getOutputStream();
				out.write(body.getBytes("UTF-8"));
				out.close();
			}
			int code = con.getResponseCode();
			if (code >= 300) {
				throw new IOException("HTTP " + code + " " + url);
			}
			InputStream in = con.getInputStream();
			ByteArrayOutputStream data = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) != -1;) {
				data.write(buf, 0, n);
			}
			in.close();
			return data.toString("UTF-8");
		} catch (IOException e) {
			throw new RestException(url + ": " + e.getMessage(), e);
		}
	}

	private void send(HttpResponseHandler handler) {
		String content;
		try {
			content = body();
		} catch (RestException e) {
			handler.onFail(e);
			return;
		}
		handler.onSuccess(content);
	}
}
