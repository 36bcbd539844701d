/*
 * Renders the personal center screen. It has a header that shows either a login prompt or the
 * signed-in user's name, rank and card number, a list of menu rows sent by the server, an optional
 * banner, and count badges on some rows. load first renders a cached UserCenterResult from
 * storage, then starts a UserCenterTask whose onTaskFinish caches and renders the fresh result.
 * When a row needs an account and none exists, showLogin records the row type in actiontype, and
 * sometimes the item in clickItem. The LoginFinishEvent handler then replays that action after a
 * successful user refresh and clears both fields.
 */
package com.selvavik.hotel.view;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selvavik.hotel.balance.MyBalanceActivity;
import com.selvavik.hotel.data.Constants;
import com.selvavik.hotel.http.exception.ExceptionHandler;
import com.selvavik.hotel.model.PullModel;
import com.selvavik.hotel.model.User;
import com.selvavik.hotel.model.UserCenterItem;
import com.selvavik.hotel.order.OrderListActivity;
import com.selvavik.hotel.protocol.BaseProtocol;
import com.selvavik.hotel.protocol.model.UserCenterResult;
import com.selvavik.hotel.task.InnmallTask;
import com.selvavik.hotel.task.InnmallTask.OnTaskFinishedListener;
import com.selvavik.hotel.task.PullTaskManager;
import com.selvavik.hotel.task.TaskManager;
import com.selvavik.hotel.task.UserCenterTask;
import com.selvavik.hotel.task.UserInfoTask;
import com.selvavik.hotel.utility.Preferences;
import com.selvavik.hotel.utility.Util;
import com.selvavik.hotel.utility.ViewUtility;
import com.selvavik.hotel.utility.inject.ViewInject;
import com.selvavik.hotel.view.consumerservice.ConsumerServiceActivity;
import com.selvavik.hotel.webhacker.storage.StorageFactory;
import com.selvavik.hotel.widget.InnTextItem;
import com.selvavik.hotel.widget.MyToast;
import com.selvavik.hotel.widget.NetBaseContainer;
import com.selvavik.hotel.widget.RemoteImageView;

import de.greenrobot.event.EventBus;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Acts as the finish listener for its own UserCenterTask and as the click listener for the header
 * and every menu row. It is registered on the default EventBus in onCreate, so its
 * onEventMainThread methods receive pull-result and login events on the main thread.
 */
