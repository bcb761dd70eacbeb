/*
 * Builds and drives the search results screen. getSearchView moves the given POIs into the shared
 * search list from Config, logs a history event for the mode, inflates the layout and binds an
 * adapter over that shared list. The mode is kept in searchResultMode, which later sets the
 * adapter's around-me flag and steers back navigation. A tap opens a POI or a URL, and a long tap
 * opens a context menu for opening the POI or adding it to favorites or the route planner.
 * freeUpMemory empties the shared list once the root, second or third view is current.
 */
package com.melrebex.projects.cityapp.ui;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.melrebex.projects.cityapp.EventLoggingList;
import com.melrebex.projects.cityapp.SearchList;
import com.melrebex.projects.cityapp.database.DBpoi;
import com.melrebex.projects.cityapp.ui.forms.DialogContextMenu;
import com.melrebex.projects.cityapp.ui.forms.DialogContextMenuItem;
import com.melrebex.projects.cityapp.ui.forms.DialogHelpMessage;
import com.melrebex.wds.WdsConfig;

import info.cityapp.salzburg.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SearchMenuView extends MapMenuView {

	public enum SEARCH_MODE { DEFAULT, AROUND_ME, RSS }
	private static String TAG = "SearchMenuView";
	private SearchListAdapter adapter;
	private ListView layoutListView;
	private ViewGroup viewLayout;
	/**
	 * Must be set before a SearchListAdapter is built, because the adapter's constructor reads it.
	 */
	public  SEARCH_MODE searchResultMode = SEARCH_MODE.DEFAULT;

	@Override
	protected void initActivity() {
		// use the base class implementation
		super.initActivity();
	}

	public ViewGroup getSearchView(List<DBpoi> poilist) {
		return getSearchView(poilist, SEARCH_MODE.DEFAULT);
	}
	
	public ViewGroup getSearchView(List<DBpoi> poilist, SEARCH_MODE mode) {
	
		try {
			searchResultMode = mode;
			
			SearchList searchList = Config.getSearchList();
			// With a null poilist the shared list keeps its earlier contents, and those are what
			// the view shows.
			if ((searchList != null) && (poilist != null)) {
				searchList.clear();
				// The empty title is replaced with a fixed text
				for (DBpoi poi : poilist) {
					// Titles are fixed in the caller's own objects, which then go into the shared
					// list.
					if ((poi.title == null) || (poi.title.length() < 1)) {
						poi.title = Config.DEFAULT_CITY_NAME;
					}
				}
				
				searchList.addAll(poilist);
				// The caller's list is emptied after the transfer, so the POIs stay reachable
				// through the shared search list.
				poilist.clear();
			}
			
			// Logging the SEARCH type event into the history
			int  id;
			// Each mode picks a title and an event type. The logged count is the shared list size
			// after the copy: 12 POIs in AROUND_ME mode log an AROUNDME event with 12.
			switch (mode) {
				case AROUND_ME:
					id = R.string.title_aroundme;
					if (searchList != null) {
						addNewEventToLog(EventLoggingList.LOGGING_EVENTS.AROUNDME, searchList.size());
					}
					break;
					
				case RSS:
					id = R.string.title_rss;
					if (searchList != null) {
						addNewEventToLog(EventLoggingList.LOGGING_EVENTS.RSS, searchList.size());
					}
					break;
					
				default:
					if (searchList != null) {
						addNewEventToLog(EventLoggingList.LOGGING_EVENTS.SEARCH, searchList.size());
					}
					id = R.string.title_search;
					break;
			}
			setMenuListTitle(getString(id));
			
			
			// Reset first, so a failed inflate returns null rather than a layout from an earlier
			// call.
			layoutListView = null;
			viewLayout = null;
			
			View view = getLayoutInflater().inflate(R.layout.searchview, null);
			if (view != null) {
				// Hint, the ListView can be directly the object, not only parts of the layout
				if (view instanceof ListView) {
					// A ListView root serves as both the list and the returned layout.
					layoutListView = (ListView) view;
					viewLayout = (ViewGroup) layoutListView;
				}
				else if (view instanceof ViewGroup) {
					viewLayout = (ViewGroup) view;
					// Otherwise the list is looked up by id. If it is missing, the layout is
					// returned without header, adapter or theming.
					view = viewLayout.findViewById(R.id.listview);
					if ((view != null) && (view instanceof ListView))
						layoutListView = (ListView) view;
				}
				
				if (layoutListView != null) {
					// Add the static top header image
					addTableListHeaderStaticImage(layoutListView, R.drawable.ic_searchheader);
					
					// Add the footer
					ShowTableFooter(layoutListView);
					// Link the gesture handler to the list background
					addGestureHandlerToMenuBackground(layoutListView);
				    
					// Add theming
					adjustPageBackgroundTheme(viewLayout);
					
					// Connect the list with the adapter
					adapter = new SearchListAdapter(this);
					layoutListView.setAdapter(adapter);
	
					//
					// DB Help message
					//				
					DialogHelpMessage.newInstance(this, R.string.helpdialog_usearoundmelongtap);
				}
			}
			return viewLayout;
		}
		catch (Exception ex) {
			Log.e(TAG, "getSearchView() Exception=" + ex.getMessage());
			// Returns whatever layout was set before the failure, which may be partly configured
			// or null.
			return viewLayout;
		}		
	}

	//
	// Override this action
	//
	protected void sortMenuListToolbarAction() {
		
		// Only the search view sorts here. The shared list toggles its order, and a fresh adapter
		// is set so the rows rebuild from the re-sorted data. layoutListView must already be set
		// by getSearchView.
		if (getCurrentViewSourceID() == NavigationBase.CURRENTVIEW_SOURCEID.SEARCHVIEW) {
			// Forward the Sort action to the searchlist
			Config.getSearchList().sortToggleAction();
			
			// Re-attach the used search list to the adapter
			adapter = new SearchListAdapter(this);
			layoutListView.setAdapter(adapter);			
			layoutListView.invalidate();
		}
		else {
			super.sortMenuListToolbarAction();
		}
	}
	
	@Override
	protected void freeUpMemory() {
		super.freeUpMemory();
		
		// Results are dropped only when one of these three views is current, and not on other
		// screens.
		if ((getCurrentViewSourceID() == NavigationBase.CURRENTVIEW_SOURCEID.ROOTMENU) ||
			(getCurrentViewSourceID() == NavigationBase.CURRENTVIEW_SOURCEID.SECONDVIEW) ||
			(getCurrentViewSourceID() == NavigationBase.CURRENTVIEW_SOURCEID.THIRDVIEW)	) {
			
			try {
				if (viewLayout != null)
					viewLayout = null;
				
				SearchList searchList = Config.getSearchList();
				if (searchList != null) {
					if (searchList.isEmpty() == false)
						searchList.clear();
				}
			}
			catch (Exception ex) {
				WdsConfig.LOG_E(TAG, "freeUpMemory() Exception=" + ex.getMessage());
			}
		}
	}
	
	@Override
	protected boolean NavigateToPreviousScreen() {
		
		try {
			// The previous and current view sources are compared through their enum ordinals.
			int    prevViewIndex = getPreviousViewSourceID().ordinal();
			int    currViewIndex = getCurrentViewSourceID().ordinal();
			
			// Only for use, if one View is used from another Suite...
			if (prevViewIndex != currViewIndex) {
				
				// Handling of the case { POI* -> SEARCH* -> @POI | WEB }
				if (prevViewIndex == NavigationBase.CURRENTVIEW_SOURCEID.SEARCHVIEW.ordinal()) {
					
					// A POI opened from the search results returns to the search view through
					// JumpToSearchView, with no new list.
					if (getCurrentViewSourceID() == NavigationBase.CURRENTVIEW_SOURCEID.POIVIEW) {
						JumpToSearchView(null);
						return true;
					}
					else if (getCurrentViewSourceID() == NavigationBase.CURRENTVIEW_SOURCEID.WEBVIEW) {
						// A web page opened from RSS results returns to the RSS view. In the other
						// modes it falls through to the base handling.
						if (searchResultMode == SEARCH_MODE.RSS) {
							JumpToRSSViewWithResult(null);							
							return true;
						}
					}
				}
				else if (currViewIndex == NavigationBase.CURRENTVIEW_SOURCEID.SEARCHVIEW.ordinal()) {
					
					// On the search view in RSS mode, back goes to the last menu view on the
					// navigation stack.
					if (searchResultMode == SEARCH_MODE.RSS) {
						jumpToLastUsedMenuViewFromNavStack(NavigationBase.CURRENTVIEW_SOURCEID.SEARCHVIEW);
						return true;	
					}
				}
			}		
		}
		catch (Exception ex) {
			Log.e(TAG,  "NavigateToPreviousScreen Exception=" + ex.getMessage());
		}

		// Use the default implementation
		return super.NavigateToPreviousScreen();
	}

	//
	// Utils
	//
	private void showSearchAroundMeItemContextDialog(View viewListView, DBpoi poiItem) {
	
		try {
			// Any open context menu is closed first, so only one is shown at a time.
			if (dlgContextMenu != null) {
				dlgContextMenu.closeDialog();
				dlgContextMenu = null;
			}
					
			// The third value is the index handed to onButtonEvent. It stays fixed when entries
			// are removed, so the switch below still matches, and the close entry's 10 lands in
			// default.
			DialogContextMenuItem[]	items = new DialogContextMenuItem[] {
				new DialogContextMenuItem(R.string.contextmenu_open,         R.drawable.ic_open,    0),
				new DialogContextMenuItem(R.string.contextmenu_addtofavorite,R.drawable.ic_favgray, 1),
				new DialogContextMenuItem(R.string.contextmenu_addtorouting, R.drawable.ic_poipin,  2),
				new DialogContextMenuItem(R.string.close,                    R.drawable.ic_cancel, 10),
			};
				
			ArrayList<DialogContextMenuItem> listItems = new ArrayList<DialogContextMenuItem>(Arrays.asList(items));
				
			// Remove options if the poi is already part of the favorites or routing list
			if ((Config.getRouteplannerList().findPoi(poiItem.getIdpoi()) != null) ||
				(Config.getRouteplannerList().poiItemSetDistanceFor(poiItem) == false)){
				
				// Removal is by position, so the route entry at 2 goes before the favorite entry
				// at 1. In the reverse order, removing position 1 would shift the route entry into
				// position 1 and remove the close entry instead. The route option is hidden when
				// the POI is already planned or poiItemSetDistanceFor returns false.
				listItems.remove(2);
			}
			
			if (Config.getFavorites().findPoi(poiItem.getIdpoi()) != null) {
				listItems.remove(1);
			}
				
			dlgContextMenu = new DialogContextMenu(this, R.string.favorites_contextmenu_title, listItems);
		
			dlgContextMenu.setOnDialogQuestionListener(new DialogContextMenu.onDialogContextMenuListener() {
				public void onButtonEvent(DialogContextMenu dialog, int buttonIndex) {
					dialog.closeDialog();

					switch (buttonIndex) {
						case 0:
							// Open the POI or the web page
							handleGoAheadTap(viewListView, poiItem);
							break;
							
						case 1:
							// Copy the POI to favorites
							copyToFavList(poiItem);
							break;
							
						case 2:
							// copy the POI to the Route finder list
							copyToRoutePlanner(poiItem);
							break;

						default:								
							break;
					}
				}
			});
			dlgContextMenu.show();			
		}
		catch (Exception ex) {
			Log.e(TAG, "showFavoriteItemContextDialog() Exception=" + ex.getMessage());
		}
	}

	private void handleGoAheadTap(View v, DBpoi item) {
		try {
			if (item != null) {
				// A positive id opens the POI view. Zero or a negative id is tried as a URL in the
				// subtitle, and if there is none, nothing happens.
				if (item.getIdpoi().intValue() > 0) {
					// Jump to the POI view!
					GoToPoi(item.getIdpoi().intValue(), NavigationBase.CURRENTVIEW_SOURCEID.SEARCHVIEW);
				}
				else {
					// check if this can be handled as a URL -
					if (item.hasURLInSubtitle()) {
						GoToWebPage(item.subtitle);
					}
				}
			}
			else {
				ShowLongMessage(R.string.missing_content);
			}
		}
		catch (Exception ex) {
			Log.e(TAG, "ButtonClicked() Exception=" + ex.getMessage());
		}
	}
	
	private void copyToFavList(DBpoi poiItem) {

		// now the POI has to be added to the favorite list
		if (Config.getFavorites().addNewPoi(poiItem) == false) {
			ShowLongMessage(R.string.favorite_alreadyadded);
		}
		else {
			ShowLongMessage(R.string.favorite_added);
		}
	}

	private void copyToRoutePlanner(DBpoi poiItem) {

		// now the POI has to be added to the route planner list
		if (Config.getRouteplannerList().addNewPoi(poiItem) == false) {
			// The route planner reuses the favorite messages for both outcomes.
			ShowLongMessage(R.string.favorite_alreadyadded);
		}
		else {
			ShowLongMessage(R.string.favorite_added);
		}
	}

		
	/* ---------------------------------------------------------------------------------------------------------------------------------------
	 *  Embedded class SearchListAdapter()
	 * ---------------------------------------------------------------------------------------------------------------------------------------
	 */
	
	class SearchListAdapter extends MenuActionBase.PoiListAdapter {
				
		public SearchListAdapter(Context context) {
			// Binds the shared search list. The last argument is true only in AROUND_ME mode, read
			// from searchResultMode at the time of construction.
			super(context, Config.getSearchList(), false, (searchResultMode == SEARCH_MODE.AROUND_ME));
		}
		
		@Override
		protected void ButtonClicked(View v, DBpoi item) {
			handleGoAheadTap(v, item);
		}
		
		@Override
		protected void ButtonLongClicked(View viewListView, DBpoi poiItem) {
			try {
				// A long press on a row opens the open/favorite/route context menu for that POI.
				showSearchAroundMeItemContextDialog(viewListView, poiItem);
			}
			catch (Exception ex) {
				Log.e(TAG, "ButtonLongClicked() Exception=" + ex.getMessage());
			}
		
		}
	};
}
