package com.selvavik.hotel.utility;

import android.util.Base64;

import java.nio.charset.Charset;

/**
 * Standard Base64 (RFC 4648 alphabet, with padding, no line breaks). Text is taken as UTF-8.
 */
public class Base64Coder {
    private static final Charset UTF8 = Charset.forName("UTF-8");

    public static char[] encode(byte[] in) {
        return encode(in, in == null ? 0 : in.length);
    }

    /**
     * Encodes the first len bytes of in.
     */
    public static char[] encode(byte[] in, int len) {
        if (in == null || len <= 0) {
            return new char[0];
        }
        return Base64.encodeToString(in, 0, len, Base64.NO_WRAP).toCharArray();
    }

    /**
     * @throws IllegalArgumentException when s is not Base64
     */
    public static byte[] decode(String s) {
        if (s == null) {
            return new byte[0];
        }
        return Base64.decode(s, Base64.DEFAULT);
    }

    public static String encodeString(String s) {
        return s == null ? null : new String(encode(s.getBytes(UTF8)));
    }

    public static String decodeString(String s) {
        return s == null ? null : new String(decode(s), UTF8);
    }
}
