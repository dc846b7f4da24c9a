/*
 * Shows the active participant's video in a frame letterboxed to the video's aspect ratio. A name
 * label, a pin-cancel text and a pin icon sit on top of it. setActiveRoster swaps the active
 * roster and feeds its dimension to onVideoSizeChanged. That method stores the size, recolors the
 * name and marks the layout stale so onLayout refits the frame. Two pin states are tracked
 * separately, selfLocked for a local pin and spotlightMode for a presenter-wide pin; clicking the
 * lock text acts on whichever is set, the local pin first, and reports through the
 * OnSwitchBackToActiveSpeaker listener.
 */
package com.belrazo.binder.ui.meet.video.main;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.meet.video.MXVideoRoster;
import com.belrazo.mepsdk.R;
import com.belrazo.util.Log;

/**
 * This view is used to display active video.
 * Refer to partial_active_video_view.xml.
 *
 */
public class MXVideoActiveView extends ConstraintLayout implements MXVideoSurfaceContainerView.OnSurfaceContainerViewListener {
    private static final String TAG = "MXVideoActiveView";

    private MXVideoFrameView frameView;
    private MXRosterNameView rosterNameView;
    private TextView lockVideoText;
    private ImageButton lockButton;
    private MXVideoRoster activeRoster;
    private int videoWidth;		//video width
    private int videoHeight;    // video height
    private boolean selfLocked = false;
    private boolean spotlightMode = false;
    /**
     * When true, the lock text stays hidden even while selfLocked is set.
     */
    private boolean is1On1Mode;
    private OnSwitchBackToActiveSpeaker switchBackListener = null;

    public MXVideoActiveView(Context context) {
        super(context);
        initSubViews(context);
    }

