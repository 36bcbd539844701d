/*
 * Renders hotel rows showing name, brand, prices, a full-room icon, an image and a distance line.
 * The distance reference point depends on the constructor: the five-argument form takes given
 * coordinates and a place name, while the two-argument form and setData use the "gps_cur_location"
 * session value. getView recycles rows through ViewHolder, loads the image through the shared
 * ImageLoader, and then calls update, which reads the adapter's mLocation and poiName fields.
 */
package com.garmevex.jjzx.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.salesuite.saf.app.SAFAdapter;
import cn.salesuite.saf.imagecache.ImageLoader;
import cn.salesuite.saf.inject.annotation.InjectView;
import cn.salesuite.saf.utils.StringUtils;

import com.baidu.location.BDLocation;
import com.garmevex.jjzx.activity.R;
import com.garmevex.jjzx.app.JJZXApp;
import com.garmevex.jjzx.domain.HotelsResponse.Hotel;
import com.garmevex.jjzx.domain.User;
import com.garmevex.jjzx.util.AppUtil;

import java.util.List;

public class HotelListAdapter extends SAFAdapter<Hotel> {
    private BDLocation mLocation;
    private Context mContext;
    private ImageLoader imageLoader;
    private LayoutInflater mInflater;
    private String poiName;
    private ViewHolder holder;
    /**
     * Compared with IsFullRoom; the special icon shows only when that value equals "0".
     */
    private static final String FULL_ROOM = "0";

    public HotelListAdapter(Context context, List<Hotel> hotels, String poiName, double Lat, double Lng) {
        this.mContext = context;
        this.mList = hotels;
        this.poiName = poiName;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        imageLoader = JJZXApp.getInstance().imageLoader;
        mLocation = new BDLocation();
        mLocation.setLatitude(Lat);
        mLocation.setLongitude(Lng);
    }

    public HotelListAdapter(Context context, List<Hotel> hotels) {
        this.mContext = context;
        this.mList = hotels;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        imageLoader = JJZXApp.getInstance().imageLoader;
        // The session may hold no location, in which case update shows the unknown-distance text.
        mLocation = (BDLocation) JJZXApp.getInstance().session.get("gps_cur_location");
    }

    @Override
    public void setData(List<Hotel> hotels) {
        this.mList = hotels;
        // Clearing poiName switches the distance prefix back to distance from the user.
        this.poiName = null;
        mLocation = (BDLocation) JJZXApp.getInstance().session.get("gps_cur_location");
        this.notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Any non-null convertView is taken to carry a ViewHolder, since this adapter inflates
        // only one row layout.
        if (convertView != null) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            convertView = mInflater.inflate(R.layout.row_hotel, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }
        // Alternates backgrounds by position: even rows get cell0, odd rows get cell1.
        convertView.setBackgroundResource((position % 2 == 0) ? R.drawable.selector_hotel_cell0
                : R.drawable.selector_hotel_cell1);

        final Hotel hotel = mList.get(position);
        imageLoader.displayImage(hotel.HotelImg, holder.imageView, R.drawable.room_default_image);
        holder.update(hotel);

        return convertView;
    }

    private String getPrice(Hotel hotel) {
        // Logged-in users who are not web members see MemberPrice. Guests and web members see
        // WebPrice.
        if (User.currentUser().isLoggedIn() && !User.currentUser().isWebMember()) {
            return hotel.MemberPrice;
        } else {
            return hotel.WebPrice;
        }
    }

    class ViewHolder extends SAFViewHolder {
        @InjectView
        public ImageView imageView;

        @InjectView(id = R.id.hotel_name)
        public TextView hotelNameView;
        @InjectView(id = R.id.brand)
        public TextView brandView;
        @InjectView(id = R.id.hotel_distance)
        public TextView distanceView;

        @InjectView(id = R.id.retail_price)
        public TextView retailPriceView;
        @InjectView(id = R.id.price)
        public TextView priceView;

        @InjectView(id = R.id.brand_icon)
        public ImageView brandIcon;
        @InjectView(id = R.id.specail_icon)
        public ImageView specialIcon;

        public ViewHolder(View convertView) {
            super(convertView);
        }

        public void update(Hotel hotel) {
            hotelNameView.setText(hotel.Name);
            retailPriceView.setText(hotel.RackPrice + "/晚");
            // Replaces the paint flags with strike-through plus anti-alias, so the rack price
            // appears crossed out next to the selling price.
            retailPriceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
            priceView.setText(getPrice(hotel) + "元/晚");
            if (FULL_ROOM.equals(hotel.IsFullRoom)) {
                specialIcon.setVisibility(View.VISIBLE);
            } else {
                specialIcon.setVisibility(View.GONE);
            }

            int hotelType = hotel.Brand;
            String brandName;
            int brandDrawable;
            // Brand codes 2 to 7 map to named sub-brands. Any other code, including 0 and 1, falls
            // back to the default brand name and icon.
            switch (hotelType) {
            case 2:
                brandName = "白玉兰酒店";
                brandDrawable = R.drawable.baiyulan;
                break;
            case 3:
                brandName = "百时快捷";
                brandDrawable = R.drawable.baishikuaijie;
                break;
            case 4:
                brandName = "金广快捷";
                brandDrawable = R.drawable.jinguang;
                break;
            case 5:
                brandName = "锦江酒店";
                brandDrawable = R.drawable.jinjiangjiudian;
                break;
            case 6:
                brandName = "时尚旅";
                brandDrawable = R.drawable.shishanglv;
                break;
            case 7:
                brandName = "都城酒店";
                brandDrawable = R.drawable.ducheng;
                break;
            default:
                brandName = "锦江之星";
                brandDrawable = R.drawable.jinjianginn;
                break;
            }
            brandView.setText(brandName);
            brandIcon.setImageResource(brandDrawable);

            // A location of exactly 0,0 is treated as having no fix and shows the unknown-distance
            // text.
            if (mLocation != null && !(mLocation.getLatitude() == 0 && mLocation.getLongitude() == 0)) {
                String prefix = "距我";
                if(!StringUtils.isBlank(poiName)) {
                    // The truncation writes back to the field. A 12-character name becomes 8
                    // characters plus "..." (11 characters), and later rows truncate it again to
                    // the same text.
                    if(poiName.length() > 8) {
                        poiName = poiName.substring(0, 8)+"...";
                    }
                    prefix = "距" + poiName;
                }
                // Hotel coordinates are strings parsed as doubles, and the returned distance is
                // treated as metres.
                float distance = AppUtil.distanceBetween(Double.parseDouble(hotel.HotelLatitude),
                        Double.parseDouble(hotel.HotelLongitude), mLocation.getLatitude(), mLocation.getLongitude());

                // Examples: 850 shows "850 m", 12345 shows "12.3 km", and 150000 shows "150 km".
                // One decimal is kept only below 100 km.
                if (distance >= 1000) {
                    float distanceKM = distance / 1000;
                    if (distanceKM < 100) {
                        distanceView.setText(prefix + String.format("%.1f km", distanceKM));
                    } else {
                        distanceView.setText(prefix + String.format("%.0f km", distanceKM));
                    }
                } else {
                    distanceView.setText(prefix + String.format("%.0f m", distance));
                }
            } else {
                distanceView.setText("距离未知");
            }

        }

    }
}
