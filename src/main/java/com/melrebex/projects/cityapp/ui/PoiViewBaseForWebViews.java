/*
 * Fills one POI tab from a list of story or marketing records. createTabContent inflates the tab
 * layout and then does one of two things: when online and a record body is a YouTube URL, it
 * places a YouTube fragment; otherwise it configures the WebView and calls addContentToWebView.
 * That method loads the first record that is a URL (a PDF through an online viewer, or, when
 * offline, a saved archive or a placeholder), or else joins all text bodies into one HTML page
 * with a density-dependent head. The WebView clients hand market, mailto and tel links to other
 * apps, echo each finished page's HTML through the console into processHTML to set the parent's
 * speech text, and may archive the current story. getHtmlBodyForContentIndex records the item it
 * last read in lastItem, and later callbacks rely on that shared value.
 */
package com.melrebex.projects.cityapp.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.VideoView;

import com.melrebex.projects.cityapp.database.DBmarketing;
import com.melrebex.projects.cityapp.database.DBstory;
import com.melrebex.projects.cityapp.ui.forms.ArchiveWebPage;
import com.melrebex.projects.cityapp.ui.forms.YoutubeFragment;
import com.melrebex.wds.FileUtility;
import com.melrebex.wds.WdsConfig;
import com.melrebex.wds.database.DB;
import com.melrebex.wds.net.Net;
import com.melrebex.wds.views.EmbeddedInScrollviewWebView;

import info.cityapp.salzburg.R;

import java.util.List;

/**
 * Serves as the TabHost content factory for one tab: the tab host calls createTabContent, and the
 * fields below are then shared between that setup, the WebView callbacks and the zoom methods,
 * which do nothing until browser has been set.
 */
public class PoiViewBaseForWebViews implements TabHost.TabContentFactory {
	private static String TAG = PoiViewBaseForWebViews.class.getSimpleName(); 
	
	protected PoiView poiviewParent = null;
	protected TabHost tabhost = null;
	/**
	 * Only the second constructor fills this; with the first it stays null, and
	 * addContentToWebView then loads nothing. Records that are neither DBstory nor DBmarketing
	 * yield no body.
	 */
	protected List<? extends DB> poiContentList = null;
	/**
	 * Set only by showAsWebViewContent and set back to null by showEmbeddedYoutube when the
	 * WebView is replaced by a fragment.
	 */
	protected EmbeddedInScrollviewWebView browser = null;
	protected ViewGroup layoutWebView = null;

	protected YoutubeFragment youtubehandler = null;

	private final static String HTML_DOCTYPE = "<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Transitional//EN\" \"http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd\">\n";
	/**
	 * Stylesheet base name; the two higher-resolution names append a suffix, and all three resolve
	 * as .css files relative to the asset base URL used for composed pages.
	 */
	private final static String CSS_LOWRES = "webstyle";
	private final static String CSS_HIRES = CSS_LOWRES+"_hres";
	private final static String CSS_XRES = CSS_LOWRES+"_xres";
	/**
	 * Head used when the screen density is unknown; getHTMLStartFor still rewrites its
	 * device-width viewport to the padded pixel width.
	 */
	protected String HTML_START_DEFAULT = "<html xmlns=\"http://www.w3.org/1999/xhtml\">\n"+ 
			"<head>\n"+
			"<meta http-equiv=\"Content-Type\" content=\"text/html;charset=utf-8\"/>\n"+
			"<meta name=\"viewport\" content=\"width=device-width, user-scalable=yes, initial-scale=1.0\"/>\n"+
			"<link rel=\"stylesheet\" href=\""+CSS_LOWRES+".css\"/>";
	/**
	 * String.format template taking an integer viewport width and then a stylesheet base name, in
	 * that order.
	 */
	protected String HTML_START = "<html xmlns=\"http://www.w3.org/1999/xhtml\">\n"+ 
			"<head>\n"+
			"<meta http-equiv=\"Content-Type\" content=\"text/html;charset=utf-8\"/>\n"+
			"<meta name=\"viewport\" content=\"width=%d, user-scalable=yes, initial-scale=1.0\"/>\n"+
			"<link rel=\"stylesheet\" href=\"%s.css\"/>";
	/**
	 * Template with only a stylesheet placeholder; its device-width viewport is replaced by the
	 * padded width later in getHTMLStartFor.
	 */
	protected String HTML_START_ABOVE18 = "<html xmlns=\"http://www.w3.org/1999/xhtml\">\n"+ 
			"<head>\n"+
			"<meta http-equiv=\"Content-Type\" content=\"text/html;charset=utf-8\"/>\n"+
			"<meta name=\"viewport\" content=\"width=device-width, user-scalable=yes, initial-scale=1.0\"/>\n"+
			"<link rel=\"stylesheet\" href=\"%s.css\"/>";
	protected String HTML_HEAD_END = "\n<title></title>\n</head>\n";
	private static final String HTML_BODY = "<body><div class=\"wrapper\">\n";
	private static final String HTML_END = "\n</div>\n</body>\n</html>";
	/**
	 * Pixels subtracted from the display width to get the viewport width; stays 8 unless a
	 * constructor with a non-null parent replaces it with 4 dp converted to pixels.
	 */
	private int WEBVIEW_PADDING_FROM_SCRRENWIDTH = 8;
	/**
	 * Each content item is wrapped in a full-width floating block so items stack one per row.
	 */
	private static final String HTML_ITEMSTART = "<div style=\"width: 100%; float: left\">\n";
	private static final String HTML_ITEMEND = "</div>\n";
	/**
	 * Last page built; addContentToWebView and showOfflineText each overwrite it.
	 */
	protected String newComposedHTML;
	/**
	 * Text size percent used by the zoom methods, kept between 50 and 200 in steps of 10.
	 */
	protected int textFontSize = 100;
	/**
	 * Record most recently read by getHtmlBodyForContentIndex, or null when that read was out of
	 * range. The page-finished callback and the offline branch of addContentToWebView use it to
	 * pick the story to archive or restore, so its value depends on which index was read last.
	 */
	protected DB lastItem = null;

