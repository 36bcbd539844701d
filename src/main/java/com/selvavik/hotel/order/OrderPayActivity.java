/*
 * Runs the payment screen for one hotel order taken from the launching intent. payVerify loads the
 * PayOptions asynchronously, and only on success does setUI fill the order summary, the
 * payment-method rows and the balance row; every method that reads mPayOptions.innmallPay depends
 * on that order. Row selection lives in view tags: data_state holds "checked" or "unChecked" on
 * each entry of ll_payWay_items and on ll_balancePay, and the string field balance is parsed
 * against innmallPay.paynum to decide which rows can be chosen. The pay button resolves a method
 * through checkPayWay and pay(String, String), which leads to a commit-and-sign task, a
 * WeixinPayParamTask or the bank-card screen. Successful paths end in paySuccess or mFinish, which
 * report RESULT_OK and either open the order detail or close the screen.
 */
package com.selvavik.hotel.order;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.selvavik.hotel.data.Constants;
import com.selvavik.hotel.event.OrderListUpdateEvent;
import com.selvavik.hotel.event.PaySuccessEvent;
import com.selvavik.hotel.http.exception.ExceptionHandler;
import com.selvavik.hotel.model.Order;
import com.selvavik.hotel.model.PayOption.PayType;
import com.selvavik.hotel.model.PayOptions;
import com.selvavik.hotel.model.SignResult;
import com.selvavik.hotel.model.WapPayHtmlResult;
import com.selvavik.hotel.model.WeixinPayParam;
import com.selvavik.hotel.pay.Alipay;
import com.selvavik.hotel.task.GetWapPayHtmlTask;
import com.selvavik.hotel.task.InnmallTask;
import com.selvavik.hotel.task.InnmallTask.OnTaskFinishedListener;
import com.selvavik.hotel.task.PayCommitTask;
import com.selvavik.hotel.task.PayVerifyTask;
import com.selvavik.hotel.task.TaskManager;
import com.selvavik.hotel.task.WeixinPayParamTask;
import com.selvavik.hotel.theme.reflect.ThemeUtility;
import com.selvavik.hotel.utility.ActivityAnimate;
import com.selvavik.hotel.utility.HotelUtil;
import com.selvavik.hotel.utility.TimeUtil;
import com.selvavik.hotel.utility.Util;
import com.selvavik.hotel.utility.ViewUtility;
import com.selvavik.hotel.utility.WeixinManager;
import com.selvavik.hotel.utility.inject.ViewInject;
import com.selvavik.hotel.view.BindBankCardActivity;
import com.selvavik.hotel.view.R;
import com.selvavik.hotel.view.WebViewActivity;
import com.selvavik.hotel.webhacker.HttpTask;
import com.selvavik.hotel.webhacker.TypeUtils;
import com.selvavik.hotel.widget.CustomAlertDialog;
import com.selvavik.hotel.widget.CustomAlertDialog.MDialogClickListener;
import com.selvavik.hotel.widget.InnTextView;
import com.selvavik.hotel.widget.MyToast;
import com.selvavik.hotel.widget.RemoteImageView;

import de.greenrobot.event.EventBus;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

//订单支付界面
public class OrderPayActivity extends OrderBaseActivity implements OnClickListener, CompoundButton.OnCheckedChangeListener {
    /**
     * Ends up visible only when setUI finds at least one innmall pay type; a non-null mPayOptions
     * alone is not enough, because the later showOnemorePay check hides it again.
     */
    @ViewInject(id = R.id.pay_view)
    View pay_view;

    /**
     * Parent of the inflated payment-method rows; fillPayTypeView empties it before adding rows,
     * and initPayWays uses its child count to decide which row starts checked.
     */
    @ViewInject(id = R.id.pay_innmall_view)
    ViewGroup pay_innmall_view;

    /**
     * Shown in place of pay_view and the pay button when no innmall pay type is available.
     */
    @ViewInject(id = R.id.nonePaySupport)//无支付方式
    View nonePaySupport;

    /**
     * Label is built in onCreate from the order price and the pay text; clicks reach onClick,
     * which calls pay(checkPayWay(), "").
     */
    @ViewInject(id = R.id.pay_btn)
    InnTextView tv_pay_btn;

    @ViewInject(id = R.id.orderdetail_btn)
    View orderdetail_btn;

    /**
     * Set by setUI to innmallPay.pay_amount once the pay options are loaded.
     */
    @ViewInject(id = R.id.topprice_tv)
    TextView topprice_tv;

    /**
     * initProvision empties this group and inflates a single collapsible notice block into it each
     * time a method with a cancel notice is selected.
     */
    @ViewInject(id = R.id.cancel_tip)
    ViewGroup cancel_tip;

    /**
     * Visibility follows the cancel notice of the method most recently selected: hidden when that
     * notice is empty.
     */
    @ViewInject(id = R.id.cancel_tip_container)
    View cancel_tip_container;

    @ViewInject(id = R.id.basicinfo_view)
    ViewGroup basicinfo_view;
    @ViewInject(id = R.id.orderstatus_img)
    RemoteImageView orderstatus_img;
    @ViewInject(id = R.id.orderStatus_tv)
    TextView orderStatus_tv;
    /**
     * Carries data_state and data_view tags like the method rows; its clicks go through onClick to
     * updateBalancePayState.
     */
    @ViewInject(id = R.id.ll_balancePay)
    LinearLayout ll_balancePay;
    @ViewInject(id = R.id.iv_balancePay)
    ImageView iv_balancePay;
    @ViewInject(id = R.id.tv_balancePay)
    TextView tv_balancePay;
    @ViewInject(id = R.id.tv_balancePayTitle)
    TextView tv_balancePayTitle;
    /**
     * Shows the amount still due after the balance; visible only when the balance is not "0".
     */
    @ViewInject(id = R.id.ll_needPay)
    LinearLayout ll_needPay;
    @ViewInject(id = R.id.tv_needPay)
    TextView tv_needPay;
    /**
     * Visible only for pay info with needPay equal to 2 and a non-empty description.
     */
    @ViewInject(id = R.id.confirmTipTV)
    TextView confirmTipTV;

    /**
     * Reassigned by every initProvision call; the title click listener reads this field, so it
     * always expands or collapses the most recently inflated notice block.
     */
    LinearLayout ll_provision_contents;
    /**
     * Written only by initNoticToPay.
     */
    @ViewInject(id = R.id.tv_activitiesNotification)
    TextView tv_activitiesNotification;


    /**
     * Every third-party method row added by initPayWays, in display order; each row carries tags
     * data_view (its checkbox image), data_payway (its type string), cancel_tip (its notice) and
     * data_state. checkPayWay and setPayWaySelector scan this list, so a row that is absent from
     * it cannot be selected.
     */
    List<LinearLayout> ll_payWay_items = new ArrayList<LinearLayout>();

