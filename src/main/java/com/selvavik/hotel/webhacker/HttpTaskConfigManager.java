package com.selvavik.hotel.webhacker;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.selvavik.hotel.protocol.BaseProtocol;
import com.selvavik.hotel.protocol.NameValue;
import com.selvavik.hotel.utility.Debug;
import com.selvavik.hotel.webhacker.storage.Storage;
import com.selvavik.hotel.webhacker.storage.StorageFactory;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * The configs that HttpTask runs, one per hotel group (or grab rule), fetched from the server and
 * kept in memory and on the device.
 * <p>
 * Server: GET /webcfg/v1/getconfig with "rule" (the config key) and "cfg_version" (the version
 * held here, empty for none). It answers {"stat":1,"result":config} with the whole config when a
 * newer one exists, or a result without "actions" when the one held is the newest. A config
 * names its version in its "cfg_version" field.
 */
public class HttpTaskConfigManager {

	private static final String TAG = "HttpTaskConfigManager";

	public static final String KEY_VERSION = "cfg_version";

	private static final String CONFIG_PATH = "/webcfg/v1/getconfig";

	/** folder of the configs in the device storage */
	private static final String FOLDER = "webcfg";

	/** a config checked with the server is used this long before it is checked again */
	private static final long CHECK_INTERVAL = 10 * 60 * 1000;

	private static HttpTaskConfigManager sInstance;

	private final Storage mStorage;

	private final Map<String, JSONObject> mConfigs = new HashMap<String, JSONObject>();

	private final Map<String, Long> mCheckTimes = new HashMap<String, Long>();

	public static synchronized HttpTaskConfigManager getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new HttpTaskConfigManager(context.getApplicationContext());
		}
		return sInstance;
	}

	private HttpTaskConfigManager(Context context) {
		mStorage = StorageFactory.getProvider(context, StorageFactory.DEVICE_PROVIDER);
	}

	/**
	 * The config of a hotel type as held now, without asking the server, so it may be called on
	 * the main thread. Null when none has been fetched yet.
	 */
	public JSONObject getHTTPConfig(int type) {
		return getCachedConfig(TypeUtils.typeToHotelGroup(type));
	}

	/**
	 * The newest config of key: the server is asked when the config held was not checked within
	 * CHECK_INTERVAL. Blocks, so call it on a worker thread. When the server can't be reached the
	 * config held is used; null when there is none.
	 *
	 * @param task the task that will run the config
	 */
	public JSONObject getNewstHttpConfig(HttpTask task, String key) {
		if (TextUtils.isEmpty(key)) {
			return null;
		}
		JSONObject config = getCachedConfig(key);
		Long checked;
		synchronized (this) {
			checked = mCheckTimes.get(key);
		}
		long now = System.currentTimeMillis();
		if (config != null && checked != null && now - checked < CHECK_INTERVAL) {
			return config;
		}
		try {
			String version = config == null ? "" : config.getString(KEY_VERSION);
			String answer = (String) BaseProtocol.createProtocol(BaseProtocol.buildUrl(CONFIG_PATH),
					String.class, null, new NameValue("rule", key),
					new NameValue(KEY_VERSION, version == null ? "" : version)).doRequest();
			JSONObject json = JSON.parseObject(answer);
			if (json != null && json.getIntValue("stat") == 1) {
				JSONObject newest = json.getJSONObject("result");
				if (newest != null && newest.containsKey("actions")) {
					saveConfig(key, newest);
					config = newest;
				}
				synchronized (this) {
					mCheckTimes.put(key, now);
				}
			} else {
				Debug.error(TAG, "config " + key + " not updated: " + answer);
			}
		} catch (Exception e) {
			Debug.error(TAG, "config " + key + " not updated: " + e);
		}
		return config;
	}

	private synchronized JSONObject getCachedConfig(String key) {
		if (TextUtils.isEmpty(key)) {
			return null;
		}
		JSONObject config = mConfigs.get(key);
		if (config == null && mStorage != null && mStorage.exist(fileName(key))) {
			InputStream in = mStorage.get(fileName(key));
			try {
				config = JSON.parseObject(TypeUtils.convertInputStreamToString(in));
				if (config != null) {
					mConfigs.put(key, config);
				}
			} catch (Exception e) {
				Debug.error(TAG, "stored config " + key + " unreadable: " + e);
				mStorage.delete(fileName(key));
			}
		}
		return config;
	}

	private synchronized void saveConfig(String key, JSONObject config) throws Exception {
		mConfigs.put(key, config);
		if (mStorage != null) {
			mStorage.set(fileName(key),
					new ByteArrayInputStream(config.toJSONString().getBytes("UTF-8")));
		}
	}

	/**
	 * The stored file of a config; characters other than letters, digits, '-' and '_' in the key
	 * become '_'.
	 */
	private static String fileName(String key) {
		return FOLDER + "/" + key.replaceAll("[^A-Za-z0-9_-]", "_");
	}
}
