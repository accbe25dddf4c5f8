/*
 * Tests AppActivity.initRemoteConfig, which takes a JSON argument whose force_refresh flag decides
 * whether and how it fetches. After a fetch it is expected to send one JSON payload to the native
 * fetchRemoteDataAndroid, with defaults filled in plus the FCM token and media source, and to
 * store the banner paddings in MyPrefsFile. A failed fetch sends local data through
 * setLocalDataAndroid instead. console is the server-side value map that tests fill before
 * fetching, and the initRemoteConfig helper idles the main looper so fetch callbacks finish before
 * assertions.
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.cocos2dx.host.NativeRecord;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class RemoteConfigTest {
	private final Context app = RuntimeEnvironment.getApplication();
	private Map<String, String> console;

	@Before
	public void start() throws Exception {
		DynamicLinksTest.newProcess();
		TestHost.launch();
		// Values written to this map are what the next fetch receives as the server's values.
		console = FirebaseRemoteConfig.getInstance().server;
	}

	private static void initRemoteConfig(String params) throws Exception {
		AppActivity.initRemoteConfig(new JSONObject(params));
		// Fetch completion is posted to the main looper, so without this idle the payload would
		// not be sent yet.
		TestHost.idle();
	}

	/** The last payload the native side got from the fetch. */
	private static JSONObject payload() throws Exception {
		List<NativeRecord.Call> calls = NativeRecord.named("fetchRemoteDataAndroid");
		// Takes the last call, because a test that fetches several times adds one call per fetch.
		return new JSONObject((String) calls.get(calls.size() - 1).args[0]);
	}

	private SharedPreferences prefs(String name) {
		return app.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	@Test
	public void fetchedConfigReachesTheGameWithTokenMediaSourceAndPaddings() throws Exception {
		console.put("use_padding_banner", "true");
		console.put("padding_banner_x_value", "7");
		console.put("padding_banner_y_value", "9");
		console.put("enable_battle_mode", "true");
		console.put("battle_mode_keep_alive_time", "2.5");
		console.put("maintenance_content", "Caf\u00c3\u00a9");
		// Logged before the fetch so that the media source is expected in the payload.
		AppActivity.LogMediasource("facebook", "spring");

		initRemoteConfig("{\"force_refresh\":true}");

		JSONObject sent = payload();
		String token = prefs("APP_SHARED_PREFS").getString("FCM_TOKEN", "");
		assertFalse(token.isEmpty());
		assertEquals(token, sent.getString("firebase_token"));
		assertEquals("facebook", sent.getString("media_source"));
		assertTrue(sent.getBoolean("use_padding_banner"));
		assertEquals(7, sent.getInt("padding_banner_x_value"));
		assertEquals(9, sent.getInt("padding_banner_y_value"));
		assertTrue(sent.getBoolean("enable_battle_mode"));
		assertEquals(2.5, sent.getDouble("battle_mode_keep_alive_time"), 0);
		assertEquals("Caf\u00e9", sent.getString("maintenance_content"));
		// With use_padding_banner true, the fetched paddings 7 and 9 are the ones stored.
		assertEquals(7, prefs("MyPrefsFile").getInt("padding_banner_x_value", 0));
		assertEquals(9, prefs("MyPrefsFile").getInt("padding_banner_y_value", 0));
	}

	@Test
	public void unsetOrUnreadableValuesFallBackToDefaultsThenZero() throws Exception {
		// "wide" is not a number, so x is expected to fall back to its default of 5, while "12"
		// parses to 12.
		console.put("padding_banner_x_value", "wide");
		console.put("padding_banner_y_value", "12");
		initRemoteConfig("{\"force_refresh\":false}");

		JSONObject sent = payload();
		assertFalse(sent.getBoolean("use_padding_banner"));
		assertEquals(5, sent.getInt("padding_banner_x_value"));
		assertEquals(12, sent.getInt("padding_banner_y_value"));
		// Keys the server never set are expected as their defaults: false, 0, an empty string, and
		// "Organic" for the media source.
		assertEquals(0, sent.getInt("cpc_data_version"));
		assertEquals("", sent.getString("show_xpromo"));
		assertEquals("Organic", sent.getString("media_source"));
		// without use_padding_banner the fixed paddings are stored
		assertEquals(5, prefs("MyPrefsFile").getInt("padding_banner_x_value", 0));
		// Even though the server sent 12, the stored y padding is expected to be the fixed 10
		// because padding is off.
		assertEquals(10, prefs("MyPrefsFile").getInt("padding_banner_y_value", 0));
	}

	@Test
	public void fetchesAgainOnlyAfterTheMinimumInterval() throws Exception {
		console.put("show_xpromo", "v1");
		initRemoteConfig("{\"force_refresh\":true}");
		console.put("show_xpromo", "v2");
		initRemoteConfig("{\"force_refresh\":true}");
		// A second forced fetch straight away still sees v1, so even a forced fetch is throttled.
		assertEquals("v1", payload().getString("show_xpromo"));

		// After 6 s a forced fetch gets v2, but an unforced one after another 6 s still sees v2;
		// only after a further 300 s does it get v3, so unforced fetches wait longer.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		initRemoteConfig("{\"force_refresh\":true}");
		assertEquals("v2", payload().getString("show_xpromo"));

		console.put("show_xpromo", "v3");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		initRemoteConfig("{\"force_refresh\":false}");
		assertEquals("v2", payload().getString("show_xpromo"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(300));
		initRemoteConfig("{\"force_refresh\":false}");
		assertEquals("v3", payload().getString("show_xpromo"));
	}

	@Test
	public void failedFetchSendsTheLocalDataAndNoFlagFetchesNothing() throws Exception {
		// With no active network the fetch fails, and the local data "{}" is expected to be sent
		// once.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		initRemoteConfig("{\"force_refresh\":true}");
		List<NativeRecord.Call> local = NativeRecord.named("setLocalDataAndroid");
		assertEquals(1, local.size());
		assertEquals("{}", local.get(0).args[0]);

		// Without force_refresh in the argument, nothing is fetched and local data is not sent
		// again.
		initRemoteConfig("{}");
		assertEquals(1, NativeRecord.named("setLocalDataAndroid").size());
		assertTrue(NativeRecord.named("fetchRemoteDataAndroid").isEmpty());
	}
}
