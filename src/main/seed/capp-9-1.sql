-- Seed database of the app with id 9 (CityAppConfig.CITYAPP_APPLICATION_IDS.SALZBURG).
-- build-seed.sh runs this file with Python's sqlite3 and ships the result as the asset
-- capp-9-1.zip (one entry: capp-9-1.sqlite). Database copies it when no valid local database
-- exists (Database.isDatabaseFileValid) and on repair.
--
-- Tables: SQLITESEQUENCE as SQLiteDBase creates it, and one table per record class with exactly
-- the columns DataHandler.setSqlStrings derives from its public fields, in field order
-- (Integer/Long -> INTEGER, Double -> REAL, other types -> TEXT, pk INTEGER PRIMARY KEY NOT NULL).
-- dbibeacons and dblanguages are here too, since Database.createTables does not create them.
-- The full text table searchpoi is not here: Database.start() builds it from these rows.
--
-- Status values are enum ordinals: CityAppConfig.STATUS (DRAFT 0, PUBLIC 1, DELETED 2), the
-- *_STATUS enums of the handlers (1 = public, 2 = removed), DBmenu.MENUSTATUS for dblanguages.
-- Menu actions are DataHandlerMenu.MENU_ACTION ordinals (see the comment above dbmenu).
-- Image files named here are assets in src/main/assets.

PRAGMA user_version = 1;	-- Database.DBVERSION, so the open helper neither creates nor upgrades

CREATE TABLE "SQLITESEQUENCE" ("seq" INTEGER, "name" TEXT PRIMARY KEY);

-- ---------------------------------------------------------------------------------------------
-- DBconfig: one row for this app. version 1 = DBCONFIG_VERSION_IN_ASSETDB, rootview 3 =
-- ROOTVIEW_SQ3X_SCROLL_TOPLISTHEADER, language 1 = DBLANG_DEUTSCH, times in ms. theme (AppTheme): type 2 =
-- THEME_TYPE_IOS7_WHITE; toolbar on, on the home menu too; toolbt 1 = HIDDEN_SEARCHBOX_4BUTTONS;
-- TOOLBAR_LAYOUT_TYPES: home menu (tbcvr) and menu lists (tbcvm) 3 = TOOLBAR_MENU_5_SDAFSo, POIs (tbcvp)
-- 5 = TOOLBAR_POI_5_SDShRF, search 6 = TOOLBAR_SEARCH_4_SSoAF, favourites 7 = TOOLBAR_FAV_3_SSoA,
-- around me 8 = TOOLBAR_AROUNDME_3_SSoF.
CREATE TABLE dbconfig (
	pk INTEGER PRIMARY KEY NOT NULL,
	idapp INTEGER,
	coname TEXT,
	codescription TEXT,
	cocomment TEXT,
	version INTEGER,
	status INTEGER,
	level INTEGER,
	idfranchise INTEGER,
	idcity INTEGER,
	idcontact INTEGER,
	idrootmenu INTEGER,
	apikey TEXT,
	apipassword TEXT,
	token TEXT,
	urlcontent TEXT,
	hasupdates INTEGER,
	rootview INTEGER,
	timestart INTEGER,
	timeupdated INTEGER,
	language INTEGER,
	theme TEXT,
	googleprojnum TEXT,
	googleapikey TEXT
);
INSERT INTO dbconfig (pk, idapp, coname, codescription, cocomment, version, status, level, idfranchise, idcity, idcontact, idrootmenu, apikey, apipassword, token, urlcontent, hasupdates, rootview, timestart, timeupdated, language, theme, googleprojnum, googleapikey) VALUES
	(1, 9, 'Salzburg', 'Stadtführer Salzburg', '', 1, 1, 2, 1, 1, 1, 1, '', '', '', '', 0, 3, 1714521600000, 1714521600000, 1,
	'{"type": 2, "istben": true, "istborven": true, "toolbt": 1, "tbcvr": 3, "tbcvm": 3, "tbcvp": 5, "tbcvse": 6, "tbcvfa": 7, "tbcvar": 8}', '', '');

