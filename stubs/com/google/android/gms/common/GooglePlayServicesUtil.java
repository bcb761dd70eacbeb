/*
 * Stand-in for Google Play services' GooglePlayServicesUtil: Play services count as available
 * only when their package is installed. Nothing can be installed from here, so no error is
 * recoverable and there is no error dialog.
 */
package com.google.android.gms.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

public final class GooglePlayServicesUtil {

	private static final String GOOGLE_PLAY_SERVICES_PACKAGE = "com.google.android.gms";

	private GooglePlayServicesUtil() {
	}

	// Never throws: any failure of the look-up, like a package that is not installed, counts as
	// missing.
	public static int isGooglePlayServicesAvailable(Context context) {
		try {
			context.getPackageManager().getPackageInfo(GOOGLE_PLAY_SERVICES_PACKAGE, 0);
			return ConnectionResult.SUCCESS;
		} catch (Exception ex) {
			return ConnectionResult.SERVICE_MISSING;
		}
	}

	public static boolean isUserRecoverableError(int errorCode) {
		return false;
	}

	public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
		return null;
	}

	public static String getOpenSourceSoftwareLicenseInfo(Context context) {
		return null;
	}
}
