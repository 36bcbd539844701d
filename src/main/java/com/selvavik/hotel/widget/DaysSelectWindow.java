/*
 * Presents a full-screen list of seven check-out choices counted from a start date, and reports
 * the chosen night count and date through OnDaysSelect. Both dates are parsed as yyyy-MM-dd
 * strings into Calendars: beginDate becomes todayCalendar, the base for every row, and a non-empty
 * outDate becomes selCalendar, the preselected day. A row click updates selCalendar, calls the
 * callback, refreshes the list so the selected icon moves, then closes the window shortly after.
 */
package com.selvavik.hotel.widget;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.selvavik.hotel.utility.TimeUtil;
import com.selvavik.hotel.utility.Util;
import com.selvavik.hotel.view.InnmallApp;
import com.selvavik.hotel.view.R;

import java.util.Calendar;

public class DaysSelectWindow extends Dialog implements AdapterView.OnItemClickListener {

    OnDaysSelect mOnDaysSelect;
    View content;

    public static DaysSelectWindow create(Context context, String beginDate,
            String outDate, DaysSelectWindow.OnDaysSelect onDaysSelect) {
        final int MATCH_PARENT = ViewGroup.LayoutParams.MATCH_PARENT;
        // The layout is inflated here, and the new window takes the view and both dates.
        View view = LayoutInflater.from(context).inflate(R.layout.days_select_window, null);
        DaysSelectWindow window = new DaysSelectWindow(view, MATCH_PARENT, MATCH_PARENT,beginDate, outDate, onDaysSelect);
        return window;
    }

    DaysAdapter mDaysAdapter;
    String beginDate;
    String outDate;
    Calendar selCalendar;
    Calendar todayCalendar;

    public DaysSelectWindow(View contentView, int width, int height,
            String beginDate, String outDate,
            OnDaysSelect onDaysSelect) {
        super(contentView.getContext(), R.style.fullscreenDialog);
        this.mOnDaysSelect = onDaysSelect;
        this.beginDate = beginDate;
        this.outDate = outDate;
        // With an empty outDate, selCalendar stays null and the adapter marks the first row as
        // selected instead.
        if(!TextUtils.isEmpty(outDate)){
            selCalendar = Calendar.getInstance();
            selCalendar.setTime(TimeUtil.parseString2Date(outDate, "yyyy-MM-dd"));
        }
        todayCalendar = Calendar.getInstance();
        // beginDate must parse as yyyy-MM-dd, because every row's date is an offset from this
        // Calendar.
        todayCalendar.setTime(TimeUtil.parseString2Date(beginDate, "yyyy-MM-dd"));
        content = contentView.findViewById(R.id.content);
        ListView dayslist = (ListView) contentView.findViewById(R.id.dayslist);
        dayslist.setOnItemClickListener(this);
        mDaysAdapter = new DaysAdapter();
        dayslist.setAdapter(mDaysAdapter);

        View backpage = contentView.findViewById(R.id.backpage);
        backpage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        setContentView(contentView);
        // Outside taps do not close the window; the backpage view or a row choice does.
        setCanceledOnTouchOutside(false);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (mOnDaysSelect != null) {
            // The tag is the TagObj that getView set on this row, so the calendar is the same one
            // the row displays.
            DaysAdapter.TagObj tagObj = (DaysAdapter.TagObj) view.getTag();
            selCalendar = tagObj.calendar;
            // Example: clicking position 2 reports 3 nights and the date three days after
            // beginDate.
            mOnDaysSelect.onDays(tagObj.position + 1, tagObj.calendar);
        }
        mDaysAdapter.notifyDataSetChanged();
        // The 60 ms delay lets the refreshed icons be drawn before the window closes.
        InnmallApp.getInstance().postDelay(new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        }, 60);
    }

    public interface OnDaysSelect {
        public void onDays(int days, Calendar calendar);
    }

    class DaysAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // A fixed count, so the list always offers 1 to 7 nights.
            return 7;
        }

        @Override
        public Object getItem(int position) {
            return "";
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public boolean isEnabled(int position) {
            return true;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(InnmallApp.getInstance()).inflate(R.layout.main_days_item,null);
            }
            TextView radio = (TextView) convertView.findViewById(R.id.radio);
            ImageView icon = (ImageView) convertView.findViewById(R.id.icon);
            Calendar calendar = Calendar.getInstance();
            // Adds (position + 1) multiples of TimeUtil.DAY_MILLS to the start time, so position 0
            // gives the day after beginDate.
            calendar.setTimeInMillis(todayCalendar.getTimeInMillis()+(TimeUtil.DAY_MILLS*(position+1)));
            // The label joins the night count, month, day and weekday. Calendar.MONTH is
            // zero-based, hence the + 1, and DAY_OF_WEEK, which runs from 1 to 7, indexes
            // TimeUtil.WEEK_CHS directly.
            radio.setText(Util.linkString(position + 1, "晚", "   ", calendar.get(Calendar.MONTH) + 1, "月", calendar.get(Calendar.DATE), "日(",TimeUtil.WEEK_CHS[calendar.get(Calendar.DAY_OF_WEEK)], ") 离店"));
            // With no outDate, row 0 always shows the selected icon. Every other row, and every
            // row when outDate was given, compares its day with selCalendar.
            if (TextUtils.isEmpty(outDate) && position == 0) {
                icon.setImageResource(R.drawable.main_days_sel);
            } else {
                if (TimeUtil.isSameDay(selCalendar, calendar)) {
                    icon.setImageResource(R.drawable.main_days_sel);
                } else {
                    icon.setImageResource(R.drawable.main_days_nor);
                }
            }
            // Each call makes a fresh TagObj that replaces the tag of a recycled view, so a click
            // reads this row's values.
            TagObj tag = new TagObj();
            tag.calendar = calendar;
            tag.position = position;
            convertView.setTag(tag);
            return convertView;
        }

        public class TagObj {
            public Calendar calendar;
            int position;
        }

    }
}
