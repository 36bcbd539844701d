/*
 * A custom title bar that inflates a layout with left button, centred title, right image, right
 * text and warning areas, and adds it as its first child. Callers configure it fluently: a
 * selector such as title(), rightImg(), rightTv() or leftButton() shows an area and stores its
 * inner view in currentView. Later text, textColor, image, background, click and visibile calls
 * then act on that view or its container. A selector must come before those setters, or they act
 * on the previous target or do nothing while currentView is null. Background setters work on the
 * inflated root, not on the TitleBar.
 */
package com.selvavik.hotel.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selvavik.hotel.theme.reflect.ThemeUtility;
import com.selvavik.hotel.utility.FocusChangedUtils;
import com.selvavik.hotel.utility.ViewUtility;
import com.selvavik.hotel.view.R;

public class TitleBar extends RelativeLayout implements View.OnClickListener {
	private TextView titleTv, rightTv, warnTip;
	private ImageView leftImg, rightImg;
	/**
	 * currentView is the target of the fluent setters; rightTextView is the container around
	 * rightTv.
	 */
	private View currentView, rightTextView;
	private View leftView, rightView, center_view,titlebarcontent;
	private ImageView arrow,warnImg;
	/**
	 * Only reset to false in setTitle.
	 */
	boolean setTitleStyled = false;
	/**
	 * Only stored here; no drawing or click code shown reads it.
	 */
	boolean showTitleArrow;

	public TitleBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public TitleBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public TitleBar(Context context) {
		super(context);
		init(context);
	}

	private void init(Context context) {
		// The layout is inflated without attaching so its root can be kept as titlebarcontent and
		// then added explicitly below.
		ViewGroup titlebar = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.titlebar_view, this, false);
		
		// The themed drawable is looked up by name with the bundled drawable as fallback. When it
		// is null, the layout's own background stays.
		Drawable titlebarBg = ThemeUtility.getDrawable(context, "inn_union_titlebar_shape_bg", R.drawable.inn_union_titlebar_shape_bg);
		if(titlebarBg != null){			
			titlebar.setBackgroundDrawable(titlebarBg);
		}

		leftView = titlebar.findViewById(R.id.leftView);
		leftImg = (ImageView) titlebar.findViewById(R.id.left_img);
		rightView = titlebar.findViewById(R.id.rightView);
		rightImg = (ImageView) titlebar.findViewById(R.id.right_img);
		center_view = titlebar.findViewById(R.id.center_view);
		titleTv = (TextView) titlebar.findViewById(R.id.center_tv);
		rightTextView = titlebar.findViewById(R.id.rightTextView);
		rightTv = (TextView) titlebar.findViewById(R.id.right_tv);
		warnTip = (TextView) titlebar.findViewById(R.id.warnTip);
		warnImg = (ImageView) titlebar.findViewById(R.id.warnImg);
		arrow = (ImageView) titlebar.findViewById(R.id.arrow);
		titlebarcontent = titlebar;
		
