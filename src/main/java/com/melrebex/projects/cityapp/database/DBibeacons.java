/*
 * Describes one iBeacon record: its identity (UUID string, major, minor), what to show when it is
 * met (title, message, URL, POI or menu list), its type and activation mode, and its status. Type,
 * status and activation mode are stored as enum ordinals, and getTypeEnum turns the type back into
 * an IBEACON_TYPE. The short constructors reset most fields through init(), while the long one
 * sets them from its arguments. isValid combines isPublic and hasValidUUID to decide whether a
 * beacon can be used.
 */
package com.melrebex.projects.cityapp.database;

import android.util.Log;

import com.melrebex.projects.cityapp.CityAppConfig;
import com.melrebex.wds.database.DB;

import java.net.URI;
import java.util.Date;
import java.util.UUID;

/**
 * The i-Beacons we will look for.
 */
public class DBibeacons extends DB {

  /**
   * What to do when the beacon is met, stored in the type field by ordinal; the constants after
   * the comment only display content.
   */
  public enum IBEACON_TYPE {
    TEXT_POPUP_MESSAGE,
    TEXT_MESSAGE_AND_URL,
    TEXT_MESSAGE_AND_POI,
    TEXT_MESSAGE_AND_MENULIST,
    // Just display given content
    SHOW_URL_ONLY,
    SHOW_POI_ONLY,
    SHOW_MENULIST_ONLY;

    /**
     * Maps a stored ordinal back to a constant and falls back to TEXT_POPUP_MESSAGE when out of
     * range: with seven constants, 4 gives SHOW_URL_ONLY, while 7 or -1 give TEXT_POPUP_MESSAGE.
     */
    public static IBEACON_TYPE fromInt(int data) {
      IBEACON_TYPE[] values = values();
      return (data >= 0 && data < values.length) ? values()[data] : TEXT_POPUP_MESSAGE;
    }
  };

  /**
   * Whether the beacon fires inside its zone or on leaving it; its ordinal is stored in
   * activetype.
   */
  public enum IBEACON_ACTIVE_ACTION {
    ACTIVE_IN_ZONE,
    ACTIVE_AT_LEAVING_ZONE;
  };

  /**
   * Field initializers run after super(DBibeacons.class) and before the constructor body, so any
   * constructor can still override these values.
   */
  public Integer pk = 1;
  public Integer idbeacon = 0;
  public String beaconname = "";
  public Integer idapp = CityAppConfig.getApplicationID();
  public Integer status = CityAppConfig.STATUS.DRAFT.ordinal();
  public Date created;
  public String uidbeacon = "";
  public Integer major = 1;
  public Integer minor = 0;
  public Integer type = IBEACON_TYPE.TEXT_POPUP_MESSAGE.ordinal();
  public Integer activetype = IBEACON_ACTIVE_ACTION.ACTIVE_IN_ZONE.ordinal();
  public String title;
  public String message;
  public String url;
  public Integer idpoi;                // Optional, when pointing to POI
  public Integer idmenulist;           // Optional, when pointing to menu
  public String comment;
  public Integer activedist;

  /**
   * Default constructor.
   */
  public DBibeacons() {
    // The superclass is given this class before any field is assigned; init() then overwrites
    // everything except pk and idbeacon.
    super(DBibeacons.class);
    idbeacon = 0;
    init();
  }

  /**
   * Constructor with a given beacon id.
   * @param idbeacon
   */
  public DBibeacons(Integer idbeacon) {
    // Same path as the default constructor, but the given id survives because init() does not
    // touch idbeacon.
    super(DBibeacons.class);
    this.idbeacon = idbeacon;
    init();
  }

  /**
   * Long constructor, many fields used.
   */
  public DBibeacons(Integer idbeacon, String beaconname, int idapp, int status, Date created,
      String uidbeacon, int major, int minor, int type, String title, String message, String url,
      int idpoi, int idmenulist, String comment) {
    // init() is not called here, so created stays as given (possibly null) and pk keeps its
    // initializer value of 1; activedist and activetype are set to 0 explicitly, 0 being
    // ACTIVE_IN_ZONE.
    super(DBibeacons.class);
    this.idbeacon = idbeacon;
    this.beaconname = beaconname;
    this.idapp = idapp;
    this.status = status;
    this.created = created;
    this.uidbeacon = uidbeacon;
    this.major = major;
    this.minor = minor;
    this.type = type;
    this.title = title;
    this.message = message;
    this.url = url;
    this.idpoi = idpoi;
    this.idmenulist = idmenulist;
    this.comment = comment;
    this.activedist = 0;
    this.activetype = 0;
  }

