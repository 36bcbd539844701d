/*
 * Text appearance span that raises the spanned text during measurement: ascent is negative, so
 * adding half of it moves the baseline up by half the ascent.
 */
package com.selvavik.hotel.widget;

import android.content.Context;
import android.text.TextPaint;
import android.text.style.TextAppearanceSpan;

public class InnTextAppearanceSpan extends TextAppearanceSpan {

	public InnTextAppearanceSpan(Context context, int appearance) {
		super(context, appearance);
	}
	
	
	@Override
	public void updateDrawState(TextPaint ds) {
		super.updateDrawState(ds);
	}
	
	@Override
	public void updateMeasureState(TextPaint ds) {
		ds.baselineShift += ( ds.ascent()*0.5);
		super.updateMeasureState(ds);
	}

}
