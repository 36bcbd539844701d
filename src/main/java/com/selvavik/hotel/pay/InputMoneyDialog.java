/*
 * Dialog that asks for a payment amount and passes the typed text to an OnNumInput callback once
 * it parses to at least 0.01. Views are bound by InjectHelper after the layout is set; the
 * background and cancel dismiss it, while confirm validates, calls back and then dismisses.
 */
package com.selvavik.hotel.pay;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.selvavik.hotel.utility.ViewUtility;
import com.selvavik.hotel.utility.inject.InjectHelper;
import com.selvavik.hotel.utility.inject.ViewInject;
import com.selvavik.hotel.view.R;
import com.selvavik.hotel.widget.MyToast;

public class InputMoneyDialog extends Dialog implements View.OnClickListener {
	
	@ViewInject(id=R.id.backbg)
	View backbg;
	@ViewInject(id=R.id.cancel_tv)
	TextView cancel_tv;
	@ViewInject(id=R.id.confirm_tv)
	TextView confirm_tv;
	@ViewInject(id=R.id.money_et)
	EditText money_et;
	
	OnNumInput mOnNumInput;
	
	public static void show(Context context,OnNumInput mOnNumInput) {
	    new InputMoneyDialog(context,mOnNumInput).show();
	}
	
	public InputMoneyDialog(Context context,OnNumInput mOnNumInput) {
        super(context, R.style.topShowDialog);
        this.mOnNumInput = mOnNumInput;
    }
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
	    setContentView(R.layout.inputmoney_dialog);
	    // Must follow setContentView, because the annotated fields are used right below.
	    InjectHelper.inject(this);
	    backbg.setOnClickListener( new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {
	            dismiss();
	        }
	    });
	    cancel_tv.setOnClickListener(this);
	    confirm_tv.setOnClickListener(this);
	    // The keyboard is requested after a 100 ms delay rather than straight away in onCreate.
	    money_et.postDelayed( new Runnable() {
			
			@Override
			public void run() {
				ViewUtility.showIMEFrame(getContext(), money_et);
			}
		} , 100);
	}
	
	@Override
	public void onClick(View v) {
	    switch ( v.getId() ) {
	    case R.id.cancel_tv:
	    	dismiss();
	    	break;
	    case R.id.confirm_tv:
	    	String num = money_et.getText().toString();
	    	if( TextUtils.isEmpty( num ) ){
	    		MyToast.showLoadFailText( getContext(), "请输入金额~" );
	    		return;
	    	}
	    	// A parse failure leaves n at 0, so text such as abc is rejected like 0.005, while
	    	// 12.5 passes; the callback receives the original text, not the parsed float.
	    	float n = 0;
	    	try{
	    		n = Float.parseFloat( num );
	    	}catch( Exception e ){
	    	}
	    	if( n < 0.01f ){
	    		MyToast.showLoadFailText( getContext(), "请输入正确的金额~" );
	    		return;
	    	}
	    	if( mOnNumInput != null ){
	    		mOnNumInput.onGetNum( num );
	    	}
	    	dismiss();
	        break;
	    }
	}
	
	public interface OnNumInput{
		public void onGetNum(String num);
	}
}
