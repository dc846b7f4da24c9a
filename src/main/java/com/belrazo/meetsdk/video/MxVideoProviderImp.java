/*
 * Connects a live session to the AVProvider video engine and turns the engine's callbacks into
 * VideoTrack events for the app. initWith must run first: it creates the track map and camera
 * capture and subscribes to session events. joinVideo then calls startJoin, which waits with
 * joinPending while the binder has no server address or url, and retries when onVideoConfStarted
 * fires. When the info is ready, startJoin gets the AVProvider singleton with this object as its
 * sink, fills VideoConfig from binder properties and joins. The engine's callbacks keep
 * videoTracks, keyed by roster id, in step and forward changes to the OnVideoEventListener;
 * leaveVideoInternal tears all of it down and drops the SDK references.
 */
package com.belrazo.meetsdk.video;

import android.content.Context;
import android.text.TextUtils;

import com.belrazo.binder.model.interactor.LiveSessionEvents;
import com.belrazo.binder.model.interactor.LiveSessionInteractor;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.meetsdk.ApiCallback;
import com.belrazo.meetsdk.CameraCapture;
import com.belrazo.meetsdk.Participant;
import com.belrazo.meetsdk.SessionError;
import com.belrazo.meetsdk.VideoProvider;
import com.belrazo.meetsdk.VideoTrack;
import com.belrazo.meetsdk.error.SessionErrorImp;
import com.belrazo.meetsdk.internal.MxComponent;
import com.belrazo.meetsdk.util.MXProxyInfoUtil;
import com.belrazo.mxtp.NetworkProxy;
import com.belrazo.mxvideo.AVProvider;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 基于mxvideo模块的VideoProvider接口的实现类。
 */

public class MxVideoProviderImp implements MxVideoProvider, AVProvider.IAVProviderSink, MxComponent {
    private static final String TAG = "MxVideoProviderImp";
    private Context context;
    private VideoProvider.OnVideoEventListener videoEventListener;

    private MxVideoProvider.OnVideoLeftListener videoLeftListener;
    /**
     * Tracks keyed by roster id: the local track sits under my own participant id and remote
     * tracks under the engine's rosterID. It is created in initWith, so every path that reads it
     * needs initWith to have run.
     */
    private ConcurrentHashMap<String, VideoTrack> videoTracks;
    private MxBinderSdk binderSdk;
    private LiveSessionInteractor liveSessionInteractor;
    /**
     * Turns true only when onAVStatus reports Joined, and false at the start of
     * leaveVideoInternal; the getters, quitVideo and setSpotlightVideoTrack all check it.
     */
    private boolean valid = false;
    /**
     * Set while a join waits for server info or for the engine's join result; onVideoConfStarted
     * retries startJoin only while it is true.
     */
    private boolean joinPending = false;
    private AVProvider avProvider;
    /**
     * Used at most once: each startJoin result path calls it and then sets it to null, so one join
     * gets one answer.
     */
    private ApiCallback<Void> joinCallback;

    private CameraCaptureImp cameraCapture;
    /**
     * Reused across joins; loadVideoConfig overwrites the tpConfig fields, isBroadcast and
     * isPresenter, while quality is never assigned here and keeps whatever VideoConfig starts
     * with.
     */
    private AVProvider.VideoConfig videoConfig = new AVProvider.VideoConfig();
    private VideoTrackImp spotlightTrack;

    private LiveSessionEvents liveSessionEvents;

    public MxVideoProviderImp(Context context) {
        this.context = context;
    }

