/*
 * Holds the app's look-and-behavior settings (colors, font names, header and background image
 * files, toolbar and navbar layout, popup and dialog flags) and fills them from a JSON theme
 * string. setTheme(String) parses the JSON. parseJsonObject then reads every key listed in the
 * static keyConfig table into that table's items, calls setType to rebuild the fields through
 * clear() and themeChangedTo(), and finally writes the parsed values onto the fields named in the
 * table through the inherited setValueFor. Because keyConfig is static, parsed values are shared
 * by all instances, and getValueForKey and the ...FromKeys getters see whatever the most recent
 * parse or reset left there. A missing or unusable theme falls back to reset(), which empties the
 * table and applies clear()'s defaults.
 */
package com.melrebex.projects.cityapp;

import android.graphics.Color;
import android.util.Log;

import com.melrebex.projects.cityapp.database.DBconfig;
import com.melrebex.wds.database.DB;

import org.json.JSONObject;

/**
 * Extends DB, which supplies setValueFor, isThisFieldString, isThisFieldInt, isThisFieldLong,
 * stringFromColor and colorIntFromString, none of which are defined in this class; parseJsonObject
 * relies on them to reach fields by the name strings stored in keyConfig.
 */
public class AppTheme extends DB {
	/**
	 * Log tag used by every catch block in the parsing helpers.
	 */
	private final static String TAG = "AppTheme";

	/**
	 * Default for the rvhfname key and the fallback of getRVHeaderEmbeddedImageFileNameFromKeys.
	 */
	public final static String THEME_RVHEADER_FNAME = "homeheader.png";
	public final static String THEME_RVBACKGROUNDIMAGE_FNAME = "background.jpg";

	/**
	 * The ordinals of this enum are the integers carried by the JSON "type" key, so reordering or
	 * inserting before an existing entry changes what stored themes mean; THEME_TYPE_MAX is the
	 * upper bound that fromInteger rejects.
	 */
	public enum THEME_TYPE {
		THEME_TYPE_CUSTOM,
		THEME_TYPE_IOS6_DARKGRAY,
		THEME_TYPE_IOS7_WHITE,
		THEME_TYPE_IOS7_AUGSBLUE,
        THEME_TYPE_KULTURAPP_FIX,
		THEME_TYPE_MAX;
		/**
		 * Maps a stored integer back to a theme by ordinal, with THEME_TYPE_CUSTOM as the
		 * catch-all result.
		 */
		public static THEME_TYPE fromInteger(Integer type) {
			// Accepts 0 to 4 only: 2 gives THEME_TYPE_IOS7_WHITE and 4 gives
			// THEME_TYPE_KULTURAPP_FIX, while 5 (THEME_TYPE_MAX), -1 and null all fall through to
			// THEME_TYPE_CUSTOM.
			if (type != null && type >= 0 && type < THEME_TYPE_MAX.ordinal()) {
				THEME_TYPE[] entries = THEME_TYPE.values();
				return entries[type];
			}
			return THEME_TYPE_CUSTOM;
		}
	};

	/**
	 * Ordinals of this enum are what toolbartype and the "toolbt" key hold; getToolbartypeType
	 * converts them back, so the order of entries is part of the stored format.
	 */
	public enum TOOLBAR_TYPE {
		SEARCHBOX_FAVBUTTON,
		HIDDEN_SEARCHBOX_4BUTTONS,
		RESERVED;
	};

	/**
	 * Ordinals stored in the toolbarCustomType fields and the "tbcv..." keys. Unlike
	 * THEME_TYPE.fromInteger, getToolbarCustomType does not exclude the MAX entry, so 12 maps to
	 * TOOLBAR_LAYOUT_MAX, and only values from 13 upward fall back to TOOLBAR_LAYOUT_APPLICATION.
	 */
	public enum TOOLBAR_LAYOUT_TYPES {
		TOOLBAR_LAYOUT_APPLICATION,
		TOOLBAR_LAYOUT_NONE,
		TOOLBAR_ROOT_4_SDAF,
		TOOLBAR_MENU_5_SDAFSo,
		TOOLBAR_POI_4_SShRF,
		TOOLBAR_POI_5_SDShRF,
		TOOLBAR_SEARCH_4_SSoAF,
		TOOLBAR_FAV_3_SSoA,
		TOOLBAR_AROUNDME_3_SSoF,
		TOOLBAR_LAYOUT_KA4BROOT,
		TOOLBAR_LAYOUT_KA4BMENU,
		TOOLBAR_LAYOUT_KA4BPOI,
		TOOLBAR_LAYOUT_MAX;
	};

	/**
	 * These public statics are not final; keyConfig copies their values once, when the class
	 * initializes, so reassigning one later changes clear() and the ...FromKeys fallbacks but not
	 * the defaults held in keyConfig.
	 */
	public static String GOOGLE_ANALYTICS_DEFAULT_TRACKERID = "UA-XXXXXXXX-X";
	/**
	 * Used by clear(), as the table default for "type", and as the starting point of
	 * parseJsonObject before the JSON type is read.
	 */
	public static THEME_TYPE THEME_DEFAULT_THEME = THEME_TYPE.THEME_TYPE_IOS7_WHITE;
	public static boolean THEME_ISRVHEADER_ENABLED = true;
	public static boolean THEME_ISRVHEADER_EMBEDDED = false;
	public static boolean THEME_ISRVBACK_IMAGE = false;
	public static boolean THEME_ISRVHEADER_TITLE_ENABLED = false;
	/**
	 * Only read as the last fallback of getColorRVBackgroundFromKeys; the "rvbc" entry in
	 * keyConfig has a null default, so this is what that getter returns when no root background
	 * color was parsed.
	 */
	public static Integer THEME_RVBACK_COLOR = Color.WHITE;

	/**
	 * Default font names written by clear() and themeChangedTo() and used as table defaults for
	 * "fontname" and "fontname-a".
	 */
	public final static String THEME_DEFAULT_FONTNAME = "HelveticaNeue-Light";
	public final static String THEME_DEFAULT_FONTNAME_ANDROID = "Roboto";

	/**
	 * Short JSON keys; getValueForKey and isValueSetForKey match them ignoring case, but the
	 * ...FromJsonObject readers call json.has(item.key), which is case-sensitive in org.json, so
	 * the JSON text must use the exact spelling here.
	 */
	private final static String THEME_KEY_TYPE = "type";
	private final static String THEME_KEY_FONTNAME = "fontname";
	private final static String THEME_KEY_FONTNAME_ANDROID = "fontname-a";
	/**
	 * Public, unlike the other keys, so outside code can look the tracker up with getValueForKey.
	 */
	public final static String THEME_KEY_GOOGLE_ANALYTICS_TRACKER = "gatracker";
	private final static String THEME_KEY_ISRVHEADER_ENABLED = "isrvhen";
	private final static String THEME_KEY_ISRVHEADER_EMBEDDED = "isrvhemb";
	private final static String THEME_KEY_RVHEADER_FNAME = "rvhfname";
	private final static String THEME_KEY_ISRVHEADER_FLEXIBLE = "isrvhflex";
	private final static String THEME_KEY_ISPOIHEADER_FLEXIBLE = "isphflex";
	private final static String THEME_KEY_ISRVBACK_IMAGE = "isrvbi";			// rootview background is an image ?
	private final static String THEME_KEY_ISRVHEADER_TITLE_ENABLED = "isrvten";
	private final static String THEME_KEY_ISRVBACK_GRADIENT = "isrvbg";			// rootview background is a gradient ?
	private final static String THEME_KEY_RVTEXT_COLOR = "rvtec";
	private final static String THEME_KEY_RVTEXTDISABLED_COLOR = "rvtdc";
	private final static String THEME_KEY_RVBACK_COLOR = "rvbc";
	private final static String THEME_KEY_RVBACK_GCOLOR1 = "rvbgc1";
	private final static String THEME_KEY_RVBACK_GCOLOR2 = "rvbgc2";
	private final static String THEME_KEY_RVBACKIMAGE_FNAME = "rvbfname";
	private final static String THEME_KEY_ISNAVBAR_ENABLED = "isnben";
	private final static String THEME_KEY_ISNAVBAR_ONROOTVIEW_ENABLED = "isnborven";
	private final static String THEME_KEY_ISNAVBAR_HORLINE_ENABLED = "isnbhlen";
	private final static String THEME_KEY_ISTOOLBAR_ENABLED = "istben";
	private final static String THEME_KEY_ISTOOLBAR_ONROOTVIEW_ENABLED = "istborven";
	private final static String THEME_KEY_ISTOOLBAR_HORLINE_ENABLED = "istbhlen";
	private final static String THEME_KEY_TOOLBACK_COLOR = "toolbc";
	private final static String THEME_KEY_TOOLTITLE_COLOR = "tooltc";
	private final static String THEME_KEY_TOOLSBOXBORDER_COLOR = "toolsboc";
	/**
	 * Holds a TOOLBAR_TYPE ordinal read as a plain integer.
	 */
	private final static String THEME_KEY_TOOLBAR_TYPE = "toolbt";
	private final static String THEME_KEY_NAVBACK_COLOR = "navbc";
	private final static String THEME_KEY_NAVTITLE_COLOR = "navtc";
	private final static String THEME_KEY_NAVTSHADOW_COLOR = "navsc";
	/**
	 * These six keys carry TOOLBAR_LAYOUT_TYPES ordinals for the root, menu, POI, search, favorite
	 * and around-me screens; their table defaults are null, so a key absent from the JSON leaves
	 * whatever themeChangedTo set.
	 */
	private final static String THEME_KEY_TOOLBAR_CVIEW_ROOT = "tbcvr";
	private final static String THEME_KEY_TOOLBAR_CVIEW_MENU = "tbcvm";
	private final static String THEME_KEY_TOOLBAR_CVIEW_POI = "tbcvp";
	private final static String THEME_KEY_TOOLBAR_CVIEW_SEARCH = "tbcvse";
	private final static String THEME_KEY_TOOLBAR_CVIEW_FAVORITE = "tbcvfa";
	private final static String THEME_KEY_TOOLBAR_CVIEW_AROUNDME = "tbcvar";
	private final static String THEME_KEY_ISMENULEVEL_UNLIMITED = "ismlul";
	private final static String THEME_KEY_ISMENUBACK_GRADIENT = "ismbggr";
	private final static String THEME_KEY_MENU_PAGECOLOR = "menupabgc";
	private final static String THEME_KEY_MENU_ARROWCOLOR = "menuarc";
	private final static String THEME_KEY_MENU_BACKCOLOR = "menubgc";
	private final static String THEME_KEY_MENU_BORDERCOLOR = "menuboc";
	private final static String THEME_KEY_MENU_TITLECOLOR = "menutic";
	private final static String THEME_KEY_MENU_SUBTITLECOLOR = "menustc";
	private final static String THEME_KEY_MENU_BACKCOLOR_GRADTOP = "menubggt";
	private final static String THEME_KEY_MENU_BACKCOLOR_GRADBOT = "menubggb";
	private final static String THEME_KEY_ISMENUHEADER_FLEXIBLE = "ismhflex";
	/**
	 * Menu cell heights are plain integers; their table defaults are null, so without these keys
	 * the 60 and 90 written by clear() and themeChangedTo() stay in force.
	 */
	private final static String THEME_KEY_MENUCELL_H = "menuch";
	private final static String THEME_KEY_MENUCELL_H_TABLET = "menuchtbl";
	private final static String THEME_KEY_IS_POIHEAD_GALLERY = "ispohgal";
	private final static String THEME_KEY_IS_POI_SCROLLABLE = "isps";
	private final static String THEME_KEY_IS_POITAB_GRADIENT = "ispotgr";
	private final static String THEME_KEY_POI_TABBACKCOLOR_GRADTOP = "potbggt";
	private final static String THEME_KEY_POI_TABBACKCOLOR_GRADBOT = "potbggb";
	private final static String THEME_KEY_POI_TABBACKCOLOR_GRADTOP_DISABLED = "potbggtd";
	private final static String THEME_KEY_POI_TABBACKCOLOR_GRADBOT_DISABLED = "potbggbd";
	private final static String THEME_KEY_POI_TABBACKCOLOR = "potbgc";
	private final static String THEME_KEY_POI_TABBACKCOLOR_DISABLED = "potbgcd";
	private final static String THEME_KEY_POI_HEADTITLE_COLOR = "pohtc";
	private final static String THEME_KEY_POI_HEADSUBTITLE_COLOR = "pohstc";
	private final static String THEME_KEY_POI_TABTITLE_COLOR = "pottc";
	private final static String THEME_KEY_POI_TABTITLE_COLOR_DISABLED = "pottcd";
	private final static String THEME_KEY_ISDIALOGCONFIRM_REQUIRED = "isdlgcfrq";
	private final static String THEME_KEY_ISDIALOGEXTRAINFO_ENABLED = "isdlgexien";
	private final static String THEME_KEY_ISPOPUP_ENABLED = "ispupen";
	private final static String THEME_KEY_ISPOPUPSYNC_ENABLED = "ipupsen";
	private final static String THEME_KEY_POPUPBACK_COLOR = "pupbc";
	private final static String THEME_KEY_POPUPTEXT_COLOR = "puptc";


