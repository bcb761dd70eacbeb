/*
 * Loads the menu items of one menu list from the database into this list, keeps only public items
 * with active content, tidies their titles, counts decorated items as badges and takes the first
 * top banner out of the list to use as the header. Callers load first, through addForRootmenu or
 * addFromMenulist, which also set the shared parent list record, banner and sort state that the
 * index getters, header display and sort methods read afterwards. Header images come from local
 * files or assets: GIFs are shown in a WebView page, other images go into an ImageView, and a
 * missing file can be queued for download. The sort methods are cycled by sortToggleAction, and
 * the badge methods write changed counts back through the database.
 */
package com.melrebex.projects.cityapp;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.melrebex.projects.cityapp.database.DBaddress;
import com.melrebex.projects.cityapp.database.DBmenu;
import com.melrebex.projects.cityapp.database.DBmenulist;
import com.melrebex.projects.cityapp.database.DataHandlerMenu;
import com.melrebex.projects.cityapp.database.Database;
import com.melrebex.projects.cityapp.map.MapActivityBase;
import com.melrebex.wds.FileUtility;
import com.melrebex.wds.WdsConfig;
import com.melrebex.wds.webapi.DownloadManager;
import com.melrebex.wds.webapi.DownloadManagerItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * This class is collecting the Database Menu items for the list.
 */
public class LocalMenuList extends ArrayList<DBmenu> {

    /**
     * ArrayList is Serializable, so this fixes the stream version used for this subclass.
     */
    private static final long serialVersionUID = 663585476779879096L;
    private static String TAG = "LocalMenuList";
    /**
     * Every load, lookup and badge write goes through this database; both constructors set it.
     */
    private Database db = null;
    /**
     * Activity used for local image loading, download paths and GPS distances; it stays null under
     * the database-only constructor.
     */
    private MapActivityBase context = null;
    /**
     * Record of the menu list whose items are shown. It is set by addFromMenulist (when list info
     * is read), by isMenulistAvailable and by the id-taking title and header-name lookups, and is
     * cleared by clearParentInfo.
     */
    private DBmenulist parentmenulist = null;
    /**
     * Created only by the activity constructor; downloads are queued only when this exists and
     * enableDownload is on.
     */
    private DownloadManager dn = null;
    private boolean enableDownload = false;

    /**
     * Order of the sort cycle: sortToggleAction moves from each of the first four states to the
     * next and wraps back to POSITION_NUMBER_ASC, and MAX also leads back to position order.
     */
    public enum TOOGLE_ACTION {
        POSITION_NUMBER_ASC,
        TITLE_ASC,
        TITLE_DESC,
        GPS_DISTANCE,
        MAX
    }

    /**
     * Current sort state. Each sort method stores its own state here so the next toggle can
     * advance, and every load resets it to position order.
     */
    private TOOGLE_ACTION toogleCount = TOOGLE_ACTION.POSITION_NUMBER_ASC;
    public boolean hasBadges = false;
    public boolean roothaschanged = false;
    /**
     * First top-banner item of the last load. It is removed from the list and shown as the header
     * instead.
     */
    public DBmenu topBannerMenu = null;
    /**
     * Number of decorated non-banner items counted at load time; unlike getBadgeNumbers it
     * excludes banners and ignores later changes.
     */
    public int badgenumbersAtLoading = 0;

    /**
     * Without an activity there is no download manager, so no download is ever queued, and
     * distance lookups, which need the activity, throw inside a caught block.
     */
    public LocalMenuList(Database database) {
        this.db = database;
        dn = null;
        topBannerMenu = null;
    }

    /**
     * Keeps the activity for file access and GPS distance and creates the download manager used by
     * downloadImageFile.
     */
    public LocalMenuList(MapActivityBase mapActivity, Database database, String ContentServerForImages)
    {
        this.db = database;
        context = mapActivity;
        dn = new DownloadManager(mapActivity);
        topBannerMenu = null;
    }

    /**
     * Add menuitems from the root menu...
     */

    public void addForRootmenu() {
        // Resets sort state and badge flag, then fills the list either from the database's
        // root-menu cache or by loading the root menu list. The cache path appends the cached
        // items as they stand, without the filtering, title cleanup and banner extraction that
        // addFromMenulist performs.
        try {
            toogleCount = TOOGLE_ACTION.POSITION_NUMBER_ASC;
            hasBadges = false;
            if (db.RootMenuCache != null && db.RootMenuCache.size() > 0) {
                Log.i(TAG, "Cache of rootmenu items is found");
                addAll(db.RootMenuCache);
            } else if (db != null && db.isReady()) {
                // The configured root id is replaced by the language-specific root id when that is
                // positive; isThisMenulistOwnedByRootmenu picks the root the same way, so both
                // must stay in step.
                int idroot = db.getDBConfig().getIdrootmenu();
                int selectedid = db.getRootmenuIdForSelectedLanguage();
                if (selectedid > 0) idroot = selectedid;    //override the default id...
                addFromMenulist(idroot, true);  //whe have to read list info at loading...
            }
        }
        catch (Exception ex)
        {
            Log.e(TAG, "addForRootmenu Exception=" + ex.getMessage());
        }
    }

