/*
 * Builds and manages the second-level menu screen on top of the inherited view chain. It keeps one
 * LocalMenuList and a dirty flag: getSecondView reloads the list only when needed, inflates the
 * secondview layout, and drawSecondMenuView attaches the header, footer, gestures, theme and
 * adapter. Database, web update and unlimited-level callbacks only set the flag, so the reload
 * happens on the next getSecondView call. Most overrides handle the event here only while
 * getCurrentViewSourceID() is SECONDVIEW and otherwise pass it to super. initActivity must run
 * first, because it creates the list that every other method reads.
 */
package com.melrebex.projects.cityapp.ui;

import android.content.Context;
import android.graphics.Rect;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.melrebex.projects.cityapp.AppTheme;
import com.melrebex.projects.cityapp.EventLoggingList;
import com.melrebex.projects.cityapp.LocalMenuList;
import com.melrebex.projects.cityapp.database.DBmenu;
import com.melrebex.projects.cityapp.database.DBmenulist;
import com.melrebex.projects.cityapp.database.DataHandlerMenu;
import com.melrebex.projects.cityapp.ui.forms.ToolbarHandler;
import com.melrebex.wds.FileUtility;
import com.melrebex.wds.WdsConfig;

import info.cityapp.salzburg.R;

public class SecondMenuView extends ThirdMenuView {

    private static String TAG = "SecondMenuView";

    /**
     * Stays null until initActivity builds it, and stays null if that construction throws, which
     * is why most methods check it first.
     */
    private LocalMenuList menulist = null;
    /**
     * Rebuilt by every drawSecondMenuView and by each sort toggle, and reset to null at the start
     * of getSecondView.
     */
    private SecondListAdapter adapter;

    /**
     * Dirty flag. DatabaseHasChanged, WebApiUpdateHasChanged and
     * invalidateSecondListForUnlimitedChildren set it; initActivity and a reload in getSecondView
     * clear it.
     */
    private boolean isDataChanged = false;

    /**
     * Both references point into the most recently inflated layout; freeUpMemory drops viewLayout
     * when another view is current.
     */
    private ListView layoutListView;
    private ViewGroup viewLayout;

    /// INIT -------------------------------------------------------------------------

    @Override protected void initActivity() {

        // Parent initialisation runs before the list is built from the inherited database and
        // webApiService fields.
        super.initActivity();

        // A failure here is only logged. The list can then remain null, and getSecondView would
        // throw on it and return its previous layout.
        try {

            menulist = new LocalMenuList(this, database, webApiService.getContentServerPathForImages());

            menulist.enableDownloadManager();

            // A freshly built list has nothing pending, so the next getSecondView decides on the
            // id and parent info alone.
            isDataChanged = false;
        }
        catch ( Exception ex ) {
            Log.e( TAG, "initActivity Exception="+ex.getMessage() );
        }
    }

    /**
     * Returns the newly inflated layout for the given list id. If anything throws, the error is
     * logged and the previous viewLayout is returned instead, which may be null or an older
     * layout.
     */
    public ViewGroup getSecondView( int idmenulist ) {

        try {

            // The GPS/online warning only appears when the debug flag is on; it never blocks
            // building the view.
            if ( Config.DEBUG_SHOW_GPSINFO ) {
                if ( !isGPSAvailable() || !isOnline() ) {
                    ShowLongMessage( "GPS is missing or offline" );
                }
            }

            // Stays null if inflation or the list-view lookup fails, because only
            // drawSecondMenuView assigns a new adapter.
            adapter = null;

            // Cached items are reused only when the id matches, nothing is dirty and parent info
            // exists. For example, showing list 12 and then asking for 12 again reuses it, while
            // asking for 15 reloads and logs.
            if ( menulist.getMenuListID() != idmenulist || isDataChanged || menulist.getMenuListParent() == null ) {

                menulist.addFromMenulist( idmenulist );
                isDataChanged = false;

                // The event is logged only on a reload, so showing the same list again from cache
                // is not logged twice.
                addNewEventToLog( EventLoggingList.LOGGING_EVENTS.SECONDLEVEL, idmenulist, menulist.getMenuListName() );
            }

            // The title is set on every call, including when the cached list is reused.
            setMenuListTitle( getSafeString(menulist.getMenuListTitle(idmenulist)) );

            /// VIEW: SHOW LIST --------------------------------------------

            // <LinearLayout> outer layout for listview
            viewLayout = (ViewGroup)getLayoutInflater().inflate(R.layout.secondview, null);

            // <ListView>     the listview itself (don't modify id)
            if ( viewLayout != null && viewLayout instanceof ViewGroup ) {
                View vlist = viewLayout.findViewById( R.id.listview );
                if ( vlist != null && vlist instanceof ListView ) {
                    layoutListView = (ListView) vlist;
                    // Drawing happens only when the inner ListView is found; otherwise the bare
                    // layout is returned without an adapter.
                    drawSecondMenuView();
                }
                else {
                    Log.e( TAG, "getSecondView() Invalid layout file. Missing inner listview in secondview.xml" );
                }
            }
            else {
                Log.e( TAG, "getSecondView() Invalid layout file: secondview.xml" );
            }
        }
        catch ( Exception ex ) {
            Log.e( TAG, "getSecondView() Exception=" + ex.getMessage() );
        }

        return viewLayout;
    }

