package com.melrebex.projects.cityapp.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;

import com.melrebex.projects.cityapp.AppTheme;
import com.melrebex.projects.cityapp.EventLoggingList;
import com.melrebex.projects.cityapp.EventLoggingList.LOGGING_EVENTS;
import com.melrebex.projects.cityapp.LocalMenuList;
import com.melrebex.projects.cityapp.database.DBaddress;
import com.melrebex.projects.cityapp.database.DBevent;
import com.melrebex.projects.cityapp.database.DBmarketing;
import com.melrebex.projects.cityapp.database.DBmenu;
import com.melrebex.projects.cityapp.database.DBmenulist;
import com.melrebex.projects.cityapp.database.DBphoto;
import com.melrebex.projects.cityapp.database.DBpoi;
import com.melrebex.projects.cityapp.database.DBstory;
import com.melrebex.projects.cityapp.database.DataHandlerMenu.MENU_ACTION;
import com.melrebex.projects.cityapp.database.Database;
import com.melrebex.projects.cityapp.ui.base.DownloadBase;
import com.melrebex.projects.cityapp.ui.forms.DialogQuestion;
import com.melrebex.projects.cityapp.ui.forms.MenuNavigationStack;
import com.melrebex.projects.cityapp.ui.forms.ToolbarHandler;
import com.melrebex.wds.FileUtility;

import info.cityapp.salzburg.R;

import java.lang.reflect.Method;
import java.util.List;

/**
 * Base activity for the city app screens. It holds navigation state, the event log, the exit
 * dialog and the media player. Most content and level getters return empty defaults and are meant
 * to be overridden.
 */
@SuppressWarnings("unused")
public class NavigationBase extends DownloadBase {

	private static String						TAG				= "NavigationBase";
	public Database								database 		= null;			// database handler main class
	public EventLoggingList						logList			= null;			// list of user action to verificate locally and send up
	protected DialogQuestion					dlgQuestion		= null;

    protected CURRENTVIEW_SOURCEID              PreviousViewSourceID = CURRENTVIEW_SOURCEID.ROOTMENU;
    protected CURRENTVIEW_SOURCEID              CurrentViewSourceID = CURRENTVIEW_SOURCEID.ROOTMENU;
    protected MenuNavigationStack               navstack = null;

    protected ToolbarHandler toolbarRoot        = null;
    protected ToolbarHandler toolbarMenulists 	= null;
    protected ToolbarHandler toolbarPois		= null;
    // support for media player
    protected MediaPlayer    mediaPlayer        = null;
    // animation in UI menu 2nd or 3rd level ON/OFF
    // for unlimited level of menu
    // depening from back pressed or next menu view switched
    protected boolean animMenuChangeForward = true;
/*------------------------------------------------------------------------------------------------------------
 * activity start
------------------------------------------------------------------------------------------------------------*/
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Any exception here leaves database, navstack or logList null. Later code checks logList
		// before logging, so a failed setup only silences logging.
		try {
			this.database = Config.database;
            this.navstack = new MenuNavigationStack(this);
            // The theme comes from getAppTheme(), which returns null unless a subclass overrides
            // it.
            this.logList = new EventLoggingList(this, getAppTheme(), ThemeBase.tracker);
		} catch (Exception ex) {
			Log.e(TAG, "onCreate Exception=" + ex.getMessage());
		}
	}

    /**
     * Default theme is null. Subclasses return their own theme so the event log can use it.
     */
    protected AppTheme getAppTheme() {
        // override for return theme handler class
        return null;
    }
	
/*------------------------------------------------------------------------------------------------------------
 *  activity state hanling
------------------------------------------------------------------------------------------------------------*/
    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }
