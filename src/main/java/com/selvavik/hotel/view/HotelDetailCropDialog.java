/*
 * Dialog for choosing which crops are bound. It lists the original's binding entries first, then
 * its canbinding entries, and every toggle edits a clone while the original only drives the rows.
 * Done sends the edited copy with CropLitUpdateTask; on stat 1 it posts a CropListEvent asking for
 * a hotel detail refresh and closes. Reset unbinds the canbinding crops in the copy. show does
 * nothing when there is nothing that can be bound.
 */
package com.selvavik.hotel.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.selvavik.hotel.event.CropListEvent;
import com.selvavik.hotel.http.exception.ExceptionHandler;
import com.selvavik.hotel.model.StarHotelCropList;
import com.selvavik.hotel.task.InnmallTask;
import com.selvavik.hotel.task.StarHotel;
import com.selvavik.hotel.task.TaskManager;
import com.selvavik.hotel.utility.Util;
import com.selvavik.hotel.utility.ViewUtility;
import com.selvavik.hotel.utility.inject.InjectHelper;
import com.selvavik.hotel.utility.inject.ViewInject;
import com.selvavik.hotel.widget.CustomAlertDialog;
import com.selvavik.hotel.widget.InnTextView;
import com.selvavik.hotel.widget.MyToast;

import de.greenrobot.event.EventBus;

public class HotelDetailCropDialog extends CustomAlertDialog {

    @ViewInject(id = R.id.done_tv)
    View done_tv;

    @ViewInject(id = R.id.reset_tv)
    View reset_tv;

    @ViewInject(id = R.id.viewcontainer)
    ListView viewcontainer;

    /**
     * The edited clone that toggles, reset and done all work on. It stays null if cloning throws.
     */
    StarHotelCropList mStarHotelCropList;

    /**
     * The original list, used only to build the rows and to drive reset.
     */
    StarHotelCropList oriStarHotelCropList;

    View view;

    /**
     * One listener shared by every row.
     */
    ItemClick mItemClick = new ItemClick();

    public HotelDetailCropDialog(Context context, StarHotelCropList cl) {
        super(context, 1);

        try {
            // The original is stored before cloning, so it is kept even if clone throws.
            oriStarHotelCropList = cl;
            mStarHotelCropList = cl.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        } // 可能会出现空点异常
        view = View.inflate(getContext(), R.layout.starhotel_crop_dialog, null);

        // 注入组建
        InjectHelper.inject(this, view, 0);

        // done_tv, reset_tv and viewcontainer are assigned only through @ViewInject, so the
        // listeners and adapter are attached after the inject call.
        done_tv.setOnClickListener(this);
        reset_tv.setOnClickListener(this);

        viewcontainer.setAdapter(new CropAdapter());
    }

    @Override
    public void onClick(View v) {
        // super.onClick runs first for every click, before the ids are handled here.
        super.onClick(v);
        switch (v.getId()) {
        case R.id.done_tv:
            // Sends the edited copy with its brand_type. The dialog stays open until the callback
            // decides.
            final StarHotel.CropLitUpdateTask task = new StarHotel.CropLitUpdateTask(getContext(), mStarHotelCropList.brand_type, mStarHotelCropList);

            task.addOnTaskFinishedListener(new InnmallTask.OnTaskFinishedListener<StarHotelCropList>() {
                @Override
                public void onTaskFinish(StarHotelCropList starHotelCropList, InnmallTask task, Exception exception) {
                    // A null result shows a toast for the exception, with unknow_exception as the
                    // fallback text. Stat 1 posts an event carrying the local edited copy, not the
                    // returned list, with refreshHoteldetail set, then dismisses. Any other stat
                    // shows the returned message.
                    if (starHotelCropList != null) {

                        if (starHotelCropList.getStat() == 1) {

                            CropListEvent event = new CropListEvent();
                            event.croplist = mStarHotelCropList;
                            event.refreshHoteldetail = true;

                            EventBus.getDefault().post(event);

                            dismiss();
                        } else {
                            MyToast.showLoadFailText(getContext(), starHotelCropList.getMsg());
                        }

                    } else {
                        ExceptionHandler.MyToastException(getContext(), exception, R.string.unknow_exception);
                    }
                }

            });
            // Runs through the shared TaskManager instance.
            TaskManager.getInstance().executeTask(task);
            break;
        case R.id.reset_tv:

            // With no canbinding crops there is nothing to reset.
            if (oriStarHotelCropList == null || Util.getListSize(oriStarHotelCropList.canbinding) <= 0) {
                return;
            }

            // Reset unbinds every canbinding crop in the edited copy and unchecks any of their
            // rows that findViewWithTag finds in the list. Rows for the original binding crops
            // are left as they are.
            for (StarHotelCropList.StarHotelCrop cp : oriStarHotelCropList.canbinding) {
                if (mStarHotelCropList.isBinded(cp)) {
                    mStarHotelCropList.moveBind2Unbind(cp);
                }
                InnTextView tv = (InnTextView) viewcontainer.findViewWithTag(cp);
                if (tv != null) {
                    tv.setChecked(false);
                }
            }
            break;
        }

    }

