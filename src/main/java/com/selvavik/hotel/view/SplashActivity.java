/*
 * Shows a full-screen splash image while starting the app's background work, then opens
 * MainActivity after two seconds. The image comes from a URL cached in preferences by an earlier
 * run, or from the bundled drawable if none is stored. During the delay it refreshes that cached
 * URL for the next launch, runs OpenAppTask when Constants.setup is true, and starts location and
 * the city-list refresh. It also records the client version. The delayed runnable is posted on the
 * app object and removed in onDestroy, so it only fires while this activity is alive.
 */
package com.selvavik.hotel.view;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;

import com.selvavik.hotel.data.CityDbUtils;
import com.selvavik.hotel.data.Constants;
import com.selvavik.hotel.model.City;
import com.selvavik.hotel.model.GetSplashImageModel;
import com.selvavik.hotel.task.GetSplashImageTask;
import com.selvavik.hotel.task.InitCityListTask;
import com.selvavik.hotel.task.InnmallTask;
import com.selvavik.hotel.task.OpenAppTask;
import com.selvavik.hotel.task.TaskManager;
import com.selvavik.hotel.utility.Debug;
import com.selvavik.hotel.utility.Preferences;
import com.selvavik.hotel.utility.image.ImageManager;
import com.selvavik.hotel.utility.inject.ViewInject;
import com.selvavik.hotel.widget.RemoteImageView;

import java.util.List;

public class SplashActivity extends InnActivity {
	@ViewInject(id = R.id.splash_view)
	RemoteImageView splash_view;

	@Override
	protected String getPageName() {
		return "splashview";
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature only takes effect before setContentView, so the window flags are
		// set before the layout is inflated below.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// When the activity is not the root of its task, it was started into a task that is
		// already running. It finishes before the layout, the tasks and the timer are set up, so
		// no second splash or MainActivity is started.
		if (!isTaskRoot()) {
			finish();
			return;
		}

		setContentView(R.layout.activity_splash);

		// The URL was saved by the image task below during an earlier launch. The empty default
		// selects the bundled drawable.
		String url = Preferences.getString(InnmallApp.getInstance(), "splashImageUrl", "");
		if (!TextUtils.isEmpty(url)) {
			splash_view.setImageUrl(url);
		} else {
			splash_view.setImageResource(R.drawable.splash);
		}

		GetSplashImageTask task = new GetSplashImageTask(getActivity());
		task.addOnTaskFinishedListener(new InnmallTask.OnTaskFinishedListener<GetSplashImageModel>() {

			@Override
			public void onTaskFinish(GetSplashImageModel mode, InnmallTask task, Exception exception) {
				// A null result or a stat other than 1 clears the cached URL, so the next launch
				// falls back to R.drawable.splash.
				if ((mode == null) || (mode.getStat() != 1)) {
					Preferences.saveString(InnmallApp.getInstance(), "splashImageUrl", "");
					return;
				}
				if (TextUtils.isEmpty(mode.imgUrl)) {
					Preferences.saveString(InnmallApp.getInstance(), "splashImageUrl", "");
				} else {
					// The URL is written only from onLoad, after the image download reports back.
					// If the load never calls back, the value saved by the previous run stays in
					// place.
					InnmallApp.getInstance().getmImageManager()
							.asyncLoadImg(mode.imgUrl, new ImageManager.Callback() {

								@Override
								public void onLoad(String url, byte[] data) {
									Preferences.saveString(InnmallApp.getInstance(), "splashImageUrl", url);
								}
							});
				}
			}

		});
		TaskManager.getInstance().executeTask(task);

		if (Constants.setup) {
			TaskManager.getInstance().executeTask(new OpenAppTask());
		}

		updateSource();
		String version=Preferences.getString(getSelfContext(), "lastversion", "");
		// Writes "lastversion" only when the stored value differs from CLIENT_VERSION, for example
		// on the first run after an upgrade.
		if(!TextUtils.equals(version, Constants.CLIENT_VERSION)){
			Preferences.saveString(getSelfContext(), "lastversion", Constants.CLIENT_VERSION);
		}
				
		// Splash duration is 2000 ms. The same runnable reference is passed to removeCallback in
		// onDestroy.
		InnmallApp.getInstance().postDelay(runMainActivity, 2000);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Without this, the runnable could still start MainActivity after the user has left the
		// splash, for example by pressing back.
		InnmallApp.getInstance().removeCallback(runMainActivity);
	}

	private Runnable runMainActivity = new Runnable() {

		@Override
		public void run() {
			Intent intent = new Intent(SplashActivity.this, MainActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			SplashActivity.this.finish();
		}
	};

	/**
	 * 城市数据更新逻辑
	 */
	private void updateSource() {
		InnmallApp.getInstance().locationProvider.startLocationTask();

		SharedPreferences sharedPref = InnmallApp.getInstance().getSharedPreferences("cityVersion",
				Context.MODE_PRIVATE);
		// Passes the last stored "cityVersion", or null if none has ever been saved. No progress
		// dialog is shown because it runs behind the splash.
		InitCityListTask CityListTask = new InitCityListTask(this, sharedPref.getString("cityVersion", null));
		CityListTask.setShowDialog(false);
		TaskManager.getInstance().executeTask(CityListTask);

		Debug.log("cityVersion", sharedPref.getString("cityVersion", null));

		CityListTask.addOnTaskLoadingListener(new InnmallTask.OnTaskLoadingListener() {
			@Override
			public void onTaskLoading(Object result, InnmallTask task, Exception exception) {

				if (exception == null && result != null) {

					try {
						List<City> items = (List<City>) result;

						// An existing city table is dropped and recreated, so the loaded list
						// replaces the old rows instead of being added to them.
						if (CityDbUtils.tabIsExist(getActivity(), "city")) {
							CityDbUtils.droptable(getActivity());
							CityDbUtils.createTable(getActivity(), "city");
							Debug.log("Hours", "drop");
						}

						CityDbUtils.insertCityToDb(InnmallApp.getInstance(), items);

					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			}
		});

	}

}
