/*
 * Shows one hotel reservation and lets the user cancel it or pay for it. onCreate reads the order
 * from the intent. RequestOrderDetailTask then posts a signed JSON request, and back on the main
 * thread it stores the reply in orderDetail and calls updateViews, which fills the labels and
 * decides whether the cancel button, coupon rows and both payment rows show. Alipay payment is a
 * chain: doAlipayTask fetches signed order text, doAlipayStep2 runs the SDK on a worker thread,
 * mHandler reads its result, and DoAlipayCheckTask reports that result to the server before the
 * detail is loaded again. Most network tasks share one pattern: sign the JSON body, send it, let
 * the response listener fill a field, and return 1 or -2.
 */
package com.garmevex.jjzx.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.salesuite.saf.eventbus.Subscribe;
import cn.salesuite.saf.http.CommHttpClient;
import cn.salesuite.saf.http.HttpJsonPost;
import cn.salesuite.saf.http.rest.UrlBuilder;
import cn.salesuite.saf.inject.annotation.InjectView;
import cn.salesuite.saf.log.L;
import cn.salesuite.saf.utils.AsyncTaskExecutor;
import cn.salesuite.saf.utils.JodaUtils;
import cn.salesuite.saf.utils.StringUtils;
import cn.salesuite.saf.view.LightDialog;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alipay.android.app.sdk.AliPay;
import com.alipay.android.msp.AlixPayResult;
import com.garmevex.jjzx.R;
import com.garmevex.jjzx.app.BaseActivity;
import com.garmevex.jjzx.app.BaseAsyncTask;
import com.garmevex.jjzx.config.APIConstant;
import com.garmevex.jjzx.config.Constant;
import com.garmevex.jjzx.domain.HashResultHttpResponse;
import com.garmevex.jjzx.domain.HotelsResponse;
import com.garmevex.jjzx.domain.Order;
import com.garmevex.jjzx.domain.OrderDetail;
import com.garmevex.jjzx.domain.OrderDetailResponse;
import com.garmevex.jjzx.domain.User;
import com.garmevex.jjzx.domain.event.DisplayMenuFragmentEvent;
import com.garmevex.jjzx.domain.event.UpdateOrderDetailEvent;
import com.garmevex.jjzx.menu.MenuManager;
import com.garmevex.jjzx.task.UserActionTask;
import com.garmevex.jjzx.ui.DateBox;
import com.garmevex.jjzx.ui.dialog.OrderRoomDetailDialog;
import com.garmevex.jjzx.util.ErrorCode;
import com.garmevex.jjzx.util.Md5Encrypt;
import com.garmevex.jjzx.util.ServerURIBuilder;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.entity.StringEntity;
import org.apache.http.protocol.HTTP;

public class OrderDetailActivity extends BaseActivity {
    @InjectView (id = R.id.pay_status)
    private TextView paymentStatusView;

    @InjectView (id = R.id.coupon_layout)
    private LinearLayout couponLayout;

    @InjectView
    private TextView alipayDesc;
    @InjectView(id = R.id.alipay_parent)
    private RelativeLayout alipay_parent;

    @InjectView
    private TextView unionpayDesc;
    @InjectView(id = R.id.unionpay_parent)
    private RelativeLayout unionpay_parent;

    @InjectView (id = R.id.title_logo)
    private ImageView titleLogoView;

    @InjectView (id = R.id.label_order_status)
    private TextView orderStatusLabel;

    @InjectView (id = R.id.btn_right)
    private TextView cancelButton;

    /**
     * Prefix handed to trackPageView once per onCreate.
     */
    private static final String PAGE_NAME = "Android_OrderDetailPage_";

    /**
     * Message.what value that mHandler treats as an Alipay SDK result; its switch ignores any
     * other value.
     */
    private static final int RQF_PAY = 1;

    /**
     * Null until the first detail request succeeds. The price-detail and UnionPay click handlers
     * check it, and updateViews does nothing while it is null.
     */
    private OrderDetail orderDetail;
    /**
     * Taken from the intent extras in initViews; its ResvId keys every request this page makes.
     */
    private Order currentOrder;

    /**
     * Set from the is_from_booking_activity extra; on the back key it makes onKeyDown close the
     * booking flow and return to the orders menu.
     */
    private boolean isFromBookingActivity = false;