public class UserCenterActivity extends InnFragment implements
        OnClickListener, OnTaskFinishedListener<UserCenterResult> {
    /**
     * Hidden at the start of load and made visible by setData. onTaskFinish checks its visibility
     * to decide whether a failed response also needs the full error view.
     */
    @ViewInject(id = R.id.content_view)
    View content_view;
    /**
     * Shows the loading state while a request runs, and the error message with a RetryClick when
     * nothing can be shown.
     */
    @ViewInject(id = R.id.mNetBaseContainer)
    NetBaseContainer mNetBaseContainer;
    @ViewInject(id = R.id.login_view)
    View login_view;
    @ViewInject(id = R.id.name_tv)
    TextView name_tv;
    @ViewInject(id = R.id.logined_view)
    View logined_view;
    @ViewInject(id = R.id.userinfo_view)
    View userinfo_view;
    @ViewInject(id = R.id.userrank_img)
    RemoteImageView userrank_img;
    @ViewInject(id = R.id.userrank_tv)
    TextView userrank_tv;
    @ViewInject(id = R.id.userrank_num)
    TextView userrank_num;
    @ViewInject(id = R.id.enterpriserank_num)
    TextView enterpriserank_num;
    /**
     * Holds the menu rows with a divider view between each pair. When a request fails, a non-zero
     * child count is treated as content already on screen, so no error page is shown.
     */
    @ViewInject(id = R.id.itemviewgroup)
    ViewGroup itemviewgroup;
    @ViewInject(id = R.id.banner_view)
    View banner_view;
    @ViewInject(id = R.id.banner_pic)
    RemoteImageView banner_pic;
    @ViewInject(id = R.id.content_layout)
    LinearLayout content_layout;

    /**
     * The result currently rendered, from the cache or the server. setData builds the rows from
     * it, and updateNotice looks rows up through its items.
     */
    UserCenterResult userCenterResult;

    /**
     * Row type whose action waits for a login. An empty string means a plain login with nothing to
     * replay. It is reset after a successful replay, and in onResume when no account exists.
     */
    String actiontype;

    @Override
    protected String getPageName() {
        return "personalcenter";
    }

    /**
     * load touches views from this layout, so it must run after setContentView.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.usercenter_activity);
        EventBus.getDefault().register(this);
        load();
    }

    /**
     * Also run by RetryClick, so a retry repeats the cache read as well as the network request.
     */
    private void load() {
        // The content stays hidden until setData has something to show, leaving only the
        // container's loading state visible.
        content_view.setVisibility(View.GONE);
        mNetBaseContainer.startLoading();

        // show the cached result first, then refresh from the server
        try {
            // Storage provider 1 under key "usercenter", the same key onTaskFinish writes after a
            // successful response.
            InputStream in = StorageFactory.getProvider(getActivity(), 1).get("usercenter");
            if (in != null) {
                // A missing entry, an unreadable stream or a failed cast falls into the catch
                // below. In that case the screen simply waits for the network result.
                UserCenterResult userCenterResult = (UserCenterResult) Util
                        .deserialize(Util.inputStreamToBytes(in));
                if (userCenterResult != null) {
                    this.userCenterResult = userCenterResult;
                    // setData must run before updateNotice, because updateNotice finds the rows by
                    // tag and they only exist once setData has added them.
                    setData();
                    updateNotice();
                }
            }
        } catch (Exception e) {

        }

        // The server request runs whether or not the cache hit, so cached content is always
        // followed by a refresh.
        UserCenterTask task = new UserCenterTask(getActivity());
        task.addOnTaskFinishedListener(this);
        TaskManager.getInstance().executeTask(task);

        if (Constants.haveAccount()) {
            // A silent refresh with no dialog, made only when an account exists. On stat 1 it
            // calls setUserData, which reads the user again from Preferences instead of using
            // responseObj.
            UserInfoTask userInfoTask = new UserInfoTask(getActivity());
            userInfoTask.setShowDialog(false);
            userInfoTask.addOnTaskFinishedListener(new OnTaskFinishedListener<User>() {
                @Override
                public void onTaskFinish(User responseObj, InnmallTask taskRef,
                                         Exception ex) {
                    if (responseObj != null) {
                        if (responseObj.getStat() == 1) {
                            setUserData();
                        } else {
                            MyToast.showLoadFailText(getActivity(), responseObj.getMsg());
                        }
                    } else {
                        ExceptionHandler.MyToastException(getActivity(), ex,
                                R.string.unknow_exception);
                    }
                }

            });
            TaskManager.getInstance().executeTask(userInfoTask);
        }
    }

    /**
     * Refreshes the header each time the screen returns, for example after the login or user info
     * screens close.
     */
    @Override
    public void onResume() {
        super.onResume();
        setUserData();
        // If the user comes back without an account, any pending action is dropped, so it cannot
        // be replayed by a later login.
        if (!Constants.haveAccount()) {
            actiontype = "";
        }
    }

    /**
     * Three cases apply. With no account, only login_view is shown. With an account but a null
     * stored user, the logged-in view is shown and its fields keep their earlier values. Otherwise
     * is_enterprise 0 selects the personal layout and any other value selects the enterprise
     * layout.
     */
    private void setUserData() {
        User user = Preferences.getUser();
        if (Constants.haveAccount()) {
            logined_view.setVisibility(View.VISIBLE);
            login_view.setVisibility(View.GONE);

            if (user != null) {
                if (user.getIs_enterprise() == 0) {
                    name_tv.setVisibility(View.VISIBLE);
                    name_tv.setText(user.getName());
                    enterpriserank_num.setVisibility(View.GONE);
                    String vipname = user.getVipName();
                    if (!TextUtils.isEmpty(vipname)) {
                        userrank_tv.setVisibility(View.VISIBLE);
                        // The fragments are tested in this order. A VIP name containing both the
                        // second and the third fragment gets the platinum image, because that
                        // branch comes first. A name matching none of them shows its text without
                        // an image.
                        if (vipname.contains("银卡")) {
                            userrank_img.setVisibility(View.VISIBLE);
                            userrank_img.setImageResource(R.drawable.usercenter_silvermember);
                            userrank_tv.setText(vipname);
                        } else if (vipname.contains("铂金")) {
                            userrank_img.setVisibility(View.VISIBLE);
                            userrank_img.setImageResource(R.drawable.usercenter_bojinmember);
                            userrank_tv.setText(vipname);
                        } else if (vipname.contains("金卡")) {
                            userrank_img.setVisibility(View.VISIBLE);
                            userrank_img.setImageResource(R.drawable.usercenter_goldmember);
                            userrank_tv.setText(vipname);
                        } else {
                            userrank_img.setVisibility(View.GONE);
                            userrank_tv.setText(vipname);
                        }
                        // A new listener is attached on each call that has a rank name. It opens
                        // the benefits page at the path built by BaseProtocol.buildUrl.
                        userrank_img.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                String memberbenefitURL = BaseProtocol.buildUrl(
                                        "/userhome/v1/benefits");
                                WebViewActivity.launch(getActivity(), memberbenefitURL, "usercenter_memberBenefits");
                            }
                        });
                    } else {
                        userrank_img.setVisibility(View.GONE);
                        userrank_tv.setVisibility(View.GONE);
                    }
                    if (!TextUtils.isEmpty(user.getCardno())) {
                        userrank_num.setVisibility(View.VISIBLE);
                        userrank_num.setText(user.getCardno());
                    } else {
                        userrank_num.setVisibility(View.GONE);
                    }
                } else {
                    // Enterprise accounts get a fixed rank label, and their card number goes to
                    // enterpriserank_num instead of userrank_num.
                    userrank_tv.setVisibility(View.VISIBLE);
                    userrank_tv.setText("企业用户");
                    name_tv.setVisibility(View.VISIBLE);
                    name_tv.setText(user.getName());
                    userrank_num.setVisibility(View.GONE);
                    if (!TextUtils.isEmpty(user.getCardno())) {
                        enterpriserank_num.setVisibility(View.VISIBLE);
                        enterpriserank_num.setText(user.getCardno());
                    } else {
                        enterpriserank_num.setVisibility(View.GONE);
                    }
                }
            }
        } else {
            logined_view.setVisibility(View.GONE);
            login_view.setVisibility(View.VISIBLE);
        }
        // Both header views lead to onClick. That opens the user info screen when an account
        // exists and the login screen otherwise.
        login_view.setOnClickListener(this);
        name_tv.setOnClickListener(this);
    }

    /**
     * Does nothing while userCenterResult is null. It clears any error view left by an earlier
     * failure before showing content.
     */
    private void setData() {
        if (userCenterResult != null) {
            mNetBaseContainer.dismissErrorView();
            content_view.setVisibility(View.VISIBLE);
            ArrayList<UserCenterItem> items = userCenterResult.getItems();
            int size = Util.getListSize(items);
            if (size > 0) {
                // Old rows are removed first, so rendering the cached result and then the fresh
                // one does not duplicate rows.
                itemviewgroup.removeAllViews();
                itemviewgroup.setVisibility(View.VISIBLE);
                for (int i = 0; i < size; i++) {
                    UserCenterItem item = items.get(i);
                    InnTextItem itemview = new InnTextItem(getActivity());
                    // The item description fills the right text. For an "about" row the client
                    // version replaces it, so with CLIENT_VERSION 3.2 the row shows "V3.2".
                    if (!TextUtils.isEmpty(item.getDesc())) {
                        itemview.setRightTextColor(getResources().getColor(R.color.fuckdarkcyancolor));
                        itemview.setRightText(item.getDesc());
                    }
                    if (TextUtils.equals(item.getType(), "about")) {
                        itemview.setRightTextColor(getResources().getColor(R.color.fuckdarkcyancolor));
                        String version = "V" + Constants.CLIENT_VERSION;
                        itemview.setRightText(version);
                    }
                    itemview.setText(item.getName());
                    itemview.setShowArrow(false);
                    itemview.setOnClickListener(this);
                    itemview.setIcon(item.getLogo());
                    // updateNotice finds each row through the same item objects from
                    // userCenterResult, so the tag must be the item from that list.
                    itemview.setTag(item);
                    itemviewgroup.addView(itemview, new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT));
                    // Dividers go only between rows. Three items give rows at positions 0, 2 and 4
                    // with dividers at 1 and 3, five children in all. Each divider is 1dp tall and
                    // inset 18dp from the left.
                    if (i != size - 1) {
                        View line = new View(getActivity());
                        LinearLayout.LayoutParams lineparam = new LinearLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewUtility.dip2pixel(getActivity(), 1));
                        lineparam.setMargins(
                                ViewUtility.dip2pixel(getActivity(), 18), 0,
                                0, 0);

                        line.setBackgroundColor(getResources().getColor(R.color.borderline_ee));
                        itemviewgroup.addView(line, lineparam);
                    }
                }
            } else {
                itemviewgroup.setVisibility(View.GONE);
            }

            if (Util.getListSize(userCenterResult.getBanners()) > 0) {
                // Only the first banner is shown, even when the result holds more than one.
                final UserCenterResult.Banner banner = userCenterResult.getBanners().get(0);
                banner_view.setVisibility(View.VISIBLE);
                banner_pic.setImageUrl(banner.bannerImgUrl);
                if (!TextUtils.isEmpty(banner.href)) {
                    banner_view.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            WebViewActivity.launch(getActivity(), banner.href);
                        }
                    });
                } else {
                    // Clearing the listener stops a banner without a link from keeping the click
                    // target of an earlier result.
                    banner_view.setOnClickListener(null);
                }
            } else {
                banner_view.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Sets the count badges on existing rows from PullTaskManager's notices. It does nothing if
     * there is no result, the result has no items, or the row group is absent.
     */
    private void updateNotice() {
        if (userCenterResult != null && Util.getListSize(userCenterResult.getItems()) > 0 && itemviewgroup != null) {
            ArrayList<UserCenterItem> items = userCenterResult.getItems();

            for (UserCenterItem item : items) {
                View view = itemviewgroup.findViewWithTag(item);
                // Divider views carry no tag and are never returned here. Any tagged view that is
                // not an InnTextItem is skipped.
                if (view instanceof InnTextItem) {
                    InnTextItem innview = (InnTextItem) view;
                    if (TextUtils.equals(item.getType(), "mycards")) {
                        String text = PullTaskManager.getInstance().getMemberNotice();
                        innview.setNotice(text);
                    } else if (TextUtils.equals(item.getType(), "other")) {
                    } else if (TextUtils.equals(item.getType(), "mycoupons")) {
                        PullModel model = PullTaskManager.getInstance().getNotice("coupon");
                        // A count of 3 shows "3". A missing notice or a count of zero sets an
                        // empty string, which clears the badge.
                        if (model != null && model.getCount() > 0) {
                            innview.setNotice(String.valueOf(model.getCount()));
                        } else {
                            innview.setNotice("");
                        }
                    } else if (TextUtils.equals(item.getType(), "feedback")) {
                        PullModel model = PullTaskManager.getInstance().getNotice("customservice");
                        if (model != null && model.getCount() > 0) {
                            innview.setNotice(String.valueOf(model.getCount()));
                        } else {
                            innview.setNotice("");
                        }
                    } else if (TextUtils.equals(item.getType(), "wallet")) {
                        String text = PullTaskManager.getInstance().getWalletNotice();
                        innview.setNotice(text);
                    }
                }
            }
        }
    }

    /**
     * Runs whenever PullTaskManager publishes new results, so the badges follow the latest pull
     * without reloading the page.
     */
    public void onEventMainThread(PullTaskManager.PullResultEvent event) {
        updateNotice();
    }

    public void onEventMainThread(PhoneLoginCommitActivity.LoginFinishEvent mLoginFinishEvent) {
        // The fragment must still be attached, because the handlers below call getActivity. Failed
        // logins are ignored.
        if (isAdded()
                && mLoginFinishEvent != null && mLoginFinishEvent.success) {
            setUserData();
            // This branch shows a dialog with a loading message and only refreshes the header. It
            // does not replay any action.
            if (TextUtils.equals(actiontype, "userinfo")) {
                UserInfoTask task = new UserInfoTask(getActivity());
                task.setMsg("正在加载您的信息");
                task.setShowDialog(true);
                task.addOnTaskFinishedListener(new OnTaskFinishedListener<User>() {
                    @Override
                    public void onTaskFinish(User responseObj, InnmallTask taskRef, Exception ex) {
                        if (responseObj != null) {
                            if (responseObj.getStat() == 1) {
                                setUserData();
                            } else {
                                MyToast.showLoadFailText(getActivity(), responseObj.getMsg());
                            }
                        } else {
                            ExceptionHandler.MyToastException(getActivity(), ex,
                                    R.string.unknow_exception);
                        }
                    }
                });
                TaskManager.getInstance().executeTask(task);
            } else {
                // A silent user refresh. Only when it returns stat 1 is the pending action
                // replayed.
                UserInfoTask userInfoTask = new UserInfoTask(getActivity());
                userInfoTask.setShowDialog(false);
                userInfoTask.addOnTaskFinishedListener(new OnTaskFinishedListener<User>() {
                    @Override
                    public void onTaskFinish(User responseObj, InnmallTask taskRef, Exception ex) {
                        if (responseObj != null) {
                            if (responseObj.getStat() == 1) {
                                setUserData();
                                // continue with the action that required the login
                                if (TextUtils.equals(actiontype, "mycards")) {
                                    MemberCardActivity.launch(getActivity());
                                } else if (TextUtils.equals(actiontype, "wallet")) {
                                    MyBalanceActivity.launch(getActivity());
                                } else if (TextUtils.equals(actiontype, "myorders")) {
                                    OrderListActivity.launch(getActivity());
                                } else if (TextUtils.equals(actiontype, "myhotels")) {
                                    FavoriteActivity.launch(getActivity());
                                } else if (TextUtils.equals(actiontype, "mykjinfo")) {
                                    // The saved row is needed for its URL. It is opened only if it
                                    // is the same type as the pending action.
                                    if (clickItem != null && TextUtils.equals(
                                            clickItem.getType(), "mykjinfo")) {
                                        WebViewActivity.launch(
                                                getActivity(), clickItem.getUrl());
                                    }
                                } else if (TextUtils.equals(actiontype, "wallet")) {
                                    UserWalletActivity.launch(getActivity());
                                } else if (TextUtils.equals(actiontype, "mycoupons")) {
                                    if (clickItem != null && Constants.haveAccount()) {
                                        try {
                                            // The query uses the id and phone from the fresh
                                            // response. A URL like <coupon url> becomes <coupon
                                            // url>?username=<id>&mobile=<phone>. The coupon badge
                                            // is then removed.
                                            WebViewActivity.launch(getActivity(), clickItem.getUrl()
                                                            + "?username=" + responseObj.getUserId()
                                                            + "&mobile=" + responseObj.getPhone(),
                                                    "Coupon");
                                            PullTaskManager.getInstance().removeNotice("coupon");
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                                // The pending state is cleared only after a successful refresh. On
                                // a failed refresh it stays, so a later successful login can still
                                // replay it.
                                actiontype = "";
                                clickItem = null;
                            } else {
                                MyToast.showLoadFailText(getActivity(), responseObj.getMsg());
                            }
                        } else {
                            ExceptionHandler.MyToastException(getActivity(), ex,
                                    R.string.unknow_exception);
                        }
                    }

                });
                TaskManager.getInstance().executeTask(userInfoTask);
            }
        }
    }

    /**
     * Stores the row type for replay by the LoginFinishEvent handler. Pass an empty string when
     * nothing should follow the login.
     */
    private void showLogin(String type) {
        actiontype = type;
        PhoneLoginCommitActivity.launch(getActivity());
    }

    /**
     * Row saved before a login prompt when the replay needs its URL, as for "mykjinfo" and web
     * rows. It is cleared after a successful replay.
     */
    UserCenterItem clickItem;

    @Override
    public void onClick(View v) {
        // Header views are checked first. Every other view reaching here is expected to carry a
        // UserCenterItem tag.
        if (v.getId() == R.id.login_view || v.getId() == R.id.name_tv) {
            if (Constants.haveAccount()) {
                UserInfoActivity.launch(getActivity());
            } else {
                showLogin("");
            }

        } else {
            UserCenterItem item = null;
            if (v.getTag() != null) {
                item = (UserCenterItem) v.getTag();
            }
            if (item != null) {
                if (TextUtils.equals(item.getType(), "mycards")) {
                    if (Constants.haveAccount()) {
                        MemberCardActivity.launch(getActivity());
                        // Badges are refreshed right after opening the member card screen.
                        updateNotice();
                    } else {
                        showLogin("mycards");
                    }
                } else if (TextUtils.equals(item.getType(), "wallet")) {
                    if (Constants.haveAccount()) {
                        MyBalanceActivity.launch(getActivity());
                    } else {
                        showLogin("wallet");
                    }
                } else if (TextUtils.equals(item.getType(), "myorders")) {
                    if (Constants.haveAccount()) {
                        OrderListActivity.launch(getActivity());
                    } else {
                        showLogin("myorders");
                    }
                } else if (TextUtils.equals(item.getType(), "myhotels")) {
                    if (Constants.haveAccount()) {
                        FavoriteActivity.launch(getActivity());
                    } else {
                        showLogin("myhotels");
                    }
                } else if (TextUtils.equals(item.getType(), "other")) {
                    MoreActivity.launch(getActivity());
                } else if (TextUtils.equals(item.getType(), "feedback")) {
                    ConsumerServiceActivity.launch(getActivity());
                    // Opening customer service clears its badge count.
                    PullTaskManager.getInstance().removeNotice("customservice");
                } else if (TextUtils.equals(item.getType(), "mykjinfo")) {
                    User localuser = Preferences.getUser();
                    if (Constants.haveAccount()) {
                        WebViewActivity.launch(getActivity(), item.getUrl());
                    } else {
                        clickItem = item;
                        showLogin("mykjinfo");
                    }
                } else if (TextUtils.equals(item.getType(), "wallet")) {
                    if (Constants.haveAccount()) {
                        UserWalletActivity.launch(getActivity());
                    } else {
                        showLogin("wallet");
                    }
                } else if (TextUtils.equals(item.getType(), "phone")) {
                    // Hands the item's phone number to the dialer view.
                    ViewUtility.goTelView(getActivity(), item.getPhone());

                } else if (TextUtils.equals(item.getItemtype(), "wap")) {
                    if (Constants.haveAccount()) {
                        if (TextUtils.equals(item.getType(), "mycoupons")) {
                            User user = Preferences.getUser();
                            // The coupon URL takes its query from the user stored in Preferences.
                            // Any exception while building or launching it is caught and printed.
                            try {
                                WebViewActivity.launch(getActivity(), item.getUrl()
                                                + "?username=" + user.getUserId()
                                                + "&mobile=" + user.getPhone(),
                                        "Coupon");
                                PullTaskManager.getInstance().removeNotice("coupon");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            // Other web rows get a channel parameter set from Constants.appName.
                            WebViewActivity.launch(getActivity(), item.getUrl() + "?channel=" + Constants.appName);
                        }
                    } else {
                        // An "about" row opens without an account. Any other web row is saved, and
                        // the login is recorded as "mycoupons". After login, the replay opens that
                        // row's URL with the username and mobile parameters.
                        if (TextUtils.equals(item.getType(), "about")) {
                            WebViewActivity.launch(getActivity(), item.getUrl(), "Coupon");
                        } else {
                            clickItem = item;
                            showLogin("mycoupons");
                        }
                    }
                } else {
                    // Row types the client has no handling for show a long toast instead of an
                    // action.
                    MyToast.makeText(getActivity(), "当前版本暂不支持该操作，请升级版本~",
                            MyToast.LENGTH_LONG).show();

                }
            }
        }
    }

    /**
     * Stat 1 means success: the response is cached and rendered. Any other stat shows the server
     * message and keeps the current content; with no content shown yet it also shows the error view.
     */
    @Override
    public void onTaskFinish(UserCenterResult responseObj, InnmallTask taskRef,
                             Exception ex) {
        if (responseObj != null) {
            if (responseObj.getStat() == 1) {

                // Writes the same key load reads, so the next visit shows this response at once. A
                // failed write is ignored and the render still happens.
                try {
                    StorageFactory.getProvider(getActivity(), 1)
                            .set("usercenter",
                                    new ByteArrayInputStream(
                                            Util.serializeObj(responseObj)));
                } catch (Exception e) {
                }

                this.userCenterResult = responseObj;
                setData();
                updateNotice();
            } else {
                MyToast.showLoadFailText(getActivity(), responseObj.getMsg());
                if (content_view.getVisibility() != View.VISIBLE) {
                    mNetBaseContainer.showErrorMsg(responseObj.getMsg(), new RetryClick());
                }
            }
        } else {
            // 此处考虑了如果出现异常，在确实显示有数据的情况下，不进行错误页面显示
            if (itemviewgroup != null && itemviewgroup.getChildCount() > 0) {
            } else {
                // Reached only when no rows are on screen. The message from ExceptionHandler is
                // shown in the error view with a retry.
                String msg = ExceptionHandler.MyToastException(getActivity(), ex,
                        R.string.unknow_exception, false);
                mNetBaseContainer.showErrorMsg(msg, new RetryClick());
            }
        }
    }

    /**
     * Retry handler for the error view. It reruns load in full: loading state, cache read, page
     * request and, with an account, the user refresh.
     */
    private class RetryClick implements OnClickListener {

        @Override
        public void onClick(View v) {
            load();
        }

    }

}
