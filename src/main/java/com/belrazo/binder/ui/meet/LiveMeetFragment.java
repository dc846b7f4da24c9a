/*
 * Shows the live meet screen. When the application delegate is not initialized, onCreate finishes
 * the host activity. Otherwise it creates and initializes a LiveMeetPresenterImpl. Once the view
 * exists, it finds or adds a ParticipantGridFragment in the control container, registers itself as
 * the grid's single-tap listener and hands itself to the presenter. Ending or leaving the meet may
 * first deny all waiting room users.
 */
package com.belrazo.binder.ui.meet;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentManager;

import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.meet.common.AbsMeetFragment;
import com.belrazo.binder.ui.meet.participant.ParticipantGridFragment;
import com.belrazo.binder.ui.util.FragmentUtil;
import com.belrazo.mepsdk.R;

public class LiveMeetFragment extends AbsMeetFragment {
    private final static String TAG = LiveMeetFragment.class.getSimpleName();
    private ParticipantGridFragment participantGridFragment;

    @Override
    protected void endOrLeaveMeet() {
        // Room users are denied only when the presenter allows it and the grid has been created.
        // The base end-or-leave then runs in every case.
        if (mPresenter != null && mPresenter.isAllowDeny() && participantGridFragment != null) {
            participantGridFragment.denyAllRoomUsers();
        }
        super.endOrLeaveMeet();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Returning here leaves mPresenter null, so the presenter null checks later in the
        // lifecycle skip all presenter calls.
        if (!ApplicationDelegate.isInitialized() && !getActivity().isFinishing()) {
            getActivity().finish();
            return;
        }

        mPresenter = new LiveMeetPresenterImpl();
        mPresenter.initialize(null);
    }

    @Override
    protected void onPostQuitMeet() {
        super.finishAtOnce();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view ,savedInstanceState);
        // The retained child manager keeps an existing grid, so it is reused rather than added a
        // second time after recreation.
        FragmentManager fm = super.getRetainedChildFragmentManager();
        participantGridFragment = (ParticipantGridFragment) FragmentUtil.findFragmentById(fm,
                R.id.meet_control_container);
        if (participantGridFragment == null) {
            participantGridFragment = new ParticipantGridFragment();
            FragmentUtil.addFragmentById(fm, participantGridFragment, null, R.id.meet_control_container);
        }
        participantGridFragment.setOnSingleTapListener(this);
        if (mPresenter != null) {
            mPresenter.onViewCreate(this);
        }
    }
}
