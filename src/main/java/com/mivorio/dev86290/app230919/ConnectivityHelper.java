/*
 * Asks the system ConnectivityManager for its active network and reports true only when one exists
 * and is connected.
 */
package com.mivorio.dev86290.app230919;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Whether the device has a network connection, as the ConnectivityManager tells.
 */
public final class ConnectivityHelper {
    private ConnectivityHelper() {
    }

    public static boolean isConnected(final Context context) {
        final ConnectivityManager manager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing manager is treated the same as having no active network.
        final NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        // A network that exists but is still connecting or disconnected counts as not connected.
        return info != null && info.isConnected();
    }
}
