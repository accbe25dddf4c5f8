/*
 * The C++ game's side of PushNotification's native methods (the game is not here): a Robolectric shadow that
 * records each call, in order, with its arguments; the natives that return a value answer what the caller set.
 */
package org.cocos2dx.host;

import org.cocos2dx.cpp.PushNotification;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBroadcastReceiver;

@Implements(PushNotification.class)
public class ShadowPushNotification extends ShadowBroadcastReceiver {
	@Implementation
	protected static boolean isEnabledNotification() {
		NativeRecord.record("isEnabledNotification");
		return NativeRecord.answerOf("isEnabledNotification", true);
	}

	@Implementation
	protected static long getTimeCountDownGetReward() {
		NativeRecord.record("getTimeCountDownGetReward");
		return NativeRecord.answerOf("getTimeCountDownGetReward", 0L);
	}

	@Implementation
	protected static int getValuePush(int pushId) {
		NativeRecord.record("getValuePush", pushId);
		return NativeRecord.answerOf("getValuePush:" + pushId, 0);
	}
}
