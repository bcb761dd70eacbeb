/*
 * Holds the application's single configuration row as public fields for the DB base class.
 * Defaults come from CityAppConfig, from the current clock and from enum ordinals stored as
 * Integer. The language accessors map the stored number onto LANGUAGES with range checks, some of
 * which write the corrected value back. The theme text is checked for brace framing, and
 * getThemeObject wraps the whole config in an AppTheme.
 */
package com.melrebex.projects.cityapp.database;

import com.melrebex.projects.cityapp.AppTheme;
import com.melrebex.projects.cityapp.CityAppConfig;
import com.melrebex.projects.cityapp.database.DBlanguages.LANGUAGES;
import com.melrebex.wds.database.DB;

import java.util.Date;

/**
 * DBconfig
 * this are the items stored in the DBconfig-table
 * 
 */
public class DBconfig extends DB
{
    public DBconfig()
    {
        // Hands this class to the DB base through init when each instance is created.
        super.init(DBconfig.class);
    }

    /**
     * The key defaults to 1.
     */
    public Integer pk         		= 1;
    public Integer idapp          	= CityAppConfig.getApplicationID();
    public String coname        	= CityAppConfig.getApplicationName();
    public String codescription 	= "";
    public String cocomment     	= "";
    public Integer version        	= 0;
    public Integer status         	= CityAppConfig.getApplicationStatus();
    public Integer level          	= CityAppConfig.getApplicationLevel();
    public Integer idfranchise    	= 1;
    public Integer idcity         	= 1;
    public Integer idcontact      	= 1;
    public Integer idrootmenu     	= 0;
    public String apikey        	= "";
    public String apipassword       = "";
    public String token         	= "";
    public String urlcontent    	= "";
    /**
     * hasupdates and rootview store ordinals of the enums below, so reordering or inserting
     * constants changes what values already stored mean.
     */
    public Integer hasupdates     	= DBC_HASUPDATES.DO_NOTHING.ordinal();
    public Integer rootview       	= DBC_ROOTVIEW.ROOTVIEW_SQ3X_SCROLL_TOPLISTHEADER.ordinal();
    /**
     * Both times are epoch milliseconds taken when the object is constructed.
     */
    public Long timestart       	= (new Date()).getTime();
    public Long timeupdated     	= (new Date()).getTime(); 
    public Integer language       	= LANGUAGES.DBLANG_DEUTSCH.ordinal();
    public String theme            = "{}";
    public String googleprojnum    = "";
    public String googleapikey     = "";
	
    /**
     * MAX follows the real states and has ordinal 4.
     */
    public enum DBC_HASUPDATES
    {
        DO_NOTHING,
        MYSQLDB_FILE_UPDATED,
        MYSQL_ZIPFILE_UPDATED,
        MYSQL_BOTHFILES_UPDATED,

        MAX
    };

    /**
     * The default rootview is ROOTVIEW_SQ3X_SCROLL_TOPLISTHEADER, ordinal 3.
     */
    public enum DBC_ROOTVIEW
    {
        ROOTVIEW_12,                        // 1x2 rows
        ROOTVIEW_07_TOPIMGOVERLAY,          // rows, where one is full top, 1x2 below image above tab
        ROOTVIEW_SQ3X_SCROLL,               // rows 3-squared, scroll vertical
        ROOTVIEW_SQ3X_SCROLL_TOPLISTHEADER, // same as ROOTVIEW_SQ3X_SCROLL, with special list header
        ROOTVIEW_LIST_WITH_HEADER,          // one row, multiple columns with size depending on text size
        ROOTVIEW_TOPSQ3_BOTTOM1WIDE,        // rows, one square pair on top, one one bottom as long as column is wide
        ROOTVIEW_12_BANNER,                 // same as 1x2item, but with one extra useable below 2 major items
        ROOTVIEW_SQ3X_SCROLL_BOTTOM_ALIGNED,// same as ROOTVIEW_SQ3X_SCROLL, but items are bottom-aligned
    }

	

	public Integer getPk() {
		return pk;
	}

	public void setPk(Integer pk) {
		this.pk = pk;
	}

	public String getApikey()
	{
		return this.apikey;
	}

	public void setApikey(final String apikey)
	{
		this.apikey = apikey;
	}

	public String getApipassword()
	{
		return this.apipassword;
	}

	public void setApipassword(final String apipassword)
	{
		this.apipassword = apipassword;
	}

	public String getUrlcontent() {
		return urlcontent;
	}

	public void setUrlcontent(final String urlcontent) {
		this.urlcontent = urlcontent;
	}

	public Integer getVersion()
	{
		return version;
	}

	public void setVersion(final Integer version)
	{
		this.version = version;
	}

	public Integer getStatus() {
		return status;
	}

	public void setStatus(final Integer status) {
		this.status = status;
	}

	public Integer getLevel() {
		return level;
	}

	public void setLevel(final Integer level) {
		this.level = level;
	}

	public Long getTimestart() {
		return timestart;
	}

	public void setTimestart(final Long timestart) {
		this.timestart = timestart;
	}

