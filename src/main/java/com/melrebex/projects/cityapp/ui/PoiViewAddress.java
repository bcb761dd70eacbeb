/*
 * Builds the address tab of a point-of-interest screen: one card per address with name, street,
 * city line, a list of tappable actions (map, phone, mobile, web, e-mail) and a map area.
 * createTabContent inflates the tab, then fills it through addContentToView, addAddressItem and
 * loadAddressDetails. For the map area, loadAddressDetails picks one of three paths: the Google
 * map fragment when online and Play services are usable, a static map page in a WebView when
 * online otherwise, or a local image when offline. The map views, the map fragment, the progress
 * dialog, the address last sent to the map and a one-shot retry flag are shared fields that these
 * methods and the inner WebView client read and overwrite. A global layout listener removes the
 * map fragment once the tab content stops being shown.
 */
package com.melrebex.projects.cityapp.ui;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Xml;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.SupportMapFragment;
import com.melrebex.projects.cityapp.CityAppConfig;
import com.melrebex.projects.cityapp.database.DBaddress;
import com.melrebex.wds.FileUtility;
import com.melrebex.wds.WdsConfig;
import com.melrebex.wds.net.WdsGoogleMap;
import com.melrebex.wds.views.OnSwipeTouchListener;

import info.cityapp.salzburg.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class PoiViewAddress implements TabHost.TabContentFactory {
	private static final String TAG="PoiViewAddress";
	
	/**
	 * Allows one fallback reload of the static map after a WebView load error; reset to true each
	 * time createTabContent runs and cleared by retryWithStaticMap.
	 */
	private boolean retryavailable = true;
	/**
	 * Map views and fragment are overwritten by loadAddressDetails for every address card, so
	 * after several addresses they refer to the last card loaded.
	 */
	private ImageView imageMapContainer = null;
	private PoiViewAddressMapFragment googleMapFragment = null;
	private WebView mapContainer;
	private PoiView poiviewParent;
	private TabHost tabhost;
	/**
	 * Address last passed to getWebPMapContent, kept so retryWithStaticMap can reload the same
	 * map.
	 */
	private DBaddress addressForMap;
	List<DBaddress> AddressList;
	private ViewGroup viewContent = null;
    /**
     * Created in addGoogleMap and dismissed by the webViewClient when the page finishes or fails.
     */
    private ProgressDialog dialogProgress = null;
	
	public PoiViewAddress(PoiView poiviewParent, TabHost tabhost) {
		this.poiviewParent = poiviewParent;
		this.tabhost = tabhost;
		// The address list is read once here; later changes in the parent's list are seen only if
		// it returns the same list object.
		this.AddressList = poiviewParent.getPoiAddresses();
	}

	@Override
	public View createTabContent (String tag) {
		// Resets all per-tab state so a recreated tab starts with no stale views and with its
		// static-map retry available again.
		viewContent = null;
		try {
			addressForMap = null;
			mapContainer = null;
			imageMapContainer = null;
			retryavailable = true;
			
		    viewContent = (ViewGroup) poiviewParent.getLayoutInflater().inflate(R.layout.poiview_address, null);
		    if(viewContent == null) {
		    	Log.e(TAG, "createTabContent res error! Check poiview_address.xml file.");
		        return null;    		
		    }
		    final ViewGroup layout = (ViewGroup) viewContent.findViewById(R.id.poiview_address_scrolledlayout);
		    if(layout != null) {
				addContentToView(layout);
		        poiviewParent.PoiViewBodyBackgroundTheme(layout);
	        	layout.invalidate();
		        
				// Watches layout passes so the map fragment can be removed once this content is no
				// longer on screen, for example after a tab switch.
				ViewTreeObserver vto = viewContent.getViewTreeObserver();
				if (vto.isAlive()) {
					vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
						@Override
						public void onGlobalLayout() {
							try {
								// Only the first layout pass in which the view is hidden triggers
								// removal; the listener then unregisters itself so it runs no
								// more.
								if (!viewContent.isShown() ) {
									removeMapFregment();
									if (viewContent != null) {
										// API levels above 16 use the newer method name; older
										// ones fall back to the deprecated spelling.
										if (Build.VERSION.SDK_INT > 16) {
											viewContent.getViewTreeObserver().removeOnGlobalLayoutListener(this);
										}
										else {
											viewContent.getViewTreeObserver().removeGlobalOnLayoutListener(this);
										}
									}
								}
							}
							catch (Exception ex) {
								Log.e(TAG, "onGlobalLayout() Exception="+ex.getMessage() );
							}
						}
					});
				}
		    }
		} 
		catch (Exception ex) {
			Log.e(TAG, "createTabContent() Exception="+ex.getMessage() );
		}
	    return viewContent;
	}

    /**
     * Adds one card per non-null address to the given layout, deferred so the tab view is returned
     * before the cards are inflated.
     */
    private void addContentToView(final ViewGroup addressLayout) {
    	try {
    		if (addressLayout != null && AddressList != null && AddressList.size() > 0) {
    			// The cards are added 500 ms later on the UI thread; an empty or null address list
    			// adds nothing.
    			addressLayout.postDelayed(new Runnable() {
    				@Override
    				public void run() {
            			for (int i=0; i<AddressList.size(); i++ ) {
            				DBaddress address = AddressList.get(i);
            				if (address != null) {
            					addAddressItem(addressLayout, address);
            				}
            			}
    				}
    			}, 500);
        	}
        	addressLayout.invalidate();
    	}
    	catch (Exception ex) {
    		Log.e(TAG, "addContentToView() Exception="+ex.getMessage() );
    	}
	}

    /**
     * Inflates an address card, themes and fills it, then appends it; returns true when both
     * arguments are non-null and no exception is thrown.
     */
    private boolean addAddressItem(ViewGroup addressLayout, DBaddress address ) {
    	boolean found = false;
        if (addressLayout != null && address != null) {
        	try {
    	    	ViewGroup addressitemgroup = (ViewGroup) LayoutInflater.from(poiviewParent).inflate(R.layout.poiview_address_item, null);
    	    	if(addressitemgroup != null) {
    	            poiviewParent.PoiViewBodyBackgroundTheme(addressitemgroup);
                	loadAddressDetails(addressitemgroup, address);
                	addressLayout.addView(addressitemgroup);
                    
                	// Requests a new layout pass so the scroll layout measures the card appended
                	// after the tab was first shown.
                	addressLayout.requestLayout();
    	    	}
    	    	found = true;
        	}
        	catch (Exception ex) {
        		Log.e(TAG, "addAddressItem() Exception="+ex.getMessage() );
        	}
        }
    	return found;
	}

	private void loadAddressDetails(ViewGroup addressitemgroup, DBaddress address) {
    	try {
    		//first step load name and company name
    		TextView name = (TextView) addressitemgroup.findViewById(R.id.poiview_address_item_name);
			if(name != null) {
	    		final String fname = poiviewParent.getSafeString(address.getFirstname());
	    		final String lname = poiviewParent.getSafeString(address.getLastname());
	    		final String mname = poiviewParent.getSafeString(address.getMiddlename());
	    		final String company = poiviewParent.getSafeString(address.getCompanyname());
	    		final String title = poiviewParent.getSafeString(poiviewParent.getPoiInfo().getTitle());
	    		
	    		// With NAME_ORDER_FIRST_LAST set, first "Anna", middle "" and last "Berg" give
	    		// "Anna  Berg", which the next line turns into "Anna Berg".
	    		String text = String.format("%s %s %s"
						, (Config.NAME_ORDER_FIRST_LAST ? fname : lname)
						, mname
						, (Config.NAME_ORDER_FIRST_LAST ? lname : fname)
						);
				// Trimming removes spaces left by empty first or last names, and the replace
				// collapses the double space an empty middle name leaves.
				text = text.trim().replaceAll("  ", " ");
				// Any text shorter than two characters counts as missing, so the order of
				// preference is person name, then company, then the POI title, and the view is
				// hidden if all three are missing.
				if(text.length() < 2 ) {
	        		text = company.trim(); // if there is no well defined name use company to show
				}
				if(text.length() < 2 ) {
	        		text = title.trim(); // if there is no well defined company use title to show
				}
				if(text.length() < 2 ) {
					name.setVisibility(View.GONE);
				}
				else {
		            poiviewParent.PoiViewBodyItemsTextColorTheme(name);
		        	name.setText(text);
				}
			}
    		TextView street = (TextView) addressitemgroup.findViewById(R.id.poiview_address_item_street);
			if(street != null) {
				String text = poiviewParent.getSafeString(address.getStreet());
				text = text.trim();
				if(text.length() < 2 ) {
					street.setVisibility(View.GONE);
				}
				else {
		            poiviewParent.PoiViewBodyItemsTextColorTheme(street);
					street.setText(text);
				}
			}
    		TextView cityTextView = (TextView) addressitemgroup.findViewById(R.id.poiview_address_item_city);
			if(cityTextView != null) {
				// buildAddressString fills missing zip, city and country with configured defaults,
				// so this line is usually shown.
				String cs = buildAddressString(address);
				if(cs.length() < 2 ) {
					cityTextView.setVisibility(View.GONE);
				}
				else {
					cityTextView.setText(cs);
		            poiviewParent.PoiViewBodyItemsTextColorTheme(cityTextView);
				}
			}
    		
    		
			ViewGroup listContainer = (ViewGroup) addressitemgroup.findViewById(R.id.poiview_address_item_list);
			if (listContainer != null) {
				// Cleared before filling so the action list never holds leftovers from the
				// inflated layout.
				listContainer.removeAllViews();
				addAddressList(listContainer, address);
			}

			
			mapContainer = (WebView) addressitemgroup.findViewById(R.id.poiview_address_item_mapview);
			imageMapContainer = (ImageView) addressitemgroup.findViewById(R.id.poiview_address_item_mapofflineview);
			// The fragment is looked up in the activity's fragment manager, not in this card, so
			// every card finds the same fragment.
			googleMapFragment = (PoiViewAddressMapFragment) poiviewParent.getSupportFragmentManager().findFragmentById(R.id.poiview_address_item_mapfragment);
			if (poiviewParent.isOnline(false)) {
				// we are online
				if (imageMapContainer != null) {
					imageMapContainer.setImageBitmap(null);
					imageMapContainer.setVisibility(View.GONE);
				}
				int availableGogglePlay = GooglePlayServicesUtil.isGooglePlayServicesAvailable(poiviewParent.getApplicationContext());
				// Interactive map path: if the fragment accepts the address the WebView is hidden;
				// otherwise the fragment is removed and the static WebView map is used instead.
				if (googleMapFragment != null && availableGogglePlay == ConnectionResult.SUCCESS) {
					if (googleMapFragment.adjustMapTo(address)) {
						removeMapWebView(mapContainer);
					}
					else {
						removeMapFragmentContainer(addressitemgroup); 
						addGoogleMap(mapContainer, address, true);
					}
				}
				else {
					// google play is off we can show only static map
					poiviewParent.ShowLongMessage("Google Play is disabled. Interactive map is not available.");
					removeMapFragmentContainer(addressitemgroup); 
					addGoogleMap(mapContainer, address, true);
				}
			}
			else {
	            // we are offline here
	            poiviewParent.ShowLongMessage("Offline map");
				// Offline, both online map views are hidden and a locally stored image is shown in
				// their place.
				removeMapFragmentContainer(addressitemgroup); 
				removeMapWebView(mapContainer);
				getOfflineMapImage(imageMapContainer, address);
	        }
					
    	}
    	catch (Exception ex) {
    		Log.e(TAG, "loadAddressDetails() Exception="+ex.getMessage() );
    		ex.printStackTrace();
    	}
   	}

	/**
	 * Removes the map fragment and hides its container so the space is left to the WebView or
	 * offline image.
	 */
	private void removeMapFragmentContainer(ViewGroup container) {
		try { 
			removeMapFregment();
			if (container != null) {
				View fgcontainer = (View) container.findViewById(R.id.poiview_address_item_mapfragment_container);
				if(fgcontainer != null ) {
					fgcontainer.setVisibility(View.GONE);
				}
			}
		}
		catch (Exception ex) {
			Log.e(TAG, "removeMapFragmentContainer() Exception="+ex.getMessage() );
		}
	}
	
    /**
     * Commits a fragment transaction removing the current map fragment; the field is set to null
     * in every case, so repeated calls do nothing further.
     */
    public void removeMapFregment() {
    	try {
    		if (googleMapFragment != null) {
    			FragmentManager fm = poiviewParent.getSupportFragmentManager();
	    		FragmentTransaction frTransaction = fm.beginTransaction();
				frTransaction.remove(googleMapFragment);
				frTransaction.commit();
			}
    		googleMapFragment = null;
    	}
		catch (Exception ex) {
			Log.e(TAG, "removeMapFregment() Exception="+ex.getMessage() );
			ex.printStackTrace();
		}
	}

	private void removeMapWebView(WebView mapWebView) {
		if(mapWebView != null ) {
			mapWebView.setVisibility(View.GONE);
		}
	}
	
    /**
     * Builds "zip city, [state, ]country", replacing any zip, city or country of at most one
     * character with its configured default. Example: zip "1000", city "Town", empty state,
     * country "Land" gives "1000 Town, Land". Returns "" if an exception is thrown.
     */
    private String buildAddressString(DBaddress address) {
    	String ret = "";
    	try {
    		final String city = poiviewParent.getSafeString(address.getCity()).trim();
    		final String state = poiviewParent.getSafeString(address.getState()).trim();
    		final String country = poiviewParent.getSafeString(address.getCountry()).trim();
    		final String zip = poiviewParent.getSafeString(address.getZip()).trim();
    		String text = String.format("%s %s, %s%s", 
       				(zip.length() <=1 ? Config.DEFAULT_CITY_ZIP : zip), 
       				(city.length() <=1 ? Config.DEFAULT_CITY_NAME : city), 
       				(state.length() >1 ? (state + ", ") : ""), 
       				(country.length() <=1 ? Config.DEFAULT_COUNTRY_NAME : country) 
    				);
       		ret = text.trim().replaceAll("  ", " ");
    		
    	}
    	catch (Exception ex) {
    		WdsConfig.LOG_E(TAG, "buildAddressString() Exception="+ex.getMessage());
    	}
    	return ret;
	}

    /**
     * Adds action rows in a fixed order: map (online only), landline, mobile, web (online only),
     * e-mail (online only). Each value must be longer than one character after trimming.
     */
    private void addAddressList(ViewGroup listContainer, DBaddress address ) {
    	if ( listContainer != null) {
        	try {
        		
        		// 1. show maps button if we have NET
        		if (isOnline()) {
        			addOneAddressListItem(listContainer, address, R.drawable.ic_maps, poiviewParent.getResources().getString(R.string.address_map), ADDRESS_DETAILS.MAP);
        		}
        		
        		// 2. check if we have land phone number
        		String data = poiviewParent.getSafeString((address.getPhone())).trim();
        		if (data.length() > 1 ) {
        			addOneAddressListItem(listContainer, address, R.drawable.ic_phone, data, ADDRESS_DETAILS.PHONE);
        		}
        		
        		// 3. check if we have mobile phone number
        		data = poiviewParent.getSafeString((address.getMobile())).trim();
        		if (data.length() > 1 ) {
    				addOneAddressListItem(listContainer, address, R.drawable.ic_mobile_phone, data, ADDRESS_DETAILS.MOBILE);
        		}
        		
        		// 4. check if we have web to show         		
        		data = poiviewParent.getLengthAdjustedTextFor((address.getWeb()),28);
        		if (data.length() > 1 && isOnline()) {
         			addOneAddressListItem(listContainer, address, R.drawable.ic_web, data, ADDRESS_DETAILS.WEB);
        		}       		
        		
        		// 5. check if we have email
        		data = poiviewParent.getLengthAdjustedTextFor((address.getEmail()),28);
        		if (data.length() > 1 && isOnline()) {
        			addOneAddressListItem(listContainer, address, R.drawable.ic_mail, data, ADDRESS_DETAILS.EMAIL);
        		}
        	}
	    	catch (Exception ex) {
	    		Log.e(TAG, "addAddressList() Exception="+ex.getMessage() );
	    	}
    	}
	}

	/**
	 * Inflates one action row and wires click and gesture handling; titles shorter than two
	 * characters after trimming produce no row.
	 */
	private void addOneAddressListItem(ViewGroup itemContainer, DBaddress address, int iconid, String title, final ADDRESS_DETAILS tagView) {
    	try {
    		if (title !=null && title.trim().length() >= 2) {
		    	ViewGroup item = (ViewGroup) poiviewParent.getLayoutInflater().inflate(R.layout.poiview_address_item_item, null);
		    	if(item != null) {
		    		if (item.getChildCount() > 0 ) {
		    			// The first child of the row is themed as the row border.
		    			final View vBorderBackground = item.getChildAt(0);
		    			poiviewParent.PoiViewBodyItemsBorderColorTheme(vBorderBackground);
		    		}
		    		
		    		
		    		View.OnClickListener listener = new View.OnClickListener() {						
						@Override
						public void onClick(View view) {
							AddressDetailButtonClicked(tagView, (View)view);
						}
					};
		    		
		    		
		    		ImageView icon = (ImageView) item.findViewById(R.id.poiview_address_item_item_icon);
		    		if (icon != null && iconid != 0 ) {
						Drawable image = poiviewParent.getResources().getDrawable(iconid);
						if (image != null) {
							icon.setImageDrawable(image);
						}
		    		}
		    		TextView textview = (TextView) item.findViewById(R.id.poiview_address_item_item_title);
		    		if (textview != null ) {
		    			// Titles longer than 48 characters are cut to 48 and given "...", so a
		    			// shown title is at most 51 characters.
		    			textview.setText((title.length()>48 ? (title.substring(0, 48) + "...") : title));
		            	poiviewParent.PoiViewBodyItemsTextColorTheme(textview);
			    		if (textview.getParent() != null && textview.getParent() instanceof View) {
			    			poiviewParent.PoiViewBodyItemsBackgroundColorTheme((View)textview.getParent());
			    		}      			
		    		}
	                
		    		ImageButton button = (ImageButton) item.findViewById(R.id.poiview_address_item_item_button);
	    			if (button != null ) {
	        			// The address is stored as the tag of both the button and the row, because
	        			// AddressDetailButtonClicked reads the address back from the clicked
	        			// view's tag.
	        			button.setTag(address);
		    			if (listener != null) {
		        			button.setOnClickListener(listener);
		    			}
	    			}
	    			
    				item.setTag(address);
        			if (listener != null) {
        				item.setOnClickListener(listener);
        			}		    		
        			// The gesture listener handles swipes, double and long presses on the row and
        			// also runs the action on a single press.
        			item.setOnTouchListener(new AddressItemGestureListener(item, tagView));
			    	itemContainer.addView(item);
		    	}
    		}
    	}
    	catch (Exception ex) {
    		Log.e(TAG, "addOneAddressListItem() Exception="+ex.getMessage() );
    	}
    }

	/**
	 * Online check shared by the action list, using the parent's connectivity test.
	 */
	private boolean isOnline() {
		return poiviewParent.isOnline(false);
	}

	// perform the action for the clicked address detail: call, web page, map or e-mail
	private void AddressDetailButtonClicked(ADDRESS_DETAILS task, View view) {
		if(view != null ) {
			try {
				Object tag = view.getTag();
				// Views without a DBaddress tag are ignored; any exception while starting an
				// action shows the address-data error message instead.
				if( tag instanceof DBaddress) {
					DBaddress address = (DBaddress) tag;
					if ( task == ADDRESS_DETAILS.MOBILE ) {
						String  url = "tel:" + address.getMobile().trim();
						// ACTION_CALL places the call directly rather than opening the dialer.
						Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse(url));
						poiviewParent.startActivity(callIntent);
					}
					else if ( task == ADDRESS_DETAILS.PHONE ) {
						String  url = "tel:" + address.getPhone().trim();
						Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse(url));
						poiviewParent.startActivity(callIntent);
					}
					else if ( task == ADDRESS_DETAILS.WEB ) {
						poiviewParent.GoToWebPage(address.getWeb().trim());
					}
					else if ( task == ADDRESS_DETAILS.MAP ) {
						jumpToMapView(address);
					}
					else if ( task == ADDRESS_DETAILS.EMAIL ) {
						Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
						String[] aEmailList = { address.getEmail().trim() };
						emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, aEmailList);
						emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, RES.getStringFor(poiviewParent, R.string.email_subject));
						emailIntent.setType("plain/text");
						poiviewParent.startActivity(emailIntent);
					}
				}
			}
			catch (Exception ex) {
				poiviewParent.ShowLongMessage(R.string.addressdata_error);
				Log.w(TAG, "AddressDetailButtonClicked() Exception="+ex.getMessage() );
			}
		}
	}
	
	/**
	 * Kind of action an address row stands for; stored in each row's click listener and gesture
	 * listener.
	 */
	private enum ADDRESS_DETAILS {
		MAP,
		PHONE,
		MOBILE,
		WEB,
		EMAIL
	}
	
	/**
	 * Runs the map jump with the external-map setting forced to false, then restores the previous
	 * value; exceptions inside jumpToMapView are caught there, so the restore still runs.
	 */
	private void jumpToEmbeddedMapView(View view) {
		if(view != null ) {
			boolean settings = CityAppConfig.POI_ADDRESS_BUTTON_GOTO_EXTERNAL_GOOGLEMAP;
			CityAppConfig.POI_ADDRESS_BUTTON_GOTO_EXTERNAL_GOOGLEMAP = false;
			jumpToMapView(view);
			CityAppConfig.POI_ADDRESS_BUTTON_GOTO_EXTERNAL_GOOGLEMAP = settings;
		}		
	}
	
	/**
	 * Jumps to the map only when the view carries an address that is valid and has a location;
	 * otherwise it does nothing.
	 */
	private void jumpToMapView(View view) {
		try {
			Object tag = view.getTag();
			if(tag != null && tag instanceof DBaddress ) {
				DBaddress address = (DBaddress) tag;
				if (address.hasValidAddress()) {
					Location location = address.getLocationInfo(); 
					if (location != null) {
						jumpToMapView(address);
					}
				}
			}
		}
		catch (Exception ex) {
			poiviewParent.ShowLongMessage(R.string.addressdata_error);
			Log.w(TAG, "AddressDetailButtonClicked() Exception="+ex.getMessage() );
		}	
	}

	
	/**
	 * Hands the parent a direction map request: map type, a target address text and, when present,
	 * target coordinates.
	 */
	private void jumpToMapView(DBaddress address) {
		// jump to map view with direction to the address
		List<NameValuePair> parameters = new ArrayList<NameValuePair>();
		
		// 1. init with map type
		parameters.add(new BasicNameValuePair("maptype"
				, String.valueOf(MapMenuView.MAPTYPE_TO_SHOW.DIRECTION.ordinal())));
		// 2. init with target address         

		String fulladdr = poiviewParent.getSafeString(address.getStreet()).trim() 
				+ ", " + buildAddressString(address);
		parameters.add(new BasicNameValuePair("toAddress"
				, fulladdr));
		// 3. init target coordinates if available
		if(address.getGpslat() != null && address.getGpslat().length() > 3) {
			parameters.add(new BasicNameValuePair("gpstolat"
				, address.getGpslat()));
		}
		if(address.getGpslong() != null && address.getGpslong().length() > 3) {
			parameters.add(new BasicNameValuePair("gpstolong"
					, address.getGpslong()));
		}
		poiviewParent.JumpToMapView(parameters);
	}

	/**
	 * Maps gestures on an address row: swipe right goes to the previous screen, swipe left and
	 * single press run the row's action, and double press and long tap act only on the map row.
	 * Swipes up and down do nothing.
	 */
	private class AddressItemGestureListener extends OnSwipeTouchListener {
		private ADDRESS_DETAILS tagView;
		
		public AddressItemGestureListener(Context context, ADDRESS_DETAILS tagView) {
			super(context);
			this.tagView = tagView;
		}
		
		public AddressItemGestureListener(View view, ADDRESS_DETAILS tagView) {
			super(view);
			this.tagView = tagView;
		}
		
		/**
		 * These constructors leave tagView null, so no action branch in AddressDetailButtonClicked
		 * matches.
		 */
		public AddressItemGestureListener(Context context) {
			super(context);
		}
		public AddressItemGestureListener(View view) {
			super(view);
		}
		
		@Override
	    public void onSwipeTop(View itemview) {
	    }
	    @Override
	    public void onSwipeRight(View itemview) {
        	 if (poiviewParent != null) {
    			poiviewParent.NavigationToPreviousScreen();
        	 }
	    }
	    @Override
	    public void onSwipeLeft(View itemview) {
        	AddressDetailButtonClicked(tagView, (View) itemview);
	    }
	    @Override
	    public void onSwipeBottom(View itemview) {
	    }
	    @Override
	    public void onSinglePress(View itemview) {
	    	AddressDetailButtonClicked(tagView, ((View)itemview));
	    }
	    @Override
	    public void OnDoublePress(View itemview) {
	    	if (tagView == ADDRESS_DETAILS.MAP) {
	    		// Double press opens the in-app map even when the external Google map setting is
	    		// on.
	    		jumpToEmbeddedMapView((View)itemview);
	    	}
	    }
	    @Override
	    public void onLongTap(View itemview) {
	    	if (tagView == ADDRESS_DETAILS.MAP) {
	    		// Long tap tries the external Google Maps app first.
	    		ShowMapAsExternalIntent(itemview);
	    	}
	    }
	} 
	
	
	/**
	 * Loads the generated map page into the WebView with a progress dialog; when the page content
	 * is empty or 10 characters or less, the WebView is hidden instead.
	 */
	private void addGoogleMap(WebView browser, DBaddress address, boolean staticOnly) {
		if(browser != null ) {
			try {
				String webContent = getWebPMapContent(address, staticOnly);
				if (webContent != null && webContent.length() > 10) {
					browser.getSettings().setJavaScriptEnabled(true);
					browser.setVerticalScrollBarEnabled(false);
					browser.setHorizontalScrollBarEnabled(false);
					browser.getSettings().setBuiltInZoomControls(true);
					browser.getSettings().setUseWideViewPort(true);
					// Returning true for ACTION_MOVE consumes drag events so the map page does not
					// scroll; other touch events still reach the WebView.
					browser.setOnTouchListener(new View.OnTouchListener() {

						@Override
						public boolean onTouch(View v, MotionEvent event) {
							// consume move events so the map is not dragged
							return event.getAction()==MotionEvent.ACTION_MOVE;
						}
					});
					// The dialog must be assigned before the client below is built, because the
					// client copies this field when it is constructed.
					dialogProgress = new ProgressDialog(poiviewParent);
					dialogProgress.setMessage(poiviewParent.getString(R.string.loading));
					dialogProgress.show();

					
					browser.setWebViewClient(new webViewClient() );
					// The base URL lets relative addresses in the generated HTML resolve.
					browser.loadDataWithBaseURL(Config.DEFAULT_URL_FOR_REL_ADDRESSES, webContent, "text/html", Xml.Encoding.UTF_8.toString(), null);
				}
				else {
					browser.setVisibility(View.GONE);
				}
	        } 
			catch (Exception ex) {
	    		Log.e(TAG, "addGoogleMap() Exception="+ex.getMessage() );
	    	}            
		}
	}
	
	/**
	 * Loads every link inside the WebView and ends the progress dialog when the page finishes or
	 * fails; a failure also triggers one static-map retry.
	 */
	private class webViewClient extends WebViewClient
    {
        /**
         * Keeps the dialog that existed when this client was made, so a later dialog from a retry
         * is dismissed only by its own client.
         */
        private ProgressDialog dialog = dialogProgress;

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url)
        {
            // Returning true after loading the URL here keeps navigation inside this WebView
            // instead of handing it to another app.
            view.loadUrl(url); 
            return true;
        }
        
        @Override 
        public void onLoadResource (WebView view, String url) {
        }

        @Override 
        public void onPageFinished(WebView view, String url) {
 			removeProgressDialog();
       }
        
        @Override 
        public void onReceivedError (WebView view, int errorCode, String description, String failingUrl) {
			removeProgressDialog();
			poiviewParent.ShowLongMessage(R.string.mapnotavailable);
			Log.e(TAG, "onReceivedError() error code="+errorCode+" description="+description);
			
			// This runs after the dialog is dismissed; the retry creates a new dialog and a new
			// client.
			retryWithStaticMap();
        }         

        /**
         * Dismisses the captured dialog at most once and clears the shared field only if it still
         * points to that same dialog.
         */
        private void removeProgressDialog() {
            if( dialog != null ) {
            	dialog.dismiss();
            	if (dialogProgress == dialog) {
            		dialogProgress = null;
            	}
            	dialog = null;
            }
        }
    }

	
	/**
	 * Chooses the map HTML: a static map when staticOnly is set; otherwise a direction map from
	 * the user's GPS position, or an address map when GPS is unavailable. Returns "" on null
	 * address or on an exception.
	 */
	private String getWebPMapContent(DBaddress address, boolean staticOnly) {
		String webContent = "";
		try {
			// Remembered even when null so retryWithStaticMap always targets the address last
			// requested.
			addressForMap = address;
			if(address != null) {
				Location gpsPOI =  address.getLocationInfo();									
							
				DisplayMetrics metrics = new DisplayMetrics();
				poiviewParent.getWindowManager().getDefaultDisplay().getMetrics(metrics);
				int swidth = poiviewParent.getScreenWidth();
				String street = poiviewParent.getSafeString(address.getStreet());
				String city = poiviewParent.getSafeString(address.getCity());
				String country = poiviewParent.getSafeString(address.getCountry());
				if(city.length() == 0) {
					city = Config.DEFAULT_CITY_NAME;
				}
				if(country.length() == 0) {
					country = Config.DEFAULT_COUNTRY_NAME;
				}
				String addressLine = WdsGoogleMap.composeAddressFrom(street, city, country);
				if (staticOnly) {
					// load static map image
					final int scale = swidth <= 640 ? 1 : (swidth <= 1280 ? 2 : 2);
					swidth = swidth<=1280 ? swidth : 1280;
					
					webContent = WdsGoogleMap.getWebPageContentForStaticMap(street, city, country
							, true, swidth, swidth*3/4, scale);
				}
				else {
					Location gpsUser = poiviewParent.getCurrentGPSLocation();
					if (gpsUser != null && poiviewParent.isGPSAvailable()) {
						// check GPS distance set the zoom accordingly
						if (gpsPOI != null) 
						{
							int distance = WdsGoogleMap.getDistanceFrom(gpsUser, gpsPOI);
							// A distance below 2000 zooms to 16, otherwise 13; above 2000000 a
							// plain GPS map of the POI at zoom 11 is shown instead of directions.
							int zoom = (distance < 2000) ? 16 : 13;
    						if (distance > 2000000) {
								webContent = WdsGoogleMap.getHTMLforGPSMap(gpsPOI, 11, true, swidth);
    						}
    						else {
    							webContent = WdsGoogleMap.getHTMLforDirectionMap(gpsUser
    								, gpsPOI
    								, gpsUser // need for the current position marker
    								, zoom, true
    								, swidth);
    						}
						}
						else {
							// Without POI coordinates, directions are built to the address text at
							// zoom 15.
							webContent = WdsGoogleMap.getHTMLforDirectionMap(gpsUser, 
									addressLine,
									15, swidth
									);
						}
					}
					else {
						// show map of the address
						webContent = WdsGoogleMap.getHTMLforAddressMap(addressLine, 15, true, address.getFullName(), swidth);
					}
				}
			}			
		}
		catch (Exception ex) {
    		Log.e(TAG, "getWebPMapContent() Exception="+ex.getMessage() );
		}
		return webContent;
	}
	
	/**
	 * Reloads the last address as a static map once, and only while the WebView is on screen; the
	 * flag stays false until createTabContent resets it.
	 */
	private void retryWithStaticMap() {
		if (retryavailable && mapContainer != null && addressForMap != null && mapContainer.isShown()) {
			addGoogleMap(mapContainer, addressForMap, true);
			retryavailable = false;
		}
	}

	/**
	 * Swaps the WebView for the image view and fills it with a bitmap loaded from the URL, limited
	 * to the screen width and three quarters of it in height.
	 */
	private void showStaticMapAsImage(String url) {
		try { 
			if (mapContainer != null) {
				mapContainer.setVisibility(View.GONE);
			}
			if (imageMapContainer != null) {
				imageMapContainer.setVisibility(View.VISIBLE);
			}
			
			Bitmap bmp = FileUtility.getBitmapFromUrl(url);
			if (bmp != null) {
				// show static map as normal image
				if (imageMapContainer != null) {
					int width = poiviewParent.getScreenWidth();
					imageMapContainer.setMaxWidth(width);
					imageMapContainer.setMaxHeight(width*3/4);
					imageMapContainer.setScaleType(ImageView.ScaleType.CENTER_CROP);
					imageMapContainer.setImageBitmap(bmp);
				}
			}
		}
		catch (Exception e) {
			Log.e(TAG, "showStaticMapAsImage() Exception="+e.getMessage() );
		}
	}
	
	/**
	 * Shows the address's stored offline map image, falling back to the configured default image;
	 * the default is tried only when the address's file name is valid. Without an image, the view
	 * is hidden.
	 */
	private void getOfflineMapImage(ImageView imageContainer, DBaddress address) {
		try { 
			if (imageContainer != null && address != null) {
				
				String fname = address.getOfflineMapImageName();
				if (poiviewParent.isValidFilename(fname)) {
					Drawable image = FileUtility.LoadDrawableFromLocalFolders(poiviewParent, fname);
					if (image == null) {
						image = FileUtility.LoadDrawableFromLocalFolders(poiviewParent, Config.POIVIEW_ADDRESSMAP_DEFAULT_OFFLINE_IMAGE);
					}
					if (image != null) {
						// show static map as normal image
						int width = poiviewParent.getScreenWidth();
						imageContainer.setMaxWidth(width);
						// Example: a screen width of 720 limits the image to 720 wide and fixes
						// its height at 540.
						imageContainer.setMaxHeight(width*3/4);
						ViewGroup.LayoutParams lp = imageContainer.getLayoutParams();
						if (lp != null) {
							lp.height=width*3/4;
						}
						imageContainer.setScaleType(ImageView.ScaleType.CENTER_CROP);
						imageContainer.setImageDrawable(image);
						return;
					}
				}
			}
			if (imageContainer != null) {
				imageContainer.setVisibility(View.GONE);
			}
		}
		catch (Exception e) {
			Log.e(TAG, "getOfflineMapImage() Exception="+e.getMessage() );
		}
	}
	
	/**
	 * Opens the external Google Maps app with directions to the address's coordinates and a marker
	 * text; if that app is missing, it falls back to the in-app map. Returns true for any valid
	 * address, false otherwise or on an exception.
	 */
	private boolean ShowMapAsExternalIntent(View view) {
		try {
			Object tag = view.getTag();
			if(tag != null && tag instanceof DBaddress ) {
				DBaddress address = (DBaddress) tag;
				if (address.hasValidAddress()) {
					Location location = address.getLocationInfo(); 
					if (location != null) {
						String markertext = address.getFullName();
						// Marker text longer than 24 characters is cut to 24 and given "...".
						if (markertext.length()>24) {
							markertext =address.getFullName().substring(0, 24) + "...";
						}
						// Locale.ENGLISH keeps a dot as the decimal separator, so latitude 1.5 and
						// longitude 2.25 become "1.500000,2.250000" on any device locale.
						String uri = String.format(Locale.ENGLISH, "http://maps.google.com/maps?daddr=%f,%f (%s)", location.getLatitude(), location.getLongitude(), markertext);
		
						Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(uri));
						intent.setClassName("com.google.android.apps.maps","com.google.android.maps.MapsActivity");
						try {
							poiviewParent.startActivity(intent);
						} catch (ActivityNotFoundException ex) {
							jumpToEmbeddedMapView(view);
						}
					}
					else {
						// A valid address without a location falls back to the in-app map action.
						AddressDetailButtonClicked(ADDRESS_DETAILS.MAP, view);
					}
					return true;
				}
			}
		} 
		catch (Exception ex) {
			Log.e(TAG, "ShowMapAsExternalIntent() Exception="+ex.getMessage() );
		}
		
		return false;
	}
	
	/**
	 * Adds no behaviour to SupportMapFragment; the instance field of the same name holds a
	 * PoiViewAddressMapFragment, not this type.
	 */
	public static class googleMapFragment extends SupportMapFragment {
		
	}
}
