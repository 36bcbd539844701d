/*
 * Shows a long toast for a failed request. A result map whose "ErrorAction" entry equals "RoomOut"
 * gets a fixed room-full message; every other case, including a null map, shows resultMsg as
 * given.
 */
package com.selvavik.hotel.webhacker;

import android.content.Context;
import android.text.TextUtils;

import com.selvavik.hotel.widget.MyToast;

import java.util.Map;

public class ErrorToastHandler {

	public static void toastError(Context context, String resultMsg, Map<String, Object> resultMap) {
		// The entry is cast to String, so a non-String value throws ClassCastException.
		// TextUtils.equals tolerates a missing (null) entry.
		if (resultMap != null && resultMap.containsKey("ErrorAction") && TextUtils.equals((String) resultMap.get("ErrorAction"), "RoomOut")) {
			MyToast.ToastWrapper toast = MyToast.makeText(context, "房型已满，请选择其他房型~", MyToast.LENGTH_LONG);
			toast.show();
		} 
		else {
			MyToast.ToastWrapper toast = MyToast.makeText(context, resultMsg, MyToast.LENGTH_LONG);
			toast.show();
		}
	}
}
