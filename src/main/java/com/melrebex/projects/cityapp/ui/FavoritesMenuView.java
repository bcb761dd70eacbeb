/*
 * Builds and drives the screen that lists saved points of interest, the ordered route plan, or the
 * beacons most recently reported nearby, with the shared modeFavorite field choosing which of the
 * three is shown. getFavoritesView sets the mode, loads the matching list from Config, inflates
 * the layout and attaches a list adapter. The adapters call back on taps, long taps and delete
 * taps: these record selectedPoi and open context or confirm dialogs, whose choices edit the lists
 * held by Config and then call RefreshFavorites. Beacon updates arrive through
 * notifyBeaconPresenterDataHasChanged, which rebuilds iBeaconsOnFavorites on the UI thread.
 * Tapping a beacon row opens a message, a POI, a menu list or a web page, depending on the
 * beacon's type. Two entry menus let other screens add the current POI to either list, or jump to
 * one of the lists or to the route map.
 */
package com.melrebex.projects.cityapp.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.melrebex.projects.cityapp.EventLoggingList;
import com.melrebex.projects.cityapp.FavoritesList;
import com.melrebex.projects.cityapp.IBeaconsList;
import com.melrebex.projects.cityapp.RoutePlannerList;
import com.melrebex.projects.cityapp.beacon.BeaconItem;
import com.melrebex.projects.cityapp.beacon.BeaconItemList;
import com.melrebex.projects.cityapp.database.DBibeacons;
import com.melrebex.projects.cityapp.database.DBpoi;
import com.melrebex.projects.cityapp.database.DataHandlerMenu;
import com.melrebex.projects.cityapp.ui.forms.DialogContextMenu;
import com.melrebex.projects.cityapp.ui.forms.DialogContextMenuItem;
import com.melrebex.projects.cityapp.ui.forms.DialogHelpMessage;

