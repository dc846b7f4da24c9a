/*
 * Shows a chat's email address taken from the "email" argument, or an empty string when there are
 * no arguments or no such key. The copy button puts it on the clipboard as plain text with the
 * label "email" and confirms with a toast. The toolbar's navigation button goes through the host
 * activity's back handling.
 */
package com.belrazo.mepsdk.chat;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.belrazo.binder.ui.base.MXFragment;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.mepsdk.R;

/**
 * The email address of a chat (argument "email"): mail sent to it is posted in the chat. The
 * address can be copied.
 */
public class ConversationSettingEmailFragment extends MXFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return mRootView = inflater.inflate(R.layout.fragment_conversation_setting_email, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Read once when the view is created; the copy listener captures this same value, so it
        // copies exactly what is shown.
        final String email = getArguments() != null ? getArguments().getString("email", "") : "";
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.Email);
        toolbar.setNavigationOnClickListener(v -> {
            if (getActivity() != null) {
                getActivity().onBackPressed();
            }
        });
        TextView emailView = (TextView) view.findViewById(R.id.tv_email);
        emailView.setText(email);
        view.findViewById(R.id.btn_copy).setOnClickListener(v -> {
            ClipboardManager cm = (ClipboardManager) requireContext().getSystemService(Context.CLIPBOARD_SERVICE);
            // getSystemService may return null, and then the click neither copies nor shows a
            // toast.
            if (cm != null) {
                cm.setPrimaryClip(ClipData.newPlainText("email", email));
                UIDevice.showShortToast(getContext(), R.string.Copied_Successfully);
            }
        });
    }
}
