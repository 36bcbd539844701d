/*
 * Runs the app's main screen: a bottom bar of four tabs (search, a promotion web page, the order
 * list and the user center), each shown in its own container view. Every show method checks its
 * own tab, makes only its own container visible, reuses the fragment the support fragment manager
 * already holds for that container or creates and attaches one, then hides the fragments stored in
 * the other fields. Those fields stay null until their tab is first opened. EventBus events,
 * registered in onCreate, switch tabs, reveal the toolbar and refresh the tab badges and notice
 * dots, and the back key is handled as a two-press exit.
 */
package com.selvavik.hotel.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import com.selvavik.hotel.event.MainActivityOrderBadgeEvent;
import com.selvavik.hotel.event.ShowSearchConditionEvent;
import com.selvavik.hotel.log.MA;
import com.selvavik.hotel.model.PullModel;
import com.selvavik.hotel.order.OrderListFragment;
import com.selvavik.hotel.protocol.ProtocolPath;
import com.selvavik.hotel.task.CheckVersionTaskImp;
import com.selvavik.hotel.task.PullTaskManager;
import com.selvavik.hotel.theme.reflect.ThemeUtility;
import com.selvavik.hotel.utility.Preferences;
import com.selvavik.hotel.utility.ViewUtility;
import com.selvavik.hotel.utility.inject.ViewInject;
import com.selvavik.hotel.widget.InnTextView;
import com.selvavik.hotel.widget.MyToast;
import com.selvavik.hotel.widget.RemoteImageView;
import com.selvavik.hotel.widget.anglewidget.AngleOption;

import de.greenrobot.event.EventBus;

public class MainActivity extends InnActivity implements View.OnClickListener {

    /**
     * Matched against loginAction when a login finishes, to decide whether to open the user center
     * afterwards.
     */
    private static final String LOGINACTION_USERCENTER = "usercenter";
    /**
     * Time in milliseconds of the last back press that showed the exit toast. It starts at 0, so
     * the first press can never finish the activity.
     */
    private long last_click_time;
    UserCenterActivity usercenterFM;
    @ViewInject(id = R.id.toolbar)
    View toolbar;
    @ViewInject(id = R.id.promotion_rb)
    InnTextView promotion_rb;
    @ViewInject(id = R.id.usercenter_rb)
    InnTextView usercenter_rb;
    @ViewInject(id = R.id.search_rb)
    InnTextView search_rb;
    @ViewInject(id = R.id.orderlist_tv)
    InnTextView orderlist_tv;
    @ViewInject(id = R.id.radiogroup)
    View radiogroup;
    @ViewInject(id = R.id.orderlist_icon)
    RemoteImageView orderlist_icon;
    @ViewInject(id = R.id.fragmentgp1)
    View fragmentgp1;
    @ViewInject(id = R.id.fragmentgp2)
    View fragmentgp2;
    @ViewInject(id = R.id.fragmentgp3)
    View fragmentgp3;
    @ViewInject(id = R.id.fragmentgp4)
    View fragmentgp4;
    @ViewInject(id = R.id.orderlist_rb)
    View orderlist_rb;
    /**
     * Pending action to run after login. It is cleared by every LoginFinishEvent, whether the
     * login succeeded or not.
     */
    String loginAction;
    OrderListFragment orderListFragment;
    SearchConditionActivity mSearchConditionActivity;
    WebViewFragment webviewFM;
    @ViewInject(id = R.id.orderlist_num)
    TextView orderlist_num;

    @Override
    protected String getPageName() {
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initUI();
        new CheckVersionTaskImp(this.getActivity(), false, false);
        showPromotionDialog();
        EventBus.getDefault().register(this);
    }

    private void showPromotionDialog() {
        Preferences.getBoolean(this, "promotionShowed", false);
    }

    /**
     * The toolbar is revealed once a scene animation finishes, as well as when the promotion tab
     * opens.
     */
    public void onEventMainThread(SceneActivity.SceneAnimationFinishEvent event) {
        showToolBar();
    }


