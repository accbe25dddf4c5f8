/*
 * The C++ game's side of MatchServer's native methods (the game is not here): a Robolectric shadow that
 * records each call, in order, with its arguments; the natives that return a value answer what the caller set.
 */
package org.cocos2dx.host;

import org.cocos2dx.battle.MatchServer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(MatchServer.class)
public class ShadowMatchServer {
	@Implementation
	protected static void OnTriggerListenerMatchEvent(boolean isLocalData) {
		NativeRecord.record("OnTriggerListenerMatchEvent", isLocalData);
	}

	@Implementation
	protected static void OnSuccessJoinMatch(boolean isPlayer1) {
		NativeRecord.record("OnSuccessJoinMatch", isPlayer1);
	}

	@Implementation
	protected static void OnSuccessJoinMatchGhost(boolean isPlayer1) {
		NativeRecord.record("OnSuccessJoinMatchGhost", isPlayer1);
	}

	@Implementation
	protected static void OnFailedJoinMatch() {
		NativeRecord.record("OnFailedJoinMatch");
	}

	@Implementation
	protected static void OnCompletedSetState(boolean isSuccess) {
		NativeRecord.record("OnCompletedSetState", isSuccess);
	}

	@Implementation
	protected static void OnCompletedReportData(boolean isSuccess) {
		NativeRecord.record("OnCompletedReportData", isSuccess);
	}

	@Implementation
	protected static void OnCompletedSendAliveMessage(boolean isSuccess) {
		NativeRecord.record("OnCompletedSendAliveMessage", isSuccess);
	}

	@Implementation
	protected static void OnFriendMatchCreated(boolean isSuccess, int errorCode, String matchID) {
		NativeRecord.record("OnFriendMatchCreated", isSuccess, errorCode, matchID);
	}

	@Implementation
	protected static void OnFriendMatchJoined(boolean isSuccess, int errorCode) {
		NativeRecord.record("OnFriendMatchJoined", isSuccess, errorCode);
	}
}
