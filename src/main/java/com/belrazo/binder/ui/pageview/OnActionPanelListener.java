/*
 * A callback contract through which the action panel tells its host about user actions and asks it
 * for state. It covers page navigation, signing, annotation tools and stroke size, camera, clip
 * and recording controls, bookmarks, and undo/redo. The methods that return values
 * (isPaginationEnabled, isUrlPage, isWebNote, isFloatingCameraOpened, getFloatingCameraFacing,
 * onPreResumeRec) are queries the panel makes to the host; the void methods report an action that
 * has already happened. Many callbacks pass the View that was tapped, so an implementation can
 * anchor popups or read the button's state from it.
 */
package com.belrazo.binder.ui.pageview;

import android.view.View;

import com.belrazo.meetsdk.CameraCapture;

public interface OnActionPanelListener {

    boolean isPaginationEnabled();

    boolean isUrlPage();

    boolean isWebNote();

    void onNextPage();

    void onPrevPage();

    void onNextSign();

    void onPrevSign();

    void onSignButtonPressed();

    void onSignConfirm(View v);

    void onSignDecline();

    void onSignCancel();

    void onAssignFieldDone();

    void onAssignFieldCancel();

    void onBeforeSignClose();

    void onBeforeSignConfirm();

    void onPageGroupOpen();

    void onPageSelectedToolClick(View v);

    void onPageCloseClick(View v);

    void onPageTodoClick(View v);

    void onPageCommentsClick(View v);

    void onPageRecordClick(View v);

    void onPageAnnotationClick();

    void onPageSnapClick(View v);

    void onPageDeleteClick(View v);

    void onPageCancel(View v);

    void onPageDoneClick(View v);

    void onPageSelectedColorClick(View v);

    void onColorPicked(int color);

    void onStartCamera(CameraCapture.VideoCaptureSource source);

    void onStartFullScreenCamera(CameraCapture.VideoCaptureSource source);

    boolean isFloatingCameraOpened();

    int getFloatingCameraFacing();

    void onStopCamera();

    void onSwitchCamera(CameraCapture.VideoCaptureSource source);

    void onCameraMinimized(View v, int minimizeType);

    void onClipClick();

    void onClipFileSelectorClick();

    boolean onPreResumeRec();

    void onResumeRec();

    void onStopRec(View v);

    void onPauseRec();

    void onCancelRec();

    void onBookmark(boolean create);

    void onAnnotationToolsShow(boolean toShow);

    /**
     * A final modifier on an interface parameter does not bind implementations; each implementing
     * method declares its own parameters.
     */
    void onAnnotationToolSelected(final int type);

    void onAnnotationStarted(final int type);

    void onAnnotationStopped();

    void onWebPageEditStarted();

    void onMoreToolsClick(View v);

    /**
     * The laser pointer button was toggled; isSelected is its new state.
     */
    void onLaserPointerClick(View btn, boolean isSelected);

    /**
     * The type parameter says which tool the new size applies to, so an implementation can keep a
     * separate size per tool.
     */
    void onStrokeSizeChanged(int type, int size);

    void onStrokeSizeWindowClosed();

    void onTitleBarClick(View v);

    void undo(View v);

    void redo(View v);
}
