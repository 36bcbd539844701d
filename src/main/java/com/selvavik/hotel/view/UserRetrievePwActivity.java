/*
 * Runs a password-recovery screen: the user enters a phone number, requests an SMS code, then
 * submits the code with a new password and a name. The send button is enabled only while the phone
 * field has text, and the next button only while the code field has text. Requesting a code starts
 * a single-thread scheduled executor that ticks once per second. Each tick posts a message to a
 * main-thread Handler, which counts secondTime down on the button and restores the button when the
 * count runs out. A failed request or onStop calls stopTask, which cancels the countdown; a
 * successful reset hands the phone and new password back through setResult and finishes.
 */
package com.selvavik.hotel.view;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.selvavik.hotel.http.exception.ExceptionHandler;
import com.selvavik.hotel.model.BaseModel;
import com.selvavik.hotel.protocol.InmallProtocol;
import com.selvavik.hotel.task.InnmallTask;
import com.selvavik.hotel.task.TaskManager;
import com.selvavik.hotel.theme.reflect.ThemeUtility;
import com.selvavik.hotel.utility.ActivityAnimate;
import com.selvavik.hotel.utility.Debug;
import com.selvavik.hotel.utility.RegexVerify;
import com.selvavik.hotel.utility.ViewUtility;
import com.selvavik.hotel.utility.inject.ViewInject;
import com.selvavik.hotel.widget.CustomAlertDialog;
import com.selvavik.hotel.widget.InnTextView;
import com.selvavik.hotel.widget.MyToast;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class UserRetrievePwActivity extends InnBaseActivity implements
		View.OnClickListener {
	@Override
	protected String getPageName() {
		return null;
	}

	/**
	 * Countdown length in seconds, passed to getCheckCode. With 60, the button shows 60 down to 1
	 * on successive ticks, and the first tick that finds secondTime at 0 re-enables it.
	 */
	private static final int GETCHECKNOTIMES = 60;

	/**
	 * Remaining countdown seconds. getCheckCode and the handler write it on the main thread, and
	 * TimeTask reads it on the executor thread.
	 */
	private int secondTime;
	@ViewInject(id = R.id.bt_code_send)
	Button bt_code_send;
	@ViewInject(id = R.id.txt_retrieve_phone)
	EditText txt_retrieve_phone;
	@ViewInject(id = R.id.txt_retrieve_code)
	EditText txt_retrieve_code;
	@ViewInject(id = R.id.txt_retrieve_password)
	EditText txt_retrieve_password;
	@ViewInject(id = R.id.txt_retrieve_confirm)
	EditText txt_retrieve_confirm;
	@ViewInject(id = R.id.txt_retrieve_name)
	EditText txt_retrieve_name;
	@ViewInject(id = R.id.txt_retrieve_next)
	InnTextView txt_retrieve_next;
	@ViewInject(id = R.id.problem_tv)
	View problem_tv;

	/** 定时器 */
	private ScheduledExecutorService scheduledExecutorService;

	/**
	 * Created with no explicit Looper during construction, so messages are handled on the thread
	 * that built the activity. Message 0 is a countdown tick and message 1 ends the countdown.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				bt_code_send.setEnabled(false);
				Object[] formatArgs = new Object[1];
				formatArgs[0] = Integer.valueOf(secondTime);
				bt_code_send.setTextColor(ThemeUtility.getColor(getSelfContext(),"inn_retrieve_text_color",R.color.inn_retrieve_text_color));
				// The label is formatted before the decrement, so the first tick shows the full
				// count rather than count minus one.
				bt_code_send.setText(getString(R.string.send_repeat_validCode,formatArgs));
				secondTime--;
				break;
			case 1:
				bt_code_send.setEnabled(true);
				bt_code_send.setTextColor(getResources().getColor(R.color.white));
				bt_code_send.setText(getString(R.string.send_validCode));
				// Stops further ticks, but the field keeps its reference, so a later stopTask
				// shuts the executor down again and reapplies the default button state.
				scheduledExecutorService.shutdown();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_retrievepwd);
		initTitle();
		updateViewSkin();
		initUI();
	}

	private void initTitle() {
		setTitle("找回密码");
		setLeftClick(null);
	}

	private void initUI() {
		// Enables the send button whenever the phone field is non-empty. This check does not trim,
		// so a field of only spaces enables it, and the click handler's trimmed check then rejects
		// the input.
		txt_retrieve_phone.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (TextUtils.isEmpty(s.toString())) {
					bt_code_send.setTextColor(ThemeUtility.getColor(getSelfContext(),"inn_retrieve_text_color",R.color.inn_retrieve_text_color));
					bt_code_send.setEnabled(false);
				} else {
					bt_code_send.setTextColor(getResources()
							.getColor(R.color.white));
					bt_code_send.setEnabled(true);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		// The watcher fires only on changes, so the starting state is set here, this time from
		// trimmed text.
		if (TextUtils.isEmpty(txt_retrieve_phone.getText().toString().trim())) {
			bt_code_send.setTextColor(ThemeUtility.getColor(getSelfContext(),"inn_retrieve_text_color",R.color.inn_retrieve_text_color));
			bt_code_send.setEnabled(false);
		}
		bt_code_send.setOnClickListener(this);
		txt_retrieve_code.addTextChangedListener(new MyTextChangeListener());
		// Same starting-state rule for the next button, which MyTextChangeListener then drives
		// from the code field.
		if (TextUtils.isEmpty(txt_retrieve_code.getText().toString().trim())) {
			txt_retrieve_next.setTextColor(getResources().getColor(R.color.white_eight));
			txt_retrieve_next.setEnabled(false);
		}
		txt_retrieve_next.setOnClickListener(this);
		problem_tv.setOnClickListener(this);
	}

	private void updateViewSkin() {
		if(bt_code_send!=null){
			bt_code_send.setBackgroundDrawable(ThemeUtility.getDrawable(getSelfContext(),"inn_union_code_time_bg",R.drawable.inn_union_code_time_bg));
		}
		if(txt_retrieve_next!=null){
			txt_retrieve_next.setBackgroundDrawable(ThemeUtility.getDrawable(getSelfContext(),"inn_union_round_btn_fillstyle_selector",R.drawable.inn_union_round_btn_fillstyle_selector));
		}
	}

	/**
	 * Stores the countdown length, then queues the send task. The countdown starts right after the
	 * task is queued, without waiting for the server reply, so a failed request must undo it
	 * through stopTask.
	 */
	private void getCheckCode(int second, String phoneNumber) {
		secondTime = second;
		

		Sendpwdmsgtask task = new Sendpwdmsgtask(getSelfContext(), "正在请求验证码",phoneNumber, "9");
		task.setDialogCancelable(false);
		task.addOnTaskFinishedListener(new InnmallTask.OnTaskFinishedListener<BaseModel>() {
			@Override
			public void onTaskFinish(BaseModel result, InnmallTask task,
					Exception exception) {
				mNetBaseContainer.dismissErrorView();
				if (result != null) {
					// Only stat 1 counts as success. Any other stat cancels the countdown and
					// shows the server's message.
					if (result.getStat() == 1) {
						MyToast.makeText(getActivity(), "验证码已经发送，请留意手机。",
								MyToast.LENGTH_SHORT).show();
					} else {
						stopTask();
						MyToast.showLoadFailText(getSelfContext(),
								result.getMsg());
					}
				} else {
					stopTask();
					// A null result means the request failed. The exception goes to
					// ExceptionHandler with unknow_exception as the fallback text.
					ExceptionHandler.MyToastException(getSelfContext(), exception, R.string.unknow_exception);
				}
			}
		});
		TaskManager.getInstance().executeTask(task);
		startTask();
	}

	/** 找回密码 */
	private void retrievePassword(final String phone, String code,
                                  final String newpwd, String name) {
		// Sends the reset request. On stat 1, the result intent carries the phone and new password
		// so the caller can use them; on failure, the screen stays open.
		UserForgetPasswordTask logoutTask = new UserForgetPasswordTask(this,
				phone, code, newpwd, name);
		logoutTask
				.addOnTaskFinishedListener(new InnmallTask.OnTaskFinishedListener<BaseModel>() {

					@Override
					public void onTaskFinish(BaseModel result,
											 InnmallTask task, Exception e) {
						mNetBaseContainer.dismissErrorView();
						if (result != null) {
							if (result.getStat() == 1) {
								MyToast.makeText(InnmallApp.getInstance(),
										"密码修改完成~", Toast.LENGTH_SHORT).show();

								Intent intent = new Intent(
										UserRetrievePwActivity.this, UserInfoActivity.class);
								intent.putExtra("phone", phone);
								intent.putExtra("password", newpwd);
								// The intent's target class is not started. The intent only
								// carries the "phone" and "password" extras back with RESULT_OK.
								setResult(RESULT_OK, intent);
								mFinish();
							} else {
								MyToast.makeText(InnmallApp.getInstance(),
										result.getMsg(), Toast.LENGTH_SHORT)
										.show();
							}

						} else {
 							MyToast.makeText(InnmallApp.getInstance(),
									"服务器出了点小错,请重试~", Toast.LENGTH_SHORT).show();
						}

					}

				});
		TaskManager.getInstance().executeTask(logoutTask);
	}

	@Override
	public void onStop() {
		super.onStop();
		// Cancels the countdown when the screen stops, so the executor does not keep posting
		// ticks. On return, the send button shows its default label.
		stopTask();
	}

	@Override
	public void onClick(View v) {
		// Clicks on disabled views are ignored, for example the send button while a countdown is
		// running.
		if (v.isEnabled()) {
			switch (v.getId()) {
			case R.id.bt_code_send:
				// Clearing the code field makes MyTextChangeListener disable the next button until
				// a new code is typed.
				txt_retrieve_code.setText(""); // 清空验证码
				String txt_phoneNumber = txt_retrieve_phone.getText().toString()
						.trim();
				if (TextUtils.isEmpty(txt_phoneNumber)) {
					MyToast.makeText(InnmallApp.getInstance(), "输入手机号码~",
							Toast.LENGTH_SHORT).show();
				} else if (!RegexVerify.checkMobile(txt_phoneNumber)) {
					MyToast.makeText(InnmallApp.getInstance(), "输入有效手机号码~",
							Toast.LENGTH_SHORT).show();
				} else {
					getCheckCode(GETCHECKNOTIMES, txt_phoneNumber);
				}
				break;
			case R.id.txt_retrieve_next:
				String txt_phoneN = txt_retrieve_phone.getText().toString()
						.trim();
				String txt_code = txt_retrieve_code.getText().toString().trim();
				String txt_password = txt_retrieve_password.getText()
						.toString().trim();
				String txt_confirm = txt_retrieve_confirm.getText().toString()
						.trim();
				String txt_name = txt_retrieve_name.getText().toString().trim();
				// The checks run in order and only the first failure is reported. For example,
				// with a valid phone, code "1234", password "abc" and confirm "abd", the mismatch
				// message appears and the format check is never reached.
				if (TextUtils.isEmpty(txt_phoneN)) {
					MyToast.makeText(InnmallApp.getInstance(), "输入手机号码~",
							Toast.LENGTH_SHORT).show();
				} else if (!RegexVerify.checkMobile(txt_phoneN)) {
					MyToast.makeText(InnmallApp.getInstance(), "输入有效手机号码~",
							Toast.LENGTH_SHORT).show();
				} else if (TextUtils.isEmpty(txt_code)) {
					MyToast.makeText(InnmallApp.getInstance(), "输入验证码~",
							Toast.LENGTH_SHORT).show();
				} else if (TextUtils.isEmpty(txt_password)) {
					MyToast.makeText(InnmallApp.getInstance(), "输入密码~",
							Toast.LENGTH_SHORT).show();
				} else if (TextUtils.isEmpty(txt_confirm)) {
					MyToast.makeText(InnmallApp.getInstance(), "再次确认密码~",
							Toast.LENGTH_SHORT).show();
				} else if (!txt_confirm.equals(txt_password)) {
					MyToast.makeText(InnmallApp.getInstance(), "两次密码不一致~",
							Toast.LENGTH_SHORT).show();
				} else if(!RegexVerify.checkPassword(txt_retrieve_confirm.getText().toString())){
					MyToast.makeText(InnmallApp.getInstance(), "密码格式错误~",
							Toast.LENGTH_SHORT).show();
				} else {

					// The confirm value is sent as the new password; at this point it equals the
					// trimmed password.
					retrievePassword(txt_phoneN, txt_code, txt_confirm, txt_name);
				}
				break;
			case R.id.problem_tv:
				CustomAlertDialog dialog = new CustomAlertDialog(getActivity());
				dialog.setTitle("温馨提示");
				dialog.setMessage("如您确认输入的帐号密码无误但是仍然登录失败，请联系客服进行处理");
				dialog.setNegativeButton("联系客服", new CustomAlertDialog.MDialogClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Opens the phone view with the number from the tel400 string resource.
						ViewUtility.goTelView(getActivity(),getString(R.string.tel400));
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
				break;
			}
		}
	}

	/**
	 * Uses startActivity, so the RESULT_OK set in retrievePassword reaches only callers that start
	 * this screen for a result themselves.
	 */
	public static void launch(Context context) {
		Intent intent = new Intent(context, UserRetrievePwActivity.class);
		context.startActivity(intent);
		ActivityAnimate.showActivity(context);
	}
	@Override
	protected void mFinish() {
		// Finishes through the base class, then plays the exit animation.
		super.mFinish();
		ActivityAnimate.finishActivity(this);
	}

	// 修改密码task
	private class UserForgetPasswordTask extends InnmallTask<BaseModel> {
		private String phone;
		private String code;
		private String newpwd;
		private String name;

		public UserForgetPasswordTask(Context context, String phone,
				String code, String newpwd, String name) {
			super(context, "正在提交~");
			this.phone = phone;
			this.code = code;
			this.newpwd = newpwd;
			this.name = name;
		}

		@Override
		protected BaseModel onTaskLoading() throws Exception {
			// Exceptions from the protocol call are logged and swallowed. The listener then gets a
			// null result and shows the generic retry toast rather than exception-specific text.
			BaseModel result = null;
			try {
				result = InmallProtocol.userModifyPassword(phone, code, newpwd,
						name);

			} catch (Exception e) {
				Debug.log("e:", e + "");
			}
			return result;
		}
	}

	/** 请求验证码数据任务 */
	public class Sendpwdmsgtask extends InnmallTask<BaseModel> {

		String phone;
		String act;
		public Sendpwdmsgtask(Context context, String text, String phone,
				String act) {
			super(context, text);
			this.phone = phone;
			this.act = act;
		}

		@Override
		protected BaseModel onTaskLoading() throws Exception {
			// Unlike the reset task, exceptions are not caught here. This lets them reach
			// getCheckCode's listener, which passes them to ExceptionHandler.
			return InmallProtocol.sendPasswordMsg(phone, act);
		}
	}
	/**
	 * Drives the next button from the code field, untrimmed: any text, even spaces, enables it,
	 * and an empty field disables it.
	 */
	private class MyTextChangeListener implements TextWatcher{
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			if (TextUtils.isEmpty(s.toString())) {
				txt_retrieve_next.setTextColor(getResources().getColor(R.color.white_eight));
				txt_retrieve_next.setEnabled(false);
			}else{
				txt_retrieve_next.setTextColor(getResources().getColor(R.color.white));
				txt_retrieve_next.setEnabled(true);
			}
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			
		}
		
	}
	/** 开启获取时间 */
	private void startTask() {
		// A fresh executor is made on each call. The initial delay of 0 makes the first tick
		// immediate, so the button switches to the count at once.
		scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
		scheduledExecutorService.scheduleAtFixedRate(new TimeTask(), 0, 1,TimeUnit.SECONDS);
	}

	/**
	 * Runs on the executor thread and only posts messages, leaving all view changes to the handler
	 * on the main thread.
	 */
	private class TimeTask implements Runnable {
		@Override
		public void run() {
			if (secondTime > 0) {
				handler.sendEmptyMessage(0);
			} else {
				handler.sendEmptyMessage(1);
			}
		}
	}

	/** 停止获取时间 */
	private void stopTask() {
		// Queued ticks are removed first, so a message already posted cannot overwrite the
		// restored button state afterwards.
		handler.removeMessages(0);
		handler.removeMessages(1);
		// The field is null before any countdown has started and after a previous stop. In that
		// case the button is left as it is.
		if (scheduledExecutorService != null) {
			scheduledExecutorService.shutdown();
			bt_code_send.setEnabled(true);
			bt_code_send.setTextColor(getResources().getColor(R.color.white));
			bt_code_send.setText(getString(R.string.send_validCode));
		}
		scheduledExecutorService = null;
	}
}
