/*
 * Shows a clear icon at the right edge while the field is focused and holds text, and empties the
 * field when a tap ends on that area. showDel is the shared state: setText, onTextChanged and
 * onFocusChange set it from text length and focus, while dispatchDraw and onTouchEvent read it.
 * getInputOrThrow validates the text for callers.
 */
package com.selvavik.hotel.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.selvavik.hotel.utility.ViewUtility;
import com.selvavik.hotel.view.InnmallApp;
import com.selvavik.hotel.view.R;
import com.selvavik.hotel.webhacker.Utils;

public class InnEditText extends EditText implements View.OnFocusChangeListener {
	
	
	/**
	 * Clear icon; its bounds start at the origin and dispatchDraw moves the canvas to place it.
	 */
	Drawable delDrawable;
	/**
	 * Set from the first InnEditText styled attribute, default true; when false the icon is
	 * neither drawn nor tappable.
	 */
	boolean enableShowDel = true;
	boolean showDel;
	int defaultPaddingRight;
	
	public InnEditText(Context context) {
		super(context);
		init(null);
	}
	public InnEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs);
	}
	public InnEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(attrs);
	}
	private void init(AttributeSet attrs){
		TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.InnEditText, 0, 0);
		boolean showDel = a.getBoolean(0, true);
		setEnableShowDel(showDel);
		a.recycle();
		
		delDrawable = getResources().getDrawable(R.drawable.edit_delete);
		delDrawable.setBounds(0, 0,delDrawable.getIntrinsicWidth(),delDrawable.getIntrinsicHeight());
		setOnFocusChangeListener(this);
		defaultPaddingRight = ViewUtility.dip2pixel(getContext(), 5);
	}
	
	public void setEnableShowDel(boolean enable){
		enableShowDel= enable;
	}
	@Override
	public void setText(CharSequence text, BufferType type) {
		super.setText(text, type);
		if(text!=null && text.length()>0){
			if(isFocused()){
				showDel = true;
			}
			// Puts the cursor after the last character whenever non-empty text is set.
			setSelection(length());
		}else{
			showDel = false;
		}
		invalidate();
	}
	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if(!enableShowDel) return;
		if(!showDel) return;
		canvas.save();
		// Centres the icon vertically, e.g. height 48 and icon 24 give top 12.
		int top= (getHeight()-delDrawable.getIntrinsicHeight())/2;
		int right =getPaddingRight();
		if(right<=0){ 
			right = defaultPaddingRight;
		}
		final int width = getWidth();
		// Adding getScrollX keeps the icon at the visible right edge after the text has scrolled
		// sideways.
		canvas.translate(width-delDrawable.getIntrinsicWidth()-right+getScrollX(), top);
		delDrawable.draw(canvas);
		canvas.restore();
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		final float x = event.getX();
		// Only the release of a touch to the right of width minus icon width minus right padding
		// clears; the event still goes on to super.
		if(enableShowDel&&showDel&&event.getAction()==MotionEvent.ACTION_UP&& x>(getWidth()-delDrawable.getIntrinsicWidth()-getPaddingRight())){
			setText("");
		}
		return super.onTouchEvent(event);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		
		// Keeps the view tall enough for the icon plus vertical padding.
		int height = Math.max(getMeasuredHeight(), delDrawable.getIntrinsicHeight() + getPaddingBottom() + getPaddingTop());
		setMeasuredDimension(getMeasuredWidth(), height);
	}
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if(hasFocus){
			Editable e = getText();
			if(e!=null&&e.length()>0){
				setSelection(e.length());
				showDel = true;
				postInvalidate();
			}else{
				showDel = false;
				postInvalidate();
			}
		}else{
			showDel = false;
			postInvalidate();
		}
	}
	
	@Override
	protected void onTextChanged(CharSequence text, int start,
			int lengthBefore, int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		Editable e = getText();
		if(e!=null&&e.length()>0&&isFocused()){
			showDel = true;
			postInvalidate();
		}else{
			showDel = false;
			postInvalidate();
		}
	}
	
	/**
	 * 不需要处理Editable 类型
	 */
	public String getString() {
		return getText().toString();
	}
	/**
	 * Returns the text, or plays ColorAnimation, shows wrongToast if given and throws a bare
	 * Exception when the text is empty or, with a non-empty reg, Utils.findMatch returns an empty
	 * result; an empty reg skips the format check.
	 */
	public String getInputOrThrow(String reg, String wrongToast) throws Exception {
		String input = getString();
		// 空判断
		if (TextUtils.isEmpty(input)) {
			// 通知动画
			startAnimation(new ColorAnimation(this));
			// Toast
			if (!TextUtils.isEmpty(wrongToast)) {
				MyToast.makeText(InnmallApp.getInstance(), wrongToast, MyToast.LENGTH_SHORT).show();
			}
			// Exception
			throw (new Exception());
		}

		// 内容格式判断
		if (!TextUtils.isEmpty(reg) && TextUtils.isEmpty(Utils.findMatch(input, reg))) {
			// 通知动画
			startAnimation(new ColorAnimation(this));
			// Toast
			if(!TextUtils.isEmpty(wrongToast)){
				MyToast.makeText(InnmallApp.getInstance(), wrongToast, MyToast.LENGTH_SHORT).show();
			}
			// Exception
			throw (new Exception());
		}
		return input;
	}

}
