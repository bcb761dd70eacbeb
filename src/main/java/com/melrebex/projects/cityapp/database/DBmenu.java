/*
 * Holds one menu entry of the app: its place in the tree (parent, menu list, position, level),
 * title texts, the action it triggers with its data, icon file or URL, decoration and badge, and a
 * JSON string for campaign timing. Coded values are stored as enum ordinals, and the constructor
 * sets every field to a default before calling the inherited init. Most predicates depend on
 * isPublic, which requires a positive id and an upaction other than DELETED. Campaign type, start
 * and end are read lazily from the JSON through the inherited JSON helpers and cached in private
 * fields; hasActiveContentToShow uses them to decide visibility.
 */
package com.melrebex.projects.cityapp.database;

import android.util.Log;

import com.melrebex.projects.cityapp.CityAppConfig;
import com.melrebex.wds.FileUtility;
import com.melrebex.wds.database.DB;

import java.util.Calendar;
import java.util.Date;

/**
 * A menu entry of the app.
 * It can have an image or simple title as content of the menu.
 */
public class DBmenu extends DB {

  /**
   * Placement of the entry, stored by ordinal in level; banners are picked out by isTopBanner and
   * isBottomBanner.
   */
  public static enum MENUTYPELEVEL {
    MENUTYPE_REGULAR,
    MENUTYPE_TOP_BANNER,
    MENUTYPE_BOTTOM_BANNER,
    MENUTYPE_RESERVED;
  }

  /**
   * Publication states for a menu entry as an enum.
   */
  public static enum MENUSTATUS {
    MENUSTATUS_DRAFT,
    MENUSTATUS_PUBLISHED,
    MENUSTATUS_REMOVED;
  }

  // This is all data of the database's table
  public Integer pk;
  public Integer idmenu;
  public Integer idapp;
  public Integer version;
  public Integer language;

  public String mename;
  public String medescription;
  public String mecomment;
  // The parent of this item.
  public Integer idparent;
  public Integer idmenulist;

  public String title;
  public String subtitle;

  // Menu type level, see MENUTYPELEVEL
  public Integer level;

  public Integer position;
  public Integer action;
  public Integer actiondata;

  public String iconfilename;
  public String iconurl;
  public Integer iconsize;
  public Integer iconversion;
  public Integer dnstatus;
  public Integer upaction;

  /**
   * Shared storage: getGpsDistance and setGpsDistance read and write this same field, so a
   * distance overwrites the update time.
   */
  public Double timeupdated;

  public Integer idaddress;

  public String extradataf;
  public String extradatas;
  public Integer iddecor;
  public String decordata;

  // Extra data saved as JSON string.
  public String json;

  // Here all local data, read lazily from the JSON string.
  private Integer marketingtype  = null;
  private Date timestart = null;
  private Date timeend = null;

  /**
   * Stays at 0 when decoration is not shown, because hasMenuDecor resets it.
   */
  public Integer badgenumber;           // Showing number on icon.

  /**
   * Decoration types, e.g. dots. The image filenames are in MENUDECOR_IMAGENAME.
   */
  public enum MENUDECOR {
    /**
     * NONE must keep ordinal 0: hasMenuDecor compares with it and getDecorImageFileName skips
     * index 0.
     */
    MENUDECOR_NONE,   // Should be zero
    MENUDECOR_RED_DOT,
    MENUDECOR_BLUE_DOT,
    MENUDECOR_GRAY_DOT,
    MENUDECOR_GREEN_DOT,
    MENUDECOR_YELLOW_DOT,
    MENUDECOR_BLUE_IMAGE_DOT,
    MENUDECOR_BLUE_MOVIE_DOT;
  }

