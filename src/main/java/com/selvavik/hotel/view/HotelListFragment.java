/*
 * A hotel search results screen that shows a pull-to-refresh list of Hotel rows, swaps to an empty
 * view when there are no results, and opens a sort popup on request. The hosting
 * HotelSearchActivity hands in the list through create or setHotels and refreshes single entries
 * through updateHotel. HotelAdapter renders each row from hotelList. A Handler message keeps
 * searchPlace, which decides how each row labels its distance. Sort choices made in the popup go
 * back to the activity, which reloads the hotels, and the list then scrolls back to its top.
 */
package com.selvavik.hotel.view;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StrikethroughSpan;
import android.text.style.TextAppearanceSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.jiajixin.nuwa.Hack;

import com.selvavik.hotel.data.InnmallDB;
import com.selvavik.hotel.location.InnLocation;
import com.selvavik.hotel.model.Hotel;
import com.selvavik.hotel.protocol.model.HotelDetailResult;
import com.selvavik.hotel.theme.reflect.ThemeUtility;
import com.selvavik.hotel.utility.HotelUtil;
import com.selvavik.hotel.utility.Util;
import com.selvavik.hotel.utility.ViewUtility;
import com.selvavik.hotel.utility.inject.ViewInject;
import com.selvavik.hotel.view.adapters.HotelListSortPopupAdapter;
import com.selvavik.hotel.widget.FixHeightListView;
import com.selvavik.hotel.widget.LineBreakLayout;
import com.selvavik.hotel.widget.PullToRefresh.PullToRefreshBase;
import com.selvavik.hotel.widget.PullToRefresh.PullToRefreshListView;
import com.selvavik.hotel.widget.RemoteImageView;

import java.text.NumberFormat;
import java.util.List;

public class HotelListFragment extends InnFragment implements View.OnClickListener, AdapterView.OnItemClickListener {


