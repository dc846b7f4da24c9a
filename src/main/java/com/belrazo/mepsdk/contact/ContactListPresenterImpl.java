/*
 * Feeds a contact list view: it loads contact pages, external contacts, online contacts, team
 * lists and keyword searches from the core contact, presence and interactor APIs, and pushes each
 * result into the view's set, notify and progress methods. initialize must run first to create the
 * interactors and managers, and onViewCreate attaches the view. Callbacks check view for null
 * because the view may be detached by the time they run. contactType, keyword and searchMode
 * record the latest request, and late responses compare against them to discard stale results.
 * contactsById caches external contacts, and the relation and collaborator listeners keep it
 * current once fetchRelationContacts2 subscribes them.
 */
package com.belrazo.mepsdk.contact;

import android.os.Bundle;
import android.text.TextUtils;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.BizGroupMember;
import com.belrazo.binder.model.entity.Me;
import com.belrazo.binder.model.entity.UserContact;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.entity.UserRelation;
import com.belrazo.binder.model.entity.UserTeam;
import com.belrazo.binder.model.interactor.BizGroupInteractor;
import com.belrazo.binder.model.interactor.BizGroupInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.model.interactor.PresenceInteractor;
import com.belrazo.binder.model.interactor.UserContactsInteractor;
import com.belrazo.binder.model.interactor.UserContactsInteractorImpl;
import com.belrazo.binder.model.interactor.UserTeamsInteractor;
import com.belrazo.binder.model.interactor.UserTeamsInteractorImpl;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.util.UserNameUtil;
import com.belrazo.core.ACLManager;
import com.belrazo.core.MEPContactManager;
import com.belrazo.core.MEPCoreManager;
import com.belrazo.core.MXObjectsListener2;
import com.belrazo.core.PresenceManager;
import com.belrazo.mepsdk.contact.IContactListController.ContactType;
import com.belrazo.util.AppExecutors;
import com.belrazo.util.Log;

import ext.org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * One instance serves as the presenter and also as the listener for user contacts, presence
 * changes, relation changes and public team changes, so the manager subscriptions made in this
 * class all register this same object.
 */
public class ContactListPresenterImpl implements ContactListContract.Presenter, UserContactsInteractor.OnUserContactCallback, PresenceManager.Listener, MXObjectsListener2<UserRelation>, BizGroupInteractor.OnPublicTeamCallback {
    final static String TAG = "ContactListPresenterImpl";
    ContactListContract.View view;
    /**
     * External contacts (relations and collaborators) keyed by getId(). It stays null until the
     * first fetchRelationContacts2, which creates it and subscribes both listeners in one step, so
     * a null map means the listeners are not yet subscribed. cleanup clears the map but keeps it
     * non-null, so a later fetchRelationContacts2 takes the reuse branch and does not subscribe
     * again.
     */
    private Map<String, UserObject> contactsById;
    /**
     * Type of the latest fetch or search; asynchronous responses compare against it to decide
     * whether they still apply.
     */
    IContactListController.ContactType contactType;
    /**
     * Keyword of the latest search, compared by isSearchCurrent and by the paging callbacks to
     * drop pages from an older search.
     */
    String keyword;
    MEPContactManager contactManager;
    /**
     * Set by the view; when true, fetch and paging responses are discarded and presence updates go
     * to notifyPresenceUpdatedForSearchResult instead of the contact list.
     */
    boolean searchMode;
    private PresenceManager presenceManager;

    /**
     * Package-visible because PresenceQueryCallback reads it. It controls both ContactFilter's
     * isMyself check and whether the current user is appended to external lists and search
     * results.
     */
    boolean containsMySelf = false;
    /**
     * When true, disabled users are kept; ContactFilter, search, fetchRelationContacts2 and both
     * onUpdated diffs read it at the time they run.
     */
    private boolean includeDisabled = false;
    /**
     * True while the external list shows only online contacts built from a presence query;
     * relation and collaborator change notifications are then not forwarded to the view.
     */
    private boolean availableClients = false;
    /**
     * Created in initialize; cleanup releases and nulls this and bizGroupInteractor, after which
     * invite lookups and fetchTeamListFromOrg do nothing. userTeamsInteractor is created on first
     * use in fetchTeamListFromUser.
     */
    private UserContactsInteractor userContactsInteractor;
    private UserTeamsInteractor userTeamsInteractor;
    private BizGroupInteractor bizGroupInteractor;

    @Override
    public void setContainsMySelf(boolean withMySelf) {
        this.containsMySelf = withMySelf;
    }

    @Override
    public void setIncludeDisabledUser(boolean includeDisabled) {
        this.includeDisabled = includeDisabled;
    }

    @Override
    public void setSearchModel(boolean value) {
        searchMode = value;
    }

    @Override
    public void cleanup() {
        if (contactsById != null) {
            contactsById.clear();
        }

        if (userContactsInteractor != null) {
            userContactsInteractor.cleanup();
            userContactsInteractor = null;
        }

        if (bizGroupInteractor != null) {
            bizGroupInteractor.cleanup();
            bizGroupInteractor = null;
        }

        if (contactManager != null) {
            contactManager.unsubscribeRelations(this);
            contactManager.unsubscribeCollaborators(collaboratorsListener);
        }

        EventBus.getDefault().unregister(this);
    }

    /**
     * Contact list from the last non-empty cache or first-page response, extended by loadNextPage;
     * onPresentitiesUpdated writes presence into these objects along with contactsById.
     */
    private List<UserObject> users = new ArrayList<>();

