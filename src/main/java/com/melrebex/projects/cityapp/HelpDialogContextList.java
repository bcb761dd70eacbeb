/*
 * Keeps one record per help message, holding its id, whether it is disabled, and its text, and
 * stores the list as a JSON array string in SharedPreferences under JSONKEY. The add methods and
 * setToDisabled replace any entry with the same idmessage and write the whole list at once, so the
 * stored state follows each change. load() rebuilds the list from that array, keeping the last
 * record for each nonzero id. The constructor shown here does not call load(), so callers must
 * load before reading stored entries.
 */
package com.melrebex.projects.cityapp;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.melrebex.wds.database.SavedList;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stores help form information. This information is stored locally.
 */
public class HelpDialogContextList extends SavedList {
    private static final long serialVersionUID = 1L;
    private static final String filename = "helpdlgctx.dat";
    private static final String TAG = "RoutePlannerList";

    protected String JSONKEY = "HelpDlgCtxData";

    public HelpDialogContextList(Context context) {
        super(context, filename);
    }

    @Override
    public void load() {
        try {
            clear();
            if (getContext() != null) {
                SharedPreferences mPrefs = getContext().getSharedPreferences(getListname(), 0);
                String jsondata = mPrefs.getString(JSONKEY, "");
                // Strings of two characters or fewer, such as the default "" or an empty "[]", are
                // treated as no data and leave the list empty.
                if (jsondata != null && jsondata.length() > 2) {
                    JSONArray json = new JSONArray(jsondata);
                    if (json.length() > 0) {
                        for (int i = 0; i < json.length(); i++) {
                            JSONObject JsonData = json.getJSONObject(i);
                            SavedListItem item = new SavedListItem();
                            if (JsonData != null) {
                                if (JsonData.has("idmessage"))
                                    item.idmessage = JsonData.getInt("idmessage");
                                if (JsonData.has("isdisabled"))
                                    item.isdisabled = JsonData.getBoolean("isdisabled");
                                if (JsonData.has("message"))
                                    item.message = JsonData.getString("message");
                            }
                            // Entries are replaced by idmessage without saving. So loading keeps
                            // only the last entry per id and leaves storage untouched.
                            SavedListItem found = find(item.idmessage);
                            if (found != null)
                                remove(found);
                            super.add(item);
                        }
                    }
                }
            }
        } catch (Exception ex) {
            // Malformed or missing JSON is logged as a warning and leaves the list with whatever
            // was read before the failure.
            Log.w(TAG, "JSON data is not found. It may be empty. load=" + ex.getMessage());
        }
    }

    @Override
    public void save() {
        try {
            if (getContext() != null) {
                // save into json array
                JSONArray json = new JSONArray();

                for (int i = 0; i < size(); ++i) {
                    JSONObject JsonData = new JSONObject();
                    SavedListItem item = get(i);
                    if (item != null) {
                        // Items with idmessage 0 or null items are still written, as empty
                        // objects, so indexes stay aligned, and load reads them back as default
                        // items with idmessage 0.
                        if (item.idmessage != 0) {
                            JsonData.put("idmessage", item.idmessage);
                            JsonData.put("message", item.message);
                            JsonData.put("isdisabled", item.isdisabled);
                        }
                    }
                    json.put(JsonData);
                }

                SharedPreferences mPrefs = getContext().getSharedPreferences(getListname(), 0);
                SharedPreferences.Editor ed = mPrefs.edit();

                ed.putString(JSONKEY, json.toString());
                ed.commit();
            }
        } catch (Exception ex) {
            Log.e(TAG, "save=" + ex.getMessage());
        }
    }

    /**
     * Id 0 is never matched, so several entries with idmessage 0 can coexist and none of them is
     * replaced.
     */
    public SavedListItem find(int idmessage) {
        try {
            if (idmessage != 0 && size() > 0) {
                for (int i = 0; i < size(); ++i) {
                    SavedListItem item = get(i);
                    if (item != null && item.idmessage == idmessage)
                        return item;
                }
            }
        } catch (Exception ex) {
            Log.e(TAG, "find Exception=" + ex.getMessage());
        }
        return null;
    }

    @Override
    public SavedListItem get(int index) {
        SavedListItem retc = null;
        try {
            if (index >= 0 && index < size()) {
                Object item = super.get(index);
                if (item != null)
                    retc = (SavedListItem) item;
            }
        } catch (Exception ex) {
            Log.e(TAG, "get Exception=" + ex.getMessage());
        }
        return retc;
    }

    /**
     * Replaces any entry with the same nonzero idmessage and then saves, so the list holds one
     * entry per id and storage is updated on each call.
     */
    public void add(SavedListItem item) {
        if (item != null) {
            try {
                SavedListItem found = find(item.idmessage);
                if (found != null)
                    remove(found);
                super.add(item);
                save();
            } catch (Exception ex) {
                Log.e(TAG, "add Exception=" + ex.getMessage());
            }
        }
    }

    // AUXILIARY
    public void add(int idmessage, boolean isdisabled, String message) {
        try {
            SavedListItem found = find(idmessage);
            if (found != null)
                super.remove(found);

            // Goes through add(SavedListItem), which also removes duplicates and saves.
            add(new SavedListItem(idmessage, isdisabled, message));
            save();
        } catch (Exception ex) {
            Log.e(TAG, "add Exception=" + ex.getMessage());
        }
    }

    public void setToDisabled(int idmessage, String message) {
        try {
            SavedListItem found = find(idmessage);
            if (found == null) {
                SavedListItem newentry = new SavedListItem(idmessage, true, message);
                add(newentry);
            } else {
                // Changes the found entry in place and saves, keeping its existing message instead
                // of the one passed in.
                found.isdisabled = true;
                save();
            }
        } catch (Exception ex) {
            Log.e(TAG, "setToDisabled Exception=" + ex.getMessage());
        }
    }

    /**
     * Inner, non-static class, so each item holds a reference to the list that created it.
     */
    public class SavedListItem implements Serializable {
        private static final long serialVersionUID = 1L;

        public int idmessage = 0;
        public boolean isdisabled = false;
        public String message = "";

        public SavedListItem() {
        }

        public SavedListItem(int idmessage, boolean isdisabled, String message) {
            this.idmessage = idmessage;
            this.isdisabled = isdisabled;
            this.message = message;
        }

        public int getIdmessage() {
            return idmessage;
        }

        public void setIdmessage(int idmessage) {
            this.idmessage = idmessage;
        }

        public boolean isIsdisabled() {
            return isdisabled;
        }

        public void setIsdisabled(boolean isdisabled) {
            this.isdisabled = isdisabled;
        }

        public String getMessage() {
            return message;
        }

        public void setMessage(String message) {
            this.message = message;
        }
    }
}
