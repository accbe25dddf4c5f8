package sonar.systems.frameworks.MAX;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.os.Looper;

import org.cocos2dx.cpp.AppActivity;
import org.cocos2dx.cpp.TestHost;
import org.cocos2dx.host.NativeRecord;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioManager;

import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MAXLaunchAdsTest {
	private AppActivity activity;
	private MAXLaunchAds ads;

	@Before
	public void plugIn() {
		activity = TestHost.launch().get();
		// The framework host's part: create the plug-in and hand it the activity.
		ads = new MAXLaunchAds();
		ads.SetActivity(activity);
		ads.onCreate(null);
		// Records made by launch and onCreate are dropped here, so each test sees only the calls
		// it causes.
		NativeRecord.clear();
	}

	private ShadowAudioManager audio() {
		return shadowOf((AudioManager) activity.getSystemService(Context.AUDIO_SERVICE));
	}

	@Test
	public void launchInterstitialLoadsAndShows() {
		ads.InitInterstitial("launch-unit");
		// Before any load, the unit counts as failed; a load clears that flag until an answer
		// arrives.
		assertTrue(ads.IsInterstitialFailedToLoad());
		ads.LoadInterstitial();
		assertFalse(ads.IsInterstitialFailedToLoad());
		assertFalse(ads.IsInterstitialLoaded());
		TestHost.idle();
		assertTrue(ads.IsInterstitialLoaded());
		assertEquals(Arrays.asList("launch-unit", "AppLovin"), Arrays.asList(NativeRecord.named("onInterstitialLoaded").get(0).args));

		ads.ShowInterstitial();
		// Focus is taken as the show starts, with the activity as the listener, and is given back
		// only once the close has run.
		assertSame(activity, audio().getLastAudioFocusRequest().listener);
		TestHost.idle();
		assertSame(activity, audio().getLastAbandonedAudioFocusListener());
		assertEquals(Arrays.asList("onInterstitialLoaded", "onInterstitialOpening", "onInterstitialClosed"), MAXAdsTest.names());
		assertFalse(ads.IsInterstitialLoaded());
	}

	@Test
	public void aFailedLoadIsReportedAndNotRetriedAndShowingNothingClosesAtOnce() {
		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		ads.InitInterstitial("launch-unit");
		ads.LoadInterstitial();
		ads.LoadInterstitial();
		// Five minutes of idling runs any retry the plug-in could schedule in that span, so one
		// failure means none came.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
		assertEquals(1, NativeRecord.named("onInterstitialFailedLoaded").size());
		assertTrue(ads.IsInterstitialFailedToLoad());

		ads.ShowInterstitial();
		assertEquals(Arrays.asList("", ""), Arrays.asList(NativeRecord.named("onInterstitialClosed").get(0).args));
		assertNull(audio().getLastAudioFocusRequest());
	}
}
