/*
 * A mutable set of proxy settings: host, port, optional credentials and which of HTTP, HTTPS and
 * socket5 the proxy handles.
 */
package com.belrazo.mxtp;

/**
 * Proxy settings handed to the native transport with a join. Callers pass null for no proxy.
 */
public class NetworkProxy {
    public String proxy;
    public int port;
    public boolean authorization;
    public String name;
    public String pass;
    public boolean httpEnabled;
    public boolean httpsEnabled;
    public boolean socket5Enabled;

    public NetworkProxy() {
    }

    /**
     * The password is left out.
     */
    public String toString() {
        // The authorization flag is left out as well.
        return "NetworkProxy={[proxy=" + proxy + "] [port=" + port + "] [name=" + name
                + "] [http=" + httpEnabled + "] [https=" + httpsEnabled + "] [socket5=" + socket5Enabled + "]}";
    }
}
