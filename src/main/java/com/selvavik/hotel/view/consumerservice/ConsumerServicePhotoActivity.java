/*
 * Builds the viewer in code as a black pager whose adapter makes one zoomable view per message and
 * starts loading that message's picture at once. load picks the source by the location's prefix:
 * http locations go through the app's ImageManager with its file cache, and others are decoded
 * from local storage on the session's executor. Both paths finish on worker threads, and show
 * posts the bitmap back to the view's UI thread.
 */
package com.selvavik.hotel.view.consumerservice;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.selvavik.hotel.app.Session;
import com.selvavik.hotel.model.ConsumerServiceMsgModel;
import com.selvavik.hotel.utility.Util;
import com.selvavik.hotel.utility.image.ImageManager;
import com.selvavik.hotel.utility.image.ImageUtil;
import com.selvavik.hotel.view.InnActivity;
import com.selvavik.hotel.view.InnmallApp;
import com.selvavik.hotel.widget.HackyViewPager;
import com.selvavik.hotel.widget.ZoomableImageView.PhotoView;

import java.util.ArrayList;

/**
 * Full-screen viewer of the chat's pictures: the image messages of INTENT_EXTRA_MODEL_ARRAYLIST,
 * one zoomable page each, opened at INTENT_EXTRA_MODEL_ARRAYLIST_POSITION. A server picture
 * ("image") shows its imgurl (its thumb when there is none); a user picture ("user_image") keeps
 * its location in text, a local file or a url.
 */
public class ConsumerServicePhotoActivity extends InnActivity {

	@Override
	protected String getPageName() {
		return "ConsumerServicePhoto";
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A missing extra becomes an empty list, so the pager shows no pages instead of failing in
		// getCount.
		ArrayList<ConsumerServiceMsgModel> list = (ArrayList<ConsumerServiceMsgModel>) getIntent()
				.getSerializableExtra("INTENT_EXTRA_MODEL_ARRAYLIST");
		if (list == null) {
			list = new ArrayList<ConsumerServiceMsgModel>();
		}
		HackyViewPager pager = new HackyViewPager(this);
		pager.setBackgroundColor(Color.BLACK);
		pager.setAdapter(new PhotoAdapter(list));
		pager.setCurrentItem(getIntent().getIntExtra("INTENT_EXTRA_MODEL_ARRAYLIST_POSITION", 0));
		setContentView(pager);
	}

	private static String imageLocation(ConsumerServiceMsgModel model) {
		// For a user picture the text is the location; load treats it as a url only when it starts
		// with "http", else as a local path.
		if (TextUtils.equals(model.getMsgtype(), ConsumerServiceMsgModel.MSG_TYPE_USER_PIC)) {
			return model.getText();
		}
		// An empty imgurl falls back to thumb; if that is empty too, load returns and the page
		// stays black.
		return TextUtils.isEmpty(model.getImgurl()) ? model.getThumb() : model.getImgurl();
	}

	/** Decodes the picture, at about screen size, off the UI thread and shows it in the view. */
	private void load(final PhotoView view, final String location) {
		if (TextUtils.isEmpty(location)) {
			return;
		}
		// The screen size bounds the decode: a 4320x7680 picture on a 1080x1920 screen halves
		// twice to 1080x1920, because a third halving would fall below the width.
		final int width = getResources().getDisplayMetrics().widthPixels;
		final int height = getResources().getDisplayMetrics().heightPixels;
		if (location.startsWith("http")) {
			InnmallApp.getInstance().getmImageManager().asyncLoadImg(location, new ImageManager.Callback() {
				@Override
				public void onLoad(String url, byte[] data) {
					// A failed load gives null data, decodeByte returns null for it, and show then
					// does nothing.
					show(view, ImageUtil.decodeByte(data, width, height));
				}
			});
		} else {
			// Local pictures are limited by the screen width only.
			Session.getSession(getApplicationContext()).getMultiThreadExecutorService().execute(new Runnable() {
				@Override
				public void run() {
					show(view, Util.getBitmapFromLocal(location, width));
				}
			});
		}
	}

	private static void show(final PhotoView view, final Bitmap bitmap) {
		if (bitmap != null) {
			// Needed because show is always called from a worker thread.
			view.post(new Runnable() {
				@Override
				public void run() {
					view.setImageBitmap(bitmap);
				}
			});
		}
	}

	private class PhotoAdapter extends PagerAdapter {
		private final ArrayList<ConsumerServiceMsgModel> mList;

		PhotoAdapter(ArrayList<ConsumerServiceMsgModel> list) {
			mList = list;
		}

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			PhotoView view = new PhotoView(container.getContext());
			container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			load(view, imageLocation(mList.get(position)));
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the view itself as the page's key, so identity is the match.
			return view == object;
		}
	}
}
