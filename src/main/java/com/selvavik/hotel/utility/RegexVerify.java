package com.selvavik.hotel.utility;

import java.util.regex.Pattern;

/**
 * Format checks of the user forms. null never passes.
 */
public class RegexVerify {
    // mainland mobile: 11 digits, 1 then 3-9
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");
    // a Chinese name: Chinese characters only, parts may be joined by a middle dot
    private static final Pattern CHINESE = Pattern.compile("^[\\u4e00-\\u9fa5]+([\\u00b7\\u2022][\\u4e00-\\u9fa5]+)*$");
    // 6 to 16 letters or digits
    private static final Pattern PASSWORD = Pattern.compile("^[A-Za-z0-9]{6,16}$");
    // 15 digits, or 17 digits and a check character 0-9 or X
    private static final Pattern IDCARD = Pattern.compile("^(\\d{15}|\\d{17}[0-9Xx])$");

    public static boolean checkMobile(String s) {
        return s != null && MOBILE.matcher(s).matches();
    }

    public static boolean checkChinese(String s) {
        return s != null && CHINESE.matcher(s).matches();
    }

    public static boolean checkPassword(String s) {
        return s != null && PASSWORD.matcher(s).matches();
    }

    public static boolean checkIDCard(String s) {
        return s != null && IDCARD.matcher(s).matches();
    }
}
