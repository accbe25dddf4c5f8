/*
 * Stand-in glue, not part of the app: Google Play's side of the billing stand-in. Nothing is for sale here
 * (unpaid); only a test class in this package may list products, which makes them buyable. It keeps the
 * purchases the device's account owns and the tokens it issued, which the Adjust stand-in checks.
 */
package org.cocos2dx.iaputil;

import org.cocos2dx.host.StandIn;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

public final class PlayStore {
	static final Map<String, SkuDetails> products = new HashMap<>();
	static final Map<String, Purchase> owned = new LinkedHashMap<>();
	private static final Map<String, String> issuedTokens = new HashMap<>();
	private static final Random random = new Random();

	private PlayStore() {
	}

	/** Whether this store issued the token for a purchase of the sku. */
	public static synchronized boolean issued(String sku, String token) {
		return sku != null && sku.equals(issuedTokens.get(token));
	}

	static synchronized Purchase charge(String sku, String payload) {
		String token = UUID.randomUUID().toString();
		try {
			String json = new JSONObject()
					.put("orderId", String.format("GPA.%04d-%04d-%04d-%05d", random.nextInt(10000),
							random.nextInt(10000), random.nextInt(10000), random.nextInt(100000)))
					.put("packageName", StandIn.context().getPackageName()).put("productId", sku)
					.put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
					.put("developerPayload", payload).put("purchaseToken", token).toString();
			Purchase purchase = new Purchase("inapp", json, "");
			owned.put(sku, purchase);
			issuedTokens.put(token, sku);
			return purchase;
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Consumes an owned purchase (same sku and token); false when it is not owned. */
	static synchronized boolean consume(Purchase purchase) {
		Purchase mine = owned.get(purchase.getSku());
		if (mine == null || !mine.getToken().equals(purchase.getToken())) {
			return false;
		}
		owned.remove(purchase.getSku());
		return true;
	}
}
