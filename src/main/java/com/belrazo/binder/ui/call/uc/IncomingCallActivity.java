/*
 * Shows the ringing screen for an incoming call: it rings, shows the caller's name and avatar, and
 * lets the user accept or decline. The call comes from the "call_item" intent extra. The activity
 * hands that call to an IncomingCallPresenterImpl, which relays call updates back through
 * onCallStateChanged and performs the decline. While the screen exists, the call is recorded as
 * PBXCallManager's last ring call, and onDestroy clears it. Accepting joins through
 * LiveMeetManager, stores the resulting session in PBXCallManager, and moves on to the call
 * screen.
 */
package com.belrazo.binder.ui.call.uc;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.util.MXImageLoader;
import com.belrazo.binder.ui.widget.RoundedImageView;
import com.belrazo.meetsdk.SessionError;
import com.belrazo.mepsdk.R;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk2.meet.CallSession;
import com.belrazo.sdk2.meet.model.Call;
import com.belrazo.sdk2.meet.model.CallState;
import com.belrazo.util.Log;

import mehdi.sakout.fancybuttons.FancyButton;

/**
 * The UI of the incoming-call activity
 */
public class IncomingCallActivity extends AppCompatActivity implements View.OnClickListener, IncomingCallView {

    private static final String TAG = "IncomingCallActivity";

    private TextView callerNameView;

    private TextView statusView;

    /**
     * Looping player created in onCreate. It is started in onResume, paused in onPause and
     * released in onDestroy, so it only rings while the screen is in the foreground.
     */
    private MediaPlayer ringtonePlayer;

    private FancyButton declineButton;

    private TextView declineTextView;

    private FancyButton acceptButton;

    private RoundedImageView avatarView;

    /**
     * Read from the "call_item" extra and may be null, so most uses check it first.
     */
    private Call call;

    /**
     * Assigned only at the end of onCreate, which is why declineCall checks it for null.
     */
    private IncomingCallPresenter presenter;

    private void declineCall() {
        if (presenter != null)
            presenter.declineCall();
    }

    @Override
    public void showProgress() {

    }

    @Override
    public void hideProgress() {

    }

    @Override
    public void showError(String message) {

    }

