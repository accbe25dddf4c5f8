/*
 * Checks PushNotification as both alarm scheduler and broadcast receiver. Its Set calls place
 * alarms whose PendingIntents carry the id and message. onReceive with such an intent posts a
 * notification under id 900 whose tap opens AppActivity, and a boot broadcast rearms reminders
 * from the saved Cocos2dx preferences. alarmIntent finds a scheduled alarm by its "id" extra, so
 * it returns null once that alarm is cancelled. Each test starts from a launched activity, which
 * also sets the device clock to the wall time that the day and hour scheduling relies on.
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowPendingIntent;

import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {
	private final Context app = RuntimeEnvironment.getApplication();
	private AlarmManager alarmManager;
	private NotificationManager notificationManager;

	@Before
	public void start() {
		TestHost.launch();
		alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		notificationManager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	private SharedPreferences cocosPrefs() {
		return app.getSharedPreferences("Cocos2dxPrefsFile", Context.MODE_PRIVATE);
	}

	private Intent alarmIntent(int id) {
		for (ScheduledAlarm alarm : shadowOf(alarmManager).getScheduledAlarms()) {
			Intent intent = shadowOf(alarm.operation).getSavedIntent();
			// The -1 default means an alarm without the extra never matches, since every id used
			// here is non-negative.
			if (intent.getIntExtra("id", -1) == id) {
				return intent;
			}
		}
		return null;
	}

	private static void assertOpensGame(Notification notification, int id) {
		ShadowPendingIntent tap = shadowOf(notification.contentIntent);
		assertTrue(tap.isActivityIntent());
		Intent opened = tap.getSavedIntent();
		assertEquals(new ComponentName(RuntimeEnvironment.getApplication(), AppActivity.class), opened.getComponent());
		// The default of 100 makes a missing extra fail the check, because every expected id here
		// differs from 100.
		assertEquals(id, opened.getIntExtra("id", 100));
	}

	@Test
	public void dueAlarmPostsItsNotificationAndTapOpensTheGame() {
		PushNotification.SetNotificationDelayMs(app, 2, 60_000L, "Puzzle Battle", "Your gift has arrived!");
		Intent due = alarmIntent(2);

		// Handing the saved intent to onReceive stands for the alarm going off, with no waiting on
		// the clock.
		new PushNotification().onReceive(app, due);

		// Every post is expected under the single id 900, so a later post replaces the earlier
		// one, as the check after id 13 relies on.
		Notification posted = shadowOf(notificationManager).getNotification(900);
		assertEquals("Puzzle Battle", posted.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Your gift has arrived!", posted.extras.getString(Notification.EXTRA_TEXT));
		// The default is true, so the check also fails when the flag is missing; firing is
		// expected to clear id 2's ready flag.
		assertFalse(cocosPrefs().getBoolean(PushNotification.NOTIFICATION_READY_KEY + 2, true));
		assertOpensGame(posted, 2);

		// a reminder set for a day and an hour posts with its title too
		PushNotification.SetNotification(app, 13, "Puzzle Battle", "Your battle is ready", Calendar.getInstance().get(Calendar.DATE) + 1, 17, 30);
		new PushNotification().onReceive(app, alarmIntent(13));
		assertEquals("Puzzle Battle", shadowOf(notificationManager).getNotification(900).extras.getString(Notification.EXTRA_TITLE));
	}

	@Test
	public void bootRearmsTheSavedRemindersStillDue() {
		PushNotification.SetNotificationDelayMs(app, 2, 60_000L, "Puzzle Battle", "gift");
		PushNotification.SetNotificationDelayMs(app, 3, 120_000L, "Puzzle Battle", "recall");
		// Worked case for the rearm: id 3 is marked not ready, so it is skipped; id 5 is ready but
		// its saved time of 1000 ms after the epoch is long past; that leaves only id 2, hence one
		// alarm.
		cocosPrefs().edit().putInt(PushNotification.NOTIFICATION_COUNT_KEY, 23)
				.putBoolean(PushNotification.NOTIFICATION_READY_KEY + 3, false)
				.putBoolean(PushNotification.NOTIFICATION_READY_KEY + 5, true)
				.putLong(PushNotification.NOTIFICATION_TIME_KEY + 5, 1000L).commit();
		// Emptying the queue first means every alarm seen after the boot broadcast comes from the
		// rearm.
		PushNotification.CancelAllNotifications();
		assertTrue(shadowOf(alarmManager).getScheduledAlarms().isEmpty());

		new PushNotification().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));

		List<ScheduledAlarm> rearmed = shadowOf(alarmManager).getScheduledAlarms();
		assertEquals(1, rearmed.size());
		assertEquals("gift", alarmIntent(2).getStringExtra("message"));
	}

	@Test
	public void directNotificationCalls() {
		PushNotification.NotifyMessage(app, "A friend is waiting");
		Notification posted = shadowOf(notificationManager).getNotification(900);
		assertEquals("A friend is waiting", posted.extras.getString(Notification.EXTRA_TEXT));
		assertTrue(shadowOf(posted.contentIntent).isActivityIntent());
		// Masks out the other flag bits so only the immutable bit is compared.
		assertEquals(PendingIntent.FLAG_IMMUTABLE, shadowOf(posted.contentIntent).getFlags() & PendingIntent.FLAG_IMMUTABLE);

		// tomorrow 09:00; the day rolls over past the month's end
		int tomorrow = Calendar.getInstance().get(Calendar.DATE) + 1;
		// The return value is expected to be the id plus one when an alarm is scheduled, and the
		// id itself when nothing is scheduled, as the next call shows.
		assertEquals(8, PushNotification.SetNotification(app, 7, "Puzzle Battle", "later", tomorrow, 9, 0));
		assertEquals("later", alarmIntent(7).getStringExtra("message"));
		// a time already past schedules nothing and leaves the earlier alarm
		assertEquals(7, PushNotification.SetNotification(app, 7, "Puzzle Battle", "past", 1, 0, 0));
		assertEquals("later", alarmIntent(7).getStringExtra("message"));
		PushNotification.CancelPendingNotification(7);
		assertNull(alarmIntent(7));

		// With no message data set, the challenge format is expected to come from the app's string
		// resource.
		assertEquals(app.getString(athena.studio.woody.battle.block.puzzle.multiplayer.R.string.strChangedYou),
				PushNotification.getMessageFormatChallengeYou(app));
		PushNotification.setNotificationMessageData("a", "b", "c", "d", "e", "%s challenges you");
		assertEquals("%s challenges you", PushNotification.getMessageFormatChallengeYou(app));
		// Blanks the message data again, because it is set through a static call and would
		// otherwise carry into later tests.
		PushNotification.setNotificationMessageData("", "", "", "", "", "");
	}

	@Test
	public void preferenceReadsFallBackAcrossStoredTypes() {
		cocosPrefs().edit().putString("s", "7").putFloat("f", 2.9f).putBoolean("t", true).putLong("l", 5L)
				.putString("yes", "TRUE").putFloat("one", 1.0f).putFloat("two", 2.0f).putInt("i", 1).commit();
		// Expected conversions: the string "7" parses to 7, the float 2.9 truncates to 2, true
		// reads as 1, a stored long is not read and gives the default -1, and a missing key gives
		// the default.
		assertEquals(7, PushNotification.getIntegerForKey(app, "s", -1));
		assertEquals(2, PushNotification.getIntegerForKey(app, "f", -1));
		assertEquals(1, PushNotification.getIntegerForKey(app, "t", -1));
		assertEquals(-1, PushNotification.getIntegerForKey(app, "l", -1));
		assertEquals(4, PushNotification.getIntegerForKey(app, "missing", 4));
		// Expected boolean reads: the string "TRUE" is true, the float 1.0 is false, 2.0 is true,
		// the int 1 is false, and a missing key gives the default.
		assertTrue(PushNotification.getBoolForKey(app, "yes", false));
		assertFalse(PushNotification.getBoolForKey(app, "one", true));
		assertTrue(PushNotification.getBoolForKey(app, "two", false));
		assertFalse(PushNotification.getBoolForKey(app, "i", true));
		assertTrue(PushNotification.getBoolForKey(app, "missing", true));
	}
}
