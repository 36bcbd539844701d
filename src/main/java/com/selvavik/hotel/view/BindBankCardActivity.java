/*
 * Payment screen that shows the amount to pay and lets the user choose a bank card, then returns
 * that card's number to the caller. onCreate shows the amount and starts a card history task; when
 * it finishes, its listener stores the result in cards, selects the first entry as curCard and
 * calls setData to draw the card label. Tapping the label opens AddBankActivity when no card is
 * selected, and SelectBankDialog otherwise. Both paths replace curCard and call setData again. The
 * confirm button reads curCard and sets WAP_PAY_RESULT_CODE with the card number before finishing.
 */
package com.selvavik.hotel.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.TextView;
import android.widget.Toast;

import com.selvavik.hotel.model.BankCardResult;
import com.selvavik.hotel.order.OrderPayActivity;
import com.selvavik.hotel.task.GetBankCardHistoryTask;
import com.selvavik.hotel.task.InnmallTask;
import com.selvavik.hotel.task.TaskManager;
import com.selvavik.hotel.utility.ActivityAnimate;
import com.selvavik.hotel.utility.Util;
import com.selvavik.hotel.utility.ViewUtility;
import com.selvavik.hotel.utility.inject.InjectHelper;
import com.selvavik.hotel.utility.inject.ViewInject;
import com.selvavik.hotel.widget.MyToast;

public class BindBankCardActivity extends InnBaseActivity implements View.OnClickListener {

	/**
	 * Request code for AddBankActivity, used by the label click and by the dialog's add row, and
	 * handled in onActivityResult.
	 */
	public static final int BINDCARD_REQUEST_CODE = 1;
	@ViewInject(id = R.id.et_bankCardNum)
	TextView et_bankCardNum;
	@ViewInject(id = R.id.tvbt_ok)
	TextView tvbt_ok;
	@ViewInject(id = R.id.tv_money)
	TextView tv_money;
	@ViewInject(id = R.id.tv_notification)
	TextView tv_notification;
	public static int WAP_PAY_REQUEST_CODE = 10001;
	/**
	 * Result code under which the chosen card number is returned to the caller.
	 */
	public static int WAP_PAY_RESULT_CODE = 10002;
	
	

