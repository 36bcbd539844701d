/*
 * Makes the current Constants.uid this device's Mi Push alias. It removes every other registered
 * alias, sets the uid alias, then logs the alias list that results.
 */
package com.selvavik.hotel.task;

import android.text.TextUtils;

import com.selvavik.hotel.data.Constants;
import com.selvavik.hotel.utility.Debug;
import com.selvavik.hotel.utility.Util;
import com.selvavik.hotel.view.InnmallApp;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.List;

public class registerMipushAlias extends InnmallTask<Void> {

	/**
	 * When run through TaskManager, this task goes to the serial queue, so two alias updates never
	 * overlap.
	 */
	@Override
	public int taskMode() {
		return MODE_SERIAL;
	}

	public registerMipushAlias() {
		super(InnmallApp.getInstance());
	}

	@Override
	protected Void onTaskLoading() throws Exception {
		List<String> allAlias = MiPushClient.getAllAlias(InnmallApp
				.getInstance());
		if (Util.getListSize(allAlias) > 0) {
			for (String alias : allAlias) {
				// The alias equal to the uid is kept rather than removed and set again.
				if (!TextUtils.equals(alias, Constants.uid)) {
					MiPushClient.unsetAlias(InnmallApp.getInstance(), alias,
							null);
				}
			}
		}

		MiPushClient.setAlias(InnmallApp.getInstance(), Constants.uid, null);

		Debug.log("push", "register alias:" + Constants.uid);

		// The alias list is read a second time only for logging.
		allAlias = MiPushClient.getAllAlias(InnmallApp.getInstance());
		if (Util.getListSize(allAlias) > 0) {
			for (String alias : allAlias) {
				Debug.log("push", "\ncurrent alias:" + alias);
			}
		}
		return null;
	}
}
