/*
 * Runs the city guide's main screen on a ViewAnimator that keeps the root menu at child 0 and at
 * most two further pages after it. Navigation methods build a page view through inherited getters
 * and hand it to addToViewSwitcher. That method's in-animation listener calls handleChangePage,
 * which saves the outgoing page on navstack, shifts the current page id to previous, and rebuilds
 * the navigation bar and toolbar. Text search and around-me queries go to the database with
 * Handler callbacks that share one progress dialog and open the search view, while RSS feeds are
 * read in an AsyncTask. Beacon updates may raise a confirm dialog, spaced at least 90 seconds
 * apart.
 */
package com.melrebex.projects.cityapp.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.melrebex.projects.cityapp.FavoritesList;
import com.melrebex.projects.cityapp.LocalMenuList;
import com.melrebex.projects.cityapp.beacon.BeaconItemList;
import com.melrebex.projects.cityapp.database.DBlanguages;
import com.melrebex.projects.cityapp.database.DBpoi;
import com.melrebex.projects.cityapp.ui.forms.ToolbarHandler;
import com.melrebex.wds.FileUtility;
import com.melrebex.wds.StringUtility;
import com.melrebex.wds.WdsConfig;
import com.melrebex.wds.net.Net;
import com.melrebex.wds.net.RssReader;

