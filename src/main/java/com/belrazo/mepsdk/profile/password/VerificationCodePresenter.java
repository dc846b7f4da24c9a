/*
 * Drives a verification-code screen by sending codes, checking a typed code and looking up
 * organizations for an email or phone number. Each public action first shows progress on the
 * attached view, then hands an Interactor.Callback to the LoginInteractor, and the callback hides
 * progress and updates the view when the result arrives. Every view access is guarded by an mView
 * null check, because a callback can arrive after the view has detached. Instances come only from
 * newForPhone or newForEmail, which fill exactly one of email and phoneNumber; requestCode and
 * verifyCode then pick the email or SMS route from whichever is set.
 */
package com.belrazo.mepsdk.profile.password;

import android.text.TextUtils;

import com.belrazo.binder.model.entity.BizGroupMember;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.LoginInteractor;
import com.belrazo.binder.ui.base.MvpPresenterBase;
import com.belrazo.sdk.common.impl.InteractorFactory;
import com.belrazo.util.Log;

import java.util.List;

final class VerificationCodePresenter extends MvpPresenterBase<VerificationCodeContract.View, Void>
        implements VerificationCodeContract.Presenter {
    private static final String TAG = "a";

    private String domain;
    private final String email;
    private final String phoneNumber;
    private final String appId;

    /**
     * Fixed at construction; it only reports which channel the presenter was built for and is
     * never changed afterwards.
     */
    private boolean viaSms = false;
    /**
     * Created once per presenter from the shared InteractorFactory, and every network call of this
     * class goes through it.
     */
    private final LoginInteractor loginInteractor =
            InteractorFactory.getInstance().makeLoginInteractor();

    private VerificationCodePresenter(String domain, String email, String phoneNumber,
                                      String appId) {
        this.domain = domain;
        this.email = email;
        this.phoneNumber = phoneNumber;
        this.appId = appId;

        // True only when there is no email but there is a phone number: newForPhone("d", "555",
        // "x") gives true, while newForEmail always passes a null phone number and so gives false.
        this.viaSms = TextUtils.isEmpty(email) && !TextUtils.isEmpty(phoneNumber);
    }

    @Override
    public void initialize(Void arg) {
    }

    @Override
    public void cleanup() {
        super.cleanup();
    }

    @Override
    public void fetchGlobalVerificationCode(String domain, String email, String phoneNumber) {
        Log.d(TAG, "fetchGlobalVerificationCode(), domain={}, email={}, phoneNumber={}",
                domain, email, phoneNumber);
        if (mView != null) {
            mView.showProgress();
        }

        loginInteractor.fetchGlobalVerificationCode(domain, email, phoneNumber, new Interactor.Callback<Void>() {

            @Override
            public void onCompleted(Void result) {
                Log.d(TAG, "fetchGlobalVerificationCode() onComplete");
                if (mView != null) {
                    mView.hideProgress();
                    mView.refreshVerifyCodeView();
                    // After a successful send the resend control is disabled; the error path
                    // enables it again so the user can retry.
                    mView.disableResendCodeView();
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                Log.e(TAG, "fetchGlobalVerificationCode() onError, errorCode={}, " +
                        "message={}", errorCode, errorMsg);
                if (mView != null) {
                    mView.hideProgress();
                    // Error code 3000 is shown through showNetworkError; any other code goes to
                    // showGenericError with the code itself.
                    if (errorCode == 3000) {
                        mView.showNetworkError();
                    } else {
                        mView.showGenericError(errorCode);
                    }
                    mView.refreshVerifyCodeView();
                    mView.enableResendCodeView();
                }
            }
        });
    }

    @Override
    public boolean isViaSms() {
        return viaSms;
    }

    @Override
    public void lookUpOrgsByEmailOrPhoneNumber(String domain, String email, String phoneNumber, String code, String appId) {
        Log.d(TAG, "lookUpOrgsByEmailOrPhoneNumber(), domain={}, email={}, phoneNumber={}, appId={}",
                domain, email, phoneNumber, appId);
        if (mView != null) {
            mView.showProgress();
        }
        loginInteractor.lookUpOrgsByEmailOrPhoneNumber(domain, email, phoneNumber, code, appId, new Interactor.Callback<List<String>>() {
            @Override
            public void onCompleted(List<String> orgIds) {
                Log.d(TAG, "lookUpOrgsByEmailOrPhoneNumber() onCompleted");
                if (mView != null) {
                    mView.hideProgress();
                    mView.onGetOrgList(orgIds);
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                Log.e(TAG, "lookUpOrgsByEmailOrPhoneNumber() onError, errorCode={}, message={}", errorCode, errorMsg);
                if (mView == null) return;

                mView.hideProgress();
                // showVerifyFailed runs for every error, and then exactly one branch adds the
                // detail: 400 gives the wrong-code message, 2070 the expired-code message, 3000
                // the network message plus showCodeError, and anything else the generic message
                // plus showCodeError.
                mView.showVerifyFailed();
                if (errorCode == 400) {
                    mView.showWrongCodeError();
                } else if (errorCode == 2070) {
                    mView.showExpiredCodeError();
                } else if (errorCode == 3000) {
                    mView.showNetworkError();
                    mView.showCodeError();
                } else {
                    mView.showGenericError(errorCode);
                    mView.showCodeError();
                }
            }
        });
    }

    @Override
    public void onViewCreate(VerificationCodeContract.View view) {
        super.onViewCreate(view);
    }

    @Override
    public void onViewDestroy() {
        super.onViewDestroy();
    }

    @Override
    public void requestCode(int codeType) {
        if (mView != null) {
            mView.showProgress();
        }

        // One callback object serves both the email and the SMS branch below, so both routes
        // update the view the same way.
        Interactor.Callback<Void> resetPasswordCallback = new Interactor.Callback<Void>() {

            @Override
            public void onCompleted(Void result) {
                if (mView == null) return;
                mView.hideProgress();
                mView.refreshVerifyCodeView();
                mView.disableResendCodeView();
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                if (mView == null) return;
                mView.hideProgress();
                if (errorCode == 3000) {
                    mView.showNetworkError();
                } else {
                    mView.showGenericError(errorCode);
                }
                mView.refreshVerifyCodeView();
                mView.enableResendCodeView();
            }
        };

        // Email takes precedence over phone number; when both are empty neither branch runs,
        // nothing is sent and no callback fires.
        if (!TextUtils.isEmpty(email)) {
            loginInteractor.sendLocalEmailCode(domain, null, email, appId, codeType, resetPasswordCallback);
        } else if (!TextUtils.isEmpty(phoneNumber)) {
            loginInteractor.sendLocalSmsCode(domain, null, phoneNumber, appId, codeType, resetPasswordCallback);
        }
    }

    @Override
    public void verifyCode(final String code) {
        if (mView != null) {
            mView.showProgress();
        }

        // Same error mapping as in lookUpOrgsByEmailOrPhoneNumber, so the two verification paths
        // show identical messages for identical codes.
        Interactor.Callback<BizGroupMember> verifyCallback = new Interactor.Callback<BizGroupMember>() {

            @Override
            public void onCompleted(BizGroupMember result) {
                Log.d(TAG, "verifyCode() onCompleted, member={}", result);
                if (mView != null) {
                    mView.hideProgress();
                    // The entered code is passed back together with the member, so the view still
                    // has the code after verification succeeds.
                    mView.showVerifySuccess(code, result);
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                Log.w(TAG, "verifyCode() onError, errorCode={}, message={}", errorCode, errorMsg);
                if (mView == null) return;

                mView.hideProgress();
                mView.showVerifyFailed();
                if (errorCode == 400) {
                    mView.showWrongCodeError();
                } else if (errorCode == 2070) {
                    mView.showExpiredCodeError();
                } else if (errorCode == 3000) {
                    mView.showNetworkError();
                    mView.showCodeError();
                } else {
                    mView.showGenericError(errorCode);
                    mView.showCodeError();
                }
            }
        };

        // Uses the stored email or phone number, with the same precedence and empty-input
        // behaviour as requestCode.
        if (!TextUtils.isEmpty(email)) {
            Log.d(TAG, "verifyCode(), email={}", email);
            loginInteractor.verifyLocalEmailCode(domain, null, email, code, verifyCallback);
        } else if (!TextUtils.isEmpty(phoneNumber)) {
            Log.d(TAG, "verifyCode(), phoneNumber={}", phoneNumber);
            loginInteractor.verifyLocalSmsCode(domain, null, phoneNumber, code, verifyCallback);
        }
    }

    /**
     * Builds a phone-only presenter; the email is null, so requestCode and verifyCode take the SMS
     * route whenever phoneNumber is non-empty.
     */
    static VerificationCodePresenter newForPhone(String domain, String phoneNumber,
                                                 String appId) {
        return new VerificationCodePresenter(domain, null, phoneNumber, appId);
    }

    static VerificationCodePresenter newForEmail(String domain, String email,
                                                 String appId) {
        return new VerificationCodePresenter(domain, email, null, appId);
    }
}
