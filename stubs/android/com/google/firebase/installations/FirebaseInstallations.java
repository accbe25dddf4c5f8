/*
 * Stand-in for Firebase Installations (Google's servers cannot be had here): one install per running
 * application, whose server issues it a token (a new one on a forced refresh); fails offline.
 */
package com.google.firebase.installations;

import android.content.Context;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import org.cocos2dx.host.StandIn;

import java.util.UUID;

public class FirebaseInstallations {
	private static FirebaseInstallations instance;

	private final Context app = StandIn.context();
	private final String installationId = UUID.randomUUID().toString();
	private String token;
	private int issued;

	public static synchronized FirebaseInstallations getInstance() {
		if (instance == null || instance.app != StandIn.context()) {
			instance = new FirebaseInstallations();
		}
		return instance;
	}

	public Task<InstallationTokenResult> getToken(boolean forceRefresh) {
		TaskCompletionSource<InstallationTokenResult> source = new TaskCompletionSource<>();
		if (!StandIn.isOnline()) {
			StandIn.post(() -> source.setException(StandIn.offline("Firebase Installations")));
			return source.getTask();
		}
		if (token == null || forceRefresh) {
			token = installationId + ":" + (++issued);
		}
		InstallationTokenResult result = new InstallationTokenResult(token);
		StandIn.post(() -> source.setResult(result));
		return source.getTask();
	}
}
