/*
 * Stand-in for Firebase Messaging's RemoteMessage (Google's servers cannot be had here): read from the
 * extras a push delivery carries: `from`, `gcm.notification.*` for the notification, the rest as data.
 */
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {
	private final Bundle extras;

	public RemoteMessage(Bundle extras) {
		this.extras = extras;
	}

	public String getFrom() {
		return extras.getString("from");
	}

	public Map<String, String> getData() {
		Map<String, String> data = new HashMap<>();
		for (String key : extras.keySet()) {
			if (!key.equals("from") && !key.startsWith("gcm.") && !key.startsWith("google.") && extras.get(key) instanceof String) {
				data.put(key, extras.getString(key));
			}
		}
		return data;
	}

	public Notification getNotification() {
		for (String key : extras.keySet()) {
			if (key.startsWith("gcm.notification.")) {
				return new Notification();
			}
		}
		return null;
	}

	public class Notification {
		public String getBody() {
			return extras.getString("gcm.notification.body");
		}
	}
}
