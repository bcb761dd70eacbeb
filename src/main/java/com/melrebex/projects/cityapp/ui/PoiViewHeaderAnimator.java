/*
 * Builds and drives a swipeable header gallery inside a ViewAnimator owned by the PoiView
 * activity. init clears the animator and inflates one page for each photo that has a filename,
 * with an image, a title and an HTML subtitle in a WebView, then restores the parent's
 * poiPhotoGalleryIndex and the page counter. Swipes on a page image step between pages with slide
 * animations, keep poiPhotoGalleryIndex equal to the displayed child and notify the parent after
 * each switch. zoomInContent and zoomOutContent resize the current subtitle and rebuild its HTML
 * with a zoom script. Pages map to photos by counting only photos with a filename, so a page index
 * can differ from a list index.
 */
package com.melrebex.projects.cityapp.ui;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.melrebex.projects.cityapp.database.DBphoto;
import com.melrebex.wds.FileUtility;
import com.melrebex.wds.net.Net;
import com.melrebex.wds.views.AspectRatioImageView;
import com.melrebex.wds.views.OnSwipeTouchListener;

import info.cityapp.salzburg.R;

/***
 * Implements the behaviour of animating the Header photo and title box,
 * on the PoiView activity.
 *
 */
public class PoiViewHeaderAnimator {

	//-----------------------------------------------
	private static String TAG = "PoiViewHeaderAnimator";
	/**
	 * Parent activity that supplies the animator, the layout inflater and the photo list, and
	 * holds poiPhotoGalleryIndex, which this class both reads and writes.
	 */
	private PoiView poiViewParent = null;
	/**
	 * Taken from the parent in init; each child is one inflated header page, in the same order as
	 * the photos that have a filename.
	 */
	private ViewAnimator headerAnimator = null;
	/**
	 * Passed to the page script's zoomFontSize call; it is reset to 1 whenever subtitle HTML is
	 * loaded without zoom adjustment, and it moves in steps of 0.1 between the 0.5 and 2.5 checks.
	 */
	private float zoomText=1;		//used by zoomInContent and zoomOutContent
	private static final String STORY_HTML_DOCTYPE="<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Transitional//EN\" \"http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd\">\n";
	private static final String STORY_HTML_HEAD_START="<html xmlns=\"http://www.w3.org/1999/xhtml\">\n" +
			"<head>\n" +
			"<meta http-equiv=\"Content-Type\" content=\"text/html;charset=utf-8\"/>\n" +
			"<meta name=\"viewport\" content=\"width=device-width, target-densitydpi=device-dpi, user-scalable=yes\"/>\n" +
			"<link rel=\"stylesheet\" media=\"screen and (-webkit-max-device-pixel-ratio:1.4)\" href=\"webstyle.css\"/>\n" +
			"<link rel=\"stylesheet\" media=\"screen and (-webkit-min-device-pixel-ratio:1.5)\" href=\"webstyle_hres.css\"/>\n" +
			"<script src=\"resizecontent.js\"></script>\n" +
			"<title></title>\n";
	/**
	 * Closes the head, so reloadSubtitleView must append any zoom script before this part.
	 */
	private static final String STORY_HTML_BODY="</head>\n" +
			"<body>\n"+
			"<div class=\"wrapper\">\n" +
			"<div style=\"width: 100%; float: left\">\n";
	/**
	 * Closes the two divs opened in STORY_HTML_BODY, then body and html.
	 */
	private static final String STORY_HTML_END="\n</div>\n</div>\n</body>\n</html>";
	
	//-----------------------------------------
	/***
	 * Constructor
	 * 
	 */
	public PoiViewHeaderAnimator() {
		// Leaves the parent and the animator unset, so init(PoiView) must run before the gallery
		// has any pages.
		super();
	}
	
