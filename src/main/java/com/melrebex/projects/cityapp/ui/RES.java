/*
 * Gives the other UI code a single class, RES, that holds a public static int constant for each
 * resource id it uses, copied from the generated R class of info.cityapp.salzburg. The constants
 * cover drawables, colors, view ids, layouts, animations, strings and one style. Three static
 * helpers turn such an id into a String, a Drawable or a Bitmap through a caller's Context, and
 * getBitmapFromDrawable builds on getDrawableFor. Every helper catches any exception, logs it
 * under TAG and returns a fallback instead of throwing. The class has no mutable state, so the
 * helpers can be called in any order.
 */
package com.melrebex.projects.cityapp.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;

import info.cityapp.salzburg.R;

/**
 * 
 * Description: this class will encapsulate getting resources references from R
 * ID class. the intention is that when using this class one will not have to
 * use the java package R ever. this will hopefully make the code much cleaner.
 * You can use RES.xxxx for any resource R.drawable.xxxx or R.id.xxxx
 *
 */
public class RES extends Object {

	/**
	 * Log tag used by all three catch blocks below, so every failure from these helpers can be
	 * filtered under one tag.
	 */
	private static final String TAG = "RES";

	// ***************DRAWABLES -
	public static final int rootmenutitlecolors = R.color.RootMenuTitleActive;

	/**
	 * Each constant takes the int of its R entry when RES is initialised, so RES.appicon and
	 * R.drawable.ic_app are equal. getDrawableFor and getBitmapFromDrawable accept these drawable
	 * ids. Passing one to getStringFor fails inside getString, and that call returns an empty
	 * string.
	 */
	public static final int appicon = R.drawable.ic_app;

	// ICON
	public static final int ic_cancel = R.drawable.ic_cancel;
	/**
	 * Contact and action icons. Each RES name here maps one-to-one to an R.drawable entry, and the
	 * resource type is fixed by R.drawable, not by the RES name.
	 */
	public static final int ic_web = R.drawable.ic_web;
	public static final int ic_phone = R.drawable.ic_phone;
	public static final int ic_mobile_phone = R.drawable.ic_mobile_phone;
	public static final int ic_mail = R.drawable.ic_mail;
	public static final int ic_info = R.drawable.ic_info;
	public static final int ic_up = R.drawable.ic_up;
	public static final int ic_down = R.drawable.ic_down;
	public static final int ic_sort = R.drawable.ic_sort;
	public static final int ic_remove = R.drawable.ic_remove;
	/**
	 * The RES name and the R entry name differ here (ic_listremove versus list_remove), so
	 * searching the resources for one name will not find the other.
	 */
	public static final int ic_listremove = R.drawable.list_remove;
	public static final int ic_favgray = R.drawable.ic_favgray;
	public static final int ic_sb_nolicense = R.drawable.ic_sb_nolicense;
	public static final int ic_sb_license_ok = R.drawable.ic_sb_license_ok;
	public static final int ic_poipin = R.drawable.ic_poipin;
	/**
	 * Same kind of renaming as above: RES.ic_beacon is the drawable ic_ibeacon.
	 */
	public static final int ic_beacon = R.drawable.ic_ibeacon;
	public static final int ic_menu_map = R.drawable.ic_menu_map;
	public static final int ic_open = R.drawable.ic_open;

	// MENU
	public static final int ic_stat_app = R.drawable.ic_stat_app;
	/**
	 * Status icons grouped under MENU. They are still drawable ids, resolved through
	 * getDrawableFor like the rest.
	 */
	public static final int ic_stat_sync = R.drawable.ic_stat_sync;
	public static final int ic_stat_progress = R.drawable.ic_stat_progress;

	// TABLEHEADER
	public static final int ic_tableheader = R.drawable.tableheader_default;
	/**
	 * Header drawables for the search and favorites tables; ic_tableheader above is the drawable
	 * tableheader_default.
	 */
	public static final int ic_searchheader = R.drawable.ic_searchheader;
	public static final int ic_favoritesheader = R.drawable.ic_favoritesheader;

	// IMAGES
	public static final int rootview_default_header = R.drawable.homeheader;
	/**
	 * Image drawables. rootview_default_header above is the drawable homeheader, so the RES name
	 * does not match the R name.
	 */
	public static final int ic_maps = R.drawable.ic_maps;

