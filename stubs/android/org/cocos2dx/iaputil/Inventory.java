/*
 * Stand-in for the Google Play billing helper's Inventory (Google Play billing cannot be had here): the
 * purchases owned and the product details found by one query; toJsonString is what the game reads.
 */
package org.cocos2dx.iaputil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

public class Inventory {
	final Map<String, SkuDetails> skus = new LinkedHashMap<>();
	final Map<String, Purchase> purchases = new LinkedHashMap<>();

	public boolean hasPurchase(String sku) {
		return purchases.containsKey(sku);
	}

	public Purchase getPurchase(String sku) {
		return purchases.get(sku);
	}

	public SkuDetails getSkuDetails(String sku) {
		return skus.get(sku);
	}

	/** {"purchases":[{"itemType","purchaseJson","signature"}...],"skuDetails":[Play's product JSON...]} */
	public String toJsonString() {
		try {
			JSONArray owned = new JSONArray();
			for (Purchase p : purchases.values()) {
				owned.put(new JSONObject().put("itemType", p.getItemType()).put("purchaseJson", p.getOriginalJson())
						.put("signature", p.getSignature()));
			}
			JSONArray details = new JSONArray();
			for (SkuDetails d : skus.values()) {
				details.put(new JSONObject(d.json));
			}
			return new JSONObject().put("purchases", owned).put("skuDetails", details).toString();
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}
}
