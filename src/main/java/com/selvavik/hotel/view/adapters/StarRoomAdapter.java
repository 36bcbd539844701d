/*
 * Binds a RoomGroup's star rooms to an ExpandableListView, with one group per star room and its
 * favorable rooms as that group's children. Each group row also builds its company rooms inline,
 * as extra rows inside the group view rather than as list children. Child rows and the inline
 * company rows are filled by the same helper, which sets the order button, the styled price and a
 * wrapping line of tags. The adapter is also the click listener: an order tap calls verifyOrder on
 * the OrderClickEvent, the group toggle expands or collapses, and a child or company-row tap opens
 * a HotelDetailRoomPopupView.
 */
package com.selvavik.hotel.view.adapters;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.selvavik.hotel.model.TagModel;
import com.selvavik.hotel.protocol.model.HotelDetailResult.Room;
import com.selvavik.hotel.protocol.model.HotelDetailResult.RoomBooking;
import com.selvavik.hotel.protocol.model.HotelDetailResult.RoomDescription;
import com.selvavik.hotel.protocol.model.HotelDetailResult.RoomGroup;
import com.selvavik.hotel.protocol.model.HotelDetailResult.RoomPrice;
import com.selvavik.hotel.theme.reflect.ThemeUtility;
import com.selvavik.hotel.utility.Util;
import com.selvavik.hotel.utility.ViewHolder;
import com.selvavik.hotel.utility.ViewUtility;
import com.selvavik.hotel.view.HotelDetailRoomPopupView;
import com.selvavik.hotel.view.InnmallApp;
import com.selvavik.hotel.view.R;
import com.selvavik.hotel.view.adapters.RoomAdapter.OrderClickEvent;
import com.selvavik.hotel.widget.InnRelativeLayout;
import com.selvavik.hotel.widget.LineBreakLayout;

import java.util.ArrayList;

public class StarRoomAdapter extends BaseExpandableListAdapter implements OnClickListener, OnChildClickListener {
    /**
     * roomGroup may be null, in which case every count is zero and every lookup returns null.
     * listview is kept so onClick can expand and collapse groups.
     */
    public StarRoomAdapter(Context c, ExpandableListView listview, RoomGroup roomGroup, OrderClickEvent clickEvent) {
        context = c;
        this.listview = listview;
        this.roomGroup = roomGroup;
        this.mOrderClickEvent = clickEvent;
    }

    Context context;
    ExpandableListView listview;
    RoomGroup roomGroup;
    OrderClickEvent mOrderClickEvent;
    /**
     * One listener instance is shared by all inline company rows; it tells them apart by the Room
     * stored in each row's tag.
     */
    ItemClick mItemClick = new ItemClick();

    @Override
    public int getGroupCount() {
        // The number of groups is the number of star rooms; a null roomGroup gives an empty list.
        return (roomGroup != null ? Util.getListSize(roomGroup.getStarHdRooms()) : 0);
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // The guard only checks that the star room list is non-empty, so groupPosition must
        // already be below getGroupCount().
        return (roomGroup != null && Util.getListSize(roomGroup
                .getStarHdRooms()) > 0 ? Util.getListSize(roomGroup.getStarHdRooms().get(groupPosition).getFavorableRooms()) : 0);
    }

