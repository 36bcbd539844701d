/*
 * Tests choosing a bank card for a payment. openBindCard starts the program, signs in by running
 * AuthPhoneTask through TaskManager, and opens BindBankCardActivity with a totalPay of 458. The
 * card screen shows the card used before. Its picker's last row leads to AddBankActivity, and the
 * chosen card number is returned with WAP_PAY_RESULT_CODE. A second test checks how the number
 * field places digits inserted in the middle.
 */
package com.selvavik.hotel.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.selvavik.hotel.App;
import com.selvavik.hotel.data.Constants;
import com.selvavik.hotel.task.AuthPhoneTask;
import com.selvavik.hotel.task.TaskManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class BindBankCardActivityTest {

	/** From the start, signed in with the program's own task, on the UnionPay choice of a 458 order. */
	static BindBankCardActivity openBindCard() throws Exception {
		MainActivity main = App.start();
		// Sign-in runs as a task, and the wait below holds until Constants reports an account.
		TaskManager.getInstance().executeTask(new AuthPhoneTask(main, "13800138000", "abc123", 0));
		App.waitFor("signed in", new Callable<Boolean>() {
			public Boolean call() {
				return Constants.haveAccount();
			}
		});
		// totalPay is passed as a string; the screen shows it as ¥458.
		Intent intent = new Intent(main, BindBankCardActivity.class).putExtra("totalPay", "458");
		return Robolectric.buildActivity(BindBankCardActivity.class, intent).setup().get();
	}

	/**
	 * The card paid with before is offered; "添加银行卡" adds another, which an empty number can't;
	 * a valid one is chosen and handed back for the UnionPay page.
	 */
	@Test
	public void addsACardAndHandsItToThePayment() throws Exception {
		final BindBankCardActivity bind = openBindCard();
		App.waitFor("the cards used before", new Callable<Boolean>() {
			public Boolean call() {
				return bind.et_bankCardNum.getText().toString().equals("工商银行(3334)");
			}
		});
		assertEquals("¥458", bind.tv_money.getText().toString());

		bind.et_bankCardNum.performClick();
		Dialog picker = ShadowDialog.getLatestDialog();
		ViewGroup rows = (ViewGroup) picker.findViewById(R.id.banklistview);
		// The add row is the picker's last child, after the rows for saved cards.
		TextView add = (TextView) rows.getChildAt(rows.getChildCount() - 1);
		assertEquals("添加银行卡", add.getText().toString());
		add.performClick();
		Intent addIntent = shadowOf(bind).getNextStartedActivityForResult().intent;
		AddBankActivity addBank = Robolectric.buildActivity(AddBankActivity.class, addIntent).setup().get();

		// With the number still empty, the add button must leave the screen open.
		addBank.add_btn.performClick();
		assertFalse(addBank.isFinishing());

		addBank.bank_id_tv.setText("6225880123456789");
		// The field groups the digits in fours as they are set, so 16 digits become four groups,
		// and the bank name is filled in from the number.
		assertEquals("6225 8801 2345 6789", addBank.bank_id_tv.getText().toString());
		assertEquals("招商银行", addBank.bank_name_tv.getText().toString());
		addBank.add_btn.performClick();
		assertTrue(addBank.isFinishing());
		ShadowActivity added = shadowOf(addBank);
		assertEquals(Activity.RESULT_OK, added.getResultCode());
		// The add screen's result is passed back by hand. The card screen then shows the new bank
		// with the number's last four digits, 6789.
		shadowOf(bind).receiveResult(addIntent, added.getResultCode(), added.getResultIntent());
		assertEquals("招商银行(6789)", bind.et_bankCardNum.getText().toString());

		bind.tvbt_ok.performClick();
		assertTrue(bind.isFinishing());
		assertEquals(BindBankCardActivity.WAP_PAY_RESULT_CODE, shadowOf(bind).getResultCode());
		// The number goes back without the spaces shown in the field.
		assertEquals("6225880123456789", shadowOf(bind).getResultIntent().getStringExtra("bankCardNum"));
	}

	/** Digits typed in the middle of a card number land there, one after the other. */
	@Test
	public void digitsTypedInTheMiddleLandWhereTyped() throws Exception {
		App.start();
		EditText number = Robolectric.buildActivity(AddBankActivity.class).setup().get().bank_id_tv;
		number.setText("6225880123456789");
		// The caret goes after "62". Inserting 0 gives 6202 5880 1234 5678 9, and the caret must
		// now sit after the 0 despite the regrouping. Inserting 7 then gives 6207 2588 0123 4567
		// 89, five groups for 18 digits.
		number.setSelection(2);
		number.getText().insert(number.getSelectionEnd(), "0");
		number.getText().insert(number.getSelectionEnd(), "7");
		assertEquals("6207 2588 0123 4567 89", number.getText().toString());
	}
}
