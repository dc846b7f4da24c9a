/*
 * Declares the presenter and view pair for a contact list. The presenter is told its filters,
 * fetches teams or contacts, pages through them, runs searches and queries presence. The view
 * receives whole lists, incremental add, update and delete notices for contacts and teams,
 * presence refreshes, search errors, and whether load-more is enabled.
 */
package com.belrazo.mepsdk.contact;

import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.entity.UserTeam;
import com.belrazo.binder.model.interactor.PresenceInteractor;
import com.belrazo.binder.ui.base.MvpPresenter;
import com.belrazo.binder.ui.base.MvpView;

import java.util.Collection;
import java.util.List;

public interface ContactListContract {
    interface Presenter extends MvpPresenter<View, Void> {
        void setIncludeDisabledUser(boolean includeDisabledUser);
        void setContainsMySelf(boolean containsMySelf);
        void setSearchModel(boolean searchModel);
        void fetchTeamList();
        /**
         * loadAll and searchModel are passed on each call, alongside the separate setSearchModel
         * switch.
         */
        void fetchContacts(IContactListController.ContactType type, boolean loadAll, boolean searchModel);
        void fetchRelationContacts(boolean loadAll, boolean includeMyself, boolean initPresence);
        void loadNextPage(boolean loadMore);
        void search(
                String keyword, boolean searchInContacts, boolean searchInTeams,
                IContactListController.ContactType type, boolean moreResult);

        void loadSearchNextPage(String keyword, boolean loadMore);
        <T extends UserObject> void queryPresence(final List<T> users);
    }

    interface View extends MvpView {
        void setListItems(List<? extends UserObject> contacts);
        void setTeamListItems(List<UserTeam> teamList);
        void notifyContactsAdded(List<? extends UserObject> items, boolean isCheckPresence);
        void notifyContactsUpdated(List<? extends UserObject> items);
        void notifyNewInviteContactsAdded(UserObject user);
        void notifyContactsDeleted(List<? extends UserObject> items);
        void notifyTeamsAdded(List<UserTeam> items);
        void notifyTeamsUpdated(List<UserTeam> items);
        void notifyTeamsDeleted(List<UserTeam> items);
        void notifyPresenceUpdated(List<? extends UserObject> items);
        /**
         * Search results receive presence as raw presence records rather than as user objects,
         * unlike notifyPresenceUpdated.
         */
        void notifyPresenceUpdatedForSearchResult(Collection<PresenceInteractor.PresenceData> presenceData);
        void showSearchErrorMsg(int errorCode, String errorString);
        void setLoadMoreEnable(boolean loadMoreEnable);
    }
}
