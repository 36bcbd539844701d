package com.selvavik.hotel.widget;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;
import android.widget.TextView;

import com.selvavik.hotel.widget.anglewidget.AngleOption;
import com.selvavik.hotel.widget.anglewidget.InnAngleWidget;

/**
 * TextView with a checked state and an optional corner badge. The checked state is exposed as
 * both state_checked and state_selected, so a state-list background, text colour or compound
 * drawable shows it.
 */
public class InnTextView extends TextView implements Checkable, InnAngleWidget {
	static final int[] CHECKED_STATE_SET = { android.R.attr.state_checked };

	boolean checked;
	AngleOption mAngleOption;

	public InnTextView(Context context) {
		super(context);
	}

	public InnTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public InnTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void setChecked(boolean checked) {
		if (this.checked != checked) {
			this.checked = checked;
			setSelected(checked);
			refreshDrawableState();
		}
	}

	@Override
	public boolean isChecked() {
		return checked;
	}

	@Override
	public void toggle() {
		setChecked(!checked);
	}

	@Override
	protected int[] onCreateDrawableState(int extraSpace) {
		final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
		if (checked) {
			mergeDrawableStates(drawableState, CHECKED_STATE_SET);
		}
		return drawableState;
	}

	@Override
	public void setAngleInfo(AngleOption option) {
		mAngleOption = option;
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mAngleOption != null) mAngleOption.drawAngle(this, canvas);
	}

	/**
	 * A long press copies the shown text to the clipboard and tells the user so.
	 */
	public void setLongPressCopy() {
		setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				ClipboardManager cm = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
				cm.setPrimaryClip(ClipData.newPlainText(null, getText()));
				MyToast.makeText(getContext(), "已复制到剪贴板", MyToast.LENGTH_SHORT).show();
				return true;
			}
		});
	}
}
