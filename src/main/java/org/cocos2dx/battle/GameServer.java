/*
 * Connects the Cocos2d-x game to Firebase. It signs players in, either anonymously or with a
 * Facebook credential, loads or creates their profile and VIP documents in Firestore, keeps one
 * cached UserProfile in step through a snapshot listener, and writes single profile fields back.
 * Nearly all state is static and hangs off the singleton pInstance, so Init must run before the
 * other static methods. Firestore and Auth calls finish asynchronously; each result reaches the
 * game by posting a Runnable to the GL thread, which then calls one of the native On... callbacks
 * declared near the end. Loading runs from GetUserProfileOrRegisterIfNeeded through either
 * CreateAnonymousUser and createProfileOnline or RequestProfile, and ends by attaching the profile
 * listener.
 */
package org.cocos2dx.battle;

import android.app.Activity;
import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.Timestamp;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FacebookAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.UserInfo;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FieldValue;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.FirebaseFirestoreSettings;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.QuerySnapshot;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.cocos2dx.cpp.AppActivity;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.json.JSONArray;
import org.json.JSONObject;

public class GameServer
{
	/**
	 * VIP cache. It stays null until requestOrCreateVipData reads an existing VIP document, so
	 * getVipProfile returns null before that and after a first-time createVIPData.
	 */
	VipProfile mVIpProfile;
	/**
	 * The one profile cache that every static method reads and writes. Its UserID picks the
	 * Firestore document for all profile and VIP writes, so it must be set before any update call.
	 */
	UserProfile mUserProfile;
	/**
	 * Singleton created by getInstance. Most static methods dereference it directly, so Init or
	 * getInstance must have run first.
	 */
	static GameServer pInstance;
	/**
	 * Shared Firestore and Auth handles. They are assigned in the constructor, not at declaration,
	 * so they are null until the singleton exists.
	 */
	static FirebaseFirestore firestoreReference;
	static FirebaseAuth authReference;
	/**
	 * Activity passed to the Auth completion listeners. Task listeners registered with an Activity
	 * are removed when it stops, so those callbacks are tied to its lifecycle.
	 */
	static Activity appActivity;
	public static final String TAG = "GAMESERVER";
	/**
	 * Handle of the live profile snapshot listener, non-null while one is attached.
	 * RegisterUserProfileEvents and UnregisterProfileEvents keep it in step with
	 * mIsConnectGameServer.
	 */
	public static ListenerRegistration mProfileListenerRegistration;
	/**
	 * Set while signInAnonymously is in flight so that repeated calls don't start a second
	 * sign-in. It is cleared in the completion listener whether the sign-in succeeded or failed.
	 */
	static boolean isCreatingAnonymousUser = false;

	/**
	 * Provider codes passed in from native code. Only LOGIN_PROVIDER_FACEBOOK is mapped to a
	 * provider id or a Firestore field here, so other values make the credential helpers find no
	 * field or provider.
	 */
	public static int LOGIN_PROVIDER_FACEBOOK = 
	0;
	public static int LOGIN_PROVIDER_GMAIL = 
	1;
	
	/**
	 * Creates the singleton on first call. The constructor it runs fetches the Firebase handles
	 * and a fresh UserProfile.
	 */
	public static GameServer getInstance()
	{
		if(pInstance == null )
		{
			pInstance = new GameServer();
		}
		return pInstance;
	}
	
	/**
	 * Must run before the other static methods, since they read pInstance and the anonymous
	 * sign-in listener is registered with appActivity.
	 */
	public static void Init(Activity activity)
	{
		appActivity = activity;
		getInstance();
	}
	
	/**
	 * Turns off Firestore's on-disk persistence, so documents are not kept on the device between
	 * launches. Firestore accepts new settings only before the instance is first used for a read
	 * or write, so this must run before any request below.
	 */
	public static void Configuration()
	{
		// get config db instance
		FirebaseFirestore db = FirebaseFirestore.getInstance();
		// setup the settings for the database
		FirebaseFirestoreSettings settings = new FirebaseFirestoreSettings.Builder()
				.setPersistenceEnabled(
				false).build();
		db.setFirestoreSettings(settings);
	}



	/**
	 * The name is stored on the cache first so that createProfileOnline writes it if a new profile
	 * has to be created. When a Firebase user is already cached, RequestProfile may later
	 * overwrite it with the stored Name.
	 */
	public static void GetUserProfileOrRegisterIfNeeded(String name)
	{
		MatchServer.LogDebug("GetUserProfileOrRegisterIfNeeded");

		FirebaseUser firebaseUser = authReference.getCurrentUser();
		pInstance.mUserProfile.Name = name;

		// With no signed-in user, an anonymous sign-in starts. It ends in createProfileOnline and
		// OnCompletedLoadUserProfile with isCreated true.
		if(firebaseUser == null)
		{
			MatchServer.LogDebug("Create AnonymousUser: " + name);
			CreateAnonymousUser();
		} else {
            MatchServer.LogDebug("GetUserProfileOrRegisterIfNeeded: Didn't create new user profile because FirebaseUser was cached with userID: " + firebaseUser.getUid());
            // For an existing user, the profile and VIP requests run in parallel, so
            // OnCompletedLoadUserProfile and OnVipProfileChanged can arrive in either order.
            pInstance.mUserProfile.UserID = firebaseUser.getUid();

            // request user and fetch data again
            RequestProfile(pInstance.mUserProfile.UserID);

			// request vip user
			requestOrCreateVipData( pInstance.mUserProfile.UserID );

        }
	}

	/**
	 * Signs in anonymously and, on success, writes a new profile document for the returned uid
	 * with set, without reading it first. On failure it reports OnCompletedLoadUserProfile(true,
	 * false).
	 */
	public static void CreateAnonymousUser() {
        if (isCreatingAnonymousUser) {
            // don't process duplicated request
            MatchServer.LogDebug("In processing to create new user....SKIP duplicated request");
            return;
        }

        isCreatingAnonymousUser = true;

        // The listener is registered with appActivity, so it only runs while that activity is
        // active.
        authReference.signInAnonymously()
            .addOnCompleteListener(appActivity, new OnCompleteListener<AuthResult>() {
                @Override
                public void onComplete(Task<AuthResult> task) {
                    if (task.isSuccessful()) {
                        MatchServer.LogDebug("Created User Completed!");
                        FirebaseUser firebaseUser = authReference.getCurrentUser();
                        // From here on, Crashlytics reports carry this uid as the user id.
                        GameServer.pInstance.mUserProfile.UserID = firebaseUser.getUid();
                        FirebaseCrashlytics.getInstance().setUserId(GameServer.pInstance.mUserProfile.UserID);
                        createProfileOnline();
                    }
                    else {
                        MatchServer.LogDebug("Created User Exception!");
                        Cocos2dxHelper.runOnGLThread(new Runnable() {
                            @Override
                            public void run() {
                                OnCompletedLoadUserProfile(true, false);
                            }
                        });
                    }

                    // Cleared after both branches, so a later call can retry once this attempt has
                    // ended.
                    isCreatingAnonymousUser = false;
                }
            });
    }
	
	/**
	 * Stores the Firebase handles in the static fields and starts with an empty UserProfile;
	 * mVIpProfile stays null until VIP data is read.
	 */
	public GameServer()
	{
		firestoreReference = FirebaseFirestore.getInstance();
		authReference = FirebaseAuth.getInstance();
		mUserProfile = new UserProfile();
	}
	
	/**
	 * Both accessors go through getInstance, so unlike the other static methods they create the
	 * singleton if it is missing.
	 */
	public static UserProfile getUserProfile()
	{
		return getInstance().mUserProfile;
	}

	public static VipProfile getVipProfile()
	{
		return getInstance().mVIpProfile;
	}
	
	/**
	 * Name and Avatar are always updated; RankTier and Trophy only when bRank is true. The cache
	 * is changed before the write, so it keeps the new values even if Firestore rejects the
	 * update. update fails when the document does not exist yet, and that ends in the failure
	 * listener.
	 */
	public static void UpdateProfile(String name, String avatarID, int rankTier, int trophy, boolean bRank )
	{
		try
		{
	
			pInstance.mUserProfile.Name = name;
			pInstance.mUserProfile.Avatar = avatarID;
	
			Map<String, Object> data = new HashMap<>();
			data.put("Name", pInstance.mUserProfile.Name);
			data.put("Avatar", pInstance.mUserProfile.Avatar);
	
			// For example, bRank false leaves rankTier and trophy unread, and the written map
			// holds only Name and Avatar.
			if (bRank)
			{
				pInstance.mUserProfile.RankTier = rankTier;
				pInstance.mUserProfile.Trophy = trophy;
	
				data.put("RankTier", pInstance.mUserProfile.RankTier);
				data.put("Trophy", pInstance.mUserProfile.Trophy);
			} 
	
			firestoreReference
					.collection(BattleModeDefine.GAMESERVER_USERPROFILE_ROOT)
					.document(pInstance.mUserProfile.UserID).update(data)
					.addOnSuccessListener(new OnSuccessListener<Void>()
					{
						@Override
						public void onSuccess(Void aVoid)
						{
							MatchServer.LogDebug("Update SUCCESSFUL!");
						}
					}).addOnFailureListener(new OnFailureListener()
					{
						@Override
						public void onFailure(Exception e)
						{
							// Failures go to Crashlytics through AppActivity, with the exception's
							// hashCode as the numeric code.
							AppActivity.logNonFatalFirestoreException(pInstance.mUserProfile.UserID, 
									"FIRESTORE-UPDATE",
									e.hashCode(), e.getLocalizedMessage());
							
							MatchServer.LogDebug("Update FAILED!");
						}
					});
		} catch (Exception ex)
		{
			// Synchronous failures, such as a null pInstance or a null cached UserID, are only
			// logged; nothing is reported to the native side.
			FirebaseCrashlytics.getInstance().log(ex.getMessage());
			MatchServer.LogDebug("Exception Update!");
		}
	}

