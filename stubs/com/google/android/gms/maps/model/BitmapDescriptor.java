/*
 * Stand-in for Google Play services' BitmapDescriptor: a marker icon, here only the hue of a
 * default marker. Nothing is drawn.
 */
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

	private final float hue;

	BitmapDescriptor(float hue) {
		this.hue = hue;
	}
}
