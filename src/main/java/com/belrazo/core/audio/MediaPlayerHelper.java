package com.belrazo.core.audio;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.media.AudioManager;
import android.media.AudioManager.OnAudioFocusChangeListener;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.PowerManager;

import com.belrazo.util.Log;

/**
 * Playback audio note helper.<br>
 * Note: Caller should clean up(call {@link #cleanUp()}) this helper as soon as possible, or else
 * there `ll be memory leak!
 */
public class MediaPlayerHelper implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, SensorEventListener {
    public static final String TAG = "MediaPlayerHelper";
    /**
     * A single shared helper. getInstance creates it only while this is null, and cleanUp clears
     * it, so the next getInstance call builds a fresh helper.
     */
    static MediaPlayerHelper instance;

    public interface OnAudioPlayListener {
        void onPlayPositionChanged(float duration,float position);
        void onPlayCompleted();
        void showNormal();
    }

    private Context context;

    private Handler positionHandler;

    private MXAudioManager audioManager;
    private MediaPlayer mediaPlayer;
    private PowerManager powerManager;
    private PowerManager.WakeLock wakeLock;
    private OnAudioPlayListener playListener;
    private String currentPath;

    private OnAudioFocusChangeListener audioFocusListener = new OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            Log.d(TAG,"onAudioFocusChange(), focusChange:{}",focusChange);
            // Only a permanent focus loss stops playback. Transient losses, such as a short
            // notification, leave it playing.
            if (focusChange == AudioManager.AUDIOFOCUS_LOSS && isPlaying()) {
                stop();
            }
        }
    };

    /**
     * Update audio play position
     */
    private Runnable positionUpdater = new Runnable() {
        @Override
        public void run() {
            if(playListener != null && mediaPlayer != null) {
                playListener.onPlayPositionChanged(mediaPlayer.getDuration(),mediaPlayer.getCurrentPosition());
                if(positionHandler != null){
                    positionHandler.postDelayed(positionUpdater,200);
                }
            }
        }
    };

    public MediaPlayerHelper(Context context) {
        this.context = context;
        audioManager = new MXAudioManager(this.context, false, hasTelephony(this.context));
        powerManager = (PowerManager) this.context.getSystemService(Context.POWER_SERVICE);
        // A proximity wake lock turns the screen off while it is held. turnoffScreen and
        // turnonScreen drive it from the proximity sensor.
        wakeLock = powerManager.newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, TAG);
        audioManager.start(true);
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
    }

    /**
     * The context is used only on the first call; later calls return the existing helper and
     * ignore the argument.
     */
    public static MediaPlayerHelper getInstance(Context context) {
        if(null == instance) {
            instance = new MediaPlayerHelper(context);
        }

        return instance;
    }

    public void cleanUp() {
        currentPath = null;
        // Releases the wake lock and the sensor listener before the references below are dropped.
        this.unregisterListener();
        if(audioManager != null) {
            audioManager.stop();
            audioManager = null;
        }
        if(mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if(wakeLock != null) {
            wakeLock = null;
        }

        if(instance != null) {
            instance = null;
        }

        playListener = null;
    }

    public boolean hasTelephony(Context context){
        PackageManager packageManager=context.getPackageManager();

        return packageManager.hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
    }

    public boolean isPlaying(){
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }

    public boolean isScreenOn(){
        if(powerManager != null)
        {
            return powerManager.isScreenOn();
        }
        return false;
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        currentPath = null;
        // Returns the player to the idle state, so the next setDataSource is accepted.
        reset();
        if(playListener != null){
            playListener.onPlayCompleted();
        }
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int code, int extra) {
        reset();
        if(playListener != null){
            playListener.onPlayCompleted();
        }
        // Returning true marks the error as handled, so MediaPlayer does not also call
        // onCompletion.
        return true;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    @Override
    public void onSensorChanged(SensorEvent e) {
        float[] its = e.values;
        if (e.sensor.getType() == Sensor.TYPE_PROXIMITY) {
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                // A distance of 0 means something covers the sensor. Playback pauses, the screen
                // goes off, and after 1.5 s playback resumes from the same position. The new
                // Handler needs a thread with a Looper.
                if (its[0] == 0.0) {
                    // 贴近手机
                    mediaPlayer.pause();
                    turnoffScreen();
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            if(mediaPlayer != null) {
                                mediaPlayer.seekTo(mediaPlayer.getCurrentPosition());
                                mediaPlayer.start();
                            }
                        }
                    }, 1500);
                } else {
                    turnonScreen();
                }
            }
        }
    }

    public void playAudio(String fileName) {
        if(audioManager != null && !audioManager.requestAudioFocus(audioFocusListener)) {
            Log.w(TAG, "request audio focus failed.");
            return;
        }

        Log.d(TAG, "request audio focus successful.");

        // Lets the listener reset the previous item's view only when a different file starts.
        if(!fileName.equals(currentPath) && playListener != null) {
           playListener.showNormal();
        }

        // setDataSource needs an idle player, so the player is reset first.
        mediaPlayer.reset();

        try {
            // Set before setDataSource, so a file that fails still counts as current.
            currentPath = fileName;
            mediaPlayer.setDataSource(fileName);
            mediaPlayer.prepare();
            mediaPlayer.start();
            if(audioManager != null) {
                audioManager.setSensorEventListener(this);
            }

            positionHandler = new Handler();
            positionHandler.post(positionUpdater);
        } catch (Exception ex) {
            // On any failure the listener gets onPlayCompleted, and the sensor, wake lock and
            // updater are released.
            if(playListener != null){
               playListener.onPlayCompleted();
            }
            mediaPlayer.reset();
            unregisterListener();
            if(positionHandler != null){
                positionHandler.removeCallbacks(positionUpdater);
                positionHandler = null;
            }
            if(audioManager != null) {
                audioManager.abandonAudioFocus(audioFocusListener);
            }
        }
    }

    /**
     * Unlike stop, this keeps currentPath, skips showNormal, and runs even when nothing is
     * playing.
     */
    public void reset(){
        if(mediaPlayer != null){
            mediaPlayer.reset();
            unregisterListener();
            if(positionHandler != null){
                positionHandler.removeCallbacks(positionUpdater);
                positionHandler = null;
            }
            audioManager.abandonAudioFocus(audioFocusListener);
        }
    }

    public void setOnAudioPlayListener(OnAudioPlayListener listener){
        playListener = listener;
    }

    public void stop() {
        // Does nothing unless playing, so a paused player is left as it is.
        if (isPlaying()) {
            mediaPlayer.stop();
            mediaPlayer.reset();
            currentPath = null;
            unregisterListener();
            if(positionHandler != null){
                positionHandler.removeCallbacks(positionUpdater);
                positionHandler = null;
            }
            if(playListener != null){
               playListener.showNormal();
            }
            audioManager.abandonAudioFocus(audioFocusListener);
        }
    }

    public void turnoffScreen(){
        if(wakeLock != null && !wakeLock.isHeld()){
            wakeLock.acquire();
        }
    }

    public void turnonScreen(){
        if(wakeLock != null){
            // With reference counting off, one release drops the lock however often it was
            // acquired, and releasing an unheld lock does not throw. This lets unregisterListener
            // call it unconditionally.
            wakeLock.setReferenceCounted(false);
            wakeLock.release();
        }
    }

    public void unregisterListener(){
        if(audioManager != null){
            audioManager.setSensorEventListener(null);
        }
        turnonScreen();
    }
}
