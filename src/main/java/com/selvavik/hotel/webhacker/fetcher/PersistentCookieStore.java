/*
 * Keeps HTTP cookies for an Apache HttpClient in an in-memory map backed by a private
 * SharedPreferences file, with one shared store per integer type held in a static pool. Cookies
 * come in through addCookie, from HTTP responses or parsed from a WebView cookie header.
 * Persistent, unexpired ones are also serialized to an uppercase hex string under a prefixed key.
 * Stored cookies are read back lazily on the first getCookies call, which can filter by the domain
 * of the URL last given to setCurentRequestUrl, and added cookies are pushed into the WebView
 * CookieManager.
 */
package com.selvavik.hotel.webhacker.fetcher;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;
import android.util.SparseArray;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import cn.jiajixin.nuwa.Hack;

import com.selvavik.hotel.utility.Debug;
import com.selvavik.hotel.utility.Util;
import com.selvavik.hotel.view.InnmallApp;
import com.selvavik.hotel.webhacker.Constants;
import com.selvavik.hotel.webhacker.Utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.http.client.CookieStore;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.cookie.BasicClientCookie;

/**
 *
 * 描述: 本地持久化cookie缓存类
 *
 */
public class PersistentCookieStore implements CookieStore
{

    private static final String TAG = "PersistentCookieStore";

    /**
     * Prepended to every cookie key written to preferences; getCookies strips it again when
     * loading so keys match the in-memory ones.
     */
    private static final String COOKIE_NAME_PREFIX = "cookie_";

    private static final String COOKIE_PREFS = "CookiePrefsFile";

    /**
     * Keyed by the name-plus-domain string from createCookieName; a concurrent map lets
     * clearExpired remove entries while iterating over it.
     */
    private final ConcurrentHashMap<String, Cookie> _cookies;

    private Context _context;

    private SharedPreferences _cookiePrefs;

    private int type;

    /**
     * Set by the first getCookies call so preferences are decoded into the map once; clear does
     * not reset it, so a cleared store is never reloaded.
     */
    private boolean _prefsLoaded;

    /**
     * Maps each type to its single store; created on the first getInstance call and read by the
     * static clear methods.
     */
    private static SparseArray<PersistentCookieStore> cookiesPool;

    /**
     * Returns the pooled store for type, creating it with the given context only when none exists,
     * so later calls ignore their context argument. Class-level synchronization keeps two threads
     * from creating two stores for one type.
     */
    public static synchronized PersistentCookieStore getInstance(Context context, int type) {
        if (cookiesPool == null) {
            cookiesPool=new SparseArray<PersistentCookieStore>();
        }
        if (cookiesPool.get(type)==null) {
            PersistentCookieStore _instance=new PersistentCookieStore(context,type);
            cookiesPool.put(type, _instance);
        }
        return cookiesPool.get(type);
    }
    
    /**
     * 清楚 :type 类型的cookie
     * 
     * @param type
     */
    public static synchronized void clearCookies(Context context ,int type) {
        // The prefs file is wiped even if no store for this type was ever created, so a store made
        // later starts empty.
        SharedPreferences cookiePrefs = context.getSharedPreferences(createPreferName(type), Context.MODE_PRIVATE);
        if (cookiePrefs != null) {
            cookiePrefs.edit().clear().commit();
        }
        // A live store must also drop its in-memory map, otherwise getCookies would keep returning
        // the cleared cookies.
        if (cookiesPool!=null) {
        	PersistentCookieStore cstore=cookiesPool.get(type);
        	if (cstore!=null) {
				cstore.clear();
			}
		}
    }
    
    /**
     * Wipes the prefs file of each type in Constants.BRANDS, then clears every pooled store, whose
     * clear also empties its own file, which covers pooled types not in that list.
     */
    public static synchronized void clearAllCookies(Context context) {
    	for (int i = 0; i < Constants.BRANDS.length; i++) {
			SharedPreferences cookiePrefs = context.getSharedPreferences(createPreferName(Constants.BRANDS[i]), Context.MODE_PRIVATE);
			if (cookiePrefs != null) {
				cookiePrefs.edit().clear().commit();
			}
		}
        if (cookiesPool!=null) {
        	
        	for (int i = 0; i < cookiesPool.size(); i++) {
				PersistentCookieStore pcs=cookiesPool.valueAt(i);
				if (pcs!=null) {
					pcs.clear();
				}
			}
		}
    }
    
    /**
     * Only read by getCookies(true) to pick cookies by domain; null or empty means no filtering.
     */
    private String currentRequestUrl;
    /**
     * 用于过滤cookie
     * @param requesturl
     */
    public void setCurentRequestUrl(String requesturl) {
        currentRequestUrl=requesturl;
    }
    
