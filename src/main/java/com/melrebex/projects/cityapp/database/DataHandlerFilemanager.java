package com.melrebex.projects.cityapp.database;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.melrebex.projects.cityapp.CityAppConfig;
import com.melrebex.wds.FileUtility;
import com.melrebex.wds.WdsConfig;
import com.melrebex.wds.database.SQLiteDBase;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Keeps the dbfilemanager table in step with downloaded JSON and with the files in internal
 * storage. Status values are stored as FM_STATUS ordinals.
 */
public class DataHandlerFilemanager extends DataHandler {

    static private final String TAG = "DataHandlerFilemanager";
    static private final String TABLENAME = "dbfilemanager";
    static private final String SQL_COUNTROWS = "SELECT Count(idfm) FROM " + TABLENAME;
    static private String SQL_CHECKTABLE = "SELECT idfm FROM "+TABLENAME+" WHERE idfm>0 LIMIT 1";

    // Constructor
    public DataHandlerFilemanager() {
        super(DBfilemanager.class, TABLENAME);
    }

    public void FilemanagerInit(SQLiteDatabase dbase) {
        super.HandlerInit(dbase);
    }

    public int getCountOfRows(SQLiteDatabase dbase) {
        return getCountOfRowsFor(dbase, SQL_COUNTROWS);
    }

    /**
     * Find and read Filemanager DB record for the specified idfm
     *
     * @param idfm is the Filemanager identifier.
     * @param fromAll is true when can select from any status
     * @return the read Filemanager item, or an empty item when it is not found
     */
    public DBfilemanager find(SQLiteDatabase dbase, final int idfm, boolean fromAll) {
        DBfilemanager item = new DBfilemanager();
        String sqlWhere = "idfm"
                + "=" + idfm; // where idfm = idfm
        // Without fromAll only DEFAULT, DRAFT and PUBLIC rows match. MISSING_REMOVED and UNDEFINED
        // rows are skipped, and the caller gets the unfilled item.
        if (!fromAll) // default availability, when it is default, draft or public
            sqlWhere += " AND ("+
                    "status"+"="+DataHandlerFilemanager.FM_STATUS.STATUS_DEFAULT.ordinal()+
                    " OR "+"status"+"="+DataHandlerFilemanager.FM_STATUS.STATUS_DRAFT.ordinal()+
                    " OR "+"status"+"="+DataHandlerFilemanager.FM_STATUS.STATUS_PUBLIC.ordinal()
                    + ")";
        if (!super.readOneFrom(dbase, item, TABLENAME, getFieldNames(), sqlWhere))
            WdsConfig.LOG(TAG, "FM not found idfm="+idfm);
        return item;
    }

    public void deleteAll(SQLiteDatabase dbase) {
        super.deleteAllFrom(dbase, TABLENAME);
    }

    // Get all entries
    public List<DBfilemanager> selectAll(SQLiteDatabase dbase) {
        return (List<DBfilemanager>)super.readAllFrom(dbase, TABLENAME, FieldNames);
    }

    // Get all fileNames
    public List<String> selectAllFileNames(SQLiteDatabase dbase) {
        return super.readAllTextFieldFrom(dbase, TABLENAME, "filename");
    }

    // Get all fileNames and sizes
    public List<SQLiteDBase.TextIntFieldValues> selectAllFileNameSize(SQLiteDatabase dbase) {
        List<SQLiteDBase.TextIntFieldValues> fileList = super.readAllValuePairFieldFrom(dbase, TABLENAME,
                "filename", "filesize"); // select dbfilemanager.filename, dbfilemanager.filesize
        return fileList;
    }

