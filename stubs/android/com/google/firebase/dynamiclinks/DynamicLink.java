/*
 * Stand-in for Firebase Dynamic Links' link builder (Google's servers cannot be had here): builds the
 * long link locally; a short link comes from the link server map in FirebaseDynamicLinks, offline fails.
 */
package com.google.firebase.dynamiclinks;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import org.cocos2dx.host.StandIn;

import java.util.Map;

/**
 * Builds dynamic links: buildDynamicLink puts the deep link, apn and ibi as the query of the
 * domain prefix, and buildShortDynamicLink, instead of asking Google's server as Firebase does,
 * shortens in process through FirebaseDynamicLinks.server, reusing the code of an equal long link
 * or adding the next base-36 code, counting up from "100", and completes its task in a posted
 * callback.
 */
public class DynamicLink {
	private final Uri uri;

	DynamicLink(Uri uri) {
		this.uri = uri;
	}

	public Uri getUri() {
		return uri;
	}

	public static class IosParameters {
		final String bundleId;

		IosParameters(String bundleId) {
			this.bundleId = bundleId;
		}

		public static class Builder {
			private final String bundleId;

			public Builder(String bundleId) {
				this.bundleId = bundleId;
			}

			public IosParameters build() {
				return new IosParameters(bundleId);
			}
		}
	}

	public static class AndroidParameters {
		final String packageName;

		AndroidParameters(String packageName) {
			this.packageName = packageName;
		}

		public static class Builder {
			private final String packageName;

			public Builder(String packageName) {
				this.packageName = packageName;
			}

			public AndroidParameters build() {
				return new AndroidParameters(packageName);
			}
		}
	}

	public static class Builder {
		private Uri link;
		private String domainUriPrefix;
		private IosParameters ios;
		private AndroidParameters android;
		private Uri longLink;

		public Builder setLink(Uri link) {
			this.link = link;
			return this;
		}

		public Builder setDomainUriPrefix(String prefix) {
			domainUriPrefix = prefix;
			return this;
		}

		public Builder setIosParameters(IosParameters parameters) {
			ios = parameters;
			return this;
		}

		public Builder setAndroidParameters(AndroidParameters parameters) {
			android = parameters;
			return this;
		}

		public Builder setLongLink(Uri longLink) {
			this.longLink = longLink;
			return this;
		}

		/** The long link: the domain prefix with the deep link and the app parameters as its query. */
		public DynamicLink buildDynamicLink() {
			Uri.Builder uri = Uri.parse(domainUriPrefix).buildUpon().appendPath("");
			if (link != null) {
				uri.appendQueryParameter("link", link.toString());
			}
			if (android != null) {
				uri.appendQueryParameter("apn", android.packageName);
			}
			if (ios != null) {
				uri.appendQueryParameter("ibi", ios.bundleId);
			}
			return new DynamicLink(uri.build());
		}

		/** Asks the link server for a short link; it refuses a long link with no domain or no `link`. */
		public Task<ShortDynamicLink> buildShortDynamicLink() {
			TaskCompletionSource<ShortDynamicLink> source = new TaskCompletionSource<>();
			Exception failure = null;
			ShortDynamicLink result = null;
			Uri whole = longLink != null ? longLink : domainUriPrefix != null ? buildDynamicLink().getUri() : null;
			if (!StandIn.isOnline()) {
				failure = StandIn.offline("Dynamic Links");
			} else if (whole == null || whole.getHost() == null || whole.getQueryParameter("link") == null) {
				failure = new IllegalArgumentException("Invalid long dynamic link: " + whole);
			} else {
				result = new ShortDynamicLink(shorten(whole));
			}
			Exception error = failure;
			ShortDynamicLink made = result;
			StandIn.post(() -> {
				if (error != null) {
					source.setException(error);
				} else {
					source.setResult(made);
				}
			});
			return source.getTask();
		}

		private static Uri shorten(Uri whole) {
			Map<String, Uri> server = FirebaseDynamicLinks.server;
			String code = null;
			synchronized (server) {
				for (Map.Entry<String, Uri> entry : server.entrySet()) {
					if (entry.getValue().equals(whole)) {
						code = entry.getKey();
					}
				}
				if (code == null) {
					code = Integer.toString(1296 + server.size(), 36);
					server.put(code, whole);
				}
			}
			return new Uri.Builder().scheme(whole.getScheme()).authority(whole.getAuthority()).appendPath(code).build();
		}
	}
}
