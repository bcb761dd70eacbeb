/*
 * Keeps a bounded history of visited pages, newest first. Each setCurrent variant wraps a menu
 * list id, POI id or data string in a StackItem and pushes it at index 0 through setTop, which
 * trims the list once it passes 15 entries. getTop returns the current page and getPrev the one
 * before it. get is overridden to return null instead of throwing for an out-of-range index.
 */
package com.melrebex.projects.cityapp.ui.forms;

import android.content.Context;
import android.util.Log;

import com.melrebex.projects.cityapp.LocalMenuList;
import com.melrebex.projects.cityapp.database.DBpoi;
import com.melrebex.projects.cityapp.ui.NavigationBase;

import java.util.ArrayList;

public class MenuNavigationStack extends ArrayList<MenuNavigationStack.StackItem>{
    private static final long serialVersionUID = 6629789096L;
    private static final String TAG = "MenuNavigationStack";
    private Context context;

    public MenuNavigationStack() {
    }
    public MenuNavigationStack(Context ctx) {
    }

    public void setCurrentForMenulist(NavigationBase.CURRENTVIEW_SOURCEID page, LocalMenuList menulist) {
        StackItem item = new StackItem(page, menulist);
        setTop(item);
    }

    public void setCurrentForPoi(NavigationBase.CURRENTVIEW_SOURCEID page, DBpoi dbpoi) {
        StackItem item = new StackItem(page, dbpoi);
        setTop(item);
    }

    public void setCurrentForPageWidthData(NavigationBase.CURRENTVIEW_SOURCEID page, String data) {
        StackItem item = new StackItem(page, data);
        setTop(item);
    }

    /**
     * Overwrites the given item's type with page before pushing; a null item is ignored.
     */
    public void setCurrent(NavigationBase.CURRENTVIEW_SOURCEID page, StackItem item) {
        if(item != null) {
            item.type = page;
            setTop(item);
        }
    }

    /**
     * Index 0 is the newest entry. Once the size reaches 16, indices 5 to 14 are removed, leaving
     * 6 entries: the five newest and the oldest. The stack then grows back to 16 before the next
     * trim, and the size check runs even when a null item is ignored.
     */
    public void setTop(StackItem item) {
        if(item != null && (item instanceof StackItem) ) {
            super.add(0, item); // make sure its at index 0
        }
        if(size() > 15) {
            removeRange(5, size()-1); //keep the 5 newest entries and the oldest one
        }
    }

    public StackItem getCurrent() {
        return getTop();
    }

    /**
     * Null on an empty stack.
     */
    public StackItem getTop() {
        StackItem retc = null;
        try {
            if(!super.isEmpty()) {
                Object item = super.get(0);
                if(item != null && (item instanceof StackItem) ) {
                    retc = (StackItem)item;
                }
            }
        }
        catch (Exception ex) {
            Log.e(TAG, "getFirst Exception=" + ex.getMessage());    			
        }
        return retc;
    }

    /**
     * Returns the entry pushed before the current one, or null when fewer than two exist.
     */
    public StackItem getPrev() {
        StackItem retc = null;
        try {
            if(super.size() > 1) {
                Object item = super.get(1);
                if(item != null && (item instanceof StackItem) ) {
                    retc = (StackItem)item;
                }
            } else {
                retc = null;
            }
        }
        catch (Exception ex) {
            Log.e(TAG, "getFirst Exception=" + ex.getMessage());    			
        }
        return retc;
    }

    /**
     * Returns null for a negative or too-large index rather than throwing, so callers must check
     * for null.
     */
    @Override
    public StackItem get(int index) {
        StackItem retc = null;
        if(index >= 0) {
            try {
                if(index < size()) {
                    Object item = super.get(index);
                    if(item != null && (item instanceof StackItem) ) {
                        retc = (StackItem)item;
                    }    				
                }
            }
            catch (Exception ex) {
                Log.e(TAG, "get Exception=" + ex.getMessage());    			
            }
        }
        return retc;
    }

    /**
     * Logs one line per entry, with index 0 the newest.
     */
    public void dumpNavStackToLog() {
        if(!isEmpty()) {
            String info = "dumpNavStackToLog. Entries("+ size()+"):";
            int i=0;
            for(StackItem mitem : this) {
                info +="\n("+ i +")"+ mitem.type.toString()+" idmenulist:"+ mitem.idmenulist +" idpoi:"+ mitem.idpoi +" data:"+ mitem.data;
                i++;
            }
            Log.i(TAG,info);
        } else {
            Log.i(TAG,"NavStack is empty");
        }
    }


    //==================================================================================================
    //StackItem class
    //==================================================================================================
    public class StackItem {
        /**
         * Inner, non-static class, so instances need an enclosing stack, as in stack.new
         * StackItem(). Each constructor fills only one of idmenulist, idpoi or data; the others
         * keep 0 or null, and type defaults to ROOTMENU.
         */
        public NavigationBase.CURRENTVIEW_SOURCEID type = NavigationBase.CURRENTVIEW_SOURCEID.ROOTMENU;
        public int idmenulist = 0;
        public int idpoi = 0;
        public String data = null;

        public StackItem() {
        }

        public StackItem(NavigationBase.CURRENTVIEW_SOURCEID page, int idmenulist) {
            this.idmenulist = idmenulist;    		
            this.type = page;
        }

        /**
         * A null menu list leaves idmenulist at 0.
         */
        public StackItem(NavigationBase.CURRENTVIEW_SOURCEID page, LocalMenuList menulist) {
            this.idmenulist = 0;    		
            this.type = page;
            if(menulist != null) {
                this.idmenulist = menulist.getMenuListID();
            }
        }

        /**
         * A null POI leaves idpoi at 0.
         */
        public StackItem(NavigationBase.CURRENTVIEW_SOURCEID page, DBpoi dbpoi) {
            this.idpoi = 0;    		
            this.type = page;
            if(dbpoi != null) {
                this.idpoi = dbpoi.getIdpoi();
            }
        }

        public StackItem(NavigationBase.CURRENTVIEW_SOURCEID page, String data) {
            this.data = data;    		
            this.type = page;
        }


    }//StackItem class
}
