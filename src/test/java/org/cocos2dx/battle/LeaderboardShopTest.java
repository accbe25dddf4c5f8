/*
 * Checks the leaderboard and the special shop against profile and shop documents written straight
 * into the shared store. Leaderboard tests each take a new tier so profiles left by other tests
 * never fall into the ranked range, then read the ranked rows and the final count from the native
 * record; the shop test loads a shop document and then follows a server-side change to it.
 */
package org.cocos2dx.battle;

import static org.junit.Assert.assertEquals;

import com.google.firebase.Timestamp;

import org.cocos2dx.host.NativeRecord;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LeaderboardShopTest extends BattleTestBase {
	static final String SHOP = BattleModeDefine.GAMESERVER_SHOPSPECIAL_ROOT;

	/**
	 * Static, so tiers keep rising across the whole run: 1010, 1020 and so on; steps of 10 leave
	 * room for the tier + 1 and tier + 2 neighbours one test uses.
	 */
	private static int lastTier = 1000;

	/** A tier no other test's profiles are in. */
	static int freshTier() {
		lastTier += 10;
		return lastTier;
	}

	static void player(String name, int tier, int trophy, int wins) {
		// A random suffix keeps the document id unique while Name stays readable in the results.
		put(PROFILE, name + fresh(), "Name", name, "Avatar", "1", "RankTier", tier, "Trophy", trophy, "TotalWin", wins);
	}

	/** The native calls of the last request: the names ranked, each with its rank, then the count. */
	static List<Object> ranked() {
		List<Object> seen = new ArrayList<>();
		for (NativeRecord.Call call : NativeRecord.calls()) {
			if (call.name.equals("OnLeaderboardServerSaveUserByRank")) {
				// Each row as name#rank from arguments 4 and 1; for example C#0 is C at rank 0.
				seen.add(call.args[4] + "#" + call.args[1]);
			} else if (call.name.equals("OnRequestLeaderboardCompleted")) {
				// The count argument of the completion call.
				seen.add(call.args[1]);
			}
		}
		return seen;
	}

	@Test
	public void leaderboardRanksATierByTrophiesThenWins() {
		int tier = freshTier();
		player("A", tier, 100, 5);
		player("B", tier, 300, 1);
		player("C", tier, 300, 9);
		LeaderboardServer.RequestLearboard(tier, 0, 1000, 10);
		idle();
		// B and C tie on 300 trophies, and C's 9 wins put it ahead of B's 1.
		assertEquals(Arrays.asList("C#0", "B#1", "A#2", 3), ranked());
		// Arguments 2 to 5 of the first row: tier, avatar, name and trophies.
		assertEquals(Arrays.asList(tier, "1", "C", 300), calls("OnLeaderboardServerSaveUserByRank").get(0).subList(2, 6));
	}

	@Test
	public void leaderboardKeepsTheTierAndTheTrophyRangeWithItsEnds() {
		int tier = freshTier();
		player("Min", tier, 50, 0);
		player("Max", tier, 500, 0);
		player("Below", tier, 49, 0);
		player("Above", tier, 501, 0);
		player("Other", tier + 1, 100, 0);
		LeaderboardServer.RequestLearboard(tier, 50, 500, 10);
		idle();
		// Both ends, 50 and 500, are kept; 49, 501 and the neighbouring tier are left out, highest
		// trophies first.
		assertEquals(Arrays.asList("Max#0", "Min#1", 2), ranked());
		NativeRecord.clear();
		// The last argument caps the rows, here to the single top one.
		LeaderboardServer.RequestLearboard(tier, 50, 500, 1);
		idle();
		assertEquals(Arrays.asList("Max#0", 1), ranked());
		NativeRecord.clear();
		LeaderboardServer.RequestLearboard(tier + 2, 0, 1000, 10);
		idle();
		// An empty tier still completes, with a count of 0.
		assertEquals(Arrays.asList(Arrays.asList(tier + 2, 0)), calls("OnRequestLeaderboardCompleted"));
	}

	@Test
	public void specialShopLoadsThenFollowsChanges() {
		String shop = fresh();
		put(SHOP, shop, "CoinShop", map("Id", 3, "EndDate", new Timestamp(2000, 0)),
				"EmoteShop", map("Id", 4, "EndDate", new Timestamp(3000, 0)), "BlockShop", map("Id", 5, "EndDate", new Timestamp(4000, 0)));
		ShopServer.RequestShopProfile(shop);
		idle();
		assertEquals(Arrays.asList(true), last("OnCompletedLoadShopSpecialProfile"));
		ShopSpecialData data = ShopServer.getShopSpecialData();
		// End dates of 2000, 3000 and 4000 s arrive as milliseconds.
		assertEquals(Arrays.asList(3, 2000000L, 4, 3000000L, 5, 4000000L),
				Arrays.asList(data.ShopCoinID, data.EndTimeShopCoin, data.ShopEmoticonID, data.EndTimeShopEmoticon, data.ShopBlockID, data.EndTimeShopBlock));

		// the game's server changes the offer
		NativeRecord.clear();
		update(SHOP, shop, "CoinShop", map("Id", 8, "EndDate", new Timestamp(9000, 0)));
		assertEquals(1, calls("OnShopDataChanged").size());
		assertEquals(Arrays.asList(8, 9000000L), Arrays.asList(data.ShopCoinID, data.EndTimeShopCoin));
	}
}
