/*
 * Stand-in for Google Play services' MarkerOptions: keeps the position, title, snippet and icon of
 * a marker to be added to a GoogleMap.
 */
package com.google.android.gms.maps.model;

public final class MarkerOptions {

	private LatLng position = null;
	private String title = null;
	private String snippet = null;
	private BitmapDescriptor icon = null;

	public MarkerOptions() {
	}

	public MarkerOptions position(LatLng position) {
		this.position = position;
		return this;
	}

	public MarkerOptions title(String title) {
		this.title = title;
		return this;
	}

	public MarkerOptions snippet(String snippet) {
		this.snippet = snippet;
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon) {
		this.icon = icon;
		return this;
	}
}
