/*
 * The C++ game's side of FirebaseUtil's native methods (the game is not here): a Robolectric shadow that
 * records each call, in order, with its arguments; the natives that return a value answer what the caller set.
 */
package org.cocos2dx.host;

import org.cocos2dx.cpp.FirebaseUtil;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(FirebaseUtil.class)
public class ShadowFirebaseUtil {
	@Implementation
	protected static void callbackPlaceToOpen(int place, String inviteCode) {
		NativeRecord.record("callbackPlaceToOpen", place, inviteCode);
	}

	@Implementation
	protected static void callbackRoomCodeLink(String roomCode, String link) {
		NativeRecord.record("callbackRoomCodeLink", roomCode, link);
	}
}
