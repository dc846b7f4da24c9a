package com.belrazo.core;

import android.content.Context;
import android.text.TextUtils;

import androidx.collection.ArraySet;

import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The user's conversations, taken from the binder cache (the timeline) and split into views:
 * the whole timeline, the conversations (timeline less meets, ACD and service-request binders),
 * my relation conversations and the collaborator conversations. Each view keeps the binders it
 * holds and tells its listeners what enters, changes in or leaves it; a binder whose properties
 * change may move between views. Also answers lookups by binder id and by peer user, and the
 * unread counts.
 */
public final class ConversationManager {
    private static final String TAG = "ConversationManager";

    private final BinderCache userConfig;
    private final SRManager srManager;
    private final ACDManager acdManager;
    private final Context context;

    private final BinderView timeline = new BinderView() {
        @Override
        boolean accept(UserBinder binder) {
            return true;
        }
    };
    private final BinderView conversations = new BinderView() {
        @Override
        boolean accept(UserBinder binder) {
            return isChat(binder);
        }
    };
    private final BinderView relationConversations = new BinderView() {
        @Override
        boolean accept(UserBinder binder) {
            return isChat(binder) && isMyRelationConversation(binder);
        }
    };
    private final BinderView collaboratorConversations = new BinderView() {
        @Override
        boolean accept(UserBinder binder) {
            return isChat(binder) && isCollaboratorConversation(binder,
                    MyProfileInteractorImpl.getInstance().getCurrentUser().isExternalUser());
        }
    };
    private final BinderView[] views = {timeline, conversations, relationConversations, collaboratorConversations};

    /**
     * False until the cache has delivered its first full list. Until then the views are empty and
     * new listeners get their onInit from that first list.
     */
    private boolean initialized = false;

    private final MXObjectsListener2<UserBinder> binderListener = new MXObjectsListener2<UserBinder>() {
        @Override
        public void onInit(Collection<UserBinder> binders) {
            Log.d(TAG, "onInit, size={}", binders.size());
            initialized = true;
            for (BinderView view : views) {
                view.init(binders);
            }
        }

        @Override
        public void onCreated(Collection<UserBinder> binders) {
            for (BinderView view : views) {
                view.change(binders, false);
            }
        }

        @Override
        public void onUpdated(Collection<UserBinder> binders) {
            for (BinderView view : views) {
                view.change(binders, false);
            }
        }

        @Override
        public void onDeleted(Collection<UserBinder> binders) {
            for (BinderView view : views) {
                view.change(binders, true);
            }
        }
    };

    ConversationManager(BinderCache userConfig, SRManager srManager, ACDManager acdManager, Context context) {
        this.userConfig = userConfig;
        this.srManager = srManager;
        this.acdManager = acdManager;
        this.context = context;
        userConfig.addListener(binderListener);
    }

    void release() {
        userConfig.removeListener(binderListener);
        initialized = false;
        for (BinderView view : views) {
            view.clear();
        }
    }

    public void subscribeTimeline(MXObjectsListener2<UserBinder> listener) {
        subscribe(timeline, listener);
    }

    public void unsubscribeTimeline(MXObjectsListener2<UserBinder> listener) {
        timeline.listeners.remove(listener);
    }

    public void subscribeConversations(MXObjectsListener2<UserBinder> listener) {
        subscribe(conversations, listener);
    }

    public void unsubscribeConversations(MXObjectsListener2<UserBinder> listener) {
        conversations.listeners.remove(listener);
    }

    public void subscribeMyRelationConversations(MXObjectsListener2<UserBinder> listener) {
        subscribe(relationConversations, listener);
    }

    public void unsubscribeMyRelationConversations(MXObjectsListener2<UserBinder> listener) {
        relationConversations.listeners.remove(listener);
    }

    public void subscribeCollaboratorConversations(MXObjectsListener2<UserBinder> listener) {
        subscribe(collaboratorConversations, listener);
    }

    public void unsubscribeCollaboratorConversations(MXObjectsListener2<UserBinder> listener) {
        collaboratorConversations.listeners.remove(listener);
    }

