/*
 * Plays the match and room flows end to end: looking up a stored match, a ghost match where the
 * game's server seats the opponent, a match shared by two players, and a friend match with its
 * room code from both the host's and the guest's side. Writes from the other side go through
 * update(), whose idle() lets the registered listeners deliver them; checks then read the native
 * callbacks, the local MatchData and RoomData, and the stored documents. The collection constants
 * are shared with BattleRulesTest.
 */
package org.cocos2dx.battle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.firebase.Timestamp;

import org.cocos2dx.host.NativeRecord;
import org.json.JSONObject;
import org.junit.Test;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class MatchTest extends BattleTestBase {
	static final String ONLINE = BattleModeDefine.GAMESERVER_ONLINEMATCHES_ROOT;
	static final String FRIEND = BattleModeDefine.GAMESERVER_FRIENDMATCHES_ROOT;
	static final String ROOM = BattleModeDefine.GAMESERVER_ROOM_CODE_ROOT;

	/**
	 * Reads the named fields in order, with null for any absent one, for a single list comparison.
	 */
	static List<Object> fields(Map<String, Object> document, String... names) {
		Object[] values = new Object[names.length];
		for (int i = 0; i < names.length; i++) {
			values[i] = document.get(names[i]);
		}
		return Arrays.asList(values);
	}

	@Test
	public void matchIsLookedUpById() throws Exception {
		String id = fresh();
		// MatchLastUpdate carries 5000000 ns, that is 5 ms, past 200 s.
		put(ONLINE, id, "MatchId", id, "State", "RUNNING", "MatchCreatedTime", new Timestamp(100, 0),
				"MatchLastUpdate", new Timestamp(200, 5000000), "TargetScore", 500, "IsGhost", true,
				"Player1Id", "p1", "Player1Score", 40, "Player2State", "NO_MORE_MOVE");
		GameServer.RequestMatchDataFromID(id);
		idle();
		assertEquals(true, last("OnCompletedRequestMatchData").get(0));
		JSONObject json = new JSONObject((String) last("OnCompletedRequestMatchData").get(1));
		// Timestamps come back as millisecond strings (200 s and 5 ms give 200005), RUNNING as
		// state code 6 and NO_MORE_MOVE as 5.
		assertEquals(Arrays.asList("100000", "200005", 6, 500, true, "p1", 40, 5),
				Arrays.asList(json.get("MatchCreatedTime"), json.get("MatchLastUpdate"), json.get("State"), json.get("TargetScore"),
						json.get("IsGhost"), json.get("Player1Id"), json.get("Player1Score"), json.get("Player2State")));
	}

	@Test
	public void ghostMatchIsPlayedOnTheServersGhost() {
		String uid = newPlayer("Gus");
		MatchServer.setFriendMatch(false);
		String id = fresh();
		// This player holds seat 1; TriggerState 0 and an empty Player2Id describe a match still
		// waiting for an opponent.
		put(ONLINE, id, "MatchId", id, "State", "WAITING", "IsGhost", false, "TriggerState", 0,
				"Player1Id", uid, "Player1Score", 0, "Player2Id", "", "Player2Score", 0, "Player2State", "NONE");
		MatchServer.JoinMatch(id, true);
		idle();
		assertEquals(Arrays.asList(true), last("OnSuccessJoinMatch"));
		MatchServer.RegisterMatchEvents();
		idle();
		// no opponent came: the game's server seats a ghost
		update(ONLINE, id, "IsGhost", true, "State", "COUNTING", "Player2Id", "ghost-1");
		// Exactly one ghost notice, with true, once IsGhost and COUNTING arrive.
		assertEquals(Arrays.asList(Arrays.asList(true)), calls("OnSuccessJoinMatchGhost"));

		// In a ghost match READY lands in the ghost's Player2State, and StartBattle then moves the
		// match to RUNNING with a MatchStartTime.
		MatchServer.SetMatchStateOnline("READY");
		MatchServer.StartBattle();
		idle();
		assertEquals(Arrays.asList(true), last("OnCompletedSetState"));
		assertEquals(Arrays.asList("READY", "RUNNING"), fields(doc(ONLINE, id), "Player2State", "State"));
		assertTrue(doc(ONLINE, id).get("MatchStartTime") instanceof Timestamp);
		// Starting the battle also marks the player's profile RUNNING.
		assertEquals("RUNNING", doc(PROFILE, uid).get("PlayerStateGame"));

		// against a ghost, reports stay local until the heartbeat and the result request
		MatchServer.ReportData(120, "a1", 30);
		MatchServer.ReportGhostData(90, true);
		assertEquals(Arrays.asList(true), last("OnCompletedReportData"));
		// The report is acknowledged at once, yet the stored Player1Score is still 0.
		assertEquals(0L, doc(ONLINE, id).get("Player1Score"));
		MatchServer.SendAliveMessage(31, true);
		idle();
		assertEquals(Arrays.asList(true), last("OnCompletedSendAliveMessage"));
		// The heartbeat carries the ghost's 90 and its finished flag, stored as NO_MORE_MOVE, and
		// the time 31 for both seats; player 1's score still waits.
		assertEquals(Arrays.asList(90L, "NO_MORE_MOVE", 31L, 31L, 0L),
				fields(doc(ONLINE, id), "Player2Score", "Player2State", "Player2MatchTime", "Player1MatchTime", "Player1Score"));
		MatchServer.RequestMatchResult();
		idle();
		// The result request writes player 1's score and actions and raises TriggerState to 1.
		assertEquals(Arrays.asList(120L, "a1", 90L, 1L), fields(doc(ONLINE, id), "Player1Score", "Player1Actions", "Player2Score", "TriggerState"));

		// the server decides; after unregistering, no more events reach the game
		update(ONLINE, id, "TriggerState", 2, "PlayerWinnerId", uid, "State", "COMPLETED");
		// The listener copies PlayerWinnerId into WinnerID.
		assertEquals(uid, MatchServer.getMatchData().WinnerID);
		MatchServer.UnregisterMatchEvents();
		int events = calls("OnTriggerListenerMatchEvent").size();
		update(ONLINE, id, "State", "ABORTED");
		// The event count is unchanged after the ABORTED write.
		assertEquals(events, calls("OnTriggerListenerMatchEvent").size());
	}

	@Test
	public void twoPlayersShareTheMatchDocument() {
		String uid = newPlayer("Tia");
		MatchServer.setFriendMatch(false);
		String id = fresh();
		// This player holds seat 2, hence JoinMatch with false.
		put(ONLINE, id, "MatchId", id, "State", "RUNNING", "IsGhost", false, "TriggerState", 0,
				"Player1Id", "other", "Player1Score", 0, "Player2Id", uid, "Player2Score", 0);
		MatchServer.JoinMatch(id, false);
		idle();
		MatchServer.RegisterMatchEvents();
		MatchServer.SetPlayerStateOnline("READY");
		MatchServer.ReportData(50, "b1", 12);
		idle();
		assertEquals(Arrays.asList(true), last("OnCompletedReportData"));
		// The report fills the player 2 fields: score, actions and match time, plus a Timestamp in
		// Player2LastUpdate.
		assertEquals(Arrays.asList("READY", 50L, "b1", 12L), fields(doc(ONLINE, id), "Player2State", "Player2Score", "Player2Actions", "Player2MatchTime"));
		assertTrue(doc(ONLINE, id).get("Player2LastUpdate") instanceof Timestamp);

		// the other player scores
		NativeRecord.clear();
		update(ONLINE, id, "Player1Score", 70, "Player1Actions", "a9");
		// One match event, with false, for the opponent's score change.
		assertEquals(Arrays.asList(Arrays.asList(false)), calls("OnTriggerListenerMatchEvent"));
		assertEquals(70, MatchServer.getMatchData().Player1Score);

		// then stops answering
		MatchServer.RequestOpponentDisconnect("other");
		MatchServer.SetOpponentStateOnline("DISCONNECTED");
		MatchServer.RequestMatchResult();
		idle();
		// After the disconnect, player 1's stored score is 0 where 70 had been written, its
		// actions hold the opponent id, its state is DISCONNECTED and TriggerState is 1.
		assertEquals(Arrays.asList(0L, "other", "DISCONNECTED", 1L), fields(doc(ONLINE, id), "Player1Score", "Player1Actions", "Player1State", "TriggerState"));
	}

	@Test
	public void hostMakesAFriendMatchAndItsRoom() {
		String uid = newPlayer("Hal");
		// An empty room code makes a plain friend match; its id comes back as the callback's third
		// argument.
		MatchServer.CreateFriendMatch(500, 100, 42L, "");
		idle();
		String plain = (String) last("OnFriendMatchCreated").get(2);
		// The seed 42 and the coin 100 are stored with this player as host.
		assertEquals(Arrays.asList(uid, 42L, 100L, "WAITING"), fields(doc(FRIEND, plain), "Player1Id", "RandomSeedKey", "Coin", "State"));
		assertEquals(Arrays.asList(true), last("OnSuccessJoinMatch"));

		String code = fresh();
		// With a code, the same call also writes a room document under that code pointing at the
		// match.
		MatchServer.CreateFriendMatch(500, 100, 42L, code);
		idle();
		String matchId = (String) last("OnFriendMatchCreated").get(2);
		// Success with reason 0.
		assertEquals(Arrays.asList(true, 0), last("OnFriendMatchCreated").subList(0, 2));
		assertEquals(Arrays.asList(matchId, "WAITING", uid), fields(doc(ROOM, code), "MatchId", "State", "Player1Id"));
		assertEquals(uid, doc(FRIEND, matchId).get("Player1Id"));

		// the friend is seated in the room
		update(ROOM, code, "Player2Id", "friend", "Player2Name", "Fi", "Player2State", "WAITING");
		// A room event with false when the guest is seated.
		assertEquals(Arrays.asList(false), last("OnTriggerListenerRoomEvent"));
		assertEquals("friend", RoomServer.getRoomData().Player2ID);

		MatchServer.SetPlayerStateOnline("WAITING");
		idle();
		// Setting the player state writes the same value into the match and its room.
		assertEquals(Arrays.asList("WAITING", "WAITING"), Arrays.asList(doc(FRIEND, matchId).get("Player1State"), doc(ROOM, code).get("Player1State")));
		RoomServer.StartRunning(uid);
		idle();
		// The host's start moves the room to RUNNING and its seat to PLAYING.
		assertEquals(Arrays.asList("RUNNING", "PLAYING"), fields(doc(ROOM, code), "State", "Player1State"));
		RoomServer.CompletedRoom(uid);
		idle();
		// Completing the room marks both seats COMPLETED as well.
		assertEquals(Arrays.asList("COMPLETED", "COMPLETED", "COMPLETED"), fields(doc(ROOM, code), "State", "Player1State", "Player2State"));
		// the host joining its own room again leaves the friend in the guest seat
		RoomServer.JoinRoom(code, uid);
		idle();
		assertEquals("friend", doc(ROOM, code).get("Player2Id"));
		RoomServer.CancelRoom(uid);
		idle();
		// Cancelling marks the room CANCELLED and the host OUT, and clears the local RoomID.
		assertEquals(Arrays.asList("CANCELLED", "OUT"), fields(doc(ROOM, code), "State", "Player1State"));
		assertEquals("", RoomServer.getRoomData().RoomID);
	}

	@Test
	public void friendJoinsARoomItsMatchAndLeaves() {
		String uid = newPlayer("Gil");
		String code = fresh();
		String matchId = fresh();
		// made by the host's device
		put(FRIEND, matchId, "MatchId", matchId, "State", "WAITING", "Player1Id", "host", "Player2Id", "");
		put(ROOM, code, "RoomId", code, "MatchId", matchId, "State", "WAITING", "Player1Id", "host", "Player2Id", "",
				"RoomLastCreate", new Timestamp(System.currentTimeMillis() / 1000, 0));
		RoomServer.JoinRoom(code, uid);
		idle();
		// Success passes back the code and the match id.
		assertEquals(Arrays.asList(code, matchId), last("OnJoinRoomSuccess"));
		assertEquals(Arrays.asList(uid, "Gil", "WAITING"), fields(doc(ROOM, code), "Player2Id", "Player2Name", "Player2State"));
		MatchServer.JoinFriendMatch(matchId, false);
		idle();
		// false, as the guest joins in the second seat.
		assertEquals(Arrays.asList(false), last("OnSuccessJoinMatch"));
		assertEquals(Arrays.asList(uid, "Gil"), fields(doc(FRIEND, matchId), "Player2Id", "Player2Name"));

		RoomServer.StartRunning(uid);
		idle();
		// The guest's start sets only its own seat to PLAYING and leaves the room WAITING.
		assertEquals(Arrays.asList("WAITING", "PLAYING"), fields(doc(ROOM, code), "State", "Player2State"));
		RoomServer.OutRoom(uid);
		idle();
		// Leaving marks the guest OUT but keeps the room WAITING for another guest.
		assertEquals(Arrays.asList("WAITING", "OUT"), fields(doc(ROOM, code), "State", "Player2State"));
		assertEquals("", RoomServer.getRoomData().RoomID);
	}
}
