/*
 * Hosts the game's main Android activity and a large set of static bridge methods that native game
 * code calls through the static reference to the running instance (me). onCreate starts the
 * analytics libraries, keeps a join date, a session count and a one-time replay purge in
 * SharedPreferences, calls nativeInit and logs a launch event when the intent has extras. onStart
 * loads Remote Config defaults, initializes the battle servers, refreshes the installation token
 * and looks up the advertising id off the main thread. The static helpers forward events to
 * Facebook, Flurry and Firebase, manage an overlay image of local ads, drive the
 * storage-permission request, and turn a Remote Config fetch into one JSON message that is posted
 * to native code on the GL thread. Most statics dereference me, context, mFirebaseUtil or
 * fbLogger, which are only set in onCreate, so they must not run before it.
 */
package org.cocos2dx.cpp;

import android.Manifest;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import athena.studio.woody.battle.block.puzzle.multiplayer.R;

import com.athena.utility.Utility;
import com.easyndk.classes.AndroidNDKHelper;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.installations.FirebaseInstallations;
import com.google.firebase.installations.InstallationTokenResult;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.helpshift.Helpshift;

import java.io.IOException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Currency;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import org.cocos2dx.battle.BattleModeDefine;
import org.cocos2dx.battle.GameServer;
import org.cocos2dx.battle.LeaderboardServer;
import org.cocos2dx.battle.MatchServer;
import org.cocos2dx.battle.RoomServer;
import org.cocos2dx.battle.ShopServer;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.json.JSONException;
import org.json.JSONObject;

import sonar.systems.framework.SonarFrameworkActivity;

