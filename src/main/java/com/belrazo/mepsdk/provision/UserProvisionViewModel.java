/*
 * Backs an invite form: holds the entered names, title, email or phone number as observable
 * bindings, looks up whether that contact already belongs to the group, and then invites the
 * person. Submitting is two-step: a submit with input that differs from the last looked-up value
 * only runs the lookup, which sets registeredStatus and matchedMember. A later submit with
 * unchanged input sends the invite if no member was matched, or re-notifies the match if one was.
 * Sending either creates a new client relation, sends an internal invite, or, when an existing
 * relation was supplied, opens a chat channel for it. invitedStatus doubles as a busy flag during
 * lookups (SENDING, then null) and as the send result.
 */
package com.belrazo.mepsdk.provision;

import android.app.Application;
import android.text.TextUtils;

import androidx.databinding.ObservableField;
import androidx.databinding.ObservableInt;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BizGroupMember;
import com.belrazo.binder.model.entity.UserRelation;
import com.belrazo.binder.model.interactor.BinderFeedsInteractor;
import com.belrazo.binder.model.interactor.BinderFeedsInteractorImpl;
import com.belrazo.binder.model.interactor.BizGroupInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.UserRelationInteractor;
import com.belrazo.binder.model.interactor.UserRelationInteractorImpl;
import com.belrazo.binder.ui.util.StringUtils;
import com.belrazo.core.MEPCoreManager;
import com.belrazo.mepsdk.MEPClientInternal;
import com.belrazo.util.Log;

public class UserProvisionViewModel extends AndroidViewModel {

    private static final String logTag = UserProvisionViewModel.class.getSimpleName();

    private ObservableField<String> firstName = new ObservableField<>();
    private ObservableField<String> lastName = new ObservableField<>();
    private ObservableField<String> jobTitle = new ObservableField<>();
    private ObservableField<String> emailAddress = new ObservableField<>();
    private ObservableField<String> invitationMessage = new ObservableField<>();
    private ObservableField<InvitedStatus> invitedStatus = new ObservableField<>();
    /**
     * Last error code from a send or channel request; reset to 0 whenever a request starts.
     */
    private ObservableInt errorCode = new ObservableInt();
    private ObservableField<Boolean> submitEnabled = new ObservableField<>();

    /**
     * When true, an external member found by a lookup is not treated as a client, so the status
     * falls through to the email or phone in-use cases.
     */
    private boolean inviteInternal;
    private String belrazoChatId;
    /**
     * Holds the member found by the last lookup only when that lookup produced a conflict status;
     * otherwise null. submitInvite reads it to choose between sending and re-showing the match.
     */
    private ObservableField<BizGroupMember> matchedMember = new ObservableField<>();
    /**
     * Starts as NONE and is set to null when a lookup begins. After a lookup that found a member,
     * null means no conflict applied.
     */
    private ObservableField<AccountRegisteredStatus> registeredStatus;
    /**
     * Parsed phone number; the getters render it in E.164 or international form, and the E.164
     * form is both the lookup key and the value sent.
     */
    private MutableLiveData<Phonenumber.PhoneNumber> phoneNumber;
    private MutableLiveData<Boolean> usePhoneNumber;
    /**
     * The last email that was looked up, stored on a found member or on any lookup error.
     * hasInputChanged compares the current field against this to decide whether another lookup is
     * needed.
     */
    private String checkedEmail;
    private String checkedPhoneNumber;
    /**
     * When set, lookups are skipped and sendInvite confirms this relation instead of creating one.
     */
    private UserRelation existingRelation;
    private UserRelation createdRelation;
    private UserRelationInteractor relationInteractor;

    public UserProvisionViewModel(Application application) {
        super(application);

        registeredStatus = new ObservableField<>(AccountRegisteredStatus.NONE);
        phoneNumber = new MutableLiveData<>();
        usePhoneNumber = new MutableLiveData<>();

        matchedMember.set(null);
        registeredStatus.set(AccountRegisteredStatus.NONE);
        // Defaults to false so the unboxing of usePhoneNumber in the validation, change and send
        // methods has a value from the start.
        usePhoneNumber.setValue(false);
        relationInteractor = new UserRelationInteractorImpl();
        // The interactor is built once per view model and reused for every create, invite and
        // channel request.
        relationInteractor.init(SdkFactory.getBinderSdk(), null);

    }

