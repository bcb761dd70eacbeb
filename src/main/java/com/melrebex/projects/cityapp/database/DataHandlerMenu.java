/*
 * Keeps menu rows for the current app in the "dbmenu" SQLite table and works out the badge counts
 * shown on menu items. Reads skip rows whose upaction marks them removed. Updates arrive as a JSON
 * array; each object is inserted or merged into a DBmenu row and recorded through addToUpdates.
 * refreshBadgesAfterUpdate then climbs from each changed item's list up through its parent items,
 * saving counts. checkRootBadges recomputes the counts top-down from the root list through
 * checkAndCountChildBadges, and the static rootmenuHasChanged flag records that root badges were
 * touched.
 */
package com.melrebex.projects.cityapp.database;

import android.annotation.SuppressLint;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.melrebex.projects.cityapp.CityAppConfig;
import com.melrebex.wds.database.DB;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("DefaultLocale")
public class DataHandlerMenu extends DataHandler
{
	private static final String TAG="DataHandlerMenu";
	private static final String TABLENAME="dbmenu";
	private static final String SQL_COUNTROWS="SELECT Count(*) FROM " + TABLENAME;
	static private String SQL_CHECKTABLE ="SELECT idmenu FROM " + TABLENAME+" WHERE idmenu>0 LIMIT 1";
	static public String[] MENUDECOR_IMAGENAME = {"","badge_reddot.png","badge_bluedot.png","badge_graydot.png","badge_greendot.png","badge_yellowdot.png"
		,"badge_picturedot.png","badge_moviedot.png"};
	/** code of available action bound to menu item */  
	public enum MENU_ACTION	{ DBM_NULL, DBM_DO_NOTHING, DBM_GOTO_NEXT_MENULIST, DBM_SHOW_POI, DBM_DO_SEARCH, DBM_SHOW_SETTINGS, DBM_SHOW_FAVORITES, DBM_SHOW_MARKETING
		, DBM_SHOW_AROUNDME_ONLIST , DBM_SHOW_NAVIGATION, DBM_SHOW_WEBSITE, DBM_SHOW_IMAGE
		, DBM_SHOW_MOVIE, DBM_PLAY_AUDIO, DBM_SHOW_AROUNDME_ONMAP, DBM_SHOW_RSS, DBM_SHOW_IBEACON_LIST, DBM_SHOW_ROUTEPLANNER
		, DBM_ACTION_MAX };
	
	/** code of menu background picture to download */  
	public enum MENU_DOWNLOAD_ACTION { DBMD_DO_NOTHING, DBMD_DOWNLOAD_HEADER_IMAGE, DBMD_UNSPECIFIED }

	/** update status of a menu item */
	public enum MENU_UPDATE_ACTION { DBMA_DEFAULT, DBMA_REFRESH, DBMA_REMOVE, DBMA_NOTHING }

	/**
	 * Has the same constants in the same order as MENU_UPDATE_ACTION, so the ordinals match:
	 * DBMA_REMOVE is 2 in both, which is why getParentMenuItem can filter with ITEMSTATUS while
	 * the other queries use MENU_UPDATE_ACTION.
	 */
	public enum ITEMSTATUS { DBMA_DEFAULT, DBMA_REFRESH, DBMA_REMOVE, DBMA_NOTHING }
	
	/**
	 * Static, so it is shared by every handler instance. It is set by updateBadgeNumberFor,
	 * recalculateParentsBadgeNumbers and checkRootBadges, and nothing in this class clears it.
	 */
	static public boolean rootmenuHasChanged= false; // set when the root menu list has changed
	
	public DataHandlerMenu() 
	{
		// Binds the inherited generic handler to DBmenu rows and to the dbmenu table.
		super(DBmenu.class, TABLENAME);
	}

	/**
	 * Runs the inherited initialisation first, then makes sure the badgenumber column exists,
	 * because the badge queries and saveBadgenumber below rely on it.
	 */
	public void MenuInit(SQLiteDatabase dbase)
	{
		super.HandlerInit(dbase);
		checkBadgeNumberField(dbase);
	}

