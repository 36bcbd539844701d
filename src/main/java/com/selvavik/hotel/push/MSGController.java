/*
 * Static push entry points: startMOD does nothing, and both token getters return an empty string.
 */
package com.selvavik.hotel.push;

import android.content.Context;

import cn.jiajixin.nuwa.Hack;

public class MSGController {

    public MSGController() {
        Class<Hack> c = Hack.class;
    }

    public static void startMOD(Context context) {
    }

    public static String getEncryptToken() {
        return "";
    }

    public static String getTokenNotEncrypt() {
        return "";
    }
}
