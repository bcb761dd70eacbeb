/*
 * Builds the map screen from a list of key/value parameters, choosing between the external maps
 * app, an embedded Google map fragment and a WebView page of generated HTML. getMapMenuView tries
 * the external intent first. Otherwise ContentForMap resets and fills the shared fields (maptype,
 * gpsfrom, gpsto, gpscenter, the addresses and distanceFromCity), which showAsGoogleMap and
 * showAsWebPage then read, so ContentForMap must run before either of them. The map fragment is
 * removed on pause, when the layout stops being shown, and when memory is freed while another view
 * is current. In the web page, a JavaScript bridge turns taps on route plan markers into a context
 * menu that opens the POI, shows directions or opens the route planner.
 */
package com.melrebex.projects.cityapp.ui;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.util.Xml;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.melrebex.projects.cityapp.CityAppConfig;
import com.melrebex.projects.cityapp.EventLoggingList;
import com.melrebex.projects.cityapp.RoutePlannerList;
import com.melrebex.projects.cityapp.database.DBpoi;
import com.melrebex.projects.cityapp.ui.forms.DialogContextMenu;
import com.melrebex.projects.cityapp.ui.forms.DialogContextMenuItem;
import com.melrebex.projects.cityapp.ui.forms.DialogHelpMessage;
import com.melrebex.wds.FileUtility;
import com.melrebex.wds.WdsConfig;
import com.melrebex.wds.net.GooglePlay;
import com.melrebex.wds.net.Net;
import com.melrebex.wds.net.WdsGoogleMap;

import info.cityapp.salzburg.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Relies on inherited helpers for GPS state, event logging, navigation and screen sizes.
 * viewLayout is the single layout handed back to callers, and each request either replaces it or
 * reuses it.
 */
public class MapMenuView extends MarketingOffersMenuView  {

	 
	
	private static final String TAG = "MapMenuView";
	private  final static  boolean SHOW_DEBUG_DIALOGMESSAGES = false; 
	
	/**
	 * Layout last produced by a display method. It is either the web page layout, which contains
	 * R.id.mapview_web, or the Google map layout; the display methods tell the two apart with
	 * findViewById on that id.
	 */
	private ViewGroup viewLayout=null;
	
	/**
	 * Browser variables
	 */
	private WebView browser = null;
	/**
	 * Created each time showAsWebPage starts a load, and dismissed by webViewClient when the page
	 * finishes or fails.
	 */
	private ProgressDialog dialogProgress=null;
	
	/**
	 * Map parameter names
	 */
	public static final String PARAM_ADDRESSTO = "toAddress";
	/**
	 * All parameter keys are compared case-insensitively by ContentForMap and
	 * ShowMapAsExternalIntent, so "TOADDRESS" matches too.
	 */
	public static final String PARAM_ADDRESSFROM = "fromAddress";
	public static final String PARAM_GPSTO_LAT  = "gpstolat";
	public static final String PARAM_GPSTO_LONG = "gpstolong";
	public static final String PARAM_GPSFROM_LAT = "gpsfromlat";
	public static final String PARAM_GPSFROM_LONG = "gpsfromlong";
	public static final String PARAM_MAPTYPE = "maptype";
	/**
	 * Its value counts as set when it contains the substring "true" or "1", so both "true" and "1"
	 * switch on route plan mode.
	 */
	public static final String PARAM_USEROUTINGPLAN = "useroutinglist";
	
	/**
	 * ContentForMap chooses one of these. showAsWebPage switches on it to pick the HTML generator.
	 * PATH_ROUTING_PLAN_MARKERS also selects the route plan drawing in the map fragment and is the
	 * only type for which marker taps are handled.
	 */
	public enum MAPTYPE_TO_SHOW {
		CITY_CENTER,CITY_POI_LOCATION_ADDRESS,CURRENT_LOCATION_GPS, POI_LOCATION_GPS, DIRECTION, DIRECTION_WITH_GPS,  PATH_ROUTING_PLAN_MARKERS
	};
	
	/**
	 * Reset to CITY_CENTER by every ContentForMap call. showAsWebPage also falls back to it when
	 * the point a type needs is invalid.
	 */
	private MAPTYPE_TO_SHOW maptype = MAPTYPE_TO_SHOW.CITY_CENTER;
	
	// map center
	private Location gpscenter = null;
	
	// source location
	private Location gpsfrom = null;
	// destination location
	private Location gpsto = null;
	
	// source address
	private String fromAddress = "";
	
	// destination address
	private String toAddress = "";
	
	/**
	 * HTML content shown in the WebView
	 */
	private String webContent="";
	
	// calculated distance between current gps and the center of the city
	private int  distanceFromCity = 0;
	
	
	/**
	 * Drops any cached layout so the next request inflates a fresh one. It also replaces the 4 px
	 * default line width with 4 dp converted by WdsConfig, a value later copied into the map
	 * fragment.
	 */
	@Override
	protected void initActivity() {
		super.initActivity();
		
		try {
			viewLayout = null;
			
			LINE_WIDTH_PIXEL = (int) WdsConfig.getPixelFromDp(this, 4.0F);
		} catch (Exception ex) {
			Log.e(TAG, "initActivity Exception="+ex.getMessage());
		}
	}
	

	
	/**
	 * Removes the map fragment whenever the activity pauses. An exception is only logged, so
	 * pausing always completes.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		try {
			// immediately free up memory
			removeGoogleMapViewFregment();
			
		} catch (Exception ex) {
			Log.e(TAG, "onPause() Exception="+ex.getMessage());
		}
	}
	
	/**
	 * 
	 * @param parameters
	 * @return ViewGroup
	 */
	public ViewGroup getMapMenuView(List<NameValuePair> parameters) {
		// The public entry always prefers the external maps app and never reuses the previous
		// layout.
		return getMapMenuView(parameters, true, false);
	}
	
