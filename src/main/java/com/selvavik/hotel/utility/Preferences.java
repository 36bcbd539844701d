/*
 * Wraps Android SharedPreferences for the app's settings. Most helpers open the private file named
 * by PREFERENCE_NAME, and the overloads that take a prefername argument open any other private
 * file. Every write goes through an Editor and commit(), so it completes synchronously and the
 * returned boolean reports whether it was stored. saveUser and getUser write and rebuild a User
 * field by field under fixed keys in the default file, and logout overwrites the token and those
 * keys.
 */
package com.selvavik.hotel.utility;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import cn.jiajixin.nuwa.Hack;

import com.selvavik.hotel.data.Constants;
import com.selvavik.hotel.model.User;
import com.selvavik.hotel.view.InnmallApp;

import java.util.Map;

/**
 * 保持文件操作类
 */
public class Preferences {

	/**
	 * Name of the default file; saveUser and getUser hard-code it, so values written through the
	 * Context helpers and through saveUser share one file.
	 */
	public static final String PREFERENCE_NAME = "su_shared_setting";

	public Preferences() {
		Class<Hack> c = Hack.class;
	}

	/**
	 * 获取保持对象
	 * 
	 * @param context
	 */
	public static SharedPreferences getSharedPreferences(Context context) {
		// Opens the default file in private mode, for reads or edits the helpers below do not
		// cover.
		return context.getSharedPreferences(PREFERENCE_NAME,
				Context.MODE_PRIVATE);
	}

	/**
	 * 保持key-value
	 * 
	 * @param context
	 * @param key
	 * @param value
	 */
	public static final boolean saveString(Context context, String key,
			String value) {
		// Delegates to the four-argument overload with the default file name, so both forms commit
		// the same way.
		return saveString(context, PREFERENCE_NAME, key, value);
	}
	/**
	 * 保持key-value
	 * 
	 * @param context
	 * @param prefername
	 * @param key
	 * @param value
	 */
	public static final boolean saveString(Context context, String prefername, String key,
			String value) {
		SharedPreferences prefer = context.getSharedPreferences(prefername, Context.MODE_PRIVATE);
		Editor edit = prefer.edit();
		edit.putString(key, value);
		// commit() is used rather than apply(), so the call blocks until the write finishes and
		// its success flag reaches the caller.
		return edit.commit();
	}
	/**
	 * 根据key删除值
	 * @param context
	 * @param prefername
	 * @param key
	 */
	public final static boolean removeString(Context context, String prefername, String key){
		// Removes only this key from the named file and leaves the other keys untouched.
		SharedPreferences prefer = context.getSharedPreferences(prefername, Context.MODE_PRIVATE);
		Editor edit = prefer.edit();
		edit.remove(key);
		return edit.commit();
	}
	/**
	 * 保存key-value
	 * 
	 * @param context
	 * @param key
	 * @param value
	 */
	public static final boolean saveBoolean(Context context, String key,
			boolean value) {
		SharedPreferences prefer = context.getSharedPreferences(PREFERENCE_NAME,
				Context.MODE_PRIVATE);
		Editor edit = prefer.edit();
		edit.putBoolean(key, value);
		return edit.commit();
	}

	/**
	 * 获取key-value
	 * 
	 * @param context
	 * @param key
	 * @param defValue
	 */
	public static final boolean getBoolean(Context context, String key,
			boolean defValue) {
		SharedPreferences prefer = context.getSharedPreferences(PREFERENCE_NAME,
				Context.MODE_PRIVATE);
		return prefer.getBoolean(key, defValue);
	}

	/**
	 * 获取key-value
	 * 
	 * @param context
	 * @param key
	 * @param defValue
	 */
	public static final long getLong(Context context, String key, long defValue) {
		SharedPreferences prefer = context.getSharedPreferences(PREFERENCE_NAME,
				Context.MODE_PRIVATE);
		return prefer.getLong(key, defValue);
	}

	/**
	 * 保存key-value
	 * 
	 * @param context
	 * @param key
	 * @param value
	 */
	public static boolean saveLong(Context context, String key, long value) {
		SharedPreferences prefer = context.getSharedPreferences(PREFERENCE_NAME,
				Context.MODE_PRIVATE);
		Editor edit = prefer.edit();
		edit.putLong(key, value);
		return edit.commit();
	}

