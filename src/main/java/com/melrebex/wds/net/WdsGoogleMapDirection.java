/*
 * Draws a route on a GoogleMap by asking the Directions service for an XML answer and turning it
 * into a polyline. drawPathFor records the map, the endpoints and a travel mode (walking under
 * 1000 metres, otherwise driving), removes the previous line and starts an addPathTask. The task
 * fetches the document in the background, collects points through getDirection and decodePoly, and
 * adds the line on the UI thread. Only the task stored in currentTask may draw, so an older
 * request that finishes late is dropped. The duration, distance and address helpers read other
 * values from the same document.
 */
package com.melrebex.wds.net;

import android.location.Location;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;


public class WdsGoogleMapDirection
{
	public static final String MODE_DRIVING	= "driving";
	public static final String MODE_WALKING	= "walking";

    /**
     * Read when each addPathTask is built, so a change affects only later drawings.
     */
    public int   LINE_WIDTH_PIXEL  = 4;

    // the Directions service (XML answer); Config.startServices sets it from the settings
    public static String DIRECTIONS_SERVICE_URL = "https://maps.googleapis.com/maps/api/directions/xml";

	private GoogleMap map          = null;
	private Polyline polyline      = null;
	private String   mode          = MODE_DRIVING;
	private Location start         = null;
	private Location end           = null;
	/**
	 * Latest started task; onPostExecute compares against it so results of superseded tasks are
	 * discarded.
	 */
	private addPathTask currentTask = null;
    private static final String TAG = "WdsGoogleMapDirection";





    public WdsGoogleMapDirection()
    {
        polyline = null;
    }

    public WdsGoogleMapDirection(GoogleMap map)
    {
        this.polyline = null;
        this.map = map;
    }


	/**
	 * Returns without drawing when any argument is null, but the map is stored first even then.
	 * Endpoints 800 metres apart give walking mode; 1500 metres apart give driving.
	 */
	public void drawPathFor(GoogleMap map, Location start, Location end)
	{
		try
		{
            this.map = map;
			if ((map == null) || (start == null) || (end == null))
				return;

            this.start = start;
            this.end   = end;
			this.mode = MODE_DRIVING;
			if( getDistanceFrom(start,end) < 1000 )
				this.mode = MODE_WALKING;

			// The old line is removed right away, so the map shows no route until the new task
			// finishes.
			if ( this.polyline != null )
			{
				this.polyline.remove();
				this.polyline = null;
			}

			addPathTask task = new addPathTask();
			currentTask = task;
			task.execute();
		}
		catch (Exception ex) {
			Log.e(TAG, "drawPathFor() Exception=" + ex.getMessage());
		}
	}


	public void drawPathFor(ArrayList<Location> locations)
    {
        this.drawPathFor(this.map, locations);
    }

    /**
     * Only the first two locations decide the mode, even when the list is longer, and a single
     * location keeps driving. The task itself sends the whole list.
     */
    public void drawPathFor(GoogleMap map, ArrayList<Location> locations)
    {
        try
        {
            this.map = map;
            if ((map == null) || (locations == null) || (locations.isEmpty()))
                return;

            this.mode = MODE_DRIVING;
            if ((locations.isEmpty() == false) && (locations.size() > 1) )
            {
                this.start = locations.get(0);
                this.end = locations.get(1);

                if (getDistanceFrom(start, end) < 1000)
                    this.mode = MODE_WALKING;
            }

            if ( this.polyline != null )
            {
                this.polyline.remove();
                this.polyline = null;
            }

            addPathTask task = new addPathTask(locations);
            currentTask = task;
            task.execute();
        }
        catch (Exception ex)
        {
            Log.e(TAG, "drawPathFor() Exception=" + ex.getMessage());
        }
    }






