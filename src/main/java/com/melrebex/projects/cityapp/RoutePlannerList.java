/*
 * Keeps an ordered route of points of interest, stored in routepl.dat, where the item whose
 * idstorylist is 1 is the route's starting point and every other item carries 0. Adding, moving or
 * reloading items re-marks the starting point and calls recalculateGPSDistance, which refreshes
 * each item's absolute and relative GPS distance and can reorder the list. Users change the order
 * only through the move methods, since the title sorts just show sortNotAvailableInfo. Most
 * changes end with save(), so the stored file follows the marked start and the order.
 */
package com.melrebex.projects.cityapp;

import android.content.Context;
import android.location.Location;
import android.util.Log;
import android.widget.Toast;

import com.melrebex.projects.cityapp.database.DBaddress;
import com.melrebex.projects.cityapp.database.DBpoi;
import com.melrebex.projects.cityapp.database.Database;

import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class RoutePlannerList extends FavoritesList {

    private static final long serialVersionUID = 1L;
    private static final String TAG = "RoutePlannerList";

    /**
     * Chooses how relative distance is measured in recalculateGPSDistance: true measures from the
     * marked starting point, false from the item just before in the list. Being static, it applies
     * to every instance.
     */
    public static boolean RELATIVE_ADDRESS_IS_TO_FIRST = false;

    private static final String filename = "routepl.dat";
    /**
     * Shown as a long toast whenever a title sort is requested, because this list is ordered only
     * by the move methods.
     */
    public static String sortNotAvailableInfo = "Use context menu to change order. Apply long tap on menu items.";

    public RoutePlannerList(Context context) {
        super(context, filename);
        // Key under which this list's entries are stored, distinct from the key SearchList uses.
        JSONKEY = "RoutePlannerData";
    }

    @Override
    public void load() {
        super.load();
        toogleCount = LocalMenuList.TOOGLE_ACTION.POSITION_NUMBER_ASC;
        setRouteStartingPointToNearestIfNotSet();
    }

    @Override
    public boolean addNewPoi(DBpoi item) {
        boolean retc = false;
        try {
            if (item != null) {
                if (item.isPublic()) {
                    DBpoi itemDB = findPoi(item.getIdpoi());
                    if (itemDB!= null) {
                        retc = true;
                    } else {
                        if (item != null && item.isPublic()) {
                            Database db = CityAppConfig.database;
                            // Clears any route state the item may carry from elsewhere, so it
                            // enters neither marked as start nor linked to an old address.
                            item.setGpsRelativeDistance(0.0d);
                            item.setLocGpsAddress(null);
                            item.setIdstorylist(0);
                            item.setIdaddresslist(0);
                            List<DBaddress> resultAddr = db.getAddressesForPoi(item.getIdpoi());
                            DBaddress addrPoi;
                            for (Iterator i = resultAddr.iterator(); i.hasNext();) {
                                addrPoi = (DBaddress) i.next();
                                if (addrPoi != null) {
                                    if (addrPoi.isPublic() && addrPoi.hasGpsAddress()) {
                                        item.setIdaddresslist(addrPoi.getIdaddress());
                                        item.setAddressline(addrPoi.getAddressLine());
                                        item.setLocGpsAddress(addrPoi.getLocationInfo());
                                        item.setGpsLat(addrPoi.getGpslat());
                                        item.setGpsLng(addrPoi.getGpslong());
                                        // Large placeholder distance until the next recalculation,
                                        // so a point whose distance can't be computed sorts after
                                        // the others.
                                        item.setGpsDistance(99999999d);
                                        super.add(item);
                                        // Save then load, so the reload runs
                                        // setRouteStartingPointToNearestIfNotSet: the new point
                                        // becomes the start if the list had none, otherwise only
                                        // distances are refreshed.
                                        sortListForGPSDistance();
                                        save();
                                        load();
                                        retc = true;
                                        break;  //do insert only once
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {
            Log.e(TAG, "addNewPoi Exception=" + ex.getMessage());
        }
        return retc;
    }

    @Override
    public void sortToggleAction() {
        if (isGPSEnabled()) {
            Toast.makeText(this.getContext(), "GPS <-->", Toast.LENGTH_SHORT).show();
            sortListForGPSDistance();
        } else {
            Toast.makeText(this.getContext(), "No GPS", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean sortListForGPSDistance() {
        return super.sortListForGPSDistance();
    }

    @Override
    public void sortListForTitleAsc() {
        Toast.makeText(this.getContext(), sortNotAvailableInfo, Toast.LENGTH_LONG).show();
    }

    @Override
    public void sortListForTitleDesc() {
        Toast.makeText(this.getContext(), sortNotAvailableInfo, Toast.LENGTH_LONG).show();
    }

    /**
     * Unmarks every point as start without saving; callers mark a new start and save afterwards.
     */
    public void clearRouteStartingPoint() {
        Object o;
        DBpoi itemToUpdate;
        for (Iterator i = iterator(); i.hasNext();) {
            o = i.next();
            if (o instanceof DBpoi) {
                itemToUpdate = (DBpoi) o;
                itemToUpdate.setIdstorylist(0);
            }
        }
    }

    public boolean hasRoutingStartingPoint() {
        return getRoutingStartingPoint() != null;
    }

    /**
     * Returns the first point marked 1 whose coordinates give a location, or null. A marked point
     * without a usable location is skipped, so hasRoutingStartingPoint can be false even when a
     * mark exists.
     */
    public DBpoi getRoutingStartingPoint() {
        DBpoi pointPoi = null;
        Object o;
        DBpoi itemToUpdate;
        for (Iterator i = iterator(); i.hasNext();) {
            o = i.next();
            if (o instanceof DBpoi) {
                itemToUpdate = (DBpoi) o;
                if (itemToUpdate.getIdstorylist().intValue() == 1) {
                    Location loc = getLocationInfo(itemToUpdate.getGpsLat(),
                            itemToUpdate.getGpsLng());
                    if (loc != null) {
                        pointPoi = (DBpoi) o;
                        break;
                    }
                }
            }
        }
        return pointPoi;
    }

    public void setRouteStartingPointToNearestIfNotSet() {
        // On an empty list nothing happens. Without a start the nearest point is chosen and saved;
        // with one, distances are only refreshed without sorting or saving.
        if (!isEmpty()) {
            if (!hasRoutingStartingPoint()) {
                setRouteStartingPointToNearest();
            } else {
                recalculateGPSDistance(false);
            }
        }
    }

    public void setRouteStartingPointToNearest() {
        if (!isEmpty()) {
            clearRouteStartingPoint();
            // With the start just cleared, this sort falls back to absolute GPS distance, so index
            // 0 is the nearest point and is then marked as start.
            recalculateGPSDistance(true);
            DBpoi itemToUpdate = get(0);
            if (itemToUpdate != null) {
                itemToUpdate.setIdstorylist(1);
                recalculateGPSDistance(false);
            }
            save();
        }
    }

    /**
     * Marks the list item whose id equals the given point's id as start, refreshes distances and
     * saves, returning whether a match was found.
     */
    private boolean setItemToRouteStartingPoint(DBpoi poi) {
        boolean routingPointUpdated = false;
        if (poi != null) {
            // The old start is cleared before searching, so an id not in the list leaves the route
            // with no start and nothing saved.
            clearRouteStartingPoint();
            Object o;
            DBpoi itemToUpdate;
            for (Iterator i = iterator(); i.hasNext();) {
                o = i.next();
                if (o instanceof DBpoi) {
                    itemToUpdate = (DBpoi) o;
                    if (itemToUpdate.getIdpoi().intValue() == poi.getIdpoi().intValue()) {
                        itemToUpdate.setIdstorylist(1);
                        recalculateGPSDistance(false);
                        save();
                        routingPointUpdated = true;
                        break;
                    }
                }
            }
        }
        return routingPointUpdated;
    }

    @Override
    public boolean moveItemToFirst(int idpoi) {
        boolean retc = false;
        if (!isEmpty() && idpoi > 0 && isGPSEnabled()) {
            if (size() > 1) {
                super.moveItemToFirst(idpoi);
                setItemToRouteStartingPoint(get(0));
            } else {
                clearRouteStartingPoint();
                DBpoi itemToUpdate = get(0);
                itemToUpdate.setIdstorylist(1);
                recalculateGPSDistance(false);
                save();
            }
            retc = true;
        }
        return retc;
    }

    @Override
    public boolean moveItemUp(int idpoi) {
        boolean retc = false;
        if (super.moveItemUp(idpoi)) {
            if (size() > 1) {
                DBpoi poiStarting = getRoutingStartingPoint();
                if (poiStarting != null && get(0).getIdpoi() == poiStarting.getIdpoi()) {
                    recalculateGPSDistance(false);
                    save();
                } else {
                    setItemToRouteStartingPoint(get(0));
                }
                retc = true;
            }
        }
        return retc;
    }

    @Override
    public boolean moveItemDown(int idpoi) {
        boolean retc = false;
        if (super.moveItemDown(idpoi)) {
            if (size() > 1) {
                DBpoi poiStarting = getRoutingStartingPoint();
                if (poiStarting != null && get(0).getIdpoi() == poiStarting.getIdpoi()) {
                    recalculateGPSDistance(false);
                    save();
                } else {
                    setItemToRouteStartingPoint(get(0));
                }
                retc = true;
            }
        }
        return retc;
    }

    /**
     * Recomputes every point's distances and optionally sorts. Returns true only when sorting was
     * asked and at least one point's distance was set; exceptions are logged and yield false.
     */
    public boolean recalculateGPSDistance(boolean sort) {
        boolean retc = false;
        Location locPoi;
        Location locPoiStart = null;
        try {
            toogleCount = LocalMenuList.TOOGLE_ACTION.GPS_DISTANCE;
            DBpoi itemToUpdate;
            DBpoi poiRouteStartingPoi = getRoutingStartingPoint();
            itemToUpdate = poiRouteStartingPoi;
            if (itemToUpdate != null) {
                // The start's distance is computed first so its location can serve as the
                // reference in the first-point mode.
                poiItemSetDistanceFor(itemToUpdate);
                locPoiStart = getLocationInfo(itemToUpdate.getGpsLat(), itemToUpdate.getGpsLng());
            }
            Object o;
            int success = 0;
            for (int i = 0; i < size(); i++) {
                o = get(i);
                if (o instanceof DBpoi) {
                    itemToUpdate = (DBpoi) o;
                    // Both distances are reset to the large placeholder, so points whose distance
                    // can't be set keep it and sort last.
                    itemToUpdate.setGpsRelativeDistance(99999999d);
                    itemToUpdate.setGpsDistance(99999999d);
                    if (poiItemSetDistanceFor(itemToUpdate)) {
                        success++;
                        if (RELATIVE_ADDRESS_IS_TO_FIRST) {
                            if (poiRouteStartingPoi != null
                                    && poiRouteStartingPoi.getIdpoi().intValue() == itemToUpdate.getIdpoi().intValue()) {
                                poiRouteStartingPoi.setGpsRelativeDistance(0.0d); //distance to first = 0;
                            } else {
                                if (locPoiStart != null) {
                                    locPoi = getLocationInfo(itemToUpdate.getGpsLat(), itemToUpdate.getGpsLng());
                                    if (locPoi != null) {
                                        itemToUpdate.setGpsRelativeDistance((double) locPoiStart.distanceTo(locPoi));
                                    }
                                }
                            }
                        } else {
                            // Example with list A, B, C: A gets 0, B gets the metres from A to B,
                            // C the metres from B to C, using the order before any sorting below.
                            if (i > 0) {
                                // distance is measured from the previous item
                                DBpoi poiPrevious = get(i - 1);
                                Location locPrevious = getLocationInfo(poiPrevious.getGpsLat(), poiPrevious.getGpsLng());
                                if (locPrevious != null) {
                                    locPoi = getLocationInfo(itemToUpdate.getGpsLat(), itemToUpdate.getGpsLng());
                                    if (locPoi != null) {
                                        itemToUpdate.setGpsRelativeDistance((double) locPrevious.distanceTo(locPoi));
                                    }
                                }
                            } else {
                                itemToUpdate.setGpsRelativeDistance(0.0d);
                            }
                        }
                    }
                }
            }
            if (sort && !isEmpty()) {
                if (success > 0) {
                    retc = true;
                    final DBpoi pstart = poiRouteStartingPoi;
                    final Location locStart = locPoiStart;
                    // Sorting by relative distance needs a start with a location; without one the
                    // absolute GPS distance orders the list instead. Equal distances are ordered
                    // by title ignoring case.
                    if (pstart != null && locStart != null) {
                        Collections.sort(this, new Comparator() {    //on relative distance
                            public int compare(final Object s1, final Object s2) {
                                if (s1 != null && s1 instanceof DBpoi) {
                                    if (s2 != null && s2 instanceof DBpoi) {
                                        DBpoi item1 = (DBpoi) s1;
                                        DBpoi item2 = ((DBpoi) s2);
                                        if (item1.getGpsRelativeDistance().doubleValue() != item2
                                                .getGpsRelativeDistance().doubleValue()) {
                                            return item1.getGpsRelativeDistance()
                                                    .compareTo(item2.getGpsRelativeDistance());
                                        }
                                        if (item1.getTitle() != null && item2.getTitle() != null) {
                                            return item1.getTitle()
                                                    .compareToIgnoreCase(item2.getTitle());
                                        }
                                    }
                                }
                                // Null entries, non-points or a missing title compare as equal,
                                // leaving their relative order to the sort.
                                return 0;
                            }
                        });
                    } else {
                        Collections.sort(this, new Comparator() {    //fall back to GPS distance
                            public int compare(final Object s1, final Object s2) {
                                if (s1 != null && s1 instanceof DBpoi) {
                                    if (s2 != null && s2 instanceof DBpoi) {
                                        DBpoi item1 = (DBpoi) s1;
                                        DBpoi item2 = ((DBpoi) s2);
                                        if (item1.getGpsDistance().doubleValue() != item2
                                                .getGpsDistance().doubleValue()) {
                                            return item1.getGpsDistance()
                                                    .compareTo(item2.getGpsDistance());
                                        }
                                        if (item1.getTitle() != null && item2.getTitle() != null) {
                                            return item1.getTitle()
                                                    .compareToIgnoreCase(item2.getTitle());
                                        }
                                    }
                                }
                                return 0;
                            }
                        });
                    }
                } else {
                    // In this class the title sort only shows the notice, so a list with no
                    // computable distance keeps its order.
                    sortListForTitleAsc();
                }
            }
        } catch (Exception ex) {
            Log.e(TAG, "recalculateGPSDistance Exception=" + ex.getMessage());
        }
        return retc;
    }

}
