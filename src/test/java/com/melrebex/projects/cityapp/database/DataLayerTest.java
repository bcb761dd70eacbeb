/*
 * Robolectric tests of the record classes: before each test the app is started through
 * TestApp.start, and the shared Database and its SQLiteDatabase are taken from CityAppConfig.
 * Round trips use three reflection helpers. fill gives every public instance field a distinct
 * value, changeTexts alters each String field, and assertSameColumns compares field by field after
 * the handler's find. The other tests change status or time values on seed records and check what
 * find, the per-POI lookups and the root-menu language lookups return. The assertions depend on
 * the seed's ids and titles, such as menu list 1 "Salzburg", POI 101 and address 401.
 */
package com.melrebex.projects.cityapp.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;

import com.melrebex.projects.cityapp.CityAppConfig;
import com.melrebex.wds.database.DB;
import com.melrebex.wds.database.SQLiteDBase;

import info.cityapp.salzburg.TestApp;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

/**
 * The record classes DBaddress, DBmarketing, DBlanguages, DBmenulist and DBfilemanager on the
 * app's own database, started from the launcher: the seed load, each record's round trip through
 * its DataHandler, and the rules the records carry.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class DataLayerTest {

	/**
	 * Both fields are set again before every test by startApp.
	 */
	private Database database;
	private SQLiteDatabase db;

	@Before
	public void startApp() throws Exception {
		TestApp.start();
		database = CityAppConfig.database;
		db = database.getDatabase();
	}

	@Test
	public void seedLoadsThroughInitAndTheRootListReadsBack() {
		// Actions and extra keys are the package name followed by the Database constant.
		String ready = RuntimeEnvironment.getApplication().getPackageName() + Database.INTENT_DATABASE_READY;
		String data = RuntimeEnvironment.getApplication().getPackageName() + Database.INTENT_DATABASE_DATA;
		List<Integer> values = new ArrayList<Integer>();
		// The poll rebuilds the list on each pass, so it holds exactly the ready broadcasts sent
		// so far, in the order they were sent.
		TestApp.idleUntil(5000, () -> {
			values.clear();
			for (Intent i : Shadows.shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
				if (ready.equals(i.getAction())) {
					// -1 marks a ready broadcast that carries no data extra.
					values.add(i.getIntExtra(data, -1));
				}
			}
			// Waiting stops at two broadcasts; more may follow, which is why only the first two
			// are compared.
			return values.size() >= 2;
		});
		// The seed load must be reported before the web API data, in that order.
		assertEquals(List.of(Database.DATABASE_READY_LOADED, Database.DATABASE_READY_DATA_WEBAPI), values.subList(0, 2));

		DBmenulist root = database.getMenulistHandler().find(db, database.getDBConfig().getIdrootmenu(), false);
		assertEquals(1, (int) root.getIdmenulist());
		assertEquals("Salzburg", root.getTitle());
		assertEquals("sbg_header_root.png", root.getHeaderImageName());
		List<String> titles = new ArrayList<String>();
		// Only the first 13 titles are checked, so any items the sync adds later do not matter;
		// subList throws if fewer than 13 come back.
		for (DBmenu item : database.getMenuHandler().readFor(db, root.getIdmenulist())) {
			titles.add(item.getTitle());
		}
		assertEquals(List.of("Sehenswürdigkeiten", "Favoriten", "Routenplaner", "iBeacons", "In der Nähe", "Angebote", "Karte",
				"Webseite", "Panorama", "Neuigkeiten", "Film", "Audioguide", "Einstellungen"), titles.subList(0, 13));
	}

	@Test
	public void eachRecordKeepsAllItsColumnsThroughItsHandler() throws Exception {
		// Ids from 7001 upward are kept apart from the seed ids the other tests rely on (1, 2, 4,
		// 101, 401, 501).
		DBaddress address = fill(new DBaddress(), 7001);
		database.getAddressHandler().addAddress(db, address);
		assertSameColumns(address, database.getAddressHandler().find(db, 7001, true));
		// Every String field gets " changed" added, so the second comparison holds only if the
		// update rewrote each text column.
		changeTexts(address);
		database.getAddressHandler().updateAddress(db, address);
		assertSameColumns(address, database.getAddressHandler().find(db, 7001, true));

		DBmarketing offer = fill(new DBmarketing(), 7101);
		database.getMarketingHandler().addMarketing(db, offer);
		assertSameColumns(offer, database.getMarketingHandler().find(db, 7101, true));
		changeTexts(offer);
		database.getMarketingHandler().updateMarketing(db, offer);
		assertSameColumns(offer, database.getMarketingHandler().find(db, 7101, true));

		DBlanguages language = fill(new DBlanguages(), 7201);
		// The language handler is reached as a field, and its find takes no third argument.
		database.languagesHandler.addLanguage(db, language);
		assertSameColumns(language, database.languagesHandler.find(db, 7201));
		changeTexts(language);
		database.languagesHandler.updateLanguage(db, language);
		assertSameColumns(language, database.languagesHandler.find(db, 7201));

		DBmenulist list = fill(new DBmenulist(), 7301);
		database.getMenulistHandler().addMenulist(db, list);
		assertSameColumns(list, database.getMenulistHandler().find(db, 7301, true));
		changeTexts(list);
		database.getMenulistHandler().updateMenulist(db, list);
		assertSameColumns(list, database.getMenulistHandler().find(db, 7301, true));

		// the id/version list that the sync sends is JSON, with the file's name as text
		DBfilemanager file = fill(new DBfilemanager(), 7401);
		database.getFmHandler().addFilemanager(db, file);
		JSONArray held = new JSONArray(database.getFmHandler().readAllIdVersionsAsJson(db));
		// The entry just added is expected last in the JSON array.
		JSONObject fileEntry = held.getJSONObject(held.length() - 1);
		assertEquals(7401, fileEntry.getInt("id"));
		// fill set filename to "filename n", where n is its column position.
		assertEquals(file.filename, fileEntry.getString("filename"));

		// a constant declared first is no column
		DataHandler stops = new DataHandler(Stop.class, "teststop");
		// Stop has a static final KIND field before its columns; name must still become a column
		// of the new table.
		assertTrue(stops.createTable(db));
		assertTrue(stops.isTableColumnExist(db, "name"));
	}

	/** A record whose first public field is a constant. */
	public static class Stop extends DB {
		/**
		 * Static, so the columns helper leaves it out and fill never writes it.
		 */
		public static final String KIND = "stop";
		/**
		 * fill skips any field named pk, so it keeps this value.
		 */
		public Integer pk = 1;
		public String name = "";
	}

	@Test
	public void removedOrSuspendedRecordsAreNotShown() {
		DataHandlerAddress addresses = database.getAddressHandler();
		// Seed address 401 starts out public.
		DBaddress address = addresses.find(db, 401, false);
		assertTrue(address.isPublic());
		address.setStatus(DataHandlerAddress.ADDRESS_STATUS.STATUS_MISSING_REMOVED.ordinal());
		addresses.updateAddress(db, address);
		// With true the removed record is still returned but reports itself not public; with false
		// only an empty record with id 0 comes back.
		assertFalse(addresses.find(db, 401, true).isPublic());
		assertEquals(0, (int) addresses.find(db, 401, false).getIdaddress());
		assertTrue(database.getAddressesForPoi(101).isEmpty());

		DataHandlerMenuList lists = database.getMenulistHandler();
		DBmenulist list = lists.find(db, 2, false);
		// A draft list is still found, as the next assertion shows; only the deleted status hides
		// it.
		list.setStatus(CityAppConfig.STATUS.DRAFT.ordinal());
		lists.updateMenulist(db, list);
		assertEquals(2, (int) lists.find(db, 2, false).getIdmenulist());
		list.setStatus(CityAppConfig.STATUS.DELETED.ordinal());
		lists.updateMenulist(db, list);
		assertEquals(0, (int) lists.find(db, 2, false).getIdmenulist());
		// The hidden list read with true has no header image name.
		assertNull(lists.find(db, 2, true).getHeaderImageName());

		DataHandlerMarketing offers = database.getMarketingHandler();
		// The POI lookup takes its ids as a string.
		assertEquals(1, database.getMarketingForPoi("501").size());
		DBmarketing offer = offers.find(db, 501, false);
		offer.setStatus(MARKETING.CAMPAIGN_STATUS.SUSPENDED.ordinal());
		offers.updateMarketing(db, offer);
		assertEquals(0, (int) offers.find(db, 501, false).getIdmarketing());
		// A suspended offer has no active content and drops out of its POI's list.
		assertFalse(offers.find(db, 501, true).hasActiveContentToShow());
		assertTrue(database.getMarketingForPoi("501").isEmpty());
	}

	@Test
	public void addressGpsLineAndNameRules() {
		DBaddress festung = database.getAddressesForPoi(101).get(0);
		Location gps = festung.getLocationInfo();
		// The coordinates are compared with a tolerance of 1e-9.
		assertEquals(47.7950, gps.getLatitude(), 1e-9);
		assertEquals(13.0477, gps.getLongitude(), 1e-9);
		// The full line is street, postal code and city, region, country; the Mozart address shows
		// it without the region.
		assertEquals("Mönchsberg 34, 5020 Salzburg, Salzburg, Österreich", festung.getAddressLine());
		assertEquals("Festung Hohensalzburg", festung.getFullName());
		assertTrue(festung.hasValidAddress());
		assertEquals("MapGPS_101.png", festung.getOfflineMapImageName());

		DBaddress mozart = database.getAddressesForPoi(102).get(0);
		assertEquals("Wolfgang Amadeus Mozart", mozart.getFullName());
		assertEquals("Getreidegasse 9, 5020 Salzburg, Österreich", mozart.getAddressLine());
		assertNull(mozart.getOfflineMapImageName());

		DBaddress other = new DBaddress();
		other.setIdaddress(1);
		other.setFirstname("Leopold");
		other.setLastname("Mozart");
		// A latitude alone, here 0.0, gives no GPS position and no valid address.
		other.setGpslat("0.0");
		assertEquals("Leopold Mozart", other.getFullName());
		assertFalse(other.hasGpsAddress());
		assertNull(other.getLocationInfo());
		assertFalse(other.hasValidAddress());
		// Adding a longitude makes the address valid by its GPS position.
		other.setGpslong("13.05");
		assertTrue(other.hasGpsAddress());
		assertTrue(other.hasValidAddress());
		// Once the longitude is unreadable, the city alone keeps the address valid and forms the
		// whole address line.
		other.setGpslong("no");
		other.setCity("Salzburg");
		assertEquals("Salzburg", other.getAddressLine());
		assertTrue(other.hasValidAddress());
		// A text file name in adcomment still gives no offline map image name.
		other.setAdcomment("plan.txt");
		assertNull(other.getOfflineMapImageName());
	}

	@Test
	public void languageLookupFindsTheRootListOfALanguage() {
		DataHandlerLanguages languages = database.languagesHandler;
		DBlanguages english = languages.findForLanguage(db, DBlanguages.LANGUAGES.DBLANG_ENGLISH.ordinal());
		assertEquals("English", english.getLanguage());
		assertTrue(english.isValid());
		// French has no record in the seed, so the lookup returns null.
		assertNull(languages.findForLanguage(db, DBlanguages.LANGUAGES.DBLANG_FRANCAIS.ordinal()));
		assertFalse(new DBlanguages().isValid());
		// Before its position changes, German is the first available language.
		assertEquals("Deutsch", languages.findFirstAvailable(db).getLanguage());
		assertEquals(2, database.getRootmenuAvailableLanguages().size());

		assertEquals(4, database.getRootmenuIdForLanguage(DBlanguages.LANGUAGES.DBLANG_ENGLISH));
		// English is the language selected at this point, and its root menu is list 4.
		assertEquals(DBlanguages.LANGUAGES.DBLANG_ENGLISH.ordinal(), database.getSelectedRootmenuLanguage());
		assertEquals(4, database.getRootmenuIdForSelectedLanguage());
		english.setPosition(0);	// first by position, though its id is the higher one
		languages.updateLanguage(db, english);
		assertEquals("English", languages.findFirstAvailable(db).getLanguage());

		english.setStatus(DBmenu.MENUSTATUS.MENUSTATUS_REMOVED.ordinal());
		languages.updateLanguage(db, english);
		// Once removed, the language is no longer found by id, yet findForLanguage still returns a
		// record, now invalid, where French gave null.
		assertNull(languages.find(db, english.getIdlanguages()));
		assertFalse(languages.findForLanguage(db, DBlanguages.LANGUAGES.DBLANG_ENGLISH.ordinal()).isValid());
		assertEquals(0, database.getRootmenuIdForLanguage(DBlanguages.LANGUAGES.DBLANG_ENGLISH));
		// Without English, the selected-language lookup gives root list 1.
		assertEquals(1, database.getRootmenuIdForSelectedLanguage());
		assertEquals(1, database.getRootmenuAvailableLanguages().size());
	}

	@Test
	public void aMenuListThatLinksBackToTheListAboveIsWalkedOncePerPath() throws Exception {
		DBmenu back = new DBmenu();	// the museums link back to the sights
		// Item 7601 sits in list 3 and its action data points at list 2, so lists 2 and 3 refer to
		// each other.
		back.setValuesFrom(new JSONObject("{\"idmenu\": 7601, \"idapp\": 9, \"idparent\": 17, \"idmenulist\": 3,"
				+ " \"title\": \"Zurück\", \"upaction\": 1, \"action\": 2, \"actiondata\": 2}"));
		database.getMenuHandler().addMenu(db, back);
		// The badge check walks the menu tree that now holds the cycle; the test ends only if the
		// walk does.
		database.checkRootmenuBadge();
		List<String> files = new ArrayList<String>();
		for (SQLiteDBase.TextIntFieldValues file : database.getMultimediaFilesForChildren(false, 2)) {
			files.add(file.text);
		}
		// Each header image appears exactly once even though the walk can reach list 2 again
		// through list 3.
		assertEquals(1, files.stream().filter("sbg_header_sights.png"::equals).count());
		assertEquals(1, files.stream().filter("sbg_header_museums.png"::equals).count());
	}

	@Test
	public void timedCampaignIsActiveOnlyInsideItsTimesReadBack() {
		// now is cut to whole seconds, so the times read back can be compared exactly with the
		// ones written.
		long now = System.currentTimeMillis() / 1000 * 1000;
		long hour = 3600 * 1000;
		DataHandlerMarketing offers = database.getMarketingHandler();
		// One window around now, one that has ended and one still to come; only the first counts
		// as active.
		long[][] windows = { { now - hour, now + hour }, { now - 2 * hour, now - hour }, { now + hour, now + 2 * hour } };
		for (int i = 0; i < windows.length; i++) {
			DBmarketing offer = new DBmarketing();
			// Ids 7401 to 7403, one per window.
			offer.setIdmarketing(7401 + i);
			offer.setStatus(MARKETING.CAMPAIGN_STATUS.TIMED_CAMPAIGN.ordinal());
			offer.setTimestart(new Date(windows[i][0]));
			offer.setTimeend(new Date(windows[i][1]));
			offers.addMarketing(db, offer);
			DBmarketing back = offers.find(db, 7401 + i, true);
			assertEquals(windows[i][0], back.getTimestart().getTime());
			assertEquals(windows[i][1], back.getTimeend().getTime());
			assertEquals(i == 0, offers.isActiveMarketingItem(back));
			assertEquals(i == 0, back.hasActiveContentToShow());
		}
		// Read with false, the ended offer comes back as an empty record with id 0 and type
		// REMOVED.
		DBmarketing ended = offers.find(db, 7402, false);
		assertEquals(0, (int) ended.getIdmarketing());
		assertEquals(MARKETING.ACTION_TYPE.REMOVED.ordinal(), (int) ended.getType());
		// The semicolon list mixes the three ids with a non-number; only 7401, the running
		// campaign, is returned.
		List<DBmarketing> shown = database.getMarketingForPoi("7401;7402;x;7403");
		assertEquals(1, shown.size());
		assertEquals(7401, (int) shown.get(0).getIdmarketing());

		DBstory story = new DBstory();
		story.setIdstory(7501);
		story.setIdpoi(101);
		story.setPosition(2);
		story.setStatus(CityAppConfig.STATUS.PUBLIC.ordinal());
		story.setMarketingtype(MARKETING.CAMPAIGN_STATUS.TIMED_CAMPAIGN.ordinal());
		story.setTimestart(new Date(now - hour));
		story.setTimeend(new Date(now + hour));
		database.getStoryHandler().addStory(db, story);
		// Position 2 puts the new story second among POI 101's stories.
		DBstory back = database.getStoriesForPoi(101).get(1);
		assertEquals(7501, (int) back.getIdstory());
		assertEquals(now + hour, back.getTimeend().getTime());
		assertTrue(back.hasActiveContentToShow());
	}

	// -------------------------------------------------------------------------------------

	/** The columns of a record: its public instance fields (DataHandler.setSqlStrings). */
	private static List<Field> columns(DB record) {
		// getFields yields public fields, inherited ones included; only non-static ones count as
		// columns.
		List<Field> out = new ArrayList<Field>();
		for (Field f : record.getClass().getFields()) {
			if (!Modifier.isStatic(f.getModifiers())) {
				out.add(f);
			}
		}
		return out;
	}

	/** Gives every column a value of its own; the first Integer column (the id) gets id. */
	private static <T extends DB> T fill(T record, int id) throws Exception {
		// n counts every column, skipped ones too, so each value depends on the field's position.
		// For example, an Integer field in third place gets 13, a Double there gets 3.25, and a
		// String field "title" there gets "title 3".
		int n = 0;
		for (Field f : columns(record)) {
			n++;
			if (f.getName().equals("pk")) {
				continue;
			} else if (f.getName().equals("idapp")) {
				f.set(record, CityAppConfig.getApplicationID());
			} else if (f.getType() == Integer.class) {
				// The id is expected as the second column; every other Integer field gets 10 + n.
				f.set(record, n == 2 ? id : 10 + n);
			} else if (f.getType() == Double.class) {
				f.set(record, n + 0.25);
			} else if (f.getType() == Date.class) {
				// Dates are a fixed base plus n seconds, so each Date column differs.
				f.set(record, new Date(1700000000000L + n * 1000L));
			} else {
				f.set(record, f.getName() + " " + n);
			}
		}
		return record;
	}

	private static void changeTexts(DB record) throws Exception {
		for (Field f : columns(record)) {
			if (f.getType() == String.class) {
				// fill has set every String field, so no null is turned into text here.
				f.set(record, f.get(record) + " changed");
			}
		}
	}

	private static void assertSameColumns(DB expected, DB actual) throws Exception {
		assertNotNull(actual);
		for (Field f : columns(expected)) {
			// The message names the class and field that differ; values are compared with equals,
			// so Dates compare by their milliseconds.
			assertEquals(expected.getClass().getSimpleName() + "." + f.getName(), f.get(expected), f.get(actual));
		}
	}
}
