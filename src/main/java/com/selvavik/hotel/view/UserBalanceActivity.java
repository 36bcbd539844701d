/*
 * Shows the user's account balance and lets them top it up through Alipay. onCreate builds the
 * screen and starts a first load; pull-to-refresh, the retry button and a successful payment start
 * further loads, all through startLoading. startLoading runs BalanceTask on the TaskManager and
 * stores a successful result in mUserBalance before setData redraws the amount and the recharge
 * buttons from it. When the balance differs between two successful loads, a MoneyChangeEvent is
 * posted on the default EventBus. Tapping the money area opens UserBalanceDetailActivity.
 */
package com.selvavik.hotel.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import com.selvavik.hotel.event.MoneyChangeEvent;
import com.selvavik.hotel.http.exception.ExceptionHandler;
import com.selvavik.hotel.model.UserBalance;
import com.selvavik.hotel.pay.Alipay;
import com.selvavik.hotel.pay.InputMoneyDialog;
import com.selvavik.hotel.protocol.InmallProtocol;
import com.selvavik.hotel.task.InnmallTask;
import com.selvavik.hotel.task.TaskManager;
import com.selvavik.hotel.theme.reflect.ThemeUtility;
import com.selvavik.hotel.utility.ActivityAnimate;
import com.selvavik.hotel.utility.Util;
import com.selvavik.hotel.utility.inject.ViewInject;
import com.selvavik.hotel.widget.InnTextAppearanceSpan;
import com.selvavik.hotel.widget.MyToast;
import com.selvavik.hotel.widget.PullToRefresh.PullToRefreshBase;
import com.selvavik.hotel.widget.PullToRefresh.PullToRefreshScrollView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

/**
 * 账户余额
 */
public class UserBalanceActivity extends InnBaseActivity implements View.OnClickListener {

    @ViewInject(id = R.id.pullrefreshContent)
    PullToRefreshScrollView pullrefreshContent;

    @ViewInject(id = R.id.money_desc_tv)
    TextView money_desc_tv;

    @ViewInject(id = R.id.money_tv)
    TextView money_tv;

    @ViewInject(id = R.id.alipay_tv)
    TextView alipay_tv;

    @ViewInject(id = R.id.weixinpay_tv)
    TextView weixinpay_tv;

    @ViewInject(id = R.id.moneyview)
    View moneyview;

