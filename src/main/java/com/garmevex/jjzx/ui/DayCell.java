/*
 * Draws one fixed-size, focusable calendar day cell and reports taps on it to a listener. setData
 * stores the date, the today flag, whether the day falls in the displayed month, the cell type and
 * whether the day is active. onDraw paints the background from the type (check-in, check-out,
 * checked span or plain) and then centres the day number. For today, check-in and check-out it
 * adds a small label under the number. Touch UP and the D-pad centre or Enter keys both go through
 * doItemClick.
 */
package com.garmevex.jjzx.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.LinearLayout;

import com.garmevex.jjzx.config.Constant;

import java.util.Calendar;

public class DayCell extends View {

	public interface OnItemClick {
		void OnClick(DayCell item);
	}

	public static String TAG = "DayCell";
	public static int ANIM_ALPHA_DURATION = 100;

	/**
	 * These values are the iType codes that the draw switches test as literals 0 to 3. Any other
	 * value, such as the initial -1, is drawn as a plain day.
	 */
	public final static int CHECK_IN_TYPE = 1;
	public final static int CHECK_OUT_TYPE = 2;
	public final static int TODAY_TYPE = 0;
	public final static int CHECKED = 3;

	private int iDateYear = 0;
	private int iDateMonth = 0;
	private int iDateDay = 0;
	private OnItemClick itemClick = null;
	private Paint pt = new Paint();
	private RectF rect = new RectF();
	private String sDate = "";
	private boolean bIsActiveMonth = false;
	private boolean bToday = false;
	private boolean bTouchedDown = false;
	/**
	 * Alpha set on the paint for days outside the active month or inactive days.
	 */
	private static final int iAlphaInactiveMonth = 136;

	private static final int iMargin = 1;
	private boolean bIsActiveDay = false;
	private int iType = -1;
	private static final float fTextSize = Constant.Day_Text_Font_Size;
	private static final float descTextSize = Constant.Day_Desc_Font_Size;
	private static final float topMargin = Constant.Top_Margin;

	public int getiDateMonth() {
		return iDateMonth;
	}

	public void setiDateMonth(int iDateMonth) {
		this.iDateMonth = iDateMonth;
	}

	/**
	 * iActiveMonth is compared with iMonth to decide whether the number is drawn greyed. Both must
	 * use the same month numbering.
	 */
	public void setData(int iYear, int iMonth, int iDay, boolean bToday,
			int iActiveMonth, int iType, boolean bIsActiveDay) {
		iDateYear = iYear;
		iDateMonth = iMonth;
		iDateDay = iDay;
		this.iType = iType;
		sDate = Integer.toString(iDateDay);
		bIsActiveMonth = (iDateMonth == iActiveMonth);
		// 今天
		this.bToday = bToday;
		this.bIsActiveDay = bIsActiveDay;
	}

	public void setItemClick(OnItemClick itemClick) {
		this.itemClick = itemClick;
	}

	/**
	 * Full line height of the current text size, measured from the ascent to the descent.
	 */
	private int getTextHeight() {
		return (int) (-this.pt.ascent() + this.pt.descent());
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bResult = super.onKeyDown(keyCode, event);
		// D-pad select and Enter act like a tap.
		if ((keyCode == KeyEvent.KEYCODE_DPAD_CENTER) || (keyCode == KeyEvent.KEYCODE_ENTER)) {
			doItemClick();
		}
		return bResult;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean bResult = super.onKeyUp(keyCode, event);
		return bResult;
	}

	public void doItemClick() {
		if (this.itemClick != null) {
			this.itemClick.OnClick(this);
		}
	}

	/**
	 * Redraws the cell so that a focus change is shown on screen.
	 */
	protected void onFocusChanged(boolean gainFocus, int direction,
			Rect previouslyFocusedRect) {
		super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
		invalidate();
	}

	/**
	 * Calendar field 1 is YEAR, 2 is MONTH and 5 is DAY_OF_MONTH. clear() first leaves the time
	 * fields at zero, so two cells for the same day give equal Calendars.
	 */
	public Calendar getDate() {
		Calendar calDate = Calendar.getInstance();
		calDate.clear();
		calDate.set(1, this.iDateYear);
		calDate.set(2, this.iDateMonth);
		calDate.set(5, this.iDateDay);
		return calDate;
	}

