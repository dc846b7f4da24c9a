/*
 * Routes process lifecycle events to Foreground: ON_START calls onAppForegrounded and ON_STOP
 * calls onAppBackgrounded. Each call runs only when there is no logger or the logger approves it;
 * the any-event pass and all other events do nothing.
 */
package com.belrazo.binder.ui.common;

import androidx.lifecycle.GeneratedAdapter;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MethodCallsLogger;

public class Foreground_LifecycleAdapter implements GeneratedAdapter {

    final Foreground mForeground;

    /**
     * Holds the Foreground whose package-private handlers are invoked, which is why this class
     * sits in the same package.
     */
    Foreground_LifecycleAdapter(Foreground receiver) {
        this.mForeground = receiver;
    }

    @Override
    public void callMethods(LifecycleOwner owner, Lifecycle.Event event, boolean onAny, MethodCallsLogger logger) {
        boolean hasLogger = logger != null;
        if (onAny) {
            return;
        }
        if (event == Lifecycle.Event.ON_STOP) {
            if (hasLogger == false || logger.approveCall("onAppBackgrounded", 1)) {
                this.mForeground.onAppBackgrounded();
            }
            return;
        }
        if (event == Lifecycle.Event.ON_START) {
            if (hasLogger == false || logger.approveCall("onAppForegrounded", 1)) {
                this.mForeground.onAppForegrounded();
            }
            return;
        }
    }
}
