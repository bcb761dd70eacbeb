/*
 * Forwards broadcasts to a Rootmenu screen. RegisterReceiver registers this receiver twice: with
 * the Rootmenu context, for a license action and for actions prefixed with the app package name,
 * and with the LocalBroadcastManager, for the application's own filter. onReceive passes every
 * intent on to the stored Rootmenu. That stored field is shared by registration, onReceive and the
 * no-argument UnRegisterReceiver, so unregistering undoes both registrations only while it still
 * holds the Rootmenu that was registered.
 */
package com.melrebex.projects.cityapp.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.melrebex.projects.cityapp.application.CityAppApplication;

public class RootmenuBroadcastReceiver extends BroadcastReceiver {

	/**
	 * Target of every received intent; while it is null, onReceive drops intents.
	 */
	public  Rootmenu  rootmenu = null;
	private static final String TAG = "RootmenuBroadcastReceiver";

    public RootmenuBroadcastReceiver() {
    	
    }
    
    public RootmenuBroadcastReceiver(Rootmenu rootmenuView) {
    	rootmenu = rootmenuView;	
    }
    
    
	public void RegisterReceiver() {
		RegisterReceiver(rootmenu);
	}
	
	public void RegisterReceiver(Rootmenu rootmenuView) {
	
		// The field is overwritten even with null, and a null argument then skips registration
		// entirely.
		rootmenu = rootmenuView;
		
    	try {
    		if (rootmenu != null) {
    			String appname = rootmenu.getPackageName();
    			
		        IntentFilter intentFilter = new IntentFilter();
		        intentFilter.addAction("com.melrebex.wds.security.intent.LICENSE");
		        // The actions are built from the package name, so a package "a.b" yields
		        // "a.b.intent.RESPONSEOK".
		        intentFilter.addAction(appname + ".intent.RESPONSEOK");
		        intentFilter.addAction(appname + ".intent.RESPONSEERROR");
		        intentFilter.addAction(appname + ".downloadmanager.READY");
		        intentFilter.addAction(appname + ".database.ready");
		        intentFilter.addAction(appname + ".database.action");
		        
		        // This registerReceiver() is done for reception of any system broadcast intent
		        rootmenu.registerReceiver(this, intentFilter);
		        
		        // Register for receiving any local application broadcast intent
		        LocalBroadcastManager.getInstance(rootmenu).registerReceiver(this, new IntentFilter(CityAppApplication.APPLICATION_BROADCAST_INTENT_FILTER));
		    
    		}
    	}
    	catch(Exception ex) {
    		// Failures are only logged; if the local registration throws, the context registration
    		// made just before it stays in place.
    		Log.e(TAG, "RegisterReceiver" + ex.getMessage());
    	}		
	}
	
	public void UnRegisterReceiver() {

		if (rootmenu != null) {
		    // Unregister for receiving any local application broadcast intent    
	        LocalBroadcastManager.getInstance(rootmenu).unregisterReceiver(this);
	        
	        // Unregister for system intent broadcast reception
	        UnRegisterReceiver(rootmenu);	
		}
	}
	
	/**
	 * Removes only the context registration. Android throws for a receiver that is not registered,
	 * and that exception is logged here.
	 */
	public void UnRegisterReceiver(Rootmenu rootmenuView) {
 
		if (rootmenuView != null) {
			try {
		    	rootmenuView.unregisterReceiver(this);
			}
			catch (Exception ex) {
				Log.e(TAG, "UnRegisterReceiver" + ex.getMessage());
			}
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
    	if (rootmenu != null)
            rootmenu.IncomingBroadcastHandler(context, intent);
	}

}
