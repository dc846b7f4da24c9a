/*
 * Gives the SDK list access to contacts and teams. It subscribes to the contacts and teams
 * interactors and turns each delivered collection into a list of UserImpl or TeamImpl. Both
 * interactors are created in the constructor and released in cleanup, which sets them to null.
 * getUserList and getTeamList use the fields without a null check, so they must be called before
 * cleanup. Interactor errors are mapped to SDK codes and messages before they reach the
 * ApiCallback.
 */
package com.belrazo.sdk.common.impl;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.UserContact;
import com.belrazo.binder.model.entity.UserTeam;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.UserContactsInteractor;
import com.belrazo.binder.model.interactor.UserTeamsInteractor;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.model.Team;
import com.belrazo.sdk.common.model.User;
import com.belrazo.sdk.common.repo.UserRepo;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class UserRepoImpl implements UserRepo {
    private static final String TAG = UserRepoImpl.class.getSimpleName();

    private UserContactsInteractor contactsInteractor;
    private UserTeamsInteractor teamsInteractor;

    public UserRepoImpl() {
        contactsInteractor = InteractorFactory.getInstance().makeUserContactsInteractor();
        // Only the contacts interactor is initialised with the binder SDK here; the teams
        // interactor is used as the factory creates it.
        contactsInteractor.init(SdkFactory.getBinderSdk(), null);
        teamsInteractor = InteractorFactory.getInstance().makeUserTeamsInteractor();
    }


    @Override
    public void cleanup() {
        // The null checks and the nulling of each field make every cleanup call after the first do
        // nothing.
        if (null != contactsInteractor) {
            contactsInteractor.cleanup();
            contactsInteractor = null;
        }
        if (null != teamsInteractor) {
            teamsInteractor.cleanup();
            teamsInteractor = null;
        }
    }

    @Override
    public void getUserList(final ApiCallback<List<User>> apiCallback) {
        Log.i(TAG, "getUserList() called with: apiCallback = {}", apiCallback);
        // Each delivery is converted into a new list with one UserImpl per contact, in the
        // collection's iteration order.
        contactsInteractor.subscribe(new Interactor.Callback<Collection<UserContact>>() {
            @Override
            public void onCompleted(Collection<UserContact> userContacts) {
                Log.i(TAG, "getUserList: onCompleted with User size = {}", userContacts.size());
                List<User> users = new ArrayList<>();
                for (UserContact userContact : userContacts) {
                    users.add(new UserImpl(userContact));
                }
                apiCallback.onCompleted(users);
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "getUserList: onError() called with: errCode = {}, errMsg = {}", errorCode, message);

                // The converted code is also the source of the message, so the interactor's
                // message is only logged.
                int sdkErrorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                String errorMessage = ErrorCodeUtils.convertToSDKErrorMessage(sdkErrorCode);
                apiCallback.onError(sdkErrorCode, errorMessage);
            }
        });
    }

    @Override
    public void getTeamList(final ApiCallback<List<Team>> apiCallback) {
        Log.i(TAG, "getTeamList() called with: apiCallback = {}", apiCallback);
        teamsInteractor.subscribe(new Interactor.Callback<Collection<UserTeam>>() {
            @Override
            public void onCompleted(Collection<UserTeam> userTeams) {
                Log.i(TAG, "getTeamList: onCompleted with User size = {}", userTeams.size());
                List<Team> teams = new ArrayList<>();
                for (UserTeam userTeam : userTeams) {
                    // Each team becomes a TeamImpl, which computes its members and owner at once.
                    teams.add(new TeamImpl(userTeam));
                }
                apiCallback.onCompleted(teams);
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "getUserList: onError() called with: errCode = {}, errMsg = {}", errorCode, message);

                int sdkErrorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                String errorMessage = ErrorCodeUtils.convertToSDKErrorMessage(sdkErrorCode);
                apiCallback.onError(sdkErrorCode, errorMessage);
            }
        });
    }
}
