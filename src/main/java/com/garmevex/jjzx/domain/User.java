/*
 * Keeps one shared user object whose login fields mirror a private SharedPreferences file, so
 * login state survives restarts. currentUser() builds it on first call by reading that file.
 * login() writes a subset of fields to the file and copies a larger set into memory. logout()
 * wipes the whole file and nulls the fields. The last check-in details are stored under keys
 * suffixed with the current UserID, so their setters depend on login having set UserID first.
 * Status turns numeric result codes into message strings.
 */
package com.garmevex.jjzx.domain;

import android.app.Activity;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import cn.salesuite.saf.utils.StringUtils;

import com.garmevex.jjzx.app.JJZXApp;

import java.io.Serializable;

@SuppressWarnings("serial")
public class User implements Serializable {
    private final static String TAG = "User";
    private final static long serialVersionUID = 2395549022230384590L;
    /**
     * 本地保存的用户状态Key
     */
    private final static String SPKey = "UserInfo";
    /**
     * 用户数据
     */
    public String UserID;// user ID
    /**
     * A non-blank GuestId is what isLoggedIn() checks; login() persists it and the constructor
     * restores it.
     */
    public String GuestId;
    public String GuestName;// 用户姓名
    public String TelMobile;// 用户手机号

    /**
     * Of the fields from here to Stauts, this class writes only CtfTp, cardIDNo, MemberCard,
     * MemberClass and MemberCardClass (in setUser). The constructor restores only MemberClass and
     * MemberCardClass.
     */
    public String Id;
    public String CtfTp;// 证件类型
    public String cardIDNo;//证件ID
    /**
     * isWebMember() treats exactly "1" here as a web member.
     */
    public String MemberClass;
    public String MemberCard;//会员卡号
    public String MemberCardClass;
    public String DateReg;//注册时间

    public String LoadNum;
    public String DateLastLoad;
    public String Email;//用户邮箱
    public String TraceID;
    public String Master;
    public String Stauts;

    //上次入住人信息，按UserID分别保存
    private String lastCheckInName;
    private String lastCheckInMobilePhone;
    //入住人
    private String lastCheckInGuest;
    private String lastCheckInGuestPhone;

    /**
     * Stored under the fixed key "isEnterpriseUser", not suffixed by UserID, so one value is
     * shared by every account until logout() clears the file.
     */
    private boolean isEnterpriseUser = false;//是否为公司单用户

    /**
     * Null until the first currentUser() call; after that every caller gets this same instance.
     */
    private static User currentUser = null;

    /**
     * The first call runs the constructor, which reads the preferences file; later calls return
     * the stored instance without reading it again.
     */
    public static User currentUser() {
        if (currentUser == null) {
            currentUser = new User();
        }
        return currentUser;
    }

    /**
     * Restores the persisted fields. UserID is read first because the four last-check-in keys
     * below are built from it.
     */
    private User() {

        SharedPreferences sp = getSharedPreferences();
        UserID = sp.getString("UserID", null);
        TelMobile = sp.getString("TelMobile", null);
        GuestId = sp.getString("GuestId", null);
        GuestName = sp.getString("GuestName", null);
        // Per-user key: UserID "42" reads "lastCheckInName42", while a null UserID reads the bare
        // "lastCheckInName", the same key the setters use when no one is logged in.
        lastCheckInName = sp.getString("lastCheckInName" + (UserID == null ? "" : UserID), null);
        lastCheckInMobilePhone = sp.getString("lastCheckInMobilePhone" + (UserID == null ? "" : UserID), null);
        lastCheckInGuest = sp.getString("lastCheckInGuest" + (UserID == null ? "" : UserID), null);
        lastCheckInGuestPhone = sp.getString("lastCheckInGuestPhone" + (UserID == null ? "" : UserID), null);
        MemberClass = sp.getString("MemberClass",null);
        MemberCardClass = sp.getString("MemberCardClass", null);
        isEnterpriseUser = sp.getBoolean("isEnterpriseUser", false);

    }

