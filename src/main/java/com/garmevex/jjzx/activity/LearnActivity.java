/*
 * Shows a three-page intro slideshow and moves on to MainActivity once the last image is reached.
 * Pressing back asks whether to quit the app instead of leaving the screen.
 */
package com.garmevex.jjzx.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import cn.salesuite.saf.inject.annotation.InjectView;

import com.garmevex.jjzx.app.BaseActivity;
import com.garmevex.jjzx.ui.ImageIndicatorView;

public class LearnActivity extends BaseActivity {

	@InjectView
	ImageIndicatorView indicateView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_learn);
		initViews();
	}

	private void initViews() {

		// The array fixes the page order; the position check in the listener depends on it having
		// three entries, so index 2 is the last page.
		Integer[] resArray = new Integer[] { R.drawable.learning_1,
				R.drawable.learning_2, R.drawable.learning_3 };
		indicateView.setupLayoutByDrawable(resArray);
		indicateView.setIndicateStyle(1);
		indicateView.show();

		indicateView.setOnItemChangeListener(new ImageIndicatorView.OnItemChangeListener() {

			@Override
			public void onPosition(int position, int total) {

				// Reaching index 2, the last of the three pages, opens the main screen; this
				// listener has no other trigger for leaving.
				if (position == 2) {
					toMain();
				}
			}
		});
	}

	private void toMain() {
		// Starting MainActivity and finishing this screen go through mHandler rather than running
		// inside the indicator's callback.
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				Intent intent = new Intent(LearnActivity.this,
						MainActivity.class);
				startActivity(intent);
				LearnActivity.this.finish();
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed (returns true) and only opens a confirm dialog; any other key returns
		// false without calling the base onKeyDown.
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.exitDialogTitle)
					.setMessage(R.string.exitDialogMsg)
					.setNegativeButton(R.string.exitDialogNotExitTxt,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.cancel();
								}
							})
					.setPositiveButton(R.string.exitDialogExitTxt,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// Exiting finishes this activity and then ends the whole
									// process with System.exit(0).
									dialog.dismiss();
									LearnActivity.this.finish();
									System.exit(0);
								}
							});
			builder.create().show();
			return true;
		}

		return false;
	}

}
