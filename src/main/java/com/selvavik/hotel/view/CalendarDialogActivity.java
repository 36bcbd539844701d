/*
 * Shows a calendar picker under a header with the check-in and check-out weekday, month and day,
 * and returns the chosen range as a result. onHandlerIntent takes dates and a search option from
 * the intent, and initData draws the header from searchOption.in and out. onDayOfMonthSelected
 * updates those fields on each tap and redraws the header. skipFinishStep returns the range right
 * after the second tap or from the confirm button, in a contentValues extra with beginDate and
 * endDate keys; the cancel text closes without setting a result.
 */
package com.selvavik.hotel.view;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.selvavik.hotel.location.InnLocation;
import com.selvavik.hotel.model.City;
import com.selvavik.hotel.utility.ActivityAnimate;
import com.selvavik.hotel.utility.TimeUtil;
import com.selvavik.hotel.utility.Util;
import com.selvavik.hotel.utility.inject.ViewInject;
import com.selvavik.hotel.widget.CalendarListView.DatePickerController;
import com.selvavik.hotel.widget.CalendarListView.DayPickerView;
import com.selvavik.hotel.widget.CalendarListView.SimpleMonthAdapter;
import com.selvavik.hotel.widget.MyToast;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Set;

/**
 * 预订日期选择
 *
 */
public class CalendarDialogActivity extends AbstractCalendarActivity implements DatePickerController, View.OnClickListener {

    @ViewInject(id = R.id.daypicker)
    DayPickerView daypicker;

    @ViewInject(id = R.id.inn_text_cancel)
    TextView inn_text_cancel;

    @ViewInject(id = R.id.inDate_tv)
    TextView inDate_tv;/*** 入住日期*/

    @ViewInject(id = R.id.inDate_Month_tv)
    TextView inDate_Month_tv;/*** 入住月份*/

    @ViewInject(id = R.id.inDate_day_tv)
    TextView inDate_day_tv;/*** 入住天*/

    @ViewInject(id = R.id.outDate_tv)
    TextView outDate_tv;/*** 离店日期*/

    @ViewInject(id = R.id.outDate_Month_tv)
    TextView outDate_Month_tv;/*** 离店月份*/

    @ViewInject(id = R.id.outDate_day_tv)
    TextView outDate_day_tv;/*** 离店天*/

