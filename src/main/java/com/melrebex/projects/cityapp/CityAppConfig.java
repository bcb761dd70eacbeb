/*
 * Holds the app's settings, shared services and shared lists as static fields, so every caller in
 * the process sees one set of values. The init methods build the database, web API client and
 * download manager and set the content server folders and URL in FileUtility. The download helpers
 * check the file name, pick the server folder from the file type and queue a DownloadManagerItem.
 * They do nothing until initDownloadManager has run. Call order matters for the content server
 * URL: initWebApiService overwrites the value initFileUtility stored, so whichever runs last wins.
 */
package com.melrebex.projects.cityapp;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.melrebex.projects.cityapp.database.Database;
import com.melrebex.projects.cityapp.webapi.CityAppWebApi;
import com.melrebex.wds.FileUtility;
import com.melrebex.wds.WdsConfig;
import com.melrebex.wds.net.WdsGoogleMap;
import com.melrebex.wds.webapi.DownloadManager;
import com.melrebex.wds.webapi.DownloadManagerItem;
import com.melrebex.wds.webapi.WebApiConfig;

/**
 * Configuration class for Central adaptive data application.
 * 
 */
public class CityAppConfig extends WdsConfig {
	
	// ###########################################################
	// PUBLIC DEFINITIONS FOR THE APPLICATION
	public static final int		SEARCH_RESULT_LIMIT 	= 50; 

	/**
	 * Ids such as APPLICATION_ID, APPLICATION_LANGUAGE, APPLICATION_LEVEL and APPLICATION_STATUS
	 * are stored as ordinals of these enums, so reordering any constant changes the int each one
	 * maps to.
	 */
	public enum APPLICATION_TYPES	{ ROOTVIEW_12, ROOTVIEW_07_TOPIMGOVERLAY, ROOTVIEW_SQ3X_SCROLL, ROOTVIEW_SQ3X_SCROLL_TOPLISTHEADER, ROOTVIEW_LIST_WITH_HEADER, ROOTVIEW_TOPSQ3_BOTTOM1WIDE, ROOTVIEW_12_BANNER, ROOTVIEW_SQ3X_SCROLL_BOTTOM_ALIGNED }
	public enum CITYAPP_APPLICATION_IDS	{ TEST, FUSSEN, BACKUPAPP, SCHWANGAU, MULHEIM_AN_DER_RUHR, HENNEF, REUTTE, GSTEIG, INVALID, SALZBURG }
	public enum LANG 			{ DEFAULT_ENGLISH, ENGLISH, GERMAN, HUNGARIAN, FRENCH, SPANISH, ITALIAN }
	public enum LEVEL 			{ DEFAULT_LITE, LITE, PREMIUM, PAID }
	public enum STATUS 			{ DRAFT, PUBLIC, DELETED, UNDEFINED }
	public enum TYPE 			{ DEFAULT_TEXT, TEXT, IMAGE, MULTIMEDIA, MIXED, INVALID }
	public enum VERSION 		{ LIGHT, STANDARD, FULL }
	/**
	 * 1000 lies outside the ordinal range of CITYAPP_APPLICATION_IDS, which is 0 to 9.
	 */
	public static final Integer CITYAPP_APPLICATION_ID_SNOOKERAPP = 1000;

	// PUBLIC DEFINITIONS FOR THE APPLICATION
	// ###########################################################
	

	
	// ###########################################################
	// PRIVATE DEFINITIONS FOR THE APPLICATION
	private static final String TAG 					= "CityAppConfig";
	/**
	 * Read through isReleaseVersion; isDebugVersion is always its negation.
	 */
	public static boolean 		IS_RELEASE_VERSION 		= true;
	public static boolean		IS_PRELOAD_ENABLED 		= true;
	public static boolean		IBEACON_ACTIVE 			= false;	//iBeacon manager is enabled
	public static String		GOOGLE_ANALYTICS_APPNAME= "CityApp";

