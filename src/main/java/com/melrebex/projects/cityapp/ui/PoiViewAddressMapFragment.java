package com.melrebex.projects.cityapp.ui;

import android.app.Activity;
import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.melrebex.projects.cityapp.database.DBaddress;
import com.melrebex.wds.WdsConfig;

/**
 * A map fragment containing a Google Map.
 */
public class PoiViewAddressMapFragment extends SupportMapFragment {

	private static String TAG = "PoiViewAddressMapFragment";
	private Marker markerLocMe = null;
	private LocationListener locationListener = null;
    private int ZOOM = 15;  	// zoom level, 0=low .. 21=high detail

	/**
	 * Called when this Fragment is attached to its Activity.
	 *
	 * @param myActivity A reference to the Activity to which this Fragment is attached.
	 */
	@Override
	public void onAttach(Activity myActivity) {
		super.onAttach(myActivity);
	}

	/**
	 * Called when the associated Activity's onCreate() method has returned.
	 *
	 * @param savedInstanceState A map containing the data most recently
	 *                           supplied in onSaveInstanceState(Bundle).
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * Called to save the current state of this Fragment.
	 *
	 * @param outState A Bundle in which to place any state that should be stored.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	/**
	 * Called when this Fragment is no longer attached to its Activity.
	 */
	@Override
	public void onDetach() {
		super.onDetach();
	}

    /**
     * Creates the Fragment's View and tags it with the fragment's tag.
     *
     * @param inflater The LayoutInflater used to inflate the Fragment's View.
     * @param container The parent container to which the Fragment will
     *                  be added.
     * @param savedInstanceState A Bundle of data previously supplied by
     *                           onSaveInstanceState(Bundle).
     * @return The new View. Otherwise, null.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		// The view gets the fragment's tag so that it can be found later with findViewWithTag().
		if (view!=null) view.setTag(TAG);
		return view;
    }

    /**
     * Called immediately after onCreateView() has returned.
     *
     * @param view The View returned by onCreateView(LayoutInflater,
     *              ViewGroup, Bundle).
     * @param savedInstanceState Bundle of data previously supplied by
     * onSaveInstanceState(Bundle).
     */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	/**
	 * Removes this Fragment from the Activity's FragmentManager before
	 * its View is destroyed.
	 */
	@Override
	public void onDestroyView() {
		if (locationListener != null && getActivity() != null) {
			LocationManager lm = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
			lm.removeUpdates(locationListener);
			locationListener = null;
		}
		try {
			// getActivity() is null once the fragment is detached; the exception is then only
			// logged, and super.onDestroyView() still runs afterwards.
			FragmentManager fm = getActivity().getSupportFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			ft.remove(this);
			ft.commit();
		} catch (Exception ex) {
            Log.e(TAG, "onDestroyView() Exception="+ex.getMessage());
		}
		super.onDestroyView();
	}

