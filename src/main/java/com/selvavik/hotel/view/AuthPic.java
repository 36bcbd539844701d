/*
 * Shows a picture verification code fetched from the server and submits the typed code together
 * with a phone number taken from the launching intent. onCreate reads the intent extras, builds
 * the views, then requests the picture. The picture task's listener only posts HASURL or ERROR
 * messages to handler, and handleMessage loads the image or shows a toast and hides the progress
 * bar. Tapping the picture requests a new one. A commit button, enabled only for a four-character
 * entry, sends the code; on success the activity starts PhoneLoginCommitActivity with the phone
 * number and the UpDatePhone flag, then finishes itself.
 */
package com.selvavik.hotel.view;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import com.selvavik.hotel.http.exception.ExceptionHandler;
import com.selvavik.hotel.protocol.model.AuthPicUrl;
import com.selvavik.hotel.protocol.model.VarifyPhone;
import com.selvavik.hotel.task.GetAuthPicTask;
import com.selvavik.hotel.task.InnmallTask;
import com.selvavik.hotel.task.PhoneVerifytask;
import com.selvavik.hotel.task.TaskManager;
import com.selvavik.hotel.theme.reflect.ThemeUtility;
import com.selvavik.hotel.utility.ActivityAnimate;
import com.selvavik.hotel.utility.Debug;
import com.selvavik.hotel.widget.InnEditText;
import com.selvavik.hotel.widget.MyToast;
import com.selvavik.hotel.widget.RemoteImageView;
import com.selvavik.hotel.widget.TitleBar;

public class AuthPic extends InnActivity implements View.OnClickListener {

	TitleBar authpic_title;
	InnEditText picEdit;
	RemoteImageView auth_pic;
	Button commit;
	ProgressBar progressBar;
	/**
	 * Message codes for handler: HASURL carries the picture URL in obj, and ERROR may carry a text
	 * to toast.
	 */
	private static final int HASURL = 1;
	private static final int ERROR = 2;
	private boolean isGoToUserInfo;
	/**
	 * Read in initIntent and passed on to PhoneLoginCommitActivity; phoneNum is also sent with the
	 * typed code.
	 */
	boolean upDatePhone;
	String phoneNum;

	@Override
	protected String getPageName() {
		return null;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The views must exist before initAuthPic, because its messages reach handleMessage, which
		// uses auth_pic and progressBar.
		initIntent();
		initUi();
		initAuthPic();

	}
	
	private void initIntent() {
		Intent intent = getIntent();
		// A missing extra leaves phoneNum null; a missing UpDatePhone defaults to false.
		phoneNum = intent.getStringExtra("phoneNum");
		upDatePhone = intent.getBooleanExtra("UpDatePhone", false);

	}

	/**
	 * Each call builds a new task with no dialog, so the progress bar is the only loading sign. It
	 * is called from onCreate, from a tap on the picture and after a rejected code.
	 */
	private void initAuthPic() {
		GetAuthPicTask authPicTask = new GetAuthPicTask(this);
		authPicTask.setShowDialog(false);
		authPicTask.addOnTaskLoadingListener(new InnmallTask.OnTaskLoadingListener<AuthPicUrl>() {

			@Override
			public void onTaskLoading(AuthPicUrl authPic, InnmallTask task, Exception exception) {
				// A stat of 1 with a missing or empty codeUrl posts ERROR with no obj, so only the
				// progress bar is hidden and no toast appears.
				if (null != authPic && authPic.getStat() == 1) {

					if (null != authPic.result && !TextUtils.isEmpty(authPic.result.codeUrl)) {
						Message msg = Message.obtain(handler, HASURL, authPic.result.codeUrl);
						msg.sendToTarget();
					} else {
						handler.sendEmptyMessage(ERROR);
					}

				} else {
					// ERROR is posted when the result is missing or its stat is not 1, carrying
					// the exception message when an exception is present.
					Message msg = Message.obtain(handler, ERROR, null != exception ? exception.getMessage() : null);
					msg.sendToTarget();

				}
			}
		});
		TaskManager.getInstance().executeTask(authPicTask);
	}

