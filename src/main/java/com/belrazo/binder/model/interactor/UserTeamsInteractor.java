/*
 * Contract for the current user's team list. The full list is delivered once through subscribe,
 * and later created, updated and deleted batches are pushed to a separately set
 * OnUserTeamCallback; cleanup ends both.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.entity.UserTeam;

import java.util.Collection;

/**
 * The teams the current user belongs to. Pushed changes go to the callback set through
 * setOnUserTeamCallback.
 */
public interface UserTeamsInteractor {

    interface OnUserTeamCallback {
        void onTeamsCreated(Collection<UserTeam> teams);

        void onTeamsUpdated(Collection<UserTeam> teams);

        void onTeamsDeleted(Collection<UserTeam> teams);
    }

    void setOnUserTeamCallback(OnUserTeamCallback callback);

    /**
     * The callback gets the full list once; later changes go to the OnUserTeamCallback.
     */
    void subscribe(Interactor.Callback<Collection<UserTeam>> callback);

    void cleanup();
}