    /**
     * Pairs an object with its display name computed once, so sorting does not rebuild names on
     * every comparison.
     */
    public static class UserObjectWrapper<T extends UserObject> {
        T object;
        String displayName;

        UserObjectWrapper(T object) {
            this.object = object;

            displayName = getName(object);
        }

        /**
         * Fallback order: first name with a space and last name appended when present, then raw
         * name, then email, then an empty string. A last name without a first name is ignored.
         * Example: first name "Ann" and empty last name give "Ann"; empty first and raw names give
         * the email.
         */
        public static String getName(UserObject object) {
            String name = object.getFirstName();
            if (!TextUtils.isEmpty(name)) {
                String lastName = object.getLastName();
                if (!TextUtils.isEmpty(lastName)) {
                    name += " " + lastName;
                }
                return name;
            }
            name = object.getRawName();
            if (!TextUtils.isEmpty(name)) {
                return name;
            }
            name = object.getEmail();
            if (!TextUtils.isEmpty(name)) {
                return name;
            }
            return "";
        }

    }

    /**
     * Returns a new list ordered case-insensitively by getName and leaves the input untouched.
     * Collections.sort is stable, so equal names keep input order: input "bob", "Alice", "alice"
     * yields "Alice", "alice", "bob".
     */
    static <T extends UserObject> List<T> sortByName(Collection<T> objects) {
        List<UserObjectWrapper<T>> list = new ArrayList<>(objects.size());
        for (T object : objects) {
            list.add(new UserObjectWrapper<>(object));
        }

        Collections.sort(list, (o1, o2) -> o1.displayName.compareToIgnoreCase(o2.displayName));

        List<T> sortedList = new ArrayList<>(objects.size());
        for (UserObjectWrapper<T> wrapper : list) {
            sortedList.add(wrapper.object);
        }
        return sortedList;
    }

    // presence is queried in chunks of this size
    private static final int MAX_PAGINATION = 500;

    /**
     * Collaborator counterpart of this class's relation callbacks, subscribed in
     * fetchRelationContacts2 and unsubscribed in cleanup. Additions and removals reach the view
     * only for the plain external list: type EXTERNAL, not in search mode and not online-only.
     */
    MXObjectsListener2<UserContact> collaboratorsListener = new MXObjectsListener2<UserContact>() {
        @Override
        public void onInit(Collection<UserContact> userContacts) {

        }

        @Override
        public void onCreated(Collection<UserContact> collaborators) {
            Log.d(TAG, "Collaborators onCreated: {}", collaborators);
            // Unlike the relation onCreated, the work is posted to AppExecutors.mainHandler(), so
            // the map and view are updated later on that handler instead of on the listener's
            // calling thread.
            AppExecutors.mainHandler().post(new Runnable() {
                @Override
                public void run() {
                    Log.d(TAG, "Collaborators 2 onCreated: {}", collaborators);
                    List<UserObject> enabledCollaborators = new ArrayList<>();
                    if (collaborators != null) {
                        for (UserContact contact : collaborators) {
                            // New disabled collaborators are skipped even when includeDisabled is
                            // true.
                            if (contact.isDisabled()) {
                                continue;
                            }
                            enabledCollaborators.add(contact);
                            if (contactsById != null) {
                                contactsById.put(contact.getId(), contact);
                            }
                        }
                    }
                    if (view != null) {
                        if (contactType == IContactListController.ContactType.EXTERNAL &&
                                !searchMode && !availableClients) {
                            view.notifyContactsAdded(enabledCollaborators, true);
                        }
                    }
                }
            });
        }

        @Override
        public void onUpdated(Collection<UserContact> userContacts) {
            // Diffs the update against contactsById, on the calling thread. It expects the map to
            // exist, which holds because fetchRelationContacts2 creates it before subscribing.
            // Example: with includeDisabled false, a known contact that became disabled is removed
            // and reported deleted; with true it stays. An enabled contact not yet in the map is
            // added and reported; an already known enabled contact produces no notification.
            Log.d(TAG, "Collaborators onUpdated: {}", userContacts);
            List<UserObject> deletedCollaborators = new ArrayList<>();
            List<UserObject> addedCollaborators = new ArrayList<>();
            if (userContacts != null) {
                for (UserContact contact : userContacts) {
                    if (contact.isDisabled()) {
                        if (!includeDisabled && contactsById.containsKey(contact.getId())) {
                            deletedCollaborators.add(contact);
                            contactsById.remove(contact.getId());
                        }
                    } else {
                        if (!contactsById.containsKey(contact.getId())) {
                            addedCollaborators.add(contact);
                            contactsById.put(contact.getId(), contact);
                        }
                    }
                }
            }
            if (view != null) {
                if (contactType == IContactListController.ContactType.EXTERNAL &&
                        !searchMode && !availableClients) {
                    view.notifyContactsDeleted(deletedCollaborators);
                    view.notifyContactsAdded(addedCollaborators, true);
                }
            }

        }

        @Override
        public void onDeleted(Collection<UserContact> userContacts) {
            Log.d(TAG, "Collaborators onDeleted: {}", userContacts);
            if (userContacts != null) {
                for (UserContact contact : userContacts) {
                    if (contactsById != null) {
                        contactsById.remove(contact.getId());
                    }
                }

                // Deletions are forwarded whatever the type or search mode, and are held back only
                // in online-only mode.
                if (view != null && !availableClients) {
                    List<UserObject> users = new ArrayList<>(userContacts);
                    view.notifyContactsDeleted(users);
                }
            }
        }
    };


