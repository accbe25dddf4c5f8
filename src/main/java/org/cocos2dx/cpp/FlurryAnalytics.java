/*
 * Forwards events and screen views to Flurry, both logged as plain named events.
 */
package org.cocos2dx.cpp;

import com.flurry.android.FlurryAgent;

public class FlurryAnalytics {
    public static void trackingEvent(String eventName) {
        FlurryAgent.logEvent(eventName);
    }

    public static void trackingPageview(String screenName) {
        FlurryAgent.logEvent(screenName);
    }
}
