/*
 * Follows a player's profile and VIP data through GameServer: anonymous registration, listener
 * updates, a relaunch, field updates and reset, VIP data created from the game's saved
 * preferences, and linking, signing in with and unlinking a Facebook credential. Each test signs
 * in afresh, through SignOut or newPlayer, so the stored profile belongs to a new anonymous user;
 * results come from the native callbacks, GameServer's local copies and the stored documents.
 */
package org.cocos2dx.battle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.google.firebase.Timestamp;
import com.google.firebase.auth.FirebaseAuth;

import org.cocos2dx.host.NativeRecord;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class ProfileTest extends BattleTestBase {
	@Test
	public void profileIsRegisteredThenLoadedAndFollowed() throws Exception {
		// Signing out first forces a new anonymous user, so the load below registers one.
		GameServer.SignOut();
		GameServer.GetUserProfileOrRegisterIfNeeded("Ann");
		idle();
		String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
		assertEquals("Ann", doc(PROFILE, uid).get("Name"));
		assertEquals(uid, doc(PROFILE, uid).get("UserIdLastLogin"));
		// true, true: a new registration, loaded successfully.
		assertEquals(Arrays.asList(true, true), last("OnCompletedLoadUserProfile"));

		// the game's server changes the profile: the listener brings it in
		NativeRecord.clear();
		// Coin has a fraction to show it is kept as a double; Replays is a list of maps.
		update(PROFILE, uid, "Trophy", 42, "Coin", 1500.5, "Replays", Arrays.asList(map("MatchId", "m1")));
		assertEquals(1, calls("OnUserProfileChanged").size());
		assertEquals(1500.5, GameServer.getUserProfile().Coin, 0);
		JSONObject json = new JSONObject(GameServer.getUserProfile().toJson());
		assertEquals(42, json.getInt("Trophy"));
		// toJson holds Replays as a JSON array string, hence the second parse.
		assertEquals("m1", new JSONArray(json.getString("Replays")).getJSONObject(0).getString("MatchId"));

		// next launch: the cached user's profile and VIP data are loaded
		NativeRecord.clear();
		GameServer.GetUserProfileOrRegisterIfNeeded("Ann");
		idle();
		// The first flag is now false: the cached user is loaded, not registered.
		assertEquals(Arrays.asList(false, true), last("OnCompletedLoadUserProfile"));
		assertNotNull(doc(BattleModeDefine.GAMESERVER_VIP_ROOT, uid));
		GameServer.FetchLatestProfile(uid);
		idle();
		assertEquals(1, calls("OnVipProfileChanged").size());
		assertEquals(42, GameServer.getUserProfile().Trophy);
	}

	@Test
	public void profileUpdatesReachTheStoredProfile() {
		String uid = newPlayer("Bo");
		GameServer.UpdateProfile("Bob", "7", 3, 250, true);
		GameServer.updateUserProfileAthenaId("ath-1");
		GameServer.updateUserProfileUserStartMatch();
		GameServer.updateUserProfileUserIdLastLogin("last-1");
		GameServer.updateTutorialCompleted("1,2");
		GameServer.updateEmojiForVip("1003");
		GameServer.updateDeleteAccount();
		idle();
		Map<String, Object> stored = doc(PROFILE, uid);
		// Numbers read back as Long; updateUserProfileUserStartMatch sets PlayerStateGame to
		// RUNNING and writes a TimeStartMatch Timestamp.
		assertEquals(Arrays.asList("Bob", "7", 3L, 250L, "ath-1", "RUNNING", "last-1", "1,2", "1003", 0L),
				Arrays.asList(stored.get("Name"), stored.get("Avatar"), stored.get("RankTier"), stored.get("Trophy"), stored.get("AthenaId"),
						stored.get("PlayerStateGame"), stored.get("UserIdLastLogin"), stored.get("TutorialCompleted"),
						stored.get("CurrentEmoticon"), stored.get("AccountDelete")));
		assertTrue(stored.get("TimeStartMatch") instanceof Timestamp);
		// the profile listener keeps the local profile in step with what was written
		assertEquals("7", GameServer.getUserProfile().Avatar);

		// resetData answers true at once, before its write completes.
		assertTrue(GameServer.resetData());
		idle();
		assertEquals(Arrays.asList(true), last("OnResetDataSuccess"));
		stored = doc(PROFILE, uid);
		// Reset writes Anonymous, 1000 coins, the block 500 as a string, and AccountDelete set to
		// 1.
		assertEquals(Arrays.asList("Anonymous", 1000L, 1L, "500"),
				Arrays.asList(stored.get("Name"), stored.get("Coin"), stored.get("AccountDelete"), stored.get("CurrentBlock")));
	}

	@Test
	public void vipDataIsCreatedFromLocalValuesThenLoadedAndUpdated() {
		String uid = newPlayer("Vi");
		// Values the game keeps in its preference file; the start date is milliseconds saved as a
		// string.
		RuntimeEnvironment.getApplication().getSharedPreferences("Cocos2dxPrefsFile", Context.MODE_PRIVATE).edit()
				.putInt("WoodyPuzzle_USERDEF_KEY_FORMAT__VIP_TYPE", 2)
				.putString("WoodyPuzzle_USERDEF_KEY_FORMAT__VIP_START_DATE", "1700000000000").commit();
		// With no VIP document yet, the call creates one from those values and does not notify the
		// game.
		GameServer.requestOrCreateVipData(uid);
		idle();
		String vip = BattleModeDefine.GAMESERVER_VIP_ROOT;
		assertEquals(2L, doc(vip, uid).get("VIPType"));
		// Stored in seconds: 1700000000000 ms becomes 1700000000 s.
		assertEquals(1700000000L, ((Timestamp) doc(vip, uid).get("VIPStartDate")).getSeconds());
		assertTrue(calls("OnVipProfileChanged").isEmpty());

		// A second call finds the document, loads it and notifies exactly once.
		GameServer.requestOrCreateVipData(uid);
		idle();
		assertEquals(1, calls("OnVipProfileChanged").size());
		assertEquals(2, GameServer.getVipProfile().VIPType);
		// The local copy holds the start date in milliseconds again.
		assertEquals(1700000000000L, GameServer.getVipProfile().VIPStartDate);

		double coin = GameServer.getUserProfile().Coin;
		long before = System.currentTimeMillis() / 1000;
		GameServer.updateVIPState(3);
		GameServer.updateTimeForShowVipOffer("LAST_TIME_SHOW_VIP_POPUP");
		idle();
		assertEquals(3L, doc(vip, uid).get("VIPType"));
		assertTrue(((Timestamp) doc(vip, uid).get("VIPStartDate")).getSeconds() >= before);
		assertTrue(((Timestamp) doc(vip, uid).get("LAST_TIME_SHOW_VIP_POPUP")).getSeconds() >= before);
		// Moving to VIP type 3 also adds 9000 coins to the stored profile.
		assertEquals(coin + 9000, (Double) doc(PROFILE, uid).get("Coin"), 0);
	}

	@Test
	public void facebookAccountLinksSignsInAndUnlinks() {
		String uid = newPlayer("Fay");
		String fbId = "fb-" + fresh();
		String token = "token-" + fresh();
		// An anonymous user has no Facebook provider yet.
		assertFalse(GameServer.CheckUserprofileProvider(GameServer.LOGIN_PROVIDER_FACEBOOK));
		GameServer.UserProfileLinkWithCredentialFacebook(fbId, token);
		idle();
		assertEquals(Arrays.asList(fbId), last("OnUserProfileLinkWithCredentialSuccessful"));
		// Compared as an exact string holding type 0 and the Facebook id.
		assertEquals(Arrays.asList(true, "{\"Type\": 0,\"UserId\": " + fbId + "}"), last("OnUpdateUserProfileCredentialUserId"));
		assertEquals(fbId, doc(PROFILE, uid).get("CredentialFBID"));
		assertTrue(GameServer.CheckUserprofileProvider(GameServer.LOGIN_PROVIDER_FACEBOOK));

		GameServer.QueryUserProfileByFBID(fbId);
		idle();
		List<Object> found = last("OnQueryUserProfileByUserIdFb");
		// Arguments 0, 1 and 4 are the found flag, the user id and the name.
		assertEquals(Arrays.asList(true, uid, "Fay"), Arrays.asList(found.get(0), found.get(1), found.get(4)));

		// on another device: signing in with the Facebook credential gives back the same user
		assertTrue(GameServer.SignOut());
		// A second SignOut answers false, as no user is signed in.
		assertFalse(GameServer.SignOut());
		GameServer.UserProfileSignInWithCredentialFacebook(fbId, token);
		idle();
		// The same uid as the anonymous account the credential was linked to.
		assertEquals(Arrays.asList(true, uid), last("OnUserProfileSignInWithCredential"));

		GameServer.UserProfileUnlinkWithCredential(GameServer.LOGIN_PROVIDER_FACEBOOK);
		idle();
		assertEquals(Arrays.asList(true), last("OnUserProfileUnlinkWithCredential"));
		// Unlinking empties CredentialFBID and removes the provider.
		assertEquals("", doc(PROFILE, uid).get("CredentialFBID"));
		assertFalse(GameServer.CheckUserprofileProvider(GameServer.LOGIN_PROVIDER_FACEBOOK));
	}
}
