/*
 * Stand-in for the Helpshift SDK's Helpshift (its support service cannot be had here): each FAQ request is
 * kept with its configuration (custom metadata included) where a test can read it.
 */
package com.helpshift;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class Helpshift {
	private static final List<Map<String, Object>> faqRequests = new ArrayList<>();

	public static synchronized void showFAQs(Activity activity, Map<String, Object> config) {
		faqRequests.add(config);
	}

	/** Stand-in record: the configuration of each showFAQs call, in order. */
	public static synchronized List<Map<String, Object>> faqRequests() {
		return new ArrayList<>(faqRequests);
	}
}
