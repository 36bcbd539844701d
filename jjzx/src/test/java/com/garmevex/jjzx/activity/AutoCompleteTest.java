/*
 * Drives the keyword screen reached from the search tab's place search. SearchTab.open first
 * readies the main screen with 上海 picked. Each tap on a search field opens the next screen, and
 * SearchTab.answer hands each finished screen's result back to the screen that asked, innermost
 * first. One test checks that a picked suggestion returns, with the clear-history entry, when the
 * keyword screen is reopened. The other checks that a keyword with no match leaves the hotel list
 * empty but showing that keyword.
 */
package com.garmevex.jjzx.activity;

import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.garmevex.jjzx.App;
import com.garmevex.jjzx.SearchTab;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class AutoCompleteTest {

	/** A typed keyword brings the server's suggestions; the one picked is kept in the history. */
	@Test
	public void pickedSuggestionIsKeptInTheHistory() throws Exception {
		MainActivity main = SearchTab.open("上海");
		main.findViewById(R.id.search_layout).performClick();
		POISearchActivity places = App.next(main, "the place search");
		places.findViewById(R.id.searchEdit).performClick();
		final AutoCompleteActivity typing = App.next(places, "the keyword screen");
		((EditText) typing.findViewById(R.id.searchEdit)).setText("陆家嘴");
		// Suggestions come from the server after the text changes, so the test polls the screen's
		// text until the station row appears.
		App.waitFor("the suggestions", new Callable<Boolean>() {
			public Boolean call() {
				return App.screenText(typing).contains("| 陆家嘴站");
			}
		});
		SearchTab.tapRow(typing, R.id.poi_list, "陆家嘴站");
		// The keyword screen's result must reach the place search before the place search's result
		// goes to the main screen, which then carries the picked place.
		SearchTab.answer(places, typing);

		SearchTab.answer(main, places);
		main.findViewById(R.id.search_layout).performClick();
		POISearchActivity placesAgain = App.next(main, "the place search again");
		placesAgain.findViewById(R.id.searchEdit).performClick();
		AutoCompleteActivity again = App.next(placesAgain, "the keyword screen again");
		// Nothing is typed on this second keyword screen, so the row checked below can only come
		// from the history of the earlier pick.
		String history = App.screenText(again);
		assertTrue(history, history.contains("| 陆家嘴站"));
		assertTrue(history, history.contains(again.getString(R.string.clear_history)));
	}

	/** A typed keyword that matches no hotel searches for it and lists none. */
	@Test
	public void unmatchedKeywordListsNoHotel() throws Exception {
		MainActivity main = SearchTab.open("上海");
		main.findViewById(R.id.search_layout).performClick();
		POISearchActivity places = App.next(main, "the place search");
		places.findViewById(R.id.searchEdit).performClick();
		AutoCompleteActivity typing = App.next(places, "the keyword screen");
		((EditText) typing.findViewById(R.id.searchEdit)).setText("无此酒店");
		// Tapping search instead of a suggestion submits the typed keyword itself.
		typing.findViewById(R.id.searchBtn).performClick();
		SearchTab.answer(places, typing);
		SearchTab.answer(main, places);

		main.findViewById(R.id.booking).performClick();
		final HotelListActivity list = App.next(main, "the hotel list");
		// The list opens with its search under way, behind the loading dialog.
		final android.app.Dialog searching = ShadowDialog.getLatestDialog();
		// The test waits on this dialog rather than calling SearchTab.search, because that helper
		// waits for more than two rows and would never return on an empty result.
		App.waitFor("the search's end", new Callable<Boolean>() {
			public Boolean call() {
				return !searching.isShowing();
			}
		});
		assertTrue(SearchTab.names(list).isEmpty());
		// The keyword still shows on the list screen, so the empty list is the result of searching
		// for it.
		assertTrue(App.screenText(list).contains("无此酒店"));
	}
}
