/*
 * Uploads an order through InmallProtocol.orderUpload, either as a background task or through the
 * static upload method.
 */
package com.selvavik.hotel.order;

import android.content.Context;

import com.selvavik.hotel.model.Order;
import com.selvavik.hotel.model.UploadOrderResult;
import com.selvavik.hotel.protocol.InmallProtocol;
import com.selvavik.hotel.task.InnmallTask;
import com.selvavik.hotel.utility.Debug;

public class UploadOrderTask extends InnmallTask<UploadOrderResult> {

	Order order;

	public UploadOrderTask(Context mContext, Order order) {
		super(mContext);
		this.order = order;
	}

	@Override
	protected UploadOrderResult onTaskLoading() throws Exception {
		 return upload(order);
	}

	/**
	 * Makes up to three attempts, sleeping 300 ms after each failure including the last, and
	 * returns the first successful result, or null if all three throw. An interrupt during the
	 * sleep is only printed, and the loop continues.
	 */
	public static UploadOrderResult upload(Order order) {
		for (int i = 0; i < 3; i++) {
			try {

				return InmallProtocol.orderUpload(order);
			} catch (Exception e) {
				Debug.error("UploadOrderTask", e.toString());
				try {
					Thread.sleep(300);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
			}
		}
		return null;
	}
}