    /**
     * Reads per-binder properties with an empty second key argument. Both ports are read as long
     * and narrowed to int by the cast. It needs binderSdk and liveSessionInteractor to be set, so
     * it only works between initWith and leaveVideoInternal.
     */
    private void loadVideoConfig() {
        String binderId = liveSessionInteractor.getBinderId();
        this.videoConfig.tpConfig.meetId = binderSdk.getPropertyStringValue(binderId, "", "video_conf_id");
        this.videoConfig.tpConfig.serverAddr= binderSdk.getPropertyStringValue(binderId, "", "video_conf_server_name");
        this.videoConfig.tpConfig.token = binderSdk.getPropertyStringValue(binderId, "", "video_conf_token");
        String serverUrl = binderSdk.getPropertyStringValue(binderId, "", "video_conf_server_url");
        postLogToServer("Video server url: " + serverUrl);
        this.videoConfig.tpConfig.serverUrl = serverUrl;
        // The roster id that the engine will use for this device is my own participant id, the
        // same key that onAVSelfVideoEnabled uses for the local track.
        this.videoConfig.tpConfig.rosterId = liveSessionInteractor.getMyRoster().getParticipantId();
        this.videoConfig.tpConfig.udpPort = (int) binderSdk.getPropertyLongValue(binderId, "", "video_udp_port");
        this.videoConfig.tpConfig.tcpPort = (int) binderSdk.getPropertyLongValue(binderId, "", "video_tcp_port");
        this.videoConfig.tpConfig.fingerprint = binderSdk.getPropertyStringValue(binderId, "", "fingerprint");

        this.videoConfig.isBroadcast = false;
        this.videoConfig.isPresenter = binderSdk.getPropertyBoolValue(binderId, "", "is_presenter");
        postLogToServer("queryVideoConfConfig meetID=" + this.videoConfig.tpConfig.meetId + " serverAddr=" + this.videoConfig.tpConfig.serverAddr + " quality=" + this.videoConfig.quality + " isBroadCast=" + this.videoConfig.isBroadcast
                +" isPresenter=" + this.videoConfig.isPresenter + " rosterId=" + this.videoConfig.tpConfig.rosterId);
    }




    /**
     * Returns true only when both the address and the url are empty; either one alone is enough.
     * For example, an empty address with a non-empty url returns false, and startJoin goes ahead.
     */
    private boolean isServerInfoNotReady() {
        String serverIP = binderSdk.getPropertyStringValue(liveSessionInteractor.getBinderId(), "", "video_conf_address");
        String serverUrl = binderSdk.getPropertyStringValue(liveSessionInteractor.getBinderId(), "", "video_conf_server_url");
        postLogToServer("serverInfoNotReady(): serverAddress is " + serverIP + ", serverUrl=" + serverUrl);
        Log.i(TAG, "serverInfoNotReady(): serverAddress={}, serverUrl={}", serverIP, serverUrl);
        if ( TextUtils.isEmpty(serverIP) && TextUtils.isEmpty(serverUrl)) {
            return true;
        }
        return false;
    }



    /**
     * Passes a null callback, so nothing reports when the leave finishes. Unlike quitVideo, it
     * does not check valid and does not notify the left listener.
     */
    @Override
    public void cleanup() {
        Log.i(TAG, "cleanup");
        leaveVideoInternal(null);
    }

    @Override
    public AVProvider getAvProvider() {
        return avProvider;
    }


    /**
     * Stays null until the engine reports Joined, even though initWith already created the capture
     * object.
     */
    @Override
    public CameraCapture getCameraCapture() {
        if (!isComponentValid()) {
            Log.e(TAG, "Component invalid return null cameracapture!");
            return null;
        }
        return cameraCapture;
    }


    @Override
    public VideoTrack getSpotlightVideoTrack() {
        if (!isComponentValid()) {
            Log.e(TAG, "Component invalid return null spotlight video track!");
            return null;
        }
        return spotlightTrack;
    }

    /**
     * Returns a new list built from the map's values, so a caller that changes the list does not
     * change the map; before joining it gets an empty list.
     */
    @Override
    public List<VideoTrack> getVideoTracks() {
        if (!isComponentValid()) {
            Log.e(TAG, "Component invalid return empty track list!");
            return new ArrayList<>();
        }
        return new ArrayList<>(videoTracks.values());
    }

    /**
     * 初始化SDK对象
     * @param binderSdk
     * @param liveSessionInteractor
     */
    public void initWith(MxBinderSdk binderSdk, LiveSessionInteractor liveSessionInteractor) {
        this.binderSdk = binderSdk;
        this.liveSessionInteractor = liveSessionInteractor;
        cameraCapture = new CameraCaptureImp(this);
        videoTracks = new ConcurrentHashMap<>();

        liveSessionEvents = new LiveSessionEvents(this.binderSdk, this.liveSessionInteractor.getBinderId());
        liveSessionEvents.setOnVideoEventCallback(new LiveSessionEvents.OnVideoEventListener() {
            @Override
            public void onVideoConfStarted() {
                // The conference-started event only resumes a join that startJoin deferred; if no
                // join is pending it does nothing.
                if (joinPending) {
                    startJoin();
                }
            }
            @Override
            public void onVideoConfEnded() {
            }

            @Override
            public void onVideoConfUpdated() {

            }
        });
        liveSessionEvents.subscribeEvents();
    }

