/*
 * Stand-in for Firestore's DocumentSnapshot (the SDK cannot be had here): one document as read,
 * with no data when it does not exist; every value handed out is a copy.
 */
package com.google.firebase.firestore;

import java.util.Map;

public class DocumentSnapshot {
	public enum ServerTimestampBehavior {
		NONE, ESTIMATE, PREVIOUS
	}

	private final String collection;
	private final String id;
	private final Map<String, Object> data;

	DocumentSnapshot(String collection, String id, Map<String, Object> data) {
		this.collection = collection;
		this.id = id;
		this.data = data;
	}

	public String getId() {
		return id;
	}

	@SuppressWarnings("unchecked")
	public Map<String, Object> getData() {
		return data == null ? null : (Map<String, Object>) FirebaseFirestore.store(data, null);
	}

	public boolean contains(String field) {
		return data != null && data.containsKey(field);
	}

	public Object get(String field) {
		return data == null ? null : FirebaseFirestore.store(data.get(field), null);
	}

	/** Server timestamps are set when the write applies, so none is ever pending. */
	public Object get(String field, ServerTimestampBehavior behavior) {
		return get(field);
	}

	public SnapshotMetadata getMetadata() {
		return new SnapshotMetadata();
	}

	@Override
	public String toString() {
		return "DocumentSnapshot{key=" + collection + "/" + id + ", doc=" + data + "}";
	}
}
