/* Stand-in for the Adjust purchase SDK's ADJPVerificationState (the SDK cannot be had here). */
package com.adjust.sdk.purchase;

public enum ADJPVerificationState {
	ADJPVerificationStatePassed, ADJPVerificationStateFailed, ADJPVerificationStateNotVerified
}
