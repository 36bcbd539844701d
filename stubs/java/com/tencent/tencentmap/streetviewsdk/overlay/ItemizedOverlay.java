/*
 * Stand-in for the Tencent street view SDK's ItemizedOverlay: the markers shown over a street
 * view. The stand-in has no renderer, so refresh has nothing to redraw.
 */
package com.tencent.tencentmap.streetviewsdk.overlay;

import com.tencent.tencentmap.streetviewsdk.overlay.model.ItemModel;

public abstract class ItemizedOverlay {

	public abstract int size();

	public abstract ItemModel getItem(int index);

	public abstract void onTap(int index, float latE6, float lonE6);

	/**
	 * Redraws one marker; nothing is drawn here.
	 */
	public void refresh(int index) {
	}
}
