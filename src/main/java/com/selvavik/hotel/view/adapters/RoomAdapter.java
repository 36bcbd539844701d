/*
 * Binds the room rows of a hotel detail screen from one RoomGroup: each row shows the room name,
 * basic info, a remaining-room note, a line of tags, a styled price, an order button and nested
 * favorable-room rows. getView fills a recycled ViewHolder, initExtraLine builds the tag line,
 * setRoomPrice styles the price text with spans, and initFavorableRoom inflates a child row for
 * each favorable room that has both a description and a booking. Clickable views carry their Room
 * as the view tag, and the adapter's own onClick reads it back. The order button passes that Room
 * to OrderClickEvent.verifyOrder, while tapping a row opens HotelDetailRoomPopupView for it.
 */
package com.selvavik.hotel.view.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.jiajixin.nuwa.Hack;

import com.selvavik.hotel.model.Hotel;
import com.selvavik.hotel.model.TagModel;
import com.selvavik.hotel.protocol.model.HotelDetailResult;
import com.selvavik.hotel.theme.reflect.ThemeUtility;
import com.selvavik.hotel.utility.Util;
import com.selvavik.hotel.utility.ViewUtility;
import com.selvavik.hotel.view.HotelDetailRoomPopupView;
import com.selvavik.hotel.view.R;
import com.selvavik.hotel.widget.LineBreakLayout;
import com.selvavik.hotel.widget.RemoteImageView;
import com.selvavik.hotel.widget.StrikThruTextView;

import java.util.ArrayList;
import java.util.HashMap;

public class RoomAdapter extends BaseAdapter implements View.OnClickListener {
    
    public View.OnClickListener getOnItemClick() {
        return onItemClick;
    }

    public void setOnItemClick(View.OnClickListener onItemClick) {
        this.onItemClick = onItemClick;
    }

    /**
     * Used for inflating rows, building tag views and reading colours, dimensions and themed
     * drawables.
     */
    Context                           context;
    HotelDetailResult.RoomGroup       roomGroup;
    /**
     * Receives order requests from order buttons; when null, order taps do nothing and row taps
     * open the popup without it.
     */
    OrderClickEvent                   mOrderClickEvent;
    
    View.OnClickListener              onItemClick;
    /**
     * Only a non-null hotel makes initExtraLine append activity logos; the first constructor
     * leaves it null until setHotel is called.
     */
    Hotel hotel;

    /**
     * Builds the adapter without a Hotel, so rows bound before setHotel get no activity logos.
     */
    public RoomAdapter(Context context, HotelDetailResult.RoomGroup group,
                       OrderClickEvent mOrderClickEvent) {
        super();
        this.context = context;
        this.roomGroup = group;
        this.mOrderClickEvent = mOrderClickEvent;
        Class<Hack> c = Hack.class;
    }
    
    public RoomAdapter(Context context, HotelDetailResult.RoomGroup group, Hotel hotel,
                       OrderClickEvent mOrderClickEvent) {
        super();
        this.context = context;
        this.roomGroup = group;
        this.hotel = hotel;
        this.mOrderClickEvent = mOrderClickEvent;
        Class<Hack> c = Hack.class;
    }

    @Override
    public int getCount() {
        // A null group yields an empty list, so getItem and getView are never reached for it.
        return roomGroup == null ? 0 : Util.getListSize(roomGroup.getHdRooms());
    }

