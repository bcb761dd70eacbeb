package com.melrebex.projects.cityapp.database;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.melrebex.projects.cityapp.CityAppConfig;
import com.melrebex.wds.WdsConfig;

import org.json.JSONObject;

/**
 * Read, write and modify local SQLite database only!
 * A local database has only ONE table with only ONE record
 *
 * use DataHandlerConfig e.g. CityAppConfig.getDatabase().getConfigHandler().getDBconfig().getIdapp()
 */
public class DataHandlerConfig extends DataHandler
{
    private static final String TAG = "DbConfigHandler";

    private final static String TABLENAME = "dbconfig";

    // master SQL statements for derived database instances
    // Statements are not final to allow derived database instances create their own statements
    private static String SQL_CHECKTABLE = "";


    // DB name and structure must match exacly to MySQL one
    public static final String FIELD_IDAPP = "idapp";
    public static final String FIELD_VERSION = "version";
    public static final String FIELD_TIMESTART = "timestart";
    public static final String FIELD_TIMESTART_STRING = "timestartstring";
    public static final String FIELD_TIMEUPDATED = "timeupdated";
    public static final String FIELD_TIMEUPDATED_STRING = "timeupdatedstring";

    // cached config record
    public static DBconfig dbconfig = new DBconfig();



    /**
     * Constructor
     */
    DataHandlerConfig()
    {
        super(DBconfig.class, TABLENAME);
    }


    /**
     * ConfigInit
     * @param dbase
     * @param idapplication
     */
    public void ConfigInit(SQLiteDatabase dbase, int idapplication)
    {
        super.HandlerInit(dbase);
        // create SQL statement here because it depends on the application id
        SQL_CHECKTABLE = "SELECT " + DataHandlerConfig.FIELD_IDAPP + " FROM " + TABLENAME + " WHERE " + DataHandlerConfig.FIELD_IDAPP + "=" + idapplication;
    }


    /**
     * isConfigTableExists
     * @param dbase
     * @return
     */
    public boolean isConfigTableExists(SQLiteDatabase dbase)
    {
        return isTableExists(dbase, SQL_CHECKTABLE);
    }


    /**
     * createTable
     * @param dbase
     */
    public boolean createTable(SQLiteDatabase dbase)
    {
        boolean retc = false;
        try
        {
            // The record is seeded only when the base class actually created the table, so the
            // table keeps a single record.
            if(super.createTable(dbase))
            {
                addConfig(dbase);
                retc = true;
            }
        }
        catch (Exception e)
        {
            WdsConfig.LOG_W(TAG, e.getMessage());
        }
        return retc;
    }


    /**
     * add
     * @param dbase
     */
    public void addConfig(SQLiteDatabase dbase)
    {
        try
        {
            // This replaces the shared static cache with a new object. References obtained earlier
            // through getDBconfig no longer see later changes.
            dbconfig = new DBconfig();
            dbconfig.setIdapp( CityAppConfig.getApplicationID());
            super.add(dbase, dbconfig);
        }
        catch (Exception e)
        {
            Log.e(TAG, e.getMessage());
        }
    }


    /**
     * readConfig
     * @param dbase
     * @return
     */
    public DBconfig readConfig(SQLiteDatabase dbase)
    {
        // The shared cached object is filled in place and returned whether or not the read
        // succeeds. It is not reset on a miss.
        if(readOneFrom (dbase, dbconfig, TABLENAME, getFieldNames(), FIELD_IDAPP + "=" + CityAppConfig.getApplicationID()) == false)
        {
            Log.e(TAG, "Database not found. Empty or invalid.");
        }
        return dbconfig;
    }


    /**
     * saveConfig
     * @param dbase
     */
    public void saveConfig(SQLiteDatabase dbase)
    {
        try
        {
            // The match is on idapp only. buildContentValues skips pk, so the stored key is kept.
            super.update(dbase, dbconfig, FIELD_IDAPP + "=" + dbconfig.getIdapp());
        }
        catch (Exception e)
        {
            WdsConfig.LOG_W(TAG, e.getMessage());
        }
    }


