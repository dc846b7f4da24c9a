/*
 * Defers a request until the network is connected. checkAndWait sends at once when already online;
 * otherwise it listens for network changes and arms a timeout. Whichever of the two fires first
 * unregisters the listener, and the network path also cancels the timeout, so the subclass then
 * gets sendRequest or onTimeout.
 */
package com.belrazo.mepsdk.util;

import android.os.Handler;

import com.belrazo.core.MEPCoreManager;

public abstract class EarlyRequestSender {

    private final int timeoutMillis;
    /**
     * Created with no Looper argument, so it posts the timeout to the Looper of the thread that
     * constructs the sender, which must have one.
     */
    private final Handler handler = new Handler();
    private final MEPCoreManager coreManager = MEPCoreManager.getInstance();

    private final MEPCoreManager.OnNetworkStateChangedListener networkStateListener = new MEPCoreManager.OnNetworkStateChangedListener() {
        @Override
        public void onNetworkStateChanged(boolean isOn) {
            // A disconnect notification is ignored and the wait goes on until the timeout.
            if (isOn) {
                handler.removeCallbacks(timeoutRunnable);
                coreManager.unregisterNetworkStateChangedListener(networkStateListener);

                sendRequest();
            }
        }
    };

    private final Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            coreManager.unregisterNetworkStateChangedListener(networkStateListener);

            onTimeout();
        }
    };

    public EarlyRequestSender() {
        // Default wait of 5000 ms before giving up.
        this(5 * 1000);
    }

    private EarlyRequestSender(int timeoutMillis) {
        this.timeoutMillis = timeoutMillis;
    }

    /**
     * Network is connected, send the real request.
     */
    protected abstract void sendRequest();

    /**
     * Network did not connect before the timeout, the request will not be sent.
     */
    public void onTimeout() {
    }

    public void checkAndWait() {
        if (coreManager.isNetworkStateConnected()) {
            sendRequest();
        } else {
            coreManager.registerNetworkStateChangedListener(networkStateListener);
            handler.postDelayed(timeoutRunnable, timeoutMillis);
        }
    }
}
