/*
 * Tests the customer-service chat, opened from the row on the me tab. One test sends a typed
 * message and the other sends a photo from the album. Each waits for its own message and the
 * service's reply to appear in the chat list. find walks the view tree for a text, openChat climbs
 * from that text to its clickable row, and waitForMessage polls the list's adapter for an entry of
 * a given type and text.
 */
package com.selvavik.hotel.view.consumerservice;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.selvavik.hotel.App;
import com.selvavik.hotel.model.ConsumerServiceMsgModel;
import com.selvavik.hotel.view.MainActivity;
import com.selvavik.hotel.view.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class ConsumerServiceActivityTest {

	/** The view on the screen that shows the text, or null. */
	private static View find(View view, String text) {
		// A depth-first search: a matching TextView is returned before its children or any later
		// siblings are searched.
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The chat, opened from the "me" tab's customer service row. */
	private static ConsumerServiceActivity openChat() throws Exception {
		final MainActivity main = App.start();
		main.findViewById(R.id.usercenter_rb).performClick();
		App.waitFor("the customer service row", new Callable<Boolean>() {
			public Boolean call() {
				return find(main.findViewById(R.id.fragmentgp4), "在线客服") != null;
			}
		});
		View row = find(main.findViewById(R.id.fragmentgp4), "在线客服");
		// The clickable row is the nearest ancestor that carries a tag, so the loop climbs from
		// the matching text until it finds one.
		while (row.getTag() == null) {
			row = (View) row.getParent();
		}
		row.performClick();
		Intent chat = shadowOf(main).getNextStartedActivity();
		return Robolectric.buildActivity(ConsumerServiceActivity.class, chat).setup().get();
	}

	/** Waits for a message of the type and text in the chat, and returns it. */
	private static ConsumerServiceMsgModel waitForMessage(Activity chat, final String type, final String text)
			throws Exception {
		final ListView list = (ListView) chat.findViewById(R.id.lv_service_center);
		final ConsumerServiceMsgModel[] found = new ConsumerServiceMsgModel[1];
		App.waitFor(type + " " + text, new Callable<Boolean>() {
			public Boolean call() {
				ListAdapter adapter = list.getAdapter();
				// The loop runs to the end, so when several entries match, the last one wins. A
				// null text matches any entry of the type.
				for (int i = 0; i < adapter.getCount(); i++) {
					Object item = adapter.getItem(i);
					if (item instanceof ConsumerServiceMsgModel && type.equals(((ConsumerServiceMsgModel) item).getMsgtype())
							&& (text == null || text.equals(((ConsumerServiceMsgModel) item).getText()))) {
						found[0] = (ConsumerServiceMsgModel) item;
					}
				}
				return found[0] != null;
			}
		});
		return found[0];
	}

	/**
	 * A message sent appears in the chat, reaches the server, and the service's answer arrives by
	 * polling; both show on the chat's screen.
	 */
	@Test
	public void aMessageSentIsAnsweredByPolling() throws Exception {
		final ConsumerServiceActivity chat = openChat();
		TextView input = (TextView) chat.findViewById(R.id.edt_service_center_input);
		input.setText("请问发票怎么开");
		// Sends the message the way the keyboard's send key would.
		input.onEditorAction(EditorInfo.IME_ACTION_SEND);

		ConsumerServiceMsgModel mine = waitForMessage(chat, "user_text", "请问发票怎么开");
		// The input is emptied as soon as the message is sent.
		assertEquals("", input.getText().toString());
		waitForMessage(chat, "text", "发票请在离店时向酒店前台索取，抬头可以写公司名称");
		// The send state is read after the reply has arrived, and by then the message must be
		// marked as sent successfully.
		assertEquals(ConsumerServiceMsgModel.MSG_ISSENDED_SEND_SUCCESS, mine.getIsSended());
		// Beyond the list's data, the visible screen text must show both messages.
		App.waitFor("the chat shows both", () -> App.screenText(chat).contains("请问发票怎么开")
				&& App.screenText(chat).contains("发票请在离店时向酒店前台索取"));
	}

	/** A photo picked from the album is uploaded and the service answers it. */
	@Test
	public void aPhotoFromTheAlbumIsSent() throws Exception {
		ConsumerServiceActivity chat = openChat();
		File photo = new File(chat.getCacheDir(), "room.png");
		FileOutputStream out = new FileOutputStream(photo);
		Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();

		chat.findViewById(R.id.btn_service_center_extra).performClick();
		chat.findViewById(R.id.selphoto).performClick();
		Intent album = shadowOf(chat).getNextStartedActivity();
		ArrayList<String> picked = new ArrayList<String>();
		picked.add(photo.getPath());
		// The album's answer is made by hand: an "albums" list holding the photo's path, returned
		// with RESULT_OK.
		shadowOf(chat).receiveResult(album, Activity.RESULT_OK, new Intent().putExtra("albums", picked));

		waitForMessage(chat, "text", "图片已收到，客服会尽快查看");
		// The image message is matched by its path, and it must be marked as sent successfully.
		assertEquals(ConsumerServiceMsgModel.MSG_ISSENDED_SEND_SUCCESS,
				waitForMessage(chat, "user_image", photo.getPath()).getIsSended());
	}
}
