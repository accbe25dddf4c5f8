/*
 * Stand-in for AppLovin MAX's MaxError (the SDK cannot be had here).
 */
package com.applovin.mediation;

public final class MaxError {
	/** The code of a load that could not reach the ad server. */
	public static final int NO_NETWORK = -1009;

	private final int code;
	private final String message;

	public MaxError(int code, String message) {
		this.code = code;
		this.message = message;
	}

	public int getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}
}
