/*
 * Turns an exception raised during a task into a user-facing message, may show it as a toast, and
 * returns it. The overloads resolve a string resource and default showToast to true, then all
 * reach the four-argument version. Branch order matters: BadNetworkException and WrongPWDException
 * extend HttpException, so they must be tested before the general HttpException case.
 */
package com.selvavik.hotel.http.exception;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import com.selvavik.hotel.task.AuthDeviceTask;
import com.selvavik.hotel.task.TaskManager;
import com.selvavik.hotel.utility.Preferences;
import com.selvavik.hotel.view.PhoneLoginCommitActivity;
import com.selvavik.hotel.view.R;
import com.selvavik.hotel.widget.CustomAlertDialog;
import com.selvavik.hotel.widget.MyToast;

public class ExceptionHandler {

	public static String MyToastException(Context context, Exception e,
			int resMsg) {
		return MyToastException(context, e, context.getString(resMsg));
	}

	public static String MyToastException(Context context, Exception e, String msg) {
		return MyToastException(context, e, msg, true);
	}
	
	public static String MyToastException(Context context, Exception e,
			int resMsg, boolean showToast) {
		return MyToastException(context, e, context.getString(resMsg), showToast);
	}
	
	/**
	 * 处理Task执行过程中的异常
	 * @param context
	 * @param e
	 * @param showToast 是否弹出Toast
	 * @return 异常的提示语句
	 */
	public static String MyToastException(final Context context, Exception e,
			String msg, boolean showToast) {
		String errMsg;
		if (e instanceof BadNetworkException) {
			// Network failures reuse the exception's own message, which comes from the bad_network
			// resource when the no-argument constructor built it.
			errMsg = e.getMessage();
			if(showToast)
				MyToast.makeText(context, e.getMessage(), Toast.LENGTH_LONG)
					.show();

		} else if (e instanceof WrongPWDException) {
			// The logout happens for every context, before any recovery step.
			Preferences.logout(context);
			String tip = "登录失效~";
			errMsg = tip;
			// Device re-authentication and the dialog run only for an Activity context; any other
			// context just gets the toast, if showToast is set.
			if(context instanceof Activity){
				WrongPWDException wpe = (WrongPWDException) e;
				// Status 14 re-registers the device with a progress dialog. Any other status, 13
				// by default, runs AuthDeviceTask quietly and then asks the user to log in again;
				// confirming opens PhoneLoginCommitActivity.
				if(wpe.status == 14){
					AuthDeviceTask aTask = new AuthDeviceTask(context, "设备未注册，正在重新为您注册设备,请稍后");
					aTask.setShowDialog(true);
					TaskManager.getInstance().executeTask(aTask);
				}else{
					AuthDeviceTask aTask = new AuthDeviceTask(context);
					TaskManager.getInstance().executeTask(aTask);
					CustomAlertDialog dialog = new CustomAlertDialog(context);
					dialog.setCancelable(true);
					dialog.setMessage("登录信息失效，请重新登录~");
					dialog.setPositiveButton("确定",
							new CustomAlertDialog.MDialogClickListener() {

								@Override
								public void onClick(
										DialogInterface dialog,
										int which) {
									PhoneLoginCommitActivity.launch(context);
									dialog.dismiss();
								}
							});
					dialog.setNegativeButton("取消",
							new CustomAlertDialog.MDialogClickListener() {

								@Override
								public void onClick(
										DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							});
					
					dialog.show();
				}
			}else{
				if (showToast)
					MyToast.makeText(context, errMsg,
							Toast.LENGTH_LONG).show();
			}
			
		} else if (e instanceof HttpException) {
			String tip = context.getString(R.string.unknow_exception);
			errMsg = tip;
			if(showToast)
				MyToast.makeText(context, errMsg, Toast.LENGTH_LONG).show();

		} else {
			String tip;
			// An exception whose text contains "no such column" gets a message telling the user
			// the database is outdated and to reinstall; a null e gets the general message.
			if (e != null && e.toString().contains("no such column"))
				tip = "数据库过时，请卸载客户端重新安装~";
			else
				tip = context.getString(R.string.unknow_exception);
			errMsg = tip;
			if(showToast)
				MyToast.makeText(context, errMsg, Toast.LENGTH_LONG).show();

		}
		// The message is returned even when showToast is false, so callers can show it themselves;
		// the WrongPWDException branch with an Activity context never toasts.
		return errMsg;
	}

}