	/**
	 * Tab drawables for the POI view. getDrawableFor returns any drawable kind.
	 * getBitmapFromDrawable returns null for any of these that are not plain bitmap drawables,
	 * because its cast fails.
	 */
	public static final int poiview_tab_selector_first = R.drawable.poiview_tab_selector_first;
	public static final int poiview_tab_selector_middle = R.drawable.poiview_tab_selector_middle;
	public static final int poiview_tab_selector_last = R.drawable.poiview_tab_selector_last;
	public static final int poiview_tab_unselected = R.drawable.poiview_tab_unselected;
	public static final int poiview_tab_selected = R.drawable.poiview_tab_selected;
	public static final int rootbackground = R.drawable.rootbackground;
	public static final int navbar_background = R.drawable.navbar_background;
	public static final int viewcontent_background = R.drawable.viewcontent_background;
	public static final int toolbar_background = R.drawable.toolbar_background;

	public static final int menuitem_arrow = R.drawable.menuitem_arrow; // todo
																		// refactor
																		// this
																		// to
																		// menulistitem
																		// later
																		// on
	public static final int menuitem_background = R.drawable.menuitem_background; // todo
																					// refactor
																					// this
																					// to
																					// menulistitem
																					// later
																					// on

	public static final int toolbarbutt_zoomin = R.drawable.toolbarbutt_zoomin;
	/**
	 * Toolbar button drawables. A toolbar_progressbarview or toolbar_buttonview layout further
	 * down uses different ids, so these names are drawables only.
	 */
	public static final int toolbarbutt_zoomout = R.drawable.toolbarbutt_zoomout;
	public static final int toolbarbutt_download = R.drawable.toolbarbutt_download;
	public static final int toolbarbutt_read = R.drawable.toolbarbutt_read;
	public static final int toolbarbutt_aroundme = R.drawable.toolbarbutt_aroundme;
	public static final int toolbarbutt_sort = R.drawable.toolbarbutt_sort;
	public static final int toolbarbutt_search = R.drawable.toolbarbutt_search;
	public static final int toolbarbutt_share = R.drawable.toolbarbutt_share;
	public static final int toolbarbutt_lang = R.drawable.toolbarbutt_lang;
	public static final int toolbarbutt_fav = R.drawable.toolbarbutt_fav;

	// **************COLORS

	public static final int NavBarTitle = R.color.NavBarTitle;
	/**
	 * Color resource ids. None of the three helpers returns a color value, so these go to a
	 * Resources color lookup instead.
	 */
	public static final int MenuitemTitleActive = R.color.MenuitemTitleActive;
	public static final int RootMenuTitleActive = R.color.RootMenuTitleActive;
	public static final int RootMenuTitleInactive = R.color.RootMenuTitleInactive;

	public static final int MenuitemSubtitleActive = R.color.MenuitemSubtitleActive;
	/**
	 * The RES name is lower case, but the R entry is ToolbarTitleColor.
	 */
	public static final int toolbar_titlecolor = R.color.ToolbarTitleColor;

	// ***************ID Resources -
	public static final int poiview_content = R.id.poiview_content;
	/**
	 * View ids for lookups inside inflated layouts. A view id passed where a layout or drawable id
	 * is expected does not resolve, because Android resource ids carry their type.
	 */
	public static final int poiview_scrollbar = R.id.poiview_scrollbar;
	public static final int poiview_headertitle = R.id.poiview_headertitle;
	public static final int poiview_headersubtitle = R.id.poiview_headersubtitle;
	public static final int poiview_header_pageinfo = R.id.poiview_header_pageinfo;
	public static final int poiview_tabimage = R.id.poiview_tabimage;
	public static final int poiview_tabtext = R.id.poiview_tabtext;
	public static final int poiview_animator = R.id.poiview_animator;

	public static final int imagearrow = R.id.imagearrow; // todo refactor than
															// this to
															// menulistitem
															// later on
	public static final int image_arrow = R.id.image_arrow;
	/**
	 * Root screen header ids. They are looked up in whichever layout is currently inflated, so
	 * they only resolve while that layout is shown.
	 */
	public static final int rootheader = R.id.rootheader;
	public static final int rootheadertitle = R.id.rootheadertitle;
	public static final int rootheaderimage = R.id.rootheaderimage;
	public static final int searchcontainer = R.id.searchcontainer;
	public static final int buttoncontainer = R.id.searchcontainer;

