/*
 * Shows one video render group, or an avatar placeholder when there is none, with a loading
 * spinner centred on top. addRenderView swaps in a new render group, hides the avatar and notifies
 * the listener. removeRenderView takes the group out, shows the avatar and notifies the listener
 * of the detach. onLayout places the children by hand: the render group fills the area if one is
 * attached, otherwise the avatar does, and the spinner is sized from the current height.
 */
package com.belrazo.binder.ui.meet.video.main;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.meet.video.MXVideoRoster;
import com.belrazo.meetsdk.RenderViewGroup;
import com.belrazo.mepsdk.R;
import com.belrazo.util.Log;

/**
 * View container contains RenderView + AvatarView
 */
public class MXVideoSurfaceContainerView extends ConstraintLayout {
    private final static String TAG = MXVideoSurfaceContainerView.class.getSimpleName();

    /**
     * Null means no video is attached, which makes onLayout give the full area to the avatar
     * instead.
     */
    private RenderViewGroup renderView;
    private MXAvatarImageView avatarView;
    private ProgressBar loadingIndicator;
    private OnSurfaceContainerViewListener listener;

    private boolean horizontalFlip;

    public MXVideoSurfaceContainerView(Context context) {
        super(context);
        initViews(context);

    }

    public MXVideoSurfaceContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public MXVideoSurfaceContainerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    /**
     * The avatar and spinner are inflated as children before any render group arrives, and both
     * start hidden.
     */
    private void initViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.partial_video_surface_container, this);
        this.avatarView = super.findViewById(R.id.avatar_view);
        this.avatarView.setVisibility(GONE);
        this.loadingIndicator = super.findViewById(R.id.loading_indicator);
        this.loadingIndicator.setVisibility(GONE);

    }

    /**
     * Any earlier render group is removed first, so this method never leaves two of them attached.
     */
    public void addRenderView(RenderViewGroup view) {
        if (this.renderView != null) {
            removeView(renderView);
        }

        addView(view);
        this.renderView = view;

        LayoutParams params = new LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_PARENT,
                ConstraintLayout.LayoutParams.MATCH_PARENT);
        this.renderView.setLayoutParams(params);

        // The video now covers the area, so the placeholder is hidden.
        this.avatarView.setVisibility(GONE);

        // The listener runs only after the group has been added and given full-size layout params.
        if (listener != null) {
            listener.onRenderViewAttached(view);
        }
    }

    public RenderViewGroup getRenderView() {
        return this.renderView;
    }

    /**
     * Replaces ConstraintLayout's own child placement. When a render group is present the avatar
     * is not laid out here and keeps its earlier bounds. The spinner's side is a quarter of the
     * height, capped at 120 px. For 800x600 it is 150, capped to 120, placed at left 340 and top
     * 240. For 400x200 it is 50, placed at 175, 75.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int myWidth = r - l;
        int myHeight = b - t;

        Log.d(TAG, "onLayout myWidth=" + myWidth);

        if (this.renderView != null)
            this.renderView.layout(0, 0, myWidth, myHeight);
        else
            this.avatarView.layout(0, 0, myWidth, myHeight);

        // center loading indicator
        int iSize = myHeight / 4;
        if (iSize > 120) {
            iSize = 120;
        }

        int iStart = (myWidth - iSize) / 2;
        int iTop = (myHeight - iSize) / 2;

        this.loadingIndicator.layout(iStart, iTop, iStart + iSize, iTop + iSize);
    }

    public void onVideoRenderStarted() {
        showProgressingBar(false);
    }

    /**
     * Re-places the render group from the current size outside a layout pass; it does nothing when
     * no group is attached.
     */
    public void reLayoutRenderView() {
        if (this.renderView != null)
            this.renderView.layout(0, 0, getWidth(), getHeight());
    }

    /**
     * The early return means the avatar is shown and the listener is notified only when a group
     * was actually removed.
     */
    public void removeRenderView() {
        if (this.renderView == null) {
            return;
        }

        removeView(this.renderView);
        this.renderView = null;

        this.avatarView.setVisibility(VISIBLE);

        if (listener != null) {
            listener.onRenderViewDetached();
        }
    }

    /**
     * The roster always reaches the avatar, but this method only ever shows it. In share mode, for
     * the local user's roster while that user's video is started or joining, the visibility is
     * left as it was.
     */
    public void setAvatarState(MXVideoRoster roster, boolean bShare) {
        avatarView.setRoster(roster);
        if (bShare && roster.isMyRoster() && (LiveMeetManager.getInst().isMyVideoStarted() || LiveMeetManager.getInst().isVideoSessionJoining()))
            ; //do not show avatar view
        else
            avatarView.setVisibility(VISIBLE);
    }

    public void setHorizontalFlip(boolean bFlip) {
        Log.d(TAG, "Flip={}", bFlip);
        horizontalFlip = bFlip;
    }

    public void setOnSurfaceContainerViewListener(OnSurfaceContainerViewListener listener) {
        this.listener = listener;
    }

    /**
     * Only direct SurfaceView children of the render group are changed, and both the on-top and
     * media-overlay flags get the same value.
     */
    public void setZOrderOnTop(boolean bTop) {
        Log.d(TAG, "bTop=" + bTop + " childs=" + getChildCount());
        if (this.renderView == null) {
            return;
        }

        if (this.renderView.getChildCount() > 0) {
            for (int i = 0; i < this.renderView.getChildCount(); i++) {
                View child = this.renderView.getChildAt(i);
                if (child instanceof SurfaceView) {
                    SurfaceView surfaceView = (SurfaceView) child;
                    surfaceView.setZOrderOnTop(bTop);
                    surfaceView.setZOrderMediaOverlay(bTop);
                }
            }
        }
    }

    public void showProgressingBar(boolean bShow) {
        Log.d(TAG, "showProgressingBar bShow=" + bShow);

        loadingIndicator.setVisibility(bShow ? View.VISIBLE : View.GONE);
    }

    public interface OnSurfaceContainerViewListener {
        void onRenderViewAttached(ViewGroup view);

        void onRenderViewDetached();
    }
}
