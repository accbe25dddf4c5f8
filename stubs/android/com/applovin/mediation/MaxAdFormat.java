/*
 * Stand-in for AppLovin MAX's MaxAdFormat (the SDK cannot be had here): the banner formats, their fixed size
 * in dp and an adaptive size for a width, whose height follows the width's ratio, capped by the screen height.
 */
package com.applovin.mediation;

import android.content.Context;
import android.util.DisplayMetrics;

import com.applovin.sdk.AppLovinSdkUtils;

public final class MaxAdFormat {
	public static final MaxAdFormat BANNER = new MaxAdFormat(320, 50);
	public static final MaxAdFormat LEADER = new MaxAdFormat(728, 90);

	private final int width;
	private final int height;

	private MaxAdFormat(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public AppLovinSdkUtils.Size getSize() {
		return new AppLovinSdkUtils.Size(width, height);
	}

	/** Height: the format's ratio applied to widthDp, at least the fixed height, at most 90 dp or 15% of the screen. */
	public AppLovinSdkUtils.Size getAdaptiveSize(int widthDp, Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		int screenHeightDp = Math.round(metrics.heightPixels / metrics.density);
		int cap = Math.max(height, Math.min(90, screenHeightDp * 15 / 100));
		int adaptive = Math.round(widthDp * (float) height / width);
		return new AppLovinSdkUtils.Size(widthDp, Math.max(height, Math.min(cap, adaptive)));
	}
}
