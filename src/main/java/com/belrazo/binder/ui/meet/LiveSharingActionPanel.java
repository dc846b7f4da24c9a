/*
 * Adds the meet-specific controls for a shared page to the generic AbsActionPanel. The base class
 * reports user actions through an OnActionPanelListener. This class installs its own adapter as
 * that listener, and the adapter either ignores each event or forwards it, sometimes under a new
 * name, to the OnMeetActionPanelEventListener set by the owner. The adapter is installed in
 * onFinishInflate before the base class runs its own finish step, and two buttons found in the
 * inflated layout, snap and delete, are wired through the same adapter. The visibility helpers
 * keep the annotation and laser pointer state consistent when those controls are hidden.
 */
package com.belrazo.binder.ui.meet;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.belrazo.binder.ui.pageview.AbsActionPanel;
import com.belrazo.binder.ui.pageview.OnActionPanelListener;
import com.belrazo.meetsdk.CameraCapture;
import com.belrazo.mepsdk.R;

/**
 * Meet sharing action panel
 *
 */
public class LiveSharingActionPanel extends AbsActionPanel {


    /**
     * Defines the events the meet screen receives from this panel. It also defines two queries,
     * isWebNotePage and isUrlPage, which the panel asks instead of deciding the page type itself.
     */
    public interface OnMeetActionPanelEventListener {

        void onAnnotationStarted(int type);

        void onAnnotationStopped();

        void onAnnotationClicked();

        void onMoreButtonClicked(View moreToolsView);

        void onLaserPointerClicked(View laserPtView, boolean isLaserPointerActive);

        void onAnnotationToolsShow(boolean show);

        void onStrokeSizeChanged(int fromSize, int toSize);

        void onColorPicked(int color);

        void onStrokeSizeWindowClosed();

        void onAnnotationToolSelected(int tool);

        void onSnapButtonClicked(View snapView);

        void onUndoButtonClicked(View undoView);

        void onRedoButtonClicked(View redoView);

        void onColorSelectButtonClicked(View colorSelectView);

        void onToolSelectedClicked(View toolSelectedView);

        void onWebPageEditStarted();

        void onDeleteButtonClicked(View deleteView);

        void onDoneButtonClicked(View doneView);

        boolean isWebNotePage();

        boolean isUrlPage();
    }

