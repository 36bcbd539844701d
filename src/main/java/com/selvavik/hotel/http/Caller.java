/*
 * Sends HTTP requests through connections opened by OkHttp and hands each open connection to a
 * Response. Every get and post overload ends in httpRequest. It first refreshes the shared mProxy,
 * then builds a query string or, for POST, a body of time, sign and data that may be encrypted. It
 * sets timeouts, gzip acceptance and the token header, and throws for any status outside 2xx.
 * postFile uses the same proxy and header setup to write a multipart body. Static helpers encode
 * parameters, build flat JSON, encrypt request data and decrypt or gunzip responses.
 */
package com.selvavik.hotel.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.selvavik.hotel.data.Constants;
import com.selvavik.hotel.http.exception.BadNetworkException;
import com.selvavik.hotel.http.exception.HttpAuthException;
import com.selvavik.hotel.http.exception.HttpException;
import com.selvavik.hotel.http.exception.HttpRefusedException;
import com.selvavik.hotel.http.exception.HttpServerException;
import com.selvavik.hotel.log.debuglog.LogSourceFactory;
import com.selvavik.hotel.protocol.NameValue;
import com.selvavik.hotel.utility.AESCoder;
import com.selvavik.hotel.utility.Base64Coder;
import com.selvavik.hotel.utility.Debug;
import com.selvavik.hotel.utility.EncryptUtil;
import com.selvavik.hotel.utility.MD5;
import com.selvavik.hotel.utility.TimeUtil;
import com.selvavik.hotel.utility.Util;
import com.selvavik.hotel.view.InnmallApp;
import com.squareup.okhttp.OkHttpClient;

import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.zip.GZIPInputStream;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONObject;

public class Caller {

	public static final String TAG = "Caller";

	/**
	 * HandleResponseStatusCode and getCause use these codes to choose an exception type and a
	 * message.
	 */
	public static final int OK = 200;
	public static final int NOT_MODIFIED = 304;
	public static final int BAD_REQUEST = 400;
	public static final int NOT_AUTHORIZED = 401;
	public static final int FORBIDDEN = 403;
	public static final int NOT_FOUND = 404;
	public static final int NOT_ACCEPTABLE = 406;
	public static final int INTERNAL_SERVER_ERROR = 500;
	public static final int BAD_GATEWAY = 502;
	public static final int SERVICE_UNAVAILABLE = 503;

	/**
	 * Applied by both httpRequest and postFile: 30 s to connect and 50 s to read.
	 */
	private static final int CONNECTION_TIMEOUT_MS = 30000;
	private static final int READ_TIMEOUT_MS = 50000;
	private static final int RETRY_CONNET = 3;

	private static Caller mCaller = null;
	/**
	 * Proxy for the next connection; detectProxy resets it on every request before client.setProxy
	 * reads it.
	 */
	Proxy mProxy;

	/**
	 * Creates the shared instance on first use. The constructor is public, so separate instances,
	 * each with its own mProxy, can also exist.
	 */
	public static Caller getInstance() {
		if (mCaller == null) {
			mCaller = new Caller();
		}
		return mCaller;
	}

	public Caller() {
	}

	/**
	 * The overloads below fill in defaults: no params, no auth, no encryption, no compression, and
	 * the method string "Get" or "Post".
	 */
	public Response get(String url) throws Exception {
		return get(url, null);
	}

	public Response get(String url, boolean auth) throws Exception {
		return get(url, null, auth);
	}

	public Response get(String url, ArrayList<NameValue> params)	throws Exception {
		return get(url, params, false);
	}

	//添加header,用户名，密码
	public Response get(String url, ArrayList<NameValue> header,
			ArrayList<NameValue> params, boolean auth,
			String username, String password) throws Exception {
		// Only overload that passes custom headers; username and password are forwarded to
		// httpRequest as given.
		return httpRequest(url, header, params, null,
				auth, "Get",username,password,false,false);
	}

	public Response get(String url, ArrayList<NameValue> params, boolean auth) throws Exception {
		return httpRequest(url, null, params, null,
				auth, "Get",null,null,false,false);
	}

	public Response post(String url) throws Exception {
		return post(url, null);
	}

	public Response post(String url, ArrayList<NameValue> params) throws Exception {
		return post(url, params, false,false);
	}

	public Response post(String url, ArrayList<NameValue> params, boolean auth)	throws Exception {
		return post(url, params, auth,false);
	}

	public Response post(String url, ArrayList<NameValue> params, boolean auth,
			boolean encrypt) throws Exception {
		return httpRequest(url, null, params, null, auth, "Post",null,null,encrypt,false);
	}

