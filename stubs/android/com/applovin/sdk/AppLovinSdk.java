/*
 * Stand-in for AppLovin's AppLovinSdk (the SDK cannot be had here): one instance per app, its settings,
 * and an initialize that reports back on the main looper.
 */
package com.applovin.sdk;

import android.content.Context;

import org.cocos2dx.host.StandIn;

public final class AppLovinSdk {
	public interface SdkInitializationListener {
		void onSdkInitialized(AppLovinSdkConfiguration configuration);
	}

	private static AppLovinSdk instance;

	private final Context app;
	private final AppLovinSdkSettings settings = new AppLovinSdkSettings();
	private boolean initialized;

	private AppLovinSdk(Context app) {
		this.app = app;
	}

	public static synchronized AppLovinSdk getInstance(Context context) {
		Context app = context.getApplicationContext();
		if (instance == null || instance.app != app) {
			instance = new AppLovinSdk(app);
		}
		return instance;
	}

	public AppLovinSdkSettings getSettings() {
		return settings;
	}

	public void initialize(AppLovinSdkInitializationConfiguration configuration, SdkInitializationListener listener) {
		StandIn.post(() -> {
			initialized = true;
			listener.onSdkInitialized(new AppLovinSdkConfiguration(configuration));
		});
	}

	public boolean isInitialized() {
		return initialized;
	}
}
