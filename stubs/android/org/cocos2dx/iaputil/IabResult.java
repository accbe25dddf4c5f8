/*
 * Stand-in for the Google Play billing helper's IabResult (Google Play billing cannot be had here):
 * a response code (0 is success) and its message.
 */
package org.cocos2dx.iaputil;

import org.json.JSONException;
import org.json.JSONObject;

public class IabResult {
	private final int response;
	private final String message;

	IabResult(int response, String message) {
		this.response = response;
		this.message = message;
	}

	public boolean isSuccess() {
		return response == 0;
	}

	public boolean isFailure() {
		return !isSuccess();
	}

	public String toJsonString() {
		try {
			return new JSONObject().put("response", response).put("message", message).toString();
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}
}
