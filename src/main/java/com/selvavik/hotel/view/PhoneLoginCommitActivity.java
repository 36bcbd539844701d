/*
 * Drives a login screen where the user enters a phone or user name and a password, chooses
 * personal or company mode from two animated tabs, and submits through an AuthPhoneTask run by
 * TaskManager. A successful login stores the phone and mode in Preferences, posts
 * LoginFinishEvent(true) on EventBus and finishes the screen. The activity also subscribes to that
 * event, so a successful login posted from elsewhere closes it too. Returning from registration or
 * password retrieval logs in with the credentials those screens send back. Alipay login runs in
 * two steps: a signed request from AlipayLoginSignTask, then Alipay authorisation, whose code and
 * user id go to AlipayLoginTask and are kept for later password logins.
 */
package com.selvavik.hotel.view;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.selvavik.hotel.http.exception.ExceptionHandler;
import com.selvavik.hotel.model.AlipayAuthResult;
import com.selvavik.hotel.model.AlipayLoginSignResult;
import com.selvavik.hotel.model.UserAuthResult;
import com.selvavik.hotel.pay.AliPayLoginResult;
import com.selvavik.hotel.pay.Alipay;
import com.selvavik.hotel.task.AlipayLoginSignTask;
import com.selvavik.hotel.task.AlipayLoginTask;
import com.selvavik.hotel.task.AuthPhoneTask;
import com.selvavik.hotel.task.InnmallTask;
import com.selvavik.hotel.task.TaskManager;
import com.selvavik.hotel.theme.reflect.ThemeUtility;
import com.selvavik.hotel.utility.ActivityAnimate;
import com.selvavik.hotel.utility.Debug;
import com.selvavik.hotel.utility.Preferences;
import com.selvavik.hotel.utility.ViewUtility;
import com.selvavik.hotel.utility.inject.ViewInject;
import com.selvavik.hotel.widget.CustomAlertDialog;
import com.selvavik.hotel.widget.MyToast;

import de.greenrobot.event.EventBus;

/**
 * 说明:登录界面
 */