    /** Posts the request and parses the answer; the stream and the client are released in every case. */
    private Document requestDocument(String url) throws Exception
    {
        HttpClient httpClient = new DefaultHttpClient();
        try
        {
            HttpContext localContext = new BasicHttpContext();
            HttpPost httpPost = new HttpPost(url);
            // The request is sent as a POST with all parameters carried in the URL.
            HttpResponse response = httpClient.execute(httpPost, localContext);
            InputStream in = response.getEntity().getContent();
            try
            {
                DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
                return builder.parse(in);
            }
            finally
            {
                in.close();
            }
        }
        finally
        {
            // One client is made per call, and shutting its connection manager closes its
            // connections after each request.
            httpClient.getConnectionManager().shutdown();
        }
    }

    /**
     * Returns null for a null or empty list, and on any failure after logging it.
     */
    public Document getDocument(ArrayList<Location> locations)
    {
        try
        {
            if ((locations == null) || ( locations.isEmpty()))
                return null;

            String url = getMapsApiMultiDirectionsUrl(locations);


            return requestDocument(url);
        }
        catch (Exception ex) {
            Log.e(TAG, "getDocument() Exception=" + ex.getMessage());
            ex.printStackTrace();
        }
        return null;
    }



    /**
     * Builds origin, destination and waypoints from the list. With four locations, the origin is
     * the first, the destination the fourth, and the second and third follow as
     * "&waypoints=lat,lng|lat,lng", each number printed with six decimals by %f. A single location
     * becomes both origin and destination. The whole query goes through Net.encode before the
     * service URL is prefixed.
     */
    private String getMapsApiMultiDirectionsUrl(ArrayList<Location> locations)
    {
        String waypoints = "waypoints=optimize:true";

       if (locations.isEmpty() == false )
       {
           LatLng startMe = new LatLng(locations.get(0).getLatitude(), locations.get(0).getLongitude());

           if ( locations.size() == 1 )
           {
             waypoints = "origin=" + startMe.latitude + "," + startMe.longitude +
                    "&destination=" + startMe.latitude + "," + startMe.longitude;
           }
            else
           {
               final int lastidx = locations.size()-1;
               LatLng lastPoint = new LatLng(locations.get(lastidx).getLatitude(), locations.get(lastidx).getLongitude());
               waypoints = "origin=" + startMe.latitude + "," + startMe.longitude +
                    "&destination=" + lastPoint.latitude + "," + lastPoint.longitude;
           }
       }


        if (locations.size() > 2)
        {
            for (int i = 1; i < locations.size() - 1 ; i++)
            {
                Location loc = locations.get(i);
                // The first intermediate point starts the waypoints parameter; later points are
                // joined with "|".
                if (i == 1)
                {
                    waypoints +=
                            String.format(Locale.US, "&waypoints=%f,%f",
                                    loc.getLatitude(),
                                    loc.getLongitude());
                }
                else
                {
                    waypoints +=
                            String.format(Locale.US, "|%f,%f",
                                    loc.getLatitude(),
                                    loc.getLongitude());
                }
            }
        }



        String queryParams = waypoints + "&sensor=false&units=metric&mode=" + this.mode;
        queryParams = Net.encode( queryParams );

        final String url = DIRECTIONS_SERVICE_URL + "?" + queryParams;
        Log.i(TAG, "getDocument() MAP direction URL=" + url);

        return  url;
    }













    public Document getDocument(GoogleMap map, Location start, Location end)
    {
        this.map = map;
        if ( ( start == null ) || ( end == null ) )
            return null;

        // Uses the mode left by the last drawPathFor call, or driving if none has run.
        return  getDocument(start, end, this.mode);
    }

    public Document getDocument(Location start, Location end)
    {
        if ( ( start == null ) || ( end == null ) )
            return null;

        return  getDocument(start, end, this.mode);
    }