    @InjectView (id = R.id.hotel_name)
    private TextView hotelNameLabel;

    @InjectView (id = R.id.checkIn)
    private LinearLayout checkInDateLayout;

    private DateBox checkInDateBox;

    @InjectView (id = R.id.checkOut)
    private LinearLayout checkOutDateLayout;

    private DateBox checkOutDateBox;

    @InjectView (id = R.id.room_num_box)
    private LinearLayout roomBoxLayout;

    @InjectView (id = R.id.name)
    private TextView checkInPersonNameLabel;

    @InjectView (id = R.id.contact_phone)
    private TextView contactPhoneLabel;

    @InjectView (id = R.id.order_amount)
    private TextView orderPriceAmount;

    @InjectView (id = R.id.room_num)
    private TextView roomAmountLabel;

    @InjectView (id = R.id.room_type)
    private TextView roomTypeLabel;

    @InjectView (id = R.id.price_detail)
    private Button priceDetailBtn;

    @InjectView (id = R.id.order_num)
    private TextView orderNumberLabel;

    @InjectView(id = R.id.address)
    private TextView addressLabel;

    /**
     * Written by the response listener inside RequestOrderDetailTask and read in its
     * onPostExecute. It is cleared before each request so a failed reload is not mistaken for the
     * previous reply.
     */
    private OrderDetailResponse orderDetailResponse;

    /**
     * Written by the response listener in doAlipayTask and read in its onPostExecute to build the
     * SDK order string.
     */
    private HashResultHttpResponse doAlipayResponse;

