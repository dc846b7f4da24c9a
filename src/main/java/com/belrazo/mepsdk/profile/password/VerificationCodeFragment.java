/*
 * Drives a screen where the user types a verification code sent by email or SMS. It passes view
 * events to a VerificationCodeContract presenter and reacts to its callbacks. The factory methods
 * pack the contact, domain, token and an action number into arguments; onCreate reads them and
 * builds an email or phone presenter, and onViewCreated wires the code input and resend link,
 * registers with the presenter and can ask for a code at once. For action 200 a complete code
 * looks up organisations and the result goes to OnGetOrgListListener; other actions verify the
 * code and report success to OnVerifySuccessListener with the group fetched in onStart. A Handler
 * times the SMS resend countdown and the pauses before each listener call.
 */
package com.belrazo.mepsdk.profile.password;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;

import com.belrazo.binder.model.entity.BizGroupMember;
import com.belrazo.binder.model.entity.GroupObject;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.MXFragment;
import com.belrazo.binder.ui.common.BrandingAlertDialog;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.util.UserPhoneNumberUtil;
import com.belrazo.core.MEPCoreManager;
import com.belrazo.mepsdk.MEPClient;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.widget.MXVerifyCodeView;
import com.belrazo.util.Log;

import java.util.List;

public class VerificationCodeFragment extends MXFragment implements VerificationCodeContract.View
{
    /**
     * Argument key; when true, onViewCreated calls requestVerificationCode right after the
     * presenter has the view, so a code is requested without a tap.
     */
    public static final String EXTRA_AUTO_SEND = "arg_auto_send";
    public static final String TAG = "VerificationCodeFragment";
    private VerificationCodeContract.Presenter presenter;
    private String contact;
    private TextView sendCodeView;
    private TextView sentView;
    private TextView countdownView;
    private TextView errorView;
    private View confirmedView;
    private MXVerifyCodeView verifyCodeView;
    private boolean autoSend = false;
    /**
     * Bound to the looper of the thread that constructs the fragment; every countdown tick and
     * delayed listener call is posted here.
     */
    private final Handler handler = new Handler();
    /**
     * The running SMS countdown. enableResendCodeView sets it to null, and CountdownTask checks
     * it, so a stopped countdown does not post itself again.
     */
    private Runnable countdownTask = null;
    /**
     * Picks the toolbar title, the subtitle, the request and verify calls (global look-up for 200,
     * requestCode or verifyCode otherwise) and the 429 alert text. onCreate replaces this default
     * with the argument, which is 0 if the key is absent.
     */
    private int verificationAction = 100;
    private String domain;
    /**
     * Set asynchronously by onStart; it can still be null when showVerifySuccess passes it on.
     */
    private GroupObject groupObject;

    private OnVerifySuccessListener verifySuccessListener;
    private OnGetOrgListListener getOrgListListener;

    /**
     * Builds the organisation look-up variant: the action is always 200 and no token or auto-send
     * flag is stored. The contact goes under the phone key when viaSms is true, otherwise under
     * email. The domain key is left out when domain is empty, so onStart skips the group refresh.
     * The listener is kept in a field, not in the bundle, so a copy the system recreates from
     * arguments has no listener.
     */
    public static VerificationCodeFragment newInstance(String domain, String contactInfo, boolean viaSms, OnGetOrgListListener listener) {
        VerificationCodeFragment instance = new VerificationCodeFragment();
        Bundle args = new Bundle();
        if (!TextUtils.isEmpty(domain)) {
            args.putString("domain", domain);
        }
        if (viaSms) {
            args.putString("phone", contactInfo);
        } else {
            args.putString("email", contactInfo);
        }
        args.putInt("verification_code_action", 200);
        instance.setArguments(args);
        instance.getOrgListListener = listener;
        return instance;
    }

