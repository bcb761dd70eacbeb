/*
 * Activity base that gets a Google Cloud Messaging registration id, caches it in private
 * preferences tied to the app's version code, and clears the launcher icon badge. onCreate and
 * onResume check for Play Services and load the cached id through getGCMRegistrationId. When no
 * usable id is present they start registerPushNotifInBackground, whose worker thread calls
 * registerAndroidToPushNotif to register and then persist the id with storeGCMRegistrationId. The
 * registeringPushNotif flag is set before the task starts and cleared in onPostExecute, and it
 * keeps onResume from reloading or starting a second registration while one runs. Badges are reset
 * on start, stop and destroy, and the message receiver is attached only when a subclass calls
 * RegisterBroadcastReceiver.
 */
package com.melrebex.projects.cityapp.ui.base;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.melrebex.projects.cityapp.ui.Config;
import com.melrebex.projects.cityapp.ui.Rootmenu;
import com.melrebex.wds.net.Net;

import java.util.Iterator;
import java.util.List;

public class PushNotifBase extends BeaconActivityBase {

    /**
     * Request code passed to getErrorDialog, so the result of the Play Services resolution screen
     * comes back to the activity under this code.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    /**
     * Tag used on log messages.
     */
    private   static String TAG = "PushNotifBase";

    /**
     * Created lazily in onCreate, onResume or the background registration, and closed and nulled
     * in onDestroy.
     */
    private GoogleCloudMessaging gcm = null;
    
    /**
     * Non-null only between RegisterBroadcastReceiver and UnregisterBroadcastReceiver; the null
     * checks make repeated calls to either method harmless.
     */
    private PushNotifBroadcastReceiver receiver = null;

    // Set on the UI thread while a background registration is running.
    private boolean registeringPushNotif = false;

    
	 // Google Cloud Messaging 
	public static final String PROPERTY_REG_ID = "gcmRegID";
	private static final String PROPERTY_APP_VERSION = "gcmAppVersion";
    
	/**
	 * Null means no usable id. Written on the UI thread by getGCMRegistrationId and on the worker
	 * thread by registerAndroidToPushNotif.
	 */
	public	String AndroidPushNotifRegID = null;
	
	 @Override  
	    public void onCreate(Bundle savedInstanceState) {  
		 super.onCreate(savedInstanceState);  
		 	
		 // check if we have Google Cloud services
		 if (isGooglePlayAndCloudServiceAvailable(true)){
			 gcm = GoogleCloudMessaging.getInstance(getApplicationContext());
             // Loads the cached id into AndroidPushNotifRegID, which the next line checks; the
             // return value is not needed.
             getGCMRegistrationId();
             if(!hasGoogleCMRegistrationNumber()) {
            	 registerPushNotifInBackground();    	            	
             }	     
		 } else {
			 Log.i(TAG, "No valid Google Play Services APK found.");		
		 }		   
		 
	  }

	
	@Override
	protected void onStart() {
		super.onStart();
		hideAppIconBadge(); 		
	}


	@Override
	protected void onResume() {
		super.onResume();
		 // check if we have Google Cloud services
		 if (isGooglePlayAndCloudServiceAvailable(false)){
			 if (gcm == null) {
	  	     	gcm = GoogleCloudMessaging.getInstance(getApplicationContext());
			 }
	     	
	     	// Re-read on every resume unless a registration is running, so a cached id dropped after
	     	// an app update triggers a fresh registration here.
	     	if (!registeringPushNotif) {
	     	getGCMRegistrationId();
	        if(!hasGoogleCMRegistrationNumber()) {
	        	registerPushNotifInBackground();
	        }
	     	}
	     }
	}


