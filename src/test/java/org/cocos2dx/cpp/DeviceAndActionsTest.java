/*
 * Checks the device, network, permission, audio and banner helpers that AppActivity, Utility and
 * Network expose statically, each against a launched activity and the Robolectric shadows of the
 * system services. Each test sets shadow state such as connectivity, the clock, installed packages
 * or permissions, calls the helper, and reads the effect back from the same shadow or from the
 * recorded native calls. Work posted to the main looper is drained with TestHost.idle before
 * results are read.
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.SystemClock;
import android.widget.Button;
import android.widget.ImageView;

import athena.studio.woody.battle.block.puzzle.multiplayer.R;

import com.helpshift.Helpshift;

import org.cocos2dx.host.NativeRecord;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class DeviceAndActionsTest {
	/**
	 * Application context whose system services hold the shadows that the helpers read and the
	 * tests set.
	 */
	private final Context app = RuntimeEnvironment.getApplication();

	@Test
	public void deviceQueries() {
		TestHost.launch();
		assertEquals(android.os.Build.MODEL, Utility.getCurrentDeviceJNI());
		assertEquals(Locale.getDefault().toString(), Utility.getLanguageJNI());
		assertEquals(Locale.getDefault().getDisplayCountry(), Utility.getCountryJNI());
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkCapabilities wifi = ShadowNetworkCapabilities.newInstance();
		shadowOf(wifi).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
		// Gives the active network an internet capability, so the availability check finds one.
		shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), wifi);
		assertTrue(Network.isNetworkAvailableJNI());
		// Expects the build's version code, 337, and a banner height of 50 on this phone-size
		// screen; the sw600dp test expects 90 instead.
		assertEquals(337, AppActivity.getVersionCode());
		assertEquals(50f, AppActivity.getBannerHeight(), 0f);
		assertTrue(AppActivity.getHeightScreen() > 0);
		// The helper returns an int, with 0 while no keyboard is up.
		assertEquals(0, AppActivity.isKeyboardShowing());
		Calendar tomorrow = Calendar.getInstance();
		tomorrow.add(Calendar.DATE, 1);
		tomorrow.set(Calendar.HOUR_OF_DAY, 13);
		tomorrow.set(Calendar.MINUTE, 5);
		tomorrow.set(Calendar.SECOND, 30);
		// The clock is set to 13:05:30 tomorrow, so the seconds since local midnight are 13*3600 +
		// 5*60 + 30 = 47130.
		SystemClock.setCurrentTimeMillis(tomorrow.getTimeInMillis());
		assertEquals(13 * 3600 + 5 * 60 + 30, AppActivity.getTimeSecontToDay());
		// Each call returns the next id, so a second call gives one more than the first.
		int first = AppActivity.getalarmId(app);
		assertEquals(first + 1, AppActivity.getalarmId(app));

		// Dropping the active network info makes availability false, even though capabilities were
		// set above.
		shadowOf(cm).setActiveNetworkInfo(null);
		assertFalse(Network.isNetworkAvailableJNI());
	}

	@Test
	public void advertisingIdIsStoredOnStart() throws InterruptedException {
		TestHost.launch();
		// getAdvertisingId reads on a thread of its own
		for (int i = 0; i < 250 && AppActivity.getAdvertisingID().isEmpty(); i++) {
			// Polls at most 250 times at 20 ms each, about five seconds, before the asserts below
			// decide.
			Thread.sleep(20);
		}
		assertFalse(AppActivity.getAdvertisingID().isEmpty());
		// Limited ad tracking is off for the id read at start.
		assertFalse(AppActivity.isLimitedAdTracking());
	}

	@Test
	@Config(qualifiers = "sw600dp")
	public void tabletBannerIsTaller() {
		TestHost.launch();
		// The sw600dp qualifier gives a tablet-width screen, which raises the banner height from
		// 50 to 90.
		assertEquals(90f, AppActivity.getBannerHeight(), 0f);
	}

	@Test
	public void outsideActions() {
		TestHost.launch();
		AppActivity.copyToClipboard("INVITE42");
		ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("INVITE42", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

		// Reports false until the package-manager shadow holds the package, and true once it is
		// installed and enabled.
		assertFalse(AppActivity.isAppInstalled("com.facebook.katana"));
		PackageInfo facebook = new PackageInfo();
		facebook.packageName = "com.facebook.katana";
		facebook.applicationInfo = new ApplicationInfo();
		facebook.applicationInfo.packageName = "com.facebook.katana";
		facebook.applicationInfo.enabled = true;
		shadowOf(app.getPackageManager()).installPackage(facebook);
		assertTrue(AppActivity.isAppInstalled("com.facebook.katana"));

		AppActivity.likeFanpageFacebook();
		// The fan page is opened by an intent with the fb scheme, started from the static
		// activity.
		Intent page = shadowOf(AppActivity.me).getNextStartedActivity();
		assertEquals("fb", page.getData().getScheme());

		AppActivity.launchMarket();
		Intent market = shadowOf(AppActivity.me).getNextStartedActivity();
		// The market intent points at this app's own package name.
		assertEquals("market://details?id=" + app.getPackageName(), market.getDataString());

		AppActivity.showHelpShiftFAQs("user-1");
		TestHost.idle();
		List<Map<String, Object>> faqs = Helpshift.faqRequests();
		// Reads the metadata of the latest FAQ request, where the user id is filed under UserID.
		assertEquals("user-1", ((Map<?, ?>) faqs.get(faqs.size() - 1).get("customMetadata")).get("UserID"));
	}

	@Test
	public void storagePermissionRationaleThenRequestThenNativeCallback() {
		AppActivity activity = TestHost.launch().get();
		// With a rationale due, requestPermission first shows an explanation dialog and asks only
		// after its OK button is clicked.
		shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);

		AppActivity.requestPermission();
		TestHost.idle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		Button ok = dialog.findViewById(R.id.dialogButtonOK);
		assertEquals(app.getString(R.string.request_permission_button), ok.getText().toString());
		// No native callback may come before the user has answered.
		assertTrue(NativeRecord.named("nativeRequestPermissionCompleted").isEmpty());
		ok.performClick();
		TestHost.idle();
		assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);

		// The result is handed back by hand with the request code; even a denial completes the
		// request once for the native side.
		activity.onRequestPermissionsResult(AppActivity.MY_PERMISSIONS_REQUEST_CODE,
				new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
		TestHost.idle();
		assertEquals(1, NativeRecord.named("nativeRequestPermissionCompleted").size());

		// already granted: the callback comes at once
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		AppActivity.requestPermission();
		assertEquals(2, NativeRecord.named("nativeRequestPermissionCompleted").size());
	}

	@Test
	public void musicFocusIsTakenAndGivenBack() {
		AppActivity activity = TestHost.launch().get();
		AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		// Pausing requests transient, duckable audio focus with the activity as listener; resuming
		// abandons focus for that same listener.
		AppActivity.PauseUserMusic();
		assertEquals(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK, shadowOf(audio).getLastAudioFocusRequest().durationHint);
		assertEquals(activity, shadowOf(audio).getLastAudioFocusRequest().listener);
		AppActivity.ResumeUserMusic();
		assertEquals(activity, shadowOf(audio).getLastAbandonedAudioFocusListener());
	}

	@Test
	public void houseBannerShowsTheLanguagesImageAndHides() {
		TestHost.launch();
		// The stored language index 2 selects the Japanese image set checked below.
		app.getSharedPreferences("Cocos2dxPrefsFile", Context.MODE_PRIVATE).edit().putInt("KEY_LANGUAGE", 2).commit();
		// Clearing the static view makes addLocalAds create and attach a new one.
		AppActivity.imgAds = null;

		AppActivity.addLocalAds();
		TestHost.idle();
		ImageView banner = AppActivity.imgAds;
		assertNotNull(banner.getParent());
		// The banner is added hidden with image alpha 0; showLocalAds raises it to 255 and
		// hideLocalAds sets it back to 0.
		assertEquals(0, banner.getImageAlpha());

		AppActivity.showLocalAds();
		TestHost.idle();
		assertEquals(255, banner.getImageAlpha());
		List<Integer> japanese = Arrays.asList(R.drawable.jp_ads_0, R.drawable.jp_ads_1, R.drawable.jp_ads_2, R.drawable.jp_ads_3);
		assertTrue(japanese.contains(shadowOf(banner.getDrawable()).getCreatedFromResId()));

		AppActivity.hideLocalAds();
		TestHost.idle();
		assertEquals(0, banner.getImageAlpha());
	}
}
