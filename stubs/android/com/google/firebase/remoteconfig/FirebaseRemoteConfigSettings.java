/*
 * Stand-in for Firebase Remote Config's settings (Google's servers cannot be had here): the minimum
 * fetch interval and fetch timeout the app sets.
 */
package com.google.firebase.remoteconfig;

public class FirebaseRemoteConfigSettings {
	final long minimumFetchIntervalInSeconds;
	final long fetchTimeoutInSeconds;

	FirebaseRemoteConfigSettings(Builder builder) {
		minimumFetchIntervalInSeconds = builder.minimumFetchInterval;
		fetchTimeoutInSeconds = builder.fetchTimeout;
	}

	public static class Builder {
		private long minimumFetchInterval = FirebaseRemoteConfig.DEFAULT_MINIMUM_FETCH_INTERVAL;
		private long fetchTimeout = 60;

		public Builder setMinimumFetchIntervalInSeconds(long seconds) {
			minimumFetchInterval = seconds;
			return this;
		}

		public Builder setFetchTimeoutInSeconds(long seconds) {
			fetchTimeout = seconds;
			return this;
		}

		public FirebaseRemoteConfigSettings build() {
			return new FirebaseRemoteConfigSettings(this);
		}
	}
}
