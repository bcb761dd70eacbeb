package info.cityapp.salzburg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Messenger;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.melrebex.projects.cityapp.CityAppConfig;
import com.melrebex.projects.cityapp.EventLoggingList;
import com.melrebex.projects.cityapp.EventLoggingList.LOGGING_EVENTS;
import com.melrebex.projects.cityapp.database.DBevent;
import com.melrebex.projects.cityapp.database.DBmenu;
import com.melrebex.projects.cityapp.database.DataHandlerMenu;
import com.melrebex.projects.cityapp.ui.Rootmenu;
import com.melrebex.projects.cityapp.ui.base.PushNotifIntentService;
import com.melrebex.projects.cityapp.ui.forms.DialogDownloadAll;
import com.melrebex.projects.cityapp.ui.forms.ToolbarHandler;
import com.melrebex.wds.FileUtility;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.IntStream;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.BeaconIntentProcessor;
import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.Identifier;
import org.altbeacon.beacon.Region;
import org.altbeacon.beacon.service.BeaconService;
import org.altbeacon.beacon.service.RangingData;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The jobs that run in the background of the app, each from the launcher: download for offline
 * use, push notifications, badges, iBeacons and the event log.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class BackgroundJobsTest {

	private static final String BEACON_UUID = "3f1d2a6c-8b4e-4c2a-9f61-5a7e0c9d1b24";

	@After
	public void switchesOff() {
		ToolbarHandler.IS_PROGRESSBAR_ACTIVE = false;
		CityAppConfig.IBEACON_ACTIVE = false;
	}

	/**
	 * Settings and the toolbar's download open the download dialog with the content server's
	 * package; it downloads, unpacks into the app's files and its images load; the toolbar's
	 * progress bar shows the progress and cancels.
	 */
	@Test
	public void downloadForOfflineUse() throws Exception {
		TestApp.startServer();
		ToolbarHandler.IS_PROGRESSBAR_ACTIVE = true;
		Rootmenu root = TestApp.launch().get();
		Dialog loading = ShadowDialog.getLatestDialog();
		tapMenuItem(root, "Einstellungen");   // before the sync brought the package list: nothing opens
		assertSame(loading, ShadowDialog.getLatestDialog());

		// after the sync, which also downloads the server's home menu icon
		assertTrue("no package list from the sync",
				TestApp.idleUntil(90000, () -> !CityAppConfig.database.listFilesOnContentServer.isEmpty()));
		assertTrue(TestApp.idleUntil(30000, () -> new File(root.getFilesDir(), "menu-palaces.png").isFile()));
		// the home menu asks for the icon again while its finished download is still queued
		TestApp.idle(100);
		root.addImageFileToDownloadList("menu-palaces.png");
		View toolbar = root.findViewById(R.id.toolbar);
		startDownloadFromToolbar(root);
		assertTrue("no progress in the toolbar", TestApp.idleUntil(10000, () -> isShown(toolbar, R.id.toolbar_ProgressBar)));
		assertTrue(TestApp.texts(toolbar).toString(), TestApp.texts(toolbar).get(0).startsWith(root.getString(R.string.downloading)));
		File files = root.getFilesDir();
		assertTrue("package not unpacked", TestApp.idleUntil(60000, () -> new File(files, "pack-salzburg-river.png").isFile()));
		// the unpack ends within the download's pass, which leaves the queue when it ends
		assertTrue(TestApp.idleUntil(30000, () -> !root.isDownloadInProgress()));
		assertTrue(new File(files, "pack-salzburg-old-town.png").isFile());
		assertFalse(new File(files, "imagepack.zip").exists());
		Drawable image = FileUtility.LoadDrawableFromLocalFolders(root, "pack-salzburg-old-town.png");
		assertEquals(120, image.getIntrinsicWidth());
		assertTrue("progress stays", TestApp.idleUntil(10000, () -> !isShown(toolbar, R.id.toolbar_ProgressBar)));
		// a download that reports readiness before its request has returned (its worker runs at once)
		TestApp.letTheBackgroundWorkEnd();
		TestApp.runTasksAtOnce(() -> root.addImageFileToDownloadList("poi-cathedral.png"));
		assertTrue(new File(files, "poi-cathedral.png").isFile());
		assertTrue("download stays busy", TestApp.idleUntil(10000, () -> !root.isDownloadInProgress()));

		// again, and cancelled from the toolbar
		startDownloadFromToolbar(root);
		assertTrue(TestApp.idleUntil(10000, () -> isShown(toolbar, R.id.toolbar_ProgressBar)));
		toolbar.findViewById(R.id.toolbar_buttonProgressBar).performClick();
		TestApp.idle(1000);
		assertFalse(isShown(toolbar, R.id.toolbar_ProgressBar));
		assertNotNull(TestApp.toolbarButton(root, R.drawable.toolbarbutt_download));

		// the settings item on the home menu opens the dialog for the content server's packages
		tapMenuItem(root, "Einstellungen");
		Dialog settings = ShadowDialog.getLatestDialog();
		assertTrue(settings instanceof DialogDownloadAll && settings.isShowing());
		assertEquals(DialogDownloadAll.DIALOGTYPE.DOWNLOAD_BY_SERVERLIST, ((DialogDownloadAll) settings).type);
	}

	/** Opens the download dialog with the toolbar's download button, and starts "download all". */
	private static void startDownloadFromToolbar(Rootmenu root) {
		// the downloads under way end first: a file queued while the download queue ends a pass
		// waits for the next download (DownloadManager.startWatchdog)
		assertTrue(TestApp.idleUntil(30000, () -> !root.isDownloadInProgress()));
		TestApp.idle(500);
		TestApp.tapToolbarButton(root, R.drawable.toolbarbutt_download);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof DialogDownloadAll && dialog.isShowing());
		assertTrue(dialog.findViewById(R.id.radioDownloadAll).isEnabled());
		dialog.findViewById(R.id.radioDownloadAll).performClick();
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	/**
	 * A GCM message for every device reaches the intent service through the manifest's receiver;
	 * it posts the notification and a toast, tells the running app and sets the app icon's badge.
	 */
	@Test
	public void pushNotification() throws Exception {
		Rootmenu root = TestApp.start();
		// the start's server check has reported: its event is logged before the push's
		TestApp.idleUntil(10000, () -> IntStream.range(0, root.logList.size())
				.anyMatch(i -> root.logList.get(i).getIdevent() == LOGGING_EVENTS.NET_SPEED.ordinal()));
		Application app = root.getApplication();
		// only a sender with Google's SEND permission reaches the receiver; here the test sends it
		shadowOf(app).grantPermissions("com.google.android.c2dm.permission.SEND");
		app.sendBroadcast(gcmMessage("Heute Abend Festungskonzert"));
		TestApp.idle(100);
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(PushNotifIntentService.class.getName(), started.getComponent().getClassName());
		PushNotifIntentService service = handle(started);

		assertEquals("Heute Abend Festungskonzert", notificationText());
		assertTrue(ShadowToast.showedToast("Heute Abend Festungskonzert"));
		assertEquals(LOGGING_EVENTS.APN_RECEIVED.ordinal(), (int) root.logList.get(root.logList.size() - 1).getIdevent());
		List<ShadowContentResolver.InsertStatement> inserts = shadowOf(service.getContentResolver()).getInsertStatements();
		ShadowContentResolver.InsertStatement badge = inserts.get(inserts.size() - 1);
		assertEquals("content://com.sec.badge/apps", badge.getUri().toString());
		assertEquals(1, (int) badge.getContentValues().getAsInteger("badgecount"));
	}

	/** Only messages for every device or for this device's registration id are shown; other GCM types are ignored. */
	@Test
	public void pushOnlyForThisDevice() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		handle(gcmMessage("Für ein anderes Gerät").putExtra("token", "APA91-other-device"));
		assertEquals(null, notificationText());
		app.getSharedPreferences("Rootmenu", Context.MODE_PRIVATE).edit().putString("gcmRegID", "APA91-this-device").commit();
		handle(gcmMessage("Für dieses Gerät").putExtra("token", "apa91-THIS-device"));
		assertEquals("Für dieses Gerät", notificationText());
		handle(gcmMessage("Gelöscht").putExtra("message_type", "deleted_messages"));
		handle(gcmMessage("Kein Text").putExtra("datatype", "2"));
		assertEquals("Für dieses Gerät", notificationText());
		assertFalse(ShadowToast.showedToast("Für ein anderes Gerät") || ShadowToast.showedToast("Gelöscht") || ShadowToast.showedToast("Kein Text"));
	}

	/** A GCM text message for every device, with a badge, as Google's service sends it. */
	private static Intent gcmMessage(String text) {
		return new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(RuntimeEnvironment.getApplication().getPackageName())
				.putExtra("datatype", "5").putExtra("message", text).putExtra("badge", "1");
	}

	/** Runs the push service on a message, as the receiver starts it. */
	private static PushNotifIntentService handle(Intent message) {
		message.setClassName(RuntimeEnvironment.getApplication(), PushNotifIntentService.class.getName());
		PushNotifIntentService service = Robolectric.buildIntentService(PushNotifIntentService.class, message).create().handleIntent().get();
		TestApp.idle(500);
		return service;
	}

	private static String notificationText() {
		NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		Notification shown = shadowOf(manager).getNotification(PushNotifIntentService.NOTIFICATION_ID);
		return shown == null ? null : String.valueOf(shown.extras.getCharSequence(Notification.EXTRA_TEXT));
	}

	/** Badges set on menu items show on the home menu and in the sub-menu; opening an item clears its badge. */
	@Test
	public void badges() throws Exception {
		TestApp.startServer();
		ActivityController<Rootmenu> first = TestApp.launch();
		DataHandlerMenu menus = CityAppConfig.database.getMenuHandler();
		for (int idmenu : new int[] {1, 9, 14}) {   // Sehenswürdigkeiten, Panorama; Festung Hohensalzburg in the sub-menu
			DBmenu item = menus.find(CityAppConfig.database.getDatabase(), idmenu, true);
			item.setIddecor(DBmenu.MENUDECOR.MENUDECOR_RED_DOT.ordinal());
			item.setBadgenumber(idmenu == 9 ? 3 : 1);
			menus.updateMenu(CityAppConfig.database.getDatabase(), item);
		}
		first.pause().stop().destroy();
		Rootmenu root = TestApp.launch().get();
		View home = root.getWindow().getDecorView();
		assertTrue(TestApp.idleUntil(10000, () -> find(home, "Panorama") != null));

		assertEquals("3", badgeOf(home, "Panorama", R.id.rootview_badgelayout));
		assertEquals("1", badgeOf(home, "Sehenswürdigkeiten", R.id.rootview_badgelayout));
		tapMenuItem(root, "Panorama");
		assertTrue(TestApp.idleUntil(30000, () -> badgenumber(9) == 0));
		TestApp.back(root);
		assertEquals(null, badgeOf(home, "Panorama", R.id.rootview_badgelayout));

		TestApp.tap(root, "Sehenswürdigkeiten");
		assertEquals("", badgeOf(home, "Festung Hohensalzburg", R.id.menulistitem_badge));
		tapMenuItem(root, "Festung Hohensalzburg");
		assertTrue(TestApp.idleUntil(30000, () -> badgenumber(14) == 0));
		TestApp.back(root);
		assertEquals(null, badgeOf(home, "Festung Hohensalzburg", R.id.menulistitem_badge));
		TestApp.back(root);
		assertTrue(TestApp.idleUntil(30000, () -> badgenumber(1) == 0));
		TestApp.idle(1000);
		assertEquals(null, badgeOf(home, "Sehenswürdigkeiten", R.id.rootview_badgelayout));
	}

	private static int badgenumber(int idmenu) {
		return CityAppConfig.database.getMenuHandler().find(CityAppConfig.database.getDatabase(), idmenu, true).getBadgenumber();
	}

	/** The text of the shown badge on the tile or row of the menu item with this title, or null when no badge shows. */
	private static String badgeOf(View screen, String title, int badgeLayout) {
		View item = find(screen, title);
		assertNotNull("no menu item " + title, item);
		View badge = item.findViewById(badgeLayout);
		return badge != null && badge.isShown() ? ((TextView) badge.findViewById(R.id.rootview_badgetitle)).getText().toString() : null;
	}

	/**
	 * With iBeacons switched on and Bluetooth LE on the device, the beacons of the database register
	 * with the (real) beacon library; a detected beacon is offered, shows in the iBeacon list and
	 * opens its POI.
	 */
	@Test
	public void iBeacons() throws Exception {
		TestApp.startServer();
		CityAppConfig.IBEACON_ACTIVE = true;
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
		shadowOf(((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter()).setEnabled(true);
		// the library's scanning service, which the device runs: it takes the start and stop requests
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BeaconService.class),
				new Messenger(new Handler(Looper.getMainLooper(), message -> true)).getBinder());

		Rootmenu root = TestApp.launch().get();
		Region region = new Region(BEACON_UUID, Identifier.parse(BEACON_UUID), null, null);
		BeaconManager beacons = BeaconManager.getInstanceForApplication(app);
		assertTrue("seed beacon not registered", TestApp.idleUntil(5000, () -> beacons.getRangedRegions().contains(region)));

		Dialog loading = ShadowDialog.getLatestDialog();
		detect(app, region, "999");   // not in the database: skipped
		assertSame(loading, ShadowDialog.getLatestDialog());
		detect(app, region, "101");
		AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(offer.isShowing());
		assertEquals(root.getString(R.string.ibeacons_info_available), shadowOf(offer).getMessage().toString());
		offer.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();

		TestApp.tap(root, "iBeacons");
		// the list's header image is as high as the page; scroll to the beacons as a user does
		ListView list = (ListView) ((ViewAnimator) root.findViewById(R.id.vswitcher)).getCurrentView().findViewById(R.id.listview);
		list.setSelection(list.getHeaderViewsCount());
		TestApp.idle(500);
		TestApp.tap(root, "Festung Hohensalzburg");
		AlertDialog action = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Willkommen an der Festungsbahn!", shadowOf(action).getMessage().toString());
		action.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TestApp.idle(1000);
		assertEquals(Rootmenu.CURRENTVIEW_SOURCEID.POIVIEW, root.getCurrentViewSourceID());
		assertTrue(TestApp.texts(root.getWindow().getDecorView()).contains("Mönchsberg 34"));
	}

	/** Hands a ranged beacon of the seed's UUID to the app as the library's service does on the device. */
	private static void detect(Application app, Region region, String minor) {
		Beacon beacon = new Beacon.Builder().setId1(BEACON_UUID).setId2("1").setId3(minor).build();
		Intent ranged = new Intent(app, BeaconIntentProcessor.class).putExtra("rangingData", new RangingData(List.of(beacon), region));
		Robolectric.buildIntentService(BeaconIntentProcessor.class, ranged).create().handleIntent();
		TestApp.idle(500);
	}

	/**
	 * The login, sync, push and beacon events are logged, and the next login (the one the app sends
	 * when it goes to the background) carries them in its datacaller.
	 */
	@Test
	public void eventLogGoesWithTheNextLogin() throws Exception {
		TestApp.startServer();
		ActivityController<Rootmenu> app = TestApp.launch();
		Rootmenu root = app.get();
		assertTrue("sync did not end", TestApp.idleUntil(90000, () -> !CityAppConfig.database.listFilesOnContentServer.isEmpty()));
		handle(gcmMessage("Neue Inhalte"));

		// the next login goes to a recorder on this machine
		BlockingQueue<String> requests = new LinkedBlockingQueue<String>();
		HttpServer recorder = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		recorder.createContext("/", exchange -> {
			requests.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			exchange.sendResponseHeaders(500, -1);
			exchange.close();
		});
		recorder.start();
		try {
			CityAppConfig.webApiService.getConfigActive().setWebServiceURL("http://localhost:" + recorder.getAddress().getPort() + "/ws.asmx");
			app.pause();
			String login = null;
			for (int i = 0; i < 300 && login == null; i++) {
				TestApp.idle(100);
				login = requests.poll(50, TimeUnit.MILLISECONDS);
			}
			assertNotNull("no login sent", login);
			assertTrue(login.contains("<ServiceLoginExtended"));
			Matcher datacaller = Pattern.compile("<datacaller>(.*?)</datacaller>", Pattern.DOTALL).matcher(login);
			assertTrue(datacaller.find());
			String log = unescape(unescape(datacaller.group(1)));
			JSONArray events = new JSONObject(log.substring(log.indexOf(";log:") + 5)).getJSONArray("jsondata");
			List<Integer> ids = new ArrayList<Integer>();
			for (int i = 0; i < events.length(); i++) {
				ids.add(events.getJSONObject(i).getInt("idevent"));
			}
			for (LOGGING_EVENTS event : new LOGGING_EVENTS[] {LOGGING_EVENTS.START, LOGGING_EVENTS.LOGIN_START, LOGGING_EVENTS.LOGIN_REPLY,
					LOGGING_EVENTS.IBEACON_RECEIVED, LOGGING_EVENTS.WEBAPI_END, LOGGING_EVENTS.APN_RECEIVED, LOGGING_EVENTS.PAUSE}) {
				assertTrue(event + " not sent: " + ids, ids.contains(event.ordinal()));
			}
		} finally {
			recorder.stop(0);
		}
	}

	/** The log as the login sends it is JSON also while empty, and its first event is found by its pk. */
	@Test
	public void eventLogIsJsonWhenEmptyAndFindsItsFirstEvent() throws Exception {
		EventLoggingList log = new EventLoggingList(RuntimeEnvironment.getApplication());
		assertEquals(0, new JSONObject(log.getAsJsonString()).getJSONArray("jsondata").length());
		DBevent event = new DBevent();
		log.addItem(event);
		assertSame(event, log.findItem(event.getPk()));
	}

	private static String unescape(String xml) {
		return xml.replace("&quot;", "\"").replace("&#39;", "'").replace("&apos;", "'").replace("&lt;", "<").replace("&gt;", ">")
				.replace("&amp;", "&");
	}

	/** Taps the home tile or list row of the menu item with this title, as a user would. */
	private static void tapMenuItem(Rootmenu root, String title) {
		View v = find(root.getWindow().getDecorView(), title);
		assertNotNull("no menu item " + title, v);
		v.performClick();
		TestApp.idle(1000);
	}

	/** The shown, tappable view that holds the menu item with this title. */
	private static View find(View v, String title) {
		if (v.isShown() && v.hasOnClickListeners() && v.getTag() instanceof DBmenu && title.equals(((DBmenu) v.getTag()).getTitle())) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = find(((ViewGroup) v).getChildAt(i), title);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static boolean isShown(View parent, int id) {
		View v = parent.findViewById(id);
		return v != null && v.isShown();
	}
}
