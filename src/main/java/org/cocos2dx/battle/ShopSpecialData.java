/*
 * Holds the id and end time of three special shops read from one Firestore document.
 * fromDocumentSnapshot copies each of the CoinShop, EmoteShop and BlockShop maps only when that
 * field is present, so absent sections keep their previous values, which start at 0. Any exception
 * during parsing is caught and logged, and fields set before it stay in place.
 */
package org.cocos2dx.battle;

import android.util.Log;

import com.google.firebase.firestore.DocumentSnapshot;

import java.util.HashMap;

public class ShopSpecialData
{
    /**
     * Empty until a document is parsed; ShopServer's listener treats an empty id as nothing to
     * track.
     */
    public String ShopSpecialID = "";

    public int ShopBlockID = 0;
    public int ShopEmoticonID = 0;
    public int ShopCoinID = 0;

    /**
     * Each end time comes from its section's EndDate through parseObjectToTimestamp.
     */
    public long EndTimeShopBlock = 0;
    public long EndTimeShopEmoticon = 0;
    public long EndTimeShopCoin = 0;

    public void fromDocumentSnapshot(DocumentSnapshot snapshot) {
        try {
            this.ShopSpecialID = snapshot.getId();
            if (snapshot.contains("CoinShop")) {
                // The map cast is unchecked, so a section of another type throws
                // ClassCastException; the catch below handles it, and the later sections are not
                // read.
                HashMap<String, Object> coinShop = (HashMap<String, Object>) snapshot.getData().get("CoinShop");
                this.ShopCoinID = UtilsBattle.parseObjectToInt(coinShop.get("Id"));
                this.EndTimeShopCoin = UtilsBattle.parseObjectToTimestamp(coinShop.get("EndDate"));
            }

            if (snapshot.contains("EmoteShop")) {
                HashMap<String, Object> emoteShop = (HashMap<String, Object>) snapshot.getData().get("EmoteShop");
                this.ShopEmoticonID =  UtilsBattle.parseObjectToInt(emoteShop.get("Id"));
                this.EndTimeShopEmoticon =  UtilsBattle.parseObjectToTimestamp(emoteShop.get("EndDate"));
            }

            if (snapshot.contains("BlockShop")) {
                HashMap<String, Object> blockShop = (HashMap<String, Object>) snapshot.getData().get("BlockShop");
                this.ShopBlockID = UtilsBattle.parseObjectToInt(blockShop.get("Id"));
                this.EndTimeShopBlock = UtilsBattle.parseObjectToTimestamp(blockShop.get("EndDate"));
            }


        } catch (Exception ex) {
            Log.d("MatchServer", "Missing data and crashing game with ex = " + ex.toString());
        }

    }

    public void LogShopSpecialData()
    {

    }
}