	private static APPLICATION_TYPES	APPLICATION_TYPE	= APPLICATION_TYPES.ROOTVIEW_SQ3X_SCROLL_TOPLISTHEADER;

	/**
	 * Stored as a plain int, and setApplicationID accepts any value without checking it against
	 * the enum's ordinal range.
	 */
	private static int  		APPLICATION_ID 		= CITYAPP_APPLICATION_IDS.FUSSEN.ordinal();
	private static String 		APPLICATION_NAME 	= "Fussen";
	private static int    		APPLICATION_CITY_ID = 1;
	private static int	  		APPLICATION_LANGUAGE= LANG.ENGLISH.ordinal();
	private static int    		APPLICATION_LEVEL 	= LEVEL.PREMIUM.ordinal();
	private static int    		APPLICATION_STATUS 	= STATUS.PUBLIC.ordinal();
	
	// Global constants
	public static String  DEFAULT_CITY_ZIP 		= "87629";
	public static String  DEFAULT_COUNTRY_NAME 	= "Germany";
	public static String  DEFAULT_CITY_NAME 	= "Fussen";

	// IN APP PURCHASE 
	private static String BASE64_PUBLIC_KEY 	= "YOUR_BASE64_PUBLIC_KEY";
	private static byte   APP_SALT[] 			= {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};

	// PRIVATE DEFINITIONS FOR THE APPLICATION
	// ###########################################################	
	
	
	
	// ###########################################################	
	// VARIABLES FOR THE APPLICATION	
	private static boolean  				isAppRunninginForeground 	= true;
	private static boolean 					isLicenseValid 				= false;	
	private static boolean					isPremiumVersion 			= false;	// default is lite version
	/**
	 * Stays STANDARD unless initForOSVersion finds the device clearly strong enough for FULL or
	 * weak enough for LIGHT.
	 */
	public  static VERSION					version 					= VERSION.STANDARD;	// default for version	
	public  static boolean					isBadgeActive				= false;
	public  static Database					database					= null;	
	public  static DownloadManager			downloadManager				= null;
	public  static CityAppWebApi			webApiService				= null;
	public  static WdsGoogleMap				googleMap					= null;
	public  static FavoritesList			favorites					= null;
	public  static SearchList				searchList					= null;
	public  static MarketingList			marketingList				= null;
	public  static RoutePlannerList			routeplannerList			= null;
	public  static AppTheme.THEME_TYPE 		APP_DEFAULT_THEME_TYPE 	= AppTheme.THEME_TYPE.THEME_TYPE_IOS7_WHITE;
	public  static boolean					THEME_SKIP_REMOTE_SETUP	= false;
	public  static boolean					POI_ADDRESS_BUTTON_GOTO_EXTERNAL_GOOGLEMAP = true;
	
	// VARIABLES FOR THE APPLICATION	
	// ###########################################################	


	
	
	// ###########################################################
	// FUNCTIONS
	// ###########################################################
	
