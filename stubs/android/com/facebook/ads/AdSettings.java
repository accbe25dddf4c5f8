/*
 * Stand-in for Facebook Audience Network's AdSettings (the SDK cannot be had here): keeps the data
 * processing options it is given.
 */
package com.facebook.ads;

public final class AdSettings {
	private static String[] dataProcessingOptions;

	private AdSettings() {
	}

	public static void setDataProcessingOptions(String[] options) {
		dataProcessingOptions = options;
	}
}