	/**
	 * Automatically called when creating a PoiViewStory instance
	 * @param parent - Parent PoiView instance
	 * @param thetabhost - Parent PoiView's tabhost
	 */
	public PoiViewBaseForWebViews(final PoiView parent, final TabHost thetabhost) {
		// Without a parent the tab host is not stored either, and the padding keeps its default.
		if (parent != null) {
			this.poiviewParent = parent;
			this.tabhost = thetabhost;
			WEBVIEW_PADDING_FROM_SCRRENWIDTH = parent.ConvertToPixelFromDP(4);			
		}
	}
	
	/**
	 * Automatically called when creating a PoiViewStory instance
	 * @param parent - Parent PoiView instance
	 * @param thetabhost - Parent PoiView's tabhost
	 * @param tabItems - List of items out of DB. POI content that may be DB
	 */
	public PoiViewBaseForWebViews(final PoiView parent, final TabHost thetabhost, final List<DBstory> tabItems) {
		if (parent != null) {
			this.poiviewParent = parent;
			this.tabhost = thetabhost;
			WEBVIEW_PADDING_FROM_SCRRENWIDTH = parent.ConvertToPixelFromDP(4);
		}
		// Stored even when the parent is null.
		poiContentList = tabItems;
	}
	
	/** 
	 * Automatically called when opening a tab on folder. For example Story, Infos,... 
	 */
	@Override
	public View createTabContent(String tag) {
		// Cleared first so a failed inflate hands null back to the tab host. The YouTube fragment
		// path is taken only when online, a YouTube link exists and the fragment transaction does
		// not throw; in every other case the WebView path runs.
		layoutWebView = null;
		try {
			layoutWebView = (ViewGroup)poiviewParent.getLayoutInflater().inflate(R.layout.poiview_story, null);
			if (layoutWebView == null) {
				Log.e(TAG, "createTabContent res error! Check poiview_story.xml file.");
				return null;
			} else {
				poiviewParent.PoiViewBodyBackgroundTheme(layoutWebView);
			}
			
			// Determine and show either WebView or Fragment(YouTube or others)
			if (isContentEmbeddedYoutube() && showEmbeddedYoutube()) {
				// will continue with YouTube Fragment
			} else {
				// will trigger to add WebView 
				showAsWebViewContent();
			}
			
		} catch (Exception ex) {
			// After an exception, whatever layout was already inflated is still returned, possibly
			// without content.
			Log.e(TAG, "createTabContent() Exception=" + ex.getMessage());
		}
		return layoutWebView;
	}
	
