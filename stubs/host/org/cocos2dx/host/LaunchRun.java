/*
 * Host glue, not part of the app: starts AppActivity under Robolectric as Android would (create, start,
 * resume, then stop) and prints what the app did. Run by the README's start commands; `mvn test` doesn't
 * pick it up. -Dlaunch.link gives a deep link to open with, -Dlaunch.id a notification id extra.
 * `ads` then plays the Sonar framework's part for the MAX plug-ins and the C++ game's ad calls.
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

import sonar.systems.frameworks.MAX.MAXAds;
import sonar.systems.frameworks.MAX.MAXLaunchAds;

import java.time.Instant;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class LaunchRun {
	private static ActivityController<AppActivity> start() {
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
		idle();
		return controller;
	}

	@Test
	public void launch() {
		Context app = RuntimeEnvironment.getApplication();
		ActivityController<AppActivity> controller = start();
		System.out.println("== stopping");
		controller.pause().stop();
		idle();

		printCalls("native-side calls");
		System.out.println("== alarms scheduled");
		AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		for (ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
			Intent fired = shadowOf(alarm.operation).getSavedIntent();
			System.out.println("  " + new Date(alarm.getTriggerAtMs()) + " id " + fired.getIntExtra("id", -1)
					+ ": " + fired.getStringExtra("title") + ": " + fired.getStringExtra("message"));
		}
		System.out.println("== notifications posted");
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		for (Notification notification : shadowOf(notifications).getAllNotifications()) {
			System.out.println("  " + notification.extras.getCharSequence(Notification.EXTRA_TITLE) + ": "
					+ notification.extras.getCharSequence(Notification.EXTRA_TEXT));
		}
	}

	private static void printCalls(String what) {
		System.out.println("== " + what + ", in order");
		for (NativeRecord.Call call : NativeRecord.calls()) {
			System.out.println("  " + call);
		}
	}

	/** Ad unit ids: -Dads.banner, -Dads.interstitial, -Dads.rewarded, -Dads.launch. */
	@Test
	public void ads() {
		AppActivity activity = start().get();
		MAXAds ads = new MAXAds();
		MAXLaunchAds launchAds = new MAXLaunchAds();
		ads.SetActivity(activity);
		launchAds.SetActivity(activity);
		ads.onCreate(null);
		launchAds.onCreate(null);
		ads.onStart();
		launchAds.onStart();
		ads.onResume();
		launchAds.onResume();
		NativeRecord.clear();

		ads.Init();
		idle();
		ads.InitBanner(System.getProperty("ads.banner", "banner-unit"));
		ads.ShowBanner();
		idle();
		ads.InitInterstitial(System.getProperty("ads.interstitial", "interstitial-unit"));
		ads.LoadInterstitial();
		idle();
		ads.ShowInterstitial("example");
		idle();
		ads.InitRewarded(System.getProperty("ads.rewarded", "rewarded-unit"));
		ads.LoadReward();
		idle();
		ads.ShowRewarded("example");
		idle();
		launchAds.InitInterstitial(System.getProperty("ads.launch", "launch-unit"));
		launchAds.LoadInterstitial();
		idle();
		launchAds.ShowInterstitial();
		idle();
		printCalls("ad events that reached NativeAdListener");
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