	public Long getTimeupdated() {
		return timeupdated;
	}

	public void setTimeupdated(final Long timeupdated) {
		this.timeupdated = timeupdated;
	}

	public Integer getIdapp() {
		return idapp;
	}

	public void setIdapp(final Integer idapp) {
		this.idapp = idapp;
	}

	public String getConame() {
		return coname;
	}

	public void setConame(final String coname) {
		this.coname = coname;
	}

	public String getCodescription() {
		return codescription;
	}

	public void setCodescription(final String codescription) {
		this.codescription = codescription;
	}

	public String getCocomment() {
		return cocomment;
	}

	public void setCocomment(final String cocomment) {
		this.cocomment = cocomment;
	}

	public Integer getIdfranchise() {
		return idfranchise;
	}

	public void setIdfranchise(final Integer idfranchise) {
		this.idfranchise = idfranchise;
	}

	public Integer getIdcity() {
		return idcity;
	}

	public void setIdcity(final Integer idcity) {
		this.idcity = idcity;
	}

	public Integer getIdcontact() {
		return idcontact;
	}

	public void setIdcontact(final Integer idcontact) {
		this.idcontact = idcontact;
	}

	public Integer getIdrootmenu() {
		return idrootmenu;
	}

	public void setIdrootmenu(final Integer idrootmenu) {
		this.idrootmenu = idrootmenu;
	}

	public String getToken() {
		return token;
	}

	public void setToken(final String token) {
		this.token = token;
	}

	public Integer getHasupdates() {
		return hasupdates;
	}

	public void setHasupdates(final Integer hasupdates) {
		this.hasupdates = hasupdates;
	}

	public Integer getRootview() {
		return rootview;
	}

	public void setRootview(final Integer rootview) {
		this.rootview = rootview;
	}

	public Integer getLanguage() {
		return language;
	}

	public void setLanguage(final Integer lan) {
		this.language = lan;
	}

	/**
	 * getDefaultLanguage
	 * get the value stored. Do not use directly, use getDefaultLanguageForRootmenu() instead
	 */
	public int getDefaultLanguage()
	{
		// An out-of-range value is reset to 0 in the field itself; e.g. a stored 99 at or above
		// the DBLANG_LAST ordinal becomes 0 and 0 is returned.
		if ( (language < 0) || (language >= LANGUAGES.DBLANG_LAST.ordinal()) )
		{
			language = 0;
		}
		return language;
	}

	/**
	 * setDefaultLanguage
	 * set the value, out-of-range values become 0
	 * @param lan
	 */
	public void setDefaultLanguage(final Integer lan)
	{
		// Uses the same range as the getter; e.g. -1 is stored as 0.
		this.language = ( (lan < 0) || (lan >= LANGUAGES.DBLANG_LAST.ordinal()) ) ? 0
			          : lan.intValue();
	}

	public LANGUAGES getDefaultLanguageForRootmenu()
	{
		// Unlike getDefaultLanguage, this leaves the field untouched and falls back to
		// DBLANG_DEFAULT when the value is out of range.
		if ( (language >= 0) && (language < LANGUAGES.DBLANG_LAST.ordinal()) )
		{
			return LANGUAGES.values()[language];
		}
		return LANGUAGES.DBLANG_DEFAULT;
	}

	/**
	 * setDefaultLanguageForRootmenu
	 * set the language prefer from user
	 * @param lan
	 */
	public void setDefaultLanguageForRootmenu(final LANGUAGES lan)
	{
		// Stores the ordinal with no range check; the getters above map any out-of-range value
		// later.
		this.language =  lan.ordinal();
	}

	public boolean hasDefaultLanguageForRootmenu()
	{
		// True whenever the stored number maps to a constant other than DBLANG_DEFAULT; an
		// out-of-range number also counts as not set.
		return (getDefaultLanguageForRootmenu() != LANGUAGES.DBLANG_DEFAULT);// returned if nothing set
	}

	public String getTheme()
	{
		// Non-empty text may be trimmed and written back before it is returned, so later reads see
		// the trimmed value.
		if ( (theme != null) && (!theme.isEmpty()) )
		{
			if ( (!theme.startsWith("{")) || (!theme.endsWith("{")) )
			{
				theme = theme.trim();
			}
		}
		return theme;
	}

	public AppTheme getThemeObject()
	{
		// Builds a new AppTheme from this config on each call.
		return new AppTheme(this);
	}

	public void setTheme(final String theme1)
	{
		theme = theme1;
	}

	public boolean hasTheme()
	{
		// Requires more than five characters framed by braces, so the default "{}" does not count
		// as a theme.
		return ( (getTheme() != null) && (theme.length() > 5) && (theme.startsWith("{")) && (theme.endsWith("}")) );
	}


	public String getGoogleprojnum() {
		return googleprojnum;
	}

	public void setGoogleprojnum(final String googleprojnum) {
		this.googleprojnum = googleprojnum;
	}

	public String getGoogleapikey() {
		return googleapikey;
	}

	public void setGoogleapikey(final String googleapikey) {
		this.googleapikey = googleapikey;
	}
}
