/*
 * Builds and maintains the detail screen for one point of interest. getPoiView loads the poi
 * record and its stories, photos, addresses and marketing offers from the database. It then
 * decides whether anything can be shown at all, because of offline content or stories that open an
 * external URL, inflates the layout, and picks either a single header image or a header photo
 * gallery. About 250 ms later addTabs fills a TabHost with address, marketing, story and photo
 * tabs, in that order. dbpoi and the loaded lists are shared state read by the content checks, the
 * tab builders, the download callback fileIsDownloaded and the zoom actions, which forward to the
 * per-tab content containers.
 */
package com.melrebex.projects.cityapp.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TabHost.TabSpec;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.melrebex.projects.cityapp.EventLoggingList;
import com.melrebex.projects.cityapp.database.DBaddress;
import com.melrebex.projects.cityapp.database.DBmarketing;
import com.melrebex.projects.cityapp.database.DBphoto;
import com.melrebex.projects.cityapp.database.DBpoi;
import com.melrebex.projects.cityapp.database.DBstory;
import com.melrebex.projects.cityapp.ui.forms.ArchiveWebPage;
import com.melrebex.projects.cityapp.ui.forms.ToolbarHandler;
import com.melrebex.wds.FileUtility;
import com.melrebex.wds.WdsConfig;
import com.melrebex.wds.views.AspectRatioImageView;
import com.melrebex.wds.views.OnSwipeTouchListener;

