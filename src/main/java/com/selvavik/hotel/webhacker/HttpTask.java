/*
 * Runs a configuration-driven script of HTTP requests and value transformations for one hotel type
 * or group, and fills a result map that the caller receives when the task finishes. working()
 * first settles the login credentials. doAction then looks up the action's rule array in the
 * config pool and hands it to parseByRules, which interprets the rules one by one. A rule with no
 * command sends a request through doHttpRequest and doHttpImp, and doFinished runs the response
 * bytes through error and result rules; every other command moves or reshapes values among the
 * temp map, _result, session data and _query. The "execute" command runs named functions and can
 * block the worker thread on the shared UILock until a login or web screen notifies it.
 * _resultCode is shared state: once it is no longer RESULT_OK, parseByRules stops at its next
 * rule, and after the action the login state is saved in WebSession and a follow-up bind task may
 * start.
 */
package com.selvavik.hotel.webhacker;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.selvavik.hotel.data.HotelDetailDBUtil;
import com.selvavik.hotel.data.InnmallDB;
import com.selvavik.hotel.http.Caller;
import com.selvavik.hotel.http.Response;
import com.selvavik.hotel.log.debuglog.FileLoggerSource;
import com.selvavik.hotel.log.debuglog.LogSourceFactory;
import com.selvavik.hotel.model.CardPwd;
import com.selvavik.hotel.model.HotelCard;
import com.selvavik.hotel.model.NameValueModel;
import com.selvavik.hotel.protocol.BaseProtocol;
import com.selvavik.hotel.protocol.InmallProtocol;
import com.selvavik.hotel.task.BaseTask;
import com.selvavik.hotel.task.BindHotelCardTask;
import com.selvavik.hotel.task.InnmallTask;
import com.selvavik.hotel.task.TaskManager;
import com.selvavik.hotel.utility.Base64Coder;
import com.selvavik.hotel.utility.Caculate;
import com.selvavik.hotel.utility.Debug;
import com.selvavik.hotel.utility.TimeUtil;
import com.selvavik.hotel.utility.Util;
import com.selvavik.hotel.view.InnmallApp;
import com.selvavik.hotel.view.R;
import com.selvavik.hotel.view.WebViewActivity;
import com.selvavik.hotel.webhacker.fetcher.HttpFetcher;
import com.selvavik.hotel.webhacker.fetcher.PersistentCookieStore;
import com.selvavik.hotel.webhacker.htapi.RequestFactory;
import com.selvavik.hotel.webhacker.view.BaseFormActivity;
import com.selvavik.hotel.webhacker.view.HotelLoginActivity;
import com.selvavik.hotel.widget.MyToast;

import de.greenrobot.event.EventBus;

import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EncodingUtils;
import org.htmlcleaner.CommentNode;
import org.htmlcleaner.ContentNode;
import org.htmlcleaner.HtmlCleaner;
import org.htmlcleaner.HtmlNode;
import org.htmlcleaner.TagNode;

/**
 * Each instance runs one named action once. The query, result, status, step counter and error
 * stack all belong to that run, and the constructor fixes which WebSession and config key the run
 * uses.
 */
public class HttpTask extends InnmallTask<Map<String, Object>> {

	public static final String LOGIN_FINISH_ACTION = "com.selvavik.hotel.webhacker.LOGIN_FINISH_ACTION";

	/**
	 * When mode equals this value, working() fills credentials from local storage or from the
	 * server and fails instead of asking the user. parseByRules also skips ui screens, and it
	 * fails at any execute rule whose autologin is false.
	 */
	public static final int MODE_AUTOLOGIN = 1;

	/**
	 * While the code stays RESULT_OK, rule processing continues. setResult with RESULT_FAIL also
	 * copies the message into the ErrorMsg key of the result map.
	 */
	public static final int RESULT_OK = 1;
	public static final int RESULT_FAIL = 100;
	
	/*关闭任务并清空界面*/
	public static final int RESULT_CLOSE = 200;
	
	public static final int RESULT_NETWORK_FAIL = 500;

	/**
	 * 任务动作名字
	 */
	private String _action;	
	
	/**
	 * Final request URL built by doHttpImp after parameter mapping and handleUrl; getRequestUrl
	 * returns it.
	 */
	private String _requestUrl;

	/**
	 * Text form of the last POST body, kept for logs and for getPostData. For form bodies it is
	 * rebuilt as unencoded name=value pairs joined by &.
	 */
	private String _postData;

	/**
	 * URL of the most recent request after parseUrl has resolved it. add_cookie and del_cookie
	 * fall back to it when a rule gives no domain.
	 */
	private String _baseUrl;

	public String getRequestUrl() {
		return _requestUrl;
	}

	public String getPostData() {
		return _postData;
	}
	
	public String getBaseUrl() {
		if(!TextUtils.isEmpty(_baseUrl)){
			int lastPre = _baseUrl.lastIndexOf("/");
			if(lastPre != -1 && _baseUrl.length() > lastPre + 1){
				_baseUrl = _baseUrl.substring(0, lastPre + 1);
			}
		}
		return _baseUrl;
	}

	/**
	 * 任务返回数据
	 */
	protected Map<String, Object> _result = null;

	/**
	 * 任务执行返回状态码
	 */
	protected int _resultCode = 0;

	/**
	 * 如果有报错信息，则报错信息字符串
	 */
	protected String _resultMsg = null;

	/**错误中断步骤id*/
	private int _functionStep = 0;

	/**
	 * Config JSON for this hotel group, loaded at the start of working(). The rule engine reads
	 * its actions, functions, commRules and settings sections.
	 */
	private JSONObject _configPool;

	/**
	 * Name of the last function started by an execute rule.
	 */
	private String _currentFunction;
	
	/**
	 * When true, doFinished skips the error and result rules and only stores the decoded response
	 * text under resultStr.
	 */
	private boolean _isUseWeb = false;
	
	/**
	 * Starts with RESULT_OK and empty query and result maps. The hotel type picks the WebSession
	 * and, through TypeUtils, the config key used to load the config pool.
	 */
	private HttpTask(Context context, String waitDesc, String action, int type) {
		super(context, false);
		this._action = action;
		this._type = type;
		_resultCode = RESULT_OK;
		this._query = new HashMap<String, Object>();
		_result = new HashMap<String, Object>();
		_session = WebSession.getInstance(context, this._type);
		_configKey = TypeUtils.typeToHotelGroup(type);
	}

	/**
	 * Variant keyed directly by a hotel group string. The type is fixed at 1000, so the WebSession
	 * is the one for that type whatever group is passed.
	 */
	private HttpTask(Context context, String waitDesc, String action,
			String hotelGroup) {
		super(context, false);
		this._action = action;
		_resultCode = RESULT_OK;
		this._query = new HashMap<String, Object>();
		_result = new HashMap<String, Object>();
		this._configKey = hotelGroup;
		this._type = 1000;
		_session = WebSession.getInstance(context, this._type);
	}

	/**
	 * Uses the app's standard wait text as the description.
	 */
	public static HttpTask createInstance(Context context, String action,
			int type) {
		return new HttpTask(context, context.getResources().getString(
				R.string.wait_content), action, type);
	}

	public static HttpTask createInstance(Context context, String waitDesc,
			String action, int type) {
		return new HttpTask(context, waitDesc, action, type);
	}
	
	public boolean isSilence() {
		return silence;
	}

	public void setSilence(boolean silence) {
		this.silence = silence;
	}

	public void setNeverShowDialog(boolean neverShowDialog) {
		this.neverShowDialog = neverShowDialog;
	}

	/**
	 * When true, no progress messages and no AlertMsg toast are shown, LoginHelper is asked to log
	 * in silently, and the bind task started after a login is always silent.
	 */
	boolean silence = false;
	/**
	 * Suppresses progress-message updates but leaves toasts alone.
	 */
	boolean neverShowDialog;

	/**
	 * Zero unless setMode is called; it is only ever compared with MODE_AUTOLOGIN.
	 */
	int mode;

	public void setMode(int mode){
		this.mode = mode;
	}

	public static HttpTask createInstance(Context context, String waitDesc,
			String action, String hotelGroup) {
		return new HttpTask(context, waitDesc, action, hotelGroup);
	}

	/**
	 * Unregistered and cleared in onTaskCompleted when it is not null.
	 */
	BroadcastReceiver loginBroadcastReceiver;

	/**
	 * Per-type session store. It supplies session data and local values to getInputInResponse, and
	 * it receives every rule output whose key starts with session.
	 */
	private WebSession _session;

	/**
	 * 任务结束
	 */
	public interface OnFinishedListener {
		/**
		 * Called from onTaskCompleted with the final map, the result code and the message.
		 */
		void onFininshed(Map<String, Object> result, InnmallTask task,
				int resultCode, String msg);
	}

	/**
	 * Called at the end of working(), after the login bookkeeping and the bind follow-up, with the
	 * same map and status that the task then returns.
	 */
	public interface OnLoadingListener {
		void onLoading(Map<String, Object> result, HttpTask task,
				int resultCode, String msg);
	}

	/**
	 * 任务结束回调监听器
	 **/
	OnFinishedListener mOnFinishedListener;
	OnLoadingListener mOnLoadingListener;

	public void setOnFinishedListener(OnFinishedListener listener) {
		mOnFinishedListener = listener;
	}

	public void setmOnLoadingListener(OnLoadingListener listener) {
		mOnLoadingListener = listener;
	}

	/**
	 * Hotel group name used to fetch the config pool.
	 */
	String _configKey;
	/**
	 * Hotel type. It selects the WebSession, PersistentCookieStore and HttpFetcher instances and
	 * is passed on to the screens this task launches.
	 */
	int _type;

	/**
	 * Task input parameters. Rules read them as the fourth lookup source in getInputInResponse,
	 * and ui screens merge their params back into them.
	 */
	protected HashMap<String, Object> _query;

	/**
	 * The message replaces any earlier one. Only RESULT_FAIL also records it under ErrorMsg, so a
	 * later RESULT_OK leaves a stale ErrorMsg in place.
	 */
	public void setResult(int resultcode, String msg) {
		_resultCode = resultcode;
		_resultMsg = msg;
		if (resultcode == RESULT_FAIL) {
			_result.put("ErrorMsg", msg);
		}
	}

	/**
	 * Null values are dropped, so a key passed with null never appears. The map is recreated if it
	 * is null.
	 */
	public void putParameter(String key, Object value) {
		if (value != null) {
			if (_query == null) {
				_query = new HashMap<String, Object>();
			}
			_query.put(key, value);
		}
	}

	/**
	 * Merges a whole map into _query; a null map is ignored.
	 */
	public void putAllParameter(Map<String, Object> map) {
		if (map != null) {
			if (_query == null) {
				_query = new HashMap<String, Object>();
			}
			_query.putAll(map);
		}
	}
	
	public Map<String, Object> getTaskQuery(){
		return _query;
	}
	
	/**
	 * Merges the given map into _query, creating _query first if needed.
	 */
	public void addTaskQuery(Map<String, Object> query){
		if(_query == null){
			_query = new HashMap<String, Object>();
		}
		_query.putAll(query);
	}

