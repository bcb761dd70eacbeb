/*
 * Keeps an ordered list of DBpoi entries under a list name in SharedPreferences, stored as a JSON
 * array of id and idstorylist pairs; load rebuilds full DBpoi objects from CityAppConfig.database
 * and save writes the pairs back. addNewPoi, removePoi and the three move methods call save right
 * after a change, while addPoi and the sort methods change only the list in memory. Each sort
 * method records the ordering it applied in toogleCount, and sortToggleAction reads that field to
 * advance through title ascending, title descending and GPS distance. Distance sorting measures
 * from the newest last-known device fix to the first public address with GPS data of each POI, and
 * it falls back to a title sort when no distance can be computed.
 */
package com.melrebex.projects.cityapp;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.util.Log;
import android.widget.Toast;

import com.melrebex.projects.cityapp.database.DBaddress;
import com.melrebex.projects.cityapp.database.DBpoi;
import com.melrebex.projects.cityapp.database.Database;
import com.melrebex.wds.StringUtility;
import com.melrebex.wds.database.SavedList;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PoiList extends SavedList {
	
	private static final String TAG = "PoiList";
	
	private static final long serialVersionUID = 2L;
	
	/**
	 * Key of the JSON array inside the preferences file named by getListname(); it is protected so
	 * that a subclass can store its data under a different key.
	 */
	protected String JSONKEY = "JsonDataPoi";
	
	/**
	 * Records the ordering applied last; because it starts at POSITION_NUMBER_ASC, the first call
	 * to sortToggleAction sorts A to Z.
	 */
	public LocalMenuList.TOOGLE_ACTION toogleCount = LocalMenuList.TOOGLE_ACTION.POSITION_NUMBER_ASC;  

	//-------------------------------------------------------
	public PoiList(Context context, String fname)
	{
		super(context, fname);
	}
	//-------------------------------------------------------
	public void load()
	{
		try {
			this.clear();
			
			if (getContext() != null) {
				SharedPreferences mPrefs = getContext().getSharedPreferences(getListname(), Context.MODE_PRIVATE);
				String jsondata = mPrefs.getString(JSONKEY, "");
				
				// A length above 2 skips both the "" default and an empty array "[]".
				if (jsondata != null && jsondata.length() > 2) {
					JSONArray json = new JSONArray(jsondata);
					if (json != null && json.length() > 0) {
						for (int i=0; i<json.length(); i++) {
							JSONObject JsonData = json.getJSONObject(i);
							
							// Each value stays null when its key is missing; save writes empty
							// objects for invalid entries, and those load with a null id and are
							// skipped.
							Integer id = null;
							Integer idstorylist = null;
								
							if (JsonData != null) {
								
								if (JsonData.has("id")) {
									id = JsonData.getInt("id");
								}
								
								if (JsonData.has("idstorylist")) {
									idstorylist = JsonData.getInt("idstorylist");
								}
							}
						
							// Without a database, no stored entry can be rebuilt, so the list
							// stays empty.
							if (id != null && id.intValue() > 0 && CityAppConfig.database != null) {
								Database db = CityAppConfig.database;
								DBpoi item = db.getPoi(id);
								// Only public POIs are restored, so an id whose POI is missing or
								// not public is dropped and disappears at the next save.
								if (item != null && item.isPublic() == true) {
									// Values computed at run time are reset, and idstorylist falls
									// back to 0 when the stored object lacks it.
									item.setGpsRelativeDistance(0.0);
									item.setIdstorylist(0);
									if (idstorylist != null) {
										item.setIdstorylist(idstorylist.intValue());
									}	
									
									// An idaddresslist of 0 marks a POI without a GPS address;
									// poiItemSetDistanceFor checks for this value before it
									// measures.
									item.setIdaddresslist(0);
									//Take the first public address with GPS data
									List<DBaddress> addressResults = db.getAddressesForPoi(item.idpoi);
									for(DBaddress address : addressResults) {
										if (address != null && address.isPublic() == true && address.hasGpsAddress() == true) {
											item.setIdaddresslist(address.getIdaddress());
											item.setAddressline(address.getAddressLine());
											item.setLocGpsAddress(address.getLocationInfo());
											item.setGpsLat(address.getGpslat());
											item.setGpsLng(address.getGpslong());
											
											// The large placeholder distance stays until a real
											// distance is computed, so unmeasured POIs sort after
											// measured ones.
											item.setGpsDistance(99999999.);
											break;
										}
									}
									
									addPoi(item);
								}
							}
						}
					}
				}
			}

		} catch(Exception ex) {
			// Malformed JSON or a failing database call stops loading at that entry, and entries
			// added before it remain.
			Log.w(TAG, "JSON data is not found. It may be empty. load="+ex.getMessage());
		}
	}
	//-------------------------------------------------------
	public void save()
	{
		try {
			if (getContext() != null) {
				
				JSONArray  json = new JSONArray();
				
				// Each index yields one array element, so the stored order matches the list order
				// and load restores it; a null entry or an id of 0 or below is written as an empty
				// object.
				for (int i=0;i<this.size();i++) {
					JSONObject JsonData = new JSONObject();
					DBpoi item = get(i);
					if (item != null && item.getIdpoi().intValue() > 0) {
						JsonData.put("id", item.getIdpoi().intValue());
						// A null idstorylist is stored as 0, which load restores as 0.
						JsonData.put("idstorylist", item.getIdstorylist() == null ? 0 : item.getIdstorylist().intValue());
					}
					json.put(JsonData);
				}
				
				SharedPreferences mPrefs = getContext().getSharedPreferences(getListname(), Context.MODE_PRIVATE);
				SharedPreferences.Editor ed = mPrefs.edit();
				ed.putString(JSONKEY, json.toString());
				// commit writes to disk synchronously before returning.
				ed.commit();
			}
		} catch(Exception ex) {
			Log.e(TAG, "save="+ex.getMessage());
		}
	}
	//-------------------------------------------------------
	public DBpoi get(int index)
	{
		DBpoi retc = null;
		try {
			// An out-of-range index yields null instead of throwing; every search and move method
			// reads entries through this method.
			if (index >=0 && index < size()) {
				Object item = super.get(index);
				if (item != null) {
					retc = (DBpoi)item;
				}
			}
		} catch(Exception ex) {
			Log.e(TAG, "get Exception="+ex.getMessage());
		}
		
		return retc;
	}
	//-------------------------------------------------------
	public void addPoi(DBpoi poi)
	{
		try {
			if (poi != null) {
				super.add(poi);
			}
		} catch(Exception ex) {
			Log.e(TAG, "addPoi Exception="+ex.getMessage());
		}
	}
	//-------------------------------------------------------
	public boolean addNewPoi(DBpoi poi)
	{
		boolean retc = false;
		try {
			if (poi != null) {
				// The duplicate check is by POI id, and an accepted POI is persisted at once.
				DBpoi old = findPoi(poi.getIdpoi());
				if (old == null) {
					super.add(poi);
					this.save();
					
					retc = true;
				}
			}
		} catch(Exception ex) {
			Log.e(TAG, "addNewPoi Exception="+ex.getMessage());
		}
		
		return retc;
	}
	//-------------------------------------------------------
	public DBpoi findPoi(int idpoi)
	{
		DBpoi poi = null;
		try {
			if (idpoi > 0 && size() > 0) {
				for (int i=0;i<size();i++) {
					DBpoi item = get(i);
					if (item != null) {
						if (item.getIdpoi().intValue() == idpoi) {
							poi = item;
							break;
						}	
					}
				}
			}
			
		} catch(Exception ex) {
			Log.e(TAG, "findPoi Exception="+ex.getMessage());
		}
		
		return poi;
	}
	//-------------------------------------------------------
	public DBpoi findByTitle(String title)
	{
		DBpoi poi = null;
		try {
			if (title != null && !title.isEmpty() && size() > 0) {
				for (int i=0;i<size();i++) {
					DBpoi item = get(i);
					 
					String t = item.getTitle();
					// The match ignores case and returns the first hit, so "museum" finds
					// "Museum".
					if (t != null && !t.isEmpty() && t.equalsIgnoreCase(title)) {
						poi = item;
						break;
					}	
					
				}
			}
			
		} catch(Exception ex) {
			Log.e(TAG, "findByTitle Exception="+ex.getMessage());
		}
		
		return poi;
	}
	//-------------------------------------------------------
	public boolean removePoi(int idpoi)
	{
		boolean ret = false;
		try {
			if (idpoi > 0 && size() > 0) {
				for (int i=0;i<size();i++) {
					DBpoi item = get(i);
					if (item != null) {
						if (item.getIdpoi().intValue() == idpoi) {
							// Only the first entry with the id is removed, and the new contents
							// are persisted at once.
							this.remove(i);
							this.save();
							ret = true;
							break;
						}	
					}
				}
			}
		} catch(Exception ex) {
			Log.e(TAG, "removePoi Exception="+ex.getMessage());
		}
		return ret;
	}
	//-------------------------------------------------------
	@Override
	public DBpoi[] toArray()
	{
		return (DBpoi[])super.toArray(new DBpoi[size()]);
	}
	//-------------------------------------------------------
	public boolean moveItemUp(int idpoi)
	{
		boolean ret = false;
		try {
			// A list of one entry has nothing to swap, so the method returns false without
			// searching.
			if (idpoi > 0 && size() > 1) {
				for (int i=0;i<size();i++) {
					DBpoi item = get(i);
					if (item != null) {
						if (item.getIdpoi().intValue() == idpoi) {
							// The first entry cannot move up; the method returns false and still
							// stops searching.
							if (i > 0) {
								int newpos = i-1;
								DBpoi prevItem = get(newpos);
								DBpoi moveItem = get(i);
								// The entry swaps with its neighbour; for example, ids [5,7,9]
								// become [5,9,7] after moveItemUp(9).
								if (prevItem != null && moveItem != null) {
									set(newpos, moveItem);
									set(i, prevItem);
									this.save();
									ret = true;
								}
							}
							break;
						}
					}
				}
			}
		} catch(Exception ex) {
			Log.e(TAG, "moveItemUp Exception="+ex.getMessage());
		}
		return ret;
	}
	//-------------------------------------------------------
	public boolean moveItemDown(int idpoi)
	{
		boolean ret = false;
		try {
			if (idpoi > 0 && size() > 1) {
				for (int i=0;i<size();i++) {
					DBpoi item = get(i);
					if (item != null) {
						if (item.getIdpoi().intValue() == idpoi) {
							// The last entry cannot move down, so the method returns false.
							if (i < size()-1) {
								int newpos = i+1;
								DBpoi prevItem = get(newpos);
								DBpoi moveItem = get(i);
								if (prevItem != null && moveItem != null) {
									set(newpos, moveItem);
									set(i, prevItem);
									this.save();
									ret = true;
								}
							}
							break;
						}
					}
				}
			}
		} catch(Exception ex) {
			Log.e(TAG, "moveItemDown Exception="+ex.getMessage());
		}
		return ret;
	}
	//-------------------------------------------------------
	public boolean moveItemToFirst(int idpoi)
	{
		boolean ret = false;
		try {
			if (idpoi > 0 && size() > 1) {
				for (int i=0;i<size();i++) {
					DBpoi item = get(i);
					if (item != null) {
						if (item.getIdpoi().intValue() == idpoi) {
							if (i > 0) {
								int newpos = 0;
								DBpoi prevItem = get(newpos);
								DBpoi moveItem = get(i);
								if (prevItem != null && moveItem != null) {
									// Removing the entry and inserting it at 0 shifts every
									// earlier entry back by one; for example, ids [5,7,9] become
									// [9,5,7], which differs from repeated swaps only in how many
									// saves occur.
									remove(i);
									add(newpos, moveItem);
									this.save();
									ret = true;
								}
							}
							break;
						}
					}
				}
			}
		} catch(Exception ex) {
			Log.e(TAG, "moveItemToFirst Exception="+ex.getMessage());
		}
		return ret;
	}
	//-------------------------------------------------------
	public void sortToggleAction()
	{
		// Each sort method sets toogleCount itself, so repeated calls step through the cycle
		// POSITION_NUMBER_ASC, then TITLE_ASC, then TITLE_DESC, then GPS_DISTANCE, then back to
		// TITLE_ASC; without GPS, TITLE_DESC leads to TITLE_ASC again.
		switch(toogleCount) {
			case POSITION_NUMBER_ASC:
				// The toast needs a non-null Context and appears before the sort runs.
				Toast.makeText(getContext(), "A...Z", Toast.LENGTH_SHORT).show();
				sortListForTitleAsc();
				break;			
			case TITLE_ASC:
				Toast.makeText(getContext(), "Z...A", Toast.LENGTH_SHORT).show();
				sortListForTitleDesc();
				break;
			case TITLE_DESC:
				if (isGPSEnabled()) {
					Toast.makeText(getContext(), "\u2299 GPS <-->", Toast.LENGTH_SHORT).show();
					sortListForGPSDistance();
				} else {
					Toast.makeText(getContext(), "\u2297 GPS, A...Z", Toast.LENGTH_SHORT).show();
					sortListForTitleAsc();
					
				}
				break;
			case GPS_DISTANCE:
			default:
				Toast.makeText(getContext(), "A...Z", Toast.LENGTH_SHORT).show();
				sortListForTitleAsc();
				break;
		}
	}
	//-------------------------------------------------------
	public void sortListForTitleAsc()
	{
		try {
			// The state is set before the size check, so even an empty or single-entry list moves
			// the cycle forward.
			toogleCount = LocalMenuList.TOOGLE_ACTION.TITLE_ASC;
			if (size() > 1) {
				Collections.sort(this, new Comparator<Object>() {
			        public int compare(Object s1, Object s2) {
			        	 // Non-DBpoi entries and null titles compare equal to anything, so they do
			        	 // not throw during the sort.
			        	 if (s1 != null && s1 instanceof DBpoi && s2 != null && s2 instanceof DBpoi) {
			        		 DBpoi item1 = (DBpoi)s1;
			        		 DBpoi item2 = (DBpoi)s2;
			        		 if (item1.getTitle() != null && item2.getTitle() != null) {
			        			 return item1.getTitle().compareToIgnoreCase(item2.getTitle());
			        		 }
			        	 }
			        	 
			        	 return 0; 
			        }                   
			    });
			}
		} catch(Exception ex) {
			Log.e(TAG, "sortListForTitleAsc Exception="+ex.getMessage());
		}
	}
	//-------------------------------------------------------
	public void sortListForTitleDesc()
	{
		try {
			toogleCount = LocalMenuList.TOOGLE_ACTION.TITLE_DESC;
			if (size() > 1) {
				Collections.sort(this, new Comparator<Object>() {
			        public int compare(Object s1, Object s2) {
			        	 if (s1 != null && s1 instanceof DBpoi && s2 != null && s2 instanceof DBpoi) {
			        		 DBpoi item1 = (DBpoi)s1;
			        		 DBpoi item2 = (DBpoi)s2;
			        		 if (item1.getTitle() != null && item2.getTitle() != null) {
			        			 // Swapping the operands reverses the title order.
			        			 return item2.getTitle().compareToIgnoreCase(item1.getTitle());
			        		 }
			        	 }
			        	 
			        	 return 0; 
			        }                   
			    });
			}
		} catch(Exception ex) {
			Log.e(TAG, "sortListForTitleDesc Exception="+ex.getMessage());
		}
	}
	//-------------------------------------------------------
	public boolean sortListForGPSDistance()
	{
		try {
			toogleCount = LocalMenuList.TOOGLE_ACTION.GPS_DISTANCE;
			if (size() > 1) {
				int success = 0;
				for (Object item : this) {
					 if (item instanceof DBpoi) {
						 ((DBpoi)item).setGpsDistance(99999999.);
						 if (poiItemSetDistanceFor((DBpoi)item)) {
							 success++;
						 }
					 }
				 }
				
				// When no POI could be measured, the list is sorted by title and toogleCount
				// becomes TITLE_ASC, and the method returns false.
				if (success > 0) {
					
					Collections.sort(this, new Comparator<Object>() {
				        public int compare(Object s1, Object s2) {
				        	 if (s1 != null && s1 instanceof DBpoi && s2 != null && s2 instanceof DBpoi) {
				        		 DBpoi item1 = (DBpoi)s1;
				        		 DBpoi item2 = (DBpoi)s2;
				        		 // Equal distances, such as two unmeasured POIs at 99999999, fall
				        		 // back to title order.
				        		 if (!item1.getGpsDistance().equals(item2.getGpsDistance())) {
				        			 return item1.getGpsDistance().compareTo(item2.getGpsDistance());
				        		 } else {
				        			 if (item1.getTitle() != null && item2.getTitle() != null) {
				        				 return item1.getTitle().compareToIgnoreCase(item2.getTitle());
				        			 }
				        		 }
							 }
				        	 
				        	 return 0; 
				        }                   
				    });
					
					// true is returned only when at least one distance was computed; a list of one
					// or no entries returns false without sorting.
					return true;
				} else {
					//Problem with gps get data...
					sortListForTitleAsc();
				}
			}
		} catch(Exception ex) {
			Log.e(TAG, "sortListForGPSDistance Exception="+ex.getMessage());
		}
		
		return false;
	}
	//-------------------------------------------------------
	public boolean poiItemSetDistanceFor(DBpoi item)
	{
		try {
			// The fix is read before the checks, so a missing permission or a null context is
			// caught here and leads to false.
			Location pos = getLastKnownGPS();
			if (item != null && item.idpoi > 0) {
				if (isGPSEnabled() && pos != null) {
					
					// The stored coordinates are used first; if no address is recorded or the
					// coordinates do not parse, the first public address with GPS data is looked
					// up again and stored on the POI.
					Location locPoi = getLocationInfo(item.getGpsLat(), item.getGpsLng());
					
					if (item.getIdaddresslist() == 0 || locPoi == null) {
						Database db = CityAppConfig.database;
						List<DBaddress> addressResults = db.getAddressesForPoi(item.idpoi);
						for(DBaddress address : addressResults) {
							if (address != null && address.isPublic() == true && address.hasGpsAddress() == true) {
								locPoi = address.getLocationInfo();
								if (locPoi != null) {
									item.setIdaddresslist(address.getIdaddress());
									item.setGpsLat(address.getGpslat());
									item.setGpsLng(address.getGpslong());
									break;
								}
							}
						}
						// The relative distance is reset only on this lookup path.
						item.setGpsRelativeDistance(0.0);
					}
					
					if (item.getIdaddresslist() != 0 && locPoi != null) {
						// Location.distanceTo returns metres as a float, and the value is widened
						// to double for the stored distance.
						item.setGpsDistance((double) locPoi.distanceTo(pos));
						return true;
					}
				}
			}
		} catch(Exception ex) {
			Log.e(TAG, "poiitemDistanceFor Exception="+ex.getMessage());
		}
		return false;
	}
	//-------------------------------------------------------
	protected Location getLocationInfo(String latData, String lngData)
	{
		Location location = null;
		
		try {
			if (lngData != null && latData != null) {
				
				String latstr = latData.trim();
				String longstr = lngData.trim();
				// Both strings must be longer than one character, and a pair is rejected only when
				// both contain the substring "0.0"; for example, "0.0" and "0.0" are rejected,
				// while "45.1" and "0.0" are parsed.
				if (latstr.length() > 1 && longstr.length() > 1 && (latstr.contains("0.0") == false || longstr.contains("0.0") == false)) {
					double lat = StringUtility.convertToDouble(latstr);
					double lng = StringUtility.convertToDouble(longstr);
					
					//Valid values ...
					if (lat != 0.0 || lng != 0.0) {
						location = new Location(LocationManager.GPS_PROVIDER);
						location.setLatitude(lat);
						location.setLongitude(lng);
					}
				}
			}
		} catch(Exception e) {
			Log.e(TAG, "getLocationInfo() Exception="+e.getMessage());
		}
		
		return location;
	}
	//-------------------------------------------------------
	protected boolean isGPSEnabled()
	{
		boolean gps_enabled = false;
		try {
			LocationManager lm = (LocationManager)getContext().getSystemService(Context.LOCATION_SERVICE);
			// Any failure, such as a null context, leaves the result false.
			gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
		} catch(Exception ex) {
			Log.e(TAG, "isGPSEnabled="+ex.getMessage());
		}
		return gps_enabled;
	}
	//-------------------------------------------------------
	protected Location getLastKnownGPS()
	{
		  Location location = null;
		  try {
			  
			  LocationManager locationManager = (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);
			  if (locationManager != null) {
				  
				  long locationTime = 0;
				  // Either fix may be null; the newer one by getTime() is kept, so a GPS fix at
				  // time 1000 and a network fix at time 2000 yield the network fix.
				  Location locationGPS = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
				  Location locationNet = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		          
		          if (locationGPS != null) {
					locationTime = locationGPS.getTime();
		        	location = locationGPS;
		          }
		          
		          //Take the network fix when there is no GPS fix or it is newer than the GPS fix
		          if (locationNet != null) {
		        	long netLocationTime =  locationNet.getTime();
		        	if (locationGPS == null || locationTime < netLocationTime) {
		        		location = locationNet;
		        	}
		          }
			  }
			  
		  } catch(Exception ex){
			  Log.e(TAG, "getLastKnownGPS="+ex.getMessage());
		  }
		  
		  return location;
	}
	//----------------------------- 
}
