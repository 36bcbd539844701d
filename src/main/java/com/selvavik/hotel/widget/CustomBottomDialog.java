/*
 * Shows a list of strings in a bottom-styled dialog, with a backdrop and a bottom button that both
 * dismiss it. init inflates the layout and lets InjectHelper fill the @ViewInject fields from it,
 * which is why every constructor calls init. setItems hands the list to ItemAdapter and routes row
 * clicks to a DialogInterface.OnClickListener, passing the row position as which.
 */
package com.selvavik.hotel.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selvavik.hotel.utility.Util;
import com.selvavik.hotel.utility.inject.InjectHelper;
import com.selvavik.hotel.utility.inject.ViewInject;
import com.selvavik.hotel.view.R;

import java.util.LinkedList;

public class CustomBottomDialog extends Dialog implements AdapterView.OnItemClickListener, View.OnClickListener{

    @ViewInject(id=R.id.backbg)
    View backbg;
    @ViewInject(id=R.id.listview)
    FixHeightListView listview;
    @ViewInject(id=R.id.bottom_btn)
    View bottom_btn;
    @ViewInject(id=R.id.bottom_btntv)
    TextView bottom_btntv;

    public CustomBottomDialog(Context context) {
        this(context, R.style.customBottomDialog);
    }

    public CustomBottomDialog(Context context, int theme) {
        super(context, theme);
        init();
    }

    protected CustomBottomDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        init();
    }

    private void init() {
        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_custom_bottom, null);
        // Must run before the listener setup below, because backbg, listview and bottom_btn stay
        // null until they are injected from contentView.
        InjectHelper.inject(this, contentView, 0);

        backbg.setOnClickListener(this);
        bottom_btn.setOnClickListener(this);
        setContentView(contentView);
    }

    LinkedList<String> items;
    OnClickListener onItemClick;
    public void setItems(LinkedList<String> items,
            OnClickListener onItemClick){
        // An empty list leaves the earlier adapter and listener in place.
        if(Util.getListSize(items) > 0){
            this.items = items;
            this.onItemClick = onItemClick;
            listview.setAdapter(new ItemAdapter());
            listview.setOnItemClickListener(this);
        }
    }

    class ItemAdapter extends BaseAdapter{
        @Override
        public int getCount() {
            return Util.getListSize(items);
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // ViewHolder keeps the two child views on the row's tag, so recycled rows skip
            // findViewById.
            if(convertView == null){
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.custom_bottomdialog_item, null);
                holder = new ViewHolder();
                holder.item_tv = (TextView) convertView.findViewById(R.id.item_tv);
                holder.borderline = convertView.findViewById(R.id.borderline);
                convertView.setTag(holder);
            }else{
                holder = (ViewHolder) convertView.getTag();
            }
            
            String text = (String) getItem(position);
            holder.item_tv.setText(text);
            // the last item has no bottom border
            if(position<getCount() - 1){
                // Example: with 3 items, positions 0 and 1 show the border and position 2 hides
                // it; both branches set the visibility because a recycled row may carry the other
                // state.
                holder.borderline.setVisibility(View.VISIBLE);
            }else{
                holder.borderline.setVisibility(View.GONE);
            }
            return convertView;
        }
    }
    
    private class ViewHolder{
        TextView item_tv;
        View borderline;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Passes the position as which, with this dialog as the source; the dialog stays open
        // unless the listener dismisses it.
        onItemClick.onClick(this, position);
    }

    @Override
    public void onClick(View v) {
        // The backdrop and the bottom button both only dismiss the dialog.
        switch (v.getId()) {
        case R.id.backbg:
        case R.id.bottom_btn:
            dismiss();
            break;
        default:
            break;
        }
    }

}
