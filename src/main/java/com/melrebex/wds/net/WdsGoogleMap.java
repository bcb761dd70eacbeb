package com.melrebex.wds.net;

import android.location.Location;
import android.text.TextUtils;
import android.util.Log;

import java.net.URLEncoder;
import java.util.Locale;

/**
 * Builds the HTML pages of the Google map for a WebView: a position, an address, a direction
 * between two points, or a static map image. The page holds an embedded Google map
 * (maps.google.com with output=embed) or a static map image, sized to the given width in pixels.
 */
public class WdsGoogleMap
{
	private static final String TAG = "WdsGoogleMap";

	private static final String MAP_EMBED_URL	= "https://maps.google.com/maps?";
	private static final String MAP_STATIC_URL	= "https://maps.googleapis.com/maps/api/staticmap?";
	private static final int    STATIC_MAP_ZOOM	= 15;



	/**
	 * Map of a GPS position with a marker on it.
	 * @param location - the position
	 * @param zoom - Google map zoom level (1-21)
	 * @param border - draw a border around the map
	 * @param width - width of the page in pixels
	 * @return HTML page
	 */
	public static String getHTMLforGPSMap(Location location, int zoom, boolean border, int width)
	{
		return getHTMLforEmbeddedMap("q=" + getLatLng(location), zoom, border, width);
	}

	/**
	 * Map of an address with a marker on it.
	 * @param address - the address line, e.g. "Street 1, City, Country"
	 */
	public static String getHTMLforAddressMap(String address, int zoom, boolean border, int width)
	{
		return getHTMLforAddressMap(address, zoom, border, null, width);
	}

	/**
	 * Map of an address with a marker on it, the title is the label of the marker.
	 */
	public static String getHTMLforAddressMap(String address, int zoom, boolean border, String title, int width)
	{
		String place = (address == null) ? "" : address;
		// The label in brackets after the place names the marker, as in the maps links of the app
		if (title != null && title.trim().length() > 0)
			place = place + " (" + title.trim() + ")";
		return getHTMLforEmbeddedMap("q=" + encode(place), zoom, border, width);
	}

	public static String getHTMLforAddressMap(String street, String city, String country, int zoom, boolean border, int width)
	{
		return getHTMLforAddressMap(composeAddressFrom(street, city, country), zoom, border, width);
	}

	/**
	 * Directions between two addresses.
	 * @param fromAddress - start address
	 * @param toAddress - destination address
	 * @param center - centre of the map, may be null
	 */
	public static String getHTMLforDirectionMap(String fromAddress, String toAddress, Location center, int zoom, int width)
	{
		String query = "saddr=" + encode(fromAddress) + "&daddr=" + encode(toAddress);
		if (center != null)
			query += "&ll=" + getLatLng(center);
		return getHTMLforEmbeddedMap(query, zoom, false, width);
	}

	/**
	 * Directions between two positions.
	 * @param from - start position
	 * @param to - destination position
	 * @param marker - position the map is centred on, e.g. the current position; may be null
	 * @param driving - directions for driving, otherwise for walking
	 */
	public static String getHTMLforDirectionMap(Location from, Location to, Location marker, int zoom, boolean driving, int width)
	{
		String query = "saddr=" + getLatLng(from) + "&daddr=" + getLatLng(to)
				+ "&dirflg=" + (driving ? "d" : "w");
		if (marker != null)
			query += "&ll=" + getLatLng(marker);
		return getHTMLforEmbeddedMap(query, zoom, false, width);
	}

	/**
	 * Directions from a position to an address.
	 */
	public static String getHTMLforDirectionMap(Location from, String toAddress, int zoom, int width)
	{
		String query = "saddr=" + getLatLng(from) + "&daddr=" + encode(toAddress);
		return getHTMLforEmbeddedMap(query, zoom, false, width);
	}

	/**
	 * Joins the non-empty parts with ", ", e.g. "Getreidegasse 9, Salzburg, Austria".
	 */
	public static String composeAddressFrom(String street, String city, String country)
	{
		StringBuilder address = new StringBuilder();
		for (String part : new String[] {street, city, country}) {
			if (part != null && part.trim().length() > 0) {
				if (address.length() > 0)
					address.append(", ");
				address.append(part.trim());
			}
		}
		return address.toString();
	}

	/**
	 * Page with a static map image of the address.
	 * @param marker - put a marker on the address
	 * @param width - image width in pixels
	 * @param height - image height in pixels
	 * @param scale - pixels per map point (1 or 2); the map is requested in points, width/scale
	 */
	public static String getWebPageContentForStaticMap(String street, String city, String country, boolean marker, int width, int height, int scale)
	{
		String address = encode(composeAddressFrom(street, city, country));
		if (scale < 1)
			scale = 1;
		String url = MAP_STATIC_URL + "center=" + address
				+ "&zoom=" + STATIC_MAP_ZOOM
				+ "&size=" + (width / scale) + "x" + (height / scale)
				+ "&scale=" + scale
				+ "&maptype=roadmap";
		if (marker)
			url += "&markers=" + address;
		return "<!DOCTYPE html><html><head>"
				+ "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"/>"
				+ "<style type=\"text/css\">html, body {margin:0px; padding:0px;} img {width:100%; height:auto; border:0px;}</style>"
				+ "</head><body>"
				+ "<img src=\"" + TextUtils.htmlEncode(url) + "\" alt=\"" + TextUtils.htmlEncode(composeAddressFrom(street, city, country)) + "\"/>"
				+ "</body></html>";
	}

	/**
	 * @return the distance in metres, 0 when a position is missing
	 */
	public static int getDistanceFrom(Location from, Location to)
	{
		int distance = 0;
		if ((from != null) && (to != null)) {
			try {
				distance = (int) from.distanceTo(to);
			} catch (Exception ex) {
				Log.e(TAG, "getDistanceFrom Exception=" + ex.getMessage());
			}
		}
		return distance;
	}



	/**
	 * The page: one embedded map filling the width, 3/4 of the width high at least.
	 */
	private static String getHTMLforEmbeddedMap(String query, int zoom, boolean border, int width)
	{
		String url = MAP_EMBED_URL + query + "&z=" + zoom + "&output=embed";
		int height = width * 3 / 4;
		return "<!DOCTYPE html><html><head>"
				+ "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"/>"
				+ "<style type=\"text/css\">"
				+ "html, body {height:100%; margin:0px; padding:0px;} "
				+ "iframe {width:100%; height:100%; min-height:" + height + "px; box-sizing:border-box; "
				+ (border ? "border:1px solid #7F7F7F;" : "border:0px;") + "}"
				+ "</style>"
				+ "</head><body>"
				+ "<iframe src=\"" + TextUtils.htmlEncode(url) + "\" frameborder=\"0\" allowfullscreen></iframe>"
				+ "</body></html>";
	}

	/** "latitude,longitude" with a decimal point, "0.000000,0.000000" for a missing position */
	private static String getLatLng(Location location)
	{
		if (location == null)
			return "0.000000,0.000000";
		return String.format(Locale.US, "%f,%f", location.getLatitude(), location.getLongitude());
	}

	private static String encode(String text)
	{
		try {
			return URLEncoder.encode(text == null ? "" : text, "UTF-8");
		} catch (Exception ex) {
			Log.e(TAG, "encode Exception=" + ex.getMessage());
		}
		return "";
	}
}
