/*
 * Drives the app's static analytics and crash-reporting entry points on a launched activity and
 * checks what reaches Firebase Analytics, Facebook app events, Flurry and Crashlytics, read back
 * from each library's recorded events. Each test first clears the static FirebaseUtil instance,
 * then launches, then reads events back by name. Flurry's list is read only from the size captured
 * before the test, so entries already in it are ignored. One test writes suffixes into the shared
 * profile root to reach the dev and test naming, and the after hook puts the saved root back for
 * later tests.
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.facebook.appevents.AppEventsLogger;
import com.flurry.android.FlurryAgent;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.firestore.FirebaseFirestoreException;

import org.cocos2dx.battle.BattleModeDefine;
import org.cocos2dx.battle.GameServer;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h731dp-xxhdpi")
public class AnalyticsAndCrashTest {
	/**
	 * Saved at construction so restoreRoot can undo the _Dev and _Test suffixes written into the
	 * static root; without it, later tests would run against the changed root.
	 */
	private final String root = BattleModeDefine.GAMESERVER_USERPROFILE_ROOT;
	private FirebaseAnalytics firebase;
	private int flurryBefore;

	@Before
	public void start() throws Exception {
		// Clears the static FirebaseUtil instance before launching, so the activity it keeps is
		// this test's and not one from an earlier test.
		DynamicLinksTest.newProcess();
		TestHost.launch();
		firebase = FirebaseAnalytics.getInstance(RuntimeEnvironment.getApplication());
		// Index of the first Flurry event this test can produce; flurryNames and the parameter
		// test read from here on.
		flurryBefore = FlurryAgent.events().size();
	}

	@After
	public void restoreRoot() {
		BattleModeDefine.GAMESERVER_USERPROFILE_ROOT = root;
	}

	/**
	 * Returns the params of the first recorded Firebase event with this name and fails the test if
	 * there is none; a later event with the same name is never seen.
	 */
	private Bundle firebaseEvent(String name) {
		for (FirebaseAnalytics.Event event : firebase.events()) {
			if (event.name.equals(name)) {
				return event.params;
			}
		}
		throw new AssertionError("no Firebase event " + name);
	}

	/**
	 * Same first-match lookup over the Facebook logger's events, but it returns the whole event so
	 * callers can read its parameters.
	 */
	private static AppEventsLogger.Event facebookEvent(String name) {
		for (AppEventsLogger.Event event : AppEventsLogger.events()) {
			if (event.name.equals(name)) {
				return event;
			}
		}
		throw new AssertionError("no Facebook event " + name);
	}

	private List<String> flurryNames() {
		List<String> names = new ArrayList<>();
		// Takes only the events from flurryBefore to the current end, in logging order; in the
		// first test this gives Tap_Play, Home, Win, Result, FirstOpen.
		for (Map.Entry<String, Map<String, String>> event : FlurryAgent.events().subList(flurryBefore, FlurryAgent.events().size())) {
			names.add(event.getKey());
		}
		return names;
	}

	@Test
	public void gameEventsReachFirebaseFacebookAndFlurry() throws Exception {
		AppActivity.LogEvent("Level_Start");
		AppActivity.SetCurrentSceneFirebase("Shop");
		AppActivity.logUserPropertyFirebase("Arena", "3");
		AppActivity.LogUserIdFirebase("u7");
		AppActivity.logUserPropertiesDeviceInfo2Firebase();
		AppActivity.logViewedContentEvent("Gem_Pack", "1.99");
		AppActivity.flurryTrackEvent(new JSONObject("{\"event_name\":\"Tap_Play\"}"));
		AppActivity.flurryTrackPageview(new JSONObject("{\"page_name\":\"Home\"}"));
		FlurryAnalytics.trackingEvent("Win");
		FlurryAnalytics.trackingPageview("Result");
		// The media source and campaign become Firebase user properties, and a FirstOpen event
		// carrying Mediasource goes to all three services, as the asserts below check.
		AppActivity.LogMediasource("facebook", "spring");
		// Lets queued main-looper work run before any assertion reads the recorded events.
		TestHost.idle();

		firebaseEvent("Level_Start");
		facebookEvent("Level_Start");
		assertEquals(List.of("Shop"), firebase.screens());
		assertEquals("u7", firebase.userId());
		Map<String, String> properties = firebase.userProperties();
		assertEquals("3", properties.get("Arena"));
		// The Device property joins a device kind with the screen width and height in dp set by
		// the @Config qualifiers, 411 by 731.
		assertEquals("Phone_411_731", properties.get("Device"));
		assertEquals("facebook", properties.get("Mediasource"));
		assertEquals("spring", properties.get("Campaign"));
		assertEquals("facebook", firebaseEvent("FirstOpen").getString("Mediasource"));
		assertEquals("facebook", facebookEvent("FirstOpen").parameters.getString("Mediasource"));
		assertEquals("Gem_Pack", facebookEvent("fb_mobile_content_view").parameters.getString("fb_content_type"));
		// Flurry receives the event and page names from both AppActivity and FlurryAnalytics in
		// call order; Level_Start, sent through LogEvent, is not among them.
		assertEquals(List.of("Tap_Play", "Home", "Win", "Result", "FirstOpen"), flurryNames());
	}

	@Test
	public void eventParametersKeepTheirTypesAndNoNameLogsNothing() throws Exception {
		// Shared parameter body, completed by each call with its own event_name; big is beyond the
		// int range, since 12345678901 > 2147483647.
		String params = "\"score\":12,\"ratio\":1.5,\"vip\":true,\"mode\":\"duel\",\"big\":12345678901}";
		AppActivity.LogEventWithParameters(new JSONObject("{\"event_name\":\"Win\"," + params));
		AppActivity.LogEventFirebaseWithParameters(new JSONObject("{\"event_name\":\"Win_Fb\"," + params));
		AppActivity.flurryTrackEventParams(new JSONObject("{\"event_name\":\"Win_Fl\"," + params));
		// The Facebook and Firebase bundles keep the int, double and boolean types, while the
		// long-sized number arrives as a string.
		for (Bundle bundle : new Bundle[] {facebookEvent("Win").parameters, firebaseEvent("Win_Fb")}) {
			assertEquals(12, bundle.getInt("score"));
			assertEquals(1.5, bundle.getDouble("ratio"), 0);
			assertTrue(bundle.getBoolean("vip"));
			assertEquals("duel", bundle.getString("mode"));
			assertEquals("12345678901", bundle.getString("big"));
		}
		// The three calls leave two Flurry entries, both all strings: the first prints the double
		// with six decimals, 1.5 as 1.500000, and the second keeps 1.5.
		Map<String, String> flurry = FlurryAgent.events().get(flurryBefore).getValue();
		assertEquals(Map.of("score", "12", "ratio", "1.500000", "vip", "true", "mode", "duel", "big", "12345678901"), flurry);
		assertEquals(Map.of("score", "12", "ratio", "1.5", "vip", "true", "mode", "duel", "big", "12345678901"),
				FlurryAgent.events().get(flurryBefore + 1).getValue());
		// Only the Firebase parameter call adds a Crashlytics log line, and that line holds the
		// event name.
		assertEquals(List.of("Win_Fb"), FirebaseCrashlytics.getInstance().logs);

		int firebaseCount = firebase.events().size();
		int facebookCount = AppEventsLogger.events().size();
		// Each logging method is called by reflection with JSON that has no event_name. None of
		// them may add an event, so the counts taken just before stay the same and Flurry still
		// holds only the two entries from above.
		for (String name : new String[] {"LogEventWithParameters", "LogEventFirebaseWithParameters", "flurryTrackEvent", "flurryTrackEventParams"}) {
			AppActivity.class.getMethod(name, JSONObject.class).invoke(null, new JSONObject("{\"score\":1}"));
		}
		assertEquals(firebaseCount, firebase.events().size());
		assertEquals(facebookCount, AppEventsLogger.events().size());
		assertEquals(flurryBefore + 2, FlurryAgent.events().size());
	}

	@Test
	public void crashReportsCarryTheirKeysUserAndLog() {
		// A Firestore failure is reported with its title, the code's enum name and its message as
		// custom keys, and the user id is set on Crashlytics.
		AppActivity.logNonFatalFirestoreException("u1", "FIRESTORE-GET", FirebaseFirestoreException.Code.NOT_FOUND.value(), "no doc");
		FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
		assertEquals(Map.of("exceptions_title", "FIRESTORE-GET", "exceptions_subtitle", "NOT_FOUND", "exceptions_message", "no doc"),
				crashlytics.customKeys);
		assertEquals("u1", crashlytics.userId);

		// Custom keys are overwritten, not reset, by each report: the one-argument call sets title
		// and message to its text and adds issue_title, but it keeps the TIMEOUT subtitle left by
		// the call before it.
		AppActivity.logNonFatalAPIException("u2", "API", "TIMEOUT", "took 30 s", "Login_Timeout");
		AppActivity.logNonFatalAPIException("Shop_Load_Failed");
		GameServer.LogServerException("server down");
		GameServer.LogNetworkException("no route");
		GameServer.LogAuthenticationException("bad token");
		GameServer.LogJoinMatchException("match full");

		assertEquals(Map.of("exceptions_title", "Shop_Load_Failed", "exceptions_subtitle", "TIMEOUT",
				"exceptions_message", "Shop_Load_Failed", "issue_title", "CUSTOM_ISSUES"), crashlytics.customKeys);
		assertEquals("u2", crashlytics.userId);
		// Each report appends one log line: FIRESTORE for the Firestore report, the last argument
		// of each API report, and each GameServer message as given.
		assertEquals(List.of("FIRESTORE", "Login_Timeout", "Shop_Load_Failed", "server down", "no route", "bad token", "match full"),
				crashlytics.logs);
	}

	@Test
	public void firestoreCodesAndRootsNameTheReport() {
		FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
		// An int that matches no Firestore code gives the UNKNOWN subtitle.
		AppActivity.logNonFatalFirestoreException("u1", "T", 987654, "m");
		assertEquals("UNKNOWN", crashlytics.customKeys.get("exceptions_subtitle"));
		// The log tag follows the root's suffix: the plain root gives FIRESTORE, _Dev gives
		// FIRESTORE_DEV and _Test gives FIRESTORE_TEST.
		BattleModeDefine.GAMESERVER_USERPROFILE_ROOT = root + "_Dev";
		AppActivity.logNonFatalFirestoreException("u1", "T", FirebaseFirestoreException.Code.UNAVAILABLE.value(), "m");
		assertEquals("UNAVAILABLE", crashlytics.customKeys.get("exceptions_subtitle"));
		BattleModeDefine.GAMESERVER_USERPROFILE_ROOT = root + "_Test";
		AppActivity.logNonFatalFirestoreException("u1", "T", FirebaseFirestoreException.Code.ABORTED.value(), "m");
		assertEquals(List.of("FIRESTORE", "FIRESTORE_DEV", "FIRESTORE_TEST"), crashlytics.logs);
	}
}
