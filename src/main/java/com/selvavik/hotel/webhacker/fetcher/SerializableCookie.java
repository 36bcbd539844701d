/*
 * Wraps an Apache HttpClient cookie so it can go through Java serialization. The Cookie interface
 * is not serializable, so writeObject writes eight of its attributes by hand and readObject
 * rebuilds them as a BasicClientCookie. getCookie then returns whichever of the two instances is
 * present.
 */
package com.selvavik.hotel.webhacker.fetcher;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Date;

import org.apache.http.cookie.Cookie;
import org.apache.http.impl.cookie.BasicClientCookie;

/**
 * 可序列化的cookie，供PersistentCookieStore持久化。保存名称、值、注释、域、过期时间、路径、版本和secure标记。
 */
public class SerializableCookie implements Serializable
{
    private static final long serialVersionUID = 6374381828722046732L;

    /**
     * Transient, so Java does not write it itself; after deserialization it stays null because no
     * constructor of this class runs.
     */
    private transient final Cookie cookie;
    private transient BasicClientCookie clientCookie;

    public SerializableCookie(Cookie cookie)
    {
        this.cookie = cookie;
    }

    /**
     * The cookie read back by deserialization, or else the one passed to the constructor.
     */
    public Cookie getCookie()
    {
        return clientCookie != null ? clientCookie : cookie;
    }

    /**
     * The order here must match readObject field for field; changing one side alone makes earlier
     * stored cookies unreadable.
     */
    private void writeObject(ObjectOutputStream out) throws IOException
    {
        out.writeObject(cookie.getName());
        out.writeObject(cookie.getValue());
        out.writeObject(cookie.getComment());
        out.writeObject(cookie.getDomain());
        out.writeObject(cookie.getExpiryDate());
        out.writeObject(cookie.getPath());
        out.writeInt(cookie.getVersion());
        out.writeBoolean(cookie.isSecure());
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
    {
        String name = (String) in.readObject();
        String value = (String) in.readObject();
        clientCookie = new BasicClientCookie(name, value);
        clientCookie.setComment((String) in.readObject());
        clientCookie.setDomain((String) in.readObject());
        // A cookie without an expiry has a null date here, and the cast lets that null through.
        clientCookie.setExpiryDate((Date) in.readObject());
        clientCookie.setPath((String) in.readObject());
        clientCookie.setVersion(in.readInt());
        clientCookie.setSecure(in.readBoolean());
    }
}
