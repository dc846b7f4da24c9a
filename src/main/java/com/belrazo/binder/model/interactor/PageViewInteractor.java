/*
 * Declares page-view operations for a binder. init binds the binder and a
 * BinderFileFolderInteractor.OnBinderFilePageCallback, subscribePages loads pages from a folder or
 * from a signature file, and createTodo reports the new BinderTodo through a callback.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.SignatureFile;

import java.util.List;

public interface PageViewInteractor extends Interactor {
    void init(final BinderObject binder, BinderFileFolderInteractor.OnBinderFilePageCallback pageCallback);

    void setLocalMode(boolean isLocalMode, Interactor.Callback<Void> callback);

    void subscribePages(BinderFolder folder, Interactor.Callback<List<EntityBase>> callback);

    void subscribePages(SignatureFile binderFile, Interactor.Callback<List<BinderPage>> callback);

    /**
     * Deprecated overload; the one below adds format and type arguments.
     */
    @Deprecated
    void createTodo(String content, List<String> pageIds, Interactor.Callback<BinderTodo> callback);

    void createTodo(String content, List<String> pageIds, int format, int type, Interactor.Callback<BinderTodo> callback);

    void cleanup();
}
