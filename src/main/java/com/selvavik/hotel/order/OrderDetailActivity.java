/*
 * Shows one hotel order and lets the user refresh, pay, cancel, delete, comment on, share or
 * rebook it. The order comes either serialized in the launching intent or as an id that
 * OrderDetailTask fetches; OrderDetailTaskCompleted replaces the shared `order` field and
 * setOrderView rebuilds every section from it. Orders with booking type 0 are first synced through
 * a configurable HttpTask ("query_order"), and a successful sync then starts the server detail
 * fetch. A Handler loop redraws the payment countdown once per second until the deadline passes,
 * then requests a refresh. mFinish hands status changes and deletion back to the caller in a way
 * that depends on the entry mode.
 */
package com.selvavik.hotel.order;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AlphaAnimation;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.selvavik.hotel.data.Constants;
import com.selvavik.hotel.event.CommentCommitEvent;
import com.selvavik.hotel.event.OrderCancelEvent;
import com.selvavik.hotel.event.OrderListUpdateEvent;
import com.selvavik.hotel.http.exception.ExceptionHandler;
import com.selvavik.hotel.log.MA;
import com.selvavik.hotel.model.BaseModel;
import com.selvavik.hotel.model.Hotel;
import com.selvavik.hotel.model.Order;
import com.selvavik.hotel.model.OrderComment;
import com.selvavik.hotel.model.OrderFormItem;
import com.selvavik.hotel.model.OrderFormItem.OrderFormItemGroup;
import com.selvavik.hotel.model.Share;
import com.selvavik.hotel.model.UploadOrderResult;
import com.selvavik.hotel.task.BaseTask;
import com.selvavik.hotel.task.InnmallTask;
import com.selvavik.hotel.task.InnmallTask.OnTaskFinishedListener;
import com.selvavik.hotel.task.TaskManager;
import com.selvavik.hotel.utility.ActivityAnimate;
import com.selvavik.hotel.utility.Debug;
import com.selvavik.hotel.utility.HotelUtil;
import com.selvavik.hotel.utility.ShareHelper;
import com.selvavik.hotel.utility.TimeUtil;
import com.selvavik.hotel.utility.Util;
import com.selvavik.hotel.utility.ViewUtility;
import com.selvavik.hotel.utility.inject.ViewInject;
import com.selvavik.hotel.view.HotelDetailActivity;
import com.selvavik.hotel.view.HotelRouteActivity;
import com.selvavik.hotel.view.InnmallApp;
import com.selvavik.hotel.view.R;
import com.selvavik.hotel.view.SplashActivity;
import com.selvavik.hotel.view.WebViewActivity;
import com.selvavik.hotel.view.comment.CommentActivity;
import com.selvavik.hotel.webhacker.HttpTask;
import com.selvavik.hotel.webhacker.HttpTask.OnFinishedListener;
import com.selvavik.hotel.webhacker.HttpTask.OnLoadingListener;
import com.selvavik.hotel.webhacker.HttpTaskConfigManager;
import com.selvavik.hotel.webhacker.TypeUtils;
import com.selvavik.hotel.webhacker.WebSession;
import com.selvavik.hotel.webhacker.database.OrderDBHelper;
import com.selvavik.hotel.widget.CustomAlertDialog;
import com.selvavik.hotel.widget.CustomProgressDialog;
import com.selvavik.hotel.widget.HuoliInputItem;
import com.selvavik.hotel.widget.InnTextView;
import com.selvavik.hotel.widget.MyToast;
import com.selvavik.hotel.widget.NetBaseContainer;
import com.selvavik.hotel.widget.PullToRefresh.PullToRefreshBase;
import com.selvavik.hotel.widget.PullToRefresh.PullToRefreshBase.OnRefreshListener;
import com.selvavik.hotel.widget.PullToRefresh.PullToRefreshScrollView;
import com.selvavik.hotel.widget.RemoteImageView;
import com.selvavik.hotel.widget.TitleBar;

import de.greenrobot.event.EventBus;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Activity for a single order; it is also the click listener for the address, phone and comment
 * rows, which setOrderView registers with `this`. Every screen section is rebuilt from the `order`
 * field, so any code that replaces or mutates `order` must call setOrderView (or update the
 * affected views itself) to keep the screen consistent.
 */
