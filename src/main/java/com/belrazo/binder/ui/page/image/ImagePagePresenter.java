/*
 * Presenter contract for an image page: the generic page presenter and model callback roles, plus
 * fetching the background and original images.
 */
package com.belrazo.binder.ui.page.image;

import android.content.Context;

import com.belrazo.binder.ui.annotation.pageview.layer.callback.ModelCallback;
import com.belrazo.binder.ui.page.PagePresenter;

public interface ImagePagePresenter extends PagePresenter<ImagePageView>, ModelCallback {
    void downloadBackgroundPath();

    void setContext(Context context);

    void downloadOriginalPath(boolean proxy);
}
