/*
 * Lets the user pick a city from a grouped list, then returns it as an activity result. The cities
 * come from a local table when CityDbUtils allows it; otherwise InitCityListTask downloads them,
 * stores them and loading is retried. handler receives the grouped map on the main thread. It puts
 * the current-location entry first, builds the side index and the expandable list adapter, and
 * reveals the list. errorHandler shows a retry panel instead. A list row, grid cell, search result
 * or current-city tap sets a "city" or "currentCity" result, records history on a background
 * thread, then either finishes or opens CalendarSingleActivity when a search scene was passed in.
 */
package com.selvavik.hotel.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selvavik.hotel.data.CityDbUtils;
import com.selvavik.hotel.data.CityDbUtils.SearchCity;
import com.selvavik.hotel.location.InnLocation;
import com.selvavik.hotel.location.LocationProviderProxy;
import com.selvavik.hotel.model.City;
import com.selvavik.hotel.order.OrderCreateEvent;
import com.selvavik.hotel.task.InitCityListTask;
import com.selvavik.hotel.task.InnmallTask;
import com.selvavik.hotel.task.TaskManager;
import com.selvavik.hotel.theme.reflect.ThemeUtility;
import com.selvavik.hotel.utility.ActivityAnimate;
import com.selvavik.hotel.utility.Debug;
import com.selvavik.hotel.utility.GreedIsGood;
import com.selvavik.hotel.utility.Util;
import com.selvavik.hotel.utility.ViewUtility;
import com.selvavik.hotel.webhacker.Utils;
import com.selvavik.hotel.widget.FloatingGroupExpandableListView.FloatingGroupExpandableListView;
import com.selvavik.hotel.widget.FloatingGroupExpandableListView.WrapperExpandableListAdapter;
import com.selvavik.hotel.widget.TitleBar;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Pattern;

/**
 * Implements OnLocationFindListener so findLocation can register this instance with the app's
 * location provider and receive onLocationFind callbacks.
 */
public class CityListActivity extends InnActivity implements LocationProviderProxy.OnLocationFindListener {

    /**
     * Message codes. handler does not check what, so GETCITYSUCCESS only labels the message.
     * errorHandler switches on HAVENET (reload and stop the timer) and SERVICEERROR (show the
     * retry panel).
     */
    private static final int GETCITYSUCCESS = 0;
    private static final int HAVENET = 104;
    private static final int SERVICEERROR = 105;
    FloatingGroupExpandableListView list;
    public Handler handler;
    InnLocation currentLocation;
    /**
     * The grouped map from the latest successful load, kept after its entries are merged into map.
     */
    Map<String, List<SearchCity>> mmap;
    boolean debug = false;
    /**
     * Static, so every instance shares it; each onCreate replaces it with a handler for the
     * current main thread. It only posts and cancels the overlay hide.
     */
    static Handler litterHandler;
    private OverlayThread overlayThread;
    SideCityList letterListView;
    HashMap<String, Integer> alphaIndexer;// 存放存在的汉语拼音首字母和与之对应的列表位置
    private String[] sections;// 存放存在的汉语拼音首字母
    /**
     * Insertion-ordered. Its key order is the group order, and the adapter, child click listener
     * and side index all look groups up by position in a list made from keySet().
     */
    Map<String, List<SearchCity>> map = new LinkedHashMap<String, List<SearchCity>>();
    WrapperExpandableListAdapter wrapperAdapter;
    EditText searchBox;
    ImageButton clear;
    View city_screen;
    View layout_seachbox;
    ListView showsearch_city_list;
    ArrayAdapter<String> adapter;
    InputMethodManager inputMethodManager;
    boolean tag;
    /**
     * Group titles in map key order. The same list object becomes the adapter's titles, so citylay
     * and titles always agree.
     */
    ArrayList<String> citylay;
    /**
     * The single entry stored under the "当前" key. onLocationFind edits it in place to update group
     * 0.
     */
    SearchCity currentSearchCity;
    /**
     * Loading panel holding the progress spinner and the error text.
     */
    View view;
    TitleBar titleBar;
    MyGridViewAdapter myGridViewAdapter;
    View noCity;
    Timer timer;
    /**
     * Non-empty only when searchOption carried a scene. Then a row or grid selection opens
     * CalendarSingleActivity instead of finishing.
     */
    String jumptag = null;
    HotelSearchActivity.SearchOption searchOption;

    @Override
    protected String getPageName() {
        return "selectcity";
    }

