/*
 * Turns replies from the city app's web API into database updates and drives a chain of follow-up
 * requests: login config, then iBeacons, menu list, POIs, menus, marketing and finally the package
 * file list. Each Parse method receives one reply and hands the heavy work to an AsyncTask. When
 * that task finishes, or when there is nothing to parse, the next request goes out through
 * CityAppWebApi, often after a 2.5 s or 10 s Handler delay. Request builders send the id/version
 * JSON that a data handler keeps preloaded, or otherwise read it from the database. Progress is
 * announced by broadcasts that share one action and differ only in their extra key, and the
 * image-file and FM methods are not reached from this chain within the class.
 */
package com.melrebex.projects.cityapp.webapi;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;

import com.melrebex.projects.cityapp.CityAppConfig;
import com.melrebex.projects.cityapp.database.DataHandlerMenu;
import com.melrebex.projects.cityapp.database.Database;
import com.melrebex.wds.net.Net;
import com.melrebex.wds.webapi.WebApi;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Keeps no per-run state besides the context; each task carries the database, service and reply it
 * works on.
 */
public class CityAppWebApiParse 
{
	
	/**
	 * Appended to the package name to form the extra key of the data-changed broadcast; the three
	 * suffixes let receivers of the shared .database.ready action tell the events apart.
	 */
	public static final String INTENT_WEBAPI_PARSE_DATA = ".webapiparse.datachanged";
    public static final String INTENT_WEBAPI_READY = ".webapiparse.ready";
    public static final String INTENT_WEBAPI_IBEACON_READY = ".webapiparse.ibeacon.ready";
    private static final String TAG = "CityAppWebApiParse";
	/**
	 * Used for online checks and for the package name in every broadcast, including from tasks
	 * that hold their own context.
	 */
	private Context context;
	 
	   
	public CityAppWebApiParse(Context context) 
	{
        this.context = context;
    }

	
	/**
	 * Returns false only when jsoninfo is null or parsing throws; it returns true both when a
	 * database archive download was queued, which ends the chain here, and when the iBeacon
	 * request was started.
	 */
	public boolean ParseLogin(Context context,Database database,CityAppWebApi webApiService,String jsoninfo) 
	{
    	boolean retc=false;
    	try
		{
    		if (jsoninfo != null)
    		{
    			JSONObject jsonObject = new JSONObject(jsoninfo);
    			// On a newer server version the full config is applied first; if access quality is
    			// not POOR and the database zip joins the download list, the method returns
    			// without requesting iBeacons.
    			if (database.getConfigHandler().isThisNewerVersion(jsonObject))   //is data newer version
				{
					database.getConfigHandler().ConfigFromWebApi(jsonObject);
					if (webApiService.serverAccessQuality!=WebApi.SERVER_ACCESS_QUALITY.POOR) 
					{
						if (CityAppConfig.addDatabaseFileToDownloadList(database.getDatabaseZipFileNameForServer())) 
						{
							return true;
						}
					}
				}
				// The second, partial config pass skips these keys, so their stored values are
				// left as they are; on the newer-version path the full pass above has already set
				// them.
				String[] ignoreThis = {"idrootmenu","rootview","language","theme","googleapikey","googleprojnum"};
				database.getConfigHandler().ConfigFromWebApi(jsonObject,ignoreThis);
				GetIbeaconsFromServer(database,webApiService);	//jump to next webapi function call
    			retc=true;
    		}
    		else
    		{
    			Log.e(TAG,"ParseLogin() invalid call. Json data is NULL. We stopped webapi data refresh. It's critical error.");
    		}
    	}
    	catch (Exception ex)
		{
			Log.e(TAG,"ParseLogin "+ex.getMessage());
		}
    	return retc;
    }
	
	/**
	 * Starts the iBeacon request only when a service exists and the device is online; otherwise
	 * nothing else is called and the whole update chain stops.
	 */
	public void GetIbeaconsFromServer(Database database,CityAppWebApi webApiService)
	{
		try
		{	
			if (webApiService!=null && Net.isOnline(context))
			{
				Log.i(TAG,"Calling GetIbeaconsFromServer");
				webApiService.GetIBeacons();
			}
			else
			{
				Log.i(TAG,"GetIbeaconsFromServer = STOPPED chain, offline");
			}
		}
		catch (Exception e)
		{
			Log.w(TAG,e.getMessage());
		}
		
	}
    
