package com.melrebex.projects.cityapp.ui.forms;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.InputFilter;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melrebex.projects.cityapp.AppTheme;
import com.melrebex.projects.cityapp.ui.Config;
import com.melrebex.projects.cityapp.ui.MenuActionBase;

import info.cityapp.salzburg.R;

import java.util.ArrayList;
import java.util.EventListener;
import java.util.List;

public class ToolbarHandler
{
	private static final String TAG = "ToolbarHandler";
	
	/** notify to change the progress bar state */
	public static boolean IS_PROGRESSBAR_ACTIVE = false;
	
	/** represents an event listener */
	public interface ToolbarEventListener extends EventListener
	{
		/**
		 * notify that a toolbar button was clicked
		 * 
		 * @param sender
		 *            the origin caller of the event
		 * @param item
		 *            the object of the item which raised the event
		 */
		void ToolbarButtonClicked(final ToolbarHandler sender, final ToolbarItem item);

		/**
		 * notify that keyboard was dismissed (i.e. because of search action)
		 * 
		 * @param sender
		 */
		void ToolbarButtonKeyBoardDismissed(final ToolbarHandler sender);
		
		/**
		 * notify that progress bar cancel button was clicked
		 * 
		 * @param sender
		 *            the origin caller of the event
		 */
		public void ToolbarButtonCancelDownload(final ToolbarHandler sender);
	}

	/**
	 * Also the only listener init registers, and the source of resources, inflaters and messages.
	 * While null, nothing loads and dp values convert to 0 px.
	 */
	private MenuActionBase context = null;

	public AppTheme appTheme = null;

	public ViewGroup viewLayout = null;

	private ViewGroup container = null;

	/**
	 * Listeners are notified in registration order, and duplicates are ignored by
	 * addEventListener. init clears this list and re-adds only the activity. The notify loops
	 * iterate it directly, so a callback must not add or remove listeners.
	 */
	protected List<ToolbarEventListener> eventListeners = new ArrayList<ToolbarHandler.ToolbarEventListener>();

	/**
	 * Every add site sets item.index to items.size() before appending, so an item's index equals
	 * its position here. The search Enter handler relies on that.
	 */
	protected List<ToolbarHandler.ToolbarItem> items = new ArrayList<ToolbarHandler.ToolbarItem>();
	
	/**
	 * NO_SUBVIEW also marks the default view built by LoadDefaultToolBarView. The is...Active
	 * checks and switchToProgressBarSubView read this value.
	 */
	public TOOLBAR_SUBVIEW_TYPE activeViewType = TOOLBAR_SUBVIEW_TYPE.NO_SUBVIEW;

	/**
	 * The sub view now in the container. The default view sets it to viewLayout, so search and
	 * progress lookups then search the whole toolbar.
	 */
	private ViewGroup activeView = null;

	private EditText searchText = null;

	private ImageButton searchButton = null;

	private ImageButton progressBarButton = null;
	
	private ProgressBar progressBar = null;
	
	private TextView progressBarText = null;
	
	/**
	 * Read by every load and switch method, so it must be set before the view is loaded.
	 * init(context, type) sets it first for that reason.
	 */
	public AppTheme.TOOLBAR_LAYOUT_TYPES type = AppTheme.TOOLBAR_LAYOUT_TYPES.TOOLBAR_LAYOUT_NONE;
	
	/**
	 * this is a toolbar button type wrapper
	 * 
	 */
	public enum TOOLBAR_BUTTON_TYPE
	{
		TOOLBAR_BUTTON_NONE, /**< this is not a button, so do not do anything on click */
		TOOLBAR_BUTTON_LANGUAGE, /**< to select language for some contents */
		TOOLBAR_BUTTON_SORT, /**< to sort contents */
		TOOLBAR_BUTTON_FAVORITE, /**< add/remove from favorites */
		TOOLBAR_BUTTON_SEARCH, /**< start/stop searching */
		TOOLBAR_BUTTON_DOWNLOAD, /**< for downloading contents */
		TOOLBAR_BUTTON_SHARE, /**< for sharing content by social ways */
		TOOLBAR_BUTTON_AROUNDME, /**< to get around me contents */
		TOOLBAR_BUTTON_READ, /**< to read more */
		TOOLBAR_SEARCHBOX_ITEM, /**< search text box */
		TOOLBAR_BUTTON_SCALEUP_A, /**< to increase labels text size */
		TOOLBAR_BUTTON_SCALEDOWN_a, /**< to decrease labels text size */
		TOOLBAR_PROGRESSBAR /**< to present progress bar*/
	};
	
	/**
	 * represents the toolbar sub view type
	 * 
	 */
	public enum TOOLBAR_SUBVIEW_TYPE
	{
		NO_SUBVIEW, /**< no toolbar sub view for this activity yet*/
		BUTTONS, /**< sub view contains navigation buttons*/
		SEARCH, /**< sub view contains search text and search button*/
		PROGRESSBAR /**< sub view contains progress bar and cancel button*/
	};
	
	/**
	 * Toolbar item, wrapper for toolbar elements
	 * 
	 */
	public class ToolbarItem
	{
		/** application context */
		public Context context = null;

		/** item index inside toolbar */
		public int index = 0;

		/** item type */
		public TOOLBAR_BUTTON_TYPE type = TOOLBAR_BUTTON_TYPE.TOOLBAR_BUTTON_NONE;

		/** wrapped control */
		public View itemView = null;

		/** the file name (without extension) of the button icon used by the menu button, the standard is lower case */
		public String iconName = null;

		/** number of times the button was pressed, used by toggle buttons */
		public int toggleCount = 0;

		/** maximum toggle number allowed per button */
		public int maxToggleCount = 0;

		/** data to handle with */
		public String data = null;

		/**
		 * default constructor
		 */
		public ToolbarItem()
		{
		}

		/**
		 * constructor
		 * 
		 * @param context
		 *            application context
		 */
		public ToolbarItem(Context context)
		{
			// remember context
			this.context = context;
		}

		/**
		 * set current object view, with it's respective event handler
		 * 
		 * @param object
		 *            the wrapped item
		 */
		public void setViewObject(View object)
		{
			// set control object
			itemView = object;
			// handle control click if available
			if (itemView != null)
			{
				// add click handler
				itemView.setOnClickListener(new View.OnClickListener()
				{
					// Routes to the enclosing handler with donekey false; only the Enter key path
					// passes true. This replaces any click listener already set on the view.
					@Override
					public void onClick(View v)
					{
						ToolbarItemClicked();
					}
				});
			}
		}

		/**
		 * handles toolbar item button clicks and raises the event
		 */
		private void ToolbarItemClicked()
		{
			// handle toolbar clicked event
			ToolbarButtonClicked(this, false);
		}

		/**
		 * let know if this item has a control assigned, i.e. valid
		 * 
		 * @return true if this is a valid item instance
		 */
		public boolean isValid()
		{
			// Every is...Button check goes through this, so an item without a view or with type
			// NONE matches no type.
			return itemView != null && type != TOOLBAR_BUTTON_TYPE.TOOLBAR_BUTTON_NONE;
		}
		
		/**
		 * let know if this is the search button item
		 * 
		 * @return true if this is the search button item
		 */
		public boolean isSearchButton()
		{
			return isValid() && type == TOOLBAR_BUTTON_TYPE.TOOLBAR_BUTTON_SEARCH;
		}

		/**
		 * let know if this is the favorites button item
		 * 
		 * @return true if this is the favorites button item
		 */
		public boolean isFavoritesButton()
		{
			return isValid() && type == TOOLBAR_BUTTON_TYPE.TOOLBAR_BUTTON_FAVORITE;
		}
		
		/**
		 * let know if this is the language selection button item
		 * 
		 * @return true if this is the language selection item
		 */
		public boolean isSelectLanguageButton()
		{
			return isValid() && type == TOOLBAR_BUTTON_TYPE.TOOLBAR_BUTTON_LANGUAGE;
		}

		/**
		 * let know if this is the sort button item
		 * 
		 * @return true if this is the sort button item
		 */
		public boolean isSortMenuListButton()
		{
			return isValid() && type == TOOLBAR_BUTTON_TYPE.TOOLBAR_BUTTON_SORT;
		}
		
