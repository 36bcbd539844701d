/*
 * Hidden developer menu driven by text typed into an EditText. littleSecret watches the field.
 * When its whole text equals PWD, ignoring case, it clears the field and opens popupWindow, a
 * dialog for choosing a new server host. When the text equals DEBUGPWD, it sets Constants.DEBUG
 * and Function.CLOSE_ENCRYPT to true, which also enables the Debug helpers. Confirming a host
 * clears the token and queues a new AuthDeviceTask.
 */
package com.selvavik.hotel.utility;

import android.app.AlertDialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.selvavik.hotel.data.Constants;
import com.selvavik.hotel.data.Function;
import com.selvavik.hotel.task.AuthDeviceTask;
import com.selvavik.hotel.task.TaskManager;
import com.selvavik.hotel.view.InnmallApp;
import com.selvavik.hotel.widget.MyToast;

public class GreedIsGood {
    public static void littleSecret(final EditText et) {
        et.addTextChangedListener(new TextWatcher(){

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The whole field is compared after each edit, so a match needs the full value
                // with nothing else in the field. Clearing the text fires this watcher again with
                // an empty string, which matches neither value.
                if (et.getText() != null ) {
                    String pwd = et.getText().toString();
                    if (PWD.equalsIgnoreCase(pwd)) {
                        et.setText("");
                        popupWindow(et.getContext());
                    } else if (DEBUGPWD.equalsIgnoreCase(pwd)) {
                        et.setText("");
                        // These are process-wide static flags, and nothing in this class resets
                        // them.
                        Constants.DEBUG = true;
                        Function.CLOSE_ENCRYPT = true;
                        MyToast.makeText(et.getContext(), "调试开关打开\n协议加密关闭", MyToast.LENGTH_LONG).show();
                    }
                }
            }
        });
    }

    public static void popupWindow(Context context) {
        final AlertDialog ad = new AlertDialog.Builder(context).create();
        final LinearLayout parent = new LinearLayout(context);
        parent.setOrientation(LinearLayout.VERTICAL);
        // The width is 400 density-scaled pixels, so density 2.0 gives 800 px; the height of 200
        // is in raw pixels.
        parent.setLayoutParams(new ViewGroup.LayoutParams((int) (Constants.density * 400), 200));
        final AutoCompleteTextView et = new AutoCompleteTextView(context);
        et.setLayoutParams(new ViewGroup.LayoutParams((int) (Constants.density * 400), ViewGroup.LayoutParams.WRAP_CONTENT));
        // These are only suggestions for the autocomplete dropdown; any typed text is also
        // accepted.
        String[] hosts = {"http://h.lodging.example", "http://dev.lodging.example", "http://203.0.113.120:8393", "http://192.168.1.99:8080", "http://192.168.1.5:8080", "http://192.168.1.101:8080" };
        ArrayAdapter<String> searchPlaceAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_dropdown_item_1line,hosts);
        et.setAdapter(searchPlaceAdapter);
        // The field starts with the scheme and the cursor at its end, so the user types only the
        // rest of the address.
        et.setText("http://");
        et.setSelection(et.getText().length());
        LinearLayout btnParrent = new LinearLayout(context);
        btnParrent.setOrientation(LinearLayout.HORIZONTAL);
        btnParrent.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        Button confirm = new Button(context);
        confirm.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        confirm.setText("确定");
        confirm.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                // The field text becomes the new host exactly as typed.
                Constants.HOST = et.getText().toString();
                Toast.makeText(InnmallApp.getInstance(), "host changed:" + Constants.HOST, Toast.LENGTH_LONG).show();
                // The token is cleared before AuthDeviceTask is queued, so authorization starts
                // without the previous token when it runs against the new host.
                Constants.setToken("");
                TaskManager.getInstance().executeTask(new AuthDeviceTask(InnmallApp.getInstance()));
                ad.dismiss();
            }
        });
        Button cancel = new Button(context);
        cancel.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        cancel.setText("取消");
        cancel.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                ad.dismiss();
            }
        });
        btnParrent.addView(confirm);
        btnParrent.addView(cancel);
        parent.addView(et);
        parent.addView(btnParrent);
        ad.setView(parent);
        // The title shows the current host and source, so the user sees what the new value
        // replaces.
        ad.setTitle("当前HOST:" + Constants.HOST + "\n" + "当前渠道:" + Constants.SOURCE);
        ad.show();
    }

    /**
     * Both values are compared ignoring case in afterTextChanged.
     */
    private static final String PWD = "@kjjd";
    private static final String DEBUGPWD = "@greedisgood";
}
