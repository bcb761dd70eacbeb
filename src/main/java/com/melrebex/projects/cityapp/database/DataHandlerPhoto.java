package com.melrebex.projects.cityapp.database;

import android.annotation.SuppressLint;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.melrebex.projects.cityapp.CityAppConfig;
import com.melrebex.wds.WdsConfig;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/*
 *  Data Access Objects files (DAO) :
 *   DataHandlerPoi, DataHandlerPhoto, DataHandlerMenu, DataHandlerMenuList, DataHandlerAddress
 */
public class DataHandlerPhoto extends DataHandler {
	// ----------------------- private declarations ---------------------------------------------------
	private static final String TAG = "DatahandlerPhoto";
	
	private static final String TABLENAME      = "dbphoto";

	// ---------------------------- statics -----------------------------------------------------	
	public static enum PHOTO_STATUS {
        /**
         * Constant order matters: ordinals are what the status column holds and what find() and
         * selectForPoi() compare against.
         */
        STATUS_DEFAULT,
        STATUS_PUBLIC,
        STATUS_MISSING_REMOVED,
		STATUS_UNDEFINED
    }; 

	/*
	 * SQL statements
	 */
	private static String SQL_CHECKTABLE = "SELECT idphoto FROM " + TABLENAME + " WHERE idphoto>0 LIMIT 1";
	private static final String SQL_COUNTROWS =  "SELECT Count(idphoto) FROM " + TABLENAME;
	
  	
	// ---------------- constructors -----------------------
	public DataHandlerPhoto() {
		super(DBphoto.class, TABLENAME);
	}

	/**
	 * Initialize handler with the given database
	 * @param dbase
	 */
	public void PhotoInit(SQLiteDatabase dbase) {
		super.HandlerInit(dbase);
	}

	
   /**
	 * @param dbase
	 * @return Number of records in 'dbphoto'
	 */
	public int getCountOfRows(SQLiteDatabase dbase) {
		return getCountOfRowsFor(dbase, SQL_COUNTROWS);
	}


	/**
	 * Get one row in DBphoto table
	 * @param idphoto: Photo ID
	 * @param fromAll: true if want to read data everything (mainly for updates).
	 *        False if only wants data that is default/public
	 * @return: Item found in database
	 */
	public DBphoto find(SQLiteDatabase dbase, int idphoto, boolean fromAll) {
		DBphoto item = new DBphoto();

		// Unlike the menu list and POI lookups, this one does not filter on idapp.
		String where = "idphoto=" + idphoto;
		if ( !fromAll) where += " AND (status="+ PHOTO_STATUS.STATUS_DEFAULT.ordinal()
				+" OR status="+ PHOTO_STATUS.STATUS_PUBLIC.ordinal() +")";

		if (!super.readOneFrom(dbase, item, TABLENAME, getFieldNames(), where)) {
			WdsConfig.LOG(TAG, "PHOTO not found idphoto="+idphoto); 
		}
		
		return item;
	}

	
	public void deleteAll(SQLiteDatabase dbase) {
		super.deleteAllFrom(dbase,TABLENAME);
	}
	
	
	@SuppressWarnings("unchecked")
	public List<DBphoto> selectAll(SQLiteDatabase dbase) {
		return (List<DBphoto>)super.readAllFrom(dbase,TABLENAME,FieldNames);
	}

	/**
	 * Select Photos by the (given) POI identifier
	 * @param dbase
	 * @param idpoi
	 * @return: List of photos belonging POI
	 */
	@SuppressLint("DefaultLocale")
	public List<DBphoto> selectForPoi(SQLiteDatabase dbase, int idpoi) {
		// Only STATUS_MISSING_REMOVED rows are left out; default, public and undefined are all
		// returned. Rows come in position order, then title order ignoring case.
		String where = String.format("idpoi=%d AND status<>%d", 
				                      idpoi, PHOTO_STATUS.STATUS_MISSING_REMOVED.ordinal() );
		String orderby = "position, title COLLATE nocase ASC";

		return (List<DBphoto>)super.readFor(dbase, where, orderby);
	}
	
	
	
	
	/**
	 * Given photo is inserted in database
	 * @param item: Item to add
	 */
	public void addPhoto(SQLiteDatabase dbase, DBphoto item) {
		try {
			// idapp is still written on insert, though find() here does not filter on it.
			item.setIdapp(CityAppConfig.getApplicationID());   // Updates to Database object
			super.add(dbase, item);
		} catch (Exception ex) {
			Log.e(TAG,ex.getMessage());
		}
	}

	public void updatePhoto(SQLiteDatabase dbase, DBphoto item) {
		try {
			// update 'item'
			update(dbase, item, "idphoto="+item.getIdphoto() );
		} catch (Exception ex ) {
			WdsConfig.LOG_W(TAG,ex.getMessage());
		}  
	}


	/**
	 * @return: JSON String[] [['id','int'],['id','int']]
	 */
	public String readAllIdVersionsAsJson(SQLiteDatabase dbase) {
		return readAllIdVersionsFrom(dbase,new String[] {"idphoto","version"} );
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
			// Empties this handler's update list per batch. Each POI that carries photos therefore
			// starts a fresh list.
			clearUpdates();
			if ( itemArray != null  &&  itemArray.length() > 0 ) {
				int norrecords = itemArray.length();
				for (int Inx = 0; Inx < norrecords; Inx++) {
					// Update data ROW by row
					jsonobj = itemArray.getJSONObject(Inx);
					// A failing row is caught inside UpdateRowFrom. A non-object element makes
					// getJSONObject throw and ends the batch.
					UpdateRowFrom(dbase, jsonobj);   // Handle one row at time
					if ( ++yield > 10 ) {
						yield = 0;
					}
				}
			}
		} catch (Exception ex ) {
			Log.w(TAG,ex.getMessage());
		}
	}


	/**
	 * Add row or update the row data
	 * @param jsonobj: Item to add
	 */
	public void UpdateRowFrom(Database dbase, JSONObject jsonobj) {
		try {
			if ( jsonobj != null && jsonobj.length() > 0 && jsonobj.has("idphoto") ) {
				// A missing or non-numeric idphoto becomes 0 and is skipped by the check below.
				int id = (int)jsonobj.optLong("idphoto");
				if ( id > 0 ) {
					DBphoto item = find(dbase.getDatabase(), id, true);  // Read old row set from database
					// A blank object from find() (pk below 1 or id 0) means insert; otherwise the
					// stored row is overwritten with the JSON values.
					if ( item.getPk()<1 || item.getIdphoto() == 0) {
						// --------------------- add new row --------------------------
						item.setValuesFrom(jsonobj);
						addPhoto(dbase.getDatabase(), item);   // modify also database
						WdsConfig.LOG(TAG, "New photo row added=" + id);
					} else {
						// ---------------- update the old row ---------------------
						item.setValuesFrom(jsonobj);
						/*
						 * Save new photo data to database
						 */
						updatePhoto(dbase.getDatabase(), item);
					}
					// Both inserted and updated photos are recorded in the update list.
					addToUpdates(item);
				}
			}
		} catch (Exception ex) {
			Log.w(TAG, ex.getMessage());
		}
	}
	
}
