/*
 * Mutable holder of proxy options with public fields: the enabled protocols, host and port, and a
 * user name and password kept alongside the authentication flag.
 */
package com.belrazo.isdk;

/**
 * Proxy settings handed to the native core, at init (BinderSdkConfig.proxyConfig) or with
 * MxBinderSdk.reconnectWithProxy.
 */
public class BinderSdkProxyConfig {
    public boolean httpEnabled;
    public boolean httpsEnabled;
    public boolean socket5Enabled;
    public boolean isSuccessed;
    public int tryCounts;
    public String proxy;
    public int port;
    public boolean authentication;
    public String name;
    public String pass;

    public BinderSdkProxyConfig() {
    }

    /**
     * The password is left out.
     */
    public String toString() {
        // Prints the user name but never pass, so this output can go into logs.
        return "BinderSdkProxyConfig={[proxy=" + proxy + "] [port=" + port + "] [http=" + httpEnabled
                + "] [https=" + httpsEnabled + "] [socket5=" + socket5Enabled + "] [authentication="
                + authentication + "] [name=" + name + "]}";
    }
}
