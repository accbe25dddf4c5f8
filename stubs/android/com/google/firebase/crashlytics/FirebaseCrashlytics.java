/*
 * Stand-in for Firebase Crashlytics (Google's servers cannot be had here): one instance per running
 * application that keeps the log lines, custom keys and user id it is given, for a test to read.
 */
package com.google.firebase.crashlytics;

import android.content.Context;

import org.cocos2dx.host.StandIn;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class FirebaseCrashlytics {
	private static FirebaseCrashlytics instance;

	private final Context app = StandIn.context();
	public final List<String> logs = new ArrayList<>();
	public final Map<String, String> customKeys = new HashMap<>();
	public String userId;

	public static synchronized FirebaseCrashlytics getInstance() {
		if (instance == null || instance.app != StandIn.context()) {
			instance = new FirebaseCrashlytics();
		}
		return instance;
	}

	public void log(String message) {
		logs.add(message);
	}

	public void setCustomKey(String key, String value) {
		customKeys.put(key, value);
	}

	public void setUserId(String id) {
		userId = id;
	}
}
