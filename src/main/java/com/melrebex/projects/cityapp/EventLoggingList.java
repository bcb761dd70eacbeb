/*
 * Keeps a log of app events as DBevent records, stores the whole list as one serialized string in
 * SharedPreferences, and can export it as JSON. Each event added through addItem or addNewItem
 * gets the next pk from pklast, may push out the oldest entry, and is forwarded to Google
 * Analytics. Nothing here saves on add, so callers must call save() to keep new events. The theme
 * and tracker used for analytics are static, so every instance shares whichever pair was set last,
 * by either constructor or by the setters.
 */
package com.melrebex.projects.cityapp;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.melrebex.projects.cityapp.database.DBevent;
import com.melrebex.wds.database.SavedList;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class EventLoggingList extends SavedList {
    private static final long serialVersionUID = 1343924L;
    private static final transient String filename = "eventlogs.dat";
    private static final transient String TAG = "EventLoggingList";
    private static final transient int EVENT_LISTSIZE_LIMIT = 250;
    private static final transient String JSONKEY = "jsondata";
    private static transient AppTheme appTheme = null;
    private static transient Tracker tracker = null; // Google Analytics tracker

    /**
     * Event ids are the constants' declaration positions, so inserting or reordering constants
     * changes the meaning of ids already stored in saved events.
     */
    public enum LOGGING_EVENTS {
        EMPTY, START, PAUSE, QUIT, NET_SPEED, GPS_ENABLED, GPLAY_ENABLED, APN_ENABLED, LOGIN_START, LOGIN_REPLY, APN_SENT,
        NEW_DB, WEBAPI_END, LOGOUT,
        DOWNLOAD_ALL, DOWNLOAD_MLIST, DOWNLOAD_FILE,
        ROOTMENU, SECONDLEVEL, THIRDLEVEL, POI, FAVORITE, SEARCH, AROUNDME, RSS, MARKETINGOFFERS,
        WEBVIEW, MAPVIEW, IMAGEVIEW,
        APN_RECEIVED,
        ROUTEPLAN,
        IBEACON_RECEIVED;

        /**
         * Konwersja INT -> ENUM
         */
        public static LOGGING_EVENTS fromInteger(int eventid) {
            // Maps an id to the constant at that position, e.g. 17 gives ROOTMENU and 20 gives
            // POI; anything below 0 or at or above 32 falls back to EMPTY.
            LOGGING_EVENTS retc = EMPTY;
            LOGGING_EVENTS[] items = LOGGING_EVENTS.values();
            if (eventid >= 0 && eventid < items.length)
                retc = items[eventid];
            return retc;
        }
    }

    /**
     * Highest pk seen so far. It only ever grows, and removals or trimming never lower it.
     * Starting at 0 means the first event on an empty log gets pk 1.
     */
    private int pklast = 0; // cały czas dodaje bez względu na ilość liczona.

    /**
     * Główny konstruktor.
     *
     * @param context Contex aplikacji/activity
     */
    public EventLoggingList(Context context) {
        super(context, filename);
        load();
    }

    /**
     * Konstruktor do ustalania paramterów
     *
     * @param context
     * @param theme
     * @param googleTracker
     */
    public EventLoggingList(Context context, AppTheme theme, Tracker googleTracker) {
        // Setting the static theme and tracker before load() means they are ready for later adds,
        // and they replace the values held by every other instance.
        super(context, filename);
        appTheme = theme;
        tracker = googleTracker;
        load();
    }

    /**
     * For loading app settings
     */
    @Override
    public void load() {
        try {
            // The list is emptied before reading so a reload does not duplicate entries, but
            // pklast is kept, so new pks continue above any value seen earlier.
            clear();
            if (getContext() != null) {
                SharedPreferences mPrefs = getContext().getSharedPreferences(getListname(), 0);
                if (mPrefs != null) {
                    SavedList.ObjectSerializer serializer = new SavedList.ObjectSerializer();
                    // If nothing has been stored yet, the default is a serialized empty list, so
                    // the rest of the method runs and loads nothing.
                    String des = mPrefs.getString(JSONKEY, serializer.serialize(new ArrayList<DBevent>()));
                    if (des != null && !des.isEmpty()) {
                        Object listObj = serializer.deserialize(des);
                        if (listObj != null && listObj instanceof java.util.List) {
                            List<DBevent> list = (List<DBevent>) listObj;
                            for (int i = 0; i < list.size(); ++i) {
                                DBevent obj = list.get(i);
                                if (obj != null) {
                                    // Raising pklast to the largest stored pk ensures events added
                                    // after loading never reuse a pk from disk.
                                    if (obj.getPk() > pklast)
                                        pklast = obj.getPk();
                                    // Loaded entries go through add, not addItem, so they keep
                                    // their stored pks, skip the size limit and are not sent to
                                    // analytics again.
                                    add(obj);
                                }
                            }
                            Log.i(TAG, "Load() log size: " + size() + " last pk: " + pklast);
                        }
                    }
                }
            }
        } catch (Exception ex) {
            // On any failure the list keeps whatever entries were added before the exception.
            Log.e(TAG, "load=" + ex.getMessage());
        }
    }

    @Override
    public void save() {
        try {
            if (getContext() != null) {
                SharedPreferences mPrefs = getContext().getSharedPreferences(getListname(), 0);
                SharedPreferences.Editor ed = mPrefs.edit();
                SavedList.ObjectSerializer serializer = new SavedList.ObjectSerializer();
                // The whole list object is serialized in one string under the same key that load()
                // reads, so both methods must use JSONKEY.
                String des = serializer.serialize(this);
                if (des != null) {
                    ed.putString(JSONKEY, des);
                    Log.i(TAG, "Save() saved: " + size() + " last pk: " + pklast);
                    // commit() writes synchronously, so the data is stored when save() returns.
                    ed.commit();
                }
            }
        } catch (Exception ex) {
            Log.e(TAG, "save=" + ex.getMessage());
        }
    }

    /**
     * Zwraca listę w wersji JSON string
     *
     * @return String {"jsondata":[]}
     */
    public String getAsJsonString() {
        // Returns an empty jsondata array when the list is empty or when any item fails to convert.
        // One item with a null time is enough to lose the whole result.
        try {
            if (!isEmpty()) {
                JSONObject jObject = new JSONObject();
                try {
                    JSONArray jArray = new JSONArray(); // "jsondata":[{"pk":1,"idevent":4...}]
                    for (int i = 0; i < size(); ++i) {
                        DBevent item = get(i);

                        JSONObject itemObj = new JSONObject();
                        itemObj.put("pk", item.getPk());
                        // The id fields are cast to int so the JSON holds plain integers.
                        itemObj.put("idevent", (int) item.getIdevent());
                        itemObj.put("idobject", (int) item.getIdobject());
                        itemObj.put("edata", (int) item.getEdata());
                        // The time is exported as milliseconds since the epoch, and a null time
                        // throws here and sends control to the catch below.
                        itemObj.put("etime", item.getEtime().getTime()); // zwraca LONG
                        itemObj.put("com", item.getCom());
                        itemObj.put("json", item.getJson());

                        jArray.put(itemObj);
                    }

                    jObject.put(JSONKEY, jArray);
                    return jObject.toString();
                } catch (Exception ex) {
                    Log.e(TAG, "" + ex.getMessage());
                }
            }
            return "{\"" + JSONKEY + "\":[]}";
        } catch (Exception ex) {
            Log.e(TAG, "getAsJsonString Exception=" + ex.getMessage());
        }
        return "{\"" + JSONKEY + "\":[]}";
    }

    @Override
    public DBevent get(int index) {
        // Out-of-range indexes and failed casts return null instead of throwing, which is why
        // findItem and removeItem check each item for null.
        DBevent retc = null;
        try {
            if (index >= 0 && index < size()) {
                Object item = super.get(index);
                if (item != null) {
                    retc = (DBevent) item;
                }
            }
        } catch (Exception ex) {
            Log.e(TAG, "get Exception=" + ex.getMessage());
        }
        return retc;
    }

    /**
     * Dodaj do listy. Dopilnujemy aby nie przekroczyć limited ilości
     *
     * @param item
     */
    public void addItem(DBevent item) {
        if (item != null) {
            try {
                // Only one entry is dropped per call, so repeated adds keep the list at no more
                // than 251 items: at 251 the oldest is removed and the new one brings it back to
                // 251.
                if (size() > EVENT_LISTSIZE_LIMIT) // zabezpieczenie przed nieskończoną ilościa
                    remove(0);
                // Any pk set by the caller is replaced by the next value, e.g. with pklast at 7
                // the item gets 8 and pklast becomes 8.
                item.setPk(++pklast);
                super.add(item);
                addToGoogleAnalytics(item);
            } catch (Exception ex) {
                Log.e(TAG, "addItem Exception=" + ex.getMessage());
            }
        }
    }

    /**
     * Dodaj do listy TYLKO gdy nie istnieje ten ID
     *
     * @param item
     */
    public boolean addNewItem(DBevent item) {
        boolean retc = false;
        if (item != null) {
            try {
                // The item's pk is checked before it is replaced, so an item whose pk matches a
                // stored entry is rejected; a pk of 0 or less never matches, because findItem
                // skips such ids, so such items are always added.
                if (findItem(item.getPk()) == null) {
                    if (size() > EVENT_LISTSIZE_LIMIT) // zabezpieczenie przed nieskończoną ilościa
                        remove(0);

                    item.setPk(++pklast);
                    super.add(item);
                    addToGoogleAnalytics(item);
                    retc = true;
                }
            } catch (Exception ex) {
                Log.e(TAG, "addNewItem Exception=" + ex.getMessage());
            }
        }
        return retc;
    }

    public void addToGoogleAnalytics(DBevent eventLog) {
        try {
            // A hit is sent only when the theme exists, reports an analytics tracker, and a
            // tracker has been set.
            if (eventLog != null && appTheme != null && appTheme.hasGoogleAnalyticsTracker() && tracker != null) {
                String eventtext = "";
                if (eventLog.com != null && !eventLog.com.isEmpty())
                    eventtext = String.format(" %s", eventLog.com);
                // The label is the object id, a space, then the comment with its own leading
                // space, e.g. idobject 12 and com "Park" give "12  Park", and no comment gives "12
                // ".
                String labelinfo = String.format("%d %s", eventLog.idobject, eventtext);
                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Event Log")
                        .setAction(eventLog.getEventIdName())
                        .setLabel(labelinfo)
                        .setValue((long) eventLog.idobject)   // object id#
                        .build());

                // -------------------------------------------------------------------------------------------------------------
                // Dodanie statystyk ScreenView
                // -------------------------------------------------------------------------------------------------------------
                String screenname = null;
                // Only the listed event types also produce a screen view, e.g. idevent 20 maps to
                // POI and gives "POI [12  Park]", while unknown ids map to EMPTY and send none.
                switch (LOGGING_EVENTS.fromInteger(eventLog.idevent)) {
                    case ROOTMENU:
                        screenname = "Home page";
                        break;
                    case SECONDLEVEL:
                        screenname = String.format("Second level [%s]", labelinfo);
                        break;
                    case THIRDLEVEL:
                        screenname = String.format("Third level [%s]", labelinfo);
                        break;
                    case POI:
                        screenname = String.format("POI [%s]", labelinfo);
                        break;
                    case FAVORITE:
                        screenname = String.format("Favorites [%s]", labelinfo);
                        break;
                    case SEARCH:
                        screenname = String.format("Search [%s]", labelinfo);
                        break;
                    case WEBVIEW:
                        screenname = String.format("Web view [%s]", labelinfo);
                        break;
                    case IMAGEVIEW:
                        screenname = String.format("Image view [%s]", labelinfo);
                        break;
                    case ROUTEPLAN:
                        screenname = String.format("Route planner [%s]", labelinfo);
                        break;
                    default:
                        break;
                }
                if (screenname != null) {
                    tracker.setScreenName(screenname);
                    tracker.send(new HitBuilders.ScreenViewBuilder().build());
                    // Clearing the screen name afterwards keeps later hits from this shared
                    // tracker from being tagged with this screen.
                    tracker.setScreenName(null);
                }
                // <- ScreenView
            }
        } catch (Exception ex) {
            Log.e(TAG, "addToGoogleAnalytics Exception=" + ex.getMessage());
        }
    }

    /**
     * Returns the first entry with the given pk, or null when the id is 0 or negative or no entry
     * matches.
     */
    public DBevent findItem(int id) {
        DBevent retc = null;
        try {
            if (id > 0 && size() > 0) {
                for (int i = 0; i < size(); ++i) {
                    DBevent item = get(i);
                    if (item != null && item.getPk() == id) {
                        retc = item;
                        break;
                    }
                }
            }
        } catch (Exception ex) {
            Log.e(TAG, "findItem Exception=" + ex.getMessage());
        }
        return retc;
    }

    /**
     * Removes only the first entry with the given pk and reports whether one was found; the change
     * is not saved.
     */
    public boolean removeItem(int id) {
        boolean ret = false;
        try {
            if (id > 0 && size() > 0) {
                for (int i = 0; i < size(); ++i) {
                    DBevent item = get(i);
                    if (item != null && item.getPk() == id) {
                        remove(i);
                        ret = true;
                        break;
                    }
                }
            }
        } catch (Exception ex) {
            Log.e(TAG, "removeItem Exception=" + ex.getMessage());
        }
        return ret;
    }

    @Override
    public DBevent[] toArray() {
        // Returns a new DBevent array so callers get the typed elements instead of Object.
        return super.toArray(new DBevent[0]);
    }

    /**
     * The field is static, so this changes the theme used by every instance.
     */
    public void setAppThemeInfo(AppTheme aTheme) {
        // keep app theme info for google analytics support
        appTheme = aTheme;
    }

    /**
     * The field is static, so every instance starts sending through this tracker.
     */
    public void setGoogleTrackerInfo(Tracker googleTracker) {
        tracker = googleTracker;
    }
}