	public void checkBadgeNumberField(SQLiteDatabase dbase)
	{
		// Any failure is only logged, so initialisation carries on even when the column cannot be
		// added.
		try
		{
			addColumnToTable(dbase, TABLENAME, "badgenumber INTEGER DEFAULT 0");
		}
		catch(Exception ex)
		{
			Log.e(TAG,"checkBadgeNumberField " +ex.getMessage());
		}
	}
	public int getCountOfRows(SQLiteDatabase dbase)
	{
		return getCountOfRowsFor (dbase, SQL_COUNTROWS);
	}

	/**
	 * Always returns a DBmenu object; when no row matches it stays unfilled, so callers test getPk
	 * or getIdmenu (as UpdateRowFrom does). The query also filters on the current app id, and with
	 * fromAll false it hides rows whose upaction equals the DELETED status ordinal.
	 */
	public DBmenu find(SQLiteDatabase dbase, int idmenu, boolean fromAll)
	{
		DBmenu item = new DBmenu();
		String sqlWhere= "idmenu=" + idmenu + " AND idapp="+CityAppConfig.getApplicationID();
		if (!fromAll)
			sqlWhere = sqlWhere + " AND upaction<>" + CityAppConfig.STATUS.DELETED.ordinal();
		if (!readOneFrom(dbase, item, TABLENAME, getFieldNames(), sqlWhere ))
			Log.w(TAG,"Menu item not found idmenu=" + idmenu);
		return item;
	}
	
	public void deleteAll(SQLiteDatabase dbase)
	{
		super.deleteAllFrom(dbase, TABLENAME);
	}

	public List<DBmenu> selectAll(SQLiteDatabase dbase)
	{
		List<? extends DB> list = super.readAllFrom(dbase, TABLENAME, FieldNames);
		return (List<DBmenu>) list;
	}

	/** SELECT ALL FROM AND IDMENULIST=XY */
	@SuppressLint("DefaultLocale")
	public List<DBmenu> readFor(SQLiteDatabase dbase, Integer idmenulist)
	{
		// For idmenulist 5 this builds "idmenulist=5 AND upaction<>2", dropping removed rows;
		// results are sorted by position, then by title ignoring case.
		String where = String.format(Locale.US,"idmenulist=%d AND upaction<>%d", idmenulist, MENU_UPDATE_ACTION.DBMA_REMOVE.ordinal() );
		List<? extends DB>list = super.readFor(dbase,  where, "position, "+
				 "title COLLATE nocase ASC" );
		return (List<DBmenu>) list;
	}
	
	@SuppressLint("DefaultLocale")
	public boolean isAvailableFor(SQLiteDatabase dbase, Integer idmenulist)
	{
		boolean available = false;
		try 
		{
			String where = String.format(Locale.US,"idmenulist=%d AND upaction<>%d", idmenulist, MENU_UPDATE_ACTION.DBMA_REMOVE.ordinal() );
			// Returns false both when no row matches and when the query throws.
			available = super.isAvailableFor(dbase, where);
		}
		catch (Exception e) 
		{
			Log.e(TAG,e.getMessage());
		}
		return available;
	}

	public void addMenu(SQLiteDatabase dbase, DBmenu menu) 
	{
		try
		{
	  		// Stamps the current app id before inserting, so the idapp filter in find will later
	  		// match this row. If the insert throws, the error is logged and the item is not
	  		// stored.
	  		menu.setIdapp(CityAppConfig.getApplicationID());
			super.add(dbase, menu);
		}
		catch (Exception e) 
		{
			Log.e(TAG,e.getMessage());
		}
	}
	
	public void updateMenu(SQLiteDatabase dbase, DBmenu item)
	{
		try
		{
			// The update is keyed by idmenu alone, not by app id.
			if (update(dbase, item, "idmenu="+item.getIdmenu() ))
				Log.i(TAG,"updateMenu id="+item.idmenu + " title="+item.title+" badge count=" + item.badgenumber);
			else
				Log.e(TAG,"updateMenu error. id="+item.idmenu + " title="+item.title+" badge count=" + item.badgenumber);
		}
		catch (Exception ex)
		{
			Log.e(TAG,"updateMenu: " +ex.getMessage());
		}
	}

