/*
 * Keeps the dbibeacons table in step with a downloaded JSON array and answers lookups over it.
 * ParseUpdateFrom empties the table when the stored row count differs from the array length, then
 * passes each element to UpdateRowFrom. UpdateRowFrom looks the row up by idbeacon with any status
 * and either updates it or inserts it, and inserts are stamped with the current application ID.
 * selectActiveIBeacons returns only rows that are not deleted and carry both a beacon UID and a
 * name.
 */
package com.melrebex.projects.cityapp.database;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.melrebex.projects.cityapp.CityAppConfig;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DataHandlerIBeacons extends DataHandler {

    static private final String TAG = "DataHandlerIBeacons";
    static private final String TABLENAME = "dbibeacons";
    static private final String SQL_COUNTROWS = "SELECT Count(idbeacon) FROM " + TABLENAME;
    static private String SQL_CHECKTABLE = "SELECT idbeacon FROM "+TABLENAME+" WHERE idbeacon>0 LIMIT 1";

    public DataHandlerIBeacons() {
        super(DBibeacons.class, TABLENAME);
    }

    public void iBeaconsInit(SQLiteDatabase dbase) {
        super.HandlerInit(dbase);
    }

    public int getCountOfRows(SQLiteDatabase dbase) {
        return getCountOfRowsFor(dbase, SQL_COUNTROWS);
    }

    /**
     * Find and read iBeacons DB record for the specified idbeacon
     *
     * @param idbeacon is the iBeacon identifier.
     * @param fromAll is true when can select from any status
     * @return the read iBeacon item, or an empty item when it is not found
     */
    public DBibeacons find(SQLiteDatabase dbase, final int idbeacon, boolean fromAll) {
        // The item is returned even when no row matches, so callers test getPk and getIdbeacon
        // instead of testing for null.
        DBibeacons item = new DBibeacons();
        String sqlWhere = "idbeacon"
                + "=" + idbeacon; // where idbeacon = idbeacon
        // With fromAll false, a row whose status is the DELETED ordinal counts as not found.
        if (!fromAll) // only exclude deleted rows
            sqlWhere += " AND "+"status"+"<>"
                    +CityAppConfig.STATUS.DELETED.ordinal();
        if (!super.readOneFrom(dbase, item, TABLENAME, getFieldNames(), sqlWhere))
            Log.i(TAG, "DBibeacons not found. It may be a new record. idbeacon="+idbeacon);
        return item;
    }

    public void deleteAll(SQLiteDatabase dbase) {
        super.deleteAllFrom(dbase, TABLENAME);
    }

    // Get all entries
    public List<DBibeacons> selectAll(SQLiteDatabase dbase) {
        return (List<DBibeacons>)super.readAllFrom(dbase, TABLENAME, FieldNames);
    }

    // Get active records
    public List<DBibeacons> selectActiveIBeacons(SQLiteDatabase dbase) {

        // A row is kept only when its id is positive, its status is not DELETED, and uidbeacon is
        // neither NULL nor empty. A NULL beaconname also fails the <>'' test in SQLite, so only
        // named beacons pass.
        String selection = String.format(
                "idbeacon"+">0 AND "+
                        "status"+"<>%d AND "+
                        "uidbeacon"+" IS NOT NULL AND "+
                        "uidbeacon"+"<>'' AND "+
                        "beaconname"+"<>''",
                CityAppConfig.STATUS.DELETED.ordinal());
        // Rows with the same uidbeacon come out together. The nocase collation applies to the
        // idbeacon term only.
        String orderedBy = "uidbeacon"+", "+"idbeacon"+" COLLATE nocase ASC";

        return (List<DBibeacons>)super.readFor(dbase, selection, orderedBy);
    }

    // --------------------------------------------------------------------------------------------

    // Insert a new ibeacon item into DB record
    public void addIBeacon(SQLiteDatabase dbase, DBibeacons ibeacon) {
        try {
            // The application ID is stamped before the insert, overriding any value the item
            // already holds.
            ibeacon.setIdapp(CityAppConfig.getApplicationID()); // idapp
            super.add(dbase, ibeacon);
        }
        catch(Exception ex) {
            Log.e(TAG, "addIBeacon " + ex.getMessage());
        }
    }

    // Update single iBeacons DB record
    public void updateIBeacon(SQLiteDatabase dbase, DBibeacons ibeacon) {
        try {
            // The update matches by idbeacon, not by the primary key.
            String sqlWhere = "idbeacon"
                    + "=" + ibeacon.getIdbeacon(); // where idbeacon = ibeacon.getIdbeacon()
            super.update(dbase, ibeacon, sqlWhere);
        }
        catch (Exception ex) {
            Log.e(TAG, "updateIBeacon ex="+ex.getMessage());
        }
    }


    // This update uses JSON data for downloaded ibeacons items
    public boolean ParseUpdateFrom(Database database, JSONArray itemArray) {
        boolean newDataUpdated = false;
        try {
            if (itemArray != null && itemArray.length() > 0) {
                int norrecords = itemArray.length();
                // If 5 rows are stored and 4 arrive, the table is emptied and all 4 are inserted,
                // so beacons missing from the download are dropped. When the counts are equal,
                // rows are updated in place and none are removed.
                if (getCountOfRows(database.getDatabase()) != norrecords) { // reload all
                    deleteAll(database.getDatabase());
                }
                for (int i = 0; i < norrecords; i++)
                    UpdateRowFrom(database, itemArray.getJSONObject(i));
                // True once every element is processed. If getJSONObject throws, false is returned
                // and rows written before the failure stay.
                return true;
            }
        }
        catch (Exception ex) {
            Log.w(TAG, "ParseUpdateFrom "+ex.getMessage());
        }
        return newDataUpdated;
    }

    public void UpdateRowFrom(Database database, JSONObject jsonobj) {
        try {
            if (jsonobj != null && jsonobj.length() > 0 && jsonobj.has("idbeacon")) {
                // optLong gives 0 for a value that is not numeric, so such an element fails the id
                // > 0 test and is skipped.
                long id = jsonobj.optLong("idbeacon");
                if (id > 0) {
                    // If the item exists in the DB update it else add it.
                    DBibeacons item = DataHandlerIBeacons.this.find(database.getDatabase(), (int)id, true);
                    if (item.getPk() > 0 && item.getIdbeacon() != 0) {
                        item.setValuesFrom(jsonobj);
                        updateIBeacon(database.getDatabase(), item);
                    }
                    else {
                        item.setValuesFrom(jsonobj);
                        addIBeacon(database.getDatabase(), item);
                        Log.i(TAG, "New DBibeacons row added="+id);
                    }
                }
            }
        }
        catch (Exception ex) {
            Log.e(TAG, "UpdateRowFrom ex="+ex.getMessage());
        }
    }
}
