/*
 * Drives the MAXAds plug-in against the AppLovin MAX classes on the test classpath and checks what
 * reaches the game through the native-side record: load, impression and close callbacks, banner
 * layout, interstitial cache expiry, retry backoff and mute. Before each test, newProcess resets
 * MAXAds' static fields by reflection and launches AppActivity, and plugIn then builds the plug-in
 * the way the host does. Time moves only when the main looper is idled: TestHost.idle runs what is
 * already due, and idleFor advances the clock. names and args read the record back by call name
 * and order.
 */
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
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkSettings;

import org.cocos2dx.cpp.AppActivity;
import org.cocos2dx.cpp.TestHost;
import org.cocos2dx.host.NativeRecord;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioManager;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

// MAXAds' clock (the interstitial cache age) is then the host's clock, which the main looper advances.
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "sonar.systems.frameworks.MAX", qualifiers = "w400dp-h800dp-xhdpi")
public class MAXAdsTest {
	/**
	 * Replaced in the recreation test, so helpers that read it always see the current activity.
	 */
	private AppActivity activity;
	private MAXAds ads;

	@Before
	public void newProcess() throws Exception {
		// Each test is a new app process: MAXAds' static state starts as the class declares it.
		Object[][] statics = {{"isMAXInited", false}, {"isMAXMuted", false}, {"isMAXInterstitialLoading", false},
				{"isMAXRewardedLoaded", false}, {"isMAXRewardedRecievedReward", false}, {"bannerMaxY", -1}};
		for (Object[] value : statics) {
			// Looked up by name, so renaming one of these fields in MAXAds makes every test fail
			// here.
			Field field = MAXAds.class.getDeclaredField((String) value[0]);
			field.setAccessible(true);
			// A null target works because these fields are static; bannerMaxY's -1 is the value
			// the layout test checks before any banner is shown.
			field.set(null, value[1]);
		}
		// Launch clears the native record, so each test's record starts empty.
		activity = TestHost.launch().get();
		ads = plugIn();
	}

	/** The framework host's part: create the plug-in and hand it the activity. */
	private MAXAds plugIn() {
		MAXAds plugIn = new MAXAds();
		plugIn.SetActivity(activity);
		plugIn.onCreate(null);
		return plugIn;
	}

