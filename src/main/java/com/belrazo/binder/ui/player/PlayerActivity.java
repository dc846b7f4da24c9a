/*
 * Plays the uri from the launching intent in a VideoView centred in a bare FrameLayout, with a
 * MediaController attached. onCreate starts playback, and the completion and error listeners both
 * finish the activity. onPause pauses and onDestroy stops playback. Both null-check videoView
 * because a missing uri finishes the activity before the view is built.
 */
package com.belrazo.binder.ui.player;

import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.VideoView;

import com.belrazo.binder.ui.base.MXActivity;
import com.belrazo.util.Log;

/**
 * Plays the audio or video at the intent's data uri with the platform player and its controls;
 * it closes when playback ends or fails.
 */
public class PlayerActivity extends MXActivity {
    private static final String TAG = "PlayerActivity";

    private VideoView videoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri uri = getIntent().getData();
        Log.i(TAG, "onCreate: uri={}", uri);
        // With no uri there is nothing to play, so the activity ends before any view or listener
        // is set up.
        if (uri == null) {
            finish();
            return;
        }
        FrameLayout root = new FrameLayout(this);
        videoView = new VideoView(this);
        // Full width, natural height and centred vertically in the root.
        root.addView(videoView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setContentView(root);

        MediaController controller = new MediaController(this);
        controller.setAnchorView(videoView);
        videoView.setMediaController(controller);
        videoView.setOnCompletionListener(mp -> finish());
        // Returning true marks the error as handled, so VideoView shows no error dialog of its own
        // before the activity closes.
        videoView.setOnErrorListener((mp, what, extra) -> {
            Log.w(TAG, "onError: what={}, extra={}", what, extra);
            finish();
            return true;
        });
        videoView.setVideoURI(uri);
        videoView.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (videoView != null) {
            // Pauses whenever the activity leaves the foreground; nothing here resumes playback
            // afterwards.
            videoView.pause();
        }
    }

    @Override
    protected void onDestroy() {
        if (videoView != null) {
            // Releases the player before the superclass tears the activity down.
            videoView.stopPlayback();
        }
        super.onDestroy();
    }
}
