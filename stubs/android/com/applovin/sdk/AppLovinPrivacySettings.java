/*
 * Stand-in for AppLovin's AppLovinPrivacySettings (the SDK cannot be had here): the user's consent, kept in
 * the app's shared preferences.
 */
package com.applovin.sdk;

import android.content.Context;

public final class AppLovinPrivacySettings {
	private static final String PREFS = "com.applovin.sdk.privacy";

	private AppLovinPrivacySettings() {
	}

	public static void setHasUserConsent(boolean hasConsent, Context context) {
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean("consent", hasConsent).commit();
	}

	public static boolean hasUserConsent(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean("consent", false);
	}
}
