/*
 * Builds request URLs by putting APIConstant.URL_HOST before the path and letting UrlBuilder
 * append the parameters. Channel parameters come from AppUtil when asked for, with apiVersion
 * handed to it when given; otherwise apiVersion alone is added when given. The entries of the
 * query object are added last.
 */
package com.garmevex.jjzx.util;

import cn.salesuite.saf.http.rest.UrlBuilder;

import com.alibaba.fastjson.JSONObject;
import com.garmevex.jjzx.config.APIConstant;

import java.util.Map;

/**
 * Server URLs: the host, the path, the query values and, when asked, the channel's.
 */
public class ServerURIBuilder {

	public static String UriBuild(String path, JSONObject query, boolean addChannelParams) {
		return UriBuild(path, query, addChannelParams, null);
	}

	public static String UriBuild(String path, JSONObject query, boolean addChannelParams, String apiVersion) {
		UrlBuilder builder = new UrlBuilder(APIConstant.URL_HOST + path);
		if (addChannelParams) {
			if (apiVersion == null) {
				AppUtil.getUrlBuilder(builder);
			} else {
				AppUtil.getUrlBuilder(builder, apiVersion);
			}
		} else if (apiVersion != null) {
			builder.parameter("apiVersion", apiVersion);
		}
		if (query != null) {
			for (Map.Entry<String, Object> entry : query.entrySet()) {
				// A null value is passed on as null and any other value by its toString, so
				// numbers and booleans become text.
				builder.parameter(entry.getKey(), entry.getValue() == null ? null : entry.getValue().toString());
			}
		}
		return builder.buildUrl();
	}

	/** A JSON object from key, value, key, value... */
	public static JSONObject ParamsWithArgs(String... keyValuePairs) {
		JSONObject params = new JSONObject();
		// The bound i + 1 < length drops an unpaired last key: ("a", "1", "b") gives only {a:
		// "1"}, and an empty call gives an empty object.
		for (int i = 0; i + 1 < keyValuePairs.length; i += 2) {
			params.put(keyValuePairs[i], keyValuePairs[i + 1]);
		}
		return params;
	}
}
