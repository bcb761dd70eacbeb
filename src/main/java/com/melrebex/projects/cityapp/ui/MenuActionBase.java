/*
 * Base activity layer that turns menu actions into navigation, builds the list rows for menu
 * items, POIs and beacons, and gathers shared helpers for images, distances, text length, screen
 * metrics, dialogs and speech. MenuActionFor maps an action ordinal to a MENU_ACTION and calls one
 * navigation hook; many of those hooks are empty protected methods here. The three inner adapters
 * inflate rows and send taps, swipes and long taps to overridable ButtonClicked hooks, using the
 * row tag to find the item again. onCreate takes the shared database and web API from Config and
 * starts text-to-speech. onResume, onPause and onDestroy then check the speech language, stop
 * speech and release the engine, in that order of the life cycle.
 */
package com.melrebex.projects.cityapp.ui;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Debug;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.text.Html;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.melrebex.projects.cityapp.AppTheme;
import com.melrebex.projects.cityapp.IBeaconsList;
import com.melrebex.projects.cityapp.LocalMenuList;
import com.melrebex.projects.cityapp.PoiList;
import com.melrebex.projects.cityapp.database.DBaddress;
import com.melrebex.projects.cityapp.database.DBconfig;
import com.melrebex.projects.cityapp.database.DBibeacons;
import com.melrebex.projects.cityapp.database.DBlanguages;
import com.melrebex.projects.cityapp.database.DBmenu;
import com.melrebex.projects.cityapp.database.DBpoi;
import com.melrebex.projects.cityapp.database.DBstory;
import com.melrebex.projects.cityapp.database.DataHandlerMenu.MENU_ACTION;
import com.melrebex.projects.cityapp.ui.forms.ArchiveWebPage;
import com.melrebex.projects.cityapp.ui.forms.DialogContextMenu;
import com.melrebex.projects.cityapp.ui.forms.DialogDownloadAll;
import com.melrebex.projects.cityapp.ui.forms.DialogSelectLanguage;
import com.melrebex.projects.cityapp.ui.forms.ToolbarHandler;
import com.melrebex.projects.cityapp.webapi.CityAppWebApi;
import com.melrebex.wds.FileUtility;
import com.melrebex.wds.WdsConfig;
import com.melrebex.wds.views.OnSwipeTouchListener;
import com.melrebex.wds.webapi.WebApi;

import info.cityapp.salzburg.R;

import java.io.File;
import java.net.URI;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sits between NavigationBase and the concrete screens and receives toolbar events; state shared
 * with the adapters lives in inherited fields such as database, dlgDownloadAll and
 * listOfDetectedBeacons, which the inner classes read directly.
 */
public class MenuActionBase extends NavigationBase implements ToolbarHandler.ToolbarEventListener {
	
	private static String TAG = "MenuActionBase";
	
	/**
	 * Gates showDebugInfo; while false that method logs nothing.
	 */
	protected boolean showDebugDetails=false;

	/**
	 * Set to this in onCreate and initActivity, so it is null only before either has run.
	 */
	public Context meContext=null;

	protected ViewAnimator viewswitcher=null;
	/**
	 * Copied from Config in onCreate; isOnlineGoodQualityServicesAvailable reads it without a null
	 * check, so it must run after onCreate.
	 */
	public CityAppWebApi webApiService=null;

	/**
	 * Plain holders for the current menu list header, read and written only through the getters
	 * and setters further down.
	 */
	private String MenuListTitle="";
	private String MenuListSubTitle="";

	protected FavoritesMenuView.FAVORITESVIEW_MODE modeFavorite=FavoritesMenuView.FAVORITESVIEW_MODE.FAVORITES;

	public int poiPhotoGalleryIndex=0;

	/**
	 * Shared by ShowDialogAbout and ShowDialogMessage, so whichever of them ran last owns this
	 * reference.
	 */
	protected AlertDialog dlgAbout=null;
	protected DialogSelectLanguage dlgSelectLanguage=null;
	protected DialogContextMenu dlgContextMenu=null;

	
	public MenuActionBase() {
	}

	
	
	/**
	 * Order matters: Config.startServices must run before database and webApiService are read from
	 * Config. Any exception is only logged, so the activity can go on with some of these fields
	 * still null.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		try {
			meContext=this;
			Config.startServices(this);
			database=Config.database;
			webApiService=Config.webApiService;
			// The three toolbars all take getAppTheme(), which returns null in this class unless a
			// subclass returns a theme.
			toolbarRoot=new ToolbarHandler(this, getAppTheme());
			toolbarMenulists=new ToolbarHandler(this, getAppTheme());
			toolbarPois=new ToolbarHandler(this, getAppTheme());
			
			// The engine reports readiness later through onInit; until then every speech method
			// sees the flag false and does nothing.
			speechIsInitialized=false;
			initSpeech();
		}
		catch (Exception ex) {
			Log.e(TAG, "onCreate Exception=" + ex.getMessage());
		}
	}

	protected void initActivity() {
		meContext=this;
    }

	
    /**
     * The language is checked again on each resume, since the device language may have changed
     * while the activity was paused.
     */
    @Override
    protected void onResume() {
    	super.onResume();
		checkSpeechLanguage();
    }

    
    
