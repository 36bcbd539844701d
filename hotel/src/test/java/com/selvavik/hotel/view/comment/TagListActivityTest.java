/*
 * Checks the typed-tag path of TagListActivity. Pressing right_tv with an empty field shows a
 * toast and the screen stays open. Emptying the field shows the signed-in guest's earlier tags,
 * and tapping one closes the screen and returns that tag as its result.
 */
package com.selvavik.hotel.view.comment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.selvavik.hotel.App;
import com.selvavik.hotel.model.TagsListModel;
import com.selvavik.hotel.view.MainActivity;
import com.selvavik.hotel.view.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class TagListActivityTest {

	/** "完成" with no text is refused; emptying the field offers the guest's earlier tags, and a tap takes one. */
	@Test
	public void typedTagNeedsTextAndHistoryOffersEarlierTags() throws Exception {
		MainActivity main = CommentCommitActivityTest.startSignedIn();
		TagListActivity.launch(main, 1);
		final TagListActivity tags = Robolectric.buildActivity(TagListActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		tags.findViewById(R.id.right_tv).performClick();
		assertEquals("请输入标签内容", CommentCommitActivityTest.toastText());
		assertFalse(tags.isFinishing());

		final ListView history = (ListView) tags.findViewById(R.id.searchList);
		App.waitFor("the tag list", new Callable<Boolean>() {
			public Boolean call() {
				EditText field = (EditText) tags.findViewById(R.id.tag_et);
				// Typing one character and clearing it on each poll fires the field's change
				// handling. The history appears only once the field is empty and its data has
				// loaded.
				field.setText("隔");
				field.setText("");
				return history.getAdapter() != null && history.getAdapter().getCount() > 0;
			}
		});
		assertEquals(View.VISIBLE, tags.findViewById(R.id.searchLayout).getVisibility());
		int earlier = -1;
		// Keeps the last index whose tag name is 隔音好.
		for (int i = 0; i < history.getAdapter().getCount(); i++) {
			earlier = "隔音好".equals(((TagsListModel.TagU) history.getAdapter().getItem(i)).name) ? i : earlier;
		}
		history.performItemClick(history, earlier, earlier);
		assertTrue(tags.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(tags).getResultCode());
		// The chosen tag comes back with RESULT_OK as a serializable "tagu" extra.
		assertEquals("隔音好", ((TagsListModel.TagU) shadowOf(tags).getResultIntent().getSerializableExtra("tagu")).name);
	}
}
