/*
 * Shows a centered loading message that can be tied to an InnmallTask. The views are built in
 * onCreate, so before the first show messageView and backbg are null, and setMessage only stores
 * the text in resource for onCreate to apply. When the dialog is shown with a task, dismissing it
 * removes it from ProgressdialogFactory and cancels that task.
 */
package com.selvavik.hotel.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.selvavik.hotel.task.InnmallTask;
import com.selvavik.hotel.utility.Debug;
import com.selvavik.hotel.view.R;

/**
 * 全场景加载等等待现场
 */
public class CustomProgressDialog extends Dialog implements View.OnClickListener {
    private static final String TAG = "CustomProgressDialog";
    private Context context;
    private String resource;
    TextView messageView;
    View backbg;
    View contentView;
    private InnmallTask task;

    public CustomProgressDialog(Context context, String resource, InnmallTask task) {
        super(context, R.style.customDialog);
        this.context = context;
        this.resource = resource;
        this.task = task;
        // The back key may cancel the dialog, but touches outside the window do not.
        setCancelable(true);
        getWindow().setGravity(Gravity.CENTER);
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.customprogressdialog);
        backbg = findViewById(R.id.backbg);
        messageView = (TextView) findViewById(R.id.progressContent);
        // Applies the text stored by the constructor, or by setMessage calls made before the
        // dialog was created.
        messageView.setText(resource);
    }

    public void setTask(InnmallTask task) {
        this.task = task;
    }

    public InnmallTask getTask() {
        return task;
    }

    public CustomProgressDialog(Context context, int resource, InnmallTask task) {
        // Resolves the string from the given context's resources before delegating to the String
        // constructor.
        this(context, context.getResources().getString(resource), task);

    }

    public CustomProgressDialog(Context context) {
        this(context, R.string.loading, null);
    }

    /**
     * Mirrors the last flag passed to setCancelable.
     */
    boolean cancelable = true;

    @Override
    public void setCancelable(boolean flag) {
        super.setCancelable(flag);
        this.cancelable = flag;
    }

    public void setMessage(CharSequence message) {
        // A null message is stored as an empty string.
        this.resource = message != null?message.toString():"";
        if (messageView != null) {
            messageView.setText(message);
        }
    }

    @Override
    public void show() {
        try {
            super.show();
            // The dismiss listener is set only if a task exists at show time, and it replaces any
            // listener set earlier. The listener reads the task field when the dialog is
            // dismissed, so it cancels whichever task is current then.
            if (task != null) {
                setOnDismissListener(new OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        ProgressdialogFactory.removeDialog(CustomProgressDialog.this);
                        if (task != null) {
                            try {
                                // Exceptions from cancel are swallowed so that a failing cancel
                                // does not propagate out of dismissal.
                                task.cancel();
                            } catch (Exception e) {
                            }
                        }
                    }
                });
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void dismiss() {
        try {
            super.dismiss();
        } catch (Exception e) {
            Debug.error(TAG, e.toString());
        }
    }

    public void tempDismiss() {
        // Hides only backbg and keeps its layout space; the dialog itself stays showing, and
        // tempShow makes backbg visible again.
        if (backbg != null) {
            backbg.setVisibility(View.INVISIBLE);
        }
    }

    public void tempShow() {
        if (backbg != null) {
            backbg.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        // backbg clicks are consumed with no action.
        switch (v.getId()) {
        case R.id.backbg:
            break;

        default:
            break;
        }
    }
}
