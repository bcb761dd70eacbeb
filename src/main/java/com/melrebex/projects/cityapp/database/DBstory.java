/*
 * Holds one story record for the city app. Public fields mirror database columns and carry
 * defaults. Tab styling, the tab image, the link and page-import settings are read from and
 * written to the json string through the inherited JSON helpers, each under a short key.
 * Visibility comes from isPublic and hasActiveContentToShow, which combine the status column with
 * an optional timed campaign window. Several settings exist twice, as private fields and as JSON
 * entries, and none of the setters shown copies a value from one to the other.
 */
package com.melrebex.projects.cityapp.database;

import android.util.Log;

import com.melrebex.projects.cityapp.CityAppConfig;
import com.melrebex.wds.FileUtility;
import com.melrebex.wds.database.DB;
import com.melrebex.wds.net.Net;

import java.util.Date;

public class DBstory extends DB {

    /**
     * Keys under which settings live inside json. Renaming a key leaves values saved under the old
     * key unreachable through these accessors.
     */
    private static final String JSON_KEY_STORY_URL = "jssturl";
    private static final String JSON_KEY_STORY_URLTYPE = "jssturlt";
    private static final String JSON_KEY_STORY_TABCUSTOMTYPE = "jssttct";
    private static final String JSON_KEY_STORY_TABIMAGENAME = "jssttifn";
    private static final String JSON_KEY_STORY_TABIMAGESIZE = "jssttifs";
    private static final String JSON_KEY_STORY_TABIMAGEVERSION = "jssttifv";
    private static final String JSON_KEY_STORY_IMPORT_URL = "jsstiurl";
    private static final String JSON_KEY_STORY_IMPORT_OPENING = "jsstio";
    private static final String JSON_KEY_STORY_IMPORT_CLOSING = "jsstic";
    private static final String JSON_KEY_STORY_IMPORT_CSS = "jsstcss";
    private static final String JSON_KEY_STORY_IMPORT_JS = "jsstjs";
    private static final String JSON_KEY_STORY_IMPORT_REALTIME = "jsstiup";
    private static final String JSON_KEY_STORY_IMPORT_BASEURL = "jsstibad";
    private static final String JSON_KEY_STORY_IMPORT_WEBARCHIVE = "jsstiwa";

    /**
     * Tab type, url type and custom tab constants are stored by ordinal, both in the newtab column
     * and in json. Inserting or reordering constants therefore changes the meaning of values
     * already saved.
     */
    public enum POI_ITEM_TABTYPE {
        NEW, APPEND, AUTO;

        /**
         * Returns the constant whose index equals selected. Any value outside 0..2, such as -1 or
         * 3, falls back to NEW instead of throwing.
         */
        public static POI_ITEM_TABTYPE fromInteger(int selected) {
            POI_ITEM_TABTYPE[] urltypes = values();
            for (int i = 0; i < urltypes.length; i++) {
                if (i == selected) {
                    return urltypes[i];
                }
            }
            return NEW;
        }
    }

    public enum POI_ITEM_URL_TYPE {
        POI_TEXT,
        URL_POI,
        URL_FULLSCREEN,
        URL_EXTERNAL_BROWSER,
        URL_EXTERNAL_NOT_INITIALIZED;

        /**
         * Same lookup as the tab type, but over five constants: values outside 0..4 fall back to
         * POI_TEXT.
         */
        public static POI_ITEM_URL_TYPE fromInteger(int selected) {
            POI_ITEM_URL_TYPE[] urltypes = values();
            for (int i = 0; i < urltypes.length; i++) {
                if (i == selected) {
                    return urltypes[i];
                }
            }
            return POI_TEXT;
        }
    }

    public enum POI_ITEM_CUSTOMTAB {

        THEME_COLOR_TEXT,
        IMAGE_BACKGROUND_TEXT_TITLE,
        IMAGE_BACKGROUND_NOTITLE;