    /**
     * Persists six fields and commits synchronously before copying them into memory through
     * setUser. cardIDNo, CtfTp and MemberCard are copied only into memory, so the constructor
     * cannot bring them back after a restart. The last-check-in values are not reloaded here for
     * the new UserID.
     */
    public void login(User tempUser) {
        SharedPreferences sp = getSharedPreferences();
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("UserID", tempUser.UserID);
        editor.putString("TelMobile", tempUser.TelMobile);
        editor.putString("GuestId", tempUser.GuestId);
        editor.putString("GuestName", tempUser.GuestName);
        editor.putString("MemberClass", tempUser.MemberClass);
        editor.putString("MemberCardClass", tempUser.MemberCardClass);
        editor.commit();
        setUser(tempUser);
        Log.i(TAG, "Login Success");
    }

    private void setUser(User tempUser){
        UserID = tempUser.UserID;
        TelMobile = tempUser.TelMobile;
        GuestId = tempUser.GuestId;
        GuestName = tempUser.GuestName;
        cardIDNo = tempUser.cardIDNo;
        CtfTp = tempUser.CtfTp;
        MemberCard = tempUser.MemberCard;
        MemberCardClass = tempUser.MemberCardClass;
        MemberClass = tempUser.MemberClass;
    }

    /**
     * editor.clear() removes every key in the file, including last-check-in entries saved under
     * any UserID and the enterprise flag, before reset() nulls the in-memory fields.
     */
    public void logout() {
        SharedPreferences sp = getSharedPreferences();
        SharedPreferences.Editor editor = sp.edit();
        editor.clear();
        editor.commit();
        reset();
    }

    /**
     * reset user
     */
    private void reset() {
        UserID = null;
        TelMobile = null;
        GuestId = null;
        GuestName = null;
        lastCheckInName = null;
        lastCheckInMobilePhone = null;
        lastCheckInGuest = null;
        lastCheckInGuestPhone = null;
        isEnterpriseUser = false;
        MemberClass = null;
        Log.i(TAG, "reset User");
    }

    /**
     * 判断是否是注册用户
     */
    public boolean isLoggedIn() {
        // Login state rests on GuestId, not UserID: an object with a UserID but a blank GuestId
        // counts as logged out.
        return !StringUtils.isBlank(GuestId);
    }

    public boolean isWebMember(){
        // The isEmpty test guards the equals call against a null MemberClass; any value other than
        // exactly "1", such as "01", returns false.
        return isLoggedIn() && !TextUtils.isEmpty(MemberClass) && MemberClass.equals("1");
    }

    /**
     * Sets the field, then writes the file under the key suffixed with UserID at call time. A null
     * name removes the key instead of storing null, so the constructor later reads null. Calling
     * this before login() stores the value under the bare key, which a later logged-in read does
     * not look up.
     */
    public void setLastCheckInName(String name) {
        this.lastCheckInName = name;
        SharedPreferences sp = getSharedPreferences();
        SharedPreferences.Editor editor = sp.edit();
        if (name == null) {
            editor.remove("lastCheckInName" + (UserID == null ? "" : UserID));

        } else {
            editor.putString("lastCheckInName" + (UserID == null ? "" : UserID), name);

        }
        editor.commit();
    }

    public String getLastCheckInName() {
        return lastCheckInName;
    }

    /**
     * Same pattern as setLastCheckInName, using the lastCheckInMobilePhone key plus UserID.
     */
    public void setLastCheckInMobilePhone(String name) {
        this.lastCheckInMobilePhone = name;
        SharedPreferences sp = getSharedPreferences();
        SharedPreferences.Editor editor = sp.edit();
        if (name == null) {
            editor.remove("lastCheckInMobilePhone" + (UserID == null ? "" : UserID));

        } else {
            editor.putString("lastCheckInMobilePhone" + (UserID == null ? "" : UserID), name);
        }
        editor.commit();
    }

