/*
 * Holds one process-wide network type and broadcasts changes through java.util.Observable.
 * setNetworkType logs every call and ignores a value identical to the current one. Any other value
 * is stored and passed to every registered observer.
 */
package com.belrazo.isdk.network;

import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.util.Log;

import java.util.Observable;

public class NetworkNotifier extends Observable {

    private static final NetworkNotifier instance = new NetworkNotifier();

    private MxBinderSdk.NetworkType networkType = null;

    private NetworkNotifier() {

    }

    public static NetworkNotifier getInstance() {
        return instance;
    }

    public MxBinderSdk.NetworkType getNetworkType() {
        return networkType;
    }

    public void setNetworkType(MxBinderSdk.NetworkType networkType) {
        Log.d("NetworkNotifier", "setNetworkType(), old type=" + this.networkType + ", new type=" + networkType);
        // Comparison is by reference, so a null passed while the type is still null is ignored.
        if (this.networkType == networkType) {
            return;
        }

        this.networkType = networkType;
        // Observable.notifyObservers does nothing unless setChanged has been called first.
        setChanged();
        super.notifyObservers(networkType);
    }

}
