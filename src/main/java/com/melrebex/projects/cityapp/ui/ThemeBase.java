/*
 * Applies a configurable look, held in appTheme, to the views of an Android activity, and also
 * drives analytics and status bar notifications. onCreate sets the theme type, loads the shared
 * font and starts Google Analytics. DatabaseHasChanged rebuilds the theme from the database config
 * and then re-applies the font, toolbars and bars. The many adjust and set helpers take views from
 * their callers and recolor them from appTheme, falling back to bundled resources; they share
 * fontCustomTypeFace. Notifications come in three kinds, keyed by STATUSBAR_MESSAGE_ID, each with
 * one cached builder and one notification slot; initActivity must run before any of them is used.
 */
package com.melrebex.projects.cityapp.ui;

import android.annotation.TargetApi;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.RotateDrawable;
import android.graphics.drawable.StateListDrawable;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewAnimator;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.melrebex.projects.cityapp.AppTheme;
import com.melrebex.projects.cityapp.LocalMenuList;
import com.melrebex.projects.cityapp.database.DBconfig;
import com.melrebex.projects.cityapp.ui.forms.HeaderViewConfig;
import com.melrebex.wds.FileUtility;
import com.melrebex.wds.net.Net;
import com.melrebex.wds.views.OnSwipeTouchListener;

import info.cityapp.salzburg.R;

import java.util.Locale;

/**
 * Activity layer that pushes colors, fonts and layout switches from appTheme onto views that
 * callers pass in. Most helpers catch and log their own exceptions, so a bad theme value leaves
 * the view as it was instead of stopping the activity; callers get no error signal beyond the log.
 */
public class ThemeBase extends  BadgeBase implements HeaderViewConfig.BannerEventListener
{
	private static String TAG="ThemeBase";
	//==========================================================================
	public static int THEME_ROOTMENU_BACKGROUND_DRAWINGSID=R.drawable.rootbackground; 
	/**
	 * Resource ids used when the theme gives no root title colors: the COLORLIST id is loaded as a
	 * ColorStateList for active titles, and the DISABLED id as a plain color for inactive ones.
	 */
	public static int THEME_ROOTMENU_TITLE_COLORLIST=R.color.RootMenuTitleActive; 
	public static int THEME_ROOTMENU_TITLE_COLORID=R.color.RootMenuTitleActive;
	public static int THEME_ROOTMENU_TITLE_DISABLED_COLORID=R.color.RootMenuTitleInactive;
	//==========================================================================

	public AppTheme appTheme =new AppTheme();
	
	/**
	 * Static, so one analytics instance and one tracker are shared by every activity built on this
	 * class, and each run of activateGoogleAnalytics replaces them.
	 */
	public static GoogleAnalytics analytics;
	public static Tracker tracker;
	
	/**
	 * Set only in initActivity; every add, update and clear status bar method goes through it, so
	 * those calls need initActivity to have run first.
	 */
	private NotificationManager mNotificationManager=null;
	/**
	 * One cached builder per message kind, so an update keeps the title, icons and flags that the
	 * earlier add set; clearing a kind nulls its builder, and getBuilderFor then creates a fresh,
	 * empty one on the next use.
	 */
	private NotificationCompat.Builder mNotifyBuilderApp=null;
	private NotificationCompat.Builder mNotifyBuilderProgress=null;
	private NotificationCompat.Builder mNotifyBuilderSync=null;	
	/**
	 * Font shared by all theming helpers; null means "keep the view's own typeface", because every
	 * helper calls setTypeface only when this is non-null.
	 */
	private Typeface fontCustomTypeFace=null;
	
	/**
	 * Indexed by STATUSBAR_MESSAGE_ID ordinal, so the order of this array must match the enum
	 * order: APP 0, PROGRESS 1, SYNC 2.
	 */
	private static int[] mNotifySmalliconRes={
		R.drawable.ic_stat_app,
		R.drawable.ic_stat_progress,
		R.drawable.ic_stat_sync
	};
	/**
	 * The ordinal also serves as the NotificationManager id, giving each kind exactly one
	 * notification slot that add and update replace and clear removes.
	 */
	public enum STATUSBAR_MESSAGE_ID{
		APP,
		PROGRESS,
		SYNC
	}	

	/**
	 * Creates the three notification builders and fetches the notification service before any
	 * status bar method can run.
	 */
	@Override
	protected void initActivity() {
		super.initActivity();
		mNotifyBuilderApp = new NotificationCompat.Builder(getApplicationContext());
		mNotifyBuilderProgress = new NotificationCompat.Builder(getApplicationContext());
		mNotifyBuilderSync = new NotificationCompat.Builder(getApplicationContext());
		mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
	}

	@Override
	protected void onStart() 
	{
		super.onStart();
		// Progress and sync notifications are posted as ongoing and not auto-cancelled, so ones
		// left over from an earlier run would stay in the status bar; clearing them on each start
		// removes them.
		clearProgressStatusBarMessage();
		clearSyncStatusBarMessage(); 
	}//onStart
	
	@Override
public void onCreate(Bundle savedInstanceState) 
{
	super.onCreate(savedInstanceState);
	// An intent carrying FLAG_ACTIVITY_BROUGHT_TO_FRONT makes the activity finish at once and skip
	// the theme, font and analytics setup. addStatusBarMessage puts this same flag on the intent
	// behind the APP notification.
	int INTENT_FLAG_ACTIVITY_BROUGHT_TO_FRONT=Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT;
    //finishing the activity if needed
	if((getIntent().getFlags() & (INTENT_FLAG_ACTIVITY_BROUGHT_TO_FRONT))!=0)
	{
		finish();
	}else
	{
		// The fixed theme type is applied before setFontCollection because the font name is read
		// from appTheme.
		if(Config.APP_DEFAULT_THEME_TYPE==AppTheme.THEME_TYPE.THEME_TYPE_KULTURAPP_FIX)
			appTheme.setType(AppTheme.THEME_TYPE.THEME_TYPE_KULTURAPP_FIX );
		
		setFontCollection();

		activateGoogleAnalytics();
		
	}
	
}
	
@Override
protected void onPause() 
{
	super.onPause();
	// Sends any analytics hits still queued on the device when the activity leaves the foreground;
	// analytics is null if activateGoogleAnalytics never reached its first step.
	try{
		   if (analytics != null) 
			   analytics.dispatchLocalHits();
	}catch(Exception ex){
		Log.e(TAG, "onPause Exception="+ex.getMessage());
	}
}

private void activateGoogleAnalytics()
{
// A failure at any step is logged and leaves analytics and tracker set only as far as the code
// got; onPause checks analytics for null, but nothing here checks tracker.
try{
	analytics = GoogleAnalytics.getInstance(this);
	analytics.setAppOptOut(false);
	analytics.setLocalDispatchPeriod(0);
	
	tracker = analytics.newTracker(Config.GOOGLE_ANALYTICS_TRACKERID);
	tracker.setAppName(Config.GOOGLE_ANALYTICS_APPNAME);
	tracker.setAppId(String.valueOf(Config.APPLICATION_ID));
	tracker.enableExceptionReporting(true);
	tracker.enableAdvertisingIdCollection(true);
	tracker.enableAutoActivityTracking(true);
	//Set GoogleAnalytics data to logList:
	if(logList!=null){
		// Passes the theme and tracker to logList, and only when logList exists at this point.
		logList.setAppThemeInfo(appTheme);
		logList.setGoogleTrackerInfo(tracker);
	}
}catch(Exception ex){
	Log.e(TAG, "activateGoogleAnalytics()="+ex.getMessage());
}
}//activateGoogleAnalytics
	
	//==============================================================================================
	//Setup data
	//==============================================================================================
	@Override
	protected boolean DatabaseHasChanged()
	 {
		// With THEME_SKIP_REMOTE_SETUP the theme stays local, and at most the fixed type is
		// applied; otherwise the whole theme is rebuilt from the DBconfig read out of the current
		// database.
		try{
			if(Config.THEME_SKIP_REMOTE_SETUP==true) 
			{
				if(Config.APP_DEFAULT_THEME_TYPE==AppTheme.THEME_TYPE.THEME_TYPE_KULTURAPP_FIX)
					appTheme.setType(AppTheme.THEME_TYPE.THEME_TYPE_KULTURAPP_FIX );
				
			}
			else {
				DBconfig dbconfig = Config.getDatabase().getDBConfig();
				appTheme.setTheme(dbconfig);
				
			}			
		
			// The font and toolbars are rebuilt only after the theme, because both read their
			// settings from appTheme.
			setFontCollection();
			
			initToolbars();
			 
			 // Posted to the viewswitcher message queue, so showing the toolbar and navigation bar
			 // runs later on the UI thread, after initToolbars has prepared the toolbar layouts.
			 viewswitcher.post(new Runnable() {
		            @Override
		            public void run() {
		            	ShowToolBar();
		    	    	ShowNavigationBar();
		              
		            }
			 });
		}
		catch(Exception ex)
		{
			Log.e(TAG, "DatabaseHasChanged()="+ex.getMessage());
		}
		
		// super is called even when theming threw, so the returned flag does not depend on whether
		// the theme loaded.
		return super.DatabaseHasChanged();
		
	}//DatabaseHasChanged

