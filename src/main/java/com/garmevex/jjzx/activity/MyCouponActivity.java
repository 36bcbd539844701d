/*
 * Shows the current user's coupons in a pull-to-refresh list and lets the user add a coupon by
 * code. Setup first fills the list and the total label from values cached in app.session. For
 * non-enterprise users it then starts RequestCouponsTask, which posts a signed request; its
 * onPostExecute replaces the list and writes the total, list and server time back into the
 * session. On a refresh it also records the refresh time and corrects the stay dates.
 * AddCouponTask posts a code from the dialog and, on status 0, starts a new list request. Each
 * task passes its parsed reply to onPostExecute through an activity field (couponRS,
 * couponAddResponse).
 */
package com.garmevex.jjzx.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.salesuite.saf.http.CommHttpClient;
import cn.salesuite.saf.http.HttpJsonPost;
import cn.salesuite.saf.http.rest.HttpResponseHandler;
import cn.salesuite.saf.http.rest.RestClient;
import cn.salesuite.saf.http.rest.RestException;
import cn.salesuite.saf.http.rest.RestUtil;
import cn.salesuite.saf.http.rest.UrlBuilder;
import cn.salesuite.saf.log.L;
import cn.salesuite.saf.route.Router;
import cn.salesuite.saf.utils.AsyncTaskExecutor;
import cn.salesuite.saf.utils.JodaUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.garmevex.jjzx.app.BaseActivity;
import com.garmevex.jjzx.app.BaseAsyncTask;
import com.garmevex.jjzx.config.APIConstant;
import com.garmevex.jjzx.domain.AvailableCouponGroup;
import com.garmevex.jjzx.domain.Coupon;
import com.garmevex.jjzx.domain.CouponRS;
import com.garmevex.jjzx.domain.HashResultHttpResponse;
import com.garmevex.jjzx.domain.HotelFilter;
import com.garmevex.jjzx.domain.User;
import com.garmevex.jjzx.prefs.UserPrefs;
import com.garmevex.jjzx.task.UserActionTask;
import com.garmevex.jjzx.ui.ScrollListView;
import com.garmevex.jjzx.ui.XListViewFooter;
import com.garmevex.jjzx.ui.dialog.CouponAddDialog;
import com.garmevex.jjzx.util.AppUtil;
import com.garmevex.jjzx.util.Md5Encrypt;
import com.garmevex.jjzx.util.ServerURIBuilder;

import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.entity.StringEntity;

public class MyCouponActivity extends BaseActivity {

	private static final String PAGE_NAME = "Android_CouponListPage_";
	