	public PoiViewHeaderAnimator(PoiView parent) {
		init(parent);
	}

	
	public void init(PoiView parent) {
		try {
			this.poiViewParent=parent;
			if (this.poiViewParent!=null) {
				this.headerAnimator=this.poiViewParent.getHeaderAnimator();
				// Removing existing children first means a repeated init rebuilds the pages
				// instead of appending duplicates.
				if (this.headerAnimator!=null) {
					//Remove all the current views/pages
					if (this.headerAnimator.getChildCount()>0)
						this.headerAnimator.removeAllViews();
					//Load the surrounding thumbnails with the photos
					for (DBphoto photo : this.poiViewParent.getPoiPhotos()) {
						// A photo without a filename gets no page, so page i is the i-th photo
						// that has a filename; getPhotoForPage repeats this same filtering to map
						// back.
						if (photo!=null && photo.hasPhotoFilename())
							addOnePage(photo);
					}
					// The stored index falls back to 0 when it is negative or past either the
					// photo list or the page count; e.g. 5 photos, 3 with files and a stored index
					// of 4 gives 0.
					if (this.headerAnimator.getChildCount()>0) {
						//Set the correct page index to show
						if (this.poiViewParent.poiPhotoGalleryIndex<0 
								|| this.poiViewParent.poiPhotoGalleryIndex>=this.poiViewParent.getPoiPhotos().size()
								|| this.poiViewParent.poiPhotoGalleryIndex>=this.headerAnimator.getChildCount()) {
							this.poiViewParent.poiPhotoGalleryIndex=0;
						}
						this.headerAnimator.setDisplayedChild(this.poiViewParent.poiPhotoGalleryIndex);
					}
					// Runs even when no page was added; the current view is then null and both
					// helpers leave the views unchanged.
					animatePageArrows();
					showPageNumbers();
				}
			}
		}
		catch(Exception ex) {
			Log.e(TAG, "init() Exception="+ex.getMessage());
		}
	}

	/**
	 * Only the arrow on the currently displayed page is hidden; the other pages keep whatever
	 * visibility their layout gives them.
	 */
	private void animatePageArrows() {
		try {
			//Hide the left or right arrows
			if (this.headerAnimator.getChildCount()>0) {
				View view =this.headerAnimator.getCurrentView();
				if (view!=null) {
					ImageView imageDest = (ImageView)view.findViewById(R.id.image_arrow);
					if (imageDest!=null) {
						if (imageDest.getVisibility()!=View.GONE) 
							imageDest.setVisibility(View.GONE);
					}
				}
			}
		}
		catch(Exception ex) {
			Log.e(TAG, "animatePageArrows() Exception="+ex.getMessage());
		}
	}
	
	/**
	 * Each page carries its own counter view, so only the one on the displayed page is refreshed
	 * here.
	 */
	private void showPageNumbers() {
		try {
			View view =this.headerAnimator.getCurrentView();
			if (view!=null) {
				TextView pagenumview = (TextView)view.findViewById(R.id.poiview_header_pageinfo);
				if (pagenumview!=null) {
					if (this.headerAnimator.getChildCount()>0) {
						pagenumview.setVisibility(View.VISIBLE);
						// The counter shows a 1-based index over the page count. For
						// example, index 2 of 5 pages shows "3/5".
						String text = new StringBuilder().append(this.poiViewParent.poiPhotoGalleryIndex+1).append("/")
								.append(this.headerAnimator.getChildCount()).toString();
						pagenumview.setText(text);
					}
					else {
						pagenumview.setVisibility(View.GONE);
					}
				}
			}
		}
		catch(Exception ex) {
			Log.e(TAG, "showPageNumbers() Exception="+ex.getMessage());
		}
	}
	
	/**
	 * The page is inflated without a parent and attached only by addView at the end, so an
	 * exception before that leaves this photo without a page.
	 */
	private void addOnePage(DBphoto photo) {
		try {
			ViewGroup view = (ViewGroup)this.poiViewParent.getLayoutInflater().inflate(R.layout.poiview_headerpage, null);
			if (view!=null) {
				AspectRatioImageView headerImage=(AspectRatioImageView)view.findViewById(R.id.poiview_headerimage);
		        TextView titleview=(TextView)view.findViewById(R.id.poiview_headertitle);
		        WebView subtitleview=(WebView)view.findViewById(R.id.poiview_headersubtitle);
		        setOnePagePhoto(headerImage, photo.getFilename());
		        setOnePageTitle(titleview, photo.getTitle());
		        setOnePageSubtitle(subtitleview, photo.getSubtitle());
		        
		        // Only the image reacts to gestures: a right swipe goes back, a left swipe goes
		        // forward, and a double press or long tap opens the full image; vertical swipes
		        // and single presses are ignored.
		        headerImage.setOnTouchListener(new OnSwipeTouchListener(this.poiViewParent) {
		        	@Override public void onSwipeRight(View itemview) {
		        		goToPrevPage();
		        	}
		        	@Override public void onSwipeLeft(View itemview) {
		        		goToNextPage();
		        	}
		        	@Override public void onSwipeTop(View itemview) {
		        	}
		        	@Override public void onSwipeBottom(View itemview) {
		        	}
		        	@Override public void OnDoublePress(View itemview) {
		        		goToFullSizeImage();
		        	}
		        	@Override public void onLongTap(View itemview) {
		        		goToFullSizeImage();
		        	}
		        	@Override public void onSinglePress(View itemview) {
		        	}
		        });
				this.headerAnimator.addView(view);
			}
		}
		catch(Exception ex) {
			Log.e(TAG, "addOnePage() Exception="+ex.getMessage());
		}
	}
	
