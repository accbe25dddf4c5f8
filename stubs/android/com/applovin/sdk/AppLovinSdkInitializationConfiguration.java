/*
 * Stand-in for AppLovin's AppLovinSdkInitializationConfiguration (the SDK cannot be had here): the SDK key
 * and mediation provider an initialize is given.
 */
package com.applovin.sdk;

public final class AppLovinSdkInitializationConfiguration {
	private final String sdkKey;
	private final String mediationProvider;

	private AppLovinSdkInitializationConfiguration(String sdkKey, String mediationProvider) {
		this.sdkKey = sdkKey;
		this.mediationProvider = mediationProvider;
	}

	public static Builder builder(String sdkKey) {
		return new Builder(sdkKey);
	}

	public static final class Builder {
		private final String sdkKey;
		private String mediationProvider;

		private Builder(String sdkKey) {
			this.sdkKey = sdkKey;
		}

		public Builder setMediationProvider(String mediationProvider) {
			this.mediationProvider = mediationProvider;
			return this;
		}

		public AppLovinSdkInitializationConfiguration build() {
			return new AppLovinSdkInitializationConfiguration(sdkKey, mediationProvider);
		}
	}
}
