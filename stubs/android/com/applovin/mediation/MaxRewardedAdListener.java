/*
 * Stand-in for AppLovin MAX's MaxRewardedAdListener (the SDK cannot be had here).
 */
package com.applovin.mediation;

public interface MaxRewardedAdListener extends MaxAdListener {
	void onUserRewarded(MaxAd ad, MaxReward reward);
}
