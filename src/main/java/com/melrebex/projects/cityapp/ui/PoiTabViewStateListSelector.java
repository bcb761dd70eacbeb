/*
 * A state-list drawable for POI tabs that holds a context and an optional AppTheme, set through
 * its constructors or setters and read back through getters. State changes go to StateListDrawable
 * first; the drawable then reads its current child, logs any exception from that, and returns the
 * base class result.
 */
package com.melrebex.projects.cityapp.ui;

import android.content.Context;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.util.Log;

import com.melrebex.projects.cityapp.AppTheme;

@SuppressWarnings("unused")
public class PoiTabViewStateListSelector extends StateListDrawable  {

    private String TAG = "PoiTabViewStateListSelector";

    private Context context = null;
    private AppTheme appTheme = null;
/*------------------------------------------------------------------------------------------------------------
constructors - handle context and theme
------------------------------------------------------------------------------------------------------------*/
    public PoiTabViewStateListSelector()  {
        super();
    }

    public PoiTabViewStateListSelector(Context context)  {
        super();
        this.context = context;
    }

    /**
     * The AttributeSet is not kept; only the context is stored, and appTheme stays null until it
     * is set.
     */
    public PoiTabViewStateListSelector(Context context, AttributeSet attrs) {
        super();
        this.context = context;
    }

    public PoiTabViewStateListSelector(Context context, AppTheme appTheme)  {
        super();
        this.context = context;
        this.appTheme = appTheme;
    }
/*------------------------------------------------------------------------------------------------------------
general method for state change
------------------------------------------------------------------------------------------------------------*/
    @Override
    protected boolean onStateChange(int[] stateSet) {
        // The base result says whether the state change altered the drawable, and it is returned
        // unchanged so the caller still knows whether to redraw.
        boolean nowstate = super.onStateChange(stateSet);
        try {
            // The returned child is discarded, and a failure here is only logged, so it never
            // changes the result.
            getCurrent();
        } catch (Exception ex) {
            Log.e(TAG, "onStateChange()=" + ex.getMessage());
        }
        return nowstate;
    }
/*------------------------------------------------------------------------------------------------------------
 * setter/getter
------------------------------------------------------------------------------------------------------------*/
    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public AppTheme getAppTheme() {
        return appTheme;
    }

    public void setAppTheme(AppTheme appTheme) {
        this.appTheme = appTheme;
    }
}
