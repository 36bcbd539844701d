/*
 * Draws a row of page-indicator dots with one bitmap for the current page and another for every
 * other page. navigate stores the page count and a clamped position and redraws. onMeasure sizes
 * the view from the count, the dot size and the gap, and onDraw places the dots left to right. The
 * two bitmaps come from styleable attributes or from default drawables. They are recycled when the
 * view leaves its window and decoded again when it returns.
 */
package com.selvavik.hotel.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.selvavik.hotel.utility.ViewUtility;
import com.selvavik.hotel.view.R;

/**
 *
 * 导航view，类似于
 *      o --- o --- o
 */
public class NavigateView extends View {
    /**
     * Sizes in dp; init converts them to pixels for ballWidth and padding.
     */
    private static final int BALL_WIDTH = 8;
    private static final int PADDING = 4;

    int total;
    int padding;
    int curPos;
    Bitmap lightBitmap;
    Bitmap darkBitmap;
    int ballWidth;
    /**
     * The ids are kept so onAttachedToWindow can decode the bitmaps again after
     * onDetachedFromWindow recycled them.
     */
    private int lightImageId = R.drawable.navigate_dark;
    private int darkImageId = R.drawable.navigate_light;

    public NavigateView(Context context) {
        super(context);
        init(null);
    }

    public NavigateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public NavigateView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        padding = ViewUtility.dip2pixel(getContext(), PADDING);
        ballWidth = ViewUtility.dip2pixel(getContext(), BALL_WIDTH);

        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs,
                    R.styleable.NavigateView, 0, 0);
            // Attribute index 0 supplies the current-page bitmap and index 1 supplies the bitmap
            // for the other pages; each falls back to the same drawable the no-attrs branch uses.
            lightImageId = a.getResourceId(0, R.drawable.navigate_dark);
            darkImageId = a.getResourceId(1, R.drawable.navigate_light);
            lightBitmap = BitmapFactory.decodeResource(getContext()
                    .getResources(), lightImageId);
            darkBitmap = BitmapFactory.decodeResource(getContext()
                    .getResources(), darkImageId);
        } else {
            // Without attributes, the ids keep their field defaults, which name the same drawables
            // decoded here.
            lightBitmap = BitmapFactory.decodeResource(getContext()
                    .getResources(), R.drawable.navigate_dark);
            darkBitmap = BitmapFactory.decodeResource(getContext()
                    .getResources(), R.drawable.navigate_light);
        }

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width is the dots plus the gaps between them plus 2 px; e.g. total 3, ballWidth 24 and
        // padding 12 give 72 + 24 + 2 = 98. Height is one dot plus 2 px.
        int width = (total * ballWidth) + ((total - 1) * padding) + 2;
        int height = ballWidth + 2;
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Only recycled bitmaps are decoded again, so the first attach keeps the bitmaps decoded
        // in init.
        if (lightBitmap != null && lightBitmap.isRecycled()) {
            lightBitmap = BitmapFactory.decodeResource(getContext()
                    .getResources(), lightImageId);
        }
        if (darkBitmap != null && darkBitmap.isRecycled()) {
            darkBitmap = BitmapFactory.decodeResource(getContext()
                    .getResources(), darkImageId);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Frees the bitmap memory when the view leaves the window. The bitmaps are decoded again in
        // onAttachedToWindow.
        if (lightBitmap != null && !lightBitmap.isRecycled()) {
            lightBitmap.recycle();
        }
        if (darkBitmap != null && !darkBitmap.isRecycled()) {
            darkBitmap.recycle();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // With zero or one page nothing is drawn, though onMeasure still reserves space.
        if (total > 1) {
            Rect src = new Rect(0, 0, lightBitmap.getWidth(), lightBitmap.getHeight());
            Rect src1 = new Rect(0, 0, darkBitmap.getWidth(), darkBitmap.getHeight());

            for (int i = 0; i < total; i++) {
                // Dot i starts at i times (gap + dot); e.g. ballWidth 24 and padding 12 put dot 2
                // at 72..96. Each bitmap is scaled to fill a ballWidth square.
                int left = i * (padding + ballWidth);
                int right = left + ballWidth;
                Rect dstR = new Rect(left, 0, right, ballWidth);
                if (i != curPos) {
                    canvas.drawBitmap(darkBitmap, src1, dstR, null);
                } else {
                    canvas.drawBitmap(lightBitmap, src, dstR, null);
                }
            }
        }
    }

    public void navigate(int total, int position) {
        this.total = total;
        // Clamps the position into 0..total-1; e.g. with total 4, position 7 becomes 3 and -1
        // becomes 0.
        this.curPos = Math.min(total - 1, Math.max(0, position));
        invalidate();
    }

    /**
     * Takes pixels rather than dp and calls invalidate but not requestLayout, so the measured
     * width uses the new gap only after another measure pass.
     */
    public void setPadding(int padding) {
        this.padding = padding;
        invalidate();
    }

}