    /**
     * Needs layoutListView and viewLayout to be set; getSecondView and MenuItemUpdatesAreReady
     * call it after those are assigned.
     */
    private void drawSecondMenuView() {

        ShowTableHeaderImage( layoutListView, menulist );   // MAY ADD header listview, so do it first!
        ShowTableFooter( layoutListView );
        addGestureHandlerToMenuBackground( layoutListView );

        adjustPageBackgroundTheme( viewLayout );

        // The adapter is attached only after the header and footer views are added, since older
        // ListView versions reject header views added after setAdapter.
        adapter = new SecondListAdapter( this, menulist );
        layoutListView.setAdapter( adapter );

        // Asks for a new layout pass so the added header, footer and theme changes are measured.
        viewLayout.requestLayout();
    }

    @Override
    protected void freeUpMemory() {

        super.freeUpMemory();

        // The layout is released only while the user is on another view; the visible second view
        // is never torn down here.
        if ( getCurrentViewSourceID() != CURRENTVIEW_SOURCEID.SECONDVIEW ) {

            try {
                if ( viewLayout != null && viewLayout instanceof ViewGroup && viewLayout.getChildCount() > 0 ) {
                    viewLayout.removeAllViews();
                }
                // Once this is null, getSecondView must inflate a fresh layout before the screen
                // can be shown again.
                viewLayout = null;
            }
            catch ( Exception ex ) {
                WdsConfig.LOG_E( TAG, "freeUpPOIMemory() Exception=" + ex.getMessage() );
            }
        }
    }

    /**
     * Has an effect only when unlimited menu levels are configured. It empties the list and its
     * parent info and marks it dirty, so the next getSecondView reloads even for the same id.
     */
    protected void invalidateSecondListForUnlimitedChildren() {

        // MAKE SURE SECOND MENULIST GETS NEW CHILDREN IF AVAILABLE

        if ( Config.NAVIGATION_MENU_UNLIMITED_LEVEL ) {

            if ( menulist != null ) {
                menulist.clearParentInfo();
                menulist.clear();
                isDataChanged = true;
            }
        }
    }

    @Override
    protected void MenuItemUpdatesAreReady() {

        // VIEW IS ALREADY INSTANTIATED (LISTVIEW)

        try {
            // The list is reloaded in place only while this level is on screen with a built
            // ListView; every other case, including an exception, falls through to super.
            if ( menulist != null && layoutListView != null && getCurrentViewSourceID() == CURRENTVIEW_SOURCEID.SECONDVIEW ) {

                // Reload Menulist with New Items from DB
                menulist.addFromMenulist( menulist.getMenuListID() );

                // Redrawing builds a new adapter over the reloaded items and adds the header and
                // footer again.
                drawSecondMenuView();   // Redraw the view

                return;     // INSTEAD OF CALLING super
            }
        }
        catch ( Exception ex ) {
            Log.e( TAG, "MenuItemUpdatesAreReady Exception="+ex.getMessage() );
        }

        super.MenuItemUpdatesAreReady();

    }

