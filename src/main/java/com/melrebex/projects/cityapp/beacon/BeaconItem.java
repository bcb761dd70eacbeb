/*
 * Pairs a scanned AltBeacon Beacon with its DBibeacons database record, and answers questions
 * about the pair. It reports whether the record is valid, whether it fires on entering or on
 * leaving a zone, how wide that zone is, whether the measured distance falls inside it, and
 * whether a Region matches the beacon. Either half of the pair may be null, and every check
 * tolerates that. The record-only constructor builds a Beacon from the stored uuid, major and
 * minor, so the item can be matched against regions before any scan has seen it.
 */
package com.melrebex.projects.cityapp.beacon;

import android.util.Log;

import com.melrebex.projects.cityapp.database.DBibeacons;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.Region;

public class BeaconItem
{
	private static final String TAG = "IBeaconInfoItem";

	public Beacon beacon = null;
	public DBibeacons dbBeacon = null;

    public BeaconItem()
    {
    	beacon = null;
    	dbBeacon = null;
    }
    
    public BeaconItem(Beacon beacon,DBibeacons dbitem)
    {
    	this.dbBeacon = dbitem;
    	this.beacon   = beacon;
    }

    public BeaconItem(DBibeacons dbitem)
    {
    	this.dbBeacon = dbitem;
    	beacon = null;
    	if ( (dbitem != null) && (dbitem.isValid()) )
    	{
    		// Runs only for a valid record; major and minor are turned into identifier text with
    		// toString.
    		beacon = new Beacon.Builder().setId1(dbitem.uidbeacon).setId2(dbitem.major.toString()).setId3(dbitem.minor.toString()).build();
    	}
    }

    public BeaconItem(Beacon beacon)
    {
    	this.dbBeacon = null;
    	this.beacon   = beacon;
    }

	public Beacon getBeacon() {
		return beacon;
	}

	public void setBeacon(final Beacon beacon) {
		this.beacon = beacon;
	}

	public DBibeacons getDbBeacon() {
		return dbBeacon;
	}

	public void setDbBeacon(final DBibeacons dbBeacon) {
		this.dbBeacon = dbBeacon;
	}

  	public boolean isValid()
  	{
  		return ( (dbBeacon != null) && (dbBeacon.isValid()) );
  	}

  	public boolean listenToEntering()
  	{
  		return ( (dbBeacon != null) && (dbBeacon.isValid()) && (dbBeacon.activetype == DBibeacons.IBEACON_ACTIVE_ACTION.ACTIVE_IN_ZONE.ordinal()) );
  	}

	public boolean listenToExit()
	{
		return ( (dbBeacon != null) && (dbBeacon.isValid()) && (dbBeacon.activetype == DBibeacons.IBEACON_ACTIVE_ACTION.ACTIVE_AT_LEAVING_ZONE.ordinal()) );
	}

	/**
	 * Gives the record's activedist only when it is above 0 and below 75, otherwise 75; e.g. 30
	 * gives 30, while 0 or 120 give 75.
	 */
	public int getActiveDist()
  	{
  		int dist = 75;
  		if ( (dbBeacon != null) && (dbBeacon.isValid()) && (dbBeacon.activedist > 0) && (dbBeacon.activedist < dist) )
  		{
  			dist = dbBeacon.activedist;
  		}
  		return dist;
  	}
  	
  	public static final double BEACON_DISTANCE_ACCURACY = 2.0;
  	
  	/**
  	 * isInsideActiveZone
  	 * checks if receiver.zone > distance, if distance <= BEACON_DISTANCE_ACCURACY =>
  	 * always return true
  	 * 
  	 * @return true if beacon is inside the given distance
  	 */
  	public boolean isInsideActiveZone()
  	{
  		boolean retval = false;
  		try
  		{
  			// Both halves are needed, and only records whose activedist lies in 1..74 can ever
  			// report true.
  			if ( (dbBeacon != null) && (beacon != null) && (dbBeacon.isValid()) && (dbBeacon.activedist > 0) && (dbBeacon.activedist < 75) )
  			{
  				double distthreshold = 1;// -1m for uncertainness of distance
  				// Worked case with activedist 10: a distance of 1.5 is inside at once; 11 is
  				// inside because 11 - 1 = 10 <= 10; 12 is outside because 11 > 10.
  				if (beacon.getDistance() <= BEACON_DISTANCE_ACCURACY)
  				{
  					retval = true;
  				}
  				else if (beacon.getDistance() - distthreshold <= dbBeacon.activedist)
  				{
  					retval = true;
  				}
  			}
  			else
  			{
				Log.i(TAG,"isInsideActiveZone INVALID ID=" + dbBeacon.idbeacon + " Distance: " + beacon.getDistance() + " Zone: " + dbBeacon.activedist);
  			}
  		}
  		catch (Exception ex)
  		{
  			// Any exception is logged and the method answers false.
  			Log.e(TAG,"isInsideActiveZone ex=" + ex.getMessage());
  		}
  		return retval;
  	}

	public boolean matchesRegion(final Region region)
	{
		try
		{
			// A null region or an absent beacon yields false.
			if ( (region != null) && (beacon != null) )
			{
				return region.matchesBeacon(beacon);
			}
		}
		catch (Exception ex)
		{
  			Log.e(TAG,"isForRegion ex=" + ex.getMessage());
		}
		return false;
	}
}