    @Override
    public void initialize(Void createParams) {
        EventBus.getDefault().register(this);
        this.userContactsInteractor = new UserContactsInteractorImpl();
        this.userContactsInteractor.init(SdkFactory.getBinderSdk(), this);
        this.bizGroupInteractor = new BizGroupInteractorImpl();
        this.contactManager = MEPCoreManager.getInstance().getMEPContactManager();
        this.presenceManager = MEPCoreManager.getInstance().getPresenceManager();
    }

    @Override
    public void onViewCreate(ContactListContract.View view) {
        this.view = view;
        if (presenceManager != null) {
            presenceManager.subscribe(this);
        }
    }

    @Override
    public void onViewDestroy() {
        this.view = null;
        if (presenceManager != null) {
            presenceManager.unsubscribe(this);
        }
    }

    @Override
    public void onTeamsCreated(Collection<UserTeam> teams) {
        Log.d(TAG, "onTeamsCreated teams = {}", teams);

    }

    @Override
    public void onTeamsUpdated(Collection<UserTeam> teams) {
        Log.d(TAG, "onTeamsUpdated teams = {}", teams);

    }

    @Override
    public void onTeamsDeleted(Collection<UserTeam> teams) {
        Log.d(TAG, "onTeamsDeleted teams = {}", teams);
        // Teams are flagged deleted in place rather than removed from any list.
        for (UserTeam team : teams) {
            team.setDeleted(true);
        }
    }

    @Override
    public void onContactsCreated(List<UserContact> teams) {

    }

    @Override
    public void onContactsUpdated(List<UserContact> teams) {

    }

    @Override
    public void onContactsDeleted(List<UserContact> teams) {

    }

    /**
     * Delivered through EventBus after the register call in initialize. The key is checked as an
     * email when extra_arg_is_email is true, otherwise as a phone number; Bundle.getBoolean yields
     * false when that flag is absent, so the phone lookup is the default. A lookup hit is passed
     * to notifyNewInviteContactsAdded, and an error is only logged.
     */
    @Subscribe
    public void onSubscribeEvent(ActionEvent event) {
        // a newly invited contact: look it up by email or phone number
        if (event.getId() == 205) {
            Bundle arguments = event.getArguments();
            if (arguments != null) {
                String contactKey = arguments.getString("extra_arg_contacts_key");
                if (bizGroupInteractor != null) {
                    Interactor.Callback<BizGroupMember> callback = new Interactor.Callback<BizGroupMember>() {
                        @Override
                        public void onCompleted(BizGroupMember member) {
                            if (view != null) {
                                view.notifyNewInviteContactsAdded(member);
                            }
                        }

                        @Override
                        public void onError(int errorCode, String message) {
                            Log.d(TAG, "errorCode=" + errorCode + ",message=" + message);
                        }
                    };
                    if (arguments.getBoolean("extra_arg_is_email")) {
                        bizGroupInteractor.checkEmailRegistered(contactKey, callback);
                    } else {
                        bizGroupInteractor.checkPhoneNumberRegistered(contactKey, callback);
                    }
                }
            }
        }
    }

    @Override
    public <T extends UserObject> void queryPresence(List<T> users) {
        if (users != null && !users.isEmpty()) {
            int size = users.size();
            for (int currentFrom = 0; currentFrom < size; currentFrom += MAX_PAGINATION) {
                int currentTo = Math.min(size, currentFrom + MAX_PAGINATION);
                List<T> items = users.subList(currentFrom, currentTo);
                // Copies of the loop bounds are needed because the loop variables change and the
                // callback may run after the loop has moved on.
                final int finalCurrentFrom = currentFrom;
                final int finalCurrentTo = currentTo;
                Log.d(TAG, "query presence pagination, {} - {}...", finalCurrentFrom, finalCurrentTo);
                presenceManager.query(items, new Interactor.Callback<Void>() {
                    @Override
                    public void onCompleted(Void aVoid) {
                        Log.d(TAG, "query presence pagination, {} - {} success", finalCurrentFrom, finalCurrentTo);

                        if (view != null) {
                            view.notifyPresenceUpdated(users);
                        }
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        Log.d(TAG, "query presence pagination, {} - {} failed, errorCode={}, message={}", finalCurrentFrom, finalCurrentTo, errorCode, message);
                    }
                });
            }
        }
    }

    @Override
    public void onPresentitiesUpdated(Collection<PresenceInteractor.PresenceData> presenceDataArray) {
        Log.i(TAG, "PresenceData: " + presenceDataArray);
        if (searchMode) {
            if (view != null) {
                view.notifyPresenceUpdatedForSearchResult(presenceDataArray);
            }
        } else {
            List<UserObject> userObjectList = new ArrayList<>();
            if (contactsById != null) {
                userObjectList.addAll(contactsById.values());
            }
            if (users != null) {
                userObjectList.addAll(users);
            }
            for (PresenceInteractor.PresenceData data : presenceDataArray) {
                Iterator<UserObject> it = userObjectList.iterator();
                while (it.hasNext()) {
                    UserObject user = it.next();
                    if (data.userId.equals(user.getUserId())) {
                        user.setPresenceStatus(data.status);
                        it.remove();
                    }
                }
            }

            if (view != null) {
                view.notifyPresenceUpdated(null);
            }
        }

    }

