package com.melrebex.projects.cityapp.beacon;

import android.util.Log;

import com.melrebex.projects.cityapp.database.DBibeacons;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.UUID;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.Region;

/**
 * A list of beacon items matched by the database id, UUID, major and minor of their rows; items
 * without a row are never added by addOrUpdate.
 */
public class BeaconItemList extends ArrayList<BeaconItem> implements Serializable
{
    private static final String TAG = "BeaconItemList";
    private static final long serialVersionUID = 1L;

    /**
     * addOrUpdate
     * adds the entry. If the ID is already there, updates its beacon
     * 
     * @param item, the item which should be added
     */
    public void addOrUpdate(final BeaconItem item)
    {
        try
        {
            if ( (item != null) && (item.dbBeacon != null) )
            {
                final int idbeacon = item.dbBeacon.idbeacon;
                // A negative id or an empty list skips the search and appends directly, so entries
                // with negative ids can repeat.
                if ( (size() > 0) && (idbeacon >= 0) )
                {
                    for ( int i=0; i < size(); i++ )
                    {
                        final BeaconItem itemFound = get(i);
                        if ( (itemFound != null) && (itemFound.dbBeacon != null) && (itemFound.dbBeacon.idbeacon == idbeacon) )
                        {
                            // Only the beacon is refreshed; a null beacon keeps the old one, and
                            // the stored row of the existing entry is never replaced.
                            if (item.beacon != null)
                            {
                                itemFound.beacon = item.beacon;// update
                            }
                            // found, do nothing more, return, update above
                            return;
                        }
                    }
                }
                // if not found above, will add it below
                this.add(item);
            }
        }
        catch (Exception ex)
        {
            Log.e(TAG,"addOrUpdate ex=" + ex.getMessage() );
        }
        return;
    }

    /**
     * remove
     * removes the entry if the ID is there
     * 
     * @param item, the item which should be removed
     */
    public void remove(final BeaconItem item)
    {
        try
        {
            if ( (item != null) && (item.dbBeacon != null) )
            {
                final int idbeacon = item.dbBeacon.idbeacon;
                if ( (size() > 0) && (idbeacon >= 0) )
                {
                    for ( int i=0; i < size(); i++ )
                    {
                        final BeaconItem itemFound = get(i);
                        if ( (itemFound != null) && (itemFound.dbBeacon != null) && (itemFound.dbBeacon.idbeacon == idbeacon) )
                        {
                            // Index-based removal; only the first entry with the id goes, later
                            // duplicates stay.
                            super.remove(i);// remove found entry, then return
                            return;
                        }
                    }
                    // not found, return
                }
                // invalid parameters, return
            }
            // nothing to remove, return
        }
        catch (Exception ex)
        {
            Log.e(TAG,"remove ex=" + ex.getMessage());
        }
        return;
    }
	
	/**
	 * isOnList
	 * checks if the element is in the list
	 * 
	 * @param iteminfo the item which is searched
	 * @return true if item is in the list
	 */
	public boolean isOnList(final BeaconItem iteminfo)
	{
		boolean isOnList = false;
		if ( (iteminfo != null) && (iteminfo.dbBeacon != null) )
		{
			// Matches on the database id only; the beacon of either item is not compared.
			isOnList = isOnListForId(iteminfo.dbBeacon.idbeacon);
		}
		return isOnList;
	}
	
    /**
     * isOnListForId
     * checks if the element is in the list
     * 
     * @param id the ID in database
     * @return true if the item is in the list
     */
    public boolean isOnListForId(final int id)
    {
        try
        {
            // Negative ids never match.
            if (id >= 0)
            {
                for ( int pos = 0; pos < size(); pos++ )
                {
                    final BeaconItem iteminfoid = get(pos);
                    if ( (iteminfoid != null) && (iteminfoid.dbBeacon != null) )
                    {
                        if (iteminfoid.dbBeacon.idbeacon == id)
                        {
                            return true;// found some
                        }
                    }
                }
            }
        }
        catch (Exception ex)
        {
            Log.e(TAG,"isOnListForId ex=" + ex.getMessage() );
        }
        return false;// not found
    }
	
	/**
	 * isOnListForRegion
	 * checks if the region parameters are inside the list
	 * 
	 * @param region the region which should be checked
	 * @return true if the item is in the list
	 */
	public boolean isOnListForRegion(final Region region)
	{
		try
		{
			// A region without id1 matches nothing; entries without a beacon are skipped.
			if ( (region != null) && (region.getId1() != null) )
			{
				for ( int pos = 0; pos < size(); pos++ )
				{
					final BeaconItem iteminfoid = this.get(pos);
					if ( (iteminfoid != null) && (iteminfoid.beacon != null) )
					{
						if (region.matchesBeacon(iteminfoid.beacon))
						{
							return true;// found some
						}
					}
				}
			}
		}
		catch (Exception ex)
		{
			Log.e(TAG,"isOnListForRegion ex=" + ex.getMessage());
		}
		return false;// not found
	}
	
