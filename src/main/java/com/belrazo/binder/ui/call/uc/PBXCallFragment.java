/*
 * Runs the in-call screen for a PBX call on top of AbsMeetFragment, driven by a
 * LiveMeetPresenterImpl built from PBXCallManager's session. The call comes from the fragment
 * arguments, or from the session when the arguments carry none. updateCallState turns each state
 * into status text, ringback tone handling, keypad visibility and a delayed finish.
 * updateCallDuration and onResume queue message 1004 on the inherited handler to refresh the
 * elapsed time every 1000 ms.
 */
package com.belrazo.binder.ui.call.uc;

import android.os.Bundle;
import android.os.Message;
import android.text.format.DateUtils;
import android.view.View;

import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.meet.LiveMeetPresenterImpl;
import com.belrazo.binder.ui.meet.common.AbsMeetFragment;
import com.belrazo.binder.ui.util.FragmentUtil;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.meetsdk.Participant;
import com.belrazo.mepsdk.R;
import com.belrazo.sdk2.meet.CallSession;
import com.belrazo.sdk2.meet.impl.CallSessionImpl;
import com.belrazo.sdk2.meet.model.Call;
import com.belrazo.sdk2.meet.model.CallClientType;
import com.belrazo.sdk2.meet.model.CallState;
import com.belrazo.util.Log;

import java.util.List;

public class PBXCallFragment extends AbsMeetFragment {
    private static final String TAG4 = "PBXCallFragment";
    private Call call;

    /**
     * Read from the "call_peer_number" argument and may be null.
     */
    private String peerNumber;

    public PBXCallFragment() {
    }

    public static PBXCallFragment newInstance() {
        PBXCallFragment fragment = new PBXCallFragment();
        return fragment;
    }

    @Override
    public void callDtmf(String key) {
        if (mPresenter != null) {
            mPresenter.sendDtmfCode(key);
        }
    }

    private Call getCallFromArguments() {
        if (getArguments() == null) {
            return null;
        }
        return getArguments().getParcelable("call_item");
    }

    private String getPeerNumberFromArguments() {
        if (getArguments() == null) {
            return null;
        }
        return getArguments().getString("call_peer_number");
    }

    /**
     * A missing call is treated as outgoing, so status text and ringback still apply when no call
     * object could be found.
     */
    private boolean isOutgoingCall() {
        return call == null || call.isOutgoing();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the application is not initialized, the activity is finished and the method returns
        // before mPresenter is created. That is why the other methods check mPresenter for null.
        if (!ApplicationDelegate.isInitialized() && !getActivity().isFinishing()) {
            getActivity().finish();
            return;
        }
        call = getCallFromArguments(); //may be null.
        peerNumber = getPeerNumberFromArguments(); //may be null.
        Log.i(TAG4, "onCreate: mCall={}", call);

        CallSession callSession = PBXCallManager.getInstance().getCallSession();
        // Falls back to the session's call only when it is a CallSessionImpl. Otherwise call stays
        // null.
        if (call == null && callSession instanceof CallSessionImpl) {
            call = ((CallSessionImpl) callSession).getCall();
        }

        mPresenter = new LiveMeetPresenterImpl(callSession);
        mPresenter.initialize(null);

    }

    @Override
    protected void onPostQuitMeet() {
        if (!LiveMeetManager.getInst().isInCall()) {
            super.finishAtOnce();
        }
    }

    @Override
    public void onResume() {
        // Restores the start time from the call so the duration reflects when the call connected,
        // not when the screen resumed. The first refresh is then queued 1000 ms later.
        if (mHandler != null && call != null && call.getState() == CallState.CONNECTED) {
            mStartTime = call.getStartTime();
            Message msg = mHandler.obtainMessage(1004, 1004, 0);
            mHandler.sendMessageDelayed(msg, 1000);
        }
        super.onResume();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        List<Participant> allParticipants = LiveMeetManager.getInst().getAllParticipants();
        // With more than two participants, or no active call, the screen goes to onCallUserExceed.
        // Otherwise the call view and keypad are set up only if the control container is still
        // empty, so a recreated view does not build them twice.
        if ((allParticipants != null && allParticipants.size() > 2)
                || !LiveMeetManager.getInst().isInCall()) {
            super.onCallUserExceed();
        } else if (FragmentUtil.findFragmentById(getRetainedChildFragmentManager(),
                R.id.meet_control_container) == null) {
            onCallViewCreated();
            mBtnKeypad.setVisibility(View.VISIBLE);
            mBtnKeypad.setEnabled(true);
        }
        // The presenter is attached in every branch, including the exceed case.
        if (mPresenter != null) {
            mPresenter.onViewCreate(this);
        }
    }

