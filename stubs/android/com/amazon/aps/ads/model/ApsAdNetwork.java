/*
 * Stand-in for Amazon APS's ApsAdNetwork (the SDK cannot be had here): the mediator a bid is made for.
 */
package com.amazon.aps.ads.model;

public enum ApsAdNetwork {
	MAX
}
