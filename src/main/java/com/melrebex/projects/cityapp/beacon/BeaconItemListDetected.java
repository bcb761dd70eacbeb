/*
 * Holds beacons that have been detected. isRegistered takes a scanned Beacon apart into uuid,
 * major and minor, then looks up that triple with the inherited search.
 */
package com.melrebex.projects.cityapp.beacon;

import android.util.Log;

import org.altbeacon.beacon.Beacon;

public class BeaconItemListDetected extends BeaconItemList
{
	private static final String TAG = "BeaconItemListDetected";
	private static final long serialVersionUID = 1L;

	public boolean isRegistered(final Beacon item)
	{
		try
		{
			// The first identifier must parse as a UUID and the other two must be present; any
			// exception along the way is logged and gives false.
			if ( (item != null) && (isValidUUID(item.getId1().toString())) && (item.getId2() != null) && (item.getId3() != null) )
			{
	        	final String uuid = item.getId1().toString();
	            final int major   = item.getId2().toInt();
	            final int minor   = item.getId3().toInt();
				return super.isOnListForBeacon(uuid,major,minor);
			}
		}
		catch (Exception ex)
		{
			Log.e(TAG,"isRegistered ex=" + ex.getMessage() );
		}
		return false;
	}
}
