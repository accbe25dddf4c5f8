/*
 * Checks the edge rules of the battle-mode servers against the shared Firestore store that
 * BattleTestBase starts: how MatchData merges successive snapshots of one match, which match calls
 * the result request and a raised TriggerState drop, when a used room code may be taken again, how
 * state codes map to stored names, how the UtilsBattle parsers fall back, and which failure
 * callbacks fire for a missing document or an offline device. Each test writes its documents under
 * fresh ids, drives the static server calls, runs the main looper with idle(), then reads the
 * native call record and the stored documents.
 */
package org.cocos2dx.battle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.firebase.Timestamp;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.firestore.DocumentSnapshot;

import org.json.JSONObject;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class BattleRulesTest extends BattleTestBase {
	/**
	 * Reuses MatchTest's collection names, so both suites read and write the same collections.
	 */
	static final String ONLINE = MatchTest.ONLINE;
	static final String ROOM = MatchTest.ROOM;

	/**
	 * Writes the fields as a whole document, so set replaces anything the id held before, then
	 * reads it back as a snapshot, the form MatchData.fromDocumentSnapshot takes.
	 */
	static DocumentSnapshot snap(String id, Object... keysAndValues) {
		put(ONLINE, id, keysAndValues);
		return db().collection(ONLINE).document(id).get().getResult();
	}

	/**
	 * Collects one argument position across every recorded native call of that name, in call
	 * order; for example column("OnFriendMatchCreated", 0) gives the success flag of each
	 * creation. An index past a call's arguments throws.
	 */
	static List<Object> column(String name, int arg) {
		List<Object> values = new ArrayList<>();
		for (List<Object> args : calls(name)) {
			values.add(args.get(arg));
		}
		return values;
	}

	@Test
	public void ghostMatchSkipsProgressWhileRunningAndNeverLowersPlayer1() {
		String id = fresh();
		MatchData data = new MatchData();
		// The first snapshot holds COUNTING with player 1 at 120 and player 2 at 10.
		data.fromDocumentSnapshot(snap(id, "State", "COUNTING", "IsGhost", true, "Player1Score", 120, "Player2Score", 10));
		// the state changes: read in full, but player 1's score is floored at what it had
		data.fromDocumentSnapshot(snap(id, "State", "RUNNING", "IsGhost", true, "Player1Score", 90, "Player2Score", 30));
		// Player 1 stays at 120 rather than the stored 90, while player 2 takes the stored 30.
		assertEquals(Arrays.asList(120, 30), Arrays.asList(data.Player1Score, data.Player2Score));
		// still running: scores are bypassed, states are read (the final state mirrors the state)
		data.fromDocumentSnapshot(snap(id, "State", "RUNNING", "IsGhost", true, "Player1Score", 200, "Player2Score", 60, "Player2State", "NO_MORE_MOVE"));
		// The scores stay 120 and 30 despite the stored 200 and 60; 5 is the code NO_MORE_MOVE is
		// read as, for both the state and the final state.
		assertEquals(Arrays.asList(120, 30, 5, 5), Arrays.asList(data.Player1Score, data.Player2Score, data.Player2State, data.Player2FinalState));

		// Without IsGhost there is no floor: a lower stored player 1 score replaces the higher
		// one.
		MatchData duel = new MatchData();
		duel.fromDocumentSnapshot(snap(id, "State", "RUNNING", "Player1Score", 120));
		duel.fromDocumentSnapshot(snap(id, "State", "RUNNING", "Player1Score", 90));
		assertEquals(90, duel.Player1Score);
	}

	@Test
	public void resultRequestStopsReportsButNotTheHeartbeat() {
		// Selects the non-friend mode before joining a document put in the online collection.
		MatchServer.setFriendMatch(false);
		String id = fresh();
		put(ONLINE, id, "State", "RUNNING", "IsGhost", false, "TriggerState", 0, "Player1Score", 0, "Player2Score", 0);
		// true joins in the player 1 seat, whose fields the later checks read (Player1Score,
		// Player1MatchTime).
		MatchServer.JoinMatch(id, true);
		idle();
		MatchServer.RegisterMatchEvents();
		idle();
		// The flag is read before any looper task runs, so the request is still in flight.
		MatchServer.RequestMatchResult();
		// in flight: a report is dropped
		assertTrue(MatchServer.getInstance().IsRequestingMatchResult);
		// This report is dropped; once the looper runs, the flag clears and TriggerState is 1.
		MatchServer.ReportData(10, "x", 5);
		idle();
		assertFalse(MatchServer.getInstance().IsRequestingMatchResult);
		assertEquals(1, MatchServer.getMatchData().TriggerState);
		// TriggerState raised: reports, player states, disconnects and new requests are dropped
		MatchServer.ReportData(20, "y", 6);
		MatchServer.ReportGhostData(30, true);
		MatchServer.SetPlayerStateOnline("SURRENDER");
		MatchServer.RequestOpponentDisconnect("p2");
		MatchServer.RequestMatchResult();
		// The second result request does not set the flag again, because TriggerState is already
		// raised.
		assertFalse(MatchServer.getInstance().IsRequestingMatchResult);
		idle();
		Map<String, Object> stored = doc(ONLINE, id);
		// Both scores keep their seeded 0, read back as Long, and no Player1State exists, so
		// neither the reports nor the SURRENDER state reached the store.
		assertEquals(Arrays.asList(0L, 0L, false), Arrays.asList(stored.get("Player1Score"), stored.get("Player2Score"), stored.containsKey("Player1State")));
		// No report is acknowledged at all, not even with a failure.
		assertTrue(calls("OnCompletedReportData").isEmpty());
		// the heartbeat has no guard
		MatchServer.SendAliveMessage(40, false);
		idle();
		// Player1MatchTime 40 shows the heartbeat was written even with TriggerState at 1.
		assertEquals(40L, doc(ONLINE, id).get("Player1MatchTime"));
	}

	@Test
	public void usedRoomIsRetakenOnlyByItsHostsRematchOrOnceExpired() {
		String uid = newPlayer("Rex");
		// Seconds since the epoch, the unit the Timestamp constructor takes.
		long now = System.currentTimeMillis() / 1000;
		String rematch = fresh();
		String guestOnly = fresh();
		String expired = fresh();
		String busy = fresh();
		// Four used rooms: a completed one this player hosted, a completed one where it was only
		// the guest, a waiting one created 3601 seconds ago (just past an hour), and a waiting one
		// created 60 seconds ago.
		put(ROOM, rematch, "State", "COMPLETED", "Player1Id", uid, "Player2Id", "friend", "RoomLastCreate", new Timestamp(now, 0));
		put(ROOM, guestOnly, "State", "COMPLETED", "Player1Id", "friend", "Player2Id", uid, "RoomLastCreate", new Timestamp(now, 0));
		put(ROOM, expired, "State", "WAITING", "Player1Id", "old", "Player2Id", "friend", "RoomLastCreate", new Timestamp(now - 3601, 0));
		put(ROOM, busy, "State", "WAITING", "Player1Id", "old", "Player2Id", "friend", "RoomLastCreate", new Timestamp(now - 60, 0));
		// Each creation runs to completion before the next, so the callbacks line up with the
		// codes in this order.
		for (String code : new String[] {rematch, guestOnly, expired, busy}) {
			MatchServer.CreateFriendMatch(500, 0, 1L, code);
			idle();
		}
		// Only the host's rematch and the 3601-second room are taken; the 60-second room is
		// refused, so the age limit lies between the two.
		assertEquals(Arrays.asList(true, false, true, false), column("OnFriendMatchCreated", 0));
		// a rematch keeps the friend in the room; an expired room is emptied
		assertEquals(Arrays.asList(uid, "friend", "WAITING"), MatchTest.fields(doc(ROOM, rematch), "Player1Id", "Player2Id", "State"));
		assertEquals(Arrays.asList(uid, ""), MatchTest.fields(doc(ROOM, expired), "Player1Id", "Player2Id"));
		// Each refused room keeps its old host.
		assertEquals(Arrays.asList("friend", "old"), Arrays.asList(doc(ROOM, guestOnly).get("Player1Id"), doc(ROOM, busy).get("Player1Id")));
	}

	@Test
	public void stateCodesMatchTheirStoredNames() {
		// A room in each stored state is joined in turn; only WAITING and COMPLETED succeed.
		for (String state : new String[] {"WAITING", "COMPLETED", "CANCELLED", "RUNNING", "NONE"}) {
			String code = fresh();
			put(ROOM, code, "State", state, "MatchId", "m-" + state);
			RoomServer.JoinRoom(code, "me");
			idle();
		}
		// A code with no room document at all.
		RoomServer.JoinRoom(fresh(), "me");
		idle();
		assertEquals(Arrays.asList("m-WAITING", "m-COMPLETED"), column("OnJoinRoomSuccess", 1));
		// Failure reasons in order: CANCELLED gives 3, RUNNING 4, NONE 0 and the missing room 1.
		assertEquals(Arrays.asList(3, 4, 0, 1), column("OnJoinRoomFailure", 1));

		for (MatchData.MatchState state : MatchData.MatchState.values()) {
			// substring(11) drops an eleven-character prefix such as MatchState_, and the rest
			// upper-cased must equal the stored name for the code.
			assertEquals(state.name().substring(11).toUpperCase(), UtilsBattle.getMatchState(state.getCode()));
		}
		for (UserProfile.PlayerState state : UserProfile.PlayerState.values()) {
			// Underscores are removed from the stored name first, so a name such as NO_MORE_MOVE
			// matches a constant spelled without them.
			assertEquals(state.name().substring(12).toUpperCase(), UtilsBattle.getPlayerState(state.getCode()).replace("_", ""));
		}
		for (RoomData.RoomState state : RoomData.RoomState.values()) {
			// Room state names are only checked as a prefix of the stored string.
			assertTrue(UtilsBattle.ParseRoomStateToString(state.getCode()).startsWith(state.name().substring(10).toUpperCase()));
		}
		for (RoomData.PlayerState state : RoomData.PlayerState.values()) {
			assertEquals(state.name().substring(12).toUpperCase(), UtilsBattle.ParsePlayerStateInRoomToString(state.getCode()));
		}
		// Code 0 of the user-profile player state reads IDLE, and the Playing constant reads
		// RUNNING.
		assertEquals(Arrays.asList("IDLE", "RUNNING"), Arrays.asList(UtilsBattle.ParsePlayerStateUserProfileToString(0),
				UtilsBattle.ParsePlayerStateUserProfileToString(UserProfile.PlayerStateUserProfile.PlayerStateUserProfile_Playing.getCode())));
	}

	@Test
	public void parsersFallBackAsDocumented() throws Exception {
		// A string with a fraction gives 0, null gives 0, and a Long is narrowed to 7.
		assertEquals(Arrays.asList(0, 0, 7), Arrays.asList(UtilsBattle.parseObjectToInt("3.5"), UtilsBattle.parseObjectToInt(null), UtilsBattle.parseObjectToInt(7L)));
		// null gives -1 and a plain 0L gives 0, while a Timestamp becomes milliseconds: 12 s is
		// 12000 ms, and 345678901 ns are cut to 345 ms, giving 12345.
		assertEquals(Arrays.asList(-1L, 0L, 12345L), Arrays.asList(UtilsBattle.parseObjectToTimestamp(null),
				UtilsBattle.parseObjectToTimestamp(0L), UtilsBattle.parseObjectToTimestamp(new Timestamp(12, 345678901))));
		assertEquals(1.5, UtilsBattle.parseObjectToDouble("1.5"), 0);
		try {
			// A non-numeric string is not defaulted here but throws NumberFormatException.
			UtilsBattle.parseObjectToLong("x");
			fail();
		} catch (NumberFormatException expected) {
		}
		assertEquals(Arrays.asList(true, false), Arrays.asList(UtilsBattle.parseObjectToBoolean("true"), UtilsBattle.parseObjectToBoolean(null)));
		// Match state 9 reads NONE while 10 reads WAITING; an unknown room code reads NONE and
		// unknown names give 0.
		assertEquals(Arrays.asList("NONE", "WAITING", "NONE", 0, 0), Arrays.asList(UtilsBattle.getMatchState(9), UtilsBattle.getMatchState(10),
				UtilsBattle.ParseRoomStateToString(99), UtilsBattle.ParseRoomStateToInt("bogus"), UtilsBattle.ParseMatchState("bogus")));
		// Integers are written as a compact JSON array with no spaces.
		assertEquals("[1,100]", UtilsBattle.convertListIntegerToJson(Arrays.asList(1, 100)));
		// Nested arrays and objects come back as List and Map, down to the inner numbers.
		Map<String, Object> map = UtilsBattle.jsonToMap(new JSONObject("{\"a\":[1,{\"b\":2}]}"));
		assertEquals(2, ((Map<?, ?>) ((List<?>) map.get("a")).get(1)).get("b"));
	}

	@Test
	public void missingDocumentsEndInFailureCallbacks() {
		String none = fresh();
		MatchServer.setFriendMatch(false);
		// Both a data request and a join target an id with no document.
		GameServer.RequestMatchDataFromID(none);
		MatchServer.JoinMatch(none, true);
		idle();
		// A failed lookup answers false with an empty JSON string.
		assertEquals(Arrays.asList(false, ""), last("OnCompletedRequestMatchData"));
		// the guest's profile cannot be written into an unknown match, which is then not joined
		MatchServer.JoinFriendMatch(none, false);
		idle();
		// The friend join answers false with reason 0, and the plain join failure fires once.
		assertEquals(Arrays.asList(false, 0), last("OnFriendMatchJoined"));
		assertEquals(1, calls("OnFailedJoinMatch").size());
		// The failed update is logged under a Crashlytics custom key, which the test reads back
		// from customKeys.
		assertEquals("FIRESTORE-UPDATE", FirebaseCrashlytics.getInstance().customKeys.get("exceptions_title"));
		// an unknown shop is a failed load
		ShopServer.RequestShopProfile(none);
		idle();
		assertEquals(Arrays.asList(Arrays.asList(false)), calls("OnCompletedLoadShopSpecialProfile"));
	}

	@Test
	public void failedRoomWritesReportOnlyTheirFailure() {
		newPlayer("Wri");
		long now = System.currentTimeMillis() / 1000;
		String fresh = fresh();
		String expired = fresh();
		String busy = fresh();
		// One room expired an hour and a second ago and one was made a minute ago; the third code
		// has no document.
		put(ROOM, expired, "State", "WAITING", "Player1Id", "old", "RoomLastCreate", new Timestamp(now - 3601, 0));
		put(ROOM, busy, "State", "WAITING", "Player1Id", "old", "RoomLastCreate", new Timestamp(now - 60, 0));
		// the rooms are read online; the device goes offline before they are written, and before
		// the third room is read
		MatchServer.CreateFriendMatch(500, 0, 1L, fresh);
		MatchServer.CreateFriendMatch(500, 0, 1L, expired);
		// Exactly two main-looper tasks run here, one for each of the first two creations.
		shadowOf(Looper.getMainLooper()).runOneTask();
		shadowOf(Looper.getMainLooper()).runOneTask();
		MatchServer.CreateFriendMatch(500, 0, 1L, busy);
		offline();
		idle();
		// All three creations report failure, the two rooms read online as well as the one read
		// offline.
		assertEquals(Arrays.asList(false, false, false), column("OnFriendMatchCreated", 0));
	}

	@Test
	public void failedMatchWritesReportOnlyTheirFailure() {
		MatchServer.setFriendMatch(false);
		String id = fresh();
		// A waiting ghost match with TriggerState 0, so no guard drops the calls below.
		put(ONLINE, id, "State", "WAITING", "IsGhost", true, "TriggerState", 0);
		MatchServer.JoinMatch(id, true);
		idle();
		offline();
		// With the ghost optimisation off, the report is written to the store instead of kept
		// local, so its failure shows; the static flag is set back to true at once, as it would
		// otherwise carry into later calls and tests.
		MatchServer.ShouldOptimizeGhostMatch = false;
		MatchServer.ReportData(10, "x", 5);
		MatchServer.ShouldOptimizeGhostMatch = true;
		MatchServer.SetMatchStateOnline("READY");
		MatchServer.SetMatchStateOnline("RUNNING");
		MatchServer.SetPlayerStateOnline("PLAYING");
		MatchServer.SetOpponentStateOnline("PLAYING");
		idle();
		// A single failed acknowledgement for the one report.
		assertEquals(Arrays.asList(Arrays.asList(false)), calls("OnCompletedReportData"));
		// One failure for each of the four state calls: two match states and two player states.
		assertEquals(Arrays.asList(false, false, false, false), column("OnCompletedSetState", 0));
	}

	@Test
	public void offlineCallsEndInTheirFailureBranches() {
		String uid = newPlayer("Off");
		String shop = fresh();
		// The shop document exists, so its load can fail only for lack of a connection.
		put(LeaderboardShopTest.SHOP, shop, "CoinShop", map("Id", 1));
		offline();
		GameServer.GetUserProfileOrRegisterIfNeeded("Off");
		GameServer.UserProfileLinkWithCredentialFacebook("fb", "token-" + fresh());
		LeaderboardServer.RequestLearboard(7, 0, 10, 5);
		ShopServer.RequestShopProfile(shop);
		RoomServer.JoinRoom(fresh(), uid);
		idle();
		assertEquals(Arrays.asList(false, false), last("OnCompletedLoadUserProfile"));
		assertEquals(1, calls("OnUserProfileLinkWithCredentialFail").size());
		// The tier 7 request still completes, with the tier and a count of 0.
		assertEquals(Arrays.asList(7, 0), last("OnRequestLeaderboardCompleted"));
		assertEquals(Arrays.asList(false), last("OnCompletedLoadShopSpecialProfile"));
		// a failed room read is reported once
		assertEquals(Arrays.asList(2), column("OnJoinRoomFailure", 1));
		// a listener meets the offline error, logged with its code
		GameServer.RegisterUserProfileEvents();
		idle();
		// The status name UNAVAILABLE is stored as the subtitle key.
		assertEquals("UNAVAILABLE", FirebaseCrashlytics.getInstance().customKeys.get("exceptions_subtitle"));
		GameServer.SignOut();
		GameServer.GetUserProfileOrRegisterIfNeeded("Off");
		idle();
		// After SignOut the first flag is true, marking a new registration, while the load itself
		// still fails offline.
		assertEquals(Arrays.asList(true, false), last("OnCompletedLoadUserProfile"));
	}
}
