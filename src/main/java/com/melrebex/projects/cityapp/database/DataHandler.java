package com.melrebex.projects.cityapp.database;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.util.Log;

import com.melrebex.projects.cityapp.CityAppConfig;
import com.melrebex.wds.WdsConfig;
import com.melrebex.wds.database.DB;
import com.melrebex.wds.database.SQLiteDBase;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Read, write and modify local SQLite database only!
 *
 */
public class DataHandler  extends SQLiteDBase
{

    private static final String TAG = "DataHandler";

    // table constants shared by all data handlers
    public final static String PK = "pk";
    protected final static String SQL_DROP = "DROP TABLE IF EXISTS %s";
    /**
     * Every table handled here needs a pk column. For dbaddress this gives "SELECT pk FROM
     * dbaddress WHERE pk>0 LIMIT 1".
     */
    protected final static String SQL_CHECK_TABLE = "SELECT " + PK + " FROM %s WHERE " + PK + ">0 LIMIT 1";

    // complete list of field names delimeted by ',' without spaces
    protected SQLiteDatabase databaseApp = null;
    /**
     * FieldNames and SqlCreateTableString are rebuilt by setSqlStrings from the record class's
     * public fields.
     */
    protected String FieldNames = "";
    protected String SqlCreateTableString="";

    // class will use this string when returning list of imported records if requested by caller
    // the caller will read this string if returning data is requested only
    // it can be just any JSON string
    private String PreloadedIdVersionJsonString = "";

    // flag for the case the root menu list has been affected by adding or updating items
    public static boolean rootmenuHasChanged = false;

    // Intent Actions
    public final static String INTENT_ACTION_MENUUPDATE_READY = "mur";

    // List of updates made during current process if any
    // It is good to keep the list of ready updated to prevent multiple updates for the same record again and again
    // Because some functions (like update list title or list counter) use the same record
    protected List<Object> dbItemUpdated= new ArrayList<>();


    /**
     * DataHandler
     * @param className
     * @param tablename
     */
    DataHandler(Class<? extends DB> className, String tablename)
    {
        classTable = className;
        TableName = tablename;
        // classTable and TableName must be set before this call, because setSqlStrings reads both.
        setSqlStrings();
        classDB=className;
    }


    /**
     * HandlerInit
     * @param dbase
     */
    public void HandlerInit(SQLiteDatabase dbase)
    {
        if(dbase != null)
        {
            setDatabaseApp(dbase);
        }
    }


    /**
     * setSqlStrings
     */
    protected void setSqlStrings()
    {
        try
        {
            // clear existing potentally damaged data to prevent failure
            FieldNames = "";
            SqlCreateTableString = "CREATE TABLE " + getTableName() + " (";

            if(classTable != null)
            {
                // create instance of DB object
                Class<?> tclass = Class.forName(classTable.getName());
                // The record class needs a public no-argument constructor. Otherwise the exception
                // is caught below and FieldNames stays empty.
                DB dbinstance = (DB )tclass.newInstance();
                dbinstance.init(classTable, false);

                // get table structure
                Field[] flist = classTable.getFields();

                if(dbinstance != null && classTable != null && flist != null && flist.length > 0)
                {
                    // Only public, non-static fields become columns. For fields pk (int) and name
                    // (String) this builds FieldNames "pk,name" and "CREATE TABLE t (pk INTEGER
                    // PRIMARY KEY NOT NULL,name TEXT)".
                    for (int i=0; i<flist.length; i++)
                    {
                        Field fld = flist[i];
                        if(Modifier.isStatic(fld.getModifiers()) == false && Modifier.isPrivate(fld.getModifiers()) == false)
                        {
                            if(!FieldNames.isEmpty())
                            {
                                FieldNames += ",";
                                SqlCreateTableString += ",";
                            }

                            String key = fld.getName();
                            FieldNames += key;
                            String valueType = "TEXT";

                            // int, long and boolean map to INTEGER and double to REAL. Every other
                            // type, dates included, maps to TEXT.
                            if(dbinstance.isThisFieldInt(key) || dbinstance.isThisFieldLong(key) || dbinstance.isThisFieldBoolean(key))
                            {
                                valueType = "INTEGER";
                                // Only an integer-typed field named pk, in any letter case,
                                // becomes the primary key.
                                if(key.equalsIgnoreCase(PK))
                                {
                                    valueType += " PRIMARY KEY NOT NULL";
                                }
                            }
                            else if(dbinstance.isThisFieldDouble(key))
                            {
                                valueType = "REAL";
                            }
                            SqlCreateTableString += key + " " + valueType;
                        }
                    }
                }
            }
        
            // construct SQL create table statement
            SqlCreateTableString += ")";


            // final check - something went wrong
            if(FieldNames == null || FieldNames.isEmpty())
            {
                Log.e(TAG, classTable.getName() + " FieldNames = EMPTY ! Class members should be public");
            }
        }
        catch (Exception ex){Log.e(TAG, "setSqlStrings" + ex.getMessage());}
    }