/*------------------------------------------------------------------------------------------------------------
 * activity state hanling
------------------------------------------------------------------------------------------------------------*/
	@Override
	protected void onStart() {
		super.onStart();
		String uid = "n/a";
		try {
			try {
				// get device id from Build info
				Class<?> c = Class.forName("android.os.SystemProperties");
				Method get = c.getMethod("get", String.class);
				uid = (String) get.invoke(c, "ro.serialno");
				// A null or empty serial falls back to the telephony device id. If that call throws
				// too, uid keeps the serial's value, and a null is written as "null".
				if ((uid == null) || (uid.length() == 0)) {
					// if not available get device id
					final TelephonyManager tManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
					uid = tManager.getDeviceId();
				}
			} catch (Exception ex) {
				Log.w(TAG, "onStart get device ID Exception=" + ex.getMessage());
			}
			// Builds one record in the form
			// "android:<maker>;model:<model>;sn:<uid>;os:<name>(<sdk>);cpu:<cores>;mem:<max heap
			// bytes>".
			StringBuilder logdata = new StringBuilder();
			logdata.append("android:").append(Build.MANUFACTURER)
			.append(";model:").append(Build.MODEL)
			.append(";sn:").append(uid)
			.append(";os:").append(System.getProperty("os.name")).append("(").append(String.valueOf(Build.VERSION.SDK_INT)).append(")")
			.append(";cpu:").append(String.valueOf(Runtime.getRuntime().availableProcessors()))
			.append(";mem:").append(String.valueOf(Runtime.getRuntime().maxMemory()));
			// start tracking on this device, write info about device
			this.addNewEventToLog(LOGGING_EVENTS.START, 0, logdata.toString());
			// add info about device state
			this.addNewEventToLog(LOGGING_EVENTS.GPS_ENABLED, isGPSAvailable() ? 1 : 0, getLastKnowPositionAsText());
			// if google GPLAY service is enabled
			this.addNewEventToLog(LOGGING_EVENTS.GPLAY_ENABLED, isGooglePlayAndCloudServiceAvailable(false) ? 1 : 0);
			// Only the first 16 characters of the registration number are logged, followed by
			// "...". A shorter value makes substring throw, the outer catch logs it, and no APN
			// event is written.
			if (hasGoogleCMRegistrationNumber()) 
				this.addNewEventToLog(LOGGING_EVENTS.APN_ENABLED, 1, getGoogleCMRegistrationNumber().substring(0, 16) + "...");
			else
				this.addNewEventToLog(LOGGING_EVENTS.APN_ENABLED, 0);
		} catch (Exception ex) {
			Log.e(TAG, "onStart Exception=" + ex.getMessage());
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		try {
			// The log is persisted on every pause because the activity may not get another
			// callback before being killed.
			if (this.logList != null) {
				this.addNewEventToLog(LOGGING_EVENTS.PAUSE);
				this.logList.save();
				// The web API step is scheduled with sendconfigonly=true, and only when a
				// connection is available.
				if (isOnline(false))
					this.ScheduleWebApiLogin(true);
			}
		} catch (Exception ex) {
			Log.e(TAG, "onPause Exception=" + ex.getMessage());
		}
	}

	// if application is stopping (is simply not visible)
	@Override
	protected void onStop() {
		super.onStop();
		try {
			// Releases the player so audio does not continue while the activity is not visible.
			this.stopMediaPlayer();
		} catch (Exception ex) {
			Log.e(TAG, "onStop Exception=" + ex.getMessage());
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			// tracking closing application
			if (this.logList != null) {
				// QUIT is added before save() so the closing event is part of the stored log.
				this.addNewEventToLog(LOGGING_EVENTS.QUIT);
				this.logList.save();
			}
		} catch (Exception ex) {
			Log.e(TAG, "onDestroy Exception=" + ex.getMessage());
		}
	}

    // override with login or sending logs...
    protected void ScheduleWebApiLogin(boolean sendconfigonly) {
    }
/*------------------------------------------------------------------------------------------------------------
*  ready callback from WebApi processors
------------------------------------------------------------------------------------------------------------*/
    protected void WebApiIsReady() {
        // Marks the end of a web API run in the event log.
        this.addNewEventToLog(LOGGING_EVENTS.WEBAPI_END);
    }
/*------------------------------------------------------------------------------------------------------------
*  methods to handle menulist data
------------------------------------------------------------------------------------------------------------*/
    public Database getDatabase() {
        return this.database;
    }
/*------------------------------------------------------------------------------------------------------------
*  navigation view ID list
------------------------------------------------------------------------------------------------------------*/
    public enum CURRENTVIEW_SOURCEID {
        ROOTMENU,
        SECONDVIEW,
        THIRDVIEW,
        POIVIEW,
        WEBVIEW,
        IMAGEVIEW,
        FAVORITESVIEW,
        SEARCHVIEW,
        MAPVIEW,
        MARKETINGVIEW;
    }

    /*------------------------------------------------------------------------------------------------------------
    *  navigation between views
    ------------------------------------------------------------------------------------------------------------*/
    // current selected menulist view should be set
    public void setCurrentViewSourceID(CURRENTVIEW_SOURCEID currentLevel) {
        this.CurrentViewSourceID = currentLevel;
    }

    /**
     * Index into CURRENTVIEW_SOURCEID, e.g. 3 selects POIVIEW. Negative or too large values are
     * ignored and the current value stays.
     */
    public void setCurrentViewSourceID(int currentLevel) {
        CURRENTVIEW_SOURCEID[] list = CURRENTVIEW_SOURCEID.values();
        if ((currentLevel >= 0) && (currentLevel < list.length))
            this.CurrentViewSourceID = list[currentLevel];
    }

    public CURRENTVIEW_SOURCEID getCurrentViewSourceID() {
        return this.CurrentViewSourceID;
    }

    // menulist view from which user/action jumped to the next MenuView/ContentView for example: clicking MenuItem/Poi
    public void setPreviousViewSourceID(CURRENTVIEW_SOURCEID previousViewSourceID) {
        this.PreviousViewSourceID = previousViewSourceID;
    }

    /**
     * Same index mapping as the current-view setter. Out-of-range values leave the previous value
     * unchanged.
     */
    public void setPreviousViewSourceID(int previousViewSourceID) {
        CURRENTVIEW_SOURCEID[] list = CURRENTVIEW_SOURCEID.values();
        if ((previousViewSourceID >= 0) && (previousViewSourceID < list.length))
            this.PreviousViewSourceID = list[previousViewSourceID];
    }

    public CURRENTVIEW_SOURCEID getPreviousViewSourceID() {
        return this.PreviousViewSourceID;
    }

    // route back to RootMenu/HomeView
    protected void NavigationHomeButton() {
        NavigationHomeButton(true);
    }

    /**
     * Badges are recalculated before leaving, unless the caller passes false.
     */
    protected void NavigationHomeButton(boolean recalcBadges) {
        if (recalcBadges)
            this.CheckBadgesForBackstep();
        ShowRootMenu();
    }

    // jump to previous view/menu etc.; on root menu ask for exit
    protected void NavigationToPreviousScreen() {
        // On the root menu, back asks for confirmation instead of navigating. Only the positive
        // button calls closeApp().
        if (getCurrentViewSourceID() == CURRENTVIEW_SOURCEID.ROOTMENU) {
            if (this.dlgQuestion == null)
                this.dlgQuestion = new DialogQuestion(this);
            // Closes any open dialog first, so repeated back presses reuse one dialog instead of
            // stacking them.
            this.dlgQuestion.closeDialog();
            this.dlgQuestion.showYesNo(R.string.confirmexit,
                    new DialogQuestion.DialogQuestionListener() {

                        @Override
                        public void onButtonEvent(DialogQuestion dialog, int buttonindex) {
                            // if positive button
                            if (buttonindex == DialogInterface.BUTTON_POSITIVE) {
                                closeApp();
                            }
                        }
                    });
        } else {
            NavigationToPreviousScreen(true);
        }
    }

    /**
     * Does nothing for null text. Both buttons only close the dialog.
     */
    protected void ShowDebugMessage(String text) {
        // for test purpose string
        if (text != null) {
            if (this.dlgQuestion == null)
                this.dlgQuestion = new DialogQuestion(this);
            this.dlgQuestion.closeDialog();
            this.dlgQuestion.show(text,

                    new DialogQuestion.DialogQuestionListener() {

                        @Override
                        public void onButtonEvent(DialogQuestion dialog, int buttonindex) {
                            // any button closes the dialog
                            if (buttonindex == DialogInterface.BUTTON_POSITIVE) {
                                dialog.closeDialog();
                            } else {
                                dialog.closeDialog();
                            }
                        }
                    });
        }
    }

    /**
     * Same as the no-argument back step from a non-root view, with optional badge recalculation.
     */
    protected void NavigationToPreviousScreen(boolean recalcBadges) {
        if (recalcBadges)
            this.CheckBadgesForBackstep();
        NavigateToPreviousScreen();
    }

    /**
     * The base version only stops speech and logs the event. Subclasses perform the actual switch.
     */
    protected void ShowRootMenu() {
        stopSpeech();
        // return to the main menu
        if (this.getCurrentViewSourceID() != CURRENTVIEW_SOURCEID.ROOTMENU)
            this.addNewEventToLog(LOGGING_EVENTS.ROOTMENU); // log event clicked to main menu
    }
    // override for navigation to previous screen
    // activity should not be close in this scenario (if possible)
    protected boolean NavigateToPreviousScreen() {
        // Returns false here, meaning no previous screen was handled.
        stopSpeech();
        return false;
    }

    protected void CheckBadgesForBackstep() {
        // override
    }
    /*------------------------------------------------------------------------------------------------------------
    *  menulist navigation - create menu stack with each main menulist, support for second and third menu level
    * check second or third level support given by configuration, 2nd=Second or 3rd=Third level class required
    ------------------------------------------------------------------------------------------------------------*/
    // action for jumping to next menu list handler verify if menulist is available (in local database and valid, then...)
    // if required is third menu level used then route to third level else to second one...
    protected void GoToNextLevel(int idmenulist, CURRENTVIEW_SOURCEID idSourceLevel) {
        try {
            // A missing database or an unavailable menulist shows the missing-content message
            // instead of navigating.
            if ((this.database != null) && (this.database.isMenuAvailableForList(idmenulist))) {
                // menu action handling
                if ((idSourceLevel == CURRENTVIEW_SOURCEID.ROOTMENU) || (Config.NAVIGATION_MENU_UNLIMITED_LEVEL)) {
                    JumpToSecondMenuLevel(idmenulist, idSourceLevel);
                } else if (idSourceLevel == CURRENTVIEW_SOURCEID.SECONDVIEW) {
                    JumpToThirdMenuLevel(idmenulist, idSourceLevel);
                }
            } else {
                ShowLongMessage(R.string.missing_content);
            }
        } catch (Exception ex) {
            Log.e(TAG, "GoToNextLevel Exception=" + ex.getMessage());
        }
    }

    // jump to second menulist level
    protected void JumpToSecondMenuLevel(int idmenulist, CURRENTVIEW_SOURCEID idSourceLevel) {
        // you should override  this method to add functionality if using unlimited level table menulists
    }

    protected void JumpToThirdMenuLevel(int idmenulist, CURRENTVIEW_SOURCEID idSourceLevel) {
        // you should override  this method to add functionality if using limited 2/3 level table menulists
    }

    // handle backstep from second|third|...level of unlimited level menu with back and home button option
    protected void handleUnlimitedMenuLevelBackToPrev() {
        // set next screen without animation
        this.animMenuChangeForward = false;
        LocalMenuList currlist = getSecondMenuList();
        if ((currlist != null) &&
                (!currlist.isThisMenulistOwnedByRootmenu())) {
            int currlistid = currlist.getMenuListID();
            DBmenu parentitem = currlist.getParentMenuItemOf();
            // The parent is reopened only if it links to this list with DBM_GOTO_NEXT_MENULIST and
            // its own list is available. Otherwise the user goes home.
            if ((parentitem != null) && (parentitem.idmenulist > 0) &&
                    (parentitem.getActiondata() == currlistid) &&
                    (parentitem.getAction() == MENU_ACTION.DBM_GOTO_NEXT_MENULIST.ordinal()) &&
                    (currlist.isMenulistAvailable(parentitem.idmenulist))) {
                MenuActionFor(MENU_ACTION.DBM_GOTO_NEXT_MENULIST.ordinal(), parentitem.idmenulist, CURRENTVIEW_SOURCEID.SECONDVIEW, "");
                return;
            }
        }
        NavigationHomeButton();
    }

    // override if need quit from application
    protected void closeApp() {
    }
/*------------------------------------------------------------------------------------------------------------
* navigation stack handlers
------------------------------------------------------------------------------------------------------------*/
    protected MenuNavigationStack.StackItem getPreviousPageStack() {
        // Null when there is no stack or no previous entry.
        return ((this.navstack != null) ? this.navstack.getPrev() : null);
    }

    protected boolean hasPreviousPageInStack() {
        return (getPreviousPageStack() != null);
    }

    // find previous menulist in navigation stack
    protected MenuNavigationStack.StackItem getLastMenuListFromNavStack() {
        // first menu item found in the stack
        if ((this.navstack != null) && (!this.navstack.isEmpty())) {
            // Returns the first menu-type item in the stack's iteration order. POI, web, map and
            // other content views are skipped.
            for (MenuNavigationStack.StackItem item : this.navstack) {
                if ((item.type == CURRENTVIEW_SOURCEID.ROOTMENU) ||
                        (item.type == CURRENTVIEW_SOURCEID.SECONDVIEW) ||
                        (item.type == CURRENTVIEW_SOURCEID.THIRDVIEW))
                    return item;
            }
        }
        return null;
    }

    // find last used menulist in navigation stack and jump create view with last selected menu
    protected void jumpToLastUsedMenuViewFromNavStack(CURRENTVIEW_SOURCEID from) {
        MenuNavigationStack.StackItem lastmenu = getLastMenuListFromNavStack();
        if (lastmenu != null) {
            // A ROOTMENU entry falls to default and shows the root menu. If no menu entry exists,
            // nothing happens.
            switch (lastmenu.type) {
                case SECONDVIEW:
                    JumpToSecondMenuLevel(lastmenu.idmenulist, from);
                    break;
                case THIRDVIEW:
                    JumpToThirdMenuLevel(lastmenu.idmenulist, from);
                    break;
                default:
                    ShowRootMenu();
                    break;
            }
        }
    }

    // find previous view from NavigationStack and jump to menu with switch from previous view
    // current view from(!) parameter should be found in NavigationStack and then next with different menulist ID
    // will be used as previous screen and switched as router, if not found switch to HOME
    protected void jumpToPreviousMenuViewFromNavStack(CURRENTVIEW_SOURCEID from) {
        if ((this.navstack != null) && (!this.navstack.isEmpty())) {
            MenuNavigationStack.StackItem itemSkipped = null;
            for (MenuNavigationStack.StackItem item : this.navstack) {
                // we start from beginning, from(!) parameter should be found first
                if ((itemSkipped == null) && (from == item.type)) {
                    itemSkipped = item;
                    continue;
                }
                // Later menu entries with the anchor's menulist id count as the same screen and
                // are skipped. Example: with [SECONDVIEW 12, SECONDVIEW 12, THIRDVIEW 7] and
                // from=SECONDVIEW, this opens third level 7.
                if ((itemSkipped != null) &&
                        (itemSkipped.idmenulist != item.idmenulist) &&
                        ((item.type == CURRENTVIEW_SOURCEID.ROOTMENU) ||
                                (item.type == CURRENTVIEW_SOURCEID.SECONDVIEW) ||
                                (item.type == CURRENTVIEW_SOURCEID.THIRDVIEW))) {
                    // A ROOTMENU match returns from neither case and breaks out of the loop, so
                    // the root menu is shown.
                    switch (item.type) {
                        case SECONDVIEW:
                            JumpToSecondMenuLevel(item.idmenulist, from);
                            return;
                        case THIRDVIEW:
                            JumpToThirdMenuLevel(item.idmenulist, from);
                            return;
                    }
                    // root menu found, stop searching
                    break;
                }
            }
        }
        // if we do not found previous screen then got to home menu
        ShowRootMenu();
    }

    /**
     * Default level and POI accessors return false, 0 or null. Callers must handle null until a
     * subclass overrides them.
     */
    public boolean isSecondLevelViewValid() {
        return false;
    }

    public LocalMenuList getSecondMenuList() {
        return null;
    }

    public int getSecondMenuListID() {
        return 0;
    }

    public DBmenulist getSecondLevelMenulistInfo() {
        return null;
    }

    public int getThirdMenuListID() {
        return 0;
    }

    public boolean isThirdLevelValid() {
        return false;
    }

    DBmenulist getThirdLevelMenulistInfo() {
        return null;
    }

    public LocalMenuList getThirdMenuList() {
        return null;
    }
/*------------------------------------------------------------------------------------------------------------
 * methods for local POI view vieId to handle POI data
------------------------------------------------------------------------------------------------------------*/
    public DBpoi getPoiInfo() {
        return null;
    }

    public List<DBstory> getPoiStories() {
        return null;
    }

    public List<DBmarketing> getPoiMarketingOffers() {
        return null;
    }

    public List<DBphoto> getPoiPhotos() {
        return null;
    }

    public boolean hasPhotoContent() {
        return false;
    }

    public boolean hasPoiPhotoDownloaded() {
        return false;
    }
/*------------------------------------------------------------------------------------------------------------
 * context global menu actions
------------------------------------------------------------------------------------------------------------*/
    public List<DBaddress> getPoiAddresses() {
        return null;
    }

    public void MenuActionFor(int action, int actiondata, CURRENTVIEW_SOURCEID idSourceLevel) {
        // override for action handling
    }

    public void MenuActionFor(int action, int actiondata, CURRENTVIEW_SOURCEID idSourceLevel, String optionData) {
        // override for action handling
    }

    protected void stopSpeech() {
    }

    protected void playMedia(String localmediafileorurl) {
        try {
            Uri uri;
            // first check if URL, if URL then parse and send as uri param
            if (FileUtility.isThisURL(localmediafileorurl)) {
                // URL strings are parsed as given. Local names are resolved
                // through FileUtility; a null result counts as missing content.
                uri = Uri.parse(localmediafileorurl);
            } else {
                uri = FileUtility.GetUriForMediaFile(this, localmediafileorurl);
            }
            if (uri != null) {
                // Any previous player is stopped and released first, so only one stream plays at a
                // time.
                stopMediaPlayer();
                // After a successful stopMediaPlayer() the field is null, so a fresh player is
                // normally created here.
                if (this.mediaPlayer == null)
                    this.mediaPlayer = new MediaPlayer();
                this.mediaPlayer.setDataSource(this, uri);
                this.mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                this.mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(MediaPlayer mp, int what, int extra) {
                        Log.w(TAG, "playMedia onError() What: " + String.valueOf(what) + " Extra:" + String.valueOf(extra));
                        // Returning false means the player then calls its completion listener, per
                        // the MediaPlayer contract.
                        return false;
                    }
                });
                // call listener after preparing
                this.mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        try {
                            // Uses the field, not mp. If the player was released before
                            // preparation finished, the field is null and the exception is caught
                            // here.
                            mediaPlayer.start();
                        } catch (Exception ex) {
                            Log.e(TAG, "playMedia() onPrepared Exception=" + ex.getMessage());
                        }
                    }
                });
                // prepare to play async and call listener
                this.mediaPlayer.prepareAsync();
                // Skips the error message below, which is reached only when the uri is null or
                // setup threw.
                return;
            }
        } catch (Exception ex) {
            Log.e(TAG, "playMedia() Exception=" + ex.getMessage());
        }
        ShowLongMessage(R.string.missing_content);
        Log.e(TAG, "playMediaFile param/uri error");
    }

    protected void stopMediaPlayer() {
        try {
            if (this.mediaPlayer != null) {
                // stop() is called only while playing. release() always runs, and the field is
                // cleared so the next playMedia starts fresh.
                if (this.mediaPlayer.isPlaying())
                    this.mediaPlayer.stop();
                this.mediaPlayer.release();
                this.mediaPlayer = null;
            }
        } catch (Exception ex) {
            Log.e(TAG, "stopMediaPlayer() Exception=" + ex.getMessage());
        }
    }
