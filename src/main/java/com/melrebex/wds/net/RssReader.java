/*
 * Downloads an RSS feed from a URL and turns its item elements into Message objects held in the
 * public parsedItems list. readFrom clears the list, opens the stream and hands it to a
 * pull-parser loop. That loop fills one Message per item and stops at the end of the channel or
 * after MAX_COUNT items. Message cleans each field as it is set, drops links and image URLs that
 * Net.isValidURL rejects, and parses the publication date with a US-locale pattern.
 */
package com.melrebex.wds.net;

import android.util.Log;
import android.util.Xml;

import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;


public class RssReader
{
    /**
     * Cap on items kept per read: the parse loop stops once the list reaches it, so with 50 the
     * 51st item and later ones are never read.
     */
    static int MAX_COUNT = 50;


    /**
     * Each readFrom call and each START_DOCUMENT event clears this list, so it holds only the
     * latest feed.
     */
    public List<Message> parsedItems = new ArrayList<Message>();



    static final String MEDIA       = "content";
    static final String CHANNEL     = "channel";
    static final String PUB_DATE    = "pubDate";
    static final String DESCRIPTION = "description";
    static final String LINK        = "link";
    static final String TITLE       = "title";
    static final String RSS         = "rss";
    static final String ITEM        = "item";
    static final String IMAGE       = "image";
    static final String URL         = "url";



    private static final String TAG = "RssReader";


    public RssReader()
    {
    }


    public RssReader( String dataURL )
    {
        readFrom(dataURL);
    }


    /**
     * Returns true only when at least one item was parsed. A null or rejected URL logs a warning
     * and returns false with an empty list, and any exception clears the list and returns false.
     */
    public boolean readFrom( String url )
    {
        boolean readok = false ;
        try
        {
            this.parsedItems.clear();
            if ( ( url != null ) && ( Net.isValidURL(url)) )
            {
                URL feed_Url  = new URL(url);
                InputStream reader = feed_Url.openConnection().getInputStream();
                if (reader != null )
                {
                    parseRssResponseFrom( reader );
                    reader.close();
                }
                // The parse result is not consulted; success is judged by whether items were
                // collected, so a feed whose parsing throws midway still counts if earlier items
                // were already added.
                readok = this.hasResult();
            }
            else
            {
                Log.w(TAG,"readForXMLString(,) Invalid call !");
            }

        }
        catch( Exception ex)
        {
            Log.e(TAG, "readForXMLString exception for: "
                    + url
                    + " Error: " + ex);
            parsedItems.clear();
            return false;
        }

        return readok;
    }



    public boolean hasResult()
    {
        return (parsedItems.isEmpty() == false);
    }



    /**
     * Walks pull-parser events while keeping a current Message: an item start tag begins it, child
     * tags fill it, and the item end tag appends it. Tags before the first item, such as the
     * channel's own title, are ignored because currentMessage is still null. Returns false after
     * logging if parsing throws, and items already added stay in the list.
     */
    private boolean parseRssResponseFrom( InputStream resource )
    {
        boolean continueLoop = true;

        try {
            XmlPullParser parser = Xml.newPullParser();

            parser.setInput(resource, null);
            int eventType = parser.getEventType();
            Message currentMessage = null;

            while ((eventType != XmlPullParser.END_DOCUMENT) && continueLoop )
            {
                String name = null;
                switch (eventType)
                {
                    case XmlPullParser.START_DOCUMENT:
                        parsedItems.clear();
                        break;

                    case XmlPullParser.START_TAG:
                        name = parser.getName();
                        if ( ITEM.equalsIgnoreCase(name))
                        {
                            currentMessage = new Message();
                        }
                        else
                        {
                            if ( currentMessage != null )
                            {
                                if ( name.equalsIgnoreCase(LINK))
                                {
                                    currentMessage.setLink(parser.nextText());
                                }
                                else if (name.equalsIgnoreCase(DESCRIPTION))
                                {
                                    String founded = parser.nextText();
                                    // A description containing a link keeps only the text of the
                                    // first anchor. For `x <a href="u">More</a>`, idxStart is 2,
                                    // idxText points just past the first ">" after it, and "More"
                                    // is stored. If the bounds checks fail, the description stays
                                    // as it was.
                                    if (founded.contains("</a>"))
                                    {
                                        int idxStart = founded.indexOf("<a");
                                        int idxEnd   = founded.indexOf("</a>");
                                        int idxText  = (idxStart >= 0) ? founded.indexOf(">", idxStart) + 1 : -1;
                                        if ((idxStart >= 0) && (idxEnd > idxStart) && (idxText > idxStart) && (idxText <= idxEnd) && (founded.length() > 8) && (idxEnd < founded.length() ) )
                                        {
                                            currentMessage.setDescription(founded.substring(idxText, idxEnd));
                                        }
                                    }
                                    else
                                        currentMessage.setDescription(founded);
                                }
                                else if (name.equalsIgnoreCase(PUB_DATE))
                                {
                                    currentMessage.setDate(parser.nextText());
                                }
                                else if (name.equalsIgnoreCase(TITLE))
                                {
                                    currentMessage.setTitle(parser.nextText());
                                }
                                else if (name.equalsIgnoreCase(IMAGE))
                                {
                                    // The image URL is the element's first attribute, and nextText
                                    // moves the parser past the element's text to its end tag.
                                    currentMessage.setImageUrl(parser.getAttributeValue(0));
                                    parser.nextText();
                                }
                                else if (name.equalsIgnoreCase(MEDIA))
                                {
                                    final String mediaUrl= parser.getAttributeValue(0);
                                    currentMessage.setImageUrl(mediaUrl);
                                    parser.nextText();
                                }
                            }
                        }
                        break;

                    case  XmlPullParser.END_TAG:
                        name = parser.getName();
                        // Reaching MAX_COUNT or the end of the channel ends the loop after the
                        // current event.
                        if ( name.equalsIgnoreCase(ITEM) && (currentMessage != null) )
                        {
                            parsedItems.add(currentMessage);
                            if ( this.parsedItems.size() >= MAX_COUNT )
                                continueLoop = false;
                        }
                        else if ( name.equalsIgnoreCase(CHANNEL) )
                        {

                            continueLoop = false;
                        }
                        break;

                }

                eventType = parser.next();
            }

            return true;
        }
        catch (Exception ex)
        {
            Log.e(TAG, "parseRssResponseFrom: " + ex.getMessage());
        }
        return false;
    }




