package com.melrebex.wds.security;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

/** 
 * Keeps the license status in the shared preferences.
 */
@SuppressLint("WorldWriteableFiles")		
public class License {
	
	/**
	 * These file and key names address values already stored on the device. Renaming any of them
	 * makes earlier values unreadable, so every read falls back to the default 0.
	 */
	public static final String SHAREDV_FILE  	= "SharedPref";
	public static final String SHAREDV_0 		= "EngErv";
	public static final String SHAREDV_1 		= "ErvFiz";
	public static final String SHAREDV_2 		= "ErvTS";
	
	public static final String INTENT_STATUSCHANGE		= "com.melrebex.wds.security.intent.LICENSE";

	/* The intent extra carrying the license validity */
	public static final String INTENTEXTRA_STATUSVALID	= "com.melrebex.wds.security.intent.VALID";
	
	/** The value for valid license */
	public static final int LICINV_VALID_OK 	= 852934;
	
	/** The value for invalid license */
	public static final int LICINV_VALID_ERROR 	= 580924;
	
	/** The value for premium version */
	public static final int LICINV_VALID_PREM 	= -2396;
	
	/** The value for lite version */
	public static final int LICINV_VALID_LITE 	= 458465;

	/** 
	 * Get the shared preferences handle. 
	 * @param context
	 * @return null on error or the SharedPreferences handle 
	 */
	@SuppressWarnings("deprecation")
	private static SharedPreferences getPrefsFrom(Context context) {
        // With a null context this returns null. Callers then throw inside their own try blocks,
        // so the getters return false and the setters store nothing.
        SharedPreferences retc = null;
        if (context != null)
        	retc = context.getSharedPreferences(SHAREDV_FILE, Context.MODE_PRIVATE);        
        return retc;
	}
	
	
	
	/**
	 * Show if the version is valid.
	 * @param context
	 * @return true if is valid the retrieved preference content
	 */
	public static boolean isValid(Context context) {
		boolean retc = false;
		try { 
			int filecontent = 0;
			SharedPreferences mPrefs = getPrefsFrom(context);
			// A key that was never written reads as 0, which matches no constant, so an unset
			// status counts as not valid. Only the exact OK value yields true.
			filecontent = mPrefs.getInt(SHAREDV_0, 0);
			if (filecontent == LICINV_VALID_ERROR)
				retc = false;
			else if (filecontent == LICINV_VALID_OK)
				retc = true;
		} catch (Exception ex) {
			Log.v("License",ex.getMessage());
		}			
		return retc;
	}


	/**
	 * Show if the licence is the paid version.
	 * @param context
	 * @return true if the stored value is the premium one
	 */
	public static boolean isPremium(Context context) {
		boolean retc = false;
		try { 
			int filecontent = 0;
			SharedPreferences mPrefs = getPrefsFrom(context);
			// Only the exact premium value returns true. The lite value, 0 for an unset key, or
			// any other int all give false.
			filecontent = mPrefs.getInt(SHAREDV_1, 0);
			if (filecontent == LICINV_VALID_PREM)
				retc = true;
			else 
				retc = false;
		} catch (Exception ex) {
			Log.v("License",ex.getMessage());
		}			
		return retc;
	}
	
	
	
	public static boolean isLite(Context context) {
		//Returns the premium status
		return isPremium(context);
	}

		
	/** 
	 * Set as valid the license through updating the shared prreferences file.
	 * @param context
	 * @param filecontent
	 */
	public static void setValid(Context context, int filecontent) {
		// Any value other than OK also forces ErvFiz to the lite value in the same commit. An OK
		// value leaves ErvFiz as it was.
		try {
			SharedPreferences mPrefs = getPrefsFrom(context);		
			SharedPreferences.Editor ed = mPrefs.edit();	 
			ed.putInt(SHAREDV_0, filecontent);
			if (filecontent != LICINV_VALID_OK) 
				ed.putInt(SHAREDV_1, LICINV_VALID_LITE);
			ed.putLong(SHAREDV_2, System.currentTimeMillis());
		    // commit writes synchronously, so receivers of the broadcast that follows already read
		    // the new values.
		    ed.commit();
		    // The broadcast extra is true only for the exact OK value.
		    sendIntentBroadcast(context,(filecontent==LICINV_VALID_OK));
		} catch (Exception ex) {
			Log.v("License",ex.getMessage());
	   	}			
	}
	

	/** 
	 * Set as premium the license through updating the shared prreferences file.
	 * @param context
	 * @param filecontent
	 */
	public static void setPremium(Context context, int filecontent) {
		try {
			SharedPreferences mPrefs = getPrefsFrom(context);		
			SharedPreferences.Editor ed = mPrefs.edit();	 
			// The value is stored as given and no broadcast is sent, unlike setValid.
			ed.putInt(SHAREDV_1, filecontent);
		    ed.commit();
		} catch (Exception ex) {
			Log.v("License",ex.getMessage());
	   	}			
	}

	
	
	/**
	 * Set the actual version to lite.
	 * @param context
	 */
	public static void setToLite(Context context) {
		try {
			SharedPreferences mPrefs = getPrefsFrom(context);		
			SharedPreferences.Editor ed = mPrefs.edit();	 
			ed.putInt(SHAREDV_1, LICINV_VALID_LITE);
		    ed.commit();
		} catch (Exception ex) {
			Log.v("License",ex.getMessage());
	   	}			
		
	}
	
	
	/**
	 * Send the intent Broadcast to all that need to be informed for this change.
	 * @param context
	 * @param valid
	 */
	private static void sendIntentBroadcast(final Context context, boolean valid) {
		// This intent carries only an action, so any receiver registered for that action gets it.
		// Failures are logged and not rethrown.
		try {
			Intent intent = new Intent();
			intent.putExtra(INTENTEXTRA_STATUSVALID,valid);
			intent.setAction(INTENT_STATUSCHANGE);
			context.sendBroadcast(intent);
		} catch (Exception ex) {
			Log.v("sendIntentBroadcast",ex.getMessage());			
		}		
	}


}
