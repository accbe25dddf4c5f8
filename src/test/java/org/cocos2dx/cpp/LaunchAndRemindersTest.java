/*
 * Drives AppActivity launches and stops under Robolectric and checks what each one leaves behind:
 * preferences, analytics, native-side calls and the alarms PushNotification schedules. Reminder
 * times are asserted in local hours, so tests first pin the default time zone with setLocalHour so
 * that "now" falls at a known hour, and restoreZone puts the original zone back after each test.
 * The alarms helper reads the shadow AlarmManager's queue back into a map keyed by the "id" extra
 * of each alarm's PendingIntent, and that map is how every test finds a reminder.
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.firebase.analytics.FirebaseAnalytics;

import org.cocos2dx.host.NativeRecord;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowSystem;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class LaunchAndRemindersTest {
	/**
	 * Captured when the test instance is built, before any test changes the default, so
	 * restoreZone has the real zone to put back.
	 */
	private final TimeZone zone = TimeZone.getDefault();
	private final Context app = RuntimeEnvironment.getApplication();

	/**
	 * Runs after every test, even a failing one, so a shifted zone never leaks into the next
	 * test's clock.
	 */
	@After
	public void restoreZone() {
		TimeZone.setDefault(zone);
	}

	/** Picks a whole-hour zone in which the local time now is hour:xx. */
	static void setLocalHour(int hour) {
		int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
		// floorMod gives 0..23 and the fold below maps 13..23 to -11..-1, keeping the offset in
		// -11..12. For example, UTC hour 3 and wanted hour 10 give 7, so GMT+07:00; UTC hour 20
		// and wanted hour 10 give floorMod(-10, 24) = 14, which folds to -10, so GMT-10:00.
		int offset = Math.floorMod(hour - utcHour, 24);
		if (offset > 12) {
			offset -= 24;
		}
		// "%+03d" always prints a sign and at least two digits, so 7 becomes "GMT+07:00" and -10
		// becomes "GMT-10:00". Only the hour is pinned; the minutes stay whatever the wall clock
		// says.
		TimeZone.setDefault(TimeZone.getTimeZone(String.format(Locale.US, "GMT%+03d:00", offset)));
	}

	private SharedPreferences cocosPrefs() {
		return app.getSharedPreferences("Cocos2dxPrefsFile", Context.MODE_PRIVATE);
	}

	/** Alarm trigger time by notification id. */
	private Map<Integer, Calendar> alarms() {
		Map<Integer, Calendar> found = new HashMap<>();
		AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		for (ScheduledAlarm alarm : shadowOf(am).getScheduledAlarms()) {
			Intent intent = shadowOf(alarm.operation).getSavedIntent();
			// Built in the default zone that setLocalHour set, so assertAt reads local hours and
			// minutes.
			Calendar at = Calendar.getInstance();
			at.setTimeInMillis(alarm.getTriggerAtMs());
			// An alarm without the extra is filed under -1, and when two alarms share an id only
			// the last one read is kept.
			found.put(intent.getIntExtra("id", -1), at);
		}
		return found;
	}

	private static void assertAt(Calendar at, int hour, int minute) {
		assertEquals(hour, at.get(Calendar.HOUR_OF_DAY));
		assertEquals(minute, at.get(Calendar.MINUTE));
	}

	@Test
	public void firstLaunchRunsTheStartupSteps() {
		setLocalHour(10);
		// Seeds the game's preference file with a match-data key that launch is expected to delete
		// and a language value that launch is expected to keep.
		cocosPrefs().edit().putString("WoodyPuzzle_Match_Data_Json_7", "{}").putInt("KEY_LANGUAGE", 2).commit();

		// Id 0 is the notification id whose open is expected to count as a morning-notification
		// start; the next test shows that id 3 does not.
		TestHost.launch(new Intent(app, AppActivity.class).putExtra("id", 0));

		SharedPreferences prefs = app.getSharedPreferences(AppActivity.MY_PREFS_NAME, Context.MODE_PRIVATE);
		// JoinDate is expected to be today's local date as yyyyMMdd, both in the preferences and
		// as an analytics user property.
		String today = new SimpleDateFormat("yyyyMMdd", Locale.US).format(Calendar.getInstance().getTime());
		assertEquals(today, prefs.getString("JoinDate", null));
		FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(app);
		assertEquals(today, analytics.userProperties().get("JoinDate"));
		boolean morning = false;
		for (FirebaseAnalytics.Event event : analytics.events()) {
			morning |= event.name.equals("Start_With_Morning_Notification");
		}
		assertTrue(morning);
		assertEquals(10L, AppActivity.GetFirebaseRemoteConfig().getLong("padding_banner_y_value"));
		assertEquals(1, prefs.getInt("sesson_count_key", 0));
		assertTrue(prefs.getBoolean("did_remove_old_replays", false));
		assertFalse(cocosPrefs().contains("WoodyPuzzle_Match_Data_Json_7"));
		assertEquals(2, cocosPrefs().getInt("KEY_LANGUAGE", 0));
		// Exactly one call of each is expected, which can only be checked because TestHost.launch
		// clears the native record first.
		assertEquals(1, NativeRecord.named("nativeInit").size());
		assertEquals(1, NativeRecord.named("setEnableOpenGameByNotification").size());
		assertNotNull(app.getSharedPreferences("APP_SHARED_PREFS", Context.MODE_PRIVATE).getString("FCM_TOKEN", null));
		assertTrue(AppActivity.me.getWindow().getDecorView().findViewById(android.R.id.content) != null);
	}

	@Test
	public void onlyNotificationIdZeroMarksTheOpenAndSessionsStopAtSix() {
		TestHost.launch(new Intent(app, AppActivity.class).putExtra("id", 3));
		assertTrue(NativeRecord.named("setEnableOpenGameByNotification").isEmpty());
		// Seven launches in all, one with id 3 and six plain ones, yet the session counter is
		// expected to stop at 6.
		for (int i = 0; i < 6; i++) {
			TestHost.launch();
		}
		SharedPreferences prefs = app.getSharedPreferences(AppActivity.MY_PREFS_NAME, Context.MODE_PRIVATE);
		assertEquals(6, prefs.getInt("sesson_count_key", 0));
	}

	@Test
	public void stopSchedulesRemindersAndStartCancelsThem() {
		setLocalHour(10);
		ActivityController<AppActivity> controller = TestHost.launch();
		// Set after launch because launch clears the record; a countdown of 3600 seconds means a
		// gift is due in an hour.
		NativeRecord.answer("getTimeCountDownGetReward", 3600L);
		// The shadow clock does not move between this read and the stop, so the gift alarm can be
		// checked as exactly 3,600,000 ms later.
		long before = ShadowSystem.currentTimeMillis();

		controller.pause().stop();

		Map<Integer, Calendar> alarms = alarms();
		// gift pending on the first session: claim reminder in 5 minutes and gift arrival in an hour
		assertTrue(alarms.containsKey(PushNotification.NOTIFICATION_ID_ACTIVITY_AFTER_5MINS_ON_FIRST_DAY_CLAIM_GIFT));
		long gift = alarms.get(PushNotification.NOTIFICATION_ID_ACTIVITY_RECEIVE_DAILY_GIFT).getTimeInMillis();
		assertEquals(before + 3600_000L, gift);
		// Each of ids 9 through 22 is expected at 17:30 local time, which is still ahead today
		// since the local hour is 10.
		for (int id = 9; id <= 22; id++) {
			assertAt(alarms.get(id), 17, 30);
		}
		// The saved count and the per-id ready flags are what the boot broadcast reads later to
		// rearm reminders.
		assertEquals(23, cocosPrefs().getInt(PushNotification.NOTIFICATION_COUNT_KEY, 0));
		assertTrue(cocosPrefs().getBoolean(PushNotification.NOTIFICATION_READY_KEY + 9, false));

		// Starting again is expected to cancel every scheduled reminder.
		controller.start();
		assertTrue(alarms().isEmpty());
	}

	@Test
	public void weekdayAndWeekendRemindersFallOnTheirDays() {
		setLocalHour(10);
		TestHost.launch();
		PushNotification.setupAllNotifications(app, true);

		Map<Integer, Calendar> alarms = alarms();
		Calendar now = Calendar.getInstance();
		Calendar twoDays = (Calendar) now.clone();
		twoDays.add(Calendar.DATE, 2);
		// The recall two days after the last session is expected at 08:00 on that date only when
		// the date is Monday to Friday; on a Saturday or Sunday no recall alarm exists.
		int dow = twoDays.get(Calendar.DAY_OF_WEEK);
		Calendar recall = alarms.get(PushNotification.NOTIFICATION_ID_RECALL_AFTER_2DAYS_SINCE_LAST_SESSION);
		if (dow >= Calendar.MONDAY && dow <= Calendar.FRIDAY) {
			assertEquals(twoDays.get(Calendar.DATE), recall.get(Calendar.DATE));
			assertAt(recall, 8, 0);
		} else {
			assertNull(recall);
		}
		int[][] weekend = {{PushNotification.NOTIFICATION_ID_RECALL_AT_8AM_ON_SATURDAY, Calendar.SATURDAY},
				{PushNotification.NOTIFICATION_ID_RECALL_AT_8AM_ON_SUNDAY, Calendar.SUNDAY}};
		for (int[] day : weekend) {
			Calendar at = alarms.get(day[0]);
			assertEquals(day[1], at.get(Calendar.DAY_OF_WEEK));
			assertAt(at, 8, 0);
			// Each weekend reminder must lie ahead of now and at most a week away. For example, on
			// a Saturday at 10:00 that day's 08:00 has passed, so the Saturday reminder is six
			// days and 22 hours ahead.
			long ahead = at.getTimeInMillis() - now.getTimeInMillis();
			assertTrue(ahead > 0 && ahead <= 7 * 24 * 3600_000L);
		}
	}

	@Test
	public void playingTimeRemindersFollowTheLanguage() {
		// Hour 21 is past 20:30, which makes the playing-time reminder roll to the next day.
		setLocalHour(21);
		TestHost.launch();
		// A negative countdown is the case that the forgotten-gift reminder below depends on.
		NativeRecord.answer("getTimeCountDownGetReward", -1L);
		Calendar tomorrow = Calendar.getInstance();
		tomorrow.add(Calendar.DATE, 1);

		// With language 1, neither the playing-time reminder nor id 9 is expected to be scheduled.
		cocosPrefs().edit().putInt("KEY_LANGUAGE", 1).commit();
		PushNotification.setupAllNotifications(app, true);
		Map<Integer, Calendar> alarms = alarms();
		assertFalse(alarms.containsKey(PushNotification.NOTIFICATION_ID_PLAYING_TIME_AFTER_LATEST_SESSION));
		assertFalse(alarms.containsKey(9));
		// the forgotten gift reminder, since the countdown is below zero and this is not the first session
		cocosPrefs().edit().putInt("launch_session", 2).commit();

		cocosPrefs().edit().putInt("KEY_LANGUAGE", 2).commit();
		PushNotification.setupAllNotifications(app, true);
		alarms = alarms();
		assertTrue(alarms.containsKey(PushNotification.NOTIFICATION_ID_ACTIVITY_AFTER_5MINS_WITHOUT_CLAIM_GIFT));
		Calendar playing = alarms.get(PushNotification.NOTIFICATION_ID_PLAYING_TIME_AFTER_LATEST_SESSION);
		assertAt(playing, 20, 30);
		// 21:xx is past 20:30, so it moves to tomorrow
		assertEquals(tomorrow.get(Calendar.DATE), playing.get(Calendar.DATE));
		// Id 9 is expected to follow the same 20:30 time as the playing-time reminder under
		// language 2.
		assertAt(alarms.get(9), 20, 30);

		cocosPrefs().edit().putInt("KEY_LANGUAGE", 0).commit();
		PushNotification.setupAllNotifications(app, true);
		// Language 0 is expected to move the playing-time reminder to 17:30.
		assertAt(alarms().get(PushNotification.NOTIFICATION_ID_PLAYING_TIME_AFTER_LATEST_SESSION), 17, 30);
	}

	@Test
	public void disabledNotificationsScheduleNothing() {
		TestHost.launch();
		// Set after launch, since launch clears the native record and would drop this answer.
		NativeRecord.answer("isEnabledNotification", false);
		PushNotification.setupAllNotifications(app, true);
		assertTrue(alarms().isEmpty());
	}
}
