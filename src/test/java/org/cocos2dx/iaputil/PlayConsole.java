/*
 * Test glue: a test plays the Play console here, listing products for sale, which switches the billing
 * stand-in to paid for them (it sells nothing otherwise). Only tests can reach PlayStore's lists.
 */
package org.cocos2dx.iaputil;

import org.json.JSONException;
import org.json.JSONObject;

public final class PlayConsole {
	private PlayConsole() {
	}

	public static void sell(String sku, String title, long priceMicros, String currency) throws JSONException {
		PlayStore.products.put(sku, new SkuDetails(new JSONObject().put("productId", sku).put("type", "inapp")
				.put("title", title).put("price_amount_micros", priceMicros).put("price_currency_code", currency)
				.toString()));
	}

	/** Back to unpaid: nothing for sale, nothing owned. */
	public static void reset() {
		PlayStore.products.clear();
		PlayStore.owned.clear();
	}
}
