/*
 * Full-screen dialog that shows the chosen payment type, amount and coupon, then commits the
 * payment. The constructor stores its inputs; onCreate inflates the layout, binds the annotated
 * views and fills them in setData. The next button starts a PayCommitTask whose result ends in
 * paySuccess on the hosting activity, hands signed content to Alipay, or shows a toast. The
 * hosting activity must be an OrderPayActivity, because the success paths cast it to one.
 */
package com.selvavik.hotel.order;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.selvavik.hotel.http.exception.ExceptionHandler;
import com.selvavik.hotel.model.Order;
import com.selvavik.hotel.model.PayCheckResult;
import com.selvavik.hotel.model.PayOption;
import com.selvavik.hotel.model.SignResult;
import com.selvavik.hotel.pay.Alipay;
import com.selvavik.hotel.task.InnmallTask;
import com.selvavik.hotel.task.PayCommitTask;
import com.selvavik.hotel.task.TaskManager;
import com.selvavik.hotel.theme.reflect.ThemeUtility;
import com.selvavik.hotel.utility.Util;
import com.selvavik.hotel.utility.inject.InjectHelper;
import com.selvavik.hotel.utility.inject.ViewInject;
import com.selvavik.hotel.view.R;
import com.selvavik.hotel.widget.MyToast;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.EventBusException;

public class PayCheckDialog extends Dialog implements View.OnClickListener {
	@ViewInject(id = R.id.backpg)
	View backpg;
	@ViewInject(id = R.id.pricelable_tv)
	TextView pricelable_tv;
	@ViewInject(id = R.id.paytype_tv)
	TextView paytype_tv;
	@ViewInject(id = R.id.price_tv)
	TextView price_tv;
	@ViewInject(id = R.id.coupon_view)
	View coupon_view;
	@ViewInject(id = R.id.coupon_tv)
	TextView coupon_tv;

	@ViewInject(id = R.id.btmprice_tv)
	TextView btmprice_tv;
	@ViewInject(id = R.id.next_btn)
	TextView next_btn;

	Activity activity;
	PayOption payOption;
	PayOption.PayType payType;
	PayCheckResult payCheckResult;
	Order order;