    /** This multi-selects file fields from the Menulist, Menu, POI, Photo and Address tables.
     * Get all FileName and Size.
     * Some icon filename could be double e.g. pickicon, normalicon, pressedicon.
     *
     * @param dbase SQLiteDatabase pointer
     * @param isImagesOnly not used
     * @param idmenulist menulist identifier, or less than one when all menu
     * @return list of read field values
     */
    public List<SQLiteDBase.TextIntFieldValues> getMultimediaFileNameSize(SQLiteDatabase dbase,
                                                    boolean isImagesOnly, int idmenulist) {
        // The result is never null; it is empty when no table returns rows. Duplicate names are
        // kept, one per source row.
        List<SQLiteDBase.TextIntFieldValues> allValueList = new ArrayList<>();
        String WHERE;
        List<SQLiteDBase.TextIntFieldValues> valueList;

        // Zero or a negative id reads every menulist and menu row. The filter applies only to the
        // dbmenulist and dbmenu reads; POI, photo and address rows are always read in full.
        if (idmenulist <= 0)
            WHERE = null;
        else
            WHERE = "idmenulist"+"="+idmenulist; // where idmenulist= menuid

        // get icons somes are same, as pickfile, normal icon, pressed icon
        valueList = super.readAllValuePairFieldFrom(dbase, "dbmenulist",
                "iconname", "iconsize", WHERE); // select dbmenulist.iconname, dbmenulist.iconsize
        if (valueList != null && valueList.size() > 0)
            allValueList.addAll(valueList);

        // get icon files
        valueList = super.readAllValuePairFieldFrom(dbase, "dbmenu",
                "iconfilename", "iconsize", WHERE); // select dbmenu.iconfilename, dbmenu.iconsize
        if (valueList != null && valueList.size() > 0)
            allValueList.addAll(valueList);

        // get multimedia files at URL
        valueList = super.readAllValuePairFieldFrom(dbase, "dbmenu",
                "iconurl", "iconsize", WHERE); // select dbmenu.iconurl, dbmenu.iconsize
        if (valueList != null && valueList.size() > 0) {
            for (SQLiteDBase.TextIntFieldValues item : valueList) {
                // keep multimedia files only
                if (FileUtility.isThisMultimediaFile(item.text)) {
                    // The read item is changed in place, with its iconsize replaced by 0. Only
                    // URLs naming a multimedia file are kept.
                    item.value = 0; // size info is not known
                    allValueList.add(item);
                }
            }
        }

        // get POI icon files
        valueList = super.readAllValuePairFieldFrom(dbase, "dbpoi",
                "iconfilename", "iconsize"); // select dbpoi.iconfilename, dbpoi.iconsize
        if (valueList != null && valueList.size() > 0)
            allValueList.addAll(valueList);

        // get photo items
        valueList = super.readAllValuePairFieldFrom(dbase, "dbphoto",
                "filename", "filesize"); // select dbphoto.filename, dbphoto.filesize
        if (valueList != null && valueList.size() > 0)
            allValueList.addAll(valueList);

        // get address comment image files
        valueList = super.readAllValuePairFieldFrom(dbase, "dbaddress",
                "adcomment", "status"); // select dbaddress.adcomment, dbaddress.status
        if (valueList != null && valueList.size() > 0) {
            for (SQLiteDBase.TextIntFieldValues item : valueList) {
                if (FileUtility.isThisImageFile(item.text)) // filename extension specifies an image type
                {
                    // The second column here is the address status, so it is reset to 0 before the
                    // row joins the list. Comments that are not image names are dropped.
                    item.value = 0; // (empty) as status is not a valid size information
                    allValueList.add(item);
                }
            }
        }

        return allValueList;
    }

    // Insert a new Filemanager item into DB record
    public void addFilemanager(SQLiteDatabase dbase, DBfilemanager filemanager) {
        try {
            // The application ID always overwrites any idapp taken from JSON. Failures are only
            // logged, so the caller cannot tell whether the row was written.
            filemanager.setIdapp(CityAppConfig.getApplicationID()); // idapp
            super.add(dbase, filemanager);
        }
        catch(Exception e) {
            Log.e(TAG, e.getMessage());
        }
    }

