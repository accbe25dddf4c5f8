/*
 * Stand-in for Firebase Dynamic Links' short link result (Google's servers cannot be had here): the
 * short link the link server issued and its preview page.
 */
package com.google.firebase.dynamiclinks;

import android.net.Uri;

public class ShortDynamicLink {
	private final Uri shortLink;

	ShortDynamicLink(Uri shortLink) {
		this.shortLink = shortLink;
	}

	public Uri getShortLink() {
		return shortLink;
	}

	public Uri getPreviewLink() {
		return shortLink.buildUpon().appendQueryParameter("d", "1").build();
	}
}
