/*
 * Maintains a SQLite FTS3 search index over points of interest and answers text and
 * nearby-location queries against it. The index is filled by joining poi rows with their story,
 * address and photo rows, and single entries are inserted, updated or deleted as pois change. Text
 * searches run a MATCH query and keep only hits whose poi is still present and not marked removed.
 * Nearby searches either walk a menulist tree or build a distance-ordered SQL query handed to a
 * native call. Both kinds of search have background-thread variants that post a JSON array to an
 * Android Handler, and nearby searches collect into one static list they lock on.
 */
package com.melrebex.projects.cityapp.database;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.melrebex.projects.cityapp.LocalMenuList;
import com.melrebex.wds.StringUtility;
import com.melrebex.wds.database.SQLiteDBase;
import com.melrebex.wds.net.Net;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Builds on SQLiteDBase for the database handle, table checks and setup; the FTS table duplicates
 * text from dbpoi, dbstory, dbaddress and dbphoto, so it goes stale unless it is rebuilt or
 * updated when those rows change.
 */
public class DatabaseFTHelper extends SQLiteDBase {

    private static final String TAG 	= "DatabaseFTHelper";

    /**
     * Column names of the FTS table; also used as ContentValues keys and, for KEY_ID, in the
     * update and delete where clauses.
     */
    public static final String KEY_ID 			    = "idpoi";
    public static final String KEY_TITLE 			= "title";
    public static final String KEY_SUBTITLE 		= "subtitle";
    public static final String KEY_HTMLBODY         = "htmlbody";
    public static final String KEY_STREET 			= "street";
    public static final String KEY_PHOTOSUBTITLE    = "phsubtitle";
    public static final String KEY_PHOTOTITLE       = "phtitle";

    public static final String KEY_DISTANCE         = "distance";


    /**
     * Name of the FTS3 virtual table; with fts3, SQLite keeps the indexed text in a shadow table
     * named searchpoi_content, which DATABASE_CHECK_TABLE reads.
     */
    private static String SEARCH_TABLE = "searchpoi";
    /**
     * The porter tokenizer stems words, so a MATCH on park also finds parks. The phsubtitle and
     * phtitle columns are the ones hasPhTitleField probes for.
     */
    private static final String DATABASE_CREATE =
            "CREATE VIRTUAL TABLE " + SEARCH_TABLE
                    + " USING fts3( "
                    + KEY_ID + ", "
                    + KEY_TITLE + ", "
                    + KEY_SUBTITLE + ", "
                    + KEY_HTMLBODY + ", "
                    + KEY_STREET + ", "
                    + KEY_PHOTOSUBTITLE + ", "
                    + KEY_PHOTOTITLE + ", "
                    + "tokenize=porter);";
    private static final String DATABASE_DROP = "DROP TABLE IF EXISTS " + SEARCH_TABLE;
    /**
     * Used with isTableExists to decide whether the index table has to be dropped and created
     * again.
     */
    private static final String DATABASE_CHECK_TABLE = "SELECT docid FROM searchpoi_content WHERE docid>0 LIMIT 1";
    /**
     * Bundle key under which startSearch and startAroundMe put their JSON result.
     */
    public static final String NOTIFICATION_KEY_RESULT = "result";


    /**
     * Static, so shared by every instance; nearby searches fill it while locking on it, and
     * searchAroundMe returns this very list rather than a copy, so a caller's list changes on the
     * next nearby search and is emptied by startAroundMe after it posts its message.
     */
    private static List<DBpoi> aroundmeresult = new ArrayList<DBpoi>();

    /**
     * Menulist ids recorded by getPOIsBelow, reset at the start of each menulist-bound nearby
     * search and checked to avoid entering a menulist again.
     */
    private final List<Integer> visitedMenulists = new ArrayList<Integer>();

    // configuration
    protected static DataHandlerConfig configHandler = new DataHandlerConfig();

    protected Context context;
    protected ProgressDialog dialogProgress;

    protected boolean isDatabaseReady 	        = false;
    protected DBmenulist rootMenulist 			= new DBmenulist();
    public List<DBmenu>  RootMenuCache 			= new ArrayList<DBmenu>();

