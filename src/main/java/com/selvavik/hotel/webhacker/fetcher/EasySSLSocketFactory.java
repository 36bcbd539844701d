/*
 * Makes SSL sockets from a JSSE TLS context set up with its default managers, and leaves each
 * socket's enabled protocols as JSSE sets them. HttpClientWrapper registers it for the https
 * scheme with the browser-compatible hostname verifier, which the layered overload applies.
 */
package com.selvavik.hotel.webhacker.fetcher;

import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

import org.apache.http.conn.ssl.SSLSocketFactory;

public class EasySSLSocketFactory extends SSLSocketFactory 
{
    SSLContext sslContext = SSLContext.getInstance("TLS");
 
    public EasySSLSocketFactory(KeyStore truststore) 
        throws NoSuchAlgorithmException, KeyManagementException, KeyStoreException, UnrecoverableKeyException 
    {
        super(truststore);
        
        sslContext.init(null, null, null);
    }
 
    @Override
    public Socket createSocket() throws IOException 
    {
        javax.net.ssl.SSLSocketFactory sf = sslContext.getSocketFactory();
        return sf.createSocket();
    }
 
    @Override
    public Socket createSocket(Socket socket, String host, int port, boolean autoClose) 
        throws IOException, UnknownHostException 
    {
        javax.net.ssl.SSLSocketFactory sf = sslContext.getSocketFactory();
        SSLSocket sslSocket = (SSLSocket) sf.createSocket(socket, host, port, autoClose);
        // A hostname mismatch comes out as an exception from verify, so the socket is never handed
        // back.
        getHostnameVerifier().verify(host, sslSocket);
        return sslSocket;
    }
}
