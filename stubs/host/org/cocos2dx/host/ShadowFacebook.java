/*
 * The C++ game's side of Facebook's native methods (the game is not here): a Robolectric shadow that
 * records each call, in order, with its arguments; the natives that return a value answer what the caller set.
 */
package org.cocos2dx.host;

import org.cocos2dx.cpp.Facebook;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(Facebook.class)
public class ShadowFacebook {
	@Implementation
	protected static void onLoginFail() {
		NativeRecord.record("onLoginFail");
	}

	@Implementation
	protected static void loggedInSuccessful(String userId, String token) {
		NativeRecord.record("loggedInSuccessful", userId, token);
	}
}
