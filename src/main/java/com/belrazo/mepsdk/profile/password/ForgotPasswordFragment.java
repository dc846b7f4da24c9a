/*
 * Lets the signed-in user choose whether a password-reset verification code goes to their email or
 * their phone, then requests that code. The presenter is created in onCreate, attached in
 * onViewCreated and detached in onDestroyView. refreshContactOptions loads the current user
 * through the presenter, shows only the usable options and preselects one. The continue button
 * passes the checked choice to the presenter. The presenter then calls back onSendSuccess, which
 * hands off to the host activity's code-entry screen, or showSendError, which shows a dialog.
 */
package com.belrazo.mepsdk.profile.password;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.belrazo.binder.model.entity.Me;
import com.belrazo.binder.ui.base.MXFragment;
import com.belrazo.binder.ui.common.BrandingAlertDialog;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.UserPhoneNumberUtil;
import com.belrazo.isdk.util.TextUtils;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.util.MepAppUtil;

public class ForgotPasswordFragment extends MXFragment implements ForgotPasswordContract.View {
    public static final String TAG = "FPFragment";
    /**
     * Created in onCreate, so it exists before onViewCreated attaches this view and before
     * onDestroyView detaches it.
     */
    private ForgotPasswordContract.Presenter presenter;

    private TextView phoneText;
    private TextView emailText;
    private RadioButton phoneRadio;
    private RadioButton emailRadio;
    private Button continueButton;

    /**
     * Set by refreshContactOptions. The continue handler takes the raw phone number from here,
     * because phoneText holds the display form from UserPhoneNumberUtil.
     */
    private Me loginUser;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new ForgotPasswordPresenter();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_forgot_password, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A code request still on its way then reaches no destroyed view.
        presenter.onViewDestroy();
    }

    @Override
    public void onSendSuccess(String accountName, boolean isPhoneNum) {

        // Only a host activity that implements View2 can move on to code entry; in any other host
        // a success leads nowhere.
        if (getActivity() instanceof ChangePasswordContract.View2) {
            ((ChangePasswordContract.View2) getActivity()).showVerifyVerificationCodeFragment(accountName, isPhoneNum, false);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must come before refreshContactOptions at the end of this method, because the presenter
        // only obtains its interactors in onViewCreate and fetchLoginUserInfo depends on them.
        presenter.onViewCreate(this);
        Toolbar toolbar = view.findViewById(R.id.toolbar_forgot_password);
        toolbar.setNavigationIcon(R.drawable.mep_btn_back);
        toolbar.setTitle(R.string.Forgot_password);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null)
                    getActivity().onBackPressed();
            }
        });

        emailRadio = view.findViewById(R.id.radio_btn_forgot_password_email);
        // Label colour follows system dark mode only from Android 10 (Q) on; older versions always
        // get black text.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && AndroidUtils.isDarkMode(getContext())) {
            emailRadio.setTextColor(Color.WHITE);
        } else {
            emailRadio.setTextColor(Color.BLACK);
        }
        emailText = view.findViewById(R.id.tv_forgot_password_email);

        phoneRadio = view.findViewById(R.id.radio_btn_forgot_password_phone_num);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && AndroidUtils.isDarkMode(getContext())) {
            phoneRadio.setTextColor(Color.WHITE);
        } else {
            phoneRadio.setTextColor(Color.BLACK);
        }
        phoneText = view.findViewById(R.id.tv_forgot_password_phone_num);

        continueButton = view.findViewById(R.id.btn_forgot_password_continue);
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Phone is tested first. If neither radio is checked, as when no option is
                // visible, the click does nothing.
                if (phoneRadio.isChecked()) {
                    String phoneNum = loginUser != null ? loginUser.getPhoneNum() : "";
                    // Email is passed as null so that the presenter takes the SMS path.
                    presenter.fetchVerificationCode(null, phoneNum);
                } else if (emailRadio.isChecked()) {
                    // The address is read back from the label, which refreshContactOptions filled
                    // from the profile. Phone is null so that the presenter takes the email path.
                    String email = emailText.getText().toString();
                    presenter.fetchVerificationCode(email, null);
                }
            }
        });
		
        // This listener and the next keep the two radios mutually exclusive: checking one unchecks
        // the other. They are registered before refreshContactOptions runs, so its preselection
        // also clears the opposite button.
        emailRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked)
                    phoneRadio.setChecked(false);
            }
        });

        phoneRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked)
                    emailRadio.setChecked(false);
            }
        });
        // Runs last, after the presenter is attached and both listeners exist.
        refreshContactOptions();
    }

    @Override
    public void showSendError(int errorCode) {
        BrandingAlertDialog.Builder dialog = new BrandingAlertDialog.Builder(getActivity());
        int title = R.string.Something_went_wrong;
        int message = R.string.We_re_not_sure_what_happened_but_retrying_may_solve_the_issue;
        int buttonName = R.string.OK;

        // Starts from the generic defaults above. Code 3000 switches to the no-connection text
        // only when no network is available; with a network it stays generic. Codes 413 and 429
        // each get their own title and message, with Dismiss in place of OK. Every other code
        // keeps the defaults.
        switch (errorCode) {
            case 3000:
                if (!AndroidUtils.isNetworkAvailable(getActivity())) {
                    title = R.string.No_Internet_Connection;
                    message = R.string.Please_try_again_once_you_have_a_network_connection;
                }

                break;
            case 413:
                title = R.string.Too_Many_Requests;
                message = R.string.Please_wait_60_seconds_before_requesting_a_new_verification_code;
                buttonName = R.string.Dismiss;
                break;
            case 429:
                title = R.string.Too_many_attempts;
                message = R.string.Password_retrieval_has_been_temporarily_disbaled_for_security_reasons;
                buttonName = R.string.Dismiss;
                break;
            default:
        }

        dialog.setTitle(title).setMessage(message).setPositiveButton(buttonName, null);
        dialog.show();
    }

    /**
     * The phone option shows only when the group enables phone sign-up and the stored number
     * passes the E.164 check. The email option shows only when the email is non-empty. If both
     * show, the group's primary setting picks which one is checked; if one shows, it is checked;
     * if neither shows, nothing is checked.
     */
    private void refreshContactOptions() {
        loginUser = presenter.fetchLoginUserInfo();

        String email = loginUser.getEmail();
        // Validity is tested on the raw stored number, while the label below gets the display
        // form.
        boolean isValidPhone = MepAppUtil.isValidE164PhoneNumber(loginUser.getPhoneNum());

        boolean showPhone = presenter.isPhoneNumberEnabled() && isValidPhone;
        phoneRadio.setVisibility(showPhone ? View.VISIBLE : View.GONE);
        phoneText.setVisibility(showPhone ? View.VISIBLE : View.GONE);

        boolean showEmail = !TextUtils.isEmpty(email);
        emailRadio.setVisibility(showEmail ? View.VISIBLE : View.GONE);
        emailText.setVisibility(showEmail ? View.VISIBLE : View.GONE);
        emailText.setText(email);

        phoneText.setText(UserPhoneNumberUtil.getDisplayPhoneNumber(loginUser));
        if (showPhone && showEmail) {
            if (presenter.isPhoneNumberPrimary()) {
                phoneRadio.setChecked(true);
            } else {
                emailRadio.setChecked(true);
            }
        } else {
            if (showEmail) {
                emailRadio.setChecked(true);
            } else if (showPhone) {
                phoneRadio.setChecked(true);
            }
        }
    }

}
