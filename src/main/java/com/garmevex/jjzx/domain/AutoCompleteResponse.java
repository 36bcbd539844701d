/*
 * Response for keyword suggestions. On top of the shared HttpResponse status fields, result wraps
 * a list of KeyWord entries, each with the keyword text, its type, a reference id and coordinates
 * kept as strings.
 */
package com.garmevex.jjzx.domain;

import java.io.Serializable;
import java.util.List;

public class AutoCompleteResponse extends HttpResponse {
	private static final long serialVersionUID = -2311882359393170963L;
	public AutoCompleteResult result;
	
	public static class AutoCompleteResult implements Serializable {
		private static final long serialVersionUID = -6086102166828036444L;
		public List<KeyWord> KeyWordList;
	}
	public static class KeyWord implements Serializable {
		private static final long serialVersionUID = -6235865955488391152L;
		public String Keyword;
		public String KeywordType;
		public String ReferId;
		public String Latitude;
		public String Longitude;
	}
}
