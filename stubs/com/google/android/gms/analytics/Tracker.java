/*
 * Stand-in for Google Play services' analytics Tracker: there is no analytics service here, so
 * send() drops the hit and the settings are not kept.
 */
package com.google.android.gms.analytics;

import java.util.Map;

public final class Tracker {

	Tracker() {
	}

	public void setAppName(String appName) {
	}

	public void setAppId(String appId) {
	}

	public void enableExceptionReporting(boolean enable) {
	}

	public void enableAdvertisingIdCollection(boolean enable) {
	}

	public void enableAutoActivityTracking(boolean enable) {
	}

	public void setScreenName(String screenName) {
	}

	public void send(Map<String, String> params) {
	}
}
