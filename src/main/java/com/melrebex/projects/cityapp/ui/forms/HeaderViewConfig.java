/*
 * Builds the header shown above a menu list. It inflates or reuses a header layout, fills its
 * image, web or GIF view from the linked LocalMenuList, and attaches it as a ListView header or
 * inside a rootheader container. initSubviews is the entry point: it resets the cached subview
 * fields and calls adjustSubviews. adjustSubviews picks either the top banner or the menu list
 * header image, plays GIFs, queues missing files for download and sizes the web view after layout.
 * Taps, double taps, long taps and swipes on the header views go to every registered
 * BannerEventListener, which also receives the download requests. The public styling fields must
 * be set before initSubviews, since they are read only while the subviews are adjusted.
 */
package com.melrebex.projects.cityapp.ui.forms;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.melrebex.projects.cityapp.LocalMenuList;
import com.melrebex.projects.cityapp.ui.Config;
import com.melrebex.wds.FileUtility;
import com.melrebex.wds.WdsConfig;
import com.melrebex.wds.net.Net;
import com.melrebex.wds.views.AspectRatioImageView;
import com.melrebex.wds.views.OnSwipeTouchListener;
import com.melrebex.wds.views.wdsGifView;

import info.cityapp.salzburg.R;

import java.util.ArrayList;
import java.util.EventListener;
import java.util.List;

public class HeaderViewConfig  {
    private static final String TAG = "HeaderViewConfig";

    /**
     * Used for inflating, file checks and the screen size; getMaxHeaderHeight casts it to
     * Activity, so it must be an Activity whenever the header is built.
     */
    private Context context = null;

    //=============================================================
    //usage
    //call
	//headerViewConfig.initSubviews(context, parentviewLayout)
    //to receive header events implement BannerEventListener and register it:
    //headerViewConfig.addEventListener(this);
    //=============================================================


    //=============================================================
    //Globals

    //true: gif files are shown in the webview
    //false: gif files are shown in the gifview
    public static boolean PLAY_GIF_IN_WEBVIEW = true;

    //add click listeners to the header subviews also when there is no top banner
    public boolean ADD_CLICKLISTENER_TO_ALL = true;


    //=============================================================
    //header view handler
    //
    public interface BannerEventListener extends EventListener { 
        /**
         * Callbacks receive the subview that caught the input, which can be the header, image, web
         * or GIF view. addImageFileToDownloadList is how this class asks for a missing file, so
         * fetching it is the listener's job.
         */
        void MenuHeaderClicked(View view);
        void MenuHeaderDoubleTapped(View view);
        void MenuHeaderLongTapped(View view);
        void MenuHeaderSwipeDown(View view);
        void MenuHeaderSwipeLeft(View view);
        void MenuHeaderSwipeRight(View view);
        void MenuHeaderSwipeUp(View view);
        public void addImageFileToDownloadList(String fname);
    };

    /**
     * Listeners are kept in registration order; the dispatch methods iterate this list directly,
     * so a callback must not add or remove listeners while it runs.
     */
    protected List<BannerEventListener> eventListeners = new ArrayList<BannerEventListener>();
    public void addEventListener(BannerEventListener listener) {
        // indexOf compares with equals, so registering the same listener twice keeps one entry and
        // it is notified once per event.
        if(eventListeners.indexOf(listener) < 0) {
            eventListeners.add(listener);
        }
    }
    public void removeListener(BannerEventListener listener) {
        if(eventListeners.indexOf(listener) >= 0) {
            eventListeners.remove(listener);
        }
    }
    public void removeListeners() {
        eventListeners.clear();
    }

    /**
     * Shown while a header file is missing or cannot be displayed; the error path of
     * playGifFileinHeader uses a fixed drawable instead.
     */
    public int residDefaultImage = 0; //set as default image to show for menu or poi

    public String fnameDefaultImage = null; //set as default image to show for menu or poi
    //activate/deactivate file download
    public boolean downloadImageWhenNotFound = true; //request to download file


    //spacing
    //set padding to the header image
    public int paddingLeft = 0;
    public int paddingRight = 0;
    public int paddingTop = 0;
    public int paddingBottom = 0;

