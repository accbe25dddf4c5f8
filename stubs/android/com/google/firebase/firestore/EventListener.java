/*
 * Stand-in for Firestore's EventListener (the SDK cannot be had here): receives a snapshot, or the
 * error that ends the listening.
 */
package com.google.firebase.firestore;

public interface EventListener<T> {
	void onEvent(T value, FirebaseFirestoreException error);
}
