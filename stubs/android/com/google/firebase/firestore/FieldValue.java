/*
 * Stand-in for Firestore's FieldValue (the SDK cannot be had here): the server-timestamp marker,
 * which the store replaces by its own time when the write is applied.
 */
package com.google.firebase.firestore;

public final class FieldValue {
	static final FieldValue SERVER_TIMESTAMP = new FieldValue();

	private FieldValue() {
	}

	public static FieldValue serverTimestamp() {
		return SERVER_TIMESTAMP;
	}
}
