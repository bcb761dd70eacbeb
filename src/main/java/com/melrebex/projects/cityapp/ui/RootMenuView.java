/*
 * Builds and refreshes the root menu screen on top of SecondMenuView, either as a table of tiles
 * (three columns in portrait, four in landscape) or, for ROOTVIEW_LIST_WITH_HEADER, as a ListView
 * with a header. getRootView inflates the layout once and reuses it. It fills the layout only when
 * doNeedRedraw sees that the isDataChanged flag is set or that no layout exists yet. Database, Web
 * API, download and sort events set that flag, and some of them redraw at once through
 * DatabaseHasChanged or getRootView. In table mode the header and ad strip are set up first, then
 * a delayed runnable sizes rows and tiles from screen geometry. setItemOnLayout, setMenuIcon,
 * setTitleLabel and setRootViewBadge then configure each tile, and taps go through MenuActionFor
 * with badge clearing afterwards.
 */
package com.melrebex.projects.cityapp.ui;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.melrebex.projects.cityapp.CityAppConfig;
import com.melrebex.projects.cityapp.EventLoggingList;
import com.melrebex.projects.cityapp.LocalMenuList;
import com.melrebex.projects.cityapp.database.DBmenu;
import com.melrebex.projects.cityapp.database.DataHandlerMenu;
import com.melrebex.projects.cityapp.ui.forms.HeaderViewConfig;
import com.melrebex.projects.cityapp.ui.forms.ToolbarHandler;
import com.melrebex.wds.FileUtility;
import com.melrebex.wds.StringUtility;
import com.melrebex.wds.WdsConfig;
import com.melrebex.wds.ad.Admob;
import com.melrebex.wds.views.AspectRatioImageView;

import info.cityapp.salzburg.R;

import java.util.ArrayList;
import java.util.Arrays;

public class RootMenuView extends SecondMenuView {
	
	// note:
	//	This class is to support rootview_* layouts. otherwise is using 1st MenuView class with basic menu settings only.
	
	private static String TAG =	"RootMenuView";
	/**
	 * Fallback icon filenames, paired by index with defaultMenuIconTitles; both arrays hold twelve
	 * entries.
	 */
	private static final String[] defaultMenuIconFilenames = new String[] {"mr1.png","mr2.png","mr3.png","mr4.png","mr5.png","mr6.png","mr7.png","mr8.png","mr9.png","mr10.png","mr11.png","mr12.png"};
	private static final String[] defaultMenuIconTitles = new String[] {"Essen & Trinken","Freizeit","Favoriten","Ubernachten","Die Stadt","Sehenswertes","Einkaufen","Lokale Dienste","Verkehr","Einstellungen","Sponsoren","Karte & Suche"};
	/**
	 * Static and shared by every instance; initActivity replaces this list with
	 * Config.DefaultRootMenuTitles.
	 */
	public static ArrayList<String> MenuTitleNames = new ArrayList<String>( Arrays.asList(defaultMenuIconTitles));
	/**
	 * Static list that RootViewImageAdapter uses both for its item count and for the icon file
	 * loaded at each position.
	 */
	public static ArrayList<String> MenuIconFilenames = new ArrayList<String>( Arrays.asList(defaultMenuIconFilenames));

	// define Rootview actions	
	protected ViewGroup  rootviewLayout=null;
	/**
	 * Created lazily in initAd, and only when Google ads are enabled; checkAD calls showGoogleAd
	 * only under the same Config check.
	 */
	public Admob admob=null;
	/**
	 * Root menu items as loaded by addForRootmenu; in bottom-aligned mode DatabaseHasChanged may
	 * insert placeholder items with idmenu 0 at the front.
	 */
	protected LocalMenuList rootMenu=null;
	/**
	 * Replaced with a new adapter on every list-mode draw in showListViewWithHeader.
	 */
	private RootmenuListAdapter listadapter=null;	// for ROOTVIEW_LIST_WITH_HEADER
	/**
	 * Dirty flag: set by data, download, Web API and sort events and cleared in getRootView once a
	 * fill has been started; it forces the next getRootView to rebuild.
	 */
	private boolean isDataChanged=false;
	
	/**
	 * Pixel height of the ad slot as set by checkAD (50dp or 0); FillTableLayout subtracts it,
	 * with the header height, from the usable content height.
	 */
	private int adHeight=0;
	/**
	 * Uniform padding of the rootcontent view in pixels; unless tiles are full-tile, the table
	 * fill subtracts it twice from the content height.
	 */
	private int contentPaddingPixel=0;
	/**
	 * Title text height in pixels, reset to 24 per getRootView and recomputed per table fill as
	 * itemHeight / DefaultRootMenuTitleSizeRatio.
	 */
	private int itemTitleFontHeight=0;
	/**
	 * Cached icon height for all tiles; 0 means "recompute", which getRootView forces on each
	 * redraw.
	 */
	private int itemIconHeight=0;
	
