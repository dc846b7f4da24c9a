/*
 * Drives the screen of a one-to-one audio call. On creation it takes the meet and peer from the
 * shared session in MXAudioCallManager and gives that session to a LiveMeetPresenterImpl. Once the
 * view exists, it either falls back to the participant-limit handling or builds the call view.
 * Handler message 1004 is posted with a one-second delay from onResume and again at the end of
 * each updateCallDuration, which keeps the elapsed-time label refreshing. State changes set the
 * status text, play or stop the ringback tone, and close the screen for terminal states.
 */
package com.belrazo.binder.ui.call.mxaudio;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.text.format.DateUtils;
import android.view.View;

import com.belrazo.binder.sdk.MXUIFeatureConfig;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.meet.LiveMeetPresenterImpl;
import com.belrazo.binder.ui.meet.common.AbsMeetFragment;
import com.belrazo.binder.ui.util.FragmentUtil;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.meetsdk.Participant;
import com.belrazo.mepsdk.R;
import com.belrazo.sdk.common.model.User;
import com.belrazo.sdk.meet.model.Meet;
import com.belrazo.sdk2.meet.CallSession;
import com.belrazo.sdk2.meet.model.CallState;
import com.belrazo.util.Log;

import java.util.List;

public class AudioCallFragment extends AbsMeetFragment {
    private static final String TAG = AudioCallFragment.class.getSimpleName();
    private Meet meet;

    public static AudioCallFragment newInstance() {
        AudioCallFragment fragment = new AudioCallFragment();
        return fragment;
    }

    /**
     * Reads the peer from the fragment arguments under the key "call_peer_user" and returns null
     * when no arguments were set; onCreate uses it only when the session has no peer of its own.
     */
    private User getPeerUser() {
        if (getArguments() == null)
            return null;
        return getArguments().getParcelable("call_peer_user");
    }

    /**
     * Also stops the ringback tone so it does not keep playing after the base participant-limit
     * handling runs.
     */
    @Override
    public void onCallUserExceed() {
        super.onCallUserExceed();
        stopRingbackTone();
    }

