/*
 * Callbacks the editor presenter uses to report upload and editor-type update failures.
 */
package com.belrazo.binder.ui.webnote;

import com.belrazo.binder.ui.base.MvpView;

/**
 * Interface for WEditorView
 *
 */
public interface WEditorView extends MvpView {

    void showUploadFileErrorDialog(int errorCode, String message);

    void showEditorTypeError();
}
