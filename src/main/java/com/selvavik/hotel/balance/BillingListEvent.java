/*
 * Carries a BillingListModel as an event object; setModel can replace the model after
 * construction.
 */
package com.selvavik.hotel.balance;

import com.selvavik.hotel.model.BillingListModel;

public class BillingListEvent {
	
	private BillingListModel model;
	
	public  BillingListEvent(BillingListModel billingModel){
		this.model = billingModel; 
	}

	public BillingListModel getModel() {
		return model;
	}
	public void setModel(BillingListModel model) {
		this.model = model;
	}

}