	private TextView noCouponView;
	private ScrollListView listView;
	private Button addCouponButton;
	private CouponAddDialog couponAddDialog;
	private View couponHeaderView;
	/**
	 * Backing list for CouponsAdapter; it is never reassigned in this class, only cleared and
	 * refilled, so notifyDataSetChanged is enough after a reload.
	 */
	private ArrayList<Coupon> coupons = new ArrayList<Coupon>();
	private CouponsAdapter couponsAdapter;
	private RequestCouponsTask couponsTask;
	/**
	 * Last parsed list reply, set in RequestCouponsTask.onExecute just before it returns 1 and
	 * read by onPostExecute and onLoad, which rely on it being non-null on that path.
	 */
	private CouponRS couponRS;
	private UserPrefs userPrefs;
	private TextView couponAmountLabel;
	/**
	 * Parsed reply of the latest add-coupon request, set in AddCouponTask.onExecute only when
	 * parsing succeeded and read by its onPostExecute.
	 */
	private HashResultHttpResponse couponAddResponse;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_coupon);
		setupViews();
		trackPageView(PAGE_NAME);
	}

	// 列表界面初始化
	private void setupViews() {

		userPrefs = UserPrefs.get(this);

		noCouponView = (TextView) findViewById(R.id.no_coupons);
		couponHeaderView = findViewById(R.id.coupon_header);
		addCouponButton = (Button) findViewById(R.id.btn_add_coupon);
		
		// 添加优惠券按钮
		addCouponButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each click creates a new dialog and rebinds its buttons, so couponAddDialog
				// refers to the most recently opened dialog, which the keyboard code in
				// AddCouponTask also uses.
				couponAddDialog = new CouponAddDialog(MyCouponActivity.this,R.style.GoodDialog);
				couponAddDialog.show();
				
				// 延迟弹出软键盘
				Timer timer = new Timer();  
				// The keyboard request runs 100 ms after show() on the Timer's thread and targets
				// the dialog's text field with flags 0.
				timer.schedule(new TimerTask() {  
				            public void run() {  
				                InputMethodManager inputManager =  
				                            (InputMethodManager)couponAddDialog.couponTextView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);  
				                inputManager.showSoftInput(couponAddDialog.couponTextView, 0);  
				        }  
				}, 100);
				
				
				couponAddDialog.cancelButton.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);  
						imm.hideSoftInputFromWindow(couponAddDialog.couponTextView.getWindowToken(),  
								InputMethodManager.HIDE_NOT_ALWAYS);  
						couponAddDialog.cancel();
					}
				});
				
				couponAddDialog.confirmButton.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// An empty code only shows a toast; in both cases the dialog is dismissed
						// at once, and the outcome of a non-empty code arrives later through
						// AddCouponTask, which receives the code as params[0].
						String str = couponAddDialog.couponTextView.getText().toString();
						if(str.length() ==0 ){
							Toast.makeText(MyCouponActivity.this,MyCouponActivity.this.getText(R.string.coupon_code_is_null),Toast.LENGTH_SHORT).show();
						}else{
							AsyncTaskExecutor.executeAsyncTask(new AddCouponTask(),str);
						}
						couponAddDialog.dismiss();
					    }
					
						
				});
					
			    }
		});
		
		
		// Built here but executed below only for non-enterprise users; every later reload creates
		// a new RequestCouponsTask instead.
		couponsTask = new RequestCouponsTask(false);
		
		couponAmountLabel = (TextView) findViewById(R.id.coupon_amount);
		// The cached total is put as a number by onPostExecute, so it is read through toString and
		// Float.parseFloat and truncated, e.g. 25.8 shows as 25元.
		if(app.session.get("coupon_num") != null){
			couponAmountLabel.setText((int)Float.parseFloat(app.session.get("coupon_num").toString())+"元");
		}
		
		
		listView = (ScrollListView) findViewById(R.id.listView);
		
		XListViewFooter footView = new XListViewFooter(this);
		listView.setFooterView(footView);
		listView.setPullLoadEnable(false);// 禁用加载更多
		listView.setXListViewListener(new ScrollListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				// The header first shows the last stored refresh time, then the reload starts one
				// second later on mHandler with refreshFlag true, so onLoad and checkDate run on
				// success.
				if (userPrefs.getFreshCouponListTime() != null)
					listView.setRefreshTime(userPrefs.getFreshCouponListTime());
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						AsyncTaskExecutor.executeAsyncTask(new RequestCouponsTask(true));
					}
				}, 1000);
			}

			@Override
			public void onLoadMore() {
			}
		});
		listView.setPullRefreshEnable(true);
		// 添加coupon到列表
		coupons.clear();
		if(app.session.get("coupon_list") != null){
			// Coupons cached by an earlier load are shown immediately, before any network result
			// arrives.
			coupons.addAll((List<Coupon>) app.session.get("coupon_list"));
		}
		couponsAdapter = new CouponsAdapter(this);
		listView.setAdapter(couponsAdapter);
		listView.setDividerHeight(0);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// The route carries the coupon id and count, e.g. id 12 with count 3 opens
				// couponId/12/couponCount/3.
				Coupon coupon = (Coupon) listView.getItemAtPosition(position);
				Router.getInstance().open(
						"couponId/" + coupon.id + "/couponCount/" + coupon.count);

			}
		});

		// 判断是否为企业用户，来显示不同UI
		if (!User.currentUser().isEnterpriseUser()) {
			couponHeaderView.setVisibility(View.VISIBLE);
			AsyncTaskExecutor.executeAsyncTask(couponsTask);
		} else {
			// Enterprise users get no request at all; the header and list are hidden and
			// noCouponView carries the explanation.
			couponHeaderView.setVisibility(View.GONE);
			listView.setVisibility(View.GONE);
			noCouponView.setVisibility(View.VISIBLE);
			noCouponView.setText(R.string.enterprise_user_can_not_use_coupons);
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		// The first resume follows onCreate, which already started a load, so nothing runs; each
		// later resume reloads with refreshFlag true for non-enterprise users and runs
		// UserActionTask for every user.
		if (firstResume) {
			firstResume = false;
		} else {
			if (!User.currentUser().isEnterpriseUser()) {
				AsyncTaskExecutor.executeAsyncTask(new RequestCouponsTask(true));
			}
			AsyncTaskExecutor.executeAsyncTask(new UserActionTask("4"));
		}
		
	}

	// list加载完毕
	private void onLoad() {
		// Called only from a successful refresh in RequestCouponsTask.onPostExecute, so couponRS
		// is set; operationTime is cut down to month, day, hour and minute, stored in prefs so the
		// next onRefresh can show it before its request.
		listView.stopRefresh();
		listView.stopLoadMore();

		String serverTime = JodaUtils.format(JodaUtils.parseDate(
				couponRS.foot.operationTime, "yyyy-MM-dd HH:mm:ss"),
				"MM-dd HH:mm");
		userPrefs.setFreshCouponListTime(serverTime);
		listView.setRefreshTime(serverTime);
	}

	// 按服务器日期校正入住/离店日期
	private void checkDate() {

		// server_date is stored by onPostExecute only when couponsDt was non-null, so after a
		// reply without a list an older session value is used.
		Date tempDate = JodaUtils.parseDate((String) app.session.get("server_date"));
		Date beginDate = JodaUtils.parseDate(userPrefs.getCheckInDate());
		Date endDate = JodaUtils.parseDate(userPrefs.getCheckOutDate());

		// When compareIsBefore(server, check-in, 2) holds or both format to the same day, the
		// stored dates stay as they are.
		if (JodaUtils.compareIsBefore(tempDate, beginDate, 2)
				|| JodaUtils.formatDate(tempDate).equals(JodaUtils.formatDate(beginDate))) {
			// 日期正确，则不作任何操作
		} else {
			// Otherwise check-in moves to the server date; check-out is kept if the same test puts
			// it after that date, else it becomes check-in plus one day, so a check-out on or
			// before the new check-in is pushed forward.
			beginDate = tempDate;
			if (JodaUtils.compareIsBefore(tempDate, endDate, 2)) {
				userPrefs.setCheckInDate(JodaUtils.formatDate(beginDate));
			} else {
				endDate = JodaUtils.addDay(beginDate, 1);
				userPrefs.setCheckInDate(JodaUtils.formatDate(beginDate));
				userPrefs.setCheckOutDate(JodaUtils.formatDate(endDate));
			}
			// The shared HotelFilter gets the corrected dates in both branches, including when
			// only check-in changed in prefs.
			HotelFilter filter = HotelFilter.getInstance();
			filter.beginDate = beginDate;
			filter.endDate = endDate;
		}
	}

	// 负责列表显示
	public class CouponsAdapter extends BaseAdapter {

		private LayoutInflater listContainer;
		private DateFormat displayDateFormat;
		/**
		 * Response dates are parsed with readDateFormat and shown as year-month-day through
		 * displayDateFormat.
		 */
		private DateFormat readDateFormat;

		public CouponsAdapter(Context c) {
			displayDateFormat = new SimpleDateFormat("yyyy-MM-dd");
			listContainer = LayoutInflater.from(c);
			readDateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
		}

		@Override
		public int getCount() {
			return coupons != null ? coupons.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return coupons != null ? coupons.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			// The position serves as the id, so ids change whenever the list is reloaded.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup viewGroup) {

			// Rows are inflated once and reused; the CouponCell holding the row's views is kept as
			// the tag so later calls skip findViewById.
			if (convertView == null) {
				convertView = listContainer.inflate(R.layout.row_my_coupon,
						null);
				CouponCell cell = new CouponCell();
				convertView.setTag(cell);
				cell.find(convertView);

			}

			CouponCell cell = (CouponCell) convertView.getTag();
			Coupon coupon = coupons.get(position);
			// When parsing fails, the labels already set keep the new values. The remaining date
			// labels stay empty.
			try {
				cell.update(coupon);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			// A single row gets the bottom background; otherwise the last row gets the bottom one
			// and every other row, the first included, gets the center one.
			if (coupons.size() == 1) {
				cell.backgoundView
						.setBackgroundResource(R.drawable.selector_cell_coupon_bottom);
			} else if (position == 0) {
				cell.backgoundView
						.setBackgroundResource(R.drawable.selector_cell_coupon_center);
			} else if (position == coupons.size() - 1) {
				cell.backgoundView
						.setBackgroundResource(R.drawable.selector_cell_coupon_bottom);
			} else
				cell.backgoundView
						.setBackgroundResource(R.drawable.selector_cell_coupon_center);

			return convertView;
		}

		private class CouponCell {
			public TextView couponTitleLabel;
			public TextView deadlineLabel;
			public TextView checkInLabel;
			public TextView checkOutLabel;
			public TextView couponValueLabel;
			public TextView couponCountLabel;
			public LinearLayout backgoundView;

			public void find(View convertView) {
				couponTitleLabel = (TextView) convertView
						.findViewById(R.id.title);
				deadlineLabel = (TextView) convertView
						.findViewById(R.id.end_time);
				checkInLabel = (TextView) convertView
						.findViewById(R.id.res_start_time);
				checkOutLabel = (TextView) convertView
						.findViewById(R.id.res_end_time);
				couponValueLabel = (TextView) convertView
						.findViewById(R.id.amount);
				couponCountLabel = (TextView) convertView
						.findViewById(R.id.coupon_count);
				backgoundView = (LinearLayout) convertView
						.findViewById(R.id.holder);

			}

			/**
			 * Text labels are set first, then the three date labels are cleared so a reused row
			 * never keeps another coupon's dates when a parse throws.
			 */
			public void update(Coupon coupon) throws ParseException {

				couponTitleLabel.setText(coupon.Title);
				// The amount is truncated to an int, e.g. 50.9 shows as 50元/张.
				couponValueLabel.setText((int) coupon.Amount + "元/张");
				couponCountLabel.setText("x" + coupon.count);
				checkInLabel.setText(null);
				checkOutLabel.setText(null);
				deadlineLabel.setText(null);
				checkInLabel.setText(displayDateFormat.format(readDateFormat
						.parse(coupon.ResStarttime)));
				checkOutLabel.setText(displayDateFormat.format(readDateFormat
						.parse(coupon.ResEndTime)));
				deadlineLabel.setText(displayDateFormat.format(readDateFormat
						.parse(coupon.EndTime)));
			}

			/**
			 * Overload for an AvailableCouponGroup: dates are shown as given, the used count goes
			 * into the value label and the count label is cleared; getView only calls the Coupon
			 * overload.
			 */
			public void update(AvailableCouponGroup coupon)
					throws ParseException {

				couponTitleLabel.setText(coupon.Title);
				checkInLabel.setText(coupon.ResStarttime);
				checkOutLabel.setText(coupon.ResEndTime);
				deadlineLabel.setText(coupon.endtime);
				couponValueLabel.setText((int) coupon.Amount + "元/张, 使用"
						+ coupon.num + "张");
				couponCountLabel.setText(null);
			}
		}

	}

	// 拉取优惠券列表消息
	class RequestCouponsTask extends BaseAsyncTask<String, String[], Integer> {
		/**
		 * True for a user or resume refresh: on success onLoad also stops the refresh header and
		 * checkDate runs.
		 */
		private boolean refreshFlag = false;

		public RequestCouponsTask(boolean refreshFlag) {
			this.refreshFlag = refreshFlag;
		}

		@Override
		protected Integer onExecute(String... params) {
			try {
				JSONObject jsonObj = new JSONObject();
				// The username is the user id, or the mobile number when the id is empty; mobile
				// is sent in both cases.
				if(TextUtils.isEmpty(User.currentUser().UserID)){
					jsonObj.put("username", User.currentUser().TelMobile);
				}else{
					jsonObj.put("username", User.currentUser().UserID);
				}
				jsonObj.put("mobile", User.currentUser().TelMobile);
				
				
				UrlBuilder builder = AppUtil.getUrlBuilder(new UrlBuilder(APIConstant.GET_COUPONS_PATH), "2.0");
				// signKey is the MD5 of the same JSON object posted as the body, so a field added
				// to jsonObj after this line would not be covered by it.
				builder.parameter("signKey", Md5Encrypt.getInstance().getMd5(jsonObj));

				String url = builder.buildUrl();
				
				
				// A one-slot array lets the anonymous handler pass the parsed reply back to this
				// method.
				final CouponRS[] parsed = new CouponRS[1];
				RestClient.post(url, jsonObj, new HttpResponseHandler() {
					@Override
					public void onSuccess(String response) {
						try {
							// A parse failure leaves parsed[0] null, which leads to the
							// IOException path below.
							parsed[0] = RestUtil.parseAs(CouponRS.class, response);
     					} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFail(RestException error) {
						
					}
				});
				
				
				
				
			 	// Success is judged only by this request's response having been parsed once
			 	// post returns. Only then is couponRS replaced and this task returns 1.
			 	if(parsed[0] == null)throw new IOException();
			 	couponRS = parsed[0];
				
			} catch (IOException e) {
				e.printStackTrace();
				// -2 sends onPostExecute to its last branch: the refresh is stopped and pull
				// refresh disabled, while the list and total keep their values.
				return -2;
			}

			return 1;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			if (result != null && result.intValue() == 1) {
				// Only status 1 counts as success; any other status, or a missing result, empties
				// the list.
				if (couponRS.result != null
						&& couponRS.result.Stauts == 1) {
					L.d("REQUEST DONE"+couponRS.result.Stauts);
					listView.setPullRefreshEnable(true);

					// A zero or negative total leaves both the label and the session value
					// unchanged.
					if (couponRS.result.kcouponsv>0) {
						couponAmountLabel.setText((int)couponRS.result.kcouponsv + "元");
						app.session.put("coupon_num", couponRS.result.kcouponsv);
					}

					// A null couponsDt keeps the current list and skips storing server_date.
					if (couponRS.result.couponsDt != null) {
						coupons.clear();
						coupons.addAll(couponRS.result.couponsDt);
						app.session.put("coupon_list", couponRS.result.couponsDt);
						couponsAdapter.notifyDataSetChanged();
						app.session.put("server_date", couponRS.foot.operationTime);
					}
					if (refreshFlag) {
						onLoad();
						checkDate();
					}
				} else {
					// A non-1 status empties the list, shows zero, and disables pull refresh until
					// a later load succeeds.
					coupons.clear();
					couponAmountLabel.setText("0元");
					noCouponView.setVisibility(View.VISIBLE);
					listView.setVisibility(View.GONE);
					listView.stopRefresh();
					listView.setPullRefreshEnable(false);
					L.d("Coupon List Pull Fail");
				}
			} else {
				listView.stopRefresh();
				listView.setPullRefreshEnable(false);
				L.d("Coupon List Pull Fail");
			}
		}
	}
	
	class AddCouponTask extends BaseAsyncTask<String, String[] ,Integer>{

	    @Override
	    protected Integer onExecute(String... params) {
	    	String urlStr;
	    	String postBody;
	        try{ 
	    	JSONObject jsonObj = new JSONObject();
	  		// Only the mobile number is sent as username here, unlike the list request, which
	  		// prefers the user id.
	  		jsonObj.put("username", User.currentUser().TelMobile);
	  		// Without a code parameter the body carries no couponsNo.
	  		if(null != params && params.length > 0)
	  			jsonObj.put("couponsNo",params[0]);
	  		postBody = JSON.toJSONString(jsonObj);
	  		// The signature is taken over the serialized body string, the same string wrapped in
	  		// the UTF-8 entity below, and travels in the URL as signKey.
	  		String md5Value  = Md5Encrypt.getInstance().sign(postBody);
	  		JSONObject signParams  = new JSONObject();
	  		signParams.put("signKey",md5Value);
	  		urlStr = ServerURIBuilder.UriBuild("/user/addCoupon.json", signParams, true);
	    	StringEntity entity = new StringEntity(postBody, "UTF-8");

	        // As in the list task, a one-slot array carries the listener's parsed reply back; a
	        // parse failure leaves it null.
	        final HashResultHttpResponse[] added = new HashResultHttpResponse[1];
	        final HttpJsonPost client =new HttpJsonPost();
	        client.makeHTTPRequest(urlStr, null, entity,
	                new CommHttpClient.OnResponseReceivedListener() {
	                    @Override
	                    public void onResponseReceived(InputStream response) {
	                    	try {
	                    		added[0] = client.parseAs(HashResultHttpResponse.class, response);
	    					} catch (Exception e) {
	    						e.printStackTrace();
	    					}
	                    }
	                });
	        	// As with the coupon list, success here means only that this request's response
	        	// was parsed by the listener before this check runs.
	        	if(added[0] == null)throw new IOException();
	        	couponAddResponse = added[0];
	        	
	        } catch (IOException e) {
				e.printStackTrace();
				// -2 makes onPostExecute log the failure and show the same toast as an invalid
				// code.
				return -2;
		    }
	        
	        return 1;
		}

	    @Override
	    protected void onPostExecute(Integer result) {
		    	super.onPostExecute(result);
		    if(result != null && result == 1){
		    	if(couponAddResponse.result != null){
		    		
		    		// Stauts is read from the result map as a string and parsed, so a non-numeric
		    		// value throws NumberFormatException here.
		    		int status = Integer.parseInt(couponAddResponse.result.get("Stauts"));
		    		
		    		// On 0 the keyboard is hidden, the list is shown again and reloaded with
		    		// refreshFlag false, so onLoad and checkDate do not run for that load.
		    		if(status == 0){
		    			toast("添加成功");
		    			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);  
						imm.hideSoftInputFromWindow(couponAddDialog.couponTextView.getWindowToken(),  
								InputMethodManager.HIDE_NOT_ALWAYS);
		    			noCouponView.setVisibility(View.GONE);
		    			listView.setVisibility(View.VISIBLE);
		    			AsyncTaskExecutor.executeAsyncTask(new RequestCouponsTask(false));
		    		}else if(status == 1){
		    			toast("请输入正确优惠券号码");
		    		}else if(status == 2){
		    			toast("优惠券已过期！");
		    		}else if(status == 3){
		    			toast("优惠券无效！");
		    		}else if(status == 4){
		    			toast("优惠券已使用！");
		    		}else if(status == 5){
		    			toast("找不到会员！");
		    		}else if(status == -1){
		    			toast("请输入正确优惠券号码");
		    		}
		    		
		    	}else{
		    		// A reply without a result map is reported to the user like an invalid code.
		    		L.d("Coupon Add Fail");
		    		toast("请输入正确优惠券号码");
		    	}
		    }else{
		    	L.d("Coupon Add Fail");
	    		toast("请输入正确优惠券号码");
		     }
		}
	}

}
