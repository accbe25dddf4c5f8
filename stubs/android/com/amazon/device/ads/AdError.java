/*
 * Stand-in for Amazon APS's AdError (the SDK cannot be had here): why a bid failed.
 */
package com.amazon.device.ads;

public final class AdError {
	private final String message;

	AdError(String message) {
		this.message = message;
	}

	public String getMessage() {
		return message;
	}
}
