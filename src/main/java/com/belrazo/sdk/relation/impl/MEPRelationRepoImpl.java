/*
 * Builds and maintains a cached list of relations, each pairing a contact user with at most one
 * chat, from the contact, conversation and presence managers. fetchRelations rebuilds the list,
 * attaches one chat per user, may query presence, and passes a copy to the caller.
 * setOnChangedListener subscribes to relation, chat and presence changes and to the EventBus; each
 * change patches the shared relations list and reports fresh copies of the affected items, and
 * passing null unsubscribes. cleanup releases every subscription and nulls the managers, after
 * which fetchRelations returns an empty list.
 */
package com.belrazo.sdk.relation.impl;

import android.text.TextUtils;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.entity.UserRelation;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.PresenceInteractor;
import com.belrazo.core.ConversationManager;
import com.belrazo.core.MEPContactManager;
import com.belrazo.core.MEPCoreManager;
import com.belrazo.core.MXObjectsListener2;
import com.belrazo.core.PresenceManager;
import com.belrazo.mepsdk.data.MEPChat;
import com.belrazo.mepsdk.impl.MEPChatImpl;
import com.belrazo.sdk.chat.impl.ChatImpl;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.BaseRepo;
import com.belrazo.sdk.common.impl.RelationUserImpl;
import com.belrazo.sdk.common.impl.UserStatusEvent;
import com.belrazo.sdk.common.model.RelationUser;
import com.belrazo.sdk.relation.model.MEPRelation;
import com.belrazo.sdk.relation.repo.MEPRelationRepo;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class MEPRelationRepoImpl implements MEPRelationRepo {
    /**
     * Shared cache that fetchRelations rebuilds and the listener callbacks patch in place; every
     * element is an MEPRelationImpl, which the casts elsewhere rely on.
     */
    private List<MEPRelation> relations = new ArrayList<>();
    /**
     * The three managers are taken once at construction; cleanup sets them to null, and the null
     * checks elsewhere treat that as a released repo.
     */
    private MEPContactManager contactManager = MEPCoreManager.getInstance().getMEPContactManager();
    private ConversationManager conversationManager = MEPCoreManager.getInstance().getConversationManager();
    private PresenceManager presenceManager = MEPCoreManager.getInstance().getPresenceManager();
    /**
     * Listener instances are kept in fields so that the same objects can later be passed to
     * unsubscribe.
     */
    private MXObjectsListener2<UserRelation> relationsListener;
    private MXObjectsListener2<UserBinder> chatsListener;
    private PresenceManager.Listener presenceListener;

    @Override
    public void cleanup() {
        if (contactManager != null) {
            contactManager.unsubscribeRelations(relationsListener);
            contactManager = null;
            relationsListener = null;
        }

        if (conversationManager != null) {
            conversationManager.unsubscribeMyRelationConversations(chatsListener);
            conversationManager = null;
            chatsListener = null;
        }

        if (presenceManager != null) {
            presenceManager.unsubscribe(presenceListener);
            presenceManager = null;
        }
        presenceListener = null;
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void consumeUserStatusEvent(UserStatusEvent event) {
        Log.d("MEPRelationRepo", "consumeUserStatusEvent: event=" + event);
        if (event.getEventType() == 0) {
            final PresenceInteractor.PresenceData presenceData = event.getData();
            if (presenceListener != null && presenceData != null) {
                presenceListener.onPresentitiesUpdated(Collections.singletonList(presenceData));
            }
        }
    }

    @Override
    public void fetchRelations(final ApiCallback<List<MEPRelation>> callback) {
        if (contactManager == null) {
            if (callback != null) {
                callback.onCompleted(Collections.emptyList());
            }
            return;
        }

        // Clearing first also drops any items added earlier by listener events, so the cache
        // matches exactly what this fetch produces.
        relations.clear();
        Collection<UserRelation> userRelations = contactManager.retrieveUnSortedRelations();

        List<String> relationUserIds = new ArrayList<>();
        Map<String, MEPRelation> relationMap = new HashMap<>();
        for (final UserRelation relation : userRelations) {
            MEPRelationImpl item = new MEPRelationImpl();
            RelationUserImpl user = new RelationUserImpl(relation);
            item.setUser(user);
            // The item is built before this check, but disabled relations never reach the cache,
            // so they also get no chat lookup and no presence query.
            if (relation.isDisabled()) {
                // Skip disabled relations.
                continue;
            }
            relations.add(item);

            final String userId = relation.getUserId();
            relationUserIds.add(userId);
            // Keyed by user id, so if two relations share an id the later one wins the map and
            // only it can receive a chat, while both stay in the cache.
            relationMap.put(userId, item);
        }

        // fetch Chat after relations done
        if (!relationUserIds.isEmpty()) {
            // A single batch lookup for all ids, returning each user's conversations keyed by user
            // id; ids with no entry are skipped below.
            Map<String, Collection<UserBinder>> chatMap = conversationManager.findMyRelationConversations(relationUserIds);
            for (String userId : relationUserIds) {
                final Collection<UserBinder> chats = chatMap.get(userId);
                if (chats != null && !chats.isEmpty()) {
                    final MEPRelation item = relationMap.get(userId);
                    if (item != null) {
                        UserBinder chat = null;
                        // Pick the first active chat with social type 0.
                        for (UserBinder userBinder : chats) {
                            // For chats [A social 1, B social 0 but inactivated, C social 0
                            // active], A and B fail this test and C is chosen; if no chat passes,
                            // the relation keeps no chat.
                            if (userBinder.getSocialType() == 0 && !userBinder.isInactivated()) {
                                chat = userBinder;
                                break;
                            }
                        }

                        if (chat != null) {
                            ((MEPRelationImpl) item).setChat(new MEPChatImpl(new ChatImpl(chat)));
                        }
                    }
                }
            }
        }

        // With 1001 relations the presence query is skipped, while 1000 still queries; every
        // branch ends in handleQueryPresencesResponse, so the callback receives the list even when
        // the query fails.
        if (relations.size() > 1000) {
            // Skip the presence query for large relation lists.
            Log.d("MEPRelationRepo", "queryPresences: relations count is over than 1000");
            handleQueryPresencesResponse(callback);
        } else {
            queryPresences(new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void result) {
                    Log.d("MEPRelationRepo", "queryPresences: success");
                    handleQueryPresencesResponse(callback);
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e("MEPRelationRepo", "queryPresences: errorCode={}, message={}", errorCode, message);
                    handleQueryPresencesResponse(callback);
                }
            });
        }
    }

    @Override
    public List<MEPRelation> getList() {
        throw new UnsupportedOperationException("Use API fetchRelations() instead.");
    }

    @Override
    public void setOnChangedListener(final BaseRepo.OnRepoChangedListener<MEPRelation> listener) {
        Log.d("MEPRelationRepo", "setOnChangedListener: listener={}", listener);
        if (listener != null) {
            EventBus.getDefault().register(this);

            if (contactManager != null) {
                relationsListener = new MXObjectsListener2<UserRelation>() {
                    @Override
                    public void onInit(Collection<UserRelation> collection) {
                    }

                    @Override
                    public void onCreated(Collection<UserRelation> collection) {
                        Log.d("MEPRelationRepo", "onRelationsCreated: ");
                        final List<MEPRelation> items = new ArrayList<>();
                        if (collection != null) {
                            for (final UserRelation relation : collection) {
                                MEPRelationImpl item = new MEPRelationImpl();

                                RelationUserImpl user = new RelationUserImpl(relation);
                                item.setUser(user);

                                if (conversationManager != null) {
                                    final UserBinder chat = conversationManager.findMyRelationConversation(relation.getUserId());
                                    if (chat != null) {
                                        item.setChat(new MEPChatImpl(new ChatImpl(chat)));
                                    }
                                }

                                items.add(item);
                            }
                        }

                        relations.addAll(items);
                        listener.onCreated(items);
                    }

                    @Override
                    public void onUpdated(Collection<UserRelation> collection) {
                        Log.d("MEPRelationRepo", "onRelationsUpdated: ");
                        final List<MEPRelation> items = new ArrayList<>();

                        for (final UserRelation relation : collection) {
                            for (MEPRelation item : relations) {
                                // Items without a user cannot be matched, so they are skipped
                                // rather than dereferenced.
                                if (item.getUser() == null) {
                                    Log.d("MEPRelationRepo", "onUpdated: no user object, ignore it!");
                                    continue;
                                }
                                Object object = ((RelationUserImpl) item.getUser()).getUserObject();
                                if (Objects.equals(object, relation)) {
                                    RelationUserImpl user = new RelationUserImpl(relation);
                                    MEPRelationImpl newItem = new MEPRelationImpl();
                                    newItem.setUser(user);

                                    if (conversationManager != null) {
                                        final UserBinder chat = conversationManager.findMyRelationConversation(relation.getUserId());
                                        if (chat != null) {
                                            newItem.setChat(new MEPChatImpl(new ChatImpl(chat)));
                                        }
                                    }

                                    // Replacing an element with set is not a structural change to
                                    // the list, so the enclosing for-each loop does not fail; the
                                    // break right after stops the scan at the first match.
                                    relations.set(relations.indexOf(item), newItem);
                                    items.add(newItem);
                                    break;
                                }
                            }
                        }

                        // Relations with no cached match are ignored, and the listener is not
                        // called when nothing matched.
                        if (!items.isEmpty()) {
                            listener.onUpdated(items);
                        }
                    }

                    @Override
                    public void onDeleted(Collection<UserRelation> collection) {
                        Log.d("MEPRelationRepo", "onRelationsDeleted: ");
                        final List<MEPRelation> items = new ArrayList<>();

                        for (final UserRelation relation : collection) {
                            // An explicit iterator is used so that itor.remove can delete during
                            // the scan without a ConcurrentModificationException.
                            for (Iterator<MEPRelation> itor = relations.iterator(); itor.hasNext(); ) {
                                final MEPRelation item = itor.next();
                                Log.d("MEPRelationRepo", "onDeleted: cached item={}, cached user={}, deleted user={}", item, item.getUser(), relation);
                                if (item.getUser() == null) {
                                    Log.d("MEPRelationRepo", "onDeleted: no user object, ignore it!");
                                    continue;
                                }
                                Object object = ((RelationUserImpl) item.getUser()).getUserObject();
                                if (Objects.equals(object, relation)) {
                                    MEPRelationImpl newItem = new MEPRelationImpl();
                                    newItem.setUser(item.getUser());
                                    items.add(newItem);
                                    itor.remove();
                                    break;
                                }
                            }
                        }

                        if (!items.isEmpty()) {
                            listener.onDeleted(items);
                        }
                    }
                };
                contactManager.subscribeRelations(relationsListener);
            }

            if (conversationManager != null) {
                // Only chat updates change the cache; created and deleted chats are just logged,
                // so a new chat reaches a relation only through its next rebuild or relation
                // update.
                chatsListener = new MXObjectsListener2<UserBinder>() {
                    @Override
                    public void onInit(Collection<UserBinder> collection) {
                    }

                    @Override
                    public void onCreated(Collection<UserBinder> collection) {
                        Log.d("MEPRelationRepo", "onChatsCreated: ");
                    }

                    @Override
                    public void onUpdated(Collection<UserBinder> collection) {
                        Log.d("MEPRelationRepo", "onChatsUpdated: ");
                        final List<MEPRelation> items = new ArrayList<>();

                        for (final UserBinder chat : collection) {
                            // Relations without a chat are skipped, so an update for a chat not
                            // yet cached produces nothing.
                            for (MEPRelation item : relations) {
                                MEPChat cachedChat = item.getChat();
                                if (cachedChat == null) {
                                    // relation doesn't have a chat, ignore chat's update event.
                                    continue;
                                }
                                // Chats are matched by equality with the binder wrapped in the
                                // cached chat; the cached item is then updated in place, unlike
                                // relation updates which replace the item.
                                if (chat.equals(((MEPChatImpl) cachedChat).getUserBinder())) {
                                    MEPChatImpl newChat = new MEPChatImpl(new ChatImpl(chat));
                                    ((MEPRelationImpl) item).setChat(newChat);

                                    MEPRelationImpl newItem = new MEPRelationImpl();
                                    newItem.setChat(newChat);
                                    RelationUser user = item.getUser();
                                    if (user != null) {
                                        // The reported copy wraps the same underlying user object
                                        // in a new RelationUserImpl, so the listener receives a
                                        // separate item rather than the cached one.
                                        newItem.setUser(new RelationUserImpl(((RelationUserImpl) user).getUserObject()));
                                    }
                                    items.add(newItem);
                                    break;
                                }
                            }
                        }

                        if (!items.isEmpty()) {
                            listener.onUpdated(items);
                        }
                    }

                    @Override
                    public void onDeleted(Collection<UserBinder> collection) {
                        Log.d("MEPRelationRepo", "onChatsDeleted: ");
                    }
                };
                conversationManager.subscribeMyRelationConversations(chatsListener);
            }

            if (presenceManager != null) {
                presenceListener = new PresenceManager.Listener() {
                    @Override
                    public void onPresentitiesUpdated(final Collection<PresenceInteractor.PresenceData> data) {
                        Log.i("MEPRelationRepo", "PresenceData: " + data);
                        if (data == null || data.isEmpty()) {
                            Log.e("MEPRelationRepo", "onPresentitiesUpdated: data is null or empty");
                            return;
                        }

                        List<MEPRelation> items = new ArrayList<>();
                        for (final PresenceInteractor.PresenceData presence : data) {
                            // There is no break here, so a presence for a user id held by two
                            // cached relations yields two reported items.
                            for (MEPRelation relation : relations) {
                                if (relation.getUser() == null) {
                                    continue;
                                }
                                UserObject object = ((RelationUserImpl) relation.getUser()).getUserObject();
                                if (object != null && TextUtils.equals(presence.userId, object.getUserId())) {
                                    object.setPresenceStatus(presence.status);
                                    object.setPresenceData(presence);

                                    MEPRelationImpl newRelation = new MEPRelationImpl();
                                    newRelation.setChat(relation.getChat());
                                    newRelation.setUser(new RelationUserImpl(object));
                                    items.add(newRelation);
                                }
                            }
                        }
                        if (!items.isEmpty()) {
                            listener.onUpdated(items);
                        }
                    }
                };
                presenceManager.subscribe(presenceListener);
            }
        } else {
            // Unregister when set listener to null.
            EventBus.getDefault().unregister(this);

            if (contactManager != null) {
                contactManager.unsubscribeRelations(relationsListener);
                relationsListener = null;
            }

            if (conversationManager != null) {
                conversationManager.unsubscribeMyRelationConversations(chatsListener);
                chatsListener = null;
            }

            if (presenceManager != null) {
                presenceManager.unsubscribe(presenceListener);
                presenceListener = null;
            }
        }
    }

    /**
     * Rewraps each cached user object in a new RelationUserImpl so that the cached items carry the
     * presence data written into those objects, then hands the caller a new list so later cache
     * changes do not alter it.
     */
    private void handleQueryPresencesResponse(final ApiCallback<List<MEPRelation>> callback) {
        Log.d("MEPRelationRepo", "handleQueryPresencesResponse: ");
        for (final MEPRelation relation : relations) {
            RelationUser user = relation.getUser();
            if (user == null) {
                continue;
            }
            UserObject object = ((RelationUserImpl) user).getUserObject();
            // Items whose user object is null keep their current user wrapper.
            if (object == null) {
                continue;
            }
            ((MEPRelationImpl) relation).setUser(new RelationUserImpl(object));
        }

        if (callback != null) {
            callback.onCompleted(new ArrayList<>(relations));
        }
    }

    /**
     * Collects the user object of every cached relation and asks the presence manager to refresh
     * them, with the callback reporting completion or failure.
     */
    private void queryPresences(final Interactor.Callback<Void> callback) {
        Log.d("MEPRelationRepo", "queryPresences: ");
        List<UserObject> users = new ArrayList<>();
        for (MEPRelation relation : relations) {
            RelationUser user = relation.getUser();
            if (user == null) {
                continue;
            }
            users.add(((RelationUserImpl) user).getUserObject());
        }

        if (presenceManager != null) {
            // The list may include null entries when a relation user has no underlying user
            // object.
            presenceManager.query(users, callback);
        } else {
            if (callback != null) {
                // A released presence manager is reported as error 500, which fetchRelations still
                // treats as completion.
                callback.onError(500, "invalid presence manager");
            }
        }
    }
}