	// config: keys, defaults, fields
	private static AppThemeItem[] keyConfig = {
			new AppThemeItem(THEME_KEY_TYPE, THEME_DEFAULT_THEME, THEME_TYPE.class, "type"),
			new AppThemeItem(THEME_KEY_FONTNAME, THEME_DEFAULT_FONTNAME, String.class, "fontNameDefault"),
			new AppThemeItem(THEME_KEY_FONTNAME_ANDROID, THEME_DEFAULT_FONTNAME_ANDROID, String.class, "fontNameDefaultA"),
			new AppThemeItem(THEME_KEY_GOOGLE_ANALYTICS_TRACKER, GOOGLE_ANALYTICS_DEFAULT_TRACKERID, String.class, "googleAnalyticsTracker"),
			new AppThemeItem(THEME_KEY_ISRVHEADER_ENABLED, THEME_ISRVHEADER_ENABLED, Boolean.class, "isRootmenuHeaderEnabled"),
			new AppThemeItem(THEME_KEY_ISRVHEADER_EMBEDDED, THEME_ISRVHEADER_EMBEDDED, Boolean.class, "isRootmenuHeaderEmbedded"),
			new AppThemeItem(THEME_KEY_RVHEADER_FNAME, THEME_RVHEADER_FNAME, String.class, "fnameRootmenuHeader"),
			new AppThemeItem(THEME_KEY_ISRVBACK_IMAGE, THEME_ISRVBACK_IMAGE, Boolean.class, "isRootmenuBackgroundImage"),
			new AppThemeItem(THEME_KEY_ISRVHEADER_TITLE_ENABLED, THEME_ISRVHEADER_TITLE_ENABLED, Boolean.class, "isRootmenuHeaderTitleEnabled"),
			new AppThemeItem(THEME_KEY_ISRVBACK_GRADIENT, false, Boolean.class, "isRootmenuBackgroundGradient"),
			new AppThemeItem(THEME_KEY_RVTEXT_COLOR, null, Color.class, "colorRootmenuLabelEnabled"),
			new AppThemeItem(THEME_KEY_RVTEXTDISABLED_COLOR, null, Color.class, "colorRootmenuLabelDisabled"),
			new AppThemeItem(THEME_KEY_RVBACK_COLOR, null, Color.class, "colorRootmenuBackground"),
			new AppThemeItem(THEME_KEY_RVBACK_GCOLOR1, null, Color.class, "colorGradientRootmenuBackground1"),
			new AppThemeItem(THEME_KEY_RVBACK_GCOLOR2, null, Color.class, "colorGradientRootmenuBackground2"),
			new AppThemeItem(THEME_KEY_RVBACKIMAGE_FNAME, null, String.class, "fnameRootmenuBackground"),
			new AppThemeItem(THEME_KEY_ISRVHEADER_FLEXIBLE, false, Boolean.class, "isRootmenuHeaderFlexible"),
			new AppThemeItem(THEME_KEY_ISPOPUP_ENABLED, true, Boolean.class, "isPopupMessageEnabled"),
			new AppThemeItem(THEME_KEY_ISPOPUPSYNC_ENABLED, true, Boolean.class, "isPopupMessageSyncInfoEnabled"),
			new AppThemeItem(THEME_KEY_POPUPBACK_COLOR, null, Color.class, "colorPopupMessageBackground"),
			new AppThemeItem(THEME_KEY_POPUPTEXT_COLOR, null, Color.class, "colorPopupMessageText"),
			new AppThemeItem(THEME_KEY_ISDIALOGCONFIRM_REQUIRED, true, Boolean.class, "isDialogConfirmRequired"),
			new AppThemeItem(THEME_KEY_ISDIALOGEXTRAINFO_ENABLED, true, Boolean.class, "isDialogShowExtraInfoEnabled"),
			new AppThemeItem(THEME_KEY_NAVBACK_COLOR, null, Color.class, "colorNavbarBackground"),
			new AppThemeItem(THEME_KEY_NAVTITLE_COLOR, null, Color.class, "colorNavbarTitle"),
			new AppThemeItem(THEME_KEY_NAVTSHADOW_COLOR, null, Color.class, "colorNavbarTitleShadow"),
			new AppThemeItem(THEME_KEY_TOOLBACK_COLOR, null, Color.class, "colorToolbarBackground"),
			new AppThemeItem(THEME_KEY_TOOLTITLE_COLOR, null, Color.class, "colorToolbarTitle"),
			new AppThemeItem(THEME_KEY_TOOLSBOXBORDER_COLOR, null, Color.class, "colorToolbarSearchBoxBorder"),
			new AppThemeItem(THEME_KEY_TOOLBAR_TYPE, null, Integer.class, "toolbartype"),
			new AppThemeItem(THEME_KEY_ISTOOLBAR_ENABLED, true, Boolean.class, "isToolbarEnabled"),
			new AppThemeItem(THEME_KEY_ISTOOLBAR_ONROOTVIEW_ENABLED, false, Boolean.class, "isToolbarOnRootview"),
			new AppThemeItem(THEME_KEY_ISTOOLBAR_HORLINE_ENABLED, false, Boolean.class, "isToolbarShowHorLine"),
			new AppThemeItem(THEME_KEY_ISNAVBAR_ENABLED, true, Boolean.class, "isNavbarEnabled"),
			new AppThemeItem(THEME_KEY_ISNAVBAR_ONROOTVIEW_ENABLED, false, Boolean.class, "isNavbarOnRootview"),
			new AppThemeItem(THEME_KEY_ISNAVBAR_HORLINE_ENABLED, false, Boolean.class, "isNavbarShowHorLine"),
			new AppThemeItem(THEME_KEY_TOOLBAR_CVIEW_ROOT, null, Integer.class, "toolbarCustomTypeRoot"),
			new AppThemeItem(THEME_KEY_TOOLBAR_CVIEW_MENU, null, Integer.class, "toolbarCustomTypeMenu"),
			new AppThemeItem(THEME_KEY_TOOLBAR_CVIEW_POI, null, Integer.class, "toolbarCustomTypePOI"),
			new AppThemeItem(THEME_KEY_TOOLBAR_CVIEW_SEARCH, null, Integer.class, "toolbarCustomTypeSearch"),
			new AppThemeItem(THEME_KEY_TOOLBAR_CVIEW_FAVORITE, null, Integer.class, "toolbarCustomTypeFavorite"),
			new AppThemeItem(THEME_KEY_TOOLBAR_CVIEW_AROUNDME, null, Integer.class, "toolbarCustomTypeAroundMe"),
			new AppThemeItem(THEME_KEY_ISMENULEVEL_UNLIMITED, false, Boolean.class, "isMenuUnlimitedLevel"),
			new AppThemeItem(THEME_KEY_ISMENUBACK_GRADIENT, false, Boolean.class, "isMenuBackgroundGradient"),
			new AppThemeItem(THEME_KEY_MENU_PAGECOLOR, null, Color.class, "colorMenuPageBackground"),
			new AppThemeItem(THEME_KEY_MENU_BACKCOLOR, null, Color.class, "colorMenuBackground"),
			new AppThemeItem(THEME_KEY_MENU_ARROWCOLOR, null, Color.class, "colorMenuItemArrow"),
			new AppThemeItem(THEME_KEY_MENU_BORDERCOLOR, null, Color.class, "colorMenuCellBorder"),
			new AppThemeItem(THEME_KEY_MENU_TITLECOLOR, null, Color.class, "colorMenuTitle"),
			new AppThemeItem(THEME_KEY_MENU_SUBTITLECOLOR, null, Color.class, "colorMenuSubtitle"),
			new AppThemeItem(THEME_KEY_MENU_BACKCOLOR_GRADTOP, null, Color.class, "colorGradientMenuCellBackground1"),
			new AppThemeItem(THEME_KEY_MENU_BACKCOLOR_GRADBOT, null, Color.class, "colorGradientMenuCellBackground2"),
			new AppThemeItem(THEME_KEY_ISMENUHEADER_FLEXIBLE, false, Boolean.class, "isMenuHeaderFlexible"),
			new AppThemeItem(THEME_KEY_MENUCELL_H, null, Integer.class, "menuCellHeight"),
			new AppThemeItem(THEME_KEY_MENUCELL_H_TABLET, null, Integer.class, "menuCellHeightTablet"),
			new AppThemeItem(THEME_KEY_IS_POIHEAD_GALLERY, false, Boolean.class, "isPoiHeaderPicGallery"),
			new AppThemeItem(THEME_KEY_IS_POI_SCROLLABLE, true, Boolean.class, "isPoiScrollable"),
			new AppThemeItem(THEME_KEY_IS_POITAB_GRADIENT, false, Boolean.class, "isPoiTabBackGradient"),
			new AppThemeItem(THEME_KEY_POI_TABBACKCOLOR_GRADTOP, null, Color.class, "colorGradientPoiTabBackEnabled1"),
			new AppThemeItem(THEME_KEY_POI_TABBACKCOLOR_GRADBOT, null, Color.class, "colorGradientPoiTabBackEnabled2"),
			new AppThemeItem(THEME_KEY_POI_TABBACKCOLOR_GRADTOP_DISABLED, null, Color.class, "colorGradientPoiTabBackDisabled1"),
			new AppThemeItem(THEME_KEY_POI_TABBACKCOLOR_GRADBOT_DISABLED, null, Color.class, "colorGradientPoiTabBackDisabled2"),
			new AppThemeItem(THEME_KEY_POI_TABBACKCOLOR, null, Color.class, "colorPoiTabBackEnabled"),
			new AppThemeItem(THEME_KEY_POI_TABBACKCOLOR_DISABLED, null, Color.class, "colorPoiTabBackDisabled"),
			new AppThemeItem(THEME_KEY_POI_HEADTITLE_COLOR, null, Color.class, "colorPoiPageTitle"),
			new AppThemeItem(THEME_KEY_POI_HEADSUBTITLE_COLOR, null, Color.class, "colorPoiPageSubtitle"),
			new AppThemeItem(THEME_KEY_POI_TABTITLE_COLOR, null, Color.class, "colorPoiTabTitleEnabled"),
			new AppThemeItem(THEME_KEY_POI_TABTITLE_COLOR_DISABLED, null, Color.class, "colorPoiTabTitleDisabled"),
			new AppThemeItem(THEME_KEY_ISPOIHEADER_FLEXIBLE, false, Boolean.class, "isPoiHeaderFlexible")
	};

