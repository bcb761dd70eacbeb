package com.melrebex.projects.cityapp.database;

import com.melrebex.projects.cityapp.CityAppConfig;
import com.melrebex.wds.FileUtility;
import com.melrebex.wds.database.DB;

/**
 * A list of menu entries (DBmenu rows with the same idmenulist).
 * The root list of the app is named by dbconfig.idrootmenu.
 *
 */
public class DBmenulist extends DB {

	public Integer pk = 1;
	public Integer idmenulist = 0;
	/**
	 * Application id is read from the config when the object is constructed.
	 */
	public Integer idapp = CityAppConfig.getApplicationID();
	public Integer version = 0;
	/**
	 * Holds the ordinal of CityAppConfig.STATUS.
	 */
	public Integer status = CityAppConfig.STATUS.DRAFT.ordinal();
	public String mlname = "";
	public String title = "";
	/**
	 * Header image of the list.
	 */
	public String iconname = "";
	public Integer iconsize = 0;

	public DBmenulist() {
		super.init(DBmenulist.class);
	}

	public Integer getPk() {
		return pk;
	}
	public void setPk(Integer pk) {
		this.pk = pk;
	}
	public Integer getIdmenulist() {
		return idmenulist;
	}
	public void setIdmenulist(Integer idmenulist) {
		this.idmenulist = idmenulist;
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
	public Integer getStatus() {
		return status;
	}
	public void setStatus(Integer status) {
		this.status = status;
	}
	public String getMlname() {
		return mlname;
	}
	public void setMlname(String mlname) {
		this.mlname = mlname;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getIconname() {
		return iconname;
	}
	public void setIconname(String iconname) {
		this.iconname = iconname;
	}
	public Integer getIconsize() {
		return iconsize;
	}
	public void setIconsize(Integer iconsize) {
		this.iconsize = iconsize;
	}

	/**
	 * If this list has a valid header image file?
	 * 
	 * @return boolean if the filename is valid
	 */
	public boolean hasHeaderImage() {
		// Same rule as DBpoi.hasHeaderImage: five characters minimum, e.g. "a.png", a public list
		// and an image file name.
		return iconname != null && iconname.length() > 4 && isPublic() && FileUtility.isThisImageFile(iconname);
	}

	/**
	 * @return the header image file name, or null if the list has none
	 */
	public String getHeaderImageName() {
		return hasHeaderImage() ? iconname : null;
	}

	private boolean isPublic() {
		return idmenulist > 0 && status != CityAppConfig.STATUS.DELETED.ordinal();
	}

}
