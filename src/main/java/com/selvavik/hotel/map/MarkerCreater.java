/*
 * Renders map marker images by inflating a layout, filling it in, measuring and laying it out
 * off-screen, then taking its drawing cache as a Bitmap. Hotel markers reuse one cached overlay
 * view and return a copied bitmap, and the hotel's status and type name choose the styling. The
 * location, destination and keyword markers each inflate a fixed layout with no data bound to it.
 */
package com.selvavik.hotel.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.selvavik.hotel.location.InnLocation;
import com.selvavik.hotel.model.Hotel;
import com.selvavik.hotel.theme.reflect.ThemeUtility;
import com.selvavik.hotel.utility.FocusChangedUtils;
import com.selvavik.hotel.view.R;
import com.selvavik.hotel.widget.RemoteImageView;

import java.lang.ref.WeakReference;

/**
 * 生成Marker工具
 */
public class MarkerCreater {
	
	public static final int MARKERCREATER_HOTEL_DEFAULT	= 15;
	
	/** 默认显示距离 **/
	public static final int HOTEL_DISTANCE_DEFAULT		= 1200;
	/** 较远距离 **/
	public static final int HOTEL_DISTANCE_LONG			= 2800;

	/** 远距离 **/
	public static final int HOTEL_DISTANCE_FAR			= 4500;
	/** 超远距离 **/
	public static final int HOTEL_DISTANCE_ADD_FAR		= 15000;

	/**
	 * Weakly held overlay view shared by all createHotelMarker calls; it is inflated again
	 * whenever the garbage collector has cleared it.
	 */
	static java.lang.ref.WeakReference<View> overlayViewHub;