    /**
     * Send the internal invite.
     */
    private void sendInternalInvite() {
        Log.d(logTag, "createRelation()");
        String firstName = this.firstName.get();
        if (firstName != null) {
            firstName = firstName.trim();
        }
        String lastName = this.lastName.get();
        if (lastName != null) {
            lastName = lastName.trim();
        }
        String title = this.jobTitle.get();
        if (title != null) {
            title = title.trim();
        }
        String emailAddress = this.emailAddress.get();
        if (emailAddress != null) {
            emailAddress = emailAddress.trim();
        }
        String phoneNumber = getE164PhoneNumber();
        boolean isUsePhoneNumber = usePhoneNumber.getValue();
        if (isUsePhoneNumber) {
            emailAddress = "";
        } else {
            phoneNumber = "";
        }
        // Without an interactor nothing is sent and invitedStatus keeps its previous value.
        if (relationInteractor != null) {
            // SENDING is set before the request so observers can show progress, and the error code
            // is cleared so an old failure is not reported for this attempt.
            invitedStatus.set(InvitedStatus.SENDING);
            errorCode.set(0);
            // Final copies are needed because the locals were reassigned above, and the callback
            // class can only capture effectively final variables.
            String finalEmailAddress = emailAddress;
            String finalPhoneNumber = phoneNumber;
            relationInteractor.inviteInternalUser(firstName, lastName, finalEmailAddress,
                    finalPhoneNumber, title, new Interactor.Callback<Void>() {

                        @Override
                        public void onCompleted(Void aVoid) {
                            Log.i(logTag, "invite internal: success");
                            invitedStatus.set(InvitedStatus.SUCCESS);
                        }

                        @Override
                        public void onError(int error, String errorMessage) {
                            errorCode.set(error);
                            Log.e(logTag, "invite internal: errorCode={}, message={}", error, errorMessage);
                            invitedStatus.set(InvitedStatus.FAILED);
                        }
                    });
        }
    }

    ObservableField<String> getJobTitle() {
        return jobTitle;
    }

    ObservableField<BizGroupMember> getMatchedMember() {
        return matchedMember;
    }

    ObservableField<AccountRegisteredStatus> getRegisteredStatus() {
        return registeredStatus;
    }

    UserRelation getCreatedRelation() {
        return createdRelation;
    }

    ObservableField<String> getEmailAddress() {
        return emailAddress;
    }

    int getErrorCode() {
        return errorCode.get();
    }

    ObservableField<String> getFirstName() {
        return firstName;
    }

    /**
     * Renders the number in international format, e.g. "+1 650-253-0000"; returns null while no
     * number has been parsed.
     */
    String getFormattedPhoneNumber() {
        if (phoneNumber.getValue() == null) {
            return null;
        }

        return PhoneNumberUtil.getInstance().format(phoneNumber.getValue(), PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL);
    }

    ObservableField<InvitedStatus> getInvitedStatus() {
        return invitedStatus;
    }

    ObservableField<String> getLastName() {
        return lastName;
    }

    ObservableField<Boolean> getSubmitEnabled() {
        return submitEnabled;
    }

    ObservableField<String> getInvitationMessage() {
        return invitationMessage;
    }

    /**
     * E.164 form, e.g. "+16502530000", with no spaces or punctuation; null while no number has
     * been parsed.
     */
    String getE164PhoneNumber() {
        if (phoneNumber.getValue() == null) {
            return null;
        }

        return PhoneNumberUtil.getInstance().format(phoneNumber.getValue(), PhoneNumberUtil.PhoneNumberFormat.E164);
    }

    MutableLiveData<Phonenumber.PhoneNumber> getPhoneNumberLiveData() {
        return phoneNumber;
    }

    MutableLiveData<Boolean> getUsePhoneNumberLiveData() {
        return usePhoneNumber;
    }

    /**
     * Clearing the stored value makes hasInputChanged report a change while the field holds text,
     * so the next submit runs a fresh lookup.
     */
    void clearCheckedEmail() {
        checkedEmail = null;
    }

    void submitInvite() {
        if(hasInputChanged()) {
            checkContactRegistration();
        } else if (getMatchedMember().get() == null) {
            sendInvite();
        } else {
            getMatchedMember().notifyChange();
        }
    }

