/*
 * Shows the third level of the menu as a list and keeps that list current. initActivity creates
 * one LocalMenuList, and it must run before getThirdView, which dereferences it. getThirdView
 * refills the list only when needed, then inflates the layout and draws it through
 * drawThirdMenuView. The isDataChanged flag links the change callbacks to the next reload. Most
 * overridden toolbar, header, download and navigation callbacks act on this list only while the
 * current view source is THIRDVIEW and otherwise pass the call to the base class.
 */
package com.melrebex.projects.cityapp.ui;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.melrebex.projects.cityapp.EventLoggingList;
import com.melrebex.projects.cityapp.LocalMenuList;
import com.melrebex.projects.cityapp.database.DBmenu;
import com.melrebex.projects.cityapp.database.DBmenulist;
import com.melrebex.projects.cityapp.database.DataHandlerMenu;
import com.melrebex.projects.cityapp.ui.forms.ToolbarHandler;
import com.melrebex.wds.FileUtility;
import com.melrebex.wds.WdsConfig;

import info.cityapp.salzburg.R;

public class ThirdMenuView extends PoiView{

	private static String TAG = "ThirdMenuView";
	
	/**
	 * Created once in initActivity and then refilled in place by addFromMenulist, so the getters
	 * below return null or 0 only if that construction did not happen or threw.
	 */
	private LocalMenuList menulist=null;

	
	private ListView layoutListView;
	private ViewGroup viewLayout;
	
	private ThirdListAdapter adapter;

	/**
	 * Set by DatabaseHasChanged and WebApiUpdateHasChanged and cleared after a reload, so the next
	 * getThirdView refills the list even when the same id is requested again.
	 */
	private boolean isDataChanged = false;

	// ------------------------------------------------------------------------------------------------------------------------
	
	@Override
	protected void initActivity(){
		super.initActivity();
		
		try{
			menulist = new LocalMenuList(this, database, webApiService.getContentServerPathForImages());
			isDataChanged = false;
		} catch (Exception ex) {
			WdsConfig.LOG_E(TAG, "initActivity Exception=" + ex.getMessage());
		}
	}
	
	public ViewGroup getThirdView(int idmenulist){
	  
		try {
			// Reloads only when needed, for example when showing id 12 after id 7, when a change
			// is pending, or when the list has no parent record; a repeated request for an
			// unchanged id reuses the loaded items and logs no new event.
			if(menulist.getMenuListID()!=idmenulist || isDataChanged || menulist.getMenuListParent()==null){
				menulist.addFromMenulist(idmenulist);
				isDataChanged = false;
				addNewEventToLog(EventLoggingList.LOGGING_EVENTS.THIRDLEVEL, idmenulist, menulist.getMenuListName());
			}
	        setMenuListTitle(getSafeString(menulist.getMenuListTitle(idmenulist)));

	        // Both references are cleared before inflating, so a failed lookup leaves them null
	        // and the draw step is skipped instead of drawing into the previous layout.
	        layoutListView = null;
	        viewLayout = null;
	        
			View view = null;
			// The layout root may be a bare ListView or a container holding a list with id
			// listview; in both cases viewLayout ends up as the root that is returned.
			view = getLayoutInflater().inflate(R.layout.thirdview, null);
			if(view!=null && view instanceof ListView){
				layoutListView = (ListView) view;
				viewLayout = (ViewGroup) layoutListView;
			}else if(view!=null && view instanceof ViewGroup){
				viewLayout = (ViewGroup) view;
			
				//Find the list
				view = viewLayout.findViewById(R.id.listview);
				if(view!=null && view instanceof ListView){
					layoutListView = (ListView) view;
				}
			}

	        if(viewLayout!=null && layoutListView!=null){
		        drawThirdMenuView();
	        }
			
	    } catch (Exception ex) {
	        Log.e(TAG, "getThirdView() Exception="+ex.getMessage());
	    } 

		// Null if the inflated root is neither a ListView nor a ViewGroup; a container without a
		// listview child is still returned, but it is not drawn.
		return viewLayout;
	}

	/** Only releases/deletes when not currently showing this View */ 
	@Override
	protected void freeUpMemory(){
		super.freeUpMemory();

		// The layout is kept while the third view is on screen; otherwise its children are removed
		// and the reference dropped, so a later getThirdView inflates a fresh one.
		if(getCurrentViewSourceID()!=NavigationBase.CURRENTVIEW_SOURCEID.THIRDVIEW){
			try {
				if(viewLayout!=null && viewLayout instanceof ViewGroup && viewLayout.getChildCount()>0){
					viewLayout.removeAllViews();
				}
				viewLayout = null;
		    } catch (Exception ex) {
		        WdsConfig.LOG_E(TAG,"freeUpPOIMemory() Exception="+ex.getMessage());
		    } 					

		}
			
	}
	
