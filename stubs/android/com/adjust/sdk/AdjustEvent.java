/*
 * Stand-in for the Adjust SDK's AdjustEvent (the SDK cannot be had here): an event token with its revenue,
 * order id and callback parameters; toString shows them all.
 */
package com.adjust.sdk;

import java.util.LinkedHashMap;
import java.util.Map;

public class AdjustEvent {
	private final String eventToken;
	private final Map<String, String> callbackParameters = new LinkedHashMap<>();
	private Double revenue;
	private String currency;
	private String orderId;

	public AdjustEvent(String eventToken) {
		this.eventToken = eventToken;
	}

	public void setRevenue(double revenue, String currency) {
		this.revenue = revenue;
		this.currency = currency;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public void addCallbackParameter(String key, String value) {
		callbackParameters.put(key, value);
	}

	@Override
	public String toString() {
		return eventToken + (revenue == null ? "" : " " + revenue + " " + currency)
				+ (orderId == null ? "" : " order " + orderId) + " " + callbackParameters;
	}
}
