/*
 * Stand-in for Google Play services' UiSettings: keeps the settings of the map's controls and
 * gestures; there are no controls to show.
 */
package com.google.android.gms.maps;

public final class UiSettings {

	private boolean zoomControlsEnabled = true;
	private boolean compassEnabled = true;
	private boolean scrollGesturesEnabled = true;
	private boolean myLocationButtonEnabled = true;
	private boolean allGesturesEnabled = true;

	UiSettings() {
	}

	public void setZoomControlsEnabled(boolean enabled) {
		zoomControlsEnabled = enabled;
	}

	public void setCompassEnabled(boolean enabled) {
		compassEnabled = enabled;
	}

	public void setScrollGesturesEnabled(boolean enabled) {
		scrollGesturesEnabled = enabled;
	}

	public void setMyLocationButtonEnabled(boolean enabled) {
		myLocationButtonEnabled = enabled;
	}

	public void setAllGesturesEnabled(boolean enabled) {
		allGesturesEnabled = enabled;
	}
}
