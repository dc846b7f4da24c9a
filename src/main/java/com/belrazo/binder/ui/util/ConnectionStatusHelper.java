/*
 * Turns the SDK's connection-state events into small integer codes passed to an
 * `Interactor.Callback`. Register a callback to add a listener to the SDK obtained at
 * construction. Call `cleanup` to remove that listener again. The listener is kept in a field so
 * `cleanup` can find and remove it.
 */
package com.belrazo.binder.ui.util;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.isdk.MxBinderSdk;

public class ConnectionStatusHelper {

    private final MxBinderSdk sdk;
    private MxBinderSdk.OnConnectionStateListener connectionListener;

    public ConnectionStatusHelper(){
        sdk = SdkFactory.getBinderSdk();
    }

    /**
     * A second call, or a call before any registration, does nothing because the field is cleared
     * after removal.
     */
    public void cleanup() {
        if (connectionListener != null) {

            sdk.removeConnectionStateListener(connectionListener);

            connectionListener = null;
        }
    }

    /**
     * The callback is captured by the listener, and its null check runs on every event rather than
     * once here. The error reason and type the SDK supplies are not passed on.
     */
    public void registerConnectionStatusCallback(Interactor.Callback<Integer> statusCallback) {
        // reports 0 = none, 1 = connected, 2 = disconnected, 3 = connecting
        connectionListener = new MxBinderSdk.OnConnectionStateListener() {

            @Override
            public void onConnectionStateChanged(MxBinderSdk.ConnectionState state, MxBinderSdk.ConnectionErrorReason reason, MxBinderSdk.ConnectionErrorType type) {
                switch (state) {
                    case NONE:
                        if (statusCallback != null) {
                            statusCallback.onCompleted(0);
                        }
                        break;
                    case CONNECTED:
                        if (statusCallback != null) {
                            statusCallback.onCompleted(1);
                        }
                        break;
                    case DISCONNECTED:
                        if (statusCallback != null) {
                            statusCallback.onCompleted(2);
                        }
                        break;
                    case CONNECTING:
                    // Both connecting and reconnecting report the same code 3. A state not listed
                    // here produces no callback.
                    case RECONNECTING:
                        if (statusCallback != null) {
                            statusCallback.onCompleted(3);
                        }
                        break;
                }
            }
        };

        // Events reach `statusCallback` only after this call adds the listener to the SDK.
        sdk.addConnectionStateListener(connectionListener);

    }
}
