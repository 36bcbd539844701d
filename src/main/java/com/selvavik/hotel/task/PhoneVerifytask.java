/*
 * Sends a phone number and its validation code to InmallProtocol.phoneVerify, showing the caller's
 * message in a cancelable wait dialog.
 */
package com.selvavik.hotel.task;

import android.content.Context;

import com.selvavik.hotel.protocol.InmallProtocol;
import com.selvavik.hotel.protocol.model.VarifyPhone;

public class PhoneVerifytask extends InnmallTask<VarifyPhone> {
	String phone;
	String validateCode;
	
	public PhoneVerifytask(Context context, String msg,String phone,String  validateCode) {
		super(context, msg);
		this.phone = phone;
		this.validateCode = validateCode;
	}

	@Override
	protected VarifyPhone onTaskLoading() throws Exception {
		return InmallProtocol.phoneVerify(phone, validateCode);
	}

}
