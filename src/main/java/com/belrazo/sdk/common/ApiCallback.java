/*
 * Calls with no result use Void, and their onCompleted receives null.
 */
package com.belrazo.sdk.common;

/**
 * The result of an asynchronous SDK call: onCompleted with the result, or onError with the error code and message.
 */
public interface ApiCallback<T> {

    void onCompleted(T result);

    void onError(int errorCode, String errorMsg);
}
