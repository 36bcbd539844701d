package com.selvavik.hotel.webhacker.htapi;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.selvavik.hotel.utility.AESCoder;
import com.selvavik.hotel.utility.Base64Coder;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Requests of the hotel app API (config rules with encryptType "huazhu_app"). The request is a
 * form whose "data" field holds the parameters as JSON, among them "resultKey", a random key
 * made by RandomString. The site answers with the Base64 text of its reply encrypted by
 * AESCoder (AES/ECB/PKCS5Padding) under that key; decryptResultBytes turns it back.
 */
public class RequestFactory {

	private static final String CHARS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";

	private static final SecureRandom RANDOM = new SecureRandom();

	/**
	 * A random string of letters and digits of the given length.
	 */
	public static String RandomString(int length) {
		StringBuilder sb = new StringBuilder(length);
		for (int i = 0; i < length; i++) {
			sb.append(CHARS.charAt(RANDOM.nextInt(CHARS.length())));
		}
		return sb.toString();
	}

	/**
	 * The form fields of a request: "data" with the parameters as JSON, then the extra fields,
	 * if any.
	 */
	public static List<NameValuePair> BuildList(Context context, JSONObject params,
			Map<String, String> extras) {
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		list.add(new BasicNameValuePair("data", params == null ? "{}" : params.toJSONString()));
		if (extras != null) {
			for (Map.Entry<String, String> extra : extras.entrySet()) {
				list.add(new BasicNameValuePair(extra.getKey(), extra.getValue()));
			}
		}
		return list;
	}

	/**
	 * The reply decrypted with the key sent as "resultKey". A reply that is not in that form (a
	 * plain error page, or the network error text of HttpFetcher) is returned unchanged.
	 */
	public static byte[] decryptResultBytes(byte[] bytes, String key) {
		if (bytes == null || bytes.length == 0) {
			return bytes;
		}
		try {
			String text = new String(bytes, "UTF-8").trim();
			if (!text.matches("[A-Za-z0-9+/=\\s]+")) {
				return bytes;
			}
			return AESCoder.decryptByte(Base64Coder.decode(text), key);
		} catch (Exception e) {
			return bytes;
		}
	}
}
