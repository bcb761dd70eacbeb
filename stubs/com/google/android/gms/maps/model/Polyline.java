/*
 * Stand-in for Google Play services' Polyline: a line that GoogleMap keeps; remove() takes it off
 * its map. Nothing is drawn.
 */
package com.google.android.gms.maps.model;

import java.util.List;

public final class Polyline {

	private final List<Polyline> polylines;
	private final PolylineOptions options;

	// Made by GoogleMap.addPolyline; polylines is the map's list that holds this line.
	public Polyline(List<Polyline> polylines, PolylineOptions options) {
		this.polylines = polylines;
		this.options = options;
	}

	public List<LatLng> getPoints() {
		return options.getPoints();
	}

	public void remove() {
		polylines.remove(this);
	}
}
