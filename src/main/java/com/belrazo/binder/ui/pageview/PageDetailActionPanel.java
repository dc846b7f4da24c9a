/*
 * Drives the bottom action panel of a page detail screen. It wires the page toolbar buttons
 * (comments, record, crop, sign, e-sign decline and sign, previous and next page, pagination) to
 * the panel's event listener. It keeps their visibility and enabled state in step with the
 * caller's requests and with permissions from the core ACL manager. The main toolbar is a
 * ViewFlipper whose child 0 holds the page buttons and child 1 the clip recording controls, and
 * recording callbacks flip between them. The inner ClipPanelController owns the clip controls, a
 * chronometer for recording time, a blink animation for the paused state and a lazily inflated
 * fullscreen camera view, and it rebuilds every clip button from its flags whenever recording or
 * camera state changes. Host lifecycle calls onPause and onResume let it stop the camera and pause
 * recording, then restore both.
 */
package com.belrazo.binder.ui.pageview;

import android.content.Context;
import android.os.Build;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.cameraview.CameraView;
import com.google.android.material.button.MaterialButton;
import com.belrazo.binder.ui.annotation.model.AnnotationDataMgr;
import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.branding.widget.BrandingStateImageView;
import com.belrazo.binder.ui.pageview.widget.OnRecordStatusListener;
import com.belrazo.binder.ui.pageview.widget.PaginationView;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.Chronometer;
import com.belrazo.core.MEPCoreManager;
import com.belrazo.meetsdk.CameraCapture;
import com.belrazo.mepsdk.R;
import com.belrazo.mxvideo.util.MXCamerasUtil;
import com.belrazo.util.Log;

public class PageDetailActionPanel extends AbsActionPanel
{
    private static final String TAG = "PageDetailActionPanel";

    private BrandingStateImageView recButton;
    private ImageView signButton;
    private BrandingStateImageView cropButton;
    private PaginationView paginationView;

    private ImageView commentsButton;
    private TextView commentsCountView;
    private View commentsContainer;

    private ImageButton prevPageButton;
    private ImageButton nextPageButton;

    /**
     * Receives the elapsed recording time in whole seconds on every chronometer tick; it may stay
     * null, and ticks then only update the duration text.
     */
    private OnRecordStatusListener recordStatusListener;

    private View signPanel;
    private Button nextSignButton;

    /**
     * Created in onFinishInflate; every clip-related public method delegates here, so none of them
     * may run before inflation finishes.
     */
    private ClipPanelController clipPanel;

    /**
     * Null until the first fullscreen camera start inflates the camera stub; after that it is kept
     * and reused, because a ViewStub can be inflated only once.
     */
    private ViewGroup fullscreenCameraContainer;
    private ImageButton minCameraButton;

    private MaterialButton eSignDeclineButton;
    private MaterialButton eSignToSignButton;

    private ConstraintLayout youTurnSignLayout;

    public PageDetailActionPanel(Context context) {
        super(context);
    }

    public PageDetailActionPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PageDetailActionPanel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Looks up and wires every toolbar view once the layout is inflated. The record, crop, sign,
     * e-sign, sign layout, page arrow and pagination views are used without null checks, so the
     * layout must contain them, while the comments views are optional.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        recButton = (BrandingStateImageView) super.findViewById(R.id.page_record);
        recButton.setOnClickListener(this);
        // With no ACL manager, clip creation counts as permitted; showPageRecButtonEnabled uses
        // the same default.
        boolean isConnectedCanClip = true;
        if (MEPCoreManager.getInstance().getACLManager() != null) {
            isConnectedCanClip = MEPCoreManager.getInstance().getACLManager().canCreateClip();
        }
        // Recording also needs Lollipop or later and a front camera, because a front camera id of
        // -1 disables the button.
        boolean isEnabled = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                && MXCamerasUtil.getFrontCameraId() != -1;
        recButton.setEnabled(isEnabled && isConnectedCanClip);

        clipPanel = new ClipPanelController(this);

        commentsButton = (ImageView) super.findViewById(R.id.page_comments);
        if (commentsButton != null) {
            commentsButton.setOnClickListener(this);
        }
        commentsCountView = (TextView) super.findViewById(R.id.tv_comments_count);
        if (commentsCountView != null) {
            // Tints the count badge background with the organization branding color filter.
            commentsCountView.getBackground().setColorFilter(OrgBranding.getInstance().getBrandingColorFilter());
        }
        commentsContainer = super.findViewById(R.id.comments_container);

        cropButton = (BrandingStateImageView) super.findViewById(R.id.page_crop);
        cropButton.setOnClickListener(this);
        signButton = (ImageView) super.findViewById(R.id.page_sign);
        signButton.setOnClickListener(this);

        eSignDeclineButton = (MaterialButton) super.findViewById(R.id.button_e_sign_decline);
        eSignDeclineButton.setOnClickListener(this);
        eSignToSignButton = (MaterialButton) super.findViewById(R.id.button_e_sign_to_sign);
        eSignToSignButton.setOnClickListener(this);
        // The sign prompt starts hidden, and showStartSignLayout reveals it.
        youTurnSignLayout = (ConstraintLayout) super.findViewById(R.id.you_turn_sign_layout);
        youTurnSignLayout.setVisibility(GONE);

