/*
 * Stand-in for Google Play services' GoogleAnalytics: there is no analytics service here, so its
 * trackers drop their hits and there is nothing to dispatch.
 */
package com.google.android.gms.analytics;

import android.content.Context;

public final class GoogleAnalytics {

	private GoogleAnalytics() {
	}

	public static GoogleAnalytics getInstance(Context context) {
		return new GoogleAnalytics();
	}

	public void setAppOptOut(boolean optOut) {
	}

	public void setLocalDispatchPeriod(int dispatchPeriodInSeconds) {
	}

	public Tracker newTracker(String trackingId) {
		return new Tracker();
	}

	public void dispatchLocalHits() {
	}
}
