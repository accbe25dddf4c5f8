/*
 * Stand-in for the Firestore client (the SDK cannot be had here): a small in-memory database, one
 * per process, that every server of the app and the tests (playing the game's server or the other
 * player) share. Writes apply at once; calls fail with UNAVAILABLE when the device is offline.
 */
package com.google.firebase.firestore;

import com.google.firebase.Timestamp;

import org.cocos2dx.host.StandIn;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class FirebaseFirestore {
	private static FirebaseFirestore instance;
	final Map<String, TreeMap<String, Map<String, Object>>> collections = new HashMap<>();
	private final Map<String, List<Listening>> listeners = new HashMap<>();
	FirebaseFirestoreSettings settings = new FirebaseFirestoreSettings.Builder().build();

	public static synchronized FirebaseFirestore getInstance() {
		if (instance == null) {
			instance = new FirebaseFirestore();
		}
		return instance;
	}

	public void setFirestoreSettings(FirebaseFirestoreSettings settings) {
		this.settings = settings;
	}

	public CollectionReference collection(String collectionPath) {
		return new CollectionReference(this, collectionPath);
	}

	Map<String, Object> read(String collection, String id) {
		TreeMap<String, Map<String, Object>> documents = collections.get(collection);
		return documents == null ? null : documents.get(id);
	}

	/** Stores a document (already converted by store()) and tells that document's listeners. */
	void write(String collection, String id, Map<String, Object> data) {
		collections.computeIfAbsent(collection, name -> new TreeMap<>()).put(id, data);
		DocumentSnapshot snapshot = new DocumentSnapshot(collection, id, data);
		for (Listening listening : new ArrayList<>(listeners.getOrDefault(collection + "/" + id, new ArrayList<>()))) {
			listening.deliver(snapshot, null);
		}
	}

	ListenerRegistration listen(String collection, String id, EventListener<DocumentSnapshot> listener) {
		Listening listening = new Listening(listener, collection + "/" + id);
		FirebaseFirestoreException error = offline();
		if (error == null) {
			listeners.computeIfAbsent(listening.path, path -> new ArrayList<>()).add(listening);
			listening.deliver(new DocumentSnapshot(collection, id, read(collection, id)), null);
		} else {
			listening.deliver(null, error);
		}
		return listening;
	}

	/** The failure a call meets when the device has no network, or null when online. */
	static FirebaseFirestoreException offline() {
		return StandIn.isOnline() ? null : new FirebaseFirestoreException("Failed to reach Firestore because the client is offline.",
				FirebaseFirestoreException.Code.UNAVAILABLE, StandIn.offline("Firestore"));
	}

	/** A deep copy as Firestore stores values: whole numbers as Long, fractions as Double, ArrayList, HashMap. */
	static Object store(Object value, Timestamp now) {
		if (value instanceof Integer || value instanceof Long || value instanceof Short || value instanceof Byte) {
			return ((Number) value).longValue();
		}
		if (value instanceof Number) {
			return ((Number) value).doubleValue();
		}
		if (value == FieldValue.SERVER_TIMESTAMP) {
			return now;
		}
		if (value instanceof List) {
			ArrayList<Object> list = new ArrayList<>();
			for (Object item : (List<?>) value) {
				list.add(store(item, now));
			}
			return list;
		}
		if (value instanceof Map) {
			HashMap<String, Object> map = new HashMap<>();
			for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
				map.put(entry.getKey().toString(), store(entry.getValue(), now));
			}
			return map;
		}
		return value;
	}

	static Timestamp serverTime() {
		long millis = System.currentTimeMillis();
		return new Timestamp(millis / 1000, (int) (millis % 1000) * 1000000);
	}

	private final class Listening implements ListenerRegistration {
		final EventListener<DocumentSnapshot> listener;
		final String path;
		boolean removed;

		Listening(EventListener<DocumentSnapshot> listener, String path) {
			this.listener = listener;
			this.path = path;
		}

		void deliver(DocumentSnapshot snapshot, FirebaseFirestoreException error) {
			StandIn.post(() -> {
				if (!removed) {
					listener.onEvent(snapshot, error);
				}
			});
		}

		@Override
		public void remove() {
			removed = true;
			List<Listening> list = listeners.get(path);
			if (list != null) {
				list.remove(this);
			}
		}
	}
}
