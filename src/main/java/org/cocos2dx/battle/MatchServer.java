/*
 * Connects a cocos2d-x battle to a single Firestore match document per match. Native code calls
 * the static entry points here, and results go back through the native On* methods. Most of those
 * results are posted to the GL thread. A lazily created singleton holds the shared state: the
 * cached MatchData, the local player's side, and flags for a pending result request and for a
 * ghost that has no moves left. A join must load the match ID into MatchData before any other call
 * can address the document, and RegisterMatchEvents then keeps that cache in step with the server.
 * Once the cached TriggerState leaves None, most of the writers return without doing anything.
 */
package org.cocos2dx.battle;

import android.app.Activity;
import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FieldValue;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;

import java.util.HashMap;
import java.util.Map;

import org.cocos2dx.cpp.AppActivity;
import org.cocos2dx.lib.Cocos2dxHelper;

/**
 * Every entry point is static but works through the single pInstance, so match state belongs to
 * the process and only one match is tracked at a time.
 */
public class MatchServer {
    public static final String TAG = "MatchServer";
    /**
     * Turns LogDebug output on or off; it has no effect on Firestore traffic or on native
     * callbacks.
     */
    public static boolean EnableDebug = true;

    /**
     * Local mirror of the match document. It is overwritten by fromDocumentSnapshot on join and on
     * every snapshot event. ReportData, ReportGhostData and SendAliveMessage also write to it
     * directly, so those values can be ahead of the server until their write lands.
     */
    public MatchData mMatchData;
    /**
     * RequestMatchResult sets this to true, and it is cleared when the TriggerState write finishes
     * or when JoinMatch runs. While it is true, ReportData and RequestMatchResult return early, so
     * score writes cannot race the result request.
     */
    public boolean IsRequestingMatchResult;
    /**
     * While this is set, every ghost Player2State written from this client becomes NO_MORE_MOVE
     * instead of the cached state. JoinMatch, RegisterMatchEvents and UnregisterMatchEvents reset
     * it to false.
     */
    public boolean IsGhostNoMoreMoves;
    public boolean IsPlayer1;
    private static boolean sIsFriendMatch;
    /**
     * Every document lookup in this class goes through here, so sIsFriendMatch must already hold
     * the right value before JoinMatch or any writer runs. Otherwise they address the other
     * collection.
     */
    private static String getMatchDocumentName() {
        return sIsFriendMatch ? BattleModeDefine.GAMESERVER_FRIENDMATCHES_ROOT : BattleModeDefine.GAMESERVER_ONLINEMATCHES_ROOT;
    }

    /**
     * The only way to clear the friend flag. CreateFriendMatch and JoinFriendMatch set it to true
     * but never back to false.
     */
    public static void setFriendMatch(boolean isFriendMatch) {
        sIsFriendMatch = isFriendMatch;
    }

    /**
     * Calls getInstance, so it creates the singleton if needed instead of returning null.
     */
    public static MatchData getMatchData() {
        return getInstance().mMatchData;
    }
    /**
     * Holds the single active snapshot listener, or null. RegisterMatchEvents removes any earlier
     * one first, so two listeners never feed the same cache.
     */
    public static ListenerRegistration mListenerRegistration = null;
    static Activity appActivity;
    static MatchServer pInstance;
    /**
     * The first call creates the instance, and its constructor also assigns the shared Firestore
     * handle. The static methods below read pInstance and firestoreReference directly, so this
     * method or Init must run before them.
     */
    static public MatchServer getInstance() {
        if (null == pInstance) {
            pInstance = new MatchServer();
        }
        return pInstance;
    }

    /**
     * Static but assigned in the constructor, so it is null until the singleton exists.
     */
    static FirebaseFirestore firestoreReference;


    /**
     * Stores the activity and forces creation of the singleton and the Firestore handle.
     */
    public static void Init(Activity pActivity) {
        appActivity = pActivity;
        getInstance();
    }
    /**
     * When this is true and the match is a ghost match, ReportData skips the network write.
     * RequestMatchResult then sends the cached local scores together with the ghost data in one
     * update.
     */
    public static boolean ShouldOptimizeGhostMatch = true;