public class OrderDetailActivity extends OrderBaseActivity implements
        OnClickListener {
    /**
     * Request code that payOrder passes to OrderPayActivity; onActivityResult refreshes the order
     * and sets orderStatusChange when that screen returns RESULT_OK.
     */
    public static final int ACTIVITY_PAY_CODE = 1;
    /**
     * Handled in onActivityResult with the same refresh as a payment return, except that
     * orderStatusChange is not set.
     */
    public static final int ACTIVITY_TUJIA_CODE = 2;
    /**
     * 订单列表进来的
     */
    public static final int ORDER_LIST = 0;
    /**
     * 预订流程进来的
     */
    public static final int ORDER_SUCCESS = 1;
    /**
     * 订单推送进来的
     */
    public static final int ORDER_PUSH = 2;


    /**
     * 订单状态页面
     */
    // 内容主容器
    @ViewInject(id = R.id.content)
    View content;
    /**
     * Pull-to-refresh wrapper around the whole detail page; setOrderView installs its refresh
     * listener, and each finish handler calls onRefreshComplete to end the refreshing state.
     */
    @ViewInject(id = R.id.orderdetail_content_view)
    PullToRefreshScrollView orderdetail_content_view;
    /**
     * 订单状态头
     */
    @ViewInject(id = R.id.order_header_view)
    View order_header_view;
    /**
     * Status icon in the header; setOrderHeaderColor switches it between the red and gray check
     * drawables.
     */
    @ViewInject(id = R.id.orderstatus_img)
    RemoteImageView orderstatus_img;
    /**
     * Main status label; setOrderView picks its text from the status and payment descriptions, and
     * the cancel and delete handlers overwrite it directly.
     */
    @ViewInject(id = R.id.orderStatus_tv)
    TextView orderStatus_tv;
    /**
     * Secondary header line; setOrderView makes it the countdown target (mustpay_tip) while an
     * unpaid order has a payment deadline, and hides it otherwise.
     */
    @ViewInject(id = R.id.orderStatus_tip_tv)
    TextView orderStatus_tip_tv;

    /**
     * 订单状态操作按钮
     */
    @ViewInject(id = R.id.orderDeal_btn)
    TextView orderDeal_btn;

    // 订单基本信息
    @ViewInject(id = R.id.hotelName_tv)
    TextView hotelName_tv;
    /**
     * Shows the check-in and check-out dates as "yyyy/MM/dd-yyyy/MM/dd", filled by
     * fillOrderBasicView.
     */
    @ViewInject(id = R.id.order_checkdate_tv)
    TextView order_checkdate_tv;
    /**
     * Number of nights, computed in fillOrderBasicView; it keeps its previous text when the dates
     * cannot be parsed.
     */
    @ViewInject(id = R.id.days_tv)
    TextView days_tv;
    @ViewInject(id = R.id.roomType_tv)
    TextView roomType_tv;
    @ViewInject(id = R.id.hotelNum_tv)
    TextView hotelNum_tv;
    // 酒店基本信息
    @ViewInject(id = R.id.hotelAddress_tv)
    InnTextView hotelAddress_tv;
    /**
     * Hotel phone number; the tap is handled on tel_view, not on this label.
     */
    @ViewInject(id = R.id.tel_tv)
    TextView tel_tv;
    /**
     * Row whose tap reaches onClick and dials the hotel number.
     */
    @ViewInject(id = R.id.tel_view)
    View tel_view;
    @ViewInject(id = R.id.basicinfo_view)
    View hotelinfo_view;
    /**
     * Hold row; setOrderView hides it and its divider on every redraw and nothing in this class
     * shows it again.
     */
    @ViewInject(id = R.id.hold_view)
    View hold_view;
    @ViewInject(id = R.id.hold_view_line)
    View hold_view_line;
    @ViewInject(id = R.id.order_hold_tv)
    TextView order_hold_tv;
    @ViewInject(id = R.id.order_hold_righttv)
    TextView order_hold_righttv;
    /**
     * 点评
     */
    @ViewInject(id = R.id.comment_view)
    View comment_view;
    @ViewInject(id = R.id.order_comment_tv)
    TextView order_comment_tv;
    @ViewInject(id = R.id.order_comment_righttv)
    TextView order_comment_righttv;
    @ViewInject(id = R.id.order_comment_icon)
    RemoteImageView order_comment_icon;

    /**
     * 订单表单
     */
    @ViewInject(id = R.id.order_info_form)
    ViewGroup order_info_form;
    /**
     * Tip container that fillTipView fills with one TextView per "###"-separated segment.
     */
    @ViewInject(id = R.id.confirmTipTV)
    ViewGroup confirmTipTV;
    /**
     * 订单按钮区域
     */
    @ViewInject(id = R.id.orderBtnView)
    View orderBtnView;
    /**
     * Single bottom button whose text and listener setOrderView switches between paying and
     * deleting.
     */
    @ViewInject(id = R.id.next_btn)
    TextView next_btn;
    @ViewInject(id = R.id.infoview)
    View infoview;
    /**
     * Error and retry panel; the detail task shows it only while the content is still invisible,
     * so a failed first load gets a retry button but a failed refresh keeps the old content.
     */
    @ViewInject(id = R.id.NetBaseContainerView)
    NetBaseContainer mNetBaseContainer;

    @ViewInject(id = R.id.titlebar)
    TitleBar titlebar;


    /**
     * Payment deadline parsed from PayInfo.getPayBeforeTime; mHandler reads it on every tick to
     * compute the remaining time.
     */
    Date payDate;

    /**
     * TextView the countdown writes into: either orderStatus_tip_tv (set in setOrderView) or a tip
     * row created in fillTipView, whichever ran last.
     */
    TextView mustpay_tip;
    /**
     * Countdown template containing the "${time}" placeholder; mHandler substitutes the remaining
     * time into a copy on each tick, so the template itself is never changed.
     */
    String mustpayTip;

    // 订单状态改变过，在返回时需要通知订单列表
    boolean deleteOrder = false;
    /**
     * Set whenever the order was reloaded, cancelled or paid; mFinish then puts the current order
     * into the result intent so the list can update that entry.
     */
    boolean orderStatusChange = false;

    /**
     * 订单
     */
    Order order;

    /**
     * Order id from the intent when no serialized order was passed; RetryClick reuses it, and for
     * orderType 1 it becomes the fetched order's outer id.
     */
    String oid;

    /***
     * 订单详情从哪里进来
     */
    int mode = 0;

    /**
     * Read from the intent and passed to every OrderDetailTask; mFinish resets it to 0.
     */
    int orderType;

    /**
     * 更新支付倒数显示时间
     */
    private static final int UPDATE_PAY_TIME = 1;

    /**
     * Page name for this screen; it is also used as the tag when a cancel request fails to read
     * the JSON config.
     */
    @Override
    protected String getPageName() {
        return "orderdetail";
    }

    /**
     * Reads order, mode and orderType before ensureUI, because ensureUI draws from `order` and
     * picks the title bar behaviour from `mode`. With no serialized order, ensureUI leaves the
     * content invisible and the order is fetched by id; with one, only booking type 0 orders start
     * a silent web sync on top of what is already drawn.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        order = (Order) getIntent().getSerializableExtra("order");
        mode = getIntent().getIntExtra("mode", 0);
        orderType = getIntent().getIntExtra("orderType", 0);
        ensureUI();
        // No serialized order, so fetch it by the "oid" extra without a progress dialog; the
        // result arrives in OrderDetailTaskCompleted, which draws the page.
        if (null == order) {
            oid = getIntent().getStringExtra("oid");
            orderType = getIntent().getIntExtra("orderType", 0);
            startOrderdetailTask(oid, false);

        } else {
            if (order.getBookingType() == 0) {
                // 获取信息
                startWebOrderDetailTask(true, false);// 静默获取
                // Puts the pull-to-refresh view into its refreshing state while the silent sync
                // runs; OnWebOrderDetailFinished or OrderDetailTaskCompleted ends it with
                // onRefreshComplete.
                orderdetail_content_view.setRefreshing(false, false);
            }
        }

    }

    /**
     * 同步订单的静默任务
     */
    HttpTask silenceDetailTask;

    /**
     * Syncs a booking type 0 order with its hotel group's "query_order" action and does nothing
     * for other orders. A silent sync shows no dialog and no failure toast and is remembered in
     * silenceDetailTask; a non-silent one (pull-to-refresh) toasts on failure. Intermediate
     * results update `order` in place in onLoading, and success continues in
     * OnWebOrderDetailFinished, which fetches the server copy of the order.
     */
    private void startWebOrderDetailTask(boolean silence, boolean showDialog) {

        if (order != null && order.getBookingType() == 0) {
            // Only silent syncs are tracked in silenceDetailTask. A previous one that has not
            // finished is cancelled so that two silent syncs do not race to update the same order.
            if (silenceDetailTask != null
                    && silenceDetailTask.getStatus() != BaseTask.STATUS_FINISHED) {
                silenceDetailTask.cancel();
            }
            // Resolves the hotel group: the "rule" entry stored in the web order info is tried
            // first, and a missing entry, a failed conversion or a result of -1 falls back to the
            // group derived from the hotel id.
            int orderGroup = -1;
            if (order.getWebOrderInfo() != null && order.getWebOrderInfo().containsKey("rule")) {
                try {
                    orderGroup = TypeUtils.hotelGroupTotype(order.getWebOrderInfo().get("rule").toString());
                } catch (Exception e) {
                }
            }
            if (orderGroup == -1) {
                orderGroup = TypeUtils.hotelGroupTotype(HotelUtil
                        .getGroupId(order.getHid()));
            }
            // The group chooses which configured HTTP action set and which WebSession credentials
            // the request uses.
            HttpTask task = HttpTask.createInstance(getSelfContext(), "正在同步订单状态",
                    "query_order", orderGroup);
            task.setShowDialog(showDialog);
            // Silence overrides the showDialog argument; only silent tasks are stored, so a later
            // silent sync can cancel this one.
            if (silence) {
                task.setShowDialog(false);
                task.setSilence(true);
                silenceDetailTask = task;
            }
            task.setCareActivityDestroy(true);
            task.setmOnLoadingListener(new OnLoadingListener() {

                @Override
                public void onLoading(Map<String, Object> result,
                                      HttpTask task, int resultCode, String resultMsg) {
                    // Runs for each result the task delivers and mutates the shared `order`
                    // directly; results that are not RESULT_OK, or that are null, change nothing.
                    if (resultCode == HttpTask.RESULT_OK) {
                        if (result != null) {
                            // 订单状态变化
                            if (result.containsKey("order_status_desc")) {
                                order.setStatusDesc(result.get(
                                        "order_status_desc").toString());
                            }
                            if (result.containsKey("order_status")) {
                                // The status arrives as text and must parse as a short, e.g. "5"
                                // becomes status 5, which setOrderView treats like status 0 as an
                                // active order.
                                order.setStatus(Short.parseShort(result.get(
                                        "order_status").toString()));
                            }
                            // Merges every returned key into the stored web order info; because
                            // the next sync and the cancel request both copy that map into their
                            // queries, values returned now are sent back to the server later.
                            if (order.getWebOrderInfo() != null) {
                                order.getWebOrderInfo().putAll(result);
                            }
                            // Recomputes the payment countdown data after the status may have
                            // changed, then pushes the updated order to the server.
                            OrderUtil.handlPayCountDown(order);
                            UploadOrderResult r = UploadOrderTask.upload(order);
                            // A successful upload (stat 1) supplies the server-side id;
                            // OnWebOrderDetailFinished uses order.getOrderId() for the detail
                            // fetch, so this id decides which order is fetched next.
                            if (r != null && r.getStat() == 1) {
                                order.setOrderId(r.getInnerId());
                            }
                            // Orders kept in the local database are written back, so the stored
                            // copy follows the sync.
                            if (order.isLocalOrder()) {
                                OrderDBHelper.getInstance(getSelfContext())
                                        .updateOrder(order);
                            }
                        }
                    }

                }
            });
            task.setOnFinishedListener(new OnWebOrderDetailFinished(silence));
            // Base query: hotel id, the outer order id and the stored username and password of the
            // group's WebSession.
            HashMap<String, Object> query = new HashMap<String, Object>(10);
            query.put("hotelid", order.getWebHotelId());
            query.put("order_id", order.getOutOid());
            query.put("username", WebSession
                    .getInstance(getSelfContext(), orderGroup)
                    .getLocalValue("username"));
            query.put(
                    "passwd",
                    WebSession.getInstance(getSelfContext(), orderGroup)
                            .getLocalValue("passwd"));
            // Copied after the credentials, so any same-named key in the web order info replaces
            // the value set above.
            if (order.getWebOrderInfo() != null) {
                query.putAll(order.getWebOrderInfo());
            }
            // "logintype" is removed after the merge, so it is never sent even when the stored
            // order info contains it.
            query.remove("logintype");
            task.addTaskQuery(query);
            TaskManager.getInstance().executeTask(task);
        }

    }

    /**
     * 在线订单详情更新view
     */
    class OnWebOrderDetailFinished implements OnFinishedListener {
        /**
         * When true, a failed sync only ends the refreshing state, without a toast.
         */
        boolean silence = false;

        public OnWebOrderDetailFinished(boolean silence) {
            this.silence = silence;
        }

        /**
         * On failure, a missing message is replaced by a default text, shown only for non-silent
         * syncs, and the refreshing state is ended. On success the web result is not drawn
         * directly: the order is fetched from the server by id, and OrderDetailTaskCompleted
         * redraws the page and ends the refreshing state.
         */
        @Override
        public void onFininshed(Map<String, Object> result, InnmallTask task,
                                int resultCode, String resultMsg) {
            if (resultCode != HttpTask.RESULT_OK) {
                if (TextUtils.isEmpty(resultMsg)) {
                    resultMsg = "刷新订单失败，请稍后重试~";
                }
                if (!silence) {
                    MyToast.makeText(getSelfContext(), resultMsg,
                            MyToast.LENGTH_LONG).show();
                }
                orderdetail_content_view.onRefreshComplete();
            } else {
                startOrderdetailTask(order.getOrderId(), false);
            }

        }

    }

    /**
     * 启动请求订单详细数据的异步线程
     *
     * @param orderId
     */
    private void startOrderdetailTask(String orderId) {
        // Variant with the progress dialog shown.
        startOrderdetailTask(orderId, true);
    }

    /**
     * 启动请求订单详细数据的异步线程
     *
     * @param orderId
     */
    private void startOrderdetailTask(String orderId, boolean showDialog) {
        // Uses the default "querying" message for the dialog.
        startOrderdetailTask(orderId, "正在查询", showDialog);
    }

    private void startOrderdetailTask(String orderId, String msg,
                                      boolean showDialog) {
        // No dialog is handed over, so the task creates or skips its own according to showDialog.
        startOrderdetailTask(orderId, msg, null, showDialog);
    }

    private void startOrderdetailTask(String orderId, String msg,
                                      CustomProgressDialog dialog) {
        // Reuses a dialog that is already on screen, always with showDialog true; the cancel
        // handlers call this with the cancel task's dialog so one dialog covers cancelling and
        // refreshing.
        startOrderdetailTask(orderId, msg, dialog, true);
    }

    /**
     * Every detail fetch ends here. The result goes to OrderDetailTaskCompleted, which replaces
     * `order` and redraws. A passed dialog gets the new message and is given to the task, so the
     * user sees the same dialog change its text instead of one dialog closing and another opening.
     */
    private void startOrderdetailTask(String orderId, String msg,
                                      CustomProgressDialog dialog, boolean showDialog) {
        OrderDetailTask task = new OrderDetailTask(this, msg, orderId, orderType);
        task.addOnTaskFinishedListener(new OrderDetailTaskCompleted());
        task.setShowDialog(showDialog);
        if (dialog != null) {
            dialog.setMessage(msg);
            task.setDialog(dialog);
        }
        TaskManager.getInstance().executeTask(task);
    }

    /**
     * Called with a CommentCommitEvent after a comment is submitted. It marks the comment as
     * present and relabels the row; when the order has no comment data nothing changes.
     */
    public void onEventMainThread(CommentCommitEvent event) {
        if (order.getComments() != null) {
            // Once hasComment is "1", onClick passes false to CommentActivity.launch, because that
            // flag is true only for "0".
            order.getComments().setHasComment("1");
            order_comment_righttv.setText("查看评论");
        }

    }

    /**
     * Handles the three views that setOrderView registers with `this`: the address text, the phone
     * row and the comment row; other ids fall through.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.hotelAddress_tv:
                // 酒店地址
                Hotel hotel = new Hotel();
                hotel.setLat(order.getLat());
                hotel.setLnt(order.getLnt());
                hotel.setName(order.getHotelName());
                HotelRouteActivity.launch(this, hotel);
                MA.onEvent("detail_address");
                break;
            case R.id.tel_view:
                // 酒店电话
                ViewUtility.goTelView(this, order.getHotelTel());

                break;
            case R.id.comment_view:
                // 评论
                CommentActivity.launch(getActivity(), order, order.getComments() != null && TextUtils.equals(order.getComments().getHasComment(), "0"));
                break;
        }
    }

    /**
     * Inflates the layout, sets up a transparent title bar with a white title and return icon,
     * then draws the order without a fade because this is the first draw.
     */
    private void ensureUI() {
        setContentView(R.layout.order_detail_activity, true);
        titlebar.setBgColor(getResources().getColor(R.color.transparent));
        // Every listed mode gets a return button that runs mFinish, so the result and navigation
        // logic there applies to the title bar back action too; a mode value outside the three
        // constants gets no return listener here.
        if (mode == ORDER_LIST) {
            titlebar.leftReturnButton(new OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    mFinish();
                }
            });
        } else if (mode == ORDER_SUCCESS || mode == ORDER_PUSH) {
            titlebar.leftReturnButton(new OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    mFinish();
                }
            });
        }
        titlebar.setTitle("订单详情");
        titlebar.setTitleColor(getResources().getColor(R.color.white));
        titlebar.leftButtonImg(R.drawable.titlebar_return_white_img);

        // When the order is still null (opened by id), this only hides the content until the fetch
        // completes.
        setOrderView(false);

    }

    /**
     * Redraw with a fade-in, used after a fetch replaces the order.
     */
    private void setOrderView() {
        setOrderView(true);

    }

    /**
     * Rebuilds every section from `order`: refresh listener, header text and colour, the cancel or
     * rebook button, basic and hotel info, the comment row, the form, the pay or delete button,
     * the countdown and the share icon. Each call resets the visibilities it controls, so it can
     * run again after every refresh without leaving stale buttons behind.
     */
    private void setOrderView(boolean alphaIn) {
        if (order == null) {
            content.setVisibility(View.INVISIBLE);
        } else {
            // Local orders have their form groups generated on the device before setOrderForm
            // reads them.
            if (order.isLocalOrder()) {
                OrderUIItemCreator.setOrderDetailUIForm(order);
            }
            mNetBaseContainer.dismissErrorView();
            content.setVisibility(View.VISIBLE);

            // 刷新
            orderdetail_content_view.setRefreshingLabel("正在刷新订单状态");
            // Pulling refreshes a booking type 0 order through a non-silent web sync, so failures
            // are toasted, and any other order through a direct server fetch; neither shows a
            // progress dialog because the pull header already shows progress.
            orderdetail_content_view
                    .setOnRefreshListener(new OnRefreshListener<ScrollView>() {
                        @Override
                        public void onRefresh(
                                PullToRefreshBase<ScrollView> refreshView) {
                            if (order != null)
                                if (order.getBookingType() == 0) { // 更新直连订单
                                    startWebOrderDetailTask(false, false);
                                } else {
                                    startOrderdetailTask(order.getOrderId(),
                                            false);
                                }
                        }
                    });

            /**
             * 订单状态头
             */
            // 这里提供一个去酒店详情的入口
            hotelName_tv.setOnClickListener(new goHotelDetailActivity());// 详情

            // Chooses the header text. Example: status 0, needPay 2, empty payStatusDesc gives the
            // default "to pay" text; status 5, needPay 1, payStatus 3 gives payStatusDesc; if that
            // description is empty the plain status description is used. Without PayInfo the
            // status description is used as it is.
            String orderStatus = order.getStatusDesc();
            String sta = orderStatus;
            if (order.getPayInfo() != null) {
                if (order.getStatus() == 0 || order.getStatus() == 5) {
                    int needPay = order.getPayInfo().getNeedPay();
                    String payStatusDesc = order.getPayInfo()
                            .getPayStatusDesc();
                    if (needPay == 2) {// 需要支付
                        if (TextUtils.isEmpty(payStatusDesc)) {
                            payStatusDesc = "待支付";
                        }
                        sta = payStatusDesc;
                    } else {
                        if (order.getPayInfo().getPayStatus() != 0) {
                            sta = payStatusDesc;
                        }
                    }
                }
                if (TextUtils.isEmpty(sta)) {
                    sta = orderStatus;
                }
            }
            orderStatus_tv.setText(sta);
            setOrderHeaderColor(order);

            // Statuses 0 and 5 count as active, cancellable orders throughout this class.
            if (order.getStatus() == 0
                    || order.getStatus() == 5) {
                orderDeal_btn.setVisibility(View.VISIBLE);
                orderDeal_btn.setText("取消订单");
                orderDeal_btn.setOnClickListener(new orderDealClick());
                try {
                    // Only "Y" hides the cancel button and "N" keeps it; when getRefundForbidden
                    // throws (for example on a null value) the exception is printed and the button
                    // stays visible.
                    if (order.getRefundForbidden().equals("N")) {
                        orderDeal_btn.setVisibility(View.VISIBLE);
                    } else if (order.getRefundForbidden().equals("Y")) {
                        orderDeal_btn.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    System.out.println(e.toString());
                }
            } else {
                // Finished or cancelled orders offer rebooking, which opens the hotel detail page.
                orderDeal_btn.setText("再次预订");
                orderDeal_btn.setVisibility(View.VISIBLE);
                orderDeal_btn.setOnClickListener(new goHotelDetailActivity());
            }
            // 0 表示直连订单
            if (order.getBookingType() == 0 && order.isLocalOrder()) {
                // Booking type 0 orders kept locally: if the group's config has an "actions"
                // object without "query_order", pulling is disabled because no sync action exists.
                // A config that is null or has no "actions" key leaves pulling enabled.
                JSONObject config = HttpTaskConfigManager.getInstance(this)
                        .getHTTPConfig(
                                TypeUtils.hotelGroupTotype(HotelUtil
                                        .getGroupId(order.getHid())));
                if (config != null && config.containsKey("actions")) {
                    try {
                        JSONObject actionJSON = config
                                .getJSONObject("actions");
                        if (actionJSON == null
                                || !actionJSON.containsKey("query_order")) {
                            orderdetail_content_view
                                    .setPullToRefreshOverScrollEnabled(false);
                        }
                    } catch (Exception e) {
                    }

                }

                setOrderHeaderColor(order);
            }

            // Hidden first and re-shown below only when a pay or delete button applies; the hold
            // row and its divider stay hidden.
            orderBtnView.setVisibility(View.GONE);
            hold_view.setVisibility(View.GONE);
            hold_view_line.setVisibility(View.GONE);

            // 基本信息
            fillOrderBasicView(order);
            // 酒店信息
            hotelAddress_tv.setText(order.getHotelAddress());
            hotelAddress_tv.setOnClickListener(this);
            // Long-pressing the address copies it, while a normal tap opens the route.
            hotelAddress_tv.setLongPressCopy();
            tel_tv.setText(order.getHotelTel());
            tel_view.setOnClickListener(this);
            // 评论
            if (order.getComments() != null) {
                // The note replaces the right-hand text only when non-empty, so after
                // onEventMainThread relabels the row, a redraw with an empty note keeps that
                // label.
                OrderComment comment = order.getComments();
                comment_view.setVisibility(View.VISIBLE);
                comment_view.setOnClickListener(this);
                String tip = comment.getNote();
                String color = comment.getColor();// #FFF
                if (!TextUtils.isEmpty(tip)) {
                    order_comment_righttv.setText(tip);
                }
                order_comment_tv.setText(comment.getName());
                // The server colour string goes through Color.parseColor; a missing or unparsable
                // value is ignored and the previous colour stays.
                try {
                    order_comment_righttv.setTextColor(Color.parseColor(color));
                } catch (Exception e) {
                }
            } else {
                comment_view.setVisibility(View.GONE);
            }
            // 订单状态表单
            setOrderForm();
            // Without PayInfo only the bottom buttons are hidden; the countdown branch below needs
            // PayInfo and is skipped.
            if (order.getPayInfo() != null) {
                int needPay = order.getPayInfo().getNeedPay();
                // Example: status 5, needPay 1, payStatus 0 gives the pay button; status 4 gives
                // the delete button; status 0 with payStatus 1 gives no button.
                if ((order.getStatus() == 0 || order.getStatus() == 5)
                        && (needPay == 1 || needPay == 2)
                        && order.getPayInfo().getPayStatus() == 0) {
                    // 显示支付按钮
                    orderBtnView.setVisibility(View.VISIBLE);
                    String priceStr;
                    // Prefixes the currency unit resource when the price text lacks "￥"; an empty
                    // price, or one already containing "￥", is shown as it is.
                    if (!TextUtils.isEmpty(order.getTotalPrice())
                            && !order.getTotalPrice().contains("￥")) {
                        priceStr = getString(R.string.item_unit) + order.getTotalPrice();
                    } else {
                        priceStr = order.getTotalPrice();
                    }
                    next_btn.setText(Util.linkString(priceStr, "  |  ", "立即支付"));
                    next_btn.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            payOrder();
                        }
                    });
                } else if (order.getStatus() == 1 || order.getStatus() == 4) {
                    orderBtnView.setVisibility(View.VISIBLE);
                    next_btn.setText("删除订单");
                    next_btn.setOnClickListener(new orderDealClick());
                } else {
                    orderBtnView.setVisibility(View.GONE);
                }
                // 需要支付且未支付时显示倒计时
                if ((order.getStatus() == 0 || order.getStatus() == 5) && order.getPayInfo() != null
                        && order.getPayInfo().getNeedPay() == 2
                        && order.getPayInfo().getPayStatus() == 0
                        && !TextUtils.isEmpty(order.getPayInfo().getPayBeforeTime())) {
                    // The deadline must be "yyyy-MM-dd HH:mm:ss". When the remaining time comes
                    // back empty, nothing is started and the tip keeps its current visibility.
                    String payBeforeTime = order.getPayInfo().getPayBeforeTime();
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    try {
                        payDate = sdf.parse(payBeforeTime);
                    } catch (ParseException e) {
                    }
                    String deltaStr = TimeUtil.timesBetween(new Date(), payDate);
                    if (!TextUtils.isEmpty(deltaStr)) {
                        mustpay_tip = orderStatus_tip_tv;
                        mustpayTip = "支付剩余时间 ${time}";
                        orderStatus_tip_tv.setVisibility(View.VISIBLE);
                        // setOrderView runs on every refresh; removing pending ticks before
                        // sending a new one keeps one self-rescheduling chain, otherwise each
                        // redraw would add a chain and the countdown would update several times a
                        // second.
                        mHandler.removeMessages(UPDATE_PAY_TIME);
                        mHandler.sendEmptyMessage(UPDATE_PAY_TIME);
                    }
                } else {
                    // Any other state hides the tip and stops the countdown loop.
                    orderStatus_tip_tv.setVisibility(View.GONE);
                    mHandler.removeMessages(UPDATE_PAY_TIME);
                }
            } else {
                orderBtnView.setVisibility(View.GONE);
            }
            // 分享
            if (order.getShare() != null) {
                // The share icon appears only when the order carries Share data; ShareClick reads
                // that data again when tapped.
                titlebar.rightImg().visibile(View.VISIBLE)
                        .image(R.drawable.titlebar_share_img)
                        .click(new ShareClick());
            } else {
                titlebar.rightImg().visibile(View.GONE);
            }

            // Fades the content from half to full opacity over 250 ms.
            if (alphaIn) {
                // 动画
                AlphaAnimation aa = new AlphaAnimation(0.5f, 1.0f);
                aa.setDuration(250);
                content.startAnimation(aa);
            }
        }

    }

    /**
     * 填充订单信息
     *
     * @param order
     */
    private void fillOrderBasicView(Order order) {
        // Fills the order and hotel summary; a null order leaves all views unchanged.
        if (order == null) {
            return;
        }
        String hotelName = order.getHotelName();
        String hotelAddress = order.getHotelAddress();
        String roomType = order.getRoomTypeName();
        // Room count gets a unit suffix, e.g. 2 becomes "2" followed by that suffix.
        String roomNum = order.getRoomNum() + "间";

        String hotelTelStr = order.getHotelTel();

        hotelName_tv.setText(hotelName);
        hotelAddress_tv.setText(hotelAddress);
        tel_tv.setText(hotelTelStr);
        roomType_tv.setText(roomType);
        hotelNum_tv.setText(roomNum);
        StringBuilder date = new StringBuilder();
        String checkIn = order.getCheckIn();
        // Dashes become slashes in each date, and the two dates are joined with a single dash so
        // the separator stays readable.
        if (checkIn.contains("-")) {
            checkIn = checkIn.replace("-", "/");
        }
        date.append(checkIn);
        date.append("-");
        String checkOut = order.getCheckOut();
        if (checkOut.contains("-")) {
            checkOut = checkOut.replace("-", "/");
        }
        date.append(checkOut);
        order_checkdate_tv.setText(date.toString());
        try {
            // Nights are computed from the raw dashed strings with pattern yyyy-MM-dd; if parsing
            // fails the previous nights text stays.
            String days = TimeUtil.daysBetween(order.getCheckIn(),
                    order.getCheckOut(), "yyyy-MM-dd") + "晚";
            days_tv.setText(days);
        } catch (Exception e) {
        }

    }

    /***
     * 支付点击事件
     */
    private void payOrder() {
        // Opens the payment screen for result with ACTIVITY_PAY_CODE; when Constants.haveAccount()
        // is false nothing happens.
        if (Constants.haveAccount()) {
            OrderPayActivity.launch(getActivity(),  order, null, OrderDetailActivity.ACTIVITY_PAY_CODE);
        }

    }

    /**
     * 订单表单
     */
    private void setOrderForm() {
        // Returns before the tips when there are no form groups, so the attention text is only set
        // for orders that have a form.
        if (order == null
                || order.getOrderFormItemGroups() == null
                || order.getOrderFormItemGroups().size() <= 0) {// 空数据返回
            return;
        }

        // Shows the detail tips in the attention view with "###" turned into line breaks.
        if (order != null && !TextUtils.isEmpty(order.getOrderDetailTips())) {
            initAttention(order.getOrderDetailTips(), true);
        }

        // Old form views are removed first, otherwise each refresh would append a second copy of
        // the form.
        order_info_form.removeAllViews();
        for (OrderFormItemGroup gp : order.getOrderFormItemGroups()) {
            // Null or empty groups are skipped entirely, including their extra text.
            if (null != gp && null != gp.getItems() && gp.getItems().size() > 0) {

                // Each group is an outer vertical layout with a 15 dp top margin holding an inner
                // white block of item rows.
                LinearLayout groupView = new LinearLayout(this);

                groupView.setOrientation(LinearLayout.VERTICAL);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                params.topMargin = ViewUtility.dip2pixel(this, 15);

                /**
                 * create item group
                 */
                ArrayList<OrderFormItem> items = gp.getItems();
                if (items != null) {
                    int size = items.size();
                    if (size > 0) {
                        LinearLayout itemgroup = new LinearLayout(this);
                        itemgroup.setOrientation(LinearLayout.VERTICAL);
                        itemgroup.setBackgroundResource(R.color.white_form_bg);
                        itemgroup.setLayoutParams(new LayoutParams(
                                LayoutParams.MATCH_PARENT,
                                LayoutParams.WRAP_CONTENT));

                        // Each item becomes a read-only row with the key as label and the value as
                        // text; its click action depends on the item type (see setItemClick).
                        for (int i = 0; i < size; i++) {
                            OrderFormItem item = items.get(i);
                            HuoliInputItem itemview = new HuoliInputItem(this);
                            itemview.setLabelText(item.getKey());
                            itemview.setInputAble(false);// 不能输入
                            itemview.setText(item.getValue());
                            // Only the row whose key equals the order-number label gets long-press
                            // copying.
                            if (TextUtils.equals("订单编号", item.getKey())) {
                                itemview.setOnLongClickListener(new OnLongClickListener() {

                                    @Override
                                    public boolean onLongClick(View v) {
                                        MyToast.makeText(getActivity(),
                                                "已复制到剪贴板", MyToast.LENGTH_SHORT)
                                                .show();
                                        // Copies the text of the row's right-hand TextView.
                                        Util.copyText(((HuoliInputItem) v)
                                                .getRightTextView().getText());
                                        return true;
                                    }
                                });
                            }
                            // An invalid right-hand colour is ignored and the row keeps its
                            // default colour.
                            if (!TextUtils.isEmpty(item.getRightcolor())) {
                                try {
                                    itemview.setRightTextColor(Color
                                            .parseColor(item.getRightcolor()));
                                } catch (Exception e) {
                                }
                            }
                            // The right-hand text is hidden when empty so rows without it show no
                            // empty slot.
                            if (!TextUtils.isEmpty(item.getRighttext())) {
                                itemview.setRightTextVisibile(View.VISIBLE);
                                itemview.setRightText(item.getRighttext());
                            } else {
                                itemview.setRightTextVisibile(View.GONE);
                            }
                            // The last row of a group gets position 1; the other rows keep the
                            // default.
                            if (i == size - 1) {
                                // 最后一项
                                itemview.setPosition(1);
                            }
                            setItemClick(itemview, item);
                            itemgroup.addView(itemview, new LayoutParams(
                                    LayoutParams.MATCH_PARENT,
                                    LayoutParams.WRAP_CONTENT));
                        }

                        groupView.addView(itemgroup);
                    }

                }
                // The inner block is always present here, because the group check above already
                // requires at least one item.
                order_info_form.addView(groupView, params);

                /**
                 * create extra
                 */
                if (!TextUtils.isEmpty(gp.getExtraText())) {
                    // Optional footnote after a group: 10 sp text indented by form_padding_left
                    // with a 3 dp top padding.
                    TextView extraTv = new TextView(this);

                    extraTv.setTextSize(10);
                    extraTv.setPadding(getResources().getDimensionPixelSize(
                            R.dimen.form_padding_left), ViewUtility.dip2pixel(
                            this, 3), 0, 0);
                    extraTv.setText(gp.getExtraText());

                    order_info_form.addView(extraTv,
                            ViewUtility.fillwidth_wrapheight_param());

                }
            }
        }
    }

    /**
     * One shared listener for all clickable form rows; the OrderFormItem comes from the view tag
     * set in setItemClick. Types "url", "tel", "window" and "pay" act; "backCash", "priceDetail"
     * and any unknown type do nothing.
     */
    final OnClickListener itemClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            OrderFormItem item = (OrderFormItem) v.getTag();
            if (item != null)
                if (TextUtils.equals(item.getType(), "url")) {
                    WebViewActivity.launch(OrderDetailActivity.this,
                            item.getUrl());
                } else if (TextUtils.equals(item.getType(), "tel")) {
                    ViewUtility.goTelView(getSelfContext(), item.getTel());
                } else if (TextUtils.equals(item.getType(), "backCash")) {

                } else if (TextUtils.equals(item.getType(), "window")) {// 窗口显示item
                    // "window" items show their window detail text in a plain dialog.
                    CustomAlertDialog dialog = new CustomAlertDialog(getSelfContext());
                    dialog.setMessage(item.getWindow_detail());
                    dialog.show();
                } else if (TextUtils.equals(item.getType(), "priceDetail")) {// 明细

                } else if (TextUtils.equals(item.getType(), "pay")) {// 支付
                    payOrder();
                }
        }
    };

    /**
     * The tag is always set, but the listener is attached only when the type is not "basic"; a
     * null type also gets the listener and then matches no branch.
     */
    private void setItemClick(HuoliInputItem itemview, OrderFormItem item) {
        if (itemview != null && item != null) {
            itemview.setTag(item);
            if (!TextUtils.equals(item.getType(), "basic")) {
                itemview.setOnClickListener(itemClickListener);
            }

        }
    }

    private TextView createTv() {
        // Tip row: 13 sp white text at alpha 0xc7 (about 78 percent opacity) with
        // confirm_tip_itemmargin below it.
        TextView tv = new TextView(this);
        tv.setPadding(0, 0, 0, (int) getResources().getDimension(
                R.dimen.confirm_tip_itemmargin));
        tv.setTextSize(13);
        tv.setTextColor(0xc7ffffff);
        return tv;
    }

    /**
     * Builds tip rows from "###"-separated text; empty tips hide the container. Each segment may
     * lose a leading "·" and is then handled as a countdown template (contains "${time}"), a link
     * (<a href="...">text</a>), a coloured span (<c color="...">text</c>) or plain text. Link and
     * colour segments missing any marker add no row.
     */
    private void fillTipView(String tips) {
        confirmTipTV.removeAllViews();
        if (!TextUtils.isEmpty(tips)) {
            confirmTipTV.setVisibility(View.VISIBLE);
            String[] splits = tips.split("###");
            int size = splits.length;

            String timesBetween;
            String tip;
            Order.PayInfo payInfo = order.getPayInfo();
            for (int i = 0; i < size; i++) {
                tip = splits[i];
                if (!TextUtils.isEmpty(tip)) {
                    // A leading "·" bullet is removed together with surrounding whitespace.
                    if (tip.startsWith("·")) {
                        tip = tip.substring(1).trim();
                    }
                    // A countdown segment is shown only while the order is active, needs payment
                    // (needPay 2), is unpaid and has a deadline with time left; it then becomes
                    // the countdown target instead of orderStatus_tip_tv.
                    if (tip.contains("${time}")) {
                        final TextView tv = createTv();
                        tv.setText(tip);
                        // 显示倒计时
                        if ((order.getStatus() == 0 || order.getStatus() == 5) && payInfo != null
                                && payInfo.getNeedPay() == 2
                                && payInfo.getPayStatus() == 0
                                && !TextUtils.isEmpty(payInfo.getPayBeforeTime())) {
                            String payBeforeTime = payInfo.getPayBeforeTime();
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            try {
                                payDate = sdf.parse(payBeforeTime);
                            } catch (ParseException e) {
                            }
                            timesBetween = TimeUtil.timesBetween(new Date(),
                                    payDate);
                            if (!TextUtils.isEmpty(timesBetween)) {
                                confirmTipTV.addView(tv, new LayoutParams(
                                        LayoutParams.WRAP_CONTENT,
                                        LayoutParams.WRAP_CONTENT));
                                mustpay_tip = tv;
                                mustpayTip = tip;
                                // Same single-chain rule as in setOrderView: pending ticks are
                                // removed before the first new tick.
                                mHandler.removeMessages(UPDATE_PAY_TIME);
                                mHandler.sendEmptyMessage(UPDATE_PAY_TIME);
                            }
                        }
                    } else if (tip.contains("<a")) {
                        final TextView tv = createTv();
                        // Worked example: for `Go <a href="u">here</a>!`, astart is 3, hend is 13
                        // and aend is 19. The url is substring(3 + 9, 13) = "u", where 9 is the
                        // length of `<a href="`; the link text is substring(15, 19) = "here". aend
                        // + 4 is 23, which is less than the length 24, so the tail "!" is kept and
                        // the shown text is "Go here!".
                        int astart = tip.indexOf("<a href=\"");
                        int hend = tip.indexOf("\">");
                        int aend = tip.indexOf("</a>");
                        if ((astart != -1 && hend != -1 && aend != -1)) {
                            final String url = tip.substring(astart + 9, hend);
                            String aTag = tip.substring(hend + 2, aend);
                            tip = tip.substring(0, astart)
                                    + aTag
                                    + (aend + 4 >= tip.length() ? ""
                                    : tip.substring(aend + 4, tip.length()));

                            SpannableString ss = new SpannableString(tip);
                            // 高亮
                            ForegroundColorSpan span = new ForegroundColorSpan(
                                    0xffffa811);
                            // The link text starts where the opening tag started, so the span
                            // covers astart to astart + aTag.length() (3 to 7 in the example) in
                            // the rebuilt string.
                            ss.setSpan(span, astart, astart + aTag.length(),
                                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            tv.setText(ss);
                            // Tapping anywhere on the row opens the extracted url, not only the
                            // highlighted part.
                            tv.setOnClickListener(new OnClickListener() {

                                @Override
                                public void onClick(View arg0) {
                                    WebViewActivity.launch(
                                            OrderDetailActivity.this, url);
                                }
                            });
                            confirmTipTV.addView(tv, new LayoutParams(
                                    LayoutParams.WRAP_CONTENT,
                                    LayoutParams.WRAP_CONTENT));
                        }
                    } else if (tip.contains("<c")) {
                        final TextView tv = createTv();
                        // Same parsing as the link case, with 10 being the length of `<c color="`;
                        // the value between the quotes is the colour passed to Color.parseColor.
                        int astart = tip.indexOf("<c color=\"");
                        int hend = tip.indexOf("\">");
                        int aend = tip.indexOf("</c>");
                        if ((astart != -1 && hend != -1 && aend != -1)) {
                            String color = tip.substring(astart + 10, hend);
                            String aTag = tip.substring(hend + 2, aend);
                            tip = tip.substring(0, astart)
                                    + aTag
                                    + (aend + 4 >= tip.length() ? ""
                                    : tip.substring(aend + 4, tip.length()));
                            SpannableString ss = new SpannableString(tip);
                            // An unparsable colour leaves the text plain, but the row is still
                            // added.
                            try {
                                ForegroundColorSpan span = new ForegroundColorSpan(
                                        Color.parseColor(color));
                                ss.setSpan(span, astart, astart + aTag.length(),
                                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            } catch (Exception e) {
                            }

                            tv.setText(ss);
                            confirmTipTV.addView(tv, new LayoutParams(
                                    LayoutParams.WRAP_CONTENT,
                                    LayoutParams.WRAP_CONTENT));
                        }
                    } else {
                        final TextView tv = createTv();
                        tv.setText(tip);
                        confirmTipTV.addView(tv, new LayoutParams(
                                LayoutParams.WRAP_CONTENT,
                                LayoutParams.WRAP_CONTENT));
                    }
                }
            }
        } else {
            confirmTipTV.setVisibility(View.GONE);
        }
    }

    /**
     * 设置订单状态
     */
    private void setOrderStatusView() {
        // Sets the status text from the status description; statuses other than 0 and 5 show the
        // button as delete, while active ones only get the cancel text and keep their current
        // visibility.
        orderStatus_tv.setText(order.getStatusDesc());
        if (order.getStatus() != 0
                && order.getStatus() != 5) {

            orderDeal_btn.setVisibility(View.VISIBLE);
            orderDeal_btn.setText("删除订单");
        } else {

            orderDeal_btn.setText("取消订单");
        }
    }

    /**
     * Offers to dial order.getTel400(); callers check that number is non-empty before showing this
     * dialog.
     */
    private void show400CancelDialog() {
        CustomAlertDialog dialog = new CustomAlertDialog(this);
        dialog.setMessage("请致电官方400取消订单");
        dialog.setPositiveButton("立即致电", new CustomAlertDialog.MDialogClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                ViewUtility.goTelView(OrderDetailActivity.this, order.getTel400());
                dialog.dismiss();
            }
        });
        dialog.setNegativeButton("稍候", new CustomAlertDialog.MDialogClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Result of the server-side cancel (booking type other than 0). The cancel task keeps its
     * progress dialog open (setNeedDissmissDialog(false)), so this listener either passes the
     * dialog on to the refresh or dismisses it itself.
     */
    class CancelOrderTaskCompleted implements
            OnTaskFinishedListener<BaseModel> {

        @Override
        public void onTaskFinish(BaseModel model, final InnmallTask task,
                                 Exception exception) {
            if (model != null) {
                if (model.getStat() == 1) {

                    MyToast.makeText(
                            OrderDetailActivity.this,
                            "订单已取消~",
                            MyToast.LENGTH_SHORT).show();
                    // The order is marked cancelled (status 1) at once so the screen and a later
                    // mFinish reflect it before the refresh returns.
                    orderStatus_tv.setText("已取消");
                    orderDeal_btn.setText("删除订单");
                    order.setStatus(1);
                    order.setStatusDesc("已取消");
                    orderBtnView.setVisibility(View.GONE);
                    orderStatusChange = true;
                    mHandler.removeMessages(UPDATE_PAY_TIME);
                    orderStatus_tip_tv.setVisibility(View.GONE);
                    // Refreshes using the cancel task's still-open dialog;
                    // OrderDetailTaskCompleted then redraws with the server state.
                    startOrderdetailTask(order.getOrderId(), "正在刷新订单状态",
                            task.getDialog());
                    EventBus.getDefault().post(new OrderListUpdateEvent());
                } else {
                    // On a rejected cancel the kept dialog must be closed here, otherwise it would
                    // stay on screen.
                    if (task.getDialog() != null) {
                        task.getDialog().dismiss();
                    }
                    MyToast.showLoadFailText(getActivity(), model.getMsg());

                }
            } else {
                // A null model means the task failed with an exception; a toast is shown and the
                // kept dialog is closed.
                ExceptionHandler.MyToastException(OrderDetailActivity.this,
                        exception, R.string.unknow_exception);
                if (task.getDialog() != null) {
                    task.getDialog().dismiss();
                }
            }
        }
    }

    /**
     * Receives every detail fetch. It always ends the refreshing state first. A stat of 1 replaces
     * `order`, marks it as a server order, records the change for mFinish and redraws with the
     * fade; any other result toasts the message and shows the retry panel only on a first load.
     */
    class OrderDetailTaskCompleted implements OnTaskFinishedListener<Order> {

        @Override
        public void onTaskFinish(Order result, InnmallTask task,
                                 Exception exception) {
            orderdetail_content_view.onRefreshComplete();
            if (null != result) {
                // Every fetched order is marked booking type 1, so pull-to-refresh and
                // orderDealClick take the server-side branches for it.
                result.setBookingType(1);
                if (result.getStat() == 1) {
                    EventBus.getDefault().post(new OrderListUpdateEvent());
                    order = result;
                    // Orders opened with orderType 1 get the intent's oid as their outer id.
                    if (orderType == 1) {
                        order.setOutOid(oid);
                    }
                    order.setLocalOrder(false);
                    orderStatusChange = true;
                    setOrderView();
                    if (silenceDetailTask == null
                            && order.getBookingType() == 0) {
                        startWebOrderDetailTask(true, false);
                        orderdetail_content_view.setRefreshing(false, false);
                    }
                } else {
                    // A failed fetch without a message falls back to a generic "query failed"
                    // text.
                    String stat = result.getMsg();
                    if (TextUtils.isEmpty(stat)) {
                        stat = "查询失败";
                    }
                    MyToast.makeText(OrderDetailActivity.this,
                            stat, MyToast.LENGTH_SHORT).show();
                    // Content already on screen is kept after a failed refresh; the error panel
                    // only replaces a page that never loaded.
                    if (content.getVisibility() != View.VISIBLE) {
                        mNetBaseContainer.showErrorMsg(stat, new RetryClick());
                    }

                }
            } else {
                String error = ExceptionHandler.MyToastException(
                        OrderDetailActivity.this, exception,
                        R.string.unknow_exception);
                if (content.getVisibility() != View.VISIBLE) {
                    mNetBaseContainer.showErrorMsg(error, new RetryClick());
                }
            }
        }
    }

    /**
     * 重试
     *
     */
    class RetryClick implements View.OnClickListener {


        @Override
        public void onClick(View v) {
            // Retry needs the oid from the intent; for a screen opened with a serialized order oid
            // is null and the tap does nothing.
            if (!TextUtils.isEmpty(oid)) {
                startOrderdetailTask(oid, false);
            }
        }
    }

    class deleteOrderTaskCompleted implements
            OnTaskFinishedListener<BaseModel> {

        /**
         * On a successful delete the screen shows the deleted state, posts OrderListUpdateEvent
         * and leaves according to mode: ORDER_LIST returns through mFinish with deleteOrder true,
         * ORDER_SUCCESS clears the order screens, and ORDER_PUSH stays open showing the deleted
         * state.
         */
        @Override
        public void onTaskFinish(BaseModel model, InnmallTask task,
                                 Exception exception) {

            if (null != model) {
                if (model.getStat() == 1) {

                    MyToast.makeText(OrderDetailActivity.this,
                            "删除订单成功", MyToast.LENGTH_SHORT).show();
                    orderStatus_tv.setText("已删除订单");
                    orderDeal_btn.setVisibility(View.GONE);
                    deleteOrder = true;
                    EventBus.getDefault().post(new OrderListUpdateEvent());
                    if (mode == ORDER_LIST) {
                        mFinish();
                    } else if (mode == ORDER_SUCCESS) {
                        clearOrderActivitys();
                    }

                } else {
                    // A server message is shown for longer; without one a generic error is shown
                    // briefly.
                    if (!TextUtils.isEmpty(model.getMsg())) {
                        MyToast.makeText(OrderDetailActivity.this,
                                model.getMsg(), MyToast.LENGTH_LONG).show();
                    } else {
                        MyToast.makeText(OrderDetailActivity.this,
                                "出现错误，请稍后重试", MyToast.LENGTH_SHORT).show();
                    }
                }
            } else {
                ExceptionHandler.MyToastException(OrderDetailActivity.this,
                        exception, R.string.unknow_exception);
            }
        }
    }

    class goHotelDetailActivity implements OnClickListener {

        /**
         * Opens the hotel detail page with only the hotel id and name; used both for the hotel
         * name and for the rebook button.
         */
        @Override
        public void onClick(View v) {
            Hotel hotel = new Hotel();
            hotel.setName(order.getHotelName());
            hotel.setHid(order.getHid());
            HotelDetailActivity.launch(OrderDetailActivity.this, hotel);
        }
    }

    class RouteClick implements OnClickListener {

        /**
         * Opens the route view with id, coordinates, phone and name of the order's hotel.
         */
        @Override
        public void onClick(View view) {
            Hotel hotel = new Hotel();
            hotel.setHid(order.getHid());
            hotel.setLat(order.getLat());
            hotel.setLnt(order.getLnt());
            hotel.setPhone(order.getHotelTel());
            hotel.setName(order.getHotelName());
            ViewUtility.goToHotelrouteView(OrderDetailActivity.this, hotel);
        }
    }

    /**
     * 点击取消或删除订单
     *
     */
    class orderDealClick implements OnClickListener {

        /**
         * Decides between cancelling and deleting. Booking type 0 orders use the group's
         * configured HTTP actions or the DB for local orders; other orders use CancelOrderTask or
         * DeleteOrderTask. Active statuses (0 or 5) cancel and all others delete. Any exception in
         * this handler is caught and ignored, so a failure here ends the tap silently.
         */
        @Override
        public void onClick(View view) {
            try {
                // Group resolution as in startWebOrderDetailTask: the stored "rule" first, then
                // the hotel id.
                int orderGroup = -1;
                if (order.getWebOrderInfo() != null && order.getWebOrderInfo().containsKey("rule")) {
                    try {
                        orderGroup = TypeUtils.hotelGroupTotype(order.getWebOrderInfo().get("rule").toString());
                    } catch (Exception e1) {
                    }
                }
                if (orderGroup == -1) {
                    orderGroup = TypeUtils.hotelGroupTotype(HotelUtil
                            .getGroupId(order.getHid()));
                }
                if (order.getBookingType() == 0) {
                    if (order.getStatus() == 0
                            || order.getStatus() == 5) {// 取消

                        MA.onEvent("ordercancel");
                        // The server can forbid cancelling through "pay_support_cancel" = "0";
                        // then only a toast is shown.
                        if (order.getWebOrderInfo() != null
                                && TextUtils.equals(
                                "0",
                                Util.getStrInMap(order.getWebOrderInfo(),
                                        "pay_support_cancel"))) {
                            MyToast.showLoadFailText(getSelfContext(),
                                    "该订单现在不能取消~");
                        } else {
                            // cancel_order
                            JSONObject config = HttpTaskConfigManager
                                    .getInstance(InnmallApp.getInstance())
                                    .getHTTPConfig(orderGroup);
                            // A config that is null or has no "actions" key does nothing here;
                            // with actions but no "cancel_order", the 400 dialog is offered only
                            // when that number exists.
                            if (config != null && config.containsKey("actions")) {
                                JSONObject actionJSON = config
                                        .getJSONObject("actions");
                                if (actionJSON == null
                                        || !actionJSON.containsKey("cancel_order")) {
                                    if (!TextUtils.isEmpty(order.getTel400())) {
                                        show400CancelDialog();
                                    }
                                } else {// 有取消接口

                                    CustomAlertDialog dialog = new CustomAlertDialog(
                                            OrderDetailActivity.this);
                                    dialog.setMessage("确定要取消这个订单吗？");
                                    // Copied into a final local so the dialog listener can use the
                                    // group chosen at tap time.
                                    final int finalType = orderGroup;
                                    dialog.setNegativeButton(
                                            "是的",
                                            new CustomAlertDialog.MDialogClickListener() {

                                                @Override
                                                public void onClick(
                                                        DialogInterface dialog,
                                                        int which) {
                                                    dialog.dismiss();
                                                    // Status and config are checked again at confirm
                                                    // time, because a sync can change `order` while the
                                                    // dialog is open.
                                                    if (order.getStatus() == 0
                                                            || order.getStatus() == 5) {
                                                        try {
                                                            JSONObject config = HttpTaskConfigManager
                                                                    .getInstance(
                                                                            InnmallApp
                                                                                    .getInstance())
                                                                    .getHTTPConfig(
                                                                            finalType);
                                                            if (config != null
                                                                    && config.containsKey("actions")
                                                                    && config
                                                                    .getJSONObject(
                                                                            "actions")
                                                                    .containsKey("cancel_order")) {
                                                                HttpTask task = HttpTask
                                                                        .createInstance(
                                                                                OrderDetailActivity.this,
                                                                                "正在取消订单",
                                                                                "cancel_order",
                                                                                finalType);
                                                                // Same query shape as the sync: hotel id, outer
                                                                // order id, group credentials, then the stored web
                                                                // order info, with "logintype" removed.
                                                                HashMap<String, Object> query = new HashMap<String, Object>(
                                                                        10);
                                                                query.put("hotelid",
                                                                        order.getWebHotelId());
                                                                query.put("order_id",
                                                                        order.getOutOid());
                                                                query.put("username",
                                                                        WebSession
                                                                                .getInstance(
                                                                                        getSelfContext(),
                                                                                        finalType)
                                                                                .getLocalValue(
                                                                                        "username"));
                                                                query.put("passwd",
                                                                        WebSession
                                                                                .getInstance(
                                                                                        getSelfContext(),
                                                                                        finalType)
                                                                                .getLocalValue(
                                                                                        "passwd"));
                                                                if (order.getWebOrderInfo() != null) {
                                                                    query.putAll(order
                                                                            .getWebOrderInfo());
                                                                }
                                                                query.remove("logintype");
                                                                task.addTaskQuery(query);
                                                                // Keeps the progress dialog open so
                                                                // OnLocalOrderCancelFinished can pass it to the
                                                                // refresh or close it.
                                                                task.setNeedDissmissDialog(false);
                                                                task.setOnFinishedListener(new OnLocalOrderCancelFinished());
                                                                task.setmOnLoadingListener(new OnLoadingListener() {

                                                                    @Override
                                                                    public void onLoading(
                                                                            Map<String, Object> result,
                                                                            HttpTask task,
                                                                            int status,
                                                                            String msg) {

                                                                        // When the loading callback reports status 1, the
                                                                        // order is marked cancelled before the finish
                                                                        // listener runs and saved to the DB for local orders
                                                                        // or uploaded for the others.
                                                                        if (status == 1) {
                                                                            order.setStatus(1);
                                                                            order.setStatusDesc("已取消");
                                                                            if (order.isLocalOrder()) {
                                                                                OrderDBHelper
                                                                                        .getInstance(
                                                                                                getSelfContext())
                                                                                        .updateOrder(
                                                                                                order);
                                                                            } else {
                                                                                UploadOrderTask
                                                                                        .upload(order);
                                                                            }
                                                                        }

                                                                    }
                                                                });
                                                                TaskManager
                                                                        .getInstance()
                                                                        .executeTask(
                                                                                task);

                                                            } else {
                                                                if (!TextUtils
                                                                        .isEmpty(order
                                                                                .getTel400())) {
                                                                    show400CancelDialog();
                                                                }
                                                            }
                                                        } catch (JSONException jsonE) {
                                                            // A malformed actions config is only logged; the
                                                            // cancel is then not sent.
                                                            Debug.error(
                                                                    getPageName(),
                                                                    "cancel localorder fail:"
                                                                            + jsonE);
                                                        }
                                                    }
                                                }

                                            });
                                    dialog.setPositiveButton(
                                            "继续住",
                                            new CustomAlertDialog.MDialogClickListener() {

                                                @Override
                                                public void onClick(
                                                        DialogInterface dialog,
                                                        int which) {
                                                    dialog.dismiss();

                                                }

                                            });
                                    dialog.show();
                                }
                            }
                        }
                    } else {// 删除
                        // Local direct orders are deleted from the DB at once, without
                        // confirmation.
                        if (order.isLocalOrder()) {
                            OrderDBHelper.getInstance(InnmallApp.getInstance())
                                    .deleteOrder(order);

                            MyToast.makeText(OrderDetailActivity.this,
                                    "删除订单成功", MyToast.LENGTH_SHORT)
                                    .show();
                            orderStatus_tv.setText("已删除订单");
                            orderDeal_btn.setVisibility(View.GONE);
                            deleteOrder = true;
                            // A running silent sync is cancelled because its onLoading would
                            // otherwise write the deleted order back into the DB.
                            if (silenceDetailTask != null
                                    && silenceDetailTask.getStatus() != BaseTask.STATUS_FINISHED) {
                                silenceDetailTask.cancel();
                            }
                            // Unlike deleteOrderTaskCompleted, every mode other than ORDER_SUCCESS
                            // leaves through mFinish, including ORDER_PUSH.
                            if (mode == ORDER_LIST) {
                                mFinish();
                            } else if (mode == ORDER_SUCCESS) {
                                clearOrderActivitys();
                            } else {
                                mFinish();
                            }
                        } else {
                            // Server-kept direct orders are deleted on the server after a
                            // confirmation dialog; deleteOrderTaskCompleted handles the result.
                            CustomAlertDialog dialog = new CustomAlertDialog(
                                    OrderDetailActivity.this);
                            dialog.setMessage("确定要删除这个订单吗？");
                            dialog.setPositiveButton(
                                    "是的",
                                    new CustomAlertDialog.MDialogClickListener() {

                                        @Override
                                        public void onClick(
                                                DialogInterface dialog,
                                                int which) {

                                            DeleteOrderTask task = new DeleteOrderTask(
                                                    OrderDetailActivity.this,
                                                    "正在删除订单", order);
                                            task.addOnTaskFinishedListener(new deleteOrderTaskCompleted());
                                            TaskManager.getInstance()
                                                    .executeTask(task);
                                        }
                                    });
                            dialog.setNegativeButton(
                                    "不删除",
                                    new CustomAlertDialog.MDialogClickListener() {

                                        @Override
                                        public void onClick(
                                                DialogInterface dialog,
                                                int which) {
                                            dialog.dismiss();
                                        }

                                    });
                            dialog.show();
                        }
                    }
                } else {
                    // Non-direct active orders are cancelled after confirmation through
                    // CancelOrderTask, whose result goes to CancelOrderTaskCompleted.
                    if (order.getStatus() == 0
                            || order.getStatus() == 5) {
                        CustomAlertDialog dialog = new CustomAlertDialog(
                                OrderDetailActivity.this);
                        dialog.setMessage("确定要取消这个订单吗？");
                        dialog.setPositiveButton(
                                "是的",
                                new CustomAlertDialog.MDialogClickListener() {

                                    @Override
                                    public void onClick(
                                            DialogInterface dialog,
                                            int which) {
                                        dialog.dismiss();
                                        CancelOrderTask task = new CancelOrderTask(
                                                OrderDetailActivity.this,
                                                "正在取消订单", order);
                                        task.addOnTaskFinishedListener(new CancelOrderTaskCompleted());
                                        // The progress dialog stays open so
                                        // CancelOrderTaskCompleted can reuse it for the refresh.
                                        task.setNeedDissmissDialog(false);
                                        TaskManager.getInstance().executeTask(
                                                task);
                                    }
                                });
                        dialog.setNegativeButton(
                                "继续住",
                                new CustomAlertDialog.MDialogClickListener() {

                                    @Override
                                    public void onClick(
                                            DialogInterface dialog,
                                            int which) {
                                        dialog.dismiss();

                                    }

                                });
                        dialog.show();

                    } else {
                        // Non-direct finished orders are deleted without a confirmation dialog.
                        DeleteOrderTask task = new DeleteOrderTask(
                                OrderDetailActivity.this, "正在删除订单", order);
                        task.addOnTaskFinishedListener(new deleteOrderTaskCompleted());
                        TaskManager.getInstance().executeTask(task);
                    }
                }
            } catch (Exception e) {
            }

        }

    }

    /**
     * 直连取消订单
     */
    class OnLocalOrderCancelFinished implements OnFinishedListener {

        /**
         * Result of the "cancel_order" request. On failure it shows the server message with an
         * offer to call order.getTel400() and closes the kept progress dialog. On success it stops
         * any silent sync, finishes locally or refreshes from the server, then posts
         * OrderCancelEvent and OrderListUpdateEvent.
         */
        @Override
        public void onFininshed(Map<String, Object> result, final InnmallTask task,
                                int resultCode, String resultMsg) {
            if (resultCode != HttpTask.RESULT_OK) {
                CustomAlertDialog dialog = new CustomAlertDialog(OrderDetailActivity.this);
                // Message is the failure prefix, then the server text, then a line suggesting a
                // call to hotel service.
                dialog.setMessage(Util.linkString("取消订单失败:", resultMsg, "\n您也可以致电酒店客服取消订单。"));
                dialog.setPositiveButton("立即致电", new CustomAlertDialog.MDialogClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ViewUtility.goTelView(OrderDetailActivity.this, order.getTel400());
                        dialog.dismiss();
                    }
                });
                dialog.setNegativeButton("稍候", new CustomAlertDialog.MDialogClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
                if (task.getDialog() != null) {
                    task.getDialog().dismiss();
                }
            } else {
                // A still-running silent sync could deliver an older status and overwrite the
                // cancellation, so it is stopped first.
                if (silenceDetailTask != null
                        && silenceDetailTask.getStatus() != BaseTask.STATUS_FINISHED) {
                    silenceDetailTask.cancel();
                }
                // Local orders are not fetched again: the DB copy is saved with the status stored
                // by the loading callback, and only the status text, button and header colour are
                // updated.
                if (order.isLocalOrder()) {// 本地单 手动取消订单
                    if (task.getDialog() != null) {
                        task.getDialog().dismiss();
                    }
                    orderStatusChange = true;
                    OrderDBHelper.getInstance(InnmallApp.getInstance())
                            .updateOrder(order);
                    orderStatus_tv.setText("已取消订单");
                    orderDeal_btn.setText("删除订单");
                    // The colour follows whatever status the loading callback stored; after status
                    // 1 it is the gray header.
                    setOrderHeaderColor(order);

                } else {
                    // Server-kept orders are refreshed with the same dialog, so it closes when
                    // OrderDetailTaskCompleted finishes.
                    startOrderdetailTask(order.getOrderId(),
                            "正在刷新订单状态", task.getDialog());// 刷新订单状态
                }
                EventBus.getDefault().post(new OrderCancelEvent(order.getOrderId()));
                EventBus.getDefault().post(new OrderListUpdateEvent());
            }
        }

    }

    class telClick implements OnClickListener {

        @Override
        public void onClick(View view) {
            // Opens the dialer with the hotel number through ViewUtility.startDialView.
            ViewUtility.startDialView(OrderDetailActivity.this,
                    order.getHotelTel());
        }
    }

    class ShareClick implements OnClickListener {

        @Override
        public void onClick(View v) {
            // Share data is read at tap time; a null value makes the tap do nothing.
            Share share = order.getShare();
            if (share != null) {
                ShareHelper mShareHelper = new ShareHelper(getActivity());
                mShareHelper.initShareParam(share);
                mShareHelper.popupChooser(false);
            }
        }
    }

    /**
     * Countdown loop on the main thread (the no-argument Handler uses the looper of the thread
     * that creates the activity). Each UPDATE_PAY_TIME message computes the time left until
     * payDate and reschedules itself one second later; once nothing is left it stops and requests
     * a refresh. setOrderView and fillTipView start it, and the cancel handlers and onDestroy
     * remove pending messages.
     */
    Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case UPDATE_PAY_TIME:

                    String payTime = TimeUtil.timesBetween(new Date(), payDate);
                    if (!TextUtils.isEmpty(payTime)) {
                        String txt = mustpayTip;
                        txt.indexOf("${time}");
                        // Substitutes every "${time}" in a copy of the template, so the next tick
                        // starts again from the original text.
                        txt = txt.replace("${time}", payTime);
                        mustpay_tip.setText(txt);
                        mHandler.sendEmptyMessageDelayed(UPDATE_PAY_TIME, 1000);
                    } else {
                        // Deadline passed: the expired text is shown and no further tick is
                        // scheduled; the refresh with a dialog reloads the order so the page
                        // reflects its new state.
                        mustpay_tip.setText("订单已失效");
                        // 触发任务请求详情
                        startOrderdetailTask(order.getOrderId(),
                                "正在刷新订单状态", true);

                    }
                    break;
            }
        }
    };

    /***
     * 设置订单头的颜色
     */
    private void setOrderHeaderColor(Order order) {
        // Active orders (0 or 5) get the red header and icon; status 4 and all other statuses get
        // the gray pair.
        if (order.getStatus() == 0
                || order.getStatus() == 5) {
            order_header_view.setBackgroundDrawable(getResources().getDrawable(
                    R.drawable.orderdetail_bgred));
            orderstatus_img.setImageResource(R.drawable.orderdetail_redcheck_icon);
        } else if (order.getStatus() == 4) {
            order_header_view.setBackgroundDrawable(getResources().getDrawable(
                    R.drawable.orderdetail_bggray));
            orderstatus_img
                    .setImageResource(R.drawable.orderdetail_graycheck_icon);
        } else {
            // 灰色
            order_header_view.setBackgroundDrawable(getResources().getDrawable(
                    R.drawable.orderdetail_bggray));
            orderstatus_img
                    .setImageResource(R.drawable.orderdetail_graycheck_icon);
        }
    }

    /**
     * @param requestCode
     * @param resultCode  如果支付返回
     * @param data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        // Only RESULT_OK returns are handled; on a payment return the order is reloaded with a
        // dialog and marked as changed so mFinish passes it back.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case ACTIVITY_PAY_CODE:
                    if (order != null) {
                        startOrderdetailTask(order.getOrderId(), "正在刷新订单状态",
                                true);
                        orderStatusChange = true;
                    }
                    break;
                case ACTIVITY_TUJIA_CODE:
                    // Refreshes without the null check used for the payment code, so this path
                    // expects `order` to be loaded.
                    startOrderdetailTask(order.getOrderId(), "正在刷新订单状态", true);
                    break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pending countdown ticks are removed so the handler does not touch views or start tasks
        // after the activity is destroyed.
        mHandler.removeMessages(UPDATE_PAY_TIME);
    }

    @Override
    public void mFinish() {
        orderType = 0;
        if (mode == ORDER_SUCCESS) {
            clearOrderActivitys();
        } else if (mode == ORDER_PUSH) {// 推送
            Intent intetnt = new Intent(this, SplashActivity.class);
            startActivity(intetnt);
            finish();
        } else {
            Intent data = new Intent();
            if (orderStatusChange) {
                data.putExtra("order", order);
            }
            data.putExtra("deleteOrder", deleteOrder);
            setResult(RESULT_OK, data);
            finish();
            ActivityAnimate.finishActivity(this);
        }
    }

    /**
     * Opens with a serialized order and no mode extra, so onCreate reads mode 0, which is
     * ORDER_LIST.
     */
    public static void launch(Activity context, Order order) {
        Intent intent = new Intent(context, OrderDetailActivity.class);
        intent.putExtra("order", order);
        context.startActivity(intent);
        ActivityAnimate.showActivity(context);
    }

    /**
     * As launch, but the caller receives mFinish's result intent under requestCode.
     */
    public static void launchForResult(Activity context, Order order,
                                       int requestCode) {
        Intent intent = new Intent(context, OrderDetailActivity.class);
        intent.putExtra("order", order);
        context.startActivityForResult(intent, requestCode);
        ActivityAnimate.showActivity(context);
    }

    /**
     * Serialized order plus an explicit entry mode, which decides the exit behaviour in mFinish
     * and after a delete.
     */
    public static void launch(Activity context, Order order, int mode) {
        Intent intent = new Intent(context, OrderDetailActivity.class);
        intent.putExtra("order", order);
        intent.putExtra("mode", mode);
        context.startActivity(intent);
        ActivityAnimate.showActivity(context);
    }

    /**
     * Opens by order id only; onCreate fetches the order and draws it once the task returns.
     */
    public static void launch(Activity context, String oid, int mode) {
        Intent intent = new Intent(context, OrderDetailActivity.class);
        intent.putExtra("oid", oid);
        intent.putExtra("mode", mode);
        context.startActivity(intent);
        ActivityAnimate.showActivity(context);
    }

    public static void launch(Context context, String oid, int mode) {
        Intent intent = new Intent(context, OrderDetailActivity.class);
        intent.putExtra("oid", oid);
        intent.putExtra("mode", mode);
        context.startActivity(intent);
        ActivityAnimate.showActivity(context);

    }

    public static void launchForResult(Context context, String oid,
                                       int requestCode) {
        Intent intent = new Intent(context, OrderDetailActivity.class);
        intent.putExtra("oid", oid);
        // A negative requestCode or a context that is not an Activity falls back to a plain start,
        // so the caller then gets no result.
        if (requestCode > -1 && context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, requestCode);
        } else {
            context.startActivity(intent);
        }
        ActivityAnimate.showActivity(context);
    }

    /**
     * As above, and also passes orderType for OrderDetailTask; with orderType 1 the fetched
     * order's outer id is set to this oid.
     */
    public static void launchForResult(Context context, String oid,
                                       int orderType, int requestCode) {
        Intent intent = new Intent(context, OrderDetailActivity.class);
        intent.putExtra("oid", oid);
        intent.putExtra("orderType", orderType);
        if (requestCode > -1 && context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, requestCode);
        } else {
            context.startActivity(intent);
        }
        ActivityAnimate.showActivity(context);
    }

    public void initAttention(String tips, boolean isOrder) {
        // Example: "A###B" is shown as two lines, A and B. Empty tips or isOrder false make the
        // view INVISIBLE, so it keeps its layout space.
        if (!TextUtils.isEmpty(tips) && isOrder) {
            tv_attention.setVisibility(View.VISIBLE);
            String s = tips.replace("###", "\n");
            tv_attention.setText(s);
        } else {
            tv_attention.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Attention text filled by initAttention from the order's detail tips.
     */
    @ViewInject(id = R.id.tv_attention)
    TextView tv_attention;

}
