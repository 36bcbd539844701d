/*
 * Runs the booking flow for hotels booked through a web channel: fetch the booking parameters,
 * make sure the user has a web session for the login type those parameters name, then call the
 * pre-verification endpoint to get the price. orderParamsPrepare starts the chain. Its finished
 * listener copies parameters into the shared Order and then either hands off to an
 * OnWebOrderParamTaskFinish callback or goes on to login and verifyOrder. The three-argument
 * verifyOrder merges its query with the response, fills price, guest, room-count and coupon fields
 * on the same Order, and reports through OnVerifyFinish. One progress dialog is passed along from
 * step to step.
 */
package com.selvavik.hotel.order;

import android.app.Activity;
import android.text.TextUtils;

import com.selvavik.hotel.data.Constants;
import com.selvavik.hotel.http.exception.ExceptionHandler;
import com.selvavik.hotel.log.MA;
import com.selvavik.hotel.model.ActionParam;
import com.selvavik.hotel.model.Coupon;
import com.selvavik.hotel.model.Hotel;
import com.selvavik.hotel.model.KeyValueModel;
import com.selvavik.hotel.model.Order;
import com.selvavik.hotel.protocol.model.HotelDetailResult;
import com.selvavik.hotel.task.InnmallTask;
import com.selvavik.hotel.task.OrderParamTask;
import com.selvavik.hotel.task.TaskManager;
import com.selvavik.hotel.utility.HotelUtil;
import com.selvavik.hotel.utility.Preferences;
import com.selvavik.hotel.view.InnmallApp;
import com.selvavik.hotel.view.PhoneLoginCommitActivity;
import com.selvavik.hotel.view.R;
import com.selvavik.hotel.webhacker.ErrorToastHandler;
import com.selvavik.hotel.webhacker.HttpTask;
import com.selvavik.hotel.webhacker.LoginHelper;
import com.selvavik.hotel.webhacker.TypeUtils;
import com.selvavik.hotel.webhacker.WebSession;
import com.selvavik.hotel.widget.CustomProgressDialog;
import com.selvavik.hotel.widget.MyToast;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

/**
 * 代订流程：先获取预订参数，再调预校验接口取价格
 *
 */
public class HotelWebOrderVerify {
    /**
     * Context used for tasks, toasts, preferences and launching the confirm screen.
     */
    Activity activity;

    /**
     * The order being booked; every step writes its results into this same object, so the confirm
     * screen sees all of them.
     */
    Order order;

    Hotel hotel;

    HotelDetailResult.Room room;

    /**
     * Optional; when non-null it receives the prepared parameters, and this class does not go on
     * to login or price verification.
     */
    OnWebOrderParamTaskFinish mOnWebOrderParamTaskFinish;

    public HotelWebOrderVerify(Activity activity, Order order, Hotel hotel, HotelDetailResult.Room room, OnWebOrderParamTaskFinish orderParamPrepareFinish) {
        this.hotel = hotel;
        this.order = order;
        this.activity = activity;
        this.mOnWebOrderParamTaskFinish = orderParamPrepareFinish;
    }

    /**
     * EventBus callback for the end of phone login. Only a successful login with an account
     * restarts parameter preparation. The subscriber unregisters itself whatever the outcome, so a
     * later login event does not start the flow again.
     */
    public void onEventMainThread(PhoneLoginCommitActivity.LoginFinishEvent event) {
        if (event.success && Constants.haveAccount()) {
            orderParamsPrepare();
        }
        EventBus.getDefault().unregister(this, PhoneLoginCommitActivity.LoginFinishEvent.class);
    }

