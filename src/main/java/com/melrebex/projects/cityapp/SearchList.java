/*
 * Holds search results as a PoiList stored in searchlist.dat under the key SearchData, with all
 * behaviour inherited.
 */
package com.melrebex.projects.cityapp;

import android.content.Context;

public class SearchList extends PoiList {

    private static final long serialVersionUID = 13438234L;

    private static final String filename = "searchlist.dat";

    public SearchList(Context context) {
        super(context, filename);
        JSONKEY = "SearchData";
    }

}
