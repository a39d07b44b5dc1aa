/*
 * Answers two questions about the current default network through the system ConnectivityManager,
 * fetching its info afresh on every call.
 */
package com.britetro.barakat.image;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Reads the state of the active network.
 */
public class NetworkUtils {

    /** True when there is an active network that is available. */
    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        // No active network gives null and therefore false rather than an exception; available and
        // connected are separate checks.
        return info != null && info.isAvailable();
    }

    /** True when the active network is connected. */
    public static boolean isConnected(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        return info != null && info.isConnected();
    }

    private static NetworkInfo getActiveNetwork(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager.getActiveNetworkInfo();
    }
}
