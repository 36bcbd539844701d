/*
 * Runs the launch screen: it records the screen size and density into Constant, restores the last
 * chosen city into the app session, may show a channel-specific splash image for 3 seconds, and
 * then asks the server for version information. The version answer leads either to an upgrade
 * dialog, handled through managed dialogs and UpdateAPK, or straight to loading city data. City
 * data comes from the session and AppPrefs or from a second server request, is split into alphabet
 * sections by initCityInfo, and is written to both the session and AppPrefs. loadingNext ends the
 * chain by opening the tutorial or main screen and finishing this one. A network failure at each
 * step offers exit or retry dialogs.
 */
package com.garmevex.jjzx.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.salesuite.saf.http.CommHttpClient;
import cn.salesuite.saf.http.HttpJsonClient;
import cn.salesuite.saf.http.rest.UrlBuilder;
import cn.salesuite.saf.log.L;
import cn.salesuite.saf.utils.AsyncTaskExecutor;
import cn.salesuite.saf.utils.ResourceUtil;
import cn.salesuite.saf.utils.SAFUtils;
import cn.salesuite.saf.utils.StringUtils;
import cn.salesuite.saf.view.LightDialog;

import com.garmevex.jjzx.R;
import com.garmevex.jjzx.app.BaseActivity;
import com.garmevex.jjzx.app.BaseAsyncTask;
import com.garmevex.jjzx.config.APIConstant;
import com.garmevex.jjzx.config.Constant;
import com.garmevex.jjzx.domain.CheckVersionRS;
import com.garmevex.jjzx.domain.CityListRS;
import com.garmevex.jjzx.domain.CityListRS.CityItem;
import com.garmevex.jjzx.domain.CityListRS.CityListResult;
import com.garmevex.jjzx.prefs.AppPrefs;
import com.garmevex.jjzx.prefs.UserPrefs;
import com.garmevex.jjzx.util.AppUtil;
import com.garmevex.jjzx.util.UpdateAPK;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class SplashScreen extends BaseActivity {

	/**
	 * Prefix passed to trackPageView in onCreate.
	 */
	private static final String PAGE_NAME = "Android_SplashScreenPage_";

	/**
	 * Dialog ids for showDialog; onCreateDialog builds ids 0, 2, 3 and 5 itself and hands any
	 * other id to the superclass.
	 */
	private static final int DIALOG_NEW_VERSION = 0;

	private static final int DIALOG_NETWORK_PROBLEM_QUIT = 1;

	private static final int SD_SPACE_NOT_ENOUGH = 2;

	public static final int DIALOG_NETWORK_PROBLEM_UPDATE = 3;

	public static final int DIALOG_SELECT_LIST = 4;

	public static final int DIALOG_APK_ERROR = 5;

	private RelativeLayout rootLayout;
	private ImageView partnerLogo;
	/**
	 * Upgrade details copied from the version response by updateApp and read later by the dialog
	 * button handlers.
	 */
	private String upgradeUrl;
	private String versionDesc;
	private boolean forceUpgrade;
	private UserPrefs userPrefs;
	private AppPrefs appPrefs;
	/**
	 * Filled by CheckVersionTask's response listener; the task treats a null value after the
	 * request as failure.
	 */
	private CheckVersionRS checkVersionRS;
	private CityListRS cityListRS;
	/**
	 * Kept so the back key can cancel the running version check; every retry path stores its task
	 * here before executing it.
	 */
	private CheckVersionTask checkVersionTask;
	/**
	 * Runs the delayed channel splash and the posted navigation; onKeyDown clears all of its
	 * pending callbacks.
	 */
	private Handler handler = new MyHandler(this);

	/**
	 * 60 * 1000 = 60000 ms, so the channel splash delay ONE_MINUTE / 20 works out to 3000 ms.
	 */
	public static final long ONE_MINUTE = 1 * 60 * 1000;// 一分钟
	
	/**
	 * Section index built by initCityInfo, one string per character of mSections, for example
	 * {"热","A","B"}.
	 */
	private String[] sections;
	
	private String mSections = "";
	
	List<CityListRS.CityItem> hotCities = new ArrayList<CityListRS.CityItem>();
	/**
	 * SYNOPSIS value of each non-hot city, appended by initCityInfo in list order.
	 */
	private ArrayList<String> pingYinData = new ArrayList<String>();
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);

		// findViews must run before initData, which sets backgrounds and visibility on the views
		// found here.
		findViews();
		initData();

		trackPageView(PAGE_NAME);
	}

	/**
	 * 加载控件
	 */
	private void findViews() {
		rootLayout = (RelativeLayout) findViewById(R.id.layout);
		partnerLogo = (ImageView) findViewById(R.id.partnerLogo);
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		// Stores the package name followed by ".R" in a static field of ResourceUtil.
		ResourceUtil.GEN_PACKAGE_NAME = ResourceUtil
                .getPackageName(SplashScreen.this) + ".R";
		userPrefs = UserPrefs.get(this);
		appPrefs = AppPrefs.get(this);

		 DisplayMetrics metric = new DisplayMetrics();
		 getWindowManager().getDefaultDisplay().getMetrics(metric);
		 int width = metric.widthPixels; // 屏幕宽度（像素）
		 int height = metric.heightPixels; // 屏幕高度（像素）
		 float density = metric.density; // 屏幕密度（0.75 / 1.0 / 1.5）
		 L.i("device screen: " + width + "*" + height + " desity: " + density);
		 // The metrics go into static Constant fields shared across the process.
		 Constant.height = height;
		 Constant.width = width;
		 Constant.density = density;
		 
		 //Adjust Layout for different screen based one the density
		 if (Constant.density > 1.5) {
			 Constant.Day_Header_Font_Size = 28;
			 Constant.Day_Text_Font_Size = 36;
			 Constant.Day_Desc_Font_Size = 24; 
			 Constant.Top_Margin  = 24;
		 }
		
		 // 设置上次选择的城市，在城市列表里面也会出来
		 if (!TextUtils.isEmpty(userPrefs.getLastCityId())) {
			app.session.put("selected_city_name", userPrefs.getLastCityName());
			app.session.put("city_id", userPrefs.getLastCityId());
		 }
		 //360渠道需要显示别的splash Screen
		if (getString(R.string.channel_id).equals("01")) {
			rootLayout.setBackgroundResource(R.drawable.splash_360);
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					rootLayout.setBackgroundResource(R.drawable.loading);
					// Network state is read when the delay ends, not when onCreate runs.
					if (SAFUtils.checkNetworkStatus(SplashScreen.this)) {
						checkVersionTask = new CheckVersionTask();
						AsyncTaskExecutor.executeAsyncTask(checkVersionTask,
								new String[] { null });
					} else {
						// The task is created but not executed here; showDialogWithRetry runs it
						// only if the user taps retry.
						checkVersionTask = new CheckVersionTask();
						showDialogWithRetry(checkVersionTask);
					}
				}
			}, SplashScreen.ONE_MINUTE / 20);
		}
		//豌豆荚需要显示别的splash Screen
		else if (getString(R.string.channel_id).equals("A8")) {
			rootLayout.setBackgroundResource(R.color.white);
			partnerLogo.setVisibility(View.VISIBLE);
			partnerLogo.setBackgroundResource(R.drawable.logo_for_wandoujia);
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					partnerLogo.setVisibility(View.GONE);
					rootLayout.setBackgroundResource(R.drawable.loading);
					if (SAFUtils.checkNetworkStatus(SplashScreen.this)) {
						checkVersionTask = new CheckVersionTask();
						AsyncTaskExecutor.executeAsyncTask(checkVersionTask,
								new String[] { null });
					} else {
						checkVersionTask = new CheckVersionTask();
						showDialogWithRetry(checkVersionTask);
					}
				}
			}, SplashScreen.ONE_MINUTE / 20);
		}
		//百度需要显示别的splash Screen
		else if (getString(R.string.channel_id).equals("haoyunzz")) {
			rootLayout.setBackgroundResource(R.color.white);
			partnerLogo.setVisibility(View.VISIBLE);
			partnerLogo.setBackgroundResource(R.drawable.logo_for_baidu);
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					partnerLogo.setVisibility(View.GONE);
					rootLayout.setBackgroundResource(R.drawable.loading);
					if (SAFUtils.checkNetworkStatus(SplashScreen.this)) {
						checkVersionTask = new CheckVersionTask();
						AsyncTaskExecutor.executeAsyncTask(checkVersionTask,
								new String[] { null });
					} else {
						checkVersionTask = new CheckVersionTask();
						showDialogWithRetry(checkVersionTask);
					}
				}
			}, SplashScreen.ONE_MINUTE / 20);
		}
		//QQ需要显示别的splash Screen
		else if (getString(R.string.channel_id).equals("02")) {
			rootLayout.setBackgroundResource(R.drawable.loading_qq);
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (SAFUtils.checkNetworkStatus(SplashScreen.this)) {
						checkVersionTask = new CheckVersionTask();
						AsyncTaskExecutor.executeAsyncTask(checkVersionTask,
								new String[] { null });
					} else {
						checkVersionTask = new CheckVersionTask();
						showDialogWithRetry(checkVersionTask);
					}
				}
			}, SplashScreen.ONE_MINUTE / 20);
		}
		//91需要显示别的splash Screen
		else if (getString(R.string.channel_id).equals("13")) {
			rootLayout.setBackgroundResource(R.color.white);
			partnerLogo.setVisibility(View.VISIBLE);
			partnerLogo.setBackgroundResource(R.drawable.logo_for_91);
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					partnerLogo.setVisibility(View.GONE);
					rootLayout.setBackgroundResource(R.drawable.loading);
					if (SAFUtils.checkNetworkStatus(SplashScreen.this)) {
						checkVersionTask = new CheckVersionTask();
						AsyncTaskExecutor.executeAsyncTask(checkVersionTask,
								new String[] { null });
					} else {
						checkVersionTask = new CheckVersionTask();
						showDialogWithRetry(checkVersionTask);
					}
				}
			}, SplashScreen.ONE_MINUTE / 20);
		} else {
			if (SAFUtils.checkNetworkStatus(this)) {
				checkVersionTask = new CheckVersionTask();
				AsyncTaskExecutor.executeAsyncTask(checkVersionTask,
						new String[] { null });
			} else {
				checkVersionTask = new CheckVersionTask();
				showDialogWithRetry(checkVersionTask);
			}
		}

		// Slot 4 of the custom analytics variables gets the installed versionName and slot 1 gets
		// the channel id. Both calls share one try, so a failed package lookup skips both, and the
		// exception is only logged.
		try {
			// 进行自定义设置
			trackCustomVariable(
					4,
					getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
			trackCustomVariable(1, getResources().getString(R.string.channel_id));
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}
	}
	
	/**
	 * Shows a dialog the user cannot cancel, which either finishes the activity or runs the given
	 * task again with a single null parameter. A CheckVersionTask is stored in checkVersionTask
	 * first, so the back key can still cancel it.
	 */
	public void showDialogWithRetry(final BaseAsyncTask task) {
        LightDialog dialog = LightDialog.create(this, getString(R.string.app_name), getString(R.string.network_error_message));
        dialog.setCancelable(false);
		dialog.setPositiveButton(getString(R.string.exit), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                finish();
            }
        }).setNegativeButton(getString(R.string.retry), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                if (task instanceof CheckVersionTask) checkVersionTask = (CheckVersionTask) task;
				AsyncTaskExecutor.executeAsyncTask(task, new String[] { null });
            }
        }).show();
    }
	
	//通过handler跳转到下一个页面
	private void loadingNext() {
		// Navigation is posted to the handler rather than run inline, and the isFinishing check
		// skips it once the activity is closing, for example after the back key. The tutorial
		// screen opens when no version was saved or when the saved version differs from
		// app.version; only an exact match opens MainActivity. Either way this screen then
		// finishes.
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (isFinishing()) return;
				if (appPrefs.getLastVersion() == null) {
					Intent i = new Intent();
					i.setClass(SplashScreen.this, LearnActivity.class);
					startActivity(i);
					// 弹出后当前页关闭
					finish();
				} else if (appPrefs.getLastVersion().equals(app.version)) {
					Intent i = new Intent();
					i.setClass(SplashScreen.this, MainActivity.class);
					startActivity(i);
					// 弹出后当前页关闭
					finish();
				} else {
					Intent i = new Intent();
					i.setClass(SplashScreen.this, LearnActivity.class);
					startActivity(i);
					// 弹出后当前页关闭
					finish();
				}
			}
		});
	}

	/**
	 * 获取所有城市列表，按照拼音分类
	 * @param cityResult
	 */
	public void initCityInfo(CityListResult cityResult) {
		// Builds the flat city list and the section index. Example: fields A and B hold 2 and 3
		// cities and HOT holds 4; sb becomes "AB" and then "热AB", lists holds the 4 hot cities
		// followed by the 5 others, and sections is {"热","A","B"}.
		List<CityItem> lists = new ArrayList<CityItem>();
		StringBuilder sb = new StringBuilder();
		Field[] fields = cityResult.getClass().getDeclaredFields();
		for (Field field : fields) {
			field.setAccessible(true);
			// 反射求值
			if ("java.util.List".equals(field.getType().getName())
					&& !"HOT".equals(field.getName())) {
				List<CityItem> items = null;
				try {
					items = (List<CityItem>) field.get(cityResult);
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}
				// Empty or unreadable lists add neither a section letter nor cities.
				if (items != null && items.size() > 0) {
					sb.append(field.getName());
					lists.addAll(items);
				}
			}
		}
		// This runs before the hot cities are prepended, so pingYinData lines up with the non-hot
		// part of lists only.
		for (CityItem item : lists) {
			pingYinData.add(item.SYNOPSIS);
		}
		
		if (cityResult.HOT != null && cityResult.HOT.size() > 0) {
			sb.insert(0, "热");
			lists.addAll(0, cityResult.HOT);
		}
		mSections = sb.toString();
		// Strips any "HOT" text from the section string before it is split into one-character
		// strings.
		mSections = mSections.replace("HOT", "");
		sections = new String[mSections.length()];
		for (int i = 0; i < mSections.length(); i++) {
			sections[i] = String.valueOf(mSections.charAt(i));
		}
		// The same four values go to the session for this run and to AppPrefs, which initCityData
		// reads back.
		app.session.put("hot_city_list", cityResult.HOT);
		app.session.put("city_list", lists);
		app.session.put("city_section", sections);
		app.session.put("city_pingyin_data", pingYinData);
		appPrefs.setHotList(cityResult.HOT);
		appPrefs.setCityList(lists);
		appPrefs.setCitySection(sections);
		appPrefs.setCityPingyinData(pingYinData);
	}

	private void updateApp() {
		try {
			// Carriage returns are removed, so CRLF line ends in the description become plain line
			// breaks in the dialog.
			if (checkVersionRS.result.versionDesc != null) {
				versionDesc = checkVersionRS.result.versionDesc.replace("\r",
						"");
			}
			upgradeUrl = checkVersionRS.result.upgradeUrl;
			forceUpgrade = checkVersionRS.result.isForceUpgrade;
			// UpdateAPK.isUpdate is a static flag; while it is set, no upgrade dialog is shown,
			// and none is shown once the activity is finishing.
			if (!UpdateAPK.isUpdate && !isFinishing())
				showDialog(DIALOG_NEW_VERSION);
		} catch (NumberFormatException nfe) {
			Log.i(TAG, "Server version code is not correct.");
		}
	}

	/**
	 * Managed dialogs are built once per id and then reused by showDialog, so each dialog reflects
	 * versionDesc and forceUpgrade as they were when it was first created.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case DIALOG_NEW_VERSION:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(versionDesc)
					.setTitle("有新版本了！")
					.setCancelable(false)
					.setPositiveButton("马上升级",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									UpdateAPK updateAPK = new UpdateAPK(
											SplashScreen.this, upgradeUrl);
									// 需要至少10MB的SD卡空间
									if (updateAPK.getSDSize() > 10485760L) {
										// A missing upgrade URL is found only after the space
										// check; it shows a toast and then the error dialog, which
										// lets the user exit or skip.
										if (upgradeUrl == null
												|| "".equals(upgradeUrl)) {
											Toast.makeText(SplashScreen.this,
													"升级网址错误",
													Toast.LENGTH_SHORT).show();
											showDialog(DIALOG_APK_ERROR);
											return;
										}
										TextView currVersionView = (TextView) findViewById(R.id.versionTxt);
										currVersionView.setText(versionDesc);

										// The update panel fades in over 300 ms, showing the
										// description, before UpdateAPK.check is called.
										AlphaAnimation alphaAnimation = new AlphaAnimation(
												0, 1);
										alphaAnimation.setDuration(300);
										View versionL = findViewById(R.id.updateL);
										versionL.setAnimation(alphaAnimation);
										versionL.setVisibility(View.VISIBLE);
										updateAPK.check();
									} else {
										showDialog(SD_SPACE_NOT_ENOUGH);
									}
								}
							});

			// A forced upgrade gets no skip button, and the dialog cannot be cancelled, so
			// upgrading is its only choice.
			if (!forceUpgrade) {
				builder.setNegativeButton("下次再说",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								// Skipping marks the static UpdateAPK flags as closed and not
								// updating, then continues to city data as if no upgrade had been
								// offered.
								UpdateAPK.isClose = true;
								UpdateAPK.isUpdate = false;
								dialog.cancel();
								initCityData();
							}
						});
			}
			dialog = builder.create();
			break;

		case SD_SPACE_NOT_ENOUGH:
			AlertDialog.Builder builderSD = new AlertDialog.Builder(this);
			builderSD
					.setMessage("sd卡空间不足！")
					.setTitle(R.string.app_name)
					.setNegativeButton("知道了",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.cancel();
									initCityData();
								}
							});
			dialog = builderSD.create();
			break;

		case DIALOG_APK_ERROR:
			AlertDialog.Builder builders = new AlertDialog.Builder(this);
			builders.setMessage("升级有点问题，请稍后再试").setTitle(R.string.app_name);
			builders.setPositiveButton("退出程序",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int which) {
							SplashScreen.this.finish();
						}
					});
			builders.setNegativeButton("跳过升级",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int which) {
							UpdateAPK.isClose = true;
							UpdateAPK.isUpdate = false;
							dialogInterface.cancel();
							initCityData();
						}
					});
			dialog = builders.create();
			break;

		// Offers another download attempt under the same 10 MiB rule but without the URL check of
		// the first dialog. The other button exits for a forced upgrade and otherwise skips to
		// city data.
		case DIALOG_NETWORK_PROBLEM_UPDATE:
			AlertDialog.Builder updateBuilder = new AlertDialog.Builder(this);
			updateBuilder.setMessage("升级过程中网络出现问题。").setTitle(
					R.string.app_name);
			updateBuilder.setPositiveButton("重新升级",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							UpdateAPK updateAPK = new UpdateAPK(
									SplashScreen.this, upgradeUrl);
							if (updateAPK.getSDSize() > 10485760L) {
								TextView currVersionView = (TextView) findViewById(R.id.versionTxt);
								currVersionView.setText(versionDesc);

								AlphaAnimation alphaAnimation = new AlphaAnimation(
										0, 1);
								alphaAnimation.setDuration(300);
								View versionL = findViewById(R.id.updateL);
								versionL.setAnimation(alphaAnimation);
								versionL.setVisibility(View.VISIBLE);
								updateAPK.check();
							} else {
								showDialog(SD_SPACE_NOT_ENOUGH);
							}
						}
					});

			updateBuilder.setNegativeButton(forceUpgrade ? "退出程序" : "跳过升级",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							if (forceUpgrade) {
								SplashScreen.this.finish();
							} else {
								initCityData();
							}
							UpdateAPK.isClose = true;
							UpdateAPK.isUpdate = false;
							dialog.cancel();
						}
					});
			dialog = updateBuilder.create();
			break;
			
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	/**
	 * Back cancels the version check if it is still running, drops every pending handler callback
	 * (the delayed splash runnable and any posted navigation) and finishes; the key is always
	 * reported as consumed. Other keys go to the superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (checkVersionTask != null && !checkVersionTask.isCancelled()) {
				checkVersionTask.cancel(true);
			}
			handler.removeCallbacksAndMessages(null);
			finish();
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	/**
	 * Checks the server version in the background: 1 means a parsed response is in checkVersionRS,
	 * and -2 means any failure.
	 */
	class CheckVersionTask extends BaseAsyncTask<String, String[], Integer> {

		@Override
		protected Integer onExecute(String... params) {
			try {
				// 渠道服务器地址及组合url， 如果客户端缓存了城市ID 则带上CITY_ID
				UrlBuilder builder = new UrlBuilder(
						APIConstant.CHECK_VERSION);
				// The version check passes "2.0" to AppUtil.getUrlBuilder, while the city-list
				// request uses the one-argument form.
				builder = AppUtil.getUrlBuilder(builder, "2.0");
				if (!TextUtils.isEmpty(userPrefs.getLastCityId())) {
					builder.parameter("city", userPrefs.getLastCityId());
				}
				String urlString = builder.buildUrl();

				final HttpJsonClient mClient = new HttpJsonClient(); // 获取最新的版本信息
				// The listener parses the response into checkVersionRS. A parse error is only
				// logged and leaves the field unchanged, and the null check below turns a missing
				// result into -2.
				mClient.makeHTTPRequest(urlString, null,
						new CommHttpClient.OnResponseReceivedListener() {
							public void onResponseReceived(
									InputStream responseData) {
								try {
									// 解析返回信息
									checkVersionRS = mClient.parseAs(
											CheckVersionRS.class, responseData);
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
						});
				if (checkVersionRS == null) {
					throw new IOException();
				}
			} catch (IOException e) {
				e.printStackTrace();
				return -2;
			} catch (Exception e) {
				return -2;
			}
			return 1;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			// On success the code chooses between the upgrade dialog and going straight to city
			// data; in both cases the timestamp, the saved response and the key strings are stored
			// afterwards.
			if (result != null && result == 1) {
				if (checkVersionRS.result != null) {
					if (checkVersionRS.result.isUpgrade) {//判断是否需要升级
						updateApp();
					} else {
						initCityData();
					}
					
					//判断是否存在时间戳
					if (!StringUtils
							.isBlank(checkVersionRS.result.timestamp)) {
						// Stored only when non-blank, under Constant.CITY_POI_TIMESTAMP_KEY
						// formatted with the last city id.
						app.session.put(String
								.format(
										Constant.CITY_POI_TIMESTAMP_KEY,
										userPrefs
												.getLastCityId()),
										checkVersionRS.result.timestamp);
					}
					
					// This saved result is what the branch below reads on a later launch when the
					// check fails.
					appPrefs.setCheckVersion(checkVersionRS.result);
					//key值的存储
					app.session.put("alipay_private_key",
							checkVersionRS.result.alipayPrivateKey);
					app.session.put("alipay_public_key",
							checkVersionRS.result.alipayPublicKey);
				}
			} else if (appPrefs.getCheckVersion() != null) {
				initCityData();
				app.session.put("alipay_private_key",
						appPrefs.getCheckVersion().alipayPrivateKey);
				app.session.put("alipay_public_key",
						appPrefs.getCheckVersion().alipayPublicKey);
			} else {
				// With neither a fresh nor a saved result, the user must exit or retry. Retry
				// builds a new task rather than reusing the finished one, and the dialog is
				// skipped if the activity is finishing.
				LightDialog dialog = LightDialog.create(SplashScreen.this,
						getString(R.string.app_name),
						getString(R.string.network_error_message));
				dialog.setCancelable(false);
				dialog.setPositiveButton(getString(R.string.exit),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								finish();
							}
						})
						.setNegativeButton(getString(R.string.retry),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {
										checkVersionTask = new CheckVersionTask();
										AsyncTaskExecutor.executeAsyncTask(
												checkVersionTask,
												new String[] { null });
									}
								});
				if (!isFinishing())
					dialog.show();
			}
		}
	}

	private void initCityData() {
		// City data is fetched from the server unless all four session entries are present. In
		// that case the entries are reset from AppPrefs and navigation follows directly.
		if (app.session.get("city_list") == null
				|| app.session.get("hot_city_list") == null
				|| app.session.get("city_section") == null
				|| app.session.get("city_pingyin_data") == null) {
			AsyncTaskExecutor.executeAsyncTask(new GetCityListTask(),
					new String[] { null });
		} else {
			app.session.put("hot_city_list",
					appPrefs.getHotList());
			app.session.put("city_list",
					appPrefs.getCityList());
			app.session.put("city_section",
					appPrefs.getCitySection());
			app.session.put("city_pingyin_data",
					appPrefs.getCityPingyinData());
			loadingNext();
		}
	}
	
	/**
	 * Fetches the sorted city list. Like CheckVersionTask, it returns 1 when cityListRS was filled
	 * and -2 on any exception.
	 */
	class GetCityListTask extends BaseAsyncTask<String, String[], Integer> {
		@Override
		protected Integer onExecute(String... params) {
			try {
				UrlBuilder builder = new UrlBuilder(APIConstant.CITY_LIST);
				builder = AppUtil.getUrlBuilder(builder);
				builder.parameter("sort", "true");
				String urlString = builder.buildUrl();

				final HttpJsonClient mClient = new HttpJsonClient();
				mClient.makeHTTPRequest(urlString, null,
						new CommHttpClient.OnResponseReceivedListener() {
							public void onResponseReceived(
									InputStream responseData) {
								try {
									cityListRS = mClient.parseAs(
											CityListRS.class, responseData);
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
						});

				if (cityListRS == null) {
					throw new IOException();
				}
			} catch (Exception e) {
				e.printStackTrace();
				return -2;
			}
			return 1;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			// On success, navigation happens even when the payload's result is null. The city
			// sections and server_date, taken from the footer's operationTime, are set only when
			// the result is present.
			if (result != null && result == 1) {
				if (cityListRS.result != null) {
					initCityInfo(cityListRS.result);
					app.session.put("server_date",
							cityListRS.foot.operationTime);
				}
				loadingNext();
			} else {
				// Failure shows an exit-or-retry AlertDialog. Retry starts a fresh
				// GetCityListTask, and the dialog is skipped if the activity is finishing.
				AlertDialog.Builder builder = new AlertDialog.Builder(
						SplashScreen.this);
				builder.setTitle(getString(R.string.app_name));
				builder.setMessage(getString(R.string.network_error_message))
						.setCancelable(false)
						.setPositiveButton(getString(R.string.exit),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {
										finish();
									}
								})
						.setNegativeButton(getString(R.string.retry),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {
										AsyncTaskExecutor.executeAsyncTask(
												new GetCityListTask(),
												new String[] { null });
									}
								});
				AlertDialog dialog = builder.create();
				if (!isFinishing())
					dialog.show();
			}
		}
	}
}
