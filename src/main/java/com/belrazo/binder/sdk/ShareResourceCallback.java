/*
 * Single-method hook for reporting a failed share with its code and message.
 */
package com.belrazo.binder.sdk;

/**
 * Told when sharing a resource fails; when set, it takes the place of the screen's own error.
 */
public interface ShareResourceCallback {

    void shareResourceFailed(int errorCode, String errorMessage);
}
