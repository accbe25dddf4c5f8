/*
 * Wraps Firebase Analytics and Dynamic Links for the game activity, and init keeps one shared
 * instance. onResume checks the launch intent for a dynamic link and hands any invite code to
 * native code on the GL thread. The generate methods build invite links that carry a room code in
 * an inviteCode query parameter. They return either a long link directly or a short link through
 * the GenerateShortlyLink callback. The analytics methods pass straight through to
 * FirebaseAnalytics.
 */
package org.cocos2dx.cpp;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.dynamiclinks.DynamicLink;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;
import com.google.firebase.dynamiclinks.ShortDynamicLink;

import org.cocos2dx.battle.BattleModeDefine;
import org.cocos2dx.lib.Cocos2dxHelper;

public class FirebaseUtil {
    public static String TAG = "FirebaseUtil";
    /**
     * Place code passed to callbackPlaceToOpen when an opened link carries an invite code.
     */
    public static final int OPEN_INPUT_CODE_PWF = 1;

    /**
     * The dev host and prefix are chosen when BattleModeDefine.GAMESERVER_COMPLETEMATCHES_ROOT
     * contains "_Dev" or "_Test"; the production pair is used otherwise.
     */
    public static final String DOMAIN_WB_WEBSITE_PREFIX_DEV = "https://links-dev.example";
    public static final String DOMAIN_WB_WEBSITE_LINK_DEV = "https://game-site.example";
    public static final String DOMAIN_WB_WEBSITE_PREFIX = "https://links-prod.example";
    public static final String DOMAIN_WB_WEBSITE_LINK = "https://game-site.example";

    /**
     * Android package and iOS bundle identifiers attached to generated links so each platform
     * opens this app.
     */
    public static final String BUNDLE_IDENTIFIER_ADNROID = "com.example.app";
    public static final String BUNDLE_IDENTIFIER_IOS = "com.example.app";

    /**
     * Set once by init: the first activity passed wins, and later init calls return this instance
     * unchanged.
     */
    private static FirebaseUtil mInstance;

    private AppActivity mAppActivity;
    private FirebaseAnalytics mFirebaseAnalytics = null;
    private FirebaseDynamicLinks mFirebaseDynamicLinks =null;

    /**
     * Receives the result of the asynchronous short-link builders: the short and preview URIs on
     * success, or a bare failure notice.
     */
    public interface GenerateShortlyLink {
        void generateShortlyLinkSuccess(Uri uShort, Uri preview);
        void generateShortlyLinkFailure();
    }

    public FirebaseUtil(AppActivity activity) {
        Log.d(TAG, "Init FirebaseUtil");
        mAppActivity = activity;
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(activity);
        mFirebaseDynamicLinks = FirebaseDynamicLinks.getInstance();
    }

