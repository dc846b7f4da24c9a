/*
 * Runs a password entry screen whose submit button and forgot-password link forward to a
 * VerifyPasswordPresenter set through setPresenter. onViewCreated installs the toolbar as the
 * action bar and sets up the password field and its listeners. Typing clears the field error and
 * enables submit only while there is text, and showPasswordError puts an icon-led message on the
 * field. setPresenter must be called before the user clicks, since onClick uses the presenter
 * directly.
 */
package com.belrazo.mepsdk.profile.password;

import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.textfield.TextInputLayout;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.MXFragment;
import com.belrazo.binder.ui.branding.widget.BrandingTextView;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.core.MEPCoreManager;
import com.belrazo.mepsdk.R;

public class VerifyPasswordFragment extends MXFragment implements View.OnClickListener, TextWatcher {

    private BrandingTextView forgotPasswordView;
    private TextInputLayout passwordLayout;
    private VerifyPasswordPresenter presenter;
    private EditText passwordEditText;
    private Button submitButton;

    void setPresenter(VerifyPasswordPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onClick(View view) {
        // The submit button and the forgot link share this listener and are told apart by view id.
        // Only the forgot path hides the keyboard.
        final int viewId = view.getId();
        if (viewId == R.id.verifyPasswordButton) {
            presenter.onVerifyPassword(passwordEditText.getText().toString());
        } else if (viewId == R.id.verifyForgotPassword) {
            AndroidUtils.hideSoftKeyboard(getContext(), view);
            presenter.onForgotPassword();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.mep_fragment_verify_password, container, false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();
        switch (id) {
            // The up arrow goes to presenter.onBack and is consumed even when no presenter is set.
            case android.R.id.home:
                if (presenter != null) {
                    presenter.onBack();
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (passwordLayout != null) {
            passwordLayout.setErrorEnabled(false);
        }
        // Keeps submit enabled only while the field has text. The isEnabled checks skip calls that
        // would not change the state.
        if (TextUtils.isEmpty(passwordEditText.getText()) || TextUtils.isEmpty(passwordEditText.getText())) {
            if (submitButton.isEnabled()) {
                submitButton.setEnabled(false);
            }
        } else {
            if (!submitButton.isEnabled()) {
                submitButton.setEnabled(true);
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void afterTextChanged(Editable editable) {

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final AppCompatActivity activity = (AppCompatActivity) getActivity();
        if (activity != null) {
            Toolbar toolbar = (Toolbar) view.findViewById(R.id.verifyPasswordToolbar);
            activity.setSupportActionBar(toolbar);

            ActionBar actionBar = activity.getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
                setHasOptionsMenu(true);
            }
        }

        passwordLayout = (TextInputLayout) view.findViewById(R.id.verifyPasswordTextLayout);
        // The visibility toggle follows the setting on the group held by the core manager.
        passwordLayout.setPasswordVisibilityToggleEnabled(MEPCoreManager.getInstance().getGroupManager().getGroupObject().isPasswordShowButtonEnabled());
        passwordEditText = (EditText) view.findViewById(R.id.verifyPasswordEditText);
        passwordEditText.addTextChangedListener(this);

        submitButton = (Button) view.findViewById(R.id.verifyPasswordButton);
        submitButton.setOnClickListener(this);
        forgotPasswordView = (BrandingTextView) view.findViewById(R.id.verifyForgotPassword);
        forgotPasswordView.setOnClickListener(this);
    }

    void showPasswordError() {
        if (passwordLayout != null) {
            // the leading "icon" placeholder is replaced by the error icon
            String errorMessage = "icon  " + ApplicationDelegate.getString(R.string.Password_is_incorrect);
            SpannableString spannable = new SpannableString(errorMessage);
            ImageSpan imageSpan = new ImageSpan(getContext(), R.drawable.verify_password_error_icon, ImageSpan.ALIGN_BASELINE);
            // Characters 0 to 4 are the placeholder word; the two spaces after it keep the image
            // apart from the message text.
            spannable.setSpan(imageSpan, 0, 4, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            passwordLayout.setErrorTextAppearance(R.style.TextInputErrorTextAppearance);
            passwordLayout.setError(spannable);
        }
    }

    /**
     * The host implements this to receive the three user actions: submit, forgot password and
     * back.
     */
    interface VerifyPasswordPresenter {
        void onVerifyPassword(String password);

        void onForgotPassword();

        void onBack();
    }
}
