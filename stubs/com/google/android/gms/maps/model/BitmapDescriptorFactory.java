/*
 * Stand-in for Google Play services' BitmapDescriptorFactory: makes default marker icons of a
 * given hue (degrees on the colour wheel).
 */
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {

	public static final float HUE_AZURE = 210.0f;

	private BitmapDescriptorFactory() {
	}

	public static BitmapDescriptor defaultMarker(float hue) {
		return new BitmapDescriptor(hue);
	}
}
