/*
 * Runs the in-app booking check for one room. verifyOrder writes the room's booking id and
 * activity tags into the Order it was given, then either sends the user to phone login and waits
 * for LoginFinishEvent on EventBus, or fills guest name and phone from the saved User and starts a
 * VerifyOrderTask. verifyOrderCompleter handles the task result, opening OrderConfirmActivity on
 * success and showing a message otherwise.
 */
package com.selvavik.hotel.order;

import android.app.Activity;
import android.text.TextUtils;

import com.selvavik.hotel.data.Constants;
import com.selvavik.hotel.http.exception.ExceptionHandler;
import com.selvavik.hotel.model.Hotel;
import com.selvavik.hotel.model.Order;
import com.selvavik.hotel.model.OrderVerifyInfo;
import com.selvavik.hotel.model.User;
import com.selvavik.hotel.protocol.model.HotelDetailResult;
import com.selvavik.hotel.task.InnmallTask;
import com.selvavik.hotel.task.TaskManager;
import com.selvavik.hotel.utility.Debug;
import com.selvavik.hotel.utility.Preferences;
import com.selvavik.hotel.view.PhoneLoginCommitActivity;
import com.selvavik.hotel.view.R;
import com.selvavik.hotel.widget.CustomProgressDialog;
import com.selvavik.hotel.widget.MyToast;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

/**
 * 功能：封装内部订单预定流程
 */
public class HotelInternalOrderHelper {
    Order order;
    Hotel hotel;
    HotelDetailResult.Room room;
    Activity activity;

    public HotelInternalOrderHelper(Activity activity,Order order, Hotel hotel, HotelDetailResult.Room room) {
        this.hotel = hotel;
        this.order = order;
        this.room = room;
        this.activity = activity;

    }

    /**
     * The handler unregisters whether or not login succeeded, so one login attempt leads to at
     * most one call of verifyOrder.
     */
    public void onEventMainThread(PhoneLoginCommitActivity.LoginFinishEvent event) {
        if (event.success && Constants.haveAccount()) {
            verifyOrder();
        }
        EventBus.getDefault().unregister(this, PhoneLoginCommitActivity.LoginFinishEvent.class);
    }

    public void verifyOrder() {
        if (room == null || room.getBooking() == null)
            return;
        HotelDetailResult.RoomBooking rs = room.getBooking();
        String roomid = rs.getRoomId();
        ArrayList<HotelDetailResult.ActivityTag> actTags = rs.getActivityTags();

        order.setRoomType(roomid);
        order.setActivityTags(actTags);

        // Registering before launching login ensures the LoginFinishEvent is received;
        // verification resumes in onEventMainThread.
        if (!Constants.haveAccount()) {
            EventBus.getDefault().register(this);
            PhoneLoginCommitActivity.launch(activity);
        } else  {
            User user = Preferences.getUser();
            if (user != null) {
                order.setGuestName(user.getName());
                order.setGuestPhone(user.getPhone());
            }
            internalVerify(null);
        }

    }

    /**
     * dialog may be null, as verifyOrder passes; it is set on the task before execution.
     */
    public void internalVerify(CustomProgressDialog dialog) {
        VerifyOrderTask task = new VerifyOrderTask(activity, "正在验证订单", order);
        task.setDialog(dialog);
        task.addOnTaskFinishedListener(new verifyOrderCompleter());
        TaskManager.getInstance().executeTask(task);
    }

    class verifyOrderCompleter implements InnmallTask.OnTaskFinishedListener<OrderVerifyInfo> {

        @Override
        public void onTaskFinish(OrderVerifyInfo result, InnmallTask task, Exception ex) {
            if (result != null) {
                // Stat 1 copies the verify result into the order before opening confirmation; stat
                // 3 shows nothing; any other stat shows the server message, or a default text when
                // it is empty.
                if (result.getStat() == 1) {//验证成功 继续后流程
                    OrderUtil.fillVerifyInfo(order, result);
                    OrderConfirmActivity.launch(activity, order, hotel, result);
                } else if (result.getStat() == 3) {
                    //不做处理
                } else {//提示
                    String msg = result.getMsg();
                    if(TextUtils.isEmpty(msg))msg="验证订单失败~";
                    MyToast.makeText(activity, msg, MyToast.LENGTH_LONG).show();
                }
            } else {
                Debug.error("verifyOrderCompleter", "" + ex);
                ExceptionHandler.MyToastException(activity, ex, R.string.unknow_exception);
            }
        }
    }
}
