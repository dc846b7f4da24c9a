/*
 * Shows a new-password form and passes the entered password to a presenter, which resets it with
 * either an account plus verification code or a token. The static factories store the inputs in
 * the arguments Bundle. onViewCreated reads them back, binds the presenter and wires the toolbar
 * and button; onStart then asks the presenter for the domain's password rules and group settings.
 * Results return through the contract's view methods: success goes to the listener or a snackbar,
 * and errors go to dialogs or an invalid-link page chosen by error code.
 */
package com.belrazo.mepsdk.profile.password;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.button.MaterialButton;
import com.belrazo.binder.model.entity.GroupObject;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.MXFragment;
import com.belrazo.binder.ui.common.BrandingAlertDialog;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.MXEventManager;
import com.belrazo.binder.ui.util.MXEventRunnable;
import com.belrazo.binder.ui.util.SnackbarUtil;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.isdk.protocol.JsonResponseData;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.widget.MXPasswordView;

public class SetNewPasswordFragment extends MXFragment implements SetNewPasswordContract.View, View.OnClickListener {

    public final static String TAG = "SetNPFragment";

    /**
     * Bundle keys written by the factories and read in onViewCreated; the domain is stored under
     * the literal key "domain" instead.
     */
    private static String accountKey = "account";
    private static String phoneNumberKey = "is_phone_number";
    private static String verificationCodeKey = "verification_code";
    private static String tokenKey = "token";
    private static String fromProfileKey = "from_profile";

    private MaterialButton changeButton;
    /**
     * Filled only in onViewCreated from the arguments, so these are null or false until the view
     * exists.
     */
    private String domain;
    private String account;
    private boolean isPhoneNumber;
    private String verificationCode;
    private MXPasswordView passwordView;
    private SetNewPasswordContract.Presenter presenter;
    /**
     * Set only by the factories, never restored from the Bundle; when it is null, success and
     * session expiry take the activity-based paths.
     */
    private OnSetPasswordListener listener;
    private String token;

    public SetNewPasswordFragment() {
    }

    public interface OnSetPasswordListener {
        public void onResponse(boolean success);
    }

    /**
     * Used for deep-link error codes that match no case; dismissing only closes the dialog and
     * leaves the form in place.
     */
    private void showInvalidLinkDialog(){
        final BrandingAlertDialog.Builder builder = new BrandingAlertDialog.Builder(getContext());
        builder.setTitle(R.string.Invalid_Link)
                .setMessage(R.string.We_could_not_recognize_this_link)
                .setPositiveButton(R.string.Dismiss, null)
                .show();
    }

    /**
     * Leaves the flow entirely: opens the invalid-link page through Navigator.navigateToStack and
     * finishes the current activity. Does nothing once the fragment is detached.
     */
    private void navigateToInvalidLinkPage() {
        if (getActivity() != null) {
            Navigator.navigateToStack(getActivity(), InvalidResetPasswordLinkFragment.class, null);
            getActivity().finish();
        }
    }