    /**
     * CreateTableIfNotExist
     * @param dbase
     */
    public void CreateTableIfNotExist(SQLiteDatabase dbase)
    {
        try
        {
            if(dbase != null)
            {
                String sql = String.format(SQL_CHECK_TABLE, TableName);

                // createTable is virtual, so a subclass override runs here. It repeats its own
                // existence check, so a negative probe does not issue a second CREATE.
                if(isTableExists(dbase, sql) == false)
                {
                    createTable(dbase);
                    Log.w(TAG, "CreateTableIfNotExistNew table has been created=" + TableName);
                }
            }
        }
        catch (Exception ex)
        {
            Log.e(TAG, "CreateTableIfNotExist" + ex.getMessage());
        }
    }


    /**
     * isTableColumnExist - table parameter is unnecessary
     * @param dbase writable or readable
     * @param fieldname column to look for in this handler's table
     * @return
     */
    public boolean isTableColumnExist(	SQLiteDatabase dbase, String fieldname)
    {
        return super.isTableColumnExist(dbase, TableName, fieldname);
    }


    /**
     * dropTable
     * @param dbase
     */
    public void dropTable(SQLiteDatabase dbase)
    {
        if(dbase != null)
        {
            try
            {
                String sql = String.format(SQL_DROP, TableName);
                dbase.execSQL(sql);
            }
            catch (Exception e)
            {
                WdsConfig.LOG_E(TAG, e.getMessage());
            }
        }
    }


    /**
     * createTable
     * @param dbase
     */
    public boolean createTable(SQLiteDatabase dbase)
    {
        boolean retc = false;

        if(dbase != null)
        {
            try
            {
                // Create table with standard fields and values
                if(SqlCreateTableString.length() > 10 && isTableExistsInDatabase(dbase, getTableName()) == false)
                {
                    Log.w(TAG, "createTable() is called! " + SqlCreateTableString);
                    // The database is stored as databaseApp before the table is created.
                    HandlerInit(dbase);
                    dbase.execSQL(SqlCreateTableString);
                    retc = true;
                }
            }
            catch (Exception ex)
            {
                Log.e(TAG, "createTable() exception: " + ex.getMessage());
            }
        }
        return retc;
    }


    /**
     * add
     * @param dbase
     * @param newrecord
     */
    public void add(SQLiteDatabase dbase, DB newrecord)
    {
        try
        {
            // FIRST HANDLE PK FIELD !!!
            if(newrecord.isThisFieldExists(PK))
            {
                // pk is set before the content values are built, and buildContentValues is called
                // without skipPK, so the new key goes into the insert. Values below 1 are raised
                // to 1.
                Integer pk = setNextSQLiteSequenceFor(dbase, TableName);
                if (pk < 1)
                {
                    pk = 1;
                }
                newrecord.setValueFor(PK, pk);
            }

            ContentValues contentValues = buildContentValues(newrecord, false);

            // SQLiteDatabase.insert reports failure by returning -1, not by throwing. Only
            // exceptions reach the log below.
            dbase.insert(TableName, null, contentValues);
        }
        catch (Exception e)
        {
            Log.w(TAG + ":add(,) ", e.getMessage());
        }
    }


    /**
     * update
     * @param dbase
     * @param record
     * @param whereClause
     * @return
     */
    public boolean update(SQLiteDatabase dbase, DB record, String whereClause)
    {
        try
        {
            ContentValues contentValues = buildContentValues(record, true);
            // whereClause is passed as raw SQL with no bound arguments, so the caller must build
            // it complete. The method returns true only when at least one row changed.
            int numrows = dbase.update(TableName, contentValues, whereClause, null);
            if(numrows > 0)
            {
                return true;
            }
            else
            {
                Log.e(TAG, "update() did not return valid row count=" + numrows
                        + ". Where=" + whereClause
                        + " for table=" + TableName);
            }
        }
        catch (Exception ex)
        {
            Log.e(TAG + ":update() " , ex.getMessage());
            if(ex != null && ex.getMessage().contains("no such column: "))
            {
                Log.e(TAG + ":update()", "Column not found error. Database may be obsolate: " + whereClause);
            }
            
        }
        return false;
    }