	private void drawThirdMenuView(){
        ShowTableHeaderImage(layoutListView, menulist);
        ShowTableFooter(layoutListView);
        addGestureHandlerToMenuBackground(layoutListView);
        adjustPageBackgroundTheme(viewLayout);
		// A new adapter is built on each draw, so the rows reflect the current contents of
		// menulist.
		adapter = new ThirdListAdapter(this, menulist);
		layoutListView.setAdapter(adapter);	
		viewLayout.requestLayout();
	}	
	
	
	@Override
	protected void MenuItemUpdatesAreReady(){
		
		try {
			// Only while this view is showing: the same list id is reloaded and redrawn, and the
			// early return skips the base handler; in any other case, or if the reload throws, the
			// base class handles the update.
			if( menulist!=null && layoutListView!=null && 
				getCurrentViewSourceID()==NavigationBase.CURRENTVIEW_SOURCEID.THIRDVIEW){
				menulist.addFromMenulist(menulist.getMenuListID());
				drawThirdMenuView();
				return;
			}
	    } catch (Exception ex) {
	        Log.e(TAG, "MenuItemUpdatesAreReady Exception="+ex.getMessage());
	    } 		
		
		super.MenuItemUpdatesAreReady();
	}
	
	@Override
	protected boolean DatabaseHasChanged(){
		boolean retc=false;
		
        try {
        	super.DatabaseHasChanged();
       	
        	// The chained assignment sets both the flag and the result to true; the refill itself
        	// waits for the next getThirdView, and if the base call throws, both stay unchanged.
        	retc = isDataChanged = true;
       
	    } catch (Exception ex) {
	        Log.e(TAG, "DatabaseHasChanged()=" + ex.getMessage());
	    } 		
		
		return retc;
	}

	/** marks the data as changed after a Web API update */
	@Override
	public boolean WebApiUpdateHasChanged(){

		super.WebApiUpdateHasChanged();
    	isDataChanged = true;
    	
		// Always true, because the flag was set on the line above.
		return isDataChanged;
	}	
	
	
	@Override
	public void MenuHeaderClicked(View view){
		
		if(getCurrentViewSourceID()==NavigationBase.CURRENTVIEW_SOURCEID.THIRDVIEW){
			DBmenu item = menulist.getTopBanner();
			// The top banner acts only when its action is neither do-nothing nor null, and then
			// the action is dispatched with THIRDVIEW as the source.
			if(item!=null && item.getAction()!=DataHandlerMenu.MENU_ACTION.DBM_DO_NOTHING.ordinal() && item.getAction()!=DataHandlerMenu.MENU_ACTION.DBM_NULL.ordinal()){
				MenuActionFor(item.getAction(), item.getActiondata(), NavigationBase.CURRENTVIEW_SOURCEID.THIRDVIEW, item.getIconurl());
			}
		}else{
			super.MenuHeaderClicked(view);
		}
	}	
	
	@Override
	public void MenuHeaderSwipeLeft(View view){
		
		if(getCurrentViewSourceID()==NavigationBase.CURRENTVIEW_SOURCEID.THIRDVIEW){
			// In this view a left swipe on the header does the same as a tap on the banner.
			MenuHeaderClicked(view);
		}else{
			super.MenuHeaderSwipeLeft(view);
		}
	}	
	

	@Override
	public void ToolbarButtonKeyBoardDismissed(ToolbarHandler toolbar) {

		if(getCurrentViewSourceID()==NavigationBase.CURRENTVIEW_SOURCEID.THIRDVIEW
			&& viewLayout!=null && adapter!=null && layoutListView!=null){
			layoutListView.invalidateViews();
			// Setting the same adapter again after invalidating rebuilds the rows once the
			// keyboard closes, without reloading the data.
			layoutListView.setAdapter(adapter);
			viewLayout.requestLayout();
		} else {
			super.ToolbarButtonKeyBoardDismissed(toolbar);
		}
	}

	@Override
	protected void sortMenuListToolbarAction(){
		
		if(getCurrentViewSourceID()==NavigationBase.CURRENTVIEW_SOURCEID.THIRDVIEW){
			menulist.sortToggleAction();
			// The sort toggle reorders the list, and a new adapter is created so the rows follow
			// the new order.
			adapter = new ThirdListAdapter(this, menulist);
			layoutListView.setAdapter(adapter);
			layoutListView.invalidate();
		} else {
			super.sortMenuListToolbarAction();
		}
	}

	@Override
	protected void ToolbarActionAroundMe(ToolbarHandler toolbar, ToolbarHandler.ToolbarItem item) {
		if(getCurrentViewSourceID()==NavigationBase.CURRENTVIEW_SOURCEID.THIRDVIEW){
			if(isGPSAvailable()){
				JumpToAroundMeFor(menulist);
			}else{
				ShowLongMessage(R.string.gps_notavail);
			}
		} else {
			super.ToolbarActionAroundMe(toolbar, item);
		}
	}
	
