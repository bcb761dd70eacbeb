/*
 * Holds the main record of a point of interest as public fields with getter and setter pairs,
 * extending the DB base class. Besides its own text and icon data, it refers to story, photo,
 * address and video lists by id, and DBphoto entries point back to it through idpoi. Transient
 * fields carry location state that callers set at runtime, such as distance, coordinates and an
 * address line. The header image check depends on isPublic, while the title and subtitle checks do
 * not.
 */
package com.melrebex.projects.cityapp.database;

import android.location.Location;

import com.melrebex.projects.cityapp.CityAppConfig;
import com.melrebex.wds.FileUtility;
import com.melrebex.wds.database.DB;
import com.melrebex.wds.net.Net;

/**
 * Main Poi Data.
 * 
 */
public class DBpoi extends DB {

	/**
	 * Defaults match DBphoto: pk 1, ids and sizes 0, enum ordinals for language and status, and
	 * empty strings so length checks do not meet null.
	 */
	public Integer pk = 1;
	public Integer idpoi = 0;
	public Integer idapp = CityAppConfig.getApplicationID();;
	public Integer version = 0;
	public Integer language = DBlanguages.LANGUAGES.DBLANG_DEUTSCH.ordinal();;
	public Integer status = DataHandlerPoi.POI_STATUS.POI_STATUS_DEFAULT.ordinal();;
	public String poname = "";
	public String podescription = "";
	public String pocomment = "";
	public Integer idstorylist = 0;
	public Integer idphotolist = 0;
	public Integer idaddresslist = 0;
	public Integer idvideolist = 0;
	public String title = "";
	public String subtitle = "";
	public String iconfilename = "";
	public String iconurl = "";
	public Integer iconsize = 0;
	public Integer iconversion = 0;
	public String marketing = "";
	public String json = "";

	/**
	 * These are runtime values only; transient keeps them out of Java serialization. locGpsAddress
	 * and addressLine start null, so readers must check them before use.
	 */
	private transient Location locGpsAddress = null;
	private transient String addressLine = null;
	private transient Double gpsDistance = 0.0;
	private transient Double gpsRelativeDistance = 0.0;
	private transient String gpsLat = "";
	private transient String gpsLng = "";

	public DBpoi() {
		super.init(DBpoi.class);
		// This runs after super.init, so gpsDistance is 0.0 whatever init did.
		gpsDistance = 0.0;
	}

	public Integer getPk() {
		return pk;
	}

	public void setPk(Integer pk) {
		this.pk = pk;
	}

	public Integer getIdpoi() {
		return idpoi;
	}

	public void setIdpoi(Integer idpoi) {
		this.idpoi = idpoi;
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

	public Integer getStatus() {
		return status;
	}

	public void setStatus(Integer status) {
		this.status = status;
	}

	public String getPoname() {
		return poname;
	}

	public void setPoname(String poname) {
		this.poname = poname;
	}

	public String getPodescription() {
		return podescription;
	}

	public void setPodescription(String podescription) {
		this.podescription = podescription;
	}

	public String getPocomment() {
		return pocomment;
	}

	public void setPocomment(String pocomment) {
		this.pocomment = pocomment;
	}

	public Integer getIdstorylist() {
		return idstorylist;
	}

	public void setIdstorylist(Integer idstorylist) {
		this.idstorylist = idstorylist;
	}

	public Integer getIdphotolist() {
		return idphotolist;
	}

	public void setIdphotolist(Integer idphotolist) {
		this.idphotolist = idphotolist;
	}

	public Integer getIdaddresslist() {
		return idaddresslist;
	}

	public void setIdaddresslist(Integer idaddresslist) {
		this.idaddresslist = idaddresslist;
	}

	public Integer getIdvideolist() {
		return idvideolist;
	}

	public void setIdvideolist(Integer idvideolist) {
		this.idvideolist = idvideolist;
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

	public String getIconfilename() {
		return iconfilename;
	}

	public void setIconfilename(String iconfilename) {
		this.iconfilename = iconfilename;
	}

	public String getIconurl() {
		return iconurl;
	}

	public void setIconurl(String iconurl) {
		this.iconurl = iconurl;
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

	public String getMarketing() {
		return marketing;
	}

	public void setMarketing(String marketing) {
		this.marketing = marketing;
	}

	/**
	 * If this object have valid image header file?
	 * 
	 * @return boolean if the filename is valid
	 */
	public boolean hasHeaderImage() {
		// The null and length tests run first, so isPublic and FileUtility never see a null name.
		// For example, "x.png" reaches the later checks but "x.pn" does not.
		return iconfilename != null && iconfilename.length() > 4 && isPublic() && FileUtility.isThisImageFile(iconfilename);
	}

	/**
	 * If this object have valid title?
	 * 
	 * @return boolean if the title is valid
	 */
	public boolean hasTitle() {
		// Trims before counting, so a title of only spaces is rejected while one visible character
		// is enough.
		return title != null && title.trim().length() > 0;
	}

	/**
	 * If this object have valid subtitle?
	 * 
	 * @return boolean if the subtitle is valid
	 */
	public boolean hasSubtitle() {
		return subtitle != null && subtitle.trim().length() > 0;
	}

	/**
	 * If this object have valid subtitle url?
	 * 
	 * @return boolean if the subtitle is valid
	 */
	public boolean hasURLInSubtitle() {
		// Passes subtitle as it is, without the null and trim checks of hasSubtitle, so
		// Net.isValidURL decides what null or padded text gives.
		return Net.isValidURL(subtitle);
	}

	public boolean isPublic() {
		// Same rule as DBphoto.isPublic: an idpoi of zero or below, or a status equal to the
		// DELETED ordinal, makes the record non-public. A null in either field throws on unboxing.
		return idpoi > 0 && status != CityAppConfig.STATUS.DELETED.ordinal();
	}

	public Double getGpsDistance() {
		return gpsDistance;
	}

	public void setGpsDistance(Double gpsDistance) {
		this.gpsDistance = gpsDistance;
	}

	@Override
	public String getJson() {
		return json;
	}

	@Override
	public void setJson(String json) {
		this.json = json;
	}

	public String getGpsLat() {
		return gpsLat;
	}

	public void setGpsLat(String gpsLat) {
		this.gpsLat = gpsLat;
	}

	public String getGpsLng() {
		return gpsLng;
	}

	public void setGpsLng(String gpsLng) {
		this.gpsLng = gpsLng;
	}

	public Double getGpsRelativeDistance() {
		return gpsRelativeDistance;
	}

	public void setGpsRelativeDistance(Double gpsRelativeDistance) {
		// Kept apart from gpsDistance; setting one never updates the other.
		this.gpsRelativeDistance = gpsRelativeDistance;
	}

	public Location getLocGpsAddress() {
		return locGpsAddress;
	}

	public void setLocGpsAddress(Location locGpsAddress) {
		// Stores the reference without copying it, so later changes to the passed Location show
		// through getLocGpsAddress.
		this.locGpsAddress = locGpsAddress;
	}

	public String getAddressLine() {
		return addressLine;
	}

	public void setAddressline(String addressline) {
		this.addressLine = addressline;
	}
}
