/*
 * Holds one player's profile in public fields, starting from fixed defaults set by the constructor
 * and then overwritten from a Firestore DocumentSnapshot. Loading copies each known document key
 * only when it is present, so a missing key keeps whatever value the object already held. The four
 * string lists and the playable-arena list also have JSON text copies, which updateString
 * rebuilds; loading calls it once those lists have been read. Inventory and replay arrays are
 * flattened into JSON text fields, and toJson writes part of the profile as a JSON string built by
 * concatenation. UtilsBattle converts the raw document values, and the nested enums and
 * ArenaDefine supply the integer codes that the fields store.
 */
package org.cocos2dx.battle;

import android.util.Log;

import com.google.firebase.firestore.DocumentSnapshot;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class UserProfile {
    /**
     * The constructor assigns this to UserID; fromDocumentSnapshot always replaces UserID with the
     * document id.
     */
    public static final String DEFAULT_USER_ID = "XXXXXXXXXXXXXXXXXXXXXXXXX";

    public String UserID;
    public String Name;
    public String Avatar;
    public int RankTier;
    public int Rank;
    public int Level;
    public   int Exp;

    public int Tickets;

   public long TimeStartMatch;
    public int Trophy;
    public int TotalMatches;
    public int TotalLose;
    public int TotalDraw;
    public int TotalWin;
    public int TotalLongestLoseMatches;
    public int TotalLongestWinMatches;
    /**
     * Loading a key for one of these four lists empties the old list in place and then swaps in a
     * new instance. A reference to a list taken before fromDocumentSnapshot runs will therefore
     * see an empty list afterwards.
     */
    public List<String> LongestWinMatches;
    public List<String> CurrentWinMatches;
    public List<String> LongestLoseMatches;
    public List<String> CurrentLoseMatches;
    /**
     * These are JSON text copies of the lists, current only as of the last updateString call.
     * Changing a list directly leaves its copy stale until updateString runs again.
     */
    public  String LongestWinMatchesString;
    public  String CurrentWinMatchesString;
    public  String LongestLoseMatchesString;
    public  String CurrentLoseMatchesString;
    public  String ListPlayableArenaString;

     public double Coin;

    /**
     * Holds ArenaDefine codes. Unlike the four string lists, loading clears and refills this list
     * in place instead of replacing it.
     */
    public List<Integer> ListPlayableArena;
    /**
     * Also an ArenaDefine code, but it is loaded separately from ListPlayableArena, and nothing
     * here checks that it appears in that list.
     */
    public int CurrentArena;

    /**
     * Set from parseObjectToTimestamp when loaded. The constructor leaves these at 0.
     */
    public  long TimeGetReward;
    public long TimeGetRewardAds;
    public long TimeGetRewardAdsOFC;
    public int IAPRewardAdsTimes;
    public int IAPRewardAdsOFCTimes;
    public  String AthenaID;
    public String TutorialCompleted;

    /**
     * Integer arena codes used in ListPlayableArena and CurrentArena. A freshly built profile can
     * play BEGINNER (1) and PLAY_WITH_FRIEND (100).
     */
    public class ArenaDefine{
        public static final int BEGINNER = 1;
        public static final int NOVICE = 2;
        public static final int ROOKIE = 3;
        public static final int AMAETUR = 4;
        public static final int SEMIPRO = 5;
        public static final int PROFESSIONAL = 6;
        public static final int WORLD_CLASS = 7;
        public static final int LEGENDARY = 8;
        public static final int FREE = 99;
        public static final int PLAY_WITH_FRIEND = 100;

    }

    public  String UserIDLastLogin;
    /**
     * Stores an int code, not the enum itself. The constructor puts in the Idle code 0, and
     * loading takes the value from ParsePlayerStateUserProfileToInt.
     */
    public int PlayerStateGame;
    /**
     * Each constant carries an explicit code that getCode returns: Idle is 0 and Playing is 1.
     */
    public enum  PlayerStateUserProfile
    {
        PlayerStateUserProfile_Idle(0),
        PlayerStateUserProfile_Playing(1);

         private final int _state;
        PlayerStateUserProfile(int state) {
            _state = state;
        }
        public int getCode() {
            return _state;
        }
    }


    /**
     * Codes run from 0 to 7 in declaration order, from None to Disconnected, and getCode returns
     * them.
     */
    public enum  PlayerState
    {
        PlayerState_None(0),
        PlayerState_Waiting(1),
        PlayerState_Pending(2),
        PlayerState_Cancel(3),
        PlayerState_Ready(4),
        PlayerState_NoMoreMove(5),
        PlayerState_Surrender(6),
        PlayerState_Disconnected(7);

        private final int _state;
        PlayerState(int state) {
            _state = state;
        }
        public int getCode() {
            return _state;
        }
    }




   public String CredentialFBID;
   /**
    * A JSON array text built during loading, in which each element holds at most a RewardId. It
    * stays "" until a snapshot containing "Inventory" is loaded.
    */
   public String Inventory;
    public String CurrentBlock;
    public String CurrentEmoticon;
    /**
     * Filled from the document key "AccountDelete", not from a key with this field's name.
     */
    public   int DeleteAccountStatus;
    public   int TrophyRoad;
    public   int TargetScoreHit;
    /**
     * A JSON array text of replay objects, built in fromDocumentSnapshot and returned unchanged by
     * getJsonReplay. It stays "" if no snapshot with "Replays" has been loaded.
     */
    public   String ReplaysJson;
    public String getJsonReplay(){
        return ReplaysJson;
    }

    public UserProfile(){
        UserID = DEFAULT_USER_ID;
        Name = "Anonymous";
        Avatar = "0";

        RankTier = 1;
        Rank = 100;
        Level = 1;
        Exp = 0;
        Tickets = 5;

        Trophy = 0;
        TotalMatches = 0;
        TotalLose = 0;

        TotalDraw = 0;
        TotalWin = 0;

        TotalLongestLoseMatches = 0;
        TotalLongestWinMatches = 0;
        LongestWinMatches = new ArrayList<>();
        CurrentWinMatches = new ArrayList<>();
        LongestLoseMatches= new ArrayList<>();
        CurrentLoseMatches= new ArrayList<>();

        // Coin is a double, while the replay entries below store their Coin values as ints.
        Coin = 1000.0;
        // The default list is [BEGINNER, PLAY_WITH_FRIEND], which is [1, 100].
        ListPlayableArena= new ArrayList<>();
        ListPlayableArena.add(ArenaDefine.BEGINNER);
        ListPlayableArena.add(ArenaDefine.PLAY_WITH_FRIEND);
        CurrentArena = ArenaDefine.BEGINNER;
        TimeGetReward= 0;
        TimeGetRewardAds= 0;
        TimeGetRewardAdsOFC= 0;
        IAPRewardAdsTimes= 0;
        IAPRewardAdsOFCTimes= 0;

        AthenaID = "";
        TutorialCompleted="";

        // This is the same text as DEFAULT_USER_ID but written out as a literal, so editing the
        // constant does not change this default.
        UserIDLastLogin="XXXXXXXXXXXXXXXXXXXXXXXXX";
        PlayerStateGame = PlayerStateUserProfile.PlayerStateUserProfile_Idle.getCode();
        TimeStartMatch=0;

        CredentialFBID = "";
        Inventory = "";
        CurrentBlock = "500";
        CurrentEmoticon = "1000";

        DeleteAccountStatus = 0;
        TrophyRoad = 0;
        TargetScoreHit = 0;
        ReplaysJson= "";

        // Run last, so the String copies describe the default lists rather than staying null.
        updateString();
    }
    /**
     * Rebuilds all five String copies from their lists using UtilsBattle. Call it after changing
     * any of the lists if the copies are read later.
     */
    public void updateString(){
        Log.d("MatchServer", "updateString");
        LongestWinMatchesString = UtilsBattle.convertListToJson(LongestWinMatches);
        CurrentWinMatchesString = UtilsBattle.convertListToJson(CurrentWinMatches);
        LongestLoseMatchesString= UtilsBattle.convertListToJson(LongestLoseMatches);
        CurrentLoseMatchesString= UtilsBattle.convertListToJson(CurrentLoseMatches);
        ListPlayableArenaString = UtilsBattle.convertListIntegerToJson(ListPlayableArena);
    }

    public void LogUserProfile(){
    }

    /**
     * Fills the profile from a Firestore document. Each field is overwritten only when its key
     * exists, so absent keys keep their current values, which for a new object are the constructor
     * defaults. Any exception thrown outside the per-entry try blocks ends the load through the
     * final catch.
     */
    public  void fromDocumentSnapshot(DocumentSnapshot document){
        try{

            // The document id is always taken, with no contains check.
            this.UserID = document.getId();
            if(document.contains( "Avatar"))
            {
                this.Avatar = UtilsBattle.parseObjectToString(document.get( "Avatar"));
             }
            if(document.contains( "Name"))
            {
                this.Name = UtilsBattle.parseObjectToString(document.get( "Name"));
            }

            if(document.contains( "RankTier"))
            {
                this.RankTier = UtilsBattle.parseObjectToInt(document.get( "RankTier"));
            }
            if(document.contains( "Trophy"))
            {
                this.Trophy = UtilsBattle.parseObjectToInt(document.get( "Trophy"));
            }

            if(document.contains( "TotalMatches"))
            {
                this.TotalMatches = UtilsBattle.parseObjectToInt(document.get("TotalMatches"));
            }
            if(document.contains( "TotalWin"))
            {
                this.TotalWin = UtilsBattle.parseObjectToInt(document.get("TotalWin"));
            }

            if(document.contains( "TotalDraw"))
            {
                this.TotalDraw = UtilsBattle.parseObjectToInt(document.get("TotalDraw"));
            }
            if(document.contains( "TotalLose"))
            {
                this.TotalLose = UtilsBattle.parseObjectToInt(document.get("TotalLose"));
            }

            if(document.contains( "LongestWinMatches"))
            {
                // If the stored value is null, the loop below throws and the outer catch ends the
                // load. By then the old list has already been emptied and replaced.
                this.LongestWinMatches.clear();
                this.LongestWinMatches = new ArrayList<>();
                List<String> ids = (List<String>)document.get("LongestWinMatches");
                for (String id : ids ) {
                    this.LongestWinMatches.add(id);
                 }
            }
            if(document.contains( "CurrentWinMatches"))
            {
                this.CurrentWinMatches.clear();
                this.CurrentWinMatches = new ArrayList<>();
                List<String> ids = (List<String>)document.get("CurrentWinMatches");
                for (String id : ids ) {
                    this.CurrentWinMatches.add(id);
                }
            }
            if(document.contains( "LongestLoseMatches"))
            {
                this.LongestLoseMatches.clear();
                this.LongestLoseMatches = new ArrayList<>();
                List<String> ids = (List<String>)document.get("LongestLoseMatches");
                for (String id : ids ) {
                    this.LongestLoseMatches.add(id);
                }
            }
            if(document.contains( "CurrentLoseMatches"))
            {
                this.CurrentLoseMatches.clear();
                this.CurrentLoseMatches = new ArrayList<>();
                List<String> ids = (List<String>)document.get("CurrentLoseMatches");
                for (String id : ids ) {
                    this.CurrentLoseMatches.add(id);
                }
            }
            if(document.contains( "TotalLongestWinMatches"))
            {
                this.TotalLongestWinMatches = UtilsBattle.parseObjectToInt(document.get("TotalLongestWinMatches"));
            }
            if(document.contains( "TotalLongestLoseMatches"))
            {
                this.TotalLongestLoseMatches = UtilsBattle.parseObjectToInt(document.get("TotalLongestLoseMatches"));
            }

            if(document.contains( "Coin"))
            {
                this.Coin= UtilsBattle.parseObjectToDouble(document.get( "Coin"));
            }
            if(document.contains( "Arena"))
            {
                this.ListPlayableArena.clear();
                // The value is read through getData() and turned into Longs by UtilsBattle, and
                // each one is narrowed with intValue. For example, a stored [1, 2, 100] becomes
                // [1, 2, 100], and the constructor defaults are dropped.
                List<Long> ids =UtilsBattle.parseObjectToArrayLong(document.getData().get( "Arena"));

                for(int i=0;i<ids.size(); i++){
                    this.ListPlayableArena.add(ids.get(i).intValue());
                }
            }
            if(document.contains( "CurrentArena"))
            {
                this.CurrentArena= UtilsBattle.parseObjectToInt(document.get( "CurrentArena"));
            }

            if(document.contains( "TimeGetReward"))
            {
                // PREVIOUS makes a server timestamp that is still pending return its last known
                // value instead of null.
                this.TimeGetReward = UtilsBattle.parseObjectToTimestamp(document.get("TimeGetReward", DocumentSnapshot.ServerTimestampBehavior.PREVIOUS));

            }
            if(document.contains( "TimeGetRewardAds"))
            {
                this.TimeGetRewardAds = UtilsBattle.parseObjectToTimestamp(document.get("TimeGetRewardAds", DocumentSnapshot.ServerTimestampBehavior.PREVIOUS));
            }
            if(document.contains( "TimeGetRewardAdsOFC"))
            {
                this.TimeGetRewardAdsOFC = UtilsBattle.parseObjectToTimestamp(document.get("TimeGetRewardAdsOFC", DocumentSnapshot.ServerTimestampBehavior.PREVIOUS));
            }
            if(document.contains( "IAPRewardAdsTimes"))
            {
                this.IAPRewardAdsTimes= UtilsBattle.parseObjectToInt(document.get( "IAPRewardAdsTimes"));
            }
            if(document.contains( "IAPRewardAdsOFCTimes"))
            {
                this.IAPRewardAdsOFCTimes = UtilsBattle.parseObjectToInt(document.get( "IAPRewardAdsOFCTimes"));
            }

            // The document key is spelled "AthenaId", while the field is AthenaID.
            if(document.contains( "AthenaId"))
            {
                this.AthenaID= UtilsBattle.parseObjectToString(document.get( "AthenaId"));
            }
            if(document.contains( "TutorialCompleted"))
            {
                this.TutorialCompleted= UtilsBattle.parseObjectToString(document.get( "TutorialCompleted"));
            }

            if(document.contains("Inventory"))
            {
                // Each element is cast to HashMap in the for header, outside the inner try. An
                // element that is not a map therefore ends the whole load through the outer catch
                // instead of being skipped.
                ArrayList inventoryArray = (ArrayList)document.getData().get("Inventory");
                org.json.JSONArray jsonArray = new org.json.JSONArray();
                for(HashMap item : (ArrayList<HashMap>)inventoryArray) {
                    try {
                        org.json.JSONObject jsonObject = new org.json.JSONObject();
                        // Only RewardId is copied, so an entry without that key still adds an
                        // empty object {}.
                        if(item.containsKey("RewardId")){
                            jsonObject.put("RewardId", item.get("RewardId"));
                        }

                        jsonArray.put(jsonObject);
                    } catch (Exception e) {
                        // The empty string set here is overwritten by the assignment after the
                        // loop. The net effect is that the failing entry is left out of the array.
                        this.Inventory = "";
                        continue;
                    }
                }
                this.Inventory = jsonArray.toString();
            }
            if(document.contains( "UserIdLastLogin"))
            {
                this.UserIDLastLogin = UtilsBattle.parseObjectToString(document.get( "UserIdLastLogin"));
            }
            if(document.contains( "PlayerStateGame"))
            {
                // The stored value is read as text and then mapped to an int code, the same kind
                // of code the constructor sets from PlayerStateUserProfile.
                String statstr = UtilsBattle.parseObjectToString(document.get( "PlayerStateGame"));
                PlayerStateGame=  UtilsBattle.ParsePlayerStateUserProfileToInt(statstr);
            }
            if(document.contains( "TimeStartMatch"))
            {
                this.TimeStartMatch = UtilsBattle.parseObjectToTimestamp(document.get("TimeStartMatch", DocumentSnapshot.ServerTimestampBehavior.PREVIOUS));
            }
            if(document.contains( "CredentialFBID"))
            {
                this.CredentialFBID = UtilsBattle.parseObjectToString(document.get( "CredentialFBID"));
            }

            if(document.contains("CurrentBlock"))
            {
                this.CurrentBlock = UtilsBattle.parseObjectToString(document.get( "CurrentBlock"));
            }
            if(document.contains("CurrentEmoticon"))
            {
                this.CurrentEmoticon = UtilsBattle.parseObjectToString(document.get("CurrentEmoticon"));
            }

            if(document.contains("TrophyRoad"))
            {
                this.TrophyRoad = UtilsBattle.parseObjectToInt(document.get("TrophyRoad"));
            }
            if(document.contains("TargetScoreHit"))
            {
                this.TargetScoreHit= UtilsBattle.parseObjectToInt(document.get("TargetScoreHit"));
            }

            // The document key is "AccountDelete", which maps to DeleteAccountStatus.
            if(document.contains("AccountDelete"))
            {
                this.DeleteAccountStatus = UtilsBattle.parseObjectToInt(document.get("AccountDelete"));
            }

            // Runs after every list and the arena list have been loaded, so the String copies
            // match them. If an earlier step throws, this call is skipped and the copies keep
            // their old values.
            this.updateString();

            if(document.contains("Replays")){
                ArrayList replayArray = (ArrayList)document.getData().get("Replays");
                org.json.JSONArray jsonArray = new org.json.JSONArray();


                // Entries are cast to HashMap outside the inner try, just as with Inventory, so an
                // entry that is not a map ends the load.
                for(HashMap item : (ArrayList<HashMap>)replayArray) {
                    try {
                        org.json.JSONObject jsonObject = new org.json.JSONObject();

                        if(item.containsKey("MatchId")){
                            // If a key is present but its value is null, toString throws here and
                            // the inner catch drops this entry.
                            jsonObject.put("MatchId", item.get("MatchId").toString());
                        }
                        if(item.containsKey("Arena")){
                            // Numbers go through parseObjectToInt, so Firestore Long values such
                            // as 3L are written as 3.
                            jsonObject.put("Arena", UtilsBattle.parseObjectToInt(item.get("Arena")));
                        }
                        if(item.containsKey("Coin")){
                            jsonObject.put("Coin", UtilsBattle.parseObjectToInt(item.get("Coin")));
                        }

                        if(item.containsKey("PlayerWinnerId")){
                            jsonObject.put("PlayerWinnerId", item.get("PlayerWinnerId").toString());
                        }

                        if(item.containsKey("Player1Id")){
                            jsonObject.put("Player1Id", item.get("Player1Id").toString());
                        }
                        if(item.containsKey("Player1Name")){
                            jsonObject.put("Player1Name", item.get("Player1Name").toString());
                        }
                        if(item.containsKey("Player1Avatar")){
                            jsonObject.put("Player1Avatar", item.get("Player1Avatar").toString());
                        }
                        if(item.containsKey("Player1Block")){
                            jsonObject.put("Player1Block", item.get("Player1Block").toString());
                        }
                        if(item.containsKey("Player1Emoticon")){
                            jsonObject.put("Player1Emoticon", item.get("Player1Emoticon").toString());
                        }
                        if(item.containsKey("Player1Trophy")){
                            jsonObject.put("Player1Trophy", UtilsBattle.parseObjectToInt(item.get("Player1Trophy")));
                        }
                        if(item.containsKey("Player1FinalScore")){
                            jsonObject.put("Player1FinalScore", UtilsBattle.parseObjectToInt(item.get("Player1FinalScore")));
                        }

                        if(item.containsKey("Player1State")){
                            // The state text is converted by UtilsBattle.ParsePlayerState before
                            // being stored in the JSON object.
                            jsonObject.put("Player1State", UtilsBattle.ParsePlayerState(item.get("Player1State").toString()));
                        }
                        if(item.containsKey("Player1GhostLevel")){
                            jsonObject.put("Player1GhostLevel", UtilsBattle.parseObjectToInt(item.get("Player1GhostLevel")));
                        }

                        if(item.containsKey("Player2Id")){
                            jsonObject.put("Player2Id", item.get("Player2Id").toString());
                        }
                        if(item.containsKey("Player2Name")){
                            jsonObject.put("Player2Name", item.get("Player2Name").toString());
                        }
                        if(item.containsKey("Player2Avatar")){
                            jsonObject.put("Player2Avatar", item.get("Player2Avatar").toString());
                        }
                        if(item.containsKey("Player2Block")){
                            jsonObject.put("Player2Block", item.get("Player2Block").toString());
                        }
                        if(item.containsKey("Player2Emoticon")){
                            jsonObject.put("Player2Emoticon", item.get("Player2Emoticon").toString());
                        }
                        if(item.containsKey("Player2Trophy")){
                            jsonObject.put("Player2Trophy", UtilsBattle.parseObjectToInt(item.get("Player2Trophy")));
                        }
                        if(item.containsKey("Player2FinalScore")){
                            jsonObject.put("Player2FinalScore", UtilsBattle.parseObjectToInt(item.get("Player2FinalScore")));
                        }

                        if(item.containsKey("Player2State")){
                            jsonObject.put("Player2State", UtilsBattle.ParsePlayerState(item.get("Player2State").toString()));
                        }
                        if(item.containsKey("Player2GhostLevel")){
                            jsonObject.put("Player2GhostLevel", UtilsBattle.parseObjectToInt(item.get("Player2GhostLevel")));
                        }

                        jsonArray.put(jsonObject);

                    } catch (Exception e) {
                        // a broken replay entry is skipped
                        this.ReplaysJson = "[]";
                        continue;
                    }
                }
                // The array is stored even when some entries were dropped, so three entries with
                // one failing yield a two-element array.
                this.ReplaysJson = jsonArray.toString();
            }


        }catch (Exception e)
        {
            // On failure the load stops here. Fields assigned before the exception keep their new
            // values and later ones keep their old values. For example, a null "LongestWinMatches"
            // leaves Coin, the arena list and the String copies unchanged.
            Log.d("MatchServer", "Missing data and crashing game with ex = " + e.toString());
            return;
        }



    }

    /**
     * Builds the JSON by string concatenation. The match lists are converted afresh here, not
     * taken from the cached String copies. The replays' JSON text is sent as one quoted string.
     * "Tickets" is written under the key "Ticket" and UserID under "UserId". Only the last entry
     * has no trailing comma.
     */
    public String toJson(){
        // Name, Coin, the arena fields and the timestamps are not written. The output begins like
        // { "UserId" : "abc", "Avatar" : "0", "Trophy" : 12, .
        String json = "{ ";
        json += String.format("\"%s\" : \"%s\", ", "UserId", this.UserID);
        json += String.format("\"%s\" : \"%s\", ", "Avatar", this.Avatar);
        json += String.format("\"%s\" : %d, ", "Trophy", this.Trophy);
        json += String.format("\"%s\" : %d, ", "Rank", this.Rank);
        json += String.format("\"%s\" : %d, ", "RankTier", this.RankTier);
        json += String.format("\"%s\" : %d, ", "Level", this.Level);
        json += String.format("\"%s\" : %d, ", "Exp", this.Exp);
        json += String.format("\"%s\" : %d, ", "Ticket", this.Tickets);
        // quote turns the replay text into a JSON string literal. For example, a ReplaysJson of []
        // is written as "Replays" : "[]", and an empty ReplaysJson is written as "".
        json += String.format("\"%s\" : %s, ", "Replays", org.json.JSONObject.quote(this.getJsonReplay()));
        json += String.format("\"%s\" : %d, ", "TotalMatches", this.TotalMatches);
        json += String.format("\"%s\" : %d, ", "TotalDraw", this.TotalDraw);
        json += String.format("\"%s\" : %d, ", "TotalWin", this.TotalWin);
        json += String.format("\"%s\" : %d, ", "TotalLose", this.TotalLose);
        // The list text from convertListToJson is inserted with %s and no quotes, so it must
        // already be valid JSON.
        json += String.format("\"%s\" : %s, ", "LongestWinMatches", UtilsBattle.convertListToJson(this.LongestWinMatches));
        json += String.format("\"%s\" : %s, ", "CurrentWinMatches", UtilsBattle.convertListToJson(this.CurrentWinMatches));
        json += String.format("\"%s\" : %s, ", "LongestLoseMatches", UtilsBattle.convertListToJson(this.LongestLoseMatches));
        // This entry has no trailing comma. Adding an entry after it means adding a comma here
        // too.
        json += String.format("\"%s\" : %s ", "CurrentLoseMatches", UtilsBattle.convertListToJson(this.CurrentLoseMatches));
        // The closing brace follows the last entry, and a space is added on each side.
        json += " } ";
        return  json;
    }

}
