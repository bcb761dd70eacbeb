/*
 * Manages dblanguages rows for the current application. Creating the table seeds one default row.
 * Lookups filter by application ID and status, and a downloaded JSON array is merged row by row
 * through UpdateRowFrom. LanguagesInit must run before isLanguageTableExists, because it builds
 * the check query for the given idapp. find and findForLanguage return null when nothing matches.
 */
package com.melrebex.projects.cityapp.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.melrebex.projects.cityapp.CityAppConfig;
import com.melrebex.wds.WdsConfig;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

// ---------------------------------------------------------------------------------------------
public class DataHandlerLanguages extends DataHandler {

    static private final String TAG = "DataHandlerLanguages";
    static private final String TABLENAME = "dblanguages";
    static private final String SQL_COUNTROWS = "SELECT Count(idlanguages) FROM " + TABLENAME;
    /**
     * Public rows are those whose status is not 2 and whose rootmenuid is positive.
     */
    static private final String SQL_COUNTPUBLICROWS = "SELECT Count(idlanguages) FROM " + TABLENAME
        + " WHERE "+ "status"+"<>" + 2 + " AND "+"rootmenuid"+">0";

    static public final String FIELD_IDAPP = "idapp";

    /**
     * Stays empty until LanguagesInit fills it with an application-specific query.
     */
    static private String SQL_CHECKTABLE = "";

    // Constructor
    DataHandlerLanguages() {
        super(DBlanguages.class, TABLENAME);
    }

    public void LanguagesInit(SQLiteDatabase dbase, int idapp) {
        super.HandlerInit(dbase);
        // For idapp 7 this gives "SELECT idapp FROM dblanguages WHERE idapp=7", so the check looks
        // only at rows of that application.
        SQL_CHECKTABLE = "SELECT "+FIELD_IDAPP+" FROM "+TABLENAME+" WHERE "+FIELD_IDAPP
                +"="+idapp;
    }

    public boolean isLanguageTableExists(SQLiteDatabase dbase) {
        return isTableExists(dbase, SQL_CHECKTABLE);
    }

    public int getCountOfRows(SQLiteDatabase dbase) {
        return getCountOfRowsFor(dbase, SQL_COUNTROWS);
    }

    public int getCountOfPublicRows(SQLiteDatabase dbase) {
        return getCountOfRowsFor(dbase, SQL_COUNTPUBLICROWS);
    }

    @Override
    public boolean createTable(SQLiteDatabase dbase) {
        boolean retc = false;
        try {
            // The default row is added only when the base class reports that it created the table.
            // addLanguage catches its own exceptions, so retc becomes true even if that insert
            // fails.
            if (super.createTable(dbase)) {
                addLanguage(dbase, new DBlanguages()); // add language table default parameters
                retc = true;
            }
        }
        catch(Exception e) {
            WdsConfig.LOG_W(TAG, e.getMessage());
        }
        return retc;
    }

    // Insert a new language item into DB record
    public void addLanguage(SQLiteDatabase dbase, DBlanguages lang) {
        try {
            // The current application ID replaces whatever idapp the item carries, including a
            // value copied from JSON.
            lang.setIdapp(CityAppConfig.getApplicationID()); // idapp
            super.add(dbase, lang);
        }
        catch(Exception e) {
            Log.e(TAG, e.getMessage());
        }
    }

    public void deleteAll(SQLiteDatabase dbase) {
        super.deleteAllFrom(dbase, TABLENAME);
    }

    // Get the language item by its identifier, or null when it is not found
    public DBlanguages find(SQLiteDatabase dbase, final int idlanguages) {
        DBlanguages item = new DBlanguages();
        // Matches the id within the current application and skips rows whose status is the
        // MENUSTATUS_REMOVED ordinal of DBmenu.
        String sqlWhere = "idlanguages"
                + "=" + idlanguages // where idlanguages = idlanguages
                + " AND "+"idapp"+"="+CityAppConfig.getApplicationID() // idapp is defined
                + " AND "+"status"+"<>"+ DBmenu.MENUSTATUS.MENUSTATUS_REMOVED.ordinal();
        if (!super.readOneFrom(dbase, item, TABLENAME, getFieldNames(), sqlWhere)) {
            Log.w(TAG, "Languages item not found idlanguages=" + idlanguages);
            // Null is returned instead of the empty item, so callers must check for null.
            item = null;
        }
        return item;
    }

