/*
 * Keeps one session object per integer hotel type in a static pool, and each object persists
 * string values to its own SharedPreferences file named "hotel_session_" plus the type. Values go
 * to that file through Preferences, with keys containing "passw" stored as AES hex behind an
 * "hl_encrypt_" prefix. login records a login time and duration per login type, both in memory and
 * in the file. isLogin checks the memory copy first, rebuilds it from the file if needed, and
 * calls logout(false) once the duration has passed. Instances come only from getInstance, because
 * the constructor is private.
 */
package com.selvavik.hotel.webhacker;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import com.selvavik.hotel.utility.AESCoder;
import com.selvavik.hotel.utility.Preferences;
import com.selvavik.hotel.view.InnmallApp;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 该类管理Cookie
 * 
 * 
 */
public class WebSession {
	private static final String TAG = "WebSession";
	/**
	 * Web Session 过期时间：S
	 */
	public static final long SESSION_EXPIRE_INTERVAL = 7 * 60;
	/**
	 * 该集合按酒店编号保存多个session
	 */
	private static SparseArray<WebSession> sessionsPool;

	private int type;
	/**
	 * This is the context from the first getInstance call for this type; the context passed on
	 * later calls is ignored.
	 */
	private Context _context;
	/**
	 * Name of the SharedPreferences file that every read and write of this session uses, for
	 * example "hotel_session_3" for type 3.
	 */
	private String DIR_SETTING;
	/**
	 * 存储cookie
	 */
	private Map<String, Object> _sessionData;
	/**
	 * 辅助session/登陆状态管理类
	 */
	private HashMap<String, LoginFlag> loginFlagMap = new HashMap<String, WebSession.LoginFlag>(3);

	/**
	 * 辅助session/登陆状态管理类
	 * 
	 *
	 */
	static class LoginFlag {
		/**
		 * Milliseconds the login stays valid, counted from loginTime, which holds epoch
		 * milliseconds.
		 */
		public long duration;
		public long loginTime;
	}

	private WebSession(Context context, int type) {
		_context = context;
		this.type = type;
		DIR_SETTING = createPreferName(type);
	}

	/**
	 * 添加cookie
	 * 
	 * @param key
	 * @param value
	 */
	public void addSessionData(String key, Object value) {
		if (_sessionData == null) {
			_sessionData = new HashMap<String, Object>();
		}
		// A null value is still put in memory, but nothing is written to the file for it; non-null
		// values are saved through toString without the password encryption that setLocalValue
		// applies.
		_sessionData.put(key, value);
		if (value != null) {
			Preferences.saveString(_context, DIR_SETTING, key, value.toString());
		}
	}

	/**
	 * 获取cookie
	 * 
	 * @return
	 */
	public Map<String, Object> getSessionData() {
		if (_sessionData == null) {
			_sessionData = new HashMap<String, Object>();
		}
		return _sessionData;
	}

	/**
	 * 获取某个酒店的Cookie
	 * 
	 * @param type
	 *            ，酒店编号
	 * @return
	 */
	public static synchronized WebSession getInstance(Context context, int type) {
		// Runs under the class lock, so concurrent callers share one pool and get one instance per
		// type.
		if (sessionsPool == null) {
			sessionsPool = new SparseArray<WebSession>();
		}
		if (sessionsPool.get(type) == null) {
			WebSession _instance = new WebSession(context, type);
			sessionsPool.put(type, _instance);
		}
		return sessionsPool.get(type);
	}

	/**
	 * 获取所有cookie
	 * 
	 * @return
	 */
	public static synchronized SparseArray<WebSession> getAllCookies() {
		// Returns the live pool itself, which is null until getInstance has been called once.
		return sessionsPool;
	}

	public static String createPreferName(int type) {
		return "hotel_session_" + type;
	}

	/**
	 * 登陆事件
	 * 
	 * @param logintype
	 *            登陆的功能键
	 */
	public void login(String logintype) {
		login(logintype, String.valueOf(SESSION_EXPIRE_INTERVAL));
	}

