/*
 * Chooses how a room on the hotel detail page gets booked. verifyOrder branches on the room's
 * booking status: one branch lets the user call the hotel, the other fills the shared Order and
 * runs an OrderParamTask whose result feeds orderSwitch. orderSwitch books either through the
 * hotel group's web session (type 0), logging in through LoginHelper first when needed and then
 * handing off to HotelWebOrderVerify, or internally through HotelInternalOrderHelper (type 1). The
 * parameter task's progress dialog stays open only on the web path and travels along with it.
 */
package com.selvavik.hotel.order;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.selvavik.hotel.data.Constants;
import com.selvavik.hotel.log.MA;
import com.selvavik.hotel.model.ActionParam;
import com.selvavik.hotel.model.Hotel;
import com.selvavik.hotel.model.KeyValueModel;
import com.selvavik.hotel.model.Order;
import com.selvavik.hotel.protocol.model.HotelDetailResult;
import com.selvavik.hotel.task.InnmallTask;
import com.selvavik.hotel.task.OrderParamTask;
import com.selvavik.hotel.task.TaskManager;
import com.selvavik.hotel.utility.HotelUtil;
import com.selvavik.hotel.utility.Util;
import com.selvavik.hotel.utility.ViewUtility;
import com.selvavik.hotel.webhacker.LoginHelper;
import com.selvavik.hotel.webhacker.TypeUtils;
import com.selvavik.hotel.webhacker.WebSession;
import com.selvavik.hotel.widget.CustomAlertDialog;
import com.selvavik.hotel.widget.CustomProgressDialog;
import com.selvavik.hotel.widget.MyToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 功能：订单预定策略
 */
public class HotelOrderHelper {
    Order order;
    Hotel hotel;
    Activity activity;


    public HotelOrderHelper(Order order, Hotel hotel, Activity activity) {
        this.order = order;
        this.hotel = hotel;
        this.activity = activity;
    }

