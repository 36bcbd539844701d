/*
 * Lets the user type a search keyword, lists either saved search history or server suggestions,
 * and hands the chosen keyword back to the calling screen through setResult. onCreate runs
 * initViews and then initData; initData fills the list from the auto_complete table with a
 * trailing "clear history" row. Each text change starts an AutoCompleteTask that posts the city,
 * the keyword and, when known, the GPS position, and stores the parsed reply in the shared
 * response field. onPostExecute draws that reply, and the search button reads it. Both the list
 * click and the search button record the pick through insertAutoComplete before finishing.
 */
package com.garmevex.jjzx.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import cn.salesuite.saf.http.rest.HttpResponseHandler;
import cn.salesuite.saf.http.rest.RestClient;
import cn.salesuite.saf.http.rest.RestException;
import cn.salesuite.saf.http.rest.RestUtil;
import cn.salesuite.saf.http.rest.UrlBuilder;
import cn.salesuite.saf.inject.annotation.InjectExtra;
import cn.salesuite.saf.inject.annotation.InjectView;
import cn.salesuite.saf.utils.AsyncTaskExecutor;
import cn.salesuite.saf.utils.SAFUtils;

import com.alibaba.fastjson.JSONObject;
import com.baidu.location.BDLocation;
import com.garmevex.jjzx.adapter.AutoCompleteAdapter;
import com.garmevex.jjzx.app.BaseActivity;
import com.garmevex.jjzx.app.BaseAsyncTask;
import com.garmevex.jjzx.config.APIConstant;
import com.garmevex.jjzx.domain.AutoCompleteResponse;
import com.garmevex.jjzx.domain.AutoCompleteResponse.KeyWord;
import com.garmevex.jjzx.domain.db.AutoComplete;
import com.garmevex.jjzx.util.AppUtil;
import com.garmevex.jjzx.util.Md5Encrypt;

import java.io.IOException;
import java.util.List;

public class AutoCompleteActivity extends BaseActivity
{
	@InjectView(id = R.id.searchEdit)
	private EditText autoCompleteBtn;
	
	@InjectView(id = R.id.poi_list)
	private ListView listView;
	
	@InjectView(id = R.id.searchDelete)
	private ImageView searchDelete;
	
	@InjectView(id = R.id.searchBtn)
	private Button searchBtn;
	
	/**
	 * Prefilled into the edit box by initViews when not empty.
	 */
	@InjectExtra(key = KEYWORD)
	private String keyword;
	
	private AutoCompleteAdapter adapter;
	
	private AutoCompleteTask autoCompleteTask;
	
	/**
	 * Saved history rows, newest first, plus the appended clear-history row; cleared in place when
	 * that row is tapped.
	 */
	private List<AutoComplete> autoCompletes;
	
	/**
	 * Last parsed suggestion reply, shared by all tasks; it keeps its old value when a later
	 * request fails or parses badly.
	 */
	private AutoCompleteResponse response;
	
	public static final String KEYWORD = "ketword";
	
	/**
	 * Result extra key holding the chosen KeyWord.
	 */
	public static final String AUTO_COMPLETE_ITEM = "auto_complete_item";
	
	/**
	 * Result extra key for a boolean that is true only when the search button built the KeyWord
	 * itself rather than taking a suggestion.
	 */
	public static final String NEED_TO_PASS_KEYWORD = "need_to_pass_keyword";
	
	public AutoCompleteTextWatcher textWatcher = new AutoCompleteTextWatcher();
	
