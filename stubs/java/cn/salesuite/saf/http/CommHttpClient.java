/*
 * Stand-in for the SAF framework (cn.salesuite.saf, "Simple Android Framework"), which no
 * registry serves: a small working replacement of the members the legacy program calls.
 */
package cn.salesuite.saf.http;

import org.apache.http.HttpEntity;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * A synchronous POST; the listener reads the answer before the call returns.
 */
public class CommHttpClient {

	public interface OnResponseReceivedListener {
		void onResponseReceived(InputStream response);
	}

	public void makeHTTPRequest(String url, Map<String, String> headers, OnResponseReceivedListener listener)
			throws IOException {
		request(url, headers, null, listener);
	}

	protected void request(String url, Map<String, String> headers, HttpEntity body,
			OnResponseReceivedListener listener) throws IOException {
		HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
		con.setConnectTimeout(30000);
		con.setReadTimeout(30000);
		con.setRequestMethod("POST");
		if (headers != null) {
			for (Map.Entry<String, String> header : headers.entrySet()) {
				con.setRequestProperty(header.getKey(), header.getValue());
			}
		}
		if (body != null) {
			con.setDoOutput(true);
			if (body.getContentType() != null) {
				con.setRequestProperty("Content-Type", body.getContentType().getValue());
			}
			OutputStream out = con.getOutputStream();
			body.writeTo(out);
			out.close();
		}
		int code = con.getResponseCode();
		if (code >= 300) {
			throw new IOException("HTTP " + code + " " + url);
		}
		InputStream in = con.getInputStream();
		try {
			listener.onResponseReceived(in);
		} finally {
			in.close();
			con.disconnect();
		}
	}
}
