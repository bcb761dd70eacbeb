/*
 * A map fragment that places markers and draws paths with the Google Maps API, in one of two
 * modes. The single-target adjustMapTo stores start and target, marks the target and centres on
 * it, then tracks the device and draws a direction line from the current position to the target.
 * The route adjustMapTo marks each POI of a route list, draws one path through the current
 * location and all POIs, and fits the camera to them. addMyLocationToMap shows the current
 * position at once and then registers a listener that redraws it every 30 seconds. Each fix passes
 * through getSimulatedLocation, which replaces it with a random point near gpsfromSimulate when
 * that is set. The listener is removed before a new one is registered and again when the view is
 * destroyed.
 */
package com.melrebex.projects.cityapp.ui;

import android.app.Activity;
import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.melrebex.projects.cityapp.RoutePlannerList;
import com.melrebex.projects.cityapp.database.DBpoi;
import com.melrebex.wds.net.WdsGoogleMapDirection;

import java.util.ArrayList;
import java.util.Random;

/**
 * This fragment contains a map view with different options
 * 1. simple map marker
 * 2. simple route with direction line (actual position to target)
 * 3. full route planner path
 */
public class MapMenuViewMapFragment extends PoiViewAddressMapFragment implements GoogleMap.OnCameraChangeListener {

	/**
	 * Tag for every Log call in this class.
	 */
	private static String TAG = "MapMenuViewMapFragment";

    /**
     * gpscenter is only stored by the single-target adjustMapTo; gpsfrom is the start point and is
     * overwritten on every location fix; gpsto is the target and is set only by the single-target
     * adjustMapTo.
     */
    private Location gpscenter = null;
    private Location gpsfrom = null;
    /**
     * When non-null, every location fix is replaced by a jittered copy of this position.
     */
    public Location gpsfromSimulate = null;
    private Location gpsto = null;

    /**
     * The one azure marker for the current position; it is removed and re-added on each redraw, so
     * at most one exists.
     */
    private Marker markerLocMe = null;
    /**
     * Created on the first addDirectionLine call and reused for later redraws.
     */
    private WdsGoogleMapDirection directionPath = null;
    /**
     * Kept so that removeLocationUpdates can unregister exactly this listener.
     */
    private LocationListener locationListener = null;

    /**
     * When true, each location fix redraws the line from gpsfrom to gpsto; the route overload of
     * adjustMapTo sets it to false for good.
     */
    public boolean ADD_DIRECTION_PATH = true;
    /**
     * Copied into directionPath only when directionPath is created, so later changes have no
     * effect on it.
     */
    public int LINE_WIDTH_PIXEL = 10;
    /**
     * Camera zoom used by both adjustMapTo overloads.
     */
    public int zoom = 15;

    /**
     * Each construction sets a thread policy that permits every operation on the calling thread,
     * not only inside this fragment.
     */
    public MapMenuViewMapFragment(){
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
    }

    public static MapMenuViewMapFragment newMapMenuViewMapFragment() {
		return new MapMenuViewMapFragment();
	}

    /**
     * Declared to return SupportMapFragment, so callers can treat the result as a plain map
     * fragment.
     */
    public static SupportMapFragment newInstance() {

        return newMapMenuViewMapFragment();
    }

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onAttach(Activity myActivity) {
        super.onAttach(myActivity);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
    	super.onSaveInstanceState(outState);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
    	// Updates are stopped first, because the listener would otherwise keep drawing on a map
    	// whose view is gone.
    	removeLocationUpdates();
    	try {
    		// If getActivity() is null or the commit fails, the exception is logged and
    		// super.onDestroyView still runs.
    		FragmentManager fm = getActivity().getSupportFragmentManager();
	    	FragmentTransaction ft = fm.beginTransaction();
	    	ft.remove(MapMenuViewMapFragment.this);
	        ft.commit();
		} catch (Exception ex) {
			Log.e(TAG, "onDestroyView() Exception=" + ex.getMessage());
		}
        super.onDestroyView();
    }

