/*
 * Shows a live meeting as one large active video with a strip of participant thumbnails, driven by
 * video-provider callbacks, roster events pushed in through the public participant methods, and
 * taps on thumbnails. Two maps hold the shared state: participantRosters has every joined
 * participant, and videoRosters has only those whose video track has arrived. Track events build
 * roster copies and pass them to addVideoRosterView, removeRosterVideo or updateRosterVideo, which
 * update both child views and end with refreshVideoState choosing what the active view shows.
 * spotlightMode decides who wins: the active speaker by default, a roster the local user tapped,
 * or a spotlight set by a presenter, with restoreActiveSpeaker as the fallback when a lock ends.
 * Video is shown by attaching a track to a fresh RenderViewGroup in a surface container (HD for
 * the active view, Low for thumbnails) and hidden by detaching and removing it.
 */
package com.belrazo.binder.ui.meet.video.main;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

import com.belrazo.binder.model.entity.SessionRoster;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.meet.video.E_AVVideoWindowMode;
import com.belrazo.binder.ui.meet.video.MXVideoRoster;
import com.belrazo.binder.ui.meet.video.thumbs.MXVideoThumbsContainerView;
import com.belrazo.meetsdk.ApiCallback;
import com.belrazo.meetsdk.Participant;
import com.belrazo.meetsdk.RenderViewGroup;
import com.belrazo.meetsdk.SessionError;
import com.belrazo.meetsdk.VideoProvider;
import com.belrazo.meetsdk.VideoTrack;
import com.belrazo.meetsdk.video.MxVideoProvider;
import com.belrazo.mepsdk.R;
import com.belrazo.util.Log;

import java.util.Collection;
import java.util.HashMap;

/**
 * Implements the thumbs, active-view and video-provider listener interfaces, so apart from the
 * public roster and owner methods every change arrives as a callback into this class.
 */
