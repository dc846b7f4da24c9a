/*
 * Represents one participant's video for MxVideoProviderImp and remembers the views it is drawn
 * into. attach asks the engine for the sender's stream in a view at HD or low quality, detach
 * gives that view up, and cleanup detaches every view still recorded. The provider fills in
 * sender, type, dimension and blocked state through the setters. Every engine call needs the
 * engine, the sender and the view, and is skipped when any of them is missing.
 */
package com.belrazo.meetsdk.video;

import android.view.ViewGroup;

import com.belrazo.meetsdk.Participant;
import com.belrazo.meetsdk.VideoTrack;
import com.belrazo.mxvideo.AVProvider;
import com.belrazo.mxvideo.MXAVProvider;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * A video track of MxVideoProviderImp. Rendering goes through the provider's video engine: attach
 * requests the sender's video into a view, detach gives it up.
 */
public class VideoTrackImp implements VideoTrack {
    private static final String TAG = "VideoTrackImp";

    private final MxVideoProviderImp videoProvider;
    /**
     * Views currently requested from the engine, each listed once; attach adds a view after making
     * the request and detach removes it.
     */
    private final List<ViewGroup> renderViews = new ArrayList<>();
    private Participant participant;
    /**
     * Stays Remote until the provider marks the track otherwise.
     */
    private VideoTrackType videoTrackType = VideoTrackType.Remote;
    private VideoDimension videoDimension;
    private boolean videoBlocked;

    public VideoTrackImp(MxVideoProviderImp videoProvider) {
        this.videoProvider = videoProvider;
    }

    @Override
    public Participant getSender() {
        return participant;
    }

    public void setParticipant(Participant participant) {
        this.participant = participant;
    }

    public void setVideoTrackType(VideoTrackType videoTrackType) {
        this.videoTrackType = videoTrackType;
    }

    @Override
    public VideoDimension getVideoDimension() {
        return videoDimension;
    }

    public void setVideoDimension(VideoDimension videoDimension) {
        this.videoDimension = videoDimension;
    }

    public void setVideoBlocked(boolean videoBlocked) {
        this.videoBlocked = videoBlocked;
    }

    @Override
    public void attach(ViewGroup renderView, VideoQuality quality) {
        MXAVProvider engine = engine();
        if (engine == null || participant == null || renderView == null) {
            Log.w(TAG, "attach: no video engine, sender or view, sender={}", participant);
            return;
        }
        // Any quality other than HD, including null, is requested as Low.
        engine.requestVideo(participant.getParticipantId(),
                quality == VideoQuality.HD ? com.belrazo.mxvideo.VideoQuality.HD : com.belrazo.mxvideo.VideoQuality.Low,
                renderView, null);
        if (!renderViews.contains(renderView)) {
            renderViews.add(renderView);
        }
    }

    @Override
    public void detach(ViewGroup renderView) {
        // Removed before the checks, so the list drops the view even when the engine is already
        // gone.
        renderViews.remove(renderView);
        MXAVProvider engine = engine();
        if (engine == null || participant == null || renderView == null) {
            return;
        }
        engine.unRequestVideo(participant.getParticipantId(), renderView, null);
    }

    /**
     * Gives up every view the track is still rendered into.
     */
    public void cleanup() {
        // Iterates over a copy because detach removes from renderViews, which would break
        // iteration over the list itself.
        for (ViewGroup renderView : new ArrayList<>(renderViews)) {
            detach(renderView);
        }
        renderViews.clear();
    }

    private MXAVProvider engine() {
        AVProvider avProvider = videoProvider.getAvProvider();
        return avProvider instanceof MXAVProvider ? (MXAVProvider) avProvider : null;
    }

    @Override
    public String toString() {
        return "VideoTrackImp{participant=" + participant + ", type=" + videoTrackType
                + ", dimension=" + videoDimension + ", blocked=" + videoBlocked + '}';
    }
}