    @Override
    public void fetchContacts(ContactType contactType, boolean includeGroups, boolean
            includeBots) {
        Log.d(TAG, "fetchContacts ContactType = {}", contactType);
        if (contactManager == null) {
            view.setListItems(null);
            return;
        }
        this.contactType = contactType;
        // Both the start sequence and lastStartSequence are reset.
        nextStartSequence = 0;
        // With both values reset to 0, loadNextPage sends nothing until a response sets
        // nextStartSequence to a different value.
        lastStartSequence = 0;
        boolean matchAllTypes = contactType == ContactType.ALL;
        if (view != null) {
            view.showProgress();
        }

        Log.d(TAG, "fetchAllContacts: start");
        // Filled by the cache callback and read by the retrieve callback for its equality check.
        // If the retrieve response arrives first, the list is still empty and the retrieve result
        // is always shown.
        final List<UserObject> cacheUsers = new ArrayList<>();
        contactManager.retrieveCache(new ContactFilter(matchAllTypes), new MEPContactManager.PagingCallback() {
            @Override
            public void onFailure(int errorCode, String errorMsg) {
                if (view != null) {
                    view.hideProgress();
                }
            }

            @Override
            public void onSuccess(List<UserObject> users, boolean hasMore, long nextStartSequence) {
                Log.d(TAG, "retrieveCache: users = " + users.size() + " hasNext = " + hasMore + " nextStartSequence = " + nextStartSequence);
                if (searchMode) {
                    Log.d(TAG, "retrieveCache : mIsSearchModel" + searchMode);
                    if (view != null) {
                        view.hideProgress();
                    }
                    return;
                }

                // The field is only replaced by a non-empty page, so an empty page keeps the
                // previous list for presence updates while the view still receives the empty list.
                if (!users.isEmpty()) {
                    cacheUsers.addAll(users);
                    Log.d(TAG, "retrieveCache: users = " + users.size());
                    ContactListPresenterImpl.this.users = users;
                }

                ContactListPresenterImpl.this.nextStartSequence = nextStartSequence;
                ContactListPresenterImpl.this.hasMore = hasMore;
                if (view != null) {
                    view.setLoadMoreEnable(hasMore);
                }


                setListItemsWithBots(users, includeBots);

            }
        });

        contactManager.retrieve(new ContactFilter(matchAllTypes), 0, matchAllTypes, matchAllTypes, new MEPContactManager.PagingCallback() {
            @Override
            public void onFailure(int errorCode, String errorMsg) {
                if (view != null) {
                    view.hideProgress();
                }
            }

            @Override
            public void onSuccess(List<UserObject> users, boolean hasMore, long nextStartSequence) {
                Log.d(TAG, "loadFirstPage: users = " + users.size() + " hasNext = " + hasMore + " nextStartSequence = " + nextStartSequence);

                if (view != null) {
                    view.hideProgress();
                }

                if (searchMode) {
                    Log.d(TAG, "loadFirstPage : mIsSearchModel" + searchMode);
                    return;
                }

                if (cacheUsers != null && !cacheUsers.isEmpty()) {
                    // List.equals compares element by element with UserObject.equals; when the
                    // fresh page matches the cache, the view keeps the cached list and the paging
                    // state from the cache response.
                    if (cacheUsers.size() == users.size() && users.equals(cacheUsers)) {
                        Log.d(TAG, "loadFirstPage : cacheUsers is same with user, return");
                        return;
                    }
                }

                if (!users.isEmpty()) {
                    ContactListPresenterImpl.this.users = users;
                }

                ContactListPresenterImpl.this.nextStartSequence = nextStartSequence;
                ContactListPresenterImpl.this.hasMore = hasMore;
                if (view != null) {
                    view.setLoadMoreEnable(hasMore);
                }

                setListItemsWithBots(users, includeBots);
            }
        });
    }


    /**
     * With includeBots true the list is shown as it is. With false, all bots are fetched and
     * appended to userList, and the method recurses with true to show the result; a failed bot
     * fetch shows the list without bots. Appending changes the passed list itself, which in
     * fetchContacts is also the users field.
     */
    final void setListItemsWithBots(List<UserObject> userList, boolean includeBots) {
        Log.d(TAG, "setListItems: {}", userList);
        if (includeBots) {
            if (view != null) {
                view.hideProgress();
                view.setListItems(userList);
            }
        } else {
            MyProfileInteractorImpl.getInstance().fetchAllBots(new Interactor.Callback<List<BizGroupMember>>() {
                @Override
                public void onCompleted(List<BizGroupMember> bizGroupMembers) {
                    userList.addAll(bizGroupMembers);

                    setListItemsWithBots(userList, true);
                }

                @Override
                public void onError(int i, String s) {
                    setListItemsWithBots(userList, true);
                }
            });
        }
    }

    @Override
    public void fetchRelationContacts(boolean includePendingMembers, boolean includeBots, boolean
            availableClients) {
        Log.d(TAG, "fetchRelationContacts availableClients = {}", availableClients);
        if (contactManager == null) {
            return;
        }

        this.contactType = ContactType.EXTERNAL;
        this.availableClients = availableClients;
        if (view != null) {
            view.showProgress();
        }

        if (this.availableClients) {
            // Each call builds a new PresenceQueryCallback bound to this presenter and both flags.
            presenceManager.queryOnlineContacts(new PresenceQueryCallback(this, includePendingMembers, includeBots));
        } else {
            fetchRelationContacts2(includePendingMembers, new Interactor.Callback<List<UserObject>>() {
                @Override
                public void onCompleted(List<UserObject> userObjects) {
                    // The result is dropped if another fetch or search changed the type in the
                    // meantime. Because the current user is added before sorting, it takes its
                    // name-ordered place.
                    if (contactType == ContactType.EXTERNAL) {
                        boolean withMySelf = containsMySelf;
                        Me me = MyProfileInteractorImpl.getInstance().getCurrentUser();
                        if (withMySelf && me.isExternalUser()) {
                            userObjects.add(me);
                        }

                        List<UserObject> userList = sortByName(userObjects);
                        ContactListPresenterImpl.this.setListItemsWithBots(userList, includeBots);
                    }
                }

                @Override
                public void onError(int i, String s) {
                    if (view != null) {
                        view.hideProgress();
                        // An error shows an empty list instead of leaving the previous one.
                        view.setListItems(new ArrayList<>());
                    }
                }
            });
        }
    }

