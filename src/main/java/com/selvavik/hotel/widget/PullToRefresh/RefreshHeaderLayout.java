package com.selvavik.hotel.widget.PullToRefresh;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.selvavik.hotel.utility.ViewUtility;

/**
 * The pull indicator shared by PullToRefreshBase and the list-only
 * com.selvavik.hotel.widget.PullToRefreshListView: an arrow or a spinner beside a label and an
 * optional "last updated" line. It keeps the pull state and the offset at which it is shown;
 * applyOffset shows an offset, by default by making this view that tall, and hosts that show it
 * another way override it.
 * <p>
 * Pulling moves it by half the finger's distance. Past its content's height it is armed, and a
 * release then starts refreshing, which keeps it open at its content's height until reset().
 */
public class RefreshHeaderLayout extends ViewGroup {
	public static final int STATE_RESET = 0;
	public static final int STATE_PULL = 1;
	public static final int STATE_RELEASE = 2;
	public static final int STATE_REFRESHING = 3;
	static final int ANIMATION_DURATION = 250;

	final boolean fromEnd;
	int state = STATE_RESET;
	int offset;
	LinearLayout content;
	TextView arrow;
	ProgressBar progress;
	TextView label;
	TextView subLabel;
	CharSequence refreshingLabel = "正在刷新...";
	ValueAnimator animator;

	/**
	 * fromEnd is true for the indicator pulled up from below the content: its content sits at its
	 * top edge and its texts speak of pulling up.
	 */
	public RefreshHeaderLayout(Context context, boolean fromEnd) {
		super(context);
		this.fromEnd = fromEnd;
		int padding = ViewUtility.dip2pixel(context, 12);

		content = new LinearLayout(context);
		content.setOrientation(LinearLayout.HORIZONTAL);
		content.setGravity(Gravity.CENTER);
		content.setPadding(padding, padding, padding, padding);

		FrameLayout icon = new FrameLayout(context);
		arrow = new TextView(context);
		arrow.setTextSize(18);
		arrow.setTextColor(Color.GRAY);
		icon.addView(arrow, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		progress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		progress.setVisibility(View.GONE);
		icon.addView(progress, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		content.addView(icon, new LinearLayout.LayoutParams(ViewUtility.dip2pixel(context, 24), LayoutParams.WRAP_CONTENT));

		LinearLayout texts = new LinearLayout(context);
		texts.setOrientation(LinearLayout.VERTICAL);
		texts.setGravity(Gravity.CENTER_HORIZONTAL);
		label = new TextView(context);
		label.setTextSize(14);
		label.setTextColor(Color.GRAY);
		texts.addView(label);
		subLabel = new TextView(context);
		subLabel.setTextSize(12);
		subLabel.setTextColor(Color.GRAY);
		subLabel.setVisibility(View.GONE);
		texts.addView(subLabel);
		LinearLayout.LayoutParams textsLp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		textsLp.leftMargin = padding / 2;
		content.addView(texts, textsLp);

		addView(content);
		updateViews();
	}

	/** Shows the indicator open by offset pixels; the default makes this view that tall. */
	protected void applyOffset(int offset) {
		ViewGroup.LayoutParams lp = getLayoutParams();
		lp.height = offset;
		setLayoutParams(lp);
	}

	public int getOffset() {
		return offset;
	}

	public boolean isRefreshing() {
		return state == STATE_REFRESHING;
	}

	/** The height at which the indicator is fully shown. */
	public int getContentHeight() {
		if (content.getMeasuredHeight() == 0) {
			content.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		}
		return content.getMeasuredHeight();
	}

	/** Follows a finger that has moved distance pixels since the pull began. */
	public void onPull(int distance) {
		if (state == STATE_REFRESHING) return;
		cancelAnimation();
		setOffsetNow(Math.max(0, distance / 2));
		setState(offset >= getContentHeight() ? STATE_RELEASE : STATE_PULL);
	}

	/**
	 * Ends a pull. An armed pull starts refreshing when canRefresh is true and returns true;
	 * anything else closes the indicator and returns false.
	 */
	public boolean onRelease(boolean canRefresh) {
		if (state == STATE_REFRESHING) return false;
		if (state == STATE_RELEASE && canRefresh) {
			setRefreshing(true);
			return true;
		}
		reset();
		return false;
	}

	/** Opens the indicator at its full height in the refreshing state. */
	public void setRefreshing(boolean smooth) {
		setState(STATE_REFRESHING);
		moveTo(getContentHeight(), smooth);
	}

	/** Closes the indicator. */
	public void reset() {
		setState(STATE_RESET);
		moveTo(0, true);
	}

	public void setRefreshingLabel(CharSequence text) {
		refreshingLabel = text;
		updateViews();
	}

	/** Second line under the label, e.g. when the data was last updated; empty hides it. */
	public void setLastUpdatedLabel(CharSequence text) {
		subLabel.setText(text);
		subLabel.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
		// The content's height may change with the second line.
		content.forceLayout();
		content.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
	}

	private void setState(int newState) {
		if (state != newState) {
			state = newState;
			updateViews();
		}
	}

	private void updateViews() {
		boolean refreshing = state == STATE_REFRESHING;
		progress.setVisibility(refreshing ? View.VISIBLE : View.GONE);
		arrow.setVisibility(refreshing ? View.GONE : View.VISIBLE);
		// The arrow points the way the finger goes until release arms the pull, then flips.
		boolean pointsDown = fromEnd == (state == STATE_RELEASE);
		arrow.setText(pointsDown ? "↓" : "↑");
		if (refreshing) {
			label.setText(refreshingLabel);
		} else if (state == STATE_RELEASE) {
			label.setText("松开刷新");
		} else {
			label.setText(fromEnd ? "上拉刷新" : "下拉刷新");
		}
	}

	private void setOffsetNow(int newOffset) {
		offset = newOffset;
		applyOffset(newOffset);
	}

	private void cancelAnimation() {
		if (animator != null) {
			animator.cancel();
			animator = null;
		}
	}

	private void moveTo(int target, boolean smooth) {
		cancelAnimation();
		if (offset == target) return;
		if (!smooth) {
			setOffsetNow(target);
			return;
		}
		animator = ValueAnimator.ofInt(offset, target);
		animator.setDuration(ANIMATION_DURATION);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				setOffsetNow((Integer) animation.getAnimatedValue());
			}
		});
		animator.start();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The content always gets its full height; this view may be shorter and clips it.
		content.measure(MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getMode(widthMeasureSpec)),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		int height = resolveSize(content.getMeasuredHeight(), heightMeasureSpec);
		ViewGroup.LayoutParams lp = getLayoutParams();
		if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED && lp != null && lp.height >= 0) {
			height = lp.height;
		}
		setMeasuredDimension(resolveSize(content.getMeasuredWidth(), widthMeasureSpec), height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int h = content.getMeasuredHeight();
		int top = fromEnd ? 0 : b - t - h;
		content.layout(0, top, r - l, top + h);
	}
}
