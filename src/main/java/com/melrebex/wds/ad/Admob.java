/*
 * Keeps an ad publisher ID and a release/test flag in static fields, so every instance reads and
 * writes the same values. showGoogleAd only writes a log warning and shows no ad.
 */
package com.melrebex.wds.ad;

import android.app.Activity;
import android.util.Log;
import android.view.ViewGroup;

public class Admob {
    /*************************************************************
     * ad Admob library
     *************************************************************/
    private static String TAG = "wds.Admob";
    private static String PublisherID = "YOUR_ADMOB_PUBLISHER_ID";
    public static String AD_TEST_DEVICE_ID = "";
    /**
     * Static like the ID, so setToTestMode on one instance makes isReleaseVersion return false for
     * all of them; the flag starts as true.
     */
    private static boolean releaseVersion = true;

    /**
     * Neither the activity nor parentLayout is used; the call only writes a log line.
     */
    public void showGoogleAd(Activity activity, final ViewGroup parentLayout) {
        try {
            Log.w(TAG, "ACTIVATE after GOOGLE PLAY Ver. 4.0");
        } catch (Exception ex) {
            Log.w(TAG, "showGoogleAd is skipped=" + ex.getMessage());
        }
    }

    public String getID() {
        return PublisherID;
    }

    public void setReleaseVersion(boolean releaseVer) {
        releaseVersion = releaseVer;
    }

    public void setToTestMode() {
        setReleaseVersion(false);
    }

    public void setToReleaseMode() {
        setReleaseVersion(true);
    }

    public boolean isReleaseVersion() {
        return releaseVersion;
    }

    public void setPublisherID(String pid) {
        PublisherID = pid;
    }

    public String getPublisherID() {
        return PublisherID;
    }
}