	/**
	 * Writes AthenaId only when the argument is non-empty and differs from the cached value, which
	 * skips redundant writes. With cache "abc", the arguments "abc" and "" both write nothing. A
	 * null argument throws inside the try and is only logged.
	 */
	public static void updateUserProfileAthenaId( String athenaID ) {
		try
		{
			if( !athenaID.isEmpty() && !pInstance.mUserProfile.AthenaID.equals(athenaID)) {
				pInstance.mUserProfile.AthenaID = athenaID;

				HashMap<String, Object> data = new HashMap<>();
				data.put("AthenaId", pInstance.mUserProfile.AthenaID);

				firestoreReference
						.collection(BattleModeDefine.GAMESERVER_USERPROFILE_ROOT)
						.document(pInstance.mUserProfile.UserID).update(data)
						.addOnSuccessListener(new OnSuccessListener<Void>()
						{
							@Override
							public void onSuccess(Void aVoid)
							{
								MatchServer.LogDebug("Update Athena ID SUCCESSFUL!");
							}
						}).addOnFailureListener(new OnFailureListener()
						{
							@Override
							public void onFailure(Exception e)
							{
								MatchServer.LogDebug("Update Athena ID FAILED!");
								
								AppActivity.logNonFatalFirestoreException(pInstance.mUserProfile.UserID, 
										"FIRESTORE-UPDATE",
										e.hashCode(), e.getLocalizedMessage());
							}
						});
			}

		} catch (Exception ex) {
			FirebaseCrashlytics.getInstance().log(ex.getMessage());
			MatchServer.LogDebug("Exception Update AthenaID!");
		}
	}

	/**
	 * Only LOGIN_PROVIDER_FACEBOOK selects a field (CredentialFBID). Any other provider leaves the
	 * key empty, so nothing is written and no callback fires. An empty userId, as the unlink path
	 * passes, clears the stored id.
	 */
	public static void updateUserProfileCredentialUserId( final String userId, final int loginProvider) {
		try
		{
			String credentialUserIdKey = "";

			if ( loginProvider == LOGIN_PROVIDER_FACEBOOK ) {
				credentialUserIdKey = "CredentialFBID";
				pInstance.mUserProfile.CredentialFBID = userId;
			}

			if(!credentialUserIdKey.isEmpty()) {
				// Payload for OnUpdateUserProfileCredentialUserId, with userId inserted as given.
				// For example, provider 0 and id 42 give {"Type": 0,"UserId": 42}.
				final String data = String.format( "{\"Type\": %d,\"UserId\": %s}", loginProvider, userId);
				HashMap<String, Object> dataPush = new HashMap<>();
				dataPush.put(credentialUserIdKey, userId);

				firestoreReference
						.collection(BattleModeDefine.GAMESERVER_USERPROFILE_ROOT)
						.document(pInstance.mUserProfile.UserID).update(dataPush)
						.addOnSuccessListener(new OnSuccessListener<Void>()
						{
							@Override
							public void onSuccess(Void aVoid)
							{
								MatchServer.LogDebug("Update User Profile Credential SUCCESSFUL!");
								// The native side hears about the credential write only after
								// Firestore answers, on success or failure.
								Cocos2dxHelper.runOnGLThread(new Runnable() {
										public void run() {
										OnUpdateUserProfileCredentialUserId( true, data );
									}
								});
							}
						}).addOnFailureListener(new OnFailureListener()
						{
							@Override
							public void onFailure(Exception e)
							{
								MatchServer.LogDebug("Update User Profile Credential FAILED!");
								AppActivity.logNonFatalFirestoreException(pInstance.mUserProfile.UserID,
										"FIRESTORE-UPDATE",
										e.hashCode(), e.getLocalizedMessage());

								Cocos2dxHelper.runOnGLThread(new Runnable() {
										public void run() {
										OnUpdateUserProfileCredentialUserId( false, data );
									}
								});
							}
						});
			}

		} catch (Exception ex) {
			FirebaseCrashlytics.getInstance().log(ex.getMessage());
			MatchServer.LogDebug("Exception Update Facebook userId!");
		}
	}

	/**
	 * Marks the player as playing. The cache gets the numeric Playing code, while Firestore gets
	 * its string form from UtilsBattle plus a server-assigned TimeStartMatch.
	 */
	public static void updateUserProfileUserStartMatch()
	{
		try
		{
			pInstance.mUserProfile.PlayerStateGame = UserProfile.PlayerStateUserProfile.PlayerStateUserProfile_Playing.getCode();

			Map<String, Object> data = new HashMap<>();
			data.put("PlayerStateGame", UtilsBattle.ParsePlayerStateUserProfileToString(pInstance.mUserProfile.PlayerStateGame));
			// serverTimestamp is filled in by Firestore when the write is applied. Readers using
			// ServerTimestampBehavior.PREVIOUS therefore see the old value until then.
			data.put("TimeStartMatch", FieldValue.serverTimestamp());

			firestoreReference
					.collection(BattleModeDefine.GAMESERVER_USERPROFILE_ROOT)
					.document(pInstance.mUserProfile.UserID).update(data)
					.addOnSuccessListener(new OnSuccessListener<Void>()
					{
						@Override
						public void onSuccess(Void aVoid)
						{
							MatchServer.LogDebug("Update SUCCESSFUL!");
						}
					}).addOnFailureListener(new OnFailureListener()
					{
						@Override
						public void onFailure(Exception e)
						{
							MatchServer.LogDebug("Update FAILED!");
							AppActivity.logNonFatalFirestoreException(pInstance.mUserProfile.UserID, 
									"FIRESTORE-UPDATE",
									e.hashCode(), e.getLocalizedMessage());
						}
					});
		} catch (Exception ex)
		{
			FirebaseCrashlytics.getInstance().log(ex.getMessage());
			MatchServer.LogDebug("Exception Update!");
		}
	}

	/**
	 * Skips empty ids; otherwise it caches and writes UserIdLastLogin. A null argument throws and
	 * is only logged.
	 */
	public static void updateUserProfileUserIdLastLogin( String userIdLastLogin) {
		try
		{
			if (!userIdLastLogin.isEmpty())
			{
				pInstance.mUserProfile.UserIDLastLogin = userIdLastLogin;

				HashMap<String, Object> data = new HashMap<>();
				data.put("UserIdLastLogin", pInstance.mUserProfile.UserIDLastLogin);

				firestoreReference
						.collection(BattleModeDefine.GAMESERVER_USERPROFILE_ROOT)
						.document(pInstance.mUserProfile.UserID).update(data)
						.addOnSuccessListener(new OnSuccessListener<Void>()
						{
							@Override
							public void onSuccess(Void aVoid)
							{
								MatchServer.LogDebug("Update UserIDLastLogin SUCCESSFUL!");
							}
						}).addOnFailureListener(new OnFailureListener()
						{
							@Override
							public void onFailure(Exception e)
							{
								MatchServer.LogDebug("Update UserIDLastLogin FAILED!");
								
								AppActivity.logNonFatalFirestoreException(pInstance.mUserProfile.UserID, 
										"FIRESTORE-UPDATE",
										e.hashCode(), e.getLocalizedMessage());
							}
						});
			}

		} catch (Exception ex) {
			FirebaseCrashlytics.getInstance().log(ex.getMessage());
			MatchServer.LogDebug("Exception Update UserIdLastLogin!");
		}
	}

	/**
	 * Follows the pattern of the other single-field updates: empty input is ignored, the cache
	 * changes before the write, and failures reach only Crashlytics.
	 */
	public static void updateTutorialCompleted(String tutorialCompleted)
	{
		try
		{
			if (!tutorialCompleted.isEmpty())
			{
				pInstance.mUserProfile.TutorialCompleted = tutorialCompleted;

				Map<String, Object> data = new HashMap<>();

				data.put("TutorialCompleted", pInstance.mUserProfile.TutorialCompleted);

				firestoreReference.collection(BattleModeDefine.GAMESERVER_USERPROFILE_ROOT)
					.document(pInstance.mUserProfile.UserID).update(data)
					.addOnSuccessListener(new OnSuccessListener<Void>()
					{
						@Override
						public void onSuccess(Void aVoid)
						{
							MatchServer.LogDebug("Update Tutorial Completed SUCCESSFUL!");
						}
					}).addOnFailureListener(new OnFailureListener()
					{
						@Override
						public void onFailure(Exception e)
						{
							MatchServer.LogDebug("Update Tutorial Completed FAILED!");
							
							AppActivity.logNonFatalFirestoreException(pInstance.mUserProfile.UserID, 
									"FIRESTORE-UPDATE",
									e.hashCode(), e.getLocalizedMessage());
						}
					});
			}

		} catch (Exception ex) {
			FirebaseCrashlytics.getInstance().log(ex.getMessage());
			MatchServer.LogDebug("Exception Update Tutorial Completed!");
		}
	}

	/**
	 * Reloads both the profile and VIP documents for userID. RequestProfile also points the cache
	 * at that id before reading.
	 */
	public static void FetchLatestProfile(String userID)
	{
        RequestProfile(userID);
		requestOrCreateVipData( userID );
	}

