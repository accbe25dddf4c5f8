/*
 * Keeps a two-player battle room in a Firestore document keyed by the room code, and mirrors it in
 * one shared RoomData held by the singleton. CreateRoom and JoinRoom read the document and decide
 * from its State, host id and age whether the caller may take or enter the room. Where needed they
 * write it, then attach a snapshot listener that reloads RoomData on every change and tells native
 * code through OnTriggerListenerRoomEvent. StartRunning, CompletedRoom, CancelRoom and OutRoom
 * move the room and its players through their states: each changes the local copy first and sends
 * a field update without waiting for it. The instance must exist, through Init or getInstance,
 * before the static calls run, because they reach Firestore and RoomData through it.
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
import com.google.firebase.firestore.FieldValue;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;

import java.util.HashMap;
import java.util.Map;

import org.cocos2dx.cpp.AppActivity;
import org.cocos2dx.lib.Cocos2dxHelper;

public class RoomServer {

    /**
     * Room age limit in milliseconds: 60*60*1000 = 3,600,000, one hour. CreateRoom may take over
     * an occupied room once checkExpireRoom finds it older than this.
     */
    public static final long TIME_EXPIRE_ROOM = 60*60*1000;
    public static final String TAG = "RoomServer";
    /**
     * Gates LogDebug only; the Log.i call in the snapshot listener and the crash-report calls are
     * not affected by it.
     */
    public static boolean EnableDebug = true;

    /**
     * Creates the singleton if needed and returns its RoomData, the same object that the listener
     * and every update method change in place.
     */
    public static RoomData getRoomData(){
        return RoomServer.getInstance().mRoomData;
    }

    /**
     * Declared native; the shown code calls these only from Runnables posted with
     * Cocos2dxHelper.runOnGLThread, so they run on the GL thread. OnJoinRoomFailure receives the
     * int from ErrorCode.getValue().
     */
    public static native void OnJoinRoomSuccess(String roomCode, String matchID);
    public static native void OnJoinRoomFailure(String roomCode, int errorCode);
    /**
     * thisisLocalWrite carries the snapshot's hasPendingWrites flag, true when the change includes
     * this device's own writes that the server has not yet acknowledged.
     */
    public static native void OnTriggerListenerRoomEvent(boolean thisisLocalWrite);

    /**
     * Join failure reasons. Only the int from getValue crosses to native code, so these numbers
     * are what the native side receives. None, 0, is also sent as a failure when the room's State
     * is None or is not one JoinRoom handles.
     */
    public enum ErrorCode {
        None(0),
        JoinRoomFailNotExist(1),
        JoinRoomFailStateNotAvailable(2),
        JoinRoomFailStateCancel(3),
        JoinRoomFailStateRunning(4);

        private final int value;

        ErrorCode(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Result callback for CreateRoom. createRoomFailure gets null when the room read fails or the
     * room is held by someone else, and gets the Firestore exception when a write fails. It is
     * called straight from the Task listener, not posted to the GL thread as JoinRoom's results
     * are.
     */
    public interface CreateRoomEvent{
        void createRoomFailure(Exception e);
        void createRoomSuccess(String roomCode, String matchID);
    }

    // -------------------------------------------------------------------
    static RoomServer pInstance = null;
    /**
     * Assigned only by the constructor, so any static method that builds a document reference
     * needs getInstance or Init to have run first.
     */
    static FirebaseFirestore firestoreReference;
    static Activity appActivity = null;
    /**
     * Lazily creates the single instance; constructing it is what sets firestoreReference.
     */
    public static RoomServer getInstance() {
        if (pInstance == null) {
            pInstance = new RoomServer();
        }
        return pInstance;
    }
    /**
     * Stores the Activity and forces the instance, and with it firestoreReference, into existence
     * before any room call.
     */
    public static void Init(Activity app){
        appActivity = app;
        pInstance = RoomServer.getInstance();
    }

    public RoomServer() {
        firestoreReference = FirebaseFirestore.getInstance();
    }

    // -------------------------------------------------------------------
    public ListenerRegistration mListenerRegistration = null;
    /**
     * Local mirror of the room document. The create and join paths fill it, each snapshot
     * overwrites it, and updateRoom and updatePlayer change it ahead of their writes.
     */
    public RoomData mRoomData = new RoomData();
    /**
     * Clears the mirror and detaches the snapshot listener, so no later event refills data for a
     * room this client has left.
     */
    public void resetData(){
        mRoomData.reset();
        UnregisterRoomEvents();
    }

    /**
     * Writes a new document for a room code that does not exist yet, with the caller as player 1,
     * room State Waiting and both player states None. set replaces the whole document, so in the
     * shown code the RoomId field is written only here.
     */
    private void CreateRoomUtil(DocumentReference roomCodeRef, String roomCode, String matchID, String usrID, String userName, CreateRoomEvent callback){
        Map<String, Object> roomData = new HashMap<>();
        roomData.put("RoomId", roomCode);
        roomData.put("MatchId", matchID);
        roomData.put("State", UtilsBattle.ParseRoomStateToString(RoomData.RoomState.RoomState_Waiting.getCode()));
        roomData.put("Player1Id", usrID);
        roomData.put("Player1Name", userName);
        roomData.put("Player1State", UtilsBattle.ParsePlayerStateInRoomToString(RoomData.PlayerState.PlayerState_None.getCode()));

        // Empty strings, not missing fields, mark the free player 2 slot; JoinRoom later fills it
        // through updatePlayer.
        roomData.put("Player2Id", "");
        roomData.put("Player2Name", "");
        roomData.put("Player2State", UtilsBattle.ParsePlayerStateInRoomToString(RoomData.PlayerState.PlayerState_None.getCode()));

        // Filled in by the server when the write commits, so the stored creation time does not
        // come from this device's clock.
        roomData.put("RoomLastCreate", FieldValue.serverTimestamp());

        // On failure both listeners run: onComplete returns early and onFailure reports the
        // exception, so the callback fires exactly once either way.
        roomCodeRef.set(roomData).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                if (!task.isSuccessful()) {
                    return;
                }
                // The mirror must hold the room id before RegisterRoomEvents, which opens the
                // listener on mRoomData.RoomID and drops itself whenever that id is empty.
                mRoomData.updateData(roomCodeRef.getId(),
                        matchID,
                        usrID,
                        userName,
                        RoomData.PlayerState.PlayerState_None.getCode(),
                        "",
                        "",
                        RoomData.PlayerState.PlayerState_None.getCode(),
                        RoomData.RoomState.RoomState_Waiting.getCode(),
                        0
                );
                callback.createRoomSuccess(roomCode, matchID);
                // Registered after the success callback; the listener's first snapshot then
                // reloads the mirror from the stored document.
                RegisterRoomEvents();
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                callback.createRoomFailure(e);
            }
        });
    }

    /**
     * Reads the room first. A missing document goes to CreateRoomUtil; the caller may reuse an
     * existing one only in the cases checked below, and otherwise the call fails with null.
     */
    public void CreateRoom(String roomCode, String matchID, String usrID, String userName, CreateRoomEvent callback){
        // The document id is the room code itself, so two hosts asking for the same code meet on
        // the same document.
        DocumentReference roomCodeRef = firestoreReference.collection(BattleModeDefine.GAMESERVER_ROOM_CODE_ROOT).document(roomCode);
        roomCodeRef.get()
            .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                @Override
                public void onComplete(Task<DocumentSnapshot> task) {
                    if (task.isSuccessful()) {
                        LogDebug("Get Room Success!");
                        DocumentSnapshot document = task.getResult();
                        LogDebug(document.toString());
                        // getData is null when no document exists under this code.
                        if (document.getData()!=null){ // Phòng đã tồn tại
                            // Loads the stored room into the shared mirror so the state, host and
                            // age checks below read its current values.
                            pInstance.mRoomData.fromDocumentSnapshot(document);
                            // Rematch means the room is Completed and the caller is its current
                            // host. Example: host u1 asks again for its Completed room and passes;
                            // user u3 asking for the same room fails unless it has expired.
                            boolean isRematch = pInstance.checkUserRematch(usrID);
                            // The room can be taken when its State is None, as OutRoom leaves it,
                            // or Cancel, when it is older than an hour, or for a rematch. A
                            // Waiting or Running room under an hour old fails, and so does a
                            // Completed one asked for by anyone but its host.
                            if ((pInstance.mRoomData.State == RoomData.RoomState.RoomState_None.getCode() ||
                                    pInstance.mRoomData.State == RoomData.RoomState.RoomState_Cancel.getCode()) ||
                                    pInstance.checkExpireRoom() || isRematch) {
                                // Phòng trống, đã cancel, hết hạn hoặc rematch -> có thể tạo
                                Map<String, Object> roomData = new HashMap<>();
                                roomData.put("MatchId", matchID);
                                roomData.put("State", UtilsBattle.ParseRoomStateToString(RoomData.RoomState.RoomState_Waiting.getCode()));
                                roomData.put("Player1Id", usrID);
                                roomData.put("Player1Name", userName);
                                roomData.put("Player1State", UtilsBattle.ParsePlayerStateInRoomToString(RoomData.PlayerState.PlayerState_None.getCode()));
                                // A rematch keeps player 2's stored id, name and state so the same
                                // opponent stays in the room; every other reuse clears the slot.
                                if (!isRematch) {
                                    roomData.put("Player2Id", "");
                                    roomData.put("Player2Name", "");
                                    roomData.put("Player2State", UtilsBattle.ParsePlayerStateInRoomToString(RoomData.PlayerState.PlayerState_None.getCode()));
                                }
                                roomData.put("RoomLastCreate", FieldValue.serverTimestamp());

                                // update changes only the listed fields, so RoomId stays as
                                // stored, and so do the player 2 fields in a rematch.
                                roomCodeRef.update(roomData).addOnCompleteListener(new OnCompleteListener<Void>() {
                                    @Override
                                    public void onComplete(Task<Void> task) {
                                        if (!task.isSuccessful()) {
                                            return;
                                        }
                                        LogDebug("Create room success");
                                        // The mirror gets empty player 2 fields even for a
                                        // rematch; the listener registered below then reloads
                                        // whatever the document holds.
                                        mRoomData.updateData(roomCodeRef.getId(),
                                                matchID,
                                                usrID,
                                                userName,
                                                RoomData.PlayerState.PlayerState_None.getCode(),
                                                "",
                                                "",
                                                RoomData.PlayerState.PlayerState_None.getCode(),
                                                RoomData.RoomState.RoomState_Waiting.getCode(),
                                                0
                                        );
                                        callback.createRoomSuccess(roomCode, matchID);
                                        RegisterRoomEvents();
                                    }
                                }).addOnFailureListener(new OnFailureListener() {
                                    @Override
                                    public void onFailure(Exception e) {
                                        LogDebug("Create room fail");
                                        callback.createRoomFailure(e);
                                    }
                                });
                            }else{
                                // The room is occupied and still fresh. Nothing is written and the
                                // exception argument is null.
                                callback.createRoomFailure(null);
                            }
                        }else{
                            CreateRoomUtil(roomCodeRef, roomCode, matchID, usrID, userName, callback);
                        }
                    }else{
                        callback.createRoomFailure(null);
                    }
                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(Exception e) {
                    AppActivity.logNonFatalFirestoreException(GameServer.pInstance.mUserProfile.UserID,
                            "FIRESTORE-CREATE",
                            e.hashCode(), e.getLocalizedMessage());
                    // onComplete above has already reported the failed read; nothing is
                    // written, so another host's room under this code is kept.
                }
            });
    }

    /**
     * Waiting and Completed rooms can be joined, and only then is the listener attached; a joining
     * user other than the host is written in as player 2. Cancel and Running rooms fail with their
     * own codes.
     */
    public static void JoinRoom(String roomCode, String usrID){
        DocumentReference roomCodeRef = firestoreReference.collection(BattleModeDefine.GAMESERVER_ROOM_CODE_ROOT).document(roomCode);
        roomCodeRef.get()
            .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                @Override
                public void onComplete(Task<DocumentSnapshot> task) {
                    boolean isJoinRoomSuccess = false;
                    ErrorCode errorCode = ErrorCode.None;
                    // A failed read reaches both listeners. Only this branch reports it, with
                    // JoinRoomFailStateNotAvailable; onFailure below only logs it.
                    if (task.isSuccessful()) {
                        LogDebug("Join Room Success!");
                        DocumentSnapshot document = task.getResult();
                        LogDebug(document.toString());
                        // A missing document fails with JoinRoomFailNotExist, and a room in
                        // State None with ErrorCode.None, value 0.
                        if (document.getData() != null) {
                            // Clears the mirror and removes any listener left from an earlier room
                            // before loading this one, so that room's events cannot overwrite it.
                            pInstance.resetData();

                            pInstance.mRoomData.fromDocumentSnapshot(document);
                            if (pInstance.mRoomData.State == RoomData.RoomState.RoomState_None.getCode()) {
                                errorCode = ErrorCode.None;
                                isJoinRoomSuccess = false;
                            }else{
                                // Joining never writes State, so a Completed room stays Completed
                                // after a join.
                                if (pInstance.mRoomData.State == RoomData.RoomState.RoomState_Waiting.getCode() ||
                                        pInstance.mRoomData.State == RoomData.RoomState.RoomState_Completed.getCode()) {
                                    isJoinRoomSuccess = true;
                                    // A host rejoining its own room writes nothing. Anyone else is
                                    // written as player 2 in Waiting, replacing whatever the slot
                                    // held. In that call player1ID is empty and updatePlayer1 is
                                    // false, so only the Player2 fields are sent.
                                    if (!usrID.equals(pInstance.mRoomData.Player1ID)) {
                                        updatePlayer("", "", RoomData.PlayerState.PlayerState_None.getCode(), false,
                                                usrID, GameServer.getUserProfile().Name,
                                                RoomData.PlayerState.PlayerState_Waiting.getCode(), true);
                                    }
                                    RoomServer.getInstance().RegisterRoomEvents();
                                } else if (pInstance.mRoomData.State == RoomData.RoomState.RoomState_Cancel.getCode()) {
                                    isJoinRoomSuccess = false;
                                    errorCode = ErrorCode.JoinRoomFailStateCancel;
                                } else if (pInstance.mRoomData.State == RoomData.RoomState.RoomState_Running.getCode()) {
                                    isJoinRoomSuccess = false;
                                    errorCode = ErrorCode.JoinRoomFailStateRunning;
                                }
                            }
                        } else {
                            errorCode = ErrorCode.JoinRoomFailNotExist;
                        }
                    }else{
                        LogDebug("Room Data NULL!");
                        isJoinRoomSuccess = false;
                        errorCode = ErrorCode.JoinRoomFailStateNotAvailable;
                    }
                    // Copied into final locals because the anonymous Runnable can only capture
                    // effectively final variables.
                    boolean finalSuccess = isJoinRoomSuccess;
                    ErrorCode finalErrorCode = errorCode;
                    // The native result callbacks are posted to the GL thread instead of being
                    // called on the Firestore callback thread.
                    Cocos2dxHelper.runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            if (finalSuccess) {
                                OnJoinRoomSuccess(roomCode, pInstance.mRoomData.MatchID);
                            } else {
                                OnJoinRoomFailure(roomCode, finalErrorCode.getValue());
                            }
                        }
                    });
                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(Exception e) {
                    LogDebug("Room not Exists!");
                    AppActivity.logNonFatalFirestoreException(GameServer.pInstance.mUserProfile.UserID,
                            "FIRESTORE-GET",
                            e.hashCode(), e.getLocalizedMessage());
                }
            });
    }

    /**
     * Marks the caller as playing while the mirror says Waiting. A caller who is neither player,
     * or a room not in Waiting, changes nothing. Only the host's call moves the room to Running;
     * player 2's call changes only its own slot.
     */
    public static void StartRunning(String usrID){
        if (!pInstance.mRoomData.RoomID.isEmpty()) {
            if (pInstance.mRoomData.State == RoomData.RoomState.RoomState_Waiting.getCode()) { // Phòng đang Waiting
                if (usrID.equals(pInstance.mRoomData.Player1ID)) {
                    updateRoom(RoomData.RoomState.RoomState_Running,
                            pInstance.mRoomData.Player1ID,
                            pInstance.mRoomData.Player1Name,
                            RoomData.PlayerState.PlayerState_Playing.getCode(), true);
                } else if (usrID.equals(pInstance.mRoomData.Player2ID)) {
                    updatePlayer("", "", RoomData.PlayerState.PlayerState_None.getCode(), false,
                            pInstance.mRoomData.Player2ID,
                            pInstance.mRoomData.Player2Name,
                            RoomData.PlayerState.PlayerState_Playing.getCode(), true);
                }
            }
        }
    }
    /**
     * Completes the room for either player while it is Running or Completed, through two separate
     * writes: first State alone, then the player fields.
     */
    public static void CompletedRoom(String usrID){
        if (!pInstance.mRoomData.RoomID.isEmpty()) {
            if (pInstance.mRoomData.State == RoomData.RoomState.RoomState_Running.getCode() ||
                    pInstance.mRoomData.State == RoomData.RoomState.RoomState_Completed.getCode()) { // Phòng đang Running hoặc Completed
                if (usrID.equals(pInstance.mRoomData.Player1ID) || usrID.equals(pInstance.mRoomData.Player2ID)) {
                    // player1ID is empty and isForce false, so updateRoom sends only State =
                    // Completed and leaves the player 1 fields alone.
                    updateRoom(RoomData.RoomState.RoomState_Completed,
                            "", "",
                            RoomData.PlayerState.PlayerState_None.getCode(), false);
                }
                // The boolean flags only force a slot whose id is empty; a slot with an id is
                // always written. Example: host u1 calls with Player2ID u2, so both slots are
                // written Completed; with Player2ID empty only player 1 is.
                if (usrID.equals(pInstance.mRoomData.Player1ID)) {
                    updatePlayer(pInstance.mRoomData.Player1ID,
                            pInstance.mRoomData.Player1Name,
                            RoomData.PlayerState.PlayerState_Completed.getCode(),
                            true,
                            pInstance.mRoomData.Player2ID,
                            pInstance.mRoomData.Player2Name,
                            RoomData.PlayerState.PlayerState_Completed.getCode(),
                            false
                    );
                } else if (usrID.equals(pInstance.mRoomData.Player2ID)) {
                    updatePlayer(pInstance.mRoomData.Player1ID,
                            pInstance.mRoomData.Player1Name,
                            RoomData.PlayerState.PlayerState_Completed.getCode(),
                            false,
                            pInstance.mRoomData.Player2ID,
                            pInstance.mRoomData.Player2Name,
                            RoomData.PlayerState.PlayerState_Completed.getCode(),
                            true
                    );
                }
            }
        }
    }

    /**
     * The host may cancel only a Waiting or Completed room, which sets State Cancel and marks
     * player 1 Out. Player 2 can leave in any state, which marks only its slot Out and keeps the
     * room state. In both cases updateRoom or updatePlayer clears the local data when the Out
     * player is this device's user.
     */
    public static void CancelRoom(String usrID) { // Huy bỏ phòng hiện tại
        if (!pInstance.mRoomData.RoomID.isEmpty()) {
            if (usrID.equals(pInstance.mRoomData.Player1ID)) {
                if (pInstance.mRoomData.State == RoomData.RoomState.RoomState_Waiting.getCode() ||
                        pInstance.mRoomData.State == RoomData.RoomState.RoomState_Completed.getCode()) { // Phòng đang Waiting hoặc Completed
                    updateRoom(RoomData.RoomState.RoomState_Cancel,
                            pInstance.mRoomData.Player1ID,
                            pInstance.mRoomData.Player1Name,
                            RoomData.PlayerState.PlayerState_Out.getCode(), true);
                }
            } else if (usrID.equals(pInstance.mRoomData.Player2ID)) {
                updatePlayer("", "", RoomData.PlayerState.PlayerState_None.getCode(), false,
                        pInstance.mRoomData.Player2ID,
                        pInstance.mRoomData.Player2Name,
                        RoomData.PlayerState.PlayerState_Out.getCode(), true);
            }
        }
    }

    /**
     * Works like CancelRoom, but the host may also leave a Running room, and State becomes None.
     * CreateRoom treats None and Cancel alike when reusing a code, while JoinRoom reports None
     * with ErrorCode.None and Cancel with JoinRoomFailStateCancel.
     */
    public static void OutRoom(String usrID) { // Phòng đang Waiting hoặc Running hoặc Completed -> None
        if (!pInstance.mRoomData.RoomID.isEmpty()) {
            if (usrID.equals(pInstance.mRoomData.Player1ID)) {
                if (pInstance.mRoomData.State == RoomData.RoomState.RoomState_Running.getCode() ||
                        pInstance.mRoomData.State == RoomData.RoomState.RoomState_Completed.getCode() ||
                        pInstance.mRoomData.State == RoomData.RoomState.RoomState_Waiting.getCode()) { // Phòng đang Running, Completed hoặc Waiting
                    updateRoom(RoomData.RoomState.RoomState_None,
                            pInstance.mRoomData.Player1ID,
                            pInstance.mRoomData.Player1Name,
                            RoomData.PlayerState.PlayerState_Out.getCode(), true);
                }
            } else if (usrID.equals(pInstance.mRoomData.Player2ID)) {
                updatePlayer("", "", RoomData.PlayerState.PlayerState_None.getCode(), false,
                        pInstance.mRoomData.Player2ID,
                        pInstance.mRoomData.Player2Name,
                        RoomData.PlayerState.PlayerState_Out.getCode(), true);
            }
        }
    }

    /**
     * Sets the host's state to Waiting in the mirror and the document whenever a room and a host
     * id exist; it does not check which user is calling.
     */
    public void updateHostStateWaiting(){
        if (!mRoomData.RoomID.isEmpty() && !mRoomData.Player1ID.isEmpty()) {
            DocumentReference roomCodeRef = firestoreReference.collection(BattleModeDefine.GAMESERVER_ROOM_CODE_ROOT).document(getRoomData().RoomID);
            Map<String, Object> roomData = new HashMap<>();
            roomData.put("Player1State", UtilsBattle.ParsePlayerStateInRoomToString(RoomData.PlayerState.PlayerState_Waiting.getCode()));
            // Changed locally before the write completes, and not restored if the write fails.
            mRoomData.Player1State = RoomData.PlayerState.PlayerState_Waiting.getCode();
            // onComplete runs on success and failure alike, so its log line does not mean the
            // write succeeded; only onFailure sends the crash report.
            roomCodeRef.update(roomData).addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(Task<Void> task) {
                    LogDebug("updateHostStateWaiting");
                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(Exception e) {
                    LogDebug("updateHostStateWaiting");

                    AppActivity.logNonFatalFirestoreException(GameServer.pInstance.mUserProfile.UserID,
                            "FIRESTORE-UPDATE",
                            e.hashCode(), e.getLocalizedMessage());
                }
            });

        }
    }

    /**
     * Always writes State. It writes the player 1 fields when player1ID is non-empty or isForce is
     * set, so forcing with an empty id blanks the host slot. The mirror is changed first and the
     * write is not awaited.
     */
    private static void updateRoom(RoomData.RoomState roomState,
                                  String player1ID, String player1Name, int player1State,
                                   boolean isForce){
        if (!getRoomData().RoomID.isEmpty()) {
            RoomData roomData = getRoomData();
            DocumentReference roomCodeRef = firestoreReference.collection(BattleModeDefine.GAMESERVER_ROOM_CODE_ROOT).document(getRoomData().RoomID);
            Map<String, Object> updateData = new HashMap<>();

            updateData.put("State", UtilsBattle.ParseRoomStateToString(roomState.getCode()));
            // The mirror changes before the server answers; if the update fails it keeps the new
            // value until a snapshot overwrites it.
            roomData.State = roomState.getCode();

            if (!player1ID.isEmpty() || isForce) {
                updateData.put("Player1Id", player1ID);
                updateData.put("Player1Name", player1Name);
                updateData.put("Player1State", UtilsBattle.ParsePlayerStateInRoomToString(player1State));

                roomData.Player1ID = player1ID;
                roomData.Player1Name = player1Name;
                roomData.Player1State = player1State;
            }
            roomCodeRef.update(updateData).addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(Task<Void> task) {
                    LogDebug("Update Room success");
                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(Exception e) {
                    LogDebug("Update Room fail");

                    AppActivity.logNonFatalFirestoreException(GameServer.pInstance.mUserProfile.UserID,
                            "FIRESTORE-UPDATE",
                            e.hashCode(), e.getLocalizedMessage());
                }
            });

            // Compares with the signed-in user, not the usrID passed to the public method. When
            // that user has just been marked Out, the local data and listener are cleared. The
            // update was already sent through its own reference and map, so the reset does not
            // undo it.
            if (GameServer.getUserProfile().UserID.equals(player1ID) && player1State == RoomData.PlayerState.PlayerState_Out.getCode()) {
                pInstance.resetData();
            }
        }
    }

    /**
     * Writes each player slot whose id is non-empty or whose flag is set; a slot with an empty id
     * and a false flag stays untouched in both the mirror and the document. Example:
     * updatePlayer("", "", None, false, u2, n2, Waiting, true) sends only the three Player2
     * fields.
     */
    private static void updatePlayer(String player1ID, String player1Name, int player1State, boolean updatePlayer1,
                                   String player2ID, String player2Name, int player2State, boolean updatePlayer2){

        if (!getRoomData().RoomID.isEmpty()) {
            RoomData roomData = getRoomData();
            DocumentReference roomCodeRef = firestoreReference.collection(BattleModeDefine.GAMESERVER_ROOM_CODE_ROOT).document(getRoomData().RoomID);
            Map<String, Object> updateData = new HashMap<>();

            if (!player1ID.isEmpty() || updatePlayer1) {
                updateData.put("Player1Id", player1ID);
                updateData.put("Player1Name", player1Name);
                updateData.put("Player1State", UtilsBattle.ParsePlayerStateInRoomToString(player1State));

                roomData.Player1ID = player1ID;
                roomData.Player1Name = player1Name;
                roomData.Player1State = player1State;
            }

            if (!player2ID.isEmpty() || updatePlayer2) {
                updateData.put("Player2Id", player2ID);
                updateData.put("Player2Name", player2Name);
                updateData.put("Player2State", UtilsBattle.ParsePlayerStateInRoomToString(player2State));

                roomData.Player2ID = player2ID;
                roomData.Player2Name = player2Name;
                roomData.Player2State = player2State;
            }

            roomCodeRef.update(updateData).addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(Task<Void> task) {
                    LogDebug("Update player status success");
                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(Exception e) {
                    LogDebug("Update player status fail");

                    AppActivity.logNonFatalFirestoreException(GameServer.pInstance.mUserProfile.UserID,
                            "FIRESTORE-UPDATE",
                            e.hashCode(), e.getLocalizedMessage());
                }
            });

            // Either slot can trigger the reset when it holds the signed-in user and was just set
            // to Out.
            if ((GameServer.getUserProfile().UserID.equals(player1ID) && player1State == RoomData.PlayerState.PlayerState_Out.getCode()) ||
                    (GameServer.getUserProfile().UserID.equals(player2ID) && player2State == RoomData.PlayerState.PlayerState_Out.getCode())) {
                pInstance.resetData();
            }
        }
    }

    //------------------------------------------------
    private void RegisterRoomEvents(){
        // Keeps at most one listener: any previous registration is removed before the new one is
        // added.
        if (mListenerRegistration != null) UnregisterRoomEvents();
        // Listens on the document named by mRoomData.RoomID at the moment of registering; a later
        // change of RoomID does not move the listener.
        mListenerRegistration = firestoreReference.collection(BattleModeDefine.GAMESERVER_ROOM_CODE_ROOT).document(mRoomData.RoomID).addSnapshotListener(new EventListener<DocumentSnapshot>() {
            @Override
            public void onEvent(final DocumentSnapshot snapshot, FirebaseFirestoreException e) {
                // On a listen error the event is logged with the Firestore error code, and the
                // mirror is left as it was.
                if (e != null) {
                    LogDebug("Listen failed." + e.toString());
                    AppActivity.logNonFatalFirestoreException(GameServer.pInstance.mUserProfile.UserID,
                            "FIRESTORE-UPDATE",
                            e.getCode().value(),
                            e.getLocalizedMessage());
                    return;
                }

                // Drops the listener when an event arrives while the mirror has no room, so a
                // cleared mirror is not refilled.
                if (mRoomData.RoomID.isEmpty()) {
                    UnregisterRoomEvents();
                    return;
                }

                // Every change, this device's own pending writes included, overwrites the whole
                // mirror.
                mRoomData.fromDocumentSnapshot(snapshot);
                // Held in a final local for the GL-thread Runnable. It is true when the snapshot
                // includes local writes not yet acknowledged by the server.
                final boolean hasPendingWrites = snapshot.getMetadata().hasPendingWrites();

                Log.i("RegisterRoomEvents: ", snapshot.toString());
                Cocos2dxHelper.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        OnTriggerListenerRoomEvent(hasPendingWrites);
                    }
                });
            }
        });
    }
    /**
     * Does nothing when no listener is registered, so resetData and RegisterRoomEvents can both
     * call it unconditionally.
     */
    private void UnregisterRoomEvents(){
        if (mListenerRegistration!= null) {
            mListenerRegistration.remove();
            mListenerRegistration = null;
        }
    }

    /**
     * True when more than TIME_EXPIRE_ROOM milliseconds lie between LastCreate and the local
     * clock, which assumes LastCreate holds epoch milliseconds. Example: LastCreate 1,000,000 and
     * now 4,600,001 give 3,600,001 > 3,600,000, so the room has expired. A LastCreate of 0 always
     * counts as expired.
     */
    private boolean checkExpireRoom(){
        long cur = System.currentTimeMillis();
        return (cur-mRoomData.LastCreate) > TIME_EXPIRE_ROOM;
    }

    /**
     * Reads the mirror, so it must follow fromDocumentSnapshot. A caller who is only player 2
     * never counts as a rematch.
     */
    private boolean checkUserRematch(String usrID){
        return (mRoomData.State == RoomData.RoomState.RoomState_Completed.getCode() &&
                usrID.equals(mRoomData.Player1ID));
    }

    /**
     * Debug logging under TAG, silenced by setting EnableDebug to false.
     */
    public static void LogDebug(String message) {
        if (!EnableDebug) return;
        Log.d(TAG, message);
    }
}
