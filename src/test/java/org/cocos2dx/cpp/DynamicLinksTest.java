/*
 * Tests how FirebaseUtil turns an opened link into a code-entry callback, and how room codes
 * become long and shortened share links. Links arrive through the launch intent, and results are
 * read from the native calls recorded under callbackPlaceToOpen and callbackRoomCodeLink. Because
 * FirebaseUtil keeps its first activity in a static, each test and each relaunch within a test
 * first clears that static by reflection. Some tests change the static complete-matches root to
 * reach the dev hosts, and the after hook restores it.
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;

import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;

import org.cocos2dx.battle.BattleModeDefine;
import org.cocos2dx.host.NativeRecord;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DynamicLinksTest {
	/**
	 * Saved so restoreRoot can undo the _Dev and _Test suffixes set by
	 * devAndTestRootsUseTheDevDomains.
	 */
	private final String root = BattleModeDefine.GAMESERVER_COMPLETEMATCHES_ROOT;
	/** As in a new process: FirebaseUtil keeps the first activity it is given in a static. */
	static void newProcess() throws Exception {
		// Reflection reaches the private static field; setting it to null makes the next launch's
		// activity the one FirebaseUtil keeps.
		Field instance = FirebaseUtil.class.getDeclaredField("mInstance");
		instance.setAccessible(true);
		instance.set(null, null);
	}

	@Before
	public void start() throws Exception {
		newProcess();
	}

	@After
	public void restoreRoot() {
		BattleModeDefine.GAMESERVER_COMPLETEMATCHES_ROOT = root;
	}

	private static void open(String link) {
		Context app = RuntimeEnvironment.getApplication();
		Intent intent = new Intent(app, AppActivity.class);
		// A null link launches with no view action, as a plain start.
		if (link != null) {
			intent.setAction(Intent.ACTION_VIEW).setData(Uri.parse(link));
		}
		TestHost.launch(intent);
	}

	private static String openedCode() {
		List<NativeRecord.Call> calls = NativeRecord.named("callbackPlaceToOpen");
		// Expects exactly one callback, naming the invite-code entry place; its second argument is
		// the code.
		assertEquals(1, calls.size());
		assertEquals(FirebaseUtil.OPEN_INPUT_CODE_PWF, calls.get(0).args[0]);
		return (String) calls.get(0).args[1];
	}

	@Test
	public void inviteLinkOpensTheCodeEntryOnResume() {
		// An invite link wraps the site link in its link parameter, and the code is read from that
		// inner link's query.
		open("https://links-prod.example/?link=https%3A%2F%2Fgame-site.example%3FinviteCode%3DAB12&apn=com.example.app");
		assertEquals("AB12", openedCode());
	}

	@Test
	public void plainLinkCarriesItsCodeAndLinksWithoutACodeOpenNothing() throws Exception {
		open("https://game-site.example?inviteCode=QZ9");
		assertEquals("QZ9", openedCode());

		// A link with no inviteCode, and a launch with no link, must both leave
		// callbackPlaceToOpen empty.
		for (String link : new String[] {"https://game-site.example/rooms", null}) {
			newProcess();
			open(link);
			assertTrue(NativeRecord.named("callbackPlaceToOpen").isEmpty());
		}
	}

	/** The links handed to the native side for a room code, in order. */
	private static List<String> roomLinks(String roomCode) {
		// Drains the main looper first, so callbacks posted by generateRoomCodeLink are recorded
		// before they are read.
		TestHost.idle();
		List<String> links = new ArrayList<>();
		for (NativeRecord.Call call : NativeRecord.named("callbackRoomCodeLink")) {
			assertEquals(roomCode, call.args[0]);
			links.add((String) call.args[1]);
		}
		return links;
	}

	@Test
	public void roomLinksUseProductionDomainsAndShortenOnTheLinkServer() {
		open(null);
		Uri longLink = AppActivity.mFirebaseUtil.generateContentLinkRoomCode("R123");
		assertEquals("links-prod.example", longLink.getHost());
		// The long link carries the site URL with the room code as inviteCode, plus the Android
		// and iOS bundle ids.
		assertEquals("https://game-site.example?inviteCode=R123", longLink.getQueryParameter("link"));
		assertEquals(FirebaseUtil.BUNDLE_IDENTIFIER_ADNROID, longLink.getQueryParameter("apn"));
		assertEquals(FirebaseUtil.BUNDLE_IDENTIFIER_IOS, longLink.getQueryParameter("ibi"));

		AppActivity.generateRoomCodeLink("R123");
		// Two shortening paths run for the same room, so two callbacks are expected, and both must
		// carry the same short link.
		AppActivity.mFirebaseUtil.generateContentLinkRoomCodeShortly2(longLink.toString(), new AppActivity.RoomCodeLink("R123"));
		List<String> links = roomLinks("R123");
		assertEquals(2, links.size());
		Uri shortLink = Uri.parse(links.get(0));
		assertEquals("links-prod.example", shortLink.getHost());
		// The link server maps the short link's last path segment back to the exact long link.
		assertEquals(longLink, FirebaseDynamicLinks.server.get(shortLink.getLastPathSegment()));
		assertEquals(links.get(0), links.get(1));
	}

	@Test
	public void devAndTestRootsUseTheDevDomains() {
		open(null);
		for (String suffix : new String[] {"_Dev", "_Test"}) {
			// Both the _Dev and the _Test suffix switch generation to the dev prefix's host.
			BattleModeDefine.GAMESERVER_COMPLETEMATCHES_ROOT = root + suffix;
			Uri longLink = AppActivity.mFirebaseUtil.generateContentLinkRoomCode("D1");
			assertEquals(Uri.parse(FirebaseUtil.DOMAIN_WB_WEBSITE_PREFIX_DEV).getHost(), longLink.getHost());
			AppActivity.generateRoomCodeLink("D1");
		}
		List<String> links = roomLinks("D1");
		assertEquals("links-dev.example", Uri.parse(links.get(0)).getHost());
		// One callback per suffix, and both give the same short link.
		assertEquals(links.get(0), links.get(1));
	}

	@Test
	public void generatedLinkOpensTheCodeEntryForItsRoom() throws Exception {
		open(null);
		String longLink = AppActivity.mFirebaseUtil.generateContentLinkRoomCode("RM77").toString();
		// Clears the recorded calls and the FirebaseUtil static, so only the second launch's
		// callback is counted.
		NativeRecord.clear();
		newProcess();
		open(longLink);
		assertEquals("RM77", openedCode());
	}

	@Test
	public void whenShorteningFailsOfflineOrForABareCodeTheLongLinkIsHandedOn() {
		open(null);
		String longLink = AppActivity.mFirebaseUtil.generateContentLinkRoomCode("R123").toString();
		// Passing the bare code in place of a link makes shortening fail, and the long link is
		// handed on instead.
		AppActivity.mFirebaseUtil.generateContentLinkRoomCodeShortly2("R123", new AppActivity.RoomCodeLink("R123"));
		assertEquals(Arrays.asList(longLink), roomLinks("R123"));

		Context app = RuntimeEnvironment.getApplication();
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		// Offline, generateRoomCodeLink also hands on the long link, so the list now holds two
		// copies.
		AppActivity.generateRoomCodeLink("R123");
		assertEquals(Arrays.asList(longLink, longLink), roomLinks("R123"));
	}
}
