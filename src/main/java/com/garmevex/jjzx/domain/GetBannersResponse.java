/*
 * Banner response whose result is a list directly, with no wrapper object; each Banner gives an
 * image URL, a target URL and a description.
 */
package com.garmevex.jjzx.domain;

import java.io.Serializable;
import java.util.List;

public class GetBannersResponse extends HttpResponse {
	private static final long serialVersionUID = -1632849642663290133L;

	public List<Banner> result;
	
	public static class Banner implements Serializable {
		private static final long serialVersionUID = -8958678930224088371L;
		public String imageUrl;
		public String url;
		public String desc;
	}
}