public class PhoneLoginCommitActivity extends InnActivity implements View.OnClickListener,
		InnmallTask.OnTaskFinishedListener<UserAuthResult>, View.OnFocusChangeListener {

	/**
	 * Values of loginFlag, sent with each password login and persisted under "loginType" so initUI
	 * can restore the chosen tab.
	 */
	public static final int LOGIN_TYPE_PERSON = 0;
	public static final int LOGIN_TYPE_COMPANY = 1;

	/**
	 * Request codes passed to startActivityForResult and matched in onActivityResult.
	 */
	public final int ACTIVITY_RESULT_REGISTER = 1;
	public final int ACTIVITY_RESULT_RETRIEVEPW = 2;
	private int oldIndex = 1;
	private float nativeLocation = 0;
	private int distance = 0;
	@ViewInject(id = R.id.iv_back)
	ImageView iv_back;
	@ViewInject(id = R.id.iv_login_aliapy)
	ImageView iv_login_aliapy;
	@ViewInject(id = R.id.username_tv)
	EditText username_tv;
	@ViewInject(id = R.id.password_tv)
	EditText password_tv;
	@ViewInject(id = R.id.login_tv)
	View login_tv;
	@ViewInject(id = R.id.register_tv)
	TextView register_tv;
	@ViewInject(id = R.id.btn_forget_password)
	TextView btn_super_fp;
	@ViewInject(id = R.id.login_content)
	View login_content;
	@ViewInject(id = R.id.login_personalll)
	View login_personalll;
	@ViewInject(id = R.id.login_enterprisell)
	View login_enterprisell;
	@ViewInject(id = R.id.login_personal)
	View login_personal;
	@ViewInject(id = R.id.login_enterprise)
	View login_enterprise;
	@ViewInject(id = R.id.login_personaltv)
	View login_personaltv;
	@ViewInject(id = R.id.login_enterprisetv)
	View login_enterprisetv;
	@ViewInject(id = R.id.problem_tv)
	View problem_tv;
	@ViewInject(id = R.id.logo)
	View logo;
	@ViewInject(id = R.id.otherlogin_view)
	View otherlogin_view;
	@ViewInject(id = R.id.phone_autologin)
	View phone_autologin;
	/**
	 * Selected login mode; it is reset to personal by initLoginRadioGroup and switched by the tab
	 * click handlers.
	 */
	int loginFlag = 0;
	DisplayMetrics metrics = new DisplayMetrics();
	/**
	 * Filled only once Alipay authorisation returns; until then every AuthPhoneTask receives empty
	 * strings for these two values.
	 */
	String aliPayAuthCode = "";
	String aliPayUserId = "";
	/**
	 * One-shot latch: it is never reset, so the logo animation in onFocusChange runs at most once
	 * per activity instance.
	 */
	boolean focus = false;
	RelativeLayout.LayoutParams layoutParams;

	@Override
	protected String getPageName() {
		return null;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered before the UI is built so onEventMainThread can receive LoginFinishEvent;
		// onDestroy unregisters it.
		EventBus.getDefault().register(this);
		initUI();
	}

	private void initUI() {
		setContentView(R.layout.login_activity);
		login_tv.setOnClickListener(this);
		register_tv.setOnClickListener(this);
		btn_super_fp.setOnClickListener(this);
		iv_back.setOnClickListener(this);
		iv_login_aliapy.setOnClickListener(this);
		problem_tv.setOnClickListener(this);
		username_tv.setOnFocusChangeListener(this);
		password_tv.setOnFocusChangeListener(this);
		// Sets the personal tab as the default first, so the company branch below only has to
		// override it.
		initLoginRadioGroup();

		// Restores the phone of the last successful login. A stored type of 0 keeps the personal
		// default. A stored type of 1 switches to the company tab without animation and hides the
		// forgot-password and other-login views, as the company tab handler does at the end of its
		// animation.
		if (!TextUtils.isEmpty(Preferences.getString(InnmallApp.getInstance(), "loginPhone", null)) && Preferences.getInt(InnmallApp.getInstance(), "loginType", 0) == LOGIN_TYPE_PERSON) {
			username_tv.setText(Preferences.getString(InnmallApp.getInstance(), "loginPhone", ""));
		} else if (!TextUtils.isEmpty(Preferences.getString(InnmallApp.getInstance(), "loginPhone", null)) && Preferences.getInt(InnmallApp.getInstance(), "loginType", 0) == LOGIN_TYPE_COMPANY) {
			username_tv.setText(Preferences.getString(InnmallApp.getInstance(), "loginPhone", ""));
			login_personaltv.setEnabled(false);
			login_enterprisetv.setEnabled(true);
			loginFlag = LOGIN_TYPE_COMPANY;
			login_personal.setVisibility(View.GONE);
			login_enterprise.setVisibility(View.VISIBLE);
			btn_super_fp.setVisibility(View.GONE);
			otherlogin_view.setVisibility(View.GONE);
		}
	}

	/**
	 * 上下滑动
	 */
	public void initLoginRadioGroup() {
		/**
		 * 默认为普通用户
		 */
		login_personaltv.setEnabled(true);
		// Whichever tab text view is enabled marks the selected tab; the click handlers test it to
		// ignore clicks on the tab that is already selected.
		login_enterprisetv.setEnabled(false);
		login_personal.setVisibility(View.VISIBLE);
		login_enterprise.setVisibility(View.INVISIBLE);
		loginFlag = LOGIN_TYPE_PERSON;
		login_personalll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!login_personaltv.isEnabled()) {
					login_personaltv.setEnabled(true);
					login_enterprisetv.setEnabled(false);
					btn_super_fp.setVisibility(View.VISIBLE);
					login_personal.setVisibility(View.VISIBLE);
					otherlogin_view.setVisibility(View.VISIBLE);
					loginFlag = LOGIN_TYPE_PERSON;
					// For 200 ms the personal panel slides in from one view-height below and fades
					// in, while the enterprise panel slides down and fades out. The
					// forgot-password and other-login views fade back in.
					AnimatorSet set = new AnimatorSet();
					set.playTogether(
							ObjectAnimator.ofFloat(login_personal, "alpha", 0, 1.0f),
							ObjectAnimator.ofFloat(login_personal, "translationY", ViewUtility.getViewHeight(login_personal), 0),
							ObjectAnimator.ofFloat(login_enterprise, "alpha", 1.0f, 0),
							ObjectAnimator.ofFloat(login_enterprise, "translationY", 0, ViewUtility.getViewHeight(login_enterprise)),
							ObjectAnimator.ofFloat(otherlogin_view, "alpha", 0, 1.0f),
							ObjectAnimator.ofFloat(btn_super_fp, "alpha", 0, 1.0f)
					);
					set.setDuration(200).start();
					// The listener is attached after start(), but the set runs asynchronously, so
					// it still receives the end callback that fixes the final visibilities.
					set.addListener(new AnimatorListenerAdapter() {
						@Override
						public void onAnimationEnd(Animator animation) {
							super.onAnimationEnd(animation);
							login_enterprise.setVisibility(View.INVISIBLE);
							login_personal.setVisibility(View.VISIBLE);
						}
					});
				}
			}
		});
		login_enterprisell.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!login_enterprisetv.isEnabled()) {
					login_personaltv.setEnabled(false);
					login_enterprisetv.setEnabled(true);
					// Mirrors the personal handler. Forgot-password and other-login fade out and
					// are set GONE when the animation ends, so company mode offers neither
					// password retrieval nor Alipay login.
					loginFlag = LOGIN_TYPE_COMPANY;
					login_enterprise.setVisibility(View.VISIBLE);
					AnimatorSet set1 = new AnimatorSet();
					set1.playTogether(
							ObjectAnimator.ofFloat(login_personal, "alpha", 1.0f, 0f),
							ObjectAnimator.ofFloat(login_personal, "translationY", 0, ViewUtility.getViewHeight(login_personal)),
							ObjectAnimator.ofFloat(login_enterprise, "alpha", 0, 1.0f),
							ObjectAnimator.ofFloat(login_enterprise, "translationY", ViewUtility.getViewHeight(login_enterprise), 0),
							ObjectAnimator.ofFloat(otherlogin_view, "alpha", 1.0f, 0),
							ObjectAnimator.ofFloat(btn_super_fp, "alpha", 1.0f, 0)
					);
					set1.setDuration(200).start();
					set1.addListener(new AnimatorListenerAdapter() {
						@Override
						public void onAnimationEnd(Animator animation) {
							super.onAnimationEnd(animation);
							login_personal.setVisibility(View.INVISIBLE);
							login_enterprise.setVisibility(View.VISIBLE);
							btn_super_fp.setVisibility(View.GONE);
							otherlogin_view.setVisibility(View.GONE);
						}
					});
				}
			}
		});
	}


	private void updateViewSkin() {
		if (register_tv != null) {
			// The colour and drawable are looked up by theme key, with the bundled resource as the
			// fallback.
			register_tv.setTextColor(ThemeUtility.getColor(getActivity(), "fillbright_nor_color", R.color.fillbright_nor_color));
		}
		if (login_tv != null) {
			login_tv.setBackgroundDrawable(ThemeUtility.getDrawable(getSelfContext(), "inn_union_round_btn_fillstyle_selector", R.drawable.inn_union_round_btn_fillstyle_selector));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_forget_password: {
				Intent intent = new Intent(this, UserRetrievePwActivity.class);
				startActivityForResult(intent, ACTIVITY_RESULT_RETRIEVEPW);
				ActivityAnimate.showActivity(this);
			}
			break;
			case R.id.login_tv: {
				// The user name and the password are each checked for emptiness in turn; the first
				// empty one shows a toast and stops the login.
				final String username = username_tv.getText().toString();
				if (TextUtils.isEmpty(username)) {
					MyToast.makeText(getActivity(), "请输入用户名", MyToast.LENGTH_SHORT).show();
					return;
				}
				final String password = password_tv.getText().toString();
				if (TextUtils.isEmpty(password)) {
					MyToast.makeText(getActivity(), "请输入密码", MyToast.LENGTH_SHORT).show();
					return;
				}
				// Besides the credentials and mode, any Alipay auth code and user id from an
				// earlier Alipay attempt are sent.
				AuthPhoneTask task = new AuthPhoneTask(getActivity(), username, password, loginFlag, aliPayAuthCode, aliPayUserId);
				task.addOnTaskFinishedListener(new InnmallTask.OnTaskFinishedListener<UserAuthResult>() {
					@Override
					public void onTaskFinish(final UserAuthResult userAuthResult, InnmallTask task, Exception exception) {
						if (userAuthResult != null) {
							// Stat 1 counts as a login only if a token is present; stat 1 with an
							// empty token does nothing. Stat 9 opens the account-merge screen for
							// this user name. Any other stat shows the server message. A null
							// result shows the exception.
							if (userAuthResult.getStat() == 1) {
								if (!TextUtils.isEmpty(userAuthResult.getToken())) {
									// Saved only on this manual path, which is what lets initUI
									// prefill the phone and tab next time.
									Preferences.saveString(InnmallApp.getInstance(), "loginPhone", username);
									Preferences.saveInt(InnmallApp.getInstance(), "loginType", loginFlag);
									// Posted before finishing so other subscribers learn of the
									// login; this activity receives the same event in
									// onEventMainThread.
									EventBus.getDefault().post(new LoginFinishEvent(true));
									finish();
								}
							} else if (userAuthResult.getStat() == 9) {
								JJMergeAccount.launch(getActivity(), username);
							} else {
								MyToast.showLoadFailText(getActivity(), userAuthResult.getMsg());
							}
						} else {
							ExceptionHandler.MyToastException(getActivity(), exception, R.string.unknow_exception);
						}
					}
				});
				TaskManager.getInstance().executeTask(task);
			}
			break;
			case R.id.problem_tv: {
				CustomAlertDialog dialog = new CustomAlertDialog(getActivity());
				dialog.setTitle("温馨提示");
				dialog.setMessage("如您确认输入的帐号密码无误但是仍然登录失败，请联系客服进行处理");
				// The negative button dials the number held in the tel400 string resource; the
				// positive button only closes the dialog.
				dialog.setNegativeButton("联系客服", new CustomAlertDialog.MDialogClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						ViewUtility.goTelView(getActivity(), getString(R.string.tel400));
						dialog.dismiss();
					}
				});
				dialog.setPositiveButton("取消", new CustomAlertDialog.MDialogClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				dialog.show();
			}
			break;
			case R.id.iv_back: {
				// This goes through mFinish rather than finish so that a failed LoginFinishEvent
				// is broadcast.
				mFinish();
			}
			break;
			case R.id.register_tv: {
				Intent intent = new Intent(this, UserRegisterActivity.class);
				startActivityForResult(intent, ACTIVITY_RESULT_REGISTER);
				ActivityAnimate.showActivity(this);
			}
			break;
			case R.id.phone_autologin:
				PhoneLoginVerifyCodeActivity.launch(getSelfContext());
				break;
			case R.id.iv_login_aliapy: {
				alipayLogin();
			}
			break;
		}
	}

	/**
	 * Required by the implemented interface; every task here is given its own anonymous listener
	 * instead.
	 */
	@Override
	public void onTaskFinish(UserAuthResult userAuthResult, InnmallTask task, Exception exception) {

	}

	/**
	 * The first time either input gains focus, the logo moves up by its own height and fades out,
	 * and login_content moves up by the same distance, over 300 ms. Nothing reverses this when
	 * focus is lost.
	 */
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (!focus) {
			if (hasFocus) {
				focus = true;
				AnimatorSet set = new AnimatorSet();
				set.playTogether(
						ObjectAnimator.ofFloat(logo, "translationY", 0, -logo.getHeight()),
						ObjectAnimator.ofFloat(logo, "alpha", 1.0f, 0),
						ObjectAnimator.ofFloat(login_content, "translationY", 0, -logo.getHeight())
				);
				set.setDuration(300).start();
			}
		}
	}

	/**
	 * Broadcast on EventBus: success is true after a completed login and false when the user
	 * leaves through mFinish.
	 */
	static public class LoginFinishEvent {
		public boolean success;

		public LoginFinishEvent(boolean success) {
			this.success = success;
		}
	}

	@Override
	protected void mFinish() {
		super.mFinish();
		// Tells subscribers that the screen closed without logging in.
		EventBus.getDefault().post(new LoginFinishEvent(false));
		ActivityAnimate.finishActivity(this);
	}

	public static final void launch(Context context) {
		Intent intent = new Intent(context, PhoneLoginCommitActivity.class);
		context.startActivity(intent);
		ActivityAnimate.showActivity(context);
	}

	/**
	 * The mode argument is ignored; this behaves exactly like launch(context).
	 */
	public static final void launch(Context context, int mode) {
		launch(context);
	}

	/**
	 * EventBus calls this on the main thread for every LoginFinishEvent, including those this
	 * activity posts itself. Only successful events mark the app as logged in and close the
	 * screen.
	 */
	public void onEventMainThread(LoginFinishEvent event) {
		if (event.success) {
			Preferences.saveBoolean(this, "logined", true);
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results other than RESULT_OK are ignored, as is a null Intent.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case ACTIVITY_RESULT_REGISTER: {
					if (data != null) {
						final String username = data.getStringExtra("username");
						String password = data.getStringExtra("password");
						// After registration the user name is required but the password is
						// optional. Both fields are filled in, and an automatic personal login
						// runs only when a password came back.
						if (TextUtils.isEmpty(username)) {
							MyToast.makeText(getActivity(), "注册异常!~", MyToast.LENGTH_SHORT).show();
							return;
						}
						username_tv.setText(username);
						password_tv.setText(password);
						if (!TextUtils.isEmpty(password)) {

							AuthPhoneTask task = new AuthPhoneTask(getActivity(), username, password
									, LOGIN_TYPE_PERSON, aliPayAuthCode, aliPayUserId);
							task.addOnTaskFinishedListener(new InnmallTask.OnTaskFinishedListener<UserAuthResult>() {
								@Override
								public void onTaskFinish(final UserAuthResult userAuthResult, InnmallTask task, Exception exception) {
									if (userAuthResult != null) {
										// Unlike the manual login, this path neither saves
										// loginPhone and loginType nor handles stat 9.
										if (userAuthResult.getStat() == 1) {
											if (!TextUtils.isEmpty(userAuthResult.getToken())) {
												EventBus.getDefault().post(new LoginFinishEvent(true));
												finish();
											}
										} else {
											MyToast.showLoadFailText(getActivity(), userAuthResult.getMsg());
										}
									} else {
										ExceptionHandler.MyToastException(getActivity(), exception, R.string.unknow_exception);
									}
								}
							});
							TaskManager.getInstance().executeTask(task);
						}
					}
				}
				break;
				case ACTIVITY_RESULT_RETRIEVEPW: {
					if (data != null) {
						String phone = data.getStringExtra("phone");
						String password = data.getStringExtra("password");
						// Password retrieval must return both a phone and a password, or a toast
						// is shown and no login is attempted.
						if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(password)) {
							MyToast.makeText(getActivity(), "密码找回异常!~", MyToast.LENGTH_SHORT).show();
							return;
						}
						AuthPhoneTask task = new AuthPhoneTask(getActivity(), phone, password
								, LOGIN_TYPE_PERSON, aliPayAuthCode, aliPayUserId);
						task.addOnTaskFinishedListener(new InnmallTask.OnTaskFinishedListener<UserAuthResult>() {
							@Override
							public void onTaskFinish(final UserAuthResult userAuthResult, InnmallTask task, Exception exception) {
								if (userAuthResult != null) {
									if (userAuthResult.getStat() == 1) {
										if (!TextUtils.isEmpty(userAuthResult.getToken())) {
											EventBus.getDefault().post(new LoginFinishEvent(true));
											finish();
										}
									} else {
										MyToast.showLoadFailText(getActivity(), userAuthResult.getMsg());
									}
								} else {
									ExceptionHandler.MyToastException(getActivity(), exception, R.string.unknow_exception);
								}
							}
						});
						TaskManager.getInstance().executeTask(task);
					}
				}
				break;
			}
		}
	}


	/**
	 * @param content
	 * @param sign
	 * @desc 支付宝授权登录
	 */
	public void alipayBind(String content, String sign) {
		// Runs the Alipay authorisation with the signed content from alipayLogin; the payment
		// callback is a no-op because only the authorisation result is used.
		new Alipay(getActivity(), "", new Alipay.OnPayed() {
			@Override
			public void onPay(boolean b) {
			}

			@Override
			public void returnAlipayUserId(AliPayLoginResult aliPayLoginResult) {
				// The code and user id are stored before the server call, so if the account turns
				// out to be unbound they remain set and go with the next password login.
				aliPayAuthCode = aliPayLoginResult.getAuth_code();
				aliPayUserId = aliPayLoginResult.getAlipay_user_id();
				Debug.log("ALIPAY-------------", "getAuth_code " + aliPayLoginResult.getAuth_code());
				Debug.log("ALIPAY-------------", "getAlipay_user_id " + aliPayLoginResult.getAlipay_user_id());
				AlipayLoginTask task = new AlipayLoginTask(getActivity(), aliPayLoginResult.getAlipay_user_id(), aliPayLoginResult.getAuth_code());
				task.setShowDialog(true);
				task.addOnTaskFinishedListener(new InnmallTask.OnTaskFinishedListener<AlipayAuthResult>() {
					@Override
					public void onTaskFinish(final AlipayAuthResult alipayAuthResult, InnmallTask task, Exception exception) {
						if (alipayAuthResult != null) {
							if (alipayAuthResult.getStat() == 1) {
								// The Alipay login completes only when the server reports stat 1,
								// the Alipay account is bound and a token is returned. Stat 1
								// without a binding asks the user to log in or bind.
								if (alipayAuthResult.getIsBindAliPay() == 1 && !TextUtils.isEmpty(alipayAuthResult.getToken())) {
									EventBus.getDefault().post(new LoginFinishEvent(true));
									finish();
								} else {
									MyToast.showLoadFailText(getActivity(), "该支付宝尚未绑定，请登陆或者绑定");
								}
							} else {
								MyToast.showLoadFailText(getActivity(), alipayAuthResult.getMsg());
							}
						} else {
							ExceptionHandler.MyToastException(getActivity(), exception, R.string.unknow_exception);
						}
					}
				});
				TaskManager.getInstance().executeTask(task);
			}
		}).auth(content, "");
	}

	/**
	 * First step of the Alipay login. On stat 1 the signed content goes to alipayBind; otherwise
	 * the message or exception is shown.
	 */
	public void alipayLogin() {
		AlipayLoginSignTask task = new AlipayLoginSignTask(getActivity());
		task.setShowDialog(true);
		task.addOnTaskFinishedListener(new InnmallTask.OnTaskFinishedListener<AlipayLoginSignResult>() {
			@Override
			public void onTaskFinish(AlipayLoginSignResult alipayLoginSignResult, InnmallTask task, Exception exception) {
				if (alipayLoginSignResult != null) {
					if (alipayLoginSignResult.getStat() == 1) {
						alipayBind(alipayLoginSignResult.content, "");
					} else {
						MyToast.showLoadFailText(getActivity(), alipayLoginSignResult.getMsg());
					}
				} else {
					ExceptionHandler.MyToastException(getActivity(), exception, R.string.unknow_exception);
				}
				// Runs after every outcome, so the progress dialog setting is cleared whether the
				// request succeeded or failed.
				task.setShowDialog(false);
			}
		});
		TaskManager.getInstance().executeTask(task);
	}
}
