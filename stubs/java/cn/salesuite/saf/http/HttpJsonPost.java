/*
 * Stand-in for the SAF framework (cn.salesuite.saf, "Simple Android Framework"), which no
 * registry serves: a small working replacement of the members the legacy program calls.
 */
package cn.salesuite.saf.http;

import org.apache.http.HttpEntity;

import java.io.IOException;
import java.util.Map;

/** A POST with a body. */
public class HttpJsonPost extends HttpJsonClient {

	public void makeHTTPRequest(String url, Map<String, String> headers, HttpEntity body,
			OnResponseReceivedListener listener) throws IOException {
		request(url, headers, body, listener);
	}
}