    public String getLastCheckInMobilePhone() {
        return lastCheckInMobilePhone;
    }

    /**
     * Same pattern as setLastCheckInName, using the lastCheckInGuest key plus UserID.
     */
    public void setLastCheckInGuest(String name) {
        this.lastCheckInGuest = name;
        SharedPreferences sp = getSharedPreferences();
        SharedPreferences.Editor editor = sp.edit();
        if (name == null) {
            editor.remove("lastCheckInGuest" + (UserID == null ? "" : UserID));

        } else {
            editor.putString("lastCheckInGuest" + (UserID == null ? "" : UserID), name);

        }
        editor.commit();
    }

    public String getLastCheckInGuest() {
        return lastCheckInGuest;
    }

    /**
     * Same pattern as setLastCheckInName, using the lastCheckInGuestPhone key plus UserID.
     */
    public void setLastCheckInGuestPhone(String name) {
        this.lastCheckInGuestPhone = name;
        SharedPreferences sp = getSharedPreferences();
        SharedPreferences.Editor editor = sp.edit();
        if (name == null) {
            editor.remove("lastCheckInGuestPhone" + (UserID == null ? "" : UserID));

        } else {
            editor.putString("lastCheckInGuestPhone" + (UserID == null ? "" : UserID), name);
        }
            editor.commit();
    }

    public String getLastCheckInGuestPhone() {
        return lastCheckInGuestPhone;
    }

    /**
     * Writes the flag under its fixed key, so switching accounts without logout() keeps the
     * previous value.
     */
    public void setEnterpriseUser(boolean isEnterpriseUser) {
        this.isEnterpriseUser = isEnterpriseUser;
        SharedPreferences sp = getSharedPreferences();
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("isEnterpriseUser", isEnterpriseUser);
        editor.commit();
    }

    public boolean isEnterpriseUser() {
        return isEnterpriseUser;
    }

    /**
     * Opens the private "UserInfo" file through the object returned by JJZXApp.getInstance(),
     * which must be available before any User is built.
     */
    private SharedPreferences getSharedPreferences() {
        SharedPreferences sp = JJZXApp.getInstance().getSharedPreferences(SPKey, Activity.MODE_PRIVATE);
        return sp;
    }

    @Override
    public String toString() {
        return "userId : " + UserID + "mobile : " + TelMobile;
    }

    public enum Status {
        LOGIN_SUCCESS(0),
        LOGIN_FAIL(1),
        ILLEGAL_PHONE(11),
        REGISTERED_NAME(2),  //用户名已存在错误返回值为 2
        ILLEGAL_CHAR_IN_NAME(22),
        ILLEGAL_NAME(3),
        ILLEGAL_ID_NO(4),
        REGISTERED_ID_NO(44),
        STATUS_UNKNOWN(2);

        private final int value;

        private Status(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Compares value with each constant's code in declaration order and returns the text of
         * the first match. A code missing from the chain, such as 5, falls through to the final
         * failure text.
         */
        public static String getDescription(int value) {
            return value == LOGIN_SUCCESS.getValue() ? "登录成功！" :
                    value == LOGIN_FAIL.getValue() ? "手机号码已存在！" :
                                    value == ILLEGAL_PHONE.getValue() ? "手机格式不正确！" :
                                            value == REGISTERED_NAME.getValue() ? "用户名已存在！" :
                                                    value == ILLEGAL_CHAR_IN_NAME.getValue() ? "用户名格式不正确！" :
                                                            value == ILLEGAL_NAME.getValue() ? "姓名包含非法字符！" :
                                                                    value == ILLEGAL_ID_NO.getValue() ? "身份证号码格式不正确！" :
                                                                            value == REGISTERED_ID_NO.getValue() ? "身份证号码已存在！" :
                                                                                    "登录失败！";
        }
    }

}