	/**
	 * The rectangle is inset by 1 pixel on every side, so neighbouring cells show a 2-pixel gap.
	 */
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		this.rect.set(0.0F, 0.0F, getWidth(), getHeight());
		this.rect.inset(iMargin, iMargin);
		drawDayView(canvas);
		drawDayNumber(canvas);
	}

	/**
	 * Check-in and check-out share the selected background, and days between them use the lighter
	 * checked colour. Every other type falls back to the today or white background.
	 */
	private void drawDayView(Canvas canvas) {
		switch (iType) {
		case 1:
			pt.setColor(DayStyle.iColorBkgSelected);
			break;
		case 2:
			pt.setColor(DayStyle.iColorBkgSelected);
			break;
		case 3:
			pt.setColor(DayStyle.iColorBkgCheckedSelected);
			break;
		default:
			pt.setColor(DayStyle.getColorBkg(this.bToday));
			break;
		}

		canvas.drawRect(rect, pt);
	}

	public void drawDayNumber(Canvas canvas) {
		pt.setTypeface(null);
		pt.setAntiAlias(true);
		pt.setShader(null);
		pt.setFakeBoldText(true);
		pt.setTextSize(fTextSize);
		pt.setUnderlineText(false);
		// Starting at the right edge and then subtracting half the spare width centres the number.
		// For a 58-pixel-wide rect from 1 to 59 and text 20 pixels wide, X = 59 − 20 − (29 − 10) =
		// 20, and that text spans 20 to 40 around the centre at 30.
		int iTextPosX = (int) rect.right - (int) pt.measureText(sDate);
		int iTextPosY = (int) rect.bottom + (int) -pt.ascent()
				- getTextHeight();
		iTextPosX -= ((int) rect.width() >> 1) - ((int) pt.measureText(sDate) >> 1);

		// The vertical move works the same way and places the baseline so the text block sits in
		// the middle of the rect.
		iTextPosY -= ((int) rect.height() >> 1) - (getTextHeight() >> 1);
		pt.setColor(DayStyle.getColorText());
		// Out-of-month days and inactive days are drawn in grey. For types 0 to 3 the switch below
		// overrides the colour with the selected text colour.
		if (!(this.bIsActiveMonth)) {
			pt.setAlpha(iAlphaInactiveMonth);
			pt.setColor(0xffc0c0c0);
		}

		if (!(this.bIsActiveDay)) {
			pt.setAlpha(iAlphaInactiveMonth);
			pt.setColor(0xffc0c0c0);
		}

		switch (iType) {
		case 0:
			pt.setColor(DayStyle.iColorTextSelected);
			canvas.drawText(sDate, iTextPosX, iTextPosY + 1, pt);
			Paint todayPaint = new Paint();
			todayPaint.setTextSize(descTextSize);
			todayPaint.setColor(DayStyle.iColorTextSelected);
			todayPaint.setAntiAlias(true);
			todayPaint.setShader(null);
			// The label is wider than a one-digit number, so it is moved further left (10 pixels
			// instead of 3) to stay roughly under the digit. It is drawn topMargin below the
			// number's baseline.
			if (sDate.length() == 1)
				canvas.drawText("今天", iTextPosX - 10, iTextPosY + 1 + topMargin,
						todayPaint);
			else
				canvas.drawText("今天", iTextPosX - 3, iTextPosY + 1 + topMargin,
						todayPaint);
			break;
		case 1:
			pt.setColor(DayStyle.iColorTextSelected);
			canvas.drawText(sDate, iTextPosX, iTextPosY + 1, pt);
			Paint checkInPaint = new Paint();
			checkInPaint.setTextSize(descTextSize);
			checkInPaint.setColor(DayStyle.iColorTextSelected);
			checkInPaint.setAntiAlias(true);
			checkInPaint.setShader(null);
			if (sDate.length() == 1)
				canvas.drawText("入住", iTextPosX - 10, iTextPosY + 1
						+ topMargin, checkInPaint);
			else
				canvas.drawText("入住", iTextPosX - 3, iTextPosY + 1 + topMargin,
						checkInPaint);
			break;
		case 2:
			pt.setColor(DayStyle.iColorTextSelected);
			canvas.drawText(sDate, iTextPosX, iTextPosY + 1, pt);
			Paint checkOutPaint = new Paint();
			checkOutPaint.setTextSize(descTextSize);
			checkOutPaint.setColor(DayStyle.iColorTextSelected);
			checkOutPaint.setAntiAlias(true);
			checkOutPaint.setShader(null);
			if (sDate.length() == 1)
				canvas.drawText("离店", iTextPosX - 10, iTextPosY + 1
						+ topMargin, checkOutPaint);
			else
				canvas.drawText("离店", iTextPosX - 3, iTextPosY + 1 + topMargin,
						checkOutPaint);
			break;
		case 3:
			pt.setColor(DayStyle.iColorTextSelected);
			canvas.drawText(sDate, iTextPosX, iTextPosY + 1, pt);
			break;
		default:
			canvas.drawText(sDate, iTextPosX, iTextPosY + 1, pt);
			break;
		}
	}

	public boolean onTouchEvent(MotionEvent event) {
		boolean bHandled = false;
		// Handling DOWN keeps later events coming, and only UP fires the click.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			bHandled = true;
			this.bTouchedDown = true;
			invalidate();
			startAlphaAnimIn(this);
		}

		// A cancelled gesture clears the pressed state without firing a click.
		if (event.getAction() == MotionEvent.ACTION_CANCEL) {
			bHandled = true;
			this.bTouchedDown = false;
			invalidate();
		}

		if (event.getAction() == MotionEvent.ACTION_UP) {
			bHandled = true;
			this.bTouchedDown = false;
			invalidate();
			doItemClick();
		}

		return bHandled;
	}

	/**
	 * Fades the view from half to full opacity over ANIM_ALPHA_DURATION milliseconds as press
	 * feedback.
	 */
	public static void startAlphaAnimIn(View view) {
		AlphaAnimation anim = new AlphaAnimation(0.5F, 1.0F);
		anim.setDuration(ANIM_ALPHA_DURATION);
		anim.startNow();
		view.startAnimation(anim);
	}

	/**
	 * The cell must be focusable, or the key handling above would never receive D-pad events. The
	 * width and height are fixed in LinearLayout parameters, so the parent must be a LinearLayout.
	 */
	public DayCell(Context context, int iWidth, int iHeight) {
		super(context);
		setFocusable(true);
		setLayoutParams(new LinearLayout.LayoutParams(iWidth, iHeight));
	}
}
