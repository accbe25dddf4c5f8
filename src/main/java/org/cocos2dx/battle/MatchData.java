/*
 * Holds one match's data in public fields, filled with defaults by reset and then overwritten from
 * a Firestore DocumentSnapshot by fromDocumentSnapshot. Each document field replaces its variable
 * only when the document contains it, so absent fields keep their earlier or default values, and
 * repeated calls on one object merge successive snapshots. Every constructor calls reset first.
 * When MatchServer.ShouldOptimizeGhostMatch is set, the decision to skip per-player progress
 * fields compares against State and IsGhost left by the previous call. On a freshly reset object
 * IsGhost is false, so the first parse never skips.
 */
package org.cocos2dx.battle;

import android.util.Log;

import com.google.firebase.firestore.DocumentSnapshot;

public class MatchData {
    /**
     * Codes run 0 to 8 in declaration order; MatchData stores them as plain ints in State, and
     * fromDocumentSnapshot compares against the code of MatchState_Running.
     */
    public enum MatchState {
        MatchState_None(0),
        MatchState_Waiting(1),
        MatchState_Cancel(2),
        MatchState_Pending(3),
        MatchState_Ready(4),
        MatchState_Counting(5),
        MatchState_Running(6),
        MatchState_Completed(7),
        MatchState_Aborted(8),;

        private final int _state;

        MatchState(int state) {
            _state = state;
        }

        public int getCode() {
            return _state;
        }
    }

    public String MatchID;
    /**
     * Int code of a MatchState, produced by UtilsBattle.ParseMatchState from the document's State
     * value; 0 after reset.
     */
    public int State;
    public long CreatedTime;
    public long StartTime;
    public long LastUpdate;
    public int Trophy;
    public int TargetScore;
    public long RandomSeed;
    public int RankTier;
    public int TriggerState;
    public int Coin;
    public int ArenaID;
    /**
     * Read from the document before either player's Score is handled, so the Player1Score clamp
     * sees the value from the current snapshot; the bypass check runs earlier and sees the
     * previous one.
     */
    public boolean IsGhost;
    public int Player2GhostLevel;
    public String Player2ID;
    public String Player2Name;
    public String Player2Avatar;
    public String Player2Block;
    public int Player2State;
    public int Player2FinalState;
    public int Player2TrophyInMatch;
    public int Player2Trophy;
    public int Player2EXP;
    public int Player2Level;
    public int Player2FinalScore;
    public int Player2Score;
    public long Player2LastUpdate;
    public String Player2Actions;
    public String Player2Emoticon;
    public int Player2CoinInMatch;
    public int Player2MatchTime;
    public int Player2Coin;
    public int Player2TrophyRoadReward;
    public int Player1GhostLevel;
    public String Player1ID;
    public String Player1Name;
    public String Player1Avatar;
    public String Player1Block;
    public int Player1State;
    public int Player1FinalState;
    public int Player1TrophyInMatch;
    public int Player1Trophy;
    public int Player1EXP;
    public int Player1Level;
    public int Player1FinalScore;
    public int Player1Score;
    public long Player1LastUpdate;
    public String Player1Actions;
    public String Player1Emoticon;
    public int Player1CoinInMatch;
    public int Player1MatchTime;
    public int Player1Coin;
    public int Player1TrophyRoadReward;
    public String WinnerID;

    public MatchData() {
        reset();
    }

    public MatchData(String matchID) {
        reset();
        MatchID = matchID;
    }

    /**
     * reset runs before parsing, so any field missing from the snapshot ends up with its default
     * rather than a stale value.
     */
    public MatchData(DocumentSnapshot document) {
        reset();
        fromDocumentSnapshot(document);
    }

