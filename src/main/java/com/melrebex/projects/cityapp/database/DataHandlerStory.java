package com.melrebex.projects.cityapp.database;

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
public class DataHandlerStory extends DataHandler {
	// ----------------------- private declarations ---------------------------------------------------
	private static final String TAG = "DataHandlerStory";
	
	private static final String TABLENAME = "dbstory";

	// ---------------------------- statics -----------------------------------------------------	
	public static enum STORY_STATUS {
        /**
         * Constant order matters: ordinals are what find() and selectForPoi() compare against the
         * status column.
         */
        STATUS_DEFAULT,
        STATUS_PUBLIC,
        STATUS_MISSING_REMOVED,
		STATUS_UNDEFINED
    }; 

	/*
	 * SQL statements
	 */
	private static String SQL_CHECKTABLE   = "SELECT idstory FROM " + TABLENAME + " WHERE idstory>0 LIMIT 1";
	private static final String SQL_COUNTROWS  =  "SELECT Count(idstory) FROM " + TABLENAME;
	

	
	
  	
	// ---------------- constructors -----------------------
	public DataHandlerStory() {
		super(DBstory.class,TABLENAME);
	}

	/**
	 * Initialize handler with the given database
	 * @param dbase
	 */
	public void StoryInit(SQLiteDatabase dbase) {
		super.HandlerInit(dbase);
	}


   /**
	 * @param dbase
	 * @return Number of records in 'dbstory'
	 */
	public int getCountOfRows(SQLiteDatabase dbase) {
		return getCountOfRowsFor(dbase, SQL_COUNTROWS);
	}


	/**
	 * Get one row from stories
	 * @param idstory: Story ID
	 * @param fromAll: true if want to read data everything (mainly for updates).
	 *        False if only wants data that is default/public
	 * @return: Item found in database
	 */
	public DBstory find(SQLiteDatabase dbase, int idstory, boolean fromAll) {
		DBstory item = new DBstory();
		
		// No idapp filter, so a story stored under any application id can match.
		String where = "idstory=" + idstory;
		if ( !fromAll) where += " AND (status="+ STORY_STATUS.STATUS_DEFAULT.ordinal()
				    +" OR status="+ STORY_STATUS.STATUS_PUBLIC.ordinal() +")";
		
		if (!super.readOneFrom(dbase, item, TABLENAME, getFieldNames(), where)) {
			WdsConfig.LOG(TAG, "STORY not found idstory="+idstory); 
		}
		
		return item;
	}

	
	public void deleteAll(SQLiteDatabase dbase) {
		super.deleteAllFrom(dbase,TABLENAME);
	}
	
	
	@SuppressWarnings("unchecked")
	public List<DBstory> selectAll(SQLiteDatabase dbase) {
		return (List<DBstory>)super.readAllFrom(dbase,TABLENAME,FieldNames);
	}
	
	/**
	 * Select Stories by the (given) POI identifier
	 * @param dbase
	 * @param idpoi
	 * @return: List of stories belonging POI
	 */
	public List<DBstory> selectForPoi(SQLiteDatabase dbase, int idpoi) {
		// Only STATUS_MISSING_REMOVED rows are left out. The order is position first, then title
		// ignoring case.
		String where = String.format("idpoi=%d AND status<>%d", idpoi, STORY_STATUS.STATUS_MISSING_REMOVED.ordinal() );
		String orderby = "position, title COLLATE nocase ASC";
		
		return (List<DBstory>)super.readFor(dbase, where, orderby);
	}
	

	public void addStory(SQLiteDatabase dbase, DBstory item) {
		try {
			item.setIdapp(CityAppConfig.getApplicationID());   // Updates to Database object
			super.add(dbase, item);
		} catch (Exception ex) {
			Log.e(TAG,ex.getMessage());
		}
	}

	public void updateStory(SQLiteDatabase dbase, DBstory item) {
		try {
			// update 'item'
			update(dbase, item, "idstory="+item.getIdstory() );
		} catch (Exception ex ) {
			Log.e(TAG,ex.getMessage());
		}  
	}
	
	
	/**
	 * @return: JSON String[] [['id','int'],['id','int']]
	 */
	public String readAllIdVersionsAsJson(SQLiteDatabase dbase) {
		return readAllIdVersionsFrom(dbase,new String[] {"idstory","version"} );
	}
	
	
	// ---------------- parse updates ------------------------------------------------------

	/**
	 * Parse all rows in 'itemArray' and see if they need to be updated / added.
	 * Example of 'itemArray' contents:  [ [data], [data], ...]
	 * @param itemArray   List of items do update of form 'JSONArray'
	 */
	public void ParseUpdateFrom(Database dbase, JSONArray itemArray) {
		JSONObject jsonobj;
		int yield = 0;

		try {
			// Unlike the other handlers, this batch neither clears nor fills the update list.
			if ( itemArray != null  &&  itemArray.length() > 0 ) {
				int norrecords = itemArray.length();
				for (int Inx = 0; Inx < norrecords; Inx++) {
					// Update data ROW by row
					jsonobj = itemArray.getJSONObject(Inx);
					UpdateRowFrom(dbase,jsonobj);   // Handle one row at time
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
			if ( jsonobj != null && jsonobj.length() > 0 && jsonobj.has("idstory") ) {
				
				// The id stays a long for the check and the log. find() receives it cast to int.
				long id = jsonobj.optLong("idstory");
				if ( id > 0 ) {
					DBstory item = find(dbase.getDatabase(), (int)id, true);  // Read old row set from database
					// A blank object from find() (pk below 1 or id 0) means insert; otherwise the
					// stored row is updated in place.
					if ( item.getPk()<1 || item.getIdstory() == 0) {
						// --------------------- add new row --------------------------
						item.setValuesFrom(jsonobj);
						addStory(dbase.getDatabase(), item);   // modify also database
						Log.i(TAG, "New story row added=" + id);
					} else {
						// ---------------- update the old row ---------------------
						item.setValuesFrom(jsonobj);
						updateStory(dbase.getDatabase(), item);
					}
				}
			}
		} catch (Exception ex) {    
			Log.w(TAG, ex.getMessage());
		}
	}
	
}
