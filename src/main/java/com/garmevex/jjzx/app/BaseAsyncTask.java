package com.garmevex.jjzx.app;

import android.app.Dialog;
import android.os.AsyncTask;

/**
 * A task whose work is onExecute, with an optional dialog shown while it runs.
 */
public abstract class BaseAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
	protected Dialog dialog;

	public BaseAsyncTask() {
	}

	public BaseAsyncTask(Dialog dialog) {
		this.dialog = dialog;
	}

	protected abstract Result onExecute(Params... params);

	@Override
	protected void onPreExecute() {
		if (dialog != null && !dialog.isShowing()) {
			dialog.show();
		}
	}

	@Override
	protected Result doInBackground(Params... params) {
		return onExecute(params);
	}

	@Override
	protected void onPostExecute(Result result) {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}
}