    /**
     * When includePendingMembers is true, users are looked up by userId through
     * contactManager.search and those reported pending are dropped; otherwise the list is passed
     * on unchanged. In the lookup path, users with an empty userId are dropped, duplicate userIds
     * collapse to the last one, and order follows the HashMap. Example: [a pending, b, c without
     * id] gives [b]. A failed lookup passes the original list on, pending users included.
     */
    final <T extends UserObject> void removePendingMembers(List<T> users, boolean includePendingMembers,
                                                           Interactor.Callback<List<T>> resultCallback) {
        if (includePendingMembers) {
            Map<String, T> userById = new HashMap<>();
            for (T user : users) {
                String userId = user.getUserId();
                if (!TextUtils.isEmpty(userId)) {
                    userById.put(userId, user);
                }
            }
            contactManager.search(new ArrayList<>(userById.keySet()), new Interactor.Callback<List<BizGroupMember>>() {
                @Override
                public void onCompleted(List<BizGroupMember> bizGroupMembers) {
                    for (BizGroupMember member : bizGroupMembers) {
                        if (member.isPending()) {
                            userById.remove(member.getUserId());
                        }
                    }
                    if (resultCallback != null) {
                        resultCallback.onCompleted(new ArrayList<>(userById.values()));
                    }
                }

                @Override
                public void onError(int i, String s) {
                    if (resultCallback != null) {
                        resultCallback.onCompleted(users);
                    }
                }
            });
        } else {
            if (resultCallback != null) {
                resultCallback.onCompleted(users);
            }
        }
    }

    /**
     * The first call creates contactsById, subscribes both change listeners and seeds the map from
     * the unsorted relations and collaborators, filtered for pending and disabled users. Later
     * calls reuse the map, which the listeners keep current, and only apply the pending filter
     * again. Result order is unspecified, so callers sort. Without a contact manager the callback
     * is never invoked.
     */
    public void fetchRelationContacts2(boolean includePendingMembers,
                                       Interactor.Callback<List<UserObject>> resultCallback) {
        Log.d(TAG, "fetchRelationContacts2()");
        if (contactManager == null) {
            return;
        }

        if (contactsById == null) {
            contactsById = new HashMap<>();
            contactManager.subscribeRelations(this);
            contactManager.subscribeCollaborators(collaboratorsListener);
            List<UserRelation> relations = contactManager.retrieveUnSortedRelations();
            List<UserContact> collaborators = contactManager.retrieveUnsortedCollaborators();
            List<UserObject> userList = new ArrayList<>(relations);
            userList.addAll(collaborators);
            // Pending users removed here are never stored in the map, so later calls still omit
            // them even when includePendingMembers is false.
            removePendingMembers(userList, includePendingMembers, new Interactor.Callback<List<UserObject>>() {
                @Override
                public void onCompleted(List<UserObject> realUserList) {
                    // drop disabled users unless they are included, and cache the rest by id
                    Iterator<UserObject> userListIterator = realUserList.iterator();
                    while (userListIterator.hasNext()) {
                        UserObject user = userListIterator.next();
                        if (includeDisabled || !user.isDisabled()) {
                            contactsById.put(user.getId(), user);
                        } else {
                            userListIterator.remove();
                        }
                    }

                    if (resultCallback != null) {
                        // Returns the map's values, so entries sharing a getId() collapse to one.
                        resultCallback.onCompleted(new ArrayList<>(contactsById.values()));
                    }
                }

                @Override
                public void onError(int i, String s) {
                }
            });
        } else {
            removePendingMembers(new ArrayList<>(contactsById.values()), includePendingMembers, new Interactor.Callback<List<UserObject>>() {
                @Override
                public void onCompleted(List<UserObject> userObjects) {
                    if (resultCallback != null) {
                        resultCallback.onCompleted(userObjects);
                    }
                }

                @Override
                public void onError(int i, String s) {
                }
            });
        }
    }

    @Override
    public void fetchTeamList() {
        Me me = MyProfileInteractorImpl.getInstance().getCurrentUser();
        ACLManager aclManager = MEPCoreManager.getInstance().getACLManager();
        if (me.isInternalUser() && (!me.isOrgAdmin() && !aclManager.canAccessBusinessDirectory())) {
            fetchTeamListFromUser();
        } else {
            fetchTeamListFromOrg();
        }
    }

    private void fetchTeamListFromUser() {
        Log.d(TAG, "fetchTeamListFormUser");
        if (userTeamsInteractor == null) {
            userTeamsInteractor = new UserTeamsInteractorImpl();
            userTeamsInteractor.setOnUserTeamCallback(null);
        }
        userTeamsInteractor.subscribe(new Interactor.Callback<Collection<UserTeam>>() {
            @Override
            public void onCompleted(Collection<UserTeam> teams) {
                Log.d(TAG, "fetchTeamListFormUser teams = {}", teams);
                // Teams are removed from the collection passed in, so that collection must be
                // modifiable.
                Iterator<UserTeam> it = teams.iterator();
                UserTeam team;
                while (it.hasNext()) {
                    team = it.next();
                    if (team.isACDTeam() || team.isSRTeam()) {
                        it.remove();
                    }
                }

                if (view != null) {
                    view.setTeamListItems(new ArrayList<>(teams));
                }
            }

            @Override
            public void onError(int i, String s) {

            }
        });
    }