    /**
     * Code flow. The listener is kept in a field, not in the Bundle, so a fragment recreated
     * through the empty constructor has a null listener and acts for it as the hosts' listeners
     * do.
     */
    public static SetNewPasswordFragment newInstance(String domain, String account, String verificationCode, boolean isPhoneNumber, boolean fromProfile, OnSetPasswordListener listener) {
        SetNewPasswordFragment fragment = new SetNewPasswordFragment();
        Bundle args = new Bundle();
        args.putString("domain", domain);
        args.putString(accountKey, account);
        args.putBoolean(phoneNumberKey, isPhoneNumber);
        args.putString(verificationCodeKey, verificationCode);
        args.putBoolean(fromProfileKey, fromProfile);
        fragment.setArguments(args);
        fragment.listener = listener;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created here rather than with the view, so the field already exists when onDestroyView
        // calls onViewDestroy.
        presenter = new SetNewPasswordPresenter();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_set_new_password, container, false);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A reset still on its way then reaches no destroyed view.
        presenter.onViewDestroy();
    }

    @Override
    public void onClick(View v) {
        // Only the change button is routed here; taps on any other id are ignored.
        if (v.getId() == R.id.btn_set_new_password_change) {
            passwordView.removeFocus();

            String password = passwordView.getPassword();
            // A failed check shows the view's error and sends nothing to the presenter.
            boolean check = passwordView.checkPassword(password);
            if (!check) {
                passwordView.showError(true);
            } else {
                password = passwordView.getPassword();

                // The code-based reset wins when both account and code are set. The token factory
                // leaves both null, so it falls through to the token branch. If neither pair is
                // usable, for example a token factory given an empty token, the tap does nothing.
                if (!TextUtils.isEmpty(account) && !TextUtils.isEmpty(verificationCode)) {
                    presenter.resetPassword(domain, account, isPhoneNumber, verificationCode, password);
                } else if (!TextUtils.isEmpty(token)) {
                    presenter.resetPassword(domain, token, password);
                }
            }
        }
    }

    @Override
    public void onGetGroupObject(GroupObject groupObject) {
        // A null group keeps the show-password toggle on, and the presenter sends null when the
        // group lookup fails. Only a group whose flag is false turns the toggle off.
        boolean enablePasswordShowButton = true;
        if (groupObject == null || groupObject.isPasswordShowButtonEnabled()) {
            enablePasswordShowButton = true;
        } else {
            enablePasswordShowButton = false;
        }

        passwordView.setPasswordVisibilityToggleEnabled(enablePasswordShowButton);
    }

    @Override
    public void onResetPasswordSuccess() {
        // Without a listener, success is shown as a snackbar on whichever activity the event
        // manager hands over, not on this fragment's view, and the activity is finished.
        if (listener != null) {
            listener.onResponse(true);
        } else {
            MXEventManager.getInstance().addEvent(new MXEventRunnable() {
                @Override
                public void run(Activity activity) {
                    View rootView = activity.findViewById(android.R.id.content);
                    if (rootView == null) {
                        return;
                    }
                    SnackbarUtil.show(rootView, R.string.Your_password_was_successfully_updated, 0);
                }
            });
            // The activity is finished right after the event is queued; showing the snackbar is
            // left to the event manager.
            if (getActivity() != null) {
                getActivity().finish();
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so the rules and group settings are fetched again each time the
        // screen returns. It relies on domain having been read in onViewCreated, which precedes
        // onStart.
        presenter.fetchPasswordRules(domain);
        presenter.fetchGroupObject(domain);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must precede any presenter call: onViewCreate creates the login interactor that
        // fetchPasswordRules and resetPassword use.
        presenter.onViewCreate(this);
        boolean fromProfile = false;
        final Bundle args = getArguments();
        if (args != null) {
            // Missing keys yield null or false. The code-based factory never writes a token, and
            // the token factory leaves account, code and fromProfile unset.
            domain = args.getString("domain", null);
            account = args.getString(accountKey);
            verificationCode = args.getString(verificationCodeKey);
            isPhoneNumber = args.getBoolean(phoneNumberKey, false);
            token = args.getString(tokenKey, null);
            fromProfile = args.getBoolean(fromProfileKey, false);
        }
        Toolbar toolbar = view.findViewById(R.id.toolbar_set_new_password);

        // When true, the toolbar gets a back arrow, a title and, on API 21 and up, a 4dp elevation
        // converted to pixels. Otherwise it gets a close icon with no title, which is always the
        // case for the token flow.
        if (fromProfile) {
            toolbar.setNavigationIcon(R.drawable.mep_btn_back);
            toolbar.setTitle(R.string.Forgot_password);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                toolbar.setElevation(UIDevice.dip2px(getContext(), 4F));
            }
        } else {
            toolbar.setNavigationIcon(R.drawable.ic_close);
            toolbar.setTitle(null);
        }

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null) {
                    // Both icons simply trigger back, so the host activity decides what closing
                    // means.
                    getActivity().onBackPressed();
                }
            }
        });
        passwordView = (MXPasswordView) view.findViewById(R.id.password_view);
        passwordView.setHintText(ApplicationDelegate.getString(R.string.Hint_New_Password));
        passwordView.requestPasswordFocus();
        changeButton = view.findViewById(R.id.btn_set_new_password_change);
        changeButton.setOnClickListener(this);
    }

    @Override
    public void showDeepLinkError(int contentErrorCode, String contentErrorMessage) {
        final BrandingAlertDialog.Builder builder = new BrandingAlertDialog.Builder(getActivity());

        // Codes 401, 404 and 2000 leave the screen for the invalid-link page. Code 3000 shows a
        // retry dialog whose wording depends on connectivity: offline it shows the No Internet
        // Connection pair. Every other code shows the invalid-link dialog and keeps the form.
        switch (contentErrorCode) {
            case 401:
            case 404:
            case 2000:
                navigateToInvalidLinkPage();
                break;
            case 3000:
                int title = -1;
                int msg = -1;
                if (!AndroidUtils.isNetworkAvailable(getActivity())) {
                    title = R.string.No_Internet_Connection;
                    msg = R.string.Please_try_again_once_you_have_a_network_connection;
                } else {
                    title = R.string.Something_went_wrong;
                    msg = R.string.We_re_not_sure_what_happened_but_retrying_may_solve_the_issue;
                }
                builder.setTitle(title)
                        .setMessage(msg)
                        .setPositiveButton(R.string.OK, null);
                builder.show();
                break;
            default:
                showInvalidLinkDialog();
        }
    }

    @Override
    public void showPasswordRules(JsonResponseData responseData) {
        if (passwordView != null) {
            passwordView.setPasswordRuleVos(responseData);
        }
    }

    @Override
    public void showVerificationCodeError(int contentErrorCode, String contentErrorMessage) {
        final BrandingAlertDialog.Builder builder = new BrandingAlertDialog.Builder(getActivity());

        switch (contentErrorCode) {
            // Only 2070 leads to the session-expired dialog. Every other code, including those
            // showDeepLinkError treats as invalid links, gets a generic or no-network dialog, and
            // the user stays on the form.
            case 2070:
                showSessionExpiredDialog();
                break;
            default:
                int title = -1;
                int msg = -1;
                // The network hint is only shown for error code 3000
                if (contentErrorCode == 3000 && !AndroidUtils.isNetworkAvailable(getActivity())) {
                    title = R.string.No_Internet_Connection;
                    msg = R.string.Please_try_again_once_you_have_a_network_connection;
                } else {
                    title = R.string.Something_went_wrong;
                    msg = R.string.We_re_not_sure_what_happened_but_retrying_may_solve_the_issue;
                }
                builder.setTitle(title)
                        .setMessage(msg)
                        .setPositiveButton(R.string.OK, null);
                builder.show();
        }
    }

    /**
     * The button reports false to the listener so the caller can restart verification. Without a
     * listener it asks a ChangePasswordActivity host for the code step again, as that host's
     * listener does; on any other host it only dismisses.
     */
    private void showSessionExpiredDialog() {
        final BrandingAlertDialog.Builder builder = new BrandingAlertDialog.Builder(getContext());
        builder.setTitle(R.string.Session_Expired)
                .setMessage(R.string.Your_session_expired_due_to_inactivity_You_ll_have_to_verify_your_account_again)
                .setPositiveButton(R.string.Send_New_Verification_Code,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (listener != null) {
                                    listener.onResponse(false);
                                } else if (getActivity() instanceof ChangePasswordContract.View2) {
                                    ((ChangePasswordContract.View2) getActivity()).showVerifyVerificationCodeFragment(account, isPhoneNumber, true);
                                }
                            }
                        })
                .show();
    }

    /**
     * Token-based entry stores only the domain and token, so onClick takes the token branch,
     * fromProfile reads as false, and reset failures go to showDeepLinkError.
     */
    public static SetNewPasswordFragment newInstance(String domain, String token, OnSetPasswordListener listener) {
        SetNewPasswordFragment fragment = new SetNewPasswordFragment();
        Bundle args = new Bundle();
        args.putString("domain", domain);
        args.putString(tokenKey, token);
        fragment.setArguments(args);
        fragment.listener = listener;
        return fragment;
    }
}
