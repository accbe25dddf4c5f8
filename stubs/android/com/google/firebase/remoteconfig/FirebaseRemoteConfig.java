/*
 * Stand-in for Firebase Remote Config (Google's servers cannot be had here): defaults from the XML
 * resource, fetched and active values, the minimum fetch interval; `server` plays the console's side.
 */
package com.google.firebase.remoteconfig;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.os.SystemClock;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import org.cocos2dx.host.StandIn;
import org.xmlpull.v1.XmlPullParser;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Function;

public class FirebaseRemoteConfig {
	static final long DEFAULT_MINIMUM_FETCH_INTERVAL = 12 * 3600;
	private static FirebaseRemoteConfig instance;

	private final Context app = StandIn.context();
	/** The values the console has published for this app; a test writes them here. */
	public final Map<String, String> server = new HashMap<>();
	private final Map<String, String> defaults = new HashMap<>();
	private Map<String, String> active = new HashMap<>();
	private Map<String, String> fetched;
	private boolean fetchedActivated;
	private long fetchedAt;
	private long minimumFetchInterval = DEFAULT_MINIMUM_FETCH_INTERVAL;

	public static synchronized FirebaseRemoteConfig getInstance() {
		if (instance == null || instance.app != StandIn.context()) {
			instance = new FirebaseRemoteConfig();
		}
		return instance;
	}

	public Task<Void> setDefaultsAsync(int resourceId) {
		try (XmlResourceParser parser = app.getResources().getXml(resourceId)) {
			String key = null;
			for (int type = parser.getEventType(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
				if (type != XmlPullParser.START_TAG) {
					continue;
				}
				if (parser.getName().equals("key")) {
					key = parser.nextText().trim();
				} else if (parser.getName().equals("value") && key != null) {
					defaults.put(key, parser.nextText().trim());
				}
			}
			return StandIn.task(null, null);
		} catch (Exception e) {
			return StandIn.task(null, e);
		}
	}

	public Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
		minimumFetchInterval = settings.minimumFetchIntervalInSeconds;
		return StandIn.task(null, null);
	}

	/** Fetches from the server unless the last fetch is younger than the minimum interval, then activates. */
	public Task<Boolean> fetchAndActivate() {
		TaskCompletionSource<Boolean> source = new TaskCompletionSource<>();
		long now = SystemClock.elapsedRealtime();
		boolean cached = fetched != null && now - fetchedAt < minimumFetchInterval * 1000;
		if (!cached && !StandIn.isOnline()) {
			StandIn.post(() -> source.setException(StandIn.offline("Remote Config fetch")));
			return source.getTask();
		}
		if (!cached) {
			fetched = new HashMap<>(server);
			fetchedAt = now;
			fetchedActivated = false;
		}
		StandIn.post(() -> source.setResult(activateFetched()));
		return source.getTask();
	}

	public Task<Boolean> activate() {
		return StandIn.task(activateFetched(), null);
	}

	private boolean activateFetched() {
		if (fetched == null || fetchedActivated) {
			return false;
		}
		active = new HashMap<>(fetched);
		fetchedActivated = true;
		return true;
	}

	public String getString(String key) {
		return value(key, text -> text, "");
	}

	public boolean getBoolean(String key) {
		return value(key, text -> {
			String word = text.toLowerCase(Locale.ROOT);
			return word.matches("1|true|t|yes|y|on") ? Boolean.TRUE : word.matches("0|false|f|no|n|off") ? Boolean.FALSE : null;
		}, false);
	}

	public long getLong(String key) {
		return value(key, Long::valueOf, 0L);
	}

	public double getDouble(String key) {
		return value(key, Double::valueOf, 0.0);
	}

	/** The active value if it reads as the type, else the default if it does, else the type's zero. */
	private <T> T value(String key, Function<String, T> parse, T zero) {
		for (Map<String, String> source : List.of(active, defaults)) {
			String text = source.get(key);
			try {
				T parsed = text == null ? null : parse.apply(text);
				if (parsed != null) {
					return parsed;
				}
			} catch (NumberFormatException e) {
				// not of this type: fall through to the next source
			}
		}
		return zero;
	}
}
