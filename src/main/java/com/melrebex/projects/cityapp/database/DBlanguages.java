package com.melrebex.projects.cityapp.database;

import com.melrebex.projects.cityapp.CityAppConfig;
import com.melrebex.wds.database.DB;

/**
 * Language of the content, each with its own root menu list.
 * languagecode holds a LANGUAGES ordinal; language is the name shown to the user.
 *
 */
public class DBlanguages extends DB {

	/**
	 * Content languages. The ordinal is what languagecode, dbconfig.language and the language of
	 * every content record hold, so existing constants must keep their positions.
	 */
	public enum LANGUAGES {
		DBLANG_DEFAULT,		// no language selected, must stay 0
		DBLANG_DEUTSCH,
		DBLANG_ENGLISH,
		DBLANG_FRANCAIS,
		DBLANG_ITALIANO,
		DBLANG_LAST			// end of the valid range, must stay last
	}

	public Integer pk = 1;
	public Integer idlanguages = 0;
	/**
	 * Application id is read from the config when the object is constructed.
	 */
	public Integer idapp = CityAppConfig.getApplicationID();
	/**
	 * Holds the ordinal of DBmenu.MENUSTATUS.
	 */
	public Integer status = DBmenu.MENUSTATUS.MENUSTATUS_DRAFT.ordinal();
	public String language = "";
	public Integer languagecode = LANGUAGES.DBLANG_DEFAULT.ordinal();
	public Integer rootmenuid = 0;
	/**
	 * Default ordering value for new entries.
	 */
	public Integer position = 100;

	/**
	 * A new object has no language and no root menu, so it is never valid.
	 */
	public DBlanguages() {
		super.init(DBlanguages.class);
	}

	public Integer getPk() {
		return pk;
	}
	public void setPk(Integer pk) {
		this.pk = pk;
	}
	public Integer getIdlanguages() {
		return idlanguages;
	}
	public void setIdlanguages(Integer idlanguages) {
		this.idlanguages = idlanguages;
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
	public String getLanguage() {
		return language;
	}
	public void setLanguage(String language) {
		this.language = language;
	}
	public Integer getLanguagecode() {
		return languagecode;
	}
	public void setLanguagecode(Integer languagecode) {
		this.languagecode = languagecode;
	}
	public Integer getRootmenuid() {
		return rootmenuid;
	}
	public void setRootmenuid(Integer rootmenuid) {
		this.rootmenuid = rootmenuid;
	}
	public Integer getPosition() {
		return position;
	}
	public void setPosition(Integer position) {
		this.position = position;
	}

	/**
	 * Same filter as DataHandlerLanguages.findFirstAvailable: an entry with an id, a language, a
	 * root menu and a status other than removed.
	 * 
	 * @return true if the language can be selected
	 */
	public boolean isValid() {
		return idlanguages > 0 && languagecode > LANGUAGES.DBLANG_DEFAULT.ordinal() && rootmenuid > 0
				&& status != DBmenu.MENUSTATUS.MENUSTATUS_REMOVED.ordinal();
	}

}
