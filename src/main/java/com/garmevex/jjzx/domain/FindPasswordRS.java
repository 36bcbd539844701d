/*
 * Password-recovery response whose result is a free-form string-to-string map.
 */
package com.garmevex.jjzx.domain;

import java.util.HashMap;

public class FindPasswordRS extends HttpResponse {
	private static final long serialVersionUID = -898148419903474036L;
	public HashMap<String, String> result;
}