    /**
     * Holds the dates shown in the header; initData reads in and out, so onHandlerIntent must
     * create it first.
     */
    HotelSearchActivity.SearchOption searchOption;
    City city;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        MyToast.makeText(InnmallApp.getInstance(), "请选入住日期", 600).show();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }



    @Override
    public void onHandlerIntent(Intent intent) {
        if (intent != null) {
            try {
                searchOption = new HotelSearchActivity.SearchOption();
                Serializable option = intent.getSerializableExtra("searchOption");
                Serializable citySer = intent.getSerializableExtra("city");

                beginDate = intent.getStringExtra("beginDate");
                endDate = intent.getStringExtra("endDate");

                if (option != null) {
                    searchOption = (HotelSearchActivity.SearchOption) option;
                    String scene = searchOption.scene;

                    // Only the appointment scene resets the range to the check-in day from
                    // TimeUtil and the day after it.
                    if (!TextUtils.isEmpty(scene) && scene.equals("appointment")) {
                        String initBegin = TimeUtil.getCheckinStr("yyyy-MM-dd");
                        searchOption.in = initBegin;
                        searchOption.out = TimeUtil.nextDay(initBegin);
                    }

                    if (!TextUtils.isEmpty(searchOption.in)) {
                        beginDate = searchOption.in;
                    }

                    if (!TextUtils.isEmpty(searchOption.out)) {
                        endDate = searchOption.out;
                    }
                }
                if (citySer!=null)
                {
                    city = (City) citySer;
                    if (TextUtils.isEmpty(city.latitude) ||TextUtils.isEmpty(city.longitude))
                    {
                        mFinish();
                    }

                    InnLocation aLoc =  new InnLocation();
                    aLoc.setLatitude(Double.parseDouble(city.latitude));
                    aLoc.setLongitude(Double.parseDouble(city.longitude));
                    aLoc.setAddress(city.getName());
                    searchOption.loc = aLoc;
                }
            } catch (Exception e) {

            }
        }
    }

    @Override
    public void initUI() {
        setContentView(R.layout.calendar_dialog_activity);
        setBackgroundColor(Color.WHITE);
        setTitle("选择入住离店日期");

        setLeftClick(null);
        // Confirm returns the current range; with no begin date it does nothing, and with a begin
        // date but no end date it asks for the check-out date.
        setRightBtn("确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(beginDate))
                {
                    if (TextUtils.isEmpty(endDate))
                    {
                        MyToast.makeText(CalendarDialogActivity.this, "请选择离店日期", 600).show();
                        return;
                    }

                    skipFinishStep(beginDate,endDate);
                }
            }
        });

        // The cancel text is handled by this activity's onClick.
        inn_text_cancel.setOnClickListener(this);
    }

    @Override
    public void initDaypicker() {
        daypicker.setmController(this, beginDate, endDate);

        try {
            if (!TextUtils.isEmpty(beginDate)) {
                Calendar cal = Calendar.getInstance();

                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");

                cal.setTime(format.parse(beginDate));

                if (daypicker.getMonthAdapter() != null) {
                    SimpleMonthAdapter monthAdapter = daypicker.getMonthAdapter();

                    // The first month entry whose year and zero-based month equal the begin date's
                    // is scrolled into view.
                    HashMap<Integer, HashMap<String, Integer>> hashMap = monthAdapter.getSimpleMonthViewHashMap();
                    if (hashMap != null) {
                        Set<Integer> keys = hashMap.keySet();
                        for (Integer i :
                                keys) {
                            HashMap<String, Integer> value = hashMap.get(i);
                            if (value != null && value.get("year") == cal.get(Calendar.YEAR) && value.get("month") == cal.get(Calendar.MONTH)) {
                                daypicker.setSelection(i);
                                break;
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void initData() {

        // If either end is missing, both are reset to today and tomorrow, so the header always
        // shows a pair.
        if (TextUtils.isEmpty(searchOption.in) || TextUtils.isEmpty(searchOption.out)) {
            searchOption.in =  TimeUtil.getTodayStr("yyyy-MM-dd");
            searchOption.out = TimeUtil.getTomorowStr("yyyy-MM-dd");
        }

        Calendar cal = Calendar.getInstance();
        Date beginParseDate = TimeUtil.parseString2Date(searchOption.in, "yyyy-MM-dd");
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday and indexes WEEK_CHS directly, so
        // the array needs at least eight entries; MONTH is zero-based, hence the +1, so March
        // shows 3月.
        cal.setTime(beginParseDate);
        //星期几
        inDate_tv.setText(TimeUtil.WEEK_CHS[cal.get(Calendar.DAY_OF_WEEK)]);
        //几月
        inDate_Month_tv.setText(Util.linkString(cal.get(Calendar.MONTH) + 1, "月"));
        //几号
        inDate_day_tv.setText(String.valueOf(cal.get(Calendar.DATE)));

        // The same calendar is reused for the check-out date.
        Date endParseDate = TimeUtil.parseString2Date(searchOption.out, "yyyy-MM-dd");
        cal.setTime(endParseDate);
        //星期几
        outDate_tv.setText(Util.linkString(TimeUtil.WEEK_CHS[cal.get(Calendar.DAY_OF_WEEK)]));
        //几月
        outDate_Month_tv.setText(Util.linkString(cal.get(Calendar.MONTH) + 1, "月"));
        //几号
        outDate_day_tv.setText(String.valueOf(cal.get(Calendar.DATE)));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Clears the picker's selected days when the screen is destroyed.
        daypicker.updateSelectedDaysEmpty();
    }


    public static final void launch(final Context activityContext, HotelSearchActivity.SearchOption option,City city) {
        Intent aIntent = new Intent(activityContext, CalendarActivity.class);
        aIntent.putExtra("searchOption", option);
        aIntent.putExtra("city",city);
        activityContext.startActivity(aIntent);
        ActivityAnimate.applyAnimate(activityContext, R.anim.activity_bottom2top,
                R.anim.activity_nochange);
    }

    /**
     * Opens the dialog for a result with only a search option; the dates come from its in and out
     * fields, with a bottom-to-top slide animation.
     */
    public static void launch(Fragment activity, int requestCode,HotelSearchActivity.SearchOption options) {
        Intent intent = new Intent(activity.getActivity(), CalendarDialogActivity.class);
        intent.putExtra("searchOption", options);
        activity.startActivityForResult(intent,requestCode);
        ActivityAnimate.applyAnimate(activity.getActivity(), R.anim.activity_bottom2top,
                R.anim.activity_nochange);
    }
    public static void launch(Activity activity, int requestCode,HotelSearchActivity.SearchOption options) {
        Intent intent = new Intent(activity, CalendarDialogActivity.class);
        intent.putExtra("searchOption", options);
        activity.startActivityForResult(intent,requestCode);
        ActivityAnimate.applyAnimate(activity, R.anim.activity_bottom2top,
                R.anim.activity_nochange);
    }

    @Override
    public int getMaxYear() {
        return 0;
    }

    @Override
    public void onDayOfMonthSelected(SimpleMonthAdapter.SelectedDays<SimpleMonthAdapter.CalendarDay> currSelectedDays) {
        beginDate = caculateDate(currSelectedDays.getFirst());
        endDate = caculateDate(currSelectedDays.getLast());

        // First tap: only the check-in changes, the header redraws, and the user is asked for the
        // check-out date.
        if (currSelectedDays.getFirst() != null && currSelectedDays.getLast() == null) {//只选日期
            searchOption.in = beginDate;
            initData();
            MyToast.makeText(this, "请选择离店日期", 600).show();
        } else if (currSelectedDays.getFirst() != null && currSelectedDays.getLast() != null) {
            // Second tap: the header shows both ends, then the range is returned at once without
            // waiting for confirm.
            searchOption.out = endDate;
            initData();

            skipNextStep(currSelectedDays);
        }

    }

    private void skipNextStep(SimpleMonthAdapter.SelectedDays<SimpleMonthAdapter.CalendarDay> currSelectedDays) {
        // Recomputes the date strings from the selection instead of reading the fields, which
        // yields the values just assigned in onDayOfMonthSelected.
        String beginDate = caculateDate(currSelectedDays.getFirst());
        String endDate = caculateDate(currSelectedDays.getLast());

        skipFinishStep(beginDate,endDate);
    }

    private void skipFinishStep(String beginDate,String endDate) {
        // Same result shape as the full-screen calendar, so callers read a single contentValues
        // extra.
        ContentValues values = new ContentValues();
        values.put("beginDate", beginDate);
        values.put("endDate", endDate);

        new Intent();
        setResult(RESULT_OK, new Intent().putExtra("contentValues", values));
        mFinish();
    }

    @Override
    public void onClick(View v) {
        // Only the cancel text is registered here, and it closes without calling setResult.
        if (v== inn_text_cancel)
        {
            mFinish();
        }
    }
}
