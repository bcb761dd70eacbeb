/*
 * Tracks nearby Bluetooth beacons for a map activity and keeps a distance-sorted list of the ones
 * to show. startIbeaconService configures the AltBeacon manager and binds it, and
 * onBeaconServiceConnect then installs a range notifier and starts monitoring and ranging one
 * region per valid database beacon. Each ranging callback first runs a no-beacon watchdog, then
 * passes every beacon to handleBeaconRangeEvent. That method either admits a newly seen beacon or
 * sorts a known one into moving in, moving out or stationary, and updates the presented list. The
 * detected and presented lists are shared between scan callbacks and the UI thread, and changes
 * reach subclasses through notifyBeaconPresenterDataHasChanged, with a throttled lock-screen
 * notice while the activity is in the background.
 */
package com.melrebex.projects.cityapp.ui.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.melrebex.projects.cityapp.CityAppConfig;
import com.melrebex.projects.cityapp.application.CityAppApplication;
import com.melrebex.projects.cityapp.beacon.BeaconItem;
import com.melrebex.projects.cityapp.beacon.BeaconItemList;
import com.melrebex.projects.cityapp.beacon.BeaconItemListDetected;
import com.melrebex.projects.cityapp.beacon.BeaconItemListRegistered;
import com.melrebex.projects.cityapp.beacon.BeaconMonitoringActivity;
import com.melrebex.projects.cityapp.beacon.BeaconRangingActivity;
import com.melrebex.projects.cityapp.database.DBibeacons;
import com.melrebex.projects.cityapp.database.Database;
import com.melrebex.projects.cityapp.map.MapActivityBase;
import com.melrebex.projects.cityapp.ui.Config;
import com.melrebex.projects.cityapp.ui.RES;

import info.cityapp.salzburg.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.BeaconConsumer;
import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.BeaconParser;
import org.altbeacon.beacon.Identifier;
import org.altbeacon.beacon.RangeNotifier;
import org.altbeacon.beacon.Region;
import org.altbeacon.beacon.powersave.BackgroundPowerSaver;
import org.altbeacon.beacon.startup.BootstrapNotifier;
import org.altbeacon.beacon.startup.RegionBootstrap;

/**
 * Subclasses supply data and display by overriding the empty hooks: getDatabase, ShowLongMessage,
 * addAppStatusBarMessage, PlayNotificationSound, notifyBeaconPresenterDataHasChanged and
 * showiBeaconsAreAvailableDialog. Without a getDatabase override, no beacon regions are registered
 * and ranging has nothing to report.
 */
public class BeaconActivityBase extends MapActivityBase implements BootstrapNotifier, RangeNotifier, BeaconConsumer
{
	private static final String TAG = "BeaconActivityBase";

	/**
	 * Unique id of the catch-all region that startIbeaconService hands to RegionBootstrap.
	 */
	private static final String BEACONIDFORBACKGROUND = "ForAllBeacons";

	/**
	 * Foreground scans last 3000 ms with a 5000 ms pause between them, and background scans last
	 * 8000 ms with 15000 ms between. startIbeaconService passes these four values to the
	 * BeaconManager.
	 */
	private static final long BEACON_FOREGROUND_SCAN_PERIOD = 1000 * 3; // 3 secs
	private static final long BEACON_FOREGROUND_SCAN_INTERVAL = 1000 * 5; // 5 secs
	private static final long BEACON_BACKGROUND_SCAN_PERIOD = 1000 * 8; // 8 secs
	private static final long BEACON_BACKGROUND_SCAN_INTERVAL = 1000 * 15; // 15 secs
	/**
	 * Not read anywhere in this class.
	 */
	private static final double BEACON_DISTANCE_ACCURACY = 2.0;

	/**
	 * 1000 * 60 * 2 = 120000 ms. A range callback that arrives at least this long after the
	 * previous one makes runNoBeaconWatchDog clear the detected and presented lists.
	 */
	private static final int IBEACON_NOBEACON_WATCHDOG_TIMEOUT = 1000 * 60 * 2; // 2 min	
	/**
	 * 60000 + 30000 = 90000 ms. relunchAppFromBackground raises a new background notice only after
	 * strictly more than this has passed since the last one.
	 */
	private static final int IBEACON_USERNOTIF_TIMEOUT = 1000 * 60 * 1 + (1000 * 30); //1.5 min

	/**
	 * When true, relunchAppFromBackground still notifies but skips showiBeaconsAreAvailableDialog
	 * and BringApplicationToTop.
	 */
	protected boolean beaconDoNotShowiBeaconConfirmDialog = false;

	/**
	 * addDBibeaconsTitleDebugPrefix uses each constant's ordinal as an index into
	 * ibeaconPrefixDebug, so the order of these constants must match the order of that array entry
	 * for entry.
	 */
	private static enum IBEACON_DEBUG_MESSAGE_TYPE
	{
		UPDATE, MOVEOUT, MOVEIN, REMOVED, INVISIBLE
	}
	
	/**
	 * Title prefixes added in debug mode, indexed by IBEACON_DEBUG_MESSAGE_TYPE ordinal.
	 * clearDBibeaconsTitleDebugPrefix strips the first of these that a title starts with.
	 */
	private static final String[] ibeaconPrefixDebug = { "[UPDATE]", "[OUT->]", "[->IN]", "[REMOVED]", "[HIDDEN]" };

	/**
	 * Region with every identifier null, so it matches any beacon. It is built in
	 * startIbeaconService and used only for RegionBootstrap.
	 */
	private Region mAllBeaconsRegion;
	private BeaconMonitoringActivity mMonitoringActivity = null;
	private BeaconRangingActivity mRangingActivity = null;
	private BackgroundPowerSaver mBackgroundPowerSaver;
	private RegionBootstrap mRegionBootstrap;

	/**
	 * Set true only after bind has been called. It makes startIbeaconService return early on
	 * repeat calls, and isiBeaconServiceRunning reports it.
	 */
	private boolean beaconServiceStarted = false;
	private BeaconManager beaconManager = null;

