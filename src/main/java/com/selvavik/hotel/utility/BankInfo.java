package com.selvavik.hotel.utility;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.selvavik.hotel.task.InnmallTask;
import com.selvavik.hotel.task.TaskManager;

import java.util.HashMap;

/**
 * 银行卡号 → 银行名称, by the card's BIN (its first six digits).
 */
public class BankInfo {

	private static final HashMap<String, String> BINS = new HashMap<String, String>();

	static {
		BINS.put("622202", "工商银行");
		BINS.put("622208", "工商银行");
		BINS.put("621226", "工商银行");
		BINS.put("622848", "农业银行");
		BINS.put("621700", "建设银行");
		BINS.put("622700", "建设银行");
		BINS.put("436742", "建设银行");
		BINS.put("621661", "中国银行");
		BINS.put("456351", "中国银行");
		BINS.put("601382", "中国银行");
		BINS.put("622588", "招商银行");
		BINS.put("622580", "招商银行");
		BINS.put("622260", "交通银行");
		BINS.put("622262", "交通银行");
		BINS.put("621799", "邮储银行");
		BINS.put("622188", "邮储银行");
	}

	/**
	 * The bank of a card number, or null when the number is shorter than a BIN or its BIN is
	 * unknown.
	 */
	public static String getNameOfBank(String cardNo) {
		if (cardNo == null || cardNo.length() < 6) {
			return null;
		}
		return BINS.get(cardNo.substring(0, 6));
	}

	/**
	 * Looks the bank up off the main thread and hands the listener a reply of the form
	 * {"status":1,"data":{"bankname":..}}, or {"status":0} when the bank is unknown. The lookup
	 * service the app once asked is not known, so the answer comes from the same BIN table.
	 */
	public static void getBankNameByNet(Context context, final String cardNo,
			InnmallTask.OnTaskFinishedListener<JSONObject> listener) {
		InnmallTask<JSONObject> task = new InnmallTask<JSONObject>(context, false) {
			@Override
			protected JSONObject onTaskLoading() throws Exception {
				JSONObject reply = new JSONObject();
				String bankname = getNameOfBank(cardNo);
				if (bankname == null) {
					reply.put("status", 0);
				} else {
					JSONObject data = new JSONObject();
					data.put("bankname", bankname);
					reply.put("status", 1);
					reply.put("data", data);
				}
				return reply;
			}
		};
		task.addOnTaskFinishedListener(listener);
		TaskManager.getInstance().executeTask(task);
	}
}
