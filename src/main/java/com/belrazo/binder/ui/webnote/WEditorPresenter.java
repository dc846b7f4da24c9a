package com.belrazo.binder.ui.webnote;

import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.base.MvpPresenter;

/**
 * Interface for WEditorPresenter
 *
 */
public interface WEditorPresenter extends MvpPresenter<WEditorView, UserBinder> {
    /**
     * @param folder ; The binder folder
     * @param content ; The web file content
     * @param title  ; The file title
     * @param type  ; The file type
     * @param editorVersion ; The WEditor version
     * @param fileFormat    ; The file format
     * @param style ; The file style
     */
    public void createWebFile(BinderFolder folder, String content, String title, int type, int style, String fileFormat, int editorVersion);

    /**
     * Stores the given editor version on the page's profile. A null page is only logged, and
     * failures are reported through WEditorView.showEditorTypeError.
     */
    void updateEditorType(BinderPage page, int type);
}
