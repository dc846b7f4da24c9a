/*
 * Completion callback for updateCommentOffline. Once the edited comment is saved, it checks the
 * preview JSON it was given. When that preview has neither a title nor a subtitle, it parses the
 * URL again so that UrlPreviewListener can store the fetched details on the same feed.
 */
package com.belrazo.binder.ui.flow;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.ui.util.URLPreviewUtil;
import com.belrazo.util.Log;

import ext.org.apache.commons.lang3.StringUtils;

class UrlPreviewCallback implements Interactor.Callback<Void> {
    final AbsFlowDetailsPresenter presenter;
    final String previewJson;
    final BinderFeed feed;

    UrlPreviewCallback(AbsFlowDetailsPresenter presenter, String previewJson, BinderFeed feed) {
        this.presenter = presenter;
        this.previewJson = previewJson;
        this.feed = feed;
    }

    @Override
    public void onCompleted(Void aVoid) {
        if (!StringUtils.isEmpty(previewJson)) {
            try {
                URLPreviewUtil.URLPreviewData data = new Gson().fromJson(previewJson, URLPreviewUtil.URLPreviewData.class);
                // A preview that already has a title or a subtitle is left as it is. Malformed
                // JSON is caught below and only printed.
                if (data != null && TextUtils.isEmpty(data.getTitle()) && TextUtils.isEmpty(data.getSubtitle())) {
                    URLPreviewUtil.parseURL(data.getUrl(), new UrlPreviewListener(UrlPreviewCallback.this));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onError(int errorCode, String message) {
        Log.e(AbsFlowDetailsPresenter.LOG_TAG, "updateCommentOffline errorCode = {}, message = {}", errorCode, message);
    }
}