    /**
     * True only when a session exists and its state is CONNECTED. A missing session counts as not
     * connected, which keeps the duration labels hidden.
     */
    private boolean isCallConnected(){
        CallSession callSession = MXAudioCallManager.getInstance().getCallSession();
        if (callSession != null && callSession.getCallState() == CallState.CONNECTED) {
            return true;
        }
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Returns before a presenter is created, so later code guards mPresenter against null.
        if (!ApplicationDelegate.isInitialized()) {
            return;
        }

        CallSession callSession = MXAudioCallManager.getInstance().getCallSession();
        if (callSession != null) {
            meet = callSession.getMeet();
            mPeer = callSession.getPeer();
            // The session's peer takes priority and the argument peer is the fallback.
            if (mPeer == null) {
                mPeer = getPeerUser();
            }
        }

        // Built even when callSession is null, so the presenter can receive a null session.
        mPresenter = new LiveMeetPresenterImpl(callSession);
        mPresenter.initialize(null);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    protected void onPostQuitMeet() {
        // Closes the screen at once only when LiveMeetManager reports no active call; otherwise
        // the screen stays open.
        if (!LiveMeetManager.getInst().isInCall()) {
            super.finishAtOnce();
        }
    }

    @Override
    public void onResume() {
        // The tick starts only when onCreate found a meet. The start time is reloaded from
        // LiveMeetManager on every resume, so the shown duration counts from the meet start, not
        // from the resume.
        if (mHandler != null && meet != null) {
            mStartTime = LiveMeetManager.getInst().getMeetStartedTimestamp();
            Message msg = mHandler.obtainMessage(1004,
                    1004, 0);
            mHandler.sendMessageDelayed(msg, 1000L);
        }

        super.onResume();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        List<Participant> participants = LiveMeetManager.getInst().getAllParticipants();
        // More than two participants, or no active call, runs the base participant-limit handling
        // instead of building the call view. For example, three participants meet the first test.
        if ((participants != null && participants.size() > 2)
                || !LiveMeetManager.getInst().isInCall()) {
            super.onCallUserExceed();
        } else {
            // Builds the call view only when the control container holds no fragment yet, so a
            // fragment still kept by the retained child manager is not added twice.
            if (FragmentUtil.findFragmentById(super.getRetainedChildFragmentManager(), R.id.meet_control_container) == null) {
                onCallViewCreated();
            }
        }

        // mPresenter is null when onCreate returned early because the application was not
        // initialized.
        if (mPresenter != null) {
            mPresenter.onViewCreate(this);
        }
    }

    @Override
    protected void updateCallDuration() {
        // In the call UI, the duration replaces the status label once connected. Outside it, only
        // mTvMeetTime is updated, and only if that view exists.
        if (isCallUi()) {
            if (mStartTime > 0 && isCallConnected()) {
                // Whole seconds elapsed. For example, a start 125000 ms ago gives 125, which
                // formatElapsedTime shows as 2:05.
                long duration = (System.currentTimeMillis() - mStartTime) / 1000;
                String timeStr = DateUtils.formatElapsedTime(duration);
                mTvDuration.setText(timeStr);
                mTvDuration.setVisibility(View.VISIBLE);
                mTvStatus.setVisibility(View.GONE);
            } else {
                mTvDuration.setVisibility(View.GONE);
                mTvStatus.setVisibility(View.VISIBLE);
            }
        } else {
            if (mTvMeetTime != null) {
                if (mStartTime > 0 && isCallConnected()) {
                    long duration = (System.currentTimeMillis() - mStartTime) / 1000;
                    String timeStr = DateUtils.formatElapsedTime(duration);
                    mTvMeetTime.setText(timeStr);
                    mTvMeetTime.setVisibility(View.VISIBLE);
                } else {
                    mTvMeetTime.setVisibility(View.GONE);
                }
            }
        }

        // schedule the next update
        if (mHandler != null) {
            // Re-posted whether or not the call is connected, so the label switches to the
            // duration on the first tick after the state becomes CONNECTED.
            Message msg = mHandler.obtainMessage(1004,
                    1004, 0);
            mHandler.sendMessageDelayed(msg, 1000L);
        }
    }

    @Override
    protected void updateCallState(CallState state) {
        Log.i(TAG, "updateCallState: state={}", state);
        // Updates are ignored while the fragment is detached from an activity or the call UI is
        // not shown.
        if (getActivity() == null || !isCallUi()) {
            return;
        }

        // True only when the current user is the meet host. It decides the failure dialog, the
        // Calling text and the ringback handling below.
        boolean hostClient = false;
        if (meet != null) {
            User host = meet.getHost();
            if (host != null) {
                hostClient = host.isMyself();
            }
        }

        if (state != null) {
            if (mTvStatus != null) {
                mTvStatus.setVisibility(View.VISIBLE);
            }

            switch (state) {
                case DECLINED:
                    // Zeroing the start time makes updateCallDuration hide the duration from now
                    // on.
                    mStartTime = 0;
                    if (mTvStatus != null) {
                        mTvStatus.setText(R.string.Call_declined);
                    }
                    break;

                case ENDED:
                    mStartTime = 0;

                    if (mTvStatus != null) {
                        mTvStatus.setText(R.string.UC_Call_ended);
                    }

                    finish(0, 2000);
                    break;

                case NO_ANSWER:
                    if (mTvStatus != null) {
                        mTvStatus.setText(R.string.No_Response);
                    }
                    // The screen stays open when there are meeting files to save and file saving
                    // is enabled, and then only the ringback stops; otherwise it closes like the
                    // other terminal states.
                    if (!LiveMeetManager.getInst().hasFilesToSave() || !MXUIFeatureConfig.hasSaveMeetFile()) {
                        finish(0, 2000);
                    } else {
                        stopRingbackTone();
                    }
                    break;

                case FAILED:
                    if (mTvStatus != null) {
                        mTvStatus.setText(R.string.Call_failed);
                    }
                    // Only the host gets an alert, and the screen closes with RESULT_CANCELED and
                    // no delay when that alert is cancelled; other users close the same way as on
                    // CANCELED.
                    if (hostClient) {
                        MXAlertDialog.showAlert(ApplicationDelegate.getContext(),
                                ApplicationDelegate.getString(R.string.Unable_to_make_the_call_Please_try_again_later),
                                new MXAlertDialog.OnAlertDialogListener() {
                                    @Override
                                    public void onCancelled() {
                                        AudioCallFragment.this.finish(Activity.RESULT_CANCELED, 0);
                                    }
                                });
                    } else {
                        finish(0, 2000);
                    }
                    break;

                case CANCELED:
                    if (mTvStatus != null) {
                        mTvStatus.setText(R.string.UC_Call_canceled);
                    }
                    finish(0, 2000);
                    break;

                // INITIALIZED only leaves the status label visible. Any state not listed above
                // goes to the base class.
                case INITIALIZED:
                    break;
                default:
                    super.updateCallState(state);
                    break;
            }
        }

        // For the host, a null state is the outgoing phase: it shows Calling and starts the
        // ringback. CONNECTED stops the ringback and hides the unavailable notice.
        boolean isConnected = (state == CallState.CONNECTED);
        if (hostClient) {
            if (state == null) {
                mTvStatus.setText(R.string.Calling_);
                playRingbackTone();
            }

            if (isConnected) {
                stopRingbackTone();
                hideUserUnavailable();
            }
        }
    }
}
