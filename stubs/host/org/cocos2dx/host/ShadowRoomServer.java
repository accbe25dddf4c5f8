/*
 * The C++ game's side of RoomServer's native methods (the game is not here): a Robolectric shadow that
 * records each call, in order, with its arguments; the natives that return a value answer what the caller set.
 */
package org.cocos2dx.host;

import org.cocos2dx.battle.RoomServer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(RoomServer.class)
public class ShadowRoomServer {
	@Implementation
	protected static void OnJoinRoomSuccess(String roomCode, String matchID) {
		NativeRecord.record("OnJoinRoomSuccess", roomCode, matchID);
	}

	@Implementation
	protected static void OnJoinRoomFailure(String roomCode, int errorCode) {
		NativeRecord.record("OnJoinRoomFailure", roomCode, errorCode);
	}

	@Implementation
	protected static void OnTriggerListenerRoomEvent(boolean thisisLocalWrite) {
		NativeRecord.record("OnTriggerListenerRoomEvent", thisisLocalWrite);
	}
}