    @Override
    public boolean isComponentValid() {
        return valid;
    }

    /**
     * A non-null avProvider means a join already got past startJoin's checks, so the call fails
     * with error 1282. While a join is still deferred, avProvider is null, so a second call
     * replaces the stored listener and callback.
     */
    public void joinVideo(VideoProvider.OnVideoEventListener videoEventListener, ApiCallback<Void> callback) {
        Log.w(TAG, "joinVideo");
        if (avProvider != null) {
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(1282));
            }
            Log.e(TAG, "Already joined video");
            return;
        }
        // The callback and listener are stored before startJoin because startJoin can report a
        // failure at once, inside this call.
        this.joinCallback = callback;
        this.videoEventListener = videoEventListener;
        startJoin();
    }

    /**
     * An unknown rosterID is still forwarded, with a null track, unlike the blocked and size
     * callbacks, which return early.
     */
    @Override
    public void onAVActiveSpeakerChanged(AVProvider avProvider, String rosterID) {
        Log.i(TAG, "onAVVideoActiveSpeakerChanged, rosterID=" + rosterID);
        postLogToServer("onAVVideoActiveSpeakerChanged, rosterID=" + rosterID);
        VideoTrackImp activeVideoTrack = null;
        if (!videoTracks.containsKey(rosterID)) {
            Log.w(TAG, "onAVVideoActiveSpeakerChanged, Can not find the track");
        } else {
            activeVideoTrack = (VideoTrackImp) videoTracks.get(rosterID);
        }
        if (videoEventListener != null) {
            videoEventListener.onActiveSpeakerVideoTrackChanged(this, activeVideoTrack, rosterID);
        }
    }


    @Override
    public void onAVBlockedStatus(AVProvider avProvider, boolean isBlocked, String rosterID) {
        Log.i(TAG, "onAVVideoBlockedStatus, rosterID=" + rosterID + " isBlocked=" + isBlocked);
        postLogToServer("onAVVideoBlockedStatus, rosterID=" + rosterID + " isBlocked=" + isBlocked);
        if (!videoTracks.containsKey(rosterID)) {
            Log.w(TAG, "onAVVideoBlockedStatus, Can not find the track");
            return;
        }
        VideoTrackImp videoTrack = (VideoTrackImp) videoTracks.get(rosterID);
        // The track's state is updated before the listener hears of it, so a listener that reads
        // the track sees the new value.
        videoTrack.setVideoBlocked(isBlocked);
        if (videoEventListener != null) {
            videoEventListener.onVideoTrackStuckStatusChanged(this, videoTrack, isBlocked);
        }
    }

    /**
     * Picks the self or peer path by the participant. A null participant with a known track still
     * goes to handlePeerBroadcast, so a departed peer's track can be removed; a null participant
     * with no track is dropped.
     */
    @Override
    public void onAVBroadcasted(AVProvider avProvider, boolean broadcasted, String rosterID) {
        Log.i(TAG, "onAVVideoBroadcasted, rosterID=" + rosterID + " broadcasted=" + broadcasted);
        if (liveSessionInteractor == null) {
            Log.w(TAG, "onAVVideoBroadcasted, mLiveSessionModel == null!");
            return;
        }
        Participant roster = liveSessionInteractor.getParticipantByRosterId(rosterID);
        if (roster == null) {
            Log.w(TAG, "onAVVideoBroadcasted and participant = null");
            if (!videoTracks.containsKey(rosterID)) {
                return;
            }
        }
        if (roster != null && roster.isMyself()) {
            handleSelfBroadcast(broadcasted, rosterID);
        } else {
            handlePeerBroadcast(broadcasted, rosterID);
        }
    }


    @Override
    public void onAVError(AVProvider avProvider, AVProvider.AVErrorCode errorCode) {
        Log.i(TAG, "onAVError, code=" + errorCode);
        postLogToServer("onAVError, code=" + errorCode);
        // The left listener hears first, then the disconnected event. No tracks are removed here;
        // that happens only in leaveVideoInternal.
        SessionError error = SessionErrorImp.fromAVErrorCode(errorCode);
        if (videoLeftListener != null) {
            videoLeftListener.onVideoLeft(this);
        }
        if (videoEventListener != null) {
            videoEventListener.onVideoDisconnected(this, error);
        }
    }

    @Override
    public void onAVSelfVideoEnabled(AVProvider avProvider, boolean enabled) {
        Log.i(TAG, "onAVVideoSelfVideoEnabled, isEnabled=" + enabled);
        if (liveSessionInteractor == null) {
            Log.w(TAG, "onAVVideoSelfVideoEnabled, mLiveSessionModel == null!");
            return;
        }
        Participant mySelf = liveSessionInteractor.getMyRoster();
        // When enabled, it reuses the camera's local track or creates one and files it under my
        // participant id, replacing any older entry. The track is always marked blocked here and
        // is unblocked only when handleSelfBroadcast sees broadcasted true.
        if (enabled) {
            VideoTrackImp videoTrack = (VideoTrackImp) cameraCapture.getLocalVideoTrack();
            if (videoTrack == null) {
                videoTrack = new VideoTrackImp(this);
                videoTrack.setVideoTrackType(VideoTrack.VideoTrackType.Local);
                videoTrack.setParticipant(mySelf);
                if (videoTracks.containsKey(mySelf.getParticipantId())) {
                    videoTracks.remove(mySelf.getParticipantId());
                }
                videoTracks.put(mySelf.getParticipantId(), videoTrack);

                // Save the track to the camera capture
                cameraCapture.setLocalVideoTrack(videoTrack);


                if (videoEventListener != null) {
                    Log.i(TAG, "onAVVideoSelfVideoEnabled, onVideoTrackAdded rosterID=" + mySelf.getParticipantId());
                    videoEventListener.onVideoTrackAdded(this, videoTrack);
                }
            }
            videoTrack.setVideoBlocked(true);
            if (videoEventListener != null) {
                // notify the blocked status of the local track
                Log.i(TAG, "onAVVideoSelfVideoEnabled, onVideoBlockStatusChanged - isBlocked=true rosterID=" + mySelf.getParticipantId());
                videoEventListener.onVideoTrackStuckStatusChanged(this, videoTrack, true);
            }
        } else {
            // first check the track
            if (cameraCapture.getLocalVideoTrack() == null) {
                Log.e(TAG, "onAVVideoSelfVideoEnabled, local track is null");
                return;
            }
            VideoTrackImp videoTrack = (VideoTrackImp) cameraCapture.getLocalVideoTrack();
            // The capture's reference is cleared even when the map has no entry, but the listener
            // is told and the track cleaned up only when an entry was removed.
            cameraCapture.setLocalVideoTrack(null);
            if (videoTracks.containsKey(mySelf.getParticipantId())) {
                videoTracks.remove(mySelf.getParticipantId());
                if (videoEventListener != null) {
                    Log.i(TAG, "onAVVideoSelfVideoEnabled, onVideoTrackRemoved rosterID=" + mySelf.getParticipantId());
                    videoEventListener.onVideoTrackRemoved(this, videoTrack);
                }
                videoTrack.cleanup();
            }
        }
    }

    /**
     * 视频大小变化时的回调
     * @param avProvider
     * @param width
     * @param height
     * @param rosterID
     */
    @Override
    public void onAVSizeChanged(AVProvider avProvider, int width, int height, String rosterID) {
        Log.i(TAG, "onAVVideoSizeChanged, rosterID=" + rosterID + " width=" + width + " height=" + height);
        postLogToServer("onAVVideoSizeChanged, rosterID=" + rosterID + " width=" + width + " height=" + height);
        if (!videoTracks.containsKey(rosterID)) {
            Log.w(TAG, "onAVVideoSizeChanged, Can not find the track");
            return;
        }
        VideoTrackImp videoTrack = (VideoTrackImp) videoTracks.get(rosterID);
        // A new VideoDimension is built on each call, so each listener call gets its own object.
        VideoTrack.VideoDimension dimension = new VideoTrack.VideoDimension();
        dimension.width = width;
        dimension.height = height;
        videoTrack.setVideoDimension(dimension);
        if (videoEventListener != null) {
            videoEventListener.onVideoTrackDimensionChanged(this, videoTrack, dimension);
        }
    }

    @Override
    public void onAVSpotlightChanged(AVProvider avProvider, String rosterID) {
        Log.i(TAG, "onAVVideoSpotlightChanged, rosterID=" + rosterID);
        postLogToServer("onAVVideoSpotlightChanged, rosterID=" + rosterID);

        // A null rosterID clears the spotlight. An unknown id returns early and leaves the
        // previous spotlight in place.
        VideoTrackImp spotlightTrack = null;
        if (rosterID != null) {
            if (!videoTracks.containsKey(rosterID)) {
                Log.w(TAG, "onAVVideoSpotlightChanged, Can not find the track");
                return;
            }
            spotlightTrack = (VideoTrackImp) videoTracks.get(rosterID);
        }
        this.spotlightTrack = spotlightTrack;
        if (videoEventListener != null) {
            videoEventListener.onSpotlightVideoTrackChanged(this, spotlightTrack);
        }

    }


    @Override
    public void onAVStatus(AVProvider avProvider, AVProvider.MXVideoStatus status, boolean isSubscriber) {
        Log.i(TAG, "onAVStatus, status=" + status);
        postLogToServer("onAVStatus, status=" + status);
        // Only Joined and Joining change anything; every other status is just logged. Joined is
        // the only place that sets valid to true.
        if (AVProvider.MXVideoStatus.kAVVideoStatusJoined == status) {
            valid = true;
            if (videoEventListener != null) {
                videoEventListener.onVideoConnected(this);
            }
        } else if (AVProvider.MXVideoStatus.kAVVideoStatusJoining == status) {
            if (videoEventListener != null) {
                videoEventListener.onVideoConnecting(this);
            }
        }

    }

    @Override
    public void postLogToServer(String log) {
        // After leaveVideoInternal nulls the interactor, messages go to the local log under a
        // fixed tag.
        if (this.liveSessionInteractor == null) {
            Log.w("ClientToServerLog",log);
        } else {
            liveSessionInteractor.postServerLog("MxVideoProviderImpl", log);
        }
    }

    @Override
    public void quitVideo(ApiCallback<Void> callback) {
        Log.w(TAG, "quitVideo");
        // When not joined, it fails with error 260 and tears nothing down, so a join that is still
        // deferred stays pending.
        if (!valid) {
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(260));
            }
            return;
        }
        // The wrapped callback fires when the engine finishes leaving. The left listener is told
        // right after the teardown starts, without waiting for the engine.
        leaveVideoInternal(wrapCallback(callback));
        if (videoLeftListener != null) {
            videoLeftListener.onVideoLeft(this);
        }
    }

    @Override
    public void setOnLeftListener(MxVideoProvider.OnVideoLeftListener callback) {
        this.videoLeftListener = callback;
    }


    /**
     * The track is matched by its sender's participant id. An unknown track completes with success
     * and changes nothing.
     */
    @Override
    public void setSpotlightVideoTrack(VideoTrack spotlight, ApiCallback<Void> callback) {
        if (!isComponentValid()) {
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(260));
            }
           Log.e(TAG, "Set spotlight track failed because of invalid component");
            return;
        }
        AVProvider.ApiCallback avCallback = wrapCallback(callback);
        if (spotlight != null) {
            final VideoTrackImp spotlightTrack = (VideoTrackImp) spotlight;
            if (!videoTracks.containsKey(spotlightTrack.getSender().getParticipantId())) {
                Log.e(TAG, "setSpotlight, Can not find such track");
                if (callback != null) {
                    callback.onCompleted(null);
                }
                return;
            }
            avProvider.setSpotlight(spotlightTrack.getSender().getParticipantId(), avCallback);
            Log.i(TAG, "setSpotlight, Set spotlight to rosterID " + spotlightTrack.getSender().getParticipantId());
            // The local field is set before the engine confirms; a later onAVSpotlightChanged
            // overwrites it with what the engine reports.
            this.spotlightTrack = spotlightTrack;
        } else {
            avProvider.setSpotlight(null, avCallback);
            Log.i(TAG, "setSpotlight, Cancle the spotlight");
            this.spotlightTrack = null;
        }
    }

    private void removeAllVideoTracks() {
        VideoTrackImp videoTrack;
        // Removing entries while iterating keySet is allowed by ConcurrentHashMap, whose iterators
        // are weakly consistent and never throw ConcurrentModificationException.
        for (String rosterID : videoTracks.keySet()) {
            videoTrack = (VideoTrackImp) videoTracks.get(rosterID);
            videoTracks.remove(rosterID);
            if (videoTrack != null) {
                // The local track also switches off the camera and detaches from the capture. This
                // is why leaveVideoInternal calls this method before it nulls cameraCapture.
                if (videoTrack.getSender().isMyself() && cameraCapture.getLocalVideoTrack() != null) {
                    cameraCapture.setLocalVideoTrack(null);
                    cameraCapture.switchOffCamera(null);
                }
                if (videoEventListener != null) {
                    videoEventListener.onVideoTrackRemoved(this, videoTrack);
                }
                videoTrack.cleanup();
            }
        }
        // Clears any entry that was added while the loop ran.
        videoTracks.clear();
    }


    /**
     * join video conf 的真正实现
     */
    private void startJoin() {
        // Defers the join instead of failing; the onVideoConfStarted handler from initWith picks
        // it up later.
        if (isServerInfoNotReady()) {
            // server config not ready yet, pending
            joinPending = true;
            return;
        }
        if (avProvider == null) {
            postLogToServer("joinVideoImp need initialize Video Module");
            // initialize Video module
            try {
                // Registers this object as the engine's sink, so every onAV callback in this class
                // comes from this instance.
                avProvider = AVProvider.getInstance(context, this);
            } catch (Exception e) {
                avProvider = null;
                e.printStackTrace();
                if (joinCallback != null) {
                    // If the engine cannot be created, the caller gets error 261 and the pending
                    // state is cleared, so a later conference-started event will not retry.
                    joinCallback.onFailed(SessionErrorImp.getError(261));
                    joinCallback = null;
                }
                joinPending = false;
                return;
            }
        }
        postLogToServer("joinVideoImp get configuration");
        // get conf configuration
        loadVideoConfig();
        postLogToServer("joinVideoImp start joinVideo");
        // real join video
        NetworkProxy proxyInfo = null;
        // Proxy settings are copied field by field into a NetworkProxy only when a proxy host is
        // set; otherwise the engine gets null.
        if (MXProxyInfoUtil.getInstance().getProxy() != null && !TextUtils.isEmpty(MXProxyInfoUtil.getInstance().getProxy().proxy)) {
            proxyInfo = new NetworkProxy();
            proxyInfo.proxy = MXProxyInfoUtil.getInstance().getProxy().proxy;
            proxyInfo.port = MXProxyInfoUtil.getInstance().getProxy().port;
            proxyInfo.authorization = MXProxyInfoUtil.getInstance().getProxy().authorization;
            proxyInfo.name = MXProxyInfoUtil.getInstance().getProxy().name;
            proxyInfo.pass = MXProxyInfoUtil.getInstance().getProxy().pass;
            proxyInfo.httpEnabled = MXProxyInfoUtil.getInstance().getProxy().httpEnabled;
            proxyInfo.httpsEnabled = MXProxyInfoUtil.getInstance().getProxy().httpsEnabled;
            proxyInfo.socket5Enabled = MXProxyInfoUtil.getInstance().getProxy().socket5Enabled;
        }
        // Both outcomes clear joinPending and use up joinCallback. On failure the engine's error
        // code is only logged, and the caller gets the fixed error 1.
        AVProvider.ApiCallback avCallback = new AVProvider.ApiCallback() {
            @Override
            public void onFailed(AVProvider.AVErrorCode avErrorCode) {
                Log.d(TAG, "joinVideo onFailed, errorCode=" +avErrorCode);
                joinPending = false;
                if (joinCallback != null) {
                    joinCallback.onFailed(SessionErrorImp.getError(1));
                    joinCallback = null;
                }
            }

            @Override
            public void onSuccess() {
                Log.d(TAG, "joinVideo onSuccess!");
                joinPending = false;
                if (joinCallback != null) {
                    joinCallback.onCompleted(null);
                    joinCallback = null;
                }
            }
        };
        avProvider.joinVideo(videoConfig, proxyInfo, avCallback);
    }

    private void leaveVideoInternal(AVProvider.ApiCallback callback) {
        postLogToServer("leaveVideoImp");
        // Valid turns false first, so during teardown the getters return null or empty and
        // quitVideo fails.
        valid = false;
        // Unsubscribing stops a late conference-started event from running startJoin again.
        if (liveSessionEvents != null) {
            liveSessionEvents.cleanup();
            liveSessionEvents = null;
        }

        // remove all track
        removeAllVideoTracks();

        // finally, leave avprovider
        if (avProvider != null) {
            // The engine is asked to leave before the singleton is released, and the callback is
            // passed only to leaveVideo.
            avProvider.leaveVideo(callback);
            AVProvider.releaseInstance();
            avProvider = null;
        }
        if (cameraCapture != null) {
            cameraCapture = null;
        }
        if (spotlightTrack != null) {
            spotlightTrack = null;
        }
        // With the session and SDK references dropped, postLogToServer falls back to the local
        // log, and initWith must run again before another join.
        liveSessionInteractor = null;
        binderSdk = null;
    }

    /**
     * Only broadcasted true on an existing local track unblocks it, undoing the blocked mark set
     * in onAVSelfVideoEnabled; broadcasted false changes nothing.
     */
    private void handleSelfBroadcast(boolean broadcasted, String rosterID) {
        postLogToServer("onAVSelfVideoBroadcasted broadcasted=" + broadcasted);
        if (cameraCapture.getLocalVideoTrack() != null && broadcasted) {
            VideoTrackImp videoTrack = (VideoTrackImp) cameraCapture.getLocalVideoTrack();
            videoTrack.setVideoBlocked(false);
            if (videoEventListener != null) {
                Log.i(TAG, "onAVSelfVideoBroadcasted, onVideoBlockStatusChanged isBlocked=false");
                videoEventListener.onVideoTrackStuckStatusChanged(this, videoTrack, false);
            }
        }
    }

    private void handlePeerBroadcast(boolean broadcasted, String rosterId) {
        postLogToServer("onAVPeerVideoBroadcasted broadcasted=" + broadcasted + " rosterId=" + rosterId);
        if (liveSessionInteractor == null) {
            Log.w(TAG, "onAVPeerVideoBroadcasted, mLiveSessionModel == null!");
            return;
        }
        // peer video
        if (broadcasted) {
            // A track is added only when none exists, so repeated broadcast events do not create
            // duplicates. The participant lookup may return null for an unknown id.
            if (!videoTracks.containsKey(rosterId)) {
                VideoTrackImp videoTrack = new VideoTrackImp(this);
                videoTrack.setVideoTrackType(VideoTrack.VideoTrackType.Remote);
                videoTrack.setParticipant(liveSessionInteractor.getParticipantByRosterId(rosterId));
                videoTracks.put(rosterId ,videoTrack);
                if (videoEventListener != null) {
                    Log.i(TAG, "onAVPeerVideoBroadcasted, onVideoTrackAdded rosterID=" + rosterId);
                    videoEventListener.onVideoTrackAdded(this, videoTrack);
                }
            }
        } else {
            if (videoTracks.containsKey(rosterId)) {
                VideoTrackImp videoTrack = (VideoTrackImp) videoTracks.get(rosterId);
                videoTracks.remove(rosterId);
                if (videoEventListener != null) {
                    Log.i(TAG, "onAVPeerVideoBroadcasted, onVideoTrackRemoved rosterID=" + rosterId);
                    videoEventListener.onVideoTrackRemoved(this, videoTrack);
                }
                // Cleanup runs after the map removal and the listener call, so the listener still
                // gets a live track.
                videoTrack.cleanup();
            }
        }
    }


    /**
     * A null callback gives a null engine callback. Otherwise engine error codes are turned into
     * SessionError through fromAVErrorCode, and success completes with null.
     */
    private static AVProvider.ApiCallback wrapCallback(final ApiCallback<Void> callback) {
        return callback != null ? new AVProvider.ApiCallback() {
            @Override
            public void onFailed(AVProvider.AVErrorCode avErrorCode) {
                Log.i(TAG, "AVProvider.onFailed, code="+avErrorCode);
                callback.onFailed(SessionErrorImp.fromAVErrorCode(avErrorCode));
            }

                @Override
                public void onSuccess() {
                    Log.d(TAG, "AVProvider.onSuccess");
                    callback.onCompleted(null);
                }
            }
                : null;
    }

    /**
     * The session reconnect hooks are empty, so the video state is not changed on reconnect.
     */
    @Override
    public void onSessionReconnected() {
    }

    @Override
    public void onSessionReconnecting() {
    }

    @Override
    public void onSessionReconnectingTimeout() {
    }

}
