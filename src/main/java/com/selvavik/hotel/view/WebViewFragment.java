package com.selvavik.hotel.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.selvavik.hotel.data.Constants;
import com.selvavik.hotel.event.ShowSearchConditionEvent;
import com.selvavik.hotel.event.StarBindEvent;
import com.selvavik.hotel.http.Caller;
import com.selvavik.hotel.http.exception.ExceptionHandler;
import com.selvavik.hotel.log.MA;
import com.selvavik.hotel.model.Hotel;
import com.selvavik.hotel.model.HotelCard;
import com.selvavik.hotel.order.OrderDetailActivity;
import com.selvavik.hotel.task.BindHotelCardTask;
import com.selvavik.hotel.task.InnmallTask;
import com.selvavik.hotel.task.TaskManager;
import com.selvavik.hotel.utility.Debug;
import com.selvavik.hotel.utility.ShareHelper;
import com.selvavik.hotel.utility.Util;
import com.selvavik.hotel.webhacker.HttpTask;
import com.selvavik.hotel.webhacker.TypeUtils;
import com.selvavik.hotel.webhacker.Utils;
import com.selvavik.hotel.webhacker.WebSession;
import com.selvavik.hotel.webhacker.WebViewUtil;
import com.selvavik.hotel.webhacker.fetcher.PersistentCookieStore;
import com.selvavik.hotel.widget.MyToast;
import com.selvavik.hotel.widget.NetBaseContainer;
import com.selvavik.hotel.widget.TitleBar;

