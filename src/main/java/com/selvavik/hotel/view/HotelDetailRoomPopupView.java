/*
 * A full-screen dialog that shows one room type: its name, promotional room name, picture, a row
 * of price columns, a row of service descriptions and, depending on the mode and a booking
 * callback, an order button. Every view is built once in the constructor from the room it is
 * given. Early exits inside a do/while(false) block skip the remaining sections, but
 * setContentView still runs, so the dialog always has content. An order tap hands the room to the
 * OrderClickEvent callback, and only fast mode also closes the dialog.
 */
package com.selvavik.hotel.view;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selvavik.hotel.model.KeyValueModel;
import com.selvavik.hotel.protocol.model.HotelDetailResult;
import com.selvavik.hotel.theme.reflect.ThemeUtility;
import com.selvavik.hotel.utility.Util;
import com.selvavik.hotel.utility.ViewUtility;
import com.selvavik.hotel.utility.inject.InjectHelper;
import com.selvavik.hotel.utility.inject.ViewInject;
import com.selvavik.hotel.view.adapters.RoomAdapter;
import com.selvavik.hotel.widget.InnTextView;
import com.selvavik.hotel.widget.RemoteImageView;

import java.util.ArrayList;

/**
 * 房型详情View包装类
 *
 */
public class HotelDetailRoomPopupView extends Dialog {

    /**
     * Mode values compared in the constructor; any other value leads to the disabled full-room
     * button.
     */
    public final static int MODE_FAST = 0;    //极速模式
    public final static int MODE_STAR = 1;    //星级模式

    @ViewInject(id = R.id.scrollview)
    View scrollview;
    @ViewInject(id = R.id.backpage)
    View backpage;
    @ViewInject(id = R.id.close)
    View close;
    @ViewInject(id = R.id.roomname_tv)
    TextView roomname_tv;
    @ViewInject(id = R.id.roomtype_tv)
    TextView roomtype_tv;
    @ViewInject(id = R.id.priceView)
    LinearLayout priceView;
    @ViewInject(id = R.id.roompic)
    RemoteImageView roompic;
    @ViewInject(id = R.id.serviceview)
    LinearLayout serviceview;
    @ViewInject(id = R.id.order_btn)
    InnTextView order_btn;
    @ViewInject(id = R.id.orderBtnView)
    View orderBtnView;
    @ViewInject(id = R.id.pricelable_tv)
    TextView pricelable_tv;
    @ViewInject(id = R.id.btmprice_tv)
    TextView btmprice_tv;
    @ViewInject(id = R.id.next_btn)
    TextView next_btn;


    /**
     * The room is stored before any checks, so it may be null.
     */
    HotelDetailResult.Room room;
    int mode;
    /**
     * The callback may be null, and a null callback always leads to the disabled full-room button.
     */
    RoomAdapter.OrderClickEvent mOrderClickEvent;

    public static HotelDetailRoomPopupView  create(Context context, HotelDetailResult.Room room, RoomAdapter.OrderClickEvent orderClickEvent, int mode){
        // Inflated without a parent; the constructor injects fields from this view and later
        // installs it as the dialog content.
        View view = LayoutInflater.from(context).inflate(R.layout.hoteldetail_roompopup_view, null);
        HotelDetailRoomPopupView v = new HotelDetailRoomPopupView(context, view, room, orderClickEvent, mode);
        return v;
    }

    /**
     * 不显示预定按钮
     */
    public static HotelDetailRoomPopupView  create(Context context, HotelDetailResult.Room room){
        // Passing a null callback sends the order area to its last branch, which shows a disabled
        // "满房" button instead of a booking action.
        return create(context, room, null, MODE_FAST);
    }

