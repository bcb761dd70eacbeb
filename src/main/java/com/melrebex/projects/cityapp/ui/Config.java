/*
 * Holds the static settings of the Salzburg build (application id and name, default map position,
 * layout sizes, root menu titles, debug switches) and startServices, which sets up the shared
 * services held by CityAppConfig. startServices binds the application context, id and name and the
 * default city. It then builds the web API, file utility and directions URL once, and the download
 * manager once. It reloads the database on every call and creates each list only while it is
 * missing. The web API addresses come from string resources through getWebApiConfigFromSettings.
 */
package com.melrebex.projects.cityapp.ui;

import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;
import android.util.Log;

import com.melrebex.projects.cityapp.CityAppConfig;
import com.melrebex.projects.cityapp.FavoritesList;
import com.melrebex.projects.cityapp.MarketingList;
import com.melrebex.projects.cityapp.RoutePlannerList;
import com.melrebex.projects.cityapp.SearchList;
import com.melrebex.wds.net.WdsGoogleMapDirection;
import com.melrebex.wds.webapi.WebApiConfig;

import info.cityapp.salzburg.R;

/**
 * Configuration of the Salzburg city app.
 */
public class Config extends CityAppConfig {

	private static final String TAG = "Config";

	// ###########################################################
	// APPLICATION
	public static int		APPLICATION_ID				= CITYAPP_APPLICATION_IDS.SALZBURG.ordinal();
	public static String	APPLICATION_NAME			= "Salzburg";
	public static int		APPLICATION_VERSION_MAJOR	= 1;
	public static int		APPLICATION_VERSION_MINOR	= 0;

	private static boolean	IS_LICENSE_REQUIRED			= false;	// license module is obsolete

	public static double	APP_DEFAULT_GPS_LATITUDE	= 47.8095;	// Salzburg, old town
	public static double	APP_DEFAULT_GPS_LONGITUDE	= 13.0550;

	public static String	GOOGLE_ANALYTICS_TRACKERID	= "YOUR_TRACKER_ID";
	public static String	GOOGLE_CLOUD_MESSAGES_PROJECT_NUMBER = "412345678901";

	// ###########################################################
	// LAYOUT
	public static boolean	ANIMATE_NAVBAR_SHOW_HIDE	= true;
	public static boolean	ANIMATE_TOOLBAR_SHOW_HIDE	= true;
	public static int		BOTTOM_TOOLBAR_HEIGHT		= 48;	// dp
	public static int		TOP_NAVBAR_HEIGHT			= 44;	// dp

	public static boolean	NAVIGATION_MENU_UNLIMITED_LEVEL	= false;
	public static boolean	NAME_ORDER_FIRST_LAST		= true;

	public static String	DEFAULT_URL_FOR_REL_ADDRESSES	= "file:///android_asset/";
	public static String	POIVIEW_ADDRESSMAP_DEFAULT_OFFLINE_IMAGE = "mapoffline.png";
	public static boolean	POIVIEW_HEADER_PHOTO_GALLERY	= true;
	public static boolean	FORCE_SHOW_DOWNLOAD_READY_MESSAGE = false;

	// root menu
	public static boolean	RV_MENUITEM_IMAGE_FULLTILE	= false;
	public static boolean	RootmenuItemsTopAligned		= false;
	public static boolean	RootmenuItemsVerticallyJustified = true;
	public static int		DefaultRootMenuPadding		= 4;	// dp
	public static int		DefaultRootMenuTitleSizeRatio	= 12;
	public static int		DefaultRootMenuHeaderImageTopMargin		= 0;	// dp
	public static int		DefaultRootMenuHeaderImageLeftPadding	= 0;	// dp
	public static int		DefaultRootMenuHeaderImageRightPadding	= 0;	// dp
	public static int		DefaultRootMenuHeaderImageTopPadding	= 0;	// dp
	public static int		DefaultRootMenuHeaderImageBottomPadding	= 0;	// dp
	public static String[]	DefaultRootMenuTitles		= new String[] {"Essen & Trinken","Freizeit","Favoriten","Übernachten","Die Stadt","Sehenswertes","Einkaufen","Lokale Dienste","Verkehr","Einstellungen","Sponsoren","Karte & Suche"};

	// ###########################################################
	// DEBUG
	public static boolean	DEBUG_SHOW_GPSINFO			= false;
	public static boolean	DEBUG_SHOW_IBEACON_DETAILS	= false;


	public static boolean isLicenseIsRequired() {
		return IS_LICENSE_REQUIRED;
	}

	public static int convertDptoPixel(int dp) {
		// Needs the context set by startServices; the cast drops any fractional pixel.
		return (int) getPixelFromDp(getContext(), dp);
	}

	/**
	 * Starts the app's services: called by every activity's onCreate. The application id and name
	 * are set before the database is first created, since its file name is built from the id.
	 * The web api, file utility, download manager, database and lists are created once; the
	 * database is (re)loaded on every call.
	 */
	public static synchronized void startServices(Context ctx) {
		try {
			Context app = ctx.getApplicationContext();
			// Falls back to the given context when it has no application context.
			if (app == null) app = ctx;

			setContext(app);
			setApplicationID(APPLICATION_ID);
			setApplicationName(APPLICATION_NAME);
			DEFAULT_CITY_NAME		= "Salzburg";
			DEFAULT_CITY_ZIP		= "5020";
			DEFAULT_COUNTRY_NAME	= "Austria";

			// This one null check gates all four steps below, so the directions URL is read only
			// on the first successful call.
			if (webApiService == null) {
				initForOSVersion();

				WebApiConfig primary = getWebApiConfigFromSettings(app);
				// The same settings are passed as both configurations.
				initWebApiService(app, primary, primary);
				initFileUtility(app, primary.getWebServiceDataURL());
				WdsGoogleMapDirection.DIRECTIONS_SERVICE_URL = app.getString(R.string.maps_directions_url).trim();
			}
			if (downloadManager == null) {
				initDownloadManager(app);
			}

			initDatabase(app);
			database.init(app, app.getString(R.string.loading), null);

			// The lists survive later calls, since each is created only while its getter returns
			// null.
			if (getFavorites() == null) {
				setFavorites(new FavoritesList(app));
			}
			if (getRouteplannerList() == null) {
				setRouteplannerList(new RoutePlannerList(app));
			}
			if (getSearchList() == null) {
				setSearchList(new SearchList(app));
			}
			if (getMarketingOffers() == null) {
				setMarketingOffers(new MarketingList());
			}
		} catch (Exception ex) {
			// A failure ends the remaining steps without reaching the caller; e.g. an exception in
			// initDatabase leaves the lists uncreated.
			Log.e(TAG, "startServices Exception=" + ex.getMessage());
		}
	}

	// web service and content folder of the content server, from res/values/settings.xml
	private static WebApiConfig getWebApiConfigFromSettings(Context context) {
		Resources res = context.getResources();
		String base = res.getString(R.string.content_server_base_url).trim();
		while (base.endsWith("/")) {
			base = base.substring(0, base.length() - 1);
		}
		Uri uri = Uri.parse(base);
		String domain = uri.getScheme() + "://" + uri.getAuthority();
		String dataURL = base + "/content";
		// Has no scheme: authority plus path, e.g. "host:8080/app/content".
		String dataFTP = uri.getAuthority() + uri.getPath() + "/content";

		return new WebApiConfig(domain,
								base + "/ws.asmx",
								base + "/",
								dataFTP,
								dataURL,
								res.getString(R.string.content_server_api_key),
								res.getString(R.string.content_server_api_password));
	}
}
