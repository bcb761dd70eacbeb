/*
 * Checks whether Google Play services can be used on the device through GooglePlayServicesUtil,
 * optionally showing the library's error dialog, and returns the services' open-source license
 * text. The instance methods pass the stored context to the static check, and a null context makes
 * every check return false and the license text empty.
 */
package com.melrebex.wds.net;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

public class GooglePlay 
{
    /**
     * Request code handed to getErrorDialog, so the activity's result callback can match the
     * dialog's outcome.
     */
    public static int requestCode = 1;

    private static String TAG = "GooglePlay";

    private Context context = null;





    public GooglePlay( )
    {
        this.context = null ;
    }


    public GooglePlay(Context context )
    {
        this.context = context;
    }



    public void setContext(Context context )
    {
        this.context = context;
    }



    public boolean isAvailable()
    {
        return isAvailable( false );
    }

    public boolean isAvailable(boolean showDownloadDialog )
    {
        return isServiceAvailable( this.context, showDownloadDialog );
    }


    public String getCopyrightInfo()
    {
        if ( context != null )
        {
            String copyright =  GooglePlayServicesUtil.getOpenSourceSoftwareLicenseInfo(context);
            if ( copyright != null )
                return copyright;
        }
        return "";
    }


    static public boolean isServiceAvailable(Context context )
    {
        return isServiceAvailable( context, false);
    }

    /**
     * Returns true only for ConnectionResult.SUCCESS. When a dialog is asked for, the context must
     * be an Activity because it is cast to one, and a null dialog is simply not shown.
     */
    static public boolean isServiceAvailable(Context context, boolean showDownlodDialog )
    {
        if ( context != null )
        {
            int result = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);

            if (result == ConnectionResult.SUCCESS) {
                return true;
            }

            if (showDownlodDialog)
            {
                Dialog dialog = GooglePlayServicesUtil.getErrorDialog(result, (Activity)context, GooglePlay.requestCode);
                if (dialog != null)
                    dialog.show();
            }

        }
        return false;
    }




}