    // Update single Filemanager DB record
    public void updateFilemanager(SQLiteDatabase dbase, DBfilemanager filemanager) {
        try {
            String sqlWhere = "idfm"
                    + "=" + filemanager.getIdfm(); // where idfm = filemanager.getIdfm()
            super.update(dbase, filemanager, sqlWhere);
        } catch (Exception e) {
            WdsConfig.LOG_W(TAG, e.getMessage());
        }
    }

    // -----------------------------------------------------------------------------
    public String readAllIdVersionsAsJson(SQLiteDatabase dbase) {
        final String[] fldList = {"idfm", "version", "filename",
                "filesize", "status"};
        return readAllIdVersionsFrom(dbase, fldList);
    }

    // This update uses json data for download latest Filemanager item data
    public void ParseUpdateFrom(Database database, JSONArray itemArray) {
        try {
            if (itemArray != null && itemArray.length() > 0) {
                int norrecords = itemArray.length();
                for (int i = 0; i < norrecords; i++) {
                    UpdateRowFrom(database, itemArray.getJSONObject(i));
                    // Each record waits 200 ms, so 50 records take at least 10 seconds on the
                    // calling thread. An interrupt or a bad array entry ends the loop, and records
                    // already written stay.
                    Thread.sleep(200);
                }
            }
        }
        catch (Exception e) {
            Log.w(TAG, e.getMessage());
        }
    }

    public void UpdateRowFrom(Database database, JSONObject jsonobj) {
        try {
            if (jsonobj != null && jsonobj.length() > 0 && jsonobj.has("idfm")) {
                long id = jsonobj.optLong("idfm");
                if (id > 0) {
                    // If the item exists in the DB update it else add it.
                    DBfilemanager item = DataHandlerFilemanager.this.find(database.getDatabase(), (int)id, true);
                    // Both the primary key and idfm must be set for the row to count as stored;
                    // otherwise the JSON values go into a new row.
                    if (item.getPk() > 0 && item.getIdfm() != 0) {
                        item.setValuesFrom(jsonobj);
                        updateFilemanager(database.getDatabase(), item);
                        WdsConfig.LOG(TAG, "FM is updated="+id);
                    }
                    else {
                        item.setValuesFrom(jsonobj);
                        addFilemanager(database.getDatabase(), item);
                        WdsConfig.LOG(TAG, "New FM data added="+id);
                    }
                    // Runs even when the add or update failed, using the values taken from JSON.
                    CheckFile(database, item);
                }
            }
        }
        catch (Exception e) {
            Log.w(TAG, e.getMessage());
        }
    }

    // Check storage if a file should be removed (or replaced later in file download process)
    private void CheckFile(Database database, DBfilemanager item) {
        try {
            // Filenames of two characters or fewer are ignored.
            if (item != null && item.getFilename() != null && item.getFilename().length() > 2) {
                String fname = item.getFilename();
                File file = FileUtility.getFileInInternalFolder(database.getContext(), fname);
                // A removed entry deletes the local copy. For other statuses a size mismatch only
                // queues a new download, and a file not stored locally is not queued here.
                if (item.getStatus() == FM_STATUS.STATUS_MISSING_REMOVED.ordinal()) {
                    // Remove file itself from storage
                    if (file != null) {
                        FileUtility.RemoveFileFromInternalFolder(database.getContext(), fname);
                        Log.w(TAG, "File is removed="+fname);
                    }
                }
                else if (file != null) {
                    if (item.getFilesize() != file.length()) {
                        Log.w(TAG, "File is to be replaced="+fname);
                        // The stored size differs, so the file is queued for download again.
                        CityAppConfig.addFileToDownloadList(fname); // to download process
                    }
                }
            }
        }
        catch (Exception e) {
            Log.w(TAG, e.getMessage());
        }
    }

    // Filemanager value of status
    public enum FM_STATUS {
        STATUS_DEFAULT, STATUS_DRAFT, STATUS_PUBLIC, STATUS_MISSING_REMOVED,
        STATUS_UNDEFINED;
    }
}