	public void setIsUseWeb(boolean iswebRes){
		_isUseWeb = iswebRes;
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	/**
	 * The whole run happens in working(); its return value becomes the task result.
	 */
	@Override
	protected Map<String, Object> onTaskLoading() throws Exception {
		return working();
	}

	/**
	 * The run has three stages: settle credentials for autologin or loginwithui, run the
	 * configured action, then save login state and start a bind follow-up when the action
	 * succeeded. Failures are reported through setResult, and the method returns null only when it
	 * gives up before the action runs.
	 */
	public Map<String, Object> working() throws Exception {
		// The config pool must load before anything else, because every action, function and rule
		// lookup reads from it.
		_configPool = HttpTaskConfigManager.getInstance(context)
				.getNewstHttpConfig(this, _configKey);
		if (_configPool == null) {
			setResult(RESULT_FAIL, "读取配置失败");
			return null;
		}
		// Set only in the loginwithui branch, when no username or password is available after the
		// lookup. It later tells the bind task that the user typed the credentials into a form.
		boolean loginWithUserinput = false;
		if (mode == MODE_AUTOLOGIN) {
			String username = WebSession.getInstance(context, _type)
					.getLocalValue("username");
			String pwd = WebSession.getInstance(context, _type).getLocalValue(
					"passwd");
			String haveLoginedOnce = WebSession.getInstance(InnmallApp.getInstance(), _type)
					.getLocalValue("haveLoginedOnce");
			// A missing flag counts as true, so autologin is allowed until a cancel with clear
			// sets it to false.
			if(TextUtils.isEmpty(haveLoginedOnce)){
				haveLoginedOnce = "true";
			}
			// Asks the server for stored card credentials only when autologin is still allowed and
			// a username, password or logintype is missing.
			if (TextUtils.equals(haveLoginedOnce, "true")&&(TextUtils.isEmpty(username)
					|| TextUtils.isEmpty(pwd)
					|| !_query.containsKey("logintype") || _query
						.get("logintype") == null)) {//本地是没有存储帐号和密码的
				try {
					if(!silence && !neverShowDialog)
					updateCustomMessage(InnmallApp.getInstance().getString(
							R.string.wait_content));
					CardPwd cardPwd = InmallProtocol.cardPwd(TypeUtils
							.typeToHotelGroup(_type));
					if (cardPwd != null && cardPwd.getParams() != null
							&& cardPwd.getParams().size() > 0) {
						// username and passwd go to local variables and reach _query below only if
						// both end up non-empty. logintype is added only when _query has none, so
						// a logintype from the caller wins. Any other name is copied straight into
						// _query.
						for (NameValueModel nvm : cardPwd.getParams()) {
							if(!TextUtils.isEmpty(nvm.getName()) && !TextUtils.isEmpty(nvm.getValue())){
								if (TextUtils.equals("username", nvm.getName())) {
									username = nvm.getValue();
								} else if (TextUtils.equals("passwd", nvm.getName())) {
									pwd = nvm.getValue();
								} else if (TextUtils.equals(nvm.getName(), "logintype")) {
									if(!_query.containsKey("logintype") || _query.get("logintype")==null){
										putParameter(nvm.getName(), nvm.getValue());
									}
								}else{
									putParameter(nvm.getName(), nvm.getValue());
								}
							}
						}
					}
				} catch (Exception e) {
					// A lookup failure is only logged; the check for empty credentials below then
					// decides the outcome.
					Debug.error("HttpTask", "查询用户密码失败"+e);
				}
			}
			// Fails with an empty message when autologin has been disabled by a cancel with clear,
			// or when the credentials are still missing.
			if (!TextUtils.equals(haveLoginedOnce, "true")||TextUtils.isEmpty(username) || TextUtils.isEmpty(pwd)) {
				setResult(RESULT_FAIL, "");
				return null;
			} else {
				putParameter("username", username);
				putParameter("passwd", pwd);
			}
			// Every login branch needs a logintype, because the post-action step marks the session
			// as logged in under that type.
			if (!_query.containsKey("logintype") || _query.get("logintype")==null) {
				setResult(RESULT_FAIL, com.selvavik.hotel.data.Constants.DEBUG ? "没有获取到logintype"
						: "出错了，请稍后重试~");
				return null;
			}
			_result.put("logintype", _query.get("logintype"));
		}else if(TextUtils.equals("loginwithui", _action)){
			String username = WebSession.getInstance(context, _type)
					.getLocalValue("username");
			String pwd = WebSession.getInstance(context, _type).getLocalValue(
					"passwd");
			if(!_query.containsKey("logintype") || _query.get("logintype")==null ||TextUtils.isEmpty(username)||TextUtils.isEmpty(pwd)){//本地是没有存储帐号和密码的
				try {
					if(!silence && !neverShowDialog)
					updateCustomMessage(InnmallApp.getInstance().getString(
							R.string.wait_content));
					CardPwd cardPwd = InmallProtocol.cardPwd(TypeUtils
							.typeToHotelGroup(_type));
					if (cardPwd != null && cardPwd.getParams() != null
							&& cardPwd.getParams().size() > 0) {
						for (NameValueModel nvm : cardPwd.getParams()) {
							if(!TextUtils.isEmpty(nvm.getName()) && !TextUtils.isEmpty(nvm.getValue())){
								if (TextUtils.equals("username", nvm.getName())) {
									username = nvm.getValue();
									putParameter(nvm.getName(), nvm.getValue());
								} else if (TextUtils.equals("passwd", nvm.getName())) {
									pwd = nvm.getValue();
									putParameter(nvm.getName(), nvm.getValue());
								} else if (TextUtils.equals(nvm.getName(), "logintype")) {
									if(!_query.containsKey("logintype") || _query.get("logintype")==null){
										putParameter(nvm.getName(), nvm.getValue());
									}
								}else{
									putParameter(nvm.getName(), nvm.getValue());
								}
							}
						}
					}
				} catch (Exception e) {
					Debug.error("HttpTask", Util.linkString("loginwithui", ",查询loginType失败"));
				}
			}else{
				putParameter("username", username);
				putParameter("passwd", pwd);
			}
			if(TextUtils.isEmpty(Util.getStrInMap(_query, "username"))
					|| TextUtils.isEmpty(Util.getStrInMap(_query, "passwd"))){
				loginWithUserinput = true;
			}
			if (!_query.containsKey("logintype") || _query.get("logintype")==null) {
				setResult(RESULT_FAIL, com.selvavik.hotel.data.Constants.DEBUG ? "没有获取到logintype"
						: "出错了，请稍后重试~");
				return null;
			}
			_result.put("logintype", _query.get("logintype"));
		}else if(TextUtils.equals("login", _action)){
			if (_query.containsKey("logintype") && _query.get("logintype") != null) {
				_result.put("logintype", _query.get("logintype"));
			}
		}
		// Any exception, including an action missing from the config, becomes a generic failure
		// that replaces any earlier message.
		try {
			doAction(_action);
		} catch (Exception e) {
			setResult(RESULT_FAIL, "出现错误，请重试~");
		}
		Debug.log("HttpTask", "====== Web RESPONSE ======");
		// The result keys and values are only listed when DEBUG is set.
		if (_result == null || _result.isEmpty()) {
			Debug.log("HttpTask", "result is null.");
		} else if (com.selvavik.hotel.data.Constants.DEBUG) {
			try {

				for (Map.Entry<String, Object> entry : _result.entrySet()) {
					Debug.log("HttpTask", "KEY:%s\nVALUE:%s", entry.getKey(),
							entry.getValue() != null ? entry.getValue().toString() : "");
				}
			} catch (Exception e) {
				Debug.error("HttpTask", "=======list result error======\n"
						+ e);
			}
		}
		// For a successful, uncancelled login or loginwithui action, the session is marked logged
		// in for the logintype and the credentials are stored locally. For loginwithui, a login of
		// that type that is already active is not repeated; for login it always is.
		if(!isCancelled() && !cancelAndClear && _resultCode==RESULT_OK && (TextUtils.equals(_action, "login")||TextUtils.equals(_action, "loginwithui"))){
			if(_result.containsKey("logintype") && (!WebSession.getInstance(context, _type)
					.isLogin(_result.get("logintype").toString()) ||!TextUtils.equals(_action, "loginwithui")) ){
				WebSession.getInstance(context, _type).login(
						_result.get("logintype").toString(), Util.getStrInMap(_result, "session.timeout"));
			}
			if (_query.containsKey("username")) {
				WebSession.getInstance(context, _type).setLocalValue("username",
						_query.get("username").toString());
			}
			if (_query.containsKey("passwd")) {
				WebSession.getInstance(context, _type).setLocalValue("passwd",
						_query.get("passwd").toString());
			}
		}
		// A cancel with clear logs out with clearing and sets haveLoginedOnce to false. While that
		// flag stays false, autologin runs fail at the credential check above.
		if(cancelAndClear){
			WebSession.getInstance(context, _type).logout(true);
			WebSession.getInstance(context, _type).setLocalValue("haveLoginedOnce", "false");
		}
		// Successful get_userinfo, login and loginwithui actions continue with card binding unless
		// the request came from the bindcard or carddetail screen. Errors here are only logged and
		// never change the result.
		if (!isCancelled() && _resultCode == RESULT_OK && (TextUtils.equals(_action, "get_userinfo")
				|| TextUtils.equals(_action, "login") || TextUtils.equals(_action, "loginwithui"))) {

			try {
				String from = "";
				if (_query.containsKey("from")) {
					from = _query.get("from").toString();
				}
				if (TextUtils.equals(_action, "get_userinfo")) {
					BindHotelCardTask task = new BindHotelCardTask(
							InnmallApp.getInstance(), TypeUtils
									.typeToHotelGroup(_type));
					task.setShowDialog(false);
					if (TextUtils.equals("bindcard", from) ||TextUtils.equals("carddetail", from)) {
						
					} else {
						// If binding returns a card with stat 1 and the credentials came from user
						// input, cached hotel data and the brand's room details are cleared, and a
						// HotelUILoginEvent is posted on the EventBus.
						HotelCard hc = task.doBind();
						if((loginWithUserinput||TextUtils.equals("true", Util.getStrInMap(_query, "loginWithUserinput"))) && hc != null && hc.getStat() == 1){
							InnmallDB.getInstance(InnmallApp.getInstance()).deleteHotelData();
							HotelDetailDBUtil.clearHotelDetailRoomsByBrand(hc.getBrandType());
							LoginHelper.HotelUILoginEvent e2 = new LoginHelper.HotelUILoginEvent();
							e2.brandtype = TypeUtils
									.typeToHotelGroup(_type);
							EventBus.getDefault().post(e2);
						}
					}
				} else {
					if (TextUtils.equals("bindcard", from) ||TextUtils.equals("carddetail", from)) {

					}else{
						// After a login, a silent get_userinfo task with the same parameters is
						// handed to BindManager. The loginWithUserinput flag travels as a
						// parameter so that task can check it.
						HttpTask bindTask = createInstance(context,
								"get_userinfo", _type);
						bindTask.putAllParameter(_query);
						bindTask.setSilence(true);
						bindTask.setShowDialog(false);
						if(loginWithUserinput){
							bindTask.putParameter("loginWithUserinput", true);
						}
						boolean async = true;
						// A request from the order screen runs the bind synchronously when no
						// session.name local value exists yet.
						if(TextUtils.equals("order", from)){
							if(!async || TextUtils.isEmpty(WebSession.getInstance(InnmallApp.getInstance(),  _type)
									.getLocalValue("session.name"))){
								async = false;
							}
						}
						BindManager.executeBindTask(_type, bindTask, async);
					}
				}
			} catch (Exception e) {
				if (com.selvavik.hotel.data.Constants.DEBUG) {
					Debug.error("HttpTask",
							"bind card error:" + ErrorPost.getExceptionStack(e));
				}
			}
		}

		// Called on every path that reaches the action, even a failed one, with the current code
		// and message.
		if (mOnLoadingListener != null) {
			mOnLoadingListener
					.onLoading(_result, this, _resultCode, _resultMsg);
		}
		return _result;
	}

	/**
	 * An empty name returns null, which doAction turns into an exception. A name absent from the
	 * actions section throws directly, with a message meant for the user.
	 */
	private JSONArray findAction(String action) throws Exception, JSONException {
		JSONArray actions;
		if (TextUtils.isEmpty(action)) {
			return null;
		} else {
			JSONObject jActions = getjobjInJobj(_configPool, "actions");
			if (jActions == null || !jActions.containsKey(action)) {
				Debug.error("HttpTask", "配置文件没有action:" + action);
				throw new Exception("程序出错了,请退出重试~");
			} else {
				actions = jActions.getJSONArray(action);
			}
		}
		return actions;
	}
	/**
	 * Same lookup as findAction, but in the functions section.
	 */
	private JSONArray findFunction(String action) throws Exception, JSONException {
		JSONArray actions;
		if (TextUtils.isEmpty(action)) {
			return null;
		} else {
			JSONObject funJson = getjobjInJobj(_configPool, "functions");
			if (funJson == null || !funJson.containsKey(action)) {
				Debug.error("HttpTask", "配置文件没有function:" + action);
				throw new Exception("程序出错了,请退出重试~");
			} else {
				actions = funJson.getJSONArray(action);
			}
		}
		return actions;
	}

	/**
	 * Actions run with isAction true, so unlike functions they do not post an ErrorPost report.
	 */
	private void doAction(String action) throws Exception {
		JSONArray tasks = findAction(action);

		if (tasks != null) {
			Debug.log("HttpTask", "=====begin action:" + action + "=====");
			doTask(action, tasks, true);
		}else{
			throw new Exception("出错了,请退出重试~");
		}
	}
	
	private void doFunction(String action) throws Exception {
		JSONArray tasks = findFunction(action);
		
		if (tasks != null) {
			Debug.log("HttpTask", "=====begin function:" + action + "=====");
			doTask(action, tasks, false);
		}else{
			throw new Exception("出错了,请退出重试~");
		}
	}
	
	/**
	 * Runs the rules, then turns any result key containing Error with a non-empty value into a
	 * failure. A value of login, in any case, also logs the session out and asks the user to log
	 * in again.
	 */
	private void doTask(String funName, JSONArray tasks, boolean isAction) throws Exception, JSONException {
		Exception funReason = null;
		try {
			parseByRules(tasks, _query, _result);
		} catch (Exception e) {
			String ex = ErrorPost.getExceptionStack(e);
			appendErrorStep(null, ex);
			funReason = e;
			Debug.error("HttpTask", String.format("=== ERROR IN TASK ===\n%s\n", ex));
			setResult(RESULT_FAIL, "出现错误，请重试~");
		}
		// The scan iterates a copy because setResult with RESULT_FAIL writes ErrorMsg into
		// _result; iterating the live map while it changes would throw.
		for (Map.Entry<String, Object> obj : new HashMap<String, Object>(_result).entrySet()) {
			if (obj.getKey().contains("Error") && obj.getValue() != null
					&& !TextUtils.isEmpty(obj.getValue().toString())) {

				if(TextUtils.equals("login", obj.getValue().toString().toLowerCase())){
					WebSession.getInstance(context, _type).logout(false);
					setResult(HttpTask.RESULT_FAIL,
							"登录信息失效，请重新登录~");
				}else{
					setResult(RESULT_FAIL, obj.getValue().toString());
				}
			}
		}
		// Each function run posts a report through ErrorPost with the step reached, the collected
		// error stack, and either ok or the failure message.
		if(!isAction){
			String s = "ok";
			if(_resultCode!=RESULT_OK){
				s = _resultMsg;
			}
			ErrorPost.postError(context, _type, _action, funName, _functionStep, _configPool, customErrorStack.toString(), s, _query, _result);
		}
		// The stack is reset after every action or function, so each report only covers its own
		// run.
		customErrorStack = new StringBuffer();
		if(funReason != null){
			throw funReason;
		}
	}
	
	/**
	 * Runs a rule's input_parserules, if any, against _query and _result before the request is
	 * built, so those outputs are available to URL resolution and parameter mapping.
	 */
	private void parseInputRule(JSONObject jsonFun) throws Exception {
		JSONArray inputParseRules = getJarrInJobj(jsonFun, "input_parserules");
		if (inputParseRules != null) {
			parseByRules(inputParseRules, _query, _result);
		}
	}

	/**
	 * A URL beginning with an underscore is a variable name and is resolved with
	 * getInputInResponse. An empty result yields null, which makes doHttpImp skip the request. Any
	 * other URL passes through unchanged.
	 */
	private String parseUrl(String url) throws Exception {
		String inObj;
		if (!TextUtils.isEmpty(url) && url.startsWith("_")) {
			Object realUrlObj = getInputInResponse(url, null, _result, _session.getSessionData());
			if (realUrlObj != null && !TextUtils.isEmpty(realUrlObj.toString())) {
				inObj = realUrlObj.toString();
			} else {
				inObj = null;
			}
		} else {
			inObj = url;
		}
		return inObj;
	}

	/**
	 * Appends the mapped params with ? or &, and handleUrl then collapses ?& into ?. Example: /s?
	 * with a=1 becomes /s?&a=1 and then /s?a=1.
	 */
	private String parseGetParam(String url, JSONObject jsonFun) throws Exception {
		StringBuffer requestUrl = new StringBuffer();
		requestUrl.append(url);
		if (jsonFun.containsKey("params")) {
			if (!url.contains("?")) {
				requestUrl.append("?");
			} else {
				requestUrl.append("&");
			}
			requestUrl.append(getMappingQuery(jsonFun.getJSONArray("params")));
		}
		return handleUrl(requestUrl.toString());
	}
	
	/**
	 * Marker that doFinished looks for in the response text to detect a network error and split
	 * the message around it.
	 */
	private static final String HUOLI_NET_ERROR = "huolierror:neterror";
	/**
	 * Runs doHttpImp on a TaskManager task and blocks the calling thread until the task sets done,
	 * then rethrows its exception unless the task was cancelled. Checking done in a loop means a
	 * notify that arrives before the wait is not lost. An interrupt ends the wait early, and
	 * execution continues.
	 */
	private void doHttpRequest(final JSONObject jsonFun)
			throws JSONException, Exception {
		final ParseLock parseLock = new ParseLock();
		TaskManager.getInstance().executeTask(new BaseTask() {

			@Override
			protected void onPreExecute() {

			}

			@Override
			protected Object doInBackground() {
				try {
					doHttpImp(jsonFun);
				} catch (Exception e) {
					synchronized (parseLock) {
						parseLock.e = e;
					}
				}
				synchronized (parseLock) {
					parseLock.done = true;
					try {
						parseLock.notifyAll();
					} catch (Exception e) {


					}
				}
				return null;
			}

			@Override
			protected void onPostExecute(Object o) {

			}
		});
		synchronized (parseLock) {
			try {
				while (!parseLock.done) {
					parseLock.wait();
				}
			} catch (InterruptedException e) {

			}
		}
		if (!isCancelled() && parseLock.e != null) {
			
			throw parseLock.e;
		}
	}
	
	/**
	 * Builds one request from a rule (url, HttpMethod, params, urlparams, bodytype, header,
	 * encryptType), optionally sleeps first, fetches the bytes, and passes them to doFinished. It
	 * sends nothing when the URL resolves empty or the method is neither Post nor Get.
	 */
	private void doHttpImp(JSONObject jsonFun) throws JSONException, Exception {
		HttpRequestBase request = null;
		parseInputRule(jsonFun);
		byte[] resultbyte = null;

		String request_log = "";

		String url = getStrInJobj(jsonFun, "url");
		String httpMethod = getStrInJobj(jsonFun, "HttpMethod");
		String waitDesc = getStrInJobj(jsonFun, "waitDesc");
		String encryptType = getStrInJobj(jsonFun, "encryptType");

		String htKey = null;

		url = parseUrl(url);

		if (!TextUtils.isEmpty(url)) {
			_baseUrl = url;
			// The delay is the largest of the rule's waitTime and any waitTime left in _result or
			// _query, and each of those two stored values is used up once read. Anything above one
			// second is capped to one, and -1 skips the sleep. Example: rule 0 and result 5 give a
			// one-second wait.
			int waitTime = TypeUtils.StringToInt(getStrInJobj(jsonFun,
					"waitTime"));
			String resultWaitStr = TypeUtils.StrFromObjMap(_result, "waitTime");
			if(!TextUtils.isEmpty(resultWaitStr)){
				_result.remove("waitTime");
				int temp = TypeUtils.StringToInt(resultWaitStr);
				if(temp>waitTime){
					waitTime = temp;
				}
			}
			String queryWaitStr = TypeUtils.StrFromObjMap(_query, "waitTime");
			if(!TextUtils.isEmpty(queryWaitStr)){
				_query.remove("waitTime");
				int temp = TypeUtils.StringToInt(queryWaitStr);
				if(temp>waitTime){
					waitTime = temp;
				}
			}
			if(waitTime != -1){
				if(waitTime > 1){
					waitTime = 1;
				}
			
				Debug.log("HttpTask", "====== THREAD WAITING BEFORE REQUEST...%ss ======", waitTime);
				Thread.sleep(waitTime*1000);
			}

			StringBuilder requestUrl = new StringBuilder();
			// For POST, urlparams are appended to the URL and params become the body, in an
			// encoding chosen by encryptType and bodytype.
			if ("Post".equalsIgnoreCase(httpMethod)) {
				requestUrl.append(url);
				if (jsonFun.containsKey("urlparams")) {
					if (!url.contains("?")) {
						requestUrl.append("?");
					}
					requestUrl.append(getMappingQuery(jsonFun
							.getJSONArray("urlparams")));
				}
				this._requestUrl = handleUrl(requestUrl.toString());

				HttpPost post = new HttpPost(this._requestUrl);

				List<NameValuePair> nameValuePairs = null;
				if (jsonFun.containsKey("params")) {
					// When encryptType selects the app mode, the params become a JSON object plus
					// a random 32-character resultKey, and RequestFactory builds the form list.
					// The same key goes to doFinished to decrypt the response.
					if(TextUtils.equals(encryptType, "huazhu_app")){
						JSONObject poostObject = getJsonParams(jsonFun
								.getJSONArray("params"));
						htKey = RequestFactory.RandomString(32);
						poostObject.put("resultKey", htKey);
						 /*
						   * 创建post链表<NameValuePair> 方式请求
						   */
						   List list =  RequestFactory.BuildList(this.context,poostObject,null);
						   UrlEncodedFormEntity entity = new UrlEncodedFormEntity(list, "UTF-8");
						   post.setEntity(entity);
						   this._postData = poostObject.toString();
					}else{
						String bodytype = getStrInJobj(jsonFun, "bodytype");
						// json sends the mapped params as a JSON object string in UTF-8.
						if (TextUtils.equals("json", bodytype)) {
							String paramstr = getJsonBodyEntry(jsonFun
									.getJSONArray("params"));
							this._postData = paramstr;
							post.setEntity(new StringEntity(paramstr, "UTF-8"));
						} else if (TextUtils.equals("text", bodytype)) {
							String paramstr = getMappingQuery(jsonFun
									.getJSONArray("params"));
							if(!TextUtils.isEmpty(paramstr)){
								if (paramstr.charAt(0) == '&') {
									paramstr = paramstr.substring(1);
								}
								this._postData = paramstr;
								post.setEntity(new StringEntity(paramstr));
							}
						} else if (TextUtils.equals("text/br", bodytype)) {
							String paramstr = getMappingQuery(jsonFun
									.getJSONArray("params"));
							if(!TextUtils.isEmpty(paramstr)){
								if (paramstr.charAt(0) == '&') {
									paramstr = paramstr.substring(1);
								}
								paramstr = paramstr.replace("&", "\n");
								this._postData = paramstr;
								post.setEntity(new StringEntity(paramstr));
							}
						} else {
							 /*
							   * 创建post链表<NameValuePair> 方式请求
							   */
							   nameValuePairs = getMappingPostQuery(jsonFun
									.getJSONArray("params"));
							// Default body: a URL-encoded form in bodyencoding, or UTF-8 when that
							// is unset.
							String bodyencoding = getStrInJobj(jsonFun, "bodyencoding");
							if (TextUtils.isEmpty(bodyencoding)) {
								bodyencoding = "UTF-8";
							}
							post.setEntity(new UrlEncodedFormEntity(nameValuePairs,
									bodyencoding));
						}
					}

				}
				request = post;
				// For form bodies, _postData is rebuilt unencoded from the pairs for the log.
				if (nameValuePairs != null) {
					List<Object> datas = new ArrayList<Object>();
					for (NameValuePair nv : nameValuePairs) {
						datas.add(String.format("%s=%s", nv.getName(),
								nv.getValue()));
					}
					this._postData = TextUtils.join("&", datas.toArray());
				}
				Debug.log("HttpTask", "====== 12306 POST ======");
				Debug.log("HttpTask", "%s\n%s", this._requestUrl,
						this._postData);
			} else if ("Get".equalsIgnoreCase(httpMethod)) {
				// GET puts the mapped params on the URL through parseGetParam.
				this._requestUrl = parseGetParam(url, jsonFun);
				request = new HttpGet(this._requestUrl);
				Debug.log("HttpTask", "====== 12306 GET ======");
				Debug.log("HttpTask", "%s", this._requestUrl);
			}
			// Any other HttpMethod leaves request null, so nothing is sent and only a log line is
			// written.
			if (request == null) {
				Debug.log("HttpTask", "%s，request = null", this._requestUrl);
			} else {
				// The app mode sends its own User-Agent built from the device's Android release,
				// manufacturer and build ID. Every other request sends a fixed desktop browser
				// User-Agent.
				if(TextUtils.equals(encryptType, "huazhu_app")){
					request.setHeader("Accept-Charset", "utf-8");
					Object[] param = {"HUAZHU", Build.VERSION.RELEASE,
				            Build.MANUFACTURER, Build.ID };
				    request.setHeader("User-Agent",
				            String.format("%s/%s (Linux; Android %s; Build/%s)",param));
				}else{
					request.setHeader("User-Agent",
							"Mozilla/5.0 (Macintosh; Intel Mac OS X 10_8_3) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/30.0.1599.101 Safari/537.36");
				}
								
				// Extra headers from the rule. A value starting with ^ names a variable and is
				// replaced when it resolves non-empty; otherwise the literal, caret included, is
				// sent. Empty names or values are skipped.
				if(jsonFun.containsKey("header")){
					JSONObject headerJson = getjobjInJobj(jsonFun, "header");
					if(headerJson!=null){
						Iterator<String> iterator = headerJson.keySet().iterator();
						while(iterator.hasNext()){
							String header = iterator.next();
							String value = headerJson.getString(header);
							if(TextUtils.isEmpty(header) || TextUtils.isEmpty(value)){
								continue;
							}
							if(value.startsWith("^")){
								String key = value.substring(1);
								Object valueObj = getInputInResponse(key, null, _result, _session.getSessionData());
								if(valueObj!=null && !TextUtils.isEmpty(valueObj.toString())){
									value = valueObj.toString();
								}
							}
							request.setHeader(header, value);
						}
					}
				}

				// The cookie store is told the current URL for the fetch and is reset to empty
				// once doFinished returns.
				PersistentCookieStore.getInstance(context, _type).setCurentRequestUrl(url);
				HttpFetcher hf = HttpFetcher.createInstance(
						context, _type);

				if (com.selvavik.hotel.data.Constants.DEBUG) {
					request_log = FileLoggerSource.createNetLog(request, this._postData);
				}

				// The whole response is read into bytes first, so the debug log and the rules can
				// each read it again.
				resultbyte = TypeUtils.convertInputStreamToBytes(hf.fetchStream(request));
				if (com.selvavik.hotel.data.Constants.DEBUG) {
					// 请求结果
					String result = TypeUtils.convertInputStreamToString(new ByteArrayInputStream(resultbyte));
					LogSourceFactory
							.createNetLogSource()
							.writeLog(
									request_log + "[" + TimeUtil.getNowYMDHMSString()
											+ "] " + "请求结果:" + result);
				}
				doFinished(jsonFun, resultbyte, htKey);
				PersistentCookieStore.getInstance(context, _type).setCurentRequestUrl("");
			}
		}
	}

	/**
	 * Turns the response bytes into results: decrypt if a key was used, detect the network-error
	 * marker, otherwise run the error rules and then the result rules on a fresh temp map. An
	 * optional loop wait follows.
	 */
	private void doFinished(JSONObject jsonFun, byte[] bytes, String htKey) throws JSONException, Exception {

		if (_result == null) {
			_result = new HashMap<String, Object>();
		}
		if(!TextUtils.isEmpty(htKey)){
			bytes = RequestFactory.decryptResultBytes(bytes, htKey);
		}
		
		
		
		String resultStr = TypeUtils.convertInputStreamToString(new ByteArrayInputStream(
				bytes));
		Debug.log("HttpTask", "return str:" + resultStr);
		// When the marker is present, the text before the marker and its colon becomes the failure
		// message, and the text after it goes to the error stack. A response no longer than the
		// marker and colon gets the app's bad-network message instead.
		if (!TextUtils.isEmpty(resultStr) && resultStr.contains(HUOLI_NET_ERROR)) {
			int index = resultStr.indexOf(HUOLI_NET_ERROR + ":");
			int PreLen = (HUOLI_NET_ERROR + ":").length();
			if (resultStr.length() > PreLen) {
				setResult(RESULT_FAIL, resultStr.substring(0, index));
				String detailMsg = resultStr.substring(index + PreLen);
				appendErrorStep(null, detailMsg);
			} else {
				setResult(RESULT_FAIL, InnmallApp.getInstance().getString(
						R.string.bad_network));
			}
		} else {
			JSONArray resultParseRules;
			boolean error = false;
			if (!_isUseWeb) {
				resultParseRules = getJarrInJobj(jsonFun, "result_parserules");
				// A named errorRule picks that entry from commRules; otherwise comm_error is used.
				String errorRuleName = getStrInJobj(jsonFun, "errorRule");
				JSONArray commonErrorRules;

				if(errorRuleName!= null){
					JSONObject commonRules = _configPool.getJSONObject("commRules");
					commonErrorRules = getJarrInJobj(commonRules, errorRuleName);
				}else{
					commonErrorRules = getJarrInJobj(
							_configPool.getJSONObject("commRules"), "comm_error");
				}
				
				// The error and result rules share a fresh temp map that holds the raw bytes as
				// _receiveData. Both read the same response, and temp values never carry over to
				// another request.
				Map<String, Object> temp = new HashMap<String, Object>();
				temp.put("_receiveData", bytes);
				// 输出检查错误
				if (commonErrorRules != null && commonErrorRules.size() > 0) {
					parseByRules(commonErrorRules, temp, _result);
				}
				// Only temp is scanned here. An Error key written by these rules still counts,
				// because parseByRules puts every output into temp as well as into result.
				for (Map.Entry<String, Object> obj : temp.entrySet()) {
					if (obj.getKey().contains("Error") && obj.getValue() != null
							&& !TextUtils.isEmpty(obj.getValue().toString())) {
						setResult(RESULT_FAIL, obj.getValue().toString());
						error = true;
						break;
					}
				}
				if(!error){
					if (resultParseRules != null && resultParseRules.size() > 0) {
						parseByRules(resultParseRules, temp, _result);
						for (Map.Entry<String, Object> obj : temp.entrySet()) {
							if (obj.getKey().contains("Error") && obj.getValue() != null
									&& !TextUtils.isEmpty(obj.getValue().toString())) {
								setResult(RESULT_FAIL, obj.getValue().toString());
								error = true;
								break;
							}
						}
						// A non-empty AlertMsg is removed from the result and shown as a long
						// toast posted through InnmallApp, so it appears once.
						if(!error && !silence){
							if(_result.containsKey("AlertMsg") && !TextUtils.isEmpty(_result.get("AlertMsg").toString())){
								final String msg = _result.get("AlertMsg").toString();
								_result.remove("AlertMsg");
								InnmallApp.getInstance().post(new Runnable() {
									
									@Override
									public void run() {
										MyToast.makeText(context, msg, MyToast.LENGTH_LONG).show();
									}
								});
							}
						}
					}
				}
			} else {
				_result.put("resultStr", resultStr);
			}

			// With loop set to 1, a positive waitTime in the result delays the return by that many
			// seconds. doHttpImp then uses that same waitTime, capped at one second, before the
			// next request.
			if(!error){
				int waitTime = TypeUtils.IntFromObjMap(_result, "waitTime");
				String loop = getStrInJobj(jsonFun, "loop");
				if (waitTime > 0 && !TextUtils.isEmpty(loop) && "1".equals(loop)) {
					Thread.sleep(waitTime * 1000);
					Debug.log("HttpTask", "====== THREAD WAITING AT LOOP...%ss ======", waitTime);
				}
			}
		}
	}

	/**
	 * Collects rule errors for the current action or function; doTask posts it and resets it.
	 */
	StringBuffer customErrorStack = new StringBuffer();

	/**
	 * Empty error text adds nothing. When a rule is given, its command prefixes the entry; for
	 * example a trim rule with no input adds trim ERROR:inValue == null followed by a newline.
	 */
	private void appendErrorStep(JSONObject jRule, String error) {
		if (!TextUtils.isEmpty(error)) {
			if (jRule != null) {
				customErrorStack.append(getStrInJobj(jRule, "command"));
			}
			customErrorStack.append(" ERROR:").append(error).append("\n");
		}
	}

	/**
	 * Shared with launched login and web screens through InnmallApp's object cache. The worker
	 * waits on it, then reads close to stop with RESULT_CLOSE, params to merge into the maps, and
	 * executeNext, where false ends the rules with RESULT_OK.
	 */
	public static class UILock {
		public boolean close;
		public HashMap<String, Object> params;
		public boolean executeNext = true;
	}
	
	/**
	 * One lock per task. close and params are reset after each read, so the next screen starts
	 * clean.
	 */
	UILock lock = new UILock();
	/**
	 * Set by cancelAndClear and read by working(), which then logs out and disables autologin.
	 */
	boolean cancelAndClear;
	
	/**
	 * Interprets rules in order. Each rule resolves in, runs its command, and writes out. It
	 * returns false when the code is no longer OK, the task is cancelled, login fails, or a rule
	 * marked result ok produces null. It returns true when all rules ran or a screen closed or
	 * ended the run early. Recursive commands share temp and result.
	 */
	private boolean parseByRules(JSONArray rules, final Map<String, Object> temp, final Map<String, Object> result) throws JSONException,
			Exception {
		for (int i = 0; i < rules.size(); i++) {
			if(_resultCode != RESULT_OK){
				return false;
			}
			if(isCancelled()){
				return false;
			}
			JSONObject jRule = rules.getJSONObject(i);
			if (jRule != null) {
				final String command = getStrInJobj(jRule, "command");
				String outK = getStrInJobj(jRule, "out");
				Object inK = getObjInJobj(jRule, "in");
				String resultFlag = getStrInJobj(jRule, "result");
				Object outValue = null;
				// The input is resolved before any needlogin step, so a login triggered by this
				// rule cannot change the value this rule uses.
				final Object inValue = getInputInResponse(inK, temp, result, _session.getSessionData());
				
				// A rule marked needlogin first makes sure that login type is active, running
				// LoginHelper on this thread. context must be an Activity, because it is cast to
				// one here.
				String needlogin = getStrInJobj(jRule, "needlogin");
				if("true".equalsIgnoreCase(needlogin)){//处理需要登录才继续下去的
					HashMap<String, Object> loginParam = new HashMap<String, Object>(1);
					
					String logintype = getStrInJobj(jRule, "logintype");
					if(TextUtils.isEmpty(logintype)){
						appendErrorStep(jRule, "needlogin没设置logintype");
						setResult(RESULT_FAIL, "");
					}
					loginParam.putAll(_query);
					loginParam.put("logintype", logintype);
					LoginHelper loginHelper = new LoginHelper((Activity) context, _type, loginParam,true, this);
					if(!loginHelper.isLogin(logintype)){
						LoginHelper.HttpTaskLoginBuck buck = new LoginHelper.HttpTaskLoginBuck();
						if(!silence && !neverShowDialog && (getDialog() == null || !getDialog().isShowing())){
							updateCustomMessage("正在努力登录...");
						}
						loginHelper.login(this, silence, buck);
						if(isCancelled()){
							setResult(RESULT_FAIL, "");
							return false;
						}
						// Login success is judged by the logintype that LoginHelper reports in
						// buck. RESULT_CLOSE from it is passed through; any other failure reads as
						// login failure.
						if(!loginHelper.isLogin(buck.logintype)){
							if(buck.resultCode==RESULT_CLOSE){
								setResult(RESULT_CLOSE, "");
							}else{
								setResult(RESULT_FAIL, "登录失败~");
							}
							return false;
						}
					}
				}
				
				// A rule without a command is an HTTP request. The step counter records how far
				// the current function got, for ErrorPost.
				if (TextUtils.isEmpty(command)) {
					_functionStep++;
					doHttpRequest(jRule);
					continue;
				} else if (TextUtils.equals(command, "execute")) {

					// A progress message is shown unless nowaitdesc is true or the task is silent.
					// An empty waitDesc falls back to the standard text only when no dialog is
					// showing.
					String waitDesc = getStrInJobj(jRule, "waitDesc");
					String nowaitdesc = getStrInJobj(jRule, "nowaitdesc");
					if(com.selvavik.hotel.data.Constants.DEBUG && TextUtils.equals(_action, "www_getvcode")){
						nowaitdesc = "true";
					}
					if(TextUtils.isEmpty(waitDesc) && (getDialog() == null
							|| !getDialog().isShowing() ) ){
						waitDesc = InnmallApp.getInstance().getString(
								R.string.wait_content);
					}
					if (!TextUtils.equals(nowaitdesc, "true") && !TextUtils.isEmpty(waitDesc) && !silence && !neverShowDialog) {
						updateCustomMessage(waitDesc);
					}

					// In autologin mode no screen is ever shown.
					if(mode != MODE_AUTOLOGIN){
						String ui = getStrInJobj(jRule, "ui");
						final String local_ui = getStrInJobj(jRule, "local_ui");
						final JSONObject setJson = getjobjInJobj(_configPool, "settings");
						JSONObject input_fields = getjobjInJobj(setJson, "input_fields");
						if(!TextUtils.isEmpty(ui) || !TextUtils.isEmpty(local_ui)){
							boolean launched = false;
							// With local_ui, a loginwithui action and both credentials already in
							// _query, a native login form is launched. Otherwise, a ui entry of
							// type web in settings.input_fields opens its resolved link in a
							// WebView.
							if(!TextUtils.isEmpty(local_ui) && TextUtils.equals(_action, "loginwithui")&&
									!TextUtils.isEmpty(Util.getStrInMap(_query, "username"))
									&& !TextUtils.isEmpty(Util.getStrInMap(_query, "passwd")) ){
								launched = true;
								InnmallApp.getInstance().post(new Runnable() {
									
									@Override
									public void run() {
										InnmallApp.getInstance().setObjCache(lock, BaseFormActivity.class);
										HotelLoginActivity.launch(context, _type, _query, local_ui);
									}
								});
							}else{
								if(input_fields != null && input_fields.containsKey(ui)){
									JSONObject uiJson = getjobjInJobj(input_fields, ui);
									String type = uiJson.getString("type");
									String url = getStrInJobj(uiJson, "link");
									if(TextUtils.equals("web", type) && !TextUtils.isEmpty(url)){
										parseInputRule(uiJson);
										if(!TextUtils.isEmpty(url) && url.startsWith("_")){
											Object realUrlObj = getInputInResponse(url, temp, _result, _session.getSessionData());
											if(realUrlObj != null && !TextUtils.isEmpty(realUrlObj.toString())){
												url = realUrlObj.toString();
											}else{
												url = "";
											}
										}
										url = parseGetParam(url, uiJson);
										final String requestUrl = url;
										if(!TextUtils.isEmpty(requestUrl)){
											launched = true;
											InnmallApp.getInstance().post(new Runnable() {
												
												@Override
												public void run() {
													InnmallApp.getInstance().setObjCache(lock, WebViewActivity.class);
													WebViewActivity.launch(context, requestUrl, null, _query,_type,0);
												}
											});
										}
									}
								}
							}
							// The dialog is hidden while the lock is held, and the thread waits
							// only if a screen was launched. If nothing was launched, the lock's
							// current fields are read as they are.
							synchronized (lock) {
								tempDismissDialog();
								if (launched) {
									lock.wait();
								}
							}
							if (lock.close) {
								lock.close =false;
								setResult(RESULT_CLOSE, "");
								return true;
							}
							// Values from the screen go into both _query and _result, so later
							// requests and the caller can both see them.
							if (lock.params != null) {
								_query.putAll(lock.params);
								_result.putAll(lock.params);
								lock.params = null;
							}
							tempShowDialog();
							if(!lock.executeNext){
								setResult(RESULT_OK, "");
								return true;
							}
						}
					}

					// execute then runs the named function and resets the step counter, so HTTP
					// steps are counted per function. In autologin mode, a rule with autologin
					// false fails before that.
					String functionTobeExecute = getStrInJobj(jRule, "function");
					String autologin = getStrInJobj(jRule, "autologin");
					if(mode == MODE_AUTOLOGIN && TextUtils.equals(autologin, "false")){
						setResult(RESULT_FAIL, "登录失败~");
						return false;
					}
					if(!TextUtils.isEmpty(functionTobeExecute)){
						_currentFunction = functionTobeExecute;
						_functionStep = 0;
						doFunction(functionTobeExecute);
					}
					continue;
				} else if(TextUtils.equals("web", command)){
					String url = getStrInJobj(jRule, "url");
					parseInputRule(jRule);
					if(!TextUtils.isEmpty(url) && url.startsWith("_")){
						Object realUrlObj = getInputInResponse(url, temp, _result, _session.getSessionData());
						if(realUrlObj != null && !TextUtils.isEmpty(realUrlObj.toString())){
							url = realUrlObj.toString();
						}else{
							url = "";
						}
					}
					url = parseGetParam(url, jRule);
					final String requestUrl = url;
					if(!TextUtils.isEmpty(requestUrl)){
						JSONArray controlArray = getJarrInJobj(jRule, "control");
						final ArrayList<WebViewActivity.WebController> mWebControllers = parseWebControl(controlArray);
						InnmallApp.getInstance().setObjCache(lock, WebViewActivity.class);
						InnmallApp.getInstance().post(new Runnable() {
							
							@Override
							public void run() {
								WebViewActivity.launch(context, requestUrl, mWebControllers, _query,_type,0);
							}
						});
						synchronized (lock) {
							lock.wait();
						}
						if (lock.close) {
							lock.close =false;
							setResult(RESULT_CLOSE, "");
							return true;
						}
						if (lock.params != null) {
							_query.putAll(lock.params);
							lock.params = null;
						}
					}
				} else if ("var_to_var".equals(command)) {

					outValue = inValue;
				} else if ("stream_to_json".equals(command)) {
					if (inValue != null && inValue instanceof byte[]) {

						String jstring = byte2string((byte[]) inValue);
						try {
							outValue = JSON.parseObject(jstring);
						} catch (JSONException e1) {

							outValue = JSON.parseArray(jstring);
						}
					}else{
						appendErrorStep(jRule, "inValue == null || inValue not instanceof byte[]");
					}					
				} else if ("json_get_array".equals(command)) {
					if (inValue != null && inValue instanceof JSONObject) {
						JSONObject jObj = (JSONObject) inValue;
						String item = getStrInJobj(jRule, "item");
						JSONArray jArr = getJarrInJobj(jObj, item);
						outValue = jArr;
					}else{
						appendErrorStep(jRule, inValue == null ? "inValue == null" : "inValue : " + inValue.getClass());
					}
				}else if ("array_get_subItemArray".equals(command)) {//arr里找到有item，就提取出来
					if (inValue != null && inValue instanceof JSONArray) {
						JSONArray jArray = (JSONArray) inValue;
						String item = getStrInJobj(jRule, "item");
						JSONArray outArray = new JSONArray();
						int outi = 0;
						for (int itl = 0; itl < jArray.size(); itl++) {
							JSONObject obj = getJobjInJarr(jArray, itl);
							if(obj != null && obj.containsKey(item)){
								outArray.add(outi, obj.get(item));
								outi++;
							}
						}
						outValue = outArray;
					}else{
						appendErrorStep(jRule, inValue == null ? "inValue == null" : "inValue : " + inValue.getClass());
					}
				}else if ("array_item_sum".equals(command)) {
					int outi;
					if (inValue != null && inValue instanceof JSONArray) {
						JSONArray jArray = (JSONArray) inValue;
						outi = 0;
						for (int itl = 0; itl < jArray.size(); itl++) {
							Object obj = getObjInJarr(jArray, itl);
							if(obj != null){
								outi += Integer.parseInt(obj.toString());
							}
						}
						outValue = String.valueOf(outi);
					}else if (inValue != null && inValue instanceof List) {
						List list = (List) inValue;
						outi = 0;
						for (int itl = 0; itl < list.size(); itl++) {
							Object obj = list.get(itl);
							if(obj != null){
								outi += Integer.parseInt(obj.toString());
							}
						}
						outValue = String.valueOf(outi);
					}else{
						appendErrorStep(jRule, inValue == null ? "inValue == null" : "inValue : " + inValue.getClass());
					}
				} else if ("random".equals(command)) { 
					String frm = getStrInJobj(jRule, "fmt");
					String length = getStrInJobj(jRule, "length");
					if(!TextUtils.isEmpty(frm) && !TextUtils.isEmpty(length)){
						int l = Integer.valueOf(length);
						long v = (long)(Math.random()*Math.pow(10, l-1)+Math.pow(10, l-1));
						if(TextUtils.equals(frm, "float")){
							outValue = "0."+v;
						}else{
							outValue = String.valueOf(v);
						}
					}
				} else if ("trim".equals(command)) { 
					if(inValue != null){
						String inString = inValue.toString();
						outValue = inString.trim();
					}else{
						appendErrorStep(jRule, inValue == null ? "inValue == null" : "inValue : " + inValue.getClass());
					}
				} else if ("trimall".equals(command)) {
					if(inValue != null){
						String inString = inValue.toString();
						outValue = inString.replaceAll(" ", "").replace("\r\n", "").replace("\n", "").replace("\r", "").replace("&nbsp;", "");
					}else{
						appendErrorStep(jRule, inValue == null ? "inValue == null" : "inValue : " + inValue.getClass());
					}
				} else if ("stream_to_html".equals(command)) {
					if (inValue != null && inValue instanceof byte[]) {
						String inStr = byte2string((byte[]) inValue);
						
						if(inStr.contains("html")){
							String xpath;
							String axpath = getStrInJobj(jRule, "axpath");
							if(TextUtils.isEmpty(axpath)){
								xpath = getStrInJobj(jRule, "xpath");
							}else{
								xpath = axpath;
							}
							if(TextUtils.isEmpty(axpath) && TextUtils.isEmpty(xpath)){
								throw new Exception("缺少axpath或xpath");
							}

							xpath = handleXPathString(xpath);

							// type defaults to text. Array types collect every match as text, as
							// an element, or wrapped in a map under _item when dictionary is in
							// the type. form collects input name/value pairs. Any other type uses
							// the first match only.
							String type = getStrInJobj(jRule, "type");
							if (type == null) {
								type = "text";
							}

							String exclude = getStrInJobj(jRule, "exclude");

							Object[] eles = null;
							try {

								HtmlCleaner hc = new HtmlCleaner();
								TagNode tn = hc.clean(inStr);
								eles = tn.evaluateXPath(xpath);
							} catch (Exception e) {
								Debug.log("HttpTask", "====== STREAM TO HTML[ERROR]======\nxpath:%s", xpath);
							}

							if (eles != null && eles.length > 0) {
								
								if (type.contains("array")) {
									List<Object> outArr = new ArrayList<Object>();
									for (Object o : eles) {
										TagNode element = (TagNode) o;
										if (element != null) {
											Map<String, Object> outMap = null;
											if (type.contains("dictionary")) {
												outMap = new HashMap<String, Object>();
											}
											Object o1 = null;
											if (type.contains("text")) {
												o1 = element.getText().toString();
											} else if (type.contains("element")) {
												o1 = element;
											}
											if (outMap != null) {
												outMap.put("_item", o1);
												outArr.add(outMap);
											} else if (o1 != null) {
												outArr.add(o1);
											}
										}
									}
									outValue = outArr;
								}else if(type.contains("form")){
									Map<String, Object> outMap = new HashMap<String, Object>();
									int fi = 0;
									List<String> excludeNames = new ArrayList<String>();
									if(!TextUtils.isEmpty(exclude)){
										excludeNames = TypeUtils.arrayToArrayList(exclude.split(","));
									}
									for (Object o : eles) {
										TagNode element = (TagNode) o;
										if (element != null) {
											if("input".equals(element.getName())){
												Map<String, String> attrs = element.getAttributes();
												String name = attrs.get("name");
												String value = attrs.get("value");
												if(TextUtils.isEmpty(name) || excludeNames.contains(name)){
													continue;
												}
												if(outMap.containsKey(name)){
													name = name+"innmall_A_"+fi;
												}
												outMap.put(name, value);
												Debug.log("HttpTask", "====== FORM ======");
												Debug.log("HttpTask", "%s\n%s\n", name,
														value == null ? "" : value.toString());
											}
										}
										fi++;
									}
									outValue = outMap;
								}else {
									// An XPath result may be plain text rather than a node; that
									// case is output as a string.
									Object obj = eles[0];
									if (obj != null && obj instanceof TagNode) {
										
										TagNode element = (TagNode) eles[0];
										Map<String, Object> outMap = null;
										if (type.contains("dictionary")) {
											outMap = new HashMap<String, Object>();
										}
										Object o1 = null;
										if (type.contains("text")) {
											o1 = element.getText().toString();
										} else if (type.contains("element")) {
											o1 = element;
										}
										if (outMap != null) {
											outMap.put("_item", o1);
											outValue = outMap;
										} else if (o1 != null) {
											outValue = o1;
										}
									}else if(obj != null && obj instanceof CharSequence){
										outValue = obj.toString();
									}
								}
							} else {
								outValue = null;
							}
						}else{
							outValue = null;
						}
					}else{
						appendErrorStep(jRule, inValue == null ? "inValue == null" : "inValue : " + inValue.getClass());
					}

				} else if ("html_to_var".equals(command)) {
					if (inValue != null && inValue instanceof TagNode) {
						TagNode node = (TagNode) inValue;
						String path = getStrInJobj(jRule, "path");
						String type = getStrInJobj(jRule, "type");
						
						List<Object> matches = getValueForElement(node, path);
						if (matches != null && matches.size() > 0) {
							if(matches.size() > 0){
								if(!TextUtils.isEmpty(type)&&type.contains("array")){
									outValue = matches;
								}else{
									outValue = matches.get(0);
								}
							}
						} else {
							outValue = null;
						}
						if (!TextUtils.isEmpty(path) && outValue != null) {

							Debug.log("HttpTask", "====== HTML ELEMENT ======");
							Debug.log("HttpTask", "%s\n%s\n", path,
									outValue.toString());

						}
					}else{
						appendErrorStep(jRule, inValue == null ? "inValue == null" : "inValue : " + inValue.getClass());
					}

				} else if ("json_get_string".equals(command)) {
					if (inValue != null && inValue instanceof JSONObject) {
						String itemN = getStrInJobj(jRule, "item");
						JSONObject jobj = (JSONObject) inValue;
						Object obj = getObjInJobj(jobj, itemN);
						if (obj != null) {
							outValue = obj.toString();
						}
						if (!TextUtils.isEmpty(itemN) && jobj != null) {
							Debug.log("HttpTask", "====== JSON ======\n" + itemN);
						}
					}else{
						appendErrorStep(jRule, inValue == null ? "inValue == null" : "inValue : " + inValue.getClass());
					}	
				} else if ("json_to_string".equals(command)) {
						if(inValue != null){
							outValue = inValue.toString();
						}
				} else if ("json_get_bool".equals(command)) {
					if (inValue != null && inValue instanceof JSONObject) {
						String itemN = getStrInJobj(jRule, "item");

						JSONObject jobj = (JSONObject) inValue;

						Object ov = getObjInJobj(jobj, itemN);
						if (ov instanceof Boolean) {
							if ((Boolean) ov) {
								outValue = "1";
							} else {
								outValue = "0";
							}
						}
					}else{
						appendErrorStep(jRule, inValue == null ? "inValue == null" : "inValue : " + inValue.getClass());
					}	
				} else if ("string_to_json".equals(command)) {
					if (inValue != null && inValue instanceof String) {
						String inString = String.valueOf(inValue);
						try {
							outValue = JSON.parseObject(inString);
						} catch (JSONException e1) {
							outValue = JSON.parseArray(inString);
						}
					}else{
						appendErrorStep(jRule, inValue == null ? "inValue == null" : "inValue : " + inValue.getClass());
					}	
				} else if ("json_get_subjson".equals(command)) {
					if (inValue != null && inValue instanceof JSONObject) {

						String key = getStrInJobj(jRule, "item");
						JSONObject jobj = (JSONObject) inValue;
						outValue = getjobjInJobj(jobj, key);
						if(outValue==null){
							outValue = getJarrInJobj(jobj, key);
						}
					}else{
						appendErrorStep(jRule, inValue == null ? "inValue == null" : "inValue : " + inValue.getClass());
					}
				} else if ("string_replace".equals(command)) {
					if(inValue != null){
						String oldS = getStrInJobj(jRule, "old");
						String newK = getStrInJobj(jRule, "new");
						Object newS = getInputInResponse(newK, temp, result, _session.getSessionData());
						String inString = inValue.toString();
						if(!TextUtils.isEmpty(inString) && !TextUtils.isEmpty(oldS) && newS!=null && newS instanceof String){
							outValue = inString.replace(oldS, newS.toString());
						}else{
							outValue = inString;
							if(newS==null){
								appendErrorStep(jRule, "new == null");
							}
						}
					}else{
						appendErrorStep(jRule, inValue == null ? "inValue == null" : "inValue : " + inValue.getClass());
					}
				} else if ("string_to_array".equals(command)) {
					if (inValue != null && inValue instanceof String) {
						String split = getStrInJobj(jRule, "split");
						String inString = String.valueOf(inValue);
						if(!TextUtils.isEmpty(inString) && !TextUtils.isEmpty(split)){
							String[] inStringArray;
							if(inString.contains(split)){
								split = handleEscapeString(split);
								inStringArray = inString.split(split);
							}else{
								inStringArray = new String[1];
								inStringArray[0]=inString;
							}
							List<String> inStringCollection = new ArrayList<String>(inStringArray.length);
							for (String s : inStringArray) {
								inStringCollection.add(s);
							}
							outValue = inStringCollection;
						}else{
							outValue = inString;
						}
					}else{
						appendErrorStep(jRule, inValue == null ? "inValue == null" : "inValue : " + inValue.getClass());
					}
				} else if ("array_item_to_dictionary".equals(command)) {
					if (inValue != null && inValue instanceof List) {
						List<?> inArray = (List<?>) inValue;
						List<Object> newArray = new ArrayList<Object>(inArray.size());
						for (int m = 0; m < inArray.size(); m++) {
							Map<String, Object> newMap = new HashMap<String, Object>();
							newMap.put("_item", inArray.get(m));
							newArray.add(newMap);
						}
						outK = String.valueOf(inK);
						outValue = newArray;
					}

				}  else if ("regular_text".equals(command)
						|| "regular_multiple_text".equals(command)) {
					if (inValue != null && inValue instanceof String) {
						String inString = String.valueOf(inValue);
						String regular = getStrInJobj(jRule, "regular");
						String group = getStrInJobj(jRule, "group");
						if(TextUtils.isEmpty(group)){
							outValue = Utils.findMatch(inString, regular);
						}else{
							outValue = Utils.findMatch(inString, regular,
									Integer.parseInt(group));
						}
					}else{
						appendErrorStep(jRule, inValue == null ? "inValue == null" : "inValue : " + inValue.getClass());
					}
				} else if ("regular_array".equals(command)) {
					if (inValue != null && inValue instanceof String) {
						String inString = String.valueOf(inValue);
						String regular = getStrInJobj(jRule, "regular");
						outValue = Utils.findMatches(inString, regular);
					}

				} else if ("array_get_item".equals(command)) {
					if (inValue != null && inValue instanceof List) {
						String position = getStrInJobj(jRule, "position");
						String type = getStrInJobj(jRule, "type");
						if(TextUtils.isEmpty(type)){
							outValue = ((List<?>) inValue).get(Integer
									.parseInt(position));
						}else if(TextUtils.equals("text", type)){
							outValue = ((List<?>) inValue).get(Integer
									.parseInt(position)).toString();
						}
					}else{
						appendErrorStep(jRule, inValue == null ? "inValue == null" : "inValue : " + inValue.getClass());
					}
				} else if ("regular_text_replace".equals(command)) {
					if (inValue != null && inValue instanceof String) {
						String inString = String.valueOf(inValue);
						String regular = getStrInJobj(jRule, "regular");
						String newString = getStrInJobj(jRule, "new");
						String match;
						String group = getStrInJobj(jRule, "group");
						if(TextUtils.isEmpty(group)){
							match = Utils.findMatch(inString, regular);
						}else{
							match = Utils.findMatch(inString, regular, Integer.parseInt(group));
						}
						if (!TextUtils.isEmpty(match)) {
							if (!TextUtils.isEmpty(newString)) {
								outValue = inString.replace(match, newString);
							} else {
								outValue = inString.replace(match, "");
							}
						} else {
							outValue = inString;
						}
					}
				} else if ("stream_to_string".equals(command)) {
					if (inValue != null && inValue instanceof byte[]) {

						outValue = byte2string((byte[]) inValue);
					}
				} else if ("stream_gbk_to_utf8".equals(command)) {
					if (inValue != null && inValue instanceof byte[]) {
						String gbkStr = EncodingUtils.getString(
								(byte[]) inValue, "gbk");
						outValue = gbkStr.getBytes("utf8");
					}
				} else if ("array_to_string".equals(command)) {

					if (inValue != null && inValue instanceof JSONArray) {
						JSONArray inJArr = (JSONArray) inValue;

						String join = getStrInJobj(jRule, "join");
						if(join == null){
							join = "";
						}
						if (inJArr.size() > 0 && join != null) {
							List<Object> tempArr = new ArrayList<Object>();
							for(int m=0;m<inJArr.size();m++){
								String strKey = inJArr.getString(m);
								Object strValue = getInputInResponse(strKey, temp, result, _session.getSessionData());
								if(strValue != null){
									tempArr.add(strValue.toString());
								}
							}
							outValue = TextUtils.join(join, tempArr.toArray());
						}
					}else{
						appendErrorStep(jRule, inValue == null ? "inValue == null" : "inValue : " + inValue.getClass());
					}
				} else if ("if".equals(command)) {

					JSONArray conditions = getJarrInJobj(jRule, "if");
					String inVar1 = getStrInJarr(conditions, 0);

					String compare = getStrInJarr(conditions, 1);

					String inVar2 = getStrInJarr(conditions, 2);
					String type = getStrInJarr(conditions, 3);
					boolean isConstant1 = isConstant(inVar1);
					boolean isConstant2 = isConstant(inVar2);
					Object inObj1 = getInputInResponse(inVar1, temp, result, _session.getSessionData());
					Object inObj2 = getInputInResponse(inVar2, temp, result, _session.getSessionData());
					boolean isMatch = false;
					int compareCondition = 0;
					if (compare.equals("=") || compare.equals("==")) {
						compareCondition = 0;
					} else if (compare.equals(">")) {
						compareCondition = 1;
					} else if (compare.equals("<")) {
						compareCondition = -1;
					}

					if (conditions.size() < 3) {
						isMatch = false;
					} else if (inObj1 == null && inObj2 == null) {
						if (compareCondition == 0) {
							isMatch = true;
						} else {
							isMatch = false;
						}
					} else {
						if (type == null || type.equals("string")) {
							if (inObj1 != null && inObj2 != null) {
								String inStr1 = inObj1.toString();
								String inStr2 = inObj2.toString();

								int compareResult = Integer.signum(inStr1.compareTo(inStr2));
								if (compareResult == compareCondition) {
									isMatch = true;
								}
							}

						} else if (type.equals("length") || type.equals("count")) {
							int count1 = getCount(inObj1, isConstant1);
							int count2 = getCount(inObj2, isConstant2);

							int compareResult;
							if (count1 == count2) {
								compareResult = 0;
							} else if (count1 > count2) {
								compareResult = 1;
							} else {
								compareResult = -1;
							}
							if (compareCondition == compareResult) {
								isMatch = true;
							}

						} else if (type.equals("float") || type.equals("int")) {
							if (inObj1 != null && inObj2 != null) {
								Double num1 = Double.parseDouble(inObj1
										.toString());
								Double num2 = Double.parseDouble(inObj2
										.toString());
								int compareResult = num1.doubleValue() == num2.doubleValue() ? 0 : num1 > num2 ? 1
										: -1;
								if (compareCondition == compareResult) {
									isMatch = true;
								}
							}
						}
					}
					if (isMatch) {
						JSONArray if_rules = getJarrInJobj(jRule, "rules");
						if (if_rules != null && if_rules.size() > 0) {
							parseByRules(if_rules, temp, result);
						}
					} else {
						JSONArray else_rules = getJarrInJobj(jRule,
								"else_rules");
						if (else_rules != null && else_rules.size() > 0) {
							parseByRules(else_rules, temp, result);
						}
					}
					// if produces no output of its own; only its nested rules write values.
					outK = null;
					outValue = null;

				} else if ("switch".equals(command)) {
					JSONArray caseArray = getJarrInJobj(jRule, "case");
					JSONArray ruleArray = getJarrInJobj(jRule, "rules");
					JSONArray defaultRule = getJarrInJobj(jRule, "default_rules");
					String fix_case = getStrInJobj(jRule, "fix_case");
					if (caseArray != null && ruleArray != null
							&& caseArray.size() == ruleArray.size()) {
						int findIndex = -1;
						int fixIndex = -1;
						for (int switchP = 0; switchP < caseArray.size(); switchP++) {
							String key = getStrInJarr(caseArray, switchP);
							if(TextUtils.equals(key, fix_case)){
								fixIndex = switchP;
							}
							Object o1 = getInputInResponse(key, temp, result, _session.getSessionData());
							if(o1!=null && inValue!=null && TextUtils.equals(inValue.toString(), o1.toString())){
								findIndex = switchP;
								break;
							}

						}
						if(findIndex>-1){
							JSONArray ruleJson = ruleArray.getJSONArray(findIndex);
							if (ruleJson != null ) {
								parseByRules(ruleJson, temp, result);
							}
						}else if( fixIndex>-1){
							JSONArray ruleJson = ruleArray.getJSONArray(fixIndex);
							if (ruleJson != null ) {
								parseByRules(ruleJson, temp, result);
							}
						}else if(defaultRule!=null && defaultRule.size()>0){
							parseByRules(defaultRule, temp, result);
						}
					}else{
						appendErrorStep(jRule, "switch配置文件格式不正确");
					}
					outK = null;
					outValue = null;

				} else if ("array_loop_parse".equals(command)) {
					if (inValue != null && ( inValue instanceof List || inValue instanceof JSONArray)) {
						List<?> inArray = null;
						if(inValue instanceof List){
							inArray = (List<?>) inValue;
						}else if(inValue instanceof JSONArray){
							JSONArray jsonArray = (JSONArray) inValue;
							inArray = new ArrayList<Object>(jsonArray.size());
							for(int arrayi=0;arrayi<jsonArray.size();arrayi++){
								((ArrayList<Object>) inArray).add(jsonArray.get(arrayi));
							}
						}

						JSONArray subRules = getJarrInJobj(jRule, "rules");
						for (int m = 0; m < inArray.size(); m++) {
							Object inChild = inArray.get(m);
							if (inChild != null) {
								temp.put("_item", inChild);
								parseByRules(subRules, temp, result);
							}
						}
					}else{
						appendErrorStep(jRule, inValue == null ? "inValue == null" : "inValue : " + inValue.getClass());
					}
				} else if ("include".equals(command)) {
					String name = getStrInJobj(jRule, "name");
					JSONObject commonRules = _configPool
							.getJSONObject("commRules");
					JSONArray includeRules = getJarrInJobj(commonRules, name);
					if (includeRules != null && includeRules.size()>0) {
						parseByRules(includeRules, temp, result);
					}
				} else if (TextUtils.equals(command, "intdate2date")) {
					String inString = String.valueOf(inValue);
					String format = getStrInJobj(jRule, "format");
					if (!TextUtils.isEmpty(inString) && !TextUtils.isEmpty(format)) {
						long time = Long.valueOf(inString).longValue();
						Date date = new Date();
						date.setTime(time);
						outValue = new SimpleDateFormat(format).format(date);
					}
				} else if ("webfunc".equals(command)) {
					if (inValue != null){
						String inString = inValue.toString();
						Debug.log("HttpTask", "====== webfunc post str:=====" + inString);

						String func = getStrInJobj(jRule, "func");
						
						final String url = BaseProtocol.buildUrl("/webfunc/v1/")
								+ func;

						Response res = null;
						try {
							res = Caller.getInstance().post(url,
									inString, true);
						} catch (Exception e) {
							appendErrorStep(jRule, Util.linkString("webFunc:",func,"error:",e.toString()));
						}
						if (res != null) {
							outValue = Caller.decryptHttpRes(res.asString());
							Debug.log("HttpTask",
									"====== webfunc return str:=====" + outValue);
						}
					}else{
						Debug.error("HttpTask", "webfunc inValue==null");
						appendErrorStep(jRule, inValue == null ? "inValue == null" : "inValue : " + inValue.getClass());
					}
				} else if ("timestamp".equals(command)) {
					outValue = String.valueOf(System.currentTimeMillis());
				} else if ("json_append".equals(command)) {
					if(inValue instanceof JSONObject){
						String key_key = getStrInJobj(jRule, "key");
						String value_key = getStrInJobj(jRule, "value");
						
						
						Object key =  getInputInResponse(key_key, temp, result,
								_session.getSessionData());
						Object value =  getInputInResponse(value_key, temp, result,
								_session.getSessionData());
						if(key!=null && value!=null){
							((JSONObject)inValue).put(key.toString(), value);
						}
					}else{
						appendErrorStep(jRule, inValue == null ? "inValue == null" : "inValue : " + inValue.getClass());
					}
				} else if ("string_get_substring".equals(command)) {
					if(inValue != null){
						String in = inValue.toString();
						String startKey = getStrInJobj(jRule, "start");
						String endKey = getStrInJobj(jRule, "end");
						if(!TextUtils.isEmpty(in)){
							int start = 0;
							int end = in.length();
							Object startobj = getInputInResponse(startKey, temp, result,
									_session.getSessionData());
							Object endobj =  getInputInResponse(endKey, temp, result,
									_session.getSessionData());
							if(startobj!=null){
								start = Integer.parseInt(startobj.toString());
								if(start<0){
									start = start+in.length();
								}
							}
							if(endobj!=null){
								end = Integer.parseInt(endobj.toString());
								if(end<0){
									end = end+in.length();
								}
							}
							
							outValue = in.substring(start, end);
						}
					}else{
						appendErrorStep(jRule, inValue == null ? "inValue == null" : "inValue : " + inValue.getClass());
					}
				}else if("calculator".equals(command)){
					if(inValue instanceof JSONArray){
						JSONArray inArray = (JSONArray)inValue;
						if(inArray==null||inArray.size()<3){
							throw new Exception("in参数错误");
						}
						String out_type = getStrInJobj(jRule, "out_type");
						
						StringBuffer sb = new StringBuffer();
						for(int ci=0;ci<inArray.size();ci++){
							String numstr = inArray.getString(ci);
							Object v = getInputInResponse(numstr, temp, result, _session.getSessionData());
							if(v==null){
								throw new Exception("in参数错误:"+numstr+"为空");
							}
							sb.append(v);
						}
						double res = Caculate.computeExpr(sb.toString());
						if(TextUtils.equals("int", out_type)){
							outValue = String.valueOf((int)res);
						}else{
							outValue = String.valueOf(res);
						}
					}
				}else if(TextUtils.equals("transcoding", command)){
					String method = getStrInJobj(jRule, "method");
					if(inValue != null){
						if(TextUtils.equals(method, "urlencode")){
							outValue = URLEncoder.encode(inValue.toString(), "UTF-8");
						}else if(TextUtils.equals(method, "urldecode")){
							outValue = URLDecoder.decode(inValue.toString(), "UTF-8");
						}else if(TextUtils.equals(method, "base64encode")){
							if(inValue instanceof byte[]){
								outValue = new String(Base64Coder.encode((byte[])inValue));
							}else{
								outValue = Base64Coder.encodeString(inValue.toString());
							}
						}else if(TextUtils.equals(method, "base64decode")){
							outValue = Base64Coder.decodeString(inValue.toString());
						}else{
							outValue = inValue;
						}
					}else{
						appendErrorStep(jRule, inValue == null ? "inValue == null" : "inValue : " + inValue.getClass());
					}
				} else if(TextUtils.equals("add_cookie", command)){
					String key = getStrInJobj(jRule, "key");
					String value = getStrInJobj(jRule, "value");
					String domain = getStrInJobj(jRule, "domain");
					if(TextUtils.isEmpty(domain)){
						domain = _baseUrl;
					}
					domain = Utils.getDomainName(domain);
					if(!TextUtils.isEmpty(domain) && !TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)){
						Object v = getInputInResponse(value, temp, result, _session.getSessionData());
						if(v==null){appendErrorStep(jRule, Util.linkString("add_cookie失败: value值为空"));continue;}
						value = v.toString();
						BasicClientCookie cookie = new BasicClientCookie(key, value);
						cookie.setDomain(domain);
						PersistentCookieStore.getInstance(context, _type).addCookie(cookie);
					}else{
						if(com.selvavik.hotel.data.Constants.DEBUG)setResult(RESULT_FAIL, Util.linkString("add_cookie失败: key:",key,",value:",value,",domain:",domain));
					}
					continue;
				} else if(TextUtils.equals("del_cookie", command)){
					String key = getStrInJobj(jRule, "key");
					String domain = getStrInJobj(jRule, "domain");
					if(TextUtils.isEmpty(domain)){
						domain = _baseUrl;
					}
					domain = Utils.getDomainName(domain);
					if(!TextUtils.isEmpty(domain) && !TextUtils.isEmpty(key)){
						PersistentCookieStore.getInstance(context, _type).removeCookie(domain, key);
					}else{
						if(com.selvavik.hotel.data.Constants.DEBUG)setResult(RESULT_FAIL, Util.linkString("del_cookie失败: key:",key,",domain:",domain));
					}
					continue;
				} else if("debug".equals(command)){
					if(inK!=null && inValue!=null){
						Debug.log("HttpTask", "====== DEBUG ======\n%s=%s", inK, inValue);
					}
				} else {
					continue;
				}

				// The output goes to temp, and also to result unless the key contains tmp; a null
				// output deletes the key instead. Keys starting with session. are also saved to
				// the session, null included. Example: out tmp_page stays in temp only.
				if (!TextUtils.isEmpty(outK)) {
					if (outValue == null) {
						temp.remove(outK);
						if (!outK.contains("tmp")) {
							if (result != null) {
								result.remove(outK);
							}
						}
					} else {
						temp.put(outK, outValue);
						if (!outK.contains("tmp")) {
							if (result != null) {
								result.put(outK, outValue);
							}
						}
					}
					if (outK.startsWith("session.")) {
						_session.addSessionData(outK, outValue);
					}
				}
				// result ok marks a required output. If it is null, the remaining rules in this
				// list are skipped.
				if(outValue == null && !TextUtils.isEmpty(resultFlag) && resultFlag.equals("ok")){//有result配置项
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Turns each control entry into a WebController with its when string, an optional integer
	 * before that is ignored when not numeric, and Base64-decoded js. An empty or missing array
	 * gives null.
	 */
	public static ArrayList<WebViewActivity.WebController> parseWebControl(
			JSONArray controlArray) {
		final ArrayList<WebViewActivity.WebController> wcs;
		if (controlArray != null && controlArray.size() > 0) {
			JSONObject wcJson;
			int caLength = controlArray.size();
			wcs = new ArrayList<WebViewActivity.WebController>(caLength);

			for (int wcP = 0; wcP < caLength; wcP++) {
				wcJson = getJobjInJarr(controlArray, wcP);
				WebViewActivity.WebController wc = new WebViewActivity.WebController();
				wc.setWhen(getStrInJobj(wcJson, "when"));
				String before = getStrInJobj(wcJson, "before");
				if(!TextUtils.isEmpty(before)){
					try {
						wc.setBefore(Integer.parseInt(before));
					} catch (NumberFormatException e) {
					}
				}
				wc.setJs(Base64Coder.decodeString(getStrInJobj(wcJson, "js")));
				wcs.add(wc);
			}

		} else {
			wcs = null;
		}
		return wcs;
	}
	
	/**
	 * Hand-off between a background task and the thread waiting for it, guarded by its own
	 * monitor.
	 */
	static class ParseLock {
		Exception e;
		boolean done;
	}
	/**
	 * Runs parseByRules on a TaskManager task, waits on the lock for its notification, then
	 * returns false if cancelled or rethrows the task's exception.
	 */
	private boolean parseByRules_tmp(final JSONArray rules, final Map<String, Object> temp,
			final Map<String, Object> result) throws JSONException,
			Exception {
		final ParseLock parseLock = new ParseLock();
		TaskManager.getInstance().executeTask(new BaseTask() {

			@Override
			protected void onPreExecute() {

			}

			@Override
			protected Object doInBackground() {
				try {
					parseByRules(rules, temp, result);
				} catch (Exception e) {
					synchronized (parseLock) {
						parseLock.e = e;
					}
				}
				synchronized (parseLock) {
					try {
						parseLock.notifyAll();
					} catch (Exception e) {


					}
				}
				return null;
			}

			@Override
			protected void onPostExecute(Object o) {

			}
		});
		synchronized (parseLock) {
			try {
				parseLock.wait();
			} catch (InterruptedException e) {

			}
		}
		if (isCancelled()) {
			return false;
		}
		if(parseLock.e != null){
			throw parseLock.e;
		}
		return true;
	}

	/**
	 * Evaluates a [left, operator, right, type] condition the way the if command does, for the
	 * string and length or count types only; other types never match.
	 */
	private boolean checkCondition(JSONArray conditions,
			Map<String, Object> query, Map<String, Object> result) {
		String inVar1 = getStrInJarr(conditions, 0);

		String compare = getStrInJarr(conditions, 1);

		String inVar2 = getStrInJarr(conditions, 2);
		String type = getStrInJarr(conditions, 3);
		boolean isConstant1 = isConstant(inVar1);
		boolean isConstant2 = isConstant(inVar2);
		Object inObj1 = getInputInResponse(inVar1, query, result, _session.getSessionData());
		Object inObj2 = getInputInResponse(inVar2, query, result, _session.getSessionData());
		boolean isMatch = false;
		int compareCondition = 0;
		if (compare.equals("=") || compare.equals("==")) {
			compareCondition = 0;
		} else if (compare.equals(">")) {
			compareCondition = 1;
		} else if (compare.equals("<")) {
			compareCondition = -1;
		}

		if (conditions.size() < 3) {
			isMatch = false;
		} else if (inObj1 == null && inObj2 == null) {
			if (compareCondition == 0) {
				isMatch = true;
			} else {
				isMatch = false;
			}
		} else {
			if (type == null || type.equals("string")) {
				if (inObj1 != null && inObj2 != null) {
					String inStr1 = inObj1.toString();
					String inStr2 = inObj2.toString();

					int compareResult = inStr1.compareTo(inStr2);
					if (compareResult == compareCondition) {
						isMatch = true;
					}
				}

			} else if (type.equals("length") || type.equals("count")) {
				int count1 = getCount(inObj1, isConstant1);
				int count2 = getCount(inObj2, isConstant2);

				int compareResult = count1 == count2 ? 0 : count1 > count2 ? 1
						: -1;
				if (compareCondition == compareResult) {
					isMatch = true;
				}

			}
		}
		return isMatch;
	}

	private String byte2string(byte[] inValue) throws UnsupportedEncodingException {
		return byte2string(inValue, "UTF-8");
	}
	private String byte2string(byte[] inValue, String result_encoding) throws UnsupportedEncodingException {
		return new String(inValue, result_encoding);
	}

	private List<Object> getValueForElement(Object element, String path) {
		List<Object> matchResult = new ArrayList<Object>();
		if (element instanceof TagNode) {
			matchResult.add(element);
			String[] subPaths = path.split("/");
			for (int i = 0; i < subPaths.length; i++) {

				String subPath = subPaths[i];
				if (matchResult.size() > 0) {
					List<Object> matchInput = matchResult;
					matchResult = new ArrayList<Object>();
					String nodename = null;
					String conditionName = null;
					String conditionValue = null;
					String strCondition1 = null;
					String strCondition2 = null;
					int nodeIndex = -1;
					if (subPath.contains("[")) {

						nodename = Utils.findMatch(subPath,
								"[\\w|@|\\*]+(?=\\[)");

					} else {
						nodename = subPath;
					}

					List<String> strConditions = Utils.findMatches(subPath,
							"(?<=\\[).+(?=\\])");
					if (strConditions != null) {
						if (strConditions.size() > 0) {
							strCondition1 = strConditions.get(0);
						}
						if (strConditions.size() > 1) {
							strCondition2 = strConditions.get(1);
						}
					}

					// Bracket contents made only of digits set the index; any other text is a
					// filter, split at = into a name and a value.
					if (!TextUtils.isEmpty(strCondition1)) {
						if (strCondition1.matches("\\d+")) {
							nodeIndex = TypeUtils.StringToInt(strCondition1);
						} else {
							conditionName = Utils.findMatch(strCondition1,
									"\\S+(?==)");
							conditionValue = Utils.findMatch(strCondition1,
									"(?<==)\\S+");
							if (TextUtils.isEmpty(conditionName)) {
								conditionName = strCondition1;
							}
						}
					}
					if (!TextUtils.isEmpty(strCondition2)) {
						if (strCondition2.matches("\\d+")) {
							nodeIndex = TypeUtils.StringToInt(strCondition2);
						} else {
							conditionName = Utils.findMatch(strCondition2,
									"\\S+(?==)");
							conditionValue = Utils.findMatch(strCondition2,
									"(?<==)\\S+");
						}
					}

					for (Object inObj : matchInput) {

						HtmlNode inputElement = null;
						if (inObj != null
								&& (inObj instanceof TagNode
										|| inObj instanceof ContentNode || inObj instanceof CommentNode)) {
							inputElement = (HtmlNode) inObj;
						}
						if ("content()".equals(nodename)) {
							if (inputElement instanceof ContentNode) {

								ContentNode cn = (ContentNode) inputElement;
								matchResult.add(cn.getContent().toString());
							} else if (inputElement instanceof CommentNode) {
								CommentNode cn = (CommentNode) inputElement;
								matchResult.add(cn.getContent().toString());
							}
							continue;
						} else if ("text()".equals(nodename)
								&& inputElement instanceof TagNode) {
							TagNode tn = (TagNode) inputElement;
							matchResult.add(tn.getText().toString());
							continue;
						} else if (nodename.startsWith("text_union(")
								&& nodename.contains(")")) {
							TagNode tn = (TagNode) inputElement;
							String strJoin = "";
							if (!nodename.equals("text_union()")) {
								strJoin = nodename.substring(
										"text_union(".length(),
										nodename.length() - 1);
							}
							List<Object> textElements = tn.getChildren();
							List<Object> resultObjs = new ArrayList<Object>();
							for (int m = 0; m < textElements.size(); m++) {
								Object textElement = textElements.get(m);
								if (textElement != null
										&& textElement instanceof ContentNode) {
									ContentNode cn = (ContentNode) textElement;
									resultObjs.add(cn.getContent().toString()
											.trim());
								}
							}
							String strValue = TextUtils.join(strJoin,
									resultObjs.toArray());
							matchResult.add(strValue);
							continue;
						} else if (nodename.contains("@")
								&& inputElement instanceof TagNode) {
							String attrName = nodename.replace("@", "");
							TagNode tn = (TagNode) inputElement;
							matchResult.add(tn.getAttributeByName(attrName));
							continue;
						} else if (nodename.startsWith("anytext_union(")
								&& nodename.contains("")) {
							TagNode tn = (TagNode) inputElement;
							String strJoin = "";
							if (!nodename.equals("anytext_union()")) {
								strJoin = nodename.substring(
										"anytext_union(".length(),
										nodename.length() - 1);
							}
							List<Object> textElements = tn.getChildren();
							List<Object> resultObjs = new ArrayList<Object>();
							for (int m = 0; m < textElements.size(); m++) {
								Object textElement = textElements.get(m);
								if (textElement != null
										&& textElement instanceof ContentNode) {
									ContentNode cn = (ContentNode) textElement;
									resultObjs.add(cn.getContent().toString()
											.trim());
								} else if (textElement != null
										&& textElement instanceof TagNode) {
									TagNode ctn = (TagNode) textElement;
									resultObjs.add(ctn.getText().toString()
											.trim());
								}
							}
							String strValue = TextUtils.join(strJoin,
									resultObjs.toArray());
							matchResult.add(strValue);
							continue;
						} else if (nodename.contains("removeblank()")) {
							if(inObj instanceof String){
								String inString = String.valueOf(inObj);
								inString = inString.trim();
								if(!TextUtils.isEmpty(inString)){
									matchResult.add(inString);
								}
							}
							continue;
						}else if (inputElement instanceof TagNode) {
							TagNode tn = (TagNode) inputElement;
							List<Object> matches = new ArrayList<Object>();
							if (TextUtils.isEmpty(nodename)){
								matches.add(tn);
							}else if("*".equals(nodename)){
								matches = tn.getChildren();
							} else {
								matches = getChildrenWithTagName(tn, nodename);
							}
							if (!TextUtils.isEmpty(conditionName)) {
								List<Object> matches2 = new ArrayList<Object>();
								for (Object child : matches) {
									if (conditionName.contains("@")) {
										String attrName = conditionName
												.substring(1,
														conditionName.length());
										String attrValue = conditionValue;
										String strValue = null;
										if (child instanceof TagNode) {
											TagNode childNode = (TagNode) child;
											strValue = childNode
													.getAttributeByName(attrName);
										}

										if (!TextUtils.isEmpty(strValue)) {
											if (!TextUtils.isEmpty(attrValue)) {
												if (strValue.equals(attrValue)) {
													matches2.add(child);
												}
											} else {
												matches2.add(child);
											}
										}
									}else if(conditionName.equals("text()")){
										if(child instanceof TagNode){
											TagNode childNode = (TagNode) child;
											String text = childNode.getText().toString();
											text = text.trim();
											if(text.equals(conditionValue)){
												matches2.add(child);
											}
										}
									} else {

										if (child instanceof TagNode) {
											TagNode childNode = (TagNode) child;
											if (childNode.getElementListByName(
													conditionName, false).size() > 0) {
												matches2.add(child);
											}
										}
									}

								}
								matches = matches2;
							}
							if (nodeIndex >= 0 && matches.size() > nodeIndex) {
								Object item = matches.get(nodeIndex);

								matchResult.add(item);
							} else{
								
								if (matches != null && matches.size()>0) {
									matchResult.addAll(matches);
								}
							}
						}
					}
				} else {
					break;
				}
			}
			return matchResult;
		}
		return null;
	}

	private Object getInputInResponse(Object input,
			Map<String, Object> temp, Map<String, Object> result,
			Map<String, Object> sessionData) {
		Object inObj;
		if (input instanceof String) {
			String inKey = (String) input;
			if(TextUtils.isEmpty(inKey)){
				inObj = null;
			}else 
			if(TextUtils.equals("kjusername", inKey)){
				inObj = com.selvavik.hotel.data.Constants.phone;
			}else if(TextUtils.equals("kjpasswd", inKey)){
				inObj = com.selvavik.hotel.data.Constants.password;
			}else if(TextUtils.equals("kjuid", inKey)){
				inObj = "" + com.selvavik.hotel.data.Constants.uid;
			}else if(TextUtils.equals("kjAuthorization", inKey)){
				inObj = com.selvavik.hotel.data.Constants.TOKEN;
			}else if(inKey.startsWith("@") && inKey.length()>=1){
				inObj = inKey.substring(1, inKey.length());
			}else if (inKey.contains("(") || inKey.contains("[")) {
				// Example: rooms[0](price) resolves rooms, takes element 0, then its price key. A
				// list index past the end returns null at once.
				String prefix = Utils.findMatch(inKey,
						"[^(\\[\\(\\]\\)).*]+(?=\\[|\\()");
				List<String> keys = Utils.findMatches(inKey,
						"(?<=\\[).*?(?=\\])|(?<=\\().*?(?=\\))");
				inObj = null;
				if (temp != null) {
					inObj = temp.get(prefix);
				}
				if (inObj == null && result != null) {

					inObj = result.get(prefix);
				}
				if (inObj == null && sessionData != null) {
					inObj = sessionData.get(prefix);
				}
				if (inObj == null && _query != null) {

					inObj = _query.get(prefix);
				}

				if (inObj == null && result != null) {

					inObj = result.get(prefix);
				}
				if (inObj == null && sessionData != null) {
					inObj = sessionData.get(prefix);
				}
				// A prefix found only in local storage is parsed as JSON, so stored structures can
				// be indexed; a parse failure gives null.
				if (inObj == null && _session != null) {
					try {
						inObj = JSON.parse(_session.getLocalValue(prefix));
					} catch (Exception e) {
						inObj = null;
					}
				}
				for (String key : keys) {

					if (inObj instanceof List) {
						if (!TextUtils.isEmpty(key)) {
							List<?> inObjArray = (List<?>) inObj;
							int index = TypeUtils.StringToInt(key);
							if (inObjArray.size() > index) {
								inObj = inObjArray.get(TypeUtils
										.StringToInt(key));
							} else {
								return null;
							}
						}
					} else if (inObj instanceof JSONObject) {
						JSONObject jobj = (JSONObject) inObj;
						inObj = getObjInJobj(jobj, key);
					} else if (inObj instanceof JSONArray) {
						JSONArray jobj = (JSONArray) inObj;
						int index = TypeUtils.StringToInt(key);
						inObj = getObjInJarr(jobj, index);
					} else if (inObj instanceof Map) {

						Map<?, ?> inObjMap = (HashMap<?, ?>) inObj;
						inObj = inObjMap.get(key);
					}
				}

				if (inObj != null && TextUtils.isEmpty(inObj.toString())) {
					inObj = null;
				}
			} else {
				inObj = null;
				if (temp != null) {

					inObj = temp.get(inKey);
				}
				if (inObj == null && result != null) {

					inObj = result.get(inKey);
				}
				if (inObj == null && sessionData != null) {
					inObj = sessionData.get(inKey);
				}
				if (inObj == null && _query != null) {

					inObj = _query.get(inKey);
				}
				if (inObj == null && _session != null) {
					inObj = _session.getLocalValue(inKey);
				}
				if (inObj != null && TextUtils.isEmpty(inObj.toString())) {
					inObj = null;
				}
			}
		} else {
			inObj = input;
		}
		
		return inObj;
	}

	/**
	 * Encodes the mapped pairs as a UTF-8 query string, a=1&b=2, with no leading separator.
	 */
	private String getMappingQuery(JSONArray mappingConfig)
			throws JSONException, Exception {
		String text = URLEncodedUtils.format(
				getMappingPostQuery(mappingConfig), "UTF-8");
		return text;
	}

	private String getJsonBodyEntry(JSONArray mappingConfig)
			throws Exception {
		return getJsonParams(mappingConfig).toString();
	}
	
	/**
	 * Builds a JSON object from mapping entries. A missing value uses default if present;
	 * otherwise the key is omitted. The json type embeds parsed JSON, falls back to an array, and
	 * omits the key if neither parses.
	 */
	private JSONObject getJsonParams(JSONArray mappingConfig)
			throws Exception {
		JSONObject resJson = new JSONObject();
		for (int i = 0; i < mappingConfig.size(); i++) {
			JSONObject cvt = getJobjInJarr(mappingConfig, i);
			if (cvt != null) {
				String httpK = getStrInJobj(cvt, "httpKey");
				String localK = getStrInJobj(cvt, "localKey");
				String type = getStrInJobj(cvt, "type");
				if (!TextUtils.isEmpty(httpK) && httpK.startsWith("^")) {
					Object httpKObj = getInputInResponse(httpK, null, _result,
							_session.getSessionData());
					if (httpKObj != null && !TextUtils.isEmpty(httpKObj.toString())) {
						httpK = httpKObj.toString();
					}
				}
				Object localValue = getInputInResponse(localK, null, _result, _session.getSessionData());
				if (localValue == null || (localValue instanceof String && TextUtils.isEmpty(localValue.toString()))) {

					if (cvt.containsKey("default")) {
						resJson.put(httpK, getStrInJobj(cvt, "default"));
					}
				} else {
					if(TextUtils.equals(type, "json")){
						try {
							JSONObject json = JSON.parseObject(localValue.toString());
							resJson.put(httpK, json);
						} catch (Exception e) {
							try {
								JSONArray jArray = JSON.parseArray(localValue.toString());
								resJson.put(httpK, jArray);
							} catch (Exception e1) {
								
							}
						}
					}else{
						resJson.put(httpK, localValue.toString());
					}
				}
			}
		}
		return resJson;
	}
	
	/**
	 * Supports three entry shapes: form names a map whose entries all become pairs; listForm with
	 * split gives key and value strings cut after the first separator, so a=1 gives a and 1;
	 * otherwise httpKey and localKey with an optional default. Pairs pass through a HashMap, so a
	 * later entry with the same key replaces an earlier one, and body order follows the map.
	 */
	private List<NameValuePair> getMappingPostQuery(JSONArray mappingConfig)
			throws JSONException {
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		HashMap<String, NameValuePair> tmpPairs = new HashMap<String, NameValuePair>(20);
		for (int i = 0; i < mappingConfig.size(); i++) {
			JSONObject cvt = getJobjInJarr(mappingConfig, i);
			if (cvt != null) {
				String httpK;
				String formKey = getStrInJobj(cvt, "form");
				if(!TextUtils.isEmpty(formKey)){
					Object formObject = getInputInResponse(formKey, null, _result, _session.getSessionData());
					if(formObject!=null && formObject instanceof Map<?, ?>){
						@SuppressWarnings("unchecked")
						Map<String, Object> formMap = (Map<String, Object>) formObject;
						if(formMap!=null && formMap.size()>0){
							Iterator<String> iterator = formMap.keySet().iterator();
							while(iterator.hasNext()){
								httpK = iterator.next();
								String value = TypeUtils.StrFromObjMap(formMap, httpK);
								if (!TextUtils.isEmpty(httpK)) {
									tmpPairs.put(httpK, new BasicNameValuePair(
											httpK, value));
								}
							}
						}
					}
				}else{
					String listFormKey = getStrInJobj(cvt, "listForm");
					String split = getStrInJobj(cvt, "split");
					Object listForm = getInputInResponse(listFormKey, null, _result, _session.getSessionData());
					if(listForm != null && !TextUtils.isEmpty(split)){
						try {
							List<Object> formlist;
							if(listForm instanceof List){
								formlist = ((List<Object>)listForm);
							}else{
								formlist = JSON.parseArray(listForm.toString());
							}
							if(Util.getListSize(formlist)>0){
								
								for(Object obj : formlist){
									if(obj!=null){
										String text = obj.toString();
										int index = text.indexOf(split);
										if(index < 0){
											continue;
										}
										httpK = text.substring(0, index);
										String value = text.substring(index+1);
										if (!TextUtils.isEmpty(httpK)) {
											if(tmpPairs.containsKey(httpK)){
												httpK = httpK+"innmall_A_"+tmpPairs.size();
											}
											tmpPairs.put(httpK, new BasicNameValuePair(
													httpK, value));
										}
									}
								}
							}
						} catch (Exception e) {
						}
					}else{
						httpK = getStrInJobj(cvt, "httpKey");
						String localK = getStrInJobj(cvt, "localKey");
						// A ^ prefix makes the HTTP key itself a variable, resolved without the
						// caret.
						if (!TextUtils.isEmpty(httpK) && httpK.startsWith("^")) {
							String key = httpK.substring(1);
							Object httpKObj = getInputInResponse(key, null, _result,
									_session.getSessionData());
							if (httpKObj != null && !TextUtils.isEmpty(httpKObj.toString())) {
								httpK = httpKObj.toString();
							}
						}
						Object localValue = getInputInResponse(localK, null, _result, _session.getSessionData());
						if (localValue == null || (localValue instanceof String && TextUtils.isEmpty(localValue.toString()))) {

							if (cvt.containsKey("default")) {
								tmpPairs.put(httpK, new BasicNameValuePair(
										httpK, getStrInJobj(cvt, "default")));
							}else{
								appendErrorStep(null, localK+" is null");
							}
						} else {
							String value = localValue.toString();
							tmpPairs.put(httpK, new BasicNameValuePair(httpK,
									value));
						}
					}
				}
			}
		}
		if(tmpPairs.size()>0){

			Iterator<String> iterator = tmpPairs.keySet().iterator();
			while(iterator.hasNext()){
				String httpK = iterator.next();
				NameValuePair pair;
				Object pairObj;
				if(tmpPairs.containsKey(httpK)){
					pair = tmpPairs.get(httpK);
					pairObj = pair;
				} else {
					pairObj = null;
					pair = null;
				}
				
				if (!TextUtils.isEmpty(httpK) && pairObj!=null ) {
					// The innmall_A_ suffix added for repeated names is cut off here, so t and
					// tinnmall_A_2 are both sent as t.
					int MUTIINDEX = httpK.indexOf("innmall_A_");
					if(MUTIINDEX>-1){
						String realKey = httpK.substring(0, MUTIINDEX);
						pairObj = new BasicNameValuePair(realKey, pair.getValue());
					}
					nameValuePairs.add((NameValuePair) pairObj);
				}
			}
		}
		return nameValuePairs;
	}

	/**
	 * Returns null when the key is absent, the object is null, or the value is not an array.
	 */
	private static JSONArray getJarrInJobj(JSONObject jobj, String header) {
		try {
			if (jobj.containsKey(header)) {
				JSONArray jArray = jobj.getJSONArray(header);

				return jArray;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;

	}

	/**
	 * Returns null when the object is null or the key is absent.
	 */
	private static String getStrInJobj(JSONObject json, String key) {

		try {
			if (json != null && json.containsKey(key)) {
				String s = json.getString(key);
				return s;
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		return null;
	}

	private static Object getObjInJobj(JSONObject json, String key) {

		try {
			if (json != null && json.containsKey(key)) {
				Object o = json.get(key);
				return o;
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		return null;
	}

	/**
	 * Returns null for an out-of-range index or a failed conversion; the array helpers below
	 * behave the same way.
	 */
	private static String getStrInJarr(JSONArray jarr, int index) {
		String s = null;
		try {
			if (jarr != null && jarr.size() > index) {

				s = jarr.getString(index);
			}
		} catch (Exception e1) {
		}
		return s;
	}

	private static JSONObject getJobjInJarr(JSONArray jarr, int index) {
		JSONObject object = null;
		try {
			if (jarr != null && jarr.size() > index) {

				object = jarr.getJSONObject(index);
			}
		} catch (Exception e1) {
		}
		return object;
	}

	private static Object getObjInJarr(JSONArray jarr, int index) {
		Object o = null;
		try {
			if (jarr != null && jarr.size() > index) {

				o = jarr.get(index);
			}
		} catch (Exception e1) {
		}
		return o;
	}

	/**
	 * Returns null when the key is absent or the value is not an object.
	 */
	private static JSONObject getjobjInJobj(JSONObject currJsonTask,
			String header) {
		try {
			if (currJsonTask != null && currJsonTask.containsKey(header)) {

				return currJsonTask.getJSONObject(header);

			}

		} catch (Exception e) {
		}
		return null;
	}

	/**
	 * Prepares a split separator for regex use: any backslash is doubled, and a lone ( is escaped.
	 * Other regex characters pass through unchanged.
	 */
	private String handleEscapeString(String escape){
		if(escape.contains("\\")){
			escape = escape.replace("\\", "\\\\");
		}else if(escape.equals("(")){
			escape = "\\(";
		}
		return escape;
	}
	
	/**
	 * Drops /html because HtmlCleaner's clean returns the html node as the root, and rewrites
	 * attribute:: and parent::* to their short forms.
	 */
	private String handleXPathString(String xpath){
		if(xpath.contains("/html")){
			xpath = xpath.replace("/html", "");
		}
		if(xpath.contains("attribute::")){
			xpath = xpath.replace("attribute::", "@");
		}
		if(xpath.contains("parent::*")){
			xpath = xpath.replace("parent::*", "..");
		}
		return xpath;
	}
	
	/**
	 * A table node is replaced by its direct tbody, so row paths work whether or not the markup
	 * has one. text and comment select non-blank text or comment children instead of tags.
	 */
	private List<Object> getChildrenWithTagName(TagNode node, String tagName){
		if(node.getName().equals("table")){
			node = node.findElementByName("tbody", false);
		}
		List<Object> list;
		if(tagName.equals("text")){
			list = new ArrayList<Object>();
			List<Object> children = node.getChildren();
			for(Object child : children){
				if(child instanceof ContentNode){
					ContentNode cn = (ContentNode) child;
					if(!TextUtils.isEmpty(cn.getContent().toString().trim())){
						list.add(child);
					}
				}
			}
		}else if(tagName.equals("comment")){
			list = new ArrayList<Object>();
			List<Object> children = node.getChildren();
			for(Object child : children){
				if(child instanceof CommentNode){
					CommentNode cn = (CommentNode) child;
					if(!TextUtils.isEmpty(cn.getContent().toString().trim())){
						list.add(child);
					}
				}
			}
		}else{
			list = node.getElementListByName(tagName, false);
		}
		return list;
	}
	
	/**
	 * Any string containing @ counts as a literal, not only one that starts with it.
	 */
	private boolean isConstant(Object value){
		if(value==null || !(value instanceof String)){
			return false;
		}
		String strValue = (String) value;
		if(!strValue.contains("@") || strValue.length()<1){
			return false;
		}
		return true;
	}
	
	/**
	 * Copies the top-level entries of a JSON object into a new HashMap.
	 */
	private Map<String, Object> jsonToMap(JSONObject json) {
		Map<String, Object> ret = new HashMap<String, Object>();
		try {
			@SuppressWarnings("unchecked")
			Iterator<String> it = json.keySet().iterator();
			while (it.hasNext()) {
				String key = it.next();
				Object value = json.get(key);
				ret.put(key, value);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * For a literal the string's numeric value is used; otherwise a string's length, a list's or
	 * map's size, or any other value's text length. null counts as 0.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	private int getCount(Object value, boolean isCanstans) {
		int i = 0;
		if (value != null) {
			if (value instanceof String) {
				if (isCanstans) {
					if (!TextUtils.isEmpty(String.valueOf(value))) {
						i = TypeUtils.StringToInt(String.valueOf(value));
					}
				} else {
					i = value.toString().length();
				}
			} else if (value instanceof List) {
				i = ((List) value).size();
			} else if (value instanceof Map) {
				i = ((Map) value).size();
			} else if (value instanceof Object) {
				i = value.toString().length();
			}
		}
		return i;
	}

	/**
	 * Collapses ?& into ? once a query has been appended after an existing ?.
	 */
	private String handleUrl(String url){
		if(!TextUtils.isEmpty(url)){
			url = url.replace("?&", "?");
		}
		return url;
	}
	
	/**
	 * The listener gets the returned map together with the code and message set during the run.
	 */
	@Override
	protected void onTaskCompleted(Map<String, Object> stringObjectMap) {
		_result = stringObjectMap;
		if (mOnFinishedListener != null) {
			mOnFinishedListener.onFininshed(stringObjectMap, this, _resultCode,
					_resultMsg);
		}
		if (context != null && loginBroadcastReceiver != null) {
			context.unregisterReceiver(loginBroadcastReceiver);
			loginBroadcastReceiver = null;
		}
	}
	
	/**
	 * Cancels, ignoring any exception, and then sets the flag that working() checks to log out and
	 * disable autologin.
	 */
	public void cancelAndClear() {
		try {
			cancel();
		} catch (Exception e) {
		}
		cancelAndClear = true;
	}
}