		addView(titlebar);

	}

	/**
	 * The view is added as a direct child of this RelativeLayout, after the inflated bar, and
	 * centred in the whole bar.
	 */
	public TitleBar addCenterView(View view) {
		LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

		view.setLayoutParams(lp);
		addView(view);

		return this;
	}

	public TitleBar addRightView(int layoutId) {
		// Inflating against this parent without attaching gives the root RelativeLayout params,
		// which addRightView(View) then replaces.
		View rightView = LayoutInflater.from(getContext()).inflate(layoutId, this, false);
		return addRightView(rightView);

	}

	public TitleBar addRightView(View view) {
		LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		lp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		// The view is pinned to the right edge and centred vertically, with a 7 dip gap from the
		// edge.
		lp.rightMargin = ViewUtility.dip2pixel(getContext(), 7);
		view.setLayoutParams(lp);

		addView(view);
		return this;
	}

	public void setView(View view) {
		// This also removes the inflated bar, yet the fields still point to its views, so later
		// selector calls change views that are no longer shown.
		removeAllViews();
		addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

	}

	public TitleBar title() {
		// Shows the centre area and targets the title TextView, so text() after it goes through
		// setTitle.
		center_view.setVisibility(View.VISIBLE);
		currentView = titleTv;
		return this;
	}

	public TitleBar setArrowState( int visbility) {
		// The value goes straight to setVisibility, so View.VISIBLE, INVISIBLE or GONE are
		// expected.
		arrow.setVisibility(visbility);
		return this;
	}

	public TitleBar setArrowOrientation(int orientation) {

		// 1 shows the up arrow and 2 the down arrow; any other value leaves the image unchanged.
		switch (orientation) {
			case 1:
				arrow.setImageResource(R.drawable.arrow_up);
				break;
			case 2:
				arrow.setImageResource(R.drawable.arrow_down);
				break;
		}

		return this;

	}

	public TitleBar leftButtonImg(int resId) {
		leftImg.setImageResource(resId);
		return this;
	}

	public TitleBar textColor(int color) {
		// Only acts when the target is a TextView, so after rightImg() or leftButton() it does
		// nothing.
		if (currentView instanceof TextView) {
			((TextView) currentView).setTextColor(color);
		}

		return this;
	}
	public TitleBar textAppearance(int res)
	{
		if (currentView instanceof TextView) {
			((TextView) currentView).setTextAppearance(getContext(),res);
		}
		return this;
	}
	public TitleBar rightImg() {
		// The container is made visible and its touch area widened by 50 on each side, while the
		// ImageView inside becomes the target.
		rightView.setVisibility(VISIBLE);
		FocusChangedUtils.expandTouchArea(rightView, 50, 50, 50, 50);
		currentView = rightImg;

		return this;
	}

	public TitleBar rightTv() {
		// Same pattern as rightImg: the container is shown and widened, and the inner TextView
		// becomes the target.
		rightTextView.setVisibility(View.VISIBLE);
		FocusChangedUtils.expandTouchArea(rightTextView, 50, 50, 50, 50);
		currentView = rightTv;
		return this;
	}

	public TitleBar visibile(int visibile) {
		// Applies to the target itself, not its container, so after rightImg() the rightView area
		// stays visible.
		if(currentView != null)
			currentView.setVisibility(visibile);
		return this;
	}


	public TitleBar setRightViewVisibility(int visibility) {
			rightView.setVisibility(visibility);
		return this;
	}
	
	public TitleBar leftReturnButton(OnClickListener listener) {
		return leftReturnButton(listener, "返回");
	}

	/**
	 * The listener goes on the whole left container, and the touch area is widened 30 left, 20
	 * top, 50 right and 20 bottom. The argument order follows leftButonTouchArea.
	 */
	public TitleBar leftReturnButton(OnClickListener listener, String text) {
		leftView.setVisibility(View.VISIBLE);
		leftView.setOnClickListener(listener);
		leftImg.setImageResource(R.drawable.titlebar_return_img);
		FocusChangedUtils.expandTouchArea(leftView, 30, 20, 50, 20);
		currentView = leftImg;
		return this;
	}

	public TitleBar leftButton() {
		return leftButton(0, 0);
	}

	public TitleBar leftButton(int width, int height) {
		// Shows the left container with 50 extra touch area on each side and targets the left
		// image.
		leftView.setVisibility(VISIBLE);
		FocusChangedUtils.expandTouchArea(leftView, 50, 50, 50, 50);
		currentView = leftImg;
		return this;
	}
	
	public TitleBar leftButonTouchArea(int left,int top,int right,int bottom)
	{
		FocusChangedUtils.expandTouchArea(leftView, left, top, right, bottom);
		return this;
	}

	public TitleBar text(String text) {
		if (currentView instanceof TextView) {
			((TextView) currentView).setText(text);
		}
		// For the title this goes on to setTitle, which sets the same text again and applies its
		// length rule to the right view.
		if (currentView == titleTv) {
			this.setTitle(text);
		}
		return this;
	}

	public TitleBar background(int resId) {
		// For image and right-text targets the background goes on the enclosing container, so it
		// covers the whole tap area; any other target gets it directly.
		if (currentView == leftImg) {
			leftView.setBackgroundResource(resId);
		} else if (currentView == rightImg) {
			rightView.setBackgroundResource(resId);
		} else if (currentView == rightTv) {
			rightTextView.setBackgroundResource(resId);
		} else {
			if (currentView != null) {
				currentView.setBackgroundResource(resId);
			}
		}
		return this;
	}

	public TitleBar image(int drawableResId) {
		if (currentView instanceof ImageView) {
			((ImageView) currentView).setImageResource(drawableResId);
		}

		return this;
	}

	public TitleBar click(OnClickListener listener) {
		// Image targets get the listener on their container. rightTv is not handled like this, so
		// its listener goes on the TextView itself, not on rightTextView.
		if (currentView == leftImg) {
			leftView.setOnClickListener(listener);
		} else if (currentView == rightImg) {
			rightView.setOnClickListener(listener);
		} else {
			if (currentView != null) {
				currentView.setOnClickListener(listener);
			}
		}

		return this;
	}

	private TitleBar margin(float left, float top, float right, float bottom) {
		if (currentView != null) {
			margin(currentView, left, top, right, bottom);
		}
		return this;
	}

	private void margin(View view, float left, float top, float right, float bottom) {
		if (view != null) {
			ViewGroup.LayoutParams lp = view.getLayoutParams();
			Context context = getContext();

			// Values are dip, converted to pixels. Nothing happens unless the target already has
			// RelativeLayout params.
			if (lp instanceof RelativeLayout.LayoutParams) {
				int left_i = ViewUtility.dip2pixel(context, left);
				int top_i = ViewUtility.dip2pixel(context, top);
				int right_i = ViewUtility.dip2pixel(context, right);
				int bottom_i = ViewUtility.dip2pixel(context, bottom);

				((RelativeLayout.LayoutParams) lp).leftMargin = left_i;
				((RelativeLayout.LayoutParams) lp).topMargin = top_i;
				((RelativeLayout.LayoutParams) lp).rightMargin = right_i;
				((RelativeLayout.LayoutParams) lp).bottomMargin = bottom_i;
				view.setLayoutParams(lp);

			}
		}
	}

	private TitleBar padding(float left, float top, float right, float bottom) {

		if (currentView != null) {
			padding(currentView, left, top, right, bottom);
		}
		return this;
	}

	/**
	 * Values are dip, converted to pixels, and replace all four paddings.
	 */
	private void padding(View view, float left, float top, float right, float bottom) {
		if (view != null) {
			Context context = getContext();

			int left_i = ViewUtility.dip2pixel(context, left);
			int top_i = ViewUtility.dip2pixel(context, top);
			int right_i = ViewUtility.dip2pixel(context, right);
			int bottom_i = ViewUtility.dip2pixel(context, bottom);

			view.setPadding(left_i, top_i, right_i, bottom_i);

		}

	}

	public void setTitle(CharSequence text, boolean needDisRightView) {
		if (text == null) {
			text = "";
		}
		setTitleStyled = false;
		// Over 15 characters, with needDisRightView set, a right view that is not visible becomes
		// GONE to free width. At 15 or fewer, a right view that is not visible becomes INVISIBLE
		// and keeps its space. A visible right view is never changed. Example: a 20-character
		// title with a hidden right view collapses it, and a 10-character title restores its
		// space.
		if (text.length() > 15){
			if( needDisRightView && (rightView != null && rightView.getVisibility() != View.VISIBLE)){
				setRightViewVisibility(View.GONE);
			}
		}else {
			if (rightView != null && rightView.getVisibility() != View.VISIBLE){
				setRightViewVisibility(View.INVISIBLE);
			}
		}
		titleTv.setText(text);
		titleTv.requestLayout();
	}

	public void setTitle(CharSequence text) {
		setTitle(text, true);
	}

	public void leftWarn(String text) {
		// Null or empty text hides the warning.
		if (!TextUtils.isEmpty(text)) {
			warnTip.setVisibility(View.VISIBLE);
			warnTip.setText(text);
		} else {
			warnTip.setVisibility(View.GONE);

		}
	}

	public View getCurrentView() {
		return currentView;
	}
	
	public void setShowTitleArrow(boolean b) {
		showTitleArrow = b;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// A tap on the title opens a full-width popup under the whole bar that repeats the
			// title text, with 10 dip horizontal and 6 dip vertical padding. Tapping the popup
			// text dismisses it.
			case R.id.center_tv:
		       PopupWindow serviceWindow;
		       TextView tv=new TextView(getContext());
		       tv.setTextSize(16);
		       tv.setTextColor(0xff000000);
		       tv.setBackgroundColor(0xffbec6d3);
			   int pdding=ViewUtility.dip2pixel(this.getContext(), 10);
			   int pdding1=ViewUtility.dip2pixel(this.getContext(), 6);
		       tv.setPadding(pdding, pdding1, pdding, pdding1);
		       tv.setGravity(Gravity.CENTER);
		       tv.setText(titleTv.getText());
		       
		       serviceWindow=new PopupWindow(tv,LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		       serviceWindow.setBackgroundDrawable(getResources().getDrawable(android.R.color.transparent));
		       serviceWindow.setOutsideTouchable(false);
		       serviceWindow.setFocusable(true);
		       tv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				    serviceWindow.dismiss();
				}
			});
		       serviceWindow.update();
		       serviceWindow.showAsDropDown(this,0,0);
				break;
			default:
				break;
		}
	}
	
	public void setBgAlpha(int alpha){
	
		if(titlebarcontent != null){
			// Returns early when the bar has no background, so a bar whose background was cleared
			// stays without one.
			if(titlebarcontent.getBackground() == null){
				return;
			}
			int color = getResources().getColor(R.color.titlebar_mainbg_color);
			// Keeps the RGB of titlebar_mainbg_color and replaces only its alpha, which should be
			// 0 to 255. For example, 128 gives a half-transparent bar. Any drawable background is
			// replaced by this solid colour.
			color = Color.argb(alpha, Color.red(color), Color.green(color) , Color.blue(color));
			titlebarcontent.setBackgroundColor(color);
		}
	}
	
	public void setBg(int resId){
		titlebarcontent.setBackgroundResource(resId);
	}
	
	public void setBgColor(int color){
		titlebarcontent.setBackgroundColor(color);
	}
	
	public void setBgDrawable(Drawable drawable){
		titlebarcontent.setBackgroundDrawable(drawable);
	}
	
	public void setTitleColor(int color){
		titleTv.setTextColor(color);
	}
	
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);

	}
}
