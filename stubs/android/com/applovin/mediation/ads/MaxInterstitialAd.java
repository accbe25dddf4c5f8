/*
 * Stand-in for AppLovin MAX's MaxInterstitialAd (the SDK cannot be had here): loads from the ad server,
 * is ready until shown; a show displays the ad and then closes it.
 */
package com.applovin.mediation.ads;

import android.app.Activity;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;

import java.util.HashMap;
import java.util.Map;

public class MaxInterstitialAd {
	private final String adUnitId;
	private final Map<String, Object> localExtras = new HashMap<>();
	private MaxAdListener listener;
	private MaxAd loaded;

	public MaxInterstitialAd(String adUnitId, Activity activity) {
		this.adUnitId = adUnitId;
	}

	public void setListener(MaxAdListener listener) {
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

	public void showAd() {
		showAd(null);
	}

	public void showAd(String placement) {
		if (loaded != null) {
			AdServer.show(loaded, placement, listener);
			loaded = null;
		}
	}
}
