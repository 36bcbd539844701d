package com.selvavik.hotel.widget.CalendarListView;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * Vertical list of month grids from the first bookable day's month on. The user taps a check-in
 * day and then a check-out day; every tap is reported to the DatePickerController.
 */
public class DayPickerView extends ListView {
	SimpleMonthAdapter mAdapter;

	public DayPickerView(Context context) {
		super(context);
		init();
	}

	public DayPickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public DayPickerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		setDivider(null);
		setVerticalScrollBarEnabled(false);
	}

	/**
	 * Builds the months for controller. beginDate and endDate ("yyyy-MM-dd", may be empty) are
	 * shown as the current check-in and check-out when they are bookable.
	 */
	public void setmController(DatePickerController controller, String beginDate, String endDate) {
		mAdapter = new SimpleMonthAdapter(getContext(), controller, beginDate, endDate);
		setAdapter(mAdapter);
	}

	/** null until setmController has run. */
	public SimpleMonthAdapter getMonthAdapter() {
		return mAdapter;
	}

	/** Drops the check-in and check-out shown. */
	public void updateSelectedDaysEmpty() {
		if (mAdapter != null) mAdapter.clearSelectedDays();
	}
}
