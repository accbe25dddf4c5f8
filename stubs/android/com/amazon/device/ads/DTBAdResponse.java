/*
 * Stand-in for Amazon APS's DTBAdResponse (the SDK cannot be had here): a bid for the requested slots.
 */
package com.amazon.device.ads;

public final class DTBAdResponse {
	private final DTBAdSize[] sizes;

	DTBAdResponse(DTBAdSize[] sizes) {
		this.sizes = sizes;
	}
}
