/*
 * Presenter contract for the web clip screen, initialized with the target UserBinder. It saves a
 * page into a folder either as an image file fetched from an image address, or as a link file.
 */
package com.belrazo.binder.ui.webclip;

import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.base.MvpPresenter;

/**
 * Saves a web page into the binder given to initialize, as an image clip or as a link file.
 */
public interface WebClipPresenter extends MvpPresenter<WebClipView, UserBinder> {

    void createImageFile(BinderFolder folder, String path, String name, long objectId, long binderId,
                         String imgUrl, String userAgent);

    void createUrlFile(String url, BinderFolder folder, String name);
}