    /**
     * isOnListForUUID
     * checks if the element is in the list
     * 
     * @param uuid the beacon UUID
     * @return true if the item is in the list
     */
    public boolean isOnListForUUID(final String uuid)
    {
        try
        {
            if ( (uuid != null) && (!uuid.isEmpty()) )
            {
                for ( int pos = 0; pos < size(); pos++ )
                {
                    final BeaconItem iteminfoid = this.get(pos);
                    if ( (iteminfoid != null) && (iteminfoid.dbBeacon != null) && (iteminfoid.dbBeacon.hasValidUUID()) )
                    {
                        // Case-insensitive, and only rows whose UUID passes hasValidUUID take
                        // part.
                        if (uuid.equalsIgnoreCase(iteminfoid.dbBeacon.uidbeacon))
                        {
                            return true;// found some
                        }
                    }
                }
            }
        }
        catch (Exception ex)
        {
            Log.e(TAG,"isOnListForUUID ex=" + ex.getMessage());
        }
        return false;// not found
    }
	
	/**
	 * isOnListForBeacon
	 * checks if the region parameters are inside the list
	 * 
	 * @param beac the beacon item which should be checked
	 * @return true if the item is in the list
	 */
	public boolean isOnListForBeacon(final Beacon beac)
	{
		try
		{
			// Needs all three identifiers non-null; a toInt failure is logged and reported as
			// false.
			if ( (beac != null) && (beac.getId1() != null) && (beac.getId2() != null) && (beac.getId3() != null) )
			{
				String uuid   = beac.getId1().toString();
				int major = beac.getId2().toInt();
				int minor = beac.getId3().toInt();
				return isOnListForBeacon(uuid,major,minor);
			}
		}
		catch (Exception ex)
		{
			Log.e(TAG,"isOnListForBeacon ex=" + ex.getMessage());
		}
		return false;// not found
	}
	
    /**
     * isOnListForBeacon
     * checks if the beacon parameters are inside the list
     * 
     * @param uid the beacon UUID
     * @param major the beacon major
     * @param minor the beacon minor
     * @return true if the item is in the list
     */
    public boolean isOnListForBeacon(final String uid,int major,int minor)
    {
        try
        {
            if ( (uid != null) && (!uid.isEmpty()) )
            {
                for ( int pos = 0; pos < size(); pos++ )
                {
                    final BeaconItem iteminfoid = this.get(pos);
                    if ( (iteminfoid != null) && (iteminfoid.dbBeacon != null) && (iteminfoid.dbBeacon.hasValidUUID()) )
                    {
                        // All three of UUID, major and minor must match; a UUID alone is not
                        // enough.
                        if ( (uid.equalsIgnoreCase(iteminfoid.dbBeacon.uidbeacon)) && (iteminfoid.dbBeacon.major == major) && (iteminfoid.dbBeacon.minor == minor) )
                        {
                            return true;// found some
                        }
                    }
                }
            }
        }
        catch (Exception ex)
        {
            Log.e(TAG,"isOnListForBeacon ex=" + ex.getMessage());
        }
        return false;// not found
    }
	
	/**
	 * getForBeacon
	 * returns the received beacon
	 * 
	 * @param beac the beacon item which should be checked
	 * @return a BeaconItem if it is on list, else null
	 */
	public BeaconItem getForBeacon(final Beacon beac)
	{
		try
		{
			// Unlike isOnListForBeacon(Beacon), id1 must also parse as a UUID; any exception ends
			// in null.
			if ( (beac != null) && (isValidUUID(beac.getId1().toString())) && (beac.getId2() != null) && (beac.getId3() != null) )
			{
	        	final String uuid = beac.getId1().toString();
	        	final int major   = beac.getId2().toInt();
	            final int minor   = beac.getId3().toInt();

                // The first matching entry wins.
                for ( int pos = 0; pos < size(); pos++ )
                {
                    final BeaconItem iteminfoid = this.get(pos);
                    if ( (iteminfoid != null) && (iteminfoid.dbBeacon != null) && (iteminfoid.dbBeacon.hasValidUUID()) )
                    {
                    	final String dbuuid = iteminfoid.dbBeacon.uidbeacon;
                    	final int dbmajor   = iteminfoid.dbBeacon.major;
                    	final int dbminor   = iteminfoid.dbBeacon.minor;
                        if ( (uuid.equalsIgnoreCase(dbuuid)) && (dbmajor == major) && (dbminor == minor) )
                        {
                            return iteminfoid;// found some
                        }
                    }
                }
			}
		}
		catch (Exception ex)
		{
			Log.e(TAG,"getForBeacon ex=" + ex.getMessage() );
		}
		return null;// not found
	}

	public DBibeacons getDBibeacons(final int pos)
	{
		// Out-of-range positions return null instead of throwing; an entry without a row also
		// gives null.
		if ( ( !this.isEmpty() ) && ( (pos >= 0) && (pos < this.size() )) )
		{
			return super.get(pos).dbBeacon;
		}
		return null;
	}

	public DBibeacons getDBibeaconsFor(final Beacon beac)
	{
		final BeaconItem item = this.getForBeacon(beac);
		return ( (item != null) ? item.dbBeacon : null );
	}

	/**
	 * UUID.fromString throws on malformed text; that is logged and reported as false, as is null.
	 */
	protected boolean isValidUUID(final String uid)
	{
		UUID uuid;
		try
		{
			if (uid != null)
			{
				uuid = UUID.fromString(uid);
				if (uuid != null)
				{
					return true;
				}
			}
		}
		catch (Exception ex)
		{
			Log.e(TAG,"Invalid UUID=" + uid + " ex: " + ex.getMessage());
		}
		return false;
	}
}
