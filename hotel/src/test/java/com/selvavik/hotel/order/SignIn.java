package com.selvavik.hotel.order;

import android.content.Context;

import com.selvavik.hotel.App;
import com.selvavik.hotel.data.Constants;
import com.selvavik.hotel.task.AuthPhoneTask;
import com.selvavik.hotel.task.TaskManager;

import java.util.concurrent.Callable;

/** Signs a user in as the login screen does: the program's own sign-in task. */
final class SignIn {
	private SignIn() {
	}

	static void as(Context context, String phone, String password) throws Exception {
		TaskManager.getInstance().executeTask(new AuthPhoneTask(context, phone, password, 0));
		App.waitFor("signed in", new Callable<Boolean>() {
			public Boolean call() {
				return Constants.haveAccount();
			}
		});
	}
}
