/*
 * The C++ game's side of GameServer's native methods (the game is not here): a Robolectric shadow that
 * records each call, in order, with its arguments; the natives that return a value answer what the caller set.
 */
package org.cocos2dx.host;

import org.cocos2dx.battle.GameServer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Robolectric puts these static methods in place of GameServer's, so a call from Java only adds an
 * entry to NativeRecord under the method's name, with its arguments in order. None of them returns
 * a value, and nothing else is changed.
 */
@Implements(GameServer.class)
public class ShadowGameServer {
	@Implementation
	protected static void OnCompletedLoadUserProfile(boolean isCreated, boolean isSuccess) {
		NativeRecord.record("OnCompletedLoadUserProfile", isCreated, isSuccess);
	}

	@Implementation
	protected static void OnCompletedRequestMatchData(boolean isSuccess, String matchData) {
		NativeRecord.record("OnCompletedRequestMatchData", isSuccess, matchData);
	}

	@Implementation
	protected static void OnUserProfileChanged() {
		NativeRecord.record("OnUserProfileChanged");
	}

	@Implementation
	protected static void OnVipProfileChanged() {
		NativeRecord.record("OnVipProfileChanged");
	}

	@Implementation
	protected static void OnUserProfileLinkWithCredentialSuccessful(String userId) {
		NativeRecord.record("OnUserProfileLinkWithCredentialSuccessful", userId);
	}

	@Implementation
	protected static void OnUserProfileLinkWithCredentialFail() {
		NativeRecord.record("OnUserProfileLinkWithCredentialFail");
	}

	@Implementation
	protected static void OnUserProfileUnlinkWithCredential(boolean isSuccess) {
		NativeRecord.record("OnUserProfileUnlinkWithCredential", isSuccess);
	}

	@Implementation
	protected static void OnUserProfileSignInWithCredential(boolean isSuccess, String userId) {
		NativeRecord.record("OnUserProfileSignInWithCredential", isSuccess, userId);
	}

	@Implementation
	protected static void OnQueryUserProfileByUserIdFb(boolean isSuccess, String userId, int rankTier, String avatar, String userName, int trophy, double coin) {
		NativeRecord.record("OnQueryUserProfileByUserIdFb", isSuccess, userId, rankTier, avatar, userName, trophy, coin);
	}

	@Implementation
	protected static void OnUpdateUserProfileCredentialUserId(boolean isSuccess, String userId) {
		NativeRecord.record("OnUpdateUserProfileCredentialUserId", isSuccess, userId);
	}

	@Implementation
	protected static void OnUpdateTimeForVIP(String fieldName, long timeSecond) {
		NativeRecord.record("OnUpdateTimeForVIP", fieldName, timeSecond);
	}

	@Implementation
	protected static void OnResetDataSuccess(boolean isSuccess) {
		NativeRecord.record("OnResetDataSuccess", isSuccess);
	}
}