    /**
     * Most fields get a fixed default: empty MatchID, State 0, Trophy 150, ArenaID 1, both player
     * trophies 2, avatars "0", fixed placeholder IDs and names, and zero or empty for the rest.
     * The Block, Emoticon, CoinInMatch and GhostLevel fields of both players are not assigned
     * here. They are null or 0 on a new object and keep earlier values when a used object is
     * reset.
     */
    public void reset() {
        MatchID = "";
        State = 0;
        Trophy = 150;
        TargetScore = 0;
        RandomSeed = 0;
        RankTier = 0;
        Coin = 0;
        ArenaID = 1;
        IsGhost = false;
        Player2ID = "XXXXXXXX";
        Player1ID = "XXXXXXXX";
        WinnerID = "XXXXXXXX";
        CreatedTime = 0;
        StartTime = 0;
        LastUpdate = 0;
        Player2LastUpdate = 0;
        Player1LastUpdate = 0;
        Player2Name = "Athena";
        Player1Name = "Athena";
        Player2Avatar = "0";
        Player1Avatar = "0";
        Player2State = 0;
        Player1State = 0;
        Player2Trophy = 2;
        Player2TrophyInMatch = 2;
        Player1Trophy = 2;
        Player1TrophyInMatch = 2;
        Player2EXP = 0;
        Player2Level = 0;
        Player1EXP = 0;
        Player1Level = 0;
        Player2Score = 0;
        Player2FinalScore = 0;
        Player1Score = 0;
        Player1FinalScore = 0;
        Player2Actions = "";
        Player1Actions = "";
        TriggerState = 0;
        Player2MatchTime = 0;
        Player1MatchTime = 0;
        Player2Coin = 0;
        Player1Coin = 0;
        Player2TrophyRoadReward = 0;
        Player1TrophyRoadReward = 0;
        Player2FinalState=0;
        Player1FinalState=0;
    }

