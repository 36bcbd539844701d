package com.garmevex.jjzx.ui;

import android.content.Context;
import android.util.AttributeSet;

import com.garmevex.jjzx.app.JJZXApp;

import java.util.List;

/**
 * An ImageIndicatorView whose pictures are fetched by URL through the app's image loader.
 */
public class NetworkImageIndicatorView extends ImageIndicatorView {

	public NetworkImageIndicatorView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * One picture per URL, in order, in place of those set up before.
	 */
	public void setupLayoutByImageUrl(List<String> urlList) {
		clearImageViews();
		for (String url : urlList) {
			JJZXApp.getInstance().imageLoader.displayImage(url, addImageView());
		}
	}
}
