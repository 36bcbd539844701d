/*
 * Shows a six-week month grid for picking a hotel check-in date (type 1) or check-out date (type
 * 2). Today comes from the server time kept in the session, and the starting selection comes from
 * the clicked_date extra. onCreate builds the views once: a row of weekday labels and 42 DayCell
 * views kept in days. After that, only the cells' data changes. Paging to another month moves
 * calStartDate back to the start of the week, and updateCalendar walks calCalendar one day per
 * cell to mark today, the stored stay and the clickable days. Tapping a clickable day writes the
 * dates into UserPrefs and HotelFilter, then finishes with RESULT_OK.
 */
package com.garmevex.jjzx.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.salesuite.saf.utils.JodaUtils;

import com.garmevex.jjzx.R;
import com.garmevex.jjzx.app.BaseActivity;
import com.garmevex.jjzx.config.Constant;
import com.garmevex.jjzx.domain.HotelFilter;
import com.garmevex.jjzx.prefs.UserPrefs;
import com.garmevex.jjzx.ui.DayCell;
import com.garmevex.jjzx.ui.DayHeader;
import com.garmevex.jjzx.ui.DayStyle;
import com.garmevex.jjzx.ui.SAutoBgButton;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * 选中日期界面。日期选择控件
 */
public class CalendarActivity extends BaseActivity {

	private static final String PAGE_NAME = "Android_CalendarPage_";	//页面统计使用, 标识页面名称
	/**
	 * Integer division: with a width of 720, each cell is 720 / 7 = 102 pixels square, which
	 * leaves 6 pixels unused across the row.
	 */
	private static final int iDayCellSize = Constant.width / 7;		//日历中每列的宽度
	/**
	 * Evaluated left to right in integers: with a width of 720, 720 / 7 = 102, times 3 = 306,
	 * divided by 5 = 61 pixels.
	 */
	private static final int iDayHeaderHeight = Constant.width / 7 *3 / 5;	//日历标题栏的高度
	
	private String clickedDate;		//传入的已选中日期
	/**
	 * Holds 42 cells in row order (6 rows of 7), so updateCalendar can give cell i the grid's
	 * first day plus i days.
	 */
	private ArrayList<DayCell> days = new ArrayList<DayCell>();		//定义一个日历一个月显示的集合
	private Calendar calStartDate = Calendar.getInstance();			//日历显示的起始日期
	private Calendar calToday = Calendar.getInstance();				//今天的日期
	private Calendar calCalendar = Calendar.getInstance();			//遍历日历格子时使用的日期
	/**
	 * Set in onCreate and overwritten when an active day is tapped; a timestamp of 0 is treated as
	 * no selection.
	 */
	private Calendar calSelected; 									//选中的日期
	private HotelFilter filter;										//酒店过滤条件类，存储查询所有的过滤条件。
	private UserPrefs userPrefs;									//用户属性存储类。
	private int type;												//日历控件的类型	1： 入住时间， 2： 离店时间
	private int mYear;
	private int mMonth;
	private int mDay;
	
	LinearLayout layContent = null;
	private int iFirstDayOfWeek = Calendar.SUNDAY;
	/**
	 * Zero-based like Calendar.MONTH and passed to every DayCell.setData; the month buttons and
	 * the today button change it.
	 */
	private int iMonthViewCurrentMonth = 0;							//当期在日历显示的月份中的月份位置
	private int iMonthViewCurrentYear = 0;
	private Button btnPrevMonth;
	private Button btnNextMonth;
	private TextView monthAndYearView;
	
