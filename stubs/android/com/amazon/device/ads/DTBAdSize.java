/*
 * Stand-in for Amazon APS's DTBAdSize (the SDK cannot be had here): a slot and its size; DTBVideo a video slot.
 */
package com.amazon.device.ads;

public class DTBAdSize {
	private final int width;
	private final int height;
	private final String slotUUID;

	public DTBAdSize(int width, int height, String slotUUID) {
		this.width = width;
		this.height = height;
		this.slotUUID = slotUUID;
	}

	public static class DTBVideo extends DTBAdSize {
		public DTBVideo(int playerWidth, int playerHeight, String slotUUID) {
			super(playerWidth, playerHeight, slotUUID);
		}
	}
}
