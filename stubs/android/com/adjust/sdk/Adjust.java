/*
 * Stand-in for the Adjust SDK's Adjust (Adjust's servers cannot be had here): tracked events are kept, in
 * order, where a test can read them (the real SDK queues them for its server).
 */
package com.adjust.sdk;

import java.util.ArrayList;
import java.util.List;

public class Adjust {
	private static final List<AdjustEvent> tracked = new ArrayList<>();

	public static synchronized void trackEvent(AdjustEvent event) {
		tracked.add(event);
	}

	/** Stand-in record: the events tracked so far. */
	public static synchronized List<AdjustEvent> tracked() {
		return new ArrayList<>(tracked);
	}
}
