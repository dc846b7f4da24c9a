/*
 * Wraps a broadcast receiver for proxy changes. create builds the listener, and start registers
 * the receiver once; after that, every matching broadcast calls the delegate.
 */
package com.belrazo.meetsdk.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Proxy;

/**
 * Tells its delegate when the system's proxy settings change (the PROXY_CHANGE broadcast).
 */
public class ProxyChangeListener {

    public interface Delegate {
        void proxySettingsChanged();
    }

    private final Context context;
    private final Delegate delegate;
    private BroadcastReceiver receiver;

    private ProxyChangeListener(Context context, Delegate delegate) {
        // The application context is kept so that registration does not tie the listener to an
        // activity; the given context must not be null.
        this.context = context.getApplicationContext();
        this.delegate = delegate;
    }

    public static ProxyChangeListener create(Context context, Delegate delegate) {
        return new ProxyChangeListener(context, delegate);
    }

    /**
     * Starts listening; a second call does nothing.
     */
    public void start() {
        if (receiver != null) {
            return;
        }
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The action is checked again inside the receiver, and a null delegate turns
                // broadcasts into a no-op.
                if (Proxy.PROXY_CHANGE_ACTION.equals(intent.getAction()) && delegate != null) {
                    delegate.proxySettingsChanged();
                }
            }
        };
        context.registerReceiver(receiver, new IntentFilter(Proxy.PROXY_CHANGE_ACTION));
    }
}
