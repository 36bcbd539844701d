/*
 * Shows the user's remaining balance and a help panel opened on demand. onCreate registers the
 * activity with EventBus, sizes the help panel and starts BalanceAmountTask for the stored card
 * number. A successful result is posted as a BalanceAmountEvent and rendered in onEventMainThread.
 * The help button fetches the notice through BalanceHelpTask and caches it in helpContent, then
 * posts a BalanceHelpEvent that fills and opens the panel; later presses just toggle the panel.
 * While the panel is visible, the left button, key presses and taps on the panel close it instead
 * of leaving.
 */
package com.selvavik.hotel.balance;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.nineoldandroids.animation.ObjectAnimator;
import com.selvavik.hotel.task.InnmallTask;
import com.selvavik.hotel.task.TaskManager;
import com.selvavik.hotel.utility.ActivityAnimate;
import com.selvavik.hotel.utility.Debug;
import com.selvavik.hotel.utility.Preferences;
import com.selvavik.hotel.utility.inject.ViewInject;
import com.selvavik.hotel.view.InnBaseActivity;
import com.selvavik.hotel.view.R;

import de.greenrobot.event.EventBus;

import java.text.DecimalFormat;

public class MyBalanceActivity extends InnBaseActivity implements View.OnClickListener{
	
	@ViewInject(id = R.id.ll_help)
	LinearLayout ll_help;
	@ViewInject(id = R.id.tv_accountDetails)
	TextView tv_accountDetails;
	@ViewInject(id = R.id.money_tv)
	TextView tv_money;	
	
	@ViewInject(id=R.id.rl_help)
	RelativeLayout rl_help;
	@ViewInject(id=R.id.tv_helpContent)
	TextView tv_helpContent;
	@ViewInject(id=R.id.sv_help)
	ScrollView sv_help;
	@ViewInject(id=R.id.ivbt_help_close)
	ImageView ivbt_help_close;
	
	/**
	 * Stays empty until a help notice has loaded; the help button checks it to decide between
	 * fetching and toggling.
	 */
	private String helpContent="";
	private String cardNum="";
	
	@Override
	protected String getPageName() {
		return null;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_balance);
		setTitle(this.getString(R.string.my_balance));
		
		// Registration happens before getBalanceAmount starts, so the posted BalanceAmountEvent
		// can reach this activity.
		EventBus.getDefault().register(this);
		