	 /**
	  * Resolves the theme font name to a Typeface. For example, "Lato" is looked up as the asset
	  * "Lato.ttf" and loaded if present; if that asset is missing, "Lato" is tried as a system
	  * family name. "Lato.ttf" with no such asset takes neither branch and leaves the font null.
	  */
	 private void setFontCollection()
	 {
		 // Reset first, so an exception below leaves null, which callers treat as "do not change
		 // fonts".
		 fontCustomTypeFace=null;

		 try{
			 String fontrequest= appTheme.getFontNameDefaultA();
			 // A null name, or one of two characters or fewer, selects Typeface.DEFAULT rather
			 // than leaving the views' own fonts.
			 if(fontrequest!=null && fontrequest.length()>2 ){
					String fontfname=fontrequest;
					if(fontfname.endsWith(".ttf")==false)
						fontfname=fontrequest+".ttf";
					
					if(FileUtility.isFileInAssetFolder(this, fontfname ))
					{
						fontCustomTypeFace =Typeface.createFromAsset(getAssets(), fontfname);
					}else if(fontrequest.endsWith(".ttf")==false)
					{
						//not an asset file: try it as a system font family name
						fontCustomTypeFace=Typeface.create(fontrequest, Typeface.NORMAL);
						// If the family lookup returns nothing, DEFAULT is used, so an unknown
						// name still sets a font.
						if(fontCustomTypeFace==null)
							fontCustomTypeFace=Typeface.DEFAULT;
					}
			 }
			 else
				 fontCustomTypeFace=Typeface.DEFAULT;

		 }catch(Exception ex){
			 Log.e(TAG, "setFontCollection()="+ex.getMessage());
		 }
	 }//setFontCollection

	//==============================================================================================
	//RootMenu header image
	//============================================================================================== 
	protected boolean hasRootMenuTypeHeaderImage( LocalMenuList mlist)
	{
		// Uses the same branches as getRootMenuTypeHeaderImage, so for any theme and list the two
		// agree on whether a header exists. Disabled headers give false; embedded mode checks the
		// theme file name; otherwise the menu list decides.
		if(appTheme.isRootmenuHeaderEnabled()==false)
			return false;
		
		if(appTheme.isRootmenuHeaderEmbedded()==true)
		{
			if(appTheme.hasFnameRootmenuHeader()==false)
				return true;
			String fname=appTheme.getFnameRootmenuHeader().trim();
			
			// A name without a dot, or with an extension FileUtility.isThisImageFile rejects, gets
			// ".png" appended; for example, "city" becomes "city.png".
			if(fname.contains(".")==false || FileUtility.isThisImageFile(fname)==false)
				fname=fname+".png";
			
			// The bundled default header name counts as present without a file check, and so does
			// an embedded header with no file name at all.
			if(fname.equalsIgnoreCase("homeheader.png")==true)
				return true;
			
			// Any other name counts only if the file is found locally.
			if(FileUtility.isThisImageFile(fname)==true && FileUtility.isFileExist(this, fname)==true)
				return true;
		}else
		{
			// Outside embedded mode, a top banner counts as a header image too; a null list means
			// no header.
			if(mlist!=null)
				return mlist.hasMenuHeaderImage() || mlist.hasTopBanner(); 	
		}		
			
		return false;
	}//hasRootMenuTypeHeaderImage
	//-------------------
	protected String getRootMenuTypeHeaderImage( LocalMenuList mlist)
	{
		// Returns the header file name to show, or null when headers are off, the embedded file is
		// missing, or no list is given outside embedded mode.
		if(appTheme.isRootmenuHeaderEnabled()==false)
			return null;
		
		if(appTheme.isRootmenuHeaderEmbedded()==true)
		{
			if(appTheme.hasFnameRootmenuHeader()==false)
				return "homeheader.png";
			
			String fname=appTheme.getFnameRootmenuHeader().trim();
			
			if(fname.contains(".")==false || FileUtility.isThisImageFile(fname)==false)
				fname=fname+".png";
			
			if(fname.equalsIgnoreCase("homeheader.png")==true)
				return "homeheader.png";
			
			if(FileUtility.isThisImageFile(fname)==true && FileUtility.isFileExist(this, fname)==true)
				return fname;
		}else
		{
			if(mlist!=null)
			{				
				// A top banner takes priority over the list's own header image.
				if( mlist.hasTopBanner()==true )
					return mlist.getTopBannerImageFileName();
			    				
				return mlist.getMenuListHeaderImageName();
			}
		}		
			
		return null;
	}//getRootMenuTypeHeaderImage

	protected void showRootHeaderTitleTheme(TextView label)
	{
		// An enabled title gets the active root colors and font; a disabled one is set to GONE, so
		// it takes no space in the layout.
		if(label!=null)
		{
			try{
				if(appTheme.isRootmenuHeaderTitleEnabled()==true )
				{
					setRootTitleColorTheme(label, true);
					label.setVisibility(View.VISIBLE);
				}else
					label.setVisibility(View.GONE);					
			}catch(Exception ex){
				Log.e(TAG, "setRootHeaderTitleTheme()="+ex.getMessage());
			}
		}//label!=null
	}//showRootHeaderTitleTheme
	
