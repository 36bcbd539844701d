/*
 * Returns a key string from the native library that the static initializer loads through ReLinker.
 * The first non-empty result is cached in key, so later calls skip the JNI call.
 */
package com.selvavik.hotel.utility;

import android.text.TextUtils;

import com.getkeepsafe.relinker.ReLinker;
import com.selvavik.hotel.view.InnmallApp;

public class EncryptUtil {
    static {
        ReLinker.loadLibrary(InnmallApp.getInstance(),"innmallkey");
    }

    private static String key;
    public static String getKey(){
        if (TextUtils.isEmpty(key)) {
            key = nativegetKey();
        }
        return key;
    }
    private static native String nativegetKey();
}