	/**
	 * Colors are stored as packed ARGB ints in nullable Integers, with null meaning no color set.
	 * Only fields whose names appear as the fourth argument in the keyConfig table can be written
	 * from JSON; others, such as the menu cell and footer border gradients and the single-tab POI
	 * colors, change only through clear(), themeChangedTo() or their setters.
	 */
	private Integer colorRootmenuLabelEnabled;
	private Integer colorRootmenuLabelDisabled;
	private Integer colorRootmenuBackground;
	private Integer colorGradientRootmenuBackground1;
	private Integer colorGradientRootmenuBackground2;
	private String fnameRootmenuBackground;
	/**
	 * Raw JSON text last accepted by setTheme(String); it is stored before parsing, so it stays
	 * even when parsing then fails, and reset() does not clear it.
	 */
	private String jsonInfo = "";
	/**
	 * Public and writable directly, but assigning it bypasses the clear() and themeChangedTo()
	 * work that setType performs.
	 */
	public THEME_TYPE type = THEME_TYPE.THEME_TYPE_IOS7_WHITE;
	private String fontNameDefault = "";
	private String fontNameDefaultA = "";
	/**
	 * Starts as the placeholder id, which hasGoogleAnalyticsTracker accepts because it begins with
	 * "UA-".
	 */
	private String googleAnalyticsTracker = GOOGLE_ANALYTICS_DEFAULT_TRACKERID;
	private boolean isRootmenuHeaderEnabled = true;
	private boolean isRootmenuHeaderEmbedded = false;
	private String fnameRootmenuHeader = "";
	private boolean isRootmenuBackgroundImage = false;
	private boolean isRootmenuBackgroundGradient = false;
	private boolean isRootmenuHeaderFlexible = false;
	private boolean isDialogConfirmRequired = true;
	private boolean isDialogShowExtraInfoEnabled = true;
	private boolean isPopupMessageEnabled = true;
	private boolean isPopupMessageSyncInfoEnabled = true;
	private Integer colorPopupMessageBackground;
	private Integer colorPopupMessageText;
	private boolean isRootmenuHeaderTitleEnabled = false;
	/**
	 * Raw TOOLBAR_TYPE ordinal; JSON can put any integer here, and getToolbartypeType turns
	 * out-of-range values into SEARCHBOX_FAVBUTTON.
	 */
	private Integer toolbartype = TOOLBAR_TYPE.SEARCHBOX_FAVBUTTON.ordinal();
	private boolean isToolbarEnabled = true;
	private boolean isToolbarOnRootview = false;
	private boolean isToolbarShowHorLine = false;
	private boolean isNavbarEnabled = true;
	private boolean isNavbarOnRootview = false;
	private boolean isNavbarShowHorLine = false;
	/**
	 * Each screen's toolbar layout as a TOOLBAR_LAYOUT_TYPES ordinal, read back through
	 * getToolbarCustomType; all start at TOOLBAR_LAYOUT_APPLICATION.
	 */
	private Integer toolbarCustomTypeRoot = TOOLBAR_LAYOUT_TYPES.TOOLBAR_LAYOUT_APPLICATION.ordinal();
	private Integer toolbarCustomTypePOI = TOOLBAR_LAYOUT_TYPES.TOOLBAR_LAYOUT_APPLICATION.ordinal();
	private Integer toolbarCustomTypeMenu = TOOLBAR_LAYOUT_TYPES.TOOLBAR_LAYOUT_APPLICATION.ordinal();
	private Integer toolbarCustomTypeSearch = TOOLBAR_LAYOUT_TYPES.TOOLBAR_LAYOUT_APPLICATION.ordinal();
	private Integer toolbarCustomTypeFavorite = TOOLBAR_LAYOUT_TYPES.TOOLBAR_LAYOUT_APPLICATION.ordinal();
	private Integer toolbarCustomTypeAroundMe = TOOLBAR_LAYOUT_TYPES.TOOLBAR_LAYOUT_APPLICATION.ordinal();
	private boolean isMenuUnlimitedLevel = false;
	private boolean isMenuBackgroundGradient = false;
	private boolean isMenuHeaderFlexible = false;
	/**
	 * Same numbers that clear() and themeChangedTo() write, so a fresh instance and a cleared one
	 * agree here.
	 */
	private Integer menuCellHeight = 60;
	private Integer menuCellHeightTablet = 90;
	private boolean isPoiTabBackGradient = false;
	/**
	 * The initializer is false, while clear() and the "isps" table default both use true, so a
	 * no-argument instance reports false until clear(), setType or a parse runs.
	 */
	private boolean isPoiScrollable = false;
	private boolean isPoiHeaderPicGallery = false;
	private boolean isPoiHeaderFlexible = false;
	private Integer colorMenuPageBackground;
	private Integer colorMenuTitle;
	private Integer colorMenuSubtitle;
	private Integer colorMenuBackground;
	private Integer colorMenuItemArrow;
	private Integer colorMenuCellBorder;
	/**
	 * Not in keyConfig and not set by themeChangedTo(), so after clear() these four stay null
	 * unless their setters are called.
	 */
	private Integer colorGradientMenuCellBorders1;
	private Integer colorGradientMenuCellBorders2;
	private Integer colorGradientMenuCellBorders3;
	private Integer colorGradientMenuCellBorders4;
	private Integer colorGradientMenuCellBackground1;
	private Integer colorGradientMenuCellBackground2;
	/**
	 * Same as the cell border gradients: only clear() (to null) and the setters touch these.
	 */
	private Integer colorGradientMenuFooterBorders1;
	private Integer colorGradientMenuFooterBorders2;
	private Integer colorPoiTabBackEnabled;
	private Integer colorPoiTabBackDisabled;
	/**
	 * Set to white by themeChangedTo(), but not reachable from JSON because no keyConfig entry
	 * names it.
	 */
	private Integer colorPoiTabSingleBackEnabled;
	private Integer colorPoiTabTitleEnabled;
	private Integer colorPoiTabTitleDisabled;
	private Integer colorPoiTabSingleTitleEnabled;
	private Integer colorGradientPoiTabBackEnabled1;
	private Integer colorGradientPoiTabBackEnabled2;
	private Integer colorGradientPoiTabBackDisabled1;
	private Integer colorGradientPoiTabBackDisabled2;
	/**
	 * Only nulled by clear(); neither themeChangedTo() nor any JSON key sets these.
	 */
	private Integer colorGradientPoiTabSingleBackEnabled1;
	private Integer colorGradientPoiTabSingleBackEnabled2;
	private Integer colorPoiPageTitle;
	private Integer colorPoiPageSubtitle;
	private Integer colorNavbarTitle;
	private Integer colorNavbarTitleShadow;
	private Integer colorNavbarBackground;
	private Integer colorToolbarTitle;
	private Integer colorToolbarBackground;
	private Integer colorToolbarSearchBoxBorder;

