/*
 * Stand-in for AppLovin MAX's MaxAd (the SDK cannot be had here): a loaded ad, its unit, network, placement
 * and revenue.
 */
package com.applovin.mediation;

public final class MaxAd {
	private final String adUnitId;
	private final String networkName;
	private final String placement;
	private final double revenue;

	public MaxAd(String adUnitId, String networkName, String placement, double revenue) {
		this.adUnitId = adUnitId;
		this.networkName = networkName;
		this.placement = placement;
		this.revenue = revenue;
	}

	public String getAdUnitId() {
		return adUnitId;
	}

	public String getNetworkName() {
		return networkName;
	}

	public String getPlacement() {
		return placement;
	}

	public double getRevenue() {
		return revenue;
	}

	/** "network_placement": the unit id, as the ad is served under it; any other key gives the default. */
	public String getAdValue(String key, String defaultValue) {
		return "network_placement".equals(key) ? adUnitId : defaultValue;
	}
}