    public HotelDetailRoomPopupView(Context context, View v, HotelDetailResult.Room room, RoomAdapter.OrderClickEvent orderClickEvent, int mode) {
        super(context, R.style.fullscreenDialog);
        this.mOrderClickEvent = orderClickEvent;
        this.mode = mode;
        this.room = room;

        // A loop that runs once, so each break jumps straight to setContentView and skips only the
        // later sections.
        do {
            // With no room the fields are never injected, and the layout is shown exactly as
            // inflated.
            if(room == null)
                break;

            // Injection has to come before any field is used, because the fields below are null
            // until then.
            InjectHelper.inject(this, v, 0);

            backpage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HotelDetailRoomPopupView.this.dismiss();
                }
            });
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HotelDetailRoomPopupView.this.dismiss();
                }
            });

            roomname_tv.setText(room.getRoomName());

            // The promotional room name row appears only when that name is non-empty.
            if(!TextUtils.isEmpty(room.getFavRoomName())){
                roomtype_tv.setVisibility(View.VISIBLE);
                roomtype_tv.setText(room.getFavRoomName());
            }else {
                roomtype_tv.setVisibility(View.GONE);
            }
            // Without a booking or a room price the later sections keep their layout defaults,
            // since they all read from the price.
            if(room.getBooking() == null || room.getBooking().getRoomPrice() == null)
                break;

            HotelDetailResult.RoomPrice roomPrice = room.getBooking().getRoomPrice();

            //价格
            ArrayList<HotelDetailResult.MemberPrice> memberprices = new ArrayList<>();
            // A single member label on the price takes precedence and becomes a one-entry list
            // with the main price; otherwise the server's member price list is used, which may be
            // null.
            if(!TextUtils.isEmpty(roomPrice.getMember())){
                HotelDetailResult.MemberPrice prices = new HotelDetailResult.MemberPrice();
                prices.setMember(roomPrice.getMember());
                prices.setPrice(roomPrice.getPrice());
                memberprices.add(prices);
            }else
                memberprices = roomPrice.getMemberPrices();
            // Clearing the container first keeps it holding only the columns built here.
            if(Util.getListSize(memberprices) > 0){
                priceView.setVisibility(View.VISIBLE);
                priceView.removeAllViews();

                // A width of 0 with weight 1 makes every price column share the row width equally.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
                params.weight = 1;

                LinearLayout.LayoutParams memberParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                memberParams.gravity = Gravity.CENTER;
                memberParams.setMargins(0, ViewUtility.dip2pixel(context,2),0, ViewUtility.dip2pixel(context,2));

                LinearLayout.LayoutParams priceParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                priceParams.gravity = Gravity.CENTER;
                priceParams.setMargins(0, ViewUtility.dip2pixel(context,2),0, ViewUtility.dip2pixel(context,2));

                // The first column always shows the market price, built from the currency symbol
                // plus the market value.
                LinearLayout linearLayouts = new LinearLayout(context);
                linearLayouts.setOrientation(LinearLayout.VERTICAL);
                linearLayouts.setPadding(ViewUtility.dip2pixel(context, 6), ViewUtility.dip2pixel(context, 6), ViewUtility.dip2pixel(context, 6), ViewUtility.dip2pixel(context, 6));
                TextView members = new TextView(context);
                members.setTextSize(12);
                members.setTextColor(context.getResources().getColor(R.color.textgrayb9));
                members.setText("门市价");
                linearLayouts.addView(members, memberParams);
                TextView pricess = new TextView(context);
                pricess.setTextSize(12);
                pricess.setTextColor(context.getResources().getColor(R.color.textgrayb9));
                final String price_market = roomPrice.getSymbol() + roomPrice.getPriceMarket();
                pricess.setText(price_market);
                linearLayouts.addView(pricess, priceParams);

                priceView.addView(linearLayouts, params);

                //分割线
                View views = new View(context);
                LinearLayout.LayoutParams viewparamss = new LinearLayout.LayoutParams(ViewUtility.dip2pixel(context, 1), ViewUtility.dip2pixel(context, 15));
                viewparamss.gravity = Gravity.CENTER_VERTICAL;
                views.setBackgroundColor(context.getResources().getColor(R.color.borderline_ee));
                priceView.addView(views, viewparamss);


                // Counts the columns already added, so a divider follows every member price but
                // the last.
                int index = 0;
                for(HotelDetailResult.MemberPrice memberPrice : memberprices){
                    LinearLayout linearLayout = new LinearLayout(context);
                    linearLayout.setOrientation(LinearLayout.VERTICAL);
                    linearLayout.setPadding(ViewUtility.dip2pixel(context, 6), ViewUtility.dip2pixel(context, 6), ViewUtility.dip2pixel(context, 6), ViewUtility.dip2pixel(context, 6));
                    TextView member = new TextView(context);
                    member.setTextSize(12);
                    member.setTextColor(context.getResources().getColor(R.color.textgrayb9));
                    member.setText(memberPrice.getMember());
                    linearLayout.addView(member, memberParams);
                    TextView prices = new TextView(context);
                    prices.setTextSize(12);
                    prices.setTextColor(context.getResources().getColor(R.color.textgrayb9));
                    // A price that already contains the yuan sign is shown as is, so the symbol is
                    // not doubled; for example, "200" with symbol "￥" becomes "￥200".
                    prices.setText(memberPrice.getPrice().contains("￥") ? memberPrice.getPrice() : (roomPrice.getSymbol() + memberPrice.getPrice()));
                    linearLayout.addView(prices, priceParams);
                    priceView.addView(linearLayout, params);

                    // With two member prices the row holds five children: market, divider, first
                    // price, divider, second price.
                    if(++index < memberprices.size()){
                        //分割线
                        View view = new View(context);
                        LinearLayout.LayoutParams viewparams = new LinearLayout.LayoutParams(ViewUtility.dip2pixel(context, 1), ViewUtility.dip2pixel(context, 15));
                        viewparams.gravity = Gravity.CENTER_VERTICAL;
                        view.setBackgroundColor(context.getResources().getColor(R.color.borderline_ee));
                        priceView.addView(view, viewparams);
                    }
                }
            }else
                priceView.setVisibility(View.GONE);

            //图片
            if(!TextUtils.isEmpty(room.getRoomImg())){
                roompic.setImageUrl(room.getRoomImg());
            }

            //房型解读
            //房间服务设施等描述
            if(room.getDescription() != null && Util.getListSize(room.getDescription().getRoomDescriptions()) > 0){

                serviceview.setVisibility(View.VISIBLE);
                serviceview.removeAllViews();
                ArrayList<KeyValueModel> roomDescs = room.getDescription().getRoomDescriptions();
                int size = roomDescs.size();
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
                params.weight = 1;

                LinearLayout.LayoutParams keyParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                keyParams.gravity = Gravity.CENTER;
                keyParams.setMargins(0, ViewUtility.dip2pixel(context,2),0, ViewUtility.dip2pixel(context,2));

                LinearLayout.LayoutParams valueParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                valueParams.gravity = Gravity.CENTER;
                valueParams.setMargins(0, ViewUtility.dip2pixel(context,2),0, ViewUtility.dip2pixel(context,2));

                // Each entry becomes a column with its key in larger dark text above its value in
                // smaller grey text.
                for (int i = 0; i < size; i++) {
                    KeyValueModel iconModel = roomDescs.get(i);

                    LinearLayout linearLayout = new LinearLayout(context);
                    linearLayout.setOrientation(LinearLayout.VERTICAL);
                    linearLayout.setPadding(ViewUtility.dip2pixel(context, 6), ViewUtility.dip2pixel(context, 12), ViewUtility.dip2pixel(context, 6), ViewUtility.dip2pixel(context, 12));
                    TextView key = new TextView(context);
                    key.setTextSize(14);
                    key.setTextColor(context.getResources().getColor(R.color.blacktext));
                    key.setText(iconModel.getKey());
                    linearLayout.addView(key, keyParams);

                    TextView value = new TextView(context);
                    value.setTextSize(12);
                    value.setTextColor(context.getResources().getColor(R.color.textgrayb9));
                    value.setText(iconModel.getValue());
                    linearLayout.addView(value, valueParams);

                    serviceview.addView(linearLayout, params);

                    // Only dividers that fall between columns are added; three entries give three
                    // columns and two dividers.
                    if(i < size - 1){
                        //分割线
                        View view = new View(context);
                        LinearLayout.LayoutParams viewparams = new LinearLayout.LayoutParams(ViewUtility.dip2pixel(context, 1), ViewUtility.dip2pixel(context, 20));
                        viewparams.gravity = Gravity.CENTER_VERTICAL;
                        view.setBackgroundColor(context.getResources().getColor(R.color.borderline_ee));
                        serviceview.addView(view, viewparams);
                    }
                }

            }else
                serviceview.setVisibility(View.GONE);

            // Each call passes a theme key name together with a default resource from the app.
            next_btn.setBackgroundDrawable(ThemeUtility.getDrawable(context, "inn_union_order_confirm_btm_btn_selector", R.drawable.inn_union_order_confirm_btm_btn_selector));
            pricelable_tv.setTextColor(ThemeUtility.getColor(context, "order_pricelable_nor_color", R.color.order_pricelable_nor_color));
            btmprice_tv.setTextColor(ThemeUtility.getColor(context, "order_btmprice_nor_color", R.color.order_btmprice_nor_color));
            //预定按钮
            if(mode == MODE_STAR && room.getBooking().getStatus() != 0 && mOrderClickEvent != null){
                order_btn.setVisibility(View.GONE);
                orderBtnView.setVisibility(View.VISIBLE);

                btmprice_tv.setText(roomPrice.getSymbol() + roomPrice.getPrice());
                next_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mOrderClickEvent.verifyOrder(room);
                    }
                });
            }else if(mode == MODE_FAST && room.getBooking().getStatus() != 0 && mOrderClickEvent != null){
                orderBtnView.setVisibility(View.GONE);
                order_btn.setVisibility(View.VISIBLE);

                String btn = roomPrice.getSymbol() + roomPrice.getPrice() + " | 预订";
                order_btn.setText(btn);
                order_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mOrderClickEvent.verifyOrder(room);
                        HotelDetailRoomPopupView.this.dismiss();
                    }
                });
            }else{
                orderBtnView.setVisibility(View.GONE);
                order_btn.setOnClickListener(null);
                order_btn.setText("满房");
                order_btn.setEnabled(false);
            }
        }while (false);
        // Runs on every path out of the block, so even a null room or a missing price still
        // produces a dialog with the inflated view.
        setContentView(v);
    }
}
