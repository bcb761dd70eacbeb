/*
 * Holds one photo record as public fields with getter and setter pairs, built on the DB base
 * class. The constructor hands this class to that base. A photo points at its POI by idpoi and at
 * a city by idcity, and it can join a photo list through idphotolist. The has-checks all go
 * through isPublic first, so a record with no positive idpoi, or with a deleted status, reports no
 * filename, title or subtitle, whatever those fields hold.
 */
package com.melrebex.projects.cityapp.database;

import com.melrebex.projects.cityapp.CityAppConfig;
import com.melrebex.wds.FileUtility;
import com.melrebex.wds.database.DB;

/**
 * Photodata from POI.
 * An entry can be linked with a photolist through its idphotolist.
 *
 */
public class DBphoto extends DB {

	/**
	 * A fresh record gets these defaults: pk 1, ids 0, language the DBLANG_DEUTSCH ordinal, status
	 * the default POI status ordinal, and empty strings rather than null. The length checks below
	 * therefore meet null only if a setter stored it.
	 */
	public Integer pk = 1;
	public Integer idphoto = 0;
	public Integer idapp = CityAppConfig.getApplicationID();;
	public Integer version = 0;
	public Integer language = DBlanguages.LANGUAGES.DBLANG_DEUTSCH.ordinal();;
	public String phname = "";
	public String phdescription = "";
	public String phcomment = "";
	public String title = "";
	public String subtitle = "";
	public Integer idpoi = 0;
	public Integer idcity = 0;
	public Integer idphotolist = 0;
	public Integer position = 100;
	public Integer status = DataHandlerPoi.POI_STATUS.POI_STATUS_DEFAULT.ordinal();;
	public String filename = "";
	public String url = "";
	public Integer filesize = 0;
	public String json = "";

	public DBphoto() {
		// The fields above are already set when this runs, because field initialisers execute
		// after the implicit super() call and before this body.
		super.init(DBphoto.class);
	}

	public Integer getPk() {
		return pk;
	}
	public void setPk(Integer pk) {
		this.pk = pk;
	}
	public Integer getIdphoto() {
		return idphoto;
	}
	public void setIdphoto(Integer id) {
		this.idphoto = id;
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
	public String getPhname() {
		return phname;
	}
	public void setPhname(String phname) {
		this.phname = phname;
	}
	public String getPhdescription() {
		return phdescription;
	}
	public void setPhdescription(String phdescription) {
		this.phdescription = phdescription;
	}
	public String getPhcomment() {
		return phcomment;
	}
	public void setPhcomment(String phcomment) {
		this.phcomment = phcomment;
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
	public Integer getIdpoi() {
		return idpoi;
	}
	public void setIdpoi(Integer idpoi) {
		this.idpoi = idpoi;
	}
	public Integer getIdcity() {
		return idcity;
	}
	public void setIdcity(Integer idcity) {
		this.idcity = idcity;
	}
	public Integer getIdphotolist() {
		return idphotolist;
	}
	public void setIdphotolist(Integer idphotolist) {
		this.idphotolist = idphotolist;
	}
	public Integer getPosition() {
		return position;
	}
	public void setPosition(Integer position) {
		this.position = position;
	}
	public Integer getStatus() {
		return status;
	}
	public void setStatus(Integer status) {
		this.status = status;
	}
	public String getFilename() {
		return filename;
	}
	public void setFilename(String filename) {
		this.filename = filename;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public Integer getFilesize() {
		return filesize;
	}
	public void setFilesize(Integer filesize) {
		this.filesize = filesize;
	}

	public boolean isPublic() {
		// Both Integer fields are unboxed here, so a null idpoi or status throws
		// NullPointerException. With the default idpoi of 0, a new record is not public until an
		// id above zero is stored.
		return idpoi > 0 && status != CityAppConfig.STATUS.DELETED.ordinal();
	}

	/**
	 * Check if instance has photo filename
	 * 
	 * @return true if filename is valid
	 */
	public boolean hasPhotoFilename() {
		// Short-circuit order means FileUtility is only asked once the record is public and the
		// name has at least five characters. For example, "a.jpg" (5) goes on to the image check,
		// while "a.jp" (4) stops here.
		return isPublic() && filename != null && filename.length() > 4 && FileUtility.isThisImageFile(filename);
	}

	/**
	 * Check if instance has title text
	 * 
	 * @return true if text is valid
	 */
	public boolean hasTitleText() {
		// Needs at least two characters and does not trim, so "A" fails but two spaces pass.
		// Unlike DBpoi.hasTitle, it also requires isPublic.
		return isPublic() && title != null && title.length() > 1;
	}

	public boolean hasSubtitleText() {
		return isPublic() && subtitle != null && subtitle.length() > 1;
	}

	@Override
	public String getJson() {
		return json;
	}

	@Override
	public void setJson(String json) {
		this.json = json;
	}

}
