/*
 * Watches Bluetooth headset connection state and SCO audio state, and forwards each change to two
 * caller-supplied listener interfaces. acquire asks the adapter for the headset profile proxy and
 * registers the SCO receiver; when the proxy arrives, profileListener registers the headset
 * receiver and reports any device that is already connected. release undoes both registrations and
 * closes the proxy, and it assumes a prior acquire. Without the BLUETOOTH permission the adapter
 * is null, so neither method registers anything.
 */
package com.belrazo.core.audio;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.media.AudioManager;

import androidx.core.content.ContextCompat;

import com.belrazo.util.Log;

/**
 * Manage bluetooth headset connection/disconnection and SCO audio connection/disconnection
 */
final class MXBluetoothManager {
    private static final String TAG = "MXBluetoothManager";
    private final Context context;
    private final BluetoothAdapter bluetoothAdapter;
    /**
     * Either listener may be null; a null SCO listener also means the SCO receiver is never
     * registered.
     */
    private ScoAudioStateListener scoListener = null;
    private HeadSetStateListener headsetListener = null;

    /**
     * Non-null only while the headset proxy is held, and it doubles as the flag that says
     * headsetStateReceiver is registered.
     */
    private BluetoothHeadset headset = null;
    /**
     * Last state seen by scoStateReceiver; release resets it to disconnected.
     */
    private int scoState = 0; // Bluetooth SCO audio connection state: SCO_AUDIO_STATE_ERROR/SCO_AUDIO_STATE_DISCONNECTED/SCO_AUDIO_STATE_CONNECTED

    /**
     * Listen to bluetooth headset device connection state updates.
     */
    public interface HeadSetStateListener {
        /**
         * Can fire more than once for one headset, from onServiceConnected when devices are
         * already connected and from each STATE_CONNECTED broadcast; MXAudioManager's listener
         * ignores the repeats.
         */
        void onConnected();

        void onDisconnected();
    }

    /**
     * Listen to bluetooth SCO device connection state updates.
     */
    public interface ScoAudioStateListener {
        /**
         * Fires for each SCO connected broadcast; onDisconnected fires for both the disconnected
         * state and -1.
         */
        void onConnected();

        void onDisconnected();
    }

    /**
     * Implement callback of BluetoothProfile
     */
    private final BluetoothProfile.ServiceListener profileListener = new BluetoothProfile.ServiceListener() {
        public void onServiceConnected(int profile, BluetoothProfile proxy) {
            if (BluetoothHeadset.HEADSET == profile) {
                Log.d(TAG, "onServiceConnected: HEADSET, " + proxy);
                // The receiver is registered only when no proxy is held yet, matching
                // onServiceDisconnected and release, which also decide on headset whether to
                // unregister.
                if (headset == null) {
                    // This action string must match
                    // BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED, which the receiver checks,
                    // or every broadcast is dropped.
                    context.registerReceiver(headsetStateReceiver, new IntentFilter("android.bluetooth.headset.profile.action.CONNECTION_STATE_CHANGED"));
                }
                headset = (BluetoothHeadset) proxy;

                // A headset that connected before the proxy arrived is reported here, because the
                // receiver registered just above only sees later state changes.
                if (!headset.getConnectedDevices().isEmpty() && headsetListener != null) {
                    headsetListener.onConnected();
                }
            } else {
                Log.d(TAG, "onServiceConnected, profile=" + profile + ", " + proxy);
            }
        }

        public void onServiceDisconnected(int profile) {
            if (profile == BluetoothHeadset.HEADSET) {
                Log.d(TAG, "onServiceDisconnected: HEADSET");
                // The listener is told of a disconnect even when no proxy was held.
                if (headset != null) {
                    context.unregisterReceiver(headsetStateReceiver);
                    headset = null;
                }
                if (headsetListener != null) {
                    headsetListener.onDisconnected();
                }
            } else {
                Log.d(TAG, "onServiceDisconnected: " + profile);
            }
        }
    };

