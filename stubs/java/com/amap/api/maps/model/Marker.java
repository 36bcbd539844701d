/*
 * Stand-in for the AMap SDK's Marker: a point on the map with a title, a snippet, an icon and an
 * attached object. The map that made it (its Owner) keeps the drawing order and the info window.
 */
package com.amap.api.maps.model;

public final class Marker {

	/**
	 * The map side of a marker, implemented by AMap.
	 */
	public interface Owner {
		void remove(Marker marker);

		void toTop(Marker marker);

		void showInfoWindow(Marker marker);

		void hideInfoWindow(Marker marker);

		boolean isInfoWindowShown(Marker marker);
	}

	private final Owner owner;
	private LatLng position;
	private String title;
	private final String snippet;
	private BitmapDescriptor icon;
	private Object object;

	public Marker(MarkerOptions options, Owner owner) {
		this.owner = owner;
		this.position = options.position;
		this.title = options.title;
		this.snippet = options.snippet;
		this.icon = options.icon;
	}

	public LatLng getPosition() {
		return position;
	}

	public void setPosition(LatLng position) {
		this.position = position;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSnippet() {
		return snippet;
	}

	/**
	 * Read by the map to hit-test taps.
	 */
	public BitmapDescriptor getIcon() {
		return icon;
	}

	public void setIcon(BitmapDescriptor icon) {
		this.icon = icon;
	}

	public Object getObject() {
		return object;
	}

	public void setObject(Object object) {
		this.object = object;
	}

	public void setToTop() {
		owner.toTop(this);
	}

	public void showInfoWindow() {
		owner.showInfoWindow(this);
	}

	public void hideInfoWindow() {
		owner.hideInfoWindow(this);
	}

	public boolean isInfoWindowShown() {
		return owner.isInfoWindowShown(this);
	}

	/**
	 * Takes the marker off its map.
	 */
	public void destroy() {
		owner.remove(this);
	}
}