    public PersistentCookieStore(Context context, int type)
    {
        _context = context;
        this.type = type;

        _cookiePrefs = _context.getSharedPreferences(createPreferName(type), Context.MODE_PRIVATE);

        _cookies = new ConcurrentHashMap<String, Cookie>();
        // The map is still empty here, so clearExpired takes its preferences branch and deletes
        // expired stored cookies before anything is loaded.
        clearExpired(new Date()) ;
        // references the Nuwa hack class
        Class<Hack> hackClass = Hack.class;
    }
    /**
     * Type 3 gives hotel_cookies_3; the static clear methods use this to open the same file
     * without an instance.
     */
    public static String createPreferName(int type) {
        return "hotel_cookies_"+type;
    }

    /**
     * addCookie normalizes the domain with Utils.getDomainName before calling this, while
     * removeCookie passes its domain argument unchanged.
     */
    private String createCookieName(String domain, String name)
    {
        return Util.linkString(name, domain);
    }


    @Override
    public void addCookie(Cookie cookie)
    {
        // HttpClient path: every added cookie is also copied into the WebView and synced at once.
        addCookie(cookie, true);
    }

    /**
     * synchToWebView is false when the cookie was read from the WebView itself, so it is not
     * written straight back.
     */
    private void addCookie(Cookie cookie,boolean synchToWebView)
    {
        String name = createCookieName(Utils.getDomainName(cookie.getDomain()), cookie.getName());
        SharedPreferences.Editor prefsWriter = _cookiePrefs.edit();

        if (!cookie.isExpired(new Date()))
        {
            // Save cookie into local store, or remove if expired
            _cookies.put(name, cookie);
            // Cookies without an expiry date live only in memory; only persistent ones are
            // serialized to preferences.
            if (cookie.isPersistent())
            {
                prefsWriter.putString(COOKIE_NAME_PREFIX + name,
                        this.encodeCookie(new SerializableCookie(cookie)));
                prefsWriter.commit();
            }

        }
        else 
        {
            // An expired cookie acts as a delete: a server resending a cookie with a past expiry
            // removes the stored copy under the same key.
            _cookies.remove(name);
            prefsWriter.remove(COOKIE_NAME_PREFIX + name);
            prefsWriter.commit();
            Debug.log(TAG, "remove expire cookie:"+name);
        }
        if (synchToWebView) {
            synchCookieToWebView(cookie, true);
        }
        Debug.log(TAG, Util.linkString("======addCookie=====\n", cookie.getDomain(),":",cookie.getValue()));
    }

    @Override
    public void clear()
    {
        // Empties this type's prefs file and map together.
        SharedPreferences.Editor prefsWriter = _cookiePrefs.edit();
        prefsWriter.clear();
        prefsWriter.commit();
        _cookies.clear();
    }

    public void removeCookie(String domain, String key) {
    	// Ignores an empty key. With a non-empty map the stored copy is removed only if the map
    	// held the cookie; with an empty map, such as before prefs are loaded, the stored key is
    	// removed directly.
    	if (TextUtils.isEmpty(key))return;
		String name = createCookieName(domain, key);
        SharedPreferences.Editor prefsWriter = _cookiePrefs.edit();
        if (_cookies != null && _cookies.size()>0) {
        	Cookie removedCookie=_cookies.remove(name);
        	if (removedCookie!=null) {
        		prefsWriter.remove(COOKIE_NAME_PREFIX + name);
        	}
		}else {
			prefsWriter.remove(COOKIE_NAME_PREFIX + name);
		}
        prefsWriter.commit();
	}

    @Override
    public boolean clearExpired(Date date)
    {
        // Returns true if anything was removed. A non-empty map is checked and its expired entries
        // deleted from both map and prefs; an empty map makes it decode the prefs instead and
        // remove expired entries there alone.
        boolean clearedAny = false;
        SharedPreferences.Editor prefsWriter = _cookiePrefs.edit();
        if (_cookies != null && _cookies.size()>0) {
        	for (ConcurrentHashMap.Entry<String, Cookie> entry : _cookies.entrySet())
            {
        		String key=entry.getKey();
        		Cookie cookie=entry.getValue();
                if (cookie.isExpired(date))
                {
                    String name = key;
                    
                    _cookies.remove(name);
                    prefsWriter.remove(COOKIE_NAME_PREFIX + name);

                    clearedAny = true;
                }
            }
		}else {
			Map<String, ?> keymaps=_cookiePrefs.getAll();
			// An empty prefs file returns early without committing the editor.
			if(keymaps==null || keymaps.size() <= 0)return false;
			// preference keys already carry the cookie prefix
			for(String name:keymaps.keySet()){
	            String encodedCookie=_cookiePrefs.getString(name, null);
	                if (encodedCookie != null)
	                {
	                    Cookie decodedCookie = decodeCookie(encodedCookie);
	                    // Entries that fail to decode give null and are left in place.
	                    if (decodedCookie!=null && decodedCookie.isExpired(date))
	                    {
	                        prefsWriter.remove(name);

	                        clearedAny = true;
	                    }
	                }
	        }
		}
        // One commit writes all queued removals.
        prefsWriter.commit();
        return clearedAny;
    }
    
