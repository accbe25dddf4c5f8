/*
 * Stand-in for AppLovin MAX's MaxInterstitialAd (the SDK cannot be had here): loads from the ad server,
 * is ready until shown; a show displays the ad and then closes it.
 */
package com.applovin.mediation.ads;

import android.app.Activity;

import com.applovin.mediation.MaxAdListener;

public class MaxInterstitialAd extends FullscreenAd {
	public MaxInterstitialAd(String adUnitId, Activity activity) {
		super(adUnitId);
	}

	public void setListener(MaxAdListener listener) {
		this.listener = listener;
	}

	public void showAd() {
		showAd(null);
	}
}
