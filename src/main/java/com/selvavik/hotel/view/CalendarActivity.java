/*
 * Lets the user pick a check-in and check-out range on a scrolling month calendar, then either
 * hands the two yyyy-MM-dd strings back to the caller or opens a follow-on search or ad screen.
 * onHandlerIntent reads dates, a search option and a city from the intent, and initDaypicker
 * scrolls the picker to the begin month. In hotel-detail mode only, initData loads an ad banner in
 * a background task and shows it in a view pager. onDayOfMonthSelected receives each tap from the
 * picker; once both ends exist and the daysBetween result is at most 30, skipNextStep picks the
 * exit path from the from field.
 */
package com.selvavik.hotel.view;

import android.app.Activity;
import android.content.ContentValues;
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
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.selvavik.hotel.location.InnLocation;
import com.selvavik.hotel.model.AdwordsBizBean;
import com.selvavik.hotel.model.City;
import com.selvavik.hotel.protocol.InmallProtocol;
import com.selvavik.hotel.task.InnmallTask;
import com.selvavik.hotel.task.TaskManager;
import com.selvavik.hotel.utility.ActivityAnimate;
import com.selvavik.hotel.utility.TimeUtil;
import com.selvavik.hotel.utility.inject.ViewInject;
import com.selvavik.hotel.widget.CalendarListView.DatePickerController;
import com.selvavik.hotel.widget.CalendarListView.DayPickerView;
import com.selvavik.hotel.widget.CalendarListView.SimpleMonthAdapter;
import com.selvavik.hotel.widget.HackyViewPager;
import com.selvavik.hotel.widget.MyToast;
import com.selvavik.hotel.widget.RemoteImageView;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Set;

/**
 * 预订日期选择
 *
 */
public class CalendarActivity extends AbstractCalendarActivity implements DatePickerController {


    /**
     * Calendar list that reports taps back through onDayOfMonthSelected, because initDaypicker
     * passes this activity to it as the controller.
     */
    @ViewInject(id = R.id.daypicker)
    DayPickerView daypicker;

    /**
     * Ad image pager; it gets an InnViewPagerAdapter only when the ad response has images.
     */
    @ViewInject(id = R.id.inn_adwords_city)
    HackyViewPager inn_adwords_city;

    @ViewInject(id = R.id.inn_text_ad_city)
    TextView inn_text_ad_city;/*** 城市名称*/

    /**
     * Container of the ad pager, hidden in initUI and shown only after an ad with images loads.
     */
    @ViewInject(id = R.id.layout_pager)
    FrameLayout layout_pager;

    /**
     * Search parameters; replaced by the intent's option when one is present, and updated in place
     * before the next screen is opened.
     */
    HotelSearchActivity.SearchOption searchOption;
    /**
     * City from the intent; its coordinates and name feed the search location, and its cityName
     * feeds the ad request.
     */
    City city;
    /**
     * Mode that selects the exit path in skipNextStep: the intent's value, forced to
     * FROM_HOTELDETAIL when the option carries a non-empty scene.
     */
    int from;

