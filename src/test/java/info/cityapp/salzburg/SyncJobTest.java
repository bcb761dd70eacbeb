package info.cityapp.salzburg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.ImageView;

import com.melrebex.projects.cityapp.CityAppConfig;
import com.melrebex.projects.cityapp.database.DBmenu;
import com.melrebex.projects.cityapp.database.Database;
import com.melrebex.projects.cityapp.database.DataHandlerMenu;
import com.melrebex.projects.cityapp.ui.Rootmenu;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The sync job against the content-server stand-in (stubs/contentserver): the chain from the app's
 * start, the database update, the parser rules the sync rests on, and the web API client.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SyncJobTest {

	@Test
	public void syncFromTheStartShowsTheServersPoiAndItsImages() throws Exception {
		Rootmenu root = TestApp.start();
		View screen = root.getWindow().getDecorView();
		// ping, 20 s, login, beacons, menu lists, POIs, menu items, offers, packages
		assertTrue(TestApp.idleUntil(120000, () -> TestApp.findText(screen, "Schlösser und Kirchen") != null));

		TestApp.tap(root, "Schlösser und Kirchen");
		TestApp.tap(root, "Schloss Hellbrunn");
		assertTrue(TestApp.texts(screen).containsAll(List.of("Hellbrunn Palace", "Wasserspi...", "Offer")));

		// the header image and the photo download into the app's files and show
		ImageView header = root.findViewById(R.id.poiview_headerimage);
		assertTrue(TestApp.idleUntil(20000, () -> header.getDrawable() != null));
		assertTrue(new File(root.getFilesDir(), "poi-hellbrunn.png").isFile());
		assertEquals(64, header.getDrawable().getIntrinsicWidth());
		TestApp.tap(root, "Photos");
		ImageView photo = root.findViewById(R.id.poiview_photo_item_image);
		assertTrue(TestApp.idleUntil(20000, () -> photo.isShown() && photo.getDrawable() != null));
		assertTrue(new File(root.getFilesDir(), "hellbrunn fountains.png").isFile());
		assertEquals(160, photo.getDrawable().getIntrinsicWidth());
	}

	@Test
	public void newerDatabaseIsDownloadedAndInstalledOnceTheUserAgrees() throws Exception {
		TestApp.startServer();
		// The stand-in serves content/localdb/capp-9-1.sqlite.zip while it exists and advertises the
		// version of system property contentserver.version; both are undone at the end.
		File served = new File("stubs/contentserver/data/content/localdb/capp-9-1.sqlite.zip");
		try {
			Context app = RuntimeEnvironment.getApplication();
			File newDb = File.createTempFile("capp-9-1", ".sqlite");
			try (ZipInputStream in = new ZipInputStream(app.getAssets().open("capp-9-1.zip"))) {
				in.getNextEntry();
				Files.copy(in, newDb.toPath(), StandardCopyOption.REPLACE_EXISTING);
			}
			SQLiteDatabase sql = SQLiteDatabase.openDatabase(newDb.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
			sql.execSQL("UPDATE dbconfig SET version=?", new Object[] {2});
			sql.execSQL("UPDATE dbmenu SET title=? WHERE idmenu=?", new Object[] {"Sehenswertes", 1});
			sql.close();
			try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(served))) {
				out.putNextEntry(new ZipEntry("capp-9-1.sqlite"));
				Files.copy(newDb.toPath(), out);
			}
			newDb.delete();
			System.setProperty("contentserver.version", "2");

			Rootmenu root = TestApp.launch().get();
			assertTrue(TestApp.idleUntil(90000, () -> ShadowAlertDialog.getLatestAlertDialog() != null
					&& ShadowAlertDialog.getLatestAlertDialog().isShowing()));
			AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals(app.getString(R.string.wantinstallnewdatabase), Shadows.shadowOf(question).getMessage().toString());
			assertTrue(new File(root.getFilesDir(), "capp-9-1.zip").isFile());
			question.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

			View screen = root.getWindow().getDecorView();
			// the home menu now comes from the new database
			assertTrue(TestApp.idleUntil(30000, () -> TestApp.findText(screen, "Sehenswertes") != null));
			assertEquals(2, (int) CityAppConfig.database.getDBConfig().getVersion());
		} finally {
			System.clearProperty("contentserver.version");
			served.delete();
		}
	}

	@Test
	public void webApiRowsAreAddedOrUpdatedByIdAndVersion() throws Exception {
		TestApp.start();
		Database db = CityAppConfig.database;
		SQLiteDatabase sql = db.getDatabase();

		// GetNewPOI: a POI the app lacks is added with its story and becomes searchable
		db.getPoiHandler().ParseUpdateFrom(db, new JSONArray("[{\"idpoi\":990,\"idapp\":9,\"version\":1,\"status\":1,\"title\":\"Salzach Pier\","
				+ "\"storyitems\":[{\"idstory\":991,\"idpoi\":990,\"idapp\":9,\"version\":1,\"status\":1,\"title\":\"Boats\",\"htmlbody\":\"<p>Boats</p>\"}]}]"));
		assertEquals("Salzach Pier", db.getPoi(990).getTitle());
		assertEquals(1, db.getStoriesForPoi(990).size());
		assertEquals(1, db.search("salzach*", 10).size());
		// the same id at a newer version replaces the row in place, and the id/version list sent
		// to the server next time holds the new version
		db.getPoiHandler().ParseUpdateFrom(db, new JSONArray("[{\"idpoi\":990,\"version\":2,\"title\":\"Salzach Landing\"}]"));
		assertEquals("Salzach Landing", db.getPoi(990).getTitle());
		assertEquals(1, count(sql, "SELECT COUNT(*) FROM dbpoi WHERE idpoi=?", 990));
		assertTrue(db.getPoiHandler().readAllIdVersionsAsJson(sql).contains("{\"id\":990,\"version\":2"));

		// GetNewMenuItems: a new item gets a badge; resent at the same version it keeps the badge
		// the user cleared; at a newer version it gets the badge again
		DataHandlerMenu menus = db.getMenuHandler();
		menus.ParseUpdateFrom(sql, new JSONArray("[{\"idmenu\":995,\"idmenulist\":2,\"version\":1,\"upaction\":1,\"title\":\"Pier\",\"action\":3,\"actiondata\":990}]"));
		assertEquals(1, (int) menus.find(sql, 995, false).badgenumber);
		db.saveBadgenumber(995, 0);
		menus.ParseUpdateFrom(sql, new JSONArray("[{\"idmenu\":995,\"version\":1,\"title\":\"Pier\"}]"));
		assertEquals(0, (int) menus.find(sql, 995, false).badgenumber);
		menus.ParseUpdateFrom(sql, new JSONArray("[{\"idmenu\":995,\"version\":2,\"title\":\"Pier 2\"}]"));
		DBmenu item = menus.find(sql, 995, false);
		assertEquals("Pier 2", item.getTitle());
		assertEquals(1, (int) item.badgenumber);
		assertEquals(1, count(sql, "SELECT COUNT(*) FROM dbmenu WHERE idmenu=?", 995));
	}

	@Test
	public void webApiRemovalByStatusAndEmptyReplies() throws Exception {
		TestApp.start();
		Database db = CityAppConfig.database;
		SQLiteDatabase sql = db.getDatabase();
		assertEquals(103, (int) db.getPoi(103).getIdpoi());
		assertEquals(1, db.search("mirabell*", 10).size());

		// status 2: the POI is gone for the app and its search, though its row is kept
		db.getPoiHandler().ParseUpdateFrom(db, new JSONArray("[{\"idpoi\":103,\"version\":2,\"status\":2}]"));
		assertEquals(0, (int) db.getPoi(103).getIdpoi());
		assertTrue(db.search("mirabell*", 10).isEmpty());
		// upaction 2: the menu item leaves its list
		db.getMenuHandler().ParseUpdateFrom(sql, new JSONArray("[{\"idmenu\":3,\"version\":2,\"upaction\":2}]"));
		for (DBmenu m : db.getMenuHandler().readFor(sql, 1)) {
			assertFalse(m.getTitle(), m.getIdmenu() == 3);
		}

		// empty replies change nothing: the beacons are not wiped, the POIs stay
		int beacons = db.getIbeaconsHandler().getCountOfRows(sql);
		assertTrue(beacons > 0);
		assertFalse(db.getIbeaconsHandler().ParseUpdateFrom(db, new JSONArray("[]")));
		assertEquals(beacons, db.getIbeaconsHandler().getCountOfRows(sql));
		db.getPoiHandler().ParseUpdateFrom(db, new JSONArray("[]"));
		assertEquals(101, (int) db.getPoi(101).getIdpoi());
	}

	@Test
	public void startServicesSetsTheAppIdBeforeTheDatabaseAndCreatesTheLists() throws Exception {
		TestApp.startServer();
		// a process that ran another app id before: startServices must set 9 before the database
		// builds its file names from it
		CityAppConfig.setApplicationID(1);
		TestApp.launch();
		assertEquals(9, CityAppConfig.getApplicationID());
		assertEquals("capp-9-1.sqlite", Database.DBNAME);
		assertEquals(9, (int) CityAppConfig.database.getDBConfig().getIdapp());
		assertNotNull(CityAppConfig.getFavorites());
		assertNotNull(CityAppConfig.getRouteplannerList());
		assertNotNull(CityAppConfig.getSearchList());
		assertNotNull(CityAppConfig.getMarketingOffers());
	}

	@Test
	public void webApiCallIsAnsweredAndBroadcast() throws Exception {
		TestApp.start();
		String pkg = RuntimeEnvironment.getApplication().getPackageName();
		// the app holds POI 901 at version 1 already: the stand-in answers the other two
		CityAppConfig.webApiService.GetPoiUpdates("[{\"id\":901,\"version\":1,\"status\":1}]");
		assertTrue(TestApp.idleUntil(20000, () -> reply(pkg + ".intent.RESPONSEOK", "GetNewPOI") != null));
		String json = reply(pkg + ".intent.RESPONSEOK", "GetNewPOI").getStringExtra(pkg + ".webapi.JSONDATA");
		assertTrue(json, json.contains("\"idpoi\":902") && json.contains("\"idpoi\":903"));
		assertFalse(json, json.contains("\"idpoi\":901"));

		// a login the server refuses (SOAP fault) is broadcast as an error with its method name
		CityAppConfig.webApiService.Login(RuntimeEnvironment.getApplication(), List.of(
				new org.apache.http.message.BasicNameValuePair("apikey", "wrong"),
				new org.apache.http.message.BasicNameValuePair("pw", "wrong")));
		assertTrue(TestApp.idleUntil(20000, () -> reply(pkg + ".intent.RESPONSEERROR", "ServiceLoginExtended") != null));
	}

	private static Intent reply(String action, String method) {
		String pkg = RuntimeEnvironment.getApplication().getPackageName();
		for (Intent i : Shadows.shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			if (action.equals(i.getAction()) && method.equals(i.getStringExtra(pkg + ".webapi.METHODNAME"))) {
				return i;
			}
		}
		return null;
	}

	private static int count(SQLiteDatabase sql, String query, int id) {
		try (Cursor c = sql.rawQuery(query, new String[] {String.valueOf(id)})) {
			c.moveToFirst();
			return c.getInt(0);
		}
	}
}