import info.cityapp.salzburg.R;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class PoiView extends WebMenuView {

	public enum POITABTYPE {POITAB_STORY, POITAB_PHOTO, POITAB_MARKETING, POITAB_ADDRESS};

	/**
	 * Root of the inflated poiview layout. It is null until getPoiView builds it and again after
	 * freeUpMemory, and most view-touching methods return early while it is null.
	 */
	private ViewGroup		viewLayout = null;
	private DBpoi 			dbpoi = null;
	private List<DBstory> 	listStory = null;
	/**
	 * Active stories grouped into tabs by parseStoryTabs. Each inner list is one story tab, and
	 * its first item supplies the tab title and tab image.
	 */
	private List<List<DBstory>>listStoryTabs = null;
	private List<DBphoto>	listPhoto = null;
	private List<DBaddress>listAddress = null;
	private List<DBmarketing>listMarketing = null;
	/**
	 * Scratch value that getTabtitleForStory and getStoryForIndex overwrite on every call.
	 */
	private String			 tabtitleStory = "Info";
	private String			 tabtitleMarketing = "Offers";
	/**
	 * Holds the result of the most recent getTabImageNameForStory call, or an empty string when
	 * that call found no image.
	 */
	private String			 tabImagenameStory = "";
	private ProgressDialog dialogPoiLoadingProgress = null;
	private PoiViewAddress poiviewAddress = null;
	/**
	 * One container per story tab added by addTabs. The list is cleared before each rebuild and
	 * walked by the zoom actions.
	 */
	private List<PoiViewStory> storyContentContainers = new ArrayList<PoiViewStory>();
	private PoiViewMarketing marketingContentContainer = null;
	private PoiViewPhoto photoContentContainer = null;
	/**
	 * Created only in setHeaderViewAnimator when the header gallery is used, and null otherwise.
	 */
	protected PoiViewHeaderAnimator headerGalleryHandler = null;
	private ViewAnimator		headerAnimator = null;
	private static String TAG = "PoiView";

	@Override
	protected void initActivity()
	{
		// Clearing dbpoi makes the next getPoiView call reload the poi from the database, because
		// a null dbpoi forces the reload branch even for the same id.
		super.initActivity();
        try {
            dbpoi = null;
            viewLayout = null;
        } catch (Exception ex) {
            Log.e(TAG, "initActivity Exception="+ex.getMessage());
        }
	} 
	
    @Override  
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Window features can only be requested before content is placed in the window, so this
        // request comes right after super.onCreate.
        getWindow().requestFeature(Window.FEATURE_PROGRESS);
    }

    @Override
	protected void DismissDialogs()
    {
        super.DismissDialogs();
        // The dialog is dismissed only while showing and is then dropped, so
        // showLoadingDialogOnDemand builds a new one next time.
        if ((dialogPoiLoadingProgress != null) && dialogPoiLoadingProgress.isShowing()) {
            dialogPoiLoadingProgress.dismiss();
            dialogPoiLoadingProgress = null;
        }
        stopMediaPlayer();
    }
    
    @Override
    protected void onResume() {
        super.onResume();
    }
    
    @Override
    protected void onPause()
    {
        super.onPause();
        try {
            if (poiviewAddress != null) {
                // The address tab owns a map fragment, and it is removed whenever the screen
                // pauses.
                poiviewAddress.removeMapFregment();
            }
        } catch (Exception ex) {
            Log.e(TAG, "onPause() Exception="+ex.getMessage());
        }
    }

    /**
     * Returns the root view for the poi, or null when the poi is missing, when the device is
     * offline with nothing to show, or when the story opens an external URL instead. An exception
     * is only logged, so the caller gets whatever viewLayout held at that point.
     */
    public ViewGroup getPoiView(int idpoi)
	{
        try {
            // References to the previous page are dropped, and media and map fragments are
            // stopped, before the new page is built, so nothing from the last poi keeps running.
            viewLayout = null;
            headerAnimator = null;
            headerGalleryHandler = null;
            freeUpImageView();
            stopMediaPlayer();
            removePoiMapFregment();
            removeGoogleMapViewFregment();
            // An id of 0 with a poi already loaded means show the current poi again without a
            // database read. For example, dbpoi with id 42 and idpoi 0 makes idpoi 42 and keeps
            // all lists.
            if ((dbpoi != null) && (idpoi == 0)) {
                idpoi = dbpoi.getIdpoi();
            } else if ((dbpoi == null) || (dbpoi.getIdpoi() != idpoi)) {
                poiPhotoGalleryIndex = 0;
                dbpoi = database.getPoi(idpoi);
                // A record whose id is 0 counts the same as a missing record.
                if ((dbpoi == null) || (dbpoi.getIdpoi() == 0)) {
                    ShowLongMessage(R.string.missing_content);
                    return null;
                }
                listStoryTabs = new ArrayList<List<DBstory>>();

                listStory = database.getStoriesForPoi(idpoi);
                listPhoto = database.getPhotosForPoi(idpoi);
                listAddress = database.getAddressesForPoi(idpoi);
                // Offers are looked up by the poi's marketing key, not by the poi id.
                listMarketing = database.getMarketingForPoi(dbpoi.getMarketing());

                // parseStoryTabs needs listStory, and setTabtitleForMarketing needs listMarketing,
                // so both run only after the lists are loaded.
                parseStoryTabs();
                setTabtitleForMarketing();
            }
            // The visit is logged before the offline and external URL checks, so it is recorded
            // even when no view is returned.
            addNewEventToLog(EventLoggingList.LOGGING_EVENTS.POI, idpoi, dbpoi.getPoname());
            if (!hasOfflineContent()) {
                ShowLongMessage(R.string.offline);
                return null;
            }
            // When this returns true, navigation to the URL has already been scheduled, or the URL
            // cannot be opened, and no layout is inflated.
            if (isStoryForExternalURL()) {
                return null;
            }
            setMenuListTitle(getSafeString(dbpoi.getTitle()));
            LayoutInflater inflaterObj = getLayoutInflater();
            viewLayout = (ViewGroup) inflaterObj.inflate(R.layout.poiview, null);
            // headerAnimator must be set before isHeaderPhotoGallery runs, because that method
            // returns false while the animator is null.
            headerAnimator = (ViewAnimator) viewLayout.findViewById(R.id.poiview_animator);
            if ((viewLayout != null) && (viewLayout instanceof ViewGroup)) {
                if (isHeaderPhotoGallery()) {
                    setHeaderViewAnimator();
                } else {
                    ShowPoiHeaderImage(viewLayout, dbpoi.getIconfilename());
                }
                adjustPageBackgroundTheme(viewLayout);
                // Tabs are added 250 ms later on the UI thread. addTabs reads the fields when it
                // runs, not the values as they are now.
                viewLayout.postDelayed(new Runnable() {
                    public void run() {
                        addTabs();
                    }
                }, 250);
            }
        } catch(Exception ex) {
            Log.e(TAG, "getPoiView() Exception="+ex.getMessage());
        }
		return viewLayout;
	}
	
	/**
	 * Online always counts as having content. Offline, the first of story, marketing, address or
	 * photo content that passes its offline rules decides. An exception yields false.
	 */
	private boolean hasOfflineContent()
    {
        boolean retval = false;
        try {
            if (!isOnline(false)) {
                if (hasStoryTabContent())
                    retval = true;
                else if (hasMarketingTabContent())
                    retval = true;
                else if (hasAddressTabContent())
                    retval = true;
                else if (hasPhotoContent())
                    retval = true;
                else
                    Log.w(TAG, "Has no offline POI content");
            } else {
                retval = true;
            }
        } catch (Exception ex) {
                Log.e(TAG, "hasOfflineContent() Exception="+ex.getMessage());
        }
        return retval;
    }
	
	/**
	 * Counts story tab groups plus one each for marketing, address and photo tabs. For example, 2
	 * story groups with an address and a photo tab gives 4. addTabs uses this total to choose
	 * first, middle or last tab backgrounds and to limit story title length.
	 */
	private int getNumberOfTabContent()
	{
		int tab = 0;
        try {
            if (getNumberOfStoryTabs() > 0)
                tab += getNumberOfStoryTabs();
            if (hasMarketingTabContent()) tab++;
            if (hasAddressTabContent()) tab++;
            if (hasPhotoTabContent()) tab++;
        } catch(Exception ex) {
            Log.e(TAG, "getNumberOfTabContent() Exception="+ex.getMessage());
        }
		return tab;
	}
	
	/**
	 * Only the first offer decides whether the marketing tab exists.
	 */
	private boolean hasMarketingTabContent()
	{
		boolean retval = false;
		
        try {
            if ((dbpoi != null) && (listMarketing != null) && (listMarketing.size() > 0)) {
                DBmarketing item = listMarketing.get(0);
                if (item.hasActiveContentToShow()) {
                    retval = true;
                }
            }
        } catch (Exception ex) {
            Log.e(TAG, "hasMarketingTabContent() Exception="+ex.getMessage());
        }
		return retval;
	}
	
	/**
	 * Only the first address decides whether the address tab exists.
	 */
	private boolean hasAddressTabContent()
	{
		boolean retval = false;
		
        try {
            if ((dbpoi != null) && (listAddress != null) && (listAddress.size() > 0)) {
                DBaddress item = listAddress.get(0);
                if (item.hasValidAddress()) {
                    retval = true;
                }
            }
        } catch (Exception ex) {
            Log.e(TAG, "hasAddressTabContent() Exception="+ex.getMessage());
        }
		return retval;
	}
	
	/**
	 * The first photo with a valid file name that can be shown (online, or its file present
	 * locally) decides. The result is then forced to false when the photos go to the header
	 * gallery, so a photo tab and the gallery never appear together.
	 */
	private boolean hasPhotoTabContent()
	{
		boolean retval = false;
		
        try {
            if ((dbpoi != null) && (listPhoto.size() != 0)) {
                for (DBphoto item : listPhoto) {
                    if ((item != null) && isValidFilename(item.getFilename())) {
                        if (isOnline(false)) {
                            retval = true;
                            if (isHeaderPhotoGallery()) retval = false;
                            break;
                        } else {
                            if (FileUtility.isFileExist(this, item.getFilename()))
                            {
                                retval = true;
                                if (isHeaderPhotoGallery()) retval = false;
                                break;
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {
            Log.e(TAG, "hasPhotoTabContent() Exception="+ex.getMessage());
        }
		return retval;
	}

    /**
     * Same search as hasPhotoTabContent but without the gallery exclusion. It tells whether any
     * photo can be shown at all, in a tab or in the header.
     */
    @Override
    public boolean hasPhotoContent()
    {
        boolean retval = false;

        try {
            if ((dbpoi != null) && (listPhoto.size() != 0)) {
                for (DBphoto item : listPhoto) {
                    if ((item != null) && isValidFilename(item.getFilename())) {
                        if (isOnline(false)) {
                            retval = true;
                            break;
                        } else {
                            if (FileUtility.isFileExist(this, item.getFilename()))
                            {
                                retval = true;
                                break;
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {
            Log.e(TAG, "hasPhotoContent() Exception="+ex.getMessage());
        }
        return retval;
    }

    /**
     * Returns the first story's tab image name for the given group only when it names an image
     * file. A bad index, an empty group or a non-image name gives an empty string.
     */
    public String getTabImageNameForStory(int index)
	{
		tabImagenameStory = "";
		if ((listStoryTabs != null) && (index >= 0) && (listStoryTabs.size() > index)) {
			List<DBstory> tabItems = listStoryTabs.get(index);
			if ((tabItems != null) && !tabItems.isEmpty() ) {
				DBstory item = tabItems.get(0);
				String fname = item.getTabImageName();
				if (FileUtility.isThisImageFile(fname)) {
					tabImagenameStory = fname;
				}
			}
		}
		return tabImagenameStory;
	}
	
    @Override
    protected void freeUpMemory()
	{
		super.freeUpMemory();
        // References are released only when the screen is no longer the poi view. dbpoi and the
        // lists are kept, so getPoiView can rebuild the page for the same id, or id 0, without a
        // database read.
        if (getCurrentViewSourceID() != NavigationBase.CURRENTVIEW_SOURCEID.POIVIEW) {
            try {
                // Nulling viewLayout first means a second call finds nothing to release.
                if (viewLayout != null) {
                    viewLayout = null;
                    removePoiMapFregment();
                    storyContentContainers.clear();
                    marketingContentContainer = null;
                    photoContentContainer = null;
                    headerGalleryHandler = null;
                    headerAnimator = null;
                }
            } catch (Exception ex) {
                Log.e(TAG, "freeUpPOIMemory() Exception="+ex.getMessage());
            }
        }
	}

    @Override
    public void removePoiMapFregment() {
        try {
            if (poiviewAddress != null) {
                poiviewAddress.removeMapFregment();
            }
        } catch (Exception ex) {
            Log.e(TAG, "removeMapFregment() Exception=" + ex.getMessage());
            ex.printStackTrace();
        }
    }

    /**
     * Starts from the string resource and uses the first offer's trimmed description only when it
     * is 1 to 15 characters long. For example, "  Deals  " becomes "Deals" and is used, while a 20
     * character description keeps the default. The trimmed text is written back to the offer.
     */
    private void setTabtitleForMarketing()
	{
		tabtitleMarketing = getString(R.string.poitab_marketing);
		if ((listMarketing != null) && (listMarketing.size() > 0)) {
			DBmarketing item = listMarketing.get(0);
			if ((item != null) && (item.getMrdescription() != null) && (item.getMrdescription().length() > 0)) {
				item.setMrdescription(item.getMrdescription().trim());
				if ((item.getMrdescription().length() > 0) && (item.getMrdescription().length() < 16)) {
					tabtitleMarketing = item.getMrdescription();
				}
			}
		}
	}

    /**
     * Hides the single header image when the header gallery takes its place.
     */
    private void hidePoiHeaderImage()
    {
        try {
            if (viewLayout != null) {
                ImageView imageDest = (ImageView) viewLayout.findViewById(R.id.poiview_headerimage);
                if (imageDest != null) {
                    imageDest.setVisibility(View.GONE);
                }
            }
        } catch (Exception ex) {
            Log.e(TAG, "hidePoiHeaderImage Exception="+ex.getMessage());
        }
    }
	
    /**
     * Hides the gallery animator and shows the icon file in the aspect-ratio header image, capped
     * at 40% of screen height. A file not found locally is queued for download when downloading is
     * enabled, and fileIsDownloaded later calls this again to show it.
     */
    private void ShowPoiHeaderImage(ViewGroup vLayout, String fname)
    {
        try {
            if ((headerAnimator != null) && (headerAnimator.getVisibility() != View.GONE)) {
                headerAnimator.setVisibility(View.GONE);
            }
            if ((vLayout != null) && !isHeaderPhotoGallery()) {
                if (isValidFilename(fname)) {
                    ImageView imageDest = (ImageView) vLayout.findViewById(R.id.poiview_headerimage);
                    // The header image must be declared as an AspectRatioImageView in the layout,
                    // otherwise nothing is shown and an error is logged.
                    if ((imageDest != null) && (imageDest instanceof AspectRatioImageView)) {
                        AspectRatioImageView aspimg = (AspectRatioImageView) imageDest;
                        aspimg.setMaxHeight(getMaxHeaderHeight());
                        aspimg.setFitToWidth(true);
                        Drawable image = FileUtility.LoadDrawableFromLocalFolders(this, fname);
                        if (image != null) {
                            aspimg.setImageDrawable(image);
                        } else if (isDownloadEnabled()) {
                            addImageFileToDownloadList(fname);
                        }
                        addHeaderGestureHandler(imageDest);
                    } else {
                        Log.e(TAG, "ShowPoiHeaderImage XML file? <com.melrebex.wds.views.AspectRatioImageView... ?");
                    }
                }
            }

        } catch (Exception ex) {
            Log.e(TAG, "ShowPoiHeaderImage Exception="+ex.getMessage());
        }
    }
    /**
     * Returns 40% of the screen height, for example 1920 px gives 768. It falls back to 300 when
     * the height is unknown or so small that 40% rounds to 0, for example 1 px.
     */
    private int getMaxHeaderHeight()
    {
        int height = WdsConfig.getScreenHeightInPixel(this);
        if (height > 0) {
            height = height * 4 / 10; // 40%
            if (height > 0)
                return height;
        }
        return 300;
    }

    private void addHeaderGestureHandler(View view)
    {
        // A swipe to the right on the header goes back to the previous screen, and all other
        // gestures are ignored.
        view.setOnTouchListener(new OnSwipeTouchListener(view) {
            public void onSwipeRight(View itemview) {
                NavigationToPreviousScreen();
            }
            public void onSwipeLeft(View itemview) {}
            public void onSwipeTop(View itemview) {}
            public void onSwipeBottom(View itemview) {}
            public void onSinglePress(View itemview){}
            public void OnDoublePress(View itemview) {}
            public void onLongTap(View itemview) {}
        });
    }

	/**
	 * Adds tabs in a fixed order: address, marketing, each story group, photo. picindex counts the
	 * positions handed out, so it ends at the last tab's index. For example, with address,
	 * marketing, 2 story groups and photos the indexes are 0 to 4 and the photo tab is 4. A
	 * section without content has its included layout removed from the tab content.
	 */
	private void addTabs()
	{
        try {
            if ((dbpoi != null) && (dbpoi.getIdpoi() != 0) && (viewLayout != null)) {
                int numberoftabs = getNumberOfTabContent();
                int picindex = -1;
                TabHost tabhost = (TabHost) viewLayout.findViewById(android.R.id.tabhost);
                ViewGroup tabcontent = (ViewGroup) viewLayout.findViewById(android.R.id.tabcontent);
                if ((tabhost != null) && (tabcontent != null)) {
                    // A TabHost found with findViewById needs setup() before any addTab call.
                    tabhost.setup();
                    tabhost.setOnTabChangedListener(new TabChangeListener(tabhost));
                    if (hasAddressTabContent()) {
                        // Address is always the first tab when present, so its index is set to 0
                        // instead of incremented.
                        picindex = 0;
                        TabSpec newtab = createTabView(tabhost, getString(R.string.poitab_address), null, numberoftabs, picindex);
                        if (newtab != null) {
                            poiviewAddress = new PoiViewAddress(this, tabhost);
                            newtab.setContent(poiviewAddress);
                            tabhost.addTab(newtab);
                        }
                    } else {
                        removeEmptyTabContent(tabcontent, R.id.includedtabaddress);
                    }
                    if (hasMarketingTabContent()) {
                        picindex++;
                        marketingContentContainer = new PoiViewMarketing(this, tabhost);
                        TabSpec newtab = createTabView(tabhost, tabtitleMarketing, null, numberoftabs, picindex);
                        if (newtab != null) {
                            newtab.setContent(marketingContentContainer);
                            tabhost.addTab(newtab);
                        }
                    } else {
                        removeEmptyTabContent(tabcontent, R.id.includedtabmarketing);
                    }
                    // Cleared so that a rebuild does not keep containers from earlier tabs, which
                    // zoom would otherwise still reach.
                    storyContentContainers.clear();
                    if (hasStoryTabContent()) {
                        String tabimage;
                        // index walks the story groups for titles and images, while picindex keeps
                        // counting positions across all tab types.
                        int index = 0; // '0 1 2...';
                        for (List<DBstory> tabItems : listStoryTabs) {
                            tabimage = getTabImageNameForStory(index);
                            String tabtitle = getTabtitleForStory(index++, numberoftabs);
                            picindex++;
                            TabSpec newtab = createTabView(tabhost, tabtitle, tabimage, numberoftabs, picindex);
                            if (newtab != null) {
                                PoiViewStory storyContentContainer = new PoiViewStory(this, tabhost, tabItems);
                                storyContentContainers.add(storyContentContainer);
                                newtab.setContent(storyContentContainer);
                                tabhost.addTab(newtab);
                            }
                        }
                    } else {
                        removeEmptyTabContent(tabcontent, R.id.includedtabstory);
                    }
                    if (hasPhotoTabContent()) {
                        picindex++;
                        TabSpec newtab = createTabView(tabhost, getString(R.string.poitab_photo), null, numberoftabs, picindex);
                        if (newtab != null) {
                            photoContentContainer = new PoiViewPhoto(this, tabhost);
                            newtab.setContent(photoContentContainer);
                            tabhost.addTab(newtab);
                        }
                    } else {
                        removeEmptyTabContent(tabcontent, R.id.includedtabphoto);

                    }
                    // No tab was added. When the header gallery shows photos, only the empty tab
                    // area is hidden; otherwise the missing content message appears.
                    if (picindex < 0) {
                        if (Config.POIVIEW_HEADER_PHOTO_GALLERY && hasPhotoContent()) {
                            // photo is shown on header, so only remove content view
                            View TabContainer = (View) viewLayout.findViewById(R.id.poiview_content);
                            if (TabContainer != null)
                                TabContainer.setVisibility(View.GONE);
                        } else {
                            ShowLongMessage(R.string.missing_content); // no tabs no content
                        }
                    } else {
                        // Coming back from the image view reopens the last tab, which is the photo
                        // tab whenever one exists. Otherwise the first tab is selected.
                        if ((picindex >= 0) && (getCurrentViewSourceID() == NavigationBase.CURRENTVIEW_SOURCEID.IMAGEVIEW)) {
                            tabhost.setCurrentTab(picindex);
                        } else {
                            tabhost.setCurrentTab(0);
                        }
                        PoiViewTabhostTheme(tabhost);
                        viewLayout.requestLayout();
                    }
                }
            }
        } catch (Exception ex) {
            Log.e(TAG, "addTabs() Exception="+ex.getMessage());
        }
	}
	
	/**
	 * Inflates the indicator view for one tab and returns its spec tagged "tab<currtab>", or null
	 * on failure. An empty title is made INVISIBLE so it keeps its space. The background depends
	 * on position: with 3 tabs, tab 0 is first, tab 1 middle and tab 2 last, and a single tab gets
	 * the first style.
	 */
	private TabSpec createTabView(TabHost tabhost, String tabtitle, String tabimagename, int totaltabnum, int currtab)
	{
		TabSpec newtab = null;
        try {
            TextView label = null;
            if (tabhost != null) {
                View tabview = LayoutInflater.from(this).inflate(R.layout.poiview_tab, null);
                if (tabview != null) {
                    View labelv = tabview.findViewById(R.id.poiview_tabtext);
                    View imagev = tabview.findViewById(R.id.poiview_tabimage);

                    if ((labelv != null) && (labelv instanceof TextView)) {
                        label = (TextView) labelv;
                        if ((tabtitle != null) && !tabtitle.isEmpty()) {
                            label.setVisibility(View.VISIBLE);
                            label.setText(tabtitle);
                        } else {
                            label.setVisibility(View.INVISIBLE);
                        }
                    }
                    if ((imagev != null) && (imagev instanceof ImageView)) {
                        // The image stays invisible until a drawable or downloaded bitmap has been
                        // set on it.
                        imagev.setVisibility(View.INVISIBLE);
                        ImageView img = (ImageView) imagev;
                        if (FileUtility.isThisImageFile(tabimagename)) {
                            Drawable image = loadImageOrScheduleToDownload(tabimagename);
                            if (image != null) {
                                img.setImageDrawable(image);
                                img.setVisibility(View.VISIBLE);
                            } else if (isOnline()) {
                                // When no local file is available yet but the device is online,
                                // the image is fetched straight from the content server so it can
                                // show now.
                                new SmallImageDownloader(img).execute(FileUtility.GetContentServerUrlForImages(tabimagename));
                            }
                        }
                    }
                    newtab = tabhost.newTabSpec(String.format("tab%d", currtab));
                    newtab.setIndicator(tabview);
                    // A position outside 0 to totaltabnum-1 gets no background selector.
                    if ((totaltabnum >= 1) && (currtab >= 0) && (currtab < totaltabnum)) {
                        int selectorid = R.drawable.poiview_tab_selector_first;
                        if (currtab > 0) {
                            if (currtab >= (totaltabnum - 1)) // last
                                selectorid = R.drawable.poiview_tab_selector_last;
                            else
                                selectorid = R.drawable.poiview_tab_selector_middle;
                        }
                        tabview.setBackgroundResource(selectorid);
                    }
                    adjustPoiTabTheme(tabview, label);
                }
            }
		} catch (Exception ex) {
				Log.e(TAG, "createTabView() Exception="+ex.getMessage());
        }
		return newtab;
	}
	
	/**
	 * Removes the included layout for a section that has no tab, so it does not show inside the
	 * tab content.
	 */
	private void removeEmptyTabContent(ViewGroup tabcontent, int incid)
	{
        try {
            ViewGroup includedLayout = (ViewGroup) tabcontent.findViewById(incid);
            if (includedLayout != null) {
                tabcontent.removeView(includedLayout);
            }
        } catch (Exception ex) {
            Log.e(TAG, "removeEmptyTabContent() Exception="+ex.getMessage());
        }
	}

    /**
     * Shows the header image again when the downloaded file name matches the poi icon, ignoring
     * case. This applies only when the single header image is used, not the gallery.
     */
    protected void changePoiHeaderImageIfOn(String fnameDownloaded)
    {
        if ((viewLayout != null) && (dbpoi!= null) && !isHeaderPhotoGallery() &&
        		(fnameDownloaded != null) && isValidFilename(fnameDownloaded)) {
            if (fnameDownloaded.equalsIgnoreCase(dbpoi.getIconfilename())) {
                ShowPoiHeaderImage(viewLayout, dbpoi.getIconfilename());
            }
        }
    }

    @Override
    public void fileIsDownloaded(final String fullpathname)
    {
        try {
            // Only image downloads that arrive while the poi screen is showing are handled here.
            // The parent handler runs in every case after this block.
            if ((getCurrentViewSourceID() == NavigationBase.CURRENTVIEW_SOURCEID.POIVIEW) && (fullpathname != null) && (viewLayout != null) && (dbpoi != null)) {
                if (FileUtility.isThisImageFile(fullpathname) && !isFileOfflineMapImage(fullpathname))  {
                    // The check is delayed by 250 ms on the layout's UI thread. Inside, the path
                    // is matched against the icon name first; otherwise it goes to the photo
                    // handling.
                    viewLayout.postDelayed(new Runnable() {
                        public void run() {
                            try {
                                String fname = dbpoi.getIconfilename();
                                // The full path only has to contain the icon file name.
                                if ((fname != null) && dbpoi.hasHeaderImage()  && fullpathname.contains(fname)) {
                                    ShowPoiHeaderImage(viewLayout, fname); // validate it
                                } else if ((listPhoto != null) && (listPhoto.size() > 0)) {
                                    handlePhotoChange(fullpathname);
                                }
                            } catch(Exception ex) {
                                Log.e(TAG, "fileIsDownloaded Exception="+ex.getMessage());
                            }
                        }
                    }, 250);

                }
            }
        } catch(Exception ex) {
                Log.e(TAG, "fileIsDownloaded Exception="+ex.getMessage());
        }
        super.fileIsDownloaded(fullpathname);
    }

    /**
     * Finds the first photo whose file name appears in the downloaded path. If the photo tab
     * exists, the image tagged with that photo is reloaded there and the search ends. Only when
     * there is no photo tab is the header gallery told about the download.
     */
    private void handlePhotoChange(String fullpathname)
    {
        try {
            for (DBphoto photo : listPhoto) {
                if (photo != null && photo.hasPhotoFilename()) {
                    if (fullpathname.contains(photo.getFilename())) { // The photo has been downloaded, now we show it.
                        if ((photoContentContainer != null) && (photoContentContainer.viewContentContainer != null)) {
                            ViewGroup photoContainer = photoContentContainer.viewContentContainer;
                            int i;
                            // Each child of the photo container holds one image whose tag is the
                            // DBphoto it shows, and a match is found by file name, ignoring case.
                            for (i = 0; i < photoContainer.getChildCount(); i++) {
                                ViewGroup itemcontainer = (ViewGroup) photoContainer.getChildAt(i);
                                ImageView imageDest = (ImageView) itemcontainer.findViewById(R.id.poiview_photo_item_image);
                                if ((imageDest != null) && (imageDest.getTag() != null) && (imageDest.getTag() instanceof DBphoto)) {
                                    DBphoto tag = (DBphoto) imageDest.getTag();
                                    Log.i(TAG, "POI PHOTO downloaded photo id="+tag.getIdphoto()+" name="+tag.getFilename());
                                    if (photo.getFilename().equalsIgnoreCase(tag.getFilename())) {
                                        Drawable image = FileUtility.LoadDrawableFromLocalFolders(this, tag.getFilename());
                                        if (image != null) {
                                            imageDest.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                            imageDest.setImageDrawable(image);
                                            imageDest.requestLayout();
                                            itemcontainer.requestLayout();
                                            photoContainer.invalidate();
                                        }
                                        // Scanning stops at the first matching tag, even when its
                                        // file could not be loaded yet.
                                        break;
                                    }
                                }
                            }
                            break; // this ends photo header gallery animation
                        }
                        if (Config.POIVIEW_HEADER_PHOTO_GALLERY) {
                            if (headerAnimator != null) {
                                headerAnimatorImageDownloaded(photo);
                            }
                        }
                        break;
                    }
                }
            }
        } catch(Exception ex) {
            Log.e(TAG, "handlePhotoChange Exception="+ex.getMessage());
        }
    }

    /**
     * Downloads one small bitmap off the main thread and sets it on the tab image in
     * onPostExecute, which runs on the UI thread.
     */
    private class SmallImageDownloader extends AsyncTask<String, Void, Bitmap> {
        ImageView bmImage = null;

        public SmallImageDownloader(ImageView bmImage) {
            this.bmImage = bmImage;
        }

        @Override
        protected Bitmap doInBackground(String... urls) {
            // Only the first URL passed to execute is used.
            String url = urls[0];
            Bitmap mIcon = null;
            InputStream in = null;
            try {
                in = new java.net.URL(url).openStream();
                // decodeStream returns null when the data is not a decodable image, and a null
                // result still reaches onPostExecute.
                mIcon = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
               Log.e("SmallImageDownloader", e.getMessage());
            } finally {
                // The stream is closed in finally, so it is closed whether decoding succeeds or
                // throws.
                if (in != null) {
                    try {
                        in.close();
                    } catch (Exception e) {
                        Log.e("SmallImageDownloader", "close Exception=" + e.getMessage());
                    }
                }
            }
            return mIcon;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            try {
                if (bmImage != null) {
                    bmImage.setImageBitmap(result);
                    bmImage.setVisibility(View.VISIBLE);
                }
            } catch(Exception e1) {
                Log.e("SmallImageDownloader onPostExecute", e1.getMessage());
            }

        }
    }

    /**
     * Stops any playing media whenever the user switches tabs. The constructor does not keep the
     * tab host.
     */
    private class TabChangeListener implements OnTabChangeListener
	{

		public TabChangeListener(TabHost tabhost) {

		}

		@Override
		public void onTabChanged(String tabId) {
            stopMediaPlayer();
		}
		
	}

    /**
     * This looks at stories in order. A text story counts only with a local body, or with a body
     * URL while online. Offline, a story carrying a URL counts only with a downloaded archive;
     * otherwise later stories are checked.
     */
    private boolean hasStoryTabContent() {
        // Unlike hasActiveStoryContent, this check does not look at a story's active flag.
        try {
            if ((dbpoi != null) && (listStory != null) && (listStory.size() > 0)) {
                for (DBstory item : listStory) {
                    DBstory.POI_ITEM_URL_TYPE urltype = item.getUrlType();
                    String url = item.getUrlAddress();
                    if (urltype == DBstory.POI_ITEM_URL_TYPE.POI_TEXT) {
                        if (item.hasHTMLBody() || (item.hasBodyURL() && isOnline(false))) {
                            return true; // local text or online body url
                        }
                    }
                    if (FileUtility.isThisURL(url)) {
                        if (!isOnline(false)) {
                            ArchiveWebPage archive = new ArchiveWebPage(this, null, item);
                            if (archive.isArchiveAvailable()) {
                                return true; // offline only with downloaded archive
                            }
                        } else {
                            return true; // online url
                        }
                    }
                }
            }
        } catch (Exception ex) {
            Log.e(TAG, "hasStoryTabContent() Exception="+ex.getMessage());
        }
        return false;
    }

    /**
     * Groups stories into tabs. Only active stories are used, and a story starts a new tab when it
     * is marked as a new tab or is the first active one; otherwise it joins the last tab. For
     * example, A(new), B, C(new), D(inactive), E gives [[A,B],[C,E]].
     */
    private void parseStoryTabs() {
        try {
            listStoryTabs = new ArrayList<List<DBstory>>();
            if ((dbpoi != null) && (listStory != null) && (listStory.size() > 0)) {
                for (DBstory item : listStory) {
                    if (hasActiveStoryContent(item)) {
                        if (item.isNewTab() || listStoryTabs.isEmpty()) {
                            List<DBstory> tabItems = new ArrayList<DBstory>();
                            tabItems.add(item);
                            listStoryTabs.add(tabItems);
                        } else {
                            int index = listStoryTabs.size() - 1;
                            if (index >= 0) {
                                List<DBstory> tabItems = listStoryTabs.get(index);
                                tabItems.add(item);
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {
                Log.e(TAG, "parseStoryTabs() Exception="+ex.getMessage());
        }
    }

    /**
     * A story shows only when active. A text story with a local body always counts. Online, a text
     * body URL or any URL counts. Offline, a URL counts only when its archived page exists, and
     * offline text without a local body does not count.
     */
    private boolean hasActiveStoryContent(DBstory item)
    {
        if (item.hasActiveContentToShow()) {
            DBstory.POI_ITEM_URL_TYPE urltype = item.getUrlType();
            String url = item.getUrlAddress();
            if (urltype == DBstory.POI_ITEM_URL_TYPE.POI_TEXT) {
                if (item.hasHTMLBody()) {
                    return true; // local body
                }
            }
            if (isOnline(false)) {
                if ( (urltype == DBstory.POI_ITEM_URL_TYPE.POI_TEXT && item.hasBodyURL()) || FileUtility.isThisURL(url)) {
                    return true; // online body or url
                }
            } else {
                if (FileUtility.isThisURL(url)) {
                    ArchiveWebPage archive = new ArchiveWebPage(this, null, item);
                    // Offline, the archive check alone decides for any story carrying a URL.
                    return archive.isArchiveAvailable(); // Need to have a local body
                }
            }
        }
        return false;
    }

    /**
     * Number of story groups from the last parseStoryTabs call, or 0 before any parse.
     */
    public int getNumberOfStoryTabs() {
        return (listStoryTabs != null) ? listStoryTabs.size() : 0;
    }

    /**
     * Returns the stories of one tab group. When the index is out of range or the group is empty,
     * it falls back to the full listStory. As a side effect, tabtitleStory is reset to the info
     * title.
     */
    public List<DBstory> getStoryForIndex(int index) {
        tabtitleStory =  getString(R.string.poitab_info);
        List<DBstory> list;
        if ((listStoryTabs != null) && (index >= 0) && (listStoryTabs.size() > index)) {
            list = listStoryTabs.get(index);
            if (list != null && !list.isEmpty()) {
                return list;
            }
        }
        list = listStory; // if no list of lists then the old single list
        return list;
    }

    /**
     * Uses the first story's trimmed description as the title. An empty description becomes the
     * info string, or no title when the story has a tab image. The length limit is 64 divided by
     * the tab count. For example, with 4 tabs the limit is 16, and "Historic Old Town Walk" (22
     * characters) becomes its first 13 characters plus "...", giving "Historic Old ...". A tab
     * count of 0 keeps the limit at 64.
     */
    public String getTabtitleForStory(int index, int totaltabnum)
    {
        tabtitleStory = "";
        if ((listStoryTabs != null) && (index >= 0) && (listStoryTabs.size() > index)) {
            List<DBstory> tabItems = listStoryTabs.get(index);
            if (tabItems != null && !tabItems.isEmpty()) {
                DBstory item = tabItems.get(0);
                String fname =  item.getTabImageName();
                String title = item.getStdescription();
                if ((title == null) || title.isEmpty()) {
                    title =  getString(R.string.poitab_info);
                    if (FileUtility.isThisImageFile(fname)) { // tab image should have priority
                        title = "";
                    }
                } else {
                    title = title.trim();
                }
                int LIMIT = 64;
                if (totaltabnum > 0) {
                    LIMIT /= totaltabnum;
                }
                if (!title.isEmpty()) {
                    // Titles shorter than LIMIT are kept as they are; longer ones are cut to LIMIT
                    // - 3 characters plus "...", which is exactly LIMIT characters.
                    if (title.length() <  LIMIT) {
                        tabtitleStory = title;
                    } else {
                        tabtitleStory = title.substring(0, LIMIT - 3) + "...";
                    }
                }
            }
        }
        return tabtitleStory;
    }

    /**
     * Checks the first story of each group. A story whose type is neither POI_TEXT nor URL_POI and
     * that carries a URL makes the method return true, offline as well as online. Only online is
     * the URL opened, 250 ms later, either in an outside app through a VIEW intent or in the
     * in-app web page. Returning true makes getPoiView return null.
     */
    private boolean isStoryForExternalURL() {
        try {
            if ((listStoryTabs != null) && !listStoryTabs.isEmpty()) {
                for (List<DBstory> tabItems : listStoryTabs) {
                    if (!tabItems.isEmpty()) {
                        DBstory item = tabItems.get(0);
                        DBstory.POI_ITEM_URL_TYPE urltype = item.getUrlType();
                        String url = item.getUrlAddress();
                        if ((urltype != DBstory.POI_ITEM_URL_TYPE.POI_TEXT) && (urltype != DBstory.POI_ITEM_URL_TYPE.URL_POI) && FileUtility.isThisURL(url)) {
                            if (isOnline(true)) {
                                if (urltype == DBstory.POI_ITEM_URL_TYPE.URL_EXTERNAL_BROWSER) {
                                    // A Handler created here posts to this thread's looper, so the
                                    // delayed navigation runs on the same thread after getPoiView
                                    // has returned.
                                    Handler handler = new Handler();
                                    Runnable r = new Runnable() {
                                        public void run() {
                                            // PDF and YouTube URLs get their own handling first. A
                                            // plain VIEW intent is sent only when neither helper
                                            // reports that it handled the URL.
                                            if (!isUrlPdfUseExternalBrowser(url, true) && !isUrlYoutubeUseExternalPlayer(url, true)) {
                                                Intent viewIntent = new Intent("android.intent.action.VIEW", Uri.parse(url));
                                                startActivity(viewIntent);
                                            }
                                        }
                                    };
                                    handler.postDelayed(r, 250);
                                    return true;
                                } else if (urltype == DBstory.POI_ITEM_URL_TYPE.URL_FULLSCREEN) {
                                    Handler handler = new Handler();
                                    Runnable r = new Runnable() {
                                        public void run() {
                                            if (!isUrlPdfUseExternalBrowser(url, false) && !isUrlYoutubeUseExternalPlayer(url, false)) {
                                                GoToWebPage(url);
                                            }
                                        }
                                    };
                                    handler.postDelayed(r, 250);
                                    return true;
                                } else {
                                    Log.e(TAG, "isStoryForExternalURL() invalid type");
                                    return true;
                                }
                            }
                            return true;
                        }
                    }
                }
            }
        } catch(Exception ex) {
            Log.e(TAG, "isStoryForExternalURL() Exception="+ex.getMessage());
        }
        return false;
    }

    /**
     * For a YouTube URL it either launches an outside VIEW intent with the encoded URL and returns
     * true, or calls playMedia and returns false. Any other URL returns false.
     */
    private boolean isUrlYoutubeUseExternalPlayer(String url, boolean external)
    {
        try {
            if (FileUtility.isThisYoutubeURL(url)) {
                if (external) {
                    Intent viewIntent = new Intent("android.intent.action.VIEW", Uri.parse(encodeURL(url)));
                    startActivity(viewIntent);
                    return true;
                } else {
                    playMedia(url);
                }
            }
        } catch(Exception ex) {
            Log.e(TAG, "isUrlYoutubeUseExternalPlayer() Exception="+ex.getMessage());
        }
        return false;
    }

    /**
     * A PDF path or file is wrapped in the Google Docs viewer URL with the encoded address. A
     * docs.google.com link containing ".pdf" is opened as it is. Either case is opened outside or
     * in the in-app page and returns true.
     */
    private boolean isUrlPdfUseExternalBrowser(String url, boolean external)
    {
        try {
            if (FileUtility.isThisPdfPathorFile(url)) {
                String s = "https://docs.google.com/gview?embedded=true&url=" + encodeURL(url);
                if (external) {
                    Intent viewIntent = new Intent("android.intent.action.VIEW", Uri.parse(s));
                    startActivity(viewIntent);
                } else {
                    GoToWebPage(s);
                }
                return true;
            } else if (url.contains(".pdf") && url.contains("//docs.google.com")) { // google pdf is handled by browser
                if (external) {
                    Intent viewIntent = new Intent("android.intent.action.VIEW", Uri.parse(encodeURL(url)));
                    startActivity(viewIntent);
                } else {
                    GoToWebPage(url);
                }
                return true;
            }
        } catch(Exception ex) {
            Log.e(TAG, "isUrlPdfOrDocRedirect() Exception="+ex.getMessage());
        }
        return false;
    }

    /**
     * Replaces the story with the same id in listStory. listStoryTabs is not rebuilt, so the tab
     * groups keep the objects they were built from.
     */
    public void storyHasBeenUpdated(DBstory newstory)
    {
        try {
            if ((newstory != null) && (newstory.idstory > 0) && (dbpoi != null) && (listStory != null) && (listStory.size() > 0)) {
                for (int index = 0; index < listStory.size(); index++) {
                    DBstory item = listStory.get(index);
                    // The ids are compared with intValue, so their numeric values are compared
                    // rather than Integer object references.
                    if (item.idstory.intValue() == newstory.idstory.intValue()) {
                        listStory.set(index, newstory);
                        break;
                    }
                }
            }
        } catch (Exception ex) {
            Log.e(TAG, "storyHasBeenUpdated() Exception=" + ex.getMessage());
        }
    }

    public ViewGroup getPoiViewLayout() {
        return viewLayout;
    }

    @Override
    public DBpoi getPoiInfo() {
        return dbpoi;
    }

    @Override
    public List<DBstory> getPoiStories() {
        return listStory;
    }

    @Override
    public List<DBmarketing> getPoiMarketingOffers() {
        return listMarketing;
    }

    @Override
    public List<DBphoto> getPoiPhotos() { return listPhoto; }
    @Override
    public List<DBaddress> getPoiAddresses() { return listAddress; }
    /**
     * True once a poi with a positive id is loaded.
     */
    public boolean isPoiViewValid()
    {
        return ((dbpoi != null) && (dbpoi.getIdpoi() > 0));
    }

    /**
     * Not ready without a loaded poi. With one, it is ready when a story group, a valid first
     * address or an available first offer exists. Without any of these, it is ready only when the
     * header gallery is used or some photo file is already local.
     */
    public boolean isPoiViewReady()
    {
        boolean valid = true;
        if ((dbpoi == null) || (dbpoi.getIdpoi() <= 0)) {
            valid = false;
        } else if (!hasStoryAvailable() && !hasAddressAvailable() && !hasMarketingAvailable()) {
            if (!isHeaderPhotoGallery()) {
                if (!hasPoiPhotoDownloaded())
                {
                    valid = false;
                }
            }
        }
        return valid;
    }

    /**
     * Shows a spinner while waiting for a first photo to arrive. If the view is already ready, any
     * dialog is closed and nothing else happens.
     */
    private void showLoadingDialogOnDemand()
    {
        if (isPoiViewReady())
        {
            if ((dialogPoiLoadingProgress != null) && dialogPoiLoadingProgress.isShowing())
                dialogPoiLoadingProgress.dismiss();
            dialogPoiLoadingProgress = null;
            return;
        }
        // With no photos there is nothing to wait for, so no dialog is shown.
        if ((listPhoto == null) || listPhoto.isEmpty())
            return;
        if (isOnline(false) && !hasPoiPhotoDownloaded()) {
            if (dialogPoiLoadingProgress == null) {
                dialogPoiLoadingProgress = new ProgressDialog(this);
                dialogPoiLoadingProgress.setCancelable(true);
                dialogPoiLoadingProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                dialogPoiLoadingProgress.setMax(20);
            }
            dialogPoiLoadingProgress.setMessage(getText(R.string.loading));
            dialogPoiLoadingProgress.show();
            // The timer runs for 10 s and ticks every 500 ms. Progress is 20 minus the remaining
            // ticks, for example 7000 ms left gives 20 - 14 = 6, and values outside 0 to 20 become
            // 20. The dialog closes as soon as a photo is local, or when the timer ends.
            CountDownTimer timer = new CountDownTimer(10000, 500) {
                public void onTick(long millisUntilFinished) {
                    if (!hasPoiPhotoDownloaded()) {
                        long progress = 20 - (millisUntilFinished / 500);
                        if ((progress < 0) || (progress > 20))
                            progress = 20;
                        dialogPoiLoadingProgress.setProgress((int)progress);
                    } else {
                        if ((dialogPoiLoadingProgress != null) && dialogPoiLoadingProgress.isShowing())
                            dialogPoiLoadingProgress.dismiss();
                        dialogPoiLoadingProgress = null;
                        // Cancelling stops the countdown so no further ticks arrive and onFinish
                        // does not run.
                        cancel();
                    }
                }

                public void onFinish() {
                    if ((dialogPoiLoadingProgress != null) && dialogPoiLoadingProgress.isShowing())
                        dialogPoiLoadingProgress.dismiss();
                    dialogPoiLoadingProgress = null;
                }
            };
            timer.start();
        }
    }

    private boolean hasStoryAvailable() {
        return (getNumberOfStoryTabs() > 0);
    }

    /**
     * Only the first offer counts: it needs a local HTML body, or a body URL while online. The
     * active flag used by hasMarketingTabContent is not checked here.
     */
    private boolean hasMarketingAvailable() {
        return ((listMarketing != null) && !listMarketing.isEmpty() &&
                    ((listMarketing.get(0).hasBodyURL() && isOnline(false)) ||
                         listMarketing.get(0).hasHTMLBody()));
    }

    private boolean hasAddressAvailable() {
        return ((listAddress != null) && !listAddress.isEmpty() &&
                    (listAddress.get(0).hasValidAddress()));
    }

    /**
     * True as soon as any photo with a file name is available locally.
     */
    @Override
    public boolean hasPoiPhotoDownloaded()
    {
        if ((listPhoto != null) && (listPhoto.size() > 0)) {
            for (DBphoto item : listPhoto) {
                if ((item != null) && item.hasPhotoFilename()) {
                    if (isFileAvailableLocally(item.getFilename())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    @Override
    protected void ToolbarActionContentZoomIn(ToolbarHandler toolbar, ToolbarHandler.ToolbarItem item)
    {
        // Zoom is handled here only while the poi screen is showing; other screens use the parent
        // behaviour.
        if (getCurrentViewSourceID() == NavigationBase.CURRENTVIEW_SOURCEID.POIVIEW) {
            zoomInContent();
        } else {
            super.ToolbarActionContentZoomIn(toolbar, item);
        }
    }

    @Override
    protected void ToolbarActionContentZoomOut(ToolbarHandler toolbar, ToolbarHandler.ToolbarItem item)
    {
        if (getCurrentViewSourceID() == NavigationBase.CURRENTVIEW_SOURCEID.POIVIEW) {
            zoomOutContent();
        } else {
            super.ToolbarActionContentZoomOut(toolbar, item);
        }
    }

    /**
     * Zoom reaches only the containers made by the last addTabs call and the header gallery, and
     * only while the layout still has its tab host.
     */
    private void zoomOutContent()
    {
        if (viewLayout != null) {
            TabHost tabhost = (TabHost) viewLayout.findViewById(android.R.id.tabhost);
            if (tabhost != null) {
                for (PoiViewStory storyContentContainer : storyContentContainers)
                    storyContentContainer.zoomOutContent();
                if (marketingContentContainer != null)
                    marketingContentContainer.zoomOutContent();
                if (headerGalleryHandler != null)
                    headerGalleryHandler.zoomOutContent();
            }
        }
    }

    private void zoomInContent()
    {
        if (viewLayout != null) {
            TabHost tabhost = (TabHost) viewLayout.findViewById(android.R.id.tabhost);
            if (tabhost != null) {
                for (PoiViewStory storyContentContainer : storyContentContainers)
                    storyContentContainer.zoomInContent();
                if (marketingContentContainer != null)
                    marketingContentContainer.zoomInContent();
                if (headerGalleryHandler != null)
                    headerGalleryHandler.zoomInContent();
            }
        }
    }

    /**
     * The header gallery is used only when the config flag is on, a poi is loaded and the animator
     * has been inflated. There must be two or more photos, or one photo with subtitle text, and at
     * least one photo that can be shown: any photo with a file name while online, or a locally
     * present file offline. For example, a single photo without subtitle goes to the photo tab
     * instead.
     */
    private boolean isHeaderPhotoGallery()
    {
        if (Config.POIVIEW_HEADER_PHOTO_GALLERY && (dbpoi != null) && (listPhoto.size() != 0) &&
            (listPhoto.size() != 1 || listPhoto.get(0).hasSubtitleText()) &&
                (headerAnimator !=  null)) {
            try {
                for (DBphoto item : listPhoto) {
                    if ((item != null) && item.hasPhotoFilename()) {
                        if (isOnline(false)) {
                            return true; // if no internet will show only if downloaded
                        } else {
                            if (FileUtility.isFileExist(this, item.getFilename())) {
                                return true;
                            }
                        }
                    }
                }
            } catch(Exception ex) {
                Log.e(TAG, "isHeaderPhotoGallery() Exception="+ex.getMessage());
            }
        }
        return false;
    }

    /**
     * Swaps the single header image for the gallery: the image is hidden, the animator is made
     * visible and a new gallery handler is created for it.
     */
    private void setHeaderViewAnimator()
    {
        try {
            hidePoiHeaderImage();
            if (headerAnimator != null) {
                headerAnimator.setVisibility(View.VISIBLE);
                headerGalleryHandler = new PoiViewHeaderAnimator(this);
            }
        } catch(Exception ex) {
            Log.e(TAG, "setHeaderViewAnimator() Exception="+ex.getMessage());
        }
    }

    public ViewAnimator getHeaderAnimator()
    {
        return headerAnimator;
    }

    @Override
    protected void stopMediaPlayer() {
        super.stopMediaPlayer();          
    }

    /**
     * Scrolls the page back to its top-left corner when the header gallery changes page.
     */
    public void galleryChangedPage()
    {
        try {
            ScrollView scroll = (ScrollView) viewLayout.findViewById(R.id.poiview_scrollbar);
            if (scroll != null) {
                scroll.setScrollX(0);
                scroll.setScrollY(0);
            }
        } catch(Exception ex) {
            Log.e(TAG, "galleryChangedPage() Exception="+ex.getMessage());
        }
    }
    /**
     * i counts only photos with a file name, so it stays equal to the photo's page in the header
     * animator.
     */
    private void headerAnimatorImageDownloaded(DBphoto photoChanged)
    {
        try {
            if ((photoChanged != null) && (headerAnimator != null) && (headerGalleryHandler != null)) {
                int i = 0;
                for (DBphoto photo : listPhoto) {
                    // Only the photo matching the changed photo's id is used, and only when its
                    // file is now present locally. The page index passed is i.
                    if ((photo.idphoto == photoChanged.idphoto) && photo.hasPhotoFilename()) {
                        if (FileUtility.isFileExist(this, photo.getFilename())) {
                            headerGalleryHandler.checkforNewHeaderImage(i, photo.getFilename());
                            break;
                        }
                    }
                    if (photo.hasPhotoFilename())
                        i++;
                }
            }

        } catch(Exception ex) {
            Log.e(TAG, "headerAnimatorImageDownloaded() Exception="+ex.getMessage());
        }
    }

    @Override
    protected void NavigationHomeButton()
    {
        // When going home from a valid poi that was opened from the second or third menu, that
        // menu's badges are recalculated first. The default home navigation always runs
        // afterwards.
        if ((getCurrentViewSourceID() == NavigationBase.CURRENTVIEW_SOURCEID.POIVIEW) &&
                 ((getPreviousViewSourceID() == NavigationBase.CURRENTVIEW_SOURCEID.SECONDVIEW) ||
                      (getPreviousViewSourceID() == NavigationBase.CURRENTVIEW_SOURCEID.THIRDVIEW)) &&
                (dbpoi != null && dbpoi.idpoi > 0)) {
            if (getPreviousViewSourceID() == NavigationBase.CURRENTVIEW_SOURCEID.SECONDVIEW) {
                this.recalculateBadgesFrom(getSecondMenuList());
            } else if (getPreviousViewSourceID() == NavigationBase.CURRENTVIEW_SOURCEID.THIRDVIEW) {
                this.recalculateBadgesFrom(getThirdMenuList());
            }

        }
        super.NavigationHomeButton();
    }
}
