/*
 * Background task whose loading step fetches a lucky-money result through the protocol layer's
 * getLuckyMoney call and returns it as the task's loaded value.
 */
package com.selvavik.hotel.ActivitiesDialog;

import android.content.Context;

import cn.jiajixin.nuwa.Hack;

import com.selvavik.hotel.protocol.InmallProtocol;
import com.selvavik.hotel.task.InnmallTask;

public class GetLuckyMoneyTask extends InnmallTask<GetLuckyMoneyResult> {


    public GetLuckyMoneyTask(Context context) {
        super(context);
        Class<Hack> c = Hack.class;
    }

    @Override
    protected GetLuckyMoneyResult onTaskLoading() throws Exception {
        return InmallProtocol.getLuckyMoney();
    }
}
