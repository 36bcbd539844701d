package com.garmevex.jjzx.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.salesuite.saf.eventbus.Subscribe;

import com.garmevex.jjzx.app.BaseFragment;
import com.garmevex.jjzx.config.APIConstant;
import com.garmevex.jjzx.domain.event.WebViewBackEvent;

/**
 * The promotions tab: the promotions web page, with links opening in place. MainActivity turns
 * Back on this tab into a WebViewBackEvent, which steps back to the page before, if any.
 */
public class PromotionsFragment extends BaseFragment {

	private WebView webView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		webView = new WebView(mContext);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(APIConstant.JJZX_PROMOTIONS);
		return webView;
	}

	@Subscribe
	public void onWebViewBackEvent(WebViewBackEvent event) {
		if (webView != null && webView.canGoBack()) {
			webView.goBack();
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		webView.destroy();
		webView = null;
	}
}