import de.greenrobot.event.EventBus;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class WebViewFragment extends InnFragment {
    /**
     * Message code for copying WebView cookies back into the per-type store; onPageFinished posts
     * it 150 ms after each finished page, but only when type is greater than 0.
     */
    private static final int HANDLER_SYNCHCOOKIE_TO_CLIENT=1;
    /**
     * Hides the whole title bar in onCreate.
     */
    public static final int MODE_MINI = 2;
    /**
     * Shared with MODE_TRIP: the title-bar back button steps back through web history instead of
     * closing, and it stays hidden while there is no history.
     */
    public static final int MODE_PROMOTION = 1;
    public static final int MODE_LOGINFROMHOTELWEB = 3;
    public static final int MODE_TRIP = 4;
    NetBaseContainer mNetBaseContainer;
    TitleBar titleBar;
    /**
     * Hosts that receive the Authorization header and uid/p parameters. Entries ending in "." are
     * matched as numeric address prefixes by hostMatches; the other entries match the exact host
     * or any subdomain of it.
     */
    private static String[] trustHost = new String[]{"flightdesk.example", "stayportal.example", "staymobile.example", "203.0.113.11", "192.168."};
    WebView web;
    long lastExecuteTime;
    /**
     * Parameters from the fragment arguments. They seed the map built by localgetparam and every
     * engine_executeAction task, and engine_executeAction merges page JSON into this map, so later
     * actions also carry those values.
     */
    HashMap<String, Object> _query;
    /**
     * Each controller has a URL pattern (getWhen), a script and a before flag. Controllers with
     * before equal to 1 act when a link is clicked and consume that navigation; the others run
     * after a matching page finishes.
     */
    ArrayList<WebViewActivity.WebController> mWebControllers;
    /**
     * -1 means there is no engine session. Any other value selects the cookie store, the
     * WebSession and the default HttpTask type, and it makes isPageTrust accept every page.
     */
    int type = -1;
    /**
     * htmlData, gobackcontrol and returnwap are filled from the finished page through insertHTML.
     * gobackcontrol replaces the back-key behaviour, and returnwap is called each time the
     * fragment becomes visible.
     */
    String htmlText, htmlData, returnwap, goBackOrderId, gobackcontrol;
    private String url;
    private int from;
    private ProgressBar titleProgress;
    /**
     * Shared with the HttpTask waiting on it and fetched from the app object cache under the
     * WebViewActivity class. The fragment writes params, executeNext and close into it and
     * notifies its monitor in onDestroy.
     */
    HttpTask.UILock lock;
    private boolean goback;
    int mode;
    /**
     * Names of page JavaScript functions to call once the login screen or the card list reports
     * back through EventBus.
     */
    String loginCallback, callback;
    private String pagename;
    /**
     * The first non-empty title the WebView reports. It is restored when back navigation reaches
     * the start of the history.
     */
    private String firstTitle = "";
    /**
     * registered becomes true after a successful "register" action, and localgetparam then adds
     * client_newregister=1. clearHistory is a one-shot flag that onPageFinished consumes.
     */
    boolean registered, auth, clearHistory;
    /**
     * Created without an explicit Looper, so messages run on the thread that constructed the
     * fragment; it only relays the delayed cookie copy.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(final Message msg) {
            switch (msg.what){
                case HANDLER_SYNCHCOOKIE_TO_CLIENT:
                    saveCookiesToClient();
                    break;
            }

        }
    };

    @Override
    protected String getPageName() {
        return "webview";
    }

    /**
     * Plain URL page: from is 0, with no query, no controllers and type -1, so no engine session
     * is attached.
     */
    public static WebViewFragment create(String url, String pagename, int mode) {
        return create(url, pagename, 0, mode, null, null, -1);
    }

    public static WebViewFragment create(String htmltext, String pagename, int mode, String orderId) {
        return create(htmltext, pagename, 0, mode, orderId);
    }

    /**
     * Inline-HTML variant; onCreate reads orderId back into goBackOrderId and loads htmlText with
     * a null base URL.
     */
    public static WebViewFragment create(String htmltext, String pagename, int from, int mode, String orderId) {
        WebViewFragment fm = new WebViewFragment();
        Bundle bundle = new Bundle();
        bundle.putString("htmlText", htmltext);
        bundle.putString("orderId", orderId);
        bundle.putInt("from", from);
        bundle.putInt("mode", mode);
        bundle.putString("pagename", pagename);
        fm.setArguments(bundle);
        return fm;
    }


    /**
     * Controllers are left out of the bundle when null, so onCreate reads null for them. The query
     * is stored even when it is null.
     */
    public static WebViewFragment create(String url, String pagename, int from, int mode, HashMap<String, Object> query, ArrayList<WebViewActivity.WebController> mWebControllers, int type) {
        WebViewFragment fm = new WebViewFragment();
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        if (mWebControllers != null)
            bundle.putSerializable("WebControllers", mWebControllers);
        bundle.putInt("type", type);
        bundle.putInt("from", from);
        bundle.putInt("mode", mode);
        bundle.putString("pagename", pagename);
        bundle.putSerializable("query", query);
        fm.setArguments(bundle);
        return fm;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // State saved while a lock existed carries fromHttpTask. On recreation the host activity
        // is finished instead of rebuilding the page around a lock that this instance never
        // fetched.
        if (savedInstanceState != null && savedInstanceState.getBoolean("fromHttpTask", false)) {
            try {
                getActivity().finish();
            } catch (Exception e) {

            }
            return;
        }
        Debug.error(getPageName(), "========webview onCreate(),savedInstanceState:" + savedInstanceState);
        setContentView(R.layout.webview_activity);
        Bundle bundle = getArguments();
        // With no arguments, or with neither a URL nor HTML, there is nothing to show, so the
        // fragment closes.
        if (bundle == null) {
            mFinish();
            return;
        }
        htmlText = bundle.getString("htmlText");
        goBackOrderId = bundle.getString("orderId");
        url = bundle.getString("url");
        pagename = bundle.getString("pagename");
        from = bundle.getInt("from", 0);
        mode = bundle.getInt("mode", 0);

        if (TextUtils.isEmpty(url) && TextUtils.isEmpty(htmlText)) {
            mFinish();
            return;
        }
        if (!TextUtils.isEmpty(url) && !url.startsWith("http://") && !url.startsWith("https://") && !url.startsWith("spdy://") && !url.startsWith("kjgj://")) {
            url = "http://" + url;
        }
        _query = (HashMap<String, Object>) bundle.getSerializable("query");
        mWebControllers = (ArrayList<WebViewActivity.WebController>) bundle.getSerializable("WebControllers");
        // Keeps the field default of -1 when the argument is absent.
        type = bundle.getInt("type", type);
        titleBar = (TitleBar) findViewById(R.id.titlebar);
        titleBar.setTitle(getResources().getString(R.string.app_name));
        // In promotion and trip modes the button walks back through history. Otherwise it marks
        // the lock closed so the waiting engine task sees a cancel, returns result 2002 when
        // inline HTML was shown, and finishes.
        titleBar.leftReturnButton(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mode == MODE_PROMOTION || mode == MODE_TRIP) {
                    if (web.canGoBack()) {
                        web.goBack();
                        goback = true;
                        // Once the last history entry is reached, the title goes back to the first
                        // page's title.
                        if (!web.canGoBack() && !TextUtils.isEmpty(firstTitle)) {
                            titleBar.setTitle(firstTitle);
                        }

                    }
                } else {
                    if (lock != null)
                        lock.close = true;
                    if (!TextUtils.isEmpty(htmlText))
                        getActivity().setResult(2002);
                    mFinish();
                }

            }
        });
        // Mini mode drops the title bar. Promotion and trip modes hide the back button until
        // onPageFinished finds history.
        if (mode == MODE_PROMOTION || mode == MODE_TRIP) {
            titleBar.leftButton().visibile(View.INVISIBLE);
        } else if (mode == MODE_MINI) {
            titleBar.setVisibility(View.GONE);
        }
        titleProgress = (ProgressBar) findViewById(R.id.titleProgress);
        //加载出错提示
        mNetBaseContainer = (NetBaseContainer) findViewById(R.id.NetBaseContainerView);
        mNetBaseContainer.dismissErrorView();

        web = (WebView) findViewById(R.id.webView);

        web.setDownloadListener(new MyWebViewDownLoadListener());
        web.getSettings().setJavaScriptEnabled(true);
        web.getSettings().setBuiltInZoomControls(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            web.getSettings().setDisplayZoomControls(false);
        web.getSettings().setSupportZoom(true);
        web.getSettings().setUseWideViewPort(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR_MR1) {
            web.getSettings().setDomStorageEnabled(true);
            web.getSettings().setLoadWithOverviewMode(true);
            web.getSettings().setAppCacheEnabled(true);
        }
        web.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        web.getSettings().setSavePassword(false);
        web.getSettings().setSaveFormData(true);
        web.getSettings().setGeolocationEnabled(true);//允许网页获取地理位置
        web.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        web.getSettings().setAllowFileAccess(true);
        // Exposes InJavaScriptLocalObj to pages as window.localobj; onPageFinished calls its
        // insertHTML with the page markup.
        web.addJavascriptInterface(new InJavaScriptLocalObj(), "localobj");
        web.setWebViewClient(new WebViewClient() {

            private int webViewPreviousState;
            private final int PAGE_STARTED = 0x1;
            private final int PAGE_REDIRECTED = 0x2;

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                titleProgress.setVisibility(View.VISIBLE);
                Debug.log("------url", "");
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Links that catchUrl consumes never reach the controllers or loadUrl.
                if (catchUrl(url)) {
                    return true;
                }
                // The first matching controller with before equal to 1 injects its script,
                // prefixed with "javascript:" unless it is already a javascript: or http(s) URL,
                // and then consumes the click. Such a controller consumes the click even when its
                // script is empty, and later controllers are not checked.
                if (Util.getListSize(mWebControllers) > 0) {
                    try {
                        for (WebViewActivity.WebController wc : mWebControllers) {
                            if (wc == null || TextUtils.isEmpty(Utils.findMatch(url, wc.getWhen())))
                                continue;
                            String js = wc.getJs();
                            if (!TextUtils.isEmpty(js) && wc.getBefore() == 1) {
                                if (!js.startsWith("javascript:") && !js.startsWith("http://") && !js.startsWith("https://"))
                                    js = "javascript:" + js;
                                Debug.log(getPageName(), "===load js====\n" + js);
                                web.loadUrl(js);
                            }
                            if (wc.getBefore() == 1)
                                return true;
                        }
                    } catch (Exception e) {
                        Debug.error(getPageName(), "mWebControllers error:" + e);
                    }
                }
                // All other links are reloaded through loadUrl so trusted hosts get the header and
                // parameters on every navigation. It returns true, so the WebView does not load
                // the original request itself.
                return onUrlLoading(view, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Set by loadUrl(url, true). Clearing history only after the new page finishes
                // keeps back navigation from returning to pages before it.
                if (clearHistory) {
                    web.clearHistory();
                    clearHistory = false;
                } else if (url != null && url.contains("http://m.super8.com.cn/Activity/SaleApp/sale.html")) {
                    web.clearHistory();
                }
                // After-load controllers (before not equal to 1). Unlike the click case, every
                // matching controller runs, in list order.
                if (mWebControllers != null && !TextUtils.isEmpty(url)) {
                    try {
                        for (WebViewActivity.WebController wc : mWebControllers) {
                            if (wc == null || TextUtils.isEmpty(Utils.findMatch(url, wc.getWhen())))
                                continue;
                            String js = wc.getJs();
                            if (!TextUtils.isEmpty(js) && wc.getBefore() != 1) {
                                if (!js.startsWith("javascript:") && !js.startsWith("http://") && !js.startsWith("https://"))
                                    js = "javascript:" + js;
                                Debug.log(getPageName(), "===load js====\n" + js);
                                web.loadUrl(js);
                            }
                        }
                    } catch (Exception e) {
                        Debug.error(getPageName(), "mWebControllers error:" + e);
                    }
                }
                //剥取到html里gobackcontrol值后，返回按钮会优先执行js方法
                view.loadUrl("javascript:window.localobj.insertHTML('<html>'+document.getElementsByTagName('html')[0].innerHTML+'</html>');");
                // Cookies are copied back only for types above 0; the 150 ms delay gives the
                // WebView cookie store time to hold the page's cookies first.
                if (type > 0)
                    handler.sendEmptyMessageDelayed(HANDLER_SYNCHCOOKIE_TO_CLIENT, 150);
                // Shows the back button only while there is history to step back through.
                if (mode == MODE_PROMOTION || mode == MODE_TRIP) {
                    if (web.canGoBack()) {
                        titleBar.leftButton().visibile(View.VISIBLE);
                    } else {
                        titleBar.leftButton().visibile(View.INVISIBLE);
                    }
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
            }
        });
        web.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Shows the bar below 100 percent and hides it once loading completes.
                if (newProgress < 100) {
                    if (titleProgress.getVisibility() == View.GONE)
                        titleProgress.setVisibility(View.VISIBLE);
                    titleProgress.setProgress(newProgress);
                } else {
                    titleProgress.setProgress(100);
                    titleProgress.setVisibility(View.GONE);
                }
                super.onProgressChanged(view, newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                // Each page title replaces the bar text; firstTitle keeps only the first non-empty
                // one.
                titleBar.title().text(title);
                if (TextUtils.isEmpty(firstTitle))
                    firstTitle = title;
            }
        });
        String requestUrl = url;
        // With an engine session, the lock is fetched and stored cookies are pushed into the
        // WebView. firstLoad's 300 ms delay comes after this push.
        if (type != -1) {
            lock = (HttpTask.UILock) InnmallApp.getInstance().getObjCache(WebViewActivity.class);
            synchCookies();
        }
        // Order of choice: a fresh URL load when there is no saved state, then the inline HTML,
        // then the restored WebView state. A URL together with saved state therefore restores
        // instead of reloading.
        if (savedInstanceState == null && !TextUtils.isEmpty(requestUrl))
            firstLoad(requestUrl);
        else if (!TextUtils.isEmpty(htmlText))
            web.loadDataWithBaseURL(null, htmlText, "text/html", "utf-8", null);
        else if (savedInstanceState != null) {
            Debug.error(getPageName(), "=====webview restoreState()=====");
            web.restoreState(savedInstanceState);
        }
        web.requestFocus(View.FOCUS_DOWN);
        if (!TextUtils.isEmpty(pagename))
            MA.logScreenShow(getActivity(), pagename);

        // Registers the onEventMainThread handlers for login, card-list and share events.
        EventBus.getDefault().register(this);
    }

    /**
     * Waits 300 ms before the first load, then goes through loadUrl so trusted hosts get the
     * header and parameters. In debug builds with a session it logs the cookies held for the URL.
     */
    private void firstLoad(final String requestUrl) {
        final String realUrl = requestUrl;
        web.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (Constants.DEBUG && type != -1)
                    Debug.log(getPageName(), "currentCookies in url:" + url + "\n" + CookieManager.getInstance().getCookie(url));
                loadUrl(realUrl);
            }
        }, 300);
    }

    /**
     * Takes the host of the URL, lowercases it and tests it against every trustHost entry. An
     * empty URL, a missing host or a parse exception yields false.
     */
    private boolean isUrlTrust(String url) {
        boolean trusted = false;
        if (!TextUtils.isEmpty(url))
            try {
                String host = Uri.parse(url).getHost();
                if (TextUtils.isEmpty(host))
                    return false;
                host = host.toLowerCase(Locale.US);
                for (String u : trustHost)
                    if (hostMatches(host, u))
                        return true;
            } catch (Exception e) {
            }
        return trusted;
    }

    // the chain sites the engine opens (type set), trusted hosts and the program's own server
    private boolean isPageTrust(String page) {
        // Host equality with Constants.HOST is an exact, case-sensitive string comparison. Any
        // type other than -1 trusts whatever page is loaded.
        return type != -1 || isUrlTrust(page) || (!TextUtils.isEmpty(page)
                && TextUtils.equals(Uri.parse(page).getHost(), Uri.parse(Constants.HOST).getHost()));
    }

    private static boolean hostMatches(String host, String entry) {
        if (entry.endsWith("."))
            return host.startsWith(entry) && host.length() > entry.length()
                    && host.substring(entry.length()).matches("[0-9.]+");
        return host.equals(entry) || host.endsWith("." + entry);
    }

    private String addKJParam(String ourl) {
        String requestUrl = ourl;
        try {
            if (!TextUtils.isEmpty(ourl))
                if (!ourl.contains("?"))
                    requestUrl = ourl + "?uid=" + Constants.uid + "&p=" + URLEncoder.encode(Constants.p, "utf-8");
                else
                    requestUrl = ourl + "&uid=" + Constants.uid + "&p=" + URLEncoder.encode(Constants.p, "utf-8");

        } catch (Exception ee) {

        }
        return requestUrl;
    }

    /**
     * Copies the per-type stored cookies into the WebView's CookieManager before the first load.
     */
    private void synchCookies() {
        PersistentCookieStore cookiesStore = PersistentCookieStore.getInstance(InnmallApp.getInstance(), type);
        cookiesStore.synchCookiesToWebView();
    }

    /**
     * Reads the cookies for the WebView's current URL from CookieManager back into the per-type
     * store.
     */
    private void saveCookiesToClient() {
        PersistentCookieStore cookiesStore = PersistentCookieStore.getInstance(InnmallApp.getInstance(), type);
        cookiesStore.getCookiesFromWebView(web.getUrl(), CookieManager.getInstance());
    }

    /**
     * Background task that fetches a URL as raw bytes while showing a progress message.
     */
    static class LoadLogoTask extends InnmallTask<byte[]> {

        String url;

        public LoadLogoTask(Context context, String url) {
            super(context, "正在准备数据");
            this.url = url;
        }

        @Override
        protected byte[] onTaskLoading() throws Exception {
            return Caller.getInstance().get(url).asBytes();
        }

    }

    /**
     * Rules are tested in order and the first match wins; a true result means the WebView must not
     * load the link. A successful sharing-callback link shows a toast, sets RESULT_OK and closes.
     * tel: opens the dialer, openbybrowser=out opens the system browser, and opentype=window opens
     * a new WebViewActivity.
     */
    private boolean catchUrl(String url) {
        boolean xc = false;
        if (!TextUtils.isEmpty(url) && url.contains("Share?type=sina&method=callback&isSuccess=true")) {
            MyToast.makeText(getActivity(), "认证成功~", MyToast.LENGTH_SHORT).show();
            getActivity().setResult(Activity.RESULT_OK);
            mFinish();
            xc = true;
        } else if (!TextUtils.isEmpty(url) && url.startsWith("tel:")) {
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
            startActivity(intent);
            xc = true;
        } else if (!TextUtils.isEmpty(url) && url.contains("openbybrowser=out")) {
            Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            Uri content_url = Uri.parse(url);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.setData(content_url);
            startActivity(intent);
            xc = true;
        } else if (!TextUtils.isEmpty(url) && url.contains("opentype=window")) {
            WebViewActivity.launch(getActivity(), url);
            xc = true;
        } else if (!TextUtils.isEmpty(url) && url.startsWith("innmall://")) {
            // innmall:// links are always consumed, and run only from the program's own pages
            if (isPageTrust(web.getUrl()))
                jsFunction(url);
            xc = true;
        }
        return xc;
    }

    /**
     * Set from engine_submit. "0" makes localgetparam set executeNext to false; any other value
     * sets it to true, and the field is reset to "1" after each handoff.
     */
    String next = "1";

    private boolean jsFunction(String url) {
        try {
            Uri uri = Uri.parse(url);
            String host = uri.getHost();
            if (TextUtils.equals(host, "engine_close")) {//引擎关闭
                if (lock != null)
                    lock.close = true;
                mFinish();
                return true;
            } else if (TextUtils.equals(host, "engine_submit")) {
                // Stores next for the later localgetparam handoff and asks WebViewUtil to collect
                // the page form with the given params.
                String params = uri.getQueryParameter("params");
                next = uri.getQueryParameter("next");
                WebViewUtil.getFormData(web, "submit", params);
                return true;
            } else if (TextUtils.equals(host, "localgetparam")) {//获取参数
                String localparam = uri.getQueryParameter("localparam");
                String params = uri.getQueryParameter("params");
                String action = uri.getQueryParameter("localAction");
                HashMap<String, Object> map = new HashMap<String, Object>();
                if (_query != null)
                    map.putAll(_query);
                if (!TextUtils.isEmpty(localparam)) {
                    String localparamSplit[] = localparam.split(",");
                    if (localparamSplit != null && localparamSplit.length > 0)
                        for (String str : localparamSplit) {
                            if (!TextUtils.isEmpty(str)) {
                                int index = str.indexOf(":");
                                if (index > 0) {
                                    String key = str.substring(0, index);
                                    String value = str.substring(index + 1);
                                    if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value))
                                        map.put(key, value);
                                }
                            }
                        }
                }
                if (!TextUtils.isEmpty(params)) {
                    JSONObject json = JSONObject.parseObject(Util.urlDecode(params));
                    if (json != null)
                        map.putAll(json);
                }
                // saveform stores only the keys that needSave accepts into the per-type WebSession
                // and keeps the page open. Otherwise, with a lock present, the map is handed to
                // the lock and the fragment closes. Without a lock nothing happens.
                if (TextUtils.equals(action, "saveform")) {
                    if (map != null && map.size() > 0) {
                        for (Map.Entry<String, Object> entry : map.entrySet()) {
                            if (entry == null || TextUtils.isEmpty(entry.getKey()) || entry.getValue() == null)
                                continue;
                            if (WebViewUtil.needSave(entry.getKey()))
                                WebSession.getInstance(getActivity(), type).setLocalValue(entry.getKey(), entry.getValue().toString());
                        }
                    }
                } else if (lock != null) {
                    if (registered && map != null)
                        map.put("client_newregister", 1);
                    lock.params = map;
                    if (TextUtils.equals(next, "0"))
                        lock.executeNext = false;
                    else
                        lock.executeNext = true;
                    // Copies cookies for type 0 as well, unlike the delayed copy in
                    // onPageFinished.
                    if (type > -1)
                        saveCookiesToClient();
                    if (mode == MODE_LOGINFROMHOTELWEB) {
                    }
                    next = "1";
                    mFinish();
                }
                return true;
            } else if (TextUtils.equals(host, "engine_executeAction")) {
                // Calls less than 800 ms after the previous one are dropped, and even a dropped
                // call moves the timestamp. Calls at 0, 500 and 1200 ms: the 500 call is dropped,
                // and 1200 is only 700 ms after it, so it is dropped too.
                long now = System.currentTimeMillis();
                if (now - lastExecuteTime < 800) {
                    lastExecuteTime = now;
                    return true;
                }
                lastExecuteTime = now;

                String action = uri.getQueryParameter("action");
                String params = uri.getQueryParameter("params");
                String callback = uri.getQueryParameter("callback");
                String rule = uri.getQueryParameter("rule");
                int tp = -1;
                // A rule maps to a type through hotelGroupTotype, and an unknown rule falls back
                // to 1000. Without a rule the fragment's type is used. The task runs only when the
                // type is above 0 and an action is given.
                if (!TextUtils.isEmpty(rule)) {
                    tp = TypeUtils.hotelGroupTotype(rule);
                    if (tp == -1)
                        tp = 1000;
                } else
                    tp = type;

                if (tp > 0 && !TextUtils.isEmpty(action)) {
                    final HttpTask task = HttpTask.createInstance(getActivity(), action, tp);
                    // A missing _query becomes an empty map so the page params below can be kept
                    // for later actions.
                    if (_query != null)
                        task.putAllParameter(_query);
                    else
                        _query = new HashMap<String, Object>(5);
                    task.setCareActivityDestroy(true);
                    // Params are URL-decoded, passed through sieveWebText and parsed as JSON, then
                    // merged into both _query and the task. Malformed JSON is only reported in
                    // debug builds, and the task still runs without it.
                    if (!TextUtils.isEmpty(params)) {
                        String json = Util.urlDecode(params);
                        String s = Util.sieveWebText(json);
                        try {
                            JSONObject jsonObject = JSON.parseObject(s);
                            if (_query != null)
                                _query.putAll(jsonObject);
                            task.putAllParameter(jsonObject);
                        } catch (Exception e) {
                            if (Constants.DEBUG) {
                                Debug.error("webview", "params:" + params);
                                MyToast.makeText(getActivity(), "params格式错误,非json格式", MyToast.LENGTH_LONG).show();
                            }
                        }

                    }
                    // The callback receives one quoted argument: the URL-encoded JSON of the
                    // result, without passcodeImage, or an empty string when the result is null. A
                    // RESULT_CLOSE outcome skips the callback entirely.
                    if (!TextUtils.isEmpty(callback)) {
                        task.setOnFinishedListener(new HttpTask.OnFinishedListener() {
                            @Override
                            public void onFininshed(Map<String, Object> result, InnmallTask task, int resultCode,
                                                    String resultMsg) {
                                if (resultCode == HttpTask.RESULT_CLOSE) {
                                    return;
                                }
                                String callparam = "";
                                if (result != null) {
                                    if (resultCode == HttpTask.RESULT_OK && TextUtils.equals(action, "register"))
                                        registered = true;
                                    result.remove("passcodeImage");
                                    Object json = JSON.toJSON(result);
                                    if (json != null)
                                        try {
                                            callparam = URLEncoder.encode(json.toString(), "UTF-8");
                                        } catch (UnsupportedEncodingException e) {
                                        }
                                }
                                web.loadUrl("javascript:" + callback + "(" + "'" + callparam + "')");
                            }
                        });
                    }
                    TaskManager.getInstance().executeTask(task);
                }
                return true;
            } else if (TextUtils.equals(host, "webshare")) {
                String title = uri.getQueryParameter("sharetitle");
                String content = uri.getQueryParameter("sharecontent");
                String shareUrl = uri.getQueryParameter("shareurl");
                title = Util.urlDecode(title);
                shareUrl = Util.urlDecode(shareUrl);
                String sharepic = uri.getQueryParameter("sharepic");
                sharepic = Util.urlDecode(sharepic);

                String sharemsg = uri.getQueryParameter("sharemsg");
                sharemsg = Util.urlDecode(sharemsg);
                String sharelogo = uri.getQueryParameter("sharelogo");
                sharelogo = Util.urlDecode(sharelogo);
                String sharetype = uri.getQueryParameter("sharetype");
                sharetype = Util.urlDecode(sharetype);

                String sharesource = uri.getQueryParameter("sharesource");
                sharesource = Util.urlDecode(sharesource);

                String callback = uri.getQueryParameter("callback");
                String weixinonly = uri.getQueryParameter("weixinonly");
                webshare(title, content, shareUrl, sharepic, sharetype, sharelogo, sharemsg, sharesource, callback, weixinonly);
                return true;
            } else if (TextUtils.equals(host, "logininnmall")) {
                String callback = uri.getQueryParameter("callback");
                if (Constants.haveAccount()) {
                    if (!TextUtils.isEmpty(callback)) {
                        web.loadUrl("javascript:" + callback + "()");
                        loginCallback = "";
                    }
                    return true;
                }
                loginCallback = callback;
                PhoneLoginCommitActivity.launch(getActivity());
                return true;
            }else if (TextUtils.equals(host, "bindcardlist")) {
                // The kept name is called by the CardListReturnEvent handler when a card was
                // bound.
                String callback = uri.getQueryParameter("callback");
                this.callback=callback;
                MemberCardActivity.launch(getActivity(), 1);
                return true;
            } else if (TextUtils.equals(host, "cardlist")) {
                MemberCardActivity.launch(getActivity());
                return true;
            } else if (TextUtils.equals(host, "searchhotel")) {
                EventBus.getDefault().post(new ShowSearchConditionEvent());
                return true;
            } else if (TextUtils.equals(host, "webclose")) {
                if (lock != null)
                    lock.close = true;
                mFinish();
                return true;
            } else if (TextUtils.equals(host, "starbind")) {
                String cardtype = uri.getQueryParameter("cardtype");
                starBind(cardtype);
                return true;
            } else if (TextUtils.equals(host, "orderdetail")) {
                String orderid = uri.getQueryParameter("orderid");
                OrderDetailActivity.launch(getActivity(), orderid, -1);
                return true;
            } else if (TextUtils.equals(host, "hoteldetail")) {
                String hid = uri.getQueryParameter("hid");
                Hotel hotel = new Hotel();
                hotel.setHid(hid);
                HotelDetailActivity.launch(getActivity(), hotel);
                return true;
            }
        } catch (Exception e) {
            return false;
        }

        return false;
    }

    /**
     * First fetches user info for the group that matches cardtype. On success it runs
     * BindHotelCardTask reusing the same dialog, and a card with stat 1 posts StarBindEvent and
     * closes the page. On failure it dismisses the dialog and shows the message.
     */
    private void starBind(final String cardtype) {
        HashMap<String, String> params = new HashMap(2);
        params.put("from", "bindcard");
        final HttpTask getuserinfo = HttpTask.createInstance(getActivity(), "get_userinfo",
                TypeUtils.hotelGroupTotype(cardtype));
        getuserinfo.setNeedDissmissDialog(false);
        getuserinfo.setOnFinishedListener(new HttpTask.OnFinishedListener() {
            @Override
            public void onFininshed(Map<String, Object> result, InnmallTask task, int resultCode, String resultMsg) {
                if (resultCode == HttpTask.RESULT_OK) {
                    BindHotelCardTask bindTask = new BindHotelCardTask(getActivity(), cardtype, "正在绑定会员卡...");
                    bindTask.setDialog(task.getDialog());
                    bindTask.addOnTaskFinishedListener(new InnmallTask.OnTaskFinishedListener<HotelCard>() {
                        @Override
                        public void onTaskFinish(HotelCard hotelCard, InnmallTask task, Exception e) {
                            if (hotelCard != null) {
                                if (hotelCard.getStat() == 1) {
                                    EventBus.getDefault().post(new StarBindEvent(cardtype));
                                    mFinish();
                                } else {
                                    MyToast.showLoadFailText(getActivity(), hotelCard.getMsg());
                                }

                            } else {
                                ExceptionHandler.MyToastException(getActivity(), e, R.string.unknow_exception);
                            }
                        }
                    });
                    TaskManager.getInstance().executeTask(bindTask);
                } else {
                    if (task.getDialog() != null && task.getDialog().isShowing())
                        task.getDialog().dismiss();
                    if (!TextUtils.isEmpty(resultMsg))
                        MyToast.makeText(getActivity(), resultMsg, MyToast.LENGTH_SHORT).show();

                }
            }
        });
        TaskManager.getInstance().executeTask(getuserinfo);
    }

    /**
     * Runs the stored login callback once after a successful login, then clears it. A failed login
     * keeps it for a later attempt.
     */
    public void onEventMainThread(PhoneLoginCommitActivity.LoginFinishEvent event) {
        if (event.success && !TextUtils.isEmpty(loginCallback)) {
            web.loadUrl("javascript:" + loginCallback + "()");
            loginCallback = "";
        }
    }

    /**
     * Calls the stored card callback only when a card was bound, but clears it in every case.
     */
    public void onEventMainThread(MemberCardToBindActivity.CardListReturnEvent event) {
        if (event.binded && !TextUtils.isEmpty(callback))
            web.loadUrl("javascript:" + callback + "()");
        callback = "";
    }

    /**
     * Set only once the share chooser is shown. It is cleared by the share event handler or 300 ms
     * after the fragment resumes.
     */
    private String shareCallback;

    /**
     * The "pic" type downloads sharepic, stores the bitmap and shares an image (WXTYPE 2). Other
     * types share a link with title, content and URL, first downloading sharelogo into thumbnail
     * data when one is given. weixinonly "1" limits the chooser to its first two entries.
     */
    private void webshare(final String title, final String content, final String shareUrl, final String sharepic, String sharetype
            , final String sharelogo, final String sharemsg, String sharesource, final String callback, final String weixinonly) {
        final ShareHelper mShareHelper = new ShareHelper(getActivity());
        mShareHelper.setFrom(TextUtils.isEmpty(sharesource) ? "web" : sharesource);
        shareCallback = "";
        if (!TextUtils.isEmpty(sharetype) && TextUtils.equals("pic", sharetype)) {
            mShareHelper.WXTYPE = 2;
            TaskManager.getInstance().executeTask(new InnmallTask<Bitmap>(getActivity()) {

                @Override
                protected Bitmap onTaskLoading() throws Exception {
                    byte[] bytes = Caller.getInstance().get(sharepic).asBytes();
                    // A failed download or decode yields a null bitmap, which makes
                    // onTaskCompleted show the error toast instead of the chooser.
                    Bitmap bm = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                    ShareHelper.storeBitmap(getActivity(), bm);
                    mShareHelper.WXBitmap = bm;
                    return bm;
                }

                @Override
                protected void onTaskCompleted(Bitmap bm) {
                    if (null != bm) {
                        mShareHelper.WXTYPE = 2;
                        mShareHelper.SINAContent = sharemsg;
                        mShareHelper.SMSContent = sharemsg;
                        if (TextUtils.equals("1", weixinonly))
                            mShareHelper.setItemShows(new String[]{"微信好友", "微信朋友圈"});
                        else
                            mShareHelper.setItemShows(new String[]{"微信好友", "微信朋友圈", "新浪微博", "短信"});
                        mShareHelper.popupChooser(false);
                        shareCallback = callback;
                    } else {
                        ExceptionHandler.MyToastException(getActivity(), mException, R.string.unknow_exception);
                    }
                }
            });
        } else {
            mShareHelper.WXTYPE = 0;
            mShareHelper.WXContent = content;
            mShareHelper.WXTitle = title;
            mShareHelper.WXURl = shareUrl;
            mShareHelper.SINAContent = sharemsg;
            mShareHelper.SMSContent = sharemsg;
            if (TextUtils.equals("1", weixinonly))
                mShareHelper.setItemShows(new String[]{"微信好友", "微信朋友圈"});
            else
                mShareHelper.setItemShows(new String[]{"微信好友", "微信朋友圈", "新浪微博", "短信"});
            if (!TextUtils.isEmpty(sharelogo))
                TaskManager.getInstance().executeTask(new InnmallTask<Bitmap>(getActivity()) {
                    @Override
                    protected Bitmap onTaskLoading() throws Exception {
                        byte[] bytes = Caller.getInstance().get(sharelogo).asBytes();
                        Bitmap bm = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                        mShareHelper.buildThumbData(bm);
                        return bm;
                    }

                    @Override
                    protected void onTaskCompleted(Bitmap bm) {
                        if (null != bm) {
                            mShareHelper.popupChooser(false);
                            shareCallback = callback;
                        } else {
                            ExceptionHandler.MyToastException(getActivity(), mException, R.string.unknow_exception);
                        }
                    }
                });
            else {
                mShareHelper.popupChooser(false);
                shareCallback = callback;
            }
        }

    }

    /**
     * Calls the stored share callback with the share error code 100 ms after the event, unless the
     * fragment is detached, then clears it.
     */
    public void onEventMainThread(final ShareHelper.OnShareEvent event) {
        if (!TextUtils.isEmpty(shareCallback))
            InnmallApp.getInstance().postDelay(new Runnable() {
                @Override
                public void run() {
                    if (!isDetached())
                        web.loadUrl("javascript:" + shareCallback + "(" + "'" + event.errCode + "')");
                    shareCallback = "";
                }
            }, 100);
    }

    /**
     * Gives a share result event a 300 ms window after the fragment resumes; after that the stored
     * callback is dropped, so a later event calls nothing.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (!TextUtils.isEmpty(shareCallback))
            InnmallApp.getInstance().postDelay(new Runnable() {
                @Override
                public void run() {
                    shareCallback = "";
                }
            }, 300);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Marks saved state taken while a lock exists, so onCreate finishes the activity instead of
     * restoring it.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        web.saveState(outState);
        if (lock != null)
            outState.putBoolean("fromHttpTask", true);
        Debug.error(getPageName(), "=====webview onSaveInstanceState()=====");

    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Calls the page's returnwap function, if it declared one, each time the fragment becomes
     * visible.
     */
    @Override
    protected void onVisibile() {
        super.onVisibile();
        if (!TextUtils.isEmpty(returnwap))
            loadJS(returnwap);
    }

    private void loadJS(String method) {
        if (!TextUtils.isEmpty(method)) {
            web.loadUrl("javascript:" + method + "()");
            Debug.error("webview", "======load js:" + method + "======");
        }
    }

    /**
     * Wakes any thread waiting on the lock's monitor so the engine task can read close and params,
     * then blanks the WebView. A null lock skips the notify.
     */
    @Override
    public void onDestroy() {
        if (lock != null)
            synchronized (lock) {
                lock.notifyAll();
            }
        try {
            web.loadData("<html></html>", "text/html", "UTF-8");
        } catch (Exception e) {
        }
        super.onDestroy();
    }

    /**
     * Default handling for links not consumed earlier: reload through loadUrl and return true so
     * the WebView does not load the link itself.
     */
    protected boolean onUrlLoading(WebView view, String url) {
        loadUrl(url);
        return true;
    }

    public void loadUrl(String url) {
        this.loadUrl(url, false);
    }

    public void loadUrl(String url, boolean clearHistory) {
        loadUrl(url, (HashMap<String, String>) null, clearHistory);
    }

    /**
     * Resets htmlData and, for trusted hosts, adds the Authorization token header and the uid/p
     * parameters. Untrusted URLs load with no extra headers. Any exception is swallowed and
     * nothing loads.
     */
    private void loadUrl(String url, HashMap<String, String> params, boolean clearHistory) {
        try {
            String requestUrl = url;
            htmlData = "";
            if (isUrlTrust(url)) {
                if (params == null) {
                    params = new HashMap<String, String>(2);
                }
                params.put("Authorization", Constants.TOKEN);
                requestUrl = addKJParam(url);
            }
            Debug.error(getPageName(), "loadurl:" + requestUrl);
            // Read by onPageFinished, so the history is cleared after this page finishes.
            this.clearHistory = clearHistory;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO && params != null) {
                Debug.log(getPageName(), "heads:" + params.keySet());
                web.loadUrl(requestUrl, params);
            } else
                web.loadUrl(requestUrl);
        } catch (Exception e) {
        }
    }

    /**
     * On back key-down, the page's gobackcontrol function wins, then web history. With neither,
     * the lock is marked closed and false lets the host handle the key. Other keys and key-up
     * return false.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (!TextUtils.isEmpty(gobackcontrol))
                loadJS(gobackcontrol);
            else if (web != null && web.canGoBack()) {
                web.goBack();
                goback = true;
                if (!web.canGoBack() && !TextUtils.isEmpty(firstTitle)) {
                    titleBar.setTitle(firstTitle);
                }

            } else {    //无操作才支持取消
                if (lock != null)
                    lock.close = true;
                return false;
            }
            return true;
        }

        return false;

    }

    @Override
    protected void logScreenEnd() {
        // Logs the start URL and the first page title when the screen ends.
        MA.logScreenEnd(getPageName(), MA.createMap("url", url, "title", firstTitle));
    }

    // 下载文件监听，必须实现Webview的DownLoadListener
    private class MyWebViewDownLoadListener implements DownloadListener {

        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        }

    }

    /**
     * Plain WebView subclass offering only the context constructor.
     */
    static class MWV extends WebView {

        public MWV(Context context) {
            super(context);

        }

    }

    /**
     * Receives the page markup from the script that onPageFinished injects.
     */
    class InJavaScriptLocalObj {
        @JavascriptInterface
        public void insertHTML(String html) {
            htmlData = html;
            if (!TextUtils.isEmpty(htmlData)) {
                gobackcontrol = com.selvavik.hotel.webhacker.Utils.findMatch(htmlData, "<meta name=\"gobackcontrol\"\\s*content=\"([^\"]*)\"", 1);
                returnwap = com.selvavik.hotel.webhacker.Utils.findMatch(htmlData, "<meta name=\"returnwap\"\\s*content=\"([^\"]*)\"", 1);
            }

        }
    }

}