	public static final int navigationbar = R.id.navigationbar;
	/**
	 * Leading capitals in many names below, such as Poiview_headerimage, do not match the
	 * lower-case R entries; the R name on the right is the real one.
	 */
	public static final int Poiview_headerimage = R.id.poiview_headerimage;

	public static final int toolbarcontainer = R.id.toolbarcontainer;
	public static final int rootcontent = R.id.rootcontent;
	public static final int navbarcontainer = R.id.navbarcontainer;
	public static final int navbarbottomshadow = R.id.navbarbottomshadow;

	/**
	 * Ids used inside the address tab of the POI view. The online map view and the offline map
	 * view have separate ids.
	 */
	public static final int Poiview_address_item_mapview = R.id.poiview_address_item_mapview;
	public static final int poiview_address_item_mapofflineview = R.id.poiview_address_item_mapofflineview;
	public static final int Poiview_address_item_name = R.id.poiview_address_item_name;
	public static final int Poiview_address_item_street = R.id.poiview_address_item_street;
	public static final int Poiview_address_item_city = R.id.poiview_address_item_city;

	/**
	 * Ids for the rows of the address item list: one icon, title and button per row.
	 */
	public static final int Poiview_address_item_list = R.id.poiview_address_item_list;
	public static final int Poiview_address_item_item_icon = R.id.poiview_address_item_item_icon;
	public static final int Poiview_address_item_item_title = R.id.poiview_address_item_item_title;
	public static final int Poiview_address_item_item_button = R.id.poiview_address_item_item_button;

	public static final int poiview_address_item_mapfragment_container = R.id.poiview_address_item_mapfragment_container;
	public static final int poiview_address_item_mapfragment = R.id.poiview_address_item_mapfragment;
	public static final int Poiview_address_scrolledlayout = R.id.poiview_address_scrolledlayout;

	/**
	 * Id for the map fragment. The mapview_googlemap layout defined lower down is a different
	 * resource type.
	 */
	public static final int googlemap_mapfragment = R.id.googlemap_mapfragment;
	public static final int Poiview_photo_layout_items = R.id.poiview_photo_layout_items;
	public static final int Poiview_photo_item_title = R.id.poiview_photo_item_title;
	public static final int Poiview_photo_item_subtitle = R.id.poiview_photo_item_subtitle;
	public static final int Poiview_photo_item_image = R.id.poiview_photo_item_image;

	/**
	 * Web view and layout ids for the story and marketing tabs.
	 */
	public static final int Poiview_story_webview = R.id.poiview_story_webview;
	public static final int Poiview_story_layout = R.id.poiview_story_layout;
	public static final int Poiview_marketing_webview = R.id.poiview_marketing_webview;
	public static final int Poiview_marketing_layout = R.id.poiview_marketing_layout;

	/**
	 * Ids for the four tab contents: story, address, photo and marketing.
	 */
	public static final int includedtabstory = R.id.includedtabstory;
	public static final int includedtabaddress = R.id.includedtabaddress;
	public static final int includedtabphoto = R.id.includedtabphoto;
	public static final int includedtabmarketing = R.id.includedtabmarketing;

	public static final int Mapview_map = R.id.mapview_map;
	public static final int Mapview_web = R.id.mapview_web;
	public static final int checkbox = R.id.checkbox;
	public static final int checkBoxAll = R.id.checkBoxAll;
	public static final int checkBoxDisable = R.id.checkBoxDisable;

	/**
	 * Radio button ids for the three download choices: download all, download selected, or clear.
	 */
	public static final int radioDownloadAll = R.id.radioDownloadAll;
	public static final int radioDownloadSelected = R.id.radioDownloadSelected;
	public static final int radioClear = R.id.radioClear;