    private void fetchTeamListFromOrg() {
        Log.d(TAG, "fetchTeamListFormOrg");
        // Without an interactor, because initialize has not run or cleanup has nulled it, no team
        // list is shown.
        if (bizGroupInteractor == null) {
            return;
        }

        // Registers this presenter for the interactor's public-team callbacks before subscribing.
        bizGroupInteractor.setOnPublicTeamCallback(this);
        bizGroupInteractor.subscribePublicTeam(new Interactor.Callback<Collection<UserTeam>>() {
            @Override
            public void onCompleted(Collection<UserTeam> teams) {
                Log.d(TAG, "subscribePublicTeam teams = {}", teams);
                Iterator<UserTeam> it = teams.iterator();
                UserTeam team;
                while (it.hasNext()) {
                    team = it.next();
                    if (team.isACDTeam() || team.isSRTeam()) {
                        it.remove();
                    }
                }

                if (view != null) {
                    view.setTeamListItems(new ArrayList<>(teams));
                }
            }

            @Override
            public void onError(int i, String s) {

            }
        });
    }

    //设置开始的值
    private long nextStartSequence = 0;
    /**
     * Start sequence of the last page request sent. When it equals nextStartSequence there is no
     * new page to ask for; a failure resets it to 0 so the same page can be asked for again.
     */
    private long lastStartSequence = 0;
    /**
     * Starts true and then takes the value reported by the last page response.
     */
    private boolean hasMore = true;

    /**
     * get next page data
     */
    @Override
    public void loadNextPage(boolean isSearchModel) {
        // The isSearchModel argument is not consulted. Example: after a first page sets next=50
        // while last=0, a request from 50 is sent and last becomes 50. Until a response moves next
        // beyond 50 or the request fails, further calls only disable load-more. While both values
        // are still 0, no request is made at all.
        if (!hasMore || lastStartSequence == nextStartSequence) {
            if (view != null) {
                view.setLoadMoreEnable(false);
            }
            return;
        }

        Log.d(TAG, "loadNextPage: start");
        lastStartSequence = nextStartSequence;
        // Pages with the type of the last fetch, so later pages use the same filter as the first.
        boolean matchAllTypes = contactType == ContactType.ALL;
        contactManager.retrieve(new ContactFilter(matchAllTypes), nextStartSequence, matchAllTypes, matchAllTypes, new MEPContactManager.PagingCallback() {
            @Override
            public void onFailure(int errorCode, String errorMsg) {
                // The retry works only while nextStartSequence is non-zero; otherwise both are 0
                // and loading stays blocked.
                lastStartSequence = 0;
                if (view != null) {
                    view.hideProgress();
                }
            }

            @Override
            public void onSuccess(List<UserObject> users, boolean hasMore, long nextStartSequence) {
                Log.d(TAG, "loadNextPage: users = " + users.size() + " hasNext = " + hasMore + " nextStartSequence = " + nextStartSequence);

                if (searchMode) {
                    Log.d(TAG, "loadNextPage : mIsSearchModel" + searchMode);
                    return;
                }

                List<UserObject> userObjects = new ArrayList<>();
                if (!users.isEmpty()) {
                    // Later pages are appended to the users field so presence updates cover all
                    // loaded pages, while the view receives only the new page.
                    ContactListPresenterImpl.this.users.addAll(users);
                    if (view != null) {
                        Log.i(TAG, "loadNextPage notifyContactsAdded");
                        view.notifyContactsAdded(users, false);
                    }
                    userObjects.addAll(users);
                }
                ContactListPresenterImpl.this.nextStartSequence = nextStartSequence;
                ContactListPresenterImpl.this.hasMore = hasMore;
                if (view != null) {
                    view.setLoadMoreEnable(hasMore);
                }
            }
        });
    }

