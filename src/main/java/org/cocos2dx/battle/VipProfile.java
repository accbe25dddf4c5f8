/*
 * Holds a player's VIP type plus VIP start and popup timing values, and fills them from a
 * Firestore document snapshot. Only fields present in the snapshot are overwritten; absent ones
 * keep their current values, which start at zero.
 */
package org.cocos2dx.battle;

import com.google.firebase.firestore.DocumentSnapshot;

public class VipProfile {
    public int VIPType = 0;
    /**
     * Epoch milliseconds from UtilsBattle.parseObjectToTimestamp; -1 means the field existed but
     * read as null. The LastTime fields below use the same encoding.
     */
    public long VIPStartDate = 0;
    public long LastTimeActiveVIPOffer = 0;
    public long LastTimeShowVipPopup = 0;
    public long LastTimeShowRenewPopup = 0;
    public long LastTimeShowSpecialPopup = 0;

    public void FromDocumentSnapshot(DocumentSnapshot documentSnapshot)
    {
        if (documentSnapshot.contains("VIPType"))
        {
            VIPType = UtilsBattle.parseObjectToInt(documentSnapshot.get("VIPType"));
        }
        if (documentSnapshot.contains("VIPStartDate"))
        {
            // PREVIOUS makes a server timestamp that is still pending resolve to its last known
            // value rather than to null.
            VIPStartDate = UtilsBattle.parseObjectToTimestamp(documentSnapshot.get("VIPStartDate", DocumentSnapshot.ServerTimestampBehavior.PREVIOUS));
        }
        if (documentSnapshot.contains("LAST_TIME_ACTIVE_VIP_OFFER"))
        {
            LastTimeActiveVIPOffer = UtilsBattle.parseObjectToTimestamp(documentSnapshot.get("LAST_TIME_ACTIVE_VIP_OFFER", DocumentSnapshot.ServerTimestampBehavior.PREVIOUS));
        }
        if (documentSnapshot.contains("LAST_TIME_SHOW_VIP_POPUP"))
        {
            LastTimeShowVipPopup = UtilsBattle.parseObjectToTimestamp(documentSnapshot.get("LAST_TIME_SHOW_VIP_POPUP", DocumentSnapshot.ServerTimestampBehavior.PREVIOUS));
        }
        if (documentSnapshot.contains("LAST_TIME_SHOW_RENEW_POPUP"))
        {
            LastTimeShowRenewPopup = UtilsBattle.parseObjectToTimestamp(documentSnapshot.get("LAST_TIME_SHOW_RENEW_POPUP", DocumentSnapshot.ServerTimestampBehavior.PREVIOUS));
        }
        if (documentSnapshot.contains("LAST_TIME_SHOW_SPECIAL_POPUP"))
        {
            LastTimeShowSpecialPopup = UtilsBattle.parseObjectToTimestamp(documentSnapshot.get("LAST_TIME_SHOW_SPECIAL_POPUP", DocumentSnapshot.ServerTimestampBehavior.PREVIOUS));
        }
    }

    public void LogUserProfile(){
    }

}
