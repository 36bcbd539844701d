/*
 * Fetches the auth picture response as a string from InmallProtocol.getAuthPic and parses it into
 * an AuthPicUrl with fastjson.
 */
package com.selvavik.hotel.task;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.selvavik.hotel.protocol.InmallProtocol;
import com.selvavik.hotel.protocol.model.AuthPicUrl;

public class GetAuthPicTask extends InnmallTask<AuthPicUrl> {
    public GetAuthPicTask(Context context) {
        super(context);
    }

    @Override
    protected AuthPicUrl onTaskLoading() throws Exception {
        String responseStr = InmallProtocol.getAuthPic();
        // A null or empty response gives a null result instead of a parse attempt; malformed JSON
        // throws out of onTaskLoading.
        if(TextUtils.isEmpty(responseStr)){
            return null;
        }else{
            AuthPicUrl url = JSON.parseObject(responseStr, AuthPicUrl.class);
            return url;
        }
    }
}
