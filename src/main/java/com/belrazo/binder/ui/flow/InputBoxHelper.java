/*
 * Runs a chat input bar with a text field, a send button, an add button and a voice button, plus a
 * floating record overlay placed in the activity's window. Create it with Builder(), then call
 * init(), which binds the views and attaches every listener, before any other setter. Voice
 * messages work in two ways. A long press starts a held recording: dragging left past a third of
 * the screen width discards it, and lifting the finger stops and sends it after 300 ms. A double
 * tap starts a locked recording, which ends on a tap, a second double tap or the slide-to-cancel
 * label. The flags recording, recordingHeld, recordingLocked, tapConfirmed and buttonClicked are
 * shared by the gesture callbacks and timerHandler, which also drives the on-screen timer.
 */
package com.belrazo.binder.ui.flow;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.view.GestureDetectorCompat;

import com.belrazo.binder.sdk.MXUIFeatureConfig;
import com.belrazo.binder.ui.adapter.MentionedPeopleAdapter;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.branding.widget.BrandingImageButton;
import com.belrazo.binder.ui.chat.AudioRecorder;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.MentionedPeopleUtil;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.widget.EmojiconAutoMentionedTextView;
import com.belrazo.core.MEPCoreManager;
import com.belrazo.mepsdk.R;
import com.belrazo.util.IOUtilsCompat;
import com.belrazo.util.Log;

import ext.org.apache.commons.lang3.StringUtils;
import ext.org.apache.commons.lang3.time.DateFormatUtils;

import java.io.FileInputStream;
import java.io.IOException;

public class InputBoxHelper {
    /**
     * Log tag used by every Log call in this helper.
     */
    private static final String TAG = InputBoxHelper.class.getSimpleName();

    /**
     * Message codes for timerHandler: MSG_SHOW_RECORD_TIP is the repeating timer tick,
     * MSG_HIDE_RECORD_TIP leaves voice mode after the hold hint, and MSG_STOP_RECORDING_DELAY
     * stops a held recording after the finger lifts.
     */
    private static final int MSG_SHOW_RECORD_TIP = 0;
    private static final int MSG_HIDE_RECORD_TIP = 3;
    private static final int MSG_STOP_RECORDING_DELAY = 4;

    /**
     * Maximum recording duration in milliseconds.
     */
    private static final int MAX_RECORDING_DURATION = 59800;
    /**
     * Delay in milliseconds before MSG_HIDE_RECORD_TIP returns the bar to text mode after a single
     * tap showed the hold hint.
     */
    private static final int TIME_TO_HIDE_AUDIO_TIP = 3000;

    /**
     * States of the voice button icon.
     */
    private static final class AudioState {
        /**
         * Keys for updateVoiceButtonIcon only. IS_IDLE and IS_RECORDING draw the same branded
         * record icon, IS_PRESS_RECORDING adds a filled circle behind it, and IS_STOP shows the
         * stop icon.
         */
        static final int IS_IDLE = 101;
        static final int IS_RECORDING = 102;
        static final int IS_PRESS_RECORDING = 103;
        static final int IS_STOP = 104;
    }

    /**
     * Used for keyboard handling, screen size, rotation locking, resources and the window that
     * hosts the record overlay.
     */
    private Activity mActivity;

    private BrandingImageButton addButton;
    private ImageButton voiceButton;
    private BrandingImageButton sendButton;
    private EmojiconAutoMentionedTextView inputEditText;
    private LinearLayout textSendLayout;
    private TextView voiceHoldHintView;
    private TextView timerText;
    private ImageView recordIndicator;
    private ImageView recordOverlayView;
    private RelativeLayout voiceRecordLayout;
    /**
     * recordingHeld is true while a long-press recording follows the finger. It decides whether
     * ACTION_MOVE slides the button and whether ACTION_UP schedules the delayed stop.
     */
    private boolean recordingHeld;
    /**
     * recordingLocked is true after a double tap starts a hands-free recording. It blocks long
     * presses and makes the delayed stop message do nothing.
     */
    private boolean recordingLocked = false;
    /**
     * True from startRecording until stopRecording or discardRecording. The timer tick only
     * reschedules itself while this is set.
     */
    private boolean recording;
    /**
     * Created anew on every startRecording. stopRecording and discardRecording cancel it.
     */
    private AlphaAnimation blinkAnimation;
    /**
     * Mirrors the last argument given to onRecordButtonToggled, so gestures do not re-enter voice
     * mode when it is already shown.
     */
    private boolean buttonClicked = false;
    private OnInputBoxListener listener;
    /**
     * Set by a single tap so that entering voice mode shows the hold hint and schedules its
     * hiding. The long press, the double tap, stop paths and the handler clear it.
     */
    private boolean tapConfirmed = false;
    /**
     * Gate for the add button: setAddButtonVisible shows it only when this is true.
     */
    private boolean addButtonEnabled = false;
    /**
     * Gate for the voice button, combined with the ACL check and the feature config in
     * canSendVoice.
     */
    private boolean voiceEnabled = false;
    private MentionedPeopleAdapter mentionedPeopleAdapter;
    private boolean defaultVisible = true;