	private BDLocation mLocation;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_auto_complete);
		initViews();
		initData();
	}
	
	private void initViews()
	{
		// Shows the delete icon and puts the cursor after the prefilled text.
		if (!TextUtils.isEmpty(keyword))
		{
			searchDelete.setVisibility(View.VISIBLE);
			autoCompleteBtn.setText(keyword);
			autoCompleteBtn.setSelection(keyword.length());
		}
		
		autoCompleteBtn.requestFocus();
		// Attached after setText, so the prefilled keyword does not start a suggestion request.
		autoCompleteBtn.addTextChangedListener(textWatcher);
		
		autoCompleteBtn.setOnKeyListener(new OnKeyListener()
		{
			
			public boolean onKey(View v, int keyCode, KeyEvent event)
			{
				switch (keyCode)
				{
					
					case KeyEvent.KEYCODE_ENTER :
						finishInput();
						break;
				}
				// Returning false lets the edit box still handle the key; Enter only hides the
				// keyboard.
				return false;
			}
		});
		
		autoCompleteBtn.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				autoCompleteBtn.requestFocus();
			}
		});
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				KeyWord item = (KeyWord) listView.getItemAtPosition(position);
				// A row whose text equals the clear-history label is the sentinel; any other row
				// is a real selection.
				if(!getString(R.string.clear_history).equals(item.Keyword))
				{
					app.session.put("refresh_status", false);
					
					SAFUtils.hideSoftInputFromWindow(AutoCompleteActivity.this, autoCompleteBtn);
					insertAutoComplete(item);
					Intent i = new Intent();
					i.putExtra(AUTO_COMPLETE_ITEM, item);
					setResult(RESULT_OK, i); 
					finish();
				}
				else
				{
					// Emptying the text also fires the watcher, which hides the delete icon and
					// starts a request for the empty keyword.
					autoCompleteBtn.setText("");
					new AutoComplete().executeQuery("delete from auto_complete");
					autoCompletes.clear();
					adapter.setAutoCompletes(autoCompletes);
					adapter.notifyDataSetChanged();
				}
			}
		});
		
		searchDelete.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				autoCompleteBtn.setText("");
			}
		});
		
		searchBtn.setVisibility(View.VISIBLE);
		searchBtn.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				SAFUtils.hideSoftInputFromWindow(AutoCompleteActivity.this, autoCompleteBtn);
				if(!TextUtils.isEmpty(autoCompleteBtn.getText().toString()))
				{
					app.session.put("refresh_status", false);
					
					KeyWord item =null;
					boolean flag = false;
			    	// Takes the first suggestion equal to or containing the typed text; typing
			    	// "Park" matches "Central Park Hotel", whose Keyword is then overwritten with
			    	// "Park" while its ReferId and coordinates are kept.
			    	if(response != null && response.result != null && response.result.KeyWordList != null && response.result.KeyWordList.size()>0)
			    	{
			    		for (KeyWord temp : response.result.KeyWordList)
			    		{
			    			if(autoCompleteBtn.getText().toString().equals(temp.Keyword) || (temp.Keyword != null && temp.Keyword.contains(autoCompleteBtn.getText().toString())))
			    			{
			    				item = temp;
			    				item.Keyword = autoCompleteBtn.getText().toString();
			    				flag= true;
			    				break;
			    			}
						}
			    	}
			    	boolean needToPassKeyWord = false;
			    	// With no match, a bare KeyWord with empty id, type and coordinates is sent
			    	// instead.
			    	if(!flag)
			    	{
			    		item = new KeyWord();
			    		item.Keyword = autoCompleteBtn.getText().toString();
			    		item.ReferId = "";
			    		item.KeywordType = "";
			    		item.Latitude = "";
			    		item.Longitude = "";
			    		needToPassKeyWord = true;
			    	}
					insertAutoComplete(item);
					Intent i = new Intent();
					i.putExtra(AUTO_COMPLETE_ITEM, item);
					i.putExtra(NEED_TO_PASS_KEYWORD, needToPassKeyWord);
					setResult(RESULT_OK, i);
					finish();
				}
			}
		});
		
	}
	
	private void initData()
	{
	 	// Descending id puts the most recently saved keyword first.
	 	autoCompletes = new AutoComplete().executeQuery("select * from auto_complete order by id desc");
		// The adapter is only set up when history exists, so an empty table leaves the list
		// without the sentinel row.
		if(autoCompletes != null && autoCompletes.size() > 0)
		{
			AutoComplete item = new AutoComplete();
			item.keyword = getString(R.string.clear_history);
			autoCompletes.add(item);
			adapter = new AutoCompleteAdapter(this);
			adapter.setAutoCompletes(autoCompletes);
			listView.setAdapter(adapter);
		}
	}
	
	/**
	 * Keeps one row per keyword and moves a repeat to the top by deleting it and saving it again
	 * with a new id. A new keyword is simply saved while the table holds 9 or fewer rows; at 10 or
	 * more, every row sharing the keyword of the first row from getAll() is deleted first, so 10
	 * rows become 10 again.
	 */
	public void insertAutoComplete(KeyWord item){
		List<AutoComplete> items = new AutoComplete().getAll();
		if(items!=null && items.size()!=0){
			
			if(!isExist(item)){
				if(items.size()<=9){
					AutoComplete autoComplete = new AutoComplete();
					autoComplete.keyword = item.Keyword;
					autoComplete.keyword_type = item.KeywordType;
					autoComplete.latitude = item.Latitude;
					autoComplete.longitude = item.Longitude;
					autoComplete.referid = item.ReferId;
					autoComplete.save();
				}else{
					deleteHotel(items.get(0).keyword);
					AutoComplete autoComplete = new AutoComplete();
					autoComplete.keyword = item.Keyword;
					autoComplete.keyword_type = item.KeywordType;
					autoComplete.latitude = item.Latitude;
					autoComplete.longitude = item.Longitude;
					autoComplete.referid = item.ReferId;
					autoComplete.save();
				}	
			}else{//重复
				deleteHotel(item.Keyword);
				AutoComplete autoComplete = new AutoComplete();
				autoComplete.keyword = item.Keyword;
				autoComplete.keyword_type = item.KeywordType;
				autoComplete.latitude = item.Latitude;
				autoComplete.longitude = item.Longitude;
				autoComplete.referid = item.ReferId;
				autoComplete.save();
			}
		}else{//表为空
			AutoComplete autoComplete = new AutoComplete();
			autoComplete.keyword = item.Keyword;
			autoComplete.keyword_type = item.KeywordType;
			autoComplete.latitude = item.Latitude;
			autoComplete.longitude = item.Longitude;
			autoComplete.referid = item.ReferId;
			autoComplete.save();
		}
	}
	
	private boolean isExist(KeyWord item){
		// The keyword is placed inside a quoted SQL literal after escaping, so "O'Hara" becomes
		// 'O''Hara'.
		List<AutoComplete> items = new AutoComplete().executeQuery("select * from auto_complete where keyword='"+escapeSql(item.Keyword)+"'");
		if(items !=null && items.size()>0){ 
			return true; 
		}else{
			return false;
		}
	}
	
	private void deleteHotel(String keyword)
	{
		new AutoComplete().executeQuery("delete from auto_complete where keyword='"+escapeSql(keyword)+"'");
	}
	
	// Doubles single quotes so the value can sit inside a quoted SQL literal
	private static String escapeSql(String value)
	{
		// A null keyword stays null, and string concatenation then writes the literal text null
		// into the query.
		return value == null ? null : value.replace("'", "''");
	}
	
	private void finishInput() {
		// The keyboard is only hidden when the text has non-blank characters.
		if (!autoCompleteBtn.getText().toString().trim().equals("")) {
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
	
	public class AutoCompleteTextWatcher implements TextWatcher
	{
		
		public void afterTextChanged(Editable s)
		{
		}
		
		public void beforeTextChanged(CharSequence s, int start, int count, int after)
		{
		}
		
		/**
		 * Every change, including deleting down to nothing, starts a new task; earlier tasks keep
		 * running and write the same response field.
		 */
		public void onTextChanged(CharSequence s, int start, int before, int count)
		{
			String keywords = s.toString();
			if (!TextUtils.isEmpty(keywords))
			{
				searchDelete.setVisibility(View.VISIBLE);
			}
			else
			{
				searchDelete.setVisibility(View.GONE);
			}
			// Skips a request when the text equals the clear-history label.
			if(!keywords.equals(getString(R.string.clear_history))){
				autoCompleteTask = new AutoCompleteTask();
				AsyncTaskExecutor.executeAsyncTask(autoCompleteTask, keywords);
			}
		}
	}
	
	class AutoCompleteTask extends BaseAsyncTask<String, String[], Integer>
	{
		@Override
		protected Integer onExecute(String... params)
		{
			
			JSONObject postBody = new JSONObject();
			// City comes from the shared session; the client coordinates are added only when a
			// location is stored there.
			postBody.put("city", app.session.get("city_id"));
			postBody.put("keyWord", params[0]);
			mLocation =(BDLocation) app.session.get("gps_cur_location");
			if(mLocation!=null){
				postBody.put("clientLatitude", mLocation.getLatitude()+"");
				postBody.put("clientLongitude", mLocation.getLongitude()+"");
			}
			
			try
			{
				
				UrlBuilder builder = AppUtil.getUrlBuilder(new UrlBuilder(APIConstant.AUTO_COMPLETEL), "2.0");
				
				//添加签名验证
				builder.parameter("signKey", Uri.encode(Md5Encrypt.getInstance().getMd5(postBody)));
				String urlString = builder.buildUrl();
				RestClient.post(urlString, postBody, new HttpResponseHandler()
				{
					@Override
					public void onSuccess(String content)
					{
						try
						{
							response = RestUtil.parseAs(AutoCompleteResponse.class, content);
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
					}
					
					@Override
					public void onFail(RestException exception)
					{
						
					}
				});
				
				// Checked after post returns; a non-null reply left by an earlier request also
				// counts as success and yields 1.
				if (response == null)
					throw new IOException();
				
			}
			catch (IOException e)
			{
				e.printStackTrace();
				// -2 marks failure, and onPostExecute then leaves the list unchanged.
				return -2;
			}
			return 1;
		}
		
		@Override
		protected void onPostExecute(Integer result)
		{
			super.onPostExecute(result);
			if (result != null && result.intValue() == 1)
			{
				// The list is replaced only by a non-empty suggestion list; otherwise the previous
				// rows stay on screen.
				if(response.result!=null && response.result.KeyWordList!=null && response.result.KeyWordList.size()>0){
					adapter = new AutoCompleteAdapter(AutoCompleteActivity.this, response.result.KeyWordList);
					listView.setAdapter(adapter);
				}
				
			}
		}
	}
	
}
