/*
 * A plain Dialog subclass whose three constructors pass the context, the theme or the cancel
 * settings straight to Dialog.
 */
package com.garmevex.jjzx.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

public class GoodDialog extends Dialog {

	/**
	 * 构造器1
	 */
	protected GoodDialog(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}

	/**
	 * 构造器2
	 */
	public GoodDialog(Context context) {
		super(context);
	}

	/**
	 * 构造器3
	 */
	public GoodDialog(Context context, int theme) {
		super(context, theme);
	}
}
