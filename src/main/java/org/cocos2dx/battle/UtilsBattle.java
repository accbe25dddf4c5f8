/*
 * Converts loosely typed values read from Firestore documents and org.json objects into Java
 * primitives, lists and maps, and maps match, room and player states between their names and
 * integer codes. Each state array's position is its code. The name-to-int parsers search by exact
 * name and fall back to 0. The int-to-name helpers either clamp out-of-range codes to the first
 * entry or wrap them with a modulo. The remaining helpers write string or integer lists out as
 * JSON array text.
 */
package org.cocos2dx.battle;

import com.google.firebase.Timestamp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UtilsBattle {
    /**
     * Each state's integer code is its index in its array, so the same name can carry different
     * codes: "CANCEL" is 2 here but 3 in PlayerStateStringValues.
     */
    public static String[] MatchStateStringValues     = new String[] {"NONE","WAITING","CANCEL","PENDING","READY","COUNTING","RUNNING","COMPLETED","ABORTED"};
    public static String[] PlayerStateStringValues    = new String[] {"NONE","WAITING","PENDING","CANCEL","READY","NO_MORE_MOVE","SURRENDER","DISCONNECTED"};
    public static String[] RoomStateStringValues      = new String[] {"NONE","WAITING","CANCELLED","RUNNING","COMPLETED"};
    public static String[] PlayerStateInRoomStringValues      = new String[] {"NONE","WAITING","PLAYING","COMPLETED","OUT"};
    public static String[] PlayerStateUserProfileStringValues      = new String[] {"IDLE","RUNNING"};

    /**
     * Used by parseObjectToTimestamp to turn a seconds-plus-nanoseconds timestamp into epoch
     * milliseconds.
     */
    public static final long MILLISECONDS_PER_SECOND = 1000;
    public static final long NANOSECONDS_PER_MILLISECOND = 1000000;

    public static String parseObjectToString(Object object){
        if (object == null){
            return "";
        }
        return object.toString();
    }

    /**
     * Parses the value's string form; null, non-integer text such as "12.5" and text beyond the
     * int range all yield 0 instead of throwing.
     */
    public static int parseObjectToInt(Object object){
        if (object == null){
            return 0;
        }
        try {
            return Integer.parseInt(object.toString());
        } catch (NumberFormatException e){
            return 0;
        } catch (Exception ex){
            return 0;
        }
    }

    /**
     * Unlike parseObjectToInt, text that is not a valid long lets NumberFormatException reach the
     * caller; only null maps to 0.
     */
    public static long parseObjectToLong(Object object){
        if (object == null){
            return 0;
        }
        return Long.parseLong(object.toString());
    }

    /**
     * Same contract as parseObjectToLong: null gives 0.0, and unparsable text throws.
     */
    public static double parseObjectToDouble(Object object){
        if (object == null){
            return 0;
        }
        return Double.parseDouble(object.toString());
    }

    /**
     * Returns -1 for null and 0 when the string form is under five characters; any other value
     * must be a Firestore Timestamp, or the cast throws ClassCastException. Example: 12 seconds
     * and 345,000,000 nanoseconds give 12 * 1000 + 345 = 12345 milliseconds.
     */
    public static long parseObjectToTimestamp(Object object){
        if (object == null){
            return -1;
        }
        String timestamp = object.toString();
        if (timestamp.length() < 5){
            return 0;
        }
        Timestamp ts = (Timestamp)object;
        return ts.getSeconds() * MILLISECONDS_PER_SECOND + (ts.getNanoseconds() / NANOSECONDS_PER_MILLISECOND);
    }

    /**
     * Boolean.parseBoolean accepts only "true", ignoring case, so any other string, including "1",
     * gives false.
     */
    public static boolean parseObjectToBoolean(Object object){
        if (object == null){
            return false;
        }
        return Boolean.parseBoolean(object.toString());
    }

    /**
     * A non-null value is cast, not copied, so the caller gets the same list instance; a value
     * that is not an ArrayList throws ClassCastException, and element types are not checked until
     * read.
     */
    public static List<String> parseObjectToArray(Object object){
        List<String> _myData = new ArrayList<>();
        if (object == null){
            return _myData;
        }
        _myData = (ArrayList<String>)object;
        return _myData;
    }

    public static List<Long> parseObjectToArrayLong(Object object){
        List<Long> _myData = new ArrayList<>();
        if (object == null){
            return _myData;
        }
        _myData = (ArrayList<Long>)object;
        return _myData;
    }

    /**
     * Returns an empty map for JSONObject.NULL and otherwise a deep conversion through toMap.
     */
    public static Map<String, Object> jsonToMap(JSONObject json) throws JSONException {
        Map<String, Object> retMap = new HashMap<String, Object>();

        if(json != JSONObject.NULL) {
            retMap = toMap(json);
        }
        return retMap;
    }

    /**
     * toMap and toList call each other, so nested objects become Maps and nested arrays become
     * Lists at every depth. Other values, JSONObject.NULL included, are stored unchanged. Example:
     * {"a":[1,{"b":2}]} gives a map whose "a" entry is a List of 1 and a Map of b to 2.
     */
    public static Map<String, Object> toMap(JSONObject object) throws JSONException {
        Map<String, Object> map = new HashMap<String, Object>();

        Iterator<String> keysItr = object.keys();
        while(keysItr.hasNext()) {
            String key = keysItr.next();
            Object value = object.get(key);

            if(value instanceof JSONArray) {
                value = toList((JSONArray) value);
            }

            else if(value instanceof JSONObject) {
                value = toMap((JSONObject) value);
            }
            map.put(key, value);
        }
        return map;
    }

    public static List<Object> toList(JSONArray array) throws JSONException {
        List<Object> list = new ArrayList<Object>();
        for(int i = 0; i < array.length(); i++) {
            Object value = array.get(i);
            if(value instanceof JSONArray) {
                value = toList((JSONArray) value);
            }

            else if(value instanceof JSONObject) {
                value = toMap((JSONObject) value);
            }
            list.add(value);
        }
        return list;
    }

    /**
     * Exact, case-sensitive match. An unknown name gives 0 (NONE), and a null name throws
     * NullPointerException from compareTo. Example: "READY" gives 4.
     */
    public static int ParseMatchState(String code){

        for (int i = 0; i < MatchStateStringValues.length; ++i){
            if (code.compareTo(MatchStateStringValues[i]) == 0){
                return i;
            }
        }
        return 0;
    }

    public static int ParsePlayerState(String code){

        for (int i = 0; i < PlayerStateStringValues.length; ++i){
            if (code.compareTo(PlayerStateStringValues[i]) == 0){
                return i;
            }
        }
        return 0;
    }

    public static int ParseRoomStateToInt(String code){
        for (int i = 0; i < RoomStateStringValues.length; ++i){
            if (code.compareTo(RoomStateStringValues[i]) == 0){
                return i;
            }
        }
        return 0;
    }

    /**
     * Codes outside 0 to length-1 map to the first entry, so 7 gives "NONE".
     */
    public static String ParseRoomStateToString(int code){
        if (code >= 0 && code < RoomStateStringValues.length){
            return RoomStateStringValues[code];
        }
        return RoomStateStringValues[0];
    }

    public static int ParsePlayerStateInRoomToInt(String code){
        for (int i = 0; i < PlayerStateInRoomStringValues.length; ++i){
            if (code.compareTo(PlayerStateInRoomStringValues[i]) == 0){
                return i;
            }
        }
        return 0;
    }

    public static String ParsePlayerStateInRoomToString(int code){
        if (code >= 0 && code < PlayerStateInRoomStringValues.length){
            return PlayerStateInRoomStringValues[code];
        }
        return PlayerStateInRoomStringValues[0];
    }

    public static int ParsePlayerStateUserProfileToInt(String code){
        for (int i = 0; i < PlayerStateUserProfileStringValues.length; ++i){
            if (code.compareTo(PlayerStateUserProfileStringValues[i]) == 0){
                return i;
            }
        }
        return 0;
    }

    public static String ParsePlayerStateUserProfileToString(int code){
        if (code >= 0 && code < PlayerStateUserProfileStringValues.length){
            return PlayerStateUserProfileStringValues[code];
        }
        return PlayerStateUserProfileStringValues[0];
    }

    /**
     * Wraps the index with %, so 10 % 9 = 1 gives "WAITING". The index must be non-negative,
     * because Java's % keeps the sign and a negative index throws ArrayIndexOutOfBoundsException.
     */
    public static String getMatchState(int index){
        index = index % MatchStateStringValues.length;
        return MatchStateStringValues[index];
    }

    public static String getPlayerState(int index){
        index = index % PlayerStateStringValues.length;
        return PlayerStateStringValues[index];
    }

    /**
     * A null list yields "[]"; otherwise each string becomes one array element, in list order.
     */
    public static String convertListToJson(List<String> listValue){
        JSONArray jsonArray = new JSONArray();

        if (listValue != null) {
            for (String value : listValue) {
                jsonArray.put(value);
            }
        }
        return jsonArray.toString();
    }

    /**
     * Each element is unboxed with intValue, so a null element throws NullPointerException.
     */
    public static String convertListIntegerToJson(List<Integer> listValue){
        JSONArray jsonArray = new JSONArray();

        if (listValue != null) {
            for (int i=0;i<listValue.size(); i++) {
                jsonArray.put(listValue.get(i).intValue());
            }
        }
        return jsonArray.toString();
    }
}
