package com.selvavik.hotel.webhacker;

import android.text.TextUtils;

import com.selvavik.hotel.utility.Util;
import com.selvavik.hotel.view.InnmallApp;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Utils {

	/**
	 * The first match of regex in s, or null when s or regex is empty or nothing matches. The
	 * regex may match anywhere in s.
	 */
	public static String findMatch(String s, String regex) {
		return findMatch(s, regex, 0);
	}

	/**
	 * The given group of the first match, e.g. findMatch("a?msg=hi&b=1", ".*msg=([^&]*).*", 1)
	 * gives "hi". Null when nothing matches or the group took no part in the match.
	 */
	public static String findMatch(String s, String regex, int group) {
		if (s == null || TextUtils.isEmpty(regex)) {
			return null;
		}
		Matcher m = Pattern.compile(regex).matcher(s);
		if (m.find() && group <= m.groupCount()) {
			return m.group(group);
		}
		return null;
	}

	/**
	 * Every match of regex in s, in order, or null when there is none.
	 */
	public static List<String> findMatches(String s, String regex) {
		if (s == null || TextUtils.isEmpty(regex)) {
			return null;
		}
		Matcher m = Pattern.compile(regex).matcher(s);
		List<String> matches = new ArrayList<String>();
		while (m.find()) {
			matches.add(m.group());
		}
		return matches.isEmpty() ? null : matches;
	}

	/**
	 * The host of a URL or a cookie domain: "http://www.a.com:8080/x?y" and "www.a.com/x" give
	 * "www.a.com"; ".a.com" stays ".a.com". Null for an empty input.
	 */
	public static String getDomainName(String url) {
		if (TextUtils.isEmpty(url)) {
			return null;
		}
		String host = url.trim();
		int scheme = host.indexOf("://");
		if (scheme >= 0) {
			host = host.substring(scheme + 3);
		}
		for (char end : new char[] { '/', '?', '#', ':' }) {
			int index = host.indexOf(end);
			if (index >= 0) {
				host = host.substring(0, index);
			}
		}
		return host.toLowerCase();
	}

	/**
	 * Whether any network is connected.
	 */
	public static boolean isHaveNet() {
		return Util.isNetworkAvailable(InnmallApp.getInstance());
	}
}
