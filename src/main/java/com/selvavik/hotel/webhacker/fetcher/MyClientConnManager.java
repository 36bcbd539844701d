/*
 * Thread-safe pooled connection manager that differs from the library one only in its connection
 * operator. The superclass constructor calls createConnectionOperator, which here returns
 * MyClientConnectionOperator, so pooled connections parse responses with MyLineParser.
 */
package com.selvavik.hotel.webhacker.fetcher;

import org.apache.http.conn.ClientConnectionOperator;
import org.apache.http.conn.ClientConnectionRequest;
import org.apache.http.conn.routing.HttpRoute;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.HttpParams;

public class MyClientConnManager extends ThreadSafeClientConnManager
{

    public MyClientConnManager(HttpParams params, SchemeRegistry sr)
    {
        super(params, sr);
    }
    
    @Override
    protected ClientConnectionOperator createConnectionOperator(SchemeRegistry sr){
        return new MyClientConnectionOperator(sr);
    }

    @Override
    public ClientConnectionRequest requestConnection(HttpRoute route,Object state) {
        return super.requestConnection(route,state);
    }

}
