/*
 * Dialog that shows the add-coupon layout and exposes its two buttons and its code entry field as
 * public fields, so the caller can attach click listeners and read the typed code.
 */
package com.garmevex.jjzx.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;

import com.garmevex.jjzx.activity.R;
import com.garmevex.jjzx.ui.GoodDialog;

public class CouponAddDialog extends GoodDialog {

	Context context;
	public Button cancelButton;
	public Button confirmButton;
	public EditText couponTextView;
	
	public CouponAddDialog(Context context) {
		super(context);
		this.context = context;
	}

	public CouponAddDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}

	public CouponAddDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.dialog_add_coupon);
		// These fields stay null until onCreate runs, which a Dialog does on its first show or
		// create call, so callers must set listeners only after that.
		cancelButton = (Button)findViewById(R.id.btn_cancel);
		confirmButton = (Button)findViewById(R.id.btn_confirm);
		couponTextView = (EditText)findViewById(R.id.coupon_code);
		
	}
}
