/*
 * Stand-in for the Facebook SDK's AccessToken (the SDK cannot be had here): the current token is kept in the
 * app's shared preferences, as the SDK caches it, and is set by a login and cleared by a logout.
 */
package com.facebook;

import android.content.Context;
import android.content.SharedPreferences;

import org.cocos2dx.host.StandIn;

public final class AccessToken {
	private static final String PREFS = "com.facebook.AccessTokenManager.SharedPreferences";

	private final String token;
	private final String userId;
	private final long expiresAtMillis;

	public AccessToken(String token, String userId, long expiresAtMillis) {
		this.token = token;
		this.userId = userId;
		this.expiresAtMillis = expiresAtMillis;
	}

	private static SharedPreferences prefs() {
		return StandIn.context().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	public static AccessToken getCurrentAccessToken() {
		SharedPreferences prefs = prefs();
		String token = prefs.getString("token", null);
		return token == null ? null : new AccessToken(token, prefs.getString("user_id", ""), prefs.getLong("expires", 0));
	}

	public static void setCurrentAccessToken(AccessToken token) {
		SharedPreferences.Editor editor = prefs().edit().clear();
		if (token != null) {
			editor.putString("token", token.token).putString("user_id", token.userId).putLong("expires", token.expiresAtMillis);
		}
		editor.commit();
	}

	public boolean isExpired() {
		return System.currentTimeMillis() >= expiresAtMillis;
	}

	public String getUserId() {
		return userId;
	}

	public String getToken() {
		return token;
	}
}
