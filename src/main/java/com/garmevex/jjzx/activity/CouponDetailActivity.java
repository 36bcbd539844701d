/*
 * Loads one coupon's details from the server and fills the detail screen. onCreate sets the title,
 * then runs GetCouponDetailTask in the background. Its onExecute builds the request URL from the
 * coupon id and the current user, fetches and parses the reply into couponDetailResponse, and
 * returns 1 for success or -2 for failure. onPostExecute then copies amount, title, count,
 * validity period and rules into the views. The count shown comes from the launching intent, not
 * from the response.
 */
package com.garmevex.jjzx.activity;

import android.os.Bundle;
import android.widget.TextView;

import cn.salesuite.saf.http.rest.HttpResponseHandler;
import cn.salesuite.saf.http.rest.RestClient;
import cn.salesuite.saf.http.rest.RestException;
import cn.salesuite.saf.http.rest.RestUtil;
import cn.salesuite.saf.http.rest.UrlBuilder;
import cn.salesuite.saf.inject.annotation.InjectExtra;
import cn.salesuite.saf.inject.annotation.InjectView;
import cn.salesuite.saf.utils.AsyncTaskExecutor;
import cn.salesuite.saf.utils.JodaUtils;

import com.garmevex.jjzx.R;
import com.garmevex.jjzx.app.BaseActivity;
import com.garmevex.jjzx.app.BaseAsyncTask;
import com.garmevex.jjzx.config.APIConstant;
import com.garmevex.jjzx.domain.CouponDetailResponse;
import com.garmevex.jjzx.domain.User;
import com.garmevex.jjzx.util.AppUtil;

import java.io.IOException;

/**
 * 定义代金券详情
 */
public class CouponDetailActivity extends BaseActivity{

	/**
	 * Sent as the couponsId parameter of the detail request.
	 */
	@InjectExtra(key=COUPON_ID)
	String couponId;

	/**
	 * Shown as received with an x in front; the response has no say in it.
	 */
	@InjectExtra(key=COUPON_COUNT)
	String couponCount;

	@InjectView(id=R.id.title)
	TextView titleView;

	@InjectView(id=R.id.coupon_amount)
	TextView amountView;

	@InjectView(id=R.id.coupon_title)
	TextView couponTitleView;

	@InjectView(id=R.id.coupon_count)
	TextView couponCountView;

	@InjectView(id=R.id.coupon_use_time)
	TextView couponUseTimeView;

	@InjectView(id=R.id.coupon_use_rules)
	TextView couponUseRulesView;

	/**
	 * Written by the HTTP success handler and read by onPostExecute; stays null if parsing fails.
	 */
	private CouponDetailResponse couponDetailResponse;

	public static final String COUPON_ID = "couponId";

	public static final String COUPON_COUNT = "couponCount";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_coupon_detail);
		initViews();
		initData();
	}

	private void initViews(){
		titleView.setText(R.string.coupon_detail);
	}

	private void initData(){
		// An empty argument array, because the task reads everything it needs from the activity's
		// fields.
		AsyncTaskExecutor.executeAsyncTask(new GetCouponDetailTask(), new String[0]);
	}

	class GetCouponDetailTask extends BaseAsyncTask<String, String[], Integer> {

		@Override
		protected Integer onExecute(String... params) {
			try {
				UrlBuilder builder = new UrlBuilder(APIConstant.COUPON_DETAIL);
				builder = AppUtil.getUrlBuilder(builder);
				// User.currentUser() must not be null here, or the access to UserID throws; the id
				// is sent as username.
				builder.parameter("username", User.currentUser().UserID);
				builder.parameter("couponsId", couponId);
				String urlString = builder.buildUrl();

				RestClient.get(urlString, new HttpResponseHandler() {

					@Override
					public void onSuccess(String content) {
						try {
							// A parse error is only logged, leaving the field null so the check
							// below reports failure.
							couponDetailResponse = RestUtil.parseAs(CouponDetailResponse.class, content);
						} catch (IOException e) {
							e.printStackTrace();
						}
					}

					// Failure is not handled here; it shows up only as the null response checked
					// after the call.
					@Override
					public void onFail(RestException exception) {

					}
				});
				// A missing response, whether from a failed fetch or a failed parse, becomes an
				// IOException and so the -2 result.
				if (couponDetailResponse == null) {
					throw new IOException();
				}
			} catch (IOException e) {
				e.printStackTrace();
				return -2;
			}
			return 1;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			// Any result other than 1, such as -2, leaves every view as the layout set it.
			if (result != null && result.intValue() == 1) {

				if(couponDetailResponse.result != null){
					// %.0f drops the fraction with rounding, e.g. an amount of 49.6 shows as ¥50.
					amountView.setText("¥" + String.format("%.0f", couponDetailResponse.result.Amount));
					couponTitleView.setText(couponDetailResponse.result.Title);
					couponCountView.setText("x" + couponCount);
					// Start and end times are parsed and reformatted by JodaUtils, then joined
					// with 至 into one period string.
					couponUseTimeView.setText(JodaUtils.formatDate(JodaUtils.parseDate(couponDetailResponse.result.ResStartTime))
							+ "至" +
							JodaUtils.formatDate(JodaUtils.parseDate(couponDetailResponse.result.ResEndTime)));
					couponUseRulesView.setText(couponDetailResponse.result.Description);
				}
			}
		}
	}
}
