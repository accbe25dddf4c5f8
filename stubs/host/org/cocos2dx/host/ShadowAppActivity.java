/*
 * The C++ game's side of AppActivity's native methods (the game is not here): a Robolectric shadow that
 * records each call, in order, with its arguments; the natives that return a value answer what the caller set.
 */
package org.cocos2dx.host;

import org.cocos2dx.cpp.AppActivity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

@Implements(AppActivity.class)
public class ShadowAppActivity extends ShadowActivity {
	@Implementation
	protected static String getCurrentActionName() {
		NativeRecord.record("getCurrentActionName");
		return NativeRecord.answerOf("getCurrentActionName", "");
	}

	@Implementation
	protected static String getCurrentScreenName() {
		NativeRecord.record("getCurrentScreenName");
		return NativeRecord.answerOf("getCurrentScreenName", "");
	}

	@Implementation
	protected static void nativeInit() {
		NativeRecord.record("nativeInit");
	}

	@Implementation
	protected static void nativeRequestPermissionCompleted() {
		NativeRecord.record("nativeRequestPermissionCompleted");
	}

	@Implementation
	protected static void setEnableOpenGameByNotification() {
		NativeRecord.record("setEnableOpenGameByNotification");
	}
}
