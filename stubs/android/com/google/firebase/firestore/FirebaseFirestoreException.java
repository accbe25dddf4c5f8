/*
 * Stand-in for Firestore's FirebaseFirestoreException (the SDK cannot be had here): a failed
 * call and its status code (the gRPC status numbers Firestore uses).
 */
package com.google.firebase.firestore;

public class FirebaseFirestoreException extends Exception {
	public enum Code {
		OK, CANCELLED, UNKNOWN, INVALID_ARGUMENT, DEADLINE_EXCEEDED, NOT_FOUND, ALREADY_EXISTS,
		PERMISSION_DENIED, RESOURCE_EXHAUSTED, FAILED_PRECONDITION, ABORTED, OUT_OF_RANGE,
		UNIMPLEMENTED, INTERNAL, UNAVAILABLE, DATA_LOSS, UNAUTHENTICATED;

		public int value() {
			return ordinal();
		}

		public static Code fromValue(int value) {
			return value >= 0 && value < values().length ? values()[value] : UNKNOWN;
		}
	}

	private final Code code;

	public FirebaseFirestoreException(String detailMessage, Code code, Throwable cause) {
		super(detailMessage, cause);
		this.code = code;
	}

	public Code getCode() {
		return code;
	}
}
