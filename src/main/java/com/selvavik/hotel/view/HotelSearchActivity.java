/*
 * Runs a hotel search screen that shows one set of search results either as a list fragment or as
 * a map fragment. The search conditions arrive in the intent. When there are none, they are built
 * from today's check-in date, the following day and the provider's location. searchHotels runs a
 * SearchTask that reads hotels stored in the local database for that place and check-in date, or
 * else asks the server and then sorts and stores the reply. When the task finishes, showHotels
 * filters the stored result by the option's funnels, sorts it for the list, feeds both fragments
 * and refreshes the title bar's city and count. Results from the funnel, detail, place, city and
 * calendar screens change the shared mSearchOption and usually start a new search, while EventBus
 * events bring in cached batches, located addresses, sort choices and dates.
 */
package com.selvavik.hotel.view;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jiajixin.nuwa.Hack;

import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.selvavik.hotel.data.HotelCacheService;
import com.selvavik.hotel.data.InnmallDB;
import com.selvavik.hotel.event.FunnelSortEvent;
import com.selvavik.hotel.event.SearchConditionCityUpdateEvent;
import com.selvavik.hotel.event.UpdateDateEvent;
import com.selvavik.hotel.http.exception.ExceptionHandler;
import com.selvavik.hotel.location.InnLocation;
import com.selvavik.hotel.log.MA;
import com.selvavik.hotel.model.City;
import com.selvavik.hotel.model.FunnelForm;
import com.selvavik.hotel.model.Hotel;
import com.selvavik.hotel.model.Hotels;
import com.selvavik.hotel.model.InnModel;
import com.selvavik.hotel.protocol.InmallProtocol;
import com.selvavik.hotel.task.GeoTask;
import com.selvavik.hotel.task.InnmallTask;
import com.selvavik.hotel.task.TaskManager;
import com.selvavik.hotel.theme.reflect.ThemeUtility;
import com.selvavik.hotel.utility.ActivityAnimate;
import com.selvavik.hotel.utility.HotelUtil;
import com.selvavik.hotel.utility.QuickSort;
import com.selvavik.hotel.utility.TimeUtil;
import com.selvavik.hotel.utility.Util;
import com.selvavik.hotel.utility.inject.ViewInject;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class HotelSearchActivity extends InnBaseActivity implements View.OnClickListener, InnFragment.FragmentActionListener {

    /** 进入漏斗 */
    public static final int ACTIVITY_RESULT_FUNNEL = 1;

    /** 进入酒店详情界面 */
    public static final int ACTIVITY_RESULT_HOTELDETAIL = 2;

    /**
     * Request code for the calendar opened from the date view; onActivityResult reads new check-in
     * and check-out dates from its result.
     */
    public final int INENT_ACTION_MAP_TIME = 11;

    /** 进入城市选择界面 */
    public static final int ACTIVITY_RESULT_CITY = 4;
    /**
     * Request code for the place search opened from the search box; its result carries an
     * "inLocation" extra.
     */
    private static final int Activity_RESULT_PLACE = 3;

    /**
     * These two values also index mFragments, and showFragmentIndicator finds the other fragment
     * as 1 - which, so they must stay 0 and 1.
     */
    public static final int SHOWMODE_LIST = 0;
    public static final int SHOWMODE_MAP = 1;
    /**
     * Address shown in the search box after a place was picked, empty otherwise; goHotelDetail
     * passes it on to the detail screen.
     */
    public String searchPlace = "";

    /**
     * Message code the handler uses for a batch of hotels delivered by the cache service.
     */
    public static final int HANDLER_LARGEHOTELS_RETURN = 1;
    ImageView left_img;
    @ViewInject(id = R.id.sh)
    TextView sh;
    ImageView map_btn;
    View center_view;
    TextView city_tv, num_tv;
    @ViewInject(id = R.id.searchView)
    View searchView;
    @ViewInject(id = R.id.date_view)
    View date_view;
    @ViewInject(id = R.id.inDate_tv)
    TextView inDate_tv;
    @ViewInject(id = R.id.outDate_tv)
    TextView outDate_tv;
    @ViewInject(id = R.id.funnel)
    View funnel;
    /**
     * Index 0 holds the list fragment and index 1 the map fragment, both taken from the layout
     * once by initFragment.
     */
    Fragment[] mFragments;
    TextView date_tv;
    /**
     * Last search result, set by SearchTask on success or by a cache batch; while it is null,
     * showHotels clears both fragments.
     */
    Hotels hotels;
    /**
     * Current search conditions, read and changed by most methods and replaced by SearchTask with
     * its own option on completion; saved in onSaveInstanceState.
     */
    SearchOption mSearchOption;

    // Activity 场景
    public String scene;

    public SearchOption getmSearchOption() {
        return mSearchOption;
    }

    public void setmSearchOption(SearchOption mSearchOption) {
        this.mSearchOption = mSearchOption;
    }

    /**
     * Sort key from a FunnelSortEvent; while empty, the list keeps the order the hotels were
     * stored in.
     */
    private String currentSortOption;

    public String getCurrentSortOption() {
        return currentSortOption;
    }

    public void setCurrentSortOption(String currentSortOption) {
        this.currentSortOption = currentSortOption;
    }

    /**
     * Static, so the mode outlives this instance: launch with a mode sets it before the screen
     * starts, and every instance reads and writes the same value.
     */
    private static int showMode = SHOWMODE_LIST;
    ArrayList<Hotel> showHotelList;

    /**
     * Page name last logged through MA, "list" or "map", so a mode change can end the old page
     * before logging the new one.
     */
    private String screenEvent;

    @Override
    protected String getPageName() {
        return null;
    }

    /** Opens the search with the option, read back in onHandlerIntent from "mSearchOption". */
    public static void launch(Context context, SearchOption option) {
        Intent intent = new Intent(context, HotelSearchActivity.class);
        intent.putExtra("mSearchOption", option);
        context.startActivity(intent);
        ActivityAnimate.showActivity(context);
    }

    /** Searches around loc, which becomes the option's location. */
    public static void launch(Context context, SearchOption option, InnLocation loc) {
        // Changes the caller's option object itself before it is put into the intent.
        option.loc = loc;
        launch(context, option);
    }

    /** mode is SHOWMODE_LIST or SHOWMODE_MAP: the static mode the new screen opens in. */
    public static void launch(Context context, SearchOption option, int mode) {
        // Set before the activity starts so that initFragment in the new instance opens in this
        // mode.
        showMode = mode;
        launch(context, option);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 从Intent中取出Option
        onHandlerIntent(getIntent());

        // Without an option in the intent, search for one night starting at the check-in date
        // TimeUtil gives, around the provider's location.
        if (mSearchOption == null) {
            mSearchOption = new SearchOption();
            mSearchOption.in = TimeUtil.getCheckinStr("yyyy-MM-dd");
            mSearchOption.out = TimeUtil.nextDay(mSearchOption.in);
            mSearchOption.loc = InnmallApp.getInstance().locationProvider.getLocation();
        }

        // initUI must follow onHandlerIntent because setData reads mSearchOption, and initFragment
        // must follow initUI because setFragmentIndicator uses the title bar's map button.
        initUI(savedInstanceState);
        initFragment();

        // After recreation the saved option replaces the one from the intent, although the UI and
        // fragments were already set up with the intent's option.
        if (savedInstanceState != null) {
            mSearchOption = (SearchOption)savedInstanceState.getSerializable("mSearchOption");
            if (mSearchOption != null && !TextUtils.isEmpty(mSearchOption.scene)) {
                scene = mSearchOption.scene;
            }

        }

        // Type 3 is what the place-search result sets, so a search around a picked place shows its
        // address in the search box and as the list's center.
        if (mSearchOption != null && mSearchOption.loc != null && mSearchOption.loc.getType() == 3
                && !TextUtils.isEmpty(mSearchOption.loc.getAddress())) {
            sh.setText(mSearchOption.loc.getAddress());
            searchPlace = mSearchOption.loc.getAddress();

            ContentValues contentValues = new ContentValues();
            contentValues.put("city", searchPlace);
            ((HotelListFragment)mFragments[0]).setHotelCenter(contentValues);
        }

        // 开始对酒店进行搜索
        searchHotels(mSearchOption);

        // Registration happens only after the first search has been started and is undone in
        // onDestroy.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        onHandlerIntent(intent);
        // A new intent without an option keeps the previous one; a default is built only if there
        // never was one.
        if (mSearchOption == null) {
            mSearchOption = new SearchOption();
            mSearchOption.in = TimeUtil.getCheckinStr("yyyy-MM-dd");
            mSearchOption.out = TimeUtil.nextDay(mSearchOption.in);
            mSearchOption.loc = InnmallApp.getInstance().locationProvider.getLocation();
        }
        // mFragments already exists here, so initFragment only applies the current mode before the
        // new search.
        initFragment();
        // 开始对酒店进行搜索
        searchHotels(mSearchOption);

    }

    private void onHandlerIntent(Intent intent) {
        // An option from the intent has its dialog turned off and takes this activity's scene
        // field, and it falls back to the provider's location when it has none.
        Serializable mOptionObj = intent.getSerializableExtra("mSearchOption");
        if (mOptionObj != null) {
            mSearchOption = (SearchOption)mOptionObj;
            mSearchOption.showDialog = false;// 关掉弹窗提示
            mSearchOption.scene = scene;
            if (mSearchOption.loc == null) {
                mSearchOption.loc = InnmallApp.getInstance().locationProvider.getLocation();
            }
        }
    }

    /**
     * 初始化Ui
     */
    private void initUI(Bundle savedInstanceState) {
        setContentView(R.layout.hotel_search_activity);

        setLeftClick(null);
        // The base title bar is emptied and replaced by the search title layout, whose views are
        // found through titlebar below.
        titlebar.removeAllViews();
        View view = LayoutInflater.from(this).inflate(R.layout.titlebar_title_hotelsearch, null);
        
        // ThemeUtility looks up the named themed drawable, with the bundled resource given as the
        // fallback.
        view.setBackgroundDrawable(ThemeUtility.getDrawable(this,"inn_union_titlebar_shape_bg"
                ,R.drawable.inn_union_titlebar_shape_bg));
        titlebar.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        center_view = titlebar.findViewById(R.id.center_view);
        city_tv = (TextView)titlebar.findViewById(R.id.city_tv);
        num_tv = (TextView)titlebar.findViewById(R.id.num_tv);
        map_btn = (ImageView)titlebar.findViewById(R.id.map_btn);
        left_img = (ImageView)titlebar.findViewById(R.id.left_img);

        sh.setHint("关键字/酒店/地址");
        sh.setOnClickListener(this);
        left_img.setOnClickListener(this);
        map_btn.setOnClickListener(this);
        center_view.setOnClickListener(this);
        funnel.setOnClickListener(this);
        date_view.setOnClickListener(this);

        setData();
    }

    private void setData(){
        // The city is only shown once both dates are set; any exception in the block, such as a
        // null location, hides the whole center view.
        if (mSearchOption != null && !TextUtils.isEmpty(mSearchOption.in) && !TextUtils.isEmpty(mSearchOption.out)) {
            try {
                center_view.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(mSearchOption.loc.getCity())) {
                    // The city name gets 市 appended through Util.linkString; with no city the
                    // placeholder 城市 is shown.
                    city_tv.setText(Util.linkString(mSearchOption.loc.getCity(), "市"));
                } else {
                    city_tv.setText("城市");
                }
            } catch (Exception ex) {
                center_view.setVisibility(View.GONE);
            }

        }
    }

    public void updateHotelNum(List<Hotel> hotels) {
        SearchOption option = mSearchOption;
        // The count is the list size joined with 家, and 0家 for null or empty; an exception hides
        // the center view.
        try {
            if (option != null) {
                center_view.setVisibility(View.VISIBLE);
                String num = "";
                if (hotels != null && hotels.size() > 0) {
                    num = Util.linkString(hotels.size(), "家");
                } else {
                    num = "0家";
                }
                num_tv.setText(num);
            }
        } catch (Exception ex) {
            center_view.setVisibility(View.GONE);
        }
    }

    /**
     * 初始化Fragment
     */
    private void initFragment() {
        // The fragments are looked up only on the first call, so calls from onNewIntent reuse
        // them.
        if (mFragments == null) {
            mFragments = new Fragment[2];
            mFragments[0] = getSupportFragmentManager().findFragmentById(R.id.listview_fm);
            mFragments[1] = getSupportFragmentManager().findFragmentById(R.id.mapview_fm);
        }

        // 根据场景，选取显示方式
        onTapFragmentByScene();

    }

    /**
     * 根据场景，选取显示方式
     */
    private void onTapFragmentByScene() {

        // Only the static showMode decides the mode here; the scene is not read.
        setFragmentIndicator(showMode);

    }

    /**
     * 切换显示方式
     * 
     * @param which
     */
    public void setFragmentIndicator(int which) {
        // The list mode sends FROM_CITY with the next search and the map mode sends FROM_NEARBY.
        // Both modes fade the button in over 200 ms, but only the map mode shows the date view.
        // Any exception, including a null option, is printed and skips the remaining steps.
        try{
            showMode = which;
            AnimatorSet set;
            switch (which) {
                case SHOWMODE_LIST:
                    mSearchOption.from = SearchOption.FROM_CITY;
                    
                    map_btn.setImageResource(R.drawable.map_btn);
                    set = new AnimatorSet();
                    set.playTogether(ObjectAnimator.ofFloat(map_btn, "alpha", 0.0F, 1.0F));
                    set.setDuration(200);
                    set.start();

                    setDateView(false);
                break;
                case SHOWMODE_MAP:
                    mSearchOption.from = SearchOption.FROM_NEARBY;
                    
                    map_btn.setImageResource(R.drawable.list_btn);
                    set = new AnimatorSet();
                    set.playTogether(ObjectAnimator.ofFloat(map_btn, "alpha", 0.0F, 1.0F));
                    set.setDuration(200);
                    set.start();

                    setDateView(true);
                break;
            }

            // The fragments are swapped first; then the stored hotels are reshown and the page
            // view for the new mode is logged.
            showFragmentIndicator(which);

            // 切换Fragment后去显示酒店
            showHotels(false);

            changeScreenEventByShowMode();
        }catch(Exception ex){
            System.out.print(ex.toString());
        }
    }

    /**
     * 显示Fragment
     * 
     * @param which
     */
    public void showFragmentIndicator(int which) {
        // which must be 0 or 1, e.g. 1 shows the map and hides the list; commitAllowingStateLoss
        // lets this run after the state was saved without throwing.
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.show(mFragments[which]);
        fragmentTransaction.hide(mFragments[1 - which]);
        fragmentTransaction.commitAllowingStateLoss();
    }

    public void hideAllFragments() {
        getSupportFragmentManager().beginTransaction().hide(mFragments[0]).hide(mFragments[1]).commitAllowingStateLoss();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saved under the same key the intent uses, so onCreate reads it back from
        // savedInstanceState.
        super.onSaveInstanceState(outState);
        Log.e("HotelSearchActivity", "recycle Activity -------- ");
        if (mSearchOption != null) {
            outState.putSerializable("mSearchOption", mSearchOption);
        }
    }

    @Override
    protected void onStop(){
        super.onStop();
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the hotels stored in the local database by SearchTask, so later searches go back
        // to the server.
        InnmallDB.getInstance(this).deleteHotelData();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Cache batches are passed through this handler so the fragment update runs on the looper of
     * the thread that created the activity.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            
            switch (msg.what) {
                case HANDLER_LARGEHOTELS_RETURN:
                    // Only non-empty batches are used; hotels is replaced before the location
                    // check, so a batch for another place becomes the stored result but is not
                    // shown now.
                    HotelCacheService.EventHotelCacheCompleted mEventHotelCacheCompleted = (HotelCacheService.EventHotelCacheCompleted)msg.obj;
                    if (mEventHotelCacheCompleted != null && mEventHotelCacheCompleted.hotels != null &&
                            mEventHotelCacheCompleted.hotels.getHotels() != null && mEventHotelCacheCompleted.hotels.getHotels().size() > 0) {
                        hotels = mEventHotelCacheCompleted.hotels;
                        if (!mSearchOption.loc.equals(mEventHotelCacheCompleted.option.loc)) {
                            return;
                        }
                        if (mFragments[0] != null) {
                            // Only the list is updated here, filtered by funnels and sorted in the
                            // same order of steps that showHotels uses for the list.
                            ArrayList<Hotel> hotels = HotelUtil.funnelHotels(
                                    HotelSearchActivity.this.hotels.getHotels(), mSearchOption.funnels);

                            if (!TextUtils.isEmpty(currentSortOption)) {
                                hotels = HotelUtil.sort(currentSortOption, hotels);
                            }
                            updateHotelNum(hotels);
                            setData();
                            ((HotelListFragment)mFragments[0]).setHotels(hotels);
                        }
                    }

                    break;

            }
        }
    };

    /**
     * EventBus calls onEvent on the posting thread, so the batch is handed to the handler rather
     * than touching views here.
     */
    public void onEvent(HotelCacheService.EventHotelCacheCompleted mEventHotelCacheCompleted) {
        if(mEventHotelCacheCompleted != null && mEventHotelCacheCompleted.hotels != null){
            Message msg = handler.obtainMessage(HANDLER_LARGEHOTELS_RETURN);
            msg.obj = mEventHotelCacheCompleted;
            handler.sendMessage(msg);
        }
    }

    public void onEventMainThread(InnLocation loc) {
        // Only applied when the location matches the current search location and carries both a
        // city and an address; the fields are copied into the option's own location object.
        if (loc != null && !TextUtils.isEmpty(loc.getCity()) && !TextUtils.isEmpty(loc.getAddress())
                && loc.equals(mSearchOption.loc)) {
            mSearchOption.loc.setCity(loc.getCity());
            mSearchOption.loc.setShortAddress(loc.getShortAddress());
            mSearchOption.loc.setAddress(loc.getAddress());

            updateAddress(loc);
        }
    }

    /**
     * 更新地址
     * 
     * @param loc
     */
    private void updateAddress(InnLocation loc) {

        // When neither the short address nor the address is known, a GeoTask is started for the
        // location; otherwise the title is refreshed straight away.
        if (loc != null) {

            if (TextUtils.isEmpty(loc.getShortAddress()) && TextUtils.isEmpty(loc.getAddress())) {
                TaskManager.getInstance().executeTask(new GeoTask(loc));
            } else {
                setData();
            }
        }
    }

    public void showHotels() {
        showHotels(false);
    }

    /**
     * 酒店在列表和Map上显示
     * 
     * @param newsearch
     */
    public void showHotels(boolean newsearch) {
        // With no stored result, which covers every search that has not yet succeeded, both
        // fragments are cleared and the count reads 0家.
        if (hotels != null) {
            // Both fragments get the funnel-filtered hotels; only the list is also sorted, so
            // mapHs stays in the stored order.
            ArrayList<Hotel> funnelhotels = HotelUtil.funnelHotels(hotels.getHotels(), mSearchOption.funnels);

            ArrayList<Hotel> listHs = funnelhotels;
            ArrayList<Hotel> mapHs = funnelhotels;

            updateAddress(mSearchOption.loc);
            // The current search location is posted as a SearchConditionCityUpdateEvent to its
            // subscribers each time the hotels are shown.
            EventBus.getDefault().post(new SearchConditionCityUpdateEvent(mSearchOption.loc));
            if (showMode == SHOWMODE_LIST) {
                // Takes the unfiltered stored list, and only the first time this runs in list
                // mode.
                if (showHotelList == null) {
                    showHotelList = hotels.getHotels();
                }

                if (!TextUtils.isEmpty(currentSortOption)) {
                    listHs = HotelUtil.sort(currentSortOption, listHs);
                }
            }

            showFragmentIndicator(showMode);

            setData();
            // The count is taken from the filtered list, e.g. 40 stored hotels of which funnels
            // keep 12 shows 12家.
            updateHotelNum(listHs);
            ((HotelListFragment)mFragments[0]).setHotels(listHs);
            ((HotelMapFragment)mFragments[1]).setHotels(HotelUtil.getMapHotels(mapHs), mSearchOption);
        } else {
            // 没有返回成功
            updateAddress(mSearchOption.loc);
            updateHotelNum(null);
            ((HotelMapFragment)mFragments[1]).setHotels(null, mSearchOption);
            ((HotelListFragment)mFragments[0]).setHotels(null);
        }
    } 

    /**
     * 开始对酒店进行搜索
     * 
     * @param option
     */
    public void searchHotels(SearchOption option) {
        // The task keeps this very option object and makes it mSearchOption on completion; the
        // title shows 加载中... until the result updates it.
        SearchTask task = new SearchTask(this,option);
        
        if (showMode == SHOWMODE_LIST) {
            showLoading();
        }
        
        city_tv.setText("加载中...");
        num_tv.setText("加载中...");
        TaskManager.getInstance().executeTask(task);
    }

    /**
     * 开始对酒店进行搜索
     * 
     * @param mMapSearchOption
     */
    public void searchHotels(HotelMapFragment.MapSearchOption mMapSearchOption) {
        if (mMapSearchOption != null) {
            // Mode 2 comes from a date change and resets the option, dropping funnels, scene and
            // location but keeping the dates; mode 1, used after a funnel change, keeps the
            // funnels.
            if (mMapSearchOption.mode == 2) {
                // 时间切换获取重置
                mSearchOption.reset();
            }
            mSearchOption.from = SearchOption.FROM_NEARBY;
            mSearchOption.loc = mMapSearchOption.loc;
            searchHotels(mSearchOption);
        }
    }

    /**
     * 查找某个地点附近的酒店
     * 
     * @param inLocation
     */
    public void searchByPlace(InnLocation inLocation) {
        // Only coordinates greater than zero are accepted, so a location with a zero coordinate
        // does nothing; reset drops any funnels before the new search.
        if (inLocation != null && inLocation.getLatitude() > 0 && inLocation.getLongitude() > 0) {
            // 城市或地理位置切换获取重置
            mSearchOption.reset();

            mSearchOption.loc = inLocation;
            mSearchOption.from = "";
            if (!TextUtils.isEmpty(inLocation.getCity())) {
                city_tv.setText(inLocation.getCity());
            }
            this.searchHotels(mSearchOption);
        }
    }

    @Override
    public void actionLaunchFunnel() {
        // 提前把hotels放进内存里
        InnmallApp.getInstance().setObjCache(hotels, FunnelActivity.class);

        // The chosen funnels come back as the "funnels" extra with ACTIVITY_RESULT_FUNNEL.
        FunnelActivity.launchForResult(this, mSearchOption, getCurrentSortOption(), showMode, ACTIVITY_RESULT_FUNNEL);

    }

    @Override
    public void actionLocSearchHotels(Object obj) {
        if (obj != null && obj instanceof HotelMapFragment.MapSearchOption) {
            // The picked place is cleared from the search box and the list header; showMode
            // becomes map only after searchHotels has already read it to decide on the loading
            // view.
            searchHotels((HotelMapFragment.MapSearchOption)obj);
            sh.setText("");
            searchPlace = "";

            ContentValues contentValues = new ContentValues();
            contentValues.put("city", "");
            ((HotelListFragment)mFragments[0]).setHotelCenter(contentValues);
            showMode = SHOWMODE_MAP;
        }

    }

    private void setShowMode() {
        // Takes the mode from whichever fragment is visible, checking the list first; if both are
        // hidden the mode stays as it was.
        if (!mFragments[0].isHidden()) {
            showMode = SHOWMODE_LIST;
        } else if (!mFragments[1].isHidden()) {
            showMode = SHOWMODE_MAP;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK results are used; the funnel branch returns before
        // super.onActivityResult, while every other path reaches it.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case ACTIVITY_RESULT_FUNNEL:// 漏斗
                    if (data != null) {
                        // 获取漏斗选项
                        @SuppressWarnings("unchecked")
                        HashMap<Integer, ArrayList<FunnelForm.FunnelItem>> funnels = (HashMap<Integer, ArrayList<FunnelForm.FunnelItem>>)data
                                .getSerializableExtra("funnels");
                        // The stored hotels are refiltered at once; in map mode a new search
                        // around the map's center follows, using mode 1 so the funnels stay.
                        mSearchOption.funnels = funnels;
                        showHotels(true);
                        if (showMode == SHOWMODE_MAP) {
                            HotelMapFragment.MapSearchOption mapSearchOption = new HotelMapFragment.MapSearchOption();
                            mapSearchOption.loc = ((HotelMapFragment)mFragments[1]).mapview.getCenterLocation();
                            mapSearchOption.mode = 1;
                            ((HotelMapFragment)mFragments[1]).setHaveZoomed(false);
                            searchHotels(mapSearchOption);
                        }
                    }

                    return;
                case ACTIVITY_RESULT_HOTELDETAIL:// 酒店详情
                    if (data != null) {
                        // The returned hotel replaces the entry at clickPosition in the list,
                        // which is -1 when the detail was opened without a position, and the
                        // matching entry on the map.
                        Hotel h = (Hotel)data.getSerializableExtra("hotel");
                        if (h != null) {
                            // 地图和列表都进行更新
                            if (mFragments[0] != null)
                                ((HotelListFragment)mFragments[0]).updateHotel(h, clickPosition);
                            if (mFragments[1] != null)
                                ((HotelMapFragment)mFragments[1]).updateHotel(h);
                        }
                        setDateView(showMode == SHOWMODE_MAP ? true : false);
                    }

                    break;

                case Activity_RESULT_PLACE:// 搜索地点
                    if (data != null) {
                        // Coordinates must be greater than zero; an address fills the search box
                        // and moves the list header and map to the place, while no address clears
                        // the box.
                        InnLocation inLocation = (InnLocation)data.getSerializableExtra("inLocation");
                        if (inLocation != null && inLocation.getLatitude() > 0 && inLocation.getLongitude() > 0) {

                            if (!TextUtils.isEmpty(inLocation.getAddress())) {
                            
                                ContentValues contentValues = new ContentValues();
                                contentValues.put("update", false);
                                contentValues.put("city", inLocation.getAddress());
                                contentValues.put("num", "");
                                sh.setText(inLocation.getAddress());
                                searchPlace = inLocation.getAddress();

                                ((HotelListFragment)mFragments[0]).setHotelCenter(contentValues);
                                ((HotelMapFragment)mFragments[1]).moveNewLoaction(inLocation, true);
                            } else {
                                sh.setText("");
                                searchPlace = "";
                                
                            }
                            
                            // Marks the location as picked from place search, the type onCreate
                            // checks for; searchByPlace then resets the option and searches there.
                            inLocation.setType(3);
                            searchByPlace(inLocation);

                        }
                    }
                    break;

                case ACTIVITY_RESULT_CITY:// 选择城市
                    if (data != null) {
                        // A chosen city with coordinates wins and becomes a type 2 city-center
                        // location; otherwise the returned current city is used as type 1. Unlike
                        // searchByPlace, the option is not reset, so funnels carry over. The
                        // coordinate strings must parse as doubles.
                        City city = (City)data.getSerializableExtra("city");
                        InnLocation cloc = (InnLocation)data.getSerializableExtra("currentCity");

                        sh.setText("");
                        searchPlace = "";
                        ContentValues contentValues = new ContentValues();
                        contentValues.put("city", "");
                        ((HotelListFragment)mFragments[0]).setHotelCenter(contentValues);
                        
                        if (city != null && !TextUtils.isEmpty(city.latitude) && !TextUtils.isEmpty(city.longitude)) {
                            InnLocation loc = new InnLocation();
                            loc.setLatitude(Double.parseDouble(city.latitude));
                            loc.setLongitude(Double.parseDouble(city.longitude));
                            loc.setCity(city.cityName);
                            loc.setAddress(city.cityName + "(市中心)");
                            loc.setType(2);

                            mSearchOption.loc = loc;
                            mSearchOption.from = SearchOption.FROM_CITY;
                            searchHotels(mSearchOption);
                        } else if (cloc != null) {
                            cloc.setType(1);

                            mSearchOption.loc = cloc;
                            mSearchOption.from = SearchOption.FROM_NEARBY;
                            searchHotels(mSearchOption);
                        }
                    }
                    break;
                case INENT_ACTION_MAP_TIME:

                    if (data != null) {
                        // The calendar returns the dates in a ContentValues under "beginDate" and
                        // "endDate". Only map mode starts a new search, using mode 2, which resets
                        // the option but keeps these dates. The posted event has isMapFragment
                        // true, so this activity's own date handler skips it.
                        ContentValues contentValues = (ContentValues)data.getParcelableExtra("contentValues");
                        String beginDate = contentValues.getAsString("beginDate");
                        String endDate = contentValues.getAsString("endDate");

                        SearchOption searchOption = getmSearchOption();
                        searchOption.in = beginDate;
                        searchOption.out = endDate;

                        if (showMode == SHOWMODE_MAP) {
                            HotelMapFragment.MapSearchOption mapSearchOption = new HotelMapFragment.MapSearchOption();
                            mapSearchOption.loc = ((HotelMapFragment)mFragments[1]).mapview.getCenterLocation();
                            mapSearchOption.mode = 2;
                            ((HotelMapFragment)mFragments[1]).setHaveZoomed(false);
                            searchHotels(mapSearchOption);

                            setDateView(true);

                        }
                        EventBus.getDefault().post(new UpdateDateEvent(beginDate, endDate, true));
                    }

                    break;
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.date_view:
                {
                    SearchOption searchOption = getmSearchOption();
                    // The date view is shown first so that any missing dates are filled in before
                    // the option goes to the calendar.
                    setDateView(true);

                    CalendarDialogActivity.launch(this, INENT_ACTION_MAP_TIME, searchOption);

                }
                break;
            case R.id.sh:
                InnLocation loc = mSearchOption.loc;
                // Place search only opens when the current location has coordinates greater than
                // zero.
                if (loc != null && loc.getLatitude() > 0 && loc.getLongitude() > 0) {
                
                    AdwordsActivity.launch(this, loc, scene , Activity_RESULT_PLACE);
                    MA.onEvent("selectlocation_search");
                }

                break;
            case R.id.funnel:
                actionLaunchFunnel();
                break;
            case R.id.map_btn:
                // setFragmentIndicator sets the icon again for the new mode, e.g. going from map
                // to list ends with map_btn shown.
                if (showMode == SHOWMODE_MAP) {
                    map_btn.setImageResource(R.drawable.list_btn);
                    showMode = SHOWMODE_LIST;

                    setFragmentIndicator(showMode);
                } else if (showMode == SHOWMODE_LIST) {
                    map_btn.setImageResource(R.drawable.map_btn);
                    showMode = SHOWMODE_MAP;

                    setFragmentIndicator(showMode);
                }

                break;
            case R.id.left_img:
                mFinish();
                break;
            case R.id.center_view:

                intent = new Intent(getActivity(), CityListActivity.class);
                startActivityForResult(intent, ACTIVITY_RESULT_CITY);
                ActivityAnimate.showActivity(this.getActivity());
                break;
        }
    }

    public void setDateView(boolean isShow) {
        // The 200 ms animation runs only when the visibility really changes; visibility is set
        // again afterwards in either case.
        if (!isShow) {
            if (date_view.getVisibility() == View.VISIBLE) {
                date_view.setVisibility(View.GONE);
                AnimatorSet set = new AnimatorSet();
                set.playTogether(ObjectAnimator.ofFloat(sh, "translationX", 0));
                set.setDuration(200);
                set.start();
            }
            date_view.setVisibility(View.GONE);
        } else {
            if (date_view.getVisibility() == View.GONE) {
                date_view.setVisibility(View.VISIBLE);

                AnimatorSet set = new AnimatorSet();
                set.playTogether(ObjectAnimator.ofFloat(sh, "translationX", 0));
                set.setDuration(200);
                set.start();
            }
            date_view.setVisibility(View.VISIBLE);
            SearchOption searchOption = getmSearchOption();

            // Missing dates are written back into the shared option, the check-out being the day
            // after check-in, before both are shown as MM-dd.
            if (TextUtils.isEmpty(searchOption.in) || TextUtils.isEmpty(searchOption.out)) {
                String initBegin = TimeUtil.getCheckinStr("yyyy-MM-dd");
                searchOption.in = initBegin;
                searchOption.out = TimeUtil.nextDay(initBegin);
            }

            String inDate = TimeUtil.getSimpleDate(searchOption.in, "MM-dd");
            String outDate = TimeUtil.getSimpleDate(searchOption.out, "MM-dd");

            inDate_tv.setText(inDate);
            outDate_tv.setText(outDate);
        }
    }

    /**
     * List position of the hotel opened in the detail screen, or -1, used when the detail result
     * returns.
     */
    private int clickPosition;

    class HotelRetryOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Shows the fragment for the current mode again if it was hidden, committing with
            // state loss allowed.
            if (showMode == SHOWMODE_LIST && mFragments[0].isHidden()) {
                getSupportFragmentManager().beginTransaction().show(mFragments[0]).commitAllowingStateLoss();
            } else if (showMode == SHOWMODE_MAP && mFragments[1].isHidden()) {
                getSupportFragmentManager().beginTransaction().show(mFragments[1]).commitAllowingStateLoss();
            }
        }

    }

    /**
     * Description: 进入酒店详情界面
     * @param hotel
     */
    public void goHotelDetail(Hotel hotel) {
        goHotelDetail(hotel, -1);
    }

    /**
     * Description: 进入酒店详情界面
     * @param hotel
     * @param position 设置item当前的位置
     */
    public void goHotelDetail(Hotel hotel,int position) {
        // Remembers the position for the detail result, which arrives as
        // ACTIVITY_RESULT_HOTELDETAIL.
        clickPosition = position;
        HotelDetailActivity.launch(this, hotel, mSearchOption.in, mSearchOption.out,
                searchPlace, ACTIVITY_RESULT_HOTELDETAIL);
    }

    @Override
    protected void mFinish() {
        super.mFinish();

        // Adds the closing animation after the base class's finish.
        ActivityAnimate.finishActivity(this);
    }

    public static class SearchOption implements InnModel {
        public InnLocation loc;
        /**
         * in and out hold yyyy-MM-dd dates; from is FROM_NEARBY, FROM_CITY or empty after reset or
         * a place search; funnels maps filter groups to chosen items.
         */
        public String resultcount = "10";
        public String in;
        public String out;
        public boolean showDialog = true;
        // 搜索类型
        public String from;
        public String scene;
        public HashMap<Integer, ArrayList<FunnelForm.FunnelItem>> funnels;
        public boolean showFavorite = false;

        public static final String FROM_NEARBY = "1";
        public static final String FROM_CITY = "2";

        @Override
        public Object clone() throws CloneNotSupportedException {
            // Object.clone makes a shallow copy, so loc and funnels stay shared with the copy.
            return super.clone();
        }

        public void reset() {
            // Clears location, search type, funnels and scene and turns the dialog back on; dates,
            // result count and showFavorite are kept.
            loc = null;
            from = "";
            funnels = null;
            showDialog = true;
            scene = "";
        }
    }

    class SearchTask extends InnmallTask<Hotels> {
        SearchOption option;

        public SearchTask(Context context, SearchOption option) {
            // 不显示loading框
            super(context, false);
            // The option is kept as given, and onTaskCompleted makes it the activity's current
            // option.
            this.option = option;
        }

        @Override
        protected Hotels onTaskLoading() throws Exception {
            Hotels hotels = null;
            // Without an option, a location or a check-in date the task returns null, which
            // onTaskCompleted handles as a failed search.
            if (option != null && option.loc != null && !TextUtils.isEmpty(option.in)) {
                if (showMode == SHOWMODE_LIST) {
                    showLoading();
                }
                // The local lookup uses latitude, longitude, check-in date and city, not the
                // check-out date; a hit skips the server, the distance step and the sort.
                hotels = InnmallDB.getInstance(InnmallApp.getInstance()).getHotels(option.loc.getLatitude(), option.loc.getLongitude(), option.in, option.loc.getCity());
                if (hotels == null) {
                    hotels = InmallProtocol.searchHotels(option.loc.getCity(), String.valueOf(option.loc.getLatitude()),
                            String.valueOf(option.loc.getLongitude()), option.in, option.out, "300", option.from);

                    // Fresh server results get distances from the search point, are sorted with
                    // QuickSort when non-empty, and are stored so the same search is answered
                    // locally until onDestroy deletes them.
                    HotelUtil.caculateHotelDistance(hotels.getHotels(), option.loc.getLatitude(), option.loc.getLongitude(), option.loc.getCity());
                    
                    if (Util.getListSize(hotels.getHotels()) > 0) {
                        QuickSort.sort(hotels.getHotels());
                    }
                    InnmallDB.getInstance(InnmallApp.getInstance()).insertHotels(hotels);
                }
                
            }

            return hotels;
        }

        @Override
        protected void onTaskCompleted(Hotels hts) {
            // The task's option becomes current even if mSearchOption was changed meanwhile, and
            // setShowMode syncs the static mode with the visible fragment.
            mSearchOption = option;

            updateAddress(mSearchOption.loc);
            setShowMode();
            // A stat of 1 marks success; a non-empty result moves the list header or re-centers
            // the map on the searched location before showHotels fills both fragments.
            if (hts != null && hts.getStat() == 1) {
                if (showMode == SHOWMODE_LIST) {
                    showLoadSuccess(true);
                }
                hotels = hts;
                if (hotels.getHotels() != null && hotels.getHotels().size() > 0) {
                    ((HotelListFragment)mFragments[0]).showLoadingResultMsg(false);
                    switch (showMode) {
                        case SHOWMODE_LIST:
                            ((HotelListFragment)mFragments[0]).movelistheader();
                        break;
                        case SHOWMODE_MAP:
                            ((HotelMapFragment)mFragments[1]).moveNewLoaction(option.loc, true);
                        break;
                    }

                    showHotels(true);

                    changeScreenEventByShowMode();

                } else {
                    // On an empty successful result the count reads 0家 and only the fragment for
                    // the current mode is cleared.
                    setData();
                    updateHotelNum(null);
                    if (showMode == SHOWMODE_MAP) {
                        ((HotelMapFragment)mFragments[1]).setHotels(null, mSearchOption);
                    } else if (showMode == SHOWMODE_LIST) {
                        ((HotelListFragment)mFragments[0]).showLoadingResultMsg(true);
                        ((HotelListFragment)mFragments[0]).setHotels(null);
                    }
                }
            } else {
                setData();
                updateHotelNum(null);
                // The server's message is used first; without one, ExceptionHandler turns the
                // task's exception into text, falling back to the unknown-exception string.
                String msg = "";
                if (hts != null) {
                    msg = hts.getMsg();
                }

                if (TextUtils.isEmpty(msg)) {
                    msg = ExceptionHandler.MyToastException(getSelfContext(), mException, R.string.unknow_exception,
                            false);
                }

                // The retry button searches again with the current option, which by now is this
                // task's option.
                mNetBaseContainer.showErrorMsg(msg, new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        searchHotels(mSearchOption);
                    }
                });
                if (showMode == SHOWMODE_MAP) {
                    ((HotelMapFragment)mFragments[1]).setHotels(null, mSearchOption);
                } else if (showMode == SHOWMODE_LIST) {
                    ((HotelListFragment)mFragments[0]).showLoadingResultMsg(true);
                    ((HotelListFragment)mFragments[0]).setHotels(null);
                }

            }
        }
    }

    /**
     * 统计时，根据模式，更新页面时进行统计
     */
    private void changeScreenEventByShowMode() {
        // Nothing is logged before a result exists. The first call shows the page, a mode change
        // ends the old page and shows the new one, and repeating the same mode logs nothing, e.g.
        // list to map gives logScreenEnd("list") then logScreenShow("map").
        if (hotels != null) {
            String event;
            if (showMode == SHOWMODE_LIST) {
                event = "list";
            } else {
                event = "map";
            }
            
            if(!TextUtils.isEmpty(event)){
                if (TextUtils.isEmpty(screenEvent)) {
                    MA.logScreenShow(this, event);
                } else if (!TextUtils.equals(event, screenEvent)) {
                    MA.logScreenEnd(screenEvent, null);
                    MA.logScreenShow(this, event);
                }
                screenEvent = event;
            }
        }
    }

    
    /******************************************** 酒店排序*/
    public void onEventMainThread(FunnelSortEvent event) {
        // The sort applies to the stored hotels without a new search and stays in effect for later
        // list updates.
        if (event != null && !TextUtils.isEmpty(event.getFunnelSortOption())) {
            setCurrentSortOption(event.getFunnelSortOption());
            
            showHotels();

        }
    }

    /******************************************** 日期选择*/
    
    public void onEventMainThread(UpdateDateEvent event){
        if(event != null && !TextUtils.isEmpty(event.beginDate) && !TextUtils.isEmpty(event.endDate)){
            // Events with isMapFragment come from this screen's own calendar result, which has
            // already set the dates. Other events only update the dates, with no new search, and
            // show the date view in map mode or hide it in list mode.
            if(!event.isMapFragment){
                SearchOption searchOption = getmSearchOption();
                searchOption.in = event.beginDate;
                searchOption.out = event.endDate;

                setDateView(showMode == SHOWMODE_MAP ? true : false);
            }
        }
    }
}