	@Override
	protected void onStop() {
		super.onStop();
		hideAppIconBadge(); 
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			if( gcm != null) {
				gcm.close();
				gcm = null;						
			}
		    hideAppIconBadge(); 
		} catch (Exception ex) {
			Log.e(TAG, "onDestroy Exception="+ex.getMessage());
		}
	
	}

	/**
	 * Sets badgecount 0 for this package through the badge content provider. The method returns
	 * after the update call even if no row matched. The broadcast fallback setAppIconBadge(0) runs
	 * only when parsing or updating throws, for example on a device without that provider.
	 */
	protected void hideAppIconBadge() {
		try {
			ContentValues cv = new ContentValues();
			cv.put("badgecount", Integer.valueOf(0));
			Uri uri = null;
			try { // hack
				uri = Uri.parse("content://com.sec.badge/apps");
			} catch (Exception ex) { // uri is not available
				Log.i(TAG, "hideAppIconBadge " + "content://com.sec.badge/apps is not available: " + ex.getMessage());
			}

			if (uri != null) {
				// The selection limits the update to the row for this app's package.
				getContentResolver().update(uri, cv, "package=?", new String[]{getApplicationContext().getPackageName()});
				return;
			}
		} catch (Exception ex) {
			Log.w(TAG, "hideAppIconBadge " + "exception: " + ex.getMessage());
		}

		setAppIconBadge(0);
	}

	protected void setAppIconBadge(int value) {
		//uses Android Intent.ACTION_BADGE_COUNT_UPDATE
		try {
			Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");  
			intent.putExtra("badge_count", value);  
			intent.putExtra("badge_count_package_name", getPackageName());  
			// The launcher class name tells the receiving launcher which icon's badge to change.
			intent.putExtra("badge_count_class_name", getLauncherClassName() );
			this.sendBroadcast(intent);
		} catch (Exception ex) {
			Log.e(TAG, "setAppIconBadge exception: " + ex.getMessage());
		}
	}

	// get this app launcher class
	protected String getLauncherClassName() {
		// Returns the first launcher activity whose package matches this app, ignoring case. If
		// there is no match or the query throws, it builds a name instead: for package a.b that
		// gives "a.b.AppWrapper".
		try {
			PackageManager pm = getPackageManager();
			Intent intent = new Intent(Intent.ACTION_MAIN);                  
			intent.addCategory(Intent.CATEGORY_LAUNCHER);                    
			List<ResolveInfo>resolveInfos = pm.queryIntentActivities(intent, 0);                
			for (ResolveInfo resolveInfo : resolveInfos) {                       
				String pkgName = resolveInfo.activityInfo.applicationInfo.packageName;                       
				if (pkgName.equalsIgnoreCase(getPackageName())) {                               
					return resolveInfo.activityInfo.name; 
				}                
			}
		} catch (Exception ex) {
			Log.e(TAG, "getLauncherClassName exception: " + ex.getMessage());			
		}
		 
		// Hardcoded fallback
	    return getPackageName()+".AppWrapper";
	}

	// ******************************************************
	// Push notifications section
	// ******************************************************

	protected void RegisterBroadcastReceiver() {
		try 
		{
			if(receiver == null) 
			{
				receiver = new PushNotifBroadcastReceiver();
				IntentFilter filter = new IntentFilter();
				filter.addAction("com.google.android.c2dm.intent.RECEIVE");
				filter.addAction("com.google.android.c2dm.intent.REGISTRATION");
				// Filtering on the package name as a category limits delivery to messages
				// addressed to this app.
				filter.addCategory(getPackageName());  
				// Enforce to receive only from apps which have permission "com.google.android.c2dm.permission.SEND"
				registerReceiver(receiver, filter, "com.google.android.c2dm.permission.SEND",null);
			}      	
		} catch(Exception ex) {
			Log.e(TAG, ex.getMessage());
		}
	}

	protected void UnregisterBroadcastReceiver() 
	{ 
		try {
			if(receiver != null) { 
				unregisterReceiver(receiver);  
				receiver = null;
			}
		} 
		catch (Exception ignored) {
			// Just in case: should not happen
		} 
	}


	/**
	 * The flag is set on the UI thread before the task starts. onPostExecute clears it whether
	 * registration succeeded or failed, because doInBackground catches every exception. The
	 * returned msg is always empty and is unused.
	 */
	protected void registerPushNotifInBackground() {  
	    registeringPushNotif = true;
	    new AsyncTask<Void, Void, String>() {  
	        @Override  
	        protected String doInBackground(Void...params) {  
	            String msg = "";  
	            try {
	            	registerAndroidToPushNotif();	            	     		
	            } catch (Exception ex) {  
	                Log.e(TAG, "registerPushNotifInBackground exception: " , ex);
	                
	            }  
	            return msg;  
	        }  
	        @Override  
	        protected void onPostExecute(String msg) {
	            registeringPushNotif = false;
	        }  
	    }.execute(null, null, null);
	}

	/**
	 * gcm.register blocks on the network, so this must run off the UI thread, as
	 * registerPushNotifInBackground arranges. Registration is attempted only when the project
	 * number passes hasGoogleProjectNumber and the device is online.
	 */
	protected void registerAndroidToPushNotif() {
		try {
			if(hasGoogleProjectNumber() && Net.isOnline(this) && Config.GOOGLE_CLOUD_MESSAGES_PROJECT_NUMBER != null) 
		    {
				if (gcm == null) {
					gcm = GoogleCloudMessaging.getInstance(getApplicationContext());
		     	}
		     	if (gcm != null) {
		     		// The id is stored only after register returns. If register throws, the outer
		     		// catch logs it and neither the field nor the preferences change.
		     		AndroidPushNotifRegID = gcm.register(Config.GOOGLE_CLOUD_MESSAGES_PROJECT_NUMBER);
		     		Log.i(TAG, "registerAndroidToPushNotif Registration ID is received: " + AndroidPushNotifRegID);
		            storeGCMRegistrationId();
		     	} else {		     
		     		// No Google Cloud service
		     		Log.w(TAG,  "registerAndroidToPushNotifGoogle GCM SERVICE_NOT_AVAILABLE. Project number is missing or offline ?");
		     	}
		    } else {
		    	Log.e(TAG, "registerAndroidToPushNotif: Google project number is missing or offline! Config.GOOGLE_CLOUD_MESSAGES_PROJECT_NUMBER?");
		    }
		}catch (Exception ex) {
			Log.e(TAG, "registerAndroidToPushNotif exception: " + ex.getLocalizedMessage());
		}
	}

        
	protected boolean hasGoogleProjectNumber() {
	    // A project number must be longer than 8 characters, so a 12-digit number passes and
	    // "12345678" fails.
	    return Config.GOOGLE_CLOUD_MESSAGES_PROJECT_NUMBER != null && Config.GOOGLE_CLOUD_MESSAGES_PROJECT_NUMBER.length()>8;    	
	}

	protected boolean hasGoogleCMRegistrationNumber() {	    
	    // An id counts as present only when it is longer than 4 characters. getGCMRegistrationId
	    // has already turned an empty stored value into null.
	    return AndroidPushNotifRegID != null && AndroidPushNotifRegID.length()>4;
	}

	protected String getGoogleCMRegistrationNumber() {
		return AndroidPushNotifRegID;
	}
    
	/**
	 * Returns true only for ConnectionResult.SUCCESS; a non-recoverable code, a suppressed dialog
	 * or an exception all yield false.
	 */
	protected boolean isGooglePlayAndCloudServiceAvailable( boolean showErrorDialog) {
		boolean valid = false;
		try {
			// Check device for Google Play services.
			int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
			if (resultCode != ConnectionResult.SUCCESS) {
				if (showErrorDialog && GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
		             GooglePlayServicesUtil.getErrorDialog(resultCode, this, PLAY_SERVICES_RESOLUTION_REQUEST).show();
		        } else {
		            Log.i(TAG, "This device is not supported.");	            
		        }
		    } else {
		    	if(showErrorDialog)
		    		Log.i(TAG, "This device is GooglePlay supported.");
		    	valid = true;
	    	}
		 } catch (Exception ex) {  
			 Log.e(TAG, "registerAndroidToPushNotif exception: ", ex);

		 }  
		return valid;
	}

	/**
	 * Clears the field first, then loads the stored id. The result is null when no id is stored or
	 * when the saved version code differs from the installed one. For example, a saved 12 with an
	 * installed 13 gives null, which makes the caller register again.
	 */
	private String getGCMRegistrationId() { 
	    AndroidPushNotifRegID = null;
		try {		    
		    final SharedPreferences prefs = getPreferences();
		    AndroidPushNotifRegID = prefs.getString(PROPERTY_REG_ID, "");
		    if (AndroidPushNotifRegID != null && !AndroidPushNotifRegID.isEmpty()) {
		        // Check if app was updated; if so, it must clear the registration ID
		        // since the existing regID is not guaranteed to work with the new
		        // app version.
		        int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
		        int currentVersion = getAppVersion();
		        if (registeredVersion != currentVersion) {
		            //  App version changed.
		        	Log.i(TAG, "GCM App version changed.");
		        	AndroidPushNotifRegID = null;
		        } else {
		        	Log.i(TAG, "AndroidPushNotifRegID=" + AndroidPushNotifRegID);
		        }
		    } else  { 
		    	Log.w(TAG, "GCM Registration not found.");
		    	AndroidPushNotifRegID = null;
		    }
		} catch (Exception ex) {
			Log.e(TAG, "storeGCMRegistrationId exception: ", ex);
		}
	    
	    return AndroidPushNotifRegID;
	}

	/**
	 * Saves the id (null becomes "") together with the current version code, which
	 * getGCMRegistrationId later compares. commit writes synchronously, which happens here on the
	 * registration worker thread.
	 */
	private void storeGCMRegistrationId() { 
		try {
			final SharedPreferences prefs = getPreferences();
		    int appVersion = getAppVersion();
		    Log.i(TAG, "Saving GCM regId on app version " + appVersion);
		    SharedPreferences.Editor editor = prefs.edit();
		    editor.putString(PROPERTY_REG_ID, AndroidPushNotifRegID==null? "":AndroidPushNotifRegID);
		    editor.putInt(PROPERTY_APP_VERSION, appVersion);
		    editor.commit();
		} catch (Exception ex) {
			Log.e(TAG, "storeGCMRegistrationId exception: ", ex);
	    }
	}

	protected SharedPreferences getPreferences() {
	      // The file is named after Rootmenu's simple name, so any code opening preferences under
	      // that name sees the same id and version keys.
	      return getSharedPreferences(Rootmenu.class.getSimpleName(),Context.MODE_PRIVATE);
	}

	/**
	 * Returns the installed versionCode, or 0 if the package lookup fails.
	 */
	protected int getAppVersion() {
	    int  appVersion = 0;
	    try {
	        PackageInfo packageInfo = getPackageManager()
	                .getPackageInfo(getPackageName(), 0);
	        appVersion = packageInfo.versionCode;
	    } catch (NameNotFoundException e) {
	        // should never happen
	        Log.e(TAG, "getAppVersion exception: ", e);
	    }

	    return appVersion;
    }
}
