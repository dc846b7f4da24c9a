/*
 * A one-method callback that carries an allow-or-refuse decision back.
 */
package com.belrazo.sdk.chat.controller;

/**
 * Answer of an app's content filter: handle(true) lets the content through, handle(false) refuses
 * it.
 */
public interface ChatContentFilter {
    void handle(boolean allowed);
}
