/*
 * Stand-in for the SAF framework (cn.salesuite.saf, "Simple Android Framework"), which no
 * registry serves: a small working replacement of the members the legacy program calls.
 */
package cn.salesuite.saf.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/** An AlertDialog whose buttons are set in a chain. */
public class LightDialog extends AlertDialog {

	protected LightDialog(Context context) {
		super(context);
	}

	public static LightDialog create(Context context) {
		return new LightDialog(context);
	}

	public static LightDialog create(Context context, String title, String message) {
		LightDialog dialog = new LightDialog(context);
		dialog.setTitle(title);
		dialog.setMessage(message);
		return dialog;
	}

	public LightDialog setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
		setButton(BUTTON_POSITIVE, text, listener);
		return this;
	}

	public LightDialog setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
		setButton(BUTTON_NEGATIVE, text, listener);
		return this;
	}
}