    @Override
    protected void updateCallDuration() {
        if (call == null) {
            Log.w(TAG4, "updateCallDuration: no call object");
            return;
        }
        // Example: if mStartTime is 10,000 ms before now, (now - mStartTime) / 1000 = 10, and
        // formatElapsedTime shows "00:10". Until the call is connected with a known start time,
        // the status text shows instead of the duration.
        if (mStartTime > 0 && call.getState() == CallState.CONNECTED) {
            long mCallTime = System.currentTimeMillis();
            if (mTvDuration != null) {
                mTvDuration.setText(DateUtils.formatElapsedTime((mCallTime - mStartTime) / 1000));
                mTvDuration.setVisibility(View.VISIBLE);
            }
            if (mTvStatus != null) {
                mTvStatus.setVisibility(View.GONE);
            }
        } else {
            if (mTvDuration != null) {
                mTvDuration.setVisibility(View.GONE);
            }
            if (mTvStatus != null) {
                mTvStatus.setVisibility(View.VISIBLE);
            }
        }

        // The same message is queued again on every call, whatever the state, as long as the
        // handler exists.
        if (mHandler != null) {
            Message msg = mHandler.obtainMessage(1004, 1004, 0);
            mHandler.sendMessageDelayed(msg, 1000);
        }
    }

    @Override
    protected void updateCallState(CallState state) {
        Log.i(TAG4, "updateCallState: state={}", state);
        if (state != null) {

            if (mTvStatus != null) {
                mTvStatus.setVisibility(View.VISIBLE);
            }
            // For most states the status text only changes on outgoing calls, while FAILED and
            // ENDED set it in both directions. Every terminal state ends by calling finish.
            switch (state) {
                case INITIALIZED:
                    break;
                case RINGING:
                    if (mTvStatus != null && isOutgoingCall()) {
                        mTvStatus.setText(R.string.Ringing);
                    }
                    break;
                case CANCELED:
                    if (mTvStatus != null && isOutgoingCall()) {
                        mTvStatus.setText(R.string.UC_Call_canceled);
                    }
                    finish(0, 2000);
                    break;
                case NO_ANSWER: //only for outgoing
                    if (mTvStatus != null && isOutgoingCall()) {
                        mTvStatus.setText(R.string.No_Response);
                    }
                    finish(0, 2000);
                    break;
                case FAILED:
                    if (mTvStatus != null) {
                        mTvStatus.setText(R.string.Call_failed);
                    }
                    if (isOutgoingCall()) {
                        // An outgoing failure waits for the alert to be dismissed before
                        // finishing. An incoming one finishes directly.
                        MXAlertDialog.showAlert(ApplicationDelegate.getContext(), ApplicationDelegate.getString(R.string.Unable_to_make_the_call_Please_try_again_later), new MXAlertDialog.OnAlertDialogListener() {
                            @Override
                            public void onCancelled() {
                                finish(0, 0);
                            }
                        });
                    } else {
                        finish(0, 2000);
                    }

                    break;
                case DECLINED:
                    if (mTvStatus != null && isOutgoingCall()) {
                        mTvStatus.setText(R.string.Call_busy);
                    }
                    // This check needs a real call object, unlike isOutgoingCall, so a null call
                    // shows the busy text but does not end the call.
                    if (call != null && call.isOutgoing()) {
                        if (mPresenter != null) {
                            mPresenter.endCall();
                        }
                    }
                    finish(0, 2000);
                    break;
                case ENDED:
                    if (mTvStatus != null) {
                        mTvStatus.setText(R.string.UC_Call_ended);
                    }
                    // When the peer is a phone and this side did not hang up, the call is also
                    // ended through the presenter before finishing.
                    if (call != null && call.getPeerClientType() == CallClientType.PHONE && !mIsEndBySelf) {
                        if (mPresenter != null) {
                            mPresenter.endCall();
                        }
                    }
                    finish(0, 2000);
                    break;
                default:
                    super.updateCallState(state);
                    break;
            }
        }
        // Ringback plays only while an outgoing call is RINGING. Any other state, including null,
        // stops it.
        if (isOutgoingCall()) {
            if (state == CallState.RINGING) {
                playRingbackTone();
            } else {
                stopRingbackTone();
            }
        }

        // The keypad is visible and enabled only while CONNECTED. This overrides the visibility
        // set in onViewCreated on every state update.
        boolean visible = false;
        if (state == CallState.CONNECTED) {
            visible = true;
        }
        boolean isPhoneSideCall = false;
        if (call != null && call.getPeerClientType() != CallClientType.UC) {
            isPhoneSideCall = true;
        }
        if (mBtnKeypad != null) {
            mBtnKeypad.setVisibility(visible ? View.VISIBLE : View.GONE);
            mBtnKeypad.setEnabled(visible);
        }
    }

    @Override
    public void playTone(int eventCode, int playoutDuration) {

    }

    @Override
    public void stopTone() {
    }

}
