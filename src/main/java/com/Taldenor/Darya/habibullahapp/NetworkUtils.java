/*
 * Answers whether the device has a connected network, through a static application context.
 * isAvailable depends on init having run first, because until then the context is null.
 */
package com.Taldenor.Darya.habibullahapp;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public final class NetworkUtils {
    // The application context, set by the audio cache when it is created.
    private static Context context;

    private NetworkUtils() {
    }

    static void init(Context context) {
        // The application context is kept rather than the context passed in, so no activity or
        // service is held beyond its life.
        NetworkUtils.context = context.getApplicationContext();
    }

    // True while the active network is connected.
    static boolean isAvailable() {
        ConnectivityManager manager =
            (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