    /**
     * The visibility check means repeated calls do not replay the 400 ms slide-up, which moves the
     * toolbar from its own height below back to 0, while it is already shown.
     */
    private void showToolBar() {
        if (toolbar.getVisibility() != View.VISIBLE) {
            // slide the toolbar up from below its own height
            Animation bimapAnim = new TranslateAnimation(0, 0, toolbar.getHeight(), 0);
            bimapAnim.setDuration(400);
            toolbar.startAnimation(bimapAnim);
            toolbar.setVisibility(View.VISIBLE);
        }
    }


    public void onEventMainThread(PromotionDialog.PromotionGetClick mPromotionGetClick) {
        showPromotionFragment();
        MA.onEvent("activitybutton", MA.createMap("activitysource", "浮层"));
    }

    public void onEventMainThread(PhoneLoginCommitActivity.LoginFinishEvent event) {
        // Only a successful login started from the user center opens that tab. The switch is
        // queued through postWorkAfterShowed instead of running inside the event.
        if (event.success && TextUtils.equals(loginAction, LOGINACTION_USERCENTER)) {
            postWorkAfterShowed(new Runnable(){
                @Override
                public void run() {
                    showUserCenter();
                }
            });
        }
        // Reset on every login result, so a later, unrelated login does not reopen the user
        // center.
        loginAction = "";
    }

    public void onEventMainThread(ShowSearchConditionEvent event) {
        showSearchFragment();
    }

