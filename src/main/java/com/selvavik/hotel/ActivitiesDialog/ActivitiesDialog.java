/*
 * Builds a title-less notification dialog from a layout with a message, one action button and a
 * close icon. Callers fill in the text and the button handler through setMsg and setBt.
 */
package com.selvavik.hotel.ActivitiesDialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selvavik.hotel.view.R;

public class ActivitiesDialog extends Dialog{
	public static final int MODE_NORMAL=0;
	private TextView tv_msg,tv_bt;
	private ImageView iv_close;
	private RelativeLayout rl_content;
	
	public ActivitiesDialog(Context context) {
		this(context , MODE_NORMAL);
	}
	/**
	 * MODE_NORMAL uses the customDialog style, and any other value uses customBottomDialog.
	 */
	public ActivitiesDialog(Context context, int mode) {
		super(context,mode==MODE_NORMAL?R.style.customDialog:R.style.customBottomDialog);
		// Must come before setContentView, as the platform requires for window features.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.dialog_activities_notification, null);		
		tv_msg = (TextView)view.findViewById(R.id.dialog_tv_msg);
		tv_bt = (TextView)view.findViewById(R.id.dialog_tv_bt);
		iv_close = (ImageView)view.findViewById(R.id.dialog_iv_close);
		rl_content=(RelativeLayout)view.findViewById(R.id.dialog_rl_content);
		iv_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		
		setCancelable(false);
		setContentView(view);
		setCanceledOnTouchOutside(true);
	}
	
	public void setMsg(String msg){
		tv_msg.setText(msg);
	}
	
	/**
	 * The listener replaces any earlier one. Tapping the button does not dismiss the dialog unless
	 * the listener does so.
	 */
	public void setBt(String content,View.OnClickListener listener){
		tv_bt.setText(content);
		tv_bt.setOnClickListener(listener);
	}
	
	public void setCanclable(boolean state){
		setCancelable(state);
	}
}
