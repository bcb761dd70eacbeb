/*
 * Receives cloud messages handed over by a wakeful broadcast receiver, decodes their extras into
 * the public parsed fields, and reacts only when a message is addressed to this device.
 * onHandleIntent runs on the IntentService worker thread. It reads the target token, then parses
 * text, JSON, mode, data type, badge and beep flags. From those it decides on a status bar
 * notification, a toast, an update broadcast, an icon badge and a sound. The parsed fields are
 * instance state shared by the parse helpers and the decision helpers, so parsing must finish
 * before isMessageForMe and the show methods read them. UI work is posted through a Handler
 * instead of running on the worker thread.
 */
package com.melrebex.projects.cityapp.ui.base;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.melrebex.projects.cityapp.ui.RES;
import com.melrebex.projects.cityapp.ui.Rootmenu;
import com.melrebex.projects.cityapp.ui.ThemeBase;

import info.cityapp.salzburg.R;

import java.util.List;

public class PushNotifIntentService extends IntentService {

	private static final String TAG = "PushNotifServices";
	/**
	 * Passed to the IntentService constructor as the worker thread name. It is read only when an
	 * instance is constructed, so changing it affects only services created afterwards.
	 */
	public static String GoogleProjectId = "1";
	public static boolean SHOW_NOTIFICATION_MESSAGE = true;
	public static boolean SHOW_TOAST_LONG_MESSAGE = true;
	/**
	 * A fixed ID means each new text notification replaces the previous one instead of stacking.
	 */
	public static final int NOTIFICATION_ID = ThemeBase.STATUSBAR_MESSAGE_ID.APP.ordinal();

	// EXTRA data based on json messages
	protected static final String PNMODEKEY 				= "mode";			// e.g.    		"mode":1
	protected static final String PNDATATYPEKEY 			= "datatype";		// e.g.			"datatype":1
	protected static final String IDDATAKEY				 	= "iddata";			// e.g.			"iddata":1
	protected static final String TARGETDEVICEIDKEY 		= "token";			// e.g.			"token":"3452452dsfr346436"
	protected static final String JSONDATAKEY 				= "jsondata";		// e.g.			"jsondata":"{ ... }"
	protected static final String MESSAGEKEY 				= "message";		// e.g.			"message":"long text message"
	protected static final String BADGEKEY 					= "badge";			// e.g.			"badge":1
	protected static final String BEEPKEY 					= "beep";			// e.g.			"beep":1
	
	public enum PNMODE {
		TEST, MENUUPDATE, DBUPDATE, TEXTMESSAGE, ADVERTISEMENT;

		/**
		 * Maps an ordinal back to a constant, and any value outside 0..4 yields TEST. For example
		 * 3 gives TEXTMESSAGE, while 9 or -1 gives TEST.
		 */
		public static PNMODE fromInteger(int selected) {
			PNMODE[] items = PNMODE.values();
			for (int i = 0; i < items.length; i++) {
				if (i == selected)
					return items[i];
			}
			return TEST;
		}
	}

	public enum PNDATATYPE {
		MENULIST, MENUITEM, POI, JSON, INVALID, TEXT;

		/**
		 * Same lookup with INVALID as the fallback: 5 gives TEXT and 6 gives INVALID. INVALID
		 * later makes isMessageForMe reject the message.
		 */
		public static PNDATATYPE fromInteger(int selected) {
			PNDATATYPE[] items = PNDATATYPE.values();
			for (int i = 0; i < items.length; i++) {
				if (i == selected)
					return items[i];
			}
			return INVALID;
		}
	}

	// extra data from push notif
	public PNMODE parsedMode = PNMODE.TEST;
	/**
	 * Defaulting to INVALID means a message whose type cannot be read is treated as not meant for
	 * this device.
	 */
	public PNDATATYPE parsedDatatype = PNDATATYPE.INVALID;
	public int parsedIdData = 0;
	/**
	 * "0" addresses every device in isMessageForMe.
	 */
	public String parsedTargetDeviceId = "0";
	public String parsedJSonData = "";
	public String parsedTextMessage = "";
	public boolean parsedBeep = false;
	public boolean parsedBadge = false;
	
	// handler for sync notifications to ui
	Handler handler = null;