    /**
     * Resting x of the voice button and of the record layout, captured on the first touch after
     * layout. Zero means not captured yet. resetVoiceButtonPosition moves the views back to these
     * values.
     */
    private float voiceButtonStartX = 0;
    private float voiceRecordLayoutStartX = 0;
    /**
     * Reused buffer for getLocationInWindow in centerRecordIndicator.
     */
    private int[] windowLocation = new int[2];

    /**
     * Zero means the next timer tick records the current time as the start of the recording.
     */
    private long recordStartTime = 0;

    /**
     * Static factory; the returned instance is unusable until init() binds it to views.
     */
    public static InputBoxHelper Builder() {
        return new InputBoxHelper();
    }

    /**
     * Stores the activity before bindViews, because bindViews needs it for the gesture detector,
     * resources and the overlay. Setters such as setHint dereference the bound views without
     * checks, so this must come first.
     */
    public InputBoxHelper init(Activity activity, View container) {
        mActivity = activity;
        bindViews(container);
        return this;
    }

    /**
     * Called at the end of stopRecording. When a hold or lock is still set, it starts a new file
     * right away. The double-tap, single-tap and delayed-stop paths clear both flags first. The
     * max-duration tick does not, so a held recording that reaches 59800 ms is sent and a fresh
     * one begins.
     */
    public void recordingNext() {
        if (recordingHeld || recordingLocked) {
            startNewRecording();
        }
    }

    /**
     * Only touches the button when its selected state actually changes.
     */
    public void setAddButtonChecked(boolean checked) {
        if (addButton != null && addButton.isSelected() != checked) {
            addButton.setSelected(checked);
        }
    }

    /**
     * Stores the flag and applies it at once. Later text changes route through
     * setAddButtonVisible, so a disabled add button stays hidden even when the field is emptied.
     */
    public InputBoxHelper setAddButtonEnable(boolean enable) {
        //do not disable voice message, disable Add Button only.
        addButtonEnabled = enable;

        setAddButtonVisible(enable);
        return this;
    }

    public InputBoxHelper setHint(int hintId) {
        inputEditText.setHint(hintId);
        return this;
    }

    /**
     * With no listener, every callback is skipped and checkRecordPermission returns false, so no
     * recording gesture can start.
     */
    public InputBoxHelper setListener(OnInputBoxListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * The adapter is stored in any case, but it is only attached when init() has already bound the
     * field. Typed mention text is forwarded as the filter string, and presences are refreshed
     * each time the popup is about to show.
     */
    public InputBoxHelper setMentionedPeopleAdapter(MentionedPeopleAdapter adapter) {
        mentionedPeopleAdapter = adapter;

        if (inputEditText != null) {
            inputEditText.setAdapter(mentionedPeopleAdapter);
            inputEditText.setOnAutoMentionedListener(new EmojiconAutoMentionedTextView.OnAutoMentionedListener() {
                @Override
                public void onPerformFiltering(CharSequence constraint) {
                    if (mentionedPeopleAdapter != null) {
                        mentionedPeopleAdapter.setFilterString(constraint.toString());
                    }
                }

                @Override
                public void onPopupShowing() {
                    if (mentionedPeopleAdapter != null) {
                        MentionedPeopleUtil.updatePresences(mentionedPeopleAdapter);
                    }
                }
            });
        }

        return this;
    }

    /**
     * The send button is hidden while the voice button can show, so its state is recomputed
     * together with the voice button's visibility.
     */
    public InputBoxHelper setVoiceButtonEnable(boolean enable) {
        voiceEnabled = enable;

        setVoiceButtonVisible(enable);
        updateSendButtonState();

        return this;
    }

    /**
     * Showing requires the field and gives it focus first. Hiding calls the utility even when the
     * field is null, and clears focus only when it exists.
     */
    protected void showSoftKeyboard(boolean show) {
        if (show && inputEditText != null) {
            inputEditText.requestFocus();
            AndroidUtils.showSoftKeyboard(mActivity, inputEditText);
        } else {
            AndroidUtils.hideSoftKeyboard(mActivity, inputEditText);
            if (inputEditText != null) {
                inputEditText.clearFocus();
            }
        }
    }

    /**
     * Order matters: the listener hears about the start before the recorder starts.
     * recordStartTime is reset so the first tick records the start time. The tick then repeats
     * every 200 ms until recording is cleared.
     */
    public void startRecording() {
        recording = true;
        if (listener != null) {
            listener.onStartRecording();
        }

        // Rotation is locked for the recording on every API level except 26. The same check guards
        // the unlock in stopRecording and discardRecording, so lock and unlock stay paired.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            AndroidUtils.lockScreenRotation(true, mActivity);
        }
        AudioRecorder.getInstance().start();
        recordStartTime = 0;
        timerHandler.sendEmptyMessage(MSG_SHOW_RECORD_TIP);
        startBlinkAnimation();
    }

    /**
     * Public teardown. An ongoing recording is discarded rather than sent, and pending ticks are
     * removed. The keyboard is hidden whether or not anything was recording.
     */
    public void stop() {
        if (recording) {
            discardRecording();

            if (timerHandler != null) {
                timerHandler.removeMessages(MSG_SHOW_RECORD_TIP);
            }
        }
        showSoftKeyboard(false);
    }