    @Override
    public Object getItem(int index) {
    	// Reads straight from the group's room list; getView only asks for positions below
    	// getCount.
    	return roomGroup.getHdRooms().get(index);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int index, View convertView,
						ViewGroup parent) {
        ViewHolder holder;

        // The first bind inflates the row and caches its child views in a ViewHolder stored as the
        // row's tag; later binds reuse it. Because rows are recycled, each branch below resets
        // visibility, tags and listeners so nothing from a previously shown room remains.
        if (null == convertView) {
            convertView = LayoutInflater.from(context).inflate(R.layout.hoteldetail_roomlist_item, null);
            holder = new ViewHolder();
            holder.roomname_tv = (TextView) convertView.findViewById(R.id.roomname_tv);
            holder.price_tv = (TextView) convertView.findViewById(R.id.price_tv);
            holder.order_btn = (TextView) convertView.findViewById(R.id.order_btn);
            holder.roomtype_tv = (TextView) convertView.findViewById(R.id.roomtype_tv);
            holder.favorableroomview = (ViewGroup) convertView.findViewById(R.id.favorableroomview);
            holder.favroomsepline = convertView.findViewById(R.id.favroomsepline);
            holder.extra_line = (LineBreakLayout) convertView.findViewById(R.id.extra_line);
            holder.remainRoomNum_tv = (TextView) convertView.findViewById(R.id.remainRoomNum_tv);
            holder.main_room = convertView.findViewById(R.id.main_room);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        HotelDetailResult.Room room = (HotelDetailResult.Room) getItem(index);

        if (room != null) {
            holder.roomname_tv.setText(room.getRoomName());
			HotelDetailResult.RoomDescription roomDesc = room.getDescription();
            if (roomDesc != null) {
                if (!TextUtils.isEmpty(roomDesc.getBasicInfo())) {
                    holder.roomtype_tv.setVisibility(View.VISIBLE);
                	holder.roomtype_tv.setText(roomDesc
                            .getBasicInfo());
                } else {
                    holder.roomtype_tv.setVisibility(View.GONE);
                }
			} else {
                holder.roomtype_tv.setVisibility(View.GONE);
			}
			
			// Passing false makes the tag line start with the struck-through market price rather
			// than a favorable-room name.
			initExtraLine(room, holder.extra_line, false);

			roomDesc = room.getDescription();
            if (roomDesc != null
                    && !TextUtils.isEmpty(
                			roomDesc.getRoomNumDesc())) {
                // The note is wrapped in parentheses, so a description of "2 left" shows as "(2
                // left)".
                holder.remainRoomNum_tv.setVisibility(View.VISIBLE);
				holder.remainRoomNum_tv.setTextColor(context
						.getResources().getColor(R.color.yellowtext));
				holder.remainRoomNum_tv.setText("("
                        + roomDesc.getRoomNumDesc()
						+ ")");
            } else {
                holder.remainRoomNum_tv.setVisibility(View.GONE);
			}
			holder.order_btn.setBackgroundDrawable(ThemeUtility.getDrawable(context, "inn_union_room_confirm_item_selector", R.drawable.inn_union_room_confirm_item_selector));
			HotelDetailResult.RoomBooking booking = room.getBooking();
            if (booking != null) {
            	// Status 0 disables the button and removes its listener; any other status enables
            	// it and routes clicks to onClick.
            	if(booking.getStatus() == 0){
            		holder.order_btn.setEnabled(false);
                    holder.order_btn.setOnClickListener(null);
            	}else{
            		holder.order_btn.setEnabled(true);
                    holder.order_btn.setOnClickListener(this);
            	}
				holder.order_btn.setText(booking.getButton());
				// onClick reads this tag to know which Room to order.
				holder.order_btn.setTag(room);

                // The whole row also carries the Room so a tap opens its detail popup.
                holder.main_room.setTag(room);
                holder.main_room.setOnClickListener(this);
				HotelDetailResult.RoomPrice roomPrice = booking
                        .getRoomPrice();
                if (roomPrice != null) {
					setRoomPrice(roomPrice, holder.price_tv);
				} else {
					holder.price_tv.setVisibility(View.GONE);
				}
            } else {
                // With no booking there is nothing to order or price, so tags and listeners are
                // cleared and a recycled row cannot act on the room it showed before.
                holder.price_tv.setVisibility(View.GONE);
                holder.order_btn.setTag(null);
                holder.order_btn.setOnClickListener(null);
                holder.main_room.setTag(null);
                holder.main_room.setOnClickListener(null);
			}
			
			// Favorable room
			initFavorableRoom(holder, room);
		}

        return convertView;
	}

    /**
     * Plain grey 12sp text, used for back-cash, payment type and favorable-room names.
     */
    private TextView createTagTv(String text) {
        TextView tv = new TextView(context);
        tv.setTextSize(12);
        tv.setTextColor(context.getResources().getColor(R.color.greytext));
        tv.setText(text);
        return tv;
    }
    
    /**
     * Builds a white-text tag on a rounded fill of the tag's own colour; the colour string goes
     * through Color.parseColor, so a value such as "#FF6600" works and an unparseable one throws
     * IllegalArgumentException. An empty colour falls back to the coupon background colour.
     */
    private TextView createTagTvWithShape(TagModel tag){
    	TextView tv = new TextView(context);
    	
    	GradientDrawable gd = new GradientDrawable();
		gd.setColor(
                TextUtils.isEmpty(tag.getColour()) ? context
						.getResources().getColor(
								R.color.tag_actions_coupon_bg) : Color
						.parseColor(tag.getColour()));
		// A 50px radius rounds the ends of a 12sp line into a pill shape.
		gd.setCornerRadius(50);
		tv.setTextSize(12);
		tv.setTextColor(context.getResources().getColor(R.color.white));
    	tv.setText(tag.getContent());
    	tv.setGravity(Gravity.CENTER);
    	int padding = ViewUtility.dip2pixel(context, 1);
    	// One dip is converted once and scaled, giving 8dp side padding and 2dp top and bottom
    	// padding.
    	tv.setPadding(padding * 8, padding * 2, padding * 8, padding * 2);
    	
    	tv.setBackgroundDrawable(gd);
    	
    	return tv;
    }
    
    /**
     * The order of additions is the display order: market price or favorable name, back-cash,
     * payment type, shaped tags, then activity logos last.
     */
    private void initExtraLine(HotelDetailResult.Room room, LineBreakLayout extra_line, boolean favRoom) {
        // The layout is reused across binds, so old tags are removed before any are added.
        extra_line.removeAllViews();
        if (room != null) {
            if (favRoom) {
                extra_line.addView(createTagTv(room.getFavRoomName()));
            } else {
				HotelDetailResult.RoomBooking booking = room.getBooking();
                if (booking != null && booking.getRoomPrice() != null
                        && !TextUtils.isEmpty(booking.getRoomPrice().getPriceMarket())) {
                    StrikThruTextView marketPriceTv = new StrikThruTextView(context);
					marketPriceTv.setTextColor(context.getResources().getColor(R.color.textgrayb9));
                    // A market price of "298" shows as "￥298" with a strike-through.
                    marketPriceTv.setText("￥" + booking.getRoomPrice().getPriceMarket());
					marketPriceTv.setTextSize(12);
                    extra_line.addView(marketPriceTv);
                }
            }
                
            HotelDetailResult.RoomDescription roomDesc = room.getDescription();
            if (roomDesc != null) {
            	
				if (!TextUtils.isEmpty(roomDesc.getBackCash())) {
					extra_line.addView(createTagTv(roomDesc.getBackCash()));
				}
				
				if (!TextUtils.isEmpty(roomDesc.getPaymentType())) {
					TextView tv = createTagTv(roomDesc.getPaymentType());
					// Payment type reuses the grey tag but is recoloured yellow to stand out.
					tv.setTextColor(context.getResources().getColor(R.color.yellowtext));
					extra_line.addView(tv);
				}
				
				
                final int SIZE = Util.getListSize(roomDesc.getTags());
				if (SIZE > 0) {
                	for(TagModel tag : roomDesc.getTags()){
                		
                		extra_line.addView(createTagTvWithShape(tag));
                		
                	}
                }
            }
            
            if(hotel != null){
            	// The activity tag list and the room-to-tag map are group-wide; each room picks
            	// its own entries by room id.
            	initActivityRoomTag(room, extra_line, roomGroup.getActivityTag(), roomGroup.getRoomTag()); //活动标签最后加入
            }
		}
	}
    
    /**
     * Looks up the booking's room id in roomTags, whose value is a comma-separated list of tag
     * types. Each type is matched against activityTags by tagType, taking the first match.
     * Example: value "a,b" with activity tags of types b and a gives roomsTags [a, b] in the
     * value's order, plus a logo view for each one with a non-empty activityLogo. The matched list
     * is then stored on the booking, replacing any earlier one.
     */
    public void initActivityRoomTag(HotelDetailResult.Room room, LineBreakLayout extra_line, ArrayList<HotelDetailResult.ActivityTag> activityTags, HashMap<String, String> roomTags){
    	// Without activity tags or a room-tag map there is nothing to match.
    	if(Util.getListSize(activityTags) <= 0 || roomTags == null || roomTags.size() <= 0){
    		return;
    	}
    	HotelDetailResult.RoomBooking booking = room.getBooking();
    	if(booking == null || TextUtils.isEmpty(booking.getRoomId())){
    		return;
    	}
    	String roomId = booking.getRoomId();
    	// A room id absent from the map leaves the booking's activity tags untouched.
    	if(roomTags.containsKey(roomId)){
    		String value = roomTags.get(roomId);
    		if(TextUtils.isEmpty(value)){
    			return;
    		}
    		String[] tags = value.split(",");
			if(tags.length <= 0){
    			return;
    		}
			ArrayList<HotelDetailResult.ActivityTag> roomsTags = new ArrayList<HotelDetailResult.ActivityTag>();
    		View view = null;
    		RemoteImageView remoteImageView = null;
			for (String str : tags) {
				for (HotelDetailResult.ActivityTag tag : activityTags) {
					if (TextUtils.equals(tag.tagType, str)) {
						roomsTags.add(tag);
						if (!TextUtils.isEmpty(tag.activityLogo)) {
							// Each logo gets its own inflated image view, loaded from its URL by
							// RemoteImageView.
							view = LayoutInflater.from(context).inflate(R.layout.imageview, null);
							remoteImageView = (RemoteImageView) view.findViewById(R.id.remoteImageView);
							remoteImageView.setImageUrl(tag.activityLogo);
							extra_line.addView(view);
						}
						break;
					}
				}
    		}
			// Stored even when no type matched, in which case the booking gets an empty list.
			room.getBooking().setActivityTags(roomsTags);
		}
    	
    }
    
    /**
     * Builds the price text from symbol, description and suffix, then styles three ranges: the
     * symbol in small text, the suffix in small grey text, and the part between them in large
     * bold. The spans assume the symbol is one character at index 0 and the suffix ends the text.
     * Example: "￥" + "298" + "起" gives "￥298起" of length 5, so the symbol spans 0..1, the suffix
     * spans 4..5 and the bold price spans 1..4. The flag 33 is Spanned.SPAN_EXCLUSIVE_EXCLUSIVE.
     */
    private void setRoomPrice(HotelDetailResult.RoomPrice roomPrice, TextView price_tv) {
    	int start = 0, end = 0;
        if (!TextUtils.isEmpty(roomPrice.getSymbol())) {
            start = 1;
        }
        
        String priceDesc = Util.linkString(
					roomPrice.getSymbol(),
					roomPrice.getPriceDesc(),
					roomPrice.getPriceSuffix());
        if (!TextUtils.isEmpty(priceDesc)) {
        	price_tv.setVisibility(View.VISIBLE);
	        SpannableString ss = new SpannableString(priceDesc);
	        if (start > 0) {
	        	//设置均价符号
	        	ss.setSpan(new TextAppearanceSpan(null, android.graphics.Typeface.NORMAL, context.getResources().getDimensionPixelSize(R.dimen.inn_union_hotel_detail_room_rates_tag_size)
	        			, ThemeUtility.getColorStateList(context, "fillbright_nor_color", R.color.fillbright_nor_color), null), 0, 1, 33);
	        }
	        
	        if (!TextUtils.isEmpty(roomPrice.getPriceSuffix())) {
	        	//设置均价后缀
	        	ss.setSpan(new TextAppearanceSpan(null, android.graphics.Typeface.NORMAL,  context.getResources().getDimensionPixelSize(R.dimen.inn_union_hotel_detail_room_rates_tag_size)
	        			, ThemeUtility.getColorStateList(context, "fillbright_nor_color", R.color.textgrayb9), null), priceDesc.length() - roomPrice.getPriceSuffix().length(), priceDesc.length(), 33);
	        	// The bold span stops where the suffix begins.
	        	end = priceDesc.length() - roomPrice.getPriceSuffix().length();
	        }
	        
	        // Without a suffix end stays 0, so the bold span runs to the end of the text; with no
	        // symbol it also starts at 0.
	        if (end <= 0) {
	        	end = priceDesc.length();
			}
        	
        	//设置均价主要价格
        	ss.setSpan(new TextAppearanceSpan(null, android.graphics.Typeface.BOLD,  context.getResources().getDimensionPixelSize(R.dimen.inn_union_hotel_detail_room_rates_size)
        			, ThemeUtility.getColorStateList(context, "fillbright_nor_color", R.color.fillbright_nor_color), null), start, end, 33);
        	
        	price_tv.setText(ss);
        } else {
        	 // Empty text hides the price view rather than leaving it blank.
        	 price_tv.setVisibility(View.GONE);
        }
    }
    
    /**
     * Rebuilds the favorable-room rows on every bind. Before binding, each favorable room is given
     * the parent's room descriptions and image, so a popup opened from a favorable row shows the
     * same details as the main room. Entries lacking a description or a booking get no row.
     */
    private void initFavorableRoom(ViewHolder holder, HotelDetailResult.Room room) {
        ArrayList<HotelDetailResult.Room> favorableRooms = room.getFavorableRooms();
        holder.favorableroomview.removeAllViews();
        if (Util.getListSize(favorableRooms) > 0) {
            holder.favorableroomview.setVisibility(View.VISIBLE);
            holder.favroomsepline.setVisibility(View.VISIBLE);
            final int SIZE = Util.getListSize(favorableRooms);
            for (int i = 0; i < SIZE; i++) {
                HotelDetailResult.Room favRoom = favorableRooms.get(i);
				if (null != favRoom.getDescription() && null != room.getDescription()) {
					favRoom.getDescription().setRoomDescriptions(room.getDescription().getRoomDescriptions());
                }
                favRoom.setRoomImg(room.getRoomImg());

                HotelDetailResult.RoomDescription roomDesc = favRoom.getDescription();
				HotelDetailResult.RoomBooking booking = favRoom.getBooking();
                if (roomDesc != null && booking != null) {
                    View view = LayoutInflater.from(context).inflate(R.layout.hoteldetail_favorableroomlist_item,
                            holder.favorableroomview, false);
                    TextView order_btn = (TextView) view.findViewById(R.id.order_btn);
                    order_btn.setBackgroundDrawable(ThemeUtility.getDrawable(context, "inn_union_room_confirm_item_selector", R.drawable.inn_union_room_confirm_item_selector));
                    order_btn.setText(booking.getButton());
                    if (booking.getStatus() == 0) {
                        order_btn.setEnabled(false);
                        order_btn.setOnClickListener(null);
                    } else {
                        order_btn.setEnabled(true);
                        order_btn.setOnClickListener(this);
                    }
                    // Passing true makes the tag line start with the favorable-room name instead
                    // of a market price.
                    initExtraLine(favRoom, (LineBreakLayout) view.findViewById(R.id.extra_line), true);

                    order_btn.setTag(favRoom);
                    // The child row carries its own favorable Room, so onClick opens that room's
                    // popup rather than the parent's.
                    view.findViewById(R.id.roomview).setTag(favRoom); //可选房间视图绑定Room对象
                    view.findViewById(R.id.roomview).setOnClickListener(this);
					HotelDetailResult.RoomPrice roomPrice = booking.getRoomPrice();
					
					if (roomPrice != null) {
						setRoomPrice(roomPrice, (TextView) view.findViewById(R.id.price_tv));
					}

                    holder.favorableroomview.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    // The separator is hidden on the row built for the last list index.
                    if (i == SIZE - 1) {
                        view.findViewById(R.id.fsepline).setVisibility(View.GONE);
                    }
                }
            }
        } else {
            holder.favorableroomview.setVisibility(View.GONE);
            holder.favroomsepline.setVisibility(View.GONE);
        }
    }

    /**
     * A white 9sp label on the tag background drawable, with 6dp side padding and 2px vertical
     * padding.
     */
    private TextView createTagTv(TagModel tag) {
        TextView textView = new TextView(context);
        textView.setText(tag.getContent());
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(9);
        textView.setGravity(Gravity.CENTER);
        int p = ViewUtility.dip2pixel(context, 6);
        textView.setPadding(p, 2, p, 2);
        textView.setBackgroundResource(R.drawable.hoteldetail_tag_bg);
        return textView;
    }

	public Hotel getHotel() {
		return hotel;
	}

	public void setHotel(Hotel hotel) {
		this.hotel = hotel;
	}

	/**
	 * Receives the Room whose enabled order button was tapped; it is also handed to the detail
	 * popup when present.
	 */
	public interface OrderClickEvent {
        void verifyOrder(HotelDetailResult.Room selectRoom);
    }

    /**
     * Caches the child views of one main row so rebinding skips findViewById.
     */
    class ViewHolder {
        LineBreakLayout   extra_line; //专为标签行设计的容器，自动换行标签则在此添加
        TextView roomname_tv;
        TextView roomtype_tv;
        TextView price_tv;
        TextView order_btn;
        TextView remainRoomNum_tv;
        ViewGroup         favorableroomview;
        View              favroomsepline;
        View              main_room;

        ViewHolder() {
            Class<Hack> c = Hack.class;
        }
    }

    @Override
    public void onClick(View view) {
        // The main row and the favorable rows both use the order_btn id, so one case serves both;
        // roomview is a favorable row and main_room is the main row.
        switch (view.getId()) {
            case R.id.order_btn:
                // 下单只依赖于Room
                HotelDetailResult.Room detailRoom = (HotelDetailResult.Room) view.getTag();
                if (detailRoom != null && mOrderClickEvent != null) {
                    mOrderClickEvent.verifyOrder(detailRoom);
                }
                break;
            case R.id.roomview:
            case R.id.main_room:{
                // 详情只依赖于Room
                HotelDetailResult.Room room = (HotelDetailResult.Room) view.getTag();
                if (room != null) {
                    if (mOrderClickEvent != null) {
                        // create is given the callback only when one exists; otherwise the plain
                        // popup is shown.
                        HotelDetailRoomPopupView.create(context, room, mOrderClickEvent, 0).show();
                    } else {
                        HotelDetailRoomPopupView.create(context, room).show();
                    }
                }
            }
                break;
        }
    }

}