    /**
     * The conversations (no meets, ACD or service-request binders), as a new list.
     */
    public List<UserBinder> retrieve() {
        return new ArrayList<>(conversations.binders);
    }

    public List<UserBinder> retrieveRelationConversations() {
        return new ArrayList<>(relationConversations.binders);
    }

    public List<UserBinder> retrieveCollaboratorConversations() {
        return new ArrayList<>(collaboratorConversations.binders);
    }

    public Collection<UserBinder> retrieveACDConversations() {
        return acdManager.retrieve();
    }

    /**
     * The timeline binder with this binder id, or null.
     */
    public UserBinder find(String binderId) {
        if (TextUtils.isEmpty(binderId)) {
            return null;
        }
        for (UserBinder binder : timeline.binders) {
            if (binderId.equals(binder.getBinderId())) {
                return binder;
            }
        }
        return null;
    }

    /**
     * My relation conversation with the user: for an internal user the one whose client member
     * is that user, for an external user the one that user owns. Null when there is none.
     */
    public UserBinder findMyRelationConversation(String userId) {
        if (TextUtils.isEmpty(userId)) {
            return null;
        }
        boolean internal = MyProfileInteractorImpl.getInstance().getCurrentUser().isInternalUser();
        for (UserBinder binder : relationConversations.binders) {
            UserObject contact = internal ? findClientMember(binder) : binder.getOwner();
            if (contact != null && userId.equals(contact.getUserId())) {
                return binder;
            }
        }
        return null;
    }

    /**
     * The relation binders of each user, asked of the core (GET_RELATION_BINDER) and matched
     * against the cache. Users without one get no entry.
     */
    public Map<String, Collection<UserBinder>> findMyRelationConversations(Collection<String> userIds) {
        return userConfig.findRelationBinders(userIds);
    }

    /**
     * My one-to-one conversation with the user, or null.
     */
    public UserBinder findPrivateConversation(String userId) {
        if (TextUtils.isEmpty(userId)) {
            return null;
        }
        for (UserBinder binder : conversations.binders) {
            if (!isMyPrivateConversation(binder)) {
                continue;
            }
            BinderMember owner = binder.getOwner();
            BinderMember peer = owner.isMyself() ? findNonOwnerPeerMember(binder.getInnerBinder()) : owner;
            if (peer != null && userId.equals(peer.getUserId())) {
                return binder;
            }
        }
        return null;
    }

    /**
     * Sum of the unread feeds of the conversations, plus those of the meets when includeMeets.
     */
    public int getUnreadCount(boolean includeMeets) {
        int count = 0;
        for (UserBinder binder : timeline.binders) {
            if (isChat(binder) || (includeMeets && binder.isMeet())) {
                count += binder.getUnreadFeedCount();
            }
        }
        return count;
    }

    public int getUnreadCountForACD() {
        return sumUnread(acdManager.retrieve());
    }

    public int getUnreadCountForSR() {
        return sumUnread(srManager.retrieve());
    }

    /**
     * A relation binder is mine when I own it, or, for an external user, when I am one of its
     * members.
     */
    public static boolean isMyRelationConversation(UserBinder binder) {
        if (!binder.isRelation()) {
            return false;
        }
        UserObject me = MyProfileInteractorImpl.getInstance().getCurrentUser();
        if (me.isExternalUser()) {
            for (BinderMember member : binder.getInnerBinder().getMembers()) {
                if (TextUtils.equals(member.getUserId(), me.getUserId())) {
                    return true;
                }
            }
            return false;
        }
        BinderMember owner = binder.getOwner();
        return owner != null && owner.isMyself();
    }

    /**
     * A one-to-one conversation: a conversation binder with two members.
     */
    public static boolean isMyPrivateConversation(UserBinder binder) {
        return binder.isConversation() && binder.getMemberCount() == 2;
    }

    public static boolean isMyPrivateConversation(BinderObject binder) {
        return binder.isConversation() && binder.getMemberCount() == 2;
    }

