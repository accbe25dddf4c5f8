/*
 * Handles Firebase Cloud Messaging callbacks. A message's data payload is logged and followed by
 * scheduleJob, and its notification body is shown as a local notification through
 * sendNotification; a message carrying both payloads runs both branches. FCM calls
 * onMessageReceived for notification payloads only while the app is in the foreground, and in the
 * background the system tray shows them directly. onNewToken stores each new registration token
 * under FCM_TOKEN in the preferences file PushNotification also uses, then passes it to
 * sendRegistrationToServer.
 */
package org.cocos2dx.cpp;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import athena.studio.woody.battle.block.puzzle.multiplayer.R;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class RemoteNotification extends FirebaseMessagingService {

    private static final String PREFS_NAME = "Cocos2dxPrefsFile";
    private static final String TAG = "RemoteNotification";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        Log.d(TAG, "From: " + remoteMessage.getFrom());

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Log.d(TAG, "Message data payload: " + remoteMessage.getData());

            scheduleJob();

        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            Log.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
            sendNotification(remoteMessage.getNotification().getBody());

        }
    }

    /**
     * Called when the FCM registration token is generated or refreshed.
     */
    @Override
    public void onNewToken(String token) {
        Log.d(TAG, "Refreshed token");

        // Save the token in SharedPreferences
        Context context = getApplicationContext();
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Each new token overwrites the previous one, so the key holds only the latest token.
        editor.putString("FCM_TOKEN", token);
        editor.apply();

        sendRegistrationToServer(token);
    }

    private void scheduleJob() {
    }

    private void handleNow() {
        Log.d(TAG, "Short lived task is done.");
    }

    private void sendRegistrationToServer(String token) {
    }

    /**
     * Create and show a simple notification.
     *
     * @param messageBody text shown in the notification.
     */
    private void sendNotification(String messageBody) {
        // The intent and channel id are built from AppActivity.me, so that reference must be set
        // or this line throws.
        Intent intent = new Intent(AppActivity.me, AppActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Request code 0 with FLAG_ONE_SHOT means the tap intent can be sent only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(AppActivity.me, 0 /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);

        String channelId = AppActivity.me.getApplicationContext().getString(R.string.default_notification_channel_id);
        Log.d(TAG, "Channel ID = " + channelId);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // setDefaults and setPriority take effect only below Android O; from O on, the channel's
        // importance and settings decide sound and vibration.
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(AppActivity.me.getApplicationContext(), channelId)
                        .setSmallIcon(R.drawable.ic_action_name)
                        .setContentTitle(getString(R.string.app_name))
                        .setContentText(messageBody)
                        .setAutoCancel(true)
                        .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE)
                        .setPriority(Notification.PRIORITY_MAX)
                        .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Since android Oreo notification channel is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel uses the id from the string resource, and re-creating an existing
            // channel keeps its earlier settings.
            NotificationChannel channel = new NotificationChannel(channelId,
                    "Channel human readable title",
                    NotificationManager.IMPORTANCE_HIGH);
            channel.enableLights(true);
            channel.setLightColor(Color.CYAN);
            channel.enableVibration(true);
            notificationManager.createNotificationChannel(channel);
        }

        // The fixed id 1980 differs from PushNotification's 900, so remote messages replace each
        // other but not the local reminders.
        notificationManager.notify(1980, notificationBuilder.build());
    }
}
