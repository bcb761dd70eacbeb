package com.melrebex.projects.cityapp.beacon;

import android.app.Activity;

/**
 * Screen for the region enter/exit events. BeaconActivityBase keeps a reference to it
 * (setMonitoringActivity); the monitoring itself is done by BeaconActivityBase.
 */
public class BeaconMonitoringActivity extends Activity
{
}
