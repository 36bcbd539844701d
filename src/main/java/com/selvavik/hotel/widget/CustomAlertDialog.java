/*
 * Builds an alert-style dialog from one of two inflated layouts, chosen once by showMode; the
 * title, message, custom view, item list and buttons are revealed by the setter that fills them.
 * Button and list clicks go to DialogInterface.OnClickListener callbacks, with this dialog as the
 * source. The item list is backed by the inner ItemAdapter, which reads either a String array or a
 * TextAdapter depending on itemsMode, set by whichever setItems overload ran last. Tapping backbg
 * dismisses the dialog while it is cancelable.
 */
package com.selvavik.hotel.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.selvavik.hotel.utility.Debug;
import com.selvavik.hotel.utility.Util;
import com.selvavik.hotel.utility.ViewUtility;
import com.selvavik.hotel.view.InnmallApp;
import com.selvavik.hotel.view.R;

public class CustomAlertDialog extends Dialog implements AdapterView.OnItemClickListener, View.OnClickListener {

    public static final int SHOW_MODE_NORMAL = 0;
    public static final int SHOW_MODE_BOTTOM = 1;
    public static final int ITEMMODE_ARRAY = 0;
    public static final int ITEMMODE_ADAPTER = 1;

    public CustomAlertDialog(Context context) {
        this(context, SHOW_MODE_NORMAL);
    }

    public CustomAlertDialog(Context context, int showMode) {
        // Any showMode other than SHOW_MODE_NORMAL gets the bottom theme here and the bottom
        // layout below, so callers should pass only the two SHOW_MODE constants.
        super(context, showMode == SHOW_MODE_NORMAL?R.style.customDialog:R.style.customBottomDialog);
        this.showMode = showMode;
        // Must come before setContentView, because Android rejects window feature requests once
        // content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        View contentView;
        if(showMode == SHOW_MODE_NORMAL){
            contentView = LayoutInflater.from(context).inflate(R.layout.custom_dialog_view, null);
        }else{
            contentView = LayoutInflater.from(context).inflate(R.layout.custom_bottomdialog_view, null);
        }

        title_tv = (TextView) contentView.findViewById(R.id.title_tv);
        // Lets a title longer than the TextView's height scroll inside it instead of being cut
        // off.
        title_tv.setMovementMethod(ScrollingMovementMethod.getInstance());
        title_sepLine = contentView.findViewById(R.id.title_sepLine);

        content_view = (ViewGroup) contentView.findViewById(R.id.content_view);
        content_tv = (TextView) contentView.findViewById(R.id.content_tv);
        listview = (ListView) contentView.findViewById(R.id.listview);

        btn_view = contentView.findViewById(R.id.btn_view);
        positive_btn = (TextView) contentView.findViewById(R.id.positive_btn);
        btn_sepLine = contentView.findViewById(R.id.btn_sepLine);
        negtive_btn = (TextView) contentView.findViewById(R.id.negtive_btn);

        backbg = contentView.findViewById(R.id.backbg);
        // Backdrop taps reach onClick and dismiss the dialog; setCancelable(false) removes this
        // listener again.
        backbg.setOnClickListener(this);

        setContentView(contentView);
        setCanceledOnTouchOutside(true);
    }

    @Override
    public void setCancelable(boolean flag) {
        super.setCancelable(flag);
        // Keeps backbg in step with the base flag, so a non-cancelable dialog cannot be closed by
        // tapping the backdrop.
        if(flag){
            backbg.setOnClickListener(this);
        }else{
            backbg.setOnClickListener(null);
        }
    }

    @Override
    public void setTitle(int titleId) {
        // Text is resolved through the application instance rather than the dialog's context; the
        // separator line is shown together with the title.
        title_tv.setText(InnmallApp.getInstance().getText(titleId));
        title_tv.setVisibility(View.VISIBLE);
        title_sepLine.setVisibility(View.VISIBLE);
    }

    @Override
    public void setTitle(CharSequence titleCharSequence) {
        title_tv.setText(titleCharSequence);
        title_tv.setVisibility(View.VISIBLE);
        title_sepLine.setVisibility(View.VISIBLE);
    }

    public void setMessage(CharSequence messageCharSequence) {
        // content_view must be made visible here because setItems hides it; calling setMessage
        // after setItems leaves both the message area and the list visible.
        content_view.setVisibility(View.VISIBLE);
        content_tv.setText(messageCharSequence);
    }

    public void setMessage(int messageId) {
        setMessage(InnmallApp.getInstance().getString(messageId));
    }

    public void setMessageTextSize(float textSize) {
    }

    @Override
    public void setOnCancelListener(OnCancelListener onCancelListener) {
        super.setOnCancelListener(onCancelListener);
    }

