/*
 * Shows the signed-in user's profile (name, phone, ID card), lets the user edit it, and offers
 * logout. onCreate takes the cached user from Preferences and either fills the fields from it or
 * fetches a fresh copy with UserInfoTask. The commit button compares the trimmed field values with
 * the baseline that initTextData stored in user_name, user_mobile and user_idcard, and validates
 * each changed value. Valid changes become name/value pairs sent by UserInFoTask, and onTaskFinish
 * writes them back into the shared static user. Logout goes through a confirmation dialog and
 * UserLogoutTask, then clears local session state and restarts the main screen. A WeChat code
 * posted on the EventBus triggers authorization and then a profile reload.
 */
package com.selvavik.hotel.view;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.selvavik.hotel.data.HotelDetailDBUtil;
import com.selvavik.hotel.log.MA;
import com.selvavik.hotel.model.BaseModel;
import com.selvavik.hotel.model.User;
import com.selvavik.hotel.model.UserAuthResult;
import com.selvavik.hotel.protocol.InmallProtocol;
import com.selvavik.hotel.protocol.NameValue;
import com.selvavik.hotel.task.AuthDeviceTask;
import com.selvavik.hotel.task.AuthWeixinTask;
import com.selvavik.hotel.task.InnmallTask;
import com.selvavik.hotel.task.TaskManager;
import com.selvavik.hotel.task.UnBindWeiXinTask;
import com.selvavik.hotel.task.UserInfoTask;
import com.selvavik.hotel.utility.ActivityAnimate;
import com.selvavik.hotel.utility.Debug;
import com.selvavik.hotel.utility.Preferences;
import com.selvavik.hotel.utility.RegexVerify;
import com.selvavik.hotel.utility.Util;
import com.selvavik.hotel.utility.inject.ViewInject;
import com.garmevex.jjzx.activity.wxapi.WXEntryActivity;
import com.selvavik.hotel.webhacker.WebSession;
import com.selvavik.hotel.webhacker.fetcher.PersistentCookieStore;
import com.selvavik.hotel.widget.CustomAlertDialog;
import com.selvavik.hotel.widget.InnTextView;
import com.selvavik.hotel.widget.MyToast;
import com.selvavik.hotel.widget.TitleBar;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

/**
 * 个人资料
 */
public class UserInfoActivity extends InnActivity implements InnmallTask.OnTaskFinishedListener, View.OnClickListener {
    private static final int    IDCARD_TAG               = 2;
    private static final int    PHONENUMBER_TAG          = 1;
    private static final int    USERNAME_TAG             = 0;
    /**
     * Request code used with startActivityForResult when the password page is opened.
     */
    public final int            ACTIVITY_RESULT_PASSWORD = 0x0111;
    /**
     * Trimmed field values captured on each commit tap; onTaskFinish copies them into the user, so
     * they must still hold the values from the tap that started the update.
     */
    private String              txt_name;
    private String              txt_phoneNumber;
    private String              txt_idcard;
    /**
     * Static, so it is shared by every instance of this screen; it is replaced whenever a server
     * fetch returns a non-null user.
     */
    private static User         user;
    /**
     * Baseline values set by initTextData; the commit handler compares the current input against
     * them, and an empty user_idcard means no ID card is on record yet.
     */
    private String              user_name;
    private String              user_mobile;
    private String              user_idcard;
    /**
     * Set after a successful WeChat authorization and cleared after unbinding; while true,
     * initText does not start its own server fetch.
     */
    private boolean             isWeiXinLogin;
    private String              wxNick;
    WXEntryActivity.GetWeixinCodeEvent event;
    /**
     * Read from the launching intent; when true, initText fetches from the server even if a cached
     * user exists.
     */
    boolean                     isGoToUserInfo;

    /**
     * Each annotated view field names its layout id; onCreate still looks up the title bar
     * directly as well.
     */
    @ViewInject(id = R.id.userinfo_title)
    TitleBar                    userinfo_title;
    @ViewInject(id = R.id.ld_user_password)
    View                        ld_user_password;
    @ViewInject(id = R.id.password_arrow)
    View                        password_arrow;
    @ViewInject(id = R.id.txt_user_phone)
    EditText                    txt_user_phone;
    @ViewInject(id = R.id.txt_user_name)
    EditText                    txt_user_name;
    @ViewInject(id = R.id.txt_user_idcard)
    EditText                    txt_user_idcard;
    @ViewInject(id = R.id.txt_user_commit)
    InnTextView                 txt_user_commit;
    @ViewInject(id = R.id.txt_user_password)
    TextView                    txt_user_password;
    @ViewInject(id = R.id.ld_user_idcard)
    View                        ld_user_idcard;
    @ViewInject(id = R.id.name_arrow)
    View                        name_arrow;
    @ViewInject(id = R.id.phone_arrow)
    View                        phone_arrow;
    @ViewInject(id = R.id.cardnum_arrow)
    View                        cardnum_arrow;