    //Default is read the menulist info from database
    public void addFromMenulist(Integer idmenulist)
    {
        addFromMenulist(idmenulist, true);
    }

    /**
     * This function load all menulist items From the database. For the list and/or root...
     *
     * @param idmenulist Integer
     */
    public void addFromMenulist(Integer idmenulist, boolean readmenulistinfo) {
        try {
            //very very important to clear all Array....
            clear();
            // Sort state and banner are reset before loading so that nothing from a previously
            // loaded list carries over.
            toogleCount = TOOGLE_ACTION.POSITION_NUMBER_ASC;
            topBannerMenu = null;

            // An id of 0 is replaced through getIdMenulistForSelectedLanguage, which returns 0, so
            // the check below then ends the load with an empty list.
            if (idmenulist == 0 && readmenulistinfo)
                idmenulist = getIdMenulistForSelectedLanguage();

            // The parent record is refreshed only when list info is requested; otherwise the
            // record from an earlier call stays in place.
            if (readmenulistinfo)
                parentmenulist = db.getMenulistHandler().find(db.getDatabase(), idmenulist, false);

            List<DBmenu> list = db.getMenuHandler().readFor(db.getDatabase(), idmenulist);
            // An id of 0, or no rows, leaves the list empty after the clear above and keeps
            // hasBadges and the badge count from before.
            if (idmenulist == 0 || list == null || list.size() == 0) {
                Log.w(TAG, "Menu items not found for idmenulist=" + idmenulist);
                return;
            }

            for (final DBmenu item : list) {
                // Only items that are public and have active content to show are kept; all others
                // are just logged.
                if (item.isPublic() && item.hasActiveContentToShow())
                    add(item);
                else
                    Log.w(TAG, "Menu item is skipped. Timeout=" + item.getIdmenu() + " Title=" + item.getTitle());
            }

            hasBadges = false;
            badgenumbersAtLoading = 0;
            if (size() > 0) {
                for (DBmenu item : this) {
                    // Banners are excluded from the badge count even when decorated, so three
                    // decorated tiles plus a decorated banner give badgenumbersAtLoading = 3.
                    if (item.hasMenuDecor() && !item.isBanner()) {
                        hasBadges = true;
                        badgenumbersAtLoading++;
                    }
                    //Remove double " "; and space before/after title
                    if (item.title != null && item.title.length() > 0)
                        item.title = item.title.trim().replaceAll("  ", " ");
                    // Each pair of spaces becomes one in a single pass, so "a    b" (four spaces)
                    // ends as "a  b"; an empty or null subtitle becomes "", so later readers
                    // always get a non-null subtitle.
                    if (item.subtitle != null && item.subtitle.length() > 0)
                        item.subtitle = item.subtitle.trim().replaceAll("  ", " ");
                    else
                        item.subtitle = "";

                    // Banners never show a badge. Only the first top banner found becomes the
                    // header; any later top banner stays in the list.
                    if (item.isTopBanner()) {
                        item.badgenumber = 0;
                        if (topBannerMenu == null)
                            topBannerMenu = item;
                    } else if (item.isBottomBanner())
                        item.badgenumber = 0;
                }
                //the top banner is shown as header, not as a tile
                if (topBannerMenu != null) {
                    // The banner is removed after the loop, since removing while the for-each
                    // iterates would throw ConcurrentModificationException.
                    remove(topBannerMenu);
                }
            }
        } catch (Exception ex) {
            Log.e(TAG, "addFromMenulist Exception=" + ex.getMessage());
        }
    }

    /**
     * Returns null instead of throwing for an index outside 0..size()-1, so the index getters
     * below fall back to their defaults.
     */
    @Override
    public DBmenu get(int index) {

        DBmenu retc = null;
        if (index < 0 || index >= size()) return retc;
        Object item = super.get(index);
        if (item != null && item instanceof DBmenu)
            retc = (DBmenu) item;
        return retc;
    }

