/*
 * Stand-in for AppLovin MAX's MaxRewardedAd (the SDK cannot be had here): one object per ad unit in the app;
 * loads from the ad server, is ready until shown; a show displays the ad, grants the reward, then closes.
 */
package com.applovin.mediation.ads;

import android.app.Activity;
import android.content.Context;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxRewardedAdListener;

import java.util.HashMap;
import java.util.Map;

public class MaxRewardedAd {
	private static final Map<String, MaxRewardedAd> instances = new HashMap<>();
	private static Context owner;

	private final String adUnitId;
	private final Map<String, Object> localExtras = new HashMap<>();
	private MaxRewardedAdListener listener;
	private MaxAd loaded;

	private MaxRewardedAd(String adUnitId) {
		this.adUnitId = adUnitId;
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

	public void setLocalExtraParameter(String key, Object value) {
		localExtras.put(key, value);
	}

	public void loadAd() {
		AdServer.load(adUnitId, null, localExtras, listener, ad -> loaded = ad);
	}

	public boolean isReady() {
		return loaded != null;
	}

	public void showAd(String placement) {
		if (loaded != null) {
			AdServer.show(loaded, placement, listener);
			loaded = null;
		}
	}
}