-- ---------------------------------------------------------------------------------------------
-- DBmenulist: 1 = German root (dbconfig.idrootmenu), 2 = sights, 3 = museums (third level),
-- 4 = English root. iconname is the header image of the list.
CREATE TABLE dbmenulist (
	pk INTEGER PRIMARY KEY NOT NULL,
	idmenulist INTEGER,
	idapp INTEGER,
	version INTEGER,
	status INTEGER,
	mlname TEXT,
	title TEXT,
	iconname TEXT,
	iconsize INTEGER
);
INSERT INTO dbmenulist (pk, idmenulist, idapp, version, status, mlname, title, iconname, iconsize) VALUES
	(1, 1, 9, 1, 1, 'root_de', 'Salzburg', 'sbg_header_root.png', 1016),
	(2, 2, 9, 1, 1, 'sights', 'Sehenswürdigkeiten', 'sbg_header_sights.png', 1017),
	(3, 3, 9, 1, 1, 'museums', 'Museen', 'sbg_header_museums.png', 1017),
	(4, 4, 9, 1, 1, 'root_en', 'Salzburg', 'sbg_header_root.png', 1016);

-- ---------------------------------------------------------------------------------------------
-- DBmenu. action = DataHandlerMenu.MENU_ACTION ordinal; MenuActionBase.MenuActionFor gets
-- actiondata and, as its option data, iconurl:
--   2 DBM_GOTO_NEXT_MENULIST  actiondata = idmenulist
--   3 DBM_SHOW_POI            actiondata = idpoi
--   5 DBM_SHOW_SETTINGS       6 DBM_SHOW_FAVORITES      7 DBM_SHOW_MARKETING
--   8 DBM_SHOW_AROUNDME_ONLIST  9 DBM_SHOW_NAVIGATION (the map in the web page view)
--  10 DBM_SHOW_WEBSITE        actiondata 0, the URL in iconurl
--  11 DBM_SHOW_IMAGE          actiondata = idphoto
--  12 DBM_SHOW_MOVIE, 13 DBM_PLAY_AUDIO, 15 DBM_SHOW_RSS: the URL in iconurl
--  16 DBM_SHOW_IBEACON_LIST  17 DBM_SHOW_ROUTEPLANNER
-- language 1 = DBLANG_DEUTSCH, 2 = DBLANG_ENGLISH; upaction 1 = public; level 0 = regular item.
CREATE TABLE dbmenu (
	pk INTEGER PRIMARY KEY NOT NULL,
	idmenu INTEGER,
	idapp INTEGER,
	version INTEGER,
	language INTEGER,
	mename TEXT,
	medescription TEXT,
	mecomment TEXT,
	idparent INTEGER,
	idmenulist INTEGER,
	title TEXT,
	subtitle TEXT,
	level INTEGER,
	position INTEGER,
	action INTEGER,
	actiondata INTEGER,
	iconfilename TEXT,
	iconurl TEXT,
	iconsize INTEGER,
	iconversion INTEGER,
	dnstatus INTEGER,
	upaction INTEGER,
	timeupdated REAL,
	idaddress INTEGER,
	extradataf TEXT,
	extradatas TEXT,
	iddecor INTEGER,
	decordata TEXT,
	json TEXT,
	badgenumber INTEGER
);
INSERT INTO dbmenu (pk, idmenu, idapp, version, language, mename, medescription, mecomment, idparent, idmenulist, title, subtitle, level, position, action, actiondata, iconfilename, iconurl, iconsize, iconversion, dnstatus, upaction, timeupdated, idaddress, extradataf, extradatas, iddecor, decordata, json, badgenumber) VALUES
	-- root list 1 (German)
	(1, 1, 9, 1, 1, 'sights', '', '', 0, 1, 'Sehenswürdigkeiten', 'Altstadt und Umgebung', 0, 1, 2, 2, 'sbg_ic_sights.png', '', 370, 1, 0, 1, 0.0, 0, '', '', 0, '', '', 0),
	(2, 2, 9, 1, 1, 'favorites', '', '', 0, 1, 'Favoriten', '', 0, 2, 6, 0, 'sbg_ic_favorites.png', '', 370, 1, 0, 1, 0.0, 0, '', '', 0, '', '', 0),
	(3, 3, 9, 1, 1, 'routeplanner', '', '', 0, 1, 'Routenplaner', '', 0, 3, 17, 0, 'sbg_ic_routeplanner.png', '', 371, 1, 0, 1, 0.0, 0, '', '', 0, '', '', 0),
	(4, 4, 9, 1, 1, 'ibeacons', '', '', 0, 1, 'iBeacons', '', 0, 4, 16, 0, 'sbg_ic_ibeacons.png', '', 370, 1, 0, 1, 0.0, 0, '', '', 0, '', '', 0),
	(5, 5, 9, 1, 1, 'aroundme', '', '', 0, 1, 'In der Nähe', '', 0, 5, 8, 0, 'sbg_ic_aroundme.png', '', 370, 1, 0, 1, 0.0, 0, '', '', 0, '', '', 0),
	(6, 6, 9, 1, 1, 'offers', '', '', 0, 1, 'Angebote', '', 0, 6, 7, 0, 'sbg_ic_offers.png', '', 368, 1, 0, 1, 0.0, 0, '', '', 0, '', '', 0),
	(7, 7, 9, 1, 1, 'map', '', '', 0, 1, 'Karte', '', 0, 7, 9, 0, 'sbg_ic_map.png', '', 370, 1, 0, 1, 0.0, 0, '', '', 0, '', '', 0),
	(8, 8, 9, 1, 1, 'website', '', '', 0, 1, 'Webseite', '', 0, 8, 10, 0, 'sbg_ic_website.png', 'http://localhost:8089/salzburg.html', 370, 1, 0, 1, 0.0, 0, '', '', 0, '', '', 0),
	(9, 9, 9, 1, 1, 'panorama', '', '', 0, 1, 'Panorama', 'Blick von der Festung', 0, 9, 11, 206, 'sbg_ic_panorama.png', '', 371, 1, 0, 1, 0.0, 0, '', '', 0, '', '', 0),
	(10, 10, 9, 1, 1, 'news', '', '', 0, 1, 'Neuigkeiten', '', 0, 10, 15, 0, 'sbg_ic_news.png', 'http://localhost:8089/rss.xml', 369, 1, 0, 1, 0.0, 0, '', '', 0, '', '', 0),
	(11, 11, 9, 1, 1, 'movie', '', '', 0, 1, 'Film', '', 0, 11, 12, 0, 'sbg_ic_movie.png', 'http://localhost:8089/media/salzburg.mp4', 370, 1, 0, 1, 0.0, 0, '', '', 0, '', '', 0),
	(12, 12, 9, 1, 1, 'audio', '', '', 0, 1, 'Audioguide', '', 0, 12, 13, 0, 'sbg_ic_audio.png', 'http://localhost:8089/media/audioguide.mp3', 370, 1, 0, 1, 0.0, 0, '', '', 0, '', '', 0),
	(13, 13, 9, 1, 1, 'settings', '', '', 0, 1, 'Einstellungen', '', 0, 13, 5, 0, 'sbg_ic_settings.png', '', 370, 1, 0, 1, 0.0, 0, '', '', 0, '', '', 0),
	-- list 2: sights (parent item 1)
	(14, 14, 9, 1, 1, 'poi_festung', '', '', 1, 2, 'Festung Hohensalzburg', 'Mönchsberg', 0, 1, 3, 101, 'sbg_ic_poi.png', '', 368, 1, 0, 1, 0.0, 401, '', '', 0, '', '', 0),
	(15, 15, 9, 1, 1, 'poi_mozart', '', '', 1, 2, 'Mozarts Geburtshaus', 'Getreidegasse', 0, 2, 3, 102, 'sbg_ic_poi.png', '', 368, 1, 0, 1, 0.0, 402, '', '', 0, '', '', 0),
	(16, 16, 9, 1, 1, 'poi_mirabell', '', '', 1, 2, 'Schloss Mirabell', 'Mirabellgarten', 0, 3, 3, 103, 'sbg_ic_poi.png', '', 368, 1, 0, 1, 0.0, 403, '', '', 0, '', '', 0),
	(17, 17, 9, 1, 1, 'museums', '', '', 1, 2, 'Museen', '', 0, 4, 2, 3, 'sbg_ic_museums.png', '', 370, 1, 0, 1, 0.0, 0, '', '', 0, '', '', 0),
	-- list 3: museums (parent item 17)
	(18, 18, 9, 1, 1, 'poi_hausdernatur', '', '', 17, 3, 'Haus der Natur', 'Museumsplatz', 0, 1, 3, 104, 'sbg_ic_poi.png', '', 368, 1, 0, 1, 0.0, 404, '', '', 0, '', '', 0),
	(19, 19, 9, 1, 1, 'poi_mozart', '', '', 17, 3, 'Mozarts Geburtshaus', 'Getreidegasse', 0, 2, 3, 102, 'sbg_ic_poi.png', '', 368, 1, 0, 1, 0.0, 402, '', '', 0, '', '', 0),
	-- root list 4 (English)
	(20, 20, 9, 1, 2, 'poi_festung', '', '', 0, 4, 'Hohensalzburg Fortress', 'Mönchsberg', 0, 1, 3, 101, 'sbg_ic_poi.png', '', 368, 1, 0, 1, 0.0, 401, '', '', 0, '', '', 0),
	(21, 21, 9, 1, 2, 'poi_mirabell', '', '', 0, 4, 'Mirabell Palace', 'Mirabell Gardens', 0, 2, 3, 103, 'sbg_ic_poi.png', '', 368, 1, 0, 1, 0.0, 403, '', '', 0, '', '', 0),
	(22, 22, 9, 1, 2, 'favorites', '', '', 0, 4, 'Favourites', '', 0, 3, 6, 0, 'sbg_ic_favorites.png', '', 370, 1, 0, 1, 0.0, 0, '', '', 0, '', '', 0),
	(23, 23, 9, 1, 2, 'settings', '', '', 0, 4, 'Settings', '', 0, 4, 5, 0, 'sbg_ic_settings.png', '', 370, 1, 0, 1, 0.0, 0, '', '', 0, '', '', 0);

