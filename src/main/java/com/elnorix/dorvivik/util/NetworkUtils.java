/*
 * Reports whether the device has a connected active network, reading the connectivity service
 * through the application's static context.
 */
package com.elnorix.dorvivik.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.dorvivik.app.MainApplication;

public final class NetworkUtils {

    public enum NetworkType {
        NETWORK_WIFI,
        NETWORK_4G,
        NETWORK_3G,
        NETWORK_2G,
        NETWORK_UNKNOWN,
        NETWORK_NO,
    }

    public static boolean isNetworkConnected() {
        NetworkInfo info = getNetworkInfo();
        // Returns false when there is no connectivity manager or no active network.
        return ((info != null) ? info.isConnected() : false);
    }

    private static NetworkInfo getNetworkInfo() {
        ConnectivityManager cm = (ConnectivityManager) MainApplication.appContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return null;
        } else {
            return cm.getActiveNetworkInfo();
        }
    }
}