    /**
     * Stops any reading in progress when the screen leaves the foreground; the engine itself stays
     * alive until onDestroy.
     */
    @Override
	protected void onPause() {
		super.onPause();
		stopSpeech();
	}

	
	/**
	 * shutdown releases the engine; the flag is reset so that ReadSpeakText and
	 * checkSpeechLanguage skip it afterwards, even though the speech field keeps its reference.
	 */
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		
		stopSpeech();
		if (speech!=null) {
			speech.shutdown();
			speechIsInitialized=false;
		}
	}
	
	
	
	/**
	 * Closes every dialog this activity may hold. The first three references are cleared only when
	 * their dialog was showing, so a hidden one keeps its reference; dlgQuestion and
	 * dlgContextMenu are always closed and cleared.
	 */
	protected void DismissDialogs() {
		if (dlgDownloadAll!=null) {
			if (dlgDownloadAll.isShowing()) {
				dlgDownloadAll.dismiss();
				dlgDownloadAll=null;
			}			
		}

		if (dlgAbout!=null) {
			if (dlgAbout.isShowing()) {
				dlgAbout.dismiss();
				dlgAbout=null;
			}			
		}
		
		if (dlgSelectLanguage!=null) {
			if (dlgSelectLanguage.isShowing()) {
				dlgSelectLanguage.dismiss();
				dlgSelectLanguage=null;
			}			
		}

		if (dlgQuestion!=null) {
			dlgQuestion.closeDialog();
			dlgQuestion=null;
		}
		
		if (dlgContextMenu!=null) {
			dlgContextMenu.closeDialog();
			dlgContextMenu=null;
		}		
	}
	

	
	/**
	 * Empty hook with no behaviour at this level.
	 */
	protected void freeUpMemory() {
		
	}
	
	
	
	/**
	 * Logs the SHA hash of each signature of this app.
	 */
	private void getShaKey()
	{
	    try {
	        PackageInfo info = getPackageManager().getPackageInfo(
	                getPackageName(),
	                PackageManager.GET_SIGNATURES);
	        for (Signature signature : info.signatures) {
	            // A new digest per signature, so each logged hash covers only that one signature;
	            // "SHA" is the standard name for SHA-1, and the Base64 output is what gets logged.
	            MessageDigest md = MessageDigest.getInstance("SHA");
	            md.update(signature.toByteArray());
	            Log.w(TAG, "--> APP KeyHash:" + Base64.encodeToString(md.digest(), Base64.DEFAULT));
	        }
	    } catch (PackageManager.NameNotFoundException e) {
	         e.printStackTrace();
	    } catch (NoSuchAlgorithmException e) {
	         e.printStackTrace();
	    }
	}	
	
	
	
	/**
	 * Shorter form with no option data; website, movie and audio actions then receive a null URL.
	 */
	@Override
	public void MenuActionFor(int action, int actiondata, CURRENTVIEW_SOURCEID idSourceLevel) {
		MenuActionFor(action, actiondata, idSourceLevel, null);
	}

	/**
	 * Every handled action returns from its branch. Any action not listed, an out-of-range
	 * ordinal, or a branch that does not return (such as a website that is neither online-openable
	 * nor a showable virtual POI) falls through to the "not available" message at the end.
	 */
	@Override
	public void MenuActionFor(int action, int actiondata, CURRENTVIEW_SOURCEID idSourceLevel, String optionData) {
		
		try {
			
			// The int is an ordinal of MENU_ACTION; a value outside its range throws, is caught
			// below, and ends in the same message as an unknown action.
			MENU_ACTION Action = MENU_ACTION.values()[action];
			
			if (Action==MENU_ACTION.DBM_GOTO_NEXT_MENULIST) {
				GoToNextLevel(actiondata, idSourceLevel);
				return;			
			}
			
	
			if (Action==MENU_ACTION.DBM_SHOW_POI) {
				GoToPoi(actiondata, idSourceLevel);
				return;			
			}
	
	
			
			if (Action==MENU_ACTION.DBM_SHOW_SETTINGS) {
				GoToSettings();
				return;			
			}

			// Navigation opens a fixed maps address through the web-page hook rather than the map
			// view.
			if (Action==MENU_ACTION.DBM_SHOW_NAVIGATION) {
				GoToWebPage("http://maps.google.com/");
				return;
			}

	
			
			if (Action==MENU_ACTION.DBM_SHOW_WEBSITE) {
				// the option data may hold a plain url or a JSON object with an
				// android specific url; it is only opened directly when online
				if (isOnline(false)) {
					if (actiondata == 0) {
						// if action data are not set, then take the url from the option data
						String urladdress = getURLForAndroidPlatform(optionData);
						// When the extracted text is not a URL, control goes on to the virtual-POI
						// check, which needs actiondata above 0; with 0 the method ends in the
						// "not available" message.
						if (FileUtility.isThisURL(urladdress)) {
							GoToWebPage(urladdress);
							return;
						}
					}
				}

				// the story of a virtual poi can also be shown directly
				if (actiondata>0)
					if (handleVirtualPoi(actiondata)) {
						return;
					}
			}
	
			
			
			// actiondata is passed on unchanged as the int argument of the image hook.
			if (Action==MENU_ACTION.DBM_SHOW_IMAGE) {
				GoToFullImageView(actiondata);
				return;			
			}
	
			
			
			// Movie and audio are both handed to the web page hook; the platform URL is extracted
			// first, so a JSON value with an "android" key opens only that address.
			if (Action==MENU_ACTION.DBM_SHOW_MOVIE) {
				GoToWebPage(getURLForAndroidPlatform(optionData));
				return;
			}
			
	
			
			if (Action==MENU_ACTION.DBM_PLAY_AUDIO) {
				GoToWebPage(getURLForAndroidPlatform(optionData));
				return;
			}
			
	
			
			// Favorites and the beacon list share one view and differ only by the mode passed in.
			if (Action==MENU_ACTION.DBM_SHOW_FAVORITES) {
				JumpToFavorites(FavoritesMenuView.FAVORITESVIEW_MODE.FAVORITES);
				return;			
			}
	
	
	
			if (Action==MENU_ACTION.DBM_SHOW_ROUTEPLANNER) {
				JumpToRoutePlanner();
				return;			
			}
	
	
			
			if (Action==MENU_ACTION.DBM_SHOW_IBEACON_LIST) {
				JumpToFavorites(FavoritesMenuView.FAVORITESVIEW_MODE.IBEACON_LIST);
				return;			
			}
	
	
			
			if (Action==MENU_ACTION.DBM_SHOW_AROUNDME_ONLIST) {
				JumpToAroundMe();
				return;			
			}
			
			
			
			if (Action==MENU_ACTION.DBM_SHOW_MARKETING) {
				JumpToMarketingOffers();
				return;
			}
			

			// Search opens the map view with no parameters.
			if (Action==MENU_ACTION.DBM_DO_SEARCH) {
				JumpToMapView(null);
				return;			
			}

			
			
			if (Action==MENU_ACTION.DBM_SHOW_NAVIGATION) {
				JumpToMapView(null);
				return;
			}
	
			
			
			// The option data is handed on as the feed address without any parsing.
			if (Action==MENU_ACTION.DBM_SHOW_RSS) {
				JumpToRSS(optionData);
				return;			
			}
			
			
			
			if (Action==MENU_ACTION.DBM_SHOW_IBEACON_LIST) {
				return;
			}			
			
		}
		catch (Exception ex) {
			Log.e(TAG, "MenuActionFor Exception=" + ex.getMessage());
		}

		
		// Reached only when no branch above returned, including after a caught exception.
		ShowShortMessage(R.string.notavailable);
		return;
	}

	
	
	/**
	 * Returns the input unchanged unless a better address is found: the "android" value of an
	 * embedded JSON object, or the first URL of a text that starts with http. Null or inputs of 6
	 * characters or fewer are returned as given and logged.
	 */
	protected String getURLForAndroidPlatform(String url) {
		String retc=url;
		
		try {
			if ((url!=null) && (url.length()>6)) {
				String s=url.trim();
				
				// JSON is recognised only by a brace plus the literal "android": key text;
				// anything else goes through the plain-text branch.
				if ((s.contains("{")) && (s.contains("\"android\":"))) {
					// we assume here we have to do with JSON
					JSONObject obj=getJSONFrom(s);
					if ((obj!=null) && (obj.has("android")))
						retc=obj.getString("android");
				} else {
					// the field may hold more than one url or an url followed by
					// other text; only the first url is of interest
					if ((s.contains("http")) && (s.startsWith("http"))) {
						 // html line breaks, comments and spaces end the url
						 String sl = s.replace("<br", "\n");					 	
						 sl = sl.replace("<!--", "\n");
						 sl = sl.replace(" ", "\n");
						 sl = sl + "\n";
						
						String[] lines = sl.split("\n");
						if ((lines!=null) && (lines.length>=1)) {
							String line = lines[0].trim();
							// The first token must be longer than 8 characters, start with http
							// and pass FileUtility.isThisURL; otherwise retc still holds the
							// original, untrimmed input.
							if ((line.length()>8) && (line.startsWith("http")))
								if (FileUtility.isThisURL(line))
									 retc = line;
						}
					}
				}
			} else
				Log.e(TAG, "getURLForAndroidPlatform url=null");
		}
		catch (JSONException e) {
			Log.e(TAG, "getURLForAndroidPlatform exception=" + e.getMessage());
		}		
		
		return retc;
	}
	
	
	
	/**
	 * Cuts from the first '{' to the first '}' and adds back a closing brace, so only a flat
	 * object parses completely. Example: text x{"android":"a"}y becomes {"android":"a"}. With a
	 * nested object, the cut stops at the inner closing brace, and keys after it are lost. Fewer
	 * than 5 characters between the braces, or a parse error, gives null.
	 */
	protected JSONObject getJSONFrom(String jsontext) {
		JSONObject retc=null;
		
		if (jsontext!=null) {
			try {
				if (jsontext.length()>6) {
					String s=jsontext.trim();
					int startindex=s.indexOf("{");
					int endindex=s.indexOf("}");
					if ((startindex>=0) && (endindex>startindex+5)) {
						String json=s.substring(startindex, endindex)+"}";
				        retc=new JSONObject(json);
					}
				}
			}
			catch (JSONException e) {
				Log.e(TAG, "getJSONFrom exception=" + e.getMessage());
			}
		}
		
		return retc;
	}

	
	
	/**
	 * Returns true only after it has asked to open the POI. It needs a public POI whose first
	 * story has a browser, fullscreen or POI URL type, a valid URL and active content. While
	 * offline it also needs an archived copy of the page. Any exception, including the cast to
	 * PoiView when this activity is not one, yields false.
	 */
	private boolean handleVirtualPoi(int idpoi) {
		
		// a public poi whose first story has a showable url is opened directly;
		// while offline only if an archived copy of the page exists
		
		try {
			if ((database!=null) && (idpoi>0)) {
				
				DBpoi dbpoi=database.getPoi(idpoi);
				// The id is checked again, so a record with another id returned by getPoi is not
				// opened.
				if ((dbpoi!=null) && (dbpoi.getIdpoi()==idpoi)) {
					if (dbpoi.isPublic()) {

						List<DBstory> dbstories=database.getStoriesForPoi(idpoi);
						if ((dbstories!=null) && (!dbstories.isEmpty())) {
							
							// a virtual poi usually has only one single story
							DBstory item=dbstories.get(0);
							DBstory.POI_ITEM_URL_TYPE urltype=item.getUrlType();
							String url=item.getUrlAddress();
							
							if (
									(urltype==DBstory.POI_ITEM_URL_TYPE.URL_EXTERNAL_BROWSER) ||
									(urltype==DBstory.POI_ITEM_URL_TYPE.URL_FULLSCREEN) ||
									(urltype==DBstory.POI_ITEM_URL_TYPE.URL_POI)
								) {
								
								if (FileUtility.isThisURL(url)) {
									
									if (item.hasActiveContentToShow()) {
										
										if (!isOnline(false)) {
											// The archive is only probed here through
											// isArchiveAvailable; opening the page is left to the
											// POI view.
											ArchiveWebPage archive=new ArchiveWebPage((PoiView)this, null, item);
											if (!archive.isArchiveAvailable())
												return false;
										}
										
										// Uses the current view's source id, not the level that
										// MenuActionFor received.
										GoToPoi(idpoi, getCurrentViewSourceID());
										
										return true;
									}
								}
							}
						}
					}
				}
			}
		}
		catch (Exception ex) {
			Log.e(TAG, "handleVirtualPoi Exception=" + ex.getMessage());
		}
		
		return false;
	}
	
	
	
	
	/**
	 * These overrides only delegate to NavigationBase and add no behaviour.
	 */
	@Override
	protected void ShowRootMenu() {
		super.ShowRootMenu();
	}

	
	
	@Override
	protected boolean NavigateToPreviousScreen() {
		return super.NavigateToPreviousScreen();
	}

	
	
	@Override
	protected void GoToNextLevel(int idmenulist, CURRENTVIEW_SOURCEID idSourceLevel) {
		super.GoToNextLevel(idmenulist, idSourceLevel);
	}

	
	
	@Override
	protected void JumpToSecondMenuLevel(int idmenulist, CURRENTVIEW_SOURCEID idSourceLevel) {
		super.JumpToSecondMenuLevel(idmenulist, idSourceLevel);
	}

	
	
	@Override
	protected void JumpToThirdMenuLevel(int idmenulist, CURRENTVIEW_SOURCEID idSourceLevel) {
		super.JumpToThirdMenuLevel(idmenulist, idSourceLevel);
	}
		
	
	
	/**
	 * Empty here; MenuActionFor and handleVirtualPoi both call it, so at this level a POI action
	 * has no effect.
	 */
	protected void GoToPoi(int idpoi, CURRENTVIEW_SOURCEID idSourceLevel) {
		
	}

	protected void GoToPoi(int idpoi) {
		
	}
		
	
	
	/**
	 * Empty here; MenuActionFor sends navigation, website, movie and audio actions through it.
	 */
	protected void GoToWebPage(String urlString) {
		
	}
	
	
	
	protected void GoToFullImageView(String urlString) {
		
	}

	protected void GoToFullImageViewForPoiView() {
		
	}
	
	
	/**
	 * Empty here; the image action passes its actiondata to this variant.
	 */
	protected void GoToFullImageView(int resID) {
		
	}
	
	
	
	/**
	 * Empty here; called with the FAVORITES mode and with the IBEACON_LIST mode.
	 */
	protected void JumpToFavorites(FavoritesMenuView.FAVORITESVIEW_MODE mode) {
		
	}
	
	
	
	protected void RefreshFavorites(FavoritesMenuView.FAVORITESVIEW_MODE mode) {
		
	}

	
	
	protected void JumpToMarketingOffers() {
		
	}
	
	
	
	protected void RefreshMarketingOffers() {
		
	}
	

	
	protected void JumpToSearchView(List<DBpoi> poilist) {
		
	}
	
	
	
	/**
	 * Empty here; the search action calls it with null parameters.
	 */
	protected void JumpToMapView(List<NameValuePair> parameters) {
		
	}

	

	/**
	 * The settings action opens the download dialog and no separate settings screen.
	 */
	protected void GoToSettings() {
		ShowDialogDownloadAll();	
	}

	
	
	/**
	 * Builds a new about dialog only when none is showing, so repeated taps do not stack dialogs;
	 * builder.show both creates and displays it.
	 */
	protected void ShowDialogAbout() {
		if ((dlgAbout==null) || (!dlgAbout.isShowing())) {
			AlertDialog.Builder builder=new AlertDialog.Builder(this);
			builder.setTitle(RES.getStringFor(this, R.string.app_desc));
			builder.setMessage(RES.getStringFor(this, R.string.app_about));
			String okString="OK";
			builder.setPositiveButton(okString, null);
			dlgAbout=builder.show();
		}
	}
	
	
	
	protected void ShowDialogSelectLanguages() {
		if ((dlgSelectLanguage==null) || (!dlgSelectLanguage.isShowing())) {
			dlgSelectLanguage=new DialogSelectLanguage(this);
			dlgSelectLanguage.show();
		}
	}

	

	/**
	 * Reuses the dlgAbout slot and dismisses a showing one first, so at most one of these message
	 * boxes is on screen; null text does nothing.
	 */
	protected void ShowDialogMessage(String text) {
		if (text!=null) {
			if ((dlgAbout!=null) && (dlgAbout.isShowing()))
				dlgAbout.dismiss();
			
			AlertDialog.Builder builder=new AlertDialog.Builder(this);
			builder.setTitle(RES.getStringFor(this, R.string.app_desc));
			builder.setMessage(text);
			String okString="OK";
			builder.setPositiveButton(okString, null);
			dlgAbout=builder.show();
		}
	}

	

	protected void MenuItemUpdatesAreReady() {
		
	}
	

	
	protected void JumpToAroundMe() {
		
	}

	
	
	protected void JumpToRoutePlanner() {
		
	}

	
	
	protected void JumpToAroundMeViewWithResult(List<DBpoi> poilist) {
	}
	

	
	protected void JumpToAroundMeFor(LocalMenuList menulist) {
		
	}
	
	
	
	protected void JumpToRSS(String rssFeedAddress) {
		
	}
	
	
	
	protected void JumpToRSSViewWithResult(List<DBpoi> poilist) {
	}
	
	
	
	/**
	 * Both change checks always report true at this level.
	 */
	protected boolean DatabaseHasChanged() {
		
		return true;
	}

	
	
	protected boolean WebApiUpdateHasChanged() {
		
		return true;
	}

	
	
	@Override
	protected void WebApiIsReady() {
		super.WebApiIsReady();
	}

	
	
	/**
	 * Shows text only for 1 to 10,000,000 metres with GPS available. Otherwise debug builds show
	 * "Hidden" and others hide the view. GONE is never undone here, so callers that reuse a view
	 * must set it visible again, as PoiListAdapter does.
	 */
	protected void showDistanceFor(TextView distinfo, int distance) {
		
		if (distinfo!=null) {
			if ((distance>0) && (distance<=10000000) && (isGPSAvailable())) {
				String distinfodata = getDistanceTextFor(distance);			 
				distinfo.setText(distinfodata);
				adjustTextViewTheme(distinfo, R.color.MenuitemSubtitleActive, getAppTheme().getColorMenuSubtitle());
			}
			else
				if (Config.DEBUG_SHOW_GPSINFO) {
					distinfo.setText("Hidden");
					adjustTextViewTheme(distinfo, R.color.MenuitemSubtitleActive, getAppTheme().getColorMenuSubtitle());
				} else
					distinfo.setVisibility(View.GONE);
		}
	}
	
	
	
	/**
	 * Example: 999 gives "999 m", 12345 gives "12.3 km", 99999 gives "100.0 km" because 99.999 is
	 * still below 100, and 150000 gives "150 km". Locale.US keeps a dot as decimal separator; 0 or
	 * negative values give a metre text such as "0 m".
	 */
	public String getDistanceTextFor(int distance) {
		String distinfodata=null;
		
		if (distance>999) {
			float km = (float)distance/1000;
			if (km<100)
				distinfodata = String.format(Locale.US, "%.1f km",km);
			else
				distinfodata = String.format(Locale.US, "%d km",(int)km);
		} else 
			distinfodata = String.format(Locale.US, "%d m", distance);			 
		
		return distinfodata;
	}
	
	
	
	/**
	 * Empty theme hooks that every adapter row calls; at this level they leave the inflated
	 * colours alone.
	 */
	protected void adjustTextViewTheme(TextView text, Integer defaultColor, Integer themeColor) {
	}



	protected void adjustMenuListRowTheme(ViewGroup cellview)
	{
	}

	

	protected void setViewBackgroundIn(ViewGroup viewLayout, int resid, Integer color1, Integer color2) 
	{
	}
		

	
	/**
	 * Fallback row, so getView returns a view where the list data is invalid; if building it
	 * throws, null is returned.
	 */
	private ViewGroup getDefaultViewForErrorHandling() {
		LinearLayout layout=null;
		
		try {
			Log.e(TAG, "!!! getView() NULL VIEW is not acceptable");
			layout=new LinearLayout(this);
			TextView tview=new TextView(this);
		    tview.setText("Loading error. Please refresh window.");
		    layout.addView(tview);
		}
		catch (Exception ex) {
			Log.e(TAG, "getDefaultViewForErrorHandling Exception=" + ex.getMessage());
			layout=null;
		}
		
		return layout;
	}

	
	
	protected void replaceAtViewSwitcher(View oldView, View newView) {
	}
	
	
	protected void replaceCurrentAtViewSwitcher(View newView) {
	}

	
	
	/**
	 * Only BitmapDrawable is supported; any other Drawable throws on the cast, is logged and gives
	 * null.
	 */
	protected Bitmap MaskImageWithRoundedCorners(Drawable source, float radius, boolean toponly) {
		Bitmap bmp=null;
		
		try {
			BitmapDrawable dr=(BitmapDrawable)source;
			bmp = MaskImageWithRoundedCorners(dr.getBitmap(), radius, toponly);
		}
		catch (Exception ex) {
			Log.e(TAG, "MaskImageWithRoundedCorners Exception=" + ex.getMessage());
		}
		
		return bmp;
	}
	
	
	
	/**
	 * Draws an opaque rounded shape as a mask, then draws the source with SRC_IN so only pixels
	 * inside the mask keep the image. The radius is in dp: radius 8 at density 2 gives 16 px
	 * corners. A null source throws, is logged and gives null.
	 */
	protected Bitmap MaskImageWithRoundedCorners(Bitmap source, float radius, boolean toponly) {
		Bitmap converted=null;
		
		try {
			int w=source.getWidth();
			int h=source.getHeight();
			
			converted = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(converted);

			final float densityMultiplier = getResources().getDisplayMetrics().density;

			final Paint paint = new Paint();
			final Rect rect = new Rect(0, 0, w, h);
			final RectF rectF = new RectF(rect);
			final float roundPx = radius*densityMultiplier;

			paint.setAntiAlias(true);
			// Starts from a fully transparent canvas, so the cut-off corners stay transparent in
			// the result.
			canvas.drawARGB(0, 0, 0, 0);

			// with toponly the lower half keeps square corners; without it all four corners are rounded
			paint.setColor(0xff424242);
			// Filling the lower half first leaves the bottom corners square after the round rect
			// is drawn over it, so only the top corners end up rounded.
			if (toponly) {
				canvas.drawRect(0, h/2, w/2, h, paint);
				canvas.drawRect(w/2, h/2, w, h, paint);
			}

			canvas.drawRoundRect(rectF, roundPx, roundPx, paint);		
			// With SRC_IN only the alpha of the mask counts; its grey colour never shows in the
			// result.
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));		
			canvas.drawBitmap(source, rect, rect, paint);

		}
		catch (Exception ex) {
			Log.e(TAG, "MaskImageWithRoundedCorners Exception=" + ex.getMessage());
		}
		
		return converted;
	}
	
	
	
	/**
	 * An invalid name or a failed lookup leaves an empty 0,0,0,0 rect, never null.
	 */
	protected Rect getImageBounds(String fname) {
		Rect retc=new Rect(0,0,0,0);
		
		try {
			if (isValidFilename(fname))
				retc=FileUtility.getImageSizeFor(this, fname);
		}
		catch (Exception ex) {
			Log.e(TAG, "getImageBounds Exception=" + ex.getMessage());
		}
		
		return retc;
	}
	
	
	
	@Override
	public boolean addFileToDownloadList(String fname) {
		return super.addFileToDownloadList(fname);
	}

	
	
	@Override
	public void fileIsDownloaded(String fname) {
		super.fileIsDownloaded(fname);
	}

	
	
	/**
	 * Expects listFilesOnContentServer to be non-null whenever database is set.
	 */
	protected boolean isContentServerFileListAvailable() {
		return (database!=null) && (!database.listFilesOnContentServer.isEmpty());
	}

	
	
	/**
	 * A file of zero length counts as not available, the same as a missing one.
	 */
	public boolean isFileAvailableLocally(String fname) {
		boolean retc=false;
		
		try {
			File file=FileUtility.getFileInInternalFolder(this, fname);
			if ((file!=null) && (file.length()>0))
				retc=true;
		}
		catch (Exception ex) {
			Log.e(TAG, "isFileAvailableLocally Exception=" + ex.getMessage());
		}
		
		return retc;
	}

	
	
	/**
	 * Only BitmapDrawable sources are rotated; any other type, or an error, returns the source
	 * drawable itself. A 90 degree turn swaps width and height in the result.
	 */
	public Drawable RotateImage(Drawable source, float degree) {
		Drawable drawable=source;
		
		try {
			Bitmap bmp=((BitmapDrawable)source).getBitmap();
			int w=bmp.getWidth();
			int h=bmp.getHeight();
			Matrix mtx=new Matrix();
			mtx.postRotate(degree);
			Bitmap rotatedBMP=Bitmap.createBitmap(bmp, 0, 0, w, h, mtx, true);
			drawable=new BitmapDrawable(getResources(), rotatedBMP);
		}
		catch (Exception ex) {
			Log.e(TAG, "RotateImage Exception=" + ex.getMessage());
		}
		
		return drawable;
	}

	
	
	/**
	 * createBitmap with filtering smooths the rotated pixels; on any error the input bitmap is
	 * returned unchanged.
	 */
	public Bitmap RotateImage(Bitmap bitmap, float degree) {
		Bitmap result=bitmap;
		
		try {
			int w=bitmap.getWidth();
			int h=bitmap.getHeight();
			Matrix mtx=new Matrix();
			mtx.postRotate(degree);
			result=Bitmap.createBitmap(bitmap, 0, 0, w, h, mtx, true);
		}
		catch (Exception ex) {
			Log.e(TAG, "RotateImage Exception=" + ex.getMessage());
		}
		
		return result;
	}

	
	
	// only logs the encoded form; the given url is returned unchanged
	public String encodeURL(String urlstring) {
		String retc=urlstring;
		
		if (urlstring!=null) {
			try {
				if (urlstring.length()>3) {
					// The multi-argument URI constructor quotes characters that are illegal in a
					// URI, so a space in the path shows as %20 in the logged text.
					URL url=new URL(urlstring.trim());
					URI uri=new URI(url.getProtocol(), url.getUserInfo(), url.getHost(), url.getPort(), url.getPath(),
							url.getQuery(), url.getRef());
					String urltext=uri.toString();
					Log.i(TAG, "encodeURL() URL: " + urltext);
				}
			}
			catch (Exception ex) {
				Log.e(TAG, "encodeURL() Exception=" + ex.getMessage());
			}
		}
		
		return retc;
	}

	
	
	/**
	 * Initial scale 0 leaves zoom to the WebView; overview mode with a wide viewport fits a wide
	 * page to the screen width, and zoom controls let the user enlarge it again.
	 */
	public void adjustToExternalURL(WebView webview) {
		if (webview!=null) {
			webview.setInitialScale(0);
			webview.getSettings().setLoadWithOverviewMode(true);
			webview.getSettings().setUseWideViewPort(true);
			webview.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
			webview.setScrollbarFadingEnabled(false);
			webview.getSettings().setMinimumFontSize(8);
			webview.getSettings().setBuiltInZoomControls(true);
		}
	}
	
	

	/**
	 * Inner class so that rows can use the activity's inflater, database, theme and navigation.
	 * Observers are not kept, so changes to the list are never announced to the view.
	 */
	public class MenuListAdapter implements ListAdapter
	{
		private LocalMenuList menulist=null;
		
		protected Context mContext;
		
		public MenuListAdapter(Context context, LocalMenuList mlist) {
			mContext=context;
		    menulist=mlist;
		}
		
		@Override
		public int getCount() {
			return ((menulist!=null) ? menulist.size() : 0);
		}
	
		@Override
		public Object getItem(int position) {
			// Out-of-range positions give null instead of throwing.
			return ((menulist!=null) && (menulist.size()>position) && (position>=0)) ? menulist.get(position) : null;
		}
	
		/**
		 * Uses the menu id as row id, or 0 when the position is invalid or the item is null.
		 */
		@Override
		public long getItemId(int position) {
			try {
				if ((menulist!=null) && (menulist.size()>position) && (position>=0)) {
					DBmenu item=menulist.get(position);
					if (item!=null)
						return item.getIdmenu();			
				}
			}
			catch (Exception ex) {
				Log.e(TAG, "getItemId Exception=" + ex.getMessage());
			}
			
			return 0;
		}
	
		@Override
		public int getItemViewType(int position) {
			return 0;
		}
	
		@Override
		public int getViewTypeCount() {
			return 1;
		}
	
		@Override
		public boolean hasStableIds() {
			return false;
		}
	
		@Override
		public boolean isEmpty() {
			return getCount() == 0;
		}
	
		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
		}
	
		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
		}
	
		/**
		 * An empty list reports false, and a non-empty one reports true.
		 */
		@Override
		public boolean areAllItemsEnabled() {
			return !isEmpty();
		}
	
		@Override
		public boolean isEnabled(int position) {
			return true;
		}
	
	
	    
	    /**
	     * Each new row stores its position as view id. A recycled view is reused only when its id
	     * equals the position; any other is replaced by a freshly inflated row. The layout depends
	     * on whether the item has a subtitle. Errors end at the bottom, where convertView or a
	     * fallback row is returned.
	     */
	    @Override
	    public View getView(int position, View convertView, ViewGroup parent) {
	        
	        try {
	        	boolean bSubtitle=false;
	        	
	        	// this should normally not happen, but instead of CRASH, we heal:
	    		if ((menulist==null) || (menulist.size()<=position) || (position<0)) {
    				Log.e(TAG, "getView oops, invalid list");
    				
    				if (convertView==null)
    					convertView=getDefaultViewForErrorHandling();
		    			return convertView;
	    		}
	    		
	    		DBmenu item=menulist.get(position);
	    		
	    		// a view of another row is not reused, as its touch listener would stay on it
	            if ((convertView==null) || (convertView.getId()!=position)) {
		        	
		        	// The subtitle layout is inflated only for a non-empty subtitle, and bSubtitle
		        	// records which one it was for the lookups below.
		        	LayoutInflater li = getLayoutInflater(); 
		        	ViewGroup cellview;
	        		if ((item.getSubtitle()==null) || (item.getSubtitle().length()==0)) {
	        			cellview=(ViewGroup)li.inflate(R.layout.menulistitem_nosubtitle, null);
	        		} else {
	        			cellview=(ViewGroup)li.inflate(R.layout.menulistitem, null);
	        			bSubtitle=true;
	        		}
	        		
	                if(cellview != null) { 
	                	
			        	adjustMenuListRowTheme(cellview);
	                	
	                    TextView title = (TextView) cellview.findViewById(R.id.menulistitem_title); 
	                    TextView subtitle = null;
	                    if (bSubtitle)
	                    	subtitle = (TextView) cellview.findViewById(R.id.menulistitem_subtitle);
	                    ImageView icon = (ImageView) cellview.findViewById(R.id.menulistitem_icon);
	                    ImageButton button = (ImageButton) cellview.findViewById(R.id.menulistitem_button);
	                    
	                    if (title!=null) {
	                    	if ((item.getTitle()!=null) && (item.getTitle().length()>0))
	                    		title.setText(item.getTitle());
		                    else {
		                    	// Height 0 collapses the title, so a row without title shows only
		                    	// its subtitle.
		                    	title.setText("");
		                    	// an item without title takes no space for it
		                    	title.getLayoutParams().height=0;
		                    }
	                    	adjustTextViewTheme(title, R.color.MenuitemTitleActive, getAppTheme().getColorMenuTitle());		                    
	                    }
	                    if (subtitle!=null) {
	                    	subtitle.setText(item.getSubtitle());
	                    	adjustTextViewTheme(subtitle, R.color.MenuitemSubtitleActive, getAppTheme().getColorMenuSubtitle());	
	                    }
	                    
	                    // Width 0 collapses the icon slot. loadImageOrScheduleToDownload may
	                    // return null when the file is not local yet, and the slot is then
	                    // collapsed as well.
	                    if (!item.hasIconfile()) 
	                    	icon.getLayoutParams().width=0;
	                    else {
	                		Drawable image=loadImageOrScheduleToDownload(item.getIconfilename());
	                		if (image!=null) {
	                			icon.setImageDrawable(image);
	                		} else {
	                			// hides empty space if no image is defined :-)
	                			icon.getLayoutParams().width=0;
	                		}
	                    }
	                    
	                    // Badge and distance are filled after the text, so their lookups work on
	                    // the same inflated row.
	                    showMenuListBadge(cellview, item);
	                    
	                    showDistanceInfo(cellview, item);
	                    
			        	// items that need a connection are greyed out while offline
			        	adjustToOffline(title, subtitle, icon, item);
	        	        
	        	        // Button and row both carry the DBmenu as tag, so cellitemTapped can get
	        	        // the item back from whichever one was touched.
	        	        button.setTag(item);
	        	        button.setOnClickListener( new View.OnClickListener() {
	        	            public void onClick(View v) {
	        	            	cellitemTapped(v);   
	        	            }
	        	        });
	        	        
	        	        cellview.setTag(item);
	        	        cellview.setOnClickListener( new View.OnClickListener() {
	        	            public void onClick(View v) {
	        	            	cellitemTapped(v);   
	        	            }
	        	        });
	        	        
	        	        // apply swipe gesture on this one row
	                	cellview.setId(position);
	        	        // Swipe left and single press act as a tap, swipe right goes back a
	        	        // screen, and double press returns to the root menu; up, down and long tap
	        	        // are ignored.
	        	        cellview.setOnTouchListener(new OnSwipeTouchListener(cellview) {
	        	        	
	        	        	@Override
			    			public void onSwipeLeft(View itemview) {
			    				cellitemTapped(itemview);
			    			}
	
			    			@Override
			    			public void onSwipeRight(View itemview) {
			    				NavigationToPreviousScreen();
			    			}
	
			    			@Override
			    			public void onSwipeTop(View itemview) {
			    			}
	
			    			@Override
			    			public void onSwipeBottom(View itemview) {
			    			}
			    			
			    			@Override
				            public void OnDoublePress(View itemview) {
				                ShowRootMenu();
				            }	        	        
			    			
			    			@Override
		                    public void onSinglePress(View itemview) {
		        	            	cellitemTapped(itemview);   
		                    }
	
			    			@Override
			    			public void onLongTap(View itemview) {
			    			}
			    		});
		        	}
	                
		    		return cellview;
	            }
	    	}
	    	catch (Exception ex) {
	    		Log.e(TAG, "getView Exception=" + ex.getMessage());
	    	}
	    	
	        if (convertView==null) 
	        	convertView=getDefaultViewForErrorHandling();
			        
	        return convertView;
	    }

	    
	    
		/**
		 * Returns true when the item has a decoration and the layout has a badge view; that view
		 * is left as inflated. In every other case the badge is hidden, and a missing badge view
		 * is logged.
		 */
		protected boolean showMenuListBadge(ViewGroup viewParent, DBmenu item) {
			boolean retc = false;
			
			try {
				if ((viewParent!=null) && (item!=null)) {
					View badge = viewParent.findViewById(R.id.menulistitem_badge);

					if ((item.hasMenuDecor()) && (badge!=null)) {
						Log.i(TAG, "showMenuListBadge we have to show badge:" + item.idmenu + " title=" + item.title + " count=" + item.badgenumber);

						retc = true;
					} else {
						if (badge != null)
							badge.setVisibility(View.GONE);
						else
							Log.e(TAG, "showMenuListBadge XML layout file error.");
					}
				} else
					Log.e(TAG, "showMenuListBadge param error.");
			}
			catch (Exception ex) {
				Log.e(TAG, "showMenuListBadge Exception=" + ex.getMessage());
			}

			return retc;
		}



		/**
		 * Picks the distance from the first source that applies: the item's own address id when
		 * above 0, else the first address of the POI in its action, else a number in extradataf.
		 * For example "1500.7" gives 1500 through getSafeIntValue. Distance 0 means no info, and
		 * showDistanceFor then hides the text.
		 */
		protected void showDistanceInfo(ViewGroup cellview, DBmenu item) {
			
			try {
				int distance=0;
				if (item!=null) {
					if (item.idaddress.intValue()>0) {
						DBaddress address=database.getAddressesItem(item.idaddress);
						if (address!=null) {
							Location loc=address.getLocationInfo();
							if (loc!=null) {
								distance = getDistanceFrom(loc.getLatitude(), loc.getLongitude());
							}
						}
					} else {
						if (item.hasPoiInAction()) {
							List<DBaddress> addresses=database.getAddressesForPoi(item.actiondata);
							if ((addresses!=null) && (addresses.size()>0)) {
								// we expect here usually only one single address
								DBaddress address=addresses.get(0);
								Location loc=address.getLocationInfo();
								if (loc!=null) {
									distance = getDistanceFrom(loc.getLatitude(), loc.getLongitude());									
								}								
							}
						} else {
							if ((item.getExtradataf()!=null) && (item.getExtradataf().length()>0)) {
								distance = getSafeIntValue(item.getExtradataf());
							}
						}
					}
				}
				
				TextView disttext = (TextView)cellview.findViewById(R.id.menulistitem_dist_text); 
				if (disttext!=null)
					adjustTextViewTheme(disttext, R.color.MenuitemSubtitleActive, getAppTheme().getColorMenuSubtitle());
				// Called even when disttext is null, since showDistanceFor checks for that itself.
				showDistanceFor(disttext, distance);
				
				// The distance icon is always hidden in menu rows.
				ImageView distimage = (ImageView)cellview.findViewById(R.id.menulistitem_dist_image);
				if (distimage!=null)
					distimage.setVisibility(View.GONE);
			}
			catch (Exception ex) {
				Log.e(TAG, "showDistanceInfo Exception=" + ex.getMessage());
			}
		}



		/**
		 * Dims the row to alpha 0.7 only while offline for items with an icon URL whose action is
		 * website, image, movie or audio. Otherwise alpha 1 is set explicitly.
		 */
		protected void adjustToOffline(TextView title, TextView subtitle, ImageView icon, DBmenu item) {

			if (item!=null) {
				float alpha=1f;
				try {
					if (!isOnline(false)) {
						
						if (item.hasIconURL())
							if (
									(item.getAction()==MENU_ACTION.DBM_SHOW_WEBSITE.ordinal()) ||
									(item.getAction()==MENU_ACTION.DBM_SHOW_IMAGE.ordinal()) ||
									(item.getAction()==MENU_ACTION.DBM_SHOW_MOVIE.ordinal()) ||
									(item.getAction()==MENU_ACTION.DBM_PLAY_AUDIO.ordinal())
							   )
								alpha=0.7f;
					}

					if (title!=null)
						title.setAlpha(alpha);

					if (subtitle!=null)
						subtitle.setAlpha(alpha);

					if (icon!=null)
						icon.setAlpha(alpha);
				}
				catch (Exception ex) {
					Log.e(TAG, "adjustToOffline Exception=" + ex.getMessage());
				}
			}

			return;
		}
		
	    
	    
		/**
		 * Empty hook that receives the row and its item for every tap and left swipe.
		 */
		protected void ButtonClicked(ViewGroup viewGroup, DBmenu item) {
		}

		
		
		/**
		 * A row is a ViewGroup and is passed as it is; a tap on the ImageButton passes the
		 * button's parent instead, so the hook always gets the row. Tags that are not DBmenu are
		 * ignored.
		 */
		private void cellitemTapped(View itemview) {
			if (itemview!=null) {
				try {
					Object tag=itemview.getTag();
					if ((tag!=null) && (tag instanceof DBmenu)) {
						
						if (itemview instanceof ViewGroup)
							ButtonClicked((ViewGroup)itemview, (DBmenu)tag);
						else {
							ViewParent vgroup=itemview.getParent();
							if ((vgroup!=null) && (vgroup instanceof ViewGroup))
								ButtonClicked((ViewGroup)vgroup, (DBmenu)tag);
						}
					}
				}
				catch (Exception ex) {
					Log.e(TAG, "cellitemTapped Exception=" + ex.getMessage());
				}
			}
		}		
	}
	
	
	
	/**
	 * POI rows with optional delete button and distance text; both flags default to false in the
	 * shorter constructors.
	 */
	public class PoiListAdapter implements ListAdapter
	{
		protected PoiList poilist=null;
		private boolean isDeleteEnabled=false;
		private boolean isDistanceInfoVisible=false;
		
		protected Context mContext;
				
		public PoiListAdapter(Context context, PoiList plist) {
			mContext=context;
		    poilist=plist;
		    isDeleteEnabled=false;
		    isDistanceInfoVisible=false;
		}
		
		public PoiListAdapter(Context context, PoiList plist, boolean isDeleteEnabled) {
			mContext=context;
		    poilist=plist;
		    this.isDeleteEnabled=isDeleteEnabled;
		    this.isDistanceInfoVisible=false;
		}

		public PoiListAdapter(Context context, PoiList plist, boolean isDeleteEnabled, boolean isDistanceInfoVisible) {
			mContext=context;
		    poilist=plist;
		    this.isDeleteEnabled=isDeleteEnabled;
		    this.isDistanceInfoVisible=isDistanceInfoVisible;
		}

		protected Context getContext() {
			return mContext;
		}
		/**
		 * Casts the context, so it throws when the adapter was made with a non-Activity context.
		 */
		protected Activity getActivity() {
			return (Activity)mContext;
		}
		
		@Override
		public int getCount() {
			return ((poilist!=null) ? poilist.size() : 0);
		}
	
		@Override
		public DBpoi getItem(int position) {
			// Positions at or beyond the list size give null.
			return ((poilist!=null) && (poilist.size()>position)) ? poilist.get(position) : null;
		}
	
		@Override
		public long getItemId(int position) {
			try {
				if ((poilist!=null) && (poilist.size()>position)) {
					DBpoi item=poilist.get(position);
					if (item!=null)
						return item.getIdpoi();			
				}			
			}
			catch (Exception ex) {
				Log.e(TAG, "getItemId Exception=" + ex.getMessage());
			}
			
			return 0;
		}
	
		@Override
		public int getItemViewType(int position) {
			return 0;
		}
	
		@Override
		public int getViewTypeCount() {
			return 1;
		}
	
		@Override
		public boolean hasStableIds() {
			return false;
		}
	
		@Override
		public boolean isEmpty() {
			return getCount() == 0;
		}
	
		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
		}
	
		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
		}
	
		@Override
		public boolean areAllItemsEnabled() {
			return !isEmpty();
		}
	
		@Override
		public boolean isEnabled(int position) {
			return true;
		}
	
	    /**
	     * Same reuse rule as the menu adapter: a recycled view is kept only when its id matches
	     * the position. Unlike menu rows, POI rows also get long-tap handling, an optional delete
	     * button, and distance text taken from the POI comment field.
	     */
	    @Override
	    public View getView(int position, View convertView, ViewGroup parent) {
	                
	        	try {
	        		
	        		// this should normally not happen, but instead of CRASH, we heal:
	        		if ((poilist==null) || (poilist.size()<=position) || (position<0)) {
	        			Log.e(TAG, "PoiListAdapter:getView invalid list");
	        			
	    				if (convertView==null)
	    					convertView=getDefaultViewForErrorHandling();
	    		    	return convertView;
	        		}
		
		            if ((convertView==null) || (convertView.getId()!=position)) {
		        		boolean bSubtitle=false;
		        		
		        		LayoutInflater li = getLayoutInflater(); 
		        		DBpoi item=poilist.get(position);
		        		
		        		ViewGroup cellview=null;
		        		
		                if ((item.getSubtitle()==null) || (item.getSubtitle().length()==0)) {
		                	cellview=(ViewGroup)li.inflate(R.layout.poilistitem_nosubtitle, null);
		                } else {
		                	cellview=(ViewGroup)li.inflate(R.layout.poilistitem, null);
		                	bSubtitle=true;
		                }
		        		
		                if(cellview != null) { 

		                	adjustMenuListRowTheme(cellview);
		                	
		                    TextView title = (TextView) cellview.findViewById(R.id.poilistitem_title); 
		                    TextView distinfo = (TextView) cellview.findViewById(R.id.poilistitem_dist_text);
		                    ImageButton deleteButton=(ImageButton) cellview.findViewById(R.id.poilistitem_delete);
		                    ImageButton button = (ImageButton) cellview.findViewById(R.id.poilistitem_button);
		                    
		                    if (title!=null) {
		                    	if ((item.getTitle()!=null) && (item.getTitle().length()>0)) {
		                    		title.setText(item.getTitle());
		                    	} else {
		                    		// The default city name is set, but the title height is 0, so
		                    		// it does not show.
		                    		title.setText(Config.DEFAULT_CITY_NAME);		                    		
		                    		// an item without title takes no space for it
		                    		title.getLayoutParams().height=0;
		                    	}
		                    	adjustTextViewTheme(title, R.color.MenuitemTitleActive, getAppTheme().getColorMenuTitle());
		                    }
		                    
		                    if (bSubtitle) {
		                        View subtitle = cellview.findViewById(R.id.poilistitem_subtitle);
		                        if ((subtitle!=null) && (subtitle instanceof TextView)) {
		                        	((TextView)subtitle).setText(item.getSubtitle());
				                	adjustTextViewTheme((TextView)subtitle, R.color.MenuitemSubtitleActive, getAppTheme().getColorMenuSubtitle());
		                        }
		                    }

		                    if (distinfo!=null) {
		                    	if (isDistanceInfoVisible) {
		                    		distinfo.setVisibility(View.VISIBLE);
		                    		// The distance comes from the POI comment parsed as a number.
		                    		// Example: "250" gives "250 m", while text that does not parse
		                    		// gives 0 and hides the view.
		                    		showDistanceFor(distinfo, getSafeIntValue(item.getPocomment()));
		                    	}
		                    	else
		                    		distinfo.setVisibility(View.GONE);
		                    }
		                    
		                    // Buttons found in the layout are hidden unless deletion is enabled;
		                    // the tagged POI is passed to DeleteButtonClicked.
		                    if (deleteButton!=null) {
		                    	if (isDeleteEnabled) {
				                    deleteButton.setVisibility(View.VISIBLE);
				                    deleteButton.setTag((DBpoi)item);
			        	            deleteButton.setOnClickListener( new View.OnClickListener() {
			        	                public void onClick(View v) {
			        	                	if (v!=null) {
				        	                	Object tag=v.getTag();
				        	                	if (tag instanceof DBpoi) {
				        	                		DeleteButtonClicked(v, (DBpoi)tag);   
				        	                	}
			        	                	}
			        	                }
			        	            });
		                    	} else
		                    		deleteButton.setVisibility(View.GONE);
		                    }

		                    if (button!=null) {
			        	        button.setTag((DBpoi)item);
			        	        button.setOnClickListener( new View.OnClickListener() {
			        	            public void onClick(View v) {
			        	            	cellitemTapped(v);   
			        	            }
			        	        });
			        	        // Returns false, so the long click is not reported as consumed.
			        	        button.setOnLongClickListener(new View.OnLongClickListener() {

			        	            @Override
			        	            public boolean onLongClick(View v) {
			        	                cellitemLongTapped(v);
			        	                return false;
			        	            }
			        	        });
		                    }
		       
		                    cellview.setId(position);
		                    cellview.setTag((DBpoi)item);
		                    cellview.setOnClickListener( new View.OnClickListener() {
		        	            public void onClick(View v) {
		        	            	cellitemTapped(v);   
		        	            }
		        	        });
		                    cellview.setOnLongClickListener(new View.OnLongClickListener() {

		        	            @Override
		        	            public boolean onLongClick(View v) {
		        	            	cellitemLongTapped(v);   
		        	                return false;
		        	            }
		        	        });
		                    
		        	        // apply swipe gesture on this one row
		        	        cellview.setOnTouchListener(new OnSwipeTouchListener(cellview) {
		        	        	
		        	        	@Override
				    			public void onSwipeLeft(View itemview) {
				    				cellitemTapped(itemview);
				    			}

				    			@Override
				    			public void onSwipeRight(View itemview) {
				    				NavigationToPreviousScreen();
				    			}

				    			@Override
				    			public void onSwipeTop(View itemview) {
				    			}

				    			@Override
				    			public void onSwipeBottom(View itemview) {
				    			}
								
				    			@Override
					            public void OnDoublePress(View itemview) {
					                ShowRootMenu();
					            }
				    			
				    			@Override
			                    public void onSinglePress(View itemview) {
			        	            	cellitemTapped(itemview);   
			                    }

				    			// Unlike menu rows, a long tap here is forwarded to
				    			// ButtonLongClicked.
				    			@Override
				    			public void onLongTap(View itemview) {
									cellitemLongTapped(itemview);
				    			}
				    		});
		        	        
			    			return cellview;
		                }
		            }
				}
				catch (Exception ex) {
					Log.e(TAG, "getView Exception=" + ex.getMessage());
				}
				
				if (convertView==null)
					convertView=getDefaultViewForErrorHandling();
		    	return convertView;
	    }
	
		/**
		 * Passes the view that was touched, button or row, without moving to the parent as the
		 * menu adapter does.
		 */
		private void cellitemTapped(View itemview) {
			if (itemview!=null) {
				try {
					Object tag=itemview.getTag();
					if ((tag!=null) && (tag instanceof DBpoi)) {
						ButtonClicked(itemview, (DBpoi)tag);
					}
				}
				catch (Exception ex) {
					Log.e(TAG, "cellitemTapped Exception=" + ex.getMessage());
				}
			}
		}		

		
		
		protected void cellitemLongTapped(View itemview) {
			if (itemview!=null) {
				try {
					Object tag=itemview.getTag();
					if ((tag!=null) && (tag instanceof DBpoi)) {
						ButtonLongClicked(itemview, (DBpoi)tag);
					}
				}
				catch (Exception ex) {
					Log.e(TAG, "cellitemLongTapped Exception=" + ex.getMessage());
				}
			}
		}		

	    
	    /**
	     * Empty hooks for tap, long tap and delete at this level.
	     */
	    protected void ButtonClicked(View v, DBpoi item) {
		}

	    protected void ButtonLongClicked(View v, DBpoi item) {
		}

		protected void DeleteButtonClicked(View v, DBpoi item) {
		}

	}
	
	
	
	/**
	 * Lists the given beacons first. With Config.DEBUG_SHOW_IBEACON_DETAILS it adds the detected
	 * beacons after them; for example 3 listed and 2 detected give 5 rows, and position 4 maps to
	 * detected index 1.
	 */
	public class iBeaconListAdapter implements ListAdapter
	{
		private IBeaconsList ibeaconlist=null;
		
		protected Context mContext;
		
		/**
		 * Starts with an empty beacon list of its own.
		 */
		public iBeaconListAdapter(Context context) {
			mContext=context;
		    ibeaconlist=new IBeaconsList();
		}
		
		public iBeaconListAdapter(Context context, IBeaconsList mlist) {
			mContext=context;
		    ibeaconlist=mlist;
		}
		
		@Override
		public int getCount() {
			return ((Config.DEBUG_SHOW_IBEACON_DETAILS)) ? 
				ibeaconlist.size() + listOfDetectedBeacons.size() :
				((ibeaconlist!=null) ? ibeaconlist.size() : 0);
		}
	
		@Override
		public Object getItem(int position) {
			Object o=null;
			// Positions past the main list map to detected beacons only in debug mode; otherwise
			// the main list is used.
			if ((Config.DEBUG_SHOW_IBEACON_DETAILS) && (position>=ibeaconlist.size())) {
				int idx=position-ibeaconlist.size();
				if ((idx>=0) && (idx<listOfDetectedBeacons.size()))
					o=listOfDetectedBeacons.get(idx);
			} else
				if ((ibeaconlist!=null) && (ibeaconlist.size()>position) && (position>=0))
					o=ibeaconlist.get(position);
			
			return o;
		}
	
		@Override
		public long getItemId(int position) {
			
			long l=0;
			
			try {
				if ((Config.DEBUG_SHOW_IBEACON_DETAILS) && (position>=ibeaconlist.size())) {
					int idx=position-ibeaconlist.size();
					if ((idx>=0) && (idx<listOfDetectedBeacons.size())) {
						// Row ids come from the beacon id in both lists, or 0 when the position
						// fits neither.
						DBibeacons item=listOfDetectedBeacons.getDBibeacons(idx);
						l=item.getIdbeacon();
					}
				} else
					if ((ibeaconlist!=null) && (ibeaconlist.size()>position) && (position>=0)) {					
						DBibeacons item=ibeaconlist.get(position);
						if (item!=null)
							l=item.getIdbeacon();
					}
			}
			catch (Exception ex) {
				Log.e(TAG, "getItemId Exception=" + ex.getMessage());
			}
			
			return l;
		}
		
	    /**
	     * Looks the item up in the detected list first in debug mode and then in the main list.
	     * When neither has it, a row is still inflated and returned without content. The same
	     * position-based reuse rule as the other adapters applies.
	     */
	    @Override
	    public View getView(int position, View convertView, ViewGroup parent) {

	        	try 
	        	{
	        		// this should normally not happen, but instead of CRASH, we heal:
		    		if ((ibeaconlist==null) || (position<0)) {
		    			Log.e(TAG, "getView oops, invalid list");
		    			
	    				if (convertView==null)
	    					convertView=getDefaultViewForErrorHandling();
		    			
		                return convertView;
		    		} 
		    		
		    		DBibeacons item=null;
		    		
		    		if ((Config.DEBUG_SHOW_IBEACON_DETAILS) && (position>=ibeaconlist.size())) {
		    			int idx=position-ibeaconlist.size();
		    			if ((idx>=0) && (idx<listOfDetectedBeacons.size()))
		    				item=listOfDetectedBeacons.getDBibeacons(idx);
		    		}
		    		if ((item==null) && (position>=0) && (position<ibeaconlist.size())) {
		    			item=ibeaconlist.get(position);
		    		}

		            if ((convertView==null) || (convertView.getId()!=position)) {
		
		        		LayoutInflater li = getLayoutInflater(); 
		        		ViewGroup cellview=null;
		        		
		        		boolean bSubtitle=false;
		        		
		        		// Debug mode always uses the subtitle layout to show the beacon comment;
		        		// otherwise the layout without subtitle is used, so the message branch
		        		// below applies only in debug.
		        		if (Config.DEBUG_SHOW_IBEACON_DETAILS) {
		        			cellview=(ViewGroup)li.inflate(R.layout.menulistitem, null);
		        			bSubtitle=true;
		        		} else
		        			cellview=(ViewGroup)li.inflate(R.layout.menulistitem_nosubtitle, null);
		        		
		                if((item!=null) && (cellview!=null)) { 

		                	adjustMenuListRowTheme(cellview);
	                	
		            		// Distance, distance icon and badge slots are cleared, as beacon rows
		            		// show none of them.
		            		TextView distinfo = (TextView) cellview.findViewById(R.id.menulistitem_dist_text);
		            		if (distinfo!=null)
		            			distinfo.setText("");
		            		ImageView iconDistance = (ImageView) cellview.findViewById(R.id.menulistitem_dist_image);
		            		if (iconDistance!=null)
		            			iconDistance.getLayoutParams().width=0;
		            		View badge = (View) cellview.findViewById(R.id.menulistitem_badge);
		            		if (badge!=null)
		            			badge.setVisibility(View.GONE);
		        		
		                    TextView title = (TextView) cellview.findViewById(R.id.menulistitem_title); 
		                    TextView subtitle = null;
		                    if (bSubtitle)
		                    	subtitle = (TextView) cellview.findViewById(R.id.menulistitem_subtitle);
		                    ImageView icon = (ImageView) cellview.findViewById(R.id.menulistitem_icon);
		                    ImageButton button = (ImageButton) cellview.findViewById(R.id.menulistitem_button);
		                    
		                    if (title!=null) {
		                    	if ((item.getTitle()!=null) && (item.getTitle().length()>0))
		                    		title.setText(item.getTitle());
			                    else {
			                    	title.setText("");
			                    	// an item without title takes no space for it
			                    	title.getLayoutParams().height=0;
			                    }
		                    	adjustTextViewTheme(title, R.color.MenuitemTitleActive, getAppTheme().getColorMenuTitle());
		                    }
		                    if (subtitle!=null) {
		                    	// Outside debug the message is cut to 32 characters; a message of
		                    	// 0 or 1 character, or null (taken as a single space), gives an
		                    	// empty subtitle. Example: a 40-character message shows its first
		                    	// 32.
		                    	if (Config.DEBUG_SHOW_IBEACON_DETAILS)
		                    		subtitle.setText(item.getComment());
		                    	else {
		                    		
		                    		// the message is cut down to 32 characters in the list
		                    		String st = (item.getMessage()==null) ? " " : item.getMessage();
		                    		if (st.length()>1) {
		                        		int end=Math.min(st.length(), 32);		                    			
		                    			subtitle.setText(st.substring(0, end));
		                    		}
		                    		else
		                    			subtitle.setText("");
		                    	}
		                    	adjustTextViewTheme(subtitle, R.color.MenuitemSubtitleActive, getAppTheme().getColorMenuSubtitle());
		                    }
		        
		                    // Detected beacons in debug mode get a fixed background colour with
		                    // black text, so they stand apart from listed ones.
		                    if ((Config.DEBUG_SHOW_IBEACON_DETAILS) && (position>=ibeaconlist.size())) {
		                    	int color=Color.argb(255, 255, 175, 64);
		                    	cellview.setBackgroundColor(color);
		                    	setViewBackgroundIn(cellview, R.id.menulistitem_background,  
		            					color, color);
		                    	if (title!=null) {
		                    		title.setTextColor(Color.BLACK);
		                    		title.setBackgroundColor(color);
		                    	}
		                    	if (subtitle!=null) {
		                    		subtitle.setTextColor(Color.BLACK);
		                    		subtitle.setBackgroundColor(color);
			                    }
		                    }
		                    
		    	            // The icon slot is always collapsed in beacon rows.
		    	            icon.getLayoutParams().width=0;

		        	        button.setTag(item);
		        	        button.setOnClickListener( new View.OnClickListener() {
		        	            public void onClick(View v) {
		        	            	cellitemTapped(v);   
		        	            }
		        	        });
		        	        
		        	        cellview.setTag(item);
		        	        cellview.setOnClickListener( new View.OnClickListener() {
		        	            public void onClick(View v) {
		        	            	cellitemTapped(v);   
		        	            }
		        	        });
		        	        
		        	        // apply swipe gesture on this one row
		        	        cellview.setId(position);
		        	        cellview.setOnTouchListener(new OnSwipeTouchListener(cellview) {
		        	        	
		        	        	@Override
				    			public void onSwipeLeft(View itemview) {
				    				cellitemTapped(itemview);
				    			}

				    			@Override
				    			public void onSwipeRight(View itemview) {
				    				NavigationToPreviousScreen();
				    			}

				    			@Override
				    			public void onSwipeTop(View itemview) {
				    			}

				    			@Override
				    			public void onSwipeBottom(View itemview) {
				    			}
				    			
				    			@Override
					            public void OnDoublePress(View itemview) {
					                ShowRootMenu();
					            }	        	        
				    			
				    			@Override
			                    public void onSinglePress(View itemview) {
			        	            	cellitemTapped(itemview);   
			                    }

				    			@Override
				    			public void onLongTap(View itemview) {
				    			}
				    		});
			    			
		                }
		                
		                return cellview;
		                
		            }
				}
				catch (Exception ex) {
					Log.e(TAG, "getView Exception=" + ex.getMessage());
				}
				
				if (convertView==null)
					convertView=getDefaultViewForErrorHandling();
		    	return convertView;
	    }
	    
	    
	    
		protected void ButtonClicked(ViewGroup viewGroup, DBibeacons item) {
		}

		
		
		/**
		 * The row itself is passed when it was touched; for a button or any other child view, its
		 * parent is passed.
		 */
		private void cellitemTapped(View itemview) {
			if (itemview!=null) {
				try {
					Object item=itemview.getTag();
					if ((item!=null) && (item instanceof DBibeacons)) {
						
						if (itemview instanceof ViewGroup)
							ButtonClicked((ViewGroup)itemview, (DBibeacons)item);
						else if (itemview instanceof ImageButton) {
							ViewParent vgroup=itemview.getParent();
							if ((vgroup!=null) && (vgroup instanceof ViewGroup))
								ButtonClicked((ViewGroup)vgroup, (DBibeacons)item);
						} else {
							ViewParent vgroup=itemview.getParent();
							if ((vgroup!=null) && (vgroup instanceof ViewGroup))
								ButtonClicked((ViewGroup)vgroup, (DBibeacons)item);
						}
					}
				}
				catch (Exception ex) {
					Log.e(TAG, "cellitemTapped Exception=" + ex.getMessage());
				}
			}
		}
		
	
		@Override
		public boolean areAllItemsEnabled() {
			return !isEmpty();
		}
	
		@Override
		public boolean isEnabled(int position) {
			return true;
		}
	
		@Override
		public int getItemViewType(int position) {
			return 0;
		}
	
		@Override
		public int getViewTypeCount() {
			return 1;
		}
	
		@Override
		public boolean hasStableIds() {
			return false;
		}
	
		@Override
		public boolean isEmpty() {
			return getCount() == 0;
		}
	
		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
		}
	
		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
		}
	}
	
	
	/**
	 * Returns a factor by screen width for high-density screens. Example: density 2 and width 720
	 * give 1.4, and width 1080 gives 2.0. Low-density screens under 160 dpi give 0.75; all other
	 * cases, including high density with width 240 or less, give 1.
	 */
	public float getScreenCorrectionValue() {
		
		DisplayMetrics metrics=new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		float dens=metrics.density;
		int screenwidth=metrics.widthPixels;
		
		if (dens>1.0) {
			if ((screenwidth>240) && (screenwidth<480)) return 1.2f;
			if ((screenwidth>=480) && (screenwidth<800)) return 1.4f;
			if ((screenwidth>=800) && (screenwidth<1024)) return 1.6f;
			if ((screenwidth>=1024)) return 2.0f;
		} else {
			
			if (metrics.densityDpi<160) return 0.75f;			
		}
		
		return 1f;
	}
	
	
	
	/**
	 * Scales the maximum length by the screen factor and shortens only texts longer than 3
	 * characters. Example: max 20 at factor 1.4 gives 28, so a 40-character text becomes its first
	 * 27 characters plus "...".
	 */
	public String getLengthAdjustedTextFor(String text, int defaultmaxlength) {
		String retc=getSafeString(text).trim();
		int adjustedlength=(int)((float)defaultmaxlength * getScreenCorrectionValue());
		if ((retc.length()>3) && (retc.length()>adjustedlength)) {
			retc=retc.substring(0, adjustedlength-1)+"...";
		}
		return retc;
	}
	
	
	
	public void setMenuListTitle(String menuListTitle) {
		MenuListTitle=menuListTitle;
	}

	public String getMenuListTitle() {
		return MenuListTitle;
	}

	public void setMenuListSubTitle(String menuListSubTitle) {
		MenuListSubTitle=menuListSubTitle;
	}

	public String getMenuListSubTitle() {
		return MenuListSubTitle;
	}

	
	
	protected boolean isLandscape() {
		return WdsConfig.isLandscape(this);
	}

	
	
	protected int getPixelFromDp(int dp) {
		return (int)WdsConfig.getPixelFromDp(this, dp);
	}

	
	
	/**
	 * A null editText throws inside, and the exception is only logged.
	 */
	public void DismissKeyboard(EditText editText) {
		try {
			InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			mgr.hideSoftInputFromWindow(editText.getWindowToken(), 0);
		}
		catch (Exception ex) {
			Log.e(TAG, "DismissKeyboard Exception=" + ex.getMessage());
		}
	}
	
	
	
	public void ShowSelectNewPoiInDialog() {
		
	}
	

    
    public void RefreshCurrentView() {
		
	}
    
    

    public void removePoiMapFregment() {
    	
    }

    
    public void removeGoogleMapViewFregment() {
    	
    }

	
	
	/**
	 * Tries an int first, then a double truncated toward zero. Examples: " 7 " gives 7, "3.9"
	 * gives 3, "-2.5" gives -2, "abc" or null gives 0. "3000000000" fails as int and the cast
	 * clamps it to Integer.MAX_VALUE.
	 */
	public int getSafeIntValue(String field) {
		int retc=0;
		if (field!=null) {
			try {
				retc=Integer.parseInt(field.trim());
			}
			catch (Exception e) {
				try {
					double value=getSafeDoubleValue(field);
					retc=(int)value;
				}
				catch (Exception ex) {
				}
			}
		}
		return retc;
	}

	
	
	/**
	 * Any value that does not parse, and null, give 0.0.
	 */
	public double getSafeDoubleValue(String field) {
		double retc=0.0;
		if (field!=null) {
			try {
				retc=Double.parseDouble(field.trim());
			}
			catch (Exception e) {
			}
		}
		return retc;
	}

	
	
	/**
	 * With no focused view getCurrentFocus is null; the exception is swallowed without logging.
	 */
	protected void hideKeyboard() {
		try {
		    InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		    inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		} catch (Exception e) {
		}
	}


	
	/**
	 * Uses the top of the visible frame; when that is 0, an estimate from WdsConfig is used
	 * instead.
	 */
	protected int getStatusBarHeight() { 

		Rect rect = new Rect();
		Window window = getWindow();
		window.getDecorView().getWindowVisibleDisplayFrame(rect);
		int statusBarHeight = rect.top;
		
		if (statusBarHeight==0)
			statusBarHeight=WdsConfig.getStatusBarFromDisplayTypeInPixel(this);

	    return statusBarHeight; 
	} 
	
	
	
    /**
     * Example: status bar 48 px and content top 144 px give 96; a content top of 0 always gives 0.
     */
    protected int getTitleBarHeight() {
        Rect rect = new Rect();
        Window window= getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(rect);
        int statusBarHeight = rect.top;
        int contentViewTop= window.findViewById(Window.ID_ANDROID_CONTENT).getTop();
        int titleBarHeight= contentViewTop - statusBarHeight;
        return (contentViewTop==0) ? 0 : titleBarHeight;
    }

	
    
	/**
	 * Height of the visible frame below the status bar, with the same WdsConfig fallback when the
	 * frame top is 0.
	 */
	protected int getContentHeight() {
		
        Rect rect = new Rect();
        Window window= getWindow();
        
        window.getDecorView().getWindowVisibleDisplayFrame(rect);
        int statusBarHeight = rect.top;
        
        if (statusBarHeight==0) { 
        	statusBarHeight=WdsConfig.getStatusBarFromDisplayTypeInPixel(this);
	        rect.top=statusBarHeight;
        }
        
        return  (rect.bottom-rect.top);
	}

	
	
	/**
	 * Title and status heights are computed here only for the log line; the result is just the
	 * visible frame's width.
	 */
	protected int getContentWidth() {
		
        Rect rect = new Rect();
        Window window= getWindow();
        
        window.getDecorView().getWindowVisibleDisplayFrame(rect);
        int statusBarHeight = rect.top;
        
        int contentViewTop= window.findViewById(Window.ID_ANDROID_CONTENT).getTop();
        int titleBarHeight= contentViewTop - statusBarHeight;
		
        Log.i(TAG, "getContentHeight() getContentWidth: "+ (rect.right-rect.left) +" TitleBarHeight: "+titleBarHeight+", StatusBarHeight: "+statusBarHeight);
        return  (rect.right-rect.left);
	}

	
	
	/**
	 * Needs GOOD or EXCELLENT server access quality as well as being online.
	 */
	protected boolean isOnlineGoodQualityServicesAvailable() {
		return 
			(
				(webApiService.getServerAccessQuality()==WebApi.SERVER_ACCESS_QUALITY.GOOD) ||
				(webApiService.getServerAccessQuality()==WebApi.SERVER_ACCESS_QUALITY.EXCELLENT)	
			) &&
			super.isOnline();
	}
	
    
	
    /**
     * Walks all running processes sorted by pid, but logs memory details only for this app's own
     * process, next to system and native heap figures.
     */
    protected void showDebugInfo() {
    	
    	if (showDebugDetails) {
    		ActivityManager activityManager=(ActivityManager)getSystemService(ACTIVITY_SERVICE);

    		ActivityManager.MemoryInfo memoryInfo=new ActivityManager.MemoryInfo();
    		activityManager.getMemoryInfo(memoryInfo);
    		Log.i(TAG, "*** DEBUG INFO System Mem: "+ memoryInfo.availMem +", Sys Mem Low Threshold "+ memoryInfo.threshold);

    		Log.i(TAG, "*** HEAP Size:"+Debug.getNativeHeapSize()+" bytes, HEAP Free Size:"+ Debug.getNativeHeapFreeSize()+" bytes");

    		List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = activityManager.getRunningAppProcesses();
    		// The TreeMap keeps pids in ascending order, and a pid listed twice ends up once.
    		Map<Integer, String> pidMap = new TreeMap<Integer, String>();
    		for (ActivityManager.RunningAppProcessInfo runningAppProcessInfo : runningAppProcesses)
    		{
    			pidMap.put(runningAppProcessInfo.pid, runningAppProcessInfo.processName);
    		}
    		Collection<Integer> keys = pidMap.keySet();

    		for(int key : keys)
    		{
    			int pids[] = new int[1];
    			pids[0] = key;
    			Debug.MemoryInfo[] memoryInfoArray = activityManager.getProcessMemoryInfo(pids);
    			for (Debug.MemoryInfo pidMemoryInfo : memoryInfoArray)
    			{
    				if (pids[0]==android.os.Process.myPid())
	    				Log.i(TAG, "*** getTotalPrivateDirty(): "+ pidMemoryInfo.getTotalPrivateDirty()+"KB"+ ", getTotalPss(): "+ pidMemoryInfo.getTotalPss() +" "+
	    				"getTotalSharedDirty(): "+ pidMemoryInfo.getTotalSharedDirty()+"KB");
    			}
    		}
    	}
    }
    
    
    
	/**
	 * These page checks only compare the inherited CurrentViewSourceID with one view kind each.
	 */
	public boolean isThisRootPage() {
		return (CurrentViewSourceID==CURRENTVIEW_SOURCEID.ROOTMENU);		
	}
	

	
    /**
     * Both second and third menu levels count as menu pages.
     */
    public boolean isThisMenuPage() {
    	return ((CurrentViewSourceID==CURRENTVIEW_SOURCEID.SECONDVIEW) || 
    		(CurrentViewSourceID==CURRENTVIEW_SOURCEID.THIRDVIEW));
    }

	
    
    public boolean isThisPOIPage() {
    	return (CurrentViewSourceID==CURRENTVIEW_SOURCEID.POIVIEW);
    }

	
    
    public boolean isThisSearchPage() {
    	return (CurrentViewSourceID==CURRENTVIEW_SOURCEID.SEARCHVIEW);
    }
    
    
        
    public boolean isThisWebPage() {
    	return (CurrentViewSourceID==CURRENTVIEW_SOURCEID.WEBVIEW);
    }

    
    
    public boolean isThisFavoritePage() {
    	return (CurrentViewSourceID==CURRENTVIEW_SOURCEID.FAVORITESVIEW);
    }

    
    
    public boolean isThisAroundMePage() {
    	return (CurrentViewSourceID==CURRENTVIEW_SOURCEID.FAVORITESVIEW);
    }
    

    
    public boolean isThisMapPage() {
    	return (CurrentViewSourceID==CURRENTVIEW_SOURCEID.MAPVIEW);
    }

    
    
    public boolean isThisImagePage() {
    	return (CurrentViewSourceID==CURRENTVIEW_SOURCEID.IMAGEVIEW);
    }

    
    
    public boolean isThisMarketingPage() {
    	return (CurrentViewSourceID==CURRENTVIEW_SOURCEID.MARKETINGVIEW);
    }
	
    
    
	/**
	 * The shorter form means show; both real variants are empty here.
	 */
	protected void ShowToolBar() {
		ShowToolBar(true);
	}

	protected void ShowToolBar(boolean visible) {
		
	}
	

	
	protected void ShowNavigationBar() {
		ShowNavigationBar(true);
	}
	
	protected void ShowNavigationBar(boolean show) {
		
	}

	

    /**
     * Returns null at this level, while adapter rows call getColorMenuTitle on the result, so
     * screens that show these rows need a theme returned here.
     */
    @Override
    protected AppTheme getAppTheme() {
    	return null;
    }

    
    
	public void adjustToolbarTheme(ViewGroup viewLayout) {
	}
	
	

	@Override
	public void ToolbarButtonClicked(ToolbarHandler toolbar, ToolbarHandler.ToolbarItem item) {
	}
	
	
	
	@Override
	public void ToolbarButtonKeyBoardDismissed(ToolbarHandler toolbar) {
	}

	
	
	public void changeLanguageTo(DBlanguages selected) {
	}

	
	
	protected void sortMenuListToolbarAction() {
	}

	
	
	@Override
	public void HandleDownloadRequest(ToolbarHandler.ToolbarItem item) {
		super.HandleDownloadRequest(item);
	}

	
	
	/**
	 * Needs a connection and a non-empty server file list, or it shows "not available". A dialog
	 * that is still downloading is shown again instead of being replaced, so its progress goes on;
	 * otherwise a new dialog is built, which needs this activity to be a Rootmenu.
	 */
	protected void ShowDialogDownloadAll() {
		
		boolean isServerFileListAvailable=false;
		
		if (database!=null) if (database.listFilesOnContentServer.size()>0) 
			isServerFileListAvailable=true;
			
		if (!isOnline(true) || !isServerFileListAvailable) {
			ShowLongMessage(R.string.notavailable);
			return;
		}
		
		if ((dlgDownloadAll!=null) && (dlgDownloadAll.isDialogAlive()) &&
				(dlgDownloadAll.statusDownloading)) {
			dlgDownloadAll.show();
		} else {
			dlgDownloadAll=new DialogDownloadAll(
				(Rootmenu)this, 
				DialogDownloadAll.DIALOGTYPE.DOWNLOAD_BY_SERVERLIST
			);
			dlgDownloadAll.show();
		}
	}
	
	
	
	/**
	 * Cancels at once but clears the reference only after 2500 ms, and only when it still points
	 * to the cancelled dialog, so a newer dialog opened in that time is kept. The Handler runs the
	 * check on the calling thread's looper.
	 */
	@Override
	public void ToolbarButtonCancelDownload(ToolbarHandler toolbar) {
		if (dlgDownloadAll!=null) {
			dlgDownloadAll.cancelDownload();
			final DialogDownloadAll cancelledDialog=dlgDownloadAll;
			
			// the dialog is released after the download had time to stop
			final Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
			  @Override
			  public void run() {
				  if (dlgDownloadAll==cancelledDialog)
					  dlgDownloadAll=null;
			  }
			}, 2500);			
		}
	}
	
	
	
	protected void ToolbarActionContentZoomIn(ToolbarHandler toolbar, ToolbarHandler.ToolbarItem item) {
		
	}

	
	
	protected void ToolbarActionContentZoomOut(ToolbarHandler toolbar, ToolbarHandler.ToolbarItem item) {
	
	}

	
	
	/**
	 * These toolbar actions each forward to one existing method; zoom in and zoom out stay empty.
	 */
	protected void ToolbarActionSort(ToolbarHandler toolbar, ToolbarHandler.ToolbarItem item) {
		sortMenuListToolbarAction();
	}

	
	
	protected void ToolbarActionShare(ToolbarHandler toolbar, ToolbarHandler.ToolbarItem item) {
		showShareDialog();	
	}

	
	
	protected void ToolbarActionRead(ToolbarHandler toolbar, ToolbarHandler.ToolbarItem item) {
		ReadSpeakText();
	}

	
	
	protected void ToolbarActionAroundMe(ToolbarHandler toolbar, ToolbarHandler.ToolbarItem item) {		
		JumpToAroundMe();
	}

	
	
	/**
	 * Passes each progress report on to all three toolbars, so it shows on whichever screen is
	 * active.
	 */
	@Override
	public void DownloadDialogProgressReport(int max, int progress, String text) {
		super.DownloadDialogProgressReport(max, progress, text);
		if (toolbarRoot!=null) {
			toolbarRoot.presentProgress(max, progress, text);
		}
		
		if (toolbarMenulists!=null) {
			toolbarMenulists.presentProgress(max, progress, text);
		}
		
		if (toolbarPois!=null) {
			toolbarPois.presentProgress(max, progress, text);
		}
	}
	
	
	
	/**
	 * Shares the app name, the description and the content URL from DBconfig as text, with the
	 * launcher icon resource attached as stream; offline it shows "not available" instead.
	 */
	protected void showShareDialog() {
		if (isOnline(true))
		{
			Uri uri = Uri.parse("android.resource://" + getApplicationContext().getPackageName() + "/" + R.drawable.ic_launcher);
			DBconfig config=database.getDBConfig();
			
			String info=RES.getStringFor(this, R.string.app_name)+"\n\n"+
				config.getCodescription()+"\n"+
				config.getUrlcontent()+"\n";
			
			Intent share = new Intent(Intent.ACTION_SEND);
			share.setType("*/*");
			share.putExtra(android.content.Intent.EXTRA_TEXT, info);
			share.putExtra(Intent.EXTRA_STREAM,uri);
			startActivity(Intent.createChooser(share, "Share Info"));
		} else
			ShowLongMessage(R.string.notavailable);		
	}
	
	
	
	/**
	 * Built on the application context; onInit runs later and is the only place that sets the
	 * ready flag and then picks the language.
	 */
	private void initSpeech() {
	
		speechIsInitialized=false;
		
		speech = new TextToSpeech(getApplicationContext(), new TextToSpeech.OnInitListener() {
	        @Override 
	        public void onInit(int status) {
	        	if(status == TextToSpeech.SUCCESS) {
	        		speechIsInitialized=true;
	            	checkSpeechLanguage();
	            } else if (status == TextToSpeech.ERROR) {
	            	Log.e(TAG , "setSpechText failed. Error code = TextToSpeech.ERROR");
	            }
	        }
	    });
	}

	
	
	/**
	 * Sets US English when English is available, then switches to German when the device runs in
	 * German, the engine language differs and German is available. Both checks require exactly
	 * LANG_AVAILABLE. Nothing happens while the engine is speaking or not ready.
	 */
	private void checkSpeechLanguage() {
	
		try {
			
			if ((speech!=null) && (speechIsInitialized) && (!speech.isSpeaking())) {
				
				if ((speech.isLanguageAvailable(Locale.ENGLISH))==TextToSpeech.LANG_AVAILABLE)
					speech.setLanguage(Locale.US);
				
				Locale current=getResources().getConfiguration().locale;
				
				Locale locspeech;
				
				if (Build.VERSION.SDK_INT<21)
					locspeech=speech.getLanguage();
				else
					locspeech=speech.getLanguage();
				
				// german is used when the device runs in german and it is available
				if (!locspeech.getLanguage().equalsIgnoreCase(current.getLanguage()))
					if (current.getLanguage().equalsIgnoreCase("de"))
						if (speech.isLanguageAvailable(Locale.GERMAN)==TextToSpeech.LANG_AVAILABLE)
							speech.setLanguage(Locale.GERMAN);
			}
		}
		catch (Exception ex) {
			// Errors before initialisation are expected here, so they are logged only as warnings.
			Log.w(TAG, "checkSpeechLanguage exception. Not initalized yet. OK. " + ex.getMessage());			
		}
	}
	
	
	
	/**
	 * Stops only when the engine is ready and actually speaking.
	 */
	@Override
	protected void stopSpeech() {
		if ((speech!=null) && (speechIsInitialized) && (speech.isSpeaking()))
			speech.stop();
	}
	
	
	
	/**
	 * Written by setSpeechText and read by ReadSpeakText; null until the first setSpeechText call.
	 */
	protected String textToSpeak=null;
	protected boolean speechIsInitialized=false;
	protected TextToSpeech speech=null;
	

	/**
	 * Always replaces the text, with a default message first. Input with head, body, closing
	 * paragraph or closing div tags goes through Html.fromHtml to plain text; other non-empty
	 * input is trimmed. Null or empty input keeps the default.
	 */
	public void setSpeechText(String text) {
		try {
			textToSpeak="No content available";
			if (text!=null) {
				// html content is converted to plain text
				if ((text.contains("<head")) ||
					(text.contains("<body")) ||
					(text.contains("</p>")) ||
					(text.contains("</div>")) 
				  )
					textToSpeak=Html.fromHtml(text).toString();
				else {
					if (!text.isEmpty())
						textToSpeak=text.trim();
				}	
			} else
				Log.e(TAG, "setSpeechText text=null");
		}
		catch (Exception ex) {
			Log.e(TAG, "setSpeechText Exception=" + ex.getMessage());
		}
	}

	
	
	/**
	 * Works as a toggle: a tap while speaking stops, otherwise the stored text is spoken with
	 * QUEUE_FLUSH, which drops anything still queued. When no text has been set yet it shows "not
	 * available".
	 */
	protected void ReadSpeakText() {
		try {			
			if ((speech!=null) && (speechIsInitialized)) {
				
				if (speech.isSpeaking()) {
					speech.stop();
				} else {
					if ((textToSpeak!=null) && (!textToSpeak.isEmpty())) {
						
						if (speech==null) {
							initSpeech();							
						}
						
						if (speech.isSpeaking())
							speech.stop();
				        
						if (Build.VERSION.SDK_INT<21) {
							speech.speak(textToSpeak, TextToSpeech.QUEUE_FLUSH, null);
						} else
							speech.speak(textToSpeak, TextToSpeech.QUEUE_FLUSH, null);
					} else 
						ShowLongMessage(R.string.notavailable);
				}
					
	        } else 
	        	Log.w(TAG, "ReadSpeakText is skipped. Not available.");
		}
		catch (Exception ex) {
			Log.e(TAG, "ReadSpeakText Exception=" + ex.getMessage());
		}
	}

	
	
	/**
	 * Any provider being disabled shows the GPS message after NavigationBase has handled it.
	 */
	@Override
	public void onProviderDisabled(String provider) {
		super.onProviderDisabled(provider);
		
		ShowLongMessage(R.string.gps_notavail);
	}
	
	
	
	@Override
	public void onProviderEnabled(String provider) {
		super.onProviderEnabled(provider);
	}	
	
	
	
	/**
	 * The message is shown on every status change while GPS is not available.
	 */
	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		super.onStatusChanged(provider, status, extras);
		
		
		if (!isGPSAvailable())
			ShowLongMessage(R.string.gps_notavail);	
	}

	
	
	/**
	 * Yes and No dismiss the dialog and call the matching hook. Cancelling with the back key runs
	 * neither button listener, so neither hook is called; if building the dialog fails, it counts
	 * as declined.
	 */
	protected void DoYouWantToInstallNewDatabase() {
		try {
      	    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	    builder.setTitle(R.string.dialog_title);
    	    builder.setMessage(R.string.wantinstallnewdatabase);
    	    builder.setPositiveButton(R.string.yes,
    	    		new DialogInterface.OnClickListener() {
            			public void onClick(DialogInterface dialog,int which) {
                			dialog.dismiss();
                			
                			continueInstallNewDatabaseConfirmed();
            			}
        		});
    	    
    	    builder.setNegativeButton(R.string.no,
    	    		new DialogInterface.OnClickListener() {
    	    			public void onClick(DialogInterface dialog,int which) {
    	     		        dialog.dismiss();
                			
                			continueInstallNewDatabaseDismissed();
        	        	}
           	    });

    	    AlertDialog dlg=builder.create();
        	dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
        	    @Override
        	    public void onDismiss(DialogInterface dialog) {
        	    }
        	});
        	dlg.show();
		}
		catch (Exception ex) {
			Log.e(TAG, "DoYouWantToInstallNewDatabase=" + ex.getMessage());
			continueInstallNewDatabaseDismissed();
		}
	}
	
	
	
	/**
	 * Empty hooks for the two answers; at this level neither answer changes anything.
	 */
	protected void continueInstallNewDatabaseConfirmed() {
	}
	
	
	
	protected void continueInstallNewDatabaseDismissed() {		
	}
}