public class AppActivity extends SonarFrameworkActivity implements
		AudioManager.OnAudioFocusChangeListener, ActivityCompat.OnRequestPermissionsResultCallback {
	/**
	 * Application context stored in onCreate; static helpers such as isTablet, isKeyboardShowing,
	 * getAdvertisingId and the Remote Config callback read it instead of an activity context.
	 */
	public static Context context;
	/**
	 * Set in onCreate; only onResume and SetCurrentSceneFirebase check it for null, and every
	 * other Firebase helper dereferences it directly.
	 */
	public static FirebaseUtil mFirebaseUtil;
	/**
	 * Latest installation token from RegistrationToken; the same value is written under FCM_TOKEN
	 * in APP_SHARED_PREFS, and initFirebaseRemote reads it from there.
	 */
	private String _fcmToken;
	/**
	 * Preferences file that holds first_time, JoinDate, did_remove_old_replays, sesson_count_key,
	 * Mediasource and the two banner padding values.
	 */
	public static final String MY_PREFS_NAME = "MyPrefsFile";

	/**
	 * Request codes compared in onActivityResult; of these, only a REQUEST_LEADERBOARD result
	 * leads to an action.
	 */
	private static final int RC_SIGN_IN = 9001;
	private static final int RC_RESOLVE = 5000;
	private static final int RC_UNUSED = 5001;
	private static final int REQUEST_ACHIEVEMENTS = 10000;
	private static final int REQUEST_LEADERBOARDS = 10001;
	private static final int REQUEST_LEADERBOARD  = 10002;
	/**
	 * A second preferences file, kept apart from MY_PREFS_NAME, for the FCM token and the cached
	 * advertising id and limit-ad-tracking flag.
	 */
	private static final String APP_SHARED_PREFS = "APP_SHARED_PREFS";
	private static final String GOOGLE_ADVERTISING_ID = "GOOGLE_ADVERTISING_ID";
	private static final String IS_LIMIT_AD_TRACKING = "IS_LIMIT_AD_TRACKING";

	/**
	 * Assigned in onStart; initFirebaseRemote and GetFirebaseRemoteConfig use it, so
	 * initRemoteConfig has to run after the first onStart.
	 */
	static FirebaseRemoteConfig firebaseRemoteConfig;
	/**
	 * These keys name Remote Config values, keys in the JSON sent to native code, and int entries
	 * in the MY_PREFS_NAME file.
	 */
	private static final String PADDING_BANNER_X_VALUE_KEY = "padding_banner_x_value";
	private static final String PADDING_BANNER_Y_VALUE_KEY = "padding_banner_y_value";

	/**
	 * Filled by logUserPropertiesFacebook and read in getAdvertisingIdISuccess; both start as
	 * empty strings.
	 */
	private static String userCountty = "";
	private static String userLangguage = "";

	/**
	 * Overlay ad image, created once by addLocalAds; null means it has not been added yet. Show
	 * and hide switch its image alpha between 0 and 255, and the view stays in the layout.
	 */
	public static ImageView imgAds = null;
	/**
	 * Layout for imgAds, computed in addLocalAds from the screen size.
	 */
	public static FrameLayout.LayoutParams top_adParams;
	/**
	 * Running activity, set in onCreate after the task-root check; every static bridge method
	 * reaches the activity through this field.
	 */
	public static AppActivity me;
	/**
	 * Facebook event logger made in onCreate; LogEvent, logViewedContentEvent,
	 * LogEventWithParameters and LogMediasource dereference it without a check.
	 */
	private static AppEventsLogger fbLogger;
	/**
	 * Key passed to the Flurry builder in onCreate.
	 */
	private static final String FLURRY_APP_ID = "YOUR_FLURRY_API_KEY";

	/**
	 * Exception that raiseRemoveOldReplaysException creates and catches at once, so that its
	 * message reaches the Crashlytics log; as a non-static inner class it needs an AppActivity
	 * instance.
	 */
	public class RemoveOldReplaysException extends Exception {
		public RemoveOldReplaysException(String message) {
			super(message);
		}
	}
	public static boolean mCheckFirstOpen = false;

    /**
     * Static entry point for native code; it throws NullPointerException if me has not been set
     * yet.
     */
    public static void PauseUserMusic(){
        me.pauseUserMusic();
    }

    public static void ResumeUserMusic(){
        me.resumeUserMusic();
    }

    /**
     * Requests transient focus with ducking on the music stream, so other apps' playback is
     * lowered or paused; this activity is the focus listener, and its onAudioFocusChange ignores
     * every change.
     */
    public void pauseUserMusic(){
        AudioManager audioManager = (AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK);
    }

    /**
     * Gives back the focus taken in pauseUserMusic, after which other players may resume; the same
     * listener must be passed as in the request.
     */
    public void resumeUserMusic(){
        AudioManager audioManager = (AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        audioManager.abandonAudioFocus(this);
    }

	/**
	 * Implemented in the game's native library; they must only be called after that library is
	 * loaded.
	 */
	public static native String getCurrentActionName();
	public static native String getCurrentScreenName();

	public static native void nativeInit();
	/**
	 * Called directly from requestPermission when the permission is already granted, and on the GL
	 * thread from onRequestPermissionsResult.
	 */
	public static native void nativeRequestPermissionCompleted();
	/**
	 * Called from onCreate when the launch intent carries an extra id equal to 0.
	 */
	public static native void setEnableOpenGameByNotification();
	// ----------------------------------

	@Override
	public void onAudioFocusChange(int focusChange) {

	}

	/**
	 * Steps run in a fixed order: duplicate check, SDK init, assigning me, preferences
	 * bookkeeping, nativeInit, then the launch-time analytics that need mFirebaseUtil.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A second instance that is not the task root finishes before it touches any static field,
		// so the running instance keeps its me, context and SDK state.
		if (!isTaskRoot()) {

			finish();
			Log.w("Jupiter", "Ignore duplicated activity start from Notification/PlayStore... ");
			return;
		}

		context = getApplicationContext();

		// Firebase must be initialized before FirebaseUtil.init and any Crashlytics or Remote
		// Config use further on.
		FirebaseApp.initializeApp(this);

		FacebookSdk.setAutoInitEnabled(true);
		FacebookSdk.fullyInitialize();
		AndroidNDKHelper.SetNDKReceiver(this);

		// Must be set before the preferences code below, which reads the prefs through me.
		me = this;

		fbLogger = AppEventsLogger.newLogger(this);
		// Flurry start
		new FlurryAgent.Builder().withLogEnabled(true).build(context, FLURRY_APP_ID);
		// Flurry end

		// Firebase
		mFirebaseUtil = FirebaseUtil.init(this);
		// Firebase end

		// Facebook
		Facebook.init(this);
		// Facebook end

		SharedPreferences prefs = me.getSharedPreferences(MY_PREFS_NAME, Context.MODE_PRIVATE);

		SharedPreferences.Editor editor;
		editor = prefs.edit();
		// first_time defaults to false, so this block runs only on the first launch after install
		// or after app data is cleared.
		boolean bCheckFirstTime = prefs.getBoolean("first_time", false);

		if (!bCheckFirstTime)
		{
		    editor.putBoolean("first_time", true);
			// Eight-digit year-month-day string in US locale; the session block parses it back
			// with the same pattern.
			SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd", Locale.US);
			String sDate = df.format(Calendar.getInstance().getTime());
			mFirebaseUtil.setUserProperty("JoinDate", sDate);
			// Stored so that later launches can measure the time since joining; the Firebase user
			// property gets the same string.
			editor.putString("JoinDate", sDate);
			editor.commit();

		}

		// Reuses bCheckFirstTime for the purge flag. The flag is saved only when removeOldReplays
		// returns true, so a failed purge is tried again on the next launch.
		bCheckFirstTime = prefs.getBoolean("did_remove_old_replays", false);
		if (!bCheckFirstTime) {
			if (removeOldReplays()) {
				editor.putBoolean("did_remove_old_replays", true);
				editor.commit();
			}
		}

		// The counter grows only while it is 5 or less: a stored 5 becomes 6, and from 6 on the
		// block is skipped. The key name must stay spelled exactly as it is.
		int nSesson_count = prefs.getInt("sesson_count_key", 0);
		System.out.print("Sesson count "+ nSesson_count);
		if(nSesson_count<=5)
		{
			nSesson_count++;
			editor.putInt("sesson_count_key", nSesson_count);

			// Without a stored JoinDate it falls back to the epoch date, which yields a very large
			// hour count.
			String strDate = prefs.getString("JoinDate","19700101");
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd",Locale.US);

			try {
				Date currentDate=new Date();
				Date JoinDate = dateFormat.parse(strDate);
				// The join date parses to local midnight, so this counts hours from the start of
				// the join day. Example: a second launch at 06:00 on the join day gives about 6.0
				// hours, since 21,600,000 ms plus 300 divided by 3,600,000 is about 6.0.
				float hours = (currentDate.getTime()-JoinDate.getTime()+300)/3600000f;

				// This block writes only to System.out; the second-session-within-24-hours check
				// has no other effect.
				if(hours>0) {
					System.out.print("Hours > 0");
					if(nSesson_count==2)
					{
						if(hours<24) {
							System.out.print("log count ");
						}
					}
				}

			} catch (ParseException e) {
				e.printStackTrace();
			}

			editor.commit();
		}

		nativeInit();

		Intent i = this.getIntent();
		// Any launch whose intent has extras gets here, not only launches from a notification.
		if(getIntent() != null && i.getExtras() != null) {
			Bundle extras = getIntent().getExtras();
			// A missing id defaults to 100, so only an explicit 0 turns on the
			// opened-by-notification flag in native code.
			int notificationId = extras.getInt("id", 100);
            if(notificationId == 0) {
                AppActivity.setEnableOpenGameByNotification();
            }
			Calendar calendar = Calendar.getInstance();
			int hour = calendar.get(Calendar.HOUR_OF_DAY);
			int minute = calendar.get(Calendar.MINUTE);
			// Local time windows: 17:30 or later logs the evening event, 08:00 to 17:29 logs the
			// morning event, and before 08:00 nothing is logged. For example 17:29 counts as
			// morning and 07:59 logs nothing.
			if(hour > 17 || (hour == 17 && minute >=30)) {
				try {
					JSONObject json = new JSONObject();
					json.put("event_name", "Start_With_Evening_Notification");
					json.put("hour", hour);
					json.put("minute", minute);
					// Hour and minute go in as ints, so LogEventFirebaseWithParameters stores them
					// with putInt; any exception is swallowed so that launch continues.
					LogEventFirebaseWithParameters(json);
				} catch (Exception e) {
				}
			} else if(hour >= 8) {
				try {
					JSONObject json = new JSONObject();
					json.put("event_name", "Start_With_Morning_Notification");
					json.put("hour", hour);
					json.put("minute", minute);
					LogEventFirebaseWithParameters(json);
				} catch (Exception e) {
				}

			}
		}
	}

	@Override
	protected void hideVirtualButton() {
	}

	/**
	 * Facebook always sees the result first; the super call and the switch below run only when
	 * InAppPurchase.onActivityResult returns true.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		Facebook.onActivityResult(requestCode, resultCode, intent);
		if (InAppPurchase.onActivityResult(requestCode, resultCode, intent)) {
			super.onActivityResult(requestCode, resultCode, intent);

			switch (requestCode) {
				case RC_SIGN_IN:
					break;
				case REQUEST_ACHIEVEMENTS:
					break;
				case REQUEST_LEADERBOARDS:
					break;
				case REQUEST_LEADERBOARD:
					// The event is logged for any resultCode, including a cancelled leaderboard
					// screen.
					LogEventFirebase("Load_GP_Leaderboard_Successfully");
					break;
			}
		}
	}

	/* *********************************
	 * PERMISSION METHOD DEFINES START
	 ***********************************/

	// Storage Permissions variables
	private static final int REQUEST_EXTERNAL_STORAGE = 1;
	private static String[] PERMISSIONS_STORAGE = {
			Manifest.permission.READ_EXTERNAL_STORAGE,
			Manifest.permission.WRITE_EXTERNAL_STORAGE
	};

	// Constant declarations
	public static final int MY_PERMISSIONS_REQUEST_CODE = 1;
	/* *********************************
	 * PERMISSION METHOD DEFINES END
	 ***********************************/

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * Schedules the local notifications whenever the activity leaves the foreground; onStart
	 * cancels them again, so they are pending only while the game is not visible.
	 */
	@Override
	public void onStop() {
		super.onStop();
		PushNotification.SetupAllNotifications();
		Log.d("notify.log", "Setup All Notification");
	}
	
	/**
	 * When the GL surface exists, key events go to it and its return value is used, so the engine
	 * decides whether keys like back are consumed.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (getGLSurfaceView() != null) {
			return getGLSurfaceView().onKeyDown(keyCode, event);
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (getGLSurfaceView() != null) {
			return getGLSurfaceView().onKeyUp(keyCode, event);
		} else {
			return super.onKeyUp(keyCode, event);
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * Logs before super.onDestroy while the static Firebase helper is still reachable.
	 */
	@Override
	public void onDestroy() {
		LogEventFirebase("Terminate_App");

		super.onDestroy();
	}

	/**
	 * The null check guards against a resume before FirebaseUtil.init has assigned the field.
	 */
	@Override
	public void onResume() {
		super.onResume();

		if (mFirebaseUtil != null) {
			mFirebaseUtil.onResume();
		}

	}

	/**
	 * Runs on every return to the foreground, not once per process: defaults are reloaded, each
	 * server Init is called again, the token is refreshed, notifications are cancelled and the
	 * advertising id is looked up again.
	 */
	@Override
	public void onStart() {
		super.onStart();
		firebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
		// Defaults come from the XML resource and are applied asynchronously; values read before
		// this completes may still be the library's built-in defaults.
		firebaseRemoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);

		GameServer.Init(AppActivity.this);
		MatchServer.Init(AppActivity.this);
		RoomServer.Init(AppActivity.this);
		ShopServer.Init(AppActivity.this);
		LeaderboardServer.Init(AppActivity.this);
		RegistrationToken();

		Log.d("appdebug ", "onStart");
		// Pairs with the scheduling in onStop, so reminders do not fire while the game is open.
		PushNotification.CancelAllNotifications();
		Log.d("notify.log", "Cancel All Notification");

		// Uses the static application context, which is set in onCreate.
		getAdvertisingId(context);

		Utility.setMainActivity(this);
	}

	/**
	 * Asks for a forced refresh of the installation auth token each time; on failure it logs and
	 * returns, and the token stored earlier stays in place.
	 */
	public void RegistrationToken(){
		FirebaseInstallations.getInstance().getToken(true)
				.addOnCompleteListener(new OnCompleteListener<InstallationTokenResult>() {
					@Override
					public void onComplete(Task<InstallationTokenResult> task) {
						if (!task.isSuccessful()) {
							Log.w(TAG, "getInstanceId failed", task.getException());
							return;
						}

						// The listener was added without an executor, so it runs on the main
						// thread; the value is kept in the field and written with apply, which
						// writes to disk asynchronously.
						_fcmToken = task.getResult().getToken();

						AppActivity.me.getApplicationContext().getSharedPreferences(APP_SHARED_PREFS, Context.MODE_PRIVATE).
								edit().
								putString("FCM_TOKEN", _fcmToken).
								apply();

						Log.d(TAG, "Token = " + _fcmToken);
					}
				});

	}

	private static final String TAG = "xxxx";
	/**
	 * Hands out increasing ids from the default preferences, starting at 123: the first call
	 * returns 123 and stores 124, the next returns 124. apply updates the in-memory value at once,
	 * so back-to-back calls on one thread still get different ids.
	 */
	public static int getalarmId(Context ctx) {
		SharedPreferences prefs =  PreferenceManager.getDefaultSharedPreferences(ctx);
		int alarmId = prefs.getInt("ALARM", 123);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("ALARM", alarmId+1);
		editor.apply();
		Log.d(TAG, "alarmId: " + Integer.toString(alarmId));

		return alarmId;
	}


	/**
	 * Posts to the UI thread; the caller's user id is sent to Helpshift as custom metadata under
	 * UserID inside customMetadata.
	 */
	public static void showHelpShiftFAQs(final String userID) {
		me.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				Map<String, Object> config = new HashMap<String, Object>();
				Map<String, Object> customIssueConfig = new HashMap<String, Object>();
				customIssueConfig.put("UserID", userID);
				config.put("customMetadata", customIssueConfig);
				Helpshift.showFAQs(me, config);
			}
		});
	}

	/**
	 * Puts the text on the clipboard as plain text with the label STUDIO; it uses me and runs on
	 * the caller's thread.
	 */
	public static void copyToClipboard(String str)
	{
		ClipboardManager clipboard = (ClipboardManager) me.getSystemService(Context.CLIPBOARD_SERVICE);
		ClipData clip = ClipData.newPlainText("STUDIO", str);
		clipboard.setPrimaryClip(clip);
	}

	/**
	 * Returns the enabled flag rather than just presence, so an app that is installed but disabled
	 * reports false; an unknown package name also gives false.
	 */
	public static boolean isAppInstalled(String packageName) {
		try {
			PackageManager pm = me.getApplicationContext().getPackageManager();
			ApplicationInfo info = pm.getApplicationInfo(packageName, 0);
			return info.enabled;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * getPackageInfo throws when the Facebook app is absent, and the catch also covers a failed
	 * start of the app URI; either way the web page opens, but only if some activity can handle
	 * it.
	 */
	public static void likeFanpageFacebook()
	{
		try
		{
			me.getPackageManager().getPackageInfo("com.facebook.katana", 0);
			me.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/000000000000000")));
		}
		catch (Exception e) {
			Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/examplepage"));
			if (browserIntent.resolveActivity(me.getPackageManager()) != null) {
				me.startActivity(browserIntent);
			}
		}
	}

	/**
	 * Returns the id cached by the background lookup in getAdvertisingId; it is an empty string
	 * until the first successful lookup.
	 */
	public static String getAdvertisingID() {
		Context context = me.getApplicationContext();
		SharedPreferences prefs = context.getSharedPreferences(APP_SHARED_PREFS, Context.MODE_PRIVATE);
		String advertisingId = prefs.getString(GOOGLE_ADVERTISING_ID, "");
		return advertisingId;
	}

	/**
	 * Cached flag from the same lookup; false until one succeeds.
	 */
	public static boolean isLimitedAdTracking() {
		Context context = me.getApplicationContext();
		SharedPreferences prefs = context.getSharedPreferences(APP_SHARED_PREFS, Context.MODE_PRIVATE);
		return prefs.getBoolean(IS_LIMIT_AD_TRACKING, false);
	}

	/**
	 * synchronized only covers starting the thread; the lookup itself runs on a new thread because
	 * the advertising id client blocks and may not be called on the main thread. It reads through
	 * me, not through the passed context.
	 */
	public static synchronized void getAdvertisingId(Context context) {

		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				AdvertisingIdClient.Info adInfo = null;
				try {
					adInfo = AdvertisingIdClient.getAdvertisingIdInfo(me.getApplicationContext());
				} catch (GooglePlayServicesNotAvailableException e) {
					e.printStackTrace();
				} catch (GooglePlayServicesRepairableException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				String advertisingId = null;
				boolean isLimitedAdTracking = false;
				try {
					// If any of the exceptions above occurred, adInfo is still null; the caught
					// NullPointerException leaves the id null and the flag false.
					advertisingId = adInfo.getId();
					isLimitedAdTracking = adInfo.isLimitAdTrackingEnabled();
				} catch (NullPointerException e) {
					e.printStackTrace();
				}
				// The cache is written only when an id was obtained, so a failed lookup keeps the
				// earlier cached values.
				if (advertisingId != null) {
					try {
						Context context = me.getApplicationContext();
						SharedPreferences prefs = context.getSharedPreferences(APP_SHARED_PREFS, Context.MODE_PRIVATE);
						SharedPreferences.Editor editor = prefs.edit();
						editor.putString(GOOGLE_ADVERTISING_ID, advertisingId);
						editor.putBoolean(IS_LIMIT_AD_TRACKING, isLimitedAdTracking);
						editor.commit();
					} catch (NullPointerException e) {
						e.printStackTrace();
					}
				}
				// Runs on the background thread and is reached even when advertisingId is null.
				getAdvertisingIdISuccess(advertisingId);
			}
		});
		thread.start();
	}


	public static void getAdvertisingIdISuccess(String advertisingId)
	{
		Log.d("xxxx", "AdvertisingIdISuccess - " + advertisingId);
		// Uses the advertising id as the Facebook app-events user id; it is called from the lookup
		// thread.
		AppEventsLogger.setUserID(advertisingId);
		Bundle userProperties = new Bundle();

		userProperties.putString("country", userCountty);

		userProperties.putString("language", userLangguage);
	}

	/**
	 * Sends the same event name, without parameters, to Facebook and then to Firebase.
	 */
	public static void LogEvent(String name) {
		Log.d("LogEvent - ", name);
		fbLogger.logEvent(name);
		LogEventFirebase(name);
		Log.d("End LogEvent - ", name);

	}

	/**
	 * Logs through FirebaseUtil with an empty bundle; it throws if mFirebaseUtil is still null.
	 */
	public static void LogEventFirebase(String str_eventName)
	{
		Log.d("LogEventFirebase - ",  str_eventName);
		Bundle bundle = new Bundle();
		mFirebaseUtil.logEvent(str_eventName,bundle );
	}

	/**
	 * The room's invite link reaches native code through FirebaseUtil.callbackRoomCodeLink: the
	 * short link, or the long link, built locally, when shortening fails.
	 */
	public static void generateRoomCodeLink(String roomCode)
	{
		// The callback object holds the room code, so the result is reported together with the
		// room it was made for.
		mFirebaseUtil.generateContentLinkRoomCodeShortly(roomCode, new RoomCodeLink(roomCode));
	}

	/**
	 * Both outcomes go through send, so native code gets a link string in either case, the short
	 * link or the locally built long one.
	 */
	static class RoomCodeLink implements FirebaseUtil.GenerateShortlyLink {
		private final String roomCode;

		RoomCodeLink(String roomCode) {
			this.roomCode = roomCode;
		}

		@Override
		public void generateShortlyLinkSuccess(Uri uShort, Uri preview) {
			send(uShort.toString());
		}

		@Override
		public void generateShortlyLinkFailure() {
			// The fallback builds the long link at once, on whatever thread delivers the failure.
			send(mFirebaseUtil.generateContentLinkRoomCode(roomCode).toString());
		}

		private void send(final String link) {
			// The native callback is always invoked on the GL thread, whichever thread the link
			// result arrives on.
			Cocos2dxHelper.runOnGLThread(new Runnable() {
				@Override
				public void run() {
					FirebaseUtil.callbackRoomCodeLink(roomCode, link);
				}
			});
		}
	}

	public static void SetCurrentSceneFirebase(final String targetScreenName)
	{
		Log.d("LogEventFirebase - ", "Screen name = " + targetScreenName);

		// Posts to the UI thread and checks mFirebaseUtil only there, when the runnable runs.
		me.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (mFirebaseUtil  != null)
					mFirebaseUtil.setCurrentScreen(targetScreenName);
			}
		});
	}

	public static void logViewedContentEvent( String str_eventName, String str_price) {
		Log.d("appdebug - ", "logViewedContentEvent "  + str_eventName + " - " + str_price);

		Bundle parameters = new Bundle();

		// The content type carries the caller's event name; the id and currency are fixed values.
		parameters.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, str_eventName);
		parameters.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, "000000001");
		parameters.putString(AppEventsConstants.EVENT_PARAM_CURRENCY, "USD");

		// the parsed price is not used; the event is always logged with 0
		float price = 0;
		try {
			if (str_price != "")
			{
				Float.parseFloat(str_price);
			}
		}
		catch (Exception e)
		{
			Log.d("xxxx", "Float.parseFloat fail " );
		}

		BigDecimal  nPrice = BigDecimal.valueOf(price);
		// The same price goes to the viewed-content event as its value and to the purchase event
		// as a BigDecimal in USD.
		fbLogger.logEvent(AppEventsConstants.EVENT_NAME_VIEWED_CONTENT, price, parameters);
		fbLogger.logPurchase(nPrice,Currency.getInstance("USD"));

	}

	/**
	 * Expects an object with event_name plus any other keys. Each other value goes into the
	 * Facebook bundle with its JSON type and into the Flurry map as a string. For example
	 * {"event_name":"Win","level":3,"score":1.5} gives level as int 3 and score as double 1.5,
	 * with "3" and "1.500000" for Flurry. A missing event_name throws JSONException, and then
	 * nothing is logged.
	 */
	public static void LogEventWithParameters(final JSONObject json) {
			if(json != null) {
				try
				{
					String str_eventName = json.getString("event_name");

					Bundle parameters = new Bundle();
					Map<String, String> eventValue = new HashMap<String, String> ();

					for (Iterator<String> iter = json.keys(); iter.hasNext(); ) {
						String key = iter.next();
						// Keys are compared exactly, so only the key event_name itself is left out
						// of the parameters.
						if(key.compareTo("event_name") != 0) // skip the event_name key
						{
							 if (json.opt(key) instanceof String) {
								String str_value = json.getString(key);
								parameters.putString(key, str_value);
								eventValue.put(key, str_value);
							} else if (json.opt(key) instanceof Integer) {
								int nValue = json.getInt(key);
								parameters.putInt(key, nValue);
								 eventValue.put(key, String.format("%d",nValue));
							} else if (json.opt(key) instanceof Double) {
								double dValue = json.getDouble(key);
								parameters.putDouble(key, dValue);
								eventValue.put(key, String.format("%f",dValue));
							} else if (json.opt(key) instanceof Boolean) {
								boolean bValue = json.getBoolean(key);
								parameters.putBoolean(key, bValue);
								 eventValue.put(key, bValue ? "true" : "false");
							}
							else {
								// Long values, nested objects and arrays end up here; the Android
								// getString turns them into their JSON text.
								parameters.putString(key, json.getString(key));
								eventValue.put(key, json.getString(key));
							}
						}
					}
					fbLogger.logEvent(str_eventName, parameters);
					FlurryAgent.logEvent(str_eventName, eventValue);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
	}

	/**
	 * Only stores the two values, which getAdvertisingIdISuccess reads when the advertising id
	 * lookup finishes.
	 */
	public static void logUserPropertiesFacebook(final String country, final String language) {
		userCountty = country;
		userLangguage = language;
	}

	/**
	 * Uses the same typing rules as LogEventWithParameters but sends only to Firebase, then writes
	 * the event name to the Crashlytics log as a breadcrumb. onCreate calls it with int hour and
	 * minute values.
	 */
	public static void LogEventFirebaseWithParameters(final JSONObject json) {
		if(json != null) {
			try
			{
				String str_eventName = json.getString("event_name");
				Bundle parameters = new Bundle();
				for (Iterator<String> iter = json.keys(); iter.hasNext(); ) {
					String key = iter.next();
					if(key.compareTo("event_name") != 0) // skip the event_name key
					{
						 if (json.opt(key) instanceof String) {
							String str_value = json.getString(key);
							parameters.putString(key, str_value);
						} else if (json.opt(key) instanceof Integer) {
							int nValue = json.getInt(key);
							parameters.putInt(key, nValue);
						} else if (json.opt(key) instanceof Double) {
							double dValue = json.getDouble(key);
							parameters.putDouble(key, dValue);
						} else if (json.opt(key) instanceof Boolean) {
							boolean bValue = json.getBoolean(key);
							parameters.putBoolean(key, bValue);
						}
						else {
							parameters.putString(key, json.getString(key));
						}
					}
				}

				mFirebaseUtil.logEvent(str_eventName, parameters);
				FirebaseCrashlytics.getInstance().log(str_eventName);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
	}

	/**
	 * Passes straight to FirebaseUtil; it throws if onCreate has not run.
	 */
	public static void logUserPropertyFirebase(final String str_name, final String str_value)
	{
		mFirebaseUtil.setUserProperty( str_name, str_value);
	}

	public static void LogUserIdFirebase( final String userid)
	{
		mFirebaseUtil.setUserId(userid);
	}

	/**
	 * Reports the screen in dp as a Firebase user property such as Phone_392_850, with Tablet or
	 * Phone chosen by isTablet.
	 */
	public static void logUserPropertiesDeviceInfo2Firebase()
	{
		// Get the display dimensions
		DisplayMetrics rReal = context.getResources().getDisplayMetrics();
		me.getWindowManager().getDefaultDisplay().getMetrics(rReal);

		int  widthPixels = rReal.widthPixels;
		int heightPixels = rReal.heightPixels;

		// dp is px times 160 divided by densityDpi, with integer division truncating. Example:
		// 1080 by 2340 px at 440 dpi gives 172800/440 = 392 and 374400/440 = 850.
		int widthDp = widthPixels * DisplayMetrics.DENSITY_DEFAULT / rReal.densityDpi;
		int heightDp = heightPixels * DisplayMetrics.DENSITY_DEFAULT / rReal.densityDpi;

		String device = "Device";
		// This uses the physical-diagonal test in isTablet, not the resource flag that
		// getBannerHeight reads, so the two can disagree on one device.
		if (me.isTablet())
			mFirebaseUtil.setUserProperty(device, String.format(Locale.US, "Tablet_%d_%d", widthDp, heightDp));
		else
			mFirebaseUtil.setUserProperty(device, String.format(Locale.US, "Phone_%d_%d", widthDp, heightDp));

		Log.d("cocos2d",String.format(Locale.US, "DeviceInfo_%d_%d", widthDp,heightDp));

	}

	/**
	 * Deletes every entry in the preferences file named Cocos2dxPrefsFile whose key contains the
	 * replay key fragment. It returns true once the removals are queued with apply; on any
	 * exception it reports the message and returns false, so onCreate tries again next launch.
	 */
	private boolean removeOldReplays() {
		try {
			Context context = this;
			SharedPreferences prefs = context.getSharedPreferences("Cocos2dxPrefsFile", Context.MODE_PRIVATE );
			SharedPreferences.Editor editor = prefs.edit();

			// Removal goes through the editor and not through this map, so the loop can go on
			// while entries are marked for deletion.
			Map<String, ?> allEntries = prefs.getAll();
			for(Map.Entry<String, ?> entry : allEntries.entrySet()) {
				String pref_key = entry.getKey();
				// A substring match, so keys with any prefix or suffix around the fragment are
				// removed too.
				if(pref_key != null && pref_key.contains("WoodyPuzzle_Match_Data_Json")) {
					editor.remove(pref_key);
				}
			}
			editor.apply();
			return true;
		} catch (Exception ex) {
			raiseRemoveOldReplaysException(ex.getMessage());
			return false;
		}
	}

	/**
	 * The exception is thrown and caught at once so the Crashlytics log gets its message as a
	 * plain line; nothing is rethrown.
	 */
	public void raiseRemoveOldReplaysException(String message) {
		try {
			throw new RemoveOldReplaysException(message);
		} catch (Exception e) {
			FirebaseCrashlytics.getInstance().log(e.getMessage());
		}
	}

	/**
	 * Measures the physical screen diagonal from pixels and dpi. Example: 1080 by 2340 px at 400
	 * dpi gives 2.7 by 5.85 inches and a diagonal of about 6.44, so a phone; 1600 by 2560 px at
	 * 320 dpi gives 5 by 8 inches, about 9.43, so a tablet.
	 */
	public boolean isTablet() {
		try {
			DisplayMetrics metrics = context.getResources().getDisplayMetrics();
			float widthInches = metrics.widthPixels / metrics.xdpi;
			float heightInches = metrics.heightPixels / metrics.ydpi;
			double diagonalInches = Math.sqrt(Math.pow(widthInches, 2) + Math.pow(heightInches, 2));
			// The limit is inclusive: a diagonal of exactly 6.7 inches counts as a tablet. Any
			// failure while measuring returns false.
			if (diagonalInches >= 6.7f) {
				// 6.7inch device or bigger
				return true;
			} else {
				// smaller device
				return false;
			}
		} catch(Throwable t) {
			Log.e("Admob", "Failed to compute screen size", t);
			return false;
		}
	}

	/**
	 * Adds the overlay only if the activity exists and no image was made before, so repeated calls
	 * do not stack views.
	 */
	public static void addLocalAds() {

		if(me == null)
			return;

		if (imgAds != null)
			return;

		me.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Log.d("appdebug ", "addLocalAds");
				DisplayMetrics dm = new DisplayMetrics();
				me.getWindowManager().getDefaultDisplay().getMetrics(dm);
				int height = dm.heightPixels;
				int width = dm.widthPixels;
				// Screens wider than 0.65 of their height get a fixed 1152 px width. For example
				// 1080 by 2340 (ratio 0.46) keeps 1080, and a landscape 2340 by 1080 (ratio 2.17)
				// uses 1152.
				if ((float)width / height > 0.65)
				{
					width = 1152;
				}
				// Height keeps a 1242:196 ratio to the width, with integer division: 1080 px wide
				// gives 211680/1242 = 170 px tall, and 1152 gives 181.
				top_adParams = new FrameLayout.LayoutParams(width, width * 196 / 1242, Gravity.BOTTOM | Gravity.CENTER);
				imgAds = new ImageView(me);

				// This runs on the UI thread, where runOnUiThread executes its runnable at once,
				// so the image is chosen before the view is added.
				setImageLocalAds();
				me.addContentView(me.imgAds, me.top_adParams);

				if (me.imgAds != null)
				{
					// Added with alpha 0, so the ad stays invisible until showLocalAds sets 255.
					me.imgAds.setImageAlpha(0);
				}

				Log.d("appdebug ", "end addLocalAds");
			}
		});
	}

	/**
	 * Chooses one of four ad images at random, in a variant picked by the language stored under
	 * KEY_LANGUAGE; language 1 and 2 get their own sets and every other value, including the
	 * default 0, gets the base set.
	 */
	public static void setImageLocalAds() {
		if (me == null || imgAds == null)
			return;
				me.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						int nLanguage =  Cocos2dxHelper.getIntegerForKey("KEY_LANGUAGE", 0);
						Log.d("appdebug : ", String.format("Set language local : %d", nLanguage));
						Random rand = new Random();
						// nextInt(4) gives 0 to 3; 0 falls through to the default branch, so each
						// of the four images is equally likely.
						int nAds = rand.nextInt(4);
						switch (nAds) {
							case 1:
								if (nLanguage == 1) // China
								{
									me.imgAds.setImageResource(R.drawable.cn_ads_1);
								} else if (nLanguage == 2) // Japan
								{
									me.imgAds.setImageResource(R.drawable.jp_ads_1);
								} else {
									me.imgAds.setImageResource(R.drawable.ads_1);
								}
								break;

							case 2:
								if (nLanguage == 1) // China
								{
									me.imgAds.setImageResource(R.drawable.cn_ads_2);
								} else if (nLanguage == 2) // Japan
								{
									me.imgAds.setImageResource(R.drawable.jp_ads_2);
								} else {
									me.imgAds.setImageResource(R.drawable.ads_2);
								}
								break;

							case 3:
								if (nLanguage == 1) // China
								{
									me.imgAds.setImageResource(R.drawable.cn_ads_3);
								} else if (nLanguage == 2) // Japan
								{
									me.imgAds.setImageResource(R.drawable.jp_ads_3);
								} else {
									me.imgAds.setImageResource(R.drawable.ads_3);
								}
								break;

							default:
								if (nLanguage == 1) // China
								{
									me.imgAds.setImageResource(R.drawable.cn_ads_0);
								} else if (nLanguage == 2) // Japan
								{
									me.imgAds.setImageResource(R.drawable.jp_ads_0);
								} else {
									me.imgAds.setImageResource(R.drawable.ads_0);
								}
								break;
						}
					}
				});
	}

	public static void hideLocalAds() {
		Log.d("xxxx", "hideLocalAds() native");

		if (me == null)
			return;

		me.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (me.imgAds == null)
					return;
				// Acts only when the image is fully visible; the view stays attached and is hidden
				// through alpha alone.
				if(me.imgAds.getImageAlpha() == 255) {
					Log.d("xxxx", "hideLocalAds() begin");

					me.imgAds.setImageAlpha(0);

					Log.d("xxxx", "hideLocalAds() end");

				}
			}
		});
	}

	/**
	 * Picks a new random image on each show and then makes it visible. If no overlay exists,
	 * addLocalAds and the nested showLocalAds run at once, since this runnable is already on the
	 * UI thread, so the new overlay is created and shown in the same pass.
	 */
	public static void showLocalAds() {
		Log.d("xxxx", "showLocalAds() native");

		me.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (me.imgAds != null) {
					setImageLocalAds();
					if(me.imgAds.getImageAlpha() == 0) {
						Log.d("xxxx", "showLocalAds() begin");

						me.imgAds.setImageAlpha(255);

						Log.d("xxxx", "showLocalAds() end");
					}
				} else {
					Log.d("xxxx", "me.imgAds == null");
					addLocalAds();
					me.showLocalAds();
				}
			}
		});
	}

	/**
	 * Returns the seconds since local midnight; 13:05:20 gives 13*3600 + 5*60 + 20 = 47120, and
	 * the range is 0 to 86399.
	 */
	public static int getTimeSecontToDay(){

		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(System.currentTimeMillis());
		int hour = cal.get(Calendar.HOUR_OF_DAY);
		int min = cal.get(Calendar.MINUTE);
		int sec = cal.get(Calendar.SECOND);
		int i_ret =  hour* 3600 + min*60 + sec;
		Log.d("appdebug ", "getTimeSecontToDay: " + Integer.toString(i_ret));
		return i_ret;
	}

	/**
	 * Sends only the event name to Flurry; other keys in the object are ignored.
	 */
	public static void flurryTrackEvent(final JSONObject json) {
		if(json != null) {
			try
			{
				String key = "event_name";
				String event_name = json.getString(key);
				FlurryAgent.logEvent(event_name);
				Log.d("Flurry", event_name);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * The page name is sent as a plain Flurry event, with no separate page-view call.
	 */
	public static void flurryTrackPageview(final JSONObject json) {
		if(json != null) {
			try
			{
				String key_page = "page_name";
				String page_name = json.getString(key_page);
				FlurryAgent.logEvent(page_name);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Unlike LogEventWithParameters, every value is stringified with getString, so 1.5 becomes
	 * "1.5" and 3 becomes "3", with no locale-dependent formatting.
	 */
	public static void flurryTrackEventParams(final JSONObject json) {
		if(json != null) {
			try
			{
				String key = "event_name";
				String event_name = json.getString(key);

				Map<String, String> eventValue = new HashMap<String, String> ();
				for (Iterator<String> iter = json.keys(); iter.hasNext(); ) {
					key = iter.next();
					if(key.compareTo("event_name") != 0) // skip the event_name key
					{
						String str_value = json.getString(key);
						eventValue.put(key, str_value);
					}
				}
				FlurryAgent.logEvent(event_name, eventValue);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Needs a force_refresh boolean; if it is missing or cannot be read as a boolean, the
	 * JSONException is caught, no fetch starts and native code gets no reply message.
	 */
	public static void initRemoteConfig(final JSONObject params) {

		if(params != null) {
			try
			{
				boolean force_refresh = params.getBoolean("force_refresh");
				initFirebaseRemote(force_refresh);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	public static void appFlyerLogEvent(final JSONObject json) {
		if(json != null) {
			try
			{
				json.getString("event_name");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	public static void appFlyerLogEventWithParams(final JSONObject json) {
		if(json != null) {
			try
			{
				json.getString("event_name");
				Map<String, String> eventValue = new HashMap<String, String> ();
				for (Iterator<String> iter = json.keys(); iter.hasNext(); ) {
					String key = iter.next();
					if(key.compareTo("event_name") != 0)
					{
						eventValue.put(key, json.getString(key));
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * force_refresh only shortens the minimum fetch interval; the fetch itself always runs with a
	 * 30-second timeout.
	 */
	private static void initFirebaseRemote(boolean force_refresh) {
		final long cacheExpiration = force_refresh ? 5 : 300; // 5 seconds or 5 minutes

		FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
				.setMinimumFetchIntervalInSeconds(cacheExpiration)
				.setFetchTimeoutInSeconds(30)
				.build();

		firebaseRemoteConfig.setConfigSettingsAsync(configSettings);

		// The listener is tied to the activity, so the library drops it when the activity stops; a
		// fetch that finishes after that sends neither message to native code.
		firebaseRemoteConfig.fetchAndActivate()
				.addOnCompleteListener(me, new OnCompleteListener<Boolean>() {
					@Override
					public void onComplete(Task<Boolean> task) {
						// On success every value below is read and sent under its Remote Config
						// key, with a few local names differing from their keys.
						if (task.isSuccessful()) {
							firebaseRemoteConfig.activate();

							// A key missing both remotely and in the XML defaults reads as the
							// library's static default: false, an empty string or 0.
							boolean will_churn = firebaseRemoteConfig.getBoolean("will_churn");
							String showXpromo = firebaseRemoteConfig.getString("show_xpromo");
							String admob_banner_id = firebaseRemoteConfig.getString("admob_banner_id_android");
							String admob_interstitial_id = firebaseRemoteConfig.getString("admob_interstitial_id_android");
							String admob_rewarded_id = firebaseRemoteConfig.getString("admob_rewarded_id_android");
							boolean xmas_theme = firebaseRemoteConfig.getBoolean("x_mas_theme_android");
							boolean lunar_theme = firebaseRemoteConfig.getBoolean("lunar_theme_android");
							boolean japan_theme = firebaseRemoteConfig.getBoolean("japan_theme");
							String local_ads_duration = firebaseRemoteConfig.getString("local_ads_duration_android");
							String local_ads_banner_id = firebaseRemoteConfig.getString("local_ads_banner_id_android");
							String local_ads_interstitial_id = firebaseRemoteConfig.getString("local_ads_interstitial_id_android");

							String cpc_data_url = firebaseRemoteConfig.getString("cpc_data_url");
							// The (int) cast keeps the low 32 bits, so remote values outside the int
							// range wrap instead of failing.
							int cpc_data_version = (int) firebaseRemoteConfig.getLong("cpc_data_version");

							boolean show_interstitial_game_over = firebaseRemoteConfig.getBoolean("show_interstitial_game_over");

							boolean use_padding_banner = firebaseRemoteConfig.getBoolean("use_padding_banner");
							int padding_banner_x_value = (int) firebaseRemoteConfig.getLong(PADDING_BANNER_X_VALUE_KEY);
							int padding_banner_y_value = (int) firebaseRemoteConfig.getLong(PADDING_BANNER_Y_VALUE_KEY);

							boolean interstitial_when_NMM_fadeout = firebaseRemoteConfig.getBoolean("interstitial_when_NMM_fadeout");
							boolean enable_debugger = firebaseRemoteConfig.getBoolean("max_enable_debugger");

							boolean subscription_disable_ad = firebaseRemoteConfig.getBoolean("subscription_disable_ad");
							int subscription_package_type = (int) firebaseRemoteConfig.getLong("subscription_package_type");
							String subscription_order_id = firebaseRemoteConfig.getString("subscription_order_id");

							boolean enable_battle_mode = firebaseRemoteConfig.getBoolean("enable_battle_mode");
							// Doubles are narrowed to float and then widened again by
							// JSONObject.put, so a remote 0.1 reaches native code as about
							// 0.10000000149011612.
							float battle_mode_api_connect_timeout = (float)firebaseRemoteConfig.getDouble("battle_mode_api_connect_timeout");
							float battle_mode_api_read_timeout = (float)firebaseRemoteConfig.getDouble("battle_mode_api_read_timeout");
							float battle_mode_keep_alive_time = (float)firebaseRemoteConfig.getDouble("battle_mode_keep_alive_time");
							float battle_mode_user_low_connection_time = (float)firebaseRemoteConfig.getDouble("battle_mode_user_low_connection_time");
							float battle_mode_user_lost_connection_time = (float)firebaseRemoteConfig.getDouble("battle_mode_user_lost_connection_time");
							float battle_mode_user_max_reconnect_time = (float)firebaseRemoteConfig.getDouble("battle_mode_user_max_reconnect_time");
							float battle_mode_user_disconnect_time = (float)firebaseRemoteConfig.getDouble("battle_mode_user_disconnect_time");
							float battle_mode_opponent_lost_connection_time = (float)firebaseRemoteConfig.getDouble("battle_mode_opponent_lost_connection_time");
							float battle_mode_opponent_disconnect_time = (float)firebaseRemoteConfig.getDouble("battle_mode_opponent_disconnect_time");
							float battle_mode_searching_time_show_cancel = (float)firebaseRemoteConfig.getDouble("battle_mode_searching_time_show_cancel");
							float battle_mode_searching_max_waiting_time = (float)firebaseRemoteConfig.getDouble("battle_mode_searching_max_waiting_time");
							int battle_mode_searching_total_match_checked = (int) firebaseRemoteConfig.getLong("battle_mode_searching_total_match_checked");
							boolean battle_mode_searching_is_check_match = firebaseRemoteConfig.getBoolean("battle_mode_searching_is_check_match");
							boolean battle_mode_searching_will_find_ghost_when_failed = firebaseRemoteConfig.getBoolean("battle_mode_searching_will_find_ghost_when_failed");

							boolean battle_mode_use_remote_config = firebaseRemoteConfig.getBoolean("battle_mode_use_remote_config");
							String current_game_event_name =  firebaseRemoteConfig.getString("current_game_event_name");
							String current_game_event_endtime =  firebaseRemoteConfig.getString("current_game_event_endtime");
							String team_email_address =  firebaseRemoteConfig.getString("team_email_address");

							boolean is_server_maintenance =  firebaseRemoteConfig.getBoolean("is_server_maintenance");
							String maintenance_time_start =  firebaseRemoteConfig.getString("maintenance_time_start");
							String maintenance_time_end =  firebaseRemoteConfig.getString("maintenance_time_end");

							String maintenance_content =  firebaseRemoteConfig.getString("maintenance_content");
							// Treats each character of the fetched text as one ISO-8859-1 byte and
							// decodes those bytes as UTF-8, which turns Latin-1-read UTF-8 back
							// into the real characters; characters above U+00FF become '?' bytes
							// first.
							String utf8_maintenance_content = new String(maintenance_content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);

							String maintenance_promotion =  firebaseRemoteConfig.getString("maintenance_promotion");

							boolean use_new_app_id = firebaseRemoteConfig.getBoolean("use_new_app_id");
							String new_adunit_banner = firebaseRemoteConfig.getString("new_adunit_banner_android");
							String new_adunit_interstitial = firebaseRemoteConfig.getString("new_adunit_interstitial_android");
							String new_adunit_rewarded = firebaseRemoteConfig.getString("new_adunit_rewarded_android");
							String min_supported_version = firebaseRemoteConfig.getString("min_supported_version");
							boolean show_interstitial_before_result = firebaseRemoteConfig.getBoolean("show_interstitial_before_result");

							float rate_exchange_currency_japanese_pack_1 = (float) firebaseRemoteConfig.getDouble("rate_exchange_currency_japanese_pack_1");
							float rate_exchange_currency_japanese_pack_2 = (float) firebaseRemoteConfig.getDouble("rate_exchange_currency_japanese_pack_2");

							boolean watch_video_shop_base_on_arena = firebaseRemoteConfig.getBoolean("watch_video_shop_base_on_arena");


							int show_rating_popup_win_streak = (int) firebaseRemoteConfig.getLong("show_rating_popup_win_streak");
							float show_rating_popup_duration_from_last_time = (float) firebaseRemoteConfig.getDouble("show_rating_popup_duration_from_last_time");
							float show_save_user_progression_duration_from_last_time = (float) firebaseRemoteConfig.getDouble("show_save_user_progression_duration_from_last_time");
							String whitelist_support_unlink_facebook = firebaseRemoteConfig.getString("whitelist_support_unlink_facebook");

							String version_info_android = firebaseRemoteConfig.getString("version_info_android");
							boolean enable_shortcut_vip_review = firebaseRemoteConfig.getBoolean("enable_shortcut_vip_review_android");
							boolean enable_hotfix_for_override_profile = firebaseRemoteConfig.getBoolean("k_enable_hotfix_for_override_profile");

							// Filled key by key inside the try below; if a put throws, the keys
							// added so far are still sent.
							JSONObject json_object =  new JSONObject();

							try{
								json_object.put("will_churn", will_churn);
								json_object.put("show_xpromo", showXpromo);
								json_object.put("admob_banner_id_android", admob_banner_id);
								json_object.put("admob_interstitial_id_android", admob_interstitial_id);
								json_object.put("admob_rewarded_id_android", admob_rewarded_id);
								json_object.put("x_mas_theme_android", xmas_theme);
								json_object.put("lunar_theme_android", lunar_theme);
								json_object.put("japan_theme", japan_theme);
								json_object.put("local_ads_duration_android", local_ads_duration);
								json_object.put("local_ads_banner_id_android", local_ads_banner_id);
								json_object.put("local_ads_interstitial_id_android", local_ads_interstitial_id);

								json_object.put("cpc_data_url", cpc_data_url);
								json_object.put("cpc_data_version", cpc_data_version);
								// Mediasource comes from LogMediasource, and Organic is used when
								// it has not been stored yet.
								SharedPreferences prefs = me.getSharedPreferences(MY_PREFS_NAME, Context.MODE_PRIVATE);
								// The token RegistrationToken stored in APP_SHARED_PREFS, or "" before that.
								json_object.put("firebase_token", me.getSharedPreferences(APP_SHARED_PREFS, Context.MODE_PRIVATE).getString("FCM_TOKEN",""));
								json_object.put("media_source", prefs.getString("Mediasource","Organic"));

								json_object.put("show_interstitial_game_over", show_interstitial_game_over);

								json_object.put("use_padding_banner", use_padding_banner);
								json_object.put(PADDING_BANNER_X_VALUE_KEY, padding_banner_x_value);
								json_object.put(PADDING_BANNER_Y_VALUE_KEY, padding_banner_y_value);

								json_object.put("interstitial_when_NMM_fadeout", interstitial_when_NMM_fadeout);

								json_object.put("max_enable_debugger", enable_debugger);

								json_object.put("subscription_disable_ad", subscription_disable_ad);
								json_object.put("subscription_package_type", subscription_package_type);
								json_object.put("subscription_order_id", subscription_order_id);

								json_object.put("enable_battle_mode", enable_battle_mode);
								json_object.put("battle_mode_api_connect_timeout", battle_mode_api_connect_timeout);
								json_object.put("battle_mode_api_read_timeout", battle_mode_api_read_timeout);
								json_object.put("battle_mode_keep_alive_time", battle_mode_keep_alive_time);
								json_object.put("battle_mode_user_low_connection_time", battle_mode_user_low_connection_time);
								json_object.put("battle_mode_user_lost_connection_time", battle_mode_user_lost_connection_time);
								json_object.put("battle_mode_user_max_reconnect_time", battle_mode_user_max_reconnect_time);
								json_object.put("battle_mode_user_disconnect_time", battle_mode_user_disconnect_time);
								json_object.put("battle_mode_opponent_lost_connection_time", battle_mode_opponent_lost_connection_time);
								json_object.put("battle_mode_opponent_disconnect_time", battle_mode_opponent_disconnect_time);
								json_object.put("battle_mode_searching_time_show_cancel", battle_mode_searching_time_show_cancel);
								json_object.put("battle_mode_searching_max_waiting_time", battle_mode_searching_max_waiting_time);
								json_object.put("battle_mode_searching_total_match_checked", battle_mode_searching_total_match_checked);
								json_object.put("battle_mode_searching_is_check_match", battle_mode_searching_is_check_match);
								json_object.put("battle_mode_searching_will_find_ghost_when_failed", battle_mode_searching_will_find_ghost_when_failed);

								json_object.put("battle_mode_use_remote_config", battle_mode_use_remote_config);
								json_object.put("current_game_event_name", current_game_event_name);
								json_object.put("current_game_event_endtime", current_game_event_endtime);
								json_object.put("team_email_address", team_email_address);
								json_object.put("is_server_maintenance", is_server_maintenance);
								json_object.put("maintenance_time_start", maintenance_time_start);
								json_object.put("maintenance_time_end", maintenance_time_end);
								json_object.put("maintenance_content", utf8_maintenance_content);
								json_object.put("maintenance_promotion", maintenance_promotion);

								json_object.put("use_new_app_id", use_new_app_id);
								json_object.put("new_adunit_banner_android", new_adunit_banner);
								json_object.put("new_adunit_interstitial_android", new_adunit_interstitial);
								json_object.put("new_adunit_rewarded_android", new_adunit_rewarded);
								json_object.put("min_supported_version", min_supported_version);
								json_object.put("show_interstitial_before_result", show_interstitial_before_result);

								json_object.put("rate_exchange_currency_japanese_pack_1", rate_exchange_currency_japanese_pack_1);
								json_object.put("rate_exchange_currency_japanese_pack_2", rate_exchange_currency_japanese_pack_2);
								json_object.put("watch_video_shop_base_on_arena", watch_video_shop_base_on_arena);

								json_object.put("show_rating_popup_win_streak", show_rating_popup_win_streak);
								json_object.put("show_rating_popup_duration_from_last_time", show_rating_popup_duration_from_last_time);
								json_object.put("show_save_user_progression_duration_from_last_time", show_save_user_progression_duration_from_last_time);
								json_object.put("whitelist_support_unlink_facebook", whitelist_support_unlink_facebook);
								json_object.put("version_info_android", version_info_android);
								json_object.put("enable_shortcut_vip_review_android", enable_shortcut_vip_review);
								json_object.put("k_enable_hotfix_for_override_profile", enable_hotfix_for_override_profile);

								// Stores the banner padding for later launches: 5 and 10 unless
								// use_padding_banner is on, in which case the remote values are
								// used. commit writes synchronously on the main thread, and any
								// failure here is ignored so the JSON is still sent.
								try {
									int padding_x = 5;
									int padding_y = 10;
									if (firebaseRemoteConfig.getBoolean("use_padding_banner")) {
										padding_x = (int) firebaseRemoteConfig.getLong(PADDING_BANNER_X_VALUE_KEY);
										padding_y = (int) firebaseRemoteConfig.getLong(PADDING_BANNER_Y_VALUE_KEY);
									}
									if(context != null) {
										SharedPreferences.Editor editor = context.getSharedPreferences(MY_PREFS_NAME, Context.MODE_PRIVATE).edit();
										editor.putInt(PADDING_BANNER_X_VALUE_KEY, padding_x);
										editor.putInt(PADDING_BANNER_Y_VALUE_KEY, padding_y);
										editor.commit();
									}
								} catch (Exception e) {
								}
							}
							catch (JSONException e) {
								// JSONObject.put throws only for NaN or infinite numbers, so a
								// non-finite remote double stops filling at that key.
								e.printStackTrace();
							}

							final JSONObject params = json_object;
							// Native messages are delivered on the GL thread:
							// fetchRemoteDataAndroid carries the values on success, and
							// setLocalDataAndroid with an empty object on failure.
							Cocos2dxHelper.runOnGLThread(new Runnable() {
								@Override
								public void run() {
									AndroidNDKHelper.SendMessageWithParameters("fetchRemoteDataAndroid", params);
									Log.d("notify.log", "fetch firebase success");
								}
							});
						} else {
							Log.d("notify.log", "fetch firebase fail: " + task.getException());
							Cocos2dxHelper.runOnGLThread(new Runnable() {
								@Override
								public void run() {
									AndroidNDKHelper.SendMessageWithParameters("setLocalDataAndroid", new JSONObject());
								}
							});
						}
					}
				});
	}

	/**
	 * Null until the first onStart assigns it.
	 */
	public static FirebaseRemoteConfig GetFirebaseRemoteConfig() {
		return firebaseRemoteConfig;
	}

	/**
	 * Reports the install source as a FirstOpen event to Flurry, Firebase and Facebook, sets
	 * source and campaign as Firebase user properties, and stores the source so that later Remote
	 * Config replies carry it as media_source.
	 */
	public static void LogMediasource(String strMediasource , String strMediasourceCapaign) {
		Map<String, String> map = new HashMap<String, String> ();
		map.put("Mediasource",strMediasource);
		FlurryAgent.logEvent("FirstOpen", map);
		Bundle bundle0 = new Bundle();
		bundle0.putString("Mediasource",strMediasource);
		mFirebaseUtil.logEvent( "FirstOpen",bundle0);

		Bundle parameters = new Bundle();
		parameters.putString("Mediasource", strMediasource);
		fbLogger.logEvent("FirstOpen", parameters);

		mFirebaseUtil.setUserProperty("Mediasource", strMediasource);
		mFirebaseUtil.setUserProperty("Campaign", strMediasourceCapaign);

		SharedPreferences prefs = me.getSharedPreferences(MY_PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("Mediasource",strMediasource );
		editor.commit();
	}


	/**
	 * Returns an int for the native bridge: 1 when the input method is accepting text, and 0 when
	 * it is not or when any exception occurs.
	 */
	public static int isKeyboardShowing() {
		try {
			InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
			boolean isOpen = inputMethodManager.isAcceptingText();
			Log.d("cocos", "isKeyboardshowing: " + isOpen);
			if (isOpen) {
				return 1;
			} else {
				return 0;
			}
		} catch (Exception ex) {
			return 0;
		}
	}


	/**
	 * Tries the store app through the market: URI first; if no activity handles it, opens the web
	 * details page only when something can resolve that intent.
	 */
	public static void launchMarket() {
		Uri uri = Uri.parse("market://details?id=" + me.getPackageName());
		Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
		try {
			me.startActivity(goToMarket);
		} catch (ActivityNotFoundException e) {
			Intent playStoreIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + me.getPackageName()));
			if (playStoreIntent.resolveActivity(me.getPackageManager()) != null) {
				me.startActivity(playStoreIntent);
			}
		}
	}

	/**
	 * Uses the isTablet boolean resource, not the diagonal test in isTablet(), and returns 90 for
	 * tablets and 50 otherwise.
	 */
	public static float getBannerHeight() {
		boolean isTablet = me.getResources().getBoolean(R.bool.isTablet);
		float height = 50;
		if (isTablet) {
			height = 90;
		}
		return height;
	}

	/**
	 * scaledDensity includes the user's font scale: 2340 px at density 2.75 and font scale 1.0
	 * gives about 850.9, and a larger font scale gives less.
	 */
	public static float getHeightScreenDpi() {
		DisplayMetrics dm = new DisplayMetrics();
		me.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.heightPixels / dm.scaledDensity;
	}

	public static float getHeightScreen() {
		DisplayMetrics dm = new DisplayMetrics();
		me.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.heightPixels;
	}

	/**
	 * Falls back to 1 when the package cannot be found; the package name comes from the engine
	 * helper.
	 */
	public static int getVersionCode() {
		int versionCode = 1;
		PackageInfo packageInfo = null;
		try {
			packageInfo = me.getPackageManager().getPackageInfo(Cocos2dxHelper.getCocos2dxPackageName(), 0);
			versionCode = packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(TAG, "getVersionCode: " + e.toString());
		}
		return versionCode;
	}

	/**
	 * When the permission is already granted, it tells native code at once on the caller's thread.
	 * Otherwise the request runs on the UI thread, after an explanation dialog if the platform
	 * says a rationale should be shown.
	 */
	public static void requestPermission()
	{
		Log.i("PermFlow", "requestPermission");
		Log.i("PermFlow", "requestPermission >= 23");
		int permissionCheck = ContextCompat.checkSelfPermission(me,Manifest.permission.WRITE_EXTERNAL_STORAGE);
		if (permissionCheck !=  PackageManager.PERMISSION_GRANTED){
			if (ActivityCompat.shouldShowRequestPermissionRationale(me, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				Log.i("PermFlow", "need show dialog explanation");

				me.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						final Dialog dialog = new Dialog(me);
						dialog.setContentView(R.layout.custom);
						dialog.setTitle(Html.fromHtml("<font color='" + "#0000CC" + "'>" + me.getResources().getString(R.string.request_permission_title) + "</font>"));
						TextView text = (TextView) dialog.findViewById(R.id.text);
						text.setText(R.string.request_permission_content);
						Button dialogButton = (Button) dialog.findViewById(R.id.dialogButtonOK);
						dialogButton.setText(R.string.request_permission_button);
						// if button is clicked, close the custom dialog
						dialogButton.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								dialog.dismiss();
							}
						});
						// The request is made on any dismissal, whether by the button, back or
						// touching outside, so closing the dialog always leads to the system
						// prompt.
						dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
							@Override
							public void onDismiss(DialogInterface dialog) {
								ActivityCompat.requestPermissions(me, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, MY_PERMISSIONS_REQUEST_CODE);
							}
						});
						dialog.show();
					}
				});

			} else {
				Log.i("PermFlow", "no need show dialog explanation");
				me.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						ActivityCompat.requestPermissions(me, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, MY_PERMISSIONS_REQUEST_CODE);
					}
				});
			}

		} else {
			nativeRequestPermissionCompleted();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Only this request code is handled here. The grant result is logged but native code is
		// told the request finished either way, and an empty grantResults array, as after a
		// cancelled prompt, counts as not granted.
		if (requestCode == MY_PERMISSIONS_REQUEST_CODE) {
			for (int idx = 0; idx < grantResults.length; idx++) {
				Log.d("PermFlow", "grantResults[" + idx + "] = " + grantResults[idx]);
			}
			// the native side is notified whether or not the permission was granted
			if (grantResults.length >= 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				Cocos2dxHelper.runOnGLThread(new Runnable() {
					@Override
					public void run() {
						nativeRequestPermissionCompleted();
					}
				});
			} else {
				Log.d("PermFlow", "WRITE_EXTERNAL_STORAGE permission was NOT granted exit app.");
				Cocos2dxHelper.runOnGLThread(new Runnable() {
					@Override
					public void run() {
						nativeRequestPermissionCompleted();
					}
				});
			}
		} else {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	/**
	 * Maps the Firestore status code to its name for the subtitle key, then sets the custom keys
	 * and user id that Crashlytics attaches to the next report. Enum values not listed fall to
	 * DEFAULT_UNKNOWN.
	 */
	public static void logNonFatalFirestoreException(String userId, String title, int code, String message) {
		FirebaseFirestoreException.Code type = FirebaseFirestoreException.Code.fromValue(code);
		String subtitle = "";
		switch (type) {
			case OK:
				subtitle = "OK";
				break;
			case CANCELLED:
				subtitle = "CANCELLED";
				break;
			case UNKNOWN:
				subtitle = "UNKNOWN";
				break;
			case INVALID_ARGUMENT:
				subtitle = "INVALID_ARGUMENT";
				break;
			case DEADLINE_EXCEEDED:
				subtitle = "DEADLINE_EXCEEDED";
				break;
			case NOT_FOUND:
				subtitle = "NOT_FOUND";
				break;
			case ALREADY_EXISTS:
				subtitle = "ALREADY_EXISTS";
				break;
			case PERMISSION_DENIED:
				subtitle = "PERMISSION_DENIED";
				break;
			case UNAUTHENTICATED:
				subtitle = "UNAUTHENTICATED";
				break;
			case RESOURCE_EXHAUSTED:
				subtitle = "RESOURCE_EXHAUSTED";
				break;
			case FAILED_PRECONDITION:
				subtitle = "FAILED_PRECONDITION";
				break;
			case ABORTED:
				subtitle = "ABORTED";
				break;
			case OUT_OF_RANGE:
				subtitle = "OUT_OF_RANGE";
				break;
			case UNIMPLEMENTED:
				subtitle = "UNIMPLEMENTED";
				break;
			case INTERNAL:
				subtitle = "INTERNAL";
				break;
			case UNAVAILABLE:
				subtitle = "UNAVAILABLE";
				break;
			case DATA_LOSS:
				subtitle = "DATA_LOSS";
				break;
			default:
				subtitle = "DEFAULT_UNKNOWN";
		}
		FirebaseCrashlytics.getInstance().setCustomKey("exceptions_title", title);
		FirebaseCrashlytics.getInstance().setCustomKey("exceptions_subtitle", subtitle);
		FirebaseCrashlytics.getInstance().setCustomKey("exceptions_message", message);
		FirebaseCrashlytics.getInstance().setUserId(userId);
		// Picks the breadcrumb from the game-server root path, checking Dev before Test and using
		// plain FIRESTORE otherwise.
		if (BattleModeDefine.GAMESERVER_USERPROFILE_ROOT.contains("Dev"))
			FirebaseCrashlytics.getInstance().log("FIRESTORE_DEV");
		else if (BattleModeDefine.GAMESERVER_USERPROFILE_ROOT.contains("Test"))
			FirebaseCrashlytics.getInstance().log("FIRESTORE_TEST");
		else
			FirebaseCrashlytics.getInstance().log("FIRESTORE");
		Log.i("STUDIO", "LOG Exception");
	}

	/**
	 * Writes every detail as a custom key and logs the issue title as a breadcrumb; no exception
	 * is recorded here.
	 */
	public static void logNonFatalAPIException(
			String userId, String title, String subtitle, String exceptionMessage, String issueTitle) {
		FirebaseCrashlytics.getInstance().setCustomKey("exceptions_title", title);
		FirebaseCrashlytics.getInstance().setCustomKey("exceptions_subtitle", subtitle);
		FirebaseCrashlytics.getInstance().setCustomKey("exceptions_message", exceptionMessage);
		FirebaseCrashlytics.getInstance().setCustomKey("issue_title", issueTitle);
		FirebaseCrashlytics.getInstance().setUserId(userId);
		FirebaseCrashlytics.getInstance().log(issueTitle);
	}

	/**
	 * Short form: the title fills both title and message, issue_title is fixed to CUSTOM_ISSUES,
	 * and the subtitle and user id keep whatever earlier calls set.
	 */
	public static void logNonFatalAPIException(String issueTitle) {
		FirebaseCrashlytics.getInstance().setCustomKey("exceptions_title", issueTitle);
		FirebaseCrashlytics.getInstance().setCustomKey("exceptions_message", issueTitle);
		FirebaseCrashlytics.getInstance().setCustomKey("issue_title", "CUSTOM_ISSUES");
		FirebaseCrashlytics.getInstance().log(issueTitle);
	}

}