	public boolean ParseIBeacons(Context context,Database database,CityAppWebApi webApiService,String jsoninfo) 
    {
    	boolean retc=false;
    	try
		{
			// Three characters or fewer, e.g. the empty array "[]" of length 2, counts as no data
			// and moves straight to the menu-list step without the 10 s wait.
			if (jsoninfo!=null && jsoninfo.length()>3)
			{	
				ParseIBeaconsTask task = new ParseIBeaconsTask(database, webApiService, jsoninfo);
		    	  task.execute();
			}
			else
			{
				ContinueAfteriBeaconParse(database,webApiService,true); //no data received, continue without delay
			}
			retc=true;
		}
		catch (Exception e) 
		{
			Log.w(TAG,e.getMessage());
		}
    	return retc;
    }
	
	/**
	 * Decides whether the chain goes on to the menu list. stopAfterLogin behaves as a one-shot
	 * flag: every branch clears it, so it halts only the current run. With skipdelay false, the
	 * request waits 10000 ms on a Handler, which is the path taken after iBeacons were actually
	 * parsed.
	 */
	private void ContinueAfteriBeaconParse(final Database database,final CityAppWebApi webApiService,boolean skipdelay)
	{
		try
		{
 
			if (!webApiService.stopAfterLogin && webApiService.serverAccessQuality!=WebApi.SERVER_ACCESS_QUALITY.POOR) 
			{
				if (skipdelay==true)
				{
					sendMenuListUpdateRequest(context,database,webApiService);
					webApiService.stopAfterLogin=false;
				}
				else
				{
					// Handler() binds to the calling thread's Looper; this branch is reached from
					// onPostExecute, which runs on the main thread.
					Handler handler = new Handler(); 
				    handler.postDelayed(new Runnable() 
				    { 
				         public void run() 
				         {
				        	 sendMenuListUpdateRequest(context,database, webApiService);
				        	 webApiService.stopAfterLogin=false;
				         } 
				    }, 10000); 
				}
			}
			else
			{
				webApiService.stopAfterLogin=false;
			}
		}
		catch (Exception ex)
		{
			Log.e(TAG,"ContinueAfteriBeaconParse="+ex.getMessage());
		}
	}
	
	/**
	 * Uses the preloaded menu-list id/version string when available, otherwise reads it from the
	 * database on a background task; when offline the chain stops here.
	 */
	public void sendMenuListUpdateRequest(Context context,Database database,CityAppWebApi webApiService)
    {
		try
		{
			Log.i(TAG,"sendMenuListUpdateRequest");
			if (Net.isOnline(context))
			{
	    		String jsonlist = database.getMenulistHandler().getPreloadedIdVersionJsonString();
				if (jsonlist!=null && database.getMenulistHandler().IsPreloadedIdVersionStringAvailable()==true)	//preloaded
				{
					if (jsonlist!=null)
					{
						Log.i(TAG,"ParseIBeaconsTask:sendMenuListUpdateRequest with preloaded list.");
						webApiService.GetMenuListUpdates(jsonlist); 
					}	
				}
				else	//we need to do read busy work from database using background thread
				{
					askMenulistUpdate task = new askMenulistUpdate(context,database, webApiService);
			    	  task.execute();
				}
	    	}
	    	else	//not online
			{
				Log.i(TAG,"ParseIBeaconsTask:sendMenuListUpdateRequest offline.");
			}
		}
		catch (Exception e) 
		{
			Log.w(TAG,e.getMessage());
		}
    }
	
	/**
	 * Reads every menu-list id/version pair from the database off the main thread and sends them;
	 * if no list can be built it skips ahead to the POI request. The Context argument is not
	 * stored.
	 */
	private class askMenulistUpdate extends AsyncTask<String, Void, Boolean> 
	   {
		Database database;
		CityAppWebApi webapi;
		
		   public askMenulistUpdate(Context context,Database database,CityAppWebApi webApiService) 
		   {
		    	this.database = database;
		    	this.webapi = webApiService;
		    }
			@Override
			protected Boolean doInBackground(String... params) 
			{
				try 
				{
		    		String jsonlist = database.getMenulistHandler().readAllIdVersionsAsJson(database.getDatabase());

		    		if (jsonlist!=null)
    				{
						webapi.GetMenuListUpdates(jsonlist);
    				}
		    		else
		    		{
		    			Log.e(TAG,"askMenulistUpdate id/version list can't be generated.");
		    			sendPoiRequest(database,webapi);
		    		}
				}
				catch (Exception e) 
				{
					Log.e(TAG,"askMenulistUpdate exception.");
				}
		    	return false;
			}	
	   }
	
