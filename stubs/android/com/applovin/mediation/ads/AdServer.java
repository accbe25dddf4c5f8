/*
 * Stand-in glue for the MAX ad objects (MaxInterstitialAd, MaxRewardedAd, MaxAdView), not an SDK class: the
 * ad server a load asks. Offline the load fails; online it fills, from the Amazon bid when one was handed
 * over (used once), else from AppLovin's own demand. Answers come on the main looper.
 */
package com.applovin.mediation.ads;

import com.amazon.device.ads.DTBAdResponse;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;

import org.cocos2dx.host.StandIn;

import java.util.Map;
import java.util.function.Consumer;

final class AdServer {
	/** What one impression earns: a $1 eCPM. */
	static final double REVENUE = 0.001;

	private AdServer() {
	}

	/** done gets the ad, or null on failure, before the listener hears of it. */
	static void load(String adUnitId, String placement, Map<String, Object> localExtras, MaxAdListener listener, Consumer<MaxAd> done) {
		boolean online = StandIn.isOnline();
		boolean amazonBid = localExtras.remove("amazon_ad_response") instanceof DTBAdResponse;
		localExtras.remove("amazon_ad_error");
		StandIn.post(() -> {
			if (!online) {
				done.accept(null);
				listener.onAdLoadFailed(adUnitId, new MaxError(MaxError.NO_NETWORK, "No network connection"));
				return;
			}
			MaxAd ad = new MaxAd(adUnitId, amazonBid ? "Amazon" : "AppLovin", placement, REVENUE);
			done.accept(ad);
			listener.onAdLoaded(ad);
		});
	}

	/** Shows a loaded fullscreen ad: it displays, grants a reward if rewarded, then closes. */
	static void show(MaxAd loaded, String placement, MaxAdListener listener) {
		MaxAd ad = new MaxAd(loaded.getAdUnitId(), loaded.getNetworkName(), placement, loaded.getRevenue());
		StandIn.post(() -> listener.onAdDisplayed(ad));
		if (listener instanceof com.applovin.mediation.MaxRewardedAdListener) {
			StandIn.post(() -> ((com.applovin.mediation.MaxRewardedAdListener) listener).onUserRewarded(ad, new com.applovin.mediation.MaxReward()));
		}
		StandIn.post(() -> listener.onAdHidden(ad));
	}
}
