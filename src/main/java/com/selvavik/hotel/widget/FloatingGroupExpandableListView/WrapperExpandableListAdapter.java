/*
 * Forwards each overridden adapter call to the wrapped BaseExpandableListAdapter unchanged, so a
 * list given this wrapper sees the same groups, children, views, types and ids as with the wrapped
 * adapter itself. The wrapper keeps no state of its own beyond the reference fixed in the
 * constructor.
 */
package com.selvavik.hotel.widget.FloatingGroupExpandableListView;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

/**
 * Passes every call on to the wrapped adapter, which getWrappedAdapter returns. Observers are
 * registered with the wrapped adapter, so a change notified on either one reaches the list.
 */
public class WrapperExpandableListAdapter extends BaseExpandableListAdapter {
	/**
	 * Set once in the constructor and never replaced; every method dereferences it, so the
	 * constructor argument must not be null.
	 */
	private final BaseExpandableListAdapter mWrappedAdapter;

	public WrapperExpandableListAdapter(BaseExpandableListAdapter adapter) {
		mWrappedAdapter = adapter;
	}

	public BaseExpandableListAdapter getWrappedAdapter() {
		return mWrappedAdapter;
	}

	/**
	 * Because registration goes to the wrapped adapter, this wrapper's own observer list stays
	 * empty, which is why the two notify methods below must also be forwarded rather than
	 * inherited.
	 */
	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		mWrappedAdapter.registerDataSetObserver(observer);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		mWrappedAdapter.unregisterDataSetObserver(observer);
	}

	/**
	 * The inherited version would notify only observers registered on this wrapper, and there are
	 * none, so the call is passed on to reach the observers the list actually registered.
	 */
	@Override
	public void notifyDataSetChanged() {
		mWrappedAdapter.notifyDataSetChanged();
	}

	@Override
	public void notifyDataSetInvalidated() {
		mWrappedAdapter.notifyDataSetInvalidated();
	}

	@Override
	public int getGroupCount() {
		return mWrappedAdapter.getGroupCount();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return mWrappedAdapter.getChildrenCount(groupPosition);
	}

	@Override
	public Object getGroup(int groupPosition) {
		return mWrappedAdapter.getGroup(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return mWrappedAdapter.getChild(groupPosition, childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return mWrappedAdapter.getGroupId(groupPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return mWrappedAdapter.getChildId(groupPosition, childPosition);
	}

	@Override
	public boolean hasStableIds() {
		return mWrappedAdapter.hasStableIds();
	}

	/**
	 * The convertView handed in is passed straight through, so view recycling depends on
	 * getGroupType and getGroupTypeCount below also coming from the wrapped adapter.
	 */
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		return mWrappedAdapter.getGroupView(groupPosition, isExpanded, convertView, parent);
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		return mWrappedAdapter.getChildView(groupPosition, childPosition, isLastChild, convertView, parent);
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return mWrappedAdapter.isChildSelectable(groupPosition, childPosition);
	}

	@Override
	public boolean areAllItemsEnabled() {
		return mWrappedAdapter.areAllItemsEnabled();
	}

	@Override
	public boolean isEmpty() {
		return mWrappedAdapter.isEmpty();
	}

	/**
	 * Forwarded so the wrapped adapter still learns about expand and collapse events that the list
	 * reports to this wrapper.
	 */
	@Override
	public void onGroupExpanded(int groupPosition) {
		mWrappedAdapter.onGroupExpanded(groupPosition);
	}

	@Override
	public void onGroupCollapsed(int groupPosition) {
		mWrappedAdapter.onGroupCollapsed(groupPosition);
	}

	@Override
	public int getGroupTypeCount() {
		return mWrappedAdapter.getGroupTypeCount();
	}

	@Override
	public int getGroupType(int groupPosition) {
		return mWrappedAdapter.getGroupType(groupPosition);
	}

	@Override
	public int getChildTypeCount() {
		return mWrappedAdapter.getChildTypeCount();
	}

	@Override
	public int getChildType(int groupPosition, int childPosition) {
		return mWrappedAdapter.getChildType(groupPosition, childPosition);
	}

	/**
	 * Forwarding keeps the wrapped adapter's packing of combined ids, so the ids the list stores
	 * match whether or not the adapter is wrapped.
	 */
	@Override
	public long getCombinedGroupId(long groupId) {
		return mWrappedAdapter.getCombinedGroupId(groupId);
	}

	@Override
	public long getCombinedChildId(long groupId, long childId) {
		return mWrappedAdapter.getCombinedChildId(groupId, childId);
	}
}
