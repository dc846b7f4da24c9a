/*
 * Keeps one process-wide proxy record for the server URL. initWithTargetUrl stores the URL,
 * resetProxyInfo asks Java's default ProxySelector for it and turns the first usable answer into a
 * NetworkProxy, and getProxy hands that record out. Credentials live apart from the proxy and are
 * copied onto the current record whenever they change or a new record is built, so the two can be
 * set in either order. All public methods synchronize on the single instance.
 */
package com.belrazo.meetsdk.util;

import android.text.TextUtils;

import com.belrazo.mxtp.NetworkProxy;
import com.belrazo.util.Log;

import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.List;

/**
 * The HTTP proxy the system uses for the server's URL, as the media engines and HTTP clients
 * need it. resetProxyInfo reads the system setting again; credentials given with setUserNamePass
 * are kept in memory and go with every proxy until clearPreference.
 */
public class MXProxyInfoUtil {
    private static final String TAG = "MXProxyInfoUtil";

    private static final MXProxyInfoUtil instance = new MXProxyInfoUtil();

    private String targetUrl;
    private String userName;
    private String password;
    private NetworkProxy proxy;

    private MXProxyInfoUtil() {
    }

    public static MXProxyInfoUtil getInstance() {
        return instance;
    }

    /**
     * @param targetUrl the URL whose proxy is looked up
     * @param encoder   the app's encoder name; the proxy lookup does not need it
     */
    public synchronized void initWithTargetUrl(String targetUrl, String encoder) {
        // Only stores the URL; getProxy keeps returning the old record until resetProxyInfo runs.
        this.targetUrl = targetUrl;
    }

    /**
     * The current proxy, or null when the system uses none for the target URL.
     */
    public synchronized NetworkProxy getProxy() {
        return proxy;
    }

    public synchronized void setUserNamePass(String userName, String password) {
        this.userName = userName;
        this.password = password;
        if (proxy != null) {
            applyCredentials(proxy);
        }
    }

    /**
     * Forgets the credentials.
     */
    public synchronized void clearPreference() {
        userName = null;
        password = null;
        if (proxy != null) {
            applyCredentials(proxy);
        }
    }

    /**
     * Reads the system's proxy for the target URL again; getProxy then returns a new object.
     */
    public synchronized void resetProxyInfo() {
        // Cleared first so that an empty URL, a missing selector, a null list or a failed lookup
        // all leave getProxy returning null rather than a stale record.
        proxy = null;
        if (TextUtils.isEmpty(targetUrl)) {
            return;
        }
        try {
            ProxySelector selector = ProxySelector.getDefault();
            if (selector == null) {
                return;
            }
            List<Proxy> proxies = selector.select(URI.create(targetUrl));
            if (proxies == null) {
                return;
            }
            for (Proxy p : proxies) {
                SocketAddress address = p.address();
                // Direct connections and addresses that are not host-and-port are skipped, and the
                // first remaining entry wins. An HTTP entry on port 8080 gives port 8080 with the
                // HTTP and HTTPS flags on and SOCKS off; a SOCKS entry gives the reverse.
                if (p.type() == Proxy.Type.DIRECT || !(address instanceof InetSocketAddress)) {
                    continue;
                }
                InetSocketAddress inetAddress = (InetSocketAddress) address;
                NetworkProxy networkProxy = new NetworkProxy();
                // getHostString gives the host as configured, without a reverse lookup.
                networkProxy.proxy = inetAddress.getHostString();
                networkProxy.port = inetAddress.getPort();
                networkProxy.httpEnabled = p.type() == Proxy.Type.HTTP;
                networkProxy.httpsEnabled = p.type() == Proxy.Type.HTTP;
                networkProxy.socket5Enabled = p.type() == Proxy.Type.SOCKS;
                applyCredentials(networkProxy);
                proxy = networkProxy;
                break;
            }
        } catch (Exception e) {
            Log.e(TAG, "resetProxyInfo: failed to read the proxy of {}, e={}", targetUrl, e);
        }
        Log.i(TAG, "resetProxyInfo: proxy={}", proxy);
    }

    private void applyCredentials(NetworkProxy networkProxy) {
        networkProxy.name = userName;
        networkProxy.pass = password;
        // Authorization is on only for a non-empty user name; a password alone does not turn it
        // on.
        networkProxy.authorization = !TextUtils.isEmpty(userName);
    }
}