        /**
         * Values outside 0..2 fall back to THEME_COLOR_TEXT, so a corrupt stored number still
         * yields a usable style.
         */
        public static POI_ITEM_CUSTOMTAB fromInteger(int selected) {
            POI_ITEM_CUSTOMTAB[] urltypes = values();
            for (int i = 0; i < urltypes.length; i++) {
                if (i == selected) {
                    return urltypes[i];
                }
            }
            return THEME_COLOR_TEXT;
        }
    }

    /**
     * Field copies of the import settings, filled only by their own setters. The JSON-backed
     * getImport methods further down never read them.
     */
    private String importurl, importbaseurl;
    private String importopening,importclosing,importcss,importjs;
    private int tabimagesize;
    private int tabimageversion;
    private String url;
    private String tabimagename;
    private POI_ITEM_URL_TYPE urltype;
    private POI_ITEM_CUSTOMTAB customtabtype;
    /**
     * Kept apart from the marketingtype column: getCampaignType and hasActiveContentToShow decide
     * from marketingtype, not from this field.
     */
    private MARKETING.CAMPAIGN_STATUS timing;
    private boolean importupdaterealtime;
    private boolean importurlwebarchive;

    public DBstory() {
        super(DBstory.class, true);
    }

    /**
     * Column values with the defaults a new record starts with. The Integer columns can be set to
     * null, and the checks below guard for that where they unbox.
     */
    public Integer             pk = 1;
    public Integer             idstory = 0;
    public Integer             idapp = CityAppConfig.getApplicationID();
    public Integer             version = 0;
    /**
     * Language, status and marketingtype hold enum ordinals rather than enum objects.
     */
    public Integer             language = DBlanguages.LANGUAGES.DBLANG_DEUTSCH.ordinal();
    public String              stname = "";
    public String              stdescription = "";
    public String              stcomment = "";
    public String              title = "";
    public String              subtitle = "";
    public Integer             idpoi = 0;
    public Integer             idstorylist = 0;
    public Integer             position = 1;
    /**
     * New records start as DRAFT. isPublic treats every status except DELETED as public, drafts
     * included.
     */
    public Integer             status = CityAppConfig.STATUS.DRAFT.ordinal();

    // html code + fullpath images
    public String              htmlbody    = "";
    public String              story       = "";
    public Integer             marketingtype          = MARKETING.CAMPAIGN_STATUS.SHOW_ALL_TIME.ordinal();
    /**
     * Both ends default to the moment of construction. Take a record switched to TIMED_CAMPAIGN
     * without new dates: as soon as the clock passes that instant, timeend.before(today) is true
     * and the story is hidden.
     */
    public Date timestart = new Date();
    public Date timeend = new Date();
    /**
     * APPEND makes isAppendTab true. Any other stored value, or null, makes isNewTab true.
     */
    public Integer newtab = POI_ITEM_TABTYPE.APPEND.ordinal();

   /**
    * Raw JSON text holding the settings under the JSON_KEY_STORY keys; exposed through the getJson
    * and setJson overrides.
    */
   public String json = "";

    private boolean archived = false;

    public Integer getPk() {
        return pk;
    }

    public void setPk(Integer pk) {
        this.pk = pk;
    }

    public Integer getIdstory() {
        return idstory;
    }

