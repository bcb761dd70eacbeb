package com.melrebex.projects.cityapp.ui;

import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melrebex.projects.cityapp.CityAppConfig;
import com.melrebex.projects.cityapp.LocalMenuList;
import com.melrebex.projects.cityapp.database.DBmenu;
import com.melrebex.projects.cityapp.database.DataHandlerMenu;
import com.melrebex.wds.FileUtility;

import info.cityapp.salzburg.R;

/**
 * Before using this class you must initialize the database. 
 * REASON: this class executes database actions asynchronously
 */
public class BadgeBase extends MenuActionBase
{
	private static String TAG = "BadgeBase";
	
	public BadgeBase()
	{
	}
	
	protected void initActivity()
	{
		super.initActivity();
	}
	
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}
	
	protected boolean DatabaseHasChanged()
	{
		return super.DatabaseHasChanged();
	}
	
	protected boolean hasBadgeToShow(DBmenu item)
	{
		boolean hasbadgetoshow   = true;
		// A badge is shown only for a decorated item that either opens a submenu with a positive
		// actiondata or has one of the media or web actions. Every other item has its in-memory
		// count reset to 0; the database is not touched.
		if ((item == null) || (!item.hasMenuDecor()) || 
			((
			  (item.action != DataHandlerMenu.MENU_ACTION.DBM_GOTO_NEXT_MENULIST.ordinal()) ||
		 	  (item.actiondata <= 0)
		    ) &&
			(item.action != DataHandlerMenu.MENU_ACTION.DBM_SHOW_IMAGE.ordinal()) &&
			(item.action != DataHandlerMenu.MENU_ACTION.DBM_SHOW_RSS.ordinal()) &&
			(item.action != DataHandlerMenu.MENU_ACTION.DBM_SHOW_WEBSITE.ordinal()) &&
			(item.action != DataHandlerMenu.MENU_ACTION.DBM_SHOW_MOVIE.ordinal()) &&
			(item.action != DataHandlerMenu.MENU_ACTION.DBM_PLAY_AUDIO.ordinal())))
		{
			hasbadgetoshow = false;
			if(item != null)
				item.badgenumber = 0;
		}
		return hasbadgetoshow;
	}
	
	/**
	 * hides a badge view for the specified parentview
	 * @param viewParent
	 * @param idlayout
	 */
	public void hideBadgeViewFor(View viewParent, int idlayout)
	{
		if (viewParent != null)
		{
			try
			{
				ViewGroup badgecontainer = (ViewGroup) viewParent.findViewById(idlayout);
				if (badgecontainer != null)
				{
					badgecontainer.setVisibility(View.GONE);
				}// = container
				else
				{
					Log.w(TAG,"hideBadgeViewFor() badge container can't be found");
				}
			}
			catch(Exception ex)
			{
				Log.e(TAG,"hideBadgeViewFor()=" + ex.getMessage());
			}
		}
	}

	/**
	 * adjust the view item to display. It is called on the UI thread context
	 * @param viewParent
	 * @param item
	 * @param rectBadge
	 * @param idlayout
	 * @param idimage
	 * @param idtitle
	 */
	public void adjustBadgeViewFor(ViewGroup viewParent,DBmenu item, Rect rectBadge, int idlayout, int idimage, int idtitle)
	{
		adjustBadgeViewFor(viewParent, item, rectBadge, idlayout, idimage, idtitle,true /*showbadgecount*/);
	}

	
	/**
	 * adjust the view item to display. It is called on the UI thread context
	 * @param viewParent
	 * @param item
	 * @param rectBadge
	 * @param idlayout
	 * @param idimage
	 * @param idtitle
	 */
	public void adjustBadgeViewFor(ViewGroup viewParent,DBmenu item, Rect rectBadge, int idlayout, int idimage, int idtitle, boolean showBadgeCount)
	{
		// PRECONDITION: rectBadge cannot be null
		// adjusts the width, height of the badge container
		
		try
		{			
			// A null rectBadge throws inside the try and is only logged, leaving the container
			// unchanged.
			if ((viewParent != null) && (item != null))
			{
				ViewGroup badgecontainer = (ViewGroup) viewParent.findViewById(idlayout);
				if (badgecontainer != null)
				{
					ImageView badgeimage = (ImageView) viewParent.findViewById(idimage);
					TextView badgetitle = (TextView) viewParent.findViewById(idtitle);
					ViewGroup.LayoutParams plp = badgecontainer.getLayoutParams();
					plp.width = rectBadge.width();
					plp.height= rectBadge.height();

					// define the badge image if any
					//----------- BADGE IMAGE
					String ifile = item.getDecorImageFileName();
					if(ifile != null)
					{
						ImageView imgIcon = FileUtility.LoadImageFileFromLocalFolders(this, ifile);
			  			// If the image cannot be loaded, the previous drawable stays, which
			  			// matters for reused list rows.
			  			if(imgIcon != null)
			  			{
			  				badgeimage.setImageDrawable(imgIcon.getDrawable());
			  			}
					}	// if there is a decorimagefilename
					//----------- END BADGE IMAGE
		
					//----------- BADGE NUMBER AND TEXT
		
					if(item.hasMenuDecorData())
					{
						badgetitle.setText(item.getDecordata());
						// The text is 60% of the badge height in pixels, e.g. a 40 px badge gets
						// 24 px text.
						badgetitle.setTextSize(TypedValue.COMPLEX_UNIT_PX,(rectBadge.height()*0.60f));
					}
					else if((item.hasMenuDecor()) && showBadgeCount)
					{
						badgetitle.setText(String.valueOf(item.badgenumber));
					}
					else
					{
						badgetitle.setText("");
					}
		
					//----------- END BADGE NUMBER AND TEXT
					badgecontainer.setVisibility(View.VISIBLE);
				}//badgecontainer
				
			}// = viewparent
			
		}
		catch(Exception ex)
		{
			Log.e(TAG,"adjustBadgeViewFor()=" + ex.getMessage());
		}
		
	}// adjustBadgeViewFor
	
	
	/**
	 * provides the natural functionality of the badge click. In this case the badge disappear and the number stored to the DB
	 */
	protected void ButtonTappedUpdateMenuListBadge(View viewItem, DBmenu item)
	{
		try
		{
			if(item != null)
			{
				// A submenu or POI action without target data shows a message instead of
				// navigating. Every other combination runs the action.
				if((item.getActiondata() == 0) && ((item.getAction() == DataHandlerMenu.MENU_ACTION.DBM_GOTO_NEXT_MENULIST.ordinal()) || (item.getAction() == DataHandlerMenu.MENU_ACTION.DBM_SHOW_POI.ordinal())))
				{
					ShowShortMessage(R.string.missing_content);
				}
				else if((((item.getAction() == DataHandlerMenu.MENU_ACTION.DBM_GOTO_NEXT_MENULIST.ordinal()) || (item.getAction() == DataHandlerMenu.MENU_ACTION.DBM_SHOW_POI.ordinal())) && (item.getActiondata()!= 0)) ||
						(!((item.getAction() == DataHandlerMenu.MENU_ACTION.DBM_GOTO_NEXT_MENULIST.ordinal()) || (item.getAction() == DataHandlerMenu.MENU_ACTION.DBM_SHOW_POI.ordinal()))))
				{
								
					MenuActionFor(item.getAction(),
							      item.getActiondata(),
							      NavigationBase.CURRENTVIEW_SOURCEID.SECONDVIEW, 
							      item.getIconurl());
				}
				
				// clear the badge number if it is not zero
				if (item.badgenumber != 0)
				{
					clearBadgeNumberAsync(item);
				}				
				
			}// item <> null 
			// The view is hidden even when item is null.
			hideBadgeViewFor(viewItem, R.id.menulistitem_badge);
		}
		catch(Exception ex)
		{
			Log.e(TAG,"ButtonTappedUpdateMenuListBadge()=" + ex.getMessage());
		}
	}// 	ButtonTappedUpdateMenuListBadge

	/**
	 * clears the badge number and stores to DB
	 * @param item
	 */
	protected void clearBadgeNumberAsync(DBmenu item)
	{
		if ((item != null) && CityAppConfig.isBadgeActive)
		{
			// The in-memory value is reset first, so the list shows 0 before the background write
			// finishes. With badges inactive, neither happens.
			item.badgenumber = 0;
			saveBadgeNumberAsync(item.idmenu,0);
		}
	}
	
	/**
	 * saves the specified value as badge number to DB aynchron
	 * @param idmenu
	 * @param badge
	 */
	protected void saveBadgeNumberAsync(int idmenu, int badge)
	{
		// A new task is created per call because an AsyncTask can be executed only once.
		saveBadgeNumberAsyncTask task = new saveBadgeNumberAsyncTask(idmenu,badge);
		task.execute();
	}
	
	/**
	 * counts the badge numbers of the specified menu list
	 * might called on UI thread. So be careful about performance
	 * @param menulist
	 * @return badge number count
	 */
	public int countBadgeNumbersForList(int menulist) 
	{
		int countBadgeNumbersForList;
		// Returns 0 both when badges are off and when the database is missing. This query runs on
		// the caller's thread.
		if((database != null) && (CityAppConfig.isBadgeActive))
		{
		  DataHandlerMenu dh = database.getMenuHandler();
		  countBadgeNumbersForList = dh.getCountBadgeNumbersForList(database.getDatabase(), menulist);
		}
		else
		{
			countBadgeNumbersForList = 0;		  
		}
	   return countBadgeNumbersForList;
	}	
	
	/**
	 * recalculates the badge numbers for the specified menu
	 * this function iterates to the parents and recalculates
	 * @param menulist
	 */
	protected void recalculateBadgesFrom(LocalMenuList menulist)
	{
		try
		{
			if((menulist != null) && 
				 (menulist.getMenuListID() > 0) && 
				 (CityAppConfig.isBadgeActive))
			{
				// let's recalculate the badges
				int countonthis =  menulist.getBadgeNumbers();
				// run only when it is relevant to change
				if(countonthis != menulist.badgenumbersAtLoading)
				{
					recalculateBadgesFromAsyncTask task = new recalculateBadgesFromAsyncTask(menulist,countonthis);
					task.execute();
				}// different badge numbers
			}// a specified menulist
		}
		catch(Exception ex)
		{
			Log.e(TAG,"recalculateBadgesFrom()=" + ex.getMessage());
		}
	}// recalculateBadgesFrom

	/**
	 * here you can call from the extended class every items must be recalculated
	 */
	@Override
	protected void MenuItemUpdatesAreReady()
	{
		super.MenuItemUpdatesAreReady();
	}//
	
	//------------- BADGE-------------
    /**
     * saves the specified text badge number to DB
     *
     */
	private class saveBadgeNumberAsyncTask extends AsyncTask<Integer, Integer, Boolean> 
	{
		int idmenu = 0;
		int badgenumber = 0;
		
		public saveBadgeNumberAsyncTask(int idmenu, int badgenum)
		{
			this.idmenu = idmenu;
			this.badgenumber = badgenum;
		}
		
		@Override
		protected Boolean doInBackground(Integer... param) 
		{
			try
			{
				if((database != null) && (database.isRunning()))
				{
					// wait a short while for a running transaction
					for(int i = 0; ((i < 5) && (database.isTransactionInProcess())); i++)
					{
					  Thread.sleep(100);					  
					}
					
					database.saveBadgenumber(idmenu, badgenumber);
				}
				else
				{
					Log.w(TAG,"saveBadgeNumberAsyncTask doInBackground: database is not ready");	
				}
			}
			catch(Exception ex)
			{
				Log.e(TAG,"saveBadgeNumberAsyncTask doInBackground " + ex.getMessage());		
			}
				
			// Always reports success. Failures are only logged.
			return true;
		}
		
		@Override
		protected void onProgressUpdate(Integer... progress) 
		{
		}
		
		@Override
		protected void onPostExecute(Boolean result) 
		{
		}
	}// saveBadgeNumberAsyncTask
	

    private class recalculateBadgesFromAsyncTask extends AsyncTask<Integer, Integer, Boolean> 
	{
    	private  LocalMenuList menulist = null;
    	private  int countonthis = 0;
    	private int menulistid = 0;
    	
		public recalculateBadgesFromAsyncTask(LocalMenuList menulist, int countonthis)
		{
			this.menulist = menulist;
			this.countonthis = countonthis;
			if(this.menulist != null)
				menulistid = this.menulist.getMenuListID();
		}// 
		
		@Override
		protected Boolean doInBackground(Integer... limit) 
		{	
			try
			{
				if((database != null) && (database.isRunning()))
				{
					// wait a short while for a running transaction
					for(int i = 0; ((i < 5) && (database.isTransactionInProcess())); i++)
					{
					  Thread.sleep(100);					  
					}
					DataHandlerMenu dbmenu = database.getMenuHandler();
					dbmenu.recalculateParentsBadgeNumbers(database.getDatabase(),menulistid, countonthis, false /*bResetMenuItemUpdateRequirements*/);
				}
			}
			catch(Exception ex)
			{
				Log.e(TAG,"recalculateBadgesFromAsyncTask:doInBackground " + ex.getMessage());
			}
			Log.i(TAG,"recalculateBadgesFromAsyncTask ends");
			return true;
		}// 
		
		@Override
		protected void onPostExecute(Boolean result) 
		{
		}
		
		@Override
		protected void onProgressUpdate(Integer... progress)
		{
		}

	}// 
}// END BadgeBase