	/**
	 * Returns the number of qualifying items, not the sum of their badge numbers. Example: three
	 * decorated, active children with badges 4, 0 and 1 give a result of 2, because the query
	 * needs badgenumber>0. A list id of 0 or less returns 0 without querying.
	 */
	public int getCountBadgeNumbersForList (SQLiteDatabase dbase, int menulist)
	{
		int count =0;
		
		if (menulist>0)
		{
			try{
					String where = String.format
						(Locale.US,
								"idmenulist='%d' AND upaction<>'%d' AND iddecor<>'%d' AND badgenumber>0", menulist
								, MENU_UPDATE_ACTION.DBMA_REMOVE.ordinal(), DBmenu.MENUDECOR.MENUDECOR_NONE.ordinal()
						 );														

					List<? extends DB> list = super.readFor(dbase, where, null);
					if (list != null && !list.isEmpty() )
					{
						List<DBmenu> mlist = (List<DBmenu>) list;
					
						// Items that pass the SQL filter still have to pass hasBadgeToShow, which
						// also checks active content, the action type and banners.
						for (DBmenu menu: mlist) 
						{
							if (hasBadgeToShow(menu))
								count++;
						}
					} // size >0
			}
			catch (Exception ex)
			{
				Log.e(TAG,"getCountBadgeNumbersForList()=" + ex.getMessage());
			}
		}
		return count;
	}
	
	protected boolean hasBadgeToShow(DBmenu item)
	{
	   	// A submenu link counts only when it points at a real list (actiondata>0). DBM_SHOW_POI is
	   	// accepted here, even though updateBadgeNumberFor gives it no automatic badge.
	   	return item != null && item.hasActiveContentToShow()  &&
					item.hasMenuDecor() && 
					  ((item.action == MENU_ACTION.DBM_GOTO_NEXT_MENULIST.ordinal() && item.actiondata>0)
						|| item.action == MENU_ACTION.DBM_SHOW_POI.ordinal() 
						|| item.action == MENU_ACTION.DBM_SHOW_IMAGE.ordinal() 
						|| item.action == MENU_ACTION.DBM_SHOW_RSS.ordinal()
						|| item.action == MENU_ACTION.DBM_SHOW_WEBSITE.ordinal()
						|| item.action == MENU_ACTION.DBM_SHOW_MOVIE.ordinal() 
						|| item.action == MENU_ACTION.DBM_PLAY_AUDIO.ordinal() 
						) && !item.isBanner();	   	
	}

	@SuppressLint("DefaultLocale")
	public DBmenu getParentMenuItem(SQLiteDatabase dbase, Integer idmenulist)
	{
		 try{
			 
			 // The root list has no parent, so this returns null before any query runs.
			 if (idmenulist == getIdRootmenulist()) // there is no parent for menu-root
				 return null;
			 
			 String where = String.format
					(Locale.US,
							"action='%d' AND actiondata='%d' AND upaction<>'%d'"
							, MENU_ACTION.DBM_GOTO_NEXT_MENULIST.ordinal(), idmenulist, ITEMSTATUS.DBMA_REMOVE.ordinal()
					 );														

			// If several items link to the same list, the first row read is taken as the parent.
			List<? extends DB> list = super.readFor(dbase, where, null);
			if (list != null && list.size()>0)
			{
		        return (DBmenu) list.get(0);
			}
		 }
		 catch (Exception e) 
		 {
 			Log.w(TAG,"getParentMenuItem: exception:"+e.getMessage());
		 }
        return null; // parent not found
	}
	
	/**
	 * Writes directly with SQL and does not touch any DBmenu objects already in memory, so their
	 * badgenumber fields stay stale. An idmenu of 0 or less is ignored.
	 */
	public void saveBadgenumber(SQLiteDatabase dbase, int idmenu, int newbadgenumber)
	{
		if (idmenu >0) // valid item found
		{
			try
			{
				String query= String.format(Locale.US,"UPDATE "+DataHandlerMenu.TABLENAME+" SET badgenumber='%d'"+
						 " WHERE idmenu='%d'", newbadgenumber,  idmenu);
				dbase.execSQL(query);
			}	
			catch (Exception e) 
			{
				Log.w(TAG,"saveBadgenumber: exception:"+e.getMessage());
			}
		} // valid item found
	}

