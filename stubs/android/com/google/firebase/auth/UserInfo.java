/*
 * Stand-in for Firebase Auth's UserInfo (the SDK cannot be had here): one sign-in provider linked
 * to a user.
 */
package com.google.firebase.auth;

public interface UserInfo {
	String getProviderId();
}