	/**
	 * JavaScript interface for WebView(s). We listen for the Page Load Finished event and fire a console.log() 
	 * in onPageFinished(), passing the html document as a string into the console.log function.
	 */
	public class MyJavaScriptInterface
	{
		@SuppressWarnings("unused")
		private PoiView poiview = null;
		public MyJavaScriptInterface(PoiView ctx)
		{
			poiview = ctx;
		}
		/**
		 * Exposed to page script under the name HtmlViewer, so script can call
		 * HtmlViewer.showHTML(html); the annotation is what makes the method callable from script
		 * on newer API levels. The call is passed on to the outer processHTML.
		 */
		@JavascriptInterface
		@SuppressWarnings("unused")
		public void showHTML(String html)
		{                   
			processHTML(html);
		}
	}
	/**
	 * Receives a page's HTML either through the HtmlViewer bridge or from the HTMLOUT console
	 * message. It keeps only the body, converts it from HTML to plain text and makes that the
	 * parent's speech text.
	 */
	@JavascriptInterface
	@SuppressWarnings("unused")
	public void processHTML(String html) {
		try {
			if (html != null && poiviewParent != null) {
				String htmlBody = Net.ParseBodyTagFromHTMLString(html);
				// Cleared before parsing so that an empty or failing page does not leave the
				// previous page's text to be spoken.
				poiviewParent.setSpeechText("");
				String textToSpeak = Html.fromHtml(htmlBody).toString();
				if (textToSpeak != null && !textToSpeak.isEmpty()) {
					poiviewParent.setSpeechText(textToSpeak);
				}
			}
		} catch (Exception ex) {
			Log.e(TAG, "setSpeechText Exception=" + ex.getMessage());			
		}		
	}
	/**
	 * Splits a mailto URL into address, cc, bcc, subject and body and starts an ACTION_SEND
	 * activity with them. Other URLs are ignored, and any exception, such as no app handling the
	 * intent, is only logged.
	 */
	private void handleMailTo(WebView webView, String url) {
    	try {
    		Log.i(TAG, "handleMailTo: "+url);
    		if (url.startsWith("mailto:")) {
    			// mail to string has formatted as mailto:TO_EMAIL?to=user@mail.example&body=text1&subject=text2&cc=user@mail.example
    			//	mailto:user@mail.example?subject=Hi&body=Hi there
    			//	mailto:user@mail.example?cc=boss@mail.example&body=My email body!&subject=My Subject
    			// or mailto:TO_EMAIL&body=text1&subject=text2&cc=user@mail.example
    			//  mailto:user@mail.example&subject=Hi&body=Hi there
    			//  mailto:user@mail.example&cc=boss@mail.example&body=My email body!&subject=My Subject
    			String BODY_KEY = "&body=";
    			// Each key is first looked for in one spelling: subject with '?' and body with
    			// '&'. Cc accepts both spellings, and bcc only '&'.
    			String SUBJECT_KEY = "?subject=";
    			String theEmail = "", theEmailCC = "", theEmailBCC = "", theSubject = "", theBody = "";
    			// Only the first "mailto:" prefix is removed, leaving the address followed by the
    			// query.
    			String s = url.replaceFirst("mailto:", "");
    			// The address is taken to start at index 0 of the stripped string.
    			Boolean hasEmail = true;
    			Boolean hasEmailCC = s.contains("&cc=") || s.contains("?cc=");
    			Boolean hasEmailBCC = s.contains("&bcc=");
    			Boolean hasSubject = (s.contains(SUBJECT_KEY)) || (s.contains("&subject="));
    			Boolean hasBody = (s.contains(BODY_KEY))  || (s.contains("?body="));
    			int posEmail = 0, posEmailCC = -1, posEmailBCC = -1, posSubject = -1, posBody = -1;

    			posEmail = 0;
    			if (hasEmailCC) {posEmailCC = s.contains("&cc=") ? s.indexOf("&cc=") : s.indexOf("?cc=");}
    			if (hasEmailBCC) {posEmailBCC = s.indexOf("&bcc=");}
    			if (hasSubject) {posSubject = s.indexOf(SUBJECT_KEY);}
    			if (hasBody) {posBody = s.indexOf(BODY_KEY);}
    			
    			// try the alternative key when the first one is missing
    			if (hasSubject && posSubject < 0) {
    				// Reached when only the other spelling is present. The key variable is
    				// switched as well, so the later replace strips the spelling actually found.
    				SUBJECT_KEY = "&subject=";
    				if (s.indexOf(SUBJECT_KEY) >= 0) {
        				posSubject = s.indexOf(SUBJECT_KEY);        					
    				}
    			}
    			if (hasBody && posBody < 0) {
    				// Same fallback for the body key, from '&body=' to '?body='.
    				BODY_KEY = "?body=";
    				if (s.indexOf(BODY_KEY) >= 0) {
        				posBody = s.indexOf(BODY_KEY);        					
    				}
    			}
    			
    			// Start splitting all elements: each one ends where the nearest later key starts
    			if (hasEmail) {
    				theEmail = s.substring(posEmail, mailtoPartEnd(s, posEmail, posEmailCC, posEmailBCC, posSubject, posBody));
    			}
    			if (hasEmailCC) {
    				// Searching from one past the cc key skips the key's own position. The slice
    				// still starts with the key, which the next line strips.
    				theEmailCC = s.substring(posEmailCC, mailtoPartEnd(s, posEmailCC+1, posEmailBCC, posSubject, posBody));
    			}
				theEmailCC = theEmailCC.replace("&cc=", "").replace("?cc=", "");
    			if (hasEmailBCC) {
    				theEmailBCC = s.substring(posEmailBCC, mailtoPartEnd(s, posEmailBCC+1, posEmailCC, posSubject, posBody));
    			}
				theEmailBCC = theEmailBCC.replace("&bcc=", "");
    			if (hasSubject) {
					// Subject and body are passed through Net.decode after their key is stripped;
					// the address, cc and bcc are used as sliced.
					theSubject = Net.decode(s.substring(posSubject, mailtoPartEnd(s, posSubject+1, posEmailCC, posEmailBCC, posBody)).replace(SUBJECT_KEY, ""));
    			}
    			if (hasBody) {
    				theBody = Net.decode(s.substring(posBody, mailtoPartEnd(s, posBody+1, posEmailCC, posEmailBCC, posSubject)).replace(BODY_KEY, ""));
    			}
	            // Send email with new created string of all parsed elements
				final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
				// The message/rfc822 type limits the matching apps to those that handle email
				// messages.
				emailIntent.setType("message/rfc822");
				// Each recipient extra holds the whole parsed slice as a single array element, so
				// a comma-separated cc list stays one string.
				emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{theEmail});
	            if (hasEmailCC) { emailIntent.putExtra(android.content.Intent.EXTRA_CC, new String[]{theEmailCC}); }
	            if (hasEmailBCC) { emailIntent.putExtra(android.content.Intent.EXTRA_BCC, new String[]{theEmailBCC}); }
	            if (hasSubject) { emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, theSubject); }
	            if (hasBody) { emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, theBody); }
	            webView.getContext().startActivity(emailIntent);
    		}
		} catch (Exception ex) {
			Log.e(TAG, "handleMailTo() Exception=" + ex.getMessage());
		}		
	}

	/** A mailto part ends at the first key position at or after from, or at the end of s; -1 marks a missing key. */
	private static int mailtoPartEnd(String s, int from, int... keyPositions) {
		// Starting at the string length lets a part run to the end when no key follows. A -1 entry
		// always fails the from test, because callers pass from values of 0 or more.
		int end = s.length();
		for (int pos : keyPositions) {
			if (pos >= from && pos < end) end = pos;
		}
		return end;
	}
	
	/** Called when a webview window is closing */
    protected void webViewIsClosing(final WebView webview) {
    	// Hook called from the chrome client's onCloseWindow; here it only logs.
    	Log.i(TAG, "webViewIsClosing() received");
    }    
    /**
     * Determine if there a link to youtube in POI list
     * @return true whether link is valid and online. False otherwise.
     */
	private boolean isContentEmbeddedYoutube() {
    	// Requires the parent to report online. The link search also moves lastItem as a side
    	// effect.
    	return (poiviewParent.isOnline(false) && getEmbeddedYoutubeLink() != null);
    }
	protected boolean isContentEmbeddedPdf() {
    	return (poiviewParent.isOnline(false) && getEmbeddedPdfLink() != null);
    }
	/**
	 * get one link to youtube
	 * @return with one link or NULL if not valid youtube link found
	 */
	private String getEmbeddedYoutubeLink() {
		String htmlFromDB = null;
		// Returns the first record whose body text is itself a valid YouTube URL; records with
		// HTML bodies never match. The loop leaves lastItem at the matching record, or at the last
		// record when none matches.
		for (int index = 0; index < poiContentList.size(); index++) {
			htmlFromDB = getHtmlBodyForContentIndex(index);
			if (htmlFromDB != null) {
				if (Net.isValidURL(htmlFromDB) && isThisYoutubeURL(htmlFromDB)) {
					return htmlFromDB;
				}
			}
		}
		return null;
	}
    
	private void showAsWebViewContent() {
		// The layout's WebView must be an EmbeddedInScrollviewWebView for this cast to succeed.
		browser = (EmbeddedInScrollviewWebView)layoutWebView.findViewById(R.id.poiview_story_webview);

		if (browser != null && browser instanceof EmbeddedInScrollviewWebView) {
			// JavaScript is needed both for the HTMLOUT console echo injected after each page and
			// for the HtmlViewer bridge added next.
			browser.getSettings().setJavaScriptEnabled(true);
			// Access and android JavaScript interface
			browser.addJavascriptInterface(new MyJavaScriptInterface(poiviewParent), "HtmlViewer");
			browser.getSettings().setBuiltInZoomControls(true);
			browser.getSettings().setSupportZoom(true);
			browser.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
			browser.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
			poiviewParent.PoiViewBodyBackgroundTheme(browser);

			// Sends links to other apps or reloads them, and after each load echoes the page HTML
			// and may archive the story.
			WebViewClient wvc = new WebViewClient() {
				private final int PAGE_STARTED = 1;
				private final int PAGE_REDIRECTED = 2;
				// Starts at PAGE_STARTED and switches to PAGE_REDIRECTED once a link is handed
				// off. Only these callbacks change it and none sets it back, so the hand-off in
				// onPageStarted and the visibility step in onPageFinished run only until the first
				// redirect.
				private int webViewPreviousState = PAGE_STARTED; 

				@Override
				public void onScaleChanged(WebView view, float oldScale, float newScale) {
					if (view != null) {
						// Redraws the view after a zoom changes its scale.
						view.invalidate();
					}
				}
				@Override
				public boolean shouldOverrideUrlLoading(WebView webview, String url) {
					final WebView webView = webview;
					// Returning true tells the WebView the URL was handled, which happens for
					// every non-null URL while online; external links are then loaded explicitly
					// below. A null URL or an offline state returns false, so the WebView loads
					// the URL itself.
					boolean bResult = true; 
					try {
						if (poiviewParent.isOnline(false) && url != null) {
							if (url.startsWith("market://")) {
								// Store links are opened by whatever app handles an ACTION_VIEW of
								// that URL.
								webView.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
								webViewPreviousState = PAGE_REDIRECTED;
							} else if (url.startsWith("mailto:")) {
								handleMailTo(webView, url);
								webViewPreviousState = PAGE_REDIRECTED;
							} else if (url.startsWith("tel:")) {
								// ACTION_DIAL only opens the dialer with the number filled in; the
								// state is left unchanged.
								Intent dial = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
								poiviewParent.startActivity(dial);
		    				} else if (isThisYoutubeURL(url)) {
		    	 				Log.e(TAG, "shouldOverrideUrlLoading TODO: implement youtube redirection");
		    	 				webViewPreviousState = PAGE_REDIRECTED;
		    				} else { // Load as external link
								webViewPreviousState = PAGE_REDIRECTED;
								// Other links: the parent adjusts to external content and the
								// HtmlViewer bridge is removed so the external page does not get
								// it. The URL is then loaded into the tab's browser field rather
								// than into the callback's view.
								poiviewParent.adjustToExternalURL(webView);
								setHtmlViewerInterface(browser, false);
								browser.loadUrl(url);
							}
						} else { // keep everything in current WebView
							bResult = false;
						}
					} catch (Exception ex) {
						Log.e(TAG, "shouldOverrideUrlLoading Exception=" + ex.getMessage());
						bResult = false;
					}
					return bResult;
				}
				@Override
				public void onPageStarted(WebView view, String url, Bitmap favicon) {
					super.onPageStarted(view, url, favicon);
					final WebView webView = view;
					// While no hand-off has happened yet, market and mailto loads that reach this
					// stage are handed off the same way as in shouldOverrideUrlLoading.
					if (webViewPreviousState == PAGE_STARTED) {
						if (url.startsWith("market://")) {
							webView.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
							webViewPreviousState = PAGE_REDIRECTED;
						} else if (url.startsWith("mailto:")) {
							handleMailTo(webView, url);
							webViewPreviousState = PAGE_REDIRECTED;
						} else if (isThisYoutubeURL(url)) {
			 				Log.i(TAG, "WebView youtube redirected: " + url);
							webViewPreviousState = PAGE_REDIRECTED;
							return; // not yet supported
	    				}
						if (webViewPreviousState == PAGE_REDIRECTED) {
							// Going back and recomposing the tab content restores the tab page
							// after the intent has been fired.
							view.goBack();
							addContentToWebView(view);
						}
					}
				}
				@Override
			    public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
			        Log.w(TAG, "onReceivedError:" + description + " URL=" + failingUrl);
			    }
				@Override
				public void onPageFinished(WebView view, String url) {
					try {
						// Injects script that logs "HTMLOUT" followed by the page's html element
						// content, which onConsoleMessage turns into a processHTML call. It is
						// skipped for market, mailto and YouTube URLs; a null URL still gets it.
						if ((url == null) || (!url.startsWith("market://") && !url.startsWith("mailto:") && !isThisYoutubeURL(url))) {
							view.loadUrl("javascript:console.log('HTMLOUT'+document.getElementsByTagName('html')[0].innerHTML);");
						}
						// The view is made visible only while no hand-off has happened.
						if ((webViewPreviousState == PAGE_STARTED) && (view != null)) {
							view.invalidate();
							view.setVisibility(View.VISIBLE);
						}
						// Archives the story behind lastItem after each finished load;
						// archiveWebPage itself checks the online state and the story flags.
						if (lastItem != null && lastItem instanceof DBstory) {
							archiveWebPage((DBstory)lastItem, view);
						}
					} catch (Exception ex) {
						Log.e(TAG, "onPageFinished() onPageFinished:" + ex.getMessage());
					}
				}
			};
			WebChromeClient wcc = new WebChromeClient() {
				@Override
				public boolean onConsoleMessage(ConsoleMessage cmsg)
				{
					// "HTMLOUT" is seven characters long, so substring(7) leaves just the HTML.
					if (cmsg.message().startsWith("HTMLOUT")) {
						String html = cmsg.message().substring(7);
						processHTML(html);
					}
					// Returning true marks every console message as handled, not only the HTMLOUT
					// ones.
					return true;
				}
				// WebView progress runs from 0 to 100; multiplying by 100 maps it to 0 to 10000,
				// so 45 becomes 4500.
				@Override
				public void onProgressChanged(WebView view, int progress) {
					// Parent may be NULL
					if (poiviewParent != null) { 
						// Scale percent to the activity progress range
						poiviewParent.setProgress(progress*100);
					}
				}   
				@Override
				public void onCloseWindow(WebView view) {
					webViewIsClosing(view);			
				}

				@Override
				public void onShowCustomView(View view, CustomViewCallback callback) {
					super.onShowCustomView(view, callback);    
					// Applies when there is no browser or no callback and the custom view is a
					// frame whose focused child is a VideoView. That VideoView is then detached
					// from the frame and started directly.
					if ((browser == null || callback == null) && view instanceof FrameLayout) {
						FrameLayout frame = (FrameLayout) view;
						if (frame.getFocusedChild() instanceof VideoView) {
							VideoView video = (VideoView) frame.getFocusedChild();
							frame.removeView(video);
							video.start();
						}
					}
				}        
				@Override
				public void onHideCustomView() {}                
			};
			// Both clients are installed before content is added, so even the first load goes
			// through them.
			browser.setWebViewClient(wvc);
			browser.setWebChromeClient(wcc);
			
			// True means composed local HTML or the YouTube page, so the surrounding view keeps
			// scrolling. False means a URL, PDF, archive or offline placeholder was loaded, so the
			// WebView takes over scrolling and is set up to fit wide pages.
			if (addContentToWebView(browser)) {
				browser.isParentScrollBlocked = false;
			} else {
				// These two below need to be logically into order to work perfectly
				browser.isParentScrollBlocked = true; // Parent view must not scroll; thus users scroll HTML 
				// Please do not change the ordering of the two below, they are meant to work together!
				browser.getSettings().setLoadWithOverviewMode(true); //manually force embedded content to be scaled down to fit into WebView				
				// On KitKat and later: normal layout at 100% scale without a wide viewport. On
				// older versions: scale 0, meaning the WebView default, with a wide viewport so
				// overview mode can zoom out to fit.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
					browser.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);					
					browser.setInitialScale(100);
					browser.getSettings().setUseWideViewPort(false);
				} else {				
					browser.setInitialScale(0);
					browser.getSettings().setUseWideViewPort(true); // manually force WebView to use wide port
				}
				browser.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);  // scrollbars overlay outside the content
				browser.setScrollbarFadingEnabled(false);
				browser.getSettings().setMinimumFontSize(10); 
				browser.getSettings().setBuiltInZoomControls(true);    // allow zoom controls
				// prevent WebView collapsing to too short... despite setLoadWithOverviewMode
				browser.setMinimumHeight(poiviewParent.getScreenWidth());
				poiviewParent.ShowLongMessage(R.string.loading);
				// Give extra time to fill page content
				browser.postDelayed(new Runnable(){                     
					@Override
					public void run() {
						try {
							// After 250 ms, a WebView still shorter than the screen width is fixed
							// to that width; for example, 600 px high on a 1080 px wide screen
							// becomes 1080. The cast needs a LinearLayout parent, and any other
							// parent throws and is only logged.
							int h = browser.getHeight();
							int sw = poiviewParent.getScreenWidth();
							if (h < sw) {
								LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)browser.getLayoutParams();
								params.height = sw;
								params.weight = 1.0f;
								browser.setLayoutParams(params);
								browser.setMinimumHeight(sw);
								browser.requestLayout();
							}
						} catch (Exception ex) {
							Log.e(TAG, "showAsWebViewContent() browser.postDelayed:" + ex.getMessage());
						}
					}
				}, 250); // 0.25 seconds
			}
		} else {
			Log.e(TAG, "showAsWebViewContent() WebView in XML may be invalid. Use: com.melrebex.wds.views.EmbeddedInScrollviewWebView");
		}
	}
	/**
	 * @return false when the content was loaded from a URL. true otherwise. 
	 */
	public boolean addContentToWebView(final WebView webView) {
	  	try {
	      	// Relative links in composed pages, such as the stylesheet link, resolve against the
	      	// app's assets folder.
	      	final String baseUrl = "file:///android_asset/";
	      	// With no parent, no view or no items, nothing is loaded and true is still returned.
	      	if (poiviewParent != null && webView != null && poiContentList != null && poiContentList.size() > 0) {
	    		// Always load fresh content
	    		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
	    		// File access lets the composed page load the asset files it references.
	    		webView.getSettings().setAllowFileAccess(true);
	    		
	    		// Default <!DOCTYPE html PUBLIC -//W3C//DTD XHTML 1.0 Transitional//EN http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd">
				newComposedHTML = HTML_DOCTYPE+getHTMLStartFor(webView)+HTML_BODY;
				// Fill with one or more body items
				for (int index = 0; index < poiContentList.size(); index++) {
					// Items are visited in order. The first item whose body is a valid URL decides
					// the whole page and returns at once, dropping any text items around it; text
					// bodies are combined only when no URL is found.
					String htmlFromDB = getHtmlBodyForContentIndex(index);
					if (htmlFromDB != null) {
						if (Net.isValidURL(htmlFromDB)) { // valid URL
							if (poiviewParent.isOnline(true)) {
								// A YouTube URL becomes a local page with an iframe player and
								// returns true, like composed HTML.
								if (isThisYoutubeURL(htmlFromDB)) {
									String html = getHtmlForEmbeddedYoutube(htmlFromDB);
									
									setHtmlViewerInterface(webView, false);
					  	      		webView.loadDataWithBaseURL(baseUrl, html, "text/html", "utf-8", null);
									webView.requestLayout();
			    					return true; // nothing else to update. Exit with same value
								} else {
									// A PDF URL is loaded through an online document viewer, with
									// the PDF URL encoded as a query parameter.
									if (isThisPdfURL(htmlFromDB)) {
										// To open PDFs (it could be helpful for media file as well)
										String tmpURL = "https://docs.google.com/gview?embedded=true&url="+poiviewParent.encodeURL(htmlFromDB);
										setHtmlViewerInterface(webView, false);
										webView.loadUrl(tmpURL);
										Log.i(TAG, "addContentToWebView() PDF redirected URL="+tmpURL);
										webView.requestLayout();
										return false; // updated Web Content to URL there is no need to update HTML. 
				    				} else {
				    					String tmpURL = poiviewParent.encodeURL(htmlFromDB);

										setHtmlViewerInterface(webView, false);
										webView.loadUrl(tmpURL);
										webView.requestLayout();
				    					return false; // updated Web Content to URL there is no need to update HTML. 
				    				}
					    		}
							} else {
								// Offline with a URL item: the bridge is removed and the story's
								// saved web archive is tried, and when none loads the offline
								// placeholder is shown.
								setHtmlViewerInterface(webView, false);
								if (lastItem != null && lastItem instanceof DBstory && getWebArchive((DBstory)lastItem, webView)) {
									// Once an archive is loaded, caching returns to the default
									// mode and, on KitKat and later, the app cache is pointed at
									// the parent's cache directory.
									webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
									if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
										webView.getSettings().setAppCachePath(poiviewParent.getCacheDir().getAbsolutePath());
										webView.getSettings().setAppCacheEnabled(true);															
									}
									webView.requestLayout();
			    					return false; // updated Web Content to URL there is no need to update HTML. 
								} else {
									showOfflineText(webView);
									webView.requestLayout();
			    					return false; // updated Web Content to URL there is no need to update HTML. 
								}
							}
			    		} else if (!htmlFromDB.isEmpty()) {
							// Empty bodies are skipped so that no empty wrapper blocks appear.
							newComposedHTML += HTML_ITEMSTART;
			  				newComposedHTML = addOneBodyTo(newComposedHTML, htmlFromDB);
							newComposedHTML += HTML_ITEMEND;
					    }
					}
				}
			    
				newComposedHTML += HTML_END;
				// Convert HTML characters for a web view
				newComposedHTML = Net.unescapeHTML(newComposedHTML);
				
				// Only composed local pages are given the HtmlViewer bridge.
				setHtmlViewerInterface(webView, true);
		  	    webView.loadDataWithBaseURL(baseUrl, newComposedHTML, "text/html", "utf-8", null);
	    		webView.requestLayout();
	      	}
  		} catch (Exception ex) {
  			Log.e(TAG, "addContentToWebView() Exception=" + ex.getMessage());
  		}
		// Also reached when the preconditions fail or an exception occurred, so true does not
		// prove that content was loaded.
		return true;
	}
	private boolean isThisYoutubeURL(String url) {
		return FileUtility.isThisYoutubeURL(url);
	}
	
	/**
	 * Offers the HtmlViewer interface to composed local content only; pages loaded from a URL do not get it.
	 */
	private void setHtmlViewerInterface(final WebView webView, final boolean expose) {
		// removeJavascriptInterface exists only from Honeycomb on, so on older versions a bridge
		// added earlier stays in place.
		if (expose) {
			webView.addJavascriptInterface(new MyJavaScriptInterface(poiviewParent), "HtmlViewer");
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			webView.removeJavascriptInterface("HtmlViewer");
		}
	}
	
	/**
	 * Prepare HTML body text for embedded youtube view
	 */
	private String getHtmlForEmbeddedYoutube(String url) {
		// The player height keeps 16:9: a 1080 px display gives width 1072, player height 1072 × 9
		// / 16 = 603, and a body minimum height of 843.
		int width = WdsConfig.getCurrentDisplayWidth(poiviewParent) - 8;
		int playerh = (width*9)/16; // to maintain ratio 16:9
		String html = "<!DOCTYPE html><html><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"/>"+
				"<style type=\"text/css\"> "+
				"html{height: 100%;} "+
				"body {"+
					"font-family: helvetica, arial, sans-serif;"+
				    "font-size: 11pt; "+
				    "color: #7F7F7F; "+
				    "background-color: #FFFFFF;"+
				    "vertical-align: middle;"+
				    "text-align: center;"+
				    "padding:0px;"+
				    "margin:0px;"+
				    "min-height:"+(playerh+240)+"px;"+
				    "height:99%;"+
				    "min-width:"+width+"px;"+
				    "width:99%;"+
				    "border-width:0px;"+
				    "border-spacing:0px;"+
				"}"+
				"</style>"+
				"<script type=\"text/javascript\">"+
				"window.onload = function() {"+ 
				"    addMyListeners();"+
				"}"+
				"window.onresize = function() {"+
				"}"+
				"function myAutoPlay() {"+
				"}"+
				"function addMyListeners(){"+
				"}"+
				"function addInline() { "+
				"    var video = document.getElementById('videoframe').contentDocument.getElementsByTagName('vide\u200c\u200bo');"+
				"    video.setAttribute('webkit-playsinline', '');"+
				"}"+
				"function startVideo() {"+
				"    var vph5 = document.getElementById(\"yt\");"+ 
				"    if (vph5) {"+
				"       vph5.click();"+
				"    } else {"+
				"       setTimeout(startVideo, 100);"+
				"    }"+
				"}"+
				"</script>"+
				"</head><body>"+
				"<br/><br/><br/>";
		// Fixed player query parameters are appended to the video URL; the id "yt" is the element
		// the page's startVideo function looks for.
		String iframe = "<iframe id=\"yt\" type=\"text/html\" width=\"100%\" height=\"60%\" src=\""+url+"?showinfo=0&origin=http://origin-host.example\" frameborder=\"0\" allowfullscreen /><br/><br/>";

		html += iframe + "<p>Tap on Play (>) to continue</p>";
		html += "<p>Tap on Back when file is not available.</p>";
  		html += "<br/></body></html>";
  		return html;
	}
	/**
	 * When the inflated layout holds the WebView, every child of the layout is removed; a
	 * YoutubeFragment for the first YouTube link then replaces the story layout container. commit
	 * only schedules the transaction, and an exception returns false so createTabContent falls
	 * back to the WebView path.
	 */
	private boolean showEmbeddedYoutube() {
		boolean bResult = true;
		try {
			// first delete any webview
			browser = (EmbeddedInScrollviewWebView)layoutWebView.findViewById(R.id.poiview_story_webview);
			if (browser != null && browser instanceof WebView) {
				// Removing the views drops the WebView and browser is set to null, so the zoom
				// methods do nothing while the fragment is shown.
				layoutWebView.removeAllViews();
				browser = null;
			}
			FragmentManager fragmentManager = poiviewParent.getSupportFragmentManager();
			YoutubeFragment f = YoutubeFragment.newInstance(getEmbeddedYoutubeLink());
			FragmentTransaction ft = fragmentManager.beginTransaction();
			ft.replace(R.id.poiview_story_layout, f);
			ft.commit();
			
		} catch (Exception ex) {
			bResult = false;
			Log.e(TAG, "showEmbeddedYoutube() Exception=" + ex.getMessage());
		}
		return bResult;
	}
	private boolean isThisPdfURL(String url) {
		return FileUtility.isThisPdfPathorFile(url);
	}
	private String getEmbeddedPdfLink() {
		String htmlFromDB = null;
		// Same search as for YouTube links but for PDF URLs, and it likewise moves lastItem.
		for (int index = 0; index < poiContentList.size(); index++) {
			htmlFromDB = getHtmlBodyForContentIndex(index);
			if (htmlFromDB != null) {
				if (Net.isValidURL(htmlFromDB) && isThisPdfURL(htmlFromDB)) {
					return htmlFromDB;
				}
			}
		}
		return null;
	}
	/**
	 * Load the offline web archive of a story into the WebView
	 * @param story
	 * @param webView
	 * @return boolean
	 */
	protected boolean getWebArchive(final DBstory story, final WebView webView) {
		boolean bResult = false;
		try {
			// Tried only while offline, and only for a story flagged to use a web archive whose
			// URL type is URL_POI with a URL address; the result is whatever loadArchive reports.
			if (story != null && poiviewParent.isOnline(false) == false) {
				if (story.getImportUseAsWebArchive()) {
					ArchiveWebPage archive = new ArchiveWebPage(poiviewParent, webView, story);
					String url = story.getUrlAddress();
					DBstory.POI_ITEM_URL_TYPE type = story.getUrlType();
					if (type == DBstory.POI_ITEM_URL_TYPE.URL_POI && FileUtility.isThisURL(url)) {
						if (archive.loadArchive()) {
							bResult = true;
						}
					}
				}
			}
		} catch (Exception ex) {
			Log.e(TAG, "handleWebArchive() Exception=" + ex.getMessage());
		}
		return bResult;
	}	
	private void archiveWebPage(final DBstory story, final WebView webView) {
		try {
			// Runs only while online, for a story that is not yet archived and is flagged for
			// realtime update.
			if (story != null && story.isArchived() == false && poiviewParent.isOnline(false)) {
				if (story.getImportUpdateRealtime()) {
					// Update WebViews or XPATHs !!
					final ArchiveWebPage archive = new ArchiveWebPage(poiviewParent, webView, story);
					String url = story.getUrlAddress();
					DBstory.POI_ITEM_URL_TYPE type = story.getUrlType();
					if (type == DBstory.POI_ITEM_URL_TYPE.POI_TEXT && story.hasXPathData() && story.isArchived() == false) {
						// The story is flagged as archived before the import starts, so later
						// page-finished callbacks skip it.
						story.setArchived(true);
						archive.importXpathContentAndSave(this);
						poiviewParent.ShowLongMessage(R.string.downloading); 
					} else if (type == DBstory.POI_ITEM_URL_TYPE.URL_POI && FileUtility.isThisURL(url)) {
						if (story.getImportUseAsWebArchive()) {
							Handler handler = new Handler();
					        Runnable r = new Runnable() {
					            @Override
					            public void run() {
					            	archive.saveArchive();
					            }
					        };
					        // The archive is saved 500 ms later on the looper of the calling
					        // thread.
					        handler.postDelayed(r, 500L);
						}
					}
				}
			}
		} catch (Exception ex) {
			Log.e(TAG, "archiveWebPage() Exception=" + ex.getMessage());
		}		
	}
	protected boolean isContentDBStory() {
		boolean isStory = false;
		// Decides by the first item only, so a mixed list is classified by its head.
		if (poiContentList != null && !poiContentList.isEmpty()) {
			DB item = (DB)poiContentList.get(0);
			if (item != null && item instanceof DBstory) {
				isStory = true;
			}
		}
		return isStory;
	}
	protected boolean isContentDBMarketing() {
		boolean isMarketing = false;
		if (poiContentList != null && !poiContentList.isEmpty()) {
			DB item = (DB)poiContentList.get(0);
			if (item != null && item instanceof DBmarketing) {
				isMarketing = true;
			}
		}
		return isMarketing;		
	}
	/**
	 * Reads one record's body and records that record in lastItem; an out-of-range index returns
	 * null and leaves lastItem null, and other DB types also return null.
	 */
	private String getHtmlBodyForContentIndex(final int index) {
		try {
			lastItem = null;
			if (poiContentList != null && !poiContentList.isEmpty() && index >= 0 && index < poiContentList.size()) {
				lastItem = (DB)poiContentList.get(index); 
				if (lastItem != null) {
					if (lastItem instanceof DBstory) {
						DBstory story = (DBstory)lastItem;
						String bodyurl = story.getBodyURL();
						String urlAddress = story.getUrlAddress();
						DBstory.POI_ITEM_URL_TYPE type = story.getUrlType();
						// POI_TEXT prefers the body URL over the HTML body. URL_POI returns its
						// address only when it is a URL; otherwise control falls into the next
						// cases, which log a warning and return an empty string that
						// addContentToWebView skips. Any other type follows the POI_TEXT rule.
						switch (type) {
							case POI_TEXT:
								// Always as URL if any or Story otherwise
								if (bodyurl != null) {
									return bodyurl;
								} else {
									return story.getHtmlbody();
								}
							case URL_POI:
								if (FileUtility.isThisURL(urlAddress)) { 
									return urlAddress;
								}
							case URL_FULLSCREEN:
							case URL_EXTERNAL_BROWSER:
							case URL_EXTERNAL_NOT_INITIALIZED:
								Log.w(TAG, "getHtmlBodyForContentIndex() POI_ITEM_URL_TYPE has not been handled properly.");
								return "";
							default:
									if (bodyurl != null) {
										return bodyurl;
									} else {
										return story.getHtmlbody();
									}
						}
					} else if (lastItem instanceof DBmarketing) {
						DBmarketing marketing = (DBmarketing)lastItem;
						// Marketing records also prefer their body URL over inline HTML.
						if (marketing.hasBodyURL()) {
							return marketing.getBodyURL();
						} else {
							return marketing.getHtml();
						}
					}
				}
			}
		} catch (Exception ex) {
			Log.e(TAG, "getHtmlBodyForContentIndex() Exception=" + ex.getMessage());
		}
		return null;
	}
  	protected void showOfflineText(final WebView webView) {
  		if (webView != null) {
  			try {
  				// Overwrites newComposedHTML with a page holding only a placeholder heading, built
  				// with the same head and asset base URL as composed content.
  				newComposedHTML = HTML_DOCTYPE+getHTMLStartFor(webView)+HTML_BODY+
  						"<h2>[Online content]</h2>"+HTML_END;
  				webView.loadDataWithBaseURL("file:///android_asset/", newComposedHTML, "text/html", "utf-8", null);
  			} catch (Exception ex) {
  				Log.e(TAG, "showOfflineText() Exception=" + ex.getMessage());
  			}
  		}
  	}
	private String getHTMLStartFor(final WebView webView) {
		String htmlHead = HTML_START_DEFAULT;
		try {
			if (webView != null && poiviewParent != null) {
				// Example: 320 dpi gives a ratio of 2.0; with a 1440 px display, API 18 or later
				// and padding 8, this picks the ABOVE18 head with the xres stylesheet and a
				// viewport of 1432.
				double densityDpi = WdsConfig.getScreendensityDpi(poiviewParent);
				int width = WdsConfig.getCurrentDisplayWidth(poiviewParent);
				int webvwidth = width - WEBVIEW_PADDING_FROM_SCRRENWIDTH;
				if (densityDpi > 0.0) {
					// Density is measured against 160 dpi. Ratios of 4 or more use xres; 3 or more
					// use hres; 2 or more use xres only when the display is at least 1080 px wide
					// on API 18+, else hres; 1.5 or more use hres; anything lower uses the base
					// stylesheet.
					double pixratio = densityDpi/160.0; // 160 is DPI Android value to take as 100% horizontal 
					if (pixratio >= 4.0) {
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
							htmlHead = String.format(HTML_START_ABOVE18, CSS_XRES);
						} else {
							htmlHead = String.format(HTML_START, webvwidth, CSS_XRES);
						}
					} else if (pixratio >= 3.0) {
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
							htmlHead = String.format(HTML_START_ABOVE18, CSS_HIRES);
						} else {
							htmlHead = String.format(HTML_START, webvwidth, CSS_HIRES);
						}
					} else if (pixratio >= 2.0) {
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
							htmlHead = String.format(HTML_START_ABOVE18, width >= 1080 ? CSS_XRES : CSS_HIRES);
						} else {
							htmlHead = String.format(HTML_START, webvwidth, CSS_HIRES);
						}
					} else if (pixratio >= 1.5) {
						htmlHead = String.format(HTML_START, webvwidth, CSS_HIRES);
					} else {
						htmlHead = String.format(HTML_START, webvwidth, CSS_LOWRES);
					}
				}
				// Add CSS or JS
				String CSS = "";
				String JS = "";
				// Per-story CSS and JS come only from the first item and only when it is a story;
				// they are inlined into the head after the stylesheet link.
				if (isContentDBStory()) {
                    DBstory item = (DBstory)poiContentList.get(0);
                    CSS = ((DBstory)item).getImportCss();
					JS = ((DBstory)item).getImportJs();
                }
				if (CSS != null && !CSS.isEmpty()) {
					htmlHead += "\n<style type=\"text/css\">"+CSS+"</style>";
				}
				if (JS != null && !JS.isEmpty()) {
					htmlHead += "\n<script type=\"text/javascript\">"+JS+"</script>";
				}
				// Turns every device-width viewport into the padded pixel width, the default and
				// ABOVE18 heads included.
				htmlHead = htmlHead.replace("width=device-width,", "width="+webvwidth+",");
			} 
			// The head is closed even without a WebView or parent, in which case the default head
			// is returned with its viewport unchanged.
			htmlHead += HTML_HEAD_END; 
		} catch (Exception ex) {
			Log.e(TAG, "getHTMLStartFor() Exception=" + ex.getMessage());
		}
		return htmlHead;
	}
	/**
	 * Appends one item to the page built so far. A full HTML document is reduced to its body text
	 * through the Net helper, while a fragment is appended as is; a null for either input returns
	 * an empty string.
	 */
	protected String addOneBodyTo(final String htmlSource, final String bodyNext) {
		String bodytext = ""; 
		if (htmlSource != null && bodyNext != null) {
			bodytext = htmlSource;
			String body = bodyNext;
			// Process 1st text or one analyzed				
			try {
				// Only the lower-case and upper-case forms of "<body" are detected; a mixed-case
				// tag is appended whole.
				if (bodyNext.indexOf("<body") >= 0 || bodyNext.indexOf("<BODY") >= 0) {
					body = Net.GetBodyTagTextFromHTMLString(bodyNext);
				}
				if (body != null && body.length() > 0) {
					bodytext += body;
				}
			} catch (Exception ex) {
				Log.e(TAG, "addOneBodyTo() Exception=" + ex.getMessage());
			}
		}
		return bodytext;
	}

	/**
	 * Touch listener that stops the parent, such as a surrounding scroll view, from intercepting
	 * the touch stream and then lets the view handle the event itself.
	 */
	public class DisableParentScroll implements View.OnTouchListener {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			v.getParent().requestDisallowInterceptTouchEvent(true);		        
			return v.onTouchEvent(event);
		}
	}
	
	/** 
	 * Decreases the text size of the shown page by one step.
	 */
	public void zoomOutContent() {
		if (browser != null) {
			// Starting from 100, one step gives 90, and a default font of 16 becomes 14 (16 × 0.9
			// = 14.4, truncated). Once the percent is 60 or less, the default font is left alone
			// and only the body's text-size-adjust percent changes. The page script's zoomFontSize
			// is called with the same factor.
			textFontSize = (textFontSize > (int)50) ? textFontSize-10: textFontSize;
			float newsize = browser.getSettings().getDefaultFontSize();
			// Use only one because otherwise double scaling value
			if (textFontSize > 60) {
				newsize = newsize * 0.9f;
			}
			browser.getSettings().setDefaultFontSize((int)newsize);
			browser.loadUrl("javascript:zoomFontSize(0.9);");
			String jsString = "javascript:document.getElementsByTagName('body')[0].style.webkitTextSizeAdjust='"+textFontSize+"%';";
			browser.loadUrl(jsString);
		}
	} 	
	public void zoomInContent() {
		if (browser != null) {
			// Starting from 100, one step gives 110 and a default font of 16 becomes 17 (17.6,
			// truncated). From 190 upward only the percent changes, up to the cap of 200.
			textFontSize = (textFontSize < (int)200) ? textFontSize+10: textFontSize;
			float newsize = browser.getSettings().getDefaultFontSize();
			// Use only one because otherwise double scaling value
			if (textFontSize < 190) {
				newsize = newsize * 1.1f; 
			}
			browser.getSettings().setDefaultFontSize((int)newsize);
			browser.loadUrl("javascript:zoomFontSize(1.1);");
			String jsString = "javascript:document.getElementsByTagName('body')[0].style.webkitTextSizeAdjust='"+textFontSize+"%';";
			browser.loadUrl(jsString);
		}
	}
}