  /**
   * Init all data when new object is created
   */
  private void init() {
    beaconname = "";
    idapp = CityAppConfig.getApplicationID();
    status = CityAppConfig.STATUS.DRAFT.ordinal();
    // Each new object records the moment it was built as its creation date.
    created = new Date();
    uidbeacon = "";
    major = 1;
    minor = 0;
    type = IBEACON_TYPE.TEXT_POPUP_MESSAGE.ordinal();
    title = "";
    message = "";
    url = "";
    idpoi = 0;
    idmenulist = 0;
    comment = "";
    activedist = 0;
    activetype = IBEACON_ACTIVE_ACTION.ACTIVE_IN_ZONE.ordinal();
  }

  /**
   * A null pk is replaced with 1 and stored, so callers never receive null.
   */
  public Integer getPk() {
    if (pk == null)
      pk = 1;
    return pk;
  }

  /**
   * A null argument is turned into 1, keeping pk non-null.
   */
  public void setPk(Integer pk) {
    if (pk == null)
      this.pk = 1;
    else
      this.pk = pk;
  }

  public Integer getIdbeacon() {
    return idbeacon;
  }

  public void setIdbeacon(Integer idbeacon) {
    this.idbeacon = idbeacon;
  }

  public String getBeaconname() {
    return beaconname;
  }

  public void setBeaconname(String beaconname) {
    this.beaconname = beaconname;
  }

  public Integer getIdapp() {
    return idapp;
  }

  public void setIdapp(Integer idapp) {
    this.idapp = idapp;
  }

  public Integer getStatus() {
    return status;
  }

  public void setStatus(Integer status) {
    this.status = status;
  }

  public Date getCreated() {
    return created;
  }

  public void setCreated(Date created) {
    this.created = created;
  }

  public String getUidbeacon() {
    return uidbeacon;
  }

  public void setUidbeacon(String uidbeacon) {
    this.uidbeacon = uidbeacon;
  }

  public Integer getMajor() {
    return major;
  }

  public void setMajor(Integer major) {
    this.major = major;
  }

  public Integer getMinor() {
    return minor;
  }

  public void setMinor(Integer minor) {
    this.minor = minor;
  }

  public Integer getType() {
    return type;
  }

  public IBEACON_TYPE getTypeEnum() {
    return IBEACON_TYPE.fromInt(type);
  }

  public void setType(Integer type) {
    this.type = type;
  }

  public String getTitle() {
    return title;
  }

  /**
   * Blank or whitespace-only titles count as absent.
   */
  public boolean hasTitle() {
    return (title != null && !title.trim().isEmpty());
  }

  public void setTitle(String title) {
    this.title = title;
  }

  public String getMessage() {
    return message;
  }

  public boolean hasMessage() {
    return (message != null && !message.trim().isEmpty());
  }

  public void setMessage(String message) {
    this.message = message;
  }

  public String getUrl() {
    return url;
  }

  /**
   * True only for a non-blank string that URI.create can parse; a parse error is logged and gives
   * false. The check is purely syntactic, so a relative string like "page" also passes.
   */
  public boolean hasUrl() {
    if (url != null && !url.trim().isEmpty()) {
      try {
        URI uri = URI.create(this.url);
        if (uri != null)
          return true;
      } catch(Exception ex) {
        Log.e("hasUrl", "Invalid URL for id="+idbeacon+" ex: "+ex.getMessage());
      }
    }
    return false;
  }

  public void setUrl(String url) {
    this.url = url;
  }

  public Integer getIdpoi() {
    return idpoi;
  }

  public void setIdpoi(Integer idpoi) {
    this.idpoi = idpoi;
  }

  public Integer getActivetype() {
    return activetype;
  }

  public void setActivetype(Integer activetype) {
    this.activetype = activetype;
  }

  public Integer getActivedist() {
    return activedist;
  }

  public void setActivedist(Integer activedist) {
    this.activedist = activedist;
  }

  public Integer getIdmenulist() {
    return idmenulist;
  }

  public void setIdmenulist(Integer idmenulist) {
    this.idmenulist = idmenulist;
  }

  public String getComment() {
    return comment;
  }

  public void setComment(String comment) { this.comment = comment;  }

  /**
   * A beacon is usable only when it is public and has a parsable UUID with major and minor
   * present.
   */
  public boolean isValid() {
    return (isPublic() && hasValidUUID());
  }

  /**
   * Public means a positive id and any status other than DELETED, so DRAFT beacons count as
   * public.
   */
  public boolean isPublic() {
    return (idbeacon > 0 && status != CityAppConfig.STATUS.DELETED.ordinal());
  }

  /**
   * A string of 24 characters or fewer is rejected without parsing; longer strings must parse with
   * UUID.fromString, and failures are logged and return false. Null major or minor also gives
   * false.
   */
  public boolean hasValidUUID() {
    if (uidbeacon != null && uidbeacon.length() > 24 && major != null && minor != null) {
      try {
        UUID beaconUuid = UUID.fromString(uidbeacon);
        if (beaconUuid != null) {
          return true;
        }
      } catch (Exception ex) {
        Log.e("DBibeacons", "Invalid UUID for id="+idbeacon+" ex: "+ex.getMessage());
      }
    }
    return false;
  }

}
