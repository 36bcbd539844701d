/*
 * Lists the map apps passed in as ResolveInfo entries, preceded by a fixed street-view row. Row 0
 * is always the street-view entry; rows 1 onward map to the list shifted down by one. getView
 * reads each app's icon and label through the application's package manager.
 */
package com.selvavik.hotel.view.adapters;

import android.content.Context;
import android.content.pm.ResolveInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selvavik.hotel.utility.Util;
import com.selvavik.hotel.view.InnmallApp;
import com.selvavik.hotel.view.R;

import java.util.List;

public class MapResolveAdapter extends BaseAdapter {
	/**
	 * Returned by getItemViewType to choose how getView fills a row.
	 */
	public static final int TYPE_MAPAPP = 1;
	public static final int TYPE_SOSO = 2;
	List<ResolveInfo> mResolveInfos;
	LayoutInflater inflater;

	public MapResolveAdapter(Context c, List<ResolveInfo> resovels) {
		mResolveInfos = resovels;
		this.inflater = LayoutInflater.from(c);
	}

	@Override
	public int getCount() {
		// Util.getListSize guards against a null list, so a null or empty list yields a count of
		// 1, the street-view row alone.
		int ss = Util.getListSize(mResolveInfos) <= 0 ? 0 : mResolveInfos
				.size();
		return ss + 1;// 添加soso
	}

	@Override
	public Object getItem(int position) {
		// Example: position 3 reads list index 2. Position 0 also reads index 0, but getView never
		// asks for it because that row is TYPE_SOSO.
		int index = position;
		if (position > 0) {
			index = position - 1;
		}
		// With no resolve infos this returns null, and getView then leaves that row's views
		// unchanged.
		return Util.getListSize(mResolveInfos) <= 0 ? null : mResolveInfos
				.get(index);
	}

	@Override
	public int getItemViewType(int position) {
		return position == 0 ? TYPE_SOSO : TYPE_MAPAPP;
	}

	@Override
	public long getItemId(int position) {
		// Ids are simply the positions.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mViewHolder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.map_resolve_view, null);
			mViewHolder = new ViewHolder();
			mViewHolder.icon_imv = (ImageView) convertView
					.findViewById(R.id.icon);
			mViewHolder.name_tv = (TextView) convertView
					.findViewById(R.id.name);
			convertView.setTag(mViewHolder);
		} else {
			mViewHolder = (ViewHolder) convertView.getTag();
		}
		switch (getItemViewType(position)) {
		case TYPE_MAPAPP:
			ResolveInfo mapresolve = (ResolveInfo) getItem(position);
			if (mapresolve != null && mViewHolder != null) {
				mViewHolder.icon_imv.setImageDrawable(mapresolve
						.loadIcon(InnmallApp.getInstance()
								.getPackageManager()));
				mViewHolder.name_tv
						.setText(mapresolve.activityInfo.loadLabel(InnmallApp
								.getInstance().getPackageManager()));
			}
			break;
		case TYPE_SOSO:
			mViewHolder.icon_imv.setImageResource(R.drawable.soso_icon);
			mViewHolder.name_tv.setText("查看街景");
			break;
		default:
			break;
		}
		return convertView;
	}

	class ViewHolder {
		ImageView icon_imv;
		TextView name_tv;
	}
}