    /**
     * Shows the current position on the map and keeps it updated, if a location provider is enabled
     */
    @Override
    protected void addMyLocationToMap() {
        try {
            // If neither GPS nor network is enabled, no listener is registered and no position
            // marker is drawn.
            LocationManager locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
            boolean isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            boolean isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            if (isGPSEnabled || isNetworkEnabled)
            {
                // Define the criteria how to select the location provider -> use
                // default
                Criteria criteria = new Criteria();
                // The default Criteria sets no requirements; true limits the choice to enabled
                // providers.
                String provider = locationManager.getBestProvider(criteria, true);
                // This can be null when there is no earlier fix; gpsfrom then stays null unless
                // simulation is on, and drawMyLocationMarker switches the my-location layer off.
                Location location = locationManager.getLastKnownLocation(provider);

                // Define the location
                removeLocationUpdates();
                locationListener = new LocationListener() {
                    @Override
                    public void onLocationChanged(Location location) {
                        gpsfrom = getSimulatedLocation(location);
                        drawMyLocationMarker();

                        // This checks the raw fix, while the initial draw below relies only on the
                        // null checks inside addDirectionLine.
                        if (ADD_DIRECTION_PATH && (location != null)) {
                            addDirectionLine();
                        }
                    }
                    @Override
                    public void onStatusChanged(String provider, int status, Bundle extras) {}
                    @Override
                    public void onProviderEnabled(String provider) {}
                    @Override
                    public void onProviderDisabled(String provider) {}
                };
                // The last known fix is drawn at once, so the marker does not wait up to 30
                // seconds for the first update.
                gpsfrom = getSimulatedLocation(location);
                drawMyLocationMarker();

                if (ADD_DIRECTION_PATH) {
                    addDirectionLine();
                }

                // request every 30 sec
                locationManager.requestLocationUpdates(provider, 30000, 0, locationListener);
            }
		} catch (Exception ex) {
			Log.e(TAG, "addMyLocationToMap() Exception=" + ex.getMessage());
		}
    }

