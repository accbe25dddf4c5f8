/*
 * The C++ game's side of InAppPurchase's native methods (the game is not here): a Robolectric shadow that
 * records each call, in order, with its arguments; the natives that return a value answer what the caller set.
 */
package org.cocos2dx.host;

import org.cocos2dx.cpp.InAppPurchase;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(InAppPurchase.class)
public class ShadowInAppPurchase {
	@Implementation
	protected static void nativeCallback(String callback, Object[] obj) {
		NativeRecord.record("nativeCallback", callback, obj);
	}
}
