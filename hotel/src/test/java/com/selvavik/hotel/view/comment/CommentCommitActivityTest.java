/*
 * Tests the comment-sending screen from start to end. Each test signs a guest in, opens the
 * hotel's comments from a finished order's detail, and starts the send screen with a new photo and
 * two tags. The helpers here build each of those steps, and CommentPhotoTest and
 * TagListActivityTest reuse them. One test sends a comment and expects it at the top of the list
 * with its tags, and expects the place score to rise. The other sends with no text and expects an
 * error toast while the screen stays open.
 */
package com.selvavik.hotel.view.comment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.selvavik.hotel.App;
import com.selvavik.hotel.data.Constants;
import com.selvavik.hotel.model.CommentSummar;
import com.selvavik.hotel.model.CommentTag;
import com.selvavik.hotel.order.OrderDetailActivity;
import com.selvavik.hotel.order.OrderDetailActivityTest;
import com.selvavik.hotel.task.AuthPhoneTask;
import com.selvavik.hotel.task.TaskManager;
import com.selvavik.hotel.view.MainActivity;
import com.selvavik.hotel.view.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class CommentCommitActivityTest {

	/** Signs the guest of the finished order in (as the sign-in screen's task does). */
	static MainActivity startSignedIn() throws Exception {
		MainActivity main = App.start();
		// The sign-in task runs through TaskManager directly, so the guest is signed in without
		// opening the sign-in screen.
		TaskManager.getInstance().executeTask(new AuthPhoneTask(main, "13800138000", "abc123", 0));
		App.waitFor("signed in", new Callable<Boolean>() {
			public Boolean call() {
				// Sign-in counts as done once the token is set and starts with "u". The null check
				// comes first because the token stays unset until the task finishes.
				return Constants.TOKEN != null && Constants.TOKEN.startsWith("u");
			}
		});
		return main;
	}

	/** The comments of the hotel of the guest's finished order, opened from that order's detail. */
	static CommentActivity openFromOrder(MainActivity main) throws Exception {
		// Clicking comment_view on the detail only records an intent. The comments screen is built
		// from that intent, so it opens for that order's hotel.
		OrderDetailActivity detail = OrderDetailActivityTest.finishedOrder(main);
		detail.findViewById(R.id.comment_view).performClick();
		CommentActivity comments = Robolectric.buildActivity(CommentActivity.class,
				shadowOf(detail).getNextStartedActivity()).setup().get();
		// The footer "已加载全部" means every page has loaded, so the rows no longer change when a test
		// reads them.
		CommentActivityTest.waitForFooter(comments, "已加载全部");
		return comments;
	}

	static File picture(MainActivity main, String name) throws Exception {
		// Writes a 300×300 single-colour JPEG to the app's files directory. A second call with the
		// same name overwrites the file.
		Bitmap bitmap = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.rgb(40, 120, 200));
		File file = new File(main.getFilesDir(), name);
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		return file;
	}

	/**
	 * The coordinates are percent strings such as "20%", and every tag built here is aligned
	 * right.
	 */
	static CommentTag tag(String name, String kind, String x, String y) {
		CommentTag tag = new CommentTag();
		tag.name = name;
		tag.kind = kind;
		tag.x_percent = x;
		tag.y_percent = y;
		tag.align = "right";
		return tag;
	}

	/**
	 * Starts the send screen as the comments screen would, with the picture path and two tags. Tag
	 * order matters: aSentCommentHeadsTheList expects 近地铁 at index 0 and 床品干净 at index 1.
	 */
	static CommentCommitActivity openCommit(CommentActivity comments, File picture) {
		ArrayList<CommentTag> tags = new ArrayList<CommentTag>();
		tags.add(tag("近地铁", "位置", "20%", "30%"));
		tags.add(tag("床品干净", "卫生", "50%", "60%"));
		CommentCommitActivity.launch(comments, picture.getPath(), tags);
		return Robolectric.buildActivity(CommentCommitActivity.class,
				shadowOf(comments).getNextStartedActivity()).setup().get();
	}

	static String toastText() {
		// Reads the latest toast's text through its R.id.text view.
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text)).getText().toString();
	}

	static float placeScore(CommentActivity comments) {
		// The score is parsed as a float so that two readings can be compared as numbers.
		return Float.parseFloat(((TextView) comments.findViewById(R.id.txt_place_score)).getText().toString());
	}

	/** From a finished order's detail, a comment with a photo, two tags and a like is sent; it closes the screen, heads the hotel's list and lifts the score of its tags' kind. */
	@Test
	public void aSentCommentHeadsTheList() throws Exception {
		MainActivity main = startSignedIn();
		final CommentActivity comments = openFromOrder(main);
		// The score is read before sending, so the last assertion checks for a rise rather than a
		// fixed value.
		float place = placeScore(comments);
		final CommentCommitActivity commit = openCommit(comments, picture(main, "photo.jpg"));
		((EditText) commit.findViewById(R.id.commentContent_tv)).setText("早餐丰富，房间安静");
		((CheckBox) commit.findViewById(R.id.btn_hotel_like)).performClick();
		// Sending is asynchronous, so the test waits for the outcome instead of asserting right
		// away.
		commit.findViewById(R.id.right_tv).performClick();
		App.waitFor("the comment is listed", new Callable<Boolean>() {
			public Boolean call() {
				// Both conditions must hold: the send screen is closing, and row 0 of the comments
				// list now has the new text, which shows the list was reloaded.
				return commit.isFinishing() && "早餐丰富，房间安静".equals(
						((CommentSummar) CommentActivityTest.rows(comments).getItem(0)).content);
			}
		});
		CommentSummar first = (CommentSummar) CommentActivityTest.rows(comments).getItem(0);
		assertEquals("0", first.vated);
		assertEquals("近地铁", first.getTags().get(0).name);
		assertEquals("床品干净", first.getTags().get(1).name);
		// The uploaded photo's address comes back on each tag's card_id, under the server's
		// comment-picture path.
		assertTrue(first.getTags().get(0).card_id.startsWith(App.server().url() + "/innmall_comments/pic/"));
		assertTrue(placeScore(comments) > place);
	}

	/** With no text the comment is refused: the screen stays and says so. */
	@Test
	public void aCommentWithNoTextIsRefused() throws Exception {
		MainActivity main = startSignedIn();
		final CommentActivity comments = openFromOrder(main);
		final CommentCommitActivity commit = openCommit(comments, picture(main, "empty.jpg"));
		commit.findViewById(R.id.right_tv).performClick();
		App.waitFor("the refusal", new Callable<Boolean>() {
			public Boolean call() {
				// The toast stays null until the send fails, so it is checked before its text is
				// read.
				return ShadowToast.getLatestToast() != null
						&& commit.getString(R.string.unknow_exception).equals(toastText());
			}
		});
		// The screen must stay open so the guest can add text and send again.
		assertFalse(commit.isFinishing());
	}
}
