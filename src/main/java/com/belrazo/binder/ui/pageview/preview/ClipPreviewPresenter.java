/*
 * Presenter for the clip preview, initialized with a binder object, which adds uploading a clip
 * into a folder.
 */
package com.belrazo.binder.ui.pageview.preview;

import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.ui.base.MvpPresenter;
import com.belrazo.binder.ui.vo.VideoClipVO;

public interface ClipPreviewPresenter extends MvpPresenter<ClipPreview, BinderObject> {
    void share(VideoClipVO clip, BinderFolder folder);
}
