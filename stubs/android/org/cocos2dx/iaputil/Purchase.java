/*
 * Stand-in for the Google Play billing helper's Purchase (Google Play billing cannot be had here): a purchase
 * read from Play's purchase JSON, as the store issued it or as the game hands it back.
 */
package org.cocos2dx.iaputil;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase {
	private final String itemType;
	private final String originalJson;
	private final String signature;
	private final String orderId;
	private final String sku;
	private final String developerPayload;
	private final String token;

	public Purchase(String itemType, String jsonPurchaseInfo, String signature) throws JSONException {
		JSONObject json = new JSONObject(jsonPurchaseInfo);
		this.itemType = itemType;
		this.originalJson = jsonPurchaseInfo;
		this.signature = signature;
		orderId = json.optString("orderId");
		sku = json.optString("productId");
		developerPayload = json.optString("developerPayload");
		token = json.optString("token", json.optString("purchaseToken"));
	}

	public String getItemType() {
		return itemType;
	}

	public String getOriginalJson() {
		return originalJson;
	}

	public String getSignature() {
		return signature;
	}

	public String getOrderId() {
		return orderId;
	}

	public String getSku() {
		return sku;
	}

	public String getDeveloperPayload() {
		return developerPayload;
	}

	public String getToken() {
		return token;
	}
}
