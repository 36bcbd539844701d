package com.garmevex.jjzx.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.garmevex.jjzx.activity.R;
import com.garmevex.jjzx.app.JJZXApp;
import com.garmevex.jjzx.domain.HotelImage;

import java.util.List;

/**
 * One page per hotel picture, fetched from the picture's p_name URL through the app's image
 * loader; the default room picture shows until it arrives. A null list gives no pages.
 */
public class HotelImagePagerAdapter extends PagerAdapter {
	private List<HotelImage> images;

	public HotelImagePagerAdapter(List<HotelImage> images) {
		this.images = images;
	}

	@Override
	public int getCount() {
		return images == null ? 0 : images.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView imageView = new ImageView(container.getContext());
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		JJZXApp.getInstance().imageLoader.displayImage(images.get(position).p_name, imageView,
				R.drawable.room_default_image);
		container.addView(imageView);
		return imageView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
