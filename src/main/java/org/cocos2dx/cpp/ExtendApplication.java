package org.cocos2dx.cpp;

import android.app.Application;
import android.content.Context;

/**
 * The game's Application. It keeps the application context for the static JNI helpers
 * (Utility, Network) that have no activity at hand.
 */
public class ExtendApplication extends Application {
    private static Context appContext;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
    }

    public static Context getAppContext() {
        return appContext;
    }
}
