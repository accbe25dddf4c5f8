/* Stand-in for SafeDK's BrandSafetyUtils (the ad-safety SDK cannot be had here): ad-click monitoring, a pass-through. */
package com.safedk.android.analytics.brandsafety;

import android.content.Intent;

public class BrandSafetyUtils {
	public static void detectAdClick(Intent intent, String sdkPackage) {
	}
}
