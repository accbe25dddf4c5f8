/*
 * Stand-in for Firebase Analytics (Google's servers cannot be had here): keeps the events, user id, user
 * properties and screens the running app gives it, where a test can read them.
 */
package com.google.firebase.analytics;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import org.cocos2dx.host.StandIn;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class FirebaseAnalytics {
	public static final class Event {
		public final String name;
		public final Bundle params;

		Event(String name, Bundle params) {
			this.name = name;
			this.params = params;
		}
	}

	private static final FirebaseAnalytics instance = new FirebaseAnalytics();

	private final List<Event> events = new ArrayList<>();
	private final Map<String, String> userProperties = new HashMap<>();
	private final List<String> screens = new ArrayList<>();
	private String userId;
	private Context owner;

	public static FirebaseAnalytics getInstance(Context context) {
		return instance;
	}

	public synchronized void logEvent(String name, Bundle params) {
		forThisApp().events.add(new Event(name, params == null ? new Bundle() : new Bundle(params)));
	}

	public synchronized void setUserId(String id) {
		forThisApp().userId = id;
	}

	public synchronized void setUserProperty(String name, String value) {
		forThisApp().userProperties.put(name, value);
	}

	public synchronized void setCurrentScreen(Activity activity, String screenName, String screenClassOverride) {
		forThisApp().screens.add(screenName);
	}

	public synchronized List<Event> events() {
		return new ArrayList<>(forThisApp().events);
	}

	public synchronized Map<String, String> userProperties() {
		return new HashMap<>(forThisApp().userProperties);
	}

	public synchronized List<String> screens() {
		return new ArrayList<>(forThisApp().screens);
	}

	public synchronized String userId() {
		return forThisApp().userId;
	}

	/** The record belongs to one app process: a new Application starts an empty one. */
	private FirebaseAnalytics forThisApp() {
		if (owner != StandIn.context()) {
			owner = StandIn.context();
			events.clear();
			userProperties.clear();
			screens.clear();
			userId = null;
		}
		return this;
	}
}