import info.cityapp.salzburg.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class FavoritesMenuView extends SearchMenuView {
    private static String TAG = "FavoritesMenuView";
    /**
     * Chooses what the shared list view shows: saved favorites, the route plan, or the beacons
     * from the last update. Code paths that test only for ROUTE_PLANNER use the favorites list in
     * both other modes.
     */
    public enum FAVORITESVIEW_MODE {FAVORITES, ROUTE_PLANNER, IBEACON_LIST};
    /**
     * Root view returned by getFavoritesView; it is either the inflated ListView itself or a group
     * that holds it. freeUpMemory drops it once another view is current, and
     * sortMenuListToolbarAction posts its work through it.
     */
    private ViewGroup viewLayout;
    /**
     * ListView that receives the adapters. It is null when the inflated layout is neither a
     * ListView nor a group with a ListView under R.id.listview.
     */
    private ListView layoutListView;
    /**
     * POI the last tap, long tap or delete tap was made on. Dialog callbacks such as
     * removeItemFromList and changeItemRoutingStartingPoint read it later instead of taking the
     * item as an argument.
     */
    private DBpoi selectedPoi  = null;
    /**
     * Adapter for favorites or the route plan. It is set to null while the beacon list is shown,
     * because the beacon adapter is a different type and is not kept in a field.
     */
    private FavoriteListAdapter adapter;
    /**
     * Beacons from the latest beacon update. notifyBeaconPresenterDataHasChanged rebuilds it on
     * the UI thread, and it is handed to FavoriteiBeaconListAdapter whenever the beacon list is
     * built.
     */
    protected IBeaconsList iBeaconsOnFavorites = new IBeaconsList();

    @Override
    protected void onStart() {
        super.onStart();
        try {
            // Gives the route planner list its localized text for when sorting is not possible.
            // The field is static, so every user of RoutePlannerList sees the value set by the
            // last start. A failed lookup is only logged and leaves the previous value.
            RoutePlannerList.sortNotAvailableInfo = RES.getStringFor(this, R.string.sortunavailable);
        } catch (Exception ex) {
            Log.e(TAG, "onStart Exception="+ex.getMessage());
        }
    }

    /**
     * Rebuilds the view in whatever mode was stored last.
     */
    public ViewGroup getFavoritesView() {
        return getFavoritesView(modeFavorite);
    }
    /**
     * Resets the view for the given mode: closes dialogs, stores the mode, logs a view event with
     * the item count, loads the list, then inflates and wires a fresh layout. An exception is only
     * logged, and the method still returns whatever viewLayout held when it was thrown.
     */
    public ViewGroup getFavoritesView(FAVORITESVIEW_MODE mode) {
        try {
            DismissDialogs();
            modeFavorite = mode;
            String title = getString(R.string.title_favorites);
            // The logged count is the size of the list this mode shows. The default branch handles
            // FAVORITES and keeps the favorites title set above.
            switch (mode) {
                case ROUTE_PLANNER:
                    title = getString(R.string.button_routeplanner);
                    addNewEventToLog(EventLoggingList.LOGGING_EVENTS.ROUTEPLAN, Config.getRouteplannerList().size(), mode.toString());
                    break;
                case IBEACON_LIST:
                    title = getString(R.string.title_ibeaconlist);
                    addNewEventToLog(EventLoggingList.LOGGING_EVENTS.FAVORITE, iBeaconsOnFavorites.size(), mode.toString());
                    break;
                default:
                    addNewEventToLog(EventLoggingList.LOGGING_EVENTS.FAVORITE, Config.getFavorites().size(), mode.toString());
                    break;
            }
            setMenuListTitle(title);
            // Runs before the adapter is created, so a list that was empty in memory has been
            // loaded and blank titles filled in; it does nothing in beacon mode.
            loadAndCheckData();
            // Both references are cleared before inflating, so a failed inflate returns null
            // rather than the previous layout.
            layoutListView = null;
            viewLayout = null;
            // The layout may be a bare ListView or a container with a ListView under
            // R.id.listview; both shapes are handled below. Any other shape leaves layoutListView
            // null, and nothing further is set up.
            View view = getLayoutInflater().inflate(R.layout.favoriteview, null);
            if (view != null) {
                if (view instanceof ListView) {
                    layoutListView = (ListView) view;
                    viewLayout = layoutListView;
                } else if (view instanceof ViewGroup) {
                    viewLayout = (ViewGroup) view;
                    View vlist = viewLayout.findViewById(R.id.listview);
                    if (vlist != null && vlist instanceof ListView) {
                        layoutListView = (ListView) vlist;
                    }
                }
                if (layoutListView != null && layoutListView instanceof ListView) {
                    addTableListHeaderStaticImage(layoutListView, R.drawable.ic_favoritesheader);
                    ShowTableFooter(layoutListView);
                    addGestureHandlerToMenuBackground(layoutListView);
                    adjustPageBackgroundTheme(viewLayout);
                    // Beacon mode shows iBeaconsOnFavorites through its own adapter. The other two
                    // modes share FavoriteListAdapter, which picks the route plan or the favorites
                    // list from the mode.
                    if (mode == FAVORITESVIEW_MODE.IBEACON_LIST) {
                        adapter = null;
                        FavoriteiBeaconListAdapter adptr = new FavoriteiBeaconListAdapter(getApplicationContext(), iBeaconsOnFavorites);
                        layoutListView.setAdapter(adptr);
                    } else {
                        adapter = new FavoriteListAdapter(this, modeFavorite);
                        layoutListView.setAdapter(adapter);
                    }
                    //GPS
                    if (!isGPSAvailable()) {
                        ShowLongMessage(R.string.gps_notavail);
                    } else {
                        if (mode != FAVORITESVIEW_MODE.IBEACON_LIST) {
                            DialogHelpMessage.newInstance(this, R.string.helpdialog_usefavlongtap);
                        }
                    }
                }
            }
        } catch (Exception ex) {
            Log.e(TAG, "getFavoritesView() Exception="+ex.getMessage());
        }
        return viewLayout;
    }

    /**
     * Returns true when the list for the current mode has at least one entry, and can tell the
     * user when it has none. In the favorites and route modes a null list counts as empty.
     */
    protected boolean isCurrentFavoriteListValid(boolean showErrorMessage) {
        boolean res = false;
        if (modeFavorite == FAVORITESVIEW_MODE.IBEACON_LIST) {
            if (iBeaconsOnFavorites.isEmpty()) {
                if (showErrorMessage) {
                    ShowLongMessage(R.string.ibeacons_notavail);
                }
            }
            else {
                res = true;
            }
        }
        else {
            FavoritesList list = Config.getFavorites();
            if (modeFavorite == FAVORITESVIEW_MODE.ROUTE_PLANNER) {
                list = Config.getRouteplannerList();
            }
            if (list == null || list.size() <= 0) {
                if (showErrorMessage) {
                    ShowLongMessage(R.string.favorite_empty);
                }
            }
            else {
                res = true;
            }
        }
        return res;
    }
    /**
     * Reloads the current mode's list from storage only when it is empty in memory, so a non-empty
     * list keeps its in-memory state. Items whose title is null or empty get
     * Config.DEFAULT_CITY_NAME, so each row has a label. If the list is still empty after loading,
     * the user is told.
     */
    private void loadAndCheckData() {
        if (modeFavorite != FAVORITESVIEW_MODE.IBEACON_LIST) {
            FavoritesList list = Config.getFavorites();
            if (modeFavorite == FAVORITESVIEW_MODE.ROUTE_PLANNER) {
                list = Config.getRouteplannerList();
            }
            if (list.size() == 0) {
                list.load();
            }
            if (list.size() > 0) {
                for (int i=0; i<list.size();i++) {
                    DBpoi item = list.get(i);
                    if (item.title == null || item.title.length() < 1) {
                        item.title = Config.DEFAULT_CITY_NAME;
                    }
                }
            } else {
                ShowLongMessage(R.string.favorite_empty);
            }
        }
    }

    @Override
    protected void freeUpMemory() {
        super.freeUpMemory();
        if (getCurrentViewSourceID() != NavigationBase.CURRENTVIEW_SOURCEID.FAVORITESVIEW) {
            try {
                if (viewLayout != null) {
                    viewLayout = null;
                }
            } catch (Exception ex) {
                Log.e(TAG, "freeUpMemory() Exception="+ex.getMessage());
            }
        }
    }

    @Override
	protected void sortMenuListToolbarAction() {
        if (getCurrentViewSourceID() == NavigationBase.CURRENTVIEW_SOURCEID.FAVORITESVIEW) {
            // The work runs later on the UI thread, so the mode is checked inside run(). A beacon
            // list is never sorted.
            viewLayout.post(new Runnable() {
                public void run() {
                    if (modeFavorite == FAVORITESVIEW_MODE.IBEACON_LIST) {
                        return;
                    }
                    if (modeFavorite == FAVORITESVIEW_MODE.ROUTE_PLANNER) {
                        Config.getRouteplannerList().sortToggleAction();
                    }
                    else {
                        Config.getFavorites().sortToggleAction();
                    }
                    // A new adapter is attached instead of notifying the old one, so the list
                    // reads the resorted data from the start.
                    adapter = new FavoriteListAdapter(getApplicationContext(), modeFavorite);
                    layoutListView.setAdapter(adapter);
                    layoutListView.invalidate();
                }
            });
        }
        else {
            super.sortMenuListToolbarAction();
        }
	}

    /**
     * Opens the POI's detail page with this screen as the source. An item that is null or has an
     * id of zero or below shows a missing-content notice instead.
     */
    private void handleGoAheadTap(View v, DBpoi item) {
        try {
            if (item != null && item.getIdpoi() > 0) {
                GoToPoi(item.getIdpoi(), NavigationBase.CURRENTVIEW_SOURCEID.FAVORITESVIEW);
            } else {
                ShowShortMessage(R.string.missing_content);
            }
        } catch (Exception ex) {
            Log.e(TAG, "handleGoAheadTap() Exception="+ex.getMessage());
        }
    }

    /**
     * Asks before deleting. The Yes handler calls removeItemFromList, which removes selectedPoi
     * rather than the item passed here, so the field is set before the dialog opens.
     */
    private void showDeleteItemConfirmDialog(View v, DBpoi item) {
        try {
            selectedPoi = item; //keep it for later
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(getText(R.string.favorite_delete));
            builder.setPositiveButton(getText(R.string.yes),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            removeItemFromList();
                            dialog.dismiss();
                        }
                    });
            builder.setNegativeButton(getText(R.string.no),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            builder.show();
        } catch (Exception ex) {
            Log.e(TAG, "showDeleteItemConfirmDialog Exception="+ex.getMessage());
        }
    }

    /**
     * Builds the long-tap menu for a row. Each menu item carries an id as its third argument, and
     * the switch keys match those ids, so entries can be dropped by position without changing what
     * the remaining choices do. Close (id 10) matches no case and only closes the dialog.
     */
    private void showFavoriteItemContextDialog(final View viewList, final DBpoi poiItem) {
        try {
            selectedPoi = poiItem; //keep it for later.. when context menu item is selected
            // Only one context dialog is kept; an open one is closed before the new one replaces
            // it.
            if (dlgContextMenu != null) {
                dlgContextMenu.closeDialog();
                dlgContextMenu = null;
            }
            ArrayList<DialogContextMenuItem> listItems;
            if (modeFavorite == FAVORITESVIEW_MODE.FAVORITES) {
                DialogContextMenuItem[] itemsFav  = {
                        new DialogContextMenuItem(R.string.contextmenu_open, R.drawable.ic_open, 0),
                        new DialogContextMenuItem(R.string.contextmenu_delete, R.drawable.ic_remove, 1),
                        new DialogContextMenuItem(R.string.contextmenu_addtorouting, R.drawable.ic_poipin, 7),
                        new DialogContextMenuItem(R.string.close, R.drawable.ic_cancel, 10)
                };
                // Index 2 holds the add-to-routing entry. It is removed when the POI is already in
                // the route plan, or when poiItemSetDistanceFor returns false for it.
                listItems = new ArrayList<DialogContextMenuItem>(Arrays.asList(itemsFav));
                //Is POI already added to routing plan??
                if (Config.getRouteplannerList().findPoi(poiItem.getIdpoi()) != null) {
                    listItems.remove(2); //remove the menu item "Add to routing.."
                }
                else {
                    //Check if POI has GPS coordinates...
                    if (!Config.getRouteplannerList().poiItemSetDistanceFor(poiItem)) {
                        listItems.remove(2); //remove the menu item "Add to routing.."
                    }
                }
            }
            else {
                // In beacon mode no menu is shown at all.
                if (modeFavorite != FAVORITESVIEW_MODE.ROUTE_PLANNER) {
                    return; //not allowed in iBeacon view
                }
                DialogContextMenuItem[] itemsRouteFull  = {
                        new DialogContextMenuItem(R.string.contextmenu_open, R.drawable.ic_open, 0),
                        new DialogContextMenuItem(R.string.contextmenu_delete, R.drawable.ic_remove, 1),
                        new DialogContextMenuItem(R.string.moveup, R.drawable.ic_up, 2),
                        new DialogContextMenuItem(R.string.movedown, R.drawable.ic_down, 3),
                        new DialogContextMenuItem(R.string.contextmenu_showroutingonmap, R.drawable.ic_menu_map, 6),
                        new DialogContextMenuItem(R.string.contextmenu_sortbygpsloc, R.drawable.ic_sort, 5),
                        new DialogContextMenuItem(R.string.close, R.drawable.ic_cancel, 10)
                };
                listItems = new ArrayList<DialogContextMenuItem>(Arrays.asList(itemsRouteFull));
                // Missing GPS only shows a warning; the menu is still shown.
                if (!isGPSAvailable()) {
                    ShowLongMessage(R.string.gps_notavail);
                }
                // With zero or one stop, four removals at index 2 take out the up, down, map and
                // sort entries in turn: [open, delete, up, down, map, sort, close] shrinks step by
                // step to [open, delete, close].
                if (Config.getRouteplannerList().size() < 2) {
                    listItems.remove(2);
                    listItems.remove(2);
                    listItems.remove(2);
                    listItems.remove(2);
                }
            }
            // The listener closes the menu before acting, so a choice that opens another dialog
            // does not appear on top of it.
            dlgContextMenu = new DialogContextMenu(this, R.string.favorites_contextmenu_title, listItems);
            dlgContextMenu.setOnDialogQuestionListener(new DialogContextMenu.onDialogContextMenuListener() {
                public void onButtonEvent(DialogContextMenu dialog, int buttonindex) {
                    dialog.closeDialog();
                    switch (buttonindex) {
                        case 0:
                            handleGoAheadTap(viewList, poiItem);
                        break;
                        case 1:
                            showDeleteItemConfirmDialog(viewList, poiItem);
                        break;
                        case 2:
                            moveRoutePlanItemUp(poiItem);
                        break;
                        case 3:
                            moveRoutePlanItemDown(poiItem);
                        break;
                        case 4:
                            changeItemRoutingStartingPoint();
                        break;
                        case 5:
                            sortRoutePlanItemByGps();
                            break;
                        case 6:
                            JumpToRoutePlanMapView();
                            break;
                        case 7:
                            copyToRoutePlanner(poiItem);
                        break;
                    }
                }
            });
            dlgContextMenu.show();
        } catch (Exception ex) {
            Log.e(TAG, "showFavoriteItemContextDialog() Exception="+ex.getMessage());
        }
    }

    /**
     * Moves the POI one place earlier in the route plan and redraws the list. A false result from
     * moveItemUp shows an incomplete notice and leaves the view unchanged.
     */
    private void moveRoutePlanItemUp(DBpoi poiItem) {
        try {
            RoutePlannerList list = Config.getRouteplannerList();
            if (!list.moveItemUp(poiItem.getIdpoi())) {
                ShowLongMessage(R.string.incomplete);
            } else {
                RefreshFavorites(modeFavorite);
            }
        } catch (Exception ex) {
            Log.e(TAG, "moveRoutePlanItemUp() Exception="+ex.getMessage());
        }
    }
    /**
     * Same as moveRoutePlanItemUp, but one place later, through moveItemDown.
     */
    private void moveRoutePlanItemDown(DBpoi poiItem) {
        try {
            RoutePlannerList list = Config.getRouteplannerList();
            if (!list.moveItemDown(poiItem.getIdpoi())) {
                ShowLongMessage(R.string.incomplete);
            } else {
                RefreshFavorites(modeFavorite);
            }
        } catch (Exception ex) {
            Log.e(TAG, "moveRoutePlanItemDown() Exception="+ex.getMessage());
        }
    }

    /**
     * Removes selectedPoi from the route plan in ROUTE_PLANNER mode and from favorites in any
     * other mode, then redraws in the current mode. It does nothing when no item is selected or
     * the list is null or empty.
     */
    private void removeItemFromList() {
        if (selectedPoi != null) {
            FavoritesList list = Config.getFavorites();
            if (modeFavorite == FAVORITESVIEW_MODE.ROUTE_PLANNER) {
                list = Config.getRouteplannerList();
            }
            if (list != null && list.size() > 0) {
                list.removePoi(selectedPoi.getIdpoi());
                RefreshFavorites(modeFavorite);
            }
        }
    }
    /**
     * Puts selectedPoi first in the route plan and redraws the list. A false result is reported
     * with the GPS-unavailable notice. It acts only in ROUTE_PLANNER mode.
     */
    private void changeItemRoutingStartingPoint() {
        if (modeFavorite == FAVORITESVIEW_MODE.ROUTE_PLANNER) {
            if (selectedPoi != null) {
                if (!Config.getRouteplannerList().moveItemToFirst(selectedPoi.getIdpoi())) {
                    ShowLongMessage(R.string.gps_notavail);
                } else {
                    layoutListView.invalidate();
                    RefreshFavorites(modeFavorite);
                }
            }
        }
    }
    /**
     * Sorts the route plan by GPS distance, saves it, then reloads it from storage, so the list is
     * reread in its saved order before it is redrawn.
     */
    private void sortRoutePlanItemByGps() {
        if (modeFavorite == FAVORITESVIEW_MODE.ROUTE_PLANNER) {
            Config.getRouteplannerList().sortListForGPSDistance();
            Config.getRouteplannerList().save();
            Config.getRouteplannerList().load();

            layoutListView.invalidate();
            RefreshFavorites(modeFavorite);
        }
    }
    /**
     * A false result from addNewPoi is reported as the POI already being in the route plan.
     */
    private void copyToRoutePlanner(DBpoi poiItem) {
        if (!Config.getRouteplannerList().addNewPoi(poiItem)) {
            ShowLongMessage(R.string.favorite_alreadyadded);
        }
        else {
            ShowLongMessage(R.string.favorite_added);
        }
    }

    /**
     * Offers to add the POI from getPoiInfo to favorites (id 0) or to the route plan (id 1); Close
     * (id 2) does nothing beyond closing. The POI is read when a choice is made, not when the menu
     * opens.
     */
    protected void handleAddToFavoritesRequest() {
        try {
            if (dlgContextMenu != null) {
                dlgContextMenu.closeDialog();
                dlgContextMenu = null;
            }
            DialogContextMenuItem[] items  = {
                    new DialogContextMenuItem(R.string.contextmenu_addtofavorite, R.drawable.ic_favgray, 0),
                    new DialogContextMenuItem(R.string.contextmenu_addtorouting, R.drawable.ic_poipin, 1),
                    new DialogContextMenuItem(R.string.close, R.drawable.ic_cancel, 2)
            };
            ArrayList<DialogContextMenuItem> listItems = new ArrayList<DialogContextMenuItem>(Arrays.asList(items));
            dlgContextMenu = new DialogContextMenu(this, R.string.favorites_contextmenu_title, listItems);
            dlgContextMenu.setOnDialogQuestionListener(new DialogContextMenu.onDialogContextMenuListener() {
                public void onButtonEvent(DialogContextMenu dialog, int buttonindex) {
                    dialog.closeDialog();
                    if (buttonindex == 0) {
                        if (Config.getFavorites().addNewPoi(getPoiInfo())) {
                            ShowShortMessage(R.string.favorite_added);
                        } else {
                            ShowShortMessage(R.string.favorite_alreadyadded);
                        }
                    }
                    else if (buttonindex == 1) {
                        if (Config.getRouteplannerList().addNewPoi(getPoiInfo())) {
                            ShowShortMessage(R.string.routeplanitem_added);
                        } else {
                            ShowShortMessage(R.string.routeplanitem_notadded);
                        }
                    }
                }
            });
            dlgContextMenu.show();
        } catch (Exception ex) {
            Log.e(TAG, "handleAddToFavoritesRequest Exception="+ex.getMessage());
        }
    }

    /**
     * Builds the menu for switching to favorites, the route plan, the route map or the beacon
     * list, trimmed to the current screen, the GPS state and the list contents. When nothing
     * useful remains, it returns without showing a menu. Close carries id 3, which no branch
     * handles.
     */
    protected void handleGoToFavoritesRequest() {
        try {
            if (dlgContextMenu != null) {
                dlgContextMenu.closeDialog();
                dlgContextMenu = null;
            }
            DialogContextMenuItem[] itemsFull  = {
                    new DialogContextMenuItem(R.string.contextmenu_showfavorites, R.drawable.ic_favgray, 0),
                    new DialogContextMenuItem(R.string.contextmenu_showrouteplan, R.drawable.ic_poipin, 1),
                    new DialogContextMenuItem(R.string.contextmenu_showroutingonmap, R.drawable.ic_menu_map, 2),
                    new DialogContextMenuItem(R.string.close, R.drawable.ic_cancel, 3)
            };
            ArrayList<DialogContextMenuItem> listItemsFull = new ArrayList<DialogContextMenuItem>(Arrays.asList(itemsFull));
            // The beacon entry is offered when the beacon service runs and the beacon list has
            // entries, unless the beacon list is already on screen.
            boolean showibeacon = false;
            if (isiBeaconServiceRunning() && iBeaconsOnFavorites.size() > 0) {
                if (modeFavorite != FAVORITESVIEW_MODE.IBEACON_LIST || getCurrentViewSourceID() != NavigationBase.CURRENTVIEW_SOURCEID.FAVORITESVIEW) showibeacon = true;
            }
            // In debug mode, beacons that are detected but not yet in the beacon list also make
            // the entry appear.
            if (Config.DEBUG_SHOW_IBEACON_DETAILS) {
                if (isiBeaconServiceRunning() && (iBeaconsOnFavorites.size() > 0 || listOfDetectedBeacons.size() > 0)) {
                    if (modeFavorite != FAVORITESVIEW_MODE.IBEACON_LIST || getCurrentViewSourceID() != NavigationBase.CURRENTVIEW_SOURCEID.FAVORITESVIEW)
                        showibeacon = true;
                }
            }
            // The beacon entry gets id 4 and sits before Close, so the index removals below still
            // hit favorites (0), route plan (1) and map (2).
            if (showibeacon) {
                DialogContextMenuItem[] iFull = {
                        new DialogContextMenuItem(R.string.contextmenu_showfavorites, R.drawable.ic_favgray, 0),
                        new DialogContextMenuItem(R.string.contextmenu_showrouteplan, R.drawable.ic_poipin, 1),
                        new DialogContextMenuItem(R.string.contextmenu_showroutingonmap, R.drawable.ic_menu_map, 2),
                        new DialogContextMenuItem(R.string.contextmenu_showibeaconlist, R.drawable.ic_ibeacon, 4),
                        new DialogContextMenuItem(R.string.close, R.drawable.ic_cancel, 3)
                };
                listItemsFull = new ArrayList<DialogContextMenuItem>(Arrays.asList(iFull));
            }
            // Holds only favorites and Close; it is used both without GPS and when the route plan
            // is empty.
            DialogContextMenuItem[] itemsNoGPS  = {
                    new DialogContextMenuItem(R.string.contextmenu_showfavorites, R.drawable.ic_favgray, 0),
                    new DialogContextMenuItem(R.string.close, R.drawable.ic_cancel, 3)
            };
            DialogContextMenuItem[] itemsFaviBeacon  = {
                    new DialogContextMenuItem(R.string.contextmenu_showfavorites, R.drawable.ic_favgray, 0),
                    new DialogContextMenuItem(R.string.contextmenu_showibeaconlist, R.drawable.ic_ibeacon, 4),
                    new DialogContextMenuItem(R.string.close, R.drawable.ic_cancel, 3)
            };
            ArrayList<DialogContextMenuItem> listItems;
            // With GPS and an empty route plan, only favorites and the beacon list can be offered.
            // With the beacon entry and empty favorites, the menu becomes [beacon list, Close].
            // Without the beacon entry, empty favorites show a notice, and a favorites view
            // already on screen shows nothing.
            if (isGPSAvailable()) {
                if (Config.getRouteplannerList().isEmpty()) {
                    listItems = new ArrayList<DialogContextMenuItem>(Arrays.asList(itemsNoGPS));
                    if (showibeacon) {
                        listItems = new ArrayList<DialogContextMenuItem>(Arrays.asList(itemsFaviBeacon));
                        if (Config.getFavorites().isEmpty()) {
                            listItems.remove(0);
                        }
                    }
                    else  if (Config.getFavorites().isEmpty()) {
                        ShowLongMessage(R.string.favorite_empty);
                        return;
                    }
                    else if (getCurrentViewSourceID() == NavigationBase.CURRENTVIEW_SOURCEID.FAVORITESVIEW && modeFavorite == FAVORITESVIEW_MODE.FAVORITES) {
                        return; //already showing the favorites, nothing else to offer
                    }
                }
                else {
                    // listItemsFull is used directly, so the removals change it. Example: on the
                    // map view, with no beacon entry and empty favorites, [favorites, route plan,
                    // map, Close] loses the map at index 2 and favorites at index 0, leaving
                    // [route plan, Close], which is shown.
                    listItems = listItemsFull;
                    if (getCurrentViewSourceID() == NavigationBase.CURRENTVIEW_SOURCEID.MAPVIEW) {
                        listItems.remove(2);
                    } else if (getCurrentViewSourceID() == NavigationBase.CURRENTVIEW_SOURCEID.FAVORITESVIEW && modeFavorite == FAVORITESVIEW_MODE.ROUTE_PLANNER) {
                        listItems.remove(1);
                    }
                    // && binds tighter than ||, so favorites are dropped when they are empty, or
                    // when the favorites list is already on screen.
                    if (Config.getFavorites().isEmpty() ||
                        getCurrentViewSourceID() == NavigationBase.CURRENTVIEW_SOURCEID.FAVORITESVIEW && modeFavorite == FAVORITESVIEW_MODE.FAVORITES) {
                            listItems.remove(0); //remove the first item
                    }
                    // A menu holding only Close would offer nothing, so it is skipped.
                    if (listItems.size() <= 1) {
                        return; //no need to show an one item menu view
                    }
                }
            }
            else {
                // Without GPS only favorites can be offered, and never from the favorites screen
                // itself.
                if (getCurrentViewSourceID() == NavigationBase.CURRENTVIEW_SOURCEID.FAVORITESVIEW) {
                    return; //not allowed, no GPS and we are in FavoritesView..
                }
                if (Config.getFavorites().isEmpty()) {
                    ShowLongMessage(R.string.favorite_empty);
                    return;
                }
                listItems = new ArrayList<DialogContextMenuItem>(Arrays.asList(itemsNoGPS));
            }
            dlgContextMenu = new DialogContextMenu(this, R.string.favorites_contextmenu_title, listItems);
            dlgContextMenu.setOnDialogQuestionListener(new DialogContextMenu.onDialogContextMenuListener() {
                public void onButtonEvent(DialogContextMenu dialog, int buttonindex) {
                    dialog.closeDialog();

                    // The mode is stored before each jump, so any later code that reads
                    // modeFavorite sees the chosen list.
                    if (buttonindex == 0) {
                        modeFavorite = FAVORITESVIEW_MODE.FAVORITES;
                        JumpToFavorites(modeFavorite);
                    } else if (buttonindex == 1) {
                        modeFavorite = FAVORITESVIEW_MODE.ROUTE_PLANNER;
                        JumpToFavorites(modeFavorite);
                    }
                    else if (buttonindex == 2) {
                        JumpToRoutePlanMapView();
                    }
                    else if (buttonindex == 4) {
                        modeFavorite = FAVORITESVIEW_MODE.IBEACON_LIST;
                        JumpToFavorites(modeFavorite);
                    }
                }
            });
            dlgContextMenu.show();
        } catch (Exception ex) {
            Log.e(TAG, "handleGoToFavoritesRequest Exception="+ex.getMessage());
        }
    }

    /**
     * Opens the map with the route plan drawn on it. The plan is loaded if it is empty in memory;
     * if it is still empty the method stops with a notice, and without GPS it only warns. The map
     * type goes as the ordinal of PATH_ROUTING_PLAN_MARKERS in string form, with useroutinglist
     * set to true.
     */
    protected void JumpToRoutePlanMapView() {
        try {
            RoutePlannerList list = Config.getRouteplannerList();
            if (list.isEmpty()) {
                list.load();
                if (list.isEmpty()) {
                    ShowShortMessage(R.string.favorite_empty);
                    return;
                }
            }
            if (!isGPSAvailable()) {
                ShowShortMessage(R.string.gps_notavail);
            }
            else {
                List<NameValuePair> parameters = new ArrayList<NameValuePair>();
                int maptype = MapMenuView.MAPTYPE_TO_SHOW.PATH_ROUTING_PLAN_MARKERS.ordinal();
                parameters.add(new BasicNameValuePair("maptype", String.valueOf(maptype)));
                parameters.add(new BasicNameValuePair("useroutinglist", "true"));
                JumpToMapView(parameters);
            }
        } catch (Exception ex) {
            Log.e(TAG, "JumpToRoutePlanMapView Exception="+ex.getMessage());
        }
    }


    protected FAVORITESVIEW_MODE getFavoritesMode() {
        return modeFavorite;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
   }
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        return super.onContextItemSelected(item);
    }

    /**
     * doInBackground does nothing, so the task's only effect is the reload in onPostExecute, which
     * runs after DatabaseHasChanged has returned.
     */
    private class LoadFavListsTask extends AsyncTask<Void, Void, String> {
        public LoadFavListsTask() {
        }

        @Override
        protected String doInBackground(Void... params) {
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // Both lists are reloaded in place on the main thread, since the list on screen reads
            // them while it draws. The screen is not refreshed here.
            Config.getRouteplannerList().load();
            Config.getFavorites().load();
        }
    }

    /**
     * The reload runs once the task reports back on the main thread. This method returns the
     * parent's result at once and does not wait for the lists to load.
     */
    protected boolean DatabaseHasChanged() {
        // A new task is made on each call, because an AsyncTask instance can be executed only
        // once.
        LoadFavListsTask task = new LoadFavListsTask();
        task.execute();
        return super.DatabaseHasChanged();
    }

    /**
     * Calls the parent first, then rebuilds iBeaconsOnFavorites inside runOnUiThread, so the list
     * is never changed off the UI thread while the beacon list view reads it.
     */
    protected void notifyBeaconPresenterDataHasChanged(final BeaconItemList beaconinfo) {
        super.notifyBeaconPresenterDataHasChanged(beaconinfo);
        try {
            runOnUiThread(new Runnable() {
                public void run() {
                    iBeaconsOnFavorites.clear();
                    // The list is cleared before this check, so a null or empty update leaves no
                    // beacons and returns to the root menu instead of refreshing the list.
                    if (beaconinfo == null || beaconinfo.isEmpty()) {
                        ShowRootMenu();
                        return;
                    }

                    for (BeaconItem item : beaconinfo) {
                        DBibeacons dbitem = item.getDbBeacon();
                        if (Config.DEBUG_SHOW_IBEACON_DETAILS) {
                            // In debug mode, beacons whose title starts with [REM or [INV are left
                            // out; beacons with a null title are kept.
                            if (dbitem.title == null || (!dbitem.title.startsWith("[REM") && !dbitem.title.startsWith("[INV"))) {
                                // Writes a status line into the kept beacon's comment. Example:
                                // distance 3.46 with activedist 5 and ACTIVE_IN_ZONE gives
                                // Distance: 3.5m Shown within 5.0m, where the .0 is literal text
                                // after the integer.
                                dbitem.comment = String.format("Distance: %.1fm Shown %s %d.0m", item.beacon.getDistance(),
                                        dbitem.activetype == DBibeacons.IBEACON_ACTIVE_ACTION.ACTIVE_IN_ZONE.ordinal() ? "within" : "moving away from",
                                        dbitem.activedist);
                                iBeaconsOnFavorites.add(dbitem);
                            }
                        }
                        else {
                            iBeaconsOnFavorites.add(dbitem);
                        }
                    }
                    //refresh the list
                    if (modeFavorite == FAVORITESVIEW_MODE.IBEACON_LIST && getCurrentViewSourceID() == NavigationBase.CURRENTVIEW_SOURCEID.FAVORITESVIEW) {
                        if (layoutListView != null) {
                            adapter = null;
                            FavoriteiBeaconListAdapter adptr = new FavoriteiBeaconListAdapter(getApplicationContext(), iBeaconsOnFavorites);
                            layoutListView.setAdapter(adptr);
                            layoutListView.requestLayout();
                        }
                    }
                }
            });
        } catch (Exception ex) {
            Log.e(TAG, "notifyBeaconPresenterDataHasChanged() Exception="+ex.getMessage());
        }
    }
    /**
     * Acts on a tapped beacon by its type. URL types open a web page, POI types a detail page,
     * menu-list types the next menu list, and any other type shows its message. Null items and
     * items that fail isValid are ignored.
     */
    private void IBeaconMenuActionRequested(DBibeacons item) {
        try {
            if (item != null && item.isValid()) {
                switch (item.getTypeEnum()) {
                case TEXT_MESSAGE_AND_URL:
                case SHOW_URL_ONLY:
                        beaconShowURL(item);
                    break;
                case TEXT_MESSAGE_AND_POI:
                case SHOW_POI_ONLY:
                        beaconShowPoi(item);
                    break;
                case TEXT_MESSAGE_AND_MENULIST:
                case SHOW_MENULIST_ONLY:
                        beaconShowMenulist(item);
                    break;
                default: //all others..
                        beaconShowMessage(item);
                    break;
                }
            }
        } catch (Exception ex) {
            Log.e(TAG, "IBeaconMenuActionRequested() Exception="+ex.getMessage());
        }
    }
    /**
     * Shows the beacon's text in an OK dialog; nothing is shown when title is null. A missing
     * message is replaced with a placeholder in the item itself. A title that hasTitle rejects
     * falls back to the default dialog title.
     */
    private void beaconShowMessage(DBibeacons item) {
        try {
            if (item.title != null) {
                if (!item.hasMessage()) item.message = "[Data is not available now]";
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                if (item.hasTitle()) {
                    builder.setTitle(item.title);
                } else {
                    builder.setTitle(R.string.dialog_title);
                }
                builder.setMessage(item.message);
                builder.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                AlertDialog dlg = builder.create();
                dlg.show();
            }
        } catch (Exception ex) {
            Log.e(TAG, "beaconShowMessage() Exception="+ex.getMessage());
        }
    }
    /**
     * With a POI id above zero, the message-and-POI type asks first and opens the POI on Yes,
     * while the POI-only type opens it at once. Without such an id the beacon is shown as a plain
     * message.
     */
    private void beaconShowPoi(final DBibeacons item) {
        try {
            if (item.getIdpoi() > 0) {
                if (!item.hasMessage()) item.message = "[Data is not available now]";
                if (item.getTypeEnum() == DBibeacons.IBEACON_TYPE.TEXT_MESSAGE_AND_POI) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    if (item.hasTitle()) {
                        builder.setTitle(item.title);
                    } else {
                        builder.setTitle(R.string.dialog_title);
                    }
                    builder.setMessage(item.message);
                    builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            GoToPoi(item.getIdpoi());
                        }
                    });
                    builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    AlertDialog dlg = builder.create();
                    dlg.show();
                } else { //only poi
                    GoToPoi(item.getIdpoi());
                }
            }
            else {
                beaconShowMessage(item);
            }
        } catch (Exception ex) {
            Log.e(TAG, "beaconShowPoi() Exception="+ex.getMessage());
        }
    }
    /**
     * Follows the same pattern as beaconShowPoi for menu lists. The list opens through the
     * DBM_GOTO_NEXT_MENULIST action with this screen as the source, and a menu-list id of zero or
     * below falls back to the message dialog.
     */
    private void beaconShowMenulist(final DBibeacons item) {
        try {
            if (item.getIdmenulist() > 0) {
                if (!item.hasMessage()) item.message = "[Data is not available now]";
                if (item.getTypeEnum() == DBibeacons.IBEACON_TYPE.TEXT_MESSAGE_AND_MENULIST) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    if (item.hasTitle()) {
                        builder.setTitle(item.title);
                    } else {
                        builder.setTitle(R.string.dialog_title);
                    }
                    builder.setMessage(item.message);
                    builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            MenuActionFor(DataHandlerMenu.MENU_ACTION.DBM_GOTO_NEXT_MENULIST.ordinal(),
                                    item.getIdmenulist(), NavigationBase.CURRENTVIEW_SOURCEID.FAVORITESVIEW, null);

                        }
                    });
                    builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    AlertDialog dlg = builder.create();
                    dlg.show();
                } else {
                    //only menulist
                    MenuActionFor(DataHandlerMenu.MENU_ACTION.DBM_GOTO_NEXT_MENULIST.ordinal(),
                            item.getIdmenulist(), NavigationBase.CURRENTVIEW_SOURCEID.FAVORITESVIEW, null);
                }
            }
            else {
                beaconShowMessage(item);
            }
        } catch (Exception ex) {
            Log.e(TAG, "beaconShowMenulist() Exception="+ex.getMessage());
        }
    }
    /**
     * Opens the beacon's URL only when hasUrl is true and isOnline(false) returns true. Otherwise
     * it falls back to the message dialog, which shows nothing when title is null.
     */
    private void beaconShowURL(final DBibeacons item) {
        try {
            if (item.hasUrl() && isOnline(false)) {
                if (!item.hasMessage()) item.message = "[Data is not available now]";
                if (item.getTypeEnum() == DBibeacons.IBEACON_TYPE.TEXT_MESSAGE_AND_URL) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    if (item.hasTitle()) {
                        builder.setTitle(item.title);
                    } else {
                        builder.setTitle(R.string.dialog_title);
                    }
                    builder.setMessage(item.message);
                    builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            GoToWebPage(item.url);
                        }
                    });
                    builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    AlertDialog dlg = builder.create();
                    dlg.show();
                } else { //only URL
                    GoToWebPage(item.url);
                }
            }
            else {
                beaconShowMessage(item);
            }
        } catch (Exception ex) {
            Log.e(TAG, "beaconShowURL() Exception="+ex.getMessage());
        }
    }

    /**
     * Row adapter for favorites and the route plan. Taps open the POI, long taps open the context
     * menu and delete taps open the confirm dialog, each recording selectedPoi first.
     */
    class FavoriteListAdapter extends PoiListAdapter {
        public FavoriteListAdapter(Context context) {
            super(context, Config.getFavorites(), true);
        }
        public FavoriteListAdapter(Context context, FAVORITESVIEW_MODE mode) {
            // Uses the route plan for ROUTE_PLANNER and favorites for any other mode.
            super(context, mode == FAVORITESVIEW_MODE.ROUTE_PLANNER ? Config.getRouteplannerList() : Config.getFavorites(), false, true);
        }

        /**
         * In route-planner mode with GPS, the distance text shows getGpsRelativeDistance in bold
         * and getGpsDistance below it in blue after a ⊙ sign. Both values are truncated to int
         * before formatting, so 1234.9 becomes 1234.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewGroup cellview = (ViewGroup) super.getView(position, convertView, parent);
            try {
                if (cellview != null && modeFavorite == FAVORITESVIEW_MODE.ROUTE_PLANNER &&
                        isGPSAvailable()) {
                    DBpoi item = poilist.get(position);
                    TextView distinfo = (TextView) cellview.findViewById(R.id.poilistitem_dist_text);
                    if (item != null && distinfo != null) {
                        double currdist = item.getGpsDistance();
                        double reldist = item.getGpsRelativeDistance();
                        // At 10000000 or above, the text is cleared and hidden. INVISIBLE keeps
                        // the view's space in the row, unlike GONE.
                        if (currdist < 10000000) {
                            distinfo.setVisibility(View.VISIBLE);
                            String currdistText = getDistanceTextFor((int)currdist);
                            String reldistText = getDistanceTextFor((int)reldist);
                            // A relative distance of exactly zero shows 0 km, or a bold 0 when
                            // getIdstorylist is above zero.
                            if (reldist == 0) {
                                Spanned html = Html.fromHtml("<p>0 km</p><br><font color=\"#0066ff\" size=\"1\">\u2299 " + currdistText + "</font>");
                                if (item.getIdstorylist() > 0) { //is it a story?
                                    html = Html.fromHtml("<b>0</b><br><font color=\"#0066ff\" size=\"1\">\u2299 " + currdistText + "</font>");
                                }
                                distinfo.setText(html);
                            }
                            else  {
                                Spanned html = Html.fromHtml("<b>" + reldistText + "</b><br><font color=\"#0066ff\" size=\"1\">\u2299 " + currdistText + "</font>");
                                distinfo.setText(html);
                            }
                        } else {
                            distinfo.setText("");
                            distinfo.setVisibility(View.INVISIBLE);
                        }
                    }
                }
                // A null cell is logged and still returned to the ListView.
                if (cellview == null) {
                    Log.e(TAG, "!!! getView() NULL VIEW is not acceptable");
                }
            } catch (Exception ex) {
                Log.e(TAG, "getView() Exception="+ex.getMessage());
            }
            return cellview;

        }

        protected void ButtonClicked(View v, DBpoi item) {
            selectedPoi = item;
            handleGoAheadTap(v, item);
        }
        protected void ButtonLongClicked(View viewList, DBpoi poiItem) {
            try {
                selectedPoi = poiItem; //keep it for later.. when context menu item is selected
                showFavoriteItemContextDialog(viewList, poiItem);
            } catch (Exception ex) {
                Log.e(TAG, "ButtonLongClicked() Exception="+ex.getMessage());
            }
        }
        protected void DeleteButtonClicked(View v, DBpoi item) {
            selectedPoi = item; //keep it for later.. when context menu item is selected
            showDeleteItemConfirmDialog(v, item);
        }
    }

    /**
     * Row adapter for the beacon list; a tap on a row hands the beacon to
     * IBeaconMenuActionRequested.
     */
    class FavoriteiBeaconListAdapter extends iBeaconListAdapter {
        /**
         * Without a list argument it shows iBeaconsOnFavorites.
         */
        public FavoriteiBeaconListAdapter(Context context) {
            super(context, iBeaconsOnFavorites);
        }
        public FavoriteiBeaconListAdapter(Context context, IBeaconsList list) {
            super(context, list);
        }

        protected void ButtonClicked(ViewGroup viewGroup, DBibeacons item) {
            IBeaconMenuActionRequested(item);
        }
    }

}