	public static final int dialoglist_image = R.id.dialoglist_image;
	public static final int dialoglist_text = R.id.dialoglist_text;
	/**
	 * The resource name toolbarview exists both as an id (here) and as a layout (toolbar_default
	 * below). The two ints differ because their R types differ.
	 */
	public static final int Toolbarview = R.id.toolbarview;
	public static final int toolbar = R.id.toolbar;
	public static final int menulistitem_background = R.id.menulistitem_background;
	public static final int Rootview_image = R.id.rootview_image;
	public static final int Rootview_label = R.id.rootview_label;

	/**
	 * Ids for the toolbar containers, one per toolbar mode: menu, search view and default.
	 */
	public static final int toolbar_menu_container = R.id.toolbar_menu_container;
	public static final int toolbar_searchview_container = R.id.toolbar_searchview_container;
	public static final int toolbar_default_container = R.id.toolbar_default_container;

	/**
	 * Ids of the progress pieces inside the toolbar: container, text, bar and button.
	 */
	public static final int toolbar_progressbar_container = R.id.toolbar_progressbar_container;
	public static final int toolbar_textProgressBar = R.id.toolbar_textProgressBar;
	public static final int toolbar_ProgressBar = R.id.toolbar_ProgressBar;
	public static final int toolbar_buttonProgressBar = R.id.toolbar_buttonProgressBar;

	/**
	 * The four toolbar image buttons are numbered 1 to 4. Each is a separate id, so code that
	 * loops over them has to list all four.
	 */
	public static final int imageButtonToolbar1 = R.id.imageButtonToolbar1;
	public static final int imageButtonToolbar2 = R.id.imageButtonToolbar2;
	public static final int imageButtonToolbar3 = R.id.imageButtonToolbar3;
	public static final int imageButtonToolbar4 = R.id.imageButtonToolbar4;

	public static final int toolbar_poi_container = R.id.toolbar_poi_container;
	public static final int toolbar_root_container = R.id.toolbar_root_container;
	public static final int toolbar_horline = R.id.toolbar_horline;
	public static final int menulistitem_border = R.id.menulistitem_border;
	public static final int rootview_parent = R.id.rootview_parent;

	/**
	 * Ids for the root view icon and for its badge, made of the badge view, its title and its
	 * layout.
	 */
	public static final int rootview_iconitem = R.id.rootview_iconitem;
	public static final int rootview_badge = R.id.rootview_badge;
	public static final int rootview_badgetitle = R.id.rootview_badgetitle;
	public static final int rootview_badgelayout = R.id.rootview_badgelayout;

	public static final int listview = R.id.listview;
	/**
	 * Despite sitting among view ids, this holds a layout id (R.layout.menulistheader). It is
	 * meant for inflation, not for findViewById.
	 */
	public static final int menulistheader = R.layout.menulistheader;
	public static final int menulistfooter = R.id.menulistfooter;
	public static final int tvheadergif = R.id.tvheadergif;

	public static final int Searchtext = R.id.searchtext;

	public static final int approotlayout = R.id.approotlayout;
	public static final int Tvlistheader = R.id.tvlistheader;
	public static final int Tvheaderimage = R.id.tvheaderimage;
	public static final int Tvheaderweb = R.id.tvheaderweb;

	public static final int Imageview_image = R.id.imageview_image;

	public static final int GoogleAd_layout = R.id.google_ad;
	public static final int navbarviewid = R.id.navbarview;
	public static final int RootScrollView = R.id.rootscroll;

	public static final int textViewMessage = R.id.textViewMessage;
	public static final int TextViewTitle = R.id.textViewTitle;

	public static final int CheckBoxSkipMapFiles = R.id.CheckBoxSkipMapFiles;

	/**
	 * The first two are layouts for inflating a menu row, with or without a subtitle. The
	 * Menulistitem_ ids after them find views inside such a row.
	 */
	public static final int Menulistitem = R.layout.menulistitem;
	public static final int Menulistitem_nosubtitle = R.layout.menulistitem_nosubtitle;
	public static final int Menulistitem_icon = R.id.menulistitem_icon;
	public static final int Menulistitem_title = R.id.menulistitem_title;
	public static final int Menulistitem_subtitle = R.id.menulistitem_subtitle;
	public static final int Menulistitem_badge = R.id.menulistitem_badge;
	public static final int Menulistitem_button = R.id.menulistitem_button;
	public static final int Menulistitem_dist_image = R.id.menulistitem_dist_image;
	public static final int Menulistitem_dist_text = R.id.menulistitem_dist_text;
	public static final int Menulist_footer = R.layout.menulist_footer;