	public boolean ParseMenuList(Context context,Database database,CityAppWebApi webApiService,String jsoninfo) 
    {
    	boolean retc=false;
    	try
		{
			// Same three-character rule as ParseIBeacons: an empty reply skips parsing and goes to
			// the POI request at once instead of after 2.5 s.
			if (jsoninfo!=null && jsoninfo.length()>3)
			{
                ParseMenuListTask task = new ParseMenuListTask(database, webApiService, jsoninfo);
		    	  task.execute();
			}
			else
			{
				sendPoiRequest(database,webApiService);	//nothing to parse, go to next request
			}
			retc=true;
		}
    	catch (Exception e)
		{
    		Log.e(TAG,e.getMessage());
		}
    	return retc;
    }
	
	/**
	 * The POI request is built on a background task because its id/version list may have to be
	 * read from the database.
	 */
	private void sendPoiRequest(Database database,CityAppWebApi webApiService)
	{
		sendPoiUpdateRequest task = new sendPoiUpdateRequest(context,database, webApiService);
    	task.execute();
	}
	
	public boolean ParsePoi(Context context,Database database,CityAppWebApi webApiService,String jsoninfo) 
    {
    	boolean retc=false;
    	try
		{
			// Any non-null reply goes to the parse task, which applies its own length check; null
			// skips ahead to the menu request.
			if (jsoninfo!=null)
			{
				ParsePoiTask task = new ParsePoiTask(context, database, webApiService, jsoninfo);
		    	  task.execute();
			}
			else	//nothing to parse. Launch another web api request
			{
				sendMenuUpdateRequest task = new sendMenuUpdateRequest(context,database, webApiService);
		    	task.execute();
			}
			retc=true;
		}
		catch (Exception e) 
		{
			Log.w(TAG,e.getMessage());
		}
    	return retc;
    }
	
	public boolean ParseMenu(Context context,Database database,CityAppWebApi webApiService,String jsoninfo) 
    {
    	boolean retc=false;
    	try
		{
			if (jsoninfo!=null)
			{
				ParseMenuTask task = new ParseMenuTask(context, database, webApiService, jsoninfo);
				task.execute();
			}
			else
			{
				// Null skips the menu parse and asks for marketing data right away on the calling
				// thread.
				sendMarketingUpdateRequest(context,database, webApiService);
			}
			retc=true;
		}
		catch (Exception e) 
		{
			Log.w(TAG,e.getMessage());
		}
    	return retc;
    }
	
	/**
	 * Clears the preloaded menu id/version string off the main thread, then parses the reply on
	 * the main thread, commits menu updates and schedules the marketing request.
	 */
	private class ParseMenuTask extends AsyncTask<Integer, Integer, Boolean>
	{
		private String jsoninfo="";
		Database db;
		CityAppWebApi webapi;
		Context context;
		
		ParseMenuTask(Context context,Database database,CityAppWebApi webApiService,String json)
		{
			jsoninfo = json;
			db = database;
			webapi = webApiService;
			this.context = context;
		}
		 
		@Override
		protected Boolean doInBackground(Integer... params) 
		{	
			try
			{
				db.getMenuHandler().clearPreloadedIdVersionJsonString();	//free ram
			}
			catch (Exception e)
			{
				Log.w(TAG,"ParseMenuTask Pahse 2="+e.getMessage());
			}
			return true;
		}
		
		 protected void onPostExecute(Boolean result) 
		 {
			 try
			 {
				JSONArray jsonObject = new JSONArray(jsoninfo);
				 if(jsonObject!=null && jsonObject instanceof JSONArray && jsonObject.length()>0)  
				 {	   
					 // An empty array skips ParseUpdateFrom, but clearUpdates still runs.
					 db.getMenuHandler().ParseUpdateFrom(db.getDatabase(),jsonObject,true);
				 }
				 db.getMenuHandler().clearUpdates();
				 jsoninfo = null;
					
				 // The marketing request follows 2500 ms later; if parsing throws, this scheduling
				 // is skipped and the chain ends.
				 Handler handler = new Handler(); 
				 handler.postDelayed(new Runnable() 
				 { 
				 public void run() 
				 {
					 sendMarketingUpdateRequest(context,db, webapi);
				 } 
				 }, 2500);  
			 }
			 catch (Exception ex)
			 {
				 Log.w(TAG,"ParseMenuTask onPostExecute="+ex.getMessage()); 
			 }
			 // Sent whether or not parsing succeeded, since it sits outside the try block.
			 SendChangeBroadcast(context);
		 }
	 }
	