	//==============================================================================================
	//RootMenu with custom background
	//============================================================================================== 
	protected void setRootBackgroundTheme(ViewGroup rootviewLayout)
	{
		// Precedence is a background image, then a two-color gradient, then a solid color, and
		// finally the bundled rootbackground drawable.
		if(rootviewLayout!=null)
		{
			try{
				if(appTheme.isRootmenuBackgroundImage()==true){
					String fname="background.jpg";
					if(appTheme.hasFnameRootmenuBackgroundImage()==true){
						fname=appTheme.getFnameRootmenuBackground();
						// The default names are lowercased, so "Background" becomes "background"
						// and then, below, "background.jpg".
						if(fname.equalsIgnoreCase("background.jpg")==true || fname.equalsIgnoreCase("Background")==true )
							fname=fname.toLowerCase(Locale.US);
					}
					
					// The extension test uses contains: "sky" becomes "sky.jpg", "sky.png" is
					// kept, and "sky.jpeg" becomes "sky.jpeg.jpg".
					if(fname.contains(".")==false 
							|| ( fname.contains(".png")==false && fname.contains(".jpg")==false && fname.contains(".gif")==false )  )
						fname=fname+".jpg";
					
					Drawable drawable=FileUtility.LoadDrawableFromLocalFolders(this,fname);
					
					// When the image is not found locally, a non-default name is queued for
					// download if downloads are enabled, and the bundled background is shown
					// meanwhile; a later call can then find the downloaded file.
					if(drawable == null)
			  		{
						if(fname.equalsIgnoreCase("background.jpg")==false)
							if(isDownloadEnabled()==true)
								addFileToDownloadList(fname);
			  			drawable=getResources().getDrawable(R.drawable.rootbackground);
			  		}
			  		if(drawable!=null )
			  		{
			  			// Newer platforms use setBackground; older ones use the equivalent
			  			// setBackgroundDrawable.
			  			if(Build.VERSION.SDK_INT>16)
			  				rootviewLayout.setBackground(drawable);
					  	else
					  		rootviewLayout.setBackgroundDrawable(drawable);
			  			
			  			// Returning here keeps the color branches below from overwriting the
			  			// image.
			  			return;
			  		}
				}//appTheme.isRootmenuBackgroundImage
				
				
				
				// Reached when image backgrounds are off, or when no drawable could be loaded at
				// all.
				if(appTheme.hasColorGradientRootmenuBackground()==true){
					int colorTop=appTheme.getColorGradientRootmenuBackground1();
					int colorBottom=appTheme.getColorGradientRootmenuBackground2();
			  		GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
			  	            new int[] {colorTop,colorBottom});
			  		// A 1px stroke in the bottom color frames the gradient in its lower color.
			  		gd.setStroke(1, colorBottom);
			  		if(Build.VERSION.SDK_INT>16)
			  			rootviewLayout.setBackground(gd);
					else
						rootviewLayout.setBackgroundDrawable(gd);
					
					
				}else if(appTheme.hasColorRootmenuBackground()==true)
				{
					rootviewLayout.setBackgroundColor(appTheme.getColorRootmenuBackground());
				}
				else
					rootviewLayout.setBackgroundResource(R.drawable.rootbackground);

			} catch(Exception ex){
				Log.e(TAG, "setRootBackgroundTheme()="+ex.getMessage());
			}
		}//rootviewLayout!=null
	}//setRootBackgroundTheme
	//==============================================================================================
	//Set root view color
	//==============================================================================================
	protected void setRootTitleColorTheme(TextView label, boolean active)
	{
		// Active labels take the theme's enabled color, or the COLORLIST state list when none is
		// set. Inactive labels take the theme's disabled color, or the plain DISABLED color. The
		// shared font is applied in both cases.
		try{
			if(label!=null)
			{
				if(active==true)
				{
					Integer intColor=appTheme.getColorRootmenuLabelEnabled();
					if(intColor!=null)		  		
						label.setTextColor(intColor);
					else
						label.setTextColor(getResources().getColorStateList(THEME_ROOTMENU_TITLE_COLORLIST));
				}else
				{
					Integer intColor=appTheme.getColorRootmenuLabelDisabled();
					if(intColor!=null)		  		
						label.setTextColor(intColor);
					else
						label.setTextColor(getResources().getColor(THEME_ROOTMENU_TITLE_DISABLED_COLORID));
				}
				if(fontCustomTypeFace!=null )
			  		label.setTypeface(fontCustomTypeFace);

			}//label!=null
			
		}catch(Exception ex)
		{
			Log.e(TAG, "setRootTitleColorTheme()="+ex.getMessage());
		}
		
	}//setRootTitleColorTheme
	
	protected void setViewAnimatorBackground(ViewAnimator wiewSwitcher)
	{
		if(wiewSwitcher!=null)
		{
			try{
				// Same gradient and solid color precedence as the root background, but with no
				// image step, and white when the theme sets neither.
				if(appTheme.hasColorGradientRootmenuBackground()==true){
					int colorTop=appTheme.getColorGradientRootmenuBackground1();
					int colorBottom=appTheme.getColorGradientRootmenuBackground2();
			  		GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
			  	            new int[] {colorTop,colorBottom});
			  		gd.setStroke(1, colorBottom);
			  		if(Build.VERSION.SDK_INT>16)
			  			wiewSwitcher.setBackground(gd);
					else
						wiewSwitcher.setBackgroundDrawable(gd);
					
				}else if(appTheme.hasColorRootmenuBackground()==true)
				{
					wiewSwitcher.setBackgroundColor(appTheme.getColorRootmenuBackground());
				}
				else
					wiewSwitcher.setBackgroundColor(Color.WHITE);
			} catch(Exception ex){
				Log.e(TAG, "setRootBackgroundTheme()="+ex.getMessage());
			}
		}//wiewSwitcher!=null
	}//setViewAnimatorBackground
	
	protected boolean isThemeShowNavigationBar()
	{
		// Enabled navbar: on the root menu it follows isNavbarOnRootview, on the image view it
		// stays hidden, and everywhere else it is shown. A disabled navbar or an exception gives
		// false.
		boolean isShown=false;
		try{
			if(appTheme.isNavbarEnabled()==true)
			{
				if(getCurrentViewSourceID()==CURRENTVIEW_SOURCEID.ROOTMENU)
				{
					isShown=appTheme.isNavbarOnRootview();
				}		
				else if(getCurrentViewSourceID()!=CURRENTVIEW_SOURCEID.IMAGEVIEW )
					isShown=true;
			}
		}catch(Exception ex)
		{
			Log.e(TAG, "isShowNavigationBar()="+ex.getMessage());
		}
		return isShown;
	}//isThemeShowNavigationBar
	
	//==============================================================================================
	//Set color to navigationbar
	//==============================================================================================
	protected void setNavbarColorTheme(ViewGroup navbar, TextView title)
	{
		try{
			if(navbar!=null)
			{
				// A disabled navbar is set to GONE. An enabled one is made visible, gets the theme
				// background or the bundled navbar_background, and shows its bottom line only if
				// the theme asks for it.
				if(appTheme.isNavbarEnabled()==true)
				{
					navbar.setVisibility(View.VISIBLE);
					
					View navbarContainer=navbar.findViewById(R.id.navbarcontainer);
			  		View navbarShadow=navbar.findViewById(R.id.navbarbottomshadow);
			  		
			  		if( navbarContainer!=null)
			  		{
			  			if(appTheme.getColorNavbarBackground()!=null)
			  				navbarContainer.setBackgroundColor(appTheme.getColorNavbarBackground());
					  	else
					  		navbarContainer.setBackgroundResource(R.drawable.navbar_background);
			  		}
			  		
			  		if(navbarShadow!=null)
			  		{
			  			if(appTheme.isNavbarShowHorLine()==true)
			  				navbarShadow.setVisibility(View.VISIBLE);
			  			else
			  				navbarShadow.setVisibility(View.GONE);
			  		}
					
				}//appTheme.isNavbarEnabled
				else{
					
					navbar.setVisibility(View.GONE);
				}
			}
			
			// Only the title of an enabled navbar is styled, so a hidden bar's title keeps its
			// colors.
			if(title!=null  && appTheme.isNavbarEnabled()==true )
			{
				Integer intColor=appTheme.getColorNavbarTitle();
				if(intColor!=null)
					title.setTextColor(intColor);
				else
					title.setTextColor(getResources().getColor(R.color.NavBarTitle));
	
				// Draws a shadow with blur radius 2 and offset 1,1 only when the theme gives a
				// shadow color.
				if(appTheme.getColorNavbarTitleShadow()!=null )
					title.setShadowLayer(2, 1, 1,appTheme.getColorNavbarTitleShadow());
				if( fontCustomTypeFace!=null  )
					title.setTypeface(fontCustomTypeFace);
			}
		}catch(Exception ex)
		{
			Log.e(TAG, "setNavbarColorTheme()="+ex.getMessage());
		}
	}//setNavbarColorTheme
	
	//==============================================================================================
	//toolbar handling
	//==============================================================================================
	protected void initToolbars()
	{
		try{
			// When toolbars are enabled, each toolbar gets its custom layout type when the theme
			// defines one, and the APPLICATION layout otherwise. When they are disabled, all three
			// get NONE.
			if( isThemeToolbarEnabled()==true  )
			{
				if( toolbarMenulists !=null)
				{
					if(appTheme.getToolbarCustomTypeMenu()!=null)
						toolbarMenulists.init(this, appTheme.getToolbarCustomTypeMenuType());
					else
						toolbarMenulists.init(this, AppTheme.TOOLBAR_LAYOUT_TYPES.TOOLBAR_LAYOUT_APPLICATION);
				}
				
				// The root toolbar gets a real layout only if the theme puts the toolbar on the
				// root view; otherwise it is set to NONE.
				if( appTheme.isToolbarOnRootview()==true && toolbarRoot!=null )
				{
					if(appTheme.getToolbarCustomTypeMenu()!=null)
						toolbarRoot.init(this, appTheme.getToolbarCustomTypeRootType());
					else
						toolbarRoot.init(this, AppTheme.TOOLBAR_LAYOUT_TYPES.TOOLBAR_LAYOUT_APPLICATION);
				}
				else if(toolbarRoot!=null)
					toolbarRoot.init(this, AppTheme.TOOLBAR_LAYOUT_TYPES.TOOLBAR_LAYOUT_NONE);

				
				if( toolbarPois!=null)
				{
					if(appTheme.getToolbarCustomTypePOI()!=null)
						toolbarPois.init(this, appTheme.getToolbarCustomTypePOIType());
					else
						toolbarPois.init(this, AppTheme.TOOLBAR_LAYOUT_TYPES.TOOLBAR_LAYOUT_APPLICATION);
				}
			}else
			{
				if( toolbarMenulists !=null)
					toolbarMenulists.init(this,  AppTheme.TOOLBAR_LAYOUT_TYPES.TOOLBAR_LAYOUT_NONE);
				
				if( toolbarRoot!=null )
					toolbarRoot.init(this,  AppTheme.TOOLBAR_LAYOUT_TYPES.TOOLBAR_LAYOUT_NONE);

				if( toolbarPois !=null)
					toolbarPois.init(this,  AppTheme.TOOLBAR_LAYOUT_TYPES.TOOLBAR_LAYOUT_NONE);
			}
			
		}catch(Exception ex){
			Log.e(TAG, "initToolbars Exception="+ex.getMessage());
		}

	}//initToolbars

	protected boolean isThemeShowToolbar()
	{
		boolean isShown=false;
		try{
			// Same rules as isThemeShowNavigationBar: the root menu follows isToolbarOnRootview,
			// the image view never shows it, and other views always do when toolbars are enabled.
			if(appTheme.isToolbarEnabled()==true)
			{
				if(getCurrentViewSourceID()==CURRENTVIEW_SOURCEID.ROOTMENU)
					isShown=appTheme.isToolbarOnRootview();
				else if(getCurrentViewSourceID()!=CURRENTVIEW_SOURCEID.IMAGEVIEW )
					isShown=true;
					
	
			}
		}catch(Exception ex){
			Log.e(TAG, "isThemeShowToolbar()="+ex.getMessage());
		}
		return isShown;
	}//isThemeShowToolbar
	
	protected boolean isThemeToolbarEnabled()
	{
		if(appTheme.isToolbarEnabled()==true)
			return true;
		return false;
	}//isThemeToolbarEnabled
	
	protected boolean isThemeToolbarOnRootview()
	{
		if(appTheme.isToolbarOnRootview()==true)
			return true;
		return false;
	}//isThemeToolbarOnRootview
	
	protected int getToolbarHeight()
	{
		int toolbarHeight=0;
		
		try{
			// Measures only the menu-list toolbar. Its LayoutParams height is tried first, then
			// the laid-out height. If neither is positive, or the toolbar is hidden, the
			// configured BOTTOM_TOOLBAR_HEIGHT converted to pixels is returned, so this never
			// returns 0 by itself.
			if(isThemeShowToolbar()==true  && toolbarMenulists!=null && toolbarMenulists.viewLayout!=null)
			{
				ViewGroup.LayoutParams params=toolbarMenulists.viewLayout.getLayoutParams();
				if(params!=null)
					toolbarHeight=params.height;
				
				// MATCH_PARENT (-1) and WRAP_CONTENT (-2) are not sizes, so the measured height is
				// used instead; that height is 0 until the first layout pass.
				if(toolbarHeight<=0)
					toolbarHeight=toolbarMenulists.viewLayout.getHeight();
				
				if(toolbarHeight>0)
					return toolbarHeight;
			}
			
		}catch(Exception ex){
			Log.e(TAG, "getToolbarHeight()="+ex.getMessage());
		}
		//fall back to the configured default height
		toolbarHeight=ConvertToPixelFromDP(Config.BOTTOM_TOOLBAR_HEIGHT);
		return toolbarHeight;
	}//getToolbarHeight
	
	protected int getRootToolbarHeight()
	{
		int toolbarHeight=0;
		
		// Gives 0 unless the toolbar is shown and placed on the root view; then it reuses the
		// menu-list toolbar height.
		if(isThemeShowToolbar()==true && appTheme.isToolbarOnRootview() && toolbarRoot!=null)
			toolbarHeight=getToolbarHeight();
		
		return toolbarHeight;
	}//getRootToolbarHeight
	
	//==============================================================================================
	//Place toolbar in view layout body
	//==============================================================================================
	@Override
	public void adjustToolbarTheme(ViewGroup viewLayout)
	{
		try{
			if(viewLayout!=null)
			{
				// The outer layout always gets the theme color or the bundled toolbar_background.
				viewLayout.setVisibility(View.VISIBLE);
				if(appTheme.getColorToolbarBackground()!=null)
	        		  viewLayout.setBackgroundColor(appTheme.getColorToolbarBackground());
	        	else
	        		  viewLayout.setBackgroundResource(R.drawable.toolbar_background);
				
				// Inner containers are recolored, and made VISIBLE, only when a custom color
				// exists; otherwise they keep their layout backgrounds so the bundled drawable
				// shows through.
				if(appTheme.getColorToolbarBackground()!=null){
                //inner background :
				    adjustToolbarBackFor(viewLayout, R.id.toolbar_default_container);
					adjustToolbarBackFor(viewLayout, R.id.toolbar_menu_container);
					adjustToolbarBackFor(viewLayout, R.id.toolbar_poi_container);
					adjustToolbarBackFor(viewLayout, R.id.toolbar_root_container);
					adjustToolbarBackFor(viewLayout, R.id.toolbar_searchview_container);
					adjustToolbarBackFor(viewLayout, R.id.toolbar_progressbar_container);
				}
				
				 
				 //
				 //Adjust titles:
				 //
				View textView = (View) viewLayout.findViewById(R.id.toolbar_textProgressBar);
		  		// The instanceof check guards against layouts where this id belongs to a view
		  		// other than a TextView.
		  		if(textView!=null && textView instanceof TextView )
		  		{
		  			TextView title=(TextView)textView;
		  			Integer color=appTheme.getColorToolbarTitle();
		  	  		if(color!=null)
		  	  			title.setTextColor(color);
		  	  		else
		  	  			title.setTextColor(getResources().getColor(R.color.ToolbarTitleColor));
		  	  		
		  	  		if(fontCustomTypeFace!=null )
		  	  			title.setTypeface(fontCustomTypeFace);
		  		}
		  		
				 //adjust border line
				View toolbarShadow = viewLayout.findViewById(R.id.toolbar_horline);
				if( toolbarShadow!=null)
				{
			  		if(appTheme.isToolbarShowHorLine()==true)
			  			toolbarShadow.setVisibility(View.VISIBLE);	
			  		else
			  			toolbarShadow.setVisibility(View.GONE);	
				}
		    	
		    	// Asks for a new layout pass after the visibility and background changes above.
		    	viewLayout.requestLayout();
			}
		}catch(Exception ex)
		{
			Log.e(TAG, "adjustToolbarTheme()="+ex.getMessage());
		}

	}//adjustToolbarTheme
	//----------
	private void adjustToolbarBackFor(ViewGroup viewLayout,int idview)
	{
		try{
			// An id not present in this layout is skipped without error.
			View view=viewLayout.findViewById(idview);
			if(view!=null)
			{
				view.setVisibility(View.VISIBLE);
				if(appTheme.getColorToolbarBackground()!=null)
	        		  view.setBackgroundColor(appTheme.getColorToolbarBackground());
	        	else
	        		  view.setBackgroundResource(R.drawable.toolbar_background);
			}
		}catch(Exception ex)
		{
			Log.e(TAG, "adjustToolbarBackFor()="+ex.getMessage());
		}
	}//adjustToolbarBackFor
	//==============================================================================================
	//Set color to view layout body
	//==============================================================================================
	protected void adjustPageBackgroundTheme(ViewGroup viewLayout,ListView childListView)
	{
		try{
			// The page itself is themed first; the list is then made fully transparent (alpha 0)
			// with no dividers, so the page background shows behind its rows.
			adjustPageBackgroundTheme(viewLayout);
		  		  
		  		if(childListView!=null)
		  		{
			  		  childListView.setBackgroundColor(Color.argb(0, 255, 255, 255));
			  		  childListView.setDividerHeight(0);
		  		}
		}catch(Exception ex)
		{
			Log.e(TAG, "adjustPageBackgroundTheme()="+ex.getMessage());
		}
	}//adjustPageBackgroundTheme
	//----------
	protected void adjustPageBackgroundTheme(ViewGroup viewLayout)
	{
		if(viewLayout!=null){
		try{
				viewLayout.setVisibility(View.VISIBLE);
		        // The theme page color wins; otherwise the bundled viewcontent_background is used.
		        if(appTheme.getColorMenuPageBackground()!=null)
		        	  viewLayout.setBackgroundColor(appTheme.getColorMenuPageBackground());
		        else
		        		  viewLayout.setBackgroundResource(R.drawable.viewcontent_background);
		        
		}catch(Exception ex)
		{
			Log.e(TAG, "adjustPageBackgroundTheme()="+ex.getMessage());
		}
		}
	}//adjustPageBackgroundTheme
	
	@Override
	protected void adjustTextViewTheme(TextView ctrl, Integer defaultColor, Integer themeColor)
	{
    	try{
    		// defaultColor is a color resource id, resolved only when themeColor is null; the
    		// shared font is applied either way.
    		if(ctrl!=null)
    		{
    	  		if(themeColor!=null)
    	  			ctrl.setTextColor(themeColor);
    	  		else
    	  			ctrl.setTextColor(getResources().getColor(defaultColor));
    			
    			if(fontCustomTypeFace!=null )
    	  			ctrl.setTypeface(fontCustomTypeFace);
    	  		
    		}
    	}catch(Exception ex)
    	{
    		Log.e(TAG, "adjustTextViewTheme()="+ex.getMessage());
    	}
		
	}//adjustTextViewTheme
	//==============================================================================================
	//Set color to view cells in menu related dialogs
	//==============================================================================================
	public void setToMenuitemTitleColor(TextView text, boolean active)
	{
		try{
			if(text!=null)
			{
				// Active text takes the menu title color, or the MenuitemTitleActive state list;
				// inactive text takes the menu subtitle color, or MenuitemSubtitleActive.
				if(active==true)
				{
					Integer intColor=appTheme.getColorMenuTitle();
			  		if(intColor!=null)		  		
			  			text.setTextColor(intColor);
			  		else
			  			text.setTextColor(getResources().getColorStateList(R.color.MenuitemTitleActive));
				}
				else{
					Integer intColor=appTheme.getColorMenuSubtitle();
			  		if(intColor!=null)		  		
			  			text.setTextColor(intColor);
			  		else
			  			text.setTextColor(getResources().getColor(R.color.MenuitemSubtitleActive));
				}
				if(fontCustomTypeFace!=null )
	  				text.setTypeface(fontCustomTypeFace);
			}
			
		}catch(Exception ex)
		{
			Log.e(TAG, "setToMenulistTitleColor()="+ex.getMessage());
		}
		
	}//setToMenuitemTitleColor
	//-------------------
	public void setToMenuitemBackgroundSolidColor(View view)
	{
		if(view!=null)
		{
			try{
				// Without a theme color, the bundled menuitem_background drawable is set. This
				// call uses setBackground directly, with no platform version branch.
				Integer intColor=appTheme.getColorMenuBackground();
				if(intColor!=null)		
					view.setBackgroundColor(intColor);
					
				else
					view.setBackground(getResources().getDrawable(R.drawable.menuitem_background));
			}catch(Exception ex)
			{
				Log.e(TAG, "setToMenuitemBackgroundSolidColor()="+ex.getMessage());
			}
		}
	}//setToMenuitemBackgroundSolidColor
	
	
	public void setToMenuitemHeight(ViewGroup view)
	{
		if(view!=null)
		{
			try{
				// The value is in dp and must lie between 20 and 200; null or out of range uses
				// 60. For example, 10 or 250 becomes 60, while 80 is kept. It is applied as a
				// minimum height, so taller content can still grow the cell.
				Integer intColor=appTheme.getMenuCellHeight();
				if(intColor==null || intColor.intValue()<20 || intColor.intValue()>200)
					intColor=60;
				
				int hpixel=getPixelFromDp(intColor);
				
				view.setMinimumHeight(hpixel);
			}catch(Exception ex)
			{
				Log.e(TAG, "setToMenuitemHeight()="+ex.getMessage());
			}
		}//view!=null
		
	}//setToMenuitemHeight
	
	@Override
	protected void setViewBackgroundIn(ViewGroup viewLayout, int resid, Integer color1, Integer color2)
	{
		try{
			if(viewLayout!=null)
			{
				// A positive resid selects that child view, falling back to the layout itself when
				// the id is not found; resid 0 or below styles the layout directly.
				View view=viewLayout;
				if(resid>0)
				{
					view =viewLayout.findViewById(resid);	
					if(view==null)
						view=viewLayout;
				}
				if(view!=null)
				{
			  		// color1 alone gives a solid fill, and both colors give a top-to-bottom
			  		// gradient. A null color1 leaves the background unchanged, whatever color2 is.
			  		if(color1!=null && color2==null)
			  		{  
			  			view.setBackgroundColor(color1);
			  			return;
			  		}
			  		if( color1!=null && color2!=null )
			  		{
				  		GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
				  	            new int[] {color1,color2});
				  		gd.setStroke(1, color2);
				  		
				  		if(Build.VERSION.SDK_INT>16)
				  			view.setBackground(gd);
						else
							view.setBackgroundDrawable(gd);
				  		
				  		return;
			  		}
				  		
				}
			}
				
  	  		
		}catch(Exception ex)
		{
			Log.e(TAG, "adjustPageBackgroundTheme()="+ex.getMessage());
		}

	}//setViewBackgroundIn
	//==============================================================================================
	//Set color to some menu cell layout
	//==============================================================================================
	@Override
	protected void adjustMenuListRowTheme(ViewGroup cellview)
	{
		try{
			if(cellview!=null)
			{
				// The cell is themed in order: minimum height, then background, then border color,
				// then arrow color.
				setToMenuitemHeight(cellview);
		    			
	    		// Solid mode needs only the menu background color. Gradient mode needs both
	    		// gradient colors; if either is missing, the cell keeps its layout background.
	    		if(appTheme.isMenuBackgroundGradient()==false )
	    		{
	    			if(appTheme.getColorMenuBackground()!=null)
	    			{
	    				setViewBackgroundIn(cellview, R.id.menulistitem_background, appTheme.getColorMenuBackground(),null);
	    			}
	    		}else
	    		{
	    			if( appTheme.getColorGradientMenuCellBackground1()!=null && appTheme.getColorGradientMenuCellBackground2()!=null)
					{
	    				int colorTop=appTheme.getColorGradientMenuCellBackground1();
						int colorBottom=appTheme.getColorGradientMenuCellBackground2();
	    				setViewBackgroundIn(cellview, R.id.menulistitem_background, colorTop, colorBottom);
					}
	    		}
	    		
	    		//Update border color only:
				if(appTheme.getColorMenuCellBorder()!=null)
				{
					View border = cellview.findViewById(R.id.menulistitem_border);
					if(border!=null)
					{
						border.setBackgroundColor(appTheme.getColorMenuCellBorder());
					}						
				}
				themeSetArrowColor(cellview);
				
			}//cellview!=null
			
		}	catch(Exception ex)
		{
			Log.e(TAG, "adjustMenuListRowTheme()="+ex.getMessage());
		}
		
	}//adjustMenuListRowTheme

	//----------
	protected void themeSetArrowColor(View view)
	{
		try{
			
			// Recolors the arrow only when its ImageView background is a LayerDrawable with at
			// least two layers. Each of the first two layers must be a RotateDrawable wrapping a
			// GradientDrawable, and any other layer is skipped.
			if(view==null || appTheme.getColorMenuItemArrow()==null)
				return;
			
			View v = view.findViewById(R.id.imagearrow);
			if(v==null || v instanceof ImageView ==false)
				return;
			ImageView img=(ImageView)v;
			Drawable drarrow = img.getBackground();
			if(drarrow==null || drarrow instanceof LayerDrawable ==false)
				return;
			
			LayerDrawable arrow=(LayerDrawable)drarrow;
			int itemCount=arrow.getNumberOfLayers();
			
			if(itemCount>1)
			{
				//only the first two layers carry the arrow strokes
				for(int i=0; i<2 ; i++)
				{
					Drawable dritem=arrow.getDrawable(i);
					if(dritem!=null && (dritem instanceof RotateDrawable ))
					{
						Drawable itemdrs=((RotateDrawable)dritem).getDrawable();
						if(itemdrs!=null && itemdrs instanceof GradientDrawable)
						{
							GradientDrawable item=(GradientDrawable)itemdrs;
							// mutate gives this drawable its own state, so the new stroke does not
							// spread to other views built from the same resource.
							GradientDrawable item1=(GradientDrawable) item.mutate();
							// The arrow strokes are redrawn 3dp wide in the theme arrow color.
							item1.setStroke(ConvertToPixelFromDP(3), appTheme.getColorMenuItemArrow());
						}
						
					}
				}//for

				// The changed drawable is set back as the background so the view redraws with the
				// new strokes.
				if(Build.VERSION.SDK_INT>16)
					img.setBackground(arrow);
				else
					img.setBackgroundDrawable(arrow);
					
			}
		
			
		} catch(Exception ex){
			Log.e(TAG, "themeSetArrowColor()="+ex.getMessage());
		}
	}//themeSetArrowColor
	
	
    private void adjustMenuListFooterTheme(ViewGroup cellview)
	{
		try{
			// Nothing changes unless the theme has a solid menu color or a complete gradient pair;
			// a border color on its own is not enough.
			boolean hasColor=appTheme.getColorMenuBackground()!=null;
			boolean hasBorderColor=appTheme.getColorMenuCellBorder()!=null;
			boolean hasGradientColor=appTheme.isMenuBackgroundGradient()==true 
				&& appTheme.getColorGradientMenuCellBackground1()!=null && appTheme.getColorGradientMenuCellBackground2()!=null;
			
			
			
			if(cellview==null || (hasColor==false && hasGradientColor==false ))
				return;
			
			View v = cellview.findViewById(R.id.menulistfooter);
			// The footer must be an ImageView whose background is a LayerDrawable with more than
			// one layer.
			if(v==null || v instanceof ImageView ==false)
				return;

			Drawable backgr = v.getBackground();
			if(backgr==null || backgr instanceof LayerDrawable ==false)
				return;
			
			LayerDrawable background=(LayerDrawable)backgr;
			int itemCount=background.getNumberOfLayers();
			
			if(itemCount>1)
			{
				// This loop visits only index 1, the second layer.
				for(int i=1; i<2 ; i++)
				{
					Drawable dritem=background.getDrawable(i);
					if(dritem==null|| (dritem instanceof GradientDrawable ==false))
						continue;
					
					GradientDrawable item=(GradientDrawable)dritem;
					GradientDrawable item1=(GradientDrawable) item.mutate();
					if(hasBorderColor==true)
						item1.setStroke(ConvertToPixelFromDP(1), appTheme.getColorMenuCellBorder());
					// In gradient mode the footer takes the bottom gradient color, so it continues
					// the lower color of the cells above it.
					if(hasGradientColor==true )
						item1.setColor(appTheme.getColorGradientMenuCellBackground2());	
					else
						item1.setColor(appTheme.getColorMenuBackground());	
				}

					
			}
		
			
		} catch(Exception ex){
			Log.e(TAG, "adjustMenuListFooterTheme()="+ex.getMessage());
		}
	}//adjustMenuListFooterTheme

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private void setGradientColorsFor(GradientDrawable item, int[] colors)
	{
		if(Build.VERSION.SDK_INT>16)
		{
		}
		
	}//setGradientColorsFor

	protected void PoiViewTabhostTheme(TabHost tabhost)
	{
		try{
			// Only the first child of the tab host gets the menu background.
			if(tabhost!=null && tabhost.getChildCount()>0)
	    	{
			    setToMenuitemBackgroundSolidColor(tabhost.getChildAt(0));
	    	}//tabhost
			
		
		} catch(Exception ex){
			Log.e(TAG, "PoiViewTabhostTheme()="+ex.getMessage());
		}
		
	}//PoiViewTabhostTheme
	
	public void PoiViewBodyBackgroundTheme(View view)
	{
		setToMenuitemBackgroundSolidColor(view);
	}//PoiViewBodyBackgroundTheme

	public void PoiViewBodyItemsTextColorTheme(TextView view)
	{
		setToMenuitemTitleColor(view, true);
	}//PoiViewBodyItemsTextColorTheme
	
    public void PoiViewBodyItemsBorderColorTheme(View border)
	{
		// border must be non-null whenever the theme has a cell border color.
		if(appTheme.getColorMenuCellBorder()!=null)
		{
			border.setBackgroundColor(appTheme.getColorMenuCellBorder());
		}	
	}//PoiViewBodyItemsBorderColorTheme
	
	public void PoiViewBodyItemsBackgroundColorTheme(View view)
	{
		// Sets the solid menu color if there is one, then the arrow color on any arrow inside the
		// view.
		if(appTheme.getColorMenuBackground()!=null)
		{
			view.setBackgroundColor(appTheme.getColorMenuBackground());
		}
		
		themeSetArrowColor(view);
	}//PoiViewBodyItemsBackgroundColorTheme
	
	/**
	 * set color to active tab and passive tab
	 * @param tabview
	 * @param label
	 */
	protected void adjustPoiTabTheme(View tabview, TextView label)
	{
		// Changes nothing unless both title colors exist and either both solid tab colors or all
		// four gradient colors exist.
		boolean hasBackColor=false;
		boolean hasTitleColor=false;
		boolean hasGradientBackColor=false;
		try{
			hasBackColor=appTheme.getColorPoiTabBackEnabled()!=null && appTheme.getColorPoiTabBackDisabled()!=null ;
			hasTitleColor=appTheme.getColorPoiTabTitleEnabled()!=null && appTheme.getColorPoiTabTitleDisabled()!=null ;
			hasGradientBackColor=appTheme.isPoiTabBackGradient()==true && 
					appTheme.getColorGradientPoiTabBackEnabled1()!=null && appTheme.getColorGradientPoiTabBackEnabled2()!=null 
					&& appTheme.getColorGradientPoiTabBackDisabled1()!=null && appTheme.getColorGradientPoiTabBackDisabled2()!=null ;
			
			if(tabview!=null && (hasBackColor || hasGradientBackColor) && hasTitleColor==true  )
			{
				if(label!=null)
				{
					// Each state entry pairs with the color at the same position: an unselected
					// tab shows the disabled title color, and a selected one shows the enabled
					// color.
					ColorStateList colorStateList = new ColorStateList(
					        new int[][]{
					                new int[]{-android.R.attr.state_selected},  // unselected
					                new int[]{android.R.attr.state_selected}  // selected
					        },
					        new int[] {
					        		appTheme.getColorPoiTabTitleDisabled(),  //unselected
					        		appTheme.getColorPoiTabTitleEnabled()   //selected
					        }
					);
					label.setTextColor(colorStateList);
					
					
					// Redraws the label at once with its new colors.
					label.invalidate();
			  			
			  		if(fontCustomTypeFace!=null )
			  			label.setTypeface(fontCustomTypeFace);

				}//label!=null					
					
				
				Drawable backdr=tabview.getBackground();
				// Only a tab whose background is already a StateListDrawable gets a new one; other
				// backgrounds are left alone.
				if(backdr!=null && backdr instanceof StateListDrawable )
				{
		            Drawable selected=null;
		            Drawable unselected=null;
		            								
					// In gradient mode only the second color of each pair is used, filling layer 1
					// of the bundled tab drawables.
					if(hasGradientBackColor==true)
					{
						selected=getAndSetColorInLayerDrawable(R.drawable.poiview_tab_selected, 1, appTheme.getColorGradientPoiTabBackEnabled2());
						unselected=getAndSetColorInLayerDrawable(R.drawable.poiview_tab_unselected, 1, appTheme.getColorGradientPoiTabBackDisabled2());
					}else{
						selected=getAndSetColorInLayerDrawable(R.drawable.poiview_tab_selected, 1, appTheme.getColorPoiTabBackEnabled());
						unselected=getAndSetColorInLayerDrawable(R.drawable.poiview_tab_unselected, 1, appTheme.getColorPoiTabBackDisabled());			
					}
					
					// The states mirror the title color list, so the background and the text
					// switch together when the tab is selected.
					StateListDrawable states = new StateListDrawable();
		            states.addState(new int[] {-android.R.attr.state_selected }, unselected);
		            states.addState(new int[] {android.R.attr.state_selected }, selected);
		            
		            if(Build.VERSION.SDK_INT>16)
		  				tabview.setBackground(states);
					else
						tabview.setBackgroundDrawable(states);
					
				}//background is statelist			
				
			}//has colors
		
	} catch(Exception ex){
		Log.e(TAG, "adjustPoiTabTheme()="+ex.getMessage());
	}
		
}//adjustPoiTabTheme