		/**
		 * let know if this is the progress bar cancel download button item
		 * 
		 * @return true if this is the cancel download button item
		 */
		public boolean isProgressCancelButton()
		{
			// The cancel button of the progress sub view carries type TOOLBAR_PROGRESSBAR; there
			// is no separate cancel type.
			return isValid() && type == TOOLBAR_BUTTON_TYPE.TOOLBAR_PROGRESSBAR;
		}
		
		/**
		 * let know if this is the read button item
		 * 
		 * @return true if this is the read button item
		 */
		public boolean isReadButton()
		{
			return isValid() && type == TOOLBAR_BUTTON_TYPE.TOOLBAR_BUTTON_READ;
		}
		
		/**
		 * let know if this is the around me button item
		 * 
		 * @return true if this is the around me button item
		 */
		public boolean isAroundMeButton()
		{
			return isValid() && type == TOOLBAR_BUTTON_TYPE.TOOLBAR_BUTTON_AROUNDME;
		}

		/**
		 * let know if this is the share button item
		 * 
		 * @return true if this is the share button item
		 */
		public boolean isShareButton()
		{
			return isValid() && type == TOOLBAR_BUTTON_TYPE.TOOLBAR_BUTTON_SHARE;
		}

		/**
		 * let know if this is the download button item
		 * 
		 * @return true if this is the download button item
		 */
		public boolean isDownloadButton()
		{
			return isValid() && type == TOOLBAR_BUTTON_TYPE.TOOLBAR_BUTTON_DOWNLOAD;
		}
		
		/**
		 * let know if this is the zoom in button item
		 * 
		 * @return true if this is the zoom in button item
		 */
		public boolean isZoomInButton()
		{
			return isValid() && type == TOOLBAR_BUTTON_TYPE.TOOLBAR_BUTTON_SCALEUP_A;
		}
		
		/**
		 * let know if this is the zoom out button item
		 * 
		 * @return true if this is the zoom out button item
		 */
		public boolean isZoomOutButton()
		{
			return isValid() && type == TOOLBAR_BUTTON_TYPE.TOOLBAR_BUTTON_SCALEDOWN_a;
		}
	};

	/**
	 * default constructor
	 */
	public ToolbarHandler()
	{
		// remember resources theme
		appTheme = new AppTheme();
	}

	/**
	 * constructor
	 * 
	 * @param context
	 *            the activity context
	 * @param type
	 *            the toolbar layout type to get the view for
	 * @param appTheme
	 *            application theme used to adjust colors
	 */
	public ToolbarHandler(MenuActionBase context, AppTheme.TOOLBAR_LAYOUT_TYPES type, AppTheme appTheme)
	{
		// remember context
		this.context = context;
		// keep type
		this.type = type;
		// remember resources theme
		this.appTheme = appTheme;
	}

	/**
	 * constructor
	 * 
	 * @param context
	 *            application context
	 * @param appTheme
	 *            application theme used to adjust colors
	 */
	public ToolbarHandler(MenuActionBase context, AppTheme appTheme)
	{
		// remember context
		this.context = context;
		// remember resources theme
		this.appTheme = appTheme;
	}

	/**
	 * initialize a toolbar object and set new type of button based on type of activity
	 * 
	 * @param context
	 *            the activity context
	 * @param type
	 *            the toolbar layout type to get the view for
	 */
	public void init(MenuActionBase context, AppTheme.TOOLBAR_LAYOUT_TYPES type)
	{
		// keep type
		this.type = type;
		// continue as regular init
		init(context);
	}

	/**
	 * initialize toolbar view object and assign it's event handlers
	 * 
	 * @param context
	 *            application context
	 */
	public void init(MenuActionBase context)
	{
		// clear any loaded view
		viewLayout = null;
		// reset active container
		activeView = null;
		// clear search temp button object
		searchText = null;

		// remember current context
		this.context = context;
		// clear any registered event handler
		eventListeners.clear();
		// clear items
		items.clear();
		
		// handle activity events
		if (context != null)
		{
			// add activity as toolbar events listener
			addEventListener(context);
			// load menu view
			LoadToolBarView();
		}
	}

	/**
	 * let know if the toolbar view for this activity is available
	 * 
	 * @return true if the view for this toolbar is available
	 */
	public boolean isAvailable()
	{
		// A layout that yields no items counts as unavailable, which also disables
		// animateVisibilityChange.
		return viewLayout != null && items.size() > 0 && context != null
				&& type != AppTheme.TOOLBAR_LAYOUT_TYPES.TOOLBAR_LAYOUT_NONE;
	}

	/**
	 * Init and Load, view for this activity toolbar, in case the view is not available the toolbar is made unavailable
	 * 
	 * @return return toolbar view root
	 */
	public ViewGroup LoadToolBarView()
	{
		// Returns null when the type is NONE, inflation fails or an exception is logged, and
		// isAvailable then reports false. Errors are logged, never thrown.
		try
		{
			// clear current toolbar view
			viewLayout = null;
			// handle no toolbar option
			if (type != AppTheme.TOOLBAR_LAYOUT_TYPES.TOOLBAR_LAYOUT_NONE)
			{
				// inflate view to display
				inflateViewLayout();
				
				// adjust toolbar theme color
				if (viewLayout != null)
				{
					// The application layout builds its default view directly. All other types go
					// through switchToDefaultSubView, which needs the container found during
					// inflation.
					if (type == AppTheme.TOOLBAR_LAYOUT_TYPES.TOOLBAR_LAYOUT_APPLICATION)
						LoadDefaultToolBarView();
					else					
						// show the dynamic / customized loaded sub view
						switchToDefaultSubView();
				}
				else
					Log.e(TAG, "LoadToolBarView RES.id not found in res/layout !");
			}
		} catch (Exception ex)
		{
			Log.e(TAG, "LoadToolBarView exception=" + ex.getMessage());
		}
		return viewLayout;
	}

	/**
	 * Init and Load, view for this activity toolbar, in case the view is not available the toolbar is made unavailable
	 * 
	 * @return return toolbar view root
	 */
	private ViewGroup inflateViewLayout()
	{
		// With a null parent, the root's layout_ attributes from XML are not applied, so the sub
		// view methods set layout params in code. Every layout must contain R.id.toolbarcontainer,
		// or container stays null and no sub view is built.
		try
		{
			// check if container is available
			if (context != null)
			{
				// clear current toolbar container, if any
				viewLayout = null;
				// clear current button layout
				container = null;
				// get toolbar definition file id
				int resid = R.layout.toolbar_dynamic;
				// Types not listed keep toolbar_dynamic. This method is only called from
				// LoadToolBarView, and not for TOOLBAR_LAYOUT_NONE.
				switch (type)
				{
					case TOOLBAR_MENU_5_SDAFSo:
					case TOOLBAR_POI_4_SShRF:
					case TOOLBAR_POI_5_SDShRF:
					case TOOLBAR_SEARCH_4_SSoAF:
					case TOOLBAR_FAV_3_SSoA:
					case TOOLBAR_AROUNDME_3_SSoF:
						resid = R.layout.toolbar_dynamic;
						break;
					case TOOLBAR_LAYOUT_APPLICATION:
						resid = R.layout.toolbarview;
						break;
					case TOOLBAR_LAYOUT_KA4BROOT:
						resid = R.layout.toolbar_root;
						break;
					case TOOLBAR_LAYOUT_KA4BMENU:
						resid = R.layout.toolbar_menu;
						break;
					case TOOLBAR_LAYOUT_KA4BPOI:
						resid = R.layout.toolbar_poi;
						break;
				}
				// inflate view to display
				viewLayout = (ViewGroup) LayoutInflater.from(context).inflate(resid, null);
				// set container
				if (viewLayout != null && type != AppTheme.TOOLBAR_LAYOUT_TYPES.TOOLBAR_LAYOUT_NONE)
					container = (ViewGroup) viewLayout.findViewById(R.id.toolbarcontainer);
			}
		} catch (Exception ex)
		{
			Log.e(TAG, "inflateViewLayout exception=" + ex.getMessage());
		}
		return viewLayout;
	}
	