	/**
	 * Leaves the field initializers in place and does not touch the shared keyConfig table, so
	 * values from an earlier parse by another instance stay visible through getValueForKey.
	 */
	public AppTheme() {
		super(AppTheme.class);
	}

	/**
	 * Loads the theme stored in the given config, or resets to the plain defaults when there is
	 * none.
	 */
	public AppTheme(DBconfig dbConfig) {
		super(AppTheme.class);
		setTheme(dbConfig);
	}

	/**
	 * Empties the shared table first, so getValueForKey falls back to table defaults, then applies
	 * clear(); it does not call themeChangedTo(), so colors end up null instead of the theme
	 * palette that setType would apply.
	 */
	private void reset() {
		resetKeyArray();
		clear();
	}

	/**
	 * Puts every field back to its base value, with colors null, the root header enabled, POI
	 * pages scrollable and all toolbar layouts at TOOLBAR_LAYOUT_APPLICATION. It leaves keyConfig
	 * and jsonInfo alone.
	 */
	public void clear() {
		type = THEME_DEFAULT_THEME;
		setFontNameDefault(THEME_DEFAULT_FONTNAME);
		setFontNameDefaultA(THEME_DEFAULT_FONTNAME_ANDROID);
		setGoogleAnalyticsTracker(GOOGLE_ANALYTICS_DEFAULT_TRACKERID);
		setRootmenuHeaderEnabled(true);
		setRootmenuHeaderEmbedded(false);
		setFnameRootmenuHeader("");
		setRootmenuBackgroundImage(false);
		setRootmenuBackgroundGradient(false);
		setColorRootmenuBackground(null);
		setColorRootmenuLabelEnabled(null);
		setColorRootmenuLabelDisabled(null);
		setColorGradientRootmenuBackground1(null);
		setColorGradientRootmenuBackground2(null);
		setFnameRootmenuBackground(null);
		setPopupMessageEnabled(true);
		setPopupMessageSyncInfoEnabled(true);
		setColorPopupMessageBackground(null);
		setColorPopupMessageText(null);
		setRootmenuHeaderTitleEnabled(THEME_ISRVHEADER_TITLE_ENABLED);
		setColorToolbarBackground(null);
		setColorToolbarTitle(null);
		setColorToolbarSearchBoxBorder(null);
		setColorNavbarBackground(null);
		setColorNavbarTitle(null);
		setColorNavbarTitleShadow(null);
		setToolbartype(TOOLBAR_TYPE.SEARCHBOX_FAVBUTTON.ordinal());
		setToolbarEnabled(true);
		setToolbarOnRootview(false);
		setToolbarShowHorLine(false);
		setNavbarEnabled(true);
		setNavbarOnRootview(false);
		setNavbarShowHorLine(false);
		setToolbarCustomTypeMenu(TOOLBAR_LAYOUT_TYPES.TOOLBAR_LAYOUT_APPLICATION.ordinal());
		setToolbarCustomTypePOI(TOOLBAR_LAYOUT_TYPES.TOOLBAR_LAYOUT_APPLICATION.ordinal());
		setToolbarCustomTypeRoot(TOOLBAR_LAYOUT_TYPES.TOOLBAR_LAYOUT_APPLICATION.ordinal());
		setToolbarCustomTypeSearch(TOOLBAR_LAYOUT_TYPES.TOOLBAR_LAYOUT_APPLICATION.ordinal());
		setToolbarCustomTypeFavorite(TOOLBAR_LAYOUT_TYPES.TOOLBAR_LAYOUT_APPLICATION.ordinal());
		setToolbarCustomTypeAroundMe(TOOLBAR_LAYOUT_TYPES.TOOLBAR_LAYOUT_APPLICATION.ordinal());

		setMenuBackgroundGradient(false);
		setColorMenuBackground(null);
		setMenuUnlimitedLevel(false);
		setColorMenuTitle(null);
		setColorMenuSubtitle(null);
		setColorMenuPageBackground(null);
		setColorMenuItemArrow(null);
		setColorMenuCellBorder(null);
		setColorGradientMenuCellBorders1(null);
		setColorGradientMenuCellBorders2(null);
		setColorGradientMenuCellBorders3(null);
		setColorGradientMenuCellBorders4(null);
		setColorGradientMenuCellBackground1(null);
		setColorGradientMenuCellBackground2(null);
		setColorGradientMenuFooterBorders1(null);
		setColorGradientMenuFooterBorders2(null);

		setPoiTabBackGradient(false);
		setPoiHeaderPicGallery(false);
		setPoiScrollable(true);
		setColorPoiPageSubtitle(null);
		setColorPoiPageTitle(null);
		setColorPoiTabBackEnabled(null);
		setColorPoiTabBackDisabled(null);
		setColorPoiTabSingleBackEnabled(null);
		setColorPoiTabTitleEnabled(null);
		setColorPoiTabTitleDisabled(null);
		setColorPoiTabSingleTitleEnabled(null);
		setColorGradientPoiTabBackEnabled1(null);
		setColorGradientPoiTabBackEnabled2(null);
		setColorGradientPoiTabBackDisabled1(null);
		setColorGradientPoiTabBackDisabled2(null);
		setColorGradientPoiTabSingleBackEnabled1(null);
		setColorGradientPoiTabSingleBackEnabled2(null);

		setRootmenuHeaderFlexible(false);
		setDialogConfirmRequired(true);
		setDialogShowExtraInfoEnabled(true);
		setMenuHeaderFlexible(false);
		setMenuCellHeight(60);
		setMenuCellHeightTablet(90);
		setPoiHeaderFlexible(false);
	}

	/**
	 * The order is needed: clear() wipes every field and resets type to THEME_DEFAULT_THEME, so
	 * the requested type must be assigned after it, and themeChangedTo() then lays its palette
	 * over the cleared state. Calling this after a parse discards the field values that parse
	 * wrote, although the table still holds them.
	 */
	public void setType(THEME_TYPE type) {
		clear();
		this.type = type;
		themeChangedTo(type);
	}

	public THEME_TYPE getType() {
		return type;
	}

	/**
	 * Clears only the parsed values; defaults stay, so getValueForKey then returns each item's
	 * default. Because the table is static, this affects every instance.
	 */
	protected void resetKeyArray() {
		for (AppThemeItem item: keyConfig) {
			item.setValue(null);
		}
	}

	public String getFontNameDefault() {
		return fontNameDefault;
	}

	public void setFontNameDefault(String fontNameDefault) {
		this.fontNameDefault = fontNameDefault;
	}

	public String getFontNameDefaultA() {
		return fontNameDefaultA;
	}

	public void setFontNameDefaultA(String fontNameDefaultA) {
		this.fontNameDefaultA = fontNameDefaultA;
	}

	public String getGoogleAnalyticsTracker() {
		return googleAnalyticsTracker;
	}

	/**
	 * True only for a non-null string starting with "UA-": "UA-123" passes, while null, "" and
	 * "123" fail; the default placeholder id also passes.
	 */
	public boolean hasGoogleAnalyticsTracker() {
		return googleAnalyticsTracker != null && !googleAnalyticsTracker.isEmpty() && googleAnalyticsTracker.startsWith("UA-");
	}

	public void setGoogleAnalyticsTracker(String googleAnalyticsTracker) {
		this.googleAnalyticsTracker = googleAnalyticsTracker;
	}

	public boolean isRootmenuHeaderEnabled() {
		return isRootmenuHeaderEnabled;
	}

	public void setRootmenuHeaderEnabled(boolean rootmenuHeaderEnabled) {
		isRootmenuHeaderEnabled = rootmenuHeaderEnabled;
	}

	public boolean isRootmenuHeaderEmbedded() {
		return isRootmenuHeaderEmbedded;
	}

	public void setRootmenuHeaderEmbedded(boolean rootmenuHeaderEmbedded) {
		isRootmenuHeaderEmbedded = rootmenuHeaderEmbedded;
	}

	public String getFnameRootmenuHeader() {
		return fnameRootmenuHeader;
	}

	/**
	 * False for null and "". clear() sets "", but any successful parse writes the "rvhfname" table
	 * default "homeheader.png" when the JSON lacks that key, so after parsing this is normally
	 * true.
	 */
	public boolean hasFnameRootmenuHeader() {
		return fnameRootmenuHeader != null && !fnameRootmenuHeader.isEmpty();
	}

	public void setFnameRootmenuHeader(String fnameRootmenuHeader) {
		this.fnameRootmenuHeader = fnameRootmenuHeader;
	}

	public boolean isRootmenuBackgroundImage() {
		return isRootmenuBackgroundImage;
	}

	public void setRootmenuBackgroundImage(boolean isRootmenuBackgroundImage) {
		this.isRootmenuBackgroundImage = isRootmenuBackgroundImage;
	}

	public boolean isRootmenuBackgroundGradient() {
		return isRootmenuBackgroundGradient;
	}

	public void setRootmenuBackgroundGradient(boolean rootmenuBackgroundGradient) {
		isRootmenuBackgroundGradient = rootmenuBackgroundGradient;
	}

	public Integer getColorRootmenuBackground() {
		return colorRootmenuBackground;
	}

	/**
	 * Null is the only not-set marker; a color of 0 counts as set.
	 */
	public boolean hasColorRootmenuBackground() {
		return colorRootmenuBackground != null;
	}

	public void setColorRootmenuBackground(Integer colorRootmenuBackground) {
		this.colorRootmenuBackground = colorRootmenuBackground;
	}

	public Integer getColorRootmenuLabelEnabled() {
		return colorRootmenuLabelEnabled;
	}

	public void setColorRootmenuLabelEnabled(Integer colorRootmenuLabelEnabled) {
		this.colorRootmenuLabelEnabled = colorRootmenuLabelEnabled;
	}

