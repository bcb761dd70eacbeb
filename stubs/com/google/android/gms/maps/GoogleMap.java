/*
 * Stand-in for Google Play services' GoogleMap: nothing is drawn. The map keeps what it is given
 * (markers, polylines, map type, my-location flag, camera position, camera-change listener and UI
 * settings). Moving the camera applies the new position and tells the camera-change listener.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {

	public static final int MAP_TYPE_NORMAL = 1;

	private final List<Marker> markers = new ArrayList<Marker>();
	private final List<Polyline> polylines = new ArrayList<Polyline>();
	private final UiSettings uiSettings = new UiSettings();
	private int mapType = MAP_TYPE_NORMAL;
	private boolean myLocationEnabled = false;
	private CameraPosition cameraPosition = null;
	private OnCameraChangeListener onCameraChangeListener = null;

	GoogleMap() {
	}

	public void setMapType(int type) {
		mapType = type;
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
	}

	public void setOnCameraChangeListener(OnCameraChangeListener listener) {
		onCameraChangeListener = listener;
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(markers, options);
		markers.add(marker);
		return marker;
	}

	public Polyline addPolyline(PolylineOptions options) {
		Polyline polyline = new Polyline(polylines, options);
		polylines.add(polyline);
		return polyline;
	}

	// There is no animation: the camera moves at once.
	public void animateCamera(CameraUpdate update) {
		moveCamera(update);
	}

	/**
	 * A position update is taken as it is. A bounds update centres the camera on the bounds; the
	 * zoom stays, tilt and bearing go back to 0, and the padding is not used.
	 */
	public void moveCamera(CameraUpdate update) {
		if (update.position != null) {
			cameraPosition = update.position;
		} else {
			LatLngBounds bounds = update.bounds;
			LatLng centre = new LatLng((bounds.southwest.latitude + bounds.northeast.latitude) / 2,
					(bounds.southwest.longitude + bounds.northeast.longitude) / 2);
			float zoom = cameraPosition == null ? 0 : cameraPosition.zoom;
			cameraPosition = new CameraPosition(centre, zoom, 0, 0);
		}
		if (onCameraChangeListener != null) {
			onCameraChangeListener.onCameraChange(cameraPosition);
		}
	}

	// The markers now on the map, so that a test can read them back.
	public List<Marker> getMarkers() {
		return markers;
	}

	// The lines now on the map, so that a test can read them back.
	public List<Polyline> getPolylines() {
		return polylines;
	}

	// Null until the camera has been moved.
	public CameraPosition getCameraPosition() {
		return cameraPosition;
	}

	public interface OnCameraChangeListener {
		void onCameraChange(CameraPosition position);
	}
}