-- ---------------------------------------------------------------------------------------------
-- DBpoi. iconfilename is the POI icon; marketing lists dbmarketing ids, separated by ';'.
CREATE TABLE dbpoi (
	pk INTEGER PRIMARY KEY NOT NULL,
	idpoi INTEGER,
	idapp INTEGER,
	version INTEGER,
	language INTEGER,
	status INTEGER,
	poname TEXT,
	podescription TEXT,
	pocomment TEXT,
	idstorylist INTEGER,
	idphotolist INTEGER,
	idaddresslist INTEGER,
	idvideolist INTEGER,
	title TEXT,
	subtitle TEXT,
	iconfilename TEXT,
	iconurl TEXT,
	iconsize INTEGER,
	iconversion INTEGER,
	marketing TEXT,
	json TEXT
);
INSERT INTO dbpoi (pk, idpoi, idapp, version, language, status, poname, podescription, pocomment, idstorylist, idphotolist, idaddresslist, idvideolist, title, subtitle, iconfilename, iconurl, iconsize, iconversion, marketing, json) VALUES
	(1, 101, 9, 1, 1, 0, '', '', '', 0, 0, 0, 0, 'Festung Hohensalzburg', 'Die Burg über der Altstadt', 'sbg_festung_1.png', '', 1945, 1, '501', ''),
	(2, 102, 9, 1, 1, 0, '', '', '', 0, 0, 0, 0, 'Mozarts Geburtshaus', 'Getreidegasse 9', 'sbg_mozart_1.gif', '', 5509, 1, '', ''),
	(3, 103, 9, 1, 1, 0, '', '', '', 0, 0, 0, 0, 'Schloss Mirabell', 'Schloss und Mirabellgarten', 'sbg_mirabell_1.png', '', 1945, 1, '', ''),
	(4, 104, 9, 1, 1, 0, '', '', '', 0, 0, 0, 0, 'Haus der Natur', 'Museum für Natur und Technik', 'sbg_hausdernatur_1.png', '', 1946, 1, '', ''),
	-- 105: a virtual POI, its one story a web page; a website action whose actiondata is 105
	-- opens that page (MenuActionBase.handleVirtualPoi)
	(5, 105, 9, 1, 1, 0, '', '', '', 0, 0, 0, 0, 'Stadtrundgang', 'Online-Führung', '', '', 0, 1, '', '');