    /**
     * True only when the list record exists with exactly this id and the menu handler reports
     * items for it; as a side effect parentmenulist is replaced by the looked-up record, or null.
     */
    public boolean isMenulistAvailable(int idmenulist) {
        boolean retc = false;
        try {
            parentmenulist = db.getMenulistHandler().find(db.getDatabase(), idmenulist, false);
            if (parentmenulist != null)
                if (parentmenulist.getIdmenulist() == idmenulist)
                    retc = db.getMenuHandler().isAvailableFor(db.getDatabase(), idmenulist);
        } catch (Exception ex) {
            Log.e(TAG, "Exception=" + ex.getMessage());
        }
        return retc;
    }

    /**
     * The stored action number is used as an ordinal of MENU_ACTION; a number outside the enum
     * throws, which is caught, and the item then yields DBM_DO_NOTHING.
     */
    public DataHandlerMenu.MENU_ACTION getActionFor(int index) {
        DataHandlerMenu.MENU_ACTION retc = DataHandlerMenu.MENU_ACTION.DBM_DO_NOTHING;
        try {
            if (index >= this.size() || index < 0) return retc;
            DBmenu item = get(index);
            if (item != null)
                retc = DataHandlerMenu.MENU_ACTION.values()[item.getAction()];
        } catch (Exception ex) {
            WdsConfig.LOG_W(TAG, "DataHandlerMenu.MENU_ACTION ? Exception=" + ex.getMessage());
        }
        return retc;
    }

    /**
     * Returns 0 for a bad index, a null item or a failed read.
     */
    public int getActionDataFor(int index) {
        int retc = 0;
        try {
            if (index >= this.size() || index < 0) return retc;
            DBmenu item = get(index);
            if (item != null)
                retc = item.getActiondata();
        } catch (Exception ex) {
            WdsConfig.LOG_W(TAG, "getActionDataFor ? Exception=" + ex.getMessage());
        }
        return retc;
    }

    /**
     * Returns null when the icon is not on the device yet; loadImageFor may then queue a download,
     * so a later call can succeed.
     */
    public Drawable getIconFor(int index) {
        Drawable retc = null;
        try {
            if (index >= this.size() || index < 0) return retc;
            DBmenu item = get(index);
            if (item != null)
                retc = loadImageFor(item.getIconfilename());
        } catch (Exception ex) {
            WdsConfig.LOG_W(TAG, "getIconFor ? Exception=" + ex.getMessage());
        }
        return retc;
    }

    /**
     * Names of three characters or fewer are ignored. The file is looked up locally, and when no
     * drawable is found a download is requested and null is returned for now.
     */
    private Drawable loadImageFor(String fname)
    {
        Drawable retc = null;
        if (fname!=null)
            try {
                if (fname.length() > 3) {
                    retc = FileUtility.LoadDrawableFromLocalFolders(context, fname);
                    if (retc == null)
                        downloadImageFile(fname);
                }
            }
            catch (Exception ex) {
                Log.e(TAG, "loadImageFor ? Exception=" + ex.getMessage());
            }
        return retc;
    }

    /**
     * Queues the file from the content server into internal storage; this does nothing until
     * enableDownloadManager has been called and only when the activity constructor created the
     * manager.
     */
    private void downloadImageFile(String fname)
    {
        try {
            if (dn != null && enableDownload) {
                DownloadManagerItem item = new DownloadManagerItem();
                item.setDestFilePath(FileUtility.GetPathToInternalFile(context, fname));
                item.setSourceURL(FileUtility.GetContentServerUrlFor(fname));
                dn.add(item);
            }
        }
        catch (Exception ex) {
            WdsConfig.LOG_W(TAG, "downloadImageFile Exception=" + ex.getMessage());
        }
    }

    /**
     * Returns "" for a bad index or a null item.
     */
    public String getTitleFor(int index) {
        String retc = "";
        try {
            if (index >= this.size() || index < 0)
                return retc;
            DBmenu item = get(index);
            if (item != null)
                retc = item.getTitle();
        } catch (Exception ex) {
            Log.e(TAG, "getTitleFor ? Exception=" + ex.getMessage());
        }
        return retc;
    }

    public String getMenuListName() {
        String retc = "";
        if (parentmenulist != null)
            if (parentmenulist.getMlname() != null)
                retc = parentmenulist.getMlname();
        return retc;
    }

    /**
     * Looks up the title by the current parent's id; with no parent loaded it returns "".
     */
    public String getMenuListTitle() {
        String retc = "";
        if (parentmenulist != null)
            retc = getMenuListTitle(parentmenulist.idmenulist);
        return retc;
    }

