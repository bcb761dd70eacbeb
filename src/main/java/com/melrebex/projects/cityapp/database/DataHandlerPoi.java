package com.melrebex.projects.cityapp.database;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.melrebex.projects.cityapp.CityAppConfig;
import com.melrebex.wds.WdsConfig;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DataHandlerPoi extends DataHandler {
	private static final String TAG = "DataHandlerPoi";

	private static final String TABLENAME = "dbpoi";

	/**
	 * Ordinal order matters if these values are stored. find() itself filters on
	 * CityAppConfig.STATUS, not on this enum.
	 */
	public enum POI_STATUS {
		POI_STATUS_DEFAULT,
		POI_STATUS_FORCE_REFRESH,
		POI_STATUS_MISSING_REMOVED,
		POI_STATUS_UNDEFINED
	};

	/*
	 * SQL statements
	 */
	private static String SQL_CHECKTABLE = "SELECT idpoi FROM " + TABLENAME + " WHERE idpoi>0 LIMIT 1";
	private static final String SQL_COUNTROWS =  "SELECT Count(idpoi) FROM " + TABLENAME;
	
  	
	// ---------------- constructors -----------------------
	public DataHandlerPoi() {
		super(DBpoi.class, TABLENAME);
	}

	/**
	 * Initialize handler with the given database
	 * @param dbase
	 */
	public void PoiInit(SQLiteDatabase dbase) {
		super.HandlerInit(dbase);
	}

	/*
	 *	Functions
	 */


   /**
    * @return: Number of records
    */
	public int getCountOfRows(SQLiteDatabase dbase) {
		return getCountOfRowsFor(dbase, SQL_COUNTROWS);
	}


	/**
	 * Get one row in POI table 
	 * @param idpoi: POI ID
	 * @param fromAll: true if want to read data everything (mainly for updates).
	 *        False if only wants data that is not deleted
	 * @return: Object
	 */
	public DBpoi find(SQLiteDatabase dbase, int idpoi, boolean fromAll) {
		DBpoi item = new DBpoi();

		String where = "idpoi=" + idpoi + " AND idapp=" + CityAppConfig.getApplicationID();
		// Without fromAll, only rows whose status equals the ordinal of
		// CityAppConfig.STATUS.DELETED are hidden.
		if ( !fromAll) where += " AND status<>" + CityAppConfig.STATUS.DELETED.ordinal();

		if (!super.readOneFrom(dbase, item, TABLENAME, getFieldNames(), where)) {
			// The log separates a missing row from a null database handle.
			String noDb = dbase == null ? "NULL" : "OK";
			Log.i(TAG, "POI not found idpoi="+idpoi + " dbase= " + noDb ); 
		}
		
		return item;
	}


	/**
	 * Delete all POI data
	 */
	public void deleteAll(SQLiteDatabase dbase) {
		super.deleteAllFrom(dbase,TABLENAME);
	}
	
	
	@SuppressWarnings("unchecked")
	public List<DBpoi> selectAll(SQLiteDatabase dbase) {
		return (List<DBpoi>)super.readAllFrom(dbase,TABLENAME,FieldNames);
	}


	/**
	 * Given POI is inserted in database
	 * @param item: DBpoi - the inserted row
	 */
	public void addPoi(SQLiteDatabase dbase, DBpoi item) {
		try {
			item.setIdapp(CityAppConfig.getApplicationID());   // Updates to Database object
			super.add(dbase, item);
		} catch (Exception ex) {
			Log.e(TAG, ex.getMessage());
		}
	}


	public void updatePoi(SQLiteDatabase dbase, DBpoi item) {
		try {
			// update 'item'
			update(dbase, item, "idpoi="+item.getIdpoi() );
		} catch (Exception ex ) {
			WdsConfig.LOG_W(TAG,ex.getMessage());
		}  
	}


	/**
	 * @return: JSON String[] [['id','int'],['id','int']]
	 */
	public String readAllIdVersionsAsJson(SQLiteDatabase dbase) {
		// Status is listed here as well, unlike the other handlers, so callers get it alongside id
		// and version.
		return readAllIdVersionsFrom(dbase,new String[] {"idpoi","version", "status"} );
	}


	/**
	 * Parse all rows in 'itemArray' and see if they need to be updated / added.
	 * If yes, then update to/add to database.
	 * Example of 'itemArray' contents:  [ [data], [data], ...]
	 *
	 * @param itemArray   List of items do update of form 'JSONArray'
	 */
	public void ParseUpdateFrom(Database dbase, JSONArray itemArray) {
		JSONObject jsonobj;

		try {
			// Empties the POI update list once per batch before any row is processed.
			clearUpdates();
			if ( itemArray != null  &&  itemArray.length() > 0 ) {
				int norrecords = itemArray.length();
				for (int Inx = 0; Inx < norrecords; Inx++) {
					// Update data ROW by row
					jsonobj = itemArray.getJSONObject(Inx);
					// There is no counter here. Each stored row pauses inside UpdateRowFrom
					// instead.
					UpdateRowFrom(dbase, jsonobj);   // Handle one row at time
				}
			}
		} catch (Exception ex ) {
			Log.w(TAG, ex.getMessage());
		}
	}


	/**
	 * Add row or update the row data
	 * @param jsonobj: Item to add
	 */
	public void UpdateRowFrom(Database dbase, JSONObject jsonobj) {
		try {
			if ( jsonobj != null && jsonobj.length() > 0 && jsonobj.has("idpoi") ) {
				int id = (int) jsonobj.optLong("idpoi");
				if ( id > 0 ) {
					DBpoi item = find(dbase.getDatabase(), id, true);  // Read old row set from database
					if ( item.getPk()<1 || item.getIdpoi() == 0) {
						// --------------------- add new row --------------------------
						item.setValuesFrom(jsonobj);
						addPoi(dbase.getDatabase(), item);   // modify also database
						Log.i(TAG, "New poi added, FTS inserted=" + id);

					} else {
						// ---------------- update the old row ---------------------
						item.setValuesFrom(jsonobj);
						// save new poi data to database
						updatePoi(dbase.getDatabase(), item);
						Log.i(TAG, "Poi and FTS is updated=" + id);
					}
					/*
					 * Mark updated. Update also related records
					 */
					addToUpdates(item);
					// Child stories, photos and addresses are parsed after the POI row is saved,
					// and before the tag search is updated.
					UpdateItemsFor(dbase,jsonobj,item);
					/*
					 * Update tag search also
					 */
					dbase.SearchUpdateFromWebApi(item);

					// Blocks the calling thread 50 ms per stored POI; for example, 200 POIs add at
					// least 10 s. If interrupted, the row is already saved and only a warning is
					// logged.
					Thread.sleep(50);
				}
			}
		} catch (Exception ex) {
			Log.w(TAG, "UpdateRowFrom=" + ex.getMessage());
		}
	}


	/**
	 * Add story, photo and address items of a POI to database
	 * @param jsonobj: present POI in JSON format, from parsed (web api) updates
	 * @param item:    present DBpoi database object
	 */
	public void UpdateItemsFor(Database dbase, JSONObject jsonobj, DBpoi item) {


		final String _stories = "storyitems";
		final String _photos = "photoitems";
		final String _addresses = "addressitems";
		try {
			// A null or empty object returns at once, with no child parsing.
			if (  jsonobj==null || jsonobj.length() < 1 ) {
				return;
			}

			// getJSONArray throws when the key holds a non-array value. That skips this kind and
			// every kind checked after it.
			if ( jsonobj.has(_stories) ) {
				JSONArray storyitems = jsonobj.getJSONArray(_stories);
				if ( storyitems != null  &&  storyitems.length() > 0 ) {
					dbase.getStoryHandler().ParseUpdateFrom(dbase,storyitems);
				}
			}

			if ( jsonobj.has(_photos) ) {
				JSONArray photoitems = jsonobj.getJSONArray(_photos);
				if ( photoitems != null  &&  photoitems.length() > 0 ) {
					dbase.getPhotoHandler().ParseUpdateFrom(dbase,photoitems);
				}
			}
			if ( jsonobj.has(_addresses) ) {
				JSONArray addressitems = jsonobj.getJSONArray(_addresses);
				if ( addressitems != null  &&  addressitems.length() > 0 ) {
					dbase.getAddressHandler().ParseUpdateFrom(dbase,addressitems);
				}
			}
		} catch (Exception ex) {
			Log.w(TAG, ex.getMessage());
		}
		return;
	}


}