	public static void initForOSVersion() {
		// Sorts the device into a version tier from SDK level, core count and max heap, and turns
		// the badge on only for FULL. Example: SDK 10 with 2 cores and a 48,000,000-byte heap
		// misses FULL because SDK 10 is below Ice Cream Sandwich. It also misses LIGHT, since it
		// has 2 cores, more than 32,000,000 bytes and an SDK above Gingerbread, so version keeps
		// its previous value.
		Log.i(TAG, "--- CityApp init for OS version ---");
		Log.i(TAG, "OS: " + System.getProperty("os.name") + " (" + android.os.Build.VERSION.SDK_INT + ")");
		Log.i(TAG, "Processors: " + Runtime.getRuntime().availableProcessors());
		Log.i(TAG, "Memory: " + Runtime.getRuntime().maxMemory());
		// Reset first so a device that no longer qualifies for FULL on a repeat call loses the
		// badge.
		isBadgeActive = false;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH &&
			Runtime.getRuntime().availableProcessors() > 1 &&
			Runtime.getRuntime().maxMemory() > 64000000) {
			version = VERSION.FULL;
			Log.i(TAG, "Version: FULL");
			isBadgeActive = true;
			Log.i(TAG, "Badge is active");			
		} else if (Runtime.getRuntime().availableProcessors() < 2 || 
				   Runtime.getRuntime().maxMemory() < 32000000 ||
				   Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD) {
			// Any one weak property is enough here: a single core, a heap under 32,000,000 bytes,
			// or Gingerbread or older.
			version = VERSION.LIGHT;
			Log.i(TAG, "Version: LIGHT");
		}
	}
	
	
	/**
	 * Creates the database only on the first call. Later calls keep the existing instance even if
	 * a different context is passed.
	 */
	public static void initDatabase(Context context) {
		setContext(context);
		if (database == null) {
			database = new Database(context);
		}
	}	
	
	/**
	 * Copies the web API's folder names into FileUtility, so the download helpers'
	 * GetContentServerUrlFor* calls build URLs with the same sub-folders the web API uses.
	 */
	public static void initFileUtility(Context context, String contentserver_path) {
		setContext(context);
		
		FileUtility.MOVIES_SUBFOLDER   		= CityAppWebApi.CONTENT_SERVER_MOVIEFOLDER;
		FileUtility.IMAGES_SUBFOLDER   		= CityAppWebApi.CONTENT_SERVER_IMAGEFOLDER;
		FileUtility.DATABASE_SUBFOLDER 		= CityAppWebApi.CONTENT_SERVER_DBFOLDER;
		FileUtility.AUDIO_SUBFOLDER    		= CityAppWebApi.CONTENT_SERVER_AUDIOFOLDER;
		// Overwritten by initWebApiService when it runs afterwards.
		FileUtility.ContentServerURL   		= contentserver_path;
		FileUtility.checkExternalFolder(context);
	}
	
	/**
	 * primary must be non-null: its data URL becomes the content server URL right after init.
	 */
	public static void initWebApiService(Context context, WebApiConfig primary, WebApiConfig backup) {
		setContext(context);
		webApiService = new CityAppWebApi();
		// Each call replaces the previous client instead of reusing it as initDatabase does.
		webApiService.init(context, primary, backup);
		//Update also ContentServerUrl in filestorage because of primary active
		FileUtility.ContentServerURL = primary.getWebServiceDataURL();
	}

	public static void initGoogleMap(Context context, String webApiKey) {
	}

	public static void initDownloadManager(Context context) {
		downloadManager = new DownloadManager(context);
	}
	
	
	public static APPLICATION_TYPES getApplicationType() {
		return APPLICATION_TYPE;
	}
	public static void setApplicationType(APPLICATION_TYPES apptype) {
		APPLICATION_TYPE = apptype;
	}	
	public static boolean isReleaseVersion() {
		return IS_RELEASE_VERSION;
	}
	public static boolean isDebugVersion() {
		return !isReleaseVersion();	
	}
	public static boolean isAppRunninginForeground() {
		return isAppRunninginForeground;
	}
	public static void setAppRunninginForeground(boolean isAppRunninginForeground) {
		CityAppConfig.isAppRunninginForeground = isAppRunninginForeground;
	}
	public static void setApplicationID(int applicationID) {
		APPLICATION_ID = applicationID;
	}
	public static int getApplicationID() {
		return APPLICATION_ID;
	}
	public static void setApplicationName(String applicationName) {
		APPLICATION_NAME = applicationName;
	}
	public static String getApplicationName() {
		return APPLICATION_NAME;
	}	
	public static void setApplicationLanguage(int applicationLanguage) {
		APPLICATION_LANGUAGE = applicationLanguage;
	}
	public static int getApplicationLanguage() {
		return APPLICATION_LANGUAGE;
	}
	public static void setApplicationLevel(int applicationLevel) {
		APPLICATION_LEVEL = applicationLevel;
	}
	public static int getApplicationLevel() {
		return APPLICATION_LEVEL;
	}	
	public static void setApplicationStatus(int applicationStatus) {
		APPLICATION_STATUS = applicationStatus;
	}
	public static int getApplicationStatus() {
		return APPLICATION_STATUS;
	}
	public static void setApplicationCityID(int applicationCityID) {
		APPLICATION_CITY_ID = applicationCityID;
	}
	public static int getApplicationCityID() {
		return APPLICATION_CITY_ID;
	}
	
	public static Database getDatabase() {
		return database;
	}
	
	public static CityAppWebApi getWebApiService() {
		return webApiService;
	}	
	
	/**
	 * Returns an empty string before initWebApiService has run. Otherwise it returns the data URL
	 * of whichever config the client reports as active, which may differ from the primary.
	 */
	public static String getContentServerDataPath() {
		String path = "";
		if (webApiService != null)
			path = webApiService.getConfigActive().getWebServiceDataURL();
		return path;
	}
	
	public static WdsGoogleMap getGoogleMap() {
		return googleMap;
	}
		
	public static void setLicenseValid(boolean isLicenseValid) {
		CityAppConfig.isLicenseValid = isLicenseValid;
	}
	
	public static boolean isLicenseValid() {
		return isLicenseValid;
	}
	
	public static void setPremiumVersion(boolean isPremiumVersion) {
		CityAppConfig.isPremiumVersion = isPremiumVersion;
	}
	
	public static boolean isPremiumVersion() {
		return isPremiumVersion;
	}	



	public static String getBase64PublicKey() {
		return BASE64_PUBLIC_KEY;
	}
	
	public static void setBase64PublicKey(String key) {
		BASE64_PUBLIC_KEY = key;
	}


	public static byte[] getAppSalt() {
		return APP_SALT;
	}

	public static void setAppSalt(byte[] appsalt) {
		APP_SALT = appsalt;
	}
	
	
	/**
	 * A name counts as valid when, after trimming, it is longer than three characters and contains
	 * a dot. "a.b" is rejected with length 3, and "ab.c" is accepted.
	 */
	public static boolean isValidFilename(String text) {
		Boolean retc = false;
		try {
			// A null or empty argument falls through and the method returns false.
			if (text != null && text instanceof String && text.length() > 0) {
				String fname = text.trim();
				if (fname.length() > 3 && fname.indexOf(".") != -1) retc = true;
			}
		} catch (Exception ex) {
			Log.e(TAG, "isValidFilename Exception="+ex.getMessage());
		}
		return retc;
	}
	
	
	//Adds file to list for download it from server.
	public static void addFileToDownloadList(String fname) {
		// Checks image, then movie, then audio; anything else, including names with unknown
		// extensions, is treated as a database file. Exceptions are logged and dropped, so the
		// caller cannot tell whether the file was queued.
		try {
			// The check is repeated inside each helper, so calling them directly is guarded the
			// same way.
			if (isValidFilename(fname) && downloadManager != null) {
				if (FileUtility.isThisImageFile(fname)) {
					addImageFileToDownloadList(fname);
				} else if (FileUtility.isThisMovieFile(fname)) {
					addVideoFileToDownloadList(fname);
				} else if (FileUtility.isThisAudioFile(fname)) {
					addAudioFileToDownloadList(fname);
				} else {
					addDatabaseFileToDownloadList(fname);
				}
			}
		} catch (Exception ex) {
			LOG_E(TAG, "addImageFileToDownloadList Exception="+ex.getMessage());
		}
	}
	
	
	//Adds image file to list for download it from server.
	public static void addImageFileToDownloadList(String fname) {
		// The file is saved under its own name in the internal file path built from the stored
		// context, and fetched from the image folder on the content server.
		try {
			if (isValidFilename(fname) && downloadManager != null) {
				DownloadManagerItem item = new DownloadManagerItem();
				item.setDestFilePath(FileUtility.GetPathToInternalFile(getContext(), fname));
				item.setSourceURL(FileUtility.GetContentServerUrlForImages(fname));
				downloadManager.add(item);
			}
		} catch (Exception ex) {
			LOG_E(TAG, "addImageFileToDownloadList Exception="+ex.getMessage());
		}
	}
	
	
	//Adds video file to list for download it from server.
	public static void addVideoFileToDownloadList(String fname) {
		// Same as the image helper, but the source URL comes from the movie folder.
		try {
			if (isValidFilename(fname) && downloadManager != null) {
				DownloadManagerItem item = new DownloadManagerItem();
				item.setDestFilePath(FileUtility.GetPathToInternalFile(getContext(), fname));
				item.setSourceURL(FileUtility.GetContentServerUrlForMovies(fname));
				downloadManager.add(item);
			}
		} catch (Exception ex) {
			LOG_E(TAG, "addVideoFileToDownloadList Exception="+ex.getMessage());
		}
	}
	
	
	//Adds audio file to list for download it from server.
	public static void addAudioFileToDownloadList(String fname) {
		// Same as the image helper, but the source URL comes from the audio folder.
		try {
			if (isValidFilename(fname) && downloadManager != null) {
				DownloadManagerItem item = new DownloadManagerItem();
				item.setDestFilePath(FileUtility.GetPathToInternalFile(getContext(), fname));
				item.setSourceURL(FileUtility.GetContentServerUrlForAudio(fname));
				downloadManager.add(item);
			}
		} catch (Exception ex) {
			LOG_E(TAG, "addAudioFileToDownloadList Exception="+ex.getMessage());
		}
	}
	
	
	//Adds database file to list for download it from server.
	public static boolean addDatabaseFileToDownloadList(String fname) {
		// Unlike the other helpers this returns whether the item was queued: false for an invalid
		// name, a missing download manager or an exception.
		boolean retc = false;
		try {
			if (isValidFilename(fname) && downloadManager != null) {
				DownloadManagerItem item = new DownloadManagerItem();
				// A server zip name is saved locally under Database.DBNAME_ZIP, while the source
				// URL still uses the server name. Any other database file keeps its own name.
				if (fname.contains(Database.DBNAME_SERVER_ZIP)) {
					item.setDestFilePath(FileUtility.GetPathToInternalFile(getContext(), Database.DBNAME_ZIP));					
				} else {
					item.setDestFilePath(FileUtility.GetPathToInternalFile(getContext(), fname));					
				}
				item.setSourceURL(FileUtility.GetContentServerUrlForDatabaseFile(fname));
				downloadManager.add(item);
				// Set only after add returns, so an exception from add leaves the result false.
				retc = true;
			}
		} catch (Exception ex) {
			LOG_E(TAG, "addDatabaseFileToDownloadList Exception="+ex.getMessage());
		}
		return retc;
	}
		
		
	//Adds database file to list for download it from server.
	public static void DownloadDatabaseFromServer() {
		// Does nothing until initDatabase has run. The result of queuing is discarded, so a failed
		// queue goes unnoticed here.
		if (database != null) {
			String fname = database.getDatabaseZipFileNameForServer();
			addDatabaseFileToDownloadList(fname);
		}
	}
	
	
	//Set favorites list
	public static void setFavorites(FavoritesList fav) {
		favorites = fav;
	}
	
	//Get favorites list
	public static FavoritesList getFavorites() {
		return favorites;
	}
	
	//Set marketing Offers
	public static void setMarketingOffers(MarketingList list) {
		marketingList = list;
	}
	
	//Get marketing Offers
	public static MarketingList getMarketingOffers() {
		return marketingList;
	}
	
	//Set Search
	public static void setSearchList(SearchList search) {
		searchList = search;
	}
	//Get Search
	public static SearchList getSearchList() {
		return searchList;
	}

	public static RoutePlannerList getRouteplannerList() {
		return routeplannerList;
	}

	public static void setRouteplannerList(RoutePlannerList routeplannerList) {
		CityAppConfig.routeplannerList = routeplannerList;
	}

	
	
	// FUNCTIONS
	// ###########################################################	
	
}
