/*
 * Inflates the keypad layout and wires each of its twelve keys from three parallel arrays: the
 * key's view id, the character it shows and sends, and its ToneGenerator DTMF tone. A tap appends
 * the character to the digits view and reports it through callDtmf. Touch down starts the local
 * tone through the listener, and touch up or cancel stops it. The hide and end buttons are only
 * exposed for the host to wire.
 */
package com.belrazo.binder.ui.call;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.ToneGenerator;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrazo.mepsdk.R;

/**
 * The dial pad of a phone call: twelve keys (0-9, * and #) that send DTMF tones, the digits typed
 * so far, a button to hide the pad and one to end the call.
 */
public class KeypadView extends LinearLayout {

    public interface OnKeypadListener {
        /**
         * A key was pressed; tone is the key's character ("0".."9", "*" or "#").
         */
        void callDtmf(String tone);

        /**
         * Plays the key's ToneGenerator tone while the key is held.
         */
        void playTone(int toneType, int repeatCount);

        void stopTone();
    }

    /**
     * The three arrays are parallel and must keep the same length and order, with index i
     * describing one key; for example index 10 is the star key, showing and sending "*" with
     * TONE_DTMF_S.
     */
    private static final int[] KEY_IDS = {
            R.id.keypad_0, R.id.keypad_1, R.id.keypad_2, R.id.keypad_3, R.id.keypad_4, R.id.keypad_5,
            R.id.keypad_6, R.id.keypad_7, R.id.keypad_8, R.id.keypad_9, R.id.keypad_star, R.id.keypad_pound
    };
    private static final String[] KEY_TONES = {"0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "*", "#"};
    private static final int[] TONE_TYPES = {
            ToneGenerator.TONE_DTMF_0, ToneGenerator.TONE_DTMF_1, ToneGenerator.TONE_DTMF_2,
            ToneGenerator.TONE_DTMF_3, ToneGenerator.TONE_DTMF_4, ToneGenerator.TONE_DTMF_5,
            ToneGenerator.TONE_DTMF_6, ToneGenerator.TONE_DTMF_7, ToneGenerator.TONE_DTMF_8,
            ToneGenerator.TONE_DTMF_9, ToneGenerator.TONE_DTMF_S, ToneGenerator.TONE_DTMF_P
    };

    private final TextView digitsView;
    private final View hideButton;
    private final View endButton;
    /**
     * May stay null; every callback checks it, so keys still type digits without a listener.
     */
    private OnKeypadListener listener;

    public KeypadView(Context context) {
        this(context, null);
    }

    @SuppressLint("ClickableViewAccessibility")
    public KeypadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.layout_keypad_view, this, true);
        digitsView = findViewById(R.id.keypad_digits);
        hideButton = findViewById(R.id.hideKeypadButton);
        endButton = findViewById(R.id.dialpad_floating_action_button);
        for (int i = 0; i < KEY_IDS.length; i++) {
            // Copied into finals per iteration so the anonymous listeners capture this key's
            // values.
            final String tone = KEY_TONES[i];
            final int toneType = TONE_TYPES[i];
            TextView key = findViewById(KEY_IDS[i]);
            key.setText(tone);
            key.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Digits are appended even without a listener, and nothing here ever clears
                    // them.
                    digitsView.append(tone);
                    if (listener != null) {
                        listener.callDtmf(tone);
                    }
                }
            });
            key.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (listener != null) {
                        int action = event.getActionMasked();
                        if (action == MotionEvent.ACTION_DOWN) {
                            // The -1 repeat count goes with the hold behaviour: the tone runs
                            // until the matching up or cancel event calls stopTone.
                            listener.playTone(toneType, -1);
                        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                            listener.stopTone();
                        }
                    }
                    // Returning false leaves the event unconsumed, so the key still shows its
                    // pressed state and fires onClick; returning true would stop the digit append
                    // and the callDtmf call.
                    return false;
                }
            });
        }
    }

    public void setOnKeypadListener(OnKeypadListener listener) {
        this.listener = listener;
    }

    public View getHideButton() {
        return hideButton;
    }

    public View getEndButton() {
        return endButton;
    }
}
