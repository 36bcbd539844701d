/*
 * Shows the hotel list for the selected city, with a slide-down sort panel, pull-to-refresh and a
 * search box that opens a place picker. Sorting is driven by event bus messages: the sort buttons
 * and onDisplayHotelListEvent post HotelSortEvent, and onHotelSort sorts the list held in the
 * session, rebuilds the adapter and closes the panel. The hotelSort mode, the chosen POI and the
 * sortFlag panel state are shared by the click listeners and the subscribers. A picked place comes
 * back through onActivityResult as an AutoCompleteEvent and is turned into a SearchHotelEvent.
 * Clearing the search resets the sort mode and the shared HotelListPost request.
 */
package com.garmevex.jjzx.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.salesuite.saf.eventbus.Subscribe;
import cn.salesuite.saf.inject.Injector;
import cn.salesuite.saf.inject.annotation.InjectView;
import cn.salesuite.saf.utils.JodaUtils;
import cn.salesuite.saf.utils.StringUtils;

import com.amap.api.maps.model.LatLng;
import com.baidu.location.BDLocation;
import com.garmevex.jjzx.activity.HotelListActivity;
import com.garmevex.jjzx.activity.POISearchActivity;
import com.garmevex.jjzx.activity.R;
import com.garmevex.jjzx.adapter.HotelListAdapter;
import com.garmevex.jjzx.app.BaseFragment;
import com.garmevex.jjzx.domain.CityPOI;
import com.garmevex.jjzx.domain.HotelListPost;
import com.garmevex.jjzx.domain.HotelsResponse;
import com.garmevex.jjzx.domain.SearchPOI;
import com.garmevex.jjzx.domain.event.AutoCompleteEvent;
import com.garmevex.jjzx.domain.event.ClearAutoCompleteEvent;
import com.garmevex.jjzx.domain.event.DisplayHotelListEvent;
import com.garmevex.jjzx.domain.event.HideSortLayoutEvent;
import com.garmevex.jjzx.domain.event.HotelSortEvent;
import com.garmevex.jjzx.domain.event.LoadMoreEndEvent;
import com.garmevex.jjzx.domain.event.SearchHotelEvent;
import com.garmevex.jjzx.domain.event.SearchLayoutEvent;
import com.garmevex.jjzx.domain.event.SetAutoCompleteSearchEditEvent;
import com.garmevex.jjzx.menu.MenuManager;
import com.garmevex.jjzx.prefs.UserPrefs;
import com.garmevex.jjzx.ui.RotationHelper;
import com.garmevex.jjzx.ui.ScrollListView;
import com.garmevex.jjzx.ui.XListViewFooter;
import com.garmevex.jjzx.util.HotelComparator;

import java.util.Collections;

public class HotelListFragment extends BaseFragment{

    /**
     * Prefix for the page-view name and for every event name tracked here; item-click events also
     * append the selected city id.
     */
    private static final String PAGE_NAME = "Android_HotelListPage_";

