package com.garmevex.jjzx.app;

import android.support.v4.app.Fragment;
import android.text.TextUtils;

import cn.salesuite.saf.app.SAFApp;
import cn.salesuite.saf.orm.DBManager;
import cn.salesuite.saf.route.Router;

import com.garmevex.jjzx.activity.CouponDetailActivity;
import com.garmevex.jjzx.activity.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The legacy program: its server, its channel, the fragments of the main screen, its database
 * and routes.
 */
public class JJZXApp extends SAFApp {

	/** Names the server; the string resource "urlhost" is the default. */
	public static final String HOST_PROPERTY = "jjzx.host";

	private static JJZXApp instance;

	public String urlhost;
	public String unionPayUrl;
	public String channelId;
	public String platform;
	public String platformVersion;
	public List<Fragment> fragmentList = new ArrayList<Fragment>();

	public static JJZXApp getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		String host = System.getProperty(HOST_PROPERTY);
		urlhost = TextUtils.isEmpty(host) ? getString(R.string.urlhost) : host;
		unionPayUrl = urlhost;
		channelId = getString(R.string.channel_id);
		platform = "android";
		platformVersion = version;
		DBManager.initialize(this, "jjzx.db", 1);
		Router.getInstance().setContext(this);
		Router.getInstance().map("couponId/:couponId/couponCount/:couponCount", CouponDetailActivity.class);
	}
}