    /**
     * Undoes addKeepScreenOnFlag from onResume, so the screen can sleep normally once the activity
     * is paused.
     */
    private void clearKeepScreenOnFlag() {
        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * The extra key must match the one onCreate reads. FLAG_ACTIVITY_NEW_TASK lets the intent be
     * started from a non-activity context. The target class is resolved by Navigator rather than
     * named directly.
     */
    public static Intent getStartIntent(Context context, Call call) {
        Intent intent = new Intent(context, Navigator.getActivity(17));
        if (call != null)
            intent.putExtra("call_item", call);

        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    @Override
    public void dismiss() {
        super.finish();
    }

    @Override
    public void onCallStateChanged(CallState state) {
        Log.i(TAG, "onCallStateChanged: status={}", state);

        // CONNECTED and CONNECTING close the ringing screen as well as the terminal states, so it
        // leaves once the call is being answered anywhere. Any state not listed, such as RINGING,
        // keeps it open.
        if (state == CallState.ENDED
                || state == CallState.FAILED
                || state == CallState.CONNECTED
                || state == CallState.CONNECTING
                || state == CallState.DECLINED
                || state == CallState.NO_ANSWER
                || state == CallState.CANCELED) {
            //finish the incoming call activity
            super.finish();
        }
    }

    @Override
    public void onClick(View v) {
        // The ids map as wired in onCreate: dialpad_floating_action_button2 is accept and
        // dialpad_floating_action_button is decline.
        int id = v.getId();
        if (id == R.id.dialpad_floating_action_button2) {
            //accept button is pressed
            joinCall();
        } else if (id == R.id.dialpad_floating_action_button) {
            //decline button is pressed
            declineCall();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        // These flags let the ringing screen appear over the lock screen and wake the display.
        window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        // Stops a touch outside the window from closing the activity when it is shown as a dialog,
        // so the call can't be dismissed by accident.
        setFinishOnTouchOutside(false);
        setContentView(R.layout.activity_call_ringing);

        Intent intent = getIntent();
        call = intent.getParcelableExtra("call_item");

        // The call, possibly null, stays registered here until onDestroy sets it back to null.
        PBXCallManager.getInstance().setLastRingCall(call);
        cancelCallNotification();
        // Looping keeps the tone repeating until it is paused or released. Playback itself begins
        // in onResume, not here.
        ringtonePlayer = MediaPlayer.create(this, R.raw.meetcalling);
        ringtonePlayer.setLooping(true);
        callerNameView = (TextView) findViewById(R.id.tv_caller_name);
        statusView = (TextView) findViewById(R.id.tv_status);
        declineButton = (FancyButton) super.findViewById(R.id.dialpad_floating_action_button); //decline
        declineButton.setOnClickListener(this);
        acceptButton = (FancyButton) super.findViewById(R.id.dialpad_floating_action_button2); //join
        acceptButton.setOnClickListener(this);
        avatarView = (RoundedImageView) findViewById(R.id.iv_avatar);
        declineTextView = (TextView) findViewById(R.id.tv_decline);

        if (call != null) {
            String peerName = call.getPeerName();
            if (!TextUtils.isEmpty(peerName)) {
                callerNameView.setText(peerName);
            } else {
                callerNameView.setText(R.string.Unknown);
            }
            // The default avatar shows while fetchPeerAvatar runs. It is replaced on success and
            // kept if the fetch fails.
            avatarView.setImageResource(R.drawable.user_default_avatar);
            call.fetchPeerAvatar(new ApiCallback<String>() {
                @Override
                public void onCompleted(String s) {
                    Log.i(TAG, "fetchPeerAvatar: completed");
                    MXImageLoader.loadAvatar2x(avatarView, s);

                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    Log.w(TAG, "fetchPeerAvatar: errorCode={}, errorMsg={}", errorCode, errorMsg);
                }
            });


        }

        // Order matters: initialize stores the call and registers for events before onViewCreate
        // attaches this view. Any update arriving in between finds a null view and is ignored.
        presenter = new IncomingCallPresenterImpl();
        presenter.initialize(call);
        presenter.onViewCreate(this);
    }

    @Override
    protected void onDestroy() {
        // The view is detached before cleanup unregisters from EventBus, so a late event cannot
        // reach a destroyed activity.
        PBXCallManager.getInstance().setLastRingCall(null);
        if (presenter != null) {
            presenter.onViewDestroy();
            presenter.cleanup();
        }
        if (ringtonePlayer != null) {
            ringtonePlayer.release();
            ringtonePlayer = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        clearKeepScreenOnFlag();

        // The player is paused rather than released, so onResume can restart the same instance.
        if (ringtonePlayer != null && ringtonePlayer.isPlaying()) {
            ringtonePlayer.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        addKeepScreenOnFlag();

        if (ringtonePlayer != null && !ringtonePlayer.isPlaying()) {
            ringtonePlayer.start();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Whenever the activity starts, check the call state.
        // If the call is already finished, close the activity.
        if (call != null) {
            CallState callState = call.getState();
            Log.i(TAG, "onStart: state={}", callState);

            // A null state counts as not finished and leaves the screen open.
            if (callState != null && callState.isFinished()) {
                super.finish();
            }
        }
    }

    private void addKeepScreenOnFlag() {
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /* clear the incoming call notification when the call starts ringing */
    private void cancelCallNotification() {
        if (call != null) {
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // Cancels the notification whose id is the call id truncated to int.
            notificationManager.cancel((int) call.getId());
        }
    }

    /**
     * If preconditions fail, the method returns without joining, and the screen stays open and
     * ringing. On success the session is stored before navigating, so the call screen can pick it
     * up from PBXCallManager. Both outcomes of the join close this activity.
     */
    private void joinCall() {
        SessionError errorInfo = LiveMeetManager.getInst().checkMeetPreconditions(null);
        if (errorInfo != null) {
            return;
        }
        LiveMeetManager.getInst().joinPBXCall(call, new ApiCallback<CallSession>() {
            @Override
            public void onCompleted(CallSession callSession) {
                PBXCallManager.getInstance().setCallSession(callSession);
                Navigator.navigateToPBXCall(IncomingCallActivity.this, call, null);
                IncomingCallActivity.super.finish();
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                IncomingCallActivity.super.finish();
            }
        });
    }
}
