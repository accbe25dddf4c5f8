/*
 * Host glue, not part of the app: starts AppActivity under Robolectric as Android would (create, start,
 * resume, then stop) and prints what the app did. Run by the README's start command; `mvn test` doesn't
 * pick it up. -Dlaunch.link gives a deep link to open with, -Dlaunch.id a notification id extra.
 */
package org.cocos2dx.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;

import org.cocos2dx.cpp.AppActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.time.Instant;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class LaunchRun {
	@Test
	public void launch() {
		Context app = RuntimeEnvironment.getApplication();
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		String link = System.getProperty("launch.link", "");
		if (!link.isEmpty()) {
			intent.setAction(Intent.ACTION_VIEW).setData(Uri.parse(link));
		}
		String id = System.getProperty("launch.id", "");
		if (!id.isEmpty()) {
			intent.putExtra("id", Integer.parseInt(id));
		}
		System.out.println("== starting " + intent);
		NativeRecord.clear();
		// Robolectric's clock starts near the epoch; a device's shows the wall time, as Calendar does
		SystemClock.setCurrentTimeMillis(Instant.now().toEpochMilli());
		ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class, intent);
		controller.create().start().resume().visible();
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("== stopping");
		controller.pause().stop();
		shadowOf(Looper.getMainLooper()).idle();

		System.out.println("== native-side calls, in order");
		for (NativeRecord.Call call : NativeRecord.calls()) {
			System.out.println("  " + call);
		}
		System.out.println("== alarms scheduled");
		AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		for (ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
			Intent fired = shadowOf(alarm.operation).getSavedIntent();
			System.out.println("  " + new Date(alarm.getTriggerAtMs()) + " id " + fired.getIntExtra("id", -1)
					+ ": " + fired.getStringExtra("message"));
		}
		System.out.println("== notifications posted");
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		for (Notification notification : shadowOf(notifications).getAllNotifications()) {
			System.out.println("  " + notification.extras.getCharSequence(Notification.EXTRA_TITLE) + ": "
					+ notification.extras.getCharSequence(Notification.EXTRA_TEXT));
		}
	}
}
