package com.belrazo.core.audio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.os.Build;

import com.belrazo.util.AppExecutors;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements support functions to configure audio system and manage audio connections, including of audio routing, activating bluetooth headset/hands free and Speakerphone.
 */
public final class MXAudioManager {
    private static final String TAG = "MXAudioManager";
    private final Context context;
    private final AudioManager audioManager;
    private final SensorManager sensorManager;
    private final Sensor proximitySensor;

    private final MXBluetoothManager bluetoothManager;

    private final boolean useBluetooth;
    private final boolean proximityEnabled;

    private final List<SpeakerStateListener> speakerStateListeners = new ArrayList<>();
    private SensorEventListener externalSensorListener;
    private boolean sensorRegistered = false;
    private boolean wiredHeadsetPlugged = false;
    private boolean bluetoothHeadsetConnected = false;
    private boolean bluetoothScoConnected = false;
    private boolean proximityNear = false;
    private Boolean speakerForced = null;
    private OnMXAudioStateListener audioStateListener = null;
    private AudioFocusRequest audioFocusRequest;
    private AudioAttributes audioAttributes;

    /**
     * Listen to SCO audio state updates.
     */
    public interface OnMXAudioStateListener {
        /**
         * Called when the SCO audio state updates.
         *
         * @param state the SCO audio state. It can be:
         *              {@link AudioManager#SCO_AUDIO_STATE_DISCONNECTED} or
         *              {@link AudioManager#SCO_AUDIO_STATE_CONNECTED}
         */
        void onScoAudioStateUpdated(int state);
    }

    /**
     * Listen to speaker state updates.
     */
    public interface SpeakerStateListener {
        /**
         * Called when the speaker state updates, including all of speakerphone/bluetooth/wired  headset
         *
         * @param speakerOn         whether speakerphone was on
         * @param bluetoothOn       whether bluetooth headset was on
         * @param wiredHeadSetOn whether wired headset was plugged
         */
        void onSpeakerStateUpdated(boolean speakerOn, boolean bluetoothOn, boolean wiredHeadSetOn);
    }