    // Get the language item by language code, or null when it is not found
    public DBlanguages findForLanguage(SQLiteDatabase dbase, final int language) {
        DBlanguages item = new DBlanguages();
        // languagecode is compared as a number, so the row must store an integer code.
        String sqlWhere = "idlanguages"
                + ">0 AND " + "languagecode"
                + "="+language+" AND "+"idapp"+"="+CityAppConfig.getApplicationID();
        if (!super.readOneFrom(dbase, item, TABLENAME, getFieldNames(), sqlWhere)) {
            Log.w(TAG, "Languages item not found languagecode=" + language);
            item = null;
        }
        else {
            // The row that was read is checked again against the requested application and code,
            // and null is returned on a mismatch.
            if (item.getIdapp() != CityAppConfig.getApplicationID() || item.languagecode != language) {
                Log.w(TAG, "findForLanguage() Invalid record for languagecode=" + language);
                item = null;
            }
        }
            return item;
    }

    public DBlanguages findFirstAvailable(SQLiteDatabase dbase) {
        DBlanguages item = new DBlanguages();
        try {
            String sqlWhere = "idlanguages"
                    + ">0 AND " + "languagecode"
                    + ">0 AND "+ "rootmenuid"+">0 AND "+"idapp"
                    + "="+CityAppConfig.getApplicationID() + " AND "+ "status"+"<>"+ DBmenu.MENUSTATUS.MENUSTATUS_REMOVED.ordinal();
            // Sorting by position and then by id puts the lowest position first, with ties going
            // to the smallest id.
            List<DBlanguages> items = (List<DBlanguages>)super.readFor(dbase,
                    sqlWhere, "position"+", "+"idlanguages"
                            + " ASC");
            if (items != null && !items.isEmpty()) {
                item = items.get(0);
                // The first row is rejected, not skipped, when its id or rootmenuid is zero, and
                // null is returned.
                if (item.idlanguages == 0 || item.rootmenuid == 0) {
                    Log.w(TAG, "Invalid record(s) in " + TABLENAME);
                    item = null;
                }
            }
            else {
                Log.w(TAG, "No available record in " + TABLENAME);
                item = null;
            }
        }
        catch(Exception ex) {
            // On an exception the default-constructed item is returned rather than null.
            Log.w(TAG, "findFirstAvailable() "+ex.getMessage());
        }
        return item;
    }

    public List<DBlanguages> selectAll(SQLiteDatabase dbase) {
        return (List<DBlanguages>)super.readAllFrom(dbase, TABLENAME, FieldNames);
    }

    // Update single language DB record
    public void updateLanguage(SQLiteDatabase dbase, DBlanguages lang) {
        try {
            // The update matches by id only, without an idapp condition.
            String sqlWhere = "idlanguages"
                    + "=" + lang.getIdlanguages(); // where idlanguages = lang.getIdlanguages()
            super.update(dbase, lang, sqlWhere);
        } catch (Exception e) {
            WdsConfig.LOG_W(TAG, e.getMessage());
        }
    }

    // This update uses JSON data.
    public void ParseUpdateFrom(SQLiteDatabase dbase, JSONArray itemArray) {
        try {
            if (itemArray != null && itemArray.length() > 0) {
                int norrecords = itemArray.length();
                // Elements are processed in order. An exception ends the loop, and rows already
                // written are kept.
                for (int i = 0; i < norrecords; i++)
                    UpdateRowFrom(dbase, itemArray.getJSONObject(i));
            }
        }
        catch (Exception e) {
            Log.w(TAG, e.getMessage());
        }
    }

    public void UpdateRowFrom(SQLiteDatabase dbase, JSONObject jsonobj) {
        try {
            if (jsonobj != null && jsonobj.length() > 0 && jsonobj.has("idlanguages")) {
                // The long id is narrowed to int before it is used in the lookup.
                int id = (int)jsonobj.optLong("idlanguages");
                if (id > 0) {
                    // If the item exists in the DB update it else add it.
                    DBlanguages item = new DBlanguages();
                    // The stored row is read by id alone, so a removed row or one of another
                    // application is updated rather than added again.
                    Cursor cursor = dbase.query(TABLENAME, new String[] { getFieldNames() }, "idlanguages=?",
                            new String[] { String.valueOf(id) }, null, null, null);
                    // When no row matches, the item keeps its defaults, so the pk test below fails
                    // and the add path runs.
                    if (cursor.moveToFirst())
                        item.setValuesFrom(cursor);
                    // The cursor is closed before any write, so the query's resources are released
                    // whether the row is updated or added.
                    cursor.close();
                    if (item.getPk() > 0 && item.getIdlanguages() != 0) {
                        item.setValuesFrom(jsonobj);
                        // After the JSON values are applied, idapp is set to the current
                        // application again, so an updated row moves into it.
                        item.setIdapp(CityAppConfig.getApplicationID()); // idapp
                        updateLanguage(dbase, item);
                    }
                    else {
                        item.setValuesFrom(jsonobj);
                        addLanguage(dbase, item);
                        Log.i(TAG, "New language row added="+id);
                    }
                }
            }
        }
        catch (Exception e) {
            Log.w(TAG, e.getMessage());
        }
    }
}