    /**
     * Same two-step flow as submitInvite, but the final step sends an internal invite rather than
     * creating a client relation.
     */
    void submitInternalInvite() {
        if(hasInputChanged()) {
            checkContactRegistration();
        } else if (getMatchedMember().get() == null) {
            sendInternalInvite();
        } else {
            getMatchedMember().notifyChange();
        }
    }

    void clearCheckedPhoneNumber() {
        checkedPhoneNumber = null;
    }

    /**
     * Check if the input fields have changed compared when {@link #checkedEmail} and
     * {@link #checkedPhoneNumber} was set
     */
    boolean hasInputChanged() {

        if (existingRelation != null) {
            // don't care about the input field because this is using existing relation
            return false;
        }

        boolean result;
        // Compares the E.164 form, the same form checkPhoneNumber stores, so different formatting
        // of one number is not a change.
        if (usePhoneNumber.getValue()) {
            result = !TextUtils.equals(getE164PhoneNumber(), checkedPhoneNumber);
        } else {
            // Compares the untrimmed field, the same form checkEmail stores. Added spaces
            // therefore count as a change.
            result = !TextUtils.equals(emailAddress.get(), checkedEmail);
        }
        return result;
    }

    boolean isPhoneNumberSignUpPrimary() {
        // Reads the group setting from the core manager's current group object; the phone getters
        // below follow the same path.
        return MEPCoreManager.getInstance().getGroupManager().getGroupObject().isPhoneNumberSignUpPrimary();
    }

    /**
     * Whether the first name and the phone number or email address are valid for use to invite users.
     */
    boolean isInviteInputValid() {
        String firstName = this.getFirstName().get();
        // A first name made only of whitespace is rejected.
        boolean firstNameValid = firstName != null && !TextUtils.isEmpty(firstName.trim());
        boolean isValid = false;
        if (usePhoneNumber.getValue()) {
            Phonenumber.PhoneNumber number = getPhoneNumberLiveData().getValue();
            // A number counts only when libphonenumber judges it valid, not just parseable.
            boolean isNumberValid = number != null && PhoneNumberUtil.getInstance().isValidNumber(number);

            isValid = firstNameValid && isNumberValid;

        } else {
            // The email is checked untrimmed and must be non-empty before the format check runs.
            boolean isEmailValid = !TextUtils.isEmpty(getEmailAddress().get()) &&
                    StringUtils.isValidEmail(getEmailAddress().get());

            isValid = firstNameValid && isEmailValid;
        }
        return isValid;
    }

    /**
     * Send the invite.
     */
    void sendInvite() {
        Log.i(logTag, "sendInvite: mExistingRelation={}", existingRelation);
        // This path sets SENDING here because confirmRelation does not. createRelation sets it
        // itself.
        if (existingRelation != null) {
            invitedStatus.set(InvitedStatus.SENDING);
            errorCode.set(0);
            confirmRelation(existingRelation);
        } else {
            // createRelation sets SENDING and clears the error code itself before its request.
            createRelation();
        }
    }

    boolean isPhoneNumberSignUpEnabled() {
        return MEPCoreManager.getInstance().getGroupManager().getGroupObject().enablePhoneNumberSignUp();
    }

    /**
     * Load invitation message from User Tags.
     */
    void loadInvitationMessage() {
        // The loaded text is later sent as the welcome message when confirmRelation opens a
        // channel and the group enables welcome messages.
        invitationMessage.set(MEPClientInternal.fetchClientInvitationMsgFromUserTags());
    }

