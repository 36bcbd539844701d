/*
 * Default connection operator, except that each new connection is a MyClientConnection; opening
 * and layering connections stay with the superclass.
 */
package com.selvavik.hotel.webhacker.fetcher;

import org.apache.http.conn.OperatedClientConnection;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.conn.DefaultClientConnectionOperator;

public class MyClientConnectionOperator extends DefaultClientConnectionOperator
{

    public MyClientConnectionOperator(SchemeRegistry sr)
    {
        super(sr);
    }

    @Override
    public OperatedClientConnection createConnection()
    {
        OperatedClientConnection conn = new MyClientConnection();
        return conn;
    }

}