    protected DataHandlerMenuList menulistHandler 	= new DataHandlerMenuList();
    protected DataHandlerMenu menuHandler 			= new DataHandlerMenu();
    /**
     * Looked up by search and callbackaroundme to drop hits whose poi is missing or marked
     * removed, and by getPOIsBelow to load pois.
     */
    protected DataHandlerPoi poiHandler 			= new DataHandlerPoi();
    protected DataHandlerPhoto photoHandler 		= new DataHandlerPhoto();
    protected DataHandlerStory storyHandler 		= new DataHandlerStory();
    /**
     * Supplies the addresses whose GPS coordinates getPOIsBelow attaches to each poi.
     */
    protected DataHandlerAddress addressHandler 	= new DataHandlerAddress();
    protected DataHandlerFilemanager fmHandler 		= new DataHandlerFilemanager();
    protected DataHandlerMarketing marketingHandler = new DataHandlerMarketing();
    protected DataHandlerLanguages languagesHandler = new DataHandlerLanguages();
    protected DataHandlerIBeacons ibeaconsHandler   = new DataHandlerIBeacons();


    public DatabaseFTHelper(Context ctx)
    {
        super.setContext(ctx);

    }


    public void setContext(Context ctx){
        super.setContext(ctx);
    }

    /**
     * Runs the base initialisation and then drops the search table, so a later createTables or
     * checkSearchIndexTable call creates it afresh. Returns false for a null database or when
     * either step throws; the exception is only logged.
     */
    public boolean initalizeDatabase(SQLiteDatabase db) {

        boolean retc = false;

        if (db != null){
            try {
                super.initalizeDatabase(db);
                Log.i(TAG, "New database is initiating/updating...");
                db.execSQL(DATABASE_DROP);
                retc = true;
            } catch (Exception ex){
                Log.e(TAG, "initalizeDatabase=" + ex.getMessage());
            }
        }

        return retc;
    }

    /**
     * Returns true when the base createDatabase completes; any exception is logged and yields
     * false.
     */
    public boolean createDatabase(SQLiteDatabase db) {

        boolean retc = false;

        try {
            super.createDatabase(db);
            retc = true;
        } catch (Exception ex){
            Log.e(TAG, "createDatabase="+ex.getMessage());
        }

        return retc;
    }

    /**
     * Drops and recreates the empty FTS table when the check query does not find it; unlike
     * checkSearchIndexTable it does not fill it, so searches find nothing until buildSearchIndexes
     * has run.
     */
    public void createTables(SQLiteDatabase db) {
        try {

            if (db != null && !isTableExists(db, DATABASE_CHECK_TABLE)) {
                Log.w(TAG, "createTables() new FT3 table is about to create...");
                // Dropping first removes any table left under that name, since CREATE VIRTUAL
                // TABLE fails when the name already exists.
                db.execSQL(DATABASE_DROP);
                db.execSQL(DATABASE_CREATE);
            }

        } catch (Exception ex){
            Log.e(TAG, "createTables="+ex.getMessage());
        }

    }

    /**
     * Same check as createTables but on the helper's own database, and a newly created table is
     * filled at once from the poi tables.
     */
    protected void checkSearchIndexTable()
    {
        try {
            if (getDatabase() != null && !isTableExists(getDatabase(), DATABASE_CHECK_TABLE)){

                getDatabase().execSQL(DATABASE_DROP);
                getDatabase().execSQL(DATABASE_CREATE);

                buildSearchIndexes();
                Log.w(TAG, "--> Search Index table has been added=" + SEARCH_TABLE);
            }

        } catch (Exception ex){
            Log.e(TAG, "checkSearchIndexTable="+ex.getMessage());
        }
    }


    /**
     * Rebuilds the whole index: empties the table, then inserts one FTS row per joined result row.
     */
    public void buildSearchIndexes() {

        Cursor cursor = null;
        String query;

        try {
            // Clearing first keeps a rebuild from doubling every entry already in the table.
            clear();

            // LEFT OUTER JOINs keep pois that have no story, photo or address; those fields come
            // back null and become empty strings. A poi with several related rows gives one row
            // per combination, e.g. two stories and three photos give six rows, each indexed
            // separately.
            query = "SELECT dbpoi.idpoi, dbpoi.title, dbpoi.subtitle, " +
                "dbstory.htmlbody, dbaddress.street, " +
                "dbphoto.subtitle, dbphoto.title " +

                "FROM dbpoi " +
                "LEFT OUTER JOIN dbstory ON dbpoi.idpoi=dbstory.idpoi " +
                "LEFT OUTER JOIN dbphoto ON dbpoi.idpoi=dbphoto.idpoi " +
                "LEFT OUTER JOIN dbaddress ON dbpoi.idpoi=dbaddress.idpoi";

            // A table without the phtitle column gets the five-column query, which
            // buildSearchIndexesFrom recognises by its column count.
            if (!hasPhTitleField()){
                query = "SELECT dbpoi.idpoi, dbpoi.title, dbpoi.subtitle, " +
                    "dbstory.htmlbody, dbaddress.street " +

                    "FROM dbpoi " +
                    "LEFT OUTER JOIN dbstory ON dbpoi.idpoi=dbstory.idpoi " +
                    "LEFT OUTER JOIN dbaddress ON dbpoi.idpoi=dbaddress.idpoi";
            }

            cursor = getDatabase().rawQuery(query, null);

            // On an empty result moveToFirst leaves the cursor after the last row, so the loop
            // body never runs.
            cursor.moveToFirst();
            while(!cursor.isAfterLast()) {
                buildSearchIndexesFrom(cursor);
                cursor.moveToNext();
            }
        }catch (Exception ex){
            Log.e(TAG, "buildIndexes="+ex.getMessage());
        }

        // Closed outside the try so a failed query or row still releases the cursor.
        if (cursor != null && !cursor.isClosed()) cursor.close();

    }

