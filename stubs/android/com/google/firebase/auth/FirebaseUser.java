/*
 * Stand-in for Firebase Auth's FirebaseUser (the SDK cannot be had here): a user of the in-memory
 * sign-in service and the provider credentials linked to it.
 */
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;

import org.cocos2dx.host.StandIn;

import java.util.ArrayList;
import java.util.List;

public class FirebaseUser {
	private final FirebaseAuth auth;
	private final String uid;
	final List<AuthCredential> credentials = new ArrayList<>();

	FirebaseUser(FirebaseAuth auth, String uid) {
		this.auth = auth;
		this.uid = uid;
	}

	public String getUid() {
		return uid;
	}

	public List<UserInfo> getProviderData() {
		List<UserInfo> providers = new ArrayList<>();
		for (AuthCredential credential : credentials) {
			providers.add(() -> credential.provider);
		}
		return providers;
	}

	/** Fails when another user already holds the credential. */
	public Task<AuthResult> linkWithCredential(AuthCredential credential) {
		if (!StandIn.isOnline()) {
			return FirebaseAuth.result(StandIn.offline("FirebaseAuth"));
		}
		FirebaseUser holder = auth.linked.get(credential.key());
		if (holder != null && holder != this) {
			return FirebaseAuth.result(new Exception("This credential is already associated with a different user account."));
		}
		if (holder == null) {
			credentials.add(credential);
			auth.linked.put(credential.key(), this);
		}
		return FirebaseAuth.result(null);
	}

	/** Fails when the user has no credential of that provider. */
	public Task<AuthResult> unlink(String provider) {
		if (!StandIn.isOnline()) {
			return FirebaseAuth.result(StandIn.offline("FirebaseAuth"));
		}
		for (AuthCredential credential : credentials) {
			if (credential.provider.equals(provider)) {
				credentials.remove(credential);
				auth.linked.remove(credential.key());
				return FirebaseAuth.result(null);
			}
		}
		return FirebaseAuth.result(new Exception("User was not linked to an account with the given provider."));
	}
}