    @Override
    public void search(String newKeyword, boolean isFeed, boolean includeBots, ContactType contactType, boolean availableClients) {
        Log.d(TAG, "search: start keyword =" + newKeyword + " type = " + contactType + " availableClients = " + availableClients);
        this.contactType = contactType;
        this.keyword = newKeyword;

        if (contactManager == null) {
            return;
        }

        nextStartSequence = 0;
        lastStartSequence = 0;
        boolean matchAllTypes = false;
        if (contactType == ContactType.EXTERNAL) {
            this.availableClients = availableClients;
            if (view != null) {
                view.showProgress();
            }

            if (availableClients) {
                presenceManager.queryOnlineContacts(new Interactor.Callback<List<PresenceInteractor.PresenceData>>() {
                    @Override
                    public void onCompleted(List<PresenceInteractor.PresenceData> presenceDataList) {
                        // Results are dropped unless the presenter is still in external search
                        // mode. Unlike the bot callbacks below, this check does not compare the
                        // keyword.
                        if (ContactListPresenterImpl.this.contactType == ContactType.EXTERNAL && searchMode) {
                            List<UserObject> userList = new ArrayList<>();
                            for (PresenceInteractor.PresenceData data : presenceDataList) {
                                // Each online id is resolved first as a relation, then as a
                                // collaborator; unknown ids and users that do not match are
                                // skipped.
                                UserObject user = contactManager.findRelation(data.userId);
                                if (user == null) {
                                    user = contactManager.findCollaborator(data.userId);
                                }
                                if (user == null || !matchesKeyword(newKeyword, user)) {
                                    continue;
                                }

                                user.setPresenceStatus(data.status);
                                userList.add(user);
                            }
                            Me me = MyProfileInteractorImpl.getInstance().getCurrentUser();
                            if (containsMySelf && me.isExternalUser() && matchesKeyword(newKeyword, me)) {
                                userList.add(me);
                            }

                            if (view != null) {
                                view.hideProgress();
                                view.setListItems(userList);
                            }
                        }
                    }

                    @Override
                    public void onError(int i, String s) {

                    }
                });
            } else {
                // Runs through AppExecutors.mainHandler() rather than inline, and reads
                // includeDisabled and containsMySelf when it runs.
                AppExecutors.mainHandler().post(() -> {
                    List<UserRelation> relations = contactManager.searchUnsortedRelations(newKeyword);
                    List<UserContact> collaborators = contactManager.searchUnsortedCollaborators(newKeyword);
                    List<UserObject> userList = new ArrayList<>();
                    if (!includeDisabled) {
                        for (UserRelation relation : relations) {
                            if (!relation.isDisabled()) {
                                userList.add(relation);
                            }
                        }
                        for (UserContact userContact : collaborators) {
                            if (!userContact.isDisabled()) {
                                userList.add(userContact);
                            }
                        }
                    } else {
                        userList.addAll(relations);
                        userList.addAll(collaborators);
                    }

                    Me me = MyProfileInteractorImpl.getInstance().getCurrentUser();
                    if (containsMySelf && me.isExternalUser() && matchesKeyword(newKeyword, me)) {
                        userList.add(me);
                    }

                    List<UserObject> sorted = sortByName(userList);

                    // Without bots the sorted list is shown directly, with no staleness check.
                    // Otherwise bots whose display name contains the keyword, case-insensitively,
                    // are appended after the sorted contacts and are not sorted in.
                    if (includeBots) {
                        if (view != null) {
                            view.hideProgress();
                            view.setListItems(sorted);
                        }
                    } else {
                        MyProfileInteractorImpl.getInstance().fetchAllBots(new Interactor.Callback<List<BizGroupMember>>() {
                            @Override
                            public void onCompleted(List<BizGroupMember> bizGroupMembers) {
                                for (BizGroupMember member : bizGroupMembers) {
                                    if (StringUtils.containsIgnoreCase(UserNameUtil.getDisplayName(member), newKeyword)) {
                                        sorted.add(member);
                                    }
                                }
                                if (view != null) {
                                    view.hideProgress();
                                    // Only if the search is still current when the bots arrive.
                                    if (isSearchCurrent(newKeyword, ContactType.EXTERNAL)) {
                                        view.setListItems(sorted);
                                    }
                                }
                            }

                            @Override
                            public void onError(int i, String s) {
                                if (view != null) {
                                    view.hideProgress();
                                    if (isSearchCurrent(newKeyword, ContactType.EXTERNAL)) {
                                        view.setListItems(sorted);
                                    }
                                }
                            }
                        });
                    }
                });
            }


        } else {
            if (view != null) {
                view.showProgress();
            }

            if (contactType == ContactType.ALL) {
                matchAllTypes = true;
            }
            // The keyword field, just set to newKeyword, becomes the staleness key and newKeyword
            // the bot filter, so both are equal at this point; nextStartSequence is 0 here.
            contactManager.search(newKeyword, new ContactFilter(matchAllTypes), nextStartSequence, matchAllTypes, matchAllTypes, new SearchPagingCallback(this, keyword, contactType, includeBots, newKeyword, isFeed));
        }
    }

    /**
     * Whether search mode is still on with this keyword and type, so that results asked for them
     * may be shown when they arrive.
     */
    final boolean isSearchCurrent(String keyword, ContactType contactType) {
        // TextUtils.equals treats two null keywords as equal.
        return searchMode && TextUtils.equals(this.keyword, keyword) && this.contactType == contactType;
    }

    /**
     * Replaces the shown list with one search page and records the next start sequence and hasMore
     * for loadSearchNextPage.
     */
    final void updateSearchResults(List<UserObject> users, long startSequence,
                                   boolean hasMore, String keyword, boolean isFeed) {
        if (view != null) {
            view.hideProgress();
            view.setListItems(users);
        }

        this.nextStartSequence = startSequence;
        this.hasMore = hasMore;
        if (view != null) {
            view.setLoadMoreEnable(hasMore);
        }
    }

    /**
     * load next page after search
     */
    @Override
    public void loadSearchNextPage(String keyword, boolean isSearchModel) {
        // Uses the same guards as loadNextPage. The keyword is stored before sending, so a search
        // with another keyword or type started meanwhile makes this response be dropped.
        if (!hasMore || lastStartSequence == nextStartSequence) {
            if (view != null) {
                view.setLoadMoreEnable(false);
            }
            return;
        }

        Log.d(TAG, "loadSearchNextPage: start keyword = " + keyword);
        lastStartSequence = nextStartSequence;
        this.keyword = keyword;
        final ContactType currentType = contactType;
        boolean isExternal = false;
        // The filter and both flags match all types only when contactType is ALL, as in search.
        if (currentType == ContactType.ALL) {
            isExternal = true;
        }
        contactManager.search(keyword, new ContactFilter(isExternal), nextStartSequence, isExternal, isExternal, new AbsPagingCallback(this.keyword, contactType) {
            @Override
            public void onFailure(int errorCode, String errorMsg) {
                // A failure only resets lastStartSequence for a retry; progress and error display
                // are left as they are.
                lastStartSequence = 0;
            }

            @Override
            public void onSuccess(List<UserObject> users, boolean hasMore, long nextStartSequence) {
                Log.d(TAG, "loadSearchNextPage: users = " + users.size() + " hasNext = " + hasMore + " nextStartSequence = " + nextStartSequence);
                if (!searchMode) {
                    Log.d(TAG, "loadSearchNextPage : mIsSearchModel" + searchMode);
                    if (view != null) {
                        view.hideProgress();
                    }
                    return;
                }

                // ignore the results of a search that is no longer current
                if (!TextUtils.equals(ContactListPresenterImpl.this.keyword, keyword) || ContactListPresenterImpl.this.contactType != contactType) {
                    Log.d(TAG, "loadSearchNextPage : mKeyword + " + ContactListPresenterImpl.this.keyword + " mCurrentType = " + String.valueOf(ContactListPresenterImpl.this.contactType));
                    if (view != null) {
                        view.hideProgress();
                    }
                    return;
                }

                // Later pages are appended, while the first search page replaces the whole list.
                if (!users.isEmpty() && view != null) {
                    view.notifyContactsAdded(users, false);
                }

                ContactListPresenterImpl.this.nextStartSequence = nextStartSequence;
                ContactListPresenterImpl.this.hasMore = hasMore;
                if (view != null) {
                    view.setLoadMoreEnable(ContactListPresenterImpl.this.hasMore);
                }
            }
        });
    }

