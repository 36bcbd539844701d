package com.selvavik.hotel.pay;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;

import com.selvavik.hotel.utility.Debug;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;

/**
 * Plain HTTP for the Alipay plugin update check and the APK downloads (app update, theme, Alipay
 * plugin). On a mobile network the carrier's proxy is used, as in http.Caller.
 */
public class NetworkManager {

	private static final String TAG = "NetworkManager";
	private static final int TIMEOUT_MS = 30 * 1000;
	/**
	 * what of the download progress messages; obj is the percent as an Integer.
	 */
	public static final int HANDLER_DOWNLOAD_PROGRESS = 2;

	Context context;

	public NetworkManager(Context context) {
		this.context = context;
	}

	/**
	 * POSTs body (UTF-8) to url and returns the reply; null when the request fails or the reply
	 * is not 200.
	 */
	public String SendAndWaitResponse(String body, String url) {
		HttpURLConnection con = null;
		try {
			con = open(url);
			con.setDoOutput(true);
			con.setRequestMethod("POST");
			OutputStream out = con.getOutputStream();
			out.write(body.getBytes("UTF-8"));
			out.close();
			if (con.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = con.getInputStream();
			ByteArrayOutputStream reply = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1) {
				reply.write(buffer, 0, n);
			}
			in.close();
			return reply.toString("UTF-8");
		} catch (Exception e) {
			Debug.error(TAG, "SendAndWaitResponse " + url + ": " + e);
			return null;
		} finally {
			if (con != null) {
				con.disconnect();
			}
		}
	}

	/**
	 * Downloads url into the file at path, blocking. While it runs, the handler gets
	 * HANDLER_DOWNLOAD_PROGRESS messages with the rising percent; 100 comes only once the whole
	 * file is written. Returns false (and removes the partial file) when the download fails.
	 */
	public boolean urlDownloadToFile(Context context, String url, String path, Handler handler) {
		File file = new File(path);
		HttpURLConnection con = null;
		try {
			con = open(url);
			if (con.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return false;
			}
			long total = con.getContentLength();
			InputStream in = con.getInputStream();
			OutputStream out = new FileOutputStream(file);
			byte[] buffer = new byte[8192];
			long done = 0;
			int posted = 0;
			int n;
			try {
				while ((n = in.read(buffer)) != -1) {
					out.write(buffer, 0, n);
					done += n;
					// An unknown length (-1) gives no progress before the end.
					if (total > 0) {
						int percent = (int) Math.min(99, done * 100 / total);
						if (percent > posted) {
							posted = percent;
							handler.sendMessage(handler.obtainMessage(HANDLER_DOWNLOAD_PROGRESS,
									Integer.valueOf(percent)));
						}
					}
				}
			} finally {
				out.close();
				in.close();
			}
			if (total > 0 && done != total) {
				file.delete();
				return false;
			}
			handler.sendMessage(handler.obtainMessage(HANDLER_DOWNLOAD_PROGRESS, Integer.valueOf(100)));
			return true;
		} catch (Exception e) {
			Debug.error(TAG, "urlDownloadToFile " + url + ": " + e);
			file.delete();
			return false;
		} finally {
			if (con != null) {
				con.disconnect();
			}
		}
	}

	private HttpURLConnection open(String url) throws Exception {
		Proxy proxy = Proxy.NO_PROXY;
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm == null ? null : cm.getActiveNetworkInfo();
		if (ni != null && ni.isAvailable() && ni.getType() == ConnectivityManager.TYPE_MOBILE) {
			String proxyHost = android.net.Proxy.getDefaultHost();
			if (proxyHost != null) {
				proxy = new Proxy(Proxy.Type.HTTP,
						new InetSocketAddress(proxyHost, android.net.Proxy.getDefaultPort()));
			}
		}
		HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection(proxy);
		con.setConnectTimeout(TIMEOUT_MS);
		con.setReadTimeout(TIMEOUT_MS);
		return con;
	}
}