/*------------------------------------------------------------------------------------------------------------
 * simple event logging
------------------------------------------------------------------------------------------------------------*/
	public void addNewEventToLog(EventLoggingList.LOGGING_EVENTS event) {
		// Overloads fill in defaults: id 0, comment "" or null, json null. Null comment and json
		// are stored as empty strings.
		addNewEventToLog(event, 0, "");
	}

	public void addNewEventToLog(EventLoggingList.LOGGING_EVENTS event, int idobject) {
		addNewEventToLog(event, idobject, null);
	}

	public void addNewEventToLog(EventLoggingList.LOGGING_EVENTS event, int idobject, String comment) {
		addNewEventToLog(event, idobject, comment, null);
	}

	public void addNewEventToLog(EventLoggingList.LOGGING_EVENTS event, int idobject, String comment, String json) {
		// Nothing is recorded while logList is null, e.g. before onCreate or after its setup
		// failed.
		if (this.logList != null) {
			DBevent item = new DBevent();
			// The stored event id is the LOGGING_EVENTS ordinal, so reordering that enum changes
			// the meaning of logged ids.
			item.setIdevent(event.ordinal());
			item.setIdobject(idobject);
			item.setCom("");
			item.setJson("");
			if (comment != null) item.setCom(comment);
			if (json != null) item.setJson(json);
			this.logList.addItem(item);
		}
	}
/*------------------------------------------------------------------------------------------------------------
 * handle fragment menu support
------------------------------------------------------------------------------------------------------------*/
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
	   super.onCreateContextMenu(menu, v, menuInfo);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
	   return super.onContextItemSelected(item);
	}
}