	public Response post(String url, ArrayList<NameValue> params, boolean auth,
			boolean encrypt,boolean compress) throws Exception {
		return httpRequest(url, null, params, null, auth, "Post",null,null,encrypt,compress);
	}
	
	/**
	 * Sends a ready-made body string instead of a parameter list; wrapEncrypt still wraps it with
	 * time and sign.
	 */
	public Response post(String url, String postString, boolean encrypt)
			throws Exception {
		return post(url, postString, encrypt,false);
	}

	public Response post(String url, String postString, boolean encrypt,boolean compress)
			throws Exception {
		return httpRequest(url, null, null, postString, false, "Post",null,null, encrypt, compress);
	}

	/**
	 * method must be exactly "Get" or "Post", because the later checks compare it
	 * case-sensitively, and params take precedence over postString. On success the connection
	 * stays open inside the returned Response; on failure an exception is thrown.
	 */
	public Response httpRequest(String url, ArrayList<NameValue> header,
			ArrayList<NameValue> params, String postString, boolean auth,
			String method, String username, String password,
			boolean encrypt,boolean compress) throws Exception {

		// Recomputed on every call, so switching networks between requests changes whether a proxy
		// is used.
		detectProxy();
		String reqUrl = url;
		String paramstring = "";
		String log_request = "";
		HttpURLConnection con = null;
		try {
			// With neither params nor postString, reqUrl stays url and a POST sends no body,
			// because paramstring stays empty.
			if (params != null || !TextUtils.isEmpty(postString)) {
				if (params != null) {
					paramstring = format(params, "UTF-8");
				}else if(!TextUtils.isEmpty(postString)){
					paramstring = postString;
				}

				if (TextUtils.equals(method, "Get")) {
					
					// Extends an existing query instead of starting a new one; for example,
					// "/list?x=1" with "a=b" becomes "/list?x=1&a=b".
					if (url.contains("?")) {
						reqUrl = url + "&" + paramstring;
					} else {
						reqUrl = url + "?" + paramstring;
					}

					if (com.selvavik.hotel.data.Constants.DEBUG) {
						log_request += "[" +TimeUtil.getNowYMDHMSString() + "] " +reqUrl+ "\n";
					}

					Debug.log(TAG, Util.linkString("=====request http ", method, "========\n", (url + "\n"), paramstring));
				}else if("Post".equalsIgnoreCase(method)){

					String tmp = paramstring;

					if (com.selvavik.hotel.data.Constants.DEBUG) {
						log_request += "[" +TimeUtil.getNowYMDHMSString() + "] " +reqUrl+ "\n"+paramstring+"\n";
					}

					Debug.log(TAG, Util.linkString("=====request http ", method, "========\n", (url + "\n"), "oriParam:",tmp ,"\nencrypt:",paramstring));

					paramstring = wrapEncrypt(tmp,encrypt,compress);

					Debug.log(TAG, Util.linkString("=====request http ", method, "========\n", (url + "\n"), "encrypt:",paramstring));
				}
			}

			URL mURL = new URL(reqUrl);

			OkHttpClient client = new OkHttpClient();
			client.setProxy(mProxy);

			con = client.open(mURL);

			// Only the exact string "Post" enables POST and output; any other method keeps the
			// connection's default GET.
			if(TextUtils.equals("Post", method)) {
				con.setRequestMethod("POST");
				con.setDoOutput(true);
			}
			
			con.setConnectTimeout(CONNECTION_TIMEOUT_MS);
			con.setReadTimeout(READ_TIMEOUT_MS);
			con.setDoInput(true);
			//告诉服务器，客户端支持gzip
			con.setRequestProperty("Accept-Encoding", "gzip");
			con.setUseCaches(false);

			if (!TextUtils.isEmpty(com.selvavik.hotel.data.Constants.TOKEN)) {
				con.setRequestProperty("Authorization",com.selvavik.hotel.data.Constants.TOKEN);
			}
			
			// Custom headers are applied after Authorization, and setRequestProperty replaces
			// earlier values, so a listed Authorization header overrides the token. Entries with
			// null values are skipped.
			if (Util.getListSize(header) > 0) {
				for (NameValue nv : header) {
					if (nv.getValue() != null) {
						con.setRequestProperty(nv.getName(), (nv.getValue())
								.toString());
					}
				}
			}
			
			// The body is written before connect(); getOutputStream already opens the connection,
			// so the later connect() adds nothing.
			if (TextUtils.equals("Post", method) && !TextUtils.isEmpty(paramstring)) { 
				OutputStream os = con.getOutputStream(); 
				BufferedWriter wr = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
				wr.write(paramstring);
				wr.flush();
				wr.close();
				os.close();
			}

			con.connect();

			Debug.log(TAG, Util.linkString(url, ":", con.getResponseCode()));
			int responseCode = con.getResponseCode();
			// Any status outside 200 to 299 fails: 304 and 404 both become HttpException(code).
			// The throw still passes through the catch clauses below.
			if (responseCode < 200 || responseCode >= 300) {
				if (com.selvavik.hotel.data.Constants.DEBUG) {
					LogSourceFactory.createNetLogSource().writeLog(log_request+"\n请求结果:"+responseCode);
				}

				throw new HttpException(responseCode);
			}

			// Hands the still-open connection and the debug log to Response; nothing is
			// disconnected here.
			return new Response(log_request,con);

		} catch(ClientProtocolException e){
			if (com.selvavik.hotel.data.Constants.DEBUG) {
				LogSourceFactory.createNetLogSource().writeLog(log_request+"\n请求失败:ClientProtocolException");
			}

			throw new BadNetworkException();
		} catch (IOException ioe) {
			if (con != null) {
				con.disconnect();
			}

			if (com.selvavik.hotel.data.Constants.DEBUG) {
				LogSourceFactory.createNetLogSource().writeLog(log_request+"\n请求失败:IOException");
			}

			Debug.error(TAG, ioe.toString());
			throw new BadNetworkException();

		} catch (Exception e) {
			if (con != null) {
				con.disconnect();
			}

			if (com.selvavik.hotel.data.Constants.DEBUG) {
				LogSourceFactory.createNetLogSource().writeLog(log_request+"\n请求失败:"+e.toString());
			}

			Debug.error(TAG, e.toString());
			throw e;
		}

	}


