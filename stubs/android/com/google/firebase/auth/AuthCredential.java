/*
 * Stand-in for Firebase Auth's AuthCredential (the SDK cannot be had here): a provider's proof of
 * identity; here the provider id and its access token name the identity.
 */
package com.google.firebase.auth;

public class AuthCredential {
	final String provider;
	final String token;

	AuthCredential(String provider, String token) {
		this.provider = provider;
		this.token = token;
	}

	String key() {
		return provider + ":" + token;
	}
}