/**
 * Loads a drawable resource and sets the fill color of the layer at index when that layer is a
 * GradientDrawable. The drawable is returned even when it is not a LayerDrawable or has too few
 * layers, and in that case it is not recolored.
 */
private  Drawable getAndSetColorInLayerDrawable(int resid, int index, int color)
{
	Drawable drawable=getResources().getDrawable(resid);
	if(drawable!=null && drawable instanceof LayerDrawable)
	{
		LayerDrawable background=(LayerDrawable)drawable;
		if(background.getNumberOfLayers()>index)
		{
			Drawable dritem=background.getDrawable(index);
			if(dritem!=null && dritem instanceof GradientDrawable)
			{
				GradientDrawable item=(GradientDrawable)dritem;
				item.setColor(color);
			}
		}
	}//drawable!=null
	return drawable;
}//getAndSetColorInLayerDrawable

	@Override
protected void PlayNotificationSound()
{
	try {
        // Plays the device's default notification sound on the UI thread; an inner failure is
        // logged inside the Runnable, because it happens after this method has returned.
        runOnUiThread(new Runnable() {
        	@Override
        	public void run() {
        		
        		try {
        			Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION );
                    Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), notification);
                    r.play();
        		}catch(Exception e){
        			Log.e(TAG, "PlayNotificationSound run ex="+e.getMessage());
        		}
			}
        });
        
    } catch(Exception ex) {
		 Log.e(TAG, "PlayNotificationSound ex="+ex.getMessage());
	}

}//PlayNotificationSound	
	//==============================================================================================
	//Show small message
	//==============================================================================================
