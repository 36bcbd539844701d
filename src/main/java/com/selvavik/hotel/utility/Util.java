/*
 * Static helpers used across the app, grouped by kind of input: a reversible per-character string
 * scramble wrapped in Base64, date-string parsing, cache and cookie clearing, connectivity and
 * carrier detection, masking of personal data for display, version comparison, Java serialization
 * and bitmap decoding and scaling. Nearly every helper is independent and holds no state. The
 * exception is getMeters, which reuses the static numPattern and reassigns the static matcher on
 * each call. Most helpers catch their own failures and return null, an empty string, zero or false
 * instead of throwing, so callers must check those results.
 */
package com.selvavik.hotel.utility;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import cn.jiajixin.nuwa.Hack;

import com.selvavik.hotel.data.Constants;
import com.selvavik.hotel.data.HotelDetailDBUtil;
import com.selvavik.hotel.model.KeyValueModel;
import com.selvavik.hotel.view.InnmallApp;
import com.selvavik.hotel.webhacker.WebSession;
import com.selvavik.hotel.webhacker.fetcher.PersistentCookieStore;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Constructor;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPOutputStream;

public class Util {
    private static final String TAG = "Util";

    public Util() {
        // 引用热修复的Hack类
        Class<Hack> hack = Hack.class;
    }

    /**
     * Names an image file by the absolute value of the URL's String.hashCode in decimal. URLs
     * whose hash codes are equal, or differ only in sign, get the same name.
     */
    public static String getImageName(String url) {
        if (url == null)
            return null;
        return String.valueOf(Math.abs(url.hashCode()));
    }

    /**
     * Scrambles with encryptWithoutUrlEncode, then URL-encodes the Base64 text as UTF-8 so it can
     * travel in a URL; decrypt expects the text before this URL encoding.
     */
    public static String encrypt(String src) throws UnsupportedEncodingException {
        return URLEncoder.encode(encryptWithoutUrlEncode(src), "UTF-8");
    }

    /**
     * Blank input, including whitespace only, gives "" rather than Base64 of the spaces. Each
     * character is mapped by position before the UTF-8 bytes are Base64-encoded through
     * Base64Coder.
     */
    public static String encryptWithoutUrlEncode(String src)
            throws UnsupportedEncodingException {
        if (src == null || src.trim().equals(""))
            return "";
        char[] chars = src.toCharArray();
        int len = chars.length;
        char[] newChars = new char[len];
        for (int i = 0; i < len; i++) {
            // The cast wraps modulo 65536, so char 200 at index 0 becomes 65458. Applying the same
            // formula twice restores the input, because 122 - (122 - c - i) - i = c; decrypt
            // relies on this. Example: 'a' (97) at index 0 becomes 25.
            newChars[i] = (char) (122 - chars[i] - i);
        }
        byte[] _des = new String(newChars).getBytes("UTF-8");

        char[] des = Base64Coder.encode(_des);

        return new String(des);
    }

    /**
     * Reverses encryptWithoutUrlEncode: Base64-decode, read the bytes as UTF-8, then apply the
     * same self-inverse positional map. Blank input gives "".
     */
    public static String decrypt(String src) throws UnsupportedEncodingException {
        if (src == null || src.trim().equals(""))
            return "";
        byte[] bytes = Base64Coder.decode(src);
        String _src = new String(bytes, "UTF-8");
        char[] chars = _src.toCharArray();
        int len = chars.length;
        char[] newChars = new char[len];
        for (int i = 0; i < len; i++) {
            newChars[i] = (char) (122 - chars[i] - i);
        }
        return new String(newChars);
    }