	/**
	 * Builds a form-encoded string in list order: [("q","a b"),("n",null)] gives "q=a+b&n=". A
	 * null value becomes an empty value, duplicates are kept, and params must not be null.
	 */
	public static String format(ArrayList<NameValue> params,String encoding)throws Exception{
		final StringBuilder result = new StringBuilder();

		for (final NameValue parameter : params) {
			final String encodedName = URLEncoder.encode(parameter.getName(),encoding);
			final Object value = parameter.getValue();
			final String encodedValue = value != null ? URLEncoder.encode(value.toString(), encoding) : "";
			if (result.length() > 0)
				result.append("&");
			result.append(encodedName);
			result.append("=");
			result.append(encodedValue);
		}

		return result.toString();
	}
	
	/**
	 * Sends pairs plus an optional image as multipart/form-data and returns a Response for
	 * whatever status arrives, with no 2xx check. pairs must not be null, and pairs with null
	 * values are left out. The image goes under imgkey or "pic", with type imgType or "image/png".
	 */
	public Response postFile(String actionUrl, ArrayList<NameValue> pairs, String imgkey, String path, String imgType, boolean auth) throws Exception {
		Debug.log(TAG + " -- postFile", actionUrl);
		Debug.log(TAG + " -- postFile -- path:", path);
		detectProxy();
		// Every part delimiter is "--" plus this boundary, matching the Content-Type header set
		// below.
		String BOUNDARY = "------------------319831265358979362846";
		String newLine = "\r\n";
		String boundaryFix = "--";
		URL url = new URL(actionUrl);
		
		OkHttpClient client = new OkHttpClient();
		client.setProxy(mProxy);
		
		HttpURLConnection conn = client.open(url);
		
		conn.setConnectTimeout(CONNECTION_TIMEOUT_MS);
		conn.setReadTimeout(READ_TIMEOUT_MS);
		conn.setDoInput(true);
		conn.setDoOutput(true);
		conn.setUseCaches(false);
		conn.setRequestMethod("POST");
		conn.setRequestProperty("Connection", "Keep-Alive");
		conn.setRequestProperty("Accept-Encoding","gzip");
		conn.setRequestProperty("Content-Type","multipart/form-data;boundary=" + BOUNDARY);
		
		if (!TextUtils.isEmpty(com.selvavik.hotel.data.Constants.TOKEN)) {
			conn.setRequestProperty("Authorization", com.selvavik.hotel.data.Constants.TOKEN);
		}
		
		DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
		try {
			// With one pair k=v and no file, the body is "--B", CRLF, the Content-Disposition
			// line, CRLF CRLF, "v", CRLF "--B", and then the closing "--" CRLF.
			dos.writeBytes(boundaryFix + BOUNDARY);

			StringBuilder sb = new StringBuilder();

			for (NameValue pair : pairs) {
				if (pair.getValue() != null) {
					sb.append(newLine + "Content-Disposition: form-data; name=\""+pair.getName()+"\"");
					sb.append(newLine);
					sb.append(newLine);
					sb.append(pair.getValue());
					sb.append(newLine + boundaryFix + BOUNDARY);
				}
			}
			// The pair text uses getBytes with the platform default charset. The header lines
			// below use writeBytes, which keeps only the low byte of each char, so key, path and
			// type should be ASCII.
			dos.write(sb.toString().getBytes());

			if (!TextUtils.isEmpty(path)) {
				String picKey = TextUtils.isEmpty(imgkey) ? "pic" : imgkey;
				String picType = TextUtils.isEmpty(imgType) ? "image/png" : imgType;
				dos.writeBytes(newLine + "Content-Disposition: form-data; name=\"" + picKey + "\";filename=\"" + path + "\"" + newLine);
				dos.writeBytes("Content-Type: " + picType + newLine);
				dos.writeBytes(newLine);

				byte[] bys = compressBM(path);
				Debug.log(TAG + " -- postFile -- pic length:", "" + bys.length);
				dos.write(bys, 0, bys.length);
				dos.writeBytes(newLine);
				dos.writeBytes("--");
				dos.writeBytes(BOUNDARY);
			}
			// Appending "--" CRLF to the last boundary closes the body, whether or not a file part
			// was written.
			dos.writeBytes(boundaryFix + newLine);

			dos.flush();
			dos.close();
		} catch (Exception e) {
			try {
				dos.close();
			} catch (IOException ignored) {
			}
			conn.disconnect();
			throw e;
		}
		
		int statusCode = conn.getResponseCode();
		Debug.log("UPLOAD FILE CODE:", statusCode+"");
		Response response = new Response(conn);
		return response;
	}
	