	private static void idleFor(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	private static List<Object> args(String name, int index) {
		// The index counts only calls with this name, in order; as a list, the whole argument set
		// can be compared in one assertion.
		return Arrays.asList(NativeRecord.named(name).get(index).args);
	}

	/** The names of the native-side calls, in order. */
	static List<String> names() {
		List<String> names = new ArrayList<>();
		for (NativeRecord.Call call : NativeRecord.calls()) {
			names.add(call.name);
		}
		return names;
	}

	private AppLovinSdkSettings settings() {
		return AppLovinSdk.getInstance(activity).getSettings();
	}

	private ShadowAudioManager audio() {
		return shadowOf((AudioManager) activity.getSystemService(Context.AUDIO_SERVICE));
	}

	private MaxAdView lastBanner() {
		FrameLayout content = activity.findViewById(android.R.id.content);
		// Assumes the banner view is the last child added to the content frame, which holds after
		// each ShowBanner in these tests.
		return (MaxAdView) content.getChildAt(content.getChildCount() - 1);
	}

	private void setOnline(NetworkInfo network) {
		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(network);
	}

	@Test
	public void bannerInterstitialAndRewardedReachTheGame() {
		ads.Init();
		// Lets the SDK's initialization callback run before user id and consent are checked.
		TestHost.idle();
		ads.SetUserId("player-7");
		assertEquals("player-7", settings().getUserIdentifier());
		assertTrue(AppLovinPrivacySettings.hasUserConsent(activity));

		ads.InitBanner("banner-unit");
		ads.ShowBanner();
		TestHost.idle();
		// The impression carries 0 here, 1 for the interstitial and 2 for the rewarded ad below,
		// and its placement is "banner_all" rather than a name the game passed.
		assertEquals(Arrays.asList("banner-unit", "Amazon"), args("onBannerLoaded", 0));
		assertEquals(Arrays.asList(0, "Amazon", "banner-unit", "banner-unit", "banner_all", 0, 0.001f), args("onAdImpression", 0));
		ads.HideBanner();
		assertEquals(View.GONE, lastBanner().getVisibility());
		idleFor(60_000);
		// A banner hidden for 60 s is not reloaded; one refresh interval after it is shown again,
		// a second load arrives from AppLovin.
		assertEquals(1, NativeRecord.named("onBannerLoaded").size());
		ads.ShowBanner();
		assertEquals(View.VISIBLE, lastBanner().getVisibility());
		idleFor(MaxAdView.REFRESH_MILLIS);
		assertEquals(Arrays.asList("banner-unit", "AppLovin"), args("onBannerLoaded", 1));

		NativeRecord.clear();
		ads.InitInterstitial("inter-unit");
		ads.LoadInterstitial();
		TestHost.idle();
		assertTrue(ads.IsInterstitialLoaded());
		ads.ShowInterstitial("level_end");
		// Showing requests audio focus with the activity as listener, and focus is abandoned only
		// once the close callback has run on the next idle.
		assertSame(activity, audio().getLastAudioFocusRequest().listener);
		assertNull(audio().getLastAbandonedAudioFocusListener());
		TestHost.idle();
		assertSame(activity, audio().getLastAbandonedAudioFocusListener());
		// The second onInterstitialLoaded shows that closing starts a new load without any call
		// from the game.
		assertEquals(Arrays.asList("onInterstitialLoaded", "onInterstitialOpening", "onAdImpression", "onInterstitialClosed",
				"onInterstitialLoaded"), names());
		assertEquals(Arrays.asList(0, "Amazon", "inter-unit", "inter-unit", "level_end", 1, 0.001f), args("onAdImpression", 0));
		assertEquals(Arrays.asList("inter-unit", "AppLovin"), args("onInterstitialLoaded", 1));

		NativeRecord.clear();
		ads.InitRewarded("reward-unit");
		ads.LoadReward();
		TestHost.idle();
		assertTrue(ads.IsRewardedLoad());
		assertFalse(ads.IsCompleteVideo());
		ads.ShowRewarded("revive");
		TestHost.idle();
		// The reward is recorded before the impression; after closing, a reload follows and the
		// completed-video flag stays set.
		assertEquals(Arrays.asList("onRewardedLoaded", "onRewardedOpening", "onRewardedEarnedReward", "onAdImpression",
				"onRewardedClosed", "onRewardedLoaded"), names());
		assertEquals(Arrays.asList(0, "Amazon", "reward-unit", "reward-unit", "revive", 2, 0.001f), args("onAdImpression", 0));
		assertTrue(ads.IsCompleteVideo());
		assertTrue(ads.IsRewardedLoad());
	}

	@Test
	public void bannerSizeAndMarginFollowThePaddingAndAdaptivePreferences() {
		float density = activity.getResources().getDisplayMetrics().density;
		assertEquals(-1, ads.GetBannerMaxY());

		// Unset preferences: padding on (15 dp bottom), not adaptive, full width, 50 dp high on a phone.
		ads.InitBanner("banner-unit");
		ads.ShowBanner();
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) lastBanner().getLayoutParams();
		assertEquals(FrameLayout.LayoutParams.MATCH_PARENT, params.width);
		assertEquals(Math.round(50 * density), params.height);
		assertEquals(Math.round(15 * density), params.bottomMargin);
		// Banner max Y is expected in dp: 50 dp of height plus the 15 dp bottom margin gives 65.
		assertEquals(65, ads.GetBannerMaxY());
		assertEquals("false", lastBanner().getExtraParameter("adaptive_banner"));

		// Adaptive with padding: the width loses padding X on each side; the height is MAX's adaptive height.
		activity.getSharedPreferences("Cocos2dxPrefsFile", Context.MODE_PRIVATE).edit().putBoolean("use_adaptive_banner", true)
				.putInt("padding_banner_x_value", 20).putInt("padding_banner_y_value", 5).commit();
		MAXAds adaptive = plugIn();
		adaptive.InitBanner("banner-unit");
		adaptive.ShowBanner();
		int height = MaxAdFormat.BANNER.getAdaptiveSize(360, activity).getHeight();
		params = (FrameLayout.LayoutParams) lastBanner().getLayoutParams();
		// On the 400 dp screen, 20 dp of padding on each side leaves 360 dp, and the height is
		// MAX's adaptive height for that width.
		assertEquals(Math.round(360 * density), params.width);
		assertEquals(Math.round(height * density), params.height);
		assertEquals(Math.round(5 * density), params.bottomMargin);
		// Max Y is that adaptive height plus the 5 dp y padding.
		assertEquals(height + 5, adaptive.GetBannerMaxY());
		assertEquals("true", lastBanner().getExtraParameter("adaptive_banner"));

		// Padding off: no margin and the whole screen width, whatever the padding values.
		activity.getSharedPreferences("Cocos2dxPrefsFile", Context.MODE_PRIVATE).edit().putBoolean("use_padding_banner", false).commit();
		MAXAds unpadded = plugIn();
		unpadded.InitBanner("banner-unit");
		unpadded.ShowBanner();
		params = (FrameLayout.LayoutParams) lastBanner().getLayoutParams();
		// With padding off the banner spans the full 400 dp; adaptive is still on from the
		// preferences, so max Y is the adaptive height at 400 dp.
		assertEquals(Math.round(400 * density), params.width);
		assertEquals(0, params.bottomMargin);
		assertEquals(MaxAdFormat.BANNER.getAdaptiveSize(400, activity).getHeight(), unpadded.GetBannerMaxY());
	}

	@Test
	public void aRecreatedActivityGetsANewBanner() {
		ads.InitBanner("banner-unit");
		ads.ShowBanner();
		// the host hands the same plug-in the new activity
		activity = TestHost.launch().get();
		ads.SetActivity(activity);
		ads.onCreate(null);
		ads.ShowBanner();
		assertSame(activity, lastBanner().getContext());
		assertEquals(View.VISIBLE, lastBanner().getVisibility());
	}

