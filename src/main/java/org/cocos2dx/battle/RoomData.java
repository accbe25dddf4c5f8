/*
 * Holds one room's IDs, names and state codes. They are set all at once by updateData or merged
 * from a Firestore snapshot by fromDocumentSnapshot, where only fields present in the document
 * replace current values. The constructor calls reset, which fills in empty strings, zero time and
 * the None codes of the two nested enums. Room and player states are stored as ints: RoomState
 * codes in State and PlayerState codes in the two player state fields.
 */
package org.cocos2dx.battle;

import android.util.Log;

import com.google.firebase.firestore.DocumentSnapshot;

public class RoomData {
    public static final String TAG = "RoomData";
    public String RoomID;
    public String MatchID;
    public String Player1ID;
    public String Player1Name;
    public int Player1State;
    public String Player2ID;
    public String Player2Name;
    public int Player2State;
    public int State;
    public long LastCreate;

    /**
     * Codes 0 to 4. These differ from MatchData.MatchState, where Running is 6 rather than 3, so
     * room and match State ints cannot be compared directly.
     */
    public enum RoomState {
        RoomState_None(0),
        RoomState_Waiting(1),
        RoomState_Cancel(2),
        RoomState_Running(3),
        RoomState_Completed(4);
        private final int _state;

        RoomState(int state) {
            _state = state;
        }

        public int getCode() {
            return _state;
        }
    }

    public enum PlayerState {
        PlayerState_None(0),
        PlayerState_Waiting(1),
        PlayerState_Playing(2),
        PlayerState_Completed(3),
        PlayerState_Out(4);
        private final int _state;

        PlayerState(int state) {
            _state = state;
        }

        public int getCode() {
            return _state;
        }
    }

    public RoomData() {
        reset();
    }

    /**
     * Overwrites all ten fields with the arguments as given. No parsing or range checks are done,
     * so the caller must pass codes that are already ints.
     */
    public void updateData(String roomID, String matchID, String player1ID, String player1Name, int player1State,
                    String player2ID, String player2Name, int player2State, int state, long lastCreate) {
        RoomID = roomID;
        MatchID = matchID;
        Player1ID = player1ID;
        Player1Name = player1Name;
        Player1State = player1State;
        Player2ID = player2ID;
        Player2Name = player2Name;
        Player2State = player2State;
        State = state;
        LastCreate = lastCreate;
    }

    public void reset() {
        RoomID = "";
        MatchID = "";
        Player1ID = "";
        Player1Name = "";
        Player1State = PlayerState.PlayerState_None.getCode();
        Player2ID = "";
        Player2Name = "";
        Player2State = PlayerState.PlayerState_None.getCode();
        State = RoomState.RoomState_None.getCode();
        LastCreate = 0;
    }

    /**
     * RoomID always comes from the document ID. Other fields change only when the document
     * contains them, with state strings converted to int codes by UtilsBattle. An exception is
     * caught and logged, leaving fields assigned before it updated.
     */
    public void fromDocumentSnapshot(DocumentSnapshot document) {

        try {
            RoomID = document.getId();
            if (document.contains("MatchId")) {
                MatchID = document.get("MatchId").toString();
            }
            if (document.contains("Player1Id")) {
                Player1ID = document.get("Player1Id").toString();
            }
            if (document.contains("Player1Name")) {
                Player1Name = document.get("Player1Name").toString();
            }
            if (document.contains("Player1State")) {
                Player1State = UtilsBattle.ParsePlayerStateInRoomToInt(document.get("Player1State").toString());
            }
            if (document.contains("Player2Id")) {
                Player2ID = document.get("Player2Id").toString();
            }
            if (document.contains("Player2Name")) {
                Player2Name = document.get("Player2Name").toString();
            }
            if (document.contains("Player2State")) {
                Player2State = UtilsBattle.ParsePlayerStateInRoomToInt(document.get("Player2State").toString());
            }
            if (document.contains("State")) {
                State = UtilsBattle.ParseRoomStateToInt(document.get("State").toString());
            }
            if (document.contains("RoomLastCreate")) {
                // With PREVIOUS, a pending server timestamp reads as its last known value, and
                // parseObjectToTimestamp turns it into the long kept in LastCreate.
                LastCreate = UtilsBattle.parseObjectToTimestamp(document.get("RoomLastCreate", DocumentSnapshot.ServerTimestampBehavior.PREVIOUS));
            }
        } catch (Exception ex) {
            Log.e("RoomData", "Missing data and crashing game with ex = " + ex.toString());
        }
    }

    public void LogRoomData() {
    }
}