    public void setPositiveButton(CharSequence btnText, final MDialogClickListener listener) {
        btn_view.setVisibility(View.VISIBLE);
        positive_btn.setVisibility(View.VISIBLE);
        // The separator between the buttons appears only once both are visible, so
        // setPositiveButton and setNegativeButton can be called in either order.
        if(negtive_btn.getVisibility() == View.VISIBLE){
            btn_sepLine.setVisibility(View.VISIBLE);
        }

        positive_btn.setText(btnText);
        positive_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Positive clicks report which = 0 and do not dismiss the dialog; the listener
                // must call dismiss itself if the dialog should close.
                listener.onClick(CustomAlertDialog.this, 0);
            }
        });
    }

    public void setNegativeButton(CharSequence btnText, final MDialogClickListener listener) {
        btn_view.setVisibility(View.VISIBLE);
        negtive_btn.setVisibility(View.VISIBLE);
        if(positive_btn.getVisibility() == View.VISIBLE){
            btn_sepLine.setVisibility(View.VISIBLE);
        }

        negtive_btn.setText(btnText);
        negtive_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Negative clicks report which = 1 and, like the positive button, leave the dialog
                // open.
                listener.onClick(CustomAlertDialog.this, 1);
            }
        });
    }

    public void setView(View view) {
        // Only bottom mode accepts a custom view, which replaces whatever content_view held, sized
        // -1 (MATCH_PARENT) wide and -2 (WRAP_CONTENT) tall; in normal mode the call has no
        // effect.
        if(showMode == SHOW_MODE_BOTTOM){
            content_view.removeAllViews();
            content_view.addView(view,-1,-2);
        }
    }

    @Override
    public void show() {
        // Any Exception from showing is logged under TAG and swallowed, so callers cannot tell
        // from this call whether the dialog appeared.
        try {
            super.show();
        } catch (Exception e) {
            Debug.error(TAG, e.toString());
        }
    }

    @Override
    public void dismiss() {
        // Failures while dismissing are logged and swallowed in the same way as in show.
        try {
            super.dismiss();
        } catch (Exception e) {
            Debug.error(TAG, e.toString());
        }
    }

    @Override
    public boolean isShowing() {
        return super.isShowing();
    }

    /**
     * Adds no members of its own; subclasses supply onClick(DialogInterface, int), whose which
     * argument is 0, 1 or a list position depending on what was clicked.
     */
    public abstract static class MDialogClickListener implements OnClickListener {
        public MDialogClickListener() {
        }
    }

    private static final String TAG = "CustomAlertDialog";
    ViewGroup content_view;
    TextView title_tv;
    View title_sepLine;
    TextView content_tv;
    ListView listview;
    View btn_view;
    TextView positive_btn;
    View btn_sepLine;
    TextView negtive_btn;

    View backbg;
    int showMode;
    /**
     * items backs the list in ITEMMODE_ARRAY, and mTextAdapter backs it in ITEMMODE_ADAPTER.
     */
    String[] items;
    int itemsMode;
    OnClickListener onItemClick;
    CustomAlertDialog.TextAdapter mTextAdapter;
    public void setItems(String[] items,
            OnClickListener onItemClick){
        // Does nothing unless Util.getArrayLength(items) is above zero, leaving any earlier list,
        // listener and mode in place.
        if(Util.getArrayLength(items) > 0){
            this.items = items;
            this.onItemClick = onItemClick;
            listview.setVisibility(View.VISIBLE);
            // The list takes the place of the message area.
            content_view.setVisibility(View.GONE);
            listview.setAdapter(new ItemAdapter());
            listview.setOnItemClickListener(this);
            itemsMode = ITEMMODE_ARRAY;
        }
    }

    /**
     * One adapter class serves both item sources; it reads itemsMode on every call, so the current
     * mode decides which source the rows show.
     */
    class ItemAdapter extends BaseAdapter{
        @Override
        public int getCount() {
            // Example: in adapter mode with a TextAdapter whose getCount returns 3, three rows are
            // shown; if mTextAdapter is null the list is empty.
            return itemsMode == ITEMMODE_ADAPTER?(mTextAdapter != null?mTextAdapter.getCount():0):Util.getArrayLength(items);
        }

        @Override
        public Object getItem(int position) {
            // In adapter mode this returns null, so getView reads the text from mTextAdapter
            // directly instead of through getItem.
            return itemsMode == ITEMMODE_ADAPTER?null:items[position];
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView tv;
            // Text size, color, gravity and 12dp padding (converted to pixels by
            // ViewUtility.dip2pixel) are applied only to a newly made TextView; recycled views
            // keep that styling and only get new text.
            if(convertView == null){
                tv = new TextView(getContext());
                tv.setTextSize(14);
                if(showMode == SHOW_MODE_NORMAL){
                    tv.setTextColor(0xFF000000);
                    tv.setGravity(Gravity.CENTER);
                }else if(showMode == SHOW_MODE_BOTTOM){
                    tv.setTextColor(0xFF2670FD);
                    tv.setGravity(Gravity.CENTER);
                }
                int pad = ViewUtility.dip2pixel(getContext(), 12);
                tv.setPadding(pad, pad, pad, pad);
                convertView = tv;
            }else{
                tv = (TextView) convertView;
            }
            String text;
            if(itemsMode == ITEMMODE_ADAPTER){
                text = mTextAdapter != null?mTextAdapter.getText(position):"";
            }else{
                text = (String) getItem(position);
            }
            tv.setText(text);
            return convertView;
        }
        
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Forwards the tapped row's position as which, with this dialog as the source.
        onItemClick.onClick(this, position);
    }

    @Override
    public void onClick(View v) {
        // Only a backbg click dismisses; any other id is ignored.
        switch (v.getId()) {
        case R.id.backbg:
            dismiss();
            break;
        default:
            break;
        }
    }
    
    /**
     * Supplies rows on demand: getCount gives the number of rows, and getText(position) gives the
     * label for each position from 0 to getCount() - 1.
     */
    public interface TextAdapter{
        int getCount();
        String getText(int position);
    }

    public void setItems(CustomAlertDialog.TextAdapter textAdapter, OnClickListener onItemClick) {
        // A null textAdapter leaves the dialog unchanged.
        if(textAdapter != null){
            this.mTextAdapter = textAdapter;
            this.onItemClick = onItemClick;
            listview.setVisibility(View.VISIBLE);
            content_view.setVisibility(View.GONE);
            listview.setAdapter(new ItemAdapter());
            listview.setOnItemClickListener(this);
            itemsMode = ITEMMODE_ADAPTER;
        }
    }
}
