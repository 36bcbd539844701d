/*
 * Shows the user's favorite hotels in an expandable list whose groups stay open. getFavorite runs
 * a background task that fetches JSON through InmallProtocol and parses it into a FavoriteBean.
 * The task posts a SUCCESS or NETERROR message to the handler, which switches between the
 * progress, retry, empty and list views and builds a fresh adapter for each result. Tapping a
 * hotel row opens HotelDetailActivity with request code BACKHOTEL, and onActivityResult reloads
 * the list if that hotel came back unfavorited. A long press asks for confirmation, runs a cancel
 * task, updates the local hotel store on success and reloads.
 */
package com.selvavik.hotel.view;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.selvavik.hotel.data.HotelDetailDBUtil;
import com.selvavik.hotel.model.BaseModel;
import com.selvavik.hotel.model.Hotel;
import com.selvavik.hotel.protocol.InmallProtocol;
import com.selvavik.hotel.protocol.model.FavoriteBean;
import com.selvavik.hotel.protocol.model.FavoriteBean.Result.Hotels;
import com.selvavik.hotel.task.CancelFavoriteTask;
import com.selvavik.hotel.task.InnmallTask;
import com.selvavik.hotel.task.TaskManager;
import com.selvavik.hotel.utility.ActivityAnimate;
import com.selvavik.hotel.utility.Debug;
import com.selvavik.hotel.utility.Util;
import com.selvavik.hotel.widget.CustomAlertDialog;
import com.selvavik.hotel.widget.CustomAlertDialog.MDialogClickListener;
import com.selvavik.hotel.widget.FloatingGroupExpandableListView.FloatingGroupExpandableListView;
import com.selvavik.hotel.widget.FloatingGroupExpandableListView.WrapperExpandableListAdapter;
import com.selvavik.hotel.widget.MyToast;
import com.selvavik.hotel.widget.RemoteImageView;
import com.selvavik.hotel.widget.TitleBar;

public class FavoriteActivity extends InnActivity {
    /**
     * Request code passed to HotelDetailActivity.launch and checked in onActivityResult, so only
     * results from the detail screen can trigger a reload.
     */
    private static final int BACKHOTEL = 100;
    /**
     * Filled by initBrandImageViewSize: a quarter of the screen width and a thirtieth of its
     * height, truncated by integer division; a 1080x1920 display gives 270x64.
     */
    private int logoWidth, Logoheight;
    LinearLayout.LayoutParams params_brarenia;
    /**
     * Replaced on every SUCCESS message that carries a bean; each adapter keeps its own reference
     * to the bean it was built from.
     */
    FavoriteBean favoriteBean;
    RemoteImageView favorate_riv;
    FavoriteBaseAdapter favoriteBaseAdapter;
    TitleBar fav_titlebar;
    private FloatingGroupExpandableListView favorite_elv;
    LinearLayout nofavorite;
    private FrameLayout nofavorite_fl;
    private WrapperExpandableListAdapter wrapperAdapter;
    CustomAlertDialog customAlertDialog;
    RelativeLayout fav_progress_rl;
    /**
     * reTryView is the error panel holding text_tv and reTrybtn; progressBar_fav is shown while a
     * load is pending.
     */
    View progressBar_fav,reTryView,reTrybtn;
    TextView text_tv;
    /**
     * Created while the activity is constructed, so it runs on the main thread; the background
     * task in getFavorite posts here and all view changes happen in this method.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Hides the spinner, shows the error text and reveals the retry panel; getFavorite
                // always sends a non-null string as msg.obj for this case.
                case NETERROR:
                    progressBar_fav.setVisibility(View.GONE);
                    text_tv.setText(msg.obj.toString());
                    reTryView.setVisibility(View.VISIBLE);
                    break;
                case SUCCESS:

                    // instanceof already rejects null, so a parse that yields null posts SUCCESS
                    // with no bean and this branch changes nothing.
                    if (msg.obj != null && msg.obj instanceof FavoriteBean) {
                        favoriteBean = (FavoriteBean) msg.obj;
                        // A bean with a null or empty result list counts as no favorites: the
                        // nofavorite_fl frame is hidden and the nofavorite layout is shown.
                        if (favoriteBean == null || favoriteBean.result == null || favoriteBean.result.size() == 0) {
                            nofavorite_fl.setVisibility(View.GONE);
                            nofavorite.setVisibility(View.VISIBLE);
                        } else {
                            fav_progress_rl.setVisibility(View.GONE);
                            favorite_elv.setVisibility(View.VISIBLE);
                            // A new adapter is built for each response, so a reload after a
                            // cancellation rebuilds the whole list from the new data.
                            favoriteBaseAdapter = new FavoriteBaseAdapter(favoriteBean);
                            wrapperAdapter = new WrapperExpandableListAdapter(
                                    new WrapperExpandableListAdapter(favoriteBaseAdapter));
                            favorite_elv.setAdapter(wrapperAdapter);
                            // Expands every group after the adapter is set; together with the
                            // group click listener that consumes clicks, the groups can never be
                            // collapsed.
                            for (int i = 0; i < wrapperAdapter.getGroupCount(); i++) {
                                favorite_elv.expandGroup(i);
                            }
                        }
                    }
                    break;
            }
        }
    };
    /**
     * Message codes used only between getFavorite and this activity's handler; they only need to
     * differ from each other.
     */
    public static final int SUCCESS = 400;
    public static final int NETERROR = 200;