    public void setIdstory(Integer idstory) {
        this.idstory = idstory;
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

    public String getStname() {
        return stname;
    }

    public void setStname(String stname) {
        this.stname = stname;
    }
    public String getStdescription() {
        return stdescription;
    }
    public void setStdescription(String stdescription) {
        this.stdescription = stdescription;
    }

    public String getStcomment() {
        return stcomment;
    }

    public void setStcomment(String stcomment) {
        this.stcomment = stcomment;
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

    public Integer getIdstorylist() {
        return idstorylist;
    }

    public void setIdstorylist(Integer idstorylist) {
        this.idstorylist = idstorylist;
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

    /**
     * Null status counts as not public. Every other value except the DELETED ordinal counts as
     * public.
     */
    public boolean isPublic() {
        if ((status != null)) {
            if (status != CityAppConfig.STATUS.DELETED.ordinal()) {
                return true;
            }
        }
        return false;

    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    /**
     * Converts on each read without storing the result, unlike getBodyURL, which writes the
     * converted text back.
     */
    public String getHtmlbody() {
        return getURLForAndroidPlatform(htmlbody);
    }

    public void setHtmlbody(String htmlbody) {
        this.htmlbody = htmlbody;
    }

    public String getStory() {
        return story;
    }

    public void setStory(String story) {
        this.story = story;
    }

    /**
     * True only for a non-empty body that is not a link. Because hasBodyURL goes through
     * getBodyURL, calling this also rewrites htmlbody in place. The null and empty checks come
     * first so that a null body never reaches that rewrite.
     */
    public boolean hasHTMLBody() {
        return ((htmlbody != null) && ((htmlbody.isEmpty() == false)) && (getHtmlbody() != null) && (hasBodyURL() == false)) ;
    }

    public boolean hasBodyURL() {
            return getBodyURL() != null;
    }

    /**
     * The body doubles as a link: it is returned only when FileUtility.isThisURL accepts the
     * converted text. Otherwise, and for a null body, the result is null.
     */
    public String getBodyURL() {
        if (htmlbody != null) {
            // normalizes the stored body in place
            htmlbody = getURLForAndroidPlatform(htmlbody);
            if (FileUtility.isThisURL(htmlbody)) {
                return htmlbody;
            }
        }
        return null;
    }

    public Integer getMarketingtype() {
        return marketingtype;
    }

    public MARKETING.CAMPAIGN_STATUS getCampaignType() {
        return MARKETING.CAMPAIGN_STATUS.fromInteger(this.marketingtype);
    }
 
    public void setMarketingtype(Integer marketingtype) {
        this.marketingtype = marketingtype;
    }

    public Date getTimestart() {
        return timestart;
    }

    public void setTimestart(Date timestart) {
        this.timestart = timestart;
    }

    public Date getTimeend() {
        return timeend;
    }

    public void setTimeend(Date timeend) {
        this.timeend = timeend;
    }

    // A row read from the database gives its dates as text (DataHandler.buildContentValues).
    public void setTimestart(String timestart) {
        this.timestart = dateFromText(timestart, this.timestart);
    }

    /**
     * Same text conversion as the timestart overload, handing dateFromText the text together with
     * the current timeend.
     */
    public void setTimeend(String timeend) {
        this.timeend = dateFromText(timeend, this.timeend);
    }

    /**
     * Starts from isPublic and only ever narrows it. The date window is checked only for
     * TIMED_CAMPAIGN with both dates set; a missing date leaves the isPublic result in place.
     * Example: a start of tomorrow hides the story, while a start of yesterday with an end of
     * tomorrow keeps a public story visible.
     */
    public boolean hasActiveContentToShow() {
        boolean do_show = isPublic();
        if ((marketingtype != null) && (getCampaignType() == MARKETING.CAMPAIGN_STATUS.TIMED_CAMPAIGN)) {
            if ((timestart != null) && (timeend != null)) {
                Date today = new Date();
                // A window whose start lies after its end can never be active, whatever today is.
                if (timestart.after(timeend)) {
                    do_show = false;
                }
                if (timestart.after(today)) {
                    do_show = false;
                }
                if (timeend.before(today)) {
                    do_show = false;
                }
            }
        }
        return do_show;
    }

    public Integer getNewtab() {
        return newtab;
    }

    public void setNewtab(Integer newtab) {
        this.newtab = newtab;
    }
    /**
     * The null check comes first because comparing with an int unboxes newtab, which would throw
     * on null.
     */
    public boolean isAppendTab() {
        return newtab != null && this.newtab == POI_ITEM_TABTYPE.APPEND.ordinal();
    }
    /**
     * True for NEW, AUTO and a null newtab alike, since it is simply the negation of isAppendTab.
     */
    public boolean isNewTab () {
        return isAppendTab() == false;
    }

    public MARKETING.CAMPAIGN_STATUS getTiming() {
        return timing;
    }

    public void setTiming(MARKETING.CAMPAIGN_STATUS timing) {
        this.timing = timing;
    }

    public POI_ITEM_CUSTOMTAB getCustomtabtype() {
        return customtabtype;
    }

    public void setCustomtabtype(POI_ITEM_CUSTOMTAB customtabtype) {
        this.customtabtype = customtabtype;
    }

    public POI_ITEM_URL_TYPE getUrltype() {
        return urltype;
    }

    public void setUrltype(POI_ITEM_URL_TYPE urltype) {
        this.urltype = urltype;
    }

    /**
     * When getUrlAddress returns null the cache stays null, so the JSON lookup repeats on every
     * call. The value then passes through getURLForAndroidPlatform a second time, after the
     * conversion getUrlAddress already did.
     */
    public String getUrl() {
        // lazily taken from the json data
        if (url == null) {
            url = getUrlAddress();
        }
        return  getURLForAndroidPlatform(url);
    }

    public void setUrl(String url) {
        // Replaces the cached link used by getUrl. Setting null makes the next getUrl read from
        // json again.
        this.url = url;
    }


    public String getTabimagename() {
        return tabimagename;
    }

    public void setTabimagename(String tabimagename) {
        this.tabimagename = tabimagename;
    }

    public String getImporturl() {
        return importurl;
    }

    public void setImporturl(String importurl) {
        this.importurl = importurl;
    }

    public String getImportbaseurl() {
        return importbaseurl;
    }

    public void setImportbaseurl(String importbaseurl) {
        this.importbaseurl = importbaseurl;
    }

    public String getImportopening() {
        return importopening;
    }

    public void setImportopening(String importopening) {
        this.importopening = importopening;
    }

    public String getImportclosing() {
        return importclosing;
    }

    public void setImportclosing(String importclosing) {
        this.importclosing = importclosing;
    }

    public String getImportcss() {
        return importcss;
    }

    public void setImportcss(String importcss) {
        this.importcss = importcss;
    }

    public String getImportjs() {
        return importjs;
    }

    public void setImportjs(String importjs) {
        this.importjs = importjs;
    }

    public int getTabimagesize() {
        return tabimagesize;
    }

    public void setTabimagesize(int tabimagesize) {
        this.tabimagesize = tabimagesize;
    }

    public int getTabimageversion() {
        return tabimageversion;
    }

    public void setTabimageversion(int tabimageversion) {
        this.tabimageversion = tabimageversion;
    }

    public boolean isImportupdaterealtime() {
        return importupdaterealtime;
    }

    public void setImportupdaterealtime(boolean importupdaterealtime) {
        this.importupdaterealtime = importupdaterealtime;
    }

    public boolean isImporturlwebarchive() {
        return importurlwebarchive;
    }

    public void setImporturlwebarchive(boolean importurlwebarchive) {
        this.importurlwebarchive = importurlwebarchive;
    }

    @Override
    public String getJson() {
        return json;
    }

    @Override
    public void setJson(String json) {
        this.json = json;
    }

    public void parseJSONData() {
        if (json != null) {
            json.length();
            // TODO: json konfig parsen, um die werte zu überschreiben, sonst bleiben die defaults drin
        }
    }

    /**
     * Reads the link from json with an empty default and converts it for the platform. Any
     * exception is logged, and null is returned instead of being thrown.
     */
    public String getUrlAddress() {
        try {
            String data = getJSONValueString(JSON_KEY_STORY_URL, "");
            if (data != null) {
                data = getURLForAndroidPlatform(data);
                return data;
            }
        } catch (Exception ex) {
            Log.e("dbstory", "getUrlAddress Exception=" + ex.getMessage());
        }
        return null;
    }

    /**
     * Requires Net.isValidURL as well, so a stored but malformed link, or the empty default,
     * counts as absent.
     */
    public boolean hasUrlAddress() {
        boolean hasdata = false;
        String data = getUrlAddress();
        if ((data != null) && (Net.isValidURL(data))) {
            hasdata = true;
        }
        return hasdata;
    }

    public void setUrlAddress(String newValue) {
        setJSONValueString(JSON_KEY_STORY_URL, newValue);
    }

    public String getImportCss() {
        return getJSONValueString(JSON_KEY_STORY_IMPORT_CSS, "");
    }

    /**
     * An empty string counts as absent, so clearing the CSS can be done by storing "".
     */
    public boolean hasImportCss() {
        boolean hasdata = false;
        String data = getImportCss();
        if ((data != null) && (data.isEmpty() == false)) {
            hasdata = true;
        }
        return hasdata;
    }

    public void setImportCss(String newValue) {
        setJSONValueString(JSON_KEY_STORY_IMPORT_CSS, newValue);
    }

    public String getImportJs() {
        return getJSONValueString(JSON_KEY_STORY_IMPORT_JS, "");
    }

    public boolean hasImportJs() {
        boolean hasdata = false;
        String data = getImportJs();
        if ((data != null) && (data.isEmpty() == false )) {
            hasdata = true;
        }
        return hasdata;
    }

    public void setImportJs(String newValue) {
        setJSONValueString(JSON_KEY_STORY_IMPORT_JS, newValue);
    }

    public String getTabImageName() {
        return getJSONValueString(JSON_KEY_STORY_TABIMAGENAME, "");
    }

    /**
     * Besides being non-empty, the name must pass FileUtility.isThisImageFile, so a non-image file
     * name reports false.
     */
    public boolean hasTabImageName() {
        boolean hasdata = false;
        String data = getTabImageName();
        if ((data != null) && (data.isEmpty() == false) && (FileUtility.isThisImageFile(data))) {
            hasdata = true;
        }
        return hasdata;
    }

    public void setTabImageName(String newValue) {
        setJSONValueString(JSON_KEY_STORY_TABIMAGENAME, newValue);
    }

    /**
     * A missing key yields POI_TEXT, and an out-of-range number also ends at POI_TEXT through
     * fromInteger.
     */
    public POI_ITEM_URL_TYPE getUrlType() {
        int data = getJSONValueInteger(JSON_KEY_STORY_URLTYPE, POI_ITEM_URL_TYPE.POI_TEXT.ordinal());
        return POI_ITEM_URL_TYPE.fromInteger(data);
    }

    /**
     * Stores the ordinal. A null argument throws NullPointerException on ordinal(), and so does a
     * null argument to setTabCustomType.
     */
    public void setUrlType(POI_ITEM_URL_TYPE newValue) {
        setJSONValueObject(JSON_KEY_STORY_URLTYPE, newValue.ordinal());
    }

    public POI_ITEM_CUSTOMTAB getTabCustomType() {
        int data = getJSONValueInteger(JSON_KEY_STORY_TABCUSTOMTYPE, POI_ITEM_CUSTOMTAB.THEME_COLOR_TEXT.ordinal());
        return POI_ITEM_CUSTOMTAB.fromInteger(data);
    }

    public void setTabCustomType(POI_ITEM_CUSTOMTAB newValue) {
        setJSONValueObject(JSON_KEY_STORY_TABCUSTOMTYPE, newValue.ordinal());
    }

    /**
     * A missing size reads as 0, which cannot be told apart from a stored zero.
     */
    public Integer getTabImageFileSize() {
        int data = getJSONValueInteger(JSON_KEY_STORY_TABIMAGESIZE, 0);
        return data;
    }

    public void setTabImageFileSize(Integer fsize) {
        setJSONValueObject(JSON_KEY_STORY_TABIMAGESIZE, fsize);
    }

    public Integer getTabImageFileVersion() {
        int data = getJSONValueInteger(JSON_KEY_STORY_TABIMAGEVERSION, 0);
        return data;
    }
    public void setTabImageFileVersion(Integer version) {
        setJSONValueObject(JSON_KEY_STORY_TABIMAGEVERSION, version);
    }

    public String getImportUrlAddress() {
        return getJSONValueString(JSON_KEY_STORY_IMPORT_URL, "");
    }

    /**
     * Like hasUrlAddress, this needs Net.isValidURL, but nothing is converted for the platform
     * first.
     */
    public boolean hasImportUrlAddress() {
        boolean hasdata = false;
        String data = getImportUrlAddress();
        if ((data != null) && (Net.isValidURL(data))) {
            hasdata = true;
        }
        return hasdata;
    }

    public void setImportUrlAddress(String newValue) {
        setJSONValueString(JSON_KEY_STORY_IMPORT_URL, newValue);
    }

    public String getImportOpeningTag() {
        return getJSONValueString(JSON_KEY_STORY_IMPORT_OPENING, "");
    }

    /**
     * The opening tag counts as present when it is non-empty, the same test as in
     * hasXPathData.
     */
    public boolean hasImportOpeningTag() {
        boolean hasdata = false;
        String data = getImportOpeningTag();
        if ((data != null) && (data.isEmpty() == false)) {
            hasdata = true;
        }
        return hasdata;
    }

    public void setImportOpeningTag(String newValue) {
        setJSONValueString(JSON_KEY_STORY_IMPORT_OPENING, newValue);
    }



    public String getImportClosingTag() {
        return getJSONValueString(JSON_KEY_STORY_IMPORT_CLOSING, "");
    }

    public boolean hasImportClosingTag() {
        boolean hasdata = false;
        String data = getImportClosingTag();
        if ((data != null) && (data.isEmpty() == false)) {
            hasdata = true;
        }
        return hasdata;
    }

    public void setImportClosingTag(String newValue) {
        setJSONValueString(JSON_KEY_STORY_IMPORT_CLOSING, newValue);
    }

    /**
     * Returns false when the key is missing.
     */
    public Boolean getImportUpdateRealtime() {
        return getJSONValueBoolean(JSON_KEY_STORY_IMPORT_REALTIME, false);
    }

    public void setImportUpdateRealtime(Boolean newValue) {
        setJSONValueBoolean(JSON_KEY_STORY_IMPORT_REALTIME, newValue);
    }

    public String getImportUrlBaseAddress() {
        return getJSONValueString(JSON_KEY_STORY_IMPORT_BASEURL, "");
    }

    /**
     * Presence means a valid URL per Net.isValidURL, not just non-empty text.
     */
    public boolean hasImportUrlBaseAddress() {
        boolean hasdata = false;
        String data = getImportUrlBaseAddress();
        if ((data != null) && (Net.isValidURL(data))) {
            hasdata = true;
        }
        return hasdata;
    }

    public void setImportUrlBaseAddress(String newValue) {
        setJSONValueString(JSON_KEY_STORY_IMPORT_BASEURL, newValue);
    }

    /**
     * Defaults to false when the key is missing.
     */
    public boolean getImportUseAsWebArchive() {
        return getJSONValueBoolean(JSON_KEY_STORY_IMPORT_WEBARCHIVE, false);
    }

    public void setImportUseAsWebArchive(boolean newValue) {
        setJSONValueBoolean(JSON_KEY_STORY_IMPORT_WEBARCHIVE, newValue);
    }

    /**
     * Private flag kept apart from status; isPublic and hasActiveContentToShow do not look at it.
     */
    public void setArchived(boolean archived) {
        this.archived = archived;
    }

    public boolean isArchived() {
        return archived;
    }

    /**
     * Needs both parts for an import: a valid import URL and a non-empty opening tag, which also
     * serves as the XPath expression.
     */
    public boolean hasXPathData() {
        boolean hasdata = false;
        // This local url shadows the url field, so the cached link is neither read nor changed
        // here.
        String url = getImportUrlAddress(), xpath = getImportOpeningTag();
        if ((url != null) && (Net.isValidURL(url)) && (xpath != null) && (xpath.isEmpty() == false)) {
            hasdata = true;
        }
        return hasdata;
    }

    /**
     * The XPath parameter is the stored opening tag. Changing either JSON key therefore affects
     * both import styles.
     */
    public String getXPathParam() {
        return getImportOpeningTag();
    }
}
