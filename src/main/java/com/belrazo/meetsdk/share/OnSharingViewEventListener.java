/*
 * Declares the callbacks from the sharing page view to its presenting provider. There is one
 * getter for the page being shown, and one-way notifications for page selection, video status,
 * undo and redo availability, bubbles, text style and selection menus, image and signature
 * requests, and the laser pointer. The bubble and menu events match those of
 * MxFilePresentingProvider.OnInternalFilePresentingEventListener minus the provider argument.
 */
package com.belrazo.meetsdk.share;

import android.graphics.RectF;
import android.graphics.Typeface;

import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.ui.annotation.model.ShapeDrawStyle;

/**
 * What SharingPageFragment tells its file presenting provider: the shown page and the user's
 * actions on it.
 */
public interface OnSharingViewEventListener {

    BinderPage getSharingPage();

    void onPageSelected(BinderPage page);

    void setVideoStatus(String pageId, int status, long timestamp);

    void onSetUndoEnabled(boolean enabled);

    void onSetRedoEnabled(boolean enabled);

    void onEditSignature();

    void onPickImage();

    void onCreateAudioBubble(Object audioTag);

    void onEditAudioBubble(Object audioTag);

    void onShowBubblePlayIndicator(boolean show, RectF frameInView);

    void onShowBubbleText(String text, float top, float left, Integer backgroundColor, float cornerRadius,
                          Integer padding, float fontSize, Typeface typeface);

    void onShowTextStyleSelectView();

    void onHideTextStyleSelectView();

    void onShowSelectContextMenu(RectF rectF, ShapeDrawStyle drawStyle, boolean multiSelect);

    void onHideSelectContextMenu();

    void onLaserPointerMoved(String pageId, long px, long py);

    void onLaserPointerCleared(String pageId);
}
