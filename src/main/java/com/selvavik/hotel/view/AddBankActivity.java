/*
 * Screen for entering a bank card number and returning it to the caller as a BankCard. While the
 * user types, the bank name is filled from BankInfo's local lookup or, if that is empty, from a
 * network request. GetBanknameTaskListener checks that the answer still matches the typed number.
 * Pressing the add button packs the number and displayed name into the result intent and closes
 * the screen. launch opens it for a result, and the caller reads the "card" extra on RESULT_OK.
 */
package com.selvavik.hotel.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.selvavik.hotel.model.BankCardResult;
import com.selvavik.hotel.task.InnmallTask;
import com.selvavik.hotel.utility.ActivityAnimate;
import com.selvavik.hotel.utility.BankInfo;
import com.selvavik.hotel.utility.ViewUtility;
import com.selvavik.hotel.utility.inject.ViewInject;
import com.selvavik.hotel.widget.InnEditText;

public class AddBankActivity extends InnBaseActivity implements View.OnClickListener{
	
    @ViewInject(id = R.id.bank_id_tv)
    InnEditText bank_id_tv;
    @ViewInject(id = R.id.bank_name_tv)
    TextView bank_name_tv;
    @ViewInject(id = R.id.add_btn)
    View add_btn;
    
	@Override
	protected String getPageName() {
		return null;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initUI();
	}
	
    private void initUI() {
        // The annotated fields are used right after setContentView, so they must already be bound
        // by the time add_btn and bank_id_tv are touched.
        setContentView(R.layout.activity_addbank);
        setTitle("添加银行卡");
        setLeftClick(null);
        add_btn.setOnClickListener(this);
        bank_id_tv.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				String num = bank_id_tv.getString();
                // Fewer than six digits clears the name, so a later longer number triggers a fresh
                // lookup.
                if(TextUtils.isEmpty(num) || num.length() < 6) {
                	bank_name_tv.setText("");
                	return;
                }
                
                String nowname = bank_name_tv.getText().toString();
                // Once a name is shown, further typing does not look it up again until the text
                // drops below six characters.
                if(!TextUtils.isEmpty(nowname)) {
                    return;
                }
                String bankname = BankInfo.getNameOfBank(num);
                if(!TextUtils.isEmpty(bankname)) {
	                bank_name_tv.setText(bankname);
	            }else {
	                // The typed number is captured in the listener so the late response can be
	                // checked against what the user has typed since.
	                BankInfo.getBankNameByNet(getActivity(), num, new GetBanknameTaskListener(num));
	            }
			}
		});
        // The keyboard is raised after 800 ms rather than at once.
        bank_id_tv.postDelayed(new Runnable() {
            @Override
            public void run() {
            	ViewUtility.showIMEFrame(getActivity(), bank_id_tv);
            }
        }, 800);
    }
    /**
     * 得到银行名称
     */
    class GetBanknameTaskListener implements InnmallTask.OnTaskFinishedListener<JSONObject> {
        String num;
        GetBanknameTaskListener(String num){
            this.num = num;
        }
        @Override
        public void onTaskFinish(JSONObject result, InnmallTask task, Exception ex) {
            String nowNum = bank_id_tv.getString();
            // The name is applied only on status 1 with a data object, and only if the current
            // text still starts with the requested number. A reply for "622848" is kept when the
            // field now reads "6228481234" and dropped when it reads "62284".
            if(result != null && result.getIntValue("status") == 1 && result.containsKey("data") && !TextUtils.isEmpty(nowNum) && nowNum.startsWith(num)) {
                JSONObject data = result.getJSONObject("data");
                bank_name_tv.setText(data.getString("bankname"));
            }
        }
    }
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.add_btn:
			try {
                // When getInputOrThrow throws, the catch below does nothing, so no result is set
                // and the screen stays open.
                String bankcard = bank_id_tv.getInputOrThrow("" ,"请输入正确的卡号");
                BankCardResult.BankCard card = new BankCardResult.BankCard();
                card.cardno = bankcard;
                card.bankname = bank_name_tv.getText().toString();
                Intent intent = new Intent();
                // The bank name is taken from whatever the label shows, which may be empty if no
                // lookup succeeded.
                intent.putExtra("card", card);
                AddBankActivity.this.setResult(RESULT_OK, intent);
                mFinish();
            } catch (Exception e) {
            }
			break;

		default:
			break;
		}
	}
	@Override
	protected void mFinish() {
		super.mFinish();
		// Runs the slide-out animation after the base finish.
		ActivityAnimate.finishActivity(this);
	}
	
	/**
	 * Opens the screen for a result under requestCode and plays the entry animation.
	 */
	public static final void launch(Activity context ,int requestCode) {
		context.startActivityForResult(new Intent(context, AddBankActivity.class),requestCode);
		ActivityAnimate.showActivity(context);
	}
}