	/**
	 * Has no online check, and the database read runs on whichever thread calls it: the main
	 * thread from the Handler in ParseMenuTask, a worker thread from sendMenuUpdateRequest. A null
	 * list ends the chain silently.
	 */
	public void sendMarketingUpdateRequest(Context context,Database database,CityAppWebApi webApiService) 
    {
		 try
		 {
			 String jsonlist = database.getMarketingHandler().getPreloadedIdVersionJsonString();
			 if (!database.getMarketingHandler().IsPreloadedIdVersionStringAvailable()) //not preloaded
			 {	//read id/versions from database
				 Log.i(TAG,"sendMarketingUpdateRequest Searching database for ids." );
				 jsonlist = database.getMarketingHandler().readAllIdVersionsAsJson(database.getDatabase());
			 }
			 if (jsonlist!=null) 
			 {
				 webApiService.GetMarketingUpdates(jsonlist);
			 } 
		 }
		 catch (Exception e) 
		 {
			 Log.w(TAG,e.getMessage());
		 }
    }
	
	public boolean ParseMarketing(Context context,Database database,CityAppWebApi webApiService,String jsoninfo) 
    {
    	boolean retc=false;
    	try
		{
    		if (jsoninfo!=null) 
    		{
				ParseMarketingTask task = new ParseMarketingTask( database, webApiService, jsoninfo);
		    	task.execute();
			}
			else
			{
				// Null skips the marketing parse and moves directly to the package-file request.
				GetPackageFilesOnServer(database,webApiService);	//jump to next webapi function call
			}
			retc=true;
		}
		catch (Exception e) 
		{
			Log.w(TAG,e.getMessage());
		}
    	return retc;
    }  
	
	/**
	 * Clears the preloaded marketing and FM id/version strings and waits one second in the
	 * background, then parses on the main thread and continues to the package-file request even if
	 * parsing failed.
	 */
	private class ParseMarketingTask extends AsyncTask<Integer, Integer, Boolean>
	{
		private String jsoninfo="";
		Database db=null;
		CityAppWebApi webapi;
		
		ParseMarketingTask(Database database,CityAppWebApi webApiService,String json)
		{
			jsoninfo = json;
			db = database;
			webapi = webApiService;
		}
		 
		@Override
		protected Boolean doInBackground(Integer... params) 
		{	
			try
			{
				db.getMarketingHandler().clearPreloadedIdVersionJsonString();	//free ram
				db.getFmHandler().clearPreloadedIdVersionJsonString();
				Thread.sleep(1000);
			}
			catch (Exception ex)
			{
				Log.w(TAG,"ParseMarketingTask="+ex.getMessage());
			}
			return true;
		}
		
		 protected void onPostExecute(Boolean result) 
		 {
			 try
			 {
				 JSONArray jsonObject = new JSONArray(jsoninfo);
				 if(jsonObject!=null && jsonObject instanceof JSONArray && jsonObject.length()>0)  
				 {
					 db.getMarketingHandler().ParseUpdateFrom(db.getDatabase(),jsonObject);
				 }
				 jsoninfo = null;
			 }
			 catch (Exception ex)
			 {
				 Log.w(TAG,"ParseMarketingTask onPostExecute="+ex.getMessage());
			 }
			 GetPackageFilesOnServer(db,webapi);
		 }
	 }
	
	/**
	 * Empties the database's list of content-server files before asking for a new one, so entries
	 * from an earlier listing are gone before the reply arrives; offline, nothing happens.
	 */
	public void GetPackageFilesOnServer(Database database,CityAppWebApi webApiService)
	{
		try
		{
			if (webApiService!=null && Net.isOnline(context)) 
			{
	    		Log.i(TAG,"Calling GetPackageFilesOnServer");
	    		if (database!=null)
	    		{
					database.listFilesOnContentServer.clear();
	    		}
				webApiService.GetPackageFiles();
			}
		}
		catch (Exception e) 
		{
			Log.w(TAG,e.getMessage());
		}	
	}
	
	/**
	 * Returns false only if starting the task throws; a null reply returns true, but nothing
	 * follows and no ready broadcast is sent.
	 */
	public boolean ParsePackageFilesOnServer(Context context,Database database,CityAppWebApi webApiService,String jsoninfo)
	{
		boolean retc = false;
		if (jsoninfo!=null) 
		{
			try 
			{
				ParsePackageFileListTask task = new ParsePackageFileListTask( database, webApiService, jsoninfo);
				task.execute();
			}
			catch (Exception e) 
			{
				Log.w(TAG,e.getMessage());
				return retc;
			}
		}
		return true;
	}
	
