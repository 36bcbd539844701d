/*
 * Login screen that shows the base class's configured form inside hotel_form_view and slides it in
 * and out. onCreate lets the base read the intent, then reads mode and from, inflates the layout,
 * which builds the form, and animates the content in after 100 ms. The back control and mFinish
 * play the reverse slide before closing. launch writes the type, query and form key extras that
 * the base class reads.
 */
package com.selvavik.hotel.webhacker.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.selvavik.hotel.theme.reflect.ThemeUtility;
import com.selvavik.hotel.utility.inject.ViewInject;
import com.selvavik.hotel.view.InnmallApp;
import com.selvavik.hotel.view.R;
import com.selvavik.hotel.widget.InnTextView;
import com.selvavik.hotel.widget.SimpleAnimationListener;

import java.util.HashMap;

public class HotelLoginActivity extends BaseFormActivity implements View.OnClickListener{

	public static final int MODE_ORDER = 0;
	private int mode = MODE_ORDER;
	
	@ViewInject(id = R.id.content_view)
	View content_view;
	
	@ViewInject(id=R.id.backpage)
	View backpage;
	
	int from = 0;
	
	@Override
	protected String getPageName() {
		return null;
	}
	
	@Override
	protected void setFormView() {
		// Called from the base setContentView before initInputForm, which fills this view.
		inputView  = (ViewGroup) findViewById(R.id.inputView);
	}

	@Override
	protected void setSubmitView() {
		submit_btn  = (InnTextView) findViewById(R.id.submit_btn);
		// Uses the themed drawable when available, with the bundled selector as fallback.
		submit_btn.setBackgroundDrawable(ThemeUtility.getDrawable(getSelfContext(), "inn_union_round_btn_fillstyle_selector", R.drawable.inn_union_round_btn_fillstyle_selector));
	}


	@Override
	protected void setFormJsonKey() {
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mode = getIntent().getIntExtra("mode", 0);
		from = getIntent().getIntExtra("from", 0);
		// Runs after the base onCreate so that type and config are already loaded.
		ensureUI();
		// Delayed so the content view is laid out before it becomes visible and slides in.
		InnmallApp.getInstance().postDelay(new Runnable() {
			
			@Override
			public void run() {
				content_view.setVisibility(View.VISIBLE);
				content_view.startAnimation(AnimationUtils.loadAnimation(getSelfContext(), R.anim.activity_top2ori));
			}
		}, 100);
	}

	private void ensureUI() {
		setContentView(R.layout.hotel_form_view);
		backpage.setOnClickListener(this);
	}
	
	@Override
	protected void mFinish() {
		// Base mFinish, which closes the page and sets lock.close, runs only when the slide-out
		// ends.
		Animation animation = AnimationUtils.loadAnimation(this, R.anim.activity_ori2top);
		animation.setAnimationListener(new SimpleAnimationListener(){
			
			@Override
			public void onAnimationEnd(Animation animation) {
				content_view.setVisibility(View.INVISIBLE);
				HotelLoginActivity.super.mFinish();
			}
			
		});
		content_view.startAnimation(animation);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	public static final void launch(Context context, int type , HashMap<String,Object> query,String inputui) {
		Intent intent = new Intent(context, HotelLoginActivity.class);
		intent.putExtra("type", type);
		intent.putExtra("query", query);
		intent.putExtra("inputui", inputui);
		// The window animation is disabled; the content view plays its own slide instead.
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		context.startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backpage:
			mFinish();
			break;

		default:
			break;
		}
	}
}
