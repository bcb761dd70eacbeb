package com.melrebex.projects.cityapp.database;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.melrebex.projects.cityapp.CityAppConfig;
import com.melrebex.wds.WdsConfig;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/*
 * Data Access Objects files (DAO) :
 *   DataHandlerPoi, DataHandlerPhoto, DataHandlerMenu, DataHandlerMenuList, DataHandlerAddress
 */
public class DataHandlerMenuList extends DataHandler {
	// ----------------------- private declarations ---------------------------------------------------
	private static final String TAG = "DataHandlerMenuList";

	/**
	 * Table name that the base DataHandler and every SQL string below use.
	 */
	private static final String TABLENAME      = "dbmenulist";


	/*
	 * SQL statements
	 */
	private static String SQL_CHECKTABLE = "SELECT idmenulist FROM " + TABLENAME + " WHERE idmenulist>0 LIMIT 1";
	private static final String SQL_COUNTROWS =  "SELECT Count(idmenulist) FROM " + TABLENAME;
	
  	
	// ---------------- constructors -----------------------
	public DataHandlerMenuList() {
		super(DBmenulist.class, TABLENAME);
	}

	/**
	 * Initialize handler with the given database
	 * @param dbase
	 */
	public void MenulistInit(SQLiteDatabase dbase) {
		super.HandlerInit(dbase);
	}

	
   /**
    * @return: Number of records
    */
	public int getCountOfRows(SQLiteDatabase dbase) {
		return getCountOfRowsFor(dbase, SQL_COUNTROWS);
	}


	/**
	 * Get one row in menulist table 
	 * @param idmenulist: Menulist ID
	 * @param fromAll: true if want to read data everything (mainly for updates).
	 *        False if only wants data that is public/draft  
	 * @return: Object
	 */
	public DBmenulist find(SQLiteDatabase dbase, int idmenulist, boolean fromAll) {
		DBmenulist item = new DBmenulist();

		// Rows of other application ids never match, even with fromAll true.
		String where = "idmenulist=" + idmenulist + " AND idapp=" + CityAppConfig.getApplicationID();
		// Status is compared by enum ordinal, so reordering CityAppConfig.STATUS changes which
		// stored rows match.
		if ( !fromAll) where += " AND (status="+CityAppConfig.STATUS.PUBLIC.ordinal()
				                  +" OR status="+CityAppConfig.STATUS.DRAFT.ordinal() +")";

		// With no match, the blank new object is still returned. Callers detect absence by its pk
		// or id, never by null.
		if (!super.readOneFrom(dbase, item, TABLENAME, getFieldNames(), where)) {
			WdsConfig.LOG(TAG, "Menulist item not found idmenulist="+idmenulist); 
		}
		
		return item;
	}

	
	public void deleteAll(SQLiteDatabase dbase) {
		super.deleteAllFrom(dbase,TABLENAME);
	}
	
	
	@SuppressWarnings("unchecked")
	public List<DBmenulist> selectAll(SQLiteDatabase dbase) {
		return (List<DBmenulist>)super.readAllFrom(dbase,TABLENAME,FieldNames);
	}

	/**
	 * Given MENULIST is inserted in database 
	 * @param item: DBmenulist - the inserted row
	 */
	public void addMenulist(SQLiteDatabase dbase, DBmenulist item) {
		try {
			// idapp is set before the insert, so find(), which filters on idapp, matches this row
			// later.
			item.setIdapp(CityAppConfig.getApplicationID()); // Updates to Database object
			super.add(dbase, item);
		} catch (Exception ex) {
			Log.e(TAG,ex.getMessage());
		}
	}

	public void updateMenulist(SQLiteDatabase dbase, DBmenulist item) {
		try {
			// update 'item'
			update(dbase, item, "idmenulist="+item.getIdmenulist() );
		} catch (Exception ex ) {
			Log.e(TAG,ex.getMessage());
		}  
	}


	/**
	 * @return: JSON String[] [['id','int'],['id','int']]
	 */
	public String readAllIdVersionsAsJson(SQLiteDatabase dbase) {
		return readAllIdVersionsFrom(dbase,new String[] {"idmenulist","version"} );
	}