	/**
	 * The same split for POI list rows: two layouts, then the view ids inside them.
	 */
	public static final int Poilistitem = R.layout.poilistitem;
	public static final int Poilistitem_nosubtitle = R.layout.poilistitem_nosubtitle;
	public static final int Poilistitem_title = R.id.poilistitem_title;
	public static final int Poilistitem_subtitle = R.id.poilistitem_subtitle;
	public static final int Poilistitem_button = R.id.poilistitem_button;
	public static final int Poilistitem_dist_text = R.id.poilistitem_dist_text;
	public static final int Poilistitem_delete = R.id.poilistitem_delete;

	public static final int tablayoutitem = R.id.tablayoutitem;
	public static final int download_dlg_text = R.id.download_dlg_text;
	/**
	 * checkboxview is a layout id, although it is grouped with view ids.
	 */
	public static final int checkboxview = R.layout.checkboxview;

	/**
	 * Screen layouts. RootviewLayout and RootviewID share the name rootview, but one is a layout
	 * and the other a view id.
	 */
	public static final int Main = R.layout.main;
	public static final int RootviewLayout = R.layout.rootview;
	public static final int RootviewID = R.id.rootview;
	public static final int Rootviewitem = R.layout.rootviewitem;
	public static final int Secondview = R.layout.secondview;
	public static final int Thirdview = R.layout.thirdview;
	public static final int Webview = R.layout.webview;
	public static final int Mapview = R.layout.mapview;
	public static final int Menuimageview = R.layout.menuimageview;
	public static final int Searchview = R.layout.searchview;
	public static final int Favoriteview = R.layout.favoriteview;
	public static final int Marketingview = R.layout.marketingview;
	public static final int rootview_listtype = R.layout.rootview_listtype;
	public static final int Navbarview = R.layout.navbarview;

	public static final int Poiview = R.layout.poiview;
	public static final int poiview_headerpage = R.layout.poiview_headerpage;
	public static final int Poiview_tab = R.layout.poiview_tab;
	/**
	 * Layouts for the address tab, its list items and the rows inside those items, from outer to
	 * inner.
	 */
	public static final int Poiview_address = R.layout.poiview_address;
	public static final int Poiview_address_item = R.layout.poiview_address_item;
	public static final int Poiview_address_item_item = R.layout.poiview_address_item_item;

	/**
	 * Layouts for the photo, story and marketing tabs and for one photo item.
	 */
	public static final int Poiview_photo = R.layout.poiview_photo;
	public static final int Poiview_photo_item = R.layout.poiview_photo_item;
	public static final int Poiview_story = R.layout.poiview_story;
	public static final int Poiview_marketing = R.layout.poiview_marketing;

	public static final int mapview_googlemap = R.layout.mapview_googlemap;

	public static final int menuimageview_gallery = R.layout.menuimageview_gallery;
	public static final int menuimageview_item = R.layout.menuimageview_item;

	public static final int dialoglistitem = R.layout.dialoglistitem;
	public static final int dialogtextcheckbox = R.layout.dialogtextcheckbox;

	/**
	 * The RES name toolbar_default points to the layout toolbarview. The layout that is really
	 * named toolbar_default is reached through toolbar_default_content.
	 */
	public static final int toolbar_default = R.layout.toolbarview;
	public static final int toolbar_default_content = R.layout.toolbar_default;

	/**
	 * Toolbar content layouts: one each for the POI, root, search, menu and dynamic modes.
	 */
	public static final int toolbar_poi = R.layout.toolbar_poi;
	public static final int toolbar_root = R.layout.toolbar_root;
	public static final int toolbar_searchview = R.layout.toolbar_searchview;
	public static final int toolbar_menu = R.layout.toolbar_menu;
	public static final int toolbar_dynamic = R.layout.toolbar_dynamic;

	/**
	 * Layouts for the toolbar progress bar and the toolbar button.
	 */
	public static final int toolbar_progressbarview = R.layout.toolbar_progressbarview;
	public static final int toolbar_buttonview = R.layout.toolbar_buttonview;