    public MXVideoActiveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initSubViews(context);
    }

    public MXVideoActiveView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initSubViews(context);
    }

    protected void initSubViews(Context context) {
        // On Android 10 and later, opts this view out of forced dark so the video area keeps its
        // colors.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
            setForceDarkAllowed(false);
        LayoutInflater.from(context).inflate(R.layout.partial_active_video_view, this);
        frameView = (MXVideoFrameView) super.findViewById(R.id.video_frame_view);
        frameView.setOnSurfaceContainerViewListener(this);
        frameView.setSurfaceFrameColor(Color.DKGRAY);

        rosterNameView = (MXRosterNameView) super.findViewById(R.id.roster_view);
        // The overlays start hidden; the name label appears once an active roster with started
        // video is set, and the lock controls appear once a pin state is entered.
        rosterNameView.setVisibility(GONE);

        lockVideoText = (TextView) super.findViewById(R.id.tv_lock_video);
        lockVideoText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onLockClicked();
            }
        });
        lockVideoText.setVisibility(GONE);

        lockButton = (ImageButton) super.findViewById(R.id.btn_lock);
        lockButton.setVisibility(GONE);
    }

    /**
     * A local pin takes priority: it is released and the listener is asked to return to the active
     * speaker. Otherwise, in spotlight mode, only a local presenter triggers onUnlockSpotlight,
     * and other clicks do nothing.
     */
    private void onLockClicked() {
        if (selfLocked) {
            unlockActiveVideoBySelf();
            // switch back to active speaker
            if (switchBackListener != null)
                switchBackListener.onSwitchBackToActiveSpeaker();
        } else {
            if (spotlightMode) {
                // the local roster now is presenter
                if (LiveMeetManager.getInst().getMyRoster().isPresenter()) {
                    switchBackListener.onUnlockSpotlight();
                }
            }
        }
    }

    @Override
    public void onRenderViewAttached(ViewGroup renderView) {
        Log.d(TAG, "onRenderViewAttached");
        frameView.setSurfaceFrameColor(Color.WHITE);
    }

    @Override
    public void onRenderViewDetached() {
        Log.d(TAG, "onRenderViewDeattched");
    }

    /**
     * Leaving 1-on-1 mode brings back the cancel text only when a local pin is still active; the
     * spotlight controls are not touched here.
     */
    public void set1On1Mode(boolean enable) {
        this.is1On1Mode = enable;
        if (enable) {
            lockVideoText.setVisibility(GONE);
        } else if (selfLocked) {
            lockVideoText.setVisibility(VISIBLE);
        }
    }

    /**
     * Checks the if it is the spotlight mode and the lock button should be displayed
     * according to the presenter state.
     */
    public void checkPresenterStatus() {
        // Applies the same visibility rule as lockActiveVideoByPresenter but without its guard, so
        // it can refresh an already active spotlight when the local role changes.
        if (spotlightMode) {
            if (LiveMeetManager.getInst().getMyRoster().isPresenter()) {
                lockVideoText.setText(R.string.Cancel_Global_Pin);
                lockVideoText.setVisibility(VISIBLE);
                lockButton.setVisibility(GONE);
            } else {
                lockButton.setVisibility(VISIBLE);
                lockVideoText.setVisibility(GONE);
            }
        }
    }

    public void onVideoSizeChanged(int width, int height) {
        this.videoWidth = width;
        this.videoHeight = height;
        Log.w(TAG, "onVideoSizeChanged width=" + width + " height=" + height);

        /* update roster name view text color */
        if (rosterNameView != null) {
            // Either dimension can raise the class: 1280x720 gives 2, 480x270 gives 1 because its
            // width reaches 320, and 160x120 gives 0.
            int videoSize = 0;
            if (videoWidth >= 640 || videoHeight >= 600)
                videoSize = 2;
            else if (videoWidth >= 320 || videoHeight >= 300)
                videoSize = 1;
            rosterNameView.updateNameColorForVideoSize(videoSize);
        }
        // Marks the view for re-layout so that onLayout refits the frame to the new aspect ratio
        // on the next layout pass.
        forceLayout();
    }

    /**
     * Clears activeUser on the previous roster and sets it on the new one; myRoster must be
     * non-null, since its fields are read unconditionally.
     */
    public void setActiveRoster(MXVideoRoster myRoster) {
        if (activeRoster != null) {
            activeRoster.setActiveUser(false);
        }
        // Runs before activeRoster is replaced so the old roster's dimension is still available
        // for comparison.
        handleRosterChange(activeRoster, myRoster);
        activeRoster = myRoster;
        activeRoster.setActiveUser(true);
        if (frameView != null) {
            frameView.setSurfaceFrameColor(Color.DKGRAY);
            MXVideoSurfaceContainerView surfaceContainer = frameView.getSurfaceContainer();
            // Sets the avatar state
            surfaceContainer.setAvatarState(myRoster, true);
        }

        if (rosterNameView != null) {
            // The name label is shown only while the roster's video is started; otherwise it is
            // hidden.
            if (myRoster.isVideoStarted()) {
                rosterNameView.setVisibility(VISIBLE);
                rosterNameView.setName(myRoster.getName(), myRoster.isPresenter());
            } else {
                rosterNameView.setVisibility(GONE);
            }
        }
    }

    /**
     * Calls onVideoSizeChanged only when the new roster has a dimension that differs from the old
     * one or there is no old dimension; a new roster without a dimension leaves the stored size as
     * it is.
     */
    private void handleRosterChange(MXVideoRoster oldRoster, MXVideoRoster newRoster) {
        if (newRoster.getVideoDimension() == null)
            return;
        if (oldRoster == null || oldRoster.getVideoDimension() == null) {
            onVideoSizeChanged(newRoster.getVideoDimension().width, newRoster.getVideoDimension().height);
        } else {
            if (oldRoster.getVideoDimension().width != newRoster.getVideoDimension().width
                    || oldRoster.getVideoDimension().height != newRoster.getVideoDimension().height) {
                onVideoSizeChanged(newRoster.getVideoDimension().width, newRoster.getVideoDimension().height);
            }
        }
    }

    public MXVideoRoster getActiveRoster() {
        return activeRoster;
    }

    /**
     * Two nulls count as the same; otherwise the comparison goes by participant id through
     * MXVideoRoster.equals, so a different snapshot of the same participant matches.
     */
    public boolean isSameRoster(MXVideoRoster roster) {
        if (activeRoster == null && roster == null)
            return true;
        if (activeRoster == null)
            return false;
        return activeRoster.equals(roster);
    }

    public MXVideoSurfaceContainerView getSurfaceContainer() {
        return frameView.getSurfaceContainer();
    }

    /**
     * Positions the children directly without calling super: the frame is fitted and centered, and
     * both lock controls sit at the top-left corner at their measured sizes.
     */
    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int width = getWidth();
        int height = getHeight();
        int layoutVideoWidth = videoWidth;
        int layoutVideoHeight = videoHeight;

        // With no known video size, the view's own size is used, so the frame fills the whole
        // view.
        if (videoWidth == 0 || videoHeight == 0) {
            layoutVideoWidth = width;
            layoutVideoHeight = height;
        }

        // fit the video into the view, keeping its aspect ratio
        float ratio1 = width * 1.0f / layoutVideoWidth;
        float ratio2 = height * 1.0f / layoutVideoHeight;
        // Takes the smaller scale so the whole video fits. Example: a 1000x500 view and a 640x480
        // video give scales of 1.5625 and 1.0417, so the ratio is 1.0417, the frame is 666x500,
        // the left padding is 167 and the top is 0.
        float ratio = ratio1 > ratio2 ? ratio2 : ratio1;
        int w = (int) (ratio * layoutVideoWidth);
        int h = (int) (ratio * layoutVideoHeight);
        int lpaddingW = (width - w) / 2;
        int tpaddingH = (height - h) / 2;

        int tmpL = lpaddingW;
        int tmpR = tmpL + w;
        int tmpT = tpaddingH;
        int tmpB = tmpT + h;
        frameView.layout(tmpL, tmpT, tmpR, tmpB);

        lockVideoText.layout(0, 0, lockVideoText.getMeasuredWidth(), lockVideoText.getMeasuredHeight());
        lockButton.layout(0, 0, lockButton.getMeasuredWidth(), lockButton.getMeasuredHeight());
    }

    public boolean isSpotlightMode() {
        return spotlightMode;
    }

    /**
     * Locks the active video by the presenter
     */
    public void lockActiveVideoByPresenter() {
        // Guarded, so a repeated lock leaves the state and controls unchanged.
        if (!spotlightMode) {
            spotlightMode = true;
            if (LiveMeetManager.getInst().getMyRoster().isPresenter()) {
                // if myself is presenter, I will see the cancel all pin button
                lockVideoText.setText(R.string.Cancel_Global_Pin);
                lockVideoText.setVisibility(VISIBLE);
                lockButton.setVisibility(GONE);
            } else {
                // if myself is not presenter, I will see the Pin icon
                lockButton.setVisibility(VISIBLE);
                lockVideoText.setVisibility(GONE);
            }
        }
    }

    public void unlockActiveVideoByPresenter() {
        // Hides both lock controls; selfLocked is left as it was.
        if (spotlightMode) {
            spotlightMode = false;
            lockVideoText.setVisibility(GONE);
            lockButton.setVisibility(GONE);
        }
    }

    /**
     * Locks the active video by self.
     * Unless in 1-on-1 mode, the local user will see the cancel pin text within the video.
     */
    public void lockActiveVideoBySelf() {
        Log.d(TAG, "lockActiveVideo");
        // The flag is recorded even in 1-on-1 mode so that set1On1Mode(false) can show the cancel
        // text later.
        selfLocked = true;
        if (!is1On1Mode) {
            lockVideoText.setText(R.string.Cancel_Pin);
            lockVideoText.setVisibility(VISIBLE);
        }
    }

    public void unlockActiveVideoBySelf() {
        Log.d(TAG, "unlockActiveVideo");
        selfLocked = false;
        lockVideoText.setVisibility(GONE);
    }

    /**
     * Show the progressing bar if necessary.
     *
     */
    public void showProgressingBar(boolean b) {
        // Skipped when the frame or its surface container is absent.
        if (frameView != null && frameView.getSurfaceContainer() != null)
            frameView.getSurfaceContainer().showProgressingBar(b);
    }

    /**
     * Sets the listener that will be called when handling the click of the Pin button
     * in the video view.
     *
     * @param l The listener used to receive callbacks
     */
    public void setSwitchBackToActiveSpeakerListener(OnSwitchBackToActiveSpeaker l) {
        this.switchBackListener = l;
    }

    /**
     * Implements this interface when handling the click of the Pin button
     * in the video view.
     */
    public interface OnSwitchBackToActiveSpeaker {
        void onSwitchBackToActiveSpeaker();

        void onUnlockSpotlight();
    }

}