	protected void updateBadgeNumberFor(SQLiteDatabase dbase, DBmenu newitem)
	{
		updateBadgeNumberFor (dbase, newitem, false);
	}

	/**
	 * Only sets the badge on the object and does not save it; an item that already has a positive
	 * badge is left as it is. Example: a link to list 12 gets the count from
	 * getCountBadgeNumbersForList(12); an image, RSS, website, movie or audio item gets 1. Any
	 * other action gets 0, unless AFTERNEWADDED raises it to 1. Removed items are skipped
	 * entirely.
	 */
	protected void updateBadgeNumberFor(SQLiteDatabase dbase, DBmenu newitem, boolean AFTERNEWADDED)
	{
		try
		{
			if (newitem != null && newitem.getUpaction() != MENU_UPDATE_ACTION.DBMA_REMOVE.ordinal())
			{
				
				// A change to an item on the root list marks the root menu as changed, even when
				// its badge is not recomputed.
				if (newitem.idmenulist == getIdRootmenulist())
					rootmenuHasChanged = true;	
				
				if (newitem.badgenumber <=0) // no badge set yet: compute it from the action
				{
					int count = 0;
					if (newitem.action == MENU_ACTION.DBM_GOTO_NEXT_MENULIST.ordinal() && newitem.actiondata>0) 
					{
						count = getCountBadgeNumbersForList (dbase, newitem.actiondata); // count childs
					}
					else 
						if (newitem.action == MENU_ACTION.DBM_SHOW_IMAGE.ordinal() ||
								  newitem.action == MENU_ACTION.DBM_SHOW_RSS.ordinal() ||
								  newitem.action == MENU_ACTION.DBM_SHOW_WEBSITE.ordinal() ||
								  newitem.action == MENU_ACTION.DBM_SHOW_MOVIE.ordinal() ||
								  newitem.action == MENU_ACTION.DBM_PLAY_AUDIO.ordinal() 
								  )  
					{
						count = 1;
					}
					
					if (AFTERNEWADDED && count<=0) 
						count = 1;
					
					newitem.setBadgenumber(count);
				}
			}
		}
		catch (Exception ex)
		{
			Log.w(TAG,"updateBadgeNumberFor" +ex.getMessage());
		}
	}

	// return true if success
	public boolean recalculateParentsBadgeNumbers(SQLiteDatabase dbase, int idchildmenulist)
	{
		return recalculateParentsBadgeNumbers (dbase,  idchildmenulist, -1, false);
	}
	
