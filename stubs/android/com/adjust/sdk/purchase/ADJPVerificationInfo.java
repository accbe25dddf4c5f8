/* Stand-in for the Adjust purchase SDK's ADJPVerificationInfo (the SDK cannot be had here): a verification's outcome. */
package com.adjust.sdk.purchase;

public class ADJPVerificationInfo {
	private final ADJPVerificationState state;

	ADJPVerificationInfo(ADJPVerificationState state) {
		this.state = state;
	}

	public ADJPVerificationState getVerificationState() {
		return state;
	}
}
