/*
 * Records a view's screen output as MP4 segments in the app cache directory and joins them into
 * one file. A call to startRecording with a path sizes the video from the view and the
 * high-quality camcorder profile, then opens a segment through RecordService. From Android N,
 * pause and resume go to the service; on older versions pause closes the segment and resume opens
 * a new one. stopRecording closes the current segment and records a short watermark segment,
 * drawing a listener-built bitmap onto a MediaRecorder surface from a Handler. Once that segment
 * ends, mergeClips appends every clip's tracks, writes outputFile, deletes the cached segments and
 * reports to the listener.
 */
package com.belrazo.binder.ui.clip2;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.CamcorderProfile;
import android.media.MediaMetadataRetriever;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Handler;
import android.view.Surface;
import android.view.View;

import com.coremedia.iso.boxes.Container;
import com.google.android.cameraview.CameraView;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.builder.DefaultFragmenterImpl;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.googlecode.mp4parser.authoring.tracks.AppendTrack;
import com.belrazo.binder.ui.clip.BelrazoClipClient;
import com.belrazo.util.FileUtilsCompat;
import com.belrazo.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class VideoClipClientImpl implements BelrazoClipClient {
    private static final String TAG = VideoClipClientImpl.class.getSimpleName();
    private OnRecordListener listener;
    private View recordedView;
    private boolean recording;
    private boolean paused;
    private float scale = 1.0f;
    private int videoWidth;
    private int videoHeight;
    private Bitmap watermark;

    private String outputFile;
    private String outputPath;
    private final int bitRate;
    /**
     * Only ever lowered, to the camera profile's rate, and never raised again.
     */
    private int frameRate = 10;
    /**
     * Finished segment paths in recording order; segments are named by the list size at creation,
     * so the n-th segment is written as cache/n.mp4 and the merge keeps this order.
     */
    private List<String> clips = new ArrayList<>();
    private MediaRecorder recorder;
    private Handler handler = new Handler();
    private Surface surface;
    private Runnable watermarkRunnable;
    private int frameCount;
    /**
     * Starts true and is cleared when the listener returns no watermark bitmap; while true the
     * merge lengthens the ending.
     */
    private boolean hasWaterMark = true;
    private long startTime;
    private Context context;
    private RecordService recordService;

    public VideoClipClientImpl(Context context,int bitRate) {
        this.context = context;
        this.bitRate = bitRate;
    }

    @Override
    public long getRecordingFileSize() {
        long fileSize = 0;
        for (String clip : clips) {
            File file = new File(clip);
            if(file.exists()) {
                fileSize += file.length();
            }
        }
        if(recording) {
            File file = new File(outputPath);
            if(file.exists()) {
                fileSize+=file.length();
            }
        }
        // Adds an allowance of 3% of one 4-byte-per-pixel frame; for 720x1280 that is
        // 720*1280*4*3/100 = 110,592 bytes.
        fileSize += videoHeight * videoWidth * 4L * 3L / 100L;
        return fileSize;
    }

    @Override
    public boolean isRecordingPaused() {
        return paused;
    }

    @Override
    public boolean isRecordingStarted() {
        // Counts as started while paused, because on older versions pausing clears recording when
        // it closes the segment.
        return recording || paused;
    }

    @Override
    public void pauseRecording() {
        paused = true;

        // Before Android N the segment is closed and added to clips, so resume must start a fresh
        // one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (recordService != null) {
                recordService.pasueRecording();
            }
        } else {
            stopSegment();
        }

        if (listener != null) {
            listener.onRecordPaused();
        }
    }

    @Override
    public void resumeRecording() {
        paused = false;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (recordService != null) {
                recordService.resumeRecording();
            }
        } else {
            // A null path skips the sizing step and the start callback, so the new segment reuses
            // the earlier size, frame rate and output file.
            startRecording(null);
        }

        if (listener != null) {
            listener.onRecordResumed();
        }
    }

    @Override
    public void cancelRecording() {

    }

    @Override
    public void setOnRecordListener(OnRecordListener listener) {
        this.listener = listener;
    }

    @Override
    public void setCameraView(CameraView cameraView) {

    }

    public void setRecordService(RecordService recordService) {
        this.recordService = recordService;
    }

    @Override
    public void setRecordedView(View view) {
        recordedView = view;
    }

    @Override
    public void startRecording(String saveToPath) {
        // A non-null path marks a fresh start; recordedView must be set by then, since its size
        // drives the video size.
        if (saveToPath != null) {
            RecordingInfo recordingInfo = getRecordingInfo();

            final int rectWith = recordedView.getWidth();
            final int rectHeight = recordedView.getHeight();
            this.scale = 1.0f;

            // Shrink the scale until the view fits the camera profile in both orientations
            if (rectWith > recordingInfo.width ||
                    rectHeight > recordingInfo.height ||
                    rectHeight > recordingInfo.width ||
                    rectWith > recordingInfo.height) {
                // Steps of 0.1 until both sides fit every bound; a 1080x1920 view against a
                // portrait profile of 1080x1920 fails on 1920 > 1080 and stops near 0.5, giving
                // 540x960.
                do {
                    this.scale -= 0.1f;
                } while (rectWith * this.scale > recordingInfo.width ||
                        rectHeight * this.scale > recordingInfo.height ||
                        rectHeight * this.scale > recordingInfo.width ||
                        rectWith * this.scale > recordingInfo.height);
            }

            videoWidth = (int) (rectWith * scale);
            videoHeight = (int) (rectHeight * this.scale);

            // Rounds odd sizes up to even, as H.264 with 4:2:0 chroma expects; 541 becomes 542.
            if (videoWidth % 2 == 1) {
                videoWidth += 1;
            }
            if (videoHeight % 2 == 1) {
                videoHeight += 1;
            }

            if (frameRate > recordingInfo.frameRate) {
                do {
                    frameRate--;
                } while (frameRate > recordingInfo.frameRate);
            }
            Log.d(TAG, "Record parameters: mScale = " + scale + ", mVideoWidth = " + videoWidth
                    + ", mVideoHeight = " + videoHeight + ", mFrameRate = " + frameRate);
            outputFile = saveToPath;
        }

        // The start callback fires only for a fresh start that succeeded, not for a resume.
        boolean started = recordNow(false);
        if (saveToPath != null && started && listener != null) {
            listener.onRecordStarted();
        }
    }

    @Override
    public void stopRecording() {
        // stopSegment does nothing if no segment is running; the watermark segment then starts,
        // and its completion drives the merge.
        paused = false;
        stopSegment();
        recordNow(true);
    }

    /**
     * Reached from the watermark runnable once that segment is in clips, or directly from
     * recordWaterMark when no watermark exists.
     */
    private void mergeClips() {
        try {
            // With no segments the listener gets a null path and zero start time.
            if (clips.size() <= 0) {
                listener.onRecordStopped(null, 0);
                Log.e(TAG, "mVideoClips.size() <=0");
                return;
            }

            // The last clip here is the watermark segment; adding it five more times makes it play
            // six times in a row at the end.
            if (hasWaterMark) {
                String lastClip = clips.get(clips.size() - 1);
                for (int i = 0; i < 5; i++) {
                    clips.add(lastClip);
                }
            }

            List<Movie> movies = new ArrayList<>(clips.size());
            for (String clip : clips) {
                Log.i(TAG, "doneRecording: url={}", clip);
                movies.add(MovieCreator.build(clip));
            }

            List<Track> videoTracks = new LinkedList<>();
            List<Track> audioTracks = new LinkedList<>();

            // Tracks are split by handler type; any track that is neither sound nor video is
            // dropped.
            for (Movie m : movies) {
                for (Track t : m.getTracks()) {
                    if (t.getHandler().equals("soun")) {
                        audioTracks.add(t);
                    }
                    if (t.getHandler().equals("vide")) {
                        videoTracks.add(t);
                    }
                }
            }

            Movie result = new Movie();

            if (audioTracks.isEmpty() == false) {
                // AppendTrack plays the tracks back to back in clip order, so each output stream
                // runs through all segments.
                result.addTrack(new AppendTrack(audioTracks.toArray(new Track[] {})));
            }

            if (videoTracks.isEmpty() == false) {
                result.addTrack(new AppendTrack(videoTracks.toArray(new Track[] {})));
            }

            DefaultMp4Builder builder = new DefaultMp4Builder();
            // Fragments the output into pieces of about two seconds.
            builder.setFragmenter(new DefaultFragmenterImpl(2.0d));
            Container container = builder.build(result);

            FileChannel fc =
                    new RandomAccessFile(outputFile, "rw").getChannel();
            Log.d(TAG, "Write to " + outputFile);
            container.writeContainer(fc);
            fc.close();

            // The count includes the repeated watermark entries, so indexes past the real files
            // are tried too.
            for (int i = 0; i < clips.size(); i++) {
                String clip = getCacheDirPath() + "/" + i + ".mp4";
                FileUtilsCompat.deleteQuietly(new File(clip));
            }
            clips.clear();
            listener.onRecordStopped(outputFile, startTime);
        } catch (IOException e) {
            Log.e(TAG, "Error when build audio track", e);
            if (listener != null) {
                listener.onRecordError();
            }
        }
    }

    /**
     * Supplies a frame near the end of the newest segment as the base for the watermark.
     */
    private Bitmap getLastFrame() {
        if (clips == null || clips.isEmpty()) {
            Log.w(TAG, "getLastFrame: no recorded video list!");
            return null;
        }

        String lastClip = clips.get(clips.size() - 1);

        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
        mediaMetadataRetriever.setDataSource(lastClip);

        long duration = 0;
        try {
            // Long.parseLong throws NumberFormatException on a missing value, leaving duration at
            // zero.
            duration = Long.parseLong(mediaMetadataRetriever
                    .extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        float secLast = duration / (float) 1000;

        // getFrameAtTime takes microseconds; a 3,450 ms clip is first asked for at 3,450,000, then
        // at 2.45 s, 1.45 s and 0.45 s, and at -0.55 s it falls back to the retriever's default
        // frame.
        Bitmap bitmap = mediaMetadataRetriever
                .getFrameAtTime((int) (secLast * 1000 * 1000));
        while (bitmap == null) {
            secLast -= 1;
            bitmap = mediaMetadataRetriever
                    .getFrameAtTime((int) (secLast * 1000 * 1000));

            if (secLast <= 0 || bitmap != null) {
                if (bitmap == null) {
                    bitmap = mediaMetadataRetriever.getFrameAtTime();
                }
                break;
            }
        }

        return bitmap;
    }

    private String getCacheDirPath() {
        return context.getCacheDir().getPath();
    }

    /**
     * Without a high-quality profile the limits are 640x480 at 30 fps; in portrait the sides swap,
     * so 1920x1080 becomes width 1080, height 1920.
     */
    private RecordingInfo getRecordingInfo() {
        final int orientation =
                context.getResources().getConfiguration().orientation;
        final boolean landscape = orientation == Configuration.ORIENTATION_LANDSCAPE;
        final CamcorderProfile camcorderProfile =
                CamcorderProfile.get(CamcorderProfile.QUALITY_HIGH);
        final int cameraWidth = camcorderProfile != null ? camcorderProfile.videoFrameWidth : 640;
        final int cameraHeight = camcorderProfile != null ? camcorderProfile.videoFrameHeight : 480;
        final int cameraFrameRate = camcorderProfile != null ? camcorderProfile.videoFrameRate : 30;
        Log.d(TAG, "CamcorderProfile: cameraWidth = " + cameraWidth + ", cameraHeight = "
                + cameraHeight + ", cameraFrameRate = " + cameraFrameRate + ", isLandscape = "
                + landscape);

        RecordingInfo recordingInfo;
        if (!landscape) {
            recordingInfo = new RecordingInfo(cameraHeight, cameraWidth, cameraFrameRate);
        } else {
            recordingInfo = new RecordingInfo(cameraWidth, cameraHeight, cameraFrameRate);
        }

        return recordingInfo;
    }

    /**
     * Upper bounds on video size and frame rate for the current orientation.
     */
    static final class RecordingInfo {
        final int width;
        final int height;
        final int frameRate;

        RecordingInfo(int width, int height, int frameRate) {
            this.width = width;
            this.height = height;
            this.frameRate = frameRate;
        }

        @Override
        public String toString() {
            final StringBuilder builder = new StringBuilder();
            builder.append("RecordingInfo{");
            builder.append("width=").append(width).append(", ");
            builder.append("height=").append(height).append(", ");
            builder.append("frameRate=").append(frameRate);
            builder.append("}");
            return builder.toString();
        }
    }

    /**
     * The IllegalStateException is caught in recordNow and reported as onRecordError.
     */
    private void startScreenRecord() {
        if (recordService == null) {
            throw new IllegalStateException("Record service is not started!");
        }

        // Named by the next clip index; any stale file from an earlier session is removed first.
        outputPath = getCacheDirPath() + "/" + clips.size() + ".mp4";
        FileUtilsCompat.deleteQuietly(new File(outputPath));

        recordService.setConfig(videoWidth, videoHeight, bitRate, frameRate);
        recordService.startRecord(outputPath);
        recording = true;
    }

    /**
     * The watermark is rebuilt only when absent or recycled; the runnable recycles it after use,
     * so each stop builds a new one.
     */
    private void recordWaterMark() throws IOException {
        if (watermark == null || watermark.isRecycled()) {
            Bitmap bitmap = getLastFrame();
            if (bitmap == null) {
                Log.w(TAG, "recordWaterMark: create an empty bitmap!");
                // With no frame to read, a transparent frame of the video size is handed to the
                // listener instead.
                bitmap = Bitmap.createBitmap(videoWidth, videoHeight, Bitmap.Config.ARGB_8888);
                bitmap.eraseColor(Color.TRANSPARENT);
            }

            Bitmap newBitmap = listener.onCreateVideoWatermark(bitmap);
            watermark = newBitmap;
            hasWaterMark = watermark != null;
        }

        Log.i(TAG, "recordWaterMark: mHasWaterMark={}", hasWaterMark);
        if (!hasWaterMark) {
            // Without a watermark no extra segment is recorded and the clips are merged at once.
            mergeClips();
            return;
        }

        // Settings follow MediaRecorder's required order: source, then format, then encoder
        // options; the surface is only valid after prepare.
        recorder = new MediaRecorder();
        recorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        recorder.setVideoFrameRate(frameRate);
        recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
        recorder.setVideoSize(videoWidth, videoHeight);
        recorder.setVideoEncodingBitRate(500000);

        // Takes the next index after the screen segments, so stopSegment later appends it as the
        // last clip.
        outputPath = getCacheDirPath() + "/" + clips.size() + ".mp4";
        FileUtilsCompat.deleteQuietly(new File(outputPath));
        Log.d(TAG, "Write to " + outputPath);
        recorder.setOutputFile(outputPath);

        recorder.prepare();
        surface = recorder.getSurface();
        recorder.start();

        startTime = System.currentTimeMillis();
        recording = true;
        // Each run draws one frame and reposts itself 1000/frameRate ms later until frameRate/2
        // frames are drawn; at 10 fps that is 5 frames 100 ms apart.
        watermarkRunnable = new Runnable() {
            @Override
            public void run() {
                frameCount++;
                if (watermark != null) {
                    Log.d(TAG, "watermark is created");

                    // A null rectangle locks the whole surface, and the bitmap is drawn at its
                    // top-left corner.
                    final Canvas canvas = surface.lockCanvas(null);
                    canvas.drawBitmap(watermark, 0, 0, null);
                    surface.unlockCanvasAndPost(canvas);
                }

                if (frameCount < frameRate / 2) {
                    handler.postDelayed(watermarkRunnable, 1000 / frameRate);
                } else {
                    try {
                        // stop can throw a RuntimeException if no valid data reached the recorder;
                        // the finally block still resets and releases it.
                        if (recorder != null) {
                            recorder.stop();
                        }
                    } catch (Throwable tr) {
                        Log.e(TAG, "Error when stop recorder.", tr);
                    } finally {
                        if (recorder != null) {
                            recorder.reset();
                            recorder.release();
                            recorder = null;
                        }
                    }

                    if (watermark != null && !watermark.isRecycled()) {
                        watermark.recycle();
                    }

                    // Adds the watermark file to clips before merging, since the merge expects it
                    // last.
                    stopSegment();
                    mergeClips();
                }
            }
        };
        handler.post(watermarkRunnable);
    }

    /**
     * The recording guard makes repeat calls harmless, so each segment is added to clips once and
     * pending watermark frames are cancelled.
     */
    private void stopSegment() {
        if (recording) {
            handler.removeCallbacks(watermarkRunnable);
            watermarkRunnable = null;

            if (recordService != null) {
                recordService.stopRecord();
            }

            clips.add(outputPath);
            recording = false;
            frameCount = 0;
        }
    }

    /**
     * True records the watermark segment, false starts a screen segment; any failure is reported
     * to the listener and returned.
     */
    private boolean recordNow(boolean record_watermark) {

        Log.i(TAG, "recordNow: isForWaterMark={}", record_watermark);

        boolean success = true;
        if (record_watermark) {
            try {
                recordWaterMark();
            } catch (IOException e) {
                Log.e(TAG, "recordWaterMark: ", e);
                success = false;
            }
        } else {
            try {
                startScreenRecord();
            } catch (IllegalStateException e) {
                Log.e(TAG, "recordScreen: ", e);
                success = false;
            }
        }

        Log.i(TAG, "recordNow: success={}", success);

        if (!success) {
            if (listener != null) {
                listener.onRecordError();
            }
        }
        return success;
    }
}
