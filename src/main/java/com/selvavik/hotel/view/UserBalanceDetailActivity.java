/*
 * Lists the changes to the user's balance. onCreate sets the layout and title, and startLoading
 * shows the loading page and runs DetailTask on the TaskManager. A successful result is stored in
 * mUserBalanceDetail, and setData then attaches a BalanceAdapter that reads each row from that
 * field. A failure replaces the page with the failure view, showing the server message or the
 * exception text.
 */
package com.selvavik.hotel.view;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.selvavik.hotel.http.exception.ExceptionHandler;
import com.selvavik.hotel.model.UserBalanceDetail;
import com.selvavik.hotel.model.UserBalanceTrade;
import com.selvavik.hotel.protocol.InmallProtocol;
import com.selvavik.hotel.task.InnmallTask;
import com.selvavik.hotel.task.TaskManager;
import com.selvavik.hotel.utility.ActivityAnimate;
import com.selvavik.hotel.utility.Util;
import com.selvavik.hotel.utility.ViewHolder;
import com.selvavik.hotel.utility.inject.ViewInject;

/**
 * 余额明细
 */
public class UserBalanceDetailActivity extends InnBaseActivity {
    @ViewInject(id = R.id.list_view)
    ListView list_view;

    UserBalanceDetail mUserBalanceDetail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initUI();
        startLoading();
    }

    @Override
    protected String getPageName() {
        return null;
    }

    private void initUI() {
        setContentView(R.layout.userbalance_detail_activity);
        setTitle("余额明细");
        setLeftClick(null);
    }

    private void setData() {
        // The adapter is attached only when there is at least one entry, so an empty history
        // leaves the list without an adapter and therefore blank.
        if (mUserBalanceDetail != null && Util.getListSize(mUserBalanceDetail.change) > 0) {
            list_view.setAdapter(new BalanceAdapter());
        }
    }

    private void startLoading() {
        showLoading();
        DetailTask task = new DetailTask(getActivity());
        task.addOnTaskFinishedListener(new InnmallTask.OnTaskFinishedListener<UserBalanceDetail>() {

            @Override
            public void onTaskFinish(UserBalanceDetail result, InnmallTask task, Exception e) {
                if (result != null) {
                    if (result.getStat() == 1) {
                        mUserBalanceDetail = result;
                        showLoadSuccess();
                        setData();
                    } else {
                        // A non-1 stat counts as failure and the server's message is shown on the
                        // failure page.
                        showLoadFail(result.getMsg());
                    }
                } else {
                    showLoadFail(ExceptionHandler.MyToastException(getActivity(), e, R.string.unknow_exception, false));
                }
            }
        });
        TaskManager.getInstance().executeTask(task);
    }

    @Override
    protected void mFinish() {
        super.mFinish();
        ActivityAnimate.finishActivity(UserBalanceDetailActivity.this);
    }

    public static void launch(Context context) {
        context.startActivity(new Intent(context, UserBalanceDetailActivity.class));
        ActivityAnimate.showActivity(context);
    }

    static class DetailTask extends InnmallTask<UserBalanceDetail> {
        public DetailTask(Context context) {
            super(context, false);
        }

        @Override
        protected UserBalanceDetail onTaskLoading() throws Exception {
            return InmallProtocol.userBalanceDetail();
        }
    }

    class BalanceAdapter extends BaseAdapter {
        /**
         * The money text color of a freshly inflated row, taken before any trade color is applied.
         * Rows are recycled, so a row whose new trade has no valid color gets this color back
         * instead of keeping the previous trade's color.
         */
        private ColorStateList mDefaultMoneyColors;

        BalanceAdapter() {

        }

        @Override
        public int getCount() {
            // The null check keeps the list empty if the adapter is ever asked for a count before
            // data is stored.
            return mUserBalanceDetail == null ? 0 : Util.getListSize(mUserBalanceDetail.change);
        }

        @Override
        public Object getItem(int position) {
            // Called only for positions below getCount, which is non-zero only when
            // mUserBalanceDetail is set.
            return mUserBalanceDetail.change.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0, which BaseAdapter accepts because it does not declare stable
            // ids.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Inflated without a parent, so the item's root layout parameters are not applied.
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.balance_detail_item, null);
                // Read only once, and from a new row, so the captured color is never one already
                // changed by a trade.
                if (mDefaultMoneyColors == null) {
                    TextView freshMoneyTv = (TextView) convertView.findViewById(R.id.money_tv);
                    if (freshMoneyTv != null) {
                        mDefaultMoneyColors = freshMoneyTv.getTextColors();
                    }
                }
            }
            ViewHolder mViewHolder = ViewHolder.get(convertView);
            UserBalanceTrade trade = (UserBalanceTrade) getItem(position);
            if (trade != null) {
                mViewHolder.setText(R.id.trade_tv, trade.changeDesc);
                mViewHolder.setText(R.id.time_tv, trade.time);
                TextView moneyTv = (TextView) mViewHolder.getView(R.id.money_tv);
                if (moneyTv != null) {
                    if (!TextUtils.isEmpty(trade.changeAmount)) {
                        moneyTv.setText(trade.changeAmount);
                        try {
                            // A missing or malformed color falls back to the layout's default
                            // text color.
                            moneyTv.setTextColor(Color.parseColor(trade.color));
                        } catch (Exception e) {
                            if (mDefaultMoneyColors != null) {
                                moneyTv.setTextColor(mDefaultMoneyColors);
                            }
                        }
                    } else {
                        // The text is cleared so a recycled row does not keep the amount of the
                        // trade it showed before.
                        moneyTv.setText("");
                    }
                }
            }
            return convertView;
        }
    }
}
