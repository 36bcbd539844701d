/*
 * Shows one Billing entry, received as a serializable extra under the key "billing", in an
 * expandable list. onCreate must call getData before initUI, because getData builds the adapter
 * that initUI attaches. initUI then expands group 0 and consumes group clicks, so that group stays
 * open.
 */
package com.selvavik.hotel.balance;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;

import com.selvavik.hotel.model.Billing;
import com.selvavik.hotel.utility.inject.ViewInject;
import com.selvavik.hotel.view.InnBaseActivity;
import com.selvavik.hotel.view.R;

public class BillingDetailsActivity extends InnBaseActivity {

	@ViewInject(id = R.id.lv_billingDetails)
	ExpandableListView listView;
	private Billing billing;
	BillingDetailsAdapter adapter;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_billing_details);
		getData();
		initUI();
	}

	/**
	 * 获取传递过来的Billing对象
	 */
	public void getData(){
		Intent intent=getIntent();
		// The extras must hold a Billing under "billing", as the row click in
		// AccountDetailsActivity sets it. The adapter receives that one object.
		billing=(Billing) intent.getExtras().getSerializable("billing");
		adapter=new BillingDetailsAdapter(getActivity(), billing);
	}

	public void initUI(){
		titlebar.setTitle(getString(R.string.billing_details));
		titlebar.leftButton().click(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				BillingDetailsActivity.this.finish();
			}
		});
		listView.setAdapter(adapter);
		listView.expandGroup(0);//展开
		listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {//去掉 Group点击效果
			
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				// Returning true marks the click as handled, so a tap never collapses or expands a
				// group.
				return true;
			}
		});

	}

	@Override
	protected String getPageName() {
		return null;
	}
}