    /**
     * ConfigFromWebApi
     * @param jsonObject
     */
    public void ConfigFromWebApi(JSONObject jsonObject)
    {
        if(jsonObject != null)
        {
            try
            {
                // retrive and validate first important data
                if(jsonObject.has(FIELD_IDAPP))
                {
                    String idapp = jsonObject.getString(FIELD_IDAPP);

                    // A mismatching idapp rejects the whole object. A missing idapp passes, and a
                    // non-numeric one throws and is logged, so nothing is applied.
                    if(Integer.parseInt(idapp) != dbconfig.getIdapp())
                    {
                        Log.e(TAG, "Invalid idapp=" + idapp);
                        return;
                    }
                }

                // in case data comes from WebApi - it needs to be handled in slightly other way
                // WebApi reads MySQL data but the dates needs to be handles in other way as they needs to be valid
                if(jsonObject.has(FIELD_TIMESTART))
                {
                    String MSDate = jsonObject.getString(FIELD_TIMESTART);
                    // Dates are turned into millisecond strings before setValuesFrom. This changes
                    // the caller's JSONObject in place.
                    long ms = ConvertJSONMySQLDateStringToMs(MSDate);
                    jsonObject.remove(FIELD_TIMESTART);
                    jsonObject.put(FIELD_TIMESTART, Long.toString(ms));
                }
                if(jsonObject.has(FIELD_TIMEUPDATED))
                {
                    String MSDate = jsonObject.getString(FIELD_TIMEUPDATED);
                    long ms = ConvertJSONMySQLDateStringToMs(MSDate);
                    jsonObject.remove(FIELD_TIMEUPDATED);
                    jsonObject.put(FIELD_TIMEUPDATED, Long.toString(ms));
                }

                // change values in the local cache database
                dbconfig.setValuesFrom(jsonObject);

                // save changes to disk if applicable
                if(getDatabaseApp() != null)
                {
                    saveConfig(getDatabaseApp());
                }
            }
            catch (Exception ex)
            {
                Log.w(TAG, "ConfigFromWebApi():" + ex.getMessage());
            }
        }
    }


    /**
     * ConfigFromWebApi
     * @param jsonObject
     * @param fields names of the fields to take over
     */
    public void ConfigFromWebApi(JSONObject jsonObject, String[] fields)
    {
        try
        {
            // A null fields array throws and is logged, and nothing is applied.
            if(jsonObject != null && fields.length > 0)
            {
                // retrive and validate first important data
                for(String name : fields)
                {
                    // idapp is always skipped here, so this overload can never change it.
                    if(name.equalsIgnoreCase(FIELD_IDAPP)) continue;

                    // in case data comes from WebApi - it needs to be handled in slightly other way
                    // WebApi reads MySQL data but the dates needs to be handles in other way as they needs to be valid
                    if(name.equalsIgnoreCase(FIELD_TIMESTART) && jsonObject.has(FIELD_TIMESTART))
                    {
                        String MSDate = jsonObject.getString(FIELD_TIMESTART);
                        long ms = ConvertJSONMySQLDateStringToMs(MSDate);
                        jsonObject.remove(FIELD_TIMESTART);
                        jsonObject.put(FIELD_TIMESTART, Long.toString(ms));
                    }
                    else if(name.equalsIgnoreCase(FIELD_TIMEUPDATED) && jsonObject.has(FIELD_TIMEUPDATED))
                    {
                        String MSDate = jsonObject.getString(FIELD_TIMEUPDATED);
                        long ms = ConvertJSONMySQLDateStringToMs(MSDate);
                        jsonObject.remove(FIELD_TIMEUPDATED);
                        jsonObject.put(FIELD_TIMEUPDATED, Long.toString(ms));
                    }

                    // change values in the local cache database
                    if(jsonObject.has(name)) dbconfig.setValueFor(name, jsonObject.get(name));
                }

                // save changes to disk
                if(getDatabaseApp() != null)
                {
                    saveConfig(getDatabaseApp());
                }
            }
        }
        catch (Exception ex)
        {
            Log.w(TAG, "ConfigFromWebApi(,):" + ex.getMessage());
        }
    }


    /**
     * isThisNewerVersion
     * @param jsonObject
     * @return if provided version is higher than current one
     */
    public boolean isThisNewerVersion(JSONObject jsonObject)
    {
        boolean retc = false;

        if(jsonObject != null)
        {
            try
            {
                if(jsonObject.has(FIELD_VERSION))
                {
                    String version = jsonObject.getString(FIELD_VERSION);
                    // The version must be strictly greater. An equal or non-numeric version gives
                    // false.
                    if(Integer.parseInt(version) > dbconfig.getVersion())
                    {
                        retc = true;
                    }
                }
            }
            catch (Exception e)
            {
                Log.e(TAG, e.getMessage());
            }
        }
        return retc;
    }

    //////////// START PROPERTIES ////////////

    public DBconfig getDBconfig()
    {
        return dbconfig;
    }

    // end class
}
