/*
 * Authenticates a username and password through one of two InmallProtocol.authPhone overloads,
 * picked by which constructor set type, and saves a successful reply's token in Constants.
 */
package com.selvavik.hotel.task;

import android.content.Context;
import android.text.TextUtils;

import com.selvavik.hotel.data.Constants;
import com.selvavik.hotel.model.UserAuthResult;
import com.selvavik.hotel.protocol.InmallProtocol;

public class AuthPhoneTask extends InnmallTask<UserAuthResult>{
	
	String username;
	String password;
	int isEnterprise;
	String authcode = "";
	String alipayUserId = "";
	String type;
	String gstname;
	String code;
	public AuthPhoneTask(Context context,String username,String password,int isEnterprise) {
		super(context);
		this.username = username;
		this.password = password;
		this.isEnterprise = isEnterprise;
	}
	public AuthPhoneTask(Context context,String username,String password,int isEnterprise,String authcode, String alipayUserId) {
		super(context);
		this.username = username;
		this.password = password;
		this.isEnterprise = isEnterprise;
		this.authcode = authcode;
		this.alipayUserId = alipayUserId;
	}
	public AuthPhoneTask(Context context,String username,String password,String type,String gstname,String code) {
		super(context);
		this.username = username;
		this.password = password;
		this.type = type;
		this.gstname = gstname;
		this.code = code;
	}

	@Override
	protected UserAuthResult onTaskLoading() throws Exception {
		UserAuthResult result;
		// TextUtils.equals accepts a null type, so tasks from the first two constructors always
		// take the else branch; a third-constructor task with type "9" sends code and gstname.
		if(TextUtils.equals("9", type)){
			result = InmallProtocol.authPhone(username, password,type,code,gstname);
		}else {
			// Here the first constructor sends empty authcode and alipayUserId, and a
			// third-constructor task whose type is not "9" also sends isEnterprise 0.
			result = InmallProtocol.authPhone(username, password, isEnterprise,authcode,alipayUserId);
		}
		if (result != null && result.getStat() == 1 && !TextUtils.isEmpty(result.getToken())) {
			Constants.setToken(result.getToken());
		}
		return result;
	}

}
