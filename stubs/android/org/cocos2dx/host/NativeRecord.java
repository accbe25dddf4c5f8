/*
 * Stand-in glue, not part of the app: the record of what reached the C++ game's side. The native-side
 * shadows, AndroidNDKHelper and NativeAdListener add each call here, in order, with its arguments; the
 * launcher prints it and tests read it. The natives that return a value answer what a caller set here.
 */
package org.cocos2dx.host;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class NativeRecord {
	public static final class Call {
		public final String name;
		public final Object[] args;

		Call(String name, Object[] args) {
			this.name = name;
			this.args = args;
		}

		@Override
		public String toString() {
			return name + Arrays.deepToString(args);
		}
	}

	private static final List<Call> calls = new ArrayList<>();
	private static final Map<String, Object> answers = new HashMap<>();

	private NativeRecord() {
	}

	public static synchronized void record(String name, Object... args) {
		calls.add(new Call(name, args));
	}

	public static synchronized List<Call> calls() {
		return new ArrayList<>(calls);
	}

	/** The calls of one name, in order. */
	public static synchronized List<Call> named(String name) {
		List<Call> found = new ArrayList<>();
		for (Call call : calls) {
			if (call.name.equals(name)) {
				found.add(call);
			}
		}
		return found;
	}

	/** Sets what a native that returns a value answers. */
	public static synchronized void answer(String name, Object value) {
		answers.put(name, value);
	}

	@SuppressWarnings("unchecked")
	public static synchronized <T> T answerOf(String name, T fallback) {
		return answers.containsKey(name) ? (T) answers.get(name) : fallback;
	}

	public static synchronized void clear() {
		calls.clear();
		answers.clear();
	}
}
