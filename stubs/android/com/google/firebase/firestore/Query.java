/*
 * Stand-in for Firestore's Query (the SDK cannot be had here): equality and range filters, orders
 * and a limit, run over one collection of the in-memory store. Numbers compare by value whatever
 * their type; a document lacking a filtered or ordered field is left out, as in Firestore.
 */
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.firebase.Timestamp;

import org.cocos2dx.host.StandIn;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

public class Query {
	public enum Direction {
		ASCENDING, DESCENDING
	}

	final FirebaseFirestore store;
	final String collection;
	/** {field, sign, value}: the document's value compared with value must have the sign (or be 0). */
	private final List<Object[]> filters = new ArrayList<>();
	private final List<Object[]> orders = new ArrayList<>();
	private long limit = -1;

	Query(FirebaseFirestore store, String collection) {
		this.store = store;
		this.collection = collection;
	}

	private Query copy() {
		Query query = new Query(store, collection);
		query.filters.addAll(filters);
		query.orders.addAll(orders);
		query.limit = limit;
		return query;
	}

	private Query where(String field, int sign, Object value) {
		Query query = copy();
		query.filters.add(new Object[] {field, sign, FirebaseFirestore.store(value, null)});
		return query;
	}

	public Query whereEqualTo(String field, Object value) {
		return where(field, 0, value);
	}

	public Query whereGreaterThanOrEqualTo(String field, Object value) {
		return where(field, 1, value);
	}

	public Query whereLessThanOrEqualTo(String field, Object value) {
		return where(field, -1, value);
	}

	public Query orderBy(String field, Direction direction) {
		Query query = copy();
		query.orders.add(new Object[] {field, direction});
		return query;
	}

	public Query limit(long limit) {
		Query query = copy();
		query.limit = limit;
		return query;
	}

	public Task<QuerySnapshot> get() {
		FirebaseFirestoreException error = FirebaseFirestore.offline();
		if (error != null) {
			return StandIn.task(null, error);
		}
		List<Map.Entry<String, Map<String, Object>>> found = new ArrayList<>();
		for (Map.Entry<String, Map<String, Object>> document : store.collections.getOrDefault(collection, new TreeMap<>()).entrySet()) {
			if (matches(document.getValue())) {
				found.add(document);
			}
		}
		// stable sort over documents kept in id order, so ties stay in id order
		found.sort((a, b) -> {
			for (Object[] order : orders) {
				Integer result = compare(a.getValue().get(order[0]), b.getValue().get(order[0]));
				if (result != null && result != 0) {
					return order[1] == Direction.DESCENDING ? -result : result;
				}
			}
			return 0;
		});
		List<DocumentSnapshot> result = new ArrayList<>();
		for (Map.Entry<String, Map<String, Object>> document : found) {
			if (limit >= 0 && result.size() >= limit) {
				break;
			}
			result.add(new DocumentSnapshot(collection, document.getKey(), document.getValue()));
		}
		return StandIn.task(new QuerySnapshot(result), null);
	}

	private boolean matches(Map<String, Object> data) {
		for (Object[] filter : filters) {
			Integer result = data.containsKey(filter[0]) ? compare(data.get(filter[0]), filter[2]) : null;
			int sign = (Integer) filter[1];
			if (result == null || (sign == 0 ? result != 0 : Integer.signum(result) == -sign)) {
				return false;
			}
		}
		for (Object[] order : orders) {
			if (!data.containsKey(order[0])) {
				return false;
			}
		}
		return true;
	}

	/** The order of two stored values of one kind, or null when they cannot be compared. */
	private static Integer compare(Object a, Object b) {
		if (a instanceof Long && b instanceof Long) {
			return Long.compare((Long) a, (Long) b);
		}
		if (a instanceof Number && b instanceof Number) {
			return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
		}
		if (a instanceof String && b instanceof String) {
			return ((String) a).compareTo((String) b);
		}
		if (a instanceof Boolean && b instanceof Boolean) {
			return ((Boolean) a).compareTo((Boolean) b);
		}
		if (a instanceof Timestamp && b instanceof Timestamp) {
			Timestamp x = (Timestamp) a;
			Timestamp y = (Timestamp) b;
			return x.getSeconds() != y.getSeconds() ? Long.compare(x.getSeconds(), y.getSeconds()) : Integer.compare(x.getNanoseconds(), y.getNanoseconds());
		}
		return Objects.equals(a, b) ? Integer.valueOf(0) : null;
	}
}