    /**
     * Reads one joined row by position: 0 id, 1 title, 2 subtitle, 3 story html, 4 street, and
     * with seven columns also 5 photo subtitle and 6 photo title. Rows with fewer than five
     * columns or a non-positive id are skipped; null text becomes an empty string.
     */
    private void buildSearchIndexesFrom(Cursor cursor)
    {
        if (cursor == null) return;

        try {

            String value;

            DBpoi pdata = new DBpoi();
            // Only the id is looked up by name; the other columns are read by index, so the SELECT
            // order must match the positions used below.
            int p = cursor.getColumnIndex(KEY_ID);

            if (p>=0 && cursor.getColumnCount() >= 5) {
                int idpoi = cursor.getInt(p);
                if (idpoi > 0) {

                    pdata.setIdpoi(idpoi);

                    value = cursor.getString(1);
                    pdata.setTitle( (value!=null) ? value : "" );

                    value = cursor.getString(2);
                    pdata.setSubtitle( (value!=null) ? value : "" );

                    // story part
                    DBstory story = new DBstory();
                    // The story and address objects only carry text to buildNewEntryContent; their
                    // own ids are left at 0.
                    story.setIdstory(0);
                    story.setIdpoi(idpoi);

                    value = cursor.getString(3);
                    story.setHtmlbody( (value!=null) ? value : "" );

                    // address
                    DBaddress address = new DBaddress();
                    address.setIdaddress(0);
                    address.setIdpoi(idpoi);

                    value = cursor.getString(4);
                    address.setStreet( (value!=null) ? value : "" );

                    // photo
                    DBphoto photo = new DBphoto();
                    // An idpoi of 0 marks the photo as absent, so buildNewEntryContent leaves out
                    // the photo columns for five-column rows.
                    photo.setIdpoi(0);

                    if (cursor.getColumnCount() >= 7) {
                        photo.setIdphoto(0);
                        photo.setIdpoi(idpoi);

                        value = cursor.getString(5);
                        photo.setSubtitle((value != null) ? value : "");

                        value = cursor.getString(6);
                        photo.setTitle((value != null) ? value : "");
                    }

                    insertSearchEntry(pdata, story, address, photo);

                }
            }
        }catch (Exception ex){
            Log.e(TAG, "buildSearchIndexesFrom="+ex.getMessage());
        }
    }

    /**
     * Deletes every row of the FTS table; does nothing when there is no database.
     */
    public void clear(){
        try {
            if (getDatabase() != null) getDatabase().delete(SEARCH_TABLE, null, null);
        } catch (Exception ex){
            Log.e(TAG, "clear="+ex.getMessage());
        }
    }

    /**
     * Maps the objects to FTS column values. Null pdata or address gives an empty ContentValues;
     * the story HTML goes through Net.StringFromFlattenHTML before being stored, and the photo
     * columns are set only when the photo carries a positive idpoi. An exception midway is logged
     * and the values put so far are returned.
     */
    private ContentValues buildNewEntryContent(DBpoi pdata, DBstory story, DBaddress address, DBphoto photo)
    {
        ContentValues cv = new ContentValues();

        if (pdata == null || address == null) return cv;

        try {

            cv.put(KEY_ID, pdata.getIdpoi() );
            cv.put(KEY_TITLE, pdata.getTitle() );
            cv.put(KEY_SUBTITLE, pdata.getSubtitle() );

            String flatten = Net.StringFromFlattenHTML( story.getHtmlbody() );
            cv.put(KEY_HTMLBODY, flatten );

            cv.put(KEY_STREET, address.getStreet() );

            if (photo != null && photo.getIdpoi() > 0){
                cv.put(KEY_PHOTOSUBTITLE, photo.getSubtitle() );
                cv.put(KEY_PHOTOTITLE, photo.getTitle() );
            }

        } catch (Exception ex){
            Log.e(TAG, "buildNewEntryContent="+ex.getMessage());
        }

        return cv;
    }

