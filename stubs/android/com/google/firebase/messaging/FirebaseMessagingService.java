/*
 * Stand-in for Firebase Messaging's service (Google's servers cannot be had here): a delivered push
 * (RECEIVE) reaches onMessageReceived, a new registration token (NEW_TOKEN) reaches onNewToken.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		String action = intent == null ? null : intent.getAction();
		if ("com.google.android.c2dm.intent.RECEIVE".equals(action)) {
			Bundle extras = intent.getExtras();
			onMessageReceived(new RemoteMessage(extras == null ? new Bundle() : extras));
		} else if ("com.google.firebase.messaging.NEW_TOKEN".equals(action)) {
			onNewToken(intent.getStringExtra("token"));
		}
		stopSelf(startId);
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	public void onMessageReceived(RemoteMessage message) {
	}

	public void onNewToken(String token) {
	}
}
