/*
 * Tracks open CustomProgressDialogs in a static list whose last element counts as the newest, and
 * updateDialogMessage targets that element. showDialog creates, appends and shows a dialog,
 * addDialog moves an existing one to the end, and removeDialog drops one. Changes to the list lock
 * on the list itself.
 */
package com.selvavik.hotel.widget;

import android.content.Context;

import com.selvavik.hotel.task.InnmallTask;
import com.selvavik.hotel.view.InnmallApp;

import java.util.LinkedList;

/**
 * 管理当前显示的progressdialog。
 */
public class ProgressdialogFactory {
	
	private static LinkedList<CustomProgressDialog> dialogs = new LinkedList<CustomProgressDialog>();
	
	/**
	 * @param context
	 * @param message
	 * @param task 与dialog关联的@InnmallTask对象
	 * @return
	 */
	public static CustomProgressDialog showDialog(Context context,String message,InnmallTask task) {
		synchronized (dialogs) {
			CustomProgressDialog dialog = new CustomProgressDialog(context, message, task);
			dialogs.add(dialog);
			dialog.show();
			return dialog;
		}
			
	}
	
	/**
	 * 将dialog移到链表末尾，作为最新的dialog。
	 */
	public static void addDialog(CustomProgressDialog dialog){
		synchronized (dialogs) {
			// Removing before adding keeps each dialog in the list at most once; a dialog that was
			// not listed is simply appended.
			dialogs.remove(dialog);
			dialogs.add(dialog);
		}
	}

	/**
	 * 在主线程中更新最新加入的dialog的提示消息。
	 * @param msg
	 */
	public static void updateDialogMessage(final String msg){
	
		// The last dialog is looked up when the posted Runnable runs, not when this method is
		// called, so it targets whichever dialog is newest at that moment; an empty list does
		// nothing.
		InnmallApp.getInstance().post(new Runnable() {
            @Override
            public void run() {
                CustomProgressDialog dialog = ProgressdialogFactory.dialogs.isEmpty() ? null
                        : ProgressdialogFactory.dialogs.getLast();
                if(dialog != null) {
                    dialog.setMessage(msg);
                }
            }
        });
	}
	
	public static void removeDialog(CustomProgressDialog dialog){
		synchronized (dialogs) {
			dialogs.remove(dialog);
		}
	}
}