    /**
     * Rebuilds the position marker from gpsfrom. When gpsfrom is null but the map exists, the
     * my-location layer is turned off instead.
     */
    protected void drawMyLocationMarker() {
        try {
            GoogleMap googleMap = this.getMap();
            if ((gpsfrom != null) && googleMap != null) {
                if (markerLocMe != null) {
                    markerLocMe.remove();
                    markerLocMe = null;
                }

                LatLng currentPosition = new LatLng(gpsfrom.getLatitude(), gpsfrom
                        .getLongitude());

                if (currentPosition != null) {

                    MarkerOptions markerMyLocation = new MarkerOptions().position(currentPosition).icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_AZURE));
                    markerLocMe = this.getMap().addMarker(markerMyLocation);

                    // The built-in my-location layer and button are enabled as well as the custom
                    // azure marker.
                    googleMap.setMyLocationEnabled(true);
                    googleMap.getUiSettings().setMyLocationButtonEnabled(true);
                }
            } else if (googleMap != null) {
                googleMap.setMyLocationEnabled(false);
            }
        } catch (Exception ex) {
            Log.e(TAG, "drawMyLocationMarker() Exception=" + ex.getMessage());
        }
    }

    /**
     * Adjusts the map size to see some road
     */
    public void adjustMapTo(Location gpscenter, Location gpsfrom, Location gpsto) {
        // All three locations are stored before the map check, and gpsto must be non-null:
        // otherwise the LatLng below throws and only the UI settings have been applied.
        try {
            this.gpscenter = gpscenter;
            this.gpsfrom = gpsfrom;
            this.gpsto = gpsto;

            GoogleMap googleMap = this.getMap();
            if (googleMap != null) {
                googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                googleMap.getUiSettings().setZoomControlsEnabled(true);
                googleMap.getUiSettings().setCompassEnabled(true);
                googleMap.getUiSettings().setScrollGesturesEnabled(true);
                googleMap.getUiSettings().setMyLocationButtonEnabled(true);

                if (ADD_DIRECTION_PATH) {
                    // The fragment is registered as camera listener only in direction-line mode.
                    googleMap.setOnCameraChangeListener(this);
                }

                LatLng gpsToAddress = new LatLng(this.gpsto.getLatitude(), this.gpsto.getLongitude());

                MarkerOptions markeropt = new MarkerOptions().position(gpsToAddress);
                googleMap.addMarker(markeropt);

                // North-up (bearing 0), tilted 30 degrees, centred on the target.
                CameraPosition cameraPosition = new CameraPosition.Builder().target(
                        gpsToAddress).zoom(this.zoom).bearing(0)
                        .tilt(30).build();


                googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));

                // Starts tracking, which draws the position marker and, in direction-line mode,
                // the line to gpsto.
                addMyLocationToMap();
            }
        } catch (Exception ex) {
            Log.e(TAG, "adjustMapTo() Exception=" + ex.getMessage());
            ex.printStackTrace();
        }
    }

    /**
     * Adjusts the map size to see some road
     * and add my location
     * and add the path along the route planner POIs
     */
    public void adjustMapTo(RoutePlannerList list, Location currLoc) {
        try {
            GoogleMap googleMap = this.getMap();
            // Direction-line mode is switched off before anything else, so later fixes only move
            // the marker, and the listener check at 277 is false in this method.
            ADD_DIRECTION_PATH = false;

            // A null or empty list, or a missing map, does nothing and logs nothing.
            if ((googleMap != null) && (list != null) && (!list.isEmpty())) {
                googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                googleMap.setMyLocationEnabled(true);
                googleMap.getUiSettings().setZoomControlsEnabled(true);
                googleMap.getUiSettings().setCompassEnabled(true);
                googleMap.getUiSettings().setScrollGesturesEnabled(true);
                googleMap.getUiSettings().setMyLocationButtonEnabled(true);
                googleMap.getUiSettings().setAllGesturesEnabled(true);

                ArrayList<Location> locations = new ArrayList<Location>();
                // currLoc is the first path point and the first camera target; if it is null, the
                // exception at 282 is caught after the markers are placed.
                locations.add(currLoc); // set start location

                // i counts only POIs that have a location, so numbering skips the others: [A
                // without location, B, C] gives "1. B" and "2. C".
                int i = 0;
                for (Object obj : list) {
                    // Every element must be a DBpoi; any other type throws ClassCastException,
                    // which is caught and logged.
                    DBpoi poi = (DBpoi) obj;
                    Location loc = poi.getLocGpsAddress();
                    if (loc != null) {
                        i++;
                        googleMap.addMarker(new MarkerOptions()
                                .position(new LatLng(loc.getLatitude(), loc.getLongitude()))
                                .title( (poi.getTitle() == null ? String.format("%d.",i) : String.format("%d. %s",i,poi.getTitle())) )
                                .snippet( poi.getSubtitle() == null ? "" : poi.getSubtitle() )
                        );
                        locations.add(loc);
                    }
                }

                if (!locations.isEmpty()) {
                    WdsGoogleMapDirection wdsmap = new WdsGoogleMapDirection();
                    // The path runs from currLoc through the POIs in list order.
                    wdsmap.drawPathFor(googleMap, locations);

                    if (ADD_DIRECTION_PATH) {
                        googleMap.setOnCameraChangeListener(this);
                    }

                    Location f = locations.get(0);
                    LatLng gpsFirstAddress = new LatLng(f.getLatitude(), f.getLongitude());

                    CameraPosition cameraPosition = new CameraPosition.Builder().target(gpsFirstAddress).zoom(this.zoom).bearing(0).tilt(30).build();

                    // The animation toward the start point is followed directly by an instant move
                    // to bounds that fit every location with 5 px padding; newLatLngBounds throws
                    // if the map has not been laid out, and that exception is caught.
                    googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));

                    googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(getBoundsForLocations(locations), 5));

                    // Only the position marker follows, because ADD_DIRECTION_PATH is now false.
                    addMyLocationToMap();
                } else
                    Log.w(TAG, "adjustMapTo() invalid call(RoutePlannerList)");
            }
        } catch (Exception ex) {
            Log.e(TAG, "adjustMapTo() Exception=" + ex.getMessage());
            ex.printStackTrace();
        }
    }

    /**
     * @param locations : locations contained in the camera area
     * @return LatLngBounds
    */
    public static LatLngBounds getBoundsForLocations(ArrayList<Location> locations) {
        // These degenerate bounds at 0,0 are returned if the computation below throws, for example
        // on a null entry.
        LatLngBounds bounds = new LatLngBounds(new LatLng(0.0, 0.0), new LatLng(0.0, 0.0));

        try {
            double	minLat, minLong, maxLat, maxLong;
            // The start values lie outside the valid coordinate ranges, so the first location
            // always replaces them.
            minLat = minLong = 360.0;
            maxLat = maxLong = -360.0;

            //Get the min and max coordinates
            for (Location loc : locations) {
                minLat = Math.min(loc.getLatitude(), minLat);
                minLong = Math.min(loc.getLongitude(), minLong);
                maxLat = Math.max(loc.getLatitude(), maxLat);
                maxLong = Math.max(loc.getLongitude(), maxLong);
            }

            //make the top right and bottom left to extend the map area
            double	latadj = (maxLat - minLat) / 8;
            double	longadj = (maxLong - minLong) / 8;

            LatLng	boundTopL, boundBotR;
            LatLngBounds.Builder	boundsBuilder;

            // North-west and south-east corners; including both in the builder spans the whole
            // padded box.
            boundTopL = new LatLng(maxLat + latadj, minLong - longadj);
            boundBotR = new LatLng(minLat - latadj, maxLong + longadj);
            boundsBuilder = new LatLngBounds.Builder();

            boundsBuilder.include(boundTopL);
            boundsBuilder.include(boundBotR);

            bounds = boundsBuilder.build();

        } catch (Exception ex) {
            Log.e(TAG, "getBoundsForLocations() Exception=" + ex.getMessage());
            ex.printStackTrace();
        }
        return bounds;
    }

    @Override
    public void onCameraChange(CameraPosition position) {
    }

    private void removeLocationUpdates() {
        try {
            // Nothing is removed while the fragment has no activity, and the listener field then
            // stays set.
            if ((locationListener != null) && (getActivity() != null)) {
                LocationManager lm = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
                lm.removeUpdates(locationListener);
                locationListener = null;
            }
        } catch (Exception ex) {
            Log.e(TAG, "removeLocationUpdates() Exception=" + ex.getMessage());
        }
    }

    /**
     * @return The simulated location or default value if simulation not enabled or valid location
     */
    private Location getSimulatedLocation(Location defValue) {
        // Each call adds a random offset in [0, 0.02) degrees to both coordinates, so positions
        // land north-east of the simulated point: 47.80 becomes a value from 47.80 up to but not
        // including 47.82.
        Location loc = defValue;
        if (gpsfromSimulate != null) {
            double lat = gpsfromSimulate.getLatitude() +  new Random().nextDouble()/50;
            double lng = gpsfromSimulate.getLongitude() + new Random().nextDouble()/50;
            // With no real fix, a copy of gpsfromSimulate is used; otherwise the passed Location
            // itself is changed in place.
            if (loc == null) {
                loc = new Location(gpsfromSimulate);
            }
            loc.setLatitude(lat);
            loc.setLongitude(lng);
        }
        return loc;
    }

    private void addDirectionLine() {
        try {
            // The line needs both points; gpsto is set only by the single-target adjustMapTo, so
            // the route mode never draws it.
            if ((gpsfrom != null) && (gpsto != null)) {
                if (directionPath == null) {
                    directionPath = new WdsGoogleMapDirection();
                    directionPath.LINE_WIDTH_PIXEL = this.LINE_WIDTH_PIXEL;
                }
                directionPath.drawPathFor(this.getMap(), gpsfrom, gpsto);
            }
        } catch (Exception ex) {
            Log.e(TAG, "adjustMapTo() Exception=" + ex.getMessage());
            ex.printStackTrace();
        }
    }
}
