/*
 * Stand-in for the AMap SDK's SupportMapFragment: a support-library Fragment whose view is a
 * MapView (the stand-in one, which draws nothing) and whose getMap() is that view's AMap. The view
 * is made on first need, so the map is there as soon as the fragment has an activity.
 */
package com.amap.api.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SupportMapFragment extends Fragment {

	private MapView mapView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		MapView view = mapView();
		// Puts back the camera kept by onSaveInstanceState, if any.
		view.onCreate(savedInstanceState);
		return view;
	}

	/**
	 * The map, or null before the fragment is attached to an activity.
	 */
	public AMap getMap() {
		return getActivity() == null && mapView == null ? null : mapView().getMap();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (mapView != null) {
			mapView.onSaveInstanceState(outState);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mapView != null) {
			mapView.onDestroy();
			mapView = null;
		}
	}

	private MapView mapView() {
		if (mapView == null) {
			mapView = new MapView(getActivity(), null);
		}
		return mapView;
	}
}
