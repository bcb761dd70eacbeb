/*
 * Stand-in for Google Play services' PolylineOptions: keeps the points, width, colour and geodesic
 * flag of a line to be added to a GoogleMap.
 */
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class PolylineOptions {

	private final List<LatLng> points = new ArrayList<LatLng>();
	private float width = 10;
	private int color = 0xFF000000;
	private boolean geodesic = false;

	public PolylineOptions() {
	}

	public PolylineOptions width(float width) {
		this.width = width;
		return this;
	}

	public PolylineOptions color(int color) {
		this.color = color;
		return this;
	}

	public PolylineOptions geodesic(boolean geodesic) {
		this.geodesic = geodesic;
		return this;
	}

	public PolylineOptions add(LatLng point) {
		points.add(point);
		return this;
	}

	// The list itself, not a copy: what is added later shows in it.
	public List<LatLng> getPoints() {
		return points;
	}
}
