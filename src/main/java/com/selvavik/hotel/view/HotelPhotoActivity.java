/*
 * Shows a hotel's photos grouped into sections by image type, in an expandable list whose groups
 * are all kept open. The list of images arrives as a serializable intent extra written by launch
 * and read back in onCreate; an empty or missing list ends the screen at once with a toast.
 * SamplePagerAdapter buckets the images by type once in its constructor, and every group and child
 * query then reads that bucket list. The WrapperExpandableListAdapter wraps it before it goes to
 * the FloatingGroupExpandableListView, and each image row gets that list view along with its own
 * position.
 */
package com.selvavik.hotel.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selvavik.hotel.protocol.model.HotelDetailResult;
import com.selvavik.hotel.utility.ActivityAnimate;
import com.selvavik.hotel.utility.Util;
import com.selvavik.hotel.utility.ViewUtility;
import com.selvavik.hotel.widget.FloatingGroupExpandableListView.FloatingGroupExpandableListView;
import com.selvavik.hotel.widget.FloatingGroupExpandableListView.WrapperExpandableListAdapter;
import com.selvavik.hotel.widget.MyToast;
import com.selvavik.hotel.widget.RemoteImageView;
import com.selvavik.hotel.widget.TitleBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class HotelPhotoActivity extends InnActivity {
	TitleBar titlebar;

	/**
	 * Images exactly as passed in the intent; the adapter and buildTitle read from it by index.
	 */
	ArrayList<HotelDetailResult.HotelImgItem> hotelImgInfos;
	
	private FloatingGroupExpandableListView mViewPager;  
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hotelphoto_activity);
		// The "imgs" key must match the one launch writes.
		hotelImgInfos = (ArrayList<HotelDetailResult.HotelImgItem>) getIntent().getSerializableExtra("imgs");
		
		// A null or empty list never reaches the adapter, so the screen only builds the list when
		// at least one image exists.
		if (hotelImgInfos==null||hotelImgInfos.size()<=0) {
            MyToast.makeText(this, "暂时没有图片~", MyToast.LENGTH_LONG).show();
			mFinish();
		} else {
			titlebar = (TitleBar) findViewById(R.id.titlebar);
			titlebar.setTitle("酒店图片");
			titlebar.leftReturnButton(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mFinish();
				}
			});
			mViewPager = (FloatingGroupExpandableListView) findViewById(R.id.photo_page);
            // Returning true marks every group click as handled, so the list never runs its own
            // collapse and the groups expanded below stay open.
            mViewPager.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                @Override
                public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                    return true;
                }
            });
			WrapperExpandableListAdapter adapter = new WrapperExpandableListAdapter(
					new SamplePagerAdapter(hotelImgInfos));
			mViewPager.setAdapter(adapter);
			// Expands every group after the adapter is set, since the group count is only known
			// once the adapter exists.
			for (int i = 0; i < adapter.getGroupCount(); i++) {
				mViewPager.expandGroup(i);
			}
		}
	}

	@Override
	protected boolean needGestureClose() {
		return false;
	}

	@Override
	protected String getPageName() {
		return "hotelphotoview";
	}

	/**
	 * Falls back to the default title when the position is outside 0..size-1 or the item at it is
	 * null; otherwise it uses the item's name, which may itself be null.
	 */
	private String buildTitle(int position) {
		String title = "房型图片";
		int imgsize = hotelImgInfos.size();
		if (position >= 0 && position < imgsize) {
			HotelDetailResult.HotelImgItem item = hotelImgInfos.get(position);
			if (item == null) {
				title = "房型图片";
			} else {
				title = item.getName();
			}
		}
		return title;
	}

	/**
	 * Runs the base finish first and then the shared closing animation; both the toast path and
	 * the back button go through here.
	 */
	@Override
	protected void mFinish() {
		super.mFinish();
		ActivityAnimate.finishActivity(this);
	}

	/**
	 * Pairs with onCreate: the list is stored under "imgs" and the opening animation runs right
	 * after the activity starts.
	 */
	public final static void launch(Context context,
			ArrayList<HotelDetailResult.HotelImgItem> hotelImgInfos) {
		Intent intent = new Intent(context, HotelPhotoActivity.class);
		intent.putExtra("imgs", hotelImgInfos);
		context.startActivity(intent);
		ActivityAnimate.showActivity(context);
	}

	class SamplePagerAdapter extends BaseExpandableListAdapter {

		private List<HotelDetailResult.HotelImgItem> mList;
		private List<List<HotelDetailResult.HotelImgItem>> imgmap;

		/**
		 * Groups images by type in first-seen order, for example types [A, B, A] give groups
		 * [[img0, img2], [img1]].
		 */
		public SamplePagerAdapter(List<HotelDetailResult.HotelImgItem> mList) {
			this.mList = mList;
			// With an empty list imgmap stays null, and each getter below checks for that and
			// returns 0 or null.
			if (Util.getListSize(mList) > 0) {
				imgmap = new ArrayList<List<HotelDetailResult.HotelImgItem>>(5);
				HashMap<String, List<HotelDetailResult.HotelImgItem>> tmpimgbuck = new HashMap<String, List<HotelDetailResult.HotelImgItem>>(
						5);
				for (HotelDetailResult.HotelImgItem img : mList) {
					String type = img.getType();
					// Images whose type is null or empty are dropped from every group, so a list
					// of only such images gives zero groups.
					if (!TextUtils.isEmpty(type)) {
						List<HotelDetailResult.HotelImgItem> imgs = tmpimgbuck
								.get(type);
						if (imgs == null) {
							imgs = new ArrayList<HotelDetailResult.HotelImgItem>(
									5);
							tmpimgbuck.put(type, imgs);
							// The map only finds existing buckets; imgmap records a bucket when it
							// is first created, and that order becomes the group order.
							imgmap.add(imgs);
						}
						imgs.add(img);
					}
				}

			}
		}

		@Override
		public int getGroupCount() {
			return imgmap != null ? imgmap.size() : 0;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return imgmap != null ? Util.getListSize(imgmap.get(groupPosition))
					: 0;
		}

		@Override
		public Object getGroup(int groupPosition) {
			return imgmap != null ? imgmap.get(groupPosition) : null;
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return (imgmap != null && Util.getListSize(imgmap.get(groupPosition))>0) ? imgmap
					.get(groupPosition).get(childPosition) : null;
		}

		/**
		 * All ids are 0, and hasStableIds returns false so the list does not rely on them.
		 */
		@Override
		public long getGroupId(int groupPosition) {
			return 0;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return 0;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			TextView tv;
			// Builds the header TextView only when there is no view to recycle; a recycled one
			// keeps its size, color and padding and only gets new text.
			if (convertView == null) {
				tv = new TextView(getActivity());
				tv.setTextSize(16);
				tv.setTextColor(Color.WHITE);
				tv.setPadding(ViewUtility.dip2pixel(getActivity(), 12), ViewUtility.dip2pixel(getActivity(), 10), ViewUtility.dip2pixel(getActivity(), 12), ViewUtility.dip2pixel(getActivity(), 10));
				convertView = tv;
			} else
				tv = (TextView) convertView;
			// A group stores no label of its own, so the header shows the type of its first image,
			// which equals the bucket's key.
			HotelDetailResult.HotelImgItem imgs = (HotelDetailResult.HotelImgItem) getChild(groupPosition, 0);
			if (imgs != null) {
				tv.setText(imgs.getType());
			}
			return convertView;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			ViewGroup groupview;
			RemoteImageView imgview;
			if (convertView == null) {
				groupview = new LinearLayout(getActivity());
				imgview = new RemoteImageView(getActivity());
				imgview.setScaleType(ImageView.ScaleType.CENTER_CROP);
				// Each image fills the row width at a fixed 220dp height, with a 12dp gap below
				// it.
				LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewUtility.dip2pixel(getActivity(), 220));
				param.bottomMargin = ViewUtility.dip2pixel(getActivity(), 12);
				groupview.addView(imgview, param);
				convertView = groupview;
			} else {
				groupview = (ViewGroup) convertView;
				imgview = (RemoteImageView) groupview.getChildAt(0);
			}
			HotelDetailResult.HotelImgItem item = (HotelDetailResult.HotelImgItem) getChild(groupPosition,
					childPosition);
			// Resets a recycled view to the placeholder before loading the new URL, so the
			// previous row's image does not show while it loads.
			imgview.setImageResource(R.drawable.hoteldetail_defaultimg);
			imgview.setImgMaxWidth(720);

            imgview.setImageUrl(item.getUrl(), groupPosition, childPosition, mViewPager);
			return convertView;
		}

		/**
		 * Together with areAllItemsEnabled returning false, image rows cannot be selected or
		 * clicked.
		 */
		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return false;
		}

		@Override
		public boolean areAllItemsEnabled() {
			return false;
		}

	}

}