    /**
     * Counts whole days from a yyyy-MM-dd date to today in the default time zone. Yesterday gives
     * 1 and tomorrow gives -1. A parse failure also returns 0, which is the same result as today.
     */
    public static int getDays(String dateStr) {
        int days = 0;
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            Date historyDate = sdf.parse(dateStr);
            Calendar cal = Calendar.getInstance();
            // Formatting and then reparsing the current time truncates it to local midnight, so
            // both ends of the difference fall on day boundaries.
            String currentStr = sdf.format(cal.getTime());
            Date currentDate = sdf.parse(currentStr);
            long current = currentDate.getTime();
            cal.setTime(historyDate);
            long history = cal.getTimeInMillis();
            // Rounding instead of truncating absorbs daylight-saving shifts: a 23-hour gap gives
            // 0.958, which rounds to 1.
            days = (int) Math.round((current - history) / (1000.0 * 60 * 60 * 24));
        } catch (ParseException e) {
            Log.e(TAG, "ParseException", e);
        }
        return days;
    }

    /**
     * Returns the 24-hour hour of a "yyyy-MM-dd HH:mm:ss" string as two digits, so 07:05:00 gives
     * "07". Returns null if parsing fails. dateStr must be non-null, because the resulting
     * NullPointerException is not caught.
     */
    public static String getHour(String dateStr) {
        String _hour = null;
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date date = sdf.parse(dateStr);
            Calendar cal = Calendar.getInstance();
            cal.setTime(date);
            int hour = cal.get(Calendar.HOUR_OF_DAY);

            if (hour < 10)
                _hour = "0" + hour;
            else
                _hour = String.valueOf(hour);
        } catch (ParseException e) {
            Log.e(TAG, "ParseException", e);
        }
        return _hour;
    }

    /**
     * 
     * @param dateStr :Format yyyy-MM-dd HH:mm:ss
     */
    public static String getMinute(String dateStr) {
        // Like getHour but reads the minute, zero-padded to two digits. Returns null on a
        // ParseException.
        String _minute = null;
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date date = sdf.parse(dateStr);
            Calendar cal = Calendar.getInstance();
            cal.setTime(date);
            int minute = cal.get(Calendar.MINUTE);

            if (minute < 10)
                _minute = "0" + minute;
            else
                _minute = String.valueOf(minute);
        } catch (ParseException e) {
            Log.e(TAG, "ParseException", e);
        }
        return _minute;
    }

    /**
     * Returns true for any instant strictly after today's local midnight, so future times also
     * count. Exactly midnight, or earlier, returns false.
     */
    public static boolean isCurrentDay(long time) {
        try {
            Calendar cal = Calendar.getInstance();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            Date curDate = sdf.parse(sdf.format(cal.getTime()));
            Date date = new Date(time);
            if (date.after(curDate)) {
                return true;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 以标准格式yyyy-MM-dd 输出时间
     * 
     * @param time 单位为1/1000 秒
     */
    public static String getDate(long time) {
        // Formats in the device's default time zone, so the same millisecond value can give a
        // different day on another device.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date _date = new Date(time);
        return sdf.format(_date);
    }

    /**
     * 
     * @param dateStr :Format yyyy-MM-dd HH:mm:ss.S
     */
    public static long getTime(String dateStr) {
        // Returns 0 when parsing fails. The single S field reads a millisecond count, so ".5"
        // means 5 ms, not 500 ms.
        long time = 0;
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S");
            Date date = sdf.parse(dateStr);
            Calendar cal = Calendar.getInstance();
            cal.setTime(date);
            time = cal.getTimeInMillis();
        } catch (ParseException e) {
            Log.e(TAG, "ParseException", e);
        }
        return time;
    }

    /**
     * Takes the first unsigned number in the text and treats it as metres, multiplying by 1000
     * when the text ends with either kilometre suffix. "1.5公里" gives 1500.0, "800米" gives 800.0,
     * and text with no digits gives 0. source must be non-null.
     */
    public static double getMeters(String source) {
        double num = 0;

        // Each call overwrites the shared static matcher field instead of using a local variable.
        matcher = numPattern.matcher(source);
        if (matcher.find()) {
            String numStr = matcher.group();
            num = Double.parseDouble(numStr);
        }

        if (source.endsWith("公里") || source.endsWith("千米")) {
            num *= 1000;
        }

        return num;
    }

    /**
     * Deletes depth-first: children first, then the now-empty directory itself. A path that does
     * not exist is only logged. Results of File.delete are ignored, so anything that cannot be
     * deleted stays without notice.
     */
    public static void DeleteFile(File file) {
        if (!file.exists()) {
            Debug.log("------", "缓存文件夹已空");
        } else {
            if (file.isFile()) {
                file.delete();
                return;
            }
            if (file.isDirectory()) {
                File[] childFile = file.listFiles();
                if (childFile == null || childFile.length == 0) {
                    file.delete();
                    Debug.log("------", "删除中");
                    return;
                }
                for (File f : childFile) {
                    DeleteFile(f);
                }
                file.delete();
            }
        }
    }

    /**
     * Clears the cache in four steps: the cache directory, the persistent cookies, web sessions,
     * and then the two hotel-detail tables. One catch covers all four steps, so an exception in an
     * earlier step skips the later ones.
     */
    public static void trimCache(Context context) {
        try {
            File dir = context.getCacheDir();

            Debug.log(TAG, dir.getAbsolutePath());
            if (dir.isDirectory()) {
                // DeleteFile also removes the cache directory itself, not just its contents.
                DeleteFile(dir);
            }

            // 清除cookie
            PersistentCookieStore.clearAllCookies(context);
            // 清除WebSession
            WebSession.clearAll(context);

            // 清除酒店详情的缓存
            HotelDetailDBUtil.clearAllHotelDetailInfos();
            HotelDetailDBUtil.clearAllHotelDetailRooms();
        } catch (Exception e) {
            // Only the exception text is logged; the caller is never told that clearing failed.
            Debug.error("Util", e.toString());
        }
    }

    /**
     * Matches an integer or decimal such as "12" or "3.75". Signs, a leading dot and exponent
     * notation are not matched.
     */
    private static Pattern numPattern = Pattern.compile("\\d+(\\.\\d+)?");
    /**
     * Holds the Matcher from the most recent getMeters call.
     */
    private static Matcher matcher = null;

    /**
     * Turns a flag string into booleans by position, so "101" gives {true, false, true}. Any
     * character other than '1' counts as false. Null or "" returns null instead of an empty array.
     */
    public static boolean[] getHotelFilter(String filterRule) {
        if (filterRule == null || filterRule.equals(""))
            return null;
        char[] selectedArray = filterRule.toCharArray();
        int len = selectedArray.length;
        boolean[] selectedRules = new boolean[len];
        for (int index = 0; index < len; index++) {
            if (selectedArray[index] == '1') {
                selectedRules[index] = true;
            }
        }
        return selectedRules;
    }

    /**
     * Inverse of getHotelFilter: {true, false, true} gives "101", and an empty array gives "".
     */
    public static String putHotelFilter(boolean[] selectedRules) {
        if (selectedRules == null)
            return null;
        StringBuilder sb = new StringBuilder();
        for (boolean selected : selectedRules) {
            if (selected)
                sb.append('1');
            else
                sb.append('0');
        }
        return sb.toString();
    }

    /**
     * Reads the whole stream as UTF-8 in 1 KB chunks. Closing the reader also closes the stream. A
     * read error is logged, and whatever text was read up to that point is returned.
     */
    public static String streamToString(InputStream is) {
        if (is == null)
            return null;
        BufferedReader reader = null;
        StringBuffer buf = new StringBuffer();
        try {
            reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
            char[] buffer = new char[1024];
            int l = 0;
            while ((l = reader.read(buffer)) != -1) {
                buf.append(buffer, 0, l);
            }
        } catch (Exception e) {
            Debug.log("streamToString", e.toString());
        } finally {
            if (reader != null)
                try {
                    reader.close();
                } catch (IOException e) {
                    // do nothing
                }
        }
        return buf.toString();
    }

    /**
     * Copies the stream in 4 KB chunks. The stream is closed only when reading succeeds; on an
     * IOException the result is null and the stream stays open. is must be non-null.
     */
    public static byte[] inputStreamToBytes(InputStream is) {
        byte[] result = null;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        byte[] b = new byte[1024 * 4];
        int len = -1;
        try {
            while ((len = is.read(b)) != -1) {
                baos.write(b, 0, len);
            }
            is.close();
            result = baos.toByteArray();
        } catch (IOException e) {
            Debug.log("", "inputStreamToBytes:" + e);
        }
        return result;
    }

    /**
     * Compresses the text with GZIP. The bytes are taken in the platform's default charset, so the
     * receiver must decode with the same charset.
     */
    public static byte[] gzipCompressText(String str) throws Exception {
        ByteArrayOutputStream originalContent = new ByteArrayOutputStream();
        GZIPOutputStream gzipOut = new GZIPOutputStream(new BufferedOutputStream(originalContent));
        byte[] data = str.getBytes();
        gzipOut.write(data, 0, data.length);
        gzipOut.flush();
        // close must come before toByteArray: it writes the GZIP trailer and flushes the
        // BufferedOutputStream. Reading the byte array first would give truncated output.
        gzipOut.close();
        return originalContent.toByteArray();
    }

    /**
     * 判断同一个城市
     */
    public static boolean isTheSameCity(String oneCityName, String anotherCityName) {
        // Two names match when either one contains the other, so a city name matches the same name
        // with an added suffix. "all" in either argument matches anything, ignoring case. An empty
        // or null name never matches, not even "all".
        if (TextUtils.isEmpty(oneCityName) || TextUtils.isEmpty(anotherCityName))
            return false;

        if (oneCityName.contains(anotherCityName) || anotherCityName.contains(oneCityName))
            return true;

        if (oneCityName.equalsIgnoreCase("all") || anotherCityName.equalsIgnoreCase("all"))
            return true;

        return false;
    }

    // 判断网络是否为2G
    /**
     * 慢网（2G）的网络类型：1 GPRS，2 EDGE，4 CDMA
     */
    public static final int[] SlowNET = new int[] {
            1, 2, 4
    };

    /**
     * Wi-Fi that is connected or connecting always counts as fast. Otherwise, a connected or
     * connecting mobile link is slow only if its telephony network type is listed in SlowNET. No
     * active link gives false, and so does any exception, such as a null NetworkInfo.
     */
    public static boolean is2GNet(Context context) {
        try {
            boolean is2G = false;
            ConnectivityManager manager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            State mobile = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState();
            State wifi = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();

            TelephonyManager mTelephonyManager = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);

            if (wifi == State.CONNECTED || wifi == State.CONNECTING) {
                // 走wifi，则判断为快网
                is2G = false;
            }
            else if (mobile == State.CONNECTED || mobile == State.CONNECTING) {
                int NetType = mTelephonyManager.getNetworkType();

                Debug.log(TAG, "net type:" + NetType);

                // Stops at the first match. The else branch only keeps the result false while the
                // scan goes on.
                for (int i = 0; i < SlowNET.length; i++) {
                    if (NetType == SlowNET[i]) {

                        is2G = true;
                        break;

                    } else
                        is2G = false;
                }
            }
            return is2G;
        } catch (Exception e) {
            Debug.log(TAG, e.toString());
        }
        return false;
    }

    public final static String NETTYPE_WIFI = "无线网络";

    /**
     * Returns the Wi-Fi label when Wi-Fi is connected or connecting. Otherwise it builds a carrier
     * label from the subscriber ID prefix, then adds "2G" for a SlowNET type and "3G" for any
     * other type. An unrecognised or null subscriber ID gives the unknown label alone, with no
     * generation appended. The mobile link's state is not checked.
     */
    public static String getNettype(Context context) {
        NetworkInfo.State wifi = ((ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE))
                .getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
        TelephonyManager telManager = ((TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE));
        int nettype = telManager.getNetworkType();
        StringBuilder sb = new StringBuilder();
        if (wifi == State.CONNECTED || wifi == State.CONNECTING)
            return NETTYPE_WIFI;
        String imsi = telManager.getSubscriberId();
        if (imsi != null) {
            if (imsi.startsWith("46000") || imsi.startsWith("46002") || imsi.startsWith("46007")) {
                sb.append("中国移动");
            } else if (imsi.startsWith("46001")) {
                sb.append("中国联通");
            } else if (imsi.startsWith("46003")) {
                sb.append("中国电信");
            }
        }
        // The same SlowNET lookup as is2GNet. It returns early so that the "3G" branch below is
        // not reached.
        for (int i = 0; i < SlowNET.length; i++) {
            if (nettype == SlowNET[i]) {
                if (sb.length() > 0)
                    sb.append("2G");
                else
                    sb.append("未知");
                return sb.toString();
            }
        }
        if (sb.length() > 0)
            sb.append("3G");
        else
            sb.append("未知");
        return sb.toString();
    }

    /**
     * 是否有网络连接
     */
    public static boolean isNetworkAvailable(Context context) {
        // Returns true if any network reports CONNECTED; a network that is only connecting does
        // not count. A missing ConnectivityManager or a null info array gives false.
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        } else {
            // 获取NetworkInfo对象
            NetworkInfo[] networkInfo = cm.getAllNetworkInfo();

            if (networkInfo != null)
                for (int i = 0; i < networkInfo.length; i++) {
                    if (networkInfo[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
        }
        return false;
    }

    /**
     * 获取用户年龄
     */
    public static String getUserAge() {
        // Reads the stored ID number and takes the birth year from the characters at index 6: two
        // digits with "19" added in front for 15 characters, or four digits for 18 characters. Age
        // is the current year minus the birth year, with month and day ignored, so it can be one
        // year too high before the birthday. Any other length, or any exception such as non-digit
        // characters, returns "".
        try {
            String idcard = Preferences.getString(InnmallApp.getInstance(), "idcard", "");

            if (!TextUtils.isEmpty(idcard) && idcard.length() == 15 || idcard.length() == 18) {
                Date now = new Date();
                // Date.getYear counts years from 1900, so 1900 is added back to get the calendar
                // year.
                int y = now.getYear() + 1900;
                String year = "";
                if (idcard.length() == 15) {
                    year = "19" + idcard.substring(6, 8);
                    int age = y - Integer.valueOf(year);
                    return String.valueOf(age);
                } else {
                    year = idcard.substring(6, 10);
                    int age = y - Integer.valueOf(year);
                    return String.valueOf(age);
                }
            }
        } catch (Exception e) {
        }
        return "";
    }

    /**
     * Linear scan that returns the value of the first entry whose key matches. TextUtils.equals is
     * null-safe, so a null key matches an entry with a null key. A null or empty list, a missing
     * key, or a null value all return null.
     */
    public static String getValueByKey(String key, ArrayList<KeyValueModel> kvs) {
        if (getListSize(kvs) > 0) {
            for (KeyValueModel kv : kvs) {
                if (TextUtils.equals(key, kv.getKey()))
                    return kv.getValue();
            }
        }

        return null;
    }

    /**
     * Unescapes only &quot; to a double quote; every other HTML entity is left as it is. Null or
     * empty input is returned unchanged.
     */
    public static String sieveWebText(String text) {
        if (!TextUtils.isEmpty(text)) {
            return text.replace("&quot;", "\"");
        } else {
            return text;
        }
    }

    /**
     * A URL counts as local only when it is an absolute file path starting with "/".
     */
    public static boolean isLocalImg(String imgurl) {
        if (imgurl == null)
            return false;
        return imgurl.startsWith("/");
    }

    /**
     * Parses the text as a float and truncates toward zero, so "12.9" gives "12" and "-3.7" gives
     * "-3". Text that cannot be parsed is returned unchanged.
     */
    public static String inttext(String numtext) {
        if (!TextUtils.isEmpty(numtext)) {
            try {
                float num = Float.parseFloat(numtext);
                numtext = String.valueOf((int) num);
            } catch (Exception e) {
            }
        }
        return numtext;
    }

    /**
     * Decodes as UTF-8, which also turns "+" into a space. Malformed escapes or null input return
     * the original string.
     */
    public static String urlDecode(String url) {
        String decodeUrl = url;
        try {
            decodeUrl = URLDecoder.decode(url, "utf-8");
        } catch (Exception e) {
        }
        return decodeUrl;
    }

    /**
     * 版本号比较
     *
     * @return 0代表相等， 1代表minVersion大于maxVersion， -1代表minVersion小于maxVersion
     */
    public static int compareVersion(String minVersion, String maxVersion) {
        // An empty minVersion gives -1 even when both are empty; otherwise an empty maxVersion
        // gives 1. Segments are compared as integers, so "1.10" is greater than "1.9".
        if (TextUtils.isEmpty(minVersion)) {
            return -1;
        } else if (TextUtils.isEmpty(maxVersion)) {
            return 1;
        } else if (!TextUtils.isEmpty(minVersion) && !TextUtils.isEmpty(maxVersion)) {
            try {
                String[] minVersionArray = minVersion.split("\\.");
                String[] maxVersionArray = maxVersion.split("\\.");
                int minLen = Math.min(minVersionArray.length, maxVersionArray.length);
                for (int i = 0; i < minLen; i++) {
                    int minNum = Integer.parseInt(minVersionArray[i]);
                    int maxNum = Integer.parseInt(maxVersionArray[i]);
                    if (minNum > maxNum) {
                        return 1;
                    } else if (minNum < maxNum) {
                        return -1;
                    }
                }
                // When all shared segments are equal, the version with more segments is the
                // larger: "1.2.0" against "1.2" gives 1.
                return Integer.signum(minVersionArray.length - maxVersionArray.length);
            } catch (Exception e) {
            }
        }
        // Reached when a segment is not a number and parseInt throws; such input is reported as
        // greater.
        return 1;
    }

    /**
     * Returns the value's toString, so numbers and other objects come back as text. A null map, an
     * empty key or an absent or null value all give null.
     */
    public static String getStrInMap(Map<String, Object> map, String key) {
        if (map == null || TextUtils.isEmpty(key))
            return null;
        Object obj = map.get(key);
        if (obj != null)
            return obj.toString();
        return null;
    }

    /**
     * 计算字符串各字符编码之和
     */
    public static String signText(String text) {
        // Adds up the UTF-16 code units and returns the sum in decimal: "ab" gives 97 + 98 =
        // "195". Null or empty text gives "".
        if (!TextUtils.isEmpty(text)) {
            char[] chararray = text.toCharArray();

            int num = 0;
            for (char ch : chararray) {
                num += ch;
            }
            text = String.valueOf(num);
            return text;
        }
        return "";
    }

    /**
     * Copies key/value pairs into a map, where a later duplicate key overwrites an earlier one. A
     * null or empty list returns null, not an empty map; 15 is only the initial capacity.
     */
    public static HashMap<String, Object> list2map(ArrayList<KeyValueModel> params) {
        if (Util.getListSize(params) > 0) {
            HashMap<String, Object> map = new HashMap<String, Object>(15);
            for (KeyValueModel kv : params) {
                map.put(kv.getKey(), kv.getValue());
            }
            return map;
        }
        return null;
    }

    /**
     * Lets callers define equality against an object of any type. findObjInCollection only tests
     * whether the result is zero.
     */
    public interface InnComparator<T> {
        /**
         * 比较相等的条件自定义
         * 
         * @param t1 集合内元素
         * @param obj 比较对象
         * @return 相等返回0，否则返回非0
         */
        int compare(T t1, Object obj);
    }

    /**
     * 根据条件在集合中找到对象
     * 
     * @param list 需要查询的集合
     * @param comparator 比较器
     * @param obj 比较的对象
     * @return 返回集合中的元素
     */
    public static <T> T findObjInCollection(Collection<T> list, InnComparator<T> comparator,
            Object obj) {
        // Returns the first element in iteration order for which the comparator gives 0. No match,
        // a null or empty collection, a null comparator or an exception from the comparator all
        // return null.
        T t = null;
        try {
            if (list != null && list.size() > 0 && comparator != null) {
                for (T ob : list) {
                    if (comparator.compare(ob, obj) == 0) {
                        return ob;
                    }
                }
            }
        } catch (Exception e) {
        }
        return t;
    }

    /**
     * Encodes character by character. Characters in the list are kept as they are; every other one
     * goes through the single-argument URLEncoder.encode, which uses the platform charset, leaves
     * letters and digits alone and turns a space into "+". "a b/c" gives "a+b/c".
     */
    public static String encodeUri(String url) {
        String[] restArray = {
                ";", "/", "?", ":", "@", "&", "=", "+", "$", ",", "-", "_", ".", "!", "~",
                "*", "'", "(", ")"
        };
        List<String> reschar = Arrays.asList(restArray);
        char[] chars = url.toCharArray();
        StringBuilder sb = new StringBuilder();
        for (char c : chars) {
            if (!reschar.contains(String.valueOf(c))) {
                sb.append(URLEncoder.encode(String.valueOf(c)));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Returns the SHA-1 digest as 40 lowercase hex characters. The string's bytes are taken in the
     * platform default charset. Null or empty input, or any exception, returns null.
     */
    public static String sha1(String str) {
        if (str == null || str.length() == 0) {
            return null;
        }
        char hexDigits[] = {
                '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'
        };

        try {
            MessageDigest mdTemp = MessageDigest.getInstance("SHA1");
            mdTemp.update(str.getBytes());

            byte[] md = mdTemp.digest();
            int j = md.length;
            char buf[] = new char[j * 2];
            int k = 0;
            for (int i = 0; i < j; i++) {
                byte b = md[i];
                // Promoting the byte to int sign-extends it, and masking with 0xf keeps only the
                // high nibble: byte 0xA3 (-93) gives 'a' and then '3'.
                buf[k++] = hexDigits[b >>> 4 & 0xf];
                buf[k++] = hexDigits[b & 0xf];
            }
            return new String(buf);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Returns true when the brand text contains any entry of Constants.BRANDS, skipping the entry
     * equal to Constants.BRAND. An empty or null brand gives false.
     */
    public static boolean isCompete(String brand) {
        if (!TextUtils.isEmpty(brand)) {
            for (String b : Constants.BRANDS) {
                if (TextUtils.equals(b, Constants.BRAND))
                    continue;
                if (brand.contains(b)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static int getArrayLength(Object[] t) {
        return t == null ? 0 : t.length;
    }

    /**
     * Uses the text-only clipboard API through the application instance. Any failure is swallowed,
     * so the caller cannot tell whether the copy happened.
     */
    public static void copyText(CharSequence text) {
        try {
            ClipboardManager cm = (ClipboardManager) InnmallApp.getInstance()
                    .getSystemService(Context.CLIPBOARD_SERVICE);
            cm.setText(text);
        } catch (Exception e) {
        }
    }

    /**
     * 是否root过
     */
    public static boolean isRoot() {
        // Returns true as soon as an "su" file exists in one of the five listed directories. Other
        // root methods are not checked, and any exception gives false.
        boolean result = false;
        try {
            String[] suSearchPaths = {
                    "/system/bin/", "/system/xbin/", "/system/sbin/", "/sbin/", "/vendor/bin/"
            };
            for (String path : suSearchPaths) {
                File f = new File(path + "su");
                if (f != null && f.exists())
                    return true;
            }
        } catch (Exception e) {
            Log.d(TAG, e.getMessage());
        }
        return result;
    }

    /**
     * 密码加密
     * 
     * @param pawd 保留首尾字符，中间替换为5个星号
     */
    public static String encryptPassword(String pawd) {
        // Always uses exactly five stars, so the masked form does not reveal the length: "abcdef"
        // gives "a*****f". Null, empty or one-character input is returned as is.
        if (!TextUtils.isEmpty(pawd) && pawd.length() > 1) {
            String str = pawd.substring(0, 1);
            str += "*****";
            str += pawd.substring(pawd.length() - 1);
            return str;
        }

        return pawd;
    }

    /**
     * 银行卡加密
     * 
     * @param card 不超过12位不加密，否则保留前8位和后4位
     */
    public static String encryptBankCard(String card) {
        // "1234567812345678" gives "12345678****5678". The fixed four stars hide how many digits
        // were removed.
        if (!TextUtils.isEmpty(card) && card.length() > 12) {
            String str = card.substring(0, 8);
            str += "****";
            str += card.substring(card.length() - 4);
            return str;
        }

        return card;
    }

    /**
     * 身份证加密
     * 
     * @param card 不超过10位不加密，否则保留前7位和后2位
     */
    public static String encryptIdCard(String card) {
        // Keeps 7 leading and 2 trailing characters around a fixed ten stars, so an 18-character
        // ID becomes 19 characters long.
        if (!TextUtils.isEmpty(card) && card.length() > 10) {
            String str = card.substring(0, 7);
            str += "**********";
            str += card.substring(card.length() - 2);
            return str;
        }

        return card;
    }

    /**
     * 手机号码加密
     * 
     * @param phone 超过10位时保留前3位和后4位
     */
    public static String encryptPhone(String phone) {
        // An 11-digit number "12345678901" gives "123****8901". Ten digits or fewer are returned
        // unmasked.
        if (!TextUtils.isEmpty(phone) && phone.length() > 10) {
            String str = phone.substring(0, 3);
            str += "****";
            str += phone.substring(phone.length() - 4, phone.length());
            return str;
        }
        return phone;
    }

    /**
     * 姓名加密
     * 
     * @param name 保留首字符，其余替换为星号
     */
    public static String encryptName(String name) {

        // replaceAll(".") turns every character except line terminators into '*', and substring(1)
        // drops the first star so the real first character can take its place: "abc" gives "a**".
        // The length is kept.
        if (!TextUtils.isEmpty(name) && name.length() > 1) {
            String str = name.substring(0, 1);
            str += name.replaceAll(".", "*").substring(1);

            return str;
        }

        return name;
    }

    /**
     * 获取num位长度的随机数
     */
    public static long randomNum(int num) {
        // Picks a leading digit from 1 to 9 and adds a random fraction of the same power of ten,
        // so the result always has num digits: num = 3 gives a value from 100 to 999. num of zero
        // or less returns -1.
        if (num > 0) {
            double baseNum = Math.pow(10, num - 1);
            int base = (int) (Math.random() * 9) + 1;
            double ran = Math.random() * Math.pow(10, num - 1);

            long res = (long) (ran + base * baseNum);
            return res;
        } else {
            return -1;
        }
    }

    /**
     * 获取List的大小，为null时返回0
     */
    public static int getListSize(List list) {

        return list == null ? 0 : list.size();
    }

    /**
     * 根据类获得实例
     */
    @SuppressWarnings("unchecked")
    public static <T> T getClassInstanse(Class clazz) {
        // Calls the declared no-argument constructor even when it is private, by making it
        // accessible. A missing constructor or an exception in the constructor returns null. The
        // cast is unchecked, so a wrong T fails only at the caller's assignment.
        T t = null;
        try {
            Constructor<?> c = clazz.getDeclaredConstructor();
            if (!c.isAccessible()) {
                c.setAccessible(true);
            }
            Object o = c.newInstance();
            t = (T) o;
        } catch (Exception e) {

        }
        return t;
    }

    /**
     * 判断字符串是否存在
     * 
     * @return boolean
     */
    public static boolean isTextNull(String text) {
        // Besides null and "", the literal words "null" and "none" in any case count as no text.
        return text == null || "".equals(text) || "null".equalsIgnoreCase(text)
                || "none".equalsIgnoreCase(text) ? true : false;
    }

    /**
     * 判断字符串数组中是否存在指定字符
     * 
     * @return boolean
     */
    public static final boolean containStr(String[] strs, String str) {
        // Exact, case-sensitive match; null elements in the array are skipped safely by
        // TextUtils.equals. A null str returns false even if the array holds a null.
        if (strs == null || str == null)
            return false;
        for (String s : strs) {
            if (TextUtils.equals(s, str))
                return true;
        }
        return false;
    }

    /**
     * 字符串Format 可用于url链接
     * 
     * @param objs string or int
     * @return String
     */
    public static String linkString(Object... objs) {
        // Joins the arguments' toString values with no separator and skips nulls: ("a", null, 3)
        // gives "a3".
        StringBuilder sb = new StringBuilder();
        for (Object o : objs) {
            if (o != null)
                sb.append(o);
        }
        return sb.toString();
    }

    /**
     * 字符串为空, 替换成""
     * 
     * @return String
     */
    public static String notNullStr(String str) {
        return str == null ? "" : str;
    }

    /**
     * 判断牛拍是否安装
     */
    public static boolean isNiupaiInstall(Context pContext) {
        // Same check as isAppInstall, but for one fixed package name.
        boolean installed = false;
        try {
            pContext.getPackageManager().getApplicationInfo("com.steak",
                    PackageManager.GET_UNINSTALLED_PACKAGES);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        return installed;
    }

    /**
     * 判断App是否安装
     */
    public static boolean isAppInstall(Context pContext, String package_uri) {
        // getApplicationInfo throws NameNotFoundException for unknown packages, which becomes
        // false. The GET_UNINSTALLED_PACKAGES flag also matches apps that were uninstalled but
        // kept their data.
        boolean installed = false;
        try {
            pContext.getPackageManager().getApplicationInfo(package_uri,
                    PackageManager.GET_UNINSTALLED_PACKAGES);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        return installed;
    }

    /**
     * 生成DUID：在末尾追加一位校验位
     */
    public static String generateDuid(String uid) {
        // Appends one check digit: the sum of each character code modulo 10, taken modulo 10
        // again. "123" has codes 49, 50 and 51, giving 9 + 0 + 1 = 10, so the result is "1230".
        // Empty or null input gives "".
        int sum = 0;
        if (!TextUtils.isEmpty(uid)) {
            char[] strChars = uid.toCharArray();
            int len = strChars.length;
            for (int i = 0; i < len; i++) {
                sum += strChars[i] % 10;
            }
        } else {
            return "";
        }
        return uid + String.valueOf(sum % 10);
    }

    /**
     * 得到Bitmap
     */
    public static Bitmap view2bitmap(View view) {

        // Returns the view's own drawing-cache bitmap, not a copy, and leaves the cache enabled. A
        // view that has not been laid out yet can yield null.
        Bitmap bitmap = null;
        if (view != null) {
            view.setDrawingCacheEnabled(true);
            view.setDrawingCacheQuality(android.view.View.DRAWING_CACHE_QUALITY_LOW);
            view.buildDrawingCache();
            bitmap = view.getDrawingCache();

        }
        return bitmap;
    }

    /** 序列化对象 */
    public static byte[] serializeObj(Serializable object) {
        // Returns null for null input or for any IOException, including a NotSerializableException
        // from a field that cannot be serialized.
        byte[] bytes = null;
        if (object != null) {
            try {
                ByteArrayOutputStream memOut = new ByteArrayOutputStream();
                ObjectOutputStream out = new ObjectOutputStream(memOut);
                out.writeObject(object);
                out.close();
                memOut.close();
                bytes = memOut.toByteArray();
            } catch (IOException e) {
            }
        }
        return bytes;
    }

    /** 反序列化对象 */
    public static Serializable deserialize(byte[] bytes) {
        // Null or empty input, a class that cannot be found or a corrupt stream all return null.
        Serializable serializable = null;
        if (bytes != null && bytes.length > 0) {
            try {
                ByteArrayInputStream memIn = new ByteArrayInputStream(bytes);
                ObjectInputStream in = new ObjectInputStream(memIn);
                serializable = (Serializable) in.readObject();
                in.close();
                memIn.close();
            } catch (ClassNotFoundException | IOException e) {
                serializable = null;
            }
        }
        return serializable;
    }

    /** 剪切图片 裁剪 */
    public static Bitmap createCroppedBitmap(Bitmap source, int left, int top,
            int newwidth, int newheight) {

        // The stride equals newwidth, so the pixels are packed row by row. The rectangle must lie
        // inside source, otherwise getPixels throws IllegalArgumentException. The crop is a copy
        // that does not share pixels with source.
        int[] bbpx = new int[newwidth * newheight];
        source.getPixels(bbpx, 0, newwidth, left, top, newwidth, newheight);

        Bitmap newbmp = Bitmap.createBitmap(bbpx, newwidth, newheight,
                source.getConfig());

        return newbmp;
    }

    /** 缩放图片 */
    public static Bitmap resizeBitmap(Bitmap bitmap, float newWidth,
            float newHeight) {

        // Scales each axis separately: 200x100 resized to 100x100 uses factors 0.5 and 1.0.
        // Filtering is off, so pixels are sampled without smoothing. A null or zero-sized bitmap
        // gives null.
        Bitmap newBitmap = null;
        if (bitmap != null) {
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            if (width > 0 && height > 0) {
                float scaleWidth = newWidth / width;
                float scaleHeight = newHeight / height;
                Matrix matrix = new Matrix();
                matrix.postScale(scaleWidth, scaleHeight);
                newBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height,
                        matrix, false); // 缩放
            }
        }
        return newBitmap;
    }

    /**
     * PNG is lossless and ignores the quality argument, so quality has no effect here. A null
     * bitmap gives null.
     */
    public static byte[] bitmap2byte(Bitmap bitmap, int quality) {
        byte[] bytes = null;
        if (bitmap != null) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();

            bitmap.compress(Bitmap.CompressFormat.PNG, quality, baos);
            bytes = baos.toByteArray();
        }
        return bytes;
    }

    /** 根据Drawable来获取Bitmap */
    // 将Drawable转化为Bitmap
    static Bitmap drawableToBitmap(Drawable drawable) {

        // Draws at the intrinsic size. Opaque drawables use RGB_565, which takes half the memory
        // of ARGB_8888 but has no alpha. setBounds changes the bounds of the drawable that was
        // passed in. A drawable without an intrinsic size reports -1, and createBitmap then
        // throws.
        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();
        Bitmap bitmap = Bitmap
                .createBitmap(
                        width,
                        height,
                        drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
                                : Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    /** 得到缩放图片 */
    public static Drawable zoomDrawable(Drawable drawable,
            float scale_width, float scale_height) {
        // A scale of exactly 1 on both axes returns the same drawable object. Otherwise it renders
        // the drawable to a bitmap and scales it with filtering into a new BitmapDrawable.
        if (scale_width != 1 || scale_height != 1) {
            int width = drawable.getIntrinsicWidth();
            int height = drawable.getIntrinsicHeight();
            Bitmap oldbmp = drawableToBitmap(drawable); // drawable转换成bitmap
            Matrix matrix = new Matrix(); // 创建操作图片用的Matrix对象
            matrix.postScale(scale_width, scale_height); // 设置缩放比例
            Bitmap newbmp = Bitmap.createBitmap(oldbmp, 0, 0, width, height,
                    matrix, true); // 建立新的bitmap，其内容是对原bitmap的缩放后的图
            return new BitmapDrawable(newbmp);
        } else {
            return drawable;
        }
    }

    /* 转换图片 */
    public static Bitmap byte2Bitmap(byte[] bs, int dip_width) {
        // Decodes twice when a target width is given: the first pass reads only the bounds into
        // options.outWidth, and the second decodes with a sample size of width divided by target.
        // A 1000 px image with target 300 gives 3, which the decoder rounds down to 2, so the
        // result is 500 px wide. Out of memory returns null.
        Bitmap bitmap = null;
        if (bs != null && bs.length > 0) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            if (dip_width > 0) {
                options.inJustDecodeBounds = true;
                bitmap = BitmapFactory.decodeByteArray(bs, 0, bs.length,
                        options);
                options.inJustDecodeBounds = false;
                int sampleSize = (int) (options.outWidth / (float) dip_width);
                if (sampleSize > 1) {
                    options.inSampleSize = sampleSize;
                }
            }
            try {
                bitmap = BitmapFactory.decodeByteArray(bs, 0, bs.length,
                        options);
            } catch (OutOfMemoryError oom) {
            }
        }
        return bitmap;
    }

    /**
     * Same two-pass sampled decoding as byte2Bitmap, but reading from a file path. A missing file
     * or out of memory returns null.
     */
    public static Bitmap getBitmapFromLocal(String file, int dip_width) {
        Bitmap bitmap = null;
        File f = new File(file);
        if (f.exists()) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            if (dip_width > 0) {
                options.inJustDecodeBounds = true;
                bitmap = BitmapFactory.decodeFile(file, options);
                options.inJustDecodeBounds = false;
                int sampleSize = (int) (options.outWidth / (float) dip_width);
                if (sampleSize > 1) {
                    options.inSampleSize = sampleSize;
                }
            }
            try {
                bitmap = BitmapFactory.decodeFile(file, options);
            } catch (OutOfMemoryError oom) {
            }
        }
        return bitmap;
    }

    /**
     * Reads the whole file into memory. A missing file or any exception returns null;
     * inputStreamToBytes closes the stream when reading succeeds.
     */
    public static byte[] getByteFromLocal(String file) {
        try {
            File f = new File(file);
            if (f.exists()) {
                return inputStreamToBytes(new FileInputStream(f));
            }
        } catch (Exception e) {
        }
        return null;
    }

    /* 图片压缩 */
    private static Bitmap compress(Bitmap bitmap) {
        // Scales only when both sides exceed 640: the shorter side becomes 640 and the longer one
        // keeps the aspect ratio. 1280x960 gives width 1280/960 × 640 = 853 and height 640.
        // Smaller images, or an out-of-memory failure, return the bitmap unchanged.
        if (bitmap != null) {
            int srcWidth = bitmap.getWidth();
            int srcHeight = bitmap.getHeight();
            int destWidth = 640;
            int destHeight = 640;

            if (srcWidth > destWidth && srcHeight > destHeight) {
                if (srcWidth > srcHeight) {
                    destWidth = (int) ((float) srcWidth / (float) srcHeight * destWidth);
                } else {
                    destHeight = (int) ((float) srcHeight / (float) srcWidth * destHeight);
                }
                try {
                    bitmap = Bitmap.createScaledBitmap(bitmap, destWidth,
                            destHeight, true);
                } catch (OutOfMemoryError oom) {
                }
            }
        }
        return bitmap;
    }

    /**
     * 得到缩放图片
     */
    public static Drawable zoomDrawable(Drawable drawable, int w, int h) {
        // Turns a target pixel size into scale ratios: a 100x50 drawable asked for 200x200 gets
        // 2.0 and 4.0, then is passed to the float overload.
        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();
        float scaleWidth = ((float) w / width); // 计算缩放比例
        float scaleHeight = ((float) h / height);
        return zoomDrawable(drawable, scaleWidth, scaleHeight);
    }

    /**
     * Without a prefix, the suffix is chosen from the device width alone.
     */
    public static final String fitPicSize(String url) {
        return fitPicSize(url, null);
    }

    /**
     * 根据屏幕宽度给图片地址加上尺寸后缀，pref不为空时使用pref作为后缀
     */
    public static final String fitPicSize(String url, String pref) {
        String res = null;
        if (!TextUtils.isEmpty(url)) {
            int dotIndex = url.lastIndexOf(".");
            if (dotIndex != -1) {
                String ds = "hd";
                if (Constants.DEVICE_WIDTH >= 720)
                    ds = "xd";
                if (!TextUtils.isEmpty(pref))
                    ds = pref;
                int index = url.lastIndexOf("@");
                if (index != -1) {
                    res = url.substring(0, index + 1) + ds + url.substring(dotIndex);
                } else {
                    res = url.substring(0, dotIndex) + "@" + ds + url.substring(dotIndex);
                }
            }
        }
        return res;
    }

}