    /**
     * Read in adjustSubviews to configure imageDest; centerImage selects FIT_CENTER, otherwise the
     * image is stretched with FIT_XY.
     */
    public boolean fitImageToWidth = true;
    public boolean fitImageToHeight = false;
    public boolean centerImage = false;

    /**
     * When false the title view is always hidden, whatever the parent menu title is.
     */
    public boolean showTitle = false;



    //the linked data: menulist
    public LocalMenuList menuList = null;

    //the parentviewlayout
    public ViewGroup parentviewLayout = null;

    //the subviews in the HeaderView scope  
    public ViewGroup headerView = null;
    /**
     * Looked up again on every adjustSubviews; gifView stays null whenever PLAY_GIF_IN_WEBVIEW is
     * true, which routes GIF playback through the web view path.
     */
    public AspectRatioImageView imageDest = null;
    public WebView webView = null;
    public wdsGifView gifView = null;


    //=============================================================
    //Constructor

    public HeaderViewConfig(Context ctx) {
        this.context = ctx;
    }

    public HeaderViewConfig(Context ctx, ViewGroup parentviewLayout) {
        this.context = ctx;
        this.parentviewLayout = parentviewLayout;
    }

    /**
     * Storing the parent and the menu list here lets initSubviews() run without arguments; without
     * a menu list the header is built but never attached.
     */
    public HeaderViewConfig(Context ctx, ViewGroup parentviewLayout, LocalMenuList menulist) {
        this.context = ctx;
        this.menuList = menulist;
        this.parentviewLayout = parentviewLayout;
    }

    /**
     * Both overloads only replace the stored context or parent before the full build, so the
     * previous header and its cached subviews are discarded.
     */
    public boolean initSubviews(Context ctx, ViewGroup parentviewLayout) {
        this.context = ctx;
        this.parentviewLayout = parentviewLayout;
        return initSubviews();
    }
    public boolean initSubviews(ViewGroup parentviewLayout) {
        this.parentviewLayout = parentviewLayout;
        return initSubviews();
    }
    /**
     * Returns true once a header view exists and has been adjusted, even when it could not be
     * attached because the parent or menu list is null. Returns false when inflation yields
     * nothing or an exception is caught.
     */
    public boolean initSubviews() {
        boolean status = false;
        try {
            // Clear the cached subviews so nothing from an earlier build survives if the lookups
            // below fail.
            this.headerView = null;
            this.imageDest = null;
            this.webView = null;
            this.gifView = null;
            // A ListView may already carry a header from an earlier call; it is removed and then
            // reused, so rebuilding does not stack a second header.
            if(parentviewLayout != null && parentviewLayout instanceof ListView) {
                headerView = (ViewGroup)parentviewLayout.findViewById(R.id.tvlistheader);
                if(headerView != null) {
                    //remove this headerview
                    ListView vg = (ListView)parentviewLayout; vg.removeHeaderView(headerView);
                }
            }

            //init the local view object
            if(headerView == null) {
                // Inflated without a parent, so the layout gets no parent layout params until it
                // is added below.
                headerView = (ViewGroup)LayoutInflater.from(context).inflate(R.layout.menulistheader, null); 
            }               

            if(headerView != null) {
                //adjust the views
                adjustSubviews();

                //after setup add header to the parent view

                //if valid data go ahead
                if(parentviewLayout != null && menuList != null) {
                    if(parentviewLayout instanceof ListView) {
                        // menuList is passed as the header's data object, and the header is
                        // selectable.
                        ListView vg = (ListView)parentviewLayout; vg.addHeaderView(headerView, menuList, true);
                    }
                    else if(parentviewLayout instanceof ViewGroup) {
                        //layout with rootheader item
                        ViewGroup rootheader = parentviewLayout;
                        // The container is the parent itself when its id is rootheader, otherwise
                        // a descendant with that id; without one the header is built but not
                        // attached.
                        if(parentviewLayout.getId() != R.id.rootheader) {
                            rootheader = (ViewGroup)parentviewLayout.findViewById(R.id.rootheader);
                        }
                        if(rootheader != null) {
                            if(rootheader.getChildCount() > 0) {
                                // Drop any earlier header so only the fresh one sits in the
                                // container.
                                rootheader.removeAllViews();
                            }
                            ViewGroup.LayoutParams params = rootheader.getLayoutParams();
                            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                            rootheader.setLayoutParams(params);

                            // Keeps the container at least 50 pixels tall before the header
                            // content has been measured.
                            rootheader.setMinimumHeight(50);
                            rootheader.setVisibility(ViewGroup.VISIBLE);
                            //add root header view
                            rootheader.addView(headerView);
                            rootheader.requestLayout();
                        }
                    }
                }
                status = true;
            }
            else {
                Log.e(TAG, "initSubviews invalid RES.menulistheader ?");
            }

        }
        catch (Exception ex) {
            Log.e(TAG, "initSubviews Exception=" + ex.getMessage());   
        }
        return status;
    }