    @ViewInject(id = R.id.listview)
    PullToRefreshListView listview;
    @ViewInject(id = R.id.hotellist_empty_view)
    LinearLayout hotellist_empty_view;
    View headView;
    HotelAdapter adapter;
    View footView;
    List<Hotel> hotelList;
    private int Logoheight;
    private int logoWidth;
    String searchPlace = "";
    public static final int HANDLER_SHOWTOOLBAR = 2;
    public static final int HANDLER_HIDETOOLBAR = 3;
    public static final int HANDLER_TOPTITLE = 4;
    /**
     * Messages run later on the main looper. isAdded() drops any that arrive while the fragment is
     * detached. Only HANDLER_TOPTITLE is acted on, and only when obj is a ContentValues: its
     * "city" entry becomes searchPlace, which may be null.
     */
    Handler handler = new Handler() {
        {
            Class<Hack> c = Hack.class;
        }

        @Override
        public void handleMessage(Message msg) {
            if (isAdded()) {
                switch (msg.what) {
                    case HANDLER_TOPTITLE:
                        Object obj = msg.obj;
                        if (obj != null && obj instanceof ContentValues) {
                            ContentValues cv = (ContentValues) obj;
                            searchPlace = cv.getAsString("city");
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    };
    /**
     * These scroll-tracking fields are not read or written anywhere in this class.
     */
    int mLastFirstVisibleItem = 0;
    boolean isScrollUp = false;
    boolean isScrollDown = false;

    public HotelListFragment() {
        Class<Hack> c = Hack.class;
    }

    @Override
    protected String getPageName() {
        return null;
    }

    /**
     * The list is stored before onCreate runs, so setHotels finds no views or adapter yet and only
     * keeps the reference. The adapter created in onCreate then reads it.
     */
    public static HotelListFragment create(Activity activity, List<Hotel> hotellist) {
        HotelListFragment mHotelListFragment = new HotelListFragment();
        mHotelListFragment.setHotels(hotellist);
        return mHotelListFragment;
    }

    /**
     * The location and search option are not used; the fragment starts with no hotels until
     * setHotels is called.
     */
    public static HotelListFragment create(Context context, InnLocation innLocat, HotelSearchActivity.SearchOption searchOption) {
        HotelListFragment mHotelListFragment = new HotelListFragment();
        return mHotelListFragment;
    }

    /**
     * The list view and empty view are only usable after setContentView, which is why every other
     * method here null-checks or relies on onCreate having run. BOTH lets the user pull from the
     * top and from the bottom.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hotel_search_list_fragment);
        listview.getRefreshableView().setOnItemClickListener(this);
        listview.getRefreshableView().setSelector(R.color.transparent);
        listview.getRefreshableView().setDividerHeight(0);
        listview.getRefreshableView().setFooterDividersEnabled(false);
        listview.setMode(PullToRefreshBase.Mode.BOTH);
        // The String "0" fails the ContentValues check in the handler, so searchPlace stays "".
        // Rows then label distances as from the user or from the city centre, not from a
        // destination.
        setHotelCenter(String.valueOf(0));
        adapter = new HotelAdapter();
        listview.getRefreshableView().setAdapter(adapter);
        listview.getRefreshableView().setOnItemClickListener(this);
    }

    /**
     * Exactly one of the list and the empty view is visible after each call; true selects the
     * empty view.
     */
    public void showLoadingResultMsg( boolean error) {
        if (error) {
            //判断结果
            listview.setVisibility(View.GONE);
            hotellist_empty_view.setVisibility(View.VISIBLE);
        } else {
            listview.setVisibility(View.VISIBLE);
            hotellist_empty_view.setVisibility(View.GONE);
        }
    }

    public void setHotels(List<Hotel> hs) {
        hotelList = hs;
        // An empty or missing list switches to the empty view, once onCreate has bound the views.
        if (Util.getListSize(hs) <= 0 && listview != null) {
            showLoadingResultMsg(true);
        }
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    /**
     * Only an in-range position whose stored hotel has the same hid and a status different from
     * the new room group's status is changed. In that case the detail fields are copied onto the
     * stored object, its status is saved to the database, and the rows are redrawn. Any other
     * input is ignored.
     */
    public void updateHotel(Hotel dstHotel, int position) {
        if (hotelList != null && dstHotel != null) {
            int size = hotelList.size();
            if (position > -1 && position < size) {
                HotelDetailResult.RoomGroup roomGrp = dstHotel.getRoomGroup();
                if (roomGrp != null) {
                    Hotel src = hotelList.get(position);
                    if (src != null && TextUtils.equals(src.getHid(), dstHotel.getHid())
                            && src.getStatus() != roomGrp.getStatus()) {
                        HotelUtil.hoteldetailFillHotelList(src, dstHotel);
                        InnmallDB.getInstance(InnmallApp.getInstance()).updateHotelStatus(src);
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }

    /**
     * The 100 ms delay lets the list take in the reloaded data first, so selection 0 applies to
     * the new rows.
     */
    public void movelistheader() {
        listview.getRefreshableView().postDelayed(new Runnable() {
            {
                Class<Hack> c = Hack.class;
            }

            public void run() {
                listview.getRefreshableView().setSelection(0);
            }
        }, 100);
    }

    /**
     * The title data reaches searchPlace through the handler, so the change takes effect on a
     * later pass of the main looper, not during this call.
     */
    public void setHotelCenter(Object obj) {
        Message message = Message.obtain();
        message.what = HANDLER_TOPTITLE;
        message.obj = obj;
        handler.sendMessage(message);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The item is read through the parent's adapter, not from hotelList, so the position is
        // resolved by whatever adapter the list view actually uses. A null item does nothing.
        final Hotel hotel = (Hotel) parent.getAdapter().getItem(position);
        if (hotel != null) {
            if (getActivity() instanceof HotelSearchActivity) {
                ((HotelSearchActivity) getActivity()).goHotelDetail(hotel, position);
            }
        }
    }

    private void hideSearchBar() {

    }

    private void showSearchBar() {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
    }

    /**
     * Builds a white list inside a full-width popup anchored at the bottom of the window and dims
     * the activity behind it. Undimming lives in the dismiss listener, so it runs on every way the
     * popup closes.
     */
    public void showSortPopupWindow(final HotelSearchActivity activity) {
        final FixHeightListView list = new FixHeightListView(activity);
        list.setPadding(0, ViewUtility.dip2pixel(activity, 10), 0, 0);
        list.setBackgroundColor(Color.WHITE);
        list.setCacheColorHint(Color.WHITE);
        list.setDividerHeight(ViewUtility.dip2pixel(activity, 2));
        list.setDivider(getResources().getDrawable(R.drawable.sepline_horizon_grey));
        list.setSelector(R.drawable.list_item_transparent_selector);
        list.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        final PopupWindow window = ViewUtility.createPopupWindow(list, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, R.style.popup_fode_bottom_show_animation);
        window.setOnDismissListener(new PopupWindow.OnDismissListener() {
            {
                Class<Hack> c = Hack.class;
            }

            @Override
            public void onDismiss() {
                activity.unDimActivity();
            }
        });
        // The adapter is given the activity's current sort option, so the list starts from the
        // sort already in effect.
        final HotelListSortPopupAdapter adapter = new HotelListSortPopupAdapter(activity, HotelListSortPopupAdapter.SORT_ITEMS, activity.getCurrentSortOption());
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            {
                Class<Hack> c = Hack.class;
            }

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
               // The order matters: the option is stored, the hotels are reloaded with it, the
               // list is scrolled back to the top, and dismiss runs last, which also triggers the
               // undim.
               final String item = (String) parent.getAdapter().getItem(position);
                activity.setCurrentSortOption(item);
                activity.showHotels();
                HotelListFragment.this.movelistheader();
                window.dismiss();
            }
        });
        window.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        activity.dimActivity();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Rows come straight from the fragment's hotelList field, so replacing that field and calling
     * notifyDataSetChanged is enough to redraw the list.
     */
    class HotelAdapter extends BaseAdapter {
        HotelAdapter() {
            Class<Hack> c = Hack.class;
        }

        @Override
        public int getCount() {
            return Util.getListSize(hotelList);
        }

        @Override
        public Object getItem(int position) {
            return hotelList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0, so ids cannot tell rows apart.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled, so every field that can vary is set or hidden on each call;
            // otherwise a reused row would show the previous hotel's logo, tags or distance.
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.hotel_list_item, null);
                holder = new ViewHolder();
                holder.name_tv = (TextView) convertView.findViewById(R.id.name_tv);
                holder.rack_price_tv = (TextView) convertView.findViewById(R.id.rack_price_tv);
                holder.dis_tv = (TextView) convertView.findViewById(R.id.dis_tv);
                holder.logo_img = (RemoteImageView) convertView.findViewById(R.id.logo_img);
                holder.logo_img.setFrameRadius(RemoteImageView.FRAME_TYPE_CIRCLE);
                holder.fav_tag = (RemoteImageView) convertView.findViewById(R.id.fav_tag);
                holder.price_tv = (TextView) convertView.findViewById(R.id.price_tv);
                holder.layout_tags = (LineBreakLayout) convertView.findViewById(R.id.layout_tags);
                holder.layout_actions = (LineBreakLayout) convertView.findViewById(R.id.layout_actions);
                holder.iv_brand = (RemoteImageView) convertView.findViewById(R.id.iv_brand);
                holder.layout_tags.setGravity(Gravity.LEFT);
                holder.layout_actions.setGravity(Gravity.RIGHT);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            Hotel hotel = (Hotel) getItem(position);
            String miniLogo = hotel.getMiniLogoUrl();
            if (!TextUtils.isEmpty(miniLogo)) {
                holder.iv_brand.setImageUrl(miniLogo);
            } else {
                holder.iv_brand.setImageResource(R.drawable.brarenia_icc);
            }
            //hotel logo
            holder.logo_img.setImageResource(R.drawable.hotellist_hotellogo_default);
            if (!TextUtils.isEmpty(hotel.getLogo())) {
                holder.logo_img.setImageUrl(hotel.getLogo(), position, listview.getRefreshableView());
            }
            //hotel name
            String hname = hotel.getName();
            if (!TextUtils.isEmpty(hname)) {
                holder.name_tv.setText(hname);
            }
            //是不是首页推荐,true就是首页推荐
            if (!TextUtils.isEmpty(hotel.getTejiaimg_list()) && TextUtils.equals(hotel.getTejiaimg_list(), "1")) {//0:普通1:首页推荐
                holder.fav_tag.setImageResource(R.drawable.hotel_list_fav_tag);
                holder.fav_tag.setVisibility(View.VISIBLE);
            } else {
                holder.fav_tag.setVisibility(View.GONE);
            }
            String lowestPrice = hotel.getMinPriceDesc();
            if (!TextUtils.isEmpty(lowestPrice)) {
                holder.price_tv.setVisibility(View.VISIBLE);
                SpannableString ss = new SpannableString(lowestPrice);
                int end = -1;
                int start = -1;
                char fc = lowestPrice.charAt(0);
                if (fc == '\uffe5') {
                    start = 1;
                    ss.setSpan(new TextAppearanceSpan(null, 0,
                                    getResources().getDimensionPixelSize(R.dimen.inn_union_hotel_list_room_rates_tag_size),
                                    ThemeUtility.getColorStateList(getActivity(), "fillbright_nor_color",
                                            R.color.fillbright_nor_color), null),

                            0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                char lc = lowestPrice.charAt(lowestPrice.length() - 1);
                if (lc == '起') {
                    ss.setSpan(new TextAppearanceSpan(null, 0,
                                    getResources().getDimensionPixelSize(R.dimen.inn_union_hotel_list_room_rates_tag_size),
                                    ThemeUtility.getColorStateList(getActivity(), "fillbright_nor_color",
                                            R.color.textgrayb9), null),
                            lowestPrice.length() - 1, lowestPrice.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    end = lowestPrice.length() - 1;
                }
                if (start > 0) {
                    // With a leading character but no trailing '起', the large span runs to the end
                    // of the string.
                    if (end < 0) {
                        end = lowestPrice.length();
                    }
                    ss.setSpan(new TextAppearanceSpan(null, 0,
                                    getResources().getDimensionPixelSize(R.dimen.inn_union_hotel_list_room_rates_size),
                                    ThemeUtility.getColorStateList(getActivity(), "fillbright_nor_color",
                                            R.color.fillbright_nor_color), null),
                            start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                holder.price_tv.setText(ss);
            } else {
                holder.price_tv.setVisibility(View.GONE);
            }

            String price = hotel.getRackPrice();
            if (!TextUtils.isEmpty(price)) {
                // The whole list price is struck through. INVISIBLE instead of GONE keeps its
                // space in the row when there is no price.
                SpannableString m_sspr = new SpannableString(price);
                StrikethroughSpan span = new StrikethroughSpan();
                m_sspr.setSpan(span, 0, m_sspr.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                holder.rack_price_tv.setVisibility(View.VISIBLE);
                holder.rack_price_tv.setText(m_sspr);
            } else {
                holder.rack_price_tv.setVisibility(View.INVISIBLE);
            }

            if (hotel.getTags() != null && hotel.getTags().size() > 0) {
                // Old tag views are cleared first because a recycled row still holds the previous
                // hotel's tags. Tags with empty text are skipped.
                holder.layout_tags.removeAllViews();
                holder.layout_tags.setVisibility(View.VISIBLE);
                List<Hotel.HotelTag> m_tags = hotel.getTags();
                for (Hotel.HotelTag ht : m_tags) {
                    String text = ht.getContent();
                    if (TextUtils.isEmpty(text))
                        continue;
                    try {
                        int color;
                        if (TextUtils.isEmpty(ht.getColour())) {
                            color = getResources().getColor(R.color.tag_actions_coupon_bg);
                        } else {
                            // Color.parseColor throws IllegalArgumentException on a malformed
                            // colour string; the catch below then drops only that tag and keeps
                            // the rest.
                            color = Color.parseColor(ht.getColour());
                        }
                        // Left tags are outlined: a transparent fill, a 2 px border and text in
                        // the tag colour, with radius 40 px so the ends are fully rounded.
                        GradientDrawable gd_shape = new GradientDrawable();
                        gd_shape.setColor(getResources().getColor(R.color.transparent));
                        //逐贴图设置圆角半径
                        gd_shape.setCornerRadius(40);
                        gd_shape.setStroke(2, color);
                        TextView tagsTv = new TextView(getActivity());
                        tagsTv.setTextColor(color);
                        tagsTv.setTextSize(12);
                        tagsTv.setText(ht.getContent());
                        tagsTv.setGravity(Gravity.CENTER);
                        tagsTv.setBackgroundDrawable(gd_shape);
                        // With 1 dip as the unit, horizontal padding is six times the vertical
                        // padding.
                        int padding = ViewUtility.dip2pixel(getActivity(), 1);
                        tagsTv.setPadding(padding * 6, padding, padding * 6, padding);
                        holder.layout_tags.addView(tagsTv);
                    } catch (Exception exp) {
                        exp.printStackTrace();
                    }
                }
            } else {
                holder.layout_tags.removeAllViews();
                holder.layout_tags.setVisibility(View.GONE);
            }

            if (hotel.getTagsRight() != null && hotel.getTagsRight().size() > 0) {
                holder.layout_actions.removeAllViews();
                holder.layout_actions.setVisibility(View.VISIBLE);
                List<Hotel.HotelTag> tagsRight = hotel.getTagsRight();
                for (Hotel.HotelTag tag : tagsRight) {
                    String text = tag.getContent();
                    if (TextUtils.isEmpty(text))
                        continue;
                    try {
                        TextView actionTv = new TextView(getActivity());
                        int roundRadius = 2; // 圆角半径
                        int color;
                        if (TextUtils.isEmpty(tag.getColour())) {
                            color = getResources().getColor(R.color.tag_actions_coupon_bg);
                        } else {
                            color = Color.parseColor(tag.getColour());
                        }
                        // Right-hand action tags are filled instead of outlined: the tag colour is
                        // the background and the text is white, with a 2 px corner radius.
                        GradientDrawable gd = new GradientDrawable();
                        gd.setColor(color); // 背景颜色
                        gd.setCornerRadius(roundRadius);
                        actionTv.setBackgroundDrawable(gd);
                        actionTv.setTextColor(getResources().getColor(R.color.white));
                        actionTv.setText(tag.getContent());
                        actionTv.setTextSize(13);
                        actionTv.setGravity(Gravity.CENTER);
                        int padding = ViewUtility.dip2pixel(getActivity(), 2);
                        actionTv.setPadding(padding * 2, padding, padding * 2, padding);
                        holder.layout_actions.addView(actionTv);
                    } catch (Exception exp) {
                        exp.printStackTrace();
                    }
                }
            } else {
                holder.layout_actions.removeAllViews();
                holder.layout_actions.setVisibility(View.GONE);
            }

            // Distances are in metres and shown in km with at most one decimal. For example, 1500
            // gives "1.5" and 2000 gives "2". The prefix is chosen in this order: a destination
            // when searchPlace is set, otherwise the user when distance type 0 has a positive
            // distance from the user, otherwise the city centre. A distance of zero or less hides
            // the label.
            if (hotel.getDistance() > 0) {
                String distanceSuffix = "";
                String distance = "";
                // NumberFormat follows the default locale, so the decimal separator can differ
                // between devices.
                NumberFormat formatter = NumberFormat.getNumberInstance();
                formatter.setMaximumFractionDigits(1);
                formatter.setMinimumFractionDigits(0);
                if (!TextUtils.isEmpty(searchPlace)) {
                    //先定地点
                    distance = formatter.format(hotel.getDistance() / 1000f);
                    distanceSuffix = "距目的地";
                    distance = distanceSuffix + distance + "km";
                } else if (hotel.getDistanceType() == 0 && hotel.getDistanceFromMe() > 0) { //如果用户开启定位
                    distance = formatter.format(hotel.getDistanceFromMe() / 1000f);
                    distanceSuffix = "距您";
                    distance = distanceSuffix + distance + "km";
                } else {
                    //无目的地且定位不可用
                    distance = formatter.format(hotel.getDistance() / 1000f);
                    distanceSuffix = "距市中心";
                    distance = distanceSuffix + distance + "km";
                }
                holder.dis_tv.setVisibility(View.VISIBLE);
                holder.dis_tv.setText(distance);
            } else {
                holder.dis_tv.setVisibility(View.GONE);
            }
            return convertView;

        }

        /**
         * tv_brand is never looked up in getView, so it stays null.
         */
        class ViewHolder {
            public TextView name_tv, dis_tv, rack_price_tv, price_tv;
            public RemoteImageView logo_img, fav_tag, iv_brand;
            public LineBreakLayout layout_actions, layout_tags;
            public TextView tv_brand;

            ViewHolder() {
                Class<Hack> c = Hack.class;
            }
        }
    }
}