@Override
public void ShowShortMessage(int msgid)
{
	try{
		// Each toast is themed before it is shown, so the popup colors and font apply to every
		// short and long message.
		Toast toast=Toast.makeText(this, msgid, Toast.LENGTH_SHORT);
		adjustToastViewTheme(toast);
        toast.show();
	}catch(Exception ex){
		Log.e(TAG, "ShowShortMessage Exception="+ex.getMessage());
	}
}//ShowShortMessage
//----------
@Override
public void ShowLongMessage(int msgid)
{
	try{
	 Toast toast=Toast.makeText(this, msgid, Toast.LENGTH_LONG);
	 adjustToastViewTheme(toast);
     toast.show();
	}catch(Exception ex){
		Log.e(TAG, "ShowLongMessage Exception="+ex.getMessage());
	}
}//ShowLongMessage
//----------
@Override
public void ShowLongMessage(String text)
{
	try{
	 Toast toast=Toast.makeText(this, text, Toast.LENGTH_LONG);
	 adjustToastViewTheme(toast);
     toast.show();
	}catch(Exception ex){
		Log.e(TAG, "ShowLongMessage Exception="+ex.getMessage());
	}
}//ShowLongMessage
//----------
protected void adjustToastViewTheme(Toast toast)
{
	try{
		// Theming applies only when popup messages are enabled; the background and text colors
		// each change only when set, and the message text is found by the platform id
		// android.R.id.message.
		if(toast!=null && appTheme.isPopupMessageEnabled()==true)
		{
			if(appTheme.getColorPopupMessageBackground()!=null)
				toast.getView().setBackgroundColor(appTheme.getColorPopupMessageBackground());
			TextView text = (TextView)  toast.getView().findViewById(android.R.id.message);
			if(text!=null )
			{
				if(appTheme.getColorPopupMessageText()!=null)
					text.setTextColor(appTheme.getColorPopupMessageText());
				
				if(fontCustomTypeFace!=null)
					text.setTypeface(fontCustomTypeFace);
			}

		}//toast!=null && theme enabled
		
	} catch(Exception ex) {
		Log.e(TAG, "adjustToastViewTheme()="+ex.getMessage());
	}
}//adjustToastViewTheme