    /**
     * The id is used only when no parent record is held; otherwise the held record's title is
     * returned, whatever id is passed. A lookup here also stores the found record as the parent.
     */
    public String getMenuListTitle(Integer idmenulist) {
        String retc = "";
        try {
            if (this.parentmenulist == null)
                this.parentmenulist = db.getMenulistHandler().find(db.getDatabase(), idmenulist, false);

            if (this.parentmenulist != null)
                if (this.parentmenulist.getTitle() != null)
                    retc = this.parentmenulist.getTitle();
        } catch (Exception ex) {
            Log.e(TAG, "Exception=" + ex.getMessage());
        }
        return retc;
    }

    /**
     * Returns the header icon name only when the parent record says it has a header image;
     * otherwise "".
     */
    public String getMenuListHeaderImageName() {
        String retc = "";
        try {
            if (this.parentmenulist != null)
                if (this.parentmenulist.hasHeaderImage())
                    retc = this.parentmenulist.getIconname();
        } catch (Exception ex) {
            Log.e(TAG, "getMenuListHeaderImageName Exception=" + ex.getMessage());
        }
        return retc;
    }

    /**
     * As in getMenuListTitle(Integer), the id is consulted only when no parent record is held, and
     * a found record is kept.
     */
    public String getMenuListHeaderImageName(Integer idmenulist) {
        String retc = "";
        try {
            if (this.parentmenulist == null)
                this.parentmenulist = db.getMenulistHandler().find(db.getDatabase(), idmenulist, false);

            if (this.parentmenulist != null)
                if (this.parentmenulist.hasHeaderImage())
                    retc = this.parentmenulist.getIconname();
        } catch (Exception ex) {
            WdsConfig.LOG_E(TAG, "getMenuListHeaderImageName Exception=" + ex.getMessage());
        }
        return retc;
    }

    /**
     * Resolves the name through the id-taking lookup and loads it, which may queue a download and
     * return null.
     */
    public Drawable getMenuListHeaderImage(Integer idmenulist) {
        Drawable retc = null;
        try {
            retc = loadImageFor(getMenuListHeaderImageName(idmenulist));
        } catch (Exception ex) {
            WdsConfig.LOG_E(TAG, "Exception=" + ex.getMessage());
        }
        return retc;
    }

    public DBmenulist getMenuListParent() {
        return this.parentmenulist;
    }

    /**
     * Needs a parent record; without one it returns false even when a top banner exists.
     */
    public boolean hasMenuHeaderImage() {
        boolean retc = false;
        if (this.parentmenulist != null)
            retc = this.parentmenulist.hasHeaderImage() || hasTopBanner();
        return retc;
    }

    /**
     * Returns 0 when no parent record is held.
     */
    public int getMenuListID()
    { return (this.parentmenulist == null ? 0 : this.parentmenulist.getIdmenulist()); }


    /**
     * The top banner wins over the menu list's own header image; returns false when neither
     * applies or the image could not be shown.
     */
    public boolean showHeaderFor(ImageView ivHeader, WebView wvHeaderbg)
    {
        boolean retc = false;
        if (hasTopBanner())
            retc = showHeaderImageFor(ivHeader, wvHeaderbg, getTopBannerImageFileName());
        else if (hasMenuHeaderImage())
            retc = showHeaderImageFor(ivHeader, wvHeaderbg, getMenuListHeaderImageName());
        return retc;
    }

    /**
     * A banner counts only when its id is positive and its upaction is not the MENUSTATUS_REMOVED
     * ordinal.
     */
    public boolean hasTopBanner() {
        boolean retc = false;
        if (topBannerMenu != null)
            if (topBannerMenu.idmenu.intValue() > 0 && topBannerMenu.upaction.intValue() != DBmenu.MENUSTATUS.MENUSTATUS_REMOVED.ordinal())
                //no top banner, if removed
                retc = true;
        return retc;
    }

    public DBmenu getTopBanner()
    {
        DBmenu retc=topBannerMenu;
        return retc;
    }

    //Icon file name of the top banner, or null
    public String getTopBannerImageFileName() {
        String fname = null;
        try {
            if (this.hasTopBanner())
                if (topBannerMenu.hasIconfile())
                    fname = topBannerMenu.iconfilename;
        } catch (Exception ex) {
            Log.e(TAG, "getTopBannerImageFileName Exception=" + ex.getMessage());
        }
        return fname;
    }

