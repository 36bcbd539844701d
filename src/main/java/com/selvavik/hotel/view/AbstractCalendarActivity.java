/*
 * Base for the date-picking screens. It fixes the setup order in onCreate, sizes the window as a
 * bottom sheet, and formats picked days as year-month-day strings. The subclass supplies the four
 * abstract steps. onCreate runs them in the order intent, UI, day picker, data, so each step can
 * rely on the one before. Afterwards a bottom hint is shown in the early hours when the stored
 * check-in is still yesterday.
 */
package com.selvavik.hotel.view;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.selvavik.hotel.utility.ActivityAnimate;
import com.selvavik.hotel.utility.TimeUtil;
import com.selvavik.hotel.widget.CalendarListView.SimpleMonthAdapter;
import com.selvavik.hotel.widget.MyToast;

import java.util.Calendar;

public abstract class AbstractCalendarActivity extends InnBaseActivity {
	protected abstract void onHandlerIntent(Intent intent);
	protected abstract void initUI();
	protected abstract void initDaypicker();
	protected abstract void initData();
	
	/**
	 * Caller identifiers for the screen that opened the picker; they are public and not final, so
	 * they can be reassigned.
	 */
	public static int FROM_SEARCHCONFITION = 1;
	public static int FROM_HOTELDETAIL = 2;
	
	@Override
	protected String getPageName() {
		return "selectdate";
	}
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The intent is handled first so that initUI and initDaypicker can use values read from
        // it.
        this.onHandlerIntent(getIntent());
        this.initUI();
        this.initDaypicker();
        initData();
        
        if(checkShowHint()) {
        	actionShowHint();
        }
    }
    
    /**
     * Places the window at the bottom, full width and 70% of the display height: on a
     * 1920-pixel-high display p.height is 1344. The area behind it is dimmed by 0.6.
     */
    protected void setWindowAttrs() {
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        WindowManager m = window.getWindowManager();
        Display d = m.getDefaultDisplay();
        android.view.WindowManager.LayoutParams p = getWindow().getAttributes();
        p.height = (int) (d.getHeight() * 0.7);
        p.width = d.getWidth();

        p.alpha = 1.0f;
        p.dimAmount = 0.6f;
        window.setAttributes(p);
    }
    
    // Shown in the early morning when the check-in date is still yesterday
    private boolean checkShowHint() {
    	Calendar calendar = Calendar.getInstance();
    	calendar.setTimeInMillis(System.currentTimeMillis());
    	// hour <= 5 covers 00:00 through 05:59.
    	int hour = calendar.get(Calendar.HOUR_OF_DAY);
    	if (hour <= 5) {
    		String checktime = TimeUtil.getCheckinStr("yyyy-MM-dd");
    		if (TextUtils.equals(checktime, TimeUtil.getYestodayStr("yyyy-MM-dd"))) {
    			return true;
    		}
    	}
    	return false;
    }
    
    LinearLayout recSnackebar;
    private void actionShowHint() {
    	recSnackebar = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.layout_snackebar_holo, null);
    	FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    	layoutParams.gravity = Gravity.BOTTOM;
    	// contentParent is inherited; the hint is laid full width along its bottom edge, above the
    	// existing content.
    	contentParent.addView(recSnackebar, layoutParams);
    	recSnackebar.setVisibility(View.VISIBLE);
    }
    
    
    
	@Override
	protected void onPause() {
		super.onPause();
		// Any toast still showing is cancelled so it does not outlive the screen.
		MyToast.cancelCurToast();
	}
    
	@Override
	protected void mFinish() {
		super.mFinish();
		// The closing animation is applied after the base finish so the screen slides down on
		// exit.
		ActivityAnimate.applyAnimate(AbstractCalendarActivity.this, R.anim.activity_nochange, R.anim.activity_top2bottom);
	}

    /**
     * Shared selection state for subclasses; days starts at 1.
     */
    int days = 1;
    String beginDate,endDate;

	protected String caculateDate(SimpleMonthAdapter.CalendarDay calendarDay) {
		if (calendarDay == null) {
			return "";
		}
		StringBuffer buffer = new StringBuffer();
		buffer.append(calendarDay.getYear()).append("-");
		// The month is treated as zero-based, so month 0 with day 5 gives "01" and "05"; a null
		// day gives an empty string.
		buffer.append(getEnableDate(calendarDay.getMonth()+1)).append("-");
		buffer.append(getEnableDate(calendarDay.getDay()));
		return buffer.toString();
	}
	
	/**
	 * Pads values below 10 with a leading zero, so 7 becomes "07" while 12 stays "12".
	 */
	private String getEnableDate(int time) {
		StringBuffer buffer = new StringBuffer();
		if (time < 10) {
			buffer.append("0");
		}
		buffer.append(time);
		return buffer.toString();
	}
}
