/*
 * Shows a single-month-list calendar for picking one check-in day, and can show a city image
 * banner above it. onHandlerIntent reads the launch intent into the fields beginDate, endDate,
 * from, city and searchOption. initUI, initDaypicker, initData and the day callback then read
 * those fields, so they rely on it having run first. When the entry mode is FROM_HOTELDETAIL, a
 * background task loads the banner. Picking a day writes check-in and check-out into searchOption
 * and may open a follow-on screen. The activity listens on EventBus and closes once an order is
 * created successfully.
 */
package com.selvavik.hotel.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.selvavik.hotel.location.InnLocation;
import com.selvavik.hotel.model.AdwordsBizBean;
import com.selvavik.hotel.model.City;
import com.selvavik.hotel.order.OrderCreateEvent;
import com.selvavik.hotel.protocol.InmallProtocol;
import com.selvavik.hotel.task.InnmallTask;
import com.selvavik.hotel.task.TaskManager;
import com.selvavik.hotel.utility.ActivityAnimate;
import com.selvavik.hotel.utility.TimeUtil;
import com.selvavik.hotel.utility.inject.ViewInject;
import com.selvavik.hotel.view.HotelSearchActivity.SearchOption;
import com.selvavik.hotel.widget.CalendarListView.DatePickerController;
import com.selvavik.hotel.widget.CalendarListView.DayPickerView;
import com.selvavik.hotel.widget.CalendarListView.SimpleMonthAdapter;
import com.selvavik.hotel.widget.HackyViewPager;
import com.selvavik.hotel.widget.MyToast;
import com.selvavik.hotel.widget.RemoteImageView;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

