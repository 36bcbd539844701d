/*
 * Calls InmallProtocol.openApp with the application context and no progress dialog, and opens a
 * web page when the reply asks for one.
 */
package com.selvavik.hotel.task;

import android.text.TextUtils;

import com.selvavik.hotel.model.AppStartInfo;
import com.selvavik.hotel.protocol.InmallProtocol;
import com.selvavik.hotel.view.InnmallApp;
import com.selvavik.hotel.view.WebViewActivity;

public class OpenAppTask extends InnmallTask<AppStartInfo> {

	public OpenAppTask() {
		super(InnmallApp.getInstance(),false);
	}

	@Override
	protected AppStartInfo onTaskLoading() throws Exception {
		return InmallProtocol.openApp();
	}
	@Override
	protected void onTaskCompleted(AppStartInfo result) {
		// Launches only for stat 1, syscode -1, itemtype "wap" and a non-empty itemvalue.
		if(result != null && result.getStat() == 1){
			if(result.syscode == -1 && TextUtils.equals(result.itemtype, "wap") && !TextUtils.isEmpty(result.itemvalue)){
				WebViewActivity.launch(context, result.itemvalue);
			}
		}
	}
	

}
