/*
 * Exercises the Facebook login flow, from the game's static calls through to the activity result.
 * login() asks for a login and captures the screen started for a result, and finish() plays that
 * screen's result back into the activity. The native calls recorded under loggedInSuccessful and
 * onLoginFail show what the game was told. The static user id and token read back as empty strings
 * whenever there is no valid session.
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.facebook.login.LoginManager;

import org.cocos2dx.host.NativeRecord;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

// The Facebook stand-in's clock is then the host's clock, which the main looper advances.
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.facebook")
public class FacebookLoginTest {
	private AppActivity activity;

	@Before
	public void launch() {
		// Each test gets a newly launched activity, whose started screens and results login and
		// finish use.
		activity = TestHost.launch().get();
	}

	/** The game asks for a login; returns the login screen the activity started. */
	private ShadowActivity.IntentForResult login() {
		Facebook.login();
		TestHost.idle();
		ShadowActivity.IntentForResult screen = shadowOf(activity).getNextStartedActivityForResult();
		// The started screen must carry the login action, which also shows that a screen was
		// started at all.
		assertEquals(LoginManager.ACTION_LOGIN, screen.intent.getAction());
		return screen;
	}

	/** The login screen finishes; Android hands its result back to the activity. */
	private void finish(ShadowActivity.IntentForResult screen, int resultCode, Intent data) {
		// Delivers the result for the given intent, then drains the looper so the callbacks reach
		// the recorded native calls.
		shadowOf(activity).receiveResult(screen.intent, resultCode, data);
		TestHost.idle();
	}

	private static Intent signedIn(String userId, String token) {
		return new Intent().putExtra(LoginManager.EXTRA_USER_ID, userId).putExtra(LoginManager.EXTRA_TOKEN, token);
	}

	private static List<Object> args(String name, int index) {
		// Arguments of the recorded native call with this name at the given index, as a list for
		// equality checks.
		return Arrays.asList(NativeRecord.named(name).get(index).args);
	}

	@Test
	public void loginReachesTheGameAndLogoutEndsIt() {
		assertEquals("", Facebook.getUserId());
		assertEquals("", Facebook.getToken());

		ShadowActivity.IntentForResult screen = login();
		assertEquals(Arrays.asList("public_profile", "email"), screen.intent.getStringArrayListExtra(LoginManager.EXTRA_PERMISSIONS));
		finish(screen, Activity.RESULT_OK, signedIn("1001", "tok-a"));

		assertEquals(Arrays.asList("1001", "tok-a"), args("loggedInSuccessful", 0));
		assertTrue(Facebook.isLoggedIn());
		assertEquals("1001", Facebook.getUserId());
		assertEquals("tok-a", Facebook.getToken());

		// Logout clears the session at once, with no idling needed.
		Facebook.logout();
		assertFalse(Facebook.isLoggedIn());
		assertEquals("", Facebook.getUserId());
		assertEquals("", Facebook.getToken());
	}

	@Test
	public void cancelAndErrorReachLoginFail() {
		// A cancel, and an OK result that carries an error extra, each give one onLoginFail and no
		// success call.
		finish(login(), Activity.RESULT_CANCELED, null);
		assertEquals(1, NativeRecord.named("onLoginFail").size());

		finish(login(), Activity.RESULT_OK, new Intent().putExtra(LoginManager.EXTRA_ERROR, "connection failure"));
		assertEquals(2, NativeRecord.named("onLoginFail").size());

		assertTrue(NativeRecord.named("loggedInSuccessful").isEmpty());
		assertEquals("", Facebook.getUserId());
	}

	@Test
	public void aNewLoginDropsTheSessionAndAnExpiredTokenCountsAsLoggedOut() {
		finish(login(), Activity.RESULT_OK, signedIn("1001", "tok-a").putExtra(LoginManager.EXTRA_EXPIRES_IN, 60L));
		ShadowActivity.IntentForResult again = login();
		// Starting a second login drops the current token before any result comes back.
		assertEquals("", Facebook.getToken());

		finish(again, Activity.RESULT_OK, signedIn("1002", "tok-b").putExtra(LoginManager.EXTRA_EXPIRES_IN, 60L));
		assertEquals(Arrays.asList("1002", "tok-b"), args("loggedInSuccessful", 1));
		// The session expires after 60 s: after 59 s of looper time it still holds, and the next
		// second ends it, leaving id and token empty.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
		assertEquals("1002", Facebook.getUserId());

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertFalse(Facebook.isLoggedIn());
		assertEquals("", Facebook.getUserId());
		assertEquals("", Facebook.getToken());
	}
}
