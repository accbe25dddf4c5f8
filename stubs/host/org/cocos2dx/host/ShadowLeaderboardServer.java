/*
 * The C++ game's side of LeaderboardServer's native methods (the game is not here): a Robolectric shadow that
 * records each call, in order, with its arguments; the natives that return a value answer what the caller set.
 */
package org.cocos2dx.host;

import org.cocos2dx.battle.LeaderboardServer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(LeaderboardServer.class)
public class ShadowLeaderboardServer {
	@Implementation
	protected static void OnRequestLeaderboardCompleted(int tier, int totalItem) {
		NativeRecord.record("OnRequestLeaderboardCompleted", tier, totalItem);
	}

	@Implementation
	protected static void OnLeaderboardServerSaveUserByRank(String userID, int rank, int tier, String avatar, String name, int score) {
		NativeRecord.record("OnLeaderboardServerSaveUserByRank", userID, rank, tier, avatar, name, score);
	}
}
