/*
 * Stand-in for Amazon APS's DTBAdCallback (the SDK cannot be had here).
 */
package com.amazon.device.ads;

public interface DTBAdCallback {
	void onFailure(AdError adError);

	void onSuccess(DTBAdResponse adResponse);
}
