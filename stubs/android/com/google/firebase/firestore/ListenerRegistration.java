/*
 * Stand-in for Firestore's ListenerRegistration (the SDK cannot be had here): stops a snapshot
 * listener.
 */
package com.google.firebase.firestore;

public interface ListenerRegistration {
	void remove();
}