    public Document getDocument(Location start, Location end, String mode)
    {
        if ( ( start == null ) || ( end == null ) )
            return null;

        LatLng StartP = new LatLng(start.getLatitude(), start.getLongitude());
        LatLng EndP   = new LatLng(end.getLatitude(), end.getLongitude());

        if ( mode == null )
            mode = MODE_DRIVING;


        return  getDocument(StartP, EndP, mode);
    }


    /**
     * Unlike the list version, coordinates are joined with Java's default double text and the
     * query is not passed through Net.encode. Returns null after logging on failure.
     */
    public Document getDocument(LatLng start, LatLng end, String mode)
    {
        Document doc = null;

        try {
            final String url = DIRECTIONS_SERVICE_URL + "?"
                    + "origin=" + start.latitude + "," + start.longitude
                    + "&destination=" + end.latitude + "," + end.longitude
                    + "&sensor=false&units=metric&mode=" + (mode != null ? mode : MODE_DRIVING);


            doc = requestDocument(url);
        }
        catch (Exception ex)
        {
            Log.e(TAG, "getDocument() Exception=" + ex.getMessage());
            ex.printStackTrace();
        }
        return doc;
     }



    /**
     * Reads the text child of the last duration element in document order. If the document is null
     * or the element or child is missing, the lookup throws, because getNodeIndex gives -1 and
     * item returns null. In that case the fallback "0" is returned.
     */
    public String getDurationText(Document doc)
    {
        String stringDuration="0";
        try 
        {
            NodeList nl1 = doc.getElementsByTagName("duration");
            Node node1 = nl1.item(nl1.getLength() - 1);
            NodeList nl2 = node1.getChildNodes();
            Node node2 = nl2.item(getNodeIndex(nl2, "text"));
            stringDuration = node2.getTextContent();
        } 
        catch (Exception ex) 
        {
        }
        return stringDuration;
    }

    /**
     * Same lookup, parsing the value child as an int; returns -1 when it is missing or not a
     * number.
     */
    public int getDurationValue(Document doc)
    {
        int duration = -1;
        try 
        {
            NodeList nl1 = doc.getElementsByTagName("duration");
            Node node1 = nl1.item(nl1.getLength() - 1);
            NodeList nl2 = node1.getChildNodes();
            Node node2 = nl2.item(getNodeIndex(nl2, "value"));
            duration = Integer.parseInt(node2.getTextContent());
        } 
        catch (Exception ex) 
        {
        }
        return duration;
    }

    /**
     * Same lookup over distance elements, with "-1" as the fallback text.
     */
    public String getDistanceText(Document doc)
    {
        String stringDistance="-1";
        try 
        {
            NodeList nl1 = doc.getElementsByTagName("distance");
            Node node1 = nl1.item(nl1.getLength() - 1);
            NodeList nl2 = node1.getChildNodes();
            Node node2 = nl2.item(getNodeIndex(nl2, "text"));
            stringDistance = node2.getTextContent();
        } 
        catch (Exception ex) 
        {
        }
        return stringDistance;
    }

    public int getDistanceValue(Document doc)
    {
        int distance = -1;
        try 
        {
            NodeList nl1 = doc.getElementsByTagName("distance");
            Node node1 = nl1.item(nl1.getLength() - 1);
            NodeList nl2 = node1.getChildNodes();
            Node node2 = nl2.item(getNodeIndex(nl2, "value"));
            distance = Integer.parseInt(node2.getTextContent());
        } 
        catch (Exception ex) 
        {
        }
        return distance;
    }

    /**
     * Text of the first start_address element, or "-1" when it is absent or the document is null.
     */
    public String getStartAddress( Document doc )
    {
        String strStartAddress="-1";
        try
        {
            Node node1    = doc.getElementsByTagName( "start_address" ).item(0);
            strStartAddress = node1.getTextContent();
        }
        catch (Exception ex)
        {
        }
        return strStartAddress;
    }