    //when user open app by link deeplink
    public void onResume(){
        // Checks the intent currently set on the activity; the success listener is scoped to the
        // activity, and failures are only logged.
        if (mFirebaseDynamicLinks != null){
            Intent intent = mAppActivity.getIntent();
            mFirebaseDynamicLinks
                    .getDynamicLink(intent)
                    .addOnSuccessListener(mAppActivity, new OnSuccessListener<PendingDynamicLinkData>() {
                        @Override
                        public void onSuccess(PendingDynamicLinkData pendingDynamicLinkData) {
                            Log.d(TAG, "getDynamicLink:onSuccess");
                            // Get deep link from result (may be null if no link is found)
                            Uri deepLink = null;
                            if (pendingDynamicLinkData != null) {
                                deepLink = pendingDynamicLinkData.getLink();
                            }

                            // Pass the invite code from the link to the game
                            if (deepLink != null) {
                                Log.i(TAG, deepLink.toString());
                                final String inviteCode = getInviteCode(deepLink);
                                // An empty code, including one from a link without a query, is
                                // ignored, so native code is not asked to open the invite input.
                                if (!inviteCode.isEmpty()){
                                    Cocos2dxHelper.runOnGLThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            callbackPlaceToOpen(OPEN_INPUT_CODE_PWF, inviteCode);
                                        }
                                    });
                                }
                            }

                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {
                            Log.e(TAG, "getDynamicLink:onFailure: " + e.toString());
                        }
                    });
        }


    }

    /**
     * Strips the literal "inviteCode=" from the whole query string. So "inviteCode=R42" gives
     * "R42", but "inviteCode=R42&x=1" gives "R42&x=1"; a link with no query gives "".
     */
    public static String getInviteCode(Uri deepLink){
        String includeUrl = deepLink.getQuery();
        if (includeUrl != null){
            return includeUrl.replace("inviteCode=","");
        }
        return "";
    }

    public static FirebaseUtil init(AppActivity activity) {
        if (mInstance == null) {
            mInstance = new FirebaseUtil(activity);
        }
        return mInstance;
    }

    /**
     * Thin pass-throughs to FirebaseAnalytics; setCurrentScreen below passes a null class
     * override, so the activity's class name is used as the screen class.
     */
    public void setUserId(String userId) {
        mFirebaseAnalytics.setUserId(userId);
    }

    public void logEvent(String eventName, Bundle bundle) {
        mFirebaseAnalytics.logEvent(eventName, bundle);
    }

    public void setCurrentScreen(String screenName) {
        mFirebaseAnalytics.setCurrentScreen(mAppActivity, screenName, null);
    }

    public void setUserProperty(String name, String value) {
        mFirebaseAnalytics.setUserProperty(name, value);
    }


    /**
     * Builds the long dynamic link locally, with no network call, by wrapping
     * "<site>?inviteCode=<roomCode>" in the chosen prefix. The room code is concatenated without
     * encoding. Example: room code R42 gives a link whose target ends in ?inviteCode=R42.
     */
    public Uri generateContentLinkRoomCode(String roomCode){
        String domainCodeUrl = BattleModeDefine.GAMESERVER_COMPLETEMATCHES_ROOT.contains("_Dev") || BattleModeDefine.GAMESERVER_COMPLETEMATCHES_ROOT.contains("_Test") ? DOMAIN_WB_WEBSITE_LINK_DEV: DOMAIN_WB_WEBSITE_LINK;
        String domainCodePrefix = BattleModeDefine.GAMESERVER_COMPLETEMATCHES_ROOT.contains("_Dev") || BattleModeDefine.GAMESERVER_COMPLETEMATCHES_ROOT.contains("_Test") ? DOMAIN_WB_WEBSITE_PREFIX_DEV : DOMAIN_WB_WEBSITE_PREFIX;

        String uri = domainCodeUrl + "?inviteCode=" + roomCode;
        Uri dynamicLinkUri = Uri.parse(uri);
        FirebaseDynamicLinks dynamicLinks = FirebaseDynamicLinks.getInstance();

        // Build dynamic link
        DynamicLink dynamicLink = dynamicLinks.createDynamicLink()
                .setLink(dynamicLinkUri)
                .setDomainUriPrefix(domainCodePrefix)
                .setIosParameters(new DynamicLink.IosParameters.Builder(BUNDLE_IDENTIFIER_IOS).build())
                .setAndroidParameters(
                        new DynamicLink.AndroidParameters.Builder(BUNDLE_IDENTIFIER_ADNROID)
                                .build())
                .buildDynamicLink();
        return dynamicLink.getUri();
    }

    /**
     * Builds the same link as generateContentLinkRoomCode but asks the Dynamic Links service to
     * shorten it. The callback fires later on the activity's main thread. If the activity stops
     * first, the activity-scoped listener is removed and the callback never runs.
     */
    public void generateContentLinkRoomCodeShortly(String roomCode, final GenerateShortlyLink callback){
        String domainCodeUrl = BattleModeDefine.GAMESERVER_COMPLETEMATCHES_ROOT.contains("_Dev") || BattleModeDefine.GAMESERVER_COMPLETEMATCHES_ROOT.contains("_Test") ? DOMAIN_WB_WEBSITE_LINK_DEV: DOMAIN_WB_WEBSITE_LINK;
        String domainCodePrefix = BattleModeDefine.GAMESERVER_COMPLETEMATCHES_ROOT.contains("_Dev") || BattleModeDefine.GAMESERVER_COMPLETEMATCHES_ROOT.contains("_Test") ? DOMAIN_WB_WEBSITE_PREFIX_DEV : DOMAIN_WB_WEBSITE_PREFIX;

        String uri = domainCodeUrl + "?inviteCode=" + roomCode;
        Uri dynamicLinkUri = Uri.parse(uri);
        FirebaseDynamicLinks dynamicLinks = FirebaseDynamicLinks.getInstance();
        // Build dynamic link
        com.google.firebase.dynamiclinks.DynamicLink.Builder builder = dynamicLinks.createDynamicLink()
                .setLink(dynamicLinkUri)
                .setDomainUriPrefix(domainCodePrefix)
                .setIosParameters(new DynamicLink.IosParameters.Builder(BUNDLE_IDENTIFIER_IOS).build())
                .setAndroidParameters(
                        new DynamicLink.AndroidParameters.Builder(BUNDLE_IDENTIFIER_ADNROID)
                                .build());
        builder.buildShortDynamicLink()
                .addOnCompleteListener(mAppActivity, new OnCompleteListener<ShortDynamicLink>() {
                    @Override
                    public void onComplete(Task<ShortDynamicLink> task) {
                        if (task.isSuccessful()) {
                            // Short link created
                            Uri shortLink = task.getResult().getShortLink();
                            Uri flowchartLink = task.getResult().getPreviewLink();

                            callback.generateShortlyLinkSuccess(shortLink, flowchartLink);
                        } else {
                            callback.generateShortlyLinkFailure();
                        }
                    }
                });
    }

    /**
     * Treats its argument as a complete long link and shortens it as given, adding no domain,
     * inviteCode parameter or app identifiers.
     */
    public void generateContentLinkRoomCodeShortly2(String roomCode, final GenerateShortlyLink callback){
        FirebaseDynamicLinks dynamicLinks = FirebaseDynamicLinks.getInstance();

        // Build dynamic link
        com.google.firebase.dynamiclinks.DynamicLink.Builder builder = dynamicLinks.createDynamicLink()
                .setLongLink(Uri.parse(roomCode));

        builder.buildShortDynamicLink()
                .addOnCompleteListener(mAppActivity, new OnCompleteListener<ShortDynamicLink>() {
                    @Override
                    public void onComplete(Task<ShortDynamicLink> task) {
                        if (task.isSuccessful()) {
                            // Short link created
                            Uri shortLink = task.getResult().getShortLink();
                            Uri flowchartLink = task.getResult().getPreviewLink();

                            callback.generateShortlyLinkSuccess(shortLink, flowchartLink);
                        } else {
                            callback.generateShortlyLinkFailure();
                        }
                    }
                });
    }

    /**
     * Implemented in native code; onResume calls callbackPlaceToOpen on the GL thread.
     */
    public static native void callbackPlaceToOpen(int place, String inviteCode);
    public static native void callbackRoomCodeLink(String roomCode, String link);
}