    /**
     * When the banner's extradataf is set, returns getExtraData1AsInteger widened to float; with
     * no banner, no data or a failure the result is 0.
     */
    public float getBannerAnimDuration()
    {
        float retc=0;
        try {
            if (this.hasTopBanner())
                if (topBannerMenu.extradataf!=null)
                    retc = topBannerMenu.getExtraData1AsInteger();
        } catch (Exception ex) {
            WdsConfig.LOG_E(TAG, "getBannerAnimDuration Exception=" + ex.getMessage());
        }
        return retc;
    }

    /**
     * The name is null when there is no banner, but the hasTopBanner check alone already decides
     * the false case.
     */
    public boolean showHeaderBannerFor(ImageView ivHeader, WebView wvHeaderbg)
    {
        String fname=getTopBannerImageFileName();
        return (this.hasTopBanner() && showHeaderImageFor(ivHeader, wvHeaderbg, fname));
    }


    /**
     * Returns true when the header was handed to one of the views. GIFs go to the WebView and hide
     * the ImageView; other image files hide the WebView and fill the ImageView; everything else
     * hides the WebView.
     */
    public boolean showHeaderImageFor(ImageView ivHeaderImage, WebView wvHeaderBg, String fname) {
        boolean retc=false;
        try {

            // Names of four characters or fewer are rejected, so a bare ".gif" counts as no image.
            if (fname != null && fname.length() > 4) {
                // The GIF branch reports true even when showHeaderInWebview only queued a download
                // or did not find the file.
                if (fname.toLowerCase(Locale.US).endsWith(".gif")) {
                    showHeaderInWebview(ivHeaderImage, wvHeaderBg, fname);
                    retc=true;
                    if (ivHeaderImage != null)
                        ivHeaderImage.setVisibility(View.GONE);
                    return retc;
                }
                else if (FileUtility.isThisImageFile(fname))
                {
                    if (wvHeaderBg != null) wvHeaderBg.setVisibility(View.GONE);
                    Drawable image = loadImageFor(fname);

                    // A null image means the file is not local yet; loadImageFor has already
                    // requested it, and the method falls through to hide the WebView and return
                    // false.
                    if (image != null) {
                        ivHeaderImage.setImageDrawable(image);
                        ivHeaderImage.setVisibility(View.VISIBLE);
                        retc =true;
                        return retc;
                    }
                    else
                        Log.i(TAG, "showHeaderImageFor() image is not available. Must be downloaded. " + fname);
                }
                else
                {
                    Log.i(TAG, "showHeaderImageFor() Invalid file formatum:" + fname);
                }
            } else {
                Log.i(TAG, "showHeaderImageFor() NO image is available.");
            }
        } catch (Exception ex) {
            Log.e(TAG, "showHeaderImageFor Exception=" + ex.getMessage());
        }
        // when Exception occurred or image is not available...
        if (wvHeaderBg != null)
            wvHeaderBg.setVisibility(View.GONE);
        return retc;
    }

    /**
     * The annotation silences the lint warning raised by enabling JavaScript below.
     */
    @SuppressLint("SetJavaScriptEnabled")
    public void showHeaderInWebview(ImageView ivHeaderImage, WebView wvHeaderBg, String fname) {
        // Both views must be given; otherwise nothing changes. A file that is not on the device is
        // queued for download and the views stay as they are.
        if (wvHeaderBg != null && ivHeaderImage != null)
            try {
                //make sure that the image exist...
                if (!FileUtility.isFileExist(context, fname)) {
                    downloadImageFile(fname);
                    return;
                }

                // A local file gives its own directory as the base URL; otherwise the app's asset
                // folder is used, and a name found in neither place ends the call.
                File f= FileUtility.GetLocalFileFor(context, fname);
                String datadirectory;
                String filePath;
                if (f!=null) {
                    datadirectory = "file://" + f.getParent();
                    filePath = "file://" + f.getPath();
                }
                else if (FileUtility.isFileInAssetFolder(context, fname))
                {
                    datadirectory = "file:///android_asset/";
                    filePath = "file:///android_asset/"+fname;
                }
                else {
                    Log.e(TAG, "showBannerInWebview file not found: " + fname);
                    return;
                }

                // In the format string %% yields a literal percent sign for the 100% widths, and
                // %s takes the image's file URL.
                String htmlString = String.format(Locale.US,
                        "<html xmlns=\"http://www.w3.org/1999/xhtml\">\n" +
                                "<head>\n" +
                                "<meta http-equiv=\"Content-Type\" content=\"text/html;charset=utf-8\"/>\n" +
                                "</head>\n" +
                                "<body style=\"vertical-align: top; background-color: blue; border-width: 0px; padding:0px; margin:0px; width:100%%; float:left; border-spacing:0px\">\n" +
                                "<img src=\"%s\" width=100%% height=auto/>" +
                                "</body>"
                        , filePath);

                wvHeaderBg.setVisibility(View.VISIBLE);
                // The view itself is made transparent; the page body keeps its own background
                // color.
                wvHeaderBg.setBackgroundColor(Color.TRANSPARENT);

                WebSettings webSettings = wvHeaderBg.getSettings();
                webSettings.setJavaScriptEnabled(true);
                webSettings.setAllowFileAccess(true);
                webSettings.setLoadsImagesAutomatically(true);

                wvHeaderBg.setWebViewClient(new webViewClient());
                wvHeaderBg.loadDataWithBaseURL(datadirectory, htmlString, "text/html", "utf-8", null);
            } catch (Exception ex) {
                Log.e(TAG, "showHeaderInWebview Exception=" + ex.getMessage());
            }
    }

