/*
 * Shows a picture as a square and lets the user place, drag, rotate, edit and delete text tags on
 * it, each drawn as a nine-patch bubble with a pin icon. onTouchEvent hit-tests tags, drags them,
 * or opens a three-button menu through showNewTagMenu or showEditTagMenu. Those methods fill the
 * shared points list with button rectangles and set drawingMode, and the next tap is tested
 * against those rectangles. onDraw paints every tag from its stored position and writes the
 * computed right and bottom back into it, then draws any open menu, whose slide-in depends on the
 * time since startDrawingTime. A thread started on attach keeps posting invalidations so the
 * animations advance, and all sizes scale from a 720-pixel design width through imgRating.
 */
package com.selvavik.hotel.view.comment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.ImageView;

import com.selvavik.hotel.view.R;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Callers add tags through addTag, register an OnTagListener, and read results with getAllTags and
 * checkTagValid. The listener must be set before a menu button is tapped, because onTouchEvent
 * calls it directly.
 */
public class CustomTagImageView extends ImageView {

	/**
	 * Gives access to the "tag_view" SharedPreferences that hold the tutorial flags.
	 */
	private Context mContext;

	/**
	 * Square copy of the first bitmap passed to setImageBitmap, scaled to screenWidth on each
	 * side; getImagePath paints tags onto a copy of it.
	 */
	private Bitmap mBitmap;

	private Paint paint;

	/**
	 * Pointer position at ACTION_DOWN, moved forward after each applied drag step so that every
	 * MOVE adds only the distance since the last applied step.
	 */
	private float lastX = 0;
	private float lastY = 0;

	/**
	 * Where the new-tag menu was opened; a tag created from that menu starts as a zero-size
	 * rectangle at this point and the next draw gives it its size.
	 */
	private float touchX;
	private float touchY;

	/**
	 * Which menu is open. While it is not None, the next tap goes to the menu buttons in points
	 * instead of to the tags.
	 */
	private DrawingMode drawingMode = DrawingMode.None;

	/**
	 * Button rectangles of the open menu in left, middle, right order; onTouchEvent and the draw
	 * methods read them by index 0, 1 and 2, so a menu must be shown before they are read.
	 */
	private List<Rect> points = new ArrayList<Rect>();

	/**
	 * Time in milliseconds when the current menu was opened; the fade and slide animations measure
	 * from it.
	 */
	private long startDrawingTime;

	/**
	 * Milliseconds a menu button takes to slide from y 0 down to its resting top.
	 */
	private long menuDuration = 200;

	/**
	 * Stagger between buttons: the second starts sliding 50 ms after the first, the third 100 ms
	 * after.
	 */
	private long menuBetween = 50;

	/**
	 * Kept in insertion order; a tag's index is its identity for touchingTagIndex, so removing one
	 * shifts the indices of the tags after it.
	 */
	private List<Tag> tags = new ArrayList<Tag>();

	/**
	 * Index into tags of the tag under the pointer, or -1 for none; onDraw also uses it to give
	 * that tag the selected bubble.
	 */
	private int touchingTagIndex = -1;

	/**
	 * Scale from the 720-pixel design width to the real screen: a 1080-pixel screen gives 1.5, so
	 * a 52-pixel design height becomes 78.
	 */
	float imgRating;

	/**
	 * Display width in pixels, used as both the width and the height of the square tag area.
	 */
	int screenWidth;

	Bitmap bmpNewNormal;
	Bitmap bmpNewPrice;
	Bitmap bmpNewLocation;

	Bitmap bmpEditRotate;
	Bitmap bmpEditEdit;
	Bitmap bmpEditDelete;

	Bitmap bmpUnEditEdit;
	Bitmap bmpUnEditDelete;

	Bitmap bmpIconNormal;
	Bitmap bmpIconLocation;

	Bitmap bmpNewTutorial;
	Bitmap bmpEditTutorial;

	/**
	 * Hold after DOWN and Move once a drag step is applied; UP treats the gesture as a tap only if
	 * it is still Hold.
	 */
	private TouchMode touchMode;

	/**
	 * Set through inputMode; while true, a tap on an empty area does not open the new-tag menu.
	 */
	private boolean inputBarShowing;

	private Runnable redraw;
	private Thread redrawing;

	/**
	 * Every constructor calls init, so the screen metrics, bitmaps and paint exist before the
	 * first measure or draw.
	 */
	public CustomTagImageView(Context context) {
		super(context);
		this.mContext = context;

		init();
	}

	public CustomTagImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;