	private void initUi() {
		
		setContentView(R.layout.activity_auth_pic);
		
		authpic_title = (TitleBar) findViewById(R.id.authpic_title);
		picEdit = (InnEditText) findViewById(R.id.code_et);
		auth_pic = (RemoteImageView) findViewById(R.id.auth_pic);
		commit = (Button) findViewById(R.id.commit);
		// The enabled style is set first and is replaced by the notext style just below while the
		// field is empty.
		commit.setBackgroundDrawable(ThemeUtility.getDrawable(getSelfContext(),
				"inn_union_round_btn_fillstyle_selector", R.drawable.inn_union_round_btn_fillstyle_selector));
		progressBar = (ProgressBar) findViewById(R.id.auth_progress);
		authpic_title.setTitle("输入验证码");
		authpic_title.setBgAlpha(0);
		authpic_title.leftReturnButton(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mFinish();
			}
		});

		// The field is empty at creation, so commit starts disabled and MyTextChangeListener
		// enables it later.
		if (TextUtils.isEmpty(picEdit.getText())) {
			commit.setEnabled(false);
			commit.setBackgroundDrawable(ThemeUtility.getDrawable(getSelfContext(),
					"inn_union_round_btn_fillstyle_notext_selector", R.drawable.inn_union_round_btn_fillstyle_notext_selector));
		}
		picEdit.addTextChangedListener(new MyTextChangeListener());
		commit.setOnClickListener(this);
		auth_pic.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				initAuthPic();
				// A HASURL or ERROR message hides this bar again.
				progressBar.setVisibility(View.VISIBLE);
				
			}
		});

	}

	/**
	 * Switches the commit button's enabled state, background and text color on every edit.
	 * Example: "a1b2" has four characters and enables the button, and typing a fifth character
	 * disables it again. Trimming only removes outer spaces, so " ab1 " counts as 3.
	 */
	private class MyTextChangeListener implements TextWatcher {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// the commit button is only enabled for a 4-character code
			if (s.toString().trim().length() == 4) {
				commit.setEnabled(true);
				commit.setBackgroundDrawable(ThemeUtility.getDrawable(getSelfContext(),
						"inn_union_round_btn_fillstyle_selector", R.drawable.inn_union_round_btn_fillstyle_selector));
				commit.setTextColor(Color.WHITE);
			} else {
				commit.setEnabled(false);
				commit.setBackgroundDrawable(ThemeUtility.getDrawable(getSelfContext(),
						"inn_union_round_btn_fillstyle_notext_selector", R.drawable.inn_union_round_btn_fillstyle_notext_selector));
				commit.setTextColor(getResources().getColor(R.color.white_eight));
			}

		}

		@Override
		public void afterTextChanged(Editable s) {
			

		}

	}

	/**
	 * The no-argument Handler is bound to the looper of the thread that builds the activity, and
	 * handleMessage changes the views there.
	 */
	Handler handler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case HASURL:
				Debug.log("SystemDis", "Height:" + getWindowManager().getDefaultDisplay().getHeight() + "Width" + getWindowManager().getDefaultDisplay().getWidth());
				auth_pic.setImageUrl(msg.obj.toString(), false);
				progressBar.setVisibility(View.GONE);
				break;
			case ERROR:
				progressBar.setVisibility(View.GONE);
				// An ERROR with no text only hides the bar.
				if (msg.obj != null) {
					MyToast.makeText(AuthPic.this, msg.obj.toString(), MyToast.LENGTH_SHORT).show();
				}
				break;

			}
		};

	};


	/**
	 * Only the commit button uses this listener, so v is not checked. The button is enabled only
	 * when the trimmed code has four characters.
	 */
	public void onClick(View v) {
		
		PhoneVerifytask task = new PhoneVerifytask(getSelfContext(), "正在请求发送验证码", phoneNum, picEdit.getText().toString()
				.trim());
		task.setDialogCancelable(false);
		task.addOnTaskFinishedListener(new InnmallTask.OnTaskFinishedListener<VarifyPhone>() {

			@Override
			public void onTaskFinish(VarifyPhone varifyPhone, InnmallTask task, Exception exception) {
				// A null result goes to ExceptionHandler with unknow_exception as the fallback
				// text, and a stat other than 1 shows the server message.
				if (varifyPhone != null) {
					if (varifyPhone.getStat() == 1) {
						// A validateCode of "1" is taken as a rejected picture code: the message
						// is shown and a new picture is requested. Only the other branch calls
						// finish().
						if (varifyPhone.validateCode != null && "1".equals(varifyPhone.validateCode)) {
							Message msg = Message.obtain(handler, ERROR, varifyPhone.getMsg());
							msg.sendToTarget();
							initAuthPic();
						} else {
							Intent intent = new Intent(AuthPic.this, PhoneLoginCommitActivity.class);
							Bundle bundle = new Bundle();
							bundle.putString("phone", phoneNum);
							// AuthPicRight is always true here and marks that the picture code was
							// accepted.
							bundle.putBoolean("AuthPicRight", true);
							bundle.putBoolean("UpDatePhone", upDatePhone);
							intent.putExtras(bundle);
							startActivity(intent);

							// finish() is used instead of mFinish(), so showActivity supplies the
							// transition animation.
							finish();
							ActivityAnimate.showActivity(AuthPic.this);
						}
					} else {
						MyToast.showLoadFailText(getSelfContext(), varifyPhone.getMsg());
					}
				} else {
					ExceptionHandler.MyToastException(getSelfContext(), exception, R.string.unknow_exception);
				}
			}
		});
		TaskManager.getInstance().executeTask(task);

	}
	
	/**
	 * The back button uses this to add the exit animation after the base finish.
	 */
	@Override
	protected void mFinish() {
		super.mFinish();
		ActivityAnimate.finishActivity(AuthPic.this);
		
	}
	

}
