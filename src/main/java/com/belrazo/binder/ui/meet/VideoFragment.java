/*
 * Hosts the shared live-meeting video view inside an MXVideoFrame and reports single taps on that
 * frame to whichever container implements OnVideoFragmentActionListener. LiveMeetManager owns a
 * single video screen view, and this fragment claims it by making the frame its owner view, either
 * when its view is created (if flagged beforehand) or later through attachVideoWindow. Both paths
 * require a joined video session and an existing screen view. The claim is released again when the
 * fragment's view is torn down.
 */
package com.belrazo.binder.ui.meet;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belrazo.binder.ui.base.MXFragment;
import com.belrazo.binder.ui.meet.video.E_AVVideoWindowMode;
import com.belrazo.mepsdk.R;

public class VideoFragment extends MXFragment implements MXVideoFrame.OnVideoFrameEventsListener {
    private OnVideoFragmentActionListener actionListener;
    private MXVideoFrame videoFrame;
    /**
     * Read only in onViewCreated, so setNeedAttachVideoWindow must be called before the view is
     * created to have any effect.
     */
    private boolean needAttachVideoWindow = false;

    public interface OnVideoFragmentActionListener {
        public void onVideoSingleTapped();
    }

    public void setNeedAttachVideoWindow(boolean flag) {
        needAttachVideoWindow = flag;
    }
    /**
     * Does nothing until onViewCreated has set videoFrame. Unlike the automatic path in
     * onViewCreated, it hands the frame over without resetting the window mode.
     */
    public void attachVideoWindow() {
        if(LiveMeetManager.getInst().isVideoSessionJoined() && LiveMeetManager.getInst().getVideoScreenView() != null) {
            if(videoFrame != null)
                LiveMeetManager.getInst().getVideoScreenView().setOwnerView(videoFrame);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The hosting activity takes precedence over a parent fragment when both implement the
        // listener. If neither does, attaching fails at once.
        if(activity instanceof OnVideoFragmentActionListener)
            actionListener = (OnVideoFragmentActionListener) activity;
        else if(getParentFragment() instanceof OnVideoFragmentActionListener)
            actionListener = (OnVideoFragmentActionListener) getParentFragment();
        else
            throw new IllegalStateException("The container of video fragment must implement <OnVideoFragmentActionListener> interface!!");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_mxvideo, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // Ownership is released only when the frame actually holds children, which is taken to
        // mean the shared screen view is currently placed in this frame.
        if (videoFrame.getChildCount() != 0 &&
            LiveMeetManager.getInst().getVideoScreenView() != null) {
            LiveMeetManager.getInst().getVideoScreenView().setOwnerView(null);
        }
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        actionListener = null;
    }

    @Override
    public void onSingleTapped(MXVideoFrame videoFrame) {
        if(actionListener != null) {
            actionListener.onVideoSingleTapped();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        videoFrame = (MXVideoFrame) view.findViewById(R.id.fl_video_container);
        videoFrame.setOnEventListener(this);
        // Besides taking ownership, the window mode is forced back to normal so the video fills
        // this frame in its default layout.
        if (needAttachVideoWindow && LiveMeetManager.getInst().isVideoSessionJoined() && LiveMeetManager.getInst().getVideoScreenView() != null) {
            LiveMeetManager.getInst().getVideoScreenView().setOwnerView(videoFrame);
            LiveMeetManager.getInst().getVideoScreenView().setVideoWindowMode(E_AVVideoWindowMode.kAVVideoWindowModeNormal);
        }
    }
}