	@Override
	protected String getPageName() {
		return null;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bind_bank_card);
		String totalPay = getIntent().getStringExtra("totalPay");
		// The amount text is the item_unit string followed by the totalPay extra; if the extra is
		// missing, string concatenation appends the text "null".
		initUI(getActivity().getString(R.string.item_unit) + totalPay);
		startHistoryTask();
	}

	public void initUI(String totoalPay) {
		tv_money.setText(totoalPay);
		setTitle("银联支付");
		setLeftClick(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				mFinish();
			}
		});
		tvbt_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if (null == curCard || TextUtils.isEmpty(curCard.cardno)) {
					MyToast.makeText(getActivity(), "请输入正确的卡号", MyToast.LENGTH_SHORT).show();
				} else {
					String bankCardNum = curCard.cardno;
					if (!TextUtils.isEmpty(bankCardNum)) {
						// The Intent is not started. It only carries the bankCardNum extra back to
						// the caller through setResult.
						Intent intent = new Intent(getActivity(), OrderPayActivity.class);
						intent.putExtra("bankCardNum", bankCardNum);
						setResult(WAP_PAY_RESULT_CODE, intent);
						
						mFinish();
					} else {
						Toast.makeText(getActivity(), "请输入储蓄卡/信用卡卡号", Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
		et_bankCardNum.setOnClickListener(this);
		tv_notification.setText("提示信息：\n示例公司承诺：所有信息均由加密通道传递给中国银联。\n本服务由银联在线提供技术支持。");
	}

	/**
	 * cards holds the last history result. curCard is the selected card: at first the first
	 * history entry, later a dialog pick or a newly added card.
	 */
	BankCardResult cards;
	BankCardResult.BankCard curCard;

	/**
	 * With null or empty history the label reads the add-card text even if curCard was set from
	 * AddBankActivity. Otherwise it shows the bank name and the last four digits, for example
	 * "6222021234567890" gives "(7890)". A number shorter than four characters leaves the previous
	 * text unchanged.
	 */
	private void setData() {
		if (null == cards || Util.getListSize(cards.history) <= 0) {
			et_bankCardNum.setText("添加银行卡");
		} else {
			if (null != curCard) {
				String cardno = curCard.cardno;
				if (!TextUtils.isEmpty(cardno) && cardno.length() >= 4) {
					et_bankCardNum.setText(curCard.bankname + "(" + cardno.substring(cardno.length() - 4) + ")");
				}
			}
		}
	}

	private void startHistoryTask() {

		mNetBaseContainer.startLoading();
		contentview.setVisibility(View.GONE);
		GetBankCardHistoryTask getBankCardHistoryTask = new GetBankCardHistoryTask(getActivity());
		getBankCardHistoryTask.setShowDialog(false);

		InnmallTask.OnTaskFinishedListener<BankCardResult> listener = new InnmallTask.OnTaskFinishedListener<BankCardResult>() {

			@Override
			public void onTaskFinish(BankCardResult t, InnmallTask task, Exception exception) {
				// showLoadSuccess runs for every result, including null, so the screen leaves the
				// loading state even when the task fails.
				showLoadSuccess();
				cards = t;

				// curCard is only replaced when the history has entries; a null or empty result
				// leaves it as it was.
				if (null != cards && Util.getListSize(cards.history) > 0) {
					curCard = cards.history.get(0);
				}
				setData();

			}
		};
		getBankCardHistoryTask.addOnTaskFinishedListener(listener);
		TaskManager.getInstance().executeTask(getBankCardHistoryTask);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.et_bankCardNum:
			// With no selected card the dialog is skipped and the add screen opens directly.
			if (null == curCard) {
				AddBankActivity.launch(getActivity(), BINDCARD_REQUEST_CODE);
			} else {
				new SelectBankDialog(this.getActivity(), cards, this.curCard).show();
			}
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK is handled, and a null data intent is ignored. The added card becomes
		// curCard, but cards is not changed here.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case BINDCARD_REQUEST_CODE:
				if (null != data) {
					BankCardResult.BankCard c = (BankCardResult.BankCard) data
							.getSerializableExtra("card");
					curCard = c;
					setData();
				}
				break;
			}
		}
	}

	@Override
	protected void mFinish() {
		super.mFinish();
		ActivityAnimate.finishActivity(this);

	}

	/**
	 * Lists each history card as a row, marks the row whose number equals curCard's with a check
	 * icon and ends with an add-card row; tapping a card row writes it back to the outer curCard.
	 */
	public class SelectBankDialog extends Dialog implements View.OnClickListener {

		public SelectBankDialog(Context context, BankCardResult cards, BankCardResult.BankCard curCard) {
			super(context, R.style.fullscreenDialog);
			this.cards = cards;
			this.curCard = curCard;
		}

		BankCardResult cards;
		BankCardResult.BankCard curCard;

		@ViewInject(id = R.id.content)
		View content;

		@ViewInject(id = R.id.backbg)
		View backbg;

		Animation disanimation;

		@ViewInject(id = R.id.banklistview)
		ViewGroup banklistview;

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.dialog_select_bank);
			// Runs after setContentView so the annotated views can be found in the dialog's
			// layout.
			InjectHelper.inject(this);

			if (null != cards && Util.getListSize(cards.history) > 0) {
				for (BankCardResult.BankCard c : cards.history) {
					TextView tv = createTv();
					String cardno = c.cardno;
					// Cards with an empty number, or one shorter than four characters, get no row
					// at all.
					if (!TextUtils.isEmpty(cardno) && cardno.length() >= 4) {
						tv.setText(c.bankname + "(" + cardno.substring(cardno.length() - 4) + ")");

						if (TextUtils.equals(curCard.cardno, c.cardno)) {
							Drawable d = getResources().getDrawable(R.drawable.inn_hotelseach_sort_sel);
							ViewUtility.setDrawableBounds(d);
							tv.setCompoundDrawables(null, null, d, null);
						}
						// The tag lets onClick recover the card; the add row has no tag and its
						// own listener.
						tv.setTag(c);
						tv.setOnClickListener(this);
						banklistview.addView(tv, ViewUtility.fillwidth_wrapheight_param());
						// A separator follows each card row, but none follows the add row.
						banklistview.addView(ViewUtility.getSepLine(BindBankCardActivity.this.getActivity()),
								ViewUtility.fillwidth_wrapheight_param());
					}
				}
			}
			TextView tv = createTv();
			tv.setText("添加银行卡");
			Drawable d = getResources().getDrawable(R.drawable.arrow_lightblack);

			ViewUtility.setDrawableBounds(d);

			tv.setCompoundDrawables(null, null, d, null);
			tv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					AddBankActivity.launch(getActivity(), BINDCARD_REQUEST_CODE);
					dismiss();
				}
			});
			banklistview.addView(tv, ViewUtility.fillwidth_wrapheight_param());

			backbg.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dismiss();
				}
			});

		}

		private TextView createTv() {
			TextView tv = new TextView(BindBankCardActivity.this.getActivity());
			tv.setTextColor(getResources().getColor(R.color.blacktext));
			tv.setTextSize(14);
			// The vertical padding is 12dp converted to pixels, and the side padding comes from
			// form_padding_left.
			int pad = ViewUtility.dip2pixel(BindBankCardActivity.this.getActivity(), 12);
			int padleft = (int) getResources().getDimension(R.dimen.form_padding_left);
			tv.setPadding(padleft, pad, padleft, pad);
			return tv;
		}

		@Override
		public void onClick(View v) {
			// Only card rows use this listener and carry a tag, so the null check skips any view
			// without one.
			BankCardResult.BankCard tag = (BankCardResult.BankCard) v.getTag();
			if (null != tag) {
				BindBankCardActivity.this.curCard = tag;
				setData();
				dismiss();
			}

		}

	}

}
