/*
 * Registers a new member after phone verification by SMS code, with its views bound through
 * @ViewInject. Tapping the send-code button checks the phone number, and getCheckCode then runs
 * Sendpwdmsgtask and starts a single-thread scheduler that ticks once a second. On each tick
 * TimeTask posts message 0 (count down, button disabled) or 1 (button restored) to the main-thread
 * handler, and stopTask cancels the countdown early when sending fails. Tapping the register
 * button checks every field in order, builds a Register and passes it to onRegister. That method
 * runs UserRegisterTask, parses the JSON reply into RegisterResult and branches on its stat.
 * secondTime is shared between the handler, which decrements it, and TimeTask, which reads it on
 * the scheduler thread.
 */
package com.selvavik.hotel.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.selvavik.hotel.http.exception.ExceptionHandler;
import com.selvavik.hotel.model.BaseModel;
import com.selvavik.hotel.model.Register;
import com.selvavik.hotel.model.RegisterResult;
import com.selvavik.hotel.protocol.InmallProtocol;
import com.selvavik.hotel.task.InnmallTask;
import com.selvavik.hotel.task.TaskManager;
import com.selvavik.hotel.theme.reflect.ThemeUtility;
import com.selvavik.hotel.utility.ActivityAnimate;
import com.selvavik.hotel.utility.RegexVerify;
import com.selvavik.hotel.utility.inject.ViewInject;
import com.selvavik.hotel.widget.MyToast;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class UserRegisterActivity extends InnBaseActivity implements View.OnClickListener {

	@ViewInject(id = R.id.txt_user_register)
	View txt_user_register;

	@ViewInject(id = R.id.radio_female)
	RadioButton radio_female;

	@ViewInject(id = R.id.radio_male)
	RadioButton radio_male;

	@ViewInject(id = R.id.txt_register_phone)
	EditText txt_register_phone;// 手机号

	@ViewInject(id = R.id.txt_register_password)
	EditText txt_register_password;// 输入密码

	@ViewInject(id = R.id.txt_register_confirm)
	EditText txt_register_confirm;// 确认密码

	@ViewInject(id = R.id.txt_register_name)
	EditText txt_register_name; // 姓名

	@ViewInject(id = R.id.txt_register_code)
	EditText txt_register_code; // 验证码

	@ViewInject(id = R.id.tv_smsCode)
	TextView tvbt_code_send;// 发送验证码 

	private ScheduledExecutorService scheduledExecutorService;
	
	/**
	 * Seconds left in the resend countdown. getCheckCode sets it to 60, only the handler's message
	 * 0 lowers it, and TimeTask reads it to pick the next message.
	 */
	private int secondTime;
	
	/**
	 * Built as an activity field, so it is bound to the main thread and all the button updates run
	 * there. With secondTime 60 and ticks a second apart, the label shows 60, 59, … 1. The tick
	 * after it reaches 0 sends message 1, which restores the button.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				tvbt_code_send.setEnabled(true);
				tvbt_code_send.setTextColor(getResources().getColor(R.color.white));
				tvbt_code_send.setText(getString(R.string.send_validCode));				
				// Stops further ticks once the countdown ends. The field keeps pointing at the
				// stopped executor.
				scheduledExecutorService.shutdown();
				break;
			case 0:
				tvbt_code_send.setEnabled(false);
				tvbt_code_send.setTextColor(ThemeUtility.getColor(getSelfContext(),
								"inn_retrieve_text_color", R.color.inn_retrieve_text_color));
				tvbt_code_send.setText(String.format(getString(R.string.send_repeat_validCode, secondTime)));
				secondTime--;
				break;
			}
		}
	};

	@Override
	protected String getPageName() {
		return null;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initUI();
	}

	private void initUI() {
		setContentView(R.layout.activity_register);
		setTitle("注册云帆会员");
		setLeftClick(null);
		updateViewSkin();
		
		
		txt_user_register.setOnClickListener(this);
		tvbt_code_send.setOnClickListener(this);
	}

	@SuppressWarnings("deprecation")
	private void updateViewSkin() {
		if (txt_user_register != null) {
			Drawable loginDrawable = ThemeUtility.getDrawable(
					getSelfContext(), "inn_union_round_btn_fillstyle_selector",
					R.drawable.inn_union_round_btn_fillstyle_selector);

			txt_user_register.setBackgroundDrawable(loginDrawable);
		}
		if (radio_male != null) {

			Drawable radio_drawable = ThemeUtility.getDrawable(UserRegisterActivity.this,
					"inn_union_check_group_bg", R.drawable.inn_union_check_group_bg);
			radio_male.setCompoundDrawables(radio_drawable, null, null, null);
		}

		if (radio_female != null) {
			
			Drawable radio_drawable = ThemeUtility.getDrawable(UserRegisterActivity.this,
					"inn_union_check_group_bg", R.drawable.inn_union_check_group_bg);
			radio_female.setCompoundDrawables(radio_drawable, null, null, null);

		}
	}

	/**
	 * Starts the screen with no extras and plays ActivityAnimate's enter transition.
	 */
	public static final void launch(final Context context) {
		Intent intent = new Intent(context, UserRegisterActivity.class);
		context.startActivity(intent);
		ActivityAnimate.showActivity(context);
	}

	@Override
	protected void mFinish() {
		super.mFinish();
		ActivityAnimate.finishActivity(this);
	}
	

	private class UserRegisterTask extends InnmallTask<String> {
		Register register;

		public UserRegisterTask(Context context, Register register) {
			super(context, "正在注册~");
			this.register = register;
		}

		@Override
		protected String onTaskLoading() throws Exception {
			// Starts empty and stays empty if the call throws, which onRegister reports as a
			// server error.
			String user = "";
			try {
				user = InmallProtocol.userRegister(register);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return user;
		}
	}

	private void onRegister(final Register register) {
		if (register != null) {
			UserRegisterTask logoutTask = new UserRegisterTask(UserRegisterActivity.this, register);
			logoutTask.addOnTaskFinishedListener(new InnmallTask.OnTaskFinishedListener<String>() {
						@Override
						public void onTaskFinish(String user, InnmallTask task, Exception exception) {
							
							// A non-empty reply is parsed with fastjson. Stat 1 with a result
							// returns cardno and password to the caller as RESULT_OK. The Intent's
							// PhoneLoginCommitActivity component is only carried along in the
							// result and is not started.
							if (!TextUtils.isEmpty(user)) {
								RegisterResult registerResult = JSON.parseObject(user,RegisterResult.class);
								if(registerResult.getStat() == 1 && registerResult.result!=null){
									Intent intent = new Intent(UserRegisterActivity.this,PhoneLoginCommitActivity.class);
									intent.putExtra("username", registerResult.result.cardno);
									intent.putExtra("password", registerResult.result.password);
									MyToast.makeText(InnmallApp.getInstance(),"注册成功", Toast.LENGTH_SHORT).show();
									setResult(Activity.RESULT_OK, intent);
									mFinish();
								}else if(registerResult.getStat() == 2){
									MyToast.makeText(InnmallApp.getInstance(), registerResult.getMsg(), Toast.LENGTH_SHORT).show();
	
								}else if (registerResult.getStat() == 3){
									MyToast.makeText(InnmallApp.getInstance(), registerResult.getMsg(), Toast.LENGTH_SHORT).show();
									mFinish();
								}
								
							} else {
								MyToast.makeText(InnmallApp.getInstance(),"服务器出了点小错,请重试~", Toast.LENGTH_SHORT).show();

							}
						}
					});
			TaskManager.getInstance().executeTask(logoutTask);
		}
	}
	
	
	@Override
	public void onClick(View v) {
		// Checks run in a fixed order: phone empty, code empty, phone format, password empty,
		// confirmation empty, match, password format, name empty, name characters. The first
		// failure shows a toast and stops.
		if (v == txt_user_register) {
			String phoneNumber = txt_register_phone.getText().toString().trim();
			String password = txt_register_password.getText().toString().trim();
			String confirm = txt_register_confirm.getText().toString().trim();
			String name = txt_register_name.getText().toString().trim();
			String code = txt_register_code.getText().toString().trim();

			if (TextUtils.isEmpty(phoneNumber)) {
				MyToast.makeText(InnmallApp.getInstance(), "输入手机号码~", Toast.LENGTH_SHORT).show();
				return;
			}
			
			if(TextUtils.isEmpty(code)){
				MyToast.makeText(InnmallApp.getInstance(), "请输入验证码~", Toast.LENGTH_SHORT).show();
				return;
			}
			if (!RegexVerify.checkMobile(phoneNumber)) {
				MyToast.makeText(InnmallApp.getInstance(), "输入有效手机号码~", Toast.LENGTH_SHORT).show();
				return;
			}
			if (TextUtils.isEmpty(password)) {
				MyToast.makeText(InnmallApp.getInstance(), "输入密码~", Toast.LENGTH_SHORT).show();
				return;
			}
			if (TextUtils.isEmpty(confirm)) {
				MyToast.makeText(InnmallApp.getInstance(), "再次确认密码~", Toast.LENGTH_SHORT).show();
				return;
			}

			if (!confirm.equals(password)) {
				MyToast.makeText(InnmallApp.getInstance(), "两次密码不一致~", Toast.LENGTH_SHORT).show();
				return;
			}

			if (!RegexVerify.checkPassword(txt_register_confirm.getText().toString())) {
				MyToast.makeText(InnmallApp.getInstance(), "密码格式错误~", Toast.LENGTH_SHORT).show();
				return;
			}

			if (TextUtils.isEmpty(name)) {
				MyToast.makeText(InnmallApp.getInstance(), "输入姓名~", Toast.LENGTH_SHORT).show();
				return;
			}
			if (!RegexVerify.checkChinese(name)) {
				MyToast.makeText(InnmallApp.getInstance(), "姓名输入不能使用字母或数字",Toast.LENGTH_SHORT).show();
				return;
			}
			
			Register register = new Register();
			register.setPhone(phoneNumber);
			register.setPassword(password);
			register.setNick(name);
			register.setCode(code);

			// Gender is "1" for male and "2" for female, and stays unset when neither button is
			// checked.
			if (radio_male.isChecked()) {
				register.setGender("1");
			} else if (radio_female.isChecked()) {
				register.setGender("2");
			}
			onRegister(register);
		}else if (v == tvbt_code_send) {
			String phone = txt_register_phone.getText().toString();
			if (!RegexVerify.checkMobile(phone)) {
				MyToast.makeText(getActivity(), "请输入正确的手机号", Toast.LENGTH_SHORT)
						.show();
				return;
			}
			// Starts a 60-second resend countdown.
			getCheckCode(60, phone);
		}
	}
	
	private void getCheckCode(int vcode, String phoneNumber) {
		secondTime = vcode;

		// 发送短信
		Sendpwdmsgtask task = new Sendpwdmsgtask(getSelfContext(), "正在请求验证码",phoneNumber);

		// The loading dialog cannot be dismissed while the code request is running.
		task.setDialogCancelable(false);

		task.addOnTaskFinishedListener(new InnmallTask.OnTaskFinishedListener<BaseModel>() {

			@Override
			public void onTaskFinish(BaseModel baseModel, InnmallTask task,Exception exception) {
				
				mNetBaseContainer.dismissErrorView();
				if (baseModel != null) {
					if (baseModel.getStat() == 1) {
						MyToast.makeText(getActivity(),"验证码已经发送，请留意手机。",Toast.LENGTH_SHORT).show();

					} else {
						// A refused request ends the countdown at once, so the user can ask for a
						// new code without waiting.
						stopTask();
						MyToast.showLoadFailText(getSelfContext(),baseModel.getMsg());
					}

				} else {
					stopTask();
					ExceptionHandler.MyToastException(getSelfContext(),exception, R.string.unknow_exception);

				}

			}
		});

		TaskManager.getInstance().executeTask(task);

		// The countdown starts right after the task is queued, before any reply. This keeps the
		// button disabled while the request is still in flight.
		startTask();
	}
	
	public class Sendpwdmsgtask extends InnmallTask<BaseModel> {

		String phone;

		public Sendpwdmsgtask(Context context, String loadText,String phone) {
			super(context, loadText);
			this.phone = phone;
		}

		@Override
		protected BaseModel onTaskLoading() throws Exception {
			return InmallProtocol.sendPasswordMsg(phone,"0");
		}

	}

	private void startTask() {
		scheduledExecutorService = Executors
				.newSingleThreadScheduledExecutor();
		// The first tick runs immediately with no delay, and later ticks follow every second.
		scheduledExecutorService.scheduleAtFixedRate(new TimeTask(), 0, 1,
				TimeUnit.SECONDS);
	}

	private void stopTask() {
		// Removes tick messages that are already queued, so a pending message 0 cannot disable the
		// button again after it has been reset here.
		handler.removeMessages(0);
		handler.removeMessages(1);
		if (scheduledExecutorService != null) {
			scheduledExecutorService.shutdown();
			tvbt_code_send.setEnabled(true);
			tvbt_code_send.setTextColor(getResources().getColor(R.color.white));
			tvbt_code_send.setText(getString(R.string.send_validCode));
		}
		// Cleared afterwards, so a second stopTask call skips the reset block.
		scheduledExecutorService = null;
	}

	/**
	 * Runs on the scheduler thread. It never touches views and only posts messages to the
	 * main-thread handler.
	 */
	private class TimeTask implements Runnable {

		@Override
		public void run() {
			if (secondTime <= 0) {
				handler.sendEmptyMessage(1);
			} else {
				handler.sendEmptyMessage(0);
			}
		}
	}

}