	public Integer getColorRootmenuLabelDisabled() {
		return colorRootmenuLabelDisabled;
	}

	public void setColorRootmenuLabelDisabled(Integer colorRootmenuLabelDisabled) {
		this.colorRootmenuLabelDisabled = colorRootmenuLabelDisabled;
	}

	public Integer getColorGradientRootmenuBackground1() {
		return colorGradientRootmenuBackground1;
	}

	public void setColorGradientRootmenuBackground1(Integer colorGradientRootmenuBackground1) {
		this.colorGradientRootmenuBackground1 = colorGradientRootmenuBackground1;
	}

	public Integer getColorGradientRootmenuBackground2() {
		return colorGradientRootmenuBackground2;
	}

	public void setColorGradientRootmenuBackground2(Integer colorGradientRootmenuBackground2) {
		this.colorGradientRootmenuBackground2 = colorGradientRootmenuBackground2;
	}

	/**
	 * Needs the gradient flag and both gradient colors: the flag with only the first color set
	 * gives false, and so do two colors without the flag.
	 */
	public boolean hasColorGradientRootmenuBackground() {
		return isRootmenuBackgroundGradient() && colorGradientRootmenuBackground1 != null && colorGradientRootmenuBackground2 != null;
	}

	public boolean isPopupMessageEnabled() {
		return isPopupMessageEnabled;
	}

	public void setPopupMessageEnabled(boolean popupMessageEnabled) {
		isPopupMessageEnabled = popupMessageEnabled;
	}

	public boolean isPopupMessageSyncInfoEnabled() {
		return isPopupMessageSyncInfoEnabled;
	}

	public void setPopupMessageSyncInfoEnabled(boolean isPopupMessageSyncInfoEnabled) {
		this.isPopupMessageSyncInfoEnabled = isPopupMessageSyncInfoEnabled;
	}

	public Integer getColorPopupMessageBackground() {
		return colorPopupMessageBackground;
	}

	public void setColorPopupMessageBackground(Integer colorPopupMessageBackground) {
		this.colorPopupMessageBackground = colorPopupMessageBackground;
	}

	public Integer getColorPopupMessageText() {
		return colorPopupMessageText;
	}

	public void setColorPopupMessageText(Integer colorPopupMessageText) {
		this.colorPopupMessageText = colorPopupMessageText;
	}

	public Integer getColorToolbarBackground() {
		return colorToolbarBackground;
	}

	public void setColorToolbarBackground(Integer colorToolbarBackground) {
		this.colorToolbarBackground = colorToolbarBackground;
	}

	public Integer getColorToolbarTitle() {
		return colorToolbarTitle;
	}

	public void setColorToolbarTitle(Integer colorToolbarTitle) {
		this.colorToolbarTitle = colorToolbarTitle;
	}

	public Integer getColorToolbarSearchBoxBorder() {
		return colorToolbarSearchBoxBorder;
	}

	public void setColorToolbarSearchBoxBorder(Integer colorToolbarSearchBoxBorder) {
		this.colorToolbarSearchBoxBorder = colorToolbarSearchBoxBorder;
	}

	public Integer getColorNavbarBackground() {
		return colorNavbarBackground;
	}

	public void setColorNavbarBackground(Integer colorNavbarBackground) {
		this.colorNavbarBackground = colorNavbarBackground;
	}

	public Integer getColorNavbarTitle() {
		return colorNavbarTitle;
	}

	public void setColorNavbarTitle(Integer colorNavbarTitle) {
		this.colorNavbarTitle = colorNavbarTitle;
	}

	public Integer getColorNavbarTitleShadow() {
		return colorNavbarTitleShadow;
	}

	public void setColorNavbarTitleShadow(Integer colorNavbarTitleShadow) {
		this.colorNavbarTitleShadow = colorNavbarTitleShadow;
	}

	public Integer getColorMenuItemArrow() {
		return colorMenuItemArrow;
	}

	public void setColorMenuItemArrow(Integer colorMenuItemArrow) {
		this.colorMenuItemArrow = colorMenuItemArrow;
	}

	public Integer getColorMenuBackground() {
		return colorMenuBackground;
	}

	public void setColorMenuBackground(Integer colorMenuBackground) {
		this.colorMenuBackground = colorMenuBackground;
	}

	public Integer getColorMenuCellBorder() {
		return colorMenuCellBorder;
	}

	public void setColorMenuCellBorder(Integer colorMenuCellBorder) {
		this.colorMenuCellBorder = colorMenuCellBorder;
	}

	public Integer getColorGradientMenuCellBorders1() {
		return colorGradientMenuCellBorders1;
	}

	public void setColorGradientMenuCellBorders1(Integer colorGradientMenuCellBorders1) {
		this.colorGradientMenuCellBorders1 = colorGradientMenuCellBorders1;
	}

	public Integer getColorGradientMenuCellBorders2() {
		return colorGradientMenuCellBorders2;
	}

	public void setColorGradientMenuCellBorders2(Integer colorGradientMenuCellBorders2) {
		this.colorGradientMenuCellBorders2 = colorGradientMenuCellBorders2;
	}

	public Integer getColorGradientMenuCellBorders3() {
		return colorGradientMenuCellBorders3;
	}

	public void setColorGradientMenuCellBorders3(Integer colorGradientMenuCellBorders3) {
		this.colorGradientMenuCellBorders3 = colorGradientMenuCellBorders3;
	}

	public Integer getColorGradientMenuCellBorders4() {
		return colorGradientMenuCellBorders4;
	}

	public void setColorGradientMenuCellBorders4(Integer colorGradientMenuCellBorders4) {
		this.colorGradientMenuCellBorders4 = colorGradientMenuCellBorders4;
	}

	public Integer getColorGradientMenuCellBackground1() {
		return colorGradientMenuCellBackground1;
	}

	public void setColorGradientMenuCellBackground1(Integer colorGradientMenuCellBackground1) {
		this.colorGradientMenuCellBackground1 = colorGradientMenuCellBackground1;
	}

	public Integer getColorGradientMenuCellBackground2() {
		return colorGradientMenuCellBackground2;
	}

	public void setColorGradientMenuCellBackground2(Integer colorGradientMenuCellBackground2) {
		this.colorGradientMenuCellBackground2 = colorGradientMenuCellBackground2;
	}

	public Integer getColorGradientMenuFooterBorders1() {
		return colorGradientMenuFooterBorders1;
	}

	public void setColorGradientMenuFooterBorders1(Integer colorGradientMenuFooterBorders1) {
		this.colorGradientMenuFooterBorders1 = colorGradientMenuFooterBorders1;
	}

	public Integer getColorGradientMenuFooterBorders2() {
		return colorGradientMenuFooterBorders2;
	}

	public void setColorGradientMenuFooterBorders2(Integer colorGradientMenuFooterBorders2) {
		this.colorGradientMenuFooterBorders2 = colorGradientMenuFooterBorders2;
	}

	public boolean isPoiTabBackGradient() {
		return isPoiTabBackGradient;
	}

	public void setPoiTabBackGradient(boolean poiTabBackGradient) {
		isPoiTabBackGradient = poiTabBackGradient;
	}

	public Integer getColorPoiTabBackEnabled() {
		return colorPoiTabBackEnabled;
	}

	public void setColorPoiTabBackEnabled(Integer colorPoiTabBackEnabled) {
		this.colorPoiTabBackEnabled = colorPoiTabBackEnabled;
	}

	public Integer getColorPoiTabBackDisabled() {
		return colorPoiTabBackDisabled;
	}

	public void setColorPoiTabBackDisabled(Integer colorPoiTabBackDisabled) {
		this.colorPoiTabBackDisabled = colorPoiTabBackDisabled;
	}

	public Integer getColorPoiTabSingleBackEnabled() {
		return colorPoiTabSingleBackEnabled;
	}

	public void setColorPoiTabSingleBackEnabled(Integer colorPoiTabSingleBackEnabled) {
		this.colorPoiTabSingleBackEnabled = colorPoiTabSingleBackEnabled;
	}

	public Integer getColorPoiTabTitleEnabled() {
		return colorPoiTabTitleEnabled;
	}

	public void setColorPoiTabTitleEnabled(Integer colorPoiTabTitleEnabled) {
		this.colorPoiTabTitleEnabled = colorPoiTabTitleEnabled;
	}

	public Integer getColorPoiTabTitleDisabled() {
		return colorPoiTabTitleDisabled;
	}

	public void setColorPoiTabTitleDisabled(Integer colorPoiTabTitleDisabled) {
		this.colorPoiTabTitleDisabled = colorPoiTabTitleDisabled;
	}

	public Integer getColorPoiTabSingleTitleEnabled() {
		return colorPoiTabSingleTitleEnabled;
	}

	public void setColorPoiTabSingleTitleEnabled(Integer colorPoiTabSingleTitleEnabled) {
		this.colorPoiTabSingleTitleEnabled = colorPoiTabSingleTitleEnabled;
	}

	public Integer getColorGradientPoiTabBackEnabled1() {
		return colorGradientPoiTabBackEnabled1;
	}

	public void setColorGradientPoiTabBackEnabled1(Integer colorGradientPoiTabBackEnabled1) {
		this.colorGradientPoiTabBackEnabled1 = colorGradientPoiTabBackEnabled1;
	}

	public Integer getColorGradientPoiTabBackEnabled2() {
		return colorGradientPoiTabBackEnabled2;
	}

	public void setColorGradientPoiTabBackEnabled2(Integer colorGradientPoiTabBackEnabled2) {
		this.colorGradientPoiTabBackEnabled2 = colorGradientPoiTabBackEnabled2;
	}

	public Integer getColorGradientPoiTabBackDisabled1() {
		return colorGradientPoiTabBackDisabled1;
	}

	public void setColorGradientPoiTabBackDisabled1(Integer colorGradientPoiTabBackDisabled1) {
		this.colorGradientPoiTabBackDisabled1 = colorGradientPoiTabBackDisabled1;
	}

	public Integer getColorGradientPoiTabBackDisabled2() {
		return colorGradientPoiTabBackDisabled2;
	}

