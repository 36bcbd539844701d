/*
 * Contract for running Apache HttpClient requests and handing back the response body as a stream;
 * binary and text fetches report failure differently, null versus a marked error text.
 */
package com.selvavik.hotel.webhacker.fetcher;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.DefaultHttpClient;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 网络请求器
 */
public interface Fetcher
{
	/**
	 * 请求二进制内容，失败返回null
	 */
	InputStream fetchNonTextStream(HttpRequestBase request);

	/**
	 * 请求文本内容，失败时返回带"huolierror:neterror:"标记的文本
	 */
	InputStream fetchStream(HttpRequestBase request);

	boolean hasError();

	DefaultHttpClient getHttpClient();

	XmlPullParser generateXmlPullParser(InputStream in) throws XmlPullParserException, IOException,
			Exception;
}