    /**
     * Errors, including a missing database, are logged rather than thrown.
     */
    public void insertSearchEntry(DBpoi pdata, DBstory story, DBaddress address, DBphoto photo)
    {
        try {
            ContentValues cv = buildNewEntryContent(pdata, story, address, photo);
            getDatabase().insert(SEARCH_TABLE, null, cv);
        } catch (Exception ex){
            Log.e(TAG, "insertSearchEntry="+ex.getMessage());
        }
    }

    /**
     * Every FTS row whose idpoi equals pdata's id gets these same values; when no row matches,
     * nothing is inserted.
     */
    public void updateSearchEntry(DBpoi pdata, DBstory story, DBaddress address, DBphoto photo)
    {
        try {
            ContentValues cv = buildNewEntryContent(pdata, story, address, photo);
            getDatabase().update(SEARCH_TABLE, cv, KEY_ID + " = ?", new String[] {pdata.getIdpoi().toString()} );
        } catch (Exception ex){
            Log.e(TAG, "updateSearchEntry="+ex.getMessage());
        }
    }



    /**
     * Ignores null pdata and ids of zero or below.
     */
    public void deleteSearchEntry(DBpoi pdata){
        if (pdata != null && pdata.getIdpoi()>0) deleteSearchEntry(pdata.getIdpoi());
    }

    public void deleteSearchEntry(int idpoi){
        if (idpoi <= 0) return;

        try {
            // The id is an int, so the concatenated where clause is a plain number comparison such
            // as idpoi=42.
            getDatabase().delete(SEARCH_TABLE, KEY_ID+"="+idpoi, null);
        } catch (Exception ex){
            Log.e(TAG, "deleteEntry="+ex.getMessage());
        }
    }


    /**
     * Re-indexes one poi after it changed: its old rows are deleted first so no stale or doubled
     * rows remain, then its joined rows are read back and indexed as in buildSearchIndexes, unless
     * the poi is marked removed.
     */
    public void SearchUpdateFromWebApi(DBpoi pdata)
    {
        int idpoi;
        Cursor cursor = null;
        String query;

        if (pdata == null) return;

        try {

            if (pdata.getIdpoi() <= 0) return;

            idpoi = pdata.getIdpoi();
            deleteSearchEntry(idpoi);

            // A removed poi stops here, which leaves it absent from the index.
            if (pdata.getStatus() != DataHandlerPoi.POI_STATUS.POI_STATUS_MISSING_REMOVED.ordinal()) {
                query = "SELECT dbpoi.idpoi, dbpoi.title, dbpoi.subtitle, " +
                    "dbstory.htmlbody, dbaddress.street, " +
                    "dbphoto.subtitle, dbphoto.title " +

                    "FROM dbpoi " +
                    "LEFT OUTER JOIN dbstory ON dbpoi.idpoi=dbstory.idpoi " +
                    "LEFT OUTER JOIN dbphoto ON dbpoi.idpoi=dbphoto.idpoi " +
                    "LEFT OUTER JOIN dbaddress ON dbpoi.idpoi=dbaddress.idpoi " +
                    "WHERE dbpoi.idpoi=" + idpoi;

                if (!hasPhTitleField()){
                query = "SELECT dbpoi.idpoi, dbpoi.title, dbpoi.subtitle, " +
                    "dbstory.htmlbody, dbaddress.street " +

                    "FROM dbpoi " +
                    "LEFT OUTER JOIN dbstory ON dbpoi.idpoi=dbstory.idpoi " +
                    "LEFT OUTER JOIN dbaddress ON dbpoi.idpoi=dbaddress.idpoi " +
                    "WHERE dbpoi.idpoi=" + idpoi;
                }

                cursor = getDatabase().rawQuery(query, null);

                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    buildSearchIndexesFrom(cursor);
                    cursor.moveToNext();
                }
            }

        } catch (Exception ex){
            Log.e(TAG, "SearchUpdateFromWebApi="+ex.getMessage());
        }


