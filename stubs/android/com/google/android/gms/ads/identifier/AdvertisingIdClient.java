/*
 * Stand-in for Google Play services' AdvertisingIdClient (Play services is not on this device): one id for
 * the device, made once; ad tracking is limited when the device setting limit_ad_tracking is 1.
 */
package com.google.android.gms.ads.identifier;

import android.content.Context;
import android.provider.Settings;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;
import java.util.UUID;

public class AdvertisingIdClient {
	private static String deviceId;

	public static final class Info {
		private final String id;
		private final boolean limitAdTracking;

		Info(String id, boolean limitAdTracking) {
			this.id = id;
			this.limitAdTracking = limitAdTracking;
		}

		public String getId() {
			return id;
		}

		public boolean isLimitAdTrackingEnabled() {
			return limitAdTracking;
		}
	}

	public static Info getAdvertisingIdInfo(Context context)
			throws IOException, GooglePlayServicesNotAvailableException, GooglePlayServicesRepairableException {
		synchronized (AdvertisingIdClient.class) {
			if (deviceId == null) {
				deviceId = UUID.randomUUID().toString();
			}
		}
		return new Info(deviceId, Settings.Secure.getInt(context.getContentResolver(), "limit_ad_tracking", 0) == 1);
	}
}
