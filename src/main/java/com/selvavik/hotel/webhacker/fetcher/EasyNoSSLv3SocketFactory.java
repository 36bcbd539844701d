/*
 * Supplies SSL sockets to the Apache HTTP client from a JSSE TLS context, removing SSLv3 from each
 * socket's enabled protocols before handing it back. Both public createSocket overloads send their
 * new socket through the private protocol filter. The layered overload also checks the wrapped
 * socket against the hostname verifier inherited from the superclass.
 */
package com.selvavik.hotel.webhacker.fetcher;

import com.selvavik.hotel.utility.Util;

import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

import org.apache.http.conn.ssl.SSLSocketFactory;

/**
 * allow all ssl versions except ssl v3
 */
public class EasyNoSSLv3SocketFactory extends SSLSocketFactory
{
    /**
     * Initialised in the constructor; both overloads take their socket factory from this context,
     * and getSocketFactory throws if the context is not initialised.
     */
    SSLContext sslContext = SSLContext.getInstance("TLS");
    
    public EasyNoSSLv3SocketFactory(KeyStore truststore) 
        throws NoSuchAlgorithmException, KeyManagementException, KeyStoreException, UnrecoverableKeyException 
    {
        super(truststore);
        
        // Null arguments make JSSE use its default key managers, trust managers and random source.
        sslContext.init(null, null, null);
    }

    @Override
    public Socket createSocket() throws IOException 
    {
        javax.net.ssl.SSLSocketFactory sf = sslContext.getSocketFactory();
        return createSocket(sf.createSocket());
    }

    @Override
    public Socket createSocket(Socket socket, String host, int port, boolean autoClose) 
        throws IOException, UnknownHostException 
    {
        javax.net.ssl.SSLSocketFactory sf = sslContext.getSocketFactory();
        SSLSocket sslSocket = (SSLSocket) createSocket(sf.createSocket(socket, host, port, autoClose));
        // Runs after the protocol filter, on the socket being returned; a hostname mismatch comes
        // out as an exception from verify, so no socket is returned.
        getHostnameVerifier().verify(host, sslSocket);
        return sslSocket;
    }
    
    private Socket createSocket(Socket socket) throws IOException
    {
        // Sockets that are not SSL sockets pass through unchanged.
        if (socket instanceof SSLSocket) 
        {
            SSLSocket ssl = (SSLSocket) socket;
            // Copied into an ArrayList because the list from Arrays.asList has a fixed size and
            // its remove would throw.
            List<String> list = new ArrayList<String>(Arrays.asList(ssl.getEnabledProtocols()));
            // SSLv3 is dropped only when Util.getListSize reports more than one enabled protocol,
            // so the set never ends up empty. Example: ["SSLv3", "TLSv1"] becomes ["TLSv1"], while
            // ["SSLv3"] alone is kept as is.
            if (Util.getListSize(list) > 1) 
            {
                list.remove("SSLv3"); // disable SSLv3
            }
            ssl.setEnabledProtocols(list.toArray(new String[list.size()]));
        }
        return socket;
    }

}
