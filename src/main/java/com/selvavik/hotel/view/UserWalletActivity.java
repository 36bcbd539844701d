/*
 * Shows the wallet screen: a header with the stored user's avatar and display name, and a list of
 * wallet rows fetched from the server. onCreate builds the UI, registers with EventBus and starts
 * a first load. WalletTask runs the wallet request on the task manager, and its listener stores
 * the result in mUserWallet, rebuilds the rows with setData and refreshes the card badge with
 * updateNotice. Later reloads triggered by MoneyChangeEvent are silent on failure, while the first
 * load and each retry show an error view with a retry button. Tapping a row dispatches on the type
 * of the ItemModel kept as the view's tag.
 */
package com.selvavik.hotel.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selvavik.hotel.data.Constants;
import com.selvavik.hotel.event.MoneyChangeEvent;
import com.selvavik.hotel.http.exception.ExceptionHandler;
import com.selvavik.hotel.model.ItemModel;
import com.selvavik.hotel.model.PullModel;
import com.selvavik.hotel.model.User;
import com.selvavik.hotel.model.UserWallet;
import com.selvavik.hotel.protocol.InmallProtocol;
import com.selvavik.hotel.task.InnmallTask;
import com.selvavik.hotel.task.PullTaskManager;
import com.selvavik.hotel.task.TaskManager;
import com.selvavik.hotel.utility.ActivityAnimate;
import com.selvavik.hotel.utility.Preferences;
import com.selvavik.hotel.utility.Util;
import com.selvavik.hotel.utility.ViewUtility;
import com.selvavik.hotel.utility.inject.ViewInject;
import com.selvavik.hotel.widget.InnTextItem;
import com.selvavik.hotel.widget.NetBaseContainer;
import com.selvavik.hotel.widget.RemoteImageView;
import com.selvavik.hotel.widget.TitleBar;

import de.greenrobot.event.EventBus;

/**
 * 我的钱包页
 */
public class UserWalletActivity extends InnActivity implements View.OnClickListener {

    @ViewInject(id = R.id.titlebar)
    TitleBar titlebar;
    @ViewInject(id = R.id.head_icon)
    RemoteImageView head_icon;
    @ViewInject(id = R.id.name_tv)
    TextView name_tv;
    @ViewInject(id = R.id.itemviewgroup)
    ViewGroup itemviewgroup;
    @ViewInject(id = R.id.content_view)
    View content_view;
    @ViewInject(id = R.id.mNetBaseContainer)
    NetBaseContainer mNetBaseContainer;

    /**
     * Last response with stat 1. It stays null until such a response arrives, and setData and
     * updateNotice both check it before use.
     */
    UserWallet mUserWallet;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initUI sets the content view first, because startLoading immediately touches
        // mNetBaseContainer and content_view.
        initUI();

