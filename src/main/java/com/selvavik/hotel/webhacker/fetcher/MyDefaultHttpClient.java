/*
 * DefaultHttpClient built on the supplied connection manager and parameters, whose
 * connection-reuse decisions come from MyConnectionStrategy; the superclass gets its strategy from
 * this factory method.
 */
package com.selvavik.hotel.webhacker.fetcher;

import org.apache.http.ConnectionReuseStrategy;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;

public class MyDefaultHttpClient extends DefaultHttpClient
{

    public MyDefaultHttpClient(MyClientConnManager myClientConnManager,BasicHttpParams ps)
    {
        super(myClientConnManager,ps);
    }

    @Override
    protected ConnectionReuseStrategy createConnectionReuseStrategy()
    {
        return new MyConnectionStrategy();
    }

}
