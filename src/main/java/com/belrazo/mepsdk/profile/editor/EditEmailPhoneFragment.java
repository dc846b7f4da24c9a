/*
 * Screen that edits either the user's email address or phone number, as chosen by an edit-type
 * argument. Input watchers enable the continue button only for a valid entry. Pressing it closes
 * the screen through the ActionListener when the value is unchanged; otherwise it asks the
 * presenter to send a verification code, or, for email when the group ignores verification, saves
 * straight away. A successful send opens a VerificationCodeFragment whose VerifySuccessListener
 * reports back to this fragment. Presenter results arrive through the View callbacks, which close
 * the screen, show dialogs, or show inline already-in-use errors.
 */
package com.belrazo.mepsdk.profile.editor;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.google.i18n.phonenumbers.Phonenumber;
import com.belrazo.binder.model.entity.GroupObject;
import com.belrazo.binder.ui.base.MvpFragment;
import com.belrazo.binder.ui.branding.widget.BrandingMaterialButton;
import com.belrazo.binder.ui.branding.widget.BrandingTextInputEditText;
import com.belrazo.binder.ui.branding.widget.BrandingTextInputLayout;
import com.belrazo.binder.ui.common.AlertDialogFragment;
import com.belrazo.binder.ui.common.BrandingAlertDialog;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.StringUtils;
import com.belrazo.core.MEPCoreManager;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.profile.password.VerificationCodeFragment;
import com.belrazo.mepsdk.widget.country.EditPhoneNumberView;