    /**
     * Keeps link navigation inside the header WebView and logs load errors; the other callbacks do
     * nothing.
     */
    private class webViewClient extends WebViewClient {

        public webViewClient() {
            super();
        }

        /**
         * Returning true after loading the URL into the same view means the WebView itself handles
         * every navigation rather than passing it to another app.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onLoadResource(WebView view, String url) {
        }

        @Override
        public void onPageFinished(WebView view, String url) {
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            Log.e(TAG, "Menulist header onReceivedError: " + failingUrl);
        }

    }


    /**
     * Allows missing images to be queued for download from now on; off by default.
     */
    public void enableDownloadManager()
    {
        enableDownload = true;
    }
    public void disableDownloadManager()
    {
        enableDownload = false;
    }
    public boolean isDownloadManagerEnabled()
    {
        return enableDownload;
    }

    /**
     * Returns 0 for every call; addFromMenulist calls it when asked to load list id 0.
     */
    public int getIdMenulistForSelectedLanguage()
    {
        return 0;
    }

    /**
     * Advances the sort one step: position, title ascending, title descending, GPS distance, then
     * position again. A distance sort that finds no locations falls back to position order, which
     * resets the state, so the next toggle goes to title ascending.
     */
    public void sortToggleAction()
    {
        switch (toogleCount)
        {
            case POSITION_NUMBER_ASC: sortMenulistForTitleAsc(); break;
            case TITLE_ASC: sortMenulistForTitleDesc(); break;
            case TITLE_DESC: sortMenulistForGPSDistance(); break;
            case GPS_DISTANCE: sortMenulistPositionNumber(); break;
            default: sortMenulistPositionNumber(); break;
        }
    }

    /**
     * Sorts by ascending position, with ties broken by case-insensitive title; items missing a
     * position or title compare as equal and, as Collections.sort is stable, keep their relative
     * order.
     */
    public void sortMenulistPositionNumber() {
        try {
            toogleCount = TOOGLE_ACTION.POSITION_NUMBER_ASC;
            if (size() > 1)
                Collections.sort(this, new Comparator<Object>() {
                    public int compare(Object s1, Object s2) {
                        if (s1 != null && s1 instanceof DBmenu && s2 != null && s2 instanceof DBmenu) {
                            DBmenu item1 = (DBmenu) s1;
                            DBmenu item2 = (DBmenu) s2;
                            if (item1.getPosition() != null && item2.getPosition() != null) {
                                int p1 = item1.getPosition();
                                int p2 = item2.getPosition();
                                // The positions are compared as unboxed ints, because != on two
                                // Integer objects would compare references, not values.
                                if (p1 != p2)
                                    return (item1.getPosition().compareTo(item2.getPosition()));
                                else if (item1.getTitle() != null && item2.getTitle() != null) //id not unique
                                    return (item1.getTitle().compareToIgnoreCase(item2.getTitle()));
                            }
                        }
                        return 0;
                    }
                });
        } catch (Exception ex) {
            Log.e(TAG, "sortMenulistPositionNumber Exception=" + ex.getMessage());
        }
    }

    /**
     * Case-insensitive ascending title order; items with a null title compare as equal to any
     * other.
     */
    public void sortMenulistForTitleAsc() {
        try {
            toogleCount = TOOGLE_ACTION.TITLE_ASC;
            if (size() > 1)
                Collections.sort(this, new Comparator<Object>() {
                    public int compare(Object s1, Object s2) {
                        if (s1 != null && s1 instanceof DBmenu && s2 != null && s2 instanceof DBmenu) {
                            DBmenu item1 = (DBmenu) s1;
                            DBmenu item2 = (DBmenu) s2;
                            if (item1.getTitle() != null && item2.getTitle() != null)
                                return (item1.getTitle().compareToIgnoreCase(item2.getTitle()));
                        }
                        return 0;
                    }
                });
        } catch (Exception ex) {
            Log.e(TAG, "sortMenulistForTitleAsc Exception=" + ex.getMessage());
        }
    }

