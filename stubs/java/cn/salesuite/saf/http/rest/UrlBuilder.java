/*
 * Stand-in for the SAF framework (cn.salesuite.saf, "Simple Android Framework"), which no
 * registry serves: a small working replacement of the members the legacy program calls.
 */
package cn.salesuite.saf.http.rest;

import android.net.Uri;

/** A URL and its query, each value encoded. */
public class UrlBuilder {
	private final StringBuilder url;
	private boolean hasQuery;

	public UrlBuilder(String url) {
		this.url = new StringBuilder(url);
		hasQuery = url.indexOf('?') >= 0;
	}

	public UrlBuilder parameter(String name, String value) {
		url.append(hasQuery ? '&' : '?').append(Uri.encode(name)).append('=')
				.append(value == null ? "" : Uri.encode(value));
		hasQuery = true;
		return this;
	}

	public String buildUrl() {
		return url.toString();
	}
}
