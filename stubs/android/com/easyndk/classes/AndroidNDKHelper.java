/*
 * Stand-in for EasyNDK's AndroidNDKHelper (its C++ half is the game, not here): messages sent to the C++
 * side land in the native-side record with their JSON parameters.
 */
package com.easyndk.classes;

import org.cocos2dx.host.NativeRecord;
import org.json.JSONObject;

public class AndroidNDKHelper {
	/** The receiver of the C++ side's calls into Java; with no C++ side, none come. */
	public static void SetNDKReceiver(Object callbackTarget) {
	}

	public static void SendMessageWithParameters(String methodToCall, JSONObject paramList) {
		NativeRecord.record(methodToCall, paramList.toString());
	}
}
