/*
 * Lets a user resend an invitation to the relation behind a binder, first checking whether the new
 * email or phone is already registered. `initialize` must run before `onViewCreate` and
 * `resendInvitation`, because it creates the interactors, the `BinderObject` and the
 * `UserRelation` that those paths use. `onViewCreate` shows progress, loads the binder, and on
 * success hands `binderObject` and `userRelation` to the view. A resend either goes straight to
 * the relation interactor, or goes through a registration check and a contact update on the
 * relation before resending. Every callback reports to the view only while it is still attached,
 * since `onViewDestroy` clears it.
 */
package com.belrazo.mepsdk.chat;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BizGroupMember;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserRelation;
import com.belrazo.binder.model.interactor.BinderInteractor;
import com.belrazo.binder.model.interactor.BinderInteractorImpl;
import com.belrazo.binder.model.interactor.BizGroupInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.UserRelationInteractorImpl;
import com.belrazo.core.MEPCoreManager;
import com.belrazo.core.RelationManager;
import com.belrazo.isdk.util.TextUtils;
import com.belrazo.util.Log;

public class ResendInvitePresenter implements ResendInviteContract.Presenter {

    private static final String TAG = "ResendInvitePresenter";

    private UserRelationInteractorImpl relationInteractor;
    private BinderInteractor binderInteractor;
    private ResendInviteContract.View view;
    private UserBinder binder;
    private BinderObject binderObject;
    private UserRelation userRelation;
    private RelationManager relationManager;

    /**
     * The `isEmail` flag is not consulted here: a non-empty email wins, otherwise the phone is
     * checked, even if it is empty or null.
     */
    public void checkAccountRegistered(boolean isEmail, String email, String phone) {
        if (!TextUtils.isEmpty(email)) {
            checkEmail(email);
        } else {
            checkPhoneNumber(phone);
        }
    }

    public void checkEmail(final String email) {
        Log.d(TAG, "checkEmail(), email={}", email);
        // A null input returns without any callback, so the view gets neither a result nor an
        // error, and any progress it shows stays up.
        if (email == null)
            return;
        new BizGroupInteractorImpl().checkEmailRegistered(email, new Interactor.Callback<BizGroupMember>() {
            @Override
            public void onCompleted(BizGroupMember bizGroupMember) {
                Log.i(TAG, "checkEmail() onCompleted, bizGroupMember={}", bizGroupMember);
                // A non-null member means the address already belongs to an account, so the update
                // and resend are skipped and only the error is shown.
                if (bizGroupMember != null) {
                    if (view != null) {
                        view.showEmailExistError(bizGroupMember);
                    }
                }else {
                    updateEmailOrPhone(email,"");
                }
            }

            @Override
            public void onError(int errCode, String errMsg) {
                Log.d(TAG, "checkEmail() onError, errorCode={}, message={}", errCode, errMsg);
                // A failed lookup is handled like "not registered", so the update and resend still
                // go ahead.
                updateEmailOrPhone(email,"");
            }
        });
    }

    public void checkPhoneNumber(final String phoneNumber) {
        Log.d(TAG, "checkPhoneNumber(), phoneNumber={}", phoneNumber);
        if (phoneNumber == null)
            return;
        new BizGroupInteractorImpl().checkPhoneNumberRegistered(phoneNumber, new Interactor.Callback<BizGroupMember>() {
            @Override
            public void onCompleted(BizGroupMember bizGroupMember) {
                Log.i(TAG, "checkPhoneNumber() onCompleted, bizGroupMember={}", bizGroupMember);
                if (bizGroupMember != null) {
                    if (view != null) {
                        view.showPhoneExistError(bizGroupMember);
                    }
                }else {
                    // The phone goes in the second slot with an empty email, so only the phone
                    // flag is true when the resend runs.
                    updateEmailOrPhone("",phoneNumber);
                }
            }

            @Override
            public void onError(int errCode, String errMsg) {
                Log.d(TAG, "checkPhoneNumber() onError, errorCode={}, message={}", errCode, errMsg);
                updateEmailOrPhone("",phoneNumber);
            }
        });
    }

