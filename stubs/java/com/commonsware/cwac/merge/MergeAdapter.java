/*
 * Stand-in for CommonsWare's cwac-merge MergeAdapter: one ListAdapter that shows the rows of the
 * added adapters one after another. Their view types are kept apart, and their change
 * notifications are passed on.
 */
package com.commonsware.cwac.merge;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

public class MergeAdapter extends BaseAdapter {

	private final List<ListAdapter> pieces = new ArrayList<ListAdapter>();

	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			notifyDataSetChanged();
		}

		@Override
		public void onInvalidated() {
			notifyDataSetInvalidated();
		}
	};

	/**
	 * Appends the adapter's rows after those already here.
	 */
	public void addAdapter(ListAdapter adapter) {
		pieces.add(adapter);
		adapter.registerDataSetObserver(observer);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		int count = 0;
		for (ListAdapter piece : pieces) {
			count += piece.getCount();
		}
		return count;
	}

	@Override
	public Object getItem(int position) {
		int index = pieceAt(position);
		return pieces.get(index).getItem(position - start(index));
	}

	@Override
	public long getItemId(int position) {
		int index = pieceAt(position);
		return pieces.get(index).getItemId(position - start(index));
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int index = pieceAt(position);
		return pieces.get(index).getView(position - start(index), convertView, parent);
	}

	@Override
	public int getViewTypeCount() {
		int count = 0;
		for (ListAdapter piece : pieces) {
			count += piece.getViewTypeCount();
		}
		return Math.max(count, 1);
	}

	/**
	 * A piece's own view types are shifted past those of the pieces before it.
	 */
	@Override
	public int getItemViewType(int position) {
		int index = pieceAt(position);
		int type = pieces.get(index).getItemViewType(position - start(index));
		if (type < 0) {
			return type;
		}
		for (int i = 0; i < index; i++) {
			type += pieces.get(i).getViewTypeCount();
		}
		return type;
	}

	@Override
	public boolean areAllItemsEnabled() {
		for (ListAdapter piece : pieces) {
			if (!piece.areAllItemsEnabled()) {
				return false;
			}
		}
		return true;
	}

	@Override
	public boolean isEnabled(int position) {
		int index = pieceAt(position);
		return pieces.get(index).isEnabled(position - start(index));
	}

	/**
	 * The index of the piece that holds the row at position.
	 */
	private int pieceAt(int position) {
		int rest = position;
		for (int i = 0; i < pieces.size(); i++) {
			int count = pieces.get(i).getCount();
			if (rest >= 0 && rest < count) {
				return i;
			}
			rest -= count;
		}
		throw new IndexOutOfBoundsException("position " + position + " of " + getCount());
	}

	/**
	 * The position of the first row of a piece.
	 */
	private int start(int index) {
		int start = 0;
		for (int i = 0; i < index; i++) {
			start += pieces.get(i).getCount();
		}
		return start;
	}
}
