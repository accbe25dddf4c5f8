/*
 * Stand-in for the Facebook SDK's AppEventsLogger (the SDK cannot be had here): keeps the events and the
 * user id of the running app, in order, where a test can read them (events(), getUserID()).
 */
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;

import org.cocos2dx.host.StandIn;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Currency;
import java.util.List;

public class AppEventsLogger {
	public static final class Event {
		public final String name;
		public final Double valueToSum;
		public final Bundle parameters;

		Event(String name, Double valueToSum, Bundle parameters) {
			this.name = name;
			this.valueToSum = valueToSum;
			this.parameters = parameters;
		}
	}

	private static final List<Event> events = new ArrayList<>();
	private static String userId;
	private static Context owner;

	private AppEventsLogger() {
	}

	public static AppEventsLogger newLogger(Context context) {
		return new AppEventsLogger();
	}

	public void logEvent(String eventName) {
		record(new Event(eventName, null, null));
	}

	public void logEvent(String eventName, Bundle parameters) {
		record(new Event(eventName, null, parameters));
	}

	public void logEvent(String eventName, double valueToSum, Bundle parameters) {
		record(new Event(eventName, valueToSum, parameters));
	}

	public void logPurchase(BigDecimal purchaseAmount, Currency currency) {
		Bundle parameters = new Bundle();
		parameters.putString(AppEventsConstants.EVENT_PARAM_CURRENCY, currency.getCurrencyCode());
		record(new Event("fb_mobile_purchase", purchaseAmount.doubleValue(), parameters));
	}

	public static synchronized void setUserID(String id) {
		forThisApp();
		userId = id;
	}

	public static synchronized String getUserID() {
		forThisApp();
		return userId;
	}

	/** The events the running app logged, in order. */
	public static synchronized List<Event> events() {
		forThisApp();
		return new ArrayList<>(events);
	}

	private static synchronized void record(Event event) {
		forThisApp();
		events.add(event);
	}

	/** The record belongs to one app process: a new Application starts an empty one. */
	private static void forThisApp() {
		if (owner != StandIn.context()) {
			owner = StandIn.context();
			events.clear();
			userId = null;
		}
	}
}