    /**
     * Listen to bluetooth headset connection state updates.
     */
    private final BroadcastReceiver headsetStateReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED.equals(action) == false) {
                return;
            }

            // A missing extra counts as disconnected; connecting and disconnecting states fall
            // through both branches and notify nothing.
            final int state = intent.getIntExtra(BluetoothHeadset.EXTRA_STATE, BluetoothHeadset.STATE_DISCONNECTED);
            Log.i(TAG, "headset profile connection state updates from " + intent.getIntExtra(BluetoothHeadset.EXTRA_PREVIOUS_STATE, BluetoothHeadset.STATE_DISCONNECTED) + " to " + state);
            if (BluetoothHeadset.STATE_CONNECTED == state) {
                if (headsetListener != null) {
                    headsetListener.onConnected();
                }
            } else if (state == BluetoothHeadset.STATE_DISCONNECTED) {
                if (headsetListener != null) {
                    headsetListener.onDisconnected();
                }
            }
        }
    };

    /**
     * Listen to bluetooth SCO device connection state updates.
     */
    private final BroadcastReceiver scoStateReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED.equals(action) == false) {
                return;
            }

            // A missing extra defaults to disconnected.
            scoState = intent.getIntExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, AudioManager.SCO_AUDIO_STATE_DISCONNECTED);
            Log.i(TAG, "SCO audio state updates from " + intent.getIntExtra(AudioManager.EXTRA_SCO_AUDIO_PREVIOUS_STATE, AudioManager.SCO_AUDIO_STATE_DISCONNECTED) + " to " + scoState);
            if (AudioManager.SCO_AUDIO_STATE_CONNECTED == scoState) {
                if (scoListener != null) {
                    scoListener.onConnected();
                }
            } else if (scoState == AudioManager.SCO_AUDIO_STATE_DISCONNECTED || -1 == scoState) {
                if (scoListener != null) {
                    scoListener.onDisconnected();
                }
            }
        }
    };

    /**
     * Instantiates a new {@link MXBluetoothManager} instance.
     *
     * @param context         the application context
     * @param headsetListener the bluetooth headset connection update listener
     * @param scoListener     the bluetooth SCO audio connection update listener
     */
    public MXBluetoothManager(Context context, HeadSetStateListener headsetListener, ScoAudioStateListener scoListener) {
        this.context = context;
        this.headsetListener = headsetListener;
        this.scoListener = scoListener;
        // Without the BLUETOOTH permission the adapter stays null, and acquire and release then
        // skip all registration.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH) == PackageManager.PERMISSION_GRANTED) {
            bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        } else {
            bluetoothAdapter = null;
        }
    }

    /**
     * Stop listening to headset and SCO audio state updates and close the headset profile proxy.
     */
    public void release() {
        if (bluetoothAdapter != null) {
            if (scoListener != null) {
                // Mirrors the condition acquire uses to register, so it relies on acquire having
                // run.
                context.unregisterReceiver(scoStateReceiver);
            }

            // Only a held proxy means headsetStateReceiver is registered; headset is cleared so
            // that a later onServiceDisconnected does not unregister it again.
            if (headset != null) {
                context.unregisterReceiver(headsetStateReceiver);
                bluetoothAdapter.closeProfileProxy(BluetoothProfile.HEADSET, headset);
                headset = null;
            }
        }

        // The reset happens even when there is no adapter.
        scoState = AudioManager.SCO_AUDIO_STATE_DISCONNECTED;
    }

    /**
     * Request the headset profile proxy and start listening to SCO audio state updates.
     */
    public void acquire() {
        if (bluetoothAdapter != null) {
            // The proxy arrives later through profileListener, so headset is still null when this
            // returns.
            bluetoothAdapter.getProfileProxy(context, profileListener, BluetoothProfile.HEADSET);
            // MXAudioManager passes a null SCO listener when Bluetooth is not used, and then only
            // the headset state is watched.
            if (scoListener != null) {
                context.registerReceiver(scoStateReceiver, new IntentFilter(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED));
            }
        }
    }
}
