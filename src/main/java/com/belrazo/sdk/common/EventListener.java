/*
 * Single-method listener; ChatClientDelegate uses it to deliver audit events.
 */
package com.belrazo.sdk.common;

/**
 * Called when an event happens.
 */
public interface EventListener<T> {

    void onEvent(T event);
}