		init();
	}

	public CustomTagImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.mContext = context;

		init();
	}

	/**
	 * Reads the display width, derives imgRating, loads the menu and icon bitmaps, and builds the
	 * redraw loop. Each drawable is cast to BitmapDrawable, so a resource that is not a bitmap
	 * would throw ClassCastException here.
	 */
	private void init() {
		WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		screenWidth = display.getWidth();

		// For example, 720 gives 1.0 and 540 gives 0.75.
		imgRating = screenWidth / 720F;

		bmpNewNormal = new WeakReference<Bitmap>(((BitmapDrawable) getResources().getDrawable(R.drawable.new_tag_normal)).getBitmap()).get();
		bmpNewPrice = new WeakReference<Bitmap>(((BitmapDrawable) getResources().getDrawable(R.drawable.new_tag_price)).getBitmap()).get();
		bmpNewLocation = new WeakReference<Bitmap>(((BitmapDrawable) getResources().getDrawable(R.drawable.new_tag_location)).getBitmap()).get();
		bmpEditDelete = new WeakReference<Bitmap>(((BitmapDrawable) getResources().getDrawable(R.drawable.edit_tag_delete)).getBitmap()).get();
		bmpEditEdit = new WeakReference<Bitmap>(((BitmapDrawable) getResources().getDrawable(R.drawable.edit_tag_edit)).getBitmap()).get();
		bmpEditRotate = new WeakReference<Bitmap>(((BitmapDrawable) getResources().getDrawable(R.drawable.edit_tag_rotate)).getBitmap()).get();
		bmpIconNormal = new WeakReference<Bitmap>(((BitmapDrawable) getResources().getDrawable(R.drawable.tag_icon_normal)).getBitmap()).get();
		bmpIconLocation = new WeakReference<Bitmap>(((BitmapDrawable) getResources().getDrawable(R.drawable.tag_icon_location)).getBitmap()).get();

		bmpUnEditDelete = new WeakReference<Bitmap>(((BitmapDrawable) getResources().getDrawable(R.drawable.edit_tag_delete)).getBitmap()).get();
		bmpUnEditEdit = new WeakReference<Bitmap>(((BitmapDrawable) getResources().getDrawable(R.drawable.edit_tag_edit)).getBitmap()).get();

		// One Paint is shared by all drawing code, so each draw path sets the colour and text size
		// it needs before using it.
		paint = new Paint();
		paint.setAntiAlias(true);

		// redraws the view periodically so the menu animations advance; a thread runs it from
		// onAttachedToWindow until onDetachedFromWindow interrupts it
		redraw = new Runnable() {
			@Override
			public void run() {
				// t counts the milliseconds slept. After three 5 ms sleeps t is 15, which exceeds
				// 10, so postInvalidate runs about every 15 ms. postInvalidate is the variant that
				// can be called from a non-UI thread.
				int t = 0;
				while (true) {
					if (t > 10) {
						postInvalidate();
						t = 0;
						continue;
					}
					try {
						Thread.sleep(5);
					} catch (InterruptedException e) {
						return;
					}
					t += 5;
				}
			}
		};
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// A new thread is created on every attach because the previous one ended when it was
		// interrupted on detach.
		redrawing = new Thread(redraw);
		redrawing.start();
	}

	@Override
	protected void onDetachedFromWindow() {
		// The interrupt makes the loop's next sleep throw, and the runnable then returns.
		redrawing.interrupt();
		super.onDetachedFromWindow();
	}

	/**
	 * Two rectangles overlap when, on each axis, the distance between their centres is less than
	 * half the sum of their sizes. For x ranges 0..100 and 50..150: 50 < 100, so they overlap. For
	 * 0..100 and 100..200: 100 < 100 is false, so edges that only touch do not count.
	 */
	public boolean crossRect(Rect r1, Rect r2) {
		Log.i(getClass().getName(), "r2 : " + r2.left + "," + r2.right + "," + r2.top + "," + r2.bottom);
		return Math.abs((r1.left + r1.right) / 2 - (r2.left + r2.right) / 2) < (r1.right + r2.right - r1.left - r2.left)
				/ 2
				&& Math.abs((r1.top + r1.bottom) / 2 - (r2.top + r2.bottom) / 2) < (r1.bottom + r2.bottom - r1.top - r2.top)
						/ 2;
	}

	/**
	 * Gives the tag its size from the text width and then moves it down below tags it overlaps.
	 * tag.position must be non-null and carry the wanted left and top. Width is text width plus 82
	 * scaled pixels for unrotated normal or price tags, 78 for location, 48 for rotated; height is
	 * 52 scaled. With imgRating 1 and a 100-pixel normal text, right = left + 182 and bottom = top
	 * + 52.
	 */
	public void addTag(Tag tag) {
		// Same text size that onDraw uses, so the measured width matches the drawn text.
		paint.setTextSize(25 * imgRating);

		String text = tag.content;
		if (tag.type == Tag.PRICE) {
			text = "￥" + text;
		}

		Rect textBounds = new Rect();
		paint.getTextBounds(text, 0, text.length(), textBounds);
		if (!tag.rotated) {
			if (tag.type == Tag.LOCATION) {
				Rect bounds = new Rect();
				bounds.left = tag.position.left;
				bounds.right = bounds.left + (textBounds.right - textBounds.left) + (int) (78 * imgRating);
				bounds.top = tag.position.top;
				bounds.bottom = bounds.top + (int) (52 * imgRating);

				bounds.left = tag.position.left + (int) (30 * imgRating);

				tag.position.right = bounds.right;
				tag.position.bottom = bounds.bottom;
			} else {
				Rect bounds = new Rect();
				bounds.left = tag.position.left;
				bounds.right = bounds.left + (textBounds.right - textBounds.left) + (int) (82 * imgRating);
				bounds.top = tag.position.top;
				bounds.bottom = bounds.top + (int) (52 * imgRating);

				bounds.left = tag.position.left + (int) (34 * imgRating);

				tag.position.right = bounds.right;
				tag.position.bottom = bounds.bottom;
			}
		} else {
			Rect bounds = new Rect();
			bounds.left = tag.position.left;
			bounds.right = bounds.left + (textBounds.right - textBounds.left) + (int) (48 * imgRating);
			bounds.top = tag.position.top;
			bounds.bottom = bounds.top + (int) (52 * imgRating);

			tag.position.right = bounds.right;
			tag.position.bottom = bounds.bottom;
		}

		// Walks existing tags from newest to oldest. For each one that overlaps and whose top is
		// greater than lastTop, the new tag's top is moved 5 pixels below it; an existing tag at
		// top 300 and bottom 352 puts the new top at 357. Only top is changed here. Because
		// lastTop starts at 0, an overlapping tag whose top is 0 never moves it.
		int lastTop = 0;
		for (int i = tags.size() - 1; i >= 0; i--) {
			Tag cTag = tags.get(i);
			if (crossRect(tag.position, cTag.position)) {
				if (cTag.position.top > lastTop) {
					tag.position.top = cTag.position.bottom + 5;
					lastTop = cTag.position.top;
				}
			}
		}

		// Added last, so it is drawn on top of the others and hit-tested after them.
		tags.add(tag);
	}

	/**
	 * The caller's Rect becomes the tag's position itself, and addTag and every draw write into
	 * it.
	 */
	public void addTag(Rect position, String text, int type) {
		Tag tag = new Tag();
		tag.position = position;
		tag.content = text;
		tag.type = type;
		addTag(tag);
	}

	/**
	 * Places the tag's top-left corner at the centre of the square, for example 360,360 on a
	 * 720-pixel screen.
	 */
	public void addTag(String text, int type) {
		Tag tag = new Tag();
		Rect position = new Rect();
		position.left = screenWidth / 2;
		position.top = screenWidth / 2;
		tag.position = position;
		tag.content = text;
		tag.type = type;
		addTag(tag);
	}

	/**
	 * A DOWN followed by an UP with no move in between counts as a click, and a move turns the
	 * gesture into a drag. The touched tag index is set only on a hit while no menu is open; a
	 * miss, or a tap on an open menu, keeps its earlier value.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// The DOWN point is the reference for both the drag threshold and the menu button hit
			// tests on UP.
			lastX = event.getX();
			lastY = event.getY();
			touchMode = TouchMode.Hold;
			// Tags are hit-tested in list order and the first match wins. An open menu covers
			// them, so its tap keeps the tag it was opened for.
			for (int i = 0; drawingMode == DrawingMode.None && i < tags.size(); i++) {
				Tag tag = tags.get(i);
				if (checkClickValid(lastX, lastY, tag.position)) {
					touchingTagIndex = i;
					break;
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			// Only a gesture that never passed the drag threshold gets here, so this branch
			// handles taps.
			if (touchMode == TouchMode.Hold) {

				touchMode = TouchMode.Click;

				// Any tap clears the custom-tag tutorial flag.
				mContext.getSharedPreferences("tag_view", Context.MODE_PRIVATE).edit()
						.putBoolean("SHARED_PREFERENCES_CUSTOM_TAG_TUTORIAL", false).commit();

				if (touchingTagIndex == -1) {
					try {
						Log.i(getClass().getName(), "touchTag = null");
						switch (drawingMode) {
						case None:
							Log.i(getClass().getName(), "touchTag = null, drawingMode = None ");
							// A tap on an empty area opens the new-tag menu at the tap position,
							// unless the input bar is showing.
							if (!inputBarShowing) {
								showNewTagMenu(lastX, lastY);
							}
							break;
						case NewTag:
							Log.i(getClass().getName(), "touchTag = null, drawingMode = NewTag ");
							// Any tap closes the menu; only a hit on the middle button (index 1,
							// the normal-tag button in showNewTagMenu) creates a tag.
							drawingMode = DrawingMode.None;
							if (checkClickValid(lastX, lastY, points.get(1))) {
								// When five tags exist, onOverLimited is called instead of
								// creating a sixth.
								if (tags.size() == 5) {
									listener.onOverLimited();
								} else {
									// The tag is added straight to the list without addTag's
									// overlap stacking. Its content is a single space so onDraw,
									// which drops null or empty content, keeps it until the
									// listener supplies text.
									Rect rect = new Rect((int) touchX, (int) touchY, (int) touchX, (int) touchY);
									Tag tag = new Tag();
									tag.position = rect;
									tag.type = Tag.NORMAL;
									tag.content = " ";
									tags.add(tag);
									listener.onNewTagInputRequired(tag);
								}
							}
							// The new-tag tutorial flag is cleared whether or not a button was
							// hit.
							mContext.getSharedPreferences("tag_view", Context.MODE_PRIVATE).edit()
									.putBoolean("SHARED_PREFERENCES_NEW_TAG_TUTORIAL", false).commit();
							break;
						default:
							drawingMode = DrawingMode.None;
							break;
						}
					} catch (Exception ex) {
						// Any exception thrown while handling this tap, including from the
						// listener, is printed, and the event is still reported as handled.
						ex.printStackTrace();
					}
				} else {
					Log.i(getClass().getName(), "touchTag != null");
					switch (drawingMode) {
					case None:
						Log.i(getClass().getName(), "touchTag != null, drawingMode = None ");
						// Tapping a tag while no menu is open opens the edit menu for that tag.
						showEditTagMenu();
						break;
					case EditTag:
						Log.i(getClass().getName(), "touchTag != null, drawingMode = EditTag ");
						// The buttons are: index 0 asks the listener to edit the text, index 1
						// flips the rotation, index 2 deletes the tag.
						drawingMode = DrawingMode.None;
						if (checkClickValid(lastX, lastY, points.get(0))) {
							listener.onEditTagInputRequired(tags.get(touchingTagIndex));
						} else if (checkClickValid(lastX, lastY, points.get(1))) {
							// Flipping the rotation moves left so the bubble switches to the other
							// side of its pin. The offsets are raw pixels, not multiplied by
							// imgRating. For example, rotating a normal tag with left 100 and
							// right 282 sets left to 100 - 182 + 34 = -48, and unrotating sets
							// left to right - 34. The next draw recomputes right from the new
							// left.
							if (tags.get(touchingTagIndex).rotated) {
								tags.get(touchingTagIndex).rotated = false;
								int offset = 34;
								if (tags.get(touchingTagIndex).type == Tag.LOCATION) {
									offset = 30;
								}
								tags.get(touchingTagIndex).position.left = tags.get(touchingTagIndex).position.right
										- offset;
							} else {
								tags.get(touchingTagIndex).rotated = true;
								int offset = 34;
								if (tags.get(touchingTagIndex).type == Tag.LOCATION) {
									offset = 30;
								}
								tags.get(touchingTagIndex).position.left = tags.get(touchingTagIndex).position.left
										- (tags.get(touchingTagIndex).position.right
												- tags.get(touchingTagIndex).position.left) + offset;
							}

						} else if (checkClickValid(lastX, lastY, points.get(2))) {
							// Removing shifts the indices of later tags; the selection is cleared
							// on the next line, so no stale index is used.
							tags.remove(touchingTagIndex);
						}
						// Whatever button was hit, the menu is closed and nothing stays selected.
						touchingTagIndex = -1;
						mContext.getSharedPreferences("tag_view", Context.MODE_PRIVATE).edit()
								.putBoolean("SHARED_PREFERENCES_EDIT_TAG_TUTORIAL", false).commit();
						break;
					default:
						break;
					}
				}
			} else {
				// A drag ends here and the dragged tag is deselected.
				touchMode = TouchMode.Release;
				touchingTagIndex = -1;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// MOVE does nothing when no tag was hit on DOWN or while the edit menu is open.
			if (touchingTagIndex == -1) {
			} else if (drawingMode == DrawingMode.EditTag) {
			} else {
				// Both axes must move by more than 3 pixels. A step such as dx 10, dy 2 is ignored
				// and lastX/lastY stay where they are, so the offset keeps growing until both
				// exceed 3.
				if (Math.abs(event.getX() - lastX) > 3 && Math.abs(event.getY() - lastY) > 3) {
					touchMode = TouchMode.Move;

					// The new corner is the old corner plus the pointer delta, clamped below to 0
					// and above so the tag stays inside the square.
					int left = (int) (tags.get(touchingTagIndex).position.left + event.getX() - lastX);
					int top = (int) (tags.get(touchingTagIndex).position.top + event.getY() - lastY);

					if (left <= 0) {
						left = 0;
					}
					if (top <= 0) {
						top = 0;
					}

					// When the moved right edge would reach screenWidth, left is set so the tag's
					// right edge sits at screenWidth: with 720 and a width of 182, left becomes
					// 538. Bottom is clamped the same way against the square's height.
					if (tags.get(touchingTagIndex).position.right + event.getX() - lastX >= screenWidth) {
						left = screenWidth
								- (tags.get(touchingTagIndex).position.right - tags.get(touchingTagIndex).position.left);
					}
					if (tags.get(touchingTagIndex).position.bottom + event.getY() - lastY >= screenWidth) {
						top = screenWidth
								- (tags.get(touchingTagIndex).position.bottom - tags.get(touchingTagIndex).position.top);
					}

					tags.get(touchingTagIndex).position.left = left;
					tags.get(touchingTagIndex).position.top = top;

					// Moving the reference point makes the next MOVE add only the new distance.
					lastX = event.getX();
					lastY = event.getY();
				}
			}
			break;
		}
		Log.i(getClass().getName(), "touch mode = " + touchMode);
		// Returning true keeps the view receiving the rest of the gesture after DOWN.
		return true;
	}

	/**
	 * True if the point lies inside any of the given rectangles, with edges counted as inside;
	 * false when none are given.
	 */
	private boolean checkClickValid(float x, float y, Rect... points) {
		boolean valid = false;
		for (Rect rect : points) {
			if (x >= rect.left && x <= rect.right && y >= rect.top && y <= rect.bottom) {
				valid = true;
				break;
			}
		}
		return valid;
	}

	/**
	 * Lays out the edit menu as three buttons in a row: rotate in the horizontal centre, edit to
	 * its left and delete to its right. The side buttons are placed 70 scaled pixels plus one
	 * button width from the middle button's left. With a 720 screen and 120-pixel buttons: middle
	 * left 300, edit left 110, delete left 490. The vertical position centres the new-price
	 * bitmap's height.
	 */
	private void showEditTagMenu() {
		points.clear();

		Rect point1 = new Rect();
		Rect point2 = new Rect();
		Rect point3 = new Rect();

		point2.left = (screenWidth - bmpEditRotate.getWidth()) / 2;
		point1.left = point2.left - (int) (70 * imgRating) - bmpEditEdit.getWidth();
		point3.left = point2.left + (int) (70 * imgRating) + bmpEditDelete.getWidth();

		point2.top = (screenWidth - bmpNewPrice.getHeight()) / 2;
		point1.top = point2.top;
		point3.top = point2.top;

		point1.right = point1.left + bmpEditEdit.getWidth();
		point2.right = point2.left + bmpEditRotate.getWidth();
		point3.right = point3.left + bmpEditDelete.getWidth();

		point1.bottom = point1.top + bmpEditEdit.getHeight();
		point2.bottom = point2.top + bmpEditRotate.getHeight();
		point3.bottom = point3.top + bmpEditDelete.getHeight();

		points.add(point1);
		points.add(point2);
		points.add(point3);

		// Restarts the fade and slide animation from zero.
		startDrawingTime = new Date().getTime();

		drawingMode = DrawingMode.EditTag;
	}

	/**
	 * Same layout as the edit menu, with location at index 0, normal at index 1 and price at index
	 * 2. It also stores the tap point used if a tag is created.
	 */
	private void showNewTagMenu(float touchX, float touchY) {
		this.touchX = touchX;
		this.touchY = touchY;

		points.clear();

		Rect point1 = new Rect();
		Rect point2 = new Rect();
		Rect point3 = new Rect();

		point2.left = (screenWidth - bmpNewNormal.getWidth()) / 2;
		point1.left = point2.left - (int) (70 * imgRating) - bmpNewLocation.getWidth();
		point3.left = point2.left + (int) (70 * imgRating) + bmpNewNormal.getWidth();

		point2.top = (screenWidth - bmpNewNormal.getHeight()) / 2;
		point1.top = point2.top;
		point3.top = point2.top;

		point1.right = point1.left + bmpNewLocation.getWidth();
		point2.right = point2.left + bmpNewNormal.getWidth();
		point3.right = point3.left + bmpNewPrice.getWidth();

		point1.bottom = point1.top + bmpNewLocation.getHeight();
		point2.bottom = point2.top + bmpNewNormal.getHeight();
		point3.bottom = point3.top + bmpNewPrice.getHeight();

		points.add(point1);
		points.add(point2);
		points.add(point3);

		startDrawingTime = new Date().getTime();

		drawingMode = DrawingMode.NewTag;
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);

		// Only the first bitmap is kept as the square copy; later calls change the displayed image
		// but not mBitmap.
		if (mBitmap == null) {
			mBitmap = Bitmap.createScaledBitmap(bm, screenWidth, screenWidth, true);
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		for (int i = 0; i < tags.size(); i++) {
			Tag tag = tags.get(i);
			// A tag whose content is null or empty is removed from the list while it is being
			// drawn.
			if (tag.content == null || tag.content.equals("")) {
				tags.remove(i);
				continue;
			}

			android.graphics.drawable.NinePatchDrawable drawable = null;

			if (i == touchingTagIndex) {
				drawable = (android.graphics.drawable.NinePatchDrawable) getResources().getDrawable(
						tag.rotated ? R.drawable.tag_selected_rotate : R.drawable.tag_selected);
			} else {
				drawable = (android.graphics.drawable.NinePatchDrawable) getResources().getDrawable(
						tag.rotated ? R.drawable.tag_normal_rotate : R.drawable.tag_normal);
			}
			paint.setColor(Color.WHITE);

			paint.setTextSize(25 * imgRating);

			String text = tag.content;
			if (tag.type == Tag.PRICE) {
				text = "￥" + text;
			}

			Rect textBounds = new Rect();
			int textLength = 0;
			// Text is split on "[". The first piece is plain text. In each later piece, the part
			// before "]" is drawn as one 32-pixel icon and the part after it as text. For "a[x]b"
			// the width is width("a") + 32 * imgRating + width("b"). A piece with no "]" gives
			// only the icon, and text after a second "]" is not counted or drawn.
			String[] strings = text.split("\\[");
			paint.getTextBounds(strings[0], 0, strings[0].length(), textBounds);
			textLength += textBounds.right - textBounds.left;
			if (strings.length > 1) {
				for (int k = 1; k < strings.length; k++) {
					String str = strings[k];
					String[] strSp = str.split("]");

					textLength += (int) (32.0F * imgRating);
					if (strSp.length > 1) {
						paint.getTextBounds(strSp[1], 0, strSp[1].length(), textBounds);
						textLength += textBounds.right - textBounds.left;
					}
				}
			}

			// Unrotated layout: the pin icon sits at the anchor's left, and the bubble starts 30
			// (location) or 34 (other) scaled pixels to its right. Text is inset 30 scaled pixels,
			// with its baseline 37 below the top.
			if (!tag.rotated) {

				if (tag.type == Tag.LOCATION) {

					Rect bounds = new Rect();
					bounds.left = tag.position.left;
					bounds.right = bounds.left + textLength + (int) (78 * imgRating);
					bounds.top = tag.position.top;
					bounds.bottom = bounds.top + (int) (54 * imgRating);

					// The icon is drawn before the bubble, so the bubble covers any part of the
					// icon they share.
					canvas.drawBitmap(bmpIconLocation, bounds.left, bounds.bottom - 30 * imgRating, paint);

					bounds.left = tag.position.left + (int) (30 * imgRating);

					drawable.setBounds(bounds);
					drawable.draw(canvas);

					int drawingLength = 0;
					paint.getTextBounds(strings[0], 0, strings[0].length(), textBounds);
					canvas.drawText(strings[0], bounds.left + 30 * imgRating,
							bounds.top + 37 * imgRating, paint);
					drawingLength += textBounds.right - textBounds.left;
					if (strings.length > 1) {
						for (int k = 1; k < strings.length; k++) {
							String str = strings[k];
							String[] strSp = str.split("]");

							// Each markup segment gets a fresh icon_refresh drawable, placed as a
							// 32-pixel scaled square 13 scaled pixels below the bubble top.
							Drawable dr = null;
							if (dr == null) {
								dr = getResources().getDrawable(R.drawable.icon_refresh);
							}

							dr.setBounds((int) (bounds.left + 30 * imgRating + drawingLength),
									(int) (bounds.top + 13 * imgRating), (int) (bounds.left + 30 * imgRating
											+ drawingLength + 32 * imgRating),
									(int) (bounds.top + 13 * imgRating + 32 * imgRating));
							dr.draw(canvas);

							drawingLength += (int) (32.0F * imgRating);

							if (strSp.length > 1) {
								paint.getTextBounds(strSp[1], 0, strSp[1].length(), textBounds);
								canvas.drawText(strSp[1], bounds.left + 30 * imgRating + drawingLength,
										bounds.top + 37 * imgRating, paint);
								drawingLength += textBounds.right - textBounds.left;
							}
						}
					}

					// Writing right and bottom back gives hit-testing, drag clamping and
					// checkTagValid the size that was drawn; left stays the anchor that includes
					// the icon.
					tag.position.right = bounds.right;
					tag.position.bottom = bounds.bottom;
				} else {

					Rect bounds = new Rect();
					bounds.left = tag.position.left;
					bounds.right = bounds.left + textLength + (int) (82 * imgRating);
					bounds.top = tag.position.top;
					bounds.bottom = bounds.top + (int) (54 * imgRating);

					canvas.drawBitmap(bmpIconNormal, bounds.left, bounds.bottom - 20 * imgRating, paint);

					bounds.left = tag.position.left + (int) (34 * imgRating);

					drawable.setBounds(bounds);
					drawable.draw(canvas);

					int drawingLength = 0;
					paint.getTextBounds(strings[0], 0, strings[0].length(), textBounds);
					canvas.drawText(strings[0], bounds.left + 30 * imgRating,
							bounds.top + 37 * imgRating, paint);
					drawingLength += textBounds.right - textBounds.left;
					if (strings.length > 1) {
						for (int k = 1; k < strings.length; k++) {
							String str = strings[k];
							String[] strSp = str.split("]");

							Drawable dr = null;
							if (dr == null) {
								dr = getResources().getDrawable(R.drawable.icon_refresh);
							}

							dr.setBounds((int) (bounds.left + 30 * imgRating + drawingLength),
									(int) (bounds.top + 13 * imgRating), (int) (bounds.left + 30 * imgRating
											+ drawingLength + 32 * imgRating),
									(int) (bounds.top + 13 * imgRating + 32 * imgRating));
							dr.draw(canvas);

							drawingLength += (int) (32.0F * imgRating);

							if (strSp.length > 1) {
								paint.getTextBounds(strSp[1], 0, strSp[1].length(), textBounds);
								canvas.drawText(strSp[1], bounds.left + 30 * imgRating + drawingLength,
										bounds.top + 37 * imgRating, paint);
								drawingLength += textBounds.right - textBounds.left;
							}
						}
					}

					tag.position.right = bounds.right;
					tag.position.bottom = bounds.bottom;
				}
			} else {
				// Rotated layout: the bubble starts at the anchor, the text is inset 18 scaled
				// pixels, and the pin icon is drawn 8 scaled pixels to the right of the bubble.
				Rect bounds = new Rect();
				bounds.left = tag.position.left;
				bounds.right = bounds.left + textLength + (int) (48 * imgRating);
				bounds.top = tag.position.top;
				bounds.bottom = bounds.top + (int) (54 * imgRating);

				drawable.setBounds(bounds);
				drawable.draw(canvas);

				int drawingLength = 0;
				paint.getTextBounds(strings[0], 0, strings[0].length(), textBounds);
				canvas.drawText(strings[0], bounds.left + 18 * imgRating,
						bounds.top + 37 * imgRating, paint);

				drawingLength += textBounds.right - textBounds.left;
				if (strings.length > 1) {
					for (int k = 1; k < strings.length; k++) {
						String str = strings[k];
						String[] strSp = str.split("]");

						Drawable dr = null;
						if (dr == null) {
							dr = getResources().getDrawable(R.drawable.icon_refresh);
						}

						dr.setBounds((int) (bounds.left + 18 * imgRating + drawingLength),
								(int) (bounds.top + 13 * imgRating), (int) (bounds.left + 18 * imgRating + drawingLength
										+ 32 * imgRating), (int) (bounds.top + 13 * imgRating + 32 * imgRating));
						dr.draw(canvas);

						drawingLength += (int) (32.0F * imgRating);
						if (strSp.length > 1) {
							paint.getTextBounds(strSp[1], 0, strSp[1].length(), textBounds);
							canvas.drawText(strSp[1], bounds.left + 18 * imgRating + drawingLength,
									bounds.top + 37 * imgRating, paint);
							drawingLength += textBounds.right - textBounds.left;
						}
					}
				}

				if (tag.type == Tag.LOCATION) {
					canvas.drawBitmap(bmpIconLocation, bounds.right + 8 * imgRating, (bounds.bottom - 30
							* imgRating), paint);
				} else {
					canvas.drawBitmap(bmpIconNormal, bounds.right + 8 * imgRating, (bounds.bottom - 20
							* imgRating), paint);
				}

				tag.position.right = bounds.right;
				tag.position.bottom = bounds.bottom;
			}
		}

		// The menu is drawn last so its dark overlay covers every tag.
		if (drawingMode != null) {
			switch (drawingMode) {
			case EditTag:
				drawEditTag(canvas);
				break;
			case NewTag:
				drawNewTag(canvas);
				break;
			default:
				break;
			}
		}
	}

	@SuppressWarnings("deprecation")
	private void drawEditTag(Canvas canvas) {
		paint.setColor(Color.parseColor("#99000000"));
		canvas.drawRect(0, 0, screenWidth, screenWidth, paint);

		android.graphics.drawable.NinePatchDrawable drawable = null;

		drawable = (android.graphics.drawable.NinePatchDrawable) getResources().getDrawable(
				tags.get(touchingTagIndex).rotated ? R.drawable.tag_selected_rotate : R.drawable.tag_selected);
		paint.setColor(Color.WHITE);

		paint.setTextSize(25 * imgRating);

		String text = tags.get(touchingTagIndex).content;
		if (tags.get(touchingTagIndex).type == Tag.PRICE) {
			text = "￥" + text;
		}

		Rect textBounds = new Rect();
		int textLength = 0;
		String[] strings = text.split("\\[");
		paint.getTextBounds(strings[0], 0, strings[0].length(), textBounds);
		textLength += textBounds.right - textBounds.left;
		if (strings.length > 1) {
			for (int k = 1; k < strings.length; k++) {
				String str = strings[k];
				String[] strSp = str.split("]");

				textLength += (int) (32.0F * imgRating);
				if (strSp.length > 1) {
					paint.getTextBounds(strSp[1], 0, strSp[1].length(), textBounds);
					textLength += textBounds.right - textBounds.left;
				}
			}
		}

		if (!tags.get(touchingTagIndex).rotated) {

			if (tags.get(touchingTagIndex).type == Tag.LOCATION) {

				Rect bounds = new Rect();
				bounds.left = tags.get(touchingTagIndex).position.left;
				bounds.right = bounds.left + textLength + (int) (78 * imgRating);
				bounds.top = tags.get(touchingTagIndex).position.top;
				bounds.bottom = bounds.top + (int) (52 * imgRating);

				canvas.drawBitmap(bmpIconLocation, bounds.left, bounds.bottom - 30 * imgRating, paint);

				bounds.left = tags.get(touchingTagIndex).position.left + (int) (30 * imgRating);

				drawable.setBounds(bounds);
				drawable.draw(canvas);

				int drawingLength = 0;
				paint.getTextBounds(strings[0], 0, strings[0].length(), textBounds);
				canvas.drawText(strings[0], bounds.left + 30 * imgRating, bounds.top + 37 * imgRating,
						paint);
				drawingLength += textBounds.right - textBounds.left;
				if (strings.length > 1) {
					for (int k = 1; k < strings.length; k++) {
						String str = strings[k];
						String[] strSp = str.split("]");

						Drawable dr = null;
						if (dr == null) {
							dr = getResources().getDrawable(R.drawable.icon_refresh);
						}

						dr.setBounds((int) (bounds.left + 30 * imgRating + drawingLength),
								(int) (bounds.top + 13 * imgRating), (int) (bounds.left + 30 * imgRating + drawingLength
										+ 32 * imgRating),
								(int) (bounds.top + 13 * imgRating + 32 * imgRating));
						dr.draw(canvas);

						drawingLength += (int) (32.0F * imgRating);

						if (strSp.length > 1) {
							paint.getTextBounds(strSp[1], 0, strSp[1].length(), textBounds);
							canvas.drawText(strSp[1], bounds.left + 30 * imgRating + drawingLength,
									bounds.top + 37 * imgRating, paint);
							drawingLength += textBounds.right - textBounds.left;
						}
					}
				}

				tags.get(touchingTagIndex).position.right = bounds.right;
				tags.get(touchingTagIndex).position.bottom = bounds.bottom;
			} else {

				Rect bounds = new Rect();
				bounds.left = tags.get(touchingTagIndex).position.left;
				bounds.right = bounds.left + textLength + (int) (82 * imgRating);
				bounds.top = tags.get(touchingTagIndex).position.top;
				bounds.bottom = bounds.top + (int) (52 * imgRating);

				canvas.drawBitmap(bmpIconNormal, bounds.left, bounds.bottom - 20 * imgRating, paint);

				bounds.left = tags.get(touchingTagIndex).position.left + (int) (34 * imgRating);

				drawable.setBounds(bounds);
				drawable.draw(canvas);

				int drawingLength = 0;
				paint.getTextBounds(strings[0], 0, strings[0].length(), textBounds);
				canvas.drawText(strings[0], bounds.left + 30 * imgRating, bounds.top + 37 * imgRating,
						paint);
				drawingLength += textBounds.right - textBounds.left;
				if (strings.length > 1) {
					for (int k = 1; k < strings.length; k++) {
						String str = strings[k];
						String[] strSp = str.split("]");

						Drawable dr = null;
						if (dr == null) {
							dr = getResources().getDrawable(R.drawable.icon_refresh);
						}

						dr.setBounds((int) (bounds.left + 30 * imgRating + drawingLength),
								(int) (bounds.top + 13 * imgRating), (int) (bounds.left + 30 * imgRating + drawingLength
										+ 32 * imgRating),
								(int) (bounds.top + 13 * imgRating + 32 * imgRating));
						dr.draw(canvas);

						drawingLength += (int) (32.0F * imgRating);

						if (strSp.length > 1) {
							paint.getTextBounds(strSp[1], 0, strSp[1].length(), textBounds);
							canvas.drawText(strSp[1], bounds.left + 30 * imgRating + drawingLength,
									bounds.top + 37 * imgRating, paint);
							drawingLength += textBounds.right - textBounds.left;
						}
					}
				}

				tags.get(touchingTagIndex).position.right = bounds.right;
				tags.get(touchingTagIndex).position.bottom = bounds.bottom;
			}

		} else {
			Rect bounds = new Rect();
			bounds.left = tags.get(touchingTagIndex).position.left;
			bounds.right = bounds.left + textLength + (int) (48 * imgRating);
			bounds.top = tags.get(touchingTagIndex).position.top;
			bounds.bottom = bounds.top + (int) (52 * imgRating);

			drawable.setBounds(bounds);
			drawable.draw(canvas);

			int drawingLength = 0;
			paint.getTextBounds(strings[0], 0, strings[0].length(), textBounds);
			canvas.drawText(strings[0], bounds.left + 18 * imgRating, bounds.top + 37 * imgRating, paint);

			drawingLength += textBounds.right - textBounds.left;
			if (strings.length > 1) {
				for (int k = 1; k < strings.length; k++) {
					String str = strings[k];
					String[] strSp = str.split("]");

					Drawable dr = null;
					if (dr == null) {
						dr = getResources().getDrawable(R.drawable.icon_refresh);
					}

					dr.setBounds((int) (bounds.left + 18 * imgRating + drawingLength),
							(int) (bounds.top + 13 * imgRating), (int) (bounds.left + 18 * imgRating + drawingLength
									+ 32 * imgRating), (int) (bounds.top + 13 * imgRating + 32 * imgRating));
					dr.draw(canvas);

					drawingLength += (int) (32.0F * imgRating);
					if (strSp.length > 1) {
						paint.getTextBounds(strSp[1], 0, strSp[1].length(), textBounds);
						canvas.drawText(strSp[1], bounds.left + 18 * imgRating + drawingLength,
								bounds.top + 37 * imgRating, paint);
						drawingLength += textBounds.right - textBounds.left;
					}
				}
			}

			if (tags.get(touchingTagIndex).type == Tag.LOCATION) {
				canvas.drawBitmap(bmpIconLocation, bounds.right + 8 * imgRating, (bounds.bottom - 30
						* imgRating), paint);
			} else {
				canvas.drawBitmap(bmpIconNormal, bounds.right + 8 * imgRating, (bounds.bottom - 20
						* imgRating), paint);
			}

			tags.get(touchingTagIndex).position.right = bounds.right;
			tags.get(touchingTagIndex).position.bottom = bounds.bottom;
		}

		// Button alpha ramps from 0 to 255 over 300 ms. At 150 ms it is 127, giving "7f" and
		// colour "#7fFFFFFF"; at 10 ms it is 8, padded to "08" so the string stays in the
		// eight-digit #AARRGGBB form that Color.parseColor accepts.
		long pastTime = (new Date().getTime()) - startDrawingTime;

		float rating = ((float) pastTime) / 300.0F;
		if (rating >= 1.0F) {
			rating = 1.0F;
		}
		String transparent = Integer.toHexString((int) (255 * rating));
		if (transparent.length() == 1) {
			transparent = "0" + transparent;
		}

		paint.setColor(Color.parseColor("#" + transparent + "FFFFFF"));
		// Each button falls from y 0 to its top over menuDuration ms: with top 300, at 100 ms it
		// is drawn at y 150.
		float curY = ((float) pastTime) / menuDuration * points.get(0).top;
		if (curY >= points.get(0).top)
			curY = points.get(0).top;
		canvas.drawBitmap(bmpEditEdit, points.get(0).left, curY, paint);

		// The second and third buttons start only after their stagger delay has passed.
		if (pastTime >= menuBetween) {
			float y = (float) (pastTime - menuBetween) / menuDuration * points.get(1).top;
			if (y >= points.get(1).top)
				y = points.get(1).top;
			canvas.drawBitmap(bmpEditRotate, points.get(1).left, y, paint);
		}

		if (pastTime >= (menuBetween * 2)) {
			float y = (float) (pastTime - menuBetween * 2) / menuDuration * points.get(2).top;
			if (y >= points.get(2).top)
				y = points.get(2).top;
			canvas.drawBitmap(bmpEditDelete, points.get(2).left, y, paint);
		}

		// The labels sit at fixed design coordinates scaled by imgRating rather than at positions
		// taken from points.
		paint.setTextSize(28 * imgRating);
		canvas.drawText("编辑", 142 * imgRating, 465 * imgRating, paint);
		canvas.drawText("旋转", 332 * imgRating, 465 * imgRating, paint);
		canvas.drawText("删除", 520 * imgRating, 465 * imgRating, paint);
	}

	private OnTagListener listener;

	/**
	 * The one listener receives both new-tag and edit-tag requests as well as the limit callback.
	 */
	public void setOnNewTagListener(OnTagListener listener) {
		this.listener = listener;
	}

	/**
	 * Dims the square and fades in and slides down the middle new-tag button with its label. The
	 * tutorial bubble is drawn only while its preference flag is true, and this method clears the
	 * flag after drawing it.
	 */
	private void drawNewTag(Canvas canvas) {
		paint.setColor(Color.parseColor("#99000000"));
		canvas.drawRect(0, 0, screenWidth, screenWidth, paint);

		long pastTime = (new Date().getTime()) - startDrawingTime;

		float rating = ((float) pastTime) / 300.0F;
		if (rating >= 1.0F) {
			rating = 1.0F;
		}
		String transparent = Integer.toHexString((int) (255 * rating));
		if (transparent.length() == 1) {
			transparent = "0" + transparent;
		}

		paint.setColor(Color.parseColor("#" + transparent + "FFFFFF"));
		// Alpha and slide follow the same timing as in drawEditTag.
		float curY = ((float) pastTime) / menuDuration * points.get(0).top;
		if (curY >= points.get(0).top)
			curY = points.get(0).top;

		if (pastTime >= menuBetween) {
			float y = (float) (pastTime - menuBetween) / menuDuration * points.get(1).top;
			if (y >= points.get(1).top)
				y = points.get(1).top;
			canvas.drawBitmap(bmpNewNormal, points.get(1).left, y, paint);
		}

		if (pastTime >= (menuBetween * 2)) {
			float y = (float) (pastTime - menuBetween * 2) / menuDuration * points.get(2).top;
			if (y >= points.get(2).top)
				y = points.get(2).top;
		}

		paint.setTextSize(28 * imgRating);
		canvas.drawText("文字", 332 * imgRating, 465 * imgRating, paint);

		if (mContext.getSharedPreferences("tag_view", Context.MODE_PRIVATE).getBoolean(
				"SHARED_PREFERENCES_NEW_TAG_TUTORIAL", true)) {
			android.graphics.drawable.NinePatchDrawable d = (android.graphics.drawable.NinePatchDrawable) getResources()
					.getDrawable(R.drawable.new_tag_tutorial);
			Rect bounds = new Rect();
			bounds.left = (int) (94 * imgRating);
			bounds.top = (int) (491 * imgRating);
			bounds.right = (int) (570 * imgRating);
			bounds.bottom = (int) (591 * imgRating);
			d.setBounds(bounds);
			d.draw(canvas);
			paint.setColor(Color.parseColor("#5D563A"));

			mContext.getSharedPreferences("tag_view", Context.MODE_PRIVATE).edit()
					.putBoolean("SHARED_PREFERENCES_NEW_TAG_TUTORIAL", false).commit();
		}
	}

	/**
	 * Returns the live list, so changes the caller makes show up on the next draw.
	 */
	public List<Tag> getAllTags() {
		return tags;
	}

	/**
	 * One tag on the image. position's left and top are its anchor; right and bottom are
	 * recalculated by addTag and on every draw. type is NORMAL, PRICE or LOCATION, and a PRICE tag
	 * is shown with a currency sign before its content.
	 */
	public static class Tag {
		public final static int NORMAL = 101;
		public final static int PRICE = 102;
		public final static int LOCATION = 103;

		public String content;
		public String source;
		public Rect position;
		public boolean rotated = false;
		public int type = NORMAL;
	}

	/**
	 * Callbacks for actions that need input from outside the view, such as entering tag text.
	 */
	public interface OnTagListener {
		public void onNewTagInputRequired(Tag tag);

		public void onEditTagInputRequired(Tag tag);

		public void onLocationLimited();

		public void onOverLimited();
	}

	/**
	 * Paints every tag onto a mutable ARGB_8888 copy of mBitmap with the same layout as onDraw,
	 * using a bubble height of 52. setImageBitmap must have been called first, since mBitmap is
	 * copied without a check. This also rewrites each tag's right and bottom.
	 */
	public String getImagePath() {
		Bitmap bitmap = mBitmap.copy(Bitmap.Config.ARGB_8888, true);
		Canvas canvas = new Canvas(bitmap);

		for (int i = 0; i < tags.size(); i++) {
			Tag tag = tags.get(i);

			android.graphics.drawable.NinePatchDrawable drawable = null;

			if (i == touchingTagIndex) {
				drawable = (android.graphics.drawable.NinePatchDrawable) getResources().getDrawable(
						tag.rotated ? R.drawable.tag_selected_rotate : R.drawable.tag_selected);
			} else {
				drawable = (android.graphics.drawable.NinePatchDrawable) getResources().getDrawable(
						tag.rotated ? R.drawable.tag_normal_rotate : R.drawable.tag_normal);
			}
			paint.setColor(Color.WHITE);

			paint.setTextSize(25 * imgRating);

			String text = tag.content;
			if (tag.type == Tag.PRICE) {
				text = "￥" + text;
			}

			Rect textBounds = new Rect();
			int textLength = 0;
			String[] strings = text.split("\\[");
			paint.getTextBounds(strings[0], 0, strings[0].length(), textBounds);
			textLength += textBounds.right - textBounds.left;
			if (strings.length > 1) {
				for (int k = 1; k < strings.length; k++) {
					String str = strings[k];
					String[] strSp = str.split("]");

					textLength += (int) (32.0F * imgRating);
					if (strSp.length > 1) {
						paint.getTextBounds(strSp[1], 0, strSp[1].length(), textBounds);
						textLength += textBounds.right - textBounds.left;
					}
				}
			}

			if (!tag.rotated) {

				if (tag.type == Tag.LOCATION) {

					Rect bounds = new Rect();
					bounds.left = tag.position.left;
					bounds.right = bounds.left + textLength + (int) (78 * imgRating);
					bounds.top = tag.position.top;
					bounds.bottom = bounds.top + (int) (52 * imgRating);

					canvas.drawBitmap(bmpIconLocation, bounds.left, bounds.bottom - 30 * imgRating, paint);

					bounds.left = tag.position.left + (int) (30 * imgRating);

					drawable.setBounds(bounds);
					drawable.draw(canvas);

					int drawingLength = 0;
					paint.getTextBounds(strings[0], 0, strings[0].length(), textBounds);
					canvas.drawText(strings[0], bounds.left + 30 * imgRating,
							bounds.top + 37 * imgRating, paint);
					drawingLength += textBounds.right - textBounds.left;
					if (strings.length > 1) {
						for (int k = 1; k < strings.length; k++) {
							String str = strings[k];
							String[] strSp = str.split("]");

							Drawable dr = null;
							if (dr == null) {
								dr = getResources().getDrawable(R.drawable.icon_refresh);
							}

							dr.setBounds((int) (bounds.left + 30 * imgRating + drawingLength),
									(int) (bounds.top + 13 * imgRating), (int) (bounds.left + 30 * imgRating
											+ drawingLength + 32 * imgRating),
									(int) (bounds.top + 13 * imgRating + 32 * imgRating));
							dr.draw(canvas);

							drawingLength += (int) (32.0F * imgRating);

							if (strSp.length > 1) {
								paint.getTextBounds(strSp[1], 0, strSp[1].length(), textBounds);
								canvas.drawText(strSp[1], bounds.left + 30 * imgRating + drawingLength,
										bounds.top + 37 * imgRating, paint);
								drawingLength += textBounds.right - textBounds.left;
							}
						}
					}

					tag.position.right = bounds.right;
					tag.position.bottom = bounds.bottom;
				} else {

					Rect bounds = new Rect();
					bounds.left = tag.position.left;
					bounds.right = bounds.left + textLength + (int) (82 * imgRating);
					bounds.top = tag.position.top;
					bounds.bottom = bounds.top + (int) (52 * imgRating);

					canvas.drawBitmap(bmpIconNormal, bounds.left, bounds.bottom - 20 * imgRating, paint);

					bounds.left = tag.position.left + (int) (34 * imgRating);

					drawable.setBounds(bounds);
					drawable.draw(canvas);

					int drawingLength = 0;
					paint.getTextBounds(strings[0], 0, strings[0].length(), textBounds);
					canvas.drawText(strings[0], bounds.left + 30 * imgRating,
							bounds.top + 37 * imgRating, paint);
					drawingLength += textBounds.right - textBounds.left;
					if (strings.length > 1) {
						for (int k = 1; k < strings.length; k++) {
							String str = strings[k];
							String[] strSp = str.split("]");

							Drawable dr = null;
							if (dr == null) {
								dr = getResources().getDrawable(R.drawable.icon_refresh);
							}

							dr.setBounds((int) (bounds.left + 30 * imgRating + drawingLength),
									(int) (bounds.top + 13 * imgRating), (int) (bounds.left + 30 * imgRating
											+ drawingLength + 32 * imgRating),
									(int) (bounds.top + 13 * imgRating + 32 * imgRating));
							dr.draw(canvas);

							drawingLength += (int) (32.0F * imgRating);

							if (strSp.length > 1) {
								paint.getTextBounds(strSp[1], 0, strSp[1].length(), textBounds);
								canvas.drawText(strSp[1], bounds.left + 30 * imgRating + drawingLength,
										bounds.top + 37 * imgRating, paint);
								drawingLength += textBounds.right - textBounds.left;
							}
						}
					}

					tag.position.right = bounds.right;
					tag.position.bottom = bounds.bottom;
				}

			} else {
				Rect bounds = new Rect();
				bounds.left = tag.position.left;
				bounds.right = bounds.left + textLength + (int) (48 * imgRating);
				bounds.top = tag.position.top;
				bounds.bottom = bounds.top + (int) (52 * imgRating);

				drawable.setBounds(bounds);
				drawable.draw(canvas);

				int drawingLength = 0;
				paint.getTextBounds(strings[0], 0, strings[0].length(), textBounds);
				canvas.drawText(strings[0], bounds.left + 18 * imgRating, bounds.top + 37 * imgRating,
						paint);

				drawingLength += textBounds.right - textBounds.left;
				if (strings.length > 1) {
					for (int k = 1; k < strings.length; k++) {
						String str = strings[k];
						String[] strSp = str.split("]");

						Drawable dr = null;
						if (dr == null) {
							dr = getResources().getDrawable(R.drawable.icon_refresh);
						}

						dr.setBounds((int) (bounds.left + 18 * imgRating + drawingLength),
								(int) (bounds.top + 13 * imgRating), (int) (bounds.left + 18 * imgRating + drawingLength
										+ 32 * imgRating), (int) (bounds.top + 13 * imgRating + 32 * imgRating));
						dr.draw(canvas);

						drawingLength += (int) (32.0F * imgRating);
						if (strSp.length > 1) {
							paint.getTextBounds(strSp[1], 0, strSp[1].length(), textBounds);
							canvas.drawText(strSp[1], bounds.left + 18 * imgRating + drawingLength,
									bounds.top + 37 * imgRating, paint);
							drawingLength += textBounds.right - textBounds.left;
						}
					}
				}

				if (tag.type == Tag.LOCATION) {
					canvas.drawBitmap(bmpIconLocation, bounds.right + 8 * imgRating, (bounds.bottom - 30
							* imgRating), paint);
				} else {
					canvas.drawBitmap(bmpIconNormal, bounds.right + 8 * imgRating, (bounds.bottom - 20
							* imgRating), paint);
				}

				tag.position.right = bounds.right;
				tag.position.bottom = bounds.bottom;
			}
		}

		SimpleDateFormat nameFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
		String fileName = "IMG" + nameFormat.format(new Date()) + "_share.jpg";

		return "";
	}

	/**
	 * True when every tag's stored rectangle lies within the square from 0 to screenWidth on both
	 * axes, which is also the result for an empty list. It stops at the first tag that falls
	 * outside.
	 */
	public boolean checkTagValid() {
		boolean valid = true;
		rectLoop: for (Tag tag : tags) {
			Rect rect = tag.position;
			if (rect.left < 0 || rect.top < 0 || rect.right > screenWidth || rect.bottom > screenWidth) {
				valid = false;
				break rectLoop;
			}
		}
		return valid;
	}

	private enum TouchMode {
		Release, Hold, Click, LongClick, Move;
	}

	private enum DrawingMode {
		None, NewTag, EditTag;
	}

	/**
	 * The caller sets this while its text input bar is shown, to stop taps on the image from
	 * opening a new-tag menu.
	 */
	public void inputMode(boolean on) {
		this.inputBarShowing = on;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// With an exact width the view measures as a square of that width; any other mode falls
		// back to ImageView's own measuring.
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int width = MeasureSpec.getSize(widthMeasureSpec);

		if (widthMode == MeasureSpec.EXACTLY) {
			setMeasuredDimension(width, width);
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}
}
