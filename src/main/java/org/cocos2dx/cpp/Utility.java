/*
 * Static getters report the device model, the OS release string, the country and the locale, each
 * read on demand. getCountryJNI reads the locale from the application's configuration through
 * ExtendApplication.getAppContext() and returns its localized country name. getLanguageJNI returns
 * the JVM default locale in language_COUNTRY form, such as en_US.
 */
package org.cocos2dx.cpp;

import android.content.res.Configuration;
import android.util.Log;

import java.util.Locale;

public class Utility {

    private final static String TAG = "xxxx";

    public static String getCurrentDeviceJNI() {
        return android.os.Build.MODEL;
    }

    public static String getCurrentDeviceVersionJNI() {
        return android.os.Build.VERSION.RELEASE;
    }

    public static String getCountryJNI() {
        Configuration configuration = ExtendApplication.getAppContext().getResources().getConfiguration();
        Locale locale = configuration.locale;
        String countryName = locale.getDisplayCountry();
        Log.d(TAG, "country: " + countryName);
        return countryName;
    }

    public static String getLanguageJNI() {
        Locale locale = Locale.getDefault();
        String localeString = locale.toString();
        Log.d("dev.two", "Locale Android: " + localeString);
        return localeString;
    }
}
