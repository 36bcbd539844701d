/*
 * Wraps an open HttpURLConnection and reads its body as a stream, a string or raw bytes. asStream
 * and asString go through getUngzippedContent, which adds gzip decoding when the Content-Encoding
 * header asks for it. asBytes reads the connection stream directly. The field is holds the last
 * stream opened, so flushConnect can close what asStream hands out. asString and asBytes close it
 * in their finally blocks. In all three read methods, an IllegalStateException becomes a
 * ResponseException and an IOException becomes a BadNetworkException.
 */
package com.selvavik.hotel.http;

import android.text.TextUtils;

import com.selvavik.hotel.data.Constants;
import com.selvavik.hotel.http.exception.BadNetworkException;
import com.selvavik.hotel.http.exception.ResponseException;
import com.selvavik.hotel.log.debuglog.LogSourceFactory;
import com.selvavik.hotel.utility.Debug;
import com.selvavik.hotel.utility.TimeUtil;
import com.selvavik.hotel.utility.Util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.zip.GZIPInputStream;

public class Response {

	private static final String TAG = "Caller";
	HttpURLConnection mHttpURLConnection;
	/**
	 * Last stream opened by a read method, shared so flushConnect can close it later.
	 */
	InputStream is;
	/**
	 * Request text put in front of the network log entry that asString writes in debug builds; if
	 * it is empty, no entry is written.
	 */
	String requestLog;

	public Response(HttpURLConnection mHttpURLConnection) {
		this("", mHttpURLConnection);
	}

	public Response(String requestLog, HttpURLConnection mHttpURLConnection) {
		this.mHttpURLConnection = mHttpURLConnection;
		this.requestLog = requestLog;
	}

	public InputStream asStream() throws Exception {
		InputStream stream = null;
		try {
			is = getUngzippedContent(mHttpURLConnection);
			if (is != null){
				if(Constants.DEBUG){
					// In debug builds the whole body is read so it can be logged, then replayed
					// from memory so the caller still gets the data; an empty body leaves stream
					// null.
					String responseStr = Util.streamToString(is);
					Debug.log(TAG, "responseStr:" + responseStr);
					if(!TextUtils.isEmpty(responseStr))
						stream = new ByteArrayInputStream(responseStr.getBytes());
					
				}else{
					// Outside debug builds the live stream is returned unread, and closing it is
					// left to the caller or to flushConnect.
					stream = is;
				}
			}

		} catch (IllegalStateException e) {
			Debug.log(TAG, e.toString());
			throw new ResponseException(e.getMessage(), e);
		} catch (IOException e) {
			Debug.log(TAG, e.toString());
			throw new BadNetworkException();
		}
		// Null when the connection gives no stream or, in debug builds, when the body is empty.
		return stream;
	}

	public String asString() throws Exception {
		try {
			is = getUngzippedContent(mHttpURLConnection);
			if (is != null) {
				String responseStr = Util.streamToString(is);
				// The log entry is written only in debug builds with a non-empty requestLog, and
				// the body passes through Caller.decryptHttpRes before it is logged.
				if(Constants.DEBUG && !TextUtils.isEmpty(requestLog)){
					LogSourceFactory.createNetLogSource().writeLog(requestLog + 
							"[" + TimeUtil.getNowYMDHMSString() + "] \u8bf7\u6c42\u7ed3\u679c:" + Caller.decryptHttpRes(responseStr));
				}
				Debug.log(TAG, "responseStr:" + responseStr);
				return responseStr;
			}

		} catch (IllegalStateException e) {
			Debug.log(TAG, e.toString());
			throw new ResponseException(e.getMessage(), e);
		} catch (IOException e) {
			Debug.log(TAG, e.toString());
			throw new BadNetworkException();
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (Exception e) {
				}
			}
		}
		// Reached only when getUngzippedContent returned null.
		return null;
	}

	public byte[] asBytes() throws Exception {
		try {
			is = mHttpURLConnection.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			// Copies in chunks of at most 1024 bytes until read returns -1; for example, a
			// 2500-byte body can arrive as 1024, 1024 and 452 bytes.
			byte[] buffer = new byte[1024];
			int len = is.read(buffer);
			while (len != -1) {
				bos.write(buffer, 0, len);
				len = is.read(buffer);
			}

			return bos.toByteArray();
		} catch (IllegalStateException e) {
			Debug.log(TAG, e.toString());
			throw new ResponseException(e.getMessage(), e);
		} catch (IOException e) {
			Debug.log(TAG, e.toString());
			throw new BadNetworkException();
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * Errors from close are ignored, and is is reset to null, so a second call does nothing.
	 */
	public void flushConnect() {
		try {
			if (is != null) {
				is.close();
				is = null;
			}
		} catch (Exception e) {
		}
	}

	public InputStream getUngzippedContent(HttpURLConnection urlConnection)
			throws IOException {
		InputStream responseStream = urlConnection.getInputStream();
		if (responseStream == null) {
			return null;
		}
		String contentEncoding = urlConnection.getContentEncoding();
		// Uses contains rather than equals, so any header value that includes gzip, such as
		// x-gzip, also gets decoded.
		if (contentEncoding == null || !contentEncoding.contains("gzip")) {
			return responseStream;
		}
		return new GZIPInputStream(responseStream);
	}
}
