/*
 * Stand-in for AppLovin's AppLovinSdkSettings (the SDK cannot be had here): keeps extra parameters, mute
 * and the user id.
 */
package com.applovin.sdk;

import java.util.HashMap;
import java.util.Map;

public final class AppLovinSdkSettings {
	private final Map<String, String> extraParameters = new HashMap<>();
	private boolean muted;
	private String userIdentifier;

	AppLovinSdkSettings() {
	}

	public void setExtraParameter(String key, String value) {
		extraParameters.put(key, value);
	}

	public Map<String, String> getExtraParameters() {
		return new HashMap<>(extraParameters);
	}

	public void setMuted(boolean muted) {
		this.muted = muted;
	}

	public boolean isMuted() {
		return muted;
	}

	public void setUserIdentifier(String userIdentifier) {
		this.userIdentifier = userIdentifier;
	}

	public String getUserIdentifier() {
		return userIdentifier;
	}
}