    /**
     * Public so the header can be refilled in place; with a null headerView it only logs. The
     * content source depends on hasTopBanner: the banner file, otherwise the menu list's own
     * header image.
     */
    public void adjustSubviews() {
        try {
            if(headerView != null) {
                //title: find and set text from data
                setTitleText();

                //special imageview that adjusts its size to the content size
                imageDest = (AspectRatioImageView)headerView.findViewById(R.id.tvheaderimage);
                // The max height is 40 percent of the screen, so on a 2000 pixel tall screen the
                // image can grow to 800 pixels.
                if(imageDest != null && imageDest instanceof AspectRatioImageView) {
                    //set max height here as we have our imageview
                    imageDest.setMaxHeight(getMaxHeaderHeight());

                    imageDest.setFitToWidth(fitImageToWidth);
                    imageDest.setFitToHeight(fitImageToHeight);
                    if(centerImage) {
                        imageDest.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    } else {
                        imageDest.setScaleType(ImageView.ScaleType.FIT_XY);
                    }

                    // All four paddings are applied together, and only when paddingLeft is not
                    // negative.
                    if(paddingLeft >= 0) {
                        imageDest.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
                    }
                }
                else {
                    Log.e(TAG, "adjustSubviews RES.Tvheaderimage error");
                }

                //the webview subview
                webView = (WebView)headerView.findViewById(R.id.tvheaderweb);

                gifView = (wdsGifView)headerView.findViewById(R.id.tvheadergif);
                // Hiding the GIF view and dropping the reference makes every later GIF path fall
                // through to the web view branch.
                if(gifView != null && PLAY_GIF_IN_WEBVIEW) {
                    //gifs are played in the webview: hide the gifview
                    gifView.setVisibility(View.GONE);
                    gifView = null;
                }

                //default for headerview show
                headerView.setVisibility(ViewGroup.VISIBLE);

                //now populate the data. image gif web 
                //if there is data go ahead
                if(menuList != null) {
                    //top banner
                    if(hasTopBanner()) {
                        String fname = menuList.getTopBannerImageFileName();
                        // GIF banners go straight to playGifFileinHeader, which requests the
                        // download itself when the file is missing.
                        if(FileUtility.isThisGifFile(fname)) {
                            playGifFileinHeader(fname); //filename
                        }
                        else {
                            // When the banner cannot be shown, the default image stands in and,
                            // for image files, the listeners are asked to fetch it. When it is
                            // shown, the web view is resized to the image's aspect ratio.
                            if(imageDest != null && menuList.showHeaderBannerFor(imageDest,webView) == false) {
                                imageDest.setImageResource(residDefaultImage);
                                imageDest.setVisibility(View.VISIBLE);
                                if(downloadImageWhenNotFound && FileUtility.isThisImageFile(fname)) {
                                    addImageFileToDownloadList(fname);
                                }
                            } else {
                                //size image get and fit to webview
                                adjustTopHeaderWebViewHeight(fname);
                            }
                        }
                        //click listener
                        addClickListeners();
                    }
                    else {
                        //menu list header file
                        //show the default image first
                        String fname = menuList.getMenuListHeaderImageName(menuList.getMenuListID());
                        // The default image is set first so something is visible while the header
                        // file is missing or still downloading.
                        if(imageDest != null) {
                            imageDest.setVisibility(View.VISIBLE);
                            imageDest.setImageResource(residDefaultImage);
                        }
                        // An invalid name leaves the default image in place.
                        if(isValidFilename(fname)) {
                            if(FileUtility.isThisGifFile(fname)) {
                                //Gif File
                                playGifFileinHeader(fname); //filename
                            }
                            else if(menuList.showHeaderFor(imageDest,webView)) {
                                //File Downloaded & available
                                //resize image size & show
                                adjustTopHeaderWebViewHeight(fname);
                            }
                            else if(downloadImageWhenNotFound) {
                                //Downloadable
                                addImageFileToDownloadList(fname);
                                // Resizing only happens when the web view is visible and the
                                // file's bounds give a positive width.
                                adjustTopHeaderWebViewHeight(fname);
                            }
                        }
                        //click listener
                        if(ADD_CLICKLISTENER_TO_ALL) {
                            // Unlike the top banner branch, click and gesture handling here
                            // depends on ADD_CLICKLISTENER_TO_ALL.
                            addClickListeners();
                        }
                    }
                }
                else {
                    Log.w(TAG, "setSubviews menulist=null");
                    // Without data the web view is hidden, while the image view keeps whatever it
                    // already showed.
                    if(webView != null) { webView.setVisibility(View.GONE); }
                }

            }
            else {
                Log.w(TAG, "setSubviews headerView==null");
            }
        }
        catch (Exception ex) {
            Log.e(TAG, "setSubviews Exception=" + ex.getMessage());   
        }
    }

