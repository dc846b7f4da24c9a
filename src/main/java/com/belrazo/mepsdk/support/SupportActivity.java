/*
 * Sends feedback from the current user to support. The same screen is titled "Report" or "Contact
 * Support" depending on a launch extra. Both text fields share one watcher that enables Send only
 * when both fields hold text other than whitespace. Send shows progress and passes the trimmed
 * subject and message, plus the user's name and email, to the profile interactor. The screen
 * closes with a toast on success, or stays open with an error message on failure.
 */
package com.belrazo.mepsdk.support;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.belrazo.binder.model.entity.Me;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.ui.base.MXActivity;
import com.belrazo.mepsdk.R;
import com.belrazo.util.Log;

/**
 * Sends a message to the org's support as feedback (subject and message), either to contact
 * support or to report a conversation.
 */
public class SupportActivity extends MXActivity {
    private static final String TAG = "SupportActivity";
    /**
     * The boolean extra that picks the toolbar title; it is false when absent.
     */
    private static final String EXTRA_IS_REPORT = "is_report";

    private EditText subjectEdit;
    private EditText messageEdit;
    private Button sendButton;

    public static void actionStart(Context context, boolean isReport) {
        // A null context starts nothing. No FLAG_ACTIVITY_NEW_TASK is added, so the caller's
        // context must be able to start an activity directly.
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, SupportActivity.class);
        intent.putExtra(EXTRA_IS_REPORT, isReport);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mep_activity_support);
        Toolbar toolbar = findViewById(R.id.toolbar);
        // A missing extra counts as false, which gives the "Contact Support" title.
        toolbar.setTitle(getIntent().getBooleanExtra(EXTRA_IS_REPORT, false) ? R.string.Report : R.string.Contact_Support);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        toolbar.setNavigationOnClickListener(v -> onBackPressed());

        subjectEdit = findViewById(R.id.et_support_subject);
        messageEdit = findViewById(R.id.et_support_message);
        sendButton = findViewById(R.id.btn_support_send);
        // One watcher serves both fields, so a change to either one re-checks the Send button.
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateSendButton();
            }
        };
        subjectEdit.addTextChangedListener(watcher);
        messageEdit.addTextChangedListener(watcher);
        sendButton.setOnClickListener(v -> send());
        // Sets the button's first state; with both fields empty at start, Send is disabled.
        updateSendButton();
    }

    /**
     * The feedback request needs both a subject and a message.
     */
    private void updateSendButton() {
        // Trimming makes whitespace-only input count as empty, so "   " in either field keeps Send
        // disabled.
        sendButton.setEnabled(!TextUtils.isEmpty(subjectEdit.getText().toString().trim())
                && !TextUtils.isEmpty(messageEdit.getText().toString().trim()));
    }

    private void send() {
        // The name and email sent with the feedback come from the current user.
        Me me = MyProfileInteractorImpl.getInstance().getCurrentUser();
        showProgress();
        // The same trimmed values that enabled the button are sent.
        MyProfileInteractorImpl.getInstance().sendFeedback(subjectEdit.getText().toString().trim(),
                messageEdit.getText().toString().trim(), me.getName(), me.getEmail(), new Interactor.Callback<Void>() {
                    @Override
                    public void onCompleted(Void result) {
                        hideProgress();
                        Toast.makeText(SupportActivity.this, R.string.Message_sent_successfully, Toast.LENGTH_SHORT).show();
                        // Closes the screen only after a successful send.
                        finish();
                    }

                    @Override
                    public void onError(int errorCode, String errorMessage) {
                        Log.e(TAG, "sendFeedback failed, code={}, msg={}", errorCode, errorMessage);
                        hideProgress();
                        // The screen stays open with the text still in both fields, so the user
                        // can press Send again.
                        showError(getString(R.string.Something_went_wrong));
                    }
                });
    }
}
