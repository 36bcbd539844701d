/*
 * Lets a member change their password. onCreate reads the card number from the launching Intent
 * and wires the title bar's back button and the commit button. onClick checks the two entered
 * passwords and, when a card number exists, summitPassword runs a UserPasswordTask through
 * TaskManager; that task calls InmallProtocol.userChangePassword in onTaskLoading. The finish
 * listener then reads the returned BaseModel. Stat 1 hands the new password back to the caller as
 * RESULT_OK and closes the screen, any other stat shows the server's message, and a null result
 * shows a generic error toast.
 */
package com.selvavik.hotel.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.selvavik.hotel.model.BaseModel;
import com.selvavik.hotel.protocol.InmallProtocol;
import com.selvavik.hotel.task.InnmallTask;
import com.selvavik.hotel.task.TaskManager;
import com.selvavik.hotel.theme.reflect.ThemeUtility;
import com.selvavik.hotel.utility.Debug;
import com.selvavik.hotel.utility.RegexVerify;
import com.selvavik.hotel.widget.InnTextView;
import com.selvavik.hotel.widget.MyToast;
import com.selvavik.hotel.widget.TitleBar;

public class UserPasswordActivity extends InnActivity implements View.OnClickListener {
	private EditText txt_old_password, txt_new_password;
	private String cardno;
	private InnTextView txt_password_commit;
	private TitleBar userpassword_title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_password);
		// Null when the launcher put no "cardno" extra; onClick then quietly skips submission.
		cardno = getIntent().getStringExtra("cardno");
		userpassword_title = (TitleBar) findViewById(R.id.userpassword_title);
		userpassword_title.setTitle("修改密码");
		userpassword_title.leftReturnButton(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mFinish();
			}
		});
		txt_old_password = (EditText)findViewById(R.id.txt_old_password);
		txt_new_password = (EditText)findViewById(R.id.txt_new_password);
		txt_password_commit = (InnTextView)findViewById(R.id.txt_password_commit);
		// The background is looked up by name through ThemeUtility, and the bundled selector id is
		// passed as the fallback.
		txt_password_commit.setBackgroundDrawable(ThemeUtility.getDrawable(
				getSelfContext(), "inn_union_round_btn_fillstyle_selector",
				R.drawable.inn_union_round_btn_fillstyle_selector));
		txt_password_commit.setOnClickListener(this);
	}
	
	@Override
	protected String getPageName() {
		return null;
	}

	/**
	 * Keeps its own copies of the card number and both passwords, so the request does not read the
	 * activity's fields while it runs.
	 */
	private class UserPasswordTask extends InnmallTask<BaseModel> {
		private String cardno;
		private String oldpwd;
		private String newpwd;

		public UserPasswordTask(Context context, String cardno, String oldpwd,String newpwd) {
			super(context, "正在提交");
			this.cardno = cardno;
			this.oldpwd = oldpwd;
			this.newpwd = newpwd;
		}

		@Override
		protected BaseModel onTaskLoading() throws Exception {
			// Any exception from the protocol call is only logged, so the listener receives a null
			// BaseModel and shows the generic error toast instead of seeing the exception.
			BaseModel baseModel = null;
			try {
				baseModel = InmallProtocol.userChangePassword(cardno, oldpwd, newpwd);
			} catch (Exception e) {
				Debug.log("e:", "" + e);
			}
			return baseModel;
		}
	}
	
	private void summitPassword(String phone, final String oldpwd, final String newpwd) {
		UserPasswordTask logoutTask = new UserPasswordTask(UserPasswordActivity.this, phone, oldpwd, newpwd);
		logoutTask.addOnTaskFinishedListener(new InnmallTask.OnTaskFinishedListener<BaseModel>() {
					@Override
					public void onTaskFinish(BaseModel baseModel, InnmallTask task, Exception exception) {
						if (baseModel != null) {
							// Only stat 1 counts as success; any other value shows the server's
							// message and leaves the screen open for another try.
							if (baseModel.getStat() == 1) {
								MyToast.makeText(InnmallApp.getInstance(),"密码修改完成~", Toast.LENGTH_SHORT).show();
								Intent intent = new Intent(UserPasswordActivity.this, UserInfoActivity.class);
								// The caller receives the new password under "password" in the
								// result Intent.
								intent.putExtra("password", newpwd);
								setResult(Activity.RESULT_OK, intent);
								finish();
							} else {
								MyToast.makeText(InnmallApp.getInstance(),baseModel.getMsg(), Toast.LENGTH_SHORT).show();
							}
						} else {
							MyToast.makeText(InnmallApp.getInstance(),"服务器出了点小错,请重试~", Toast.LENGTH_SHORT).show();
						}
					}
				});
		TaskManager.getInstance().executeTask(logoutTask);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.txt_password_commit) {
			String oldpwd = txt_old_password.getText().toString().trim();
			String newpwd = txt_new_password.getText().toString().trim();
			
			if (TextUtils.isEmpty(oldpwd)) {
				MyToast.makeText(InnmallApp.getInstance(), "输入原密码~", Toast.LENGTH_SHORT).show();
				return;
			}
			if (TextUtils.isEmpty(newpwd)) {
				MyToast.makeText(InnmallApp.getInstance(), "输入新密码~", Toast.LENGTH_SHORT).show();
				return;
			}
			if (!RegexVerify.checkPassword(txt_new_password.getText().toString())) {
				MyToast.makeText(InnmallApp.getInstance(), "新密码格式错误~", Toast.LENGTH_SHORT).show();
				return;
			}
			// With no card number the click does nothing at all, not even a toast.
			if(!TextUtils.isEmpty(cardno)){
				summitPassword(cardno, oldpwd, newpwd);
			}
		}
	}
}