    /**
     * Returns 40 percent of the screen height in pixels, for example 768 for 1920. It falls back
     * to 150 when the screen height is not positive or the result rounds down to 0, as for a
     * height of 2.
     */
    private int getMaxHeaderHeight() {
        int height = WdsConfig.getScreenHeightInPixel((Activity)context);

        //limit the image height to 40% of the screen height, fallback 150
        if(height > 0) {
            height = (height * 4) / 10;
            if(height > 0) return height;
        }
        return 150;
    }

    /**
     * The title comes from the menu list's parent. The view is hidden unless showTitle is set and
     * the untrimmed title has more than two characters, so "AB" is hidden and "Zoo" is shown.
     */
    public void setTitleText() {
        try {
            if(headerView != null && menuList != null) {
                //title
                TextView headertitle = (TextView)headerView.findViewById(R.id.rootheadertitle);
                String title = null;
                if(menuList.getMenuListParent() != null) {
                    title = menuList.getMenuListParent().getTitle();
                }
                if(headertitle != null) {
                    if(!showTitle || title == null || title.length() <= 2) {
                        //no title to show
                        headertitle.setVisibility(View.GONE);
                    }
                    else {
                        headertitle.setText(title.trim());
                        headertitle.setVisibility(View.VISIBLE);
                    }
                }

            }
        }
        catch (Exception ex) {
            Log.e(TAG, "setTitleText Exception=" + ex.getMessage());   
        }
    }

    //==================================================================================
    //image handling
    public boolean hasTopBanner() {
        // False whenever no menu list is linked.
        return (menuList != null && menuList.hasTopBanner());
    }

