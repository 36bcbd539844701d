/*
 * Builds an input form from an HTTP task configuration and sends it as an HTTP task. onCreate
 * reads the task type, form key and query map from the intent, loads the config, and takes a
 * shared UILock from the app cache. setContentView then calls the subclass hooks in a fixed order,
 * so inputView and submit_btn are set before initInputForm builds one row per configured input or
 * select and wires the submit button. A submit merges the configured params, then the query map,
 * then the typed values, with later keys overwriting earlier ones; success puts the result on the
 * lock and finishes. finish notifies the lock, and mFinish also marks it closed.
 */
package com.selvavik.hotel.webhacker.view;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selvavik.hotel.task.InnmallTask;
import com.selvavik.hotel.task.TaskManager;
import com.selvavik.hotel.utility.Debug;
import com.selvavik.hotel.utility.Util;
import com.selvavik.hotel.utility.ViewUtility;
import com.selvavik.hotel.view.InnActivity;
import com.selvavik.hotel.view.InnmallApp;
import com.selvavik.hotel.view.R;
import com.selvavik.hotel.view.WebViewActivity;
import com.selvavik.hotel.webhacker.HttpTask;
import com.selvavik.hotel.webhacker.HttpTaskConfigManager;
import com.selvavik.hotel.webhacker.Utils;
import com.selvavik.hotel.webhacker.WebSession;
import com.selvavik.hotel.widget.CustomAlertDialog;
import com.selvavik.hotel.widget.InnTextView;
import com.selvavik.hotel.widget.MyToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public abstract class BaseFormActivity extends InnActivity{

	/**
	 * Task type from the "type" extra, -1 when absent; it selects both the config and the
	 * WebSession used for stored values.
	 */
	int type;
	/**
	 * Key under settings.input_fields naming which form definition is rendered.
	 */
	String inputui;
	/**
	 * Intent query map; merged into every submit and checked by getValue before stored values.
	 */
	HashMap<String,Object> _query;
	JSONObject config;
	ViewGroup inputView;
	
	InnTextView submit_btn;

	
	boolean showLabel;
	/**
	 * needSave matches by substring, so "name" also matches a field called "username".
	 */
	private String[] savekeys = new String[]{"name","passw","mobile","phone","idcard"};//需要缓存到本地配置文件的key，必须是input中的name属性
	/**
	 * When null or empty, needSet lets every field be prefilled; otherwise any field whose name
	 * contains one of these strings starts blank.
	 */
	private String[] dntSetKeys;//不需要自动填充数据的字段的name属性
	
	/**
	 * Field name to JSON definition, for input and select items only; a repeated name keeps the
	 * last definition, while both rows stay on screen.
	 */
	Map<String, JSONObject> inputJsonMap ;
	
	/**
	 * Taken from the app object cache under this class; carries the submit result and close flag
	 * back to whoever waits on it, and is notified in finish.
	 */
	HttpTask.UILock lock;
	

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A recreated instance is finished at once; only a fresh launch reads the intent and
		// cache.
		if(savedInstanceState != null){
			try {
				finish();
			} catch (Exception e) {
			}
		}
		else{
			// If the cache holds nothing, lock stays null and all lock handling below is skipped.
			lock = (HttpTask.UILock) InnmallApp.getInstance().getObjCache(BaseFormActivity.class);
			this.type = getIntent().getIntExtra("type", -1);
			inputui = getIntent().getStringExtra("inputui");
			_query = (HashMap<String, Object>) getIntent().getSerializableExtra("query");
			config = HttpTaskConfigManager.getInstance(this).getHTTPConfig(type);
			// finish only schedules closing, so a subclass onCreate still runs after this returns.
			if(config == null){
				MyToast.makeText(this, "读取配置文件出错~", MyToast.LENGTH_LONG).show();
				finish();
			}
		}
	}
	
	@Override
	public void setContentView(int layoutResID) {
		// Label flag and form key are set before the layout is inflated; the subclass then finds
		// the submit and form views, and only then is initInputForm called, because it needs
		// inputView and submit_btn.
		setShowLabel();//调在前面
		setFormJsonKey();
		super.setContentView(layoutResID);
		setSubmitView();
		setFormView();
		initInputForm();
	}
	
	protected abstract void setFormJsonKey();

	/**
	 * 初始化输入框
	 */
	protected abstract void setFormView();
	
	/**
	 * 初始化提交按钮
	 */
	protected abstract void setSubmitView();
	
	//是否显示左侧标签
	protected void setShowLabel() {
		showLabel = false;
	}

	/**
	 * Set for each verifycode include that is built, so the last one wins; a failed submit
	 * refreshes it.
	 */
	PasscodeView passcodeView;
	
	@SuppressWarnings("unchecked")
	protected void initInputForm(){
		try {
			JSONObject inputObj = config.getJSONObject("settings").getJSONObject("input_fields").getJSONObject(inputui);
			JSONObject formJson = inputObj.getJSONObject("form");
			
			// Clearing first keeps a repeated call from duplicating rows.
			inputView.removeAllViews();
			JSONArray inputArray = formJson.getJSONArray("input_fields");
			inputJsonMap = new HashMap<String, JSONObject>(inputArray.size());
			
			for(int i = 0; i < inputArray.size(); i++){
				JSONObject itemJson = inputArray.getJSONObject(i);
				String itemType = itemJson.getString("type");
				String name = itemJson.getString("name");
				
				// Only "input", "submit" and "select" items are handled; other types get no view
				// and no map entry.
				if(TextUtils.equals("input", itemType)){
					inputJsonMap.put(name, itemJson);
					ViewGroup itemView = (ViewGroup) getLayoutInflater().inflate(R.layout.hotellogin_input_item, inputView,false);
					
					final EditText inputET = (EditText) itemView.findViewById(R.id.inputET);
					//获取验证码，或其它按钮
					if(itemJson.containsKey("include")){
						final JSONObject includeJson = itemJson.getJSONObject("include");
						ViewGroup rightView = (ViewGroup)itemView.findViewById(R.id.rightView);
						String includeType = includeJson.getString("type");
						// A verify code view is placed at the right of the field; its fetched text
						// is written into this row's field and the keyboard is raised on it.
						if(TextUtils.equals(includeType, "verifycode")){//验证码
							passcodeView  = new PasscodeView(this);
							passcodeView.setLayoutParams(new ViewGroup.LayoutParams((int)getResources().getDimension(R.dimen.hotellogin_passcode_width),(int)getResources().getDimension(R.dimen.hotellogin_passcode_height)));
							passcodeView.setOnPasscodeListener(new PasscodeView.OnPasscodeListener() {
								@Override
								public void OnFetchFinish(boolean success,
										String data) {
									inputET.setText(Util.notNullStr(data));
									ViewUtility.showIMEFrame(getSelfContext(), inputET);
								}
								
							});
							rightView.addView(passcodeView);
							rightView.setVisibility(View.VISIBLE);
							passcodeView.setType(type);
							passcodeView.setAction(includeJson.getString("action"));
						}
						else if(TextUtils.equals(includeType, "button")){
							TextView button = new TextView(this);
							button.setText(includeJson.getString("label"));
							button.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									try {
										HttpTask task = HttpTask.createInstance(getSelfContext(), includeJson.getString("action"), type);
										if(includeJson.containsKey("params")){
											Map<String, Object> qp = getQueryParam(includeJson.getJSONObject("params"));
											// A null map means a field failed its pattern check
											// and a toast was shown; the task still runs without
											// those parameters.
											if(qp != null && qp.size() > 0)  task.putAllParameter(qp);
										}
										task.setOnFinishedListener(new HttpTask.OnFinishedListener() {
											@Override
											public void onFininshed(Map<String, Object> data,
													InnmallTask task,int retCode, String retMsg) {
												// Result code 1 leaves the field alone; any other
												// code clears it and shows the message.
												if(retCode == 1){
													
												}
												else{
													inputET.setText("");
													MyToast.makeText(getSelfContext(), retMsg, MyToast.LENGTH_LONG).show();
												}
											}
										});
										TaskManager.getInstance().executeTask(task);
									} catch (Exception e) {
									}
								}
							});

							
							button.setTextSize(13);
							button.setTextColor(Color.BLACK);
							int tet_padding = (int)getResources().getDimension(R.dimen.hotellogin_input_btn_padding);
							button.setPadding(tet_padding,tet_padding,tet_padding,tet_padding);
							button.setGravity(Gravity.CENTER);
							button.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
							
							LinearLayout line = new LinearLayout(this);
							line.setBackgroundResource(R.drawable.sepline_vertical);
							line.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
							line.setPadding(0, ViewUtility.dip2pixel(this, 3), 0, ViewUtility.dip2pixel(this, 3));
							
							rightView.addView(line);
							rightView.addView(button);
							rightView.setVisibility(View.VISIBLE);
						}
					}
					
					//提示文本
					if(itemJson.containsKey("hint")){
						inputET.setHint(itemJson.getString("hint"));
					}
					//软键盘类型
					if(itemJson.containsKey("keyboard")){
						String keyboard = itemJson.getString("keyboard");
						if(TextUtils.equals(keyboard, "pwd")){
							inputET.setTransformationMethod(PasswordTransformationMethod.getInstance());
						}
						else if(TextUtils.equals(keyboard, "num")){
							inputET.setInputType(InputType.TYPE_CLASS_NUMBER);
						}
					}
					
					//读取本地文件中的数据
					String defaultValue = WebSession.getInstance(this, type).getLocalValue(name);
					//若本地配置文件中的数据为空，再取session中的数据
					if(TextUtils.isEmpty(defaultValue)){
						if(TextUtils.equals("mobile", name)){//手机号
							defaultValue = WebSession.getInstance(this, type).getLocalValue("session.mobile");
						}
						else if(TextUtils.equals("username", name)){//用户名
							defaultValue = WebSession.getInstance(this, type).getLocalValue("session.username");
						}
					}
					//按照dntSetKeys判断需要不需要自动填充
					if(!needSet(name)){
						defaultValue = "";
					}
					
					//通过正则表达式进行过滤
					if(itemJson.containsKey("regular")){
						String regular = itemJson.getString("regular");
						if(!TextUtils.isEmpty(Utils.findMatch(defaultValue, regular))){
							inputET.setText(defaultValue);
						}
					}
					else inputET.setText(defaultValue);
					
					// The tag is the item JSON itself; getQueryParam finds this row with
					// findViewWithTag using the same object from inputJsonMap.
					itemView.setTag(itemJson);
					inputView.addView(itemView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
					
					LinearLayout line = new LinearLayout(getSelfContext());
					line.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
					line.setBackgroundResource(R.drawable.sepline_horizon_grey);
					inputView.addView(line);
				}
				else if(TextUtils.equals(itemType, "submit")){
					submit_btn.setVisibility(View.VISIBLE);
					String value = itemJson.getString("value");
					// An empty value gives the button the default label.
					if(TextUtils.isEmpty(value)) value = "提交";
					submit_btn.setText(value);
					
					final JSONObject paramsJArray = itemJson.getJSONObject("params");
					// The action comes from the form object, not the submit item; without one the
					// button is visible but gets no click listener.
					final String action = inputObj.getString("action");
					
					if(TextUtils.isEmpty(action)) continue;
					submit_btn.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							HttpTask submeiTask = HttpTask.createInstance(getSelfContext(), action, type);
							// The merge order is configured params, then the intent query, then
							// typed values, so a typed "mobile" replaces a configured "mobile".
							HashMap<String, Object> params = new HashMap<String, Object>(5);
							//1 添加提交参数
							if(paramsJArray != null){
								Set<Map.Entry<String, Object>> paramsJArrayEntry = paramsJArray.entrySet();
								for(Map.Entry<String, Object> entry: paramsJArrayEntry){
									if(entry != null && entry.getValue() != null){
										// Each configured value goes through getValue, so "@x"
										// sends the literal x and any other string is looked up.
										params.put(entry.getKey(), getValue(entry.getValue().toString()));
									}
								}
							}
							
							//2 添加query参数
							if(BaseFormActivity.this._query != null){
								params.putAll(_query);
							}
							//3 添加输入框中的参数
							try {
								Map<String, Object> qp = getQueryParam();
								// A null map means a pattern check failed and its toast is already
								// shown, so nothing is sent; an exception here is caught and the
								// task is sent without typed values.
								if(qp == null) return;
								params.putAll(qp);
							} catch (Exception e) {//必填字段为空~
							}
							submeiTask.putAllParameter(params);
							submeiTask.setOnFinishedListener(new HttpTask.OnFinishedListener() {
								
								@Override
								public void onFininshed(Map<String, Object> data,
										InnmallTask task,int resultCode,String errorMsg) {
									// Data and executeNext=false go on the lock before finish
									// notifies the waiting side.
									if (resultCode == HttpTask.RESULT_OK) {//登录成功
										if(lock != null){
											lock.params = (HashMap<String, Object>) data;
											lock.executeNext = false;
										}
										finish();
									} 
									else { //登陆失败（密码错误等）
										// A failed submit reloads the verify code, so the next try
										// uses a new one.
										if(passcodeView != null) passcodeView.update();
										MyToast.showLoadFailText(getSelfContext(), errorMsg);
									}
								}
							});
							TaskManager.getInstance().executeTask(submeiTask);
						}
					});
				}
				else if(TextUtils.equals(itemType, "select")){
					inputJsonMap.put(name, itemJson);
					String value = itemJson.getString("value");
					ViewGroup itemView = (ViewGroup) getLayoutInflater().inflate(R.layout.hotellogin_input_item, inputView,false);
					EditText inputET = (EditText) itemView.findViewById(R.id.inputET);
					inputET.setVisibility(View.GONE);
					
					TextView inputTV = (TextView) itemView.findViewById(R.id.inputTV);
					Drawable arrow = getResources().getDrawable(R.drawable.arrow_lightblack);
					arrow.setBounds(0, 0,arrow.getIntrinsicWidth(),arrow.getIntrinsicHeight());
					inputTV.setCompoundDrawables(null, null, arrow, null);
					inputTV.setVisibility(View.VISIBLE);
					inputTV.setText(getValue(value));
					final JSONArray optionsArray = itemJson.getJSONArray("options");
					// Only a non-empty options list makes the row open a choice dialog.
					if(optionsArray != null && optionsArray.size() > 0){
						inputTV.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								CustomAlertDialog dialog = new CustomAlertDialog(getActivity(), 1);
								dialog.setItems(new CustomAlertDialog.TextAdapter() {
									
									@Override
									public String getText(int position) {
										JSONObject json = optionsArray.getJSONObject(position);
										if(json == null ) return "";
										return json.getString("context");
									}
									
									@Override
									public int getCount() {
										return optionsArray.size();
									}
								}, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										// An option with a "ui" key opens that form's link in a
										// web page.
										JSONObject json = optionsArray.getJSONObject(which);
										if(json != null){
											String ui = json.getString("ui");
											if(!TextUtils.isEmpty(ui)){
												try {
													//ui必须存在
													JSONObject uijson = config.getJSONObject("settings").getJSONObject("input_fields").getJSONObject(ui);
													//ui中的link必配
													String link = uijson.getString("link");
													//ui中的control不是必选
													ArrayList<WebViewActivity.WebController> wcs = HttpTask.parseWebControl(uijson.getJSONArray("control"));
													//缓存
													InnmallApp.getInstance().setObjCache(lock, WebViewActivity.class);
													lock = null;
													
													WebViewActivity.launch(getActivity(), link, wcs, _query, type , wcs != null ? 3 : 0);
													finish();
												} catch (Exception e) {
												}
											}
										}
									}
								});
								dialog.show();
							}
						});
					}
					
					
					itemView.setTag(itemJson);
					inputView.addView(itemView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
					
					LinearLayout line = new LinearLayout(getSelfContext());
					line.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
					line.setBackgroundResource(R.drawable.sepline_horizon_grey);
					inputView.addView(line);
				}
			}
		} catch (Exception e) {
			// mFinish runs before the toast, so subclass closing behaviour, such as an exit
			// animation, applies to errors too.
			mFinish();
			MyToast.makeText(this, "程序出错~", MyToast.LENGTH_LONG).show();
			Debug.error("BaseFormActivity", "========initInputView===\n"+e.toString());
		}
	}
	
	/**
	 * 获取相应类型的值，如果@开头是静态值，去掉@，否则先去query里面找，没有再从本地配置中找
	 */
	protected String getValue(String type) {
		if(TextUtils.isEmpty(type)) return "";
		else if(type.startsWith("@")) return type.substring(1);
		else{
			String value = "";
			if (_query != null) {
				value = Util.getStrInMap(_query, type);
			}
			if (TextUtils.isEmpty(value)) {
				value = WebSession.getInstance(this, this.type).getLocalValue(type);
			}
			return value;
		}
	}

	/**
	 * 设置Label属性
	 * @param tv
	 * @param str
	 */
	protected void setLableText(TextView tv , String str)
	{
		if(tv == null) return;
		if(! TextUtils.isEmpty(str)){
			tv.setText(str);
		}
	}
	
	/**
	 * 获取查询参数，keyParam为空时获取所有查询参数
	 * @param keyParam
	 * @throws Exception
	 */
	protected Map<String, Object> getQueryParam(JSONObject keyParam) throws Exception{
		// Only the key names of keyParam are used; its values are ignored, and an empty or null
		// object falls back to all fields.
		if(keyParam == null || keyParam.size() <= 0) return getQueryParam();
		return getQueryParam(keyParam.keySet().iterator());
	}
	
	/**
	 * 获取所有查询参数
	 * @throws Exception
	 */
	protected Map<String, Object> getQueryParam() throws Exception{
		return getQueryParam(inputJsonMap.keySet().iterator());
	}
	
	/**
	 * Each name yields a value: string and select items give getValue of their configured value,
	 * and input items give the typed text; the first input failing its pattern shows its error and
	 * returns null.
	 */
	protected Map<String, Object> getQueryParam(Iterator ki) throws Exception {
		HashMap<String, Object> tempMap = new HashMap<String, Object>(6);
		if(inputJsonMap == null) return tempMap;
		while (ki.hasNext()) {
			JSONObject input = inputJsonMap.get(ki.next());
			String type = input.getString("type");
			String name = input.getString("name");
			if(TextUtils.equals("string", type) || TextUtils.equals("select", type)){//静态值或select
				if (input.containsKey("value")) {
					tempMap.put(name, getValue(input.getString("value")));
				}
			}
			else if(TextUtils.equals("input", type)){//input
				// Looks up the row by tag identity with the very JSON object stored when the row
				// was built.
				EditText et = (EditText) ((ViewGroup)inputView.findViewWithTag(input)).findViewById(R.id.inputET);
				if(et != null){
					String text = et.getText().toString();
					//1 验证输入框
					if(input.containsKey("regular") && input.containsKey("error")){
						String error = input.getString("error");
						String reg = input.getString("regular");
						if(!TextUtils.isEmpty(reg)){
							String match = Utils.findMatch(text, reg); 
							if(TextUtils.isEmpty(match)){
								MyToast.makeText(this, error, MyToast.LENGTH_LONG).show();
								return null;
							}
						}
					}
					tempMap.put(name, text);
				}
			}
		}
		return tempMap;
	}
	
	/**
	 * 设置需要保存到本地配置文件的key
	 * @param savekeys
	 */
	protected void setSavekeys(String[] savekeys) {
		this.savekeys = savekeys;
	}
	
	/**
	 * 设置不需要自动填充数据的字段
	 * @param keys
	 */
	protected void setDntSetKey(String[] keys) {
		this.dntSetKeys = keys;
	}
	
    @Override
    protected void onResume() {
    	super.onResume();
    }
    
	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void finish() {
		super.finish();
		// lock may already be null here after a select option handed it to the web page.
		if(lock != null){
			synchronized (lock) {
				lock.notifyAll();
			}
		}
	}
	
	@Override
	protected void mFinish() {
		super.mFinish();
		// close is set after the superclass mFinish returns, which in a subclass may delay it
		// until an animation ends.
		if(lock != null) lock.close = true;
	}

	private boolean needSave(String name){
		// Empty or null names are never saved; others match when they contain any save key as a
		// substring.
		if(savekeys == null || savekeys.length <= 0 || TextUtils.isEmpty(name)) return false;
		for(int i = 0; i < savekeys.length; i++){
			if(name.contains(savekeys[i])){
				return true;
			}
		}
		return false;
	}
	
	private boolean needSet(String name){
		// A name containing any no-fill key, for example "passw" against "password", is not
		// prefilled.
		if(dntSetKeys == null || dntSetKeys.length <= 0 ) return true;
		for(int i = 0; i < dntSetKeys.length; i++){
			if(name.contains(dntSetKeys[i])){
				return false;
			}
		}
		return true;
	}
}
