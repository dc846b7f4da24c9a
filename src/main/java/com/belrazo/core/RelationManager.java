/*
 * Keeps listener sets per relation and routes update and delete events from a UserRelationCache to
 * them. It also offers static helpers that find a conversation's client member and decide whether
 * a conversation is the current user's relation conversation. The constructor registers one
 * objects listener on the cache; release() removes it and clears the listener map.
 * findRelation(binder) combines the helpers: it checks the conversation, picks the contact by the
 * current user's role, then looks up the relation by that contact's id.
 */
package com.belrazo.core;

import androidx.collection.ArrayMap;
import androidx.collection.ArraySet;

import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.entity.UserRelation;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.model.util.CollectionUtil;
import com.belrazo.util.Log;

import java.util.Collection;

public final class RelationManager {
    private static final String TAG = RelationManager.class.getSimpleName();

    private final ConversationManager conversationManager;
    private final UserRelationCache relationInteractor;

    // Relation update listeners
    private final ArrayMap<UserRelation, ArraySet<OnRelationListener>> relationListeners = new ArrayMap<>();

    /**
     * Init and create events are ignored or only logged; listeners receive update and delete
     * events only, found by using the relation object as the map key.
     */
    private final MXObjectsListener2<UserRelation> relationObjectsListener = new MXObjectsListener2<UserRelation>() {
        @Override
        public void onInit(Collection<UserRelation> relations) {

        }

        @Override
        public void onCreated(Collection<UserRelation> relations) {
            Log.d(TAG, "onRelationsCreated, " + CollectionUtil.toString(relations));
        }

        @Override
        public void onUpdated(Collection<UserRelation> relations) {
            Log.d(TAG, "onRelationsUpdated, " + CollectionUtil.toString(relations));
            for (UserRelation relation : relations) {
                // Relations that no one subscribed to are skipped.
                ArraySet<OnRelationListener> listeners = relationListeners.get(relation);
                if (listeners == null) {
                    continue;
                }

                for (OnRelationListener listener : listeners) {
                    listener.onRelationUpdated(relation);
                }
            }
        }

        @Override
        public void onDeleted(Collection<UserRelation> relations) {
            Log.d(TAG, "onRelationsDeleted, " + CollectionUtil.toString(relations));
            for (UserRelation relation : relations) {
                ArraySet<OnRelationListener> listeners = relationListeners.get(relation);
                if (listeners == null) {
                    continue;
                }

                for (OnRelationListener listener : listeners) {
                    listener.onRelationDeleted(relation);
                }
                // After a delete, the relation's listener set is dropped, so subscribers must
                // subscribe again if the same relation comes back.
                relationListeners.remove(relation);
            }
        }
    };

    public interface OnRelationListener {
        void onRelationUpdated(UserRelation relation);

        void onRelationDeleted(UserRelation relation);
    }

    RelationManager(ConversationManager conversationManager, UserRelationCache relationInteractor) {
        this.conversationManager = conversationManager;
        this.relationInteractor = relationInteractor;

        // Registration happens at construction; release() is the matching removal.
        this.relationInteractor.addListener(relationObjectsListener);
    }

    void release() {
        relationListeners.clear();
        this.relationInteractor.removeListener(relationObjectsListener);
    }

    /**
     * @return UserRelation object for the specified userId, null if there is no relation object with the
     * specified userId.
     */
    @Deprecated
    public UserRelation findRelation(String userId) {
        return relationInteractor.findByUserId(userId);
    }

    /**
     * Subscribe update of the specified user relation object.
     */
    public void subscribeRelationUpdated(UserRelation relation, OnRelationListener listener) {
        Log.d(TAG, "subscribeRelationUpdated(), userRelation: {}", relation == null ? "null" : relation.toString());

        // Listeners are grouped per relation. The set is created on the first subscribe with
        // capacity 4, and adding the same listener twice keeps one entry.
        ArraySet<OnRelationListener> listeners = relationListeners.get(relation);
        if (listeners == null) {
            listeners = new ArraySet<>(4);
            relationListeners.put(relation, listeners);
        }
        listeners.add(listener);
    }

    /**
     * Unsubscribe update event of the relation
     */
    public void unsubscribeRelationUpdated(UserRelation relation, OnRelationListener listener) {
        ArraySet<OnRelationListener> listeners = relationListeners.get(relation);
        if (listeners != null) {
            listeners.remove(listener);
            // The whole entry is removed once its last listener leaves, so the map never keeps an
            // empty set.
            if (listeners.isEmpty()) {
                relationListeners.remove(relation);
            }
        }
    }

    /**
     * Current members are searched before deleted ones, so an active external member wins; returns
     * null if neither list has one.
     */
    public static BinderMember findClientMember(BinderObject binder) {
        for (BinderMember member : binder.getMembers()) {
            if (member.isExternalUser()) {
                return member;
            }
        }

        for (BinderMember member : binder.getDeletedMembers()) {
            if (member.isExternalUser()) {
                return member;
            }
        }
        return null;
    }

    public static BinderMember findClientMember(UserBinder binder) {
        return findClientMember(binder.getInnerBinder());
    }

    /**
     * For an external current user, the conversation counts as theirs when they are among its
     * current members, not deleted ones. For anyone else, it counts only when the binder owner is
     * themselves. Non-relation binders are always false.
     */
    public static boolean isMyRelationConversation(BinderObject binder) {
        if (!binder.isRelation()) {
            return false;
        }

        UserObject me = MyProfileInteractorImpl.getInstance().getCurrentUser();
        if (me.isExternalUser()) {
            return isContactInBinder(binder, me);
        }

        BinderMember owner = binder.getOwner();
        return (owner != null && owner.isMyself());
    }

    public static boolean isMyRelationConversation(UserBinder binder) {
        // This overload delegates to ConversationManager rather than to the BinderObject version
        // in this class.
        return ConversationManager.isMyRelationConversation(binder);
    }

    private static boolean isContactInBinder(BinderObject binder, UserObject contact) {
        for (BinderMember member : binder.getMembers()) {
            if (member.getUserId().equals(contact.getUserId())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Internal users take the external member as the contact and everyone else takes the owner. A
     * failed check or a missing contact yields null before the id-based lookup runs.
     */
    public UserRelation findRelation(BinderObject binder) {
        if (!isMyRelationConversation(binder)) {
            return null;
        }

        UserObject contact;
        if (MyProfileInteractorImpl.getInstance().getCurrentUser().isInternalUser()) {
            contact = findClientMember(binder);
        } else {
            contact = binder.getOwner();
        }

        if (contact == null) {
            return null;
        }

        return findRelation(contact.getUserId());
    }

    /**
     * Same steps for a UserBinder: findClientMember unwraps its inner binder, and the conversation
     * check goes through ConversationManager.
     */
    public UserRelation findRelation(UserBinder binder) {
        if (!isMyRelationConversation(binder)) {
            return null;
        }

        UserObject contact;
        if (MyProfileInteractorImpl.getInstance().getCurrentUser().isInternalUser()) {
            contact = findClientMember(binder);
        } else {
            contact = binder.getOwner();
        }

        if (contact == null) {
            return null;
        }

        return findRelation(contact.getUserId());
    }
}
