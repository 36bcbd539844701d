/*
 * Stand-in for the SAF framework (cn.salesuite.saf, "Simple Android Framework"), which no
 * registry serves: a small working replacement of the members the legacy program calls.
 */
package cn.salesuite.saf.http.rest;

import com.alibaba.fastjson.JSON;

import java.io.IOException;

public class RestUtil {
	public static <T> T parseAs(Class<T> type, String content) throws IOException {
		try {
			return JSON.parseObject(content, type);
		} catch (RuntimeException e) {
			throw new IOException("not " + type.getSimpleName() + ": " + e.getMessage());
		}
	}
}
