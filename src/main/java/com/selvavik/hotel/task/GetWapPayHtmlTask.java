/*
 * Requests the WAP payment page for an order through InmallProtocol.getWapPayHtml and returns the
 * WapPayHtmlResult, passing a fixed message string to the base constructor.
 */
package com.selvavik.hotel.task;

import android.content.Context;

import com.selvavik.hotel.model.WapPayHtmlResult;
import com.selvavik.hotel.protocol.InmallProtocol;

public class GetWapPayHtmlTask extends InnmallTask<WapPayHtmlResult> {
    private String txnAmt;
    private String orderId;
    private String innmallInnerId;
    private String accNo;


    /**
     * The constructor takes the inner id before the order id, and getWapPayHtml receives them in
     * that same order, so callers must not swap them.
     */
    public GetWapPayHtmlTask(Context context,String txnAmt,String innmallInnerId,String orderId,String accNo) {
        super(context, "请稍候");
        this.txnAmt=txnAmt;
        this.orderId=orderId;
        this.innmallInnerId=innmallInnerId;
        this.accNo=accNo;
    }

    @Override
    protected WapPayHtmlResult onTaskLoading() throws Exception {
        WapPayHtmlResult  result = InmallProtocol.getWapPayHtml(txnAmt,innmallInnerId,orderId,accNo);
        return result;
    }
}
