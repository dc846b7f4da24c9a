/*
 * View contract for file and page flow details, adding three success and failure callback pairs on
 * top of FlowDetailsView.
 */
package com.belrazo.binder.ui.flow.file;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.ui.flow.FlowDetailsView;

/**
 * The details of a file or a page: the flow details plus the answers of the download and
 * public-view-url requests made for sharing.
 */
public interface FileFlowDetailsView extends FlowDetailsView {

    /**
     * Success carries the download url along with the file name and the file it was asked for.
     */
    void onRequestDownloadUrlSuccess(String url, String fileName, BinderFile binderFile);

    /**
     * Each failure callback carries the error code and message of its request.
     */
    void onRequestDownloadUrlFailed(int errorCode, String message);

    /**
     * The page variant hands back the page and email together with the two returned urls.
     */
    void onPagePublicViewUrlRequestSuccess(BinderPage page, String email, String openInURL, String shareURL);

    void onPagePublicViewUrlRequestFailed(int errorCode, String message);

    void onResourcePublicViewUrlRequestSuccess(BinderFile binderFile, String email, String openInURL, String shareURL);

    void onResourcePublicViewUrlRequestFailed(int errorCode, String message);
}
