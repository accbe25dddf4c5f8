/*
 * Stand-in glue for MaxInterstitialAd and MaxRewardedAd, not an SDK class: what both fullscreen ads do.
 * A load asks the ad server; the ad is ready until shown; a show hands it to the server to display.
 */
package com.applovin.mediation.ads;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;

import java.util.HashMap;
import java.util.Map;

abstract class FullscreenAd {
	private final String adUnitId;
	private final Map<String, Object> localExtras = new HashMap<>();
	MaxAdListener listener;
	private MaxAd loaded;
	private boolean destroyed;

	FullscreenAd(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public void setLocalExtraParameter(String key, Object value) {
		localExtras.put(key, value);
	}

	public void loadAd() {
		if (!destroyed) {
			AdServer.load(adUnitId, null, localExtras, listener, ad -> loaded = ad);
		}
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

	/** The ad is dropped; the object loads nothing more. */
	public void destroy() {
		destroyed = true;
		loaded = null;
	}
}