	/**
	 * load and show default toolbar view with search and favorites button
	 */
	protected void LoadDefaultToolBarView()
	{
		try
		{
			// Needs inflateViewLayout to have run. Without a root nothing is built and items keeps
			// its contents.
			if (viewLayout == null)
				// layout is not initiated yet
				Log.w(TAG, "LoadDefaultToolBarView viewLayout is not initiated yet");
			else
			{
				// this is the current activated view
				activeView = viewLayout;
				activeViewType = TOOLBAR_SUBVIEW_TYPE.NO_SUBVIEW;
				
				// set container
				container = (ViewGroup) viewLayout.findViewById(R.id.toolbarcontainer);
				if (container == null)
					Log.e(TAG, "LoadDefaultToolBarView RES.toolbarcontainer not found in res/layout, file !");
				else
				{
					// inflate element
					ViewGroup contentView = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.toolbar_default, null);
					// toolbar_default replaces any children of the container. items is not cleared
					// here, and search is loaded before favorites, so the search item gets the
					// lower index.
					if (contentView == null)
						Log.e(TAG, "LoadDefaultToolBarView toolbar_default.xml not found in res/layout, file !");
					else
					{
						// remove current view if any
						if (container.getChildCount() > 0)
							container.removeAllViews();
						// add view to container
						container.addView(contentView);
						
						// try to load / allocate search button and search text box
						loadSearchSubview();
						
						// Looked up in the whole toolbar root, so the favorites button may sit
						// outside toolbar_default.
						ImageButton favButton = (ImageButton)viewLayout.findViewById(R.id.buttonfav);
						if (favButton == null)
							Log.e(TAG, "LoadDefaultToolBarView RES.Buttonfav not found in res/layout, file !");
						else
						{
							// create toolbar
							ToolbarItem item = new ToolbarItem(context);
							// index
							item.index = items.size();
							// type
							item.type = TOOLBAR_BUTTON_TYPE.TOOLBAR_BUTTON_FAVORITE;
							// assign item object
							item.setViewObject(favButton);
							
							// keep this item as toolbar item
							items.add(item);
						}
						
						// adjust subview theme color
						if (context != null)
							context.adjustToolbarTheme(viewLayout);
					}
				}
			}
		} catch (Exception ex)
		{
			Log.e(TAG, "LoadDefaultToolBarView exception=" + ex.getMessage());
		}
	}
	
	/**
	 * let know if the default toolbar view with search and favorites button is active
	 * 
	 * @return true if the default toolbar view is active
	 */
	public boolean isDefaultContainerActive()
	{
		// Only the default view pairs a view with NO_SUBVIEW, so the button, search and progress
		// sub views all report false.
		return activeView != null && activeViewType == TOOLBAR_SUBVIEW_TYPE.NO_SUBVIEW;
	}

	/**
	 * retrieve a specific toolbar button object for current activity
	 * 
	 * @param type
	 *            the desired toolbar button wrapper
	 * @return the requested toolbar button
	 */
	private ToolbarImageButtonItem getToolBarButtonItem(TOOLBAR_BUTTON_TYPE type)
	{
		return new ToolbarImageButtonItem(context, type);
	}

	/**
	 * evaluates the sender of toolbar button clicked event and raises the corresponding events
	 * 
	 * @param item
	 *            the toolbar item wrapper of the button that raised the event
	 * @param donekey
	 * 			  The IME just said that editor has performed action.
	 */
	protected void ToolbarButtonClicked(ToolbarItem item, boolean donekey)
	{
		// handle item button clicked event
		if (item.isSearchButton())
		{
			// A false result stops here, so listeners see no click for the tap that opens the
			// search view or for rejected text.
			if (!handleSearchButtonRequest(item, donekey))
				return;
		}
		
		// The cancel button is handled only while the progress sub view is showing. Cancel is
		// notified first, and the click is broadcast to listeners either way.
		if (item.isProgressCancelButton() && isProgressBarActive())
			handleProgressCancel(item);
		
		// rise events
		for (ToolbarEventListener listener : eventListeners)
			// notify event
			listener.ToolbarButtonClicked(this, item);
	}

	/**
	 * add a new event listener for toolbar buttons
	 * 
	 * @param listener
	 *            to be assigned
	 */
	public void addEventListener(ToolbarEventListener listener)
	{
		// add listener
		if (eventListeners.indexOf(listener) < 0)
			eventListeners.add(listener);
	}

	/**
	 * remove an event listener
	 * 
	 * @param listener
	 *            to be removed
	 */
	public void removeListener(ToolbarEventListener listener)
	{
		if (eventListeners.indexOf(listener) >= 0)
			eventListeners.remove(listener);
	}

	/**
	 * remove all event listeners
	 */
	public void removeListeners()
	{
		eventListeners.clear();
	}
	
	/**
	 * notifies the event listeners that the keyboard was dismissed
	 */
	private void notifyKeyBoardDismissed()
	{
		// rise events
		for (ToolbarEventListener listener : eventListeners)
			// notify event
			listener.ToolbarButtonKeyBoardDismissed(this);
	}
	
	/**
	 * notifies the event listeners that the download shall be cancelled
	 */
	private void notifyCancelDownloadRequest()
	{
		// rise events
		for (ToolbarEventListener listener : eventListeners)
			// notify event
			listener.ToolbarButtonCancelDownload(this);
	}

	/**
	 * switch toolbar between subviews based on their type and the activity type
	 */
	protected void switchToDefaultSubView()
	{
		try
		{
			// Nothing is rebuilt without a container. inflateViewLayout and LoadDefaultToolBarView
			// are where it is set.
			if (container != null)
			{
				// handle different activities by their types
				switch (type)
				{
					// No toolbar: returns before touching activeView, so no theme or relayout is
					// applied.
					case TOOLBAR_LAYOUT_NONE:
						// toolbar view has no buttons visible
						return;
					// This layout keeps the toolbar root as activeView with type NO_SUBVIEW.
					case TOOLBAR_LAYOUT_APPLICATION:
						// configure buttons toolbar view
						LoadDefaultToolBarView();
						break;
					// These three share toolbar_buttonview; only the four button types differ, see
					// LoadKulturAppSubviews.
					case TOOLBAR_LAYOUT_KA4BROOT:
					case TOOLBAR_LAYOUT_KA4BMENU:
					case TOOLBAR_LAYOUT_KA4BPOI:
						// configure KA4B subviews
						LoadKulturAppSubviews();
						break;
					// The named dynamic layouts and any other type build their buttons in code,
					// and items is rebuilt from index 0.
					case TOOLBAR_MENU_5_SDAFSo:
					case TOOLBAR_POI_4_SShRF:
					case TOOLBAR_POI_5_SDShRF:
					case TOOLBAR_SEARCH_4_SSoAF:
					case TOOLBAR_FAV_3_SSoA:
					case TOOLBAR_AROUNDME_3_SSoF:
					default:
						// configure dynamic toolbar buttons
						LoadDynamicToolbarItems();
						break;
				}
				
				// check if view is available
				if (activeView != null)
				{
					// this is the current activated view
					if (activeView != viewLayout)
						activeView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
					// make sure this view is not assigned to other parent already
					try
					{
						// The inner try lets a failed attachment, such as a view that already has
						// another parent, pass without skipping the visibility, theme and relayout
						// steps below. The parent check avoids re-adding the row that
						// LoadDynamicToolbarItems already attached; the toolbar root, the
						// application layout's activeView, holds the container and is never added.
						if (activeView != viewLayout && activeView.getParent() != container)
							container.addView(activeView);
					}
					catch (Exception e)
					{
						// ignore failures while attaching the view
					}
					activeView.setVisibility(View.VISIBLE);
					
					// adjust subview theme color
					context.adjustToolbarTheme(viewLayout);
					// request re-layout
					if (viewLayout != null)
						viewLayout.requestLayout();
				}
			}
		} catch (Exception ex)
		{
			Log.e(TAG, "switchToDefaultView exception=" + ex.getMessage());
		}
	}
	
	/**
	 * load KA toolbar buttons
	 */
	private void LoadKulturAppSubviews()
	{
		try
		{
			// inflate the current toolbar to display
			activeView = (ViewGroup)LayoutInflater.from(context).inflate(R.layout.toolbar_buttonview, null);
			// toolbar_buttonview must hold imageButtonToolbar1 to 4. The view is not attached
			// here; switchToDefaultSubView adds it to the container afterwards.
			if (activeView != null)
			{
				// show type
				activeViewType = TOOLBAR_SUBVIEW_TYPE.BUTTONS;
				// remove current view if any
				if (container.getChildCount() > 0)
					container.removeAllViews();
				
				// Types fill slots 1 to 4 in array order. Root uses language, sort, favorites,
				// search; POI uses zoom in, zoom out, favorites, search; the remaining KA4B type
				// uses download, sort, favorites, search.
				if (type == AppTheme.TOOLBAR_LAYOUT_TYPES.TOOLBAR_LAYOUT_KA4BROOT)
				{
					// get current buttons as in root activities
					TOOLBAR_BUTTON_TYPE[] types = {TOOLBAR_BUTTON_TYPE.TOOLBAR_BUTTON_LANGUAGE, TOOLBAR_BUTTON_TYPE.TOOLBAR_BUTTON_SORT, TOOLBAR_BUTTON_TYPE.TOOLBAR_BUTTON_FAVORITE, TOOLBAR_BUTTON_TYPE.TOOLBAR_BUTTON_SEARCH};
					// adjust buttons on current layout
					getKAButtonsInCurrentSubview(types);
				}
				else if (type == AppTheme.TOOLBAR_LAYOUT_TYPES.TOOLBAR_LAYOUT_KA4BPOI)
				{
					// get current buttons as in POI activities
					TOOLBAR_BUTTON_TYPE[] types = {TOOLBAR_BUTTON_TYPE.TOOLBAR_BUTTON_SCALEUP_A, TOOLBAR_BUTTON_TYPE.TOOLBAR_BUTTON_SCALEDOWN_a, TOOLBAR_BUTTON_TYPE.TOOLBAR_BUTTON_FAVORITE, TOOLBAR_BUTTON_TYPE.TOOLBAR_BUTTON_SEARCH};
					// adjust buttons on current layout
					getKAButtonsInCurrentSubview(types);
				}
				else
				{
					// get current buttons as in KA activities
					TOOLBAR_BUTTON_TYPE[] types = {TOOLBAR_BUTTON_TYPE.TOOLBAR_BUTTON_DOWNLOAD, TOOLBAR_BUTTON_TYPE.TOOLBAR_BUTTON_SORT,  TOOLBAR_BUTTON_TYPE.TOOLBAR_BUTTON_FAVORITE, TOOLBAR_BUTTON_TYPE.TOOLBAR_BUTTON_SEARCH};
					// adjust buttons on current layout
					getKAButtonsInCurrentSubview(types);
				}
			}
		}
		catch (Exception ex)
		{
			Log.e(TAG, "LoadKulturAppSubviews exception=" + ex.getMessage());
		}
	}
	
	/**
	 * adjust buttons in a toolbar view
	 * 
	 * @param types the types of buttons to replace on the current toolbar view
	 */
	private void getKAButtonsInCurrentSubview(TOOLBAR_BUTTON_TYPE[] types)
	{
		try
		{
			// Only the first four types are used, and shorter arrays are rejected, leaving items
			// as it was. index advances only for buttons found, so if slot 2 is missing, slot 3
			// gets index 1 with types[2].
			if (activeView != null && types.length >= 4)
			{
				// clear button list
				items.clear();
				
				// handle buttons
				int index = 0;
				
				// load 1st toolbar button container
				ImageButton button = (ImageButton)activeView.findViewById(R.id.imageButtonToolbar1);
				if (button == null)
					Log.e(TAG, "LoadRootButtonSubView RES.imageButtonToolbar1 not found in res/layout, file !");
				else
				{
					// create toolbar 1st button item
					ToolbarItem item = new ToolbarItem(context);
					// index
					item.index = index ++;
					// type
					item.type = types[0];
					// assign item object
					item.setViewObject(button);
					
					// keep this item as toolbar item
					items.add(item);
					
					// adjust button theme image as per activity type
					adjustButtonImage(item, button);
				}	
				
				// load 2nd toolbar button container
				button = (ImageButton)activeView.findViewById(R.id.imageButtonToolbar2);
				if (button == null)
					Log.e(TAG, "LoadRootButtonSubView RES.imageButtonToolbar2 not found in res/layout, file !");
				else
				{
					// create toolbar 2nd button item
					ToolbarItem item = new ToolbarItem(context);
					// index
					item.index = index ++;
					// type
					item.type = types[1];
					// assign item object
					item.setViewObject(button);
					
					// keep this item as toolbar item
					items.add(item);
					
					// adjust button theme image as per activity type
					adjustButtonImage(item, button);
				}	
				
				// load 3rd toolbar button container
				button = (ImageButton)activeView.findViewById(R.id.imageButtonToolbar3);
				if (button == null)
					Log.e(TAG, "LoadRootButtonSubView RES.imageButtonToolbar3 not found in res/layout, file !");
				else
				{
					// create toolbar 3rd button item
					ToolbarItem item = new ToolbarItem(context);
					// index
					item.index = index ++;
					// type
					item.type = types[2];
					// assign item object
					item.setViewObject(button);
					
					// keep this item as toolbar item
					items.add(item);
					
					// adjust button theme image as per activity type
					adjustButtonImage(item, button);
				}	

				// load 4th toolbar button container
				button = (ImageButton)activeView.findViewById(R.id.imageButtonToolbar4);
				if (button == null)
					Log.e(TAG, "LoadRootButtonSubView RES.imageButtonToolbar4 not found in res/layout, file !");
				else
				{
					// create toolbar 4th button item
					ToolbarItem item = new ToolbarItem(context);
					// index
					item.index = index ++;
					// type
					item.type = types[3];
					// assign item object
					item.setViewObject(button);
					
					// keep this item as toolbar item
					items.add(item);
					
					// adjust button theme image as per activity type
					adjustButtonImage(item, button);
				}	
			}
			else
				Log.e(TAG, "getButtonsInCurrentSubview invalid call");
		} catch (Exception ex)
		{
			Log.e(TAG, "getButtonsInCurrentSubview exception=" + ex.getMessage());
		}
	}
	
	/**
	 * change toolbar button image based on the button type
	 * 
	 * @param item the toolbar item to refer to
	 * @param button the button toolbar to adjust it's image
	 */
	private void adjustButtonImage(ToolbarItem item, ImageButton button)
	{
		try
		{
			// check if toolbar item was found
			if (item != null && context != null && button != null)
			{
				// get resources context
				Resources res = context.getResources();
				// Zero marks types with no drawable here: NONE, TOOLBAR_SEARCHBOX_ITEM and
				// TOOLBAR_PROGRESSBAR keep the image from the layout. These names match the ones
				// getToolbarItemImage builds from "toolbarbutt_", so both toolbar kinds show the
				// same icons.
				int resid = 0;
				switch (item.type)
				{
					case TOOLBAR_BUTTON_LANGUAGE:
						resid = R.drawable.toolbarbutt_lang;
						break;
					case TOOLBAR_BUTTON_SORT:
						resid = R.drawable.toolbarbutt_sort;
						break;
					case TOOLBAR_BUTTON_FAVORITE:
						resid = R.drawable.toolbarbutt_fav;
						break;
					case TOOLBAR_BUTTON_SEARCH:
						resid = R.drawable.toolbarbutt_search;
						break;
					case TOOLBAR_BUTTON_DOWNLOAD:
						resid = R.drawable.toolbarbutt_download;
						break;
					case TOOLBAR_BUTTON_SHARE:
						resid = R.drawable.toolbarbutt_share;
						break;
					case TOOLBAR_BUTTON_AROUNDME:
						resid = R.drawable.toolbarbutt_aroundme;
						break;
					case TOOLBAR_BUTTON_READ:
						resid = R.drawable.toolbarbutt_read;
						break;
					case TOOLBAR_BUTTON_SCALEUP_A:
						resid = R.drawable.toolbarbutt_zoomin;
						break;
					case TOOLBAR_BUTTON_SCALEDOWN_a:
						resid = R.drawable.toolbarbutt_zoomout;
						break;	
				}
				if (resid != 0)
				{
					Drawable bimg = res.getDrawable(resid);
					if (bimg != null)
						button.setImageDrawable(bimg);
					else
						Log.w(TAG, "adjustButtonImage Image not found for toolbar item=" + item.iconName);
				}
				else
					Log.w(TAG, "adjustButtonImage Unhandled toolbar item=" + item.iconName);
			}
		} catch (Exception ex)
		{
			Log.e(TAG, "adjustButtonImage exception=" + ex.getMessage());
		}
	}

	/**
	 * adds the buttons with their predefined function for this type of activity
	 */
	private void LoadDynamicToolbarItems()
	{
		// Needs a non-null container, which switchToDefaultSubView checks. The row is attached
		// before buttons are added to it.
		try
		{
			// remove current container view
			if (container.getChildCount() > 0)
				container.removeAllViews();
			
			// create linear layout as container
			LinearLayout lview = new LinearLayout(context);
			lview.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
			lview.setBackgroundColor(android.graphics.Color.TRANSPARENT);
			// 38 dp matches the maximum button height set in createToolbarButton; at density 2.0
			// it is 76 px.
			lview.setMinimumHeight(ConvertToPixelFromDP(38));
			lview.setOrientation(LinearLayout.HORIZONTAL);
			// this is the current activated view
			activeView = lview; 			
			// add to container
			container.addView(activeView);
			// new type
			activeViewType = TOOLBAR_SUBVIEW_TYPE.BUTTONS;
			
			// add buttons according to toolbar specs
			List<TOOLBAR_BUTTON_TYPE> layout = new ArrayList<TOOLBAR_BUTTON_TYPE>();
			
			// inflate layout with right buttons
			switch(type)
			{
				// Buttons appear left to right in list order, each with weight 1. The five buttons
				// of TOOLBAR_POI_5_SDShRF, for example, each get a fifth of the row, with indexes
				// 0 to 4.
				case TOOLBAR_MENU_5_SDAFSo:
				{
					layout.add(TOOLBAR_BUTTON_TYPE.TOOLBAR_BUTTON_SEARCH);
					layout.add(TOOLBAR_BUTTON_TYPE.TOOLBAR_BUTTON_DOWNLOAD);					
					layout.add(TOOLBAR_BUTTON_TYPE.TOOLBAR_BUTTON_AROUNDME);
					layout.add(TOOLBAR_BUTTON_TYPE.TOOLBAR_BUTTON_FAVORITE);					
					layout.add(TOOLBAR_BUTTON_TYPE.TOOLBAR_BUTTON_SORT);
					
					break;
				}
				case TOOLBAR_POI_4_SShRF:
				{	
					layout.add(TOOLBAR_BUTTON_TYPE.TOOLBAR_BUTTON_SEARCH);
					layout.add(TOOLBAR_BUTTON_TYPE.TOOLBAR_BUTTON_SHARE);					
					layout.add(TOOLBAR_BUTTON_TYPE.TOOLBAR_BUTTON_READ);
					layout.add(TOOLBAR_BUTTON_TYPE.TOOLBAR_BUTTON_FAVORITE);
                    
					break;
				}
				case TOOLBAR_POI_5_SDShRF:
				{
					layout.add(TOOLBAR_BUTTON_TYPE.TOOLBAR_BUTTON_SEARCH);
					layout.add(TOOLBAR_BUTTON_TYPE.TOOLBAR_BUTTON_DOWNLOAD);
					layout.add(TOOLBAR_BUTTON_TYPE.TOOLBAR_BUTTON_SHARE);					
					layout.add(TOOLBAR_BUTTON_TYPE.TOOLBAR_BUTTON_READ);
					layout.add(TOOLBAR_BUTTON_TYPE.TOOLBAR_BUTTON_FAVORITE);

					break;
				}
				case TOOLBAR_SEARCH_4_SSoAF:
				{
					layout.add(TOOLBAR_BUTTON_TYPE.TOOLBAR_BUTTON_SEARCH);	
					layout.add(TOOLBAR_BUTTON_TYPE.TOOLBAR_BUTTON_SORT);					
					layout.add(TOOLBAR_BUTTON_TYPE.TOOLBAR_BUTTON_AROUNDME);															
					layout.add(TOOLBAR_BUTTON_TYPE.TOOLBAR_BUTTON_FAVORITE);
					
					break;
				}
				case TOOLBAR_FAV_3_SSoA:
				{
					layout.add(TOOLBAR_BUTTON_TYPE.TOOLBAR_BUTTON_SEARCH);	
					layout.add(TOOLBAR_BUTTON_TYPE.TOOLBAR_BUTTON_SORT);					
					layout.add(TOOLBAR_BUTTON_TYPE.TOOLBAR_BUTTON_AROUNDME);	
					
					break;
				}
				case TOOLBAR_AROUNDME_3_SSoF:
				{
					layout.add(TOOLBAR_BUTTON_TYPE.TOOLBAR_BUTTON_SEARCH);	
					layout.add(TOOLBAR_BUTTON_TYPE.TOOLBAR_BUTTON_SORT);					
					layout.add(TOOLBAR_BUTTON_TYPE.TOOLBAR_BUTTON_FAVORITE);

					
					break;
				}
				// Types without their own list get search, download, around me and favorites.
				default:
				{
					layout.add(TOOLBAR_BUTTON_TYPE.TOOLBAR_BUTTON_SEARCH);
					layout.add(TOOLBAR_BUTTON_TYPE.TOOLBAR_BUTTON_DOWNLOAD);
					layout.add(TOOLBAR_BUTTON_TYPE.TOOLBAR_BUTTON_AROUNDME);
					layout.add(TOOLBAR_BUTTON_TYPE.TOOLBAR_BUTTON_FAVORITE);
					
					break;
				}
			}
			
			// query the page type
			boolean isMenuPage = context.isThisRootPage() || context.isThisPOIPage() || context.isThisMenuPage();
			
			// reset items
			items.clear();
			
			// handle buttons layout
			int index = 0;
			// index counts only added buttons, so it equals the list position.
			for (TOOLBAR_BUTTON_TYPE btype : layout)
			{
				// get toolbar items view
				ToolbarImageButtonItem button = getToolBarButtonItem(btype);
				if (button != null)
				{
					// this is the newly toolbar button requested
					activeView.addView(button);
					// create toolbar button item
					ToolbarItem item = new ToolbarItem(context);
					// index
					item.index = index ++;
					// type
					item.type = btype;
					// assign item object
					item.setViewObject(button);
					
					// keep this item as toolbar item
					items.add(item);					
				}
			}
		}
		catch (Exception ex)
		{
			Log.e(TAG, "LoadDynamicToolbarItems exception=" + ex.getMessage());
		}
	}
	
	/**
	 * let know if the buttons container in the toolbar is active
	 * 
	 * @return true if the buttons are active
	 */
	protected boolean isButtonContainerActive()
	{
		return container != null && activeView != null && activeViewType == TOOLBAR_SUBVIEW_TYPE.BUTTONS;
	}
	
	/**
	 * switch the toolbars view to the search view
	 */
	protected void switchToSearchView()
	{
		// handle this layout only in case search is needed
		if (container != null && type != AppTheme.TOOLBAR_LAYOUT_TYPES.TOOLBAR_LAYOUT_APPLICATION)
		{
			// inflate view to display
			activeView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.toolbar_searchview, null);

			// adjust search view
			if (activeView != null)
			{
				// this is the new current active subview
				activeViewType = TOOLBAR_SUBVIEW_TYPE.SEARCH;
				
				// this is the current activated view
				activeView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
				
				// remove current container view
				if (container.getChildCount() > 0)
					container.removeAllViews();
				
				// get search buttons and text views
				loadSearchSubview();
				
				// add search view 
				container.addView(activeView);
				
				// show this container view
				activeView.setVisibility(View.VISIBLE);
				
				// request re-layout
				if (viewLayout != null)
					viewLayout.requestLayout();
			}
		}
	}
	
	/**
	 * let know if the search container as in the toolbar is active
	 * 
	 * @return true if the search container is active
	 */
	public boolean isSearchContainerActive()
	{
		// The application layout keeps its search controls in the default view, so a found search
		// button is enough there. Other layouts also need the SEARCH sub view. && binds tighter
		// than ||.
		return searchButton != null && 
				(type == AppTheme.TOOLBAR_LAYOUT_TYPES.TOOLBAR_LAYOUT_APPLICATION ||
				 activeView != null && activeViewType == TOOLBAR_SUBVIEW_TYPE.SEARCH);
	}
	
	/**
	 * change toolbar UI to show progress bar
	 */
	protected void switchToProgressBarSubView()
	{
		try
		{
			// Skips re-inflation while the progress sub view is shown, so repeated showProgressBar
			// calls only update value and text.
			if (IS_PROGRESSBAR_ACTIVE && container != null && activeViewType != TOOLBAR_SUBVIEW_TYPE.PROGRESSBAR)
			{
				// inflate the current toolbar to display
				activeView = (ViewGroup)LayoutInflater.from(context).inflate(R.layout.toolbar_progressbarview, null);
				// Controls are looked up in activeView before it is attached. The layout params
				// class follows the root class of toolbar_progressbarview.
				if (activeView != null)
				{
					// this is the new active view type
					activeViewType = TOOLBAR_SUBVIEW_TYPE.PROGRESSBAR;
					
					// remove current view if any
					if (container.getChildCount() > 0)
						container.removeAllViews();
					
					// load progress bar view
					loadProgressBarSubview();
					
					// set layout parameters
					if (activeView instanceof LinearLayout)
						activeView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
					else
						activeView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
					
					// add progressbar view
					container.addView(activeView);					
					// show this container view
					activeView.setVisibility(View.VISIBLE);
					
					// request re-layout
					if (viewLayout != null)
						viewLayout.requestLayout();
				}
			}
		}
		catch (Exception ex)
		{
			Log.e(TAG, "switchToProgressBarSubView exception=" + ex.getMessage());
		}
	}
	
	/**
	 * let know if the progressbar toolbar view is active
	 * 
	 * @return true if the progressbar view is active
	 */
	protected boolean isProgressBarActive()
	{
		// Also false when the layout lacked toolbar_ProgressBar, which then blocks the cancel
		// handling in ToolbarButtonClicked.
		return activeView != null && progressBar != null && activeViewType == TOOLBAR_SUBVIEW_TYPE.PROGRESSBAR;
	}
	
	/**
	 * loads the UI controls of the toolbar search view
	 */
	protected void loadSearchSubview()
	{
		try
		{
			// clear any loaded button
			searchText = null;
			searchButton = null;
			
			// Both controls are cleared first, so a failed lookup leaves hasSearchControls false
			// instead of keeping the controls of a replaced view. The search item is appended at
			// index items.size().
			if (viewLayout == null)
				// toolbar view is not initiated yet
				Log.w(TAG, "loadSearchSubview:viewLayout is not initiated yet");
			else
			{
				// get parent container
				ViewGroup pContainer = activeView == null ? viewLayout : activeView;
				
				// get last button index for toolbar item
				final int buttonindex = items.size();
				
				// get search buttons and text views
				searchButton = (ImageButton)pContainer.findViewById(R.id.buttonsearch);
				// A missing button is logged at info level only; layouts without search are
				// allowed.
				if (searchButton == null)
					Log.i(TAG, "loadSearchSubview RES.Buttonsearch not found in res/layout, file. It can be OK. Type: " + type);
				else
				{
					// create toolbar
					ToolbarItem item = new ToolbarItem(context);
					// index
					item.index = buttonindex;
					// type
					item.type = TOOLBAR_BUTTON_TYPE.TOOLBAR_BUTTON_SEARCH;
					// assign item object
					item.setViewObject(searchButton);
					
					// keep this item as toolbar item
					items.add(item);
				}
				
				// load search edit control for searching
				searchText = (EditText)pContainer.findViewById(R.id.searchtext);	
				if (searchText == null)
					Log.e(TAG, "loadSearchSubview RES.Searchtext not found in res/layout, file. It can be OK. Type: " + type);
				else
				{
					// set input filters -> max length, etc.
					int maxLength = 25;
					// setFilters replaces the whole filter array, so the 25-char LengthFilter is
					// the only filter on the box.
					InputFilter[] FilterArray = new InputFilter[1];
					FilterArray[0] = new InputFilter.LengthFilter(maxLength);
					searchText.setFilters(FilterArray);
					
					// set screen width to make input proper
					searchText.getLayoutParams().width = 2*getScreenWidth()/3;
					// Two thirds of the display width: 1080 px gives 720 px, and the 320 fallback
					// gives 213 px.
					searchText.setMaxWidth(2*getScreenWidth()/3);
					
					// assign key handler to handle DONE soft keyboard key
					searchText.setOnKeyListener(new View.OnKeyListener()
					{
			            // Only ACTION_UP of Enter acts, so one key press raises one click, with
			            // donekey true, on the item at buttonindex. buttonindex is items.size()
			            // read before the search item was appended, so it points at that item only
			            // while items keeps the same contents. The bound check skips the click
			            // once the list has shrunk below it. Inside this branch the action is
			            // ACTION_UP, so the return value is false and the key is not reported as
			            // consumed.
			            @Override
			            public boolean onKey(View v, int keyCode, KeyEvent event)
			            {
			            	// evaluate request
			            	if ((keyCode == KeyEvent.KEYCODE_ENTER) && (event.getAction() == KeyEvent.ACTION_UP))
			            	{
			            		// handle search button request
			            		if (buttonindex < items.size())
			            			// handle click
									ToolbarButtonClicked(items.get(buttonindex), true);
			            		
			            		// Perform action on Enter key press
			            		return event.getAction() != KeyEvent.ACTION_UP;
			            	}			            	 
			            	// keyboard code not handled
			            	return false;
			            }
			        });
				}
			}
		} catch (Exception ex)
		{
			Log.e(TAG, "loadSearchSubview exception=" + ex.getMessage());
		}
	}
	
	/**
	 * let know if the search button and the search edit text are available on the toolbar in normal view
	 * 
	 * @return true if both the search button and the search text are available in the toolbar view
	 */
	public boolean hasSearchControls()
	{
		return searchText != null && searchButton != null;
	}
	
	/**
	 * let know if there is text avaialble to search
	 * 
	 * @return true if the user entered text to search
	 */
	public boolean hasSearchText()
	{
		return getSearchText() != null;
	}
	
	/**
	 * get the search text written by the user, if any text
	 * 
	 * @return the searched term or null
	 */
	public String getSearchText()
	{
		// Text is accepted only if it keeps at least 3 chars at three stages: raw, after trim and
		// space collapse, and after the separators become commas. Example: " Old  town+map " trims
		// to "Old  town+map", collapses to "Old town+map" and becomes "Old,town,map". Each
		// replaceAll makes one pass, so "a - b" becomes "a,,,b" and then "a,,b".
		if (hasSearchControls())
		{
			// get search text
			Editable text = searchText.getEditableText();
			// check if there is any text, at least three chars
			if (text != null && text.length() > 2)
			{
				// handle user text
				String usertext = text.toString().trim().replaceAll("  ", " ");
				// Trimming and collapsing can shorten the text. "ab   " passes the raw check with
				// 5 chars but trims to "ab" and is rejected.
				if (usertext.length() > 2)
				{
					// handle blank and compose search string
					String searchtext = usertext.replaceAll(" ", ",").replaceAll("[+\\-;=]", ",").replaceAll(",,",",");
					// Collapsing ",," can shorten it again, so the composed string is checked once
					// more. "a;;" becomes "a," and is rejected.
					if (searchtext.length() > 2)
						// return search text
						return searchtext;
				}
			}
		}
		// Null means no search controls or fewer than 3 usable chars. hasSearchText and
		// handleSearchButtonRequest both depend on this rule.
		return null;
	}

	/**
	 * handles search button pressed requests, if in button view raise the request for next steps to the main activity action,
	 * if in search view starts the action, or dismiss the search view in case text is not meant to be searched
	 * 
	 * @param item the clicked button item
	 * @param donekey The IME just said that editor has performed action.
	 * @return true if the event shall be broadcasted to the listeners, false otherwise
	 */
	private boolean handleSearchButtonRequest(ToolbarItem item, boolean donekey)
	{
		// The result decides whether ToolbarButtonClicked broadcasts the click. Only a valid
		// search text, or a layout without search controls, lets it through. Opening the search
		// view, rejected text and exceptions all yield false.
		boolean searchIsReady = false;
		// A tap while the search view is not active only opens it. A later tap acts on the entered
		// text.
		try
		{
			// check if it was buttn view
			if (!isSearchContainerActive())
				// change the toolbar to search view
				switchToSearchView();
			else if (hasSearchControls())
			{
				// check if this is a valid search text
				final String searchtext = getSearchText();
				// The composed text is stored on the clicked item, so listeners read it from
				// item.data. They get ToolbarButtonKeyBoardDismissed before the click event
				// itself.
				if (searchtext != null)
				{
					// clear keyboard
					dismissSearchTextKeyboard(true);
					// assign search text to event
					if (item != null)
						item.data = searchtext;
					// allow search action
					searchIsReady = true;
				}
				else
				{
					// handle text to check if no user input need to get empty boxes, if user is writing dismiss the soft keyboard
					Editable etext = searchText.getEditableText();
					// Non-empty text that getSearchText rejects, such as "ab" or "   ", shows a
					// message and keeps the search view. The keyboard is hidden only for the Done
					// key, so a tap on the button leaves the user typing.
					if (etext != null && etext.length() > 0)
					{
						// show invalid search text message
						showMessage(R.string.search_invalidtext);
						if (donekey)
						{
							// clear keyboard
							dismissSearchTextKeyboard(true);
						}
					}
					else
					{
						// dismiss keyboard first
						dismissSearchTextKeyboard(true);
						
						// show the button view after the keyboard was hidden
						searchText.postDelayed(new Runnable()
						{
							// Runs 100 ms later, posted on the search box, so the keyboard hide is
							// requested before the toolbar swaps back to the button view. Empty
							// text thus closes the search.
							@Override
							public void run()
							{
								// switch between toolbar views
								switchToDefaultSubView();
							}
						}, 100);
					}
				}
			}
			else
				// search controls are not available
				searchIsReady = true;
		} catch (Exception ex)
		{
			Log.e(TAG, "handleSearchButtonRequest exception=" + ex.getMessage());
		}
		// Stays false when an exception was logged above, so a failing search request is never
		// broadcast.
		return searchIsReady;
	}
	
	private void showMessage(int msgid)
	{
		// show invalid search text message
		context.ShowLongMessage(msgid);
	}
	
	/**
	 * dismiss the soft keyboard requested for user's text input
	 */
	protected void dismissSearchTextKeyboard(boolean notifyListeners)
	{
		// Does nothing without a search box or context. notifyListeners false keeps the dismissal
		// silent, as animateVisibilityChange needs.
		if (searchText != null && context != null)
		{
			// hide soft keyboard 
			InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(searchText.getWindowToken(), 0);
			// notify listeners if needed
			if (notifyListeners)
				// notify event
				notifyKeyBoardDismissed();
		}
	}
	
	/**
	 * loads elements for progress bar view
	 */
	protected void loadProgressBarSubview()
	{
		// Does nothing while IS_PROGRESSBAR_ACTIVE is false. The cancel item is appended at index
		// items.size().
		try
		{
			// handle only when progressbar is enabled
			if (IS_PROGRESSBAR_ACTIVE)
			{
				// clear progress bar controls
				progressBarButton = null;
				progressBar = null;
				
				// check if main view is available
				if (viewLayout == null)
					// toolbar view is not yet initiated
					Log.w(TAG, "loadProgressBarSubview is not initiated yet");
				else
				{
					// get parent container
					ViewGroup pContainer = activeView == null ? viewLayout : activeView;
					
					// get last button index for toolbar item
					final int buttonindex = items.size();
					
					// load progress bar cancel button
					progressBarButton =  (ImageButton)pContainer.findViewById(R.id.toolbar_buttonProgressBar);
					if (progressBarButton == null)
						Log.i(TAG, "loadProgressBarSubview RES.toolbar_buttonProgressBar not found in res/layout, file. It can be OK. Type: " + type);
					else
					{
						// create toolbar
						ToolbarItem item = new ToolbarItem(context);
						// index
						item.index = buttonindex;
						// type
						item.type = TOOLBAR_BUTTON_TYPE.TOOLBAR_PROGRESSBAR;
						// assign item object
						item.setViewObject(progressBarButton);
						
						// keep this item as toolbar item
						items.add(item);
					}
					
					// load progress bar and text views
					progressBar = (ProgressBar)pContainer.findViewById(R.id.toolbar_ProgressBar);	
					progressBarText = (TextView)pContainer.findViewById(R.id.toolbar_textProgressBar);
					if (progressBar == null || progressBarText == null)
						Log.e(TAG, "loadProgressBarSubview RES.toolbar_ProgressBar or toolbar_textProgressBar not found in res/layout, file. It can be OK. Type: " + type);
					else
					{
						// set screen width to make input proper
						int w = 3*getScreenWidth()/4;
						// Three quarters of the display width: 1080 px gives 810 px, and the 320
						// fallback gives 240 px.
						progressBarText.getLayoutParams().width = w;
						progressBar.getLayoutParams().width = w;
					}
				}
			}
		}
		catch (Exception ex)
		{
			Log.e(TAG, "loadProgressBarSubview exception=" + ex.getMessage());
		}
	}

	/**
	 * reset the progress bar to default hidden state, requires UI thread, i.e. runOnUIThread
	 */
	public void hideProgressBar()
	{
		// hide the progress bar
		showProgressBar(-1, null);
	}
	
	/**
	 * present progressbar request with it's progress value and info text
	 * 
	 * @param max
	 * 			   the maximum progress value
	 * @param progress
	 *             progress bar actual value
	 * @param info
	 *            the text shown together with the progress bar
	 */
	public void presentProgress(int max, int progress, String info)
	{
		// check if progress bar is active
		if (IS_PROGRESSBAR_ACTIVE)
		{
			// Needs max above 0, progress 0 or more and non-null info. Anything else acts as a
			// hide request, skipped only while the NO_SUBVIEW default view is shown.
			if (max > 0 && progress >= 0 && info != null)
			{
				// rise progress bar state
				showProgressBar(progress, info);
				// adjust progress bar maximum value
				if (progressBar != null)
					// set max value
					progressBar.setMax(max);
			}
			else if (!isDefaultContainerActive())
				// hide progress bar and show default items
				hideProgressBar();
		}
	}
	
	/**
	 * changes the progress bar text of an already shown progress bar in toolbar
	 * 
	 * @param text
	 *            the info to show
	 */
	public void changeProgressBarText(String text)
	{
		if (IS_PROGRESSBAR_ACTIVE && progressBarText != null)
			// update text
			progressBarText.setText(text == null ? "" : text);
	}
	
	/**
	 * changes the progress bar progress value of an already shown progress bar in toolbar
	 * 
	 * @param progress
	 *            the progress value to show
	 */
	public void changeProgressBarProgress(int progress)
	{
		// Negative values show as 0 here, whereas showProgressBar treats a negative value as a
		// hide request.
		if (IS_PROGRESSBAR_ACTIVE && progressBar != null)
			// update progress
			progressBar.setProgress(progress < 0 ? 0 : progress);
	}
	
	/**
	 * show or hide the toolbar progress bar
	 * 
	 * @param progress
	 *             progress bar actual value
	 * @param text
	 *            the text shown on the left side of the progress bar
	 */
	public void showProgressBar(int progress, String text)
	{
		if (IS_PROGRESSBAR_ACTIVE)
		{
			// Any negative value hides the bar; hideProgressBar passes -1.
			if (progress < 0)
			{
				// switch back to default container
				switchToDefaultSubView();
			}
			else
			{
				// switch to progress bar subview
				switchToProgressBarSubView();
				// set progress value
				if (progressBar != null)
					progressBar.setProgress(progress);
				// show text info left to the progress bar, if any
				if (progressBarText != null)
					progressBarText.setText(text == null ? "" : text);
			}
		}
	}
	
	/**
	 * CancelDownload button in toolbar will raise the event to cancel the download
	 * 
	 * @param item the clicked button item
	 */
	private void handleProgressCancel(ToolbarItem item)
	{
		// The toolbar returns to the default view before listeners are told to cancel.
		// ToolbarButtonClicked broadcasts the click after that.
		if (IS_PROGRESSBAR_ACTIVE)
		{
			// hide progress bar and show default toolbar view
			hideProgressBar();
			// set event
			notifyCancelDownloadRequest();
		}
	}
	
	/**
	 * apply the animation of showing and hiding the toolbar from the bottom
	 * 
	 * @param visible the desired visibility - false for hide and true for show
	 */
	public void animateVisibilityChange(boolean visible)
	{
		// Acts only on an available toolbar. The keyboard is hidden without notifying listeners.
		try
		{
			// handle animation only in case this toolbar is enabled
			if (isAvailable())
			{
				// clear keyboard, before hiding and/or showing the toolbar
				dismissSearchTextKeyboard(false);
				
				// set show type
				if (visible)
				{
					// check if animation is required
					if (Config.ANIMATE_TOOLBAR_SHOW_HIDE)
					{
						// set animation and show the toolbar
						Animation animShow = AnimationUtils.loadAnimation(context, R.anim.infrombottom);
						// Height is restored to BOTTOM_TOOLBAR_HEIGHT dp before showing, because
						// hiding sets it to 0.
						viewLayout.getLayoutParams().height = ConvertToPixelFromDP(Config.BOTTOM_TOOLBAR_HEIGHT);
						viewLayout.setVisibility(View.VISIBLE);
						viewLayout.startAnimation(animShow);
					}
					else
					{
						viewLayout.getLayoutParams().height = ConvertToPixelFromDP(Config.BOTTOM_TOOLBAR_HEIGHT);
						viewLayout.setVisibility(View.VISIBLE);
					}
					
					// make sure default sub view is show first
					switchToDefaultSubView();
				}
				else
				{
					// check if animation is required
					if (Config.ANIMATE_TOOLBAR_SHOW_HIDE)
					{
						// set animation and hide the toolbar
						Animation animShow = AnimationUtils.loadAnimation(context, R.anim.outtobottom);
						viewLayout.startAnimation(animShow);
					}
					// INVISIBLE alone keeps the layout space, so height 0 releases it. Both are
					// set right after the hide animation starts.
					viewLayout.getLayoutParams().height = 0;
					viewLayout.setVisibility(View.INVISIBLE);
				}
			}
		} catch (Exception ex)
		{
			Log.e(TAG, "animateVisibilityChange exception=" + ex.getMessage());
		}
	}
	
	/**
	 * convert DP to pixel value based on screen density
	 * 
	 * @param dp
	 *            value to convert
	 * @return the pixels value
	 */
	protected int ConvertToPixelFromDP(int dp)
	{
		int px = 0;
		if (context != null)
		{
			Resources r = context.getResources();
			// The cast truncates: 38 dp at density 1.5 is 57 px, and 4 dp at 1.33 is 5 px. Without
			// context the result is 0.
			px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics());
		}
		return px;
	}
	
	/**
	 * Get current display width
	 * 
	 * @return the current display width or 320 without context
	 */
	protected int getScreenWidth()
	{
		// 320 is used only when there is no context.
		return context != null ? Config.getCurrentDisplayWidth(context) : 320;
	}
	
	/**
	 * Buttons built in code for the dynamic layouts. Sizes come from the enclosing handler's
	 * context through ConvertToPixelFromDP, not from the context passed here.
	 */
	private class ToolbarImageButtonItem extends ImageButton
	{
		/**context owner*/
		private Context context;
		/**the menu button function / type*/
		private TOOLBAR_BUTTON_TYPE typeToolbarFunction = TOOLBAR_BUTTON_TYPE.TOOLBAR_BUTTON_NONE;
		
		/**
		 * simple constructor, set the ImageButton common properties and adjust it's layout
		 * 
		 * @param context of the application
		 */
		public ToolbarImageButtonItem(Context context)
		{
			super(context);
			// keep context
			this.context = context;
			// allocate button
			createToolbarButton();
		}
		
		/**
		 * constructor, set the ImageButton common properties and adjust it's layout
		 * 
		 * @param context of the application
		 * @param type the toolbar item function / behavior type
		 */
		public ToolbarImageButtonItem(Context context, TOOLBAR_BUTTON_TYPE type)
		{
			super(context);
			// keep context
			this.context = context;
			// keep type
			setTypeToolbarFunction(type);
			// allocate button
			createToolbarButton();
		}
		
		/**
		 * sets up the button layout and image as per this button type, without a button function no image is set
		 */
		private void createToolbarButton()
		{
			try
			{
				// Set layout parameters
				LinearLayout.LayoutParams rowparms = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				// MATCH_PARENT width with weight 1 in a horizontal row shares the row equally
				// among the buttons.
				rowparms.gravity = android.view.Gravity.CENTER;
				rowparms.weight = 1;
				setLayoutParams(rowparms);
				// image fits in width and height will be adjusted proportionally
				setAdjustViewBounds(true);
				
				// no default background image is available
				setBackgroundColor(android.graphics.Color.TRANSPARENT);
				
				// set button layout
				setMaxHeight(ConvertToPixelFromDP(38));
				// 4 dp padding on each side, e.g. 8 px at density 2.0. With adjustViewBounds, the
				// 38 dp maximum height keeps icon proportions.
				int padding = ConvertToPixelFromDP(4);		
				setPadding(padding, padding, padding, padding);
				setScaleType(ScaleType.FIT_CENTER);
				
				// allocate button only if it's type is available
				if (getTypeToolbarFunction() != TOOLBAR_BUTTON_TYPE.TOOLBAR_BUTTON_NONE)
					// set image
					setImageDrawable(getToolbarItemImage());
				else
					// no image
					setImageDrawable(null);
			} catch (Exception ex)
			{
				Log.e(TAG, "createToolbarButton exception=" + ex.getMessage());
			}
		}
		
		/**
		 * get the toolbar item button image as per it's function requested item type
		 * 
		 * @return the toolbar button image drawable as per it's type or null if no image available
		 */
		private Drawable getToolbarItemImage()
		{
			Drawable drawable = null;
			try
			{
				// default / base image name
				String fname = "toolbarbutt_";
				// recognize image name based on typeToolbarFunction
				switch (typeToolbarFunction)
				{
					case TOOLBAR_BUTTON_LANGUAGE:
						fname += "lang";
						break;
					case TOOLBAR_BUTTON_SORT:
						fname += "sort";
						break;
					case TOOLBAR_BUTTON_FAVORITE:
						fname += "fav";
						break;
					case TOOLBAR_BUTTON_SEARCH:
						fname += "search";
						break;
					case TOOLBAR_BUTTON_DOWNLOAD:
						fname += "download";
						break;
					case TOOLBAR_BUTTON_SHARE:
						fname += "share";
						break;
					case TOOLBAR_BUTTON_AROUNDME:
						fname += "aroundme";
						break;
					case TOOLBAR_BUTTON_READ:
						fname += "read";
						break;
					case TOOLBAR_BUTTON_SCALEUP_A:
						fname += "zoomin";
						break;
					case TOOLBAR_BUTTON_SCALEDOWN_a:
						fname += "zoomout";
						break;
					// NONE, TOOLBAR_SEARCHBOX_ITEM and TOOLBAR_PROGRESSBAR have no icon and return
					// null.
					default:
						// there is no default action to be done
						return drawable;
				}
				// get toolbar button image drawable
				int idimage = getResources().getIdentifier(fname, "drawable", context.getPackageName());
				// getIdentifier returns 0 for an unknown name, so a missing drawable yields a null
				// image rather than an exception.
				if (idimage > 0)
					drawable = getResources().getDrawable(idimage);
			} catch (Exception ex)
			{
				Log.e(TAG, "createToolbarButton exception=" + ex.getMessage());
			}
			return drawable;
		}
		
		/**
		 * retrieve current button function / type of action
		 * 
		 * @return button type as per it's function
		 */
		public TOOLBAR_BUTTON_TYPE getTypeToolbarFunction()
		{
			return typeToolbarFunction;
		}
		
		/**
		 * set current button type and redraw it, for re-use it
		 * 
		 * @param typeToolbarFunction the new button function / type
		 */
		public void setTypeToolbarFunction(TOOLBAR_BUTTON_TYPE typeToolbarFunction)
		{
			// Changing the type redraws the image, so a button can be reused for another function.
			this.typeToolbarFunction = typeToolbarFunction;
			// re-allocate button
			createToolbarButton();
		}
	}
}
