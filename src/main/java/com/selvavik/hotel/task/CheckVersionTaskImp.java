/*
 * Runs a version check as soon as it is constructed and reacts to the reply: it shows a toast on
 * failure or when already up to date, but only for a user-started check, and otherwise shows an
 * upgrade dialog. Choosing to upgrade starts DownloadApkService with the version bean; in forced
 * mode the dialog cannot be dismissed and the app exits once the service is started.
 */
package com.selvavik.hotel.task;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Toast;

import com.selvavik.hotel.data.Constants;
import com.selvavik.hotel.protocol.model.CheckVersionBean;
import com.selvavik.hotel.utility.Util;
import com.selvavik.hotel.view.InnmallApp;
import com.selvavik.hotel.widget.CustomAlertDialog;
import com.selvavik.hotel.widget.MyToast;

public class CheckVersionTaskImp {
	
	/**
	 * 是否显示获取中的对话框。
	 * */
	boolean isShowDialouge; 
	/**
	 * 是否是用户主动checkversion的
	 * */
	boolean isUpdateByUser; 
	
	/**
	 * When true, the upgrade dialog is shown even if the server version is not newer.
	 */
	boolean debug = false;
	Context context;
	CustomAlertDialog alertDialog;
	
	public CheckVersionTaskImp(Context context,boolean isShowDialouge,boolean isUpdateByUser) {
		this.context = context;
		this.isShowDialouge = isShowDialouge;
		this.isUpdateByUser = isUpdateByUser;
		checkVersion();
	}
	
	private void checkVersion(){
		CheckVersionTask task = new CheckVersionTask(context, "获取更新中");
		
		task.setShowDialog(isShowDialouge);
		TaskManager.getInstance().executeTask(task);
		task.addOnTaskFinishedListener(new InnmallTask.OnTaskFinishedListener() {
			
			@Override
			public void onTaskFinish(Object result, InnmallTask task, Exception e) {
				// The result is cast directly, so the task must yield a CheckVersionBean or null.
				CheckVersionBean versionBean = (CheckVersionBean)result;
				//debug
				if (Constants.DEBUG && versionBean != null) {
					// In debug builds the server version and url are overwritten with fixed values
					// before the comparison below.
					versionBean.server_version = "6.0.0";
					versionBean.url = "http://update.example/release/app_update.apk";
				}
				
				if (versionBean == null || versionBean.getStat() != 1) {
					if (isUpdateByUser) {
						// With no exception the toast shows an empty message, for example for a
						// reply whose stat is 0.
						String message = "";
						if (e != null) {
							message = e.getMessage();
						}
						MyToast.makeText(context, message, Toast.LENGTH_SHORT).show();
					}
				} else {
					// An upgrade is offered when compareVersion returns a positive value for
					// (server, client); force must parse as an integer, where 1 means a forced
					// update.
					if (Util.compareVersion(versionBean.server_version, versionBean.client_version) > 0 || debug) {
						int upDateMode = Integer.parseInt(versionBean.force);
						initDialouge(versionBean, upDateMode, context);
					} else if(isUpdateByUser){
						MyToast.makeText(context, "已是最新版本", Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
	}
	
	private void initDialouge(final CheckVersionBean bean,final int upDateMode ,Context context){
	    alertDialog = new CustomAlertDialog(context);
		// Each extra text gets a leading newline only when present, so a null description adds
		// nothing.
		String tips = bean.force_desc == null?"":"\n"+bean.force_desc;
		String desc = bean.desc == null?"":"\n"+bean.desc;
		if ( 1 == upDateMode) {
			initCommitBtn(alertDialog, upDateMode, bean,context);
			// With force 1 the dialog is not cancelable and has no negative button; any other
			// value adds a button that only dismisses it.
			alertDialog.setCancelable(false);
			alertDialog.setMessage("当前版本较低,不升级将不能正常使用\n"+"最新版本:"+bean.server_version+tips);
		}else {
			initCommitBtn(alertDialog, upDateMode, bean,context);
		    alertDialog.setNegativeButton("稍后再说", new CustomAlertDialog.MDialogClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					alertDialog.dismiss();
				}
			});
		    alertDialog.setMessage("发现新版本 "+bean.server_version+desc);
		}
		alertDialog.show();
	}
	
	private void initCommitBtn(final CustomAlertDialog alertDialog,final int upDateMode,final CheckVersionBean bean,Context context){
		alertDialog.setTitle("软件升级");
		alertDialog.setPositiveButton("马上更新", new CustomAlertDialog.MDialogClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				/**
				 * start service download the apk file
				 * */
				Intent intent = new Intent(InnmallApp.getInstance(), DownloadApkService.class);
				intent.putExtra("bean", bean);
				InnmallApp.getInstance().startService(intent);
				alertDialog.cancel();
				if (1 == upDateMode) {
					InnmallApp.getInstance().exit();
				}
			}
		});
	}

}
