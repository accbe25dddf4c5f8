/*
 * Stand-in for the Flurry SDK's FlurryAgent (Flurry's servers cannot be had here): it keeps the key the
 * session was built with and every event logged, in order, where a test can read them.
 */
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class FlurryAgent {
	private static final List<Map.Entry<String, Map<String, String>>> events = new ArrayList<>();
	private static String apiKey;
	private static boolean logEnabled;

	public static class Builder {
		private boolean log;

		public Builder withLogEnabled(boolean enabled) {
			log = enabled;
			return this;
		}

		public void build(Context context, String key) {
			synchronized (FlurryAgent.class) {
				apiKey = key;
				logEnabled = log;
			}
		}
	}

	public static void logEvent(String name) {
		logEvent(name, new HashMap<>());
	}

	public static synchronized void logEvent(String name, Map<String, String> parameters) {
		events.add(new AbstractMap.SimpleImmutableEntry<>(name, new HashMap<>(parameters)));
		if (logEnabled) {
			Log.d("FlurryAgent", name + " " + parameters);
		}
	}

	/** Stand-in record: the key given to Builder.build, null before it. */
	public static synchronized String apiKey() {
		return apiKey;
	}

	/** Stand-in record: each event's name and parameters, in order. */
	public static synchronized List<Map.Entry<String, Map<String, String>>> events() {
		return new ArrayList<>(events);
	}
}
