/*
 * Builds toasts that use a custom inflated layout and keeps at most one of them live. Each
 * makeText call cancels the toast made before it, which is remembered in the static lastToast, and
 * then builds the next one. Callers get a ToastWrapper and call show() on it. cancelCurToast hides
 * the most recent toast.
 */
package com.selvavik.hotel.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.selvavik.hotel.view.InnmallApp;
import com.selvavik.hotel.view.R;

/**
 * 封装的toast，统一使用自定义的样式。
 */
public class MyToast {
    public static int LENGTH_LONG = Toast.LENGTH_LONG;
    public static int LENGTH_SHORT = Toast.LENGTH_SHORT;

    public static class ToastWrapper {
        public Toast mToast;

        public ToastWrapper(Toast toast) {
            this.mToast = toast;
        }

        public void show() {
            if (mToast != null) {
                mToast.show();
            }
        }
    }

    /**
     * Resolves the string resource and delegates to the String overload.
     */
    public static ToastWrapper makeText(Context context, int resId, int duration) {
        String text = context.getString(resId);
        return makeText(context, text, duration);
    }

    static Toast lastToast;

    public static ToastWrapper makeText(Context context, String text, int duration) {
        if (lastToast != null) {
            // Errors from cancelling the old toast are swallowed so that making a new toast still
            // proceeds.
            try {
                lastToast.cancel();
            } catch (Exception e) {
            }
        }
        // The toast is created on the application instance with empty text because the inflated
        // view replaces the default one; the caller's context is used only to get the inflater.
        Toast toast = Toast.makeText(InnmallApp.getInstance(), "", duration);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View toastView = inflater.inflate(R.layout.mytoast_view,
                null);
        TextView tv = (TextView) toastView.findViewById(R.id.text);
        tv.setText(text);
        toast.setView(toastView);
        // Remembered even if show() is never called, so the next makeText or cancelCurToast can
        // still cancel it.
        lastToast = toast;
        return new ToastWrapper(toast);
    }
    
    public static void showLoadFailText(Context context , String failText){
    	// Null or empty text falls back to a fixed failure message.
    	makeText(context, TextUtils.isEmpty(failText) ? "请求失败，请重试~" : failText, LENGTH_SHORT).show();
    }

    public static void cancelCurToast() {
        if (lastToast != null) {
            try {
                lastToast.cancel();
            } catch (Exception ex) {
            }
        }
    }
}
