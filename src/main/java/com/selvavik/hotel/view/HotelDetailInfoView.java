/*
 * Shows one hotel's distance, address and phone button inside a frame, and turns taps on the
 * address or phone into a route screen or a dial picker, logging an analytics event for each.
 * setHotel fills the injected views and stores the hotel, which the click handlers and favClick
 * later read, so it must run before any tap. favClick switches the favourite state through a
 * server task and, on success, flips the local flag and the stored record. A successful login
 * event runs favClick once and then unregisters this view from that event class.
 */
package com.selvavik.hotel.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.selvavik.hotel.data.HotelDetailDBUtil;
import com.selvavik.hotel.http.exception.ExceptionHandler;
import com.selvavik.hotel.log.MA;
import com.selvavik.hotel.model.BaseModel;
import com.selvavik.hotel.model.Hotel;
import com.selvavik.hotel.task.AddFavHotelTask;
import com.selvavik.hotel.task.CancelFavoriteTask;
import com.selvavik.hotel.task.InnmallTask;
import com.selvavik.hotel.task.TaskManager;
import com.selvavik.hotel.utility.ViewUtility;
import com.selvavik.hotel.utility.inject.InjectHelper;
import com.selvavik.hotel.utility.inject.ViewInject;
import com.selvavik.hotel.widget.MyToast;

import de.greenrobot.event.EventBus;

import java.text.NumberFormat;

/**
 * 酒店信息显示View的包装类
 *
 */
public class HotelDetailInfoView extends FrameLayout implements View.OnClickListener {

    /**
     * The annotated fields are filled by InjectHelper from the view ids during init, so they stay
     * null until the layout is inflated.
     */
    @ViewInject(id = R.id.distance_tv)
    TextView distance_tv;
    @ViewInject(id = R.id.address_tv)
    TextView address_tv;
    @ViewInject(id = R.id.tel_btn)
    View tel_btn;

    /**
     * Holds the last non-null hotel given to setHotel; listeners are attached only there, so taps
     * never arrive before it is set.
     */
    Hotel hotel;

    public HotelDetailInfoView(Context context) {
        super(context);
        init();
    }

    public HotelDetailInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public HotelDetailInfoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // Attaching to this frame makes the inflated layout a child of the view itself.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.hoteldetail_info_view, this, true);
        // Must follow the inflate, since injection looks the ids up in that view tree.
        InjectHelper.inject(this, view, 0);
    }

    /**
     * 设置酒店信息
     *
     * @param hotel
     */
    public void setHotel(Hotel hotel, String searchPlace) {
        // A null hotel leaves both the views and the stored hotel unchanged.
        if (hotel != null) {
            this.hotel = hotel;

            // Zero or negative distances hide the label, whatever the search place.
            if (hotel.getDistance() > 0) {
                NumberFormat format = NumberFormat.getNumberInstance();
                // Between zero and one fraction digit, so 1500 / 1000.0 shows "1.5" and 12000
                // shows "12".
                format.setMaximumFractionDigits(1);
                format.setMinimumFractionDigits(0);
                String distance = "";
                // A named search place wins; otherwise distance from the user is shown only for
                // distance type 0 with a positive value, else the distance field is labelled as
                // from the city centre.
                if (!TextUtils.isEmpty(searchPlace)) {
                    distance = format.format(hotel.getDistance() / 1000.0f);
                    distance = "距" + searchPlace + distance + "km";
                } else {
                    if(hotel.getDistanceType() == 0 && hotel.getDistanceFromMe() > 0){
                        distance = format.format(hotel.getDistanceFromMe() / 1000.0f);
                        distance = "距您" + distance + "km";
                    }else {
                        distance = format.format(hotel.getDistance() / 1000.0f);
                        distance = "距市中心" + distance + "km";
                    }
                }
                distance_tv.setText(distance);
                distance_tv.setVisibility(View.VISIBLE);
            } else {
                distance_tv.setVisibility(View.GONE);
            }

            // An empty address keeps whatever text the view already had but stops it from opening
            // the route screen.
            if (!TextUtils.isEmpty(hotel.getAddress())) {
                address_tv.setText(hotel.getAddress());
                address_tv.setOnClickListener(this);
            } else {
                address_tv.setOnClickListener(null);
            }
            // A hidden phone button keeps any earlier listener, which is harmless while it is
            // gone.
            if (!TextUtils.isEmpty(hotel.getPhone())) {
                tel_btn.setVisibility(View.VISIBLE);
                tel_btn.setOnClickListener(this);
            } else {
                tel_btn.setVisibility(View.GONE);
            }

        }
    }

    private void setFavView(){
    }

    private void favClick(){
        // The favourite flag is treated as 0 for not saved and anything else as saved, so the tap
        // toggles it.
        if(hotel.getIsFavorite() == 0){
            AddFavHotelTask task = new AddFavHotelTask(getContext(), "正在收藏酒店", hotel);
            task.addOnTaskFinishedListener(new InnmallTask.OnTaskFinishedListener<BaseModel>() {

                @Override
                public void onTaskFinish(BaseModel result,
                                         InnmallTask task, Exception e) {
                    // A null result means the task failed, and its exception is shown; a result
                    // whose stat is not 1 shows the server message and leaves the flag as it was.
                    if (result != null) {
                        if (result.getStat() == 1) {
                            hotel.setIsFavorite(1);
                            setFavView();
                            // The local hotel object and the stored record are both updated, so
                            // they stay in step.
                            HotelDetailDBUtil.updateHotelFav(hotel.getHid(), true);
                        }else {
                            MyToast.showLoadFailText(getContext(), result.getMsg());
                        }
                    }else {
                        ExceptionHandler.MyToastException(getContext(), e, R.string.unknow_exception);
                    }
                }
            });
            TaskManager.getInstance().executeTask(task);
        }else {
            CancelFavoriteTask.CancelTask task = new CancelFavoriteTask.CancelTask(getContext(), "正在取消收藏", hotel.getHid());
            task.addOnTaskFinishedListener(new InnmallTask.OnTaskFinishedListener<BaseModel>() {

                @Override
                public void onTaskFinish(BaseModel result, InnmallTask task,
                                         Exception e) {

                    if (result != null) {
                        if (result.getStat() == 1) {
                            hotel.setIsFavorite(0);
                            setFavView();
                            HotelDetailDBUtil.updateHotelFav(hotel.getHid(), false);
                        }else {
                            MyToast.showLoadFailText(getContext(), result.getMsg());
                        }
                    }else {
                        ExceptionHandler.MyToastException(getContext(), e, R.string.unknow_exception);
                    }
                }
            });
            TaskManager.getInstance().executeTask(task);
        }
    }

    /**
     * Only a successful login triggers the pending favourite change; a failed one keeps the
     * subscription for a later attempt.
     */
    public void onEventMainThread(PhoneLoginCommitActivity.LoginFinishEvent event) {

        if (event != null && event.success) {
            favClick();
            // Unregistering after the first success stops a later login from toggling the
            // favourite again.
            EventBus.getDefault().unregister(this, PhoneLoginCommitActivity.LoginFinishEvent.class);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.address_tv:    //导航
                HotelRouteActivity.launch(getContext(), hotel);
                MA.onEvent("detail_address");
                break;
            case R.id.tel_btn:
                // Rechecks the phone because the button can keep a listener after a hotel without
                // a phone hides it.
                if (!TextUtils.isEmpty(hotel.getPhone())) {
                    ViewUtility.goTelSelectView(getContext(), hotel.getPhone());
                }
                MA.onEvent("detail_phone");
                break;
            default:
                break;
        }
    }
}