        prevPageButton = (ImageButton) findViewById(R.id.iv_prev_page);
        prevPageButton.setOnClickListener(this);

        nextPageButton = (ImageButton) findViewById(R.id.iv_next_page);
        nextPageButton.setOnClickListener(this);

        paginationView = (PaginationView) findViewById(R.id.pagination_view);
        // Pagination stays hidden until showPaginationView or a toolbar visibility change shows
        // it.
        paginationView.setVisibility(GONE);
        paginationView.setOnClickListener(this);

    }

    /**
     * Acts only when the listener reports pagination enabled. The pagination view is then visible
     * whenever a sign panel exists and otherwise copies the secondary panel's visibility; with
     * pagination disabled its visibility is left as it was.
     */
    @Override
    protected void onMainToolbarVisibilityChanged() {
        super.onMainToolbarVisibilityChanged();

        if (paginationView != null) {
            if (mOnActionPanelEventListener != null && mOnActionPanelEventListener.isPaginationEnabled()) {
                paginationView.setVisibility(
                        signPanel != null
                                ? View.VISIBLE
                                : mSecondaryPanel1.getVisibility());
            }
        }
    }

    /**
     * Routes clicks from the views registered in onFinishInflate to listener callbacks, each
     * skipped when no listener is set; ids not matched here fall through to the base class
     * handler.
     */
    @Override
    public void onClick(View v) {
        final int id = v.getId();
        if (id == R.id.page_comments) {
            onCommentsButtonClick(v);
        } else if (id == R.id.page_record) {
            onRecordClick(v);
        } else if (id == R.id.page_sign) {
            onSignButtonClick();
        } else if (id == R.id.iv_prev_page) {
            if (mOnActionPanelEventListener != null) {
                mOnActionPanelEventListener.onPrevPage();
            }
        } else if (id == R.id.iv_next_page) {
            if (mOnActionPanelEventListener != null) {
                mOnActionPanelEventListener.onNextPage();
            }
        } else if (id == R.id.pagination_view) {
            if (mOnActionPanelEventListener != null) {
                mOnActionPanelEventListener.onPageGroupOpen();
            }
        } else if (id == R.id.button_e_sign_decline) {
            if (mOnActionPanelEventListener != null) {
                mOnActionPanelEventListener.onSignDecline();
            }
        } else if (id == R.id.button_e_sign_to_sign) {
            if (mOnActionPanelEventListener != null) {
                mOnActionPanelEventListener.onBeforeSignConfirm();
            }
        } else {
            super.onClick(v);
        }
    }

    /**
     * In view-only mode or while annotating this returns false outright. Otherwise it returns true
     * as soon as any of the comments, crop, annotation, sign or record buttons exists and is
     * enabled. Only the enabled state is tested, not visibility.
     */
    @Override
    protected boolean shouldShowMainToolbar(){
        //bypass if it is in view only mode.
        if(isViewOnly()){
            return false;
        }

        //the main tool bar should be dismissed when annotation mode is started.
        if (isAnnotationStarted())
            return false;

        if(commentsButton != null){
            if(commentsButton.isEnabled()){
                return true;
            }
        }

        if(cropButton != null){
            if(cropButton.isEnabled()){
                return true;
            }
        }

        if(mBtnPageAnnotation != null){
            if(mBtnPageAnnotation.isEnabled()){
                return true;
            }
        }

        if(signButton != null){
            if(signButton.isEnabled()){
                return true;
            }
        }

        if(recButton != null){
            if(recButton.isEnabled()){
                return true;
            }
        }

        return false;
    }

    /**
     * Hides through hideActionPanel, which toggles only when the panel is currently shown.
     */
    public void updateMainToolbar(){
        //Check if we need to show the main toolbar.
        if(shouldShowMainToolbar()){
            showActionPanel();
        }else{
            hideActionPanel();
        }
    }

    /**
     * Switches the toolbar to the clip controls (child 1) and hides the comments before the
     * controller starts the timer, so its button refresh sees the clip panel as displayed.
     */
    @Override
    public void onRecStarted() {
        super.onRecStarted();
        if (commentsContainer != null) {
            commentsContainer.setVisibility(GONE);
        }
        if (mMainToolbar != null) {
            ((ViewFlipper) mMainToolbar).setDisplayedChild(1);
            mMainToolbar.setVisibility(View.VISIBLE);
        }
        clipPanel.onClipStarted();
    }

    @Override
    public void onRecPaused() {
        super.onRecPaused();
        clipPanel.onClipPaused();
    }

    @Override
    public void onRecResumed() {
        super.onRecResumed();
        clipPanel.onClipResumed();
    }

    /**
     * Restores the comments and flips back to the page buttons (child 0). Unlike onRecStarted it
     * leaves the toolbar's visibility unchanged, then the controller resets the timer and hides
     * its close button and duration.
     */
    @Override
    public void onRecStopped() {
        super.onRecStopped();
        if (commentsContainer != null) {
            commentsContainer.setVisibility(VISIBLE);
        }
        if (mMainToolbar != null) {
            ((ViewFlipper) mMainToolbar).setDisplayedChild(0);
        }

        clipPanel.onClipStopped();
    }

    /**
     * After the base handling, disabling cancels the pending message with code 1 and enabling
     * posts it again with a 2000 ms delay; both are skipped while the handler is null.
     */
    @Override
    public void enableIdleHandler(boolean enable) {
        super.enableIdleHandler(enable);
        if (!enable && mIdleHandler != null) {
            mIdleHandler.removeMessages(1);
        } else if (enable && mIdleHandler != null) {
            mIdleHandler.sendEmptyMessageDelayed(1, 2000L);
        }
    }

    /**
     * The clip panel's annotation button is allowed only when annotation is enabled and the page
     * is not a web note, and the eraser flag decides whether the clip panel's laser pointer may
     * appear.
     */
    @Override
    public void showPageAnnotationButtonEnabled(boolean enabled, final boolean showEraser) {
        Log.d(TAG, "showPageAnnotationButton, {}, {}", enabled, showEraser);

        super.showPageAnnotationButtonEnabled(enabled, showEraser);
        clipPanel.setAnnotationState(enabled && !mOnActionPanelEventListener.isWebNote(), showEraser);
    }

    /**
     * Resets the thumbnail list before the listener opens the comments.
     */
    private void onCommentsButtonClick(View view) {
        resetThumbnailListView();
        if (mOnActionPanelEventListener != null) {
            mOnActionPanelEventListener.onPageCommentsClick(view);
        }
    }

    /**
     * Drops any queued idle message with code 1 before reporting the clip click.
     */
    private void onRecordClick(View view) {
        mIdleHandler.removeMessages(1);

        if (mOnActionPanelEventListener != null) {
            mOnActionPanelEventListener.onClipClick();
        }
    }

    private void onSignButtonClick() {
        if (mOnActionPanelEventListener != null) {
            mOnActionPanelEventListener.onSignButtonPressed();
        }
    }

    /**
     * Makes the comments area visible whenever it exists and only sets the button's enabled state;
     * this method never hides the area.
     */
    public void showPageCommentsButtonEnabled(boolean isEnabled){
        if (commentsContainer != null) {
            commentsContainer.setVisibility(VISIBLE);
            commentsButton.setEnabled(isEnabled);
        }
    }
    
    /**
     * Before Lollipop it returns without change, so the button keeps the state onFinishInflate
     * gave it. Otherwise the button is enabled only when both the caller and the ACL manager allow
     * it.
     */
    public void showPageRecButtonEnabled(boolean isEnabled){

        //Clip is not supported before Lollipop.
        if(android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP){
            Log.i(TAG, "showPageRecButton: clip disabled for 4.x!");
            return;
        }

        boolean isConnectedCanClip = true;
        if (MEPCoreManager.getInstance().getACLManager() != null) {
            isConnectedCanClip = MEPCoreManager.getInstance().getACLManager().canCreateClip();
        }
        if(recButton != null){
            recButton.setEnabled(isEnabled && isConnectedCanClip);
        }
    }

    /**
     * Shown or not, the crop button is left disabled, so on its own it never makes
     * shouldShowMainToolbar return true. Showing it also hides the page annotation button.
     */
    public void showCropButton(boolean show){
        if(cropButton != null){
            cropButton.setVisibility(show?VISIBLE:GONE);
            cropButton.setEnabled(false);
        }
        
        //when crop button visible, hide annotation button.
        if(show){
            super.hidePageAnnotationButton();
        }
    }

    /**
     * Calling this on a hidden panel does nothing, since the toggle happens only while the panel
     * is shown.
     */
    public void hideActionPanel(){
        if(isActionPanelShown()){
            toggleActionPanelState(false);
        }
    }

    public void hideMainToolBar() {
        if (mMainToolbar != null) {
            mMainToolbar.setVisibility(GONE);
        }
    }

    /**
     * Child 1 of the flipper holds the clip controls. mMainToolbar is cast and read without a null
     * check, so this requires the toolbar to exist; onPause and onResume depend on it.
     */
    public boolean isClipActionPanelShown() {
        return ((ViewFlipper) mMainToolbar).getDisplayedChild() == 1;
    }

    /**
     * Null until the fullscreen camera has been started once.
     */
    public CameraView getCameraView() {
        return clipPanel.cameraView;
    }

    /**
     * Shows the clip controls before recording starts. fromFile means the clip is based on a file
     * still to be chosen, so the controller treats the clip as not ready until onClipFileOpened.
     */
    public void showClipActionPanel(boolean fromFile) {
        Log.d(TAG, "showClipActionPanel...");
        if (commentsContainer != null) {
            commentsContainer.setVisibility(GONE);
        }
        if (mMainToolbar != null) {
            ((ViewFlipper) mMainToolbar).setDisplayedChild(1);
            mMainToolbar.setVisibility(View.VISIBLE);
        }
        clipPanel.onClipPrepared(fromFile);
    }

    public void setVideoClipEnabled(boolean enabled) {
        clipPanel.setVideoEnabled(enabled);
    }

    /**
     * Only stored; it decides on later camera starts whether the listener's fullscreen or normal
     * start is used.
     */
    public void setFloatingCameraEnabled(boolean enabled) {
        clipPanel.setFullscreenAllowed(enabled);
    }

    /**
     * Controls visibility, not enabled state. The sign button shows only when the caller enables
     * it and the ACL manager, if present, permits creating a sign.
     */
    public void showSignBtnEnabled(boolean enabled) {
        boolean isConnectedCanSign = true;
        if (MEPCoreManager.getInstance().getACLManager() != null) {
            isConnectedCanSign = MEPCoreManager.getInstance().getACLManager().canCreateSign();
        }
        if (signButton != null) {
            int visibility = enabled && isConnectedCanSign ? VISIBLE : GONE;
            signButton.setVisibility(visibility);
        }
    }

    public View getSignButton() {
        return signButton;
    }

    /**
     * Follows the same rule with the sign-file permission, so a missing ACL manager counts as
     * permitted.
     */
    public void showStartSignLayout(boolean isShow) {
        boolean isConnectedCanSignFile = true;
        if (MEPCoreManager.getInstance().getACLManager() != null) {
            isConnectedCanSignFile = MEPCoreManager.getInstance().getACLManager().canSignFile();
        }
        if (youTurnSignLayout != null) {
            youTurnSignLayout.setVisibility(isShow &&
                    isConnectedCanSignFile ? VISIBLE : GONE);
        }
    }

    public void setNextSignButtonText(int resId){
        if(nextSignButton != null){
            nextSignButton.setText(resId);
        }
    }

    /**
     * Returns null when there is no next sign button.
     */
    public String getNextSignButtonText(){
        if(nextSignButton != null){
            return nextSignButton.getText().toString();
        }
        
        return null;
    }

    /**
     * Zero clears and hides the badge; 1 to 99 show the number, so 42 shows "42"; anything above
     * 99, such as 100, shows "...".
     */
    public void setCommentsCount(int cnt){
        if (commentsCountView != null) {
            if (cnt == 0) {
                commentsCountView.setText("");
                commentsCountView.setVisibility(GONE);
            } else {
                commentsCountView.setVisibility(VISIBLE);
                if (cnt > 99) {
                    commentsCountView.setText("...");
                } else {
                    commentsCountView.setText(String.valueOf(cnt));
                }
            }
        }
    }

    public boolean hasSignPanel(){
        return signPanel != null;
    }

    /**
     * Unlike showSignBtnEnabled, this ignores permissions and uses signButton without a null
     * check.
     */
    public void forceHideSignButton(boolean hide) {
        signButton.setVisibility(hide ? GONE : VISIBLE);
    }

    public void onClipFileOpened() {
        clipPanel.onClipFileOpened();
    }

    /**
     * Reports a non-fullscreen camera start, so fullscreen-only controls such as the camera
     * switcher stay hidden.
     */
    public void onFloatingCameraStarted() {
        clipPanel.onCameraStarted(false);
    }

    public void onFloatingCameraStopped() {
        clipPanel.onCameraStopped(false);
    }

    /**
     * Stops and detaches the fullscreen camera view if one was created, and marks the camera
     * inactive in every case.
     */
    public void stopCamera(boolean animate) {
        clipPanel.stopFullscreenCamera(animate);
    }

    public void startFullscreenCamera(int cameraFacing) {
        clipPanel.startFullscreenCamera(cameraFacing);
    }

    /**
     * Acts only while the clip controls are displayed. The controller stops an active camera and
     * pauses a running recording, and remembers both for onResume.
     */
    public void onPause() {
        if (isClipActionPanelShown()) {
            clipPanel.onViewPaused();
        }
    }

    public void onResume() {
        if (isClipActionPanelShown()) {
            clipPanel.onViewResumed();
        }
    }

    public void setOnRecordStatusListener(OnRecordStatusListener listener) {
        recordStatusListener = listener;
    }

    /**
     * Page indices are zero-based. With 3 pages, page 0 hides the previous arrow, page 2 hides the
     * next arrow and page 1 shows both; with 0 or 1 pages both arrows are hidden.
     */
    public void updatePaginationButtons(int currentPage, int pageCount) {
        if (prevPageButton != null) {
            prevPageButton.setVisibility(currentPage > 0 ? VISIBLE : GONE);
        }
        if (nextPageButton != null) {
            nextPageButton.setVisibility(currentPage < pageCount - 1 ? VISIBLE : GONE);
        }

    }

    /**
     * While the secondary panel is not visible and the sign stage is 0, the call is refused. In
     * any other sign stage it goes through even with the panel hidden.
     */
    public void showPaginationView(final boolean enabled) {
        if (mSecondaryPanel1.getVisibility() != View.VISIBLE
            && AnnotationDataMgr.getInstance().getSignStage() == 0) {
            Log.w(TAG, "showPaginationView: main toolbar is not visible");
            return;
        }
        if (paginationView != null) {
            paginationView.setVisibility(enabled ? VISIBLE : GONE);
        }
    }

    /**
     * Sets only a bottom margin and resets the left, top and right margins to 0, then updates the
     * label and the group indicator.
     */
    public void updatePaginationBar(final String text, final boolean hasGroup, final int bottom) {
        if (paginationView != null) {
            ViewGroup.MarginLayoutParams layoutParams =
                    (ViewGroup.MarginLayoutParams) paginationView.getLayoutParams();
            layoutParams.setMargins(0, 0, 0, bottom);

            paginationView.setText(text);
            paginationView.showGroupIndicator(hasGroup);
        }
    }

    /**
     * Owns the clip recording controls inside the panel. Its flags, together with the base panel's
     * recording and pause state, are what updateClipButtons reads, so each state change sets its
     * flags first and then calls it.
     */
    private class ClipPanelController implements OnClickListener {

        private final ImageButton closeButton;
        private final ImageButton cameraSwitcherButton;
        private final ImageButton annotationButton;
        private final View toggleView;
        private final ImageView toggleImage;
        private final ImageButton videoToggleButton;
        private final ImageButton fileSelectorButton;
        private final Button doneButton;
        private final TextView durationText;
        private final Chronometer chronometer;
        private final ViewStub cameraViewStub;

        /**
         * Holds the negative elapsed time saved at pause (base minus now). Starting at 1000 ms and
         * pausing at 6000 ms stores -5000; resuming at 9000 ms sets the base to 4000, which keeps
         * the timer 5000 ms in.
         */
        private long pausedElapsed;
        private CameraView cameraView;

        /**
         * Gates the video toggle, and in onClipPrepared it triggers an automatic camera start.
         */
        private boolean videoEnabled = false;
        private boolean fullscreenAllowed = true;
        /**
         * Marks a clip based on a chosen file. Close then returns to the page instead of
         * cancelling, and the file selector is offered.
         */
        private boolean fromFile = false;
        /**
         * A live clip is ready at once, while a file clip becomes ready only in onClipFileOpened.
         * Readiness routes camera starts to the normal start and shows the minimize button.
         */
        private boolean clipReady = false;
        /**
         * Set by onCameraStarted and cleared by onCameraStopped.
         */
        private boolean cameraActive = false;
        /**
         * Chooses the camera that start and switch use. It flips when the preferred camera is
         * missing or a switch succeeds.
         */
        private boolean frontFacing = true;
        private boolean fullscreenActive = false;
        private boolean annotationVisible = false;
        private boolean laserVisible = false;
        /**
         * Set in onViewPaused and consumed once in onViewResumed.
         */
        private boolean resumeCameraPending = false;
        private boolean resumeRecPending = false;

        /**
         * Acts only when onPreResumeRec returns true. A started recording, which is paused in this
         * state, is resumed; otherwise a new recording is started.
         */
        private final OnClickListener recordClickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnActionPanelEventListener.onPreResumeRec()) {
                    if (isRecStarted()) {
                        mOnActionPanelEventListener.onResumeRec();
                    } else {
                        mOnActionPanelEventListener.onPageRecordClick(v);
                    }
                }
            }
        };

        private final OnClickListener pauseClickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                mOnActionPanelEventListener.onPauseRec();
            }
        };

        /**
         * Tries the current facing first and falls back to the other one, flipping frontFacing, so
         * a device with only a back camera can still start. An attached camera view just changes
         * facing. Otherwise, before the clip is ready or when fullscreen is not allowed, a
         * fullscreen camera is requested, and else a normal start; the camera id picks the
         * VideoCaptureSource constant at that ordinal.
         */
        private final OnClickListener cameraStartListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                int cameraId = frontFacing
                        ? MXCamerasUtil.getFrontCameraId()
                        : MXCamerasUtil.getBackCameraId();
                if (cameraId == -1) { // current facing camera is not available, try to switch
                    cameraId = frontFacing ? MXCamerasUtil.getBackCameraId() : MXCamerasUtil
                            .getFrontCameraId();
                    frontFacing = !frontFacing;
                }
                if (cameraId != -1) {
                    if (isCameraViewAttached()) {
                        cameraView.setFacing(cameraId);
                    } else {
                        if (!clipReady || !fullscreenAllowed) {
                            mOnActionPanelEventListener.onStartFullScreenCamera(CameraCapture.VideoCaptureSource.values()[cameraId]);
                        } else {
                            mOnActionPanelEventListener.onStartCamera(CameraCapture.VideoCaptureSource.values()[cameraId]);
                        }

                    }
                } else {
                    Log.i(TAG, "startPreview failed, camera is unavailable");
                }
            }
        };

        private final OnClickListener cameraStopListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                mOnActionPanelEventListener.onStopCamera();
            }
        };

        /**
         * frontFacing flips only when the other camera exists. An active attached fullscreen view
         * switches in place; otherwise the listener performs the switch.
         */
        private final OnClickListener cameraSwitchListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                int altId = 0;
                if (frontFacing) {
                    altId = MXCamerasUtil.getBackCameraId();
                } else {
                    altId = MXCamerasUtil.getFrontCameraId();
                }
                if (altId != -1) {
                    frontFacing = !frontFacing;
                    if (fullscreenActive && isCameraViewAttached()) {
                        cameraView.setFacing(altId);
                    } else {
                        mOnActionPanelEventListener.onSwitchCamera(CameraCapture.VideoCaptureSource.values()[altId]);
                    }
                } else {
                    Log.d(TAG, "ClipActionPanel: switch camera failed: no alternative camera");
                }
            }
        };

        /**
         * Shows the formatted time and reports the total in seconds, so 1 h 2 min 3 s gives 3723.
         */
        private final Chronometer.OnChronometerTickListener chronometerTickListener = new Chronometer.OnChronometerTickListener() {

            @Override
            public void onChronometerTick(long hour, long minute, long second) {
                if (durationText != null) {
                    durationText.setText(AndroidUtils.formatClipTime(hour, minute, second));
                }
                if (recordStatusListener != null) {
                    int durationInSec = (int) (hour * 3600 + minute * 60 + second);
                    recordStatusListener.onRecordTimeTick(durationInSec);
                }
            }
        };

        /**
         * Two 2-second fades between full and half opacity. The shared listener starts the
         * opposite fade when one ends, so the toggle blinks while a started recording is paused
         * and stops once it is not.
         */
        private final Animation fadeInAnimation = new AlphaAnimation(0.5f, 1.0f);
        private final Animation fadeOutAnimation = new AlphaAnimation(1.0f, 0.5f);
        private final Animation.AnimationListener blinkAnimationListener = new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (isRecStarted() && isRecPause()) {
                    Animation nextAnimation = animation == fadeInAnimation
                            ? fadeOutAnimation
                            : fadeInAnimation;
                    toggleImage.startAnimation(nextAnimation);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        };

        /**
         * view is the enclosing panel. Every clip view looked up here must exist; the camera view
         * and minimize button come later from the stub.
         */
        ClipPanelController(View view) {
            closeButton = (ImageButton) view.findViewById(R.id.btn_close_clip);
            closeButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A file clip closes back to the page; otherwise closing cancels the
                    // recording.
                    if (fromFile) {
                        mOnActionPanelEventListener.onPageCloseClick(v);
                    } else {
                        mOnActionPanelEventListener.onCancelRec();
                    }
                }
            });

            cameraSwitcherButton = (ImageButton) view.findViewById(R.id.clip_camera_switcher);
            cameraSwitcherButton.setOnClickListener(cameraSwitchListener);

            annotationButton = (ImageButton) view.findViewById(R.id.clip_annotation);
            // Stays hidden until a running recording has annotation allowed.
            annotationButton.setVisibility(GONE);
            annotationButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    PageDetailActionPanel.super.annotationButtonPressed();
                }
            });

            toggleView = view.findViewById(R.id.clip_toggle);
            toggleImage = (ImageView) view.findViewById(R.id.clip_toggle_inner_image);
            // Both animations share one listener, so the end of each one starts the other.
            fadeInAnimation.setDuration(2000);
            fadeInAnimation.setAnimationListener(blinkAnimationListener);
            fadeOutAnimation.setDuration(2000);
            fadeOutAnimation.setAnimationListener(blinkAnimationListener);

            videoToggleButton = (ImageButton) view.findViewById(R.id.clip_video_toggle);
            fileSelectorButton = (ImageButton) view.findViewById(R.id.clip_file_selector);
            fileSelectorButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnActionPanelEventListener.onClipFileSelectorClick();
                }
            });

            doneButton = (Button) view.findViewById(R.id.clip_done);
            doneButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnActionPanelEventListener.onStopRec(v);
                }
            });

            cameraViewStub = (ViewStub) view.findViewById(R.id.stub_camera_view);
            durationText = (TextView) view.findViewById(R.id.tv_clip_duration);
            chronometer = Chronometer.createInstance();
            chronometer.setOnChronometerTickListener(chronometerTickListener);
        }

        /**
         * Counts as attached only while the view sits in the container. stopFullscreenCamera
         * removes it but keeps the reference.
         */
        private boolean isCameraViewAttached() {
            return cameraView != null && cameraView.getParent() != null;
        }

        /**
         * Handles only the minimize button inflated with the camera view. The click is ignored
         * until the clip is ready; otherwise the current facing is passed on.
         */
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.btn_min_camera) {
                if (clipReady)
                    mOnActionPanelEventListener.onCameraMinimized(v, cameraView.getFacing());
            }
        }

        /**
         * Moves the base by the saved negative offset so paused time is not counted; see
         * pausedElapsed.
         */
        void onClipResumed() {
            Log.d(TAG, "onClipResumed");
            updateClipButtons();
            chronometer.setBase(SystemClock.elapsedRealtime() + pausedElapsed);
            chronometer.start();
        }

        /**
         * Resets the timer and the offset so the next recording counts from zero.
         */
        void onClipStopped() {
            Log.d(TAG, "onClipStopped");
            closeButton.setVisibility(GONE);
            durationText.setVisibility(GONE);
            chronometer.reset();
            pausedElapsed = 0;

            showTitlePanel(false, true);
        }

        /**
         * Starts counting from now.
         */
        void onClipStarted() {
            Log.d(TAG, "onClipStarted");
            updateClipButtons();
            chronometer.setBase(SystemClock.elapsedRealtime());
            chronometer.start();
            durationText.setVisibility(VISIBLE);
        }

        /**
         * Buttons are refreshed first, which starts the blink. The offset is saved before the
         * timer stops, and the duration then shows the Paused text instead of a time.
         */
        void onClipPaused() {
            Log.d(TAG, "onClipPaused");
            updateClipButtons();
            pausedElapsed = chronometer.getBase() - SystemClock.elapsedRealtime();
            chronometer.stop();
            durationText.setText(R.string.Paused);
        }

        /**
         * Restarts the camera only if one ran at pause and none is active now. It goes fullscreen
         * if it was fullscreen or if fullscreen is the only mode allowed. Recording resumes only
         * if it was running at pause and onPreResumeRec still agrees, and both pending flags clear
         * either way.
         */
        void onViewResumed() {
            Log.d(TAG, "onViewResumed...");
            updateClipButtons();
            if (resumeCameraPending) {
                if (!cameraActive) {
                    int cameraId = frontFacing ? MXCamerasUtil.getFrontCameraId() : MXCamerasUtil.getBackCameraId();
                    if (fullscreenActive || !fullscreenAllowed) {
                        mOnActionPanelEventListener.onStartFullScreenCamera(CameraCapture.VideoCaptureSource.values()[cameraId]);
                    } else {
                        mOnActionPanelEventListener.onStartCamera(CameraCapture.VideoCaptureSource.values()[cameraId]);
                    }
                }
                resumeCameraPending = false;
            }
            if (resumeRecPending) {
                if (mOnActionPanelEventListener.onPreResumeRec() && isRecStarted()) {
                    mOnActionPanelEventListener.onResumeRec();
                }
                resumeRecPending = false;
            }
        }

        /**
         * Records what to restore. An active camera is stopped and a running, unpaused recording
         * is paused, while a recording already paused stays paused after onViewResumed.
         */
        void onViewPaused() {
            Log.d(TAG, "onViewPaused...");
            if (cameraActive) {
                mOnActionPanelEventListener.onStopCamera();
                resumeCameraPending = true;
            } else {
                resumeCameraPending = false;
            }
            if (isRecStarted() && !isRecPause()) {
                mOnActionPanelEventListener.onPauseRec();
                resumeRecPending = true;
            } else {
                resumeRecPending = false;
            }
        }

        private boolean hasMultipleCameras() {
            return MXCamerasUtil.getCameraCount() > 1;
        }

        /**
         * Does nothing unless the clip controls are displayed. The first branch covers no
         * recording or a paused one, with a record toggle, camera start and stop and the done
         * button only when paused. The second branch covers a running recording, with a pause
         * toggle and annotation and laser buttons, and hides done and close.
         */
        private void updateClipButtons() {
            if(!isClipActionPanelShown()){
                return;
            }

            if (!isRecStarted() || isRecPause()) {
                annotationButton.setVisibility(GONE);
                mBtnLaserPoint.setVisibility(GONE);
                mBtnLaserPoint.setChecked(false);
                // Before recording, the switcher appears only for an active fullscreen camera on a
                // device with more than one camera; it is hidden while a recording is paused.
                boolean showSwitchCameraBtn = !isRecStarted()
                        && cameraActive
                        && fullscreenActive
                        && hasMultipleCameras();
                cameraSwitcherButton.setVisibility(showSwitchCameraBtn ? VISIBLE : GONE);
                toggleView.setOnClickListener(recordClickListener);
                toggleView.setVisibility(VISIBLE);
                toggleImage.clearAnimation();
                toggleImage.setImageResource(R.drawable.clip_toggle_inner_start);
                // In a paused recording, blinking starts with a fade-out.
                if (isRecStarted()) {
                    toggleImage.startAnimation(fadeOutAnimation);
                }
                // The file selector is offered only for a file clip that is not yet recording.
                fileSelectorButton.setVisibility(!isRecStarted() && fromFile ? VISIBLE : GONE);
                videoToggleButton.setVisibility(!isRecStarted() && videoEnabled && !fromFile
                        ? VISIBLE : GONE);
                videoToggleButton.setImageResource(!isRecStarted() && cameraActive
                        ? R.drawable.page_clip_video_on
                        : R.drawable.page_clip_video_off);
                // Before recording, an active camera makes the toggle a stop button with the on
                // icon. While paused it is always the start button with the off icon.
                videoToggleButton.setOnClickListener(!isRecStarted() && cameraActive
                        ? cameraStopListener
                        : cameraStartListener);
                doneButton.setVisibility(isRecStarted() ? VISIBLE : GONE);
                // This branch only ever shows close; it stays hidden until the clip is ready or a
                // fullscreen camera is active.
                if (clipReady || (cameraActive && fullscreenActive)) {
                    closeButton.setVisibility(VISIBLE);
                }
            } else {
                // While recording, the annotation and laser buttons hide whenever an active
                // fullscreen camera covers the page, and the laser is unchecked on every refresh.
                annotationButton.setVisibility(annotationVisible && (!cameraActive || !fullscreenActive)
                        ? VISIBLE
                        : GONE);
                mBtnLaserPoint.setVisibility(laserVisible && (!cameraActive || !fullscreenActive)
                        ? VISIBLE
                        : GONE);
                mBtnLaserPoint.setChecked(false);
                cameraSwitcherButton.setVisibility(cameraActive && fullscreenActive
                        && hasMultipleCameras() ? VISIBLE : GONE);
                toggleView.setOnClickListener(pauseClickListener);
                toggleView.setVisibility(VISIBLE);
                toggleImage.clearAnimation();
                toggleImage.setImageResource(R.drawable.clip_toggle_inner_pause);
                fileSelectorButton.setVisibility(fromFile ? VISIBLE : GONE);
                videoToggleButton.setVisibility(videoEnabled && !fromFile
                        ? VISIBLE
                        : GONE);
                videoToggleButton.setImageResource(cameraActive
                        ? R.drawable.page_clip_video_on
                        : R.drawable.page_clip_video_off);
                videoToggleButton.setOnClickListener(cameraActive
                        ? cameraStopListener
                        : cameraStartListener);
                doneButton.setVisibility(GONE);
                closeButton.setVisibility(GONE);
            }
        }

        void setVideoEnabled(boolean enabled) {
            videoEnabled = enabled;
            updateClipButtons();
        }

        /**
         * Only stored; it is read on the next camera start.
         */
        void setFullscreenAllowed(boolean enabled) {
            fullscreenAllowed = enabled;
        }

        /**
         * A live clip is ready at once, while a file clip waits for onClipFileOpened. With video
         * enabled, clicking the toggle runs whichever listener updateClipButtons just set, the
         * start listener when no camera is active. The duration then shows zero time and the panel
         * is shown.
         */
        void onClipPrepared(boolean fromFile) {
            Log.d(TAG, "onClipPrepared");
            this.fromFile = fromFile;
            clipReady = !fromFile;
            updateClipButtons();
            if (videoEnabled) {
                videoToggleButton.performClick();
            }
            showTitlePanel(true, false);
            durationText.setVisibility(VISIBLE);
            durationText.setText(AndroidUtils.formatClipTime(0, 0, 0));
            showActionPanel();
        }

        /**
         * Once the file is open the clip is ready, and fullscreen is cleared so the buttons treat
         * any camera as not fullscreen.
         */
        void onClipFileOpened() {
            Log.d(TAG, "onClipFileOpened");
            clipReady = true;
            if (fullscreenActive) {
                fullscreenActive = false;
            }
            updateClipButtons();
        }

        /**
         * Stops the preview, detaches the view and the minimize button and hides the container,
         * but keeps all three for reuse. onCameraStopped(true) runs even when no view was ever
         * created.
         */
        void stopFullscreenCamera(boolean animate) {
            if (cameraView != null) {
                cameraView.stop();
                if (isCameraViewAttached()) {
                    Log.i(TAG, "stopFullscreenCamera: hide camera view");
                    fullscreenCameraContainer.removeView(cameraView);
                    fullscreenCameraContainer.removeView(minCameraButton);
                    fullscreenCameraContainer.setVisibility(GONE);
                }
            }
            onCameraStopped(true);
        }

        /**
         * Inflates the stub only on the first call and re-adds the views after a stop. The
         * minimize button shows only once the clip is ready, and the camera opens only if it is
         * not already open before the fullscreen camera is marked active.
         */
        void startFullscreenCamera(int cameraFacing) {
            Log.i(TAG, "startFullscreenCamera: facing={}", cameraFacing);
            if (cameraView == null) {
                Log.i(TAG, "startFullscreenCamera: initialize camera view.");

                fullscreenCameraContainer = (ViewGroup) cameraViewStub.inflate();
                cameraView = (CameraView) fullscreenCameraContainer.findViewById(R.id.camera);
                minCameraButton = (ImageButton) fullscreenCameraContainer.findViewById(R.id.btn_min_camera);
                minCameraButton.setOnClickListener(this);
            }
            if (cameraView.getParent() == null) {
                Log.i(TAG, "startFullscreenCamera: show camera view");
                fullscreenCameraContainer.addView(cameraView);
                fullscreenCameraContainer.addView(minCameraButton);
                fullscreenCameraContainer.setVisibility(VISIBLE);
            }
            minCameraButton.setVisibility(clipReady ? VISIBLE : GONE);
            cameraView.setFacing(cameraFacing);
            if (!cameraView.isCameraOpened()) {
                cameraView.start();
            }
            onCameraStarted(true);
        }

        /**
         * Sets both flags before the refresh so the buttons reflect the new camera mode.
         */
        void onCameraStarted(boolean fullscreen) {
            Log.d(TAG, "onCameraStarted, isFullscreen={}", fullscreen);
            cameraActive = true;
            fullscreenActive = fullscreen;
            updateClipButtons();
        }

        /**
         * Clears only cameraActive. fullscreenActive keeps its value, so onViewResumed can restart
         * the camera in the same mode, while the buttons ignore it because they also require
         * cameraActive.
         */
        void onCameraStopped(boolean fullscreen) {
            Log.d(TAG, "onCameraStopped, isFullscreen={}", fullscreen);
            cameraActive = false;
            updateClipButtons();
        }

        /**
         * Always stores both flags but applies them only while a recording runs. Otherwise
         * updateClipButtons applies them when recording starts or resumes, and unlike that method
         * this path does not uncheck the laser.
         */
        void setAnnotationState(boolean annotationVisible, boolean laserVisible) {
            this.annotationVisible = annotationVisible;
            this.laserVisible = laserVisible;
            if(isRecStarted() && !isRecPause()){
                annotationButton.setVisibility(annotationVisible && (!cameraActive || !fullscreenActive)
                        ? VISIBLE
                        : GONE);
                mBtnLaserPoint.setVisibility(laserVisible && (!cameraActive || !fullscreenActive)
                        ? VISIBLE
                        : GONE);
            }

        }
    }

}
