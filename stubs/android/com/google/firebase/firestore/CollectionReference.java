/*
 * Stand-in for Firestore's CollectionReference (the SDK cannot be had here): a collection of the
 * in-memory store, its documents and queries over it.
 */
package com.google.firebase.firestore;

import java.security.SecureRandom;

public class CollectionReference extends Query {
	private static final String ID_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
	private static final SecureRandom random = new SecureRandom();

	CollectionReference(FirebaseFirestore store, String collection) {
		super(store, collection);
	}

	public DocumentReference document(String documentPath) {
		return new DocumentReference(store, collection, documentPath);
	}

	/** A new document with a random 20-character id, made on the client as Firestore does. */
	public DocumentReference document() {
		StringBuilder id = new StringBuilder();
		for (int i = 0; i < 20; i++) {
			id.append(ID_CHARS.charAt(random.nextInt(ID_CHARS.length())));
		}
		return document(id.toString());
	}
}