    /**
     * The overlay is a child of the window's decor view, so it is translated to the button's
     * window position. Example: a 100x100 button at (900,1500) has its center at (950,1550). A 264
     * px overlay is then translated to (818,1418) so that the two centers line up.
     */
    private void centerRecordIndicator() {
        voiceButton.getLocationInWindow(windowLocation);
        int left = windowLocation[0];
        int top = windowLocation[1];
        int x = left + voiceButton.getWidth() / 2;
        int y = top + voiceButton.getHeight() / 2;
        Log.i(TAG, "centerX: " + x + "centerY: " + y);

        float localX = x - (recordOverlayView.getWidth() / 2.0f);
        float localY = y - (recordOverlayView.getHeight() / 2.0f);
        recordOverlayView.setTranslationX(localX);
        recordOverlayView.setTranslationY(localY);
    }

    /**
     * Fades from opaque to clear over 700 ms and reverses forever, so one full blink cycle takes
     * 1400 ms.
     */
    private void startBlinkAnimation() {
        blinkAnimation = new AlphaAnimation(1.0f, 0.0f);
        blinkAnimation.setDuration(700);
        blinkAnimation.setRepeatCount(Animation.INFINITE);
        blinkAnimation.setRepeatMode(Animation.REVERSE);
        recordIndicator.startAnimation(blinkAnimation);
    }

    /**
     * Stops the recorder with false, in contrast to discardRecording's true. It clears recording
     * before sending so the timer tick stops rescheduling. Then it hides the recording layout and
     * stops the blink. recordingNext may start a follow-up recording.
     */
    private void stopRecording() {
        if (listener != null) {
            listener.onStopRecording();
        }

        AudioRecorder.getInstance().stop(false);
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            AndroidUtils.lockScreenRotation(false, mActivity);
        }
        this.recording = false;

        // May end in discardRecording for clips that are too short, which also resets all flags
        // and notifies onDiscardRecording.
        sendRecordedVoice();

