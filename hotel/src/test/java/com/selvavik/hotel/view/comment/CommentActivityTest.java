package com.selvavik.hotel.view.comment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.selvavik.hotel.App;
import com.selvavik.hotel.model.CommentSummar;
import com.selvavik.hotel.model.Order;
import com.selvavik.hotel.view.MainActivity;
import com.selvavik.hotel.view.R;
import com.selvavik.hotel.widget.PullToRefresh.RefreshHeaderLayout;
import com.selvavik.hotel.widget.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class CommentActivityTest {

	/** Opens a hotel's comments as an order's detail does. */
	static CommentActivity open(MainActivity main, String hid, boolean commentAble) {
		Order order = new Order();
		order.setHid(hid);
		CommentActivity.launch(main, order, commentAble);
		Intent intent = shadowOf(main).getNextStartedActivity();
		return Robolectric.buildActivity(CommentActivity.class, intent).setup().get();
	}

	/** The comment rows the list shows (its pull indicator and footer left out). */
	static ListAdapter rows(CommentActivity activity) {
		return activity.comment_list_view.getAdapter() == null ? null
				: ((android.widget.HeaderViewListAdapter) activity.comment_list_view.getAdapter()).getWrappedAdapter();
	}

	static void waitForFooter(final CommentActivity activity, final String text) throws Exception {
		App.waitFor("the list footer says " + text, new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(((TextView) activity.findViewById(R.id.listview_foot_more)).getText().toString());
			}
		});
	}

	/** How many threads run the redrawing loop of a view class (an inner class of it). */
	static int redrawing(Class<?> view) {
		int n = 0;
		for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
			for (StackTraceElement frame : stack) {
				if (frame.getClassName().startsWith(view.getName() + "$")) {
					n++;
					break;
				}
			}
		}
		return n;
	}

	/** The list shows the hotel's first 20 comments, users' first; scrolling to its end loads the rest. */
	@Test
	public void listsTheHotelsCommentsPageByPage() throws Exception {
		final CommentActivity activity = open(App.start(), "1010002", false);
		waitForFooter(activity, "加载更多");
		assertEquals(20, rows(activity).getCount());
		assertEquals("李娜", ((CommentSummar) rows(activity).getItem(0)).getNickname());

		PullToRefreshListView list = activity.comment_list_view;
		list.setSelection(list.getCount() - 1);
		list.layout(0, 0, list.getWidth(), list.getHeight());
		shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		waitForFooter(activity, "已加载全部");
		assertEquals(25, rows(activity).getCount());
	}

	/** At rest the pull indicator above the comments is closed: it takes no room in the list. */
	@Test
	public void thePullIndicatorIsClosedAtRest() throws Exception {
		CommentActivity activity = open(App.start(), "1010002", false);
		waitForFooter(activity, "加载更多");
		PullToRefreshListView list = activity.comment_list_view;
		list.layout(0, 0, list.getWidth(), list.getHeight());
		View top = list.getChildAt(0);
		assertTrue("the indicator shows " + top.getHeight() + " px",
				!(top instanceof RefreshHeaderLayout) || top.getHeight() == 0);
	}

	/** A hotel nobody has commented on says so. */
	@Test
	public void aHotelWithNoCommentsSaysSo() throws Exception {
		CommentActivity activity = open(App.start(), "1010003", false);
		waitForFooter(activity, "暂无数据");
		assertEquals(0, rows(activity).getCount());
	}

	/** Closing the comments ends the threads that redraw the pictures of its rows. */
	@Test
	public void closingTheCommentsEndsThePicturesRedrawing() throws Exception {
		MainActivity main = App.start();
		Order order = new Order();
		order.setHid("1010002");
		CommentActivity.launch(main, order, false);
		ActivityController<CommentActivity> comments = Robolectric.buildActivity(CommentActivity.class,
				shadowOf(main).getNextStartedActivity()).setup();
		waitForFooter(comments.get(), "加载更多");
		final int running = redrawing(CustomTagShowingImageView.class);
		comments.destroy();
		App.waitFor("the redrawing ends", new Callable<Boolean>() {
			public Boolean call() {
				return redrawing(CustomTagShowingImageView.class) < running;
			}
		});
	}

	/** A row shown again for another comment marks that comment's tags on its picture. */
	@Test
	public void aReusedRowMarksTheTagsOfItsNewComment() throws Exception {
		CommentActivity activity = open(App.start(), "1010002", false);
		waitForFooter(activity, "加载更多");
		View row = rows(activity).getView(0, null, activity.comment_list_view);
		rows(activity).getView(1, row, activity.comment_list_view);
		List<CustomTagImageView.Tag> marked = ((CustomTagShowingImageView) row.findViewById(R.id.pic_view)).getAllTags();
		assertEquals(1, marked.size());
		assertEquals("隔音好", marked.get(0).content);
	}
}