    public CityListActivity() {
        // The no-argument Handler binds to the looper of the thread that constructs the activity.
        // That is the main thread, so the UI updates below are allowed.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Must run before putAll. Then the current-city key is inserted into the
                // LinkedHashMap first and becomes group 0. On a later load the key already exists
                // and keeps its place.
                refershCurrentCity();
                mmap = (Map<String, List<SearchCity>>) msg.obj;
                // Keys that already exist keep their position and only get new values. New headers
                // are appended in the order mmap yields them.
                map.putAll(mmap);
                Set<String> keySet = map.keySet();
                citylay = new ArrayList<String>(keySet);
                // Builds alphaIndexer and sections from the same titles the adapter uses, so side
                // index positions equal group positions.
                initselecter(citylay);
                wrapperAdapter = new WrapperExpandableListAdapter(
                        new WrapperExpandableListAdapter(
                                new myBaseExpandableListAdapter(citylay)));
                list.setAdapter(wrapperAdapter);
                // 全部展开
                for (int i = 0; i < wrapperAdapter.getGroupCount(); i++) {
                    list.expandGroup(i);
                }
                // Hides the loading panel once the list has an adapter.
                view.setVisibility(View.GONE);
                // Only when onCreate found no usable cached location. A result arrives later
                // through onLocationFind and fills group 0.
                if (currentLocation == null) {
                    findLocation();
                }
                letterListView.setVisibility(View.VISIBLE);
                searchBox.setVisibility(View.VISIBLE);
            }
        };

    }

    /**
     * Chooses between reading the stored table and downloading. It reads only when the "city"
     * table exists and CityDbUtils.isUpdateNow agrees; otherwise InitCityListTask fetches the
     * list. Both paths end in a message: the grouped map to handler, or a SERVICEERROR to
     * errorHandler.
     */
    public void initData() {
        try {
            if (CityDbUtils.tabIsExist(InnmallApp.getInstance(), "city")
                    && CityDbUtils.isUpdateNow(this)) {
                String[] strings = null;
                // The header list decides which groups are queried and in what order. With history
                // there are 24 headers (history, hot cities, 22 letters); without it there are 23.
                // There are no I, O, U or V groups.
                if (CityDbUtils.isHaveHistory(this)) {
                    strings = new String[]{"最近访问的城市", "热点城市", "A", "B", "C",
                            "D", "E", "F", "G", "H", "J", "K", "L", "M", "N",
                            "P", "Q", "R", "S", "T", "W", "X", "Y", "Z",};
                } else {
                    strings = new String[]{"热点城市", "A", "B", "C", "D",
                            "E", "F", "G", "H", "J", "K", "L", "M", "N", "P",
                            "Q", "R", "S", "T", "W", "X", "Y", "Z",};
                }

                // This local map shadows the field. It travels as msg.obj and is merged into the
                // field by handler.
                Map<String, List<SearchCity>> map = CityDbUtils.findAllCity(
                        InnmallApp.getInstance(), strings);
                Message msg = Message.obtain();
                msg.what = GETCITYSUCCESS;
                msg.obj = map;
                handler.sendMessage(msg);
            } else {
                InitCityListTask cityTask = new InitCityListTask(CityListActivity.this, null);
                // No task dialog; the activity's own loading panel is already visible.
                cityTask.setShowDialog(false);
                cityTask.addOnTaskLoadingListener(new InnmallTask.OnTaskLoadingListener() {
                    @Override
                    public void onTaskLoading(Object data, InnmallTask task,
                                              Exception e) {
                        // A task failure shows its exception text on the retry panel.
                        if (e != null) {
                            Message message = Message.obtain();
                            message.what = SERVICEERROR;
                            message.obj = e.getMessage();
                            errorHandler.sendMessage(message);
                        } else if (data != null) {
                            List<City> cities = (List<City>) data;
                            // An empty or missing list is treated as a failure and shows the
                            // default message.
                            if (Util.getListSize(cities) > 0) {
                                // An existing table is dropped and recreated, so the downloaded
                                // rows replace the old ones rather than adding to them.
                                if (CityDbUtils.tabIsExist(CityListActivity.this,
                                        "city")) {
                                    CityDbUtils.droptable(CityListActivity.this);
                                    CityDbUtils.createTable(CityListActivity.this,
                                            "city");
                                    Debug.log("Hours", "drop");
                                }
                                CityDbUtils.insertCityToDb(
                                        InnmallApp.getInstance(), cities);
                                // Loads again now that rows are stored. Which branch runs depends
                                // on CityDbUtils.isUpdateNow at that moment.
                                initData();
                            } else {
                                Message message = Message.obtain();
                                message.what = SERVICEERROR;
                                message.obj = "获取数据失败~";
                                errorHandler.sendMessage(message);
                            }
                        }
                    }
                });
                TaskManager.getInstance().executeTask(cityTask);
            }
        } catch (Exception e2) {
            Message message = Message.obtain();
            message.what = SERVICEERROR;
            message.obj = e2.getMessage();
            errorHandler.sendMessage(message);
        }
    }

    /**
     * Created with the activity on the main thread, so it can change views.
     */
    Handler errorHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case HAVENET:
                    initData();
                    timer.cancel();
                    break;
                case SERVICEERROR:
                    // The retry panel replaces the list controls. The side index and search box
                    // are made invisible, not gone, so the layout keeps their space.
                    final LinearLayout error_fresh_ll = (LinearLayout) findViewById(R.id.error_fresh_ll);
                    error_fresh_ll.setVisibility(View.VISIBLE);
                    letterListView.setVisibility(View.INVISIBLE);
                    searchBox.setVisibility(View.INVISIBLE);
                    // The error text sits inside the loading panel, so the panel stays visible
                    // with its spinner hidden and the message in its place.
                    TextView error_text = (TextView) view
                            .findViewById(R.id.city_errortext);
                    // A null obj falls back to the default failure text.
                    error_text.setText("" + (msg.obj != null ? msg.obj.toString() : "获取数据失败~"));
                    view.findViewById(R.id.city_progress).setVisibility(
                            View.INVISIBLE);
                    Button error_fresh_btn = (Button) error_fresh_ll
                            .findViewById(R.id.error_fresh_btn);
                    // A new listener replaces the old one on every error. A tap shows the spinner
                    // again and reruns initData, which ends in either handler or another
                    // SERVICEERROR.
                    error_fresh_btn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            error_fresh_ll.setVisibility(View.GONE);
                            view.findViewById(R.id.city_progress)
                                    .setVisibility(View.VISIBLE);
                            initData();

                        }
                    });

                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Registers before starting so an early result is not missed. onDestroy removes the
     * registration.
     */
    private void findLocation() {
        InnmallApp.getInstance().locationProvider
                .addOnLocationFindListener(CityListActivity.this);

        InnmallApp.getInstance().locationProvider.startLocationTask();

    }

    @Override
    public void onLocationFind(InnLocation location) {
        // A null location or one without a city name is ignored, so group 0 keeps its current
        // text, possibly the failure prompt.
        if (location != null && !TextUtils.isEmpty(location.getCity())) {
            currentLocation = location;
            String currentCity = currentLocation.getCity();
            // This changes the same SearchCity object that isHaveCurrentCity stored under "当前", so
            // notifying the adapter is enough to redraw group 0. Only the handler or a group 0
            // click calls findLocation, so currentSearchCity and wrapperAdapter are already set when
            // this runs.
            currentSearchCity.cityName = currentCity;
            currentSearchCity.latitude = currentLocation.getLatitude() + "";
            currentSearchCity.longitude = currentLocation.getLongitude() + "";

            wrapperAdapter.notifyDataSetChanged();

        }
    }

    TimerTask timerTask = new TimerTask() {
        public void run() {
            Debug.log("NETWORK",
                        timerTask.scheduledExecutionTime()+"");
            while (Utils.isHaveNet()) {
                Message message = Message.obtain();
                message.what = HAVENET;
            }
        }
    };



    /**
     * Maps each side index label to a group position and records the label per position. Example
     * with titles [当前, 最近访问的城市, 热点城市, A]: alphaIndexer ends as 当前→0, 最近访问的城市→1, 热门→2, 热点城市→2, A→3.
     * sections ends as the titles themselves, because the last assignment per index wins.
     */
    private void initselecter(List<String> citylay) {
        alphaIndexer = new HashMap<String, Integer>();
        sections = new String[citylay.size()];
        for (int i = 0; i < citylay.size(); i++) {
            String str;
            // The comparison with the previous title skips repeats. Titles come from map keys, so
            // neighbours never match and every index is filled.
            if (i - 1 >= 0) {
                str = citylay.get(i - 1);
            } else {
                str = "";
            }
            String currentStr = citylay.get(i);
            if (!str.equals(currentStr)) {
                String name = citylay.get(i);
                // The hot-cities group is also reachable by the short label the side index sends.
                if (name.equals("热点城市")) {
                    alphaIndexer.put("热门", i);
                    sections[i] = "热门";
                }
                // Position 0 is always the current-location group, since refershCurrentCity
                // inserts it first.
                if (i == 0) {
                    alphaIndexer.put("当前", i);
                    sections[i] = "当前";
                }
                alphaIndexer.put(name, i);
                sections[i] = name;
            }
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Slides in from the bottom; mFinish applies the matching top-to-bottom exit.
        ActivityAnimate.applyAnimate(this, R.anim.activity_bottom2top,
                R.anim.activity_nochange);
        setContentView(R.layout.activity_city_new);
        list = (FloatingGroupExpandableListView) findViewById(R.id.citylist_listview);
        list.setChildDivider(getResources().getDrawable(
                R.drawable.sepline_horizon_grey));
        list.setBackgroundColor(0xffffffff);
        MyChildClickListener childClickListener = new MyChildClickListener();
        list.setOnChildClickListener(childClickListener);
        letterListView = (SideCityList) findViewById(R.id.littlelist);
        LetterListViewListener letterListViewListener = new LetterListViewListener();
        letterListView.setOnTouchingLetterChangedListener(letterListViewListener);
        // Replaces the shared static handler so the overlay hide runs on this activity's thread.
        litterHandler = new Handler();
        overlayThread = new OverlayThread();
        initOverlay();
        // Consuming every header tap keeps all groups expanded after handler expands them.
        list.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v,
                                        int groupPosition, long id) {
                return true;
            }
        });
        showsearch_city_list = (ListView) findViewById(R.id.showsearch_city);
        list.setOnScrollFloatingGroupListener(new FloatingGroupExpandableListView.OnScrollFloatingGroupListener() {
            @Override
            public void onScrollFloatingGroupListener(View floatingGroupView,
                                                      int scrollY) {
                float left = (float) -scrollY
                        / floatingGroupView.getHeight();
            }
        });
        view = findViewById(R.id.loadcityprogress_rl);
        titleBar = (TitleBar) findViewById(R.id.city_title);
        titleBar.setTitle("选择城市");
        titleBar.leftReturnButton(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mFinish();
            }
        });
        searchBox = (EditText) findViewById(R.id.searchBox);
        clear = (ImageButton) findViewById(R.id.cleartext);
        GreedIsGood.littleSecret(searchBox);
        searchBox.addTextChangedListener(new MyTextChangeListener());
        city_screen = findViewById(R.id.city_screen);
        layout_seachbox = findViewById(R.id.layout_seachbox);
        layout_seachbox.setBackgroundColor(ThemeUtility.getColor(getSelfContext(), "action_tab_bright_bg_color", R.color.action_tab_bright_bg_color));
        // The cached location is kept only if it has both a city and a short address. Otherwise it
        // becomes null, which puts the failure prompt in group 0 and makes handler start a fresh
        // lookup.
        currentLocation = InnmallApp.getInstance().locationProvider.getLocation();
        if (currentLocation != null && !TextUtils.isEmpty(currentLocation.getCity())
                && !TextUtils.isEmpty(currentLocation.getShortAddress())) {
        } else {
            currentLocation = null;
        }
        // The extra is optional. Without it, selections just set the result and finish.
        searchOption = (HotelSearchActivity.SearchOption) getIntent().getSerializableExtra("searchOption");
        if (searchOption != null && !TextUtils.isEmpty(searchOption.scene)) {
            jumptag = searchOption.scene;
        }
        initData();
        inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Touching the search box disables taps on the list and side index. While an input method
        // is active, it also arms the city_screen cover. Touching that cover clears the query,
        // hides the results and the cover, and closes the keyboard. Returning false lets the
        // EditText still handle the touch itself.
        searchBox.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                list.setClickable(false);
                letterListView.clearFocus();
                letterListView.setClickable(false);
                if (inputMethodManager.isActive()) {
                    city_screen.setVisibility(View.VISIBLE);
                    city_screen.setOnTouchListener(new View.OnTouchListener() {

                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            showsearch_city_list.setVisibility(View.GONE);
                            searchBox.setText("");
                            searchBox.clearFocus();
                            city_screen.setVisibility(View.GONE);
                            inputMethodManager.hideSoftInputFromWindow(
                                    v.getApplicationWindowToken(), 0);
                            return false;
                        }
                    });
                }
                return false;
            }
        });
        // The cursor shows only when an input method is active at creation time.
        if (inputMethodManager.isActive()) {
            searchBox.setCursorVisible(true);
            tag = true;
        } else {
            searchBox.setCursorVisible(false);
            tag = false;
        }
        // Lets greenrobot EventBus deliver OrderCreateEvent to onEventMainThread.
        EventBus.getDefault().register(this);
    }

    /**
     * Called on the main thread by EventBus. A successful order closes the picker; a failed one
     * leaves it open.
     */
    public void onEventMainThread(OrderCreateEvent event) {
        if (event.success) {
            finish();
        }
    }

    /**
     * Handles taps on list rows. Grid cells have their own listener, and the current-city cell has
     * its own click listener. The key list is rebuilt from map on each tap, so groupPosition
     * resolves to the same header order the adapter shows.
     */
    private class MyChildClickListener implements ExpandableListView.OnChildClickListener {

        @Override
        public boolean onChildClick(ExpandableListView parent, View v,
                                    int groupPosition, int childPosition, long id) {
            ArrayList<String> citylay = new ArrayList<String>(
                    map.keySet());
            City city = new City();
            city.cityName = map.get(citylay.get(groupPosition)).get(childPosition).getName();
            city.pinyin = map.get(citylay.get(groupPosition)).get(childPosition).getPinyi();
            city.latitude = map.get(citylay.get(groupPosition)).get(childPosition).latitude;
            city.longitude = map.get(citylay.get(groupPosition)).get(childPosition).longitude;
            Intent intent = new Intent();
            // Group 0 sets the result without touching history. With a location, child 0 returns
            // the whole location as "currentCity". Without one, the result carries no extra.
            if (groupPosition == 0) {
                if (currentLocation != null) {
                    if (childPosition == 0) {
                        intent.putExtra("currentCity", currentLocation);
                    } else {
                        city.cityName = currentLocation.getCity();
                        intent.putExtra("city", city);
                    }
                }
                setResult(RESULT_OK, intent);

            } else {
                // Other groups return a City built from the tapped entry and record it in history.
                intent.putExtra("city", city);
                setResult(RESULT_OK, intent);
                upDateHistory(city);
            }
            if (TextUtils.isEmpty(jumptag)) {
                mFinish();
            } else {
                if (city != null) {
                    // jumptag is only set from searchOption.scene, so searchOption is non-null on
                    // this path.
                    searchOption.loc = city2InnLocation(city);
                    CalendarSingleActivity.launch(CityListActivity.this, searchOption, city);
                    ActivityAnimate.showActivity(CityListActivity.this);
                }

            }
            return false;
        }

    }


    /**
     * Maps a touched side-index label to a group. Labels missing from alphaIndexer are ignored.
     * "热门" jumps to group 2 when the history group exists and to group 1 otherwise. Letters use
     * their indexed position, and the overlay shows that position's title.
     */
    private class LetterListViewListener implements
            SideCityList.OnTouchingLetterChangedListener {
        @Override
        public void onTouchingLetterChanged(final String s) {
            if (!TextUtils.isEmpty(s)) {
                overlay.setVisibility(View.VISIBLE);
                if (alphaIndexer.get(s) != null) {
                    if (TextUtils.equals(s, "当前")) {
                        overlay.setText("当前");
                        list.setSelectedGroup(0);
                    } else if (TextUtils.equals(s, "热门")) {
                        overlay.setText("热门");
                        if (citylay != null
                                && citylay.contains("最近访问的城市")) {
                            list.setSelectedGroup(2);
                        } else {
                            list.setSelectedGroup(1);
                        }
                    } else {
                        int position = alphaIndexer.get(s);
                        overlay.setText(sections[position]);
                        list.setSelectedGroup(position);
                    }
                    // Cancelling the pending hide first means only the most recent touch's
                    // countdown hides the overlay, so it stays up while the finger moves.
                    litterHandler.removeCallbacks(overlayThread);
                    // 延迟500毫秒后执行，让overlay为不可见
                    litterHandler.postDelayed(overlayThread, 500);
                }

            }
        }

    }

    /**
     * A Runnable posted to litterHandler, not a separate thread.
     */
    private class OverlayThread implements Runnable {
        @Override
        public void run() {
            overlay.setVisibility(View.GONE);
        }
    }

    /**
     * Tag held by a type-0 child, the grid that shows a whole group.
     */
    private class ChildGridHodler {
        private GridView city_grid;
    }

    /**
     * Tag held by the type-2 child, the current-city cell.
     */
    private class OneChildHolder {
        private TextView current;
    }


    /**
     * Tag held by a group header view.
     */
    private class GroupHodler {
        private TextView group_city_item;
    }

    /**
     * Feeds one group's cities to a GridView. Item ids are positions, and the click listener
     * indexes the same list.
     */
    private class MyGridViewAdapter extends BaseAdapter {
        int groupPosition;

        public MyGridViewAdapter(List<SearchCity> cities, int groupPosition) {
            this.groupPosition = groupPosition;
            this.cities = cities;
        }

        List<SearchCity> cities;

        @Override
        public int getCount() {
            return cities.size();
        }

        @Override
        public Object getItem(int i) {
            return cities.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // Inflates a new cell on every call without reusing the recycled view.
            TextView cityname = (TextView) getLayoutInflater().inflate(
                    R.layout.citygridview_item, null);
            cityname.setText(cities.get(i).cityName);

            return cityname;
        }

    }

    /**
     * Tag held by a type-1 child, one city row in a letter group.
     */
    private class ChildHodler {

        private TextView childName;
    }

    /**
     * Puts a whole group in one child for the current-city, history and hot groups, and one child
     * per city for the letter groups. Positions are hard-coded on whether the history header is
     * present.
     */
    private class myBaseExpandableListAdapter extends
            BaseExpandableListAdapter {
        public myBaseExpandableListAdapter(ArrayList<String> citylay) {
            titles = citylay;
        }

        ArrayList<String> titles;

        /**
         * Type 2 is the single current-city view in group 0. Type 0 is a grid holding a whole
         * group (history and hot cities). Type 1 is one list row per city in the letter groups.
         */
        @Override
        public int getChildType(int groupPosition, int childPosition) {
            // Example with history: group 0 → 2, groups 1 and 2 → 0 (grids), group 3 onward → 1
            // (rows). Without history only group 1 is a grid. This reads citylay, the same list as
            // titles.
            if (citylay.contains("最近访问的城市")) {
                if (groupPosition == 0) {
                    return 2;
                } else if (groupPosition > 0 && groupPosition < 3) {
                    return 0;
                } else {
                    return 1;
                }
            } else {
                if (groupPosition == 0) {
                    return 2;
                } else if (groupPosition > 0 && groupPosition < 2) {
                    return 0;
                } else {
                    return 1;
                }
            }

        }

        @Override
        public int getChildTypeCount() {
            return 3;
        }

        @Override
        public int getGroupCount() {
            return titles.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // Groups shown as a single cell or grid report one child. Letter groups report their
            // city count; for example, a letter group holding 12 cities gives 12.
            if (citylay.contains("最近访问的城市")) {
                if (groupPosition >= 3) {
                    return map.get(titles.get(groupPosition)).size();
                }
            } else {
                if (groupPosition >= 2) {
                    return map.get(titles.get(groupPosition)).size();
                }
            }

            return 1;

        }

        @Override
        public Object getGroup(int groupPosition) {
            return titles.get(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            // For grid groups the only child, position 0, is the first city of the group.
            return map.get(titles.get(groupPosition)).get(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {

            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {

            return childPosition;
        }

        /**
         * Ids are plain positions, so they change whenever the groups change.
         */
        @Override
        public boolean hasStableIds() {

            return false;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded,
                                 View convertView, ViewGroup parent) {
            // Reuses the recycled header and its tagged holder when one is given.
            GroupHodler groupHodler = null;
            if (convertView == null) {
                groupHodler = new GroupHodler();
                convertView = getLayoutInflater().inflate(
                        R.layout.group_city_item, parent, false);
                groupHodler.group_city_item = (TextView) convertView
                        .findViewById(R.id.grouptitle);
                convertView.setTag(groupHodler);
            } else {
                groupHodler = (GroupHodler) convertView.getTag();
            }
            String groupName = titles.get(groupPosition);
            groupHodler.group_city_item.setText(groupName);
            // The header gets a listener that only clears focus.
            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    v.clearFocus();

                }
            });

            return convertView;
        }

        /**
         * Holds the TextView of the most recently inflated row. Each row's own view is also kept
         * in its holder.
         */
        TextView childName;

        /**
         * Ignores convertView and inflates a fresh view for the child's type: the current-city
         * cell, a city row, or otherwise a grid. The second block fills that view. It reads back
         * the holder just stored as the tag and binds text, colours and listeners for that type.
         */
        @Override
        public View getChildView(int groupPosition, int childPosition,
                                 boolean isLastChild, View convertView, ViewGroup parent) {
            View view = null;
            View line = null;
            OneChildHolder oneChildHolder = null;
            ChildHodler childHodler = null;
            ChildGridHodler childGridHodler = null;
            int childType = getChildType(groupPosition, childPosition);
            if (view == null && childType == 2) {
                oneChildHolder = new OneChildHolder();
                view = getLayoutInflater().inflate(R.layout.currentcityview,
                        null);
                oneChildHolder.current = (TextView) view
                        .findViewById(R.id.current_city);
                // The current-city cell's minimum width is a third of (screen width − 75dp).
                // Example: 1080 px at density 3 gives 75dp = 225 px, and (1080 − 225) / 3 = 285
                // px.
                int screenWidth = (getWindowManager().getDefaultDisplay()
                        .getWidth() - ViewUtility.dip2pixel(
                        CityListActivity.this, 75)) / 3;
                oneChildHolder.current.setMinWidth(screenWidth);
                view.setTag(oneChildHolder);
            } else if (view == null && childType == 1) {
                childHodler = new ChildHodler();
                view = getLayoutInflater().inflate(R.layout.child_city_item,
                        null);
                childName = (TextView) view.findViewById(R.id.childitem_title);
                line = view.findViewById(R.id.view_line);
                childHodler.childName = childName;
                view.setTag(childHodler);

            } else {
                childGridHodler = new ChildGridHodler();
                view = getLayoutInflater().inflate(R.layout.citygrid, null);
                childGridHodler.city_grid = (GridView) view;
                view.setTag(childGridHodler);

            }
            if (childType == 2) {
                if (groupPosition == 0) {
                    oneChildHolder = (OneChildHolder) view.getTag();
                    oneChildHolder.current.setText(map.get(titles
                            .get(groupPosition)).get(childPosition).getName());
                    // Captures the text shown at bind time. currentCityClickListener compares it
                    // with the failure prompt to choose between retrying the lookup and returning
                    // the location.
                    view.setOnClickListener(currentCityClickListener(
                            oneChildHolder.current.getText()));
                }

            } else if (childType == 1 && !(view instanceof GridView)) {
                childHodler = (ChildHodler) view.getTag();
                if (citylay.contains("最近访问的城市")) {
                    if (groupPosition <= 2) {
                        childHodler.childName.setTextColor(getResources()
                                .getColor(R.color.city_text));
                    } else {
                        // In letter groups, provincial capitals (isProvCapital == 1) use
                        // main_color; other cities use city_text.
                        if (map.get(titles.get(groupPosition))
                                .get(childPosition).isProvCapital == 1) {
                            childHodler.childName.setTextColor(getResources()
                                    .getColor(R.color.main_color));
                        } else {
                            childHodler.childName.setTextColor(getResources()
                                    .getColor(R.color.city_text));
                        }
                    }
                } else {
                    if (groupPosition <= 1) {
                        childHodler.childName.setTextColor(0xff888888);
                    } else {
                        if (map.get(titles.get(groupPosition))
                                .get(childPosition).isProvCapital == 1) {
                            childHodler.childName.setTextColor(getResources()
                                    .getColor(R.color.main_color));
                        } else {
                            childHodler.childName.setTextColor(getResources()
                                    .getColor(R.color.city_text));
                        }
                    }
                }
                childHodler.childName.setText(map.get(titles.get(groupPosition))
                        .get(childPosition).getName());

                // The last row of a group paints its separator white.
                if (childPosition == map.get(titles.get(groupPosition)).size() - 1) {
                    line.setBackgroundColor(0xffffffff);
                }
            } else if (childType == 0 && view instanceof GridView) {
                childGridHodler = (ChildGridHodler) view.getTag();
                List<SearchCity> cities = map.get(titles
                        .get(groupPosition));
                // Collections.reverse works on a copy, so the list stored in map keeps its order.
                if (groupPosition == 1
                        && titles.contains("最近访问的城市")) {
                    cities = new ArrayList<SearchCity>(cities);
                    Collections.reverse(cities);
                }
                // The field is overwritten by every grid bound, so it ends up holding the last
                // one.
                myGridViewAdapter = new MyGridViewAdapter(
                        cities, groupPosition);
                childGridHodler.city_grid.setAdapter(myGridViewAdapter);
                // The listener gets the same list the adapter shows, reversed copy included, so
                // cell i resolves to the tapped city.
                childGridHodler.city_grid.setOnItemClickListener(gridOnItemClickListener(cities));
            }

            return view;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

    }


    /**
     * A tap on the failure prompt restarts the lookup. Any other tap returns currentLocation as
     * "currentCity". With a searchOption, it marks from as "1" and opens CalendarSingleActivity
     * without finishing, whatever the scene. Without one, it finishes.
     */
    private View.OnClickListener currentCityClickListener(final CharSequence text) {

        return new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if ("定位失败,请重试".equals(text.toString())) {
                    findLocation();
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("currentCity", currentLocation);
                    setResult(RESULT_OK, intent);
                    if (searchOption != null) {
                        searchOption.from = "1";
                        CalendarSingleActivity.launch(CityListActivity.this, searchOption,
                                InnLocation2city(currentLocation));
                        ActivityAnimate.showActivity(CityListActivity.this);
                    } else {
                        mFinish();
                    }
                }
            }

        };

    }


    /**
     * Grid cells return the SearchCity itself as "city". History is written only when header,
     * name, coordinates, short pinyin and pinyin are all non-null. A SearchCity is passed where a
     * City is expected.
     */
    private AdapterView.OnItemClickListener gridOnItemClickListener(final List<SearchCity> cities) {
        return new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent();
                SearchCity searchCity = cities.get(i);
                intent.putExtra("city", searchCity);
                if (searchCity.header != null && searchCity.cityName != null
                        && searchCity.latitude != null
                        && searchCity.longitude != null
                        && searchCity.isProvCapital + "" != null
                        && searchCity.PY_Sample != null
                        && searchCity.pinyin != null) {
                    upDateHistory(searchCity);
                }
                // from "2" marks a grid pick, as opposed to "1" for the current-city cell.
                if (searchOption != null) {
                    searchOption.from = "2";
                }
                setResult(RESULT_OK, intent);
                // With no scene the picker finishes; with one it opens CalendarSingleActivity with
                // the chosen city's location and stays open.
                if (TextUtils.isEmpty(jumptag)) {
                    mFinish();
                } else {
                    if (searchOption != null) {
                        searchOption.from = "2";
                    }
                    if (searchOption != null && searchCity != null) {
                        searchOption.loc = city2InnLocation(searchCity);
                    }
                    CalendarSingleActivity.launch(CityListActivity.this, searchOption, searchCity);
                    ActivityAnimate.showActivity(CityListActivity.this);

                }
            }

        };

    }

    /**
     * Writes on a new thread so the database work stays off the main thread. It skips a null or
     * empty name, a city already in history, and the currently located city. The header is set on
     * the caller's object itself before insert, and CityDbUtils.deleteHistoryOldFiled runs after
     * each insert. The shown groups only change on the next load.
     */
    private void upDateHistory(final City city) {

        new Thread() {
            public void run() {
                super.run();
                try {
                    if (city != null && !TextUtils.isEmpty(city.cityName)) {
                        boolean isHave = CityDbUtils
                                .findOneHistoryByName(InnmallApp.getInstance(), city.cityName);
                        if (!isHave) {
                            if (currentLocation == null
                                    || !TextUtils.equals(city.cityName,
                                    currentLocation.getCity())) {
                                city.header = "最近访问的城市";
                                CityDbUtils.insertHistoryCity(
                                        InnmallApp.getInstance(), city);
                                CityDbUtils.deleteHistoryOldFiled(
                                        InnmallApp.getInstance());
                            }
                        }
                    }
                } catch (Exception e) {
                    // Failures are only logged; the selection still goes ahead.
                    Debug.error(getPageName(), "upDateHistory error:" + e);
                }
            }

            ;
        }.start();
    }

    @Override
    protected void onResume() {

        super.onResume();

    }

    /**
     * Runs a search on each edit. Text that is only spaces shows the clear button but runs no
     * search, so earlier results stay. Empty text hides the results and returns the window to pan
     * mode.
     */
    public class MyTextChangeListener implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void onTextChanged(final CharSequence s, int start,
                                  int before, int count) {
            if (!TextUtils.isEmpty(s)) {
                clear.setVisibility(View.VISIBLE);
                // Clearing the text calls onTextChanged again with empty text, which hides the
                // button and the results.
                clear.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        searchBox.setText("");
                    }
                });
                if (s.toString().trim().length() > 0) {
                    searchCity(s.toString().trim());
                }
            } else {
                clear.setVisibility(View.GONE);
                showsearch_city_list.setVisibility(View.GONE);
                getWindow().setSoftInputMode(
                        WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
            }

        }

        @Override
        public void afterTextChanged(Editable s) {

        }

    }

    /**
     * The caller passes trimmed, non-empty text. An ASCII letter as the first character selects
     * the pinyin lookup, so "bj" goes to findOneCityByFiledByPinY. Any other first character, such
     * as a digit or a Chinese character, goes to the name lookup.
     */
    private void searchCity(String string) {

        char firstChar = string.substring(0, 1).charAt(0);
        Pattern pattern = Pattern.compile("^[A-Za-z]+$");
        if (pattern.matcher(firstChar + "").matches()) {
            List<City> cities = CityDbUtils.findOneCityByFiledByPinY(
                    InnmallApp.getInstance(), string.toString().trim());
            showSearchCity(cities);
        } else {
            List<City> cities = CityDbUtils.findOneCityByFiledByChina(
                    InnmallApp.getInstance(), string.toString().trim());
            showSearchCity(cities);
        }
    }

    /**
     * Shows the matches under the search box. With results and the keyboard on the search box, the
     * window resizes so the list stays visible above it; otherwise it pans. No results become a
     * single placeholder row with no click handling.
     */
    private void showSearchCity(List<City> cities) {
        String[] cityName = new String[cities.size()];
        for (int i = 0; i < cities.size(); i++) {
            cityName[i] = cities.get(i).getName();
        }
        if (cityName.length > 0 && inputMethodManager.isActive(searchBox)) {
            getWindow()
                    .setSoftInputMode(
                            WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        } else {
            getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        }

        if (cityName.length < 1) {
            adapter = new ArrayAdapter<String>(InnmallApp.getInstance(),
                    R.layout.city_popu_listview, new String[]{"未找到城市~"});
            showsearch_city_list.setOnItemClickListener(null);
        } else {
            adapter = new ArrayAdapter<String>(InnmallApp.getInstance(),
                    R.layout.city_popu_listview, cityName);
            showsearch_city_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {

                    // The tapped name is looked up again to get the full City. A name missing from
                    // the table does nothing.
                    String cityName = adapter.getItem(position);
                    City city = CityDbUtils.findOneByName(
                            InnmallApp.getInstance(), cityName);
                    if (city != null) {
                        Intent intent = new Intent();
                        intent.putExtra("city", city);
                        setResult(RESULT_OK, intent);
                        upDateHistory(city);
                        // With a searchOption, the city's location goes into it and
                        // CalendarSingleActivity opens, and the query is cleared. The picker then
                        // finishes only when there is no searchOption or no scene.
                        if (searchOption != null && city != null) {
                            searchOption.loc = city2InnLocation(city);
                            CalendarSingleActivity.launch(CityListActivity.this, searchOption, city);
                            ActivityAnimate.showActivity(CityListActivity.this);
                            searchBox.setText("");
                        }
                        if (searchOption == null || TextUtils.isEmpty(searchOption.scene)) {
                            mFinish();
                        }

                    }
                }
            });
        }
        searchBox.setFocusable(true);
        searchBox.setPadding(4, 5, 4, 0);
        // The list is shown only while the box still has text.
        if (!TextUtils.isEmpty(searchBox.getText())) {
            showsearch_city_list.setAdapter(adapter);
            showsearch_city_list.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Rebuilds the current-city group; handler calls it before merging the loaded groups.
     */
    private void refershCurrentCity() {
        isHaveCurrentCity();

    }

    /**
     * Stores a fresh one-entry list under "当前", replacing any earlier one. With no location the
     * entry shows the failure prompt with empty coordinates. Otherwise coordinates are stored as
     * strings, so 39.9 becomes "39.9".
     */
    private void isHaveCurrentCity() {
        currentSearchCity = new SearchCity();
        if (currentLocation != null) {
            String currentCity = currentLocation.getCity();
            currentSearchCity.cityName = currentCity;
            currentSearchCity.latitude = currentLocation.getLatitude() + "";
            currentSearchCity.longitude = currentLocation.getLongitude() + "";
        } else {
            currentSearchCity.cityName = "定位失败,请重试";
            currentSearchCity.latitude = "";
            currentSearchCity.longitude = "";
        }
        List<SearchCity> temp = new ArrayList<SearchCity>();
        temp.add(currentSearchCity);
        map.put("当前", temp);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The timer may never have been created, hence the null check.
        if (timer != null) {
            timer.cancel();
        }
        mFinish();

    }

    @Override
    protected void onDestroy() {
        // Removes the listener added by findLocation so the provider stops calling back into this
        // activity.
        super.onDestroy();
        InnmallApp.getInstance().locationProvider
                .removeLocationFindListener(CityListActivity.this);
    }

    @Override
    protected void mFinish() {
        super.mFinish();
        // Exit animation opposite to the bottom-to-top entry applied in onCreate.
        ActivityAnimate
                .applyAnimate(this, R.anim.activity_nochange,
                        R.anim.activity_top2bottom);
    }

    TextView overlay;

    /**
     * Places the letter overlay in a full-screen RelativeLayout added on top of the content,
     * centred. It starts hidden until the side index is touched.
     */
    private void initOverlay() {
        overlay = (TextView) getLayoutInflater().inflate(R.layout.overlay, null);
        RelativeLayout layout = new RelativeLayout(this);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        layout.setGravity(Gravity.CENTER);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        layout.addView(overlay);
        addContentView(layout, layoutParams);
        overlay.setVisibility(View.GONE);
    }

    /**
     * The extra is read back in onCreate to set searchOption and jumptag.
     */
    public static final void launch(Context context, HotelSearchActivity.SearchOption searchOption) {
        Intent intent = new Intent(context, CityListActivity.class);
        intent.putExtra("searchOption", searchOption);
        context.startActivity(intent);
        ActivityAnimate.showActivity(context);
    }

    /**
     * A null city gives null. An empty name becomes "" and empty coordinates become 0. Coordinate
     * text is parsed with Double.parseDouble, so "31.23" gives 31.23 and non-numeric text throws
     * NumberFormatException.
     */
    private InnLocation city2InnLocation(City city) {
        InnLocation loc = null;
        if (city != null) {
            loc = new InnLocation();
            String cityName = TextUtils.isEmpty(city.cityName) ? "" : city.cityName;
            double latitude = TextUtils.isEmpty(city.latitude) ? 0 : Double.parseDouble(city.latitude);
            double longitude = TextUtils.isEmpty(city.longitude) ? 0 : Double.parseDouble(city.longitude);
            loc.setCity(cityName);
            loc.setLatitude(latitude);
            loc.setLongitude(longitude);
        }
        return loc;
    }

    private City InnLocation2city(InnLocation loc) {
        City city = new City();
        String cityName = null;
        // The name falls back from city to short address, then to the full address, whichever is
        // first non-empty.
        cityName = TextUtils.isEmpty(loc.getCity()) ? TextUtils.isEmpty(loc.getShortAddress())
                ? loc.getAddress() : loc.getShortAddress() : loc.getCity();
        String latitude = TextUtils.isEmpty(loc.getLatitude() + "") ? null : loc.getLatitude() + "";
        String longitude = TextUtils.isEmpty(loc.getLongitude() + "") ? null : loc.getLongitude() + "";
        city.cityName = cityName;
        city.latitude = latitude;
        city.longitude = longitude;
        return city;
    }
}