	public PayCheckDialog(Activity activity, Order order, PayOption payOption,
			PayOption.PayType payType, PayCheckResult payCheckResult) {
		super(activity, R.style.fullscreenDialog);
		this.activity = activity;
		this.payType = payType;
		this.payOption = payOption;
		this.payCheckResult = payCheckResult;
		this.order = order;
		// Registered here and unregistered only on dismiss. EventBus refuses a subscriber without
		// onEvent methods, as this class is now, so nothing is registered yet.
		try {
			EventBus.getDefault().register(this);
		} catch (EventBusException e) {
			// No event handler methods are declared, so there is nothing to register.
		}
		setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				EventBus.getDefault().unregister(PayCheckDialog.this);
			}
		});
		
	}

	/**
	 * Builds and shows the dialog; onCreate, and with it view binding and setData, runs on this
	 * first show.
	 */
	public static PayCheckDialog show(Activity activity, Order order,
			PayOption payOption, PayOption.PayType payType, PayCheckResult payCheckResult) {
		PayCheckDialog dialog = new PayCheckDialog(activity, order, payOption,
				payType, payCheckResult);
		dialog.show();
		return dialog;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay_check_dialog);
		// Binds the @ViewInject fields; setData dereferences them, so it has to follow this call.
		InjectHelper.inject(this, this, 0);
		backpg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		setData();

	}

	private void setData() {
		pricelable_tv.setTextColor(ThemeUtility.getColor(getContext(),
				"order_pricelable_nor_color",
				R.color.order_pricelable_nor_color));
		btmprice_tv.setTextColor(ThemeUtility.getColor(getContext(),
				"order_btmprice_nor_color",
				R.color.order_btmprice_nor_color));
		next_btn.setBackgroundDrawable(ThemeUtility.getDrawable(getContext(),
				"inn_union_order_confirm_btm_btn_selector",
				R.drawable.inn_union_order_confirm_btm_btn_selector));

		// payType must be non-null here. Without a payCheckResult no prices are filled and no
		// click listeners are attached, so the coupon row and next button do nothing.
		paytype_tv.setText(payType.name);
		if (payCheckResult != null) {
			// The upper price is the raw pay amount; the bottom one is the final price after any
			// coupon.
			price_tv.setText("￥" + payOption.paynum);
			btmprice_tv.setText("￥" + payCheckResult.finalPrice);
			// A coupon value such as 20 is shown as -20; an empty value shows the no-coupon text.
			if (!TextUtils.isEmpty(payCheckResult.couponValue)) {
				coupon_tv.setText("-" + payCheckResult.couponValue);
			} else {
				coupon_tv.setText("无代金券");
			}
			coupon_view.setOnClickListener(this);
			next_btn.setOnClickListener(this);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.coupon_view:
			// A null result or an empty coupon list shows a toast saying no other coupons can be
			// used.
			if (payCheckResult == null
					|| Util.getListSize(payCheckResult.coupons) <= 0) {
				MyToast.makeText(activity, "没有其他可使用的代金券~",
						MyToast.LENGTH_SHORT).show();
				return;
			}
			break;
		case R.id.next_btn:
			// Commits with the pay type code plus the final price and coupon code from the check
			// result.
			PayCommitTask task = new PayCommitTask(getContext(), order,
					payType.type, payCheckResult.finalPrice,
					payCheckResult.couponCode, "0");
			task.setDialogCancelable(false);
			task.addOnTaskFinishedListener(new InnmallTask.OnTaskFinishedListener<SignResult>() {

				@Override
				public void onTaskFinish(SignResult signResult,
						InnmallTask task, Exception exception) {
					// A null result means the task failed, and its exception is shown instead.
					// Stat 1 or 2 counts as accepted; any other stat shows the server message, or
					// a default retry text when that message is empty.
					if (signResult != null) {
						if (signResult.getStat() == 1
								|| signResult.getStat() == 2) {
							// Balance payments finish on stat 1 or 2 with no third-party step. For
							// other types, stat 2 finishes at once, while stat 1 needs both sign
							// and content before Alipay is opened.
							if (TextUtils.equals(payType.type, "balance")) {

								PayCheckDialog.this.dismiss();
								((OrderPayActivity) activity).paySuccess();
							} else {
								if (signResult.getStat() == 2) {

									PayCheckDialog.this.dismiss();
									((OrderPayActivity) activity).paySuccess();
								} else {
									if (!TextUtils.isEmpty(signResult.sign)
											&& !TextUtils
													.isEmpty(signResult.content)) {

										String content = signResult.content;
										String sign = signResult.sign;
										Alipay alipay = new Alipay(activity,
												"", new Alipay.OnPayed() {

													@Override
													public void onPay(
															final boolean isRes) {
														// Only success is handled; a false result leaves the
														// dialog open with no message.
														if (isRes) {

															dismiss();
															// 支付成功
															((OrderPayActivity) activity)
																	.paySuccess();
														}
													}
												});
										alipay.pay(content, sign);
									} else {
										String msg = "支付签名失败，请重试~";
										MyToast.makeText(activity, msg,
												MyToast.LENGTH_LONG).show();
									}
								}
							}
						} else {
							String msg = signResult.getMsg();
							if (TextUtils.isEmpty(msg)) {
								msg = "支付签名失败，请重试~";
							}
							MyToast.makeText(activity, msg, MyToast.LENGTH_LONG)
									.show();
						}
					} else {
						ExceptionHandler.MyToastException(activity, exception,
								R.string.unknow_exception);
					}
				}
			});

			// Runs the task through the shared TaskManager; the listener above receives its
			// result.
			TaskManager.getInstance().executeTask(task);
			break;
		}

	}
}
