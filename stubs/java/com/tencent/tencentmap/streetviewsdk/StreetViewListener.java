/*
 * Stand-in for the Tencent street view SDK's StreetViewListener: how StreetViewShow reports back.
 */
package com.tencent.tencentmap.streetviewsdk;

import android.view.View;

import com.tencent.tencentmap.streetviewsdk.overlay.ItemizedOverlay;

public interface StreetViewListener {

	void onViewReturn(View view);

	void onLoaded();

	void onAuthFail();

	void onNetError();

	void onDataError();

	ItemizedOverlay getOverlay();
}