public class MXMainScreenView extends FrameLayout implements MXVideoThumbsContainerView.OnThumbsListener,
        MXVideoActiveView.OnSwitchBackToActiveSpeaker, VideoProvider.OnVideoEventListener {
    private static final String logTag = "MXMainScreenView";

    /**
     * Parent this view has added itself to; set and replaced in setOwnerView and cleared in
     * releaseView.
     */
    private ViewGroup ownerView;
    /**
     * Gap in pixels kept below the thumbs strip in onLayout outside presenting mode; in presenting
     * mode the strip sits flush with the bottom edge. Starts at 20 and is replaced through
     * onUIContainerChanged.
     */
    private int thumbsBottomMargin = 20;
    private MXVideoActiveView activeView;
    private MXVideoThumbsContainerView thumbsView;
    private int viewState;
    private int deviceRotation;
    /**
     * Normal mode shows the full-size active view on black with thumbs in the lower right;
     * Presenting hides the active view, makes the background transparent and makes onMeasure
     * shrink this view to the thumbs' expected size.
     */
    private E_AVVideoWindowMode videoWindowMode = E_AVVideoWindowMode.kAVVideoWindowModeNormal;

    /**
     * Holds one of the three constants below and decides whether active-speaker events, taps or
     * the presenter control the active view.
     */
    private int spotlightMode = SPOTLIGHTED_BY_ACTIVE_SPEAKER;
    /**
     * Set by a thumbnail tap; released by the switch-back callback, by the tapped roster's video
     * ending, or by a presenter spotlight.
     */
    private static final int SPOTLIGHTED_BY_SELF = 0;
    /**
     * Default mode, in which onActiveSpeaker moves the active view to whoever is speaking.
     */
    private static final int SPOTLIGHTED_BY_ACTIVE_SPEAKER = 1;
    /**
     * Set by a confirmed spotlight; while it holds, thumbnail taps are ignored.
     */
    private static final int SPOTLIGHTED_BY_PRESENTER = 2;

    /**
     * Most recent speaker other than the local user, recorded even while a lock is active so
     * restoreActiveSpeaker can return to them; cleared only when that participant leaves the
     * meeting.
     */
    private MXVideoRoster lastActiveSpeaker = null;

    // Maps only stores video rosters for which the video is already available and added
    private HashMap<String, MXVideoRoster> videoRosters = new HashMap<>();

    // Maps stores all the participants in the meeting
    private HashMap<String, MXVideoRoster> participantRosters = new HashMap<>();

    /**
     * Every constructor funnels into initView, so the child views exist and already-joined
     * participants have thumbnails as soon as the view is built.
     */
    public MXMainScreenView(Context context) {
        super(context);
        initView(context);
    }

    public MXMainScreenView(Context context, AttributeSet attr) {
        super(context, attr);
        initView(context);
    }

    public MXMainScreenView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    /**
     * The four-argument FrameLayout constructor exists only from API 21, hence the annotation.
     */
    @TargetApi(21)
    public MXMainScreenView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        initView(context);
    }

    /**
     * The inflated layout must contain the active_view and thumbs children, because both are cast
     * and used without null checks. The active view is set up before thumbsView is assigned, so
     * its first set1On1Mode call always receives false; addParticipant corrects it later.
     */
    private void initView(Context context) {
        LayoutInflater li = LayoutInflater.from(context);
        li.inflate(R.layout.partial_main_screen_view, this);

        // Black is the Normal-mode background; setVideoWindowMode switches it to transparent for
        // presenting.
        super.setBackgroundColor(Color.BLACK);

        //init active view
        initActiveView();

        //init thumbs
        thumbsView = (MXVideoThumbsContainerView) super.findViewById(R.id.thumbs);
        // Both children start hidden and are shown only once rosters or video arrive.
        thumbsView.setVideoWindowMode(videoWindowMode);
        thumbsView.setOnItemChangedListener(this);
        thumbsView.setVisibility(View.GONE);
        // The thumbs container gets a reference to the active view it feeds.
        thumbsView.setActiveView(activeView);

        // add participants which has already joined
        for (Participant participant : LiveMeetManager.getInst().getAllParticipants()) {
            SessionRoster roster = (SessionRoster) participant;
            if (roster.getInvitedState() == SessionRoster.InviteState.JOINED) {
                addParticipant(roster);
            }
        }

        viewState = 0;

    }

    private void initActiveView() {
        // Registers this class as the active view's switch-back listener, which is how
        // onSwitchBackToActiveSpeaker ends a tap lock.
        activeView = (MXVideoActiveView) super.findViewById(R.id.active_view);
        activeView.setSwitchBackToActiveSpeakerListener(this);
        activeView.setVisibility(View.GONE);
        activeView.set1On1Mode(isIn1On1Mode());
        super.requestLayout();
    }

    /**
     * Runs after onVideoTrackAdded has stored a roster marked as started. It shows the right
     * children, reattaches the active view if this roster is already there, lets refreshVideoState
     * pick the active roster, then updates or adds the thumbnail.
     */
    private void addVideoRosterView(MXVideoRoster roster) {
        Log.d(logTag, "addVideoRoster roster=" + roster);

        // The first arriving video makes the active view visible, except in presenting mode where
        // it must stay hidden.
        if ((activeView.getVisibility() == View.GONE) && (videoWindowMode != E_AVVideoWindowMode.kAVVideoWindowModePresenting)) {
            activeView.setVisibility(View.VISIBLE);
        }

        // In presenting mode the strip is the only visible content, so any video is enough to show
        // it.
        if (videoWindowMode == E_AVVideoWindowMode.kAVVideoWindowModePresenting) {
            if (thumbsView.getVisibility() != View.VISIBLE) {
                thumbsView.setVisibility(View.VISIBLE);
            }
        }

        //current active user,should add it into active view
        if (activeView.isSameRoster(roster)) {
            // setActiveVideo detaches the old render and reattaches using this new roster copy,
            // which now reports its video as started.
            setActiveVideo(roster);
        }

        // For example, if the active view has no roster yet, refreshVideoState takes the thumbs'
        // current active roster.
        refreshVideoState(); //refresh current active video

        // Joined participants already have a thumbnail entry from addParticipant, so only its
        // state is refreshed; adding again would duplicate it.
        if (participantRosters.containsKey(roster.getRosterId())) {
            thumbsView.updateVideoRoster(roster);
        } else {
            // this branch may never be executed
            Log.d(logTag, "addVideoRoster: how did a non-participant start video?");
            thumbsView.addVideoRoster(roster);
        }

        //show thumbs when there is more than one roster, unless presenting
        if ((videoWindowMode != E_AVVideoWindowMode.kAVVideoWindowModePresenting)) {
            // With a single roster, such as only the local user, the strip stays hidden in Normal
            // mode.
            if (thumbsView.rosterNum() > 1) {
                if (thumbsView.getVisibility() != View.VISIBLE) {
                    thumbsView.setVisibility(View.VISIBLE);
                }
            }
        }

    }

    /**
     * Called with a copy marked as stopped from onVideoTrackRemoved, or with a fresh roster from
     * removeParticipant after that participant has left participantRosters.
     */
    private void removeRosterVideo(MXVideoRoster videoRoster) {
        Log.d(logTag, "removeVideoRoster roster=" + videoRoster.toString());

        // Check if this video is from the last active speaker
        if (null != lastActiveSpeaker && lastActiveSpeaker.equals(videoRoster) && !participantRosters.containsKey(videoRoster.getRosterId()))
            lastActiveSpeaker = null;

        //update active view current roster
        if (activeView.isSameRoster(videoRoster)) {
            // Hands the active view the stopped roster so it reflects that this video is gone.
            activeView.setActiveRoster(videoRoster);
        }

        thumbsView.updateVideoRoster(videoRoster);

        // A lock on the roster that just lost its video has to end, and so does an empty active
        // view.
        MXVideoRoster activeRoster = activeView.getActiveRoster();
        if (activeRoster == null || activeRoster.equals(videoRoster)) {
            // A tap lock is released here, and because the mode is not presenter, the else branch
            // below then restores the speaker and resets the mode.
            if (spotlightMode == SPOTLIGHTED_BY_SELF)
                activeView.unlockActiveVideoBySelf();

            if (spotlightMode == SPOTLIGHTED_BY_PRESENTER) {
                // A presenter spotlight survives a camera stop and ends only when the participant
                // leaves. For example, if B is spotlighted and turns off the camera, B stays
                // locked; when B leaves the meeting, the view unlocks and returns to the last
                // speaker.
                if (!participantRosters.containsKey(videoRoster.getRosterId())){
                    activeView.unlockActiveVideoByPresenter();
                    restoreActiveSpeaker();
                    spotlightMode = SPOTLIGHTED_BY_ACTIVE_SPEAKER;
                }
            } else {
                // Also runs in active-speaker mode, so an empty or stopped active view moves to
                // the next candidate.
                restoreActiveSpeaker();
                spotlightMode = SPOTLIGHTED_BY_ACTIVE_SPEAKER;
            }
        }

        //hide thumbs view if there is only 1 people in the meeting, but not if in content sharing mode
        if ((thumbsView.rosterNum() <= 1) && (videoWindowMode != E_AVVideoWindowMode.kAVVideoWindowModePresenting)) {
            thumbsView.setVisibility(View.GONE);
        }
        if ((thumbsView.rosterNum() < 1) && (videoWindowMode == E_AVVideoWindowMode.kAVVideoWindowModePresenting)) {
            thumbsView.setVisibility(View.GONE);
        }
        // A second refresh after the lock and mode changes above, so the active view matches the
        // roster finally chosen.
        refreshVideoState(); //refresh current active video

    }

    /**
     * Returns false until thumbsView exists, which is the case during initActiveView.
     */
    private boolean isIn1On1Mode() {
        if (thumbsView == null)
            return false;

        return thumbsView.is1On1Mode();
    }

    /**
     * Used by updateRoleInfo to push a changed roster into the active view (if shown there) and
     * into its thumbnail.
     */
    private void updateRosterVideo(MXVideoRoster videoRoster) {
        Log.d(logTag, "updateVideoRoster roster=" + videoRoster);

        //update the active view current roster
        if (activeView.isSameRoster(videoRoster)) {
            activeView.setActiveRoster(videoRoster);
        }
        refreshVideoState(); //refresh current active video

        //update thumbs
        thumbsView.updateVideoRoster(videoRoster);
    }

    /**
     * Does nothing when the blocked state is unchanged, so repeated stuck events cause no redraw.
     * Otherwise it updates the stored roster, shows or hides the active view's progress bar while
     * the stream is stuck, and refreshes the thumbnail.
     */
    private void setRosterVideoBlocked(MXVideoRoster videoRoster, boolean isBlock) {
        Log.d(logTag, "setRosterVideo roster=" + videoRoster.toString() + " isBlocked=" + isBlock);

        if (videoRoster.isVideoBlocked() == isBlock) {
            Log.w(logTag, "setRosterVideo nothging changed!");
            return;
        }
        videoRoster.setVideoBlocked(isBlock);

        if (null != activeView && activeView.isSameRoster(videoRoster))
            activeView.showProgressingBar(isBlock);

        thumbsView.updateVideoRoster(videoRoster);
    }

    private void switchActiveVideo(MXVideoRoster videoRoster) {
        // A null roster, for example when the thumbs report no active roster, leaves the active
        // view unchanged.
        if (videoRoster == null)
            return;

        Log.d(logTag, "switchActiveVideo tap roster=" + videoRoster.toString() + " mVideoWindowMode=" + videoWindowMode);

        // Re-selecting the roster already shown is skipped, so repeated speaker events do not tear
        // down and reattach the HD stream.
        if (activeView.isSameRoster(videoRoster) == false) {
            //need stop old active video
            setActiveVideo(videoRoster);
        } else {
            Log.d(logTag, "switchActiveVideo Same roster, skip");
        }

    }

    /**
     * The order matters: unrequestActiveVideo has to run while the active view still holds the old
     * roster, because it finds the track to detach through getActiveRoster. After the swap the old
     * roster loses its active flag, both thumbnails are refreshed, and the new roster's video is
     * requested.
     */
    private void setActiveVideo(MXVideoRoster newActiveRoster) {
        unrequestActiveVideo();

        MXVideoRoster activeRoster = activeView.getActiveRoster();
        activeView.setActiveRoster(newActiveRoster);
        if (activeRoster != null)
            activeRoster.setActiveUser(false);
        thumbsView.updateVideoRoster(activeRoster); //activeRoster may be null here
        thumbsView.updateVideoRoster(newActiveRoster);
        // Clears any old spinner; requestActiveVideo turns it back on if the new roster has
        // started video.
        activeView.showProgressingBar(false);

        requestActiveVideo();
    }

    /**
     * Attaches a fresh render view per request and leaves it in the container, where detaching
     * later finds it through getRenderView. When no track is found the container stays empty,
     * which callers treat as video not yet requested.
     */
    private void requestSourceVideo(MXVideoRoster roster, VideoTrack.VideoQuality quality, MXVideoSurfaceContainerView surfaceContainer) {
        //participant who whants to request the video (roster)
        VideoTrack videoTrack = findVideoTrack(roster);

        if (videoTrack != null) {
            RenderViewGroup renderView = new RenderViewGroup(getContext());
            surfaceContainer.addRenderView(renderView);
            videoTrack.attach(renderView, quality); //request source video, HD for the active view, low quality for thumbs
            surfaceContainer.reLayoutRenderView();
            Log.d(logTag, "requestSourceVideo, rosterID=" + roster.getRosterId() + " name=" + roster.getName());
        }
    }

    /**
     * Finds the track by comparing each sender's participant id with the roster id, stopping at
     * the first match. Returns null when there is no provider, no track list, or no match.
     */
    private VideoTrack findVideoTrack(MXVideoRoster roster) {
        MxVideoProvider videoProvider = LiveMeetManager.getInst().getVideoProvider();
        if (videoProvider == null) {
            Log.e(logTag, "Video not joined, get video track failed!");
            return null;
        }

        VideoTrack videoTrack = null;
        if (null != LiveMeetManager.getInst().getVideoProvider()) {
            Collection<VideoTrack> videoTracks = LiveMeetManager.getInst().getVideoProvider().getVideoTracks();
            if (videoTracks == null)
                return videoTrack;

            for (VideoTrack track : videoTracks) {
                if (track.getSender().getParticipantId().equals(roster.getRosterId())) {
                    videoTrack = track;
                    break;
                }
            }
        }
        if (videoTrack == null)
            Log.w(logTag, "getVideoTrack, can not get the video track!");

        return videoTrack;
    }

    /**
     * The render view is removed from the container even when no track is found, so the container
     * always ends up empty and a later request can attach afresh.
     */
    private void unrequestSourceVideo(MXVideoRoster roster, MXVideoSurfaceContainerView surfaceContainer) {
        VideoTrack videoTrack = findVideoTrack(roster);
        if (videoTrack != null) {
            videoTrack.detach(surfaceContainer.getRenderView());
            Log.d(logTag, "unRequestSourceVideo, rosterID=" + roster.getRosterId() + " name=" + roster.getName());
        }
        surfaceContainer.removeRenderView();
    }

    /**
     * Requests video only when there is an active roster whose video has started and no render
     * view is attached yet, so calling it again is harmless. Used after attaching to an owner and
     * when returning to Normal mode.
     */
    private void requestActiveVideo() {
        MXVideoSurfaceContainerView surfaceContainer = activeView.getSurfaceContainer();
        MXVideoRoster activeRoster = activeView.getActiveRoster();

        if (activeRoster != null) {
            if (surfaceContainer.getRenderView() == null) {

                if (activeRoster.isVideoStarted()) {
                    // The progress bar is turned on before the HD stream is requested.
                    activeView.showProgressingBar(true);
                    Log.d(logTag, "requestActiveVideo, request new active view");
                    requestSourceVideo(activeRoster, VideoTrack.VideoQuality.HD, surfaceContainer);
                    Log.d(logTag, "Request HD video");
                } else {
                    // Someone who has joined without video can still be the active roster; in that
                    // case no stream is requested and no spinner is shown.
                    activeView.showProgressingBar(false);
                    Log.d(logTag, "requestActiveVideo, video isn't start for new active");
                }
            }
        }
    }

    private void unrequestActiveVideo() {
        // Nothing to release when no roster has been shown yet, or when its render view is already
        // gone.
        MXVideoRoster oldActiveRoster = activeView.getActiveRoster();
        if (oldActiveRoster == null)
            return;

        MXVideoSurfaceContainerView oldSurfaceContainer = activeView.getSurfaceContainer();
        if (oldSurfaceContainer.getRenderView() != null) {
            Log.d(logTag, "unrequestActiveVideo already have render, unrquest it");
            unrequestSourceVideo(oldActiveRoster, oldSurfaceContainer);
        }
    }

    private void restoreActiveSpeaker() {
        // Prefer the last active speaker, else fall back to the thumbs' active roster
        if (lastActiveSpeaker != null) {
            switchActiveVideo(lastActiveSpeaker);
        } else {
            // If the thumbs have no active roster either, switchActiveVideo returns and the active
            // view keeps what it has.
            switchActiveVideo(thumbsView.getActiveRoster());
        }
    }

    /**
     * Settles the active view in three cases: it is empty, it shows the local user while others
     * are present in speaker mode, or its render state disagrees with the roster's video-started
     * flag.
     */
    private void refreshVideoState() {
        MXVideoRoster previousActiveRoster = activeView.getActiveRoster();

        if (previousActiveRoster == null) {
            // With nothing shown yet, takes whatever roster the thumbs consider active.
            setActiveVideo(thumbsView.getActiveRoster());
            return;
        }

        // Example: the local user is alone and shown full size; a second participant joins, so the
        // size becomes 2 and the view moves to the thumbs' active roster. Under a tap or presenter
        // lock the local user may stay.
        if (previousActiveRoster.isMyRoster() && (participantRosters.size()) > 1 && spotlightMode == SPOTLIGHTED_BY_ACTIVE_SPEAKER) {
            setActiveVideo(thumbsView.getActiveRoster());
            return;
        }

        // Example: a render is attached but the roster now reports video stopped, so
        // setActiveVideo detaches and requests nothing; or the video has started but no render
        // exists, so HD is attached.
        boolean currentStatus = activeView.getSurfaceContainer().getRenderView() != null;
        if (currentStatus != previousActiveRoster.isVideoStarted()) {
            // Passing the current roster again makes setActiveVideo a detach-and-reattach reset.
            setActiveVideo(activeView.getActiveRoster());
        }
    }

    public void onUIContainerChanged(int bottomMargin) {
        Log.d(logTag, "onUIContainerChanged thumbsBottomMargin=" + bottomMargin);

        // onLayout reads the stored margin on the next layout pass, which the request below
        // triggers.
        this.thumbsBottomMargin = bottomMargin;
        thumbsView.requestLayout();
    }

    /**
     * Detaches this view from its parent and forgets the parent; removeView runs only if this view
     * is still a child there.
     */
    public void releaseView() {
        viewState = 0;

        if (ownerView != null) {
            if (ownerView.indexOfChild(this) != -1)
                ownerView.removeView(this);
            ownerView = null;
        }
    }

    /**
     * The argument is cast to ViewGroup, so anything else throws ClassCastException. This view is
     * removed from any previous parent first, because Android's addView throws if the child
     * already has a parent.
     */
    public void setOwnerView(Object ownerView) {
        Log.d(logTag, "setOwnerView ownerView=" + ownerView + " mywidth=" + getWidth() + " mOwnerView=" + this.ownerView);

        if (this.ownerView != null) {
            if (this.ownerView.indexOfChild(this) != -1) {
                this.ownerView.removeView(this);
                Log.d(logTag, "setOwnerView, remove from OwnerView, mOwnerView childCnt=" + this.ownerView.getChildCount());
            }
            this.ownerView = null;
        }

        this.ownerView = (ViewGroup) ownerView;

        if (this.ownerView != null) {
            this.ownerView.addView(this);
            Log.d(logTag, "setOwnerView, is attached to ownerView this. thisVisibity=" + getVisibility() + " thumbsViewVisibility=" + thumbsView.getVisibility());

            if (activeView != null) {
                // Once attached, the active roster's HD video is requested if it is not already
                // showing.
                requestActiveVideo();
            }

            // Same thresholds as elsewhere: presenting shows the strip with at least one roster,
            // Normal with at least two; neither branch hides it here.
            if (videoWindowMode == E_AVVideoWindowMode.kAVVideoWindowModePresenting) {
                if (thumbsView.rosterNum() > 0) {
                    if (thumbsView.getVisibility() != View.VISIBLE) {
                        thumbsView.setVisibility(View.VISIBLE);
                    }
                }
            } else if (videoWindowMode == E_AVVideoWindowMode.kAVVideoWindowModeNormal) {
                if (thumbsView.rosterNum() > 1) {
                    if (thumbsView.getVisibility() != View.VISIBLE) {
                        thumbsView.setVisibility(View.VISIBLE);
                    }
                }
            }
        } else {
            // Without a parent, the HD stream is released and both children are hidden, so nothing
            // renders offscreen.
            Log.w(logTag, "setOwnerView ownerView is null now!");
            if (activeView != null) {
                unrequestActiveVideo();
                activeView.setVisibility(View.GONE);
            }
            if (thumbsView != null)
                thumbsView.setVisibility(View.GONE);
        }
    }

    public void setViewMode(MXVideoThumbsContainerView.E_ThumbsViewMode viewMode) {
        if (thumbsView != null)
            thumbsView.setViewMode(viewMode);
    }

    /**
     * Returns null if the thumbs container has not been set up.
     */
    public MXVideoThumbsContainerView.E_ThumbsViewMode getViewMode() {
        if (thumbsView != null)
            return thumbsView.getViewMode();
        return null;
    }

    public void setDeviceRotation(int rotation) {
        this.deviceRotation = rotation;
    }

    /**
     * Normal shows the active view when any roster exists, shows the strip only with two or more,
     * re-requests HD and restores black. Presenting hides the active view, releases its stream,
     * goes transparent and shows the strip exactly when it has a roster.
     */
    public void setVideoWindowMode(E_AVVideoWindowMode mode) {
        videoWindowMode = mode;
        if (thumbsView != null)
            thumbsView.setVideoWindowMode(mode);
        switch (videoWindowMode) {
            case kAVVideoWindowModeNormal: {
                if (thumbsView.rosterNum() > 0) {
                    activeView.setVisibility(View.VISIBLE);
                }

                //show thumbs when there is more than one roster
                if (thumbsView.rosterNum() > 1) {
                    if (thumbsView.getVisibility() != View.VISIBLE) {
                        thumbsView.setVisibility(View.VISIBLE);
                    }
                }

                if (thumbsView.rosterNum() < 2 && thumbsView.getVisibility() == View.VISIBLE) {
                    thumbsView.setVisibility(View.GONE);
                }

                // Reattaches the HD stream that presenting released; does nothing if a render is
                // already attached.
                requestActiveVideo();
                setBackgroundColor(Color.BLACK);
                break;
            }
            case kAVVideoWindowModePresenting: {
                activeView.setVisibility(View.GONE);
                setBackgroundColor(Color.TRANSPARENT);
                // The active view is hidden in presenting mode, so its HD stream is detached
                // rather than kept running.
                unrequestActiveVideo();

                if (thumbsView.rosterNum() > 0) {
                    if (thumbsView.getVisibility() != View.VISIBLE) {
                        thumbsView.setVisibility(View.VISIBLE);
                    }
                }

                if (thumbsView.rosterNum() == 0) {
                    if (thumbsView.getVisibility() == View.VISIBLE) {
                        thumbsView.setVisibility(View.GONE);
                    }
                }
                break;
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (videoWindowMode == E_AVVideoWindowMode.kAVVideoWindowModeNormal) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            int wantMeasureWidth = MeasureSpec.getSize(widthMeasureSpec);
            int realWidth = thumbsView.getExpectedWidth(wantMeasureWidth);
            int expectHeight = thumbsView.getExpectedHeight();
            setMeasuredDimension(realWidth, expectHeight);

            thumbsView.measure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        Log.d(logTag, "onLayout changed=" + changed + " left=" + left + " top=" + top + " right=" + right + " bottom=" + bottom);
        right -= left;
        bottom -= top;
        left = 0;
        top = 0;
        int wantWidth = right - left;
        int actualWidth = thumbsView.getExpectedWidth(wantWidth);

        if (activeView != null) {
            // The active view always fills the whole area; the thumbs are laid out over it.
            activeView.layout(left, top, right, bottom);
        }

        int actualHeight = thumbsView.getExpectedHeight();
        // When the thumbs have no width or are not expanded, Normal mode puts them in the
        // bottom-right corner, raised by the margin, and presenting centres them flush with the
        // bottom. With width 1080, thumbs 400 by 120 and margin 20, Normal gives 680,580,1080,700
        // and presenting gives 340,600,740,720.
        if (actualWidth == 0 || thumbsView.getViewMode() != MXVideoThumbsContainerView.E_ThumbsViewMode.EXPAND_MODE) {
            if (videoWindowMode != E_AVVideoWindowMode.kAVVideoWindowModePresenting) {
                thumbsView.layout(right - actualWidth, bottom - actualHeight - thumbsBottomMargin, right, bottom - thumbsBottomMargin);
            } else {
                int leftl = (wantWidth - actualWidth) / 2;
                thumbsView.layout(leftl, bottom - actualHeight, leftl + actualWidth, bottom);
            }
        } else {
            // Expanded thumbs are always centred horizontally.
            int leftl = (wantWidth - actualWidth) / 2;
            // no bottom margin while presenting
            int bottomMargin = videoWindowMode == E_AVVideoWindowMode.kAVVideoWindowModePresenting ? 0 : thumbsBottomMargin;
            thumbsView.layout(leftl, bottom - actualHeight - bottomMargin, leftl + actualWidth, bottom - bottomMargin);
        }
    }

    @Override
    public void onActiveSpeakerVideoTrackChanged(VideoProvider videoProvider, @Nullable VideoTrack videoTrack, String rosterID) {
        Log.d(logTag, "onActiveSpeakerTrackChanged, rosterID=" + rosterID);

        MXVideoRoster videoRoster;
        if (!videoRosters.containsKey(rosterID)) {
            if (videoTrack != null) {
                videoRoster = new MXVideoRoster((SessionRoster) videoTrack.getSender());
            } else if (participantRosters.containsKey(rosterID)) {
                videoRoster = participantRosters.get(rosterID);
            } else {
                Log.w(logTag, "onActiveSpeakerTrackChanged, does not contain this video roster");
                return;
            }
        } else
            videoRoster = videoRosters.get(rosterID);

        onActiveSpeaker(videoRoster);
    }

    @Override
    public void onSpotlightVideoTrackChanged(VideoProvider videoProvider, @Nullable VideoTrack videoTrack) {
        // A null track means the spotlight was cleared and leads to applySpotlight(null); a sender
        // with no stored video roster is ignored entirely.
        SessionRoster sender = videoTrack != null ? (SessionRoster) videoTrack.getSender() : null;
        Log.d(logTag, "onSpotlightTrackChanged, rosterID=" + (sender == null ? "null" : sender.getParticipantId()) + " name=" + (sender != null ? sender.getName() : "null"));
        MXVideoRoster videoRoster = null;
        if (sender != null) {
            if (!videoRosters.containsKey(sender.getParticipantId())) {
                Log.w(logTag, "onSpotlightTrackChanged, does not contain this video roster");
                return;
            }

            videoRoster = videoRosters.get(sender.getParticipantId());
        }

        applySpotlight(videoRoster);
        if (thumbsView != null)
            thumbsView.setSpotlight(videoRoster);

    }

    @Override
    public void onSwitchBackToActiveSpeaker() {
        if (spotlightMode == SPOTLIGHTED_BY_SELF) {
            restoreActiveSpeaker();
            spotlightMode = SPOTLIGHTED_BY_ACTIVE_SPEAKER;
        }
    }

    /**
     * OnVideoEventListener override methods implementation
     */
    @Override
    public void onVideoConnecting(VideoProvider videoProvider) {
        // Connection state is only forwarded to LiveMeetManager; this view's own state does not
        // change.
        LiveMeetManager.getInst().notifyVideoConnecting();
    }

    @Override
    public void onVideoConnected(VideoProvider videoProvider) {

    }

    @Override
    public void onVideoDisconnected(VideoProvider videoProvider, SessionError sessionError) {
        LiveMeetManager.getInst().notifyVideoDisconnected(sessionError);
    }

    @Override
    public void onVideoTrackAdded(VideoProvider videoProvider, VideoTrack videoTrack) {
        SessionRoster sender = (SessionRoster) videoTrack.getSender();
        String rosterID = sender.getParticipantId();
        Log.d(logTag, "onVideoTrackAdded, rosterID=" + rosterID + " name=" + sender.getName());

        if (videoRosters.containsKey(rosterID)) {
            Log.w(logTag, "onVideoTrackAdded, already has this video roster");
            return;
        }

        MXVideoRoster videoRoster = new MXVideoRoster(sender);
        videoRoster.setVideoDimension(videoTrack.getVideoDimension());
        videoRoster.setVideoStarted(true);
        videoRosters.put(rosterID, videoRoster);

        addVideoRosterView(videoRoster);
    }

    @Override
    public void onVideoTrackRemoved(VideoProvider videoProvider, VideoTrack videoTrack) {
        SessionRoster sender = (SessionRoster) videoTrack.getSender();
        String rosterID = sender.getParticipantId();
        Log.d(logTag, "onVideoTrackRemoved, rosterID=" + rosterID + " name=" + sender.getName());

        if (!videoRosters.containsKey(sender.getParticipantId())) {
            Log.w(logTag, "onVideoTrackRemoved, does not contain this video roster");
            return;
        }

        MXVideoRoster videoRoster = videoRosters.get(rosterID);
        if (videoRoster != null) {
            MXVideoRoster newVideoRoster = new MXVideoRoster(videoRoster);
            newVideoRoster.setVideoStarted(false);
            removeRosterVideo(newVideoRoster);
            videoRosters.remove(rosterID); //remove the video rosters
        }
    }

    @Override
    public void onVideoTrackDimensionChanged(VideoProvider videoProvider, VideoTrack videoTrack, VideoTrack.VideoDimension videoDimension) {
        SessionRoster sender = (SessionRoster) videoTrack.getSender();
        Log.d(logTag, "onVideoDimensionChanged, rosterID=" + sender.getParticipantId() + " width=" + videoDimension.width + " height=" + videoDimension.height + " name=" + sender.getName());

        if (!videoRosters.containsKey(sender.getParticipantId())) {
            Log.w(logTag, "onVideoDimensionChanged, does not contain this video roster");
            return;
        }

        MXVideoRoster videoRoster = videoRosters.get(sender.getParticipantId());
        if (videoRoster != null) {
            videoRoster.setVideoDimension(videoTrack.getVideoDimension());

            if (activeView.isSameRoster(videoRoster))
                activeView.onVideoSizeChanged(videoDimension.width, videoDimension.height);

            thumbsView.onVideoSizeChange(videoRoster, videoDimension.width, videoDimension.height);
        }
    }

    @Override
    public void onVideoTrackStuckStatusChanged(VideoProvider videoProvider, VideoTrack videoTrack, boolean isStuck) {
        SessionRoster sender = (SessionRoster) videoTrack.getSender();
        Log.d(logTag, "onVideoBlockStatusChanged, rosterID=" + sender.getParticipantId() + " isBlocked=" + isStuck + " name=" + sender.getName());

        if (!videoRosters.containsKey(sender.getParticipantId())) {
            Log.w(logTag, "onVideoBlockStatusChanged, does not contain this video roster");
            return;
        }

        MXVideoRoster videoRoster = videoRosters.get(sender.getParticipantId());
        if (videoRoster != null) {
            setRosterVideoBlocked(videoRoster, isStuck);
        }
    }

    /**
     * Records every speaker other than the local user even while locked, so the latest one is used
     * when a lock ends. The active view moves only in active-speaker mode, and never to the local
     * user's own voice.
     */
    public void onActiveSpeaker(MXVideoRoster activeSpeakerRoster) {
        if (activeSpeakerRoster == null) {
            Log.d(logTag, "onActiveSpeaker roster=null");
            return;
        } else {
            Log.d(logTag, "onActiveSpeaker roster=" + activeSpeakerRoster.toString());
        }

        if (!activeSpeakerRoster.isMyRoster()) {
            // Store the last active speaker which is not my roster
            lastActiveSpeaker = activeSpeakerRoster;
        }

        if (spotlightMode != SPOTLIGHTED_BY_ACTIVE_SPEAKER)
            return;

        if (!activeSpeakerRoster.isMyRoster()) {
            //need filter myself
            switchActiveVideo(activeSpeakerRoster);
        }

        thumbsView.updateCollapseView();
    }

    /**
     * OnItemListener override methods implementation
     */
    @Override
    public void onItemDisplay(MXVideoThumbItem videoThumbItem) {
        if (videoThumbItem == null){
            return;
        }
        RenderViewGroup renderView = videoThumbItem.getSurfaceContainer().getRenderView();
        MXVideoRoster newRoster = videoThumbItem.getRoster();
        MXVideoRoster oldRoster = videoThumbItem.getLastRoster();
        Log.d(logTag, "onItemDisplay renderView=" + renderView);
        if (newRoster != null) {
            if (newRoster.isVideoStarted()) {
                // A render with no recorded previous roster is kept, so an item showing the same
                // roster again is not re-requested.
                if (renderView != null && oldRoster != null) {
                    Log.d(logTag, "onItemDisplay, need unrequest video,roster=" + oldRoster);
                    unrequestSourceVideo(oldRoster, videoThumbItem.getSurfaceContainer());
                    videoThumbItem.resetLastRoster();
                }
                if (videoThumbItem.getSurfaceContainer().getRenderView() == null) {
                    Log.d(logTag, "onItemDisplay, need request video,rosterId=" + newRoster.getRosterId());
                    requestSourceVideo(newRoster, VideoTrack.VideoQuality.Low, videoThumbItem.getSurfaceContainer());
                    // Asks the container to draw this thumbnail's surface on top, above the
                    // full-size active video.
                    videoThumbItem.getSurfaceContainer().setZOrderOnTop(true);
                }
                videoThumbItem.showProgressingBar(newRoster.isVideoBlocked());
            } else {
                if (renderView != null) {
                    Log.d(logTag, "onItemDisplay, need unrequest video,roster=" + oldRoster);
                    // Falls back to the current roster when no previous one was recorded, so the
                    // stream can still be detached.
                    unrequestSourceVideo(oldRoster != null ? oldRoster : newRoster, videoThumbItem.getSurfaceContainer());
                    videoThumbItem.resetLastRoster();
                }
                videoThumbItem.showProgressingBar(false);
            }
        }
    }

    @Override
    public void onItemHidden(MXVideoThumbItem videoThumbItem) {
        Log.d(logTag, "onItemHidden item=" + videoThumbItem);
        if (videoThumbItem == null) {
            return;
        }
        RenderViewGroup renderView = videoThumbItem.getSurfaceContainer().getRenderView();
        if (renderView == null) {
            Log.w(logTag, "onItemHidden No render");
            return;
        }
        MXVideoRoster roster = videoThumbItem.getRoster();
        Log.d(logTag, "onItemHidden renderHandle=" + renderView + " roster=" + roster);
        if (roster != null && roster.getRosterId() != null) {
            Log.d(logTag, "onItemHidden unrequest sourceVideo");
            unrequestSourceVideo(roster, videoThumbItem.getSurfaceContainer());
        }
        Log.d(logTag, "onItemHidden end");
    }

    @Override
    public void onItemSingleTap(MXVideoRoster roster) {
        if (!roster.isVideoStarted()) {
            if (!isIn1On1Mode())
                return;
        }

        if (spotlightMode == SPOTLIGHTED_BY_PRESENTER)
            return;

        if (videoWindowMode != E_AVVideoWindowMode.kAVVideoWindowModePresenting) {
            //need stop Video of old active roster,and start Video of new active roster.
            switchActiveVideo(roster);
            if(null != activeView)
                activeView.lockActiveVideoBySelf();
            spotlightMode = SPOTLIGHTED_BY_SELF;
        }
    }

    @Override
    public void onUnlockSpotlight() {
        if (!(spotlightMode == SPOTLIGHTED_BY_PRESENTER && LiveMeetManager.getInst().getMyRoster().isPresenter()))
            return;

        onItemSetSpotlight(null, false);
    }

    @Override
    public void onItemSetSpotlight(final MXVideoRoster roster, final boolean isSpotlighted) {
        // "isSpotlighted = true" in roster
        // "isSpotlighted = false", roster=null
        VideoTrack spotlightVideoTrack = null;
        if (isSpotlighted) {
            spotlightVideoTrack = findVideoTrack(roster);
        }
        LiveMeetManager.getInst().getVideoProvider().setSpotlightVideoTrack(spotlightVideoTrack, new ApiCallback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {
                applySpotlight(isSpotlighted ? roster : null);
                if (thumbsView != null)
                    thumbsView.setSpotlight(isSpotlighted ? roster : null);
            }

            @Override
            public void onFailed(SessionError sessionError) {

            }
        });
    }

    /**
     * Shared by the provider's spotlight callback and the completion of a local request. Null ends
     * only a presenter lock; a roster first releases any tap lock, then locks and switches the
     * active view.
     */
    private void applySpotlight(MXVideoRoster videoRoster) {
        if (videoRoster == null) {
            if (spotlightMode == SPOTLIGHTED_BY_PRESENTER) {
                activeView.unlockActiveVideoByPresenter();
                spotlightMode = SPOTLIGHTED_BY_ACTIVE_SPEAKER;
                Log.d(logTag, "OnSetSpotlightRoster unlock spotlightroster");
            }
        } else {
            if(spotlightMode == SPOTLIGHTED_BY_SELF)
                activeView.unlockActiveVideoBySelf();

            activeView.lockActiveVideoByPresenter();
            spotlightMode = SPOTLIGHTED_BY_PRESENTER;
            switchActiveVideo(videoRoster);
            Log.d(logTag, "OnSetSpotlightRoster spotlightroster and roster is " + videoRoster.toString());
        }
    }


    /**
     * Only JOINED participants are stored, keyed by participant id, which replaces any earlier
     * entry; 1-on-1 status is then rechecked and the active view refreshed. The strip is shown
     * once more than one participant is present.
     */
    public void addParticipant(SessionRoster participantRoster) {
        if (participantRoster.getInvitedState() == SessionRoster.InviteState.JOINED) {
            MXVideoRoster videoRoster = new MXVideoRoster(participantRoster);
            participantRosters.put(participantRoster.getParticipantId(), videoRoster);

            thumbsView.addVideoRoster(videoRoster);
            thumbsView.check1On1Status();
            activeView.set1On1Mode(isIn1On1Mode());
            refreshVideoState();
        }

        if ((participantRosters.size()) > 1) {
            if (thumbsView.getVisibility() != View.VISIBLE) {
                thumbsView.setVisibility(View.VISIBLE);
            }
        }
    }

    public void updateParticipant(SessionRoster participantRoster) {
        MXVideoRoster videoRoster = new MXVideoRoster(participantRoster);
        // A joined participant's entry is replaced by a fresh copy, but its thumbnail is refreshed
        // only when it has no live video, so the entry built by onVideoTrackAdded is kept.
        // Participants who are no longer joined are removed from the map and the thumbs.
        if (participantRoster.getInvitedState() == SessionRoster.InviteState.JOINED) {
            participantRosters.put(participantRoster.getParticipantId(), videoRoster);

            if (!videoRosters.containsKey(participantRoster.getParticipantId())) {
                thumbsView.updateVideoRoster(videoRoster);
            }
            if (videoRoster.isMyRoster()) {
                // A change to the local user's own roster makes the active view recheck whether
                // they are presenting.
                activeView.checkPresenterStatus();
            }
        } else {
            MXVideoRoster removedRoster = participantRosters.remove(participantRoster.getParticipantId());
            if (removedRoster != null) {
                thumbsView.removeVideoRoster(videoRoster);
            }
        }
    }

    /**
     * Only rosters with live video are updated. The stored roster is changed in place and then
     * pushed through updateRosterVideo.
     */
    public void updateRoleInfo(SessionRoster participantRoster) {
        String rosterID = participantRoster.getParticipantId();
        if (!videoRosters.containsKey(rosterID)) {
            Log.w(logTag, "updateParticipant, does not contain this video roster(id={})", rosterID);
            return;
        }

        MXVideoRoster videoRoster = videoRosters.get(rosterID);
        if (videoRoster != null) {
            videoRoster.updateRoleInfo(participantRoster);
            updateRosterVideo(videoRoster);
        }
    }

    public void removeParticipant(SessionRoster participantRoster) {
        // Removed from the map first, so removeRosterVideo sees the participant as gone: it clears
        // lastActiveSpeaker and ends a presenter lock on them.
        participantRosters.remove(participantRoster.getParticipantId());

        MXVideoRoster videoRoster = new MXVideoRoster(participantRoster);
        thumbsView.removeVideoRoster(videoRoster);
        removeRosterVideo(videoRoster);

        thumbsView.check1On1Status();
        activeView.set1On1Mode(isIn1On1Mode());

    }
}