import info.cityapp.salzburg.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class RootmenuHandler extends RootMenuView {
	private static String TAG = "RootmenuHandler";
	/**
	 * Passed as the list limit to both around-me queries, together with a fixed distance limit of
	 * 1000000.
	 */
	private static final int AROUNDME_LIST_LIMIT = 32; 
	private ProgressDialog searchDialogProgress = null;
	/**
	 * Static, so one flag is shared by every instance of this class and outlives any single
	 * activity. StartSearch sets it when a query is sent, and SearchResult or a StartSearch
	 * exception clears it.
	 */
	private static boolean searchBusy = false;
	
	// beacon section
	private static final int DIALOG_NEW_IBEACON_THRESHOLD_TIME = 90*1000; // 90 secs
	/**
	 * Time the beacon dialog was last shown; while null, the first qualifying beacon update shows
	 * the dialog at once.
	 */
	private Date prevBeaconUpdate = null;
	/**
	 * True from the moment the dialog runnable starts until the dialog's dismiss listener fires,
	 * so a second dialog cannot be stacked on top of an open one.
	 */
	private boolean beaconConfirmDialogIsOn = false;
	
	@Override
	protected void initActivity() {
		super.initActivity();
		try {
			animMenuChangeForward = true;
			meContext = this;
			beaconConfirmDialogIsOn = false;
			// The layout must be set before findViewById, or vswitcher cannot be found.
			setContentView(R.layout.main);
			viewswitcher = (ViewAnimator)findViewById(R.id.vswitcher);
			if (viewswitcher!= null) {
				// Two chained 250 ms delays: initToolbars runs first and ShowRootMenu about 250 ms
				// after it. The root menu, whose toolbar ShowToolBar rebuilds from the toolbar
				// objects, therefore appears only after those objects are set up.
				viewswitcher.postDelayed(new Runnable() {
					public void run() {
						initToolbars();
						viewswitcher.postDelayed(new Runnable() {
							public void run() {
								ShowRootMenu();
							}
						},250);
					}
				}, 250);
			} else
				Log.e(TAG, "initActivity RES.Vswitcher is missing");
		} catch (Exception ex) {
			Log.e(TAG, "initActivity Exception="+ex.getMessage());
			// Any setup failure closes the activity rather than leaving it without a usable main
			// view.
			this.finish();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the flag so a dialog left open when the activity is destroyed does not block
		// later dialogs.
		beaconConfirmDialogIsOn = false;
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void ShowNavigationBar(boolean show) {
		try {
			ViewGroup navbarContainer = (ViewGroup)findViewById(R.id.navigationbar);
			// A missing container is logged when hiding the bar or when the theme wants a bar; it
			// is silent only when showing is asked for and the theme hides the bar anyway.
			if (navbarContainer == null) {
				if (!show || isThemeShowNavigationBar())
					Log.e(TAG, "ShowNavigationBar main.xml is invalid! android:id=\"@+id/navigationbar\" item is missing.");
			} else {
				if (isThemeShowNavigationBar() && show) {
					ViewGroup navbarContent = (ViewGroup)navbarContainer.findViewById(R.id.navbarview);
					// navbarview is inflated and added only when the container does not already
					// hold it, so later calls reuse the same content view.
					if (navbarContent == null || navbarContainer.getChildCount() == 0) {
						if (navbarContent == null)
							navbarContent = (ViewGroup)getLayoutInflater().inflate(R.layout.navbarview, null);
						if (navbarContent==null) {
							Log.e(TAG, "ShowNavigationBar main.xml is invalid! navbarview.xml can't be flatten.");
							return;
						}
						navbarContainer.addView(navbarContent);
					}
					ImageButton prevButton = (ImageButton)navbarContent.findViewById(R.id.buttonprev);
					ImageButton homeButton = (ImageButton)navbarContent.findViewById(R.id.buttonhome);
					TextView title = (TextView)navbarContent.findViewById(R.id.textViewTitle);
					setNavbarColorTheme(navbarContainer, title);
					if (prevButton!=null && homeButton!=null && title!=null) {
						String titletext = getSafeString(getMenuListTitle());
						// Titles longer than 32 characters are cut to 32 plus "...". For example,
						// a 40-character title becomes 35 characters, while a long title already
						// ending in ".." is kept whole.
						if (titletext.length()>32) {
							if (!titletext.endsWith("..")) titletext = titletext.substring(0, 32)+"...";
						}
						title.setText(titletext);
						// Click listeners are assigned on every show, replacing the previous ones
						// on the same buttons.
						homeButton.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								NavigationHomeButton();
							}
						});
						prevButton.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								NavigationToPreviousScreen();
							}
						});
						AnimateNavBarIn(navbarContainer);
					} else
						Log.w(TAG, "ShowNavigationBar() Navbar is empty!");
				} else
					AnimateNavBarOut(navbarContainer);
			}
		} catch (Exception ex) {
			Log.w(TAG, "ShowNavigationBar() RES.Navbarview ? Exception="+ex.getMessage());
        }
	}
	
	protected void requestViewRefresh() {
		try {
			@SuppressWarnings("deprecation")
			final ViewGroup container = (ViewGroup)findViewById(R.id.approotlayout);
			if (container!=null)
				container.post(new Runnable() {
				public void run() {
					container.requestLayout();
					}
				});
		} catch (Exception ex) {
			Log.w(TAG, "requestViewRefresh exception="+ex.getMessage());
		}
	}
	
	/**
	 * Hiding sets the height to 0 as well as INVISIBLE, because INVISIBLE alone would still
	 * reserve the bar's space; showing uses TOP_NAVBAR_HEIGHT converted from dp to pixels.
	 */
	private void showNavigationBar(ViewGroup viewLayout, boolean visible) {
		try {
			if (viewLayout != null) {
				ViewGroup.LayoutParams params = viewLayout.getLayoutParams();
				// For linear and relative layout params the change is applied with
				// setLayoutParams; any other params type is only changed in place, and the
				// follow-up requestViewRefresh makes it take effect.
				if (params instanceof LinearLayout.LayoutParams || params instanceof RelativeLayout.LayoutParams) {
					params.height = visible ? ConvertToPixelFromDP(Config.TOP_NAVBAR_HEIGHT) : 0;
					viewLayout.setLayoutParams(params);
				} else {
					Log.w(TAG, "showNavigationBar layout type mismatch.");
					viewLayout.getLayoutParams().height = visible ? ConvertToPixelFromDP(Config.TOP_NAVBAR_HEIGHT) : 0;
				}
				viewLayout.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
				requestViewRefresh();
			}
		} catch (Exception ex) {
			Log.e(TAG, "showNavigationBar Exception="+ex.getMessage());
		}
	}
	
	private void AnimateNavBarIn(final ViewGroup navbarContainer) {
		try {
			if (Config.ANIMATE_NAVBAR_SHOW_HIDE) {
				// The bar is made visible when the fade-in starts so the fade can be seen. It is
				// shown directly when animation is turned off or the animation resource cannot be
				// loaded.
				Animation animShow = AnimationUtils.loadAnimation(this, R.anim.fadein);
				if (animShow!=null) {
					animShow.setAnimationListener(new Animation.AnimationListener() {
						@Override
						public void onAnimationStart(Animation animation) {
							showNavigationBar(navbarContainer, true);
						}
						@Override
						public void onAnimationRepeat(Animation animation) { }
						@Override
						public void onAnimationEnd(Animation animation) { }
					});
					navbarContainer.startAnimation(animShow);
				}
				else
					showNavigationBar(navbarContainer, true);			
			} else
				showNavigationBar(navbarContainer, true);			
		} catch (Exception ex) {
			Log.e(TAG, "AnimateNavBarIn Exception="+ex.getMessage());
		}
	}
	
	private void AnimateNavBarOut(final ViewGroup navbarContainer) {
		try {
			if (Config.ANIMATE_NAVBAR_SHOW_HIDE) {
				// The bar is collapsed only when the fade-out ends, so the fade plays before its
				// space is removed.
				Animation animShow = AnimationUtils.loadAnimation(this, R.anim.fadeout);
				if (animShow!=null) {
					animShow.setAnimationListener(new Animation.AnimationListener() {
						@Override
						public void onAnimationStart(Animation animation) { }
						@Override
						public void onAnimationRepeat(Animation animation) { }
						@Override
						public void onAnimationEnd(Animation animation) {
							showNavigationBar(navbarContainer, false);
						}
					});
					navbarContainer.startAnimation(animShow);
				}
				else
					showNavigationBar(navbarContainer, false);			
			} else
				showNavigationBar(navbarContainer, false);			
		} catch (Exception ex) {
			Log.e(TAG, "AnimateNavBarOut Exception="+ex.getMessage());
		}
	}

	@Override
	protected boolean NavigateToPreviousScreen() {		
		try {
			// Any playing media is stopped before leaving the current page.
			stopMediaPlayer();
			// Makes the next addToViewSwitcher slide pages in from the left; addToViewSwitcher
			// sets the flag back to true afterwards.
			animMenuChangeForward = false;
			// The parent class gets the first chance to handle back navigation; the branch chain
			// below runs only if it declines.
			boolean isPreviousHandled = super.NavigateToPreviousScreen();
			if (!isPreviousHandled) {
				int prevIndex = getPreviousViewSourceID().ordinal();
				int currindex = getCurrentViewSourceID().ordinal();
				// The target is chosen from the current page id and the previous page id. For
				// example, a WEBVIEW opened from POIVIEW reopens that poi. A current SECONDVIEW or
				// THIRDVIEW, or any combination not matched below, goes home, and so does any case
				// where both ids are equal.
				if (prevIndex != currindex || (getCurrentViewSourceID()==CURRENTVIEW_SOURCEID.SECONDVIEW && Config.NAVIGATION_MENU_UNLIMITED_LEVEL)) {
					// A web page returns to the menu level, poi or favorites list it was opened
					// from, using the stored menu-list or poi info.
					if (getCurrentViewSourceID()==CURRENTVIEW_SOURCEID.WEBVIEW){
						if (getPreviousViewSourceID()==CURRENTVIEW_SOURCEID.SECONDVIEW) 
							JumpToSecondMenuLevel(getSecondLevelMenulistInfo().getIdmenulist(), getCurrentViewSourceID());
						else
							if (getPreviousViewSourceID()==CURRENTVIEW_SOURCEID.THIRDVIEW)
								JumpToThirdMenuLevel(getThirdLevelMenulistInfo().getIdmenulist(), getCurrentViewSourceID());
							else
								if (isPoiViewValid() && getPreviousViewSourceID()==CURRENTVIEW_SOURCEID.POIVIEW)
									GoToPoi(getPoiInfo().getIdpoi(), getCurrentViewSourceID()); 
								else
									if (getPreviousViewSourceID() == CURRENTVIEW_SOURCEID.FAVORITESVIEW)
										JumpToFavorites(getFavoritesMode());
									else
										NavigationHomeButton(false);
					} else
					if (getCurrentViewSourceID()==CURRENTVIEW_SOURCEID.IMAGEVIEW || getCurrentViewSourceID()==CURRENTVIEW_SOURCEID.MAPVIEW){ 
						// Image and map pages return to their poi when the poi view is still
						// valid, otherwise to favorites or home.
						if (isPoiViewValid() && getPreviousViewSourceID()==CURRENTVIEW_SOURCEID.POIVIEW) 
							GoToPoi(getPoiInfo().getIdpoi(), getCurrentViewSourceID());
						else
							if (getPreviousViewSourceID() == CURRENTVIEW_SOURCEID.FAVORITESVIEW)
								JumpToFavorites(getFavoritesMode());
							else
								NavigationHomeButton(false);
					} else
					if (getCurrentViewSourceID()==CURRENTVIEW_SOURCEID.POIVIEW) {
						// A poi returns to its source page. A map source is reopened only as a
						// route-plan map, and only while the route planner list is non-empty.
						if (getPreviousViewSourceID() == CURRENTVIEW_SOURCEID.FAVORITESVIEW)
							JumpToFavorites(getFavoritesMode());
						else { 
							if (getPreviousViewSourceID() == CURRENTVIEW_SOURCEID.MAPVIEW && getMaptype()==MapMenuView.MAPTYPE_TO_SHOW.PATH_ROUTING_PLAN_MARKERS && Config.getRouteplannerList().size()>0)
								JumpToRoutePlanMapView();
							else
							if (getPreviousViewSourceID() == CURRENTVIEW_SOURCEID.MARKETINGVIEW)
								JumpToMarketingOffers();
							else
								if (getPreviousViewSourceID() == CURRENTVIEW_SOURCEID.SEARCHVIEW)
									JumpToSearchView(null);
								else
								if (getPreviousViewSourceID() == CURRENTVIEW_SOURCEID.SECONDVIEW && isSecondLevelViewValid()) 
									JumpToSecondMenuLevel(getSecondLevelMenulistInfo().getIdmenulist(), getCurrentViewSourceID());
								else
								if (getPreviousViewSourceID() == CURRENTVIEW_SOURCEID.THIRDVIEW && isThirdLevelValid()) 
									JumpToThirdMenuLevel(getThirdLevelMenulistInfo().getIdmenulist(), getCurrentViewSourceID());
								else 
										NavigationHomeButton(false);
								}
					} else {
							// All other current pages, including second and third menu levels, go
							// home.
							NavigationHomeButton(false);
					}
				} else
					if (prevIndex == currindex) {
							NavigationHomeButton(false);
						}
				}
		} catch (Exception ex) {
			Log.e(TAG, "NavigateToPreviousScreen Exception="+ex.getMessage());
		}
		// Always reports back navigation as handled, even after an exception.
		return true;
	}
	
	@Override
	protected void ShowToolBar(boolean visible) {
		try {
			// Each call clears and rebuilds the toolbar. A hidden toolbar has height 0 and is
			// INVISIBLE so it frees its space.
			final ViewGroup viewLayout = (ViewGroup)findViewById(R.id.toolbar);
			if (viewLayout != null) {
				if (viewLayout.getChildCount() > 0) // remove and re-create always 
					viewLayout.removeAllViews();
				if (!isThemeShowToolbar()) {
					ViewGroup.LayoutParams hparams = viewLayout.getLayoutParams();
					hparams.height = 0;
					viewLayout.setLayoutParams(hparams);
					viewLayout.setVisibility(View.INVISIBLE);
				} else {
					ViewGroup.LayoutParams lparams = viewLayout.getLayoutParams();
					// The height is set up front for the visible case; the hidden branches
					// overwrite it with 0.
					lparams.height = ConvertToPixelFromDP(Config.BOTTOM_TOOLBAR_HEIGHT);
					if (visible) { 
						// On the root menu a toolbar appears only when the theme allows one there:
						// toolbarRoot is preferred, then toolbarMenulists, otherwise the bar stays
						// hidden.
						if (getCurrentViewSourceID() == CURRENTVIEW_SOURCEID.ROOTMENU) {
							if (isThemeToolbarOnRootview()) {
								if (toolbarRoot.isAvailable()) {
									toolbarRoot.LoadToolBarView();
									viewLayout.addView(toolbarRoot.viewLayout);
									toolbarRoot.animateVisibilityChange(visible);
	    	            			viewLayout.setVisibility(View.VISIBLE);
	        		            	viewLayout.setLayoutParams(lparams);
	            	        		return;
	                	    	}
								else
	    							if (toolbarMenulists.isAvailable()) {
	    								toolbarMenulists.LoadToolBarView();
	    								viewLayout.addView(toolbarMenulists.viewLayout);
	    								toolbarMenulists.animateVisibilityChange(visible);
	    		    	            	viewLayout.setVisibility(View.VISIBLE);
	    		        	        	viewLayout.setLayoutParams(lparams);
	    		            	    	return;
	                		    	}
							}
							viewLayout.setVisibility(View.INVISIBLE);
							lparams.height = 0;
							viewLayout.setLayoutParams(lparams);
							return;
						}
						else
						if (getCurrentViewSourceID() == CURRENTVIEW_SOURCEID.POIVIEW && toolbarPois.isAvailable()) {
							toolbarPois.LoadToolBarView();
							viewLayout.addView(toolbarPois.viewLayout);
							toolbarPois.animateVisibilityChange(visible);
	       	            	viewLayout.setVisibility(View.VISIBLE);
	           	        	viewLayout.setLayoutParams(lparams);
	        	    		return;
	            		} else {
							if (toolbarMenulists.isAvailable()) {
								toolbarMenulists.LoadToolBarView();
								viewLayout.addView(toolbarMenulists.viewLayout);
								toolbarMenulists.animateVisibilityChange(visible);
       	    	            	viewLayout.setVisibility(View.VISIBLE);
           		        	} else {
        	    	        	viewLayout.setVisibility(View.INVISIBLE);
                	    		lparams.height = 0;
                    		}
						}
					} else {
						viewLayout.setVisibility(View.INVISIBLE);
						lparams.height = 0;
					}
					// One setLayoutParams call covers the branches that did not already return.
					viewLayout.setLayoutParams(lparams); 
				}
			} else
				Log.e(TAG, "ShowToolBar (ViewGroup)findViewById(RES.toolbar) null");
		} catch (Exception ex) {
			Log.e(TAG, "ShowToolBar Exception="+ex.getMessage());
        }
	} 

	@Override
	public void ToolbarButtonClicked(ToolbarHandler toolbar, ToolbarHandler.ToolbarItem item) {
		// Each recognised button kind is handled here and returns. Unknown kinds, or a null
		// toolbar or item, go to the parent class.
		if (toolbar !=null && item!= null) {
			if (item.isFavoritesButton()) {
				ShowFavorites();
				return;
			} else
			if (item.isSearchButton()) {
				StartSearch(item);
				return;
			} else
			if (item.isSelectLanguageButton()) {
				ShowSelectLanguage();
				return;
			} else
			if (item.isDownloadButton()) {
				HandleDownloadRequest(item);
				return;
			} else
			if (item.isSortMenuListButton()) {
				ToolbarActionSort(toolbar, item);
				return;
			} else
			if (item.isZoomInButton()) {
				ToolbarActionContentZoomIn(toolbar, item);
				return;
			} else
			if (item.isZoomOutButton()) {
				ToolbarActionContentZoomOut(toolbar, item);
				return;
			} else
			if (item.isAroundMeButton()) {
				ToolbarActionAroundMe(toolbar, item);
				return;
			} else
			if (item.isReadButton()) {
				ToolbarActionRead(toolbar, item);
				return;
			} else
			if (item.isShareButton()) {
				ToolbarActionShare(toolbar, item);
				return;
			} 
		}
		super.ToolbarButtonClicked(toolbar, item);
	}	
	
	void StartSearch(ToolbarHandler.ToolbarItem item) {
		try {
			// Only one search may run at a time: the static busy flag and a showing dialog both
			// block a new one.
			if (!searchBusy && (searchDialogProgress==null || !searchDialogProgress.isShowing())) {
				String text = "";
				// A null item means the text is read from the toolbar search field. A non-null
				// item supplies its data as is, without the character replacement below.
				if (item == null) {
		        	// Each of these characters is turned into a comma, which then acts as the key
		        	// separator.
		        	char key_replace[] = {'.','*','?','"','/','\\','\'','+','-',' '};
		        	ViewGroup container = (ViewGroup)findViewById(R.id.toolbarview);
		        	EditText searchText = (EditText)container.findViewById(R.id.searchtext);
		        	if (searchText != null) {
		        		DismissKeyboard(searchText);
		        		text = searchText.getText().toString().trim();
		        		for (int i=0; i<key_replace.length; i++) 
				        	text = text.replace(key_replace[i], ',');  
				        // Collapses repeated commas. For example, "old town" becomes "old,town"
				        // and "a..b" becomes "a,,b" and then "a,b".
				        text = text.replace(",,,", ",").replace(",,", ",");
		        	}
				} else {
					text=item.data;
				}
		        // Input shorter than two characters is ignored without a message.
		        if (text != null && text.length()>=2) {
		            // split drops trailing empty strings. For example, "??" becomes ",," and then
		            // ",", which splits to zero keys and produces the invalid-text message.
		            String[] searchKeys = text.split(",");
		            if (searchKeys.length >= 1) {
		            	searchBusy = true;
		            	// Each key matches exactly or as a prefix. Later keys are appended with no
		            	// separator, so "old,town" yields "old" OR "old*" followed directly by
		            	// "town" OR "town*", each term in double quotes.
		            	String searchquery = String.format(Locale.US, "\"%s\" OR \"%s*\"", searchKeys[0], searchKeys[0]);
		            	for (int i=1; i<searchKeys.length; i++)
		            		searchquery += String.format(Locale.US, "\"%s\" OR \"%s*\"", searchKeys[i], searchKeys[i]);
		            	searchDialogProgress = new ProgressDialog(this);
		            	searchDialogProgress.setMessage(getString(R.string.loading));
		            	searchDialogProgress.show();
		            	// The SearchResult handler receives the outcome; the method returns here
		            	// so the invalid-text message is skipped.
		            	database.startSearch(searchquery, 50, new SearchResult());
		            	return;
		            }
		            ShowLongMessage(R.string.search_invalidtext); 
		        }
			} else
				Log.w(TAG, "StartSearch Search is already running.");
		} catch (Exception ex) {
			Log.e(TAG, "StartSearch Exception="+ex.getMessage());
			// A failure while starting the search clears the dialog and the busy flag so the user
			// can try again.
			dismissProgressDialog();
			searchBusy = false;
		}
	}

	/**
	 * The field is nulled only when the dialog was still showing. Media playback is stopped on
	 * every call.
	 */
	private void dismissProgressDialog() {
		if (searchDialogProgress!=null && searchDialogProgress.isShowing()) {
			searchDialogProgress.dismiss();
			searchDialogProgress = null;
		}
		stopMediaPlayer();
	}
    /**
     * A Handler built with no Looper argument binds to the constructing thread's looper. Because
     * StartSearch creates it, handleMessage runs on that same thread.
     */
    @SuppressLint("HandlerLeak") private class SearchResult extends Handler { 
        public SearchResult() {
        } 
        @Override
        public void handleMessage(Message message) { 
	        try {
	        	List<DBpoi> result = new ArrayList<DBpoi>();
	        	// The dialog and busy flag are cleared first, so every path below, including
	        	// failure, allows a new search.
	        	dismissProgressDialog();
	            searchBusy = false;
	        	// what == 1 marks success; the results arrive as a JSON array string under the
	        	// "result" key.
	        	if (message.what == 1) {
		        	String json = message.getData().getString("result");
		        	// Strings of three characters or fewer, such as "[]", are treated as no
		        	// result.
		        	if (json != null && json.length()>3) {
		        		JSONArray array = new JSONArray(json);
		        		if (array !=null && array.length() > 0) {
		        			for (int i=0; i<array.length(); i++) {
		        				int idpoi=0;
		        				// Each record has its own try block, so a malformed record is
		        				// logged and skipped instead of aborting the whole list. Records
		        				// with idpoi 0 or below are also dropped.
		        				try {
		        					JSONObject object = array.getJSONObject(i);
		        					DBpoi poi = new DBpoi();
		        					idpoi = object.getInt("idpoi");
		        					if (idpoi > 0) {
			        					poi.setIdpoi(idpoi);
			        					String title = StringUtility.convertWordsFirstLettersToUpperCase(object.getString("title"));
			        					poi.setTitle(title);
			        					String subtitle = StringUtility.convertWordsFirstLettersToUpperCase(object.getString("subtitle"));
			        					poi.setSubtitle(subtitle);
			        					result.add(poi);
		        					}
		        				} catch (Exception ex) {
		        					Log.e(TAG, "search handleMessage="+ex.getMessage()+" record is skipped: id" + idpoi);
		        				}
		        			}
			        		// The view opens only if at least one record survived; otherwise
			        		// control falls through to the no-results message.
			        		if (result.size() > 0) {
			        			JumpToSearchView(result);
			        			return;
			        		}
		        		}
		        	}
	        	}
	        } catch (Exception ex) {
				Log.e(TAG, "StartSearch Exception="+ex.getMessage());
				dismissProgressDialog();
	        }
	        // Reached on failure, on an empty payload, or when no usable record was found.
	        ShowShortMessage(R.string.search_none);
			// With the root toolbar theme, a search started from a second-level list reloads that
			// list after showing the message.
			if (isThemeToolbarOnRootview() && getCurrentViewSourceID()==CURRENTVIEW_SOURCEID.SECONDVIEW) 
				JumpToSecondMenuLevel(getSecondMenuListID(), CURRENTVIEW_SOURCEID.SECONDVIEW);
        }
	} 
    
	@Override
	protected void JumpToAroundMe() {
		try {
			// Without GPS no query is sent and no dialog is created.
			if (!isGPSAvailable()) {
				ShowLongMessage(R.string.gps_notavail); 
				return;
			}
			// Any dialog still showing is closed first, because the dialog field is shared with
			// search.
			dismissProgressDialog();
        	searchDialogProgress = new ProgressDialog(this);
        	searchDialogProgress.setMessage(getString(R.string.loading));
        	searchDialogProgress.show();
			// Same distance and list limits as JumpToAroundMeFor; the result goes to
			// AroundMeResult.
			int distancelimit = 1000000; 
			int listlimit = AROUNDME_LIST_LIMIT;
            database.startAroundMe(listlimit, distancelimit, getCurrentGPSLocation(), new AroundMeResult());
		} catch (Exception ex) {
			Log.e(TAG, "StartSearch Exception="+ex.getMessage());
			dismissProgressDialog();
		}
	}
	
	@Override
	protected void JumpToAroundMeFor(LocalMenuList menulist) {
		try {
			// A null menu list produces the same GPS-unavailable message as missing GPS.
			if (menulist == null || !isGPSAvailable()) {
				ShowLongMessage(R.string.gps_notavail); 
				return;
			}			
			dismissProgressDialog();
        	searchDialogProgress = new ProgressDialog(this);
        	searchDialogProgress.setMessage(getString(R.string.loading));
        	searchDialogProgress.show();
			int distancelimit = 1000000; 
			int listlimit = AROUNDME_LIST_LIMIT;
            // Same query as JumpToAroundMe, but the menu list is also passed to the database.
            database.startAroundMe(listlimit, distancelimit, getCurrentGPSLocation(), menulist, new AroundMeResult());
		} catch (Exception ex) {
			Log.e(TAG, "StartSearch Exception="+ex.getMessage());
			dismissProgressDialog();
		}
	}
	
    /**
     * Unlike SearchResult, there is no per-record try block: one malformed record ends the whole
     * list with the no-results message. The search busy flag is not touched here.
     */
    @SuppressLint("HandlerLeak") private class AroundMeResult extends Handler { 
        public AroundMeResult() { 
        } 
        @Override
        public void handleMessage(Message message) { 
	        try {
		        List<DBpoi> result = new ArrayList<DBpoi>();
	        	dismissProgressDialog();
	        	if (message.what == 1) {
		        	String json = message.getData().getString("result");
		        	if (json != null && json.length()>3) {
		        		JSONArray array = new JSONArray(json);
		        		if (array !=null && array.length() > 0) {
		        			for (int i=0; i<array.length(); i++) {
		        				JSONObject object = array.getJSONObject(i);
		        				DBpoi poi = new DBpoi();
		        				int idpoi = object.getInt("idpoi");
		        				if (idpoi > 0) {
			        				poi.setIdpoi(idpoi);
			        				poi.setTitle(object.getString("title"));
			        				poi.setSubtitle(object.getString("subtitle"));
			        				// The distance returned by the query is kept in the poi
			        				// comment field for the around-me view.
			        				poi.setPocomment(object.getString("distance"));
			        				result.add(poi);
		        				}
		        			}
		        			// The view opens whenever the array had entries, even if every record
		        			// was dropped for a non-positive id.
		        			JumpToAroundMeViewWithResult(result);
		        			return;
		        		}
		        	}
	        	}
	        } catch (Exception ex) {
				Log.e(TAG, "AroundMeResult Exception="+ex.getMessage());
				dismissProgressDialog();
	        }
	        ShowShortMessage(R.string.search_none);
        }
	} 
    
	/**
	 * Reads the feed on a background thread and turns each titled item into a DBpoi. onPostExecute
	 * runs on the UI thread, closes the dialog and opens the RSS view.
	 */
	private class RetreiveRSSFeedTask extends AsyncTask<Void, Void, Boolean> {
		String rssURL = "";
		List<DBpoi> result = new ArrayList<DBpoi>();
		RssReader rss = new RssReader();
		ProgressDialog myDialogProgress;

		public RetreiveRSSFeedTask(String url, ProgressDialog progress) {
			this.rssURL = url;
			this.myDialogProgress = progress;
		}
		
        @Override
        protected Boolean doInBackground(Void... params) {
            try {
            	// If the read fails, the method still returns true with an empty list, and
            	// onPostExecute shows the missing-content message.
            	if (rss.readFrom(rssURL)) {
            		for (RssReader.Message item: rss.parsedItems) {
            			if (item.hasTitle()) {
	            			DBpoi poi = new DBpoi();
	            			// Id 0 marks an entry that does not come from the poi database.
	            			poi.setIdpoi(0);
	            			poi.setTitle(item.getTitle());
	            			poi.setSubtitle(item.hasLink() ? item.getLinkName() : "");
	            			poi.setPodescription(item.getDescription());
	            			poi.setPocomment(item.getDate());
	            			poi.setIconurl(item.getImageUrl());
	            			result.add(poi);
            			}
            		}
            	}
            	// onPostExecute decides what to show from the size of the result list.
            	return true;
            } catch (Exception ex) {
				Log.e(TAG, "RetreiveRSSFeedTask exception="+ex.getMessage());
            	return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean resultFlag) {
        	myDialogProgress.dismiss();
        	if (result.size() > 0) {
        		JumpToRSSViewWithResult(result);
        	} else
        		ShowLongMessage(R.string.missing_content);
        }
	} //RetreiveRSSFeedTask
	

	private void ShowFavorites() {
		try {
			// On a poi page the favorites button adds that poi; everywhere else it opens the
			// favorites list.
			if (getCurrentViewSourceID()==CURRENTVIEW_SOURCEID.POIVIEW && getPoiInfo()!= null) {
				handleAddToFavoritesRequest();
			} else
				handleGoToFavoritesRequest();
		} catch (Exception ex) {
			Log.e(TAG, "ShowFavorites Exception="+ex.getMessage());
		}
	}
	
	private void ShowSelectLanguage() {
		// With fewer than two languages there is nothing to choose, so only a message is shown.
		if (database.getRootmenuAvailableLanguagesCount() < 2) {
			ShowShortMessage(R.string.NoLanguageToChange);
		} else
			ShowDialogSelectLanguages();
	}
	
	@Override
	public void changeLanguageTo(DBlanguages selected) {
		if (selected!=null && selected.isValid()) {
			// The language code is stored first, then DatabaseHasChanged reloads content in that
			// language.
			database.setSelectedRootmenuLanguage(selected.getLanguagecode());
			DatabaseHasChanged();
		}
	}
	
	@Override
	protected void JumpToRSS(String rssURL) {
        ProgressDialog myDialogProgress = new ProgressDialog(this);
        try {
        	// Requires a connection and a non-null string that passes FileUtility's URL check. The
        	// task takes over the dialog and dismisses it when it finishes.
        	if (isOnline(true) && rssURL!=null && FileUtility.isThisURL(rssURL)) {
        		myDialogProgress.setMessage(getString(R.string.loading));
        		myDialogProgress.show();
        		RetreiveRSSFeedTask task = new RetreiveRSSFeedTask(rssURL, myDialogProgress);
        		task.execute(new Void[0]);
        	}
        	else 
        		ShowLongMessage(R.string.missing_content);
        } catch (Exception ex) {
        	Log.e(TAG, "JumpToRSS Exception="+ex.getMessage());
        	if (myDialogProgress!=null && myDialogProgress.isShowing()) myDialogProgress.dismiss();
        }
	}

	@Override
	protected void sortMenuListToolbarAction() {
		super.sortMenuListToolbarAction();
	}
	
	@Override
	public void HandleDownloadRequest(ToolbarHandler.ToolbarItem  item) {
		super.HandleDownloadRequest(item);
	}
	
	protected void handleChangePage(CURRENTVIEW_SOURCEID	newpage) {
		// Shows the navigation bar and toolbar on the new page by default.
		handleChangePage(newpage, true);
	}

	protected void handleChangePage(CURRENTVIEW_SOURCEID	newpage, boolean showNavbarToolbarFor) {
		// Both bars and any media are stopped before the switch; they are rebuilt at the end for
		// the new page.
		ShowNavigationBar(false);
		ShowToolBar(false);
		stopMediaPlayer();
		if (viewswitcher != null) viewswitcher.requestLayout(); //force to re-layout contained views
		// memorize page
		switch (getCurrentViewSourceID()) {
		case ROOTMENU:
			navstack.setCurrentForMenulist(CURRENTVIEW_SOURCEID.ROOTMENU, getRootMenuList());
			break;
		case SECONDVIEW:
			navstack.setCurrentForMenulist(CURRENTVIEW_SOURCEID.SECONDVIEW, getSecondMenuList());
			break;
		case THIRDVIEW:
			navstack.setCurrentForMenulist(CURRENTVIEW_SOURCEID.THIRDVIEW, getThirdMenuList());
			break;
		case POIVIEW:
			navstack.setCurrentForPoi(CURRENTVIEW_SOURCEID.POIVIEW, getPoiInfo());
			break;
		case WEBVIEW: 	
			navstack.setCurrentForPageWidthData(CURRENTVIEW_SOURCEID.WEBVIEW, getWebViewData());
			break;
		case IMAGEVIEW:
			navstack.setCurrentForPageWidthData(CURRENTVIEW_SOURCEID.IMAGEVIEW, getImageViewData());
			break;
		default:
			navstack.setCurrentForPageWidthData(getCurrentViewSourceID(), "");
		} // switch
		// The page being left becomes the previous page, which NavigateToPreviousScreen uses to
		// choose where to go back to.
		setPreviousViewSourceID(getCurrentViewSourceID()); // backward navigation
		setCurrentViewSourceID(newpage); // set showing to new
		// The full image view is shown without bars, and callers can suppress them with the flag.
		if (showNavbarToolbarFor && newpage!=CURRENTVIEW_SOURCEID.IMAGEVIEW) {
			ShowNavigationBar(true);
			ShowToolBar(true);
		}
	}

	protected void dimmViewSwitcher(boolean dimm) {
		Log.i(TAG, "dimmViewSwitcher is "+(dimm?"DIMMED":"set to ENABLED"));
		// Dimming halves the switcher's alpha and disables it; undimming restores full alpha and
		// enables it.
		if (dimm) {
			viewswitcher.setAlpha(0.5f);
			viewswitcher.setEnabled(false);
		} else {
			viewswitcher.setAlpha(1.0f);
			viewswitcher.setEnabled(true);
		}
	}
	
	/**
	 * Unlike ShowRootMenu, this clears all switcher animations, shows both bars at once and does
	 * not call handleChangePage, so the current page id is left as it was.
	 */
	protected void ShowRootMenuImmediately(final boolean dimm) {
		try {
			stopMediaPlayer();
			viewswitcher.setAnimation(null);
			viewswitcher.setInAnimation(null);
			viewswitcher.setOutAnimation(null);
			// Child 0 is always the root menu slot, so the old root view is replaced there.
			if (viewswitcher.getChildCount()>0 && viewswitcher.getChildAt(0)!=null)
				viewswitcher.removeViewAt(0); 
			final ViewGroup view = getRootView();
			if (view!= null) {
				viewswitcher.setVisibility(View.VISIBLE);
				view.setVisibility(View.VISIBLE);
				setViewAnimatorBackground(viewswitcher);
				viewswitcher.addView(view, 0);
				viewswitcher.setDisplayedChild(0);
				ShowToolBar(true);
				ShowNavigationBar(true);
				// apply dimming after a short delay
				viewswitcher.postDelayed(new Runnable() {
					public void run() {
						dimmViewSwitcher(dimm);
						view.setAlpha(dimm?0.5f:1.0f);
					}
				}, 250);
			}
			else {
				ShowLongMessage(R.string.critical_error);
				Log.e(TAG, "ShowRootMenuImmediately did not get View content !");
			}
			animMenuChangeForward = true;
		} catch (Exception ex) {
			Log.e(TAG, "ShowRootMenuImmediately Exception="+ex.getMessage());
		}
	}

	@Override
	protected void ShowRootMenu() {
		// The parent class runs first; the root view is then placed at child 0 and shown with a
		// left-to-right slide.
		super.ShowRootMenu();
		try {
			stopMediaPlayer();
			if (viewswitcher.getChildCount()>0 && viewswitcher.getChildAt(0)!=null)
				viewswitcher.removeViewAt(0); 
			final ViewGroup view = getRootView();
			if (view!= null) {
				viewswitcher.setVisibility(View.VISIBLE);
				view.setVisibility(View.VISIBLE);
				setViewAnimatorBackground(viewswitcher);
				viewswitcher.addView(view, 0);
				viewswitcher.setInAnimation(this, R.anim.infromleft);
				viewswitcher.setOutAnimation(this, R.anim.outtoright);
				viewswitcher.setDisplayedChild(0);
				// The page switch runs when the outgoing page starts sliding out, and the bars are
				// rebuilt once it has left.
				viewswitcher.getOutAnimation().setAnimationListener(new Animation.AnimationListener() {
						public void onAnimationStart(Animation animation) {
							handleChangePage(CURRENTVIEW_SOURCEID.ROOTMENU);
						}
						public void onAnimationRepeat(Animation animation) {
						}
						public void onAnimationEnd(Animation animation) { 
							ShowToolBar(true);
							ShowNavigationBar(true);
						}
					}
				);
				viewswitcher.startLayoutAnimation();
			}
			else {
				ShowLongMessage(R.string.critical_error);
				Log.e(TAG, "ShowRootMenu did not get content");
			}
			animMenuChangeForward = true;
		} catch (Exception ex) {
			Log.e(TAG, "ShowRootMenu Exception="+ex.getMessage());
		}
	}

	private void removeViewsFromSwitcher() {
		try {
			// Child 0, the root menu, is kept; every later child is removed.
			if (viewswitcher.getChildCount() > 1)
				viewswitcher.removeViews(1, viewswitcher.getChildCount()-1);
		} catch (Exception ex) {
			Log.e(TAG, "removeViewsFromSwitcher Exception="+ex.getMessage());
		}
	}
	
	@Override
	protected void JumpToSecondMenuLevel(int idmenulist, CURRENTVIEW_SOURCEID	idSourceLevel) {
		// Stored second-level state is invalidated before getSecondView builds the view for this
		// list id.
		invalidateSecondListForUnlimitedChildren();
		JumpToThisView(getSecondView(idmenulist), CURRENTVIEW_SOURCEID.SECONDVIEW);
	}
	
    @Override
    protected void JumpToThirdMenuLevel(int idmenulist, CURRENTVIEW_SOURCEID	idSourceLevel) {
		// With unlimited menu levels, third-level ids are shown through the second-level view.
		if (!Config.NAVIGATION_MENU_UNLIMITED_LEVEL)
			JumpToThisView(getThirdView(idmenulist), CURRENTVIEW_SOURCEID.THIRDVIEW);
		else {
			invalidateSecondListForUnlimitedChildren();
			JumpToThisView(getSecondView(idmenulist), CURRENTVIEW_SOURCEID.SECONDVIEW);
		}
    }
	
	private void JumpToThisView(View view, CURRENTVIEW_SOURCEID 	level) {
		addToViewSwitcher(view, level);
	}
	
	/**
	 * Child 0 holds the root, and at most two pages follow it. Examples: [root] plus A gives
	 * [root,A] at index 1; [root,A] plus B gives [root,A,B] at index 2; [root,A,B] plus C drops A
	 * and gives [root,B,C] at index 2. Returns the index shown, or 1 when view is null.
	 */
	private int addToViewSwitcher(View view, CURRENTVIEW_SOURCEID toLevel) {
		int viewindex = 1;
		try {
			stopMediaPlayer();
			if (view != null) { 
				// check for same content!
				if (viewswitcher.getChildCount() > 1) {
					for (int i=0; i<viewswitcher.getChildCount(); i++) {
						View v = viewswitcher.getChildAt(i);
						if (v==view) {
							refreshAtViewSwitcher(view, i);
							return i;
						}
					}
				}
				if (viewswitcher.getChildCount()>2) {
					viewswitcher.removeViewAt(1);
					viewindex = 2;
				} else
					viewindex = (viewswitcher.getChildCount()==2?2:1);
				viewswitcher.setAnimateFirstView(false);
				// Forward navigation slides in from the right; back navigation, signalled by a
				// false flag, slides in from the left.
				viewswitcher.setInAnimation(this, animMenuChangeForward? R.anim.infromright: R.anim.infromleft);
				viewswitcher.setOutAnimation(this, animMenuChangeForward? R.anim.outtoleft: R.anim.outtoright);
				viewswitcher.addView(view);
				viewswitcher.setDisplayedChild(viewindex);
				// The in-animation start is what calls handleChangePage for the target level,
				// updating page ids and bars.
				viewswitcher.getInAnimation().setAnimationListener(new ViewSwitcherInAnimListener(toLevel));
				viewswitcher.getOutAnimation().setAnimationListener(new ViewSwitcherOutAnimListener(toLevel));
				viewswitcher.startLayoutAnimation();
			}
		} catch (Exception ex) {
			Log.e(TAG, "addToViewSwitcher Exception="+ex.getMessage());
		}
		// The direction resets to forward on every call, including when view is null or an
		// exception occurred.
		animMenuChangeForward = true;
		return viewindex;
	}
	
	@Override
	protected void freeUpMemory() {
		super.freeUpMemory();
	}
	
	/**
	 * Holds the target page id so that handleChangePage runs when the incoming page starts
	 * animating.
	 */
	private class ViewSwitcherInAnimListener implements Animation.AnimationListener {
		private CURRENTVIEW_SOURCEID level = CURRENTVIEW_SOURCEID.ROOTMENU;
		public ViewSwitcherInAnimListener(CURRENTVIEW_SOURCEID toLevel) {
			level = toLevel;
		}
		public void onAnimationStart(Animation animation) {
			handleChangePage(level);
		}
		public void onAnimationRepeat(Animation animation) {}
		public void onAnimationEnd(Animation animation) {
		}
	}
	/**
	 * Stores the target level but does no work in any of its callbacks.
	 */
	private class ViewSwitcherOutAnimListener implements Animation.AnimationListener {
		private CURRENTVIEW_SOURCEID level = CURRENTVIEW_SOURCEID.ROOTMENU;
		public ViewSwitcherOutAnimListener(CURRENTVIEW_SOURCEID toLevel) {
			level = toLevel;
		}
		public void onAnimationStart(Animation animation) {
		}
		public void onAnimationRepeat(Animation animation) {}
		public void onAnimationEnd(Animation animation) {
		}
	}

	@Override
	protected void replaceAtViewSwitcher(View oldView, View newView) {
		try {
			// Nothing happens if either view is null, both are the same, or the old view is not a
			// child. Otherwise the new view takes the old one's index and is shown without
			// animation.
			if (oldView!=null && newView!=null && oldView!=newView && viewswitcher.getChildCount()>0) {
				for (int i=0; i<viewswitcher.getChildCount(); i++) {
					View item = viewswitcher.getChildAt(i);
					if (item==oldView) {
						viewswitcher.removeViewAt(i);
						viewswitcher.clearDisappearingChildren();
						viewswitcher.addView(newView, i);
						viewswitcher.clearAnimation();
						viewswitcher.requestLayout();
						return;
					}
				}
			}
		} catch (Exception ex) {
			Log.e(TAG, "replaceAtViewSwitcher Exception="+ex.getMessage());
		}
	}
	
	@Override
	protected void replaceCurrentAtViewSwitcher(View newView) {
		try {
			if (newView!=null && viewswitcher.getChildCount()>0) {
				// The displayed child is the view that gets replaced.
				View oldView = viewswitcher.getCurrentView(); 
				replaceAtViewSwitcher(oldView, newView);
			}
		} catch (Exception ex) {
			Log.e(TAG, "replaceCurrentAtViewSwitcher Exception="+ex.getMessage());
		}
	}
	
	/**
	 * Puts viewNew at index, replacing any child there, and displays it without animation. When no
	 * child exists at index, an index beyond the end is clamped: with two children, index 5
	 * becomes 2, which appends. A null view or negative index does nothing and returns 1.
	 */
	private int refreshAtViewSwitcher(View viewNew, int index) {
		int viewindex = 1;
		if (viewNew!= null && index>=0) {
			viewindex = index;
			try {
				View viewOld = viewswitcher.getChildAt(viewindex);
				if (viewOld!=null) {
					// The old view is hidden before removal, and leftover disappearing children
					// are cleared so they do not draw over the new view.
					viewOld.setVisibility(View.INVISIBLE);
					viewswitcher.removeViewAt(viewindex);
					viewswitcher.clearDisappearingChildren();
				} else {
					if (viewindex > viewswitcher.getChildCount())
						viewindex = (viewswitcher.getChildCount()>1?viewswitcher.getChildCount():1);
				}
				viewNew.setVisibility(View.INVISIBLE);
				viewswitcher.addView(viewNew, viewindex);
				viewswitcher.setDisplayedChild(viewindex);
				viewswitcher.clearAnimation();
				viewNew.setVisibility(View.VISIBLE);
			} catch (Exception ex) {
				Log.e(TAG, "refreshAtViewSwitcher Exception="+ex.getMessage());
			}
		}
		return viewindex;
	}
	
	@Override
	protected void GoToPoi(int idpoi) {
		try {
			// A null poi view is ignored; an exception shows the missing-content message instead.
			View view = getPoiView(idpoi);
			if (view!= null) addToViewSwitcher(view, CURRENTVIEW_SOURCEID.POIVIEW); 
		} catch (Exception ex) {
			Log.e(TAG, "GoToPoi Exception="+ex.getMessage());
			ShowLongMessage(R.string.missing_content);
		}
	}
	
	@Override
	protected void GoToPoi(int idpoi, CURRENTVIEW_SOURCEID	idSourceLevel) {
		try {
			// Behaves the same as the one-argument form; the source level is not used here.
			View view = getPoiView(idpoi);
			if (view!= null) addToViewSwitcher(view, CURRENTVIEW_SOURCEID.POIVIEW);
		} catch (Exception ex) {
			Log.e(TAG, "GoToPoi Exception="+ex.getMessage());
			ShowLongMessage(R.string.missing_content);
		}
	}	

	@Override
	protected void GoToWebPage(String urlString) {
		try {
			if (isOnline(true)) { 
				// Requires a connection and a string longer than three characters that is a URL, a
				// movie file or an audio file.
				if (urlString!=null && urlString.length()>3 && (FileUtility.isThisURL(urlString) || 
						FileUtility.isThisMovieFile(urlString) || 
						FileUtility.isThisAudioFile(urlString))) {
					View view = getWebMenuView(urlString);
					if (view!=null) addToViewSwitcher(view, CURRENTVIEW_SOURCEID.WEBVIEW);
				} else {
					ShowLongMessage(R.string.missing_content); 
				}
			} else
				ShowLongMessage(R.string.web_unavailable); 
		} catch (Exception ex){
			Log.e(TAG, "GoToWebPage Exception="+ex.getMessage());
		}
	}

	@Override
	protected void GoToFullImageView(String urlString) {
		try {
			// Strings of three characters or fewer are ignored without a message.
			if (urlString!=null && urlString.length()>3) {
				View view = getImageMenuView(urlString);
				GoToFullImageView(view);			
			}
		} catch (Exception ex) {
			Log.e(TAG, "GoToFullImageView Exception="+ex.getMessage());
		}
	}

	@Override
	protected void GoToFullImageViewForPoiView() {
		View view = getImageMenuViewForPoi();
		GoToFullImageView(view);			
	}

	@Override
	protected void GoToFullImageView(int resID) {
		// Resource id 0 is ignored.
		if (resID != 0) {
			View view = getImageMenuView(resID);
			GoToFullImageView(view);						
		}
	}
	
	protected void GoToFullImageView(Drawable drawable) {
		if (drawable!=null) {
			View view = getImageMenuView(drawable, null);
			GoToFullImageView(view);			
		}
	}

	private void GoToFullImageView(View viewScreen) {
		// Each full-image overload ends here; a null view is ignored.
		if (viewScreen!=null) {
			addToViewSwitcher(viewScreen, CURRENTVIEW_SOURCEID.IMAGEVIEW);
		}
	}
	
	@Override
	protected void JumpToFavorites(FavoritesMenuView.FAVORITESVIEW_MODE modefavorite) {
		try {
			// The beacon list needs favorite beacons. With the debug detail flag set, detected
			// beacons alone are also enough.
			if (modefavorite == FavoritesMenuView.FAVORITESVIEW_MODE.IBEACON_LIST) {
				if ((!Config.DEBUG_SHOW_IBEACON_DETAILS && iBeaconsOnFavorites.isEmpty()) ||
					(Config.DEBUG_SHOW_IBEACON_DETAILS && iBeaconsOnFavorites.isEmpty() && listOfDetectedBeacons.isEmpty())) {
					ShowShortMessage(R.string.ibeacons_notavail);
					return;
				}
			} else {
				// The route planner mode uses the route planner list; every other non-beacon mode
				// uses the favorites list. An empty list is loaded once more before giving up.
				FavoritesList favorites = (modefavorite == FavoritesMenuView.FAVORITESVIEW_MODE.ROUTE_PLANNER? Config.getRouteplannerList(): Config.getFavorites());
				if (favorites.size()==0) favorites.load(); // try again
				if (favorites.size()==0) {
					ShowShortMessage(R.string.favorite_empty);
					return;
				}
			}
			View viewFavorite = getFavoritesView(modefavorite);
			addToViewSwitcher(viewFavorite, CURRENTVIEW_SOURCEID.FAVORITESVIEW);
		} catch (Exception ex) {
			Log.e(TAG, "JumpToFavorites Exception="+ex.getMessage());
		}
	}
	@Override
	protected void JumpToRoutePlanner() {
		JumpToFavorites(FavoritesMenuView.FAVORITESVIEW_MODE.ROUTE_PLANNER);
	}

	@Override
	protected void RefreshFavorites(FavoritesMenuView.FAVORITESVIEW_MODE modefavorite) {
		try {
			// Beacon-list mode is not refreshed here. Other modes reload an empty list once, and
			// if it stays empty they fall back to the root menu.
			if (modefavorite!=FavoritesMenuView.FAVORITESVIEW_MODE.IBEACON_LIST) {
				FavoritesList favorites = (modefavorite == FavoritesMenuView.FAVORITESVIEW_MODE.ROUTE_PLANNER? Config.getRouteplannerList(): Config.getFavorites());
				if (favorites.size()==0) favorites.load(); // try again
				if (favorites.size()==0) {
					ShowShortMessage(R.string.favorite_empty);
					ShowRootMenu();
				} else {
					// Index 2 is the last page slot; refreshAtViewSwitcher clamps it to an append
					// when fewer children exist.
					refreshAtViewSwitcher(getFavoritesView(modefavorite), 2);
				}
			}
		} catch (Exception ex) {
			Log.e(TAG, "RefreshFavorites Exception="+ex.getMessage());
		}
	}
	
	// MARKETING
	@Override
	protected void JumpToMarketingOffers() {
		try {
			// Offers are loaded from the database only when the in-memory list is empty.
			if (Config.getMarketingOffers().size()==0) Config.getMarketingOffers().LoadFromDB();
			if (Config.getMarketingOffers().size()==0) {
				ShowShortMessage(R.string.marketingoffers_empty);
				return;
			}
			View viewMarketing = getMarketingOffersView();
			addToViewSwitcher(viewMarketing, CURRENTVIEW_SOURCEID.MARKETINGVIEW);
		} catch (Exception ex) {
			WdsConfig.LOG_E(TAG, "JumpToMarketingOffers Exception="+ex.getMessage());
		}
	}

	@Override
	protected void RefreshMarketingOffers() {
		try {
			if (Config.getMarketingOffers().size()==0) {
				ShowShortMessage(R.string.marketingoffers_empty);
				ShowRootMenu();
			} else {
				// The enum ordinal is used as the child index; refreshAtViewSwitcher clamps an
				// index beyond the last child to an append.
				int viewindex = CURRENTVIEW_SOURCEID.MARKETINGVIEW.ordinal();
				refreshAtViewSwitcher(getMarketingOffersView(), viewindex);
			}
		} catch (Exception ex) {
			WdsConfig.LOG_E(TAG, "RefreshMarketingOffers Exception="+ex.getMessage());
		}
	}
	
	@Override
	protected void JumpToSearchView(List<DBpoi> poilist) {
		// Text search, around-me and RSS results all open under the SEARCHVIEW id and differ only
		// in the search view mode.
		addToViewSwitcher(getSearchView(poilist), CURRENTVIEW_SOURCEID.SEARCHVIEW);
	}

	@Override
	protected void JumpToAroundMeViewWithResult(List<DBpoi> poilist) {
		addToViewSwitcher(getSearchView(poilist, SearchMenuView.SEARCH_MODE.AROUND_ME), CURRENTVIEW_SOURCEID.SEARCHVIEW);
	}
	
	@Override
	protected void JumpToRSSViewWithResult(List<DBpoi> poilist) {
		addToViewSwitcher(getSearchView(poilist, SearchMenuView.SEARCH_MODE.RSS), CURRENTVIEW_SOURCEID.SEARCHVIEW);
	}

	@Override
	protected void JumpToMapView(List<NameValuePair> parameters) {
		if (!Net.isOnline(this)) {
			 ShowShortMessage(R.string.offline);
		} else {
			// A null return is logged as a hand-off to an external viewer. A returned layout is
			// added unless a map page is already showing.
			ViewGroup viewLayout = ShowMapAsExternalIntent(parameters);
			if (viewLayout!=null) {
				if (getCurrentViewSourceID()!=CURRENTVIEW_SOURCEID.MAPVIEW)
					addToViewSwitcher(viewLayout, CURRENTVIEW_SOURCEID.MAPVIEW);
			} else
				Log.i(TAG, "JumpToMapView: redirected to external viewer");
		}
	}

	@Override
	public void fileIsDownloaded(final String fname) {
		super.fileIsDownloaded(fname);
	}

	// beacon section
	@Override
	protected void notifyBeaconPresenterDataHasChanged(BeaconItemList beaconinfo) {
		// The dialog appears only when it has not been turned off, favorite beacons exist, the
		// favorites page is not showing and the beacon activity is not in the background. It also
		// needs 90 seconds since the last dialog: shown at t=0, an update at 60 s is skipped and
		// one at 100 s shows it again.
		super.notifyBeaconPresenterDataHasChanged(beaconinfo);
		try {
			if (!beaconDoNotShowiBeaconConfirmDialog && !iBeaconsOnFavorites.isEmpty() && 
												getCurrentViewSourceID() != CURRENTVIEW_SOURCEID.FAVORITESVIEW && !isBeaconActivityInBackground) {
				Date now = new Date();
				if (prevBeaconUpdate==null || now.getTime()-prevBeaconUpdate.getTime() > DIALOG_NEW_IBEACON_THRESHOLD_TIME) {
					showiBeaconsAreAvailableDialog();
				}
			}
		} catch (Exception ex) {
			Log.e(TAG, "notifyBeaconPresenterDataHasChanged() Exception="+ex.getMessage());
		}
	}
	
	@SuppressWarnings("deprecation")
	@Override
	protected boolean showiBeaconsAreAvailableDialog() {
		// Returns true when the dialog has been queued on the UI thread, and false when it is
		// turned off or already open.
		if (!beaconDoNotShowiBeaconConfirmDialog && !beaconConfirmDialogIsOn) { 
			runOnUiThread(new Runnable() {
			    public void run() {
			        try {
						// The timestamp and open flag are set when the dialog is built, so the
						// 90-second gap counts from showing, not from dismissal.
						prevBeaconUpdate = new Date();
						beaconConfirmDialogIsOn = true;
						View checkBoxView = View.inflate(getApplicationContext(), R.layout.checkboxview, null);
						CheckBox checkBox = null;
						if (checkBoxView!=null) {
							checkBox = (CheckBox) checkBoxView.findViewById(R.id.checkbox);
							if (checkBox!=null) {
								checkBox.setText(R.string.helpdialogdisable);
								// Ticking the box turns off later beacon dialogs as soon as it is
								// checked, before any button is pressed.
								checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
									public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
										if (isChecked) 
											beaconDoNotShowiBeaconConfirmDialog = true;
										else 
											beaconDoNotShowiBeaconConfirmDialog = false;
									}
								});
							}
						}
						AlertDialog.Builder builder = new AlertDialog.Builder(RootmenuHandler.this);
						builder.setTitle(R.string.dialog_title);
						builder.setMessage(R.string.ibeacons_info_available);
						if (checkBox != null) builder.setView(checkBoxView);
						builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								// Yes opens the beacon list unless that exact list is already
								// showing.
								if (getCurrentViewSourceID() != CURRENTVIEW_SOURCEID.FAVORITESVIEW || modeFavorite != FavoritesMenuView.FAVORITESVIEW_MODE.IBEACON_LIST)
									JumpToFavorites(FavoritesMenuView.FAVORITESVIEW_MODE.IBEACON_LIST);
							}  
						});
						builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
				        AlertDialog dlg = builder.create();
						// In the background case, the dialog window is attached to this activity's
						// window token as an attached-dialog type and flagged to show over the
						// lock screen.
						if (isBeaconActivityInBackground) {
							Window window = dlg.getWindow();
							WindowManager.LayoutParams windowLayoutParams = window.getAttributes();
							windowLayoutParams.token = getWindow().getDecorView().getRootView().getWindowToken();
							windowLayoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
							window.setAttributes(windowLayoutParams);
							window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
							window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
							window.addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
						}
				        // Clears the open flag however the dialog closes, whether by either button
				        // or by cancelling.
				        dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
				            @Override
				            public void onDismiss(DialogInterface dialog) {
				            	beaconConfirmDialogIsOn = false;
				            }
				        });
				        dlg.show();
			        } catch (Exception ex) {
						Log.e(TAG, "notifyBeaconPresenterDataHasChanged() Exception="+ex.getMessage());
						ex.printStackTrace();
			        }
			    }
			});
			return true;
		}
		return false;
	}
	// --- beacon
}
