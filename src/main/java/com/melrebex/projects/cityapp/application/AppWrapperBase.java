/*
 * Activity base that opens Rootmenu and records a license state through License.setValid. init
 * first stores 580924, then always marks the server reply as ok and stores 852934, starts Rootmenu
 * and finishes itself only when Config says no license is required. It also carries license
 * checking parts: LicenseCheckTask builds a LicenseChecker off the UI thread and, when it is
 * valid, passes WDSLicenseCheckerCallback to checkAccess, whose answers set the reply flag and the
 * stored value. onDestroy releases any checker that was created.
 */
package com.melrebex.projects.cityapp.application;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.android.vending.licensing.AESObfuscator;
import com.android.vending.licensing.LicenseChecker;
import com.android.vending.licensing.LicenseCheckerCallback;
import com.android.vending.licensing.ServerManagedPolicy;
import com.melrebex.projects.cityapp.ui.Config;
import com.melrebex.projects.cityapp.ui.Rootmenu;
import com.melrebex.wds.WdsConfig;
import com.melrebex.wds.security.License;

import info.cityapp.salzburg.R;

public class AppWrapperBase extends Activity {

    private static final String TAG = "AppWrapperBase";

    /**
     * Used with the salt and package name to set up the license checker's stored policy data.
     */
    protected static String LICENSED_APP_ID = "";

    protected boolean LICENSE_SERVER_REPLY = true;

    protected LicenseChecker wdsLicenseChecker = null;
    protected WDSLicenseCheckerCallback wdsLicenseCheckerCallback = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Comparing references means only a different Intent object re-runs init; the same object
        // re-delivered is only logged.
        if (getIntent() == intent) {
            Log.i(TAG, "--> New activity instance started but got the same intent");
        } else {
            // a new intent arrived: remember it and process it in this activity
            Log.i(TAG, "--> New activity instance started");
            setIntent(intent);
            init();
        }
    }

    protected void init() {
        setLicenseValid(580924);

        // Both branches set the same reply flag and value, so the stored value ends as 852934
        // whatever Config returns; only the finish below depends on the setting.
        if (!Config.isLicenseIsRequired()) {
            setLicenseServerReplyOk(true);
            setLicenseValid(852934);
        } else {
            Log.w(TAG, "!!! LICENSE MODUL IS OBSOLATE !!!");
            setLicenseServerReplyOk(true);
            setLicenseValid(852934);
        }

        // Finishing only when no license is required keeps this activity in the back stack
        // otherwise.
        startActivity(new Intent(this, Rootmenu.class));
        if (!Config.isLicenseIsRequired()) {
            finish();
        }
    }

    protected void doCheck(LicenseChecker lichecker) {
        if (lichecker != null) {
            lichecker.checkAccess(wdsLicenseCheckerCallback);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // just ignore configuration change (for example slide screen)
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (wdsLicenseChecker != null) {
            wdsLicenseChecker.onDestroy();
        }
    }

    protected void setLicenseValid(int valid) {
        // The application context is passed, so License.setValid holds no reference to this
        // activity.
        Context context = (Context) getApplication().getApplicationContext();
        License.setValid(context, valid);
    }

    protected void setLicenseServerReplyOk(boolean valid) {
        LICENSE_SERVER_REPLY = valid;
    }

    protected class LicenseCheckTask extends AsyncTask<Integer, Integer, Boolean> {
        private Context context;

        LicenseCheckTask(Context context) {
            this.context = context;
        }

        protected Boolean doInBackground(Integer... data) {
            // The checker is kept in the field so onDestroy can release it and doCheck can use it.
            wdsLicenseChecker = new LicenseChecker(context,
                    new ServerManagedPolicy(context,
                            new AESObfuscator(Config.getAppSalt(), getPackageName(), LICENSED_APP_ID)),
                    Config.getBase64PublicKey(),
                    "LICENSE_CHECK_KEY_PLACEHOLDER");
            if (wdsLicenseChecker.valid) {
                doCheck(wdsLicenseChecker);
                return true;
            } else {
                Toast.makeText(context, getString(R.string.license_error), Toast.LENGTH_SHORT).show();
                return false;
            }
        }

        protected void onProgressUpdate(Integer... progress) {
        }

        protected void onPostExecute(Boolean result) {
        }
    }

    protected class WDSLicenseCheckerCallback implements LicenseCheckerCallback {

        /**
         * Each callback returns early when the activity is finishing, so answers arriving after it
         * closes change nothing.
         */
        @Override
        public void allow() {
            if (!isFinishing()) {
                setLicenseServerReplyOk(true);
                teljesMehet(6022920);
            }
        }

        @Override
        public void dontAllow() {
            if (!isFinishing()) {
                setLicenseServerReplyOk(false);
                teljesNem(-32487);
            }
        }

        @Override
        public void applicationError(LicenseCheckerCallback.ApplicationErrorCode errorCode) {
            // the license checker library was set up or called incorrectly;
            // the license is treated as valid anyway
            if (!isFinishing()) {
                WdsConfig.LOG_E(TAG, "WDSLicenseCheckerCallback:applicationError error=" + errorCode.name());
                teljesMehet(6912242);
            }
        }

        /**
         * The argument is ignored; only the fixed value 852934 is stored, the same as init stores.
         */
        private void teljesMehet(int parm) {
            setLicenseValid(852934);
        }

        /**
         * The argument is ignored; stores 580924, the value init writes first.
         */
        private void teljesNem(int parm) {
            setLicenseValid(580924);
        }

    }

}
