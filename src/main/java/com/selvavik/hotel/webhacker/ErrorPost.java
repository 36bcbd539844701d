package com.selvavik.hotel.webhacker;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.selvavik.hotel.protocol.InmallProtocol;
import com.selvavik.hotel.task.BaseTask;
import com.selvavik.hotel.task.TaskManager;
import com.selvavik.hotel.utility.Debug;
import com.selvavik.hotel.utility.Util;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Map;

/**
 * Error reports of the web sessions.
 */
public class ErrorPost {

	public static String getExceptionStack(Throwable e) {
		StringWriter writer = new StringWriter();
		e.printStackTrace(new PrintWriter(writer));
		return writer.toString();
	}

	/**
	 * Reports one run of a config function to the server (/webcfg/v1/webreport) on a background
	 * task: the hotel account, the hotel group, action, function, the step reached, the config
	 * version, the result ("ok" or the error message), the network type, the query and result
	 * values and the error steps. Passwords and the app account's own values are left out, and
	 * binary or parsed values are sent only as a short description.
	 */
	public static void postError(Context context, int type, final String action,
			final String function, int step, JSONObject config, final String errStack,
			final String result, Map<String, Object> query,
			Map<String, Object> resultMap) {
		String name = WebSession.getInstance(context, type).getLocalValue("username");
		if (TextUtils.isEmpty(name) && query != null && query.get("username") != null) {
			name = query.get("username").toString();
		}
		String net = null;
		try {
			net = Util.getNettype(context);
		} catch (Exception e) {
		}
		final String loginname = name;
		final String nettype = net;
		final String group = TypeUtils.typeToHotelGroup(type);
		final String version = config == null ? null : config.getString(HttpTaskConfigManager.KEY_VERSION);
		final String data = toReportText(query);
		final String updata = toReportText(resultMap);
		final String runidx = String.valueOf(step);
		TaskManager.getInstance().executeTask(new BaseTask<Void>() {
			@Override
			protected Void doInBackground() {
				try {
					InmallProtocol.webReport(loginname, group, action, function, runidx, version,
							result, nettype, data, updata, errStack);
				} catch (Exception e) {
					Debug.error("ErrorPost", "webreport failed:" + e);
				}
				return null;
			}
		});
	}

	/**
	 * The values as JSON text, copied now since the task goes on changing them.
	 */
	private static String toReportText(Map<String, Object> values) {
		JSONObject json = new JSONObject();
		if (values != null) {
			for (Map.Entry<String, Object> entry : values.entrySet()) {
				String key = entry.getKey();
				Object value = entry.getValue();
				if (key == null || value == null) {
					continue;
				}
				String lower = key.toLowerCase();
				if (lower.contains("passw") || lower.contains("pwd") || lower.startsWith("kj")) {
					continue;
				}
				if (value instanceof byte[]) {
					json.put(key, "byte[" + ((byte[]) value).length + "]");
				} else if (value instanceof CharSequence || value instanceof Number
						|| value instanceof Boolean || value instanceof JSON) {
					json.put(key, value.toString());
				} else {
					json.put(key, value.getClass().getSimpleName());
				}
			}
		}
		return json.toJSONString();
	}
}