  /**
   * Default, empty menu object.
   */
  public DBmenu() {
    // The constructor sets every field, leaving the three campaign caches null so they load from
    // the JSON later, and calls super.init(DBmenu.class) last.
    pk = 1;
    idmenu = 0;
    idapp = CityAppConfig.getApplicationID();
    version = 0;
    // New entries default to the ordinal of DBLANG_DEUTSCH and to position 100.
    language = DBlanguages.LANGUAGES.DBLANG_DEUTSCH.ordinal();
    mename = "";
    medescription = "";
    mecomment = "";
    idparent = 0;
    idmenulist = 0;
    title = "";
    subtitle = "";
    level = 0;
    position = 100;
    action = DataHandlerMenu.MENU_ACTION.DBM_DO_NOTHING.ordinal();
    actiondata = 0;
    iconfilename = "";
    iconurl = "";
    iconsize = 0;
    iconversion = 0;
    dnstatus = DataHandlerMenu.MENU_DOWNLOAD_ACTION.DBMD_DO_NOTHING.ordinal();
    // upaction carries the publication status, starting as DRAFT; isPublic tests it against
    // DELETED.
    upaction = CityAppConfig.STATUS.DRAFT.ordinal();
    timeupdated = 0.0;
    idaddress = 0;
    extradataf = "";
    extradatas = "";
    iddecor = 0;
    decordata = "";
    json = "";
    this.marketingtype  = null;
    this.timestart = null;
    this.timeend = null;

    this.badgenumber = 0;

	  // Now the DB is ready
	  super.init(DBmenu.class);
  }


  public Integer getPk() {
    return pk;
  }

  public void setPk(Integer pk) {
    this.pk = pk;
  }

  public Integer getIdmenu() {
    return idmenu;
  }

  public void setIdmenu(Integer idmenu) {
    this.idmenu = idmenu;
  }

  public Integer getIdapp() {
    return idapp;
  }

  public void setIdapp(Integer idapp) {
    this.idapp = idapp;
  }

  public Integer getVersion() {
    return version;
  }

  public void setVersion(Integer version) {
    this.version = version;
  }

  public Integer getLanguage() {
    return language;
  }

  public void setLanguage(Integer language) {
    this.language = language;
  }

  public String getMename() {
    return mename;
  }

  public void setMename(String mename) {
    this.mename = mename;
  }

  public String getMedescription() {
    return medescription;
  }

  public void setMedescription(String medescription) {
    this.medescription = medescription;
  }

  public String getMecomment() {
    return mecomment;
  }

  public void setMecomment(String mecomment) {
    this.mecomment = mecomment;
  }

  public Integer getIdparent() {
    return idparent;
  }

  public void setIdparent(Integer idparent) {
    this.idparent = idparent;
  }

  public Integer getIdmenulist() {
    return idmenulist;
  }

  public void setIdmenulist(Integer idmenulist) {
    this.idmenulist = idmenulist;
  }