-- ---------------------------------------------------------------------------------------------
-- DBphoto. Photo 206 is also shown full screen by menu item 9 (DBM_SHOW_IMAGE).
CREATE TABLE dbphoto (
	pk INTEGER PRIMARY KEY NOT NULL,
	idphoto INTEGER,
	idapp INTEGER,
	version INTEGER,
	language INTEGER,
	phname TEXT,
	phdescription TEXT,
	phcomment TEXT,
	title TEXT,
	subtitle TEXT,
	idpoi INTEGER,
	idcity INTEGER,
	idphotolist INTEGER,
	position INTEGER,
	status INTEGER,
	filename TEXT,
	url TEXT,
	filesize INTEGER,
	json TEXT
);
INSERT INTO dbphoto (pk, idphoto, idapp, version, language, phname, phdescription, phcomment, title, subtitle, idpoi, idcity, idphotolist, position, status, filename, url, filesize, json) VALUES
	(1, 201, 9, 1, 1, '', '', '', 'Festung Hohensalzburg', 'Blick vom Kapuzinerberg', 101, 1, 0, 1, 1, 'sbg_festung_1.png', '', 1945, ''),
	(2, 202, 9, 1, 1, '', '', '', 'Burghof', 'Der innere Burghof', 101, 1, 0, 2, 1, 'sbg_festung_2.png', '', 1945, ''),
	(3, 203, 9, 1, 1, '', '', '', 'Mozarts Geburtshaus', 'Die gelbe Fassade', 102, 1, 0, 1, 1, 'sbg_mozart_1.gif', '', 5509, ''),
	(4, 204, 9, 1, 1, '', '', '', 'Getreidegasse', 'Zunftzeichen', 102, 1, 0, 2, 1, 'sbg_mozart_2.png', '', 1945, ''),
	(5, 205, 9, 1, 1, '', '', '', 'Mirabellgarten', 'Blick zur Festung', 103, 1, 0, 1, 1, 'sbg_mirabell_1.png', '', 1945, ''),
	(6, 206, 9, 1, 1, '', '', '', 'Panorama', 'Die Altstadt von der Festung', 101, 1, 0, 3, 1, 'sbg_panorama.png', '', 1929, ''),
	(7, 207, 9, 1, 1, '', '', '', 'Haus der Natur', 'Museumsplatz', 104, 1, 0, 1, 1, 'sbg_hausdernatur_1.png', '', 1946, '');

