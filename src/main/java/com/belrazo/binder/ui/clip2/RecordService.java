/*
 * A bound service that records the screen into an MP4 file. A MediaProjection mirrors the screen
 * onto a virtual display, which draws into the MediaRecorder's input surface, and the recorder
 * adds microphone audio. Callers bind, get the service through RecordBinder, call setConfig() and
 * setMediaProject(), then startRecord(), optional pause and resume, and stopRecord(). The running
 * flag keeps startRecord() and stopRecord() from acting twice.
 */
package com.belrazo.binder.ui.clip2;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Binder;
import android.os.Build;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Process;
import android.view.Surface;

import com.belrazo.util.Log;

import java.io.IOException;

public class RecordService extends Service {

    private static final String TAG = RecordService.class.getSimpleName();
    /**
     * frameRate and dpi stay 0 until setConfig(). Size defaults to 720x1280.
     */
    private int frameRate;
    private int width = 720;
    private int height = 1280;
    private int dpi;
    private boolean running;
    private MediaProjection mediaProjection;
    private MediaRecorder mediaRecorder;
    private VirtualDisplay virtualDisplay;
    private Surface surface;

    private void initRecorder(String videoPath) {
        Log.i(TAG, "initRecorder: frameRate={}, width={}, height={}, videoPath={}", frameRate, width, height, videoPath);
        mediaRecorder = new MediaRecorder();
        // MediaRecorder requires sources before the output format, and the format before encoders
        // and size, so this order matters.
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mediaRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        mediaRecorder.setOutputFile(videoPath);
        mediaRecorder.setVideoSize(width, height);
        mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        mediaRecorder.setCaptureRate(frameRate);
        mediaRecorder.setVideoFrameRate(frameRate);
        // 500_000 bits per second.
        mediaRecorder.setVideoEncodingBitRate(500_000);

        try {
            mediaRecorder.prepare();
            // The input surface exists only after prepare(). On failure the recorder is released
            // and left null, which makes startRecord() return false.
            surface = mediaRecorder.getSurface();
        } catch (IOException e) {
            e.printStackTrace();
            mediaRecorder.release();
            mediaRecorder = null;
        }
    }

    private void createVirtualDisplay() {
        // Uses the recorder's width and height so each mirrored frame matches the encoded video
        // size; it must follow initRecorder(), which supplies the surface.
        virtualDisplay = mediaProjection.createVirtualDisplay("MainScreen", width, height, dpi,
                DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR,
                surface, null, null);
    }

    private void releaseProjection() {
    }

    public boolean isRunning() {
        return running;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new RecordBinder();
    }

    @Override
    public void onCreate() {
        Log.i(TAG, "onCreate");
        super.onCreate();
        HandlerThread handlerThread = new HandlerThread("record_service_thread", Process.THREAD_PRIORITY_BACKGROUND);
        handlerThread.start();
        running = false;
    }

    @Override
    public void onDestroy() {
        Log.i(TAG, "onDestroy");
        // Recording is finished before the projection is stopped; stopRecord() is a no-op when
        // nothing is running.
        stopRecord();
        super.onDestroy();
        if (mediaProjection != null) {
            mediaProjection.stop();
            mediaProjection = null;
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed, redelivering a
        // null intent.
        return START_STICKY;
    }

    public void pasueRecording() {
        if (mediaRecorder != null) {
            mediaRecorder.pause();
        }
    }

    public void resumeRecording() {
        if (mediaRecorder != null) {
            mediaRecorder.resume();
        }
    }

    /**
     * Takes effect on the next startRecord(); a running recording keeps its settings.
     */
    public void setConfig(int width, int height, int dpi, int frameRate) {
        this.width = width;
        this.height = height;
        this.dpi = dpi;
        this.frameRate = frameRate;
    }

    public void setMediaProject(Context context, int resultCode, Intent data) {
        // Below Lollipop no projection is set, so startRecord() always returns false there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            releaseProjection();
            mediaProjection = ((MediaProjectionManager) context.getSystemService(MEDIA_PROJECTION_SERVICE))
                    .getMediaProjection(resultCode, data);
        }
    }

    public boolean startRecord(String videoPath) {
        Log.i(TAG, "startRecord: videoPath={}", videoPath);
        Log.i(TAG, "startRecord: running={}", running);
        // Returns false when no projection is set, a recording is already running, or the recorder
        // failed to prepare.
        if (mediaProjection == null || running) {
            return false;
        }
        initRecorder(videoPath);
        if (mediaRecorder == null) {
            return false;
        }
        createVirtualDisplay();
        mediaRecorder.start();
        running = true;
        return true;
    }

    public boolean stopRecord() {
        if (!running) {
            return false;
        }
        // Cleared first, so a second call returns false at once.
        running = false;
        if (mediaRecorder != null) {
            mediaRecorder.stop();
            mediaRecorder.reset();
            mediaRecorder = null;
        }
        if (virtualDisplay != null) {
            virtualDisplay.release();
            virtualDisplay = null;
        }
        if (surface != null) {
            surface.release();
        }
        return true;
    }

    public class RecordBinder extends Binder {
        /**
         * Lets in-process clients call the service's methods directly after binding.
         */
        public RecordService getRecordService() {
            return RecordService.this;
        }
    }
}
