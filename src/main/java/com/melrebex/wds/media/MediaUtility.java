/*
 * Static helpers for YouTube links. extractYoutubeId pulls a video ID out of a URL string.
 * getYoutubeUrlVideoRTSP sends that ID to the YouTube GData video feed, parses the XML reply and
 * returns one media URL from it. Both methods catch their exceptions, log them and return null
 * instead of throwing. The second method does blocking network I/O, so it has to run off the main
 * thread.
 */
package com.melrebex.wds.media;

import android.os.NetworkOnMainThreadException;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownServiceException;
import java.util.HashMap;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class MediaUtility {

    private final static String TAG = "MediaUtility";

    /**
     * This static method Extracts the id of the Youtube URL
     * 
     * @param urlYoutube
     * should be in the following format: shortened: http://youtu.be/gdUYWRXd58s or standard: http://www.youtube.com/watch?v=gdUYWRXd58s 
     * @return the Youtube video id or null if the method called with an invalid URL
     */
    public static String extractYoutubeId(final String urlYoutube) 
    {
        try {
            if (null != urlYoutube)
            {
                // The URL constructor throws MalformedURLException for text that is not a URL,
                // such as text with no scheme, and the catch turns that into null.
                final URL url = new URL(urlYoutube);
                if (null != url) 
                {
                    final String low = urlYoutube.toLowerCase(Locale.US);
                    if (low.contains("/embed/") || low.contains("/v/"))
                    {
                        String [] p = urlYoutube.split("/");
                        if ( p.length > 1)
                            return p[p.length -1];
                    } else {
                        String id = null;
                        final String query = url.getQuery();
                        // getQuery() is null for a URL without '?', such as a short link. The
                        // ID is then the last segment of the path.
                        if (null == query)
                        {
                            String [] p = url.getPath().split("/");
                            if ( p.length > 1)
                                return p[p.length -1];
                        }
                        final String[] param = query.split("&");
                        // Each name=value pair is checked. If "v" appears more than once the last
                        // value wins, and a query with no "v" returns null. For "v=abc&t=10" the
                        // result is "abc".
                        for (String row : param) 
                        {
                            final String[] param1 = row.split("=");
                            if (param1[0].equals("v")) 
                            {
                                id = param1[1];
                            }
                        }

                        return id;
                    }
                }
            }
        }catch(Exception ex){
            Log.w(TAG,"extractYoutubeId exception: "+ex.getMessage());
        }
        return null; 
    }

    /**
     * This static method returns the Direct RTSP Youtube video url
     * 
     * @param urlYoutube 
     * A Youtube url in one of these 2 formats -->
     * should be in the following format: shortened: http://youtu.be/gdUYWRXd58s or standard: http://www.youtube.com/watch?v=gdUYWRXd58s
     * @return If the conversion was successful, otherwise null
     */
    public static String getYoutubeUrlVideoRTSP(final String urlYoutube)
    {
        String txtXml = null;
        HttpURLConnection urlConnection = null;
        InputStream is = null;
        try {
            String id = extractYoutubeId(urlYoutube);
            if (id == null) {
                Log.w(TAG,"getYoutubeUrlVideoRTSP invalid call");
                return null;
            }
            String fullurl = "https://gdata.youtube.com/feeds/api/videos/" + id + "?v=2";
            urlConnection =     (HttpURLConnection) (new URL(fullurl).openConnection());
            // Allows 30 seconds to connect; reading the reply uses the connection's default read
            // timeout.
            urlConnection.setConnectTimeout(30000);

            is = urlConnection.getInputStream();
            if (is != null) {
                DocumentBuilderFactory documentBuilderFactory   =   DocumentBuilderFactory.newInstance();
                try {
                    // Asks the parser to reject any document with a DOCTYPE. Parsers that lack
                    // this feature throw, and the empty catch lets parsing go on without it.
                    documentBuilderFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
                } catch (Exception ignored) {
                    // feature not supported by this parser
                }
                documentBuilderFactory.setExpandEntityReferences(false);
                DocumentBuilder documentBuilder                 =   documentBuilderFactory.newDocumentBuilder();
                Document doc                                    =   documentBuilder.parse(is);
                Element element                                 =   doc.getDocumentElement();
                // Each media:content element is one candidate. Its attributes are copied into a
                // map by name so yt:format and url can be looked up.
                NodeList list_of_pages                          =   element.getElementsByTagName("media:content");
                for (int node_item = 0; node_item < list_of_pages.getLength(); node_item++){
                    Node node = list_of_pages.item(node_item);
                    if (node != null) {
                        NamedNodeMap nodeMap        =   node.getAttributes();
                        HashMap<String, String> maps =   new HashMap<String, String>();
                        for (int i = 0; i < nodeMap.getLength(); i++) {
                            Attr att = (Attr) nodeMap.item(i);
                            maps.put(att.getName(), att.getValue());
                        }
                        // An entry counts only if it has yt:format, and its url, when present,
                        // overwrites the earlier pick. The loop stops at the first entry whose
                        // format is "1", so that entry's url wins; otherwise the last entry with
                        // both attributes does. For formats "5", "1", "6", all with urls, the
                        // second url is returned.
                        if (maps.containsKey("yt:format")) {
                            String f = maps.get("yt:format");
                            if (maps.containsKey("url"))
                            {
                                txtXml = maps.get("url");
                            }
                            if (f.equals("1")) {
                                break;
                            }
                        }
                    }
                }
                is.close();
             }
        }catch (NetworkOnMainThreadException e){
            Log.e(TAG,"getYoutubeUrlVideoRTSP NetworkOnMainThreadException! Where did you call this from? Try AsyncTask");
        }catch (UnknownServiceException e){
            Log.e(TAG,"getYoutubeUrlVideoRTSP UnknownServiceException This method must be overridden by its subclasses... " + e.getMessage());
        } catch (IOException e) {
            Log.e(TAG,"getYoutubeUrlVideoRTSP IOException: " + e.getMessage());
        } catch(Exception ex){
            // Reached for failures outside the catches above, such as an XML parse error. It then
            // logs up to the first 1024 bytes of the server's error stream, if there is one.
            Log.e(TAG,"getYoutubeUrlVideoRTSP exception: " + ex.getMessage());
            try {
                if (urlConnection != null) {
                    InputStream err = urlConnection.getErrorStream();
                    if (err != null) {
                        byte[] buffer = new byte[1024];
                        err.read(buffer, 0, buffer.length);
                        err.close();
                        Log.w(TAG,"getYoutubeUrlVideoRTSP error reply: " + (new String(buffer)));
                    }
                }
            } catch (Exception e) {
                // reading the error reply is best effort
            }
        }finally {
            // Runs on every path, including the early return for an invalid URL, where
            // urlConnection is still null.
            if (urlConnection != null)
                urlConnection.disconnect();
        }
        return txtXml;
    }

}