    @Override public void fileIsDownloaded( final String fullpathname ) {

        // Called for any downloaded file. Figure out if that is our header image so that it can be shown -----------------

        try {

            // Matching is attempted only while this view is current and built; super is still
            // notified about every downloaded file.
            if ( getCurrentViewSourceID() == CURRENTVIEW_SOURCEID.SECONDVIEW && menulist != null && layoutListView != null && fullpathname != null ) {

                // Offline map images and non-image files are ignored, and a list without parent
                // info has no header to match.
                if ( menulist.getMenuListParent() != null && FileUtility.isThisImageFile(fullpathname) && !isFileOfflineMapImage(fullpathname) ) {

                    // View.postDelayed runs the check on the UI thread, 100 ms later, because the
                    // image view may only be changed there.
                    viewLayout.postDelayed( new Runnable() {
                        @Override public void run() {

                            // Load image in UI-Thread

                            try {
                                // STEP 1:  Check for MenuList Header Image: Give priority to local custom menu header image

                                String fheadername = menulist.getMenuListParent().getHeaderImageName();
                                // Header names of four characters or fewer are skipped. A longer
                                // name matches when it is any substring of the path, so "top.jpg"
                                // matches ".../images/top.jpg".
                                if ( fheadername != null && menulist.hasMenuHeaderImage() && fheadername.length() > 4 && fullpathname.contains( fheadername ) ) {
                                    changeMenuHeaderImageIfOn( layoutListView, fheadername, menulist );
                                }

                                // STEP 2:  Check for the top banner image

                                else if ( menulist.hasTopBanner() && fullpathname.length() > 4 ) {
                                    String fname = menulist.getTopBannerImageFileName();
                                    if ( fname != null && fullpathname.contains( fname ) ) {
                                        changeMenuHeaderImageIfOn(layoutListView, fname, menulist);
                                    }
                                }
                            }
                            catch ( Exception ex ) {
                                Log.e( TAG, "fileIsDownloaded Exception="+ex.getMessage() );
                            }
                        }
                    }, 100 );
                }
            }

            // Called for every file, whether or not it matched, so the parent views still see
            // every download.
            super.fileIsDownloaded( fullpathname );
        }
        catch ( Exception ex ) {
            Log.e( TAG, "fileIsDownloaded Exception="+ex.getMessage() );
        }
    }

    @Override
    protected boolean DatabaseHasChanged() {

        boolean retc = false;

        // Mark data as Changed

        try {
            // The result of super is ignored; true is returned whenever super did not throw.
            super.DatabaseHasChanged();

            // Level 2 has to be classified Invalid too
            isDataChanged = true;
            retc = true;
        }
        catch ( Exception ex ) {
            Log.e( TAG, "DatabaseHasChanged()="+ex.getMessage() );
        }
        return retc;
    }

    @Override
    public boolean WebApiUpdateHasChanged() {

        super.WebApiUpdateHasChanged();

        // Marks the second level dirty as well, so this method always returns true.
        isDataChanged = true;

        return isDataChanged;
    }

    // MENU-HEADER ----------------

    @Override public void MenuHeaderClicked( View view ) {

        if ( getCurrentViewSourceID() == CURRENTVIEW_SOURCEID.SECONDVIEW ) {

            DBmenu item = menulist.getTopBanner();

            // Runs the banner's action unless it is DO_NOTHING or NULL, or SHOW_POI with
            // actiondata 0. A SHOW_POI with actiondata 7, for example, is passed on.
            if ( item != null && item.getAction() != DataHandlerMenu.MENU_ACTION.DBM_DO_NOTHING.ordinal() && item.getAction() != DataHandlerMenu.MENU_ACTION.DBM_NULL.ordinal() &&
                                               ( item.getAction() != DataHandlerMenu.MENU_ACTION.DBM_SHOW_POI.ordinal() || item.getActiondata() != 0 ) ) {

                MenuActionFor( item.getAction(), item.getActiondata(), CURRENTVIEW_SOURCEID.SECONDVIEW, item.getIconurl() );
            }

        }
        else {
            super.MenuHeaderClicked( view );
        }
    }

    @Override public void MenuHeaderSwipeLeft( View view ) {

        if ( getCurrentViewSourceID() == CURRENTVIEW_SOURCEID.SECONDVIEW ) {

            // On this level a left swipe on the header acts like a tap.
            MenuHeaderClicked( view );
        }
        else {
            super.MenuHeaderSwipeLeft( view );
        }
    }

