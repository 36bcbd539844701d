/*
 * Posts a short toast on the application instance suggesting the user uninstall and reinstall; the
 * database helper passed in is stored but never read.
 */
package com.selvavik.hotel.webhacker.database;

import com.selvavik.hotel.view.InnmallApp;
import com.selvavik.hotel.widget.MyToast;

class ErrorToastRunnable implements Runnable {
    final OrderDBHelper.DatabaseHelper helper;

    ErrorToastRunnable(OrderDBHelper.DatabaseHelper helper) {
        this.helper = helper;
    }

    @Override
    public void run() {
        MyToast.makeText(InnmallApp.getInstance(), "程序出现异常，建议您卸载重新安装~", MyToast.LENGTH_SHORT);
    }
}
