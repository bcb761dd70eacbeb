/*
 * Stand-in for Google Play services' Marker: a marker that GoogleMap keeps; remove() takes it off
 * its map. Nothing is drawn.
 */
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {

	private final List<Marker> markers;
	private final MarkerOptions options;

	// Made by GoogleMap.addMarker; markers is the map's list that holds this marker.
	public Marker(List<Marker> markers, MarkerOptions options) {
		this.markers = markers;
		this.options = options;
	}

	public void remove() {
		markers.remove(this);
	}
}
