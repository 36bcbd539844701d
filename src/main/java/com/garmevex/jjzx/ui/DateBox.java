/*
 * Binds the month, day, weekday and title text views found inside a given parent view. It then
 * fills the first three from a Date, padding the day and month to two digits.
 */
package com.garmevex.jjzx.ui;

import android.view.View;
import android.widget.TextView;

import cn.salesuite.saf.utils.JodaUtils;

import com.garmevex.jjzx.activity.R;

import java.util.Date;

public class DateBox {

	public TextView monthLabel;
	public TextView dayLabel;
	public TextView weekLabel;
	public TextView titleLabel;

	public DateBox(View superView) {
		find(superView);
	}

	/**
	 * Each lookup expects these ids to exist under superview. A missing id leaves its field null,
	 * and updateDate would then fail.
	 */
	public void find(View superview) {
		monthLabel = (TextView) superview.findViewById(R.id.date_month);
		dayLabel = (TextView) superview.findViewById(R.id.date_day);
		weekLabel = (TextView) superview.findViewById(R.id.date_week);
		titleLabel = (TextView) superview.findViewById(R.id.title);
	}

	public void updateDate(Date date) {
		dayLabel.setText(format(date.getDate()));

		// Date.getMonth is zero-based, so March gives 2 + 1 = 3, which is shown as "03月".
		monthLabel
				.setText(new StringBuilder().append(format(date.getMonth() + 1))
						.append("月").toString());

		weekLabel.setText(JodaUtils.getWeek(date));

	}

	/**
	 * Pads single-digit numbers to two characters, so 5 becomes "05" and 12 stays "12".
	 */
	private String format(int x) {
		String s = "" + x;
		if (s.length() == 1) {
			s = "0" + s;
		}
		return s;
	}
}
