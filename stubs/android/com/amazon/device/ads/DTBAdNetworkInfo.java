/*
 * Stand-in for Amazon APS's DTBAdNetworkInfo (the SDK cannot be had here): the mediator a bid request is for.
 */
package com.amazon.device.ads;

import com.amazon.aps.ads.model.ApsAdNetwork;

public final class DTBAdNetworkInfo {
	private final ApsAdNetwork network;

	public DTBAdNetworkInfo(ApsAdNetwork network) {
		this.network = network;
	}
}