    /**
     * A conversation with a client: seen by an external user every conversation is one, seen by
     * an internal user a conversation with an external member.
     */
    public static boolean isCollaboratorConversation(UserBinder binder, boolean isExternalUser) {
        if (!binder.isConversation()) {
            return false;
        }
        return isExternalUser || findClientMember(binder) != null;
    }

    public static boolean isCollaboratorConversation(BinderObject binder, boolean isExternalUser) {
        if (!binder.isConversation()) {
            return false;
        }
        return isExternalUser || findClientMember(binder) != null;
    }

    /**
     * The first external member, current members before deleted ones; null when there is none.
     */
    public static BinderMember findClientMember(UserBinder binder) {
        return RelationManager.findClientMember(binder);
    }

    public static BinderMember findClientMember(BinderObject binder) {
        return RelationManager.findClientMember(binder);
    }

    /**
     * The first member who is not the owner; in a one-to-one conversation, the owner's peer.
     */
    public static BinderMember findNonOwnerPeerMember(BinderObject binder) {
        for (BinderMember member : binder.getMembers()) {
            if (!member.isOwner()) {
                return member;
            }
        }
        return null;
    }

    /**
     * Timeline binders that are chats: not meets, ACD or service-request binders.
     */
    private static boolean isChat(UserBinder binder) {
        return !binder.isMeet() && !binder.isACD() && !binder.isSR();
    }

    private static int sumUnread(Collection<UserBinder> binders) {
        int count = 0;
        for (UserBinder binder : binders) {
            count += binder.getUnreadFeedCount();
        }
        return count;
    }

    /**
     * A listener already registered is not added again. Once the cache has its list, a new
     * listener gets onInit with the view's binders straight away.
     */
    private void subscribe(BinderView view, MXObjectsListener2<UserBinder> listener) {
        if (listener == null || !view.listeners.add(listener)) {
            return;
        }
        if (initialized) {
            listener.onInit(new ArrayList<>(view.binders));
        }
    }

    /**
     * The binders of one view and its listeners.
     */
    private abstract static class BinderView {
        final Set<UserBinder> binders = new LinkedHashSet<>();
        final Set<MXObjectsListener2<UserBinder>> listeners = new ArraySet<>();

        abstract boolean accept(UserBinder binder);

        void init(Collection<UserBinder> all) {
            binders.clear();
            for (UserBinder binder : all) {
                if (accept(binder)) {
                    binders.add(binder);
                }
            }
            for (MXObjectsListener2<UserBinder> listener : new ArrayList<>(listeners)) {
                listener.onInit(new ArrayList<>(binders));
            }
        }

        /**
         * A deleted binder leaves the view. Any other change is checked again: held and accepted
         * is an update, held and no longer accepted a deletion, new and accepted a creation.
         * Batches go out as deleted, updated, created, non-empty ones only.
         */
        void change(Collection<UserBinder> changed, boolean deleted) {
            List<UserBinder> created = new ArrayList<>();
            List<UserBinder> updated = new ArrayList<>();
            List<UserBinder> removed = new ArrayList<>();
            for (UserBinder binder : changed) {
                boolean held = binders.contains(binder);
                if (deleted) {
                    if (held) {
                        binders.remove(binder);
                        removed.add(binder);
                    }
                } else if (accept(binder)) {
                    if (held) {
                        updated.add(binder);
                    } else {
                        binders.add(binder);
                        created.add(binder);
                    }
                } else if (held) {
                    binders.remove(binder);
                    removed.add(binder);
                }
            }
            List<MXObjectsListener2<UserBinder>> targets = new ArrayList<>(listeners);
            if (!removed.isEmpty()) {
                for (MXObjectsListener2<UserBinder> listener : targets) {
                    listener.onDeleted(new ArrayList<>(removed));
                }
            }
            if (!updated.isEmpty()) {
                for (MXObjectsListener2<UserBinder> listener : targets) {
                    listener.onUpdated(new ArrayList<>(updated));
                }
            }
            if (!created.isEmpty()) {
                for (MXObjectsListener2<UserBinder> listener : targets) {
                    listener.onCreated(new ArrayList<>(created));
                }
            }
        }

        void clear() {
            binders.clear();
            listeners.clear();
        }
    }
}