  public String getTitle() {
    return title;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  public String getSubtitle() {
    return subtitle;
  }

  public void setSubtitle(String subtitle) {
    this.subtitle = subtitle;
  }

  public Integer getLevel() {
    return level;
  }

  public void setLevel(Integer level) {
    this.level = level;
  }

  public Integer getPosition() {
    return position;
  }

  public void setPosition(Integer position) {
    this.position = position;
  }

  public Integer getAction() {
    return action;
  }

  public void setAction(Integer action) {
    this.action = action;
  }

  public Integer getActiondata() {
    return actiondata;
  }

  public void setActiondata(Integer actiondata) {
    this.actiondata = actiondata;
  }

  public String getIconfilename() {
    return iconfilename;
  }

  public void setIconfilename(String iconfilename) {
    this.iconfilename = iconfilename;
  }

  public void setIconurl(String url) {
    this.iconurl = url;
  }

  public Integer getIconsize() {
    return iconsize;
  }

  public void setIconsize(Integer iconsize) {
    this.iconsize = iconsize;
  }

  public Integer getIconversion() {
    return iconversion;
  }

  public void setIconversion(Integer iconversion) {
    this.iconversion = iconversion;
  }

  public Integer getDnstatus() {
    return dnstatus;
  }

  public void setDnstatus(Integer dnstatus) {
    this.dnstatus = dnstatus;
  }

  public Integer getUpaction() {
    return upaction;
  }

  public void setUpaction(Integer upaction) {
    this.upaction = upaction;
  }

  public Double getTimeupdated() {
    return timeupdated;
  }

  public void setTimeupdated(Double timeupdated) {
    this.timeupdated = timeupdated;
  }


  /**
   * True when actiondata is positive and the action is one of five kinds that take an id in
   * actiondata (POI, website, audio, movie or image); any other action, or actiondata 0, gives
   * false.
   */
  public boolean hasPoiInAction() {
    int idact = action.intValue();
    return (actiondata > 0 &&
      (idact == DataHandlerMenu.MENU_ACTION.DBM_SHOW_POI.ordinal() ||
       idact == DataHandlerMenu.MENU_ACTION.DBM_SHOW_WEBSITE.ordinal() ||
       idact == DataHandlerMenu.MENU_ACTION.DBM_PLAY_AUDIO.ordinal() ||
       idact == DataHandlerMenu.MENU_ACTION.DBM_SHOW_MOVIE.ordinal() ||
       idact == DataHandlerMenu.MENU_ACTION.DBM_SHOW_IMAGE.ordinal())
      );
  }

  public String getExtradataf() {
    return extradataf;
  }

  public void setExtradataf(String strData) {
    this.extradataf = strData;
  }

  public String getExtradatas() {
    return extradatas;
  }

  public void setExtradatas(String strData) {
    this.extradatas = strData;
  }

  public Integer getIdaddress() {
    return idaddress;
  }

  public void setIdaddress(Integer idaddress) {
    this.idaddress = idaddress;
  }

  public Integer getIddecor() {
    return iddecor;
  }

  public void setIddecor(Integer iddecorImage) {
    this.iddecor = iddecorImage;
  }

  /**
   * Looks up the image name by iddecor, returning null for 0 (no decoration) or any index past the
   * end of DataHandlerMenu.MENUDECOR_IMAGENAME.
   */
  public String getDecorImageFileName() {
    return ((iddecor > 0 && iddecor < DataHandlerMenu.MENUDECOR_IMAGENAME.length) ? DataHandlerMenu.MENUDECOR_IMAGENAME[iddecor] : null);
  }

  public String getDecordata() {
    return decordata;
  }

  public void setDecordata(String decordata) {
    this.decordata = decordata;
  }

  // Decor is shown only for public, non-banner entries with a badge number.
  public boolean hasMenuDecor() {
    // All five conditions must hold: public, a decoration other than NONE, a positive badge,
    // badges enabled in CityAppConfig, and not a banner. Otherwise the badge is reset to 0 as a
    // side effect, so calling this changes the object.
    boolean hasDecor = false;
    if (isPublic() && iddecor != MENUDECOR.MENUDECOR_NONE.ordinal() && badgenumber > 0 && CityAppConfig.isBadgeActive &&
        !isBanner()) {
      hasDecor = true;
    }
    else
      setBadgenumber(0);   // We need now plain icon
    return hasDecor;
  }

  /**
   * Get number for showing badge on icon.
   */
  public Integer getBadgenumber() {
    // Null reads as 0.
    return badgenumber == null ? 0 : badgenumber;
  }

  public void setBadgenumber(Integer badgenumber) {
    if (badgenumber == null)
      this.badgenumber = 0;
    else
      this.badgenumber = badgenumber;
  }

  /**
   * Check if there is data for badge.
   */
  public boolean hasMenuDecorData() {
    // Trims decordata in place and reports whether anything is left; a null value is replaced with
    // an empty string, so the field is never null after this call.
    boolean hasData = false;
    if (decordata != null && decordata.length() > 0) {
      decordata = decordata.trim();
      if (decordata.length() > 0)
        hasData = true;
    }
    else decordata = "";
    return hasData;
  }

  public boolean isPublic() {
    return (idmenu > 0 && upaction != CityAppConfig.STATUS.DELETED.ordinal());
  }

  /**
   * iconfilename is trimmed in place first, then must be longer than 4 characters (for example
   * "a.png" has 5) and recognised as an image by FileUtility, on a public entry.
   */
  public boolean hasIconfile() {
    if (iconfilename != null) {
      iconfilename = iconfilename.trim();
    }
    return (isPublic() && iconfilename != null && iconfilename.length() > 4 && FileUtility.isThisImageFile(iconfilename));
  }

  /**
   * Both banner checks also require isPublic, so a deleted banner counts as neither.
   */
  public boolean isTopBanner() {return (isPublic() && level==MENUTYPELEVEL.MENUTYPE_TOP_BANNER.ordinal());}

  public boolean isBottomBanner() {return (isPublic() && level==MENUTYPELEVEL.MENUTYPE_BOTTOM_BANNER.ordinal());}

  public boolean isBanner() { return isTopBanner() || isBottomBanner();}

  /**
   * Trims extradataf in place and parses it, so " 42 " gives 42; null, empty or unparsable text
   * such as "4a" gives 0 because the exception is swallowed.
   */
  public int getExtraData1AsInteger() {
    int id = 0;
    try {
      if (extradataf != null && extradataf.length() > 0) {
        extradataf = extradataf.trim();
        id = Integer.parseInt(extradataf);
      }
    }
    catch (Exception ex) {}
    return id;
  }

  /**
   * Distance of the menu to the user; kept in the timeupdated field.
   */
  public Double getGpsDistance() {
    return timeupdated;
  }

  /**
   * Writes timeupdated, replacing any update time held there.
   */
  public void setGpsDistance(Double gpsdist) {
    this.timeupdated = gpsdist;
  }

  /**
   * Check if the icon is given as URL.
   */
  public boolean hasIconURL() {
    // True only on a public entry whose icon URL FileUtility recognises as a URL.
    String myURL = getIconurl();
    return (isPublic() && myURL != null && FileUtility.isThisURL(myURL));
  }

  public String getIconurl() {
    return iconurl;
  }

  /**
   * Check if the icon URL points to a local multimedia file.
   */
  public boolean hasFileinIconURL() {
    // The icon URL is first converted by getURLForAndroidPlatform; the result must be non-null,
    // not a URL, and a multimedia file according to FileUtility.
    String fileToUse = getURLForAndroidPlatform(this.iconurl);
    return (fileToUse != null && isPublic() && !FileUtility.isThisURL(fileToUse) && FileUtility.isThisMultimediaFile(fileToUse));
  }

  ///////////////////////////////////////////////////
  // Below is data for marketing. Save as JSON in menu.

  /**
   * JSON is set to menu.
   */
  @Override
  public String getJson() {
    return json;
  }

  /**
   * Set JSON to field.
   * @param jsondata
   */
  @Override
  public void setJson(String jsondata) {
    this.json = jsondata;
  }

  /**
   * Campaign, this should be the type.
   */
  public Integer getMarketingtype() {
    // Reads the type from the JSON once and caches it; setMarketingtype only changes this cache,
    // and setMarketingTypeToJson only changes the JSON, so the two can differ until the next load.
    if (marketingtype == null)
      marketingtype = getMarketingTypeFromJson();
    return marketingtype;
  }

  public MARKETING.CAMPAIGN_STATUS getCampaignType() {
    return MARKETING.CAMPAIGN_STATUS.fromInteger(getMarketingtype());
  }

  public void setMarketingtype(Integer atype) {
    this.marketingtype = atype;
  }

  /**
   * Cached like the campaign type; setting null makes the next call read the JSON again.
   */
  public Date getTimestart() {
    if (timestart == null)
      timestart = getTimestartFromJson();
    return timestart;
  }

  public void setTimestart(Date timestart) {
    this.timestart = timestart;
  }

  public Date getTimeend() {
    if (timeend == null)
      timeend = getTimeendFromJson();
    return timeend;
  }

  public void setTimeend(Date timeend) {
    this.timeend = timeend;
  }

  // Keys to save and read data in the JSON string.
  private static final String JSON_KEY_MENUACTION_TIMING_TYPE = "jsmeatt";
  private static final String JSON_KEY_MENUACTION_TIMING_START = "jsmeatstart";
  private static final String JSON_KEY_MENUACTION_TIMING_END = "jsmeatend";

  /**
   * Determine if we have content for display or if it's beyond expiration for this campaign.
   */
  public boolean hasActiveContentToShow() {
    // Entries that are not timed campaigns are shown whenever they are public.
    boolean showIt = true;
    // See if we have to check time.
    if (getMarketingtype() == MARKETING.CAMPAIGN_STATUS.TIMED_CAMPAIGN.ordinal()) {
      // The getters also fill timestart and timeend, which the next line reads directly.
      if (getTimestart() != null && getTimeend() != null) {
        Date now = new Date();
        // Hidden when start is after end, start is still in the future, or end has passed. With
        // start 10:00, end 12:00 and now 13:00, the end is before now, so nothing is shown.
        showIt = (timestart.after(timeend) || timestart.after(now) || timeend.before(now)) ? false : true;
      }
    }
    return showIt && isPublic();
  }


  public Integer getMarketingTypeFromJson() {
    // With no stored value, the type defaults to SHOW_ALL_TIME, so entries without campaign data
    // are never timed.
    return getJSONValueInteger(JSON_KEY_MENUACTION_TIMING_TYPE, MARKETING.CAMPAIGN_STATUS.SHOW_ALL_TIME.ordinal());
  }

  public MARKETING.CAMPAIGN_STATUS getTimingTypeFromJson() {
    return MARKETING.CAMPAIGN_STATUS.fromInteger(getMarketingTypeFromJson());
  }

  public void setMarketingTypeToJson(Integer newType) {
    setJSONValueObject(JSON_KEY_MENUACTION_TIMING_TYPE, newType);
  }

  public Date getTimestartFromJson() {
    Date date = null;
    // Only a Long value is used, as epoch milliseconds; anything else, including the Date passed
    // as default, leaves date null.
    Object data = getJSONValueObject(JSON_KEY_MENUACTION_TIMING_START, new Date());
    if (data != null && data instanceof Long) {
      try {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(((Long) data));
        date =  cal.getTime();
      } catch (Exception ex) {
        Log.e("DBmenu", "getTimestartFromJson()="+ex.getMessage());
      }
    }
    // A missing or unusable start falls back to the current time, so this method never returns
    // null.
    if (date == null)
      date = new Date();
    return date;
  }

  public void setTimestartToJson(Date newStart) {
    setJSONValueObject(JSON_KEY_MENUACTION_TIMING_START, newStart);
  }

  public Date getTimeendFromJson() {
    Date date = null;
    // Same reading rule as the start: only a Long in milliseconds is turned into a date.
    Object data = getJSONValueObject(JSON_KEY_MENUACTION_TIMING_END, new Date());
    if (data != null && data instanceof Long) {
      try {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(((Long) data));
        date =  cal.getTime();
      } catch (Exception ex) {
        Log.e("DBmenu", "getTimeendFromJson()="+ex.getMessage());
      }
    }
    // A missing end also becomes the current time, so the method always returns a date.
    if (date == null)
      date = new Date();
    return date;
  }

  public void setTimeendToJson(Date newEnd) {
    setJSONValueObject(JSON_KEY_MENUACTION_TIMING_END, newEnd);
  }

}