    private void initUI() {
        setContentView(R.layout.main_activity);
        Drawable search_rb_drawable = ThemeUtility.getDrawable(this,
                "main_navigate_search_icon",
                R.drawable.main_navigate_search_icon);
        search_rb.setCompoundDrawables(null,
                search_rb_drawable, null, null);


        Drawable promotion_rb_drawable = ThemeUtility.getDrawable(this,
                "main_navigate_promotion_icon",
                R.drawable.main_navigate_promotion_icon);
        promotion_rb.setCompoundDrawables(null,
                promotion_rb_drawable, null, null);

        Drawable usercenter_rb_drawable = ThemeUtility.getDrawable(this,
                "main_navigate_usercenter_icon",
                R.drawable.main_navigate_usercenter_icon);
        usercenter_rb.setCompoundDrawables(null,
                usercenter_rb_drawable, null, null);
        Drawable orderlist_rb_drawable = ThemeUtility.getDrawable(this,
                "main_navigate_orderlist_icon",
                R.drawable.main_navigate_orderlist_icon);
        orderlist_icon.setImageDrawable(orderlist_rb_drawable);


        radiogroup.setBackgroundColor(ThemeUtility.getColor(this,
                "inn_tabbar_background_color",
                R.color.inn_tabbar_background_color));


        search_rb.setOnClickListener(this);
        promotion_rb.setOnClickListener(this);
        usercenter_rb.setOnClickListener(this);
        orderlist_rb.setOnClickListener(this);
        // Search is the tab selected on start.
        showSearchFragment();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.search_rb:
                showSearchFragment();
                break;

            case R.id.promotion_rb:
                showPromotionFragment();
                MA.onEvent("activitybutton", MA.createMap("activitysource", "tab"));
                break;


            case R.id.orderlist_rb:
                showOrderListFragment();
                break;

            case R.id.usercenter_rb:
                showUserCenter();
                break;

            default:
                break;
        }
    }


    private void showSearchFragment() {
        search_rb.setChecked(true);
        usercenter_rb.setChecked(false);
        promotion_rb.setChecked(false);
        orderlist_icon.setEnabled(true);
        orderlist_tv.setChecked(false);
        fragmentgp1.setVisibility(View.VISIBLE);
        fragmentgp2.setVisibility(View.GONE);
        fragmentgp3.setVisibility(View.GONE);
        fragmentgp4.setVisibility(View.GONE);
        // A fragment already attached to this container, for example one restored by the fragment
        // manager, is reused and cast back into the field. This assumes the container only ever
        // holds this type.
        Fragment fm = getSupportFragmentManager().findFragmentById(R.id.fragmentgp1);
        if (fm == null) {
            mSearchConditionActivity = SearchConditionActivity.create(this.getActivity());
            setFragment(R.id.fragmentgp1, mSearchConditionActivity);
        } else {
            mSearchConditionActivity = (SearchConditionActivity) fm;
            showFragment(mSearchConditionActivity);
        }
        // Whenever a tab other than the promotion tab is shown, the web fragment, if it exists, is
        // told to load the promotion URL again before it is hidden.
        if (webviewFM != null) {
            webviewFM.loadUrl(ProtocolPath.PROMOTION_WEB, true);
        }

        hideFragment(webviewFM);
        hideFragment(usercenterFM);
        hideFragment(orderListFragment);

        // The user center's actiontype is cleared when leaving for this tab. showUserCenter itself
        // never clears it.
        if (usercenterFM != null) {
            usercenterFM.actiontype = "";
        }
        MA.onEvent("selecthotel");
    }

    /**
     * Also reached from the promotion dialog's button event, which logs a different analytics
     * source than the tab click does.
     */
    private void showPromotionFragment() {
        search_rb.setChecked(false);
        promotion_rb.setChecked(true);
        usercenter_rb.setChecked(false);
        orderlist_icon.setEnabled(true);
        orderlist_tv.setChecked(false);
        fragmentgp1.setVisibility(View.GONE);
        fragmentgp2.setVisibility(View.VISIBLE);
        fragmentgp3.setVisibility(View.GONE);
        fragmentgp4.setVisibility(View.GONE);
        Fragment fm = getSupportFragmentManager().findFragmentById(R.id.fragmentgp2);
        if (fm == null) {
            webviewFM = WebViewFragment.create(ProtocolPath.PROMOTION_WEB, "",
                    1);
            setFragment(R.id.fragmentgp2, webviewFM);
        } else {
            webviewFM = (WebViewFragment) fm;
            showFragment(webviewFM);
        }
        hideFragment(mSearchConditionActivity);
        hideFragment(usercenterFM);
        hideFragment(orderListFragment);
        if (usercenterFM != null) {
            usercenterFM.actiontype = "";
        }

        showToolBar();

        // Drops the "activity" notice. updateNotice reads the same key to draw the promotion dot,
        // so the dot goes away on its next run (on resume or on a pull result).
        PullTaskManager.getInstance().removeNotice("activity");
    }

    private void showOrderListFragment() {
        search_rb.setChecked(false);
        usercenter_rb.setChecked(false);
        promotion_rb.setChecked(false);
        // The order icon is disabled only while its own tab is selected and enabled on the other
        // three, so its enabled state is the inverse of the tab's selection.
        orderlist_icon.setEnabled(false);
        orderlist_tv.setChecked(true);
        fragmentgp1.setVisibility(View.GONE);
        fragmentgp2.setVisibility(View.GONE);
        fragmentgp3.setVisibility(View.VISIBLE);
        fragmentgp4.setVisibility(View.GONE);
        Fragment fm = getSupportFragmentManager().findFragmentById(R.id.fragmentgp3);
        if (fm == null) {
            orderListFragment = OrderListFragment.create(this.getActivity());
            setFragment(R.id.fragmentgp3, orderListFragment);
        } else {
            orderListFragment = (OrderListFragment) fm;
            showFragment(orderListFragment);
        }
        if (webviewFM != null) {
            webviewFM.loadUrl(ProtocolPath.PROMOTION_WEB, true);
        }

        hideFragment(webviewFM);
        hideFragment(usercenterFM);
        hideFragment(mSearchConditionActivity);
        if (usercenterFM != null) {
            usercenterFM.actiontype = "";
        }
        MA.onEvent("selectOrderlist");
    }

    /**
     * Unlike the other tabs, this does not clear usercenterFM.actiontype and sends no analytics
     * event.
     */
    private void showUserCenter() {
        search_rb.setChecked(false);
        promotion_rb.setChecked(false);
        usercenter_rb.setChecked(true);
        orderlist_icon.setEnabled(true);
        orderlist_tv.setChecked(false);
        fragmentgp1.setVisibility(View.GONE);
        fragmentgp2.setVisibility(View.GONE);
        fragmentgp3.setVisibility(View.GONE);
        fragmentgp4.setVisibility(View.VISIBLE);
        Fragment fm = getSupportFragmentManager().findFragmentById(R.id.fragmentgp4);
        if (fm == null) {
            usercenterFM = new UserCenterActivity();
            setFragment(R.id.fragmentgp4, usercenterFM);

        } else {
            usercenterFM = (UserCenterActivity) fm;
            showFragment(usercenterFM);
        }
        if (webviewFM != null) {
            webviewFM.loadUrl(ProtocolPath.PROMOTION_WEB, true);
        }
        hideFragment(mSearchConditionActivity);
        hideFragment(webviewFM);
        hideFragment(orderListFragment);

    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    // Back is first offered to the promotion web fragment while it is visible. If
                    // it consumes the key, no exit logic runs.
                    if (webviewFM != null && webviewFM.isVisible()) {
                        if (webviewFM.onKeyDown(keyCode, event))
                            return true;
                    }
                    // a second back press within two seconds exits
                    if (System.currentTimeMillis() - last_click_time < 2000L) {
                        finish();
                        return true;
                    }
                    last_click_time = System.currentTimeMillis();
                    MyToast.makeText(MainActivity.this,
                            "再按一次退出程序", MyToast.LENGTH_SHORT).show();
                    return true;
            }
        }

        // Other keys, and key actions other than ACTION_DOWN, go to the superclass.
        return super.onKeyDown(keyCode, event);
    }

    public void onEventMainThread(final PullTaskManager.PullResultEvent event) {
        updateNotice();
    }

    /**
     * The user center dot is shown when PullTaskManager has a non-empty user-center notice string.
     * The promotion dot is shown when the "activity" notice exists with a count above 0. Passing
     * null removes a dot, and each dot is built with an empty label and a 3 dp value converted to
     * pixels.
     */
    private void updateNotice() {
        String notice = PullTaskManager.getInstance().getUserCenterNotice();
        if (!TextUtils.isEmpty(notice)) {
            usercenter_rb.setAngleInfo(
            		AngleOption.buildOption(usercenter_rb, "",  
            				3,  0,  ViewUtility.dip2pixel(getActivity(), 3)));
        } else {
            usercenter_rb.setAngleInfo(null);
        }

        PullModel model = PullTaskManager.getInstance().getNotice("activity");
        if (model != null && model.getCount() > 0) {
            promotion_rb.setAngleInfo(
            		AngleOption.buildOption(promotion_rb, "", 3,  
            				0,  ViewUtility.dip2pixel(getActivity(), 3)));
        } else {
            promotion_rb.setAngleInfo(null);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the dots from PullTaskManager's current state every time the screen comes back
        // to the foreground, not only when a pull result event arrives.
        updateNotice();
    }

    /**
     * Starts the activity with a plain explicit intent and no extra flags.
     */
    public static void launch(Context activity) {
        activity.startActivity(new Intent(activity, MainActivity.class));
    }

    public void onEventMainThread(MainActivityOrderBadgeEvent event) {
        // A null event or a negative count hides the badge. 0 hides it, 1 to 99 shows the number,
        // and anything above 99 shows "99" (for example, 150 displays as "99"). If setting the
        // badge throws, the badge is hidden.
        if (event != null && event.orderBadgeNum >= 0) {
            try {
                if (event.orderBadgeNum == 0) {
                    orderlist_num.setVisibility(View.GONE);
                } else if (event.orderBadgeNum > 0 && event.orderBadgeNum <= 99) {
                    orderlist_num.setText(event.orderBadgeNum + "");
                    orderlist_num.setVisibility(View.VISIBLE);
                } else {
                    orderlist_num.setText("99");
                    orderlist_num.setVisibility(View.VISIBLE);
                }

            } catch (Exception e) {
                orderlist_num.setVisibility(View.GONE);
            }
        } else {
            orderlist_num.setVisibility(View.GONE);
        }

    }
}