    @Override
    protected String getPageName() {
        return "profile";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info);
        // Registration lets onEventMainThread receive GetWeixinCodeEvent posts.
        EventBus.getDefault().register(this);
        // The cached profile is dereferenced on the next lines, so this screen expects a signed-in
        // user in Preferences.
        user = Preferences.getUser();
        isGoToUserInfo = getIntent().getBooleanExtra("isGoToUserInfo", false);
        Debug.log("onCreate", user.getPhone());
        userinfo_title = (TitleBar) findViewById(R.id.userinfo_title);
        userinfo_title.setTitle("个人资料");
        userinfo_title.leftReturnButton(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mFinish();
            }
        });
        // The logout entry is built in code and placed on the right of the title bar; its click
        // goes to this activity's onClick(View), which is wired to nothing else.
        TextView logout = new TextView(this);
        logout.setFocusable(true);
        logout.setBackgroundColor(getResources().getColor(R.color.transparent));
        logout.setTextColor(getResources().getColor(R.color.darkcyancolor));
        logout.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        logout.setText("退出");
        userinfo_title.addRightView(logout);
        logout.setOnClickListener(this);
        // Fills the fields and the comparison baseline before any commit tap can read them.
        initText(user);
        password_arrow.setVisibility(View.VISIBLE);
        ld_user_password.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The password page opens only when the user has a phone, and receives the card
                // number as "cardno".
                if (!TextUtils.isEmpty(user.getPhone())) {
                    Intent intent = new Intent(UserInfoActivity.this, UserPasswordActivity.class);
                    intent.putExtra("cardno", user.getCardno());
                    startActivityForResult(intent, ACTIVITY_RESULT_PASSWORD);
                }
            }
        });
        txt_user_commit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                txt_idcard = txt_user_idcard.getText().toString().trim();
                txt_name = txt_user_name.getText().toString().trim();
                txt_phoneNumber = txt_user_phone.getText().toString().trim();
                ArrayList<NameValue> pairs = new ArrayList<NameValue>();
                // Nothing happens unless the name or phone differs from the baseline or no ID card
                // is on record; with an unchanged name and phone and an ID on file, the tap is
                // ignored.
                if (!TextUtils.equals(txt_name, user_name) || !TextUtils.equals(txt_phoneNumber, user_mobile) || TextUtils.isEmpty(user_idcard)) {
                    // Required fields are checked in order (name, then phone, then ID card), and
                    // only the first missing one is reported.
                    if (TextUtils.isEmpty(txt_name)) {
                        MyToast.makeText(InnmallApp.getInstance(), "输入姓名~", MyToast.LENGTH_SHORT).show();
                    } else if (TextUtils.isEmpty(txt_phoneNumber)) {
                        MyToast.makeText(InnmallApp.getInstance(), "输入手机号码~", MyToast.LENGTH_SHORT).show();
                    } else {
                        // 非企业用户必须填写身份证号
                        if (user.getIs_enterprise() != 1 && TextUtils.isEmpty(txt_idcard)) {
                            MyToast.makeText(InnmallApp.getInstance(), "输入身份证号码~", MyToast.LENGTH_SHORT).show();
                            return;
                        }

                        // Each changed field is validated on its own, and any invalid value
                        // returns at once, so no partial update is ever sent.
                        if (!TextUtils.equals(txt_name, user_name)) {
                            if (RegexVerify.checkChinese(txt_name)) {
                                NameValue value = new NameValue("nick", txt_name);
                                pairs.add(value);
                            } else {
                                MyToast.makeText(InnmallApp.getInstance(), "姓名不能使用字母或数字~", MyToast.LENGTH_SHORT).show();
                                return;
                            }
                        }
                        if (!TextUtils.equals(txt_phoneNumber, user_mobile)) {
                            if (RegexVerify.checkMobile(txt_phoneNumber)) {
                                NameValue value = new NameValue("phone", txt_phoneNumber);
                                pairs.add(value);
                            } else {
                                MyToast.makeText(InnmallApp.getInstance(), "请输入有效手机号码~", MyToast.LENGTH_SHORT).show();
                                return;
                            }
                        }
                        // 身份证号只在尚未设置时提交
                        if (user.getIs_enterprise() != 1 && TextUtils.isEmpty(user_idcard)) {
                            // Example: a user without an ID on record who changed only the name
                            // sends two pairs, "nick" and "idcard".
                            if (!RegexVerify.checkIDCard(txt_idcard)) {
                                MyToast.makeText(InnmallApp.getInstance(), "身份证格式错误", MyToast.LENGTH_SHORT).show();
                                return;
                            } else {
                                NameValue value = new NameValue("idcard", txt_idcard);
                                pairs.add(value);
                            }
                        }

                        // The list can still be empty, for example an enterprise user with no ID
                        // card and an unchanged name and phone; then no request is made.
                        if (pairs.size() > 0) {
                            UserInFoTask inFoTask = new UserInFoTask(UserInfoActivity.this, pairs);
                            inFoTask.addOnTaskFinishedListener(UserInfoActivity.this);
                            TaskManager.getInstance().executeTask(inFoTask);
                        }
                    }
                }
            }
        });
    }

    /**
     * 退出
     */
    @SuppressWarnings("unchecked")
    private void logout() {
        // The task is started with a progress message, and its result is handled by the listener
        // below.
        UserLogoutTask logoutTask = new UserLogoutTask(this, "正在退出");
        TaskManager.getInstance().executeTask(logoutTask);
        logoutTask.addOnTaskFinishedListener(new InnmallTask.OnTaskFinishedListener() {
            @Override
            public void onTaskFinish(Object data, InnmallTask task, Exception e) {
                BaseModel baseModel = (BaseModel) data;
                if (baseModel != null) {
                    // Success requires both stat 1 and the exact message "success"; anything else
                    // shows the server's message.
                    if (baseModel.getStat() == 1 && "success".equals(baseModel.getMsg())) {
                        MyToast.makeText(InnmallApp.getInstance(), "退出成功!", MyToast.LENGTH_SHORT).show();
                        // Clears the stored login, re-authorizes the device, drops cookies, web
                        // session data and cached hotel detail rows, then closes every activity
                        // and relaunches the main screen.
                        Preferences.logout(InnmallApp.getInstance());
                        TaskManager.getInstance().executeTask(new AuthDeviceTask(UserInfoActivity.this));
                        PersistentCookieStore.clearAllCookies(getSelfContext());
                        WebSession.clearAll(getSelfContext());
                        HotelDetailDBUtil.clearAllHotelDetailInfos();
                        HotelDetailDBUtil.clearAllHotelDetailRooms();
                        finishAllActivity();
                        MainActivity.launch(getActivity());
                    } else {
                        MyToast.makeText(InnmallApp.getInstance(), baseModel.getMsg(), MyToast.LENGTH_SHORT).show();
                    }
                } else {
                    MyToast.makeText(InnmallApp.getInstance(), "服务器出了点小错,请重试~", MyToast.LENGTH_SHORT).show();
                }
            }
        });
        // The analytics event is logged as soon as logout starts, whatever the outcome.
        MA.onEvent("profile_Cancellation", MA.createMap("", ""));
    }

    private class UserLogoutTask extends InnmallTask {

        public UserLogoutTask(Context context, String msg) {
            super(context, msg);
        }

        @Override
        protected Object onTaskLoading() throws Exception {
            // Exceptions are logged and swallowed, so a failed call yields null, which the
            // listener reports as a server error.
            BaseModel baseModel = null;
            try {
                baseModel = InmallProtocol.userLogout();
            } catch (Exception e) {
                Debug.log("e:", e + "");
            }
            return baseModel;
        }
    }

    @Override
    public void onClick(View v) {
        logoutDai();
    }

    /**
     * 个人信息修改
     */
    private class UserInFoTask extends InnmallTask {
        /**
         * Holds the pairs in the same order as the list built by the commit handler.
         */
        NameValue[] array;

        public UserInFoTask(Context context, ArrayList<NameValue> pairs) {
            super(context, "正在修改中");
            array = new NameValue[pairs.size()];
            int i = 0;
            for (NameValue pair : pairs) {
                array[i++] = pair;
            }
        }

        @Override
        protected Object onTaskLoading() throws Exception {
            BaseModel baseModel = null;
            try {
                // A thrown exception is printed and turns into a null result, which onTaskFinish
                // treats as a server error.
                baseModel = InmallProtocol.upDateUserInfo(array);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return baseModel;
        }
    }

    @Override
    public void onTaskFinish(Object data, InnmallTask task, Exception e) {
        // Handles the UserInFoTask result; stat 1 means the update was accepted, and any other
        // stat shows the server's message and logs a failure event.
        BaseModel baseModel = (BaseModel) data;
        if (baseModel != null) {
            if (baseModel.getStat() == 1) {
                MyToast.makeText(InnmallApp.getInstance(), "恭喜,修改成功!", MyToast.LENGTH_SHORT).show();
                MA.onEvent("profile_Modifysuccess", MA.createMap("", ""));
                // The cached user takes the name and phone from the last commit tap, and the ID card
                // only when none was on record (the field then holds it masked). It is persisted
                // before closing. Later reads of Preferences.getUser then see them.
                user.setName(txt_name);
                // The ID card is written only when the baseline had none, which matches the rule
                // that the ID is submitted only when none is on record.
                if (TextUtils.isEmpty(user_idcard)) {
                    user.setIdcard(txt_idcard);
                }
                user.setPhone(txt_phoneNumber);
                Preferences.saveUser(user);
                mFinish();
            } else {
                MyToast.makeText(InnmallApp.getInstance(), baseModel.getMsg(), MyToast.LENGTH_SHORT).show();
                MA.onEvent("profile_Modifyfailure", MA.createMap("", ""));
            }
        } else {
            MyToast.makeText(InnmallApp.getInstance(), "服务器出了点小错,请重试~", MyToast.LENGTH_SHORT).show();
            MA.onEvent("profile_Modifyfailure", MA.createMap("", ""));
        }
    }

    /**
     * 文本内容
     */
    private void initText(User user) {
        // A cached user is shown directly unless isGoToUserInfo asks for fresh data; without a
        // cached user, or when asked, a fetch runs unless a WeChat login is in effect.
        if (user != null && !isGoToUserInfo) {
            initTextData(user);
        } else {
            if (!isWeiXinLogin) {
                UserInfo_UserInfoTask();
            }
        }
    }

    /**
     * 用户信息请求任务
     */
    private void UserInfo_UserInfoTask() {
        // A null result leaves the fields as they were; otherwise the fetched user replaces the
        // shared static user and is shown.
        UserInfoTask userInfoTask = new UserInfoTask(UserInfoActivity.this);
        userInfoTask.addOnTaskFinishedListener(new InnmallTask.OnTaskFinishedListener<User>() {

            @Override
            public void onTaskFinish(User data, InnmallTask task, Exception e) {
                if (data == null) {
                    return;
                }
                user = data;
                initTextData(user);
            }
        });
        TaskManager.getInstance().executeTask(userInfoTask);
    }

    /**
     * 将用户信息显示到界面
     */
    private void initTextData(User user) {
        // A null or empty name or ID becomes "", so TextUtils.equals against the trimmed input
        // matches an empty field; the phone is kept exactly as returned.
        user_name = TextUtils.isEmpty(user.getName()) ? "" : user.getName();
        user_idcard = TextUtils.isEmpty(user.getIdcard()) ? "" : user.getIdcard();
        user_mobile = user.getPhone();
        txt_user_name.setText(user_name);

        // Enterprise accounts (is_enterprise 1) get a locked name, no password row, no commit
        // button and, below, no ID card row.
        if (user.getIs_enterprise() == 1) {
            txt_user_name.setEnabled(false);
            ld_user_password.setVisibility(View.GONE);
            txt_user_commit.setVisibility(View.GONE);
        } else {
            txt_user_name.setEnabled(true);
            ld_user_password.setVisibility(View.VISIBLE);
            txt_user_commit.setVisibility(View.VISIBLE);
        }
        txt_user_phone.setText(user_mobile);
        if (user.getIs_enterprise() == 1) {
            ld_user_idcard.setVisibility(View.GONE);
        } else {
            ld_user_idcard.setVisibility(View.VISIBLE);
            // The ID card is shown in masked form produced by Util.encryptIdCard, never as the raw
            // value.
            txt_user_idcard.setText(Util.encryptIdCard(user_idcard));
        }

        // With no ID on record the field stays editable; otherwise it cannot take focus, and a tap
        // only shows a toast asking the user to contact support.
        if (TextUtils.isEmpty(user.getIdcard())) {
            txt_user_idcard.setEnabled(true);
        } else {
            txt_user_idcard.setFocusable(false);
            txt_user_idcard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MyToast.makeText(getSelfContext(), "如需修改，请联系客服~", MyToast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Runs on the main thread for each WeChat code event; events with an empty code are ignored.
     * The auth task runs without a visible dialog, and only stat 1 with a non-empty token marks
     * the WeChat login and reloads the profile.
     */
    public void onEventMainThread(final WXEntryActivity.GetWeixinCodeEvent event) {
        if (event != null && !TextUtils.isEmpty(event.code)) {
            AuthWeixinTask task = new AuthWeixinTask(this, event.code);
            task.setShowDialog(false);
            task.setDialogCancelable(false);
            task.addOnTaskFinishedListener(new InnmallTask.OnTaskFinishedListener<UserAuthResult>() {
                @Override
                public void onTaskFinish(UserAuthResult authResult, InnmallTask task, Exception e) {
                    if (authResult != null) {
                        if (authResult.getStat() == 1) {
                            if (!TextUtils.isEmpty(authResult.getToken())) {
                                isWeiXinLogin = true;
                                if (event != null) {
                                    if (isWeiXinLogin) {
                                        if (TextUtils.isEmpty(event.code)) {
                                            MyToast.makeText(UserInfoActivity.this, "授权失败~", MyToast.LENGTH_SHORT).show();
                                        } else {
                                            UserInfo_UserInfoTask();
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            });
            TaskManager.getInstance().executeTask(task);
        }
    }

    /**
     * 微信取消绑定
     */
    private void tipsUnbind() {
        CustomAlertDialog dialog = new CustomAlertDialog(this);
        dialog.setTitle("微信解绑");
        dialog.setMessage("您确认解绑微信吗？");
        dialog.setNegativeButton("取消", new CustomAlertDialog.MDialogClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        dialog.setPositiveButton("确认", new CustomAlertDialog.MDialogClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                UnBindWeiXinTask unBindWeiXinTask = new UnBindWeiXinTask(UserInfoActivity.this, "解绑中");
                unBindWeiXinTask.addOnTaskFinishedListener(new InnmallTask.OnTaskFinishedListener<UserAuthResult>() {
                    @Override
                    public void onTaskFinish(UserAuthResult data, InnmallTask task, Exception e) {
                        if (data != null) {
                            if (data.getStat() == 1) {
                                UserInfo_UserInfoTask();
                                isWeiXinLogin = false;
                            }
                        }
                    }
                });
                dialog.dismiss();
                TaskManager.getInstance().executeTask(unBindWeiXinTask);
            }
        });
        dialog.show();
    }

    // 点击手机号时跳转到修改手机号页面
    private class MyCanChangeItemClickListener implements android.view.View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.txt_user_phone:
                    MA.onEvent("profile_phone", MA.createMap("", ""));
                    Intent intent = new Intent(UserInfoActivity.this, PhoneLoginCommitActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("UpDatePhone", true);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    finish();
                    ActivityAnimate.showActivity(UserInfoActivity.this);
                    break;
            }
        }
    }

    /**
     * Results from the password page, started with ACTIVITY_RESULT_PASSWORD, arrive here and cause
     * no change to this screen.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * Confirmation dialog for logout; the confirm button closes the dialog before calling logout.
     */
    private void logoutDai() {
        CustomAlertDialog dialog = new CustomAlertDialog(this);
        dialog.setTitle("退出登录");
        dialog.setMessage("您确认退出登录吗？");
        dialog.setNegativeButton("取消", new CustomAlertDialog.MDialogClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        dialog.setPositiveButton("确认", new CustomAlertDialog.MDialogClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                logout();
            }
        });
        dialog.show();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void mFinish() {
        super.mFinish();
        ActivityAnimate.finishActivity(this);
    }

    /**
     * Starts the screen with no extras, so isGoToUserInfo is false and the cached user is shown
     * when one exists.
     */
    public static final void launch(Context context) {
        Intent intent = new Intent(context, UserInfoActivity.class);
        context.startActivity(intent);
        ActivityAnimate.showActivity(context);
    }

    /**
     * Tags the watched view true while its text equals the given original text, also counting a
     * masked copy of that text as equal, and false otherwise.
     */
    private class MyTextWatcher implements TextWatcher {

        private View   view;
        private String text;

        private MyTextWatcher(View view, String text) {
            this.view = view;
            this.text = text;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (s != null) {
                String afterText = s.toString().trim();
                if (!TextUtils.isEmpty(afterText)) {
                    // Example: original "13812345678" and input "138****5678" have the same length
                    // of 11; splitting on "*" gives a last part of "5678", which matches the
                    // original's last four characters, so the input counts as unchanged and the
                    // view is tagged true.
                    if (afterText.contains("*") && afterText.length() == text.length()) {
                        String[] splits = afterText.split("\\*");
                        if (afterText.contains(splits[0]) && splits[splits.length - 1].equals(text.substring(text.length() - 4, text.length()))) {
                            afterText = text;
                        }
                    }
                }
                if (TextUtils.equals(afterText, text)) {
                    view.setTag(true);
                } else {
                    view.setTag(false);
                }
            }
        }
    }
}