    Order order;
    /**
     * Null until payVerify receives stat 1; setUI, pay, initBalancePay, setBalancePay callers and
     * initAllPayType dereference innmallPay without a null check, so they must run after that
     * point.
     */
    PayOptions mPayOptions;//支付参数
    /**
     * Account balance as a decimal integer string, parsed with Integer.parseInt wherever it is
     * compared with paynum; it is set from the "balance" pay type's value, and "0" hides the
     * balance row.
     */
    private String balance = "0";//账户余额
    /**
     * Equals FROM_ORDERSUCCESS only when the three-argument launch passed it; otherwise it
     * defaults to 0 and the screen shows the plain online-pay status and closes with an animation.
     */
    private int from;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.order_pay_activity);
        dismissTitleBar();
        // Both branches clear the order activities; only when pay info exists and needPay is
        // non-zero does it also reopen the order detail in the success mode.
        setLeftClick(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (order.getPayInfo() == null || order.getPayInfo().getNeedPay() == 0) {
                    clearOrderActivitys();
                } else {
                    clearOrderActivitys();
                    OrderDetailActivity.launch(getActivity(), order.getOrderId(), OrderPayActivity.FROM_ORDERSUCCESS);
                }

            }
        });

        // The "from" extra is written only by launch(Context, Order, int), so the other two
        // launchers leave it at 0.
        from = getIntent().getIntExtra("from", 0);
        order = (Order) getIntent().getSerializableExtra("order");
        payParam = (HashMap<String, Object>) getIntent().getSerializableExtra("payParam");
        // Without an order the screen cannot work, so it shows a toast and finishes before any
        // task starts.
        if (order == null) {
            MyToast.makeText(this, "程序出错，请稍候重试~", MyToast.LENGTH_SHORT).show();
            finish();
        } else {
            balance = "0";
            // Starts the asynchronous load; setUI runs only from its callback, so none of the pay
            // rows exist yet when onCreate returns.
            payVerify();
            String pay_btn_str = "立即支付";
            String price = order.getTotalPrice();
            // A price without the currency sign gains one first, so a total of "128" becomes
            // "￥128" and is then joined through Util.linkString with the "   |   " separator and
            // the pay label.
            if (!TextUtils.isEmpty(price)) {
                if (!price.contains("￥")) {
                    price = "￥" + price;
                }
                pay_btn_str = Util.linkString(price, "   |   ", pay_btn_str);
            }
            tv_pay_btn.setText(pay_btn_str);
            tv_pay_btn.setOnClickListener(this);
            // Reloads the order summary from the server only when the intent order lacks pay info
            // or its countdown is -1.
            startOrderdetailTask(order);
        }
    }

    @Override
    protected String getPageName() {
        return null;
    }

    /**
     * Builds the whole pay area from the intent order and mPayOptions; it is called only after
     * payVerify gets stat 1, which it relies on.
     */
    private final void setUI() {
        // Leaving through the detail button goes through mFinish, so the caller still receives
        // RESULT_OK.
        orderdetail_btn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                mFinish();
            }
        });

        if (from == FROM_ORDERSUCCESS) {
            orderstatus_img.setImageResource(R.drawable.ordersuccess_icon);
            orderStatus_tv.setText(order.getStatusDesc());
        } else {
            orderstatus_img.setImageResource(R.drawable.orderpay_icon);
            orderStatus_tv.setText("在线支付");
        }

        // The confirmation tip is shown only when needPay is 2 and a description exists; every
        // other case hides it.
        if (order.getPayInfo() != null && (order.getPayInfo().getNeedPay() == 2)) {
            if (!TextUtils.isEmpty(order.getPayInfo().getNeedPayDesc())) {
                confirmTipTV.setVisibility(View.VISIBLE);
                confirmTipTV.setText(order.getPayInfo().getNeedPayDesc());
            } else {
                confirmTipTV.setVisibility(View.GONE);
            }
        } else {
            confirmTipTV.setVisibility(View.GONE);
        }

        fillOrderBasicView(basicinfo_view, order);


        // Tracks whether any payment method can be shown; the block after the if decides all final
        // visibility from it, overriding the earlier pay_view setting.
        boolean showOnemorePay = false;
        if (mPayOptions != null) {
            pay_view.setVisibility(View.VISIBLE);
            // innmall pay
            if (mPayOptions.innmallPay != null && Util.getListSize(mPayOptions.innmallPay.payTypes) > 0) {
                showOnemorePay = true;
                pay_innmall_view.setVisibility(View.VISIBLE);
                innmallPayClick innmallPayClick = new innmallPayClick();
                // Builds the rows and the balance row, and sets the balance field as a side effect
                // when a "balance" pay type is present.
                fillPayTypeView(pay_innmall_view, innmallPayClick, mPayOptions.innmallPay.payTypes);
                topprice_tv.setText(mPayOptions.innmallPay.pay_amount);
            } else {
                pay_innmall_view.setVisibility(View.GONE);
            }

        } else {
            pay_view.setVisibility(View.GONE);
        }


        // With no available method the pay button is hidden as well, so onClick can never reach
        // pay(String, String) in that state.
        if (showOnemorePay) {
            tv_pay_btn.setVisibility(View.VISIBLE);
            pay_view.setVisibility(View.VISIBLE);
            nonePaySupport.setVisibility(View.GONE);
        } else {
            pay_view.setVisibility(View.GONE);
            nonePaySupport.setVisibility(View.VISIBLE);
            tv_pay_btn.setVisibility(View.GONE);
        }

    }

    /**
     * Called from setUI with the intent order and again from startOrderdetailTask with a freshly
     * fetched order, overwriting the same views; a null group or order is ignored.
     */
    private void fillOrderBasicView(ViewGroup basicinfo_view, Order order) {
        if (basicinfo_view == null || order == null) {
            return;
        }
        String hotelName = order.getHotelName();
        String roomType = order.getRoomTypeName();
        String numstr = order.getRoomNum() + "间";
        String name = order.getUserRank();
        String price = order.getTotalPrice();
        // getTotalPrice must be non-null here, because contains is called on it directly, unlike
        // the empty check in onCreate.
        if (!price.contains("￥")) {
            price = Util.linkString("￥", price);
        }

        ((TextView) basicinfo_view.findViewById(R.id.hotelName_tv)).setText(hotelName);
        ((TextView) basicinfo_view.findViewById(R.id.roomType_tv)).setText(roomType);
        ((TextView) basicinfo_view.findViewById(R.id.roomTypeNum)).setText(numstr);
        ((TextView) basicinfo_view.findViewById(R.id.userrank_tv)).setText(name);
        ((TextView) basicinfo_view.findViewById(R.id.topprice_tv)).setText(price);

        // Skips the first digit run and captures the next two; for values in the yyyy-MM-dd form
        // also used by daysBetween below, group 1 is the month and group 2 the day.
        Pattern pattern = Pattern.compile("\\d+[^\\d]+(\\d+)[^\\d]+(\\d+)");
        Matcher matcher = pattern.matcher(order.getCheckIn());
        StringBuilder sb = new StringBuilder();
        if (matcher.find()) {
            String monthstr = matcher.group(1);
            // Only one leading zero is stripped, so "07" becomes "7" and the text reads month/day
            // without padding.
            if (monthstr.startsWith("0")) {
                monthstr = monthstr.substring(1);
            }
            String daystr = matcher.group(2);
            if (daystr.startsWith("0")) {
                daystr = daystr.substring(1);
            }
            sb.append(monthstr).append("/").append(daystr);
        }

        // The check-out part, and its "-" separator, is appended only when it matches, so an
        // unparsable check-out leaves just the check-in part, and an unparsable check-in leaves a
        // text that starts with "-".
        matcher = pattern.matcher(order.getCheckOut());
        if (matcher.find()) {
            sb.append("-");
            String monthstr = matcher.group(1);
            if (monthstr.startsWith("0")) {
                monthstr = monthstr.substring(1);
            }
            String daystr = matcher.group(2);
            if (daystr.startsWith("0")) {
                daystr = daystr.substring(1);
            }
            sb.append(monthstr).append("/").append(daystr);
        }

        ((TextView) basicinfo_view.findViewById(R.id.order_checkdate_tv)).setText(sb.toString());

        // Any failure while counting the nights is swallowed, leaving days_tv with whatever text
        // it had.
        try {
            TextView dayView = (TextView) basicinfo_view.findViewById(R.id.days_tv);
            String days = TimeUtil.daysBetween(order.getCheckIn(), order.getCheckOut(), "yyyy-MM-dd") + "晚";
            dayView.setText(days);
        } catch (Exception e) {

        }
    }

    /**
     * Unsupported types are skipped, and the "balance" type becomes the balance row instead of a
     * method row; initAllPayType runs last so clickability reflects the final balance and paynum.
     * The row click behaviour comes from initPayWays, not from onClickListener.
     */
    private void fillPayTypeView(ViewGroup parent_view, OnClickListener onClickListener, ArrayList<PayType> payTypes) {
        parent_view.removeAllViews();
        if (Util.getListSize(payTypes) > 0) {
            for (PayType payType : payTypes) {
                if (payType.isPayTypeSupport()) {

                    //特殊处理余额支付，余额支付特殊
                    if (!payType.type.equals("balance")) {
                        // The first row added here starts checked because the parent's child count
                        // is still 0 at that point.
                        initPayWays(parent_view, payType);

                    } else {
                        //余额支付
                        balance = payType.value;
                        // Updates the balance field before initBalancePay, because later checks in
                        // checkPayWay, pay and initAllPayType parse this field.
                        tv_balancePayTitle.setText(payType.name);
                        initBalancePay(balance);
                    }

                }
            }

            initAllPayType();
        }
    }


    /**
     * Builds one notice line in 14sp gray text with an 8dp right padding; addPoint prefixes "· ".
     */
    private TextView createTv(String text, boolean addPoint) {
        TextView tv = new TextView(getSelfContext());
        tv.setTextSize(14);
        tv.setTextColor(getResources().getColor(R.color.textgray99));
        if (addPoint) {
            tv.setText("· " + text);
        } else
            tv.setText(text);
        tv.setPadding(0, 0, ViewUtility.dip2pixel(getSelfContext(), 8), 0);
        return tv;
    }


    /**
     * Loads the pay options without a task dialog; the page-level loading state is shown instead
     * and is replaced by the success or failure state in the callback.
     */
    final void payVerify() {
        PayVerifyTask task = new PayVerifyTask(getActivity(), order);
        task.setShowDialog(false);
        task.addOnTaskFinishedListener(new OnTaskFinishedListener<PayOptions>() {

            @Override
            public void onTaskFinish(PayOptions data, InnmallTask task, Exception exception) {
                // Only stat 1 stores the options and builds the UI; another stat shows the server
                // message, and a null result shows the text derived from the exception.
                if (data != null) {
                    if (data.getStat() == 1) {
                        mPayOptions = data;
                        showLoadSuccess();
                        setUI();
                    } else {
                        showLoadFail(data.getMsg());
                    }
                } else {
                    String errorStr = ExceptionHandler.MyToastException(OrderPayActivity.this.getActivity(), exception, R.string.unknow_exception, false);
                    showLoadFail(errorStr);
                }
            }
        });
        // The loading state is shown after the task is handed to the TaskManager, so the task
        // already owns the request when the page switches to loading.
        TaskManager.getInstance().executeTask(task);
        showLoading();
    }

    /**
     * The retry action reruns the full verification, which rebuilds the UI on success.
     */
    @Override
    protected void retryCLick() {
        payVerify();
    }


    /**
     * Commits a single third-party payment with the balance portion fixed at "0", the same
     * position where pay(String, String) passes the balance amount.
     */
    private void alipay(PayType payType) {
        // 订单支付
        PayCommitTask task = new PayCommitTask(getActivity(), order, payType.type, mPayOptions.innmallPay.paynum, "", "0");
        task.setDialogCancelable(false);
        task.addOnTaskFinishedListener(new OnTaskFinishedListener<SignResult>() {
            @Override
            public void onTaskFinish(SignResult data, InnmallTask task, Exception exception) {
                if (data == null) {
                    ExceptionHandler.MyToastException(OrderPayActivity.this.getActivity(), exception, R.string.unknow_exception);
                } else if (data.getStat() == 1
                        || data.getStat() == 2) {
                    if (!TextUtils.isEmpty(data.sign) && !TextUtils.isEmpty(data.content)) {
                        String content = data.content;
                        String sign = data.sign;
                        // paySuccess runs only when the callback reports paid as true; a false
                        // result leaves the screen as it is.
                        Alipay alipay = new Alipay(getActivity(), "", new Alipay.OnPayed() {

                            @Override
                            public void onPay(boolean paid) {
                                if (paid) {
                                    paySuccess();
                                }
                            }
                        });

                        alipay.pay(content, sign);
                    } else {
                        String errorMsg = "支付签名失败，请重试~";
                        MyToast.makeText(getActivity(), errorMsg, MyToast.LENGTH_LONG).show();
                    }
                } else {
                    String errorMsg = data.getMsg();
                    if (TextUtils.isEmpty(errorMsg)) {
                        errorMsg = "支付签名失败，请重试~";
                    }
                    MyToast.makeText(getActivity(), errorMsg, MyToast.LENGTH_LONG).show();
                }
            }
        });
        TaskManager.getInstance().executeTask(task);
    }

    /**
     * Requests the payment parameters and, on stat 1, passes them to WeixinManager.pay; the result
     * of that payment is not read here, and this activity reacts to PaySuccessEvent instead.
     */
    public void weixinpay(PayType payType) {
        // 订单支付
        WeixinPayParamTask task = new WeixinPayParamTask(getActivity(), order);
        task.addOnTaskFinishedListener(new OnTaskFinishedListener<WeixinPayParam>() {
            @Override
            public void onTaskFinish(WeixinPayParam data, InnmallTask task, Exception exception) {
                if (data == null) {
                    ExceptionHandler.MyToastException(OrderPayActivity.this.getActivity(), exception, R.string.unknow_exception);
                } else if (data.getStat() == 1) {
                    WeixinManager.pay(getActivity(), data);
                } else {
                    MyToast.showLoadFailText(getActivity(), data.getMsg());
                }
            }
        });
        TaskManager.getInstance().executeTask(task);
    }

    // ==========================the end inn
    // pay==================================================================

    public void onEventMainThread(PaySuccessEvent paysucc) {
        // EventBus delivers this on the main thread, so paySuccess can touch views directly; the
        // OrderListUpdateEvent posted afterwards lets order lists refresh.
        paySuccess();

        EventBus.getDefault().post(new OrderListUpdateEvent());
    }

    /**
     * Dispatches on the PayType stored in the clicked view's tag: "alipay" and "wxpay" only, any
     * other type does nothing.
     */
    class innmallPayClick implements OnClickListener {

        @Override
        public void onClick(View v) {
            PayType paytype = (PayType) v.getTag();
            String payMethod = paytype.type;
            if (TextUtils.equals(payMethod, "alipay")) {
                alipay(paytype);
            } else if (TextUtils.equals(payMethod, "wxpay")) {
                weixinpay(paytype);
            }
        }
    }

    /**
     * Sends the PayType tag's type into the web-order flow of pay(String).
     */
    class hotelwebpayClick implements OnClickListener {

        @Override
        public void onClick(View v) {
            PayType paytype = (PayType) v.getTag();
            pay(paytype.type);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.pay_btn:
                // The second argument is passed as an empty string; checkPayWay decides the method
                // from the row tags at click time.
                pay(checkPayWay(), "");
                break;
            case R.id.ll_balancePay:
                // The balance row registers this activity as its listener in initBalancePay, which
                // is how its clicks arrive here.
                updateBalancePayState(view);
                break;

        }
    }

    /**
     * Set by pay(String) once an external or web payment has been opened, so the next onResume
     * asks whether the payment was completed.
     */
    boolean gotoPay;

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is cleared after the dialog is shown, so each launched payment asks at most
        // once.
        if (gotoPay) {
            final CustomAlertDialog dialog = new CustomAlertDialog(this);
            dialog.setMessage("您是否完成支付？");
            dialog.setPositiveButton("是的，我已支付", new MDialogClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // Confirming payment closes the screen through mFinish, reporting RESULT_OK.
                    mFinish();
                }
            });
            dialog.setNegativeButton("还没有支付", new MDialogClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            dialog.show();
            gotoPay = false;
        }
    }

    /**
     * Maps the pay type to a server action: "alipay" uses paywithqrcode, "alipay_wap" and
     * "alipay_www" use paywithhtml, and any other type returns without a request.
     */
    private void pay(final String payType) {
        gotoPay = false;
        String action;
        if (TextUtils.equals("alipay", payType)) {
            action = "paywithqrcode";
        } else if (TextUtils.equals("alipay_wap", payType) || TextUtils.equals("alipay_www", payType)) {
            action = "paywithhtml";
        } else {
            return;
        }

        // The request type is derived from the "rule" entry of the order's web info, and all of
        // that web info is sent as parameters, extended by the pay option params when present.
        HttpTask task = HttpTask.createInstance(getSelfContext(), action, TypeUtils.hotelGroupTotype(Util.getStrInMap(
                order.getWebOrderInfo(), "rule")));
        task.putAllParameter(order.getWebOrderInfo());
        if (mPayOptions != null && Util.getListSize(mPayOptions.params) > 0) {
            task.putAllParameter(Util.list2map(mPayOptions.params));
        }
        task.setOnFinishedListener(new HttpTask.OnFinishedListener() {

            @Override
            public void onFininshed(Map<String, Object> resultData, InnmallTask task, int resultCode, String resultMsg) {
                if (resultCode == HttpTask.RESULT_OK) {
                    String pay_url = Util.getStrInMap(resultData, "pay_url");
                    // gotoPay is set whenever pay_url is non-empty, including when the wallet app
                    // could not be opened and the toast below was shown.
                    if (!TextUtils.isEmpty(pay_url)) {
                        if (TextUtils.equals("alipay", payType)) {
                            try {
                                Intent intent = new Intent();
                                intent.setAction("android.intent.action.VIEW");
                                // An http pay_url is wrapped in the wallet's own URI scheme; other
                                // values are passed to the wallet package as they are.
                                if (pay_url.startsWith("http")) {
                                    pay_url = "alipayqr://platformapi/startapp?said=10000007&clientversion=3.7.0.0718&?_s=web-other&qrcode="
                                            + pay_url;
                                    intent.setPackage("com.eg.android.AlipayGphone");
                                } else {
                                    intent.setPackage("com.eg.android.AlipayGphone");
                                }
                                intent.setData(Uri.parse(pay_url));
                                startActivity(intent);
                            } catch (ActivityNotFoundException e) {
                                MyToast.showLoadFailText(getSelfContext(), "还没有安装支付宝钱包，你还可以选择其他支付方式~");
                            }
                        } else if (TextUtils.equals("alipay_wap", payType) || TextUtils.equals("alipay_www", payType)) {
                            // The pay_url is URL-encoded before being appended as a query value,
                            // so its own separators stay inside the content parameter.
                            WebViewActivity.launch(getSelfContext(),
                                    "http://h.hotelpay.example/web/member/test/test.toHtml?toAliPay&content="
                                            + URLEncoder.encode(pay_url));
                        }
                        gotoPay = true;
                    } else {
                        // The missing-URL reason is shown only in debug builds; release builds
                        // pass an empty message.
                        MyToast.showLoadFailText(getSelfContext(), Constants.DEBUG ? "缺少pay_url" : "");
                    }
                } else {
                    MyToast.showLoadFailText(getSelfContext(), resultMsg);
                }

            }
        });
        TaskManager.getInstance().executeTask(task);
    }

    // 刷新订单状态并关闭订单支付页面
    public void paySuccess() {
        //主动查询商家的订单信息
        if (order.getBookingType() == 0 && from == FROM_ORDERSUCCESS) {
            // Only for booking type 0 opened in the order-success mode does a successful payment
            // first query the order from the server; every other case closes at once through the
            // else branch.
            HttpTask detailTask = HttpTask.createInstance(getSelfContext(), "query_order",
                    TypeUtils.hotelGroupTotype(HotelUtil.getGroupId(order.getHid())));
            detailTask.setDialogCancelable(false);
            detailTask.putAllParameter(order.getWebOrderInfo());
            detailTask.setmOnLoadingListener(new HttpTask.OnLoadingListener() {

                @Override
                public void onLoading(Map<String, Object> resultDatas, HttpTask task, int resultCode, String resultMsg) {
                    // A null result skips the updates but still uploads the order and refreshes
                    // its detail form below.
                    if (resultDatas != null) {
                        if (resultCode == HttpTask.RESULT_OK) {
                            if (resultDatas.containsKey("order_status_desc")) {
                                order.setStatusDesc(resultDatas.get("order_status_desc").toString());
                            }
                            if (resultDatas.containsKey("order_status")) {
                                // The order_status value is parsed as a short, so a non-numeric
                                // status would throw here.
                                order.setStatus(Short.parseShort(resultDatas.get("order_status").toString()));
                            }
                            // All returned fields are merged into the web order info before the
                            // pay countdown is recomputed from the updated order.
                            order.getWebOrderInfo().putAll(resultDatas);
                            OrderUtil.handlPayCountDown(order);
                        }
                    }
                    UploadOrderTask.upload(order);
                    OrderUIItemCreator.setOrderDetailUIForm(order);
                }
            });
            detailTask.setOnFinishedListener(new HttpTask.OnFinishedListener() {

                @Override
                public void onFininshed(Map<String, Object> resultData, InnmallTask task, int resultCode, String resultMsg) {
                    // The screen closes once the query finishes, whatever its result code.
                    mFinish();
                }
            });
            TaskManager.getInstance().executeTask(detailTask);
        } else {
            mFinish();
        }
    }


    /**
     * 携带RESULT_OK结束支付页面
     */
    @Override
    protected void mFinish() {
        // RESULT_OK is set before finishing so an activity that launched this one for a result
        // sees the payment as done.
        setResult(Activity.RESULT_OK);
        super.mFinish();
        // In the order-success mode the order activity stack is cleared and the order detail is
        // opened; otherwise the screen closes with its finish animation.
        if (from == FROM_ORDERSUCCESS) {
            clearOrderActivitys();
            OrderDetailActivity.launch(this, order.getOrderId(), FROM_ORDERSUCCESS);
        } else {
            ActivityAnimate.finishActivity(this);
        }
    }


    /**
     * Starts the screen for a result with the given request code; "from" is not set, so it stays 0
     * and mFinish only animates the close.
     */
    public static final void launch(Activity activity, Order order, HashMap<String, Object> payParam, int requestCode) {
        Intent intent = new Intent(activity, OrderPayActivity.class);
        intent.putExtra("order", order);
        intent.putExtra("payParam", payParam);
        activity.startActivityForResult(intent, requestCode);
        ActivityAnimate.showActivity(activity);
    }

    /**
     * Starts without a result or mode, so "from" stays 0.
     */
    public static void launch(Context context, Order order) {
        Intent intent = new Intent(context, OrderPayActivity.class);
        intent.putExtra("order", order);
        context.startActivity(intent);
        ActivityAnimate.showActivity(context);
    }

    /**
     * The only launcher that sets "from"; FROM_ORDERSUCCESS switches the status display and makes
     * mFinish reopen the order detail.
     */
    public static void launch(Context context, Order order, int from) {
        Intent intent = new Intent(context, OrderPayActivity.class);
        intent.putExtra("order", order);
        intent.putExtra("from", from);
        context.startActivity(intent);
        ActivityAnimate.showActivity(context);
    }

    /**
     * Holds the map passed by the request-code launcher; the other two launchers leave it null.
     */
    HashMap<String, Object> payParam;

    /**
     * 订单支付返回标记
     */
    public static final int FROM_ORDERSUCCESS = 1;


    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

    }

    /**
     * Inflates one method row, records it in ll_payWay_items and adds it to the parent; the row's
     * tags carry everything the click, selection and pay logic read later.
     */
    public void initPayWays(ViewGroup parent_view, PayType payType) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.item_payway, null);
        LinearLayout ll_payWay_item = (LinearLayout) view.findViewById(R.id.ll_payWay_item);
        RemoteImageView iv_payWay = (RemoteImageView) view.findViewById(R.id.iv_payWayIcon);
        TextView tv_payWay = (TextView) view.findViewById(R.id.tv_payWayName);
        TextView tv_payWayTips = (TextView) view.findViewById(R.id.tv_payWayTips);
        RemoteImageView iv_checkBox = (RemoteImageView) view.findViewById(R.id.iv_payWayCheckbox);

        ll_payWay_item.setTag(R.id.data_view, iv_checkBox);
        ll_payWay_item.setTag(R.id.data_payway, payType.type);
        ll_payWay_item.setTag(R.id.cancel_tip, payType.cancel_notice);

        ll_payWay_items.add(ll_payWay_item);//用于将多个checkbox关联起来

        tv_payWay.setText(payType.name);
        // 初始化
        if (parent_view.getChildCount() == 0) {
            iv_checkBox.setImageDrawable(ThemeUtility.getDrawable(getSelfContext(), "inn_item_selcet_on", R.drawable.inn_item_select_on));
            ll_payWay_item.setTag(R.id.data_state, "checked");
            //根据初始状态创建取消tips
            initProvision(payType.cancel_notice);

        } else {
            iv_checkBox.setImageDrawable(ThemeUtility.getDrawable(getSelfContext(), "inn_item_selcet_off", R.drawable.inn_item_select_off));
            ll_payWay_item.setTag(R.id.data_state, "unChecked");
        }


        // A click first toggles the row, then setPayWaySelector forces it checked and every other
        // row unchecked. Trace: clicking an already checked row sets it to "unChecked", and
        // setPayWaySelector immediately sets it back to "checked", so a click always leaves the
        // clicked row selected. Only the unchecked-to-checked step rebuilds the cancel notice.
        ll_payWay_item.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                String flag = (String) view.getTag(R.id.data_state);
                LinearLayout linearLayout = (LinearLayout) view;
                ImageView imageView = (ImageView) linearLayout.getTag(R.id.data_view);

                if (flag.equals("unChecked")) {
                    imageView.setImageDrawable(ThemeUtility.getDrawable(getSelfContext(), "inn_item_selcet_on", R.drawable.inn_item_select_on));
                    view.setTag(R.id.data_state, "checked");

                    //根据选中状态重新创建取消提示
                    initProvision((String) view.getTag(R.id.cancel_tip));

                } else if (flag.equals("checked")) {
                    imageView.setImageDrawable(ThemeUtility.getDrawable(getSelfContext(), "inn_item_selcet_off", R.drawable.inn_item_select_off));
                    view.setTag(R.id.data_state, "unChecked");
                }

                setPayWaySelector(linearLayout);

            }
        });
        // Only "alipay", "wxpay" and "unionpay" get a bundled icon; other types keep the layout's
        // default image.
        if (payType.type.equals("alipay")) {
            iv_payWay.setImageResource(R.drawable.orderpay_ali);

        } else if (payType.type.equals("wxpay")) {
            iv_payWay.setImageResource(R.drawable.orderpay_wx);
        } else if (payType.type.equals("unionpay")) {
            iv_payWay.setImageResource(R.drawable.orderpay_union);

        }
        // 显示支付方式的提示文字

        if (!TextUtils.isEmpty(payType.count)) {
            tv_payWayTips.setVisibility(View.VISIBLE);
            tv_payWayTips.setText(payType.count);

        } else
            tv_payWayTips.setVisibility(View.GONE);

        // Rows after the first are preceded by a 1dp separator indented 15dp on the left, so there
        // is no line above the first row.
        if (parent_view.getChildCount() > 0) {
            View sepline = new View(getActivity());
            sepline.setBackgroundColor(getResources().getColor(R.color.borderline_ee));
            LayoutParams param = new LayoutParams(LayoutParams.MATCH_PARENT,
                    ViewUtility.dip2pixel(getActivity(), 1));
            param.leftMargin = ViewUtility.dip2pixel(getActivity(), 15);
            parent_view.addView(sepline, param);
        }
        parent_view.addView(view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

    }

    /**
     * Replaces the notice block with the given tips, or hides the container when they are empty.
     * Tips are split on "###", one line each, so "A###B" yields two lines.
     */
    public void initProvision(String tips) {

        RemoteImageView iv_arrow;
        View sepline;
        LinearLayout ll_provision_title;
        if (!TextUtils.isEmpty(tips)) {

            cancel_tip.removeAllViews();
            cancel_tip_container.setVisibility(View.VISIBLE);
            String[] pay_notice_array = tips.split("###");
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.item_pay_provision, null);
            ll_provision_title = (LinearLayout) view.findViewById(R.id.ll_provision);
            iv_arrow = (RemoteImageView) view.findViewById(R.id.iv_switch);
            sepline = view.findViewById(R.id.borderline);
            ll_provision_contents = (LinearLayout) view.findViewById(R.id.ll_provision_contents);
            // The block starts collapsed with the down arrow and an "off" tag; the title click
            // reads that tag from the arrow to decide whether to expand or collapse.
            ll_provision_contents.setVisibility(View.GONE);
            sepline.setVisibility(View.GONE);

            iv_arrow.setImageResource(R.drawable.orderpay_down);
            iv_arrow.setTag("off");
            ll_provision_title.setTag(iv_arrow);
            ll_provision_title.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    LinearLayout layout = (LinearLayout) view;
                    RemoteImageView imageView = (RemoteImageView) view.getTag();
                    String flag = (String) imageView.getTag();
                    // "on" collapses the lines and the separator; "off" expands both, and the
                    // arrow image and tag switch accordingly.
                    if (flag.equals("on")) {
                        imageView.setImageResource(R.drawable.orderpay_down);
                        imageView.setTag("off");
                        ll_provision_contents.setVisibility(View.GONE);
                        sepline.setVisibility(View.GONE);
                    } else if (flag.equals("off")) {
                        imageView.setImageResource(R.drawable.orderpay_up);
                        imageView.setTag("on");
                        ll_provision_contents.setVisibility(View.VISIBLE);
                        sepline.setVisibility(View.VISIBLE);

                    }

                }
            });


            for (String aPay_notice_array : pay_notice_array) {
                ll_provision_contents.addView(createTv(aPay_notice_array, false));
            }
            cancel_tip.addView(view);

        } else {
            cancel_tip_container.setVisibility(View.GONE);

        }

    }

    // 判断支付方式

    public String checkPayWay() {
        // Returns the type of the first checked method row; failing that, a checked balance that
        // covers paynum returns "alipay", which pay turns into "balance". With a balance of 100
        // and paynum 80 the result is "alipay"; with nothing selected it is "", which pay answers
        // with a prompt to choose a method.
        String result = "";
        if (Util.getListSize(ll_payWay_items) > 0) {
            for (int i = 0; i < ll_payWay_items.size(); i++) {
                if ("checked".equals(ll_payWay_items.get(i).getTag(R.id.data_state)) && ll_payWay_items.get(i).getTag(R.id.data_payway) != null) {
                    return (String) ll_payWay_items.get(i).getTag(R.id.data_payway);
                }
            }
        }
        if ("checked".equals(ll_balancePay.getTag(R.id.data_state))) {
            if (mPayOptions != null && Integer.parseInt(balance) - Integer.parseInt(mPayOptions.innmallPay.paynum) >= 0) {
                return result = "alipay";
            }
        }

        return result;
    }

    /**
     * Dispatches on the chosen method; num is not read. For "alipay" the balance row decides how
     * much balance goes into the commit, and it may switch the flag to "balance".
     */
    public void pay(String flag, String num) {
        if (flag.equals("alipay")) {


            int totalPay = Integer.parseInt(mPayOptions.innmallPay.paynum);
            int balanceCount = Integer.parseInt(balance);
            boolean balanceEnough;
            String restPay;
            // Both values must be decimal integer strings. With paynum 300 and balance 120 the
            // balance is not enough; with balance 500 it is.
            if (balanceCount - totalPay >= 0 )
                balanceEnough = true;
            else
                balanceEnough = false;


            String currentBalancePay = "0";
            // A checked balance that covers the total sends flag "balance" with the whole balance
            // as the balance part, for example 500 against paynum 300.
            if (ll_balancePay.getVisibility() == View.VISIBLE && ll_balancePay.getTag(R.id.data_state).equals("checked") && balanceEnough) {
                 restPay = mPayOptions.innmallPay.paynum;
                currentBalancePay = balance;
                flag = "balance";
            } else if (ll_balancePay.getVisibility() == View.VISIBLE && ll_balancePay.getTag(R.id.data_state).equals("checked") && !balanceEnough) {
                //组合支付
                 restPay = String.valueOf(totalPay - balanceCount);
                currentBalancePay = balance;
                flag = "alipay";//第三方支付的类型
            } else if (ll_balancePay.getVisibility() == View.VISIBLE && ll_balancePay.getTag(R.id.data_state).equals("unChecked")
                    ) {
                //未选择余额支付
                 restPay = mPayOptions.innmallPay.paynum;
                 currentBalancePay = "0";
                 flag = "alipay";
            }

            // When the balance row is hidden, none of the branches runs, so the flag stays
            // "alipay" and the balance part stays "0". The full paynum is always sent as the
            // amount.
            PayCommitTask task = new PayCommitTask(getActivity(), order, flag, mPayOptions.innmallPay.paynum, "", currentBalancePay);
            task.setDialogCancelable(false);
            task.addOnTaskFinishedListener(new OnTaskFinishedListener<SignResult>() {
                @Override
                public void onTaskFinish(SignResult data, InnmallTask task, Exception exception) {

                    if (data == null) {
                        ExceptionHandler.MyToastException(OrderPayActivity.this.getActivity(), exception, R.string.unknow_exception);
                    } else if (data.getStat() == 1
                            || data.getStat() == 2) {
                        if (!TextUtils.isEmpty(data.sign) && !TextUtils.isEmpty(data.content)) {
                            String content = data.content;
                            String sign = data.sign;
                            Alipay alipay = new Alipay(getActivity(), "", new Alipay.OnPayed() {

                                @Override
                                public void onPay(boolean paid) {
                                    if (paid) {
                                        paySuccess();
                                    }
                                }
                            });

                            alipay.pay(content, sign);
                        } else if ("success".equals(data.getMsg()) && data.getStat() == 1 && TextUtils.isEmpty(data.sign)) {

                            mFinish();


                        } else {
                            String errorMsg = "支付签名失败，请重试~";
                            MyToast.makeText(getActivity(), errorMsg, MyToast.LENGTH_LONG).show();
                        }
                    } else {
                        String errorMsg = data.getMsg();
                        if (TextUtils.isEmpty(errorMsg)) {
                            errorMsg = "支付签名失败，请重试~";
                        }
                        MyToast.makeText(getActivity(), errorMsg, MyToast.LENGTH_LONG).show();
                    }
                }
            });
            TaskManager.getInstance().executeTask(task);
        } else if (flag.equals("wxpay")) {
            // 订单支付
            WeixinPayParamTask task = new WeixinPayParamTask(getActivity(), order);
            task.addOnTaskFinishedListener(new OnTaskFinishedListener<WeixinPayParam>() {
                @Override
                public void onTaskFinish(WeixinPayParam data, InnmallTask task, Exception exception) {
                    if (data == null) {
                        ExceptionHandler.MyToastException(OrderPayActivity.this.getActivity(), exception, R.string.unknow_exception);
                    } else if (data.getStat() == 1) {
                        WeixinManager.pay(getActivity(), data);
                    } else {
                        MyToast.showLoadFailText(getActivity(), data.getMsg());
                    }
                }
            });
            TaskManager.getInstance().executeTask(task);
        } else if (flag.equals("unionpay")) {
            //            跳到绑定银行卡页
            Intent intent = new Intent(getActivity(), BindBankCardActivity.class);
            intent.putExtra("totalPay", mPayOptions.innmallPay.paynum);
            startActivityForResult(intent, BindBankCardActivity.WAP_PAY_REQUEST_CODE);
        } else if (flag.equals("")) {
            Toast.makeText(getActivity(), "请先选择支付方式", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Compares by reference, so exactly the passed row ends checked and all others unchecked.
     */
    public void setPayWaySelector(LinearLayout linearLayout) {
        for (int i = 0; i < ll_payWay_items.size(); i++) {
            if (linearLayout != ll_payWay_items.get(i)) {
                ImageView imageView = (ImageView) ll_payWay_items.get(i).getTag(R.id.data_view);
                imageView.setImageDrawable(ThemeUtility.getDrawable(getSelfContext(), "inn_item_selcet_off", R.drawable.inn_item_select_off));
                ll_payWay_items.get(i).setTag(R.id.data_state, "unChecked");

            } else {
                ImageView imageView = (ImageView) ll_payWay_items.get(i).getTag(R.id.data_view);
                imageView.setImageDrawable(ThemeUtility.getDrawable(getSelfContext(), "inn_item_selcet_on", R.drawable.inn_item_select_on));

                ll_payWay_items.get(i).setTag(R.id.data_state, "checked");
            }
        }
    }


    /**
     * A balance of "0" hides the balance and need-pay rows and marks them unchecked; any other
     * value shows them, checked by default, and computes the amount due. The click listener is
     * attached in both cases, and the else branch requires mPayOptions.
     */
    public void initBalancePay(String balancePayCount) {
        if (balancePayCount.equals("0")) {
            ll_balancePay.setVisibility(View.GONE);
            ll_needPay.setVisibility(View.GONE);
            ll_balancePay.setTag(R.id.data_state, "unChecked");
            ll_balancePay.setTag(R.id.data_view, iv_balancePay);
        } else {

            ll_balancePay.setVisibility(View.VISIBLE);
            ll_needPay.setVisibility(View.VISIBLE);
            ll_balancePay.setTag(R.id.data_view, iv_balancePay);
            ll_balancePay.setTag(R.id.data_state, "checked");
            iv_balancePay.setImageDrawable(ThemeUtility.getDrawable(getSelfContext(), "inn_item_selcet_on", R.drawable.inn_item_select_on));
            setBalancePay(balancePayCount, mPayOptions.innmallPay.paynum, "checked");


        }
        ll_balancePay.setOnClickListener(this);
    }

    /**
     * Toggles the balance selection and recomputes the amount due; re-checking the balance also
     * runs initAllPayType, which clears and locks the method rows when the balance covers the
     * total.
     */
    public void updateBalancePayState(View view) {
        String state = (String) view.getTag(R.id.data_state);
        if (state.equals("checked")) {
            ll_balancePay.setTag(R.id.data_state, "unChecked");
            //将背景图片换成没点击的状态
            iv_balancePay.setImageDrawable(ThemeUtility.getDrawable(getSelfContext(), "inn_item_selcet_off", R.drawable.inn_item_select_off));
            setBalancePay(balance, mPayOptions.innmallPay.paynum, "unChecked");
            // Unchecking the balance re-enables the third-party rows and checks the first one when
            // none is selected, so a method stays selected.
            allPayTypeCanClick();
            if (TextUtils.isEmpty(checkPayWay())) {
                checkTheFirstPayType();
            }
        } else if (state.equals("unChecked")) {
            ll_balancePay.setTag(R.id.data_state, "checked");
            iv_balancePay.setImageDrawable(ThemeUtility.getDrawable(getSelfContext(), "inn_item_selcet_on", R.drawable.inn_item_select_on));
            setBalancePay(balance, mPayOptions.innmallPay.paynum, "checked");
            initAllPayType();
        }


    }

    /**
     * Computes the amount due as max(0, total - balance) when checked, or the full total when
     * unchecked: total 300 with balance 120 gives 180, and with balance 500 gives 0.
     */
    public void setBalancePay(String balancePay, String totalPay, String state) {
        String needPay = "";
        if (state.equals("checked")) {
            needPay = String.valueOf(Math.max(0, Integer.parseInt(totalPay) - Integer.parseInt(balancePay)));
        } else {
            needPay = totalPay;
        }
        String result = "(可用" + getString(R.string.item_unit) + balancePay + ")";
        SpannableString spannableString = new SpannableString(result);
        // The color runs from index 3, just after the three characters "(可用", to before the
        // closing parenthesis, so only the unit and the amount are highlighted.
        spannableString.setSpan(new ForegroundColorSpan(getActivity().getResources().getColor(R.color.yellowtext)), 3, result.length() - 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        tv_balancePay.setText(spannableString);
        tv_needPay.setText(getString(R.string.item_unit) + needPay);
        // When the balance covers the total, every method row is unchecked whatever the state
        // argument is; updateBalancePayState then rechecks the first row when it is unchecking the
        // balance.
        if (Integer.parseInt(balancePay) - Integer.parseInt(totalPay) >= 0) {

            for (int i = 0; i < ll_payWay_items.size(); i++) {
                ImageView imageView = (ImageView) ll_payWay_items.get(i).getTag(R.id.data_view);
                imageView.setImageDrawable(ThemeUtility.getDrawable(getSelfContext(), "inn_item_selcet_off", R.drawable.inn_item_select_off));
                ll_payWay_items.get(i).setTag(R.id.data_state, "unChecked");

            }
        }
    }

    /**
     * A positive flag shows the deadline message with flag + 3 substituted for {M}, so 12 shows
     * 15; zero or less makes the view invisible while it keeps its space.
     */
    public void initNoticToPay(int flag) {
        String content = "请在{M}分钟内完成支付，逾期未支付，系统将取消该订单";
        if (flag > 0) {
            content = content.replace("{M}", String.valueOf(flag + 3));
            tv_activitiesNotification.setText(content);
            tv_activitiesNotification.setVisibility(View.VISIBLE);
        } else {
            content.replace("{M}", String.valueOf(flag));
            tv_activitiesNotification.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * When the balance covers paynum, every method row is unchecked and made unclickable;
     * otherwise all rows become clickable again. The balance row's own state is not consulted
     * here.
     */
    public void initAllPayType() {
        if (mPayOptions.innmallPay.paynum != null && Integer.parseInt(balance) - Integer.parseInt(mPayOptions.innmallPay.paynum) >= 0) {

            for (int i = 0; i < ll_payWay_items.size(); i++) {
                ImageView imageView = (ImageView) ll_payWay_items.get(i).getTag(R.id.data_view);
                imageView.setImageDrawable(ThemeUtility.getDrawable(getSelfContext(), "inn_item_selcet_off", R.drawable.inn_item_select_off));
                ll_payWay_items.get(i).setTag(R.id.data_state, "unChecked");
                ll_payWay_items.get(i).setClickable(false);

            }
        } else {
            for (int i = 0; i < ll_payWay_items.size(); i++) {
                ll_payWay_items.get(i).setClickable(true);


            }
        }
    }

    /**
     * Re-enables every method row without changing which one is checked.
     */
    public void allPayTypeCanClick() {
        for (int i = 0; i < ll_payWay_items.size(); i++) {
            ll_payWay_items.get(i).setClickable(true);


        }
    }

    /**
     * Marks only the first row checked, finding its checkbox by id rather than through the
     * data_view tag; the cancel notice is not rebuilt here.
     */
    public void checkTheFirstPayType() {
        if (ll_payWay_items.size() > 0) {
            ImageView iv_checkBox = (ImageView) ll_payWay_items.get(0).findViewById(R.id.iv_payWayCheckbox);
            iv_checkBox.setImageDrawable(ThemeUtility.getDrawable(getSelfContext(), "inn_item_selcet_on", R.drawable.inn_item_select_on));
            ll_payWay_items.get(0).setTag(R.id.data_state, "checked");
        }

    }

    /**
     * Fetches the order detail only when pay info is missing or the countdown is -1, with a
     * blocking dialog.
     */
    private void startOrderdetailTask(final Order order) {
        if (order.getPayInfo() == null || order.getPayInfo().getPayCountDown() == -1) {//没有支付信息或剩余时间为-1时，从订单详情中获得


            OrderDetailTask task = new OrderDetailTask(this, "正在获取数据", order.getOrderId(), 0);
            task.addOnTaskFinishedListener(new OnTaskFinishedListener<Order>() {

                @Override
                public void onTaskFinish(Order data, InnmallTask task, Exception exception) {
                    // Only the summary views are refreshed from the fetched order; the order field
                    // and the pay rows still use the intent order.
                    if (data != null && data.getStat() == 1) {
                        task.setShowDialog(false);
                        OrderPayActivity.this.fillOrderBasicView(basicinfo_view, data);
                    }
                }
            });
            task.setShowDialog(true);
            TaskManager.getInstance().executeTask(task);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == BindBankCardActivity.WAP_PAY_REQUEST_CODE && resultCode == BindBankCardActivity.WAP_PAY_RESULT_CODE) {
            // The returned card number comes from the data intent, which must be non-null when
            // this result code is returned.
            String cardNum = data.getStringExtra("bankCardNum");
            int totalPay = Integer.parseInt(mPayOptions.innmallPay.paynum);
            // The total is sent in cents, so paynum 300 becomes "30000"; paynum must parse as an
            // integer.
            String wapTotalPay = String.valueOf(totalPay * 100);//单位是分

            // The order id is passed for two parameters of the task.
            GetWapPayHtmlTask task = new GetWapPayHtmlTask(getActivity(), wapTotalPay, order.getOrderId(), order.getOrderId(), cardNum);
            task.setShowDialog(true);
            task.addOnTaskFinishedListener(new OnTaskFinishedListener<WapPayHtmlResult>() {
                @Override
                public void onTaskFinish(WapPayHtmlResult data, InnmallTask task, Exception exception) {
                    task.setShowDialog(false);
                    if (data == null) {
                        ExceptionHandler.MyToastException(OrderPayActivity.this.getActivity(), exception, R.string.unknow_exception);
                    } else if (data.getStat() == 1) {
                        // An empty HTML result does nothing; non-empty HTML opens in
                        // WebViewActivity for a result keyed by the order id.
                        if (!TextUtils.isEmpty(data.getHtml())) {
                            WebViewActivity.launchForResult(getActivity(), data.getHtml(), "", null, order.getOrderId());

                        }
                    } else {
                        MyToast.showLoadFailText(getActivity(), data.getMsg());
                    }
                }
            });
            TaskManager.getInstance().executeTask(task);
        } else if (requestCode == 2001 && resultCode == 2002) {
            // The dialog cannot be cancelled, so the user must answer; the positive button
            // ("还没有支付") only dismisses it, and the negative button ("我已支付") closes the screen
            // through mFinish.
            final CustomAlertDialog dialog = new CustomAlertDialog(getActivity());
            dialog.setMessage("您是否完成支付");
            dialog.setPositiveButton("还没有支付", new CustomAlertDialog.MDialogClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialog.dismiss();
                }
            });
            dialog.setNegativeButton("我已支付", new CustomAlertDialog.MDialogClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialog.dismiss();
                    mFinish();
                }
            });
            dialog.setCancelable(false);
            dialog.show();
        }

    }
}