        setRecordingViewVisible(false);
        blinkAnimation.cancel();
        recordingNext();
    }

    /**
     * Reads the clip length from the file's metadata through its file descriptor. If the path is
     * empty, the activity is null or reading fails, it returns without sending and without
     * discarding.
     */
    private void sendRecordedVoice() {
        String path = AudioRecorder.getInstance().getRecordAbsPath();
        if (TextUtils.isEmpty(path)) {
            return;
        }
        if (mActivity != null) {
            FileInputStream fis = null;
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            long duration = 0L;

            try {
                fis = new FileInputStream(path);
                retriever.setDataSource(fis.getFD());
                String strDuration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                if (!StringUtils.isEmpty(strDuration)) {
                    duration = Long.parseLong(strDuration);
                }
            } catch (Throwable e) {
                Log.e(TAG, "uploadRecording()", e);
                return;
            } finally {
                // The stream and the retriever are released on every path, including the early
                // return from the catch block.
                IOUtilsCompat.closeQuietly(fis);
                try {
                    // release() declares IOException on newer platforms.
                    retriever.release();
                } catch (IOException e) {
                    Log.e(TAG, "uploadRecording(): release", e);
                }
            }

            // Integer division drops the fraction, so only clips of at least 1000 ms pass the
            // comparison. For example, 999 ms gives 0 and is discarded, while 1500 ms gives 1 and
            // is sent with its full millisecond duration.
            long durationInSeconds = duration / 1000L;
            if (durationInSeconds > 0.8) {
                if (listener != null) {
                    listener.onSendVoice(path, duration);
                }
            } else {
                discardRecording();
            }
        }
    }

    /**
     * When no ACL manager exists, voice is allowed by default. Otherwise the ACL, the enable flag
     * set through setVoiceButtonEnable and the global feature config must all agree.
     */
    private boolean canSendVoice() {
        boolean canSendVoice = MEPCoreManager.getInstance().getACLManager() != null ?
                MEPCoreManager.getInstance().getACLManager().canSendVoiceMessage() : true;

        return voiceEnabled && canSendVoice && MXUIFeatureConfig.isVoiceMessageEnabled();
    }

    /**
     * Asks the recorder for a fresh file path and only logs when it is null. The listener's
     * onCreateAudioFeed still receives that path, possibly null, before recording starts.
     */
    private void startNewRecording() {
        AudioRecorder.getInstance().createFilePath();
        String filePath = AudioRecorder.getInstance().getRecordAbsPath();
        if (filePath == null) {
            Log.e(TAG, "getRecordAbsPath() returns null");
        }
        setRecordingViewVisible(true);
        if (listener != null) {
            listener.onCreateAudioFeed(filePath);
        }
        startRecording();
    }

    /**
     * A positive dis, meaning the finger moved left, shifts the layout left by that many pixels.
     * The zero-duration animator applies the move immediately.
     */
    private void slideVoiceRecordLayout(float dis) {
        float x = voiceRecordLayout.getX() - dis;
        ObjectAnimator t2 = ObjectAnimator.ofFloat(voiceRecordLayout, "x",
                voiceRecordLayout.getX(),
                x);

        AnimatorSet set = new AnimatorSet();
        set.playTogether(t2);
        set.setDuration(0);

        set.start();
    }

    /**
     * The hold hint and the recording layout are shown alternately: one is VISIBLE while the other
     * is GONE.
     */
    private void setRecordingViewVisible(boolean visible) {
        if (visible) {
            voiceHoldHintView.setVisibility(View.GONE);
            voiceRecordLayout.setVisibility(View.VISIBLE);
        } else {
            voiceHoldHintView.setVisibility(View.VISIBLE);
            voiceRecordLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Full reset: recorder stopped with true, rotation unlocked, all three recording flags
     * cleared, bar returned to text mode, blink stopped, then the listener notified last.
     */
    private void discardRecording() {
        // stop recording and remove the recording indicator.
        AudioRecorder.getInstance().stop(true);
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            AndroidUtils.lockScreenRotation(false, mActivity);
        }
        recording = false;
        recordingHeld = false;
        recordingLocked = false;
        onRecordButtonToggled(false);
        setRecordingViewVisible(false);
        blinkAnimation.cancel();
        if (listener != null) {
            listener.onDiscardRecording();
        }
    }

    /**
     * Finds the views by id and attaches the listeners. It then creates the record overlay and
     * applies ACL-based visibility. The add button, send button and field are used without null
     * checks; only the slide label and the voice button are checked.
     */
    private void bindViews(View container) {
        addButton = ((BrandingImageButton) container.findViewById(R.id.iv_addbutton));
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The keyboard is hidden only when the button is not already selected. The
                // listener hears about every click.
                if (!view.isSelected()) {
                    showSoftKeyboard(false);
                }
                if (listener != null) {
                    listener.onAddButtonClicked(view);
                }
            }
        });
        textSendLayout = (LinearLayout) container.findViewById(R.id.layout_send_text);
        voiceHoldHintView = ((TextView) container.findViewById(R.id.tv_voice_record_hold_info));
        timerText = ((TextView) container.findViewById(R.id.tv_record_timer));
        voiceRecordLayout = ((RelativeLayout) container.findViewById(R.id.layout_voice_record));
        recordIndicator = ((ImageView) container.findViewById(R.id.iv_record_indicator));
        voiceButton = ((ImageButton) container.findViewById(R.id.iv_voice));
        sendButton = ((BrandingImageButton) container.findViewById(R.id.btn_send));
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String message = inputEditText.getText().toString();
                // Text that is empty after removing spaces and newlines is ignored and left in the
                // field, for example "  \n". Otherwise the field is cleared and the original,
                // untrimmed text goes to onSendText.
                if (!TextUtils.isEmpty(message) && !TextUtils.isEmpty(message.replaceAll(" ", "").replaceAll("\n", ""))) {
                    inputEditText.setText("");
                    if (!TextUtils.isEmpty(message)) {
                        if (listener != null) {
                            listener.onSendText(message);
                        }
                    }
                }
            }
        });

        inputEditText = ((EmojiconAutoMentionedTextView) container.findViewById(R.id.et_input));
        inputEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any text hides the voice and add buttons and lets updateSendButtonState show
                // send. Emptying the field restores them, still subject to their enable flags.
                boolean hasText = !TextUtils.isEmpty(s);

                updateSendButtonState();
                setVoiceButtonVisible(!hasText);

                if (addButton != null) {
                    setAddButtonVisible(!hasText);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        inputEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Gaining focus closes the bottom panels. Both branches put the window into
                // adjust-resize mode.
                if (mActivity != null) {
                    if (hasFocus) {
                        if (listener != null) {
                            listener.hideBottomPanel();
                        }
                        mActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                    } else {
                        mActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                    }
                }
            }
        });
        inputEditText.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (listener != null) {
                    listener.hideBottomPanel();
                }
                showSoftKeyboard(true);
                // Returning false lets the view's own long-click handling, such as text selection,
                // still run.
                return false;
            }
        });
        inputEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.hideBottomPanel();
                }
            }
        });
        // Put into text mode up front so the initial layout matches the idle state.
        TextView tvSlideText = container.findViewById(R.id.tv_slide_to_cancel);
        onRecordButtonToggled(false);

        if (tvSlideText != null) {
            // The label's compound drawable is tinted white only in dark mode on API 29 and above;
            // on older versions the tint is left untouched.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                if (AndroidUtils.isDarkMode(ApplicationDelegate.getContext())) {
                    tvSlideText.setCompoundDrawableTintList(ColorStateList.valueOf(Color.WHITE));
                } else {
                    tvSlideText.setCompoundDrawableTintList(null);
                }
            }

            // Lets a locked recording be cancelled by dragging on the label. touchX holds the x
            // where the gesture began, and zero means no gesture is in progress.
            tvSlideText.setOnTouchListener(new View.OnTouchListener() {
                float nowX = 0;
                float touchX = 0;

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            nowX = event.getRawX();
                            // The origin is kept from the first down until it is reset to zero, so
                            // repeated downs do not move it.
                            if (touchX == 0) {
                                touchX = nowX;
                            }
                            break;
                        case MotionEvent.ACTION_MOVE:
                            if (recording && recordingLocked) {
                                // The layout follows the finger by the change since the last
                                // event. Example: on a 1080 px wide screen the threshold is 360
                                // px, so a drag from 900 to 530 (530 - 900 = -370) discards the
                                // recording.
                                float dis = nowX - event.getRawX();
                                slideVoiceRecordLayout(dis);
                                nowX = event.getRawX();

                                if (event.getRawX() - touchX < -(UIDevice.getScreenSize(mActivity).width / 3L)) {
                                    discardRecording();
                                    if (touchX != 0) {
                                        touchX = 0;
                                        resetVoiceButtonPosition();
                                    }
                                }
                            }
                            break;
                        case MotionEvent.ACTION_UP:
                            if (touchX != 0) {
                                touchX = 0;
                                resetVoiceButtonPosition();
                            }

                            break;
                    }
                    // All events on the label are consumed.
                    return true;
                }
            });
        }

        if (voiceButton != null) {
            // Step 1, detect gestures for audio record
            final GestureDetectorCompat detectorAudioRecord = new GestureDetectorCompat(
                    mActivity, new GestureDetector.OnGestureListener() {
                        @Override
                        public void onLongPress(MotionEvent e) {
                            // A long press is ignored during a locked recording or when the
                            // listener denies permission.
                            if (recordingLocked) {
                                return;
                            }

                            if (!checkRecordPermission()) {
                                return;
                            }

                            // A pending hide from an earlier single tap would otherwise return the
                            // bar to text mode in the middle of this recording.
                            timerHandler.removeMessages(MSG_HIDE_RECORD_TIP);

                            recordingHeld = true;
                            recordingLocked = false;
                            tapConfirmed = false;

                            if (!buttonClicked) {
                                onRecordButtonToggled(true);
                            }

                            // The filled-circle icon marks a held recording, and the overlay is
                            // then centered on the button and shown under the finger.
                            updateVoiceButtonIcon(AudioState.IS_PRESS_RECORDING);

                            startNewRecording();

                            centerRecordIndicator();
                            recordOverlayView.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                            return false;
                        }

                        @Override
                        public boolean onDown(MotionEvent e) {
                            return false;
                        }

                        @Override
                        public void onShowPress(MotionEvent e) {
                        }

                        @Override
                        public boolean onSingleTapUp(MotionEvent e) {
                            return false;
                        }

                        @Override
                        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                            return false;
                        }
                    });
            // Step 2, detect double tap gestures
            detectorAudioRecord.setOnDoubleTapListener(new GestureDetector.OnDoubleTapListener() {
                @Override
                public boolean onDoubleTap(MotionEvent e) {
                    // Permission is checked first. A double tap while recording stops and sends
                    // it, whether it was held or locked. Otherwise it starts a locked recording
                    // and shows the stop icon.
                    if (!checkRecordPermission()) {
                        return false;
                    }

                    if (recording) {
                        recordingHeld = false;
                        recordingLocked = false;
                        tapConfirmed = false;
                        stopRecording();

                        // Restore UI
                        onRecordButtonToggled(false);

                        return true;
                    }

                    // Same reason as in the long press: a pending hide must not end voice mode
                    // during the new recording.
                    timerHandler.removeMessages(MSG_HIDE_RECORD_TIP);

                    recordingHeld = false;
                    recordingLocked = true;
                    tapConfirmed = false;
                    if (!buttonClicked) {
                        onRecordButtonToggled(true);
                    }
                    updateVoiceButtonIcon(AudioState.IS_STOP);

                    startNewRecording();

                    return true;
                }

                @Override
                public boolean onDoubleTapEvent(MotionEvent e) {
                    return false;
                }

                @Override
                public boolean onSingleTapConfirmed(MotionEvent e) {
                    // Guards against repeated single taps while the hint is already showing, until
                    // a gesture or the handler clears the flag.
                    if (tapConfirmed) {
                        return false;
                    }

                    tapConfirmed = true;

                    // A tap on a locked recording stops and sends it and returns to text mode.
                    // Otherwise the tap enters voice mode with tapConfirmed set, so the hold hint
                    // shows for 3000 ms.
                    if (recordingLocked) {
                        recordingHeld = false;
                        recordingLocked = false;
                        tapConfirmed = false;
                        if (recording) {
                            stopRecording();
                        }
                        onRecordButtonToggled(false);
                    } else {
                        onRecordButtonToggled(true);
                    }

                    return true;
                }
            });
            // Step 3, process touch event of voice button
            voiceButton.setOnTouchListener(new View.OnTouchListener() {
                float nowX = 0;
                float touchX = 0;

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Captured lazily because positions are only valid after layout. Zero is the
                    // "unset" marker, so a view resting at x = 0 is read again on each touch.
                    if (voiceButtonStartX == 0) {
                        voiceButtonStartX = voiceButton.getX();
                    }
                    if (voiceRecordLayoutStartX == 0) {
                        voiceRecordLayoutStartX = voiceRecordLayout.getX();
                    }
                    //move along X axis
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN: {
                            // The drag origin is only taken when no recording is running, so
                            // starting a held recording keeps the origin from its own press.
                            if (!recording) {
                                nowX = event.getRawX();
                                if (touchX == 0) {
                                    touchX = nowX;
                                }
                            }
                            break;
                        }
                        case MotionEvent.ACTION_MOVE: {
                            // Only held recordings follow the finger, using the same
                            // one-third-of-width cancel rule as the slide label, but moving the
                            // button and the layout together.
                            if (recording && recordingHeld) {
                                float dis = nowX - event.getRawX();
                                slideVoiceButton(dis);
                                nowX = event.getRawX();

                                if (event.getRawX() - touchX < -(UIDevice.getScreenSize(mActivity).width / 3L)) {
                                    discardRecording();
                                    if (touchX != 0) {
                                        touchX = 0;
                                        resetVoiceButtonPosition();
                                    }
                                }
                            }
                            break;
                        }
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL: {
                            if (listener != null) {
                                listener.onTouchUp();
                            }

                            // The 300 ms delay lets the layout settle before stopping. If a double
                            // tap locks the recording in that window, the delayed message returns
                            // without stopping.
                            if (recordingHeld) {
                                // Add some latency for the UI layout to change
                                timerHandler.sendEmptyMessageDelayed(MSG_STOP_RECORDING_DELAY, 300);
                                if (touchX != 0) {
                                    touchX = 0;
                                    resetVoiceButtonPosition();
                                }
                            }

                            recordOverlayView.setVisibility(View.GONE);
                            break;
                        }
                    }
                    // Raw handling runs first, then the detector turns the same events into
                    // long-press, double-tap and single-tap callbacks. Returning true keeps the
                    // event stream coming.
                    detectorAudioRecord.onTouchEvent(event);
                    return true;
                }
            });
        } else {
            Log.d(TAG, "setTextOrVoiceButtonClick(), mTextOrVoiceButton is null.");
        }

        // The 88 dp branded circle is added to the window's decor view, so it can be positioned
        // anywhere in the window over the input bar. It stays GONE until a long press or drag
        // shows it.
        recordOverlayView = new ImageView(mActivity);
        recordOverlayView.setImageResource(R.drawable.chat_action_record);
        recordOverlayView.setScaleType(ImageView.ScaleType.CENTER);
        Drawable drawable = mActivity.getResources().getDrawable(R.drawable.blue_circle_bg);
        drawable.setColorFilter(OrgBranding.getInstance().getBrandingColorFilter());
        recordOverlayView.setBackgroundDrawable(drawable);
        recordOverlayView.setColorFilter(OrgBranding.getInstance().getBrandingForegroundColorFilter());
        ViewGroup viewGroup = (ViewGroup) mActivity.getWindow().getDecorView();
        int width = UIDevice.dip2px(mActivity, 88);
        int height = UIDevice.dip2px(mActivity, 88);
        viewGroup.addView(recordOverlayView, width, height);
        recordOverlayView.setVisibility(View.GONE);

        // Both features default to allowed when there is no ACL manager. Voice also needs the
        // global feature config.
        boolean showSend = true;
        boolean showAudio = true;

        if (MEPCoreManager.getInstance().getACLManager() != null) {
            showSend = MEPCoreManager.getInstance().getACLManager().canSendChatMessage();
            showAudio = MEPCoreManager.getInstance().getACLManager().canSendVoiceMessage()
                    && MXUIFeatureConfig.isVoiceMessageEnabled();
        }

        // Send starts enabled only when chat is allowed and the field already holds text. If
        // either chat or voice is not allowed, the voice button gets the disabled tint.
        sendButton.setEnabled(showSend && !TextUtils.isEmpty(inputEditText.getText().toString()));
        sendButton.setVisibility(showSend ? View.VISIBLE : View.GONE);
        if (voiceButton != null) {
            voiceButton.setEnabled(showAudio);
            voiceButton.setVisibility(showAudio ? View.VISIBLE : View.GONE);
            if (!showSend || !showAudio) {
                voiceButton.setColorFilter(OrgBranding.getInstance().getDisabledColorFilter());
            }
        }

        // When chat is not allowed, the field is hidden, disabled and cannot take focus.
        inputEditText.setFocusable(showSend);
        inputEditText.setEnabled(showSend);
        inputEditText.setVisibility(showSend ? View.VISIBLE : View.GONE);
    }

    /**
     * Send is visible only when the voice button cannot show and chat is allowed. While the voice
     * button shows, the text area keeps a 44 dp end margin for it. Example: an empty field with
     * voice allowed hides send and keeps the margin; typing "a" shows send and sets the margin to
     * 0.
     */
    private void updateSendButtonState() {
        boolean hasText = !TextUtils.isEmpty(inputEditText.getText());
        boolean showVoiceBtn = !hasText && canSendVoice();

        if (sendButton != null) {
            boolean showSend;
            if (MEPCoreManager.getInstance().getACLManager() != null) {
                showSend = MEPCoreManager.getInstance().getACLManager().canSendChatMessage();
            } else {
                showSend = true;
            }
            int visible = !showVoiceBtn && showSend ? View.VISIBLE : View.GONE;
            sendButton.setVisibility(visible);
            sendButton.setEnabled(showSend && hasText);
            RelativeLayout.LayoutParams sendLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            if (!showVoiceBtn) {
                sendLayoutParams.setMargins(0, 0, 0, 0);
            } else {
                sendLayoutParams.setMargins(0, 0, UIDevice.dip2px(mActivity, 44), 0);
            }
            textSendLayout.setLayoutParams(sendLayoutParams);
        }
    }

    /**
     * Check whether we have the AUDIO_RECORD permission
     *
     * @return true - permission granted, false - not yet
     */
    private boolean checkRecordPermission() {
        if (listener != null) {
            return listener.onCheckAudioRecordPermission();
        }

        return false;
    }

    /**
     * The add button shows only when both the caller's request and addButtonEnabled allow it.
     */
    private void setAddButtonVisible(boolean visible) {
        if (visible && addButtonEnabled) {
            addButton.setVisibility(View.VISIBLE);
        } else {
            addButton.setVisibility(View.GONE);
        }
    }

    /**
     * The voice button shows only when both the caller's request and canSendVoice allow it.
     */
    private void setVoiceButtonVisible(boolean visible) {
        if (visible && canSendVoice()) {
            voiceButton.setVisibility(View.VISIBLE);
        } else {
            voiceButton.setVisibility(View.GONE);
        }
    }

    /**
     * Switches the input box between the text mode and the voice recording mode.
     *
     * @param isClicked true - switch to the voice recording mode (the text area shrinks),
     *                  false - switch back to the text mode.
     */
    private void onRecordButtonToggled(boolean isClicked) {
        // Text mode cancels the pending hint hide and restores the full-width text area. The end
        // margin is kept only while the voice button is on screen. Voice mode is refused with an
        // alert when a live meeting is using audio.
        Log.d(TAG, "onTextOrVoiceButtonClicked isClicked = " + isClicked);
        if (voiceButton != null) {
            buttonClicked = isClicked;
            if (!isClicked) {
                timerHandler.removeMessages(MSG_HIDE_RECORD_TIP);
                textSendLayout.setVisibility(View.VISIBLE);

                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                if (voiceButton.isShown()) {
                    int margin = mActivity.getResources().getDimensionPixelSize(R.dimen.flow_input_box_margin_right);
                    params.setMarginEnd(margin);
                }

                textSendLayout.setLayoutParams(params);

                updateVoiceButtonIcon(AudioState.IS_IDLE);
            } else {
                // check if audio is in use
                if (LiveMeetManager.isMeetInProgress() && LiveMeetManager.getInst().isAudioStarted()) {
                    MXAlertDialog.showAlert(ApplicationDelegate.getContext(),
                            ApplicationDelegate.getString(R.string.Concurrent_Audio_Device), null);
                    return;
                }

                textSendLayout.setVisibility(View.VISIBLE);
                // The text area stays VISIBLE but shrinks to a 1x1 px layout, so it takes no room
                // while the recording views show.
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(1, 1);

                textSendLayout.setLayoutParams(params);
                updateVoiceButtonIcon(AudioState.IS_RECORDING);

                // The hint and its timed hide apply only after a single tap. Gesture-started
                // recordings hide the hint.
                if (tapConfirmed) {
                    timerHandler.sendEmptyMessageDelayed(MSG_HIDE_RECORD_TIP, TIME_TO_HIDE_AUDIO_TIP);
                }
                voiceHoldHintView.setVisibility(tapConfirmed ? View.VISIBLE : View.GONE);
            }
        }
    }

    /**
     * Created with the no-argument constructor, so it is bound to the Looper of the thread that
     * constructs this helper. All three message codes run there.
     */
    private Handler timerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SHOW_RECORD_TIP:
                    // The first tick fixes the start time. Later ticks show the elapsed time as
                    // m:ss in UTC, so 65000 ms shows "1:05". At 59800 ms or more the recording is
                    // stopped and sent. Otherwise the tick reschedules itself every 200 ms while
                    // recording.
                    long now = System.currentTimeMillis();
                    if (recordStartTime == 0) {
                        recordStartTime = now;
                    }
                    long duration = now - recordStartTime;
                    if (duration >= MAX_RECORDING_DURATION) {
                        stopRecording();
                    } else if (recording) {
                        if (timerText != null) {
                            timerText.setText(DateFormatUtils.formatUTC(duration, "m:ss"));
                        }
                        sendMessageDelayed(obtainMessage(MSG_SHOW_RECORD_TIP), 200);
                    }
                    break;
                case MSG_HIDE_RECORD_TIP:
                    // Ends voice mode after the hold hint: clears all gesture flags and returns to
                    // text mode.
                    timerHandler.removeMessages(MSG_HIDE_RECORD_TIP);
                    recordingHeld = false;
                    recordingLocked = false;
                    tapConfirmed = false;
                    if (!recordingHeld && !recordingLocked) {
                        onRecordButtonToggled(false);
                    }
                    break;
                case MSG_STOP_RECORDING_DELAY:
                    // Runs 300 ms after a held recording's finger lift. It does nothing if the
                    // recording was locked in the meantime. Otherwise it stops and sends any
                    // recording in progress and returns to text mode.
                    timerHandler.removeMessages(MSG_STOP_RECORDING_DELAY);
                    if (recordingLocked) {
                        return;
                    }
                    recordingHeld = false;
                    recordingLocked = false;
                    tapConfirmed = false;
                    if (recording) {
                        stopRecording();
                    }
                    onRecordButtonToggled(false);
                    break;
            }
        }
    };

    private void resetVoiceButtonPosition() {
        // Moves each view back by its offset from the resting x captured on the first touch. The
        // 1.0-to-1.0 scale animation over 500 ms leaves the size unchanged. The overlay is then
        // recentered and hidden.
        moveVoiceViews(voiceButton.getX() - voiceButtonStartX, voiceRecordLayout.getX() - voiceRecordLayoutStartX);

        ObjectAnimator scaleX = ObjectAnimator.ofFloat(voiceButton, "scaleX", 1.0f, 1.0f);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(voiceButton, "scaleY", 1.0f, 1.0f);
        AnimatorSet set = new AnimatorSet();
        set.playTogether(scaleX, scaleY);
        set.setDuration(500);
        set.start();

        centerRecordIndicator();
        recordOverlayView.setVisibility(View.GONE);
    }

    private void slideVoiceButton(float dis) {
        // The button and the layout move by the same amount, and the overlay is kept centered on
        // the moving button.
        moveVoiceViews(dis, dis);

        centerRecordIndicator();
        recordOverlayView.setVisibility(View.VISIBLE);
    }

    private void moveVoiceViews(float buttonDis, float layoutDis) {
        // The button is clamped between 0 and the screen width minus its own width. For example, a
        // 120 px button on a 1080 px screen stays within x 0..960. The layout is not clamped.
        float buttonX = voiceButton.getX() - buttonDis;
        if (buttonX < 0) {
            buttonX = 0;
        } else if (buttonX > UIDevice.getScreenSize(mActivity).width - voiceButton.getWidth()) {
            buttonX = UIDevice.getScreenSize(mActivity).width - voiceButton.getWidth();
        }

        float layoutX = voiceRecordLayout.getX() - layoutDis;

        ObjectAnimator t = ObjectAnimator.ofFloat(voiceRecordLayout, "x", voiceRecordLayout.getX(), layoutX);
        ObjectAnimator b = ObjectAnimator.ofFloat(voiceButton, "x", voiceButton.getX(), buttonX);

        AnimatorSet set = new AnimatorSet();
        set.playTogether(b, t);

        set.setDuration(0);

        set.start();
    }

    /**
     * Does nothing when the voice button was not found. Each state sets the icon, background and
     * tint together, so switching states leaves nothing from the previous one.
     */
    private void updateVoiceButtonIcon(int state) {
        if (voiceButton == null) {
            return;
        }

        switch (state) {
            case AudioState.IS_IDLE:
            case AudioState.IS_RECORDING: {
                voiceButton.setBackgroundDrawable(null);
                if (voiceButton.isEnabled()) {
                    voiceButton.setColorFilter(OrgBranding.getInstance().getBrandingColorFilter());
                } else {
                    voiceButton.setColorFilter(OrgBranding.getInstance().getDisabledColorFilter());
                }
                voiceButton.setImageResource(R.drawable.chat_action_record);
                break;
            }
            case AudioState.IS_PRESS_RECORDING: {
                voiceButton.setImageResource(R.drawable.chat_action_record);

                Drawable drawable = mActivity.getResources().getDrawable(R.drawable.blue_circle_bg);
                drawable.setColorFilter(OrgBranding.getInstance().getBrandingColorFilter());
                voiceButton.setBackgroundDrawable(drawable);
                voiceButton.setColorFilter(OrgBranding.getInstance().getBrandingForegroundColorFilter());
                break;
            }
            case AudioState.IS_STOP: {
                voiceButton.setImageResource(R.drawable.chat_record_stop);
                voiceButton.setBackgroundDrawable(null);
                voiceButton.setColorFilter(null);
                break;
            }
        }
    }

    /**
     * Listener will be invoked when events (sending message, switching the panels, etc) happen.
     */
    public interface OnInputBoxListener {
        /**
         * Called when we receive touch up event.
         */
        void onTouchUp();

        /**
         * Hide all bottom panels
         */
        void hideBottomPanel();

        /**
         * Check whether we have the AUDIO_RECORD permission
         *
         * @return true - permission granted, false - not yet
         */
        boolean onCheckAudioRecordPermission();

        /**
         * Called last in discardRecording, after the UI is reset, including when a clip shorter
         * than one second is dropped instead of sent.
         */
        void onDiscardRecording();

        /**
         * Called when Add button is clicked.
         *
         * @param addButton The "+" button in the top panel.
         */
        void onAddButtonClicked(View addButton);

        /**
         * Send a text message
         *
         * @param text
         */
        void onSendText(String text);

        /**
         * Start recording an voice message
         */
        void onStartRecording();

        /**
         * Stop recording the voice message
         */
        void onStopRecording();

        /**
         * Create audio feed with given recording path
         *
         * @param recordPath Path of the recording file
         */
        void onCreateAudioFeed(String recordPath);

        /**
         * Send the recorded voice message
         *
         * @param filePath Recording file path
         * @param duration The duration in milli-second.
         */
        void onSendVoice(String filePath, long duration);
    }
}
