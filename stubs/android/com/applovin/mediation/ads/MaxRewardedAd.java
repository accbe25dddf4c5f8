/*
 * Stand-in for AppLovin MAX's MaxRewardedAd (the SDK cannot be had here): one object per ad unit in the app;
 * loads from the ad server, is ready until shown; a show displays the ad, grants the reward, then closes.
 */
package com.applovin.mediation.ads;

import android.app.Activity;
import android.content.Context;

import com.applovin.mediation.MaxRewardedAdListener;

import java.util.HashMap;
import java.util.Map;

public class MaxRewardedAd extends FullscreenAd {
	private static final Map<String, MaxRewardedAd> instances = new HashMap<>();
	private static Context owner;

	private MaxRewardedAd(String adUnitId) {
		super(adUnitId);
	}

	public static synchronized MaxRewardedAd getInstance(String adUnitId, Activity activity) {
		if (owner != activity.getApplicationContext()) {
			owner = activity.getApplicationContext();
			instances.clear();
		}
		return instances.computeIfAbsent(adUnitId, MaxRewardedAd::new);
	}

	public void setListener(MaxRewardedAdListener listener) {
		this.listener = listener;
	}
}