	/**
	 * Last step of the chain: stores the server's package list, refreshes root-menu badges when
	 * enabled and announces readiness.
	 */
	private class ParsePackageFileListTask extends AsyncTask<Integer, Integer, Boolean>
	{
		private String jsoninfo="";
		Database db;
		
		ParsePackageFileListTask(Database database,CityAppWebApi webApiService,String json)
		{
			jsoninfo = json;
			db = database;
		}
		 
		@Override
		protected Boolean doInBackground(Integer... params) 
		{	
			try
			{
				// This reply is an object holding a packages array, not a bare array like the
				// others; a missing key throws and is only logged, yet onPostExecute still sends
				// the ready broadcast.
				JSONArray jsonarray = new JSONObject(jsoninfo).getJSONArray("packages");
				if(jsonarray!=null && jsonarray instanceof JSONArray && db!=null)  
				{
					db.parseServerPackageFileListInfo(jsonarray);
				}
				if (CityAppConfig.isBadgeActive)
				{
					checkRootmenuBadges(db);
				}
			}
			catch (Exception ex)
			{
				Log.w(TAG,"ParsePackageFileListTask="+ex.getMessage());
			}
			return true;
		}
		
		 protected void onPostExecute(Boolean result) 
		 {
			 Log.i(TAG,"ParsePackageFileListTask Ready");
			 SendReadyBroadcast(context);
		 }
	 }
	
	
	
	/**
	 * Same steps as GetPackageFilesOnServer but for image files, passing null to GetImageFiles.
	 */
	public void GetImageFilesOnServer(Database database,CityAppWebApi webApiService)
	{
		try
		{
			if (webApiService!=null && Net.isOnline(context)) 
			{
	    		Log.i(TAG,"Calling GetImageFilesOnServer");
	    		if (database!=null)
	    		{
					database.listFilesOnContentServer.clear();
	    		}
				webApiService.GetImageFiles(null);
			}
		}
		catch (Exception e) 
		{
			Log.w(TAG,e.getMessage());
		}	
	}
	
	/**
	 * Follows the same return rules as ParsePackageFilesOnServer.
	 */
	public boolean ParseImageFilesOnServer(Context context,Database database,CityAppWebApi webApiService,String jsoninfo)
	{
		boolean retc = false;
		if (jsoninfo!=null) 
		{
			try 
			{
				ParseImageFileListTask task = new ParseImageFileListTask( database, webApiService, jsoninfo);
				task.execute();
			}
			catch (Exception e) 
			{
				Log.w(TAG,e.getMessage());
				return retc;
			}
		}
		return true;
	}
	
	/**
	 * Does all its work, including the ready broadcast, inside doInBackground; an exception before
	 * the broadcast line means no ready broadcast.
	 */
	private class ParseImageFileListTask extends AsyncTask<Integer, Integer, Boolean>
	{
		private String jsoninfo="";
		Database db;
		CityAppWebApi webapi;
		
		ParseImageFileListTask(Database database,CityAppWebApi webApiService,String json)
		{
			jsoninfo = json;
			db = database;
			webapi = webApiService;
		}
		 
		@Override
		protected Boolean doInBackground(Integer... params) 
		{	
			try
			{
				JSONArray jsonarray = new JSONObject(jsoninfo).getJSONArray("images");
				if(jsonarray!=null && jsonarray instanceof JSONArray && db!=null)  
				{
					db.parseServerImageFileListInfo(jsonarray);
				}
				// checkRootmenuBadges tests isBadgeActive itself, so this unguarded call matches
				// the guarded one in the package task.
				checkRootmenuBadges(db);
				SendReadyBroadcast(context);
				Log.i(TAG,"ParseImageFileListTask Ready");
			}
			catch (Exception ex)
			{
				Log.w(TAG,"ParseImageFileListTask="+ex.getMessage());
			}
			return true;
		}
	 }
	
	
	/**
	 * Builds the FM id/version request the same way as the marketing one, but only when online.
	 */
	public void sendFMUpdateRequest(Context context,Database database,CityAppWebApi webApiService) 
    {
		 try
		 {
			 if (Net.isOnline(context))
			 {
				 String jsonlist = database.getFmHandler().getPreloadedIdVersionJsonString();
				 if (!database.getFmHandler().IsPreloadedIdVersionStringAvailable()) //not preloaded, read id/versions from database
				 {
					 Log.i(TAG,"sendFMUpdateRequest Searching database for ids." );
					 jsonlist = database.getFmHandler().readAllIdVersionsAsJson(database.getDatabase());
				 }
				 if (jsonlist!=null) 
				 {
					 webApiService.GetFMUpdates(jsonlist);
				 } 
			 }
		 }
		 catch (Exception e) 
		 {
			 Log.w(TAG,e.getMessage());
		 }
    }
	
