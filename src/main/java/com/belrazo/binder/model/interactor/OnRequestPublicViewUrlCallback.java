/*
 * Success delivers three links at once: the view, picture and download URLs. Failure delivers a
 * code and a message.
 */
package com.belrazo.binder.model.interactor;

/**
 * Result of a public view link request for files or folders.
 */
public interface OnRequestPublicViewUrlCallback {
    void onRequestPublicViewUrlSuccess(String url, String pictureUrl, String downloadUrl);

    void onRequestPublicViewUrlFailed(int errorCode, String errorMsg);
}
