/*
 * Finds, installs, checks and opens the app's SQLite content database, then answers menu, POI,
 * language and file-list queries against it. A LoadProjectDatabase call clears the ready flag and
 * starts a background task. That task first applies any downloaded replacement file. If the local
 * file fails validation, it puts a fresh copy in place from a raw zip, from raw chunk files or
 * from the asset zip. It then opens the engine and runs start(), with one repair-and-retry if that
 * fails. When the task ends, the ready flag is set on success and a broadcast tells listeners
 * whether loading worked. The query helpers all read through the data handlers inherited from the
 * base class, using getDatabase().
 */
package com.melrebex.projects.cityapp.database;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;

import com.melrebex.projects.cityapp.CityAppConfig;
import com.melrebex.wds.FileUtility;
import com.melrebex.wds.WdsConfig;
import com.melrebex.wds.database.DB;
import com.melrebex.wds.database.SQLiteDBase;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class Database extends DatabaseFTHelper 
{
    private static final String TAG = "Database";
    /**
     * Value sent in the data extra once start() has finished preparing for web API requests. It
     * lets listeners on the same action tell this event apart from DATABASE_READY_LOADED (1) and
     * DATABASE_READY_ERROR (0).
     */
    public static final int DATABASE_READY_DATA_WEBAPI = 1988;
    public static final int DATABASE_READY_LOADED = 1;
    public static final int DATABASE_READY_ERROR = 0;
    /**
     * These names are static and shared by every instance. Each constructor call rebuilds them
     * from the application ID, so the initial values here only hold until the first Database is
     * created.
     */
    public static String DBNAME = "capp-1-1.sqlite"; // "capp-{idapp}-1.sqlite" construct sqlite filename
    public static String DBNAME_ZIP = "capp-1-1.zip";
    /**
     * Built from the initial DBNAME when the class loads; constructDatabaseFileName later
     * recomputes it from the real name.
     */
    public static String DBNAME_SERVER = DBNAME + ".txt"; // db file name extension changed to txt for downloading. Then renamed to db file name
    public static String DBNAME_SERVER_ZIP = DBNAME + ".zip"; // db file name extension changed to zip for downloading.
    public static int DBCONFIG_VERSION_IN_ASSETDB = 1;
    public static final int DBVERSION = 1;
    public static final String INTENT_DATABASE_DATA = ".database.data";
    public static final String INTENT_DATABASE_READY = ".database.ready";
    public static final String INTENT_GOT_PUSHNOTIF = ".database.gotapn";
    public static final String INTENT_DBMESSAGE_ACTION = ".database.action";
    public static final String INTENT_DBMESSAGE_ROOT_CHANGED = ".database.rootchanged";
    
    /**
     * Raw resource IDs of database chunk files. When non-empty and no raw zip is set, they are
     * merged into the database folder as the database file.
     */
    private ArrayList<Integer> list_dbresrawids = new ArrayList<Integer>();
    
    /**
     * Raw resource ID of a zipped default database; 0 means none, and the loader then tries the
     * chunk list or the asset zip instead.
     */
    public int ziprawid = 0;
    /**
     * Filled by the two parseServer...FileListInfo methods. Each call clears it first, so it holds
     * only the result of the most recent parse.
     */
    public ArrayList<SQLiteDBase.TextIntFieldValues> listFilesOnContentServer = new ArrayList<SQLiteDBase.TextIntFieldValues>();

    // menulists on the current multimedia walk path, so a link back to one of them is not walked again
    private Set<Integer> menulistsInWalk = new HashSet<Integer>();

    /**
     * The file name must be built before setDatabaseName reads DBNAME, so
     * constructDatabaseFileName runs first.
     */
    public Database(Context ctx) 
    {
    	super(ctx);
    	constructDatabaseFileName();
        setDatabaseName(DBNAME);
        setDatabaseVersion(DBVERSION);
        setContext( ctx );
        isDatabaseReady = false;
    }

    /**
     * Also passes the context to every data handler, so that they share the same context as this
     * helper.
     */
    @Override
    public void setContext( Context ctx )
    {
    	this.context = ctx;
    	super.setContext(ctx);
    	
        configHandler.setContext(ctx);
        menulistHandler.setContext(ctx);
        menuHandler.setContext(ctx);
        poiHandler.setContext(ctx);
        photoHandler.setContext(ctx);
        storyHandler.setContext(ctx);
        addressHandler.setContext(ctx);
        fmHandler.setContext(ctx);
        marketingHandler.setContext(ctx);
        languagesHandler.setContext(ctx);
    }
    
    @Override
    public Context getContext()
    {
    	return this.context;
    }
    
    // construct database file name with design parameter (idapp)
    private void constructDatabaseFileName()
    {
		// With application ID 7 this gives "capp-7-1.sqlite", "capp-7-1.zip",
		// "capp-7-1.sqlite.txt" and "capp-7-1.sqlite.zip".
		String filename = String.format( Locale.getDefault(), "capp-%d-1", CityAppConfig.getApplicationID() );
		
		DBNAME = (filename + ".sqlite");
		DBNAME_ZIP = (filename + ".zip");
		DBNAME_SERVER = DBNAME + ".txt";
		DBNAME_SERVER_ZIP = DBNAME + ".zip";
    }
    
    public void init( Context application, String msgLoading, ArrayList<Integer> low_version_rawinsrawid )
    {
        // Every handler gets the current DBNAME before loading starts, because the loader and
        // start() reach the file through these handlers.
        try
        {
        	// points re-initialization...
            setContext( application );
            configHandler.setDatabaseName(DBNAME);
            menulistHandler.setDatabaseName(DBNAME);
            menuHandler.setDatabaseName(DBNAME);
            poiHandler.setDatabaseName(DBNAME);
            photoHandler.setDatabaseName(DBNAME);
            storyHandler.setDatabaseName(DBNAME);
            addressHandler.setDatabaseName(DBNAME);
            fmHandler.setDatabaseName(DBNAME);
            marketingHandler.setDatabaseName(DBNAME);
            languagesHandler.setDatabaseName(DBNAME);
            ibeaconsHandler.setDatabaseName(DBNAME);
            
            // A null list leaves the chunk list empty, so the loader skips the chunk path when the
            // file is invalid.
            setOriginalDatabaseRawIDs( low_version_rawinsrawid );
            LoadProjectDatabase( application, msgLoading );
        }
        catch(Exception e)
        {
            // Any failure is only logged. The ready broadcast then comes only if
            // LoadProjectDatabase was reached.
            Log.e("Database:Init ", e.getMessage());
        }
    }
    
    public void LoadProjectDatabase( Context application, String msgLoading )
    {
    	LoadProjectDatabase( application, msgLoading, true );
    }

    public void LoadProjectDatabase( Context ctx, int msgResId )
    {
    	// Without a context or with resource ID 0, this default text is used and no progress
    	// dialog is shown.
    	String msgLoading = "Loading... please wait.";
    	boolean isShowProgressBar = false;
    	
    	if ( ctx!=null && msgResId!=0 )
    	{
    		msgLoading = ctx.getString(msgResId);
    		isShowProgressBar = true;
    	}
    	
    	LoadProjectDatabase( ctx, msgLoading, isShowProgressBar );
    }
    
    // OPEN/Force to create db from asset folder
    public void LoadProjectDatabase( Context context, String msgLoading, boolean isShowProgressBar)
    {
    	// Cleared before the task starts, so isReady() reports false until onPostExecute records a
    	// successful load.
    	isDatabaseReady = false;
    	
        ProjectDatabaseTask prepare = new ProjectDatabaseTask( context, msgLoading, isShowProgressBar );
        prepare.execute();
    }
    
    private void delayedProgressBarDismiss()
    {
        try
        {
            // Dismissal is deferred by one second on a Handler created on the calling thread. This
            // method is reached from onPostExecute, which runs on the UI thread.
            if ( dialogProgress!=null && dialogProgress.isShowing() )
            {
                // dismiss the progress dialog after a 1 second delay
                Handler delayPb = new Handler();
                delayPb.postDelayed( new Runnable() {

                    @Override
                    public void run() 
                    {
                    	try
                    	{
                    		// Checked again inside the runnable because the dialog may have been
                    		// dismissed or replaced during the delay. The field is cleared in
                    		// every case.
                    		if ( dialogProgress!=null && dialogProgress.isShowing() )
                    			dialogProgress.dismiss();
                    		
                			dialogProgress = null;
                    	}
                    	catch (Exception ex)
                    	{
                    		Log.e(TAG, "delayedProgressBarDismiss run exception: " + ex.getMessage());
                    	}
                    }

                }, 1000/*TIME*/ );
            }
            else
                dialogProgress = null;
        }
        catch(Exception e)
        {
            Log.e(TAG, "delayedProgressBarDismiss " + e.getMessage());
        }
    }

    /**
     * Runs the whole load off the UI thread. The constructor runs on the caller's thread and may
     * show the progress dialog there, which is why it must be created on the UI thread.
     */
    private class ProjectDatabaseTask extends AsyncTask<Integer, Integer, Boolean>
    {
        Context context = null;
        private boolean ready = false;
        private boolean showProgressBar = true;
        String msgLoading = "Loading...";

        public ProjectDatabaseTask( Context context, String msgLoading, boolean isShowProgressBar )
        {
            this.context = context;

            try
            {
                ready = false;
                showProgressBar = isShowProgressBar;
                
                if(msgLoading != null)
                	this.msgLoading = msgLoading;
                
                // The dialog is stored in the outer class so that delayedProgressBarDismiss can
                // find it after the task ends.
                if ( isShowProgressBar )
                {
	                Database.this.dialogProgress = new ProgressDialog( context );
	                Database.this.dialogProgress.setMax(100);
	                Database.this.dialogProgress.setMessage( this.msgLoading );
	                Database.this.dialogProgress.show();
                }
            }
            catch (Exception e)
            {
                Log.e(TAG, "ProjectDatabaseTask() exception on showing Progress Dialog:" + e.getMessage() );
                // A dialog that failed partway through setup is dismissed and released, so later
                // code does not see a half-shown dialog.
                if ( Database.this.dialogProgress != null )
                {
                	Database.this.dialogProgress.dismiss();
                	Database.this.dialogProgress = null;
                }
            }
        }

        /**
         * Steps run in a fixed order: apply a downloaded replacement, validate, install a fresh
         * copy if needed, stamp the version, open the engine, then start(). If start() fails, the
         * database is repaired and start() runs once more; the second result is final.
         */
        @Override
        protected Boolean doInBackground(Integer... plimit) 
        {
            // CheckDownloadedNewDatabase runs before validation, so a newly downloaded file is
            // judged by the same validity test and replaced from a bundled source if it fails.
            try
            {
                // check this procedure for new updated database file at Internal App Directory - otherwise check following if missing or invalid in App database Directory
                CheckDownloadedNewDatabase();
                
                // copy zip raw or download+unzip sqlite file if we don't have a valid sqlite file in app/databases folder
                if ( !Database.this.isDatabaseFileValid( context, getDatabaseName() ) )
                {
                	// ZIP default database if we have...
                    if ( ziprawid != 0 )
                    {
                        // Source priority is the raw zip (ziprawid non-zero), then the raw chunk
                        // list, then the asset zip named by DBNAME_ZIP.
                        Log.i(TAG, "ZIP default database from raw resources is unpacking...");
                        copyDBFromRawZipFile( context, getDatabaseName(), ziprawid );
                    }
                    else if ( Database.this.list_dbresrawids.size()>0 ) // chunk database files that are copied from RAW into Database folder.
                    {
                    	Log.i(TAG, "Chunk database files are repacking...");
                    	mergeDBChunkFilesFromRawToDatabaseFolder( context, getDatabaseName(), Database.this.list_dbresrawids );
                    }
                    else // on first run we need to copy DB from asset
                    {
                        Log.i(TAG, "Bundle ZIP database file is copying from assets and unpacking...");
                        copyDBFromAssetZipFile( context, DBNAME_ZIP, getDatabaseName() );
                    }
                    
                    Thread.sleep(100); // wait for UI interface...

                    // must always run after the database file is in place
                    SQLiteDatabase dbnew = SetDatabaseVersionForNewFile();
                    // SetDatabaseVersionForNewFile runs only after a new file is in place. The
                    // handle it returns is closed here, so the engine opened next starts from a
                    // closed file.
                    if ( dbnew!=null && dbnew.isOpen() )
                    {
                        dbnew.close();
                        Log.i(TAG, "Database version is set to current.");
                    }                
                    Thread.sleep(100); // wait for UI interface...
                }// is checking sqlite file...
                
                // open and check db tables even they are in packed dbase file before reading db data -> table create...
                // initalizeDatabase() if needing new DB
                // add database engine and helpers
                initDatabaseEngine( context );

                // start() fails when the config table is missing, when the idapp does not match
                // this application, or when any step throws. repairDatabase reinstalls from the
                // asset zip, and start() is then tried again.
                if ( !start() )
                {
                    repairDatabase( Database.this.getDatabase() );

                    ready = start();
                }
                else
                {
                    ready = true;
                }
                
            }
            catch (Exception e)
            {
                // Any exception in any step, including a failed repair, ends as "not ready".
                Log.e( TAG, "ProjectDatabaseTask:doInBackground " + e.getMessage() );
                ready = false;
            }

            return ready;
        }

        @Override
        protected void onProgressUpdate(Integer... progress)
        {
            try
            {
                // Progress reaches the dialog only while it exists and is showing; only the first
                // reported value is used.
                if ( showProgressBar && Database.this.dialogProgress != null && Database.this.dialogProgress.isShowing() )
                    Database.this.dialogProgress.setProgress( progress[0] );
            }
            catch (Exception e)
            {
                Log.e( TAG, "onProgressUpdate " + e.getMessage() );
            }
        }

        @Override
        protected void onPostExecute(Boolean result)
        {
            // The task's own flag decides the outcome, not the result argument; both hold the same
            // value returned by doInBackground.
            if(ready)
            {
                Log.i(TAG, "ProjectDatabaseTask Database is ready to run");
                Database.this.isDatabaseReady = true;
            }
            else
            	Log.e(TAG, "ProjectDatabaseTask Database is NOT ready to run");

            try
            {
                if ( showProgressBar && Database.this.dialogProgress!=null && Database.this.dialogProgress.isShowing() )
                {
                	delayedProgressBarDismiss();
                }
            }
            catch (Exception e)
            {
                Log.e(TAG, "onPostExecute " + e.getMessage() );
            }
            
            // send result to MainActivity regardless of processbar.
            SendBroadcast();
        }
    }
    
    private void SendBroadcast()
    {
        try
        {
            if ( context != null)
            {
                // The extra key and the action are prefixed with the package name. For package
                // "a.b" the action becomes "a.b.database.ready" and the extra key
                // "a.b.database.data", carrying 1 when ready and 0 otherwise.
                String PACKAGE_NAME = context.getPackageName();
                Intent broadcastIntent = new Intent();
                broadcastIntent.putExtra( PACKAGE_NAME + INTENT_DATABASE_DATA, Database.this.isReady()?DATABASE_READY_LOADED:DATABASE_READY_ERROR );
                broadcastIntent.setAction( PACKAGE_NAME + INTENT_DATABASE_READY );
                context.sendBroadcast(broadcastIntent);
            }
        }
        catch(Exception e)
        {
            Log.e(TAG, "SendBroadcast=" + e.getMessage());
        }
    }

    /*
     * Check if database is valid
     */
    @Override
    public boolean isDatabaseFileValid( Context ctx, String databasefilename ) 
    {
    	// On top of the base check, the file must hold the dbconfig, dbmenulist and dbmenu tables,
    	// each with at least one row, and its dbconfig version must not be lower than the version
    	// inside the bundled asset zip. Example: local version 3 against asset version 4 gives
    	// false, so the loader installs a new copy.
    	SQLiteDatabase dbase = null;
    	
    	Boolean retc = super.isDatabaseFileValid( ctx, databasefilename );
  
    	try
    	{
	    	if (retc) 
	    	{
	    		retc = false;
	    		
	    		// Finding the asset version unpacks the asset zip into a temporary file, so every
	    		// validation reads and writes a full copy of the bundled database.
	    		int versionasset = getDBConfigVersionOfAssetDBZip(ctx);
	    		 
	    		String dbasepathname = GetPathToDatabaseFile(ctx, databasefilename);
	    		dbase = SQLiteDatabase.openDatabase( dbasepathname, null, SQLiteDatabase.OPEN_READONLY );
	    		
	    		if (dbase!=null)
	    		{
	    			// Row counts are only queried after the existence checks pass, because
	    			// counting a missing table would throw.
	    			if ( isTableExistsInDatabase( dbase, "dbconfig" ) && 
	    	    			 isTableExistsInDatabase( dbase, "dbmenulist" ) && 
	    	    			 isTableExistsInDatabase( dbase, "dbmenu" ) )
	    	    	{
	    	    		// each table must have rows, otherwise the database looks empty
	    	    		if (getCountOfRowsFor(dbase, "SELECT Count(idapp) FROM dbconfig") > 0 &&
	    	    			getCountOfRowsFor(dbase, "SELECT Count(idmenulist) FROM dbmenulist") > 0 &&
	    	    			getCountOfRowsFor(dbase, "SELECT Count(idmenu) FROM dbmenu") > 0 )
	    	    		{
	    	    			// The file is closed before the comparison; the finally block closes
	    	    			// it again and ignores any error.
	    	    			int version = getDBConfigVersion(dbase);
	    	    			try {dbase.close();} catch (Exception ign) {}
	    	    			
	    	    			if (version<versionasset)
	    	    			{
	    	    				Log.i(TAG, "Database is obsolate in local folder. New to be installed.");
	    	    				retc = false;
	    	    			}
	    	    			else
	    	    			{
	    	    				Log.i(TAG, "Database is valid and uptodate in local folder");	
	    	    				retc = true;
	    	    			}
	    	    		}
	    	    		else
	    	    		{
	    	    			Log.i(TAG, "Database in local folder looks empty.");
	    	    		}
	    	    	}
	    			else
	    			{
	    				Log.i(TAG, "Database in local folder is in error. Tables are missing.");
	    			}
	    		}
	    		else
    			{
    				Log.i(TAG, "Database in local folder is missing or invalid. Installation is needing.");
    			}
	        } 
    	}
    	catch (Exception e) 
        {
    		Log.e(TAG, "isDatabaseFileValid exception=" + e.getMessage());
        }
        finally
        {
        	try{dbase.close();}catch(Exception ign){}
        }
    	
    	// retc starts false after a successful base check, so any exception or failed step leaves
    	// the file counted as invalid.
    	if (!retc)
    	{
    		Log.w(TAG, "isDatabaseFileValid: Database is missing or invalid in the local folder: " + databasefilename);
    	}
    	
        return retc;
    }    
    
  	public int getDBConfigVersionOfAssetDBZip( Context ctx )
  	{
  		// Falls back to DBCONFIG_VERSION_IN_ASSETDB (1) when the zip cannot be unpacked or its
  		// version reads as 0 or less.
  		int retc = Database.DBCONFIG_VERSION_IN_ASSETDB;
  		
  		try
  		{
  			String tempdbasename = "dbtemp.sqlite";
  			String pathto_dbaseTemp = GetPathToDatabaseFile( ctx, tempdbasename );
  			// Any leftover temp file from an earlier failed run is removed before unzipping, so
  			// the read never uses a stale copy.
  			removeFromDatabaseFolder(ctx, tempdbasename); // remove if previous failed
  			
  			// copy input database file from zipped asset db file to local folder.
  			if ( copyDBFromAssetZipFile( ctx, Database.DBNAME_ZIP, tempdbasename ) )
  			{
  				// open file
  				SQLiteDatabase dbase = SQLiteDatabase.openDatabase( pathto_dbaseTemp, null, SQLiteDatabase.OPEN_READONLY );
  				
  				// getDBConfigVersion returns 0 for a null handle, so this call is safe to make
  				// before the null check below.
  				int verasset = getDBConfigVersion(dbase);
  				
  				if (dbase!=null)
  				{
  					try{dbase.close();}catch(Exception ign){}
  				}

  				// remove temp database from Database folder...
  				removeFromDatabaseFolder(ctx, tempdbasename);
  				
  				if (verasset>0)
  					retc = verasset;
  			}
  		}
  		catch (Exception ex)
  		{
  			Log.e(TAG, "getDBConfigVersionOfAssetDBZip() error="+ ex.getMessage());
  		}
  		
  		return retc;
  	}
  	
    public int getDBConfigVersion( Context ctx, String databasefilename ) 
    {
    	// Returns 0 when the file cannot be opened or its config cannot be read. The handle is
    	// always closed in finally.
    	int retc = 0;
    	SQLiteDatabase dbase = null;
    	
    	try {
    		String dbasepathname = GetPathToDatabaseFile(ctx, databasefilename);
    		dbase = SQLiteDatabase.openDatabase( dbasepathname, null, SQLiteDatabase.OPEN_READONLY );
    		
	        retc = getDBConfigVersion(dbase);
	        
        } catch (Exception e) {
        	Log.e(TAG, "getDBConfigVersion(,) error="+ e.getMessage());
        }
        finally{
        	try{dbase.close();}catch(Exception ign){}
        }
        
        return retc;
    }    

  	public int getDBConfigVersion( SQLiteDatabase dbase ) 
    {
    	// 0 means the dbconfig table is missing, the read failed or the stored version is not
    	// positive. The version comes from the config row that readConfig loads.
    	int retc = 0;

    	try {
	        if (dbase!=null && isTableExistsInDatabase( dbase, "dbconfig") )
	        {
	        	DBconfig config = configHandler.readConfig( dbase );
	        	retc = config.getVersion();
	            Log.i(TAG, "Database version: "+ retc +" in db: " + dbase.getPath() );
	    	}
        } catch (Exception e) {
        	Log.e(TAG, "getDBConfigVersion() error="+ e.getMessage());
        }
        
        if (retc<=0)
		{
			Log.w(TAG, "Database DBConfig is invalid or unavailable." );
		}

        return retc;
    }    
    
    /**
     * Private helper to initialize the database engine of the base class
     * @param ctx: the application context
     */
    private void initDatabaseEngine( Context ctx )
    {
        // Opens the base engine (the base class init) on the current DBNAME. It must run after any
        // file replacement and before start(), which works on getDatabase().
        super.init( ctx );
    }
    
    /*
    precondition i.e. rows must exist in db for existence letter
     */
	public boolean start()
    {
        try
        {
            configHandler.ConfigInit( getDatabase(), CityAppConfig.getApplicationID() ); // must be in thread. picture must be downloaded for startup. Otherwise have to always use path in application to access icon!
            menulistHandler.MenulistInit(getDatabase());
            menuHandler.MenuInit(getDatabase());
            poiHandler.PoiInit(getDatabase());
            photoHandler.PhotoInit(getDatabase());
            storyHandler.StoryInit(getDatabase());
            addressHandler.AddressInit(getDatabase());
            fmHandler.FilemanagerInit(getDatabase());
            marketingHandler.MarketingInit(getDatabase());
            ibeaconsHandler.iBeaconsInit(getDatabase());
            
            if ( this.isExists() ) // if DB_CONFIG_TABLE exists
            {
                configHandler.readConfig(getDatabase());
                // A database built for a different application ID is rejected even when its tables
                // are complete.
                if(configHandler.getDBconfig().getIdapp() == CityAppConfig.getApplicationID())
                {
                	// tables are exists but columns can be missing at checkupdate
            		AddTableIfNotExists();
            		
                    // Missing columns are added first, so later reads of the root menulist and
                    // search index see the current schema.
                    rootMenulist = menulistHandler.find( getDatabase(), configHandler.getDBconfig().getIdrootmenu(), true); 

                    Thread.sleep(100);
                    
                    checkSearchIndexTable();
                    
                    Thread.sleep(100);

                	// API request strings are only prepared when preload is enabled
                    if(CityAppConfig.IS_PRELOAD_ENABLED)
                    	CreateUpdateRequestStrings();

                    // Returns true even when the preload task is not started; the web API
                    // broadcast comes separately from that task.
                    return true;
                }
            }
        }
        catch(Exception ex)
        {
            Log.e(TAG, "start()=" + ex.getMessage());
        }
        
        return false;
    }    
    
    /**
     * Schema upgrade step that adds the badgenumber column to dbmenu when it is missing. It runs
     * on each successful start() and does nothing once the column exists.
     */
    private void AddTableIfNotExists()
    {
    	if ( menuHandler!=null )
    	{
    		// database changes: adding badgenumber field in DBmenu
    		if ( !menuHandler.isTableColumnExist(getDatabase(), "badgenumber") )
    		{
    			Log.i(TAG, "AddTableIfNotExists() new column must be added to dbmenu: badgenumber" );
    			menuHandler.checkBadgeNumberField(getDatabase());
    		}
    	}
    }
    
    public boolean isExists()
    {
    	return configHandler.isConfigTableExists(getDatabase());
    }

	@Override
	public void close()
	{
		try
		{
			// Leaves the database open while a transaction is active, so closing never cuts an
			// open transaction.
			if (getDatabase()!=null)
			{
				if ( getDatabase().isOpen() && !getDatabase().inTransaction() )
				{
					getDatabase().close();
					Log.i(TAG, "Closing open database...");
				}
			}
		}
		catch (Exception e)
		{
			Log.e(TAG, e==null?"[null]":e.getMessage());
		}
	}

	public boolean isReady()
	{
		// Set only by ProjectDatabaseTask.onPostExecute after a successful start(), and cleared at
		// the start of each load.
		return Database.this.isDatabaseReady;
	}

	public boolean isRunning() 
	{
		try
		{
			if (getDatabase()!=null)
			{
				// Counts as running if the handle is open or reports a version above 0.
				return (getDatabase().isOpen() || getDatabase().getVersion()>0);
			}
		}
		catch (Exception e)
		{
			Log.e(TAG, "isRunning() " + e.getMessage());
		}
		
		return false;
	}	
	
	public boolean isTransactionInProcess()
	{
		try
		{
			if (getDatabase()!=null)
			{
				return (getDatabase().isOpen() && getDatabase().inTransaction());
			}
		}
		catch (Exception e)
		{
			Log.e(TAG, "isRunning() " + e.getMessage());
		}
		
		return false;
	}	
	
	@Override
    public boolean initalizeDatabase( SQLiteDatabase db )
    {
        // Drops the content tables, recreates them through createTables and writes a fresh config
        // row. Any existing data in these tables is lost; an exception leaves the result false.
        boolean retc = false;

        if ( db!=null )
        {
            try
            {
                WdsConfig.LOG( TAG, "New database is initiating/updating..." );

                super.initalizeDatabase( db );

                configHandler.dropTable(db); 
                menulistHandler.dropTable(db);
                menuHandler.dropTable(db);
                poiHandler.dropTable(db);
                photoHandler.dropTable(db);
                storyHandler.dropTable(db);
                addressHandler.dropTable(db);
                fmHandler.dropTable(db);
                marketingHandler.dropTable(db);
                
                createTables(db);
                
                configHandler.addConfig(db); // adding last version when dbversion is upgrading
                
                retc = true;
            }
            catch (Exception e)
            {
                Log.e(TAG, e.getMessage());
            }
        }//if valid db

        return retc;
    }    
    
	/*
	 * Override super method for additional data manipulation ...
	 */
    @Override
    public boolean createDatabase( SQLiteDatabase db )
    {
        // The base class creates its tables first; createTables then adds the content tables.
        // Exceptions are logged and give false.
        boolean retc = false;

        if ( db!=null )
        {
            try
            {
        		// Creating tables
                super.createDatabase(db);
                
                createTables( db );

                WdsConfig.LOG( TAG, "New tables are added.");
                
                retc = true;
            }
            catch (Exception e)
            {
                Log.e(TAG, e.getMessage());
            }
        }//if valid db

        return retc;
    }

    @Override
    public void createTables(SQLiteDatabase db)
    {
    	// Base tables are created first; each handler then creates its own table. An exception
    	// stops the remaining handlers and is only logged.
    	if ( db!=null )
        {
			try
			{
            	super.createTables(db);
            	
	        	configHandler.createTable( db );
	            menulistHandler.createTable(db);
	            menuHandler.createTable(db);
	            poiHandler.createTable(db);
	            photoHandler.createTable(db);
	            storyHandler.createTable(db);
	            addressHandler.createTable(db);
	            fmHandler.createTable(db);
	            marketingHandler.createTable(db);
	            
			}
			catch (Exception e)
			{
                Log.e(TAG, e.getMessage());
			}
        }
    }
    
    public boolean repairDatabase( SQLiteDatabase db )
    {
        // Close must come before deleteDatabase so the file is not held open. The asset zip copy
        // is then stamped with the current version and the engine is reopened. Returns true once
        // these steps finish without an exception; the caller's second start() decides whether the
        // repair worked.
        boolean retc = false;
        if (db!=null)
        {
            try
            {
                close();
                
                super.deleteDatabase(db, context);

                Log.w(TAG, "Current database is invalid or open error occurred. Reloading from assets...");

                // on first run we need to copy DB from asset
                copyDBFromAssetZipFile( context, Database.DBNAME_ZIP, getDatabaseName() );
                
                SQLiteDatabase dbnew = SetDatabaseVersionForNewFile();
                if ( dbnew!=null && dbnew.isOpen() )
                	dbnew.close();

                initDatabaseEngine( context );

                retc = true;
            } 
            catch (Exception e) 
            {
                Log.e(TAG, "repairDatabase " + e.getMessage());
            }
        }
        
        return retc;
    }

	public void CheckDownloadedNewDatabase()
	{
		// The database is closed first because both paths below overwrite or replace the active
		// file.
		try
		{
			close();
			
			// checking starting for downloaded and changed capp-1-1.sqlite file? -> unzip from local storage ".../files/..." -> copy to db folder as capp-1-1.sqlite
			if ( copyDBFromInternalZipFile( context, DBNAME_ZIP, getDatabaseName() ) ) // dbase must be closed/released first				
			{
				// If the unzipped file fails validation it stays invalid, and ProjectDatabaseTask
				// replaces it from a bundled source. The downloaded zip is removed in both cases,
				// so it is applied only once.
				if ( !isDatabaseFileValid( context, getDatabaseName() ) ) // will be copied from assets
				{
					Log.i(TAG, "Database cannot be replaced with downloaded ZIP file. Removed.");
				}
				else
					Log.i(TAG, "Database is replaced with downloaded ZIP file.");

				// remove unzipped well or bad...
				removeFromInternalFilesFolder( context, DBNAME_ZIP );
			}
			
			// rename db_server to db file name.. then the class will have a database file its should be ready (or check with validation...)
			if ( moveFromInternalFilesToDatabaseFolder(getContext(), DBNAME_SERVER) ) // closed after download.
			{
				// The second path takes a plain downloaded file named DBNAME_SERVER (the
				// .sqlite.txt name). It is moved from the internal files folder and then replaces
				// the active file.
				ReplaceActiveDatabaseFile( getContext(), DBNAME, DBNAME_SERVER);
				Log.i(TAG, "Database is replaced with downloaded sqlite.txt file.");
			}		
		}
		catch (Exception e)
		{
            Log.e(TAG, "CheckDownloadedNewDatabase="+ e.getMessage());
		}
	}
	
    public boolean isMenuAvailableForList( int idmenulist )
    {
    	// Returns false without a query when no menu handler is set.
    	return (menuHandler!=null?menuHandler.isAvailableFor( getDatabase(), idmenulist ):false);
    }
    
    // IS active or Page Pushnotification
    public boolean hasMenuItems( int idmenulist )
    {
    	// Same check as isMenuAvailableForList. The root-language logic below uses it to decide
    	// whether a root menulist has menu items.
    	return isMenuAvailableForList(idmenulist);
    }
    
	public DBpoi getPoi(int idpoi)
    {
    	// IDs of 0 or below return null without a database query.
    	return (idpoi>0?poiHandler.find(getDatabase(), idpoi, false):null );
    }
    
    public List<DBstory> getStoriesForPoi(int idpoi)
    {
    	return storyHandler.selectForPoi(getDatabase(), idpoi);
    }

    // poimarketing is = DBpoi.DBF_POIMARKETING_MULTI
    public List<DBmarketing> getMarketingForPoi(String idmarketing)
    {
    	// Takes the marketing key as a string, unlike the integer POI IDs used by the other
    	// per-POI queries.
    	return marketingHandler.selectForPoi(getDatabase(), idmarketing);
    }
    
    public List<DBphoto> getPhotosForPoi( int idpoi)
    {
    	return photoHandler.selectForPoi(getDatabase(), idpoi);
    }

    public List<DBaddress> getAddressesForPoi( int idpoi)
    {
    	return addressHandler.selectForPoi(getDatabase(), idpoi);
    }

    public DBaddress getAddressesItem( int idaddress)
    {
    	return addressHandler.find(getDatabase(), idaddress, false);
    }

    @SuppressWarnings("unchecked")
    public List<DBfilemanager> getPublicFMItems()
    {
    	// The handler returns a list of the common DB type; the cast assumes every element is a
    	// DBfilemanager.
    	List<? extends DB> list = getFmHandler().selectAll(getDatabase());
    	
    	return (List<DBfilemanager>) list;
    }
    
    public List<String> getFMFileNames()
    {
    	List<String> list = getFmHandler().selectAllFileNames(getDatabase());
    	
    	return list;
    }
    
    public List<SQLiteDBase.TextIntFieldValues> getFMFileNameSize()
    {
    	List<SQLiteDBase.TextIntFieldValues> list = getFmHandler().selectAllFileNameSize(getDatabase());
    	
    	return list;
    }
    
    public List<SQLiteDBase.TextIntFieldValues> getMultimediaFileNameSize( boolean isOnlyImages )
    {
    	// The final 0 is passed unchanged to the file handler.
    	List<SQLiteDBase.TextIntFieldValues> list = getFmHandler().getMultimediaFileNameSize(getDatabase(), isOnlyImages, 0);
    	
    	return list;
    }

    public List<SQLiteDBase.TextIntFieldValues> getMultimediaFilesForChildren( boolean isOnlyImages, int idparentmenulist )
    {
    	List<SQLiteDBase.TextIntFieldValues> list = new ArrayList<SQLiteDBase.TextIntFieldValues>();
    	
    	// IDs of 0 or below give an empty list. The walk path is cleared first, so a cycle guard
    	// left over from an earlier call cannot block this walk.
    	if ( idparentmenulist > 0)
    	{
    		// get multimedia from children menu/poi
    		menulistsInWalk.clear();
    		getMultimediaFilesForMenulist( idparentmenulist, isOnlyImages, list );
    	}
    	
    	return list;
    }
    
    private void getMultimediaFilesForMenulist( int idmenulist, boolean isOnlyImages, List<SQLiteDBase.TextIntFieldValues> list )
    {
    	// A menulist already on the current path is skipped, which stops cycles. It is removed
    	// from the path when finished, so a menulist reached through two branches is walked twice
    	// and its files appear twice. Example: A to B and A to C to B walks B twice, while A to B
    	// to A stops at the second A.
    	if ( idmenulist > 0 && menulistsInWalk.add( idmenulist ) )
    	{
    		// get root menulist. menulist header
        	DBmenulist thisList = menulistHandler.find( getDatabase(), idmenulist, false);
	   		
        	// A header image is listed with the menulist's icon name, icon size and ID. Each menu
        	// item is then walked, following the links it holds.
        	if ( thisList != null )
        	{
        		if ( thisList.hasHeaderImage() )
        		{
    		        SQLiteDBase.TextIntFieldValues newitem = new SQLiteDBase.TextIntFieldValues( thisList.getIconname(), thisList.iconsize, thisList.idmenulist );
    		        list.add( newitem );
        		}
    		        
    	    	List<DBmenu> listMenuItems = menuHandler.readFor(getDatabase(), idmenulist);
    	    	if ( listMenuItems !=null && !listMenuItems.isEmpty() )
    		    {
        			for ( DBmenu item : listMenuItems )
        			{
        				getMultimediaFilesForMenuItem( item, isOnlyImages, list );
        			}
    		    }
        	}
        	menulistsInWalk.remove( idmenulist );
    	}
    }

    private void getMultimediaFilesForMenuItem( DBmenu item, boolean isOnlyImages, List<SQLiteDBase.TextIntFieldValues> list )
	{
		// Non-public items add nothing and are not followed. A stored icon file takes priority
		// over a file named in the icon URL.
		if ( item!=null && item.isPublic() )
		{
    		if ( item.hasIconfile() )
    		{
		        SQLiteDBase.TextIntFieldValues newitem = new SQLiteDBase.TextIntFieldValues( item.iconfilename, item.iconsize, item.idmenu );
		        list.add( newitem );
    		}
    		else if ( item.hasFileinIconURL() )
    		{
    			// The image-only filter applies only to URL-based icons, which are listed with
    			// size 0 because no size is stored for them.
    			if ( !isOnlyImages || FileUtility.isThisImageFile( item.getIconurl() ) )
    			{
    		        SQLiteDBase.TextIntFieldValues newitem = new SQLiteDBase.TextIntFieldValues( item.getIconurl(), 0, item.idmenu );
    		        list.add( newitem );
    			}
    		}
    		
            // Only two actions lead further, and only when actiondata holds a positive ID: opening
            // another menulist recurses, and showing a POI lists that POI's files.
            if ( item.action==DataHandlerMenu.MENU_ACTION.DBM_GOTO_NEXT_MENULIST.ordinal() && item.actiondata>0)
            {
            	getMultimediaFilesForMenulist( item.actiondata, isOnlyImages, list ); // recursive into the next menulist
            }
            else if ( item.action==DataHandlerMenu.MENU_ACTION.DBM_SHOW_POI.ordinal() && item.actiondata>0)
            {
            	getMultimediaFilesForPOI( item.actiondata, isOnlyImages, list );
            }
		}	
	}
    
    private void getMultimediaFilesForPOI( int idpoi, boolean isOnlyImages, List<SQLiteDBase.TextIntFieldValues> list )
	{
    	DBpoi item = getPoi(idpoi);
    	
		// Lists a public POI's header image, each photo with a file name (with its stored size)
		// and each address offline map image (size 0).
		if ( item!=null && item.isPublic() )
		{
    		if ( item.hasHeaderImage() )
    		{
		        SQLiteDBase.TextIntFieldValues newitem = new SQLiteDBase.TextIntFieldValues( item.iconfilename, item.iconsize, item.idpoi );
		        list.add( newitem );
    		}

    		List<DBphoto> photos = getPhotosForPoi(idpoi);
    		if ( photos!=null && !photos.isEmpty() )
    		{
	    		for (DBphoto pitem : photos)
				{
	    			if (pitem.hasPhotoFilename()) {
						SQLiteDBase.TextIntFieldValues newitem = new SQLiteDBase.TextIntFieldValues(pitem.filename, pitem.filesize.intValue(), pitem.idphoto);
	    		        list.add( newitem );
					}
				}
    		}
    		
    		List<DBaddress> addresses = getAddressesForPoi( idpoi );
    		if ( addresses!=null && !addresses.isEmpty() )
    		{
	    		for (DBaddress aitem : addresses)
				{
	    			if (aitem.hasOfflineMapImageName())
					{
		    	        SQLiteDBase.TextIntFieldValues newitem = new SQLiteDBase.TextIntFieldValues( aitem.getOfflineMapImageName(), 0, aitem.idaddress );
		    	        list.add( newitem );
					}
				}
    		}
		}
	}

	public List<DBibeacons> getPublicBeacons()
    {
    	return ibeaconsHandler.selectActiveIBeacons(getDatabase());
    }

    // ------------------------------------------------------
    // MULTI LANGUAGE ROOTMENU
    // AT MENU, FILEMANAGER, PUSHNOTIFICATION, POI -ok.
    // ------------------------------------------------------

    // select rootmenu.id for specified language if it is not removed.
    public int getRootmenuIdForLanguage( int language )
    {
    	// Returns 0 when the language has no entry or its entry is marked removed. A valid lookup
    	// also saves that language as the default in the config, so this call changes the stored
    	// selection.
    	int idroot = 0;
    	
        DBlanguages dblang = languagesHandler.findForLanguage( getDatabase(), language);
        
        if ( dblang!=null && dblang.status.intValue()!=DBmenu.MENUSTATUS.MENUSTATUS_REMOVED.ordinal() )
        {
        	setSelectedRootmenuLanguage(language);
        	idroot = dblang.rootmenuid;
        }
        
    	return idroot;
    }
    
    public int getRootmenuAvailableLanguagesCount()
    {
    	// The public-row count is taken by the language handler, whose rule may differ from the
    	// filter in getRootmenuAvailableLanguages.
    	return languagesHandler.getCountOfPublicRows(getDatabase());
    }
    
    public List<DBlanguages> getRootmenuAvailableLanguages()
    {
    	List<DBlanguages> publicList = new ArrayList<DBlanguages>();
    	
    	List<DBlanguages> list = languagesHandler.selectAll( getDatabase() );
    	if ( list!=null && !list.isEmpty() )
		{
			for (DBlanguages item : list)
			{
                // An entry is kept only if it is not removed and has a positive root menu ID and a
                // positive language ID.
                if (item.status.intValue()!=DBmenu.MENUSTATUS.MENUSTATUS_REMOVED.ordinal() && item.rootmenuid.intValue()>0 && item.idlanguages.intValue()>0 )
                	publicList.add(item);
			}
		}
    	
    	return publicList;
    }
    
    // select rootmenu.id for specified language
    public int getRootmenuIdForLanguage( DBlanguages.LANGUAGES language )
    {
    	// Uses the enum ordinal as the language number, so enum order must match the numbers
    	// stored in dblanguages.
    	return getRootmenuIdForLanguage(language.ordinal());
    }

    // manuel select rootmenu.id
    public int getSelectedRootmenuLanguage()
    {
    	// Reads the static shared config, so the value reflects the last config read or change,
    	// not a fresh query.
    	return DataHandlerConfig.dbconfig.getDefaultLanguageForRootmenu().ordinal();	
    }
    
    public void setSelectedRootmenuLanguage( int language )
    {
    	// The change is written to the database at once through saveConfig.
    	DataHandlerConfig.dbconfig.setDefaultLanguage( language );
    	configHandler.saveConfig(getDatabase());
    }
    
    // get selected rootmenu.id for first time at startup, then at every swipe-listener home keypad click.
    public int getRootmenuIdForSelectedLanguage()
    {
    	// Resolution order is the config root ID, then the selected language's root, then the
    	// first available language's root. A language root replaces the config root only when the
    	// config root is 0 or the language root has menu items. Example: config root 10 and a
    	// selected-language root 20 with no items fall through to the first available language; if
    	// its root 30 has items, 30 is returned and that language is saved, otherwise 10 is
    	// returned.
    	int rootid = getRootmenuIdFromDBConfig(); // get from DBConfig in dbase
    	
    	DBlanguages.LANGUAGES selectedlang = DataHandlerConfig.dbconfig.getDefaultLanguageForRootmenu();
    	if ( selectedlang != DBlanguages.LANGUAGES.DBLANG_DEFAULT )
    	{
	    	// select language entry from dblanguages
	    	DBlanguages dblang = languagesHandler.findForLanguage( getDatabase(), selectedlang.ordinal() );
	    	// The selected language's root is returned without saving anything, because it is
	    	// already the selected one.
	    	if ( dblang!=null && dblang.rootmenuid>0 && dblang.status.intValue()!=DBmenu.MENUSTATUS.MENUSTATUS_REMOVED.ordinal() )
	    	{
	    		// Rootmenu is set, wqe have a menuitem that is public in root menulist =active
	    		if ( rootid==0 || hasMenuItems(dblang.rootmenuid) )
	    		{
	    			rootid = dblang.rootmenuid;
	    			return rootid;
	    		}
	    	}
    	}

    	// not selected, not found rootmenu in selected the specified language...
    	// ALL ZERO or INVALID... -> select the first available language in DBlanguages
		DBlanguages dblang = languagesHandler.findFirstAvailable(getDatabase()); // and menu has contents...
		if ( dblang!=null && dblang.rootmenuid>0 && dblang.status.intValue()!=DBmenu.MENUSTATUS.MENUSTATUS_REMOVED.ordinal() )
    	{
    		if ( rootid==0 || hasMenuItems(dblang.rootmenuid) )
    		{
	    		// Choosing the first available language also stores its code as the selected
	    		// language, so later calls find it directly.
	    		setSelectedRootmenuLanguage(dblang.languagecode);
	    		rootid = dblang.rootmenuid;
    		}
    	}

    	return rootid;
    }
    
    public DBlanguages getRootmenuSelectedLanguage()
    {	
    	DBlanguages dblang = null;
    	
    	// Returns the selected language's entry if its root has menu items, otherwise the first
    	// available entry whose root has items, otherwise null. Unlike
    	// getRootmenuIdForSelectedLanguage, it never saves a selection.
    	DBlanguages.LANGUAGES selectedlang = DataHandlerConfig.dbconfig.getDefaultLanguageForRootmenu();
    	if ( selectedlang != DBlanguages.LANGUAGES.DBLANG_DEFAULT )
    	{
	    	// select language entry from dblanguages
	    	dblang = languagesHandler.findForLanguage( getDatabase(), selectedlang.ordinal() );
	    	if (dblang!=null && dblang.rootmenuid>0 && dblang.status.intValue()!=DBmenu.MENUSTATUS.MENUSTATUS_REMOVED.ordinal())
	    	{
	    		// Rootmenu is set, wqe have a menuitem that is public in root menulist =active
	    		if ( !hasMenuItems(dblang.rootmenuid) )
	    			dblang = null;
	    	}
	    	else
	    		dblang = null;
    	}

    	// Reached when no language is selected or the selected entry was rejected; only a fallback
    	// with menu items is accepted.
    	if ( selectedlang==DBlanguages.LANGUAGES.DBLANG_DEFAULT || dblang==null ) // not selected, not found rootmenu in selected the specified language...
    	{
        	// ALL ZERO or INVALID... -> select the first available language in DBlanguages
    		DBlanguages mlang = languagesHandler.findFirstAvailable(getDatabase()); // and menu has contents...
    		if (mlang!=null && mlang.rootmenuid>0 && mlang.status.intValue()!=DBmenu.MENUSTATUS.MENUSTATUS_REMOVED.ordinal())
        	{
	    		if ( hasMenuItems(mlang.rootmenuid) )
	    			dblang = mlang;
        	}
    	}

    	return dblang;
    }

    int getRootmenuIdFromDBConfig()
    {
    	// Reads the root ID from the static shared config loaded by configHandler.
    	return DataHandlerConfig.dbconfig.idrootmenu; 
    }
    
    public void saveBadgenumber( int idmenu, int newbadgenumber )
    {
    	getMenuHandler().saveBadgenumber( getDatabase(), idmenu, newbadgenumber );
    }
    
    public void checkRootmenuBadge()
    {
    	getMenuHandler().checkRootBadges( getDatabase() );
    }
    
    // ---------------------------------------------------------
    // Getters and Setters for data handlers
    // ---------------------------------------------------------
    
    public DataHandlerConfig getConfigHandler() {
        return configHandler;
    }

    public DBconfig getDBConfig() {
        return configHandler.getDBconfig();
    }

    public DataHandlerMenuList getMenulistHandler() {
        return menulistHandler;
    }

    public void setRootMenulist(DBmenulist rootMenulist) {
        this.rootMenulist = rootMenulist;
    }

    public DBmenulist getRootMenulist() {
        return rootMenulist;
    }

    public void setMenuHandler(DataHandlerMenu menuHandler) {
        this.menuHandler = menuHandler;
    }

    public DataHandlerMenu getMenuHandler() {
        return menuHandler;
    }

    public void setPoiHandler(DataHandlerPoi poiHandler) {
        this.poiHandler = poiHandler;
    }

    public DataHandlerPoi getPoiHandler() {
        return poiHandler;
    }

    public void setPhotoHandler(DataHandlerPhoto photoHandler) {
        this.photoHandler = photoHandler;
    }

    public DataHandlerPhoto getPhotoHandler() {
        return photoHandler;
    }

    public void setStoryHandler(DataHandlerStory storyHandler) {
        this.storyHandler = storyHandler;
    }

    public DataHandlerStory getStoryHandler() {
        return storyHandler;
    }

    public void setAddressHandler(DataHandlerAddress addressHandler) {
        this.addressHandler = addressHandler;
    }

    public DataHandlerAddress getAddressHandler() {
        return addressHandler;
    }

    public void setFmHandler(DataHandlerFilemanager fmHandler) {
        this.fmHandler = fmHandler;
    }

    public DataHandlerFilemanager getFmHandler() {
        return fmHandler;
    }

    public DataHandlerMarketing getMarketingHandler() {
		return marketingHandler;
	}

    public DataHandlerIBeacons getIbeaconsHandler() {
		return ibeaconsHandler;
	}
	
	// runs a background task that notifies listeners when the web API data can be requested
	private void CreateUpdateRequestStrings()
	{
		// The task captures the current open database, then posts the web API ready broadcast from
		// onPostExecute once it completes.
		webApiPrepareTask prepare = new webApiPrepareTask(context, getDatabase());
        prepare.execute();
	}

	/**
	 * Its background step does no work and returns true; the task exists to send
	 * SendReadyForApiBroadcast after its run.
	 */
	private class webApiPrepareTask extends AsyncTask<Integer, Integer, Boolean>
    {
		private Context context = null;
		private SQLiteDatabase dbase;
		
        public webApiPrepareTask( Context context, SQLiteDatabase dbase )
        {
            this.context = context;
            this.dbase = dbase;
        }

        @Override
        protected Boolean doInBackground(Integer... limit) 
        {
            return true;
        }

        @Override
        protected void onProgressUpdate(Integer... progress)
        {
        }

        @Override
        protected void onPostExecute(Boolean result)
        {
        	SendReadyForApiBroadcast();
        }
    }
	
    /**
     * Uses the same action as SendBroadcast but puts DATABASE_READY_DATA_WEBAPI in the data extra,
     * so receivers must check the value to tell the two events apart.
     */
    private void SendReadyForApiBroadcast()
    {
        try
        {
            if ( context != null)
            {
                String PACKAGE_NAME = context.getPackageName();
                Intent broadcastIntent = new Intent();
                broadcastIntent.putExtra( PACKAGE_NAME + INTENT_DATABASE_DATA, Database.DATABASE_READY_DATA_WEBAPI );
                broadcastIntent.setAction( PACKAGE_NAME + INTENT_DATABASE_READY );
                context.sendBroadcast(broadcastIntent);
            }
        }
        catch(Exception e)
        {
            WdsConfig.LOG( TAG, "SendBroadcast=" + e.getMessage() );
        }
    }

    /**
     * Holds a file name with its size; hasFileData decides whether the pair is usable.
     */
    public class FileItem
    {
    	String fname = null;
    	int filesize = 0;
    	
    	FileItem(){};

    	public FileItem( String fname, int filesize ) 
    	{
    		setFName(fname);
    		setFilesize(filesize);
		}
    	
    	/**
    	 * A null or empty name is stored as "", so fname is non-null after this setter.
    	 */
    	public void setFName( String fname )
    	{
    		this.fname = "";
    		
    		if ( fname!=null && !fname.isEmpty() )
    			this.fname = fname;
    	}
    	
    	public void setFilesize( int filesize )
    	{
    		this.filesize = filesize;
    	}
    	
    	/**
    	 * True only for a non-empty name with a size above 0; a name with size 0 does not count.
    	 */
    	public boolean hasFileData()
    	{
    		return (this.fname!=null && !this.fname.isEmpty() && this.filesize>0);
    	}
    }

    public void parseServerImageFileListInfo( JSONArray ja )
    {
    	try
    	{
            // The list is cleared before parsing, so a null or empty array leaves it empty. An
            // exception partway through leaves only the entries added before it.
            listFilesOnContentServer.clear();

			if ( ja!=null && ja.length()>0 )
    		{
    			int norrecords = ja.length();
        		for ( int i=0; i<norrecords ; i++ )
        		{
        			JSONObject js = ja.getJSONObject(i);
        			// Objects missing either "name" or "size" are skipped. optInt gives 0 when
        			// "size" is not numeric.
        			if ( js!=null && js.has("name") && js.has("size") )
        			{
		    			SQLiteDBase.TextIntFieldValues item = new SQLiteDBase.TextIntFieldValues(js.optString("name"), js.optInt("size") );
		    			listFilesOnContentServer.add(item);
        			}
        		}
    		}
    	}
    	catch (Exception e)
    	{
    		Log.w(TAG, "parseServerImageFileListInfo "+ e.getMessage() );
    	}
    }

    public void parseServerPackageFileListInfo( JSONArray ja )
    {
    	try
    	{
            // Fills the same shared list as parseServerImageFileListInfo, so whichever of the two
            // runs last decides its contents.
            listFilesOnContentServer.clear();

			if ( ja!=null && ja.length()>0 )
    		{
    			int norrecords = ja.length();
        		for ( int i=0; i<norrecords ; i++ )
        		{
        			JSONObject js = ja.getJSONObject(i);
        			if ( js!=null && js.has("name") && js.has("size") )
        			{
		    			SQLiteDBase.TextIntFieldValues item = new SQLiteDBase.TextIntFieldValues(js.optString("name"), js.optInt("size") );
		    			listFilesOnContentServer.add(item);
        			}
        		}
    		}
    	}
    	catch (Exception e)
    	{
    		Log.w(TAG, "parseServerImageFileListInfo "+ e.getMessage() );
    	}
    }

    public ArrayList<Integer> getOriginalDatabaseRawIDs()
	{
		return list_dbresrawids;
	}

	/**
	 * The current list is emptied first. A non-null argument then becomes the field itself, so
	 * later changes the caller makes to that list are seen by the loader.
	 */
	public void setOriginalDatabaseRawIDs(ArrayList<Integer> rowids)
	{
		this.list_dbresrawids.clear();
        if ( rowids!=null )
        	this.list_dbresrawids = rowids;
	}

	/**
	 * Returns the static name as last set by a constructor, for example "capp-7-1.sqlite.txt" for
	 * application ID 7.
	 */
	public String getDatabaseFileNameForServer()
	{
		return Database.DBNAME_SERVER;
	}

	public String getDatabaseZipFileNameForServer()
	{
		return Database.DBNAME_SERVER_ZIP;
	}
	
}