	/**
	 * Layout for the video player fragment, with the id of the fragment inside it on the next
	 * line.
	 */
	public static final int youtubefragment = R.layout.youtubefragment;
	public static final int youTubePlayerFragment = R.id.youTubePlayerFragment;
	/**
	 * Layout for the download dialog, with the id of its progress view on the next line.
	 */
	public static final int download_dlg = R.layout.download_dlg;
	public static final int download_dlg_progress = R.id.download_dlg_progress;
	public static final int Webview_web = R.id.webview_web;
	public static final int videoview = R.id.videoview;
	/**
	 * Animation resource ids, from R.anim. They go to animation-loading calls; none of the helpers
	 * in this class reads them.
	 */
	public static final int Rootmenuin = R.anim.rootmenuin;
	public static final int Rootmenuout = R.anim.rootmenuout;
	public static final int Animrootviewbutton = R.anim.animrootviewbutton;
	public static final int fadein = R.anim.fadein;
	public static final int fadeout = R.anim.fadeout;
	public static final int Infrombottom = R.anim.infrombottom;
	public static final int Infromtop = R.anim.infromtop;
	public static final int infromleft = R.anim.infromleft;
	public static final int infromright = R.anim.infromright;
	public static final int Outtotop = R.anim.outtotop;
	public static final int Outtobottom = R.anim.outtobottom;
	public static final int outtoleft = R.anim.outtoleft;
	public static final int outtoright = R.anim.outtoright;

	/**
	 * View id for the view switcher. The next line is a layout id, even though it sits in the same
	 * group.
	 */
	public static final int Vswitcher = R.id.vswitcher;
	public static final int Mapview_webview = R.layout.mapview_webview;

	/**
	 * Ids for the navigation buttons: favorites, home, previous and search.
	 */
	public static final int Buttonfav = R.id.buttonfav;
	public static final int Buttonhome = R.id.buttonhome;
	public static final int Buttonprev = R.id.buttonprev;

	public static final int Buttonsearch = R.id.buttonsearch;

	/**
	 * Screen title strings. They are R.string ids, so getStringFor resolves them into text.
	 */
	public static final int Title_favorites = R.string.title_favorites;
	public static final int Title_rss = R.string.title_rss;

	public static final int Title_aroundme = R.string.title_aroundme;

	public static final int Title_map = R.string.title_map;
	public static final int Title_image = R.string.title_image;

	public static final int Title_marketing = R.string.title_marketing;
	public static final int Title_web = R.string.title_web;

	public static final int Title_search = R.string.title_search;

	// **************STRINGS

	public static final int app_name = R.string.app_name;

	/**
	 * appdesc and appabout map to app_desc and app_about; underscores are removed in the RES names
	 * only.
	 */
	public static final int appdesc = R.string.app_desc;
	public static final int appabout = R.string.app_about;

	public static final int title_ibeaconlist = R.string.title_ibeaconlist;
	public static final int favorites_contextmenu_title = R.string.favorites_contextmenu_title;

	/**
	 * Context menu labels. getStringFor returns the text for the device's current locale through
	 * the Context.
	 */
	public static final int contextmenu_showrouteplan = R.string.contextmenu_showrouteplan;
	public static final int contextmenu_showfavorites = R.string.contextmenu_showfavorites;
	public static final int contextmenu_setroutestart = R.string.contextmenu_setroutestart;
	public static final int contextmenu_addtofavorite = R.string.contextmenu_addtofavorite;
	public static final int contextmenu_addtorouting = R.string.contextmenu_addtorouting;
	public static final int contextmenu_showroutingonmap = R.string.contextmenu_showroutingonmap;
	public static final int contextmenu_sortbygpsloc = R.string.contextmenu_sortbygpsloc;

	public static final int contextmenu_jumptonav = R.string.contextmenu_jumptonav;
	public static final int contextmenu_showibeaconlist = R.string.contextmenu_showibeaconlist;

	public static final int contextmenu_open = R.string.contextmenu_open;
	public static final int contextmenu_delete = R.string.contextmenu_delete;

	/**
	 * Messages for whether a route plan item was added or not added.
	 */
	public static final int routeplanitem_added = R.string.routeplanitem_added;
	public static final int routeplanitem_notadded = R.string.routeplanitem_notadded;

