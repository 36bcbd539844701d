/*
 * Draws one month of the booking calendar and turns taps into day clicks. The adapter calls
 * setMonthParams with the month, the shared bookable bounds, today and the selection. That call
 * works out the grid layout (offset, days, rows), which onMeasure uses for the height and onDraw
 * paints cell by cell. When a finger lifts over a bookable day, onTouchEvent reports it to the
 * listener, which changes the shared selection and redraws.
 */
package com.selvavik.hotel.widget.CalendarListView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.selvavik.hotel.utility.ViewUtility;
import com.selvavik.hotel.widget.CalendarListView.SimpleMonthAdapter.CalendarDay;
import com.selvavik.hotel.widget.CalendarListView.SimpleMonthAdapter.SelectedDays;

import java.util.Calendar;

/**
 * Grid of one month: a "yyyy年M月" title, a Sunday-first weekday row and a row per week. Days
 * outside the bookable range are grey and can not be tapped. Check-in and check-out are filled
 * and labelled "入住" and "离店", the nights between are tinted, and today is labelled "今天".
 */
public class SimpleMonthView extends View {
	static final int MAIN_COLOR = 0xff1bb3a6;
	/**
	 * MAIN_COLOR with alpha 0x33 (51 of 255), so the tint between check-in and check-out is a
	 * light shade of the same colour.
	 */
	static final int RANGE_COLOR = 0x331bb3a6;
	static final int TEXT_COLOR = 0xff333333;
	static final int WEEKEND_COLOR = 0xfff2473f;
	static final int DISABLED_COLOR = 0xffcccccc;
	/**
	 * Sunday comes first, so index i matches column i as counted by offset from Calendar.SUNDAY;
	 * columns 0 and 6 are the weekend.
	 */
	static final String[] WEEK = { "日", "一", "二", "三", "四", "五", "六" };

	interface OnDayClickListener {
		void onDayClick(CalendarDay day);
	}

	int year;
	int month;
	CalendarDay firstDay;
	CalendarDay lastDay;
	CalendarDay today;
	/**
	 * The adapter's own SelectedDays object, so a tap that changes it shows here on the next draw
	 * without new parameters.
	 */
	SelectedDays<CalendarDay> selectedDays;
	OnDayClickListener listener;

	/** Column of the 1st, 0 for Sunday. */
	int offset;
	int daysInMonth;
	int rows;
	final int titleHeight;
	final int weekHeight;
	final int rowHeight;
	final Paint titlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	final Paint weekPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	final Paint dayPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public SimpleMonthView(Context context) {
		this(context, null);
	}

	public SimpleMonthView(Context context, AttributeSet attrs) {
		super(context, attrs);
		titleHeight = ViewUtility.dip2pixel(context, 44);
		weekHeight = ViewUtility.dip2pixel(context, 28);
		rowHeight = ViewUtility.dip2pixel(context, 52);
		titlePaint.setTextAlign(Paint.Align.CENTER);
		titlePaint.setTextSize(sp(16));
		titlePaint.setColor(TEXT_COLOR);
		weekPaint.setTextAlign(Paint.Align.CENTER);
		weekPaint.setTextSize(sp(12));
		dayPaint.setTextAlign(Paint.Align.CENTER);
		dayPaint.setTextSize(sp(15));
		labelPaint.setTextAlign(Paint.Align.CENTER);
		labelPaint.setTextSize(sp(10));
	}