	public PushNotifIntentService() {
		super(GoogleProjectId);
		// The Handler binds to the looper of the thread constructing the service, which for
		// services is the main thread. Runnables posted from the worker thread in onHandleIntent
		// therefore run on the UI thread.
		handler = new Handler();
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// START_STICKY asks the system to recreate the service after it is killed, and such a
		// restart can deliver a null intent, hence the null check in onHandleIntent.
		super.onStartCommand(intent, startId, startId);
		return START_STICKY;
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent == null) {
			return;
		}
		// check extras
		Bundle extras = intent.getExtras();
		// getMessageType classifies the intent as a send error, a deleted-messages notice or a
		// regular message. Only regular messages are parsed, and other types are logged or
		// ignored.
		GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
		// The getMessageType() intent parameter must be the intent you received
		// in your BroadcastReceiver.
		String messageType = gcm.getMessageType(intent);
		if (!extras.isEmpty()) { // has effect of unparcelling Bundle
			/*
			 * Filter messages based on message type; unknown message types
			 * are ignored.
			 */
			if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
				Log.i(TAG, "Send error: " + extras.toString());
			} else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
				Log.i(TAG, "Deleted messages on server: " + extras.toString());
			} else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
				// check for TARGET DEVICE ID!
				getTargetDeviceID(extras);
				// something received, let's parse it
				parseGcmMessage(extras);
				// Relies on both the token read by getTargetDeviceID and the data type set by
				// parseGcmMessage just above.
				if (isMessageForMe()) {
					// A text notification needs data type TEXT (5) and a non-empty message. Badge
					// and beep run for any message addressed here, whatever its type.
					if(isMessageShowTextMessage()) {
						String message = getShowTextMessage();
						sendTextNotification(message);
						showToastMessage(message);
						sendBroadcastToAppRoot(); // to force update!
					}
					showBadge();
					playBeep();
				}
			}
		}
		// Release the wake lock provided by the WakefulBroadcastReceiver.
		PushNotifBroadcastReceiver.completeWakefulIntent(intent);
	}

	/**
	 * The token may arrive as a String or an Integer, so Integer 42 becomes "42". A missing key or
	 * any other type leaves "0", which addresses every device.
	 */
	private void getTargetDeviceID(Bundle extras) {
		try {
			parsedTargetDeviceId = "0";
			Object regID = extras.get(TARGETDEVICEIDKEY);
			if(regID != null) {
				if(regID instanceof String) {
					parsedTargetDeviceId = (String)regID;
				} else 
				if(regID instanceof Integer) {
					parsedTargetDeviceId = ((Integer)regID).toString();
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "getTargetDeviceID exception: " + e.getMessage());
		}
	}
	
	/**
	 * Type and text are reset first, so a message that throws before its type is read stays
	 * INVALID and is dropped.
	 */
	private void parseGcmMessage(Bundle extras) {
		try {
			// -- default data: invalid, so correct action depends of correct parsing
			parsedDatatype = PNDATATYPE.INVALID;
			parsedTextMessage = "";
			// --
			if (extras != null) {
				if (!extras.isEmpty()) {  // has effect of unparcelling Bundle
					Log.i(TAG, "Received message: " + extras.toString());
					// parse datafields
					parsedTextMessage = extras.getString(MESSAGEKEY, "");
					parsedJSonData = extras.getString(JSONDATAKEY, "");
					// specific all fields
					parseModeFrom(extras);
					parseDataTypeFrom(extras);
					parseBadgeFrom(extras);
					parseSoundFrom(extras);
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "parseMessage exception: " + e.getMessage());
		}
	}

	/**
	 * Worked cases: token "0" with type TEXT gives true. Token "abc" with stored id "ABC" gives
	 * true, since case is ignored. Token "abc" with no stored id gives false. Type INVALID gives
	 * false whatever the token.
	 */
	private boolean isMessageForMe() {
		boolean result = false;
		if(parsedDatatype != PNDATATYPE.INVALID && !parsedTargetDeviceId.isEmpty()) {
			// a target id of "0" addresses every device
			result = true;
			if(!parsedTargetDeviceId.equalsIgnoreCase("0")) {
				String mine = getGCMRegistrationId();
				result =mine != null && mine.equalsIgnoreCase(parsedTargetDeviceId);
			}
		}
		return result;
	}
	
	private PNDATATYPE parseDataTypeFrom(Bundle extras) {
		// For example "datatype":"5" yields 5 and so TEXT. "datatype":"x" fails to parse and falls
		// back to ordinal 4, which is INVALID.
		parsedDatatype = PNDATATYPE.fromInteger(getIntegerFor(extras.get(PNDATATYPEKEY), PNDATATYPE.INVALID.ordinal()));
		return parsedDatatype;
	}

	private PNMODE parseModeFrom(Bundle extras) {
		parsedMode = PNMODE.fromInteger(getIntegerFor(extras.get(PNMODEKEY), PNMODE.TEST.ordinal()));
		return parsedMode;
	}

	private boolean parseBadgeFrom(Bundle extras) {
		parsedBadge = getBooleanFor(extras.get(BADGEKEY), false);
		return parsedBadge;
	}
	
	private boolean parseSoundFrom(Bundle extras) {
		parsedBeep = getBooleanFor(extras.get(BEEPKEY), false);
		return parsedBeep;
	}
	
	/**
	 * Accepts only String or Integer. An unparseable string is logged and gives the default, and
	 * other types such as Long silently give the default.
	 */
	private int getIntegerFor(Object value, int defaultValue) {
		int result = defaultValue;
		try {
			if(value != null) {
				if(value instanceof String) {
					String dts = (String)value;
					result = Integer.parseInt(dts);
				} else if(value instanceof Integer) {
					result = (Integer)value;
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "getIntegerFor exception: " + e.getMessage());
		}
		return result;
	}

	/**
	 * The strings "0", "false" and "no" (any case) give false, and every other string, including
	 * "" and "1", gives true. An Integer is true when non-zero, and a missing value or another
	 * type gives the default.
	 */
	private boolean getBooleanFor(Object value, boolean defaultValue) {
		boolean result = defaultValue;
		try {
			if(value != null) {
				if(value instanceof String) {
					String dts = (String)value;
					if(dts.equalsIgnoreCase("0") || dts.equalsIgnoreCase("false") || dts.equalsIgnoreCase("no")) {
						result = false;
					} else {
						result = true;
					}
				} else 
				if(value instanceof Integer) {
					result = (((Integer)value).intValue() != 0);
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "getBooleanFor exception: " + e.getMessage());
		}
		return result;
	}
	
	private boolean isMessageShowTextMessage() {
		return parsedTextMessage != null && !parsedTextMessage.isEmpty() && parsedDatatype == PNDATATYPE.TEXT;
	}

	private String getShowTextMessage() {
		return parsedTextMessage;
	}

	/**
	 * Show Badge Icon on the app icon via the com.sec.badge provider.
	 */
	protected void showBadge() {
		// Writes a badge count of 1 for this package and launcher activity to the com.sec.badge
		// provider. The count is always 1, not incremented. If the insert throws, the broadcast
		// route in setAppIconBadge is tried instead.
		try {
			if(parsedBadge) {
				ContentValues cv = new ContentValues();
				cv.put("package", this.getPackageName());
				cv.put("class", getLauncherClassName());
				cv.put("badgecount", 1);
				getContentResolver().insert(Uri.parse("content://com.sec.badge/apps"), cv);
			}
		} catch (Exception e) {
			Log.i(TAG, "showBadge exception: " + e.getMessage());
			// fall back to the badge broadcast
			setAppIconBadge(1); 
		}
	}

	/**
	 * Hide Badge Icon on the app icon via the com.sec.badge provider.
	 */
	protected void hideBadge() {
		// Clears the count by updating provider rows whose package column matches this app. A
		// successful update returns early, so the broadcast fallback runs only when the provider
		// route fails.
		try {
			ContentValues cv = new ContentValues();
			cv.put("badgecount", 0);
			Uri uri = null;
			try {
				uri = Uri.parse("content://com.sec.badge/apps");
			} catch (Exception e) {
				Log.i(TAG, "hideAppIconBadge content://com.sec.badge/apps is not available: " + e.getMessage());
			}
			if(uri != null) {
				getContentResolver().update(uri, cv, "package=?", new String[] { getApplicationContext().getPackageName() });
				return;
			}
		} catch (Exception e) {
			Log.w(TAG, "hideAppIconBadge exception: " + e.getMessage());
		}
		// fall back to the badge broadcast
		setAppIconBadge(0); 
	}
	
	/**
	 * Show Badge Icon on the app icon via the BADGE_COUNT_UPDATE broadcast.
	 */
	protected void setAppIconBadge(int count) {
		try {
			// The broadcast carries the count, the package and the launcher class. Launchers that
			// listen for this action draw the badge, and others ignore it.
			Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
			intent.putExtra("badge_count", count);
			intent.putExtra("badge_count_package_name", this.getApplicationContext().getPackageName());
			intent.putExtra("badge_count_class_name", getLauncherClassName());
			sendBroadcast(intent);
		} catch (Exception e) {
			Log.e(TAG, "setAppIconBadge exception: " + e.getMessage());
		}
	}

	/**
	 * Finds the launcher activity class name of this package, used for the badge icon.
	 */
	protected String getLauncherClassName() {
		try {
			PackageManager pm = getPackageManager();
			// Create the intent to filter the launcher activities
			Intent launcherIntent = new Intent(Intent.ACTION_MAIN);
			launcherIntent.addCategory(Intent.CATEGORY_LAUNCHER);

			// Lists every launcher activity on the device and returns the first one belonging to
			// this package. If none match or the query throws, the result is the package name plus
			// ".AppWrapper".
			List<ResolveInfo> resolveInfos = pm.queryIntentActivities(launcherIntent, 0);
			for (ResolveInfo resolveInfo : resolveInfos) {
				String pkgName = resolveInfo.activityInfo.applicationInfo.packageName;
				if (pkgName.equalsIgnoreCase(this.getPackageName())) {
					return resolveInfo.activityInfo.name;
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "getLauncherClassName exception: " + e.getMessage());
		}
		return this.getApplicationContext().getPackageName() + ".AppWrapper";
	}
	
	/**
	 * Play "Beep" notification sound
	 */
	protected void playBeep() {
	try {
		// Playback is posted to the handler. Any failure inside the runnable is swallowed, so a
		// missing default notification sound does not surface.
		if(parsedBeep) {
			if(handler == null) { 
				handler = new Handler(); 
			}
			handler.post(new Runnable() {
				@Override
				public void run() {
					try {
						Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
						Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), notification);
						r.play();
					} catch (Exception e) { }
				}
			});
		}
	} catch (Exception e) {
		Log.e(TAG, "playBeep exception: " + e.getMessage());
	}
	}
	
	private void sendTextNotification(String msg) {
		try {
		if (SHOW_NOTIFICATION_MESSAGE) {
			NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			// Tapping the notification opens Rootmenu. The request code, intent and flags are the
			// same on every call, so the same PendingIntent is produced each time.
			PendingIntent contentIntent = PendingIntent.getActivity(getApplicationContext(), 0, new Intent(getApplicationContext(), Rootmenu.class), 0);
			// BigTextStyle lets a long message expand beyond the single line shown by
			// setContentText.
			NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(getApplicationContext())
				.setContentText(msg)
				.setSmallIcon(R.drawable.ic_stat_app)
				.setContentTitle(RES.getStringFor(getApplicationContext(), R.string.app_name))
				.setStyle(new NotificationCompat.BigTextStyle().bigText(msg));
			mBuilder.setContentIntent(contentIntent);
			mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
		}
		} catch(Exception e) {
			Log.e(TAG, "sendTextNotification exception: "+e.getMessage());
		}
	}
	
	private void showToastMessage(final String msg) {
	try {
		// A Toast must be shown from a looper thread, hence the post to the handler. msg is final
		// so the runnable can capture it.
		if(SHOW_TOAST_LONG_MESSAGE && msg != null) {
			if(handler == null) { 
				handler = new Handler(); 
			}
			handler.post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
				}
			});
		}
	} catch (Exception e) {
		Log.e(TAG, "showToastMessage exception: " + e.getMessage());
	}
	}

	private String getGCMRegistrationId() {
		String AndroidPushNotifRegID = null;
		try {
			// Reads the registration id stored under "gcmRegID" in the preferences file named
			// after Rootmenu. An empty value becomes null, so messages addressed to a specific
			// token are rejected until the device is registered.
			SharedPreferences prefs = this.getSharedPreferences(Rootmenu.class.getSimpleName(), Context.MODE_PRIVATE);
			AndroidPushNotifRegID = prefs.getString("gcmRegID", ""); // see Rootmenu.java
			if(AndroidPushNotifRegID != null && AndroidPushNotifRegID.isEmpty()) {
				AndroidPushNotifRegID = null;
			}
		} catch (Exception e) {
			Log.e(TAG, "getGCMRegistrationId exception: ", e);
		}
		return AndroidPushNotifRegID;
	}

	/**
	 * Sends a broadcast message to AppRoot to forcing an update for database!
	 */
	private void sendBroadcastToAppRoot() {
		try {
			String packageName = getApplicationContext().getPackageName();
			Intent intent = new Intent();
			// Both the action and the extra key are prefixed with the package name. For package
			// a.b the action is "a.b.database.ready" with extra "a.b.database.gotapn" = 1, and
			// receivers must listen on that exact action.
			intent.putExtra( packageName+".database.gotapn", 1);
			intent.setAction(packageName + ".database.ready");
			getApplicationContext().sendBroadcast(intent);
		} catch (Exception ex) {
			Log.e(TAG, "sendBroadcastToAppRoot="+ex.getMessage());
		}
	}
	
}