	public boolean ParseFM(Context context,Database database,CityAppWebApi webApiService,String jsoninfo) 
    {
    	boolean retc=false;
    	if (jsoninfo!=null)
		{
			try
			{
				ParseFMTask task = new ParseFMTask(database, webApiService, jsoninfo);
		    	task.execute();
			}
			catch (Exception e) 
			{
				Log.w(TAG,e.getMessage());
				return retc;
			}
		}
    	return true;
    }
	
	/**
	 * Parses the FM reply entirely in the background and starts no further request.
	 */
	private class ParseFMTask extends AsyncTask<Integer, Integer, Boolean>
	{
		private String jsoninfo="";
		Database db;
		CityAppWebApi webapi;
		
		ParseFMTask(Database database,CityAppWebApi webApiService,String json)
		{
			jsoninfo = json;
			db = database;
			webapi = webApiService;
		}
		 
		@Override
		protected Boolean doInBackground(Integer... params) 
		{	
			try
			{
				JSONArray jsonObject = new JSONArray(jsoninfo);
				if(jsonObject!=null)
				 {	   
					 // Unlike the other parse tasks, an empty array is still passed to
					 // ParseUpdateFrom.
					 db.getFmHandler().ParseUpdateFrom(db,jsonObject);
				 }
				jsoninfo = null;
				
				db.getFmHandler().clearPreloadedIdVersionJsonString();	//free ram
			}
			catch (Exception ex)
			{
				Log.w(TAG,"ParseFMTask="+ex.getMessage());
			}
			return true;
		}
	 }
	
	/**
	 * Does nothing unless badges are enabled and a database exists.
	 */
	private void checkRootmenuBadges(Database db)
	{
		if (CityAppConfig.isBadgeActive && db!=null)
		{
			db.getMenuHandler().checkRootBadges(db.getDatabase());
		}
	}
	
	/**
	 * All three broadcasts use the action <package>.database.ready with value 1 under a different
	 * extra key; the package name comes from the outer context field, while ctx only sends the
	 * intent.
	 */
	private void SendChangeBroadcast(Context ctx)
    {
    	if (ctx!=null)
    	{
	    	try
	    	{
	    		String packageName = context.getPackageName();
	    		Intent intent = new Intent();
	    		intent.putExtra(packageName+INTENT_WEBAPI_PARSE_DATA, 1);
	    		intent.setAction(packageName+".database.ready");	//use same ID
	    		ctx.sendBroadcast(intent);
	    	}
	    	catch (Exception ex)
	    	{
	    		Log.i(TAG,"SendBroadcast="+ex.getMessage());
	    	}
    	}
    }
	
	private void SendReadyBroadcast(Context ctx)
    {
    	if (ctx!=null)
    	{
	    	try
	    	{
	    		String packageName = context.getPackageName();
	    		Intent intent = new Intent();
	    		intent.putExtra(packageName+INTENT_WEBAPI_READY, 1);
	    		intent.setAction(packageName+".database.ready");
	    		ctx.sendBroadcast(intent);
	    	}
	    	catch (Exception ex)
	    	{
	    		Log.i(TAG,"SendReadyBroadcast="+ex.getMessage());
	    	}
    	}
    }
	
	private void SendiBeaconParseReadyBroadcast(Context ctx)
    {
    	if (ctx!=null)
    	{
	    	try
	    	{
	    		String packageName = context.getPackageName();
	    		Intent intent = new Intent();
	    		intent.putExtra(packageName+INTENT_WEBAPI_IBEACON_READY, 1);
	    		intent.setAction(packageName+".database.ready");
	    		ctx.sendBroadcast(intent);
	    	}
	    	catch (Exception ex)
	    	{
	    		Log.i(TAG,"SendiBeaconParseReadyBroadcast="+ex.getMessage());
	    	}
    	}
    }
	
	/**
	 * Parses iBeacons off the main thread; the result is true only when a non-empty array was
	 * parsed without error.
	 */
	private class ParseIBeaconsTask extends AsyncTask<Integer, Integer, Boolean>
	{
		private String jsoninfo="";
		Database db;
		CityAppWebApi webapi;
		
		ParseIBeaconsTask(Database database,CityAppWebApi webApiService,String json)
		{
			jsoninfo = json;
			db = database;
			webapi = webApiService;
		}
		 