    @Override
    public void cleanup() {
        // Each interactor is nulled after cleanup, so a second call does nothing; calling
        // `resendInviteInternal` afterwards would hit a null interactor.
        if (relationInteractor != null) {
            relationInteractor.cleanup();
            relationInteractor = null;
        }
        if (binderInteractor != null) {
            binderInteractor.cleanup();
            binderInteractor = null;
        }
    }

    @Override
    public boolean isPhoneNumberSignUpEnabled() {
        return MEPCoreManager.getInstance().getGroupManager().getGroupObject().enablePhoneNumberSignUp();
    }

    @Override
    public boolean isPrimaryPhoneNumberSignUp() {
        return MEPCoreManager.getInstance().getGroupManager().getGroupObject().isPhoneNumberSignUpPrimary();
    }

    @Override
    public void onViewDestroy() {
        view = null;
    }

    @Override
    public void resendInvitation(boolean isEmail, String email, String phone) {
        // Only social type 0 is handled; for any other value, this method does nothing and the
        // view is not notified.
        if (binder.getSocialType() == 0) {
            // When `isEmail` is false, the invite is resent right away, with no registration check
            // and no contact update.
            if (!isEmail) {
                resendInviteInternal(email, phone);
            } else {
                checkAccountRegistered(isEmail, email, phone);
            }
        }
    }

    @Override
    public void initialize(UserBinder binder) {
        this.binder = binder;
        binderInteractor = new BinderInteractorImpl();
        binderObject = new BinderObject();
        binderObject.setObjectId(binder.getBinderId());
        relationInteractor = new UserRelationInteractorImpl();
        relationInteractor.init(SdkFactory.getBinderSdk(), null);
        relationManager = MEPCoreManager.getInstance().getRelationManager();
        // `userRelation` is only looked up for relation binders; otherwise it stays null and is
        // passed as null to the view, the update and the resend.
        if (binder.isRelation()) {
            userRelation = relationManager.findRelation(binder);
        }
    }

    @Override
    public void onViewCreate(ResendInviteContract.View view) {
        this.view = view;
        if (this.view != null) {
            this.view.showProgress();
        }
        binderInteractor.init(new BinderInteractor.EmptyOnBinderCallback() {
            @Override
            public void onBinderLoadSuccess(boolean success) {
                if (ResendInvitePresenter.this.view != null) {
                    ResendInvitePresenter.this.view.updateViews(binderObject, userRelation);
                    ResendInvitePresenter.this.view.hideProgress();
                }
            }
        });
        binderInteractor.load(binder, null);
    }

    private void updateEmailOrPhone(final String email, final String phone) {
        // Both update flags are always true, and the unused contact is an empty string. For
        // example, when an email is not found, `updateEmailOrPhone(email, "")` runs, and on
        // success `resendInviteInternal(email, "")` sends with flags true/false.
        MEPCoreManager.getInstance().getGroupManager().updateUserEmailOrPhoneNum(userRelation, email, true, phone, true,
                new Interactor.Callback<Void>() {
                    @Override
                    public void onCompleted(Void v) {
                        resendInviteInternal(email, phone);
                    }

                    @Override
                    public void onError(int errCode, String errMsg) {
                        if (view != null) {
                            view.showError(errCode);
                        }
                    }
                });
    }

    private void resendInviteInternal(String email, String phone) {
        // Which channels the invite uses comes from which arguments are non-empty, not from the
        // `isEmail` flag.
        relationInteractor.resendInvitationForBelrazoChannel(userRelation, !TextUtils.isEmpty(email),
                !TextUtils.isEmpty(phone),
                new Interactor.Callback<String>() {
                    @Override
                    public void onCompleted(String result) {
                        if (view != null) {
                            view.updateResendResult(true);
                        }
                    }

                    @Override
                    public void onError(int errCode, String errMsg) {
                        if (view != null) {
                            view.showError(errCode);
                        }
                    }
                });
    }
}
