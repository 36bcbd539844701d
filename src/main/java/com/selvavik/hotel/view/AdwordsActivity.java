/*
 * Lets the user pick a destination for a hotel search. It first loads keyword data for the city
 * and reveals the content. As the user types, it queries an autocomplete service on a worker
 * thread, falls back to a map place search when nothing usable comes back, and lists the results.
 * Choosing a result or a history entry uploads a feedback record, then either returns the location
 * as the activity result or opens HotelSearchActivity. Background work reports to one main-thread
 * handler through message codes, and a request counter drops replies to older queries. Touching
 * the search box slides the title bar away and opens a popup with the saved history; hideTitle
 * reverses this.
 */
package com.selvavik.hotel.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.selvavik.hotel.data.AdwordsDBUtils;
import com.selvavik.hotel.http.Caller;
import com.selvavik.hotel.location.InnLocation;
import com.selvavik.hotel.location.LocationProviderProxy;
import com.selvavik.hotel.location.LocationUtils;
import com.selvavik.hotel.model.AdwordsBean;
import com.selvavik.hotel.model.AdwordsBean.ADResult;
import com.selvavik.hotel.model.AdwordsFeedBack;
import com.selvavik.hotel.model.MapAdWord;
import com.selvavik.hotel.model.SearchAdBean;
import com.selvavik.hotel.model.SearchAdBean.Items;
import com.selvavik.hotel.order.OrderCreateEvent;
import com.selvavik.hotel.protocol.InmallProtocol;
import com.selvavik.hotel.task.AdwordsFeedBackTaskImp;
import com.selvavik.hotel.task.InnmallTask;
import com.selvavik.hotel.task.InnmallTask.OnTaskFinishedListener;
import com.selvavik.hotel.task.TaskManager;
import com.selvavik.hotel.utility.ActivityAnimate;
import com.selvavik.hotel.utility.Debug;
import com.selvavik.hotel.utility.Util;
import com.selvavik.hotel.view.HotelSearchActivity.SearchOption;
import com.selvavik.hotel.widget.TitleBar;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class AdwordsActivity extends InnActivity implements LocationProviderProxy.OnLocationFindListener,InnFragment.FragmentActionListener{

	/**
	 * Message code for an extra page of map results that is appended to the current list; it is
	 * kept apart from the codes 1 to 4 below.
	 */
	private static final int LOADED = 200;
	@Override
	public void actionLaunchFunnel() {
		
	}
	@Override
	public void actionLocSearchHotels(Object obj) {
		
	}
	public View ad_left_content;
	public View ad_content_ll;
	/**
	 * Entry scene from the launching intent; upLoadFeedback maps it to the feedback entry code.
	 */
	public String scene;
	ProgressBar progressBar;
	/**
	 * Result set the search list shows. LOADED appends into this object's list, which is the same
	 * instance MyBaseAdapter reads, so notifyDataSetChanged is enough to show the new rows.
	 */
	SearchAdBean searchAdBean;
	/**
	 * Location passed in under the "cityName" extra. getAdwordsList reads its city for every
	 * autocomplete query.
	 */
	InnLocation innLocation;
	/**
	 * Fetched in onResume; hideTitle uses it to close the keyboard.
	 */
	InputMethodManager inputMethodManager;
	List<AdwordsBean.ADResult> result_ad;
	MyBaseAdapter myBaseAdapter;
	private ListView adhistory;
	private Button clear_btn;
	Button retry_btn;
	private static final int GETADWORDS=1;
	private static final int INITADWORDSSUCCESS=2;
	private static final int ERROR=3;
	private static final int MAPERROR=4;
	private String checkBoxHint;
	/**
	 * Set to "byMap" once map results are shown, which stops onScroll from requesting another map
	 * page; loadScrollIdentity clears it.
	 */
	private String searchByTag;
	ArrayAdapter<String> arrayAdapter;
	String cityName;
	private String currentCityName;
	TitleBar titleBar;
	private LinearLayout ad_commonshow;
	/**
	 * True between the end of the slide-up animation and hideTitle, so a second touch does not
	 * slide the box again.
	 */
	boolean isHidenTitleBar;
	/**
	 * Footer row inflated once in onCreate and added or removed to show that another page is
	 * loading.
	 */
	View footer;
	View footerProgressBar;
	TextView footertext;
	TextView footerText;
	String[] arrayAdderess;
	View retry;
	TextView errorInfo;
	View isfouce;
	EditText searchBox;
	View searchBox_fl;
	View searchBox_ll;
	ListView adsearch_lv;
	/**
	 * Creation time in milliseconds, sent as the session id with each autocomplete query and as
	 * the feedback uuid.
	 */
	public long timeUUID;
	ImageButton cleartext;
	/**
	 * Trimmed box text after the latest edit, sent as the feedback keyword.
	 */
	String keyword;
	PopupWindow popupWindow;
	RelativeLayout ad_progressBar;
	/**
	 * When present, a chosen location opens HotelSearchActivity instead of being returned to the
	 * caller.
	 */
	HotelSearchActivity.SearchOption searchOption;
	/**
	 * Tag of the last search result tapped, read by upLoadFeedback; a history tap does not change
	 * it.
	 */
	String tag;
	/**
	 * Built on the activity's thread, so handleMessage runs on the UI thread; the worker thread
	 * and the task callbacks post here instead of touching views.
	 */
	Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case LOADED:
				SearchAdBean adBean=(SearchAdBean) msg.obj;
				// Marking the list as map-sourced keeps onScroll from loading this page again.
				searchByTag="byMap";
				searchAdBean.result.addAll(adBean.result);
				adsearch_lv.removeFooterView(footer);
				myBaseAdapter.notifyDataSetChanged();
				break;
			case GETADWORDS:
				// Replies to a superseded query are dropped.
				if (msg.arg1!=adwordsRequestId) {
					break;
				}
				// Only a non-empty result replaces the list and closes the history popup; an empty
				// reply leaves the previous results on screen.
				SearchAdBean newAdBean=(SearchAdBean) msg.obj;
				if (newAdBean!=null&&newAdBean.result!=null&&newAdBean.result.size()>0&&!newAdBean.result.isEmpty()) {
					searchAdBean=newAdBean;
					popupWindow.dismiss();
					initListView(searchAdBean);
				}
				break;
			case INITADWORDSSUCCESS:
				result_ad=(List<ADResult>) msg.obj;
				if (result_ad!=null) {
					ad_progressBar.setVisibility(View.GONE);
					ad_left_content.setVisibility(View.VISIBLE);
					ad_content_ll.setVisibility(View.VISIBLE);
				}
				break;
			// Sent when an autocomplete query throws. The retry button reruns initData, not the
			// query.
			case ERROR:
				progressBar.setVisibility(View.GONE);
				retry.setVisibility(View.VISIBLE);
				retry_btn.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						initData();
						progressBar.setVisibility(View.VISIBLE);
						retry.setVisibility(View.GONE);
					}
				});
				break;
			case MAPERROR:
				//清除底部更多按钮
				adsearch_lv.removeFooterView(footer);
				break;

			default:
				break;
			}
		}
	};
	/**
	 * Binds the tap handler and adapter for a new result set. Each item's location is "lat,lng",
	 * for example "31.2,121.4" gives lat 31.2 and lon 121.4.
	 */
	private void initListView(final SearchAdBean searchAdBean) {	
		adsearch_lv.setVisibility(View.VISIBLE);
		ad_commonshow.setVisibility(View.GONE);
		adsearch_lv.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				final AdwordsFeedBack adwordsFeedBack=new AdwordsFeedBack();
				final Intent intent=new Intent();
				String location=searchAdBean.result.get(position).location;
				String[] split = location.split(",");
				final InnLocation innLocation=new InnLocation();
				final String sitename = searchAdBean.result.get(position).sitename;
				innLocation.setAddress(sitename);
				final double lat = Double.parseDouble(split[0]);
				final double lon = Double.parseDouble(split[1]);
				innLocation.setLatitude(lat);
				innLocation.setLongitude(lon);
				tag = searchAdBean.result.get(position).tag;
				final String source = searchAdBean.result.get(position).source;
				final String locationSb=location;
				final int positionI=position;
				// Online, the point is reverse-geocoded to fill its city before it is returned.
				// Offline, it is returned at once without a city, and neither history nor feedback
				// is written.
				if (Util.isNetworkAvailable(AdwordsActivity.this)) {
					try {
						Poi2CityTask task=new Poi2CityTask(AdwordsActivity.this, lat, lon);
						task.setShowDialog(false);
						task.addOnTaskFinishedListener(new OnTaskFinishedListener() {

							@Override
							public void onTaskFinish(Object result,
									InnmallTask task, Exception exception) {
								InnLocation poiLocation=(InnLocation) result;
								if (poiLocation!=null&&poiLocation.getCity()!=null) {
									String city=poiLocation.getCity();
									// A trailing "市" is cut, so the comparison with cityName sees
									// the short form.
									if (city.endsWith("市")) {
										city = city.substring(0, city.length() - 1);
									}
									if(city.equals(cityName)){
										city=cityName;
									}
									innLocation.setCity(city);
									Debug.log("city", "city:"+cityName+"qqCity:"+city);
									}else
										if (!TextUtils.isEmpty(cityName)) {
										// When reverse geocoding yields no city, the city the
										// screen was opened with is used instead.
										innLocation.setCity(cityName);
									}
									// After the result is set, the choice is saved to history and
									// reported in feedback before the screen moves on.
									intent.putExtra("inLocation", innLocation);
									AdwordsActivity.this.setResult(RESULT_OK, intent);
									insertHistory(sitename, innLocation);
									upLoadFeedback(adwordsFeedBack, innLocation, source, sitename, locationSb, positionI,scene);
									if(searchOption != null&&innLocation!=null) {
										// Type 3 is the same value onCreate checks to show the
										// location's address as the search hint.
										innLocation.setType(3);
										HotelSearchActivity.launch(AdwordsActivity.this, searchOption, innLocation);
									}else {
										mFinish();
									}
							}});
						TaskManager.getInstance().executeTask(task);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}else {
					intent.putExtra("inLocation", innLocation);
					AdwordsActivity.this.setResult(RESULT_OK, intent);
					if(searchOption != null&&innLocation!=null) {
						innLocation.setType(3);
						HotelSearchActivity.launch(AdwordsActivity.this, searchOption, innLocation);
					}else {
						mFinish();
					}
				}

			}
		});
		myBaseAdapter=new MyBaseAdapter(searchAdBean);
		// Adding the footer before setAdapter makes the list wrap the adapter for footers, so
		// onScroll can add the footer again later; it is removed at once so nothing shows until
		// paging starts.
		adsearch_lv.removeFooterView(footer);
		adsearch_lv.addFooterView(footer);
		adsearch_lv.setAdapter(myBaseAdapter);
		adsearch_lv.removeFooterView(footer);
		adsearch_lv.setOnScrollListener(new AdsearchListViewOnScroll());
	}
	/**
	 * Reverse-geocodes one coordinate pair off the UI thread through LocationUtils.poi2Address;
	 * the callback receives the InnLocation.
	 */
	private class Poi2CityTask extends InnmallTask{
		double lat,lon;
		public Poi2CityTask(Context context,double lat,double lon) {
			super(context);
			this.lat = lat;
			this.lon = lon;
		}

		@Override
		protected Object onTaskLoading() throws Exception {
			InnLocation address = LocationUtils.poi2Address(lat,lon);
			return address;
		}
	}
	/**
	 * True once a map page request is queued; only loadScrollIdentity clears it, so each query
	 * loads at most one extra page.
	 */
	private boolean isLoading=false;
	/**
	 * Runs a map search for the current trimmed text and tags every item with source "map". A
	 * result is posted as LOADED; an exception or a null result is posted as MAPERROR, which only
	 * removes the footer.
	 */
	private void loadingbymap() {
				SearchByMapTask searchByMapTask=new SearchByMapTask(this, searchBox.getText().toString().trim());
				searchByMapTask.setShowDialog(false);
				searchByMapTask.addOnTaskFinishedListener(new OnTaskFinishedListener() {
					@Override
					public void onTaskFinish(Object result, InnmallTask task,
							Exception exception) {
						Message msg=Message.obtain();
						msg.what=MAPERROR;
						if (exception!=null) {
							msg.obj=exception.getMessage();
							handler.sendMessage(msg);
						}else {
							if (result!=null) {
							final SearchAdBean adBean=(SearchAdBean) result;
							Iterator<Items> iterator = adBean.result.iterator();
							while (iterator.hasNext()) {
								Items next = iterator.next();
								next.source="map";
							}
							Message message=Message.obtain(handler,LOADED, adBean);
							message.sendToTarget();

							}else {
								msg.obj="亲,您的输入太奇怪了!";
								handler.sendMessage(msg);
							}
						}

					}
				});
				TaskManager.getInstance().executeTask(searchByMapTask);
				// Set right after queuing, because onScroll keeps firing while the end of the list
				// is visible.
				isLoading=true;
		}
	
	/**
	 * Runs mapAdWord with the given words in the task's loading step.
	 */
	private class SearchByMapTask extends InnmallTask{
		String keyWords;
		public SearchByMapTask(Context context,String keyWords) {
			super(context);
			this.keyWords=keyWords;
		}

		@Override
		protected Object onTaskLoading() throws Exception {
			return mapAdWord(keyWords);
		}
	}
	/**
	 * Builds a GET request for the first page of 20 places matching the words inside the saved
	 * city, then converts each place into a result Items. The city comes from the "lastCity"
	 * preference, or currentCityName when none is saved. It returns null when the reply is empty,
	 * has a non-zero status or has no data.
	 */
	private SearchAdBean mapAdWord(String keyWords) throws Exception {
		SearchAdBean searchAdBeanMap = null;
		MapAdWord searchByMap;
		SharedPreferences sp=getSharedPreferences("lastCity", MODE_PRIVATE);
		String city=sp.getString("lastCity", currentCityName);
		String url = "http://apis.map.qq.com/ws/place/v1/search";
		StringBuilder sb = new StringBuilder(url);
		sb.append("?keyword=").append(URLEncoder.encode(keyWords));
		sb.append("&boundary=").append(URLEncoder.encode("region("+city+",1)"));
		sb.append("&key=").append(URLEncoder.encode("YOUR_MAP_API_KEY"));
		sb.append("&page_index="+1);
		sb.append("&page_size="+20);
		String resStr = Caller.getInstance().get(sb.toString()).asString();
		if(resStr.length() > 0){
			searchByMap = JSON.parseObject(resStr, MapAdWord.class);
			if(searchByMap.status == 0 && searchByMap.data != null&& searchByMap.data.size() != 0){
				searchAdBeanMap=new SearchAdBean();
				List<Items> results=new ArrayList<SearchAdBean.Items>();
				for (int i = 0; i < searchByMap.data.size(); i++) {
					MapAdWord.Data mySearchResult = searchByMap.data.get(i);
					SearchAdBean.Items items=new SearchAdBean.Items();
					items.sitename=mySearchResult.title;
					if (mySearchResult.category!=null&&mySearchResult.category.contains(":")) {
						// The tag is the second colon-separated part of the category, for example
						// "hotel:inn:budget" gives "inn".
						items.tag=mySearchResult.category.split(":")[1];
					}
					items.location=mySearchResult.location.lat+","+mySearchResult.location.lng;
					results.add(i, items);
				}
				searchAdBeanMap.result=results;
			}
	}
	return searchAdBeanMap;
}

	@Override
	protected String getPageName() {
		return "selectlocation";
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ActivityAnimate.showActivity(this);
		super.onCreate(savedInstanceState);
		timeUUID = System.currentTimeMillis();
		setContentView(R.layout.activity_adwords);
		Intent intent=getIntent();
		// The "cityName" extra holds a whole InnLocation, not a string.
		innLocation= (InnLocation) intent.getSerializableExtra("cityName");
		searchOption = (SearchOption) intent.getSerializableExtra("searchOption");
		scene = intent.getStringExtra("scene");
		isfouce = findViewById(R.id.isfouce);
		titleBar = (TitleBar) findViewById(R.id.city_title);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		retry = findViewById(R.id.ad_retry);
		retry_btn = (Button) retry.findViewById(R.id.retry_btn);
		cleartext= (ImageButton) findViewById(R.id.cleartext);
		clear_btn = (Button)findViewById(R.id.clear_btn);
		adsearch_lv = (ListView) findViewById(R.id.adsearch_lv);
		clear_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				hideTitle();
			}
		});
		ad_commonshow = (LinearLayout) findViewById(R.id.ad_commonshow);
		ad_progressBar = (RelativeLayout) findViewById(R.id.ad_progressBar);
		errorInfo = (TextView) ad_progressBar.findViewById(R.id.errorInfo);
		ad_left_content = findViewById(R.id.ad_left_content);
		ad_content_ll = findViewById(R.id.ad_content_fl);
		titleBar.setTitle("选择目的地");
		// While the hint is still the default text, the caller gets RESULT_OK with an empty
		// intent, so no location is returned.
		titleBar.leftReturnButton(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(TextUtils.equals(searchBox.getHint(), "酒店名/商圈/地址")) {
					setResult(RESULT_OK, new Intent());
					if(TextUtils.equals(searchBox.getHint(), "酒店名/商圈/地址") && searchOption != null && 
							!TextUtils.isEmpty(searchOption.scene)) {
					}
				}
				mFinish();
			}
		});
		searchBox = (EditText) findViewById(R.id.sh);
		searchBox_fl = findViewById(R.id.ad_content_main);
		searchBox_ll = findViewById(R.id.searchBox_ll);
		searchBox.setHint("酒店名/商圈/地址");
		// On ACTION_DOWN this shows the cursor and clear button and slides the box area up by the
		// title bar's height over 300 ms. When the slide ends, the title bar is hidden and the
		// history popup opens. Returning false lets the EditText still handle the touch for focus
		// and the keyboard.
		searchBox.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN){
				searchBox.setCursorVisible(true);
				clear_btn.setVisibility(View.VISIBLE);
				// From y=1 to minus the title height; with a 120 px bar the area moves from 1 to
				// -120 px, and fillAfter keeps it there until onAnimationEnd.
				TranslateAnimation translateAnimation = new TranslateAnimation(0,0,1,-titleBar.getHeight());
					translateAnimation.setDuration(300);
					translateAnimation.setFillAfter(true);
					if (TextUtils.isEmpty(searchBox.getText())) {
						searchBox.setHint("酒店名/商圈/地址");
						cleartext.setVisibility(View.GONE);
					}
					if(!isHidenTitleBar){
						searchBox_fl.startAnimation(translateAnimation);}
					translateAnimation.setAnimationListener(new AnimationListener() {
						@Override
						public void onAnimationStart(Animation animation) {
						}
						@Override
						public void onAnimationEnd(Animation animation) {
							titleBar.setVisibility(View.GONE);
							searchBox_fl.clearAnimation();
							isHidenTitleBar = true;
							initPopScreen();						
						}
						@Override
						public void onAnimationRepeat(Animation animation) {
						}
					});
					Debug.log("keyBrod", "onTouch");
				}
				return false;
			}
		});

		// Emptying the box runs the text watcher, which shows the history again.
		cleartext.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (TextUtils.isEmpty(searchBox.getText())) {
					searchBox.setHint("酒店名/商圈/地址");
				}
				searchBox.setText("");
			}
		});
		// The city comes from the passed location. When it is empty, a location lookup starts and
		// the last saved city is used meanwhile. When it is set, it is saved as "lastCity" for
		// mapAdWord and later opens.
		SharedPreferences sp=getSharedPreferences("lastCity", MODE_PRIVATE);
		if (innLocation != null) {
			cityName = innLocation.getCity();
			checkBoxHint = innLocation.getAddress();
			innLocation.getShortAddress();
			if (innLocation.getType() == 3) {
				searchBox.setHint(checkBoxHint);
				cleartext.setVisibility(View.VISIBLE);
			}
		}
		if (TextUtils.isEmpty(cityName)) {
			findLocation();
			cityName = sp.getString("lastCity", currentCityName);
		} else {
			sp.edit().putString("lastCity", cityName).commit();
		}
		footer = getLayoutInflater().inflate(R.layout.footview, null);
		footerProgressBar = footer.findViewById(R.id.progressBar);
		footertext = (TextView) footer.findViewById(R.id.textView);
		// The text watcher is attached only inside initData's success callback, so typing has no
		// effect until keyword data has loaded.
		initData();
		// Registers for events so that onEventMainThread can close the screen after an order is
		// created.
		de.greenrobot.event.EventBus.getDefault().register(this);
	}

	public void onEventMainThread(OrderCreateEvent event) {
		if (event.success) {
			finish();
		}
	}
	/**
	 * Fills the popup's history list from the database. When there is at least one entry, a
	 * "delete records" footer is added once, guarded by the footer count, so the last row is
	 * always the clear action that onItemClick checks for.
	 */
	private void initHistory() {
		final List<InnLocation> listAddress = AdwordsDBUtils.getListAddress(InnmallApp.getInstance());
		if (listAddress.size() > 0) {
			footerText = new TextView(InnmallApp.getInstance());
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			footerText.setText("删除记录");
			footerText.setTextColor(getResources().getColor(R.color.aadwords_history));
			footerText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			// Left padding of a third of the screen width centers the text roughly; a 1080 px
			// screen gives 360 px.
			footerText.setPadding(dm.widthPixels/3, 15, 0, 15);
			footerText.setBackgroundColor(Color.WHITE);
			if (adhistory.getFooterViewsCount()<1) {
				adhistory.addFooterView(footerText);
			}
			if (listAddress != null) {
				arrayAdderess = new String[listAddress.size()];
				for (int i = 0; i < listAddress.size(); i++) {
					arrayAdderess[i] = listAddress.get(i).getAddress();
				}
				List<String> asList = Arrays.asList(arrayAdderess);
				// Arrays.asList is backed by arrayAdderess, so this reverses the array itself, and
				// the adapter lists entries opposite to getListAddress order.
				Collections.reverse(asList);
				asList.toArray(new String[listAddress.size()]);
				arrayAdapter = new ArrayAdapter<String>(InnmallApp.getInstance(),
						R.layout.city_popu_listview, arrayAdderess);
				adhistory.setAdapter(arrayAdapter);
				adsearch_lv.setVisibility(View.GONE);
			}
		}
	}
	/**
	 * Builds a full-screen translucent popup holding a fresh history list and shows it under the
	 * search row. INPUT_METHOD_NEEDED lets the keyboard stay usable while the popup is up.
	 * Touching the background behaves like back through hideTitle; touching the list makes the
	 * popup focusable so it can take taps.
	 */
	private void initPopScreen() {
		final RelativeLayout relativeLayout=new RelativeLayout(this);
		LayoutParams layoutParams=new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		relativeLayout.setLayoutParams(layoutParams);
		relativeLayout.setBackgroundColor(getResources().getColor(R.color.translucent_lght_grey));
		adhistory=new ListView(this);
		initHistory();
		relativeLayout.addView(adhistory);
		
		popupWindow=new PopupWindow(relativeLayout, LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
		popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
		popupWindow.showAsDropDown(searchBox_ll, 0, 0);
		relativeLayout.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction()==MotionEvent.ACTION_DOWN) {
					hideTitle();//模拟返回键
					relativeLayout.removeView(adhistory);
				}
				return false;
			}	
		});
		adhistory.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction()==MotionEvent.ACTION_DOWN) {
					popupWindow.setFocusable(true);
					popupWindow.update();
				}
				return false;
			}
		});
		adhistory.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Every row before the last is a saved address; the last is the delete footer
				// added by initHistory.
				if (position<parent.getCount()-1) {
					String address = arrayAdapter.getItem(position);
					// The stored location is looked up again by its address text.
					InnLocation innLocation=AdwordsDBUtils.getOneHistory(InnmallApp.getInstance(),address);
					Intent intent=new Intent();
					intent.putExtra("inLocation", innLocation);
					
					AdwordsFeedBack adwordsFeedBack=new AdwordsFeedBack();
					if (innLocation!=null) {
						upLoadFeedback(adwordsFeedBack,innLocation,"history",address,innLocation.getLatitude()+","+innLocation.getLongitude(),position,scene);
					}
					if(searchOption != null&&innLocation!=null) {
						searchOption.loc = innLocation;
						innLocation.setType(3);
						HotelSearchActivity.launch(AdwordsActivity.this, searchOption, innLocation);
						if(isHidenTitleBar)
							hideTitle();
					}else {
						setResult(RESULT_OK, intent);
						mFinish();
					}
					}else if (position==parent.getCount()-1) {
						// Clearing is tried a second time when the first call reports false.
						boolean b = AdwordsDBUtils.clearDb(InnmallApp.getInstance());
						if(!b){
							AdwordsDBUtils.clearDb(InnmallApp.getInstance());
						}
						searchBox.setText("");
						adhistory.setVisibility(View.GONE);
						popupWindow.setFocusable(false);
						popupWindow.update();
				}
			}});
	}
	/**
	 * Dismisses the popup as well, so it is not left showing over a finishing activity.
	 */
	@Override
	protected void mFinish() {
		AdwordsActivity.super.mFinish();
		if (popupWindow!=null) {
			popupWindow.dismiss();
		}
		ActivityAnimate.finishActivity(this);
	}
	/**
	 * Undoes the slide-up: closes the keyboard, restores the title bar, animates the box back, and
	 * resets the paging state. Clearing the text runs the watcher, whose showHis can show the
	 * popup again, so the dismiss has to come after setText.
	 */
	private void hideTitle() {
		popupWindow.setFocusable(false);
		inputMethodManager.hideSoftInputFromWindow(searchBox.getWindowToken(), 0);
		clear_btn.setVisibility(View.GONE);
		titleBar.setVisibility(View.VISIBLE);
		ad_commonshow.setVisibility(View.VISIBLE);
		TranslateAnimation animation = new TranslateAnimation(0, 0, -titleBar.getHeight(),1);
		animation.setDuration(300);
		animation.setFillAfter(true);
		searchBox_fl.startAnimation(animation);
		searchBox.setText("");
		adhistory.setVisibility(View.GONE);
		isHidenTitleBar = false;
		searchBox.setCursorVisible(false);
		popupWindow.dismiss();
		loadScrollIdentity();
		
	}
	@Override
	protected void onResume() {
		super.onResume();
		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	}
	/**
	 * Registers for the result before starting the lookup; onLocationFind receives it.
	 */
	private void findLocation() {
		InnmallApp.getInstance().locationProvider.addOnLocationFindListener(this);
		InnmallApp.getInstance().locationProvider.startLocationTask();
		
	}
	/**
	 * Only records the city. cityName was already chosen in onCreate, so this value matters only
	 * as the default in mapAdWord.
	 */
	@Override
	public void onLocationFind(InnLocation location) {
		currentCityName = location.getCity();
		
	}
	/**
	 * Uses commitAllowingStateLoss because it runs from a task callback that can arrive after the
	 * activity's state has been saved.
	 */
	private void replaceLeft() {
		AdwordsLeftContentFragment adwordsLeftContentFragment=new AdwordsLeftContentFragment();
		getSupportFragmentManager().beginTransaction().replace(R.id.ad_left_content, adwordsLeftContentFragment, "LeftContentFragment").commitAllowingStateLoss();
		
	}
	/**
	 * Drives the live search. beforeTextChanged records the old length and trimmed text. Any
	 * length change resets paging. Empty or blank text shows the history. Otherwise a query runs
	 * only when the trimmed text differs, so "ab" becoming "ab " sends no new query.
	 */
	public class SearchBoxTextChangeListener implements TextWatcher{
		public SearchBoxTextChangeListener() {
		}
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			if (BeforeCount!=s.length()) {
				loadScrollIdentity();
			}
			if (!TextUtils.isEmpty(s)) {
				if (TextUtils.isEmpty(s.toString().trim())) {
					if (!adhistory.isShown()) {
						showHis();
					}
				}else {
					Debug.log("serchBox", s.toString());
					cleartext.setVisibility(View.VISIBLE);
					adhistory.setVisibility(View.GONE);
					if (!s.toString().trim().equals(beforeTextStr)) {
						getAdwordsList(s.toString());
						
					}
					if (BeforeCount<s.length()) {
						// Inserted text goes into set, which feeds the feedback keyword list.
						if (count>0) {
							// Typing "c" after "ab" gives start 2 and count 1, so "c" is added.
							set.add(s.toString().substring(start, start+count).trim());
						}
					}
				}
				
			}else {
				showHis();
			}
		}
		
		/**
		 * Shows the history list only when its table exists, hides the results, reopens the popup
		 * if one was built, and shows the common area.
		 */
		private void showHis() {
			//判断数据库表是否存在
			if (AdwordsDBUtils.haveHistoryTable(AdwordsActivity.this, "adwordshistory")) {
				if (null!=adhistory) {
					adhistory.setVisibility(View.VISIBLE);
				}
			}
			adsearch_lv.setVisibility(View.GONE);
			cleartext.setVisibility(View.GONE);
			if (popupWindow!=null) {
				popupWindow.showAsDropDown(searchBox_ll,0, 0);
			}
			ad_commonshow.setVisibility(View.VISIBLE);
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			BeforeCount=s.length();
			beforeTextStr=s.toString().trim();
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			keyword = s.toString().trim();
		}
	}
	/**
	 * Increments the request id on the UI thread and stamps it on the message, so the handler
	 * ignores replies to older text. On a worker thread it queries autocomplete, removes items for
	 * which Util.isCompete is true, and tags the rest "autocomplete". If none remain, the map
	 * search runs with the same message, so the same id carries over. Any exception posts ERROR.
	 */
	private void getAdwordsList(final String s) {
		final Message msg=Message.obtain();
		msg.arg1=++adwordsRequestId;
		new Thread(){
			@Override
			public void run() {
				super.run();
				try {
					String adStr = InmallProtocol.searchAdwordsStr(innLocation.getCity(),s,Long.toString(timeUUID));
					SearchAdBean parseObject = JSON.parseObject(adStr, SearchAdBean.class);
					if (parseObject!=null&&Util.getListSize(parseObject.result)>0) {
						Iterator<Items> iterator = parseObject.result.iterator();
						while (iterator.hasNext()) {
							SearchAdBean.Items items = iterator.next();
							if (Util.isCompete(items.sitename)) {
								iterator.remove();
							}
						}
					}
					if (parseObject.result.size()>0&&!parseObject.result.isEmpty()) {
						Iterator<Items> iterator = parseObject.result.iterator();
						while (iterator.hasNext()) {
							Items next = iterator.next();
							next.source="autocomplete";
						}
						msg.obj=parseObject;
						msg.what=GETADWORDS;
						// The reply is dropped when the box was emptied while the query ran.
						if (!TextUtils.isEmpty(searchBox.getText()))
							handler.sendMessage(msg);
					}else {
						getSearchByMapData(s, msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
					Debug.log("getAdwordsList", "--->>>Adwords"+e);
					msg.what=ERROR;
					handler.sendMessage(msg);
				}
				
			}
			
		}.start();
	}
	/**
	 * Map fallback for a query. It filters and tags items the same way as getAdwordsList and
	 * reuses msg, so arg1 still holds the query's id. A null result sends nothing. Setting "byMap"
	 * stops scroll paging, because these results already come from the map search.
	 */
	private void getSearchByMapData(final String s, final Message msg) {
		SearchByMapTask searchByMapTask=new SearchByMapTask(this, s);
		searchByMapTask.setShowDialog(false);
		searchByMapTask.addOnTaskFinishedListener(new OnTaskFinishedListener() {
			@Override
			public void onTaskFinish(Object result, InnmallTask task,
					Exception exception) {
				if (result!=null) {
					SearchAdBean	adBean=(SearchAdBean) result;
					
					if (adBean!=null&&Util.getListSize(adBean.result)>0) {
						Iterator<Items> iterator = adBean.result.iterator();
						while (iterator.hasNext()) {
							Items items = iterator.next();
							if (Util.isCompete(items.sitename)) {
								iterator.remove();
							}
						}
					}
					Iterator<Items> iterator = adBean.result.iterator();
					while (iterator.hasNext()) {
						Items next = iterator.next();
						next.source="map";
					}
					msg.obj=adBean;
					msg.what=GETADWORDS;
					if (searchBox.getText().length()>0) {
							handler.sendMessage(msg);
							searchByTag="byMap";
						}
				}
			}
		});
		TaskManager.getInstance().executeTask(searchByMapTask);
	}
	String beforeTextStr;
	/**
	 * Length of the box text before the current edit, set in beforeTextChanged.
	 */
	int BeforeCount;
	int adwordsRequestId;
	private SearchBoxTextChangeListener searchBoxTextChangeListener;
	/**
	 * Typed fragments in first-typed order without duplicates; upLoadFeedback appends them to
	 * keywordlist.
	 */
	Set<String> set=new LinkedHashSet<String>();
	/**
	 * Grows with each feedback upload, since the set is appended every time; only its first five
	 * entries are sent.
	 */
	ArrayList<String> keywordlist=new ArrayList<String>();
	
	/**
	 * Loads keyword data for cityName. On success it posts INITADWORDSSUCCESS, swaps in the left
	 * fragment, attaches the watcher and enables the box. The null check keeps a retry from adding
	 * a second watcher. On an exception it shows the retry view with the message. A null result
	 * without an exception changes nothing.
	 */
	public void initData() {
		final Message msg=Message.obtain();
		GetAdwordsTask task=new GetAdwordsTask(this);
		task.setShowDialog(false);
		task.addOnTaskFinishedListener(new OnTaskFinishedListener() {
			@Override
			public void onTaskFinish(Object result, InnmallTask task,
					Exception exception) {
				result_ad = (List<ADResult>) result;
				if(result_ad != null){
					msg.obj = result_ad;
					msg.what = INITADWORDSSUCCESS;
					handler.sendMessage(msg);
					replaceLeft();
					if (searchBoxTextChangeListener==null) {
						searchBoxTextChangeListener=new SearchBoxTextChangeListener();
						searchBox.addTextChangedListener(searchBoxTextChangeListener);
					}
					searchBox.setEnabled(true);
				}else if (exception!=null) {
					progressBar.setVisibility(View.GONE);
					retry.setVisibility(View.VISIBLE);
					errorInfo.setText(exception.getMessage());
					retry_btn.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View view) {
							initData();
							progressBar.setVisibility(View.VISIBLE);
							retry.setVisibility(View.GONE);
						}
					});
				}
			}
		});
		TaskManager.getInstance().executeTask(task);
	
		
	}
	
	/**
	 * Fetches and parses the city's keyword data off the UI thread and returns only its result
	 * list.
	 */
	private class GetAdwordsTask extends InnmallTask {
		public GetAdwordsTask(Context context) {
			super(context);
		}
		@Override
		protected Object onTaskLoading() throws Exception {
			String allAdsStr = InmallProtocol.getAdwordsStr(cityName);
			AdwordsBean parseObject = JSON.parseObject(allAdsStr, AdwordsBean.class);
			return parseObject.result;
		}
	}
	/**
	 * Each launch stores the location under "cityName". This and the next two expect a result
	 * back.
	 */
	public static void launch(Fragment context,InnLocation innLocation,int requestcode){
		Intent intent=new Intent(context.getActivity(), AdwordsActivity.class);
		intent.putExtra("cityName", innLocation);
		context.startActivityForResult(intent, requestcode);
		ActivityAnimate.showActivity(context.getActivity());
	}
	public static void launch(Activity context,InnLocation innLocation,String scene,int requestcode){
		Intent intent=new Intent(context, AdwordsActivity.class);
		intent.putExtra("cityName", innLocation);
		intent.putExtra("scene", scene);
		context.startActivityForResult(intent, requestcode);
		ActivityAnimate.showActivity(context);
	}
	public static void launch(Fragment fragment,InnLocation innLocation,String scene,int requestcode) {
        Intent intent = new Intent(fragment.getActivity(), AdwordsActivity.class);
        intent.putExtra("cityName", innLocation);
        intent.putExtra("scene", scene);
        fragment.startActivityForResult(intent, requestcode);
        ActivityAnimate.showActivity(fragment.getActivity());
    }
	/**
	 * Started without a request code; a chosen location goes on to HotelSearchActivity through
	 * searchOption instead of back to the caller.
	 */
	public static void launch(Activity context,InnLocation innLocation,SearchOption searchOption){
		Intent intent=new Intent(context, AdwordsActivity.class);
		intent.putExtra("cityName", innLocation);
		intent.putExtra("searchOption", searchOption);
		context.startActivity(intent);
		ActivityAnimate.showActivity(context);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the screen and is consumed; other keys get the default handling.
		if (keyCode==KeyEvent.KEYCODE_BACK) {
			if(TextUtils.equals(searchBox.getHint(), "酒店名/商圈/地址")) {
				setResult(RESULT_OK, new Intent());
			}
			mFinish();		
		}
		return keyCode==KeyEvent.KEYCODE_BACK||super.onKeyDown(keyCode, event);
	}
	/**
	 * Adapter over the current result set; it inflates a new row for each call and hides the tag
	 * view when the item has no tag.
	 */
	public class MyBaseAdapter extends BaseAdapter{
		SearchAdBean searchAdBean;
		public MyBaseAdapter(SearchAdBean searchAdBean) {
			this.searchAdBean=searchAdBean;
		}
		@Override
		public int getCount() {
			return searchAdBean.result.size();
		}

		@Override
		public Object getItem(int position) {
			return searchAdBean.result.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v=getLayoutInflater().inflate(R.layout.adwords_search_item, null);
			TextView mianText = (TextView) v.findViewById(R.id.mainText);
			TextView tags_text = (TextView) v.findViewById(R.id.tags_text);
			if (searchAdBean.result.size()>=position) {
				mianText.setText(searchAdBean.result.get(position).sitename);
				tags_text.setText(searchAdBean.result.get(position).tag);
			}
			if (TextUtils.isEmpty(searchAdBean.result.get(position).tag)) {
				tags_text.setVisibility(View.GONE);
			}
			return v;
		}
		
		
	}
	/**
	 * Fills and sends one feedback record for a choice. curcity is the device's current city, or
	 * "" when unknown. city is the chosen location's city. entry comes from scene, and an unknown
	 * scene leaves it unset. index is the tapped position as text. Example: after two uploads with
	 * set {"a","b","c"}, keywordlist holds six entries and the first five are sent.
	 */
	private void upLoadFeedback(AdwordsFeedBack adwordsFeedBack, InnLocation innLocation, String source,String sitename,String location,int position,String scene) {
		String city;
		if(InnmallApp.getInstance().locationProvider != null && 
				InnmallApp.getInstance().locationProvider.getLocation()!=null && InnmallApp.getInstance().locationProvider.getLocation().getCity() != null){
			city = InnmallApp.getInstance().locationProvider.getLocation().getCity();
		}else{
			city = "";
		}
		adwordsFeedBack.curcity=city;
		adwordsFeedBack.city= innLocation.getCity();
		if (!TextUtils.isEmpty(scene)) {
			if ("official".equalsIgnoreCase(scene)) {
				adwordsFeedBack.entry="biz";
			}else if ("travel".equalsIgnoreCase(scene)) {
				adwordsFeedBack.entry="viewp";
			}else if ("appointment".equalsIgnoreCase(scene)) {
				adwordsFeedBack.entry="rend";
			}else if ("default".equalsIgnoreCase(scene)) {
				adwordsFeedBack.entry="td";
			}
		}
		adwordsFeedBack.source=source;
		adwordsFeedBack.keyword=keyword;
		keywordlist.addAll(set);
		if(keywordlist.size()>5){
			adwordsFeedBack.keywordlist= new ArrayList<String>(keywordlist.subList(0, 5));
		}
		else{
			adwordsFeedBack.keywordlist=new ArrayList<String>(keywordlist);
		}
			adwordsFeedBack.uuid=Long.toString(timeUUID);
		HashMap<String, String> result = new HashMap<String, String>();
		result.put("sitename", sitename);
		result.put("location", location);
		result.put("tag", tag);
		adwordsFeedBack.result =result;
		adwordsFeedBack.index=Integer.toString(position);
		AdwordsFeedBackTaskImp taskImp = new AdwordsFeedBackTaskImp(this, adwordsFeedBack);
		taskImp.setFeedbackData();
	}
	/**
	 * Skips a sitename already stored. Below three entries it only inserts; otherwise it deletes
	 * one first, so the table grows by at most one per call and stops growing at three.
	 */
	private void insertHistory(final String sitename,final InnLocation innLocation) {
		if (!AdwordsDBUtils.filedIsExist(InnmallApp.getInstance(), sitename)) {
			List<InnLocation> listAddress = AdwordsDBUtils.getListAddress(InnmallApp.getInstance());
			if (listAddress.size()<3) {
				AdwordsDBUtils.insertHistoryAdwords(InnmallApp.getInstance(), innLocation);//调用接口插入数据
			}else {AdwordsDBUtils.deleteHistoryOldFiled(InnmallApp.getInstance());
				//删掉了最早的插入最新的
				AdwordsDBUtils.insertHistoryAdwords(InnmallApp.getInstance(), innLocation);
			}
		}
	}
	
	/**
	 * Loads one map page when the last row becomes visible, for example first 0 plus 8 visible
	 * equals 8 total. A list short enough to fit on screen triggers this at once.
	 */
	private class AdsearchListViewOnScroll implements AbsListView.OnScrollListener{
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			
		}
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			if (firstVisibleItem + visibleItemCount == totalItemCount) {
				if (!isLoading&&!TextUtils.equals("byMap", searchByTag)) {
					adsearch_lv.removeFooterView(footer);
					adsearch_lv.addFooterView(footer);
					loadingbymap();
				}
			}
		}	
	}
	/**
	 * Re-enables scroll paging for new text; it is called on each length change and from
	 * hideTitle.
	 */
	private void loadScrollIdentity() {
		isLoading=false;
		searchByTag=null;
		if (footer!=null&&adsearch_lv!=null) {
			adsearch_lv.removeFooterView(footer);
		}
	}
}