	/**
	 * 登陆事件
	 * 
	 * @param logintype
	 *            登陆的功能键
	 * @param duration
	 *            登陆超时时间
	 */
	public void login(String logintype, String duration) {
		Log.d(TAG, "===================== login =================");
		LoginFlag flag = new LoginFlag();
		flag.loginTime = System.currentTimeMillis();

		long durationTime;
		try {
			// The duration is read as seconds: "600" gives 600000 ms, while text such as "abc" or
			// null falls back to 420000 ms.
			durationTime = Integer.parseInt(duration);
			flag.duration = durationTime * 1000;
		} catch (Exception e) {
			flag.duration = SESSION_EXPIRE_INTERVAL * 1000;
		}
		String client_logintypes = getLocalValue("client_logintypes");
		if (!TextUtils.isEmpty(client_logintypes)) {
			// Whole entries of the '|'-joined list are compared, so a type is appended unless it
			// is already listed as its own entry.
			if (!("|" + client_logintypes + "|").contains("|" + logintype + "|")) {
				client_logintypes += "|" + logintype;
			}
		} else {
			client_logintypes = logintype;
		}
		setLocalValue("client_logintypes", client_logintypes);
		// The duration text is stored exactly as given, and isLogin later parses it with
		// Long.parseLong after a restart.
		setLocalValue(logintype + "_session.timeout", duration);
		setLocalValue(logintype + "_client_logintime", flag.loginTime + "");
		loginFlagMap.put(logintype, flag);
	}