	private AdapterView.OnItemClickListener RootViewMenuAction = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		}
	};
	
	/**
	 * Runs the superclass setup first, then rebuilds rootMenu from database and the image path of
	 * webApiService. Any exception is only logged and the activity continues with whatever state
	 * was reached.
	 */
	protected void initActivity() {
		super.initActivity();
		try {
			// Cleared so the next getRootView inflates a fresh layout and, because it is null,
			// doNeedRedraw reports a redraw.
			rootviewLayout=null;
			
			rootMenu=new LocalMenuList(this,database,webApiService.getContentServerPathForImages());
			MenuTitleNames=new ArrayList<String>( Arrays.asList( Config.DefaultRootMenuTitles));
			initAd();
			isDataChanged=false;
		} catch (Exception ex) {
			 Log.e(TAG,"initActivity Exception="+ex.getMessage());
		}
	}
	
	/**
	 * Does nothing when Google ads are off, which leaves admob null; otherwise it sets the
	 * publisher id and picks release or test mode from Config.isReleaseVersion.
	 */
	private void initAd() {
		if(Config.isShowGoogleAd()) {
		  if(admob==null) {
			  admob=new Admob();
		  }
		  admob.setPublisherID(Config.getGoogleAdPublisherID());
		  if(Config.isReleaseVersion())
			  admob.setToReleaseMode();
		  else
			  admob.setToTestMode();
		}
	}
	
	/**
	 * Returns the root layout whether or not a redraw happened; the result is null only if
	 * inflation never succeeded. A ROOTMENU log event is recorded on every call once the menu list
	 * has a positive id. Exceptions are logged and reported with the critical_error message, and
	 * the current layout is still returned.
	 */
	public ViewGroup getRootView() {
		try {
			if(Config.DEBUG_SHOW_GPSINFO)
				if(!isGPSAvailable() || !isOnline())
					ShowLongMessage("GPS is missing or offline");
			// Geometry is reset before the header, ad and table code recompute it for this draw.
			contentPaddingPixel=0;
			adHeight=0;
			itemTitleFontHeight=24;
			if(rootMenu!=null && rootMenu.getMenuListID()>0)
     			addNewEventToLog(EventLoggingList.LOGGING_EVENTS.ROOTMENU,rootMenu.getMenuListID(),rootMenu.getMenuListName());
			if(doNeedRedraw()) {
				 // Forces FillTableLayout to recompute the shared icon size, for example after a
				 // rotation changes the column count.
				 itemIconHeight=0;
				 int formid=getRootmenuViewId();
				 // Inflated only once; later redraws refill the same view tree.
				 if(rootviewLayout==null)
	  				rootviewLayout=(ViewGroup)getLayoutInflater().inflate(formid, null);		
				 // The instanceof test is also false for null, so this branch covers a failed
				 // inflation too.
				 if (rootviewLayout!=null && rootviewLayout instanceof ViewGroup)  {
					 setRootBackgroundTheme(rootviewLayout);

					 ViewGroup contentview = (ViewGroup)rootviewLayout.findViewById(R.id.rootcontent); 
					 if(contentview!=null)
					 {
						// DefaultRootMenuPadding is in dp; the converted value is kept for the
						// table size calculation and for the wide-icon width.
						contentPaddingPixel=getPixelFromDp(Config.DefaultRootMenuPadding);
						contentview.setPadding(contentPaddingPixel,contentPaddingPixel,contentPaddingPixel,contentPaddingPixel);
					 }
					 
	 			 	 // Only the list-with-header type uses the ListView path; every other
	 			 	 // application type fills the table layout.
	 			 	 if(Config.getApplicationType()==CityAppConfig.APPLICATION_TYPES.ROOTVIEW_LIST_WITH_HEADER) {
						 showListViewWithHeader(rootviewLayout);
	 			 		} 
	 			 	 else FillTableLayout();
	 			 	 // The flag is cleared right after the fill is scheduled; the table content
	 			 	 // itself is built later in FillTableLayout's delayed runnable.
	 			 	 isDataChanged=false;
					 rootviewLayout.requestLayout();
	 			 	 rootviewLayout.setAlpha(1.0f);
				 } else {
					 Log.e(TAG,"getRootView rootviewLayout=null");
				} // rootviewLayout
			} else 	Log.w(TAG,"getRootView redraw is dropped.");
		} catch (Exception ex) {
			Log.e(TAG, "getRootView()="+ex.getMessage());
			ShowLongMessage(R.string.critical_error);
		}
		return rootviewLayout;
	}
	
	/**
	 * Only ROOTVIEW_LIST_WITH_HEADER selects rootview_listtype; every other type, listed or not,
	 * keeps R.layout.rootview, as does any exception while reading the type.
	 */
	protected int getRootmenuViewId() {
		 int formviewid=R.layout.rootview;
		 try {
			 CityAppConfig.APPLICATION_TYPES type=Config.getApplicationType();
				switch(type) {
				case ROOTVIEW_LIST_WITH_HEADER:
					formviewid=R.layout.rootview_listtype;
					break;
				case ROOTVIEW_SQ3X_SCROLL:
				case ROOTVIEW_SQ3X_SCROLL_BOTTOM_ALIGNED:
				case ROOTVIEW_SQ3X_SCROLL_TOPLISTHEADER:
				case ROOTVIEW_12: 
					formviewid=R.layout.rootview;		
					break;
			} 
		} catch (Exception ex) {
			Log.e(TAG, "getRootmenuViewId()="+ex.getMessage());
		}
	   	return formviewid;
	} 
	
	@Override
	public void RefreshCurrentView() {
		 if(getCurrentViewSourceID()==CURRENTVIEW_SOURCEID.ROOTMENU) {
			 DatabaseHasChanged(); // do a full reset
		 }
	}
	
	private boolean doNeedRedraw() // call only for the root
	{
	// Always hides the keyboard first. It returns false only when a layout exists and nothing has
	// changed, and it returns true otherwise, including when the check throws.
	boolean retc=true;
		try {
			hideKeyboard();
			if(!isDataChanged && rootviewLayout!=null)
				return false;
		} catch (Exception ex) {
			Log.e(TAG, "doNeedRedraw()="+ex.getMessage());
		} 
		return retc;
	}
	
	/**
	 * checkAD runs first so adHeight is known before the table runnable reads it. The header then
	 * takes one of three forms: a top banner through ShowTableHeaderImage; a type header image,
	 * shown as a static image in rootheaderimage, or through checkComplexHeader for GIF or movie
	 * files or when that image view is missing; or, with neither, a header collapsed to height 0
	 * and GONE, so getRootHeaderHeight returns 0.
	 */
	private void checkRootMenuHeader() { // call only in tablelayout for ROOTVIEW_12 and ROOTVIEW_SQ3X_SCROLL 
	 	try {
 			if(rootviewLayout!=null && rootMenu!=null)
 			{
 				checkAD();
 			    View v = rootviewLayout.findViewById(R.id.rootheader);
 			    if(v!=null && v instanceof LinearLayout)	{
	 			    	ViewGroup headerLayout = (ViewGroup)v;
					    if(rootMenu.hasTopBanner()) {
							 ShowTableHeaderImage(headerLayout,rootMenu);
							 adjustRootTitle(headerLayout);
					    } else {
					    	if(hasRootMenuTypeHeaderImage(rootMenu)) {
					    		LinearLayout headerlLayout=(LinearLayout)headerLayout;
							  	String fname=getRootMenuTypeHeaderImage(rootMenu);
							  	ImageView imgheader  = (ImageView)headerLayout.findViewById(R.id.rootheaderimage); 
				 				  if(imgheader!=null && !FileUtility.isThisGifFile(fname) && !FileUtility.isThisMovieFile(fname)) { // static image
								 		checkSimpleImageHeader(headerlLayout,imgheader,fname);
								   } else {
								   	  checkComplexHeader(headerlLayout);	
									} 
					 		  	  adjustRootTitle(headerLayout);
					    	} else { // no header image or team banner: hide header
								 // Setting height 0 as well as GONE keeps the collapsed header
								 // from taking space even if its visibility is changed later.
								 ViewGroup.LayoutParams params = headerLayout.getLayoutParams();
								 params.height=0;
								 headerLayout.setLayoutParams(params); 	    			  
				 				 headerLayout.setVisibility(View.GONE);
					    	}
						}
				} else  Log.e(TAG,"checkRootMenuHeader() invalid RES.rootheader");
			} else  Log.e(TAG,"checkRootMenuHeader() invalid call");
	 	} catch (Exception ex) {
			 Log.e(TAG, "checkRootMenuHeader()="+ex.getMessage());
		} 
	} 

	private void adjustRootTitle(ViewGroup headerLayout) {
		 // The title comes from the menu list's parent, trimmed; it stays empty when the parent or
		 // its title is null.
		 String title="";
		 if(rootMenu.getMenuListParent()!=null && rootMenu.getMenuListParent().getTitle()!=null)
	 		 title=rootMenu.getMenuListParent().getTitle().trim();

 		 View v = headerLayout.findViewById(R.id.rootheadertitle);
		// When the layout has a rootheadertitle TextView it is shown or hidden to match the title,
		// and it is left untouched when there is no parent. Without that view, a centered 16sp
		// TextView with a maximum height of 18dp is appended to the header, but only for a
		// non-empty title.
		if(v!=null && v instanceof TextView)	{
	  		 TextView headertitle = (TextView)v;
	     	if(rootMenu.getMenuListParent()!=null) 
	     	{
	     	 	if(!title.isEmpty()) {
		     	 	headertitle.setText(title);
		     	 	headertitle.setVisibility(View.VISIBLE);
		   	 	 	showRootHeaderTitleTheme(headertitle);
	     	 	}
	     	 	else {
	     	 		headertitle.setVisibility(View.GONE);
	     	 		}
	     	 }
	 	} else { // create a new title
	 		if(!title.isEmpty()) {
		 		 TextView tview= new TextView(this);
		 		 LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
		 		 params.setMargins(0, ConvertToPixelFromDP(2), 0, ConvertToPixelFromDP(2));
		 		 tview.setLayoutParams(params);
		 		 tview.setMaxHeight(ConvertToPixelFromDP(18));
		 		 tview.setGravity(Gravity.CENTER);
		 		 tview.setVisibility(View.VISIBLE);
		 		 tview.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
		 		 tview.setText(title);
		 		 showRootHeaderTitleTheme(tview);
		 		 headerLayout.addView(tview);
	 		}
	 	}
	}

	/**
	 * Loads the file from local folders, and for "homeheader.png" falls back to the bundled
	 * homeheader drawable. On success the header becomes full width with an optional top margin
	 * and the method returns early. Otherwise the image is hidden (when it is an
	 * AspectRatioImageView) and the whole header is hidden.
	 */
	private void checkSimpleImageHeader(LinearLayout headerLayout, ImageView imgheader, String rmtopfile) {
		try {
			if(headerLayout!=null) 	{
	 		  if(imgheader!=null && imgheader instanceof AspectRatioImageView)
			  {
				AspectRatioImageView icon=(AspectRatioImageView) imgheader;
	  			Drawable imgIcon = FileUtility.LoadDrawableFromLocalFolders(this,rmtopfile);
				if(imgIcon==null && rmtopfile.equalsIgnoreCase("homeheader.png")) {
	   				 	try {
	 			 			imgIcon =getResources().getDrawable(R.drawable.homeheader);
	 			 		} catch(Exception ex) {
	 			 				Log.w(TAG,"checkSimpleImageHeader() invalid homeheader.png Meta header? "+ex.getMessage());
	 			 			} 
				 	}
			  
			   	 if(imgIcon!=null) {
			   			 LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			   			 int topmargin=0;
			   			 if(Config.DefaultRootMenuHeaderImageTopMargin>0)
			   				topmargin=(int)WdsConfig.getPixelFromDp(this, Config.DefaultRootMenuHeaderImageTopMargin);
			   			 lp.setMargins(0, topmargin, 0, 0);
			   			 headerLayout.setLayoutParams(lp);
			   			 icon.setFitToWidth(true);
			   			 icon.setVisibility(View.VISIBLE);
			   			 headerLayout.setVisibility(View.VISIBLE);
			   			 icon.setImageDrawable(imgIcon);
			   			 icon.invalidate();
			   			 headerLayout.requestLayout();
			   			 return ; // success, else go to hide header
			   		} // has drawable
			     icon.setVisibility(View.GONE);
			   	 Log.e(TAG,"checkSimpleImageHeader() file not found="+rmtopfile); 
			 	}
				headerLayout.setVisibility(View.GONE);
			}
		} catch (Exception ex) {
		 Log.e(TAG,"checkSimpleImageHeader()="+ex.getMessage());
		}
	}

	/**
	 * Expects a FrameLayout with id tvlistheader inside the header; without it the header is
	 * hidden rather than left empty.
	 */
	private void checkComplexHeader(LinearLayout headerLayout) { // call only if not showing a simple static image
		if(headerLayout!=null) {
			try {
				 FrameLayout headerContainer = (FrameLayout) headerLayout.findViewById(R.id.tvlistheader);
				 if(headerContainer!=null) {
					 setTableHeaderImage(headerContainer,rootMenu);
					 headerLayout.setVisibility(View.VISIBLE);
				  }
				 else {
					headerLayout.setVisibility(View.GONE);
				 }
			} catch (Exception e) {
				Log.e(TAG, "checkComplexHeader()="+e.getMessage());
			}
		}
	} 
	
	/**
	 * On the root menu, runs the top banner's action unless there is no banner, its action is
	 * DBM_DO_NOTHING or DBM_NULL, or it is DBM_SHOW_POI with actiondata 0. On other screens the
	 * superclass handles the tap.
	 */
	public void MenuHeaderClicked(View imgHeader) 
	{  // this function overrides the subpage action
		 if(getCurrentViewSourceID()==CURRENTVIEW_SOURCEID.ROOTMENU)
	 	 {
  			 DBmenu item = rootMenu.getTopBanner();
			 if(item!=null && 
				item.getAction()!=DataHandlerMenu.MENU_ACTION.DBM_DO_NOTHING.ordinal() && 
				item.getAction()!=DataHandlerMenu.MENU_ACTION.DBM_NULL.ordinal() && 
	 			!(item.getAction()==DataHandlerMenu.MENU_ACTION.DBM_SHOW_POI.ordinal() && item.getActiondata()==0))
	 				MenuActionFor(item.getAction(),item.getActiondata(),CURRENTVIEW_SOURCEID.ROOTMENU,item.getIconurl());
	 	 } 
	 else   super.MenuHeaderClicked(imgHeader); 
	}
	
	/**
	 * On the root menu a left swipe on the header behaves exactly like a tap; elsewhere the
	 * superclass handling applies.
	 */
	public void MenuHeaderSwipeLeft(View view) 
	{  // this function overrides the subpage action 
			if(getCurrentViewSourceID()==CURRENTVIEW_SOURCEID.ROOTMENU) {
  				  MenuHeaderClicked(view);
 				} 
 			else super.MenuHeaderSwipeLeft(view);
	}
	
	/**
	 * Uses the header's explicit height when it is positive. For wrap or match sizes (≤0) it
	 * estimates a height: a static image gives image height plus the optional top margin plus the
	 * header and image paddings, and a banner gives the container's measured height plus the
	 * header padding plus 10dp. A hidden or missing header, or a banner container not yet laid
	 * out, yields 0.
	 */
	private int getRootHeaderHeight() {
		int height = 0;
		try {
			if(rootviewLayout!=null) {
			 		LinearLayout headerLayout = (LinearLayout)rootviewLayout.findViewById(R.id.rootheader);
			 		if(headerLayout!=null && headerLayout.getVisibility()==View.VISIBLE) {
			 			height=headerLayout.getLayoutParams().height;
			 			if(height<=0) { // wrap content: calculate from the header parts
			 				if(!rootMenu.hasTopBanner()) { // static simple header image
			 					AspectRatioImageView icon  = (AspectRatioImageView)headerLayout.findViewById(R.id.rootheaderimage);
			 			    	if(icon!=null) {
			 			    		height=icon.getImageHeight()+(Config.DefaultRootMenuHeaderImageTopMargin>0?(int)WdsConfig.getPixelFromDp(this, Config.DefaultRootMenuHeaderImageTopMargin):0);
			 			    		height+=headerLayout.getPaddingTop()+headerLayout.getPaddingBottom();
			 			    		height+=icon.getPaddingTop()+icon.getPaddingBottom();
			 						}
			 			    	} else { // banner header image
			 			    		View container = headerLayout.findViewById(R.id.tvlistheader);
			 			    		if(container!=null && container.getHeight()>0) {
			 			    	  		height=container.getHeight();		
			 			    	  		height+=headerLayout.getPaddingTop()+headerLayout.getPaddingBottom()+getPixelFromDp(10);
			 				 		}
			 			  		} 
			 				} 
			        }
		       } 
		} catch (Exception ex) {
				Log.e(TAG,"getRootHeaderHeight()="+ex.getMessage());
		}
		return height;
	}
	
	protected boolean hasRootMenuTypeHeaderImage(LocalMenuList mlist){
		   // The mlist argument is ignored; the check always runs on this view's rootMenu.
		   return super.hasRootMenuTypeHeaderImage(rootMenu);  
		}
		
	/**
	 * The slot is 50dp high and visible when WdsConfig shows ads, and 0 high and GONE otherwise.
	 * adHeight is updated before any ad request so that table sizing sees the slot height.
	 */
	private void checkAD() {
		try {
			adHeight=0;
			if(rootviewLayout!=null) {
							ViewGroup adLayout =  (ViewGroup) rootviewLayout.findViewById(R.id.google_ad);
							if(adLayout!=null) {
								ViewGroup.LayoutParams params = adLayout.getLayoutParams(); 
								adHeight=WdsConfig.isShowGoogleAd()?getPixelFromDp(50):0;
								params.height=adHeight;
								adLayout.setLayoutParams(params);
								adLayout.setVisibility(WdsConfig.isShowGoogleAd()?View.VISIBLE:View.GONE);
								if(Config.isShowGoogleAd())
					                 admob.showGoogleAd(this, adLayout);
								}
							}
		} catch (Exception ex) {
			Log.e(TAG, "checkAD()="+ex.getMessage());
		}
	}
	
	/**
	 * Runs the superclass handling, then acts only when the database is ready: it creates rootMenu
	 * if needed, reloads the root items, marks the view dirty and redraws. It returns true only if
	 * getRootView was reached without an exception.
	 */
	protected boolean DatabaseHasChanged() {		
		boolean retc = false;
		try {
			 super.DatabaseHasChanged();
			 if(database!=null && database.isReady()) {
     			 if(rootMenu==null)
				  	   rootMenu=new LocalMenuList(this,database,webApiService.getContentServerPathForImages());
				 rootMenu.addForRootmenu();
				 isDataChanged=true;
				 // Bottom-aligned mode pads the menu to 12 entries by inserting placeholders at
				 // index 0, which pushes the real items into the last cells. For example, 9 items
				 // get 3 placeholders. The placeholders have idmenu 0, so setItemOnLayout draws
				 // them invisible.
				 if(Config.getApplicationType()==CityAppConfig.APPLICATION_TYPES.ROOTVIEW_SQ3X_SCROLL_BOTTOM_ALIGNED) {
					 int minSize=12;
					 if(rootMenu.size()<minSize) {
						 // The count is taken before the loop because rootMenu.size() grows with
						 // each insert.
						 int dummyCount=minSize-rootMenu.size();
						 for(int i=0;i<dummyCount;i++) {
							 DBmenu item= new DBmenu();
							 item.idmenu=0;
							 item.title="CityApp Menu Empty Item";
							 item.iconfilename="mr1.png";
							 rootMenu.add(0, item);
						 }
					 }
				 }
	 			getRootView();
	 			retc = true;
		  	}
		} catch (Exception ex) {
			Log.e(TAG, "DatabaseHasChanged()="+ex.getMessage());
		} 
		return retc;
	}
	
	
	/**
	 * While the root menu is visible it reloads at once; otherwise it only marks the view dirty so
	 * the next getRootView rebuilds.
	 */
	protected void RootmenuDataHasChanged() {
	 	 if(getCurrentViewSourceID()==CURRENTVIEW_SOURCEID.ROOTMENU) 
	 		 DatabaseHasChanged();
	 	 else isDataChanged=true;
	}
	
	/**
	 * Same rule as RootmenuDataHasChanged: reload now when the root is visible, otherwise defer
	 * through the flag.
	 */
	protected void WebApiIsReady() {
		  if(getCurrentViewSourceID()==CURRENTVIEW_SOURCEID.ROOTMENU) 
	 		 DatabaseHasChanged();
	 	  else isDataChanged=true;
		}
	
	public void fileIsDownloaded(String fname) {
		// Marks the root menu stale so the next getRootView redraws and can pick up the newly
		// downloaded icon files.
		isDataChanged=true;
		super.fileIsDownloaded(fname);
	}	
	
    /**
     * On the root menu, toggles the sort order and redraws at once because the flag is set;
     * elsewhere the superclass sorts its own list.
     */
    protected void sortMenuListToolbarAction() {
     	 if(getCurrentViewSourceID()==CURRENTVIEW_SOURCEID.ROOTMENU) {
    		  rootMenu.sortToggleAction();
    		  isDataChanged=true;
    		  getRootView(); // calling only for the rootmenu settings
    	 } 
    	 else super.sortMenuListToolbarAction();
    }
    
	protected void ToolbarActionAroundMe(ToolbarHandler toolbar, ToolbarHandler.ToolbarItem item) { 
		// The root menu only needs GPS to jump to the around-me view; without it a gps_notavail
		// message is shown.
		if(getCurrentViewSourceID()==CURRENTVIEW_SOURCEID.ROOTMENU)	 {
		 	if(isGPSAvailable())
			   JumpToAroundMe();
		 	else ShowLongMessage(R.string.gps_notavail);
	 		} else super.ToolbarActionAroundMe(toolbar, item);
	}
 	
	// ------------------------------------------------------------------------------------------------------------------------------
	// ROOT MENU VIEW: Table Layout
	// ------------------------------------------------------------------------------------------------------------------------------
	private void FillTableLayout() {
		 // The header and ad strip are set up synchronously. The table itself is built in a
		 // runnable posted 100 ms later on the layout's queue, so header heights read through
		 // getRootHeaderHeight can come from measured views. The alpha is restored to 1 at the end
		 // of the runnable, even after an exception.
		 try
		 {
  			if(rootviewLayout==null)
  				Log.e(TAG, "FillTableLayout() invalid call");
  			else {
	   			checkRootMenuHeader();
	   			if(!isDataChanged)
	   				rootviewLayout.setAlpha(0.1f); // show a diff when redrawn
	 			rootviewLayout.postDelayed(new Runnable() {
	 			    public void run() {
	   					try {
					 		TableLayout tableLayout=initFillTableLayout(); 
							if(tableLayout==null)
								return; 
							// Only menus with more than one item are laid out; an empty or
							// single-item menu logs a warning and leaves the table empty.
							int count=rootMenu.size();
							int colnumber=getRootViewColumnNumber();
			     			if(count>1 && colnumber>0 && tableLayout!=null)
			     			{
								// check screen geometry
			     				TableRow tr=null;
			     				// Usable height is the content height minus the ad and header
			     				// heights, minus the padding on both sides unless tiles are
			     				// full-tile, and minus the toolbar when it is themed onto the root
			     				// view. For example: 1600 − (100 + 300) = 1200, then 1200 − 2·16 =
			     				// 1168.
			     				int headerh=adHeight+getRootHeaderHeight();
			     				int contenth=getContentHeight();
			     				int contentHeight=(contenth-headerh);
		     					if(!Config.RV_MENUITEM_IMAGE_FULLTILE) // the content is padded
		     						contentHeight-=contentPaddingPixel*2; 
			     				if(isThemeToolbarOnRootview())
			     						contentHeight-=getRootToolbarHeight();
								// Rounded-up row count: 10 items in 3 columns give 3 + 1 = 4 rows.
								int rownum=count / colnumber+(count%colnumber>0?1:0);
			     				// The page holds 12 tiles: 4 rows in portrait and 3 in landscape.
			     				// Only the portrait limit can shrink, to 3 when the header takes
			     				// at least 25% of the content and to 2 at 50% or more. A 400px
			     				// header on 1600px content gives 3 rows.
			     				int rowlimitPerPage=12/getRootViewColumnNumber();
								if(rowlimitPerPage>3 && headerh>=(contenth*0.25)) {// too much header?
			 							rowlimitPerPage=3;
			 							if(headerh>=(contenth*0.5)) {// too much header?
											rowlimitPerPage=2;
			             			}
					     		}
			     				// With 1168px and 3 rows, a tile is 389px high. When items are
			     				// vertically justified and there are fewer rows than the limit,
			     				// they stretch: 2 rows give 584px each.
			     				int itemHeight = contentHeight / rowlimitPerPage;
			     				if(Config.RootmenuItemsVerticallyJustified) // expand the items to fill the height
			     					itemHeight = contentHeight / (rownum<=rowlimitPerPage?rownum:rowlimitPerPage);
			     				// Width is the full screen width divided by the columns, without
			     				// subtracting padding: 1080 / 3 = 360.
			     				int itemWidth = getScreenWidth() / colnumber;
			     				// With a 389px tile and the ratio 12 (initFillTableLayout raises
			     				// ratios below 10 to 12), the title font is 32px, and 64px are
			     				// reserved for two title lines.
			     				itemTitleFontHeight=itemHeight/Config.DefaultRootMenuTitleSizeRatio;
			     				int titletextheight=itemTitleFontHeight*2; // 2 rows of title reserved
			     				int mintoppadding=10; // ~small space on top
			     				if(Config.RV_MENUITEM_IMAGE_FULLTILE) mintoppadding=0; //  top aligned icon-title area
			     				// The smaller side of the tile sets the icon: 360 ≤ 389 gives
			     				// 360·4/5 = 288. Without full tile, 10dp (20px at density 2) is
			     				// taken off, giving 268. The title height is removed as well only
			     				// if the icon would still be taller than the tile minus the title
			     				// area (389 − 64 = 325), which 268 is not.
			     				if(itemIconHeight==0) { // will be recalculated only when database is changed
			     					// predetermine the icon height - otherwise Android will change it
			     					if(itemWidth<=itemHeight) // tile size is taken from the smaller side
									{
										itemIconHeight=itemWidth*4/5;
				     					if(Config.RV_MENUITEM_IMAGE_FULLTILE) itemIconHeight=itemWidth;
				     				}
			     					else {
				     					itemIconHeight = itemHeight*4/5;
				     					if(Config.RV_MENUITEM_IMAGE_FULLTILE) itemIconHeight=itemHeight;
										}
			     					if(!Config.RV_MENUITEM_IMAGE_FULLTILE) {
				     					itemIconHeight -=Config.getPixelFromDp(meContext,mintoppadding); // title is visible when not full tile
				     					if(itemIconHeight >(itemHeight -titletextheight))
				     						itemIconHeight -=titletextheight; // this will allow to put icon on a bit upper layout
										}
			     					}
			     				// Centers the icon and title block vertically, less 2dp: (389 −
			     				// (268 + 64 + 10)) / 2 − 4 = 19. The result never drops below 4.
			     				int toppad=((itemHeight-(itemIconHeight+titletextheight+mintoppadding)) / 2)-(int) Config.getPixelFromDp(meContext,2);  // at least the space that Android is already adding
			  					if(toppad <4) toppad=4;
			     				// For the default types a new row starts at column 0. The row is
			     				// committed when it is full or at the last item, and a short last
			     				// row is filled with invisible copies: 10 items in 3 columns end
			     				// with item 9 plus two hidden cells. For
			     				// ROOTVIEW_TOPSQ3_BOTTOM1WIDE with 8 items the rows are [0,1,2],
			     				// [3,4,5], [6 plus two hidden cells], then item 7 alone as a wide
			     				// tile.
			     				for (int i=0; i < count; i++) {
			 				   		  int col = i % colnumber;
				 				   	  ViewGroup viewItem = (ViewGroup)getLayoutInflater().inflate(R.layout.rootviewitem, null);
				 				   	  setItemOnLayout(i,viewItem,itemWidth); //  width will set for the image in this func.
				 				   	  boolean isLastMenuItem = (i==(count-1));
							   		  if (col == 0 || ((col > 0) && (Config.getApplicationType()==CityAppConfig.APPLICATION_TYPES.ROOTVIEW_TOPSQ3_BOTTOM1WIDE) && (((i==count-2) && (!isLastMenuItem)) || isLastMenuItem))) {
				   							  tr = addNewTableRow(toppad);
							   		  		  if(isLastMenuItem && (Config.getApplicationType()==CityAppConfig.APPLICATION_TYPES.ROOTVIEW_TOPSQ3_BOTTOM1WIDE))
							   		  					col=0; // force add as 1st wide
							   			 }  
					   		  		  if (tr!=null) { 
							   			    tr.addView(viewItem);
							   			    // Hidden copies of item i keep every cell in the row
							   			    // the same width; they are INVISIBLE, not GONE, so
							   			    // they still take space.
							   			    if((col<(colnumber-1)) && ((Config.getApplicationType()==CityAppConfig.APPLICATION_TYPES.ROOTVIEW_TOPSQ3_BOTTOM1WIDE) && (i==count-2) || ((Config.getApplicationType()!=CityAppConfig.APPLICATION_TYPES.ROOTVIEW_TOPSQ3_BOTTOM1WIDE) && isLastMenuItem))) 
							   			    	for(int j=col+1;j<colnumber;j++) {
											 		 ViewGroup vItem = (ViewGroup)getLayoutInflater().inflate(R.layout.rootviewitem, null);
											   	  	 setItemOnLayout(i,vItem,itemWidth);
											   	     vItem.setVisibility(View.INVISIBLE);
											 		 tr.addView(vItem);
											 		 Log.i(TAG,"FillTableLayout ROOTVIEW_TOPSQ3_BOTTOM1WIDE adding empty item");
							   			    	}
							   			    
							   			    if(isLastMenuItem && (Config.getApplicationType()==CityAppConfig.APPLICATION_TYPES.ROOTVIEW_TOPSQ3_BOTTOM1WIDE)) {
							   			    	// The cast holds only after addView, because
							   			    	// TableRow then gives the child
							   			    	// TableRow.LayoutParams; span makes the wide last
							   			    	// tile cover all columns.
							   			    	TableRow.LayoutParams params = (TableRow.LayoutParams) viewItem.getLayoutParams();
							   			    	params.span = colnumber;
							   			    	viewItem.setLayoutParams(params);
							   			    	}
							   		  	   // A row reaches the table when its last column is
							   		  	   // filled, at the last item, or, in wide mode, at the
							   		  	   // second-to-last item.
							   		  	   if (col == (colnumber-1) || isLastMenuItem || ((Config.getApplicationType()==CityAppConfig.APPLICATION_TYPES.ROOTVIEW_TOPSQ3_BOTTOM1WIDE) && ( i==count-2))) {
							   			        	  tableLayout.addView(tr);
											     	  viewItem.postDelayed(new Runnable() {
											 				  public void run() {
																}
											 			  }, 100L);
							   			      	 }//  tablerow full
							   		  		}   // tr
			   						} // i
			     				// fill out upper part if no menu item exists to get the proper page oriented list
			     				if(Config.RootmenuItemsTopAligned && rownum<rowlimitPerPage)
				     					for (int i=rownum; i < rowlimitPerPage; i++) {
					   						 tr=addNewTableRow(toppad);
					   						 ViewGroup viewItem = (ViewGroup)getLayoutInflater().inflate(R.layout.rootviewitem, null);
					   						 viewItem.setVisibility(View.INVISIBLE);
					   						 viewItem.setMinimumHeight(itemHeight);
					   						 tr.addView(viewItem);
					   						 tableLayout.addView(tr);
						   				 }
			     		} else Log.w(TAG,"FillTableLayout root menu table empty?");
						}  catch (Exception ex) {
							Log.e(TAG,"FillTableLayout() runnable="+ex.getMessage());
	   						 }
			 			 rootviewLayout.setAlpha(1.0f);
			 			}
		 		}, 100L);
		 		}
		} catch (Exception ex) {
			Log.e(TAG,"FillTableLayout()="+ex.getMessage());
		}
	}
	
	private TableLayout initFillTableLayout() {
		 // Returns null when the rootview TableLayout is missing, and restores alpha in that case
		 // because the runnable returns before its own reset. Existing tiles are removed so that
		 // refills don't stack, and DefaultRootMenuTitleSizeRatio is raised globally to 12 when it
		 // is below 10. A top banner removes the padding of rootview_parent.
		 TableLayout vLayout=null;
			if(rootviewLayout!=null && rootMenu!=null) {
	  				 vLayout=(TableLayout)rootviewLayout.findViewById(R.id.rootview);
	  		    	 if(vLayout==null) {
			    		 Log.e(TAG,"FillTableLayout() res root XML ?");
			    		 rootviewLayout.setAlpha(1.0f); // reset
			    		 vLayout=null;
	    		 		}
			    	 else {
					     if(vLayout.getChildCount()>0) 
								 vLayout.removeAllViews();
		    	 		 if(Config.DefaultRootMenuTitleSizeRatio<10)
	    		  				Config.DefaultRootMenuTitleSizeRatio=12;
		                     if(rootMenu.hasTopBanner()) // no padding: banner will control the left & right
		                    	 {
		                    		LinearLayout tcontainer=(LinearLayout)rootviewLayout.findViewById(R.id.rootview_parent);
		 		    	        	if(tcontainer!=null)
		 		    	        		tcontainer.setPadding(0, 0, 0, 0);
		             	     	} 
			        	} 
				} 
		return vLayout;
	}
	
	private TableRow addNewTableRow(int toppad) {
		// Weight 1 in the row's layout params lets rows share the table height; the top padding is
		// toppad except in full-tile mode, where it is 0.
		TableRow tr=new TableRow(this);
	   	 tr.setBackgroundColor(0x333333);
 	   	 tr.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL);
	   	 tr.setWeightSum(1);
	   	 
 	   	 if(Config.RV_MENUITEM_IMAGE_FULLTILE)
	   		 tr.setPadding(0,0,0, 0);
 	   	 else tr.setPadding(0,toppad,0, 0);
	   	 TableLayout.LayoutParams rowparms = new TableLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT,1);  // 1:	fill screen
		 tr.setLayoutParams(rowparms);
	   	return tr;
	}
	
	private int getRootViewColumnNumber() {
		// The column count also sets the rows per page in FillTableLayout (12 / columns) and the
		// square cell width of the wide icon.
		return isLandscape()?4:3;
	}

	private void setItemOnLayout(Integer position, ViewGroup viewItem, int itemWidth) {
		try
		{
		   	// An out-of-range position or a missing rootMenu or view only logs; the inflated cell
		   	// is still added by the caller.
		   	if((rootMenu ==null || position<0 || rootMenu.size()<=position || viewItem==null))
		   		Log.w(TAG,"root menu addItemToLayout, init error");
		   	else {
		   		// isLastMenuItem is derived here so the icon and title code can give the last tile
		   		// wide handling in ROOTVIEW_TOPSQ3_BOTTOM1WIDE.
		   		boolean isLastMenuItem=(position==rootMenu.size()-1);
		   		DBmenu item = (DBmenu)rootMenu.get(position);
		    	if(item!=null) {
	   					  TextView label =  (TextView) viewItem.findViewById(R.id.rootview_label);
	   					  AspectRatioImageView iconView = (AspectRatioImageView) viewItem.findViewById(R.id.rootview_image);
		   					// A tile is configured only when it has an AspectRatioImageView and a
		   					// valid icon filename. Otherwise the item's upaction is set to
		   					// DBMA_REMOVE and the cell is hidden.
		   					if(iconView!=null && iconView instanceof AspectRatioImageView && isValidFilename(item.getIconfilename())) {
	 					    		setMenuIcon(viewItem,iconView,item,isLastMenuItem,itemWidth);
	 					    		setTitleLabel(label,item,isLastMenuItem,itemWidth);
		   					   // Items with idmenu ≤ 0, such as the bottom-aligned placeholders,
		   					   // are sized but invisible and get no click listener.
		   					   if(item.getIdmenu()<=0)  {
	   					    		// do not show empty items yet
		   							viewItem.setVisibility(View.INVISIBLE);
	   					    	} else {
	   					    		// The DBmenu stored in the tag is what OnMenuViewClickHandler
	   					    		// reads back on a tap.
	   					    		viewItem.setTag(item);
		 							viewItem.setOnClickListener(new View.OnClickListener() {
		 					    						public void onClick(View view) {
		 						    						OnMenuViewClickHandler(view);
		 				    			        	     }
		 			    			        	   });
	   					    	} // root item OK
			    		} // if label image button is OK
						 else {
						   	 Log.w(TAG,"root menu addItemToLayout: missing or invalid icon file name, or invalid XML. Removed menu id: "+item.idmenu);
						   	 item.upaction=DataHandlerMenu.MENU_UPDATE_ACTION.DBMA_REMOVE.ordinal();
						   	 viewItem.setVisibility(View.INVISIBLE);
	 					    }
	   					  }	
		    	else  Log.w(TAG,"root menu addItemToLayout, init error");
		     }
		} catch (Exception ex) {
			Log.e(TAG,"setItemOnLayout()="+ex.getMessage());
		}
	}


	private void setMenuIcon(ViewGroup viewItem, AspectRatioImageView icon, DBmenu item, boolean isLastMenuItem, int itemWidth) {
		try {
			// A missing icon is queued for download when downloads are enabled, and ic_app.png is
			// loaded in its place. If that also fails, or the view is null, the method returns
			// before any sizing.
			Drawable imgIcon = FileUtility.LoadDrawableFromLocalFolders(this, item.getIconfilename());
				  if(imgIcon==null) {  // try to download the file
			 		  if(isDownloadEnabled())
						    	 addImageFileToDownloadList(item.getIconfilename());
			 		   imgIcon  = FileUtility.LoadDrawableFromLocalFolders(this,"ic_app.png");
	   			}	
			 if(icon==null  || imgIcon==null) {
	 				return;
	 				}
				if(Config.RV_MENUITEM_IMAGE_FULLTILE)
				{
	 					// itemIconHeight is normally already set by FillTableLayout; these
	 					// fallbacks apply only when it is still 0.
	 					if(itemIconHeight==0)
	 						itemIconHeight=itemWidth;
				}
				else {
					if(itemIconHeight==0)
	 						itemIconHeight=itemWidth*4/5;  // 80 %: image/padding ration is 4:1
				}
				// apply margins again
				int dpAsPixels = (int) (8*getResources().getDisplayMetrics().density);
				if(Config.RV_MENUITEM_IMAGE_FULLTILE) { // spread icons out - 
					dpAsPixels/=3;
	              	icon.setPadding(dpAsPixels, dpAsPixels, dpAsPixels, dpAsPixels/2);	
	  		   		}
	  			else icon.setPadding(dpAsPixels, dpAsPixels, dpAsPixels, dpAsPixels/4);
	   				int width,height;
	   				if(isLastMenuItem && (Config.getApplicationType()==CityAppConfig.APPLICATION_TYPES.ROOTVIEW_TOPSQ3_BOTTOM1WIDE))
					 { // make a wide Icon
						// cut off the empty space width from the width, so the icon area matches the square tiles
						 int sqCellWidth = (getScreenWidth()-contentPaddingPixel*2)/getRootViewColumnNumber();
						 int wideWidth = getScreenWidth()-contentPaddingPixel*2;
						 int emptyWidth = (sqCellWidth-itemWidth)>0?(sqCellWidth-itemWidth):0;
						 int adjustedItemWidth = wideWidth -(itemWidth-itemIconHeight); 
						 width=adjustedItemWidth; 
						 height=itemIconHeight;
						 icon.setScaleType(ImageView.ScaleType.FIT_XY);  // make nice, simple wide icon
						 if(icon instanceof AspectRatioImageView)
							 {
								// setup object, that wont overwrite the predetermined height
								((AspectRatioImageView)icon).setFitToWidth(true);
							}
						 itemWidth -=emptyWidth; // cut off unwanted padding from the width: will go to right side
					 }
	   				else // normal square icons
	   				{
	   					if(Config.RV_MENUITEM_IMAGE_FULLTILE) {// make full tile icon and remove padding and margin
	     						width=itemWidth;
	     	 					height=itemIconHeight;
	  							icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
	  		   					}
	   					else {
	   						 width=height=itemIconHeight;
		  					 icon.setScaleType(ImageView.ScaleType.FIT_CENTER); // all icons will look in same size:
	   						}
	   				} 
	   				// Explicit image sizes fix each tile's icon box, so all square icons come out
	   				// the same size whatever the source image.
	   				icon.setImageHeight(height);
	   				icon.setImageWidth(width);
			   // set action theme by disabling image with a lower alpha
		   	    if(isMenuItemEnabled(item)) {
		   			  	if(icon.getVisibility()!=View.VISIBLE)
		   			  				icon.setVisibility(View.VISIBLE);
		   			  	if (android.os.Build.VERSION.SDK_INT > 16)
		   			  		icon.setImageAlpha(0xFF);
		   			  	else  icon.setAlpha(0xFF);
		   			  	
		   			  		icon.setTag(item);
		   			  		icon.setOnClickListener(new View.OnClickListener() {
		   					    						public void onClick(View view) {
		   					    								OnIconClickHandler(view);		
		   					    					        }
		   					    					  });
		   				}
		   			 else { // dim disabled or hidden items
		   			  	if (android.os.Build.VERSION.SDK_INT > 16)
		   			  		icon.setImageAlpha(0x40);
				   	else  icon.setAlpha(128);
		   			    Log.i(TAG,"Menu item is invalid, disabled or hidden.");
		   			   }
		   	    
		   	 icon.setImageDrawable(imgIcon);
		     // The rectangle's right and bottom corner is the badge anchor: a quarter of the tile
		     // width (90 for 360px) or, for the wide tile, a quarter of the icon height (67). In
		     // full-tile mode it stays empty.
		     Rect rectBadge = new Rect();
			 // add badge of New
		     if(!Config.RV_MENUITEM_IMAGE_FULLTILE) { 
		    	 int badgepos=itemWidth/4;  //  more top left for square image with text
           		 rectBadge.right=badgepos;   // this px will be used as 0,0 for painting
           		 rectBadge.bottom=badgepos;
           		 if(isLastMenuItem && (Config.getApplicationType()==CityAppConfig.APPLICATION_TYPES.ROOTVIEW_TOPSQ3_BOTTOM1WIDE)) { // adjust to be consistent with the wide icon,
			    		 rectBadge.right=itemIconHeight/4;   // this px will be used as 0,0 for painting
             		 rectBadge.bottom=itemIconHeight/4;
			    			}
			}
		    setRootViewBadge(viewItem,item,rectBadge);   
		} catch (Exception ex) {
			Log.e(TAG,"setItemOnLayout()="+ex.getMessage());
		}
	}

	private void setTitleLabel(TextView label, DBmenu item, boolean isLastMenuItem, int itemWidth) {
		try {
			if(label!=null && item!=null) {
					// Full-tile mode shows no titles at all.
					if(Config.RV_MENUITEM_IMAGE_FULLTILE){
						label.setVisibility(View.GONE);
 					}	
					 	else
					 	  {
							// Titles are cut to 26 characters (23 plus "...") and broken near
							// character 13; the wide tile allows 48 and breaks near 36.
							String text= item.getTitle();
			  				int MAX_TEXT_LENGTH=26;
			  				int TEXT_LINEBREAK_AT=13;
							if(isLastMenuItem && (Config.getApplicationType()==CityAppConfig.APPLICATION_TYPES.ROOTVIEW_TOPSQ3_BOTTOM1WIDE))
					  		{ // wide tile: longer title
					  			 MAX_TEXT_LENGTH=48;
					  			 TEXT_LINEBREAK_AT=36;
						   		  }
					 	  	String title= text==null?"":text;
					  		if(title.length()>MAX_TEXT_LENGTH) 
				  				title=text.substring(0,MAX_TEXT_LENGTH-3)+"...";
						// A break goes at whitespace found between characters 7 and 17. Failing
						// that, titles longer than 15 characters are split after 11 characters
						// with a hyphen: a 20-letter word becomes 11 letters, "-", a line break,
						// and 9 letters.
						if(title.length()>TEXT_LINEBREAK_AT) // go to next line, but prefer not cut off a word in the middle
							 {
							    if(StringUtility.hasWhiteSpaceBetween(title,TEXT_LINEBREAK_AT-6,TEXT_LINEBREAK_AT+4))
				 				   title=StringUtility.addWordBreakAtWhiteSpace(title,TEXT_LINEBREAK_AT-6,TEXT_LINEBREAK_AT+4);
							    else if(title.length()>TEXT_LINEBREAK_AT+2) // hyphen will be added only if cut not in the middle of words
			 					  title=title.substring(0,TEXT_LINEBREAK_AT-2)+"-\r\n"+title.substring(TEXT_LINEBREAK_AT-2);
						 	}
					  		
						label.setText(title);
						// The label's width and height are fixed to the tile width and two title
						// lines, with a text size of the title height plus 2px.
						label.setWidth(itemWidth); // smart trick: will shrink if settings are lowered, not autofit for the text
						label.setMaxWidth(itemWidth);  
						label.setHeight(itemTitleFontHeight*2); // 2 line of text max
						label.setLines(2);  
						label.setMaxLines(2); 
						label.setTextSize(TypedValue.COMPLEX_UNIT_PX,itemTitleFontHeight+2);
				   		// Only single-line titles longer than 12 characters are scaled. If the
				   		// measured text width reaches the tile width, the text is squeezed
				   		// horizontally: a 400px text in a 360px tile gives 0.9 − 0.05 = 0.85.
				   		int scalelimit=TEXT_LINEBREAK_AT-1;
				   		if(title.length() > scalelimit)  // single line longer than the break position: scale the text to fit
				    	{
				     	   if(!StringUtility.isMultiline(title)) {
				    		   
				  		    	   Paint paint = new Paint();
				  			       paint.setTypeface(Typeface.DEFAULT);
				  			       paint.setTextSize(itemTitleFontHeight);
				  			       Rect bounds = new Rect();
				  			       paint.getTextBounds(text, 0, text.length(), bounds);
				  			       if(itemWidth<=bounds.width() && bounds.width()>0) // it will force the autofit of text 
				  			       {
				   		 		       float scale = (float)itemWidth / (float)bounds.width() - 0.05f;  // 5 % disadvantage->create wider view so it can be centered a bit better
				   		 		       label.setTextScaleX(scale);
				 			      }
							}
						}
						if(!StringUtility.isMultiline(title))
						   {//  force 2 line design for non-multiline labels
							title+="\r\n"; 
							}
						
						// Titles are hidden for disabled items, such as the settings item when
						// offline, and for empty titles.
						if(isMenuItemEnabled(item) && title.length()>0) {
	 	   				  label.setPadding(0, 0, 0, getPixelFromDp(2));
	 	   				  label.setVisibility(View.VISIBLE);
	 		   		 	}
	 				 	 else  label.setVisibility(View.GONE);
						setRootTitleColorTheme(label,true);
					 }
				}
		} catch (Exception ex) {
			Log.e(TAG,"setTitleLabel()="+ex.getMessage());
		}
	}

	private boolean isMenuItemEnabled(DBmenu item) {
		// Requires a ready database. Every action except DBM_SHOW_SETTINGS is then enabled;
		// settings additionally needs the content server file list and a connection.
		return (database!=null && database.isReady() && // only the settings item needs the content server and a connection
 					((isContentServerFileListAvailable() && isOnline()) || item.action!=DataHandlerMenu.MENU_ACTION.DBM_SHOW_SETTINGS.ordinal()));
	}

	
	private void setRootViewBadge(ViewGroup viewItem, DBmenu item, Rect rectBadge) {
		   if(viewItem!=null && item!=null) {
			   try {
				  // The badge is hidden first on every call, so a cell only shows one when the
				  // checks below pass again.
				  hideBadgeViewFor(viewItem,R.id.rootview_badgelayout);
							   if(!Config.RV_MENUITEM_IMAGE_FULLTILE) {
								   // Badges appear only on non-full-tile layouts, for enabled
								   // items that have a badge to show.
								   if(rootMenu!=null && hasBadgeToShow(item) && isMenuItemEnabled(item))
										    	adjustBadgeViewFor(viewItem,item, rectBadge, R.id.rootview_badgelayout,R.id.rootview_badge,R.id.rootview_badgetitle);
								   }
				   }
			   catch(Exception ex) {
				   Log.e(TAG,"setRootViewBadge()="+ex.getMessage());
				}
			   } 
	}
		
	private void  OnIconClickHandler(View v) {
		// An icon tap reaches the same handler as a tap on the whole tile.
		OnMenuViewClickHandler(v);
	}

	private void  OnMenuViewClickHandler(View v) {
		 // Reads the DBmenu from the tap target's tag and ignores disabled items. Otherwise it
		 // plays the button animation, runs the item's action, and then clears the badge on the
		 // tile: the icon's parent when the icon was tapped, since the badge layout lives in the
		 // tile.
		 if(v!=null) {
	    		 try {
					 DBmenu item =(DBmenu)v.getTag();
					 if(item!=null && item instanceof DBmenu && isMenuItemEnabled(item)) {
						 	 v.startAnimation(AnimationUtils.loadAnimation(this,R.anim.animrootviewbutton));
							 MenuActionFor(item.getAction(),item.getActiondata(),CURRENTVIEW_SOURCEID.ROOTMENU,item.getIconurl());
		    	  			 ButtonTappedUpdateRootBadge((v instanceof AspectRatioImageView && v.getParent()!=null?(View)v.getParent():v),item);
		    	  		 }
						} 
	    		 	catch (Exception ex) {
						 Log.e(TAG, "OnClickHandler()="+ex.getMessage());
	    			 	}
		    } 
	}

	private void ButtonTappedUpdateRootBadge(View viewItem, DBmenu item) {
		try {
			// Items with a nonzero badge have it cleared in storage (asynchronously) and on
			// screen. The exception is a DBM_GOTO_NEXT_MENULIST jump with a nonzero target, whose
			// badge is left as it is.
			if(item!=null && item.badgenumber!=0 && !(item.getAction()==DataHandlerMenu.MENU_ACTION.DBM_GOTO_NEXT_MENULIST.ordinal() && item.getActiondata()!=0)) {
				   clearBadgeNumberAsync(item);
				   hideBadgeViewFor(viewItem,R.id.rootview_badgelayout);
			}
		}
		catch(Exception ex) {
			Log.e(TAG,"ButtonTappedUpdateRootBadge()="+ex.getMessage());
		}
	}
	
	private void showListViewWithHeader(ViewGroup rviewLayout) {
		try {
			  // A new adapter is made on every list draw. The header is configured with the
			  // homeheader default image, left aligned, fit to width, dp-based paddings and a
			  // visible title, and the activity is registered as its listener. The header is set
			  // up before the adapter is attached.
			  listadapter = new  RootmenuListAdapter(this,rootMenu);
		 	  ListView lview =  (ListView) rviewLayout.findViewById(R.id.rootcontent); 
			  if(lview!=null) {
				   // init list header
				  HeaderViewConfig headerConfig = new HeaderViewConfig(this,rviewLayout,rootMenu);
				  headerConfig.residDefaultImage=R.drawable.homeheader;
  			      headerConfig.centerImage=false;
				  headerConfig.fitImageToWidth=true;
				  headerConfig.paddingLeft=ConvertToPixelFromDP(Config.DefaultRootMenuHeaderImageLeftPadding);
				  headerConfig.paddingRight=ConvertToPixelFromDP(Config.DefaultRootMenuHeaderImageRightPadding);
				  headerConfig.paddingBottom=ConvertToPixelFromDP(Config.DefaultRootMenuHeaderImageBottomPadding);
			      headerConfig.paddingTop=ConvertToPixelFromDP(Config.DefaultRootMenuHeaderImageTopPadding);
			      headerConfig.showTitle=true;
  			      headerConfig.addEventListener(this);
	  			  ShowTableHeaderImage(lview,headerConfig); 
		   		  lview.setAdapter(listadapter);
			   	}
				} 
    		 	catch (Exception ex) {
					 Log.e(TAG, "showListViewWithHeader()="+ex.getMessage());
	 			}
	}
	
	/**
	 * Gives other code access to the loaded root menu, including any placeholder items added in
	 * bottom-aligned mode.
	 */
	public  LocalMenuList getRootMenuList(){	   return rootMenu;	  }

	//---------------------------------------------------------------------------------------------
    // ADAPTER: RootViewImageAdapter
    //----------------------------------------------------------------------------------------------
	public class RootViewImageAdapter extends BaseAdapter 
	{
	    /**
	     * The adapter is indexed by the static MenuIconFilenames, and the item and the id are both
	     * the position itself. Only new views get an icon and the fixed "Title..." label; a
	     * convertView is returned as it is.
	     */
	    private Context mContext;
	 	
	    public RootViewImageAdapter(Context c) {
	        mContext = c;
	    }

	    
	    public int getCount() {
	        return MenuIconFilenames.size();
	    }

	    public Object getItem(int position) {
	        return position;
	    }

	    public long getItemId(int position) {
	        return position;
	    }

	 
	    public View getView(int position, View convertView, ViewGroup parent) 
	    {
	  	    View viewItem =null;
	        	if (convertView == null)
		        	{  			      
		        		try {
		        		 viewItem =getLayoutInflater().inflate(R.layout.rootviewitem, null);
		 				 TextView label =  (TextView) viewItem.findViewById(R.id.rootview_label);
		 				 ImageView icon =  (ImageView) viewItem.findViewById(R.id.rootview_image);
		 				 
		 				 // The position is checked against the current list size before
		 				 // MenuIconFilenames is read.
		 				 if(position<getCount()) {
		 					Drawable imgIcon = FileUtility.LoadDrawableFromLocalFolders(mContext, MenuIconFilenames.get(position)); 
		 	  	 		 	if(imgIcon!=null)
		 						icon.setImageDrawable(imgIcon);
			   			 }
			  	  		 label.setText("Title...");
					  	 } 
		 				catch (Exception ex) {
		 					Log.e(TAG,ex.getMessage());
						}
				}
	        	else viewItem=convertView;
	         return viewItem;
	    }
	}

	//---------------------------------------------------------------------------------------------
    // ADAPTER: RootmenuListAdapter
    //----------------------------------------------------------------------------------------------
	   private class RootmenuListAdapter extends MenuActionBase.MenuListAdapter  {
	  	 /**
	  	  * List-mode adapter over the root menu; taps arrive in ButtonClicked.
	  	  */
	  	 public   RootmenuListAdapter(Context c, LocalMenuList mlist) {
			  super(c,mlist);
			}	  
		 /**
		  * Applies the same enabled check, action call and badge clearing as the tile handler. On
		  * an exception it logs and shows the missing_content message.
		  */
		 protected void ButtonClicked(ViewGroup v, DBmenu item) {
          		   	try {
		     			    	if(item!=null && v!=null && isMenuItemEnabled(item)) {
			     			    		MenuActionFor(item.getAction(),item.getActiondata(),CURRENTVIEW_SOURCEID.ROOTMENU,item.getIconurl());
			     	     				ButtonTappedUpdateRootBadge(v,item);
			     	     			 }
						} catch (Exception ex) {
							Log.e(TAG, "ButtonClicked() Exception="+ex.getMessage());
							ShowLongMessage(R.string.missing_content);
							}
					}
		 }
}