    /**
     * Request code used to start POISearchActivity and matched again in onActivityResult.
     */
    public static final int AUTOCOMPLETE_REQUEST_CODE = 1;

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        trackPageView(PAGE_NAME);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_hotel_list, container, false);
        // The annotated view fields are filled from the inflated layout here, so initViews must
        // run after this call or those fields are still null.
        Injector.injectInto(this, layout);
        initViews();
        // userPrefs is set only after initViews, which works because initViews reads it only
        // inside the refresh callback, and that runs later.
        initData();
        return layout;
    }

    @InjectView(id = R.id.list_root)
    public RelativeLayout root;

    @InjectView(id = R.id.hotel_list)
    private ScrollListView hotelListView;

    /**
     * 淡色背景
     */
    @InjectView(id = R.id.coverLayout)
    private LinearLayout coverLayout;

    @InjectView(id = R.id.sort_btn)
    private Button sortBtn;

    /**
     * 排序布局
     */
    @InjectView(id = R.id.sortLayout)
    private LinearLayout sortLayout;

    /**
     * This view and the other sort-panel views below come from the sort_layout that initViews
     * inflates into sortLayout, not from injection.
     */
    private RelativeLayout distanceSortLayout;    //距离排序按钮

    private RelativeLayout priceSortLayout;     //价格排序按钮

    private TextView distanceTextView;

    private TextView priceTextView;

    private ImageView distanceCheckView;   //距离排序选中按钮

    private ImageView priceCheckView;      //价格排序选中按钮

    /**
     * Filled only when a search is cleared, from the session's GPS location, to reset the client
     * coordinates in the request.
     */
    private BDLocation mLocation;

    private RotationHelper rotateHelper;

    /**
     * Shared request object from getInstance; clearing a search edits its fields in place, so
     * later searches see the change.
     */
    private HotelListPost hotelListPost = HotelListPost.getInstance();

    /**
     * 搜索框
     */
    @InjectView(id = R.id.searchEdit)
    private EditText searchEdit;

    /**
     * 搜索框删除按钮
     */
    @InjectView(id = R.id.searchDelete)
    private ImageView searchDelete;

    /**
     * Read only by the pull-to-refresh callback and by onLoadMoreEnd, where the last refresh time
     * is stored.
     */
    private UserPrefs userPrefs;

    /**
     * Wires the sort panel, the pull-to-refresh list, item clicks and the search box. The distance
     * and price buttons never sort directly: they post a HotelSortEvent after a one second delay,
     * and onHotelSort does the work.
     */
    private void initViews() {
        //设置淡色背景的透明度
        coverLayout.getBackground().setAlpha(80);
        sortBtn.setVisibility(View.VISIBLE);
        //排序按钮  点击事件
        sortBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                sortBtn.setBackgroundResource(R.drawable.sort_btn_pressed);

                // sortFlag true means the panel is closed, so this click opens it; the flip at the
                // end of the handler keeps the flag matching the panel.
                if (sortFlag) {
                    showAction.setDuration(500);
                    sortLayout.startAnimation(showAction);
                    coverLayout.setVisibility(View.VISIBLE);
                    sortLayout.setVisibility(View.VISIBLE);
                    // Highlights the button for the current mode: 1 marks price, 3 and 4 mark
                    // distance, while 0, 2 and 5 leave the highlight as it was.
                    switch (hotelSort) {
                        case 0:

                            break;
                        case 1:
                            distanceTextView.setTextColor(Color.BLACK);
                            priceTextView.setTextColor(getResources().getColor(R.color.sort_pressed_color));
                            distanceCheckView.setVisibility(View.GONE);
                            priceCheckView.setVisibility(View.VISIBLE);
                            break;
                        case 2:

                            break;
                        case 3:
                            distanceTextView.setTextColor(getResources().getColor(R.color.sort_pressed_color));
                            priceTextView.setTextColor(Color.BLACK);
                            distanceCheckView.setVisibility(View.VISIBLE);
                            priceCheckView.setVisibility(View.GONE);
                            break;
                        case 4:
                            distanceTextView.setTextColor(getResources().getColor(R.color.sort_pressed_color));
                            priceTextView.setTextColor(Color.BLACK);
                            distanceCheckView.setVisibility(View.VISIBLE);
                            priceCheckView.setVisibility(View.GONE);
                            break;
                        case 5:
                            break;
                    }
                    // The list is frozen while the panel covers it and unfrozen again when the
                    // panel closes.
                    hotelListView.stopScroll();
                } else {
                    sortBtn.setBackgroundResource(R.drawable.selector_sort_btn);
                    hideAction.setDuration(500);
                    sortLayout.startAnimation(hideAction);
                    coverLayout.setVisibility(View.GONE);
                    sortLayout.setVisibility(View.GONE);
                    hotelListView.startScroll();
                }

                sortFlag = !sortFlag;

            }
        });

        // Inflated with no parent, then added, so the lookups below search inside this inflated
        // sort layout.
        sortLayout.addView(LayoutInflater.from(mContext).inflate(R.layout.sort_layout, null));

        distanceSortLayout = (RelativeLayout) sortLayout.findViewById(R.id.distance_sort);
        priceSortLayout = (RelativeLayout) sortLayout.findViewById(R.id.price_sort);
        distanceTextView = (TextView) sortLayout.findViewById(R.id.distance_text);
        priceTextView = (TextView) sortLayout.findViewById(R.id.price_text);
        distanceCheckView = (ImageView) sortLayout.findViewById(R.id.distance_check);
        priceCheckView = (ImageView) sortLayout.findViewById(R.id.price_check);

        XListViewFooter footView = new XListViewFooter(mContext);
        hotelListView.setFooterView(footView);
        // Only pull-down refresh is used; onLoadMore is left empty.
        hotelListView.setPullLoadEnable(false);
        hotelListView.setXListViewListener(new ScrollListView.IXListViewListener() {
            @Override
            public void onRefresh() {

                // Shows the time saved by the last onLoadMoreEnd, if there is one, before the
                // reload starts.
                if(userPrefs.getFreshHotelListTime() != null){
                    hotelListView.setRefreshTime(userPrefs.getFreshHotelListTime());
                }

                // After one second it asks for a fresh search with status 2; onLoadMoreEnd later
                // stops the refresh indicator and stamps the new time.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        SearchHotelEvent event = new SearchHotelEvent.EventBuilder()
                                .status(2)
                                .build();
                        eventBus.post(event);
                    }
                }, 1000);
            }

            @Override
            public void onLoadMore() {

            }
        });
        hotelListView.setPullRefreshEnable(true);

        // Distance sort. In the POI modes 4 and 5 it sorts by distance to the stored POI (flag 4).
        // Otherwise it needs a GPS fix inside the selected city and sorts by the device position
        // (flag 3).
        distanceSortLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Here a known POI is chosen ahead of the GPS checks, so POI sorting works even
                // when the device is in another city.
                if (hotelSort == 4 || hotelSort == 5) {

                    if (hotelList != null) {
                        distanceTextView.setTextColor(getResources().getColor(R.color.sort_pressed_color));
                        priceTextView.setTextColor(Color.BLACK);
                        distanceCheckView.setVisibility(View.VISIBLE);
                        priceCheckView.setVisibility(View.GONE);
                        // With no stored POI there is nothing to measure from, so the panel only
                        // plays its hide animation and no sort is posted.
                        if (poi == null) {
                            sortBtn.setBackgroundResource(R.drawable.selector_sort_btn);
                            hideAction.setDuration(500);
                            sortLayout.startAnimation(hideAction);
                        } else {
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    HotelSortEvent event = new HotelSortEvent.EventBuilder()
                                            .flg(4)
                                            .poiName(poi.poiName)
                                            .Lat(poi.latlng.latitude)
                                            .Lng(poi.latlng.longitude)
                                            .isPullDown(true)
                                            .build();
                                    eventBus.post(event);
                                }
                            }, 1000);

                        }
                    }

                } else if (getLastLocation() == null) {
                    // With no GPS fix in the session a toast is shown and no sort is posted.
                    showMidToast(R.string.distance_sort_error);
                } else if (!isLocationCity()) {
                    // isLocationCity compares the session's current city name with the city chosen
                    // in HotelListActivity; a mismatch blocks distance sorting.
                    showMidToast("你当前不在" + ((HotelListActivity) mContext).selectCityName + ",无法排序");
                } else {
                    trackEvent(PAGE_NAME + "_Distance_SortButton", 1);
                    if (hotelList != null) {
                        distanceTextView.setTextColor(getResources().getColor(R.color.sort_pressed_color));
                        priceTextView.setTextColor(Color.BLACK);
                        distanceCheckView.setVisibility(View.VISIBLE);
                        priceCheckView.setVisibility(View.GONE);

                        // isPullDown(true) makes onHotelSort play the hide animation, since the
                        // panel is open when this button is pressed.
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                HotelSortEvent event = new HotelSortEvent.EventBuilder()
                                        .flg(3)
                                        .isPullDown(true)
                                        .build();
                                eventBus.post(event);
                            }
                        }, 1000);

                    }
                }
            }
        });

        // Price sort. It posts flag 5 with the stored POI in POI mode and flag 1 otherwise. Unlike
        // distance sort it needs no location, only a loaded list.
        priceSortLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                trackEvent(PAGE_NAME + "_Price_SortButton", 1);

                // Nothing happens before a hotel list has arrived through onDisplayHotelListEvent.
                if (hotelList != null) {
                    distanceTextView.setTextColor(Color.BLACK);
                    priceTextView.setTextColor(getResources().getColor(R.color.sort_pressed_color));
                    distanceCheckView.setVisibility(View.GONE);
                    priceCheckView.setVisibility(View.VISIBLE);

                    if (hotelSort == 4 || hotelSort == 5) {
                        if (poi == null) {
                            sortBtn.setBackgroundResource(R.drawable.selector_sort_btn);
                            hideAction.setDuration(500);
                            sortLayout.startAnimation(hideAction);
                        } else {
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    HotelSortEvent event = new HotelSortEvent.EventBuilder()
                                            .flg(5)
                                            .poiName(poi.poiName)
                                            .Lat(poi.latlng.latitude)
                                            .Lng(poi.latlng.longitude)
                                            .isPullDown(true)
                                            .build();
                                    eventBus.post(event);
                                }
                            }, 1000);

                        }
                    } else {
                        // Flag 1 is the plain price order, the same flag that
                        // onDisplayHotelListEvent uses when the device is outside the selected
                        // city.
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                HotelSortEvent event = new HotelSortEvent.EventBuilder()
                                        .flg(1)
                                        .isPullDown(true)
                                        .build();
                                eventBus.post(event);
                            }
                        }, 1000);

                    }

                }
            }
        });

        hotelListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

                // The position is passed to the list view rather than the adapter, so the footer
                // and any header positions are resolved there; a null item is ignored.
                HotelsResponse.Hotel item = (HotelsResponse.Hotel) hotelListView.getItemAtPosition(arg2);
                if (item != null) {

                    trackEvent(PAGE_NAME + ((HotelListActivity) mContext).selectCityId + "_SelectHotel", 1);
                    //切换到详情页
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("select_hotel", item);

                    FragmentTransaction ft = getFragmentManager().beginTransaction();
                    ft.setCustomAnimations(R.anim.slide_right_in, R.anim.slide_left_out, R.anim.slide_left_in, R.anim.slide_right_out);
                    Fragment fragment1 = HotelDetailFragment.newInstance(bundle);
                    // The detail fragment is added over the list rather than replacing it, so the
                    // list fragment and its state stay underneath.
                    ft.add(R.id.fragment_layout, fragment1, MenuManager.MenuType.HOTEL_DETAIL.getTitle());
                    ft.commit();
                }

            }
        });

        // Not focusable, so a tap never opens the keyboard; it only opens the POI search screen.
        searchEdit.setFocusable(false);
        searchEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (coverLayout.getVisibility() == View.VISIBLE) {
                    hideSortLayout();
                }

                Intent i = new Intent(mContext, POISearchActivity.class);
                // Passes the current search text so the picker can start from it; the extra key is
                // spelled "ketword" and the picker must read that same key.
                i.putExtra("ketword", searchEdit.getText().toString());
                startActivityForResult(i, AUTOCOMPLETE_REQUEST_CODE);
            }
        });

        searchDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The empty event has both flags false, so onClearAutoCompleteEvent only resets
                // the UI and sort state and starts no new search.
                eventBus.post(new ClearAutoCompleteEvent(true));
            }
        });

    }

    private void initData() {
        // Session flag telling other code that the list view, not the map, is the one on screen;
        // jumpToMapFragment sets it back to false.
        app.session.put("display_hotel_list_fragment", true);
        userPrefs = UserPrefs.get(mContext);
    }

    /**
     * Switches the activity from the list container to the map container, clears the session flag
     * and applies a rotation from -90 to 0 to the root layout.
     */
    public void jumpToMapFragment() {
        app.session.put("display_hotel_list_fragment", false);

        getActivity().findViewById(R.id.list_fragment).setVisibility(View.GONE);
        getActivity().findViewById(R.id.map_fragment).setVisibility(View.VISIBLE);

        rotateHelper = new RotationHelper(this, 2);
        rotateHelper.applyLastRotation(root, -90, 0);
    }


    /**
     * Panel state: true when the sort panel is closed. The button click flips it; hideSortLayout
     * and onHotelSort set it back to true.
     */
    private boolean sortFlag = true;

    /**
     * Current sort mode, stored from each HotelSortEvent flag: 0 means none chosen yet, 1 price, 3
     * distance, 4 and 5 distance and price around a picked POI. Mode 2 is handled but never set in
     * this file.
     */
    private int hotelSort = 0;

    /**
     * The place the POI sort modes measure from. It is set when a list arrives in mode 4 and
     * cleared by onClearAutoCompleteEvent; modes 4 and 5 read its name and coordinates.
     */
    private SearchPOI poi = null;

    public SearchPOI getSearchPOI(){
        return poi;
    }

    /**
     * Taken from the session under "hotel_list"; onHotelSort sorts its result list in place, so
     * the session copy ends up in the same order.
     */
    private HotelsResponse hotelList;

    private HotelListAdapter hotelListAdapter;

    /**
     * Moves the panel from its own position up by one full height of itself, out of view.
     */
    private Animation hideAction = new TranslateAnimation(
            Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF,
            0, Animation.RELATIVE_TO_SELF, 0,
            Animation.RELATIVE_TO_SELF, -1);

    /**
     * The reverse of hideAction: it starts one height above and slides down into place.
     */
    private Animation showAction = new TranslateAnimation(
            Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF,
            0, Animation.RELATIVE_TO_SELF, -1,
            Animation.RELATIVE_TO_SELF, 0);

    /**
     * Created on the thread that builds the fragment, so the delayed runnables run there and can
     * touch views.
     */
    private Handler mHandler = new Handler();

    /**
     * Closes the panel and restores scrolling without sorting; callers check first that the cover
     * is visible, so a closed panel is not animated again.
     */
    private void hideSortLayout() {
        sortFlag = true;
        sortBtn.setBackgroundResource(R.drawable.selector_sort_btn);
        hideAction.setDuration(500);
        sortLayout.startAnimation(hideAction);
        coverLayout.setVisibility(View.GONE);
        sortLayout.setVisibility(View.GONE);

        hotelListView.startScroll();
    }


    @Subscribe
    public void onHideSortLayoutEvent(HideSortLayoutEvent event) {
        // The cover being visible is the test for an open panel.
        if (coverLayout.getVisibility() == View.VISIBLE) {
            hideSortLayout();
        }

    }

    @Subscribe
    public void onSearchLayoutEvent(SearchLayoutEvent event) {
        if (event != null) {
            // flag true removes the cover and lets the list scroll, false shows the cover and
            // freezes the list; the sort panel itself is not touched.
            if (event.flag) {
                coverLayout.setVisibility(View.GONE);
                hotelListView.startScroll();
            } else {
                coverLayout.setVisibility(View.VISIBLE);
                hotelListView.stopScroll();
            }
        }
    }

    /**
     * Runs when a new hotel list is stored in the session. It picks the sort to apply and posts
     * it; the adapter built here is replaced once onHotelSort handles that post.
     */
    @Subscribe
    public void onDisplayHotelListEvent(DisplayHotelListEvent event) {
        hotelList = (HotelsResponse) app.session.get("hotel_list");
        hotelListAdapter = new HotelListAdapter(mContext, hotelList.result);
        // A list built around a searched place forces mode 4 whatever mode was set before.
        if (event.isSortByPOI()) {
            hotelSort = 4;
        }

        // When the device is in the selected city, a fresh list defaults to distance order (mode 0
        // becomes flag 3). Mode 2 posts no sort at all.
        if (getLastLocation() != null && isLocationCity()) {
            switch (hotelSort) {
                case 0:
                    eventBus.post(new HotelSortEvent.EventBuilder()
                            .flg(3)
                            .build());
                    break;
                case 1:
                    eventBus.post(new HotelSortEvent.EventBuilder()
                            .flg(1)
                            .build());
                    break;
                case 2:

                    break;
                case 3:
                    eventBus.post(new HotelSortEvent.EventBuilder()
                            .flg(3)
                            .build());
                    break;
                // The POI is rebuilt from the event, so later clicks on distance or price can sort
                // around the same place.
                case 4:
                    HotelSortEvent hotelSortEvent = new HotelSortEvent.EventBuilder()
                            .flg(4)
                            .poiName(event.getPoiName())
                            .Lat(event.getLat())
                            .Lng(event.getLng()).build();
                    poi = new SearchPOI();
                    poi.latlng = new LatLng(event.getLat(), event.getLng());
                    poi.poiName = event.getPoiName();

                    eventBus.post(hotelSortEvent);
                    break;
                // Mode 5 reuses the POI stored during an earlier mode 4, so it relies on poi
                // having been set then.
                case 5:
                    eventBus.post(new HotelSortEvent.EventBuilder()
                            .flg(5)
                            .poiName(poi.poiName)
                            .Lat(poi.latlng.latitude)
                            .Lng(poi.latlng.longitude)
                            .build());
                    break;
            }
        } else {
            // Outside the selected city, or with no GPS fix, only the POI sort is kept; every
            // other mode, mode 5 included, falls back to price order (flag 1).
            if (hotelSort == 4) {
                HotelSortEvent hotelSortEvent = new HotelSortEvent.EventBuilder()
                        .flg(4)
                        .poiName(event.getPoiName())
                        .Lat(event.getLat())
                        .Lng(event.getLng()).build();
                poi = new SearchPOI();
                poi.latlng = new LatLng(event.getLat(), event.getLng());
                poi.poiName = event.getPoiName();
                eventBus.post(hotelSortEvent);
            } else {
                eventBus.post(new HotelSortEvent.EventBuilder()
                        .flg(1)
                        .build());
            }


        }
    }

    /**
     * Applies a sort to the loaded list. The flag becomes the new mode, the list is sorted in
     * place, a new adapter is set on the list view and the panel is closed. Nothing happens when
     * no list or result is loaded.
     */
    @Subscribe
    public void onHotelSort(HotelSortEvent event) {
        if (hotelList != null && hotelList.result != null) {

            hotelSort = event.getFlg();

            // Only flag 4 passes the POI to the comparator; flag 5 passes it only to the adapter,
            // and the comparator gets just the flag.
            if (event.getFlg() == 4) {
                Collections.sort(hotelList.result, new HotelComparator(event.getFlg(),
                        event.getPoiName(),
                        event.getLat(),
                        event.getLng()));

                hotelListAdapter = new HotelListAdapter(mContext, hotelList.result,
                        event.getPoiName(),
                        event.getLat(),
                        event.getLng());
            } else if (event.getFlg() == 5) {
                Collections.sort(hotelList.result, new HotelComparator(event.getFlg()));

                hotelListAdapter = new HotelListAdapter(mContext, hotelList.result,
                        event.getPoiName(),
                        event.getLat(),
                        event.getLng());
            } else {
                Collections.sort(hotelList.result, new HotelComparator(event.getFlg()));

                hotelListAdapter = new HotelListAdapter(mContext, hotelList.result);
            }
            // Setting a new adapter, rather than notifying the old one, is what shows the new
            // order.
            hotelListView.setAdapter(hotelListAdapter);

            // Only the button paths ask for the hide animation; sorts posted from
            // onDisplayHotelListEvent hide the panel without animating it.
            if (event.isPullDown()) {
                hideAction.setDuration(500);
                sortLayout.startAnimation(hideAction);
            }
            sortBtn.setBackgroundResource(R.drawable.selector_sort_btn);
            coverLayout.setVisibility(View.GONE);
            sortLayout.setVisibility(View.GONE);

            hotelListView.startScroll();
            // Resets the panel state so the next tap on the sort button opens the panel again.
            sortFlag = true;
        }
    }

    @Subscribe
    public void onLoadMoreEnd(LoadMoreEndEvent event) {

        // Stops both list indicators, then records the server time from the list footer as the
        // last refresh time.
        hotelListView.stopRefresh();
        hotelListView.stopLoadMore();


        // Parses operationTime in "yyyy-MM-dd HH:mm:ss" form and keeps only month, day, hour and
        // minute ("MM-dd HH:mm"), dropping the year and seconds.
        String serverTime = JodaUtils.format(JodaUtils.parseDate(hotelList.foot.operationTime, "yyyy-MM-dd HH:mm:ss"), "MM-dd HH:mm");
        userPrefs.setFreshHotelListTime(serverTime);
        hotelListView.setRefreshTime(serverTime);

    }

    @Subscribe
    public void onAutoCompleteEvent(AutoCompleteEvent event) {

        // Only picks made from this list start a search. Coordinates take priority over a place
        // code; a code search can also carry the keyword flag.
        if (event.isFromHotelList()) {
            if (event.getLatlng() != null) {
                SearchHotelEvent searchHotelEvent = new SearchHotelEvent.EventBuilder()
                        .latlng(event.getLatlng())
                        .placeName(event.getPlaceName())
                        .build();
                eventBus.post(searchHotelEvent);
            } else {
                SearchHotelEvent searchHotelEvent = new SearchHotelEvent.EventBuilder()
                        .placeCode(event.getPlaceCode())
                        .placeName(event.getPlaceName())
                        .build();
                if (event.isNeedToPassKeyWord()) {
                    searchHotelEvent.setNeedToPassKeyWord(true);
                }
                eventBus.post(searchHotelEvent);
            }
        }
        // The search text always shows the place name; the delete button appears only for a name
        // that is not empty and is not hidden here otherwise.
        searchEdit.setText(event.getPlaceName());
        if (!TextUtils.isEmpty(event.getPlaceName())) {
            searchDelete.setVisibility(View.VISIBLE);
        }

    }

    @Subscribe
    public void onSetAutoCompleteSearchEditEvent(SetAutoCompleteSearchEditEvent event){
        // An empty name leaves the current text and delete button as they were.
        if(!TextUtils.isEmpty(event.placeName)){
            searchEdit.setText(event.placeName);
            searchDelete.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Resets the sort mode and drops the POI, so the next list falls back to the default sort, and
     * clears the search box. A new search starts only when both event flags are true.
     */
    @Subscribe
    public void onClearAutoCompleteEvent(ClearAutoCompleteEvent event) {
        hotelSort = 0;
        poi = null;
        sortBtn.setBackgroundResource(R.drawable.selector_sort_btn);
        searchEdit.setText("");
        searchDelete.setVisibility(View.GONE);

        if (event.isNeedRefresh && event.isFromHotelList) {
            // These request fields are cleared on the shared request object before the search is
            // posted, so the empty SearchHotelEvent searches without the old place filters.
            hotelListPost.district = null;
            hotelListPost.keyWord = null;
            hotelListPost.radius = null;

            mLocation = (BDLocation) app.session.get("gps_cur_location");
            // If no location is in the session, the request keeps whatever client coordinates it
            // had before.
            if (mLocation != null) {
                hotelListPost.clientLatitude = mLocation.getLatitude();
                hotelListPost.clientLongitude = mLocation.getLongitude();
            }

            eventBus.post(new SearchHotelEvent.EventBuilder().build());

        }
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Marks the session for a refresh; onActivityResult sets this back to false when a place
        // is returned.
        app.session.put("refresh_status", true);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or empty result carries no data and is ignored before any request code is
        // checked.
        if (data == null) {
            return;
        }
        switch (requestCode) {
            case AUTOCOMPLETE_REQUEST_CODE:
                if (resultCode == Activity.RESULT_OK) {
                    CityPOI.POI poi = (CityPOI.POI) data.getSerializableExtra("POI");
                    boolean needToPassKeyWord = data.getBooleanExtra("need_to_pass_keyword", false);
                    if (poi != null) {
                        app.session.put("refresh_status", false);

                        // Type codes 0, 1 and 2 are searched by place code; any other type is
                        // searched by coordinates when it has them, or by name.
                        if (poi.TypeCode == 0 || poi.TypeCode == 1 || poi.TypeCode == 2) {
                            AutoCompleteEvent event = new AutoCompleteEvent.EventBuilder()
                                    .placeCode(poi.PlaceCode)
                                    .placeName(poi.PlaceName)
                                    .isFromHotelList(true)
                                    .build();
                            eventBus.post(event);
                        } else {
                            AutoCompleteEvent event = null;
                            // Lat and Lng come as strings; if either is blank or does not parse as
                            // a double, the event falls back to the place name alone.
                            if (!StringUtils.isBlank(poi.Lat) && !StringUtils.isBlank(poi.Lng)) {
                                try {
                                    LatLng latlng = new LatLng(Double.parseDouble(poi.Lat), Double.parseDouble(poi.Lng));
                                    event = new AutoCompleteEvent.EventBuilder()
                                            .latlng(latlng)
                                            .placeName(poi.PlaceName)
                                            .isFromHotelList(true)
                                            .build();

                                } catch (NumberFormatException e) {

                                    event = new AutoCompleteEvent.EventBuilder()
                                            .placeName(poi.PlaceName)
                                            .isFromHotelList(true)
                                            .build();
                                }

                            } else {
                                event = new AutoCompleteEvent.EventBuilder()
                                        .placeName(poi.PlaceName)
                                        .isFromHotelList(true)
                                        .build();
                            }
                            // Type code -1, or the picker's need_to_pass_keyword extra, sets the
                            // keyword flag for the name or coordinate search.
                            if (poi.TypeCode == -1 || needToPassKeyWord) {
                                event.setNeedToPassKeyWord(true);
                            }
                            eventBus.post(event);
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Null until a GPS location has been stored in the session under "gps_cur_location".
     */
    private BDLocation getLastLocation() {
        return (BDLocation) app.session.get("gps_cur_location");
    }

    /**
     * False when the session has no current city name or the name is empty; otherwise true only
     * when it matches HotelListActivity's selectCityName exactly, so the context must be a
     * HotelListActivity.
     */
    private boolean isLocationCity() {
        return app.session.get("cur_cityname") == null ? false :
                app.session.get("cur_cityname") != null &&
                        TextUtils.isEmpty(app.session.get("cur_cityname").toString()) ? false :
                        ((HotelListActivity) mContext).selectCityName.equals(app.session.get("cur_cityname").toString());
    }

}
