/*
 * Forwards analytics to the TCAgent SDK and sends simple HTTP event pings. init must run before
 * events are sent, and onResume/onPause pass activity lifecycle calls through to the agent.
 * onEvent sends only the event name, prefixed with "A.", so any attribute maps built here are not
 * transmitted. logScreenShow builds page attributes through commonPageAtt, which uses the shared
 * PAGES list to record which page came before. webLog fills a URL template with encoded arguments
 * and fetches it on a background task through Caller.
 */
package com.selvavik.hotel.log;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.selvavik.hotel.data.Constants;
import com.selvavik.hotel.http.Caller;
import com.selvavik.hotel.location.InnLocation;
import com.selvavik.hotel.task.InnmallTask;
import com.selvavik.hotel.task.TaskManager;
import com.selvavik.hotel.utility.TimeUtil;
import com.selvavik.hotel.utility.Util;
import com.selvavik.hotel.view.InnmallApp;
import com.selvavik.hotel.view.R;
import com.tendcloud.tenddata.TCAgent;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

@SuppressWarnings("unused")
public class MA {
	/**
	 * Read from a string resource when the class loads, so InnmallApp.getInstance() must already
	 * return the application the first time MA is touched.
	 */
	public static final String TD_KEY = InnmallApp.getInstance().getString(R.string.talkingdata);
	
	/**
	 * commonPageAtt pops the last entry as the previous page and then appends the current page, so
	 * the next screen show sees this one.
	 */
	public static LinkedList<String> PAGES = new LinkedList<String>();
	
	public static long CURRENT_TIME = 0;
	
	public static void init(Context context) {
		// Uses the application instance rather than the context argument, turns off agent logging
		// and disables its uncaught-exception reporting.
		TCAgent.init(InnmallApp.getInstance(), TD_KEY, Constants.SOURCE);
		TCAgent.LOG_ON = false;
		TCAgent.setReportUncaughtExceptions(false);
	}
	
	public static void onStartSession(Context context, String str){
	}
	
	public static void onResume(Activity context) {
		TCAgent.onResume(context);
	}
	
	public static void onPause(Activity context) {
		TCAgent.onPause(context);
	}

	public static void onEvent(String event) {
		if(!TextUtils.isEmpty(event)){
			// For example, event "share" is sent as "A.share".
			TCAgent.onEvent(InnmallApp.getInstance(), wrapEvent(event));
		}
	}
	
	public static void onEvent(String event, Map<String, String> attributes) {
		onEvent(event, attributes, false);
	}
	
	public static void onEvent(String event, Map<String, String> attributes, boolean logtime){
		// attributes and logtime are not reported; only the event name is sent
		if(!TextUtils.isEmpty(event)){
			onEvent(event);
		}
	}
	
	public static void logScreenShow(Context context, String page){
		if(!TextUtils.isEmpty(page)){
			// The attributes are dropped by onEvent, but this call still updates PAGES, so
			// removing it would break the previous-page chain.
			Map<String,String> commonPageAtt = commonPageAtt(context, page);
			MA.onEvent(page, commonPageAtt, true);
		}
	}
	
	public static void logScreenEnd(String page){
		logScreenEnd(page, null);
	}
	
	public static void logScreenEnd(String page, Map<String, String> attributes){
		if(!TextUtils.isEmpty(page)){
			endTimedEvent(page, attributes);
		}
	}
	
	public static void endTimedEvent(String event){
		MA.endTimedEvent(event, null);
	}
	
	public static void endTimedEvent(String event, Map<String, String> attributes){
		if(TextUtils.isEmpty(event)){
			return;
		}
	}
	
	private static String wrapEvent(String event){
		return "A." + event;
	}
	
	public static Map<String, String> createMap(){
		return new HashMap<String, String>();
	}
	
	/**
	 * Reads alternating key/value arguments. For example, createMap("a","1","b","","c") returns
	 * {a=1}: "b" is skipped because its value is empty, and the trailing "c" has no value. It
	 * returns null, not an empty map, when given no arguments.
	 */
	public static Map<String, String> createMap(String... infos){
		Map<String, String> res = null;
		if(infos != null && infos.length > 0){
			int point = 0;			// 0:key, 1:value
			String key = null;
			res = new HashMap<String, String>();
			for(String str : infos){
				if(point == 0){
					key = str;
					point = 1-point;
				}else if(point == 1){
					if(key != null && !TextUtils.isEmpty(str)){
						res.put(key, str);
					}
					point = 1-point;
				}
			}
		}
		return res;
	}
	