	public void setColorGradientPoiTabBackDisabled2(Integer colorGradientPoiTabBackDisabled2) {
		this.colorGradientPoiTabBackDisabled2 = colorGradientPoiTabBackDisabled2;
	}

	public Integer getColorGradientPoiTabSingleBackEnabled1() {
		return colorGradientPoiTabSingleBackEnabled1;
	}

	public void setColorGradientPoiTabSingleBackEnabled1(Integer colorGradientPoiTabSingleBackEnabled1) {
		this.colorGradientPoiTabSingleBackEnabled1 = colorGradientPoiTabSingleBackEnabled1;
	}

	public Integer getColorGradientPoiTabSingleBackEnabled2() {
		return colorGradientPoiTabSingleBackEnabled2;
	}

	public void setColorGradientPoiTabSingleBackEnabled2(Integer colorGradientPoiTabSingleBackEnabled2) {
		this.colorGradientPoiTabSingleBackEnabled2 = colorGradientPoiTabSingleBackEnabled2;
	}

	public Integer getToolbartype() {
		return toolbartype;
	}

	public void setToolbartype(Integer toolbartype) {
		this.toolbartype = toolbartype;
	}

	/**
	 * Finds the enum entry whose ordinal equals the stored number: 1 gives
	 * HIDDEN_SEARCHBOX_4BUTTONS and 2 gives RESERVED, while null, -1 or 3 give
	 * SEARCHBOX_FAVBUTTON.
	 */
	public TOOLBAR_TYPE getToolbartypeType() {
		if (toolbartype != null && toolbartype >= 0) {
			for (TOOLBAR_TYPE t : TOOLBAR_TYPE.values()) {
				if (t.ordinal() == toolbartype) {
					return t;
				}
			}
		}
		return TOOLBAR_TYPE.SEARCHBOX_FAVBUTTON;
	}

	public boolean isRootmenuHeaderTitleEnabled() {
		return isRootmenuHeaderTitleEnabled;
	}

	public void setRootmenuHeaderTitleEnabled(boolean isRootmenuHeaderTitleEnabled) {
		this.isRootmenuHeaderTitleEnabled = isRootmenuHeaderTitleEnabled;
	}

	public String getFnameRootmenuBackground() {
		return fnameRootmenuBackground;
	}

	public void setFnameRootmenuBackground(String fnameRootmenuBackground) {
		this.fnameRootmenuBackground = fnameRootmenuBackground;
	}

	/**
	 * Trims the stored name in place as a side effect, so "  " becomes "" and the result is false,
	 * and later calls to getFnameRootmenuBackground return the trimmed text.
	 */
	public boolean hasFnameRootmenuBackgroundImage() {
		if (fnameRootmenuBackground != null) {
			fnameRootmenuBackground = fnameRootmenuBackground.trim();
		}
		return fnameRootmenuBackground != null && !fnameRootmenuBackground.isEmpty();
	}

	public boolean isToolbarEnabled() {
		return isToolbarEnabled;
	}

	public void setToolbarEnabled(boolean isToolbarEnabled) {
		this.isToolbarEnabled = isToolbarEnabled;
	}

	public boolean isToolbarOnRootview() {
		return isToolbarOnRootview;
	}

	public void setToolbarOnRootview(boolean isToolbarOnRootview) {
		this.isToolbarOnRootview = isToolbarOnRootview;
	}

	public boolean isToolbarShowHorLine() {
		return isToolbarShowHorLine;
	}

	public void setToolbarShowHorLine(boolean isToolbarShowHorLine) {
		this.isToolbarShowHorLine = isToolbarShowHorLine;
	}

	public boolean isNavbarEnabled() {
		return isNavbarEnabled;
	}

	public void setNavbarEnabled(boolean isNavbarEnabled) {
		this.isNavbarEnabled = isNavbarEnabled;
	}

	public boolean isNavbarOnRootview() {
		return isNavbarOnRootview;
	}

	public void setNavbarOnRootview(boolean isNavbarOnRootview) {
		this.isNavbarOnRootview = isNavbarOnRootview;
	}

	public boolean isNavbarShowHorLine() {
		return isNavbarShowHorLine;
	}

	public void setNavbarShowHorLine(boolean isNavbarShowHorLine) {
		this.isNavbarShowHorLine = isNavbarShowHorLine;
	}

	public Integer getToolbarCustomTypeRoot() {
		return toolbarCustomTypeRoot;
	}

	/**
	 * Converts the stored root-screen ordinal through getToolbarCustomType; the POI, menu, search,
	 * favorite and around-me variants below do the same for their own fields.
	 */
	public TOOLBAR_LAYOUT_TYPES getToolbarCustomTypeRootType() {
		return getToolbarCustomType(toolbarCustomTypeRoot);
	}

	/**
	 * Linear search by ordinal: 0 gives TOOLBAR_LAYOUT_APPLICATION, 9 gives
	 * TOOLBAR_LAYOUT_KA4BROOT and 12 gives TOOLBAR_LAYOUT_MAX, while null, negative numbers and 13
	 * or more fall back to TOOLBAR_LAYOUT_APPLICATION.
	 */
	private TOOLBAR_LAYOUT_TYPES getToolbarCustomType(Integer typeToolbar) {
		if (typeToolbar != null && typeToolbar >= 0) {
			for (TOOLBAR_LAYOUT_TYPES t : TOOLBAR_LAYOUT_TYPES.values()) {
				if (t.ordinal() == typeToolbar) {
					return t;
				}
			}
		}
		return TOOLBAR_LAYOUT_TYPES.TOOLBAR_LAYOUT_APPLICATION;
	}

	public void setToolbarCustomTypeRoot(Integer toolbarCustomTypeRoot) {
		this.toolbarCustomTypeRoot = toolbarCustomTypeRoot;
	}

	public Integer getToolbarCustomTypePOI() {
		return toolbarCustomTypePOI;
	}

	public TOOLBAR_LAYOUT_TYPES getToolbarCustomTypePOIType() {
		return getToolbarCustomType(toolbarCustomTypePOI);
	}

	public void setToolbarCustomTypePOI(Integer toolbarCustomTypePOI) {
		this.toolbarCustomTypePOI = toolbarCustomTypePOI;
	}

	public Integer getToolbarCustomTypeMenu() {
		return toolbarCustomTypeMenu;
	}

	public TOOLBAR_LAYOUT_TYPES getToolbarCustomTypeMenuType() {
		return getToolbarCustomType(toolbarCustomTypeMenu);
	}

	public void setToolbarCustomTypeMenu(Integer toolbarCustomTypeMenu) {
		this.toolbarCustomTypeMenu = toolbarCustomTypeMenu;
	}

	public Integer getToolbarCustomTypeSearch() {
		return toolbarCustomTypeSearch;
	}

	public TOOLBAR_LAYOUT_TYPES getToolbarCustomTypeSearchType() {
		return getToolbarCustomType(toolbarCustomTypeSearch);
	}

	public void setToolbarCustomTypeSearch(Integer toolbarCustomTypeSearch) {
		this.toolbarCustomTypeSearch = toolbarCustomTypeSearch;
	}

	public Integer getToolbarCustomTypeFavorite() {
		return toolbarCustomTypeFavorite;
	}

	public TOOLBAR_LAYOUT_TYPES getToolbarCustomTypeFavoriteType() {
		return getToolbarCustomType(toolbarCustomTypeFavorite);
	}

	public void setToolbarCustomTypeFavorite(Integer toolbarCustomTypeFavorite) {
		this.toolbarCustomTypeFavorite = toolbarCustomTypeFavorite;
	}

	public Integer getToolbarCustomTypeAroundMe() {
		return toolbarCustomTypeAroundMe;
	}

	public TOOLBAR_LAYOUT_TYPES getToolbarCustomTypeAroundMeType() {
		return getToolbarCustomType(toolbarCustomTypeAroundMe);
	}

	public void setToolbarCustomTypeAroundMe(Integer toolbarCustomTypeAroundMe) {
		this.toolbarCustomTypeAroundMe = toolbarCustomTypeAroundMe;
	}

	public Integer getColorMenuPageBackground() {
		return colorMenuPageBackground;
	}

	public void setColorMenuPageBackground(Integer colorMenuPageBackground) {
		this.colorMenuPageBackground = colorMenuPageBackground;
	}

	public Integer getColorMenuTitle() {
		return colorMenuTitle;
	}

	public void setColorMenuTitle(Integer colorMenuTitle) {
		this.colorMenuTitle = colorMenuTitle;
	}

	public Integer getColorMenuSubtitle() {
		return colorMenuSubtitle;
	}

	public void setColorMenuSubtitle(Integer colorMenuSubtitle) {
		this.colorMenuSubtitle = colorMenuSubtitle;
	}

	public boolean isMenuUnlimitedLevel() {
		return isMenuUnlimitedLevel;
	}

	public void setMenuUnlimitedLevel(boolean isMenuUnlimitedLevel) {
		this.isMenuUnlimitedLevel = isMenuUnlimitedLevel;
	}

	public boolean isMenuBackgroundGradient() {
		return isMenuBackgroundGradient;
	}

	public void setMenuBackgroundGradient(boolean isMenuBackgroundGradient) {
		this.isMenuBackgroundGradient = isMenuBackgroundGradient;
	}

	public boolean isPoiScrollable() {
		return isPoiScrollable;
	}

	public void setPoiScrollable(boolean isPoiScrollable) {
		this.isPoiScrollable = isPoiScrollable;
	}

	public boolean isPoiHeaderPicGallery() {
		return isPoiHeaderPicGallery;
	}

	public void setPoiHeaderPicGallery(boolean isPoiHeaderPicGallery) {
		this.isPoiHeaderPicGallery = isPoiHeaderPicGallery;
	}

	public Integer getColorPoiPageTitle() {
		return colorPoiPageTitle;
	}

	public void setColorPoiPageTitle(Integer colorPoiPageTitle) {
		this.colorPoiPageTitle = colorPoiPageTitle;
	}

	public Integer getColorPoiPageSubtitle() {
		return colorPoiPageSubtitle;
	}

