/*
 * Holds DBmarketing rows in a list that is filled from the marketing handler of the app database,
 * sorted by title and then id, and searched or edited by marketing id. LoadFromDB clears the list,
 * appends every row that selectAllActive returns, and then calls sort. Every accessor catches and
 * logs its own exceptions and returns null or false instead of throwing. addItem appends without
 * checking ids, while addNewItem appends only when findItem finds no row with the same id.
 */
package com.melrebex.projects.cityapp;

import com.melrebex.projects.cityapp.database.DBmarketing;
import com.melrebex.projects.cityapp.database.DataHandlerMarketing;
import com.melrebex.projects.cityapp.database.Database;
import com.melrebex.wds.WdsConfig;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MarketingList extends ArrayList<DBmarketing> implements Serializable {
	
	private static final String TAG = "MarketingList";
	
	private static final long serialVersionUID = 13434924L;
	
	//-------------------------------------------------------
	public MarketingList()
	{
		super();
	}
	//-------------------------------------------------------
	public void LoadFromDB()
	{
		try {
			// Clearing first makes a reload replace the contents instead of appending to them; a
			// failure later in the method leaves only the rows added before it.
			clear();
			
			Database db = CityAppConfig.getDatabase();
			
			DataHandlerMarketing handler = db.getMarketingHandler();
			if (handler != null) {
				// If the handler is null or returns null or no rows, the list stays empty and sort
				// is not called.
				List<DBmarketing> list = handler.selectAllActive(db.getDatabase());
				if (list != null && list.size() > 0) {
					for (DBmarketing item : list) {
						add(item);
					}
					sort();
				}
			}
		} catch(Exception ex) {
			WdsConfig.LOG_E(TAG, ":LoadFromDB Exception="+ex.getMessage());
		}
	}
	//-------------------------------------------------------
	public void sort()
	{
		try {
			Collections.sort(this, new Comparator<DBmarketing>() {
		        public int compare(DBmarketing o1, DBmarketing o2) {
		        	// A null row compares equal to anything, so the comparator never dereferences
		        	// it.
		        	if (o1 == null || o2 == null) {
		        		return 0;
		        	}
	        		 
		        	// Titles are compared case-insensitively only when both are non-empty. Rows with
		        	// a title come before rows without one; equal titles or no titles fall back to id order.
		        	boolean hasTitle1 = o1.getTitle() != null && o1.getTitle().length() > 0;
		        	boolean hasTitle2 = o2.getTitle() != null && o2.getTitle().length() > 0;
		        	if (hasTitle1 && hasTitle2) {
		        		int c = o1.getTitle().compareToIgnoreCase(o2.getTitle());
		        		if (c != 0) {
		        			return c;
		        		}
		        	} else if (hasTitle1 != hasTitle2) {
		        		// A row with a title sorts before one whose title is null or empty; for
		        		// example "Sale" comes before a row with no title.
		        		return hasTitle1 ? -1 : 1;
		        	}
		        	
		        	//Order by id ...
		        	return o1.getIdmarketing().compareTo(o2.getIdmarketing());
		        }                   
		    });
		} catch(Exception ex) {
			WdsConfig.LOG_E(TAG, ":sort Exception="+ex.getMessage());
		}
	}
	//-------------------------------------------------------
	public DBmarketing get(int index)
	{
		DBmarketing retc = null;
		try {
			// An index outside 0..size()-1 yields null instead of an IndexOutOfBoundsException;
			// findItem and removeItem read rows through this method.
			if (index >=0 && index < size()) {
				DBmarketing item = super.get(index);
				if (item != null) {
					retc = item;
				}
			}
		} catch(Exception ex) {
			WdsConfig.LOG_E(TAG, "get Exception="+ex.getMessage());
		}
		
		return retc;
	}
	//-------------------------------------------------------
	public void addItem(DBmarketing item)
	{
		try {
			if (item != null) {
				super.add(item);
			}
		} catch(Exception ex) {
			WdsConfig.LOG_E(TAG, "addItem Exception="+ex.getMessage());
		}
	}
	//-------------------------------------------------------
	public boolean addNewItem(DBmarketing item)
	{
		boolean retc = false;
		try {
			if (item != null) {
				// The duplicate check is a linear scan by id, so the cost of each add grows with
				// the list size.
				DBmarketing old = findItem(item.getIdmarketing());
				if (old == null) {
					super.add(item);
					retc = true;
				}
			}
		} catch(Exception ex) {
			WdsConfig.LOG_E(TAG, "addNewItem Exception="+ex.getMessage());
		}
		return retc;
	}
	//-------------------------------------------------------
	public DBmarketing findItem(int id)
	{
		DBmarketing retc = null;
		try {
			// An id of zero or below is never found, so addNewItem accepts such items every time.
			if (id > 0 && size() > 0) {
				for (int i=0;i<size();i++) {
					DBmarketing item = get(i);
					if (item != null) {
						if (item.getIdmarketing() == id) {
							retc = item;
							break;
						}	
					}
				}
			}
		} catch(Exception ex) {
			WdsConfig.LOG_E(TAG, "findItem Exception="+ex.getMessage());
		}
		return retc;
	}
	//-------------------------------------------------------
	public boolean removeItem(int id)
	{
		boolean ret = false;
		try {
			if (id > 0 && size() > 0) {
				for (int i=0;i<size();i++) {
					DBmarketing item = get(i);
					if (item != null) {
						if (item.getIdmarketing() == id) {
							// Only the first row with a matching id is removed; the loop stops
							// right after it.
							this.remove(i);
							ret = true;
							break;
						}	
					}
				}
			}
		} catch(Exception ex) {
			WdsConfig.LOG_E(TAG, "removeItem Exception="+ex.getMessage());
		}
		return ret;
	}
	//-------------------------------------------------------
	@Override
	public DBmarketing[] toArray()
	{
		// Passing a typed array sized to the list gives callers a DBmarketing[] instead of
		// Object[].
		return super.toArray(new DBmarketing[size()]);
	}
	//---------------------------------------------------
}
