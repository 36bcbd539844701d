package com.selvavik.hotel.webhacker.fetcher;

import org.apache.http.ConnectionReuseStrategy;
import org.apache.http.HttpResponse;
import org.apache.http.impl.DefaultConnectionReuseStrategy;
import org.apache.http.protocol.HttpContext;

/**
 * Keeps a connection for reuse when the default strategy would. A malformed Connection or
 * Keep-Alive header makes the default strategy throw; such a connection is closed instead of
 * failing the response.
 */
public class MyConnectionStrategy implements ConnectionReuseStrategy
{
    private final ConnectionReuseStrategy mDefault = new DefaultConnectionReuseStrategy();

    @Override
    public boolean keepAlive(HttpResponse response, HttpContext context)
    {
        try {
            return mDefault.keepAlive(response, context);
        } catch (RuntimeException e) {
            return false;
        }
    }
}
