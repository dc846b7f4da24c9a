package com.belrazo.sdk.common

import android.view.View
import java.util.EventListener

/**
 * The decision comes back through the callback, so it can arrive after onPreAction returns.
 */
interface PreActionListener<T> : EventListener {
    /**
     * Invoked when an action is occurring.
     */
    fun onPreAction(view: View, data: T, callback: PreActionCallback<Boolean>)
}
