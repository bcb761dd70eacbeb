/*
 * Serializable record of one logged application event: its type id, the object it concerns, an
 * integer datum, a timestamp, a comment and JSON text. The constructor fills every field, and the
 * pk accessors keep pk at 1 when given null. getEventIdName turns idevent into a readable constant
 * name by position in idnames.
 */
package com.melrebex.projects.cityapp.database;

import java.io.ObjectStreamField;
import java.io.Serializable;
import java.util.Date;

public class DBevent implements Serializable
{
    /**
     * Streams written under another serialVersionUID fail to deserialize into this class.
     */
    private static final long serialVersionUID = 2L;
    
	/**
	 * Java serialization writes exactly these fields, so a renamed field or a changed type must be
	 * mirrored here.
	 */
	private static final ObjectStreamField[] serialPersistentFields =
	{
	    new ObjectStreamField("pk"      , Integer.class),
	    new ObjectStreamField("idevent" , Integer.class),
	    new ObjectStreamField("idobject", Integer.class),
	    new ObjectStreamField("edata"   , Integer.class),
	    new ObjectStreamField("etime"   , Date.class   ),
	    new ObjectStreamField("com"     , String.class ),
	    new ObjectStreamField("json"    , String.class ),
	};

	public Integer pk;
	public Integer idevent;
	public Integer idobject;
	public Integer edata;
	public Date etime;
	public String com;
	public String json;

    /**
     * An array position is the event id, e.g. 31 maps to LOGGING_EVENTS_IBEACON_RECEIVED;
     * appending keeps existing ids, while inserting shifts them.
     */
    private static String idnames[] = {
     "LOGGING_EVENTS_EMPTY"                             // 0
    ,"LOGGING_EVENTS_START"                             // 1
    ,"LOGGING_EVENTS_PAUSE"                             // 2
    ,"LOGGING_EVENTS_QUIT"                              // 3
    ,"LOGGING_EVENTS_NET_SPEED"                         // 4
    ,"LOGGING_EVENTS_GPS_ENABLED"                       // 5
    ,"LOGGING_EVENTS_GPLAY_ENABLED"                     // 6
    ,"LOGGING_EVENTS_APN_ENABLED"                       // 7
    ,"LOGGING_EVENTS_LOGIN_START"                       // 8
    ,"LOGGING_EVENTS_LOGIN_REPLY"                       // 9
    ,"LOGGING_EVENTS_APN_SENT"                          // 10
    ,"LOGGING_EVENTS_NEW_DB"                            // 11
    ,"LOGGING_EVENTS_WEBAPI_END"                        // 12
    ,"LOGGING_EVENTS_LOGOUT"                            // 13
    ,"LOGGING_EVENTS_DOWNLOAD_ALL"                      // 14
    ,"LOGGING_EVENTS_DOWNLOAD_MLIST"                    // 15
    ,"LOGGING_EVENTS_DOWNLOAD_FILE"                     // 16
    ,"LOGGING_EVENTS_ROOTMENU"                          // 17
    ,"LOGGING_EVENTS_SECONDLEVEL"                       // 18
    ,"LOGGING_EVENTS_THIRDLEVEL"                        // 19
    ,"LOGGING_EVENTS_POI"                               // 20
    ,"LOGGING_EVENTS_FAVORITE"                          // 21
    ,"LOGGING_EVENTS_SEARCH"                            // 22
    ,"LOGGING_EVENTS_AROUNDME"                          // 23
    ,"LOGGING_EVENTS_RSS"                               // 24
    ,"LOGGING_EVENTS_MARKETINGOFFERS"                   // 25
    ,"LOGGING_EVENTS_WEBVIEW"                           // 26
    ,"LOGGING_EVENTS_MAPVIEW"                           // 27
    ,"LOGGING_EVENTS_IMAGEVIEW"                         // 28
    ,"LOGGING_EVENTS_APN_RECEIVED"                      // 29
    ,"LOGGING_EVENTS_ROUTEPLAN"                         // 30
    ,"LOGGING_EVENTS_IBEACON_RECEIVED"                  // 31
    };

    /**
     * Defaults: pk 1, zero ids and data, the current time, and empty texts.
     */
    public DBevent()
    {
    	pk	    		= 1;
    	idevent 		= 0;
    	idobject		= 0;
    	edata	    	= 0;
    	etime	    	= (new Date());
    	com	    		= "";
    	json 	    	= "";
    }
	
	
	// public methods
	public Integer getPk()
	{
	    // A null pk is replaced by 1 and stored before it is returned.
	    if (pk == null)
	    {
	        pk = 1;
	    }
		return pk;
	}

	public void setPk(final Integer pk)
	{
	    // null is stored as 1 rather than kept as null.
	    if (pk == null)
	    {
	        this.pk = 1;
	        return;
	    }
		this.pk = pk;
	}

	public Integer getIdevent()
	{
		return idevent;
	}

	public void setIdevent(final Integer idevent)
	{
		this.idevent = idevent;
	}

	public Integer getIdobject()
	{
		return idobject;
	}

	public void setIdobject(final Integer idobject)
	{
		this.idobject = idobject;
	}

	public Integer getEdata()
	{
		return edata;
	}

	public void setEdata(final Integer edata)
	{
		this.edata = edata;
	}

	public Date getEtime()
	{
		return etime;
	}

	public void setEtime(final Date etime)
	{
		this.etime = etime;
	}

	public String getCom()
	{
		return com;
	}

	public void setCom(final String com)
	{
		this.com = com;
	}

	public String getJson()
	{
		return json;
	}

	public void setJson(final String json)
	{
		this.json = json;
	}

	public String getEventIdName()
	{
	    // e.g. idevent 20 gives LOGGING_EVENTS_POI, while -1 or 32 fall outside 0..31 and give
	    // "n/a".
	    if ( (idevent >= 0) && (idevent < idnames.length) )
	    {
	        return idnames[idevent];
	    }
		return "n/a";
	}
}