    /**
     * Hides the image view, and also the web view when a GIF view exists. It then plays the file
     * in the GIF view or, without one, shows it in the web view through the menu list.
     */
    protected void playGifFileinHeader(String fname) {
        try {
            boolean error = true;
            if(gifView != null && webView != null) { webView.setVisibility(View.GONE); }
            if(imageDest != null) { imageDest.setVisibility(View.GONE); }

            // A missing file is only requested here; error stays true, so the default drawable
            // below is shown until the header is rebuilt.
            if(!FileUtility.isFileExist(context,fname)) {
                //file not available yet: request download
                addImageFileToDownloadList(fname);
            }
            else if(gifView != null) {
                error = !playGifFileMovie(fname);
                if(!error && webView != null) { webView.setVisibility(View.GONE); }
            }
            else {
                //if has top banner
                if(hasTopBanner()) {
                    error = !menuList.showHeaderBannerFor(imageDest,webView);
                } else {
                    error = !menuList.showHeaderFor(imageDest,webView);
                }
                // Resizing is attempted even when showing failed; it only takes effect if the web
                // view is visible.
                adjustTopHeaderWebViewHeight(fname);
            }


            //on error show the default image
            if(error) {
                //set image 
                if(imageDest != null) {
                    // Uses the fixed drawable rather than residDefaultImage, and wires its own
                    // click and gesture handling on the image.
                    imageDest.setImageResource(R.drawable.tableheader_default);
                    imageDest.setVisibility(View.VISIBLE);
                    //image click
                    imageDest.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) { MenuHeaderClicked(v); }});
                    addGestureHandler(imageDest);
                }
                if(gifView != null) {
                    gifView.setVisibility(View.GONE);
                }
            }
        }
        catch (Exception ex) {
            Log.e(TAG, "playGifFileinHeader Exception=" + ex.getMessage());   
        }
    }

    /**
     * Limits the GIF to the header max height and fits it to the width. Visibility and input
     * handling are set only when play succeeds; otherwise false lets the caller fall back to the
     * default image.
     */
    protected boolean playGifFileMovie(String fname) {
        if(gifView != null) {
            gifView.setMaxHeight(getMaxHeaderHeight());
            gifView.setFitToWidth(true);
            if(gifView.play(fname)) {
                gifView.setVisibility(View.VISIBLE);
                //add click listener to the gifview
                gifView.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) { MenuHeaderClicked(v); }});
                addGestureHandler(gifView);
                return true;
            }
        }
        return false;
    }


    //The image file is shown in the webview with its own aspect ratio.
    //To fit the webview to the display width we calculate the height
    //from the image aspect ratio and adjust the webview size,
    //limited to the max header height.
    private void adjustTopHeaderWebViewHeight(String fname) { //fname=relativepath in its based directory
        try {
            //need to adjust only if webview is used
            if(webView != null && webView.getVisibility() == View.VISIBLE && headerView != null) {

                // Bounds are read now, before layout, and captured for the listener.
                final Rect rectBounds = getImageBounds(fname);

                //sizes are known only after layout
                ViewTreeObserver viewTreeObserver = headerView.getViewTreeObserver();
                if (viewTreeObserver.isAlive()) {
                    // Runs on the first global layout after this call, once the web view has been
                    // measured, then unregisters itself so later layouts do not resize again.
                    viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @SuppressWarnings("deprecation")
						@Override
                        public void onGlobalLayout() {
                            try {
                                if(webView != null) {
                                    float wdswidth = webView.getMeasuredWidth();

                                    float imageheight = rectBounds.height();
                                    float imagewidth = rectBounds.width();

                                    //set height of webview here (width is max device width)
                                    if(rectBounds != null && imagewidth > 0 && wdswidth > 0) {
                                        // With a measured width of 1080 and a 600 by 300 image,
                                        // the ratio 0.5 gives 540. If the max height were 400, the
                                        // height becomes 400 and the width 400 times 2, which is
                                        // 800, so the aspect ratio is kept.
                                        float ratio = imageheight / imagewidth;
                                        int height = (int)(wdswidth * ratio);
                                        if(height > getMaxHeaderHeight()) { 
                                            height = getMaxHeaderHeight();
                                            wdswidth = (int)(height * (imagewidth / imageheight));
                                            webView.getLayoutParams().width = (int)wdswidth;  
                                        }
                                        webView.getLayoutParams().height = height;                           	
                                        //set header view min height to avoid 0 height
                                        headerView.setMinimumHeight(height);
                                    }
                                    if(headerView != null) {
                                        // removeGlobalOnLayoutListener is the pre-API-16 name of
                                        // the same removal call.
                                        if(Build.VERSION.SDK_INT < 16) {
                                            headerView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                                        } else {
                                            headerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                        }      
                                    }
                                }
                            }
                            catch(Exception ex) {
                                Log.e(TAG, "onGlobalLayout Exception=" + ex.getMessage());
                            }
                        }
                    });
                }

            }//if webview

        }
        catch (Exception ex) {
            Log.e(TAG, "adjustTopHeaderWebViewHeight Exception=" + ex.getMessage());   
        }
    }

    /**
     * Returns an empty rect for an invalid name or when the lookup throws; the resize step skips
     * any rect whose width is not positive.
     */
    protected Rect getImageBounds(String fname) {
        Rect retc = new Rect(0,0,0,0);
        //detect the bounds of the image, empty rect if unknown
        try {
            if(isValidFilename(fname)) {
                retc = FileUtility.getImageSizeFor(context,fname);
            }
        }
        catch (Exception ex) {
            Log.e(TAG, "getImageBounds Exception=" + ex.getMessage());   
        }
        return retc;
    }

    //=========================================================================================
    //OnClick add clicklisteners
    protected void addClickListeners() {
        try {
            // The header view always gets click and gesture handling; each child gets it only when
            // it is not GONE.
            if(headerView != null) {
                headerView.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) { MenuHeaderClicked(v); }});
                addGestureHandler(headerView);
            }
            if(imageDest != null && imageDest.getVisibility() != View.GONE) {
                //image click
                imageDest.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) { MenuHeaderClicked(v); }});
                addGestureHandler(imageDest);
            }
            if(webView != null && webView.getVisibility() != View.GONE) {
                //webview click
                webView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            //BANNER click
                            MenuHeaderClicked(v);
                            break;

                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_MOVE:
                            //need to return false so webview will still handle scroll

                        default:
                            break;
                        }
                        return false;
                    }});
                addGestureHandler(webView);
            }
            if(gifView != null && gifView.getVisibility() != View.GONE) {
                //gif view click
                gifView.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) { MenuHeaderClicked(v); }});
                addGestureHandler(gifView);
            }
        }
        catch (Exception ex) {
            Log.e(TAG, "addClickListeners Exception=" + ex.getMessage());   
        }
    }

    //=========================================================================================
    protected Boolean isValidFilename(String fname) {
        // Delegates to Config; the boxed Boolean is unboxed where callers test it.
        return Config.isValidFilename(fname);
    }
    public boolean isOnline() {
        return Net.isOnline(context);
    }

    //catches swipes, tap, double tap and long tap on the view
    private void addGestureHandler(View view) {
        // Each call installs a new OnSwipeTouchListener, and a view holds one touch listener, so
        // this replaces any set earlier. Top and bottom swipes map to SwipeUp and SwipeDown.
        view.setOnTouchListener(new OnSwipeTouchListener(view) {
            public void onSwipeTop(View itemview) {MenuHeaderSwipeUp(itemview);}
            public void onSwipeRight(View itemview) {MenuHeaderSwipeRight(itemview);}
            public void onSwipeLeft(View itemview) {MenuHeaderSwipeLeft(itemview);}
            public void onSwipeBottom(View itemview) {MenuHeaderSwipeDown(itemview);}
            public void onSinglePress(View itemview) {MenuHeaderClicked(itemview);}
            public void OnDoublePress(View itemview) {MenuHeaderDoubleTapped(itemview);}
            public void onLongTap(View itemview) {MenuHeaderLongTapped(itemview);}
        });
    }


    /* forwards user input to the registered listeners
     */
    protected void MenuHeaderClicked(View view) {
        // Each dispatcher calls every registered listener in registration order on the calling
        // thread; with no listeners the input is ignored.
        for (BannerEventListener listener : eventListeners) { listener.MenuHeaderClicked(view); }
    }
    protected void MenuHeaderSwipeLeft(View view) {
        for (BannerEventListener listener : eventListeners) { listener.MenuHeaderSwipeLeft(view); }
    }
    protected void MenuHeaderSwipeRight(View view) {
        for (BannerEventListener listener : eventListeners) { listener.MenuHeaderSwipeRight(view); }
    }                
    protected void MenuHeaderSwipeUp(View view) {
        for (BannerEventListener listener : eventListeners) { listener.MenuHeaderSwipeUp(view); }
    }
    protected void MenuHeaderSwipeDown(View view) {
        for (BannerEventListener listener : eventListeners) { listener.MenuHeaderSwipeDown(view); }
    }
    protected void MenuHeaderDoubleTapped(View view) {
        for (BannerEventListener listener : eventListeners) { listener.MenuHeaderDoubleTapped(view); }
    }
    protected void MenuHeaderLongTapped(View view) {
        for (BannerEventListener listener : eventListeners) { listener.MenuHeaderLongTapped(view); }
    }

    /**
     * Nothing is downloaded here; the filename is only handed to the listeners, so without any
     * listener a missing file is never fetched.
     */
    protected void addImageFileToDownloadList(String fname) {
        for (BannerEventListener listener : eventListeners) { listener.addImageFileToDownloadList(fname); }
    }

}
