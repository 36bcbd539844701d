/*
 * Reports one user action to the server in the background and returns nothing useful to the
 * caller. The constructor captures the action type and the application instance. onExecute builds
 * the request URL from the user-action endpoint and the shared URL parameters, then adds the
 * action type, the device id and, when a user is logged in, the guest id. It sends a GET and
 * ignores both success and failure.
 */
package com.garmevex.jjzx.task;

import cn.salesuite.saf.http.rest.HttpResponseHandler;
import cn.salesuite.saf.http.rest.RestClient;
import cn.salesuite.saf.http.rest.RestException;
import cn.salesuite.saf.http.rest.UrlBuilder;

import com.garmevex.jjzx.app.BaseAsyncTask;
import com.garmevex.jjzx.app.JJZXApp;
import com.garmevex.jjzx.config.APIConstant;
import com.garmevex.jjzx.domain.User;
import com.garmevex.jjzx.util.AppUtil;

/**
 * The String[] progress type is never published here, and the Integer result carries no outcome.
 */
public class UserActionTask extends BaseAsyncTask<String, String[], Integer> {

	private JJZXApp app;
	private String actionType;

	/**
	 * 构造器
	 * 
	 * @param actionType
	 *            行为类型
	 */
	public UserActionTask(String actionType) {
		this.actionType = actionType;
		this.app = JJZXApp.getInstance();
	}

	@Override
	protected Integer onExecute(String... params) {
		try {
			UrlBuilder builder = new UrlBuilder(APIConstant.USER_ACTION);
			builder = AppUtil.getUrlBuilder(builder);
			builder.parameter("actionType", actionType).parameter("mac",
					app.deviceid);
			// Guests who are not logged in are reported by device id alone, with no guestId
			// parameter.
			if (User.currentUser().isLoggedIn()) {
				builder.parameter("guestId", User.currentUser().GuestId);
			}
			// 请求接口，提交用户行为信息
			String urlString = builder.buildUrl();
			// Both callbacks are empty, so neither the response body nor a request failure changes
			// anything.
			RestClient.get(urlString, new HttpResponseHandler() {

				@Override
				public void onSuccess(String content) {
				}

				@Override
				public void onFail(RestException exception) {
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 1;
	}

}
