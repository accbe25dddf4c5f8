/*
 * Stand-in for cocos2d-x's Cocos2dxHelper (the engine is not here). The main looper stands for the GL
 * thread; the user defaults live in Cocos2dxPrefsFile, as the engine keeps them.
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import org.cocos2dx.host.StandIn;

public class Cocos2dxHelper {
	private static final String PREFS_NAME = "Cocos2dxPrefsFile";

	public static void runOnGLThread(Runnable runnable) {
		StandIn.post(runnable);
	}

	private static SharedPreferences prefs() {
		return StandIn.context().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public static int getIntegerForKey(String key, int defaultValue) {
		return prefs().getInt(key, defaultValue);
	}

	public static String getStringForKey(String key, String defaultValue) {
		return prefs().getString(key, defaultValue);
	}

	public static String getCocos2dxPackageName() {
		return StandIn.context().getPackageName();
	}

	public static String getVersion() {
		try {
			Context context = StandIn.context();
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}
}
