/*
 * Fills the sort-order popup list. Each row shows a sort label, an icon for the distance and price
 * orders, and an enabled text state for the row whose label equals the current selection. The
 * caller passes the labels and the current choice, and setCurrentSel changes which row is marked
 * on the next redraw.
 */
package com.selvavik.hotel.view.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selvavik.hotel.utility.Util;
import com.selvavik.hotel.view.R;
import com.selvavik.hotel.widget.RemoteImageView;

public  class HotelListSortPopupAdapter extends BaseAdapter{
	/**
	 * These labels are also the keys matched in getView's switch and compared with currentSel, so
	 * callers must pass exactly these strings.
	 */
	public static final String DIS = "距离由近到远";
	public static final String PRICE_AESC = "价格由低到高";
	public static final String PRICE_DESC = "价格由高到低";
	public static final String RATE = "评分由高到低";
	
	/**
	 * Holds three entries; RATE is not among them.
	 */
	public static final String[] SORT_ITEMS = {DIS,PRICE_AESC,PRICE_DESC};
	String[] data;
	Context context;
	/**当前选中的排序方式*/
	String currentSel;
	public String getCurrentSel() {
		return currentSel;
	}

	public void setCurrentSel(String currentSel) {
		this.currentSel = currentSel;
	}

	class ViewHolder{
		public TextView sort_type_tv;
		public RemoteImageView sort_img;
	};
	public HotelListSortPopupAdapter(Context context, String[] data,String currentSel) {
		this.data = data;
		this.currentSel = currentSel;
		this.context = context;
	}
	
	@Override
	public int getCount() {
		return Util.getArrayLength(data);
	}

	@Override
	public Object getItem(int position) {
		return data[position];
	}

	@Override
	public long getItemId(int position) {
		// Every row reports the same id.
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder vh = null;
		if(convertView == null){
			convertView = LayoutInflater.from(context).inflate(R.layout.inn_hotelseach_sort_item, null);
			vh = new ViewHolder();
			vh.sort_type_tv = (TextView) convertView.findViewById(R.id.sort_type_tv);
			vh.sort_img = (RemoteImageView) convertView.findViewById(R.id.sort_img);
			convertView.setTag(vh);
		}else{
			vh = (ViewHolder) convertView.getTag();
		}
		String item = (String) getItem(position);
		// A null or empty label is shown as the fallback text, which matches no case and so gets
		// no icon. It is also the text currentSel must equal for that row to be marked.
		if(TextUtils.isEmpty(item)){
			item = "智能推荐";
		}
		vh.sort_type_tv.setText(item);
		// Reset first because a recycled view may still carry the enabled state of an earlier row.
		vh.sort_type_tv.setEnabled(false);
		// Made visible again since a recycled row may have been hidden by the default branch.
		vh.sort_img.setVisibility(View.VISIBLE);
		switch (item) {
		case PRICE_AESC:
			vh.sort_img.setImageResource(R.drawable.sort_up);
			break;
		case PRICE_DESC:
			vh.sort_img.setImageResource(R.drawable.sort_down);
			break;
		case DIS:
			vh.sort_img.setImageResource(R.drawable.sort_distance);
			break;

		default:
			vh.sort_img.setVisibility(View.GONE);
			break;
		}

		/* 选中的item显示另外一种效果 */
		if (!TextUtils.isEmpty(currentSel)) {
			if (TextUtils.equals(currentSel, item)) {
				vh.sort_type_tv.setEnabled(true);
			} else {
				vh.sort_type_tv.setEnabled(false);
			}
		} else {
			vh.sort_type_tv.setEnabled(false);
		}
		return convertView;
	}

}
