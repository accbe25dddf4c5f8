/* Stand-in for the Adjust purchase SDK's OnADJPVerificationFinished (the SDK cannot be had here). */
package com.adjust.sdk.purchase;

public interface OnADJPVerificationFinished {
	void onVerificationFinished(ADJPVerificationInfo info);
}
