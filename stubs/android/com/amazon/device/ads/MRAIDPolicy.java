/*
 * Stand-in for Amazon APS's MRAIDPolicy (the SDK cannot be had here).
 */
package com.amazon.device.ads;

public enum MRAIDPolicy {
	CUSTOM
}
