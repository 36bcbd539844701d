package com.garmevex.jjzx.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.garmevex.jjzx.Main;
import com.garmevex.jjzx.activity.MainActivity;
import com.garmevex.jjzx.config.APIConstant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PromotionsFragmentTest {

	/** The promotions tab shows the promotions web page. */
	@Test
	public void tabShowsThePromotionsPage() throws Exception {
		MainActivity main = Main.start().get();
		Main.tab(main, 2);
		WebView page = (WebView) ((android.view.ViewGroup) main.getSupportFragmentManager().findFragmentByTag("活动").getView()).getChildAt(0);
		assertEquals(APIConstant.JJZX_PROMOTIONS, shadowOf(page).getLastLoadedUrl());
	}
}
