package com.garmevex.jjzx.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garmevex.jjzx.activity.R;
import com.garmevex.jjzx.domain.CityPOI;

import java.util.List;

/**
 * One row per POI, showing its name. A null list shows no rows.
 */
public class POIAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<CityPOI.POI> pois;

	public POIAdapter(Context context, List<CityPOI.POI> pois) {
		this.pois = pois;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return pois == null ? 0 : pois.size();
	}

	@Override
	public CityPOI.POI getItem(int position) {
		return pois.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView != null) {
			holder = (ViewHolder) convertView.getTag();
		} else {
			convertView = mInflater.inflate(R.layout.row_poi, parent, false);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.name);
			convertView.setTag(holder);
		}
		holder.name.setText(getItem(position).PlaceName);
		return convertView;
	}

	class ViewHolder {
		TextView name;
	}
}
