/*
 * Stand-in for Firestore's FirebaseFirestoreSettings (the SDK cannot be had here): the client
 * settings the app sets; the in-memory store has no disk cache, so they change nothing.
 */
package com.google.firebase.firestore;

public final class FirebaseFirestoreSettings {
	final boolean persistenceEnabled;

	FirebaseFirestoreSettings(boolean persistenceEnabled) {
		this.persistenceEnabled = persistenceEnabled;
	}

	public static final class Builder {
		private boolean persistenceEnabled = true;

		public Builder setPersistenceEnabled(boolean enabled) {
			persistenceEnabled = enabled;
			return this;
		}

		public FirebaseFirestoreSettings build() {
			return new FirebaseFirestoreSettings(persistenceEnabled);
		}
	}
}
