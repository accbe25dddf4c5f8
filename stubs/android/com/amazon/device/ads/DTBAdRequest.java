/*
 * Stand-in for Amazon APS's DTBAdRequest (the SDK cannot be had here): a bid for the given slots, answered on
 * the main looper; it fails when the device is offline.
 */
package com.amazon.device.ads;

import android.content.Context;

import org.cocos2dx.host.StandIn;

public final class DTBAdRequest {
	private DTBAdSize[] sizes = new DTBAdSize[0];

	public DTBAdRequest(Context context, DTBAdNetworkInfo networkInfo) {
	}

	public void setSizes(DTBAdSize... sizes) {
		this.sizes = sizes;
	}

	public void loadAd(DTBAdCallback callback) {
		boolean online = StandIn.isOnline();
		DTBAdSize[] slots = sizes;
		StandIn.post(() -> {
			if (online) {
				callback.onSuccess(new DTBAdResponse(slots));
			} else {
				callback.onFailure(new AdError(StandIn.offline("Amazon bid").getMessage()));
			}
		});
	}
}
