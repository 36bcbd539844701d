package com.selvavik.hotel.webhacker.fetcher;

import java.net.URI;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.ProtocolException;
import org.apache.http.client.RedirectHandler;
import org.apache.http.impl.client.DefaultRedirectHandler;
import org.apache.http.protocol.HttpContext;

/**
 * Follows redirects the way a browser does. The default handler follows 301/302 only for GET and
 * HEAD, so a login form posted to a hotel site would stop at its 302 answer; here 301 and 302 are
 * followed after a POST too (the client then asks for the new location with GET).
 */
public class RedirectHandlerWrapper implements RedirectHandler
{
    private final DefaultRedirectHandler mHandler = new DefaultRedirectHandler();

    @Override
    public boolean isRedirectRequested(HttpResponse response, HttpContext context)
    {
        if (mHandler.isRedirectRequested(response, context)) {
            return true;
        }
        int code = response.getStatusLine().getStatusCode();
        return (code == HttpStatus.SC_MOVED_TEMPORARILY || code == HttpStatus.SC_MOVED_PERMANENTLY)
                && response.getFirstHeader("location") != null;
    }

    @Override
    public URI getLocationURI(HttpResponse response, HttpContext context) throws ProtocolException
    {
        return mHandler.getLocationURI(response, context);
    }
}
