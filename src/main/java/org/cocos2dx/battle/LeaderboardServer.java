/*
 * Queries the Firestore user profile collection for the players of one rank tier within a trophy
 * range and hands each result row to native code. Init stores the activity and creates the
 * singleton, whose constructor sets the static Firestore reference that RequestLearboard needs.
 * The query runs asynchronously. For each returned document, a task is posted to the Cocos GL
 * thread that calls OnLeaderboardServerSaveUserByRank with the row's zero-based position. One more
 * posted task then reports the row count through OnRequestLeaderboardCompleted. On failure, the
 * code logs the exception if there is one and reports a count of zero.
 */
package org.cocos2dx.battle;

import android.app.Activity;
import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QuerySnapshot;

import org.cocos2dx.cpp.AppActivity;
import org.cocos2dx.lib.Cocos2dxHelper;

/**
 * All of its state is held in static fields, so the instance matters only because its constructor
 * sets firestoreReference.
 */
public class LeaderboardServer {
    static LeaderboardServer _instance;
    /**
     * Set by every constructor call. RequestLearboard reads it directly, so it stays null until
     * Init or getInstance has run.
     */
    static FirebaseFirestore firestoreReference;
    static Activity appActivity;

    public static LeaderboardServer getInstance()
    {
        // Created on the first call only; later calls return the same object.
        if(_instance == null)
        {
            _instance = new LeaderboardServer();
        }

        return _instance;
    }

    //Init leaderboard server
    public static void Init(Activity appActivityIn)
    {
        appActivity = appActivityIn;
        // Called for its side effect: creating the instance sets firestoreReference.
        getInstance();
    }

    public LeaderboardServer()
    {
        //Init firestore
        firestoreReference = FirebaseFirestore.getInstance();
    }