    private OnActionPanelListener actionPanelListener = new OnActionPanelListener() {
        @Override
        public void onPageTodoClick(View v) {
        }

        @Override
        public void onPageCommentsClick(View v) {
        }

        @Override
        public void onPageRecordClick(View v) {
        }

        @Override
        public void onAssignFieldCancel() {
        }

        @Override
        public void onSignCancel() {
        }

        @Override
        public void onPageCancel(View v) {
        }

        @Override
        public void onAssignFieldDone() {
        }

        @Override
        public void onSignConfirm(View v) {
        }

        @Override
        public void onBeforeSignConfirm() {
        }

        @Override
        public void onSignDecline() {
        }

        @Override
        public void onBeforeSignClose() {
        }

        @Override
        public void onSignButtonPressed() {
        }

        // Always reports false to the base class, and onResumeRec below is empty, so nothing runs
        // for a resume request here.
        @Override
        public boolean onPreResumeRec() {
            return false;
        }

        @Override
        public void onResumeRec() {
        }

        @Override
        public void onTitleBarClick(View titleView) {
        }

        @Override
        public void onPageCloseClick(View v) {
        }

        @Override
        public void onBookmark(boolean on) {
        }

        @Override
        public void onClipClick() {
        }

        @Override
        public void onClipFileSelectorClick() {
        }

        @Override
        public void onStartCamera(CameraCapture.VideoCaptureSource type) {
        }

        @Override
        public void onStartFullScreenCamera(CameraCapture.VideoCaptureSource sourceType) {
        }

        @Override
        public void onStopRec(View v) {
        }

        @Override
        public void onPrevPage() {
        }

        @Override
        public void onSwitchCamera(CameraCapture.VideoCaptureSource type) {

        }

        @Override
        public void onStopCamera() {
        }

        @Override
        public void onCameraMinimized(View floatingRoot, int cameraFacing) {
        }

        // Reports no floating camera: it is never open, and getFloatingCameraFacing returns -1 as
        // its facing value.
        @Override
        public boolean isFloatingCameraOpened() {
            return false;
        }

        @Override
        public int getFloatingCameraFacing() {
            return -1;
        }

        @Override
        public void onPauseRec() {
        }

        @Override
        public void onCancelRec() {
        }

        @Override
        public void onNextPage() {
        }

        @Override
        public void onPageGroupOpen() {
        }

        @Override
        public void onPrevSign() {
        }

        @Override
        public void onNextSign() {
        }

        // Always returns false, so pagination is reported as disabled to the base class and the
        // paging callbacks above do nothing.
        @Override
        public boolean isPaginationEnabled() {
            return false;
        }

        // Answers from the meet listener when one is set, and reports false otherwise.
        @Override
        public boolean isUrlPage() {
            if (meetEventListener != null) {
                return meetEventListener.isUrlPage();
            }
            return false;
        }

        @Override
        public boolean isWebNote() {
            if (meetEventListener != null) {
                return meetEventListener.isWebNotePage();
            }
            return false;
        }

        @Override
        public void onAnnotationStarted(int type) {
            if (meetEventListener != null) {
                meetEventListener.onAnnotationStarted(type);
            }
        }

        @Override
        public void onAnnotationStopped() {
            if (meetEventListener != null) {
                meetEventListener.onAnnotationStopped();
            }
        }

        // Forwarding can rename an event: the base class's page annotation click arrives at the
        // meet listener as onAnnotationClicked.
        @Override
        public void onPageAnnotationClick() {
            if (meetEventListener != null) {
                meetEventListener.onAnnotationClicked();
            }
        }

        @Override
        public void onMoreToolsClick(View moreToolsView) {
            if (meetEventListener != null) {
                meetEventListener.onMoreButtonClicked(moreToolsView);
            }
        }

        @Override
        public void onLaserPointerClick(View laserPtView, boolean isLaserPointerActive) {
            if (meetEventListener != null) {
                meetEventListener.onLaserPointerClicked(laserPtView, isLaserPointerActive);
            }
        }

        @Override
        public void onAnnotationToolsShow(boolean isShow) {
            if (meetEventListener != null) {
                meetEventListener.onAnnotationToolsShow(isShow);
            }
        }

        @Override
        public void onStrokeSizeChanged(int fromSize, int toSize) {
            if (meetEventListener != null) {
                meetEventListener.onStrokeSizeChanged(fromSize, toSize);
            }
        }

        @Override
        public void onColorPicked(int color) {
            if (meetEventListener != null) {
                meetEventListener.onColorPicked(color);
            }
        }

        @Override
        public void onStrokeSizeWindowClosed() {
            if (meetEventListener != null) {
                meetEventListener.onStrokeSizeWindowClosed();
            }
        }

        @Override
        public void onAnnotationToolSelected(int toolId) {
            if (meetEventListener != null) {
                meetEventListener.onAnnotationToolSelected(toolId);
            }
        }

        @Override
        public void onPageSnapClick(View v) {
            if (meetEventListener != null) {
                meetEventListener.onSnapButtonClicked(v);
            }
        }

        // The base class's undo and redo calls reach the meet listener as onUndoButtonClicked and
        // onRedoButtonClicked, together with the pressed view.
        @Override
        public void undo(View undoView) {
            if (meetEventListener != null) {
                meetEventListener.onUndoButtonClicked(undoView);
            }
        }

        @Override
        public void redo(View redoView) {
            if (meetEventListener != null) {
                meetEventListener.onRedoButtonClicked(redoView);
            }
        }

        @Override
        public void onPageSelectedColorClick(View v) {
            if (meetEventListener != null) {
                meetEventListener.onColorSelectButtonClicked(v);
            }
        }

        @Override
        public void onPageSelectedToolClick(View v) {
            if (meetEventListener != null) {
                meetEventListener.onToolSelectedClicked(v);
            }
        }

        @Override
        public void onWebPageEditStarted() {
            if (meetEventListener != null) {
                meetEventListener.onWebPageEditStarted();
            }
        }

        @Override
        public void onPageDeleteClick(View deleteView) {
            if (meetEventListener != null) {
                meetEventListener.onDeleteButtonClicked(deleteView);
            }
        }

        // The done button is forwarded with its view, so the listener can anchor UI to it.
        @Override
        public void onPageDoneClick(View doneView) {
            if (meetEventListener != null) {
                meetEventListener.onDoneButtonClicked(doneView);
            }
        }
    };