    /**
     * Get the registered user with the given phone number.
     */
    void findByPhoneNumber(String phoneNumber, Interactor.Callback<BizGroupMember> callback) {
        // Pure pass-through lookup: it changes no view model state and tolerates a null callback.
        BizGroupInteractorImpl interactor = new BizGroupInteractorImpl();
        interactor.checkPhoneNumberRegistered(phoneNumber, new Interactor.Callback<BizGroupMember>() {
            @Override
            public void onCompleted(BizGroupMember bizGroupMember) {
                Log.i(logTag, "findByPhoneNumber() onCompleted, bizGroupMember={}", bizGroupMember);

                if (callback != null) {
                    callback.onCompleted(bizGroupMember);
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                Log.d(logTag, "findByPhoneNumber() onError, errorCode={}, message={}", errorCode, errorMsg);

                if (callback != null) {
                    callback.onError(errorCode, errorMsg);
                }
            }
        });
    }

    private void checkPhoneNumber(final String phoneNumber) {
        Log.d(logTag, "checkPhoneNumber(), phoneNumber={}", phoneNumber);

        // With an existing relation, no lookup is done; the match is just cleared.
        if (existingRelation != null) {
            getMatchedMember().set(null);
        } else if (phoneNumber != null && !TextUtils.equals(phoneNumber, checkedPhoneNumber)) {
            // SENDING here only marks the lookup as busy; both outcomes reset it to null.
            invitedStatus.set(InvitedStatus.SENDING);
            // Cleared so that, after the update below, a null status shows that the found member
            // raised no conflict.
            getRegisteredStatus().set(null);

            BizGroupInteractorImpl interactor = new BizGroupInteractorImpl();
            interactor.checkPhoneNumberRegistered(phoneNumber, new Interactor.Callback<BizGroupMember>() {
                @Override
                public void onCompleted(BizGroupMember bizGroupMember) {
                    Log.i(logTag, "checkPhoneNumber() onCompleted, bizGroupMember={}", bizGroupMember);
                    invitedStatus.set(null);

                    // A null member is routed to onError as 404, so both outcomes mark the number
                    // as checked.
                    if (bizGroupMember!=null) {
                        updateAccountRegisteredStatus(bizGroupMember, false, true);
                        checkedPhoneNumber = phoneNumber;

                        // No conflict, e.g. an external user who is not yet a client and whose
                        // name matches: the match is dropped, and notifyChange fires observers
                        // even when the field was already null.
                        if (registeredStatus.get()==null) {
                            matchedMember.set(null);
                            matchedMember.notifyChange();
                        } else
                            matchedMember.set(bizGroupMember);
                    } else {
                        onError(404, "Phone number not found");
                    }
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    Log.d(logTag, "checkPhoneNumber() onError, errorCode={}, message={}", errorCode, errorMsg);
                    invitedStatus.set(null);
                    checkedPhoneNumber = phoneNumber;

                    // set only notifies when the value changes, so when no member was held,
                    // notifyChange is called to still tell observers the lookup finished.
                    if (matchedMember.get() != null) {
                        matchedMember.set(null);
                    } else {
                        matchedMember.notifyChange();
                    }
                }
            });
        }
    }


    /**
     * Email counterpart of findByPhoneNumber: a pass-through with no state change.
     */
    void findByEmailAddress(String emailAddress, Interactor.Callback<BizGroupMember> callback) {
        BizGroupInteractorImpl interactor = new BizGroupInteractorImpl();
        interactor.checkEmailRegistered(emailAddress, new Interactor.Callback<BizGroupMember>() {
            @Override
            public void onCompleted(BizGroupMember bizGroupMember) {
                Log.i(logTag, "findByEmailAddress() onCompleted, bizGroupMember={}", bizGroupMember);

                if (callback != null) {
                    callback.onCompleted(bizGroupMember);
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                Log.d(logTag, "findByEmailAddress() onError, errorCode={}, message={}", errorCode, errorMsg);
                if (callback != null) {
                    callback.onError(errorCode, errorMsg);
                }
            }
        });
    }

    private void checkEmail(String emailAddress) {
        Log.d(logTag, "checkEmail(), email={}", emailAddress);
        if (existingRelation != null) {
            getMatchedMember().set(null);
        } else if (emailAddress != null && !TextUtils.equals(emailAddress, checkedEmail)) {
            // Same flow as checkPhoneNumber, keyed on the untrimmed email.
            invitedStatus.set(InvitedStatus.SENDING);
            getRegisteredStatus().set(null);

            BizGroupInteractorImpl interactor = new BizGroupInteractorImpl();
            interactor.checkEmailRegistered(emailAddress, new Interactor.Callback<BizGroupMember>() {
                @Override
                public void onCompleted(BizGroupMember bizGroupMember) {
                    Log.i(logTag, "checkEmail() onCompleted, bizGroupMember={}", bizGroupMember);
                    invitedStatus.set(null);

                    if (bizGroupMember!=null) {
                        // The flags make the in-use fallback report EMAIL_ALREADY_IN_USE rather
                        // than the phone status.
                        updateAccountRegisteredStatus(bizGroupMember, true, false);
                        checkedEmail = emailAddress;

                        if (registeredStatus.get()==null) {
                            matchedMember.set(null);
                            matchedMember.notifyChange();
                        } else
                            matchedMember.set(bizGroupMember);
                    } else {
                        onError(404, "Email not found");
                    }
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    Log.d(logTag, "checkEmail() onError, errorCode={}, message={}", errorCode, errorMsg);
                    invitedStatus.set(null);
                    checkedEmail = emailAddress;

                    if (matchedMember.get() != null) {
                        matchedMember.set(null);
                    } else {
                        matchedMember.notifyChange();
                    }
                }
            });
        }
    }

    /**
     * Create the client relationship.
     */
    private void createRelation() {
        Log.d(logTag, "createRelation()");
        String firstName = getFirstName().get();
        if (firstName != null) {
            firstName = firstName.trim();
        }
        String lastName = getLastName().get();
        if (lastName != null) {
            lastName = lastName.trim();
        }
        String title = getJobTitle().get();
        if (title != null) {
            title = title.trim();
        }
        String emailAddress = getEmailAddress().get();
        if (emailAddress != null) {
            emailAddress = emailAddress.trim();
        }
        String phoneNumber = getE164PhoneNumber();
        // As in sendInternalInvite, only the selected channel is sent and the other is blanked.
        if (usePhoneNumber.getValue()) {
            emailAddress = "";
        } else {
            phoneNumber = "";
        }

        if (relationInteractor != null) {
            invitedStatus.set(InvitedStatus.SENDING);
            errorCode.set(0);
            // Arguments are ordered first name, last name, title, email, then phone, with two
            // nulls in between; the title is placed differently from the inviteInternalUser call.
            relationInteractor.createRelation(firstName, lastName, title, emailAddress,
                    null, phoneNumber, null, new Interactor.Callback<UserRelation>() {

                        @Override
                        public void onCompleted(UserRelation relation) {
                            Log.i(logTag, "createRelation: success");
                            // Kept so the UI can read the new relation through getCreatedRelation
                            // after SUCCESS.
                            createdRelation = relation;
                            invitedStatus.set(InvitedStatus.SUCCESS);
                        }

                        @Override
                        public void onError(int error, String errorMessage) {
                            errorCode.set(error);
                            Log.e(logTag, "createRelation: errorCode={}, message={}", error, errorMessage);
                            invitedStatus.set(InvitedStatus.FAILED);
                        }
                    });
        }
    }

    /**
     * Once set, hasInputChanged always reports no change, so submitting goes straight to sending
     * and confirms this relation.
     */
    void setExistingRelation(UserRelation relation) {
        existingRelation = relation;
    }

    /**
     * Check the email address or phone number to determine whether it is already registered.
     */
    void checkContactRegistration() {
        // The phone path passes the E.164 string, which is null while no number is parsed, so
        // checkPhoneNumber then does nothing; the email path passes the raw field.
        if (usePhoneNumber.getValue()) {
            checkPhoneNumber(getE164PhoneNumber());
        } else {
            checkEmail(emailAddress.get());
        }
    }

    void setInviteInternal(boolean inviteInternal) {
        Log.d(logTag, "setInviteInternal: inviteInternal={}", inviteInternal);
        // Read later by updateAccountRegisteredStatus to decide whether an external member counts
        // as a client.
        this.inviteInternal = inviteInternal;
    }

    /**
     * create chat channel with client.
     */
    private void confirmRelation(UserRelation relation) {
        Log.d(logTag, "confirmRelation()");
        if (relationInteractor != null) {
            // On success the callback receives the new chat ID; an empty ID is treated as failure
            // below.
            relationInteractor.createBelrazoChannel(relation, false, new Interactor.Callback<String>() {
                @Override
                public void onCompleted(String s) {
                    Log.i(logTag, "createBelrazoChannel: chatID={}", s);

                    // The chat ID and relation are stored before the ID is checked, so
                    // createdRelation is set even when the result is FAILED.
                    belrazoChatId = s;
                    createdRelation = relation;

                    if (!StringUtils.isEmpty(s)) {
                        // SUCCESS is set before the welcome message is sent, so a failing welcome
                        // message only logs and does not change the status.
                        invitedStatus.set(InvitedStatus.SUCCESS);

                        // check the welcome message config and send welcome message if enabled
                        if (MEPCoreManager.getInstance().getGroupManager().getGroupObject().enableWelcomeMessage()) {
                            // create the feeds interactor and set the chat ID
                            BinderFeedsInteractor interactor = new BinderFeedsInteractorImpl();
                            // A bare BinderObject carrying only the chat ID is enough to point the
                            // feeds interactor at the new channel.
                            BinderObject binder = new BinderObject();
                            binder.setObjectId(s);
                            interactor.init(binder, null);
                            // send welcome message
                            interactor.forwardTextMessage(getInvitationMessage().get(), null, null, new Interactor.Callback<Void>() {
                                @Override
                                public void onCompleted(Void aVoid) {
                                    Log.i(logTag, "forwardTextMessage: success");
                                }

                                @Override
                                public void onError(int errorCode, String errorMessage) {
                                    Log.e(logTag, "forwardTextMessage: errorCode={}, message={}", errorCode, errorMessage);
                                }
                            });
                        }
                    } else {
                        invitedStatus.set(InvitedStatus.FAILED);
                    }
                }

                @Override
                public void onError(int error, String errorMessage) {
                    Log.e(logTag, "createBelrazoChannel: errorCode={}, message={}", error, errorMessage);
                    errorCode.set(error);
                    invitedStatus.set(InvitedStatus.FAILED);
                }
            });
        }
    }

    /**
     * Update the status with {@link AccountRegisteredStatus}.
     */
    private void updateAccountRegisteredStatus(BizGroupMember bizGroupMember, boolean emailAddress, boolean phoneNumber) {
        // Rules are checked in priority order, and when none matches the status stays null. A
        // disabled member is USER_DEACTIVATED. An external member on a client invite is
        // CLIENT_ALREADY_ASSIGNED_TO_YOU if a relation already exists, otherwise
        // USER_ALREADY_EXISTS_WITH_DIFF_NAME when the trimmed names differ. Any other member is
        // reported by which flag is true.
        Log.d(logTag, "updateAccountRegisteredStatus: emailAddress={}, phoneNumber={}", emailAddress, phoneNumber);

        String firstName = this.firstName.get();
        if (firstName != null) {
            firstName = firstName.trim();
        }
        String lastName = this.lastName.get();
        if (lastName != null) {
            lastName = lastName.trim();
        } else {
            // A missing last name compares as "", e.g. form "Ann " with no last name against
            // member "Ann" and "" gives no name conflict.
            lastName = "";
        }
        Log.d(logTag, "updateAccountRegisteredStatus: first name = {}, last name = {}", firstName, lastName);

        if (bizGroupMember.isDisabled()) {
            registeredStatus.set(AccountRegisteredStatus.USER_DEACTIVATED);

        } else if (bizGroupMember.isExternalUser() && !inviteInternal) {
            // 1. it is external user and invite external
            UserRelation userRelation = MEPCoreManager.getInstance().getRelationManager().findRelation(bizGroupMember.getUserId());
            if (userRelation != null) {
                // 2. it is external user and already assigned
                registeredStatus.set(AccountRegisteredStatus.CLIENT_ALREADY_ASSIGNED_TO_YOU);

            } else if (!TextUtils.equals(firstName, bizGroupMember.getFirstName())
                    || !TextUtils.equals(lastName, bizGroupMember.getLastName())) {
                // 3. it is external user and not already assigned and name is different than in the first invite form
                registeredStatus.set(AccountRegisteredStatus.USER_ALREADY_EXISTS_WITH_DIFF_NAME);

            }
        } else {

            // other cases
            if (emailAddress) {
                registeredStatus.set(AccountRegisteredStatus.EMAIL_ALREADY_IN_USE);

            } else if (phoneNumber) {
                registeredStatus.set(AccountRegisteredStatus.PHONE_ALREADY_IN_USE);
            }
        }

        Log.d(logTag, "updateAccountRegisteredStatus: new status = {}", registeredStatus);
    }

    /**
     * Lookups also use SENDING while busy and set the field back to null when they finish.
     */
    public enum InvitedStatus {
        SENDING,
        SUCCESS,
        FAILED
    }

    /**
     * NONE is only the initial value; during and after a lookup, null stands for "not yet known"
     * or "no conflict".
     */
    public enum AccountRegisteredStatus {
        CLIENT_ALREADY_ASSIGNED_TO_YOU,
        USER_ALREADY_EXISTS_WITH_DIFF_NAME,
        USER_ALREADY_EXISTS_IN_CONTACTS,
        EMAIL_ALREADY_IN_USE,
        PHONE_ALREADY_IN_USE,
        USER_DEACTIVATED,
        UNKNOWN,
        NONE
    }

}