    /**
     * Returns at once, and results arrive later through the native callbacks. For example, tier 2,
     * rankMin 100, rankMax 500 and limit 50 fetch at most 50 tier-2 profiles with 100 <= Trophy <=
     * 500. The highest Trophy comes first, and ties go to the higher TotalWin.
     */
    public static void RequestLearboard(int tier, int rankMin, int rankMax, int limit)
    {
        firestoreReference.collection(BattleModeDefine.GAMESERVER_USERPROFILE_ROOT)
                .whereEqualTo(BattleModeDefine.KEY_USERPROFILE_RANKTIER, tier)
                .whereGreaterThanOrEqualTo(BattleModeDefine.KEY_USERPROFILE_TROPHY, rankMin)
                .whereLessThanOrEqualTo(BattleModeDefine.KEY_USERPROFILE_TROPHY, rankMax)
                .orderBy(BattleModeDefine.KEY_USERPROFILE_TROPHY, Query.Direction.DESCENDING)
                .orderBy(BattleModeDefine.KEY_USERPROFILE_TOTALWIN, Query.Direction.DESCENDING)
                .limit(limit).get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(Task<QuerySnapshot> task) {
                        if (task.isSuccessful()) {
                            // Counts the documents in query order and becomes each row's rank,
                            // starting at 0.
                            int index = 0;
                            for (DocumentSnapshot document : task.getResult().getDocuments()) {

                                // Declared final so the posted Runnable can capture it.
                                final UserProfile userData = new UserProfile();
                                // The user ID comes from the Firestore document ID, not from a
                                // field.
                                userData.UserID = document.getId();

                                // Each value is copied only when the document has the field;
                                // otherwise it keeps whatever UserProfile sets by default.
                                if (document.contains(BattleModeDefine.KEY_USERPROFILE_AVATAR)) {
                                    userData.Avatar = document.get(BattleModeDefine.KEY_USERPROFILE_AVATAR).toString();
                                }
                                if (document.contains(BattleModeDefine.KEY_USERPROFILE_NAME)) {
                                    userData.Name = document.get(BattleModeDefine.KEY_USERPROFILE_NAME).toString();
                                }
                                if (document.contains(BattleModeDefine.KEY_USERPROFILE_RANKTIER)) {
                                    // Numeric fields are read through toString and
                                    // Integer.parseInt. A stored value whose text is not a plain
                                    // integer, such as a double printing as "12.0", throws
                                    // NumberFormatException inside this listener.
                                    userData.RankTier = Integer.parseInt(document.get(BattleModeDefine.KEY_USERPROFILE_RANKTIER).toString());
                                }

                                if (document.contains(BattleModeDefine.KEY_USERPROFILE_LEVEL)) {
                                    userData.Level = Integer.parseInt(document.get(BattleModeDefine.KEY_USERPROFILE_LEVEL).toString());
                                }
                                if (document.contains(BattleModeDefine.KEY_USERPROFILE_EXP)) {
                                    userData.Exp = Integer.parseInt(document.get(BattleModeDefine.KEY_USERPROFILE_EXP).toString());
                                }
                                if (document.contains(BattleModeDefine.KEY_USERPROFILE_TICKETS)) {
                                    userData.Tickets = Integer.parseInt(document.get(BattleModeDefine.KEY_USERPROFILE_TICKETS).toString());
                                }
                                if (document.contains(BattleModeDefine.KEY_USERPROFILE_RANK)) {
                                    userData.Rank = Integer.parseInt(document.get(BattleModeDefine.KEY_USERPROFILE_RANK).toString());
                                }
                                if (document.contains(BattleModeDefine.KEY_USERPROFILE_TOTALWIN)) {
                                    userData.TotalWin = Integer.parseInt(document.get(BattleModeDefine.KEY_USERPROFILE_TOTALWIN).toString());
                                }
                                if (document.contains(BattleModeDefine.KEY_USERPROFILE_TOTALDRAW)) {
                                    userData.TotalDraw = Integer.parseInt(document.get(BattleModeDefine.KEY_USERPROFILE_TOTALDRAW).toString());
                                }
                                if (document.contains(BattleModeDefine.KEY_USERPROFILE_TOTALLOSE)) {
                                    userData.TotalLose = Integer.parseInt(document.get(BattleModeDefine.KEY_USERPROFILE_TOTALLOSE).toString());
                                }

                                // This Trophy value is what native code receives as the score.
                                if (document.contains(BattleModeDefine.KEY_USERPROFILE_TROPHY)) {
                                    userData.Trophy = Integer.parseInt(document.get(BattleModeDefine.KEY_USERPROFILE_TROPHY).toString());
                                }

                                // Copies the changing index into a final local so each Runnable
                                // keeps its own row number.
                                final int tmpIndex = index;
                                // Native callbacks are posted to the Cocos GL thread instead of
                                // running on the thread where this listener is called.
                                Cocos2dxHelper.runOnGLThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            // Passes the requested tier, which matches each row's
                                            // RankTier because the query filters on equality.
                                            OnLeaderboardServerSaveUserByRank(userData.UserID, tmpIndex, tier, userData.Avatar, userData.Name, userData.Trophy);
                                        }
                                        catch (Exception e)
                                        {
                                            // A failure in one row's native call is logged and
                                            // does not stop later rows.
                                            Log.e("LeaderboardServer", e.getMessage());
                                        }

                                    }
                                });
                                index++;
                            }

                            // Equals the number of documents returned, so it is never more than
                            // limit.
                            final int totalItem = index;
                            Cocos2dxHelper.runOnGLThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Posted only after every row task has been posted.
                                    OnRequestLeaderboardCompleted(tier,  totalItem);
                                }
                            });


                        } else {
                            // Logs only when the task has an exception. The logging call reads the
                            // current user's ID from GameServer.pInstance.
                            if(task.getException() != null)
                            {
                                AppActivity.logNonFatalFirestoreException(GameServer.pInstance.mUserProfile.UserID, "FIRESTORE-GET", task.getException().hashCode(),task.getException().getLocalizedMessage());
                            }
                            // Failure is reported as zero items, the same signal as an empty
                            // result.
                            Cocos2dxHelper.runOnGLThread(new Runnable() {
                                @Override
                                public void run() {
                                    OnRequestLeaderboardCompleted(tier, 0);
                                }
                            });

                        }
                    }
                });
    }

    /**
     * Implemented in the native library. The names and parameter types must match the native side
     * for the JNI calls to bind.
     */
    public static native void OnRequestLeaderboardCompleted(int tier, int totalItem);
    public native static void OnLeaderboardServerSaveUserByRank(String userID, int rank, int tier, String avatar, String name, int score);
}
