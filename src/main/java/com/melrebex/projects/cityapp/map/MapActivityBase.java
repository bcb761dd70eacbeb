package com.melrebex.projects.cityapp.map;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import com.melrebex.wds.WdsConfig;

import java.util.Locale;

public class MapActivityBase extends FragmentActivity implements LocationListener 
{
	public final static int ACTIVITY_CONTENT_VIEW_ID = 123456734;
	
	private static String TAG = "MapActivityBase";
	
	// Provider for the current location
	// can be GPS_PROVIDER or NETWORK_PROVIDER
	private String locProvider = LocationManager.GPS_PROVIDER;
	
	private LocationManager locationManager;
	
	private Location currentGPSLocation;	// current gps location from GPS sensor
	private boolean gpsIsEnabled = true;
	
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        try
        {
        	// IMPORTANT !!! By default gps is enabled by the user !!!
        	// Only when user disables it in settings
        	// we will skip gps features.
        	gpsIsEnabled = false;
        	locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            currentGPSLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (currentGPSLocation != null)
            {
            	// the provider returned a last known location
            	gpsIsEnabled = true;
            	Log.i(TAG,"GPS provider " + locProvider + " has been selected.");
            }
            else
            {
            	Log.w(TAG,"GPS Provider does not return last position -> LocationManager.GPS_PROVIDER");
            }
        }
        catch(Exception ex)
        {
        	Log.e(TAG,"onCreate Exception=" + ex.getMessage());
        }
    }
    
    @Override
    protected void onResume() 
    {
    	super.onResume();
    	try
    	{
	    	if (locationManager == null)
	    	{
	    		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
	    	}
	    	// Updates arrive at most every 30000 ms and only after a move of 5 m. They are removed
	    	// again in onPause, so the two calls must stay paired.
	    	locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 30000, 5, this);
    	}// try
    	catch(Exception ex)
    	{
    		Log.e(TAG,"onResume. Location update is not available. Exception=" + ex.getMessage());
    	}
    }
    
    @Override
    protected void onPause() 
    {
      super.onPause();
      if (locationManager != null)
      {
    	  locationManager.removeUpdates(this);
      }
      
    }
    // override this from the child class to change the status
    protected boolean isRouteDisplayed()
    {
    	return false;
    }

	/**
	 * 
	 * @return the last know position as a location from the gps or network provider
	 */
	protected Location getLastKnownGPS()
	{
		// The network fix is used when there is no GPS fix or the GPS fix is older.
		Location route = null;
		try
		{
	    	if (locationManager == null)
	    	{
	    		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
	    	}
	    	if (locationManager != null)
	            {
	    			long timeLocGps = 0;
	    			Location loc1 = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
	            	Location loc2 = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
	            	if(loc1 != null) 
	            	{
	            		timeLocGps = loc1.getTime();
	            		route = loc1;
	 		       	}
	            	if(loc2 != null)
	            	{
	 		           long timeLocNet = loc2.getTime();
	 		           // look for the most recent one
	 		           if ((loc1 == null) || (timeLocGps < timeLocNet))
	 		          {
	 		        	   route = loc2;
	 		          }
	 		       }
	            }
		}
		catch(Exception ex)
		{
			Log.e(TAG,"getLastKnownGPS=" + ex.getMessage());
		}
       return route;
	}
	
	/**
	 * this helps to display the position
	 * @return the last known position as formatted text
	 */
	protected String getLastKnowPositionAsText()
	{
		try
		{
			Location location = getLastKnownGPS();
			if(location != null)
			{
				return String.format(Locale.US,"lat:%f;lng:%f",location.getLatitude(), location.getLongitude()); 				
			}
		}// try
		catch(Exception ex)
		{
			Log.e(TAG,"getLastKnowPositionAsText=" + ex.getMessage());
		}
		return "";
	}
    
	/**
	 * Calling getCurrentGPSLocation here can fill currentGPSLocation from the cached fix as a side
	 * effect. Both the flag and a fix are required.
	 */
	public boolean isGPSAvailable()
	{
		// NOTE!!! the user has a possibility to enable-disable the gps
		// via settings. In this case we need to skip any gps functionalities
		return (gpsIsEnabled && (getCurrentGPSLocation() != null));
	}
	
	public void setLocationManager(LocationManager lm)
	{
		locationManager = lm;
	}
	
	public LocationManager getLocationManager()
	{
		return locationManager;	
	}

	/**
	 * @param currentGPSLocation the currentGPSLocation to set
	 */
	public void setCurrentGPSLocation(Location currentGPSLocation) 
	{
		this.currentGPSLocation = currentGPSLocation;
	}
	/**
	 * @return the currentGPSLocation
	 */
	public Location getCurrentGPSLocation() 
	{
		// The lookup is retried on every call while no fix is known.
		if (currentGPSLocation == null)
		{
			// in this case we get the last position from the gps provider
			// with this we trying to get a valid gps position
			currentGPSLocation = getLastKnownGPS();
		}
		return currentGPSLocation;
	}
	
	/**
	 * this function creates a location object from the lat and lng values.
	 * without a location manager the current location is returned.
	 * 
	 * @param lati
	 * @param lng
	 * @return locatioin object with the specified lat and lng values
	 */
	 public Location createLocationFrom(double lati, double lng)
	 {
		// Without a location manager, lati and lng are ignored and the current fix is returned,
		// which may be null.
		Location loc = currentGPSLocation;
    	try
		{
    		if (locationManager != null)
    		{
    			Criteria criteria = new Criteria();
		    	// Passing false lets disabled providers be chosen too. The provider name only
		    	// labels the new Location and does not affect distance calculation.
		    	String locProvider = locationManager.getBestProvider(criteria, false);
		    	loc = new Location(locProvider);
		    	loc.setLatitude(lati);
		    	loc.setLongitude(lng);
		    }
		}// try
	    catch(Exception ex)
		{
	    	Log.e(TAG,"createLocationFrom Exception=" + ex.getMessage());
		}
	    return loc;
	 }

	public int getDistanceFrom(Location locfrom, Location locto)
	{
		int distance = 0;
		// A missing endpoint yields 0, so 0 also means "unknown", not only "same place".
		if ((locfrom != null) && (locto != null))
		{
			try
			{
				// distanceTo gives metres as a float and the cast truncates, e.g. 1234.9 m becomes
				// 1234.
				distance = (int)locfrom.distanceTo(locto);
			}
			catch(Exception ex)
			{
				WdsConfig.LOG_E(TAG,"getDistanceFrom Exception=" + ex.getMessage());
			}
		}
		return distance;
	}
	
	public int getDistanceFrom(Location locto)
	{
		return getDistanceFrom(this.getCurrentGPSLocation(),locto);
	}
	/**
	 * 
	 * @param lati - latitude value of the distination position
	 * @param lng - longitude value of the distination position
	 * @return distance in meters
	 */
	public int getDistanceFrom(double lati, double lng)
	{
		int distance = 0;
		Location locto = createLocationFrom(lati, lng);
		distance = getDistanceFrom(locto);
		
		return distance;
	}  
	
	// helper
	protected boolean hasValidGpsValue(Location data)
    {
    	boolean result = false;
    	// Only the exact point (0,0) counts as no value. A point where only one coordinate is zero
    	// is accepted.
    	if ((data != null) && 
    		(data.getLatitude() != 0 ||
    		 data.getLongitude() != 0))
    	{
    		result = true;
    	}
    	return result;
    }
    
    
    //--------------------------------------------------------------------
    // Listener for GPS handling
    
   	@Override
	public void onLocationChanged(Location location) 
	{
       try
       {
           // Any delivered fix marks GPS as usable again, even after onProviderDisabled.
           gpsIsEnabled = true;
    	   setCurrentGPSLocation(location);
       }
 	   catch (Exception ex)
 	   {
          Log.e(TAG,"onLocationChanged Exception=" + ex.getMessage());
       }
	}

	@Override
	public void onProviderDisabled(String provider)
	{
		Log.w(TAG,"onProviderDisabled GPS provider is disabled by the user. GPS turned off");
		gpsIsEnabled = false;
	}

	@Override
	public void onProviderEnabled(String provider)
	{	
		Log.i(TAG,"onProviderEnabled GPS provider is enabled by the user. GPS turned on");
		gpsIsEnabled = true;
	}

	/**
	 * The Provider in the method signature is the provider of location updates (GPS, network etc.), 
	 * and the int status parameter is one of:
	 *	OUT_OF_SERVICE - Indicates that the provider is out of service, and this is not expected to change in the near-term. 
	 *	TEMPORARILY_UNAVAILABLE - Indicates that the provider is temporarily unavailable but is expected to be available shortly. 
	 * 	AVAILABLE - Indicates that the provider is currently available.
	 */
	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) 
	{
		// Only OUT_OF_SERVICE turns the flag off. A temporary outage keeps GPS features active.
		gpsIsEnabled = (status != LocationProvider.OUT_OF_SERVICE);
	    switch(status)
	    {
	    case LocationProvider.OUT_OF_SERVICE:
	        break;

	    case LocationProvider.TEMPORARILY_UNAVAILABLE:
	    	 // This overwrites the current fix and may set it to null. getCurrentGPSLocation then
	    	 // refills it from the last known position.
	    	 currentGPSLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
	        break;

	    case LocationProvider.AVAILABLE:
	        break;
	    }        	
	}
}// MapActivityBase
