/*
 * The C++ game's side of ShopServer's native methods (the game is not here): a Robolectric shadow that
 * records each call, in order, with its arguments; the natives that return a value answer what the caller set.
 */
package org.cocos2dx.host;

import org.cocos2dx.battle.ShopServer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(ShopServer.class)
public class ShadowShopServer {
	@Implementation
	protected static void OnCompletedLoadShopSpecialProfile(boolean result) {
		NativeRecord.record("OnCompletedLoadShopSpecialProfile", result);
	}

	@Implementation
	protected static void OnShopDataChanged() {
		NativeRecord.record("OnShopDataChanged");
	}
}
