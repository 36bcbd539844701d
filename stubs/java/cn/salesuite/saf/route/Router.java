/*
 * Stand-in for the SAF framework (cn.salesuite.saf, "Simple Android Framework"), which no
 * registry serves: a small working replacement of the members the legacy program calls.
 */
package cn.salesuite.saf.route;

import android.content.Context;
import android.content.Intent;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Opens the activity mapped to a path such as "couponId/:couponId": the ":name" parts become
 * String extras.
 */
public class Router {
	private static Router instance;

	private final Map<String, Class<?>> routes = new LinkedHashMap<String, Class<?>>();
	private Context context;

	public static synchronized Router getInstance() {
		if (instance == null) {
			instance = new Router();
		}
		return instance;
	}

	public void setContext(Context context) {
		this.context = context.getApplicationContext();
	}

	public void map(String pattern, Class<?> activity) {
		routes.put(pattern, activity);
	}

	public void open(String url) {
		String[] parts = url.split("/");
		for (Map.Entry<String, Class<?>> route : routes.entrySet()) {
			String[] pattern = route.getKey().split("/");
			if (pattern.length != parts.length) {
				continue;
			}
			Intent intent = new Intent(context, route.getValue());
			boolean match = true;
			for (int i = 0; i < parts.length && match; i++) {
				if (pattern[i].startsWith(":")) {
					intent.putExtra(pattern[i].substring(1), parts[i]);
				} else {
					match = pattern[i].equals(parts[i]);
				}
			}
			if (match) {
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
				return;
			}
		}
		throw new IllegalArgumentException("no route for " + url);
	}
}