    public String getEndAddress( Document doc )
    {
        String strEndAddress="-1";
        try
        {
            Node node1    = doc.getElementsByTagName( "end_address" ).item(0);
            strEndAddress = node1.getTextContent();
        }
        catch (Exception ex)
        {
        }
        return strEndAddress;
    }

    public String getCopyRights(Document doc)
    {
        String strCopyRights="-1";
        try 
        {
            Node node1    = doc.getElementsByTagName( "copyrights" ).item(0);
            strCopyRights = node1.getTextContent();
        } 
        catch (Exception ex) 
        {
        }
        return strCopyRights;
    }

    /**
     * For each step element, appends its start location, the decoded points of its polyline and
     * its end location, so points can repeat at step boundaries. If a step lacks a needed child,
     * the exception is logged and the points gathered so far are returned.
     */
    public ArrayList<LatLng> getDirection(Document doc)
    {
        NodeList nl1, nl2, nl3;
        ArrayList<LatLng> listGeopoints = new ArrayList<LatLng>();
        try 
        {
            nl1 = doc.getElementsByTagName("step");
            if (nl1.getLength() > 0) 
            {
                for (int i = 0; i < nl1.getLength(); i++)
                {
                    Node node1 = nl1.item(i);
                    nl2 = node1.getChildNodes();

                    Node locationNode  = nl2.item(getNodeIndex(nl2, "start_location"));
                    nl3 = locationNode.getChildNodes();

                    Node latNode = nl3.item(getNodeIndex(nl3, "lat"));
                    double lat   = Double.parseDouble(latNode.getTextContent());
                    Node lngNode = nl3.item(getNodeIndex(nl3, "lng"));
                    double lng   = Double.parseDouble(lngNode.getTextContent());
                    listGeopoints.add(new LatLng(lat, lng));


                    Node nodePolyLine = nl2.item(getNodeIndex(nl2, "polyline"));
                    nl3 = nodePolyLine.getChildNodes();

                    Node pointsNode   = nl3.item(getNodeIndex(nl3, "points"));
                    ArrayList<LatLng> arr = decodePoly(pointsNode.getTextContent());
                    for (int j = 0; j < arr.size(); j++)
                    {
                        listGeopoints.add(new LatLng(arr.get(j).latitude, arr.get(j).longitude));
                    }


                    Node locationNodeEnd = nl2.item(getNodeIndex(nl2, "end_location"));
                    nl3 = locationNodeEnd.getChildNodes();

                    Node latEndNode = nl3.item(getNodeIndex(nl3, "lat"));
                    double EndLat  = Double.parseDouble(latEndNode.getTextContent());
                    Node lngEndNode = nl3.item(getNodeIndex(nl3, "lng"));
                    double EndLng   = Double.parseDouble(lngEndNode.getTextContent());
                    listGeopoints.add(new LatLng(EndLat, EndLng));
                }
            }
        } 
        catch (Exception ex)
        {
             Log.e(TAG,"getDirection() Exception="+ex.getMessage());
        }
        return listGeopoints;
    }

    /**
     * Position of the first child with exactly that node name, or -1. NodeList.item(-1) returns
     * null, which callers turn into a caught exception.
     */
    private int getNodeIndex(NodeList nl, String nodename) 
    {
        for(int i = 0 ; i < nl.getLength() ; i++) 
        {
            if(nl.item(i).getNodeName().equals(nodename))
                return i;
        }
        return -1;
    }