	/**
	 * 获取key-value
	 * 
	 * @param context
	 * @param key
	 * @param defValue
	 */
	public static final String getString(Context context, String key,
			String defValue) {
		SharedPreferences prefer = context.getSharedPreferences(PREFERENCE_NAME,
				Context.MODE_PRIVATE);
		return prefer.getString(key, defValue);
	}
	/**
	 * Same lookup as getString above, but in the file named by prefername; it pairs with the
	 * four-argument saveString.
	 */
	public static final String getString(Context context, String prefername, String key,
			String defValue) {
		SharedPreferences prefer = context.getSharedPreferences(prefername,
				Context.MODE_PRIVATE);
		return prefer.getString(key, defValue);
	}
	/**
	 * 获取配置文件中所有的key-value
	 * 
	 * @param context
	 * @param prefername
	 */
	@SuppressWarnings("unchecked")
	public static final Map<String, Object> getAll(Context context, String prefername) {
		SharedPreferences prefer = context.getSharedPreferences(prefername,
				Context.MODE_PRIVATE);
		// getAll yields Map<String, ?>, and the unchecked cast lets callers read each value as
		// Object and check its runtime type themselves.
		return (Map<String, Object>) prefer.getAll();
	}

	/**
	 * 注销
	 * 
	 * @param context
	 */
	public static void logout(Context context) {
		// Clears the in-memory credentials first, then blanks the persisted token in the default
		// file, and then overwrites the stored user fields with those of a newly constructed User.
		Constants.password = "";
		Constants.TOKEN = "";
		saveString(context, "token", "");
		saveUser(new User());
	}

	/**
	 * 保存用户
	 * 
	 * @param user
	 */
	public static void saveUser(User user) {
		// A null user writes nothing, so the previous user keys stay in place.
		if (user != null) {
			SharedPreferences prefer = InnmallApp.getInstance()
					.getSharedPreferences(Preferences.PREFERENCE_NAME,
							Context.MODE_PRIVATE);
			Editor edit = prefer.edit();
			// These key names must match the ones read in getUser; the phone is stored under
			// mobile, and the enterprise flag is the only int.
			edit.putString("name", user.getName());
			edit.putString("mobile", user.getPhone());
			edit.putString("email", user.getEmail());
			edit.putString("idcard", user.getIdcard());
			edit.putString("cardno", user.getCardno());
			edit.putString("pointTotal", user.getPointTotal());
			edit.putString("vipName", user.getVipName());
			edit.putString("userId", user.getUserId());
			edit.putInt("ISENTERPRISE", user.getIs_enterprise());
			// The commit result is ignored, so a failed write is not reported.
			edit.commit();
		}
	}
	
	/**
	 * 获取user
	 */
	public static User getUser() {
		SharedPreferences prefer = InnmallApp.getInstance()
				.getSharedPreferences(Preferences.PREFERENCE_NAME,
						Context.MODE_PRIVATE);
		// A missing string key falls back to an empty string and the enterprise flag falls back to
		// 0, so a User is returned even before any saveUser call.
		User user = new User();
		user.setName(prefer.getString("name", ""));
		user.setPhone(prefer.getString("mobile", ""));
		user.setEmail(prefer.getString("email", ""));
		user.setIdcard(prefer.getString("idcard", ""));
		user.setCardno(prefer.getString("cardno", ""));
		user.setPointTotal(prefer.getString("pointTotal", ""));
		user.setVipName(prefer.getString("vipName", ""));
		user.setUserId(prefer.getString("userId", ""));
		user.setIs_enterprise(prefer.getInt("ISENTERPRISE", 0));
		return user;
	}

	/**
	 * 保存int类型key-value
	 * 
	 * @param context
	 * @param key
	 * @param value
	 */
	public static boolean saveInt(Context context, String key, int value) {
		SharedPreferences prefer = context.getSharedPreferences(PREFERENCE_NAME,
				Context.MODE_PRIVATE);
		Editor edit = prefer.edit();
		edit.putInt(key, value);
		return edit.commit();
	}
	/**
	 * 保存int类型key-value
	 * 
	 * @param context
	 * @param prefername
	 * @param key
	 * @param value
	 */
	public static boolean saveInt(Context context, String prefername, String key, int value) {
		SharedPreferences prefer = context.getSharedPreferences(prefername,
				Context.MODE_PRIVATE);
		Editor edit = prefer.edit();
		edit.putInt(key, value);
		return edit.commit();
	}
	/**
	 * 获取int类型key-value
	 * 
	 * @param context
	 * @param key
	 * @param defValue
	 */
	public static int getInt(Context context, String key, int defValue) {
		SharedPreferences prefer = context.getSharedPreferences(PREFERENCE_NAME,
				Context.MODE_PRIVATE);
		return prefer.getInt(key, defValue );
	}
	/**
	 * 获取int类型key-value
	 * 
	 * @param context
	 * @param predername
	 * @param key
	 * @param defValue
	 */
	public static int getInt(Context context, String predername, String key, int defValue) {
		// Same as getInt above, but for the file named by predername; it pairs with the
		// four-argument saveInt.
		SharedPreferences prefer = context.getSharedPreferences(predername,
				Context.MODE_PRIVATE);
		return prefer.getInt(key, defValue );
	}
}
