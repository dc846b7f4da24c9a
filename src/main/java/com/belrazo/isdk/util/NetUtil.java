/*
 * Sorts the active connection into three states using ConnectivityManager's active network info;
 * the class has only static use, as its constructor is private.
 */
package com.belrazo.isdk.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * The device's current network connection.
 */
public class NetUtil {

    public enum NetState {
        NET_NO,
        NET_WIFI,
        NET_MOBILE
    }

    private NetUtil() {
    }

    /**
     * NET_NO when no network is connected, NET_WIFI on Wi-Fi, NET_MOBILE on any other network.
     */
    public static NetState isConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager is treated as no network rather than throwing.
        NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
        if (info == null || !info.isConnected()) {
            return NetState.NET_NO;
        }
        // Every connected type other than Wi-Fi, such as Ethernet or VPN, counts as NET_MOBILE.
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return NetState.NET_WIFI;
        }
        return NetState.NET_MOBILE;
    }
}
