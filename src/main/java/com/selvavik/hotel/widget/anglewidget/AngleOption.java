package com.selvavik.hotel.widget.anglewidget;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

/**
 * Describes a badge drawn over one corner of a view: a red dot for empty text, or a red rounded
 * label holding the text. The corner is that of the view's top compound drawable when the view is
 * a TextView with one (a tab icon), otherwise that of the whole view.
 */
public class AngleOption {
	public static final int LEFT_TOP = 0;
	public static final int LEFT_BOTTOM = 1;
	public static final int RIGHT_BOTTOM = 2;
	public static final int RIGHT_TOP = 3;

	static final int BADGE_COLOR = 0xfff2473f;

	String text;
	int corner;
	/** Distance in px from the corner inwards, along both axes, to the badge centre. */
	int margin;
	/** Dot radius in px; a label is twice this tall at least. */
	int radius;
	Paint bgPaint;
	Paint textPaint;
	RectF badgeRect = new RectF();

	/**
	 * corner is one of LEFT_TOP, LEFT_BOTTOM, RIGHT_BOTTOM and RIGHT_TOP. The view only supplies
	 * the display metrics for the label text size (10sp).
	 */
	public static AngleOption buildOption(View view, String text, int corner, int margin, int radius) {
		AngleOption option = new AngleOption();
		option.text = text;
		option.corner = corner;
		option.margin = margin;
		option.radius = radius;
		option.bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		option.bgPaint.setColor(BADGE_COLOR);
		option.textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		option.textPaint.setColor(Color.WHITE);
		option.textPaint.setTextAlign(Paint.Align.CENTER);
		option.textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10,
				view.getResources().getDisplayMetrics()));
		return option;
	}

	public void drawAngle(View view, Canvas canvas) {
		Rect anchor = new Rect(0, 0, view.getWidth(), view.getHeight());
		if (view instanceof TextView) {
			Drawable top = ((TextView) view).getCompoundDrawables()[1];
			if (top != null) {
				// TextView centres its top drawable horizontally inside the padding box.
				int dw = top.getBounds().width();
				int dh = top.getBounds().height();
				int left = view.getPaddingLeft() + (view.getWidth() - view.getPaddingLeft() - view.getPaddingRight() - dw) / 2;
				anchor.set(left, view.getPaddingTop(), left + dw, view.getPaddingTop() + dh);
			}
		}
		boolean hasText = !TextUtils.isEmpty(text);
		float halfHeight = hasText ? Math.max(radius, (textPaint.descent() - textPaint.ascent()) / 2 + 1) : radius;
		float halfWidth = hasText ? Math.max(halfHeight, textPaint.measureText(text) / 2 + halfHeight / 2) : radius;

		boolean left = corner == LEFT_TOP || corner == LEFT_BOTTOM;
		boolean topSide = corner == LEFT_TOP || corner == RIGHT_TOP;
		float cx = left ? anchor.left + margin : anchor.right - margin;
		float cy = topSide ? anchor.top + margin : anchor.bottom - margin;
		// The badge is kept inside the view so it is never clipped.
		cx = Math.max(halfWidth, Math.min(view.getWidth() - halfWidth, cx));
		cy = Math.max(halfHeight, Math.min(view.getHeight() - halfHeight, cy));

		int save = canvas.save();
		canvas.translate(view.getScrollX(), view.getScrollY());
		badgeRect.set(cx - halfWidth, cy - halfHeight, cx + halfWidth, cy + halfHeight);
		canvas.drawRoundRect(badgeRect, halfHeight, halfHeight, bgPaint);
		if (hasText) {
			canvas.drawText(text, cx, cy - (textPaint.ascent() + textPaint.descent()) / 2, textPaint);
		}
		canvas.restoreToCount(save);
	}
}