	private float sp(float value) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, value, getResources().getDisplayMetrics());
	}

	void setMonthParams(int year, int month, CalendarDay firstDay, CalendarDay lastDay, CalendarDay today,
			SelectedDays<CalendarDay> selectedDays) {
		this.year = year;
		this.month = month;
		this.firstDay = firstDay;
		this.lastDay = lastDay;
		this.today = today;
		this.selectedDays = selectedDays;
		Calendar cal = Calendar.getInstance();
		// Cleared so that no time or other field left from the current moment affects the computed
		// first of the month.
		cal.clear();
		cal.set(year, month, 1);
		// Calendar.SUNDAY is 1, so this gives 0 for Sunday through 6 for Saturday.
		offset = cal.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
		daysInMonth = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
		// The used cells divided by seven, rounded up: a month that starts on Saturday (offset 6)
		// with 31 days needs (6 + 31 + 6) / 7 = 6 rows.
		rows = (offset + daysInMonth + 6) / 7;
		// A recycled view may get a different row count, so its height must be measured again.
		requestLayout();
		invalidate();
	}

	void setOnDayClickListener(OnDayClickListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The width comes from the parent; the height is the title, the weekday row and this
		// month's rows, whatever the height spec says.
		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), titleHeight + weekHeight + rows * rowHeight);
	}

	private boolean isBookable(CalendarDay day) {
		return day.compareTo(firstDay) >= 0 && day.compareTo(lastDay) <= 0;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (firstDay == null) return;
		float cellWidth = (getWidth() - getPaddingLeft() - getPaddingRight()) / 7f;
		float left = getPaddingLeft();

		canvas.drawText(year + "年" + (month + 1) + "月", getWidth() / 2f, baseline(titlePaint, 0, titleHeight), titlePaint);
		for (int i = 0; i < 7; i++) {
			weekPaint.setColor(i == 0 || i == 6 ? WEEKEND_COLOR : TEXT_COLOR);
			canvas.drawText(WEEK[i], left + cellWidth * (i + 0.5f), baseline(weekPaint, titleHeight, titleHeight + weekHeight), weekPaint);
		}

		CalendarDay first = selectedDays == null ? null : selectedDays.getFirst();
		CalendarDay last = selectedDays == null ? null : selectedDays.getLast();
		float inset = ViewUtility.dip2pixel(getContext(), 2);
		for (int d = 1; d <= daysInMonth; d++) {
			int cell = offset + d - 1;
			float cl = left + cellWidth * (cell % 7);
			float ct = titleHeight + weekHeight + rowHeight * (cell / 7);
			float cx = cl + cellWidth / 2;
			CalendarDay day = new CalendarDay(year, month, d);
			boolean isFirst = first != null && day.compareTo(first) == 0;
			boolean isLast = last != null && day.compareTo(last) == 0;
			// Strictly between the two days, so only the nights inside the stay are tinted, not
			// its ends.
			boolean inRange = first != null && last != null && day.compareTo(first) > 0 && day.compareTo(last) < 0;
			// The check-in and check-out labels take precedence over the today label when they
			// fall on the same day.
			String label = isFirst ? "入住" : isLast ? "离店" : today != null && day.compareTo(today) == 0 ? "今天" : null;

			int textColor;
			if (isFirst || isLast) {
				fillPaint.setColor(MAIN_COLOR);
				canvas.drawRect(cl + inset, ct + inset, cl + cellWidth - inset, ct + rowHeight - inset, fillPaint);
				textColor = Color.WHITE;
			} else if (!isBookable(day)) {
				textColor = DISABLED_COLOR;
			} else {
				if (inRange) {
					fillPaint.setColor(RANGE_COLOR);
					// The tint spans the whole cell width so neighbouring nights join into one
					// band; only the top and bottom are inset.
					canvas.drawRect(cl, ct + inset, cl + cellWidth, ct + rowHeight - inset, fillPaint);
				}
				int column = cell % 7;
				textColor = column == 0 || column == 6 ? WEEKEND_COLOR : TEXT_COLOR;
			}
			dayPaint.setColor(textColor);
			if (label == null) {
				canvas.drawText(String.valueOf(d), cx, baseline(dayPaint, ct, ct + rowHeight), dayPaint);
			} else {
				// Number in the upper part of the cell, label below it.
				canvas.drawText(String.valueOf(d), cx, baseline(dayPaint, ct, ct + rowHeight * 0.62f), dayPaint);
				labelPaint.setColor(isFirst || isLast ? Color.WHITE : MAIN_COLOR);
				canvas.drawText(label, cx, baseline(labelPaint, ct + rowHeight * 0.55f, ct + rowHeight), labelPaint);
			}
		}
	}

	/** Baseline that centres paint's text vertically between top and bottom. */
	private static float baseline(Paint paint, float top, float bottom) {
		// Ascent is negative and descent positive, so the baseline moves below the middle by half
		// the text height: with ascent -30 and descent 8 between 0 and 100 it gives 50 + 11 = 61.
		return (top + bottom) / 2 - (paint.ascent() + paint.descent()) / 2;
	}

	/** The day under x, y, or null outside the grid. */
	private CalendarDay dayAt(float x, float y) {
		float gridTop = titleHeight + weekHeight;
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		if (y < gridTop || x < getPaddingLeft() || x >= getPaddingLeft() + width || width <= 0) return null;
		int column = (int) ((x - getPaddingLeft()) * 7 / width);
		int row = (int) ((y - gridTop) / rowHeight);
		// Reverses onDraw's cell = offset + d - 1: with offset 3, row 0 column 3 gives day 1, and
		// the blank cells before it give d below 1 and so null.
		int d = row * 7 + column - offset + 1;
		return d >= 1 && d <= daysInMonth ? new CalendarDay(year, month, d) : null;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Claiming the down event is what makes the view receive the matching up event.
			return true;
		case MotionEvent.ACTION_UP:
			CalendarDay day = dayAt(event.getX(), event.getY());
			// Only bookable days reach the listener, and the adapter checks the range again
			// itself.
			if (day != null && isBookable(day) && listener != null) {
				listener.onDayClick(day);
			}
			return true;
		}
		return super.onTouchEvent(event);
	}
}
