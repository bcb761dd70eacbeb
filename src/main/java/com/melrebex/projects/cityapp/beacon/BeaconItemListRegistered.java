/*
 * Holds registered beacons. isRegistered matches a record by its UUID alone, whatever its major
 * and minor.
 */
package com.melrebex.projects.cityapp.beacon;

import com.melrebex.projects.cityapp.database.DBibeacons;

public class BeaconItemListRegistered extends BeaconItemList
{
	private static final long serialVersionUID = 1L;

	public boolean isRegistered(final DBibeacons item)
	{
		if ( (item != null) && (item.hasValidUUID()) )
		{
			return super.isOnListForUUID(item.uidbeacon);
		}
		return false;
	}
}