	public void setColorPoiPageSubtitle(Integer colorPoiPageSubtitle) {
		this.colorPoiPageSubtitle = colorPoiPageSubtitle;
	}

	public boolean isRootmenuHeaderFlexible() {
		return isRootmenuHeaderFlexible;
	}

	public void setRootmenuHeaderFlexible(boolean isRootmenuHeaderFlexible) {
		this.isRootmenuHeaderFlexible = isRootmenuHeaderFlexible;
	}

	public boolean isDialogConfirmRequired() {
		return isDialogConfirmRequired;
	}

	public void setDialogConfirmRequired(boolean isDialogConfirmRequired) {
		this.isDialogConfirmRequired = isDialogConfirmRequired;
	}

	public boolean isDialogShowExtraInfoEnabled() {
		return isDialogShowExtraInfoEnabled;
	}

	public void setDialogShowExtraInfoEnabled(boolean isDialogShowExtraInfoEnabled) {
		this.isDialogShowExtraInfoEnabled = isDialogShowExtraInfoEnabled;
	}

	public boolean isMenuHeaderFlexible() {
		return isMenuHeaderFlexible;
	}

	public void setMenuHeaderFlexible(boolean isMenuHeaderFlexible) {
		this.isMenuHeaderFlexible = isMenuHeaderFlexible;
	}

	public Integer getMenuCellHeight() {
		return menuCellHeight;
	}

	public void setMenuCellHeight(Integer menuCellHeight) {
		this.menuCellHeight = menuCellHeight;
	}

	public Integer getMenuCellHeightTablet() {
		return menuCellHeightTablet;
	}

	public void setMenuCellHeightTablet(Integer menuCellHeightTablet) {
		this.menuCellHeightTablet = menuCellHeightTablet;
	}

	public boolean isPoiHeaderFlexible() {
		return isPoiHeaderFlexible;
	}

	public void setPoiHeaderFlexible(boolean isPoiHeaderFlexible) {
		this.isPoiHeaderFlexible = isPoiHeaderFlexible;
	}

	/**
	 * A null config, or one without a theme, resets to plain defaults; otherwise the stored theme
	 * goes through the setTheme overload that parses it.
	 */
	public void setTheme(DBconfig dbConfig) {
		if (dbConfig != null && dbConfig.hasTheme()) {
			setTheme(dbConfig.getTheme());
		}
		else {
			reset();
		}
	}

	/**
	 * Returns true only when the text parsed and contained a "type" key.
	 */
	public boolean setTheme(String jsonText) {
		boolean retc = false;
		try {
			if (jsonText != null) {
				// A malformed string makes the JSONObject constructor throw, which jumps to the
				// catch, so the reset below is skipped and the current fields and table stay as
				// they were while false is returned.
				JSONObject jsonobj = new JSONObject(jsonText);
				// The "type" key is required because parseJsonObject unboxes the type into an int;
				// without it the theme is treated as absent.
				if (jsonobj.has(THEME_KEY_TYPE)) {
					jsonInfo = jsonText;
					retc = parseJsonObject(jsonobj);
				}
			}
			// Reached for null text, for JSON without "type", and when parseJsonObject returns
			// false, and in each case falls back to the plain defaults.
			if (!retc) {
				reset();
			}
		}
		catch (Exception e) {
			Log.e(TAG, "setTheme exception: " + e.getMessage());
		}
		return retc;
	}

	/*
	 * example:
	 * {"type": 3,"fontname-a": "Roboto", "isrvhen": true,
	 * 	 "isrvhemb": 1, "isrvbi": false, "isrvten": false, "isdlgcfrq": true, "isdlgexien": true, "istbhlen": true, "rvhfname": "homeheader.png",
	 *   "rvtec": "E85525","rvtdc": 1427503451,"rvbc": "80FF8F10"
	 * }
	 */

	protected boolean parseJsonObject(JSONObject json) {
		// Works in two passes over the shared table: the first reads each key from the JSON into
		// its item's value by the item's type tag, and the second copies table values onto fields
		// after setType has rebuilt the base state. It returns true once both passes finish and
		// false only after an exception, which can leave some fields already written.
		boolean retc = false;
		try {
			// Stays the default only if an exception interrupts the first pass before the type
			// item is read.
			THEME_TYPE typeFound = THEME_DEFAULT_THEME;
			int typeint;

			// Each item's value is nulled first, so a key that is absent from this JSON does not
			// keep a value from an earlier parse.
			for (AppThemeItem item: keyConfig) {
				item.value = null;

				// A null from intFromJsonObject (key absent, or an unparsable string with no
				// default) would fail when unboxed into typeint and end in the catch;
				// setTheme(String) only calls here when "type" exists.
				if (item.getClassValue() == THEME_TYPE.class) {
					typeint = intFromJsonObject(json, item);
					typeFound = THEME_TYPE.fromInteger(typeint);
					item.value = typeFound;
				}
				else if (item.getClassValue() == String.class) {
					item.value = stringFromJsonObject(json, item);
				}
				else if (item.getClassValue() == Color.class) {
					item.value = colorFromJsonObject(json, item);
				}
				else if (item.getClassValue() == Integer.class) {
					item.value = intFromJsonObject(json, item);
				}
				else if (item.getClassValue() == Boolean.class) {
					item.value = booleanFromJsonObject(json, item);
				}
			}

			// Must run before the copy loop: setType calls clear(), which would erase any parsed
			// value written earlier.
			setType(typeFound);
			for (AppThemeItem item: keyConfig) {
				// getValueForKey substitutes the table default when the JSON lacked the key, so
				// non-null defaults are always written. For example, {"type": 4} makes
				// themeChangedTo set the toolbar on the root view to true, but the "istborven"
				// default false then overwrites it, while the null-default toolbar layout keys
				// leave its TOOLBAR_LAYOUT_KA4B... values in place.
				Object value = getValueForKey(item.key);
				// The theme type is skipped here because setType already applied it.
				if (value != null && item.getFieldName() != null && ! (value instanceof THEME_TYPE)) {
					// Empty strings are not copied, so a field keeps its cleared or theme value
					// when the JSON gives "".
					if (value instanceof String && isThisFieldString(item.getFieldName())) {
						if (! ((String)value).isEmpty()) {
							setValueFor(item.getFieldName(), value);
						}
					}
					else if (value instanceof Integer && item.getClassValue() == Color.class) {
						if (isThisFieldInt(item.getFieldName()) || isThisFieldLong(item.getFieldName())) {
							setValueFor(item.getFieldName(), value);
						}
						else {
							if (isThisFieldString(item.getFieldName())) {
								setValueFor(item.getFieldName(), stringFromColor((Integer) value));
							}
							else {
								setValueFor(item.getFieldName(), value);
							}
						}
					}
					else {
						// Booleans, plain integers and strings aimed at non-String fields are
						// handed over unchanged.
						setValueFor(item.getFieldName(), value);
					}
				}
			}
			return true;
		}
		catch (Exception e) {
			Log.e(TAG, "parseJsonObject exception: " + e.getMessage());
		}
		return retc;
	}

	/**
	 * Returns null when the key is absent. The table default is converted first, but the next
	 * assignment replaces it whenever the JSON value parses, so the default survives only when
	 * Integer.parseInt throws: "type": "abc" returns 2, the ordinal of THEME_TYPE_IOS7_WHITE,
	 * whereas a bad string for an Integer item with a null default returns null.
	 */
	protected Integer intFromJsonObject(JSONObject json, AppThemeItem item) {
		Integer defValue = null;
		try {
			if (json.has(item.key)) {
				Object value = json.get(item.key);
				if (value != null && (value instanceof String || value instanceof Integer)) {
					if (item.defultValue != null) {
						if (item.defultValue instanceof THEME_TYPE) {
							defValue = ((THEME_TYPE) item.defultValue).ordinal();
						} else if (item.defultValue instanceof String) {
							// Integer.decode also accepts "0x" and "#" prefixes, but this applies
							// only to string defaults; the JSON value itself goes through
							// parseInt, which does not.
							defValue = Integer.decode((String) item.defultValue);
						} else {
							defValue = (Integer) item.defultValue;
						}
					}
					defValue = (value instanceof String) ? Integer.parseInt((String) value) : (Integer) value;
				} else {
					// Values that are neither String nor Integer go through optInt with fallback
					// 0: a JSON 3.7 becomes 3, and true becomes 0.
					defValue = json.optInt(item.key, 0);
				}
			}
		}
		catch (Exception e) {
			Log.e(TAG, "intFromJsonObject exception: " + e.getMessage());
		}
		return defValue;
	}

	/**
	 * Returns null for an absent key, which makes the copy pass use the item's table default; a
	 * present value comes back through optString, so a number such as 5 becomes "5".
	 */
	protected String stringFromJsonObject(JSONObject json, AppThemeItem item) {
		try {
			if (json.has(item.key)) {
				String defValue = "";
				if (item.defultValue != null && item.defultValue instanceof String) {
					defValue = (String) item.defultValue;
				}
				return json.optString(item.key, defValue);
			}
		}
		catch (Exception e) {
			Log.e(TAG, "stringFromJsonObject exception: " + e.getMessage());
		}
		return null;
	}

	/**
	 * Returns null for an absent key. Strings are true unless, after lowercasing, they are empty
	 * or contain "0", "false" or "no": "yes" and "On" give true, while "10", "None" and "FALSE"
	 * give false. Integers are true when non-zero. Other types, such as 1.0, give the item's
	 * Boolean default.
	 */
	protected Boolean booleanFromJsonObject(JSONObject json, AppThemeItem item) {
		Boolean defValue = null;
		try {
			if (json.has(item.key)) {
				if (item.defultValue != null && item.defultValue instanceof Boolean) {
					defValue = (Boolean) item.defultValue;
				}
				Object value = json.get(item.key);
				if (value != null && (value instanceof String || value instanceof Integer || value instanceof Boolean)) {
					if (value instanceof String) {
						String data = ((String) value).toLowerCase();
						defValue = !data.isEmpty() && !data.contains("0") && !data.contains("false") && !data.contains("no") ? true : false;
					} else {
						defValue = value instanceof Boolean ? (Boolean) value : ((Integer) value != 0 ? true : false);
					}
				}
			}
		}
		catch (Exception e) {
			Log.e(TAG, "booleanFromObject exception: " + e.getMessage());
		}
		return defValue;
	}