		initUI();
		getBalanceAmount();
	}
	
	public void initUI(){
		initHelpParameter();
		setLeftClick(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The title-bar back button first closes an open help panel; only a press with the
				// panel hidden finishes the activity.
				if(ll_help.getVisibility()==View.VISIBLE){
					ll_help.setVisibility(View.INVISIBLE);
				}else{
					finish();
				}
			}
		});
		
		setRightBtn(getString(R.string.balance_help),new View.OnClickListener() { 
			@Override
			public void onClick(View v) {
				// Only an empty cache triggers a fetch, so if the notice comes back empty, the
				// next press fetches again.
				if(helpContent.equals("")){
		    		BalanceHelpTask task=new BalanceHelpTask(getActivity());
		    		task.setShowDialog(true);
		    		task.addOnTaskFinishedListener(new InnmallTask.OnTaskFinishedListener<BalanceHelpModel>(){

		    			@Override
		    			public void onTaskFinish(BalanceHelpModel balanceHelpModel, InnmallTask task, Exception e) {
		    				// A stat of 1 marks success. Any other value shows the server message
		    				// in a toast and leaves the cache empty.
		    				if(balanceHelpModel.getStat()==1){
		    					helpContent = balanceHelpModel.getNotice();
		    					showLoadSuccess();
		    					
		                	// The panel is filled and opened by the event handler in
		                	// onEventMainThread, not here.
		                	EventBus.getDefault().post(new BalanceHelpEvent(balanceHelpModel));
		                }else{
		                	Toast.makeText(getActivity(), balanceHelpModel.getMsg(), Toast.LENGTH_LONG).show();
		                }
		    			}
		    		});
		        	TaskManager.getInstance().executeTask(task);
				}else{
					autoControlHelpPop();
				}
			}
		});
		
		tv_accountDetails.setOnClickListener(this);
		ll_help.setOnClickListener(this);
		ivbt_help_close.setOnClickListener(this);
		
	}
	
	/**
	 * 进入余额页面
	 * @param context 
	 */
	public static void launch(Context context) {
		
		Intent intent = new Intent(context, MyBalanceActivity.class);
		
		context.startActivity(intent);
		
		ActivityAnimate.showActivity(context);
	}
	
	public void autoControlHelpPop(){
		// Only an INVISIBLE panel is shown; any other state, VISIBLE included, sets it to
		// INVISIBLE.
		if(ll_help.getVisibility()==View.INVISIBLE){
			ll_help.setVisibility(View.VISIBLE);
			initHelpInAnimator();
		}else{
			ll_help.setVisibility(View.INVISIBLE);
		}
	}
	
	public void initHelpInAnimator(){
		// Each time the panel opens, the scroll content fades in from alpha 0 to 1 over 500 ms.
		ObjectAnimator circlePopOutAnimator = ObjectAnimator.ofFloat(sv_help,"alpha", 0f,1f);
		circlePopOutAnimator.setDuration(500);
		circlePopOutAnimator.start();
	}
	
	public void initHelpParameter(){
		 DisplayMetrics dm = new DisplayMetrics();
		 getWindowManager().getDefaultDisplay().getMetrics(dm);
		 
		 // The panel is sized with integer arithmetic. On a 1080x1920 screen the width is
		 // 1080-135=945, the height 1920/3*2=1280 and the top margin (1920/6)/2=160.
		 LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dm.widthPixels-(dm.widthPixels/8),dm.heightPixels/3*2);
		 params.setMargins(0, (dm.heightPixels/6)/2, 0, 0);
		 rl_help.setLayoutParams(params);
	}
	
	public void initHelpData(String helpContent){
		tv_helpContent.setText(helpContent);
	}
	
	public void onEventMainThread(BalanceHelpEvent balanceHelpEvent) {
		initHelpData(balanceHelpEvent.balanceHelpModel.getNotice());
		autoControlHelpPop();
	}
	
	public void getBalanceAmount(){
		// The loading state ends only when a successful result calls showLoadSuccess; a failure
		// just shows a toast.
		showLoading();
        BalanceAmountTask balanceAmountTask = new BalanceAmountTask(getActivity(),Preferences.getUser().getCardno());
		balanceAmountTask.addOnTaskFinishedListener(new InnmallTask.OnTaskFinishedListener<BalanceAmountModel>() {

			@Override
			public void onTaskFinish(BalanceAmountModel balanceAmountModel,
					InnmallTask task, Exception exception) {
				if(balanceAmountModel.getStat() ==1){
                    Debug.log("------getAmountLefts:",balanceAmountModel.getAmountLefts());
                	showLoadSuccess();
                	EventBus.getDefault().post(new BalanceAmountEvent(balanceAmountModel));
                }else{
                	Toast.makeText(getActivity(), balanceAmountModel.getMsg(), Toast.LENGTH_LONG).show();
                }
				
			}
		});
	    TaskManager.getInstance().executeTask(balanceAmountTask);
	}
	
	public void onEventMainThread(BalanceAmountEvent balanceAmountEvent) {
		// The balance is parsed as a whole number, so the two decimals are always zeros: "250"
		// renders as the unit string followed by "250.00". A non-numeric value makes parseLong
		// throw NumberFormatException.
		DecimalFormat df = new DecimalFormat("######0.00"); 
		Long l = Long.parseLong(balanceAmountEvent.balanceAmountModel.getAmountLefts());
		String money = this.getString(R.string.item_unit)+ df.format(l);
		SpannableString ss = new SpannableString(money);
	    // The first character, the start of the unit string, is drawn at half size.
	    ss.setSpan(new RelativeSizeSpan(0.5f),0,1,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);  
		tv_money.setText(ss);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		// While the help panel is open, any key press closes it and is consumed.
		if(ll_help.getVisibility()==View.VISIBLE){
			ll_help.setVisibility(View.INVISIBLE);
			return true;
		}
		
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void mFinish() {
		super.mFinish();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_accountDetails:
			AccountDetailsActivity.launch(getActivity());
			break;
		// Tapping the panel area or its close button hides the panel; when it is already hidden,
		// nothing happens.
		case R.id.ll_help:
			if(ll_help.getVisibility()==View.VISIBLE){
				ll_help.setVisibility(View.INVISIBLE);
			}
			break;
		case R.id.ivbt_help_close:
			if(ll_help.getVisibility()==View.VISIBLE){
				ll_help.setVisibility(View.INVISIBLE);
			}
			break;
		default:
			break;
		}
	}
	
}
