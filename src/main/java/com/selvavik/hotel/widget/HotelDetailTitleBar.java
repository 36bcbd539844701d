/*
 * Builds a hotel detail title bar from the titlebar_view_hoteldetail layout: init inflates it,
 * caches the back area, title, icons and background holder, then attaches it, and every
 * constructor calls init. Chainable methods return this, so a caller can wire the back action,
 * show optional icons with click handlers and append centered or right-aligned extra views in one
 * expression. Collect state lives in isCollected and changes only through setCollected, which also
 * swaps the icon.
 */
package com.selvavik.hotel.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selvavik.hotel.utility.FocusChangedUtils;
import com.selvavik.hotel.utility.ViewUtility;
import com.selvavik.hotel.view.InnmallApp;
import com.selvavik.hotel.view.R;

public class HotelDetailTitleBar extends RelativeLayout{
    
    private ImageView iv_back,iv_collect,iv_zhuanpiao;
    
    private TextView center_title;
    
    private View titlebarcontent;
    
    private LinearLayout ll_back;

    private boolean isCollected = false;
    
    public HotelDetailTitleBar(Context context){
        super(context);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflating with attachToRoot false and adding afterwards resolves the layout's parameters
        // against this RelativeLayout while keeping addView as the single attach step.
        ViewGroup layout = (ViewGroup) inflater.inflate(R.layout.titlebar_view_hoteldetail, this, false);
        titlebarcontent = layout.findViewById(R.id.titlebarcontent);
        iv_collect = (ImageView) layout.findViewById(R.id.iv_collect);
        iv_zhuanpiao = (ImageView) layout.findViewById(R.id.iv_zhuanpiao);
        ll_back = (LinearLayout) layout.findViewById(R.id.left_view);
        center_title = (TextView) layout.findViewById(R.id.center_title);
        iv_back = (ImageView) layout.findViewById(R.id.iv_back);
        addView(layout);
    }
    
    public HotelDetailTitleBar addCenterView(View view) {
        LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The view is centered in the whole bar and drawn over earlier children, including the
        // inflated title, because it is added last.
        layoutParams.addRule(CENTER_IN_PARENT, RelativeLayout.TRUE);
        view.setLayoutParams(layoutParams);
        addView(view);
        return this;
    }
    
    public HotelDetailTitleBar addRightView(int layout) {
        // Inflated against this bar only to resolve its layout attributes; the other overload
        // replaces them with right-aligned parameters before attaching.
        View v = LayoutInflater.from(getContext()).inflate(layout, this, false);
        return addRightView(v);
    }

    public HotelDetailTitleBar addRightView(View view) {
        LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        // Leaves a 7 dip gap at the right edge, converted by ViewUtility.dip2pixel.
        layoutParams.rightMargin = ViewUtility.dip2pixel(getContext(),7);
        view.setLayoutParams(layoutParams);
        addView(view);
        return this;
    }
    
    public void setView(View view) {
        // Removes every child, the inflated bar included, so later calls to the icon, title and
        // background setters change views that are no longer on screen.
        removeAllViews();
        addView(view, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }
    
    public HotelDetailTitleBar leftReturnButton(OnClickListener l){
    	ll_back.setOnClickListener(l);
    	// Passes 50 dip for each of the four sides to the touch-area helper for the back area,
    	// converted with the application instance rather than this view's context.
    	FocusChangedUtils.expandTouchArea(ll_back, 
    			ViewUtility.dip2pixel(InnmallApp.getInstance(), 50), 
    			ViewUtility.dip2pixel(InnmallApp.getInstance(), 50), 
    			ViewUtility.dip2pixel(InnmallApp.getInstance(), 50), 
    			ViewUtility.dip2pixel(InnmallApp.getInstance(), 50));
        return this;
    }
    
    public HotelDetailTitleBar leftButtonImg(int res){
    	iv_back.setImageResource(res);
    	return this;
    }
    
    public HotelDetailTitleBar collectButton(OnClickListener l){
    	// The optional icons become visible only when a handler is attached; zhuanpiaoVisibility
    	// can hide the zhuanpiao icon again afterwards.
    	iv_collect.setVisibility(View.VISIBLE);
    	iv_collect.setOnClickListener(l);
    	return this;
    }
    
    public HotelDetailTitleBar zhuanpiaoButton(OnClickListener l){
    	iv_zhuanpiao.setVisibility(View.VISIBLE);
    	iv_zhuanpiao.setOnClickListener(l);
    	return this;
    }
    
    public HotelDetailTitleBar zhuanpiaoVisibility(int visibility){
    	iv_zhuanpiao.setVisibility(visibility);
    	return this;
    }
    
    public HotelDetailTitleBar zhuanpiaoImgResource(int res){
    	iv_zhuanpiao.setImageResource(res);
    	return this;
    }
    
    public void centerContent(String center_tv){
    	center_title.setText(center_tv);
    }
    
    /**
     * Keeps the flag and the icon in step; isCollected reports false until this is first called
     * with true.
     */
    public void setCollected(boolean collected) {
    	if(collected){
    		iv_collect.setImageResource(R.drawable.titlebar_hoteldetail_collected);
    		isCollected = true;
    	}else{
    		iv_collect.setImageResource(R.drawable.titlebar_hoteldetail_collect);
    		isCollected = false;
    	}
	}
    
    public boolean isCollected(){
    	return isCollected;
    }
    
    public HotelDetailTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public HotelDetailTitleBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }
    
    /**
     * 设置上方Title背景图
     */
    public void setBg(int res) {
        titlebarcontent.setBackgroundResource(res);
    }

    /**
     * 设置上方Title背景图
     */
    public void setBgDrawable(Drawable drawable) {
        titlebarcontent.setBackgroundDrawable(drawable);
    }

    public void setBgColor(int color) {
        titlebarcontent.setBackgroundColor(color);
    }
}
