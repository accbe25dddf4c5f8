package com.athena.utility;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;

/**
 * Reports verified in-app purchases to Adjust: a revenue event (amount, currency, de-duplicated by the
 * order id) and a business event describing the product, which carries no revenue so none is counted twice.
 */
public class AdjustAnalyticsHelper {
	public static final String REVENUE_EVENT_TOKEN = "iaprev";
	public static final String BUSINESS_EVENT_TOKEN = "iapbiz";

	public static void trackingRevenueEvent(double amount, String currency, String orderId, String sku) {
		AdjustEvent event = new AdjustEvent(REVENUE_EVENT_TOKEN);
		event.setRevenue(amount, currency);
		event.setOrderId(orderId);
		event.addCallbackParameter("sku", sku);
		Adjust.trackEvent(event);
	}

	public static void trackBusinessEvent(String productName, String sku, String currency, double amount,
			String orderId) {
		AdjustEvent event = new AdjustEvent(BUSINESS_EVENT_TOKEN);
		event.addCallbackParameter("product_name", productName);
		event.addCallbackParameter("sku", sku);
		event.addCallbackParameter("currency", currency);
		event.addCallbackParameter("amount", String.valueOf(amount));
		event.addCallbackParameter("order_id", orderId);
		Adjust.trackEvent(event);
	}
}
