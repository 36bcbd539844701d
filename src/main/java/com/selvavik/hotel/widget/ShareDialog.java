/*
 * Full-screen dialog that lists share targets in a white panel at the bottom, two per row. Tapping
 * outside the panel dismisses it, and tapping an item passes its index to the listener. setItems
 * must be called before the dialog is first shown, because onCreate reads the items once to build
 * the view.
 */
package com.selvavik.hotel.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selvavik.hotel.utility.Util;
import com.selvavik.hotel.utility.ViewUtility;
import com.selvavik.hotel.view.R;

public class ShareDialog extends Dialog implements android.view.View.OnClickListener{
	
	/**
	 * Static, so setItems on any instance replaces the list for every dialog.
	 */
	public static String[] items;
	DialogInterface.OnClickListener onClickListener;
	public ShareDialog(Context context) {
		super(context, R.style.fullscreenDialog);
	}
	
	public void setItems(String[] items,DialogInterface.OnClickListener onClickListener){
		ShareDialog.items = items;
		this.onClickListener=onClickListener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// With no items, no content view is set.
		if(Util.getArrayLength(items)>0){
			FrameLayout page = new FrameLayout(getContext());
			page.setBackgroundResource(R.color.transparent);
			// The transparent layer fills the screen, so taps outside the panel dismiss; taps on
			// items go to their own listener instead.
			page.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dismiss();
				}
			});
			
			LinearLayout content = new LinearLayout(getContext());
			content.setOrientation(LinearLayout.VERTICAL);
			content.setBackgroundColor(0xffffffff);
			content.setPadding(0, ViewUtility.dip2pixel(getContext(), 10), 0, ViewUtility.dip2pixel(getContext(), 10));
			// Each pass consumes two items through the inner i++, e.g. 3 items give rows [0,1] and
			// [2, blank].
			for(int i=0;i<items.length;i++){
				LinearLayout row = new LinearLayout(getContext());
				row.setOrientation(LinearLayout.HORIZONTAL);
				String col1 = items[i];
				row.addView(createTv(col1,i));
				i++;
				if(i<items.length){
					row.addView(createTv(items[i],i));
				}else{
					//对于最后一个空缺位置，加一个空位替补上
					row.addView(createTv("",-1));
				}
				content.addView(row,ViewUtility.fillwidth_wrapheight_param());
			}
			FrameLayout.LayoutParams contentParam = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.WRAP_CONTENT);
			contentParam.gravity = Gravity.BOTTOM;
			page.addView(content,contentParam);
			setContentView(page);
		}
		
	}
	
	/**
	 * An icon is chosen only when the label exactly matches one of four fixed labels; any other
	 * label has no icon. The index is kept in the tag, and the −1 placeholder gets no click
	 * listener. Weight 1 splits each row evenly.
	 */
	private TextView createTv(String item,int position){
		TextView tv = new TextView(getContext());
		Drawable drawable = null;
		if(TextUtils.equals("新浪微博", item)){
			drawable = getContext().getResources().getDrawable(R.drawable.share_sina);
		}else if(TextUtils.equals("短信", item)){
			drawable = getContext().getResources().getDrawable(R.drawable.share_sms);
		}else if(TextUtils.equals("微信好友", item)){
			drawable = getContext().getResources().getDrawable(R.drawable.share_weixin);
		}else if(TextUtils.equals("微信朋友圈", item)){
			drawable = getContext().getResources().getDrawable(R.drawable.share_pyq);
		}
		if(drawable!=null){
			drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		}
		tv.setCompoundDrawables(null, drawable, null, null);
		tv.setTextColor(getContext().getResources().getColor(R.color.blacktext));
		tv.setTextSize(14);
		tv.setGravity(Gravity.CENTER);
		tv.setCompoundDrawablePadding(ViewUtility.dip2pixel(getContext(), 10));
		tv.setPadding(0, ViewUtility.dip2pixel(getContext(), 10), 0, ViewUtility.dip2pixel(getContext(), 10));
		tv.setTag(Integer.valueOf(position));
		tv.setText(item);
		if(position>-1){
			tv.setOnClickListener(this);
		}
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		param.weight=1;
		tv.setLayoutParams(param);
		return tv;
	}

	@Override
	public void onClick(View v) {
		if(v!=null&&onClickListener!=null){
			// The index is parsed back from the tag and passed with this dialog; the dialog is not
			// dismissed here.
			onClickListener.onClick(this,Integer.valueOf(v.getTag().toString()));
		}
	}

}