    // ACTION FOR SEARCHFORM (TOOLBAR) - KEY BOARD CALLS THIS ----------

    @Override public void ToolbarButtonKeyBoardDismissed( final ToolbarHandler toolbar ) {

        // Handles only the KA4BMENU toolbar on the root view with an active search; every other
        // case goes to super.
        if ( getCurrentViewSourceID() == CURRENTVIEW_SOURCEID.SECONDVIEW && viewLayout != null && isThemeToolbarOnRootview() && toolbar != null && toolbar.isAvailable() &&
                toolbar.type == AppTheme.TOOLBAR_LAYOUT_TYPES.TOOLBAR_LAYOUT_KA4BMENU && toolbar.isSearchContainerActive() ) {

            // Rebuild the second view delayed, after the keyboard has been dismissed

            viewLayout.postDelayed( new Runnable() {
                @Override public void run() {
                    // Checked again after the 250 ms delay, since freeUpMemory may have dropped
                    // the layout in the meantime.
                    if ( viewLayout != null && layoutListView != null ) {
                        // Java evaluates arguments left to right, so the old viewLayout is read
                        // before getSecondView overwrites the field with the new layout; the
                        // switcher receives old and new.
                        replaceAtViewSwitcher( viewLayout, getSecondView(getSecondMenuListID()) );
                    }
                }
            },250 );
        }
        else {
            super.ToolbarButtonKeyBoardDismissed( toolbar );
        }
    }

    // TOOLBAR ITEMS ------------------

    @Override protected void sortMenuListToolbarAction() {

        if ( getCurrentViewSourceID() == CURRENTVIEW_SOURCEID.SECONDVIEW ) {

                // Resorting only rebuilds the adapter over the same ListView; the header and
                // footer are not added again.
                menulist.sortToggleAction();
                adapter = new SecondListAdapter( this, menulist );
                layoutListView.setAdapter( adapter );
                layoutListView.invalidate();
        }
        else {
            super.sortMenuListToolbarAction();
        }
    }

    @Override protected void ToolbarActionAroundMe( ToolbarHandler toolbar, ToolbarHandler.ToolbarItem item ) {

        if ( getCurrentViewSourceID() == CURRENTVIEW_SOURCEID.SECONDVIEW ) {

            if ( isGPSAvailable() ) {
                // Needs a GPS fix; otherwise only a message is shown.
                JumpToAroundMeFor( menulist );
            }
            else {
                ShowLongMessage( R.string.gps_notavail );
            }
        }
        else {
            super.ToolbarActionAroundMe( toolbar, item );
        }
    }

    // DOWNLOAD-all for all current menulist without stop -------------------------

    @Override public void HandleDownloadRequest( ToolbarHandler.ToolbarItem item ) {

        // Downloads are refused while disabled or while the download-all dialog is already open.
        // The message appears only on this level, and other levels get nothing because super is
        // not called here.
        if ( !isDownloadEnabled() || ( dlgDownloadAll != null && dlgDownloadAll.isShowing() ) ) {

            if ( getCurrentViewSourceID() == CURRENTVIEW_SOURCEID.SECONDVIEW ) {
                ShowLongMessage( R.string.notavailable );
            }
        }
        else {
            if ( getCurrentViewSourceID() == CURRENTVIEW_SOURCEID.SECONDVIEW ) {
                showDownloadDialogBox( menulist );
            }
            else {
                super.HandleDownloadRequest( item );
            }
        }
    }

    // HELPERS ----------------------

    @Override
    public DBmenulist getSecondLevelMenulistInfo() {
        // menulist is sometimes null
        return menulist != null ? menulist.getMenuListParent() : null;
    }

    @Override
    public boolean isSecondLevelViewValid() {
        // An id of 0 or below counts as no list; getSecondMenuListID also returns 0 when the list
        // is null.
        return menulist != null && menulist.getMenuListID() > 0;
    }

    @Override
    public LocalMenuList getSecondMenuList() {
        return menulist;
    }

    @Override
    public int getSecondMenuListID() {
        return menulist != null ? menulist.getMenuListID() : 0;
    }

    // USER SWIPES ------------------------------------------------