public class EditEmailPhoneFragment extends MvpFragment<EditEmailPhoneContract.Presenter> implements
        EditEmailPhoneContract.View, View.OnClickListener {
    private static final String TAG = "EditEmailPhoneFragment";
    private BrandingTextInputEditText emailEdit;
    private BrandingTextInputLayout emailLayout;
    private TextView info1Text;
    private TextView info2Text;
    private TextView emailErrorText;
    private EditPhoneNumberView phoneNumView;
    private ActionListener actionListener;

    /**
     * Read once, when the fragment object is constructed, from the core manager singleton; its
     * ignoreEmailVerification flag decides whether an email change skips the code step.
     */
    private GroupObject groupObject = MEPCoreManager.getInstance().getGroupManager().getGroupObject();

    /**
     * 0 selects email editing and any other value selects phone editing; the value is replaced in
     * onCreate from the "arg_edit_type" argument.
     */
    private int editType = 0;
    private BrandingMaterialButton continueButton;
    /**
     * Attached only in email mode; phone mode uses the phone view's own watcher instead.
     */
    private TextWatcher textWatcher;

    /**
     * The presenter is created here, so it exists before onViewCreated attaches this view to it.
     */
    public EditEmailPhoneFragment() {
        mPresenter = new EditEmailPhonePresenter();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_edit_email_continue) {
            if (editType == 0) {
                String inputEmail = emailEdit.getText().toString().trim();
                if (TextUtils.equals(inputEmail, getCurrentEmail())) {
                    if (actionListener != null) {
                        actionListener.onBackClicked();
                    }
                } else if (!groupObject.ignoreEmailVerification()) {
                    mPresenter.fetchVerificationCode(inputEmail, null);
                } else if (mPresenter != null) {
                    mPresenter.updateEmail(inputEmail, null);
                }
            } else {
                String phoneNum = phoneNumView.getE164Number();
                // The E.164 form is what gets sent, but the unchanged check compares the
                // international format with "arg_phone", so that argument must be stored in
                // international format for an unchanged number to be detected.
                if (TextUtils.equals(phoneNumView.getInternationalNumber(), getCurrentPhone())) {
                    if (actionListener != null) {
                        actionListener.onBackClicked();
                    }
                } else {
                    // Phone changes always go through a verification code; the group's ignore flag
                    // is only consulted for email.
                    mPresenter.fetchVerificationCode(null, phoneNum);
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before onViewCreated, which branches on editType to pick the title, texts and
        // visible input.
        editType = getArguments().getInt("arg_edit_type");
    }

    @Nullable
    @Override
    public android.view.View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.mep_fragment_edit_email_phone, container, false);
        return mRootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            getActivity().onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSaveSuccess() {
        // Closes the screen, then passes editType so the host can tell whether the email or the
        // phone was saved; nothing happens when no listener is set.
        if (actionListener != null) {
            actionListener.onBackClicked();
            actionListener.showSuccessToast(editType);
        }
    }

    @Override
    public void onSendSuccess(String target, boolean isSMS) {
        // expired is false because a code has just been sent.
        showVerifyVerificationCodeFragment(target, isSMS, false);
    }

    @Override
    public void onViewCreated(@NonNull android.view.View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        AppCompatActivity baseActivity = (AppCompatActivity) getActivity();

        Toolbar toolbar = view.findViewById(R.id.edit_email_toolbar);
        if (baseActivity != null) {
            toolbar.setNavigationOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(android.view.View v) {
                    if (getActivity() != null) {
                        getActivity().onBackPressed();
                    }
                }
            });
        }
        info1Text = view.findViewById(R.id.tv_info_1);
        info2Text = view.findViewById(R.id.tv_info_2);
        emailErrorText = view.findViewById(R.id.tv_email_error);

        emailEdit = view.findViewById(R.id.edit_profile_email);
        emailLayout = view.findViewById(R.id.edit_profile_email_group);

        phoneNumView = view.findViewById(R.id.edit_profile_phone_num);
        phoneNumView.setFragmentManager(getFragmentManager());

        continueButton = view.findViewById(R.id.btn_edit_email_continue);
        continueButton.setOnClickListener(this);

        // The presenter is attached before the watchers and UI exist, so any call it makes back
        // goes to this fragment; its callbacks drop results when the view is null.
        mPresenter.onViewCreate(this);

        if (editType == 0) {
            toolbar.setTitle(R.string.Edit_Email_Address);
            info1Text.setText(R.string.Change_email_address);
            info2Text.setText(getString(R.string.Your_current_email_address_is, getCurrentEmail()));
            phoneNumView.setVisibility(android.view.View.GONE);
            emailLayout.setVisibility(android.view.View.VISIBLE);
        } else {
            toolbar.setTitle(R.string.Edit_Phone_Number);
            info1Text.setText(R.string.Change_phone_number);
            info2Text.setText(getString(R.string.Your_current_phone_number_is, getCurrentPhone()));
            phoneNumView.setVisibility(android.view.View.VISIBLE);
            emailLayout.setVisibility(android.view.View.GONE);
        }

        // Runs last because afterTextChanged touches emailErrorText, emailEdit and emailLayout,
        // which must already be bound.
        addInputWatchers();

    }

    public void setActionListener(ActionListener listener) {
        this.actionListener = listener;
    }


    @Override
    public void showErrorDialog(int error) {
        FragmentActivity activity = getActivity();
        // Returns when the fragment is detached, since the dialog builder needs an activity.
        if (activity == null) {
            return;
        }
        // This code is shown inline on the input field through showAlreadyInUseError rather than
        // as a dialog.
        if (error == 409) {
            showAlreadyInUseError();
            return;
        }
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(activity);
        if (error == 3000) {
            builder.setTitle(R.string.No_Internet_Connection)
                    .setMessage(R.string.Please_try_again_once_you_have_a_network_connection)
                    .setPositiveButton(R.string.OK, this);
        } else if (error == 400) {
            builder.setTitle(R.string.Error)
                    .setMessage(R.string.Character_limit_exceeded)
                    .setPositiveButton(R.string.OK, this);
        } else {
            builder.setTitle(R.string.Something_went_wrong)
                    .setMessage(R.string.We_re_not_sure_what_happened_but_retrying_may_solve_the_issue)
                    .setPositiveButton(R.string.OK, this);
        }

        super.showDialog(builder.create(), "error");
    }

    @Override
    public void showSendError(int error) {
        // Every switch branch assigns all three resource ids, so the builder always receives
        // defined values.
        int title, msg, buttonString;

        if (getActivity() == null) {
            return;
        }
        BrandingAlertDialog.Builder builder = new BrandingAlertDialog.Builder(getActivity());
        switch (error) {
            case 413:
                title = R.string.Too_Many_Requests;
                msg = R.string.Please_wait_60_seconds_before_requesting_a_new_verification_code;
                buttonString = R.string.Dismiss;
                break;
            case 429:
                title = R.string.Too_many_attempts;
                msg = R.string.Identity_verification_has_been_temporarily_disabled_for_security_reasons;
                buttonString = R.string.Dismiss;
                break;
            case 3000: {
                // For this code the message depends on connectivity: with no network the user gets
                // the no-connection text, otherwise the generic retry text.
                if (!AndroidUtils.isNetworkAvailable(getActivity())) {
                    title = R.string.No_Internet_Connection;
                    msg = R.string.Please_try_again_once_you_have_a_network_connection;
                } else {
                    title = R.string.Something_went_wrong;
                    msg = R.string.We_re_not_sure_what_happened_but_retrying_may_solve_the_issue;
                }
                buttonString = R.string.OK;
                break;
            }
            default:
                title = R.string.Something_went_wrong;
                msg = R.string.We_re_not_sure_what_happened_but_retrying_may_solve_the_issue;
                buttonString = R.string.OK;
                break;
        }

        builder.setTitle(title)
                .setMessage(msg)
                .setPositiveButton(buttonString, null);
        builder.show();
    }

    public void showVerifyVerificationCodeFragment(String target, boolean isSMS, boolean expired) {
        FragmentManager fm = getFragmentManager();
        String tag = VerificationCodeFragment.TAG;
        // The tag lookup keeps a second code screen from being stacked. When one already exists,
        // popBackStackImmediate(tag, 0) pops the entries above it and keeps that one.
        if (fm.findFragmentByTag(tag) == null) {
            VerifySuccessListener listener = new VerifySuccessListener(this, fm, isSMS, target);
            VerificationCodeFragment f;
            if (isSMS) {
                f = VerificationCodeFragment.viaSms(null, target, null, 400, expired, listener);
            } else {
                f = VerificationCodeFragment.viaEmail(null, target, null, 300, expired, listener);
            }
            // The fragment goes into the layout_fragment container and onto the back stack under
            // the same tag, which lets the branch above find it by name and lets
            // VerifySuccessListener remove it with popBackStack.
            fm.beginTransaction()
                    .add(R.id.layout_fragment, f, tag)
                    .addToBackStack(tag)
                    .commit();
        } else {
            fm.popBackStackImmediate(tag, 0);
        }
    }

    private String getCurrentEmail() {
        // Returns "" when the argument is absent, so the unchanged check then matches only empty
        // input.
        if (getArguments() != null && getArguments().containsKey("arg_email")) {
            return getArguments().getString("arg_email");
        }
        return "";
    }

    private String getCurrentPhone() {
        if (getArguments() != null && getArguments().containsKey("arg_phone")) {
            return getArguments().getString("arg_phone");
        }
        return "";
    }

    private void addInputWatchers() {
        textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String text = s.toString();
                // Valid means non-empty and passing isValidEmail on the trimmed text;
                // whitespace-only input passes the isEmpty check but is then tested as "".
                boolean valid = !TextUtils.isEmpty(text) && StringUtils.isValidEmail(text.trim());
                if (continueButton != null)
                    continueButton.setEnabled(valid);

                // Each edit clears any inline already-in-use error that showAlreadyInUseError set,
                // on the text, the layout and the edit field.
                emailErrorText.setVisibility(android.view.View.GONE);
                emailEdit.setCustomErrorEnabled(false);
                emailLayout.setCustomErrorEnabled(false);
            }
        };


        if (editType == 0) {
            emailEdit.addTextChangedListener(textWatcher);
        } else {
            phoneNumView.setPhoneNumberWatcher(new EditPhoneNumberView.PhoneNumberWatcher() {
                @Override
                public void onPhoneNumberChanged(Phonenumber.PhoneNumber phoneNumber) {
                    // Each change clears the phone error set by showAlreadyInUseError, and the
                    // button follows the phone view's own validity check.
                    phoneNumView.setErrorEnabled(false);
                    if (continueButton != null)
                        continueButton.setEnabled(phoneNumView.isPhoneNumberValid());
                }
            });
        }
    }

    /**
     * Saves the phone number (viaSms) or email address that the verification code was sent to.
     */
    final void saveVerified(String contact, boolean viaSms, String verificationCode) {
        // Without a presenter the verified value is silently dropped.
        if (mPresenter == null) {
            return;
        }
        // The channel the code went to decides which field is updated; the contact is the address
        // or number the code was sent to.
        if (viaSms) {
            mPresenter.updatePhone(contact, verificationCode);
        } else {
            mPresenter.updateEmail(contact, verificationCode);
        }
    }

    final void showAlreadyInUseError() {
        // In email mode the error uses the separate text view plus red custom-error styling on
        // both layout and edit field, which the text watcher resets on the next edit; in phone
        // mode the phone view shows the error itself.
        if (editType == 0) {
            emailErrorText.setText(getString(R.string.Email_address_already_in_use));
            emailErrorText.setVisibility(android.view.View.VISIBLE);
            emailLayout.setCustomErrorColor(getResources().getColor(R.color.warning_red));
            emailLayout.setCustomErrorEnabled(true);
            emailEdit.setCustomErrorColor(getResources().getColor(R.color.warning_red));
            emailEdit.setCustomErrorEnabled(true);
        } else {
            phoneNumView.setError(getString(R.string.Phone_number_already_in_use));
        }
    }

    /**
     * Callbacks to the hosting screen: onBackClicked is used both for unchanged input and after a
     * save, and showSuccessToast receives the edit type.
     */
    public interface ActionListener {

        void onBackClicked();

        void showSuccessToast(int type);

    }
}
