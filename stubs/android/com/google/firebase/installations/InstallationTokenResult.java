/*
 * Stand-in for Firebase Installations' token result (Google's servers cannot be had here): the token
 * issued for this install.
 */
package com.google.firebase.installations;

public class InstallationTokenResult {
	private final String token;

	InstallationTokenResult(String token) {
		this.token = token;
	}

	public String getToken() {
		return token;
	}
}