	@Test
	@Config(qualifiers = "sw600dp-w800dp-h1280dp")
	public void aTabletBannerIsLeaderboardHigh() {
		ads.InitBanner("banner-unit");
		ads.ShowBanner();
		// The tablet qualifier gives a 90 dp leaderboard plus the default 15 dp padding, so max Y
		// is 105.
		assertEquals(90 + 15, ads.GetBannerMaxY());
		assertEquals(Math.round(90 * activity.getResources().getDisplayMetrics().density), lastBanner().getLayoutParams().height);
	}

	@Test
	public void interstitialNeedsInitAndAnAdReadyToShow() {
		ads.InitInterstitial("inter-unit");
		// Without Init, a load is expected to produce no loaded callback.
		ads.LoadInterstitial();
		TestHost.idle();
		assertTrue(NativeRecord.named("onInterstitialLoaded").isEmpty());
		assertFalse(ads.IsInterstitialLoaded());

		ads.ShowInterstitial("level_end");
		// Showing with no ad ready reports a close with two empty strings and requests no audio
		// focus.
		assertEquals(Arrays.asList("", ""), args("onInterstitialClosed", 0));
		assertNull(audio().getLastAudioFocusRequest());
	}

	@Test
	public void aCachedInterstitialExpiresAfterTheCacheDuration() {
		ads.Init();
		TestHost.idle();
		ads.InitInterstitial("inter-unit");
		ads.LoadInterstitial();
		TestHost.idle();
		// With a 60 s cache the ad still counts as loaded at exactly 60 s and is stale 1 s later.
		ads.SetInterstitialCacheDuration(60);

		idleFor(60_000);
		assertTrue(ads.IsInterstitialLoaded());
		idleFor(1_000);
		assertFalse(ads.IsInterstitialLoaded());

		// A load now replaces the stale ad with a fresh one, bid on again.
		ads.LoadInterstitial();
		TestHost.idle();
		assertTrue(ads.IsInterstitialLoaded());
		assertEquals(Arrays.asList("inter-unit", "Amazon"), args("onInterstitialLoaded", 1));
	}

	@Test
	public void failedLoadsRetryWithADoublingDelayThatALoadResets() {
		NetworkInfo network = ((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		// Going offline makes every load fail with NO_NETWORK.
		setOnline(null);
		ads.Init();
		TestHost.idle();
		ads.InitInterstitial("inter-unit");
		ads.LoadInterstitial();
		TestHost.idle();
		assertEquals(Arrays.asList("inter-unit", MaxError.NO_NETWORK, "No network connection"), args("onInterstitialFailedLoaded", 0));

		int failures = 1;
		// The retry delays double from 2 s and stop growing at 64 s. At 1 ms before each delay no
		// new failure has arrived, and at the delay exactly one more has.
		for (long seconds : new long[] {2, 4, 8, 16, 32, 64, 64}) {
			idleFor(seconds * 1000 - 1);
			assertEquals(failures, NativeRecord.named("onInterstitialFailedLoaded").size());
			idleFor(1);
			assertEquals(++failures, NativeRecord.named("onInterstitialFailedLoaded").size());
		}

		setOnline(network);
		idleFor(64_000);
		// Back online, the next retry, at most 64 s away, loads the ad.
		assertTrue(ads.IsInterstitialLoaded());

		// After a load the next failure streak starts again at 2 s.
		setOnline(null);
		// Showing is expected to start a new load, and its failure is the first of a new streak.
		ads.ShowInterstitial("level_end");
		TestHost.idle();
		assertEquals(++failures, NativeRecord.named("onInterstitialFailedLoaded").size());
		setOnline(network);
		// That streak is expected to retry after 2 s again, not 64 s.
		idleFor(2_000);
		assertTrue(ads.IsInterstitialLoaded());
	}

	@Test
	public void rewardedLoadsOnceUntilShownAndInitClearsTheReward() {
		ads.InitRewarded("reward-unit");
		ads.LoadReward();
		TestHost.idle();
		// A second load while an ad is already loaded is expected to do nothing, so one loaded
		// callback is recorded.
		ads.LoadReward();
		TestHost.idle();
		assertEquals(1, NativeRecord.named("onRewardedLoaded").size());

		ads.ShowRewarded("revive");
		TestHost.idle();
		assertTrue(ads.IsCompleteVideo());
		// Re-initializing the rewarded unit clears the completed-video flag.
		ads.InitRewarded("reward-unit");
		assertFalse(ads.IsCompleteVideo());
	}

	@Test
	public void muteBeforeInitWaitsForItAndAfterInitAppliesAtOnce() {
		// Muting before Init is only stored and applied when Init runs; after Init a change
		// applies at once.
		ads.SetMute(true);
		assertFalse(settings().isMuted());
		ads.Init();
		TestHost.idle();
		assertTrue(settings().isMuted());

		ads.SetMute(false);
		assertFalse(settings().isMuted());
	}
}
