/*
 * Holds process-wide settings in static fields: a release flag that silences the LOG helpers, ad
 * switches and a publisher id, application id constants, and a stored Context that isOnline needs.
 * It starts in debug mode, so logging stays on until setReleaseVersion is called, and isOnline
 * returns false until setContext supplies a context. The display helpers read screen size,
 * density, orientation and status bar height from an Activity, falling back by API level, and
 * several return a fixed value when they catch an exception.
 */
package com.melrebex.wds;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.WindowManager;

import com.melrebex.wds.net.Net;

import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class WdsConfig {
	private static final String TAG = "WdsConfig";

	/**
	 * Starts false, so LOG, LOG_W and LOG_E write output until setReleaseVersion is called;
	 * failures logged straight through Log.e are not gated.
	 */
	private static boolean RELEASE_VERSION 			= false;	// relevant for production
	/**
	 * Null until setContext is called, and kept until it is replaced.
	 */
	protected static Context mContext				= null;
	private static boolean IS_SHOW_GOOGLE_AD        = false;
	private static boolean IS_SHOW_AMOBEE_AD        = false;
	private static String GOOGLE_AD_PUBLISHER_ID    = "YOUR_PUBLISHER_ID";

	public final static Integer APPLICATION_ID_BIGMACINDEX   = 1;
	public final static Integer APPLICATION_ID_RANDOMFACTS   = 2;
	public final static Integer APPLICATION_ID_DEVTOOLS      = 3;

	// Modus für ReleaseVersion setzen
	public static void setReleaseVersion() {
		RELEASE_VERSION = true;
	}

	// Modus für DebugVersion setzen
	public static void setDebugVersion() {
		RELEASE_VERSION = false;
	}

	// Release Version fragen
	public static boolean isReleaseVersion() {
		return RELEASE_VERSION;
	}

	// Debug Version fragen
	public static boolean isDebugVersion() {
		return !RELEASE_VERSION;
	}

	public static boolean isShowGoogleAd() {
		return IS_SHOW_GOOGLE_AD;
	}

	public static void setShowGoogleAd(boolean show) {
		IS_SHOW_GOOGLE_AD = show;
	}

	public static void setGoogleAdPublisherID(String pid) {
		GOOGLE_AD_PUBLISHER_ID = pid;
	}

	public static String getGoogleAdPublisherID() {
		return GOOGLE_AD_PUBLISHER_ID;
	}

	public static boolean isShowAmobeeAd() {
		return IS_SHOW_AMOBEE_AD;
	}

	public static void setShowAmobeeAd(boolean show) {
		IS_SHOW_AMOBEE_AD = show;
	}

	public static void LOG(String tag, String param) {
		// only allowed in debug not in release version
		if (isDebugVersion()) {
			Log.i(tag, param);
		}
	}	// LOG

	public static void LOG_W(String tag, String param) {
		// only allowed in debug not in release version
		if (isDebugVersion()) {
			Log.w(tag, param);
		}
	}	// LOG_W

	public static void LOG_E(String tag, String param) {
		// only allowed in debug not in release version
		if (isDebugVersion()) {
			Log.e(tag, param);
		}
	}	// LOG_E

	/**
	 * Builds key=value| pairs with String.valueOf, so a null value prints as "null", as in
	 * "name=x|n=2|". The string is built even in release mode, where LOG drops it.
	 */
	public static void dumpContentValues(ContentValues contentValues) {
		String result = "";

		Iterator<Map.Entry<String, Object>> i;
		Set<Map.Entry<String, Object>> valueset = contentValues.valueSet();
		i = valueset.iterator();

		while (i.hasNext()) {
			Map.Entry<String, Object> m = i.next();
			result += m.getKey() + "=" + String.valueOf(m.getValue()) + "|";
		}
		LOG(TAG, "Items=" + contentValues.size() + " Key|Values=" + result);
	}

	/**
	 * Returns 0 when the metrics can't be read, for example with a null activity.
	 */
	public static int getScreendensityDpi(Activity activity) {
		int retvalue = 0;
		try {
			DisplayMetrics metrics = new DisplayMetrics();
			activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
			retvalue = metrics.densityDpi;
		} catch (Exception ex) {
			Log.e(TAG, "getScreendensityDpi Exception=" + ex.getMessage());
		}
		return retvalue;
	}

	/*
	 * get screen width
	 */
	public	static int getScreenWidthInPixel(Activity activity) {
		return WdsConfig.getScreenWidth(activity);
	}

	/*
	 * get screen width
	 */
	public static int getScreenWidth(Activity activity) {
		int retvalue = 0;
		try {
			Display display = activity.getWindowManager().getDefaultDisplay();
			DisplayMetrics metrics = new DisplayMetrics();
			// API 17 and up call getRealMetrics by reflection, which measures the full display
			// including system bars. API 14 to 16 call getRawWidth by reflection, and older
			// versions use getCurrentDisplayWidth. Any exception, such as a missing reflected
			// method, leaves 0.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
			{
				Method m = Display.class.getMethod("getRealMetrics", DisplayMetrics.class);
				if (m != null) {
					m.invoke(display, metrics);
					retvalue = metrics.widthPixels;
				}
			} else {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH){
					Method mGetRawW = Display.class.getMethod("getRawWidth");
					if (mGetRawW != null) {
						retvalue = (Integer) mGetRawW.invoke(display);
					} else {
						activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
						retvalue = metrics.widthPixels;
					}
				} else {
					retvalue = WdsConfig.getCurrentDisplayWidth(activity);
				}
			}
		} catch (Exception ex) {
			Log.e(TAG, "getScreenWidth Exception=" + ex.getMessage());
		}
		return retvalue;
	}

	@TargetApi(13)
	@SuppressWarnings("deprecation")
	public static int getCurrentDisplayWidth(Activity activity) {
		// 400 is returned if reading the display throws, for example with a null activity.
		int retvalue = 400;    // default width

		try {
			WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
			Display display = wm.getDefaultDisplay();
			if (Build.VERSION.SDK_INT > 11) { 
				Point size = new Point();
				display.getSize(size);
				retvalue = size.x;
			} else {
				retvalue = display.getWidth();  // deprecated
			}	
		} catch (Exception ex) {
			Log.e(TAG, "getCurrentDisplayWidth (Context?) Exception=" + ex.getMessage());
		}
		return retvalue;	
	}

	public	static int getScreenHeightInPixel(Activity activity) {
		return WdsConfig.getScreenHeight(activity);
	}

	/**
	 * Follows the same API-level chain as getScreenWidth, and any exception yields 0.
	 */
	public static int getScreenHeight(Activity activity) {
		int retvalue = 0;
		try {
			Display display = activity.getWindowManager().getDefaultDisplay();
			DisplayMetrics metrics = new DisplayMetrics();
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
			{
				Method m = Display.class.getMethod("getRealMetrics", DisplayMetrics.class);
				if (m != null) {
					m.invoke(display, metrics);
					retvalue = metrics.heightPixels;
				}
			} else {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH){
					Method mGetRawH = Display.class.getMethod("getRawHeight");
					if (mGetRawH != null) {
						retvalue = (Integer) mGetRawH.invoke(display);
					} else {
						display.getMetrics(metrics);
						retvalue = metrics.heightPixels;
					}
				} else {
					retvalue = WdsConfig.getCurrentDisplayHeight(activity);
				}
			}
		} catch (Exception ex) {
			Log.e(TAG, "getScreenHeight Exception=" + ex.getMessage());
		}
		return retvalue;
	}	// getScreenHeight

	@TargetApi(13)
	@SuppressWarnings("deprecation")
	public static int getCurrentDisplayHeight(Activity activity) {
		// 800 is returned if reading the display throws.
		int retvalue = 800;    // default height

		try {
			WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
			Display display = wm.getDefaultDisplay();
			if (Build.VERSION.SDK_INT > 11) {
				Point size = new Point();
				display.getSize(size);
				retvalue = size.y;
			} else {
				retvalue = display.getHeight();  // deprecated
			}	
		} catch (Exception ex) {
			Log.e(TAG, "getCurrentDisplayHeight (Context null?) Exception=" + ex.getMessage());
		}
		return retvalue;
	}

	/**
	 * Rotation 1 or 3 gives the first guess, and the measured size overrides it whenever the two
	 * disagree, so rotation 0 with width 1920 and height 1080 ends as landscape. Equal sides keep
	 * the rotation guess. A null activity or a caught exception gives false, which isPortrait then
	 * reports as portrait.
	 */
	public static boolean isLandscape(Activity activity) {
		boolean retvalue = false;

		if (activity != null) {
			try {
				Display display = ((WindowManager)activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
				int orientation = display.getRotation();

				int h = getScreenHeight(activity);
				int w = getScreenWidth(activity);

				retvalue = orientation == 3 || orientation == 1;	// 1 entspricht Surface.ROTATION_90 / 3 dem Surface.ROTATION_270
				if (retvalue) {
					if (h > w) {
						retvalue = false;
					}
				} else {
					if (h < w) {
						retvalue = true;
					}
				}
			} catch (Exception ex) {
				Log.e(TAG, "isLandscape Exception=" + ex.getMessage());
			}
		}
		return retvalue;
	}

	public static boolean isPortrait(Activity activity) {
		return !WdsConfig.isLandscape(activity);
	}

	// rechnet dp in Pixel um
	public static float getPixelFromDp(Context context, float dp) {
		// Multiplies by the display density, so 10 dp at density 2.0 gives 20.0.
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
	}

	// liefert die Höhe der Statuszeile in Pixel
	public static int getStatusBarFromDisplayTypeInPixel(Activity activity) {
		int statusBarHeight = 0;

		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

		statusBarHeight = getStatusBarFromDisplayType(activity);
		// Low and high densities return their 19 and 38 unscaled, and other densities are
		// multiplied with int truncation, so 320 dpi at density 2.0 gives 25 × 2 = 50. A null
		// activity throws, since nothing here catches.
		if (metrics.densityDpi != DisplayMetrics.DENSITY_LOW && metrics.densityDpi != DisplayMetrics.DENSITY_HIGH) {
			statusBarHeight *= metrics.density;
		}

		return statusBarHeight;
	}

	// liefert die Höhe der Statuszeile (Default 25)
	public static int getStatusBarFromDisplayType(Activity activity) {
		int statusBarHeight = 0;

		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// Densities other than low, medium and high fall to the default of 25.
		switch(metrics.densityDpi) {
		case DisplayMetrics.DENSITY_LOW :
			//120dpi  (ldpi)
			statusBarHeight = 19;
			break;
		case DisplayMetrics.DENSITY_MEDIUM :
			//160dpi  (mdpi) Normaler Bildschirm
			statusBarHeight = 25;
			break;
		case DisplayMetrics.DENSITY_HIGH :
			//240dpi  (hdpi)
			statusBarHeight = 38;
			break;
		default:
			statusBarHeight = 25;
			break;
		}
		return statusBarHeight;
	}

	public static void setContext(Context context) {
		mContext = context;
	}

	public static Context getContext() {
		return mContext;
	}

	public static boolean isOnline() {
		// Returns false without a stored context; otherwise Net.isOnline decides.
		return getContext() != null ? Net.isOnline(getContext()) : false;
	}
}