    /**
     * Lets onResume skip the tracking call on the resume that follows onCreate, so the call fires
     * only when the user comes back to this page.
     */
    private boolean firstResume = true;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_order_detail);

        // initViews must run before initData, because initViews is what reads currentOrder, and
        // initData needs its ResvId.
        initViews();
        initData();

        // 统计页面
        trackPageView(PAGE_NAME);
    }

    private void initViews() {

        // The date boxes and room box only display values here, so clicks are turned off before
        // the layouts are wrapped in DateBox.
        checkInDateLayout.setClickable(false);
        checkInDateBox = new DateBox(checkInDateLayout);
        checkInDateBox.titleLabel.setText("入住日期");
        checkOutDateLayout.setClickable(false);
        checkOutDateBox = new DateBox(checkOutDateLayout);
        checkOutDateBox.titleLabel.setText("离店日期");

        roomBoxLayout.setClickable(false);

        // 上部右侧 取消订单
        cancelButton.setText(R.string.cancel_order);

        // 查看订单详情
        priceDetailBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // orderDetail stays null until the detail request finishes, so taps before then do
                // nothing.
                if(orderDetail != null) {
                    OrderRoomDetailDialog dialog = new OrderRoomDetailDialog(OrderDetailActivity.this, R.style.GoodDialog);
                    dialog.setOrder(orderDetail);
                    dialog.show();
                }
            }
        });

        // Both payment rows start hidden. updateViews shows them only after the detail arrives and
        // canUnionPay or canAliPay allows it, which is why payViaAlipay can read orderDetail
        // without a null check.
        unionpay_parent.setVisibility(View.GONE);

        unionpay_parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the UnionPay page in WebViewActivity. The query is built from the order
                // amount and reservation id, plus guestId for a logged-in user only; for example
                // payPrice=300, orderId=R1 and Platform=ANDROID for a guest.
                if(orderDetail != null && currentOrder != null) {
                    UrlBuilder builder = new UrlBuilder(APIConstant.UNINON_PAY_INDEX);
                    builder.parameter("payPrice", orderDetail.Amount);
                    builder.parameter("orderId", currentOrder.ResvId);
                    builder.parameter("Platform", "ANDROID"); // 参数添加 Platform=ANDROID
                    if(User.currentUser().isLoggedIn()) { // 已登录时添加 guestId
                        builder.parameter("guestId", User.currentUser().GuestId);
                    }

                    Intent i = new Intent(OrderDetailActivity.this, WebViewActivity.class);
                    i.putExtra("url", builder.buildUrl());
                    startActivity(i);
                }
            }
        });

        alipay_parent.setVisibility(View.GONE);

        alipay_parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                payViaAlipay();
            }
        });

        // Extract from intent parameter.
        Bundle bundle = getIntent().getExtras();
        // The extras bundle is read without a null check, so callers must start this page with
        // extras, and the order entry must hold an Order.
        currentOrder = (Order) bundle.get("com.garmevex.jjzx.order");
        isFromBookingActivity = bundle.getBoolean("is_from_booking_activity", false);

        // 品牌Logo
        if(currentOrder != null) {
            // Picks the title logo from the order's brand constant; a brand with no case here
            // leaves the logo view unchanged.
            switch (currentOrder.Brand) {
                case Constant.HotelBrandBaiYuLan:
                    titleLogoView.setBackgroundResource(R.drawable.logo_baiyulan);
                    break;
                case Constant.HotelBrandBaiShi:
                    titleLogoView.setBackgroundResource(R.drawable.logo_baishikuaijie);
                    break;
                case Constant.HotelBrandJinGuang:
                    titleLogoView.setBackgroundResource(R.drawable.logo_jinguang);
                    break;
                case Constant.HotelBrandBrareNia:
                    titleLogoView.setBackgroundResource(R.drawable.logo_jinjiangjiudian);
                    break;
                case Constant.HotelBrandShiShangLv:
                    titleLogoView.setBackgroundResource(R.drawable.logo_shishanglv);
                    break;
                case Constant.HotelBrandDuCheng:
                    titleLogoView.setBackgroundResource(R.drawable.logo_ducheng);
                    break;
            }
        }

    }

    private void initData(){
        // Passes a key and its value as the varargs; RequestOrderDetailTask hands them to
        // ServerURIBuilder.ParamsWithArgs to build the request body.
        AsyncTaskExecutor.executeAsyncTask(new RequestOrderDetailTask(), "resvId", currentOrder.ResvId);
    }

    private void updateViews(){
    	// Called from RequestOrderDetailTask.onPostExecute after each successful load, so every
    	// reload redraws the page from the latest orderDetail.
    	if(orderDetail != null) {
            hotelNameLabel.setText(orderDetail.HotelName);
            addressLabel.setText(orderDetail.Address);

            // Each reload sets a new listener. It reads the orderDetail field when tapped, so it
            // uses whatever detail is current at that moment.
            addressLabel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    Intent i = new Intent(OrderDetailActivity.this, DisplayHotelActivity.class);
                    // 构造传递的Hotel信息
                    HotelsResponse hotels = new HotelsResponse();
                    HotelsResponse.Hotel hotel = hotels.new Hotel();
                    hotel.Name = orderDetail.HotelName;
                    // String concatenation turns Weidu and Jingdu into text for the String
                    // coordinate fields of Hotel, which travels to DisplayHotelActivity as the
                    // select_hotel extra.
                    hotel.HotelLatitude = orderDetail.Weidu + "";
                    hotel.HotelLongitude = orderDetail.Jingdu + "";
                    hotel.Addr = orderDetail.Address;
                    i.putExtra("select_hotel", hotel);

                    startActivity(i);
                }
            });

            // 订单号
            orderNumberLabel.setText(orderDetail.ResvId);

            // 入住人
            checkInPersonNameLabel.setText(orderDetail.Contact);

            // 手机号
            contactPhoneLabel.setText(orderDetail.Tel);

            // 总金额
            if(!StringUtils.isBlank(orderDetail.Amount)) {
                // The amount gets the yuan suffix only when present; a blank amount leaves the
                // label's existing text.
                orderPriceAmount.setText(orderDetail.Amount + "元");
            }

            roomAmountLabel.setText(orderDetail.ResvNum);

            roomTypeLabel.setText(orderDetail.RmtpName);

            // 入住时间
            if(!StringUtils.isBlank(orderDetail.ArrD)) {
                // Dates arrive as eight-digit yyyyMMdd text; a blank value leaves the box showing
                // what it had.
                checkInDateBox.updateDate(JodaUtils.parseDate(orderDetail.ArrD, "yyyyMMdd"));
            }

            // 离店日期
            if(!StringUtils.isBlank(orderDetail.DepD)) {
                checkOutDateBox.updateDate(JodaUtils.parseDate(orderDetail.DepD, "yyyyMMdd"));
            }

            // Stays the null char when Status is blank. In that case the status label's visibility
            // is left as it was, and the cancel button below is hidden because the char is neither
            // R nor E.
            char states = '\0'; // 订单显示状态
            if(!StringUtils.isBlank(orderDetail.Status)) {
                states = orderDetail.Status.charAt(0);
                orderStatusLabel.setVisibility(View.VISIBLE);

                if(states == 'E') {
                    orderStatusLabel.setBackgroundResource(R.drawable.order_green);
                    orderStatusLabel.setText("可入住");
                }
                else if(states == 'R') {
                    orderStatusLabel.setBackgroundResource(R.drawable.order_blue);
                    orderStatusLabel.setText("确认中");
                }
                else if(states == 'V') {
                    orderStatusLabel.setBackgroundResource(R.drawable.order_blue);
                    orderStatusLabel.setText("确认中");
                }
                else if(states == 'I') {
                    orderStatusLabel.setBackgroundResource(R.drawable.order_green);
                    orderStatusLabel.setText("入住中");
                }
                else if(states == 'D') {
                    orderStatusLabel.setBackgroundResource(R.drawable.order_white);
                    orderStatusLabel.setText("已取消");
                }
                else if(states == 'N') {
                    orderStatusLabel.setBackgroundResource(R.drawable.order_white);
                    orderStatusLabel.setText("未到店");
                }
                else if(states == 'C') {
                    orderStatusLabel.setBackgroundResource(R.drawable.order_white);
                    orderStatusLabel.setText("已取消");
                }
                else if(states == 'O') {
                    orderStatusLabel.setBackgroundResource(R.drawable.order_blue);
                    orderStatusLabel.setText("已离店");
                }
                else if(states == 'J') {
                    orderStatusLabel.setBackgroundResource(R.drawable.order_white);
                    orderStatusLabel.setText("已取消");
                } else {
                    orderStatusLabel.setVisibility(View.INVISIBLE);
                }
            }

            // 取消订单按钮
            int paymentStatus = orderDetail.PaymentStatus;
            // Cancelling is offered only for status R or E and only when the payment status is not
            // 5. For example, status R with payment status 3 shows the button, while status E with
            // payment status 5 hides it.
            if((states != 'R' && states != 'E') || paymentStatus == 5) {
                cancelButton.setVisibility(View.GONE);
            } else {
                cancelButton.setVisibility(View.VISIBLE);

                cancelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        LightDialog dialog = LightDialog.create(OrderDetailActivity.this,
                                getString(R.string.app_name), getString(R.string.cancel_order_confirm));
                        // The dialog cannot be dismissed by back or outside taps, so the user must
                        // pick one of its two buttons.
                        dialog.setCancelable(false);
                        dialog.setPositiveButton(getString(R.string.back), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                // 仅关闭对话框
                            }
                        }).setNegativeButton(getString(R.string.cancel_order), new DialogInterface.OnClickListener() {
                            // The negative button carries the cancel label and starts the request.
                            // The progress dialog from showDialog goes to the task, and the single
                            // null argument is ignored by onExecute.
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                // 处理取消订单
                                AsyncTaskExecutor.executeAsyncTask(new CancelOrderTask(showDialog(OrderDetailActivity.this)), new String[]{ null });
                            }
                        }).show();
                    }
                });
            }

            // 是否已支付[支付状态]
            paymentStatusView.setText(OrderDetail.StatusPayment.getDescription(paymentStatus));

            // 优惠券信息 COUPON INFO
            if(orderDetail.couponInfo != null && orderDetail.couponInfo.size() > 0) {
                // Coupon rows are rebuilt from couponInfo on every reload.
                couponLayout.setVisibility(View.VISIBLE);
                LinearLayout couponInfo = (LinearLayout)findViewById(R.id.coupon_info_part);
                // Clearing first keeps repeated reloads from stacking duplicate rows.
                couponInfo.removeAllViews(); // Remove all children

                for(OrderDetail._CouponInfo item : orderDetail.couponInfo) {
                    View v = mInflater.inflate(R.layout.row_coupon_info, couponInfo, false);

                    TextView couponName = (TextView)v.findViewById(R.id.coupon_name);
                    TextView couponCount = (TextView)v.findViewById(R.id.coupon_count);
                    TextView couponAmount = (TextView)v.findViewById(R.id.coupon_amount);

                    // One entry with a missing name, count or amount hides the whole coupon
                    // section and stops the loop. Rows already added stay in the hidden container
                    // until the next reload clears it.
                    if(TextUtils.isEmpty(item.CouponName) || TextUtils.isEmpty(item.CouponCount)
                            || TextUtils.isEmpty(item.CouponAmount)) {
                        couponLayout.setVisibility(View.GONE);
                        break;
                    } else {
                        couponName.setText(item.CouponName);
                        couponCount.setText(item.CouponCount + "张");
                        // The amount is parsed as a float and printed with no decimals, so 12.6
                        // becomes 抵扣13元.
                        couponAmount.setText("抵扣" + (String.format("%.0f", Float.parseFloat(item.CouponAmount))) + "元");

                        couponInfo.addView(v);
                    }
                }
            } else {
                couponLayout.setVisibility(View.GONE);
            }

            // 支付宝付款
            if(orderDetail.canAliPay()) {
                alipay_parent.setVisibility(View.VISIBLE);

                // A blank AliPayText keeps the row's existing description text.
                if(StringUtils.isNotBlank(orderDetail.AliPayText)) {
                    alipayDesc.setText(orderDetail.AliPayText);
                }
            }else {
                alipay_parent.setVisibility(View.GONE);
            }

            if(orderDetail.canUnionPay()) {
                unionpay_parent.setVisibility(View.VISIBLE);

                // A blank UnionPayText likewise keeps the existing UnionPay description.
                if(StringUtils.isNotBlank(orderDetail.UnionPayText)) {
                    unionpayDesc.setText(orderDetail.UnionPayText);
                }
            } else {
                unionpay_parent.setVisibility(View.GONE);
            }

    	}
    }

    /**
     * Sends the cancel request for currentOrder and, on a recognised success code, hands off to
     * cancelOrderSuccess.
     */
    private class CancelOrderTask extends BaseAsyncTask<String, String[], Integer>{
        /**
         * Filled by the response listener and read in onPostExecute; it stays null when sending or
         * parsing fails.
         */
        private HashResultHttpResponse cancelOrderResponse;

        public CancelOrderTask(Dialog showDialog) {
            super(showDialog);
        }

        @Override
        protected Integer onExecute(String... params) {
            try {
                JSONObject postBody = new JSONObject();

                // Uses the logged-in user's mobile number; for a guest it falls back to the
                // contact phone on the loaded detail.
                if(User.currentUser().isLoggedIn()) {
                    postBody.put("mobile", User.currentUser().TelMobile);
                } else {
                    postBody.put("mobile", orderDetail.Tel);
                }

                postBody.put("resvId", currentOrder.ResvId);

                String postString = JSON.toJSONString(postBody);
                // The exact JSON text that becomes the UTF-8 body is what gets signed, and the
                // signature goes to UriBuild as the signKey parameter.
                String signKey = Md5Encrypt.getInstance().sign(postString);

                JSONObject parameters = new JSONObject();
                parameters.put("signKey", signKey);

                StringEntity entity = new StringEntity(postString, HTTP.UTF_8);
                String urlString = ServerURIBuilder.UriBuild("/order/cancelOrder.json", parameters, true);

                final HttpJsonPost client = new HttpJsonPost();
                client.makeHTTPRequest(urlString, null, entity, new CommHttpClient.OnResponseReceivedListener()
                {
                    @Override
                    public void onResponseReceived(InputStream response) {
                        try {
                            cancelOrderResponse = client.parseAs(HashResultHttpResponse.class, response);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

                // This check, right after makeHTTPRequest, relies on the listener having set
                // cancelOrderResponse by the time the call returns. A parse failure is only
                // printed, leaves the field null and so ends as -2.
                if(cancelOrderResponse == null) {
                    L.d("Cancel Fail");
                    throw new IOException();
                }

            } catch (IOException e) {
                e.printStackTrace();
                return -2;
            }

            return 1;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);

            // Needs both the success code 1 and a result map. Anything else, including a reply
            // without a result map, shows the generic failure toast.
            if(result != null && result == 1 && cancelOrderResponse != null
                    && cancelOrderResponse.result != null) {
                String returnVal = cancelOrderResponse.result.get("ReturnVal");
                String errorStr = ErrorCode.getErrorMessage(returnVal);

                // The server's ReturnVal is shown only when ErrorCode maps it to a non-empty
                // message. A code with no message shows nothing and does not count as success,
                // even if it is in the list below.
                if(errorStr != null && errorStr.length() > 0) {
                    toast(errorStr);

                    // These six codes count as a completed cancellation; any other mapped code is
                    // only shown as a toast and the page stays open.
                    if("I0000".equals(returnVal) || "C0000".equals(returnVal) || "C0005".equals(returnVal)
                            || "C0008".equals(returnVal) || "C0009".equals(returnVal) || "C0010".equals(returnVal)) {
                        cancelOrderSuccess();
                    }
                }
            } else {
                L.d("cancel Fail");
                toast("取消失败");
            }
        }
    }

    /**
     * Confirms the cancellation. Pressing OK posts an event that asks for the My Orders menu and
     * then closes this page, so the user never sees the stale detail.
     */
    private void cancelOrderSuccess() {

        LightDialog dialog = LightDialog.create(OrderDetailActivity.this);
        dialog.setMessage(getString(R.string.cancel_order_success));
        dialog.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                if (dialog != null) {
                    dialog.dismiss();
                }

                eventBus.post(new DisplayMenuFragmentEvent(MenuManager.MenuType.MY_ORDERS, true));

                finish();
            }
        });

        dialog.show();
    }

    /**
     * Both tasks are started back to back. Only doAlipayTask continues the payment; tryAlipayTask
     * just informs the server.
     */
    private void payViaAlipay() {
        // 请求支付宝订单信息
        AsyncTaskExecutor.executeAsyncTask(new doAlipayTask(), new String[0]);

        // 同时调用 tryPay 接口
        AsyncTaskExecutor.executeAsyncTask(new tryAlipayTask(), new String[0]);
    }
    
    /**
     * Loads the detail for the resvId pair passed as varargs, from initData, the update event, or
     * DoAlipayCheckTask after a payment.
     */
    private class RequestOrderDetailTask extends BaseAsyncTask<String, String[], Integer>{
        @Override
        protected Integer onExecute(String... params) {

            try {
        		JSONObject postBody = ServerURIBuilder.ParamsWithArgs(params);

        		String postString = JSON.toJSONString(postBody);
                String signKey = Md5Encrypt.getInstance().sign(postString);

                JSONObject parameters = new JSONObject();
                parameters.put("signKey", signKey);
                
        		StringEntity entity = new StringEntity(postString, HTTP.UTF_8);
        		String urlString = ServerURIBuilder.UriBuild("/order/orderDetail.json", parameters, true, "2.0");
        		// Reset before sending so that only a reply from this request can pass the null
        		// check below.
        		orderDetailResponse = null;

        		final HttpJsonPost client = new HttpJsonPost();
        		client.makeHTTPRequest(urlString, null, entity, new CommHttpClient.OnResponseReceivedListener()
        		{
	        	    @Override
	        	    public void onResponseReceived(InputStream response){
	    				try {
	    					orderDetailResponse = client.parseAs(OrderDetailResponse.class, response);
	    				} catch (Exception e) {
	    					e.printStackTrace();
	    				}
	        	    }
        		});

                if(orderDetailResponse == null){
                	L.d("No orderDetailResponse");
                	throw new IOException();
                }

            } catch (IOException e) {
                e.printStackTrace();
                return -2;
            }

            return 1;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            if(result != null && result == 1 ){
                // orderDetailResponse is non-null here, because onExecute returns 1 only after
                // checking it. If its result is null, updateViews simply does nothing.
                orderDetail = orderDetailResponse.result;

            	updateViews();
            }else{
            	L.d("Order Detail Pull Fail");
            	toast("Order Detail Pull Fail");
            }
        }
    }




    /**
     * Asks the server for the Alipay order text and its signature for this reservation. It is
     * started only from payViaAlipay, which is reachable only once orderDetail is loaded.
     */
    class doAlipayTask extends BaseAsyncTask<String, String[], Integer> {
        @Override
        protected Integer onExecute(String... params) {
            try {
                JSONObject postBody = new JSONObject();
                postBody.put("service", "alipay");

                // Subject is the reservation id, body is the hotel name, and totalFee is the order
                // amount as text.
                postBody.put("subject", currentOrder.ResvId);
                postBody.put("body", orderDetail.HotelName);
                postBody.put("totalFee", orderDetail.Amount);

                String postString = JSON.toJSONString(postBody);
                String signKey = Md5Encrypt.getInstance().sign(postString);

                JSONObject parameters = new JSONObject();
                parameters.put("signKey", signKey);

                StringEntity entity = new StringEntity(postString, HTTP.UTF_8);
                String urlString = ServerURIBuilder.UriBuild("/pay/doAlipay.json", parameters, true, "2.0");

                final HttpJsonPost client = new HttpJsonPost();
                client.makeHTTPRequest(urlString, null, entity, new CommHttpClient.OnResponseReceivedListener()
                {
                    @Override
                    public void onResponseReceived(InputStream response){
                        try {
                            doAlipayResponse = client.parseAs(HashResultHttpResponse.class, response);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

                if(doAlipayResponse == null){
                    L.d("doAlipay Fail");
                    throw new IOException();
                }

            } catch (IOException e) {
                e.printStackTrace();
                return -2;
            }

            return 1;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);

            if(result != null && result == 1 && doAlipayResponse != null
                    && doAlipayResponse.result != null) {
                // The SDK string is the server's content followed by the quoted signature and the
                // RSA sign type. For content a=1 and signature XYZ it becomes
                // a=1&sign="XYZ"&sign_type="RSA".
                String content = doAlipayResponse.result.get("content");
                String signKey = doAlipayResponse.result.get("signKey");

                // 准备支付，质询支付宝相关接口
                String orderString = content + "&sign=\""+signKey+"\"&sign_type=\"RSA\"";

                doAlipayStep2(orderString);

            }else {
                L.d("doAlipayResponse Fail");
                toast("付款失败");
            }
        }
    }

    /**
     *  步骤2： 通过订单信息调用支付宝支付接口.
     *
     * @param orderString 带签名的订单信息
     */
    private void doAlipayStep2(final String orderString) {
        L.i("orderString : " + orderString);

        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                // AliPay.pay returns the SDK's result string, so it runs on the new thread started
                // below. The result is sent to mHandler instead of touching views from that
                // thread.
                AliPay alipay = new AliPay(OrderDetailActivity.this, mHandler); // 构造AliPay对象

                String result = alipay.pay(orderString); // 调用支付接口
                L.i("result = " + result);

                // Tagging the message with RQF_PAY is what makes handleMessage parse the result;
                // the string itself rides in obj.
                Message msg = new Message();
                msg.what = RQF_PAY;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };

        // 在子线程中调用支付
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }


    /**
     * Created with the no-argument constructor while the activity is built, so it is bound to that
     * thread's Looper and handleMessage can show toasts and start tasks.
     */
    Handler mHandler = new Handler() { // 构造一个Handler
        @Override
        public void handleMessage(Message msg) {
            // The raw result is copied into the static Result.sResult for every message, before
            // the switch on what is checked.
            com.alipay.android.msp.Result.sResult = (String) msg.obj;
            L.dWithTag("ALIPAY", com.alipay.android.msp.Result.sResult);
            L.dWithTag("ALIPAY", com.alipay.android.msp.Result.getResult());

            switch (msg.what) {
                case RQF_PAY:

                    String result = com.alipay.android.msp.Result.sResult;
                    L.i("result : " + result);

                    final AlixPayResult resultObject = new AlixPayResult(result);

                    // Only status 9000 leads to the server check. Any other code ends the flow
                    // with the status message the SDK returned.
                    if(resultObject.statusCode == 9000) {
                        // 调用质询接口，确认支付状态
                        AsyncTaskExecutor.executeAsyncTask(new DoAlipayCheckTask(resultObject), new String[0]);
                    } else {
                        // 其他状态值则为支付失败
                        toast(resultObject.statusMessage);
                    }

                    break;

                default:
                    break;
            }
        }
    };


    /**
     * Reports the SDK's content and signature to the server, then reloads the order so the payment
     * status and buttons reflect the outcome.
     */
    class DoAlipayCheckTask extends BaseAsyncTask<String, String[], Integer> {
        HashResultHttpResponse resultHttpResponse;

        AlixPayResult payResult;

        public DoAlipayCheckTask(AlixPayResult result) {
            this.payResult = result;
        }

        @Override
        protected Integer onExecute(String... params) {
            try {
                JSONObject postBody = new JSONObject();
                postBody.put("service", "CallBack");
                // contentString and signString come from the AlixPayResult parsed in mHandler and
                // are passed through unchanged.
                postBody.put("content", payResult.contentString);
                postBody.put("sign", payResult.signString);

                String postString = JSON.toJSONString(postBody);
                String signKey = Md5Encrypt.getInstance().sign(postString);

                JSONObject parameters = new JSONObject();
                parameters.put("signKey", signKey);

                StringEntity entity = new StringEntity(postString, HTTP.UTF_8);
                String urlString = ServerURIBuilder.UriBuild("/pay/alipayCallBack.json", parameters, true);

                final HttpJsonPost client = new HttpJsonPost();
                client.makeHTTPRequest(urlString, null, entity, new CommHttpClient.OnResponseReceivedListener()
                {
                    @Override
                    public void onResponseReceived(InputStream response){
                        try {
                            resultHttpResponse = client.parseAs(HashResultHttpResponse.class, response);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

                if(resultHttpResponse == null){
                    L.d("checkAlipay Fail");
                    throw new IOException();
                }

            } catch (IOException e) {
                e.printStackTrace();
                return -2;
            }

            return 1;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);

            // The reload runs whenever the server returned a result map, whatever ReturnVal it
            // holds. A missing reply ends silently, with no toast.
            if(result != null && resultHttpResponse != null && resultHttpResponse.result != null) {
                Integer.parseInt(resultHttpResponse.result.get("ReturnVal"));

                // 刷新订单
                AsyncTaskExecutor.executeAsyncTask(new RequestOrderDetailTask(), "resvId", currentOrder.ResvId);
            }
        }
    }

    /**
     * 调用 tryPay 接口，不处理返回结果.
     */
    class tryAlipayTask extends BaseAsyncTask<String, String[], Integer> {
        /**
         * Unlike the other tasks, it never reads a reply. Its listener is empty, so only an
         * IOException while building or sending the request yields -2.
         */
        @Override
        protected Integer onExecute(String... params) {
            try {
                JSONObject postBody = new JSONObject();
                postBody.put("resvId", currentOrder.ResvId);

                String postString = JSON.toJSONString(postBody);
                String signKey = Md5Encrypt.getInstance().sign(postString);

                JSONObject parameters = new JSONObject();
                parameters.put("signKey", signKey);

                StringEntity entity = new StringEntity(postString, HTTP.UTF_8);
                String urlString = ServerURIBuilder.UriBuild("/pay/tryPay.json", parameters, true);

                final HttpJsonPost client = new HttpJsonPost();
                client.makeHTTPRequest(urlString, null, entity, new CommHttpClient.OnResponseReceivedListener()
                {
                    @Override
                    public void onResponseReceived(InputStream response){
                    }
                });

            } catch (IOException e) {
                e.printStackTrace();
                return -2;
            }

            return 1;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
        }
    }



    /**
     * Reloads the detail when an UpdateOrderDetailEvent is delivered through the event bus, using
     * the same request as initData.
     */
    @Subscribe
    public void onUpdateOrderDetailEvent(UpdateOrderDetailEvent event) {
    	// 重新刷新本页面
    	AsyncTaskExecutor.executeAsyncTask(new RequestOrderDetailTask(), "resvId", currentOrder.ResvId);
    }

    @Override
    public boolean onKeyDown (int keyCode, KeyEvent event){
        boolean flag = false;

        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            // Clears the refresh_status flag in the shared session on every back press, whichever
            // way the page was opened.
            app.session.put("refresh_status", false);

            if(isFromBookingActivity) {

                // When this page ends the booking flow, every tracked activity except MainActivity
                // and instances of this class is finished. The menu event then switches to My
                // Orders before this page closes.
                for(Activity act : app.activityManager) {
                    if(act.getClass() !=  MainActivity.class && act.getClass() != OrderDetailActivity.class) {
                        act.finish();
                    }
                }

                eventBus.post(new DisplayMenuFragmentEvent(MenuManager.MenuType.MY_ORDERS, true));

                finish();
            }

            // The base class still receives the back key after the custom handling, on both paths.
            flag = super.onKeyDown(keyCode, event);
        } else {
            flag = super.onKeyDown(keyCode, event);
        }

        return flag;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The first resume follows onCreate and only clears the flag. Later resumes send tracking
        // action "4" in the background.
        if(firstResume) {
            firstResume = false;
        } else {
            AsyncTaskExecutor.executeAsyncTask(new UserActionTask("4"), new String[0]); // 我的订单详情页埋点
        }

    }
}
