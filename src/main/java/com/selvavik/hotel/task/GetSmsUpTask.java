/*
 * Calls InmallProtocol.upSms for the mobile number given at construction and returns its
 * UpSmsResult as the task result.
 */
package com.selvavik.hotel.task;

import android.content.Context;

import com.selvavik.hotel.model.UpSmsResult;
import com.selvavik.hotel.protocol.InmallProtocol;

public class GetSmsUpTask extends InnmallTask<UpSmsResult> {

    /**
     * Passed to upSms exactly as given, with no format check here.
     */
    String mobile;

    public GetSmsUpTask(Context context,String mobile) {
        super(context);
        this.mobile=mobile;
    }

    @Override
    protected UpSmsResult onTaskLoading() throws Exception {
        UpSmsResult result = InmallProtocol.upSms(mobile);
        return result;
    }
}