	/**
	 * 
	 * Returns a new MapView object that shows routes according to the input parameters
	 * 
	 * Input parameters:
	 * 
	 * Parameter list (array of key-value pairs):
	 *  
	 * - latitude/longitude of the requested source location ("from"): gpsfromlat, gpsfromlong
	 * 
	 * - latitude/longitude of the requested destination location ("to"): gpstolat, gpstolong
	 * - string destination address ("to") 
	 * 
	 * 
	 * If None of them are specified, the current gps location is used for ("from") and the default city center for the map
	 * 
	 * 
	 * @param parameters Array of {String key, String value} 
	 * @param preferExternalBrowser TRUE: try the external Google Maps app first
	 * @param refreshDataOnly TRUE: reuse the previous layout object and update only the contents with the new data
	 * 
	 * @return ViewGroup
	 */
	private ViewGroup getMapMenuView(List<NameValuePair> parameters, boolean preferExternalBrowser, boolean refreshDataOnly) {
	 
		
		// Any exception is logged, and whatever viewLayout holds at that point is returned,
		// possibly null or left from an earlier request.
		try {
			// first clean up memory
			removeGoogleMapViewFregment();
			
			/*
	    	 * Handle external intent
	    	 */
	    	if (preferExternalBrowser==true && 
	    			CityAppConfig.POI_ADDRESS_BUTTON_GOTO_EXTERNAL_GOOGLEMAP==true &&
	    			parameters!=null && parameters.size()>1) {
	    		// The external path needs more than one parameter, such as a latitude and
	    		// longitude pair. It returns null when the maps app was started or nothing could
	    		// be shown, and a layout when it fell back to the in-app map.
	    		return ShowMapAsExternalIntent(parameters);
	    	}
	    	
			// Must come first: it resets and fills maptype and the location fields that the checks
			// below and both display methods read.
			ContentForMap(parameters);
			// Kept so the code below can tell whether the display method swapped viewLayout, which
			// decides whether a new layout listener is attached.
			ViewGroup previousLayout = viewLayout;
			setMenuListTitle (this.getResources().getString(R.string.title_map));

			// The native map is used only when online with GPS, and then either for the route plan
			// or when Play services are available and the from, to and center points are all
			// valid. Every other case goes to the WebView page.
			if (isOnline() && isGPSAvailable()==true &&
					(this.maptype==MAPTYPE_TO_SHOW.PATH_ROUTING_PLAN_MARKERS ||
						(GooglePlay.isServiceAvailable(this,false) && 
								this.hasValidGpsValue(gpsfrom)==true &&
								this.hasValidGpsValue(gpsto)==true &&
								this.hasValidGpsValue(gpscenter)==true
						))) {
				// Detail 1 logs both end points, formatted with Locale.US so decimals always use a
				// dot, for example "flat:1.500000". Detail 2 marks a route plan view.
				if (maptype != MAPTYPE_TO_SHOW.PATH_ROUTING_PLAN_MARKERS) {
					// Event Log
					String info = String.format(Locale.US, "flat:%f,flng:%f,tlat:%f,tlng:%f", 
								gpsfrom.getLatitude(),
								gpsfrom.getLongitude(),
								gpsto.getLatitude(),
								gpsto.getLongitude());
								
					addNewEventToLog(EventLoggingList.LOGGING_EVENTS.MAPVIEW,1, info);
				} else {
					addNewEventToLog(EventLoggingList.LOGGING_EVENTS.MAPVIEW,2);
				}
				// display Google Maps
				if (maptype==MAPTYPE_TO_SHOW.PATH_ROUTING_PLAN_MARKERS && refreshDataOnly) {
					 // A route plan refresh uses the web page, so an existing web layout keeps its
					 // WebView and only reloads the content.
					 showAsWebPage(refreshDataOnly);
				} else {
					
					showAsGoogleMap(refreshDataOnly);
				}
			} else {
				// use WebView
				showAsWebPage(refreshDataOnly);
				
				// added POI data or URL
				addNewEventToLog(EventLoggingList.LOGGING_EVENTS.MAPVIEW,0, webContent);
			}
			
			// A listener is attached only to a new layout: always when not refreshing, and
			// otherwise only when the display method swapped viewLayout. This way a reused layout
			// does not collect a second listener.
			if (viewLayout!=null && (!refreshDataOnly || viewLayout!=previousLayout)) {
	    		// Remove the map fragment once the layout is no longer shown
	    		final ViewTreeObserver vto = viewLayout.getViewTreeObserver();
	    		
	    		// A dead observer cannot take listeners, so in that case no cleanup is registered.
	    		if ( vto.isAlive() ) {
	    			// On each layout pass the listener checks visibility. Once the layout is off
	    			// screen, it drops the map fragment and unregisters itself so it stops
	    			// running.
	    			vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {  
	    				@Override  
	    				public void onGlobalLayout() {  
	    					try {
	    						// Reads the field when the pass runs, so it tests whichever layout
	    						// is current at that moment.
	    						if (!viewLayout.isShown()) {
	    							removeGoogleMapViewFregment();
	    							
	    							if (viewLayout!=null) {
	        							// removeOnGlobalLayoutListener exists from API 16 on; this
	        							// test uses it only above 16 and calls the older method
	        							// name otherwise.
	        							if (Build.VERSION.SDK_INT > 16) {
	        								viewLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
	        							} else {
	        								viewLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
	        							}
	    							}
	    						}
	    					} catch(Exception ex) {
	    						Log.e(TAG, "onGlobalLayout() Exception="+ex.getMessage());
	    					}
	    				}    		         
	    			});

	    			
	    		}
	    		
			}
		} catch (Exception ex) {
			Log.e(TAG, "getMapMenuView() Exception="+ex.getMessage());
		}
		
