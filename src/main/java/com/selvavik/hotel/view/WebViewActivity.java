/*
 * Hosts a WebViewFragment that shows either a URL or a raw HTML string, configured entirely
 * through intent extras set by the static launch methods. onCreate reads mode first to choose the
 * theme and layout, then builds the fragment from the URL extras or, when no URL is given, from
 * htmlText and orderId. Key presses go to the fragment first. mFinish depends on the from extra:
 * main or push entries return to SceneActivity, order entries set RESULT_OK, and others finish
 * with the supplied animation or the default one.
 */
package com.selvavik.hotel.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.selvavik.hotel.utility.ActivityAnimate;
import com.selvavik.hotel.utility.AnimateCommand;
import com.selvavik.hotel.utility.Debug;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class WebViewActivity extends InnActivity {
    private String url;
    private String htmlText;
    private String pagename;
    /**
     * Origin code compared against the FROM_ constants; it is 0 when the extra is absent, which
     * takes the plain finish path.
     */
    int from;
    /**
     * A mode of 2 selects the transparent theme and the mini layout; any other value uses the
     * standard layout.
     */
    int mode;
    public static final int FROM_MAIN = 1;
    public static final int FROM_PUSH = 2;
    public static final int FROM_ORDER = 3;

    /**
     * Request code used by launchForResult, so callers match it in onActivityResult.
     */
    public static final int WAP_PAY_REQUEST_HTML = 2001; // 请求中转页面
    public static final int WAP_PAY_RESULT_HTML = 2002; // 支付结果页面
    AnimateCommand mAnimateCommand;
    ArrayList<WebController> mWebControllers;
    /**
     * Stays -1 unless a launch passed a type extra.
     */
    int type = -1;
    private String orderId;

    WebViewFragment webviewFM;

    @Override
    protected String getPageName() {
        return "webview";
    }

    @Override
    protected boolean needGestureClose() {
        return false;
    }

    protected void onCreate(Bundle savedInstanceState) {
        // mode is read before super.onCreate because setTheme must run before the window content
        // is created.
        mode = getIntent().getIntExtra("mode", 0);
        if (mode == 2) {
            setTheme(R.style.transparentactivity);
        }
        super.onCreate(savedInstanceState);
        if (mode == 2) {
            setContentView(R.layout.webview_minifragment_activity);
        } else {
            setContentView(R.layout.webview_fragment_activity);
        }

        url = getIntent().getStringExtra("url");
        htmlText = getIntent().getStringExtra("htmlText");
        orderId = getIntent().getStringExtra("orderId");

        // A URL takes precedence. htmlText is used only when the URL is empty, and with neither
        // extra no fragment is created and key events fall through to super.
        if (!TextUtils.isEmpty(url)) {
            pagename = getIntent().getStringExtra("pagename");
            from = getIntent().getIntExtra("from", 0);
            mAnimateCommand = (AnimateCommand) getIntent().getSerializableExtra("animate");
            if (TextUtils.isEmpty(url)) {
                mFinish();
                return;
            }
            // These are unchecked casts from serializable extras; an absent extra yields null,
            // which is passed on to the fragment.
            _query = (HashMap<String, Object>) getIntent().getSerializableExtra("query");
            mWebControllers = (ArrayList<WebController>) getIntent().getSerializableExtra("WebControllers");
            type = getIntent().getIntExtra("type", -1);

            // After recreation the fragment manager restores the fragment, so a new one is created
            // only when none exists. Otherwise the restored fragment is kept in webviewFM so it
            // still receives key events.
            if (getSupportFragmentManager().findFragmentById(R.id.webviewfm) == null) {
                webviewFM = WebViewFragment.create(url, pagename, from, mode, _query, mWebControllers,type);
                setFragment(R.id.webviewfm, webviewFM);
            } else {
                webviewFM = (WebViewFragment) getSupportFragmentManager().findFragmentById(R.id.webviewfm);
            }
        } else if (!TextUtils.isEmpty(htmlText)) {
            // In this branch pagename and from are not read from the intent, so pagename stays
            // null, from stays 0, and mFinish takes the default finish path.
            webviewFM = WebViewFragment.create(htmlText, pagename, from, mode, orderId);
            setFragment(R.id.webviewfm, webviewFM);

        }

    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The fragment gets the first chance at each key; only when it returns false does normal
        // activity handling, such as back finishing, apply.
        if (webviewFM != null) {
            if (webviewFM.onKeyDown(keyCode, event)) {
                return true;
            } else {
                return super.onKeyDown(keyCode, event);
            }
        } else {
            return super.onKeyDown(keyCode, event);

        }
    }

    protected void mFinish() {
        // Opened from main or a push: go to SceneActivity instead of finishing
        if (from == FROM_MAIN || from == FROM_PUSH) {
            Intent intent = new Intent(this, SceneActivity.class);
            // CLEAR_TOP brings an existing SceneActivity forward and removes the activities above
            // it. This branch does not call super.mFinish itself.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);

        } else {
            if (from == FROM_ORDER) {
                // Gives a caller that used the requestCode launch with FROM_ORDER a RESULT_OK
                // result.
                setResult(RESULT_OK);
            }
            super.mFinish();
            // The animation command from the intent plays the exit, so it matches the animation
            // the launcher used on entry.
            if (mAnimateCommand != null) {
                mAnimateCommand.finish(this);

            } else {
                ActivityAnimate.finishActivity(this);
            }
        }

    }

    /**
     * Uses an empty pagename and no animation command, so the default transitions apply.
     */
    public final static void launch(Context context, String url) {
        launch(context, url, "", null);
    }

    public final static void launch(Context context, String url, String pagename) {
        Debug.log("------url:", url);
        launch(context, url, pagename, null);
    }

    public final static void launch(Context context, final String url, int from) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("from", from);
        context.startActivity(intent);
        ActivityAnimate.showActivity(context);
    }

    /**
     * Starts for a result; with from set to FROM_ORDER, closing the page returns RESULT_OK to the
     * caller.
     */
    public final static void launch(Activity context, final String url, int from, int requestCode) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("from", from);
        context.startActivityForResult(intent, requestCode);
        ActivityAnimate.showActivity(context);
    }

    /**
     * The controller list is added only when it is non-null, while the query is always put, even
     * when it is null. The mode extra here can select the mini transparent layout.
     */
    public final static void launch(Context context, final String url, ArrayList<WebController> wcs,
            HashMap<String, Object> query, int type, int mode) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("url", url);
        if (wcs != null) {
            intent.putExtra("WebControllers", wcs);
        }
        intent.putExtra("type", type);
        intent.putExtra("mode", mode);
        intent.putExtra("query", query);

        context.startActivity(intent);
        ActivityAnimate.showActivity(context);
    }

    /**
     * A custom show animation needs an Activity, so for a plain Context the default transition is
     * used instead.
     */
    public final static void launch(Context context, final String url, String pagename,
            AnimateCommand mAnimateCommand) {

        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("pagename", pagename);
        intent.putExtra("animate", mAnimateCommand);
        context.startActivity(intent);
        if (mAnimateCommand != null && ((context instanceof Activity))) {
            mAnimateCommand.show(((Activity) context));

        } else {
            ActivityAnimate.showActivity(context);
        }
    }

    /**
     * Sends raw HTML instead of a URL and starts with WAP_PAY_REQUEST_HTML as the request code.
     * Because the parameter is typed Activity, the instanceof check passes for any non-null
     * context.
     */
    public final static void launchForResult(final Activity context, final String htmlText, String pagename,
            AnimateCommand animateCommand, String orderId) {

        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("htmlText", htmlText);
        intent.putExtra("pagename", pagename);
        intent.putExtra("animate", animateCommand);
        intent.putExtra("orderId", orderId);
        context.startActivityForResult(intent, WAP_PAY_REQUEST_HTML);
        if (animateCommand != null && ((context instanceof Activity))) {
            animateCommand.show(context);

        } else {
            ActivityAnimate.showActivity(context);
        }
    }

    public final static void launch(Activity context, final String url, String title, AnimateCommand animateCommand,
            int mode) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        intent.putExtra("animate", animateCommand);
        intent.putExtra("mode", mode);
        context.startActivity(intent);
        if (animateCommand != null) {
            animateCommand.show(context);
        } else {

            ActivityAnimate.showActivity(context);
        }

    }

    /**
     * Serializable so that a list of these can travel as an intent extra and reach
     * WebViewFragment.create. It holds three values, when, before and js, through plain accessors.
     */
    public static class WebController implements Serializable {

        private String when;
        private int before;
        private String js;

        public int getBefore() {
            return before;
        }

        public void setBefore(int before) {
            this.before = before;
        }

        public String getJs() {
            return js;
        }

        public void setJs(String js) {
            this.js = js;
        }

        public String getWhen() {
            return when;
        }

        public void setWhen(String when) {
            this.when = when;
        }
    }

    /**
     * Set in onCreate from the "query" extra and handed to the fragment.
     */
    HashMap<String, Object> _query;

}