    @Override
    protected String getPageName() {
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favorite);
        // Computes the logo size from the display metrics before any views are looked up.
        initBrandImageViewSize();
        reTryView = findViewById(R.id.retry_rl);
        reTrybtn = findViewById(R.id.retry_btn);
        text_tv = (TextView) findViewById(R.id.text_tv);
        fav_progress_rl = (RelativeLayout) findViewById(R.id.fav_progress_rl);
        progressBar_fav = findViewById(R.id.progressBar_fav);
        fav_titlebar = (TitleBar) findViewById(R.id.fav_titlebar);
        fav_titlebar.setTitle("我的收藏");
        fav_titlebar.leftButton().setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                mFinish();
            }
        });
        // Retry brings back the spinner, hides the error panel and fetches again; the result
        // returns through the same handler messages.
        reTrybtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                progressBar_fav.setVisibility(View.VISIBLE);
                reTryView.setVisibility(View.GONE);
                getFavorite();
            }
        });

        nofavorite = (LinearLayout) findViewById(R.id.nofavorite);
        nofavorite_fl = (FrameLayout) findViewById(R.id.nofavorite_fl);

        favorite_elv = (FloatingGroupExpandableListView) findViewById(R.id.favorite_elv);
        favorite_elv.setSelector(R.drawable.list_item_transparent_selector);

        // Groups stay expanded; consume group clicks so they cannot collapse
        favorite_elv.setOnGroupClickListener(new OnGroupClickListener() {

            @Override
            public boolean onGroupClick(ExpandableListView expandableListView, View view, int groupPosition, long id) {

                return true;
            }
        });

        // Initial load; the outcome arrives asynchronously through the handler.
        getFavorite();
    }

    /**
     * onTaskLoading performs the network call and the parse, then reports through the handler
     * rather than through the task's return value, which is always null. Any exception is caught
     * here, so the task itself never receives the failure.
     */
    private void getFavorite() {
        TaskManager.getInstance().executeTask(new InnmallTask(getSelfContext(), false) {
            @Override
            protected Object onTaskLoading() throws Exception {
                try {
                    String json = InmallProtocol.getFavorite();
                    FavoriteBean favoriteBean = JSON.parseObject(json, FavoriteBean.class);
                    Message msg = Message.obtain();
                    msg.obj = favoriteBean;
                    msg.what = SUCCESS;
                    handler.sendMessage(msg);
                } catch (Exception e) {
                    Message msg = Message.obtain();
                    msg.what = NETERROR;
                    // Falls back to toString when the exception has no message, so text_tv is
                    // never given null.
                    msg.obj = e.getMessage() != null ? e.getMessage() : e.toString();
                    handler.sendMessage(msg);
                    e.printStackTrace();
                }
                return null;
            }
        });
    }

    /**
     * Builds a fresh confirmation dialog for each long press, bound to the pressed hotel, and
     * stores it in customAlertDialog so both button handlers can dismiss it.
     */
    private void showCancelDialog(final Hotel hotel) {
        customAlertDialog = new CustomAlertDialog(this);
        customAlertDialog.setTitle("我的收藏");
        customAlertDialog.setMessage("您确认取消收藏吗？");
        customAlertDialog.setPositiveButton("确认", new MDialogClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                final CancelFavoriteTask.CancelTask cancelTask = new CancelFavoriteTask.CancelTask(FavoriteActivity.this,
                        "正在取消收藏", hotel.getHid());
                TaskManager.getInstance().executeTask(cancelTask);
                cancelTask.addOnTaskFinishedListener(new InnmallTask.OnTaskFinishedListener() {

                    @Override
                    public void onTaskFinish(Object result, InnmallTask task, Exception e) {
                        // The task result is treated as a BaseModel. A null result shows the
                        // server-error toast, stat 1 counts as success, and any other stat shows
                        // the failure toast.
                        BaseModel baseModel = (BaseModel) result;
                        if (baseModel != null) {
                            if (baseModel.getStat() == 1) {
                                MyToast.makeText(FavoriteActivity.this, "已取消该收藏~", Toast.LENGTH_SHORT).show();
                                // Clears the favorite flag for this hid in the local hotel detail
                                // store so it matches the server before the list is refetched.
                                HotelDetailDBUtil.updateHotelFav(hotel.getHid(), false);
                                getFavorite();
                            } else {
                                MyToast.makeText(FavoriteActivity.this, "抱歉收藏取消失败~", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            MyToast.makeText(FavoriteActivity.this, "服务器出了点小意外~", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                // The dialog closes as soon as the task starts; the outcome is reported only
                // through the toasts in the listener.
                customAlertDialog.dismiss();
            }
        });
        customAlertDialog.setNegativeButton("取消", new MDialogClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                customAlertDialog.dismiss();

            }
        });
        customAlertDialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result from the detail screen is handled. An isFavorite of 0 on the returned
        // Hotel means it was unfavorited there, so the list is refetched; any other value leaves
        // the list unchanged.
        if (requestCode == BACKHOTEL && resultCode == Activity.RESULT_OK) {
            Hotel hotel = (Hotel) data.getSerializableExtra("hotel");
            Debug.log("onActivityResult", hotel.getIsFavorite() + "");
            if (hotel.getIsFavorite() == 0) {
                getFavorite();
            }
        }
    }


    /**
     * Caches the header TextView in the group view's tag so reused views skip findViewById and
     * restyling.
     */
    private class GroupHodler {
        private TextView group_city_item;
    }

    /**
     * Maps FavoriteBean.result to the list. Each result entry is one group, its group string is
     * the header and its hotels list supplies the children. Group and child ids are just
     * positions, which is why hasStableIds reports false.
     */
    private class FavoriteBaseAdapter extends BaseExpandableListAdapter {
        FavoriteBean favoriteBean;

        public FavoriteBaseAdapter(FavoriteBean favoriteBean) {
            this.favoriteBean = favoriteBean;

        }

        @Override
        public int getGroupCount() {

            return favoriteBean.result.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {

            // The children count is the size of that group's hotels list.
            return favoriteBean.result.get(groupPosition).hotels.size();
        }

        @Override
        public Object getGroup(int groupPosition) {

            return favoriteBean.result.get(groupPosition).group;
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {

            return favoriteBean.result.get(groupPosition).hotels.get(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {

            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {

            return false;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {

            // Children are not selectable through the list; taps and long presses are handled by
            // listeners set on each row view in getChildView.
            return false;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            // Styling and layout params are applied only when a header is first inflated; a
            // recycled view gets its holder back from the tag and only its text is updated.
            GroupHodler groupHodler = null;
            if (convertView == null) {
                groupHodler = new GroupHodler();
                convertView = getLayoutInflater().inflate(R.layout.group_city_item, parent, false);
                convertView.setBackgroundColor(Color.parseColor("#00000000"));
                groupHodler.group_city_item = (TextView) convertView.findViewById(R.id.grouptitle);
                groupHodler.group_city_item.setTextSize(14);
                groupHodler.group_city_item.setTextColor(getResources().getColor(R.color.textgraycc));
                groupHodler.group_city_item.setGravity(Gravity.CENTER);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                params.gravity = Gravity.CENTER;

                groupHodler.group_city_item.setLayoutParams(params);
                convertView.setTag(groupHodler);
            } else {
                groupHodler = (GroupHodler) convertView.getTag();
            }
            // The header text is the group string passed to Util.linkString between two dash
            // separators.
            groupHodler.group_city_item.setText(Util.linkString("－  ", favoriteBean.result.get(groupPosition).group, "  －"));

            convertView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {

                    v.clearFocus();
                }
            });
            return convertView;
        }

        @Override
        public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView,
                                 ViewGroup parent) {
            // A new row is inflated on every call and convertView is not reused, so each row's
            // image, text and listeners always belong to the current position.
            convertView = getLayoutInflater().inflate(R.layout.favorite_item, null);
            if (favoriteBean.result.get(groupPosition).hotels != null
                    && favoriteBean.result.get(groupPosition).hotels.size() != 0) {
                // Rows whose hotels list is empty or whose entry is null stay blank and get no
                // listeners.
                if (favoriteBean.result.get(groupPosition).hotels.get(childPosition) != null) {
                    Hotels hotel = favoriteBean.result.get(groupPosition).hotels.get(childPosition);
                    favorate_riv = (RemoteImageView) convertView.findViewById(R.id.favorate_iv);
                    favorate_riv.setFrameRadius(RemoteImageView.FRAME_TYPE_CIRCLE);
                    favorate_riv.setImageUrl(hotel.logo);
                    TextView hotelAddress_favorite_tv = (TextView) convertView
                            .findViewById(R.id.hotelAddress_favorite_tv);
                    TextView address_tv = (TextView) convertView.findViewById(R.id.address_tv);
                    if (!TextUtils.isEmpty(hotel.name)) {
                        hotelAddress_favorite_tv.setVisibility(View.VISIBLE);
                        hotelAddress_favorite_tv.setText(hotel.name);
                    } else {
                        hotelAddress_favorite_tv.setVisibility(View.GONE);
                    }
                    if (!TextUtils.isEmpty(hotel.address)) {
                        address_tv.setVisibility(View.VISIBLE);
                        address_tv.setText(hotel.address);
                    } else {
                        address_tv.setVisibility(View.GONE);
                    }

                    // Copies the response entry into a Hotel model holding the fields the detail
                    // screen and the cancel dialog use; both listeners share this copy.
                    Hotel _hotel = new Hotel();
                    _hotel.setName(hotel.name);
                    _hotel.setAddress(hotel.address);
                    _hotel.setHid(hotel.hid);
                    _hotel.setSv(hotel.sv);
                    _hotel.setScore(hotel.score);
                    _hotel.setLogo(hotel.logo);
                    convertView.setOnClickListener(new MyClickListener(_hotel));
                    convertView.setOnLongClickListener(new MyLongClickListener(_hotel));
                }
            }
            return convertView;
        }

    }

    /**
     * Opens the detail screen for its hotel with BACKHOTEL, so returning from it runs the check in
     * onActivityResult.
     */
    private class MyClickListener implements OnClickListener {
        Hotel hotel;

        public MyClickListener(Hotel hotel) {
            this.hotel = hotel;
        }

        @Override
        public void onClick(View v) {

            HotelDetailActivity.launch(FavoriteActivity.this, hotel, BACKHOTEL);
        }

    }

    /**
     * Starts the cancel-confirmation flow for its hotel.
     */
    private class MyLongClickListener implements OnLongClickListener {
        Hotel hotel;

        public MyLongClickListener(Hotel hotel) {
            this.hotel = hotel;
        }

        @Override
        public boolean onLongClick(View v) {
            showCancelDialog(hotel);
            // Returning true consumes the long press so the row's click does not also fire.
            return true;
        }
    };

    @Override
    protected void mFinish() {
        super.mFinish();
        ActivityAnimate.finishActivity(this);
    }

    /**
     * Starts this screen from any Context and applies the entry transition through
     * ActivityAnimate.
     */
    public static final void launch(Context context) {
        Intent intent = new Intent(context, FavoriteActivity.class);
        context.startActivity(intent);
        ActivityAnimate.showActivity(context);
    }

    /**
     * Reads the default display's metrics and derives logoWidth, Logoheight and params_brarenia
     * from the pixel dimensions.
     */
    public void initBrandImageViewSize() {

        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        logoWidth = dm.widthPixels / 4;
        Logoheight = dm.heightPixels / 30;
        params_brarenia = new LinearLayout.LayoutParams(logoWidth, Logoheight);
    }
}