	/**
	 * Zooms to given address gps location and sets compass pointer
	 * @param myAddress contains address data including resp. gps location value
	 */
	public boolean adjustMapTo(DBaddress myAddress) {
		// Returns true only once the camera has been moved. A null map or address, or any
		// exception, gives false and shows a toast.
		try {
			boolean bResult = false;
			GoogleMap myMap = getMap();
			if (myMap!=null && myAddress != null) {
				myMap.setMapType(GoogleMap.MAP_TYPE_NORMAL); 			// Map ("normal", "terrain", "satellite")
				myMap.getUiSettings().setZoomControlsEnabled(true);
				myMap.getUiSettings().setCompassEnabled(true);
				// Without scroll gestures the address stays centred, though zoom and compass
				// remain usable.
				myMap.getUiSettings().setScrollGesturesEnabled(false);  // do not scroll whole map, keep centered to given gps position
				myMap.getUiSettings().setMyLocationButtonEnabled(false);

				// show given address detail gps value. If not available, show default location
				LatLng gpsAddress = null;
                Location loc = myAddress.getLocationInfo();
                if (markerLocMe != null) { markerLocMe.remove(); markerLocMe = null; }
                if (loc == null) {
                    // Without a stored location the camera centres on the app default position and
                    // no address marker is added, yet the result is still true.
                    gpsAddress = new LatLng(Config.APP_DEFAULT_GPS_LATITUDE,Config.APP_DEFAULT_GPS_LONGITUDE);
                } else {
					gpsAddress = new LatLng(loc.getLatitude(), loc.getLongitude());
					MarkerOptions marker = new MarkerOptions().position(gpsAddress).title(myAddress.getFullName());
					myMap.addMarker(marker);
                }
                if (gpsAddress != null) {
                    CameraPosition cameraPosition = new CameraPosition.Builder()
                            .target(gpsAddress)    		// Detail location at center of the map
                            .zoom(ZOOM)                 // Sets the zoom
                            .bearing(0)                 // Sets the orientation of the camera to north
                            .tilt(30)                   // Sets the tilt of the camera to 30 degrees
                            .build();                   // Creates a CameraPosition from the builder
                    myMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));

					bResult = true;

					// Set map view port height to 75 percent of screen width
					ViewGroup.LayoutParams lp = getView().getLayoutParams();
					if(lp != null) {
						int widthPixel = WdsConfig.getScreenWidthInPixel(this.getActivity());
						// Height is three quarters of the screen width, for example 3 * 1080 / 4 =
						// 810 px. Multiplying before dividing keeps the integer result exact for
						// widths divisible by 4.
						lp.height = 3*widthPixel / 4;
					}

                    // draw curr position of me
					addMyLocationToMap();

				}
			}
			if (!bResult) {
                Toast.makeText(getActivity(), "Address data is not available.", Toast.LENGTH_LONG).show();
            }
			return bResult;
		} catch (Exception ex) {
            Log.e(TAG, "adjustMapTo() Exception=" + ex.getMessage());
            Toast.makeText(getActivity(), "GPS or address data is not available.", Toast.LENGTH_LONG).show();
		}
		// This line is reached only after an exception in the block above.
		return false;
	}

    /**
     * Draw the Current Location
     */
    protected void addMyLocationToMap() {
        try {
            LocationManager locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
            // Only when both GPS and network providers are off does the user get a toast and no
            // location request.
            if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)	// true if the provider is enabled
                && !locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                Toast.makeText(getActivity(), "GPS is disabled or not available.", Toast.LENGTH_LONG).show();
            } else {

                Criteria criteria = new Criteria();

                // With empty criteria and enabledOnly=true, any enabled provider may be returned.
                String bestProvider = locationManager.getBestProvider(criteria, true);

                // last known location of me
                Location location = locationManager.getLastKnownLocation(bestProvider);

                if (locationListener != null) {
                    locationManager.removeUpdates(locationListener);
                }
                locationListener = new LocationListener() {
                    // Called when the location has changed.
                    public void onLocationChanged(Location location) {
                        drawMyLocationMarker(location);
                    }
                    //Called when the provider status changes.
                    public void onStatusChanged(String provider, int status, Bundle extras) {
                    }
                    //Called when the provider is enabled by the user.
                    public void onProviderEnabled(String provider) {
                    }
                    //Called when the provider is disabled by the user.
                    public void onProviderDisabled(String provider) {
                    }
                };
                // The last known fix is drawn straight away so the marker appears before the first
                // update arrives. If that fix is null, the my-location layer is switched off
                // instead.
                drawMyLocationMarker(location);

                // Register for location updates using the named provider, every 20 seconds
                locationManager.requestLocationUpdates(bestProvider, 20000L, 0, locationListener);

            }
        } catch (Exception e) {
            Log.e(TAG, "addMyLocationToMap() Exception=" + e.getMessage());
        }
    }

    /**
     * Draws current location of me into map
     * @param location current location; if null, the my-location layer is disabled
     */
    protected void drawMyLocationMarker(Location location) {
        try {
            GoogleMap googleMap = getMap();
            if (location != null && googleMap != null) {
                // At most one azure my-location marker is kept; the previous one is removed before
                // the new one is added.
                if (markerLocMe!=null) {
                    markerLocMe.remove();
                    markerLocMe = null;
                }
                LatLng currentPosition = new LatLng(location.getLatitude(), location.getLongitude());
                if (currentPosition != null) {
                    MarkerOptions markerMyLocation = new MarkerOptions().position(currentPosition).icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_AZURE));
                    markerLocMe = getMap().addMarker(markerMyLocation);

                    // Besides the azure marker, the built-in my-location layer and its button are
                    // enabled. Exceptions raised here are logged by the catch below.
                    googleMap.setMyLocationEnabled(true);
                    googleMap.getUiSettings().setMyLocationButtonEnabled(true);

                }
            } else if (googleMap != null) {
                // A null location turns the my-location layer off but leaves any existing azure
                // marker on the map.
                googleMap.setMyLocationEnabled(false);
            }
        } catch (Exception e) {
            Log.e(TAG, "drawMyLocationMarker() Exception=" + e.getMessage());
        }
    }


}