	/**
	 * Returns null for an absent key or for a value that is neither String nor Integer. An Integer
	 * is used as the packed color, as with "rvtdc": 1427503451 in the example above, while a
	 * string is lowercased and handed to colorIntFromString with the computed fallback. Every
	 * Color item in keyConfig has a null default, so that fallback is null, and an empty string
	 * therefore yields null.
	 */
	protected Integer colorFromJsonObject(JSONObject json, AppThemeItem item) {
		Integer defaultColor = null;
		try {
			if (json.has(item.key)) {
				Object value = json.get(item.key);
				if (value != null && (value instanceof String || value instanceof Integer)) {
					if (item.defultValue != null) {
						if (item.defultValue instanceof String) {
							defaultColor = colorIntFromString((String) item.defultValue, Color.WHITE);
						} else if (item.defultValue instanceof Integer || item.defultValue instanceof Color) {
							defaultColor = (Integer) item.defultValue;
						}
						else {
							defaultColor = Color.WHITE;
						}
					}
					if (value instanceof String) {
						String data = ((String) value).toLowerCase();
						if (!data.isEmpty()) {
							defaultColor = colorIntFromString(data, defaultColor);
						}
					} else {
						defaultColor = (Integer) value;
					}
				}
			}
		}
		catch (Exception e) {
			Log.e(TAG, "colorFromJsonObject exception: " + e.getMessage());
		}
		return defaultColor;
	}

	/**
	 * Case-insensitive linear search that returns the parsed value, or the table default when
	 * nothing was parsed; an unknown key returns null.
	 */
	public Object getValueForKey(String key) {
		for (AppThemeItem item: keyConfig) {
			if (item.key.equalsIgnoreCase(key)) {
				return item.value == null ? item.defultValue : item.value;
			}
		}
		return null;
	}

	/**
	 * Unlike getValueForKey, this ignores defaults: it is true only when the last parse stored a
	 * non-null value, and a parsed empty string counts as not set.
	 */
	public boolean isValueSetForKey(String key) {
		boolean available = false;
		for (AppThemeItem item: keyConfig) {
			if (item.key.equalsIgnoreCase(key)) {
				Object value = item.value;
				if (value != null) {
					if (value instanceof String) {
						available = ((String) value).isEmpty() ? false : true;
					}
					else {
						available = true;
					}
				}
				break;
			}
		}
		return available;
	}

	public String getJsonInfo() {
		return jsonInfo;
	}

	public void setJsonInfo(String jsonInfo) {
		this.jsonInfo = jsonInfo;
	}

	/**
	 * After a reset, this returns the table default THEME_TYPE_IOS7_WHITE; the cast assumes the
	 * "type" item holds a THEME_TYPE, which parseJsonObject ensures.
	 */
	public THEME_TYPE getTypeFromKeys() {
		Object retValue = getValueForKey(THEME_KEY_TYPE);
		retValue = (retValue != null) ? retValue : THEME_DEFAULT_THEME;
		return (THEME_TYPE)retValue;
	}

	/**
	 * The table default for "fontname" is non-null, so the constant fallback here is only reached
	 * for an unknown key; the same holds for the boolean and file-name getters below.
	 */
	public String getFontDefaultNameFromKeys() {
		Object retValue = getValueForKey(THEME_KEY_FONTNAME);
		retValue = (retValue != null) ? retValue : THEME_DEFAULT_FONTNAME;
		return (String)retValue;
	}

	public Boolean isRVHeaderEnabledFromKeys() {
		Object retValue = getValueForKey(THEME_KEY_ISRVHEADER_ENABLED);
		retValue = (retValue != null) ? retValue : THEME_ISRVHEADER_ENABLED;
		return (Boolean)retValue;
	}

	public Boolean isRVHeaderEmbeddedImageFileFromKeys() {
		Object retValue = getValueForKey(THEME_KEY_ISRVHEADER_EMBEDDED);
		retValue = (retValue != null) ? retValue : THEME_ISRVHEADER_EMBEDDED;
		return (Boolean)retValue;
	}

	public String getRVHeaderEmbeddedImageFileNameFromKeys() {
		Object retValue = getValueForKey(THEME_KEY_RVHEADER_FNAME);
		retValue = (retValue != null) ? retValue : THEME_RVHEADER_FNAME;
		return (String)retValue;
	}

	public Boolean isRVBackgroundImageFromKeys() {
		Object retValue = getValueForKey(THEME_KEY_ISRVBACK_IMAGE);
		retValue = (retValue != null) ? retValue : THEME_ISRVBACK_IMAGE;
		return (Boolean)retValue;
	}

	/**
	 * The "rvbc" table default is null, so until a parse stores a color this returns
	 * THEME_RVBACK_COLOR, which is white unless that static was reassigned.
	 */
	public Integer getColorRVBackgroundFromKeys() {
		Object retValue = getValueForKey(THEME_KEY_RVBACK_COLOR);
		retValue = (retValue != null) ? retValue : THEME_RVBACK_COLOR;
		return (Integer)retValue;
	}

	/**
	 * Applies one palette and layout baseline shared by every theme type, and changes the toolbar
	 * setup only for THEME_TYPE_KULTURAPP_FIX. Gradient colors and the other toolbar fields are
	 * left as they were, so callers rely on clear() running first, as setType does.
	 */
	public void themeChangedTo(THEME_TYPE type) {
		// Opaque ARGB colors (alpha 255) built once per call and reused across the setters below.
		final int APPLEYELLOW = Color.argb(255, 232, 102, 18);
		final int APPLEVERYVERYLIGHTGRAY = Color.argb(255, 250, 250, 250);
		final int APPLEGRAY = Color.argb(255, 128, 128, 128);
		final int DARKGRAY = Color.argb(255, 153, 153, 153);
		final int DARKERGRAY = Color.argb(255, 76, 76, 76);
		final int DARKEREGRAY = Color.argb(255, 64, 64, 64);

		// Popup text is white on the darkest gray, so messages stay readable whatever the other
		// colors are.
		setColorPopupMessageBackground(DARKEREGRAY);
		setColorPopupMessageText(Color.WHITE);

		setFontNameDefault(THEME_DEFAULT_FONTNAME);
		setFontNameDefaultA(THEME_DEFAULT_FONTNAME_ANDROID);
		setColorRootmenuBackground(Color.WHITE);
		setColorRootmenuLabelEnabled(DARKERGRAY);
		setColorRootmenuLabelDisabled(DARKGRAY);

		setPopupMessageEnabled(true);
		setPopupMessageSyncInfoEnabled(true);
		setColorToolbarBackground(Color.WHITE);
		setColorToolbarTitle(APPLEYELLOW);
		setColorToolbarSearchBoxBorder(Color.WHITE);
		setColorNavbarBackground(Color.WHITE);
		setColorNavbarTitle(APPLEYELLOW);
		setColorNavbarTitleShadow(Color.WHITE);
		setColorMenuBackground(Color.WHITE);
		setColorMenuTitle(DARKEREGRAY);
		setColorMenuSubtitle(APPLEGRAY);
		setColorMenuPageBackground(Color.WHITE);
		setColorMenuItemArrow(APPLEYELLOW);
		setColorMenuCellBorder(APPLEVERYVERYLIGHTGRAY);

		setColorPoiPageSubtitle(DARKEREGRAY);
		setColorPoiPageTitle(DARKEREGRAY);
		setColorPoiTabBackEnabled(Color.WHITE);
		setColorPoiTabBackDisabled(Color.argb(255,240,240,240));
		setColorPoiTabSingleBackEnabled(Color.WHITE);
		setColorPoiTabTitleEnabled(APPLEYELLOW);
		setColorPoiTabTitleDisabled(Color.argb(255,164,164,164));
		setColorPoiTabSingleTitleEnabled(APPLEYELLOW);

		// detailed specifics
		setRootmenuHeaderFlexible(false);
		// These repeat clear()'s values so the baseline holds even when this method is called
		// without clear() first.
		setDialogConfirmRequired(true);
		setDialogShowExtraInfoEnabled(true);

		setMenuHeaderFlexible(false);
		setMenuCellHeight(60);
		setMenuCellHeightTablet(90);

		setPoiHeaderFlexible(false);

		// Places the toolbar on the root view and selects the TOOLBAR_LAYOUT_KA4B... layouts for
		// every screen, with search, favorite and around-me sharing the menu layout. After a
		// parse, the copy pass still overwrites keys that have non-null table defaults, such as
		// the root-view toolbar flag.
		if (type == THEME_TYPE.THEME_TYPE_KULTURAPP_FIX) {
			setToolbartype(TOOLBAR_TYPE.SEARCHBOX_FAVBUTTON.ordinal());
			setToolbarEnabled(true);
			setToolbarOnRootview(true);
			setToolbarShowHorLine(false);
			setNavbarEnabled(true);
			setNavbarOnRootview(false);
			setNavbarShowHorLine(false);

			setToolbarCustomTypeRoot(TOOLBAR_LAYOUT_TYPES.TOOLBAR_LAYOUT_KA4BROOT.ordinal());
			setToolbarCustomTypeMenu(TOOLBAR_LAYOUT_TYPES.TOOLBAR_LAYOUT_KA4BMENU.ordinal());
			setToolbarCustomTypePOI(TOOLBAR_LAYOUT_TYPES.TOOLBAR_LAYOUT_KA4BPOI.ordinal());
			setToolbarCustomTypeSearch(TOOLBAR_LAYOUT_TYPES.TOOLBAR_LAYOUT_KA4BMENU.ordinal());
			setToolbarCustomTypeFavorite(TOOLBAR_LAYOUT_TYPES.TOOLBAR_LAYOUT_KA4BMENU.ordinal());
			setToolbarCustomTypeAroundMe(TOOLBAR_LAYOUT_TYPES.TOOLBAR_LAYOUT_KA4BMENU.ordinal());
		}
	}
}
