/*
 * Reports whether the device's active network offers internet capability or runs over a VPN
 * transport, using the application context's ConnectivityManager, and returns false when there is
 * no active network or its capabilities are unavailable.
 */
package org.cocos2dx.cpp;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

public class Network {

    /**
     * Checks whether the active network offers internet access or is a VPN.
     */
    public static boolean isNetworkAvailableJNI() {
        final ConnectivityManager connectivityManager = (ConnectivityManager) ExtendApplication.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        final android.net.Network network = connectivityManager.getActiveNetwork();
        if (network != null) {

            final NetworkCapabilities capabilities = connectivityManager.getNetworkCapabilities(network);
            // Missing capabilities are treated as no connection.
            if (capabilities == null) return false;

            return (capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN));
            
        } else return false;
    }


}