    public MatchServer() {
        // Firestore must be reachable through this handle before any match call; every method
        // addresses documents through it.
        firestoreReference = FirebaseFirestore.getInstance();
        mMatchData = new MatchData();
    }
    /**
     * Loads a match document into the cache and tells native code whether the join worked. It
     * resets local state first, so data from an earlier match cannot show through while the read
     * is in flight.
     */
    public static void JoinMatch(String matchID, boolean isPlayer1) {
        pInstance.mMatchData.reset();
        pInstance.IsGhostNoMoreMoves = false;
        pInstance.IsRequestingMatchResult = false;
        pInstance.IsPlayer1 = isPlayer1;

        DocumentReference docRef = firestoreReference.collection(getMatchDocumentName()).document(matchID);
        // This is a one-time read. Ongoing updates come only after RegisterMatchEvents attaches a
        // listener.
        docRef.get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
            public void onComplete(Task<DocumentSnapshot> task) {

                boolean isJoinMatchSuccess = false;
                if (task.isSuccessful()) {
                    LogDebug("Join Match Success!");

                    DocumentSnapshot document = task.getResult();
                    LogDebug(document.toString());

                    // getData returns null when the document does not exist. In that case the flag
                    // stays false and native code receives OnFailedJoinMatch instead of a success.
                    if (document.getData() != null) {
                        pInstance.mMatchData.fromDocumentSnapshot(document);
                        isJoinMatchSuccess = true;
                    }
                } else {
                    if (task.getException() != null) {
                        // Looks up the user ID through GameServer.pInstance, so GameServer must
                        // already be initialised when a read fails.
                        AppActivity.logNonFatalFirestoreException(GameServer.pInstance.mUserProfile.UserID, "FIRESTORE-GET", task.getException().hashCode(), task.getException().getLocalizedMessage());
                    }

                    LogDebug("Match Data NULL!");
                    // The failure listener below reports the failed fetch.
                    return;
                }

                // Copied into a final local so the Runnable can capture it; the mutable flag above
                // cannot be captured.
                final boolean isJoinMatchSuccessFinal = isJoinMatchSuccess;
                // Posts to the cocos2d-x GL thread, where native game code expects its callbacks.
                // Task listeners run off that thread.
                Cocos2dxHelper.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isJoinMatchSuccessFinal) {
                            OnSuccessJoinMatch(pInstance.IsPlayer1);
                        }
                        else {
                            OnFailedJoinMatch();
                        }
                    }
                });
            }
        })
        .addOnFailureListener(new OnFailureListener() {
            // Reports the same failed read that the completion listener above only logs. Native
            // code receives one OnFailedJoinMatch from this path.
            @Override
            public void onFailure(Exception e) {
                LogDebug("Match not Exists!");
                Cocos2dxHelper.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        OnFailedJoinMatch();
                    }
                });
                // Adds the message to the Crashlytics log only; it does not record a non-fatal
                // exception.
                FirebaseCrashlytics.getInstance().log(e.getMessage());
            }
        });

    }

    /**
     * Marks the match as running on the server. There is no native callback; failures are only
     * logged. The cached MatchID must already come from a join.
     */
    public static void StartBattle() {
        GameServer.updateUserProfileUserStartMatch();
        DocumentReference docRef = firestoreReference.collection(getMatchDocumentName()).document(pInstance.mMatchData.MatchID);
        // update, unlike set, fails if the document does not exist. The server timestamp is filled
        // in by Firestore, not by the device clock.
        docRef.update(
                "State", "RUNNING",
                "MatchStartTime", FieldValue.serverTimestamp()
        )
        .addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                LogDebug("DocumentSnapshot successfully updated!");
            }
        })
        .addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                LogDebug("Error updating document");
                AppActivity.logNonFatalFirestoreException(GameServer.pInstance.mUserProfile.UserID, "FIRESTORE-UPDATE", e.hashCode(), e.getLocalizedMessage());
            }
        });
    }

    /**
     * Writes the local player's score, actions and match time to the cache and then to the server.
     * Native code receives OnCompletedReportData unless one of the guards returns first; in that
     * case no callback fires at all.
     */
    public static void ReportData(int score, String actions, int matchTime) {
        // Once the server has been asked for a result (TriggerState is not None), scores are
        // frozen and this returns silently.
        if (pInstance.mMatchData.TriggerState != MatchTriggerState.MatchTriggerState_None.getCode()) {
            return;
        }

        if (pInstance.IsRequestingMatchResult) {
            return;
        }

        int updateScore;
        String updateActions;
        int updateMatchTime;

        String fieldScore;
        String fieldActions;
        String fieldMatchTime;
        String fieldLastUpdate;

        // Example: when IsPlayer1 is true, score 120 goes to Player1Score in both the cache and
        // the update map. Otherwise it goes to Player2Score.
        if (pInstance.IsPlayer1)
        {
            pInstance.mMatchData.Player1Score = score;
            pInstance.mMatchData.Player1Actions = actions;
            pInstance.mMatchData.Player1MatchTime = matchTime;

            updateScore = pInstance.mMatchData.Player1Score;
            updateActions = pInstance.mMatchData.Player1Actions;
            updateMatchTime = pInstance.mMatchData.Player1MatchTime;

            fieldScore = "Player1Score";
            fieldActions = "Player1Actions";
            fieldMatchTime = "Player1MatchTime";
            fieldLastUpdate = "Player1LastUpdate";
        }
        else
        {
            pInstance.mMatchData.Player2Score = score;
            pInstance.mMatchData.Player2Actions = actions;
            pInstance.mMatchData.Player2MatchTime = matchTime;

            updateScore = pInstance.mMatchData.Player2Score;
            updateActions = pInstance.mMatchData.Player2Actions;
            updateMatchTime = pInstance.mMatchData.Player2MatchTime;

            fieldScore = "Player2Score";
            fieldActions = "Player2Actions";
            fieldMatchTime = "Player2MatchTime";
            fieldLastUpdate = "Player2LastUpdate";
        }

        DocumentReference docRef = firestoreReference.collection(getMatchDocumentName()).document(pInstance.mMatchData.MatchID);
        Map<String, Object> updateData = new HashMap<>();
        updateData.put(fieldScore, updateScore);
        updateData.put(fieldActions, updateActions);
        updateData.put(fieldMatchTime, updateMatchTime);
        // The LastUpdate server timestamp is written with every report, whichever side is local.
        updateData.put(fieldLastUpdate, FieldValue.serverTimestamp());

        // In a ghost match this client also writes the ghost's Player2 fields. Player2Score comes
        // from ReportGhostData, the state comes from the cache or is NO_MORE_MOVE, and the match
        // time is the local one.
        if (pInstance.mMatchData.IsGhost) {
            String state = UtilsBattle.getPlayerState(pInstance.mMatchData.Player2State);
            if (pInstance.IsGhostNoMoreMoves) {
                state = "NO_MORE_MOVE";
            }

            updateData.put("Player2Score", pInstance.mMatchData.Player2Score);
            updateData.put("Player2MatchTime", matchTime);
            updateData.put("Player2State", state);
        }

        // With the ghost optimisation, nothing is written. Success is reported at once on the
        // calling thread, not posted to the GL thread, and RequestMatchResult later pushes these
        // values.
        if (ShouldOptimizeGhostMatch && pInstance.mMatchData.IsGhost) {
            OnCompletedReportData(true);
        } else {
            docRef.update(updateData)
                    .addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(Task<Void> task) {
                            // An unsuccessful task also reaches the failure listener below.
                            // Returning here keeps native code to a single false callback.
                            if (!task.isSuccessful()) {
                                return;
                            }
                            Cocos2dxHelper.runOnGLThread(new Runnable() {
                                @Override
                                public void run() {
                                    OnCompletedReportData(true);
                                }
                            });
                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {
                            AppActivity.logNonFatalFirestoreException(GameServer.pInstance.mUserProfile.UserID, "FIRESTORE-UPDATE", e.hashCode(), e.getLocalizedMessage());
                            Cocos2dxHelper.runOnGLThread(new Runnable() {
                                @Override
                                public void run() {
                                    OnCompletedReportData(false);
                                }
                            });

                        }
                    });
        }
    }

    /**
     * Only updates the cache. The ghost's score and no-move flag reach the server with the next
     * ReportData, SendAliveMessage or RequestMatchResult write.
     */
    public static void ReportGhostData(int score, boolean isNoMoreMoves) {
        if (pInstance.mMatchData.TriggerState != MatchTriggerState.MatchTriggerState_None.getCode()) {
            return;
        }

        pInstance.mMatchData.Player2Score = score;
        pInstance.IsGhostNoMoreMoves = isNoMoreMoves;
    }

    /**
     * Marks the opponent's side on the server by setting their score to 0 and their Actions field
     * to the given ID. Nothing is written once a result has been requested.
     */
    public static void RequestOpponentDisconnect(String opponentID) {
        if (pInstance.mMatchData.TriggerState != MatchTriggerState.MatchTriggerState_None.getCode()) {
            return;
        }

        String fieldScore = pInstance.IsPlayer1 ? "Player2Score" : "Player1Score";
        String fieldActions = pInstance.IsPlayer1 ? "Player2Actions" : "Player1Actions";

        DocumentReference docRef = firestoreReference.collection(getMatchDocumentName()).document(pInstance.mMatchData.MatchID);
        Map<String, Object> updateData = new HashMap<>();
        updateData.put(fieldScore, 0);
        updateData.put(fieldActions, opponentID);

        // There is no listener or native callback, so the outcome is seen only through the
        // snapshot listener if one is registered.
        docRef.update(updateData);
    }

    /**
     * Shared by every state writer, so each success or failure reaches OnCompletedSetState on the
     * GL thread.
     */
    static private void onCompletedSetStateCallback(boolean isSuccess) {
        Cocos2dxHelper.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                OnCompletedSetState(isSuccess);
            }
        });
    }

    /**
     * Sets the match-level State field. This method does not check TriggerState, so it writes even
     * after a result has been requested.
     */
    public static void SetMatchStateOnline(String playerState) {
        DocumentReference docRef = firestoreReference.collection(getMatchDocumentName()).document(pInstance.mMatchData.MatchID);
        // compareTo returning 0 means the strings are equal. Example: for "READY" in a ghost
        // match, State, Player2State and Player2LastUpdate are all written, so the ghost is ready
        // together with the match. For "READY" without a ghost, only State changes.
        if (0 == playerState.compareTo("READY") &&
                pInstance.mMatchData.IsGhost) {
            Map<String, Object> dataUpdate = new HashMap<>();
            dataUpdate.put("Player2LastUpdate", FieldValue.serverTimestamp());
            dataUpdate.put("Player2State", "READY");
            dataUpdate.put("State", playerState);
            docRef.update(dataUpdate)
            .addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(Task<Void> task) {
                    if (task.isSuccessful()) {
                        onCompletedSetStateCallback(true);
                    }
                }
            })
            .addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(Exception e) {
                    onCompletedSetStateCallback(false);
                    AppActivity.logNonFatalFirestoreException(GameServer.pInstance.mUserProfile.UserID, "FIRESTORE-UPDATE", e.hashCode(), e.getLocalizedMessage());
                }
            });
        } else {
            // The completion listener fires on success and on failure. Only its success branch
            // calls back, and the failure listener supplies the false result.
            docRef.update("State", playerState)
                    .addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(Task<Void> task) {
                            if (task.isSuccessful()) {
                                onCompletedSetStateCallback(true);
                            }
                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {
                            onCompletedSetStateCallback(false);
                            AppActivity.logNonFatalFirestoreException(GameServer.pInstance.mUserProfile.UserID, "FIRESTORE-UPDATE", e.hashCode(), e.getLocalizedMessage());
                        }
                    });
        }
    }


    /**
     * Writes the local player's own state field, for example Player1State when IsPlayer1 is true.
     * Nothing is written once a result has been requested.
     */
    public static void SetPlayerStateOnline(String playerState) {
        if (pInstance.mMatchData.TriggerState != MatchTriggerState.MatchTriggerState_None.getCode()) {
            return;
        }

        DocumentReference docRef = firestoreReference.collection(getMatchDocumentName()).document(pInstance.mMatchData.MatchID);
        docRef
                .update(pInstance.IsPlayer1 ? "Player1State" : "Player2State", playerState)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        if (task.isSuccessful()) {
                            onCompletedSetStateCallback(true);
                        }
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        onCompletedSetStateCallback(false);
                        AppActivity.logNonFatalFirestoreException(GameServer.pInstance.mUserProfile.UserID, "FIRESTORE-UPDATE", e.hashCode(), e.getLocalizedMessage());
                    }
                });

        // if waiting state, update for host data as well
        if (sIsFriendMatch && pInstance.IsPlayer1 && 0 == playerState.compareTo("WAITING")) {
            // This runs as soon as the update has been issued, without waiting for the Firestore
            // result. It applies only to the host (player 1) of a friend match.
            RoomServer.getInstance().updateHostStateWaiting();
        }
    }

    /**
     * The mirror image of SetPlayerStateOnline: it writes the state field of the opposing side.
     */
    public static void SetOpponentStateOnline(String playerState) {
        if (pInstance.mMatchData.TriggerState != MatchTriggerState.MatchTriggerState_None.getCode()) {
            return;
        }

        DocumentReference docRef = firestoreReference.collection(getMatchDocumentName()).document(pInstance.mMatchData.MatchID);
        docRef
                .update(pInstance.IsPlayer1 ? "Player2State" : "Player1State", playerState)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        if (task.isSuccessful()) {
                            onCompletedSetStateCallback(true);
                        }
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        onCompletedSetStateCallback(false);
                        AppActivity.logNonFatalFirestoreException(GameServer.pInstance.mUserProfile.UserID, "FIRESTORE-UPDATE", e.hashCode(), e.getLocalizedMessage());
                    }
                });
    }

    /**
     * Asks the server for the outcome by writing the RequestMatchResult trigger code. The caller
     * must already have set IsRequestingMatchResult.
     */
    private static void requestServerUpdateResult() {
        DocumentReference docRef = firestoreReference.collection(getMatchDocumentName()).document(pInstance.mMatchData.MatchID);
        int triggerState = MatchTriggerState.MatchTriggerState_RequestMatchResult.getCode();

        Map<String, Object> updateData = new HashMap<>();
        updateData.put("TriggerState", triggerState);

        // A surrender recorded only in the local cache is sent along with the trigger. Example:
        // player 1 with a cached Surrender state also writes Player1State, as a string from
        // UtilsBattle.getPlayerState.
        if (pInstance.IsPlayer1 && pInstance.mMatchData.Player1State == UserProfile.PlayerState.PlayerState_Surrender.getCode()) {
            updateData.put("Player1State", UtilsBattle.getPlayerState(pInstance.mMatchData.Player1State));
        } else if (!pInstance.IsPlayer1 && pInstance.mMatchData.Player2State == UserProfile.PlayerState.PlayerState_Surrender.getCode()) {
            updateData.put("Player2State", UtilsBattle.getPlayerState(pInstance.mMatchData.Player2State));
        }

        docRef.update(updateData)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        // The completion listener fires whether or not the write succeeded, so the
                        // in-flight flag is always cleared here.
                        pInstance.IsRequestingMatchResult = false;
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        pInstance.IsRequestingMatchResult = false;
                        AppActivity.logNonFatalFirestoreException(GameServer.pInstance.mUserProfile.UserID, "FIRESTORE-UPDATE", e.hashCode(), e.getLocalizedMessage());
                    }
                });
    }

    /**
     * Entry point for ending a match. The two guards make repeated calls do nothing while a
     * request is pending or after the trigger has been set.
     */
    public static void RequestMatchResult() {
        if (pInstance.mMatchData.TriggerState != MatchTriggerState.MatchTriggerState_None.getCode()) {
            return;
        }

        if (pInstance.IsRequestingMatchResult) {
            return;
        }

        // Set before any asynchronous work, so ReportData stops sending scores from this point on.
        pInstance.IsRequestingMatchResult = true;

        // report the ghost's data to the game server before requesting the result
        if (pInstance.mMatchData.IsGhost) {
            DocumentReference docRefPlayer = firestoreReference.collection(getMatchDocumentName()).document(pInstance.mMatchData.MatchID);
            Map<String, Object> updateData = new HashMap<>();

            String state = UtilsBattle.getPlayerState(pInstance.mMatchData.Player2State);
            if (pInstance.IsGhostNoMoreMoves) {
                state = "NO_MORE_MOVE";
            }

            updateData.put("Player2Score", pInstance.mMatchData.Player2Score);
            updateData.put("Player2State", state);

            // This makes up for the writes ReportData skipped. The local player 1 score, actions
            // and time are sent here, and both match-time fields get Player1MatchTime. Example: a
            // cached time of 90 writes 90 to Player1MatchTime and to Player2MatchTime.
            if (ShouldOptimizeGhostMatch && pInstance.mMatchData.IsGhost)
            {
                int matchTime = pInstance.mMatchData.Player1MatchTime;
                updateData.put("Player2MatchTime", matchTime);
                updateData.put("Player2LastUpdate", FieldValue.serverTimestamp());
                updateData.put("Player1Score", pInstance.mMatchData.Player1Score);
                updateData.put("Player1Actions", pInstance.mMatchData.Player1Actions);
                updateData.put("Player1MatchTime", matchTime);
                updateData.put("Player1LastUpdate", FieldValue.serverTimestamp());
            }

            // Captured so that a late callback does not set the trigger on a different match if
            // JoinMatch loaded a new ID in the meantime.
            final String currentMatchId = pInstance.mMatchData.MatchID;
            docRefPlayer.update(updateData)
                    .addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(Task<Void> task) {
                            // The trigger is requested whether or not the ghost write succeeded,
                            // as long as the match is unchanged.
                            if (currentMatchId.equals(pInstance.mMatchData.MatchID)) {
                                requestServerUpdateResult();
                            }
                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {
                            AppActivity.logNonFatalFirestoreException(GameServer.pInstance.mUserProfile.UserID, "FIRESTORE-UPDATE", e.hashCode(), e.getLocalizedMessage());

                            if (currentMatchId.equals(pInstance.mMatchData.MatchID)) {
                                requestServerUpdateResult();
                            }
                        }
                    });
        }
        else
        {
            // With no ghost, the trigger is written straight away.
            requestServerUpdateResult();
        }
    }

    /**
     * Heartbeat: it refreshes the local player's LastUpdate timestamp and match time. It does not
     * check TriggerState, so it keeps running after a result request. Native code gets
     * OnCompletedSendAliveMessage only when isNeedToCallback is true.
     */
    public static void SendAliveMessage(int matchTime, boolean isNeedToCallback) {
        DocumentReference docRef = firestoreReference.collection(getMatchDocumentName()).document(pInstance.mMatchData.MatchID);
        String fieldLastUpdate;
        String fieldMatchTime;

        if (pInstance.IsPlayer1)
        {
            pInstance.mMatchData.Player1MatchTime = matchTime;
            fieldLastUpdate = "Player1LastUpdate";
            fieldMatchTime = "Player1MatchTime";
        }
        else
        {
            pInstance.mMatchData.Player2MatchTime = matchTime;
            fieldLastUpdate = "Player2LastUpdate";
            fieldMatchTime = "Player2MatchTime";
        }

        Map<String, Object> updateData = new HashMap<>();
        updateData.put(fieldLastUpdate, FieldValue.serverTimestamp());
        updateData.put(fieldMatchTime, matchTime);
        // Ghost matches also refresh the ghost's score, state and time, so the ghost looks active
        // with the same timestamp.
        if (pInstance.mMatchData.IsGhost) {
            String playerState = UtilsBattle.getPlayerState(pInstance.mMatchData.Player2State);
            if (pInstance.IsGhostNoMoreMoves) {
                playerState = "NO_MORE_MOVE";
            }

            updateData.put("Player2Score", pInstance.mMatchData.Player2Score);
            updateData.put("Player2State", playerState);
            updateData.put("Player2MatchTime", matchTime);
        }

        LogDebug("SendAliveMessage: Android");

        docRef.update(updateData).addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                LogDebug("SendAliveMessage: onSuccess");
                if (isNeedToCallback) {
                    Cocos2dxHelper.runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            OnCompletedSendAliveMessage(true);
                        }
                    });
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                LogDebug("SendAliveMessage: addOnFailureListener");
                AppActivity.logNonFatalFirestoreException(GameServer.pInstance.mUserProfile.UserID, "FIRESTORE-UPDATE", e.hashCode(), e.getLocalizedMessage());
                if (isNeedToCallback) {
                    Cocos2dxHelper.runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            OnCompletedSendAliveMessage(false);
                        }
                    });
                }
            }
        });

    }

    /**
     * Attaches a live listener on the current match document. It must run after a join, because it
     * reads the cached MatchID. Each event refreshes the cache and then notifies native code.
     */
    public static void RegisterMatchEvents() {
        if (mListenerRegistration != null) {
            UnregisterMatchEvents();
        }
        mListenerRegistration = firestoreReference.collection(getMatchDocumentName()).document(pInstance.mMatchData.MatchID)
                .addSnapshotListener(new EventListener<DocumentSnapshot>() {
                    @Override
                    public void onEvent(DocumentSnapshot snapshot,
                                        FirebaseFirestoreException e) {
                        // On a listener error the event is only logged. The cache is left
                        // unchanged and native code is not notified.
                        if (e != null) {
                            LogDebug("Listen failed." + e.toString());
                            AppActivity.logNonFatalFirestoreException(GameServer.pInstance.mUserProfile.UserID, "FIRESTORE-UPDATE", e.getCode().value(), e.getLocalizedMessage());
                            return;
                        }

                        // An empty MatchID means the cache was reset, so the listener detaches
                        // itself instead of loading an old document.
                        if (pInstance.mMatchData.MatchID.isEmpty()) {
                            UnregisterMatchEvents();
                            return;
                        }

                        // The old ghost flag is read before the cache is overwritten, so that the
                        // switch to a ghost match can be detected below.
                        boolean isGhostOld = pInstance.mMatchData.IsGhost;
                        pInstance.mMatchData.fromDocumentSnapshot(snapshot);

                        // hasPendingWrites is true when the snapshot includes local writes the
                        // server has not yet confirmed. Native code uses it to tell its own echoes
                        // apart from remote changes.
                        boolean bLocalEvent = snapshot.getMetadata().hasPendingWrites();

                        Cocos2dxHelper.runOnGLThread(new Runnable() {
                            @Override
                            public void run() {
                                OnTriggerListenerMatchEvent(bLocalEvent);
                            }
                        });

                        // Fires only on the false-to-true edge. Example: a normal match that the
                        // server turns into a ghost match triggers OnSuccessJoinMatchGhost once;
                        // later events with IsGhost still true do not.
                        if (!isGhostOld && pInstance.mMatchData.IsGhost) {
                            Cocos2dxHelper.runOnGLThread(new Runnable() {
                                @Override
                                public void run() {
                                    OnSuccessJoinMatchGhost(pInstance.IsPlayer1);
                                }
                            });
                        }
                    }
                });
        // Runs as soon as the listener is attached, not when events arrive.
        pInstance.IsGhostNoMoreMoves = false;
    }

    /**
     * Safe to call when no listener is registered; it still clears the ghost no-move flag.
     */
    public static void UnregisterMatchEvents() {
        if (mListenerRegistration != null) {
            mListenerRegistration.remove();
            mListenerRegistration = null;
        }
        pInstance.IsGhostNoMoreMoves = false;
    }

    /**
     * Posts the friend-match creation result to the GL thread. In every call shown here, errorCode
     * is 0.
     */
    private static void onFriendMatchCreatedCallback(boolean isSuccess, int errorCode, String matchID) {
        Cocos2dxHelper.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                OnFriendMatchCreated(isSuccess, errorCode, matchID);
            }
        });
    }
    private static void onFriendMatchJoinedCallback(boolean isSuccess, int errorCode) {
        Cocos2dxHelper.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                OnFriendMatchJoined(isSuccess, errorCode);
            }
        });
    }

    /**
     * Creates a new friend-match document with this user as Player1. On success it optionally
     * creates a room and then joins as player 1. A false OnFriendMatchCreated reports a failure at
     * any step.
     */
    public static void CreateFriendMatch(final int target, final int coin, final long randomSeedKey, final String roomCode) {
        // Set before getMatchDocumentName is called, so the new document goes into the friend
        // collection.
        sIsFriendMatch = true;
        LogDebug("CreateFriendMatch! CreateFriendMatch: ");

        final DocumentReference matchRef = firestoreReference.collection(getMatchDocumentName()).document();
        final UserProfile userProfile = GameServer.getUserProfile();

        Map<String, Object> matchData = new HashMap<>();
        matchData.put("MatchId", matchRef.getId());                         //string
        matchData.put("State", UtilsBattle.getMatchState(MatchData.MatchState.MatchState_Waiting.getCode()));                           //string
        matchData.put("TargetScore", target);                           //int
        matchData.put("RandomSeedKey", randomSeedKey);                          //Int64
        matchData.put("RankTier", userProfile.RankTier);                                //int
        matchData.put("MatchStartTime", FieldValue.serverTimestamp());                  //DateTime
        matchData.put("MatchCreatedTime", FieldValue.serverTimestamp());
        matchData.put("MatchLastUpdate", FieldValue.serverTimestamp());                 //DateTime
        matchData.put("TriggerState", MatchTriggerState.MatchTriggerState_None.getCode()); //int
        matchData.put("PlayerWinnerId", "");                    //string
        matchData.put("Arena", UserProfile.ArenaDefine.PLAY_WITH_FRIEND);                                    //int
        matchData.put("Coin", coin);                                    //int
        matchData.put("IsGhost", false);

        //player's data
        matchData.put("Player1Id", userProfile.UserID);            //string
        matchData.put("Player1Name", userProfile.Name);                  //string
        matchData.put("Player1Avatar", userProfile.Avatar);              //string
        matchData.put("Player1Block", userProfile.CurrentBlock);                //string
        matchData.put("Player1Emoticon", userProfile.CurrentEmoticon);           //string
        matchData.put("Player1State", UtilsBattle.getPlayerState(UserProfile.PlayerState.PlayerState_None.getCode()));                    //string
        matchData.put("Player1FinalState", UtilsBattle.getPlayerState(UserProfile.PlayerState.PlayerState_None.getCode()));               //string
        matchData.put("Player1Trophy", userProfile.Trophy);                      //int
        matchData.put("Player1Level", userProfile.Level);                        //int
        matchData.put("Player1Exp", userProfile.Exp);                        //int
        matchData.put("Player1LastUpdate", FieldValue.serverTimestamp());                //DateTime
        matchData.put("Player1Actions", "");                                //string
        matchData.put("Player1Score", 0);                                 //int
        matchData.put("Player1MatchTime", 0);                             //int
        matchData.put("Player1TrophyInMatch", 0);                         //int
        matchData.put("Player1FinalScore", 0);                            //int
        // Stored as a long to match the 64-bit field; the other counters are stored as ints.
        matchData.put("Player1Coin", (long) userProfile.Coin);               //Int64
        matchData.put("Player1CoinInMatch", 0);                           //int
        matchData.put("Player1Platform", "ANDROID"); //string
        matchData.put("Player1AppVersion", Cocos2dxHelper.getVersion());

        // Player2 starts with empty or default values. UpdatePlayer2ProfileAndJoinMatch fills
        // these in when a friend joins.
        matchData.put("Player2Id", "");            //string
        matchData.put("Player2Name", "");                  //string
        matchData.put("Player2Avatar", "");              //string
        matchData.put("Player2Block", "500");                //string
        matchData.put("Player2Emoticon", "1000");           //string
        matchData.put("Player2State", UtilsBattle.getPlayerState(UserProfile.PlayerState.PlayerState_None.getCode()));                    //string
        matchData.put("Player2FinalState", UtilsBattle.getPlayerState(UserProfile.PlayerState.PlayerState_None.getCode()));               //string
        matchData.put("Player2Trophy", 0);                      //int
        matchData.put("Player2Level", 0);                        //int
        matchData.put("Player2Exp", 0);                        //int
        matchData.put("Player2LastUpdate", FieldValue.serverTimestamp());                //DateTime
        matchData.put("Player2Actions", "");                                //string
        matchData.put("Player2Score", 0);                                 //int
        matchData.put("Player2MatchTime", 0);                             //int
        matchData.put("Player2TrophyInMatch", 0);                         //int
        matchData.put("Player2FinalScore", 0);                            //int
        matchData.put("Player2Coin", 0);
        matchData.put("Player2CoinInMatch", 0);

        // Copied into finals so the room callback can capture them after this method returns.
        final String userIDFinal = userProfile.UserID;
        final String userNameFinal = userProfile.Name;

        matchRef.set(matchData).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                if (task.isSuccessful()) {
                    LogDebug("CreateFriendMatch! Success");

                    // With no room code, no room is created; the generated match ID is reported
                    // and joined directly.
                    if (!roomCode.isEmpty()) {
                        RoomServer.getInstance().CreateRoom(roomCode, matchRef.getId(), userIDFinal, userNameFinal, new RoomServer.CreateRoomEvent() {
                            public void createRoomSuccess(String roomCode, String roomID) {
                                // followed by JoinMatch event
                                onFriendMatchCreatedCallback(true, 0, roomID);
                                JoinMatch(roomID, true);
                            }
                            public void createRoomFailure(final Exception e) {
                                onFriendMatchCreatedCallback(false, 0, "");
                                if (e != null)
                                {
                                    FirebaseCrashlytics.getInstance().log(e.getMessage());
                                }
                            }
                        });
                    } else {
                        String matchID = matchRef.getId();
                        onFriendMatchCreatedCallback(true, 0, matchID);
                        JoinMatch(matchID, true);
                    }
                } else if (task.isCanceled()) {
                    LogDebug("CreateFriendMatch! Canceled");
                    onFriendMatchCreatedCallback(false, 0, "");
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                LogDebug("CreateFriendMatch! Failed: " + e.getMessage());
                onFriendMatchCreatedCallback(false, 0, "");
                AppActivity.logNonFatalFirestoreException(GameServer.pInstance.mUserProfile.UserID, "FIRESTORE-CREATE", e.hashCode(), e.getLocalizedMessage());
            }
        });
    }

    /**
     * Writes the joining user's profile into the Player2 fields, then joins as player 2. A
     * successful update is reported only through JoinMatch's callbacks; OnFriendMatchJoined is
     * used only for a failed update.
     */
    public static void UpdatePlayer2ProfileAndJoinMatch(final String matchID) {
        DocumentReference matchRef = firestoreReference.collection(getMatchDocumentName()).document(matchID);

        Map<String, Object> dataUpdate = new HashMap<>();
        UserProfile userProfile = GameServer.getUserProfile();

        dataUpdate.put("Player2Id", userProfile.UserID);            //string
        dataUpdate.put("Player2Name", userProfile.Name);                  //string
        dataUpdate.put("Player2Avatar", userProfile.Avatar);              //string
        dataUpdate.put("Player2Block", userProfile.CurrentBlock);                //string
        dataUpdate.put("Player2Emoticon", userProfile.CurrentEmoticon);           //string
        dataUpdate.put("Player2State", UtilsBattle.getPlayerState(UserProfile.PlayerState.PlayerState_None.getCode()));                    //string
        dataUpdate.put("Player2FinalState", UtilsBattle.getPlayerState(UserProfile.PlayerState.PlayerState_None.getCode()));               //string
        dataUpdate.put("Player2Trophy", userProfile.Trophy);                      //int
        dataUpdate.put("Player2Level", userProfile.Level);                        //int
        dataUpdate.put("Player2Exp", userProfile.Exp);                        //int
        dataUpdate.put("Player2LastUpdate", FieldValue.serverTimestamp());                //DateTime
        dataUpdate.put("Player2Actions", "");                                //string
        dataUpdate.put("Player2Score", 0);                                 //int
        dataUpdate.put("Player2MatchTime", 0);                             //int
        dataUpdate.put("Player2TrophyInMatch", 0);                         //int
        dataUpdate.put("Player2FinalScore", 0);                            //int
        // Coin is sent as a long, the same way the host's Player1Coin is written.
        dataUpdate.put("Player2Coin", (long) userProfile.Coin);               //Int64
        dataUpdate.put("Player2CoinInMatch", 0);
        dataUpdate.put("Player2Platform", "ANDROID");  //string
        dataUpdate.put("Player2AppVersion", Cocos2dxHelper.getVersion());

        matchRef.update(dataUpdate)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        if (task.isSuccessful()) {
                            JoinMatch(matchID, false);
                        }
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        LogDebug("UpdatePlayer2ProfileAndJoinMatch Error: " + e.getMessage());
                        onFriendMatchJoinedCallback(false, 0);
                        AppActivity.logNonFatalFirestoreException(GameServer.pInstance.mUserProfile.UserID, "FIRESTORE-UPDATE", e.hashCode(), e.getLocalizedMessage());
                    }
                });
    }

    /**
     * Switches to the friend collection and passes friendMatchData as the match document ID.
     * isHost is not read in this method.
     */
    public static void JoinFriendMatch(String friendMatchData, boolean isHost) {
        sIsFriendMatch = true;
        LogDebug("JoinFriendMatch! FriendMatchData: " + friendMatchData);

        UpdatePlayer2ProfileAndJoinMatch(friendMatchData);
    }

    /**
     * The native methods below are implemented on the native side. Apart from the optimised
     * ReportData path, this class calls them only from Runnables posted to the GL thread.
     */
    public static native void OnTriggerListenerMatchEvent(boolean isLocalData);

    public static native void OnSuccessJoinMatch(boolean isPlayer1);
    public static native void OnSuccessJoinMatchGhost(boolean isPlayer1);
    public static native void OnFailedJoinMatch();
    public static native void OnCompletedSetState(boolean isSuccess);
    public static native void OnCompletedReportData(boolean isSuccess);
    public static native void OnCompletedSendAliveMessage(boolean isSuccess);

    public static native void OnFriendMatchCreated(boolean isSuccess, int errorCode, String matchID);
    public static native void OnFriendMatchJoined(boolean isSuccess, int errorCode);

    /**
     * Logs under the fixed "MatchServer" tag at debug level, only while EnableDebug is true.
     */
    public static void LogDebug(String message) {
        if (!EnableDebug) {
            return;
        }

        Log.d("MatchServer", message);
    }
}