	/**
	 * Climbs one parent per call and recurses upward. Example: an item changes in list 7, and its
	 * parent P sits in list 3 (not the root) with badge 0 while list 7 counts 2. Then 2 is saved
	 * on P and the call repeats for list 3. Returns true once a valid non-root list was handled,
	 * even when no parent exists; it returns false for an invalid id, for the root, or on an
	 * exception. The result of the recursive call is ignored.
	 */
	public boolean recalculateParentsBadgeNumbers(SQLiteDatabase dbase, int idchildmenulist, int badgeonthislist, boolean AFTERNEWADDED) 
	{
		boolean success = false;
		try
		{
  			if (idchildmenulist<=0 )
			{
				Log.w(TAG,"recalculatePreviousBadgeNumber() invalid call. idchildmenulist:" + idchildmenulist);
			}
			else
			{
				int rootmenulistid= getIdRootmenulist();
				if (rootmenulistid<=0 || idchildmenulist == rootmenulistid)
				{
					Log.w(TAG,"recalculateParentsBadgeNumbers() Already on root. There is no parent list for="+idchildmenulist );
				}
				else
				{
					DBmenu parentitem = getParentMenuItem (dbase, idchildmenulist);
					if (parentitem!=null && parentitem.hasActiveContentToShow()) 
					{
						// Passing -1 makes the method count the child list itself; every recursive
						// call passes -1.
						if (badgeonthislist <0) // if not given
						{
							badgeonthislist = getCountBadgeNumbersForList(dbase, idchildmenulist);
							
							// After new data, a child list that counts 0 does not wipe out the
							// badge of a decorated parent that already shows one; the parent keeps
							// 1.
							if (AFTERNEWADDED && badgeonthislist == 0 && parentitem.badgenumber >0 && parentitem.hasMenuDecor())  
								badgeonthislist = 1;
						}
						
						if (parentitem.idmenulist == rootmenulistid) // we arrived to top
						{
							// In normal mode the root item is always saved and broadcast. After an
							// update batch, this happens only when the value differs.
							if (badgeonthislist != parentitem.badgenumber || !AFTERNEWADDED)
							{
								saveBadgenumber(dbase, parentitem.getIdmenu(), badgeonthislist );
								rootmenuHasChanged = true;
					
								Log.w(TAG,"recalculatePreviousBadgeNumbers(): we got to the root, menu id="+parentitem.idmenu
										+" title="+parentitem.title);
								
								sendIntentBroadcast(".database.rootchanged", null);
							}
						}
						else // just up list by list 
						{
							if (parentitem.badgenumber != badgeonthislist && badgeonthislist>=0) // value has changed
							{
								Log.w(TAG,"recalculatePreviousBadgeNumbers(): menu id="+parentitem.idmenu+" title="+parentitem.title+" count="+badgeonthislist);
								
								saveBadgenumber(dbase, parentitem.getIdmenu(), badgeonthislist );
								
								// The upward walk stops when the parent lies in the list it points
								// to, which would otherwise recurse on the same list forever.
								if (parentitem.idmenulist>0 && idchildmenulist>0 && idchildmenulist != parentitem.idmenulist) // prevent self-endless loop
								{
   									// During an update batch the intermediate broadcasts are
   									// suppressed; refreshBadgesAfterUpdate can send a single one
   									// at the end.
   									if (!AFTERNEWADDED)
   										sendIntentBroadcast("mur",null);
								    										
									recalculateParentsBadgeNumbers(dbase,parentitem.idmenulist, -1, AFTERNEWADDED); // search next parent
								}
								else
								{					
									Log.w(TAG,"recalculatePreviousBadgeNumbers(): previous update is dropped for menu id="+parentitem.idmenu);
								}
							}
						}
					} // else no parent item <-> home screen
					success = true;
				} // else not on root (rootid>0)
			} // else idmenulist>0 not home screen
		}
		catch (Exception ex)
		{
			Log.e(TAG,"recalculateParentListsBadgeNumber Exception=" + ex.getMessage());
		}
		
		return success;
	} // recalculateParentsBadgeNumbers

	public void refreshBadgesAfterUpdate (SQLiteDatabase dbase, boolean sendBroadcastMessageWhenReady)
	{
		try
		{
			// Setup field 'idmenulist' temporary, it will be used to continuate badge calculation
			if (hasUpdates())
			{
				// dbItemUpdated is the inherited collection filled by addToUpdates during
				// ParseUpdateFrom.
				for (Object item: dbItemUpdated)
				{
					if (item instanceof DBmenu)
					{
						DBmenu menu = (DBmenu) item;
						int listhandled = menu.getIdmenulist();
						if (listhandled>0)
						{
							recalculateParentsBadgeNumbers(dbase, listhandled, -1, true);
							
							// setup idmenulist=0 - update already done
							for (Object itemToClear: dbItemUpdated)
							{
								if (itemToClear instanceof DBmenu)
								{
									DBmenu menuToClear = (DBmenu)itemToClear;
									if (menuToClear.getIdmenulist() == listhandled)
										menuToClear.setIdmenulist(0);
								}
							}
						}
					}
				}
				
				// Sent only after at least one update was recorded.
				if (sendBroadcastMessageWhenReady)
					sendIntentBroadcast("mur",null); // refresh menu
			}
			else
			{
				Log.w(TAG,"refreshBadgesAfterUpdate: nothing to update");
			}
		}
		catch (Exception ex)
		{
			Log.w(TAG,"refreshBadgesAfterUpdate " +ex.getMessage());
		}
	}
	