    /**
     * buildContentValues
     * @param record
     * @param skipPK
     * @return
     */
    private ContentValues buildContentValues(DB record, boolean skipPK)
    {
        ContentValues contentValues = new  ContentValues();
        try
        {
            Field[] flist = record.GetFields();
            int numberofFields = flist.length;

            if(flist != null && numberofFields > 0)
            {
                for (int i=0; i<numberofFields; i++)
                {
                    Field fld = flist[i];
                    String name = fld.getName();
                    if(Modifier.isStatic(fld.getModifiers()) == false && Modifier.isPrivate(fld.getModifiers()) == false)
                    {
                        Object value = record.getValueFor(name);
                        // With skipPK the primary key column is never written, so an update cannot
                        // change a row's pk.
                        if(skipPK == false || (skipPK == true && name.equalsIgnoreCase(PK) == false))
                        {
                            if(record.isThisFieldInt(name))
                            {
                                // if number is null then convert to zero, otherwise SQLite put() may fail
                                if(value == null) value = Integer.valueOf(0);

                                Integer ivalue = (Integer) value;
                                contentValues.put(name, ivalue);
                            }
                            else if(record.isThisFieldLong(name))
                            {
                                if(value == null) value = (long) 0;
                                else value = (Long) value;

                                contentValues.put(name, (Long)value);
                            }
                            else if(record.isThisFieldDouble(name))
                            {
                                Double dvalue = 0.0;
                                if(value != null) dvalue = (Double)value;
                                contentValues.put(name, dvalue);
                            }
                            else if(record.isThisFieldBoolean(name))
                            {
                                Boolean bvalue = false;
                                if(value != null) bvalue =  (Boolean) value;
                                contentValues.put(name, bvalue);
                            }
                            else if(record.isThisFieldDatetime(name))
                            {
                                if(value != null)
                                {
                                    Date date = (Date) value;
                                    // Dates are stored as local-time text in the form yyyy-MM-dd
                                    // HH:mm:ss, using the device locale and time zone, so they
                                    // sort as text.
                                    SimpleDateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                                    StringBuilder dateString = new StringBuilder(dateformat.format(date));
                                    contentValues.put(name, dateString.toString());
                                }
                            }
                            else
                            {
                                String svalue = "";
                                if(value != null) svalue =  (String) value;
                                contentValues.put(name, svalue);
                            }
                        }
                    }
                }
            }
        }
        catch (Exception e)
        {
            // A cast that fails, such as a Long in a field checked as int, ends the loop. The
            // values gathered before it are still returned, so later columns are left out of the
            // insert or update.
            Log.w(TAG + ":buildContentValues(,) ", e.getMessage());
        }
        return contentValues;
    }

 

    /**
     * readAllIdVersionsFrom
     * @param dbase database to search in
     * @param fields field names to read, the first one is written as "id"
     * @return JSON array of all records with the requested fields
     */
    protected String readAllIdVersionsFrom(SQLiteDatabase dbase, String[] fields)
    {
        Cursor cursor = null;
        try
        {
            // A null fields array, an empty table or an exception all leave "[]". The result is
            // also kept in PreloadedIdVersionJsonString.
            PreloadedIdVersionJsonString = "[]"; // if later empty result even then return JSON empty array to prevent JSON error

            if(fields != null)
            {
                SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
                builder.setTables(TableName);

                cursor = builder.query(dbase, fields, null, null, null, null, null);

                // check if any records at all
                if(cursor.moveToFirst())
                {
                    String rowText = "";
                    // initialise big string size for better performans
                    StringBuilder sb = new StringBuilder(100000);
                    int sleepcounter = 0, recordcount = 0;

                    do
                    {
                        // The value of the first requested column is always written under the key
                        // "id" and read as an int, whatever its column name. For fields
                        // {"id","version"} and rows (5,2),(7,1) the result is
                        // [{"id":5,"version":2},{"id":7,"version":1}].
                        rowText = ",{\"id\":" + cursor.getInt(0);

                        if(recordcount <= 0)
                        {
                            rowText = "{\"id\":" + cursor.getInt(0);
                        }
                        recordcount++;

                        // field at index 0 is ID on propose !!!
                        for (int i = 1; i < fields.length; i++)
                        {
                            String name = fields[i];

                           // ony text and number fields expect
                            if(cursor.getColumnIndex(name) == i)
                            {
                                if(name.equalsIgnoreCase("filename"))
                                {
                                    rowText += ",\"" + name + "\":" + JSONObject.quote(cursor.getString(i));
                                }
                                else
                                {
                                    rowText += ",\"" + name + "\":" + cursor.getInt(i);
                                }
                            }
                        }
                        rowText += "}";
                        sb.append(rowText);
                        
                        // lets device to enjoy life ... so slow process :-)
                        sleepcounter++;
                        // The calling thread sleeps 250 ms after every 201 rows. For example, 1000
                        // rows add four pauses, about one second.
                        if(sleepcounter > 200)
                        {
                            sleepcounter = 0;
                            Thread.sleep(250);
                        }
                    }
                    while(cursor.moveToNext());

                    PreloadedIdVersionJsonString = "[" + sb.toString() + "]";
                }
            }
         }
        catch (Exception e){Log.w(TAG, e.getMessage());}
    
        // close cursor if not closed !!!
        if(cursor != null && cursor.isClosed() == false)
        {
            cursor.close();
        }
    
        return PreloadedIdVersionJsonString;
    }