    /**
     * Descending order is obtained by swapping the arguments of the ascending title comparison.
     */
    public void sortMenulistForTitleDesc() {
        try {
            toogleCount = TOOGLE_ACTION.TITLE_DESC;
            if (size() > 1)
                Collections.sort(this, new Comparator<Object>() {
                    public int compare(Object s1, Object s2) {
                        if (s1 != null && s1 instanceof DBmenu && s2 != null && s2 instanceof DBmenu) {
                            DBmenu item1 = (DBmenu) s1;
                            DBmenu item2 = (DBmenu) s2;
                            if (item1.getTitle() != null && item2.getTitle() != null)
                                return (item2.getTitle().compareToIgnoreCase(item1.getTitle()));
                        }
                        return 0;
                    }
                });
        } catch (Exception ex) {
            Log.e(TAG, "sortMenulistForTitleAsc Exception=" + ex.getMessage());
        }
    }

    /**
     * Returns true only when at least one item got a real distance and the list was sorted by it;
     * otherwise it falls back to position order and returns false. Lists of zero or one item only
     * set the state.
     */
    public boolean sortMenulistForGPSDistance()
    {
        boolean retc=false;
        try {
            toogleCount = TOOGLE_ACTION.GPS_DISTANCE;
            if (size() > 1)
            {
                //make sure that all items are set to the max distance.
                //when no gps info is available, the gpsdistance should alwayys be above
                int success = 0;
                for (DBmenu item : this) {
                    // Every item starts at 99999999, so items without an address or location sort
                    // after all located ones; for example distances 1200, 350 and none sort as
                    // 350, 1200, then the unlocated item.
                    item.setGpsDistance(99999999d);
                    if (menuitemDistanceFor(item))
                        success++;
                }
                if (success>0) {
                    Collections.sort(this, new Comparator<Object>() {
                        public int compare(Object s1, Object s2) {
                            if (s1 != null && s1 instanceof DBmenu && s2 != null && s2 instanceof DBmenu) {
                                DBmenu item1 = (DBmenu) s1;
                                DBmenu item2 = (DBmenu) s2;
                                if (item1.getGpsDistance() != null && item2.getGpsDistance() != null) {
                                    if (item1.getGpsDistance().doubleValue() != item2.getGpsDistance().doubleValue())
                                        return (item1.getGpsDistance().compareTo(item2.getGpsDistance()));
                                    else if (item1.getTitle() != null && item2.getTitle() != null) //id not unique
                                        return (item1.getTitle().compareToIgnoreCase(item2.getTitle()));
                                }
                            }
                            return 0;
                        }
                    });
                    retc = true;
                }
                else
                    sortMenulistPositionNumber(); //back to standard sort...we need to sort on positional number
            }
        } catch (Exception ex) {
            Log.e(TAG, "sortMenulistForGPSDistance Exception=" + ex.getMessage());
        }
        return retc;
    }

    /**
     * Sets the item's distance from the activity's current position to the location of its address
     * and returns true; false when there is no positive address id, no address, no location, or
     * the call throws.
     */
    private boolean menuitemDistanceFor(DBmenu menuitem)
    {
        boolean retc=false;
        if (menuitem!=null)
        {
            try {
                //we must get the LOcation/address info...
                if (menuitem.idaddress>0) {
                    DBaddress found = db.getAddressHandler().find(db.getDatabase(), menuitem.idaddress, false);

                    if (found!=null)
                        if (found.idaddress>0) {
                            Location gpsData = found.getLocationInfo();
                            if (gpsData != null) {
                                Double dist = Double.valueOf(context.getDistanceFrom(gpsData));
                                menuitem.setGpsDistance(dist);
                                retc=true;
                            }
                        }
                }
            } catch (Exception ex) {
                Log.e(TAG, "menuitemDistanceFor Exception=" + ex.getMessage());
            }
        }
        return retc;
    }

    /**
     * Counts all decorated items currently in the list, banners included, which can differ from
     * badgenumbersAtLoading.
     */
    public int getBadgeNumbers()
    {
        int retc = 0;
        try {
            int counter=0;
            if (size()>0) {
                for (DBmenu item : this)
                    if (item != null && item.hasMenuDecor())
                        counter++;
                retc=counter;
            }
        } catch (Exception ex) {
            Log.e(TAG, "getBadgeNumbers Exception=" + ex.getMessage());
        }
        return retc;
    }