	/**
	 * Reads the VIP document keyed by userID. If it is missing, one is seeded from values the game
	 * stored locally. Otherwise mVIpProfile is rebuilt and OnVipProfileChanged is sent. A failed
	 * read is only logged and sends no callback.
	 */
	public static void requestOrCreateVipData(final String userID)
	{
		MatchServer.LogDebug("RequestVIPProfile 1");

		firestoreReference.collection( BattleModeDefine.GAMESERVER_VIP_ROOT ).document(userID).get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
					@Override
					public void onComplete(Task<DocumentSnapshot> task) {

						if (task.isSuccessful()) {
							DocumentSnapshot profileObject = task.getResult();

							// getData is null when the document doesn't exist. createVIPData then
							// writes it, but it neither fills mVIpProfile nor notifies the native
							// side.
							if (profileObject.getData() == null) {
								MatchServer.LogDebug("RequestVIPProfile NULL");

								createVIPData(userID);
							} else {
								// A new VipProfile is built each time, so fields missing from the
								// document keep VipProfile's defaults rather than earlier values.
								pInstance.mVIpProfile = new VipProfile();

								if( profileObject.contains("VIPType") ) {
									pInstance.mVIpProfile.VIPType = UtilsBattle.parseObjectToInt(profileObject.get("VIPType"));
								}

								if( profileObject.contains("VIPStartDate") )
								{
									// Each time field may be stored as a Firestore Timestamp, as
									// createVIPData and serverTimestamp write it, or as a plain
									// number, as resetData writes 0. The branches below handle
									// both. PREVIOUS returns the last known value instead of null
									// while a server timestamp is still pending.
									Object objectData = profileObject.get("VIPStartDate", DocumentSnapshot.ServerTimestampBehavior.PREVIOUS);

									if (objectData.toString() != "0")
									{
										// Timestamps go through
										// UtilsBattle.parseObjectToTimestamp. Other values are
										// parsed from their text, so a stored 0 reads back as 0.
										if (objectData instanceof Timestamp)
										{
											pInstance.mVIpProfile.VIPStartDate = UtilsBattle.parseObjectToTimestamp(objectData);
										}
										else {
											pInstance.mVIpProfile.VIPStartDate = Long.parseLong(objectData.toString());
										}
									}
									else
									{
										pInstance.mVIpProfile.VIPStartDate = 0;
									}
								}

								// The offer and popup times below use the same Timestamp-or-number
								// handling as VIPStartDate.
								if(profileObject.contains("LAST_TIME_ACTIVE_VIP_OFFER"))
								{
									Object objectData = profileObject.get("LAST_TIME_ACTIVE_VIP_OFFER",DocumentSnapshot.ServerTimestampBehavior.PREVIOUS);

									if( objectData.toString() != "0" ) {
										if( objectData instanceof Timestamp ) {
											pInstance.mVIpProfile.LastTimeActiveVIPOffer = UtilsBattle.parseObjectToTimestamp(objectData);
										} else {
											pInstance.mVIpProfile.LastTimeActiveVIPOffer = Long.parseLong(objectData.toString());
										}
									} else {
										pInstance.mVIpProfile.LastTimeActiveVIPOffer = 0;
									}
								}

								if(profileObject.contains("LAST_TIME_SHOW_VIP_POPUP"))
								{
									Object objectData = profileObject.get("LAST_TIME_SHOW_VIP_POPUP",DocumentSnapshot.ServerTimestampBehavior.PREVIOUS);

									if( objectData.toString() != "0" ) {
										if( objectData instanceof Timestamp ) {
											pInstance.mVIpProfile.LastTimeShowVipPopup = UtilsBattle.parseObjectToTimestamp(objectData);
										} else {
											pInstance.mVIpProfile.LastTimeShowVipPopup = Long.parseLong(objectData.toString());
										}
									} else {
										pInstance.mVIpProfile.LastTimeShowVipPopup = 0;
									}
								}

								if(profileObject.contains("LAST_TIME_SHOW_RENEW_POPUP"))
								{
									Object objectData = profileObject.get("LAST_TIME_SHOW_RENEW_POPUP",DocumentSnapshot.ServerTimestampBehavior.PREVIOUS);

									if( objectData.toString() != "0" ) {
										if( objectData instanceof Timestamp ) {
											pInstance.mVIpProfile.LastTimeShowRenewPopup = UtilsBattle.parseObjectToTimestamp(objectData);
										} else {
											pInstance.mVIpProfile.LastTimeShowRenewPopup = Long.parseLong(objectData.toString());
										}
									} else {
										pInstance.mVIpProfile.LastTimeShowRenewPopup = 0;
									}

								}

								if(profileObject.contains("LAST_TIME_SHOW_SPECIAL_POPUP"))
								{
									Object objectData = profileObject.get("LAST_TIME_SHOW_SPECIAL_POPUP",DocumentSnapshot.ServerTimestampBehavior.PREVIOUS);

									if( objectData.toString() != "0" ) {
										if( objectData instanceof Timestamp ) {
											pInstance.mVIpProfile.LastTimeShowSpecialPopup = UtilsBattle.parseObjectToTimestamp(objectData);
										} else {
											pInstance.mVIpProfile.LastTimeShowSpecialPopup = Long.parseLong(objectData.toString());
										}
									} else {
										pInstance.mVIpProfile.LastTimeShowSpecialPopup = 0;
									}
								}

								MatchServer.LogDebug("RequestVIPProfile Successful");

								// The notification is posted only after every field is filled, so
								// the native side reads a complete VipProfile.
								Cocos2dxHelper.runOnGLThread(new Runnable() {
									public void run() {
										OnVipProfileChanged();
									}
								});
							}
						} else {
							AppActivity.logNonFatalFirestoreException(pInstance.mUserProfile.UserID,
									"FIRESTORE-GET",
									task.getException().hashCode(), task.getException().getLocalizedMessage());
						}
					}
				});
	}

	/**
	 * Seeds the VIP document from values saved through Cocos2dxHelper, with type -1 and times "0"
	 * as defaults. Stored times are divided by MILLISECONDS_PER_SECOND and written as whole-second
	 * Timestamps; if that constant is 1000, a stored "1500" becomes Timestamp(1, 0). A non-numeric
	 * stored string makes Long.parseLong throw, and then nothing is written.
	 */
	public static void createVIPData(final String userId) {
		try
		{
			int vipType = Cocos2dxHelper.getIntegerForKey("WoodyPuzzle_USERDEF_KEY_FORMAT__VIP_TYPE", -1 );
			long vipStartDate = Long.parseLong(Cocos2dxHelper.getStringForKey("WoodyPuzzle_USERDEF_KEY_FORMAT__VIP_START_DATE", "0"));
			long vipActiveOffer = Long.parseLong(Cocos2dxHelper.getStringForKey("WoodyPuzzle_USERDEF_KEY_FORMAT__VIP_ACTIVE_OFFER", "0"));
			long vipShowPopup = Long.parseLong(Cocos2dxHelper.getStringForKey("WoodyPuzzle_USERDEF_KEY_FORMAT__LAST_TIME_SHOW_VIP_POPUP", "0"));
			long lastTimeShowRenewPopup = Long.parseLong(Cocos2dxHelper.getStringForKey("WoodyPuzzle_USERDEF_KEY_FORMAT__LAST_TIME_SHOW_RENEW_POPUP", "0"));
			long lastTimeShowSpecialPopup = Long.parseLong(Cocos2dxHelper.getStringForKey("WoodyPuzzle_USERDEF_KEY_FORMAT__LAST_TIME_SHOW_SPECIAL_POPUP", "0"));

			Map<String, Object> data = new HashMap<>();

			data.put("VIPType", vipType);
			data.put("VIPStartDate", new Timestamp(vipStartDate / BattleModeDefine.MILLISECONDS_PER_SECOND, 0));
			data.put("LAST_TIME_ACTIVE_VIP_OFFER", new Timestamp(vipActiveOffer / BattleModeDefine.MILLISECONDS_PER_SECOND, 0));
			data.put("LAST_TIME_SHOW_VIP_POPUP", new Timestamp(vipShowPopup / BattleModeDefine.MILLISECONDS_PER_SECOND, 0));
			data.put("LAST_TIME_SHOW_RENEW_POPUP", new Timestamp(lastTimeShowRenewPopup / BattleModeDefine.MILLISECONDS_PER_SECOND, 0));
			data.put("LAST_TIME_SHOW_SPECIAL_POPUP", new Timestamp(lastTimeShowSpecialPopup / BattleModeDefine.MILLISECONDS_PER_SECOND, 0));

			// set creates or replaces the whole document, unlike the update calls elsewhere, which
			// need the document to exist. The document key is the cached profile UserID.
			firestoreReference.collection(BattleModeDefine.GAMESERVER_VIP_ROOT)
				.document(pInstance.mUserProfile.UserID).set(data)
				.addOnSuccessListener(new OnSuccessListener<Void>()
				{
					@Override
					public void onSuccess(Void aVoid)
					{
						MatchServer.LogDebug("createVIPData SUCCESSFUL!");
					}
				}).addOnFailureListener(new OnFailureListener()
				{
					@Override
					public void onFailure(Exception e)
					{
						MatchServer.LogDebug("createVIPData FAILED!");
							
						AppActivity.logNonFatalFirestoreException(pInstance.mUserProfile.UserID, 
								"FIRESTORE-UPDATE",
								e.hashCode(), e.getLocalizedMessage());
					}
				});
		} catch (Exception ex)
		{
			FirebaseCrashlytics.getInstance().log(ex.getMessage());
			MatchServer.LogDebug("Exception Update! " + ex.getMessage());
		}
	}

	/**
	 * UserID is cached before the read so every callback and log below uses it. A missing document
	 * leads to createProfileOnline with the cache's current values. An existing one is copied
	 * field by field into the cache, then OnCompletedLoadUserProfile(false, true) fires and the
	 * snapshot listener is attached. A failed read reports (false, false).
	 */
	public static void RequestProfile( final String userId )
	{
		pInstance.mUserProfile.UserID = userId;

		firestoreReference
				.collection(BattleModeDefine.GAMESERVER_USERPROFILE_ROOT)
				.document(pInstance.mUserProfile.UserID).get()
				.addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
		    @Override
		    	public void onComplete(Task<DocumentSnapshot> task) {

				if (task.isSuccessful()) {
		     		DocumentSnapshot profileObject = task.getResult();

					// getData is null when no document exists for the id, for example a signed-in
					// user whose profile was never written.
					if (profileObject.getData() == null)
					{
						createProfileOnline(); 
					}
					else
					{
						// Only fields present in the document are copied. Absent ones keep
						// whatever the cache held, whether defaults or an earlier load.
						pInstance.mUserProfile.UserID = profileObject.getId();
									
						if( profileObject.contains("Avatar") ) 
							pInstance.mUserProfile.Avatar = profileObject.getData().get("Avatar").toString();
							
						if( profileObject.contains("Name"))
							pInstance.mUserProfile.Name = profileObject.getData().get("Name").toString();

						if(profileObject.contains("RankTier")) 
							pInstance.mUserProfile.RankTier = Integer.parseInt(profileObject.getData().get("RankTier").toString());
						
						if(profileObject.contains("Trophy"))
							pInstance.mUserProfile.Trophy = Integer.parseInt(profileObject.getData().get("Trophy").toString());
						
						if(profileObject.contains("Level")) 
							pInstance.mUserProfile.Level = Integer.parseInt(profileObject.getData().get("Level").toString());
						
						if(profileObject.contains("Exp")) 
							pInstance.mUserProfile.Exp = Integer.parseInt(profileObject.getData().get("Exp").toString());
						
						if(profileObject.contains("Ticket")) 
							pInstance.mUserProfile.Tickets = Integer.parseInt(profileObject.getData().get("Ticket").toString());
						
						if(profileObject.contains("Rank")) 
							pInstance.mUserProfile.Rank = Integer.parseInt(profileObject.getData().get("Rank").toString());
						
						if(profileObject.contains("TotalMatches")) 
							pInstance.mUserProfile.TotalMatches = Integer.parseInt(profileObject.getData().get("TotalMatches").toString());
						
						if(profileObject.contains("TotalWin")) 
							pInstance.mUserProfile.TotalWin = Integer.parseInt(profileObject.getData().get("TotalWin").toString());
						
						if(profileObject.contains("TotalDraw")) 
							pInstance.mUserProfile.TotalDraw = Integer.parseInt(profileObject.getData().get("TotalDraw").toString());
						
						if(profileObject.contains("TotalLose")) 
							pInstance.mUserProfile.TotalLose = Integer.parseInt(profileObject.getData().get("TotalLose").toString());
							
						if(profileObject.contains("LongestWinMatches")) 
							pInstance.mUserProfile.LongestWinMatches = UtilsBattle.parseObjectToArray(profileObject.getData().get("LongestWinMatches"));
						
						if(profileObject.contains("CurrentWinMatches"))
							pInstance.mUserProfile.CurrentWinMatches = UtilsBattle.parseObjectToArray(profileObject.getData().get("CurrentWinMatches"));
						
						if(profileObject.contains("LongestLoseMatches"))
							pInstance.mUserProfile.LongestLoseMatches = UtilsBattle.parseObjectToArray(profileObject.getData().get("LongestLoseMatches"));
							
						if(profileObject.contains("CurrentLoseMatches"))
							pInstance.mUserProfile.CurrentLoseMatches = UtilsBattle.parseObjectToArray(profileObject.getData().get("CurrentLoseMatches"));
						
						if(profileObject.contains("TotalLongestWinMatches"))
							pInstance.mUserProfile.TotalLongestWinMatches = Integer.parseInt(profileObject.getData().get("TotalLongestWinMatches").toString());
						
						if(profileObject.contains("TotalLongestLoseMatches"))
							pInstance.mUserProfile.TotalLongestLoseMatches = Integer.parseInt(profileObject.getData().get("TotalLongestLoseMatches").toString());
						
						// Coin is read as a double, matching the cache field and the double passed
						// to OnQueryUserProfileByUserIdFb.
						if(profileObject.contains("Coin")) 
							pInstance.mUserProfile.Coin = UtilsBattle.parseObjectToDouble(profileObject.getData().get("Coin"));
						
						// Firestore returns whole numbers as Long, so each arena id is narrowed to
						// int; for example, [0, 5] becomes ints 0 and 5. The list is cleared first
						// so ids don't pile up across loads.
						if(profileObject.contains("Arena"))
						{
							pInstance.mUserProfile.ListPlayableArena.clear();
							List<Long> playableArenaData = UtilsBattle.parseObjectToArrayLong(profileObject.getData().get("Arena"));
							for(int i = 0; i < playableArenaData.size(); i++)
							{
								pInstance.mUserProfile.ListPlayableArena.add((int)playableArenaData.get(i).longValue());
							}		
						}
						
						if(profileObject.contains("CurrentArena"))
							pInstance.mUserProfile.CurrentArena = UtilsBattle.parseObjectToInt(profileObject.getData().get("CurrentArena"));
						
						if(profileObject.contains("TimeGetReward"))
						{
							// PREVIOUS yields the last known value instead of null while a
							// serverTimestamp write is still pending.
							Object objectData = profileObject.get("TimeGetReward",DocumentSnapshot.ServerTimestampBehavior.PREVIOUS);

							pInstance.mUserProfile.TimeGetReward = UtilsBattle.parseObjectToTimestamp(objectData);
						}

						if(profileObject.contains("TimeGetRewardAds"))
						{
							Object objectData = profileObject.get("TimeGetRewardAds",DocumentSnapshot.ServerTimestampBehavior.PREVIOUS);

							pInstance.mUserProfile.TimeGetRewardAds = UtilsBattle.parseObjectToTimestamp(objectData);
						}

						if(profileObject.contains("TimeGetRewardAdsOFC"))
						{
							Object objectData = profileObject.get("TimeGetRewardAdsOFC",DocumentSnapshot.ServerTimestampBehavior.PREVIOUS);

							pInstance.mUserProfile.TimeGetRewardAdsOFC = UtilsBattle.parseObjectToTimestamp(objectData);
						}

						if(profileObject.contains("IAPRewardAdsTimes"))
						{
							pInstance.mUserProfile.IAPRewardAdsTimes = UtilsBattle.parseObjectToInt(profileObject.get("IAPRewardAdsTimes"));
						}

						if(profileObject.contains("IAPRewardAdsOFCTimes"))
						{
							pInstance.mUserProfile.IAPRewardAdsOFCTimes = UtilsBattle.parseObjectToInt(profileObject.get("IAPRewardAdsOFCTimes"));
						}

						if(profileObject.contains("AthenaId")) {
							pInstance.mUserProfile.AthenaID = profileObject.getData().get("AthenaId").toString();
						}

						if(profileObject.contains("TutorialCompleted")) {
							pInstance.mUserProfile.TutorialCompleted = profileObject.getData().get("TutorialCompleted").toString();
						}

						// Inventory is flattened to a JSON array string that keeps only each
						// item's RewardId; [{RewardId: 7, Count: 2}] becomes [{"RewardId":7}]. An
						// item whose conversion throws is left out, and the final assignment
						// stores the array built from the rest.
						if(profileObject.contains("Inventory")) {
						 	ArrayList<HashMap<String, Object>> listInventory = (ArrayList<HashMap<String,Object>>)profileObject.getData().get("Inventory");
							JSONArray inventoryArrayJson = new JSONArray();

							for( HashMap<String,Object> item : listInventory) {
								try {
									JSONObject objectJson = new JSONObject();

									if(item.containsKey("RewardId"))
										objectJson.put("RewardId", item.get("RewardId"));

									inventoryArrayJson.put(objectJson);
								} catch ( Exception e ) {
									pInstance.mUserProfile.Inventory = "";
								}
							}

							pInstance.mUserProfile.Inventory = inventoryArrayJson.toString();
						}

						if(profileObject.contains("UserIdLastLogin")) {
							pInstance.mUserProfile.UserIDLastLogin = UtilsBattle.parseObjectToString(profileObject.get("UserIdLastLogin"));
						}

						if(profileObject.contains("PlayerStateGame")) {
							// Firestore holds the player state as a string. UtilsBattle maps it to
							// the int code the cache uses, the reverse of the mapping in
							// updateUserProfileUserStartMatch.
							pInstance.mUserProfile.PlayerStateGame = UtilsBattle.ParsePlayerStateUserProfileToInt( UtilsBattle.parseObjectToString(profileObject.get("PlayerStateGame")) );
						}
						
						if(profileObject.contains("TimeStartMatch"))
						{
							Object objectData = profileObject.get("TimeStartMatch",DocumentSnapshot.ServerTimestampBehavior.PREVIOUS);

							pInstance.mUserProfile.TimeStartMatch = UtilsBattle.parseObjectToTimestamp(objectData);
						}

						if(profileObject.contains("CredentialFBID")) {
							pInstance.mUserProfile.CredentialFBID = UtilsBattle.parseObjectToString(profileObject.get("CredentialFBID"));
						}

						if(profileObject.contains("CurrentBlock")) {
							pInstance.mUserProfile.CurrentBlock = UtilsBattle.parseObjectToString(profileObject.get("CurrentBlock"));
						}

						if(profileObject.contains("CurrentEmoticon")) {
							pInstance.mUserProfile.CurrentEmoticon = UtilsBattle.parseObjectToString(profileObject.get("CurrentEmoticon"));
						}

						if(profileObject.contains("TrophyRoad")) {
							pInstance.mUserProfile.TrophyRoad = UtilsBattle.parseObjectToInt(profileObject.get("TrophyRoad"));
						}

						if(profileObject.contains("TargetScoreHit")) {
							pInstance.mUserProfile.TargetScoreHit = UtilsBattle.parseObjectToInt(profileObject.get("TargetScoreHit"));
						}

						// updateString runs after every field is copied and before the native
						// callback is posted.
						pInstance.mUserProfile.updateString();

						MatchServer.LogDebug("RequestProfile Successful");
								
						Cocos2dxHelper.runOnGLThread(new Runnable() {
							public void run() {
								OnCompletedLoadUserProfile(false, true);
							}
						});
									
						// The listener is attached only after a successful load. Its first
						// snapshot arrives right away and refreshes the cache through
						// fromDocumentSnapshot, followed by OnUserProfileChanged.
						RegisterUserProfileEvents();
					}
				} else {
					AppActivity.logNonFatalFirestoreException(pInstance.mUserProfile.UserID, 
							"FIRESTORE-GET",
							task.getException().hashCode(), task.getException().getLocalizedMessage());

					Cocos2dxHelper.runOnGLThread(new Runnable() {
		    			public void run() {
		    				OnCompletedLoadUserProfile(false, false);
						}
					});
				}
			}
		});
	}

    /**
     * Set by RegisterUserProfileEvents and cleared by UnregisterProfileEvents. It records whether
     * the profile listener is attached, not whether the network is reachable.
     */
    static boolean mIsConnectGameServer = false;
	public static boolean IsConnectGameServer()
	{
		return mIsConnectGameServer;
	}
	
	/**
	 * Removes any earlier listener first, so at most one listener feeds the cache. A UserID
	 * containing the fixed run of X characters is never listened to; since the old listener is
	 * already gone, the connection flag then stays false.
	 */
	public static void RegisterUserProfileEvents()
	{
		if(mProfileListenerRegistration != null)
		{
			UnregisterProfileEvents();
		}

		if(pInstance.mUserProfile.UserID.contains("XXXXXXXXXXXXXXXXXXXXXXXXX"))
			return;

		GameServer.mIsConnectGameServer = true;
									
		mProfileListenerRegistration = firestoreReference
				.collection(BattleModeDefine.GAMESERVER_USERPROFILE_ROOT)
				.document(pInstance.mUserProfile.UserID)
				.addSnapshotListener(new EventListener<DocumentSnapshot>()
				{
					@Override
					public void onEvent(DocumentSnapshot value, FirebaseFirestoreException error)
					{
						// Errors are logged with the Firestore error code, and the cache and
						// native side are left unchanged.
						if (error != null)
						{
							AppActivity.logNonFatalFirestoreException(pInstance.mUserProfile.UserID, 
									"FIRESTORE-GET",
									error.getCode().value(), error.getLocalizedMessage());
						}
						else
						{
							// An empty UserID means the cache no longer names a document, so the
							// snapshot is dropped rather than copied in.
							if(pInstance.mUserProfile.UserID.isEmpty())
							{
								return;
							}

							Log.d("JOHNDOE", "RegisterUserProfileEvents TRIGGER!");
							// fromDocumentSnapshot refills the cache from the live document.
							// Values set locally by the update methods are replaced by what the
							// server holds each time a snapshot arrives.
							pInstance.mUserProfile.fromDocumentSnapshot(value);
										
							Cocos2dxHelper.runOnGLThread(new Runnable() { 
								public void run() {
									OnUserProfileChanged();
								}
							});
						}
					}
				});
	}
	
	/**
	 * Does nothing when no listener is registered. Otherwise it removes the listener and clears
	 * both the handle and the connection flag.
	 */
	public static void UnregisterProfileEvents()
	{
		if(GameServer.mProfileListenerRegistration != null)
		{
			GameServer.mProfileListenerRegistration.remove();
			GameServer.mProfileListenerRegistration = null;
            GameServer.mIsConnectGameServer = false;
		}
	}

	/**
	 * Writes a full profile document from the cache with set, replacing anything at that id.
	 * Reward and match times start at 0, and UserIdLastLogin starts as the player's own UserID.
	 * Success reports OnCompletedLoadUserProfile(true, true) and attaches the listener; failure
	 * reports (true, false).
	 */
	private static void createProfileOnline() {
		Map<String, Object> docData = new HashMap<>();
		docData.put("UserId", pInstance.mUserProfile.UserID);
		docData.put("Name", pInstance.mUserProfile.Name);
		docData.put("Avatar", pInstance.mUserProfile.Avatar);
		docData.put("RankTier", pInstance.mUserProfile.RankTier);
		docData.put("Rank", pInstance.mUserProfile.Rank);
		docData.put("Exp", pInstance.mUserProfile.Exp);
		docData.put("Level", pInstance.mUserProfile.Level);
		docData.put("Trophy", pInstance.mUserProfile.Trophy);
		docData.put("TotalDraw", pInstance.mUserProfile.TotalDraw);
		docData.put("TotalWin", pInstance.mUserProfile.TotalWin);
		docData.put("TotalLose", pInstance.mUserProfile.TotalLose);
		// Replays and IsGhost get fixed starting values; RequestProfile doesn't read them back
		// into the cache.
		docData.put("Replays", new ArrayList<>() );
		docData.put("TotalMatches", pInstance.mUserProfile.TotalMatches);
		docData.put("IsGhost", false);
		docData.put("LongestWinMatches", pInstance.mUserProfile.LongestWinMatches);
		docData.put("CurrentWinMatches", pInstance.mUserProfile.CurrentWinMatches);
		docData.put("CurrentLoseMatches",pInstance.mUserProfile.CurrentLoseMatches);
		docData.put("LongestLoseMatches", pInstance.mUserProfile.LongestLoseMatches);
		docData.put("TotalLongestWinMatches", pInstance.mUserProfile.TotalLongestWinMatches);
		docData.put("TotalLongestLoseMatches", pInstance.mUserProfile.TotalLongestLoseMatches);
		docData.put("Coin", pInstance.mUserProfile.Coin);
		docData.put("Arena", pInstance.mUserProfile.ListPlayableArena);
		docData.put("CurrentArena", pInstance.mUserProfile.CurrentArena);
		docData.put("TimeGetReward", 0);
		docData.put("TimeGetRewardAds", 0);
		docData.put("TimeGetRewardAdsOFC", 0);
		docData.put("IAPRewardAdsTimes", pInstance.mUserProfile.IAPRewardAdsTimes);
		docData.put("IAPRewardAdsOFCTimes", pInstance.mUserProfile.IAPRewardAdsOFCTimes);
		docData.put("AthenaId", pInstance.mUserProfile.AthenaID);
		docData.put("UserIdLastLogin", pInstance.mUserProfile.UserID);
		docData.put("PlayerStateGame", UtilsBattle.ParsePlayerStateUserProfileToString(pInstance.mUserProfile.PlayerStateGame));
		docData.put("TimeStartMatch", 0);
		docData.put("CredentialFBID", pInstance.mUserProfile.CredentialFBID);
		docData.put("CurrentBlock", pInstance.mUserProfile.CurrentBlock);
		docData.put("CurrentEmoticon", pInstance.mUserProfile.CurrentEmoticon);
		docData.put("TrophyRoad", pInstance.mUserProfile.TrophyRoad);
		docData.put("TargetScoreHit", pInstance.mUserProfile.TargetScoreHit);
		firestoreReference.collection(BattleModeDefine.GAMESERVER_USERPROFILE_ROOT)
				.document(pInstance.mUserProfile.UserID).set(docData)
				.addOnSuccessListener(new OnSuccessListener<Void>()
				{
					@Override
					public void onSuccess(Void aVoid)
					{
						MatchServer.LogDebug("createProfileOnline successful");
									
						Cocos2dxHelper.runOnGLThread(new Runnable() {
							public void run() {
								OnCompletedLoadUserProfile(true, true);
							}
						});
									
						RegisterUserProfileEvents();
					}
				})
				.addOnFailureListener(new OnFailureListener()
				{
					@Override
					public void onFailure(Exception e)
					{
						MatchServer.LogDebug("createProfileOnline Fail");
									
						Cocos2dxHelper.runOnGLThread(new Runnable() { 
							public void run() {
								OnCompletedLoadUserProfile(true, false);
							}
						});
									
						AppActivity.logNonFatalFirestoreException(pInstance.mUserProfile.UserID, 
								"FIRESTORE-CREATE",
								e.hashCode(), e.getLocalizedMessage());
					}
				});
	}

	/**
	 * Reads one match document and flattens the known fields into a JSON string for
	 * OnCompletedRequestMatchData. Timestamps become numeric strings, states go through
	 * ParseMatchState and ParsePlayerState, and missing fields are left out.
	 */
	public static void RequestMatchDataFromID (final String matchID)
	{
		firestoreReference
				.collection(BattleModeDefine.GAMESERVER_ONLINEMATCHES_ROOT)
				.document(matchID).get()
				.addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
					@Override
					public void onComplete(Task<DocumentSnapshot> task) {
						if (task.isSuccessful()) {
							MatchServer.LogDebug("Request MatchData ID = " + matchID + " success!");
							DocumentSnapshot documentData = task.getResult();
							// A missing match document reports (false, "").
							if( documentData.getData() != null )
							{
								JSONObject jsonData = new JSONObject();
								try {

									if (documentData.contains("MatchId"))
										jsonData.put("MatchId", documentData.get("MatchId").toString());

									if (documentData.contains("MatchStartTime")) {
										long timeTmp = UtilsBattle.parseObjectToTimestamp(documentData.get("MatchStartTime", DocumentSnapshot.ServerTimestampBehavior.PREVIOUS));
										jsonData.put("MatchStartTime", "" + timeTmp);
									}

									if (documentData.contains("MatchCreatedTime")) {
										long timeTmp = UtilsBattle.parseObjectToTimestamp(documentData.get("MatchCreatedTime", DocumentSnapshot.ServerTimestampBehavior.PREVIOUS));
										jsonData.put("MatchCreatedTime", "" + timeTmp);
									}

									if (documentData.contains("MatchLastUpdate")) {
										long timeTmp = UtilsBattle.parseObjectToTimestamp(documentData.get("MatchLastUpdate", DocumentSnapshot.ServerTimestampBehavior.PREVIOUS));
										jsonData.put("MatchLastUpdate", "" + timeTmp);
									}

									if (documentData.contains("State")) {
										jsonData.put("State", UtilsBattle.ParseMatchState(documentData.get("State").toString()));
									}

									if (documentData.contains("TargetScore")) {
										jsonData.put("TargetScore", UtilsBattle.parseObjectToInt(documentData.get("TargetScore")));
									}

									if (documentData.contains("RandomSeedKey")) {
										jsonData.put("RandomSeedKey", UtilsBattle.parseObjectToLong(documentData.get("RandomSeedKey")));
									}

									if (documentData.contains("RankTier")) {
										jsonData.put("RankTier", UtilsBattle.parseObjectToInt(documentData.get("RankTier")));
									}

									if (documentData.contains("TriggerState")) {
										jsonData.put("TriggerState", UtilsBattle.parseObjectToInt(documentData.get("TriggerState")));
									}

									if (documentData.contains("PlayerWinnerId"))
										jsonData.put("PlayerWinnerId", documentData.get("PlayerWinnerId").toString());

									if (documentData.contains("Arena")) {
										jsonData.put("Arena", UtilsBattle.parseObjectToInt(documentData.get("Arena")));
									}

									if (documentData.contains("Coin")) {
										jsonData.put("Coin", UtilsBattle.parseObjectToInt(documentData.get("Coin")));
									}

									if (documentData.contains("IsGhost")) {
										jsonData.put("IsGhost", UtilsBattle.parseObjectToBoolean(documentData.get("IsGhost")));
									}

									// PLAYER 1
									if (documentData.contains("Player1Id"))
										jsonData.put("Player1Id", documentData.get("Player1Id").toString());

									if (documentData.contains("Player1Name"))
										jsonData.put("Player1Name", documentData.get("Player1Name").toString());

									if (documentData.contains("Player1Avatar"))
										jsonData.put("Player1Avatar", documentData.get("Player1Avatar").toString());

									if (documentData.contains("Player1Block"))
										jsonData.put("Player1Block", documentData.get("Player1Block").toString());

									if (documentData.contains("Player1Emoticon"))
										jsonData.put("Player1Emoticon", documentData.get("Player1Emoticon").toString());

									if (documentData.contains("Player1Trophy")) {
										jsonData.put("Player1Trophy", UtilsBattle.parseObjectToInt(documentData.get("Player1Trophy")));
									}

									if (documentData.contains("Player1Level")) {
										jsonData.put("Player1Level", UtilsBattle.parseObjectToInt(documentData.get("Player1Level")));
									}

									if (documentData.contains("Player1Exp")) {
										jsonData.put("Player1Exp", UtilsBattle.parseObjectToInt(documentData.get("Player1Exp")));
									}

									if (documentData.contains("Player1TrophyInMatch")) {
										jsonData.put("Player1TrophyInMatch", UtilsBattle.parseObjectToInt(documentData.get("Player1TrophyInMatch")));
									}

									if (documentData.contains("Player1FinalScore")) {
										jsonData.put("Player1FinalScore", UtilsBattle.parseObjectToInt(documentData.get("Player1FinalScore")));
									}

									if (documentData.contains("Player1FinalState")) {
										jsonData.put("Player1FinalState", UtilsBattle.ParsePlayerState(documentData.get("Player1FinalState").toString()));
									}

									if (documentData.contains("Player1State")) {
										jsonData.put("Player1State", UtilsBattle.ParsePlayerState(documentData.get("Player1State").toString()));
									}

									if (documentData.contains("Player1Score")) {
										jsonData.put("Player1Score", UtilsBattle.parseObjectToInt(documentData.get("Player1Score")));
									}

									if (documentData.contains("Player1Actions"))
										jsonData.put("Player1Actions", documentData.get("Player1Actions").toString());

									if (documentData.contains("Player1LastUpdate")) {
										long timeTmp = UtilsBattle.parseObjectToTimestamp(documentData.get("Player1LastUpdate", DocumentSnapshot.ServerTimestampBehavior.PREVIOUS));
										jsonData.put("Player1LastUpdate", "" + timeTmp);
									}

									if (documentData.contains("Player1MatchTime")) {
										jsonData.put("Player1MatchTime", UtilsBattle.parseObjectToInt(documentData.get("Player1MatchTime")));
									}

									// PLAYER 2
									if (documentData.contains("Player2Id"))
										jsonData.put("Player2Id", documentData.get("Player2Id").toString());

									if (documentData.contains("Player2Name"))
										jsonData.put("Player2Name", documentData.get("Player2Name").toString());

									if (documentData.contains("Player2Avatar"))
										jsonData.put("Player2Avatar", documentData.get("Player2Avatar").toString());

									if (documentData.contains("Player2Block"))
										jsonData.put("Player2Block", documentData.get("Player2Block").toString());

									if (documentData.contains("Player2Emoticon"))
										jsonData.put("Player2Emoticon", documentData.get("Player2Emoticon").toString());

									if (documentData.contains("Player2Trophy")) {
										jsonData.put("Player2Trophy", UtilsBattle.parseObjectToInt(documentData.get("Player2Trophy")));
									}

									if (documentData.contains("Player2Level")) {
										jsonData.put("Player2Level", UtilsBattle.parseObjectToInt(documentData.get("Player2Level")));
									}

									if (documentData.contains("Player2Exp")) {
										jsonData.put("Player2Exp", UtilsBattle.parseObjectToInt(documentData.get("Player2Exp")));
									}

									if (documentData.contains("Player2TrophyInMatch")) {
										jsonData.put("Player2TrophyInMatch", UtilsBattle.parseObjectToInt(documentData.get("Player2TrophyInMatch")));
									}

									if (documentData.contains("Player2FinalScore")) {
										jsonData.put("Player2FinalScore", UtilsBattle.parseObjectToInt(documentData.get("Player2FinalScore")));
									}

									if (documentData.contains("Player2FinalState")) {
										jsonData.put("Player2FinalState", UtilsBattle.ParsePlayerState(documentData.get("Player2FinalState").toString()));
									}

									if (documentData.contains("Player2State")) {
										jsonData.put("Player2State", UtilsBattle.ParsePlayerState(documentData.get("Player2State").toString()));
									}

									if (documentData.contains("Player2Score")) {
										jsonData.put("Player2Score", UtilsBattle.parseObjectToInt(documentData.get("Player2Score")));
									}

									if (documentData.contains("Player2Actions"))
										jsonData.put("Player2Actions", documentData.get("Player2Actions").toString());

									if (documentData.contains("Player2LastUpdate")) {
										long timeTmp = UtilsBattle.parseObjectToTimestamp(documentData.get("Player2LastUpdate", DocumentSnapshot.ServerTimestampBehavior.PREVIOUS));
										jsonData.put("Player2LastUpdate", "" + timeTmp);
									}

									if (documentData.contains("Player2MatchTime")) {
										jsonData.put("Player2MatchTime", UtilsBattle.parseObjectToInt(documentData.get("Player2MatchTime")));
									}
								} catch(Exception ex) {
									// If any field conversion throws, the whole result becomes {},
									// which is still reported with isSuccess true.
									jsonData = new JSONObject();
								}

								final String jsonValue = jsonData.toString();
								Cocos2dxHelper.runOnGLThread(new Runnable() {
									public void run() {
										OnCompletedRequestMatchData(true, jsonValue);
									}
								});
							}
							else
							{
								Cocos2dxHelper.runOnGLThread(new Runnable() {
									public void run() {
										OnCompletedRequestMatchData(false, "");
									}
								});

							}
						}
						else if(task.isCanceled())
						{
							// A canceled task reports failure here. A failed task matches neither
							// branch of this listener and is reported by the failure listener
							// below.
							MatchServer.LogDebug("Match Data NULL!");
							Cocos2dxHelper.runOnGLThread(new Runnable() {
								public void run() {
									OnCompletedRequestMatchData(false, "");
								}
							});
						}
					}
				})
				.addOnFailureListener(new OnFailureListener()
				{
					@Override
					public void onFailure(Exception e)
					{
						// Runs for failed reads alongside the completion listener, which sends
						// nothing for them, so each failure produces one callback.
						Cocos2dxHelper.runOnGLThread(new Runnable() {
							public void run() {
								OnCompletedRequestMatchData(false, "");
							}
						});

						AppActivity.logNonFatalFirestoreException(pInstance.mUserProfile.UserID, 
								"FIRESTORE-GET",
								e.hashCode(), e.getLocalizedMessage());
					}
				});
	}

	/**
	 * Returns true only when a user was signed in. The listener is removed before signOut so it
	 * stops reading the old user's document; the cached UserProfile keeps its values.
	 */
	public static boolean SignOut()
	{
		MatchServer.LogDebug("SignOut");

		boolean isLogout = false;

		if(authReference.getCurrentUser() != null)
		{
			UnregisterProfileEvents();
			authReference.signOut();
			isLogout = true;
		}

		return isLogout;
	}

	/**
	 * Attaches a Facebook credential to the current user, keeping that user's uid and profile
	 * document. On success it writes CredentialFBID through updateUserProfileCredentialUserId,
	 * which later sends its own callback, and it reports success right away. With no signed-in
	 * user it reports failure without calling Firebase.
	 */
	public static void UserProfileLinkWithCredentialFacebook( final String userIdFb, String accessToken ) {
		AuthCredential credential = FacebookAuthProvider.getCredential(accessToken);

		if( authReference.getCurrentUser() != null ) {
			authReference.getCurrentUser().linkWithCredential(credential)
				.addOnCompleteListener(appActivity ,new OnCompleteListener<AuthResult>() {
					@Override
					public void onComplete(Task<AuthResult> task) {
						if (task.isSuccessful()) {
							Log.d(TAG, "linkWithCredential:success");

							updateUserProfileCredentialUserId( userIdFb, LOGIN_PROVIDER_FACEBOOK );

							Cocos2dxHelper.runOnGLThread(new Runnable() {
								public void run() {
									OnUserProfileLinkWithCredentialSuccessful( userIdFb );
								}
							});
						}
						else
						{
							Log.w(TAG, "linkWithCredential:failure", task.getException());

							Cocos2dxHelper.runOnGLThread(new Runnable() {
								public void run() {
									OnUserProfileLinkWithCredentialFail();
								}
							});
						}
					}
				});
		}else
		{
			Cocos2dxHelper.runOnGLThread(new Runnable() {
				public void run() {
					OnUserProfileLinkWithCredentialFail();
				}
			});
		}
	}

	/**
	 * Detaches the provider chosen by type from the current user, unlinking only the first
	 * matching entry in its provider list. On success the stored credential id is cleared by
	 * passing "" to updateUserProfileCredentialUserId. With no user or no matching provider, no
	 * callback is sent.
	 */
	public static void UserProfileUnlinkWithCredential( final int type ) {

		String providerId = "";

		if ( type == LOGIN_PROVIDER_FACEBOOK ) {
			providerId = "facebook.com";
		}

		FirebaseUser firebaseUser = authReference.getCurrentUser();
		if(firebaseUser != null ) {
			if( firebaseUser.getProviderData().size() > 0 ) {

				for (UserInfo user: firebaseUser.getProviderData()) {
					Log.i(TAG, "providerid: " + user.getProviderId() );
					if(user.getProviderId().equals( providerId ))
					{
						firebaseUser.unlink(providerId).addOnCompleteListener(new OnCompleteListener<AuthResult>() {
							@Override
							public void onComplete(Task<AuthResult> task) {
								if (task.isSuccessful()) {
									// Auth provider unlinked from account
									Log.d(TAG, "unlinkWithCredential:success");

									updateUserProfileCredentialUserId( "", type );

									Cocos2dxHelper.runOnGLThread(new Runnable() {
										public void run() {
											OnUserProfileUnlinkWithCredential(true);
										}
									});
								}else
								{
									Log.d(TAG, "unlinkWithCredential:failure");

									Cocos2dxHelper.runOnGLThread(new Runnable() {
										public void run() {
											OnUserProfileUnlinkWithCredential(false);
										}
									});
								}
							}
						});
						break;
					}
				}
			}
		}
	}
	/**
	 * Signs in with a Facebook credential, which can switch to a uid other than the current one.
	 * The new uid is cached and the old listener removed, but no profile is loaded here. The
	 * native side gets the uid through OnUserProfileSignInWithCredential; failure reports (false,
	 * "").
	 */
	public static void UserProfileSignInWithCredentialFacebook( final String userIdFb, String accessToken ) {
		AuthCredential credential = FacebookAuthProvider.getCredential(accessToken);

		authReference.signInWithCredential(credential)
				.addOnCompleteListener(new OnCompleteListener<AuthResult>() {
					@Override
					public void onComplete(Task<AuthResult> task) {
						if (task.isSuccessful())
						{
							MatchServer.LogDebug("Sign In User Completed!");
							FirebaseUser firebaseUser = authReference.getCurrentUser();
							pInstance.mUserProfile.UserID = firebaseUser.getUid();

							// The listener still reads the previous uid's document, so it is
							// removed; a new one is attached only after a later profile load.
							GameServer.UnregisterProfileEvents();

							Cocos2dxHelper.runOnGLThread(new Runnable() {
								public void run() {
									OnUserProfileSignInWithCredential(true, pInstance.mUserProfile.UserID);
								}
							});
						}
						else
						{
							MatchServer.LogDebug("Sign In User Exception!");
							Cocos2dxHelper.runOnGLThread(new Runnable() {
								public void run() {
									OnUserProfileSignInWithCredential(false, "");
								}
							});
						}
					}
				});
	}

	/**
	 * Reports whether the current user has a linked provider whose id matches type, and returns
	 * false when no user is signed in.
	 */
	public static boolean CheckUserprofileProvider(int type)
	{
		boolean checkProvider = false;
		String providerId = "";

		if ( type == LOGIN_PROVIDER_FACEBOOK ) {
			providerId = "facebook.com";
		}

		FirebaseUser firebaseUser = authReference.getCurrentUser();
		if(firebaseUser != null)
		{
			if(firebaseUser.getProviderData().size() > 0)
			{
				for(UserInfo user : firebaseUser.getProviderData())
				{
					Log.i(TAG, "providerid: " + user.getProviderId() );

					if(user.getProviderId().equals( providerId )) {
						checkProvider = true;
						break;
					}
				}
			}
		}

		return checkProvider;
	}

	/**
	 * Finds profiles whose CredentialFBID equals userIdFb. Absent fields default to "" or 0. No
	 * match and a failed query both report success false with empty values.
	 */
	public static void QueryUserProfileByFBID( final String userIdFb) {
		firestoreReference
				.collection(BattleModeDefine.GAMESERVER_USERPROFILE_ROOT)
				.whereEqualTo("CredentialFBID", userIdFb)
				.get()
				.addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
					@Override
					public void onComplete(Task<QuerySnapshot> task) {
						if (task.isSuccessful()) {

							List<DocumentSnapshot> profileObjects = task.getResult().getDocuments();
							// When several profiles share the id, only the first one returned is
							// reported.
							if(profileObjects.size() > 0) {
								DocumentSnapshot documentProfile = profileObjects.get(0);

								final String userId = documentProfile.getId();
								final String userName = documentProfile.contains("Name")?documentProfile.get("Name").toString():"";
								final String avatar = documentProfile.contains("Avatar")?documentProfile.get("Avatar").toString():"";
								final int rankTier = documentProfile.contains("RankTier")?UtilsBattle.parseObjectToInt(documentProfile.get("RankTier").toString()):0;
								final int trophy = documentProfile.contains("Trophy")?UtilsBattle.parseObjectToInt(documentProfile.get("Trophy").toString()):0;
								final double coin = documentProfile.contains("Coin")?UtilsBattle.parseObjectToDouble(documentProfile.get("Coin")):0;

								Cocos2dxHelper.runOnGLThread(new Runnable() {
									public void run() {
										OnQueryUserProfileByUserIdFb(true, userId, rankTier, avatar, userName, trophy, coin);
									}
								});
							} else {
								Cocos2dxHelper.runOnGLThread(new Runnable() {
									public void run() {
										OnQueryUserProfileByUserIdFb(false, "", 0, "", "", 0, 0);
									}
								});
							}
						}
						else {
							Cocos2dxHelper.runOnGLThread(new Runnable() {
								public void run() {
									OnQueryUserProfileByUserIdFb(false, "", 0, "", "", 0, 0);
								}
							});
						}
					}
				});
	}

	/**
	 * Implemented on the native side of the game. Every call in this class posts them through
	 * Cocos2dxHelper.runOnGLThread, so they run on the GL thread rather than on the Firebase
	 * callback thread.
	 */
	public static native void OnCompletedLoadUserProfile(boolean isCreated, boolean isSuccess);
	public static native void OnCompletedRequestMatchData(boolean isSuccess, String matchData);
	public static native void OnUserProfileChanged();
	public static native void OnVipProfileChanged();
	public static native void OnUserProfileLinkWithCredentialSuccessful( String userId );
	public static native void OnUserProfileLinkWithCredentialFail();
	public static native void OnUserProfileUnlinkWithCredential(boolean isSuccess);
	public static native void OnUserProfileSignInWithCredential(boolean isSuccess, String userId);
	public static native void OnQueryUserProfileByUserIdFb(boolean isSuccess, String userId, int rankTier, String avatar, String userName, int trophy, double coin);
	public static native void OnUpdateUserProfileCredentialUserId( boolean isSuccess, String userId );
	public static native void OnUpdateTimeForVIP(String fieldName, long timeSecond);
	public static native void OnResetDataSuccess(boolean isSuccess);

	/**
	 * Seconds from the device clock: System.currentTimeMillis divided by MILLISECONDS_PER_SECOND,
	 * with no network request. If that constant is 1000, 1700000000123 ms gives 1700000000.
	 */
	static public long getServerTime( ) {
		return System.currentTimeMillis() / BattleModeDefine.MILLISECONDS_PER_SECOND;
	}

	// VIP SECTION
	static public void updateVIPState( int type ) {
		// Two independent writes. The VIP document gets the new type and a server-assigned
		// VIPStartDate. Then the profile's Coin is set to the cached Coin plus 9000.0, computed
		// from the local cache; for example, cached 1000.0 writes 10000.0. The second write runs
		// even if the first fails.
		try
		{
			Map<String, Object> data = new HashMap<>();

			data.put("VIPType", type );
			data.put("VIPStartDate", FieldValue.serverTimestamp() );

			firestoreReference
				.collection(BattleModeDefine.GAMESERVER_VIP_ROOT)
				.document(pInstance.mUserProfile.UserID).update(data)
				.addOnSuccessListener(new OnSuccessListener<Void>()
				{
					@Override
					public void onSuccess(Void aVoid)
					{
						MatchServer.LogDebug("updateVIPState SUCCESSFUL!");
					}
				}).addOnFailureListener(new OnFailureListener()
				{
					@Override
					public void onFailure(Exception e)
					{
						MatchServer.LogDebug("updateVIPState FAILED!");
							
						AppActivity.logNonFatalFirestoreException(pInstance.mUserProfile.UserID, 
								"FIRESTORE-UPDATE",
								e.hashCode(), e.getLocalizedMessage());
					}
				});
		} catch (Exception ex)
		{
			FirebaseCrashlytics.getInstance().log(ex.getMessage());
			MatchServer.LogDebug("Exception Update!");
		}

		try
		{
			Map<String, Object> data = new HashMap<>();

			data.put("Coin", pInstance.mUserProfile.Coin + 9000.0);

			firestoreReference
					.collection(BattleModeDefine.GAMESERVER_USERPROFILE_ROOT)
					.document(pInstance.mUserProfile.UserID).update(data)
					.addOnSuccessListener(new OnSuccessListener<Void>()
					{
						@Override
						public void onSuccess(Void aVoid)
						{
							MatchServer.LogDebug("updateVIPState2 SUCCESSFUL!");
						}
					}).addOnFailureListener(new OnFailureListener()
					{
						@Override
						public void onFailure(Exception e)
						{
							MatchServer.LogDebug("updateVIPState2 FAILED!");

							AppActivity.logNonFatalFirestoreException(pInstance.mUserProfile.UserID,
									"FIRESTORE-UPDATE",
									e.hashCode(), e.getLocalizedMessage());
						}
					});
		} catch (Exception ex)
		{
			FirebaseCrashlytics.getInstance().log(ex.getMessage());
			MatchServer.LogDebug("Exception Update!");
		}
	}

	/**
	 * Writes CurrentEmoticon only to Firestore. The cache picks it up when the snapshot listener
	 * delivers the changed document.
	 */
	static public void updateEmojiForVip( String emoji) {
		try
		{
			Map<String, Object> data = new HashMap<>();

			data.put("CurrentEmoticon", emoji );

			firestoreReference
					.collection(BattleModeDefine.GAMESERVER_USERPROFILE_ROOT)
					.document(pInstance.mUserProfile.UserID).update(data)
					.addOnSuccessListener(new OnSuccessListener<Void>()
					{
						@Override
						public void onSuccess(Void aVoid)
						{
							MatchServer.LogDebug("updateEmojiForVip SUCCESSFUL!");
						}
					}).addOnFailureListener(new OnFailureListener()
					{
						@Override
						public void onFailure(Exception e)
						{
							MatchServer.LogDebug("updateEmojiForVip FAILED!");

							AppActivity.logNonFatalFirestoreException(pInstance.mUserProfile.UserID,
									"FIRESTORE-UPDATE",
									e.hashCode(), e.getLocalizedMessage());
						}
					});
		} catch (Exception ex)
		{
			FirebaseCrashlytics.getInstance().log(ex.getMessage());
			MatchServer.LogDebug("Exception Update!");
		}
	}

	/**
	 * fieldName is used as the Firestore key exactly as given. Callers must pass one of the names
	 * requestOrCreateVipData reads, such as LAST_TIME_SHOW_VIP_POPUP, for the value to be loaded
	 * back.
	 */
	static public void updateTimeForShowVipOffer( String fieldName) {
		try
		{
			Map<String, Object> data = new HashMap<>();

			data.put(fieldName, FieldValue.serverTimestamp() );

			firestoreReference
					.collection(BattleModeDefine.GAMESERVER_VIP_ROOT)
					.document(pInstance.mUserProfile.UserID).update(data)
					.addOnSuccessListener(new OnSuccessListener<Void>()
					{
						@Override
						public void onSuccess(Void aVoid)
						{
							MatchServer.LogDebug("updateTimeForShowVipOffer SUCCESSFUL!");
						}
					}).addOnFailureListener(new OnFailureListener()
					{
						@Override
						public void onFailure(Exception e)
						{
							MatchServer.LogDebug("updateTimeForShowVipOffer FAILED!");

							AppActivity.logNonFatalFirestoreException(pInstance.mUserProfile.UserID,
									"FIRESTORE-UPDATE",
									e.hashCode(), e.getLocalizedMessage());
						}
					});
		} catch (Exception ex)
		{
			FirebaseCrashlytics.getInstance().log(ex.getMessage());
			MatchServer.LogDebug("Exception Update!");
		}
	}

	/**
	 * Sets AccountDelete to 0, the field resetData sets to 1.
	 */
	public static void updateDeleteAccount() {
		try
		{
			Map<String, Object> data = new HashMap<>();

			data.put("AccountDelete", 0);

			firestoreReference
					.collection(BattleModeDefine.GAMESERVER_USERPROFILE_ROOT)
					.document(pInstance.mUserProfile.UserID).update(data)
					.addOnSuccessListener(new OnSuccessListener<Void>()
					{
						@Override
						public void onSuccess(Void aVoid)
						{
							MatchServer.LogDebug("updateDeleteAccount SUCCESSFUL!");
						}
					}).addOnFailureListener(new OnFailureListener()
					{
						@Override
						public void onFailure(Exception e)
						{
							MatchServer.LogDebug("updateDeleteAccount FAILED!");

							AppActivity.logNonFatalFirestoreException(pInstance.mUserProfile.UserID,
									"FIRESTORE-UPDATE",
									e.hashCode(), e.getLocalizedMessage());
						}
					});
		} catch (Exception ex) {
			FirebaseCrashlytics.getInstance().log(ex.getMessage());
			MatchServer.LogDebug("Exception Update!");
		}
	}

	/**
	 * Overwrites the profile with starting values and sets AccountDelete to 1, then resets the VIP
	 * document to type -1 with zero times. The returned boolean only says whether both writes were
	 * issued without throwing. The profile write's outcome comes later through OnResetDataSuccess;
	 * the VIP write only logs. The cache isn't touched here and changes only when the snapshot
	 * listener delivers the new document.
	 */
	public static boolean resetData() {

		try
		{
			Map<String, Object> docData = new HashMap<>();

			docData.put("AccountDelete", 1);
			docData.put("Avatar", "0");
			docData.put("Name", "Anonymous");
			docData.put("RankTier", 1);
			docData.put("Rank", 100);
			docData.put("Exp", 0);
			docData.put("Level", 1);
			docData.put("Trophy", 0);
			docData.put("TotalDraw", 0);
			docData.put("TotalWin", 0);
			docData.put("TotalLose", 0);
			docData.put("Replays", new ArrayList<>() );
			docData.put("IsGhost", false);
			docData.put("LongestWinMatches", new ArrayList<>() );
			docData.put("CurrentWinMatches", new ArrayList<>() );
			docData.put("CurrentLoseMatches", new ArrayList<>() );
			docData.put("LongestLoseMatches", new ArrayList<>() );
			docData.put("TotalLongestWinMatches", 0);
			docData.put("TotalLongestLoseMatches", 0);
			docData.put("Coin", 1000);
			List<Object> playableArenas = new ArrayList<>();
			// A reset player starts with only the beginner and play-with-friend arenas, with
			// beginner selected.
			playableArenas.add(UserProfile.ArenaDefine.BEGINNER);
			playableArenas.add(UserProfile.ArenaDefine.PLAY_WITH_FRIEND);
			docData.put("Arena", playableArenas );
			docData.put("CurrentArena", UserProfile.ArenaDefine.BEGINNER);
			docData.put("TimeGetReward", 0);
			docData.put("TimeGetRewardAds", 0);
			docData.put("TimeGetRewardAdsOFC", 0);
			docData.put("IAPRewardAdsTimes", 0);
			docData.put("IAPRewardAdsOFCTimes", 0);
			docData.put("TimeStartMatch", 0);
			docData.put("CredentialFBID", "");
			docData.put("CredentialAppleID", "");
			docData.put("TutorialCompleted", "");
			docData.put("Inventory", new ArrayList<>() );
			docData.put("CurrentBlock", "500");
			docData.put("CurrentEmoticon", "1000");

			firestoreReference
					.collection(BattleModeDefine.GAMESERVER_USERPROFILE_ROOT)
					.document(pInstance.mUserProfile.UserID).update(docData)
					.addOnSuccessListener(new OnSuccessListener<Void>()
					{
						@Override
						public void onSuccess(Void aVoid)
						{
							MatchServer.LogDebug("resetData SUCCESSFUL!");
							Cocos2dxHelper.runOnGLThread(new Runnable() {
								public void run() {
									OnResetDataSuccess(true);
								}
							});
						}
					}).addOnFailureListener(new OnFailureListener()
					{
						@Override
						public void onFailure(Exception e)
						{
							Cocos2dxHelper.runOnGLThread(new Runnable() {
								public void run() {
									OnResetDataSuccess(false);
								}
							});

							MatchServer.LogDebug("resetData FAILED!");

							AppActivity.logNonFatalFirestoreException(pInstance.mUserProfile.UserID,
									"FIRESTORE-UPDATE",
									e.hashCode(), e.getLocalizedMessage());
						}
					});
		} catch (Exception ex) {
			FirebaseCrashlytics.getInstance().log(ex.getMessage());
			MatchServer.LogDebug("Exception Update!");
			return false;
		}

		try
		{
			Map<String, Object> data = new HashMap<>();

			data.put("VIPType", -1 );
			// Times are reset to a plain 0, which requestOrCreateVipData reads through its
			// non-Timestamp branch.
			data.put("VIPStartDate", 0 );
			data.put("LAST_TIME_ACTIVE_VIP_OFFER", 0 );
			data.put("LAST_TIME_SHOW_VIP_POPUP", 0 );
			data.put("LAST_TIME_SHOW_RENEW_POPUP", 0 );
			data.put("LAST_TIME_SHOW_SPECIAL_POPUP", 0 );

			firestoreReference
					.collection(BattleModeDefine.GAMESERVER_VIP_ROOT)
					.document(pInstance.mUserProfile.UserID).update(data)
					.addOnSuccessListener(new OnSuccessListener<Void>()
					{
						@Override
						public void onSuccess(Void aVoid)
						{
							MatchServer.LogDebug("resetData2 SUCCESSFUL!");
						}
					}).addOnFailureListener(new OnFailureListener()
					{
						@Override
						public void onFailure(Exception e)
						{
							MatchServer.LogDebug("resetData2 FAILED!");

							AppActivity.logNonFatalFirestoreException(pInstance.mUserProfile.UserID,
									"FIRESTORE-UPDATE",
									e.hashCode(), e.getLocalizedMessage());
						}
					});
			return true;
		} catch (Exception ex) {
			FirebaseCrashlytics.getInstance().log(ex.getMessage());
			MatchServer.LogDebug("Exception Update!");
			return false;
		}
	}

	/**
	 * These are inner, non-static classes, so each needs a GameServer instance. That is why the
	 * Log methods below are instance methods reached through pInstance.
	 */
	public class AthenaServerException extends Exception
	{
		public AthenaServerException(String message)
		{
			super(message);
		}
	}

	public class AthenaNetworkException extends Exception
	{
		public AthenaNetworkException(String message)
		{
			super(message);
		}
	}

	public class AthenaAuthenticationException extends Exception
	{
		public AthenaAuthenticationException(String message)
		{
			super(message);
		}
	}

	public class AthenaJoinMatchException extends Exception
	{
		public AthenaJoinMatchException(String message)
		{
			super(message);
		}
	}

	/**
	 * Static entry points, each forwarding to the matching instance method on pInstance, so
	 * pInstance must exist.
	 */
	public static void LogServerException(String message)
	{
		pInstance.LogAthenaServerException(message);
	}

	public static void LogNetworkException(String message)
	{
		pInstance.LogAthenaNetworkException(message);
	}

	public static void LogAuthenticationException(String message)
	{
		pInstance.LogAthenaAuthenticationException(message);
	}

	public static void LogJoinMatchException(String message)
	{
		pInstance.LogAthenaJoinMatchException(message);
	}

	/**
	 * Builds the typed exception, throws and catches it at once, and records only its message as a
	 * Crashlytics log line, not as a recorded exception.
	 */
	public void LogAthenaServerException(String message)
	{
		try
		{
			throw new AthenaServerException(message);
		}
		catch(Exception ex)
		{
			FirebaseCrashlytics.getInstance().log(ex.getMessage());
		}
	}

	public void LogAthenaNetworkException(String message)
	{
		try
		{
			throw new AthenaNetworkException(message);
		}
		catch (Exception ex)
		{
			FirebaseCrashlytics.getInstance().log(ex.getMessage());
		}
	}

	public void LogAthenaAuthenticationException(String message)
	{
		try
		{
			throw new AthenaAuthenticationException(message);
		}
		catch (Exception ex)
		{
			FirebaseCrashlytics.getInstance().log(ex.getMessage());
		}
	}

	public void LogAthenaJoinMatchException(String message)
	{
		try
		{
			throw new AthenaJoinMatchException(message);
		}
		catch (Exception ex)
		{
			FirebaseCrashlytics.getInstance().log(ex.getMessage());
		}
	}
}