-- ---------------------------------------------------------------------------------------------
-- DBstory. htmlbody holds HTML or a URL. Story 303 is a YouTube link, so the POI view takes its
-- YouTube path (PoiViewBaseForWebViews.getEmbeddedYoutubeLink). marketingtype 0 = SHOW_ALL_TIME,
-- newtab 1 = APPEND.
CREATE TABLE dbstory (
	pk INTEGER PRIMARY KEY NOT NULL,
	idstory INTEGER,
	idapp INTEGER,
	version INTEGER,
	language INTEGER,
	stname TEXT,
	stdescription TEXT,
	stcomment TEXT,
	title TEXT,
	subtitle TEXT,
	idpoi INTEGER,
	idstorylist INTEGER,
	position INTEGER,
	status INTEGER,
	htmlbody TEXT,
	story TEXT,
	marketingtype INTEGER,
	timestart TEXT,
	timeend TEXT,
	newtab INTEGER,
	json TEXT
);
INSERT INTO dbstory (pk, idstory, idapp, version, language, stname, stdescription, stcomment, title, subtitle, idpoi, idstorylist, position, status, htmlbody, story, marketingtype, timestart, timeend, newtab, json) VALUES
	(1, 301, 9, 1, 1, '', '', '', 'Geschichte', '', 101, 0, 1, 1,
		'<h2>Festung Hohensalzburg</h2><p>Die Festung wurde ab 1077 unter Erzbischof Gebhard erbaut und ist eine der größten erhaltenen Burganlagen Mitteleuropas. Die Festungsbahn führt von der Festungsgasse in wenigen Minuten hinauf.</p>',
		'', 0, '2024-01-01 00:00:00', '2030-12-31 23:59:59', 1, ''),
	(2, 302, 9, 1, 1, '', '', '', 'Geschichte', '', 102, 0, 1, 1,
		'<h2>Mozarts Geburtshaus</h2><p>In der Getreidegasse 9 wurde Wolfgang Amadeus Mozart am 27. Jänner 1756 geboren. Heute zeigt das Haus Instrumente, Briefe und Bilder der Familie.</p>',
		'', 0, '2024-01-01 00:00:00', '2030-12-31 23:59:59', 1, ''),
	(3, 303, 9, 1, 1, '', '', '', 'Video', '', 102, 0, 2, 1,
		'https://www.youtube.com/watch?v=Sbg9Mozart1',
		'', 0, '2024-01-01 00:00:00', '2030-12-31 23:59:59', 1, ''),
	(4, 304, 9, 1, 1, '', '', '', 'Schloss und Garten', '', 103, 0, 1, 1,
		'<h2>Schloss Mirabell</h2><p>Fürsterzbischof Wolf Dietrich ließ das Schloss 1606 erbauen. Der Mirabellgarten mit Pegasusbrunnen und Rosenhügel bietet einen der schönsten Blicke auf Dom und Festung.</p>',
		'', 0, '2024-01-01 00:00:00', '2030-12-31 23:59:59', 1, ''),
	(5, 305, 9, 1, 1, '', '', '', 'Museum', '', 104, 0, 1, 1,
		'<h2>Haus der Natur</h2><p>Das Museum zeigt auf fünf Etagen Tiere, Pflanzen, Weltall und Technik, dazu ein Aquarium und einen Reptilienzoo.</p>',
		'', 0, '2024-01-01 00:00:00', '2030-12-31 23:59:59', 1, ''),
	-- story of the virtual POI 105: json jssturl is its page, jssturlt 2 = URL_FULLSCREEN
	(6, 306, 9, 1, 1, '', '', '', 'Stadtrundgang', '', 105, 0, 1, 1,
		'', '', 0, '2024-01-01 00:00:00', '2030-12-31 23:59:59', 1,
		'{"jssturl": "http://localhost:8089/salzburg.html", "jssturlt": 2}');

