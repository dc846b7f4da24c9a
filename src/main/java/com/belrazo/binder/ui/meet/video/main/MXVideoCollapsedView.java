/*
 * Thumbnail item that shows one participant's collapsed video and uses the 1-on-1 item and frame
 * sizes while that video is portrait. setRoster skips snapshots that match the current one in
 * every field and passes the others to the base item. It then feeds any dimension to
 * onVideoSizeChanged, which resizes the child views only when the orientation flips. Taps on the
 * video are forwarded to the listener when it implements OnCollapsedViewListener.
 */
package com.belrazo.binder.ui.meet.video.main;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.belrazo.binder.ui.meet.video.MXVideoRoster;
import com.belrazo.util.Log;

/**
 * This view is used to display the collapsed video of a roster.
 *
 */
public class MXVideoCollapsedView extends MXVideoThumbItem {
    private int videoWidth;
    private int videoHeight;

    public MXVideoCollapsedView(Context context) {
        super(context);

        setupClickListener();
    }

    private void setupClickListener() {
        // Clicks are reported only to listeners that implement OnCollapsedViewListener; any other
        // listener type is ignored.
        mThumbVideo.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d("MXVideoCollapsedView", "onClick");
                if (mOnListener instanceof OnCollapsedViewListener) {
                    ((OnCollapsedViewListener) mOnListener).onVideoClicked(MXVideoCollapsedView.this);
                }
            }
        });
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // Refreshes the roster name after the base class has positioned the children.
        updateRosterName();
    }

    @Override
    public void setRoster(MXVideoRoster roster) {
        // Null rosters are ignored, and a snapshot whose fields all match the current roster
        // returns early, avoiding a redundant relayout.
        if (roster == null) {
            return;
        }
        Log.d("MXVideoCollapsedView", "setRoster(), New roster: {}, old roster: {}", roster.toString(), mRoster != null ? mRoster.toString() : null);
        if (roster.trueEquals(mRoster)) {
            return;
        }
        super.setRoster(roster);

        // A known dimension goes through onVideoSizeChanged; with no dimension and the video
        // stopped, the child views are resized directly, and started video without a dimension is
        // left unchanged here.
        if (roster.getVideoDimension() != null) {
            onVideoSizeChanged(roster.getVideoDimension().width, roster.getVideoDimension().height);
        } else if (!roster.isVideoStarted()) {
            // resize the child views
            resizeChildViews();
        }
    }

    private boolean isCurrentVideoPortrait() {
        return isRosterVideoPortrait(mRoster, videoWidth, videoHeight);
    }

    public boolean isRosterVideoPortrait(MXVideoRoster roster, int videoWidth, int videoHeight) {
        Log.v("MXVideoCollapsedView",
                "isRosterVideoPortrait(), isVideoStarted={}, videoWidth={}, videoHeight={}",
                roster != null ? roster.isVideoStarted() : null,
                videoWidth, videoHeight);
        // Portrait means the video is started and its width is strictly less than its height; a
        // square 480x480 video or a null roster counts as landscape.
        return roster != null && roster.isVideoStarted() && (videoWidth < videoHeight);
    }

    /**
     * All four size getters switch together to the 1-on-1 values while the current video is
     * portrait.
     */
    @Override
    public int getItemViewHeight() {
        return isCurrentVideoPortrait() ? getItemViewHeight1On1() : super.getItemViewHeight();
    }

    @Override
    public int getItemViewWidth() {
        return isCurrentVideoPortrait() ? getItemViewWidth1On1() : super.getItemViewWidth();
    }

    @Override
    protected int getVideoFrameHeight() {
        return isCurrentVideoPortrait() ? thumbHeight1On1 : super.getVideoFrameHeight();
    }

    @Override
    protected int getVideoFrameWidth() {
        return isCurrentVideoPortrait() ? thumbWidth1On1 : super.getVideoFrameWidth();
    }

    /**
     * Called when  the video size of a roster is changed.
     *
     * @param videoWidth the new video width
     * @param videoHeight the new video height
     */
    public void onVideoSizeChanged(int videoWidth, int videoHeight) {
        Log.d("MXVideoCollapsedView", "onVideoSizeChanged(), width={}, height={}, old width={}, old height={}",
                videoWidth, videoHeight, this.videoWidth, this.videoHeight);

        // The old orientation uses mLastRoster with the previously stored size, and the new one
        // uses mRoster with the incoming size; both are computed before the fields are
        // overwritten.
        boolean isNewVideoPortrait = isRosterVideoPortrait(mRoster, videoWidth, videoHeight);
        boolean isOldVideoPortrait = isRosterVideoPortrait(mLastRoster, this.videoWidth, this.videoHeight);

        this.videoWidth = videoWidth;
        this.videoHeight = videoHeight;

        // The video size is changed between the landscape and the portrait, update the layout.
        if (isNewVideoPortrait != isOldVideoPortrait) {
            // Example: a stored 640x480 followed by 480x640 with the video started flips from
            // false to true and triggers a resize, while 640x480 to 1280x720 does not.
            resizeChildViews();
        }
        // The name is refreshed on every size change, even without an orientation flip.
        updateRosterName();
    }

    public MXVideoCollapsedView(Context context, AttributeSet attrs) {
        super(context, attrs);

        setupClickListener();
    }

    public MXVideoCollapsedView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        setupClickListener();
    }

    public MXVideoCollapsedView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        setupClickListener();
    }

    /**
     * Extends the base listener with a click callback that receives this item.
     */
    public interface OnCollapsedViewListener extends MXVideoThumbItem.OnVideoThumbItemListener {

        void onVideoClicked(MXVideoThumbItem item);
    }
}
