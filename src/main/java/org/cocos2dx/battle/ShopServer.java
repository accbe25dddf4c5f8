/*
 * Loads one shop-special document from Firestore, keeps it in sync, and hands results to native
 * game code. Init stores the activity and creates the single instance, whose constructor caches
 * the Firestore handle and a fresh ShopSpecialData. RequestShopProfile must run after that, since
 * it reads pInstance directly. A successful read fills the shared ShopSpecialData, reports true to
 * the native side on the GL thread, and then attaches a snapshot listener; each later change
 * refills the same object and calls OnShopDataChanged. A failed read logs analytics events and
 * reports false, and only one listener is kept at a time, in mListenerRegistration.
 */
package org.cocos2dx.battle;

import android.app.Activity;
import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;

import java.util.Date;

import org.cocos2dx.cpp.AppActivity;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopServer
{
    public static final String   TAG = "ShopServer";
    public static boolean EnableDebug     = true;

    /**
     * Works out to 3,600,000 ms: 1 × 60 × 60 × 1000.
     */
    public static final long TIME_EXPIRE_ROOM = 1*60*60*1000; // 1 hour
    /**
     * Static so that registering again can remove the previous listener; it is null whenever no
     * listener is attached.
     */
    public static ListenerRegistration mListenerRegistration; //is current listener registration.

    static FirebaseFirestore firestoreReference;
    public ShopSpecialData mShopSpecialData;

    static Activity appActivity;

    static ShopServer pInstance;
    public static ShopSpecialData getShopSpecialData() { return getInstance().mShopSpecialData;}
    /**
     * Creates the instance lazily and without locking, so the first call should come from one
     * thread, as Init does.
     */
    public static ShopServer getInstance()
    {
        if (pInstance == null)
        {
            pInstance = new ShopServer();
        }
        return pInstance;
    }

    /**
     * Must run before RequestShopProfile, which dereferences pInstance without creating it.
     */
    public static void Init(Activity activity)
    {
        appActivity = activity;
        ShopServer.getInstance();
    }

    /**
     * Sets the static Firestore handle and clears the listener slot, so those statics are ready
     * only once the first instance exists.
     */
    public ShopServer()
    {
        firestoreReference = FirebaseFirestore.getInstance();
        mListenerRegistration = null;
        mShopSpecialData = new ShopSpecialData();
    }

    public static void RequestShopProfile(String ShopId)
    {
        // The id is stored before the read so the failure event below can report which shop was
        // requested.
        pInstance.mShopSpecialData.ShopSpecialID = ShopId;
        DocumentReference docRef = firestoreReference.collection(BattleModeDefine.GAMESERVER_SHOPSPECIAL_ROOT)
                .document(pInstance.mShopSpecialData.ShopSpecialID);
        docRef.get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
            @Override
            public void onComplete(Task<DocumentSnapshot> task) {
                if (task.isSuccessful()) {
                    DocumentSnapshot document = task.getResult();
                    // A successful read of a document that does not exist reports a failure.
                    if (document.getData() != null) {
                        pInstance.mShopSpecialData.ShopSpecialID = document.getId();
                        pInstance.mShopSpecialData.fromDocumentSnapshot(document);
                        LogDebug("RequestProfile Successful");

                        // Firestore delivers this callback on the main thread, while the native
                        // callback must run on the cocos GL thread.
                        Cocos2dxHelper.runOnGLThread(new Runnable() {
                            @Override
                            public void run() {
                                OnCompletedLoadShopSpecialProfile(true);
                            }
                        });
                        // Listening starts only after a successful load, so
                        // RegisterShopSpecialEvents uses the id of the document just loaded.
                        RegisterShopSpecialEvents();
                    } else {
                        Cocos2dxHelper.runOnGLThread(new Runnable() {
                            @Override
                            public void run() {
                                OnCompletedLoadShopSpecialProfile(false);
                            }
                        });
                    }
                } else {
                    LogDebug("RequestProfile Fail");
                    JSONObject   jsonEventsPercent = new JSONObject();
                    try
                    {
                        jsonEventsPercent.put("event_name", "Fail_Loading_Scene");
                        jsonEventsPercent.put("UserId", pInstance.mShopSpecialData.ShopSpecialID);
                        // An exception can exist with a null cause, so both are checked before
                        // reading the message.
                        if (task.getException() != null && task.getException().getCause() != null) {
                            jsonEventsPercent.put("Cause", task.getException().getCause().getMessage());
                        }
                        int percent = 75;
                        jsonEventsPercent.put("Percent", percent);

                        AppActivity.LogEventWithParameters(jsonEventsPercent);
                        AppActivity.LogEventFirebaseWithParameters(jsonEventsPercent);
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                    Cocos2dxHelper.runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            OnCompletedLoadShopSpecialProfile(false);
                        }
                    });
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                // Runs in addition to the complete listener above, which has already reported
                // false, so this only records the exception.
                AppActivity.logNonFatalFirestoreException(GameServer.pInstance.mUserProfile.UserID, "FIRESTORE-GET", e.hashCode(), e.getLocalizedMessage());
            }
        });
    }

    /**
     * Removes any previous listener first, so at most one snapshot listener is live.
     */
    private static void RegisterShopSpecialEvents()
    {
        if (mListenerRegistration != null)
        {
            UnregisterShopSpecialEvents();
        }

        DocumentReference docRef = firestoreReference.collection(BattleModeDefine.GAMESERVER_SHOPSPECIAL_ROOT)
                .document(pInstance.mShopSpecialData.ShopSpecialID);
        mListenerRegistration = docRef.addSnapshotListener(new EventListener<DocumentSnapshot>() {
            @Override
            public void onEvent(DocumentSnapshot snapshot,
                                FirebaseFirestoreException e) {
                // On a listen error the snapshot is null, so the method returns before touching
                // it.
                if (e != null) {
                    LogDebug("Listen failed." + e.toString());
                    AppActivity.logNonFatalFirestoreException(GameServer.pInstance.mUserProfile.UserID, "FIRESTORE-GET", e.getCode().value(), e.getLocalizedMessage());
                    return;
                }

                // With an empty id there is no shop to track, so the listener removes itself and
                // skips parsing.
                if(pInstance.mShopSpecialData.ShopSpecialID.isEmpty())
                {
                    UnregisterShopSpecialEvents();
                    return;
                }

                // Updates the same object the load filled, so getShopSpecialData returns the new
                // values by the time OnShopDataChanged runs.
                pInstance.mShopSpecialData.fromDocumentSnapshot(snapshot);

                snapshot.getMetadata().hasPendingWrites();
                Log.i("RegisterRoomEvents: ", snapshot.toString());
                Cocos2dxHelper.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        OnShopDataChanged();
                    }
                });
            }
        });
    }

    private static void UnregisterShopSpecialEvents()
    {
        // The null check turns repeated calls into no-ops, and clearing the field lets
        // RegisterShopSpecialEvents tell whether a listener is active.
        if (mListenerRegistration != null) {
            mListenerRegistration.remove();
            mListenerRegistration = null;
        }
    }

    /**
     * Implemented in native code; in this class it is called only through runOnGLThread.
     */
    public static native void OnCompletedLoadShopSpecialProfile(boolean result);
    public static native void OnShopDataChanged();
    public static void LogDebug(String content)
    {
        // EnableDebug is a mutable static, so debug logging can be switched off at run time.
        if(!EnableDebug)
            return;
        Log.d(TAG, content);
    }


    /**
     * Logs a millisecond epoch value next to its Date string; for example, 0 prints the epoch
     * start in the device time zone.
     */
    public static void ShowTimeByMiliseconds(long miliseconds)
    {
        Date date=new Date(miliseconds);
        Log.d("SHOP_SERVER","Milisecond "+miliseconds+" = "+ date.toString());
    }
}
