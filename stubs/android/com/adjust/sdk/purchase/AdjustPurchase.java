/*
 * Stand-in for the Adjust purchase SDK's AdjustPurchase (Adjust's verification server cannot be had here):
 * a purchase passes only when the billing stand-in issued its token for that sku; offline it is not verified.
 */
package com.adjust.sdk.purchase;

import org.cocos2dx.host.StandIn;
import org.cocos2dx.iaputil.PlayStore;

public class AdjustPurchase {
	public static void verifyPurchase(final String sku, final String token, String developerPayload,
			final OnADJPVerificationFinished callback) {
		StandIn.post(() -> callback.onVerificationFinished(new ADJPVerificationInfo(
				!StandIn.isOnline() ? ADJPVerificationState.ADJPVerificationStateNotVerified
						: PlayStore.issued(sku, token) ? ADJPVerificationState.ADJPVerificationStatePassed
						: ADJPVerificationState.ADJPVerificationStateFailed)));
	}
}
