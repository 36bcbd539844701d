/*
 * Feeds a ViewPager with one full-size image page per hotel photo, or a single default-image page
 * when the hotel has no photos. getCount decides which case applies and records it in noImg, which
 * instantiateItem then reads, so the count must be taken before any page is built. Tapping any
 * page opens the photo activity with the whole photo list.
 */
package com.selvavik.hotel.view.adapters;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.selvavik.hotel.model.Hotel;
import com.selvavik.hotel.protocol.model.HotelDetailResult;
import com.selvavik.hotel.utility.Util;
import com.selvavik.hotel.view.HotelPhotoActivity;
import com.selvavik.hotel.view.R;
import com.selvavik.hotel.widget.RemoteImageView;

public class HotelDetailSloganAdapter extends PagerAdapter implements View.OnClickListener{
	Hotel hotel;
	Context context;
	/**
	 * Starts true so that a page built before any count shows the default image.
	 */
	boolean noImg=true;
	public HotelDetailSloganAdapter(Context context,Hotel hotel) {
		this.context=context;
		this.hotel=hotel;
	}
	
	@Override
	public int getCount() {
		// Example: three photos give a count of 3 and set noImg false; a null hotel, a null image
		// holder or an empty list give a single page.
		if(hotel != null &&  hotel.getHotelImg() !=null  && Util.getListSize(hotel.getHotelImg().getHotelImgs()) > 0 ){
			noImg = false;
			return  Util.getListSize(hotel.getHotelImg().getHotelImgs());
		}else{ 
			noImg = true;
			return 1;
		}
	}

	@Override
	public View instantiateItem(ViewGroup container, int position) {
		RemoteImageView imageView = new RemoteImageView(container.getContext());
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		// Placeholder kept until the remote URL loads; an item with a null or empty URL keeps it.
		imageView.setImageResource(R.drawable.scene_bg);
		if(noImg){
			//没有图片的时候，使用默认图，否则显示指定的图片
			imageView.setImageResource(R.drawable.hoteldetail_defaultimg);
		}else{
			 // position stays below the list size here because getCount returned that size.
			 HotelDetailResult.HotelImgItem item = hotel.getHotelImg().getHotelImgs().get(position);
			 if(item != null && !TextUtils.isEmpty(item.getUrl())){
				 imageView.setImageUrl(item.getUrl());
			 }
		}
		container.addView(imageView,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
		imageView.setOnClickListener(this);
		return imageView;
	}
	
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View)object);
	}
	
	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public void onClick(View v) {
		//启动酒店图片列表
		HotelDetailResult.HotelImg img = hotel != null ? hotel.getHotelImg() : null;
		// The default page gets this listener too, but with no photos nothing is launched.
		if(img !=null &&Util.getListSize(img.getHotelImgs())> 0){
			HotelPhotoActivity.launch(context, img.getHotelImgs());
		}
	}

}