        if (cursor != null && !cursor.isClosed()) cursor.close();
    }

    /**
     * Tells which FTS layout the table has, so the index queries fill only columns that exist.
     */
    private boolean hasPhTitleField()
    {
        boolean retc;
        Cursor cursor = null;
        String query;

        retc = false;

        try {
            // Selecting a missing column throws, which yields false; an empty table that has
            // the column (as after clear()) yields true.
            query = "SELECT phtitle FROM searchpoi WHERE rowid=1;";
            cursor = getDatabase().rawQuery(query, null);
            retc = (cursor != null);
        } catch (Exception ex){
            retc = false;
            Log.i(TAG, "FT3 hasPhTitleField returns NO: '" + ex.getMessage() + "'. It's OK. Old FT3 format.");
        }

        if (cursor != null && !cursor.isClosed()) cursor.close();

        return retc;

    }


    /**
     * Full-text search over all indexed columns. qStr is bound as the MATCH argument, so FTS query
     * syntax in it such as a trailing * applies; rows are ordered by title and capped at limit.
     * Each hit is checked against the poi table and dropped when the poi is missing or marked
     * removed, so fewer than limit items can come back. Returns an empty list on any error.
     */
    public List<DBpoi> search(String qStr, int limit)
    {
        String where;
        List<DBpoi> result	= new ArrayList<DBpoi>();
        DBpoi item;
        DBpoi dbitem;
        Cursor cursor = null;
        int p, id;
        String t;

        try {
            where = SEARCH_TABLE+" MATCH ? AND "+KEY_ID+">0";
            // A poi indexed from several joined rows has the same id, title and subtitle in each,
            // so the distinct flag on these three columns returns it once.
            cursor = getDatabase().query(true, SEARCH_TABLE,
                    new String[] {KEY_ID, KEY_TITLE, KEY_SUBTITLE}, where, new String[] {qStr}, null, null,
                    KEY_TITLE, String.valueOf(limit) );

            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {

                if (cursor.getColumnCount() > 2){

                    item = new DBpoi();
                    p = cursor.getColumnIndex(KEY_ID);
                    id = cursor.getInt(p);

                    if (id > 0 && poiHandler != null && getDatabase() != null){
                        dbitem = poiHandler.find(getDatabase(), id, true);
                        if (dbitem != null && dbitem.status != DataHandlerPoi.POI_STATUS.POI_STATUS_MISSING_REMOVED.ordinal()) {
                            item.setIdpoi(id);
                            t = cursor.getString(1);
                            item.setTitle( (t!=null) ? t : "" );
                            t = cursor.getString(2);
                            item.setSubtitle( (t!=null) ? t : "" );
                            result.add(item);
                        }
                    }
                }

                cursor.moveToNext();
            }

            // Closed here after a normal run; the check below still closes the cursor when an
            // exception came first.
            cursor.close();

        } catch (Exception ex){
            Log.e(TAG, "search()="+ex.getMessage());
        }

        if (cursor != null && !cursor.isClosed()) cursor.close();


        return result;
    }

    /**
     * Turns the text into an FTS prefix query. A trailing % is replaced by *, e.g. park% gives
     * park*, and park gives park*; text ending in a quote or * is left as it is before * is
     * appended.
     */
    public String addWildCard(String qStr) {

        String result = new String(qStr);

        if (!qStr.endsWith("\"") && !qStr.endsWith("*")){
            if (qStr.endsWith("%")) result = result.substring(0, result.length()-1);
        }

        return result + "*";
    }

    /**
     * Runs search on a new thread and reports to handler: what=1 with a JSON array of idpoi, title
     * and subtitle objects under NOTIFICATION_KEY_RESULT, or what=0 after a 500 ms pause when
     * nothing was found or the search failed. The message is handled on the handler's thread, so
     * the caller is not blocked.
     */
    public void startSearch(String text, int limit, final Handler handler)
    {
        final int flimit = limit;
        final String ftext = text;

        Thread thread = new Thread()
        {
            String json = "";
            public void run() {

                try {

                    List<DBpoi> result = search(ftext, flimit);

                    // An empty result leaves json empty, which selects the what=0 branch below.
                    if (result != null && result.size() > 0){

                        JSONArray jdb = new JSONArray();

                        for(int i = 0; i <result.size(); i++){
                            DBpoi dbpoi = (DBpoi) result.get(i);
                            JSONObject jpoi = new JSONObject();
                            jpoi.put("idpoi", dbpoi.getIdpoi());
                            jpoi.put("title", dbpoi.getTitle());
                            jpoi.put("subtitle", dbpoi.getSubtitle());

                            jdb.put(jpoi);
                        }

                        json = jdb.toString();

                    }

                } catch (Exception ex) {
                    Log.e(TAG, "Search excpetion=", ex);
                }

                // Message.obtain takes a pooled message; setTarget plus sendToTarget posts it to
                // handler.
                Message msg = Message.obtain();
                msg.setTarget(handler);

                if (json != null && json.length()>0){
                    msg.what = 1;

                    Bundle bundle = new Bundle();
                    bundle.putString(NOTIFICATION_KEY_RESULT, json);
                    msg.setData(bundle);

                } else {
                    msg.what = 0;
                    try {
                        Thread.sleep(500);
                    } catch (Exception exw){
                        Log.e(TAG, "Search wait excpetion=", exw);
                    }
                }
                msg.sendToTarget();
            }
        };


        thread.start();
    }


    /**
     * Nearby search that is not limited to one menulist.
     */
    public void startAroundMe(int limit, int circle, Location currloc, Handler handler)
    {
        startAroundMe(limit, circle, currloc, null, handler);
    }


    /**
     * Runs searchAroundMe on a new thread while holding the aroundmeresult lock, turns the hits
     * into JSON with a distance field, and posts what=1 or, after a one second pause, what=0 to
     * handler. The lock is held until the shared list is cleared after posting, so another nearby
     * search cannot refill the list while this thread reads it.
     */
    public void startAroundMe(int limit, int circle, Location currloc, LocalMenuList menulistParent, final Handler handler)
    {
        final int flimit = limit;
        final int fcircle = circle;
        final Location fcurrloc = currloc;
        final LocalMenuList fmenulistParent = (menulistParent != null) ? menulistParent  : null;

        Thread thread = new Thread()
        {
            String json = "";
            public void run() {

                synchronized (aroundmeresult) {
                try {

                    List<DBpoi> result = searchAroundMe(flimit, fcircle, fmenulistParent, fcurrloc);

                    if (result != null && result.size() > 0){

                        DBpoi dbpoi;
                        Location poiloc;
                        JSONArray jdb = new JSONArray();
                        double dlat, dlng;
                        int dst;

                        for(int i = 0; i <result.size(); i++){
                            dbpoi = (DBpoi) result.get(i);
                            JSONObject jpoi = new JSONObject();
                            jpoi.put("idpoi", dbpoi.getIdpoi());
                            jpoi.put("title", dbpoi.getTitle());
                            jpoi.put("subtitle", dbpoi.getSubtitle());

                            // Coordinates travel as text in poname (latitude) and podescription
                            // (longitude), as set by getPOIsBelow and callbackaroundme.
                            dlat = getSafeDoubleValueFrom( dbpoi.getPoname() );
                            dlng = getSafeDoubleValueFrom( dbpoi.getPodescription() );

                            // A poi whose coordinates are both zero is left out of the JSON
                            // instead of getting a distance.
                            if (dlat != 0 || dlng != 0) {
                                poiloc = new Location("dummyprovider");
                                poiloc.setLatitude(dlat);
                                poiloc.setLongitude(dlng);
                                // Location.distanceTo gives metres as a float and the cast
                                // truncates, e.g. 123.9 becomes 123. A null currloc throws here,
                                // json stays empty and the handler gets what=0.
                                dst = (int) fcurrloc.distanceTo(poiloc);
                                jpoi.put("distance", dst);

                                jdb.put(jpoi);
                            }

                        }

                        json = jdb.toString();

                    }

                } catch (Exception ex) {
                    Log.e(TAG, "startAroundMe excpetion=", ex);
                }

                Message msg = Message.obtain();
                msg.setTarget(handler);

                if (json != null && json.length()>0){
                    msg.what = 1;

                    Bundle bundle = new Bundle();
                    bundle.putString(NOTIFICATION_KEY_RESULT, json);
                    msg.setData(bundle);

                } else {
                    msg.what = 0;
                    try {
                        Thread.sleep(1000);
                    } catch (Exception exw){
                        Log.e(TAG, "startAroundMe wait excpetion=", exw);
                    }
                }
                msg.sendToTarget();

                // Leaves the shared list empty once its contents have been turned into JSON.
                aroundmeresult.clear();
                }
            }
        };


        thread.start();
    }

    /**
     * Nearby search over the whole database rather than one menulist.
     */
    public List<DBpoi> searchAroundMe(int limit, int circle, Location currloc)
    {
        return searchAroundMe(limit, circle, null, currloc);
    }

    /**
     * With a menulist of positive id, pois are collected from its items and sublists and sorted
     * nearest first when currloc is known; limit and circle are not applied there. Otherwise an
     * SQL query keeps pois and addresses not in status 2 that have a title and a non-empty,
     * non-zero coordinate, filters and orders them by gpsdistance from currloc, and hands the
     * query to the native collector.
     */
    public List<DBpoi> searchAroundMe(int limit, int circle, LocalMenuList menulistParent, final Location currloc)
    {
        int distancelimit;

        String query, added;

        synchronized (aroundmeresult) {
        try {

            aroundmeresult.clear();


            // if MenuListParent != null then only accept items from this part
            if (menulistParent != null && menulistParent.getMenuListID()>0){

                // The walk starts from this menulist, so it is recorded as visited before
                // descending.
                visitedMenulists.clear();
                visitedMenulists.add(menulistParent.getMenuListID());
                getPOIsBelow(aroundmeresult, menulistParent);
                if (aroundmeresult.size() > 1 && currloc != null){

                    // Sorts by straight-line distance to currloc, nearest first; equal distances
                    // compare as 0.
                    Collections.sort(aroundmeresult, new Comparator<Object>() {
                        @Override
                        public int compare(Object s1, Object s2) {

                            if (s1 == null || !(s1 instanceof DBpoi)) return 0;
                            if (s2 == null || !(s2 instanceof DBpoi)) return 0;

                            DBpoi item1 = (DBpoi) s1;
                            DBpoi item2 = (DBpoi) s2;

                            Float dist1 = getLocationInfo(item1).distanceTo(currloc);
                            Float dist2 = getLocationInfo(item2).distanceTo(currloc);

                            if (dist1.floatValue() == dist2.floatValue()) return 0;

                            return dist1.compareTo(dist2);
                        }
                    } );
                }

                return aroundmeresult;
            }



            query =
                "SELECT " +
                    "dbpoi.idpoi, dbpoi.title, dbpoi.subtitle, dbaddress.gpslat, dbaddress.gpslong, " +
                    "dbaddress.gpscoslat, dbaddress.gpscoslng, dbaddress.gpssinlat, dbaddress.gpssinlng " +
                    "FROM dbpoi " +
                    "LEFT OUTER JOIN dbaddress ON dbpoi.idpoi=dbaddress.idpoi " +
                    "WHERE dbpoi.status<>'2' " +
                    "AND dbaddress.status<>'2' " +
                    "AND ((dbaddress.gpslong<>'' AND dbaddress.gpslong<>'0.0') OR (dbaddress.gpslat<>'' AND dbaddress.gpslat<>'0.0')) " +
                    "AND dbpoi.title<>''";


            // The bound is circle plus 10, e.g. circle 500 gives 510.
            distancelimit = (circle+10);
            // Locale.US keeps a dot as the decimal separator in the %f values, as SQL number
            // literals need; %f prints each value with six decimals.
            added = String.format(Locale.US,
                            " AND gpsdistance(dbaddress.gpslat, dbaddress.gpslong, %f, %f)<%f " +
                            "ORDER BY " +
                            "gpsdistance(dbaddress.gpslat, dbaddress.gpslong, %f, %f) ASC " +
                            "LIMIT %d;",
                            (float) currloc.getLatitude(), (float) currloc.getLongitude(),
                            (float) distancelimit,
                            (float) currloc.getLatitude(), (float) currloc.getLongitude(),
                            limit);


            query += added;


            // Its return value is ignored; searchAroundMe returns the shared list with whatever
            // was added to it.
            getAroundMeInfoFromNativeWay(query);


        } catch (Exception ex){
            Log.e(TAG, "searchAroundMe="+ex.getMessage());
        }
        }

        return aroundmeresult;
    }


    /**
     * Depth-first walk over a menulist that appends a DBpoi with coordinates for each GPS address
     * of each public poi its public items point to. The size cap of 50 is checked only on entry,
     * so one call can push the list past 50.
     */
    private void getPOIsBelow(List<DBpoi> arrayList, LocalMenuList menulistParent)
    {
        DBpoi poi;
        int rootmenulistid;
        List<DBaddress> addressResults;
        try {
            if (arrayList == null || arrayList.size() >= 50 || menulistParent == null || menulistParent.getMenuListID()<=0 || menulistParent.isEmpty()) return;

            for(DBmenu menuitem : menulistParent) {
                if (!menuitem.isPublic()) continue;

                // Items that show a poi, website, image, movie or audio are taken to hold a poi id
                // in actiondata.
                if ( menuitem.actiondata > 0 &&
                        (menuitem.action == DataHandlerMenu.MENU_ACTION.DBM_SHOW_POI.ordinal()
                                || menuitem.action == DataHandlerMenu.MENU_ACTION.DBM_SHOW_WEBSITE.ordinal()
                                || menuitem.action == DataHandlerMenu.MENU_ACTION.DBM_SHOW_IMAGE.ordinal()
                                || menuitem.action == DataHandlerMenu.MENU_ACTION.DBM_SHOW_MOVIE.ordinal()
                                || menuitem.action == DataHandlerMenu.MENU_ACTION.DBM_PLAY_AUDIO.ordinal() ) && menuitem.actiondata > 0) {

                    int idpoi = menuitem.actiondata;
                    poi = poiHandler.find(getDatabase(), idpoi, false);
                    if (poi != null && poi.isPublic()) {
                        addressResults = addressHandler.selectForPoi(getDatabase(), idpoi);

                        for (DBaddress address : addressResults) {
                            if (address != null && address.isPublic() && address.hasGpsAddress()) {
                                // A fresh DBpoi is fetched per address so each entry holds its own
                                // coordinates; a poi with two GPS addresses is added twice.
                                DBpoi entry = poiHandler.find(getDatabase(), idpoi, false);
                                entry.setPoname(address.getGpslat());
                                entry.setPodescription(address.getGpslong());
                                arrayList.add(entry);
                            }
                        }
                    }
                }

                else if (menuitem.actiondata > 0 && menuitem.action == DataHandlerMenu.MENU_ACTION.DBM_GOTO_NEXT_MENULIST.ordinal()) {
                    rootmenulistid = configHandler.getIdRootmenulist();
                    // Sublists are followed unless they lead back to the root menulist or to a
                    // menulist already on the current path.
                    if (rootmenulistid != menuitem.actiondata && !visitedMenulists.contains(menuitem.actiondata)){
                        visitedMenulists.add(menuitem.actiondata);
                        // The cast needs this object to be a Database; otherwise the
                        // ClassCastException is caught and logged and the rest of this call's
                        // items are skipped.
                        LocalMenuList menulist = new LocalMenuList((Database) this);
                        menulist.addFromMenulist(menuitem.actiondata);
                        getPOIsBelow(arrayList, menulist);
                        visitedMenulists.remove(menuitem.actiondata);
                    }
                }

            }

        }catch (Exception ex){
            Log.e(TAG, "getPOIsBelow="+ex.getMessage());
        }
    }

    /**
     * Builds a GPS Location from the coordinates held in poname and podescription; returns null
     * when both are zero or conversion throws.
     */
    private Location getLocationInfo(DBpoi poi)
    {
        double lat, lng;
        Location location = null;

        try {

            lat = StringUtility.convertToDouble(poi.getPoname());
            lng = StringUtility.convertToDouble(poi.getPodescription());
            if (lat != 0 || lng != 0) {
                location = new Location(android.location.LocationManager.GPS_PROVIDER);
                location.setLatitude(lat);
                location.setLongitude(lng);
            }

        } catch (Exception e) {
            Log.e(TAG, "getLocationInfo() Exception=" + e.getMessage());
        }

        return location;
    }


    /**
     * Clears the shared list and runs the native collector on the database file with the given
     * query. An UnsatisfiedLinkError, thrown when a native method cannot be linked, is logged like
     * any other failure.
     */
    private List<DBpoi> getAroundMeInfoFromNativeWay(String query)
    {
        try {

            aroundmeresult.clear();

            CollectAroundMe(getAssetManager(), GetDatabaseFilePath(), query);

        } catch (UnsatisfiedLinkError uex){
            Log.e(TAG, "getAroundMeInfoFromNativeWay libwdssqlite.so added to /libs/armeabi/ ? " + uex.getMessage());
        } catch (Exception ex){
            Log.e(TAG, "getAroundMeInfoFromNativeWay="+ex.getMessage());
        }

        return aroundmeresult;
    }




    /**
     * Appends one nearby hit to the shared list. Rows with a non-positive id or a null title or
     * coordinate are ignored, as are pois that poiHandler cannot find or finds marked removed; a
     * null subtitle is stored as an empty string. It takes no lock on aroundmeresult itself.
     */
    public void callbackaroundme(int idpoi, String title, String subtitle, String lat, String lng)
    {

        if (idpoi <= 0 || title == null || lat == null || lng == null) return;

        try {

            DBpoi item = new DBpoi();
            DBpoi dbitem;

            if (idpoi > 0 && poiHandler != null){
                dbitem = poiHandler.find(getDatabase(), idpoi, true);
                if (dbitem != null && dbitem.status != DataHandlerPoi.POI_STATUS.POI_STATUS_MISSING_REMOVED.ordinal()) {

                    item.setIdpoi(idpoi);
                    item.setTitle( (title!=null) ? title : "" );
                    item.setSubtitle( (subtitle!=null) ? subtitle : "" );

                    // Latitude and longitude stay as strings in poname and podescription, where
                    // startAroundMe reads them.
                    item.setPoname(lat);
                    item.setPodescription(lng);

                    aroundmeresult.add(item);
                }
            }


        } catch (Exception ex){
            Log.e(TAG, "callbackaroundme="+ex.getMessage());
        }
    }


}