	/**
	 * 登出事件
	 * 
	 * @param removeCache
	 *            是否移除保存在本地的session对象
	 */
	public void logout(boolean removeCache) {
		Log.d(TAG, "===================== logout =================");
		// Clears the flags of every login type, not only the expired one.
		loginFlagMap.clear();
		SharedPreferences prefer = InnmallApp.getInstance().getSharedPreferences(DIR_SETTING, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = prefer.edit();
		// With true, the whole file and the in-memory data are wiped; with false, only the
		// per-type login keys and the type list are removed, so stored credentials survive.
		if (removeCache) {
			edit.clear();
			edit.commit();
			if (_sessionData != null) {
				_sessionData.clear();
			}
		} else {
			String client_logintypes = prefer.getString("client_logintypes", "");
			if (!TextUtils.isEmpty(client_logintypes)) {
				String[] client_logintypesSplit = client_logintypes.split("\\|");
				for (String logintype : client_logintypesSplit) {
					edit.remove(logintype + "_session.timeout");
					edit.remove(logintype + "_client_logintime");
				}
			}
			edit.remove("client_logintypes");
			edit.commit();
		}
	}

	/**
	 * 判断当前登陆状态 ，如果session为空或者超过规定时间，return false, 否则return true
	 * 
	 * @param logintype
	 *            登陆的功能键
	 * @return
	 */
	public boolean isLogin(String logintype) {
		LoginFlag flag = null;
		// A flag in memory wins over the file; the file is read only when this login type has no
		// flag in memory, for example after a restart.
		if (loginFlagMap != null) {
			flag = loginFlagMap.get(logintype);
		}
		if (flag == null) {
			String client_logintypes = getLocalValue("client_logintypes");
			// The type is matched as a substring of the stored list before its two keys are read;
			// a missing key or an unparsable number means not logged in.
			if (!TextUtils.isEmpty(client_logintypes) && client_logintypes.contains(logintype)) {
				String client_logintime = getLocalValue(logintype + "_client_logintime");
				String timeout = getLocalValue(logintype + "_session.timeout");
				if (!TextUtils.isEmpty(client_logintime) && !TextUtils.isEmpty(timeout)) {
					try {
						flag = new LoginFlag();
						// 登陆超时计算
						flag.duration = Long.parseLong(timeout) * 1000;
						// 登陆时间
						flag.loginTime = Long.parseLong(client_logintime);
					} catch (Exception e) {
						return false;
					}
				} else {
					return false;
				}
			} else {
				return false;
			}
		}
		if (flag.loginTime > 0) {
			long now = System.currentTimeMillis();
			long sleep = now - flag.loginTime;
			Log.d(TAG, "session sleep time:" + String.valueOf(sleep));
			// Example: logged in 300000 ms ago with a duration of 420000 ms gives true; at 500000
			// ms the session is logged out and false is returned.
			if (sleep <= flag.duration) {
				return true;
			} else {
				logout(false);
				return false;
			}
		}
		return false;
	}

	/**
	 * 空实现
	 * 
	 * @param longTime
	 */
	public void setLastRequest12306Time(long longTime) {
	}

	/**
	 * 获取session缓存值
	 * 
	 * @param key
	 * @return
	 */
	public String getValue(String key) {
		String value = "";
		// The in-memory value comes first; when it is absent or empty, the raw text stored in the
		// file is returned without the "hl_encrypt_" decryption that getLocalValue performs.
		if (_sessionData != null && _sessionData.containsKey(key) && _sessionData.get(key) != null) {
			value = _sessionData.get(key).toString();
		}
		if (TextUtils.isEmpty(value)) {
			value = Preferences.getString(InnmallApp.getInstance(), DIR_SETTING, key, "");
		}
		return value;
	}

	/**
	 * 以key-value的形式保存到Preferences中
	 * 
	 * @param key
	 * @param value
	 */
	public void setLocalValue(String key, String value) {
		String encryValue = value;
		if (!TextUtils.isEmpty(key) && key.contains("passw")) {
			try {
				// If encryption throws, the plain value is stored instead.
				encryValue = "hl_encrypt_" + AESCoder.encryptToHex(value);
			} catch (Exception e) {
				e.printStackTrace();
				encryValue = value;
			}
		}
		Preferences.saveString(_context, DIR_SETTING, key, encryValue);
		// The username and passwd keys are mirrored into their "session." forms and back again, so
		// getAllLocalSessionData, which keeps only "session." keys, also sees them;
		// setLocalValue("passwd", x) writes the same encrypted text under both keys.
		if (TextUtils.equals(key, "username")) {
			Preferences.saveString(_context, DIR_SETTING, "session.username", encryValue);
		} else if (TextUtils.equals(key, "passwd")) {
			Preferences.saveString(_context, DIR_SETTING, "session.passwd", encryValue);
		} else if (TextUtils.equals(key, "session.username")) {
			Preferences.saveString(_context, DIR_SETTING, "username", encryValue);
		} else if (TextUtils.equals(key, "session.passwd")) {
			Preferences.saveString(_context, DIR_SETTING, "passwd", encryValue);
		}
	}

	/**
	 * 从Preferences中获取保存的数据，以key-value的形式
	 * 
	 * @param key
	 * @return
	 */
	public String getLocalValue(String key) {
		String value = Preferences.getString(_context, DIR_SETTING, key, "");
		if (value.startsWith("hl_encrypt_")) {
			try {
				// If decryption fails, the stored text is returned still carrying its prefix.
				value = AESCoder.decryptHex(value.substring("hl_encrypt_".length()));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return value;
	}

	/**
	 * 获取保存到Preferences中的所有数据，以key-value的形式
	 * 
	 * @return
	 */
	public Map<String, Object> getAllLocalSessionData() {
		Map<String, Object> data = Preferences.getAll(_context, DIR_SETTING);
		if (data != null && data.size() > 0) {
			Iterator<String> keyIterator = data.keySet().iterator();
			while (keyIterator.hasNext()) {
				String key = keyIterator.next();
				if (!TextUtils.isEmpty(key) && key.startsWith("session.")) {

				} else {
					// Removes every key that lacks the "session." prefix from the map returned by
					// Preferences.getAll.
					keyIterator.remove();
				}
			}
		}
		return data;
	}

	public String getPreferName() {
		return DIR_SETTING;
	}

	public String getPassword() {
		// Uses the separate "password" key, stored as bare AES hex with no prefix; the method
		// returns null when that key is empty or cannot be decrypted.
		String password = Preferences.getString(_context, DIR_SETTING, "password", "");
		if (!TextUtils.isEmpty(password)) {
			try {
				return AESCoder.decryptHex(password);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	public void setPassword(String pwd) {
		if (!TextUtils.isEmpty(pwd)) {
			try {
				// If encryption fails, the plain text is saved; an empty or null pwd is saved as
				// it is.
				pwd = AESCoder.encryptToHex(pwd);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		Preferences.saveString(_context, DIR_SETTING, "password", pwd);
	}

	public String getUsername() {
		String username = Preferences.getString(_context, DIR_SETTING, "username", "");
		return TextUtils.isEmpty(username) ? null : username;
	}

	/**
	 * 清空缓存与数据
	 * 
	 * @param context
	 */
	public static void clearAll(Context context) {
		// First wipes the file of each type listed in Constants.BRANDS, including types that never
		// got an instance, and then logs out each pooled instance so its in-memory data is cleared
		// too.
		for (int i = 0; i < Constants.BRANDS.length; i++) {
			SharedPreferences cookiePrefs = context.getSharedPreferences(createPreferName(Constants.BRANDS[i]),
					Context.MODE_PRIVATE);
			if (cookiePrefs != null) {
				cookiePrefs.edit().clear().commit();
			}
		}
		if (sessionsPool != null && sessionsPool.size() > 0) {
			for (int i = 0; i < sessionsPool.size(); i++) {
				WebSession pcs = sessionsPool.valueAt(i);
				if (pcs != null) {
					pcs.logout(true);
				}
			}
		}
	}
}
