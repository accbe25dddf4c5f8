package org.cocos2dx.cpp;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;

import org.cocos2dx.host.NativeRecord;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Instant;

/**
 * Starts the game as Android does (create, start, resume) with a fresh native-side record and the
 * device clock at the wall time (Robolectric's starts near the epoch, while Calendar reads the wall
 * time), and runs what is queued on the main looper (Firebase callbacks, the GL thread's runnables).
 * Answers for the native side are to be set after launch, since launch clears the record.
 */
public final class TestHost {
	private TestHost() {
	}

	public static ActivityController<AppActivity> launch() {
		return launch(new Intent(RuntimeEnvironment.getApplication(), AppActivity.class));
	}

	public static ActivityController<AppActivity> launch(Intent intent) {
		NativeRecord.clear();
		SystemClock.setCurrentTimeMillis(Instant.now().toEpochMilli());
		ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class, intent).setup();
		idle();
		return controller;
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
