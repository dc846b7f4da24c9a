/*
 * Contact facade whose constructor builds caches that depend on each other. A relation cache and a
 * contact cache feed a combined collaborator cache, and the relation cache also backs a relation
 * manager and a member directory. Lookups, listener subscriptions and paged retrieval or search
 * delegate to those parts, while keyword search over collaborators and relations runs here in
 * memory. destroy tears the parts down.
 */
package com.belrazo.core;

import com.belrazo.binder.model.entity.BizGroupMember;
import com.belrazo.binder.model.entity.UserContact;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.entity.UserRelation;
import com.belrazo.binder.model.entity.UserTeam;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.UserTeamsInteractor;
import com.belrazo.binder.model.interactor.UserTeamsInteractorImpl;
import com.belrazo.binder.model.util.CollectionUtil;
import com.belrazo.isdk.MxBinderSdk;

import ext.org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public final class MEPContactManager {
    private final UserTeamsInteractor userTeamsInteractor = new UserTeamsInteractorImpl();

    private final UserRelationCache relations;
    private final ContactCache collaborators;
    private final UserContactCache contacts;
    private final RelationManager relationManager;
    private final MemberCache directory;

    MEPContactManager(MxBinderSdk sdk, ConversationManager conversationMgr) {
        // relations and contacts are created first because collaborators, relationManager and
        // directory take them as constructor arguments.
        relations = new UserRelationCache(sdk);
        contacts = new UserContactCache(sdk);
        collaborators = new ContactCache(relations, contacts);
        relationManager = new RelationManager(conversationMgr, relations);
        directory = new MemberCache(sdk, relations);

        // Starts the team subscription. Its results and errors are ignored here.
        userTeamsInteractor.subscribe(new Interactor.Callback<Collection<UserTeam>>() {
            @Override
            public void onCompleted(Collection<UserTeam> userTeams) {

            }

            @Override
            public void onError(int errorCode, String error) {

            }
        });
    }

    void destroy() {
        // The parts built on relations are released before relations itself.
        directory.destroy();
        relationManager.release();
        collaborators.destroy();
        relations.destroy();
        userTeamsInteractor.cleanup();
    }

    RelationManager getRelationManager() {
        return relationManager;
    }

    public UserContact findCollaborator(String collabId) {
        return collaborators.getContact(collabId);
    }

    public UserContact findContact(String userId) {
        return contacts.getByUserId(userId);
    }

    public UserRelation findRelation(String userId) {
        return relations.findByUserId(userId);
    }

    public boolean isCollaborator(UserObject user) {
        return collaborators.hasContact(user);
    }

    public void retrieve(final Filter filter, final long offset, final boolean useCache, final boolean directoryOnly, final PagingCallback callback) {
        directory.loadPage(filter, offset, useCache, directoryOnly, callback);
    }

    public void retrieveCache(final Filter filter, final PagingCallback callback) {
        directory.loadCached(filter, callback);
    }

    public List<UserRelation> retrieveUnSortedRelations() {
        // Returns a copy, so changing the list does not touch the cache.
        return new ArrayList<UserRelation>(relations.getObjects());
    }

    public List<UserContact> retrieveUnsortedCollaborators() {
        return new ArrayList<UserContact>(collaborators.getContacts());
    }

    public void search(final String keyword, Filter filter, long offset, boolean useCache, boolean directoryOnly, final PagingCallback callback) {
        directory.search(keyword, filter, offset, useCache, directoryOnly, callback);
    }

    /**
     * Linear scan in the source order, with case-insensitive matching through matchesKeyword.
     */
    public List<UserContact> searchUnsortedCollaborators(final String keyword) {
        List<UserContact> source = collaborators.getContacts();
        final List<UserContact> targets = new ArrayList<UserContact>(source.size());

        for (UserContact collab : source) {
            if (matchesKeyword(keyword, collab))
                targets.add(collab);
        }

        return targets;
    }

    public void subscribeCollaborators(MXObjectsListener2<UserContact> listener) {
        collaborators.addListener(listener);
    }

    public List<UserRelation> searchUnsortedRelations(final String keyword) {
        // Scans a copy of the relation cache.
        List<UserRelation> source = retrieveUnSortedRelations();
        final List<UserRelation> targets = new ArrayList<UserRelation>(source.size());

        for (UserRelation relation : source) {
            if (matchesKeyword(keyword, relation))
                targets.add(relation);
        }

        return targets;
    }

    public void subscribeRelations(MXObjectsListener2<UserRelation> listener) {
        relations.addListener(listener);
    }

    public void unsubscribeCollaborators(MXObjectsListener2<UserContact> listener) {
        collaborators.removeListener(listener);
    }

    public void unsubscribeRelations(MXObjectsListener2<UserRelation> listener) {
        relations.removeListener(listener);
    }

    public void search(String email, final Interactor.Callback<BizGroupMember> callback) {
        // Wraps the single email in a one-element list. It completes with the first match, or null
        // when nothing is found.
        search(Collections.singletonList(email), new Interactor.Callback<List<BizGroupMember>>() {
            @Override
            public void onCompleted(List<BizGroupMember> objects) {
                if (CollectionUtil.isEmpty(objects)) {
                    callback.onCompleted(null);
                } else {
                    callback.onCompleted(objects.get(0));
                }
            }

            @Override
            public void onError(int errorCode, String error) {
                callback.onError(errorCode, error);
            }
        });
    }

    public void search(List<String> emails, final Interactor.Callback<List<BizGroupMember>> callback) {
        // The email list is passed to findMembersByIds unchanged.
        directory.findMembersByIds(emails, callback);
    }

    /**
     * The first of nine fields containing the keyword wins. StringUtils.containsIgnoreCase is
     * false when either side is null, so a null keyword matches nothing, and an empty keyword
     * matches any user with at least one non-null field.
     */
    private static boolean matchesKeyword(String keyword, UserObject user) {
        if (StringUtils.containsIgnoreCase(user.getFirstName(), keyword)) {
            return true;
        } else if (StringUtils.containsIgnoreCase(user.getLastName(), keyword)) {
            return true;
        } else if (StringUtils.containsIgnoreCase(user.getName(), keyword)) {
            return true;
        } else if (StringUtils.containsIgnoreCase(user.getDisplayId(), keyword)) {
            return true;
        } else if (StringUtils.containsIgnoreCase(user.getEmail(), keyword)) {
            return true;
        } else if (StringUtils.containsIgnoreCase(user.getJobTitle(), keyword)) {
            return true;
        } else if (StringUtils.containsIgnoreCase(user.getPhoneNum(), keyword)) {
            return true;
        } else if (StringUtils.containsIgnoreCase(user.getExtPhoneNum(), keyword)) {
            return true;
        } else if (StringUtils.containsIgnoreCase(user.getWorkPhoneNum(), keyword)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Predicate the directory uses to choose which users it returns.
     */
    public interface Filter {
        boolean isMatched(UserObject object);
    }

    public interface PagingCallback {
        /**
         * Receives one page of users, whether more exist, and the offset the page ended at.
         */
        void onSuccess(List<UserObject> objects, boolean has_more, long last_offset);

        void onFailure(int errorCode, String error);
    }
}
