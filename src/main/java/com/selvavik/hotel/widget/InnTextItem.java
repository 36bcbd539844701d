/*
 * A row view that inflates its own layout and offers setters for an icon loaded from a URL, a main
 * text, an optional right-hand text and a badge. The child views live in @ViewInject fields that
 * are handed to InjectHelper right after inflation. The trailing arrow appears only as a side
 * effect of setOnClickListener while the showArrow flag is true, so the flag must be set before
 * the listener for the arrow to show.
 */
package com.selvavik.hotel.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.selvavik.hotel.utility.inject.InjectHelper;
import com.selvavik.hotel.utility.inject.ViewInject;
import com.selvavik.hotel.view.R;

public class InnTextItem extends FrameLayout{
	@ViewInject(id=R.id.icon)
	RemoteImageView icon;
	@ViewInject(id=R.id.text_tv)
	TextView text_tv;
	@ViewInject(id=R.id.righttext_tv)
	TextView righttext_tv;
	@ViewInject(id=R.id.angleTv)
	TextView angleTv;
	@ViewInject(id=R.id.arrow_view)
	View arrow_view;
	
	boolean showArrow = true;
	
	public InnTextItem(Context context) {
		super(context);
		init();
	}

	public InnTextItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public InnTextItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	/**
	 * The layout is attached to this frame before the inject call. No field is assigned anywhere
	 * else in this class, so every setter relies on that call to fill them.
	 */
	private void init() {
		LayoutInflater.from(getContext()).inflate(R.layout.inn_text_item, this, true);
		InjectHelper.inject(this, this, 0);
	}

	public void setIcon(String url) {
		icon.setImageUrl(url);
	}
	
	public void setIconShow(boolean show) {
		if (show) {
			icon.setVisibility(View.VISIBLE);
		} else {
			icon.setVisibility(View.GONE);
		}
	}

	public void setText(String text) {
		text_tv.setText(text);
	}
	
	/**
	 * Only whether text is empty matters here: non-empty shows angleTv, while null or empty hides
	 * it. The text itself is never displayed.
	 */
	public void setNotice(String text) {
		if (!TextUtils.isEmpty(text)) {
			angleTv.setVisibility(View.VISIBLE);

		}else {
			angleTv.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Null or empty text hides the view and leaves its previous text in place.
	 */
	public void setRightText(String text) {
		if (!TextUtils.isEmpty(text)) {
			righttext_tv.setText(text);
			righttext_tv.setVisibility(View.VISIBLE);
		}else {
			righttext_tv.setVisibility(View.GONE);
		}
	}
	
	public void setRightTextColor(int color) {
		righttext_tv.setTextColor(color);
	}
	
	/**
	 * Passing false hides a visible arrow. Passing true only sets the flag and does not show the
	 * arrow until setOnClickListener runs again.
	 */
	public void setShowArrow(boolean show) {
		showArrow = show;
		
		if (show == false && arrow_view.getVisibility() == View.VISIBLE) {
			arrow_view.setVisibility(View.GONE);
		}
	} 
	
	@Override
	public void setOnClickListener(OnClickListener l) {
		super.setOnClickListener(l);
		// Any listener, even null, shows the arrow while the flag is true. With the flag false,
		// the arrow's visibility is left as it was.
		if (showArrow == true) {
			arrow_view.setVisibility(View.VISIBLE);
		}
	}
	
}
