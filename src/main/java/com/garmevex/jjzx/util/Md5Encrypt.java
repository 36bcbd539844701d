package com.garmevex.jjzx.util;

import com.alibaba.fastjson.JSON;

import java.io.IOException;
import java.security.MessageDigest;

/**
 * The signKey of a request: the MD5 (lower-case hex) of its JSON body.
 */
public class Md5Encrypt {
	private static final Md5Encrypt instance = new Md5Encrypt();

	public static Md5Encrypt getInstance() {
		return instance;
	}

	/** Signs the object as it is sent: its JSON text. */
	public String getMd5(Object body) throws IOException {
		return sign(body instanceof String ? (String) body : JSON.toJSON(body).toString());
	}

	public String sign(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
