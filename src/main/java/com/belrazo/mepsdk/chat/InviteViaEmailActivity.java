/*
 * Collects one email address or one phone number and returns it with RESULT_OK. The mode is fixed
 * at start by the is_phone extra that only getStartPhoneIntent sets; only the matching input is
 * shown. Next is enabled only while that input validates, rechecked on every change, and done()
 * checks once more before setting the result. Leaving through the toolbar's navigation finishes
 * without setting a result.
 */
package com.belrazo.mepsdk.chat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;

import com.belrazo.binder.ui.base.MXActivity;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.widget.country.EditPhoneNumberView;

/**
 * Asks for the email address (or, started for a phone, the phone number) of someone to invite.
 * The value goes back to the caller as the "email" or "phone" extra.
 */
public class InviteViaEmailActivity extends MXActivity {
    /**
     * Read once in onCreate; when absent, or when there is no intent, the screen asks for an
     * email.
     */
    private static final String EXTRA_IS_PHONE = "is_phone";

    private boolean isPhone;
    private EditText emailView;
    private EditPhoneNumberView phoneView;
    private Button nextButton;

    public static Intent getStartEmailIntent(Context context) {
        return new Intent(context, InviteViaEmailActivity.class);
    }

    public static Intent getStartPhoneIntent(Context context) {
        Intent intent = new Intent(context, InviteViaEmailActivity.class);
        intent.putExtra(EXTRA_IS_PHONE, true);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_invite_via_email);
        isPhone = getIntent() != null && getIntent().getBooleanExtra(EXTRA_IS_PHONE, false);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.Invite);
        toolbar.setNavigationOnClickListener(v -> finish());

        emailView = (EditText) findViewById(R.id.et_email);
        phoneView = (EditPhoneNumberView) findViewById(R.id.et_phone);
        phoneView.setFragmentManager(getSupportFragmentManager());
        emailView.setVisibility(isPhone ? View.GONE : View.VISIBLE);
        phoneView.setVisibility(isPhone ? View.VISIBLE : View.GONE);

        nextButton = (Button) findViewById(R.id.btn_next);
        nextButton.setOnClickListener(v -> done());
        // Starts disabled because the empty input fails both checks; the watchers below enable it.
        nextButton.setEnabled(false);
        emailView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateNextButton();
            }
        });
        // The phone field reports its changes through its own watcher, which feeds the same check
        // as the email field.
        phoneView.setPhoneNumberWatcher(number -> updateNextButton());
    }

    private void updateNextButton() {
        nextButton.setEnabled(isPhone ? phoneView.isPhoneNumberValid() : isValidEmail(emailView.getText().toString()));
    }

    private static boolean isValidEmail(String email) {
        // Surrounding spaces are trimmed first so they do not make an otherwise valid address fail
        // Patterns.EMAIL_ADDRESS.
        return Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches();
    }

    private void done() {
        Intent data = new Intent();
        if (isPhone) {
            // Checked again at the click so that an input which became invalid never reaches the
            // result.
            if (!phoneView.isPhoneNumberValid()) {
                return;
            }
            // The number is returned in the E.164 form the phone view produces.
            data.putExtra("phone", phoneView.getE164Number());
        } else {
            // The trimmed text is both what is checked and what is returned.
            String email = emailView.getText().toString().trim();
            if (!isValidEmail(email)) {
                return;
            }
            data.putExtra("email", email);
        }
        setResult(Activity.RESULT_OK, data);
        finish();
    }
}