    // Decodes an encoded polyline string into a list of coordinates
    private ArrayList<LatLng> decodePoly(String encoded)
    {
        ArrayList<LatLng> poly = new ArrayList<LatLng>();
        try
        {
            // Follows the encoded polyline format: each character minus 63 gives 5 data bits plus
            // a continuation bit 0x20, and the chunks are joined low-first. A set low bit marks a
            // negative value stored inverted. Each value is a delta added to the running latitude
            // or longitude, in units of 1e-5 degrees.
            int index = 0,len = encoded.length();
            int lat = 0,lng = 0;

            while (index < len)
            {
                int b, shift = 0,result = 0;
                do {
                    // Worked values: "A" is 65, so b is 2, result is 2 and the delta is +1, that
                    // is 0.00001 degrees. "@" gives result 1, which is odd, so the delta is ~0,
                    // that is -1.
                    b = encoded.charAt(index++) - 63;
                    result |= (b & 0x1f) << shift;
                    shift += 5;
                } while (b >= 0x20);
                int dlat = (((result & 1) != 0) ? ~(result >> 1) : (result >> 1));
                lat += dlat;

                shift = 0;
                result = 0;
                do
                {
                    b = encoded.charAt(index++) - 63;
                    result |= (b & 0x1f) << shift;
                    shift += 5;
                } while (b >= 0x20);
                int dlng = (((result & 1) != 0) ? ~(result >> 1) : (result >> 1));
                lng += dlng;

                LatLng position = new LatLng((double) lat / 1E5, (double) lng / 1E5);
                poly.add(position);
            }
        }
        catch (Exception ex)
        {
            // A string cut off mid-value makes charAt throw; the points decoded before that are
            // still returned.
            Log.e(TAG, "decodePoly() Exception=" + ex.getMessage());
        }
        return poly;
    }


    /**
     * Runs the request and parsing off the UI thread and draws on it. The no-argument form routes
     * between the start and end fields as they are when the task runs; the list form sends the
     * whole list.
     */
    class addPathTask extends AsyncTask<Integer, Integer, Boolean> 
    {
        private ArrayList<Location> locations = null;
        private PolylineOptions rectLine  = new PolylineOptions();

   		public addPathTask()
        {
    	   super ();
            rectLine.width(LINE_WIDTH_PIXEL);
            // Opaque ARGB colour; the list form below uses alpha 0x7F, about half transparent.
            rectLine.color(0xFF0033AA);
            rectLine.geodesic(true);
            this.locations = null;
    	}
    	
    	public addPathTask( ArrayList<Location> locations)
        {
    	   super ();
            rectLine.width(LINE_WIDTH_PIXEL);
            rectLine.color(0x7F0033AA);
            rectLine.geodesic(true);
    	   if ( locations != null )
    	       this.locations = locations;
    	}
    	
    	@Override
        protected Boolean doInBackground(Integer... params)
    	{
		   try
            {
                Document doc = null;
                if ( locations != null )
                    doc = getDocument(locations);
                else
                    doc = getDocument(start, end);

                if ( doc != null )
                {
                    ArrayList<LatLng> directionPoint = getDirection(doc);
                    for (int i = 0; i < directionPoint.size(); i++) {
                        rectLine.add(directionPoint.get(i));
                    }
                }
			}
		   	catch (Exception ex) 
		   	{
                Log.e(TAG, "addPathTask doInBackground() Exception=" + ex.getMessage());
            }
    		
    		// True only if at least one point was collected; no document or a failed parse gives
    		// false, and nothing is drawn.
    		return (!rectLine.getPoints().isEmpty());
    	}

        @Override
        protected void onPostExecute(Boolean result)
        {
            // A newer drawPathFor call replaces currentTask, so this older result is discarded and
            // cannot overwrite the newer line.
            if ( result && (map != null) && (currentTask == this) )
            {
                polyline = map.addPolyline(rectLine);
            }
        }
    }
    
 	/**
 	 * Straight-line distance in metres from Location.distanceTo, truncated to int; 0 when either
 	 * location is null or the call fails.
 	 */
 	public static int getDistanceFrom(Location from, Location to)
    {
 		int distance = 0;
 		if  ( (from != null) && (to != null) )
        {
            try {
                distance = (int) from.distanceTo(to);
            }
            catch (Exception ex)
            {
                Log.e(TAG, "getDistanceFrom Exception=" + ex.getMessage());
            }
        }
		return distance;
 	}
 	
}
