/*
 * Stand-in for the SAF framework (cn.salesuite.saf, "Simple Android Framework"), which no
 * registry serves: a small working replacement of the members the legacy program calls.
 */
package cn.salesuite.saf.app;

import android.view.View;
import android.widget.BaseAdapter;

import cn.salesuite.saf.inject.Injector;

import java.util.ArrayList;
import java.util.List;

public abstract class SAFAdapter<T> extends BaseAdapter {
	protected List<T> mList = new ArrayList<T>();

	public void setData(List<T> list) {
		mList = list == null ? new ArrayList<T>() : list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public T getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/** A row's views, found by its @InjectView fields. */
	protected class SAFViewHolder {
		public SAFViewHolder(View view) {
			Injector.injectInto(this, view);
		}
	}
}
