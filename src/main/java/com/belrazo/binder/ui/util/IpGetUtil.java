/*
 * Walks the device's network interfaces in the order the system lists them and returns the first
 * IPv4 address that is not loopback, so IPv6 addresses never qualify.
 */
package com.belrazo.binder.ui.util;

import android.content.Context;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

/**
 * The device's own IPv4 address.
 */
public class IpGetUtil {

    /**
     * The first non-loopback IPv4 address of the device's network interfaces; "" when there is
     * none.
     */
    public static String getIPAddress(Context context) {
        try {
            // getNetworkInterfaces can return null when there is no interface. Collections.list
            // then throws the NullPointerException caught below, which also yields the empty
            // string.
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (SocketException | NullPointerException e) {
            return "";
        }
        return "";
    }
}
