package info.cityapp.salzburg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.melrebex.projects.cityapp.CityAppConfig;
import com.melrebex.projects.cityapp.database.DBaddress;
import com.melrebex.projects.cityapp.database.DBmenu;
import com.melrebex.projects.cityapp.database.DBpoi;
import com.melrebex.projects.cityapp.database.Database;
import com.melrebex.projects.cityapp.ui.NavigationBase.CURRENTVIEW_SOURCEID;
import com.melrebex.projects.cityapp.ui.Rootmenu;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

/**
 * The jobs on lists and maps, and around me from the home menu with the native
 * library wdssqlite: each from the app's start, on its own data. GPS fixes come from Robolectric's
 * location service; the toolbar buttons are those of the seed's theme; where a test says so, the
 * device has no maps app, so a map opens in the app's own map view.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ListAndMapJobsTest {

	private Rootmenu root;

	@Test
	public void favouritesAreAddedListedOpenedDeletedAndKeptOverARestart() throws Exception {
		start();
		TestApp.tap(root, "Sehenswürdigkeiten");
		for (String poi : new String[] {"Festung Hohensalzburg", "Mozarts Geburtshaus"}) {
			TestApp.tap(root, poi);
			star();
			choose("Add to favorites");
			assertEquals("Added to favorites.", ShadowToast.getTextOfLatestToast());
			back();
		}
		home();
		TestApp.tap(root, "Favoriten");
		assertEquals(List.of("Festung Hohensalzburg", "Die Burg über der Altstadt", "Mozarts Geburtshaus", "Getreidegasse 9"), page());
		TestApp.tap(root, "Mozarts Geburtshaus");
		assertEquals(List.of("Mozarts Geburtshaus"), TestApp.texts(root.findViewById(R.id.navigationbar)));
		back();
		longTap("Festung Hohensalzburg");
		choose("Delete");
		choose("Yes");
		assertEquals(List.of("Mozarts Geburtshaus", "Getreidegasse 9"), page());

		start();
		TestApp.tap(root, "Favoriten");
		assertEquals(List.of("Mozarts Geburtshaus", "Getreidegasse 9"), page());
	}

	@Test
	public void routePlannerAddsMovesStartsAtTheNearestSortsAndShowsTheRoute() throws Exception {
		gpsAt(47.7990, 13.0440);	// Mozart 115 m, Festung 524 m, Mirabell 761 m away
		start();
		TestApp.tap(root, "Sehenswürdigkeiten");
		for (String poi : new String[] {"Festung Hohensalzburg", "Mozarts Geburtshaus", "Schloss Mirabell"}) {
			TestApp.tap(root, poi);
			star();
			choose("Add to route plan");
			assertEquals("Added to route plan.", ShadowToast.getTextOfLatestToast());
			back();
		}
		home();
		TestApp.tap(root, "Routenplaner");
		assertEquals(List.of("Mozarts Geburtshaus", "Festung Hohensalzburg", "Schloss Mirabell"), titles());
		// a sync's database-ready report while the plan shows: the plan reloads on the main thread,
		// not under its list on screen from the worker (which here runs to its end at once)
		ListView list = ((ViewAnimator) root.findViewById(R.id.vswitcher)).getCurrentView().findViewById(R.id.listview);
		Object first = list.getAdapter().getItem(list.getHeaderViewsCount());
		String pkg = root.getPackageName();
		TestApp.runTasksAtOnce(() -> root.IncomingBroadcastHandler(root, new Intent(pkg + Database.INTENT_DATABASE_READY)
				.putExtra(pkg + Database.INTENT_DATABASE_DATA, Database.DATABASE_READY_LOADED)));
		assertSame(first, list.getAdapter().getItem(list.getHeaderViewsCount()));
		TestApp.idle(500);
		assertNotSame(first, list.getAdapter().getItem(list.getHeaderViewsCount()));
		assertEquals(List.of("Mozarts Geburtshaus", "Festung Hohensalzburg", "Schloss Mirabell"), titles());
		longTap("Schloss Mirabell");
		choose("Move up");
		assertEquals(List.of("Mozarts Geburtshaus", "Schloss Mirabell", "Festung Hohensalzburg"), titles());
		longTap("Mozarts Geburtshaus");
		choose("Delete");
		choose("Yes");
		assertEquals(List.of("Schloss Mirabell", "Festung Hohensalzburg"), titles());

		start();	// the plan lost its start with Mozart: the nearest stop becomes the start
		TestApp.tap(root, "Routenplaner");
		assertEquals(List.of("Festung Hohensalzburg", "Schloss Mirabell"), titles());
		longTap("Festung Hohensalzburg");
		choose("Move down");
		assertEquals(List.of("Schloss Mirabell", "Festung Hohensalzburg"), titles());
		longTap("Festung Hohensalzburg");
		choose("Sort by distance");
		assertEquals(List.of("Festung Hohensalzburg", "Schloss Mirabell"), titles());
		longTap("Festung Hohensalzburg");
		choose("Show route on map");
		assertEquals(CURRENTVIEW_SOURCEID.MAPVIEW, root.getCurrentViewSourceID());
		assertRoutePage("Festung Hohensalzburg", "Schloss Mirabell");
	}

	@Test
	public void searchFromTheToolbarListsOpensAndAddsToFavourites() throws Exception {
		start();
		TestApp.tap(root, "Sehenswürdigkeiten");
		search("Festung");
		assertEquals(List.of("Festung Hohensalzburg", "Schloss Mirabell"), titles());
		TestApp.tap(root, "Schloss Mirabell");
		assertEquals(List.of("Schloss Mirabell"), TestApp.texts(root.findViewById(R.id.navigationbar)));
		back();
		longTap("Festung Hohensalzburg");
		choose("Add to favorites");
		assertEquals("Added to favorites.", ShadowToast.getTextOfLatestToast());
		// the photos' texts are searched too
		search("Kapuzinerberg");
		assertEquals(List.of("Festung Hohensalzburg"), titles());
	}

	@Test
	public void aroundMeWithinAMenuListListsItsPoisNearestFirst() throws Exception {
		gpsAt(47.8050, 13.0420);	// by Mirabell
		start();
		TestApp.tap(root, "Sehenswürdigkeiten");
		TestApp.tapToolbarButton(root, R.drawable.toolbarbutt_aroundme);
		waitFor(CURRENTVIEW_SOURCEID.SEARCHVIEW);
		// the sights with the museums below them; Mozart is on both lists, and comes once for each
		assertEquals(List.of("Schloss Mirabell", "Haus der Natur", "Mozarts Geburtshaus", "Mozarts Geburtshaus", "Festung Hohensalzburg"), titles());
		assertEquals(List.of("78 m", "415 m", "568 m", "568 m", "1.2 km"), column(R.id.poilistitem_dist_text));
	}

	@Test
	public void aroundMeFollowsALinkBackOnceAndListsEachAddressOfAPoi() throws Exception {
		gpsAt(47.8050, 13.0420);	// by Mirabell
		start();
		Database db = CityAppConfig.database;	// the museums link back to the sights
		DBmenu back = new DBmenu();
		back.setValuesFrom(new JSONObject("{\"idmenu\": 7601, \"idapp\": 9, \"idparent\": 17, \"idmenulist\": 3,"
				+ " \"title\": \"Zurück\", \"upaction\": 1, \"action\": 2, \"actiondata\": 2}"));
		db.getMenuHandler().addMenu(db.getDatabase(), back);
		DBaddress second = new DBaddress();	// and Mirabell has a second address, by Hellbrunn
		second.setValuesFrom(new JSONObject("{\"idaddress\": 498, \"idapp\": 9, \"idpoi\": 103, \"status\": 1,"
				+ " \"gpslat\": \"47.7625\", \"gpslong\": \"13.0605\"}"));
		db.getAddressHandler().add(db.getDatabase(), second);

		TestApp.tap(root, "Sehenswürdigkeiten");
		TestApp.tapToolbarButton(root, R.drawable.toolbarbutt_aroundme);
		waitFor(CURRENTVIEW_SOURCEID.SEARCHVIEW);
		assertEquals(List.of("Schloss Mirabell", "Haus der Natur", "Mozarts Geburtshaus", "Mozarts Geburtshaus", "Festung Hohensalzburg",
				"Schloss Mirabell"), titles());
		assertEquals(List.of("78 m", "415 m", "568 m", "568 m", "1.2 km", "4.9 km"), column(R.id.poilistitem_dist_text));
	}

	@Test
	public void aroundMeFromTheHomeMenuListsThePoisNearestFirstWithinTheLimit() throws Exception {
		gpsAt(47.8050, 13.0420);	// by Mirabell
		start();
		Database db = CityAppConfig.database;	// a POI in Lisbon, 1,950 km away: beyond the limit of 1,000 km
		DBpoi far = new DBpoi();
		far.setValuesFrom(new JSONObject("{\"idpoi\": 199, \"idapp\": 9, \"status\": 1, \"title\": \"Torre de Belém\"}"));
		db.getPoiHandler().add(db.getDatabase(), far);
		DBaddress farAddress = new DBaddress();
		farAddress.setValuesFrom(new JSONObject("{\"idaddress\": 499, \"idapp\": 9, \"idpoi\": 199, \"status\": 1,"
				+ " \"gpslat\": \"38.6916\", \"gpslong\": \"-9.2160\"}"));
		db.getAddressHandler().add(db.getDatabase(), farAddress);

		TestApp.tap(root, "In der Nähe");
		waitFor(CURRENTVIEW_SOURCEID.SEARCHVIEW);
		assertEquals(List.of("Schloss Mirabell", "Haus der Natur", "Mozarts Geburtshaus", "Festung Hohensalzburg"), titles());
		assertEquals(List.of("78 m", "415 m", "568 m", "1.2 km"), column(R.id.poilistitem_dist_text));
		home();
		Location lisbon = fix(38.7000, -9.2000);	// the user travels: now only Belém is near enough
		Shadows.shadowOf((LocationManager) root.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(lisbon);
		TestApp.idle(500);
		TestApp.tapToolbarButton(root, R.drawable.toolbarbutt_aroundme);
		waitFor(CURRENTVIEW_SOURCEID.SEARCHVIEW);
		assertEquals(List.of("Torre de Belém"), titles());
		assertEquals(List.of("1.7 km"), column(R.id.poilistitem_dist_text));
	}

	@Test
	public void offersListTheCurrentOffersAndATapOpensItsPoi() throws Exception {
		start();
		TestApp.tap(root, "Angebote");
		assertEquals(List.of("Festungsticket -10 %", "Mit der Festungsbahn auf die Festung"), page());
		View offers = ((ViewAnimator) root.findViewById(R.id.vswitcher)).getCurrentView();
		assertNotNull("no header picture", ((ImageView) offers.findViewById(R.id.tvheaderimage)).getDrawable());
		View row = TestApp.findText(root.getWindow().getDecorView(), "Festungsticket -10 %");
		while (row.findViewById(R.id.poilistitem_button) == null) {
			row = (View) row.getParent();
		}
		row.findViewById(R.id.poilistitem_button).performClick();	// the row's arrow
		TestApp.idle(1000);
		assertEquals(List.of("Festung Hohensalzburg"), TestApp.texts(root.findViewById(R.id.navigationbar)));
	}

	@Test
	public void mapPageShowsThePoiAndTheRouteWithItsMarkerMenu() throws Exception {
		gpsAt(47.7990, 13.0440);
		Shadows.shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);	// no maps app
		start();
		TestApp.tap(root, "Sehenswürdigkeiten");
		addToRoutePlan("Schloss Mirabell", "Festung Hohensalzburg");
		TestApp.tap(root, "Festung Hohensalzburg");
		TestApp.tap(root, "Show on map");
		assertEquals(CURRENTVIEW_SOURCEID.MAPVIEW, root.getCurrentViewSourceID());
		assertTrue(mapPage(), mapPage().contains("saddr=47.799000,13.044000&amp;daddr=47.795000,13.047700"));
		home();
		TestApp.tap(root, "Routenplaner");
		longTap("Festung Hohensalzburg");
		choose("Show route on map");	// Festung, then Mirabell
		assertRoutePage("Festung Hohensalzburg", "Schloss Mirabell");
		tapMarker("Schloss Mirabell");
		choose("Open");
		assertEquals(List.of("Schloss Mirabell"), TestApp.texts(root.findViewById(R.id.navigationbar)));
		back();
		tapMarker("Schloss Mirabell");
		choose("Navigate here");
		assertTrue(mapPage(), mapPage().contains("daddr=47.805700,13.041900"));
	}

	@Test
	public void routeMapLeavesOutAStopWithoutGps() throws Exception {
		gpsAt(47.7990, 13.0440);
		Shadows.shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);	// no maps app
		start();
		TestApp.tap(root, "Sehenswürdigkeiten");
		addToRoutePlan("Festung Hohensalzburg", "Mozarts Geburtshaus", "Schloss Mirabell");
		Database db = CityAppConfig.database;	// then Mozart's address loses its GPS position
		DBaddress mozart = db.getAddressHandler().find(db.getDatabase(), 402, false);
		mozart.setGpslat("");
		mozart.setGpslong("");
		db.getAddressHandler().updateAddress(db.getDatabase(), mozart);
		start();
		TestApp.tap(root, "Routenplaner");
		longTap("Mozarts Geburtshaus");
		choose("Move down");
		assertEquals(List.of("Festung Hohensalzburg", "Mozarts Geburtshaus", "Schloss Mirabell"), titles());
		longTap("Festung Hohensalzburg");
		choose("Show route on map");
		assertRoutePage("Festung Hohensalzburg", "Schloss Mirabell");
	}

	@Test
	public void routeMapAfterTheNativeMapShowsTheRoutePage() throws Exception {
		gpsAt(47.7990, 13.0440);
		Shadows.shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);	// no maps app
		installPlayServices();
		start();
		TestApp.tap(root, "Sehenswürdigkeiten");
		addToRoutePlan("Schloss Mirabell", "Festung Hohensalzburg");
		TestApp.tap(root, "Festung Hohensalzburg");
		TestApp.tap(root, "Show on map");
		assertNotNull(root.findViewById(R.id.googlemap_mapfragment));
		home();
		TestApp.tap(root, "Routenplaner");
		longTap("Festung Hohensalzburg");
		choose("Show route on map");
		assertRoutePage("Festung Hohensalzburg", "Schloss Mirabell");
	}

	@Test
	public void nativeMapShowsThePoiWhenPlayServicesAreInstalled() throws Exception {
		gpsAt(47.7990, 13.0440);
		Shadows.shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);	// no maps app
		installPlayServices();
		start();
		TestApp.tap(root, "Sehenswürdigkeiten");
		TestApp.tap(root, "Festung Hohensalzburg");
		TestApp.tap(root, "Show on map");
		assertEquals(CURRENTVIEW_SOURCEID.MAPVIEW, root.getCurrentViewSourceID());
		GoogleMap map = ((SupportMapFragment) root.getSupportFragmentManager().findFragmentById(R.id.googlemap_mapfragment)).getMap();
		assertEquals(2, map.getMarkers().size());	// the POI and me
		assertEquals(47.7950, map.getCameraPosition().target.latitude, 1e-6);
		assertEquals(13.0477, map.getCameraPosition().target.longitude, 1e-6);
		// the path from me to the POI, from the route service that the settings name
		assertTrue("no path", TestApp.idleUntil(10000, () -> map.getPolylines().size() == 1));
		List<LatLng> path = map.getPolylines().get(0).getPoints();
		assertEquals(47.7990, path.get(0).latitude, 1e-6);
		assertEquals(13.0440, path.get(0).longitude, 1e-6);
		assertEquals(47.7950, path.get(path.size() - 1).latitude, 1e-6);
		assertEquals(13.0477, path.get(path.size() - 1).longitude, 1e-6);
	}

	@Test
	public void newsListTheFeedsItemsAndATapOpensTheLink() throws Exception {
		start();
		TestApp.tap(root, "Neuigkeiten");
		waitFor(CURRENTVIEW_SOURCEID.SEARCHVIEW);
		assertEquals(List.of("Mirabell Gardens open for the season", "Trick fountains of Hellbrunn restart", "Summer concerts in the cathedral"), titles());
		TestApp.tap(root, "Trick fountains of Hellbrunn restart");
		assertEquals(CURRENTVIEW_SOURCEID.WEBVIEW, root.getCurrentViewSourceID());
		assertEquals("http://localhost:8089/news/hellbrunn-fountains.html",
				Shadows.shadowOf((WebView) root.findViewById(R.id.webview_web)).getLastLoadedUrl());
	}

	@Test
	public void sortFromTheToolbarOnTheHomeMenuAndASubMenu() throws Exception {
		gpsAt(47.7990, 13.0440);	// Mozart 115 m, Festung 524 m, Mirabell 761 m away
		start();
		List<String> home = page();
		sort(1);
		assertEquals(List.of("Angebote", "Audioguide", "Favoriten", "Film", "iBeacons", "In der Nähe", "Karte", "Neuigkeiten", "Panorama",
				"Routenplaner", "Sehenswürdigkeiten", "Webseite"), page());
		sort(2);
		assertEquals(home, page());
		TestApp.tap(root, "Sehenswürdigkeiten");
		sort(2);
		assertEquals(List.of("Schloss Mirabell", "Mirabellgarten", "761 m", "Museen", "Mozarts Geburtshaus", "Getreidegasse", "115 m",
				"Festung Hohensalzburg", "Mönchsberg", "524 m"), page());
		// by distance: the rows' own addresses count
		sort(1);
		assertEquals(List.of("Mozarts Geburtshaus", "Getreidegasse", "115 m", "Festung Hohensalzburg", "Mönchsberg", "524 m",
				"Schloss Mirabell", "Mirabellgarten", "761 m", "Museen"), page());
		// and the next step goes back to their positions
		sort(1);
		assertEquals(List.of("Festung Hohensalzburg", "Mönchsberg", "524 m", "Mozarts Geburtshaus", "Getreidegasse", "115 m",
				"Schloss Mirabell", "Mirabellgarten", "761 m", "Museen"), page());
	}

	@Test
	public void sortByDistanceFromTheToolbarOnSearchResultsAndFavourites() throws Exception {
		gpsAt(47.7990, 13.0440);	// Mozart 115 m, Haus der Natur 330 m, Festung 524 m, Mirabell 761 m away
		start();
		TestApp.tap(root, "Sehenswürdigkeiten");
		search("und");
		assertEquals(List.of("Festung Hohensalzburg", "Haus der Natur", "Mozarts Geburtshaus", "Schloss Mirabell"), titles());
		for (String poi : titles()) {
			longTap(poi);
			choose("Add to favorites");
		}
		List<String> byDistance = List.of("Mozarts Geburtshaus", "Haus der Natur", "Festung Hohensalzburg", "Schloss Mirabell");
		sort(3);	// A..Z, Z..A, by distance
		assertEquals(byDistance, titles());
		TestApp.tapToolbarButton(root, R.drawable.toolbarbutt_fav);
		choose("Show favorites");
		sort(3);
		assertEquals(byDistance, titles());
	}

	@Test
	public void aNetworkFixServesWhenThereIsNoGpsFix() throws Exception {
		ShadowLocationManager location = Shadows.shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE));
		location.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		location.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix(47.8050, 13.0420));	// by Mirabell
		start();
		location.setProviderEnabled(LocationManager.GPS_PROVIDER, true);	// GPS switched on, before its first fix
		TestApp.tap(root, "Sehenswürdigkeiten");
		sort(3);	// A..Z, Z..A, by distance
		assertEquals(List.of("Schloss Mirabell", "Mirabellgarten", "78 m", "Mozarts Geburtshaus", "Getreidegasse", "568 m",
				"Festung Hohensalzburg", "Mönchsberg", "1.2 km", "Museen"), page());
		TestApp.tapToolbarButton(root, R.drawable.toolbarbutt_aroundme);
		waitFor(CURRENTVIEW_SOURCEID.SEARCHVIEW);
		assertEquals(List.of("78 m", "415 m", "568 m", "568 m", "1.2 km"), column(R.id.poilistitem_dist_text));
		back();
		search("und");
		sort(3);
		assertEquals(List.of("Schloss Mirabell", "Haus der Natur", "Mozarts Geburtshaus", "Festung Hohensalzburg"), titles());
	}

	/** Taps the toolbar's sort button this many times. */
	private void sort(int times) {
		for (int i = 0; i < times; i++) {
			TestApp.tapToolbarButton(root, R.drawable.toolbarbutt_sort);
		}
	}

	private static void installPlayServices() {
		PackageInfo playServices = new PackageInfo();
		playServices.packageName = "com.google.android.gms";
		playServices.applicationInfo = new ApplicationInfo();
		playServices.applicationInfo.packageName = playServices.packageName;
		Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(playServices);
	}

	/** Starts the app from its launcher. */
	private void start() throws Exception {
		root = TestApp.start();
	}

	/** A GPS fix at lat, lng, as the device's location service reports it. */
	private static void gpsAt(double lat, double lng) {
		ShadowLocationManager gps = Shadows.shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE));
		gps.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		gps.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(lat, lng));
	}

	private static Location fix(double lat, double lng) {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(lat);
		fix.setLongitude(lng);
		fix.setTime(System.currentTimeMillis());
		return fix;
	}

	private void waitFor(CURRENTVIEW_SOURCEID page) {
		assertTrue("no " + page, TestApp.idleUntil(10000, () -> root.getCurrentViewSourceID() == page));
		TestApp.idle(500);
	}

	/**
	 * The texts of the page on screen, without its bars. A list is first scrolled to its first row,
	 * past its header picture.
	 */
	private List<String> page() {
		View page = ((ViewAnimator) root.findViewById(R.id.vswitcher)).getCurrentView();
		ListView list = page.findViewById(R.id.listview);
		if (list != null) {
			list.setSelection(list.getHeaderViewsCount());
			TestApp.idle(100);
		}
		return TestApp.texts(page);
	}

	/** The titles of the rows of the list on screen, in order. */
	private List<String> titles() {
		return column(R.id.poilistitem_title);
	}

	/** The shown texts of the views with this id in the rows of the list on screen, in order. */
	private List<String> column(int id) {
		page();
		List<String> texts = new ArrayList<String>();
		collect(((ViewAnimator) root.findViewById(R.id.vswitcher)).getCurrentView(), id, texts);
		return texts;
	}

	private static void collect(View v, int id, List<String> texts) {
		if (v.getId() == id && v.isShown()) {
			texts.add(((TextView) v).getText().toString());
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			collect(((ViewGroup) v).getChildAt(i), id, texts);
		}
	}

	/** A tap on the route map's marker of this stop: the page's script tells the app. */
	private void tapMarker(String title) throws Exception {
		Object script = Shadows.shadowOf((WebView) root.findViewById(R.id.mapview_web)).getJavascriptInterface("AndroidJavascriptClient");
		java.lang.reflect.Method tap = script.getClass().getMethod("handleMarkerTap", String.class, String.class);
		tap.setAccessible(true);
		tap.invoke(script, title, "");
		TestApp.idle(500);
	}

	/** The route page (assets/gmapdirection.html) goes from Festung to Mirabell with a marker each. */
	private void assertRoutePage(String... titles) {
		String page = mapPage();
		assertTrue(page, page.contains("var titles = [\"" + String.join("\",\"", titles) + "\"];"));
		assertTrue(page, page.contains("new google.maps.LatLng(47.795000, 13.047700)"));	// Festung, the start
		assertTrue(page, page.contains("new google.maps.LatLng(47.805700, 13.041900)"));	// Mirabell, the end
	}

	/** The page the map view's WebView was given. */
	private String mapPage() {
		return Shadows.shadowOf((WebView) root.findViewById(R.id.mapview_web)).getLastLoadDataWithBaseURL().data;
	}

	private void back() {
		TestApp.back(root);
	}

	private void home() {
		root.findViewById(R.id.buttonhome).performClick();
		TestApp.idle(500);
	}

	/** A long tap on the list row that shows this text. */
	private void longTap(String text) {
		page();
		View v = TestApp.findText(root.getWindow().getDecorView(), text);
		while (!v.isLongClickable()) {
			v = (View) v.getParent();
		}
		v.performLongClick();
		TestApp.idle(300);
	}

	/** Adds these POIs of the list on screen to the route plan, each from its page's star. */
	private void addToRoutePlan(String... pois) {
		for (String poi : pois) {
			TestApp.tap(root, poi);
			star();
			choose("Add to route plan");
			back();
		}
	}

	/** The toolbar's star, as a user taps it. */
	private void star() {
		TestApp.tapToolbarButton(root, R.drawable.toolbarbutt_fav);
	}

	/** Opens the toolbar's search box with its search button, types text and taps search. */
	private void search(String text) {
		TestApp.tapToolbarButton(root, R.drawable.toolbarbutt_search);
		View bar = root.findViewById(R.id.toolbar);
		((EditText) bar.findViewById(R.id.searchtext)).setText(text);
		bar.findViewById(R.id.buttonsearch).performClick();
		waitFor(CURRENTVIEW_SOURCEID.SEARCHVIEW);
	}

	/** Taps the entry or button with this text in the dialog on screen. */
	private void choose(String text) {
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		for (int d = shown.size() - 1; d >= 0; d--) {
			if (shown.get(d).isShowing() && shown.get(d) instanceof AlertDialog) {
				AlertDialog dialog = (AlertDialog) shown.get(d);
				ListView list = dialog.getListView();
				for (int i = 0; list != null && i < list.getAdapter().getCount(); i++) {
					View row = list.getAdapter().getView(i, null, list);
					if (text.equals(((TextView) row.findViewById(R.id.dialoglist_text)).getText().toString())) {
						list.performItemClick(row, i, list.getAdapter().getItemId(i));
						TestApp.idle(500);
						return;
					}
				}
				for (int b : new int[] {AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE}) {
					if (list == null && dialog.getButton(b) != null && text.equals(dialog.getButton(b).getText().toString())) {
						dialog.getButton(b).performClick();
						TestApp.idle(500);
						return;
					}
				}
			}
		}
		throw new AssertionError("no dialog offers \"" + text + "\"");
	}
}
