package com.melrebex.projects.cityapp;

import android.util.Log;

import com.melrebex.projects.cityapp.database.DBibeacons;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Holds DBibeacons records in memory only, with nothing here persisting them. The list can be
 * sorted by title, and entries are found, added without duplicates and removed by their
 * getIdbeacon value. Like the other lists, get returns null instead of throwing, and each
 * operation logs and swallows its exceptions.
 */
public class IBeaconsList extends ArrayList<DBibeacons> implements Serializable {
    private static final long serialVersionUID = 1L;
    private static final String TAG = "IBeaconsList";

    /**
     * Sorts in place by title, ignoring case, e.g. "alpha", "Beta", "gamma", then untitled items;
     * the sort is stable, so untitled items keep their relative order.
     */
    public void sort() {
        try {
            Collections.sort(this, new Comparator<DBibeacons>() {
                @Override
                public int compare(DBibeacons o1, DBibeacons o2) {
                    // Items with a null or empty title compare equal to each other and sort after
                    // titled items.
                    int retc = 0;
                    boolean hasTitle1 = o1 != null && o1.getTitle() != null && o1.getTitle().length() > 0;
                    boolean hasTitle2 = o2 != null && o2.getTitle() != null && o2.getTitle().length() > 0;
                    if (hasTitle1 && hasTitle2) {
                        retc = o1.getTitle().compareToIgnoreCase(o2.getTitle());
                    } else if (hasTitle1 != hasTitle2) {
                        retc = hasTitle1 ? -1 : 1;
                    }
                    return retc;
                }
            });
        } catch (Exception ex) {
            Log.e(TAG, ":sort Exception=" + ex.getMessage());
        }
    }

    @Override
    public DBibeacons get(int index) {
        DBibeacons retc = null;
        try {
            // Out-of-range indexes return null, so callers must check the result instead of
            // catching an exception.
            if (index >= 0 && index < size()) {
                Object item = super.get(index);
                if (item != null) {
                    retc = (DBibeacons) item;
                }
            }
        } catch (Exception ex) {
            Log.e(TAG, "get Exception=" + ex.getMessage());
        }
        return retc;
    }

    /**
     * Adds without any duplicate check; use addNewItem to keep beacon ids unique.
     */
    public void addItem(DBibeacons item) {
        if (item != null) {
            try {
                super.add(item);
            } catch (Exception ex) {
                Log.e(TAG, "addItem Exception=" + ex.getMessage());
            }
        }
    }

    public boolean addNewItem(DBibeacons item) {
        boolean retc = false;
        if (item != null) {
            try {
                // An id of 0 or less never matches in findItem, so such items are always added and
                // duplicates of them can accumulate.
                if (findItem(item.getIdbeacon()) == null) {
                    super.add(item);
                    retc = true;
                }
            } catch (Exception ex) {
                Log.e(TAG, "addNewItem Exception=" + ex.getMessage());
            }
        }
        return retc;
    }

    /**
     * Linear scan that returns the first entry with the given beacon id, or null when the id is 0
     * or negative or nothing matches.
     */
    public DBibeacons findItem(int id) {
        DBibeacons retc = null;
        try {
            if (id > 0 && size() > 0) {
                for (int i = 0; i < size(); ++i) {
                    DBibeacons item = get(i);
                    if (item != null && item.getIdbeacon() == id) {
                        retc = item;
                        break;
                    }
                }
            }
        } catch (Exception ex) {
            Log.e(TAG, "findItem Exception=" + ex.getMessage());
        }
        return retc;
    }

    public boolean removeItem(int id) {
        boolean ret = false;
        try {
            if (id > 0 && size() > 0) {
                for (int i = 0; i < size(); ++i) {
                    DBibeacons item = get(i);
                    if (item != null && item.getIdbeacon() == id) {
                        // Only the first match is removed; breaking right away also avoids
                        // skipping the element that shifts into index i.
                        remove(i);
                        ret = true;
                        break;
                    }
                }
            }
        } catch (Exception ex) {
            Log.e(TAG, "removeItem Exception=" + ex.getMessage());
        }
        return ret;
    }

    @Override
    public DBibeacons[] toArray() {
        // Returns a new typed DBibeacons array instead of Object.
        return super.toArray(new DBibeacons[0]);
    }
}