        startLoading(true);
    }

    @Override
    protected String getPageName() {
        return null;
    }

    private void initUI() {
        setContentView(R.layout.userwallet_actiivty);
        titlebar.setBgAlpha(0);
        titlebar.leftReturnButton(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mFinish();
            }
        });

        head_icon.setFrameRadius(RemoteImageView.FRAME_TYPE_CIRCLE);
        setUserData();
        // Registration is what lets the two onEventMainThread methods receive money-change and
        // pull-result events.
        EventBus.getDefault().register(this);

    }

    /**
     * 设置数据
     */
    private void setData() {
        // With no response or an empty list, this returns without touching the views, so rows
        // built earlier stay on screen.
        if (mUserWallet == null || Util.getListSize(mUserWallet.walletList) <= 0) {
            return;
        }
        mNetBaseContainer.dismissErrorView();
        content_view.setVisibility(View.VISIBLE);

        int size = Util.getListSize(mUserWallet.walletList);
        if (size > 0) {
            // Clears the old rows so that a reload replaces the list instead of appending to it.
            itemviewgroup.removeAllViews();
            itemviewgroup.setVisibility(View.VISIBLE);
            for (int i = 0; i < size; i++) {
                ItemModel item = mUserWallet.walletList.get(i);
                if (!item.isTypeSuitable()) {
                    continue;
                }
                InnTextItem itemview = new InnTextItem(getActivity());
                itemview.setText(item.name);
                itemview.setOnClickListener(this);
                itemview.setIcon(item.icon);
                if (item.note != null) {
                    itemview.setRightText(item.note.name);
                    // An unparseable color string makes parseColor throw; the empty catch keeps
                    // the note with its default text color.
                    try {
                        itemview.setRightTextColor(Color.parseColor(item.note.color));
                    } catch (Exception e) {
                    }
                }
                // The tag holds the ItemModel so that onClick can read its type and url, and
                // updateNotice can find this row with findViewWithTag.
                itemview.setTag(item);
                itemviewgroup.addView(itemview, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                // Adds separators between rows by index but not after the last index; with size 3,
                // lines follow i = 0 and i = 1.
                if (i != size - 1) {
                    View line = LayoutInflater.from(getActivity()).inflate(R.layout.sepline_view, itemviewgroup, false);
                    LinearLayout.LayoutParams lineparam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    lineparam.leftMargin = ViewUtility.dip2pixel(getActivity(), 53);
                    itemviewgroup.addView(line, lineparam);
                }
            }
        } else {
            itemviewgroup.setVisibility(View.GONE);
        }

    }

    /**
     * Chooses the header text. Signed out gives the login prompt. Signed in with neither name nor
     * phone gives the profile prompt. A name is preferred over a phone, and the phone is shown
     * through Util.encryptPhone. A null user leaves the header as the layout defines it.
     */
    private void setUserData() {
        User user = Preferences.getUser();
        if (Constants.haveAccount()) {
            if (user != null) {
                if (TextUtils.isEmpty(user.getName()) && TextUtils.isEmpty(user.getPhone())) {
                    name_tv.setVisibility(View.VISIBLE);
                    name_tv.setText("完善资料");
                } else if (!TextUtils.isEmpty(user.getName())) {
                    name_tv.setVisibility(View.VISIBLE);
                    name_tv.setText(user.getName());
                } else if (!TextUtils.isEmpty(user.getPhone())) {
                    name_tv.setVisibility(View.VISIBLE);
                    name_tv.setText(Util.encryptPhone(user.getPhone()));
                } else {
                    name_tv.setVisibility(View.GONE);
                }
                head_icon.setImageResource(R.drawable.usercenter_head);
            }
        } else {
            name_tv.setVisibility(View.VISIBLE);
            name_tv.setText("登录");
            head_icon.setImageResource(R.drawable.usercenter_head);
        }
    }

    /**
     * Money changes reload with firstLoading false, so a failed refresh re-shows the existing rows
     * instead of the error view.
     */
    public void onEventMainThread(MoneyChangeEvent event) {
        startLoading(false);
    }

    public void onEventMainThread(PullTaskManager.PullResultEvent event) {
        updateNotice();
    }

    /**
     * Finds the first wallet item of type "card" and shows the "sharecard" pull count as that
     * row's badge. A missing notice or a count of 0 clears the badge with an empty string. Nothing
     * happens if no row carries that item, for example when it was skipped as unsuitable.
     */
    private void updateNotice() {
        if (mUserWallet != null && mUserWallet.walletList != null) {
            ItemModel itemmodel = Util.findObjInCollection(mUserWallet.walletList, new Util.InnComparator<ItemModel>() {
                @Override
                public int compare(ItemModel itemModel, Object obj) {
                    // A return value of 0 marks a match against the "card" argument passed below.
                    return TextUtils.equals(itemModel.type, obj.toString()) ? 0 : -1;
                }
            }, "card");
            if (itemmodel != null) {
                PullModel pullModel = PullTaskManager.getInstance().getNotice("sharecard");
                InnTextItem itemview = (InnTextItem) itemviewgroup.findViewWithTag(itemmodel);
                if (itemview != null) {
                    if (pullModel != null && pullModel.getCount() > 0) {
                        itemview.setNotice(String.valueOf(pullModel.getCount()));
                    } else {
                        itemview.setNotice("");
                    }
                }
            }
        }
    }

    /**
     * Queues the task, then shows the loading state and hides the content; every path in the
     * listener makes content_view visible again or shows an error.
     */
    private void startLoading(final boolean firstLoading) {
        WalletTask task = new WalletTask(getActivity());
        task.addOnTaskFinishedListener(new InnmallTask.OnTaskFinishedListener<UserWallet>() {

            @Override
            public void onTaskFinish(UserWallet userWallet, InnmallTask task, Exception exception) {
                if (userWallet != null) {
                    // Only a stat of 1 replaces mUserWallet; any other stat keeps the previous
                    // data.
                    if (userWallet.getStat() == 1) {
                        mUserWallet = userWallet;
                        mNetBaseContainer.dismissErrorView();
                        content_view.setVisibility(View.VISIBLE);

                        setData();
                        updateNotice();
                    } else {
                        // On a first load, a failure shows the server message with a retry button.
                        // On a refresh, it only undoes the hiding done by startLoading.
                        if (firstLoading) {
                            mNetBaseContainer.showErrorMsg(userWallet.getMsg(), new RetryClick());
                        } else {
                            mNetBaseContainer.dismissErrorView();
                            content_view.setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    // Converts the exception into display text, falling back to the
                    // unknown-exception string.
                    String msg = ExceptionHandler.MyToastException(getActivity(), exception, R.string.unknow_exception, false);
                    if (firstLoading) {
                        mNetBaseContainer.showErrorMsg(msg, new RetryClick());
                    } else {
                        mNetBaseContainer.dismissErrorView();
                        content_view.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        TaskManager.getInstance().executeTask(task);
        mNetBaseContainer.startLoading();
        content_view.setVisibility(View.GONE);
    }

    /**
     * Retrying counts as a first load again, so a repeated failure shows the error view again
     * instead of hidden content.
     */
    class RetryClick implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            startLoading(true);
        }

    }

    @Override
    public void onClick(View v) {


        // Only rows built in setData carry an ItemModel tag, and types other than the three listed
        // do nothing.
        ItemModel item = (ItemModel) v.getTag();
        if (item != null) {

            if (TextUtils.equals(item.type, "wallet")) {
                UserBalanceActivity.launch(UserWalletActivity.this);
            } else if (TextUtils.equals(item.type, "card")) {
                WebViewActivity.launch(getActivity(), item.url);
                // Opening the card page also drops the "sharecard" notice that updateNotice shows
                // as this row's badge.
                PullTaskManager.getInstance().removeNotice("sharecard");
            } else if (TextUtils.equals(item.type, "url")) {
                WebViewActivity.launch(getActivity(), item.url);
            }
        }
    }

    @Override
    protected void mFinish() {
        super.mFinish();
        ActivityAnimate.finishActivity(this);
    }

    public static void launch(Context context) {

        context.startActivity(new Intent(context, UserWalletActivity.class));
        ActivityAnimate.showActivity(context);
    }

    /**
     * Static nested class, so the task holds no implicit reference to the activity. Its work is
     * the InmallProtocol.userWallet call, which runs when TaskManager executes it.
     */
    static class WalletTask extends InnmallTask<UserWallet> {
        public WalletTask(Context activity) {
            super(activity, false);
        }

        @Override
        protected UserWallet onTaskLoading() throws Exception {
            return InmallProtocol.userWallet();
        }
    }

}