    /**
     * Listen to bluetooth headset connection state updates.
     */
    private final MXBluetoothManager.HeadSetStateListener headSetStateListener = new MXBluetoothManager.HeadSetStateListener() {
        // Both the profile proxy callback and the connection-state broadcast can report the same
        // headset. The guard below turns a repeated report into a no-op.
        public void onConnected() {
            Log.d(TAG, "Bluetooth HeadSet connected");
            if (bluetoothHeadsetConnected) {
                return;
            }

            bluetoothHeadsetConnected = true;

            if (useBluetooth) {
                // Moves audio off the loudspeaker before SCO is started, so it does not play
                // through the speaker while the headset is connected.
                setSpeakerphoneOn(false);

                AppExecutors.mainHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Log.d(TAG, "startBluetoothSco...");
                        audioManager.startBluetoothSco();
                    }
                }, 800/*milliseconds*/);
            }

            // A connected headset disallows proximity, so this unregisters the sensor if it was
            // registered.
            refreshSensorRegistration();
        }

        public void onDisconnected() {
            Log.d(TAG, "Bluetooth HeadSet disconnected");
            if (!bluetoothHeadsetConnected) {
                return;
            }

            bluetoothHeadsetConnected = false;
            // SCO audio cannot outlast its headset, so both flags are cleared together.
            bluetoothScoConnected = false;

            if (useBluetooth) {
                audioManager.setBluetoothScoOn(false);
                audioManager.stopBluetoothSco();
            }

            // The speaker setting is not touched on this path, so listeners are notified here
            // instead.
            updateSpeakerListeners();

            refreshSensorRegistration();
        }
    };

    /**
     * Listen to SCO audio connection state updates.
     */
    private final MXBluetoothManager.ScoAudioStateListener scoAudioStateListener = new MXBluetoothManager.ScoAudioStateListener() {
        public void onConnected() {
            Log.d(TAG, "Bluetooth SCO audio connected");

            bluetoothScoConnected = true;
            // Drops any earlier forceSpeakerOn choice so proximity and plug handling return to
            // their default behaviour.
            speakerForced = null;
            setSpeakerphoneOn(false);
            audioManager.setBluetoothScoOn(true);

            if (audioStateListener != null) {
                audioStateListener.onScoAudioStateUpdated(AudioManager.SCO_AUDIO_STATE_CONNECTED);
            }

            updateSpeakerListeners();
        }

        public void onDisconnected() {
            Log.d(TAG, "Bluetooth SCO audio disconnected");

            bluetoothScoConnected = false;

            if (audioStateListener != null) {
                audioStateListener.onScoAudioStateUpdated(AudioManager.SCO_AUDIO_STATE_DISCONNECTED);
            }

            updateSpeakerListeners();
        }
    };

    /**
     * Listen to wired headset plugged state updates.
     */
    private final BroadcastReceiver headsetPlugReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (Intent.ACTION_HEADSET_PLUG.equals(action) == false) {
                return;
            }

            // Only state 1 counts as plugged. A missing extra defaults to 0 and is treated as
            // unplugged.
            final int state = intent.getIntExtra("state", 0);
            final String name = intent.getStringExtra("name");
            final int microphone = intent.getIntExtra("microphone", 0);
            Log.d(TAG, "wired headset(name=" + name + ", microphone=" + microphone + ") plugged state update to " + state);

            wiredHeadsetPlugged = state == 1;
            // Unplugging does not turn the speaker back on. It only notifies listeners and
            // re-evaluates the proximity sensor.
            if (wiredHeadsetPlugged) {
                Log.d(TAG, "wired headset plugged");
                if (bluetoothHeadsetConnected) {
                    Log.d(TAG, "wired headset plugged: startBluetoothSco...");
                    audioManager.startBluetoothSco();
                }
                speakerForced = null;
                setSpeakerphoneOn(false);
            }

            updateSpeakerListeners();

            refreshSensorRegistration();
        }
    };

    /**
     * Listen to proximity sensor events, and manage {@link MXAudioManager} state according to the sensor events.
     */
    private final SensorEventListener proximitySensorListener = new SensorEventListener() {
        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
            // Accuracy changes are forwarded without the checks that gate distance events.
            if (externalSensorListener != null) {
                externalSensorListener.onAccuracyChanged(sensor, accuracy);
            }
        }

        @Override
        public void onSensorChanged(SensorEvent event) {
            if (externalSensorListener == null) {
                return;
            }

            if (Sensor.TYPE_PROXIMITY != event.sensor.getType()) {
                return;
            }

            // Any non-null speakerForced, including false, makes events ignored here. Only true
            // also unregisters the sensor through isProximityAllowed.
            if (speakerForced != null
                    || wiredHeadsetPlugged
                    || bluetoothHeadsetConnected) {
                return;
            }

            if (!isProximityAllowed()) {
                return;
            }

            // "distance" is the distance in centimeters.
            final float distance = event.values[0];
            // Exactly 0 counts as near, which turns the speaker off. Any other reading counts as
            // far and turns the speaker on.
            proximityNear = distance == 0;
            Log.d(TAG, "Proximity near: {}", proximityNear);
            setSpeakerphoneOn(!proximityNear);
            externalSensorListener.onSensorChanged(event);
        }
    };

    /**
     * Instantiates a new {@link MXAudioManager} instance.
     *
     * @param context the application context
     */
    public MXAudioManager(final Context context, boolean useBluetooth, boolean useProximity) {
        this.context = context;
        this.useBluetooth = useBluetooth;
        this.proximityEnabled = useProximity;
        this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        this.sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        this.proximitySensor = sensorManager != null ? sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY) : null;

        if (useBluetooth) {
            bluetoothManager = new MXBluetoothManager(context, headSetStateListener, scoAudioStateListener);
            // Communication mode is set only with Bluetooth enabled, and stop() restores
            // MODE_NORMAL under the same condition.
            audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        } else {
            // Without a SCO listener the manager never registers for SCO broadcasts, so
            // bluetoothScoConnected stays false.
            bluetoothManager = new MXBluetoothManager(context, headSetStateListener, null);
        }

        // audioAttributes stays null below Lollipop. It is only read on the Android O path of
        // requestAudioFocus, which always has it set.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            audioAttributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_VOICE_COMMUNICATION)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                    .build();
        }

        setSpeakerphoneOn(false);
    }

    /**
     * Request audio focus.  Send a request to obtain the audio focus
     *
     * @param focusChangeListener the audio focus change callback
     * @return true if the focus was granted
     */
    public boolean requestAudioFocus(AudioManager.OnAudioFocusChangeListener focusChangeListener) {
        Log.d(TAG, "requestAudioFocus()");
        int result = AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            audioFocusRequest = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT)
                    .setAudioAttributes(audioAttributes)
                    .setAcceptsDelayedFocusGain(true)
                    .setOnAudioFocusChangeListener(focusChangeListener)
                    .build();
            // The request is kept because abandonAudioFocus on Android O and later releases this
            // object. Call abandonAudioFocus before stop(), which clears it.
            result = audioManager.requestAudioFocus(audioFocusRequest);
        } else {
            result = audioManager.requestAudioFocus(focusChangeListener,
                    AudioManager.STREAM_VOICE_CALL,
                    AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        }

        return result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
    }

    /**
     * Abandon audio focus. Causes the previous focus owner, if any, to receive focus.
     *
     * @param focusChangeListener the audio focus change callback
     */
    public void abandonAudioFocus(AudioManager.OnAudioFocusChangeListener focusChangeListener) {
        Log.d(TAG, "abandonAudioFocus()");
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On Android O and later the listener argument is ignored, and the request stored by
            // requestAudioFocus is used instead.
            audioManager.abandonAudioFocusRequest(audioFocusRequest);
        } else {
            audioManager.abandonAudioFocus(focusChangeListener);
        }
    }

    /**
     * Register speaker status change callback
     *
     * @param listener the callback
     */
    public void addSpeakerStateListener(SpeakerStateListener listener) {
        speakerStateListeners.add(listener);
    }

    /**
     * Force the speakerphone on or off.
     *
     * @param forceOn true to force to set the speaker on, while false to force to set the speaker off
     */
    public void forceSpeakerOn(boolean forceOn) {
        Log.d(TAG, "forceSpeakerOn: " + forceOn);
        if (forceOn) {
            // Forcing the speaker on tears down SCO. Forcing it off restarts SCO when a headset is
            // still connected.
            if (bluetoothScoConnected) {
                Log.d(TAG, "forceSpeakerOn: setBluetoothScoOn false");
                audioManager.setBluetoothScoOn(false);
                audioManager.stopBluetoothSco();
            }
        } else {
            if (bluetoothHeadsetConnected) {
                Log.d(TAG, "forceSpeakerOn: startBluetoothSco...");
                audioManager.startBluetoothSco();
            }
        }
        speakerForced = forceOn;
        setSpeakerphoneOn(forceOn);

        refreshSensorRegistration();
    }

    /**
     * Check whether the speakerphone is on
     *
     * @return true if the speakerphone is on
     */
    public boolean isSpeakerphoneOn() {
        return audioManager.isSpeakerphoneOn();
    }

    /**
     * Unregister speaker status change callback previously registered with addSpeakerStateListener
     *
     * @param listener the callback
     */
    public void removeSpeakerStateListener(SpeakerStateListener listener) {
        speakerStateListeners.remove(listener);
    }

    /**
     * Registers SCO audio connection status callback.
     *
     * @param listener the callback
     */
    public void setOnMXAudioStateListener(OnMXAudioStateListener listener) {
        audioStateListener = listener;
    }

    /**
     * Registers proximity sensor events callback.
     *
     * @param listener the callback
     */
    public void setSensorEventListener(SensorEventListener listener) {
        // This does nothing when proximity was disabled at construction or the device has no
        // proximity sensor.
        if (!proximityEnabled) {
            return;
        }

        if (proximitySensor == null) {
            return;
        }

        externalSensorListener = listener;
        if (listener != null) {
            // Registration is delayed 800 ms when a listener is set. Clearing the listener
            // re-evaluates the sensor at once.
            AppExecutors.mainHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    refreshSensorRegistration();
                }
            }, 800/*milliseconds*/);
        } else {
            refreshSensorRegistration();
        }
    }

    /**
     * Start this {@link MXAudioManager} instance: listen to wired headset and bluetooth headset state updates.
     */
    public void start(boolean enableBluetooth) {
        Log.d(TAG, "start...");

        // Seeds the plugged flag from the current state. ACTION_HEADSET_PLUG is sticky, so
        // registering also delivers the current state to the receiver.
        wiredHeadsetPlugged = audioManager.isWiredHeadsetOn();
        context.registerReceiver(headsetPlugReceiver, new IntentFilter(Intent.ACTION_HEADSET_PLUG));

        if (bluetoothManager != null) {
            bluetoothManager.acquire();
        }
    }

    /**
     * Stop this {@link MXAudioManager} instance and reset the audio state.
     */
    public void stop() {
        Log.d(TAG, "stop...");
        audioFocusRequest = null;
        // Listeners are cleared first, so the setSpeakerphoneOn call below notifies nobody during
        // teardown.
        speakerStateListeners.clear();
        audioStateListener = null;

        wiredHeadsetPlugged = false;
        // Call only after start(). Unregistering a receiver that is not registered throws
        // IllegalArgumentException.
        context.unregisterReceiver(headsetPlugReceiver);

        if (bluetoothManager != null) {
            audioManager.setBluetoothScoOn(false);
            audioManager.stopBluetoothSco();
            bluetoothManager.release();
            bluetoothScoConnected = false;
            bluetoothHeadsetConnected = false;
        }

        speakerForced = null;
        setSpeakerphoneOn(false);

        externalSensorListener = null;
        refreshSensorRegistration();

        if (useBluetooth) {
            audioManager.setMode(AudioManager.MODE_NORMAL);
        }
    }

    /**
     * Update speaker status immediately. Callback is triggered.
     */
    public void updateSpeakerListeners() {
        boolean speakerphoneOn = audioManager.isSpeakerphoneOn();
        // Iterates over a copy, so a listener may remove itself during the callback.
        for (SpeakerStateListener listener : new ArrayList<>(speakerStateListeners)) {
            // Bluetooth is reported as on while either the headset or SCO audio is connected.
            listener.onSpeakerStateUpdated(speakerphoneOn, bluetoothHeadsetConnected || bluetoothScoConnected, wiredHeadsetPlugged);
        }
    }

    /**
     * Register/Unregister proximity sensor
     */
    private void refreshSensorRegistration() {
        if (sensorManager == null || proximitySensor == null) {
            return;
        }

        if (isProximityAllowed() && externalSensorListener != null) {
            if (sensorRegistered) {
                return;
            }

            Log.d(TAG, "register sensor event listener");
            // The period is in microseconds, so 400 * 1000 is a 400 ms sampling rate. The return
            // value is stored, so a failed registration is retried on the next refresh.
            sensorRegistered = sensorManager.registerListener(proximitySensorListener, proximitySensor, 400 * 1000);
        } else {
            if (!sensorRegistered) {
                return;
            }

            Log.d(TAG, "unregister sensor event listener");
            sensorManager.unregisterListener(proximitySensorListener);
            sensorRegistered = false;
            // Resets the near state, so a later registration starts from far.
            proximityNear = false;
        }
    }

    private boolean isProximityAllowed() {
        // A forced-off speaker (false) still allows proximity. Only forced on, a Bluetooth headset
        // or a wired headset disallows it.
        return !Boolean.TRUE.equals(speakerForced) && !bluetoothHeadsetConnected && !wiredHeadsetPlugged;
    }

    /**
     * Set the speakerphone on/off and notify the speaker state listeners.
     */
    private void setSpeakerphoneOn(boolean on) {
        Log.d(TAG, "setSpeakerOn: " + on);
        // The platform is called only on a real change, but listeners are notified every time.
        if (audioManager.isSpeakerphoneOn() != on) {
            audioManager.setSpeakerphoneOn(on);
        }
        updateSpeakerListeners();
    }
}
