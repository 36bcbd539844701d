/*
 * Loads the user's bank card history through InmallProtocol.getBankCardHistory and hands the
 * BankCardResult back unchanged as the task result.
 */
package com.selvavik.hotel.task;

import android.content.Context;

import com.selvavik.hotel.model.BankCardResult;
import com.selvavik.hotel.protocol.InmallProtocol;

public class GetBankCardHistoryTask extends InnmallTask<BankCardResult> {
    public GetBankCardHistoryTask(Context context) {
        super(context);
    }

    @Override
    protected BankCardResult onTaskLoading() throws Exception {
        BankCardResult result = InmallProtocol.getBankCardHistory();
        return result;
    }
}