		@Override
		protected Boolean doInBackground(Integer... params) 
		{	
			Boolean retc=false;
			try
			{
				JSONArray jsonObject = new JSONArray(jsoninfo);
				if(jsonObject!=null && jsonObject instanceof JSONArray && jsonObject.length()>0)  
				{	   
					db.getIbeaconsHandler().ParseUpdateFrom(db, jsonObject);
					retc=true;
				}
			}
			catch (Exception ex)
			{
				Log.e(TAG,"ParseIBeaconsTask:doInBackground="+ex.getMessage());
			}		
			return retc;
		}
		
		 protected void onPostExecute(Boolean result) 
		 {
			 jsoninfo = null;
			 // A successful parse announces new iBeacon data and delays the next step by 10 s;
			 // otherwise the chain moves on at once.
			 if (result==true)	//parsing succeeded
			 {
				 SendiBeaconParseReadyBroadcast(context);	
				 ContinueAfteriBeaconParse(db,webapi,false);
			 }
			 else
			 {
				 ContinueAfteriBeaconParse(db,webapi,true);
			 }
		 }
	 }
	
	/**
	 * Sends the menu id/version list; if none can be built it jumps to the marketing request, so
	 * the menu step is skipped rather than ending the chain. Offline, nothing follows.
	 */
	public class sendMenuUpdateRequest extends AsyncTask<Integer, Integer, Boolean> 
	{
		Database database;
		CityAppWebApi webapi;
		Context context;
		
		   public sendMenuUpdateRequest(Context context,Database database,CityAppWebApi webApiService) 
		   {
		    	this.database = database;
		    	this.webapi = webApiService;
		    	this.context = context;
		    }
			
			@Override
			protected Boolean doInBackground(Integer... params) 
			{
				try
				{
					if (Net.isOnline(context)) 
					{
						String jsonlist = database.getMenuHandler().getPreloadedIdVersionJsonString();
						if (!database.getMenuHandler().IsPreloadedIdVersionStringAvailable())	//not preloaded
						{	//read id/versions from database
							Log.i(TAG,"sendMenuUpdateRequest Searching database for ids...");
							jsonlist = database.getMenuHandler().readAllIdVersionsAsJson(database.getDatabase());
						}
						if (jsonlist!=null) 
						{
							webapi.GetMenuUpdates(jsonlist);
						}
						else
						{
							Log.e(TAG,"sendMenuUpdateRequest id/version list can't be generated.");
							// Runs on the worker thread, so here the marketing database read also
							// happens off the main thread.
							CityAppWebApiParse.this.sendMarketingUpdateRequest(context,database, webapi);	//go directly to Marketing json request
						}
					}
				}
				catch (Exception e) 
				{
					Log.e(TAG,e.getMessage());
				}
				return true;
			}
	   }
	
	 /**
	  * doInBackground returns true only when the POI request was actually sent; onPostExecute
	  * treats false as the cue to skip ahead.
	  */
	 public class sendPoiUpdateRequest extends AsyncTask<Integer, Integer, Boolean> 
	   {
		 Database database;
		 CityAppWebApi webapi;
		 Context context;
		 
		   public sendPoiUpdateRequest(Context context,Database database,CityAppWebApi webApiService) 
		   {
		    	this.database = database;
		    	this.webapi = webApiService;
		    	this.context = context;
		    }	
			@Override
			protected Boolean doInBackground(Integer... params) 
			{
				try
				{
					if (Net.isOnline(context)) 
					{
						String jsonlist = database.getPoiHandler().getPreloadedIdVersionJsonString();
						if (!database.getPoiHandler().IsPreloadedIdVersionStringAvailable())	//not preloaded
						{	//read id/versions from database
							Log.i(TAG,"sendPoiUpdateRequest Searching database for ids...");
							jsonlist = database.getPoiHandler().readAllIdVersionsAsJson(database.getDatabase());
						}
						if (jsonlist!=null) 
						{
							Log.i(TAG,"Call to get POI info.");
							webapi.GetPoiUpdates(jsonlist);
							return true;	//means we actually made json request
						}
						else
						{
							Log.e(TAG,"sendPoiUpdateRequest id/version list can't be generated.");
						}
					}
				}
				catch (Exception e) 
				{
					Log.e(TAG,e.getMessage());
				}
				return false;
			}	
			