    /**
     * Verification variant with an action chosen by the caller. The domain is stored even when
     * empty, and notifyOnSend becomes EXTRA_AUTO_SEND.
     */
    public static VerificationCodeFragment viaEmail(String domain, String email, String token, int verificationAction,
                                                    boolean notifyOnSend, OnVerifySuccessListener listener) {
        VerificationCodeFragment instance = new VerificationCodeFragment();
        Bundle arguments = new Bundle();
        arguments.putString("domain", domain);
        arguments.putString("email", email);
        arguments.putString("qr_token", token);
        arguments.putInt("verification_code_action", verificationAction);
        arguments.putBoolean(EXTRA_AUTO_SEND, notifyOnSend);
        instance.setArguments(arguments);
        instance.verifySuccessListener = listener;
        return instance;
    }

    /**
     * Same as viaEmail, but the contact goes under the phone key, so onCreate builds the phone
     * presenter.
     */
    public static VerificationCodeFragment viaSms(String domain, String phoneNumber, String token, int verificationAction,
                                                  boolean notifyOnSend, OnVerifySuccessListener listener) {
        VerificationCodeFragment instance = new VerificationCodeFragment();
        Bundle arguments = new Bundle();
        arguments.putString("domain", domain);
        arguments.putString("phone", phoneNumber);
        arguments.putString("qr_token", token);
        arguments.putInt("verification_code_action", verificationAction);
        arguments.putBoolean(EXTRA_AUTO_SEND, notifyOnSend);
        instance.setArguments(arguments);
        instance.verifySuccessListener = listener;
        return instance;
    }

