/*
 * Posts crash reports and ad-hoc log text to a remote server over HTTP. As an ACRA ReportSender,
 * send keeps the fields named in ACRA's customReportContent and turns CUSTOM_DATA lines into
 * request headers. It encodes the fields into an "info=" form body and posts it to the URL given
 * at construction. sendCustomData posts one encoded string to a fixed endpoint. Both build a fresh
 * client from generateHttpClient, whose handler retries socket timeouts with a doubling timeout.
 * Both treat a 4xx or 5xx status as failure and shut the connection manager down afterwards.
 */
package com.selvavik.hotel.log;

import android.text.TextUtils;
import android.util.Log;

import com.selvavik.hotel.data.Constants;
import com.selvavik.hotel.utility.Preferences;
import com.selvavik.hotel.view.InnmallApp;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.acra.ACRA;
import org.acra.ReportField;
import org.acra.collector.CrashReportData;
import org.acra.sender.ReportSender;
import org.acra.sender.ReportSenderException;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

/**
 * Custom sender which sends the report to a specified remote server (given by url).
 * 
 */
public class MaopaoLogSender implements ReportSender {

	/**
	 * Key in the remapped report whose value generateHttpPost splits into request headers.
	 */
	private static final String CUSTOM_DATA_FIELD = "CUSTOM_DATA";

	/**
	 * Url where the report will be sent.
	 */
	private String url;

	/**
	 * Maximum number of attempts before the sending is given up on.
	 */
	private static final int MAX_RETRIES = 3;
	/**
	 * 8 KB socket buffer; both timeouts are 5000 ms, and SocketTimeOutRetryHandler doubles the
	 * socket timeout in the same params object.
	 */
	private static final int BUFFER_SIZE = 8 * 1024;
	private static final int SOCKET_TIME_OUT = 1000 * 5;
	private static final int CONNTECTION_TIME_OUT = SOCKET_TIME_OUT;