//==============================================================================================
//Swipe Gesture defaut handling on root menu
//==============================================================================================
   /**
    * Installs swipe handling on the given view: swipe right goes back,
    * double press shows the root menu.
    * @param view
    */
  protected void addGestureHandlerToMenuBackground(ViewGroup view)
  	{
	  	  // Only two gestures act: swipe right goes back and double press opens the root menu;
	  	  // every other callback is empty.
	  	  view.setOnTouchListener(new OnSwipeTouchListener(view) {
				
				@Override
				public void onSwipeTop(View itemview) {
				}
				
				@Override
				public void onSwipeRight(View itemview) {
					NavigateToPreviousScreen();
				}
				
				@Override
				public void onSwipeLeft(View itemview) {
				}
				
				@Override
				public void onSwipeBottom(View itemview) {
				}
				
				@Override
				public void onSinglePress(View itemview) {
				}
				
				@Override
				public void OnDoublePress(View itemview) {
					ShowRootMenu();

				}
				
				@Override
				public void onLongTap(View itemview) {
				}
			});
  	}//addGestureHandlerToMenuBackground
  
  //==============================================================================================
  //menuheader handling
  //==============================================================================================
  	  protected void ShowTableHeaderImage(ViewGroup vLayout, LocalMenuList menulist)
	    {
	  		// Uses the bundled default header image, fits it to the width and centers it, and
	  		// registers this activity so the MenuHeader callbacks below receive the header's
	  		// gestures.
	  		HeaderViewConfig headerConfig=new HeaderViewConfig(this, vLayout, menulist);
	  		headerConfig.residDefaultImage=R.drawable.tableheader_default;
	  		headerConfig.fitImageToWidth=true;
	  		headerConfig.centerImage=true;
	  		headerConfig.addEventListener(this);
			ShowTableHeaderImage(vLayout,  headerConfig);
	    }//ShowTableHeaderImage
	  	  //----------
	  	  protected void ShowTableHeaderImage(ViewGroup parentLayout, HeaderViewConfig headerConfig) 
	  	  {
	  		 try{
	  			 // initSubviews runs only when both arguments are non-null; a null argument or a
	  			 // failed init only logs a warning.
	  			 if(parentLayout==null || headerConfig==null || headerConfig.initSubviews(this, parentLayout)==false )
	  			 {
	  				Log.w(TAG, "ShowTableHeaderImage param error");
	  			 }
	  			else if(headerConfig.headerView!=null)
	  			{
	  				setTableHeaderImage(headerConfig);
	  			}
	  			else
	  				Log.w(TAG, "ShowTableHeaderImage invalid init");
	  		 }catch(Exception ex){
	  			 Log.e(TAG, "ShowTableHeaderImage Exception="+ex.getMessage());
	  		 }
	  	  }//ShowTableHeaderImage
	  	  //----------
	  	  protected void setTableHeaderImage(FrameLayout header, LocalMenuList menulist)
		    {
	  		 	// Same setup as ShowTableHeaderImage, but the header is built inside the given
	  		 	// FrameLayout.
	  		 	HeaderViewConfig headerConfig=new HeaderViewConfig(this, header, menulist);
		  		headerConfig.residDefaultImage=R.drawable.tableheader_default;
		  		headerConfig.fitImageToWidth=true;
		  		headerConfig.centerImage=true;
		  		headerConfig.addEventListener(this);
	  			if(headerConfig.initSubviews(this, header)==true )
	  			{
	  				setTableHeaderImage(headerConfig);
	  			}else
		  			 Log.w(TAG, "setTableHeaderImage initSubviews error");
		  			 
		    }//setTableHeaderImage
	  	  //----------
	  	  protected void setTableHeaderImage(HeaderViewConfig headerConfig)
	  	  {
	  		 try{
	  			// Only sets the header's visibility from database readiness; INVISIBLE keeps the
	  			// header's space in the layout while the data is not ready.
	  			if(headerConfig==null || headerConfig.headerView==null)
	  			{
	  				Log.e(TAG, "setTableHeaderImage HeaderViewConfig is not initialized");
	  			}
	  			else {
	  				//hide the header until the database is ready
	  				if(database.isReady()==false){
	  					headerConfig.headerView.setVisibility(View.INVISIBLE);
	  				}
	  				else{
	  					headerConfig.headerView.setVisibility(View.VISIBLE);
	  				}//isReady
	  				
	  			}
	  				
	  		 }catch(Exception ex){
	  			 Log.e(TAG, "setTableHeaderImage Exception="+ex.getMessage());
	  		 }
	  	  }//setTableHeaderImage
	  	
	  	
	  	  protected void changeMenuHeaderImageIfOn( ListView vLayout, String fnameDownloaded, LocalMenuList menulist)
	         {
	  		 	try{
	  			 
	  			 // Rebuilds the header only when the downloaded file matches the list's header
	  			 // image name, ignoring case, so other downloads leave it as it is.
	  			 if(vLayout!=null && menulist!=null && fnameDownloaded!=null 
	  					 && fnameDownloaded.equalsIgnoreCase( menulist.getMenuListHeaderImageName(menulist.getMenuListID() ))==true)
	  			 {
	  				ShowTableHeaderImage(vLayout, menulist);
	  			 }
	  			 
	  		 	}catch(Exception ex){
	  		 		Log.e(TAG, "changeMenuHeaderImageIfOn Exception="+ex.getMessage());
	  		 	}
	         }//changeMenuHeaderImageIfOn
	  
	  	  protected void addTableListHeaderStaticImage(ListView vLayout, int residpic)
	  	  {
	  		  if(vLayout!=null )
	  		  {
	  			  try{
	  			  // Inflates a fresh header, shows the given image resource, hides its web view,
	  			  // and adds it to the list.
	  			  FrameLayout header= (FrameLayout) getLayoutInflater().inflate(R.layout.menulistheader,null);
	  			  if(header!=null)
	  			  {
	  				  View vimg = header.findViewById(R.id.tvheaderimage);
	  				  View vweb = header.findViewById(R.id.tvheaderweb);
	  				  // The image is set only when both views exist in the inflated layout.
	  				  if(vimg!=null && vweb!=null)
	  				  {
	  					  ImageView imageDest=(ImageView)vimg;
	  					  if(imageDest!=null)
	  					  {
	  						  imageDest.setVisibility(View.VISIBLE);
	  						  imageDest.setImageResource(residpic);
	  					  }
	  					  vweb.setVisibility(View.GONE);
	  				  }//vimg!=null && vweb!=null
	  				  
	  				  vLayout.addHeaderView(header);
	  			  }//header!=null
	  			
	  			  }catch(Exception ex){
	  				  Log.e(TAG, "addTableListHeaderStaticImage Exception="+ex.getMessage());
	  			  }
	  		  }//vLayout!=null
	  	  }//addTableListHeaderStaticImage
	  	  //----------
	  	  
	  	  protected void ShowTableFooter(ListView vLayout)
	  	  {
	  		if(vLayout!=null)
	  		{
		  		try{
		  		// A fresh footer is inflated and themed before it is added to the list.
		  		ViewGroup footer = (ViewGroup) getLayoutInflater().inflate(R.layout.menulist_footer,null);
		  		if(footer!=null)
		  		{
		  			vLayout.removeFooterView(footer);
		  			adjustMenuListFooterTheme(footer);
		  			vLayout.addFooterView(footer);
		  		}
		  		}catch(Exception ex){
		  			Log.e(TAG, "ShowTableFooter Exception="+ex.getMessage());
		  		}
	  		}//vLayout!=null
	  	  }//ShowTableFooter
	  	//---------------------------------------------------------
	  	//header events
	  	//---------------------------------------------------------
		@Override
		public void MenuHeaderClicked(View view) {
		}//MenuHeaderClicked
		@Override
		public void MenuHeaderSwipeLeft(View view) {
		}//MenuHeaderSwipeLeft
		@Override
		public void MenuHeaderSwipeRight(View view) {
			// Swiping right on the header goes back, matching the swipe gesture on the menu
			// background.
			NavigateToPreviousScreen();
		}//MenuHeaderSwipeRight
		@Override
		public void MenuHeaderSwipeUp(View view) {
		}//MenuHeaderSwipeUp
		@Override
		public void MenuHeaderSwipeDown(View view) {
		}//MenuHeaderSwipeDown
		@Override
		public void MenuHeaderDoubleTapped(View view) {
		}//MenuHeaderDoubleTapped
		@Override
		public void MenuHeaderLongTapped(View view) {
		}//MenuHeaderLongTapped
	  
	@Override
	public void DownloadDialogProgressReport(int count, int current,	String bytesLoadedStr) 
	{		
		super.DownloadDialogProgressReport(count, current, bytesLoadedStr);
    	
		// The notification is cleared only when no download is running and the report is
		// incomplete; otherwise bad values are replaced and the progress notification is updated.
		if(isDownloadInProgress()==false && (count<=0 || current<0 || bytesLoadedStr==null))
			clearProgressStatusBarMessage();
		else{
			// A count of 0 or less sets count to 100, and then current is read directly as a
			// percent; a negative current becomes 90.
			if(count<=0)
				count=100;
			if(current<0)
				current=90;
			// Converts to a percent plus 1, kept within 1..99. For example, count 40 and current
			// 10 give 25+1=26; current 40 gives 101, which becomes 99; current 0 gives 1.
			if(count!=100)
				current=(int)((((float)current)/((float)count))*100f)+1;
			if(current==0)
				current=1;
			if(current>=100)
				current=99;
			
			// A null byte string shows the generic "downloading" text instead.
			updateProgressStatusBarMessage(current,(  (bytesLoadedStr==null) ? RES.getStringFor(this, R.string.downloading) :bytesLoadedStr ) );
		}
	}//DownloadDialogProgressReport 
	  	//---------------------------------------------------------
	    //application messages handling
	    //---------------------------------------------------------
		 @Override
		 public void addAppStatusBarMessage( String message )
		 {
			 // App messages always use the application name as their title.
			 addStatusBarMessage(STATUSBAR_MESSAGE_ID.APP,Config.APPLICATION_NAME, message );
		 }//addAppStatusBarMessage

		@Override
		public void addAppStatusBarMessage(int residString) {
			addAppStatusBarMessage(RES.getStringFor(this, residString));
		}//addAppStatusBarMessage

		
	    public void updateAppStatusBarMessage(int residString) {
	    	updateStatusBarMessage(STATUSBAR_MESSAGE_ID.APP,RES.getStringFor(this, residString),0);
	    }//updateAppStatusBarMessage	    
	    public void updateAppStatusBarMessage( String message) {
	    	updateStatusBarMessage(STATUSBAR_MESSAGE_ID.APP,message, 0);
	    }//updateAppStatusBarMessage	    

		//---------
		@Override
		public void clearAppStatusBarMessage() {
			clearStatusBarMessage(STATUSBAR_MESSAGE_ID.APP);
		}//clearAppStatusBarMessage

		
		 //---------------------------------------------------------
	    //progress message handling
	    //---------------------------------------------------------
		@Override
		public void initProgressStatusBarMessage() {
			super.initProgressStatusBarMessage();
			// Posts the progress notification with the "downloading" text and an empty bar; later
			// reports go through updateProgressStatusBarMessage.
			addProgressStatusBarMessage(R.string.downloading);
		}//initProgressStatusBarMessage
		
		public void addProgressStatusBarMessage( int residString )
		{
			addProgressStatusBarMessage( RES.getStringFor(this, residString));
		}//addProgressStatusBarMessage

		public void addProgressStatusBarMessage( String message )
		 {
			addStatusBarMessage(STATUSBAR_MESSAGE_ID.PROGRESS,Config.APPLICATION_NAME, message );
		}//addProgressStatusBarMessage
	    
		
	    public void updateProgressStatusBarMessage( int progress, String message)
	    {
	    	updateStatusBarMessage(STATUSBAR_MESSAGE_ID.PROGRESS,message,progress);
	    }//updateProgressStatusBarMessage	    

	    @Override
	    public void clearProgressStatusBarMessage() {
	    	clearStatusBarMessage(STATUSBAR_MESSAGE_ID.PROGRESS);
		}//clearProgressStatusBarMessage
	    
	    
	    //---------------------------------------------------------
	    //sync progress message handling
	    //---------------------------------------------------------
	    
	    @Override
		public void addSyncStatusBarMessage( int residString )
	    {
	    	addSyncStatusBarMessage( RES.getStringFor(this, residString));
	    }//addSyncStatusBarMessage
	    @Override
		public void addSyncStatusBarMessage( String message )
	    {
	    	// Sync messages are shown only while the device is online; offline, any sync
	    	// notification is removed instead.
	    	if(Net.isOnline(this)==true)
	    		addStatusBarMessage(STATUSBAR_MESSAGE_ID.SYNC,Config.APPLICATION_NAME, message );
			else
				clearSyncStatusBarMessage();

	    }//addSyncStatusBarMessage

	    @Override
	    public void updateSyncStatusBarMessage( int progress, int residString)
	    {
	    	updateSyncStatusBarMessage(progress, RES.getStringFor(this, residString));
	    }//updateSyncStatusBarMessage
	    @Override
		public void updateSyncStatusBarMessage( int progress, String message)
	    {
	    	if(Net.isOnline(this)==true)
	    		updateStatusBarMessage(STATUSBAR_MESSAGE_ID.SYNC, message,progress);
			else
				clearSyncStatusBarMessage();

	    }//updateSyncStatusBarMessage	    

	    @Override
		public void clearSyncStatusBarMessage()
	    {
	    	clearStatusBarMessage(STATUSBAR_MESSAGE_ID.SYNC);
	    }//clearSyncStatusBarMessage
	    //---------------------------------------------------------
	    //base message handling
	    //---------------------------------------------------------
	    @Override
		public void addStatusBarMessage( STATUSBAR_MESSAGE_ID id, String title, String message )
		 {
	    	
	    	try{
	    		// Posts the notification for one kind with a title, text, time and icons. A null
	    		// title uses the application name, and a null message posts nothing.
	    		Bitmap bmp=RES.getBitmapFromDrawable(this,R.drawable.ic_app);
	    		if(title==null)
	    			title=Config.APPLICATION_NAME;
	    		
	    		 if(message!=null )
	    		 {
	    			 NotificationCompat.Builder noti=getBuilderFor(id);
	 		    	noti.setContentTitle(title);
					noti.setContentText(message);
					noti.setWhen(System.currentTimeMillis());
					noti.setSmallIcon(mNotifySmalliconRes[id.ordinal()]);
					if(bmp!=null)
						noti.setLargeIcon(bmp);
					// PROGRESS and SYNC are ongoing, cannot be swiped away and start with an empty
					// 0-of-100 bar; APP messages go away when tapped.
					if(id!=STATUSBAR_MESSAGE_ID.APP)
					{
						noti.setAutoCancel(false);
						noti.setOngoing(true);
						noti.setProgress(100, 0, false);
					}
					else{
						noti.setOngoing(false);
						noti.setAutoCancel(true);
					}
					//tapping the app message opens the Rootmenu
					if(id ==STATUSBAR_MESSAGE_ID.APP)
					{
						// Tapping an APP message opens Rootmenu; the intent carries the flag that
						// makes onCreate finish an activity of this class.
						Intent myIntent = new Intent(this, Rootmenu.class);
						myIntent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
						PendingIntent resultPendingIntent = PendingIntent.getActivity(this, 0, myIntent, 0);
						noti.setContentIntent(resultPendingIntent);
					}//STATUSBAR_MESSAGE_ID.APP
					// The ordinal is the notification id, so a new message of the same kind
					// replaces the earlier one.
					int notifyId=id.ordinal();
					mNotificationManager.notify( notifyId, noti.build());
				}//message!=null
				
			}catch(Exception ex)
			{
				Log.e(TAG, "addStatusBarMessage()="+ex.getMessage());
			}
	    	
	    }//addStatusBarMessage


	    
	    private NotificationCompat.Builder getBuilderFor(STATUSBAR_MESSAGE_ID id)
	    {
	    	NotificationCompat.Builder ret=null;
	    	// Returns the cached builder for the kind, creating it when a clear has nulled it.
	    	switch(id)
			{
	    	case APP:
	    		{
	    			if( mNotifyBuilderApp==null)
					{
	    				mNotifyBuilderApp = new NotificationCompat.Builder(getApplicationContext());
					}
	    			ret=mNotifyBuilderApp;
	    			break;
	    		}
			 case PROGRESS:
    		{
    			if( mNotifyBuilderProgress==null)
				{
    				mNotifyBuilderProgress = new NotificationCompat.Builder(getApplicationContext());
				}
    			ret=mNotifyBuilderProgress;
    			break;
    		}
			case SYNC:
			{
				if( mNotifyBuilderSync==null)
				{
					mNotifyBuilderSync = new NotificationCompat.Builder(getApplicationContext());
				}
				ret=mNotifyBuilderSync;
				break;
			}
			default:
				if( mNotifyBuilderApp==null)
				{
					mNotifyBuilderApp = new NotificationCompat.Builder(getApplicationContext());
				}
				ret=mNotifyBuilderApp;
				break;
			}//case
						
	    	return ret;
	    }//getBuilderFor
	    
	    /**
	     * Update status bar text and, for non-APP messages, the progress bar.
	     * A null message clears the notification.
	     * @param id
	     * @param message
	     * @param Progress  used if >=0 and <=100, otherwise the bar is reset to 0; ignored for APP
	     */
	    @Override
	    public void updateStatusBarMessage( STATUSBAR_MESSAGE_ID id, String message, int Progress)
	    {
	    	  if(message!=null)
	    	  {
	    		  // Only the text, small icon and progress change; the title and flags come from
	    		  // the builder's earlier add. After a clear, a fresh builder has neither.
	    		  NotificationCompat.Builder noti=getBuilderFor(id);
	    		  
					noti.setContentText(message);
					noti.setSmallIcon(mNotifySmalliconRes[id.ordinal()]);
	    			if(id!=STATUSBAR_MESSAGE_ID.APP)
					{
							// Progress from 0 to 100 is shown as given; any other value resets the
							// bar to 0, so 150 or -5 both show an empty bar. APP messages get no
							// bar.
							if(Progress>=0 && Progress<=100)
								noti.setProgress(100, Progress, false);
			    		else
			    			noti.setProgress(100, 0, false);
			    	}
					mNotificationManager.notify(  id.ordinal(), noti.build());
			}
			else
				clearStatusBarMessage(id);
		}//updateStatusBarMessage
	    

		@Override
		public void clearStatusBarMessage( STATUSBAR_MESSAGE_ID id)
		 {
			   // Removes the notification and drops its builder, so the next add starts with clean
			   // settings.
			   mNotificationManager.cancel(id.ordinal());
			   
			   switch(id)
	    	    {
	    	    case APP:
	    	   		{
	    	   			mNotifyBuilderApp = null;
	    	   			break;
	    	   		}
	    		case PROGRESS:
	           		{
	           			mNotifyBuilderProgress = null;
	           			break;	       			
	           		}
	    		case SYNC:
	    	   		{
	    	   			mNotifyBuilderSync = null;
	    	   			break;
	    	   		}
	    		default:
	    			mNotifyBuilderApp = null;
	    			break;
	    	    }//case
			 }//clearStatusBarMessage

	    public void clearAllStatusBarMessage()
	    {
	    	// cancelAll removes every notification this app has posted, and all three builders are
	    	// reset.
	    	mNotificationManager.cancelAll();
	    	mNotifyBuilderSync=null;
	    	mNotifyBuilderProgress=null;
	    	mNotifyBuilderApp=null;
	    }//clearAllStatusBarMessage

		@Override
		protected AppTheme getAppTheme() {
			return appTheme;
		}

	
	  //==============================================================================================
	  //Helper functions
	  //==============================================================================================
	  public int getScreenWidth() {
			  // Both screen sizes come from Config for the current display.
			  return(Config.getCurrentDisplayWidth(this));
	  }//getScreenWidth
		public int getScreenHeight() {
			return(Config.getCurrentDisplayHeight(this));
		  }//getScreenHeight
		
		
	  protected int ConvertToPixelFromDP(int dp)
		{
		  Resources r = getResources();
		  // Converts dp to pixels using the display density and drops the fraction; for example,
		  // 3dp at density 2.0 gives 6px, and at 1.5 gives 4px.
		  return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,  dp, r.getDisplayMetrics());
		}//ConvertToPixelFromDP
	
	
}// class
