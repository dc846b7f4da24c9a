/*
 * Screen for editing the message that is sent automatically to newly invited clients. The
 * presenter is created in onCreate, attached at the end of onViewCreated, and fills the editor
 * through showMessage, which records the stored text as the baseline. Every edit re-runs
 * updateMessageState, which manages the empty-text hint and enables the toolbar Save item only
 * when the text differs from that baseline. Save sends the trimmed text to the presenter and
 * closes the activity straight away.
 */
package com.belrazo.mepsdk.profile;

import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.MXFragment;
import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.mepsdk.R;

public class EditInvitationMessageFragment extends MXFragment implements InvitationMessageView {

    /**
     * Created in onCreate and cleaned up in onDestroy, so it outlives view recreation.
     */
    private InvitationMessagePresenter presenter;

    private EditText messageEditText;

    /**
     * Baseline text last supplied by the presenter; Save stays disabled while the editor matches
     * it.
     */
    private String message;

    private MenuItem saveMenuItem;

    /**
     * Multiplier 0xFF000000 zeroes every RGB channel, so the grey add colour alone paints the
     * disabled icon.
     */
    private ColorFilter greyColorFilter = new LightingColorFilter(0xFF000000,
            ContextCompat.getColor(ApplicationDelegate.getContext(), R.color.mxGrey08));

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new InvitationMessagePresenterImpl();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_editor_toolbar, menu);
        saveMenuItem = menu.findItem(R.id.editor_toolbar_save);
        // Reads messageEditText, so it relies on onViewCreated having run first; passing false
        // avoids enabling Save just because the menu was rebuilt.
        updateMessageState(messageEditText.getText().toString(), false);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.mep_fragment_edit_invitation_message, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        presenter.cleanup();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        presenter.onViewDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            if (getActivity() != null) {
                getActivity().finish();
            }
            return true;
        }

        if (id == R.id.editor_toolbar_save) {
            // Trimmed text is sent and the activity finishes without waiting for the presenter to
            // report an outcome.
            presenter.saveInvitationMessage(messageEditText.getText().toString().trim());
            if (getActivity() != null) {
                getActivity().finish();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        AppCompatActivity appCompatActivity = (AppCompatActivity) getActivity();

        TextView messageHit = (TextView) view.findViewById(R.id.edit_invitation_msg_hint);
        messageHit.setText(R.string.This_message_is_automatically_sent_to_new_clients_when_you_invite_them);

        Toolbar toolbar = (Toolbar) view.findViewById(R.id.edit_invitation_msg_toolbar);
        if (appCompatActivity != null) {
            appCompatActivity.setSupportActionBar(toolbar);
            ActionBar actionBar = appCompatActivity.getSupportActionBar();
            if (actionBar != null)
                actionBar.setDisplayHomeAsUpEnabled(true);
        }
        // Set after the toolbar becomes the support action bar so the editor menu inflates into
        // it.
        setHasOptionsMenu(true);

        messageEditText = (EditText) view.findViewById(R.id.edit_invitation_msg_content);
        messageEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Called on every keystroke, and also when showMessage calls setText.
                updateMessageState(s.toString(), true);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Attached last, after messageEditText exists, because the presenter may call showMessage
        // right away.
        presenter.onViewCreate(this);
    }

    @Override
    public void showMessage(String message) {
        // Stored before setText because setText fires the text watcher; the text then equals the
        // baseline and Save ends up disabled.
        this.message = message;
        messageEditText.setText(message);
    }

    private void updateMessageState(String newMsg, boolean needUpdateSaveState) {
        // Blank or whitespace-only text keeps focus in the editor and shows a sample message as
        // the hint.
        if (newMsg != null && TextUtils.isEmpty(newMsg.trim())) {
            if (!messageEditText.hasFocus()) {
                messageEditText.requestFocus();
            }
            messageEditText.setHint(R.string.Welcome_Thank_you_for_accepting_my_invitation);
        } else {
            messageEditText.setHint("");
        }

        // While typing, Save follows inequality with the baseline; e.g. baseline "Hi", typing
        // "Hi!" enables it, deleting back to "Hi" disables it. Without typing, it is only ever
        // switched off, when there is no baseline or the text matches it.
        if (needUpdateSaveState) {
            setSaveEnabled(!TextUtils.equals(message, newMsg));
        } else if (TextUtils.isEmpty(message) || TextUtils.equals(message, newMsg)) {
            setSaveEnabled(false);
        }
    }

    /**
     * Does nothing until onCreateOptionsMenu has found the Save item.
     */
    private void setSaveEnabled(boolean enabled) {
        if (saveMenuItem != null) {
            saveMenuItem.setEnabled(enabled);
            saveMenuItem.getIcon().setColorFilter(enabled ?
                    OrgBranding.getInstance().getBrandingColorFilter() : greyColorFilter);
        }
    }
}