	/**
	 * When loadImageOrScheduleToDownload returns null, the layout's default image stays until
	 * checkforNewHeaderImage sets one for this page index.
	 */
	private void setOnePagePhoto(AspectRatioImageView headerImage, String fname) {
		try {
			if (fname!=null && headerImage!=null && headerImage instanceof AspectRatioImageView) {
				headerImage.setFitToWidth(true);
				Drawable image = this.poiViewParent.loadImageOrScheduleToDownload(fname);
		        if (image!=null) 
		        	headerImage.setImageDrawable(image);
			}
		}
		catch(Exception ex) {
			Log.e(TAG, "setOnePagePhoto() Exception="+ex.getMessage());
		}
	}
	
	private void setOnePageTitle(TextView titleview, String text) {
		try {
			if (titleview!=null) {
				// Text with fewer than two characters after trimming hides the title; e.g. " a "
				// trims to length 1 and is hidden.
				if (text==null || text.trim().length()<2)
					titleview.setVisibility(View.GONE);
				else
					titleview.setText(text);
			}
		}
		catch(Exception ex) {
			Log.e(TAG, "setOnePageTitle() Exception="+ex.getMessage());
		}
	}
	
	private void setOnePageSubtitle(WebView subtitleview, String htmltext) {
		try {
			if (subtitleview!=null) {
				// Uses the same two-character rule as the title, so a near-empty subtitle hides
				// the WebView instead of loading it.
				if (htmltext==null || htmltext.trim().length()<2)
					subtitleview.setVisibility(View.GONE);
				else {
					subtitleview.getSettings().setJavaScriptEnabled(true);
					subtitleview.getSettings().setSupportZoom(true);
					subtitleview.getSettings().setBuiltInZoomControls(true);
					subtitleview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
					subtitleview.clearHistory();
					// The client records whether the last event was a page start or a redirect, so
					// onPageFinished can act only on loads that were not redirected.
					subtitleview.setWebViewClient(new WebViewClient() {
		            	final int PAGE_STARTED = 1;
		            	final int PAGE_REDIRECTED = 2;
		            	private int webViewPreviousState;
		        		@Override
			    		public boolean shouldOverrideUrlLoading(WebView webView, String urlNewString) {
		        			// When online, the URL is loaded explicitly after adjustToExternalURL
		        			// and true is returned; when offline, false is returned, so the
		        			// WebView handles the URL itself.
		        			boolean isOnline=PoiViewHeaderAnimator.this.poiViewParent.isOnline(true);
		        			if (isOnline) {
			    				webViewPreviousState = PAGE_REDIRECTED;
			    				Log.i(TAG, "STORY WebView PAGE_REDIRECTED: "+urlNewString);
			    				PoiViewHeaderAnimator.this.poiViewParent.adjustToExternalURL(webView);
								subtitleview.loadUrl(urlNewString);     
		        			}
		        			return (isOnline);
		            	}

		            	@Override
		                public void onPageStarted(WebView view, String url, Bitmap favicon) {
		                    super.onPageStarted(view, url, favicon);
		                    webViewPreviousState = PAGE_STARTED;
		                }

		            	@Override
		    			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		    				Log.w(TAG, "PoiViewHeaderAnimator onReceivedError:"+description+" URL="+failingUrl);
		    			}
		            	
		            	@Override
		            	public void onPageFinished(WebView view, String url)
		            	{  
		            		try {
				                // A load that started and finished with no redirect between, but
				                // left the view at zero height, is toggled invisible and visible
				                // and invalidated to trigger a fresh layout and draw.
				                if(this.webViewPreviousState == PAGE_STARTED) {        
				                    if (view!=null && view.getHeight()==0) {
				                    	view.setVisibility(View.INVISIBLE);
				                    	view.invalidate();
				                    	view.setVisibility(View.VISIBLE);
				                    }
				                }
		            		}
		            		catch(Exception ex) {
		            			Log.e(TAG, "createTabContent() onPageFinished:"+ex.getMessage());
		            		}
		            	}
					});
					//Forward the page loading progress to the parent activity
					subtitleview.setWebChromeClient(new WebChromeClient() {
						@Override
						public void onCloseWindow(WebView window) {
						}
						@Override
						public void onProgressChanged(WebView view, int progress) {
					        if (PoiViewHeaderAnimator.this.poiViewParent!=null)
					        	PoiViewHeaderAnimator.this.poiViewParent.setProgress(progress*100);
						}
					});
					// Passing false resets zoomText to 1, so each freshly built page starts
					// unzoomed.
					reloadSubtitleView(subtitleview, htmltext, false);
					// A background colour of 0 is fully transparent, so the header image behind
					// the subtitle shows through.
					subtitleview.setBackgroundColor(0);
					subtitleview.setLayerType(View.LAYER_TYPE_SOFTWARE,null);
				}
			}
		}
		catch(Exception ex) {
			Log.e(TAG, "setOnePageTitle() Exception="+ex.getMessage());
		}
	}

	/**
	 * Concatenates the doctype, the head, an optional zoom script, the body wrapper, the body
	 * content that Net.GetBodyTagTextFromHTMLString extracts from htmltext, and the closing tags.
	 */
	private void reloadSubtitleView(WebView subtitleview, String htmltext, boolean adjustTextZoom) {
		String newComposedHTML=STORY_HTML_DOCTYPE+STORY_HTML_HEAD_START;
		if (adjustTextZoom) {
			//Apply the current text zoom once the page has loaded
			String script="<SCRIPT type=\"text/javascript\">\n";
			script=script+"window.onload = function(){\n";
			// The float value is written straight into the script; e.g. a zoomText of 1.1 produces
			// zoomFontSize(1.1) in window.onload.
			script=script+"zoomFontSize("+zoomText+");\n";						
			script=script+"};\n";
			script=script+"</SCRIPT>\n";
			newComposedHTML=newComposedHTML+script;
		}
		else {
			//When a new text is entered in webView, either by translation or different html text coming in,
			//  the zoomText level must be reset to 1
			zoomText=1;
		}
		newComposedHTML=newComposedHTML+STORY_HTML_BODY;
		newComposedHTML=newComposedHTML+Net.GetBodyTagTextFromHTMLString(htmltext);
		newComposedHTML=newComposedHTML+STORY_HTML_END;
		//Display the HTML
		subtitleview.loadDataWithBaseURL("file:///android_asset/", newComposedHTML, "text/html", "utf-8", null);
	}

	/**
	 * Rebuilds only the displayed page's subtitle with the current zoomText applied, using the
	 * trimmed subtitle of the photo mapped to that page.
	 */
	private void reloadSelectedSubtitleViewAdjustTextZoom() {
		if (this.headerAnimator!=null) {
			WebView subtitleview = getCurrentSubtitleWebView();
			int index=this.headerAnimator.getDisplayedChild();
			// The displayed child index is a page position and is mapped to its photo, so it must
			// be in range for both.
			if (subtitleview!=null && index>=0 && index<this.headerAnimator.getChildCount() && index<this.poiViewParent.getPoiPhotos().size()) {
				DBphoto photo = getPhotoForPage(index);
				if (photo!=null && photo.hasSubtitleText()) {
					final String htmltext = photo.subtitle.trim();
					reloadSubtitleView(subtitleview, htmltext, true);
				}
			}
		}
	}
	
	/**
	 * 	Return a reference to the WebView on the currently selected page of the Animator
	 * 
	 * @return the subtitle WebView of the current page, or null
	 */
	private WebView getCurrentSubtitleWebView() {
		try {
			if (this.headerAnimator!=null && this.headerAnimator.getChildCount()>0) {
				View currView = this.headerAnimator.getCurrentView();
				if (currView!=null) {
					return (WebView)currView.findViewById(R.id.poiview_headersubtitle);
				}
			}
		}
		catch(Exception ex) {
			Log.e(TAG, "getCurrentWebView() Exception="+ex.getMessage());
		}
		return(null);
	}
	
	/**
	 * 	Shows/Hides the WebView on the currently selected page of the Animator
	 * 
	 * @param show
	 */
	private void showCurrentSubtitleWebView(boolean show) {
		// Hiding the subtitle before a page switch keeps its text from showing during the slide;
		// the posted runnable shows it again afterwards.
		final WebView v = getCurrentSubtitleWebView();
		if (v!=null) {
			//Simple way to initiate the hiding of the text before the animation starts
			v.setVisibility(show?View.VISIBLE:View.INVISIBLE);
		}
	}
	
	private void goToNextPage() {
		try {
			if (this.poiViewParent!=null && this.headerAnimator!=null && this.headerAnimator.getChildCount()>1) {
				// The index is re-read from the displayed child first, so a stale stored value
				// cannot drift from the page actually shown.
				this.poiViewParent.poiPhotoGalleryIndex = this.headerAnimator.getDisplayedChild();
				if (this.poiViewParent.poiPhotoGalleryIndex<this.headerAnimator.getChildCount()-1) {
					//Reset the default in and out animations
				    this.headerAnimator.setInAnimation(this.poiViewParent, R.anim.infromright);
				    this.headerAnimator.setOutAnimation(this.poiViewParent, R.anim.outtoleft);
					this.showCurrentSubtitleWebView(false);
				    // The index and the animator each advance by one, so they stay equal after
				    // showNext.
				    this.poiViewParent.poiPhotoGalleryIndex++;
				    this.headerAnimator.showNext();
				    
				    //Make sure the visibility of the subtitleTextView is turned on after animation finishes
					this.headerAnimator.post(new Runnable() {
						@Override
						public void run() {
							PoiViewHeaderAnimator.this.showCurrentSubtitleWebView(true);
							PoiViewHeaderAnimator.this.poiViewParent.galleryChangedPage();
							showPageNumbers();
						}
					});
				}
				else
					this.poiViewParent.poiPhotoGalleryIndex=this.headerAnimator.getChildCount()-1;
				showPageNumbers();
			}
		}
		catch (Exception ex) {
			Log.e(TAG, "goToNextPage() Exception="+ex.getMessage());
		}
	}
	
	private void goToPrevPage() {
		try {
			if (this.poiViewParent!=null && this.headerAnimator!=null && this.headerAnimator.getChildCount()>1) {
				this.poiViewParent.poiPhotoGalleryIndex = this.headerAnimator.getDisplayedChild();
				if (this.poiViewParent.poiPhotoGalleryIndex>0) {
					//Reset the in and out animations to "from_left" and "out_to_right"
				    this.headerAnimator.setInAnimation(this.poiViewParent, R.anim.infromleft);
				    this.headerAnimator.setOutAnimation(this.poiViewParent, R.anim.outtoright);
					this.showCurrentSubtitleWebView(false);
			        this.headerAnimator.showPrevious();
				    // Decremented after showPrevious, mirroring goToNextPage; nothing reads the
				    // index between the two steps, so the order gives the same result.
				    this.poiViewParent.poiPhotoGalleryIndex--;
				    //Make sure the visibility of the subtitleTextView is turned on after animation finishes
					this.headerAnimator.post(new Runnable() {
						@Override
						public void run() {
							PoiViewHeaderAnimator.this.showCurrentSubtitleWebView(true);
							PoiViewHeaderAnimator.this.poiViewParent.galleryChangedPage();
							showPageNumbers();
						}
					});
				}
				else
					this.poiViewParent.poiPhotoGalleryIndex=0;
				showPageNumbers();
			}
		}
		catch (Exception ex) {
			Log.e(TAG, "goToNextPage() Exception="+ex.getMessage());
		}
	}
	
	private void goToFullSizeImage() {
		if (this.poiViewParent!=null && this.headerAnimator!=null && this.headerAnimator.getChildCount()>0) {
			this.poiViewParent.GoToFullImageViewForPoiView();
		}
	}
	
	/**
	 * Code to zoom out the font size in a WebView (the subtext content area)
	 * 
	 */
	public void zoomOutContent() {
		// Nothing changes at a default font size of 8 or below, or a zoomText of 0.5 or below;
		// otherwise zoomText drops by 0.1 and the size by 10% rounded up, e.g. 16 becomes 14.4,
		// which rounds to 15.
		final WebView browser=getCurrentSubtitleWebView();
		if (browser!=null) {
			float newsize = browser.getSettings().getDefaultFontSize();		//8 - 24 can be set on default font size - applied after javascript executes
			if (newsize<=8 || this.zoomText<=0.5f) {

			}
			else {
				this.zoomText=this.zoomText-0.1f;
				newsize=newsize*0.9f;
				browser.getSettings().setDefaultFontSize((int)Math.ceil(newsize));
				reloadSelectedSubtitleViewAdjustTextZoom();
			}
		}
	}

	/**
	 * Code to zoom in increase the font size in a WebView (the subtext content area)
	 * 
	 */
	public void zoomInContent() {
		// Nothing changes at a default font size of 24 or above, or a zoomText of 2.5 or above;
		// otherwise zoomText rises by 0.1 and the size by 10% rounded up, e.g. 16 becomes 17.6,
		// which rounds to 18.
		final WebView browser = getCurrentSubtitleWebView();
		if (browser!=null) {
			float newsize = browser.getSettings().getDefaultFontSize();		//8 - 24 can be set on default font size - applied after javascript executes
			if (newsize>=24 || this.zoomText>=2.5f) {

			}
			else {
				this.zoomText=this.zoomText+0.1f;
				newsize=newsize*1.1f;
				browser.getSettings().setDefaultFontSize((int)Math.ceil(newsize));
				reloadSelectedSubtitleViewAdjustTextZoom();
			}
		}
	}
	
	/**
	 * Returns null unless the stored index is within both the photo list and the page count; an
	 * exception is logged and also yields null.
	 */
	protected DBphoto getCurrentPhotoRecord() {
		DBphoto photo = null;
		try {
			int size = this.poiViewParent.getPoiPhotos().size();
			//Note that the original StoryList (poiPhotos) IS THE VIEWPAGER PHOTO LIST FOR POIVIEW
			if (size>0 && this.poiViewParent.poiPhotoGalleryIndex<size && this.poiViewParent.poiPhotoGalleryIndex>=0 && this.poiViewParent.poiPhotoGalleryIndex<headerAnimator.getChildCount())
				photo = getPhotoForPage(this.poiViewParent.poiPhotoGalleryIndex);
		}
		catch(Exception ex) {
			Log.e(TAG, "getCurrentPhotoRecord() Exception="+ex.getMessage());
		}
		return(photo);
	}
	
	/**
	 * Counts only photos that have a filename, matching how init built the pages; e.g. for photos
	 * [A with file, B without, C with file], page 1 returns C and page 2 returns null.
	 */
	private DBphoto getPhotoForPage(int page) {
		int count=0;
		for (DBphoto photo : this.poiViewParent.getPoiPhotos()) {
			if (photo!=null && photo.hasPhotoFilename()) {
				if (count==page)
					return(photo);
				count++;
			}
		}
		return(null);
	}
	
	/**
	 * index is a page position, not a photo-list position; the drawable is loaded from local
	 * folders, and a null result leaves the current image in place.
	 */
	public void checkforNewHeaderImage(int index, String filename) {
		try {
			if (this.headerAnimator.getChildCount()>0 && index>=0 && index<headerAnimator.getChildCount()) {
				View view = headerAnimator.getChildAt(index);
				if (view!=null) {
					AspectRatioImageView headerImage=(AspectRatioImageView)view.findViewById(R.id.poiview_headerimage);
					if (headerImage!=null) {
						headerImage.setFitToWidth(true);
						Drawable image = FileUtility.LoadDrawableFromLocalFolders(poiViewParent, filename);
				        if (image!=null) {
				        	headerImage.setImageDrawable(image);
				        }
					}
				}
			}
		}
		catch(Exception ex) {
			Log.e(TAG, "checkforNewHeaderImage() Exception="+ex.getMessage());
		}
	}
	
}