    /**
     * One feed entry; as an inner class it is created through an RssReader instance. Sorting with
     * compareTo puts the newest date first.
     */
    public class Message
            implements Comparable<Message>
    {
        /**
         * Pattern for feed dates made of a short weekday, day, short month, year, time and numeric
         * zone; each Message has its own formatter instance.
         */
        private SimpleDateFormat FORMATTER = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US);

        private String  title         = "";
        private URL     link          = null;
        private String  linkname      = "";
        private String  description   = "";
        /**
         * Defaults to the creation time, which stays in place when pubDate is missing, too short
         * or unparsable.
         */
        private Date    date          = new Date();
        private String  image_url     = "";





        /**
         * Keeps the previous value unless the text is longer than four characters and
         * Net.isValidURL accepts it. A later image or content tag in the same item replaces an
         * earlier one.
         */
        public void setImageUrl( String ImageUrl)
        {
            if (( ImageUrl != null )
            && (ImageUrl.length() > 4)
            && (Net.isValidURL(ImageUrl)))
            {
                this.image_url   = ImageUrl;
            }
        }

        public String getImageUrl()
        {
         return this.image_url;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String _title) {
            if (_title == null)
               return;
            this.title = _title.trim();
        }

        public boolean hasTitle( )
        {
            return  ( (title != null) && (title.length() > 0) );
        }

        public URL getLink() {
            return link;
        }

        public String getLinkName() {
            return linkname;
        }

        public boolean hasLink( )
        {
            return ((linkname != null) && Net.isValidURL(linkname));
        }


        /**
         * Sets both the URL object and its text only when the text is longer than five characters
         * and accepted by Net.isValidURL; otherwise both keep their previous values.
         */
        public void setLink(String _link) {
             try {
                if ( ( _link != null ) && ( _link.length() > 5 ) && Net.isValidURL(_link) )
                {
                    this.link     = new URL(_link);
                    this.linkname = _link.toString();
                }
            }
            catch (MalformedURLException ex) {
                Log.e(TAG, "setLink: " + ex.getMessage());
            }
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String _description) {
            this.description = _description.trim();
        }

        public String getDate() {
            return FORMATTER.format(date);
        }

        /**
         * Texts of eight characters or fewer are ignored. The padding turns a zone written as
         * "+01" into "+010" and then "+0100" for the Z pattern. On a parse failure the old date is
         * kept and a warning is logged.
         */
        public void setDate(String _date) {
            try {
                if ((_date == null) || (_date.length() <= 8))
                    return;

                // pad with zeros until the text ends in "00"
                while (_date.endsWith("00") == false)
                    _date +="0";

                this.date = FORMATTER.parse(_date.trim());
            }
            catch (ParseException ex) {
                Log.w(TAG, "setDate: " + ex.getMessage() + " Date: " + _date.trim());
            }
        }

        @Override
        public int compareTo(Message comparevalue) {
            if (comparevalue == null)
            {
                return 1;
            }
            return   comparevalue.date.compareTo(this.date);
        }


        /**
         * Shallow copy: the new Message belongs to the same RssReader and shares this one's URL
         * and Date objects.
         */
        public Message copy()
        {
         Message copyobj = new Message();
         copyobj.title = this.title;
         copyobj.link  = this.link;
         copyobj.linkname = this.linkname;
         copyobj.image_url = this.image_url;
         copyobj.description  = this.description;
         copyobj.date = this.date;
            return copyobj;
        }

    }


}
