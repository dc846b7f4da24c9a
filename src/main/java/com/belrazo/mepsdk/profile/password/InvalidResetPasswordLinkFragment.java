/*
 * Screen shown when a reset-password link cannot be used. The toolbar's navigation button closes
 * the whole activity, not just this fragment. The button opens a mail composer addressed to the
 * group's support email.
 */
package com.belrazo.mepsdk.profile.password;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;

import com.belrazo.binder.ui.base.MXFragment;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.core.MEPCoreManager;
import com.belrazo.mepsdk.R;

public class InvalidResetPasswordLinkFragment extends MXFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_invalid_reset_password_link, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Toolbar toolbar = view.findViewById(R.id.toolbar_invalid_reset_password_link);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentActivity activity = getActivity();
                if (activity != null)
                    activity.finish();
            }
        });
        View btnResendResetLink = view.findViewById(R.id.btn_invalid_reset_password_link);
        btnResendResetLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentActivity activity = getActivity();
                // The click is ignored if the fragment is detached, if the group has no support
                // email, or if no app can handle the mailto intent.
                if (activity == null) {
                    return;
                }

                String supportMail = MEPCoreManager.getInstance().getGroupManager().getGroupObject()
                        .getGroupSupportEmail();
                if (TextUtils.isEmpty(supportMail)) {
                    return;
                }

                // ACTION_SENDTO with a mailto: URI limits the handlers to email apps. The
                // availability check avoids the ActivityNotFoundException that startActivity would
                // throw when no such app is installed.
                Intent intent = new Intent(Intent.ACTION_SENDTO);
                intent.setData(Uri.parse("mailto:" + supportMail));
                if (UIDevice.isIntentAvailable(activity, intent)) {
                    startActivity(intent);
                }
            }
        });
    }
}