    /**
     * For SMS it hides the resend link and starts a fresh 60-second CountdownTask, first removing
     * any running one so that two never tick together. For email there is no countdown: the sent
     * notice shows, and after 2000 ms enableResendCodeView brings the link back.
     */
    @Override
    public void disableResendCodeView() {
        if (presenter.isViaSms()) {
            sendCodeView.setVisibility(View.GONE);
            sendCodeView.setEnabled(false);

            countdownView.setVisibility(View.VISIBLE);
            handler.removeCallbacks(countdownTask);
            countdownTask = new CountdownTask();
            handler.post(countdownTask);
        } else {
            sendCodeView.setVisibility(View.GONE);
            sendCodeView.setEnabled(false);
            countdownView.setVisibility(View.GONE);
            sentView.setVisibility(View.VISIBLE);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    enableResendCodeView();
                }
            }, 2000L);
        }
    }

    /**
     * Undoes disableResendCodeView. Nulling countdownTask after removing it also stops a tick that
     * is already running from posting again.
     */
    @Override
    public void enableResendCodeView() {
        if (presenter.isViaSms()) {
            handler.removeCallbacks(countdownTask);
            countdownTask = null;
            countdownView.setVisibility(View.GONE);

            sendCodeView.setVisibility(View.VISIBLE);
            sendCodeView.setEnabled(true);
        } else {
            countdownView.setVisibility(View.GONE);
            sentView.setVisibility(View.GONE);
            sendCodeView.setVisibility(View.VISIBLE);
            sendCodeView.setEnabled(true);
        }
    }

    /**
     * Email wins: the phone key is read only when the email argument is empty. If both are empty,
     * or there are no arguments, presenter stays null and onViewCreated backs out of the screen.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle arguments = getArguments();
        if (arguments != null) {
            domain = arguments.getString("domain");
            verificationAction = arguments.getInt("verification_code_action");
            String qrToken = arguments.getString("qr_token");
            autoSend = arguments.getBoolean(EXTRA_AUTO_SEND, false);
            contact = arguments.getString("email");
            if(!TextUtils.isEmpty(contact))
                presenter = VerificationCodePresenter.newForEmail(domain, contact, qrToken);
            else {
                contact = arguments.getString("phone");
                if(!TextUtils.isEmpty(contact))
                    presenter = VerificationCodePresenter.newForPhone(domain, contact, qrToken);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_verify_verification_code, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the SMS countdown so it no longer writes into views that are gone.
        handler.removeCallbacks(countdownTask);
        // A code request still on its way then reaches no destroyed view.
        if (presenter != null) {
            presenter.onViewDestroy();
        }
    }

    /**
     * Shows the confirmed notice and locks input. After 1500 ms it passes the list to the listener
     * given to newInstance, if there is one.
     */
    @Override
    public void onGetOrgList(final List<String> orgList) {
        confirmedView.setVisibility(View.VISIBLE);
        verifyCodeView.setEnabled(false);
        sendCodeView.setEnabled(false);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getOrgListListener != null) {
                    getOrgListListener.onGetOrgList(orgList);
                }
            }
        }, 1500L);
    }

    /**
     * Refreshes the group for the domain on every start. Errors are ignored and leave groupObject
     * unchanged.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (!TextUtils.isEmpty(domain)) {
            MEPCoreManager.getInstance().getGroupManager().refreshMockGroup(domain, new Interactor.Callback<GroupObject>() {
                @Override
                public void onError(int code, String error) {
                    // do nothing
                }

                @Override
                public void onCompleted(GroupObject obj) {
                    groupObject = obj;
                }
            });
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final Activity activity = getActivity();

        // A null presenter means onCreate found no contact, so the screen backs out before any
        // view setup that would use it.
        if (presenter == null) {
            if (activity != null) {
                activity.onBackPressed();
            }
            return;
        }
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar_verify_verification_code);
        TextView subtitleView = (TextView) view.findViewById(R.id.tv_verify_verification_code_subtitle);
        verifyCodeView = (MXVerifyCodeView) view.findViewById(R.id.verify_code_view);
        confirmedView = view.findViewById(R.id.tv_verify_verification_code_confirmed);
        sendCodeView = (TextView) view.findViewById(R.id.tv_verify_verification_code_send);
        countdownView = (TextView) view.findViewById(R.id.tv_verify_verification_code_count_backwards);
        sentView = (TextView) view.findViewById(R.id.tv_verify_verification_code_sent);
        errorView = (TextView) view.findViewById(R.id.tv_verify_verification_code_error);

        boolean isLinked = MEPClient.isLinked();
        // Action 300 and action 400 get the edit titles, and 100 gets the forgot-password title
        // only while MEPClient.isLinked(); every other case has no title. The 4dp elevation is set
        // only from API 21 up, where setElevation exists.
        if (verificationAction == 300) {
            toolbar.setTitle(R.string.Edit_Email_Address);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                toolbar.setElevation(UIDevice.dip2px(getContext(), 4f));
            }
        } else if (verificationAction == 400) {
            toolbar.setTitle(R.string.Edit_Phone_Number);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                toolbar.setElevation(UIDevice.dip2px(getContext(), 4f));
            }
        } else if (isLinked && verificationAction == 100) {
            toolbar.setTitle(R.string.Forgot_password);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                toolbar.setElevation(UIDevice.dip2px(getContext(), 4f));
            }
        } else {
            toolbar.setTitle(null);
        }
        toolbar.setNavigationIcon(R.drawable.mep_btn_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null) {
                    getActivity().onBackPressed();
                }
            }
        });

        // Focusing the input while it shows an error clears it, so the next code starts from
        // empty.
        verifyCodeView.setOnChildFocusChangeListener(new MXVerifyCodeView.OnChildFocusChangeListener() {
            @Override
            public void onChildFocusChange(boolean isFocus) {
                if (isFocus && verifyCodeView.hasError()) {
                    refreshVerifyCodeView();
                }
            }
        });

        verifyCodeView.setOnCodeChangeListener(new MXVerifyCodeView.OnCodeChangeListener() {
            @Override
            public void onCodeChanged(String text, String code) {
                errorView.setVisibility(View.GONE);
                // A partial code only clears the error mark. When the length reaches getmEtNumber,
                // the input and resend link are disabled until a presenter callback turns them
                // back on, and the code is sent: for action 200 to the organisation look-up with
                // the contact as email or phone, otherwise to verifyCode.
                if (code.length() != verifyCodeView.getmEtNumber()) {
                    verifyCodeView.setErrorEnabled(false);
                } else {
                    verifyCodeView.setEnabled(false);
                    sendCodeView.setEnabled(false);
                    if (verificationAction == 200) {
                        final String email = presenter.isViaSms() ? null : contact;
                        final String phoneNumber = presenter.isViaSms() ? contact : null;
                        final String packageName = ApplicationDelegate.getPackageName();
                        presenter.lookUpOrgsByEmailOrPhoneNumber(domain, email, phoneNumber, code, packageName);
                    } else {
                        presenter.verifyCode(code);
                    }
                }
            }
        });

        // Same branching as requestVerificationCode, but the typed code is not cleared first.
        sendCodeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (verificationAction == 200) {
                    final String email = presenter.isViaSms() ? null : contact;
                    final String phoneNumber = presenter.isViaSms() ? contact : null;
                    presenter.fetchGlobalVerificationCode(domain, email, phoneNumber);
                } else {
                    // Action 100 requests code type 2; every other action except 200 requests type
                    // 0.
                    int codeType = 0;
                    if (verificationAction == 100) {
                        codeType = 2;
                    }
                    presenter.requestCode(codeType);
                }
            }
        });

        // For SMS the number is shown in international format; an email address is shown as it is.
        final String formattedPhone = presenter.isViaSms() ? UserPhoneNumberUtil.formatInternational(contact) : contact;
        if (verificationAction == 200) {
            subtitleView.setText(getString(R.string.Access_your_Portal_URL_by_entering_the_verification_code, formattedPhone));
        } else {
            subtitleView.setText(getString(R.string.We_just_sent_a_verification_code_to_your_email, formattedPhone));
        }

        verifyCodeView.setFocusable(true);
        refreshVerifyCodeView();

        // SMS opens with the 60-second countdown already running; email opens with the resend link
        // enabled.
        if (presenter.isViaSms()) {
            disableResendCodeView();
        } else {
            enableResendCodeView();
        }
        // The presenter gets the view before any auto-send, so the request's callbacks have a view
        // to reach.
        presenter.onViewCreate(this);
        if (autoSend) {
            requestVerificationCode();
        }
    }

    @Override
    public void refreshVerifyCodeView() {
        // The null checks let this run through requestVerificationCode before onViewCreated has
        // bound the views.
        if (verifyCodeView != null) {
            verifyCodeView.cleanText();
            verifyCodeView.setEnabled(true);
            verifyCodeView.setErrorEnabled(false);
        }
        if (errorView != null) {
            errorView.setVisibility(View.GONE);
        }
        if (confirmedView != null) {
            confirmedView.setVisibility(View.GONE);
        }

        if (sentView != null) {
            sentView.setVisibility(View.GONE);
        }
    }

    /**
     * Public way to ask for a new code. It clears the input first and does nothing more while
     * presenter is null.
     */
    public void requestVerificationCode() {
        refreshVerifyCodeView();
        if (presenter != null) {
            if (verificationAction == 200) {
                final String email = presenter.isViaSms() ? null : contact;
                final String phoneNumber = presenter.isViaSms() ? contact : null;
                presenter.fetchGlobalVerificationCode(domain, email, phoneNumber);
            } else {
                int codeType = 0;
                if (verificationAction == 100) {
                    codeType = 2;
                }
                presenter.requestCode(codeType);
            }
        }
    }

    @Override
    public void showCodeError() {
        // Marks the input as wrong but keeps it enabled so the user can retype. The expired-code
        // and wrong-code errors both end here.
        verifyCodeView.setErrorEnabled(true);
        verifyCodeView.setEnabled(true);
    }

    @Override
    public void showExpiredCodeError() {
        errorView.setText(R.string.Code_is_no_longer_valid_Please_request_a_new_code_to_continue);
        errorView.setVisibility(View.VISIBLE);
        showCodeError();
    }

    @Override
    public void showGenericError(int errorCode) {
        // 413: too many code requests, 429: too many verification attempts
        if (errorCode == 413) {
            showAlertDialog(R.string.Too_Many_Requests,
                    R.string.Please_wait_60_seconds_before_requesting_a_new_verification_code,
                    R.string.OK);
        } else if (errorCode == 429) {
            // For 429 the message depends on the action. Actions 300 and 400 share one text with
            // any action not listed.
            if (verificationAction == 100) {
                showAlertDialog(R.string.Too_many_attempts, R.string.Password_retrieval_has_been_temporarily_disbaled_for_security_reasons, R.string.Dismiss);
            } else if (verificationAction == 200) {
                showAlertDialog(R.string.Too_many_attempts, R.string.Portal_URL_has_been_temporarily_disabled_for_security_reason, R.string.Dismiss);
            } else if (verificationAction == 300 || verificationAction == 400) {
                showAlertDialog(R.string.Too_many_attempts, R.string.Identity_verification_has_been_temporarily_disabled_for_security_reasons, R.string.Dismiss);
            } else {
                showAlertDialog(R.string.Too_many_attempts, R.string.Identity_verification_has_been_temporarily_disabled_for_security_reasons, R.string.Dismiss);
            }
        } else {
            showAlertDialog(R.string.Something_went_wrong,
                    R.string.We_re_not_sure_what_happened_but_retrying_may_solve_the_issue,
                    R.string.OK);
        }
    }

    @Override
    public void showNetworkError() {
        showAlertDialog(R.string.No_Internet_Connection,
                R.string.Please_try_again_once_you_have_a_network_connection,
                R.string.OK);
    }

    @Override
    public void showVerifyFailed() {
        // Turns the input and resend link back on after onCodeChanged disabled them. It neither
        // clears the typed code nor shows an error.
        verifyCodeView.setEnabled(true);
        sendCodeView.setEnabled(true);
    }

    @Override
    public void showVerifySuccess(final String token, final BizGroupMember apprentice) {
        // Locks the screen, then after 1500 ms passes the token, member and group to the verify
        // listener. groupObject is read when the delay ends, so a refresh that finishes during the
        // pause is included.
        confirmedView.setVisibility(View.VISIBLE);
        verifyCodeView.setEnabled(false);
        sendCodeView.setEnabled(false);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "showVerifySuccess(), mGroupObject={}, member={}", groupObject, apprentice);
                if (verifySuccessListener != null) {
                    verifySuccessListener.onVerifySuccess(groupObject, token, apprentice);
                }
            }
        }, 1500L);
    }


    @Override
    public void showWrongCodeError() {
        errorView.setText(R.string.Incorrect_verification_code_Please_try_again);
        errorView.setVisibility(View.VISIBLE);
        showCodeError();
    }

    /**
     * Does nothing while the fragment is detached. The button is given no listener.
     */
    private void showAlertDialog(int title, int message, int buttonText) {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        BrandingAlertDialog.Builder builder = new BrandingAlertDialog.Builder(activity);
        builder.setTitle(title)
                .setMessage(message)
                .setPositiveButton(buttonText, null);
        builder.show();
    }

    /**
     * Each run shows the seconds left and posts again after 1000 ms, so a new task shows 60 down
     * to 1 over about a minute; the next run, at 0, calls enableResendCodeView. It reposts through
     * the countdownTask field rather than itself, so it stops once that field is null.
     */
    private final class CountdownTask implements Runnable {
        private int secondsLeft = 60;

        @Override
        public void run() {
            if (secondsLeft <= 0) {
                enableResendCodeView();
            } else {
                if (countdownView != null) {
                    countdownView.setText(getResources().getString(R.string.Resend_in_xs, secondsLeft));
                }
                secondsLeft--;
                if (countdownTask != null) {
                    handler.postDelayed(countdownTask, 1000);
                }
            }
        }
    }

    /**
     * Gets the organisation list from an action 200 look-up, 1500 ms after onGetOrgList.
     */
    public interface OnGetOrgListListener {
        void onGetOrgList(List<String> orgList);
    }

    /**
     * Gets the result of a successful verification. group is null if the onStart refresh failed or
     * has not finished.
     */
    public interface OnVerifySuccessListener {
        void onVerifySuccess(GroupObject group, String token, BizGroupMember apprentice);
    }
}
