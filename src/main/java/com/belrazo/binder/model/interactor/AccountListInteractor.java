/*
 * Declares account operations: synchronous lookup and listing of accounts, plus asynchronous add,
 * delete, logout and status updates that report through Interactor.Callback completions.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.entity.Account;
import com.belrazo.binder.model.entity.MeetBinderObject;
import com.belrazo.binder.model.entity.UserBinder;

import java.util.List;

public interface AccountListInteractor extends Interactor {
    Account getAccountByUserId(String userId);

    Account getAccountById(String id);

    void addAccount(Account.AccountInfo info, Interactor.Callback<Account> completion);

    void deleteAccount(Account account, Interactor.Callback<Void> completion);

    void logoutAccount(Account account, boolean all, Interactor.Callback<Void> completion);

    List<Account> retrieve();

    /**
     * This overload and the next share the session token, int status and completion, and differ
     * only in taking a MeetBinderObject or a UserBinder.
     */
    void updateAOSMStatus(String sessionToken, MeetBinderObject binderObject, int status, Interactor.Callback<Void> completion);

    void updateAOSMStatus(String sessionToken, UserBinder iBinder, int status, Interactor.Callback<Void> completion);

}
