/*
 * Walks the photo-comment flow across several screens: picking from the album, cropping, placing
 * tags on CustomTagImageView, choosing them in TagListActivity, and sending. Hand-offs between
 * screens are done by hand. next catches each started intent in a shared one-element array and
 * builds that screen. Results go back through receiveResult with the saved intent. Because each
 * call to next overwrites started[0], a test copies the request it must answer before starting the
 * next screen. Other tests tap the tag picture directly to check its menus, and check that
 * destroying the tag step ends its redrawing thread.
 */
package com.selvavik.hotel.view.comment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.provider.MediaStore;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;

import com.selvavik.hotel.App;
import com.selvavik.hotel.app.photo.PhotoAlbumSelectionActivity;
import com.selvavik.hotel.model.CommentSummar;
import com.selvavik.hotel.model.TagsListModel;
import com.selvavik.hotel.view.MainActivity;
import com.selvavik.hotel.view.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class CommentPhotoTest {

	/** The screen that the activity started last, once it has. */
	static <T extends Activity> T next(final Activity from, Class<T> type, final Intent[] started) throws Exception {
		App.waitFor(type.getSimpleName() + " starts", new Callable<Boolean>() {
			public Boolean call() {
				started[0] = shadowOf(from).getNextStartedActivity();
				return started[0] != null;
			}
		});
		assertEquals(type.getName(), started[0].getComponent().getClassName());
		return Robolectric.buildActivity(type, started[0]).setup().get();
	}

	/**
	 * A down and an up at the same point, 50 ms apart, make one tap.
	 */
	static void tap(CustomTagImageView view, float x, float y) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	/** The tag step on a plain picture, opened as the crop step opens it. */
	static ActivityController<CommentPicTagEditActivity> tagStep() throws Exception {
		MainActivity main = App.start();
		// launch only records the intent on main. The tag screen is then built from it with the
		// path of a new picture.
		CommentPicTagEditActivity.launch(main, CommentCommitActivityTest.picture(main, "tags.jpg").getPath());
		return Robolectric.buildActivity(CommentPicTagEditActivity.class, shadowOf(main).getNextStartedActivity()).setup();
	}

	/** A tap on the photo opens the new-tag menu; its middle button (the plain tag) asks for the text. */
	static TagListActivity placeTag(CommentPicTagEditActivity tagEdit, float x, float y, Intent[] started) throws Exception {
		CustomTagImageView pic = (CustomTagImageView) tagEdit.findViewById(R.id.pic_view);
		tap(pic, x, y);
		// The first tap opens the new-tag menu at x,y. The second tap hits the menu's middle
		// button, which is reached at half of screenWidth on both axes.
		tap(pic, pic.screenWidth / 2f, pic.screenWidth / 2f);
		final TagListActivity tags = next(tagEdit, TagListActivity.class, started);
		// The tag list fills its groups asynchronously, so the caller gets the screen only once at
		// least one group is shown.
		App.waitFor("the tag list", new Callable<Boolean>() {
			public Boolean call() {
				ExpandableListView list = (ExpandableListView) tags.findViewById(R.id.tag_list_view);
				return list.getExpandableListAdapter() != null && list.getExpandableListAdapter().getGroupCount() > 0;
			}
		});
		return tags;
	}

	/** Puts a photo in the phone's media store, as the camera does. */
	static void addToMediaStore(ContentResolver resolver) throws Exception {
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.DISPLAY_NAME, "IMG_0001.jpg");
		values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
		// Inserting a row gives a DATA path. A real JPEG is then written at that path so the album
		// can list and open it.
		Cursor row = resolver.query(resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values),
				new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		row.moveToFirst();
		File file = new File(row.getString(0));
		row.close();
		// The folders on the path may not exist yet.
		file.getParentFile().mkdirs();
		OutputStream out = new FileOutputStream(file);
		Bitmap photo = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
		photo.eraseColor(Color.rgb(40, 120, 200));
		photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
	}

	/** From the order's comments: a photo of the album, cropped, two tags (one listed, one typed), sent. */
	@Test
	public void aPhotoWithTwoTagsIsSentAndListed() throws Exception {
		MainActivity main = CommentCommitActivityTest.startSignedIn();
		// The photo is added before the comments open, so the album later lists exactly one
		// picture.
		addToMediaStore(main.getContentResolver());
		final CommentActivity comments = CommentCommitActivityTest.openFromOrder(main);
		Intent[] started = new Intent[1];

		comments.findViewById(R.id.right_tv).performClick();
		// right_tv on the comments screen opens a dialog of picture sources, and txt_Album chooses
		// the album.
		ShadowDialog.getLatestDialog().findViewById(R.id.txt_Album).performClick();
		PhotoAlbumSelectionActivity album = next(comments, PhotoAlbumSelectionActivity.class, started);
		// The photo grid is the first child of the fragment in frag_primary.
		final GridView grid = (GridView) ((ViewGroup) album.getSupportFragmentManager()
				.findFragmentById(R.id.frag_primary).getView()).getChildAt(0);
		App.waitFor("the album shows the photo", new Callable<Boolean>() {
			public Boolean call() {
				return grid.getAdapter().getCount() == 1;
			}
		});
		// Clicking the only photo closes the album with a result. That result is handed back to
		// the comments screen for the intent that started the album.
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, grid.getAdapter().getItemId(0));
		assertTrue(album.isFinishing());
		shadowOf(comments).receiveResult(started[0], shadowOf(album).getResultCode(), shadowOf(album).getResultIntent());

		// The comments screen answers the album's result by starting the crop step. The crop
		// step's right_tv then starts the tag step.
		CommentPicEditActivity crop = next(comments, CommentPicEditActivity.class, started);
		crop.findViewById(R.id.right_tv).performClick();
		CommentPicTagEditActivity tagEdit = next(crop, CommentPicTagEditActivity.class, started);

		TagListActivity tags = placeTag(tagEdit, 20, 30, started);
		// The request is copied because the next call to placeTag overwrites started[0].
		Intent asked = started[0];
		ExpandableListView list = (ExpandableListView) tags.findViewById(R.id.tag_list_view);
		String listed = ((TagsListModel.Tags) list.getExpandableListAdapter().getChild(0, 0)).name;
		// The click uses the list's flat position for child 0 of group 0, so the first listed tag
		// is taken.
		list.performItemClick(list, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 0)), 0);
		shadowOf(tagEdit).receiveResult(asked, shadowOf(tags).getResultCode(), shadowOf(tags).getResultIntent());

		// The second tag is placed lower down and gets typed text instead of a listed tag.
		tags = placeTag(tagEdit, 20, 220, started);
		asked = started[0];
		((EditText) tags.findViewById(R.id.tag_et)).setText("采光好");
		tags.findViewById(R.id.right_tv).performClick();
		shadowOf(tagEdit).receiveResult(asked, shadowOf(tags).getResultCode(), shadowOf(tags).getResultIntent());

		tagEdit.findViewById(R.id.right_tv).performClick();
		final CommentCommitActivity commit = next(tagEdit, CommentCommitActivity.class, started);
		((EditText) commit.findViewById(R.id.commentContent_tv)).setText("窗外就是广场");
		commit.findViewById(R.id.btn_hotel_like).performClick();
		commit.findViewById(R.id.right_tv).performClick();
		App.waitFor("the comment heads the list", new Callable<Boolean>() {
			public Boolean call() {
				return "窗外就是广场".equals(((CommentSummar) CommentActivityTest.rows(comments).getItem(0)).content);
			}
		});
		CommentSummar first = (CommentSummar) CommentActivityTest.rows(comments).getItem(0);
		// Tags come back in the order they were placed.
		assertEquals(2, first.getTags().size());
		assertEquals(listed, first.getTags().get(0).name);
		assertEquals("采光好", first.getTags().get(1).name);
		// Both the crop step and the tag step must have closed once the comment was sent.
		assertTrue(crop.isFinishing() && tagEdit.isFinishing());
	}

	/** Closing the tag step ends the thread that redraws its picture. */
	@Test
	public void closingTheTagStepEndsThePicturesRedrawing() throws Exception {
		ActivityController<CommentPicTagEditActivity> tagStep = tagStep();
		// Counts the threads inside CustomTagImageView's inner classes before the destroy. The
		// wait passes once at least one of them has ended.
		final int running = CommentActivityTest.redrawing(CustomTagImageView.class);
		tagStep.destroy();
		App.waitFor("the redrawing ends", new Callable<Boolean>() {
			public Boolean call() {
				return CommentActivityTest.redrawing(CustomTagImageView.class) < running;
			}
		});
	}

	/** With a tag's edit menu open, its rotate button turns that tag, not another tag lying under the button. */
	@Test
	public void theEditMenuActsOnTheTagItWasOpenedFor() throws Exception {
		CustomTagImageView pic = (CustomTagImageView) tagStep().get().findViewById(R.id.pic_view);
		// c is both the x and the y of the menus' middle button.
		float c = pic.screenWidth / 2f;
		tap(pic, 20, 30);
		tap(pic, c, c); // a tag at 20,30
		tap(pic, c, c);
		tap(pic, c, c); // a tag at the middle, under the menus' middle button
		tap(pic, 20, 30); // the first tag's edit menu
		tap(pic, c, c); // its rotate button
		// Index 0 is the tag placed first. The second tag sits under the button, so if it turned,
		// the tap went to the wrong tag.
		assertTrue(pic.getAllTags().get(0).rotated);
		assertFalse(pic.getAllTags().get(1).rotated);
	}

	/** A tap on a tag while the new-tag menu is open closes the menu; tags can still be placed after. */
	@Test
	public void aTapOnATagClosesTheNewTagMenu() throws Exception {
		CustomTagImageView pic = (CustomTagImageView) tagStep().get().findViewById(R.id.pic_view);
		float c = pic.screenWidth / 2f;
		tap(pic, 20, 30);
		tap(pic, c, c); // a tag at 20,30
		tap(pic, 20, 220); // the new-tag menu
		tap(pic, 20, 30); // on the tag
		tap(pic, 20, 220);
		tap(pic, c, c);
		// Two tags are expected: the first one, and one at 20,220. This shows that the tap on the
		// tag closed the menu and new tags can still be placed.
		assertEquals(2, pic.getAllTags().size());
	}
}
