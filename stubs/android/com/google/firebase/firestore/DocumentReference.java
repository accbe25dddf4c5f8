/*
 * Stand-in for Firestore's DocumentReference (the SDK cannot be had here): reads, writes and
 * listens to one document of the in-memory store.
 */
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;

import org.cocos2dx.host.StandIn;

import java.util.HashMap;
import java.util.Map;

public class DocumentReference {
	private final FirebaseFirestore store;
	private final String collection;
	private final String id;

	DocumentReference(FirebaseFirestore store, String collection, String id) {
		this.store = store;
		this.collection = collection;
		this.id = id;
	}

	public String getId() {
		return id;
	}

	public Task<DocumentSnapshot> get() {
		FirebaseFirestoreException error = FirebaseFirestore.offline();
		return StandIn.task(error != null ? null : new DocumentSnapshot(collection, id, store.read(collection, id)), error);
	}

	/** Replaces the whole document. */
	@SuppressWarnings("unchecked")
	public Task<Void> set(Map<String, Object> data) {
		FirebaseFirestoreException error = FirebaseFirestore.offline();
		if (error == null) {
			store.write(collection, id, (Map<String, Object>) FirebaseFirestore.store(data, FirebaseFirestore.serverTime()));
		}
		return StandIn.task(null, error);
	}

	/** Merges the given top-level fields into an existing document. */
	@SuppressWarnings("unchecked")
	public Task<Void> update(Map<String, Object> data) {
		FirebaseFirestoreException error = FirebaseFirestore.offline();
		Map<String, Object> stored = store.read(collection, id);
		if (error == null && stored == null) {
			error = new FirebaseFirestoreException("No document to update: " + collection + "/" + id,
					FirebaseFirestoreException.Code.NOT_FOUND, null);
		}
		if (error == null) {
			Map<String, Object> merged = new HashMap<>(stored);
			merged.putAll((Map<String, Object>) FirebaseFirestore.store(data, FirebaseFirestore.serverTime()));
			store.write(collection, id, merged);
		}
		return StandIn.task(null, error);
	}

	public Task<Void> update(String field, Object value, Object... moreFieldsAndValues) {
		Map<String, Object> data = new HashMap<>();
		data.put(field, value);
		for (int i = 0; i + 1 < moreFieldsAndValues.length; i += 2) {
			data.put((String) moreFieldsAndValues[i], moreFieldsAndValues[i + 1]);
		}
		return update(data);
	}

	/** The listener gets the document now, then after each write to it, until removed. */
	public ListenerRegistration addSnapshotListener(EventListener<DocumentSnapshot> listener) {
		return store.listen(collection, id, listener);
	}
}
