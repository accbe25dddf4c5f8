/*
 * Stand-in for the Sonar framework's NativeAdListener (its C++ half is the game, not here): each ad event
 * lands in the native-side record with its arguments.
 */
package sonar.systems.frameworks;

import org.cocos2dx.host.NativeRecord;

/**
 * Each static ad callback only adds an entry to NativeRecord, named after the method and holding
 * its arguments in the order they are declared, so a test can read back which ad events were
 * raised and with what values.
 */
public class NativeAdListener {
	public static void onInterstitialLoaded(String adUnitId, String networkName) {
		NativeRecord.record("onInterstitialLoaded", adUnitId, networkName);
	}

	public static void onInterstitialLeavingApplication(String adUnitId, String networkName) {
		NativeRecord.record("onInterstitialLeavingApplication", adUnitId, networkName);
	}

	public static void onInterstitialOpening(String adUnitId, String networkName) {
		NativeRecord.record("onInterstitialOpening", adUnitId, networkName);
	}

	public static void onInterstitialClosed(String adUnitId, String networkName) {
		NativeRecord.record("onInterstitialClosed", adUnitId, networkName);
	}

	public static void onRewardedLoaded(String adUnitId, String networkName) {
		NativeRecord.record("onRewardedLoaded", adUnitId, networkName);
	}

	public static void onRewardedOpening(String adUnitId, String networkName) {
		NativeRecord.record("onRewardedOpening", adUnitId, networkName);
	}

	public static void onRewardedClosed(String adUnitId, String networkName) {
		NativeRecord.record("onRewardedClosed", adUnitId, networkName);
	}

	public static void onRewardedEarnedReward(String adUnitId, String networkName) {
		NativeRecord.record("onRewardedEarnedReward", adUnitId, networkName);
	}

	public static void onBannerLoaded(String adUnitId, String networkName) {
		NativeRecord.record("onBannerLoaded", adUnitId, networkName);
	}

	public static void onBannerLeavingApplication(String adUnitId, String networkName) {
		NativeRecord.record("onBannerLeavingApplication", adUnitId, networkName);
	}

	public static void onBannerOpening(String adUnitId, String networkName) {
		NativeRecord.record("onBannerOpening", adUnitId, networkName);
	}

	public static void onBannerClosed(String adUnitId, String networkName) {
		NativeRecord.record("onBannerClosed", adUnitId, networkName);
	}

	public static void onInterstitialFailedLoaded(String adUnitId, int errorCode, String errorMessage) {
		NativeRecord.record("onInterstitialFailedLoaded", adUnitId, errorCode, errorMessage);
	}

	public static void onRewardedFailedLoaded(String adUnitId, int errorCode, String errorMessage) {
		NativeRecord.record("onRewardedFailedLoaded", adUnitId, errorCode, errorMessage);
	}

	public static void onBannerFailedLoaded(String adUnitId, int errorCode, String errorMessage) {
		NativeRecord.record("onBannerFailedLoaded", adUnitId, errorCode, errorMessage);
	}

	public static void onAdClicked(int platform, String networkName, String adUnitId, String networkPlacement,
			String placement, int format) {
		NativeRecord.record("onAdClicked", platform, networkName, adUnitId, networkPlacement, placement, format);
	}

	public static void onAdImpression(int platform, String networkName, String adUnitId, String networkPlacement,
			String placement, int format, float revenue) {
		NativeRecord.record("onAdImpression", platform, networkName, adUnitId, networkPlacement, placement, format, revenue);
	}
}