		// Null when no layout was inflated, for example after freeUpMemory cleared the field and
		// inflation then failed.
		return viewLayout;
	}
	
	/**
	 * Opens the map in the external Google Maps app
	 * 
	 * @param parameters
	 * @return
	 */
	protected ViewGroup ShowMapAsExternalIntent(List<NameValuePair> parameters ) {
		// Reads only destination data from the parameters. The locals shadow the fields of the
		// same names, so the shared map state is not touched here.
		try {
			boolean hasGPS=false;
			boolean hasRoutePlanList=false;
			String toAddress ="";
			// Starts at 0,0, so a lone latitude or longitude sets hasGPS and leaves the other axis
			// at 0.
			Location gpsto = createLocationFrom(0.0,0.0);				  
			
			RoutePlannerList listRoutePlan =Config.getRouteplannerList();
			
			// add new parameters if needed
			Iterator<NameValuePair> itKeys = parameters.iterator();
			while (itKeys.hasNext()){
				NameValuePair item = itKeys.next();
				String key = item.getName();
	        	String value =item.getValue();
	        	
	        	if (key.equalsIgnoreCase(MapMenuView.PARAM_ADDRESSTO) &&
		        			value!=null) {
		      			toAddress=value;
		        	} else if (key.equalsIgnoreCase(MapMenuView.PARAM_GPSTO_LAT) &&
		        			value!=null) {
		        		// Non-numeric text makes parseDouble throw NumberFormatException. The
		        		// outer handler logs it, and the method ends with the not-available
		        		// message and null.
		        		double data = Double.parseDouble(value);
		        		gpsto.setLatitude(data);
		    			hasGPS = true;
		        	} else if (key.equalsIgnoreCase(MapMenuView.PARAM_GPSTO_LONG) &&
		        			value!=null) {
		        		double data = Double.parseDouble(value);
		        		gpsto.setLongitude(data);
		        		hasGPS = true;
		        	} else if (key.equalsIgnoreCase(MapMenuView.PARAM_USEROUTINGPLAN) &&
		        			value!=null &&
		        			(value.contains("true") || value.contains("1")) &&
		        			listRoutePlan.isEmpty()==false) {
		        		// Only the first element
		        		hasRoutePlanList = true;
		        		// Route plan mode takes the first stop as the destination and stops the
		        		// scan, so later parameters are not read. A first stop without GPS clears
		        		// hasGPS even when coordinates were read earlier.
		        		gpsto = listRoutePlan.get(0).getLocGpsAddress();	
		        		if (gpsto!=null) {
		        			hasGPS=true;
		        		} else {
		        			hasGPS=false;
		        		}
		        		
		        		break;
		        	} 
			}
			
			// The url is built only with a destination and a current fix; otherwise control falls
			// through to the not-available message. The default url carries the destination as
			// daddr, with the address appended in parentheses after Net.encode.
			if (hasGPS==true && getCurrentGPSLocation()!=null ) {
				// Create the url: 'daddr=<Lat>,<Long> (<name>)'
				String uri = String.format(Locale.ENGLISH, "http://maps.google.com/maps?daddr=%f,%f %s",
						gpsto.getLatitude(),
						gpsto.getLongitude(),
						"("+Net.encode(toAddress)+")");
				
				
				// With exactly one stop, the url is replaced by explicit start (the current fix)
				// and destination. With more stops, the in-app map is used, because this url form
				// carries a single destination.
				if (hasRoutePlanList==true) {
					if (listRoutePlan.size()>1) {
						// multiple waypoints are not supported by the external intent
						return externalIntentDeclinedUseOther(parameters);
					} else {
						Location startLoc = getCurrentGPSLocation();
						Location waypoint = listRoutePlan.get(0).getLocGpsAddress();
						
						if (startLoc!=null && waypoint!=null) {
							uri = String.format(Locale.ENGLISH, "http://maps.google.com/maps?f=d&saddr=%f,%f&daddr=%f,%f",
									startLoc.getLatitude(),
									startLoc.getLongitude(),
									waypoint.getLatitude(),
									waypoint.getLongitude());
						}
					
					}
					
					
				} 
				
				// Targets the Google Maps activity by class name. If that app is absent,
				// startActivity throws ActivityNotFoundException and the in-app map is shown
				// instead.
				Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(uri));
				intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
				
				try {
					startActivity(intent);
					// Null tells the caller that no in-app layout is needed.
					return null;
				} catch (ActivityNotFoundException ex) {
			        return externalIntentDeclinedUseOther(parameters);
			    }
			}
			
		} catch(Exception ex) {
			Log.e(TAG, "ShowMapAsExternalIntent() Exception="+ex.getMessage());
		}
		
		// Reached on any exception or when the destination or current fix is missing; the caller
		// then gets null.
		ShowLongMessage(R.string.notavailable);
		
		return null ;
	}
	
	
	private ViewGroup externalIntentDeclinedUseOther(List<NameValuePair> parameters) {
		// Passing preferExternalBrowser false keeps this call from trying the external app again,
		// so the two methods cannot loop. Passing refreshDataOnly true reuses the existing layout
		// if it is of the same kind.
		return getMapMenuView(parameters, false, true); // Use default view
	}
	
    
	/**
	 * Show as new Google map fragment
	 * 
	 * @return
	 */
	private void showAsGoogleMap(boolean refreshDataOnly) {
		try {
			LayoutInflater li = getLayoutInflater();
			// Clears the other map fragment before this one is set up.
			removePoiMapFregment();

			try {
				// A new map layout is inflated unless this is a refresh of a layout that is
				// already the map kind; the web layout is recognised by its mapview_web child. The
				// old fragment is removed first, so the later lookup finds the one belonging to
				// the new layout.
				if (viewLayout==null || refreshDataOnly==false || viewLayout.findViewById(R.id.mapview_web)!=null) {
					removeGoogleMapViewFregment();
				
					viewLayout = (ViewGroup)li.inflate(R.layout.mapview_googlemap, null);
					
					// Leaves room for two toolbars and the status bar. For example, 1920 - 2*168 -
					// 72 gives a minimum of 1512 px.
					int minHeight = getScreenHeight()-(2*getToolbarHeight())-getStatusBarHeight();
					if (viewLayout!=null)
						viewLayout.setMinimumHeight(minHeight); 
				} //else the viewLayout has to be the previous valid one to reuse for this one
					
			} catch (Exception ex) {
				Log.w(TAG, "showAsGoogleMap() It may be OK. inflate(RES.mapview_googlemap, null) exception="+ex.getMessage());
				// When inflation fails, nothing is posted, and viewLayout keeps whatever it held
				// before.
				return ;
			}
			
			if (viewLayout!=null && viewLayout instanceof ViewGroup) {
				
				// The fragment setup runs 100 ms later on the UI thread, so the lookup by
				// R.id.googlemap_mapfragment happens after inflation rather than during it.
				viewLayout.postDelayed(new Runnable() {
					@Override
					public void run() {
						try {
							
							// The cached fragment is reused. removeGoogleMapViewFregment resets it
							// to null, so each new layout looks up its own.
							if (googleMapFragment == null) {
								googleMapFragment = ((MapMenuViewMapFragment) getSupportFragmentManager()
										.findFragmentById(R.id.googlemap_mapfragment));
							}
							
					
							
							if (googleMapFragment!=null) {
								// The fragment draws with the width computed in initActivity
								// unless showRoutePlanner overrides it.
								googleMapFragment.LINE_WIDTH_PIXEL = LINE_WIDTH_PIXEL;
								
										
								if (maptype==MAPTYPE_TO_SHOW.PATH_ROUTING_PLAN_MARKERS) {
									// mark route list points
									showRoutePlanner();
								}  else if (maptype==MAPTYPE_TO_SHOW.PATH_ROUTING_PLAN_MARKERS) {
									// mark route list points
									showRoutingPlanList(googleMapFragment);
								}
								
								else {
									// Closer end points zoom in further: a distance of 1500 gives
									// 15, and 2000 or more gives 13.
									int zoom = getDistanceFrom(gpsfrom,gpsto) < 2000 ? 15 : 13;
									googleMapFragment.zoom=zoom;
									
									googleMapFragment.adjustMapTo(gpscenter, gpsfrom,gpsto);
								}
								
								if (viewLayout!=null) {
									viewLayout.requestLayout();
								}
							} else {
								Log.e (TAG, "showAsGoogleMap() MapMenuViewMapFragment is not available (googlemap_mapfragment.xml?)");
							}
						} catch(Exception ex) {
							Log.e(TAG, "showAsGoogleMap() postDelayed Exception="+ex.getMessage());
							ex.printStackTrace();
						}
					}
					
				}, 100);
				
				// The loading message shows at once, while the map fills in after the delay.
				ShowLongMessage(R.string.loading);
			}
		} catch(Exception ex) {
			Log.e(TAG, "showAsGoogleMap() Exception="+ex.getMessage());
			ex.printStackTrace();
		}
		
		
	}

	@Override
	public void removeGoogleMapViewFregment() {
		// Removes the fragment in a transaction; commit() schedules the removal rather than doing
		// it at once. The reference is cleared only when no exception occurs before that step.
		try {
			
			if(googleMapFragment != null) {
				FragmentTransaction frTransaction = getSupportFragmentManager().beginTransaction();
				frTransaction.remove(googleMapFragment);
				frTransaction.commit();
			}
			
			googleMapFragment = null;
		} catch (Exception ex) {
			Log.e(TAG, "removeMapFregment() Exception="+ex.getMessage());
			ex.printStackTrace();
		}
		
	}

	/**
	 * Starts at 4 and is replaced in initActivity by the converted dp value. It is copied into the
	 * fragment before each drawing.
	 */
	private int LINE_WIDTH_PIXEL = 4;
	
	/**
	 * A distanceFromCity at or below this value makes ContentForMap center the map on the current
	 * position.
	 */
	protected int NEAR_DISTANCE_SWITCH_AT = 5000;

	/**
	 * Fragment of the current Google map layout, looked up lazily in showAsGoogleMap and cleared
	 * by removeGoogleMapViewFregment.
	 */
	private MapMenuViewMapFragment googleMapFragment = null;

	private void showRoutePlanner() {
		// With a current fix and at least one stop, it draws the route from the current position,
		// overriding the line width with 10 dp. Otherwise it shows the usual center, from and to
		// points. A null fragment throws, and the exception is only logged.
		try {
			RoutePlannerList listRoutePlan =Config.getRouteplannerList();
			Location startLoc = getCurrentGPSLocation();
			
			if (startLoc!=null && listRoutePlan.isEmpty()==false)  {
				googleMapFragment.LINE_WIDTH_PIXEL = Config.convertDptoPixel(10);
				googleMapFragment.adjustMapTo(listRoutePlan, startLoc);
			} else {
				// this is the same place 
				googleMapFragment.adjustMapTo(gpscenter, gpsfrom,gpsto);
			}
		} catch (Exception ex) {
			Log.e(TAG, "showRoutePlanner() Exception="+ex.getMessage());
			ex.printStackTrace();
		}
	}



	@Override
	protected void freeUpMemory() {
		 		
		super.freeUpMemory();
		
		// Cleans up only while another view is current, so a visible map keeps its layout and
		// fragment.
		if (this.getCurrentViewSourceID() != CURRENTVIEW_SOURCEID.MAPVIEW) {
			try {
				
				this.removeGoogleMapViewFregment();
				
				if (viewLayout!=null) {
					// Clearing the layout makes the next request inflate a new one.
					viewLayout=null;
				}
			} catch(Exception ex) {
				Log.e(TAG, "freeUpMemory() Exception="+ex.getMessage());
			}

		}
	}


	protected void RootmenuDataHasChanged() {
		// empty. not needed
	}
		

	 
	/**
	 * Get and show a new website
	 * 
	 * @param refreshDataOnly FLAG refreshDataOnly
	 * @return
	 */
	private ViewGroup showAsWebPage(boolean refreshDataOnly) {
		
		
		try {
			// Only the two direction types use this zoom; the other types use a fixed 13 or 12.
			// For example, a distanceFromCity of 15000 gives 9, 800 gives 13, and 600000 gives 5.
			int zoom = 13;
			
			if (distanceFromCity>500000)
				zoom = 5;
			else if (distanceFromCity>10000)
				zoom = 9;
			else if (distanceFromCity>1000)
				zoom = 11;
			else 
				zoom = 13;
			
			// The screen width is passed to every HTML generator as the page width.
			int width = getScreenWidth();
			
			
			Location curr = getCurrentGPSLocation();
			String fcurr = "N/A";
			
			if (curr!=null) {
				fcurr = String.format(Locale.US, "'%f,%f'",
						curr.getLatitude(),
						curr.getLongitude());
			}
			
			String dinfo ="GOOGLE MAP:\n"+
					"GPS available: "+(isGPSAvailable()?"YES":"NO")+"\n"+
					"Current Loc: "+fcurr+"\n"+
					"Type: ";
			
			switch (maptype) {
				case CITY_POI_LOCATION_ADDRESS:
					webContent = WdsGoogleMap.getHTMLforAddressMap(toAddress, 
							13,  
							true, width); // ALWAYS bordered 
					break;
				case CURRENT_LOCATION_GPS :  // show only a location
					if (hasValidGpsValue(gpsfrom)) {  //current GPS 
						webContent = WdsGoogleMap.getHTMLforGPSMap(gpsfrom, 
								13,  
								true, width);
					} else {
						// An invalid point switches the type to CITY_CENTER and recurses once. The
						// default branch restores a valid center itself, so the recursion ends
						// there.
						maptype=MAPTYPE_TO_SHOW.CITY_CENTER;
						return showAsWebPage(refreshDataOnly);
					}
					break;
					
				case POI_LOCATION_GPS:
					if (hasValidGpsValue(gpsto)) {  //POI GPS 
						webContent = WdsGoogleMap.getHTMLforGPSMap(gpsto, 
								13,  
								true, width);
					} else {
						maptype=MAPTYPE_TO_SHOW.CITY_CENTER;
						return showAsWebPage(refreshDataOnly);
					}
					break;
				case DIRECTION:
					webContent = WdsGoogleMap.getHTMLforDirectionMap(fromAddress, toAddress, gpscenter,
							zoom, width);
					break;
				case DIRECTION_WITH_GPS:
					if (hasValidGpsValue(gpsfrom) && hasValidGpsValue(gpsto)) {
	
						// The extra flag is true when the user is more than 10000 from the city
						// center.
						webContent = WdsGoogleMap.getHTMLforDirectionMap(gpsfrom, gpsto,  gpscenter,
								zoom, (distanceFromCity>10000), width
								);
					} else {
						maptype=MAPTYPE_TO_SHOW.CITY_CENTER;
						return showAsWebPage(refreshDataOnly);
					}
					break;
				
				case PATH_ROUTING_PLAN_MARKERS:
					webContent = getHTMLforRoutePlanList(width);
					break;
				default: // MAPTYPE_TO_SHOW.CITY_CENTER
					// Restores the configured city center when the current one is invalid, so this
					// branch never depends on caller data.
					if (hasValidGpsValue(gpscenter)==false) {
						gpscenter = createLocationFrom(Config.APP_DEFAULT_GPS_LATITUDE,
								Config.APP_DEFAULT_GPS_LONGITUDE);
					}
					
					webContent = WdsGoogleMap.getHTMLforGPSMap(gpscenter, 
							13,  
							true, width); 
					break;
			}
			
			// With refreshDataOnly set, an existing web page layout is reused and only its WebView
			// content is reloaded; a layout of the other kind is replaced.
			if (viewLayout==null || refreshDataOnly==false || viewLayout.findViewById(R.id.mapview_web)==null) {
				LayoutInflater li = getLayoutInflater();
				viewLayout = (ViewGroup)li.inflate(R.layout.mapview_webview, null);
			}
			if (viewLayout!=null && viewLayout instanceof ViewGroup) {
				
				// The web layout always has this view; if it were missing, no content would load
				// and no progress dialog would show.
				browser = (WebView) viewLayout.findViewById(R.id.mapview_web);
				if (browser != null) {
			        // The client sends links to external apps and dismisses the progress dialog
			        // when loading ends.
			        browser.setWebViewClient(new webViewClient());
			        browser.getSettings().setJavaScriptEnabled(true);
			        browser.getSettings().setBuiltInZoomControls(true);
			        browser.getSettings().setMinimumFontSize(8);
			        handleWebBrowserActions(browser);
			        
			        // A new dialog is made for every load and is dismissed in onPageFinished or
			        // onReceivedError.
			        dialogProgress=new ProgressDialog(this);
			        dialogProgress.setMessage(getResources().getString(R.string.loading));
			        dialogProgress.show();
			        
			        // The base URL lets relative addresses in the content resolve
			        browser.loadDataWithBaseURL(Config.DEFAULT_URL_FOR_REL_ADDRESSES, webContent, "text/html", Xml.Encoding.UTF_8.toString(), null);
				}
				
			}
			// A missing GPS fix is reported even though a page is still shown.
			if (isGPSAvailable()==false || getCurrentGPSLocation()==null) {
				ShowLongMessage(R.string.gps_notavail);
			}
		} catch (Exception ex) {
			Log.e(TAG, "showAsWebPage() Exception="+ex.getMessage());
		}
		
		return viewLayout;
	}
	
	
	
	private void handleWebBrowserActions(WebView browser) {
		// Page scripts can reach the annotated methods of the inner class under the name
		// AndroidJavascriptClient.
		browser.addJavascriptInterface(new MapViewJavascriptInterface(), "AndroidJavascriptClient");
	}
	
	/**
	 * 
	 * Javascript handler for MAPVIEW: handles taps on the route plan markers
	 */
	class MapViewJavascriptInterface {
		 
		/**
		 * WebView calls this from a background thread rather than the UI thread, which is why
		 * askWhatToDoWithTapOnMarker posts its work with runOnUiThread.
		 */
		@JavascriptInterface
		public void handleMarkerTap(String title, String position) {
			try {
			
				// Taps count only in route plan mode. The stop is found by title, and stops with
				// an id of 0 or less are ignored.
				if (maptype==MAPTYPE_TO_SHOW.PATH_ROUTING_PLAN_MARKERS) {
					// mark route list points
					RoutePlannerList list = Config.routeplannerList;
					
					if (list.isEmpty()==false) {
						DBpoi pointedpoi = list.findByTitle(title); 
						if (pointedpoi!=null && pointedpoi.getIdpoi().intValue()>0) {
							askWhatToDoWithTapOnMarker(pointedpoi);
						}
					}
				} 
				
	        } catch (Exception ex) {
	        	Log.e(TAG, "handleMarkerTap() Exception="+ex.getMessage());
	        	
	        }
		}
	}
	
	  
	 /**
	  * Handles link clicks, load completion and load errors for the map page.
	  */
	 private class webViewClient extends WebViewClient {
		 @Override
		 public boolean shouldOverrideUrlLoading(WebView view, String url) {
		  	// Links open in an external app; returning true keeps them out of this WebView.
		  	try {
		  		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		  	} catch (ActivityNotFoundException ex) {
		  		Log.w(TAG, "shouldOverrideUrlLoading() no app for "+url);
		  	}
	        
	        
		 	return true;
		 	
		 }
		 
		@Override
		public void onLoadResource(WebView view, String url) {
		}
		 
		 @Override
		 public void onPageFinished(WebView view, String url)
		 {
		      // Dismisses the loading dialog, then shows the help message helpdialog_tapmapmarker
		      // 250 ms later.
		      if (dialogProgress!=null) {
		    	  dialogProgress.dismiss();
		      }
		      
		      view.postDelayed(new Runnable() {
					@Override
					public void run() {
						DialogHelpMessage.newInstance(meContext, R.string.helpdialog_tapmapmarker);
					}
					
				}, 250);
		      
		 }
		
		 @Override
		 public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		     
			 // The dialog is dismissed and the toast appears only while a progress dialog exists.
			 if (dialogProgress!=null) {
				 dialogProgress.dismiss();
				 Toast.makeText(meContext, getString(R.string.web_unavailable), Toast.LENGTH_SHORT)
				.show();
			 }
		 }
	 }


	/**
	 * 
	 * Show a place on the map from tapping on a marker
	 * 
	 * @param pointedpoi
	 */
	private void askWhatToDoWithTapOnMarker(final DBpoi pointedpoi) {
		
		// A null POI is logged and ignored, so no menu opens.
		if (pointedpoi==null) {
			Log.e(TAG, "askWhatToDoWithTapOnMarker invalid call");
			return;
		}
			
		
		// Builds and shows the dialog on the UI thread, since the caller may be the JavaScript
		// thread.
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				
				setCurrentViewSourceID(CURRENTVIEW_SOURCEID.MAPVIEW);
				
				
				// delete existing dialog
				if (dlgContextMenu!=null) {
					dlgContextMenu.closeDialog();
					dlgContextMenu=null;
				}
				
				// context menu items: open, jump to navigation, show route plan, close
				DialogContextMenuItem[] items = {			
						new DialogContextMenuItem(R.string.contextmenu_open,R.drawable.ic_open,0),
						new DialogContextMenuItem(R.string.contextmenu_jumptonav,R.drawable.ic_poipin,1),
						new DialogContextMenuItem(R.string.contextmenu_showrouteplan,R.drawable.ic_menu_map,2),
						new DialogContextMenuItem(R.string.close,R.drawable.ic_cancel,10) 
				};

				// convert to a class list
				ArrayList<DialogContextMenuItem> listItems =   new ArrayList<DialogContextMenuItem>(
																Arrays.asList(items));
				
				// if no idAddressList,  remove jump to nav
				if (pointedpoi.getIdaddresslist()==0) {
						// A POI without an address list id gets no navigation entry.
						listItems.remove(1);
				}
				
				
				dlgContextMenu = new DialogContextMenu(meContext, R.string.favorites_contextmenu_title,listItems );
				
				dlgContextMenu.setOnDialogQuestionListener(new DialogContextMenu.onDialogContextMenuListener() {
						@Override
						public void onButtonEvent(DialogContextMenu dialog,  int buttonIndex) {
							// close Dialog
							dialog.closeDialog();
							
							// 0 opens the POI view, 1 shows directions to it, 2 opens the
							// favorites view in route planner mode, and any other index only
							// closes the dialog.
							switch(buttonIndex) {
								case 0:
									jumpToPoiViewInUiThread(pointedpoi.getIdpoi());
									break;
								case 1:
									jumpNavigatoToThisInUiThread(pointedpoi);
									break;
								case 2:
									JumpToFavorites(FavoritesMenuView.FAVORITESVIEW_MODE.ROUTE_PLANNER);
									break;
								default:
									break; // close
									
								
							}
							
							
						}

					});
				
				dlgContextMenu.show();
				
			}
		});
	}

	private void jumpToPoiViewInUiThread(final int idpoi) {
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				// Records MAPVIEW as the current source before GoToPoi, which receives the same
				// source id.
				setCurrentViewSourceID(CURRENTVIEW_SOURCEID.MAPVIEW);
				GoToPoi(idpoi, CURRENTVIEW_SOURCEID.MAPVIEW); 
			}
		});
	}
	
	/**
	 * Opens the map view with directions to the given POI
	 * 
	 * @param pointedpoi
	 */
	private void jumpNavigatoToThisInUiThread(final DBpoi pointedpoi) {
		
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				
				try {
					
					setCurrentViewSourceID(CURRENTVIEW_SOURCEID.MAPVIEW);
					
					if (pointedpoi!=null) {
						// In ContentForMap, an address longer than 5 characters plus valid
						// coordinates gives POI_LOCATION_GPS, or DIRECTION_WITH_GPS when the
						// current position is valid as well.
						List<NameValuePair> parameters = new ArrayList<NameValuePair>();
						
						// Prepare parameters 
						parameters.add(new BasicNameValuePair(PARAM_MAPTYPE, String.valueOf(MAPTYPE_TO_SHOW.DIRECTION.ordinal())));
						
						String fulladdr = getSafeString(pointedpoi.getAddressLine());
							
						//Default address name
						parameters.add(new BasicNameValuePair(PARAM_ADDRESSTO, fulladdr));
						
						// Coordinates are passed as the POI's strings and parsed later with
						// Double.parseDouble.
						parameters.add(new BasicNameValuePair(PARAM_GPSTO_LAT, pointedpoi.getGpsLat()));
						parameters.add(new BasicNameValuePair(PARAM_GPSTO_LONG, pointedpoi.getGpsLng()));
						
						JumpToMapView(parameters);
					}
				} catch (Exception ex) {
					Log.e(TAG, "jumpNavigatoToThisInUiThread() Exception="+ex.getMessage());
				}
			}
		});
	}
	
	private ViewGroup showAsMapViewPage() {
		try {
			Log.e(TAG, "showAsMapViewPage() DEPRECATED. DO NOT USE IT");
			viewLayout = (ViewGroup) getLayoutInflater().inflate(R.layout.mapview, null);
			
			if (viewLayout!=null) {
				if (viewLayout instanceof ViewGroup) {
					// OK 
				}
			}
		} catch (Exception ex) {
			Log.e(TAG, "getMapMenuView() Exception="+ex.getMessage());
		}
		return viewLayout;
	 
	}


	
	 
	
	private void ContentForMap(List<NameValuePair> parameters )  {
		
		// Every call resets all the shared fields first, so nothing from the previous request
		// carries over.
		try {

			toAddress = "";
			fromAddress = "";
			distanceFromCity = 0;
			maptype = MAPTYPE_TO_SHOW.CITY_CENTER;
			// Both points start at 0,0, and each coordinate parameter overwrites one axis at a
			// time.
			gpsfrom = createLocationFrom(0.0,0.0);
			gpsto = createLocationFrom(0.0,0.0);
			
			/**
			 *  DOWNTOWN of the city that it is not necessarily geogrphical center
			 */
			gpscenter = createLocationFrom(Config.APP_DEFAULT_GPS_LATITUDE,
					Config.APP_DEFAULT_GPS_LONGITUDE );
			
			// Only with a fix does gpsfrom become the current position and distanceFromCity its
			// distance from the configured center. Without a fix, the distance stays 0, which the
			// rules below treat as near the city.
			if (this.getCurrentGPSLocation()!=null && this.isGPSAvailable()==true) {
				gpsfrom =  this.getCurrentGPSLocation();
				distanceFromCity = getDistanceFrom(gpsfrom,gpscenter);
			}

			// add new parameters if needed
			if (parameters!=null && parameters.size()>0) {
				Iterator<NameValuePair> itKeys = parameters.iterator();
				while (itKeys.hasNext()){
					NameValuePair item = itKeys.next();
					
					String key = item.getName();
		        	String value =item.getValue();
		        	
		        	if (key.equalsIgnoreCase(MapMenuView.PARAM_ADDRESSTO) &&
		        			value!=null) {
		      			  	toAddress=value;
		        	} else if (key.equalsIgnoreCase(MapMenuView.PARAM_GPSTO_LAT) &&
		        			value!=null) {
		        		// A non-numeric value throws. The catch below shows the map data error
		        		// toast and keeps the type set so far, CITY_CENTER at this point.
		        		double data = Double.parseDouble(value);
		        		gpsto.setLatitude(data);
		        	} else if (key.equalsIgnoreCase(MapMenuView.PARAM_GPSTO_LONG) &&
		        			value!=null) {
		        		double data = Double.parseDouble(value);
		        		gpsto.setLongitude(data);
		        	} else if (key.equalsIgnoreCase(MapMenuView.PARAM_GPSFROM_LAT) &&
		        			value!=null) {
		        		double data = Double.parseDouble(value);
		        		gpsfrom.setLatitude(data);
		        	} else if (key.equalsIgnoreCase(MapMenuView.PARAM_GPSFROM_LONG) &&
		        			value!=null) {
		        		double data = Double.parseDouble(value);
		        		gpsfrom.setLongitude(data);
		        	} else if (key.equalsIgnoreCase(MapMenuView.PARAM_USEROUTINGPLAN) &&
		        			value!=null             &&
		        			(value.contains("true") || value.contains("1"))  &&
		        			Config.getRouteplannerList().size()>0 &&
		        			Config.getRouteplannerList().get(0).getLocGpsAddress()!=null) {
		        		// shows the full list
		        		maptype = MAPTYPE_TO_SHOW.PATH_ROUTING_PLAN_MARKERS;
		        		// Returning here skips the address rules below, and keys later in the list
		        		// are not read.
		        		return;
		        	}
				}
			}
			
			if (this.hasValidGpsValue(gpsfrom)==false) {
				
			} 
			
			
			// Warns about an invalid destination before the rules below pick a fallback type.
			if (this.hasValidGpsValue(gpsto)==false) {
				Toast.makeText(this, "No GPS for destination address.", Toast.LENGTH_LONG)
				.show();
				
			} 
			
			// An address of 5 characters or fewer is treated as too vague, so a bare postal code
			// goes to the else branch.
			if (toAddress.length()>5 ) {
				// ZIP code, City only address info is not usable
				
				// gets the current GPS location as a default source
				gpsfrom = getCurrentGPSLocation();
				
				// No destination GPS: with no valid start, the address map is shown; with a valid
				// start, directions run from it, using its coordinates as the from address when
				// that address is shorter than 4 characters.
				if (this.hasValidGpsValue(gpsto)==false) {
					if (this.hasValidGpsValue(gpsfrom)==false) {
						maptype = MAPTYPE_TO_SHOW.CITY_POI_LOCATION_ADDRESS;
					} else {
						if (fromAddress.length()<4) {
							// no from address, use GPS only
							fromAddress=String.format(Locale.US, "%f,%f",
									gpsfrom.getLatitude(),
									gpsfrom.getLongitude());
						} // else use the filled fromAddress
						
						maptype = MAPTYPE_TO_SHOW.DIRECTION;
					}
					
				} else {
					/*
					 * Destination GPS is available
					 */
					
					maptype = MAPTYPE_TO_SHOW.POI_LOCATION_GPS;
					if (this.hasValidGpsValue(gpsfrom)==true) {
						maptype=MAPTYPE_TO_SHOW.DIRECTION_WITH_GPS;
						
						// More than 2000000 away shows only the destination, centered on it. At or
						// below NEAR_DISTANCE_SWITCH_AT, the directions are centered on the user.
						if (distanceFromCity>2000000) {
							gpscenter = gpsto; // display the destination point
							maptype = MAPTYPE_TO_SHOW.POI_LOCATION_GPS;
							
						} else if (distanceFromCity<=NEAR_DISTANCE_SWITCH_AT) {
							// close to the city: use gpsfrom as a centerpoint for better view
							gpscenter = gpsfrom;
						}
					}
				}
				
			} else {
				/*
				 *  If the address info is incomplete:
				 *   Priority:
				 *  	> direction 
				 * */
				
				maptype = MAPTYPE_TO_SHOW.CITY_CENTER;
				// CITY_CENTER stays unless a valid destination, or both points, allow a better
				// type.
				Toast.makeText(this, "No physical address info in database.", Toast.LENGTH_LONG)
					.show();
				
				if (this.hasValidGpsValue(gpsfrom)==true &&
						this.hasValidGpsValue(gpsto)==true) {
					maptype = MAPTYPE_TO_SHOW.DIRECTION_WITH_GPS;
					// Between 20000 and 2000000 away, the destination becomes the city center, so
					// the directions lead from the user to the center. For example, a distance of
					// 50000 does this, while 3000 centers the map on the user.
					if (distanceFromCity<2000000 && distanceFromCity>20000) {
						gpsto = gpscenter;  
					} else if (distanceFromCity<=NEAR_DISTANCE_SWITCH_AT) {
						// close to the city: use gpsfrom as a centerpoint for better view
						gpscenter = gpsfrom;
					}
				}  else if (this.hasValidGpsValue(gpsto)==true) {
					// Only a destination is valid, so the map centers on it.
					gpscenter = gpsto; // display the destination point
					maptype = MAPTYPE_TO_SHOW.POI_LOCATION_GPS;
				} 
				
			}

			
		} catch(Exception ex) {
			Log.e(TAG, "getWebPageContentForMap() Exception="+ex.getMessage());
			
			// Reached on a parse failure; maptype keeps its last value, so the view still shows a
			// map.
			Toast.makeText(this, "Map data error. Invalid configuartion.", Toast.LENGTH_LONG)
				.show();
		}
	}
	
	/*
	 * Builds the direction page for the route plan list, walking or driving
	 */
	private String getHTMLforRoutePlanList(int browserwidth) {
		
		try {
			RoutePlannerList list = Config.routeplannerList;
			
			// With no stops or no current fix, the default city and country are shown as an
			// address map at zoom 12 without a border.
			if (list.isEmpty() || getCurrentGPSLocation() == null) {
				// Not enough points for a path, center should be okay
				Log.w (TAG, "getHTMLforRoutePlanList(): you should not call this here");
				return  WdsGoogleMap.getHTMLforAddressMap("", Config.DEFAULT_CITY_NAME,
														  Config.DEFAULT_COUNTRY_NAME,
															12, //zoom
														 	 false, // no border
														  browserwidth);
			}
			
			Location locCurr = getCurrentGPSLocation();
			Location first = list.get(0).getLocGpsAddress();
			Location last = list.get(list.size()-1).getLocGpsAddress();
			
 
			// A single stop, or end stops without GPS, get a plain direction map from the current
			// fix to the first stop, centered on the current fix.
			if (list.size()!=1 && first!=null && last!=null) {
				String html =FileUtility.ReadAssetFileToString(this,GMAPDIRECTIONS_HTMLFILE);
				// The asset template is used only if it contains the zoom placeholder; otherwise
				// the plain direction map below is used.
				if (html!=null && html.contains("REPLACE_TEXT_ZOOMLEVEL")) {
					// The travel mode comes from the first leg: first to second stop when the
					// second has GPS, otherwise current fix to first stop. distanceTo returns
					// meters, so 1500 gives WALKING and 2500 gives DRIVING.
					double distance = locCurr.distanceTo(first);
					
					if (list.size()>1 && list.get(1).getLocGpsAddress()!=null) {
						distance = first.distanceTo(list.get(1).getLocGpsAddress());
					}
					
					String drmode = "";
					if (distance > 2000) {  // 2 km
						drmode="google.maps.TravelMode.DRIVING";
					} else {
						drmode="google.maps.TravelMode.WALKING";
					}
							
					
					html = html.replace("REPLACE_TEXT_UNITSYSTEM", "google.maps.UnitSystem.METRIC").
								 replace("REPLACE_TEXT_ZOOMLEVEL", "13");
					html =  html.replace("REPLACE_TEXT_ENABLE_STREETVIEW", "false").
								replace("REPLACE_TEXT_MAPMODE", drmode);
					
					// The map center and the route start are both the first stop; the current fix
					// only gets its own point.
					html = html.replace("REPLACE_TEXT_CENTERPOINT", 
							String.format(Locale.US, "new google.maps.LatLng(%f, %f)",
									first.getLatitude(),
									first.getLongitude()));
					
					html = html.replace("REPLACE_TEXT_STARTPOINT", 
										String.format(Locale.US, "new google.maps.LatLng(%f, %f)",
												first.getLatitude(),
												first.getLongitude()));
					
					
					html = html.replace("REPLACE_TEXT_ENDPOINT", 
							String.format(Locale.US, "new google.maps.LatLng(%f, %f)",
									last.getLatitude(),
									last.getLongitude()));
					
					html = html.replace("REPLACE_TEXT_CURRPOSPOINT", 
							String.format(Locale.US, "new google.maps.LatLng(%f, %f)",
									locCurr.getLatitude(),
									locCurr.getLongitude()));
					
					String waypts="[";
					String wayptsmarkertext="[";
					
					// Waypoints exclude the first and last stops, while every stop with GPS gets a
					// marker title, so titles stay in step with the page's stops. For example, 4 stops
					// give 2 waypoints and 4 titles.
					for (int i=0;i<list.size(); i++) {
						if (list.get(i).getLocGpsAddress()==null) {
							continue; // no waypoint and no marker title
						}
						if (i > 0 && i < list.size()-1) {
							Location loc = list.get(i).getLocGpsAddress();
							
							waypts+= String.format (Locale.US, 
												"{location:new google.maps.LatLng(%f,%f),stopover:true}",
												loc.getLatitude(), 
												loc.getLongitude());
							// A comma follows every interior stop except the last one. For
							// example, 4 stops give "[{...},{...}]", with one comma after the stop
							// at index 1.
							if (i<list.size()-2) {
								waypts+=",";
								
							}
						}
						
						// iterate all info markers; the title goes into a javascript string literal
						String markertitle = String.valueOf(list.get(i).title)
								.replace("\\", "\\\\").replace("\"", "\\\"");
						wayptsmarkertext+= "\""+markertitle+"\"";
						
						// A comma follows every title except the one at the last index.
						if (i<list.size()-1) {
							wayptsmarkertext+=",";
						}
					}
					waypts+="]";
					wayptsmarkertext+="]";
					
					html = html.replace("REPLACE_TEXT_WAYPOINTS", waypts);
					html = html.replace("REPLACE_TEXT_MARKERSTITLE", wayptsmarkertext);
					
					return html; 
				} else {
					Log.e(TAG, "getHTMLforRoutePlanList(): "+GMAPDIRECTIONS_HTMLFILE+" file is missing in the assets folder");
					// use default
					return WdsGoogleMap.getHTMLforDirectionMap(locCurr, first, locCurr,
													   12, false, browserwidth);
				}
			} else {
				Log.w (TAG, "getHTMLforRoutePlanList(): you should use GoogleMap external intent");
					
				return WdsGoogleMap.getHTMLforDirectionMap(locCurr,first,locCurr,
						12, false, browserwidth);	
			}
			
			
		} catch (Exception ex) {
			Log.e(TAG, "getHTMLforRoutePlanList() Exception="+ex.getMessage());
		}
		// An exception leaves an empty page.
		return ""; // empty page
	}


	private void showRoutingPlanList(MapMenuViewMapFragment fragment) {
	}


	public MAPTYPE_TO_SHOW getMaptype() {
		return maptype;
	}



	/**
	 * The next ContentForMap call overwrites this value.
	 */
	public void setMaptype(MAPTYPE_TO_SHOW maptype) {
		this.maptype = maptype;
	}
	
	
	/**
	 * Asset template read by getHTMLforRoutePlanList; it must contain the REPLACE_TEXT
	 * placeholders.
	 */
	private static final String GMAPDIRECTIONS_HTMLFILE="gmapdirection.html";
}
