/*
 * A screen for account actions, inflated once in onCreateView, shows either a login/register panel
 * or a logged-in panel depending on User.currentUser(). Its buttons open login, registration,
 * password, coupon and bank-card screens. Logout resets the shared HotelListPost search state,
 * posts events to other listeners, clears cached session entries and reports the logout through
 * GetLogoutTask. updateLayout is the single place that switches the panels; setupViews calls it,
 * and every onResume after the first calls it again to pick up login changes made in other
 * activities.
 */
package com.garmevex.jjzx.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.salesuite.saf.eventbus.Subscribe;
import cn.salesuite.saf.http.rest.HttpResponseHandler;
import cn.salesuite.saf.http.rest.RestClient;
import cn.salesuite.saf.http.rest.RestException;
import cn.salesuite.saf.http.rest.UrlBuilder;
import cn.salesuite.saf.inject.Injector;
import cn.salesuite.saf.inject.annotation.InjectView;
import cn.salesuite.saf.log.L;
import cn.salesuite.saf.utils.AsyncTaskExecutor;

import com.garmevex.jjzx.activity.LoginActivity;
import com.garmevex.jjzx.activity.ModifyPasswordActivity;
import com.garmevex.jjzx.activity.MyCouponActivity;
import com.garmevex.jjzx.activity.R;
import com.garmevex.jjzx.activity.RegisterActivity;
import com.garmevex.jjzx.activity.WebViewActivity;
import com.garmevex.jjzx.app.BaseAsyncTask;
import com.garmevex.jjzx.app.BaseFragment;
import com.garmevex.jjzx.config.APIConstant;
import com.garmevex.jjzx.domain.HotelListPost;
import com.garmevex.jjzx.domain.User;
import com.garmevex.jjzx.domain.event.ClearAutoCompleteEvent;
import com.garmevex.jjzx.domain.event.RemoveFragmentEvent;
import com.garmevex.jjzx.domain.event.SearchHotelEvent;
import com.garmevex.jjzx.domain.event.UpdateHotelDetailEvent;
import com.garmevex.jjzx.menu.MenuManager;
import com.garmevex.jjzx.task.UserActionTask;
import com.garmevex.jjzx.ui.SAutoBgButton;
import com.garmevex.jjzx.util.AppUtil;

public class MyFragment extends BaseFragment {

    public static final int LoginRequestCode = 1;
    public static final int LogoutRequestCode = 2;
    public static final int RegisterRequestCode = 3;
    public static final int ModifyPasswordRequestCode = 3;
    /**
     * Lets onResume skip its refresh on the first call, since setupViews has already laid out the
     * panels by then.
     */
    private boolean firstResume = true;

    @InjectView(id = R.id.layout_not_login)
    private LinearLayout loggingInLayout;

    @InjectView(id = R.id.layout_logged_in)
    private LinearLayout loggedInLayout;

    @InjectView(id = R.id.text_current_account)
    private TextView currentAccountTextView;

    @InjectView(id = R.id.btn_login)
    private Button loginButton;

    @InjectView(id = R.id.btn_register)
    private Button registerButton;

    @InjectView(id = R.id.btn_right)
    private SAutoBgButton logoutView;

    @InjectView(id = R.id.btn_modify_password)
    private Button modifyPasswordButton;

    @InjectView(id = R.id.btn_my_coupon)
    private Button myCouponButton;

    @InjectView(id = R.id.btn_my_bank_card)
    private Button myBankCardButton;

    @InjectView(id = R.id.textView1)
    private TextView infoTextView;

    @InjectView(id = R.id.jjzx_weibo)
    private TextView sinaWeiboTextView;

    @InjectView(id = R.id.jjzx_qweibo)
    private TextView qqWeiboTextView;


    /**
     * Process-wide search parameters; logout clears the guest fields on this shared instance, so
     * later hotel searches run as a guest.
     */
    private HotelListPost hotelListPost = HotelListPost.getInstance();

