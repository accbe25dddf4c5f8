/*
 * Stand-in for AppLovin MAX's MaxReward (the SDK cannot be had here): the reward a rewarded ad grants.
 */
package com.applovin.mediation;

public final class MaxReward {
}