    /**
     * 处理订单流程
     */
    public void verifyOrder(final HotelDetailResult.Room room) {
        // The analytics event is recorded on every call, even when the room has no booking and the
        // method returns at once.
        MA.onEvent("hoteldetailorder");
        if (room == null || room.getBooking() == null)
            return;


        HotelDetailResult.RoomBooking booking = room.getBooking();
        if (booking == null)
            return;

        // Status 2 offers phone calls: with several numbers a dialog lists their keys and dials
        // the chosen value, with exactly one it dials directly, and with none nothing happens.
        if (booking.getStatus() == 2) {
            final ArrayList<KeyValueModel> tels = booking.getTels();
            if (Util.getListSize(tels) > 1) {
                CustomAlertDialog dialog = new CustomAlertDialog(activity);
                // tnames is filled in list order, so a dialog index points back to the same
                // element of tels.
                String[] tnames = new String[tels.size()];
                int i = 0;
                for (KeyValueModel kv : tels) {
                    tnames[i++] = kv.getKey();
                }
                dialog.setItems(tnames, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The bounds check keeps the index inside tels; the dialog is dismissed
                        // either way.
                        if (which >= 0 && which < tels.size()) {
                            KeyValueModel kv = tels.get(which);
                            ViewUtility.goTelView(activity, kv.getValue());
                        }
                        dialog.dismiss();
                    }
                });
                dialog.setTitle("拨打电话");
                dialog.show();
            } else if (Util.getListSize(tels) == 1) {
                KeyValueModel kv = tels.get(0);
                if (kv != null)
                    ViewUtility.goTelView(activity, kv.getValue());
            }
        } else if (booking.getStatus() == 1) {
            // Status 1 fills the order from hotel and room; the booking parameters
            // (/order/v1/translate) then give the booking type that orderSwitch follows. Any
            // other status does nothing.
            fillOrder(order, room);
            OrderParamTask paramTask = new OrderParamTask(activity, order);
            // The dialog is left open so the listener can decide: it is closed for every outcome
            // except booking type 0, which passes it on to the web verify flow.
            paramTask.setNeedDissmissDialog(false);
            paramTask.addOnTaskFinishedListener(new InnmallTask.OnTaskFinishedListener<ActionParam>() {
                @Override
                public void onTaskFinish(ActionParam result, InnmallTask task, Exception e) {
                    // Only the first BookingType is used, and only when stat is 1 and the list is
                    // non-empty; stat 0 or an empty list gives a null type, which orderSwitch
                    // reports with an error toast.
                    ActionParam.BookingType type = result != null && result.getStat() == 1
                            && Util.getListSize(result.getBookings()) > 0 ? result.getBookings().get(0) : null;
                    if ((type == null || type.bookingType != 0) && task.getDialog() != null) {
                        task.getDialog().dismiss();
                    }
                    orderSwitch(room, result, type, task.getDialog());
                }
            });
            TaskManager.getInstance().executeTask(paramTask);
        }


    }

    /**
     * 填充基本额基本的订单信息
     *
     * @param cloneOrder
     * @param room
     */
    private void fillOrder(Order cloneOrder, HotelDetailResult.Room room) {
        // Defaults are one person, one room and pay-at-hotel; the booking's room id is set as both
        // room type and internal room type.
        if (room == null || room.getBooking() == null)
            return;
        cloneOrder.setPerson(1);
        cloneOrder.setRoomNum(1);
        cloneOrder.setPayment("到店付款");

        cloneOrder.setHid(hotel.getHid());
        cloneOrder.setHotelName(hotel.getName());
        cloneOrder.setHotelTel(hotel.getPhone());
        cloneOrder.setHotelAddress(hotel.getAddress());
        
        cloneOrder.setHotelBrand(hotel.getBrand());

        cloneOrder.setLat(hotel.getLat());
        cloneOrder.setLnt(hotel.getLnt());

        cloneOrder.setRoomType(room.getBooking().getRoomId());
        cloneOrder.setInternalRoomType(room.getBooking().getRoomId());
        cloneOrder.setRoomTypeName(room.getRoomName());
        cloneOrder.setActivityTags(room.getBooking().getActivityTags());

        // Booking type starts as 1 and is overwritten in orderSwitch from the parameter task's
        // result.
        cloneOrder.setBookingType(1);
        cloneOrder.setRatePlanId(room.getBooking().getRatePlanId());



        cloneOrder.setChannelDesc(hotel.getBrand());
    }
    /**
     * 处理订单流程
     */
    private void orderSwitch(final HotelDetailResult.Room room,final ActionParam params, ActionParam.BookingType type, final CustomProgressDialog dialog) {
        // Both params and type must be present, or a generic error toast is shown; a booking type
        // other than 0 or 1 is stored on the order but triggers nothing.
        if (type != null && params != null) {
            this.order.setBookingType(type.bookingType);
            if (type.bookingType == 0) {
                // logintype stays empty when params or the logintype key is missing; it is made
                // final so the login callback can read it.
                String tmplogin = "";
                if (params.getParams() != null) {
                    HashMap<String, Object> pm = params.getParamMap();
                    if (pm != null && pm.containsKey("logintype")) {
                        tmplogin = pm.get("logintype").toString();
                    }
                }
                final String logintype = tmplogin;

                // The session is chosen by the hotel group's type; an existing login for this
                // logintype goes straight to HotelWebOrderVerify with the still-open dialog.
                WebSession websession = WebSession.getInstance(activity, TypeUtils.hotelGroupTotype(HotelUtil.getGroupId(hotel)));
                if (websession.isLogin(logintype)) {
                     MA.onEvent("ordervalidation", MA.createMap("bindWhether","已登录"));
                    HotelWebOrderVerify verify = new HotelWebOrderVerify(activity, this.order, hotel, room, null);
                    verify.verifyOrder(params, dialog);

                } else {
                    // The param map is tagged with from=order before it is handed to LoginHelper.
                    HashMap<String, Object> temp = params.getParamMap();
                    if (temp != null) {
                        temp.put("from", "order");
                    }
                    LoginHelper login = new LoginHelper(activity, TypeUtils.hotelGroupTotype(hotel.getGroupId()), temp, true, null);
                    login.login(params.getParamMap(), new LoginHelper.OnLoginFinish() {

                        @Override
                        public void onLoginFinish(InnmallTask task, Map<String, Object> datas, boolean tag, String msg) {
                            // The callback runs whether or not login worked, so the session is
                            // fetched and checked again; success continues to web verification
                            // with the same dialog.
                            WebSession websession = WebSession.getInstance(activity, TypeUtils.hotelGroupTotype(HotelUtil.getGroupId(hotel)));
                            if (websession.isLogin(logintype)) {
                                HotelWebOrderVerify verify = new HotelWebOrderVerify(activity, order, hotel, room, null);
                                verify.verifyOrder(params, dialog);
                                try {
                                    // client_newregister equal to 1 picks one analytics label and
                                    // a missing key picks the other; a non-numeric value throws,
                                    // is swallowed and logs nothing.
                                    if (datas != null && datas.containsKey("client_newregister") && Integer.parseInt(datas.get("client_newregister").toString()) == 1) {
                                            MA.onEvent("ordervalidation",  MA.createMap("bindWhether","点预订后登录"));

                                    } else {
                                           MA.onEvent("ordervalidation",  MA.createMap("bindWhether","注册登录"));
                                    }
                                } catch (Exception ee) {
                                }
                            } else {
                                // A default message is supplied only when both msg and logintype
                                // are empty, with different text in debug builds.
                                if (TextUtils.isEmpty(msg) && TextUtils.isEmpty(logintype)) {
                                    if (Constants.DEBUG)
                                        msg = "翻译接口没返回logintype~";
                                    else
                                        msg = "登录失败，您可以尝试其他房型或稍候重试~";
                                }
                                if (!TextUtils.isEmpty(msg))
                                    MyToast.makeText(activity, msg, MyToast.LENGTH_SHORT).show();
                                if (task.getDialog() != null)
                                    task.getDialog().dismiss();
                            }


                        }
                    }, dialog);

                }

            } else if (type.bookingType == 1) {
                // Type 1 hands the same order, hotel and room to HotelInternalOrderHelper, whose
                // verifyOrder may ask for phone login first.
                orderInternal(room);
            }

        } else {
            MyToast.makeText(activity, "程序出错,请稍后重试~", MyToast.LENGTH_SHORT).show();
        }
    }


    /**
     * 内部预定
     *
     * @param room
     */
    private void orderInternal(HotelDetailResult.Room room) {
        HotelInternalOrderHelper oprator = new HotelInternalOrderHelper(activity, order, hotel, room);
        oprator.verifyOrder();
    }

}
