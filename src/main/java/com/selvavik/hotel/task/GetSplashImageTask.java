/*
 * Requests the splash image model through InmallProtocol.getSplashImg and returns it unchanged as
 * the task result.
 */
package com.selvavik.hotel.task;

import android.content.Context;

import com.selvavik.hotel.model.GetSplashImageModel;
import com.selvavik.hotel.protocol.InmallProtocol;

public class GetSplashImageTask extends InnmallTask<GetSplashImageModel> {
    public GetSplashImageTask(Context context) {
        // Uses the two-argument base constructor with false, unlike the single-argument form used
        // by the sibling tasks.
        super(context, false);
    }

    @Override
    protected GetSplashImageModel onTaskLoading() throws Exception {
        GetSplashImageModel resultModel = InmallProtocol.getSplashImg();
        return resultModel;
    }
}
