/*
 * Application subclass that stores itself in a static field on creation, so getInstance and
 * getContext return null until onCreate has run. onCreate also sets a package-specific broadcast
 * action and installs a process-wide handler that logs uncaught exceptions, passes them to the
 * previous handler and exits. RestartApplication schedules a new launch of the package's
 * AppWrapper activity after APPLICATION_CLOSE_TIMEOUT milliseconds and broadcasts a local close
 * request to listening activities.
 */
package com.melrebex.projects.cityapp.application;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

public class CityAppApplication extends Application {

    private static final String TAG = "CityAppApplication";
    private static CityAppApplication singleton;

    /**
     * Delay in milliseconds between the close broadcast and the alarm that relaunches the app.
     */
    public static final int APPLICATION_CLOSE_TIMEOUT = 5000; //wait for closing application
    public static final String APPLICATION_ACTIVITY_MUST_CLOSE="APP_FINISH_ACTIVITY";
    /**
     * Replaced in onCreate by the package name plus ".APP_INTENT_FILTER"; code reading it before
     * then sees the bare default.
     */
    public static String APPLICATION_BROADCAST_INTENT_FILTER="APP_INTENT_FILTER";

    /*
     * Fallback activity class used when the AppWrapper class of the package cannot be found
     */
    public static Class<?> classMainIntent = null;

    // Returns the application instance
    public static CityAppApplication getInstance() {
        return singleton;
    }

    public static Context getContext() {
        return singleton;
    }

    private Thread.UncaughtExceptionHandler DefaultUEH;

    @Override
    public void onCreate() {
        super.onCreate();
        singleton = this;

        APPLICATION_BROADCAST_INTENT_FILTER = getPackageName() + ".APP_INTENT_FILTER";

        // Setup handler for uncaught exceptions.
        DefaultUEH = Thread.getDefaultUncaughtExceptionHandler();

        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable e) {
                handleUncaughtException(thread, e);
            }
        });

    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        Log.w(TAG, "onLowMemory");
    }

    @Override
    public void onTerminate() {
        Log.i(TAG, "-> onTerminate");
        super.onTerminate();
    }

    public void handleUncaughtException(Thread thread, Throwable e) {
        Log.w(TAG, "handleUncaughtException thread=" + thread.getName() + " Error=" + e.getMessage());
        e.printStackTrace();
        // The previous handler runs first, then System.exit ends the process in case that handler
        // returns.
        DefaultUEH.uncaughtException(thread, e);
        System.exit(1);
    }

    /**
     * Relaunch path: resolve the entry activity, arm a one-shot alarm, then ask open activities to
     * close.
     */
    public void RestartApplication() {
        Context context = getContext();
        String packagename = context.getPackageName();

        Class<?> cWrapper;
        try {
            // Example: package "a.b" looks up the class "a.b.AppWrapper"; if that lookup throws,
            // classMainIntent is used and may be null.
            cWrapper = Class.forName(packagename + ".AppWrapper");
        } catch (Exception ex) {
            Log.e(TAG, "RestartApplication: package name ("
                    + packagename
                    + ") error="
                    + ex.getMessage());
            cWrapper = CityAppApplication.classMainIntent; //could be null
        }

        if (cWrapper != null) {
            try {
                Intent mStartActivity = new Intent(context, cWrapper);
                int mPendingIntentId = 1238892;
                PendingIntent mPendingIntent = PendingIntent.getActivity(context, mPendingIntentId,
                        mStartActivity,
                        PendingIntent.FLAG_ONE_SHOT);
                AlarmManager mgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                // RTC uses wall-clock time, so the alarm fires 5000 ms after this call.
                mgr.set(AlarmManager.RTC, System.currentTimeMillis() + APPLICATION_CLOSE_TIMEOUT,
                        mPendingIntent);

                // The close request goes only to receivers in this process registered for the
                // package-specific action, carrying "YES" under APPLICATION_ACTIVITY_MUST_CLOSE.
                Intent intent = new Intent(APPLICATION_BROADCAST_INTENT_FILTER);
                intent.putExtra(APPLICATION_ACTIVITY_MUST_CLOSE, "YES");
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

            } catch (Exception ex) {
                Log.e(TAG,
                        "RestartApplication: restart activity error="
                                + ex.getMessage());
            }
        } else {
            Log.e(TAG, "RestartApplication: could not be restarted.");
        }
    }

}