public class CalendarSingleActivity extends AbstractCalendarActivity implements DatePickerController {
    @ViewInject(id = R.id.daypicker)
    DayPickerView       daypicker;
    @ViewInject(id = R.id.inn_adwords_city)
    HackyViewPager      inn_adwords_city;
    @ViewInject(id = R.id.inn_text_ad_city)
    TextView            inn_text_ad_city;
    @ViewInject(id = R.id.layout_pager)
    FrameLayout         layout_pager;
    /**
     * Banner result from AdwordsInnTask; it stays null until the task returns, and it is passed on
     * to Adwords_Biz when a day is picked.
     */
    AdwordsBizBean      bizBean;
    City                city;
    /**
     * Entry mode. It defaults to FROM_SEARCHCONFITION and becomes FROM_HOTELDETAIL when the
     * incoming option has a scene; only FROM_HOTELDETAIL starts the banner request.
     */
    int                 from;
    /**
     * Replaced by a new instance whenever onHandlerIntent gets an intent, then overwritten by the
     * intent's option if one is present.
     */
    SearchOption        searchOption;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyToast.makeText(InnmallApp.getInstance(),"请选入住日期",600).show();
        // Registration lets onEventMainThread receive OrderCreateEvent posts.
        EventBus.getDefault().register(this);
    }

    // 订单创建成功
    public void onEventMainThread(OrderCreateEvent event) {
        // Only a successful order closes the picker; a failed one leaves it open.
        if (event.success) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    public void onHandlerIntent(Intent intent) {
        if (intent != null) {
            try {
                // Set before reading extras so that later code has an option object even when the
                // intent carries none.
                searchOption = new SearchOption();
                Serializable optionObj = intent.getSerializableExtra("searchOption");
                Serializable cityObj = intent.getSerializableExtra("city");
                beginDate = intent.getStringExtra("beginDate");
                endDate = intent.getStringExtra("endDate");
                from = intent.getIntExtra("from", FROM_SEARCHCONFITION);
                if(optionObj != null){
                    searchOption = (SearchOption) optionObj;
                    String scene = searchOption.scene;
                    // A non-empty scene marks a scene-based entry: the mode switches, and any
                    // passed dates are replaced by TimeUtil's default check-in day and the day
                    // after it.
                    if(!TextUtils.isEmpty(scene)){
                        from = FROM_HOTELDETAIL;
                        String initBegin = TimeUtil.getCheckinStr("yyyy-MM-dd");
                        searchOption.in = initBegin;
                        searchOption.out =TimeUtil.nextDay(initBegin);
                    }
                    // Dates in the option override the beginDate and endDate extras, so a launch
                    // that supplies both uses the option's values.
                    if(!TextUtils.isEmpty(searchOption.in)){
                        beginDate = searchOption.in;
                    }
                    if(!TextUtils.isEmpty(searchOption.out)){
                        endDate = searchOption.out;
                    }
                }
                if (cityObj != null) {
                    city = (City) cityObj;
                        // Missing coordinates call mFinish(), but the method does not return here,
                        // so parsing the empty value throws and the catch ends the handling with
                        // searchOption.loc unset.
                        if (TextUtils.isEmpty(city.latitude) || TextUtils.isEmpty(city.longitude)) {
                            mFinish();
                        }
                    // The city's coordinates and name become the search location carried forward
                    // in searchOption.
                    InnLocation location = new InnLocation();
                    location.setLatitude(Double.parseDouble(city.latitude));
                    location.setLongitude(Double.parseDouble(city.longitude));
                    location.setAddress(city.getName());
                    searchOption.loc = location;
                }
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void initUI() {
        setContentView(R.layout.calendar_single_activity);
        setBackgroundColor(Color.WHITE);
        setTitle("选择入住离店日期");
        setLeftClick(null);
        // The banner stays hidden until initData's task reports at least one image.
        layout_pager.setVisibility(View.GONE);
        if (city != null)
            inn_text_ad_city.setText(city.cityName);
    }

    @Override
    public void initDaypicker() {
        // Registers this activity as the picker's DatePickerController, whose onDayOfMonthSelected
        // and getMaxYear it implements.
        daypicker.setmController(this, "", "");
        try {
            if (!TextUtils.isEmpty(beginDate)) {// 滚动到对应月
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(new SimpleDateFormat("yyyy-MM-dd").parse(beginDate));
                if (daypicker.getMonthAdapter() != null) {
                    SimpleMonthAdapter adapter = daypicker.getMonthAdapter();
                    // The map goes from a list position to a year and month pair; the loop looks
                    // for the entry holding beginDate's month and scrolls the list to that
                    // position.
                    HashMap<Integer, HashMap<String, Integer>> hashMap = adapter
                            .getSimpleMonthViewHashMap();
                    if (hashMap != null) {
                        Set<Integer> keys = hashMap.keySet();
                        Iterator<Integer> iterator = keys.iterator();
                        while (iterator.hasNext()) {
                            Integer key = iterator.next();
                            HashMap<String, Integer> ymHashMap = hashMap.get(key);
                            if (ymHashMap != null) {
                                int selectYear = ymHashMap.get("year");
                                int selectMonth = ymHashMap.get("month");
                                // The stored month is compared directly with Calendar.MONTH, which
                                // counts January as 0, so the map must use the same base for a
                                // match.
                                if (selectYear == calendar.get(Calendar.YEAR)
                                        && selectMonth == calendar.get(Calendar.MONTH)) {
                                    daypicker.setSelection(key);
                                    break;
                                }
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
    public void initData() {
        // Only scene-based entries request the banner; other launches keep it hidden.
        if (from == FROM_HOTELDETAIL) {
            AdwordsInnTask adwordsInnTask = new AdwordsInnTask(this);
            adwordsInnTask.setShowDialog(false);
            adwordsInnTask.addOnTaskFinishedListener(new InnmallTask.OnTaskFinishedListener() {
                @Override
                public void onTaskFinish(Object result, InnmallTask task, Exception e) {
                    // A null result comes from a missing city or a failed request; it hides the
                    // banner, as does a bean without images.
                    if (result != null) {
                        // Clears an error left by an earlier failed attempt before showing the new
                        // banner.
                        mNetBaseContainer.dismissErrorView();
                        bizBean = (AdwordsBizBean) result;
                        if (bizBean.result != null && bizBean.result.images != null && bizBean.result.images.size() > 0) {
                            InnViewPagerAdapter innViewPagerAdapter = new InnViewPagerAdapter(
                                    bizBean);
                            inn_adwords_city.setAdapter(innViewPagerAdapter);
                            layout_pager.setVisibility(View.VISIBLE);
                        } else {
                            layout_pager.setVisibility(View.GONE);
                        }
                    } else {
                        layout_pager.setVisibility(View.GONE);
                    }
                }
            });
            TaskManager.getInstance().executeTask(adwordsInnTask);
        }
    }

    // 网络请求业务
    private class AdwordsInnTask extends InnmallTask {
        public AdwordsInnTask(Context context) {
            super(context);
        }

        @Override
        protected Object onTaskLoading() throws Exception {
            AdwordsBizBean bizBean = null;
            // Without a city the task returns null.
            if (city != null){
                try {
                    String bean = null;
                    String searchType = null;
                    if(searchOption != null){
                        // Scene "official" requests type "biz" and any other scene requests
                        // "viewp"; with no option the type stays null.
                        if(searchOption.scene.equals("official")){
                            searchType = "biz";
                        }else{
                            searchType = "viewp";
                        }
                    }
                    bean = InmallProtocol.getBizBean(city.cityName, searchType);
                    bizBean = JSON.parseObject(bean, AdwordsBizBean.class);
                } catch (Exception e) {
                    // On failure an error with a retry is shown and null is returned; the retry
                    // calls initData again, which starts a new task.
                    mNetBaseContainer.showErrorMsg(e.toString(),new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            CalendarSingleActivity.this.initData();
                        }
                    });
                }
            }
            return bizBean;
        }

    }

    private void setDateView() {
        try {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(new SimpleDateFormat("yyyy-MM-dd").parse(beginDate));
            if (TextUtils.equals(TimeUtil.getTodayStr("yyyy-MM-dd"), beginDate)) {
            } else if (TextUtils.equals(TimeUtil.getTomorowStr("yyyy-MM-dd"), beginDate)) {
            } else if (TextUtils.equals(TimeUtil.getDayAfterTommorow("yyyy-MM-dd"), beginDate)) {
            } else {
            }
        } catch (Exception e) {
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the picker's selected days as the screen is torn down.
        daypicker.updateSelectedDaysEmpty();
    }

    /**
     * 入住离店firstDay默认从第几天开始
     */
    public static void launch(Activity context, int requestCode, String firstDay) {
        // Only a begin date is passed, so endDate stays null unless a search option later supplies
        // one.
        Intent i = new Intent(context, CalendarSingleActivity.class);
        i.putExtra("beginDate", firstDay);
        i.putExtra("from", FROM_SEARCHCONFITION);
        context.startActivityForResult(i, requestCode);
        ActivityAnimate.showActivity(context);
    }

    public static void launch(Fragment fragment, int requestCode, String firstDay, String endDay) {
        // The result returns to the fragment's onActivityResult, while the transition animation
        // runs on its host activity.
        Intent i = new Intent(fragment.getActivity(), CalendarSingleActivity.class);
        i.putExtra("beginDate", firstDay);
        i.putExtra("endDate", endDay);
        i.putExtra("from", FROM_SEARCHCONFITION);
        fragment.startActivityForResult(i, requestCode);
        ActivityAnimate.showActivity(fragment.getActivity());
    }

    /**
     * 入住离店firstDay默认从第几天开始 endDay默认从第几天结束
     */
    public static void launch(Activity context, int requestCode, String firstDay, String endDay) {
        Intent i = new Intent(context, CalendarSingleActivity.class);
        i.putExtra("beginDate", firstDay);
        i.putExtra("endDate", endDay);
        i.putExtra("from", FROM_SEARCHCONFITION);
        context.startActivityForResult(i, requestCode);
        ActivityAnimate.showActivity(context);
    }

    public final static void launch(Context context, SearchOption searchOption, City city) {
        // Starts without a result and without a from extra, so the mode falls back to
        // FROM_SEARCHCONFITION unless the option has a scene; dates then come from the option
        // itself.
        Intent mIntent = new Intent(context, CalendarSingleActivity.class);
        mIntent.putExtra("searchOption", searchOption);
        mIntent.putExtra("city", city);
        context.startActivity(mIntent);
        ActivityAnimate.showActivity(context);
    }

    /**
     * Pages one image per entry in the banner bean's image list.
     */
    class InnViewPagerAdapter extends PagerAdapter {
        AdwordsBizBean bizBean;

        public InnViewPagerAdapter(AdwordsBizBean bizBean) {
            this.bizBean = bizBean;
        }

        @Override
        public int getCount() {
            // Any missing level of the bean gives zero pages.
            return (bizBean != null && bizBean.result != null && bizBean.result.images != null) ? bizBean.result.images
                    .size()
                    : 0;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // Each page's key object is its own view, because instantiateItem returns the view it
            // adds.
            return arg0 == arg1;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            RemoteImageView photoView = new RemoteImageView(container.getContext());
            photoView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // An empty entry shows the default hotel image instead of loading a URL.
            if (TextUtils.isEmpty(bizBean.result.images.get(position))) {
                photoView.setImageResource(R.drawable.hoteldetail_defaultimg);
            } else {
                photoView.setImageUrl(bizBean.result.images.get(position));
            }
            container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return photoView;
        }
    }

    @Override
    public int getMaxYear() {
        return 0;
    }

    @Override
    public void onDayOfMonthSelected(SimpleMonthAdapter.SelectedDays<SimpleMonthAdapter.CalendarDay> selectedDays) {
        // Only the first selected day counts, and check-out is always the next day: picking day N
        // sets in to N and out to N+1.
        beginDate = caculateDate(selectedDays.getFirst());
        endDate = TimeUtil.nextDay(beginDate);
        searchOption.in = beginDate;
        searchOption.out = endDate;
        // A from value of "1" goes to hotel search with a location rebuilt from the city's
        // coordinates. Otherwise scene "official" opens Adwords_Biz with the banner bean, and
        // "travel" opens Adwords_Siz with none. Any other scene stays on this screen.
        if (TextUtils.equals(searchOption.from, "1")) {
            InnLocation location = new InnLocation();
            location.setLatitude(Double.valueOf(city.latitude));
            location.setLongitude(Double.valueOf(city.longitude));
            HotelSearchActivity.launch(CalendarSingleActivity.this, searchOption, location);
        } else if (searchOption.scene.equals("official")) {
            Adwords_Biz.launch(CalendarSingleActivity.this, searchOption, city, bizBean);
        }  else if(searchOption.scene.equals("travel")){
            Adwords_Siz.launch(CalendarSingleActivity.this, searchOption, city, null);
        }
    }

}
