/*
 * Turns a request into an input stream through HttpClientWrapper and records failures in an error
 * flag that callers read with hasError. fetchNonTextStream returns null on any failure.
 * fetchStream never returns null: on a non-200 status, a missing body or an exception, it returns
 * an in-memory stream whose text carries a message, an error marker, the request URI and the
 * status code or exception. generateXmlPullParser wraps a returned stream in a UTF-8 XML pull
 * parser.
 */
package com.selvavik.hotel.webhacker.fetcher;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.selvavik.hotel.data.Constants;
import com.selvavik.hotel.utility.Debug;
import com.selvavik.hotel.view.InnmallApp;
import com.selvavik.hotel.view.R;
import com.selvavik.hotel.webhacker.ErrorPost;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;

import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class HttpFetcher implements Fetcher
{
	/** log tag */
	private final static String TAG = "GTGJ_HttpFetcher";

	private HttpClientWrapper mClient = null;

	/**
	 * Set on failure and never cleared, so after any failed call this fetcher keeps reporting an
	 * error.
	 */
	private boolean mHasError = false;

	private Context mContext;

	private static final String BOUNDARY = "-----------------7d4a6d158c9";
	private static final String END = "\r\n";
	private static final String TWO_HYPHENS = "--";

	int type;

	HttpFetcher(Context context,int type) 
	{
		mContext = context;
		this.type=type;
		mClient = new HttpClientWrapper(mContext,type);
	}

	public static HttpFetcher createInstance(Context context,int type)
	{
		return new HttpFetcher(context,type);
	}

	public InputStream fetchNonTextStream(HttpRequestBase request) 
	{
		InputStream in = null;
		int code = 0;
		// Checked before any request is made; with no active network, null comes back at once and
		// the client is never used.
		NetworkInfo info = ((ConnectivityManager)mContext.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        if (info == null) 
        {
            /*
             * No network available.
             */
            mHasError = true;
            return null;
        }
		
        try 
		{
			code = mClient.executeHttpRequest(request);
			in = mClient.getResponseStream();
		} catch (ConnectTimeoutException cte) {
			Log.e(TAG, "fetchStream occur ConnectTimeoutException:" + cte.toString());
		} catch (IOException ioe) {
			Log.e(TAG, "fetchStream occur IOException:" + ioe.toString());
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "fetchStream occur Exception:" + e.toString());
		}

		// An exception leaves code at 0, so it also ends up here, as does a 200 with no body;
		// closing the stream releases the connection.
		if (code != 200 || in == null) {
			mHasError = true;
			if (in != null) try { in.close(); } catch (IOException ignored) { }
			return null;
		}

		return in;

	}

	public InputStream fetchStream(HttpRequestBase request) 
	{
		InputStream in = null;
		try 
		{
			int code = mClient.executeHttpRequest(request);
			in = mClient.getResponseStream();
			// Any status other than 200 counts as failure; for a 404 the substitute text ends with
			// the URI and then ":404".
			if (code != 200 || in == null) 
			{
				mHasError = true;
				if (in != null) try { in.close(); } catch (IOException ignored) { }
                Debug.error(TAG, "responseCode:" + code);
				String response = "\u9152\u5e97\u5f00\u5c0f\u5dee\u4e86\uff0c\u8bf7\u4e00\u4f1a\u513f\u518d\u8bd5~huolierror:neterror:"+request.getURI()+":"+code;
				in = new ByteArrayInputStream(response.getBytes());
			}
		} catch (ConnectTimeoutException cte) {
			Log.e(TAG, "fetchStream occur ConnectTimeoutException:" + cte.toString());
			// Each catch branch returns a substitute stream rather than null, so callers always
			// get text to read.
			return setNetError(request.getURI(), cte);
		} catch (IOException e) {
			Log.e(TAG, "fetchStream occur IOException:" + e.toString());
			if(Constants.DEBUG){
				Log.e(TAG, ErrorPost.getExceptionStack(e));
				Log.e(TAG,request.getURI().toString());
			}
			
			return setNetError(request.getURI(), e);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "fetchStream occur Exception:" + e.toString());
			return setNetError(request.getURI(), e);
		}
		return in;
	}

	private InputStream setNetError(URI uri, Exception cte) 
	{
		mHasError = true;
		// The exception is appended with toString, so the text carries its class name and message
		// after the URI.
		String response = InnmallApp.getInstance().getString(R.string.bad_network) + "huolierror:neterror:"+uri+":"+cte;
		return new ByteArrayInputStream(response.getBytes());
	}

	public boolean hasError() 
	{
		return mHasError;
	}

	public DefaultHttpClient getHttpClient() 
	{
		return mClient.getClient();
	}

	public XmlPullParser generateXmlPullParser(InputStream in) throws XmlPullParserException, IOException,
			Exception {
		// Fails at once on null input; setInput with an explicit encoding reads the stream as
		// UTF-8.
		if (in == null) throw new NullPointerException("input stream is null.");
		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		XmlPullParser xpp = factory.newPullParser();
		xpp.setInput(in, "UTF-8");
		return xpp;
	}

}
