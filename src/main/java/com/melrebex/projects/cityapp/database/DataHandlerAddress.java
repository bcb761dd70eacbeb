package com.melrebex.projects.cityapp.database;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.melrebex.projects.cityapp.CityAppConfig;
import com.melrebex.wds.WdsConfig;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Read, write and modify local SQLite database only!
 *
 */
public class DataHandlerAddress extends DataHandler
{
    private static final String TAG = "DataHandlerAddress";

    private final static String TABLENAME = "dbaddress";

    // master SQL statements for derived database instances
    // Statements are not final to allow derived database instances create their own statements
    private static String SQL_CHECKTABLE = "SELECT idaddress FROM " + TABLENAME + " WHERE idaddress>0 LIMIT 1";
    /**
     * COUNT(idaddress) skips rows whose idaddress is NULL.
     */
    private final static String SQL_COUNTROWS = "SELECT Count(idaddress) FROM " + TABLENAME;


    /**
     * Constructor
     */
    public DataHandlerAddress()
    {
        super(DBaddress.class, TABLENAME);
    }


    /**
     * AddressInit
     * @param dbase
     */
    public void AddressInit(SQLiteDatabase dbase)
    {
        super.HandlerInit(dbase);
    }


    /**
     * getCountOfRows
     * @param dbase
     * @return
     */
    public int getCountOfRows(SQLiteDatabase dbase)
    {
        return getCountOfRowsFor(dbase, SQL_COUNTROWS);
    }


    /**
     * find
     * @param dbase
     * @param idaddress
     * @param fromAll if false then removed addresses are skipped
     * @return found address or an empty, not NULL object
     */
    public DBaddress find(SQLiteDatabase dbase, int idaddress, boolean fromAll)
    {
        // Callers tell "not found" from "found" by a pk or idaddress of 0, as UpdateRowFrom does.
        final DBaddress item = new DBaddress();     // if not found then retur it to prevent null !!!

        String sqlWhere = "idaddress=" + idaddress;
        if(fromAll == false)
        {
            // Status is stored as the enum ordinal, so removed rows are filtered by the value 2.
            sqlWhere += " AND status<>" + ADDRESS_STATUS.STATUS_MISSING_REMOVED.ordinal();
        }

        if(readOneFrom (dbase, item, TABLENAME, getFieldNames(), sqlWhere) == false)
        {
            Log.i(TAG, "ADDRESS not found idaddress=" + idaddress + " SQL where='" + sqlWhere + "' It's OK when adding a new one.");
        }

        return item;
    }


    /**
     * deleteAll
     * @param dbase
     */
    public void deleteAll(SQLiteDatabase dbase)
    {
        super.deleteAllFrom(dbase, TABLENAME);
    }


    /**
     * selectAll
     * @param dbase
     * @return
     */
    public List<DBaddress> selectAll(SQLiteDatabase dbase)
    {
        return (List<DBaddress>) super.readAllFrom(dbase, TABLENAME, getFieldNames());
    }


    /**
     * get listed addresses for POI
     * @param dbase
     * @param idpoi
     * @return
     */
    public List<DBaddress> selectForPoi(SQLiteDatabase dbase ,int idpoi)
    {
        // For idpoi 12 this gives "idpoi=12 AND status<>2". Rows are sorted by position, then by
        // name ignoring case.
        String sqlWhere = String.format("idpoi=%d AND status<>%d",
                idpoi,
                ADDRESS_STATUS.STATUS_MISSING_REMOVED.ordinal());

        String sortOrder = "position, adname COLLATE nocase ASC";

        return (List<DBaddress>) super.readFor(dbase, sqlWhere, sortOrder);
    }


    /**
     * add
     * @param dbase
     * @param story
     */
    public void addAddress(SQLiteDatabase dbase, DBaddress story)
    {
        try
        {
            // idapp is always overwritten with the current application id before insert.
            story.setIdapp(CityAppConfig.getApplicationID());
            super.add(dbase, story);
        }
        catch (Exception e)
        {
            Log.e(TAG, e.getMessage());
        }
    }


    /**
     * updateAddress
     * @param dbase
     * @param item
     */
    public void updateAddress(SQLiteDatabase dbase, DBaddress item)
    {
        try
        {
            super.update(dbase, item, "idaddress=" + item.getIdaddress());
        }
        catch (Exception e)
        {
            WdsConfig.LOG_W(TAG, e.getMessage());
        }
    }


    /**
     * readAllIdVersionsAsJson
     * @param dbase
     * @return
     */
    public String readAllIdVersionsAsJson(SQLiteDatabase dbase)
    {
        String[] fields = {"id", "version"};
        return super.readAllIdVersionsFrom(dbase, fields);
    }


    /**
     * ParseUpdateFrom
     * @param database
     * @param itemArray
     */
    public void ParseUpdateFrom(final Database database, final JSONArray itemArray)
    {
        try
        {
            if(itemArray != null && itemArray.length() > 0)
            {
                int norrecords = itemArray.length();

                int yield = 0;
                for (int i=0; i<norrecords; i++)
                {
                    // getJSONObject throws on a non-object element and ends the loop. Errors
                    // inside a row are caught in UpdateRowFrom and the loop goes on.
                    UpdateRowFrom(database, itemArray.getJSONObject(i));

                    yield++;
                    if(yield > 10)
                    {
                        yield = 0;
                    }
                }
            }
        }
        catch (Exception e) {Log.w(TAG, e.getMessage());}
    }


    /**
     * update existing record with given id/version or create new from given values
     * @param database
     * @param itemRow
     */
    public void UpdateRowFrom(final Database database, final JSONObject itemRow)
    {
        try
        {
            if(itemRow != null && itemRow.length() > 0 && itemRow.has("idaddress"))
            {
                long id = itemRow.optLong("idaddress");

                if(id > 0)
                {
                    // The search includes removed rows, so an incoming row for a removed address
                    // updates it instead of adding a duplicate.
                    DBaddress item = find(database.getDatabase(), (int)id, true);

                    if(item.getPk() > 0 && item.getIdaddress() != 0)
                    {
                        item.setValuesFrom(itemRow);
                        updateAddress(database.getDatabase(), item);
                    }
                    else
                    {
                        // add new record
                        item.setValuesFrom(itemRow);
                        addAddress(database.getDatabase(), item);
                        Log.i(TAG, "New address row added=" + id);
                    }
                }
            }
        }
        catch (Exception e) {Log.w(TAG, e.getMessage());}
    }


    //  =====================  ADDRESS   ======================  //
    /**
     * @brief Live STATUS flags for address state
     *
     */
    public enum ADDRESS_STATUS
    {
        /**
         * Ordinals are stored in the status column and used in queries, so reordering or inserting
         * constants changes the meaning of stored rows.
         */
        STATUS_DEFAULT,
        STATUS_PUBLIC,
        STATUS_MISSING_REMOVED,
        STATUS_UNDEFINED
    }

}
