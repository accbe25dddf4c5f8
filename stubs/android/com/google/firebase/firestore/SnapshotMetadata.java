/*
 * Stand-in for Firestore's SnapshotMetadata (the SDK cannot be had here): every write is applied
 * to the store at once, so no snapshot holds pending writes.
 */
package com.google.firebase.firestore;

public final class SnapshotMetadata {
	public boolean hasPendingWrites() {
		return false;
	}
}