	public static final int ibeaconsdetected = R.string.ibeaconsdetected;

	/**
	 * Labels for moving a list item down or up.
	 */
	public static final int movedown = R.string.movedown;
	public static final int moveup = R.string.moveup;

	public static final int button_routeplanner = R.string.button_routeplanner;

	/**
	 * Labels for the POI view tabs: info, address, photo and marketing.
	 */
	public static final int Poitab_info = R.string.poitab_info;
	public static final int Poitab_address = R.string.poitab_address;
	public static final int Poitab_photo = R.string.poitab_photo;
	public static final int Poitab_marketing = R.string.poitab_marketing;

	public static final int title_languages = R.string.title_languages;

	// **************messages

	public static final int Loading = R.string.loading;
	/**
	 * Status and error messages. A failed lookup through getStringFor yields an empty string, so a
	 * wrong id here shows empty text instead of crashing.
	 */
	public static final int Initialization = R.string.initialization;
	public static final int Ready = R.string.ready;
	public static final int ReadyToDownload = R.string.ready_to_download;

	public static final int ReadyToClear = R.string.ready_to_clear;
	public static final int Downloading = R.string.downloading;
	public static final int clearing = R.string.clearing;
	public static final int Offline = R.string.offline;
	public static final int Gps_notavail = R.string.gps_notavail;
	public static final int Addressdata_error = R.string.addressdata_error;

	public static final int Critical_error = R.string.critical_error;
	public static final int Missing_photo = R.string.missing_photo;
	public static final int Missing_content = R.string.missing_content;
	public static final int Address_map = R.string.address_map;

	/**
	 * Favorites, search and web status messages.
	 */
	public static final int Favorite_empty = R.string.favorite_empty;
	public static final int Favorite_added = R.string.favorite_added;
	public static final int Favorite_alreadyadded = R.string.favorite_alreadyadded;
	public static final int Favorite_delete = R.string.favorite_delete;
	public static final int Search_none = R.string.search_none;
	public static final int Search_invalidtext = R.string.search_invalidtext;
	public static final int Web_unavailable = R.string.web_unavailable;

	public static final int License_error = R.string.license_error;
	public static final int License_invalid = R.string.license_invalid;
	/**
	 * The R entry is marketingoffers_empty; the shorter RES name does not match it.
	 */
	public static final int Marketing_empty = R.string.marketingoffers_empty;
	/**
	 * The R entry keeps its mixed-case name, NoLanguageToChange.
	 */
	public static final int NoLanguageToChange = R.string.NoLanguageToChange;

	public static final int ibeacons_info_available = R.string.ibeacons_info_available;
	public static final int ibeacons_notavail = R.string.ibeacons_notavail;

	public static final int notavailable = R.string.notavailable;
	public static final int incomplete = R.string.incomplete;

	/**
	 * Messages about database and POI updates.
	 */
	public static final int Database_update = R.string.database_update;
	public static final int Poi_updateinfo = R.string.poi_updateinfo;

	/**
	 * Labels for the Yes and No answers of a dialog.
	 */
	public static final int Yes = R.string.yes;
	public static final int No = R.string.no;

	public static final int database_updated = R.string.database_updated;

	/**
	 * Labels for the OK, close and cancel buttons.
	 */
	public static final int button_ok = R.string.button_ok;
	public static final int close = R.string.close;
	public static final int Cancel = R.string.cancel;

	public static final int choice_skip_mapfiles = R.string.choice_skip_mapfiles;

	/**
	 * Title of the download dialog and messages about collecting data and about the start and end
	 * of a sync.
	 */
	public static final int DialogDownload_Title = R.string.dialogdownload_title;
	public static final int CollectingData = R.string.collecting_data;
	public static final int downloading_collecting = R.string.downloading_collecting;
	public static final int sync_started = R.string.sync_started;
	public static final int sync_ended = R.string.sync_ended;