	/**
	 * @param url
	 *            Url where the report will be sent.
	 */
	public MaopaoLogSender(String url) {
		this.url = url;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void send(CrashReportData report) throws ReportSenderException {
		// Stores the current client version under "lastversion" only when nothing is stored yet,
		// so later reports leave the first recorded value.
		String lastVersion = Preferences.getString(InnmallApp.getInstance(), "lastversion", "");
		if (TextUtils.isEmpty(lastVersion)) {
			Preferences.saveString(InnmallApp.getInstance(), "lastversion", Constants.CLIENT_VERSION);
		}

		Map<String, String> finalReport = remap(report);
		HttpClient httpClient = generateHttpClient();

		HttpPost request = generateHttpPost(url, finalReport);

		Log.d(ACRA.LOG_TAG, "Sending request to:" + url);

		try {
			// The handler may re-execute the request after socket timeouts before this returns or
			// throws.
			HttpResponse response = httpClient.execute(request, new BasicHttpContext());
			if (response != null) {

				StatusLine statusLine = response.getStatusLine();

				if (statusLine != null) {
					String statusCode = Integer.toString(response.getStatusLine().getStatusCode());

					// The code is checked by its first digit as a string: 404 and 503 fail, while
					// 200 and 302 pass.
					if (statusCode.startsWith("4") || statusCode.startsWith("5")) {
						throw new IOException("Host returned error code:" + statusCode);
					}
				}

				// The body is logged truncated to 200 characters; a 1000-character reply shows
				// only its first 200.
				String reportURL = EntityUtils.toString(response.getEntity());

				Log.d(ACRA.LOG_TAG, "HTTP " + (statusLine != null ? statusLine.getStatusCode() : "NoStatusLine#noCode")
						+ " - Returning value:" + reportURL.substring(0, Math.min(reportURL.length(), 200)));
			} else {
				Log.d(ACRA.LOG_TAG, "HTTP no Response.");
			}

		} catch (IOException e) {
			// Both transport errors and the status error thrown above become a
			// ReportSenderException, so ACRA sees the send as failed.
			throw new ReportSenderException("Error while sending report.", e);
		} finally {
			// Each call builds its own client, so shutting its manager down here releases all of
			// that call's connections.
			httpClient.getConnectionManager().shutdown();
		}
	}

	/**
	 * 发送自定义Log
	 * 
	 * @param info
	 * @throws Exception
	 */
	public static void sendCustomData(String info) throws Exception {
		String url = "http://h.lodging.example/assist/log/v2.0/posterror";
		HttpPost request = new HttpPost(url);
		request.setHeader("Accept", "text/html,application/xml,application/xhtml+xml,text/html;q=0.9,text/plain;q=0.8,image/png,*/*;q=0.5");
		request.setHeader("Content-Type", "application/x-www-form-urlencoded");
		request.setHeader("Accept-Encoding", "gzip");
		request.setHeader("uid", Constants.uid);
		request.setHeader("UserAgent", Constants.p);
		// The body is "info=" plus the encoded text; for example, info "a b" gives "info=a+b".
		StringEntity StringEntity = new StringEntity("info=" + URLEncoder.encode(info), "UTF-8");
		request.setEntity(StringEntity);

		HttpClient httpClient = generateHttpClient();
		Log.d(ACRA.LOG_TAG, "Sending request to:" + url);

		try {
			HttpResponse response = httpClient.execute(request, new BasicHttpContext());
			if (response != null) {

				StatusLine statusLine = response.getStatusLine();

				if (statusLine != null) {
					String statusCode = Integer.toString(response.getStatusLine().getStatusCode());

					if (statusCode.startsWith("4") || statusCode.startsWith("5")) {
						throw new IOException("Host returned error code:" + statusCode);
					}
				}

				String reportURL = EntityUtils.toString(response.getEntity());

				Log.d(ACRA.LOG_TAG, "HTTP " + (statusLine != null ? statusLine.getStatusCode() : "NoStatusLine#noCode")
						+ " - Returning value:" + reportURL.substring(0, Math.min(reportURL.length(), 200)));
			} else {
				Log.d(ACRA.LOG_TAG, "HTTP no Response.");
			}

		} catch (IOException e) {
			throw new ReportSenderException("Error while sending report.", e);
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
	}

	private Map<String, String> remap(Map<ReportField, String> report) {

		// Only fields listed in ACRA's customReportContent are kept, whatever else the report
		// holds.
		ReportField[] fields = ACRA.getConfig().customReportContent();
		if (fields.length == 0) {
			fields = ACRA.getConfig().customReportContent();
		}

		Map<String, String> finalReport = new HashMap<String, String>(report.size());
		for (ReportField field : fields) {
			// A field missing from the report maps to null, which convertParamsToString later
			// writes as "".
			finalReport.put(field.toString(), report.get(field));
			if (Constants.DEBUG) {
				Log.e("ACRA", String.valueOf(report.get(field)));
			}
		}

		return finalReport;
	}

	private static HttpClient generateHttpClient() {

		HttpParams params = new BasicHttpParams();

		// Set connection timeout
		HttpConnectionParams.setConnectionTimeout(params, CONNTECTION_TIME_OUT);
		// Set socket timeout
		HttpConnectionParams.setSoTimeout(params, SOCKET_TIME_OUT);
		// Set socket buffer size
		HttpConnectionParams.setSocketBufferSize(params, BUFFER_SIZE);

		final SchemeRegistry schemeRegistry = new SchemeRegistry();

		schemeRegistry.register(new Scheme("http", new PlainSocketFactory(), 80));
		final ClientConnectionManager clientConnectionManager = new ThreadSafeClientConnManager(params, schemeRegistry);

		DefaultHttpClient client = new DefaultHttpClient(clientConnectionManager, params);
		// The handler shares params with the client, so each doubling applies to later attempts:
		// 5000, then 10000, then 20000 ms.
		HttpRequestRetryHandler retryHandler = new SocketTimeOutRetryHandler(params, MAX_RETRIES);
		client.setHttpRequestRetryHandler(retryHandler);

		return client;
	}

	private HttpPost generateHttpPost(String url, Map<String, String> parameters) {
		if (!url.startsWith("http://")) {
			url = "http://" + url;
		}

		HttpPost request = new HttpPost(url);
		request.setHeader("Accept", "text/html,application/xml,application/xhtml+xml,text/html;q=0.9,text/plain;q=0.8,image/png,*/*;q=0.5");
		request.setHeader("Content-Type", "application/x-www-form-urlencoded");
		request.setHeader("Accept-Encoding", "gzip");
		// Set CUSTOM_DATA to header.
		if (parameters.containsKey(CUSTOM_DATA_FIELD)) {
			String custom_data = parameters.get(CUSTOM_DATA_FIELD);
			String[] split = custom_data.split("\n");
			for (String temp : split) {
				String[] headers = temp.split(" = ");
				if (headers.length > 1) {
					request.setHeader(headers[0], headers[1]);
				}
			}
		}
		// Set after the custom headers, and setHeader replaces existing ones, so these win over
		// any same-named CUSTOM_DATA entry.
		request.setHeader("uid", Constants.uid);
		request.setHeader("UserAgent", Constants.p);

		final String login = convertParamsToString(parameters);

		try {
			// If encoding fails, the request is still returned, but without a body.
			StringEntity se = new StringEntity(login, "UTF-8");
			request.setEntity(se);
		} catch (UnsupportedEncodingException e) {
			Log.e(ACRA.LOG_TAG, "catch an UnsupportedEncodingException while construct a StringEntity using the params:"
					+ login);
		}

		return request;
	}

	private String convertParamsToString(Map<?, ?> parameters) {
		final StringBuilder dataBfr = new StringBuilder();
		dataBfr.append("info=");

		final Iterator<?> iterator = parameters.keySet().iterator();
		while (iterator.hasNext()) {
			final Object key = iterator.next();
			if (key != null) {
				try {
					// The buffer already holds "info=", so its length is never 0 and every field,
					// including the first, is preceded by a blank line. The body looks like
					// "info=\n\nLOG_FIELD:name\nLOG_CONTENT:\nvalue", with fields in HashMap
					// iteration order.
					if (dataBfr.length() != 0){
						dataBfr.append("\n\n");
					}

					Object preliminaryValue = parameters.get(key);
					if (preliminaryValue == null){
						preliminaryValue = "";
					}

					// add the key
					dataBfr.append("LOG_FIELD:");
					// UTF-8 URL encoding turns newlines inside keys and values into %0A, so they
					// cannot be confused with the separators added here.
					dataBfr.append(URLEncoder.encode(key.toString(), "UTF-8"));
					dataBfr.append('\n');

					// add the value
					dataBfr.append("LOG_CONTENT:");
					dataBfr.append('\n');
					dataBfr.append(URLEncoder.encode(preliminaryValue.toString(), "UTF-8"));

				} catch (UnsupportedEncodingException e) {

					Log.e(ACRA.LOG_TAG, "catch an UnsupportedEncodingException while key=" + key.toString());
				}
			}
		}

		return dataBfr.toString();
	}

	/**
	 * Retries on socket timeouts, doubling the socket timeout each time.
	 */
	static class SocketTimeOutRetryHandler implements HttpRequestRetryHandler {

		private final int maxNrRetries;
		private final HttpParams httpParams;

		private SocketTimeOutRetryHandler(HttpParams httpParams, int maxNrRetries) {
			this.httpParams = httpParams;
			this.maxNrRetries = maxNrRetries;
		}

		@Override
		public boolean retryRequest(IOException exception, int executionCount, HttpContext context) {

			if (exception instanceof SocketTimeoutException) {

				// A limit of 3 allows retries while executionCount is 1 to 3 and stops once it
				// reaches 4.
				if (executionCount > this.maxNrRetries) {
					Log.d(ACRA.LOG_TAG, "SocketTimeOut but exceeded max number of retries : " + this.maxNrRetries);
					return false;
				}

				if (this.httpParams != null) {
					// The timeout grows 5000 to 10000, 20000 and 40000 ms across successive
					// retries.
					final int newSocketTimeOut = 2 * HttpConnectionParams.getSoTimeout(this.httpParams);
					HttpConnectionParams.setSoTimeout(this.httpParams, newSocketTimeOut);

					Log.d(ACRA.LOG_TAG, "SocketTimeOut - will try again in " + newSocketTimeOut + " millis");
				} else {
					Log.d(ACRA.LOG_TAG,
							"SocketTimeOut - no HttpParams, cannot increase time out. Trying again with current settings");
				}
				return true;
			}

			// Any IOException other than a socket timeout is never retried.
			return false;
		}
	}
}
