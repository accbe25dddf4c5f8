/*
 * Stand-in for AppLovin's AppLovinSdkConfiguration (the SDK cannot be had here): what an initialize reports.
 */
package com.applovin.sdk;

public final class AppLovinSdkConfiguration {
	private final AppLovinSdkInitializationConfiguration initializationConfiguration;

	AppLovinSdkConfiguration(AppLovinSdkInitializationConfiguration initializationConfiguration) {
		this.initializationConfiguration = initializationConfiguration;
	}
}
