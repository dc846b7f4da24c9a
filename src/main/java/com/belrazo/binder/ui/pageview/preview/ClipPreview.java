/*
 * View operations the clip preview presenter calls: close the screen, open the uploaded file, and
 * report upload errors.
 */
package com.belrazo.binder.ui.pageview.preview;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.ui.base.MvpView;

public interface ClipPreview extends MvpView {
    void dismiss();

    void showClipFile(BinderFile file);

    void showUploadFileErrorDialog(int errorCode, String errorMsg);
}