	/**
	 * One entry per valid database beacon, filled in beaconServiceConnectAddRegions. It is used to
	 * look up the database record for a ranged beacon.
	 */
	private BeaconItemListRegistered listOfRegisteredBeacons = new BeaconItemListRegistered();
	/**
	 * Beacons seen by ranging that have a database record, whether or not they are shown. This
	 * list is also the lock object for range handling and for region removal.
	 */
	protected BeaconItemListDetected listOfDetectedBeacons = new BeaconItemListDetected();
	/**
	 * What the UI presents. Each change goes through SortPresentedListBeforeNotify, which keeps
	 * the list ordered by ascending distance and drops entries no longer in listOfDetectedBeacons.
	 */
	protected BeaconItemList listOfPresentedBeacons = new BeaconItemList();

	/**
	 * Starts true. onCreate and onResume set it false, and onPause, onStop and onDestroy set it
	 * true. The range notifier branches on it, and the data-changed UI post only runs when it is
	 * false.
	 */
	protected boolean isBeaconActivityInBackground = true;

	/**
	 * Time of the last background notice, compared against IBEACON_USERNOTIF_TIMEOUT.
	 */
	private Date prevNotifUpdate = null;
	/**
	 * Time of the last range callback, used by runNoBeaconWatchDog.
	 */
	private Date lastBeaconEvent = null;
	/**
	 * Reset at the start of each batch in onBeaconServiceConnectHandleBeaconsData and set by the
	 * three presented-list helpers. If it is true after the batch, a UI refresh is posted.
	 */
	private boolean beacondataHasChangedNotify = false;
	/**
	 * Limits background notices to one until onResume or a foreground range callback clears it.
	 */
	private boolean beacondataHasChangedBackgroundNotifyCalled = false;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		try
		{
			isBeaconActivityInBackground = false;
			this.beaconDoNotShowiBeaconConfirmDialog = false;
			// Empties all three lists so a recreated activity starts with no stale beacons.
			clearAllbeaconList();
		}
		catch (Exception e)
		{
			Log.e(TAG, "-> onCreate ex=" + e.getMessage());
		}
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		isBeaconActivityInBackground = true;
		if (beaconManager != null)
		{
			// Releases this activity's binding so the manager stops delivering callbacks to it.
			beaconManager.unbind(this);
		}
		if (mRegionBootstrap != null)
		{
			// Disabling the bootstrap stops the catch-all region from reporting to this activity.
			// Nulling it lets startIbeaconService build a new one later.
			mRegionBootstrap.disable();
			mRegionBootstrap = null;
		}
		clearAllbeaconList();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		isBeaconActivityInBackground = true;
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		isBeaconActivityInBackground = true;
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		try
		{
			isBeaconActivityInBackground = false; //on top

			// Returning to the foreground re-arms the one-shot background notice.
			beacondataHasChangedBackgroundNotifyCalled = false;
			// Writes an empty string to the same system setting that postMessageOnLockScreen
			// fills, replacing the lock-screen text. If the write is refused, the exception is
			// caught and logged.
			Settings.System.putString(getApplicationContext().getContentResolver(), Settings.System.NEXT_ALARM_FORMATTED, "");
		}
		catch (Exception ex)
		{
			Log.e(TAG, "onResume " + ex.getMessage());
		}
	}

	protected Activity getMyActivity()
	{
		return this;
	}

	/**
	 * Adds window flags that show the activity over the lock screen, dismiss the keyguard, switch
	 * the screen on and keep it on while this window is visible.
	 */
	public void wakeDevice()
	{
		try
		{
			Window win = getWindow();
			win.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
			win.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
		catch (Exception ex)
		{
			Log.e(TAG, "wakeDevice " + ex.getMessage());
		}
	}

	public void ShowLongMessage(String message)
	{
	}

	/**
	 * Posts the text to the UI thread because callers such as startIbeaconService may run
	 * elsewhere. ShowLongMessage is empty here, so nothing appears unless a subclass overrides it.
	 */
	private void showStatusMessage(String msg)
	{
		final String msgfinal = msg;
		runOnUiThread(new Runnable()
		{
			public void run()
			{
				ShowLongMessage(msgfinal);
			}
		});
	}

	public void addAppStatusBarMessage(String text)
	{
	}

	public void addAppStatusBarMessage(int residtext)
	{
	}

	protected void PlayNotificationSound()
	{
	}

	/**
	 * Returns null in this class. beaconServiceConnectAddRegions and
	 * ReloadDatabaseForListOfRegisteredRegion then log and register nothing.
	 */
	public Database getDatabase()
	{
		return null;
	}

	private void clearAllbeaconList()
	{
		try
		{
			listOfRegisteredBeacons.clear();
			this.listOfDetectedBeacons.clear();
			this.listOfPresentedBeacons.clear();
		}
		catch (Exception e)
		{
			Log.e(TAG, "-> clearAllbeaconList ex=" + e.getMessage());
		}
	}

	/**
	 * True only when beacons are enabled in CityAppConfig and startIbeaconService has reached
	 * bind.
	 */
	protected boolean isiBeaconServiceRunning()
	{
		return CityAppConfig.IBEACON_ACTIVE && beaconServiceStarted;
	}

	/**
	 * Steps run in order: config check, repeat-start check, list reset, catch-all RegionBootstrap,
	 * scan timings, then the availability check and bind. Timings are set before bind so the
	 * service starts with them.
	 */
	protected void startIbeaconService()
	{
		try
		{
			if (!CityAppConfig.IBEACON_ACTIVE)
			{
				Log.i(TAG, "Beacon Service is disabled by configuration.");
				return;
			}
			if (beaconServiceStarted)
				return;

			Log.i(TAG, "Starting Beacon Service...");

			clearAllbeaconList();

			mAllBeaconsRegion = new Region(BEACONIDFORBACKGROUND, null, null, null);
			// Disables any earlier bootstrap so that two do not report to this activity at once.
			if (mRegionBootstrap != null)
				mRegionBootstrap.disable();
			mRegionBootstrap = new RegionBootstrap(this, mAllBeaconsRegion); //the region scanner task listening for this region is started here

			beaconServiceStarted = false;
			beaconManager = BeaconManager.getInstanceForApplication(this);

			beaconManager.setForegroundScanPeriod(BEACON_FOREGROUND_SCAN_PERIOD);
			beaconManager.setForegroundBetweenScanPeriod(BEACON_FOREGROUND_SCAN_INTERVAL);
			beaconManager.setBackgroundScanPeriod(BEACON_BACKGROUND_SCAN_PERIOD);
			beaconManager.setBackgroundBetweenScanPeriod(BEACON_BACKGROUND_SCAN_INTERVAL);

			// AltBeacon's checkAvailability returns false when Bluetooth is off and throws when
			// the device lacks Bluetooth LE. Both cases end in the same status message.
			if (beaconManager.checkAvailability())
			{
				BeaconManager.setDebug(false);
				// Parsers are added before bind so the service decodes these layouts from its
				// first scan.
				adjustBeaconFirmwareForService(beaconManager);
				beaconManager.bind(this);

				//binding calls onBeaconServiceConnect() to start the beacon service main function
				beaconServiceStarted = true;
			}
			else {
				showStatusMessage("Bluetooth service is not available.");
			}
		}
		catch (Exception e)
		{
			Log.e(TAG, "startIbeaconService ex=" + e.getMessage());
			showStatusMessage("Bluetooth service is not available.");			
		}
	}

	/**
	 * Adds two layout parsers to the manager's parser list. A null manager is ignored, and a
	 * rejected layout is logged without stopping the start-up.
	 */
	private void adjustBeaconFirmwareForService(BeaconManager manager)
	{
		if (manager != null)
		{
			try
			{
				// AltBeacon and iBeacon layouts
				manager.getBeaconParsers().add(new BeaconParser().setBeaconLayout("m:2-3=beac,i:4-19,i:20-21,i:22-23,p:24-24,d:25-25"));
				manager.getBeaconParsers().add(new BeaconParser().setBeaconLayout("m:2-3=0215,i:4-19,i:20-21,i:22-23,p:24-24"));
			}
			catch (Exception e)
			{
				Log.e(TAG, "adjustBeaconFirmwareForService() exception=" + e.getMessage());
			}
		}
	}

	/**
     * Called when the background beacon service has been
     * connected. This is called when you are able to start receiving beacon
     * events.
     */
	@Override
	public void onBeaconServiceConnect()
	{
		try
		{
			if (!CityAppConfig.IBEACON_ACTIVE)
			{
				Log.i(TAG, "Beacon Service is disabled by configuration. onBeaconServiceConnect should not get this call.");
				return;
			}

			if (beaconManager != null)
			{
				// Range callbacks for every started region arrive here. In the background, a
				// non-empty batch is processed and may raise a notice. In the foreground, the
				// notice flag is re-armed and the batch processed. An empty batch removes that
				// region's detected beacons in either case.
				beaconManager.setRangeNotifier(new RangeNotifier()
				{
					@Override
					public void didRangeBeaconsInRegion(Collection<Beacon> beacons, Region region)
					{
						// Runs before the empty-batch check, so even empty callbacks count as
						// beacon events for the watchdog.
						runNoBeaconWatchDog();

						if (isBeaconActivityInBackground)
						{
							if (beacons != null && beacons.size() > 0)
							{
								Log.i(TAG, "Beacons detected in the background for region: " + region);

								onBeaconServiceConnectHandleBeaconsData(beacons, region);
								
								relunchAppFromBackground(region);
							}
							else {
								RemoveDetectedBeaconsForRegion(region);
								return;
							}
						}
						else {
							beacondataHasChangedBackgroundNotifyCalled = false;							
							if (beacons != null && beacons.size() > 0)
							{
								onBeaconServiceConnectHandleBeaconsData(beacons, region);
							}
							else {
								Log.i(TAG, "No beacons detected for region: " + region);
								RemoveDetectedBeaconsForRegion(region);
								return;
							}								
						}						
					}
				});

				// Regions are added after the notifier is installed, so the first ranging results
				// already reach it.
				beaconServiceConnectAddRegions(beaconManager);
			}
		}
		catch (Exception e)
		{
			Log.e(TAG, "onBeaconServiceConnect ex=" + e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * Each beacon passes through handleBeaconRangeEvent while listOfDetectedBeacons is locked, so
	 * region removal on the UI thread cannot interleave. One refresh is posted for the whole
	 * batch, and only in the foreground.
	 */
	public void onBeaconServiceConnectHandleBeaconsData(Collection<Beacon> beacons, Region region)
	{
		beacondataHasChangedNotify = false;
		synchronized (listOfDetectedBeacons)
		{
			for (Beacon beacon : beacons)
			{
				handleBeaconRangeEvent(beacon, region);
			}
		}

		if (beacondataHasChangedNotify && isBeaconActivityInBackground == false)
		{
			runOnUiThread(new Runnable()
			{
				public void run()
				{
					addAppStatusBarMessage(R.string.ibeaconsdetected);

					notifyBeaconPresenterDataHasChanged(listOfPresentedBeacons);
				}
			});
		}
	}

	/**
	 * Registers one region per valid database beacon. The region's unique id and first identifier
	 * are both the beacon UID, with major and minor null, so any major and minor under that UID
	 * match. Monitoring and ranging both start. Each valid item is added to
	 * listOfRegisteredBeacons even when its region fails to start. An invalid item or an empty
	 * table only logs.
	 */
	private void beaconServiceConnectAddRegions(BeaconManager manager)
	{
		try
		{
			// Starting from empty lists makes isRegistered reflect only the items added in this
			// pass.
			clearAllbeaconList();

			Database db = getDatabase();
			if (db != null)
			{
				List<DBibeacons> listdb = db.getPublicBeacons();
				if (listdb != null && !listdb.isEmpty())
				{
					Region region;

					for (DBibeacons item : listdb)
					{
						if (item.isValid())
						{
							if (!listOfRegisteredBeacons.isRegistered(item))
							{
								try
								{
									region = new Region(item.uidbeacon, Identifier.parse(item.uidbeacon), null, null);
									manager.startMonitoringBeaconsInRegion(region);
									manager.startRangingBeaconsInRegion(region);

									Log.i(TAG, "beaconServiceConnectAddRegions Added=" + region.getUniqueId());
								}
								catch (Exception e)
								{
									Log.w(TAG, "beaconServiceConnectAddRegions Can't add. Invalid item in database=" + item.idbeacon + " Ex=" + e.getMessage());
								}									
							}
							listOfRegisteredBeacons.add(new BeaconItem(item)); //with region valid or not
						}
						else {
							Log.w(TAG, "beaconServiceConnectAddRegions ibeacon is skipped=" + item.idbeacon + " uid=" + item.uidbeacon);
						}
					}
				}
				else {
					Log.w(TAG, "beaconServiceConnectAddRegions getDatabase()=null or beacons table is empty");
				}
			}
			else {
				Log.w(TAG, "beaconServiceConnectAddRegions getDatabase()=null or beacons table is empty");
			}
		}
		catch (Exception e)
		{
			Log.e(TAG, "beaconServiceConnectAddRegions ex=" + e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * For registered items that match the region but have no database record, finds the first
	 * database row whose minor, major and case-insensitive UID equal the beacon's identifiers and
	 * attaches it. Items that already have a record are left unchanged.
	 */
	private void ReloadDatabaseForListOfRegisteredRegion(Region region)
	{
		try
		{
			if (region == null)
				return;

			Database db = getDatabase();
			if (db != null)
			{
				List<DBibeacons> listdb = db.getPublicBeacons();
				if (listdb != null && !listdb.isEmpty())
				{
					DBibeacons item;
					Beacon beacon;

					//Go through all registered items of the region and set the missing database item
					for (BeaconItem beaconitem : listOfRegisteredBeacons)
					{
						if (beaconitem.matchesRegion(region))
						{
							item = beaconitem.getDbBeacon();
							beacon = beaconitem.getBeacon();

							if (item == null)
							{
								for (DBibeacons dbitem : listdb)
								{
									if ((dbitem.getMinor().intValue() == beacon.getId3().toInt()) &&
											dbitem.getMajor().intValue() == beacon.getId2().toInt() &&
											dbitem.uidbeacon.equalsIgnoreCase(beacon.getId1().toString()))
									{
										beaconitem.setDbBeacon(dbitem);
										break;
									}
								}
							}
						}
					}
				}
				else {
					Log.w(TAG, "ReloadDatabaseForListOfRegisteredRegion getDatabase()=null or beacons table is empty");
				}
			}
			else {
				Log.w(TAG, "ReloadDatabaseForListOfRegisteredRegion getDatabase()=null or beacons table is empty");
			}
		}
		catch (Exception e)
		{
			Log.e(TAG, "ReloadDatabaseForListOfRegisteredRegion ex=" + e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * Stops ranging and monitoring for a region rebuilt from each registered item's UID, the same
	 * way the regions were created.
	 */
	private void removeAllRegions()
	{
		try
		{
			BeaconItem listitem;
			if (beaconManager != null && listOfRegisteredBeacons != null && !listOfRegisteredBeacons.isEmpty())
			{
				for (BeaconItem tmpitem : listOfRegisteredBeacons)
				{
					listitem = tmpitem;
					DBibeacons item = listitem.getDbBeacon();

					Region region = new Region(item.uidbeacon, Identifier.parse(item.uidbeacon), null, null);
					beaconManager.stopRangingBeaconsInRegion(region);
					beaconManager.stopMonitoringBeaconsInRegion(region);
				}
			}

			Log.i(TAG, "removeAllRegions All region is removed");
		}
		catch (Exception e)
		{
			Log.e(TAG, "removeAllRegions ex=" + e.getMessage());
		}
	}

	/**
	 * Only a callback arriving at least 120000 ms after the previous one triggers clearing. The
	 * first call stamps the time and returns. new Handler() binds to the calling thread's Looper.
	 * If that thread has none, the constructor throws and the catch logs it.
	 */
	private void runNoBeaconWatchDog()
	{
		try
		{
			Date now = new Date();
			if (lastBeaconEvent != null && ((now.getTime() - lastBeaconEvent.getTime()) >= IBEACON_NOBEACON_WATCHDOG_TIMEOUT))
			{
				lastBeaconEvent = new Date();
			}
			else {
				lastBeaconEvent = new Date();
				return;
			}

			//No event arrived for a long time: clear all detected and presented beacons
			Handler handler = new Handler();
			handler.postDelayed(new Runnable()
			{
				public void run()
				{
					// Skips the UI post when there is nothing to clear.
					if (listOfDetectedBeacons.isEmpty() && listOfPresentedBeacons.isEmpty())
						return;

					runOnUiThread(new Runnable()
					{
						public void run()
						{
							listOfDetectedBeacons.clear();
							RemoveAllPresentedBeaconsNotify();
							notifyBeaconPresenterDataHasChanged(listOfPresentedBeacons);
							Log.i(TAG, "runNoBeaconWatchDog() No ibeacon event arrived for a long time. Removed all.");
						}
					});
				}
			}, 250);}
		catch (Exception e)
		{
			Log.e(TAG, "runNoBeaconWatchDog ex=" + e.getMessage());
		}
	}

	/**
	 * Collects matches into a separate list before removing them, since removing from
	 * listOfDetectedBeacons while iterating it could throw. The early return reads as region ==
	 * null || (both lists empty), because && binds tighter than ||.
	 */
	private void RemoveDetectedBeaconsForRegion(Region region)
	{
		try
		{
			if (region == null || listOfDetectedBeacons.isEmpty() && listOfPresentedBeacons.isEmpty())
				return;

			runOnUiThread(new Runnable()
			{
				public void run()
				{
					synchronized (listOfDetectedBeacons)
					{
						List<BeaconItem> remove = new ArrayList<>();

						for (BeaconItem item : listOfDetectedBeacons)
						{
							if (region.matchesBeacon(item.beacon))
								remove.add(item);
						}

						if (!remove.isEmpty())
						{
							for (BeaconItem item : remove)
							{
								listOfDetectedBeacons.remove(item);
								RemoveFromPresentedListNotify(item);
								Log.i(TAG, "RemoveDetectedBeaconsForRegion removing id=" + item.dbBeacon.idbeacon);
							}

							// Once no detected beacon remains, the presented list is cleared as
							// well.
							if (listOfDetectedBeacons.isEmpty())
							{
								Log.i(TAG, "RemoveDetectedBeaconsForRegion removing all");
								RemoveAllPresentedBeaconsNotify();
							}

							notifyBeaconPresenterDataHasChanged(listOfPresentedBeacons);
						}
					}
				}
			});
		}
		catch (Exception e)
		{
			Log.e(TAG, "RemoveDetectedBeaconsForRegion ex=" + e.getMessage());
		}
	}

	/**
	 * A beacon not yet in the detected list is admitted only if a database record is found,
	 * retrying once after ReloadDatabaseForListOfRegisteredRegion. It is then shown if it listens
	 * to entering and is inside its active zone. Otherwise it is stored but hidden. An already
	 * detected beacon goes to handleDataChangeInBeaconZone.
	 */
	private void handleBeaconRangeEvent(Beacon beacon, Region region)
	{
		try
		{
			BeaconItem newinfo;
			DBibeacons dbitem;

			if (!listOfDetectedBeacons.isRegistered(beacon))
			{
				dbitem = listOfRegisteredBeacons.getDBibeaconsFor(beacon);
				if (dbitem == null)
				{
					ReloadDatabaseForListOfRegisteredRegion(region);
					dbitem = listOfRegisteredBeacons.getDBibeaconsFor(beacon);
				}
				if (dbitem != null)
				{
					newinfo = new BeaconItem(beacon, dbitem);
					listOfDetectedBeacons.addOrUpdate(newinfo);

					if (newinfo.listenToEntering())
					{
						if (newinfo.isInsideActiveZone())
						{
							Log.i(TAG, String.format("handleBeaconRangeEvent New entering beacon id=%d New: %.1f", dbitem.idbeacon, beacon.getDistance()));

							UpdateOnPresentedListNotify(newinfo);
							//beacondataHasChangedNotify is set by UpdateOnPresentedListNotify()
						}
						else {
							if (Config.DEBUG_SHOW_IBEACON_DETAILS)
							{
								dbitem.comment = String.format("INVISIBLE Distance: %.1fm Zone limit: %d.0m", beacon.getDistance(), dbitem.activedist);
								addDBibeaconsTitleDebugPrefix(dbitem, IBEACON_DEBUG_MESSAGE_TYPE.INVISIBLE);
								// Passing null only sets the changed flag, so the debug title text
								// refreshes without changing the list.
								UpdateOnPresentedListNotify(null);
							}
						}
					}
					else {
						if (Config.DEBUG_SHOW_IBEACON_DETAILS)
						{
							addDBibeaconsTitleDebugPrefix(dbitem, IBEACON_DEBUG_MESSAGE_TYPE.INVISIBLE);
							dbitem.comment = String.format("INVISIBLE Distance: %.1fm Zone limit: %d.0m", beacon.getDistance(), dbitem.activedist);
							UpdateOnPresentedListNotify(null);
						}
						// The beacon stays in the detected list, so later readings go through
						// handleDataChangeInBeaconZone.
						Log.i(TAG, "handleBeaconRangeEvent new detected ibeacon is added, but waiting for Exiting=" + beacon.getId1() + "/" + beacon.getId2() + "/" + beacon.getId3());
					}
				}
				else {
					//No database item is registered for this beacon
					Log.i(TAG, "handleBeaconRangeEvent new beacon is skipped. Database item is missing=" + beacon.getId1() + " " + beacon.getId2() + " " + beacon.getId3());
				}
			}
			else {
				handleDataChangeInBeaconZone(beacon, region);
			}
		}
		catch (Exception e)
		{
			Log.e(TAG, "handleBeaconRangeEvent ex=" + e.getMessage());
		}
	}

	/**
	 * Ignores readings with a negative distance or the same distance as before. Otherwise it
	 * compares against the stored distance with a 1 m threshold. Example: previous 4.0 m, new 2.9
	 * m gives 2.9 <= 3.0, so moving in. New 5.0 m gives 5.0 >= 5.0, so moving out. New 3.5 m is
	 * stationary. A negative previous distance always counts as moving in.
	 */
	private void handleDataChangeInBeaconZone(Beacon beacon, Region region)
	{
		try
		{
			BeaconItem itemPrev = listOfDetectedBeacons.getForBeacon(beacon);
			if (itemPrev == null || (
					beacon.getDistance() < 0.0 ||
							itemPrev.getBeacon().getDistance() == beacon.getDistance())
					)
			{
				Log.i(TAG, String.format("handleDataChangeInBeaconZone skipped: %s/%s/%s New: %.1f m", beacon.getId1(), beacon.getId2(), beacon.getId3(), beacon.getDistance()));
				return;
			}

			DBibeacons dbitem = itemPrev.dbBeacon;
			Beacon beaconPrev = itemPrev.beacon;

			Log.i(TAG, String.format("handleDataChangeInBeaconZone already registered, new distance data for id=%d Prev: %.1f New: %.1f", dbitem.idbeacon, beaconPrev.getDistance(), beacon.getDistance()));

			if (dbitem == null || !dbitem.isValid())
			{
				Log.i(TAG, "handleDataChangeInBeaconZone dbitem (ibeacon record) is invalid=" + beacon.getId1() + "/" + beacon.getId2() + "/" + beacon.getId3());
				return;
			}
			//UPDATE
			//---> moving in/out
			if (Config.DEBUG_SHOW_IBEACON_DETAILS)
			{
				clearDBibeaconsTitleDebugPrefix(dbitem);
			}

			double zonethreshold = 1.0; //zone threshold for no movement 1 m

			if (
					beaconPrev.getDistance() < 0.0 || beacon.getDistance() <= (beaconPrev.getDistance() - zonethreshold) //Moving in
					)
			{
				handleDataChangeInZoneMovingIn(itemPrev, beacon);
			}
			else if (beaconPrev.getDistance() >= 0.0 && beacon.getDistance() >= (beaconPrev.getDistance() + zonethreshold) //Moving out
					)
			{
				handleDataChangeInZoneMovingOut(itemPrev, beacon);
			}
			else { //Stationary
				// Outside debug mode a stationary reading leaves the stored item, and its old
				// distance, in place. Later comparisons therefore still measure against the last
				// significant move.
				Log.i(TAG, String.format("handleDataChangeInBeaconZone no significant movement: %d Prev: %.1f m New: %.1f m", dbitem.idbeacon, beaconPrev.getDistance(), beacon.getDistance()));
				if (Config.DEBUG_SHOW_IBEACON_DETAILS)
				{
					addDBibeaconsTitleDebugPrefix(dbitem, IBEACON_DEBUG_MESSAGE_TYPE.UPDATE);
					BeaconItem itemNew = new BeaconItem(beacon, dbitem);
					listOfDetectedBeacons.addOrUpdate(itemNew);
					UpdateOnPresentedListNotify(null);
				}
			}
			//<--- moving in/out
		}
		catch (Exception e)
		{
			Log.e(TAG, "handleDataChangeInBeaconZone ex=" + e.getMessage());
		}
	}

	/**
	 * Only titles longer than 7 characters are touched. The first matching prefix is cut and the
	 * rest trimmed, so "[->IN] Cafe" becomes "Cafe". A longer title with no prefix is still
	 * trimmed.
	 */
	private void clearDBibeaconsTitleDebugPrefix(DBibeacons dbitem)
	{
		try
		{
			if (Config.DEBUG_SHOW_IBEACON_DETAILS)
			{
				int length = dbitem.title.length();
				if (length > 7)
				{
					String text = dbitem.title;

					for (String m : ibeaconPrefixDebug)
					{
						if (dbitem.title.startsWith(m) && length > m.length())
						{
							text = dbitem.title.substring(m.length(), length);
							break;
						}
					}
					dbitem.title = text.trim();
				}
			}
		}
		catch (Exception e)
		{
			Log.e(TAG, "clearDBItemTitleDebugPrefix ex=" + e.getMessage());
		}
	}

	/**
	 * Strips any existing prefix first, so a title carries at most one. The bounds check keeps an
	 * out-of-range ordinal from indexing past the array. For example, MOVEIN has ordinal 2, which
	 * gives "[->IN] " before the title.
	 */
	private void addDBibeaconsTitleDebugPrefix(DBibeacons dbitem, IBEACON_DEBUG_MESSAGE_TYPE prefixType)
	{
		try
		{
			if (Config.DEBUG_SHOW_IBEACON_DETAILS && dbitem != null)
			{
				clearDBibeaconsTitleDebugPrefix(dbitem);

				int type = prefixType.ordinal();

				if (type >= 0 && type < ibeaconPrefixDebug.length && !dbitem.title.startsWith(ibeaconPrefixDebug[type]))
				{
					dbitem.title = ibeaconPrefixDebug[type] + " " + dbitem.title;
				}
			}
		}
		catch (Exception e)
		{
			Log.e(TAG, "addDBibeaconsTitleDebugPrefix ex=" + e.getMessage());
		}
	}

	/**
	 * If the beacon was inside its zone, it stays presented only while still inside and listening
	 * to entering. If it was outside, a listen-to-exit beacon is removed, a beacon now inside is
	 * presented, and any other is removed. The detected list always receives the new reading.
	 */
	private void handleDataChangeInZoneMovingIn(BeaconItem itemPrev, Beacon beacon)
	{
		try
		{
			BeaconItem itemNew = new BeaconItem(beacon, itemPrev.dbBeacon);

			DBibeacons dbitem = itemPrev.dbBeacon;

			if (itemPrev.isInsideActiveZone())
			{
				listOfDetectedBeacons.addOrUpdate(itemNew);
				if (itemNew.isInsideActiveZone())
				{
					//Stayed in its range
					if (itemNew.listenToEntering())
					{
						Log.i(TAG, "handleDataChangeInZoneMovingIn Staying in active zone. ID=" + dbitem.idbeacon + " Distance: " + beacon.getDistance());
						if (Config.DEBUG_SHOW_IBEACON_DETAILS)
						{
							addDBibeaconsTitleDebugPrefix(dbitem, IBEACON_DEBUG_MESSAGE_TYPE.UPDATE);
						}
						UpdateOnPresentedListNotify(itemNew);
					}
					else {
						Log.i(TAG, "handleDataChangeInZoneMovingIn Somehow left the active zone. ID=" + dbitem.idbeacon + " Distance: " + beacon.getDistance());
						if (Config.DEBUG_SHOW_IBEACON_DETAILS)
						{
							addDBibeaconsTitleDebugPrefix(dbitem, IBEACON_DEBUG_MESSAGE_TYPE.REMOVED);
						}
						RemoveFromPresentedListNotify(itemNew);
					}
				}
				else {
					RemoveFromPresentedListNotify(itemNew);
				}
			}
			else { 			//It was not in zone
				listOfDetectedBeacons.addOrUpdate(itemNew);
				if (itemNew.listenToExit())
				{
					if (Config.DEBUG_SHOW_IBEACON_DETAILS)
					{
						addDBibeaconsTitleDebugPrefix(dbitem, IBEACON_DEBUG_MESSAGE_TYPE.INVISIBLE);
					}
					RemoveFromPresentedListNotify(itemNew);
				}
				else if (itemNew.isInsideActiveZone())
				{
					if (Config.DEBUG_SHOW_IBEACON_DETAILS)
					{
						addDBibeaconsTitleDebugPrefix(dbitem, IBEACON_DEBUG_MESSAGE_TYPE.MOVEIN);
					}
					UpdateOnPresentedListNotify(itemNew);
					Log.i(TAG, "handleDataChangeInZone Moved in. ID=" + itemNew.dbBeacon.idbeacon + " Distance: " + beacon.getDistance());
				}
				else {
					if (Config.DEBUG_SHOW_IBEACON_DETAILS)
					{
						addDBibeaconsTitleDebugPrefix(dbitem, IBEACON_DEBUG_MESSAGE_TYPE.INVISIBLE);
						dbitem.comment = String.format("INVISIBLE Distance: %.1fm Zone limit: %d.0m", beacon.getDistance(), dbitem.activedist);
					}
					RemoveFromPresentedListNotify(itemNew);
					Log.i(TAG, "handleDataChangeInZone Still outside. ID=" + itemNew.dbBeacon.idbeacon + " Distance: " + beacon.getDistance());
				}
			}
		}
		catch (Exception e)
		{
			Log.e(TAG, "handleDataChangeInZoneMovingIn ex=" + e.getMessage());
		}
	}

	/**
	 * If the beacon was inside its zone, a listen-to-exit beacon is presented once its distance
	 * reaches the active distance and removed before that. A listen-to-entering beacon only
	 * refreshes the debug title. If it was outside, a listen-to-exit beacon is presented and any
	 * other is removed.
	 */
	private void handleDataChangeInZoneMovingOut(BeaconItem itemPrev, Beacon beacon)
	{
		try
		{
			BeaconItem itemNew = new BeaconItem(beacon, itemPrev.dbBeacon);

			DBibeacons dbitem = itemPrev.dbBeacon;

			if (itemPrev.isInsideActiveZone())
			{
				//Update zone data
				Log.i(TAG, "handleDataChangeInZoneMovingOut, moving out from its zone. ID=" + itemNew.dbBeacon.idbeacon + " Distance: " + beacon.getDistance());
				listOfDetectedBeacons.addOrUpdate(itemNew);
				if (itemNew.listenToExit())
				{
					//Update & add to display - indicate in DEBUG MODE
					if (beacon.getDistance() >= dbitem.getActivedist().intValue())
					{
						if (Config.DEBUG_SHOW_IBEACON_DETAILS)
						{
							addDBibeaconsTitleDebugPrefix(dbitem, IBEACON_DEBUG_MESSAGE_TYPE.MOVEOUT);
						}
						UpdateOnPresentedListNotify(itemNew);
					}
					else {
						if (Config.DEBUG_SHOW_IBEACON_DETAILS)
						{
							addDBibeaconsTitleDebugPrefix(dbitem, IBEACON_DEBUG_MESSAGE_TYPE.INVISIBLE);
						}
						RemoveFromPresentedListNotify(itemNew);
					}
				}
				else if (itemNew.listenToEntering())
				{
					//Only update if DEBUG
					if (Config.DEBUG_SHOW_IBEACON_DETAILS)
					{
						addDBibeaconsTitleDebugPrefix(dbitem, IBEACON_DEBUG_MESSAGE_TYPE.UPDATE);
						UpdateOnPresentedListNotify(null);
					}
					//No other updating	
				}
			}
			else {
				//Was not in zone before
				listOfDetectedBeacons.addOrUpdate(itemNew);
				if (itemNew.listenToExit())
				{
					if (Config.DEBUG_SHOW_IBEACON_DETAILS)
					{
						addDBibeaconsTitleDebugPrefix(dbitem, IBEACON_DEBUG_MESSAGE_TYPE.MOVEOUT);
					}
					//Update and set for notify
					UpdateOnPresentedListNotify(itemNew);
				}
				else {
					//Remove from list
					if (Config.DEBUG_SHOW_IBEACON_DETAILS)
					{
						addDBibeaconsTitleDebugPrefix(dbitem, IBEACON_DEBUG_MESSAGE_TYPE.REMOVED);
					}
					RemoveFromPresentedListNotify(itemNew);
				}
			}
		}
		catch (Exception e)
		{
			Log.e(TAG, "handleDataChangeInZoneMovingOut ex=" + e.getMessage());
		}
	}

	/**
	 * These three helpers all set beacondataHasChangedNotify, which decides whether
	 * onBeaconServiceConnectHandleBeaconsData posts a refresh.
	 */
	private void RemoveAllPresentedBeaconsNotify()
	{
		listOfPresentedBeacons.clear();
		beacondataHasChangedNotify = true;
	}

	private void RemoveFromPresentedListNotify(BeaconItem itemNew)
	{
		if (itemNew != null)
		{
			listOfPresentedBeacons.remove(itemNew);
			SortPresentedListBeforeNotify(); //SORT <- if removed item
		}
		beacondataHasChangedNotify = true;
	}

	private void UpdateOnPresentedListNotify(BeaconItem itemNew)
	{
		if (itemNew != null)
		{
			listOfPresentedBeacons.addOrUpdate(itemNew);
			SortPresentedListBeforeNotify(); //SORT <=> if new or updated item
		}
		beacondataHasChangedNotify = true;
	}

	/**
	 * Drops presented items that are invalid or absent from the detected list. It collects them
	 * first so the presented list is not changed while it is being iterated.
	 */
	private void RemoveObsolateItemsFromPresentedList()
	{
		try
		{
			//Look for items still listed for presentation that are invalid or no longer detected
			if (listOfPresentedBeacons.isEmpty() == false)
			{
				//remove from list obsolete items
				List<BeaconItem> toremove = new ArrayList<>();

				for (BeaconItem item : listOfPresentedBeacons)
				{
					if (!item.isValid() || !listOfDetectedBeacons.isOnList(item))
						toremove.add(item);
				}

				if (!toremove.isEmpty())
				{
					for (BeaconItem item : toremove)
					{
						listOfPresentedBeacons.remove(item);
					}
					toremove.clear();
				}
			}
		}
		catch (Exception e)
		{
			Log.e(TAG, "RemoveObsolateItemsFromPresentedList ex=" + e.getMessage());
		}

	}

	/**
	 * Pruning runs on every call, even for lists of zero or one item. The sort then orders by
	 * ascending distance, nearest first. A comparison that throws counts as equal, and the failure
	 * is logged.
	 */
	private void SortPresentedListBeforeNotify()
	{
		RemoveObsolateItemsFromPresentedList();

		if (listOfPresentedBeacons.size() > 1)
		{
			Collections.sort(listOfPresentedBeacons, new Comparator<BeaconItem>()
			{
				@Override
				public int compare(BeaconItem o1, BeaconItem o2)
				{
					try
					{
						Double dist1 = o1.getBeacon().getDistance();
						Double dist2 = o2.getBeacon().getDistance();
						return dist1.compareTo(dist2);
					}
					catch (Exception e)
					{
						Log.e(TAG, "SortPresentedListBeforeNotify ex=" + e.getMessage());
						return 0;
					}
				}
			});
		}
	}

	/**
	 * Empty in this class; subclasses receive listOfPresentedBeacons here on the UI thread.
	 */
	protected void notifyBeaconPresenterDataHasChanged(BeaconItemList beaconinfo)
	{
	}

	/**
	 * Fires only when something is presented, no notice has been given since the last re-arm, and
	 * more than 90000 ms have passed since the previous notice. Example: a notice at 0 s blocks
	 * another until after 90 s, and even then only if onResume or a foreground callback has
	 * re-armed it.
	 */
	private void relunchAppFromBackground(Region region)
	{
		Date now = new Date();

		if (!listOfPresentedBeacons.isEmpty() && !beacondataHasChangedBackgroundNotifyCalled &&
				(prevNotifUpdate == null || ((now.getTime() - prevNotifUpdate.getTime() > IBEACON_USERNOTIF_TIMEOUT))))
		{
			prevNotifUpdate = new Date();
			beacondataHasChangedBackgroundNotifyCalled = true;

			runOnUiThread(new Runnable()
			{
				public void run()
				{
					try
					{
						notifyBeaconPresenterDataHasChanged(listOfPresentedBeacons);
						addAppStatusBarMessage(R.string.ibeaconsdetected);

						postMessageOnLockScreen(Config.APPLICATION_NAME + " - " + RES.getStringFor(getApplicationContext(), R.string.ibeaconsdetected));

						// The dialog hook returns false here, so the app is brought forward only
						// when a subclass's dialog returns true.
						if (!beaconDoNotShowiBeaconConfirmDialog && showiBeaconsAreAvailableDialog())
						{
							BringApplicationToTop();
						}
					}
					catch (Exception e)
					{
						Log.e(TAG, "relunchAppFromBackground launch app ex=" + e.getMessage());
					}
				}
			});
		}
	}

	protected boolean showiBeaconsAreAvailableDialog()
	{
		//override this; returning true brings the application to top
		return false;
	}

	/**
	 * Starts the class held in CityAppApplication.classMainIntent. If that class is null, nothing
	 * happens. FLAG_ACTIVITY_REORDER_TO_FRONT brings an existing instance of that activity forward
	 * instead of creating a new one.
	 */
	protected void BringApplicationToTop()
	{
		try
		{
			Class<?> myclass = CityAppApplication.classMainIntent;
			if (myclass != null)
			{
				Intent intent = new Intent(getApplicationContext(), myclass);
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(intent);
			}
		}
		catch (Exception e)
		{
			Log.e(TAG, "BringApplicationToTop ex=" + e.getMessage());
		}
	}

	/**
	 * Delegates to the application object; any failure is logged.
	 */
	protected void RestartApplication()
	{
		try
		{
			CityAppApplication.getInstance().RestartApplication();
		}
		catch (Exception ex)
		{
			Log.e(TAG, "RestartApplication=" + ex.getMessage());
		}
	}

	/**
	 * A resource id of 0 is ignored; other ids are resolved to text through RES.
	 */
	protected void postMessageOnLockScreen(int resid)
	{
		if (resid != 0)
			postMessageOnLockScreen(RES.getStringFor(this, resid));
	}

	/**
	 * Null or empty text is ignored. Otherwise the window gets the same wake flags as wakeDevice,
	 * and either SDK branch writes the text into the system setting that onResume later blanks.
	 */
	protected void postMessageOnLockScreen(String message)
	{
		try
		{
			if (message != null && !message.isEmpty())
			{
				Window win = getWindow();
				win.addFlags(
						WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
								WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
				win.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
				{
					Settings.System.putString(getApplicationContext().getContentResolver(), Settings.System.NEXT_ALARM_FORMATTED, message);
				}
				else {
					Settings.System.putString(getApplicationContext().getContentResolver(), Settings.System.NEXT_ALARM_FORMATTED, message);
				}
			}
		}
		catch (Exception ex)
		{
			Log.e(TAG, "postMessageOnLockScreen text=" + ex.getMessage());
		}
	}

	@Override
	public void didRangeBeaconsInRegion(Collection<Beacon> beacons, Region region)
	{
		//Ranging is handled by the notifier set in onBeaconServiceConnect()
	}

	/**
	 * The RegionBootstrap built in startIbeaconService reports the catch-all region's state
	 * changes, entries and exits to these three methods, which drop them.
	 */
	@Override
	public void didDetermineStateForRegion(int state, Region region)
	{
		//Monitoring callbacks are ignored
	}

	@Override
	public void didEnterRegion(Region region)
	{
		//Monitoring callbacks are ignored
	}

	@Override
	public void didExitRegion(Region region)
	{
		//Monitoring callbacks are ignored
	}

	/**
	 * Stored for the matching getter; this class does not otherwise read it.
	 */
	public void setMonitoringActivity(BeaconMonitoringActivity activity)
	{
		mMonitoringActivity = activity;
	}

	public void setRangingActivity(BeaconRangingActivity activity)
	{
		mRangingActivity = activity;
	}

	public BeaconManager getmBeaconManager()
	{
		return beaconManager;
	}

	/**
	 * Replacing the manager changes which one onDestroy unbinds and onBeaconServiceConnect
	 * installs its notifier on.
	 */
	public void setmBeaconManager(BeaconManager mBeaconManager)
	{
		this.beaconManager = mBeaconManager;
	}

	public Region getmAllBeaconsRegion()
	{
		return mAllBeaconsRegion;
	}

	/**
	 * Only the getter reads this field; startIbeaconService overwrites it on its next full start.
	 */
	public void setmAllBeaconsRegion(Region mAllBeaconsRegion)
	{
		this.mAllBeaconsRegion = mAllBeaconsRegion;
	}

	public BeaconMonitoringActivity getmMonitoringActivity()
	{
		return mMonitoringActivity;
	}

	public void setmMonitoringActivity(BeaconMonitoringActivity mMonitoringActivity)
	{
		this.mMonitoringActivity = mMonitoringActivity;
	}

	public BeaconRangingActivity getmRangingActivity()
	{
		return mRangingActivity;
	}

	public void setmRangingActivity(BeaconRangingActivity mRangingActivity)
	{
		this.mRangingActivity = mRangingActivity;
	}

	public BackgroundPowerSaver getmBackgroundPowerSaver()
	{
		return mBackgroundPowerSaver;
	}

	/**
	 * Stored for the getter only; no power saver is created in this class.
	 */
	public void setmBackgroundPowerSaver(BackgroundPowerSaver mBackgroundPowerSaver)
	{
		this.mBackgroundPowerSaver = mBackgroundPowerSaver;
	}

	public RegionBootstrap getmRegionBootstrap()
	{
		return mRegionBootstrap;
	}

	/**
	 * onDestroy and startIbeaconService disable whatever bootstrap this holds, so a bootstrap set
	 * here is the one they stop.
	 */
	public void setmRegionBootstrap(RegionBootstrap mRegionBootstrap)
	{
		this.mRegionBootstrap = mRegionBootstrap;
	}
}