-- ---------------------------------------------------------------------------------------------
-- DBaddress. GPS as text; gpscos*/gpssin* are cos/sin of latitude and longitude for the
-- around-me distance query. adcomment names the offline map image (MapGPS_*.png).
CREATE TABLE dbaddress (
	pk INTEGER PRIMARY KEY NOT NULL,
	idaddress INTEGER,
	idapp INTEGER,
	version INTEGER,
	status INTEGER,
	adname TEXT,
	adcomment TEXT,
	idpoi INTEGER,
	position INTEGER,
	firstname TEXT,
	middlename TEXT,
	lastname TEXT,
	companyname TEXT,
	street TEXT,
	zip TEXT,
	city TEXT,
	state TEXT,
	country TEXT,
	phone TEXT,
	mobile TEXT,
	web TEXT,
	email TEXT,
	gpslat TEXT,
	gpslong TEXT,
	gpscoslat REAL,
	gpscoslng REAL,
	gpssinlat REAL,
	gpssinlng REAL
);
INSERT INTO dbaddress (pk, idaddress, idapp, version, status, adname, adcomment, idpoi, position, firstname, middlename, lastname, companyname, street, zip, city, state, country, phone, mobile, web, email, gpslat, gpslong, gpscoslat, gpscoslng, gpssinlat, gpssinlng) VALUES
	(1, 401, 9, 1, 1, 'Festung', 'MapGPS_101.png', 101, 1, '', '', '', 'Festung Hohensalzburg', 'Mönchsberg 34', '5020', 'Salzburg', 'Salzburg', 'Österreich', '+43 662 8042 101', '', 'http://localhost:8089/festung.html', 'festung@salzburg.example', '47.7950', '13.0477', 0.671785, 0.974182, 0.740746, 0.225762),
	(2, 402, 9, 1, 1, 'Geburtshaus', '', 102, 1, 'Wolfgang', 'Amadeus', 'Mozart', 'Mozarts Geburtshaus', 'Getreidegasse 9', '5020', 'Salzburg', '', 'Österreich', '+43 662 8042 102', '+43 664 8042 102', 'http://localhost:8089/mozart.html', 'mozart@salzburg.example', '47.8000', '13.0436', 0.671721, 0.974199, 0.740805, 0.225692),
	(3, 403, 9, 1, 1, 'Mirabell', '', 103, 1, '', '', '', 'Schloss Mirabell', 'Mirabellplatz 4', '5020', 'Salzburg', '', 'Österreich', '+43 662 8042 103', '', 'http://localhost:8089/mirabell.html', 'mirabell@salzburg.example', '47.8057', '13.0419', 0.671647, 0.974205, 0.740871, 0.225664),
	(4, 404, 9, 1, 1, 'Haus der Natur', '', 104, 1, '', '', '', 'Haus der Natur', 'Museumsplatz 5', '5020', 'Salzburg', '', 'Österreich', '+43 662 8042 104', '', 'http://localhost:8089/hausdernatur.html', 'hausdernatur@salzburg.example', '47.8013', '13.0412', 0.671704, 0.974208, 0.740820, 0.225652);