	public void checkRootBadges(SQLiteDatabase dbase)
	{
		try
		{
			// Works top-down, in contrast to the upward walk of recalculateParentsBadgeNumbers.
			// Each root item is recomputed and saved only when its value changes.
			List<DBmenu> rootitems = readFor(dbase, getIdRootmenulist());
			
			if (rootitems != null && !rootitems.isEmpty() )
			{
				for (DBmenu menu: rootitems) 
				{
					int newbadge = menu.badgenumber;
					if (menu.hasActiveContentToShow() && !menu.isBanner()) 
					{
						// A submenu item's badge becomes the number of badge-bearing children in
						// its target list. Without a target list it becomes 0.
						if (menu.action == MENU_ACTION.DBM_GOTO_NEXT_MENULIST.ordinal())
						{
							newbadge =0;
							if (menu.actiondata>0)
							{
								 newbadge = checkAndCountChildBadges (dbase, menu.actiondata);
								 Thread.sleep(50);
							}
						}
						else
						{  // regular active content to show
							// Other active content gets 1 only when it has a decoration; otherwise
							// it keeps its stored badge.
							if ( menu.hasMenuDecor() )
							{
								newbadge =1;
							}			
						}
					} // has active content			
					else
						 if (newbadge !=0) newbadge=0;
					
					if (newbadge!=menu.badgenumber)
					{
						rootmenuHasChanged = true;
						saveBadgenumber(dbase, menu.idmenu, newbadge);
					}
				} // for next
			}
		}
		catch (Exception ex)
		{
			Log.e(TAG,"checkRootBadges "+ex.getMessage());
		}
	} 
	
	/** go through active sub-menuitems, save their badges and count them, checking their sub-menulists too */
	int checkAndCountChildBadges(SQLiteDatabase dbase, int parentmenulistid) 
	{
		return checkAndCountChildBadges(dbase, parentmenulistid, new HashSet<Integer>());
	}

	/**
	 * visited holds the lists on the current recursion path. The exit at the end removes each list
	 * again, so sibling branches may still count a list they share.
	 */
	private int checkAndCountChildBadges(SQLiteDatabase dbase, int parentmenulistid, Set<Integer> visited)
	{
		int count =0;
		try
		{
			int rootmenulistid= getIdRootmenulist();
			// Returns 0 for list 0, the root list or a list already on the current path, which
			// stops the recursion from climbing back into the root or going round a loop.
			if (parentmenulistid==0 || rootmenulistid == parentmenulistid || !visited.add(parentmenulistid))
			{
				return 0;
			}
			else
			{
				String where = String.format
						(Locale.US, "idmenulist='%d' AND upaction<>'%d'", parentmenulistid
								, MENU_UPDATE_ACTION.DBMA_REMOVE.ordinal() );							

				List<? extends DB> list = super.readFor(dbase, where, null);
				if (list == null ||list.isEmpty() )
				{
					return 0;
				}
				else
				{
					List<DBmenu> mlist = (List<DBmenu>) list;
					DBmenu menu;
					Iterator <DBmenu> mIterator = mlist.iterator();
					while (mIterator.hasNext() )
					{
						menu = mIterator.next();
 						int newbadge = menu.badgenumber;
 						if (menu.hasActiveContentToShow() && !menu.isBanner()) 
						{
							 // A submenu adds only 1 to this list's count, however many badges its
							 // child list holds, but the item itself stores the full child count.
							 if (menu.action == MENU_ACTION.DBM_GOTO_NEXT_MENULIST.ordinal()) // .. next list -> go on subling or go to next list
							 {
								 newbadge =0;
								 if (menu.actiondata>0)
								 {
									 // Sleeps 50 ms before each descent, so deep trees take longer
									 // in proportion.
									 Thread.sleep(50); // yield before recursion

									 int countChild = checkAndCountChildBadges (dbase, menu.actiondata, visited); // check next level 
									 if (countChild>0)
									 {
										 newbadge = countChild;
										 ++count;
									 }
								 } 
							 }
							else
							{  // regular active content to show 
								 if (menu.hasMenuDecor()) 
								 {
									 newbadge =1;
									 ++count; 	
								 }
							}
						} // has active content to show
						else if (newbadge !=0 ) newbadge=0;
						
						// Saves only changed values, which keeps writes down on large trees.
						if ( newbadge!=menu.badgenumber) 
							saveBadgenumber(dbase, menu.idmenu , newbadge);
					} // for items
				} // list has items
			}
		}
		catch (Exception ex)
		{
			Log.e(TAG,"checkAndCountChildBadges " +ex.getMessage());
		}
		
		visited.remove(parentmenulistid);
		return count; // menuitems with active content on the given list
	}
	
