/*
 * Fills the static fields of Constants at startup: string resources, screen metrics, the channel
 * source, phone and device identifiers, a stable device id and a comma-joined client string. init
 * runs these steps in a fixed order behind the Constants.setup flag. initParams has its own flag,
 * Constants.setupParam, so it can also run alone, and needSetup clears both flags to force a
 * rerun. Restoring the token starts OpenAppTask either directly or after a device-auth task
 * finishes. The device id is kept in preferences and in a hidden file under the image cache root,
 * always written through encId and read back through decId.
 */
package com.selvavik.hotel.data;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import cn.jiajixin.nuwa.Hack;

import com.selvavik.hotel.log.MA;
import com.selvavik.hotel.model.UserAuthResult;
import com.selvavik.hotel.task.AuthDeviceTask;
import com.selvavik.hotel.task.InnmallTask;
import com.selvavik.hotel.task.OpenAppTask;
import com.selvavik.hotel.task.TaskManager;
import com.selvavik.hotel.utility.AESCoder;
import com.selvavik.hotel.utility.Debug;
import com.selvavik.hotel.utility.MD5;
import com.selvavik.hotel.utility.Preferences;
import com.selvavik.hotel.utility.Util;
import com.selvavik.hotel.view.InnmallApp;
import com.selvavik.hotel.view.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class InitData {
    private static final String TAG = "InitData";

    public InitData() {
        Class<Hack> c = Hack.class;
    }

    /**
     * Clears both guards so the next init or initParams call recomputes everything instead of
     * returning early.
     */
    public static void needSetup() {
        Constants.setup = false;
        Constants.setupParam = false;
    }

    /**
     * 初始化常量
     */
    public static void init(Activity context) {
        // Repeat calls do nothing once setup is true, but the flag is set only at the very end, so
        // an exception partway through leaves it false and the next call starts over.
        if (!Constants.setup) {
            Debug.error(TAG, "start initDate()");
            Constants.appName = InnmallApp.getInstance().getString(R.string.app_type);
            Constants.BRAND = InnmallApp.getInstance().getString(R.string.app_brand);
            Constants.CLIENT_VERSION = InnmallApp.getInstance().getString(R.string.client_version);
            Constants.VERSION_SHOWN = InnmallApp.getInstance().getString(R.string.version_show);
            //补丁升级
            InnmallApp.getInstance().updatePatch();
            //初始化定位
            InnmallApp.getInstance().initLocation();

            //初始化保存的token信息
            initToken();

            // 屏幕高宽
            DisplayMetrics dm = new DisplayMetrics();
            // An Activity is needed here because the window manager comes from it, and the pixel
            // sizes reflect the orientation at the time of the call.
            context.getWindowManager().getDefaultDisplay().getMetrics(dm);
            Constants.DEVICE_WIDTH = dm.widthPixels;
            Constants.DEVICE_HEIGHT = dm.heightPixels;
            Constants.scaledDensity = dm.scaledDensity;
            Constants.density = dm.density;
            Constants.densityDpi = dm.densityDpi;

            // 分辨率
            Debug.log(TAG, Util.linkString("scaledDensity:",
                    Float.valueOf(Constants.scaledDensity)
                    , " density:", Float.valueOf(Constants.density)
                    , " densityDpi:", Integer.valueOf(Constants.densityDpi)
            ));

            // The order matters: initParams sets Constants.SOURCE through initSources, which initP
            // then puts first in the client string, and initP also reads appName and
            // CLIENT_VERSION set above.
            initParams(context);
            initP();
            initUUID();

            // mma
            MA.init(InnmallApp.getInstance());

            Constants.setup = true;
        }
    }


    /**
     * 初始化保存的token信息
     */
    private static void initToken() {
        //判断最后一次的版本号
        String lastVersion = Preferences.getString(InnmallApp.getInstance(), "lastversion", "");
        if (Util.compareVersion(lastVersion, "4.0.0") < 0) {
            //清除之前保留的token信息
            Constants.setToken("");
        }
        String token = Preferences.getString(InnmallApp.getInstance(), "token", "");
        // A saved token goes straight to OpenAppTask; without one, device authentication runs
        // first and OpenAppTask is started from its finish callback.
        if (!TextUtils.isEmpty(token)) {
            Constants.setToken(token);
            TaskManager.getInstance().executeTask(new OpenAppTask());
        } else {
            //如果当前程序的token不存在，调用新的接口，进行devices的认证
            AuthDeviceTask authDeviceTask = new AuthDeviceTask(InnmallApp.getInstance());
            authDeviceTask.addOnTaskFinishedListener(new InnmallTask.OnTaskFinishedListener<UserAuthResult>() {
                {
                    Class<Hack> c = Hack.class;
                }

                @Override
                public void onTaskFinish(UserAuthResult userAuthResult, InnmallTask task, Exception exception) {
                    // The result and exception are both ignored, so OpenAppTask starts whether
                    // authentication succeeded or failed.
                    TaskManager.getInstance().executeTask(new OpenAppTask());
                }
            });
            TaskManager.getInstance().executeTask(authDeviceTask);
        }
        Debug.log("data", "start token set:" + !TextUtils.isEmpty(token));
    }

    /**
     * 获取系统参数
     */
    public static void initParams(Context context) {
        // This has its own guard, separate from init, so callers with only a Context can fill
        // these fields without the screen and token steps.
        if (!Constants.setupParam) {
            initSources(context);

            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            SharedPreferences prefer = context.getSharedPreferences("su_shared_setting", Context.MODE_PRIVATE);

            String phone = telephonyManager.getLine1Number() == null ? "" : telephonyManager.getLine1Number();
            //判断是否以+开头，去掉前三位区号
            if (!TextUtils.isEmpty(phone) && phone.startsWith("+") && phone.length() > 3) {
                phone = phone.substring(3);
            }
            Constants.userTel = phone;

            Constants.imei = telephonyManager.getDeviceId();
            // When the telephony device id is null or empty, ANDROID_ID is used in its place.
            if (TextUtils.isEmpty(Constants.imei)) {
                Constants.imei = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            }
            Constants.imsi = telephonyManager.getSimSerialNumber();

            WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifi.getConnectionInfo();
            Constants.mac = info.getMacAddress();

            // imsi here holds the SIM serial number, and a null value becomes an empty string.
            if (Constants.imsi == null)
                Constants.imsi = "";


            Constants.netType = "";
            // 获取账号信息
            String uid = prefer.getString("uid", "");


            // uid comes from the "su_shared_setting" preferences file and is an empty string when
            // nothing was saved.
            Constants.setUid(uid);
            // For example, MODEL "X1", SDK "23" and RELEASE "6.0" give "X1_23_6.0".
            Constants.ptype = Build.MODEL + "_" + Build.VERSION.SDK + "_" + Build.VERSION.RELEASE;
            Constants.setupParam = true;
        }
    }

    /**
     * 获取渠道信息
     */
    public static void initSources(Context context) {
        // Opens the installed APK as a zip and looks for an entry whose name starts with
        // META-INF/channel; the text after the first underscore of that name becomes SOURCE.
        ApplicationInfo appinfo = context.getApplicationInfo();
        String sourceDir = appinfo.sourceDir;
        String ret = "";
        ZipFile zipfile = null;
        try {
            zipfile = new ZipFile(sourceDir);
            Enumeration<?> entries = zipfile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = ((ZipEntry) entries.nextElement());
                String entryName = entry.getName();
                // The first match in zip enumeration order wins, and the rest are not examined.
                if (entryName.startsWith("META-INF/channel")) {
                    ret = entryName;
                    break;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (zipfile != null)
                    zipfile.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        Debug.error("DATA", "ret:" + ret);
        // For example, "META-INF/channel_abc" yields "abc" and "META-INF/channel_a_b" yields
        // "a_b"; a name without an underscore, or an empty ret after a failed scan, falls back to
        // "HATest".
        int index = ret.indexOf("_");
        if (index >= 0) {
            Constants.SOURCE = ret.substring(index + 1);
        } else {
            Constants.SOURCE = "HATest";
        }
    }

    /**
     * Reverses encId: it decrypts the hex, splits on "_" and returns the second part only when the
     * first part equals Util.signText of it. Empty input, no underscore, a signature mismatch or
     * any exception all yield an empty string.
     */
    private static String decId(String ret) {

        if (!TextUtils.isEmpty(ret)) {
            try {

                ret = AESCoder.decryptHex(ret);

                if (!TextUtils.isEmpty(ret) && ret.contains("_")) {
                    String[] temp = ret.split("_");
                    String recAuth = temp[0];
                    String rid = temp[1];
                    // The signature check rejects stored values whose id part no longer matches
                    // its signature, for example an edited file.
                    if (TextUtils.equals(recAuth, Util.signText(rid))) {
                        ret = rid;
                    } else {
                        ret = "";
                    }
                } else {
                    ret = "";
                }
            } catch (Exception e) {
                e.printStackTrace();
                ret = "";
            }
        } else {
            ret = "";
        }

        return ret;
    }

    /**
     * Builds "signature_id" with Util.signText and encrypts it to hex, the format decId expects;
     * empty input or an encryption exception returns an empty string.
     */
    public static String encId(String rid) {

        String result = "";
        if (!TextUtils.isEmpty(rid)) {
            try {
                String auth = Util.signText(rid);
                String temp = auth + "_" + rid;
                result = AESCoder.encryptToHex(temp);
            } catch (Exception e) {
                e.printStackTrace();
                result = "";
            }

        }

        return result;
    }


    /**
     * 初始化uuid
     */
    private static void initUUID() {
        // 从preference获取

        String id = Preferences.getString(InnmallApp.getInstance(), "DDD", "");
        // The lookup order is the "DDD" preference, then the ".ddd" file under the image cache
        // root, then a new id built from ANDROID_ID, else the telephony device id, else the Wi-Fi
        // MAC.
        id = decId(id);

        Debug.error(TAG, "find uuid in preference:" + id);

        if (TextUtils.isEmpty(id)) {
            // preference失败

            String path = InnmallApp.getInstance().getImageCache().getRootDir();
            String filepath = Util.linkString(path, "/.ddd");
            FileInputStream input = null;
            try {
                File file_path = new File(path);
                if (!file_path.exists()) {
                    file_path.mkdirs();
                }
                File file = new File(filepath);
                // A missing or unreadable file throws here and the exception is swallowed, leaving
                // id empty so that a new one is generated below.
                input = new FileInputStream(file);

                String in = Util.streamToString(input);
                in = decId(in);
                id = in;
                Debug.error(TAG, "find uuid in file:" + id);
            } catch (Exception e) {

            }
            if (TextUtils.isEmpty(id)) {

                // 先获取android_id
                id = Settings.Secure.getString(InnmallApp.getInstance().getContentResolver(), Settings.Secure.ANDROID_ID);
                if (TextUtils.isEmpty(id)) {
                    TelephonyManager telephonyManager = (TelephonyManager) InnmallApp.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
                    // 手机imei
                    id = telephonyManager.getDeviceId();
                    if (TextUtils.isEmpty(id)) {
                        // 获取mac
                        WifiManager wifi = (WifiManager) InnmallApp.getInstance().getSystemService(Context.WIFI_SERVICE);
                        WifiInfo info = wifi.getConnectionInfo();
                        id = info.getMacAddress();
                    }
                }
                // The raw identifier chosen above is hashed with MD5.getMD5 and passed through
                // Util.notNullStr, so the hashed form, not the raw one, becomes the uuid.
                id = Util.notNullStr(MD5.getMD5(id));

                Constants.uuid = id;
                Debug.error(TAG, "create uuid:" + id);
                FileWriter output = null;
                try {
                    File file_path = new File(path);
                    if (!file_path.exists()) {
                        file_path.mkdirs();
                    }
                    File file = new File(filepath);
                    Debug.error(TAG, "save uuid in file:" + id);
                    output = new FileWriter(file);
                    // The file gets the same encrypted format that decId reads above; a write
                    // failure is swallowed, leaving the preference as the only stored copy.
                    output.write(encId(id));

                    output.flush();
                    output.close();
                } catch (Exception e) {

                }
            }
            // An id recovered from the file or newly created is also written back to preferences,
            // so the next launch finds it in the first step without touching the file.
            Constants.uuid = id;
            Preferences.saveString(InnmallApp.getInstance(), "DDD", encId(id));


        } else {
            // A valid preference value skips the file and generation steps entirely.
            Constants.uuid = id;
        }

    }


    /**
     * 组装客户端信息串
     */
    private static void initP() {
        // For example, SOURCE "abc", RELEASE "6.0", appName "hotel", CLIENT_VERSION "4.1" and
        // MODEL "X1" give "abc,android6.0,hotel,4.1,X1".
        StringBuilder sb = new StringBuilder();
        sb.append(Constants.SOURCE).append(",");
        sb.append("android").append(Build.VERSION.RELEASE).append(",");
        sb.append(Constants.appName).append(",");
        sb.append(Constants.CLIENT_VERSION).append(",");
        sb.append(Build.MODEL);
        Constants.p = sb.toString();
    }
}