    private static final String PAGE_NAME = "Android_MorePage_";


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        trackPageView(PAGE_NAME);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_more, container, false);
        // Fills the @InjectView fields from the inflated view; it must run before setupViews,
        // which dereferences those fields.
        Injector.injectInto(this, v);
        setupViews(v);
        return v;
    }

    private void setupViews(View v) {
        // Runs before the listeners are attached so the correct panel is visible as soon as the
        // view is returned.
        updateLayout();
        loginButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent loginIntent = new Intent(mContext, LoginActivity.class);
                startActivityForResult(loginIntent, LoginRequestCode);

            }
        });
        registerButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent registerIntent = new Intent(mContext, RegisterActivity.class);
                startActivityForResult(registerIntent, RegisterRequestCode);

            }
        });

        logoutView.setText(R.string.text_logout);
        logoutView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The guest fields are reset before SearchHotelEvent is posted, so any search
                // started by that event uses the logged-out parameters.
                hotelListPost.guestId = null;
                hotelListPost.memberclass = 0;
                eventBus.post(new ClearAutoCompleteEvent());
                eventBus.post(new SearchHotelEvent.EventBuilder().build());
                // The task's guestId field is captured at construction here, while the user is
                // still logged in; moving this call below logout() would send the request without
                // a guestId.
                AsyncTaskExecutor.executeAsyncTask(new GetLogoutTask(), new String[0]);
                // Drops cached coupon and order data from the app session so it is not shown after
                // the user changes.
                app.session.remove("coupon_list");
                app.session.remove("coupon_num");
                app.session.remove("order_list");

                // Only after logout() does updateLayout see isLoggedIn() as false and switch to
                // the login/register panel.
                User.currentUser().logout();
                updateLayout();
                // The null check comes first because the cast unboxes the stored value, which
                // would throw if the key were absent.
                if (app.session.get("display_hotel_detail_fragment") != null
                        && (Boolean) app.session.get("display_hotel_detail_fragment")) {
                    // Only posted when the session flag says the hotel detail fragment is on
                    // screen, so that view can refresh for the logged-out user.
                    eventBus.post(new UpdateHotelDetailEvent());
                }

            }
        });

        modifyPasswordButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent i = new Intent(mContext, ModifyPasswordActivity.class);
                startActivityForResult(i, ModifyPasswordRequestCode);

            }
        });


        myCouponButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent i = new Intent(mContext, MyCouponActivity.class);
                startActivity(i);

            }
        });
        
        myBankCardButton.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                UrlBuilder builder = new UrlBuilder(APIConstant.UNINON_PAY_CARDS);
                // Builds the bank-card page URL from the current user's GuestId and a fixed
                // platform value, then opens it in WebViewActivity.
                builder.parameter("guestId", User.currentUser().GuestId);
                builder.parameter("Platform", "ANDROID");
                Intent i = new Intent(mContext, WebViewActivity.class);
                i.putExtra("url", builder.buildUrl());
                startActivity(i);
            }
        });

        // The thanks string is a format pattern; app.version is substituted into its placeholder.
        infoTextView.setText(String.format(mContext
                .getString(R.string.thanks), app.version));

        // Without a movement method, links in these text views would be drawn but not respond to
        // taps.
        sinaWeiboTextView.setMovementMethod(LinkMovementMethod.getInstance());
        qqWeiboTextView.setMovementMethod(LinkMovementMethod.getInstance());

    }



    private void updateLayout() {
        // Logs the login state each time the panels are switched.
        L.i("Status=" + User.currentUser().isLoggedIn());

        if (User.currentUser().isLoggedIn()) {
            // show current account and logout button
            loggedInLayout.setVisibility(View.VISIBLE);
            loggingInLayout.setVisibility(View.GONE);
            // Shows the account's UserID after a fixed label; the else branch clears it so a stale
            // ID does not remain after logout.
            currentAccountTextView.setText("当前账号:" + User.currentUser().UserID);
            logoutView.setVisibility(View.VISIBLE);
        } else {
            currentAccountTextView.setText(null);
            loggedInLayout.setVisibility(View.GONE);
            loggingInLayout.setVisibility(View.VISIBLE);
            logoutView.setVisibility(View.GONE);
        }
    }

    @Subscribe
    public void onRemoveFragment(RemoveFragmentEvent event) {
        // When this fragment is removed, the menu is switched back to the hotel search entry.
        event.menuManager.show(MenuManager.MenuType.HOTEL_SEARCH);
    }
    
    

    // Reports the logout action to the server; the response is ignored.
    class GetLogoutTask extends BaseAsyncTask<String, String[], Integer> {

        private final String guestId = User.currentUser().isLoggedIn()
                ? User.currentUser().GuestId : null;

        @Override
        protected Integer onExecute(String... params) {
            try {
                UrlBuilder builder = new UrlBuilder(APIConstant.USER_ACTION);
                builder = AppUtil.getUrlBuilder(builder);
                // Adds a fixed action type and the device id to the base URL prepared by
                // AppUtil.getUrlBuilder.
                builder.parameter("actionType", "2").parameter("mac", app.deviceid);

                // guestId was read when the task was created, before logout() in the click
                // handler ran. It is left out only if no user was logged in then.
                if (guestId != null) {
                    builder.parameter("guestId", guestId);
                }

                String url = builder.buildUrl();
                // Both callbacks are empty, so neither a server reply nor a request failure
                // changes any state.
                RestClient.get(url, new HttpResponseHandler() {

                    @Override
                    public void onSuccess(String content) {

                    }
                    @Override
                    public void onFail(RestException exception) {

                    }
                });
                
            } catch (Exception e) {
                // Exceptions while building or sending the request are only printed; the task
                // still finishes normally.
                e.printStackTrace();
            }
            // Returns 1 on every path, including after a caught exception, so the result carries
            // no success information.
            return 1;
        }
        
    }

    @Override
    public void onResume() {
        super.onResume();
        // The first resume follows onCreateView directly, so no refresh is needed; later resumes,
        // e.g. after returning from LoginActivity, re-read the login state.
        if (firstResume) {
            firstResume = false;
        } else {
            updateLayout();
            // Also starts a UserActionTask with action "4" on each later resume.
            AsyncTaskExecutor.executeAsyncTask(new UserActionTask("4"), new String[0]);
        }
        
    }



}