    /**
     * Counts the badges of the child list in the database and, when the parent menu item's stored
     * number differs, saves the new count. The flag is reset at the start, so it and the return
     * value reflect only this call.
     */
    public boolean updateRootMenuItemBadgeFor(int idchildmenulist)
    {
        roothaschanged=false;
        try {
            if (idchildmenulist<=0)
            {
                Log.e(TAG, "UpdateRootMenuItemBadgeBy invalid call. idchildmenulist="+idchildmenulist);
            }
            else {
                int count = db.getMenuHandler().getCountBadgeNumbersForList(db.getDatabase(), idchildmenulist);
                DBmenu rootitem =db.getMenuHandler().getParentMenuItem(db.getDatabase(), idchildmenulist);

                if ( rootitem!=null)
                    if (rootitem.badgenumber != count) {
                        saveBadgeNumber(rootitem, count);
                        roothaschanged = true;
                    }
            }
        }
        catch (Exception ex) {
            Log.e(TAG, "updateRootMenuItemBadgeFor Exception=" + ex.getMessage());
        }
        return roothaschanged;
    }

    /**
     * Only a changed number is written; the old value goes to the overload, and the in-memory
     * badge is updated even when the database write fails, since that failure is caught there.
     */
    public void saveBadgeNumber(DBmenu item, int badgenumber)
    {
        if (item!=null )
            if (item.badgenumber != badgenumber) {
                saveBadgeNumber(item.getIdmenu(), item.badgenumber, badgenumber);
                item.setBadgenumber(badgenumber);
            }
    }

    /**
     * Writes nothing when the numbers match; a failed write is only logged.
     */
    public void saveBadgeNumber(int idmenu, int oldbadge, int newbadge) {
        if (oldbadge != newbadge) {
            try {
                db.saveBadgenumber(idmenu, newbadge);
            } catch (Exception ex) {
                Log.e(TAG, "saveBadgeNumber Exception=" + ex.getMessage());
            }
        }
    }

    /**
     * Uses the current parent's id; with no parent or a non-positive id the answer is false.
     */
    public boolean isThisMenulistOwnedByRootmenu()
    {
        return (this.parentmenulist!=null && this.parentmenulist.getIdmenulist()>0 ?
                isThisMenulistOwnedByRootmenu(this.parentmenulist.getIdmenulist()) : false );
    }


    /**
     * True when the list is the root list itself, or when its parent menu item belongs directly to
     * the root list; only one level up is checked, and ids of 0 or less give false.
     */
    public boolean isThisMenulistOwnedByRootmenu(int idchildmenulist)
    {
        boolean retc=false;
        try {
            //MUST CHECK IF THE PARENT IS ROOT

            if (idchildmenulist<=0)
            {
                Log.w(TAG, "isListOwnedByRootmenu invalid call. idchildmenulist="+idchildmenulist);
            }
            else
            {
                int idroot = db.getDBConfig().getIdrootmenu();

                int selectedid = db.getRootmenuIdForSelectedLanguage();
                if (selectedid > 0) idroot = selectedid;    //override the default id...

                if (idroot==idchildmenulist) //it IS the rootmenu
                    retc=true;
                else {
                    DBmenu parentitem = db.getMenuHandler().getParentMenuItem(db.getDatabase(), idchildmenulist);
                    if (parentitem != null)
                        if (parentitem.idmenulist==idroot)
                            retc=true;
                }
            }
        }
        catch (Exception ex) {
            Log.e(TAG, "isThisMenulistOwnedByRootmenu Exception=" + ex.getMessage());
        }
        return retc;
    }

    /**
     * Delegates with the current parent's id; null when no parent record with a positive id is
     * held.
     */
    public DBmenu getParentMenuItemOf()
    {
        return (this.parentmenulist!=null && this.parentmenulist.getIdmenulist()>0 ?
                getParentMenuItemOf(this.parentmenulist.getIdmenulist()) : null);
    }

    public DBmenu getParentMenuItemOf(int idchildmenulist)
    {
        DBmenu retc=null;
        try {
            if (idchildmenulist<=0)
            {   Log.w(TAG, "getParentMenuItemOf invalid call. idchildmenulist="+idchildmenulist); }
            else
                retc =db.getMenuHandler().getParentMenuItem(db.getDatabase(), idchildmenulist);
        }
        catch (Exception ex) {
            Log.e(TAG, "getParentMenuItemOf Exception=" + ex.getMessage());
        }
        return retc;
    }

    /**
     * After this, the id-taking title and header-name lookups read the database again instead of
     * using the held record.
     */
    public void clearParentInfo()
    {
             parentmenulist=null;
    }

}