    @Override
    public Object getGroup(int groupPosition) {
        return (roomGroup != null && Util.getListSize(roomGroup
                .getStarHdRooms()) > 0 ? roomGroup.getStarHdRooms().get(groupPosition) : null);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Returns null when the group has no favorable rooms; childPosition must be within
        // getChildrenCount(groupPosition).
        return (roomGroup != null && Util.getListSize(roomGroup
                .getStarHdRooms()) > 0 && Util.getListSize(roomGroup.getStarHdRooms()
                .get(groupPosition).getFavorableRooms()) > 0 ? roomGroup.getStarHdRooms().get(groupPosition).getFavorableRooms().get(
                        childPosition) : null);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids repeat across groups (child 0 of every group has id 0), and hasStableIds()
        // returning false tells the list not to rely on them.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Group rows are inflated with the application instance, whereas child and company
            // rows use the adapter's context.
            convertView = LayoutInflater.from(InnmallApp.getInstance()).inflate(R.layout.hoteldetail_startroomlist_item, parent, false);
        }
        ViewHolder viewHolder = ViewHolder.get(convertView);
        Room room = (Room) getGroup(groupPosition);
        if (room != null) {
            viewHolder.setText(R.id.roomname_tv, room.getRoomName());
            View expanclick_view = viewHolder.getView(R.id.expanclick_view);
            // The expand toggle and the minimum price are set only when the star room has
            // favorable rooms to expand into; otherwise the toggle is hidden and price_tv is not
            // touched.
            if (Util.getListSize(room.getFavorableRooms()) > 0) {
                expanclick_view.setVisibility(View.VISIBLE);
                // The group position is stored in the tag because onClick receives only the view.
                expanclick_view.setTag(groupPosition);
                expanclick_view.setOnClickListener(this);
                setRoomPrice(room.getMinPrice(), (TextView) viewHolder.getView(R.id.price_tv));
            } else {
                expanclick_view.setVisibility(View.GONE);
            }
            // 公司代订房
            ViewGroup companyroomview = (ViewGroup) viewHolder.getView(R.id.companyroomview);
            // Company rooms are rebuilt on every bind. The flag tells the helper whether favorable
            // rows can follow, so it knows whether to keep the last separator.
            initCompanyRooms(companyroomview, room, Util.getListSize(room.getFavorableRooms()) > 0);

            ImageView fodepic = (ImageView) viewHolder.getView(R.id.fodepic);
            // When the group is expanded, the arrow flips and the group separator is hidden, since
            // the child rows follow directly below it.
            if (isExpanded) {
                fodepic.setImageResource(R.drawable.hoteldetail_room_unfode);
                viewHolder.getView(R.id.sepline).setVisibility(View.GONE);
            } else {
                fodepic.setImageResource(R.drawable.hoteldetail_room_fode);
                viewHolder.getView(R.id.sepline).setVisibility(View.VISIBLE);
            }
        }
        return convertView;
    }

    private void initCompanyRooms(ViewGroup parent, Room room, boolean haveFavRoom) {
        // The container may come from a recycled group view, so earlier company rows are cleared
        // before new ones are added.
        parent.removeAllViews();
        if (room != null && Util.getListSize(room.getCompanyRooms()) > 0) {
            parent.setVisibility(View.VISIBLE);
            ArrayList<Room> cpRooms = room.getCompanyRooms();
            View lastView = null;
            for (int i = 0; i < cpRooms.size(); i++) {
                Room rm = cpRooms.get(i);
                View view = LayoutInflater.from(context).inflate(R.layout.hoteldetail_favorableroomlist_item, parent, false);
                ViewHolder viewHolder = ViewHolder.get(view);
                // lastChildShowFull is false, so company rows always keep the 14dp indented
                // separator, even the last one.
                initConvetView(rm, viewHolder, i == cpRooms.size() - 1, false);
                view.setTag(rm);
                view.setOnClickListener(mItemClick);
                lastView = view;
                parent.addView(view);
            }
            // With no favorable rooms below, the last company row's separator is removed entirely
            // instead of being left indented.
            if (lastView != null && !haveFavRoom) {
                View sepline = lastView.findViewById(R.id.fsepline);
                if (sepline != null) {
                    sepline.setVisibility(View.GONE);
                }
            }
        } else {
            parent.setVisibility(View.GONE);
        }
    }

    /**
     * Opens the room popup for the Room tagged on the tapped company row, passing 1 as the last
     * argument, as onChildClick does.
     */
    class ItemClick implements OnClickListener {
        @Override
        public void onClick(View v) {
            Room room = (Room) v.getTag();
            HotelDetailRoomPopupView.create(context, room, mOrderClickEvent, 1).show();
        }
    };

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.hoteldetail_favorableroomlist_item, parent, false);
            // The grey background is applied only when the row is inflated; recycled rows already
            // carry it.
            convertView.setBackgroundColor(0xfff1f1f1);
        }
        ViewHolder viewHolder = ViewHolder.get(convertView);
        Room room = (Room) getChild(groupPosition, childPosition);
        initConvetView(room, viewHolder, isLastChild, true);
        InnRelativeLayout mInnRelativeLayout = (InnRelativeLayout) viewHolder.getView(R.id.viewframe);
        // The top shadow is drawn only on the first child of a group. It is reset on the others
        // because rows are recycled.
        if (childPosition == 0) {
            mInnRelativeLayout.setDrawTopShadow(true);
        } else {
            mInnRelativeLayout.setDrawTopShadow(false);
        }
        return convertView;
    }

    private void initConvetView(Room room, ViewHolder viewHolder, boolean isLastChild, boolean lastChildShowFull) {
        // room must be non-null. If its description or booking is missing, nothing in the row is
        // rebound, so a recycled row keeps its previous contents.
        RoomDescription roomDesc = room.getDescription();
        RoomBooking booking = room.getBooking();
        if (roomDesc != null && booking != null) {
            TextView order_btn = (TextView) viewHolder.getView(R.id.order_btn);
            order_btn.setText(booking.getButton());
            order_btn.setBackgroundDrawable(ThemeUtility.getDrawable(context, "inn_union_room_confirm_item_selector", R.drawable.inn_union_room_confirm_item_selector));
            // Status 0 disables the button and removes its listener. Any other status routes the
            // tap to this adapter's onClick, which reads the Room from the tag set just below.
            if (booking.getStatus() == 0) { // status == 0 不能预定 列表项状态不可用
                order_btn.setEnabled(false);
                order_btn.setOnClickListener(null);
            } else {
                order_btn.setEnabled(true);
                order_btn.setOnClickListener(this);
            }
            order_btn.setTag(room);

            TextView price_tv = (TextView) viewHolder.getView(R.id.price_tv);
            price_tv.setPadding(ViewUtility.dip2pixel(context, 14), 0, 0, 0);
            setRoomPrice(booking.getRoomPrice(), price_tv);
            initExtraLine(room, (LineBreakLayout) viewHolder.getView(R.id.extra_line), true);

            // Only the last child of an expanded group gets a full-width separator; every other
            // row indents it by 14dp.
            if (isLastChild && lastChildShowFull) {
                ViewUtility.setViewMargin(viewHolder.getView(R.id.fsepline), 0, 0, 0, 0);
            } else {
                ViewUtility.setViewMargin(viewHolder.getView(R.id.fsepline), ViewUtility.dip2pixel(context, 14), 0, 0, 0);
            }
        }
    }

    /**
     * Tags are appended in a fixed order: the favorable room name, then the description tags, back
     * cash, room count text (yellow), payment type (yellow), and finally a constant blue tag that
     * is added whenever a description exists.
     */
    private void initExtraLine(Room room, LineBreakLayout extra_line, boolean favRoom) {
        extra_line.removeAllViews();
        if (room != null) {
            // The favorable room name is added even when it is empty, while the later text fields
            // are skipped when empty.
            extra_line.addView(createTagTv(room.getFavRoomName()));
            RoomDescription roomDesc = room.getDescription();

            if (roomDesc != null) {
                if (Util.getListSize(roomDesc.getTags()) > 0) {
                    for (TagModel tag : roomDesc.getTags()) {
                        extra_line.addView(createTagTv(tag.getContent()));
                    }
                }
                if (!TextUtils.isEmpty(roomDesc.getBackCash())) {
                    extra_line.addView(createTagTv(roomDesc.getBackCash()));
                }

                if (!TextUtils.isEmpty(roomDesc.getRoomNumDesc())) {
                    TextView tv = createTagTv(roomDesc.getRoomNumDesc());
                    tv.setTextColor(context.getResources().getColor(R.color.yellowtext));
                    extra_line.addView(tv);
                }
                if (!TextUtils.isEmpty(roomDesc.getPaymentType())) {
                    TextView tv = createTagTv(roomDesc.getPaymentType());
                    tv.setTextColor(context.getResources().getColor(R.color.yellowtext));
                    extra_line.addView(tv);
                }
                TextView tv = createTagTv("团");
                tv.setTextColor(context.getResources().getColor(R.color.bluetext));
                extra_line.addView(tv);

            }
        }
    }

    /**
     * Every tag starts as 12sp grey text; callers recolor some tags after creating them.
     */
    private TextView createTagTv(String text) {
        TextView tv = new TextView(context);
        tv.setTextSize(12);
        tv.setTextColor(context.getResources().getColor(R.color.greytext));
        tv.setText(text);
        return tv;
    }

    /**
     * Builds one spanned string from symbol, price and suffix; a null roomPrice leaves price_tv
     * unchanged. The spans assume the symbol is exactly the first character and the suffix ends
     * the string. Example: if the symbol is "$", the price is "120" and the suffix is "/night",
     * the text is "$120/night" (length 10). The symbol gets the small span over 0..1, the suffix
     * gets the small span over 4..10, and "120" gets the large bold span over 1..4.
     */
    private void setRoomPrice(RoomPrice roomPrice, TextView price_tv) {
        if (roomPrice != null) {
            int start = 0, end = 0;
            if (!TextUtils.isEmpty(roomPrice.getSymbol())) {
                // start marks where the main number begins: after the one-character symbol if a
                // symbol exists, otherwise at 0.
                start = 1;
            }
            String priceDesc = Util.linkString(roomPrice.getSymbol(), roomPrice.getPriceDesc(), roomPrice.getPriceSuffix());
            if (!TextUtils.isEmpty(priceDesc)) {
                price_tv.setVisibility(View.VISIBLE);
                SpannableString ss = new SpannableString(priceDesc);
                if (start > 0) {
                    // The symbol is drawn at the smaller tag size and normal style (0) in the
                    // themed fill color.
                    ss.setSpan(new TextAppearanceSpan(null, 0, context.getResources().getDimensionPixelSize(
                            R.dimen.inn_union_hotel_detail_room_rates_tag_size), ThemeUtility.getColorStateList(context, "fillbright_nor_color",
                                    R.color.fillbright_nor_color), null), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                if (!TextUtils.isEmpty(roomPrice.getPriceSuffix())) {
                    ss.setSpan(new TextAppearanceSpan(null, 0, context.getResources().getDimensionPixelSize(
                            R.dimen.inn_union_hotel_detail_room_rates_tag_size), ThemeUtility.getColorStateList(context, "fillbright_nor_color",
                                    R.color.fillbright_nor_color), null),
                            priceDesc.length() - roomPrice.getPriceSuffix().length(), priceDesc.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    // The main span stops where the suffix begins.
                    end = priceDesc.length() - roomPrice.getPriceSuffix().length();
                }
                // With no suffix, end is still 0, so the main span runs to the end of the string.
                // This also happens when the suffix is the entire string.
                if (end <= 0) {
                    end = priceDesc.length();
                }
                // Style 1 is Typeface.BOLD, which sets the number in bold at the larger rate size.
                ss.setSpan(
                        new TextAppearanceSpan(null, 1, context.getResources().getDimensionPixelSize(
                                R.dimen.inn_union_hotel_detail_room_rates_size), ThemeUtility.getColorStateList(context,
                                        "fillbright_nor_color", R.color.fillbright_nor_color),
                                null),
                        start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                price_tv.setText(ss);
            } else {
                // An empty combined string hides the price rather than showing a blank field.
                price_tv.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public void onClick(View v) {
        // Only the order button and the group toggle register this adapter as their listener, so
        // they are the only ids handled.
        switch (v.getId()) {
            case R.id.order_btn:
                Room room = (Room) v.getTag();
                // The OrderClickEvent passed to the constructor may be null, in which case an
                // order tap does nothing.
                if (room != null && mOrderClickEvent != null) {
                    mOrderClickEvent.verifyOrder(room);
                }
                break;
            case R.id.expanclick_view:
                // The Integer tag is set by getGroupView, so the toggle only works on rows that
                // showed it.
                int position = (Integer) v.getTag();
                if (listview.isGroupExpanded(position)) {
                    listview.collapseGroup(position);
                } else {
                    listview.expandGroup(position);
                }
                break;
        }
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        // The room is looked up through the parent's adapter. Returning true marks the click as
        // handled by this popup.
        Room room = (Room) parent.getExpandableListAdapter().getChild(groupPosition, childPosition);
        HotelDetailRoomPopupView.create(context, room, mOrderClickEvent, 1).show();
        return true;
    }
}