    /**
     * Any exception thrown while reading is caught at the end and only logged. Fields assigned
     * before the failing read are already updated and later ones keep their old values, so a
     * failed call can leave the object partly updated.
     */
    public void fromDocumentSnapshot(DocumentSnapshot document) {
        try {

            MatchID = document.getId();
            MatchServer.LogDebug("MatchID = " + MatchID);
            // A running ghost match whose state did not change skips the per-player progress fields
            boolean bypass = false;
            if (MatchServer.ShouldOptimizeGhostMatch) {
                // Stays 0 when the document has no State. Otherwise it is parsed the same way as
                // State is below, but kept separate so that the field itself still holds the
                // previous snapshot's value for the comparison.
                int newState = 0;
                if (document.contains("State")) {
                    newState = UtilsBattle.ParseMatchState(document.get("State").toString());
                }
                // State and IsGhost are both assigned further down, so this check sees the
                // previous snapshot's values and must stay ahead of those assignments. Example:
                // with a previous State of 6 (Running), IsGhost true, and this document also
                // parsing to 6, bypass becomes true. If the document parses to 7 (Completed),
                // bypass is false and the scores are read.
                boolean sameState = (State == newState);
                boolean noNeedProcessing = (IsGhost && (sameState && newState == MatchState.MatchState_Running.getCode()));
                bypass = (noNeedProcessing);
            }

            if (document.contains("MatchStartTime")) {
                // ServerTimestampBehavior.PREVIOUS makes a server timestamp that is still pending
                // read as its last known value instead of null.
                StartTime = UtilsBattle.parseObjectToTimestamp(document.get("MatchStartTime", DocumentSnapshot.ServerTimestampBehavior.PREVIOUS));
            }
            if (document.contains("MatchCreatedTime")) {
                CreatedTime = UtilsBattle.parseObjectToTimestamp(document.get("MatchCreatedTime", DocumentSnapshot.ServerTimestampBehavior.PREVIOUS));
            }
            if (document.contains("MatchLastUpdate")) {
                LastUpdate = UtilsBattle.parseObjectToTimestamp(document.get("MatchLastUpdate", DocumentSnapshot.ServerTimestampBehavior.PREVIOUS));
            }
            if (document.contains("State")) {
                State = UtilsBattle.ParseMatchState(document.get("State").toString());
            }
            if (document.contains("TargetScore")) {
                TargetScore = UtilsBattle.parseObjectToInt(document.get("TargetScore"));
            }
            if (document.contains("RandomSeedKey")) {
                RandomSeed = UtilsBattle.parseObjectToLong(document.get("RandomSeedKey"));
            }
            if (document.contains("RankTier")) {
                RankTier = UtilsBattle.parseObjectToInt(document.get("RankTier"));
            }
            if (document.contains("TriggerState")) {
                TriggerState = UtilsBattle.parseObjectToInt(document.get("TriggerState"));
            }
            if (document.contains("PlayerWinnerId")) {
                // Copied as the value's string form, with no parsing, unlike the numeric and state
                // fields.
                WinnerID = document.get("PlayerWinnerId").toString();
            }
            if (document.contains("Arena")) {
                ArenaID = UtilsBattle.parseObjectToInt(document.get("Arena"));
            }
            if (document.contains("Coin")) {
                Coin = UtilsBattle.parseObjectToInt(document.get("Coin"));
            }

            if (document.contains("IsGhost")) {
                IsGhost = UtilsBattle.parseObjectToBoolean(document.get("IsGhost"));
            }

            if (document.contains("Player1Id")) {
                Player1ID = document.get("Player1Id").toString();
            }
            if (document.contains("Player1Name")) {
                Player1Name = document.get("Player1Name").toString();
            }
            if (document.contains("Player1Avatar")) {
                Player1Avatar = document.get("Player1Avatar").toString();
            }
            if (document.contains("Player1Block")) {
                Player1Block = document.get("Player1Block").toString();
            }

            if (document.contains("Player1Emoticon")) {
                Player1Emoticon = document.get("Player1Emoticon").toString();
            }

            if (document.contains("Player1Trophy")) {
                Player1Trophy = UtilsBattle.parseObjectToInt(document.get("Player1Trophy"));
            }
            if (document.contains("Player1Level")) {
                Player1Level = UtilsBattle.parseObjectToInt(document.get("Player1Level"));
            }
            if (document.contains("Player1Exp")) {
                Player1EXP = UtilsBattle.parseObjectToInt(document.get("Player1Exp"));
            }
            if (document.contains("Player1TrophyInMatch")) {
                Player1TrophyInMatch = UtilsBattle.parseObjectToInt(document.get("Player1TrophyInMatch"));
            }
            if (document.contains("Player1FinalScore")) {
                Player1FinalScore = UtilsBattle.parseObjectToInt(document.get("Player1FinalScore"));
            }
            if (document.contains("Player1State")) {
                Player1State = UtilsBattle.ParsePlayerState(document.get("Player1State").toString());
            }
            // If the document has no Player1FinalState, it copies the Player1State just read, or
            // the kept one if that is also absent. FinalState therefore follows State until the
            // document carries its own value.
            if (document.contains("Player1FinalState")) {
                Player1FinalState = UtilsBattle.ParsePlayerState(document.get("Player1FinalState").toString());
            }
            else {
                Player1FinalState = Player1State;
            }
            // When bypass is true, Score, Actions, LastUpdate and MatchTime keep the values from
            // the previous snapshot. The fields after this block are read either way.
            if (!bypass) {
                if (document.contains("Player1Score")) {
                    // Example of the ghost clamp: with 40 held and 35 in the document, the score
                    // stays 40; with 52 in the document, it becomes 52.
                    int score = UtilsBattle.parseObjectToInt(document.get("Player1Score"));
                    //In ghost matches player1's score never goes down.
                    if (IsGhost) {
                        score = (score < Player1Score) ? Player1Score : score;
                    }
                    Player1Score = score;
                }
                if (document.contains("Player1Actions")) {
                    Player1Actions = document.get("Player1Actions").toString();
                }
                if (document.contains("Player1LastUpdate")) {
                    Player1LastUpdate = UtilsBattle.parseObjectToTimestamp(document.get("Player1LastUpdate", DocumentSnapshot.ServerTimestampBehavior.PREVIOUS));
                }

                if (document.contains("Player1MatchTime")) {
                    Player1MatchTime = UtilsBattle.parseObjectToInt(document.get("Player1MatchTime"));
                }

            }

            // Coin, CoinInMatch, TrophyRoadReward and GhostLevel are outside the bypass block, so
            // they update even on a skipped ghost snapshot.
            if (document.contains("Player1Coin")) {
                Player1Coin = UtilsBattle.parseObjectToInt(document.get("Player1Coin"));
            }

            if (document.contains("Player1CoinInMatch")) {
                Player1CoinInMatch = UtilsBattle.parseObjectToInt(document.get("Player1CoinInMatch"));
            }

            if (document.contains("Player1TrophyRoadReward")) {
                Player1TrophyRoadReward = UtilsBattle.parseObjectToInt(document.get("Player1TrophyRoadReward"));
            }

            if (document.contains("Player1GhostLevel")) {
                Player1GhostLevel = UtilsBattle.parseObjectToInt(document.get("Player1GhostLevel"));
            }

            if (document.contains("Player2Id")) {
                Player2ID = document.get("Player2Id").toString();
            }
            if (document.contains("Player2Name")) {
                Player2Name = document.get("Player2Name").toString();
            }
            if (document.contains("Player2Avatar")) {
                Player2Avatar = document.get("Player2Avatar").toString();
            }
            if (document.contains("Player2Block")) {
                Player2Block = document.get("Player2Block").toString();
            }
            if (document.contains("Player2Emoticon")) {
                Player2Emoticon = document.get("Player2Emoticon").toString();
            }
            if (document.contains("Player2Trophy")) {
                Player2Trophy = UtilsBattle.parseObjectToInt(document.get("Player2Trophy"));
            }
            if (document.contains("Player2Level")) {
                Player2Level = UtilsBattle.parseObjectToInt(document.get("Player2Level"));
            }
            if (document.contains("Player2Exp")) {
                Player2EXP = UtilsBattle.parseObjectToInt(document.get("Player2Exp"));
            }
            if (document.contains("Player2TrophyInMatch")) {
                Player2TrophyInMatch = UtilsBattle.parseObjectToInt(document.get("Player2TrophyInMatch"));
            }
            if (document.contains("Player2FinalScore")) {
                Player2FinalScore = UtilsBattle.parseObjectToInt(document.get("Player2FinalScore"));
            }

            if (document.contains("Player2State")) {
                Player2State = UtilsBattle.ParsePlayerState(document.get("Player2State").toString());
            }
            if (document.contains("Player2FinalState")) {
                Player2FinalState = UtilsBattle.ParsePlayerState(document.get("Player2FinalState").toString());
            }
            else {
                // Same fallback as for player 1: without Player2FinalState, it mirrors
                // Player2State.
                Player2FinalState = Player2State;
            }
            // Uses the same bypass flag as player 1's block, so both players' progress fields are
            // skipped or read together.
            if (!bypass) {
                if (document.contains("Player2Score")) {
                    // Unlike Player1Score, it is taken exactly as the document gives it, even in
                    // ghost matches, so it can go down between snapshots.
                    Player2Score = UtilsBattle.parseObjectToInt(document.get("Player2Score"));
                }
                if (document.contains("Player2Actions")) {
                    Player2Actions = document.get("Player2Actions").toString();
                }
                if (document.contains("Player2LastUpdate")) {
                    Player2LastUpdate = UtilsBattle.parseObjectToTimestamp(document.get("Player2LastUpdate", DocumentSnapshot.ServerTimestampBehavior.PREVIOUS));
                }
                if (document.contains("Player2MatchTime")) {
                    Player2MatchTime = UtilsBattle.parseObjectToInt(document.get("Player2MatchTime"));
                }
            }

            if (document.contains("Player2Coin")) {
                Player2Coin = UtilsBattle.parseObjectToInt(document.get("Player2Coin"));
            }

            if (document.contains("Player2CoinInMatch")) {
                Player2CoinInMatch = UtilsBattle.parseObjectToInt(document.get("Player2CoinInMatch"));
            }

            if (document.contains("Player2TrophyRoadReward")) {
                Player2TrophyRoadReward = UtilsBattle.parseObjectToInt(document.get("Player2TrophyRoadReward"));
            }

            if (document.contains("Player2GhostLevel")) {
                Player2GhostLevel = UtilsBattle.parseObjectToInt(document.get("Player2GhostLevel"));
            }
        } catch (Exception ex) {
            // The message includes the exception's toString, so the failing cast or parse is
            // visible in the log under the MatchServer tag.
            Log.e("MatchServer", "Missing data and crashing game with ex = " + ex.toString());
        }
    }

    public void LogMatchData(){
    }

}
