/*
 * Receives a parsed URL preview and writes it back, as JSON, to the feed held by its
 * UrlPreviewCallback.
 */
package com.belrazo.binder.ui.flow;

import com.google.gson.Gson;
import com.belrazo.binder.ui.util.URLPreviewUtil;
import com.belrazo.util.Log;

class UrlPreviewListener implements URLPreviewUtil.ParseURLListener {

    final UrlPreviewCallback urlPreviewCallback;

    UrlPreviewListener(UrlPreviewCallback urlPreviewCallback) {
        this.urlPreviewCallback = urlPreviewCallback;
    }

    @Override
    public void onParseSuccess(URLPreviewUtil.URLPreviewData data) {
        try {
            // Reads the presenter's feeds interactor at the moment parsing finishes. If cleanup
            // has already set it to null, the exception is caught and only logged.
            urlPreviewCallback.presenter.mBinderFeedsInteractor.updateURLPreview(urlPreviewCallback.feed, new Gson().toJson(data), null);
        } catch (Exception e) {
            Log.e(AbsFlowDetailsPresenter.LOG_TAG, "parse url preview error");
        }
    }

    @Override
    public void onParseError() {

    }
}