    /**
     * Starts the chain by running the booking-parameter task; results arrive in the two listeners
     * below, and the task is queued at the end.
     */
    public void orderParamsPrepare() {
        OrderParamTask bookParamTask = new OrderParamTask(activity , order);
        // The dialog has to stay open after this task ends because it is passed on to login and
        // verification; the failure branches below dismiss it themselves.
        bookParamTask.setNeedDissmissDialog(false);
        bookParamTask.addOnTaskLoadingListener(new InnmallTask.OnTaskLoadingListener<ActionParam>() {
            @Override
            public void onTaskLoading(ActionParam result, InnmallTask task, Exception e) {
                if (result != null) {
                    // Only a successful parameter response (stat 1) updates stored state here.
                    if (result.getStat() == 1) {
                        if (result != null) {
                            if (!TextUtils.isEmpty(result.getRule())) {
                                // Remembers the channel rule for this hotel group under
                                // "bindchannel_" plus the group id, but only when the rule differs
                                // from the group id itself.
                                if (!TextUtils.equals(result.getRule(), hotel.getGroupId())) {
                                    Preferences.saveString(activity,"bindchannel_" + hotel.getGroupId(), result.getRule());
                                }
                            }

                            //保存下session，只保存第一个session参数
                            int type = TypeUtils.hotelGroupTotype(HotelUtil.getGroupId(hotel.getHid()));
                            // Copies the first "session." parameter whose value is non-null into
                            // the web session for this hotel group's type. The break stops after
                            // that one, so with "session.a"=null and "session.b"="x", only
                            // session.b is stored.
                            if (result.getParams() != null)
                            for (KeyValueModel keyValueModel : result.getParams()) {
                                if (keyValueModel.getKey().startsWith("session.")) {
                                    if (keyValueModel.getValue() != null) {
                                        WebSession.getInstance(InnmallApp.getInstance(),type).addSessionData(keyValueModel.getKey(), keyValueModel.getValue().toString());
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        });

        bookParamTask.addOnTaskFinishedListener(new InnmallTask.OnTaskFinishedListener<ActionParam>() {
            @Override
            public void onTaskFinish(ActionParam result, InnmallTask task, Exception e) {

                if (result != null) {
                    if (result.getStat() == 1) {
                        // Keeps the web order forms from the response on the order for later
                        // screens.
                        order.setWeborderForms(result.getWeborderForms());

                        // Stays empty when the response carries no logintype; this value decides
                        // which web login is checked below.
                        String logintype = "";
                        if (result.getParams() != null) {
                            HashMap<String,Object> params = result.getParamMap();
                            if(params!=null) {
                                if(params.containsKey("logintype")) {
                                    logintype = params.get("logintype").toString();
                                }
                                // The response may name the hotel "hotelid" or "hotelId". The
                                // lower-case key wins, and a camel-case value is also written back
                                // under "hotelid" in the returned map.
                                if(params.containsKey("hotelid")) {
                                    order.setWebHotelId(params.get("hotelid").toString());
                                } else if(params.containsKey("hotelId")) {
                                    order.setWebHotelId(params.get("hotelId").toString());
                                    params.put("hotelid", order.getWebHotelId());
                                }
                                // Same handling for the room type: "roomtype" wins over "roomId",
                                // and a roomId value is copied under "roomtype".
                                if(params.containsKey("roomtype")) {
                                    order.setRoomType(params.get("roomtype").toString());
                                } else if(params.containsKey("roomId")) {
                                    order.setRoomType(params.get("roomId").toString());
                                    params.put("roomtype", order.getRoomType());
                                }
                                if (params.containsKey("price_total")) {
                                    order.setTotalPrice(params.get("price_total").toString());
                                }
                                // Maximum rooms bookable. A value that is not an integer, such as
                                // "2.0", is ignored, and the order keeps its previous maximum.
                                if(params.containsKey("roomNum")) {
                                    try {
                                        int roommax = Integer.parseInt(params.get("roomNum").toString());
                                        order.setRoomMaxNum(roommax);
                                    }catch (Exception e1){}
                                }

                                // Same lenient parse for the customer flag: "1" sets 1, and
                                // anything unparsable leaves the order as it was.
                                if(params.containsKey("ifCustomer")) {
                                    try {
                                        int ifCustomer = Integer.parseInt(params.get("ifCustomer").toString());
                                        order.setIfCustomer(ifCustomer);
                                    }catch (Exception e2){}
                                }

                            }
                        }
                        // A supplied callback takes over from here with the still-open dialog; no
                        // login check or verification happens in this class.
                        if (mOnWebOrderParamTaskFinish != null) {
                            mOnWebOrderParamTaskFinish.onFinish(result, order, hotel, task.getDialog());
                        } else {
                            // Checks the web session for the login type the parameters asked for;
                            // the login helper runs first only when that session is not logged in.
                            if (!WebSession.getInstance(activity, TypeUtils.hotelGroupTotype(HotelUtil.getGroupId(hotel))).isLogin(logintype)) {
                                final CustomProgressDialog finalDialog = task.getDialog();
                                final String finalLogintype = logintype;
                                HashMap<String, Object> params = result.getParamMap();
                                if (params != null) {
                                    // Marks the login as coming from the order flow.
                                    params.put("from", "order");
                                }
                                LoginHelper loginHelper = new LoginHelper(activity, TypeUtils.hotelGroupTotype(hotel.getGroupId()), params, true, null);
                                loginHelper.login(result.getParamMap(), new LoginHelper.OnLoginFinish() {
                                    @Override
                                    public void onLoginFinish(InnmallTask task, Map<String, Object> resultmap, boolean loginsuccess, String resultMsg) {
                                        // Re-checks the session rather than relying on
                                        // loginsuccess, so verification runs only if the required
                                        // login type is now active.
                                        if (WebSession.getInstance(activity, TypeUtils.hotelGroupTotype(HotelUtil.getGroupId(hotel))).isLogin(finalLogintype)) {
                                            verifyOrder(result, task.getDialog());
                                            try {
                                                // Chooses the analytics label from
                                                // client_newregister. A value of 1 gets the first
                                                // label, and a missing key or any other integer gets
                                                // the second. An unparsable value throws, and the
                                                // catch drops the event.
                                                if (resultmap != null && resultmap.containsKey("client_newregister") && Integer.parseInt(resultmap.get("client_newregister").toString()) == 1) {
                                                    MA.onEvent("ordervalidation", MA.createMap("bindWhether", "点预订后登录"));
                                                } else {
                                                    MA.onEvent("ordervalidation", MA.createMap("bindWhether", "注册登录"));
                                                }
                                            } catch (Exception e) {
                                            }

                                        } else {
                                            // When login failed with no message and no logintype
                                            // was given, a default message is shown; in debug
                                            // builds it says the parameter response lacked
                                            // logintype.
                                            if (TextUtils.isEmpty(resultMsg) && TextUtils.isEmpty(finalLogintype)) {
                                                if (Constants.DEBUG) {
                                                    resultMsg = "翻译接口没返回logintype~";
                                                } else {
                                                    resultMsg = "登录失败，您可以尝试其他房型或稍候重试~";
                                                }
                                            }
                                            if (!TextUtils.isEmpty(resultMsg)) {
                                                MyToast.makeText(activity, resultMsg, MyToast.LENGTH_SHORT).show();
                                            }
                                            // This is where the chain ends on login failure, so
                                            // the dialog is closed here.
                                            if (task.getDialog() != null) {
                                                task.getDialog().dismiss();
                                            }
                                        }
                                    }
                                }, finalDialog);
                            } else {
                                //需要重新获取订单金额
                                MA.onEvent("ordervalidation", MA.createMap("bindWhether", "已登录"));
                                // Already logged in: go straight to price verification with the
                                // same dialog.
                                verifyOrder(result, task.getDialog());
                            }
                        }
                    } else {
                        // A non-success stat ends the flow: close the dialog and show the server's
                        // message.
                        if (task.getDialog() != null) {
                            task.getDialog().dismiss();
                        }
                        String msg = result.getMsg();
                        MyToast.showLoadFailText(activity, msg);
                    }
                } else {
                    // No result means the task failed; the exception is shown, with a generic
                    // string as fallback.
                    if (task.getDialog() != null) {
                        task.getDialog().dismiss();
                    }
                    ExceptionHandler.MyToastException(activity, e, R.string.unknow_exception);
                }
            }
        });

        TaskManager.getInstance().executeTask(bookParamTask);
    }

    /**
     * Default verification for this flow: marks the order as booking type 0 and opens the confirm
     * screen only on success. Failures have already been shown as toasts by the three-argument
     * version.
     */
    public void verifyOrder(final ActionParam bookParams, final CustomProgressDialog dialog) {
        order.setBookingType(0);

        verifyOrder(bookParams, dialog, new OnVerifyFinish() {
            @Override
            public void onVerifyFinish(Order order, Hotel hotel, HashMap<String, Object> resultmap, boolean verifysuccess) {

                if (verifysuccess) {
                    OrderConfirmActivity.launch(activity, order, hotel, resultmap, bookParams);
                }
            }
        });
    }

    /**
     * Calls the verify_order endpoint for this hotel group's type, fills the order from the
     * answer, then calls onVerifyFinish, which may be null.
     */
    public void verifyOrder(final ActionParam bookParams, final CustomProgressDialog dialog, final OnVerifyFinish onVerifyFinish) {
        final HttpTask httpTask = HttpTask.createInstance(activity, "verify_order", TypeUtils.hotelGroupTotype(hotel.getGroupId()));
        httpTask.setDialog(dialog);

        final HashMap<String, Object> qp = new HashMap<>();
        // Base query from the order. Any key also present in the booking parameters is overwritten
        // by the putAll below, so a parameter "hotelid" replaces the order's web hotel id.
        qp.put("hotelid", order.getWebHotelId());
        qp.put("checkin", order.getCheckIn());
        qp.put("checkout", order.getCheckOut());
        qp.put("roomcount", String.valueOf(order.getRoomNum()));
        qp.put("hotelname", order.getHotelName());
        qp.put("roomtypename", order.getRoomTypeName());

        if (bookParams != null) {
            if (bookParams.getParams() != null) {
                HashMap<String, Object> paramMap = bookParams.getParamMap();
                qp.putAll(paramMap);
            }
        }

        // Coupon selection defaults to "1" when the parameters did not set it, and the default is
        // mirrored into bookParams so the confirm screen sees the same choice.
        if(!qp.containsKey("selectCoupon")){
            qp.put("selectCoupon","1");
            if (bookParams != null) {
                bookParams.put("selectCoupon","1");
            }
        }

        httpTask.addTaskQuery(qp);

        httpTask.setmOnLoadingListener(new HttpTask.OnLoadingListener() {
            @Override
            public void onLoading(Map<String, Object> resultMap, HttpTask task, int isJson, String resultMsg) {
                // Takes the user rank from an early JSON result, falling back to the session's
                // stored rank when the response had none; errors here are swallowed so the request
                // continues.
                if (isJson == 1 && resultMap != null) {
                    try {
                        if (resultMap.containsKey("session.userrank")) {
                            order.setUserRank(resultMap.get("session.userrank").toString());
                        }
                        if (TextUtils.isEmpty(order.getUserRank())) {
                            order.setUserRank(WebSession.getInstance(InnmallApp.getInstance(), TypeUtils.hotelGroupTotype(hotel.getGroupId())).getValue("session.userrank"));
                        }
                    } catch (Exception ee) {

                    }
                }
            }
        });

        httpTask.setOnFinishedListener(new HttpTask.OnFinishedListener() {
            @Override
            public void onFininshed(Map<String, Object> resultMap, InnmallTask notUsetask, int isJson, String resultMsg) {

                // A price_total is required. Without it, a JSON map gets a generic price-failure
                // toast and is passed back with false. A non-JSON or null result goes to the error
                // toaster and reports false with no map.
                if (isJson != 1 || resultMap == null || !resultMap.containsKey("price_total")) {
                    if (isJson == 1 && resultMap != null) {
                        MyToast.makeText(activity, "获取价格失败，请稍后重试~", MyToast.LENGTH_SHORT).show();
                        if(onVerifyFinish!=null){
                            onVerifyFinish.onVerifyFinish(order,hotel,(HashMap<String, Object>) resultMap,false);
                        }
                    } else {
                        ErrorToastHandler.toastError(activity, resultMsg, resultMap);
                        if(onVerifyFinish!=null){
                            onVerifyFinish.onVerifyFinish(order,hotel,null,false);
                        }
                    }
                } else {
                    // Merged result: query first, then response, so a key in both, such as
                    // roomcount, takes the server's value.
                    HashMap<String, Object> newmap = new HashMap<String, Object>(15);
                    newmap.putAll(qp);
                    newmap.putAll(resultMap);
                    if (resultMap.containsKey("price_total")) {
                        order.setTotalPrice(resultMap.get("price_total").toString());
                        // The original price is saved before any coupon discount below, so it
                        // stays undiscounted and without the currency sign added later.
                        order.setOriTotalPrice(order.getTotalPrice());
                    }
                    if (resultMap.containsKey("session.guestname")) {
                        order.setGuestName((String) resultMap.get("session.guestname"));
                    }
                    if (resultMap.containsKey("session.mobile")) {
                        order.setGuestPhone(resultMap.get("session.mobile").toString());
                    }

                    // Guest name falls back from the response to the web session's "session.name",
                    // then to the stored "name" preference; the last step applies only when an
                    // account exists.
                    if (TextUtils.isEmpty(order.getGuestName())) {
                        order.setGuestName(WebSession.getInstance(InnmallApp.getInstance(), TypeUtils.hotelGroupTotype(hotel.getGroupId())).getValue("session.name"));
                    }
                    if (TextUtils.isEmpty(order.getGuestName()) && Constants.haveAccount()) {
                        order.setGuestName(Preferences.getString(InnmallApp.getInstance(), "name", ""));
                    }
                    // Guest phone uses the same chain, but the stored "mobile" preference is used
                    // without the account check.
                    if (TextUtils.isEmpty(order.getGuestPhone())) {
                        order.setGuestPhone(WebSession.getInstance(InnmallApp.getInstance(), TypeUtils.hotelGroupTotype(hotel.getGroupId())).getValue("session.mobile"));
                    }
                    if (TextUtils.isEmpty(order.getGuestPhone())) {
                        order.setGuestPhone(Preferences.getString(InnmallApp.getInstance(), "mobile", ""));
                    }

                    if (resultMap.containsKey("session.userrank")) {
                        order.setUserRank(resultMap.get("session.userrank").toString());
                    }
                    if (TextUtils.isEmpty(order.getUserRank())) {
                        order.setUserRank(WebSession.getInstance(InnmallApp.getInstance(), TypeUtils.hotelGroupTotype(hotel.getGroupId())).getValue("session.userrank"));
                    }

                    // Real check-in details default to the guest details only when they are not
                    // already set, so values entered earlier are kept.
                    if (TextUtils.isEmpty(order.getRealCheckName())) {
                        order.setRealCheckName(order.getGuestName());
                    }
                    if (TextUtils.isEmpty(order.getRealCheckPhone())) {
                        order.setRealCheckPhone(order.getGuestPhone());
                    }
                    // The server's room count and maximum override earlier values; unparsable ones
                    // are ignored.
                    if (resultMap.containsKey("roomcount")) {
                        try {
                            int roomnum = Integer.parseInt(resultMap.get("roomcount").toString());
                            order.setRoomNum(roomnum);
                        } catch (Exception e) {

                        }
                    }
                    if (resultMap.containsKey("roomNum")) {
                        try {
                            int roommax = Integer.parseInt(resultMap.get("roomNum").toString());
                            order.setRoomMaxNum(roommax);
                        } catch (Exception e) {

                        }
                    }

                    if(resultMap.containsKey("ifCustomer")) {
                        try {
                            int ifCustomer = Integer.parseInt(resultMap.get("ifCustomer").toString());
                            order.setIfCustomer(ifCustomer);
                        }catch (Exception e1){}
                    }

                    // Cleared first so a coupon from an earlier verification of the same order
                    // does not survive a response that no longer offers one.
                    order.setCouponEngine(null);
                    if (resultMap.containsKey("canUseCoupon")) {
                        String canuse = resultMap.get("canUseCoupon").toString();
                        // Only "true" or "1" enables a coupon; the hint, amount, type and short
                        // hint are copied when present.
                        if(TextUtils.equals(canuse,"true") || TextUtils.equals("1",canuse)) {
                            Coupon couponEngine = new Coupon();
                            if (resultMap.containsKey("hint")) {
                                couponEngine.setHint(resultMap.get("hint").toString());
                            }
                            if (resultMap.containsKey("cashAmount")) {
                                couponEngine.setCashAmount(resultMap.get("cashAmount").toString());
                            }
                            if (resultMap.containsKey("couponType")) {
                                couponEngine.setConponType(resultMap.get("couponType").toString());
                            }
                            if(resultMap.containsKey("hint_abbr")){
                                couponEngine.setHint_abbr(resultMap.get("hint_abbr").toString());
                            }

                            order.setCouponEngine(couponEngine);
                        }
                    }else{
                        // With no canUseCoupon key, the selection flag is dropped from the merged
                        // map; when the key is present but false, the flag is kept.
                        newmap.remove("selectCoupon");
                    }

                    if(order.getCouponEngine()!=null){
                        String couponType = order.getCouponEngine().getConponType();
                        String seletecoupon = "1";
                        if(newmap.containsKey("selectCoupon")){
                            seletecoupon = newmap.get("selectCoupon").toString();
                        }

                        // The discount applies only when the coupon is selected, has a cash amount
                        // and is not the cash-back type. Example: total "300" and amount "50.5"
                        // give 249.5, cut to 249. A result of 0 or less keeps the full price, and
                        // a price that will not parse, such as one already carrying "￥", is left
                        // unchanged.
                        if(TextUtils.equals("1",seletecoupon)) {
                            if (!TextUtils.isEmpty(order.getCouponEngine().getCashAmount()) && !TextUtils.equals(couponType, "返现劵")) {
                                try {
                                    float totalPrice = Float.parseFloat(order.getTotalPrice());
                                    float couponPrice = Float.parseFloat(order.getCouponEngine().getCashAmount());
                                    int newTotalPrice = (int) (totalPrice - couponPrice);
                                    if (newTotalPrice > 0) {
                                        order.setTotalPrice("" + newTotalPrice);
                                    }
                                } catch (Exception e) {
                                }
                            }
                        }
                    }

                    // Adds the currency sign once, so "249" becomes "￥249" and "￥249" stays as it
                    // is.
                    if (!TextUtils.isEmpty(order.getTotalPrice())) {
                        if (!order.getTotalPrice().contains("￥")) {
                            order.setTotalPrice("￥" + order.getTotalPrice());
                        }
                    }

                    // UI form items are built from the merged map only after all order fields are
                    // set.
                    order.setChannelDesc(hotel.getBrand());
                    OrderUIItemCreator.setUIForm(order, newmap);

                    // Set again on success so the booking type is 0 even when this version is
                    // called without the two-argument wrapper.
                    order.setBookingType(0);
                    if(onVerifyFinish!=null){
                        onVerifyFinish.onVerifyFinish(order,hotel,newmap,true);
                    }
                }
            }
        });

        TaskManager.getInstance().executeTask(httpTask);
    }

    /**
     * Receives the prepared booking parameters, the filled order and the still-open progress
     * dialog, which the receiver handles from then on.
     */
    public interface OnWebOrderParamTaskFinish {
        public void onFinish(ActionParam bookParams, Order order, Hotel hotel, CustomProgressDialog dialog);
    }

    /**
     * isok is true only when a price was returned; on failure, resultMap is either the raw
     * response map or null.
     */
    public interface OnVerifyFinish{
        void onVerifyFinish(Order order,Hotel hotel,HashMap<String, Object> resultMap,boolean isok);
    }
}
