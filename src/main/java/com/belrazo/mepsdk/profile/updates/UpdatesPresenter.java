/*
 * Tracks the user relations that count as new client updates and pushes their count to a listener
 * and a sorted list to the view. Relation events arrive through the inner relationListener, and
 * conversation-created events arrive through the presenter itself; onViewCreate subscribes both,
 * and cleanup unsubscribes them and drops the view. Every change to the shared relations map ends
 * in refreshUpdates. The presenter can also open a chat for a relation, reusing an existing
 * private conversation or creating a local board, and it can forward resend-invitation clicks to
 * the client delegate's listener.
 */
package com.belrazo.mepsdk.profile.updates;

import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.entity.UserRelation;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.util.LocalBoardUtils;
import com.belrazo.binder.ui.util.BinderUtil;
import com.belrazo.core.ConversationManager;
import com.belrazo.core.MEPContactManager;
import com.belrazo.core.MEPCoreManager;
import com.belrazo.core.MXObjectsListener2;
import com.belrazo.core.RelationManager;
import com.belrazo.mepsdk.MEPClient;
import com.belrazo.mepsdk.MEPClientDelegate;
import com.belrazo.mepsdk.impl.MEPChatImpl;
import com.belrazo.mepsdk.impl.MEPClientDelegateImpl;
import com.belrazo.sdk.chat.impl.ChatImpl;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class UpdatesPresenter implements UpdatesContract.Presenter, MXObjectsListener2<UserBinder> {
    private UpdatesContract.View view;
    private UpdatesContract.Listener listener;

    private final ConversationManager conversationManager =
            MEPCoreManager.getInstance().getConversationManager();
    private final MEPContactManager contactManager =
            MEPCoreManager.getInstance().getMEPContactManager();

    /**
     * Keyed by user id. onInit replaces the whole map, while the other callbacks change it in
     * place.
     */
    private Map<String, UserRelation> relations = new HashMap<>();
    private final MXObjectsListener2<UserRelation> relationListener = new MXObjectsListener2<UserRelation>() {

        // Removes entries in place through the iterator, so it changes the collection returned by
        // findMyRelationConversations.
        private void removeInactiveBinders(Collection<UserBinder> binders) {
            Iterator<UserBinder> it = binders.iterator();
            while (it.hasNext()) {
                UserBinder binder = it.next();
                if (binder.isInactivated()) {
                    it.remove();
                }
            }
        }

        // Keeps only relations with status 0 that are not disabled. It removes the rest from the
        // caller's collection itself.
        private void removeInvalidRelations(Collection<UserRelation> objects) {
            Iterator<UserRelation> it = objects.iterator();
            while (it.hasNext()) {
                UserRelation relation = it.next();
                if (relation.getStatus() != 0) {
                    it.remove();
                    continue;
                }
                if (relation.isDisabled()) {
                    it.remove();
                }
            }
        }

        @Override
        public void onInit(Collection<UserRelation> objects) {
            removeInvalidRelations(objects);

            // If two relations share a user id, the later one overwrites the earlier.
            Map<String, UserRelation> tmp = new HashMap<>(objects.size());
            for (UserRelation relation : objects) {
                tmp.put(relation.getUserId(), relation);
            }

            // Skips the conversation lookup when no valid relation is left.
            if (!tmp.isEmpty()) {
                Map<String, Collection<UserBinder>> binders =
                        conversationManager.findMyRelationConversations(tmp.keySet());
                // A peer is dropped only if at least one of its conversations is not inactivated.
                // For example, a peer whose two conversations are both inactivated stays listed.
                for (String peerId : binders.keySet()) {
                    Collection<UserBinder> val = binders.get(peerId);
                    removeInactiveBinders(val);
                    if (!val.isEmpty()) {
                        tmp.remove(peerId);
                    }
                }
            }

            // Swaps in the fully built map before refreshing, so the old entries are discarded.
            relations = tmp;
            refreshUpdates();
        }

        @Override
        public void onUpdated(Collection<UserRelation> objects) {
            // Applies the same status and disabled rules as removeInvalidRelations, one relation
            // at a time. Valid relations are added or replaced without any conversation lookup.
            for (UserRelation relation : objects) {
                if (relation.getStatus() != 0) {
                    relations.remove(relation.getUserId());
                } else if (relation.isDisabled()) {
                    relations.remove(relation.getUserId());
                } else {
                    relations.put(relation.getUserId(), relation);
                }
            }

            refreshUpdates();
        }

        @Override
        public void onDeleted(Collection<UserRelation> objects) {
            // Counts only ids that were actually tracked, so deleting unknown relations triggers
            // no refresh.
            int count = 0;
            for (UserRelation relation : objects) {
                UserRelation _relation = relations.remove(relation.getUserId());
                if (_relation != null) {
                    count++;
                }
            }

            if (count > 0) {
                refreshUpdates();
            }
        }

        @Override
        public void onCreated(Collection<UserRelation> objects) {
            removeInvalidRelations(objects);
            // Returns without a refresh when no created relation is valid.
            if (objects.isEmpty()) {
                return;
            }

            Map<String, UserRelation> map = new HashMap<>(objects.size());
            for (UserRelation relation : objects) {
                map.put(relation.getUserId(), relation);
            }
            Map<String, Collection<UserBinder>> binders =
                    conversationManager.findMyRelationConversations(map.keySet());
            for (String peerId : binders.keySet()) {
                Collection<UserBinder> val = binders.get(peerId);
                removeInactiveBinders(val);
                if (!val.isEmpty()) {
                    map.remove(peerId);
                }
            }

            // Adds to the existing map, and entries with the same user id are replaced.
            relations.putAll(map);
            refreshUpdates();
        }
    };

    @Override
    public void cleanup() {
        view = null;
        // Unsubscribing both sources stops any further callbacks from changing relations or
        // refreshing.
        contactManager.unsubscribeRelations(relationListener);
        conversationManager.unsubscribeMyRelationConversations(this);
    }

    @Override
    public void createMockBinder(UserRelation relation) {
        // If a private conversation with the user already exists, it is opened directly and no
        // board is created.
        UserBinder binder = MEPCoreManager.getInstance().getConversationManager()
                .findPrivateConversation(relation.getUserId());
        if (binder != null) {
            if (view != null) {
                view.openChat(binder.getBinderId());
            }
            return;
        }

        // Otherwise a local board is created asynchronously. Both callbacks check view because
        // cleanup may have cleared it in the meantime.
        LocalBoardUtils.createLocalBoard(relation, new Interactor.Callback<String>() {
            @Override
            public void onCompleted(String binderId) {
                if (view != null) {
                    view.openChat(binderId);
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                if (view != null) {
                    view.showError(errorMsg);
                }
            }
        });
    }

    public boolean isPhoneNumberSignUpEnabled() {
        return MEPCoreManager.getInstance().getGroupManager().getGroupObject()
                .enablePhoneNumberSignUp();
    }

    /**
     * Returns false when no resend listener is registered, ub is null, or no user object is found.
     * Otherwise it passes the wrapped chat and that user object's sequence to the listener and
     * returns true. The cast requires the client delegate to be an MEPClientDelegateImpl.
     */
    public boolean notifyResendRelationInvite(UserBinder ub) {
        MEPClientDelegate.OnResendInvitationListener listener = ((MEPClientDelegateImpl) MEPClient
                .getClientDelegate()).getResendInvitationListener();
        if (listener == null || ub == null) {
            return false;
        }
        final UserObject relation = findUserObject(ub);
        if (relation == null) {
            return false;
        }
        final ChatImpl chat = new ChatImpl(ub);
        Log.i("InboxEntryPresenter", "click resend button: notify callback, chat={}, relationID={}",
                chat, relation.getSequence());
        listener.onResendInvitation(new MEPChatImpl(chat), relation.getSequence());

        return true;
    }

    /**
     * Once a social conversation exists, its peer no longer counts as an update. The method
     * refreshes only if at least one tracked peer was removed.
     */
    @Override
    public void onCreated(Collection<UserBinder> objects) {
        int count = 0;
        for (UserBinder binder: objects) {
            if(BinderUtil.isSocialConversation(binder)) {
                UserObject peer = BinderUtil.findPeerFromRelationConversation(binder);
                if(peer != null &&
                        relations.remove(peer.getUserId()) != null) {
                    count++;
                }
            }
        }
        if(count > 0) {
            refreshUpdates();
        }
    }

    /**
     * Deleted, updated or initial conversations leave relations unchanged.
     */
    @Override
    public void onDeleted(Collection<UserBinder> objects) {

    }

    @Override
    public void onUpdated(Collection<UserBinder> objects) {

    }

    @Override
    public void onInit(Collection<UserBinder> objects) {

    }

    /**
     * Orders binders by the client member's invited time, newest first. For example, with times 5
     * and 9, comparing gives 1, so the binder at 9 comes first. If either binder lacks a client
     * member, the result is 0.
     */
    Comparator<UserBinder> binderComparator = (b1, b2) -> {
        BinderMember u1 = RelationManager.findClientMember(b1);
        BinderMember u2 = RelationManager.findClientMember(b2);
        if (u1 == null || u2 == null) {
            return 0;
        }
        return u1.getInvitedTime() < u2.getInvitedTime() ? 1 : -1;
    };

    /**
     * Newest created first. For example, with u1 created at 100 and u2 at 200, Long.compare(200,
     * 100) is positive, so u2 sorts ahead.
     */
    Comparator<UserRelation> relationComparator = (u1, u2) -> {
        return Long.compare(u2.getCreatedTime(), u1.getCreatedTime());
    };

    @Override
    public void initialize(UpdatesContract.Listener listener) {
        // The listener receives the update count on every refreshUpdates, even when no view is
        // attached.
        this.listener = listener;
    }

    @Override
    public void onViewCreate(UpdatesContract.View view) {
        // The view is set before subscribing, so any refresh the subscriptions trigger can reach
        // it.
        this.view = view;
        contactManager.subscribeRelations(relationListener);
        conversationManager.subscribeMyRelationConversations(this);
    }

    @Override
    public void onViewDestroy() {
    }

    private void refreshUpdates() {
        if (listener != null) {
            // Reports the size of the map, so it matches the number of distinct user ids shown.
            listener.onUpdatesCountChanged(relations.size());
        }

        if (view != null) {
            // Sorts a copy of the values, so the map itself is left untouched.
            List<UserRelation> clients = new ArrayList<UserRelation>(relations.values());
            Collections.sort(clients, relationComparator);
            view.showNewClients(clients);
        }
    }

    private UserObject findUserObject(UserBinder ub) {
        if (ub == null)
            return null;

        // Social type 0 is resolved through the relation manager lookup. Every other type uses the
        // binder's client member.
        if (ub.getSocialType() == 0) {
            return MEPCoreManager.getInstance().getRelationManager().findRelation(ub);
        } else {
            return RelationManager.findClientMember(ub);
        }
    }
}
