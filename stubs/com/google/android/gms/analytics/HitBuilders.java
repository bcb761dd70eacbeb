/*
 * Stand-in for Google Play services' HitBuilders: each builder builds a plain map of what was set
 * on it, for Tracker.send().
 */
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public final class HitBuilders {

	private HitBuilders() {
	}

	public static final class EventBuilder {

		private final Map<String, String> params = new HashMap<String, String>();

		public EventBuilder() {
		}

		public EventBuilder setCategory(String category) {
			params.put("category", category);
			return this;
		}

		public EventBuilder setAction(String action) {
			params.put("action", action);
			return this;
		}

		public EventBuilder setLabel(String label) {
			params.put("label", label);
			return this;
		}

		public EventBuilder setValue(long value) {
			params.put("value", Long.toString(value));
			return this;
		}

		public Map<String, String> build() {
			return new HashMap<String, String>(params);
		}
	}

	public static final class ScreenViewBuilder {

		public ScreenViewBuilder() {
		}

		// Nothing can be set on this builder, so the map is empty.
		public Map<String, String> build() {
			return new HashMap<String, String>();
		}
	}
}
