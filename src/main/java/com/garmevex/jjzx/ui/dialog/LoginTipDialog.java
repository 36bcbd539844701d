/*
 * Dialog that shows the login-prompt layout and exposes its two buttons and its message text view
 * as public fields, so the caller can set the message and attach click listeners.
 */
package com.garmevex.jjzx.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import com.garmevex.jjzx.activity.R;
import com.garmevex.jjzx.ui.GoodDialog;

public class LoginTipDialog extends GoodDialog {

	Context context;
	public Button cancelButton;
	public Button confirmButton;
	public TextView textView;
	
	public LoginTipDialog(Context context) {
		super(context);
		this.context = context;
	}

	public LoginTipDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}

	public LoginTipDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.dialog_login_to_order);
		// These fields stay null until onCreate runs on the first show or create call, so callers
		// must set the text and listeners only after that.
		cancelButton = (Button)findViewById(R.id.btn_cancel);
		confirmButton = (Button)findViewById(R.id.btn_confirm);
		textView = (TextView)findViewById(R.id.text);
		
	}
}
