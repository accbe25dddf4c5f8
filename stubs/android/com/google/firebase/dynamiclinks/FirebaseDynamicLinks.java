/*
 * Stand-in for Firebase Dynamic Links (Google's servers cannot be had here): reads the deep link of an
 * opening intent; `server` is the link server's map from short code to long link.
 */
package com.google.firebase.dynamiclinks;

import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.tasks.Task;

import org.cocos2dx.host.StandIn;

import java.util.LinkedHashMap;
import java.util.Map;

public class FirebaseDynamicLinks {
	private static final FirebaseDynamicLinks instance = new FirebaseDynamicLinks();
	/** The link server: short code to the long link it stands for. */
	public static final Map<String, Uri> server = new LinkedHashMap<>();

	public static FirebaseDynamicLinks getInstance() {
		return instance;
	}

	/** The deep link the intent opened the app with: the link's `link` parameter, or the data itself; else null. */
	public Task<PendingDynamicLinkData> getDynamicLink(Intent intent) {
		Uri data = intent == null ? null : intent.getData();
		PendingDynamicLinkData found = null;
		if (data != null) {
			String link = data.isHierarchical() ? data.getQueryParameter("link") : null;
			found = new PendingDynamicLinkData(link != null ? Uri.parse(link) : data);
		}
		return StandIn.task(found, null);
	}

	public DynamicLink.Builder createDynamicLink() {
		return new DynamicLink.Builder();
	}
}
