/*
 * Stand-in for the Google Play billing helper's SkuDetails (Google Play billing cannot be had here): a
 * product's listing read from Play's JSON (productId, title, price_amount_micros, price_currency_code).
 */
package org.cocos2dx.iaputil;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails {
	final String json;
	private final String sku;
	private final String title;
	private final long priceAmountMicros;
	private final String priceCurrencyCode;

	SkuDetails(String jsonSkuDetails) throws JSONException {
		JSONObject o = new JSONObject(jsonSkuDetails);
		json = jsonSkuDetails;
		sku = o.optString("productId");
		title = o.optString("title");
		priceAmountMicros = o.optLong("price_amount_micros");
		priceCurrencyCode = o.optString("price_currency_code");
	}

	public String getSku() {
		return sku;
	}

	public String getTitle() {
		return title;
	}

	public long getPriceAmountMicros() {
		return priceAmountMicros;
	}

	public String getPriceCurrencyCode() {
		return priceCurrencyCode;
	}
}