    /**
     * This field and the next are filled in onFinishInflate and stay null until the layout has
     * finished inflating.
     */
    private ImageView snapButton;
    private ImageView deleteButton;
    /**
     * Owner-supplied target for the adapter's forwarding; it may be null.
     */
    private OnMeetActionPanelEventListener meetEventListener;

    public LiveSharingActionPanel(Context context) {
        super(context);
    }

    public LiveSharingActionPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LiveSharingActionPanel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The adapter must be registered before super.onFinishInflate, so it is already in place while
     * the base class completes its own setup.
     */
    @Override
    protected void onFinishInflate() {
        setOnActionPanelEventListener(actionPanelListener);
        super.onFinishInflate();

        // The inflated layout must contain page_snap, or the following setOnClickListener call
        // throws a NullPointerException.
        snapButton = (ImageView) findViewById(R.id.page_snap);
        snapButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks go through the base listener field, which holds the adapter, so they
                // arrive at the meet listener as onSnapButtonClicked.
                if (mOnActionPanelEventListener != null) {
                    mOnActionPanelEventListener.onPageSnapClick(v);
                }
            }
        });
        deleteButton = (ImageView) findViewById(R.id.detail_page_delete);
        deleteButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click reaches the adapter's onPageDeleteClick and from there
                // onDeleteButtonClicked.
                mOnActionPanelEventListener.onPageDeleteClick(v);
            }
        });
    }

    /**
     * Passing null stops forwarding, because every adapter method checks for a null listener.
     */
    public void setOnActionEventListener(OnMeetActionPanelEventListener actionEventListener) {
        this.meetEventListener = actionEventListener;
    }

    /**
     * In both branches any running annotation is stopped before the button visibility changes, so
     * annotation never stays active across a change of this setting. The laser pointer shows only
     * when showPointerTool is true and recording is not paused. It is unchecked only when
     * showPointerTool is false. For example, with showPointerTool true during a recording pause,
     * the button is hidden but keeps its checked state.
     */
    @Override
    public void showPageAnnotationButtonEnabled(boolean isAnnotationEnabled, boolean showPointerTool) {
        if (mBtnPageAnnotation != null) {
            if (mOnActionPanelEventListener != null) {
                mBtnPageAnnotation.setImageResource(R.drawable.meet_annotation);
            }
            if (isAnnotationEnabled) {
                if (isAnnotationStarted()) {
                    stopAnnotation();
                }
                mBtnPageAnnotation.setVisibility(VISIBLE);
            } else {
                if (isAnnotationStarted()) {
                    stopAnnotation();
                }
                mBtnPageAnnotation.setVisibility(GONE);
            }
        }
        CheckBox laserPointButton = mBtnLaserPoint;
        if (laserPointButton != null) {
            laserPointButton.setVisibility(showPointerTool && !isRecPause() ? VISIBLE : GONE);
            if (!showPointerTool) // force to reset when hide
                mBtnLaserPoint.setChecked(false);
        }
    }

    /**
     * Visibility and enabled state are set separately, so the delete button can be shown but
     * disabled.
     */
    public void showPageDeleteButton(boolean show, boolean enabled) {
        if (deleteButton != null) {
            deleteButton.setVisibility(show ? VISIBLE : GONE);
            deleteButton.setEnabled(enabled);
        }
    }

    public void showPageSnapButton(boolean show) {
        if (snapButton != null) {
            snapButton.setVisibility(show ? VISIBLE : GONE);
        }
    }

    /**
     * The pointer counts as active only when it is both visible and checked, so a checked button
     * hidden during a recording pause reads as inactive. Unlike showPageAnnotationButtonEnabled,
     * this method assumes mBtnLaserPoint is not null.
     */
    boolean isLaserPointerActive() {
        if (mBtnLaserPoint.getVisibility() == VISIBLE && mBtnLaserPoint.isChecked()) {
            return true;
        }
        return false;
    }

    @Override
    protected void onActionPanelShown() {
        super.onActionPanelShown();
    }

    /**
     * Returns false to the base class, so this panel is reported as not hiding by itself.
     */
    @Override
    protected boolean isAutoHidden() {
        return false;
    }

}
