/*
 * Cookie parsing in the browser-compatible style whose expires handler removes double quotes
 * before parsing the date with the same patterns, so a quoted expires value parses like its
 * unquoted form. HttpClientWrapper registers it as the client's cookie policy.
 */
package com.selvavik.hotel.webhacker.fetcher;

import org.apache.http.cookie.MalformedCookieException;
import org.apache.http.cookie.SetCookie;
import org.apache.http.impl.cookie.BasicExpiresHandler;
import org.apache.http.impl.cookie.BrowserCompatSpec;

/**
 * Browser compatible cookie spec that accepts quoted expires values.
 */
public class InnCookieSpec extends BrowserCompatSpec
{
    public InnCookieSpec()
    {
        super();
        registerAttribHandler("expires", new BasicExpiresHandler(DATE_PATTERNS) {
            
            @Override
            public void parse(SetCookie cookie, String value) throws MalformedCookieException 
            {
                // replaceAll removes every double quote in the value, not only those at the ends.
                super.parse(cookie, value.replaceAll("\"", ""));
            }
            
        });
    }
}
