package com.garmevex.jjzx.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.widget.LinearLayout;

import com.garmevex.jjzx.config.Constant;

/**
 * The head of one calendar column: the weekday's name centred on the header colour.
 */
public class DayHeader extends View {
	private final Paint pt = new Paint(Paint.ANTI_ALIAS_FLAG);
	private String sWeekDay = "";

	public DayHeader(Context context, int iWidth, int iHeight) {
		super(context);
		setLayoutParams(new LinearLayout.LayoutParams(iWidth, iHeight));
	}

	/**
	 * iWeekDay is a Calendar weekday, 1 (Sunday) to 7 (Saturday).
	 */
	public void setData(int iWeekDay) {
		sWeekDay = DayStyle.getWeekDayName(iWeekDay);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		pt.setColor(DayStyle.getColorFrameHeader());
		canvas.drawRect(0, 0, getWidth(), getHeight(), pt);

		pt.setColor(DayStyle.getColorTextHeader());
		pt.setTextSize(Constant.Day_Header_Font_Size);
		pt.setFakeBoldText(true);
		float x = (getWidth() - pt.measureText(sWeekDay)) / 2;
		// Baseline placed so the text's ascent-to-descent box is centred vertically.
		float y = (getHeight() - pt.ascent() - pt.descent()) / 2;
		canvas.drawText(sWeekDay, x, y, pt);
	}
}
