/*
 * Stores and reads marketing items in the "dbmarketing" SQLite table through the generic
 * DataHandler base, scoped to the current application id. Reads go through find, which filters on
 * idmarketing and idapp and, unless all rows are wanted, excludes suspended or removed items.
 * isActiveMarketingItem adds a time-window check for timed campaigns, and selectForPoi and
 * selectAllActive use these checks to return only active items. Incoming JSON arrays are applied
 * row by row by UpdateRowFrom, which updates a matching stored row or inserts a new one, pausing
 * every few rows.
 */
package com.melrebex.projects.cityapp.database;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.melrebex.projects.cityapp.CityAppConfig;
import com.melrebex.wds.WdsConfig;
import com.melrebex.wds.database.DB;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DataHandlerMarketing extends DataHandler {
	private final static String TAG = "DataHandlerMarketing";
	private final static String TABLENAME = "dbmarketing";	
	private final static String  SQL_COUNTROWS = "SELECT Count(*) FROM " + TABLENAME;
	private   static String SQL_CHECKTABLE = "SELECT idmarketing FROM " + TABLENAME + " WHERE idmarketing>0" + " LIMIT 1";
	
	public DataHandlerMarketing () {
		super(DBmarketing.class, TABLENAME);
	}
	
	public void MarketingInit (SQLiteDatabase dbase) { 
		super.HandlerInit (dbase);
	}
	
	public int getCountOfRows (SQLiteDatabase dbase) {
		return getCountOfRowsFor(dbase, SQL_COUNTROWS);
	}
	
	//---------------------------------------------------
	//  find ()
	//---------------------------------------------------
	public DBmarketing find (SQLiteDatabase dbase, int idmarketing, boolean fromAll) {
		DBmarketing item = new DBmarketing ();
        // Ids are plain ints, so they are concatenated without quoting; idmarketing 12 with
        // application id 3 gives "idmarketing=12 AND idapp=3".
        String sqlWhere = "idmarketing=" + idmarketing + " AND idapp=" + CityAppConfig.getApplicationID();
        // Status and type columns hold enum ordinals, so reordering the MARKETING enum constants
        // changes which rows match.
        if (!fromAll) sqlWhere += " AND status<>" + MARKETING.CAMPAIGN_STATUS.SUSPENDED.ordinal() + " AND type<>" + MARKETING.ACTION_TYPE.REMOVED.ordinal();
		if (!readOneFrom (dbase, item, TABLENAME, getFieldNames(), sqlWhere )) {
            WdsConfig.LOG("DataHandlerMarketing", "Marketing item not found, " + "idmarketing=" + idmarketing + " idapp=" + CityAppConfig.getApplicationID());
            // A miss still returns a non-null item; callers detect it through idmarketing 0, not
            // null.
            item.setIdmarketing(0);
			}		
        else if (!fromAll && !isActiveMarketingItem (item)) {
            // inactive item is reported as removed
            item.setIdmarketing(0);
            // Also marking the type as removed makes isActiveMarketingItem reject this result, not
            // only the zero id.
            item.setType (MARKETING.ACTION_TYPE.REMOVED.ordinal());
        }
		return item;
	}
	
	//---------------------------------------------------
	//  selectForPoi ()
    //  - selects marketing items for poi
	//---------------------------------------------------
	public List<DBmarketing> selectForPoi (SQLiteDatabase dbase, String poimarketing) {
        List<DBmarketing> list = new ArrayList<DBmarketing> ();		
        try {
            if (poimarketing!=null && poimarketing.length() > 0) {
                // The POI field holds a list of marketing ids; each is converted separately so one
                // bad entry does not drop the rest.
                String marketingIds [] = getSafeStringArrayFrom (poimarketing);
                for (int i=0; i<marketingIds.length; i++) {
                    Integer idmarketing = getSafeIntValueFrom (marketingIds [i]);
                    // Ids of zero or below are skipped without a database lookup.
                    if (idmarketing > 0) {
                        // fromAll is false, so suspended, removed or expired items come back with
                        // id 0 and are left out below.
                        DBmarketing item = find (dbase, idmarketing, false);
                        // use object if found and active
                        if (item!=null && item.getIdmarketing()>0) 
                            list.add (item);
                    }
                }
            }
            
        }
        catch (Exception ex) {
            // On an exception the items gathered so far are still returned.
            WdsConfig.LOG_E ("DataHandlerMarketing", ":selectForPoi() Exception=" + ex.getMessage());
        }
		return list;
	}

	//---------------------------------------------------
	//  deleteAll()
	//---------------------------------------------------
	public void deleteAll (SQLiteDatabase dbase) {
		super.deleteAllFrom (dbase, TABLENAME);
	}
	
	//---------------------------------------------------
	//  selectAll()
	//---------------------------------------------------
	public List<DBmarketing> selectAll (SQLiteDatabase dbase) {
		
		List<? extends DB> list = super.readAllFrom (dbase, TABLENAME, FieldNames);
		// The cast is not checked at runtime; elements are whatever type readAllFrom created.
		return (List<DBmarketing>)list;
	}
	
	//---------------------------------------------------
	//  selectAllActive()
	//---------------------------------------------------
	public List<DBmarketing> selectAllActive (SQLiteDatabase dbase) {
		List<DBmarketing> retc = new ArrayList<DBmarketing> ();
		try {
			// selectAll is not filtered by application; isActiveMarketingItem drops rows of other
			// applications.
			List<DBmarketing> listFromDB = selectAll (dbase);
			if (listFromDB!=null && listFromDB.size()>0) {
				for (DBmarketing item : listFromDB) {
					// check status etc
					if (isActiveMarketingItem (item)) {
						retc.add (item);
					}
				}
			}
		}
		catch (Exception ex) {
			WdsConfig.LOG_E ("DataHandlerMarketing", ":selectAllActive() Exception=" + ex.getMessage());
		}
		return retc;
	}
		
	
	//---------------------------------------------------
	//  isActiveMarketingItem()
	//---------------------------------------------------
	public boolean isActiveMarketingItem (DBmarketing item) {
		boolean retc = false;
		try {
			if (item!=null) {
				// Only items with a positive id that belong to the running application can be
				// active.
				if (item.getIdmarketing ()>0 && item.getIdapp ()==CityAppConfig.getApplicationID()) {
					if (item.getStatus ()!=MARKETING.CAMPAIGN_STATUS.SUSPENDED.ordinal() && item.getType ()!=MARKETING.ACTION_TYPE.REMOVED.ordinal()) {
						// check timedcampaign by time
						if (item.getStatus ()==MARKETING.CAMPAIGN_STATUS.TIMED_CAMPAIGN.ordinal()) {
							Date start = (Date)item.getTimestart ();
							Date end   = (Date)item.getTimeend ();
							Date now = new Date ();
							// Both bounds are exclusive: with start 10:00 and end 12:00, 11:00 is
							// active but exactly 12:00 is not. A null start or end makes after or
							// before throw, which the catch turns into false.
							if (now.after (start) && now.before (end)) {
								retc = true;
							}						
						}
						else {
							// not timed campaign => active
							retc = true;
						}
					}
				}
			}
		}
		catch (Exception ex) {
			WdsConfig.LOG_E ("DataHandlerMarketing", ":isActiveMarketingItem() Exception=" + ex.getMessage());
		}
		return retc;
	}
	
	//---------------------------------------------------
	//  addMarketing ()
	//---------------------------------------------------
	public void addMarketing (SQLiteDatabase dbase, DBmarketing item) {
				
		try {
            // The application id is overwritten before insert so every row added here is scoped to
            // this application.
            item.setIdapp(CityAppConfig.getApplicationID());
            super.add (dbase, item);
         
		} catch (Exception e) {
			Log.e("DataHandlerMarketing:addMarketing ", e.getMessage());
		}		
	}
	
	//---------------------------------------------------
	//  updateMarketing ()
	//---------------------------------------------------
	public void updateMarketing (SQLiteDatabase dbase, DBmarketing item) {
		try {
			// The row is matched by idmarketing alone, not by idapp.
			update (dbase, item, "idmarketing=" + item.getIdmarketing()); 
		} catch (Exception e) {
            WdsConfig.LOG_W("DataHandlerMarketing:updateMarketing ", e.getMessage());
		}		
	}
		
	//---------------------------------------------------
	//  readAllIdVersionsAsJson ()
	//---------------------------------------------------
	public String readAllIdVersionsAsJson (SQLiteDatabase dbase) {
		// Only the id and version columns are read, giving the set of stored versions.
		return readAllIdVersionsFrom (dbase, new String[] {"idmarketing", "version"});
	}
	
	//---------------------------------------------------
	//  ParseUpdateFrom ()
	//---------------------------------------------------
	public void ParseUpdateFrom (SQLiteDatabase dbase, JSONArray itemArray) {
		try {
			if (itemArray!=null && itemArray.length () > 0) {
				// The counter reaches 11 before a pause, so the thread sleeps 500 ms after every
				// 11 rows; 33 rows give 3 pauses.
				int yield = 0;
				int norrecords = itemArray.length ();
				for (int i=0; i<norrecords; i++) {
					UpdateRowFrom (dbase, itemArray.getJSONObject (i));
					// pause periodically
					if (++yield > 10) { 
						yield=0; 
						// The sleep runs on the calling thread; an interrupt throws and ends the
						// loop through the outer catch.
						Thread.sleep(500);
					}
				}
			}
		} catch (Exception e) {
			// Any failure, including an element that is not a JSON object, stops processing of the
			// remaining rows.
			Log.w("DataHandlerMarketing:ParseUpdateFrom ", e.getMessage());
		}
	}
	
	//---------------------------------------------------
	//  UpdateRowFrom ()
	//---------------------------------------------------
	public void UpdateRowFrom (SQLiteDatabase dbase, JSONObject jsonobj) {
		try {
			if (jsonobj!=null && jsonobj.length () >0 && jsonobj.has ("idmarketing")) {
                // optLong yields 0 for a missing or non-numeric value, which the next check skips.
                long id = jsonobj.optLong("idmarketing");
                if (id > 0) {
                    // fromAll is true so suspended or removed rows are still found and updated
                    // rather than inserted again.
                    DBmarketing item = find (dbase, (int)id, true);
                    // A positive pk means find read a stored row; a miss leaves idmarketing at 0
                    // and goes to the insert branch.
                    if (item.getPk() > 0 && item.getIdmarketing ()!=0 && item.getIdapp() == CityAppConfig.getApplicationID()) {
                        // update existing
                        item.setValuesFrom(jsonobj);
                        updateMarketing(dbase, item);
                    } else {
                        // insert only if the marketing item belongs to this application
                        item.setValuesFrom(jsonobj);
                        // The JSON values replace the item fields, so the insert happens only when
                        // the JSON itself supplies a positive id and this application's id.
                        if (item.getIdmarketing () > 0 && item.getIdapp() == CityAppConfig.getApplicationID()) {
                            addMarketing(dbase, item);
                            WdsConfig.LOG("DataHandlerMarketing", "New marketing row added=" + item.getIdmarketing());

                        } else
                            WdsConfig.LOG("DataHandlerMarketing", "Invalid marketing record is received for idmarketing=" + id + ", idapp=" + item.getIdapp ());
                    }
                }
			}
		} catch (Exception e) {
            Log.w("DataHandlerMarketing:UpdateRowFrom ", e.getMessage());
		}
	}
	
}
