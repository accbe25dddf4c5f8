/*
 * Stand-in for the Facebook SDK's LoginManager (the SDK cannot be had here): a login starts the login screen
 * for a result; the result handed back to the activity decides success (user id and token), cancel or error.
 */
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.internal.CallbackManagerImpl;

import java.util.ArrayList;
import java.util.Collection;

public class LoginManager {
	/** The login screen's intent action and the request code it is started with. */
	public static final String ACTION_LOGIN = "com.facebook.login.LOGIN";
	public static final int REQUEST_CODE = 0xface;
	/** Extras: the asked permissions (sent); user id, token, its life in seconds, an error message (returned). */
	public static final String EXTRA_PERMISSIONS = "permissions";
	public static final String EXTRA_USER_ID = "user_id";
	public static final String EXTRA_TOKEN = "access_token";
	public static final String EXTRA_EXPIRES_IN = "expires_in";
	public static final String EXTRA_ERROR = "error";

	private static final long DEFAULT_LIFE_SECONDS = 60L * 24 * 3600;
	private static final LoginManager instance = new LoginManager();

	public static LoginManager getInstance() {
		return instance;
	}

	public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
		((CallbackManagerImpl) callbackManager).registerCallback(REQUEST_CODE, (resultCode, data) -> finish(resultCode, data, callback));
	}

	public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
		Intent intent = new Intent(ACTION_LOGIN).putStringArrayListExtra(EXTRA_PERMISSIONS, new ArrayList<>(permissions));
		activity.startActivityForResult(intent, REQUEST_CODE);
	}

	public void logOut() {
		AccessToken.setCurrentAccessToken(null);
	}

	private static boolean finish(int resultCode, Intent data, FacebookCallback<LoginResult> callback) {
		String error = data == null ? null : data.getStringExtra(EXTRA_ERROR);
		String userId = data == null ? null : data.getStringExtra(EXTRA_USER_ID);
		String token = data == null ? null : data.getStringExtra(EXTRA_TOKEN);
		if (error != null) {
			callback.onError(new FacebookException(error));
		} else if (resultCode == Activity.RESULT_OK && userId != null && token != null) {
			long life = data.getLongExtra(EXTRA_EXPIRES_IN, DEFAULT_LIFE_SECONDS);
			AccessToken accessToken = new AccessToken(token, userId, System.currentTimeMillis() + life * 1000);
			AccessToken.setCurrentAccessToken(accessToken);
			callback.onSuccess(new LoginResult(accessToken));
		} else if (resultCode == Activity.RESULT_CANCELED) {
			callback.onCancel();
		} else {
			callback.onError(new FacebookException("Login returned no access token"));
		}
		return true;
	}
}