	@Override
	public void HandleDownloadRequest(ToolbarHandler.ToolbarItem item){

		// The dialog check keeps a second download dialog from opening while one is showing; the
		// not-available message appears only in this view, so other views stay silent.
		if(isDownloadEnabled() && (dlgDownloadAll==null || !dlgDownloadAll.isShowing())){
			if(getCurrentViewSourceID()==NavigationBase.CURRENTVIEW_SOURCEID.THIRDVIEW){
				showDownloadDialogBox(menulist);
			} else {
				super.HandleDownloadRequest(item);
			}
		}else{
			if(getCurrentViewSourceID()==NavigationBase.CURRENTVIEW_SOURCEID.THIRDVIEW)
				ShowLongMessage(R.string.notavailable);
		}
	}
	
	
	/** Called after a file has been downloaded. FullPathName can be a movie and image and any other file too. We need it for image */
	@Override
	public void fileIsDownloaded(final String fullpathname){

		try {
			if(getCurrentViewSourceID()==NavigationBase.CURRENTVIEW_SOURCEID.THIRDVIEW){
				if(fullpathname!=null && menulist!=null && layoutListView!=null &&
			 	   menulist.getMenuListParent()!=null && 
				   FileUtility.isThisImageFile(fullpathname) && !isFileOfflineMapImage(fullpathname)){

					// The refresh runs 100 ms later on the list's queue, so it reads the header
					// and banner names at run time rather than at download time.
					layoutListView.postDelayed(new Runnable() {
						@Override
						public void run() {
							try{
								// A match is a substring of the downloaded path; the header name
								// must be longer than 3 characters and the banner name longer than
								// 4, and the header is checked first.
								String fheadername = menulist.getMenuListParent().getHeaderImageName();
								String bannerfname = menulist.getTopBannerImageFileName();
								
								// top is listview header image, bottom is for custom above listview image (banner)
									
								if(fheadername!=null && menulist.hasMenuHeaderImage() && fheadername.length()>3 && 
										fullpathname.contains(fheadername)){ 
										changeMenuHeaderImageIfOn(layoutListView, fheadername, menulist);
								} else if(bannerfname!=null && bannerfname.length()>4 && menulist.hasTopBanner()
										&& fullpathname.contains(bannerfname)){
										changeMenuHeaderImageIfOn(layoutListView, bannerfname, menulist);
								}

							} catch (Exception ex) {
								Log.e(TAG, "fileIsDownloaded Exception="+ex.getMessage());
							}							
							
						}}, 100);

				}
			}
			
			// The base handler runs in every case, since the header refresh above is only
			// scheduled.
			super.fileIsDownloaded(fullpathname);
			
		} catch (Exception ex) {
			Log.e(TAG, "fileIsDownloaded Exception="+ex.getMessage());
		}

	}	
	
	
	@Override
	public boolean isThirdLevelValid(){
		// True only once a list with a parent record has been loaded.
		return menulist!=null&&menulist.getMenuListParent()!=null;
	}
	
	@Override
	DBmenulist getThirdLevelMenulistInfo(){
		return (menulist!=null)?menulist.getMenuListParent():null;
	}
	
	@Override
	public LocalMenuList getThirdMenuList(){
		return menulist;
	}
	
	/** returns 0 when there is no menu list */
	@Override
	public int getThirdMenuListID(){
		return (menulist!=null)?menulist.getMenuListID():0;
	}		
	
	@Override
	protected boolean NavigateToPreviousScreen(){

		try {
			if(getCurrentViewSourceID()==NavigationBase.CURRENTVIEW_SOURCEID.THIRDVIEW){
				// A list reached from the beacon favorites list reopens favorites and then
				// continues to the base handler; from any other source the second level is shown
				// when it is valid, which returns true.
				if(getPreviousViewSourceID()==NavigationBase.CURRENTVIEW_SOURCEID.FAVORITESVIEW && modeFavorite == FavoritesMenuView.FAVORITESVIEW_MODE.IBEACON_LIST) {
					JumpToFavorites(modeFavorite);
				} else if(isSecondLevelViewValid()){
					JumpToSecondMenuLevel(getSecondMenuListID(), getCurrentViewSourceID());
					return true;
				}
			}
		} catch (Exception ex) {
			Log.e(TAG, "NavigateToPreviousScreen Exception="+ex.getMessage());
		} 
		
		return super.NavigateToPreviousScreen();
	}	
	
	@Override
	protected void CheckBadgesForBackstep(){
		super.CheckBadgesForBackstep();
		if(getCurrentViewSourceID()==NavigationBase.CURRENTVIEW_SOURCEID.THIRDVIEW){
			// Badges are recalculated only for a loaded list, meaning an id greater than 0.
			if(menulist!=null && menulist.getMenuListID()>0){
				recalculateBadgesFrom(menulist);
			}
		}
	}	
	
	// -------------- Adapter ---------------------------
	
	class ThirdListAdapter extends MenuListAdapter {
		
	    public ThirdListAdapter(Context context, LocalMenuList mlist) {
	    	super(context, mlist);
	    }
	
	    @Override
	    protected void ButtonClicked(ViewGroup v, DBmenu item){
	    	// Taps on row buttons update that row's badge.
	    	ButtonTappedUpdateMenuListBadge(v, item);
	    }
	  

	}	
	
	
}