	private byte[] compressBM(String path){
		return Util.bitmap2byte(Util.getBitmapFromLocal(path, 640), 80);
	}

	/**
	 * Clears mProxy, then sets an HTTP proxy only when the active network is available mobile data
	 * and the system reports a default proxy host. Otherwise mProxy stays null.
	 */
	private void detectProxy() {
		mProxy = null;
		ConnectivityManager cm = (ConnectivityManager) InnmallApp.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		if (ni != null && ni.isAvailable()
				&& (ni.getType() == ConnectivityManager.TYPE_MOBILE)) {
			String proxyHost = android.net.Proxy.getDefaultHost();
			int port = android.net.Proxy.getDefaultPort();

			if (proxyHost != null) {
				InetSocketAddress sa = new InetSocketAddress(proxyHost, port);
				mProxy = new Proxy(Proxy.Type.HTTP, sa);
			}
		}
	}

	/**
	 * Wraps the body in GZIPInputStream when Content-Encoding contains "gzip" (for example "gzip"
	 * or "x-gzip"). With no encoding header, the raw stream is returned.
	 */
	public static InputStream getUngzippedContent(HttpURLConnection con) throws IOException {
		InputStream responseStream = con.getInputStream();
		if (responseStream == null)
			return responseStream;
		String contentEncoding = con.getContentEncoding();
		if (contentEncoding == null)
			return responseStream;

		if(contentEncoding.contains("gzip")){
			responseStream = new GZIPInputStream(responseStream);
		}

		return responseStream;
	}

	/**
	 * 200 passes. 401 throws HttpAuthException and 403 throws HttpRefusedException. 500, 502 and
	 * 503 throw HttpServerException, and every other code throws plain HttpException. Each carries
	 * the message from getCause.
	 */
	private void HandleResponseStatusCode(int statusCode) throws HttpException {
		String msg = getCause(statusCode);
		Debug.log(TAG, "responseCode:" + statusCode);
		switch (statusCode) {
			case OK:
				break;
			case NOT_FOUND:
			case BAD_REQUEST:
			case NOT_ACCEPTABLE:
			case NOT_MODIFIED:
				throw new HttpException(msg, statusCode);
			case NOT_AUTHORIZED:
				throw new HttpAuthException(msg, statusCode);
			case FORBIDDEN:
				throw new HttpRefusedException(msg, statusCode);
			case INTERNAL_SERVER_ERROR:
			case BAD_GATEWAY:
			case SERVICE_UNAVAILABLE:
				throw new HttpServerException(msg, statusCode);
			default:
				throw new HttpException(msg, statusCode);
		}
	}