    @Override protected boolean NavigateToPreviousScreen() {

        // On this level every branch returns true. Only when this level is not current, or an
        // exception is thrown, does super decide.
        boolean retc = true;

        try {

            if ( getCurrentViewSourceID() == CURRENTVIEW_SOURCEID.SECONDVIEW ) {

                // USER INITIATED BACKCALL -----------------------------------------------------

                if ( getPreviousViewSourceID() == CURRENTVIEW_SOURCEID.SEARCHVIEW || getPreviousViewSourceID() == CURRENTVIEW_SOURCEID.SECONDVIEW ) {

                    if ( menulist != null && menulist.getMenuListID() > 0 ) {

                        // A list owned by the root menu goes straight home instead of to a parent
                        // list.
                        if ( menulist.isThisMenulistOwnedByRootmenu() ) {
                            NavigationHomeButton( false );
                            return retc;
                        }
                        int idcurr   = menulist.getMenuListID();
                        DBmenu parentMenuItem = menulist.getParentMenuItemOf();
                        // Goes up one level when the parent item names a different list, for
                        // example from list 15 to its parent's list 12. If it points back to 15 or
                        // has no id, nothing moves and true is still returned.
                        if ( parentMenuItem != null && parentMenuItem.idmenulist > 0 && idcurr != parentMenuItem.idmenulist ) {
                            JumpToSecondMenuLevel( parentMenuItem.idmenulist, CURRENTVIEW_SOURCEID.SECONDVIEW );
                            return retc;
                        }
                    }
                    return retc;
                }
                else if ( getPreviousViewSourceID() == CURRENTVIEW_SOURCEID.FAVORITESVIEW && modeFavorite == FavoritesMenuView.FAVORITESVIEW_MODE.IBEACON_LIST ) {
                    // Coming from the IBEACON_LIST must return back to FAVORITESVIEW
                    JumpToFavorites( FavoritesMenuView.FAVORITESVIEW_MODE.IBEACON_LIST );
                    return retc;
                }

                // Any other origin than Searchview or Secondview:  Go back to Home
                // --------------------------------------------------------------------------------------------------------------------------

                if ( Config.NAVIGATION_MENU_UNLIMITED_LEVEL ) {

                    // With unlimited levels the helper picks the previous level instead of going
                    // home.
                    handleUnlimitedMenuLevelBackToPrev();
                    return retc;
                }


                NavigationHomeButton( false );             // Return to Home Level
                return retc;
            }
        }
        catch ( Exception ex ) {
            Log.e( TAG, "NavigateToPreviousScreen Exception="+ex.getMessage() );
        }

        retc = super.NavigateToPreviousScreen();  // superclass handles Back-button

        return retc;
    }

    // BADGES -----------------------------------------------------

    @Override protected void CheckBadgesForBackstep() {

        super.CheckBadgesForBackstep();

        // Badges are recalculated after super, and only for a valid list on this level with badges
        // enabled.
        if ( getCurrentViewSourceID() == CURRENTVIEW_SOURCEID.SECONDVIEW && menulist != null && menulist.getMenuListID() > 0 && Config.isBadgeActive ) {
            recalculateBadgesFrom( menulist );
        }
    }

    // SECONDLISTADAPTER ----------------------------------------------------------------------------------------------------------------------------------------------

    class SecondListAdapter extends MenuListAdapter {

        public SecondListAdapter(Context context, LocalMenuList mlist ) {
            super(context, mlist);
        }

        /**
         * Resizes the badge to a 20 dp square only when the base adapter shows one; an exception
         * reports no badge.
         */
        @Override protected boolean showMenuListBadge( ViewGroup viewParent, DBmenu item ) {

            try {
                if ( super.showMenuListBadge( viewParent, item ) ) {
                    int width = ConvertToPixelFromDP(20);
                    Rect rect = new Rect(0, 0, width, width);
                    adjustBadgeViewFor( viewParent, item, rect, R.id.menulistitem_badge, R.id.rootview_badge, R.id.rootview_badgetitle, false );
                    return true;
                }
            }
            catch ( Exception ex ) {
                Log.e( TAG, "showMenuListBadge Exception=" + ex.getMessage() );
            }
            return false;
        }

        /**
         * A tap only refreshes the tapped item's badge here.
         */
        @Override protected void ButtonClicked( ViewGroup v, DBmenu item ) {

            // Update the badge of the tapped item
            ButtonTappedUpdateMenuListBadge( v, item );

        }
    }
}
