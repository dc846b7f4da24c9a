package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.entity.BizGroupMember;
import com.belrazo.binder.model.entity.BizGroupUnit;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserTeam;

import java.util.Collection;
import java.util.List;

/**
 * Asynchronous access to company group units, members and public teams. Every result arrives
 * through a Callback, not as a return value.
 */
public interface BizGroupInteractor extends Interactor {
    /**
     * Receives batches of public team changes once it is registered with setOnPublicTeamCallback.
     * Each call carries only the affected teams.
     */
    interface OnPublicTeamCallback {

        void onTeamsCreated(final Collection<UserTeam> teams);

        void onTeamsUpdated(final Collection<UserTeam> teams);

        void onTeamsDeleted(final Collection<UserTeam> teams);
    }

    /**
     * Retrieves the root level group units
     *
     * @param callback
     *            The callback to get the operation result
     */
    void retrieveRootGroupUnits(Callback<Collection<BizGroupUnit>> callback);

    /**
     * Searches group units
     *
     * @param unit
     *            The parent for the searching. Null for all group units under company
     * @param key
     *            The keyword for searching user
     * @param callback
     *            The callback to get the operation result
     */
    void searchGroupUnits(BizGroupUnit unit, String key, Callback<List<BizGroupUnit>> callback);

    /**
     * Retrieves the members under the specified unit
     *
     * @param unit
     *            The unit to retrieve
     * @param callback
     *            The callback to get the operation result
     */
    void retrieveGroupMembers(BizGroupUnit unit, int limit, int offset,
                              Callback<List<BizGroupMember>> callback);

    /**
     * Searches the users in the specified unit
     *
     * @param unit
     *            The unit to search
     * @param key
     *            The keyword for searching user
     * @param callback
     *            The callback to get the operation result
     */
    void searchGroupMembers(BizGroupUnit unit, String key, int limit, int offset,
                            Callback<List<BizGroupMember>> callback);

    /**
     * Searches the users by keywords
     *
     * @param keywords
     *            The keywords
     * @param callback
     *            The callback to get the operation result
     */
    void searchGroupMembers(List<String> keywords, Callback<List<BizGroupMember>> callback);

    /**
     * Updates the group member
     *
     * @param unitId
     *            The ID of the BizGroupUnit
     * @param memberId
     *            The ID of the group member
     * @param json
     *            The data to update
     */
    void updateGroupMember(String unitId, String memberId, String json, Callback<Void> callback);

    /**
     * Retrieves one member by the same unit ID and member ID pair that updateGroupMember takes.
     */
    public void retrieveGroupMember(String unitId, String memberId,
            Callback<BizGroupMember> callback);

    /**
     * Checks if a group member with phone number registered
     *
     * @param phoneNumber
     *            The phone number need to be checked
     * @param callback
     *            The listener to get the live data
     */
    void checkPhoneNumberRegistered(String phoneNumber, Callback<BizGroupMember> callback);

    /**
     * Checks if a group member with email is a registered member
     *
     * @param email
     *            The email need to be checked
     * @param callback
     *            The listener to get the live data
     */
    void checkEmailRegistered(String email, Callback<BizGroupMember> callback);

    /**
     * Retrieves the children by ID
     */
    void fetchInternalGroupMembers(String memberId, Callback<List<BizGroupMember>> callback);

    void fetchTeamMembers(UserTeam publicTeam, Callback<List<BizGroupMember>> callback);

    /**
     * Yields the binders shared with the team as UserBinder entries, whereas fetchTeamMembers
     * yields BizGroupMember entries.
     */
    void fetchSharedBinders(UserTeam publicTeam, Callback<List<UserBinder>> callback);

    /**
     * Subscribes for public team events; the current teams go to callback.
     */
    void subscribePublicTeam(Callback<Collection<UserTeam>> callback);

    /**
     * Takes the same callback type as subscribePublicTeam.
     */
    void retrievePublicTeam(Callback<Collection<UserTeam>> callback);

    void setOnPublicTeamCallback(OnPublicTeamCallback callback);

    /**
     * Cleans up the cached memory
     */
    void cleanup();

}
