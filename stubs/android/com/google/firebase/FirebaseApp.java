/*
 * Stand-in for Firebase's FirebaseApp (Google's servers cannot be had here): initializeApp keeps the
 * context it was given, for a test to read.
 */
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {
	public static Context initializedWith;

	public static FirebaseApp initializeApp(Context context) {
		initializedWith = context;
		return new FirebaseApp();
	}
}
