/*
 * A list row that inflates a layout holding a text label, a divider line and a warning dot. It
 * offers setters for the label's text, colour and size, and for showing or hiding the line and the
 * dot.
 */
package com.selvavik.hotel.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selvavik.hotel.view.R;

public class MoreTextItem extends RelativeLayout{
	TextView textView;
	View line;
	ImageView warnpoint;

	public MoreTextItem(Context context) {
		super(context);
		// The fields are bound only in initView, which every constructor calls; every method
		// below depends on them.
		initView(context);
	}

	public MoreTextItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public MoreTextItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	/**
	 * With this as parent, inflate returns this view itself, so the lookups search its newly added
	 * children.
	 */
	private void initView(Context context) {
		View view = LayoutInflater.from(context).inflate(R.layout.moretextitem, this);
		textView = (TextView) view.findViewById(R.id.text);
		line = view.findViewById(R.id.line);
		warnpoint = (ImageView) view.findViewById(R.id.warnpoint);
	}
	
	public void setTxt(CharSequence text){
		textView.setText(text);
	}
	
	public TextView getTextView() {
		return textView;
	}
	
	public void setTxtColor(int color) {
		textView.setTextColor(color);
	}
	
	/**
	 * size is read as scaled pixels, so it follows the user's font scale setting.
	 */
	public void setTxtSize(float size) {
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
	}
	
	/**
	 * Hiding uses GONE rather than INVISIBLE, so the line, like the warning dot below, takes no
	 * layout space while hidden.
	 */
	public void isShowLine(boolean b) {
		if (b) {
			line.setVisibility(View.VISIBLE);
		}else {
			line.setVisibility(View.GONE);
		}
	}
	public ImageView getWarnpoint() {
		return warnpoint;
	}
	
	public void isShowWarnPoint(boolean b) {
		if (b) {
			warnpoint.setVisibility(View.VISIBLE);
		}else {
			warnpoint.setVisibility(View.GONE);
		}
	}
}
