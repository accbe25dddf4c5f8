/*
 * Stand-in for the Facebook SDK's FacebookSdk (the SDK cannot be had here): keeps the init calls it gets.
 */
package com.facebook;

public final class FacebookSdk {
	private static boolean autoInitEnabled;
	private static boolean initialized;

	private FacebookSdk() {
	}

	public static void setAutoInitEnabled(boolean enabled) {
		autoInitEnabled = enabled;
	}

	public static void fullyInitialize() {
		initialized = true;
	}

	public static boolean isInitialized() {
		return initialized;
	}

	public static boolean getAutoInitEnabled() {
		return autoInitEnabled;
	}
}