    /**
     * 把缓存中所有cookie信息同步到webview
     */
    public void synchCookiesToWebView() {
    	
        // Called with false so prefs are loaded if needed without domain filtering; the list only
        // decides whether to go on, and the loop then reads the map directly.
        List<Cookie> cookieList = getCookies(false);
        int listSize=Util.getListSize(cookieList);
        try {
        	if (listSize > 0) {
        				StringBuilder cookiesBuilder = new StringBuilder();
        				for (Cookie cookie: _cookies.values()) {
        					if (cookie!=null && !cookie.isExpired(new Date())) {
        						// Each cookie is set without syncing; the single sync after the
        						// loop flushes them together.
        						synchCookieToWebView(cookie,false);
							}
        				}
        				CookieSyncManager.getInstance().sync();
        		}
		} catch (Exception e) {
		}
	}
    
    /**
     * 把cookie 同步到 webview中
     * @param cookie
     * @param syncNow -是否立马生效
     */
    public void synchCookieToWebView(Cookie cookie,boolean syncNow) {
    	// createInstance must run before CookieSyncManager.getInstance, which the sync calls use;
    	// it is given the application instance rather than the store's context.
    	CookieSyncManager.createInstance(InnmallApp.getInstance());
    	CookieManager cookieManager = CookieManager.getInstance();
    	cookieManager.setAcceptCookie(true);
    	// A cookie sid=abc on .example.com becomes "sid=abc; domain=.example.com", set with the
    	// domain as the URL.
    	String cookieStr=Util.linkString(cookie.getName(),"=",cookie.getValue(),"; ","domain=",cookie.getDomain());
    	Debug.log("CookieStore", Util.linkString("set cookie in domain:",cookie.getDomain(),"\n",cookieStr));
    	cookieManager.setCookie(cookie.getDomain(), cookieStr);
    	if(syncNow){
    		CookieSyncManager.getInstance().sync();
    	}
    }
    
