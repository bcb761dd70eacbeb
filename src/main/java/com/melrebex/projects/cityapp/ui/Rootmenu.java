/*
 * The main menu activity, which links the Android lifecycle to the database, the broadcast
 * receiver and the city web API. onCreate registers the receiver and binds the shared database and
 * web API service to this activity. Broadcasts reach IncomingBroadcastHandler, which routes them
 * by action and extra. A "database ready for web API" event starts a background server ping
 * (QualityCheckAndWebServiceStart), then ScheduleWebApiLogin, and each server reply is parsed in
 * checkWebApiResult. The fields WebApiLoginActivated, WebApiUpdateHasFinished and timeAppPaused,
 * plus the static CityAppWebApi.stopAfterLogin, carry state between these steps and across pause
 * and resume.
 */
package com.melrebex.projects.cityapp.ui;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.text.format.Time;
import android.util.Log;
import android.view.KeyEvent;
import android.view.WindowManager;

import com.melrebex.projects.cityapp.CityAppConfig;
import com.melrebex.projects.cityapp.EventLoggingList;
import com.melrebex.projects.cityapp.application.CityAppApplication;
import com.melrebex.projects.cityapp.database.Database;
import com.melrebex.projects.cityapp.webapi.CityAppWebApi;
import com.melrebex.projects.cityapp.webapi.CityAppWebApiParse;
import com.melrebex.wds.FileUtility;
import com.melrebex.wds.net.GooglePlay;
import com.melrebex.wds.net.Net;
import com.melrebex.wds.security.License;
import com.melrebex.wds.webapi.WebApi;