	/**
	 * Returns the code, a colon and a fixed message. Unknown codes give an empty message, such as
	 * "418:". 304 leaves cause null, which gives "304:null".
	 */
	private static String getCause(int statusCode) {
		String cause = null;
		switch (statusCode) {
			case INTERNAL_SERVER_ERROR:
				cause = "服务器出现错误！";
				break;
			case SERVICE_UNAVAILABLE:
				cause = "服务器出错！";
				break;
			case NOT_FOUND:
				cause = "找不到资源！";
				break;
			case BAD_REQUEST:
				cause = "错误请求!";
				break;
			case FORBIDDEN:
				cause = "禁止访问！";
				break;
			case NOT_AUTHORIZED:
				cause = "未授权！请重新登录";
				break;
			case BAD_GATEWAY:
				cause = "找不到服务器！";
				break;
			case NOT_MODIFIED:
				break;
			case NOT_ACCEPTABLE:
				cause = "请求出错！";
				break;
			default:
				cause = "";
		}
		return statusCode + ":" + cause;
	}


	/**
	 * Builds "time=T&sign=S&data=D" plus a mode flag. Without encryption it adds "&mode=plain";
	 * with encryption and gzip it adds "&mode=gzip_encrypt"; with encryption alone it adds
	 * nothing. The sign covers data before URL encoding, and empty data is left out while time and
	 * sign are always sent.
	 */
	private String wrapEncrypt(String oriData,boolean encrypt,boolean gzip) throws Exception {

		StringBuilder sb= new StringBuilder();

		// Millisecond timestamp, also mixed into the signature, so the same data signs differently
		// at different times.
		String time = String.valueOf(System.currentTimeMillis());

		String data = oriData;
		if (encrypt)
			data = encryptData(oriData,gzip);

		String sign = sign(data,time);

		sb.append("time=").append(time);
		sb.append("&sign=").append(sign);
		if(!TextUtils.isEmpty(data))
			sb.append("&data=").append(URLEncoder.encode(data,"UTF-8"));

		if(!encrypt)//明文传输
			sb.append("&mode=plain");
		else {
			if(encrypt && gzip) //加密 + gzip压缩
				sb.append("&mode=gzip_encrypt");
		}

		return sb.toString();
	}

	/**
	 * Reads the arguments as alternating key and value. Pairs with a null key or an empty value
	 * are dropped, an unpaired last key is ignored, and a repeated key keeps its last value. For
	 * example, ("a","1","b","","c") gives {"a":"1"}.
	 */
	public static String jsonKeyValue(String...keyValues) throws Exception{

		JSONObject res = new JSONObject();
		if(keyValues!=null && keyValues.length>0){
			int point = 0;
			String key = null;

			for (String item:keyValues){
				if(point==0){
					key = item;
				}else if(point==1){

					if(key!=null && !TextUtils.isEmpty(item))
							res.put(key,item);

				}

				point = 1-point;
			}
		}

		return res.toString();
	}

	/**
	 * Returns characters 5 to 9 of the MD5.getMD5 result for data, time and a fixed salt joined
	 * together.
	 */
	private String sign(String data,String time) throws Exception{
		return MD5.getMD5(Util.linkString(data,time,"SIGN_SALT_PLACEHOLDER")).substring(5,10);
	}

	public static String encryptData(String data)throws Exception{
		return encryptData(data,false);
	}

	/**
	 * Null or empty input is returned as is. Otherwise the bytes, gzip-compressed first when
	 * compress is true, are AES-encrypted with EncryptUtil.getKey() and Base64-encoded.
	 */
	public static String encryptData(String data,boolean compress) throws Exception{
		if(!TextUtils.isEmpty(data)) {
			if(compress)
				data = new String(Base64Coder.encode(AESCoder.encryptTobyte(Util.gzipCompressText(data), EncryptUtil.getKey())));
			else
				data = new String(Base64Coder.encode(AESCoder.encryptTobyte(data.getBytes(), EncryptUtil.getKey())));
		}

		return data;
	}

	/**
	 * Base64-decodes, AES-decrypts with the same key, then always gunzips. Any failure is only
	 * logged, and the original content comes back instead of an exception.
	 */
	public static String decryptHttpRes(String content) throws Exception{
		// In plain mode the answers come plain, and the key (a native library) is not loaded.
		if (com.selvavik.hotel.data.Function.CLOSE_ENCRYPT) {
			return content;
		}
		try {

			byte[] unbse64 = Base64Coder.decode(content);

			byte[] decryptbyte = AESCoder.decryptByte(unbse64, EncryptUtil.getKey());

			GZIPInputStream gin = new GZIPInputStream(new ByteArrayInputStream(decryptbyte));

			String result = Util.streamToString(gin);

			Debug.json(TAG, result);

			return result;
		}catch(Exception e){
			Debug.error(TAG, "decryptHttpRes() ==== 解密失败====");
		}

		return content;
	}

}
