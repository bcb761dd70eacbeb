package com.melrebex.projects.cityapp.beacon;

import android.app.Activity;

/**
 * Screen for the beacons in range. BeaconActivityBase keeps a reference to it
 * (setRangingActivity); the ranging itself is done by BeaconActivityBase, and the detected
 * beacons are listed by the iBeacon list of FavoritesMenuView.
 */
public class BeaconRangingActivity extends Activity
{
}
