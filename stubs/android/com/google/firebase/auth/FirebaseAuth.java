/*
 * Stand-in for Firebase Auth (the SDK cannot be had here): an in-memory sign-in service, one per
 * process. Anonymous sign-in makes a new user; a credential signs in the user it is linked to, or a
 * new user holding it. Calls to the service fail when the device is offline.
 */
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;

import org.cocos2dx.host.StandIn;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

public class FirebaseAuth {
	private static final String ID_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
	private static final SecureRandom random = new SecureRandom();
	private static FirebaseAuth instance;
	/** The users the service knows by the credentials linked to them. */
	final Map<String, FirebaseUser> linked = new HashMap<>();
	private FirebaseUser currentUser;

	public static synchronized FirebaseAuth getInstance() {
		if (instance == null) {
			instance = new FirebaseAuth();
		}
		return instance;
	}

	public FirebaseUser getCurrentUser() {
		return currentUser;
	}

	public Task<AuthResult> signInAnonymously() {
		if (StandIn.isOnline()) {
			currentUser = newUser();
		}
		return result(StandIn.isOnline() ? null : StandIn.offline("FirebaseAuth"));
	}

	public Task<AuthResult> signInWithCredential(AuthCredential credential) {
		if (!StandIn.isOnline()) {
			return result(StandIn.offline("FirebaseAuth"));
		}
		FirebaseUser user = linked.get(credential.key());
		if (user == null) {
			user = newUser();
			user.credentials.add(credential);
			linked.put(credential.key(), user);
		}
		currentUser = user;
		return result(null);
	}

	public void signOut() {
		currentUser = null;
	}

	private FirebaseUser newUser() {
		StringBuilder uid = new StringBuilder();
		for (int i = 0; i < 28; i++) {
			uid.append(ID_CHARS.charAt(random.nextInt(ID_CHARS.length())));
		}
		return new FirebaseUser(this, uid.toString());
	}

	static Task<AuthResult> result(Exception error) {
		return StandIn.task(new AuthResult() {
		}, error);
	}
}
