/* Stand-in for SafeDK's DetectTouchUtils (the ad-safety SDK cannot be had here): touch monitoring, a pass-through. */
package com.safedk.android.analytics.brandsafety;

import android.view.MotionEvent;

public class DetectTouchUtils {
	public static void activityOnTouch(String sdkPackage, MotionEvent event) {
	}
}
