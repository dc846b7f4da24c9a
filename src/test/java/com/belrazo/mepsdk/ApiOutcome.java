/*
 * Records which of an ApiCallback's two methods the SDK called, and the completed value, in public
 * fields for a test to read.
 */
package com.belrazo.mepsdk;

import com.belrazo.sdk.common.ApiCallback;

/** What an SDK call reported to its callback: "done", or "error <code> <message>"; null while it has not. */
public final class ApiOutcome<T> implements ApiCallback<T> {
    public String result;
    /**
     * Only onCompleted sets this; an error leaves it as it was.
     */
    public T value;

    @Override
    public void onCompleted(T value) {
        this.value = value;
        result = "done";
    }

    @Override
    public void onError(int errorCode, String errorMsg) {
        result = "error " + errorCode + " " + errorMsg;
    }
}