    /**
     * 从webkit中获取cookie
     */
    public void getCookiesFromWebView(String requestUrl,CookieManager cookieManager) {
    	// Imports each name=value pair of the WebView's cookie header for this URL, using the
    	// URL's host as domain, without pushing it back to the WebView.
    	if (cookieManager==null  ||TextUtils.isEmpty(requestUrl))return;
        try {
            // get all cookies
            String cookies=cookieManager.getCookie(requestUrl);
            Uri uri = Uri.parse(requestUrl);
            String domain=uri.getHost();
            if (!TextUtils.isEmpty(cookies)) {
                String[] cksplit=cookies.split(";");
                if (cksplit!=null && cksplit.length>0) {
                    for (String ck : cksplit) {
                        if (!TextUtils.isEmpty(ck)) {
                            ck=ck.trim();
                            int equalpos = ck.indexOf("=");
                            // Needs a non-empty name and value: "=x" and "a=" are skipped, while
                            // "a=b=c" gives name a and value b=c because only the first equals
                            // sign splits.
                            if (equalpos > 0 && equalpos < ck.length()-1) {
                                String name = ck.substring(0, equalpos);
                                String value = ck.substring(equalpos+1);
                                // These cookies have no expiry date, so addCookie keeps them in
                                // memory only.
                                BasicClientCookie cookie = new BasicClientCookie(name, value);
                                cookie.setDomain(domain);
                                addCookie(cookie, false);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
    }
    
    /**
     * Builds a header value like "a=1; b=2" from unexpired map entries in map order, with no
     * domain filter and no prefs loading; an empty map gives an empty string.
     */
    public String getCookiesAsString() {
        if (_cookies != null && _cookies.size()>0) {
        	try {
        		StringBuilder sb=new StringBuilder();
                for (Cookie cookie: _cookies.values()) {
                    if (cookie!=null && !cookie.isExpired(new Date())) {
                        if (sb.length()>0) {
                            sb.append("; ");
                        }
                        sb.append(cookie.getName()).append("=").append(cookie.getValue());
                    }
                }
                return sb.toString();
			} catch (Exception e) {
			}
		}
        return "";
    }

    public List<Cookie> getCookies(boolean dmathchURL)
    {
        List<Cookie> cookies ;
        // Preferences are read in once, on the first call; cookies already in memory are kept. Stored
        // keys carry COOKIE_NAME_PREFIX and it is stripped so in-memory keys match those built by
        // addCookie.
        if (!_prefsLoaded)
        {
            _prefsLoaded = true;
            Map<String, ?> keymaps=_cookiePrefs.getAll();
            if(keymaps==null || keymaps.size() <= 0)return new ArrayList<Cookie>(1);
            for(String name:keymaps.keySet()){
                String encodedCookie=_cookiePrefs.getString(name, null);
                if (encodedCookie != null)
                {
                    Cookie decodedCookie = decodeCookie(encodedCookie);
                    if (decodedCookie!=null && name.startsWith(COOKIE_NAME_PREFIX))
                    {
                        // putIfAbsent keeps an in-memory cookie already added under the same key
                        // over the stored copy.
                        _cookies.putIfAbsent(name.substring(COOKIE_NAME_PREFIX.length()), decodedCookie);
                    }
                }
            }
        }
        cookies = new ArrayList<Cookie>(_cookies.size());
        try {
            // Without a current request URL, or with dmathchURL false, every in-memory cookie is
            // returned.
            if (dmathchURL && !TextUtils.isEmpty(currentRequestUrl)) {
                for (Map.Entry<String, Cookie> cookieEntry : _cookies.entrySet())
                {
                    if (cookieEntry!=null) {
                        String key=cookieEntry.getKey();
                        Cookie cookie=cookieEntry.getValue();
                        String cookieDomain=cookie.getDomain();
                        String requestDomain=Utils.getDomainName(currentRequestUrl);
                        String cookieContent=cookieDomain;
                        boolean cookieMatchDomain=false;
                        // A cookie without a domain matches every request.
                        if (TextUtils.isEmpty(cookieDomain)) {
                            cookieMatchDomain=true;
                        }else {
                            if (cookieContent.startsWith(".")) {
                                cookieContent=cookieContent.substring(1);
                            }
                            cookieContent=Utils.getDomainName(cookieContent);
                            if (requestDomain.equals(cookieContent) || requestDomain.endsWith("." + cookieContent)){
                                cookieMatchDomain=true;
                            }else {
                                Debug.log("cookie", Util.linkString("cookie dnt match domain: "," requestDomain:",requestDomain,",cookieDomain:",cookieContent));
                            }
                        }
                        if (cookieMatchDomain) {
                            cookies.add(cookie);
                        }
                    }
                }
            }else {
                cookies.addAll(_cookies.values());
            }
        } catch (Exception e) {
            // Any exception while filtering falls back to returning every cookie.
            cookies.addAll(_cookies.values());
        }
        return cookies ;
    }
    
    /**
     * The CookieStore interface path always filters by the current request URL.
     */
    @Override
    public List<Cookie> getCookies()
    {
        return getCookies(true);
    }

    //
    // Cookie serialization/deserialization
    //

    protected String encodeCookie(SerializableCookie cookie)
    {
        // Java-serializes the SerializableCookie wrapper and hex-encodes the bytes so they fit a
        // preferences string; returns null if serialization fails.
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        try{
            ObjectOutputStream outputStream = new ObjectOutputStream(os);
            outputStream.writeObject(cookie);
        }catch(Exception e){
            return null;
        }

        return byteArrayToHexString(os.toByteArray());
    }

    /**
     * Reverses encodeCookie; malformed hex or an object that is not a SerializableCookie gives
     * null, which callers skip.
     */
    protected Cookie decodeCookie(String cookieStr)
    {
        try{
            byte[] bytes = hexStringToByteArray(cookieStr);
            ByteArrayInputStream is = new ByteArrayInputStream(bytes);
            Cookie cookie = null;
            try{
                ObjectInputStream ois = new ObjectInputStream(is);
                cookie = ((SerializableCookie) ois.readObject()).getCookie();
            }catch(Exception e){
                e.printStackTrace();
            }
            return cookie;
        }catch(Exception e){
            return null;
        }
    }

    // Plain byte array <-> hex conversions; can be overridden.
    @SuppressLint("DefaultLocale")
    protected String byteArrayToHexString(byte[] b)
    {
        // Each byte becomes two hex digits, padded with a leading zero below 16, so bytes 10 and
        // 255 give "0AFF" after upper-casing.
        StringBuffer sb = new StringBuffer(b.length * 2);
        for (byte element : b)
        {
            int v = element & 0xff;
            if (v < 16)
            {
                sb.append('0');
            }
            sb.append(Integer.toHexString(v));
        }
        return sb.toString().toUpperCase();
    }

    protected byte[] hexStringToByteArray(String s) throws StringIndexOutOfBoundsException
    {
        int len = s.length();
        byte[] data = new byte[len / 2];
        for (int i = 0; i < len; i += 2)
        {
            // Each character pair gives one byte: "0AFF" yields 10 and -1, as 0xFF is a signed
            // byte. An odd length makes charAt(i + 1) throw StringIndexOutOfBoundsException, which
            // decodeCookie catches.
            data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4) + Character.digit(s.charAt(i + 1), 16));
        }
        return data;
    }
}
