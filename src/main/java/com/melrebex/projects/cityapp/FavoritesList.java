/*
 * Favorites list: a PoiList stored under its own file name; the one-argument constructor also
 * switches the JSON key to FavoritesData, while the other keeps PoiList's key.
 */
package com.melrebex.projects.cityapp;

import android.content.Context;

public class FavoritesList extends PoiList {
    private static final long serialVersionUID = 1147924L;
    private static final String filename = "favorites.dat";

    /**
     * Main constructor
     *
     * @param context contex aplikacji/activity
     */
    public FavoritesList(Context context) {
        super(context, filename);
        JSONKEY = "FavoritesData";
    }

    public FavoritesList(Context context, String fname) {
        super(context, fname);
    }
}
