/*
 * Robolectric tests that start the Salzburg app's Rootmenu and drive it through taps, back
 * presses, swipes, toolbar buttons and dialogs, checking the page shown, its texts, toasts and
 * started intents. The private helpers read the current child of the view switcher, collect its
 * texts, find shown views of a type, and give the app time through TestApp after each action so
 * the asserts see its result. Several tests change static flags in CityAppConfig and Config, and
 * those flags outlive a test, so resetConfig puts them back after each one. Tests that need themed
 * toolbars call TestApp.startServer before launchWithTheme, and get() on that result yields the
 * started Rootmenu.
 */
package info.cityapp.salzburg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.speech.tts.TextToSpeech;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TableLayout;
import android.widget.VideoView;
import android.widget.ViewAnimator;

import com.melrebex.projects.cityapp.CityAppConfig;
import com.melrebex.projects.cityapp.CityAppConfig.APPLICATION_TYPES;
import com.melrebex.projects.cityapp.database.DataHandlerMenu.MENU_ACTION;
import com.melrebex.projects.cityapp.ui.Config;
import com.melrebex.projects.cityapp.ui.NavigationBase.CURRENTVIEW_SOURCEID;
import com.melrebex.projects.cityapp.ui.Rootmenu;
import com.melrebex.projects.cityapp.ui.forms.DialogHelpMessage;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/**
 * The jobs of the home menu, each from the app's start (launcher, AppWrapper, Rootmenu)
 * on the seed database, with the content-server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-xhdpi")
public class HomeMenuJobsTest {

	/**
	 * Runs after every test, so a flag a test changed cannot leak into the next one; the values
	 * set here are the defaults the other tests expect from TestApp.start.
	 */
	@After
	public void resetConfig() {
		CityAppConfig.setApplicationType(APPLICATION_TYPES.ROOTVIEW_SQ3X_SCROLL_TOPLISTHEADER);
		Config.NAVIGATION_MENU_UNLIMITED_LEVEL = false;
		Config.POIVIEW_HEADER_PHOTO_GALLERY = true;
	}

	/**
	 * A theme as a server sends it, whose toolbars hold the language button (TOOLBAR_LAYOUT_KA4BROOT
	 * on the home menu) and A+/a- (TOOLBAR_LAYOUT_KA4BPOI on POIs); the seed's toolbars have neither.
	 */
	private static final String LANGUAGE_AND_ZOOM_TOOLBARS = "{\"type\": 2, \"istborven\": true, \"tbcvr\": 9, \"tbcvm\": 10, \"tbcvp\": 11}";

	/**
	 * The vswitcher animator holds one child per navigation level, and getCurrentView returns the
	 * one on screen, so every page query is scoped to the level the user sees.
	 */
	private static View page(Rootmenu root) {
		return ((ViewAnimator) root.findViewById(R.id.vswitcher)).getCurrentView();
	}

	private static List<String> pageTexts(Rootmenu root) {
		return TestApp.texts(page(root));
	}

	private static List<String> navbar(Rootmenu root) {
		return TestApp.texts(root.findViewById(R.id.navigationbar));
	}

	/**
	 * Clicks through the view's own listener, then lets 1000 ms pass in TestApp.idle so work the
	 * click posts has run before the caller asserts.
	 */
	private static void click(View v) {
		v.performClick();
		TestApp.idle(1000);
	}

	/** Runs a menu item's action as its tile does, for data no seed item carries. */
	private static void menuAction(Rootmenu root, MENU_ACTION action, int actiondata, String optionData) {
		// The action goes in as its enum ordinal, so the int matches MENU_ACTION's declaration
		// order; the source is fixed to ROOTMENU, as if a home menu tile had been tapped.
		root.MenuActionFor(action.ordinal(), actiondata, CURRENTVIEW_SOURCEID.ROOTMENU, optionData);
		TestApp.idle(1000);
	}

	/** A right swipe over the row that shows text. */
	private static void swipeRight(Rootmenu root, String text) {
		// The text view itself is usually not the clickable row, so the loop climbs parents until
		// it reaches one; a clickable ancestor must exist for the cast and loop to end.
		View row = TestApp.findText(root.getWindow().getDecorView(), text);
		while (!row.isClickable()) {
			row = (View) row.getParent();
		}
		// Four events 20 ms apart at y 20: DOWN at x 40 (time t), MOVE at 200 (t+20), MOVE at 400
		// (t+40), UP at 520 (t+60), a 480 px stroke to the right in 60 ms.
		long t = SystemClock.uptimeMillis();
		float[] xs = { 40, 200, 400, 520 };
		for (int i = 0; i < xs.length; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xs.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			row.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, action, xs[i], 20, 0));
		}
		TestApp.idle(1000);
	}

	/** The views of this type below v that are shown, or not yet attached. */
	private static <T extends View> List<T> find(View v, Class<T> type) {
		// Walks the tree depth first, including v itself; children are visited even when the
		// parent is left out, but a hidden attached parent also hides them, so they drop out too.
		List<T> out = new ArrayList<T>();
		// Views in a tree not attached to a window report isShown false, so those are kept; an
		// attached view counts only while it and its ancestors are visible.
		if (type.isInstance(v) && (v.isShown() || !v.isAttachedToWindow())) {
			out.add(type.cast(v));
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				out.addAll(find(((ViewGroup) v).getChildAt(i), type));
			}
		}
		return out;
	}

	/** The web view of the page, on the POI page the one of the open tab. */
	private static WebView shownWebView(Rootmenu root) {
		// On a POI page the tabs share one TabHost, and only its current tab view is searched, so
		// a web view of a hidden tab is never returned; with no TabHost the whole page is searched
		// and the first web view wins, and none throws IndexOutOfBoundsException.
		List<TabHost> tabs = find(page(root), TabHost.class);
		return find(tabs.isEmpty() ? page(root) : tabs.get(0).getCurrentView(), WebView.class).get(0);
	}

	private static ShadowWebView webPage(Rootmenu root) {
		return Shadows.shadowOf(shownWebView(root));
	}

	private static Intent started(Rootmenu root) {
		// getNextStartedActivity takes the intent off the shadow's queue, so each call returns the
		// next started activity and null once none is left.
		return Shadows.shadowOf(root).getNextStartedActivity();
	}

	@Test
	public void homeMenuLaysOutItemsByApplicationTypeAndRunsTheirActions() throws Exception {
		// the configured type (CityAppConfig): header image over a grid of three tiles a row
		Rootmenu root = TestApp.start();
		ImageView header = root.findViewById(R.id.rootheaderimage);
		assertTrue(header.isShown() && header.getDrawable() != null);
		TableLayout grid = page(root).findViewById(R.id.rootview);
		assertEquals(List.of("Sehenswürdigkeiten", "Favoriten", "Routenplaner"), TestApp.texts(grid.getChildAt(0)));
		TestApp.tap(root, "Sehenswürdigkeiten");
		assertEquals(CURRENTVIEW_SOURCEID.SECONDVIEW, root.getCurrentViewSourceID());
		assertTrue(pageTexts(root).contains("Festung Hohensalzburg"));

		// the list type: a list whose header shows the header image and the list's title
		CityAppConfig.setApplicationType(APPLICATION_TYPES.ROOTVIEW_LIST_WITH_HEADER);
		root = TestApp.start();
		ListView list = page(root).findViewById(R.id.rootcontent);
		// Child 0 of the list is its header row and child 1 the first item, whose subtitle shows
		// with its title.
		assertEquals(List.of("Salzburg"), TestApp.texts(list.getChildAt(0)));
		assertNotNull(((ImageView) list.getChildAt(0).findViewById(R.id.tvheaderimage)).getDrawable());
		assertEquals(List.of("Sehenswürdigkeiten", "Altstadt und Umgebung"), TestApp.texts(list.getChildAt(1)));
		TestApp.tap(root, "Favoriten");
		assertEquals("No favorites yet.", ShadowToast.getTextOfLatestToast());
		TestApp.tap(root, "Sehenswürdigkeiten");
		assertEquals(CURRENTVIEW_SOURCEID.SECONDVIEW, root.getCurrentViewSourceID());
		TestApp.back(root);

		// an action with nothing to show: the website item while offline
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, the website item has nothing to open: a toast appears and the
		// home menu stays current.
		Shadows.shadowOf(cm).setActiveNetworkInfo(null);
		TestApp.tap(root, "Webseite");
		assertEquals("Not available.", ShadowToast.getTextOfLatestToast());
		assertEquals(CURRENTVIEW_SOURCEID.ROOTMENU, root.getCurrentViewSourceID());
	}

	@Test
	public void subMenusGoDownAndBackByKeyBarSwipeAndHomeAndTheHomeMenuAsksBeforeExit() throws Exception {
		TestApp.startServer();
		// An empty theme object keeps the app's built-in colours, which the colour check below
		// relies on.
		Rootmenu root = TestApp.launchWithTheme("{}").get();	// the app's own look, without a theme's colours
		TestApp.tap(root, "Sehenswürdigkeiten");
		assertEquals(List.of("Sehenswürdigkeiten"), navbar(root));
		TestApp.tap(root, "Museen");
		assertEquals(CURRENTVIEW_SOURCEID.THIRDVIEW, root.getCurrentViewSourceID());
		assertEquals(List.of("Museen"), navbar(root));
		assertEquals(List.of("Haus der Natur", "Museumsplatz", "Mozarts Geburtshaus", "Getreidegasse"), pageTexts(root));
		// The item's title colour must equal the MenuitemTitleActive resource, which holds only
		// without a theme's colours.
		assertEquals(root.getResources().getColor(R.color.MenuitemTitleActive),
				TestApp.findText(page(root), "Haus der Natur").getCurrentTextColor());

		TestApp.back(root);
		assertEquals(CURRENTVIEW_SOURCEID.SECONDVIEW, root.getCurrentViewSourceID());
		TestApp.tap(root, "Museen");
		// A right swipe over a row goes up one level, from Museen back to Sehenswürdigkeiten, as
		// the navigation bar shows.
		swipeRight(root, "Haus der Natur");
		assertEquals(List.of("Sehenswürdigkeiten"), navbar(root));
		click(root.findViewById(R.id.buttonprev));
		assertEquals(CURRENTVIEW_SOURCEID.ROOTMENU, root.getCurrentViewSourceID());
		assertEquals("the home menu shows no navigation bar", List.of(), navbar(root));
		TestApp.tap(root, "Sehenswürdigkeiten");
		TestApp.tap(root, "Museen");
		// The home button leaves the third level for the home menu in one step, without passing
		// the second level.
		click(root.findViewById(R.id.buttonhome));
		assertEquals(CURRENTVIEW_SOURCEID.ROOTMENU, root.getCurrentViewSourceID());

		// unlimited levels: the third level is a second-level page, back returns to its parent list
		Config.NAVIGATION_MENU_UNLIMITED_LEVEL = true;
		TestApp.tap(root, "Sehenswürdigkeiten");
		TestApp.tap(root, "Museen");
		assertEquals(CURRENTVIEW_SOURCEID.SECONDVIEW, root.getCurrentViewSourceID());
		assertEquals(List.of("Museen"), navbar(root));
		TestApp.back(root);
		assertEquals(List.of("Sehenswürdigkeiten"), navbar(root));
		TestApp.back(root);
		assertEquals(CURRENTVIEW_SOURCEID.ROOTMENU, root.getCurrentViewSourceID());

		// Back on the home menu does not leave at once; it shows a question, and only its positive
		// button moves the task to the back.
		TestApp.back(root);
		AlertDialog question = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(TestApp.texts(question.getWindow().getDecorView()).contains("Do you want to exit the app?"));
		click(question.getButton(DialogInterface.BUTTON_POSITIVE));
		assertTrue(Shadows.shadowOf(root).isTaskMovedToBack());
	}

	@Test
	public void poiViewShowsGalleryAddressOfferAndStoryTabsAndZoomsTheStory() throws Exception {
		// A GPS fix is set before launch so the POI page has a current location when it opens.
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(47.80);
		here.setLongitude(13.045);
		Shadows.shadowOf(lm).simulateLocation(here);
		TestApp.startServer();
		Rootmenu root = TestApp.launchWithTheme(LANGUAGE_AND_ZOOM_TOOLBARS).get();
		TestApp.tap(root, "Sehenswürdigkeiten");
		TestApp.tap(root, "Festung Hohensalzburg");
		// Texts in screen order: gallery counter 1/3, the POI title, the three tab labels, then
		// the open Address tab's entries.
		assertEquals(List.of("1/3", "Festung Hohensalzburg", "Address", "Angebot", "Info", "Festung Hohensalzburg",
				"Mönchsberg 34", "5020 Salzburg, Salzburg, Österreich", "Show on map", "+43 662 8042 101",
				"http://localhost:8089/festung.html", "festung@salzburg.example"), pageTexts(root));

		TestApp.tap(root, "+43 662 8042 101");
		Intent call = started(root);
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:+43 662 8042 101", call.getDataString());
		TestApp.tap(root, "festung@salzburg.example");
		assertEquals("festung@salzburg.example", started(root).getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		TestApp.tap(root, "Show on map");
		// The map link carries the destination as daddr with six decimals per coordinate, so only
		// the URL's start is compared.
		assertTrue(started(root).getDataString().startsWith("http://maps.google.com/maps?daddr=47.795000,13.047700"));
		TestApp.tap(root, "http://localhost:8089/festung.html");
		// The POI's website opens in the app's own web view, and back returns to the POI page
		// rather than the list.
		assertEquals("http://localhost:8089/festung.html", webPage(root).getLastLoadedUrl());
		TestApp.back(root);
		assertEquals(CURRENTVIEW_SOURCEID.POIVIEW, root.getCurrentViewSourceID());

		TestApp.tap(root, "Angebot");
		// Tab contents are loaded as data with a base URL, so the check reads the HTML passed to
		// loadDataWithBaseURL.
		assertTrue(webPage(root).getLastLoadDataWithBaseURL().data.contains("<h2>10 % Rabatt</h2>"));
		TestApp.tap(root, "Info");
		WebView story = shownWebView(root);
		assertTrue(webPage(root).getLastLoadDataWithBaseURL().data.contains("Die Festung wurde ab 1077"));
		// The story starts at font size 16; A+ sets 17 and scales the page to 110% through a
		// script URL, and a- then sets 15 and 100%.
		assertEquals(16, story.getSettings().getDefaultFontSize());
		TestApp.tapToolbarButton(root, R.drawable.toolbarbutt_zoomin);
		assertEquals(17, story.getSettings().getDefaultFontSize());
		assertTrue(webPage(root).getLastLoadedUrl().endsWith("webkitTextSizeAdjust='110%';"));
		TestApp.tapToolbarButton(root, R.drawable.toolbarbutt_zoomout);
		assertEquals(15, story.getSettings().getDefaultFontSize());
		assertTrue(webPage(root).getLastLoadedUrl().endsWith("webkitTextSizeAdjust='100%';"));
		// a mail link in the story, with its subject before the copy's address
		webPage(root).getWebViewClient().shouldOverrideUrlLoading(story, "mailto:info@salzburg.example?subject=Tickets&cc=office@salzburg.example");
		Intent mail = started(root);
		assertEquals("info@salzburg.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertEquals("office@salzburg.example", mail.getStringArrayExtra(Intent.EXTRA_CC)[0]);
		assertEquals("Tickets", mail.getStringExtra(Intent.EXTRA_SUBJECT));

		// the server's POI 901 has two story tabs: A+ reaches the first one too
		TestApp.back(root);
		TestApp.back(root);
		// The category appears only once the server data has been read, so the test polls up to
		// 120000 ms and fails if it never shows.
		assertTrue(TestApp.idleUntil(120000, () -> TestApp.findText(page(root), "Schlösser und Kirchen") != null));
		TestApp.tap(root, "Schlösser und Kirchen");
		TestApp.tap(root, "Schloss Hellbrunn");
		// The tab label appears shortened on screen, so the tap targets the shortened text.
		TestApp.tap(root, "Wasserspi...");
		story = shownWebView(root);
		assertTrue(webPage(root).getLastLoadDataWithBaseURL().data.contains("Die Wasserspiele"));
		assertEquals(16, story.getSettings().getDefaultFontSize());
		TestApp.tapToolbarButton(root, R.drawable.toolbarbutt_zoomin);
		assertEquals(17, story.getSettings().getDefaultFontSize());
	}

	@Test
	public void poiViewWithoutGalleryShowsItsHeaderImageAndAPhotosTab() throws Exception {
		// With the gallery off, the POI page shows one header image, and its photos move to an
		// extra Photos tab; resetConfig turns the gallery back on.
		Config.POIVIEW_HEADER_PHOTO_GALLERY = false;
		Rootmenu root = TestApp.start();
		TestApp.tap(root, "Sehenswürdigkeiten");
		TestApp.tap(root, "Schloss Mirabell");
		ImageView header = page(root).findViewById(R.id.poiview_headerimage);
		assertTrue(header.isShown() && header.getDrawable() != null);
		TestApp.tap(root, "Photos");
		assertEquals(List.of("Address", "Info", "Photos", "Mirabellgarten", "Blick zur Festung"), pageTexts(root));
		assertNotNull(((ImageView) page(root).findViewById(R.id.poiview_photo_item_image)).getDrawable());
	}

	@Test
	public void webPageMovieAndAudioItemsOpenTheWebPage() throws Exception {
		Rootmenu root = TestApp.start();
		TestApp.tap(root, "Webseite");
		assertEquals(CURRENTVIEW_SOURCEID.WEBVIEW, root.getCurrentViewSourceID());
		// The website item opens WEBVIEW with the page's URL; the film and audio items below both
		// use the videoview, even for an mp3.
		assertEquals("http://localhost:8089/salzburg.html", webPage(root).getLastLoadedUrl());
		TestApp.back(root);
		TestApp.tap(root, "Film");
		VideoView video = page(root).findViewById(R.id.videoview);
		assertTrue(video.isShown());
		assertEquals("http://localhost:8089/media/salzburg.mp4", Shadows.shadowOf(video).getVideoURIString());
		TestApp.back(root);
		TestApp.tap(root, "Audioguide");
		video = page(root).findViewById(R.id.videoview);
		assertEquals("http://localhost:8089/media/audioguide.mp3", Shadows.shadowOf(video).getVideoURIString());
		TestApp.back(root);
		assertEquals(CURRENTVIEW_SOURCEID.ROOTMENU, root.getCurrentViewSourceID());

		TestApp.tap(root, "Karte");	// DBM_SHOW_NAVIGATION
		assertEquals("http://maps.google.com/", webPage(root).getLastLoadedUrl());
		TestApp.back(root);
		// The option data holds one URL per platform, and the page loaded must be the one under
		// the android key.
		menuAction(root, MENU_ACTION.DBM_SHOW_WEBSITE, 0,
				"{\"ios\": \"http://localhost:8089/ios.html\", \"android\": \"http://localhost:8089/salzburg.html\"}");
		assertEquals("http://localhost:8089/salzburg.html", webPage(root).getLastLoadedUrl());
		TestApp.back(root);
		// the seed's virtual POI 105: its story's page opens in place of the POI
		menuAction(root, MENU_ACTION.DBM_SHOW_WEBSITE, 105, "");
		assertEquals(CURRENTVIEW_SOURCEID.WEBVIEW, root.getCurrentViewSourceID());
		assertEquals("http://localhost:8089/salzburg.html", webPage(root).getLastLoadedUrl());
	}

	@Test
	public void languageDialogSwitchesTheHomeMenuToThatLanguagesList() throws Exception {
		TestApp.startServer();
		Rootmenu root = TestApp.launchWithTheme(LANGUAGE_AND_ZOOM_TOOLBARS).get();
		TestApp.tapToolbarButton(root, R.drawable.toolbarbutt_lang);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// The dialog lists the title, one entry per language, then both buttons.
		assertEquals(List.of("Language", "Deutsch", "English", "Cancel", "OK"), TestApp.texts(dialog.getWindow().getDecorView()));
		// Item 1 is the second entry, English; OK then applies the choice and the home menu is
		// rebuilt from that language's list.
		Shadows.shadowOf(dialog).clickOnItem(1);
		click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
		List<String> english = pageTexts(root);
		assertTrue(english.toString(), english.containsAll(List.of("Hohensalzburg Fortress", "Mirabell Palace", "Favourites")));
		assertFalse(english.contains("Sehenswürdigkeiten"));
		TestApp.tap(root, "Mirabell Palace");
		assertEquals(CURRENTVIEW_SOURCEID.POIVIEW, root.getCurrentViewSourceID());
	}

	/** The news item's feed list, which opens once the feed is read. */
	private static void openNews(Rootmenu root) {
		// The feed is read before its list opens, so this waits up to 10000 ms for SEARCHVIEW
		// without failing on a timeout, then 500 ms more for the hint dialog to appear.
		TestApp.tap(root, "Neuigkeiten");
		TestApp.idleUntil(10000, () -> root.getCurrentViewSourceID() == CURRENTVIEW_SOURCEID.SEARCHVIEW);
		TestApp.idle(500);
	}

	@Test
	public void helpHintShowsUntilDontShowAgainIsTicked() throws Exception {
		Rootmenu root = TestApp.start();
		openNews(root);
		Dialog hint = ShadowDialog.getLatestDialog();
		assertTrue(hint.isShowing());
		assertEquals(List.of("Tip", "Long-tap an entry for more options.", "Don't show this again", "Close"),
				TestApp.texts(hint.getWindow().getDecorView()));
		// Idling for the dialog's own timeout must close the hint without any tap.
		TestApp.idle(DialogHelpMessage.POPUP_HIDE_TIMEOUT_TIME);
		assertFalse("the hint hides itself", hint.isShowing());
		TestApp.back(root);
		openNews(root);
		hint = ShadowDialog.getLatestDialog();
		assertTrue(hint.isShowing());
		// Ticking the box both records the choice and closes the hint at once.
		click(hint.findViewById(R.id.checkBoxDisable));
		assertTrue(((CheckBox) hint.findViewById(R.id.checkBoxDisable)).isChecked());
		assertFalse(hint.isShowing());
		TestApp.back(root);
		openNews(root);
		assertEquals(CURRENTVIEW_SOURCEID.SEARCHVIEW, root.getCurrentViewSourceID());
		// The latest dialog is still the one closed before, so no new hint opened on the third
		// visit.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void shareTheAppAndReadTheStoryAloudUntilTheSecondPress() throws Exception {
		Rootmenu root = TestApp.start();
		TestApp.tap(root, "Sehenswürdigkeiten");
		TestApp.tap(root, "Festung Hohensalzburg");
		TestApp.tap(root, "Info");
		// the page's end as the web view reports it: the app reads the page's text through the console
		WebView story = shownWebView(root);
		ShadowWebView page = Shadows.shadowOf(story);
		// Reporting the page's end makes the app load a script that logs the page's HTML to the
		// console behind the HTMLOUT marker.
		page.getWebViewClient().onPageFinished(story, "file:///android_asset/");
		assertTrue(page.getLastLoadedUrl().startsWith("javascript:console.log('HTMLOUT'"));
		// The console message is built as the app's script would send it, marker first, so the app
		// gets the story text to read.
		page.getWebChromeClient().onConsoleMessage(new ConsoleMessage("HTMLOUT" + page.getLastLoadDataWithBaseURL().data, "", 1, ConsoleMessage.MessageLevel.LOG));
		ShadowTextToSpeech engine = Shadows.shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
		// The engine counts as ready only after onInit gets SUCCESS, so reading is possible from
		// here on.
		engine.getOnInitListener().onInit(TextToSpeech.SUCCESS);

		TestApp.tapToolbarButton(root, R.drawable.toolbarbutt_read);
		assertTrue(engine.getLastSpokenText().startsWith("Festung Hohensalzburg\n\nDie Festung wurde ab 1077"));
		assertFalse(engine.isStopped());
		TestApp.tapToolbarButton(root, R.drawable.toolbarbutt_read);
		assertTrue(engine.isStopped());
		// The second press stops speech without speaking again, so the list holds one entry.
		assertEquals(1, engine.getSpokenTextList().size());

		TestApp.tapToolbarButton(root, R.drawable.toolbarbutt_share);
		// Sharing goes through a chooser whose EXTRA_INTENT is the SEND intent, carrying the app's
		// name and description as text.
		Intent chooser = started(root);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("CityApp Salzburg\n\nStadtführer Salzburg\n\n", share.getStringExtra(Intent.EXTRA_TEXT));
	}
}
