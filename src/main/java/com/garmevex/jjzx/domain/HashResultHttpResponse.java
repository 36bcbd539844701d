/*
 * Generic response for calls whose result is just a string-to-string map.
 */
package com.garmevex.jjzx.domain;

import java.util.HashMap;

public class HashResultHttpResponse extends HttpResponse {
	public HashMap<String, String> result;
}
