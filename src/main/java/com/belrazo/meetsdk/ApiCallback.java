/*
 * Generic over the result type; for ApiCallback<Void> the only possible result is null.
 */
package com.belrazo.meetsdk;

/**
 * Result of an asynchronous meet SDK call: onCompleted with the result, or onFailed with the
 * error that stopped it.
 */
public interface ApiCallback<T> {
    void onCompleted(T result);

    void onFailed(SessionError error);
}
