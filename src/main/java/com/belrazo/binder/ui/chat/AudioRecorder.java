/*
 * Records microphone audio to an AAC-encoded MPEG-4 file through MediaRecorder and holds audio
 * focus while recording. The calls run in order: createFilePath names a new timestamped file,
 * start builds and starts a fresh recorder writing to that path, and stop releases it, can delete
 * the file and gives up focus. pause and resume work only on Android N and later. getInstance
 * supplies a single shared instance.
 */
package com.belrazo.binder.ui.chat;

import android.media.AudioManager;
import android.media.MediaRecorder;
import android.os.Build;
import android.text.TextUtils;

import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.core.audio.MXAudioManager;
import com.belrazo.util.Log;

import java.io.File;
import java.io.IOException;

public class AudioRecorder {
    private static final String TAG = AudioRecorder.class.getSimpleName();
    /**
     * Created lazily on the first getInstance call.
     */
    private static volatile AudioRecorder instance;
    private MediaRecorder recorder;
    private String recordFolder;
    private String recordAbsPath;
    private MXAudioManager audioManager;

    private AudioRecorder() {
        audioManager = new MXAudioManager(ApplicationDelegate.getContext(), false, AndroidUtils.hasTelephony(ApplicationDelegate.getContext()));
    }

    public static AudioRecorder getInstance() {
        if (instance == null) {
            instance = new AudioRecorder();
        }
        return instance;
    }

    /**
     * Each call names a new file, chat/voice followed by the current millis and .m4a, under the
     * record folder, and creates its parent folders and an empty file. A failure to create the
     * file is only printed, and the path is stored anyway. Must run before start, which writes to
     * recordAbsPath.
     */
    public void createFilePath() {
        // A null or empty folder falls back to the temp folder, so setRecordPath("") also ends up
        // there.
        if (this.recordFolder == null || TextUtils.isEmpty(recordFolder)) {
            this.recordFolder = ApplicationDelegate.getTempFolder();
        }
        String path = "chat/voice" + System.currentTimeMillis() + ".m4a";
        File file = new File(recordFolder, path);
        if (!file.exists()) {
            file.getParentFile().mkdirs();
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        recordAbsPath = file.getAbsolutePath();
    }

    public String getRecordAbsPath() {
        return recordAbsPath;
    }

    public void pause() {
        if (recorder == null)
            return;
        // MediaRecorder.pause and resume exist from API 24; on older releases these calls do
        // nothing and recording continues.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            recorder.pause();
        }

    }

    public void resume() {
        if (recorder == null)
            return;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            recorder.resume();
        }

    }

    /**
     * Takes effect at the next createFilePath call.
     */
    public void setRecordPath(String recordPath) {
        this.recordFolder = recordPath;
    }

    /**
     * Returns true only when focus is granted and prepare and start succeed. An exception from
     * setOutputFile, prepare or start releases the recorder and nulls it, so later pause, resume
     * and stop calls return early.
     */
    public boolean start() {
        recorder = new MediaRecorder();
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        boolean result = audioManager.requestAudioFocus(audioFocusListener);
        if (!result) {
            Log.w(TAG, "request audio focus failed.");
            return false;
        }
        Log.d(TAG, "request audio focus successful.");

        boolean startFailed = false;
        try {
            recorder.setOutputFile(recordAbsPath);
            recorder.prepare();
            recorder.start();
            // Reached only after a successful start; stop sets it back to false.
            ApplicationDelegate.getInstance().setUserInteractionEnabled(true);
        } catch (IllegalStateException ise) {
            startFailed = true;
            Log.e(TAG, "start recording error", ise);
        } catch (IOException ioe) {
            startFailed = true;
            Log.e(TAG, "start recording error", ioe);
        } catch (RuntimeException e) {
            startFailed = true;
            Log.e(TAG, "start recording error", e);
        } finally {
            if (startFailed) {
                recorder.release();
                recorder = null;
            }
        }
        return !startFailed;
    }

    /**
     * An exception from MediaRecorder.stop is logged, and the recorder is always released. With
     * cancel true the file at recordAbsPath is deleted. Focus is given up only when a recorder
     * existed, because a null recorder returns at once.
     */
    public void stop(boolean cancel) {
        if (recorder == null)
            return;
        try {
            recorder.stop();
        } catch (Throwable e) {
            Log.e(TAG, "AudioRecorder", "stop()", e);
        } finally {
            recorder.release();
            recorder = null;
            ApplicationDelegate.getInstance().setUserInteractionEnabled(false);
        }
        if (cancel && !TextUtils.isEmpty(recordAbsPath)) {
            File f = new File(recordAbsPath);
            if (f.exists()) {
                f.delete();
            }
        }
        audioManager.abandonAudioFocus(audioFocusListener);
    }


    /**
     * Only logs focus changes; losing focus does not pause or stop recording.
     */
    private AudioManager.OnAudioFocusChangeListener audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            Log.d(TAG, "onAudioFocusChange(), focusChange:{}", focusChange);
        }
    };
}
