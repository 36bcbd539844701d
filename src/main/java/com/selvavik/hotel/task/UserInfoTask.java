/*
 * Fetches the user profile from the server. When stat is 1, it saves the user to Preferences and
 * updates the uid in Constants, then returns the reply, which may be null.
 */
package com.selvavik.hotel.task;

import android.content.Context;

import com.selvavik.hotel.data.Constants;
import com.selvavik.hotel.model.User;
import com.selvavik.hotel.protocol.InmallProtocol;
import com.selvavik.hotel.utility.Preferences;

/**
 *获取用户信息
 *
 */
public class UserInfoTask extends InnmallTask<User> {

    public UserInfoTask(Context context) {
        super(context);
    }

    @Override
    protected User onTaskLoading() throws Exception {
        User user = InmallProtocol.userInfo();
        if (user != null && user.getStat() == 1) {
            Preferences.saveUser(user);
            Constants.setUid(user.getUid());
        }
        return user;
    }

}
