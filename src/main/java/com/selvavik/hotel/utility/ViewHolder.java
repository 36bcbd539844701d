/*
 * Caches child-view lookups for a reused list-item view. get() keeps one ViewHolder in the view's
 * tag and returns null for a null view. getView() calls findViewById for an id not yet cached and
 * stores the result.
 */
package com.selvavik.hotel.utility;

import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

public class ViewHolder {
    private final SparseArray<View> views;
    private View convertView;

    private ViewHolder(View convertView) {
        views = new SparseArray<View>();
        this.convertView = convertView;
        convertView.setTag(this);
    }

    public static ViewHolder get(View convertView) {
        ViewHolder viewHolder = null;
        if (convertView != null) {
            // The cast assumes the tag holds a ViewHolder; any other tag object throws
            // ClassCastException.
            viewHolder = (ViewHolder) convertView.getTag();
            if (viewHolder == null) {
                viewHolder = new ViewHolder(convertView);
            }
        }
        return viewHolder;
    }

    public <T extends View> T getView(int viewId) {
        View view = views.get(viewId);
        if (view == null) {
            view = convertView.findViewById(viewId);
            views.put(viewId, view);
        }
        return (T) view;
    }

    public void setText(int id, CharSequence text) {
        TextView tv = getView(id);
        // An id with no matching view is skipped.
        if (tv != null) {
            tv.setText(text);
        }
    }
}