    /**
     * Case-insensitive substring match on any of nine fields. StringUtils.containsIgnoreCase
     * returns false when either argument is null, so missing fields never match and a null keyword
     * matches nothing, while an empty keyword matches any user with a non-null field. Example:
     * "smi" matches last name "Smith".
     */
    private static boolean matchesKeyword(String keyword, UserObject user) {
        if (StringUtils.containsIgnoreCase(user.getFirstName(), keyword) ||
                StringUtils.containsIgnoreCase(user.getLastName(), keyword) ||
                StringUtils.containsIgnoreCase(user.getName(), keyword) ||
                StringUtils.containsIgnoreCase(user.getDisplayId(), keyword) ||
                StringUtils.containsIgnoreCase(user.getEmail(), keyword) ||
                StringUtils.containsIgnoreCase(user.getJobTitle(), keyword) ||
                StringUtils.containsIgnoreCase(user.getPhoneNum(), keyword) ||
                StringUtils.containsIgnoreCase(user.getExtPhoneNum(), keyword) ||
                StringUtils.containsIgnoreCase(user.getWorkPhoneNum(), keyword)) {
            return true;
        }

        return false;
    }

    /**
     * Relation counterpart of the collaborator onCreated, but it runs on the calling thread.
     * Disabled relations are skipped even when includeDisabled is true.
     */
    @Override
    public void onCreated(Collection<UserRelation> relations) {
        Log.d(TAG, "UserRelation onCreated: {}", relations);
        List<UserObject> enabledRelations = new ArrayList<>();
        if (relations != null) {
            for (UserRelation relation : relations) {
                if (relation.isDisabled()) {
                    continue;
                }
                enabledRelations.add(relation);
                if (contactsById != null) {
                    contactsById.put(relation.getId(), relation);
                }
            }
        }
        if (view != null) {
            if (contactType == IContactListController.ContactType.EXTERNAL &&
                    !searchMode && !availableClients) {
                view.notifyContactsAdded(enabledRelations, true);
            }
        }
    }

    @Override
    public void onUpdated(Collection<UserRelation> relations) {
        Log.d(TAG, "UserRelation onUpdated: {}", relations);
        List<UserObject> deletedRelations = new ArrayList<>();
        List<UserObject> addedRelations = new ArrayList<>();
        if (relations != null) {
            for (UserRelation relation : relations) {
                if (relation.isDisabled()) {
                    if (!includeDisabled && contactsById.containsKey(relation.getId())) {
                        deletedRelations.add(relation);
                        contactsById.remove(relation.getId());
                    }
                } else {
                    if (!contactsById.containsKey(relation.getId())) {
                        addedRelations.add(relation);
                        contactsById.put(relation.getId(), relation);
                    }
                }
            }
        }

        if (view != null) {
            if (contactType == IContactListController.ContactType.EXTERNAL &&
                    !searchMode && !availableClients) {
                view.notifyContactsDeleted(deletedRelations);
                view.notifyContactsAdded(addedRelations, true);
            }
        }
    }

    @Override
    public void onDeleted(Collection<UserRelation> relations) {
        Log.d(TAG, "UserRelation onDeleted: {}", relations);
        if (relations != null) {
            for (UserRelation relation : relations) {
                if (contactsById != null) {
                    contactsById.remove(relation.getId());
                }
            }
        }
        if (view != null && !availableClients && relations != null) {
            List<UserObject> result = new ArrayList<>(relations);
            view.notifyContactsDeleted(result);
        }
    }

    @Override
    public void onInit(Collection<UserRelation> relations) {
    }

    /**
     * A non-static inner class, so it reads includeDisabled and containsMySelf at match time
     * rather than at construction. Disabled users are dropped unless included, the current user is
     * dropped unless included, then either all remaining users pass (matchAllTypes) or only
     * internal ones. Example: an enabled external user passes only with matchAllTypes.
     */
    private class ContactFilter implements MEPContactManager.Filter {
        final boolean matchAllTypes;

        ContactFilter(boolean matchAllTypes) {
            this.matchAllTypes = matchAllTypes;
        }

        @Override
        public boolean isMatched(UserObject userObject) {
            if (userObject.isDisabled()) {
                if (!includeDisabled) {
                    return false;
                }
            }
            if (userObject.isMyself()) {
                if (!containsMySelf) {
                    return false;
                }
            }
            if (matchAllTypes) {
                return true;
            }
            return userObject.isInternalUser();
        }
    }
}