	// -----------------------------------
	// update handler 
	public String readAllIdVersionsAsJson(SQLiteDatabase dbase)
	{
		// Returns id, version and upaction for every row as JSON.
		return readAllIdVersionsFrom(dbase, new String[] {"idmenu", "version", "upaction"} );
	}
	
	public void ParseUpdateFrom(SQLiteDatabase dbase, JSONArray itemArray)
	{
		ParseUpdateFrom(dbase, itemArray, false);
	}
	
	/**
	 * A failure to read one array element ends the loop, while errors inside a single row are
	 * caught by UpdateRowFrom and the loop goes on.
	 */
	public void ParseUpdateFrom(SQLiteDatabase dbase, JSONArray itemArray, boolean sendBroadcastMessageWhenReady)
	{
		try
		{
			if (itemArray !=null && itemArray.length()>0)
			{
				int norrecords = itemArray.length();
				int yield=0;
				
				for (int i=0; i<norrecords; i++)
				{
					JSONObject jsonobj = itemArray.getJSONObject(i);
					UpdateRowFrom(dbase, jsonobj);
					
					++yield;
					// The counter passes 5 on every sixth row, so the thread sleeps 25 ms after
					// rows 6, 12, 18 and so on.
					if (yield>5)
					{
						yield =0;
						Thread.sleep(25);
					}
				} // FOR
				
			} // Array has items
		}
		catch (Exception ex)
		{
			 Log.e(TAG,"ParseUpdateFrom " +ex.getMessage());
		}
	}
	
	public void UpdateRowFrom(SQLiteDatabase dbase, JSONObject jsonobj)
	{
		try
		{
			if (jsonobj != null && jsonobj.length()>0 && jsonobj.has("idmenu") )
			{
				// optLong returns 0 for a missing or non-numeric value, so such objects fail the
				// id>0 check and are skipped.
				int id= (int)jsonobj.optLong("idmenu");
				if (id > 0)
				{
					// Searching deleted rows as well means an item that comes back updates its old
					// row instead of adding a duplicate.
					DBmenu item= find (dbase, id, true); // check also deleted items
					
					// check if record already exists in local database
					if ( item.getPk()<=0 || item.getIdmenu()==0 )
					{
						// A new row always starts with badge 1 and is queued in the updates before
						// insertion, so refreshBadgesAfterUpdate will climb its list.
						item.setValuesFrom(jsonobj);
				 		
						item.setBadgenumber(1); // updated/new items get badgenumber update
						
						if (item.getIdapp()==0) item.setIdapp(CityAppConfig.getApplicationID()); // check & setup app id
						
						addToUpdates(item); // mark the fact it has changed
						addMenu(dbase, item);
						
						Log.i(TAG,"New menu item added="+id);
					}
					else // record already exists. Evaluate version
					{
						// An existing row is always saved, but its badge is reset to 1 and queued
						// only when the incoming version differs from the stored one.
						int oldversion = item.getVersion();
						item.setValuesFrom(jsonobj);	
						
						if (item.getIdapp()==0) item.setIdapp(CityAppConfig.getApplicationID()); // check & setup app id
						 
						int newversion = item.getVersion();
						if (oldversion != newversion )
						{
							item.badgenumber = 1; // updated/new items get badgenumber update
							
							addToUpdates(item); // mark the fact it has changed
						}
						updateMenu(dbase, item);
						
						Log.i(TAG,"Updated menu item is saved="+id);
					}
				}
			} // valid json-object
		}
		catch (Exception ex)
		{
			Log.w(TAG,"UpdateRowFrom " +ex.getMessage());
		}
	}
	
	// ---end update handler
}