import info.cityapp.salzburg.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class Rootmenu extends RootmenuHandler {
	
	// working session variables
	private static final boolean SHOW_DEBUG_DETAILS = false;
	/**
	 * Log tag shared by every log call in this class, including the delayed runnables and the
	 * inner AsyncTask.
	 */
	private static String TAG = "Rootmenu";
	
	@Override 
	protected void onSaveInstanceState(Bundle savedInstanceState) {
	   super.onSaveInstanceState(savedInstanceState);
	   Log.i(TAG,"onSaveInstanceState");
	}
	
	@Override 
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
	   super.onRestoreInstanceState(savedInstanceState);
	   Log.i(TAG,"onRestoreInstanceState");
	}

	/**
	 * Holds this activity so delayed runnables can pass it as the context to database and parser
	 * calls.
	 */
	private Context rootmenuContext = null;

	/**
	 * Created once and then reused; UnregisterBroadcastReceiver sets it back to null, so the next
	 * register builds a fresh receiver.
	 */
	private RootmenuBroadcastReceiver incomingBroadcast = null;

	// WebApi session variables
	private boolean WebApiLoginActivated = false;
	/**
	 * Set true only when a "webapiparse.ready" extra equals 1 and never reset here; while false,
	 * onResume triggers a new update after the shorter pause threshold.
	 */
	private boolean WebApiUpdateHasFinished = false;
	/**
	 * Delay in seconds handed to DelayedLogin for a normal (not config-only) login.
	 */
	private static final int WEBAPI_START_DELAY_INSECONDS=20; 
	
	/**
	 * Set in onCreate and onPause; onResume subtracts it from the current time to decide whether
	 * the pause was long enough to restart the update.
	 */
	private Time timeAppPaused = new Time(); // last active time of the application

	/**
	 * Makes the missing Google Play warning appear in the log only once per activity instance.
	 */
	private boolean isGooglePlayWarningOn=false;
	
	// pause length after which a new update is triggered
	private static final long RESTART_AFTER_LONG_PAUSE =600000;  // calculated in ms
	
	// pause length after which a new update is triggered if the previous update has not finished
	private static final long RESTART_AFTER_LONG_PAUSE_WEBAPI_NOTFINISHED = 480000;  
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.i(TAG,"-> onCreate");

	    super.onCreate(savedInstanceState);
	    rootmenuContext = this;
	    showDebugDetails = SHOW_DEBUG_DETAILS;
	    // isLifeCycleOnDestroy makes broadcast handling only clear the status bar, and
	    // isLifeCycleOnRestart makes onStart skip initDelayedServices, so both must start false.
	    isLifeCycleOnDestroy = false;
	    isLifeCycleOnRestart = false;
	    
	    // Registered before initActivity so database and service broadcasts sent during start-up
	    // already reach this instance.
	    RegisterBroadcastReceiver(); // register broadcast of new database and service result
	    
	    initActivity();
		// Starting the pause clock at creation keeps the first onResume's elapsed time near zero,
		// so it does not trigger the update path.
		timeAppPaused.setToNow();
	}

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Compares by reference: an intent is stored with setIntent only when it is a different
		// object from the current one.
		if (this.getIntent() == intent){
			Log.i(TAG,"--> New activity instance started but got the same intent");
		}else{
			Log.i(TAG,"--> New activity instance started");
			setIntent(intent);
		}
	}
	
	@Override	
	protected void onStart() {
		super.onStart();
		rootmenuContext = this;
		try{
			Log.i(TAG,"-> START");

			// Cleared on every start so the next login reply is parsed fully rather than discarded
			// as a config-only reply.
			CityAppWebApi.stopAfterLogin = false;
			// On a fresh start the login data is built here; after onRestart the step is skipped
			// and the flag is reset, leaving any refresh to onResume.
			if (!isLifeCycleOnRestart){
				initDelayedServices();
			}
			isLifeCycleOnRestart = false;
			
		} catch(Exception ex){
			Log.e(TAG,"onStart Exception="+ ex.getMessage()); 
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		try{
			Log.i(TAG,"-> RESTART");
			// onRestart runs before onStart, so this flag tells the following onStart to skip
			// initDelayedServices.
			isLifeCycleOnRestart = true;
			
			// Reopens a database that exists but is closed; if it is null, the services are
			// started through Config and the database and web API references are taken from there.
			if (database!=null){
				if (!database.isOpen()){
					database.open();	
				}
			}else{
				Config.startServices(this);
				database = Config.database;
				webApiService = Config.webApiService;
				database = Config.database;
			}

		} catch(Exception ex){
			Log.e(TAG,"onStart Exception="+ ex.getMessage()); 
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		try{
			// The about message is shown in the status bar only for the FULL version.
			if (Config.version==CityAppConfig.VERSION.FULL){
				addAppStatusBarMessage(R.string.app_about);
			}
			Config.setAppRunninginForeground(true);
			Time now = new Time();
			now.setToNow();
			// Example: with a pause of 540000 ms (9 minutes), the 600000 ms limit is not reached,
			// but the 480000 ms limit is; the update therefore restarts only if
			// WebApiUpdateHasFinished is still false.
			long elapsedms = now.toMillis(false) -  timeAppPaused.toMillis(false); 
			
			// long time in pause -> trigger update
			if (   elapsedms > RESTART_AFTER_LONG_PAUSE 		   			
					// or an update was in process when paused: trigger a new update after a shorter pause
					|| (	!WebApiUpdateHasFinished
							&& elapsedms>RESTART_AFTER_LONG_PAUSE_WEBAPI_NOTFINISHED	
						)
				){		
					initDelayedServices();
					// Clearing the token makes ScheduleWebApiLogin take the full login branch,
					// because it treats a null token as not logged in.
					webApiService.setApiToken(null); 
					// When a licence is required and WebApiLoginActivated is already true,
					// DatabaseIsReadyForWebApi skips the login, so this restart only takes effect
					// without a licence requirement.
					DatabaseIsReadyForWebApi();
			}

		} catch(Exception ex){
			Log.e(TAG,"onResume Exception="+ ex.getMessage()); 
		}
		
	}

	@Override
	protected void onPause() {
	     super.onPause();
	     try{				
			// Only the pause moment is recorded here; the comparison happens in onResume.
			timeAppPaused.setToNow();
	     } catch(Exception ex){
	    	Log.e(TAG,"onPause Exception="+ ex.getMessage()); 
	     }
	}
	
	@Override	
	protected void onStop() {
		super.onStop();
		try{
			
			Log.i(TAG,"-> STOP");
			// Marks the app as background while the activity is not visible; onResume and
			// initActivity set it back to true.
			Config.setAppRunninginForeground(false);
			
		} catch(Exception ex){
			Log.e(TAG,"onStop Exception="+ ex.getMessage()); 
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		try {
			// Set first so any broadcast still delivered while tearing down only clears the sync
			// status bar message.
			isLifeCycleOnDestroy = true; 
			
			UnregisterBroadcastReceiver();
			
			DismissDialogs();
			clearAllStatusBarMessage();

			// make sure not user logged accidentally
			webApiService.Logout();  
			
			// The web API session is logged out before the database is closed, and temp files and
			// package zips are removed last.
			database.close();
			
			FileUtility.ClearTempFolder(this);
			RemoveTempPackageFiles();
			
			Log.i(TAG,"-> DESTROY");
				
		} catch(Exception ex){
	    	Log.e(TAG,"onDestroy Exception="+ ex.getMessage()); 
		}
	}
	
	@Override
	protected void closeApp()
	{
		// Sends the task to the background instead of finishing the activity, so its state stays
		// alive.
		moveTaskToBack(true);
	}
	@Override
	protected void initActivity(){
		super.initActivity();
		
		try 	
		{

			// Also runs on every configuration change, which rebinds the database and web API
			// service to the current activity instance.
			Config.setAppRunninginForeground(true);
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
									   | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
			database.setContext(this);
			webApiService.setContext(this);
		} catch (Exception ex){		
			Log.e(TAG,"Exception="+ex.getMessage());
			// Any failure while binding the services is reported with the invalid licence message,
			// and the activity is then finished.
			ShowLongMessage(R.string.license_invalid); 
			finish(); // close app
		}		
	}
	
	//#######################################################
	// initialize WebApi login and other services parameters
	//#######################################################
	private void initDelayedServices() {		
		try{
			// Passing false refreshes the licence and premium flags in Config without showing a
			// message or scheduling a login.
			checkPremiumVersion(false);
			
			// set data for web api login function
			String info = "uid:android;udid:"; 
			
            // Builds e.g. "uid:android;udid:emulator;gcm:none" when the device id is null and no
            // GCM id exists; with no telephony service the udid part stays empty.
            TelephonyManager tman=(TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
            if (tman!=null) {
                String imei = tman.getDeviceId();
                if (imei!=null) {
                    info += imei;
                } else {
                	info += "emulator"; 
                }
            }

            // The GCM id may not exist yet; ScheduleWebApiLogin checks again and replaces
            // ";gcm:none" if an id has appeared by then.
            if (hasGoogleCMRegistrationNumber()) {
            	info = info+";gcm:"+getGoogleCMRegistrationNumber();
            }
            else {
            	info+= ";gcm:none";
            }
            webApiService.setLoginDataInfo(info);
		} catch (Exception ex){
			Log.e(TAG,"initDelayedServices="+ex.getMessage());
		}
	}
	private void setLocationInfoForWebApi(){
		// store current location for the web api login
	    try{
	    	// Used when there is no location fix; Locale.US keeps a dot as the decimal sign, so
	    	// latitude 1.5 and longitude -2.25 give "lat:1.500000;long:-2.250000".
	    	String locInfo = "lat:0.0;long:0.0";
	    	Location location = getCurrentGPSLocation();
	    	if (location!=null){
	    		locInfo =	String.format(Locale.US,"lat:%f;long:%f",location.getLatitude(), location.getLongitude());
	    	}
	    	// Any exception is swallowed, so the location info from the last successful call stays
	    	// in place.
	    	webApiService.setLocationInfo(locInfo);
	    }catch (Exception ex){}
	}
	
	//#######################################
	// Register necessary broadcast messages 
	//#######################################
	@Override
	protected void RegisterBroadcastReceiver(){
	    try{
	    	super.RegisterBroadcastReceiver();
	    	// A reused receiver is pointed back at this instance so its callbacks reach the
	    	// current activity.
	    	if (incomingBroadcast==null){
	    		incomingBroadcast = new RootmenuBroadcastReceiver(this);
	    	}else{
	    		incomingBroadcast.rootmenu=this;
	    	}
	    	incomingBroadcast.RegisterReceiver(this);
	    	
	    } catch(Exception ex) {
	    	Log.e(TAG,ex.getMessage());
	    }
	}

	@Override
	protected void UnregisterBroadcastReceiver(){
	    try{
	    	super.UnregisterBroadcastReceiver();
	    	// Nulling the receiver makes a later RegisterBroadcastReceiver build a new one instead
	    	// of re-registering a stale one.
	    	if (incomingBroadcast!=null){
	    		incomingBroadcast.UnRegisterReceiver(this);
	    		incomingBroadcast=null;
	    	}
	    } catch(Exception ex){}
	}

	//######################################
	// process web service and local events 
	//######################################
	public void IncomingBroadcastHandler(Context context, Intent intent){
		try{
			// The application close broadcast is checked before the destroy flag, so it closes the
			// activity in every state; a null action throws and reaches the catch, which clears
			// the status bar.
			if (intent.getAction().equals(CityAppApplication.APPLICATION_BROADCAST_INTENT_FILTER)){
				activityMustClose();	
			}else if (isLifeCycleOnDestroy){
				clearSyncStatusBarMessage();
			} else {
				String packageName = getPackageName();
				// A licence broadcast calls checkPremiumVersion with true, which may show the
				// licence message and schedule the first login.
				if (intent.getAction().equals("com.melrebex.wds.security.intent.LICENSE")) {
					checkPremiumVersion(true); 
				}else if (intent.getAction().equals(packageName + ".intent.RESPONSEOK")){
					// Handle incoming data intent
					String soapMethodName = intent.getStringExtra(packageName + ".webapi.METHODNAME");
					checkWebApiResult(intent, soapMethodName);
				}else if (intent.getAction().equals(packageName+ ".downloadmanager.READY")){
					NotifAFileIsDownloaded(intent);
				}else if (intent.getAction().equals(packageName+ ".database.ready")){
					
					// The extras are tested in a fixed order (acknowledgement, parse finished,
					// data changed, iBeacon ready); a database.ready intent with none of them is a
					// plain database load event.
					if (intent.hasExtra(packageName+ ".database.gotapn")){ // we have got acknowledge back from the server
						// Add apn received event to the log:
						addNewEventToLog(EventLoggingList.LOGGING_EVENTS.APN_RECEIVED);
					}else
					if (intent.hasExtra(packageName+ ".webapiparse.ready")){ // webapi data processing has finished
						WebApiUpdateIsReady(intent);
						updateAppStatusBarMessage(R.string.database_updated);	
						
					}else if(intent.hasExtra(packageName+ ".webapiparse.datachanged")){ // data changed during webapi process
						WebApiDataHasChanged(intent);
						
					}else if (intent.hasExtra(packageName+ ".webapiparse.ibeacon.ready")){
						startIbeaconService();
					}else{
						DatabaseIsReady(intent);
					}
				}
				else if (intent.getAction().equals(packageName + ".database.action")){
					DatabaseAction(intent);
					
				} else if (intent.getAction().equals(packageName + ".intent.RESPONSEERROR")){
					String soapMethodName = intent.getStringExtra(packageName + ".webapi.METHODNAME");
					Log.w(TAG,"Got webAPI intent. Error. Method="+soapMethodName);
				}
				
			}
		}catch(Exception ex){
			Log.e(TAG,"IncomingBroadcastHandler="+ex.getMessage());
			clearSyncStatusBarMessage();
		}
	}
	
	////////////////////////////////////////////////
	// close must be triggered by activity runnable
	////////////////////////////////////////////////
	private void activityMustClose(){
		// Unregistering first stops further broadcasts; the root menu is shown and the activity
		// finishes 2500 ms later.
		UnregisterBroadcastReceiver();
		ShowRootMenuImmediately(true);
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
        public void run()
            {
        	   Log.w(TAG,"----> Must close activity right now <----"); 
        	   Rootmenu.this.finish();
            }
        }, 2500);
	}
	
	@Override
	public boolean isDownloadEnabled(){
		// Downloads need GOOD or EXCELLENT server access as well as the base class's own
		// condition.
		return ((webApiService.getServerAccessQuality()==WebApi.SERVER_ACCESS_QUALITY.GOOD
				|| webApiService.getServerAccessQuality() == WebApi.SERVER_ACCESS_QUALITY.EXCELLENT)
			   && super.isDownloadEnabled());
	}

	@Override
	public boolean isFastDownloadEnabled(){
		// Fast downloads need EXCELLENT server access as well as the base class's own condition.
		return (webApiService.getServerAccessQuality()==WebApi.SERVER_ACCESS_QUALITY.EXCELLENT
			   && super.isFastDownloadEnabled());
	}
	//##################
	// start login
	//##################
	
	private void checkPremiumVersion(boolean startLicensedApp) {
		// The licence and premium flags in Config are always refreshed at the end, whatever path
		// is taken before.
		android.content.Context context = this.getWindow().getContext();
		if (License.isValid(context)) {

			// Marks the licence as premium using the fixed value that License.setPremium expects.
			License.setPremium(context,-2396); 
			
		}else{
			if (startLicensedApp && Config.isLicenseIsRequired()){
				ShowLongMessage(R.string.license_invalid); 
			}
		}		
		// The login is scheduled only from a licence broadcast, only when a licence is required,
		// and only once per instance, because WebApiLoginActivated is never cleared here.
		if (startLicensedApp && Config.isLicenseIsRequired() && !WebApiLoginActivated){
			WebApiLoginActivated = true;
			ScheduleWebApiLogin();
		}
		Config.setLicenseValid(License.isValid(context));	
		Config.setPremiumVersion(License.isPremium(context));	
		
	}
	
	//#################################################################
	// check returned result from web-api service and react to success
	//#################################################################
	private CityAppWebApiParse parseWebApi=null;
	/**
	 * Reads the reply payload and hands it to the matching CityAppWebApiParse method. A login
	 * reply that arrives while stopAfterLogin is set came from a config-only login; it is not
	 * parsed, and the flag is cleared.
	 */
	private void checkWebApiResult(Intent intent, String soapMethodName){
		try{
			clearSyncStatusBarMessage();
			if (!isLifeCycleOnDestroy 
					&& !(CityAppWebApi.stopAfterLogin && soapMethodName.equalsIgnoreCase("ServiceLoginExtended"))
				){
				
				// initialize the parser only if needed
		    	if (soapMethodName==null){
					Log.w(TAG,"checkWebApiResult soapMethodName == null");
		    	} else {
			    	// Created lazily and shared with ScheduleWebApiLogin and
			    	// continueInstallNewDatabaseDismissed, so every reply uses the same parser
			    	// instance.
			    	if (parseWebApi==null){
			    		parseWebApi = new CityAppWebApiParse(this);
			    	}
		    	
					CityAppWebApi.stopAfterLogin = false;
					
					String jsoninfo = intent.getStringExtra(getPackageName() + ".webapi.JSONDATA");
			    	String fname = intent.getStringExtra(getPackageName() + ".webapi.FILENAME");
					// Large replies arrive as a temp file instead of inline JSON; the file is read
					// and then deleted, and content shorter than two characters ends the sync
					// without parsing.
					if (fname!=null && jsoninfo==null){
						Log.w(TAG,"checkWebApiResult in file: "+ fname);
						jsoninfo = FileUtility.ReadTempFileToString(this, fname);
						FileUtility.DeleteTempFile(this, fname);
						if (jsoninfo==null || jsoninfo.length()<2){
							updateAppStatusBarMessage(R.string.sync_ended);	
							return; // no need to parse result
						}
					}
					
					// login reply
					if 	(soapMethodName.equalsIgnoreCase("ServiceLoginExtended")) {
						// Because the outer test already requires a licence, the login is skipped
						// exactly when the licence is invalid or there is no payload; without a
						// licence requirement it is always parsed.
						if (Config.isLicenseIsRequired() && 
								(!Config.isLicenseIsRequired() || !Config.isLicenseValid() || jsoninfo==null)
							){
							Log.w(TAG,"License and valid Login is required but it's invalid. Online updates are skipped.");
						}else{
							parseWebApi.ParseLogin(this, database, webApiService, jsoninfo);
							addNewEventToLog(EventLoggingList.LOGGING_EVENTS.LOGIN_REPLY);
							if (hasGoogleCMRegistrationNumber()) {
								addNewEventToLog(EventLoggingList.LOGGING_EVENTS.APN_SENT);
							}
						}
					}else if (soapMethodName.equalsIgnoreCase("GetBeacons")) {
						parseWebApi.ParseIBeacons(this, database, webApiService, jsoninfo);
						addNewEventToLog(EventLoggingList.LOGGING_EVENTS.IBEACON_RECEIVED);
					}else if (soapMethodName.equalsIgnoreCase("GetMenuLists")) {
						parseWebApi.ParseMenuList(this, database, webApiService, jsoninfo);
					}else if (soapMethodName.equalsIgnoreCase("GetNewPOI")) {
						parseWebApi.ParsePoi(this, database, webApiService, jsoninfo);
					}else if (soapMethodName.equalsIgnoreCase("GetNewMenuItems")) {
						// The view is refreshed before the new menu items are parsed.
						RefreshCurrentView();
						parseWebApi.ParseMenu(this, database, webApiService, jsoninfo);
					}else if (soapMethodName.equalsIgnoreCase("GetMarketingItems")) {
						parseWebApi.ParseMarketing(this, database, webApiService, jsoninfo);
					}else if (soapMethodName.equalsIgnoreCase("GetFMUpdates")) {
						parseWebApi.ParseFM(this, database, webApiService, jsoninfo);
					}else if (soapMethodName.equalsIgnoreCase("GetImageFiles")) {
						parseWebApi.ParseImageFilesOnServer(this, database, webApiService, jsoninfo);
						clearSyncStatusBarMessage();
					}else if (soapMethodName.equalsIgnoreCase("GetPackageFiles")) {
						// Package files are the last reply handled in this chain, so the end of
						// the web API run is logged here.
						parseWebApi.ParsePackageFilesOnServer(this, database, webApiService, jsoninfo);
						addNewEventToLog(EventLoggingList.LOGGING_EVENTS.WEBAPI_END);
						clearSyncStatusBarMessage();
					}
				}
				
			} else {
				CityAppWebApi.stopAfterLogin = false;
				Log.i(TAG,"checkWebApiResult stopAfterLogin");
				updateAppStatusBarMessage(R.string.sync_ended);
				
			}

		} catch (Exception ex) {
			Log.e(TAG,"checkWebApiResult method="+ soapMethodName +" Exception: "+ ex.getMessage());
		}
	}	
	
	@Override 
	protected void RootmenuDataHasChanged(){
    	super.RootmenuDataHasChanged();
	}
	
	//###########################################################
	// WebApi data has changed and a new file download will start
	//###########################################################
	private void WebApiDataHasChanged(Intent intent){
		try{
			// Only an extra value of 1 counts as a change; a missing extra defaults to 0 and is
			// ignored.
			int datasent = intent.getIntExtra(getPackageName()+".webapiparse.datachanged",0);
			if (datasent==1){
	    		WebApiUpdateHasChanged();
				clearSyncStatusBarMessage();
	    	}
		} catch(Exception ex){
			Log.e(TAG,"WebApiDataHasChanged=" + ex.getMessage());
		}
	}
	
	//##########################################
	// inform user when WebApi update is ready
	//##########################################
	private void WebApiUpdateIsReady(Intent intent){
		try{
			clearSyncStatusBarMessage();
			updateAppStatusBarMessage(R.string.sync_ended);
			
			// A value of 1 marks the update as finished; this changes which pause threshold
			// onResume uses.
			int datasent = intent.getIntExtra(getPackageName()+".webapiparse.ready",0);
			if (datasent==1){
				WebApiUpdateHasFinished = true;
				WebApiIsReady();
	    	}
		} catch(Exception ex){
			Log.e(TAG,"WebApiUpdateIsReady=" + ex.getMessage());
		}
	}

	//#########################################################
	// New marketing or map or media or image files are ready
	//#########################################################
	private void NotifAFileIsDownloaded(Intent intent){
		try{
			// A file name containing any of the three database names opens the install prompt;
			// every other file goes to the base class handler.
			String fname= intent.getStringExtra(getPackageName()+".downloadmanager.DATA");
			if (fname!=null && fname.length()>0){
				if (fname.contains(Database.DBNAME)||fname.contains(Database.DBNAME_ZIP) 
					 || fname.contains(Database.DBNAME_SERVER)){
					handleNewDatabaseIsDownloaded();
				}else{
					fileIsDownloaded(fname);
				}
			}
		} catch (Exception ex){
			Log.e(TAG,"FileisDownloaded="+ ex.getMessage());
		}		
	}
	@Override
	public void fileIsDownloaded(String fname){
		super.fileIsDownloaded(fname);
	}
	
	//**********************************************
	// schedule web api login with current location
	//**********************************************
	private void ScheduleWebApiLogin(){
		// The no-argument form always performs a full delayed login.
		ScheduleWebApiLogin(false);
	}
	@Override
	protected void ScheduleWebApiLogin(boolean sendconfigonly){
		try{
			// When offline, only the status bar is updated and no login is attempted.
			if (isOnline(false)){
				setLocationInfoForWebApi();
				
				// A token that is null or shorter than 10 characters counts as not logged in;
				// sendconfigonly forces a login even when a token exists.
				if (webApiService.getApiToken() == null 
							|| webApiService.getApiToken().length()<10
							|| sendconfigonly){

		    		List<NameValuePair> parameters = new ArrayList<NameValuePair>();
		    		
		    		parameters.add(new BasicNameValuePair("apikey", webApiService.getConfigActive().getWebServiceApiKey()));
		    		parameters.add(new BasicNameValuePair("pw", webApiService.getConfigActive().getWebServiceApiPassword()));
		    		parameters.add(new BasicNameValuePair("idcity", String.format("%d",Config.getApplicationCityID())));
		    		// Example: major version 2, minor version 5 and city id 7 give "CG-2-5-7".
		    		parameters.add(new BasicNameValuePair("idcaller", String.format	("CG-%d-%d-%d",
		    									Config.APPLICATION_VERSION_MAJOR,Config.APPLICATION_VERSION_MINOR,Config.getApplicationCityID())));
		  			
		    		// Example datacaller:
		    		// "uid:android;udid:emulator;gcm:none;lat:0.0;long:0.0;FREEAPP", before the
		    		// GCM and log parts are adjusted.
		    		String info = String.format("%s;%s", webApiService.getLoginDataInfo(), webApiService.getLocationInfo());
		    		if (Config.isLicenseIsRequired()) {
		    			if (Config.isLicenseValid()) {
		    				info += ";LICOK";
		    			}else{
		    				info += ";LICERR";
		    			}
		    		}else{
		    			info+= ";FREEAPP";
		    		}
		    		
		    		// If a GCM id became available after initDelayedServices, ";gcm:none" is
		    		// removed and the real id is appended.
		    		if (!info.contains(";gcm:") || info.contains(";gcm:none")){
		    			if (hasGoogleCMRegistrationNumber()) {
		    				info = info.replace(";gcm:none", "");
		    				info += ";gcm:"+ getGoogleCMRegistrationNumber();
		    			}
		    		}

		    		// Append current log statistics data
		    		String escaped = Net.EscapeForXML(logList.getAsJsonString());
		    		info = info+";log:"+escaped ;
		    		
		    		parameters.add(new BasicNameValuePair("datacaller", info));
		    		parameters.add(new BasicNameValuePair("dateupdated", String.format("%d", database.getDBConfig().timeupdated)));
		    		parameters.add(new BasicNameValuePair("version", String.format("%d",database.getDBConfig().getVersion())));
		    		
		    		// A config-only login runs at once and sets stopAfterLogin so that
		    		// checkWebApiResult discards its reply; a normal login waits
		    		// WEBAPI_START_DELAY_INSECONDS seconds.
		    		if (sendconfigonly) {
		    			CityAppWebApi.stopAfterLogin = true;
		    			webApiService.Login(this,parameters);
		    		}else{
		    		 	webApiService.DelayedLogin(this,WEBAPI_START_DELAY_INSECONDS,parameters);
		    		 	addNewEventToLog(EventLoggingList.LOGGING_EVENTS.LOGIN_START);
		    		}
				
				} else {
					// already logged in: request menu list updates after a delay
					addNewEventToLog(EventLoggingList.LOGGING_EVENTS.NEW_DB);
					// Already logged in: unless server access is POOR, a menu list update request
					// is sent after 20000 ms, using rootmenuContext as the context.
					if (webApiService.getServerAccessQuality() != WebApi.SERVER_ACCESS_QUALITY.POOR){
						if (parseWebApi==null){
							parseWebApi = new CityAppWebApiParse(this);
						}
						Handler handler = new Handler();
						handler.postDelayed(new Runnable() {
						public void run()
						{
							Rootmenu.this.parseWebApi.sendMenuListUpdateRequest(Rootmenu.this.rootmenuContext,
									Rootmenu.this.database, Rootmenu.this.webApiService);
						}
						}, 20000);
					}
				}
			}else{ // offline
				updateAppStatusBarMessage(R.string.offline);
				clearSyncStatusBarMessage();
			}
		}catch(Exception ex){
			Log.e(TAG,"ScheduleWebApiLogin "+ex.getMessage());
		}
	}
	
	//#############################################################
	// database is ready, determine local server access speed and
	// and schedule api login
	// download option will be enabled if network connection is good
	//#############################################################
	private void DatabaseIsReady(Intent intent){
		try{
			
			// Issue warning if GooglePlay modul is missing
			if (!isGooglePlayWarningOn && !GooglePlay.isServiceAvailable(this, true)){
				Log.w(TAG,"GooglePlay modul is not available.");
				isGooglePlayWarningOn=true;
			}

			// A missing extra reads as 0. LOADED refreshes the UI and enables downloads,
			// DATA_WEBAPI starts the login and the iBeacon service, and any other value is only
			// logged.
			int datasent = intent.getIntExtra(getPackageName()+".database.data",0);
			if (datasent==Database.DATABASE_READY_LOADED){
				Log.i(TAG,"-> DatabaseIsReady");
	    		
	    		dimmViewSwitcher(false);
	    	
	    		setEnableDownload(true); // local database ready
	    		
	    		// When the root menu is showing it refreshes after 500 ms; otherwise the base
	    		// class handles the change for the open view.
	    		if (getCurrentViewSourceID() == CURRENTVIEW_SOURCEID.ROOTMENU){
	    			// refresh the root menu view after a short delay
	    			Handler mHandler = new Handler();
	    			mHandler.postDelayed(
		    					  new Runnable() {
		                              @Override
		                              public void run(){
		                            	  Rootmenu.this.RootmenuDataHasChanged();
	       					          }
	                              }, 500);	    			
	    		}else{
	    			// refresh if other menu item was opened before
	    			DatabaseHasChanged();
	    		}
	    		
	    	}else if (datasent==Database.DATABASE_READY_DATA_WEBAPI){
	    		// start WebApi update and iBeacon service
	    		DatabaseIsReadyForWebApi();
	    		startIbeaconService();
	    		
	    	}else{
	    		Log.i(TAG,"DatabaseIsReady => NOT !");
	    	}
		} catch(Exception ex){
			Log.e(TAG,"DatabaseIsReady="+ex.getMessage());
		}
	}

	@Override
	protected boolean DatabaseHasChanged(){
    	return super.DatabaseHasChanged();
	}
	
	//######################################################
	// Database is ready, starts WEB-API login after reply
	//######################################################
	private void DatabaseIsReadyForWebApi(){
		try{
			// Without a licence requirement this runs on every call; with one, it runs only with a
			// valid licence and only once. Quality is set to OFFLINE until the AsyncTask measures
			// it.
			if (!Config.isLicenseIsRequired() || (Config.isLicenseValid() && !WebApiLoginActivated)){
		 		WebApiLoginActivated = true;
		 		webApiService.serverAccessQuality = WebApi.SERVER_ACCESS_QUALITY.OFFLINE;
		 		if (isOnline(false)){
		 			 // create async-task to check quality and start web service in worker thread
		 			 QualityCheckAndWebServiceStart task = new QualityCheckAndWebServiceStart(); 
		 			 task.execute(new String[]{});
		 		}else{
		 			Log.w(TAG,"Webapi login: offline");
		 		}
		 		
			}else{
				Log.w(TAG,"Webapi login: skipped");
			}
		}catch(Exception ex){
			Log.e(TAG,"DatabaseIsReadyForWebApi="+ex.getMessage());
		}
	}
	
	private void DatabaseAction(Intent intent){
		try{

			String actionName = intent.getStringExtra(getPackageName()+".database.action");
			if (actionName!=null){
				// "mur" signals that menu item updates are ready.
				if (actionName.equalsIgnoreCase("mur")){ //menu update
					MenuItemUpdatesAreReady();
				}else if(actionName.equalsIgnoreCase(".database.rootchanged")){
					RootmenuDataHasChanged();
				}
			}
		}catch(Exception ex){
			Log.e(TAG,"DatabaseAction=" + ex.getMessage());
		}
	}

	//#######################################################
	// Database is received (may be trigged by WebServices) 
	// ask user if it should be installed
	//#######################################################
	private void handleNewDatabaseIsDownloaded(){
		DoYouWantToInstallNewDatabase();
	}
	
    @Override
    protected void continueInstallNewDatabaseConfirmed(){
		// Downloads are disabled and the root menu is shown first; 1000 ms later the database is
		// closed if open and the project database is loaded again.
		setEnableDownload(false);    		
		ShowRootMenuImmediately(true);
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
		public void run()
		{
			Log.w(TAG,"-- New database has to be installed ---"); 
			if (Rootmenu.this.database!=null){
				if(Rootmenu.this.database.isOpen()){
					Rootmenu.this.database.close();
					
				}
				Rootmenu.this.database.LoadProjectDatabase(Rootmenu.this.rootmenuContext, R.string.loading);
			}
		}
		}, 1000);		
    }
 
    @Override
    protected void continueInstallNewDatabaseDismissed(){
		// If the user declines the new database, downloads are re-enabled and the iBeacon list is
		// requested using the current database.
		setEnableDownload(true);    		
		if (parseWebApi==null){
    		parseWebApi = new CityAppWebApiParse(this);
    	}
		
		CityAppWebApi.stopAfterLogin = false;
		parseWebApi.GetIbeaconsFromServer(database, webApiService);
    }
   	
	private void RemoveTempPackageFiles(){
		// Leftover image, map and media package zips are removed from both external and internal
		// storage.
		String[] inamesToDelete = {
				"imagepack.zip",
				"mappack.zip",
				"mediapack.zip"};
		
		for (String str : inamesToDelete){
			FileUtility.deleteFileFromExternalFolder(this, str);
		}
		for (String str : inamesToDelete){
			FileUtility.deleteFileFromInternalFolder(this, str);
		}
	}
	
    @Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// change with screen rotation change
		initActivity();	
	}
   
	 @Override  
	 public boolean onKeyDown(int keyCode, KeyEvent event) {  
		 // Back and Enter both navigate to the previous screen and return false instead of using
		 // the default key handling.
		 if (keyCode == KeyEvent.KEYCODE_BACK){  
			 NavigationToPreviousScreen();
			 return false; // disable default behavior
		 } else 
		 if (keyCode == KeyEvent.KEYCODE_ENTER){
			 NavigationToPreviousScreen(); // behave as BACK function
			 return false; // disable default behavior
		 }
		 return super.onKeyDown(keyCode, event);
	 }
		
	/**
	 * Measures server ping time before logging in. onPreExecute, on the UI thread, resets the ping
	 * to 0, sets quality to POOR and starts the check. doInBackground polls every 100 ms until a
	 * non-zero ping or a timeout (about 200 polls at 20000 ms). onPostExecute then always
	 * schedules the login and logs the ping, which is 0 after a timeout.
	 */
	private class QualityCheckAndWebServiceStart extends AsyncTask<String, Void, Boolean>{
	
		@Override
		protected void onPreExecute(){
			super.onPreExecute();
			webApiService.serverPingTimeMilliSec = 0;
			webApiService.serverAccessQuality = WebApi.SERVER_ACCESS_QUALITY.POOR;
			webApiService.checkServerAccessTime();
		}
		
		// Define the background task
		@Override
		protected Boolean doInBackground(String... params) {
			Date start = new Date();
			while (webApiService.serverPingTimeMilliSec==0){
				try 
				{
					Thread.sleep(100);
					Date now = new Date();
					if (now.getTime()-start.getTime()>WEBAPI_SERVER_ACCESS_TIMEOUT){
						Log.w(TAG,"WebApi server did not return call at QualityCheckAndWebServiceStart. TIMEOUT.");
						break;
					}
				} catch (InterruptedException e) {
						e.printStackTrace();
						break;
				}
			}
			// The result is always true; onPostExecute does not read it.
			return true;
		}

		@Override
		protected void onPostExecute(Boolean status) {
			ScheduleWebApiLogin();
			
			addNewEventToLog(EventLoggingList.LOGGING_EVENTS.NET_SPEED,(int)webApiService.serverPingTimeMilliSec);
		 }
	}	

	/**
	 * Upper limit in milliseconds for waiting on the server ping in
	 * QualityCheckAndWebServiceStart.
	 */
	private static final long WEBAPI_SERVER_ACCESS_TIMEOUT=20000;
	
}