    /**
     * readFor
     * @param database
     * @param whereClause
     * @param sortOrder
     * @return
     */
    public List<? extends DB> readFor(SQLiteDatabase database, String whereClause, String sortOrder)
    {
        return super.readFor(database, TableName, FieldNames, whereClause, sortOrder, null);
    }


    /**
     * isAvailableFor
     * @param database
     * @param whereClause
     * @return
     */
    public boolean isAvailableFor(SQLiteDatabase database, String whereClause)
    {
        return super.isAvailableFor(database, TableName, FieldNames, whereClause);
    }


    //////////// START PROPERTIES ////////////

    public void setDatabaseApp(SQLiteDatabase databaseApp)
    {
        this.databaseApp = databaseApp;
    }

    public SQLiteDatabase getDatabaseApp()
    {
        return databaseApp;
    }

    public String getTablename()
    {
        return TableName;
    }

    public String getFieldNames()
    {
        return FieldNames;
    }

    public String getSqlCreateTableString()
    {
        return SqlCreateTableString;
    }



    public void setPreloadedIdVersionJsonString(String preloadedIdVersionJsonString)
    {
        this.PreloadedIdVersionJsonString = preloadedIdVersionJsonString;
    }

    public void clearPreloadedIdVersionJsonString()
    {
        this.PreloadedIdVersionJsonString = "";
    }

    public String getPreloadedIdVersionJsonString()
    {
        return PreloadedIdVersionJsonString;
    }

    // returns true if there is any IDs listed
    public boolean IsPreloadedIdVersionStringAvailable()
    {
        // "[]" is only 2 characters, so an empty result counts as not available. The smallest
        // single record, [{"id":1}], has 10.
        return (PreloadedIdVersionJsonString != null && PreloadedIdVersionJsonString.length() > 5) ? true : false;
    }


    public int getIdRootmenulist()
    {
        // Reads the cached config record of the global config handler, not this handler's table.
        return CityAppConfig.getDatabase().getConfigHandler().getDBconfig().getIdrootmenu();
    }



    // returns vorkable object for processing and adding rows by the caller
    public List<Object> getItemUpdates()
    {
        return dbItemUpdated;
    }

    // sets the workable object for processing and adding notes by the caller
    public void setItemUpdates(List<Object> dbItemUpdated)
    {
        // Replaces the list reference, so this handler and the caller then share the same list.
        this.dbItemUpdated = dbItemUpdated;
    }

    // clears the record list for processing updates by the caller
    public void clearUpdates()
    {
        dbItemUpdated.clear();
    }

    // adds a non-null item to the list of updates
    public void addToUpdates(Object item)
    {
        try
        {
            if(item != null)
            {
                // Null items are dropped. Duplicates are accepted.
                dbItemUpdated.add(item);
            }
         }
        catch(Exception ex)
        {
            Log.w(TAG, "addToUpdates " + ex.getMessage());
        }
    }

    // returns true if there is any update listed
    public boolean hasUpdates()
    {
        return dbItemUpdated.size() > 0 ? true : false;
    }


    public Context getAppContext()
    {
        return getContext();
    }


    public void setAppContext(Context appContext)
    {
        this.setContext(appContext);
    }




    /**
     * sendIntentBroadcast
     *
     * @param action
     * @param data
     */
    public void sendIntentBroadcast(final String action, final String data)
    {
        try
        {
            Context ctx = getAppContext();
            String packagename = ctx.getPackageName();
            // The same string is used as both the broadcast action and the extra key for the
            // action. Receivers must register for "<package>.database.action".
            String ACTIONKEY = packagename + ".database.action";

            if(ctx != null && action != null)
            {
                Intent intent = new Intent();
                intent.putExtra(ACTIONKEY, action);

                // data must be valid string. If contains critical data it should be JSON string in order to avoid null string
                if(data != null) intent.putExtra(packagename + ".database.data", data);

                intent.setAction(ACTIONKEY);

                ctx.sendBroadcast(intent);
            }
         }
        catch (Exception ex){Log.e(TAG, "sendIntentBroadcast "  + ex.getMessage());}
    }
    //////////// END PROPERTIES   ////////////
}
