/*
 * Stand-in for the SAF framework (cn.salesuite.saf, "Simple Android Framework"), which no
 * registry serves: a small working replacement of the members the legacy program calls.
 */
package cn.salesuite.saf.http;

import com.alibaba.fastjson.JSON;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class HttpJsonClient extends CommHttpClient {

	public <T> T parseAs(Class<T> type, InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) != -1;) {
			out.write(buf, 0, n);
		}
		try {
			return JSON.parseObject(out.toString("UTF-8"), type);
		} catch (RuntimeException e) {
			throw new IOException("not " + type.getSimpleName() + ": " + e.getMessage());
		}
	}
}