	/**
	 * 初始化各个条件
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		userPrefs = UserPrefs.get(this);
		filter = HotelFilter.getInstance();
		Calendar c = Calendar.getInstance();
		// The server_date entry must already be in the session in the yyyy-MM-dd HH:mm:ss form;
		// toString is called on it directly.
		c.setTime(JodaUtils.parseDate(app.session.get("server_date").toString(),
				"yyyy-MM-dd HH:mm:ss"));
		calToday = c;
		Bundle bundle = getIntent().getExtras();
		// getExtras() is used without a null check, so callers must supply at least the type
		// extra.
		type = bundle.getInt("type");
		clickedDate = bundle.getString("clicked_date");
		// Without clicked_date, the selection falls back to the device's current time.
		if(clickedDate != null){
			calSelected = JodaUtils.string2Calendar(clickedDate);
		}else{
			calSelected = Calendar.getInstance();
		}
		iFirstDayOfWeek = Calendar.SUNDAY;
		mYear = calSelected.get(Calendar.YEAR);
		mMonth = calSelected.get(Calendar.MONTH);
		mDay = calSelected.get(Calendar.DAY_OF_MONTH);
		// The view must be built first, because generateContentView fills days and the button
		// fields that updateCalendar and the listeners use.
		setContentView(generateContentView());
		calStartDate = getCalendarStartDate();
		DayCell daySelected = updateCalendar();
		// Writes the starting selection back into UserPrefs as check-in or check-out before the
		// user taps anything.
		updateControlsState();
		if (daySelected != null)
			daySelected.requestFocus();
		trackPageView(PAGE_NAME);
	}

	private LinearLayout createLayout(int iOrientation) {
		LinearLayout lay = new LinearLayout(this);
		lay.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		lay.setOrientation(iOrientation);
		return lay;
	}

	/**
	 * 生成月份选择的控件，可以往前或往后选择。
	 */
	private void generateTopButtons(RelativeLayout layTopControls) {

		monthAndYearView = (TextView) layTopControls.findViewById(R.id.date);
		// Month is zero-based, so a month value of 2 shows as 3月 followed by the year.
		monthAndYearView.setText((mMonth+1) + "月"+ mYear);
		btnPrevMonth = (SAutoBgButton)layTopControls.findViewById(R.id.prev_month);
		btnNextMonth = (SAutoBgButton)layTopControls.findViewById(R.id.next_month);
		// Only the month numbers are compared here, so the back button is hidden when the selected
		// month number equals today's month number.
		if(mMonth == calToday.get(Calendar.MONTH)){
			btnPrevMonth.setVisibility(View.INVISIBLE);
		}
		btnPrevMonth.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				setPrevMonthViewItem();
				// After stepping back, the back button hides once the shown month number equals
				// today's month number.
				if(calToday.get(Calendar.MONTH) == iMonthViewCurrentMonth){
					btnPrevMonth.setVisibility(View.INVISIBLE);
				}
				btnNextMonth.setVisibility(View.VISIBLE);
			}
		});
		// Years and months are both compared, so the limit also holds across a year boundary.
		if((mYear - calToday.get(Calendar.YEAR)) * 12 + mMonth - calToday.get(Calendar.MONTH) >= 5){
			btnNextMonth.setVisibility(View.INVISIBLE);
		}
		btnNextMonth.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// The offset is measured before setNextMonthViewItem advances, so a click while
				// already 5 months ahead of today hides the button and still moves to the sixth
				// month.
				if((iMonthViewCurrentYear - calToday.get(Calendar.YEAR)) * 12 + iMonthViewCurrentMonth - calToday.get(Calendar.MONTH) >= 5){
					btnNextMonth.setVisibility(View.INVISIBLE);
				}
				setNextMonthViewItem();
				btnPrevMonth.setVisibility(View.VISIBLE);
			}
		});
	}

	//生成日历页面
	private View generateContentView() {
		
		LinearLayout layMain = createLayout(LinearLayout.VERTICAL);
		layMain.setPadding(0, 0, 0, 0);
		
		RelativeLayout layTopView = (RelativeLayout) mInflater.inflate(R.layout.top_view2, null);
		final TextView todayBtn = (TextView) layTopView.findViewById(R.id.btn_right);
		todayBtn.setVisibility(View.VISIBLE);
		todayBtn.setText("今天");
		todayBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The today button jumps to today's month, which is the earliest reachable month,
				// so back is hidden and forward is shown.
				btnPrevMonth.setVisibility(View.INVISIBLE);
				btnNextMonth.setVisibility(View.VISIBLE);
				iMonthViewCurrentMonth = calToday.get(Calendar.MONTH);
				iMonthViewCurrentYear = calToday.get(Calendar.YEAR);
				// Day is set to 1 before month and year, so a day such as 31 cannot roll over into
				// the following month when the target month is shorter.
				calStartDate.set(Calendar.DAY_OF_MONTH, 1);
				calStartDate.set(Calendar.MONTH, iMonthViewCurrentMonth);
				calStartDate.set(Calendar.YEAR, iMonthViewCurrentYear);
				updateDate();
				updateCenterTextView(iMonthViewCurrentMonth, iMonthViewCurrentYear);
			}
		});
		layMain.addView(layTopView);
	

		// Kept in a field because updateCalendar invalidates it after each refresh.
		layContent = createLayout(LinearLayout.VERTICAL);
		layContent.setPadding(0, 0, 0, 0);
		layContent.setBackgroundResource(R.drawable.login_bg);

		RelativeLayout layTopControls
			= (RelativeLayout) getLayoutInflater().inflate(R.layout.top_bar_calendar, null);
		generateTopButtons(layTopControls);

		generateCalendar(layContent);
		layMain.addView(layTopControls);
		layMain.addView(layContent);
		return layMain;
	}

	//生成一排日历的控件，如一周的日历
	private View generateCalendarRow() {
		LinearLayout layRow = createLayout(LinearLayout.HORIZONTAL);

		for (int iDay = 0; iDay < 7; iDay++) {
			DayCell dayCell = new DayCell(this, iDayCellSize, iDayCellSize);
			days.add(dayCell);
			layRow.addView(dayCell);
		}
		return layRow;
	}

	//生成日历周的控件
	private View generateCalendarHeader() {
		LinearLayout layRow = createLayout(LinearLayout.HORIZONTAL);
		for (int iDay = 0; iDay < 7; iDay++) {
			DayHeader day = new DayHeader(this, iDayCellSize, iDayHeaderHeight);
			// The weekday shown in column iDay is taken from DayStyle, based on iFirstDayOfWeek.
			int iWeekDay = DayStyle.getWeekDay(iDay, iFirstDayOfWeek);
			day.setData(iWeekDay);
			layRow.addView(day);
		}
		return layRow;
	}

	//生成日历控件
	private void generateCalendar(LinearLayout layContent) {
		layContent.addView(generateCalendarHeader());
		// Cleared first so that the six rows added below leave exactly 42 cells in days.
		days.clear();
		for (int iRow = 0; iRow < 6; iRow++) {
			layContent.addView(generateCalendarRow());
		}
	}

	/**
	 * 计算日历显示的起始日期（选中日期所在月份第一天所在周的第一天）
	 */
	private Calendar getCalendarStartDate() {
		calToday.setFirstDayOfWeek(iFirstDayOfWeek);

		// A zero timestamp stands for no selection, so the grid then starts from the current
		// month.
		if (calSelected.getTimeInMillis() == 0) {
			calStartDate.setTimeInMillis(System.currentTimeMillis());
			calStartDate.setFirstDayOfWeek(iFirstDayOfWeek);
		} else {
			calStartDate.setTimeInMillis(calSelected.getTimeInMillis());
			calStartDate.setFirstDayOfWeek(iFirstDayOfWeek);
		}

		updateStartDateForMonth();

		return calStartDate;
	}

	//刷新日历每一格的数据，并为可选的日期设置点击事件。
	
	private DayCell updateCalendar() {
		DayCell daySelected = null;
		boolean bIsSelection = (calSelected.getTimeInMillis() != 0);
		final int iSelectedYear = calSelected.get(Calendar.YEAR);
		final int iSelectedMonth = calSelected.get(Calendar.MONTH);
		final int iSelectedDay = calSelected.get(Calendar.DAY_OF_MONTH);
		// calCalendar starts at the grid's first day and is moved on by one day at the end of each
		// loop pass.
		calCalendar.setTimeInMillis(calStartDate.getTimeInMillis());
		// The stored check-in and check-out are read and parsed once per refresh, then shared by
		// every cell and captured by the click listeners.
		final String checkIn = userPrefs.getCheckInDate();
		final String checkOut = userPrefs.getCheckOutDate();
		final Date checkInDate = JodaUtils.parseDate(checkIn);
		final Date checkOutDate = JodaUtils.parseDate(checkOut);
		final Date todayDate = calToday.getTime();
		for (int i = 0; i < days.size(); i++) {
			final int iYear = calCalendar.get(Calendar.YEAR);
			final int iMonth = calCalendar.get(Calendar.MONTH);
			final int iDay = calCalendar.get(Calendar.DAY_OF_MONTH);
			
			DayCell dayCell = days.get(i);
			boolean bToday = false;
			if ((calToday.get(Calendar.YEAR) == iYear) &&
					(calToday.get(Calendar.MONTH) == iMonth) &&
					(calToday.get(Calendar.DAY_OF_MONTH) == iDay)) {
				bToday = true;
			}
			final int iType = getType(iYear, iMonth, iDay, bToday, checkIn, checkOut, checkInDate, checkOutDate);
			final boolean bIsActiveDay = isActiveDay(iYear, iMonth, iDay, todayDate, checkInDate, checkOutDate, type);
			dayCell.setData(iYear, iMonth, iDay, bToday, iMonthViewCurrentMonth, iType, bIsActiveDay);
			boolean bSelected = false;
			if (bIsSelection && (iSelectedDay == iDay) && (iSelectedMonth == iMonth) && (iSelectedYear == iYear)) {
				bSelected = true;
			}
			dayCell.setSelected(bSelected);
			if (bSelected)
				daySelected = dayCell;
			
			// Only active days get a click listener; the others can still display their data.
			if(bIsActiveDay){
				dayCell.setItemClick(new DayCell.OnItemClick() {
					
					@Override
					public void OnClick(DayCell item) {
						calSelected.setTimeInMillis(item.getDate().getTimeInMillis());
						item.setSelected(true);
						//按入住日期筛选和离店日期筛选
						if(type == 1){	//选择入住日期
							Date selectDate = item.getDate().getTime();
							Date dateAddOneMonth = JodaUtils.addMonth(selectDate, 1);
							Date dateAddSixMonth = JodaUtils.addMonth(calToday.getTime(), 6);
							// A check-in that is not before today plus six months is ignored, and
							// the page stays open.
							if(!JodaUtils.compareIsBefore(selectDate, dateAddSixMonth, 2)){	//入住日期必须在加6个月之前，否则不生效
								return ;
							}
							// Only runs when a check-out is already stored. A check-out on or
							// before the new check-in moves to the day after it; one more than a
							// month later is pulled back to one month after check-in. For example,
							// picking the 10th with a stored check-out on the 8th sets check-out
							// to the 11th.
							if(checkOutDate != null){
								if(isDayEquals(selectDate, checkOutDate) || selectDate.after(checkOutDate)){
									userPrefs.setCheckOutDate(JodaUtils.formatDate(JodaUtils.addDay(selectDate, 1)));
								}else if(JodaUtils.compareIsBefore(dateAddOneMonth, checkOutDate, 2)){
									userPrefs.setCheckOutDate(JodaUtils.formatDate(JodaUtils.addMonth(selectDate, 1)));
								}
								userPrefs.setCheckInDate(JodaUtils.formatDate(selectDate));	//设置入住时间在用户属性中
							}
						}else if(type == 2){	//选择离店日期
							Date selectDate = item.getDate().getTime();
							// A check-out on today's date is ignored.
							if(isDayEquals(selectDate, todayDate)){	//离店时间不能和当前时间相同
								return ;
							}
							Date dateAddOneMonth = JodaUtils.addMonth(checkInDate, 1);
							// Check-out must be before, or on the same day as, one month after the
							// stored check-in; later days are ignored.
							if(!JodaUtils.compareIsBefore(selectDate, dateAddOneMonth, 2) && !isDayEquals(selectDate, dateAddOneMonth)){
								return ;
							}
							userPrefs.setCheckOutDate(JodaUtils.formatDate(selectDate));
						}
						// Refreshes the grid and the stored dates, then returns RESULT_OK with an
						// empty intent and closes.
						updateCalendar();
						updateControlsState();
						Intent i = new Intent();
						CalendarActivity.this.setResult(RESULT_OK, i);
						CalendarActivity.this.finish();
					}
				});
			}
			calCalendar.add(Calendar.DAY_OF_MONTH, 1);
		}
		layContent.invalidate();
		return daySelected;
	}

	//是否是活动的天数, 只有入住时必须选择在当前时间到6月以内, 离店时间必须在当前时间大于入住时间，小于6个月的限制
	private boolean isActiveDay(int iYear, int iMonth, int iDay, Date todayDate, Date checkInDate, Date checkOutDate, int type) {
		// Rebuilds the cell's day as a zero-padded yyyy-MM-dd string and parses it, so the
		// comparisons below use that day rather than the walking calendar's time of day.
		String strDate = iYear+"-"+format(iMonth+1)+"-"+format(iDay);
		Date date = JodaUtils.parseDate(strDate);
		Date dateAddSixMonth = JodaUtils.addMonth(calToday.getTime(), 6);
		if(type == 1){
			// Check-in may be today, or any later day before today plus six months.
			if(isDayEquals(date, todayDate) || (date.after(todayDate) && JodaUtils.compareIsBefore(date, dateAddSixMonth, 2))){
				return true;
			}
		}else if(type == 2){
			Date dateAddOneMonthAndOneDay = JodaUtils.addDay(JodaUtils.addMonth(checkInDate, 1), 1);
			if(checkInDate == null){	//离店时间
				if(date.after(todayDate) && JodaUtils.compareIsBefore(date, dateAddSixMonth, 2)){
					return true;
				}
			}else if(date.after(checkInDate) && JodaUtils.compareIsBefore(date, dateAddSixMonth, 2) && JodaUtils.compareIsBefore(date, dateAddOneMonthAndOneDay, 2)){
				return true;
			}
		}
		return false;
	}
	
	//比较两天是否相等。
	private boolean isDayEquals(Date date1, Date date2){
		// Two dates count as the same day when JodaUtils.formatDate renders them to equal strings.
		return JodaUtils.formatDate(date1).equals(JodaUtils.formatDate(date2));
	}

	/**
	 * Returns 0 for today (unless today is the check-in), 1 for the check-in day, 2 for the
	 * check-out day, 3 for days after check-in up to check-out, and -1 for any other day; these
	 * codes are passed to DayCell.setData.
	 */
	private int getType(int iYear, int iMonth, int iDay, boolean bToday, String checkIn, String checkOut, Date checkInDate, Date checkOutDate) {
		int i = 2;
		String str = iYear+"-"+format(iMonth+1)+"-"+format(iDay);
		if(bToday && !str.equals(checkIn)){
			i = 0;
		}else if(str.equals(checkIn)){
			i = 1;
		}else if(!str.equals(checkOut)){
			Date selecteDate = JodaUtils.parseDate(str);
			if(JodaUtils.compareIsBefore(checkInDate, selecteDate, 2) && !JodaUtils.compareIsBefore(checkOutDate, selecteDate, 2)){
				i = 3;
			}else{
				i = -1;
			}
		}
		return i;
	}

	/**
	 * 更新一个月的数据
	 */
	private void updateStartDateForMonth() {
		// Records the month being shown before the start date is moved back into the previous
		// month.
		iMonthViewCurrentMonth = calStartDate.get(Calendar.MONTH);
		iMonthViewCurrentYear = calStartDate.get(Calendar.YEAR);
		
		// Set StartDate as first day of Month
		calStartDate.set(Calendar.DAY_OF_MONTH, 1);

		UpdateCurrentMonthDisplay();

		// iDay is how many days the 1st lies after the first day of the week. With Sunday first
		// and the 1st on a Wednesday (DAY_OF_WEEK 4), iDay = 4 - 1 = 3, so the grid starts on the
		// Sunday three days earlier.
		int iDay = 0;
		int iStartDay = iFirstDayOfWeek;
		if (iStartDay == Calendar.MONDAY) {
			iDay = calStartDate.get(Calendar.DAY_OF_WEEK) - Calendar.MONDAY;
			if (iDay < 0)
				iDay = 6;
		}
		if (iStartDay == Calendar.SUNDAY) {
			iDay = calStartDate.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
			if (iDay < 0)
				iDay = 6;
		}

		// 退回到所在周的第一天
		calStartDate.add(Calendar.DAY_OF_WEEK, -iDay);
	}

	//更新当前显示的年份
	private void UpdateCurrentMonthDisplay() {
		String date = calCalendar.get(Calendar.YEAR) + "/" + (calCalendar.get(Calendar.MONTH) + 1);
		mYear = calCalendar.get(Calendar.YEAR);
	}

	//日历上一个月的控件点击事件
	private void setPrevMonthViewItem() {
		iMonthViewCurrentMonth--; // Month range: 0-11

		// Stepping back from January (0) wraps to December (11) of the previous year.
		if (iMonthViewCurrentMonth == -1) {
			iMonthViewCurrentMonth = 11;
			iMonthViewCurrentYear--;
		}
		calStartDate.set(Calendar.DAY_OF_MONTH, 1);
		calStartDate.set(Calendar.MONTH, iMonthViewCurrentMonth);
		calStartDate.set(Calendar.YEAR, iMonthViewCurrentYear);
		updateDate();
		updateCenterTextView(iMonthViewCurrentMonth, iMonthViewCurrentYear);
	}

	//日历下一个月的控件点击事件
	private void setNextMonthViewItem() {
		iMonthViewCurrentMonth++;
		// Stepping past December (11) wraps to January (0) of the next year.
		if (iMonthViewCurrentMonth == 12) {
			iMonthViewCurrentMonth = 0;
			iMonthViewCurrentYear++;
		}

		calStartDate.set(Calendar.DAY_OF_MONTH, 1);
		calStartDate.set(Calendar.MONTH, iMonthViewCurrentMonth);
		calStartDate.set(Calendar.YEAR, iMonthViewCurrentYear);
		updateDate();
		updateCenterTextView(iMonthViewCurrentMonth, iMonthViewCurrentYear);
	}

	private void updateCenterTextView(int iMonthViewCurrentMonth, int iMonthViewCurrentYear) {
		monthAndYearView.setText((iMonthViewCurrentMonth+1) + "月"+ iMonthViewCurrentYear);
	}

	/**
	 * 更新当前的日期数据
	 */
	private void updateDate() {
		// The start date must be moved to the week start before the cells are refilled from it.
		updateStartDateForMonth();
		updateCalendar();
	}
	
	/**
	 * 更新当前的控件状态
	 */
	private void updateControlsState(){
		// Copies the current selection into mYear, mMonth and mDay and stores it as yyyy-MM-dd
		// under the date this page is choosing.
		mYear = calSelected.get(Calendar.YEAR);
		mMonth = calSelected.get(Calendar.MONTH);
		mDay = calSelected.get(Calendar.DAY_OF_MONTH);
		//筛选时间（入住和离店）
		if (type == 1) {
			userPrefs.setCheckInDate(mYear+"-"+format(mMonth + 1)+"-"+format(mDay));
		} else if(type == 2){
			userPrefs.setCheckOutDate(mYear+"-"+format(mMonth + 1)+"-"+format(mDay));
		}
		// The filter takes both dates as they now stand in UserPrefs, so a check-out changed in
		// the click handler reaches it too.
		filter.beginDate = JodaUtils.parseDate(userPrefs.getCheckInDate());
		filter.endDate = JodaUtils.parseDate(userPrefs.getCheckOutDate());
	}
	

	/**
	 * 自动将月份和日期 补齐两位（3->03）
	 */
    private String format(int x)
    {
        // Single digits gain a leading zero (3 becomes 03); longer numbers are returned unchanged.
        String s = "" + x;
        if(s.length() == 1)
            s = "0" + s;
        return s;
    }

}