	public static Map<String, String> commonPageAtt(Context context, String page){
		Map<String, String> res = new HashMap<String, String>();
		String pg = "";
		try {
			// removeLast throws on an empty list; the catch leaves pg as "".
			pg = PAGES.removeLast();
		} catch (Exception e) {
		}
		// With no previous page, or when the same page is shown twice in a row, the source becomes
		// the app-launch label.
		if(TextUtils.isEmpty(pg) || TextUtils.equals(page, pg)){
			pg = "启动app";
		}
		
		putMapItem(res, LKey.A_pageFrom, pg);
		
		PAGES.add(page);
		putMapItem(res, LKey.A_os, "Android" + Build.VERSION.RELEASE);
		putMapItem(res, LKey.A_mobile, Build.MODEL);
		putMapItem(res, LKey.A_version, Constants.CLIENT_VERSION);
		putMapItem(res, LKey.A_sources, Constants.SOURCE);
		putMapItem(res, LKey.A_time, String.valueOf(TimeUtil.getHour()));
		putMapItem(res, LKey.A_NET, Util.getNettype(InnmallApp.getInstance()));
		// putMapItem drops empty values, so an unknown scene or empty age leaves its key out
		// entirely.
		putMapItem(res, LKey.A_scene, getSceneText());
		putMapItem(res, LKey.A_userAge, Util.getUserAge());
		
		InnLocation loc = InnmallApp.getInstance().locationProvider.getLocation();
		// City is added only when a location exists and its city is non-empty.
		if(loc != null && !TextUtils.isEmpty(loc.getCity())){
			putMapItem(res, LKey.A_city, loc.getCity());
		}
		return res;
	}
	
	/**
	 * Unlike commonPageAtt, this stores values without filtering empty ones and takes the network
	 * type from the given context.
	 */
	public static Map<String, String> commonAtt(Context context){
		Map<String, String> res = new HashMap<String, String>();
		res.put(LKey.A_os, "Android" + Build.VERSION.RELEASE);
		res.put(LKey.A_mobile, Build.MODEL);
		res.put(LKey.A_version, Constants.CLIENT_VERSION);
		res.put(LKey.A_sources, Constants.SOURCE);
		res.put(LKey.A_NET, Util.getNettype(context));
		return res;
	}
	
	public static String getLoginStatus(){
		return Constants.haveAccount() ? "是" : "否";
	}
	
	/**
	 * Maps the Constants.scene code to a Chinese label; any other code, including null, yields "".
	 */
	public static String getSceneText(){
		if(TextUtils.equals("appointment", Constants.scene)){
			return "约会";
		}else if(TextUtils.equals("official", Constants.scene)){
			return "出差";
		}else if(TextUtils.equals("travel", Constants.scene)){
			return "旅行";
		}else if(TextUtils.equals("default", Constants.scene)){
			return "什么都不是";
		}
		return "";
	}
	
	public static void putMapItem(Map<String, String> map, String key, String value){
		if(map != null && !TextUtils.isEmpty(value)){
			map.put(key, value);
		}
	}
	
	public static void webLog(final String format, String... args){
		try {
			final String log;
			// Each argument is URL-encoded with the one-argument URLEncoder.encode, which uses the
			// platform default charset, before being placed into the template; for example, "a b"
			// becomes "a+b".
			ArrayList<String> argList = new ArrayList<String>(args.length);
			if(args != null){
				for(String arg : args){
					argList.add(URLEncoder.encode(arg));
				}
				log = String.format(format, argList.toArray());
			}else{
				log = format;
			}
			
			// The GET runs on a background task and its result is not read here. Any exception
			// raised while formatting or scheduling is swallowed by the outer catch, so a template
			// and argument mismatch logs nothing.
			TaskManager.getInstance().executeTask(new InnmallTask(InnmallApp.getInstance(), false) {
				@Override
				protected Object onTaskLoading() throws Exception {
					return Caller.getInstance().get(log);
				}
			});
		} catch (Exception e) {
		}
		
	}
}