    UserBalance mUserBalance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initUI();
        setTitle("账户余额");
        setLeftClick(null);
        // A first load shows the full-page loading state, and a failure there replaces the page
        // with the failure view; the empty message keeps the task's own loading text.
        startLoading(true, false, "");
    }

    @Override
    protected String getPageName() {
        return null;
    }

    private void initUI() {
        setContentView(R.layout.userbalance_activity);
        pullrefreshContent.setRefreshingLabel("正在刷新");
        pullrefreshContent.setOnRefreshListener(
            new PullToRefreshBase.OnRefreshListener<ScrollView>() {
                public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                    // Refreshes pass firstLoading as false, so a failure only toasts and the
                    // balance already on screen stays visible.
                    startLoading(false, false, null);
                }
            });
        // This selector background is what setButtonColor later tints with the server-supplied
        // color.
        alipay_tv.setBackgroundDrawable(ThemeUtility.getDrawable(getSelfContext(), "inn_union_round_btn_fillstyle_selector",
            R.drawable.inn_union_round_btn_fillstyle_selector));
        alipay_tv.setOnClickListener(new AlipayClick());
        moneyview.setOnClickListener(this);
    }

    private void setData() {
        if (mUserBalance != null) {
            //set money
            money_desc_tv.setText(mUserBalance.balanceDesc);
            // The span covers only index 0, the first character of the text built from symbol and
            // balance, and it is applied only when a symbol is present, so without one no
            // character gets the rmb_top style.
            SpannableString ss = new SpannableString(Util.linkString(mUserBalance.symbol, mUserBalance.balance));
            if (!TextUtils.isEmpty(mUserBalance.symbol)) {
                ss.setSpan(new InnTextAppearanceSpan(this, R.style.rmb_top), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            money_tv.setText(ss);
            //set充值方式
            ArrayList<UserBalance.RechargeWays> rechargeWays = mUserBalance.rechargeWays;
            // Both buttons are hidden first, so a way missing from the latest response disappears
            // after a refresh. Only the "alipay" way is matched below, so weixinpay_tv stays
            // hidden.
            weixinpay_tv.setVisibility(View.GONE);
            alipay_tv.setVisibility(View.GONE);
            if (Util.getListSize(rechargeWays) > 0) {
                for (UserBalance.RechargeWays rw : rechargeWays) {
                    if (TextUtils.equals(rw.way, "alipay")) {
                        setButtonColor(alipay_tv, rw.color);
                        alipay_tv.setVisibility(View.VISIBLE);
                        // An empty description keeps the label the layout already gives the
                        // button.
                        if (!TextUtils.isEmpty(rw.description)) {
                            alipay_tv.setText(rw.description);
                        }
                    }
                }
            }
        }
    }

    /**
     * The background is mutated first so that changing its color does not also change other views
     * that share the same drawable state.
     */
    private void setButtonColor(TextView tv, String color) {
        try {
            // For a selector the color goes to the drawable of the current state. This throws if
            // that drawable is not a GradientDrawable or the color string is null
            // or malformed. The exception is swallowed and the button keeps its current fill.
            Drawable background = tv.getBackground().mutate();
            GradientDrawable drawable = (GradientDrawable) (background instanceof StateListDrawable
                ? background.getCurrent() : background);
            drawable.setColor(Color.parseColor(color));
            tv.setBackgroundDrawable(background);
        } catch (Exception e) {

        }
    }

    @Override
    protected void mFinish() {
        super.mFinish();
        ActivityAnimate.finishActivity(UserBalanceActivity.this);
    }

    public static void launch(Context context) {
        context.startActivity(new Intent(context, UserBalanceActivity.class));
        ActivityAnimate.showActivity(context);
    }

    @Override
    public void onClick(View v) {
        UserBalanceDetailActivity.launch(this);
    }

    /**
     * firstLoading chooses between the full-page loading and failure views and a plain toast on
     * failure; showLoadingDialog controls the task's dialog, and loadmsg replaces its text only
     * when non-empty.
     */
    private void startLoading(final boolean firstLoading, boolean showLoadingDialog, String loadmsg) {
        if (firstLoading) {
            showLoading();
        }
        BalanceTask task = new BalanceTask(getActivity());
        task.setShowDialog(showLoadingDialog);
        if (!TextUtils.isEmpty(loadmsg)) {
            task.setMsg(loadmsg);
        }
        task.addOnTaskFinishedListener(new InnmallTask.OnTaskFinishedListener<UserBalance>() {
            @Override
            public void onTaskFinish(UserBalance result, InnmallTask task, Exception e) {
                // A null result is treated as an error, and e supplies the text shown to the user.
                if (result != null) {
                    // A stat of 1 marks success; any other value carries a server message in
                    // getMsg.
                    if (result.getStat() == 1) {
                        pullrefreshContent.onRefreshComplete(true);
                        // The comparison runs only when an earlier balance exists, so the first
                        // load never posts. For example, a stored "100.00" followed by a loaded
                        // "80.00" posts one event, and a second "80.00" posts none.
                        if (mUserBalance != null && !TextUtils.equals(mUserBalance.balance, result.balance)) {
                            EventBus.getDefault().post(new MoneyChangeEvent());
                        }
                        // Assigned before setData, which reads only this field.
                        mUserBalance = result;
                        showLoadSuccess();
                        setData();
                    } else {
                        pullrefreshContent.onRefreshComplete(false);
                        if (firstLoading) {
                            showLoadFail(result.getMsg());
                        } else {
                            MyToast.showLoadFailText(getActivity(), result.getMsg());
                        }
                    }
                } else {
                    pullrefreshContent.onRefreshComplete(false);
                    if (firstLoading) {
                        // The value returned by the four-argument form becomes the text of the
                        // failure page.
                        showLoadFail(ExceptionHandler.MyToastException(getActivity(), e, R.string.unknow_exception, false));
                    } else {
                        ExceptionHandler.MyToastException(getActivity(), e, R.string.unknow_exception);
                    }
                }
            }
        });
        TaskManager.getInstance().executeTask(task);
    }

    @Override
    protected void retryCLick() {
        startLoading(true, false, "");
    }

    /**
     * Static nested, so the task holds no implicit reference to the activity; the context it uses
     * is the one passed to its constructor.
     */
    static class BalanceTask extends InnmallTask<UserBalance> {
        public BalanceTask(Context context) {
            super(context, false);
        }

        @Override
        protected UserBalance onTaskLoading() throws Exception {
            return InmallProtocol.userBalance();
        }
    }

    /**
     * Chains three steps: the amount dialog, an Alipay payment for the entered amount, and on
     * success an event plus a reload with a visible dialog. That reload can post a second
     * MoneyChangeEvent if the new balance differs from the stored one.
     */
    class AlipayClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            InputMoneyDialog.show(getActivity(), new InputMoneyDialog.OnNumInput() {
                @Override
                public void onGetNum(String num) {
                    new Alipay(getActivity(), num, new Alipay.OnPayed() {
                        @Override
                        public void onPay(boolean isSuccess) {
                            if(isSuccess){
                                EventBus.getDefault().post(new MoneyChangeEvent());
                                // firstLoading is false so a failed reload only toasts, and the
                                // dialog is shown while the new balance loads.
                                startLoading(false, true, "正在刷新...");
                            }
                        }
                    }).pay();
                }
            });
        }
    }

    class OnGetMoney implements InputMoneyDialog.OnNumInput {
        int type;

        public OnGetMoney(int type) {
            this.type = type;
        }

        @Override
        public void onGetNum(String num) {

        }
    }
}
