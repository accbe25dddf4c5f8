/*
 * Stand-in for Firebase's Timestamp (the SDK cannot be had here): a point in time as seconds and
 * nanoseconds since the epoch, as Firestore stores it.
 */
package com.google.firebase;

public final class Timestamp {
	private final long seconds;
	private final int nanoseconds;

	public Timestamp(long seconds, int nanoseconds) {
		this.seconds = seconds;
		this.nanoseconds = nanoseconds;
	}

	public long getSeconds() {
		return seconds;
	}

	public int getNanoseconds() {
		return nanoseconds;
	}

	@Override
	public String toString() {
		return "Timestamp(seconds=" + seconds + ", nanoseconds=" + nanoseconds + ")";
	}
}
