/*
 * Bridges Facebook login to the native game layer. init must run first: it stores the activity and
 * registers a callback manager. That manager posts success, cancel and error results to the
 * Cocos2d-x GL thread, where the native loggedInSuccessful or onLoginFail receives them. The
 * activity must forward its onActivityResult here so the callback manager can deliver those
 * results. The getters read the current access token directly.
 */
package org.cocos2dx.cpp;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.Arrays;

import org.cocos2dx.lib.Cocos2dxHelper;

public class Facebook {
    public static String TAG = "Facebook";
    private static Activity mActivity;
    private static CallbackManager mcallbackManager;

    public static void init(final Activity activity) {
        mActivity = activity;
        mcallbackManager = CallbackManager.Factory.create();
        // Cancel and error both reach native code as onLoginFail; only the error path logs a
        // message.
        LoginManager.getInstance().registerCallback(mcallbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                final String userId = loginResult.getAccessToken().getUserId();
                final String token = loginResult.getAccessToken().getToken();
                Log.i(TAG, "userId: " + userId);

                Cocos2dxHelper.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        loggedInSuccessful(userId, token);
                    }
                });
            }

            @Override
            public void onCancel() {
                Cocos2dxHelper.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        onLoginFail();
                    }
                });
            }

            @Override
            public void onError(FacebookException exception) {
                Log.e(TAG, exception.getMessage());
                Cocos2dxHelper.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        onLoginFail();
                    }
                });
            }
        });
    }

    /**
     * Posted to the stored activity's UI thread. Logging out first makes each call start a new
     * login with the public_profile and email read permissions, instead of reusing the current
     * session.
     */
    public static void login() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                logout();
                LoginManager.getInstance().logInWithReadPermissions(mActivity, Arrays.asList("public_profile", "email"));
            }
        });
    }

    public static void logout() {
        if (isLoggedIn()) {
            LoginManager.getInstance().logOut();
        }
    }

    /**
     * A token counts only when present and not expired; getUserId and getToken apply the same test
     * and return "" otherwise.
     */
    public static boolean isLoggedIn() {
        AccessToken token = AccessToken.getCurrentAccessToken();
        return token != null && !token.isExpired();
    }

    public static String getUserId() {
        AccessToken token = AccessToken.getCurrentAccessToken();
        if (token != null && !token.isExpired()) {
            return token.getUserId();
        }
        return "";
    }

    public static String getToken() {
        AccessToken token = AccessToken.getCurrentAccessToken();
        if (token != null && !token.isExpired()) {
            return token.getToken();
        }
        return "";
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        mcallbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Implemented in native code; the login callbacks above call them on the GL thread.
     */
    public static native void onLoginFail();
    public static native void loggedInSuccessful(String userId, String token);
}