    @Override
    public void show() {
        // Skips showing entirely. The view is attached only here, in setView, when the dialog is
        // actually shown.
        if (oriStarHotelCropList == null || Util.getListSize(oriStarHotelCropList.canbinding) <= 0) {
            return; // 不弹出对话框
        }
        setView(view);

        super.show();
    }

    /**
     * Original binding crops come first, then canbinding crops.
     */
    class CropAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return oriStarHotelCropList != null ? Util.getListSize(oriStarHotelCropList.binding) + Util.getListSize(oriStarHotelCropList.canbinding) : 0;
        }

        @Override
        public Object getItem(int position) {
            // Example with 2 binding and 3 canbinding crops: the count is 5, position 1 gives
            // binding[1], and position 3 gives canbinding[3 - 2] = canbinding[1].
            return oriStarHotelCropList == null ? null
                    : position >= Util.getListSize(oriStarHotelCropList.binding) ? oriStarHotelCropList.canbinding.get(position
                            - Util.getListSize(oriStarHotelCropList.binding)) : oriStarHotelCropList.binding.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            InnTextView tv;
            if (convertView == null) {
                // Rows are built in code rather than inflated. This styling runs once for each new
                // view and is kept on reuse.
                tv = new InnTextView(getContext());
                int padding_hor = ViewUtility.dip2pixel(getContext(), 14);
                int padding_vec = ViewUtility.dip2pixel(getContext(), 10);

                Drawable drawable = getContext().getResources().getDrawable(R.drawable.inn_union_funnel_item_selector);
                // setCompoundDrawables uses the drawable's bounds, so they are set to its
                // intrinsic size first. The selector sits at the right end of the row.
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());

                tv.setTextSize(14);
                tv.setTextColor(getContext().getResources().getColor(R.color.blacktext));
                tv.setPadding(padding_hor, padding_vec, padding_hor, padding_vec);
                tv.setCompoundDrawables(null, null, drawable, null);

                tv.setOnClickListener(mItemClick);
                convertView = tv;
            } else {
                tv = (InnTextView) convertView;
            }

            StarHotelCropList.StarHotelCrop cp = (StarHotelCropList.StarHotelCrop) getItem(position);

            tv.setText(cp.set_name);
            // The crop is kept as the tag, so ItemClick and reset's findViewWithTag can map a row
            // back to its crop.
            tv.setTag(cp);

            // The checked state comes from the edited copy, so toggles survive when rows are
            // rebound during scrolling.
            if (mStarHotelCropList.isBinded(cp)) {
                tv.setChecked(true);
            } else {
                tv.setChecked(false);
            }
            return convertView;
        }
    }

    /**
     * Flips a row and moves its crop between bound and unbound in the edited copy. The row's
     * current checked state decides the direction, so it must match the copy, which getView keeps
     * true.
     */
    class ItemClick implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            InnTextView tv = (InnTextView) v;
            StarHotelCropList.StarHotelCrop cp = (StarHotelCropList.StarHotelCrop) tv.getTag();

            if (tv.isChecked()) {
                tv.setChecked(false);
                mStarHotelCropList.moveBind2Unbind(cp);
            } else {
                mStarHotelCropList.moveUnbind2Bind(cp);
                tv.setChecked(true);
            }
        }

    }
}
