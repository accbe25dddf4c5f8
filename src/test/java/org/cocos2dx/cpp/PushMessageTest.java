/*
 * Feeds Firebase Cloud Messaging intents to RemoteNotification through Robolectric's service
 * controller. A push carrying a notification body is expected to post notification 1980 on the
 * "puzzle_battle_default" channel, titled with the app name and opening AppActivity when tapped. A
 * data-only push is expected to post nothing, and a new-token intent is expected to store the
 * token in the Cocos2dx preferences.
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPendingIntent;

@RunWith(RobolectricTestRunner.class)
public class PushMessageTest {
	private final Context app = RuntimeEnvironment.getApplication();
	private NotificationManager notifications;

	@Before
	public void start() throws Exception {
		// Runs before the launch so that the launch starts from the state this helper sets.
		DynamicLinksTest.newProcess();
		TestHost.launch();
		notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/** Delivers an intent to the messaging service as the host does. */
	private static void deliver(Intent intent) {
		// create() followed by startCommand() hands the intent to onStartCommand, the way a
		// started service receives it.
		Robolectric.buildService(RemoteNotification.class, intent).create().startCommand(0, 1);
	}

	private static Intent push() {
		// This action with a "from" extra is the form the messaging service treats as an incoming
		// push.
		return new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("from", "1234567890");
	}

	@Test
	public void pushMessageShowsANotificationThatOpensTheGameAndNewTokenIsStored() {
		deliver(push().putExtra("gcm.notification.body", "Your gift is waiting"));

		Notification shown = shadowOf(notifications).getNotification(1980);
		assertEquals(app.getString(athena.studio.woody.battle.block.puzzle.multiplayer.R.string.app_name),
				shown.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Your gift is waiting", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals("puzzle_battle_default", shown.getChannelId());
		ShadowPendingIntent tap = shadowOf(shown.contentIntent);
		assertTrue(tap.isActivityIntent());
		assertEquals(new ComponentName(app, AppActivity.class), tap.getSavedIntent().getComponent());

		deliver(new Intent("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", "tok-42"));
		assertEquals("tok-42", app.getSharedPreferences("Cocos2dxPrefsFile", Context.MODE_PRIVATE).getString("FCM_TOKEN", null));
	}

	@Test
	public void dataOnlyMessagePostsNothing() {
		// With no gcm.notification body extra the push is data-only, so the notification manager
		// is expected to stay empty.
		deliver(push().putExtra("room", "R1"));
		assertEquals(0, shadowOf(notifications).size());
	}
}
