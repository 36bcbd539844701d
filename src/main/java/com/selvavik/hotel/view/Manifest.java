/*
 * Holds one permission name as a static string constant.
 */
package com.selvavik.hotel.view;

public final class Manifest { 
    public static final class permission { 
        public static final String MIPUSH_RECEIVE="com.brarenia.android.permission.MIPUSH_RECEIVE";
    } 
}
