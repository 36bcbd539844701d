package com.selvavik.hotel.widget.CalendarListView;

/**
 * Receives the choices made in a DayPickerView.
 */
public interface DatePickerController {
	/**
	 * Last year the list shows, through its December; 0 or less keeps the usual booking horizon
	 * of 90 days from today.
	 */
	int getMaxYear();

	/**
	 * Called after every accepted tap with the picker's own selection: first is the check-in day,
	 * last the check-out day or null while only check-in is chosen. Changing the selection here
	 * (e.g. setLast(null) to reject a stay) is shown once the call returns.
	 */
	void onDayOfMonthSelected(SimpleMonthAdapter.SelectedDays<SimpleMonthAdapter.CalendarDay> selectedDays);
}