    /**
     * Ad response kept for the official-scene launch in skipNextStep; stays null until the ad task
     * returns one.
     */
    AdwordsBizBean bizBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Prompts for the check-in date first, since the first tap sets the start of the range.
        MyToast.makeText(InnmallApp.getInstance(), "请选入住日期", 600).show();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }



    @Override
    public void onHandlerIntent(Intent intent) {
        if (intent != null) {
            // Any cast or parse failure ends processing and leaves the fields as assigned up to
            // that point.
            try {
                searchOption = new HotelSearchActivity.SearchOption();
                Serializable option = intent.getSerializableExtra("searchOption");
                Serializable citySer = intent.getSerializableExtra("city");

                // Explicit date extras are read first so that non-empty option dates below can
                // override them.
                beginDate = intent.getStringExtra("beginDate");
                endDate = intent.getStringExtra("endDate");

                // Defaults to FROM_SEARCHCONFITION when the extra is absent, as with the Context
                // launch overload.
                from = intent.getIntExtra("from",FROM_SEARCHCONFITION);

                if (option != null) {
                    searchOption = (HotelSearchActivity.SearchOption) option;
                    String scene = searchOption.scene;

                    // Any non-empty scene switches to hotel-detail mode and discards the incoming
                    // dates: in becomes the check-in day from TimeUtil and out the day after it.
                    if (!TextUtils.isEmpty(scene)) {
                        from = FROM_HOTELDETAIL;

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

                    // Builds the search location from the city's coordinates and name;
                    // Double.parseDouble throws on a non-numeric value, which ends the try block.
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
        setContentView(R.layout.calendar_activity);
        setBackgroundColor(Color.WHITE);
        setTitle("选择入住离店日期");

        setLeftClick(null);
        // The ad area starts hidden and is shown only by the ad task's callback in initData.
        layout_pager.setVisibility(View.GONE);

        if (city!=null)
            inn_text_ad_city.setText(city.cityName);
    }

    @Override
    public void initDaypicker() {
        // Hands the picker this controller and the current range so it can mark the existing
        // selection.
        daypicker.setmController(this, beginDate, endDate);

        try {
            if (!TextUtils.isEmpty(beginDate)) {
                Calendar cal = Calendar.getInstance();

                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");

                cal.setTime(format.parse(beginDate));

                if (daypicker.getMonthAdapter() != null) {
                    SimpleMonthAdapter monthAdapter = daypicker.getMonthAdapter();

                    // Each entry maps a list position to its month's year and zero-based month,
                    // matching Calendar.MONTH; the first entry equal to the begin date's year and
                    // month is scrolled to, so a begin date in March matches month 2.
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
    public void initData() {
        // Ads are requested only in hotel-detail mode; otherwise the pager stays hidden from
        // initUI.
        if (from == FROM_HOTELDETAIL) {
            AdwordsInnTask task = new AdwordsInnTask(this);
            // Runs without a progress dialog, so the calendar stays usable while the ad loads.
            task.setShowDialog(false);
            task.addOnTaskFinishedListener(new InnmallTask.OnTaskFinishedListener() {
                @Override
                public void onTaskFinish(Object responseObj, InnmallTask what, Exception extra) {

                    if (responseObj != null) {//有广告数据
                        mNetBaseContainer.dismissErrorView();
                        bizBean = (AdwordsBizBean) responseObj;
                        // A response with a null result or an empty image list keeps the banner
                        // hidden.
                        if (null != bizBean.result && null != bizBean.result.images && bizBean.result.images.size() > 0) {
                            InnViewPagerAdapter adapter = new InnViewPagerAdapter(bizBean);
                            inn_adwords_city.setAdapter(adapter);

                            layout_pager.setVisibility(View.VISIBLE);
                        } else//没有图片，没有广告
                        {
                            layout_pager.setVisibility(View.GONE);
                        }
                    } else//没有广告数据
                    {
                        layout_pager.setVisibility(View.GONE);
                    }
                }
            });
            TaskManager.getInstance().executeTask(task);
        }
    }

    private void setDateView() {
        try {
            Calendar cal = Calendar.getInstance();

            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");

            cal.setTime(format.parse(beginDate));

            boolean todayMatch = TextUtils.equals(TimeUtil.getTodayStr("yyyy-MM-dd"), beginDate);
            boolean tomorowMatch = TextUtils.equals(TimeUtil.getTomorowStr("yyyy-MM-dd"), beginDate);
            boolean afterTomorowMatch = TextUtils.equals(TimeUtil.getDayAfterTommorow("yyyy-MM-dd"), beginDate);

            if (todayMatch || tomorowMatch || afterTomorowMatch) {//今天明天后天之内

            }

        } catch (Exception r) {

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Clears the picker's selected days when the screen is destroyed.
        daypicker.updateSelectedDaysEmpty();
    }

    /**
     * Opens the picker for a result with only a begin date; the chosen range comes back in the
     * contentValues extra built in skipNextStep.
     */
    public static void launch(Activity activity, final int requestCode,String beginTime) {
        Intent intent = new Intent(activity, CalendarActivity.class);
        intent.putExtra("beginDate",beginTime);
        intent.putExtra("from",FROM_SEARCHCONFITION);
        activity.startActivityForResult(intent, requestCode);
        ActivityAnimate.showActivity(activity);
    }

    /**
     * Fragment variant: the result is delivered to the fragment, while the intent and the
     * animation use its host activity.
     */
    public static void launch(Fragment activity, final int requestCode,String beginTime,String endDate) {
        Intent intent = new Intent(activity.getActivity(), CalendarActivity.class);
        intent.putExtra("beginDate",beginTime);
        intent.putExtra("endDate",endDate);
        intent.putExtra("from",FROM_SEARCHCONFITION);
        activity.startActivityForResult(intent, requestCode);
        ActivityAnimate.showActivity(activity.getActivity());
    }

    public static void launch(Activity activity, final int requestCode,String beginTime,String endDate) {
        Intent intent = new Intent(activity, CalendarActivity.class);
        intent.putExtra("beginDate",beginTime);
        intent.putExtra("endDate",endDate);
        intent.putExtra("from",FROM_SEARCHCONFITION);
        activity.startActivityForResult(intent, requestCode);
        ActivityAnimate.showActivity(activity);
    }

    /**
     * Starts without requesting a result and without a from extra, so the mode comes from the
     * option's scene in onHandlerIntent.
     */
    public static final void launch(final Context activityContext, HotelSearchActivity.SearchOption option,City city) {
        Intent aIntent = new Intent(activityContext, CalendarActivity.class);
        aIntent.putExtra("searchOption", option);
        aIntent.putExtra("city",city);
        activityContext.startActivity(aIntent);
        ActivityAnimate.showActivity(activityContext);
    }

    @Override
    public int getMaxYear() {
        return 0;
    }

    @Override
    public void onDayOfMonthSelected(SimpleMonthAdapter.SelectedDays<SimpleMonthAdapter.CalendarDay> currSelectedDays) {
        // Both ends are recomputed on each tap; the last day is null until the second tap.
        beginDate = caculateDate(currSelectedDays.getFirst());
        endDate = caculateDate(currSelectedDays.getLast());

        if (currSelectedDays.getFirst() != null && currSelectedDays.getLast() == null) {//只选日期
            MyToast.makeText(this, "请选择离店日期", 600).show();
        } else if (currSelectedDays.getFirst() != null && currSelectedDays.getLast() != null) {
            try {
                // Spans above 30 are refused and the end is cleared, so the next tap picks a new
                // check-out; 31 is refused while 30 proceeds.
                int spaceDays = TimeUtil.daysBetween(beginDate, endDate, "yyyy-MM-dd");
                if (spaceDays > 30) {
                    MyToast.makeText(this, "预订天数不能超过30天", Toast.LENGTH_LONG).show();
                    currSelectedDays.setLast(null);
                } else {
                    skipNextStep(from,beginDate, endDate);

                }
            }catch (Exception e)
            {
             e.printStackTrace();
            }
        }
    }


    /**
     * Dispatches on the mode; a value other than 1 or 2 does nothing and the screen stays open.
     */
    private void skipNextStep(int from,String beginDate,String endDate) {
        switch (from)
        {
            // Case 1 returns the range to the caller as ContentValues under beginDate and endDate,
            // then closes.
            case 1:
            {

                this.beginDate = beginDate;
                this.endDate = endDate;
                ContentValues values = new ContentValues();
                values.put("beginDate",beginDate);
                values.put("endDate",endDate);

                new Intent();
                setResult(RESULT_OK, new Intent().putExtra("contentValues", values));
                mFinish();
            }
            break;

            // Case 2 writes the range into the search option and opens the next screen before
            // closing.
            case 2:
            {
                searchOption.in = beginDate;
                searchOption.out = endDate;

                // An option from value of "1" goes to hotel search with a location built from the
                // city's coordinates. Otherwise the scene chooses between the two ad screens:
                // official also receives the loaded ad bean, and any other scene opens nothing.
                if (TextUtils.equals(searchOption.from,"1"))
                {
                    InnLocation aLoc = new InnLocation();
                    aLoc.setLatitude(Double.valueOf(city.latitude));
                    aLoc.setLongitude(Double.valueOf(city.longitude));

                    HotelSearchActivity.launch(this, searchOption,aLoc);
                }else
                {
                    if (searchOption.scene.equals("official"))
                        Adwords_Biz.launch(this, searchOption,city,bizBean);
                    else if (searchOption.scene.equals("travel"))
                        Adwords_Siz.launch(this, searchOption,city,null);
                }

                mFinish();
            }
            break;
        }
    }

    /**
     * Pager adapter showing one full-size, centre-cropped image per ad URL, read from the bean it
     * was built with.
     */
    class InnViewPagerAdapter extends PagerAdapter {
        AdwordsBizBean bizBean;

        public InnViewPagerAdapter(AdwordsBizBean bizBean) {
            this.bizBean = bizBean;
        }

        @Override
        public int getCount() {
            // A missing bean, result or image list yields zero pages.
            if (bizBean != null) {
                if (bizBean.result != null && bizBean.result.images != null) {
                    return bizBean.result.images.size();
                } else
                    return 0;
            }
            return 0;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            RemoteImageView photoView = new RemoteImageView(container.getContext());
            photoView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Empty URLs fall back to the default hotel drawable.
            if (TextUtils.isEmpty(bizBean.result.images.get(position))) {
                photoView.setImageResource(R.drawable.hoteldetail_defaultimg);
            } else {
                photoView.setImageUrl(bizBean.result.images.get(position));
            }

            container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);

            return photoView;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // instantiateItem returns the image view itself as the page key, so an identity
            // comparison matches a page to its view.
            return arg0 == arg1;
        }
    }



    /**
     * Background ad request; the value returned from onTaskLoading reaches the listener registered
     * in initData as responseObj.
     */
    private class AdwordsInnTask extends InnmallTask {
        public AdwordsInnTask(Context context) {
            super(context);
        }

        @Override
        protected Object onTaskLoading() throws Exception {
            //加载广告数据
            if (city != null) {
                try {
                    // The ad slot is "biz" for the official scene and "viewp" for any other; it
                    // stays null when there is no search option.
                    String position = null;
                    if (null != searchOption) {
                        if (searchOption.scene.equals("official")) {
                            position = "biz";
                        } else {
                            position = "viewp";
                        }
                    }
                    String cityBeanStr = InmallProtocol.getBizBean(city.cityName, position);

                    // fastjson parses the response string into the bean that the listener casts.
                    AdwordsBizBean bizBean = JSON.parseObject(cityBeanStr, AdwordsBizBean.class);
                    return bizBean;
                } catch (Exception e) {//显示错误信息
                    // On failure the error view offers a retry that reruns initData, and null is
                    // returned, so the banner stays hidden.
                    mNetBaseContainer.showErrorMsg(e.toString(), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            initData();
                        }
                    });
                }
            }
            // Without a city no request is made, and the listener hides the banner.
            return null;
        }
    }
}