-- ---------------------------------------------------------------------------------------------
-- DBfilemanager: no rows in the seed.
CREATE TABLE dbfilemanager (
	pk INTEGER PRIMARY KEY NOT NULL,
	idfm INTEGER,
	idapp INTEGER,
	version INTEGER,
	fmname TEXT,
	fmdescription TEXT,
	fmcomment TEXT,
	filename TEXT,
	url TEXT,
	filesize INTEGER,
	type INTEGER,
	typedata INTEGER,
	status INTEGER,
	updated REAL,
	reserved INTEGER
);

-- ---------------------------------------------------------------------------------------------
-- DBmarketing. status 0 = MARKETING.CAMPAIGN_STATUS.SHOW_ALL_TIME, type 0 =
-- MARKETING.ACTION_TYPE.POI_MARKETING. Linked from dbpoi 101 (marketing '501') and back by idpoi.
CREATE TABLE dbmarketing (
	pk INTEGER PRIMARY KEY NOT NULL,
	idmarketing INTEGER,
	idapp INTEGER,
	version INTEGER,
	status INTEGER,
	type INTEGER,
	title TEXT,
	subtitle TEXT,
	mrdescription TEXT,
	html TEXT,
	idpoi INTEGER,
	timestart TEXT,
	timeend TEXT
);
INSERT INTO dbmarketing (pk, idmarketing, idapp, version, status, type, title, subtitle, mrdescription, html, idpoi, timestart, timeend) VALUES
	(1, 501, 9, 1, 0, 0, 'Festungsticket -10 %', 'Mit der Festungsbahn auf die Festung', 'Angebot',
		'<h2>10 % Rabatt</h2><p>Zeigen Sie diese Seite an der Kasse der Festungsbahn und erhalten Sie 10 % Rabatt auf das Festungsticket.</p>',
		101, '2024-01-01 00:00:00', '2030-12-31 23:59:59');

-- ---------------------------------------------------------------------------------------------
-- DBlanguages: languagecode = DBlanguages.LANGUAGES ordinal, rootmenuid = root list of that
-- language, status 1 = MENUSTATUS_PUBLISHED.
CREATE TABLE dblanguages (
	pk INTEGER PRIMARY KEY NOT NULL,
	idlanguages INTEGER,
	idapp INTEGER,
	status INTEGER,
	language TEXT,
	languagecode INTEGER,
	rootmenuid INTEGER,
	position INTEGER
);
INSERT INTO dblanguages (pk, idlanguages, idapp, status, language, languagecode, rootmenuid, position) VALUES
	(1, 1, 9, 1, 'Deutsch', 1, 1, 1),
	(2, 2, 9, 1, 'English', 2, 4, 2);

-- ---------------------------------------------------------------------------------------------
-- DBibeacons: type 2 = TEXT_MESSAGE_AND_POI, activetype 0 = ACTIVE_IN_ZONE.
CREATE TABLE dbibeacons (
	pk INTEGER PRIMARY KEY NOT NULL,
	idbeacon INTEGER,
	beaconname TEXT,
	idapp INTEGER,
	status INTEGER,
	created TEXT,
	uidbeacon TEXT,
	major INTEGER,
	minor INTEGER,
	type INTEGER,
	activetype INTEGER,
	title TEXT,
	message TEXT,
	url TEXT,
	idpoi INTEGER,
	idmenulist INTEGER,
	comment TEXT,
	activedist INTEGER
);
INSERT INTO dbibeacons (pk, idbeacon, beaconname, idapp, status, created, uidbeacon, major, minor, type, activetype, title, message, url, idpoi, idmenulist, comment, activedist) VALUES
	(1, 1, 'Festungsbahn', 9, 1, '2024-05-01 10:00:00', '3f1d2a6c-8b4e-4c2a-9f61-5a7e0c9d1b24', 1, 101, 2, 0, 'Festung Hohensalzburg', 'Willkommen an der Festungsbahn!', '', 101, 0, '', 5);

-- ---------------------------------------------------------------------------------------------
-- Last pk used per table; DataHandler.add takes the next one from here.
INSERT INTO SQLITESEQUENCE (seq, name) VALUES
	(1, 'dbconfig'),
	(4, 'dbmenulist'),
	(23, 'dbmenu'),
	(5, 'dbpoi'),
	(7, 'dbphoto'),
	(6, 'dbstory'),
	(4, 'dbaddress'),
	(0, 'dbfilemanager'),
	(1, 'dbmarketing'),
	(2, 'dblanguages'),
	(1, 'dbibeacons');