			 protected void onPostExecute(Boolean result) 
			 {
				 try
				 {
					 if (!result)	//result is true if we actually made json request above
					 {
						 // Being offline, having no list or hitting an exception still leads to
						 // the menu request after 2500 ms, so the POI step cannot stop the chain.
						 Handler handler = new Handler(); 
						 handler.postDelayed(new Runnable() 
						 { 
						 public void run() 
						 {
							 sendMenuUpdateRequest task = new sendMenuUpdateRequest(context,database, webapi);
							 task.execute();
						 } 
						 }, 2500); 
					 }
				 }
				 catch (Exception ex)
				 {
					 Log.w(TAG,"sendPoiUpdateRequest onPostExecute="+ex.getMessage());
				 }
			 }
	   }
	
	/**
	 * Clears the preloaded menu-list string in the background, then parses on the main thread and
	 * schedules the POI request 2500 ms later.
	 */
	private class ParseMenuListTask extends AsyncTask<Integer, Integer, Boolean>
	{
		private String jsoninfo="";
		Database db;
		CityAppWebApi webapi;
		
		ParseMenuListTask(Database database,CityAppWebApi webApiService,String json)
		{
			jsoninfo = json;
			db = database;
			webapi = webApiService;
		}
		 
		@Override
		protected Boolean doInBackground(Integer... params) 
		{	
			try
			{
				db.getMenulistHandler().clearPreloadedIdVersionJsonString();	//free ram
			}
			catch (Exception e)
			{
				Log.w(TAG,"ParseMenuListTask:doInBackground phase 2="+e.getMessage());
			}
			return true;
		}
		
		 protected void onPostExecute(Boolean result) 
		 {
			 try
			 {
				if (jsoninfo!=null)
				{
					JSONArray jsonObject = new JSONArray(jsoninfo);	
					if(jsonObject!=null)  
					{	
						Log.i(TAG,"ParseMenuListTask Parsing response.");
						// The static flag is cleared before ParseUpdateFrom runs, so a value left
						// from an earlier run does not carry over.
						DataHandlerMenu.rootmenuHasChanged=false;
						db.getMenulistHandler().ParseUpdateFrom(db,jsonObject);
					}
				}
				// Runs even when jsoninfo is null, so pending menu-list updates are always cleared
				// before the next step.
				db.getMenulistHandler().clearUpdates();
				jsoninfo=null;
				 
				 Handler handler = new Handler(); 
				 handler.postDelayed(new Runnable() 
				 { 
				 public void run() 
				 { 
					 sendPoiRequest(db,webapi);
				 } 
				 }, 2500);
			 }
			 catch (Exception ex)
			 {
				 Log.w(TAG,"ParseMenuListTask onPostExecute="+ex.getMessage()); 
			 }
		 }
	 }
	
	/**
	 * Clears the preloaded POI string in the background, then parses on the main thread, clears
	 * POI and photo updates and schedules the menu request 2500 ms later.
	 */
	private class ParsePoiTask extends AsyncTask<Integer, Integer, Boolean>
	{
		private String jsoninfo="";
		Database db;
		CityAppWebApi webapi;
		Context context;
		
		ParsePoiTask(Context context,Database database,CityAppWebApi webApiService,String json)
		{
			jsoninfo = json;
			db = database;
			webapi = webApiService;
			this.context = context;
		}
		 
		@Override
		protected Boolean doInBackground(Integer... params) 
		{	
				db.getPoiHandler().clearPreloadedIdVersionJsonString();	//free ram
			return true;
		}
		
		 protected void onPostExecute(Boolean result) 
		 {
			 try
			 {
					// Three characters or fewer, e.g. "[]", means nothing to parse; clean-up and
					// the next request still follow.
					if (jsoninfo!=null && jsoninfo.length()>3)
					{
						JSONArray jsonObject = new JSONArray(jsoninfo);	
						if(jsonObject!=null)  
						{	
							db.getPoiHandler().ParseUpdateFrom(db,jsonObject);
							// Only a reply that was actually parsed triggers the data-changed
							// broadcast.
							SendChangeBroadcast(context);
						}
					}
					db.getPoiHandler().clearUpdates();
					db.getPhotoHandler().clearUpdates();
					jsoninfo=null;
					
					Handler handler = new Handler(); 
					 handler.postDelayed(new Runnable() 
					 { 
					 public void run() 
					 { 
						 sendMenuUpdateRequest task = new sendMenuUpdateRequest(context,db, webapi);
						 task.execute(); 
					 } 
					 }, 2500);  
			 }
			 catch (Exception ex)
			 {
				 Log.e(TAG,"ParsePoiTask="+ex.getMessage()); 
			 }
		 }
	 }
}