	/**
	 * Returns null for a null hotel; otherwise it styles the shared view for this hotel and
	 * returns an independent ARGB_8888 copy of its image.
	 */
	public static Bitmap createHotelMarker(Context context, Hotel hotel, boolean isSel) {
		if (hotel == null) {
			return null;
		}

		View overlayView = null;
		if (overlayViewHub != null) {
			overlayView = overlayViewHub.get();
		}
		// The WRAP_CONTENT params are set by hand because inflating with a null parent attaches no
		// layout params.
		if (overlayView == null) {
			overlayView = LayoutInflater.from(context).inflate(R.layout.mapoverlay, null);
			overlayView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			overlayViewHub = new WeakReference<View>(overlayView);
		}

		TextView price = (TextView) overlayView.findViewById(R.id.price);
		TextView hotelTypeName = (TextView) overlayView.findViewById(R.id.tv_hotelType);
		ImageView proIcon = (ImageView) overlayView.findViewById(R.id.proIcon);
		RemoteImageView marker_dot = (RemoteImageView) overlayView.findViewById(R.id.marker_dot);
		View content = overlayView.findViewById(R.id.content);

		String hotelType = null;
		String priceStr = hotel.getMinPriceDesc();
		// Example: "￥199起" has 5 chars, so the currency sign gets the rmb style over [0,1) and the
		// trailing char gets the qi style over [4,5).
		SpannableString ss = new SpannableString(priceStr);
		if (priceStr.charAt(0) == '￥') {
			ss.setSpan(new TextAppearanceSpan(context, R.style.mapoverlay_rmb_text), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		if(priceStr.charAt(priceStr.length()-1) == '起')
		{
			ss.setSpan(new TextAppearanceSpan(context, R.style.mapoverlay_qi_text), priceStr.length()-1, priceStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		price.setText(ss);
		hotelType = hotel.getHotelTypeName();
		
		// Status 1 uses brand colours picked by type name; any other status uses the single "full"
		// background and grey price text.
		if (hotel.getStatus() == 1){
			if (!TextUtils.isEmpty(hotelType)) {
				hotelTypeName.setText(hotelType);
				// Four exact type names each choose their own background and dot drawables; any
				// other non-empty name falls back to the first pair.
				if (hotelType.equals("锦江之星")) {
					content.setBackgroundDrawable(content.getResources().getDrawable(R.drawable.marker_brarenia));
					marker_dot.setImageResource(R.drawable.marker_brarenia_dot);
				}else if(hotelType.equals("锦江都城")){
					content.setBackgroundDrawable(content.getResources().getDrawable(R.drawable.marker_jinjiangducheng));
					marker_dot.setImageResource(R.drawable.marker_jinjiangducheng_dot);
				}else if(hotelType.equals("金广快捷")){
					content.setBackgroundDrawable(content.getResources().getDrawable(R.drawable.marker_jinguangkuaijie));
					marker_dot.setImageResource(R.drawable.marker_jinguangkuaijie_dot);
				}else if(hotelType.equals("百时快捷")){
					content.setBackgroundDrawable(content.getResources().getDrawable(R.drawable.marker_baishikuaijie));
					marker_dot.setImageResource(R.drawable.marker_baishikuaijie_dot);
				}else {
					content.setBackgroundDrawable(content.getResources().getDrawable(R.drawable.marker_brarenia));
					marker_dot.setImageResource(R.drawable.marker_brarenia_dot);
				}
			}else {
				// An empty type name shows the same default text and drawables as the first named
				// type.
				hotelTypeName.setText("锦江之星");
				content.setBackgroundDrawable(content.getResources().getDrawable(R.drawable.marker_brarenia));
				marker_dot.setImageResource(R.drawable.marker_brarenia_dot);
			}
			
			// Sizes are set in pixels because getDimensionPixelSize has already converted the
			// dimension.
			float pricesize = content.getResources().getDimensionPixelSize(R.dimen.mapoverlay_pricetext);
			float hotelTypeNamesize = content.getResources().getDimensionPixelSize(R.dimen.mapoverlay_hoteltype);
			price.setTextSize(TypedValue.COMPLEX_UNIT_PX, pricesize);
			price.setTextColor(context.getResources().getColor(R.color.darkcyancolor));
			hotelTypeName.setTextSize(TypedValue.COMPLEX_UNIT_PX, hotelTypeNamesize);
			hotelTypeName.setTextColor(0xffffffff);
		}
		else
		{
			if (!TextUtils.isEmpty(hotelType)) {
				hotelTypeName.setText(hotelType);
			} else {
				hotelTypeName.setText("锦江之星");
			}
			
			// The background comes from ThemeUtility under the key "map_hotel_full", with the
			// packaged drawable passed in as well.
			content.setBackgroundDrawable(ThemeUtility.getDrawable(context,"map_hotel_full",R.drawable.map_hotel_full));
			price.setTextColor(0xff666666);
			float pricesize = content.getResources().getDimensionPixelSize(R.dimen.mapoverlay_full_pricetext);
			price.setTextSize(TypedValue.COMPLEX_UNIT_PX, pricesize);
			hotelTypeName.setTextColor(0xffffffff);
			float hotelTypeNamesize = content.getResources().getDimensionPixelSize(R.dimen.mapoverlay_hoteltype);
			hotelTypeName.setTextSize(TypedValue.COMPLEX_UNIT_PX, hotelTypeNamesize);
		}
		
		// Both branches set a filter because the view is reused, and each call must overwrite the
		// previous marker's selected state.
		if(isSel){
			Drawable da = content.getBackground();
			da.setColorFilter(new ColorMatrixColorFilter(FocusChangedUtils.BT_SELECTED));
			content.setBackgroundDrawable(da);
		}else
		{
			Drawable da = content.getBackground();
			da.setColorFilter(new ColorMatrixColorFilter(FocusChangedUtils.BT_NOT_SELECTED));
			content.setBackgroundDrawable(da);
		}

		// UNSPECIFIED with size 0 lets the wrap_content layout take its natural size before it is
		// laid out at the origin.
		overlayView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		overlayView.layout(0, 0, overlayView.getMeasuredWidth(), overlayView.getMeasuredHeight());
		overlayView.buildDrawingCache();

		// The cache is copied before destroyDrawingCache releases it, so the returned bitmap
		// outlives the reused view.
		Bitmap bm = overlayView.getDrawingCache().copy(Bitmap.Config.ARGB_8888, false);
		overlayView.destroyDrawingCache();
		return bm;
	}

	/**
	 * Inflates a fresh layout each call and returns the drawing-cache bitmap itself, with no copy
	 * and without destroying the cache.
	 */
	public static Bitmap createLocationMarker(Context ctx, InnLocation inneLoc) {
		View bd = View.inflate(ctx, R.layout.layout_marker_location, null);
		bd.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		bd.layout(0, 0, bd.getMeasuredWidth(), bd.getMeasuredHeight());
		bd.buildDrawingCache();
		Bitmap bm = bd.getDrawingCache();
		return bm;
	}

	public static Bitmap createDestinationMarker(Context ctx, InnLocation destination) {
		View bd = View.inflate(ctx, R.layout.layout_marker_destination, null);
		bd.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		bd.layout(0, 0, bd.getMeasuredWidth(), bd.getMeasuredHeight());
		bd.buildDrawingCache();
		Bitmap bm = bd.getDrawingCache();
		return bm;
	}

	/**
	 * Uses the same layout as createDestinationMarker, so both return the same image.
	 */
	public static Bitmap createKeywordMarker(Context ctx, InnLocation location) {
		View bd = View.inflate(ctx, R.layout.layout_marker_destination, null);
		bd.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		bd.layout(0, 0, bd.getMeasuredWidth(), bd.getMeasuredHeight());
		bd.buildDrawingCache();
		Bitmap bm = bd.getDrawingCache();
		return bm;
	}
}
