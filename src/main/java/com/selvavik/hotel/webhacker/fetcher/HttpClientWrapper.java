/*
 * Builds one Apache HTTP client per instance and runs requests through it, keeping the latest
 * response so callers can read its status and body afterwards. createHttpClient sends https
 * through EasySSLSocketFactory and sets HTTP/1.1, UTF-8, 60-second timeouts, circular redirects
 * and a custom cookie spec. If any setup step throws, it falls back to a plain DefaultHttpClient.
 * executeHttpRequest lazily creates one HttpContext whose cookie store comes from
 * PersistentCookieStore, and every request on this instance shares it. getResponseStream reads the
 * response stored by the last executeHttpRequest, so it must come after that call.
 */
package com.selvavik.hotel.webhacker.fetcher;

import android.content.Context;
import android.text.TextUtils;

import com.selvavik.hotel.utility.Debug;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.util.concurrent.TimeUnit;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.params.ClientPNames;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.cookie.CookieSpec;
import org.apache.http.cookie.CookieSpecFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

public class HttpClientWrapper 
{
    private static final String TAG = "HttpClientWrapper";

    /**
     * Built once in the constructor and reused by every request on this wrapper.
     */
    private DefaultHttpClient httpClient = null;
    /**
     * Replaced by each executeHttpRequest, so only the latest response can be reached, and its
     * stream should be read before the next request.
     */
    private HttpResponse httpResponse;
    private static final int TIME_OUT = 60000; // 超时时长，单位：毫秒
    private String credential = "";
    /**
     * Created on the first request and then kept, so later requests share its cookie store.
     */
    private HttpContext _httpContext; // 保存session
    private Context _context;
    /**
     * Passed unchanged to PersistentCookieStore.getInstance when the HTTP context is first built.
     */
    int type;
    
    public HttpClientWrapper(Context context,int type) 
    {
        this._context = context;
        this.type=type;
        httpClient = createHttpClient(context);
    }
    
    public final DefaultHttpClient createHttpClient(Context context)
    {
        try 
        {
            KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
            // Loading with null input creates an empty keystore; a KeyStore must be loaded before
            // it can be used.
            trustStore.load(null, null);
            
            EasySSLSocketFactory sf = new EasySSLSocketFactory(trustStore);
            sf.setHostnameVerifier(EasySSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
            
            BasicHttpParams ps = new BasicHttpParams();
            HttpProtocolParams.setVersion(ps, HttpVersion.HTTP_1_1);
            HttpProtocolParams.setContentCharset(ps, "UTF-8");
            
            SchemeRegistry registry = new SchemeRegistry();
            registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
            // 443 is the port used when an https URI names none.
            registry.register(new Scheme("https", sf, 443));
            
            // create DefaultHttpClient
            DefaultHttpClient client = new MyDefaultHttpClient(new MyClientConnManager(ps, registry), ps);
            client.getConnectionManager().closeIdleConnections(TIME_OUT, TimeUnit.MILLISECONDS); // 自动关闭超过n毫秒的idle连接
            // Both values are in milliseconds: 60000 allows 60 seconds to connect and 60 seconds
            // of silence on each read.
            client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, TIME_OUT);
            client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, TIME_OUT);
            // Lets a redirect chain revisit a URL it has already passed through instead of failing
            // it as circular.
            client.getParams().setParameter(ClientPNames.ALLOW_CIRCULAR_REDIRECTS, true);
            client.setRedirectHandler(new RedirectHandlerWrapper());
            
            // handle cookie
            client.getCookieSpecs().register("innmall", new CookieSpecFactory() {
                public CookieSpec newInstance(HttpParams params) {
                    return new InnCookieSpec();
                }
            });
            // Selects the spec registered just above by name, so this string must match the
            // registered name exactly.
            client.getParams().setParameter(ClientPNames.COOKIE_POLICY, "innmall");
            
            return client;
            
        } catch (Exception e) {
            Debug.log(TAG, "create HttpClient error " + (e == null ? "" : e.getMessage()));
        }
        
        // Reached only when setup throws; the returned client has library defaults, without the
        // custom SSL factory, timeouts, redirect handler or cookie policy.
        return new DefaultHttpClient();
    }
    
    public HttpResponse getResponse()
    {
        return httpResponse;
    }
    
    public DefaultHttpClient getClient()
    {
        return httpClient;
    }
    
    public int executeHttpRequest(HttpRequestBase request) throws Exception 
    {
        if (!TextUtils.isEmpty(credential)) {
        }
        
        try 
        {
            // 保存session cookie至PersistentCookieStore
            if (_httpContext == null)
            {
                _httpContext = new BasicHttpContext();
                // The type fixed at construction picks the store for the lifetime of this context.
                _httpContext.setAttribute(ClientContext.COOKIE_STORE, PersistentCookieStore.getInstance(_context,type));
            }

            // save current httpResponse
            httpResponse = httpClient.execute(request, _httpContext);
            // Only the status code is returned; callers read the body through getResponseStream.
            int code = httpResponse.getStatusLine().getStatusCode();
            return code;
            
        } catch (Exception e) {
            // Aborting releases the connection tied to this request before the exception is
            // rethrown to the caller.
            request.abort();
            throw e;
        }
    }
    
    public InputStream getResponseStream() throws IllegalStateException, IOException 
    {
        // Needs a prior executeHttpRequest because httpResponse starts as null; returns null when
        // the response carries no entity.
        if (httpResponse.getEntity() != null) {
            HttpEntity _entity = httpResponse.getEntity();
            InputStream _Inputstream = _entity.getContent();
            return _Inputstream;
        }
        return null;
    }
    
    public void setCredential(String credential)
    {
        this.credential = credential;
    }
    
}
