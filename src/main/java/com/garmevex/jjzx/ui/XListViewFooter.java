package com.garmevex.jjzx.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * The "load more" row under a ScrollListView. It shows a hint for its state (normal, ready to
 * load on release, loading with a spinner). Its bottom margin grows while the list is pulled up
 * past its end, and hide() folds it away while loading more is off.
 */
public class XListViewFooter extends LinearLayout {
	public static final int STATE_NORMAL = 0;
	public static final int STATE_READY = 1;
	public static final int STATE_LOADING = 2;

	private static final int CONTENT_HEIGHT_DP = 50;

	private final LinearLayout content;
	private final ProgressBar progressBar;
	private final TextView hintView;

	public XListViewFooter(Context context) {
		super(context);
		float density = context.getResources().getDisplayMetrics().density;

		content = new LinearLayout(context);
		content.setGravity(Gravity.CENTER);
		progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		progressBar.setVisibility(View.GONE);
		hintView = new TextView(context);
		hintView.setPadding((int) (8 * density), 0, 0, 0);
		content.addView(progressBar);
		content.addView(hintView);
		addView(content, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
				(int) (CONTENT_HEIGHT_DP * density)));
		setState(STATE_NORMAL);
	}

	public void setState(int state) {
		progressBar.setVisibility(state == STATE_LOADING ? View.VISIBLE : View.GONE);
		switch (state) {
		case STATE_READY:
			hintView.setText("松开载入更多");
			break;
		case STATE_LOADING:
			hintView.setText("正在加载...");
			break;
		default:
			hintView.setText("查看更多");
			break;
		}
	}

	public void setBottomMargin(int height) {
		LayoutParams lp = (LayoutParams) content.getLayoutParams();
		lp.bottomMargin = Math.max(0, height);
		content.setLayoutParams(lp);
	}

	public int getBottomMargin() {
		return ((LayoutParams) content.getLayoutParams()).bottomMargin;
	}

	/**
	 * Folds the row to no height.
	 */
	public void hide() {
		LayoutParams lp = (LayoutParams) content.getLayoutParams();
		lp.height = 0;
		content.setLayoutParams(lp);
	}

	public void show() {
		LayoutParams lp = (LayoutParams) content.getLayoutParams();
		lp.height = (int) (CONTENT_HEIGHT_DP * getResources().getDisplayMetrics().density);
		content.setLayoutParams(lp);
	}
}