	// ---------------- parse updates ------------------------------------------------------
	/**
	 * Parse all rows in 'itemArray' and see if they need to be updated / added.
	 * If yes, then update to/add to database.
	 * @param itemArray   List of items do update of form 'JSONArray'
	 */
	public void ParseUpdateFrom(Database dbase, JSONArray itemArray) {
		JSONObject jsonobj;
		int yield = 0;
		try {
			// The update list is emptied first, so it holds only rows from this batch.
			clearUpdates();
        	if ( itemArray != null  &&  itemArray.length() > 0 ) {
        		int norrecords = itemArray.length();
        		for (int Inx = 0; Inx < norrecords; Inx++) {
        			// Update data ROW by row
        			jsonobj = itemArray.getJSONObject(Inx);
        			// A failing row is caught inside UpdateRowFrom and the loop goes on. A
        			// non-object array element makes getJSONObject throw, which ends the whole
        			// batch here.
        			UpdateRowFrom(dbase,jsonobj);   // Handle one row at time
        			if ( ++yield > 10 ) {
        				yield = 0;
					}
        		}
        		// Badges are refreshed, or the broadcast is sent, once per non-empty batch after
        		// all rows, not once per row.
        		if ( norrecords > 0) {
        			if (CityAppConfig.isBadgeActive) {
        				dbase.getMenuHandler().refreshBadgesAfterUpdate(dbase.getDatabase(),true);
        			} else {
        				sendIntentBroadcast("mur", null);
        			}
      			}
			}
		} catch (Exception ex ) {
			Log.w(TAG, "ParseUpdateFrom " + ex.getMessage());
		}
	}  
	
	
	/**
	 * Add row or update the row data
	 * @param jsonobj: Item to add
	 */
	public void UpdateRowFrom(Database dbase, JSONObject jsonobj) {

		try {
			if ( jsonobj != null && jsonobj.length() > 0 && jsonobj.has("idmenulist") ) {
				// optLong gives 0 for a missing or non-numeric value, which the id > 0 check
				// skips. The cast keeps only the low 32 bits of larger ids.
				int id = (int)jsonobj.optLong("idmenulist");
				if ( id > 0 ) {
					DBmenulist item = find(dbase.getDatabase(),id, true);  // Read old row set from database
					// find() never returns null. A pk below 1 or an id of 0 means no stored row
					// matched, so the JSON becomes a new row.
					if ( item.getPk()<1 || item.getIdmenulist()==0 ) {
						// --------------------- add new row --------------------------
						item.setValuesFrom(jsonobj);
						addMenulist(dbase.getDatabase(), item);   // modify also database
						Log.i(TAG, "UpdateRowFrom(): New menulist row added=" + id);
					} else {
						// ---------------- update the old row ---------------------
						item.setValuesFrom(jsonobj);
						/*
						 * Save new menulist data to database
						 */
						updateMenulist(dbase.getDatabase(), item);
						Log.i(TAG, "UpdateRowFrom(): New menulist row updated=" + id);
					}
					// Inserted and updated rows are both recorded. The nested menu items are
					// parsed only after this list row is saved.
					addToUpdates(item);
					/*
					 * Add menu items
					 */
					UpdateMenuItemsFor(dbase,jsonobj,item);
				}
			}
		} catch (Exception ex) {
			Log.w(TAG, "UpdateRowFrom " + ex.getMessage());
		}
	}
	
	

	/**
	 * Add menuitems in DBmenulist to database
	 * @param jsonobj  present DBmenulist (in JSON) given in updates
	 * @param item     present DBmenulist database object
	 */
	public void UpdateMenuItemsFor(Database dbase, JSONObject jsonobj, DBmenulist item) {

		String _items = "items";
		try {
			if ( jsonobj!=null && jsonobj.length() > 0 ) {
				if ( jsonobj.has(_items) ) {
					JSONArray menuitems = jsonobj.getJSONArray(_items);
					if ( menuitems != null  &&  menuitems.length() > 0 ) {
						// The nested "items" array is passed on only when it has entries. An empty
						// array leaves existing menu rows untouched.
						dbase.getMenuHandler().ParseUpdateFrom(dbase.getDatabase(), menuitems);
					}
				}
			}
		} catch (Exception ex) {
			Log.w(TAG, "UpdateMenuItemsFor " + ex.getMessage());
		}
		return;
	}
	
}
