/*
 * Shows a closing screen built from the sign_field_send layout with two exits. The toolbar's
 * navigation icon passes to the host activity's back handling, and the finish button hands the
 * host activity to UIDevice.destroyAdaptiveUI.
 */
package com.belrazo.binder.ui.pageview.sign;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;

import com.belrazo.binder.ui.base.MXFragment;
import com.belrazo.binder.ui.branding.widget.BrandingBgButton;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.mepsdk.R;

public class SignSendFragment extends MXFragment {

    private BrandingBgButton sendFinishButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.sign_field_send, container, false);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Toolbar toolbar = view.findViewById(R.id.toolbar_sign_sent);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getActivity() returns null once the fragment is detached, so the back press is
                // skipped then instead of throwing.
                if (getActivity() != null) {
                    getActivity().onBackPressed();
                }
            }
        });

        // mRootView is assigned in onCreateView, which runs before this method, so this lookup
        // searches the inflated layout.
        sendFinishButton = mRootView.findViewById(R.id.send_finish);

        sendFinishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                UIDevice.destroyAdaptiveUI(getActivity());
            }
        });
    }

}
