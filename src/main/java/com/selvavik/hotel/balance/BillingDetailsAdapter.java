/*
 * Adapts a single Billing record to an ExpandableListView with one group row and its child rows.
 * The group row shows the signed amount and the record's source. Each child row shows a labelled
 * field read through getChild, such as the trade time or the order number. setBilling swaps in
 * another record and makes the list rebind. View holders stored in the view tags let recycled rows
 * skip the findViewById lookups.
 */
package com.selvavik.hotel.balance;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.selvavik.hotel.model.Billing;
import com.selvavik.hotel.order.OrderDetailActivity;
import com.selvavik.hotel.utility.TimeUtil;
import com.selvavik.hotel.view.R;

public class BillingDetailsAdapter extends BaseExpandableListAdapter {
	public static int TYPE_PAY = 0;
	public static int TYPE_INCOME = 1;
	public static int TYPE_CHILDREN_NORMAL=0;
	public static int TYPE_CHILDREN_LINE=1;
	
	private Context context;
	private Billing billing;
	private LayoutInflater inflater;

	/**
	 * notifyDataSetChanged makes the list call the get*View methods again, so the rows show the
	 * new record's values.
	 */
	public void setBilling(Billing billing){
		this.billing = billing;
		notifyDataSetChanged();
	}
	
	public BillingDetailsAdapter(Context context, Billing billing) {
		this.context = context;
		this.billing = billing;
		inflater=LayoutInflater.from(context);
	}

	@Override
	public int getGroupCount() {
		
		// There is only one group, and it always stands for the held record, whatever
		// groupPosition is.
		return 1;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Because the count is 2, the list asks getChild and getChildView only for positions 0 and
		// 1.
		return 2;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return billing;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		
		// Values come back as Objects and are cast to String in getChildView, so the time and
		// order fields must be Strings.
		switch (childPosition) {
			case 0:
				return billing.getCreateTime();//交易时间
			case 1:
				return billing.getOrderID();//交易号
			case 2:
				return billing.getAmountLefts() + "\u5143";//交易后金额 
			default:
				return billing.toString();
		}
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return groupPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		ParentViewHolder parentViewHolder = null;
		
		// Only a fresh row is inflated; a recycled row already carries its holder in its tag. The
		// layout follows getGroupType, so the list hands back rows of the same type.
		if(convertView==null){
			parentViewHolder = new ParentViewHolder();
		
			switch (getGroupType(groupPosition)) {
			case 0:
				convertView=inflater.inflate(R.layout.item_parent_group_pay, null);
				parentViewHolder.tv_pay=(TextView) convertView.findViewById(R.id.item_tv_pay);
				break;
			case 1:
				convertView=inflater.inflate(R.layout.item_parent_group_income, null);
				parentViewHolder.tv_income=(TextView) convertView.findViewById(R.id.item_tv_income);
				break;
			default:
				break;
			}
				
			// The type label is looked up after the switch, on whichever layout was inflated.
			parentViewHolder.tv_type=(TextView) convertView.findViewById(R.id.item_tv_type);
			
			convertView.setTag(parentViewHolder);
		} else {
			parentViewHolder=(ParentViewHolder) convertView.getTag();
		}
		
		// The sign depends on the direction code. "102" gives "- ", "101" gives "+ ", and any
		// other code gives no sign. For example, amount 50 with direction 102 becomes "- 50"
		// followed by the unit character.
		String prefix ="";
		if(billing.getDirection().equals("102")){//Debit 支出
			prefix ="- ";
		} else if(billing.getDirection().equals("101")){//credit 收入
			prefix ="+ ";
		}
		String money = prefix + billing.getAmounts() + "\u5143";
		SpannableString ss = new SpannableString(money);
	    // Only the last character, the appended unit, is drawn at half size.
	    ss.setSpan(new RelativeSizeSpan(0.5f),money.length()-1,money.length(),Spannable.SPAN_INCLUSIVE_EXCLUSIVE);  
	    parentViewHolder.tv_pay.setText(ss);
		
		parentViewHolder.tv_type.setText(billing.getSource());
		
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		ChildViewHolder childViewHolder = null;
		
		// Child layouts follow getChildType, so positions 0 and 1 use item_child_line; both
		// layouts are read for the same two text ids.
		if(convertView==null){
			childViewHolder = new ChildViewHolder();
			switch (getChildType(groupPosition,childPosition)) {
			case 0:
				convertView=inflater.inflate(R.layout.item_child_normal, null);
				break;

			case 1:
				convertView=inflater.inflate(R.layout.item_child_line, null);
				break;
				
			default:
				break;
			}
			childViewHolder.tv_typeTitle=(TextView) convertView.findViewById(R.id.child_tv_typeTitle);
			childViewHolder.tv_typeContent=(TextView) convertView.findViewById(R.id.child_tv_typeContent);
			convertView.setTag(childViewHolder);
		} else {
			childViewHolder=(ChildViewHolder) convertView.getTag();
		}
		switch (childPosition) {
		case 0:
			childViewHolder.tv_typeTitle.setText(context.getString(R.string.item_tradeDate));
			
			// The creation-time string is converted for display by TimeUtil.longToDate.
			childViewHolder.tv_typeContent.setText(TimeUtil.longToDate((String) getChild(groupPosition, childPosition)));
			
			// A listener is set on every bind, even an empty one, because a recycled row may still
			// hold the order-opening listener from position 1; this one replaces it.
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
				}
			});
			break;
			
		case 1:
			childViewHolder.tv_typeTitle.setText(context.getString(R.string.item_order_num));
			
			String orderId = (String) getChild(groupPosition, childPosition);
			
			childViewHolder.tv_typeContent.setText(orderId);
			
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The order screen opens only when the record has a non-empty inner id; that
					// id is passed, not the displayed order number.
					if(!TextUtils.isEmpty(billing.getInnerId())){
						OrderDetailActivity.launch(BillingDetailsAdapter.this.context, billing.getInnerId(), 0);
					}
				}
			});
			break;
		case 2:
			childViewHolder.tv_typeTitle.setText(context.getString(R.string.item_balance));
			childViewHolder.tv_typeContent.setText((String) getChild(groupPosition, childPosition));

			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {}
			});
			break;
		default:
			break;
		}
		
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Children can't be selected; rows react only through the click listeners set on their
		// views.
		return false;
	}

	@Override
	public int getGroupTypeCount() {
		// Two group types are declared, matching the two layouts in getGroupView.
		return 2;
	}

	@Override
	public int getGroupType(int groupPosition) {
		// Every group reports the pay type, so the pay layout and tv_pay are the ones used.
		return TYPE_PAY;
	}

	@Override
	public int getChildType(int groupPosition, int childPosition) {
		
		// Position 2 maps to the normal layout, and every other position maps to the line layout.
		switch (childPosition) {
			case 2:
				return TYPE_CHILDREN_NORMAL;
			default:
				return TYPE_CHILDREN_LINE;
		}
	}

	@Override
	public int getChildTypeCount() {
		return 2;
	}

	/**
	 * Holds a group row's text views; tv_pay or tv_income is found depending on which layout was
	 * inflated.
	 */
	class ParentViewHolder {
		TextView tv_pay;
		TextView tv_income;
		TextView tv_type;
	}
	
	class ChildViewHolder {
		TextView tv_typeTitle;
		TextView tv_typeContent;
	}
}
