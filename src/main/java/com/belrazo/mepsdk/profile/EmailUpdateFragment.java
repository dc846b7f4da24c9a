/*
 * Shows a switch set from the current user's digest-email flag and sends each toggle to the server
 * through MyProfileInteractorImpl. A progress indicator covers each request. If the request fails,
 * the switch is flipped back without sending another update, so it keeps matching the server.
 */
package com.belrazo.mepsdk.profile;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.ui.base.MXFragment;
import com.belrazo.mepsdk.R;
import com.belrazo.util.Log;

/**
 * Turns the digest (email updates) emails of the current user on or off.
 */
public class EmailUpdateFragment extends MXFragment {
    private static final String TAG = "EmailUpdateFragment";

    private SwitchCompat updatesSwitch;

    /**
     * One shared instance, so it can be detached and then attached again around the revert below.
     */
    private final CompoundButton.OnCheckedChangeListener checkedListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
            // Every toggle sends its own request; nothing cancels a request that is still pending.
            showProgress();
            MyProfileInteractorImpl.getInstance().updateEnableDigestEmail(isChecked, new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void result) {
                    hideProgress();
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    Log.e(TAG, "updateEnableDigestEmail({}) failed, code={}, msg={}", isChecked, errorCode, errorMessage);
                    hideProgress();
                    // The switch goes back to the state the server still has.
                    if (updatesSwitch != null) {
                        // Detaching first stops setChecked from firing this listener and sending
                        // the reverse value to the server.
                        updatesSwitch.setOnCheckedChangeListener(null);
                        updatesSwitch.setChecked(!isChecked);
                        updatesSwitch.setOnCheckedChangeListener(checkedListener);
                    }
                }
            });
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.mep_fragment_email_update, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null) {
                    getActivity().finish();
                }
            }
        });
        updatesSwitch = view.findViewById(R.id.switch_email_updates);
        // The starting state is set before the listener is attached, so opening the screen sends
        // no request.
        updatesSwitch.setChecked(MyProfileInteractorImpl.getInstance().getCurrentUser().enableDigestEmail());
        updatesSwitch.setOnCheckedChangeListener(checkedListener);
    }
}