	public static final int mapnotavailable = R.string.mapnotavailable;
	public static final int sortunavailable = R.string.sortunavailable;
	/**
	 * Texts for the help dialog: tips about long taps and map markers, the dialog title, and the
	 * option to turn it off.
	 */
	public static final int helpdialog_uselongtap = R.string.helpdialog_uselongtap;
	public static final int helpdialog_usearoundmelongtap = R.string.helpdialog_usearoundmelongtap;
	public static final int helpdialog_usefavlongtap = R.string.helpdialog_usefavlongtap;
	public static final int helpdialog_tapmapmarker = R.string.helpdialog_tapmapmarker;
	public static final int helpdialogtitle = R.string.helpdialogtitle;
	public static final int helpdialogdisable = R.string.helpdialogdisable;

	/**
	 * Questions asked for a favorite and route action.
	 */
	public static final int question_favorroute_go = R.string.question_favorroute_go;
	public static final int question_favorroute = R.string.question_favorroute;

	/**
	 * Confirmation texts for exiting and for installing a new database.
	 */
	public static final int confirmexit = R.string.confirmexit;
	public static final int install_start = R.string.install_start;
	public static final int install_cancel = R.string.install_cancel;
	public static final int wantinstallnewdatabase = R.string.wantinstallnewdatabase;

	public static final int email_subject = R.string.email_subject;
	public static final int dialog_title = R.string.dialog_title;

	/**
	 * Style resource id from R.style. It is not a string or a drawable, so it goes to calls that
	 * take a style or theme id, not to the helpers below.
	 */
	public static final int dialoghelpanimation = R.style.HelpContextDialogAnimation;

	/**
	 * Description: queries the resource id specified with RES.java class
	 * resource id for a value string, from local string resource
	 * 
	 * @param ctx
	 *            Application Context
	 * @return Returns String
	 */
	public static String getStringFor(final Context ctx, final int resid) {
		// Starts as an empty string, so any failure, such as a null ctx or an id that is not a
		// string resource, returns "" and not null. Callers therefore cannot tell a missing
		// resource from an empty one.
		String retc = "";
		try {
			// Resolves the id in the Context's current configuration, so the same id can give
			// different text per locale.
			retc = ctx.getString(resid);
		} catch (Exception ex) {
			// Only the exception message is logged. The id that failed is not in the log line, so
			// the stack trace and the id are both lost.
			Log.e(TAG, "getStringFor=" + ex.getMessage());
		}
		return retc;
	}

	/**
	 * Description: Returns the Drawable for a given resource id
	 * 
	 * 
	 * @param ctx
	 *            Application Context
	 * @return Returns Drawable
	 */
	public static Drawable getDrawableFor(final Context ctx, final int resid) {
		// Null is the failure value. Callers must check for it before they use the drawable.
		Drawable retc = null;
		try {
			// Goes through the Context's Resources. A null ctx or an unknown id throws here, and
			// the catch below turns that into a null result.
			retc = ctx.getResources().getDrawable(resid);
		} catch (Exception ex) {
			// Logs the failure under TAG with the exception message only.
			Log.e(TAG, "getDrawableFor=" + ex.getMessage());
			retc = null;

		}
		// Holds the drawable on success, or null after any caught exception.
		return retc;
	}

	/**
	 * Description: Returns a Bitmap from a given resource id of a drawable.
	 * 
	 * 
	 * @param ctx
	 *            Application Context
	 * @return Returns Bitmap
	 */
	public static Bitmap getBitmapFromDrawable(final Context ctx, final int resid) {
		// Null stands for three cases: the drawable could not be loaded, it is not a
		// BitmapDrawable, or the cast threw.
		Bitmap retc = null;
		try {

			// Reuses getDrawableFor, which already catches and logs its own failure. A missing
			// resource therefore logs under getDrawableFor and skips the cast.
			final Drawable d = getDrawableFor(ctx, resid);
			// The null check keeps the cast from running on a failed load, so a missing resource
			// is logged once and not twice.
			if (d != null) {
				// The cast only works for bitmap-backed drawables. A vector, shape or state-list
				// drawable throws ClassCastException here, which the catch below logs under
				// getBitmapFromDrawable. getBitmap returns the bitmap that backs that drawable.
				retc = ((BitmapDrawable) d).getBitmap();
			}
		} catch (Exception ex) {
			// Reached mainly when the cast fails, because getDrawableFor itself never throws.
			Log.e(TAG, "getBitmapFromDrawable=" + ex.getMessage());
			retc = null;
		}
		return retc;
	}

}
